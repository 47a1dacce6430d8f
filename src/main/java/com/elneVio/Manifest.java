/*
 * Holds a permission name string as a constant in a nested permission class.
 */
package com.elneVio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.vidstatus.permission.C2D_MESSAGE";
    }
}
