/*
 * Holds the custom permission names used for push messages as string constants.
 */
package com.fennovel.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.fennovel.tuqiangfengkong.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.fennovel.tuqiangfengkong.permission.MIPUSH_RECEIVE";
    }
}
