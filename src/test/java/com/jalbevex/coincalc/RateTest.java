/*
 * Checks the dollar panel's menu: updating the won rate from the query or, when the query fails,
 * from usdkrw.txt, plus searching, pasting and applying a typed rate. start launches with a given
 * query rate, where null makes the query fail, and menu touches the panel and presses one labelled
 * button. The query refuses a new update within ten minutes of the last one, and usdkrw.txt within
 * an hour and a minute, each with a message giving the time left. Views are found by a predicate
 * over the newest dialog's tree.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The dollar panel's menu: update (the USDKRW query, usdkrw.txt as the fallback), search, paste, apply. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
    AppRun run;
    BitcoinCalcView view;

    @After
    public void close() {
        run.close();
    }

    @Test
    public void updateShowsTheQueryRate() throws Exception {
        start(null);
        run.server.setUsdKrw(1350.5);
        menu("달러 환율 갱신");
        assertTrue(run.waitFor(() -> "완료: 달러 환율을 갱신했습니다".equals(message())));
        assertEquals("1USD=￦1350.5원", view.ratePanel.values.get(2));
        assertNotNull(view.ratePanel.values.get(3));
        // exchangeRate is a float, and a delta of 0 demands the exact value.
        assertEquals(1350.5f, view.exchangeRate, 0f);
        // The latest toast is the request notice shown before the answer.
        assertEquals("시도: 달러 환율 갱신 요청", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateRightAfterTheLastIsRefusedWithTheWaitLeft() throws Exception {
        start(1350.5);
        assertEquals("1USD=￦1350.5원", view.ratePanel.values.get(2));
        // A launch with a working query sets the rate without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        run.server.setUsdKrw(1399.0);
        menu("달러 환율 갱신");
        assertTrue(run.waitFor(() -> message() != null && message().startsWith("단시간")));
        // The ten-minute wait counts from the launch's update and is checked within a minute of
        // it, leaving nine minutes and some seconds, or ten minutes and zero seconds if no full
        // second has passed.
        assertTrue(message(), message().matches("단시간 갱신 서버: 마지막 갱신 후 10분 후에 갱신 가능합니다.\n(9분 \\d+|10분 0)초 후에 갱신 가능합니다."));
        run.idle(500);
        // The refused update leaves the rate unchanged, although the server now offers 1399.
        assertEquals("1USD=￦1350.5원", view.ratePanel.values.get(2));
    }

    @Test
    public void whenTheQueryFailsUsdkrwTxtGivesTheRate() throws Exception {
        start(null);
        // The query fails, so the first line of usdkrw.txt gives the rate, shown with two
        // decimals.
        run.put("usdkrw.txt", "1340\n2026-12-01 09:00");
        menu("달러 환율 갱신");
        assertTrue(run.waitFor(() -> "1USD=￦1340.00원".equals(view.ratePanel.values.get(2))));
        assertEquals(1340f, view.exchangeRate, 0f);
        run.idle(200);
        assertEquals("성공: 달러 환율 업데이트", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTypedRateIsApplied() throws Exception {
        start(null);
        // menu(null) only opens the menu, so the field is filled before applying.
        menu(null);
        android.app.Dialog menu = run.dialog();
        edit().setText("1400");
        button("↑ 입력한 환율 적용").performClick();
        run.idle(200);
        assertEquals("1USD=￦1400원", view.ratePanel.values.get(2));
        assertEquals(1400f, view.exchangeRate, 0f);
        assertFalse(menu.isShowing());
        assertEquals("성공: 입력한 달러 환율을 적용했습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchStartsAWebSearchForTheRate() throws Exception {
        start(1350.5);
        menu("달러 환율 인터넷 검색");
        Intent intent = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, intent.getAction());
        assertEquals("달러환율", intent.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void pastePutsTheClipboardIntoTheField() throws Exception {
        start(1350.5);
        clipboard().setPrimaryClip(ClipData.newPlainText("rate", "1,380.5"));
        menu("↓ 붙여넣기");
        // Paste copies the clip's text as it is, commas included.
        assertEquals("1,380.5", edit().getText().toString());
    }

    @Test
    public void theMenuRefusesWhatIsNoRateAndAppliesField0() throws Exception {
        start(1350.5);
        menu("↓ 붙여넣기");
        // Paste with an empty clipboard only shows a toast.
        assertEquals("취소: 복사된 텍스트가 없습니다", ShadowToast.getTextOfLatestToast());
        android.app.Dialog menu = run.dialog();
        button("↑ 입력한 환율 적용").performClick();
        run.idle(100);
        assertEquals("달러 환율이 입력되지 않았습니다", message());
        edit(menu).setText("rate?");
        button(menu, "↑ 입력한 환율 적용").performClick();
        run.idle(100);
        assertEquals("잘못된 형식이 입력됐습니다", message());
        assertTrue(menu.isShowing());
        // Both refusals keep the menu open and the old rate.
        assertEquals("1USD=￦1350.5원", view.ratePanel.values.get(2));
        // Commas and the text after the number are dropped: '1,395.2원 (12/16)' applies 1395.2 and
        // closes the menu.
        edit(menu).setText("1,395.2원 (12/16)");
        button(menu, "↑ 입력한 환율 적용").performClick();
        run.idle(100);
        assertEquals("1USD=￦1395.2원", view.ratePanel.values.get(2));
        assertFalse(menu.isShowing());
    }

    @Test
    public void updateNeedsTheInternetAndUsdkrwTxtAHourAndAMinute() throws Exception {
        start(null);
        ConnectivityManager cm = (ConnectivityManager) run.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is saved so it can be put back for the updates from the file.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        menu("달러 환율 갱신");
        assertEquals("인터넷 미연결, 데이터 요청 불가", message());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Text that is not a number is refused by the usdkrw.txt path with a format message.
        run.put("usdkrw.txt", "about 1340");
        menu("달러 환율 갱신");
        assertTrue(run.waitFor(() -> String.valueOf(message()).startsWith("장시간 갱신 서버: 잘못된 환율 형식")));

        // Commas are accepted: 1,340.5 shows as 1340.50.
        run.put("usdkrw.txt", "1,340.5");
        menu("달러 환율 갱신");
        assertTrue(run.waitFor(() -> "1USD=￦1340.50원".equals(view.ratePanel.values.get(2))));
        // eleven minutes on: past the query's ten, inside usdkrw.txt's hour and a minute
        view.lastUpdateTime -= 11 * 60 * 1000;
        run.put("usdkrw.txt", "1333");
        menu("달러 환율 갱신");
        assertTrue(run.waitFor(() -> String.valueOf(message()).startsWith("장시간 갱신 서버: 마지막")));
        // The file's wait is 61 minutes and 11 have passed, leaving 50 minutes. Once any time has
        // gone by, that shows as 49 minutes and some seconds.
        assertTrue(message(), message().matches("장시간 갱신 서버: 마지막 갱신 후 1시간 1분 후에 갱신 가능합니다.\n(49|50)분 \\d+초 후에 갱신 가능합니다."));
        run.idle(500);
        // The refused read of 1333 leaves the earlier rate.
        assertEquals("1USD=￦1340.50원", view.ratePanel.values.get(2));
    }

    /** Launches with the query at usdKrw (null: it answers 500) and waits for the start-up loads. */
    void start(Double usdKrw) throws Exception {
        run = new AppRun(100000000.0, 74000.0, usdKrw, "cg1bn1");
        view = run.launch();
        assertTrue(run.waitFor(() -> view.basePanel.values.get(2) != null));
        // The base price shows first, and idle(200) lets the rate load finish too.
        run.idle(200);
    }

    /** Touches the dollar panel and presses the menu's button of that label (null: none). */
    void menu(String label) throws Exception {
        run.touch(view.ratePanel);
        if (label != null) {
            button(label).performClick();
            run.idle(100);
        }
    }

    ClipboardManager clipboard() {
        return (ClipboardManager) run.activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    String message() {
        TextView m = run.dialog().findViewById(android.R.id.message);
        // Returns null when the newest dialog has no message view, so waitFor lambdas can poll it
        // safely.
        return m == null ? null : m.getText().toString();
    }

    Button button(String label) {
        return button(run.dialog(), label);
    }

    static Button button(android.app.Dialog d, String label) {
        // Matches the label exactly, and the first Button in tree order wins.
        return (Button) find(d.getWindow().getDecorView(), v -> v instanceof Button && label.equals(((Button) v).getText().toString()));
    }

    EditText edit() {
        return edit(run.dialog());
    }

    static EditText edit(android.app.Dialog d) {
        // The first EditText in the tree; the rate menu has one field.
        return (EditText) find(d.getWindow().getDecorView(), v -> v instanceof EditText);
    }

    /**
     * Depth-first, pre-order search by predicate that returns null when no view matches.
     */
    static View find(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
