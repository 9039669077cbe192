/*
 * Exercises the laser screen under Robolectric. It covers the stored colour and torch choices, the
 * camera preview started from surface callbacks, and the press-and-hold torch with its flash,
 * sound, vibration and ad count. It also covers the effect toggles, the gallery and camera
 * backgrounds, and reading a picture path through a content provider. setUp registers media info
 * for the raw laser sound so the shadow media player can prepare it, then builds the activity up
 * to resumed. Helpers send touch events to the torch image, advance the main looper's clock,
 * replay the preview surface callbacks and read the activity's static camera by reflection. Two
 * nested classes give a stricter camera and a one-row media provider.
 */
package laser.owl.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static laser.owl.app.Screens.ads;
import static laser.owl.app.Screens.shown;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaserActivityTest {
    private ActivityController<LaserActivity> controller;
    private LaserActivity activity;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer only prepares a data source it has media info for; here the sound
        // lasts 300 ms and prepares with no delay. The URI is built from the package name and the
        // resource id, the same form a player made from R.raw.laser uses.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(app, Uri.parse("android.resource://laser.owl.app/" + R.raw.laser)),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        controller = Robolectric.buildActivity(LaserActivity.class).setup();
        activity = controller.get();
    }

    private void touchTorch(int action) {
        // Down time, event time and both coordinates are 0, so only the action varies;
        // dispatchTouchEvent reaches the view's touch listener as a real touch would.
        activity.findViewById(R.id.laserTorchImage).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs every task posted within that
        // span; this is how the tests reach the delayed flash-off and sound-stop work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Camera startPreview() throws Exception {
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();
        // The fake holder keeps the callbacks the activity registered. Calling created and then
        // changed with a 480 by 800 size replays what the system does when the preview surface
        // appears.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        // mCamera is static, hence get(null); the test reads it this way because the camera is
        // opened inside the surface callbacks.
        Field field = LaserActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(null);
    }

    private Vibrator vibrator() {
        return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void opensWithStoredChoicesAndShowsNewOnesOnResume() {
        // Preferences are empty in a fresh run, so these are the green beam and the torch_off
        // image shown when nothing is stored.
        assertEquals(R.drawable.beam_green_vertical, shown(activity.laserBeam));
        assertEquals(R.drawable.torch_off, shown(activity.Torch));

        controller.pause();
        // The stored values only take effect after resume: 4 selects the sky beam and torch 2
        // shows laser_2_un while released.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("key", 4).putInt("torch", 2).commit();
        controller.resume();

        assertEquals(R.drawable.beam_sky_vertical, shown(activity.laserBeam));
        assertEquals(R.drawable.laser_2_un, shown(activity.Torch));
    }

    @Test
    public void surfaceStartsAPortraitPreviewAndItsEndReleasesTheCamera() throws Exception {
        Camera camera = startPreview();

        // The plain ShadowCamera accepts continuous-picture focus, so the mode sticks here; the 90
        // degree orientation makes the preview portrait.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).isPreviewing());

        // surface_holder is the activity's own holder field; ending the surface must leave the
        // camera released.
        activity.surfaceDestroyed(activity.surface_holder);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void previewStartsOnACameraWithoutContinuousFocus() throws Exception {
        // DeviceCamera throws when asked for continuous-picture focus, and the preview must still
        // run with the 90 degree orientation despite that refusal.
        Camera camera = startPreview();

        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
    }

    @Test
    public void holdingTheTorchShowsTheBeamAndEveryFifthPressAnAd() {
        // Torch 1 is expected to show laser_sel while pressed and laser_un while released.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("torch", 1).commit();
        // Pause then resume makes the activity read the new torch value.
        controller.pause().resume();

        touchTorch(MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.laser_sel, shown(activity.Torch));
        assertEquals(View.VISIBLE, activity.laserBeam.getVisibility());
        touchTorch(MotionEvent.ACTION_UP);
        assertEquals(R.drawable.laser_un, shown(activity.Torch));
        assertEquals(View.INVISIBLE, activity.laserBeam.getVisibility());
        touchTorch(MotionEvent.ACTION_DOWN);
        // ACTION_CANCEL must end the press just as ACTION_UP does, restoring the released image
        // and hiding the beam.
        touchTorch(MotionEvent.ACTION_CANCEL);
        assertEquals(R.drawable.laser_un, shown(activity.Torch));
        assertEquals(View.INVISIBLE, activity.laserBeam.getVisibility());

        // The DOWN/UP and DOWN/CANCEL above count as presses 1 and 2, so this loop makes presses 3
        // to 5; the count is still 0 before each one, the first ad comes with the fifth press, and
        // five more presses bring the second.
        for (int press = 3; press <= 5; press++) {
            assertEquals(0, ads());
            touchTorch(MotionEvent.ACTION_DOWN);
            touchTorch(MotionEvent.ACTION_UP);
        }
        assertEquals(1, ads());
        for (int press = 1; press <= 5; press++) {
            touchTorch(MotionEvent.ACTION_DOWN);
            touchTorch(MotionEvent.ACTION_UP);
        }
        assertEquals(2, ads());
    }

    @Test
    public void pressFlashesForThreeHundredMillisOrSaysThereIsNoFlash() throws Exception {
        Camera camera = startPreview();
        // The flash feature is turned on after the preview starts, so only the presses depend on
        // it.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        touchTorch(MotionEvent.ACTION_DOWN);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // The torch flash is expected to last 300 ms: once the clock passes that, the flash mode
        // is OFF again and no toast has appeared.
        idle(300);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertNull(ShadowToast.getLatestToast());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        // The release ends the first press so that the next DOWN starts a new one, which now finds
        // no flash feature and must show the Toast string.
        touchTorch(MotionEvent.ACTION_UP);
        touchTorch(MotionEvent.ACTION_DOWN);
        assertEquals(activity.getString(R.string.Toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void surfaceEndingDuringAFlashDoesNotStopTheApp() throws Exception {
        // With DeviceCamera, setParameters throws once the camera is released. The surface ends
        // mid-flash, so the flash-off work due at 300 ms meets a released camera, and the test
        // passes only if nothing escapes from idle.
        Camera camera = startPreview();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        touchTorch(MotionEvent.ACTION_DOWN);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        activity.surfaceDestroyed(activity.surface_holder);
        idle(300);
    }

    @Test
    public void pressPlaysTheLaserSoundForOneSecond() {
        touchTorch(MotionEvent.ACTION_DOWN);
        // The player is kept in a local because the field is expected to be cleared when the sound
        // stops.
        MediaPlayer player = activity.mp;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // After one second the player must be released, which the shadow reports as END, and the
        // field must be null.
        idle(1000);
        assertNull(activity.mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void pressVibratesUntilRelease() {
        touchTorch(MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(vibrator()).isVibrating());
        // The pattern waits 0 ms, vibrates 200 ms and waits 0 ms; repeat index 0 loops it from the
        // start, so the vibration lasts until the release cancels it.
        assertArrayEquals(new long[] {0, 200, 0}, shadowOf(vibrator()).getPattern());
        assertEquals(0, shadowOf(vibrator()).getRepeat());

        touchTorch(MotionEvent.ACTION_UP);
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void checkedTogglesTurnTheirEffectsOffAndEachClickShowsAnAd() throws Exception {
        Camera camera = startPreview();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The toggles begin switched on, so one click each turns off vibration, flash and sound;
        // each click logs one ad, three in all.
        activity.findViewById(R.id.vibrate_btn).performClick();
        activity.findViewById(R.id.flash_btn).performClick();
        activity.findViewById(R.id.sound_btn).performClick();
        assertEquals(3, ads());

        touchTorch(MotionEvent.ACTION_DOWN);
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertNull(activity.mp);
        // Only the absence of a torch flash is required; any other flash mode passes.
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPickShowsThePictureBehindTheBeam() throws Exception {
        // NATIVE graphics mode makes BitmapFactory decode the real PNG written below, so the
        // background gets a real drawable.
        activity.findViewById(R.id.gallery_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(LaserActivity.IMAGE_SELECT, pick.requestCode);

        // A cancelled pick carries no data, and the background must stay hidden with no drawable.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.INVISIBLE, activity.background.getVisibility());
        assertNull(activity.background.getDrawable());

        Uri picture = Uri.fromFile(writePicture());
        // A file URI carries the path directly; across both results exactly one ad is logged.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(View.VISIBLE, activity.background.getVisibility());
        assertNotNull(activity.background.getDrawable());
        assertEquals(1, ads());
    }

    @Test
    public void cameraButtonTogglesTheBackground() {
        // Each click flips the background: the first shows it and the second hides it again.
        activity.findViewById(R.id.camera_btn).performClick();
        assertEquals(View.VISIBLE, activity.background.getVisibility());
        activity.findViewById(R.id.camera_btn).performClick();
        assertEquals(View.INVISIBLE, activity.background.getVisibility());
    }

    @Test
    public void colourButtonOpensTheColourList() {
        activity.findViewById(R.id.color_btn).performClick();
        assertEquals(FilterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getPictureDecodesTheFileBehindAContentUri() throws Exception {
        File file = writePicture();
        // setupContentProvider registers MediaProvider under the authority laser.owl.test, so the
        // content URI below resolves to it.
        Robolectric.setupContentProvider(MediaProvider.class, "laser.owl.test");
        // path is static because Robolectric creates the provider instance, leaving no handle to
        // set it on.
        MediaProvider.path = file.getPath();

        // getPicture is static; the test expects it to query the URI for the DATA column and
        // decode that file, whose size is 4 by 3 as written by writePicture.
        Bitmap bitmap = LaserActivity.getPicture(Uri.parse("content://laser.owl.test/images/1"));

        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
    }

    private File writePicture() throws Exception {
        File file = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is enough because the tests only check its size or that a drawable
            // exists; PNG is lossless, so the quality value has no effect.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A device's camera: getParameters gives a copy, and setParameters refuses continuous-picture
     * focus, which it lacks, and any use after release.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Builds a separate Parameters through its hidden constructor, with a null camera, and
         * copies the current settings by flatten and unflatten; edits to the copy reach the camera
         * only through setParameters.
         */
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, null));
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // isReleased comes from ShadowCamera; both refusals throw the same RuntimeException,
            // which the activity must survive.
            if (isReleased() || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(parameters.getFocusMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    /** Answers a query with one row whose DATA column holds {@link #path}. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Shared by every instance and set by the test before querying.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Uri, projection, selection and sort are ignored, so every query gets the same
            // single-row cursor.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        /**
         * The tests use none of the other operations, so each returns an empty answer.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
