/*
 * Declares one permission name constant, reached as Manifest.permission.ireader.
 */
package com.cynerel.ireader;

public final class Manifest {
    public static final class permission {
        public static final String ireader="getui.permission.GetuiService.com.cynerel.ireader";
    }
}
