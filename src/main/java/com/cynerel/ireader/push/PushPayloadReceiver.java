/*
 * Handles push SDK broadcasts. Only the message-data action is processed; every other action is
 * ignored.
 */
package com.cynerel.ireader.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getui payload message: its payload {"msg": text, "aid": article id} becomes a new-article
 * notification.
 */
public class PushPayloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra(PushConsts.CMD_ACTION, 0) == PushConsts.GET_MSG_DATA) {
            try {
                // The payload bytes are decoded with the platform default charset and parsed as
                // JSON. optString gives an empty string for a missing msg or aid, and malformed
                // JSON is only logged.
                JSONObject payload = new JSONObject(new String(intent.getByteArrayExtra(PushConsts.PAYLOAD)));
                NotifyUtils.notifyNewArticle(context, payload.optString("msg"), payload.optString("aid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
