/*
 * Holds two custom permission names as string constants in a nested permission class for code to
 * reference.
 */
package com.app.choumei.hairstyle;

public final class Manifest {
    public static final class permission {
        public static final String MMOAUTH_CALLBACK = "com.app.choumei.hairstyle.permission.MMOAUTH_CALLBACK";
        public static final String MM_MESSAGE = "com.app.choumei.hairstyle.permission.MM_MESSAGE";
    }
}
