/*
 * Tells the splash screen held by an AdResponseListener to load its ad; that listener runs it on
 * each success.
 */
package listeners;

public class SplashStartRunnable implements Runnable {
    public final AdResponseListener listener;

    public SplashStartRunnable(AdResponseListener l) {
        listener = l;
    }
    @Override
    public void run() {
        listener.screen.loadAd();
    }
}
