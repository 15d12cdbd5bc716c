/*
 * Holds one custom Android permission name as a compile-time string constant.
 */
package com.quaralia.ztbhb;

public final class Manifest { 
    public static final class permission {
        public static final String ztbhb="getui.permission.GetuiService.com.epoint.ztbhb";
    }
}
