// Stand-in for the JPush SDK's cn.jpush.android.api.CustomMessage: a custom (pass-through) message.
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String appId;
    public String message;
    public String contentType;
    public String title;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', appId='" + appId + "', message='" + message
                + "', contentType='" + contentType + "', title='" + title + "', extra='" + extra + "'}";
    }
}
