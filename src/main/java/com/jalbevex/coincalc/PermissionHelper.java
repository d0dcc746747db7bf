/*
 * Manages a full-screen quit overlay built inside the given RelativeLayout and switched on and off
 * by visibility. refresh builds it hidden, replacing any older panel. checkAccess sets the texts
 * in Korean or English and shows it, and dismiss hides it. The quit button runs only grantAction
 * and leaves the panel as it is. The cancel button goes through dismiss, which also runs
 * denyAction.
 */
package com.jalbevex.coincalc;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 뒤로 가기 때 화면 위에 띄우는 앱 종료 패널.
 * 종료 버튼은 grantAction, 취소 버튼은 패널을 숨기고 denyAction 을 실행한다.
 */
public class PermissionHelper {

    public Util.ActionItem grantAction;
    public Util.ActionItem denyAction;
    /**
     * True while checkAccess has shown the panel and neither dismiss nor refresh has run since.
     */
    public boolean pendingStorage;

    Activity activity;
    RelativeLayout layout;
    LinearLayout panel;
    TextView message;
    Button quitButton;
    Button cancelButton;

    public PermissionHelper(Activity _activity, RelativeLayout _layout) {
        activity = _activity;
        layout = _layout;
    }

    // 패널을 새로 만들어 레이아웃 맨 위에 숨겨 둔다.
    public void refresh() {
        try {
            // Removing the old panel keeps repeated refresh calls from stacking overlays on top of
            // each other.
            if (panel != null) {
                layout.removeView(panel);
            }
            // A rebuilt panel starts hidden, so the showing flag is reset along with it.
            pendingStorage = false;
            panel = new LinearLayout(activity);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER);
            // A black overlay with alpha 200 out of 255, which dims the screen beneath it.
            panel.setBackgroundColor(Color.argb(200, 0, 0, 0));
            // 패널 아래의 화면이 터치되지 않도록 한다.
            panel.setClickable(true);

            message = new TextView(activity);
            message.setTextColor(Color.WHITE);
            message.setGravity(Gravity.CENTER);
            message.setPadding(16, 16, 16, 32);
            panel.addView(message);

            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER);
            quitButton = new Button(activity);
            // Reads grantAction at click time, so it can be set after refresh.
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (grantAction != null) {
                            grantAction.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            row.addView(quitButton);
            cancelButton = new Button(activity);
            // Cancel goes through dismiss, so it both hides the panel and runs denyAction.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            row.addView(cancelButton);
            panel.addView(row);

            // Starts hidden; only checkAccess makes it visible.
            panel.setVisibility(View.GONE);
            // Full-size layout params make the overlay cover the whole layout.
            layout.addView(panel, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 패널을 주어진 언어로 띄운다.
    public boolean checkAccess(boolean _english) {
        try {
            // Built on first use, so callers need not call refresh beforehand.
            if (panel == null) {
                refresh();
            }
            if (_english) {
                message.setText("Do you want to quit the app?");
                quitButton.setText("Quit");
                cancelButton.setText("Cancel");
            } else {
                message.setText("앱을 종료하시겠습니까?");
                quitButton.setText("앱종료");
                cancelButton.setText("[ 취 소 ]");
            }
            // Moved to the top of the layout's stack, so views added after refresh do not cover
            // it.
            panel.bringToFront();
            panel.setVisibility(View.VISIBLE);
            pendingStorage = true;
            // Returns true once the panel is shown. It returns false only when an exception was
            // caught here.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void dismiss() {
        try {
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
            pendingStorage = false;
            // denyAction runs on every dismiss, including direct calls, not only from the cancel
            // button.
            if (denyAction != null) {
                denyAction.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
