/*
 * Shows a message dialog with up to three optional buttons, each reporting a press to its own
 * EventDispatcher. The shorter methods all pass through showChoices. showChoices shows a null
 * message as empty text, leaves out any button whose label is null, and reposts itself to the main
 * thread when called from another thread. Dispatchers are read at click time, so they may be set
 * or swapped after the dialog is shown; a button whose dispatcher is null just closes the dialog.
 */
package com.jalbevex.coincalc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 메시지 대화상자. 버튼을 누르면 해당 EventDispatcher 에 알리고 닫힌다.
 */
public class AlertDialogHelper {

    /**
     * Each dispatcher is tied to one button position: positive is button 1, negative is button 2
     * and neutral is button 3.
     */
    public EventDispatcher positiveEvents;
    public EventDispatcher negativeEvents;
    public EventDispatcher neutralEvents;

    Context context;

    public AlertDialogHelper(Context _context) {
        context = _context;
    }

    /**
     * One cancelable button with a fixed label and no title. Pressing it notifies positiveEvents.
     */
    public void showMessage(String _message) {
        showChoices(true, 0, null, _message, "\ub2eb\uae30(close)", null, null);
    }

    public void showMessage(String _title, String _message, String _button) {
        showChoices(true, 0, _title, _message, _button, null, null);
    }

    public void showDialog(boolean _cancelable, String _title, String _message, String _button) {
        showChoices(_cancelable, 0, _title, _message, _button, null, null);
    }

    /**
     * Two-button form with an optional icon resource; 0 means no icon.
     */
    public void show(boolean _cancelable, int _icon, String _title, String _message, String _positive, String _negative) {
        showChoices(_cancelable, _icon, _title, _message, _positive, _negative, null);
    }

    public void showChoices(final boolean _cancelable, final int _icon, final String _title, final String _message,
                            final String _button1, final String _button2, final String _button3) {
        try {
            // Off the main thread the call is reposted with the same arguments and returns at
            // once, so the dialog appears only after this call has returned.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showChoices(_cancelable, _icon, _title, _message, _button1, _button2, _button3);
                    }
                });
                return;
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setCancelable(_cancelable);
            if (_icon != 0) {
                builder.setIcon(_icon);
            }
            if (_title != null) {
                builder.setTitle(_title);
            }
            builder.setMessage(_message == null ? "" : _message);
            // Each button is added only when its label is non-null, so show and showMessage never
            // produce a neutral button.
            if (_button1 != null) {
                builder.setPositiveButton(_button1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        notifyEvents(positiveEvents);
                    }
                });
            }
            if (_button2 != null) {
                builder.setNegativeButton(_button2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        notifyEvents(negativeEvents);
                    }
                });
            }
            if (_button3 != null) {
                builder.setNeutralButton(_button3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        notifyEvents(neutralEvents);
                    }
                });
            }
            // No reference to the dialog is kept, so this class cannot close it. It closes only
            // through a button or, when cancelable, the back key.
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null dispatcher is ignored. Exceptions thrown by the listener are printed and not passed
     * on to the dialog's click handling.
     */
    void notifyEvents(EventDispatcher _events) {
        try {
            if (_events != null) {
                _events.notifyListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
