package com.fennovel.app.entitys;

/**
 * The user's message settings (GetConfigure / SetConfigure). "1" is on and "0" off, except dayall,
 * where "0" means do-not-disturb is on between startTime and endTime ("HH:mm"). The defaults are
 * what a user who never changed anything has.
 */
public class Configure {
    public String message = "1";    // push messages
    public String dayall = "1";     // "0" = do-not-disturb on
    /**
     * These are 24-hour "HH:mm" values. The default window runs past midnight, from 22:00 to
     * 07:00, so endTime can be earlier than startTime.
     */
    public String startTime = "22:00";
    public String endTime = "07:00";
    public String sound = "1";
    public String shock = "1";      // vibrate
    public String language = "";
    public String timeZones = "";
    public String isltAuto = "";
    public String promptTone = "";  // tone name, "" = default tone
}
