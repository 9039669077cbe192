/*
 * Tests the torch picker screen. Paging left and right through the torch images wraps at both
 * ends, and right presses log an ad every third time while left presses log none. Select stores
 * the shown torch under "torch", logs an ad and starts the laser screen. A storage permission that
 * is already granted is not requested again. Each test starts a fresh activity through start(),
 * which runs the full create, start and resume setup.
 */
package laser.owl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static laser.owl.app.Screens.ads;
import static laser.owl.app.Screens.shown;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorchSelectionActivityTest {

    private TorchSelectionActivity start() {
        return Robolectric.buildActivity(TorchSelectionActivity.class).setup().get();
    }

    @Test
    public void pagingWrapsAtBothEnds() {
        TorchSelectionActivity activity = start();
        ImageView torch = activity.findViewById(R.id.torch_image);
        // The first page shows torch_on; left from there wraps to the last page, laser_4_sel, and
        // right from the last page wraps back.
        assertEquals(R.drawable.torch_on, shown(torch));

        activity.findViewById(R.id.button_left).performClick();
        assertEquals(R.drawable.laser_4_sel, shown(torch));
        activity.findViewById(R.id.button_right).performClick();
        assertEquals(R.drawable.torch_on, shown(torch));
        activity.findViewById(R.id.button_right).performClick();
        // Right from the first page moves to the second, whose image is laser_sel.
        assertEquals(R.drawable.laser_sel, shown(torch));
    }

    @Test
    public void everyThirdRightPressShowsAnAdAndLeftPressesNone() {
        TorchSelectionActivity activity = start();
        // Three left presses first show that left presses do not add to the ad count.
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.button_left).performClick();
        assertEquals(0, ads());
        activity.findViewById(R.id.button_right).performClick();
        activity.findViewById(R.id.button_right).performClick();
        assertEquals(0, ads());
        // The third right press logs the first ad, and three more bring the second; the count
        // follows right presses, not the page shown.
        activity.findViewById(R.id.button_right).performClick();
        assertEquals(1, ads());
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.button_right).performClick();
        assertEquals(2, ads());
    }

    @Test
    public void selectStoresTheTorchAndTheLaserScreenShowsIt() {
        TorchSelectionActivity activity = start();
        activity.findViewById(R.id.button_left).performClick();
        activity.findViewById(R.id.button_left).performClick();
        // The first left wraps from the first page to torch 4 and the second moves to torch 3, so
        // select stores 3.
        activity.findViewById(R.id.button_select).performClick();

        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("torch", -1));
        // Select logs one ad of its own, since no right press came before it.
        assertEquals(1, ads());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaserActivity.class.getName(), next.getComponent().getClassName());
        // Building the laser screen from the started intent lets it read the stored torch 3 and
        // show its released image, laser_3_un.
        LaserActivity laser = Robolectric.buildActivity(LaserActivity.class, next).setup().get();
        assertEquals(R.drawable.laser_3_un, shown(laser.findViewById(R.id.laserTorchImage)));
    }

    @Test
    public void grantedStoragePermissionIsNotAskedAgain() {
        // Granting the permission before start must make the activity skip its request, so no
        // request is recorded.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }
}
