// Stand-in for the ad network (its SDK is not available here): a placeholder banner and interstitial that say so.
package com.jalbevex.coincalc;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdManager {

    /**
     * Used to build the banner view and to host the interstitial dialog. showInterstitial skips
     * the dialog when it is null or finishing.
     */
    Activity activity;
    RelativeLayout layout;
    // true: 실제 광고 단위, false: 테스트 광고 (trialMode)
    boolean liveAds;
    TextView banner;
    boolean bannerPaused;
    boolean interstitialLoaded;

    public AdManager(Activity _activity, RelativeLayout _layout, boolean _liveAds) {
        activity = _activity;
        layout = _layout;
        liveAds = _liveAds;
    }

    /**
     * Builds the text for both placeholders. When liveAds is false the closing part gains a
     * test-ads note.
     */
    String label(String _kind) {
        return "[AD] " + _kind + " placeholder (ad network stand-in" + (liveAds ? ")" : ", test ads)");
    }

    // _offsetY: 화면 아래 끝에서 띄울 거리(px)
    public void showBanner(final float _offsetY) {
        try {
            // View changes must happen on the main thread. A call from another thread reposts
            // itself there with the same offset and returns, so the banner appears only after this
            // call has returned.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showBanner(_offsetY);
                    }
                });
                return;
            }
            if (layout == null) {
                return;
            }
            // The TextView is made once and reused. addView rejects a view that already has a
            // parent, so later calls detach it first, which makes another call just move the
            // banner to the new offset.
            if (banner == null) {
                banner = new TextView(activity);
                banner.setText(label("banner"));
                banner.setGravity(Gravity.CENTER);
                banner.setBackgroundColor(Color.LTGRAY);
                banner.setTextColor(Color.DKGRAY);
                banner.setPadding(8, 16, 8, 16);
            } else if (banner.getParent() != null) {
                layout.removeView(banner);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The cast drops the fraction: an offset of 48.7 gives a 48 px gap above the layout's
            // bottom edge.
            params.bottomMargin = (int) _offsetY;
            layout.addView(banner, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseBanner() {
        bannerPaused = true;
    }

    public void resumeBanner() {
        bannerPaused = false;
    }

    public void destroyBanner() {
        try {
            if (banner != null && layout != null) {
                layout.removeView(banner);
            }
            // Cleared even when layout is null, so the next showBanner builds a new view.
            banner = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showInterstitial does nothing until this has run. Nothing in this class resets the flag, so
     * every later showInterstitial call shows the dialog again.
     */
    public void loadInterstitial() {
        interstitialLoaded = true;
    }

    public void showInterstitial() {
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitial();
                    }
                });
                return;
            }
            // A dialog cannot be attached to a finishing activity, so that case returns quietly.
            if (!interstitialLoaded || activity == null || activity.isFinishing()) {
                return;
            }
            new android.app.AlertDialog.Builder(activity)
                    .setMessage(label("interstitial"))
                    .setPositiveButton("close", null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
