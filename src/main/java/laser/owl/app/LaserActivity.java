/*
 * Runs the laser screen, with a camera preview filling a SurfaceView. Holding the torch image
 * shows a coloured beam and, for each unchecked toggle, flashes the camera light, plays a sound or
 * vibrates; lifting the finger hides the beam and stops the vibration. The beam colour index
 * ("key") comes from FilterActivity and the torch style index ("torch") from
 * TorchSelectionActivity; both are read from the default shared preferences in initViews and again
 * in onResume. The surface callbacks open and release the static camera that callflash uses.
 */
package laser.owl.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.IOException;

public class LaserActivity extends Activity  implements View.OnClickListener,SurfaceHolder.Callback {
    Camera.Parameters params;
    private SurfaceView surface_view;
    Boolean isFlashOn = false;
    SurfaceHolder surface_holder = null;
    Boolean inPreview = false;
    Vibrator vibe;
    Camera.Parameters param;
    ImageView laserBeam;
    ToggleButton vibrate, flash, sound;
    /**
     * Request code for the gallery pick; onActivityResult handles only results that carry it.
     */
    public static final int IMAGE_SELECT = 100;
    ImageView gallery;
    ImageView camera;
    /**
     * Static so that the static getPicture can reach a context. It is set in onCreate, so
     * getPicture needs this activity to have been created first.
     */
    static Context context;
    ImageView color_Select;
    Bitmap cameraBitmap;
    MediaPlayer mp;
    ImageView Torch;
    /**
     * Counts torch presses toward the next ad and is reset to 0 when it reaches 5.
     */
    int counter = 0;
    int maxX;
    int maxY;
    String path;
    Bitmap finalBitmap;
    private Uri fileUri;
    ImageView background;
    int wid, hgt;
    /**
     * Indexed by the colour position that FilterActivity saves. The order matches its beam list,
     * so stored positions 0 to 4 pick the same colour here.
     */
    Integer[] imgid_beam_vertical = {
            R.drawable.beam_green_vertical,
            R.drawable.beam_red_vertical,
            R.drawable.beam_blue_vertical,
            R.drawable.beam_pink_vertical,
            R.drawable.beam_sky_vertical

    };
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int color_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laser);
        // initViews must run first because it assigns surface_view, which getHolder below needs.
        initViews();
        context = getApplicationContext();
        surface_holder = surface_view.getHolder();
        surface_holder.addCallback(this);
        // The push-buffer type is deprecated and ignored from API 11 on, but older releases need
        // it for a camera preview.
        surface_holder
                .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    public void initViews() {
        surface_view = (SurfaceView) findViewById(R.id.surfaceView);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        laserBeam = (ImageView) findViewById(R.id.laserBeam);
        vibrate = (ToggleButton) findViewById(R.id.vibrate_btn);
        flash = (ToggleButton) findViewById(R.id.flash_btn);
        sound = (ToggleButton) findViewById(R.id.sound_btn);
        gallery = (ImageView) findViewById(R.id.gallery_btn);
        camera = (ImageView) findViewById(R.id.camera_btn);
        color_Select = (ImageView) findViewById(R.id.color_btn);
        Torch = (ImageView) findViewById(R.id.laserTorchImage);
        background = (ImageView) findViewById(R.id.imgview_bg);
        preferences=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        editor=preferences.edit();
        // Both indexes default to 0 when nothing has been saved yet, which gives the green beam
        // and the torch_off image.
        color_position=preferences.getInt("key", 0);
        laserBeam.setImageResource(imgid_beam_vertical[color_position]);
        torch_no=preferences.getInt("torch", 0);
        Torch.setImageResource(torch_list_off[torch_no]);

        Torch.setOnClickListener(this);
        vibrate.setOnClickListener(this);
        flash.setOnClickListener(this);
        sound.setOnClickListener(this);
        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        color_Select.setOnClickListener(this);

        // Unchecked toggles mean the effect is on
        Torch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    Torch.setImageResource(torch_list[torch_no]);
                    // Example: presses 5, 10, 15 and so on show an ad, since the count goes back
                    // to 0 each time it reaches 5.
                    counter++;
                    if(counter==5)
                    {
                        StartAppAd.showAd(LaserActivity.this);
                        counter=0;
                    }
                    laserBeam.setVisibility(View.VISIBLE);
                    if (!flash.isChecked()) {
                        callflash();
                    }

                    if(!sound.isChecked())
                    {
                        callsound();
                    }
                    if (!vibrate.isChecked()) {


                        // With repeat index 0, the pattern of no delay then 200 ms on loops from
                        // its start. The phone vibrates without pause until vibe.cancel runs on
                        // release.
                        long[] pattern = {0, 200, 0};
                        vibe.vibrate(pattern, 0);

                    }
                } else if
                        ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                    // Only vibration needs stopping here; the flash and the sound switch
                    // themselves off on their own timers.
                    vibe.cancel();
                    Torch.setImageResource(torch_list_off[torch_no]);
                    laserBeam.setVisibility(View.INVISIBLE);
                }
                // Returning true consumes the gesture, so this listener goes on to receive
                // ACTION_UP, and the view's own click handling for Torch does not run.
                return true;
            }

        });


        // On a captured JPEG, decodes it, builds a copy rotated 90 degrees and restarts the
        // preview, which taking a picture stops. Both bitmap fields are then cleared, so neither
        // image is kept.
        cameraPictureCallbackJpeg = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Toast.makeText(getApplicationContext(),"u r there to open camera",Toast.LENGTH_SHORT).show();
               wid = cameraBitmap.getWidth();
                hgt = cameraBitmap.getHeight();
                finalBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, wid, hgt, matrix, true);
                camera.startPreview();
                finalBitmap=null;
                cameraBitmap=null;
            }
        };

    }
    /**
     * Lit torch images shown while pressed, indexed by the "torch" value that
     * TorchSelectionActivity saves; the order matches that activity's list.
     */
    Integer[] torch_list =
            {
                    R.drawable.torch_on,
                    R.drawable.laser_sel,
                    R.drawable.laser_2_sel,
                    R.drawable.laser_3_sel,
                    R.drawable.laser_4_sel,
            };
    /**
     * Unlit images at the same indexes as torch_list, shown at rest and after release; each array
     * holds five entries.
     */
    Integer[] torch_list_off =
            {
                    R.drawable.torch_off,
                    R.drawable.laser_un,
                    R.drawable.laser_2_un,
                    R.drawable.laser_3_un,
                    R.drawable.laser_4_un,
            };
    int torch_no;
    Camera.PictureCallback cameraPictureCallbackRaw;
    static Camera.PictureCallback cameraPictureCallbackJpeg;
    /**
     * Opened in the surface callbacks and shared by callflash and its delayed runnable. It is null
     * until a surface callback opens it, and callflash's catch absorbs any call made before then.
     */
    private static Camera mCamera;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick comes back without RESULT_OK and leaves the background unchanged.
        if (resultCode == RESULT_OK)
            if (requestCode == IMAGE_SELECT) {

                fileUri = data.getData();

                background.setVisibility(View.VISIBLE);
                background.setImageURI(fileUri);
                StartAppAd.showAd(this);


            }


    }

    /**
     * Reads the file path from the DATA column of the query's first row and decodes that file. It
     * expects at least one row and needs context set by onCreate.
     */
    public static Bitmap getPicture(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return (BitmapFactory.decodeFile(picturePath));
    }

    /**
     * Each call releases the earlier player and replaces mp. callsound stops and releases it one
     * second later.
     */
    private void startplayer(int sound_user) {
        stopPlaying();
        mp = MediaPlayer.create(LaserActivity.this, sound_user);
        try {
            mp.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
    }

    private void stopPlaying() {
        // The null check makes this a no-op when nothing is playing, and clearing mp keeps a later
        // call from releasing the same player twice.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }
    protected void onResume() {
        super.onResume();
        // Rereading both indexes picks up choices made while another screen was in front. Example:
        // choosing the fourth colour row stores 3, which gives beam_pink_vertical.
        color_position=preferences.getInt("key", 0);
        laserBeam.setImageResource(imgid_beam_vertical[color_position]);
        torch_no=preferences.getInt("torch", 0);
        Torch.setImageResource(torch_list_off[torch_no]);

    }

    @Override
    public void onClick(View v) {
        // The three toggles only show an ad here; their checked state is read on each torch press
        // instead.
        switch (v.getId()) {
            case R.id.vibrate_btn:
            {
                StartAppAd.showAd(this);
            }
            break;

            case R.id.flash_btn:

            {
                StartAppAd.showAd(this);
            }
            break;
            case R.id.sound_btn:
            {
                StartAppAd.showAd(this);

            }
            break;
            case R.id.gallery_btn:

                Intent p = new Intent(Intent.ACTION_PICK);
                p.setType("image/*");
                startActivityForResult(p, IMAGE_SELECT);
                break;


            case R.id.camera_btn:

                if (background.getVisibility() == View.VISIBLE) {
                    background.setVisibility(View.INVISIBLE);
                } else {
                    background.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.color_btn:
                Intent i = new Intent(this, FilterActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }

    }

    public void callsound() {

        startplayer(R.raw.laser);
        final MediaPlayer player = mp;

        // The Handler posts to the main thread, the same thread as startplayer, so no locking is
        // needed. Example: with presses at 0 and 400 ms, the first stop at 1000 ms finds a newer
        // player and does nothing. The second stop at 1400 ms ends the second sound after a full
        // second.
        Handler handler1 = new Handler();

        handler1.postDelayed(new Runnable() {
            public void run() {

                // A later press has replaced this player and stops its own
                if (mp == player) stopPlaying();


            }
        }, 1000);

    }

    public void callflash() {
        try {


            // A device without a flash gets a toast, and execution still continues to the
            // parameter calls below, inside the same try.
            if (!getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                Toast.makeText(this,
                        getResources().getString(R.string.Toast), Toast.LENGTH_LONG).show();

            }
            // The Parameters object is kept in a field, so the delayed runnable switches that same
            // object back to off.
            params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            mCamera.setParameters(params);

            // Turn the flash off again shortly after
            Handler handler = new Handler();
            // The flash stays on for a fixed 300 ms, however long the finger is held. Example: a
            // two-second press gives one 300 ms flash.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(params);
                    } catch (Exception e) {
                        // The camera may have been released since the flash went on
                        e.printStackTrace();
                    }
                }
            }, 300);


        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {

            mCamera.getParameters();
            // Open camera
            mCamera = Camera.open();

            // setting preview
            mCamera.setPreviewDisplay(surface_holder);

            // Takes frames and renders them on the screen
            mCamera.startPreview();

            inPreview = true;

        } catch (Exception exception) {
            // Just to capture any camera error
            exception.printStackTrace();
        }

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        try {

            mCamera = Camera.open();
            param = mCamera.getParameters();
            param.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            try {
                mCamera.setParameters(param);
            } catch (Exception e) {
                // A camera without continuous focus refuses it; the preview starts without it
                e.printStackTrace();
            }
            // setting preview
            mCamera.setPreviewDisplay(surface_holder);

            // This rotates only the preview display, not the captured picture data, so the picture
            // callback rotates its bitmap by 90 degrees itself.
            mCamera.setDisplayOrientation(90);     // Set the camera to Portrait mode.

            mCamera.setPreviewDisplay(holder);
            // Takes frames and renders them on the screen
            mCamera.startPreview();

            inPreview = true;

        } catch (Exception exception) {
            // Just to capture any camera error
            exception.printStackTrace();
        }

    }

    /**
     * Returns the URI's own path when the query gives no cursor. Otherwise it returns the DATA
     * column of the first row, which must exist.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String value = cursor.getString(idx);
            cursor.close();
            return value;
        }

    }



    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {

            // Releasing camera
            mCamera.release();

        } catch (Exception exception) {
            // Just to capture the error
            exception.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
