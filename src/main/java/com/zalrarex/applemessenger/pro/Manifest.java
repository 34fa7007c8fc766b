/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.zalrarex.applemessenger.pro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalrarex.applemessenger.pro.permission.C2D_MESSAGE";
    }
}
