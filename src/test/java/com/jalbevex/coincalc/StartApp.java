/*
 * Starts the app with sample prices through AppRun, waits until both panels show their third
 * value, then prints the two panels, the display with its hint, and the key board. It then paints
 * the screen into a bitmap. The calculator view's frame comes from its render thread, and every
 * other visible child of the main layout is drawn on top at its position. The result is saved as
 * target/screen.png.
 */
package com.jalbevex.coincalc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start: the app with sample data, as a user starts it. Prints the panels, the display
 * and the board, and writes a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun run = new AppRun(100000000.0, 74000.0, 1350.0, "cg1bn1");
        final BitcoinCalcView view = run.launch();
        // StartTest expects the base panel's third value to become "1BTC=￦100,000,000원", from the
        // first constructor number.
        run.waitFor(() -> view.basePanel.values.get(2) != null && view.ratePanel.values.get(2) != null);
        run.idle(500);
        System.out.println("bitcoin panel: " + run.panel(view.basePanel));
        System.out.println("dollar panel:  " + run.panel(view.ratePanel));
        System.out.println("display:       " + view.display.getString() + " (hint " + view.display.textView.getHint() + ")");
        System.out.println("board:         " + run.panel(view.calcHolder));

        Bitmap bitmap = Bitmap.createBitmap(view.screenWidth, view.screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Black is painted first, then the calculator's own frame through its render thread, and
        // the remaining children go over that.
        canvas.drawColor(Color.BLACK);
        view.renderThread.drawFrame(canvas);
        for (int i = 0; i < run.activity.mainLayout.getChildCount(); i++) {
            View child = run.activity.mainLayout.getChildAt(i);
            // The calculator view is skipped because drawFrame already painted it, and hidden
            // children stay out of the picture.
            if (child != view && child.getVisibility() == View.VISIBLE) {
                canvas.save();
                // child.draw paints in the child's own coordinates, so the canvas is moved to the
                // child's layout position and restored afterwards, which keeps the offsets from
                // adding up from one child to the next.
                canvas.translate(child.getLeft(), child.getTop());
                child.draw(canvas);
                canvas.restore();
            }
        }
        // FileOutputStream creates no folders, so the target folder must already exist. Android
        // ignores the quality value 100 for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png " + view.screenWidth + "x" + view.screenHeight);
        run.close();
    }
}
