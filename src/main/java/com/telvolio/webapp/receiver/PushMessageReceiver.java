/*
 * Turns each JPush custom-message broadcast into a MessageActivity launch that carries the
 * message's title and text. Any other action, or a null intent, is ignored.
 */
package com.telvolio.webapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvolio.webapp.activity.MessageActivity;
import com.telvolio.webapp.commons.Constants;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收 JPush 的自定义消息，用 MessageActivity 显示标题和内容。
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // A broadcast with no extras still opens the activity, with a null title and message.
        String title = extras == null ? null : extras.getString(JPushInterface.EXTRA_TITLE);
        String message = extras == null ? null : extras.getString(JPushInterface.EXTRA_MESSAGE);

        Intent messageIntent = new Intent(context, MessageActivity.class);
        // The receiver's context is not an Activity, so NEW_TASK is needed for startActivity.
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        messageIntent.putExtra(Constants.TITLE_PARAM, title);
        messageIntent.putExtra(Constants.PUSH_MESSAGE, message);
        context.startActivity(messageIntent);
    }
}
