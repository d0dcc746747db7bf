/*
 * Drives the terms dialog that HostActivity shows on a first start, answering it by hand.
 * Accepting must write agreed.dat and build the main screen with both panels, the display hint,
 * the seek bar and 23 keypad buttons. A second HostActivity must then start straight into its
 * content, without the terms. Declining must finish the activity with no content and no
 * agreed.dat. Each test creates its own AppRun, which the @After method closes.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The terms on a first start, the main screen, a second start, declining. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    AppRun run;

    @After
    public void close() {
        run.close();
    }

    @Test
    public void acceptingTheTermsBuildsTheMainScreenAndIsKept() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        // The activity is built here and stored in run's fields, so that run's helpers and the
        // @After close work on it.
        run.controller = Robolectric.buildActivity(HostActivity.class).setup();
        run.activity = run.controller.get();
        run.idle(200);
        TextView message = run.dialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("제1장 총칙"));
        // Until the terms are answered, no main view exists.
        assertNull(run.activity.contentView);

        run.click(DialogInterface.BUTTON_POSITIVE);
        BitcoinCalcView view = run.activity.contentView;
        // Accepting records the agreement as agreed.dat under the storage path. The second start
        // below relies on that file, because it builds its content at once.
        assertTrue(Util.fileExists(AppState.getInstance().storagePath + "agreed.dat"));
        assertNotNull(view.basePanel);
        assertNotNull(view.ratePanel);
        assertEquals("0.00000000", view.display.textView.getHint().toString());
        assertNotNull(run.activity.seekBarController.getSeekBar());
        assertEquals(23, view.keypadButtons.size());
        assertTrue(run.waitFor(() -> "1BTC=￦100,000,000원".equals(view.basePanel.values.get(2))));

        // The dialog record is cleared so that getLatestDialog reports only what the second
        // activity shows.
        ShadowDialog.reset();
        HostActivity second = Robolectric.buildActivity(HostActivity.class).setup().get();
        assertNotNull(second.contentView);
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        // This passes when the second start shows no dialog at all, or only one whose text is not
        // the terms.
        assertTrue(latest == null || !((TextView) latest.findViewById(android.R.id.message)).getText().toString().startsWith("제1장"));
    }

    @Test
    public void decliningTheTermsEndsTheApp() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        // This is called before the activity is built, so it is in place by the time the negative
        // button ends the app.
        AppRun.blockExit();
        run.controller = Robolectric.buildActivity(HostActivity.class).setup();
        run.activity = run.controller.get();
        run.idle(200);
        run.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(run.activity.isFinishing());
        assertNull(run.activity.contentView);
        assertFalse(Util.fileExists(AppState.getInstance().storagePath + "agreed.dat"));
    }
}
