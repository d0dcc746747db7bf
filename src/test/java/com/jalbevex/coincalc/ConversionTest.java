/*
 * Tests the conversion keys end to end. start builds an AppRun with the given won prices, a btcUsd
 * of 74000 and bccop text, then launches and waits for the panels. type and near press keypad
 * cells by touch, and slide drags the seek bar. The assertions read the display text, the board
 * line in calcHolder, the toggle mode, the bar progress and progress.dat.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BTC→KRW and USD→KRW, the seek bar under the board and the rate toggle. */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    AppRun run;
    BitcoinCalcView view;

    @After
    public void close() {
        run.close();
    }

    /** Starts with the server's won prices (null: it fails), waits for both panels, touches the glass panel away. */
    void start(Double btcKrw, Double usdKrw) throws Exception {
        run = new AppRun(btcKrw, 74000.0, usdKrw, "cg1bn1");
        view = run.launch();
        // A null btcKrw ends the wait at once, since && binds tighter than ||; a timeout is not
        // checked.
        run.waitFor(() -> btcKrw == null || view.basePanel.values.get(2) != null && view.ratePanel.values.get(2) != null);
        run.touch(view.numberPanel);
    }

    /** Types the number in natural input: the cursor key, then the digits and the point. */
    void type(String number) throws Exception {
        // Touched only when mode isn't 0, so a panel already at 0 is not toggled away.
        if (view.cursorPanel.state.mode != 0) {
            run.touch(view.cursorPanel);
        }
        CalcLayout.PriceCell[] digits = {view.digit0, view.digit1, view.digit2, view.digit3, view.digit4,
                view.digit5, view.digit6, view.digit7, view.digit8, view.digit9};
        for (char c : number.toCharArray()) {
            // c - '0' turns '7' into index 7; any other character falls outside the array and
            // throws.
            run.touch(c == '.' ? view.pointKey : digits[c - '0']);
        }
    }

    /** A key by its place among the keypad's keys: BTC→KRW and USD→KRW stand just before the clear key, "?" after "=". */
    CalcLayout.PriceCell near(CalcLayout.PriceCell cell, int step) {
        // Matches by identity; a cell not in the list gives null, and an offset past either end
        // throws.
        for (int i = 0; i < view.keypadButtons.size(); i++) {
            if (view.keypadButtons.get(i) == cell) {
                return view.keypadButtons.get(i + step);
            }
        }
        return null;
    }

    CalcLayout.PriceCell btcKey() {
        return near(view.clearButton, -2);
    }

    CalcLayout.PriceCell usdKey() {
        return near(view.clearButton, -1);
    }

    SeekBar bar() {
        return run.activity.seekBarController.getSeekBar();
    }

    /** A finger put down and lifted on the seek bar where it means the given progress. */
    void slide(int progress) throws Exception {
        SeekBar bar = bar();
        int span = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Width 500, padding 20 a side and max 100 put progress 60 at 20 + 460 × 0.6 = 296; the
        // float cast keeps the fraction.
        float x = bar.getPaddingLeft() + span * (float) progress / bar.getMax();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // dispatchTouchEvent runs the bar's own touch handling, so progress changes as for a
        // finger.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run.idle(100);
    }

    String message() {
        return ((TextView) run.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the button with this text in the newest dialog, as a finger would. */
    void press(String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // The first view whose text contains the given text is clicked; none found throws.
        run.dialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        run.idle(100);
    }

    String progressFile() throws Exception {
        // storagePath is joined by plain concatenation, so it must end with a separator.
        return new String(Files.readAllBytes(new File(AppState.getInstance().storagePath + "progress.dat").toPath()), "UTF-8");
    }

    @Test
    public void btcToKrwShowsWonOnTheDisplayAndDollarsOnTheBoard() throws Exception {
        start(100000000.0, 1350.0);
        type("0.5");
        run.touch(btcKey());
        // 0.5 × 100,000,000 = 50,000,000 won; the board divides by the won rate, 50,000,000 / 1350
        // = 37,037, not 0.5 × 74000. A BTC result also sets the toggle to 1 and the bar to 50.
        assertEquals("0.5 BTC =\n￦50,000,000원", view.display.getString());
        assertEquals(" = $ 37,037 USD", view.calcHolder.values.get(0));
        assertEquals(1, view.rateToggle.state.mode);
        assertEquals(50, bar().getProgress());
        assertFalse(view.skipNextUpdate);
    }

    @Test
    public void usdToKrwShowsWon() throws Exception {
        start(100000000.0, 1350.0);
        type("100");
        run.touch(usdKey());
        // 100 dollars at 1350 won each gives 135,000 won.
        assertEquals("100 USD =\n￦135,000원", view.display.getString());
    }

    @Test
    public void barInModeZeroSizesTheTextAndTheNextStartRestoresIt() throws Exception {
        start(100000000.0, 1350.0);
        slide(60);
        assertEquals(60, bar().getProgress());
        // Mode 0 sizes text by screenWidth × progress / 400, so a 1080-wide screen at 60 gives
        // 162.
        assertEquals(view.screenWidth * 60 / 400f, view.display.textView.getTextSize(), 0.01f);
        assertEquals("60.0", progressFile());

        // A second activity on the same storage folder reads progress.dat back and restores both
        // the bar and the size.
        run.controller = Robolectric.buildActivity(HostActivity.class).setup();
        run.activity = run.controller.get();
        view = run.activity.contentView;
        assertEquals(60, bar().getProgress());
        assertEquals(view.screenWidth * 60 / 400f, view.display.textView.getTextSize(), 0.01f);
    }

    @Test
    public void barInModeOneShowsTheWorthAsThePriceMoves() throws Exception {
        start(100000000.0, 1350.0);
        type("0.5");
        run.touch(btcKey());
        slide(60);
        // Each step from 50 moves the price one percent: 60 gives 110,000,000 and half of it
        // 55,000,000 in red, 40 gives 90,000,000 in blue, 50 gives the unchanged price in black.
        assertEquals("1BTC=￦110,000,000원 ▲ 10%\n0.5BTC = ￦55,000,000원", view.display.getString());
        assertEquals(Color.RED, view.display.textView.getCurrentTextColor());
        slide(40);
        assertEquals("1BTC=￦90,000,000원 ▼ 10%\n0.5BTC = ￦45,000,000원", view.display.getString());
        assertEquals(Color.BLUE, view.display.textView.getCurrentTextColor());
        slide(50);
        assertEquals("1BTC=￦100,000,000원 = 0%\n0.5BTC = ￦50,000,000원", view.display.getString());
        assertEquals(Color.BLACK, view.display.textView.getCurrentTextColor());
        // Sliding in mode 1 leaves no progress.dat behind.
        assertFalse(new File(AppState.getInstance().storagePath + "progress.dat").exists());
    }

    @Test
    public void theToggleFlipsOnlyOnABtcResultAndOtherwiseGoesBackToZero() throws Exception {
        start(100000000.0, 1350.0);
        // Before a BTC result the toggle stays at 0; after one it flips between 0 and 1, and after
        // new digits it goes back to 0 and stays.
        run.touch(view.rateToggle);
        assertEquals(0, view.rateToggle.state.mode);
        type("0.5");
        run.touch(btcKey());
        run.touch(view.rateToggle);
        assertEquals(0, view.rateToggle.state.mode);
        run.touch(view.rateToggle);
        assertEquals(1, view.rateToggle.state.mode);
        type("5");
        run.touch(view.rateToggle);
        assertEquals(0, view.rateToggle.state.mode);
        run.touch(view.rateToggle);
        assertEquals(0, view.rateToggle.state.mode);
    }

    @Test
    public void btcKeyLeavesAResultAloneRejectsBadTextAndSaysWonInEnglish() throws Exception {
        start(100000000.0, 1350.0);
        type("0.5");
        run.touch(btcKey());
        run.touch(view.rateToggle);
        // With the toggle back at 0, the BTC key leaves the result as is.
        run.touch(btcKey());
        assertEquals("0.5 BTC =\n￦50,000,000원", view.display.getString());
        assertEquals(0, view.rateToggle.state.mode);

        type("100");
        run.touch(usdKey());
        // On a USD result the BTC key shows a format failure and keeps the display.
        run.touch(btcKey());
        assertEquals("실패: 잘못된 형식입니다", message());
        assertEquals("100 USD =\n￦135,000원", view.display.getString());

        // That key's dialog offers Language; choosing English changes the won suffix.
        run.touch(near(view.runKey, 1));
        press("Language");
        press("English");
        type("0.5");
        run.touch(btcKey());
        assertEquals("0.5 BTC =\n￦50,000,000WON", view.display.getString());
    }

    @Test
    public void beforeAnyPriceTheResultIsZeroAndBeforeAnyRateNoDollarLine() throws Exception {
        // With both won prices null the result is ￦0, the board line shows statusText instead of
        // dollars, and the activity keeps running.
        start(null, null);
        type("0.5");
        run.touch(btcKey());
        assertEquals("0.5 BTC =\n￦0원", view.display.getString());
        assertEquals(view.statusText, view.calcHolder.values.get(0));
        assertFalse(run.activity.isFinishing());
    }
}
