package com.fennovel.app.common;

import com.fennovel.app.R;

/**
 * App-wide constants: the EventBus flags of the request chain, the ad folder and the device menu
 * icons.
 */
public class C {
    /** Folder for downloaded ad images, relative to the app's download folder; ends with "/". */
    public static final String ADS_PATH = "ads/";

    /**
     * Icons of the device menu, in the order of the menu names in HomeFragment and
     * DeviceSingleActivity: command, alarm, fence, navigation, info, record, control, share,
     * vehicle condition, remote control.
     */
    public static final int[] MenuIcon = new int[]{
            R.drawable.menu_icon_command,
            R.drawable.menu_icon_alarm,
            R.drawable.menu_icon_fence,
            R.drawable.menu_icon_navigation,
            R.drawable.menu_icon_info,
            R.drawable.menu_icon_record,
            R.drawable.menu_icon_control,
            R.drawable.menu_icon_share,
            R.drawable.menu_icon_condition,
            R.drawable.menu_icon_remote_control,
    };

    /** Flags of the EventBusModel that ServiceProcessProxy posts for a request name. */
    public static final class message {
        /**
         * Only the static flag builders are used; there are no instances.
         */
        private message() {
        }

        /** A JSON reply arrived (whatever its code). */
        public static String getSuccessFlag(String name) {
            // For example, name "login" gives "com.fennovel.app.message.login.success". This flag
            // and the failure flag differ only in the last segment, so a subscriber must compare
            // the whole flag, not a prefix.
            return "com.fennovel.app.message." + name + ".success";
        }

        /** The request failed in transport, or the reply was not JSON. */
        public static String getFailureFlag(String name) {
            // Same prefix as the success flag, with ".failure" as the last segment.
            return "com.fennovel.app.message." + name + ".failure";
        }
    }
}
