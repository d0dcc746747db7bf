/*
 * Builds a scrollable dialog whose body is a caller-supplied array of views, with up to three
 * buttons, and passes the values entered in those views to callbacks. Callers set the public
 * ActionItem fields before or while the dialog is up, because they are read only when an event
 * fires. Buttons 1 and 2 run their action after fillItems copies the EditText texts and CheckBox
 * views into that action's list. entryItem runs when the dialog appears, and closeAction runs on
 * every dismissal without that copy. Every call that touches views first moves to the main thread.
 */
package com.jalbevex.coincalc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 여러 개의 View 와 최대 세 개의 버튼을 가진 대화상자.
 * 버튼 1 은 positiveAction, 버튼 2 는 negativeAction 을 실행한 뒤 닫힌다.
 */
public class AlertDialog {

    public Util.ActionItem positiveAction;
    public Util.ActionItem negativeAction;
    public Util.ActionItem closeAction;
    /**
     * entryItem runs from the show listener and closeAction from the dismiss listener. The
     * platform dialog closes itself after a button click, so closeAction also runs after
     * positiveAction or negativeAction.
     */
    public Util.ActionItem entryItem;

    Context context;
    android.app.AlertDialog dialog;
    View[] views;

    public AlertDialog(Context _context) {
        context = _context;
    }

    public void show(final boolean _cancelable, final int _icon, final String _title, final String _button1,
                     final String _button2, final String _button3, final View[] _views) {
        try {
            // When called off the main thread, the call reposts itself and returns at once. The
            // dialog then appears later, and dialog still holds its previous value when this call
            // returns.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show(_cancelable, _icon, _title, _button1, _button2, _button3, _views);
                    }
                });
                return;
            }
            // Kept so fillItems can read the views when a button is pressed. A later show replaces
            // them, so an older dialog's buttons would then read the new views.
            views = _views;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 16 dp in pixels. On a density-2.0 screen pad is 32, giving 32 px at the sides and 16
            // px at the top and bottom.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad / 2, pad, pad / 2);
            if (views != null) {
                for (int i = 0; i < views.length; i++) {
                    // Null entries are skipped here but stay in views. fillItems also passes over
                    // them, because they match neither input type.
                    if (views[i] != null) {
                        layout.addView(views[i]);
                    }
                }
            }
            // The column is wrapped so that a body taller than the dialog can scroll.
            ScrollView scroll = new ScrollView(context);
            scroll.addView(layout);

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setCancelable(_cancelable);
            // 0 means no icon; any other value is passed to the builder as a drawable resource id.
            if (_icon != 0) {
                builder.setIcon(_icon);
            }
            if (_title != null) {
                builder.setTitle(_title);
            }
            builder.setView(scroll);
            if (_button1 != null) {
                builder.setPositiveButton(_button1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        runAction(positiveAction);
                    }
                });
            }
            if (_button2 != null) {
                builder.setNegativeButton(_button2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        runAction(negativeAction);
                    }
                });
            }
            if (_button3 != null) {
                // 세 번째 버튼은 대화상자를 닫기만 한다.
                builder.setNeutralButton(_button3, null);
            }
            // Both listeners are attached to the created dialog before show, so onShow fires for
            // this showing.
            dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    runAction(entryItem);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    runAction(closeAction);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 입력 칸의 값을 보기 순서대로 모은다: EditText 는 글자, CheckBox 는 그 자신.
    public Util.ItemList<Object> getItems() {
        // A fresh list is made on each call, so the result reflects the views as they are now and
        // is empty once release has run.
        Util.ItemList<Object> list = new Util.ItemList<Object>();
        try {
            fillItems(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    void fillItems(Util.ItemList<Object> _list) {
        try {
            if (views == null) {
                return;
            }
            // The target list may already hold values, so slot skips occupied positions instead of
            // overwriting them. For example, if positions 0 and 1 hold values, the first view
            // value lands at 2 and the next search starts from 3.
            int slot = 0;
            for (int i = 0; i < views.length; i++) {
                Object value = null;
                // The receiver gets the CheckBox object itself, not a checked flag. Views of other
                // types, such as a plain TextView, give no value and take no slot.
                if (views[i] instanceof CheckBox) {
                    value = views[i];
                } else if (views[i] instanceof EditText) {
                    value = ((EditText) views[i]).getText().toString();
                }
                if (value == null) {
                    continue;
                }
                // 비어 있는 첫 칸에 넣는다.
                while (slot < _list.size() && _list.get(slot) != null) {
                    slot++;
                }
                _list.put(slot, value);
                slot++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all four callbacks. A null action is ignored, and exceptions are printed so that a
     * failing action does not break the dialog's own handling.
     */
    void runAction(Util.ActionItem _action) {
        try {
            if (_action == null) {
                return;
            }
            // The list is created on demand, so fillItems and execute always have one to work
            // with.
            if (_action.items == null) {
                _action.items = new Util.ItemList<Object>();
            }
            // Only the two button actions receive the field values. Entry and close actions run
            // with whatever their list already holds.
            if (_action != closeAction && _action != entryItem) {
                fillItems(_action.items);
            }
            _action.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
                return;
            }
            // The isShowing check makes a second dismiss do nothing. The first one still fires
            // closeAction through the dismiss listener.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                return;
            }
            // On the main thread dismiss runs synchronously, so closeAction fires before dialog
            // and views are cleared.
            dismiss();
            dialog = null;
            views = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
