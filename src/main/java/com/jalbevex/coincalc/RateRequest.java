/*
 * Downloads usdkrw.txt from the storage root through FirebaseStorageUtil.StorageHelper and reduces
 * its first line to a plain number string. start attaches a success listener and a failure
 * listener, then calls download. Every outcome ends in finish, which writes one text into slot 0
 * of a handler's item list and runs that handler. A valid rate goes to fallbackHandler; a bad
 * format, a failed download or any exception goes to doneHandler as a message. The listeners read
 * both handler fields when the result arrives, so a handler that is null at that moment drops the
 * outcome.
 */
package com.jalbevex.coincalc;

import com.google.firebase.storage.StorageReference;

/**
 * 장시간 갱신 서버: 저장소 버킷의 usdkrw.txt 에서 달러 환율을 읽는다.
 * 성공하면 fallbackHandler 의 0 번 칸에 환율 글자를, 실패하면 doneHandler 의 0 번 칸에 이유를 넣고 실행한다.
 */
public class RateRequest {

    /**
     * Gets the failure text in item 0: the format message, the download message, or an exception's
     * message, which can be null.
     */
    public Util.ActionItem doneHandler;
    /**
     * Gets the rate in item 0 with commas, spaces and currency signs already removed, e.g.
     * "1350.50".
     */
    public Util.ActionItem fallbackHandler;

    public void start() {
        try {
            FirebaseStorageUtil.StorageHelper helper = new FirebaseStorageUtil.StorageHelper();
            StorageReference ref = helper.getRootReference().child("usdkrw.txt");
            helper.onSuccess = new Util.DataListener() {
                @Override
                public void onResult(Util.ItemList<Object> items) {
                    try {
                        String rate = null;
                        // items.get returns null for a missing slot, so an empty result list ends
                        // in the format message rather than an exception.
                        byte[] bytes = (byte[]) items.get(0);
                        if (bytes != null) {
                            // 첫 줄이 환율이다.
                            String text = Util.bytesToString(bytes).trim();
                            // Trimming first keeps leading blank lines from making the first line
                            // empty. For "1,350.50\r\nnext", the cut at '\n' leaves "1,350.50\r",
                            // and the second trim plus normalize turn that into "1350.50".
                            int end = text.indexOf('\n');
                            if (end >= 0) {
                                text = text.substring(0, end);
                            }
                            rate = Util.normalize(text.trim());
                        }
                        // isNumber also accepts signs and exponents, so "-1" or "1e3" pass this
                        // check as rates.
                        if (rate != null && Util.isNumber(rate)) {
                            finish(fallbackHandler, rate);
                        } else {
                            finish(doneHandler, "\uc7a5\uc2dc\uac04 \uac31\uc2e0 \uc11c\ubc84: \uc798\ubabb\ub41c \ud658\uc728 \ud615\uc2dd\n(Long-Time Update Server: wrong exchange rate format)");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // getMessage can be null, and finish passes it on unchanged.
                        finish(doneHandler, e.getMessage());
                    }
                }
            };
            helper.onFailure = new Util.DataListener() {
                @Override
                public void onResult(Util.ItemList<Object> items) {
                    try {
                        Exception error = (Exception) items.get(0);
                        // A null error leaves the message ending in its final newline.
                        finish(doneHandler, "\uc7a5\uc2dc\uac04 \uac31\uc2e0 \uc11c\ubc84: \ud658\uc728\uc744 \uac00\uc838\uc624\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4\n(Long-Time Update Server: failed to get the exchange rate)\n" + (error == null ? "" : error.getMessage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Both listeners are assigned before this call, so they are in place whenever the
            // result is delivered.
            helper.download(ref, true);
        } catch (Exception e) {
            e.printStackTrace();
            finish(doneHandler, e.getMessage());
        }
    }

    /**
     * A null handler makes the outcome disappear without any report. put overwrites only slot 0,
     * so other items a caller stored in the handler's list are kept, and execute hands that same
     * list to the listener.
     */
    void finish(Util.ActionItem _handler, String _text) {
        try {
            if (_handler == null) {
                return;
            }
            if (_handler.items == null) {
                _handler.items = new Util.ItemList<Object>();
            }
            _handler.items.put(0, _text);
            _handler.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
