package com.gluonhq.connect.gluoncloud;

import java.util.function.Consumer;

/**
 * The sign-in user interface a {@link GluonClient} shows. Implementations need a public no-arg
 * constructor; the system property {@code com.gluonhq.connect.gluoncloud.AuthenticationView}
 * names the class to use.
 */
public interface AuthenticationView {

    /**
     * GluonClient calls this and then addLoginMethod once per method before the first authenticate
     * on a view it has not used before.
     */
    void setGluonClient(GluonClient gluonClient);

    void addLoginMethod(LoginMethod loginMethod);

    /**
     * Shows the sign-in and hands the content the sign-in server returned to the consumer once
     * the user is signed in.
     */
    void authenticate(Consumer<String> contentConsumer);
}
