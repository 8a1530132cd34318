/*
 * Part of the host (test side, never in the app): the bare activity that shows a fragment no
 * activity of the app hosts, as the start command's "start.fragment" asks (and as a test may). The
 * intent names the fragment's class and gives its arguments. Resumed, it is the app's current
 * activity, as each activity of the app makes itself.
 */
package stub.host;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.melmevio.waka.MainApplication;

public class FragmentHostActivity extends AppCompatActivity {
    public static final String EXTRA_FRAGMENT = "stub.host.fragment";
    public static final String EXTRA_ARGUMENTS = "stub.host.fragment.arguments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.melmevio.waka.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.custom);
        getSupportActionBar().hide();
        setContentView(container);
        if (savedInstanceState == null) {
            try {
                Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT)).newInstance();
                fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
                getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no fragment " + getIntent().getStringExtra(EXTRA_FRAGMENT), e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.getInstance().setCurrentActivity(this);
    }
}
