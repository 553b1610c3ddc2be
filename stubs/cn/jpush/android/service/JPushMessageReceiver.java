// Stand-in for the JPush SDK's cn.jpush.android.service.JPushMessageReceiver: a BroadcastReceiver that
// turns the broadcasts JPushInterface sends (custom messages, tag results) into CustomMessage /
// JPushMessage objects and dispatches them to the callbacks below; the other callbacks are the SDK's
// that PushReceiver overrides.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Only custom messages and tag results are dispatched in this stub. onRegister, onConnected,
     * the notification callbacks, alias results and command results are never called here, whereas
     * the JPush SDK calls them on its own events.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            CustomMessage m = new CustomMessage();
            m.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            m.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            m.title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            onMessage(context, m);
        } else if (JPushInterface.ACTION_RECEIVE_MESSAGE.equals(action)
                && JPushInterface.OPERATION_TAG.equals(intent.getStringExtra(JPushInterface.EXTRA_OPERATION))) {
            JPushMessage m = new JPushMessage();
            m.setSequence(intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0));
            m.setErrorCode(intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0));
            ArrayList<String> tags = intent.getStringArrayListExtra(JPushInterface.EXTRA_TAGS);
            if (tags != null) {
                m.setTags(new LinkedHashSet<String>(tags));
            }
            onTagOperatorResult(context, m);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
