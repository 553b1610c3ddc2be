package com.fennovel.app.modules.device;

/** The track playback that the lists and maps open (extras imei, devicename, speedType...). */
public class DeviceTrackActivity extends DeviceRouteActivity {
}
