/*
 * Keeps two permission names as string constants that code can reference.
 */
package com.galvinia.app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.galvinia.app.permission.C2D_MESSAGE";
        public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";
    }
}
