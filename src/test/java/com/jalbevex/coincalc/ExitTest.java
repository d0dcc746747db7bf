/*
 * Drives the launched calculator under Robolectric to check the advert overlay, the glass panels
 * that cover some keys, the offline dialogs with their stored counter and countdown, the back-key
 * exit panel and quit dialog, and pausing and resuming the drawing. Every test calls start()
 * first, which builds the activity and accepts the terms, and close() releases the shared AppRun
 * afterwards. restart() builds a fresh activity on the same storage, so values written by one
 * launch are read by the next. Views are found by exact text through a recursive search, and
 * dialogs through ShadowDialog. Delayed work only runs when clock() advances the main looper.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The banner, the glass panel with its notice, no-internet dialog and countdown, the back key and leaving. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * Assigned by start(), which every test calls before anything else, so close() always has a
     * run to release.
     */
    AppRun run;

    @After
    public void close() {
        run.close();
    }

    /** Launches and accepts the terms, found by their title (a late dialog of an earlier test may be newer). */
    BitcoinCalcView start() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        // setup() takes the activity through create, start and resume, so contentView and the
        // terms dialog exist once it returns.
        run.controller = Robolectric.buildActivity(HostActivity.class).setup();
        run.activity = run.controller.get();
        press(shown("이용약관"), DialogInterface.BUTTON_POSITIVE);
        run.idle(300);
        return run.activity.contentView;
    }

    /** Sets the network of the context that the app checks (AppState.appContext). */
    void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) AppState.getInstance().appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both cases are Wi-Fi network infos marked available; they differ only in the detailed
        // and coarse states, CONNECTED versus DISCONNECTED.
        shadowOf(cm).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Advances the main looper's clock by exactly ms. */
    void clock(long ms) {
        // Delayed runnables whose time falls inside the window run in order, which is how the
        // countdown tests step one second at a time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; Buttons are
     * TextViews, so captions match too. For a view that is not a ViewGroup the loop ends at once,
     * and the search returns null.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static TextView find(Dialog d, String text) {
        // The decor view holds the title, message and buttons of an AlertDialog as well as any
        // custom view, so one search covers them all.
        return find(d.getWindow().getDecorView(), text);
    }

    boolean exitPanelShown() {
        TextView message = find(run.activity.mainLayout, "앱을 종료하시겠습니까?");
        // The question sits in the main layout, not in a dialog, so the test checks that its
        // direct parent is VISIBLE; a hidden panel whose text is still attached reads as not
        // shown, and a missing text gives false.
        return message != null && ((View) message.getParent()).getVisibility() == View.VISIBLE;
    }

    /** The newest dialog still showing that holds the text. */
    static Dialog shown(String text) {
        Dialog found = null;
        // found is overwritten on every match, so the last showing match in the list wins;
        // dismissed dialogs are skipped, and null means no match.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d, text) != null) {
                found = d;
            }
        }
        return found;
    }

    /** Presses a dialog button; the dialog runs its listener and closes through the main looper. */
    static void press(Dialog d, int which) {
        ((android.app.AlertDialog) d).getButton(which).performClick();
        // Without this idle, isShowing would still be true right after the click, and the button's
        // listener would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * find compares with equals, so every newline, including the final one, has to match the app's
     * text exactly.
     */
    static final String NOTICE = "잠시 후 광고\n버튼 기능을 생성하고 있습니다.\n잠시 기다려 주십시오...\n";
    static final String CANT_CONNECT = "인터넷을 연결할 수 없는 환경입니다";

    @Test
    public void glassPanelOnlineShowsTheNoticeThenTheInterstitialAndFreesTheKeys() throws Exception {
        BitcoinCalcView view = start();
        // The banner is attached to a parent and carries its text, and the interstitial is already
        // marked loaded, all by the end of start().
        assertTrue(run.activity.overlay.banner.getText().toString().startsWith("[AD] banner"));
        assertNotNull(run.activity.overlay.banner.getParent());
        assertTrue(run.activity.overlay.interstitialLoaded);

        // The percent key lies under the panel: the touch goes to the panel.
        run.touch(view.percentPanel);
        // The touch opens the notice and sets numberPanel to null at once. The first board line
        // gains no percent sign, so the key under the panel did not fire.
        Dialog notice = shown(NOTICE);
        assertNotNull(notice);
        assertNull(view.numberPanel);
        assertFalse(view.calcHolder.values.get(0).contains("%"));

        press(notice, DialogInterface.BUTTON_POSITIVE);
        assertFalse(notice.isShowing());
        String ad = "[AD] interstitial placeholder (ad network stand-in, test ads)";
        // The interstitial appears between 1900 and 2100 ms after the notice is confirmed: nothing
        // shows at 1900, and it is there after 200 ms more.
        clock(1900);
        assertNull(shown(ad));
        clock(200);
        press(shown(ad), DialogInterface.BUTTON_POSITIVE);

        // With the panel gone, the percent key works: 2 in fraction input is 0.00000002, and the
        // key pushes it with its % onto the first board line.
        run.touch(view.digit2);
        run.touch(view.percentPanel);
        assertEquals(" 0.00000002 %", view.calcHolder.values.get(0));
    }

    /** Starts the app again on the same storage. */
    BitcoinCalcView restart() throws Exception {
        // Unlike start(), no terms dialog is pressed here; the caller goes straight on to touch
        // keys.
        run.controller = Robolectric.buildActivity(HostActivity.class).setup();
        run.activity = run.controller.get();
        run.idle(300);
        return run.activity.contentView;
    }

    @Test
    public void glassPanelOfflineCountsCantConnectAcrossStartsUpToTheCountdown() throws Exception {
        BitcoinCalcView view = start();
        // Each launch answers the offline dialog with the cannot-connect text. The count in
        // dsa.dat rises 1, 2, 3. The panel is removed after the first two answers but stays on the
        // third, when the countdown dialog takes over.
        for (int press = 1; press <= 3; press++) {
            if (press > 1) {
                view = restart();
            }
            // Set before every touch, so the panel leads to the offline dialog and not to the
            // notice.
            online(false);
            run.touch(view.numberPanel);
            Dialog offline = shown("광고 송출 실패\n인터넷이 연결되어 있지 않습니다");
            find(offline, CANT_CONNECT).performClick();
            assertFalse(offline.isShowing());
            assertEquals(press, Util.readInt(AppState.getInstance().storagePath + "dsa.dat", 0));
            assertEquals(press == 3, view.numberPanel != null);
        }
        // The label is first found by its two-line text and later rewritten with only the count
        // line. That is why the asserts below compare against the short form.
        Dialog countdown = shown("광고 송출 실패\n5초 후");
        TextView label = find(countdown, "광고 송출 실패\n5초 후");
        TextView keepGoing = find(countdown, "계속 진행");
        assertFalse(keepGoing.isEnabled());
        // The label keeps its start value through the first second and then drops by one each
        // second. For 5 it reads 1 at 5000 ms and 0 at 6000 ms, and only then is the continue
        // button enabled.
        clock(5000);
        assertEquals("1초 후", label.getText().toString());
        assertFalse(keepGoing.isEnabled());
        clock(1000);
        assertEquals("0초 후", label.getText().toString());
        assertTrue(keepGoing.isEnabled());
        // Continuing ends like the online path: the dialog closes and the panel is removed.
        keepGoing.performClick();
        assertFalse(countdown.isShowing());
        assertNull(view.numberPanel);
    }

    @Test
    public void tryAgainWaitsForTheInternetAndAnEarlyCloseStopsTheCountdown() throws Exception {
        BitcoinCalcView view = start();
        online(false);
        run.touch(view.numberPanel);
        Dialog offline = shown(CANT_CONNECT);
        TextView tryAgain = find(offline, "인터넷 연결 후 다시 시도");
        // Trying again while offline only shows a toast: the dialog stays up and the panel stays
        // on. The toast is checked after a short idle, by its exact text.
        tryAgain.performClick();
        run.idle(50);
        assertTrue(ShadowToast.showedToast("X: 인터넷이 연결되어 있지 않습니다"));
        assertTrue(offline.isShowing());
        assertNotNull(view.numberPanel);
        online(true);
        // Once online, the same button closes the dialog and takes the online path, so the notice
        // shows and the panel is removed.
        tryAgain.performClick();
        assertFalse(offline.isShowing());
        assertNotNull(shown(NOTICE));
        assertNull(view.numberPanel);

        // A later start with many presses counted: the countdown is capped at 20 seconds.
        view = restart();
        // writeInt takes the value, the folder, the file name and the offset, while readInt takes
        // the joined path. Earlier, a count of 3 gave a 5-second countdown; 19 here becomes 20
        // with the next answer, and the label shows 20.
        Util.writeInt(19, AppState.getInstance().storagePath, "dsa.dat", 0);
        online(false);
        run.touch(view.numberPanel);
        find(shown(CANT_CONNECT), CANT_CONNECT).performClick();
        Dialog countdown = shown("광고 송출 실패\n20초 후");
        TextView label = find(countdown, "광고 송출 실패\n20초 후");
        clock(1000);
        assertEquals("20초 후", label.getText().toString());
        // An early close sets countdownTimer to null. After 3000 more ms the label still reads 20
        // and the panel is still there, so no tick runs after the dialog closes and the keys stay
        // covered.
        press(countdown, DialogInterface.BUTTON_POSITIVE);
        assertFalse(countdown.isShowing());
        assertNull(view.countdownTimer);
        clock(3000);
        assertEquals("20초 후", label.getText().toString());
        assertNotNull(view.numberPanel);
    }

    @Test
    public void backThenQuitEndsTheApp() throws Exception {
        BitcoinCalcView view = start();
        // Called before every path in this file that can finish the activity; the cancel test
        // never quits and does not call it.
        AppRun.blockExit();
        run.activity.onBackPressed();
        assertTrue(exitPanelShown());
        // While the exit panel shows, the memo key brings no dialog, so touches on the keys below
        // are held back.
        run.touch(view.memoKey);
        assertNull(shown("저장된 값이 없습니다"));

        find(run.activity.mainLayout, "앱종료").performClick();
        // Quitting finishes the activity and drops both contentView and keypadButtons; the latter
        // is read through the view reference kept from start().
        assertTrue(run.activity.isFinishing());
        assertNull(run.activity.contentView);
        assertNull(view.keypadButtons);
    }

    @Test
    public void backThenCancelLeavesTheKeysWorking() throws Exception {
        BitcoinCalcView view = start();
        run.activity.onBackPressed();
        assertTrue(exitPanelShown());
        find(run.activity.mainLayout, "[ 취 소 ]").performClick();
        assertFalse(exitPanelShown());
        assertFalse(run.activity.isFinishing());
        // After cancel the memo key works again; with nothing stored it opens the dialog that the
        // quit test found absent.
        run.touch(view.memoKey);
        assertNotNull(shown("저장된 값이 없습니다"));
    }

    @Test
    public void backClosesTheMemoListFirstAndWhileThePanelShowsGivesTheQuitDialog() throws Exception {
        BitcoinCalcView view = start();
        AppRun.blockExit();
        // One stored entry in values.dat makes the memo key open memoList instead of a dialog.
        new FileEntryStore(AppState.getInstance().storagePath, "values.dat").write("12345");
        run.touch(view.memoKey);
        assertNotNull(view.memoList);
        // The first back only closes the memo list; the exit panel stays hidden.
        run.activity.onBackPressed();
        assertNull(view.memoList);
        assertFalse(exitPanelShown());

        run.activity.onBackPressed();
        assertTrue(exitPanelShown());
        // A back while the panel shows hides the panel and raises the quit dialog, which asks the
        // same question.
        run.activity.onBackPressed();
        assertFalse(exitPanelShown());
        Dialog quit = shown("앱을 종료하시겠습니까?");
        press(quit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(quit.isShowing());
        assertFalse(run.activity.isFinishing());
        run.touch(view.memoKey);
        assertNotNull(view.memoList);

        // Three backs repeat the whole sequence: close the list, show the panel, raise the quit
        // dialog.
        run.activity.onBackPressed();
        run.activity.onBackPressed();
        run.activity.onBackPressed();
        press(shown("앱을 종료하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(run.activity.isFinishing());
        assertNull(run.activity.contentView);
    }

    @Test
    public void pauseAndResumeStopAndRestartTheDrawingAndTheBanner() throws Exception {
        BitcoinCalcView view = start();
        // Pausing stops the drawing, discards renderThread and pauses the banner. Resuming
        // restores all three, with a new render thread.
        run.controller.pause();
        assertTrue(run.activity.overlay.bannerPaused);
        assertFalse(view.drawEnabled);
        assertNull(view.renderThread);
        run.controller.resume();
        assertFalse(run.activity.overlay.bannerPaused);
        assertTrue(view.drawEnabled);
        assertNotNull(view.renderThread);

        // The surface goes and comes back while the activity stays resumed.
        view.surfaceCreated(view.getHolder());
        Thread drawing = view.renderThread;
        assertTrue(drawing.isAlive());
        // surfaceDestroyed runs on a daemon thread with a three-second join, so a hang fails the
        // assert instead of blocking the suite. Once it returns, the drawing thread has ended.
        Thread destroy = new Thread(() -> view.surfaceDestroyed(view.getHolder()));
        destroy.setDaemon(true);
        destroy.start();
        destroy.join(3000);
        assertFalse("surfaceDestroyed returns", destroy.isAlive());
        assertFalse(drawing.isAlive());
        // A new thread waits for the surface (Robolectric's holder has none to start it on).
        view.surfaceCreated(view.getHolder());
        assertTrue(view.drawEnabled);
        assertNotNull(view.renderThread);
        // The replacement is a new Thread object, not the finished one restarted.
        assertNotSame(drawing, view.renderThread);
    }
}
