/*
 * Checks the position simulator. Its key opens a dialog for entry price, quantity and bid unit,
 * and a valid start turns the bottom seek bar into a price slider whose moves show the price, the
 * change, the percent and the profit on the display. start launches the app, waits for both
 * start-up notices and then clears Robolectric's dialog record; drag moves the bar the way a touch
 * does. Pressing the same key again ends the simulation and restores the bar's range and position
 * and the display.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The position simulator: its key, its dialog, the seek bar's moves and its end. */
@RunWith(RobolectricTestRunner.class)
public class SimulatorTest {
    AppRun run;
    BitcoinCalcView view;
    /**
     * The activity's seek bar, which the simulator takes over while a position runs.
     */
    SeekBar bar;

    @Before
    public void start() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        view = run.launch();
        bar = run.activity.seekBarController.getSeekBar();
        // The start-up loads end in two notices: wait for them so that the newest dialog is ours.
        assertTrue(run.waitFor(() -> shown("성공: 비트코인 가격 갱신") && shown("완료: 달러 환율을 갱신했습니다")));
        // Clears Robolectric's record of shown dialogs once the start-up notices are up.
        ShadowDialog.reset();
    }

    @After
    public void close() {
        run.close();
    }

    @Test
    public void aPositionFollowsTheBarAndTheKeyEndsIt() throws Exception {
        // Position 30 on the usual 0–100 bar, which ending the simulation must restore.
        drag(30);
        run.touch(view.simulationKey);
        assertEquals("포지션 시뮬레이터", title(run.dialog()));
        run.click(DialogInterface.BUTTON_NEGATIVE);
        // The negative button switches the dialog to its English version.
        assertEquals("position simulator", title(run.dialog()));
        simulate("50000", "2", "10");
        assertEquals(500, bar.getMax());
        // Entry 50000, quantity 2 and bid unit 10 make the bar 0–500, with its middle, 250,
        // standing for the entry price.
        assertEquals(250, bar.getProgress());
        // While a position runs, both the key and the rate toggle are in mode 1.
        assertEquals(1, view.simulationKey.state.mode);
        assertEquals(1, view.rateToggle.state.mode);
        assertEquals("아랫쪽 스크롤바를 조절하세요", view.display.getString());
        assertEquals("가격50000x수량2=100000", view.calcHolder.values.get(0));
        assertEquals("호가단위 : 10", view.calcHolder.values.get(1));
        assertEquals("설정됐습니다", message(run.dialog()));

        drag(260);
        // Ten steps up at 10 each: 50000 + 100 = 50100, 100 / 50000 = 0.20%, and 100 × 2 = 200
        // profit, shown in red.
        assertEquals("50100 ▲100 / 0.20%\n200", view.display.getString());
        assertEquals(Color.RED, view.display.textView.getCurrentTextColor());
        drag(240);
        // Ten steps down give 49900, −0.20% and −200 in blue; back at 250 everything is zero and
        // shown in black.
        assertEquals("49900 ▼-100 / -0.20%\n-200", view.display.getString());
        assertEquals(Color.BLUE, view.display.textView.getCurrentTextColor());
        drag(250);
        assertEquals("50000 =0 / 0.00%\n0", view.display.getString());
        assertEquals(Color.BLACK, view.display.textView.getCurrentTextColor());

        run.touch(view.simulationKey);
        // The key ends the position: range 100 and position 30 come back, the display resets, both
        // modes return to 0 and parsedValues is dropped.
        assertEquals(100, bar.getMax());
        assertEquals(30, bar.getProgress());
        assertEquals("0.00000000", view.display.getString());
        assertEquals(0, view.simulationKey.state.mode);
        assertEquals(0, view.rateToggle.state.mode);
        assertNull(view.parsedValues);
        assertEquals("포지션 시뮬레이션을 끝냅니다", message(run.dialog()));
    }

    @Test
    public void theInputRules() throws Exception {
        // A missing entry price or quantity: a notice, the dialog stays.
        run.touch(view.simulationKey);
        // The simulator dialog is kept so it can be filled again after each notice is dismissed.
        Dialog simulator = run.dialog();
        simulate("", "2", "");
        assertEquals("포지션 진입 가격을 입력해 주십시오", message(run.dialog()));
        assertTrue(simulator.isShowing());
        run.dialog().dismiss();
        fill(simulator, "50000", "", "");
        assertEquals("포지션 수량을 입력해 주십시오", message(run.dialog()));
        // A refused entry never starts a position.
        assertEquals(0, view.simulationKey.state.mode);

        // A '.' is refused, as are fewer than two numbers; the bar keeps its range.
        run.dialog().dismiss();
        // A decimal quantity closes the simulator and shows the decimal notice.
        fill(simulator, "50000", "1.5", "");
        assertFalse(simulator.isShowing());
        assertEquals("소수는 입력할 수 없습니다.\n소수 대신 자연수를 입력하세요.", message(run.dialog()));
        run.touch(view.simulationKey);
        // A lone '-' is not a number, so the entry is refused.
        simulate("50000", "-", "");
        assertEquals("잘못된 값이 입력됐습니다", message(run.dialog()));
        assertEquals(100, bar.getMax());
        assertEquals(0, view.simulationKey.state.mode);

        // A missing bid unit moves 5 a step, and so does one below 1.
        run.touch(view.simulationKey);
        // With no bid unit the step is 5, so 252 is two steps: +10, 10 / 50000 = 0.02%, and × 2 =
        // 20.
        simulate("50000", "2", "");
        drag(252);
        assertEquals("50010 ▲10 / 0.02%\n20", view.display.getString());
        // The first touch ends the running position, and the second opens a new dialog.
        run.touch(view.simulationKey);
        run.touch(view.simulationKey);
        // A bid unit of 0 is below 1 and also becomes 5. 248 is two steps down: 1000 − 10 = 990,
        // −1.00%, and −10 × 3 = −30.
        simulate("1000", "3", "0");
        assertEquals("호가단위 : 5", view.calcHolder.values.get(1));
        drag(248);
        assertEquals("990 ▼-10 / -1.00%\n-30", view.display.getString());
    }

    /** Fills the newest dialog's fields and presses its start button. */
    void simulate(String entry, String quantity, String bid) throws Exception {
        fill(run.dialog(), entry, quantity, bid);
    }

    void fill(Dialog dialog, String entry, String quantity, String bid) throws Exception {
        // The fields are taken in tree order as entry, quantity and bid unit, and the start button
        // is matched in either language.
        List<View> all = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), all);
        List<EditText> fields = new ArrayList<>();
        Button start = null;
        for (View v : all) {
            if (v instanceof EditText) {
                fields.add((EditText) v);
            } else if (v instanceof Button && ("시 작".equals(((Button) v).getText().toString())
                    || "Start".equals(((Button) v).getText().toString()))) {
                start = (Button) v;
            }
        }
        fields.get(0).setText(entry);
        fields.get(1).setText(quantity);
        fields.get(2).setText(bid);
        // This throws if neither start label is present.
        start.performClick();
        run.idle(100);
    }

    void collect(View v, List<View> out) {
        // Collects every view in pre-order, the root included.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The bar moved by the user's hand: the framework's own path with fromUser set. */
    void drag(int progress) throws Exception {
        // setProgress reports fromUser as false. This hidden method is called with fromUser true
        // and no animation.
        Method m = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
        m.setAccessible(true);
        m.invoke(bar, progress, true, false);
        run.idle(100);
    }

    boolean shown(String text) {
        // Every dialog Robolectric has recorded is checked, because either start-up notice may not
        // be the newest.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && text.equals(message(d))) {
                return true;
            }
        }
        return false;
    }

    String title(Dialog d) {
        // The alert title's id is looked up by name, because android.R.id has no public constant
        // for it.
        TextView t = d.findViewById(d.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        return t == null ? null : t.getText().toString();
    }

    String message(Dialog d) {
        // Returns null when the dialog has no message view.
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }
}
