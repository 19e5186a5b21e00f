// Stand-in for the Alipay SDK: nothing is paid; payV2 answers resultStatus "6001" (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String sNextStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next payV2 answers this resultStatus (e.g. "9000", paid). */
    public static void setNextResult(String resultStatus) {
        sNextStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sNextStatus != null ? sNextStatus : "6001");
        sNextStatus = null;
        return result;
    }
}
