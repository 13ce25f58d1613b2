/*
 * Declares one permission name as a string constant, grouped in a nested permission class.
 */
package com.dorvidex.gaetestapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorvidex.internalapp.permission.C2D_MESSAGE";
    }
}
