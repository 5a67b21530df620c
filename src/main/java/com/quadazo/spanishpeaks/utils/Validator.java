package com.quadazo.spanishpeaks.utils;

public class Validator {

    /**
     * Throws when a required argument is missing
     *
     * @param object the argument to check
     */
    public static void notNullOrThrow(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("argument must not be null");
        }
    }
}
