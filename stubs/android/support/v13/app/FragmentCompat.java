// Stand-in for the support-v13 class FragmentCompat: support-v13 is not served to this build;
// from API 23 on it hands the calls to the framework Fragment's own methods.
package android.support.v13.app;

import android.app.Fragment;
import android.os.Build;

public class FragmentCompat {

    private FragmentCompat() {
    }

    /**
     * Below API 23 permissions are granted at install, so there is nothing to ask for and no
     * result is sent.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return fragment.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
