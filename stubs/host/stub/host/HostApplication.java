/*
 * Stand-in for what the device gives the app under Robolectric (test side, never in the app): the
 * application that Robolectric starts (robolectric.properties names it). Before the app's own
 * start-up it does the host's part: a fresh process (Robolectric keeps one class loader for all
 * tests, so the app's process-wide state is put back as a new process has it), SoLoader in test
 * mode (Fresco's native loader has nothing to load on the JVM), external storage mounted, the
 * permissions the user would grant, the system calendar (CalendarProvider), the stand-in server
 * running with its seed state, and the app's API, web and static hosts pointed at it.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.provider.CalendarContract;

import com.facebook.soloader.SoLoader;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import stub.server.StubServer;

public class HostApplication extends MainApplication {

    /**
     * The app's process-wide state: class, field, and the value a new process starts with
     */
    private static final Object[][] PROCESS_STATE = {
            {"android.support.v4.content.LocalBroadcastManager", "mInstance", null},
            {"cn.jpush.android.api.JPushInterface", "alias", null},
            {"cn.jpush.android.api.JPushInterface", "tags", null},
            {"com.melmevio.waka.common.AppConfig", "devMode", false},
            {"com.melmevio.waka.common.AppConfig", "stagingMode", false},
            {"com.melmevio.waka.common.AppConfig", "releaseMode", true},
            {"com.melmevio.waka.common.account.AccountManager", "instance", null},
            {"com.melmevio.waka.common.account.AccountUtil", "loginGuideShown", false},
            {"com.melmevio.waka.common.location.CityController", "instance", null},
            {"com.melmevio.waka.common.location.LocationController", "instance", null},
            {"com.melmevio.waka.common.location.LocationReceiver", "instance", null},
            {"com.melmevio.waka.common.net.HttpClientManager", "instance", null},
            {"com.melmevio.waka.common.net.OfflineDataCache", "cacheMap", null},
            {"com.melmevio.waka.common.push.core.PushManager", "sInstance", null},
            {"com.melmevio.waka.common.update.UpdateChecker", "updateInfo", null},
            {"com.melmevio.waka.common.update.UpdateChecker", "listener", null},
            {"com.melmevio.waka.common.util.CalendarUtils", "cachedCalendarId", -1L},
            {"com.melmevio.waka.common.util.PreferenceHelper", "instance", null},
            {"com.melmevio.waka.common.util.ShopCouponManager", "instance", null},
            {"com.melmevio.waka.common.util.ToastUtils", "toast", null},
            {"com.melmevio.waka.netimpl.account.AccountCacheManager", "instance", null},
            {"com.melmevio.waka.netimpl.bank.point.NetworkInitializer", "cachedFilter", null},
            {"com.melmevio.waka.netimpl.config.HomeConfigManager", "instance", null},
            {"com.melmevio.waka.netimpl.bank.point.NetworkInitializer", "loadingTask", null},
            {"com.melmevio.waka.netimpl.bank.point.NetworkInitializer", "callbacks", new ArrayList<Object>()},
            {"com.melmevio.waka.netimpl.home.HomeConfigLoader", "instance", null},
            {"com.melmevio.waka.netimpl.home.HomeDataLoader", "instance", null},
            {"com.melmevio.waka.netimpl.home.UserConfigLoader", "instance", null},
            {"com.melmevio.waka.page.GuideImageActivity", "instance", null},
            {"com.melmevio.waka.page.branch.BranchViewUtil", "keywordCache", null},
            {"com.melmevio.waka.page.branch.BranchViewUtil", "cachedIndex", -1},
            {"com.melmevio.waka.page.branch.BranchViewUtil", "keywordFallback", false},
            {"com.melmevio.waka.page.calendar.MineCalendarActivity", "hasDataDays", new ArrayList<String>()},
            {"com.melmevio.waka.page.main.MainActivity", "resumed", false},
            {"com.melmevio.waka.page.main.MainActivity", "pendingResultCode", -1},
            {"com.melmevio.waka.page.main.MainActivity", "pendingResultIntent", null},
            {"com.melmevio.waka.push.bind.BindUtil", "instance", null},
            {"com.melmevio.waka.view.component.robot.RobotTalkManager", "instance", null},
            {"com.melmevio.waka.webview.WebSettingsImpl", "sDatabasePath", null},
            {"com.melmevio.waka.webview.WebSettingsImpl", "sCachePath", null},
            {"com.melmevio.waka.webview.WebSettingsImpl", "sGeolocationPath", null},
    };

    @Override
    public void onCreate() {
        for (Object[] state : PROCESS_STATE) {
            reset((String) state[0], (String) state[1], state[2]);
        }
        SoLoader.setInTestMode();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        StubServer server = StubServer.get();
        server.start();
        server.reset();
        AppConfig.setApiHost(server.host());
        AppConfig.setAppEmbedHost(server.baseUrl() + "/app-embed");
        AppConfig.setAppEmbedBackupHost(server.baseUrl() + "/app-embed");
        AppConfig.setStaticHost(server.baseUrl());
        super.onCreate();
    }

    private static void reset(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            if (Modifier.isFinal(field.getModifiers())) {
                throw new IllegalStateException(className + "." + fieldName + " is final");
            }
            field.setAccessible(true);
            // a list starts empty in each process, so each gets its own
            field.set(null, value instanceof ArrayList ? new ArrayList<Object>() : value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + className + "." + fieldName, e);
        }
    }
}
