/*
 * Drives the app end to end inside Robolectric. The constructor writes sample files into a fresh
 * temporary folder and starts a PriceServer. It then points the coincalc.storage.dir and
 * coincalc.hosts properties at both, so it must come before launch builds HostActivity. launch,
 * touch, click and waitFor all rely on idle, which pumps the main looper so that work posted from
 * worker threads runs. close undoes the properties, the server and any exit block.
 */
package com.jalbevex.coincalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalbevex.coincalc.stub.PriceServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user would: the stand-ins with sample data (a storage folder and the price
 * server, reached through the coincalc.* settings), HostActivity, touches on the cells.
 */
public class AppRun {
    public PriceServer server;
    public File bucket;
    public ActivityController<HostActivity> controller;
    public HostActivity activity;

    /**
     * A null bccop leaves bccop.txt unwritten, while bitc.txt and an empty css.phn are always
     * written; the properties are set last because the server's URL exists only once it has
     * started.
     */
    public AppRun(Double btcKrw, Double btcUsd, Double usdKrw, String bccop) throws Exception {
        bucket = Files.createTempDirectory("bucket").toFile();
        if (bccop != null) {
            put("bccop.txt", bccop);
        }
        put("bitc.txt", "95000000\n2026-12-01 09:00");
        put("css.phn", "");
        server = PriceServer.start(0, btcKrw, btcUsd, usdKrw);
        System.setProperty("coincalc.storage.dir", bucket.getAbsolutePath());
        System.setProperty("coincalc.hosts", server.getUrl());
    }

    public void put(String name, String text) throws Exception {
        Files.write(new File(bucket, name).toPath(), text.getBytes("UTF-8"));
    }

    /** Starts HostActivity; on a first run accepts the terms. */
    public BitcoinCalcView launch() throws Exception {
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        idle(300);
        // 앞선 실행의 늦은 대화상자가 아니라 약관 대화상자를 누른다.
        for (Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (activity.contentView == null && d.isShowing() && "이용약관".contentEquals(shadowOf((android.app.AlertDialog) d).getTitle())) {
                ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle(100);
            }
        }
        idle(300);
        return activity.contentView;
    }

    /** Lets worker threads post to the main looper and runs what they posted, for ms of clock. */
    public void idle(long ms) throws Exception {
        // A do-while, so even idle(0) pumps once; each pass moves the looper clock 50 ms and
        // sleeps 20 ms of real time, so idle(100) makes about five passes.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds, for up to ten seconds. */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so one already true returns at once; an
        // exception from it goes to the caller.
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            idle(50);
        }
        return false;
    }

    /** A touch at the cell's centre: down and up on the view. */
    public void touch(CalcLayout.PriceCell cell) throws Exception {
        BitcoinCalcView view = activity.contentView;
        // A cell at x 100 with frame width 80 is touched at x 140; the events go straight to
        // onTouchEvent, not through dispatch.
        float x = cell.x + cell.getFrameWidth() / 2f;
        float y = cell.y + cell.height / 2f;
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the newest android dialog. */
    public void click(int which) throws Exception {
        ((android.app.AlertDialog) dialog()).getButton(which).performClick();
        idle(100);
    }

    public String panel(CalcLayout.PriceCell cell) {
        StringBuilder sb = new StringBuilder();
        // Lines a, null, b give "a | b"; a null values gives "", and a null first line leaves a
        // leading separator.
        for (int i = 0; cell.values != null && i < cell.values.lines.length; i++) {
            if (cell.values.get(i) != null) {
                sb.append(i == 0 ? "" : " | ").append(cell.values.get(i));
            }
        }
        return sb.toString();
    }

    /** exitApp ends the process with System.exit: a test keeps its JVM. */
    @SuppressWarnings("removal")
    public static void blockExit() {
        // checkExit turns System.exit into a SecurityException; the empty checkPermission lets
        // every other permission through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
    }

    /**
     * Order does not matter here; clearing both properties lets the next test's AppRun set them
     * fresh.
     */
    @SuppressWarnings("removal")
    public void close() {
        System.setSecurityManager(null);
        server.stop();
        System.clearProperty("coincalc.hosts");
        System.clearProperty("coincalc.storage.dir");
    }
}
