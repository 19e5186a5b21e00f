/*
 * Checks crash handling in two steps. An exception thrown on a plain thread must leave a log file
 * at UploadLogAsync.ABOLUTE_PATH with the app version and the exception line. Then, with the
 * upload settings marking a send as due, uploadCrashLog must delete that file and store a fresh
 * last-send time.
 */
package com.cynerel.ireader.crash;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.UploadLogAsync;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class CrashHandlerTest extends AppTestCase {

    @Test
    public void crashIsLoggedAndTheLogUploadedAtStartWhenDue() throws Exception {
        CynerelReaderApplication app = (CynerelReaderApplication) RuntimeEnvironment.getApplication();
        // The exception is uncaught, so the default handler runs on this thread before it ends;
        // join therefore guarantees the log is written before it is read.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();
        File log = new File(UploadLogAsync.ABOLUTE_PATH);
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("version: 5.3.0"));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));

        // the update config asks for logs every 7 days; the last one went 8 days ago
        GlobalSettings.saveSendLogStatus(app, 1);
        GlobalSettings.saveFrequency(app, 7);
        // Eight days back is 691,200,000 ms, beyond the seven-day frequency, so an upload is due.
        GlobalSettings.saveLastSendLogTime(app, System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        app.uploadCrashLog();
        // Done once the file is gone and the stored send time is less than a minute old.
        waitUntil(() -> !log.exists() && System.currentTimeMillis() - GlobalSettings.getLastSendLogTime(app) < 60000);
    }
}
