/*
 * Exposes the custom C2D_MESSAGE permission name as a string constant.
 */
package com.dorvidex.newgraphics;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.dorvidex.internalapp.permission.C2D_MESSAGE";
    }
}
