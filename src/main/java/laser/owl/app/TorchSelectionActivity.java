/*
 * Lets the user step through five torch images with wrap-around left and right buttons. On select,
 * it saves the shown index under "torch" in the default shared preferences and opens
 * LaserActivity, which uses that index for its lit and unlit torch arrays. A storage permission
 * request is made when the screen is created. Ads appear on every third right press and on each
 * select.
 */
package laser.owl.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.startapp.android.publish.adsCommon.StartAppAd;

public class TorchSelectionActivity extends Activity implements View.OnClickListener{
    ImageButton left,right;
    Button select;
    ImageView TorchImage;
    SharedPreferences sharedpreference ;

    SharedPreferences.Editor editor;
    /**
     * Same order as LaserActivity's torch_list, so a saved index shows the same torch there.
     */
    Integer[] torch_list =
            {
                    R.drawable.torch_on,
                    R.drawable.laser_sel,
                    R.drawable.laser_2_sel,
                    R.drawable.laser_3_sel,
                    R.drawable.laser_4_sel,
            };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tselection);
        // The permission request is asynchronous, so init runs without waiting for the answer.
        requestStoragePermission();

        init();


    }

    public void init()
    {
        left=(ImageButton) findViewById(R.id.button_left);
        right=(ImageButton) findViewById(R.id.button_right);
        select= (Button) findViewById(R.id.button_select);
        TorchImage=(ImageView) findViewById(R.id.torch_image);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        select.setOnClickListener(this);
        sharedpreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        editor=sharedpreference.edit();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    /**
     * Kept between 0 and length-1 by the wrap-around in onClick.
     */
    private int currentImage = 0;
    int counter=0;
    @Override
    public void onClick(View v) {
        if (v == left) {
            currentImage--;
            // Adding the length first keeps the value non-negative, since Java's % keeps the
            // dividend's sign. Example: from 0, left gives -1, then (-1 + 5) % 5 = 4, the last
            // image.
            currentImage = (currentImage + torch_list.length) % torch_list.length;
            TorchImage.setImageResource(torch_list[currentImage]);
        }
        if (v == right) {
            currentImage++;
            // Example: from 4, right gives 5 % 5 = 0, the first image.
            currentImage %= torch_list.length;
            TorchImage.setImageResource(torch_list[currentImage]);
            // Only right presses count; the third one shows an ad and resets the count.
            counter++;
            if (counter == 3) {
                StartAppAd.showAd(this);
                counter=0;
            }
        }
        if (v == select) {
            editor.putInt("torch", currentImage);
            // commit stores the index before LaserActivity starts and reads it in initViews.
            editor.commit();
            Intent i = new Intent(this, LaserActivity.class);
            startActivity(i);
            StartAppAd.showAd(this);
        }

    }

    protected void onResume() {
        super.onResume();


    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    public void requestStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("PLAYGROUND", "Permission is not granted, requesting");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},123);
        }
        Log.e("Entered Surace Created", "----------------");
    }
}
