/*
 * Checks how ConnectionChangeReceiver behaves during an update download. The test reuses the
 * AppUpdateTest helpers to start a download, then reports a network change by setting the active
 * network and calling the receiver directly. A switch to Wi-Fi must not show a dialog. A switch to
 * 3G mobile data must ask the user, and refusing must unbind the update service.
 */
package com.cynerel.ireader.receiver;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.update.AppUpdateService;
import com.cynerel.ireader.update.AppUpdateTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionChangeReceiverTest extends AppTestCase {

    /**
     * Sets the shadow ConnectivityManager's active network first, because onReceive is called
     * synchronously here and reads the state at once, with no broadcast going through the looper.
     */
    static void networkChangesTo(int type, int subtype) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void updateDownloadAsksBeforeGoingOnOverMobileData() {
        AppUpdateService service = AppUpdateTest.device();
        AlertDialog update = AppUpdateTest.updateDialogAtHomeStart();
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // until the service is bound and downloading, the download's own messages still queued
        while (service.getHandler() == null) shadowOf(Looper.getMainLooper()).runOneTask();

        networkChangesTo(ConnectivityManager.TYPE_WIFI, 0);
        // The latest dialog is still the update dialog, which shows that Wi-Fi opened nothing new.
        assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
        // UMTS as the subtype is what makes the message name 3G.
        networkChangesTo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("网络提示", shadowOf(ask).getTitle().toString());
        assertEquals("您当前使用的是 3G 网络，下载更新会消耗流量，是否继续？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one unbound connection means refusing released the binding that the positive
        // click made.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
