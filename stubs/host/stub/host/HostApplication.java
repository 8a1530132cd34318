/*
 * Stand-in for what the device gives the app under Robolectric (test side, never in the app): the
 * application that Robolectric starts (robolectric.properties names it). Before the app's own
 * start-up it does the host's part: SoLoader in test mode (Fresco's native loader has nothing to
 * load on the JVM), external storage mounted, the permissions the user would grant, and the app's
 * API and web hosts pointed at the stand-in server on this machine.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.facebook.soloader.SoLoader;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.AppConfig;

import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StubServer;

public class HostApplication extends MainApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.RECORD_AUDIO);
        StubServer server = StubServer.get();
        AppConfig.setApiHost(server.host());
        AppConfig.setAppEmbedHost(server.baseUrl() + "/app-embed");
        AppConfig.setAppEmbedBackupHost(server.baseUrl() + "/app-embed");
        super.onCreate();
    }
}
