// Stand-in for the JPush SDK's cn.jpush.android.api.NotificationMessage: a notification the SDK showed
// (only named by PushReceiver's callbacks; the stand-in shows no notifications).
package cn.jpush.android.api;

public class NotificationMessage {
}
