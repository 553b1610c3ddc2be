// Stand-in for the JPush SDK's cn.jpush.android.service.JPushMessageReceiver: a BroadcastReceiver that
// turns the SDK's broadcasts (actions and extras of JPushInterface) into CustomMessage /
// NotificationMessage / JPushMessage / CmdMessage objects and dispatches them to the callbacks below.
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

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            CustomMessage m = new CustomMessage();
            m.messageId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
            m.appId = intent.getStringExtra(JPushInterface.EXTRA_APP_KEY);
            m.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            m.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            m.title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            m.contentType = intent.getStringExtra(JPushInterface.EXTRA_CONTENT_TYPE);
            onMessage(context, m);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            onNotifyMessageArrived(context, toNotification(intent));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotifyMessageOpened(context, toNotification(intent));
        } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            onConnected(context, intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
        } else if (JPushInterface.ACTION_RECEIVE_MESSAGE.equals(action)) {
            String op = intent.getStringExtra(JPushInterface.EXTRA_OPERATION);
            if (JPushInterface.OPERATION_TAG.equals(op) || JPushInterface.OPERATION_ALIAS.equals(op)) {
                JPushMessage m = new JPushMessage();
                m.setSequence(intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0));
                m.setErrorCode(intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0));
                m.setAlias(intent.getStringExtra(JPushInterface.EXTRA_ALIAS));
                ArrayList<String> tags = intent.getStringArrayListExtra(JPushInterface.EXTRA_TAGS);
                if (tags != null) {
                    m.setTags(new LinkedHashSet<String>(tags));
                }
                if (JPushInterface.OPERATION_TAG.equals(op)) {
                    onTagOperatorResult(context, m);
                } else {
                    onAliasOperatorResult(context, m);
                }
            } else if (JPushInterface.OPERATION_NOTIFICATION_DISMISS.equals(op)) {
                onNotifyMessageDismiss(context, toNotification(intent));
            } else if (JPushInterface.OPERATION_COMMAND.equals(op)) {
                CmdMessage m = new CmdMessage();
                m.cmd = intent.getIntExtra(JPushInterface.EXTRA_CMD, 0);
                m.errorCode = intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0);
                m.msg = intent.getStringExtra(JPushInterface.EXTRA_CMD_MSG);
                onCommandResult(context, m);
            }
        }
    }

    private static NotificationMessage toNotification(Intent intent) {
        NotificationMessage m = new NotificationMessage();
        m.msgId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
        m.appId = intent.getStringExtra(JPushInterface.EXTRA_APP_KEY);
        m.notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
        m.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        m.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
        m.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        return m;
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
