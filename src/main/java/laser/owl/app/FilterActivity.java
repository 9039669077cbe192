/*
 * Shows a list of beam colours and saves the tapped row's index as the colour for the laser
 * screen. Rows come from FilterAdapter, which pairs the beam and torch image at the same index. A
 * tap writes the position under "key" in the default shared preferences, closes the screen and
 * shows an ad. LaserActivity reads that key in onResume to pick its vertical beam image.
 */
package laser.owl.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;

public class FilterActivity extends Activity {
    ListView listview;
    /**
     * Torch images for each row. This array must be at least as long as imgid_beam, since the
     * adapter indexes both arrays by the same position.
     */
    Integer[] imgid_torch = { R.drawable.laser_troch_green,
            R.drawable.laser_torch_red,
            R.drawable.laser_torch_blue,
            R.drawable.laser_torch_pink,
            R.drawable.laser_torch_sky,

    };

    /**
     * Its length of five sets the row count, so saved positions run from 0 to 4, in the same order
     * as LaserActivity's imgid_beam_vertical.
     */
    Integer[] imgid_beam = {
            R.drawable.beam_green,
            R.drawable.beam_red,
            R.drawable.beam_blue,
            R.drawable.beam_pink,
            R.drawable.beam_sky
    };
    SharedPreferences sharedpreference ;

    SharedPreferences.Editor editor;
    int color_position;
    public static final String PREFS_NAME = "Filter_Color";
    Typeface typeface;
    TextView colorfilter_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
         sharedpreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        editor=sharedpreference.edit();

        colorfilter_text = (TextView) findViewById(R.id.textView1);
        colorfilter_text.setTypeface(typeface);

        back_button= (Button) findViewById(R.id.button_back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        listview = (ListView) findViewById(R.id.listview);

        FilterAdapter adapter = new FilterAdapter(this, imgid_beam,imgid_torch);

        listview.setAdapter(adapter);

        // Save the chosen color and close the list
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Example: tapping the third row stores 2, so LaserActivity shows
                // imgid_beam_vertical[2], beam_blue_vertical.
                editor.putInt("key", position);
                // commit writes synchronously, so the value is already stored when LaserActivity
                // resumes and reads it.
                editor.commit();
                finish();
                StartAppAd.showAd(FilterActivity.this);
            }
        });
    }
    Button back_button;

}
