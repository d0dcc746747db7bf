/*
 * Exports one file from app storage to a place the user picks on the system create-document
 * screen, in two steps linked by sourcePath. backupFile checks that the file exists, remembers its
 * full path and opens the picker under pickRequestCode. The returned Intent is then handed to
 * onPickResult, which streams the file to the chosen Uri and reports success or failure through
 * AppState. Only one export can be pending, because a second backupFile overwrites sourcePath.
 */
package com.jalbevex.coincalc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 앱 저장소의 파일을 사용자가 고른 위치로 내보낸다 (시스템 문서 만들기 화면).
 */
public class AppCallback {

    /**
     * The activity's result handling has to match against these codes before calling the methods
     * below.
     */
    public int pickRequestCode = 28346;
    public int cameraRequestCode = 28347;

    Activity activity;
    String sourcePath;

    public AppCallback(Activity _activity) {
        activity = _activity;
    }

    // _dir 은 구분자로 끝나야 한다.
    public void backupFile(String _dir, String _name) {
        try {
            // Joined with no separator added. For example, "/files/" with "a.db" gives
            // "/files/a.db", while "/files" with "a.db" gives "/files" directly followed by
            // "a.db", which then fails the existence check.
            sourcePath = _dir + _name;
            if (!Util.fileExists(sourcePath)) {
                AppState.getInstance().showCanceled("\ud30c\uc77c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4(file not found)\n" + _name);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // A generic binary type lets the picker save any file regardless of its contents.
            intent.setType("application/octet-stream");
            // Offers the source file's name as the default document name.
            intent.putExtra(Intent.EXTRA_TITLE, _name);
            activity.startActivityForResult(intent, pickRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            AppState.getInstance().showCanceled(e.getMessage());
        }
    }

    // 고른 위치로 파일을 복사한다.
    public void onPickResult(Intent _data) {
        try {
            Uri uri = _data.getData();
            // sourcePath is null when no backupFile has run in this instance. A null _data itself
            // ends in the catch below.
            if (uri == null || sourcePath == null) {
                AppState.getInstance().showCanceled("\uc800\uc7a5 \uc704\uce58\uac00 \uc5c6\uc2b5\ub2c8\ub2e4(no location chosen)");
                return;
            }
            InputStream in = new FileInputStream(sourcePath);
            OutputStream out = activity.getContentResolver().openOutputStream(uri);
            try {
                // Copies in 8 KB chunks until read reports end of stream with -1.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.flush();
            } finally {
                // The streams are closed whether or not the copy loop throws.
                in.close();
                out.close();
            }
            AppState.getInstance().showToast("\uc131\uacf5: \uc800\uc7a5\ud588\uc2b5\ub2c8\ub2e4(Success: saved)");
        } catch (Exception e) {
            e.printStackTrace();
            AppState.getInstance().showCanceled(e.getMessage());
        }
    }

    // 앱은 사진을 찍지 않는다: 카메라 결과는 받기만 한다.
    public void onCameraResult(Uri _uri) {
    }
}
