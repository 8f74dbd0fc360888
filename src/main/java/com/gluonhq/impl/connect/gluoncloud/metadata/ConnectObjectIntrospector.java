/*
 * Builds a ConnectMetadataClass for one class by filtering the fields that class declares itself;
 * inherited fields are not seen. Static fields are skipped. A final field is kept only if its type
 * is in validFinalClasses, and every kept field's type must be exactly one of validFieldClasses.
 * Each kept field is made accessible, or it is dropped with a warning.
 */
package com.gluonhq.impl.connect.gluoncloud.metadata;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

public class ConnectObjectIntrospector<T> {

    private static final Logger LOG = Logger.getLogger(ConnectObjectIntrospector.class.getName());
    
    /**
     * Checked with contains, which uses equals, so types must match exactly. A field declared as
     * ArrayList or SimpleStringProperty is rejected, even though List and StringProperty are
     * accepted.
     */
    private static final List<Class<?>> validFieldClasses = Arrays.asList(
            boolean.class,
            double.class,
            float.class,
            int.class,
            long.class,
            String.class,
            List.class,
            BooleanProperty.class,
            DoubleProperty.class,
            FloatProperty.class,
            IntegerProperty.class,
            LongProperty.class,
            StringProperty.class,
            ObservableList.class
    );

    /**
     * A final field is kept only if its type is listed here. For example, final int and final
     * String fields are skipped, while a final StringProperty field is kept.
     */
    private static final List<Class<?>> validFinalClasses = Arrays.asList(
            BooleanProperty.class,
            DoubleProperty.class,
            FloatProperty.class,
            IntegerProperty.class,
            LongProperty.class,
            StringProperty.class,
            List.class,
            ObservableList.class
    );

    private final Class<T> klass;

    public ConnectObjectIntrospector(Class<T> klass) {
        this.klass = klass;
    }

    public ConnectMetadataClass<T> introspect() {
        ConnectMetadataClass<T> metadata = new ConnectMetadataClass<>(klass);

        // Only fields declared directly in klass are returned, and the JDK guarantees no
        // particular order.
        Field[] fields = klass.getDeclaredFields();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // skip final fields unless their type may be final
            Class fieldType = field.getType();
            if (Modifier.isFinal(field.getModifiers()) && !validFinalClasses.contains(fieldType)) {
                continue;
            }
            // only these field types are accepted
            if (!validFieldClasses.contains(fieldType)) {
                continue;
            }
            if (!field.isAccessible()) {
                // try to make the field accessible in a privileged block
                boolean succeeded = AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> {
                    try {
                        field.setAccessible(true);
                        return true;
                    } catch (Exception ignore) {
                        return false;
                    }
                });
                if (!succeeded) {
                    LOG.log(Level.WARNING, "Could not make inaccessible field {0}.{1} accessible", new Object[]{klass.getName(), field.getName()});
                    continue;
                }
            }
            // Appends directly to the metadata's mutable field list.
            metadata.getFields().add(field);
        }

        return metadata;
    }
}
