/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.brarolix.pushnotification;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.brarolix.pushnotification.C2D_MESSAGE";
    }
}
