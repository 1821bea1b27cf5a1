/*
 * JUnit rule that closes and clears DatabaseHelper's static singleton through reflection around
 * each test, so the next DaoManager call builds a new helper.
 */
package com.pelrelio.db;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Each test runs as a new process would: DatabaseHelper's singleton, kept in a static field across
 * Robolectric tests, is closed and dropped before and after the test.
 */
public class FreshDatabase extends ExternalResource {

    @Override
    protected void before() throws Exception {
        reset();
    }

    @Override
    protected void after() {
        try {
            reset();
        } catch (Exception e) {
            // after cannot throw checked exceptions, so reflection failures are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public static void reset() throws Exception {
        // Looks the private static field up by name; if the field is renamed this throws
        // NoSuchFieldException.
        Field field = DatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) field.get(null);
        if (helper != null) {
            // Closing first releases the open database before the reference is dropped.
            helper.close();
        }
        field.set(null, null);
    }
}
