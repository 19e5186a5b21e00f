/*
 * Covers the in-app update flow, from the start-up check on HomeActivity to downloading and
 * installing the APK. The helpers device, installedVersion and updateDialogAtHomeStart set up a
 * device, fake the installed version and wait for the update dialog; the network-change test uses
 * them too. The first test accepts an update, waits for the finished download to be installed, and
 * then installs the cached file again on a later start and from settings. The second test checks
 * that an old version gets a forced dialog and that an up-to-date version gets no alert dialog.
 */
package com.cynerel.ireader.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.HomeActivity;
import com.cynerel.ireader.activity.MoreSettingTest;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import static com.cynerel.ireader.activity.SearchTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppUpdateTest extends AppTestCase {

    /**
     * The cache path of the 5.4.0 package; device() roots external storage two directories above
     * it.
     */
    static final String APK = FileUtils.getCacheApkPath("cynerelReader_v5.4.0.apk");

    /**
     * A phone with free storage, where the system binds AppUpdateService. Its storage stays where
     * the app's static paths found it (Robolectric moves it for each test).
     */
    public static AppUpdateService device() {
        Application app = RuntimeEnvironment.getApplication();
        // Using the grandparent of the APK's folder as the storage root keeps the APK path inside
        // the storage that was registered.
        ShadowEnvironment.setExternalStorageDirectory(new File(APK).getParentFile().getParentFile().toPath());
        // Registers 100000 blocks with 50000 free and 50000 available, so this storage reports
        // free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppUpdateService service = Robolectric.setupService(AppUpdateService.class);
        // When the app binds with an intent for AppUpdateService, it gets this instance's binder,
        // so the test and the app share one service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppUpdateService.class),
                new ComponentName(app, AppUpdateService.class), service.onBind(null));
        return service;
    }

    static void installedVersion(int code) {
        Application app = RuntimeEnvironment.getApplication();
        // Editing the shadow's mutable PackageInfo changes the version code the app reads for
        // itself, for example 520 in the forced-update test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    /** Starts home and waits for the update dialog of its start-up check. */
    public static AlertDialog updateDialogAtHomeStart() {
        start(HomeActivity.class);
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The exact title ties the wait to the 5.4.0 update dialog and not to any other alert.
            return d != null && d.isShowing() && "发现新版本 V5.4.0".equals(shadowOf(d).getTitle().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateAtHomeStartDownloadsWithProgressThenInstalls() {
        Application app = RuntimeEnvironment.getApplication();
        AppUpdateService service = device();
        AlertDialog dialog = updateDialogAtHomeStart();
        assertEquals("1. 新增专题页\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
        // A visible negative button means this update is optional.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // until the service is bound and downloading, the download's own messages still queued
        while (service.getHandler() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        // the system reads the file as the 5.4.0 package (the replacement's bytes aren't a real APK)
        PackageInfo apk = new PackageInfo();
        apk.packageName = app.getPackageName();
        apk.versionCode = 540;
        // After this, getPackageArchiveInfo on the APK path reports this package at version 540.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(APK, apk);
        // the finished download is installed at once, home being in the foreground
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(APK, next().getData().getPath());
        ProgressDialog progress = null;
        // Keeps the last shown progress dialog with the download title; if none is found, progress
        // stays null and the next line throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && "正在下载更新".equals(shadowOf(d).getTitle().toString())) progress = (ProgressDialog) d;
        }
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The downloaded file must be 64 KiB, which is 65536 bytes.
        assertEquals(64 * 1024, new File(APK).length());

        // at the next start the downloaded package is installed
        updateDialogAtHomeStart().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's install intent be started before next() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(APK, install.getData().getPath());
        // or from settings
        Activity settings = MoreSettingTest.openSettings();
        click(settings, R.id.rl_update);
        assertEquals(APK, next().getData().getPath());
    }

    @Test
    public void forcedBelowTheLastForcedVersionAndNoDialogWhenUpToDate() {
        // Version 520 is treated as below the last forced version, so the dialog offers only
        // "立即更新", hides its negative button and cannot be cancelled.
        installedVersion(520);
        AlertDialog forced = updateDialogAtHomeStart();
        assertEquals("立即更新", forced.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());

        forced.dismiss();
        // Counts the dialogs shown so far, so that only dialogs from the coming start are checked.
        int before = ShadowDialog.getShownDialogs().size();
        installedVersion(540);
        Application app = RuntimeEnvironment.getApplication();
        // Overwrites the stored version info with nulls, so the wait below only passes once the
        // new start-up check saves 5.4.0 again.
        GlobalSettings.saveNewVersionInfo(app, null, null, null, true);
        start(HomeActivity.class);
        waitUntil(() -> "5.4.0".equals(GlobalSettings.getNewVersionInfo(app).get("version")));
        // With 540 installed, the saved info marks 5.4.0 as not updatable.
        assertFalse((Boolean) GlobalSettings.getNewVersionInfo(app).get("updatable"));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Every dialog shown after the count must be a ProgressDialog, so any alert dialog fails
        // the test.
        for (Dialog d : shown.subList(before, shown.size())) assertTrue(d instanceof ProgressDialog);
    }
}
