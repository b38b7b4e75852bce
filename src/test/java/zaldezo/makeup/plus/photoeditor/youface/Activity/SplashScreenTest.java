/*
 * Tests how SplashScreen reaches HomeActivity: offline, online with a failed ad-settings request,
 * and with an answered request that either gets no ad or gets one. The main looper is advanced by
 * exact amounts with idleFor, so each test can assert that Home has not opened before a point in
 * time and has opened after it. Test fill is switched off after each test, since AdLoader keeps it
 * in a static.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import ads.AdLoader;
import listeners.AdResponseListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {

    @After
    public void noFill() {
        AdLoader.setTestFill(false);
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String nextScreen(SplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Null while no screen has been started yet.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void offlineOpensHomeAfterTheDelay() {
        goOffline();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Nothing after 3000 ms, Home after 3600 ms: the delay falls between the two.
        idle(3000);
        assertEquals(null, nextScreen(splash));
        idle(600);
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineFailedRequestOpensHomeAfterTheDelay() throws InterruptedException {
        // Robolectric starts with a connected network: the request really goes out through
        // Volley's threads and fails (the ad-settings host does not resolve); its error is
        // delivered on the main looper, which then waits the 3.5 s before Home.
        long queueThreads = volleyThreads();
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        String next = null;
        // Up to 800 rounds: a 20 ms real sleep lets Volley's threads deliver, and 100 ms of looper
        // time lets the delay run.
        for (int i = 0; i < 800 && next == null; i++) {
            Thread.sleep(20);
            idle(100);
            next = nextScreen(splash);
        }
        assertEquals(HomeActivity.class.getName(), next);
        assertTrue(splash.isFinishing());
        // The request queue's threads end with the screen.
        controller.pause().stop().destroy();
        // Waits up to 100 x 20 ms for the dispatcher count to fall back to the count taken before
        // the screen opened.
        for (int i = 0; i < 100 && volleyThreads() > queueThreads; i++) {
            Thread.sleep(20);
        }
        assertEquals(queueThreads, volleyThreads());
    }

    private static long volleyThreads() {
        // Counts live threads that are Volley cache or network dispatchers.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && (t instanceof CacheDispatcher || t instanceof NetworkDispatcher)).count();
    }

    /** Created offline, so the only earlier way to Home is the 3.5 s delay, which is not reached. */
    private static SplashScreen answeredSplash() {
        // Offline first, so no real request is made and only the hand-delivered response can start
        // the ad.
        goOffline();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // As Volley delivers an answer on the main thread.
        new AdResponseListener(splash).onResponse("{}");
        return splash;
    }

    @Test
    public void answeredRequestLoadsTheAdAndNoFillOpensHome() {
        SplashScreen splash = answeredSplash();
        // With no fill, Home opens between 400 and 600 ms after the response.
        idle(400);
        assertEquals(null, nextScreen(splash));
        idle(200);
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void answeredRequestShowsAReadyAdAndItsCloseOpensHome() {
        // With fill, the ad shows and closes, and Home opens within 600 ms.
        AdLoader.setTestFill(true);
        SplashScreen splash = answeredSplash();
        idle(600);
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }
}
