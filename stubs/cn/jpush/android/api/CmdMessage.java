// Stand-in for the JPush SDK's cn.jpush.android.api.CmdMessage: the result of an SDK command
// (only named by PushReceiver's callback; the stand-in sends no commands).
package cn.jpush.android.api;

public class CmdMessage {
}
