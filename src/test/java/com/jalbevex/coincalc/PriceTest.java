/*
 * Checks how the calculator gets and sets the bitcoin price in won, driving the app through
 * Robolectric. Each AppRun takes the served BTC price in won, a dollar price, the dollar rate and
 * a flag string; with 'cg1bn1' the start-up shows 100,000,000 won. texts() joins every non-button
 * text of the newest dialog, and press and type act on that dialog. A later price comes from the
 * panel's menu only after coolDown has rewound the stored time of the last request by more than a
 * minute.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The bitcoin price: the start-up load, the pricing options, the panel's menu, the price alerts. */
@RunWith(RobolectricTestRunner.class)
public class PriceTest {
    AppRun run;
    BitcoinCalcView view;

    @After
    public void close() {
        run.close();
    }

    private boolean shows(String price) throws Exception {
        // The third value of the base panel holds the price line. This returns false if that line
        // never equals price within run.waitFor's limit.
        return run.waitFor(() -> price.equals(view.basePanel.values.get(2)));
    }

    private String storage() {
        // Every stored file the tests read or rewrite lives under this path.
        return AppState.getInstance().storagePath;
    }

    /** The texts of the newest dialog's views, its message included, one a line. */
    private String texts() {
        StringBuilder sb = new StringBuilder();
        // Depth-first order puts the title, message and option lines in view order, each ending in
        // a newline, so checks can match text spanning two views, such as an option header and its
        // label.
        collect(run.dialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private void collect(View v, StringBuilder sb) {
        // Buttons are left out, so their labels cannot satisfy a check meant for the dialog's own
        // text.
        if (v instanceof TextView && !(v instanceof Button)) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private <T extends View> T find(View v, Class<T> kind, String text) {
        // A typed form of the depth-first search: it returns the first view of kind whose text
        // matches (any text when text is null), already cast.
        if (kind.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return kind.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), kind, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the button with this text among the newest dialog's views. */
    private void press(String text) throws Exception {
        Button b = find(run.dialog().getWindow().getDecorView(), Button.class, text);
        // Fails with the label as its message when the newest dialog has no such button.
        assertNotNull(text, b);
        b.performClick();
        run.idle(100);
    }

    private void type(String text) {
        // Fills the first EditText of the newest dialog; this throws if the dialog has none.
        find(run.dialog().getWindow().getDecorView(), EditText.class, null).setText(text);
    }

    /** Lets the one-minute wait of a price server pass. */
    private void coolDown(String file) {
        // Stores a time 61 seconds back, so a one-minute wait counted from it has just run out.
        Util.writeLong(System.currentTimeMillis() - 61000, storage(), file, 0);
    }

    /** A later price: the panel's menu asks the server again once its minute has passed. */
    private void update() throws Exception {
        // lrbpc.dat is the file that a start-up with 'cg1' flags writes, as
        // startShowsCoinGeckoPriceAndSavesIt checks.
        coolDown("lrbpc.dat");
        run.touch(view.basePanel);
        press("비트코인 가격 갱신");
    }

    @Test
    public void startShowsCoinGeckoPriceAndSavesIt() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        view = run.launch();
        assertTrue(shows("1BTC=￦100,000,000원"));
        // The fourth value, the price's time, must be non-empty.
        assertTrue(Util.hasText(view.basePanel.values.get(3)));
        assertEquals(100000000, view.basePrice);
        assertEquals("1USD=￦1350원", view.ratePanel.values.get(2));
        // lastbtc.dat starts with the formatted price and a newline, the same form the options
        // dialog later reads.
        String saved = Util.bytesToString(Util.readBytes(storage() + "lastbtc.dat", 0, 0));
        assertTrue(saved, saved.startsWith("￦100,000,000\n"));
        assertTrue(Util.fileExists(storage() + "lrbpc.dat"));
    }

    @Test
    public void startUsesBinanceTimesTheDollarRateWhenCoinGeckoIsDown() throws Exception {
        // With 'cg0bn1' the price is the dollar price times the rate: 80,000 × 1350 = 108,000,000
        // won. Only lrbpb.dat is written, never lrbpc.dat.
        run = new AppRun(100000000.0, 80000.0, 1350.0, "cg0bn1");
        view = run.launch();
        assertTrue(shows("1BTC=￦108,000,000원"));
        assertEquals(108000000, view.basePrice);
        assertFalse(Util.fileExists(storage() + "lrbpc.dat"));
        assertTrue(Util.fileExists(storage() + "lrbpb.dat"));
    }

    @Test
    public void noServerUpOpensTheOptionsAndTheSavedPriceApplies() throws Exception {
        run = new AppRun(100000000.0, 80000.0, 1350.0, "cg0bn0");
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // A saved price in the price-newline-time form is written before launch, so the options
        // have a stored price to offer.
        Files.write(new File(dir, "lastbtc.dat").toPath(), "￦90,000,000\n2026-11-30 08:00".getBytes("UTF-8"));
        view = run.launch();
        assertTrue(run.waitFor(() -> texts().contains("앱에서 저장한 가장 최근 시세")));
        String options = texts();
        assertTrue(options, options.contains("시세: 1BTC=￦90,000,000원"));
        assertTrue(options, options.contains("수동으로 업데이트된 과거 시세\n시세 날짜: 2026-12-01 09:00\n시세: 1BTC=￦95,000,000원"));
        // No price is on the panel until the user applies one.
        assertNull(view.basePanel.values.get(2));

        // The first apply button in the tree belongs to the saved price, so it applies 90,000,000
        // won and the saved time.
        find(run.dialog().getWindow().getDecorView(), Button.class, "시세 적용").performClick();
        run.idle(100);
        assertEquals("1BTC=￦90,000,000원", view.basePanel.values.get(2));
        assertEquals("2026-11-30 08:00", view.basePanel.values.get(3));
        assertEquals(90000000, view.basePrice);
        assertEquals("성공: 시세 설정이 완료됐습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRequestOffersTheOldPriceAndARetryThatWaitsAMinute() throws Exception {
        // A null BTC price makes the request fail. With no lastbtc.dat yet, the options list only
        // the manually updated price.
        run = new AppRun(null, 80000.0, 1350.0, "cg1bn1");
        view = run.launch();
        assertTrue(run.waitFor(() -> texts().contains("수동으로 업데이트된 과거 시세")));
        android.app.Dialog first = run.dialog();
        assertFalse(texts().contains("앱에서 저장한 가장 최근 시세"));

        // While no price shows, the panel's menu offers the options again.
        run.touch(view.basePanel);
        press("비트코인 가격 설정");
        // The menu's settings entry, which appears only while no price is set, replaces the first
        // options dialog with a new one that begins with the retry option.
        assertTrue(run.waitFor(() -> run.dialog() != first && texts().contains("[ 옵션 1 ]\n재시도")));
        assertFalse(first.isShowing());
        android.app.Dialog options = run.dialog();

        // Retry within a minute of the failed request only says when it may ask again.
        press("최근 시세 요청");
        // The failed request started the one-minute wait, so retry only shows a toast saying when
        // a new request is allowed.
        assertTrue(run.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("보류: ")));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 이후 갱신 가능"));

        // The manually updated old price (bitc.txt).
        find(options.getWindow().getDecorView(), Button.class, "시세 적용").performClick();
        run.idle(100);
        assertEquals("1BTC=￦95,000,000원", view.basePanel.values.get(2));
        assertEquals("2026-12-01 09:00", view.basePanel.values.get(3));
        assertEquals(95000000, view.basePrice);
        assertFalse(options.isShowing());

        // A minute later the menu's update gets the server's price.
        run.server.setBtcKrw(101000000.0);
        coolDown("lrbpc.dat");
        run.touch(view.basePanel);
        // Once a price shows, the menu has no settings entry, and after coolDown its update
        // fetches 101,000,000.
        assertNull(find(run.dialog().getWindow().getDecorView(), Button.class, "비트코인 가격 설정"));
        press("비트코인 가격 갱신");
        assertTrue(shows("1BTC=￦101,000,000원"));
        assertEquals(101000000, view.basePrice);
    }

    @Test
    public void menuEntersAPriceDirectlySearchesAndShowsItsNotices() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        view = run.launch();
        assertTrue(shows("1BTC=￦100,000,000원"));
        run.touch(view.basePanel);
        String menu = texts();
        // With a price set, the menu carries the source credit and no settings entry.
        assertTrue(menu, menu.contains("Powered by CoinGecko API"));
        assertNull(find(run.dialog().getWindow().getDecorView(), Button.class, "비트코인 가격 설정"));
        android.app.Dialog dialog = run.dialog();

        press("* 시세 관련 필독 사항");
        assertTrue(texts().contains(view.getDisclaimer()));
        // The notice dialog holds the disclaimer, and its positive button closes it.
        run.click(DialogInterface.BUTTON_POSITIVE);

        find(dialog.getWindow().getDecorView(), Button.class, "비트코인 시세 검색").performClick();
        Intent search = shadowOf(run.activity).getNextStartedActivity();
        // Search starts an ACTION_WEB_SEARCH activity with a fixed query.
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("비트코인 시세", search.getStringExtra(SearchManager.QUERY));

        find(dialog.getWindow().getDecorView(), Button.class, "가격 직접 입력").performClick();
        run.idle(100);
        type("123456789");
        // The negative button applies the typed 123456789, shown as 123,456,789 and set as
        // basePrice.
        run.click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1BTC=￦123,456,789원", view.basePanel.values.get(2));
        assertEquals(123456789, view.basePrice);
        assertEquals("성공: 적용", ShadowToast.getTextOfLatestToast());

        // Empty input cancels and keeps the price.
        find(dialog.getWindow().getDecorView(), Button.class, "가격 직접 입력").performClick();
        run.idle(100);
        // A blank entry counts as empty, so it cancels.
        type(" ");
        run.click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("취소: 가격이 입력되지 않았습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(123456789, view.basePrice);
    }

    @Test
    public void menuUpdateWaitsAMinuteAndOfflineRequestsSaySo() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        view = run.launch();
        assertTrue(shows("1BTC=￦100,000,000원"));
        run.touch(view.basePanel);
        press("비트코인 가격 갱신");
        // The start-up request was less than a minute ago, so the update only shows a toast and
        // opens no shared dialog.
        assertNull(view.sharedDialog);
        assertTrue(run.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("보류: ")));

        ConnectivityManager cm = (ConnectivityManager) run.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, search and update each refuse with a dialog, and search starts
        // no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        run.touch(view.basePanel);
        android.app.Dialog menu = run.dialog();
        press("비트코인 시세 검색");
        assertTrue(texts().contains("인터넷에 연결되어 있지 않습니다."));
        assertNull(shadowOf(run.activity).getNextStartedActivity());
        find(menu.getWindow().getDecorView(), Button.class, "비트코인 가격 갱신").performClick();
        run.idle(100);
        assertTrue(texts().contains("인터넷에 연결되어 있지 않아 데이터를 요청할 수 없습니다"));
    }

    @Test
    public void aRiseAlertFiresOnALaterPriceAndItsButtonStopsIt() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        view = run.launch();
        assertTrue(shows("1BTC=￦100,000,000원"));
        run.touch(view.basePanel);
        press("가격 상승 알림");
        type("105000000");
        press("설정");
        assertTrue(texts().contains("* 입력한 조건 가격:\n￦105,000,000원"));
        run.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts().contains("테스트 음성 안내를 재생 중입니다."));
        run.click(DialogInterface.BUTTON_POSITIVE);
        // The rise alert takes a price, shows it for confirmation and plays a test voice.
        // Confirming sets upperPrice, a sound player and a watch icon.
        assertEquals(105000000, view.upperPrice);
        assertNotNull(view.aboveSound);
        assertNotNull(view.cctvIcon);
        assertEquals("가격 감시를 시작합니다...", ShadowToast.getTextOfLatestToast());

        run.server.setBtcKrw(110000000.0);
        update();
        assertTrue(shows("1BTC=￦110,000,000원"));
        // 110,000,000 is at or above 105,000,000, so the later price raises the rise notice.
        assertTrue(run.waitFor(() -> texts().contains("비트코인 가격이 조건 가격 이상으로 상승했습니다")));
        assertTrue(texts().contains("* 조건 가격:\n￦105,000,000원"));
        press("음성 안내 및 가격 감시 중지");
        // The stop button clears the level, the player and the icon.
        assertEquals(0, view.upperPrice);
        assertNull(view.aboveSound);
        assertNull(view.cctvIcon);
        assertEquals("가격 감시를 중단합니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFallAlertFiresUnderItsLevelAndCancelKeepsNoCondition() throws Exception {
        // Gives every data source default media info, which Robolectric's MediaPlayer shadow needs
        // before it will accept a source for the alert sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        view = run.launch();
        assertTrue(shows("1BTC=￦100,000,000원"));

        // An empty price cancels with a notice.
        run.touch(view.basePanel);
        press("가격 하락 알림");
        press("설정");
        // Pressing set with no price typed gives the empty-price notice.
        assertTrue(texts().contains("조건 가격이 입력되지 않았습니다"));

        // Cancel in the volume dialog leaves no condition.
        run.touch(view.basePanel);
        press("가격 하락 알림");
        type("95000000");
        press("설정");
        run.click(DialogInterface.BUTTON_POSITIVE);
        // The negative button on the test-voice dialog cancels, leaving no level and no player.
        run.click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, view.lowerPrice);
        assertNull(view.belowSound);
        assertEquals("취소했습니다", ShadowToast.getTextOfLatestToast());

        run.touch(view.basePanel);
        press("가격 하락 알림");
        type("95000000");
        press("설정");
        run.click(DialogInterface.BUTTON_POSITIVE);
        run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(95000000, view.lowerPrice);

        // Setting it again frees the earlier player before the test voice replaces it.
        SoundPlayer earlier = view.belowSound;
        assertNotNull(earlier.player);
        run.touch(view.basePanel);
        press("가격 하락 알림");
        type("95000000");
        press("설정");
        run.click(DialogInterface.BUTTON_POSITIVE);
        // The earlier player's field is null once the new test voice has started, before the
        // second confirmation.
        assertNull(earlier.player);
        run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(95000000, view.lowerPrice);

        // A price at the level does not fire; one under it does.
        run.server.setBtcKrw(95000000.0);
        update();
        assertTrue(shows("1BTC=￦95,000,000원"));
        // 95,000,000 equals the level, and the fall alert needs a price strictly below it.
        // idle(300) gives a wrong notice time to appear.
        run.idle(300);
        assertFalse(texts().contains("조건 가격 미만으로 하락했습니다"));
        run.server.setBtcKrw(94000000.0);
        update();
        assertTrue(shows("1BTC=￦94,000,000원"));
        // 94,000,000 is below 95,000,000, so the notice appears.
        assertTrue(run.waitFor(() -> texts().contains("비트코인 가격이 조건 가격 미만으로 하락했습니다")));
        press("음성 안내 및 가격 감시 중지");
        assertEquals(0, view.lowerPrice);
        assertNull(view.belowSound);
    }
}
