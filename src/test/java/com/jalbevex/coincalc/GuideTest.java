/*
 * Checks the guide menu that opens from the keypad cell before the memo key. Choosing a language
 * writes lang.dat and lasts into a new launch. Backup zips the stored files and copies them out
 * through the create-document picker, and restore reads a picked document back in. The manual and
 * the update notes open in the current language. start() launches and waits for both start-up
 * loads. Helpers search the shown dialogs from the newest back, by whole or partial text, and
 * Picked, together with streams registered on the resolver shadow, answers for the picker.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The guide menu behind the "?" key: language, backup, restore, manual, update notes. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    AppRun run;
    /**
     * Set by start() and replaced whenever a test relaunches the activity; every helper reaches
     * keys and panels through it.
     */
    BitcoinCalcView view;

    /** The document picker's side: answers the display name of a picked document. */
    public static class Picked extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; pick() sets it before
         * registering, and every query answers with this one name.
         */
        static String name;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Ignores projection, selection and sort, and returns one row with a single
            // DISPLAY_NAME column; a blank name is passed through unchanged.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {name});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void close() {
        run.close();
    }

    void start() throws Exception {
        run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        // run.launch() starts the activity; loaded() then waits for both start-up messages before
        // a test presses anything.
        view = run.launch();
        loaded();
    }

    /** The start-up loads are done once both of their messages show. */
    void loaded() throws Exception {
        // Each load is accepted in either language's wording; if waitFor returns false, the test
        // fails here.
        assertTrue(run.waitFor(() -> (shown("비트코인 가격 갱신") || shown("Bitcoin price updated"))
                && (shown("달러 환율을 갱신했습니다") || shown("Updated USD exchange rate"))));
    }

    String dir() {
        return AppState.getInstance().storagePath;
    }

    /** The "?" key: the keypad cell just before the memo key. */
    void openGuide() throws Exception {
        // Starting at 1 keeps i - 1 in range; the cell just before memoKey is touched, and nothing
        // is touched if memoKey is first or absent.
        for (int i = 1; i < view.keypadButtons.size(); i++) {
            if (view.keypadButtons.get(i) == view.memoKey) {
                run.touch(view.keypadButtons.get(i - 1));
            }
        }
    }

    View find(View v, String text, boolean whole) {
        if (v instanceof TextView) {
            String s = ((TextView) v).getText().toString();
            // whole asks for equality; otherwise a substring is enough, which lets tests check the
            // start of long messages.
            if (whole ? s.equals(text) : s.contains(text)) {
                return v;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, whole);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view in the newest showing dialog that holds it. */
    View inDialogs(String text, boolean whole, boolean closedToo) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown-dialog list from the end, so the newest dialog wins. closedToo also
        // searches dismissed dialogs; the manual test needs this to prove a wait dialog appeared
        // and then went away.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = closedToo || shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), text, whole) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    boolean shown(String part) {
        return inDialogs(part, false, false) != null;
    }

    /** Presses the button with this caption. */
    void press(String caption) throws Exception {
        // Matches the exact caption; a missing caption yields null, so the test fails here with a
        // NullPointerException.
        inDialogs(caption, true, false).performClick();
        run.idle(100);
    }

    /** The display's menu: "save value" with a name. */
    void saveMemo(String name) throws Exception {
        // Touching the display opens its menu; the save item asks for a name in an EditText, and
        // the dialog's negative button stores it as a memo.
        run.touch(view.calcHolder);
        press("값 저장");
        findEdit(run.dialog().getWindow().getDecorView()).setText(name);
        run.click(DialogInterface.BUTTON_NEGATIVE);
    }

    EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The memo key's list. */
    ListAdapter memos() throws Exception {
        run.touch(view.memoKey);
        // Null when the touch opened no memo list, for example with nothing stored.
        return view.memoList == null ? null : view.memoList.listView.getAdapter();
    }

    /** Picks a document in the picker the app started: a content Uri with this name and these bytes. */
    void pick(String name, File file) throws Exception {
        // Takes the intent the app started and checks that it is a GET_CONTENT pick. The provider
        // answers the display name, the resolver shadow serves the file's bytes, and the result
        // comes back as RESULT_OK with that Uri.
        Intent asked = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        Picked.name = name;
        // nanoTime keeps every call's Uri distinct, so a second pick within one test gets its own
        // registered stream.
        Uri uri = Uri.parse("content://picked/" + System.nanoTime());
        Robolectric.setupContentProvider(Picked.class, "picked");
        shadowOf(run.activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        shadowOf(run.activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        run.idle(100);
    }

    @Test
    public void englishChosenIsSavedAndKeptAcrossAStart() throws Exception {
        start();
        openGuide();
        assertTrue(shown("가이드 메뉴"));
        assertTrue(shown("비트코인 계산기 ver1.23"));
        press("Language");
        press("English");
        // Choosing English writes the single byte 2 to lang.dat; choosing Korean later writes 1.
        assertEquals("Success: appied", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(new File(dir() + "lang.dat").toPath()));
        assertFalse("both menus closed", shown("Language") || shown("English"));
        openGuide();
        assertTrue(shown("guide menu") && shown("backup") && shown("manual"));

        // Clearing the shown-dialog list keeps the old activity's dialogs out of shown() and
        // press() after the relaunch.
        ShadowDialog.reset();
        run.controller = Robolectric.buildActivity(HostActivity.class).setup();
        run.activity = run.controller.get();
        run.idle(300);
        view = run.activity.contentView;
        // The new launch reads lang.dat and sets english on the view.
        assertTrue(view.english);
        openGuide();
        assertTrue(shown("Bitcoin Calculator ver1.23"));
        press("Language");
        press("한국어");
        assertEquals("성공: 적용", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(dir() + "lang.dat").toPath()));
        assertFalse(view.english);
    }

    @Test
    public void aDeletedMemoComesBackFromTheBackup() throws Exception {
        start();
        saveMemo("kimchi");
        openGuide();
        press("백 업");
        press("백업 시작");
        assertTrue(run.waitFor(() -> shown("백업 완료")));
        // After one saved memo, the backup at the storage path is a zip whose first entry is
        // values.dat and whose second is lastbtc.dat.
        File backup = new File(dir() + "bitcalc_backup.dat");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(backup))) {
            assertEquals("values.dat", zip.getNextEntry().getName());
            assertEquals("lastbtc.dat", zip.getNextEntry().getName());
        }

        // saved elsewhere through the create-document picker
        press("bitcalc_backup.dat 백업 파일을 원하는 위치에 저장");
        Intent asked = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.getAction());
        assertEquals("bitcalc_backup.dat", asked.getStringExtra(Intent.EXTRA_TITLE));
        File out = File.createTempFile("saved", ".dat");
        Uri place = Uri.parse("content://picked/saved");
        // The create-document result points at a Uri whose output stream is a temp file; the bytes
        // copied there must equal the backup exactly.
        shadowOf(run.activity.getContentResolver()).registerOutputStream(place, new FileOutputStream(out));
        shadowOf(run.activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(place));
        run.idle(100);
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(out.toPath()));
        assertEquals("성공: 저장했습니다(Success: saved)", ShadowToast.getTextOfLatestToast());

        // the memo deleted from its list
        memos();
        // Item 0 is clicked, then the neutral and positive buttons delete it; afterwards the int
        // at offset 0 of values.dat reads 0.
        view.memoList.listView.performItemClick(null, 0, 0);
        run.click(DialogInterface.BUTTON_NEUTRAL);
        run.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Util.readInt(dir() + "values.dat", 0));

        openGuide();
        press("복 원");
        press("bitcalc_backup.dat 백업 파일 가져오기");
        // The saved copy is picked under its own name; the dialog shows that name. After the
        // restore no bakfromout.dat is left, and the list again has one memo containing <kimchi>.
        pick("bitcalc_backup.dat", out);
        assertTrue(shown("* 선택한 파일\nbitcalc_backup.dat\n"));
        press("복원 시작");
        assertTrue(run.waitFor(() -> shown("복원이 완료됐습니다")));
        assertFalse(new File(dir() + "bakfromout.dat").exists());
        ListAdapter list = memos();
        assertEquals(1, list.getCount());
        assertTrue(list.getItem(0).toString().contains("<kimchi>"));
    }

    @Test
    public void backupAndRestoreNotices() throws Exception {
        start();
        // With both stored files deleted, backup only shows a notice and writes no backup file.
        new File(dir() + "values.dat").delete();
        new File(dir() + "lastbtc.dat").delete();
        openGuide();
        press("백 업");
        press("백업 시작");
        assertTrue(run.waitFor(() -> shown("사용자가 저장한 값이 없습니다.\n백업할 데이터가 없으므로")));
        assertFalse(new File(dir() + "bitcalc_backup.dat").exists());

        openGuide();
        press("복 원");
        press("bitcalc_backup.dat 백업 파일 가져오기");
        Intent asked = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        // RESULT_OK without a data intent is handled as no file chosen.
        shadowOf(run.activity).receiveResult(asked, Activity.RESULT_OK, null);
        run.idle(100);
        assertTrue(shown("취소됨: bitcalc_backup.dat 백업 파일이 선택되지 않았습니다"));

        // a nameless file whose entry points outside the folder
        File bad = File.createTempFile("bad", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad))) {
            zip.putNextEntry(new ZipEntry("../escaped.dat"));
            zip.write(1);
            zip.closeEntry();
        }
        press("bitcalc_backup.dat 백업 파일 가져오기");
        // A blank display name makes the dialog use its no-name label. The single entry is refused
        // and counted as 1 in the notice, and nothing appears beside the storage folder.
        pick(" ", bad);
        assertTrue(shown("* 선택한 파일\n[파일 이름 없음]"));
        press("복원 시작");
        assertTrue(run.waitFor(() -> shown("잘못된 파일 경로의 문제로 1개의 파일을 복원하지 못했습니다.")));
        assertFalse(new File(new File(dir()).getParentFile(), "escaped.dat").exists());
        assertTrue("kept when an entry fails", new File(dir() + "bakfromout.dat").exists());
    }

    @Test
    public void theManualOpensWithNoDialogLeftWaiting() throws Exception {
        start();
        // The text put for css.phn ends up in view.currencyCode, so that field shows what was
        // fetched.
        run.put("css.phn", "guide 1\nnotes");
        openGuide();
        press("매뉴얼");
        // closedToo is needed because the wait dialog may already be dismissed by the time this
        // runs.
        assertNotNull("the wait dialog was shown", inDialogs("매뉴얼을 생성하고 있습니다.", false, true));
        assertTrue(run.waitFor(() -> shown("= 버튼\n최종적으로 답을 구할 때")));
        assertFalse(shown("매뉴얼을 생성하고 있습니다."));
        assertNull(view.dialog);
        assertEquals("guide 1\nnotes", view.currencyCode);

        // once loaded, css.phn is not downloaded again
        run.put("css.phn", "guide 2");
        // first keeps the old sharedDialog, so the wait below can tell a new manual dialog from
        // the one just closed.
        AlertDialog first = view.sharedDialog;
        press("[ 닫 기 ]");
        press("매뉴얼");
        assertTrue(run.waitFor(() -> view.sharedDialog != first && shown("= 버튼") && !shown("매뉴얼을 생성하고 있습니다.")));
        // currencyCode still holds the first text after guide 2 was put, so the second opening
        // made no fetch.
        assertEquals("guide 1\nnotes", view.currencyCode);
    }

    @Test
    public void updateNotesFollowTheLanguage() throws Exception {
        start();
        openGuide();
        press("업데이트 사항");
        // The notes show in Korean first; after the switch, both the menu caption and the notes
        // are in English.
        assertTrue(shown("버젼1.20\n특수한 상황에서 앱 종료 메시지가"));
        press("[ 닫 기 ]");
        press("Language");
        press("English");
        openGuide();
        press("Update note");
        assertTrue(shown("Update Note"));
        assertTrue(shown("*Ver1.20\nFixed an issue where the app shutdown message"));
    }
}
