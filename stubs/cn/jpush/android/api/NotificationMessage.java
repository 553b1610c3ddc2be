// Stand-in for the JPush SDK's cn.jpush.android.api.NotificationMessage: a notification the SDK showed.
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String appId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', appId='" + appId + "', notificationId="
                + notificationId + ", notificationTitle='" + notificationTitle + "', notificationContent='"
                + notificationContent + "', notificationExtras='" + notificationExtras + "'}";
    }
}
