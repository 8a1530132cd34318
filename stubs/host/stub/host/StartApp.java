/*
 * The start command (README "Start"): starts the stand-in server, then starts the app's launcher
 * activity under Robolectric as Android does, through the manifest's MAIN/LAUNCHER entry, and lets
 * it run to the main screen, starting each activity the app asks for (the first-launch guide is
 * gone through as a user would, with its last button). It prints the texts on the screen and
 * writes a PNG of it to target/start.png. The property "start.activity" names another declared
 * activity to start instead, with "start.extras" a JSON object of its extras (string, number,
 * boolean, an array of strings, {"long": n} for a long, or {"class": name, "value": JSON} for a
 * Serializable of that class), as Android does for an explicit
 * intent. The property "start.fragment" names a fragment that no activity of the app hosts, shown
 * in the host's bare activity (FragmentHostActivity), its arguments given the same way by
 * "start.fragment.args". The property "start.city" names the city the user picked, the one the
 * screens then use.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.melmevio.waka.R;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.page.GuideImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Intent intent;
        String name = System.getProperty("start.activity");
        String fragment = System.getProperty("start.fragment");
        if (fragment != null && !fragment.isEmpty()) {
            intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                    .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, fragment)
                    .putExtra(FragmentHostActivity.EXTRA_ARGUMENTS, bundle(System.getProperty("start.fragment.args")));
            System.out.println("[start] fragment " + fragment);
        } else if (name == null || name.isEmpty()) {
            intent = Host.launcher();
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(), name);
            intent.putExtras(bundle(System.getProperty("start.extras")));
        }
        String city = System.getProperty("start.city");
        if (fragment != null && !fragment.isEmpty() || name != null && !name.isEmpty()) {
            // A fragment or a named screen is shown inside a running app: the app's own start
            // finishes first.
            Host.appStarted(city);
        } else if (city != null && !city.isEmpty()) {
            // the city the user picked on an earlier run
            CityController.getInstance(RuntimeEnvironment.getApplication()).setCity(city, CityController.MODE_MANUAL);
        }
        System.out.println("[start] " + intent.getComponent().getClassName());
        Activity top = Host.start(intent);
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            Host.settle(15000);
            if (top instanceof GuideImageActivity && !top.isFinishing()) {
                finishGuide(top);
                Host.settle(15000);
            }
            List<Activity> started = Host.startRequested();
            if (started.isEmpty()) {
                break;
            }
            top = started.get(started.size() - 1);
            System.out.println("[start] " + top.getClass().getName());
        }
        View root = top.getWindow().getDecorView();
        System.out.println("[screen] " + top.getClass().getName());
        for (String text : Host.texts(root)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        writePng(root, new File("target/start.png"));
        System.out.println("[png] target/start.png");
    }

    /**
     * The JSON object's values as a Bundle (empty for no JSON)
     */
    private static Bundle bundle(String json) {
        Bundle bundle = new Bundle();
        if (json == null || json.isEmpty()) {
            return bundle;
        }
        for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(json).getAsJsonObject().entrySet()) {
            String key = entry.getKey();
            if (entry.getValue().isJsonArray()) {
                ArrayList<String> strings = new ArrayList<>();
                for (JsonElement item : entry.getValue().getAsJsonArray()) {
                    strings.add(item.getAsString());
                }
                bundle.putStringArrayList(key, strings);
                continue;
            }
            if (entry.getValue().isJsonObject() && entry.getValue().getAsJsonObject().has("class")) {
                try {
                    bundle.putSerializable(key, (java.io.Serializable) new com.google.gson.Gson().fromJson(entry.getValue().getAsJsonObject().get("value"),
                            Class.forName(entry.getValue().getAsJsonObject().get("class").getAsString())));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                continue;
            }
            if (entry.getValue().isJsonObject()) {
                bundle.putLong(key, entry.getValue().getAsJsonObject().get("long").getAsLong());
                continue;
            }
            JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
            if (value.isBoolean()) {
                bundle.putBoolean(key, value.getAsBoolean());
            } else if (value.isNumber()) {
                Number number = value.getAsNumber();
                if (number.doubleValue() == number.longValue() && Math.abs(number.longValue()) <= Integer.MAX_VALUE) {
                    bundle.putInt(key, number.intValue());
                } else if (number.doubleValue() == number.longValue()) {
                    bundle.putLong(key, number.longValue());
                } else {
                    bundle.putDouble(key, number.doubleValue());
                }
            } else {
                bundle.putString(key, value.getAsString());
            }
        }
        return bundle;
    }

    /**
     * Pages to the guide's last page and taps its button, as a user does.
     */
    private static void finishGuide(Activity guide) {
        ViewPager pager = guide.findViewById(R.id.guide_pages);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Host.settle(2000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_button);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                System.out.println("[guide] tap " + ((TextView) button).getText());
                button.performClick();
                return;
            }
        }
    }

    private static void writePng(View root, File file) throws IOException {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
