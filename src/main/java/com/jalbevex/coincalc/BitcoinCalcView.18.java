package com.jalbevex.coincalc;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.firebase.storage.StorageReference;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {
    public boolean cgUp = false;
    public boolean bnUp = false;
    public boolean bnDown = false;
    public boolean animating = false;
    public boolean english = false;

    HostActivity activity;
    CalcLayout.PriceCell basePanel;

    class PriceQuote {
        public String bid, ask;
    }

    class ButtonEnabler {

        AdDialog dialog;

        public ButtonEnabler(AdDialog d) {
            dialog = d;
        }

        /**
         * The work is posted to the UI thread because the dialog's visibility must change there.
         */
        public void enable() {
            try {
                if (dialog != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again inside the runnable because it runs later, on the
                                // UI thread.
                                if (dialog != null) {
                                    dialog.setVisible(true);
                                }
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class PriceFileLoader {
        public Util.ActionItem listener;
        public void loadPrices() {
            try {
                // The parser below only ever sets these flags to true, so clearing them here is
                // what stops values from an earlier load carrying over.
                cgUp = false;
                bnDown = false;
                animating = false;
                bnUp = false;
                Util.TaskRunner runner = new Util.TaskRunner(null);
                runner.item.listener = new Util.ActionListener() {
                    @Override
                    public void onTouchEvent(Util.ItemList<Object> result) {
                        try {

                            CloudStorage.StorageHelper helper = new CloudStorage.StorageHelper();
                            StorageReference sRef = helper.getRootReference().child("bccop.txt");

                            helper.onFailure = new Util.DataListener() {
                                @Override
                                public void onData(Util.ItemList<Object> list) {
                                    try {
                                        if (listener != null) {
                                            listener.complete();
                                        }
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };

                            helper.onSuccess = new Util.DataListener() {
                                @Override
                                public void onData(Util.ItemList<Object> result) {
                                    try {
                                        String priceText = Util.bytesToString((byte[])getItem(result, 0));
                                        if (Util.isNotEmpty(priceText)) {
                                            int upos = 0;
                                            int ulen = priceText.length();
                                            // Each "cg" or "bn" marker is followed by a '1' or '0' flag
                                            for(upos = 0; upos < ulen; upos++) {
                                                if (Util.startsWithAt(priceText, upos, "cg")) {
                                                    char ch = safeCharAt(priceText, upos + 2, ulen);
                                                    if (ch == '1') cgUp = true;
                                                    else if (ch == '0') animating = true;
                                                } else if (Util.startsWithAt(priceText, upos, "bn")) {
                                                    char ch = safeCharAt(priceText, upos + 2, ulen);
                                                    if (ch == '1') bnUp = true;
                                                    else if (ch == '0') bnDown = true;
                                                }
                                            }
                                        }
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    } finally {
                                        try {
                                            if (listener != null) {
                                                listener.complete();
                                            }
                                        } catch(Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            };

                            helper.download(sRef, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            try {
                                if (listener != null) {
                                    listener.complete();
                                }
                            } catch(Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                };

                runner.run();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class PageFetcher {
        Util.DataListener onSuccess;
        Util.ActionItem onError;
        public void fetchUrl(String url) {
            try {
                // An empty url or a missing onSuccess returns without calling onError.
                if (Util.isEmpty(url)) {
                    return;
                }

                if (onSuccess == null) {
                    return;
                }
                // The request runs on its own thread, so onSuccess and onError are called off the
                // UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder sb = new StringBuilder();
                        try {
                            Connection con = Jsoup.connect(url);
                            // Without this Jsoup rejects responses that are not HTML, such as JSON
                            // bodies.
                            con.ignoreContentType(true);
                            Connection.Response response = con.execute();
                            Document loginDoc = Jsoup.parse(response.body());
                            // The text passed on is the document Jsoup re-serialised, not the raw
                            // response body.
                            sb.append(loginDoc.outerHtml());

                            if (onSuccess != null) {
                                Util.ItemList<Object> result = new Util.ItemList<Object>();
                                result.setText(sb.toString());
                                onSuccess.onData(result);
                            }
                        } catch(Exception ex) {

                            ex.printStackTrace();
                            if (onError != null) {
                                if (onError.result == null) {
                                    onError.result = new Util.ItemList<Object>();
                                }
                                // Slot 0 of onError.result carries the exception. The list is
                                // created on first use.
                                onError.result.set(0, ex);
                                onError.complete();
                            }
                        }
                    }
                }).start();
            } catch(Exception ex) {

                ex.printStackTrace();
                if (onError != null) {
                    if (onError.result == null) {
                        onError.result = new Util.ItemList<Object>();
                    }
                    onError.result.set(0, ex);
                    onError.complete();
                }
            }
        }
    }

    /**
     * Extracts a price from a fetched response on a background thread and hands it to applyPrice
     * with the caller's flags.
     */
    class ResultProcessor {
        private Util.ItemList<Object> response;
        private boolean forceUpdate;
        private boolean silent;
        public ResultProcessor(Util.ItemList<Object> response, boolean forceUpdate, boolean silent) {
            this.response = response;
            this.forceUpdate = forceUpdate;
            this.silent = silent;
        }
        public void startParsing() throws Exception {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String content = (String) getItem(response, 0);
                        // Takes the text after the first current_price": key up to the next comma.
                        // A missing key gives no price, and applyPrice is skipped.
                        String bstPrice = Util.substringBetween(content, 0, "current_price\":", ",");
                        if (Util.isNotEmpty(bstPrice)) {
                            applyPrice(bstPrice, forceUpdate, silent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Writes a price and its timestamp into the base panel's display on the UI thread. Nothing is
     * written if either string is empty or there is no panel.
     */
    class PriceDisplay {
        private String price;
        private String timestamp;
        public PriceDisplay(String price, String timestamp) {
            this.price = price;
            this.timestamp = timestamp;
        }

        public void showPrice() throws Exception {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Util.isNotEmpty(price) && Util.isNotEmpty(timestamp) && basePanel != null) {
                            if (basePanel.display == null) {
                                setupPriceChart();
                            }

                            // Checked again because setupPriceChart may still leave the display
                            // unset.
                            if (basePanel.display != null) {
                                if (english) {
                                    basePanel.display.setLine(2, "1BTC=" + price);
                                } else {
                                    // Outside English mode the price carries the won suffix.
                                    basePanel.display.setLine(2, "1BTC=" + price + "원");
                                }
                                basePanel.display.setLine(3, timestamp);
                            }
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    class DecimalParts {
        private String integerPart, fractionPart;
        public DecimalParts(String value) {
            if (value == null) return;
            try {
                // Builders are created lazily, so a part with no characters stays null rather than
                // "". A null value leaves both parts null, and "" gives integerPart "0".
                StringBuilder integerBuilder = null, fractionBuilder = null;
                int len = value.length();
                if (len < 1) {
                    integerPart = "0"; return;
                }

                int dotIdx = -1;
                int spos = 0;
                for(spos = 0; spos < len; spos++) {
                    char ch = value.charAt(spos);
                    if (ch == '.') {
                        dotIdx = spos;
                        break;
                    } else {
                        if (integerBuilder == null) {
                            integerBuilder = new StringBuilder();
                        }
                        // Only digits and '-' are kept, wherever they appear. "1,234.50" becomes
                        // "1234" and "50".
                        if (Util.isDigit(ch)) {
                            integerBuilder.append(ch);
                        } else {
                            if (ch == '-') {
                                integerBuilder.append(ch);
                            }
                        }
                    }
                }

                if (integerBuilder != null) {
                    integerPart = integerBuilder.toString();
                    // A lone minus sign with no digits is normalised to "-0" so the sign is not
                    // lost.
                    if (Util.equals(integerPart, "-")) {
                        integerPart = "-0";
                    }
                }

                // The pre-increment skips the dot itself, so a fraction is recorded only when at
                // least one character follows it. "12.5" gives "5", while "12." or "12" leave
                // fractionPart null.
                if (dotIdx != -1 && ++spos < len) {
                    for(; spos < len; spos++) {
                        char ch = value.charAt(spos);
                        if (fractionBuilder == null) {
                            fractionBuilder = new StringBuilder();
                        }

                        // Non-digits after the dot are dropped, and any later dot is skipped too.
                        // "1.2.3" gives fraction "23".
                        if (Util.isDigit(ch)) {
                            fractionBuilder.append(ch);
                        }
                    }
                    fractionPart = fractionBuilder.toString();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        public String getIntegerPart() {
            return integerPart;
        }

        public String getFractionPart() {
            return fractionPart;
        }

        public void padFraction(char ch, int len) {
            try {
                fractionPart = Util.padLeft(fractionPart, ch, len);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        public void trimFraction() {
            try {
                fractionPart = Util.strip(fractionPart, true, true);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Divides the fraction by ten at the same width by dropping the last digit and prepending
         * a zero: "50" becomes "05". An empty or null fraction is left unchanged.
         */
        public void shiftFractionDown() {
            try {
                if (Util.isEmpty(fractionPart)) return;
                int len = fractionPart.length();
                fractionPart = fractionPart.substring(0, len - 1);
                fractionPart = "0" + fractionPart;
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
