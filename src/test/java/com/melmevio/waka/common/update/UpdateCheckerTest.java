/*
 * Robolectric tests of the update check that runs when the app launches. Before each test the stub
 * server's stored "version" object is given a version code one above the app's own, and a launch
 * is recorded for the current version. Each test then launches the app through Host and finds the
 * update prompt with updateDialog. The first test accepts the update and follows it through
 * UpdateService: a progress notification appears, the file is downloaded byte for byte, and the
 * install is opened. The other tests check that a forced update finishes the activity when
 * declined, and that an equal version shows no prompt.
 */
package com.melmevio.waka.common.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.FileUtils;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * The server's live "version" object. Tests change it in place with addProperty, which
     * replaces a property of the same name, so a test can override the versionCode set before it
     * runs.
     */
    private JsonObject version;

    @Before
    public void aNewerVersionOnTheServer() {
        // Records one launch for the current version code before the app starts. The city select
        // test does the same before launching.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
        version = StubServer.get().store().object("version");
        // With version code N installed, the server advertises N + 1, so the launch sees a newer
        // version. For example, 42 becomes 43.
        version.addProperty("versionCode", ScreenUtil.getVersionCode() + 1);
    }

    /**
     * The last confirm dialog shown, or null
     */
    private static Dialog updateDialog() {
        Dialog found = null;
        // Every shown dialog is scanned and the last one with a confirm title wins, so the newest
        // prompt is returned. When no shown dialog has that view, the result stays null, which
        // theSameVersionShowsNoDialog relies on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.dialog_confirm_title) != null) {
                found = dialog;
            }
        }
        return found;
    }

    private static String text(Dialog dialog, int id) {
        // Fails with a NullPointerException if the id is not in the dialog, and with a
        // ClassCastException if the view is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void updatingDownloadsThePackageWithItsProgressThenOpensItsInstall() throws Exception {
        Activity main = Host.run(Host.launcher());
        Dialog dialog = updateDialog();
        assertTrue(main instanceof MainActivity);
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", text(dialog, R.id.dialog_confirm_title));
        assertEquals("修复了一些问题", text(dialog, R.id.dialog_confirm_message));

        // Accepting should close the prompt and request UpdateService. Robolectric records that
        // start request rather than running the service, so it is read back and driven by hand
        // below.
        dialog.findViewById(R.id.dialog_confirm_positive).performClick();
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        // called directly, as startCommand would idle the main looper and could end a quick download before the check
        UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1001 is the download's notification, and it must carry a custom content view while
        // the download is under way.
        assertNotNull(shadowOf(notifications).getNotification(1001).contentView);
        Host.settle(5000);

        File apk = new File(FileUtils.WakaDirectories.getWakaDir() + "download/waka.apk");
        // The expected bytes are fetched from the stub server at the same path, so the test does
        // not fix the package's contents.
        try (InputStream served = new URL(StubServer.get().baseUrl() + "/download/waka.apk").openStream()) {
            assertArrayEquals(readAll(served), Files.readAllBytes(apk.toPath()));
        }
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data is a file URI built from the downloaded file's path, with the
        // package-archive MIME type set above.
        assertEquals("file://" + apk, install.getDataString());
        // Once the download completes, the progress notification is gone and the service has
        // stopped itself.
        assertNull(shadowOf(notifications).getNotification(1001));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aForcedUpdateExitsTheAppWhenDeclined() {
        version.addProperty("forceUpdate", true);
        Activity main = Host.run(Host.launcher());
        Dialog dialog = updateDialog();
        // A forced update hides the decline button, so cancelling the dialog is the only way to
        // decline.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_confirm_negative).getVisibility());

        dialog.cancel();
        Host.settle(1000);

        // Declining a forced update finishes the main activity and never starts the download
        // service.
        assertTrue(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theSameVersionShowsNoDialog() {
        // Overwrites the N + 1 set before the test with N itself, so the server's version equals
        // the app's.
        version.addProperty("versionCode", ScreenUtil.getVersionCode());
        Host.run(Host.launcher());

        assertNull(updateDialog());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until read returns -1 at end of stream. A blocking stream read
        // into a non-empty buffer returns at least one byte otherwise, so the loop condition ends
        // only at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
