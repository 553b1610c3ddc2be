package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One alarm type of the alarm-receive settings (GetAppSet): whether the user receives it.
 * alarmConfig and flag are "1" (receive) or "0" (do not).
 */
public class AlarmReceiveEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String alarmName;
    /**
     * Both default to "0", so an entry whose reply lacks these keys reads as not received.
     */
    private String alarmConfig = "0";
    private String flag = "0";

    public String getId() {
        return id;
    }




    public String getAlarmName() {
        return alarmName;
    }


    public String getAlarmConfig() {
        return alarmConfig;
    }

    public void setAlarmConfig(String alarmConfig) {
        this.alarmConfig = alarmConfig;
    }


    /**
     * Takes "1" or "0" like alarmConfig; the value is not checked.
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }
}
