// Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform: only its name, used with ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
