/*
 * Holds one process-wide, eagerly created object whose public fields carry shared settings and the
 * context, and whose methods show dialogs and toasts through that context. Callers set appContext
 * first; initStoragePath then fills storagePath, and each show method builds an AlertDialogHelper
 * from appContext. The fields are plain public fields with no synchronization.
 */
package com.jalbevex.coincalc;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

/**
 * 프로그램 전체적으로 공유되는 각종 변수를 모은다.
 */

public class AppState {

    /**
     * Created at class load, so getInstance never returns null and every caller shares this one
     * object.
     */
    private static AppState instance = new AppState();
    public Context appContext;
    public String name;
    public boolean loaded;
    public boolean cached;
    public boolean verbose;
    public boolean secondaryFlag;
    public Resources resources = null;
    public AppCallback callback = null;
    public int screenWidth;
    public int screenHeight;
    public String storagePath;

    private AppState() {
    }

    public static AppState getInstance() {
        return instance;
    }

    // 외부 저장소가 없으면 내부 저장소를 저장 경로로 사용한다.
    public void initStoragePath() {
        // Paths end with "/" so callers can append a file name directly. When appContext is null
        // nothing changes and storagePath keeps its earlier value, null at first; an exception is
        // printed and also leaves it unchanged.
        try {
            Context _context = appContext;
            if (_context != null) {
                File externalFilesDir = _context.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    storagePath = externalFilesDir.getAbsolutePath() + "/";
                } else {
                    File filesDir = appContext.getFilesDir();
                    if (filesDir != null) {
                        storagePath = filesDir.getAbsolutePath() + "/";
                    } else {
                        // Reached only when neither directory is available, and storagePath stays
                        // unset here.
                        showCloseDialog("\uc800\uc7a5 \uc7a5\uce58\ub97c \uc0ac\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uc571\uc774 \uc815\uc0c1\uc801\uc73c\ub85c \uc791\ub3d9\ud558\uc9c0 \uc54a\uc744 \uc218\ub3c4 \uc788\uc2b5\ub2c8\ub2e4.\n(The storage device is not available. The app may not work normally.)");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // _value 의 _percent 퍼센트 값
    public int percentOf(int _value, int _percent) {
        // Integer math truncates: percentOf(7, 50) = 350 / 100 = 3. The product is formed in int
        // first, so it wraps when value times percent passes Integer.MAX_VALUE.
        return _value * _percent / 100;
    }

    public void showAlert(String _message) {
        new AlertDialogHelper(appContext).showMessage(_message);
    }

    // 토스트는 작업 스레드에서도 불리므로 메인 스레드로 넘긴다.
    public void showToast(final String _message) {
        try {
            // Exceptions thrown inside run are printed and dropped, so a null appContext gives no
            // toast and no crash.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(appContext, _message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCloseDialog(String _message) {
        new AlertDialogHelper(appContext).showDialog(true, " ", _message, "\ub2eb\uae30(close)");
    }

    public void showCanceled(String _message) {
        new AlertDialogHelper(appContext).showDialog(true, "\ucde8\uc18c\ub428(Canceled)", _message, "\ud655\uc778(confirm)");
    }

    public void showExceptionDialog(int _code, Exception _e) {
        String header = "\uc624\ub958 \ucf54\ub4dc(error code) : " + _code + "\n\n";
        // An empty message falls back to the stack trace text; the null check below covers a trace
        // string that is itself null, leaving only the header with the code.
        String message = _e.getMessage();
        if (Util.isEmpty(message)) {
            message = Util.getExceptionTraceString(_e);
        }
        if (message != null) {
            showCloseDialog(header + message);
        } else {
            showCloseDialog(header);
        }
    }

    public void showUndefinedErrorDialog(int _code) {
        new AlertDialogHelper(appContext)
                .showDialog(true, "\uc624\ub958(Error)",
                "\uc624\ub958 \ucf54\ub4dc : " + _code
                + " : \uc815\uc758\ub418\uc9c0 \uc54a\uc740 \uc624\ub958\n(Error code: " + _code + " : undefined error)",
                "\ud655\uc778(confirm)");
    }

    public void showUndefinedErrorDialog(int _code, String _detail) {
        // Without detail text this delegates to the one-argument form, so both show the same title
        // and code line.
        if (Util.hasText(_detail)) {
            new AlertDialogHelper(appContext)
                    .showDialog(true, "\uc624\ub958(Error)",
                    "\uc624\ub958 \ucf54\ub4dc : " + _code
                    + " : \uc815\uc758\ub418\uc9c0 \uc54a\uc740 \uc624\ub958\n(Error code: " + _code
                    + " : undefined error)\n\n" + _detail, "\ud655\uc778(confirm)");
        } else {
            showUndefinedErrorDialog(_code);
        }
    }

}
