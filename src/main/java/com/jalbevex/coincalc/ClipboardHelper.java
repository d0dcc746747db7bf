/*
 * Copies plain text to the system clipboard and reads text from it, through a ClipboardManager
 * taken from the given context and kept in a field for reuse. Failures in either direction are
 * printed and become no action or a null result.
 */
package com.jalbevex.coincalc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 클립보드 복사 / 붙이기 도우미
 **/
public class ClipboardHelper {

    private Context context;
    private ClipboardManager clipboardManager;

    public ClipboardHelper(Context _context) {
        context = _context;
    }

    public void copyText(String _str) {
        if (_str == null) {
            return;
        }

        try {
            // Looked up on every copy and cached, so a later pasteText can skip its own lookup.
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("LABEL", _str);
            clipboardManager.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 클립보드에 있는 String 을 반환한다.
    public String pasteText() {
        try {
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            }

            if (!clipboardManager.hasPrimaryClip()) {
                return null;
            }
            if (clipboardManager.getPrimaryClipDescription() == null) {
                return null;
            }
            ClipData pasteData = clipboardManager.getPrimaryClip();
            if (pasteData == null) {
                return null;
            }
            // Only the first item is read; an empty clip makes getItemAt throw, which the catch
            // turns into null. getText is null for non-text items, which also gives null.
            ClipData.Item firstItem = pasteData.getItemAt(0);
            if (firstItem == null) {
                return null;
            }
            CharSequence inputText = firstItem.getText();
            if (inputText == null) {
                return null;
            }
            return inputText.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
