/*
 * Drives the exit screen with Robolectric. Each test builds a fresh BackActivity, clicks one of
 * its three image buttons or sends the back key, then checks whether the activity finishes and
 * which intent it started. Yes finishes and starts nothing. Rate opens the store page for the
 * app's own package and stays open. No returns to HomeActivity and finishes. Back is ignored, and
 * the native ad container holds one hidden ad view.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ads.AdView;
import zaldezo.makeup.plus.photoeditor.youface.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackActivityTest {

    /**
     * setup() moves the activity through create, start, resume and visible, so its layout and
     * click listeners exist before any click.
     */
    private static BackActivity open() {
        return Robolectric.buildActivity(BackActivity.class).setup().get();
    }

    @Test
    public void yesClosesTheAppWithoutOpeningAnything() {
        BackActivity back = open();
        back.findViewById(R.id.yesImg).performClick();
        assertTrue(back.isFinishing());
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheStorePageOfTheAppsOwnPackage() {
        BackActivity back = open();
        back.findViewById(R.id.rateImg).performClick();
        Intent store = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=zaldezo.makeup.plus.photoeditor.youface",
                store.getDataString());
        assertFalse(back.isFinishing());
    }

    @Test
    public void noGoesBackToHome() {
        BackActivity back = open();
        back.findViewById(R.id.noImg).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }

    @Test
    public void backKeyDoesNothingAndTheNativeAdFillsNothing() {
        BackActivity back = open();
        // Both down and up are sent, since Activity handles the back key on release; a lone down
        // would prove nothing.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(back.isFinishing());
        assertNull(shadowOf(back).getNextStartedActivity());

        // A single child set to GONE means the ad takes no room on the screen.
        LinearLayout container = back.findViewById(R.id.native_ad_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
    }
}
