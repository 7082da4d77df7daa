// Stand-in for the phone (the host program): what a device gives the app before it starts its
// launcher. The Application (GlobalContext) is created by Robolectric from the manifest; this
// signs the package, runs the BleService that activities bind (Robolectric binds only what it
// is given), brings up the stand-in backend with Constants.BASE_URI pointed at it, and
// starts the launcher activity that the manifest names.
package com.garvivex.newyadeatest.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvivex.newyadeatest.bleyadeademo.BleService;
import com.garvivex.newyadeatest.support.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Phone {

    public final Backend backend = new Backend();

    public Phone start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature("factory-test-signature".getBytes())};
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BleService.class), service.onBind(null));
        backend.start();
        Constants.BASE_URI = backend.baseUri();
        return this;
    }

    /** Runs what the app left on the main looper (butterknife re-enables clicks there), then stops. */
    public void stop() {
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    public Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return activity;
    }

    /** The texts and hints of the screen's visible text views, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
