/*
 * Drives the colour list screen. Its adapter must give five rows in a fixed order, each pairing a
 * beam with its torch. A tap on a row must store that row's position under the preference "key",
 * close the screen and log one ad. The back button must close the screen and leave the stored
 * value alone. The middle test opens the list from the laser screen's colour button, so the laser
 * screen can be resumed afterwards and read.
 */
package laser.owl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static laser.owl.app.Screens.ads;
import static laser.owl.app.Screens.shown;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @Test
    public void listShowsEachColourWithItsTorch() {
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();

        assertEquals(5, adapter.getCount());
        int[] beams = {R.drawable.beam_green, R.drawable.beam_red, R.drawable.beam_blue,
                R.drawable.beam_pink, R.drawable.beam_sky};
        int[] torches = {R.drawable.laser_troch_green, R.drawable.laser_torch_red,
                R.drawable.laser_torch_blue, R.drawable.laser_torch_pink, R.drawable.laser_torch_sky};
        for (int i = 0; i < 5; i++) {
            // A null convertView makes the adapter inflate a fresh row for each position, so every
            // row is checked on its own.
            View row = adapter.getView(i, null, list);
            assertEquals(beams[i], shown(row.findViewById(R.id.Imageview_beam)));
            assertEquals(torches[i], shown(row.findViewById(R.id.imageview_torch)));
        }
    }

    @Test
    public void choosingARowStoresItAndTheLaserScreenShowsThatBeam() {
        ActivityController<LaserActivity> laser = Robolectric.buildActivity(LaserActivity.class).setup();
        laser.get().findViewById(R.id.color_btn).performClick();
        // Pausing mirrors the laser screen going behind the list; its later resume is when the
        // test expects it to read the stored colour again.
        laser.pause();
        FilterActivity activity = Robolectric
                .buildActivity(FilterActivity.class, shadowOf(laser.get()).getNextStartedActivity())
                .setup().get();

        ListView list = activity.findViewById(R.id.listview);
        // Position 2 is the third row, the blue beam in the order checked above, so the stored
        // value is 2 and the laser screen should show the vertical blue beam.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("key", -1));
        assertTrue(activity.isFinishing());
        assertEquals(1, ads());
        laser.resume();
        assertEquals(R.drawable.beam_blue_vertical, shown(laser.get().laserBeam));
    }

    @Test
    public void backClosesTheListAndKeepsTheColour() {
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes at once, so the value 3 is stored before the click, and finding it still
        // there shows that back did not overwrite it.
        preferences.edit().putInt("key", 3).commit();

        activity.findViewById(R.id.button_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(3, preferences.getInt("key", -1));
    }
}
