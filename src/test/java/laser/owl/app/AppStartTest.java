/*
 * Checks that the activity the manifest marks for launching comes up as the torch selection
 * screen, with its torch image and its left, right and select buttons, and that starting it asks
 * for write access to external storage. The test finds that activity through the package manager's
 * launch intent, loads it by class name and drives it through Robolectric's full setup before
 * reading its views and the recorded permission request.
 */
package laser.owl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as a launcher does: from the manifest's MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTorchSelectionAndAsksForStorage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry, so the test follows whatever
        // the manifest declares rather than naming a class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(TorchSelectionActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.torch_image));
        assertNotNull(activity.findViewById(R.id.button_left));
        assertNotNull(activity.findViewById(R.id.button_right));
        assertNotNull(activity.findViewById(R.id.button_select));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code must be exactly 123, so a change to the code the activity passes is
        // caught here.
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }
}
