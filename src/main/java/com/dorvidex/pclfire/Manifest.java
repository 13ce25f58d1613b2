/*
 * Exposes one permission name as a constant for other code to reference.
 */
package com.dorvidex.pclfire;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorvidex.internalapp.permission.C2D_MESSAGE";
    }
}
