/*
 * Drives the calculator through Robolectric as a user would, then checks the display's menu, the
 * memo store and the clipboard. Each test starts an AppRun that serves 1 BTC at 100,000,000 won
 * and 1 USD at 1350 won, and most tests first call halfBtcToWon so the display holds a BTC result
 * to copy or save. Every helper acts on the newest dialog that run.dialog returns, so each step
 * must idle until its dialog is up before reading or clicking it. Saved records are read back from
 * values.dat in the app's storage path and compared with the memo list row by row.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The display's menu (copy, save value), the memo list (input, delete) and the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {
    /**
     * Pattern that a saved record must match in full: a date-time stamp, the name in angle
     * brackets, the BTC line, the won line, the dollar line, and the price and rate line. The
     * dollar amount is 50,000,000 / 1350 = 37,037.03, shown as 37,037; '$' is escaped because
     * matches would otherwise treat it as an end anchor.
     */
    static final String RECORD = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d <lunch>\n0.50000000 BTC =\n￦50,000,000원\n"
            + " = \\$ 37,037 USD\n1BTC=￦100,000,000원 , 1USD=￦1350원";
    AppRun run;
    BitcoinCalcView view;

    @After
    public void close() {
        // Runs after every test, so every test has to assign run before it ends.
        run.close();
    }

    /** Starts the app, passes the glass panel as a user does, and converts 0.5 BTC to won. */
    void halfBtcToWon() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        view = run.launch();
        // Both start-up prices must be on the panels before typing, because the conversion below
        // uses them.
        assertTrue(run.waitFor(() -> "1BTC=￦100,000,000원".equals(view.basePanel.values.get(2))));
        assertTrue(run.waitFor(() -> "1USD=￦1350원".equals(view.ratePanel.values.get(2))));
        run.touch(view.numberPanel);
        // Eight digits, 5 and then seven zeros, count in hundred-millionths of a BTC: 50,000,000
        // of them make 0.5 BTC, shown as 0.50000000.
        run.touch(view.digit5);
        for (int i = 0; i < 7; i++) {
            run.touch(view.digit0);
        }
        // The clear key is found by identity, so the conversion key is located by its place
        // relative to it rather than by a fixed index.
        int i = 0;
        while (view.keypadButtons.get(i) != view.clearButton) {
            i++;
        }
        run.touch(view.keypadButtons.get(i - 2)); // the BTC→KRW key comes two before the clear key
        // 0.5 × 100,000,000 = 50,000,000 won.
        assertEquals("0.50000000 BTC =\n￦50,000,000원", view.display.getString());
    }

    /** Touches the display, presses "save value", types the name and presses save. */
    void save(String name) throws Exception {
        // Clicking the display's text opens its menu. Each idle(100) lets the next dialog come up
        // before run.dialog() is read.
        view.display.textView.performClick();
        run.idle(100);
        Dialog menu = run.dialog();
        button(menu, "값 저장").performClick();
        run.idle(100);
        ((EditText) find(run.dialog().getWindow().getDecorView(), EditText.class, null)).setText(name);
        // The name typed into the name dialog's only field is saved by that dialog's negative
        // button.
        run.click(DialogInterface.BUTTON_NEGATIVE);
    }

    /** Touches the memo key and taps the first row of the list. */
    void pickFirstMemo() throws Exception {
        run.touch(view.memoKey);
        // Position 0 with no view and id 0 is enough to fire the list's item handler. The first
        // row is the older record, as deleteAsksThenRemovesTheRecord shows.
        view.memoList.listView.performItemClick(null, 0, 0);
        run.idle(100);
    }

    String message() {
        // Reads the message view of the newest dialog; it throws if that dialog has none.
        return ((TextView) run.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    String[] records() {
        // Reads the store directly rather than through the UI. A null result or null lines give an
        // empty array, so length checks read zero.
        Util.StoredValues all = new FileEntryStore(AppState.getInstance().storagePath, "values.dat").readAllStrings();
        return all == null || all.lines == null ? new String[0] : all.lines;
    }

    String clipboard() {
        ClipboardManager cm = (ClipboardManager) run.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing is on the clipboard; otherwise the text of the first item.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    static Button button(Dialog dialog, String text) {
        // Returns the first Button in the dialog window whose label equals text exactly.
        return (Button) find(dialog.getWindow().getDecorView(), Button.class, text);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type whose text matches, or
     * null. With a non-null text the view is cast to TextView, so type must be a TextView kind; a
     * null text matches any view of that type.
     */
    static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void copyOfAnEmptyDisplayFails() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        view = run.launch();
        // Touching the holder opens the same menu, and its copy entry is matched by its full
        // label.
        run.touch(view.calcHolder);
        button(run.dialog(), "계산기 화면의 값을 클립보드로 복사").performClick();
        run.idle(100);
        // With nothing converted yet, copy only reports failure in a message dialog.
        assertEquals("실패: 복사할 내용이 없습니다", message());
    }

    @Test
    public void copyPutsTheDisplayOnTheClipboard() throws Exception {
        halfBtcToWon();
        run.touch(view.calcHolder);
        button(run.dialog(), "계산기 화면의 값을 클립보드로 복사").performClick();
        run.idle(100);
        // The clipboard gets the display text exactly, line break included, and the notice quotes
        // it after a header.
        assertEquals("0.50000000 BTC =\n￦50,000,000원", clipboard());
        assertTrue(message().contains("* 복사된 내용 :\n\n0.50000000 BTC =\n￦50,000,000원"));
    }

    @Test
    public void saveWritesARecordThatTheMemoListShows() throws Exception {
        halfBtcToWon();
        save("lunch");
        assertEquals("성공: 저장했습니다", message());
        String[] records = records();
        // One save with a plain name gives exactly one record.
        assertEquals(1, records.length);
        assertTrue(records[0], records[0].matches(RECORD));

        run.touch(view.memoKey);
        ListView list = view.memoList.listView;
        // The memo list is added to the activity's main layout, and its only row is the stored
        // record string itself.
        assertSame(run.activity.mainLayout, list.getParent());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(records[0], list.getAdapter().getItem(0));
    }

    @Test
    public void inputFromAMemoPutsTheChosenAmountOnTheDisplay() throws Exception {
        halfBtcToWon();
        save("lunch");
        pickFirstMemo();
        assertTrue(message().startsWith("* 선택된 메모 :\n\n"));
        // The memo dialog's positive button leads to a second dialog that chooses the amount:
        // neutral for BTC, positive for won, negative for dollars.
        run.click(DialogInterface.BUTTON_POSITIVE); // input
        assertEquals("계산기 화면에 입력할 항목을 선택하세요", message());
        run.click(DialogInterface.BUTTON_NEUTRAL); // BTC
        // The BTC amount goes in without its unit.
        assertEquals("0.50000000", view.display.getString());

        pickFirstMemo();
        run.click(DialogInterface.BUTTON_POSITIVE);
        run.click(DialogInterface.BUTTON_POSITIVE); // won
        // The won amount loses its sign, commas and unit: ￦50,000,000원 becomes 50000000.
        assertEquals("50000000", view.display.getString());

        pickFirstMemo();
        run.click(DialogInterface.BUTTON_POSITIVE);
        run.click(DialogInterface.BUTTON_NEGATIVE); // dollar
        // The dollar line's 37,037 becomes 37037.
        assertEquals("37037", view.display.getString());
    }

    @Test
    public void deleteAsksThenRemovesTheRecord() throws Exception {
        halfBtcToWon();
        save("lunch");
        // Two records now exist, lunch first and dinner second.
        save("dinner");
        pickFirstMemo();
        run.click(DialogInterface.BUTTON_NEUTRAL); // delete
        assertTrue(message().contains("* 이 메모를 정말로 삭제할까요?"));
        // Neutral opens the delete confirmation, and its negative button removes nothing.
        run.click(DialogInterface.BUTTON_NEGATIVE); // cancel
        assertEquals(2, records().length);

        pickFirstMemo();
        run.click(DialogInterface.BUTTON_NEUTRAL);
        // Positive confirms. The first row was lunch, so only dinner is left.
        run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("성공: 삭제하였습니다", message());
        assertEquals(1, records().length);
        assertTrue(records()[0].contains("<dinner>"));
        assertEquals(1, view.memoList.listView.getAdapter().getCount()); // the list is shown again

        pickFirstMemo();
        run.click(DialogInterface.BUTTON_NEUTRAL);
        run.click(DialogInterface.BUTTON_POSITIVE);
        // Deleting the last record empties the store, and the memo key then shows only a notice.
        assertEquals(0, records().length);
        run.touch(view.memoKey);
        assertEquals("저장된 값이 없습니다", message());
    }

    @Test
    public void menuAndListRules() throws Exception {
        halfBtcToWon();
        // '<' and '>' in a name are refused with a notice and nothing is written
        save("a>b");
        assertEquals("'>'문자는 입력할 수 없습니다", message());
        save("a<b");
        assertEquals("'<'문자는 입력할 수 없습니다", message());
        // Neither refused name wrote anything, so no list is created.
        assertEquals(0, records().length);
        run.touch(view.memoKey);
        assertEquals("저장된 값이 없습니다", message());
        assertNull(view.memoList);

        // a value that is not a BTC result gets no price lines; an empty name leaves "<>"
        run.touch(view.digit5);
        // Typing 5 after a result starts a new amount of 0.00000005 BTC. That amount is not a
        // conversion result, so the record holds the stamp, '<>', the amount and the dollar line,
        // with no won or price lines.
        save("");
        assertTrue(records()[0], records()[0].matches("\\S+ \\S+ <>\n0.00000005\n = \\$ 37,037 USD"));

        // the menu stays open until a save succeeds
        view.display.textView.performClick();
        run.idle(100);
        Dialog menu = run.dialog();
        button(menu, "값 저장").performClick();
        run.idle(100);
        ((EditText) find(run.dialog().getWindow().getDecorView(), EditText.class, null)).setText("x>");
        // The refused name leaves the menu open. A second save from the same menu, with its new
        // name field left empty, goes through and closes it.
        run.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(menu.isShowing());
        button(menu, "값 저장").performClick();
        run.idle(100);
        run.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menu.isShowing());

        // a back press closes the memo list
        run.touch(view.memoKey);
        ListView list = view.memoList.listView;
        run.activity.onBackPressed();
        assertNull(view.memoList);
        // The list is taken off its parent, not only hidden.
        assertNull(list.getParent());
    }
}
