/*
 * Lazily builds one AuthenticationView by reflection and caches it in a static field, so later
 * calls return the same object. The class name comes from a system property keyed by the
 * AuthenticationView interface name, falling back to a fixed Glisten view class; the class needs
 * an accessible no-argument constructor. A class-not-found, instantiation, access or security
 * failure is logged and leaves the cache null, so the method returns null and tries again on the
 * next call.
 */
package com.gluonhq.impl.connect.gluoncloud;

import com.gluonhq.connect.gluoncloud.AuthenticationView;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthenticationViewFactory {

    private static final Logger LOG = Logger.getLogger(AuthenticationViewFactory.class.getName());

    private static AuthenticationView instance = null;

    private static final String CHARM_CONNECT_AUTHENTICATIONVIEW = "com.gluonhq.connect.gluoncloud.AuthenticationView";
    private static final String GLISTEN_AUTHENTICATIONVIEW_CLASSNAME = "com.gluonhq.impl.charm.glisten.connect.view.GlistenAuthenticationView";

    /**
     * Synchronized so two threads calling first cannot each construct and overwrite the cached
     * view.
     */
    public static synchronized AuthenticationView getAuthenticationView() {
        if (instance == null) {
            
            String authenticationViewClassName = System.getProperty(CHARM_CONNECT_AUTHENTICATIONVIEW, GLISTEN_AUTHENTICATIONVIEW_CLASSNAME);
            LOG.log(Level.INFO, "Trying to construct AuthenticationView for class {0}", authenticationViewClassName);

            if (authenticationViewClassName != null) {
                try {
                    // The cast is unchecked; the class is only checked against AuthenticationView
                    // when the new object is assigned to instance.
                    Class<AuthenticationView> authenticationViewClass = (Class<AuthenticationView>) Class.forName(authenticationViewClassName);
                    instance = authenticationViewClass.newInstance();
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SecurityException cnfe) {
                    LOG.log(Level.WARNING, "Could not instantiate AuthenticationView for class {0}", authenticationViewClassName);
                }
            }
        }

        return instance;
    }
}
