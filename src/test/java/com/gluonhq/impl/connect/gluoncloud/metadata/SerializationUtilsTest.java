package com.gluonhq.impl.connect.gluoncloud.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

public class SerializationUtilsTest {

    public static class Everything {
        private boolean b;
        private double d;
        private float f;
        private int i;
        private long l;
        private String s;
        private List<String> list;
        private final BooleanProperty bp = new SimpleBooleanProperty();
        private final DoubleProperty dp = new SimpleDoubleProperty();
        private final FloatProperty fp = new SimpleFloatProperty();
        private final IntegerProperty ip = new SimpleIntegerProperty();
        private final LongProperty lp = new SimpleLongProperty();
        private final StringProperty sp = new SimpleStringProperty();
        private final ObservableList<String> ol = FXCollections.observableArrayList();

        @Override
        public String toString() {
            return Arrays.asList(b, d, f, i, l, s, list, bp.get(), dp.get(), fp.get(), ip.get(), lp.get(), sp.get(), ol).toString();
        }
    }

    private static <T> T roundTrip(Class<T> type, T value) {
        ConnectMetadata<T> metadata = SerializationUtils.createMetadata(type);
        return metadata.deserialize(SerializationUtils.serializeToString(metadata.serialize(value)));
    }

    @Test
    void everySupportedFieldTypeRoundTrips() {
        Everything e = new Everything();
        e.b = true;
        e.d = 1.25;
        e.f = 0.1f;
        e.i = -7;
        e.l = 1L << 40;
        e.s = "text \"quoted\" é";
        e.list = List.of("x", "y");
        e.bp.set(true);
        e.dp.set(-2.5);
        e.fp.set(3.3f);
        e.ip.set(42);
        e.lp.set(-(1L << 50));
        e.sp.set("prop");
        e.ol.addAll("p", "q");
        assertEquals(e.toString(), roundTrip(Everything.class, e).toString());
        assertEquals(new Everything().toString(), roundTrip(Everything.class, new Everything()).toString());
    }

    @Test
    void mapsAndStringsRoundTrip() {
        Map<String, Object> map = Map.of("name", "n", "count", 3, "ratio", 0.5, "on", true,
                "tags", List.of("a", "b"), "nested", Map.of("k", "v"));
        assertEquals(map, roundTrip(Map.class, map));
        assertEquals("{\"v\":\"plain\"}", SerializationUtils.serializeToString(SerializationUtils.createMetadata(String.class).serialize("plain")));
        assertEquals("plain", roundTrip(String.class, "plain"));
    }
}
