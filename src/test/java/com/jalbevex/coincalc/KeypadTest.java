/*
 * Exercises the keypad by touching the launched view. Fraction input fills eight decimal places
 * from the right, and natural input is toggled by cursorPanel and stored in inputkind.dat. The
 * operator keys, run, C, Del and the point are covered, as is the glass panel over the BTC and
 * percent keys. The last test fills view.operands directly and calls evaluateExpression to pin its
 * left-to-right arithmetic and rounding.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keypad: fraction and natural input, the operators, the run key, C, Del and the point. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
    AppRun run;
    BitcoinCalcView view;

    @After
    public void close() {
        run.close();
    }

    BitcoinCalcView start() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        view = run.launch();
        return view;
    }

    /** A key by its place in keypadButtons, in buildScreen's order: 11 Del, 12 +, 13 −, 14 ×, 15 ÷, 16 BTC→KRW. */
    CalcLayout.PriceCell key(int index) {
        return view.keypadButtons.get(index);
    }

    void type(CalcLayout.PriceCell... cells) throws Exception {
        for (CalcLayout.PriceCell cell : cells) {
            run.touch(cell);
        }
    }

    String board(int line) {
        return view.calcHolder.values.get(line);
    }

    String message() {
        // Reads the current dialog's text through the platform message id that AlertDialog uses.
        return ((TextView) run.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void fractionInputFillsFromTheRightAndTheRunKeyShowsTheSum() throws Exception {
        start();
        // Digits shift in from the right: 1 gives 0.00000001, then 2 gives 0.00000012.
        type(view.digit1);
        assertEquals("0.00000001", view.display.getString());
        type(view.digit2);
        assertEquals("0.00000012", view.display.getString());
        // Plus pushes the operand and clears the display; 3 and run give 0.00000012 + 0.00000003 =
        // 0.00000015 and leave operands empty.
        type(key(12));
        assertEquals(" 0.00000012 +", board(0));
        assertEquals("0.00000000", view.display.getString());
        type(view.digit3, view.runKey);
        assertEquals("0.00000015", view.display.getString());
        assertEquals(" 0.00000003", board(0));
        assertEquals(" = 0.00000015", board(1));
        assertEquals(0, view.operands.size());

        // A fraction value always has a point, so the point key fails. Del shifts right and drops
        // the last digit, turning 0.00000015 into 0.00000001.
        type(view.pointKey);
        assertEquals("실패: 이미 소수점이 있습니다", message());
        run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0.00000015", view.display.getString());
        type(key(11));
        assertEquals("0.00000001", view.display.getString());
    }

    @Test
    public void naturalInputCalculatesLeftToRightAndIsKeptForTheNextStart() throws Exception {
        start();
        // The first touch switches to natural input and writes 1 to inputkind.dat.
        type(view.cursorPanel);
        assertEquals("자연수", view.cursorPanel.values.get(0));
        assertEquals(1, Util.readInt(AppState.getInstance().storagePath + "inputkind.dat", 0));
        type(view.digit1, view.digit2);
        assertEquals("12", view.display.getString());
        type(key(12));
        assertEquals(" 12 +", board(0));
        type(view.digit3, key(14));
        assertEquals(" 3 x", board(0));
        assertEquals("= 15", board(1));
        type(view.digit2, view.runKey);
        assertEquals("30", view.display.getString());
        assertEquals(" 2", board(0));
        assertEquals(" = 30", board(1));

        // the guide's language menu writes 2 here for English
        Util.writeByteFile((byte) 2, AppState.getInstance().storagePath, "lang.dat", 0);
        // The relaunch reads lang.dat, so the panel's labels come back in English.
        run.controller = Robolectric.buildActivity(HostActivity.class).setup();
        run.activity = run.controller.get();
        run.idle(300);
        view = run.activity.contentView;
        assertEquals(0, view.cursorPanel.state.mode);
        assertEquals("natural", view.cursorPanel.values.get(0));
        assertEquals("number", view.cursorPanel.values.get(1));
        type(view.digit1, view.digit2);
        assertEquals("12", view.display.getString());
        type(view.cursorPanel);
        assertEquals("decimal", view.cursorPanel.values.get(0));
        // Toggling back writes 0 to inputkind.dat.
        assertEquals(0, Util.readInt(AppState.getInstance().storagePath + "inputkind.dat", 0));
    }

    @Test
    public void minusClearPointDivisionAndPercentFollowTheirRules() throws Exception {
        start();
        type(view.cursorPanel);
        // minus on zero starts a negative number, otherwise it pushes a subtraction; Del drops a character
        type(key(13), view.digit5);
        assertEquals("-5", view.display.getString());
        type(key(11), view.digit8, key(13));
        assertEquals(" -8 -", board(0));
        assertEquals(1, view.operands.size());
        type(view.digit3, view.runKey);
        assertEquals("-11", view.display.getString());

        type(view.clearButton);
        assertEquals("성공: 초기화했습니다", message());
        run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", view.display.getString());
        assertEquals(" = -11", board(1));

        type(view.pointKey, view.digit5, view.pointKey);
        assertEquals("실패: 이미 소수점이 있습니다", message());
        run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0.5", view.display.getString());
        // Three Dels then 7 leave 7; Del, 0, point, 5 then rebuild 0.5.
        type(key(11), key(11), key(11), view.digit7);
        assertEquals("7", view.display.getString());
        type(key(11), view.digit0, view.pointKey, view.digit5);

        // division by zero: the app goes on, the display keeps its zero
        type(key(15), view.digit0, view.runKey);
        assertEquals(" 0.5 ÷", board(0));
        assertEquals("0", view.display.getString());

        // the BTC key and % lie under the glass panel until it is touched
        type(view.numberPanel);
        assertNull(view.numberPanel);
        // Touching the panel online removes it; the test then waits until the rate panel's third
        // value contains 1350.
        assertTrue(run.waitFor(() -> Util.contains(view.ratePanel.values.get(2), "1350")));
        // Key 16 sets rateToggle to mode 1; C returns it to 0 and empties operands.
        type(key(16));
        assertEquals(1, view.rateToggle.state.mode);
        type(view.clearButton);
        run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, view.rateToggle.state.mode);
        assertEquals(0, view.operands.size());

        // In natural input, 200 % 15 gives 30, fifteen percent of 200.
        type(view.digit2, view.digit0, view.digit0, view.percentPanel, view.digit1, view.digit5, view.runKey);
        assertEquals("30", view.display.getString());
        // in fraction input Del on a whole number leaves it as it is
        type(view.cursorPanel, key(11));
        assertEquals("30", view.display.getString());
    }

    BitcoinCalcView.CurrencyAmount operand(String amount, char operator) {
        BitcoinCalcView.CurrencyAmount a = view.new CurrencyAmount();
        a.amount = new BigDecimal(amount);
        a.operator = operator;
        return a;
    }

    String evaluate(Object... amountsAndOperators) throws Exception {
        view.operands.clear();
        // The arguments alternate amount and operator, and each pair becomes one operand in order.
        for (int i = 0; i < amountsAndOperators.length; i += 2) {
            view.operands.add(operand((String) amountsAndOperators[i], (Character) amountsAndOperators[i + 1]));
        }
        return view.evaluateExpression();
    }

    @Test
    public void evaluateExpressionGoesLeftToRightWithoutPrecedence() throws Exception {
        start();
        // 2 + 3 × 4 gives 20 and 2 - 3 × 4 gives -4, so there is no precedence. Division keeps
        // nine significant digits: 1/3 is 0.333333333, 2/3 rounds up to 0.666666667, and
        // 50000000000/7 becomes 7142857140, shown with eight places.
        assertEquals("20", evaluate("2", '+', "3", '*', "4", '='));
        assertEquals("-4", evaluate("2", '-', "3", '*', "4", '='));
        assertEquals("0.333333333", evaluate("1", '/', "3", '='));
        assertEquals("0.666666667", evaluate("2", '/', "3", '='));
        assertEquals("7142857140.00000000", evaluate("50000000000", '/', "7", '='));
        assertEquals("30", evaluate("200", '%', "15", '='));
        assertEquals("0.00000015", evaluate("0.00000012", '+', "0.00000003", '='));
        // Evaluating leaves the stored operands unchanged.
        assertEquals(new BigDecimal("0.00000012"), view.operands.get(0).amount);
        // Without a closing '=', the result is null.
        assertNull(evaluate("7", '+'));
        try {
            evaluate("8", '/', "0", '=');
            fail("a zero divisor throws");
        } catch (ArithmeticException expected) {
        }
    }
}
