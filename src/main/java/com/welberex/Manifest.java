/*
 * Declares one constant string holding the package's C2D_MESSAGE permission name.
 */
package com.welberex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welberex.hamlet.permission.C2D_MESSAGE";
    }
}
