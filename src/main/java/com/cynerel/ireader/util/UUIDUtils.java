/*
 * Returns a random identifier that is created on first use and stored in GlobalSettings, so later
 * calls return the same one.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynerel.ireader.global.GlobalSettings;

import java.util.UUID;

public class UUIDUtils {

    /** Plista 用的客户端标识，首次生成后保存 */
    public static String getPlistaClientId(Context context) {
        String id = GlobalSettings.getString(context, "key_plista_client_id");
        // isEmpty covers both a null and an empty stored value.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            GlobalSettings.putString(context, "key_plista_client_id", id);
        }
        return id;
    }
}
