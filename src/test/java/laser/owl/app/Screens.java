package laser.owl.app;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.robolectric.shadows.ShadowLog;

/** What the tests read off the screens: the drawable an image shows and the ads shown so far. */
final class Screens {
    private Screens() {}

    static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int ads() {
        return ShadowLog.getLogsForTag("StartAppAd").size();
    }
}
