/*
 * Resets process-wide singletons each time Robolectric creates the application, so config and
 * Bluetooth state from one test do not reach the next, then installs the host's services. clear
 * empties a singleton's instance collections in place and nulls or zeroes its other fields while
 * keeping the object itself.
 */
package com.telvivik.settings;

import android.app.Application;

import com.telvivik.bluetooth.BluetoothManager;
import com.telvivik.config.BroadsoftAgentManager;
import com.telvivik.config.ConfigManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * The application of every Robolectric run (robolectric.properties). Robolectric keeps static
 * state from one test to the next, so each run starts with empty stand-ins and a fresh
 * BluetoothManager, then gets the host's part.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Clearing comes before TestHost.install, so the config callback that install adds is
            // not wiped.
            clear(ConfigManager.getInstance());
            clear(BroadsoftAgentManager.getInstance());
            // Nulling the static instance keeps no Bluetooth manager from an earlier test.
            Field instance = BluetoothManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as a renamed field, stops the run instead of leaving
            // stale state.
            throw new IllegalStateException(e);
        }
        TestHost.install();
    }

    private static void clear(Object singleton) throws IllegalAccessException {
        for (Field field : singleton.getClass().getDeclaredFields()) {
            // Static fields are skipped; only instance state is reset.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(singleton);
            // Maps and collections are emptied in place, even when final. Other non-final object
            // fields become null, and int fields become 0; final object fields and other
            // primitives keep their values.
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                field.set(singleton, null);
            } else if (field.getType() == int.class) {
                field.setInt(singleton, 0);
            }
        }
    }
}
