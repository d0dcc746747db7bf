package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalbevex.coincalc.Util.ActionItem;
import com.jalbevex.coincalc.Util.ActionListener;
import com.jalbevex.coincalc.Util.CooldownTimer;
import com.jalbevex.coincalc.Util.ItemList;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {

    // Show messages in English instead of Korean.
    public boolean english;

    public boolean allowRedraw = true;
    AppState appState;

    public boolean rateUpdated;

    long lastUpdateTime;

    /**
     * Starts a dollar-rate update. A manual call only adds a start toast and leaves doneHandler
     * null, so refresh() runs only after non-manual calls. The path taken on the updater's
     * fallback depends on allowRedraw.
     */
    void updateRate(boolean bManual) {
        try {
            ExchangeRateUpdater updater = new ExchangeRateUpdater();

            if (bManual) {
                try {
                    final Thread thread = new Thread() {
                        public void run() {
                            try {
                                if (BitcoinCalcView.this.english) {
                                    appState.showToast("Try: Requested to update the dollar exchange rate");
                                } else {
                                    appState.showToast("시도: 달러 환율 갱신 요청");
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                updater.doneHandler = new ActionItem();
                updater.doneHandler.listener = new ActionListener() {
                    @Override
                    public void onTouchEvent(final ItemList<Object> cslc) {
                        try {
                            refresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            // Cleared on every call, so the cooldown check below sees true only if a success is
            // recorded after this point.
            rateUpdated = false;
            if (allowRedraw) {
                updater.fallbackHandler = new ActionItem();
                updater.fallbackHandler.items = new ItemList<Object>();
                // Slot 1 carries the updater into the callbacks. Slot 0 is read there as the value
                // delivered when the handler fires.
                updater.fallbackHandler.items.put(1, updater);
                updater.fallbackHandler.listener = new ActionListener() {
                    @Override
                    public void onTouchEvent(final ItemList<Object> cslc1) {
                        ExchangeRateUpdater _updater0 = null;
                        try {
                            _updater0 = (ExchangeRateUpdater) getItem(cslc1, 1);

                            RateRequest rateRequest = new RateRequest();
                            final ExchangeRateUpdater updater0 = _updater0;
                            rateRequest.doneHandler = new ActionItem();
                            rateRequest.doneHandler.items = new ItemList<Object>();
                            rateRequest.doneHandler.items.put(1, updater0);
                            // Cancel path: slot 0 holds the reason text. The finally block
                            // completes the updater's doneHandler even if showing the reason
                            // throws.
                            rateRequest.doneHandler.listener = new ActionListener() {
                                @Override
                                public void onTouchEvent(final ItemList<Object> cslc) {
                                    ExchangeRateUpdater _updater = null;
                                    try {
                                        String reason = (String) getItem(cslc, 0);
                                        _updater = (ExchangeRateUpdater) getItem(cslc, 1);
                                        appState.showCanceled(reason);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (_updater != null) {
                                            if (_updater.doneHandler != null) {
                                                _updater.doneHandler.complete();
                                            }
                                        }
                                    }
                                }
                            };
                            rateRequest.fallbackHandler = new ActionItem();
                            rateRequest.fallbackHandler.items = new ItemList<Object>();
                            rateRequest.fallbackHandler.items.put(1, updater0);
                            // Success path of the request: slot 0 holds the rate as a string.
                            rateRequest.fallbackHandler.listener = new ActionListener() {
                                @Override
                                public void onTouchEvent(final ItemList<Object> cslc) {
                                    ExchangeRateUpdater _updater = null;
                                    try {
                                        String dollar = (String) getItem(cslc, 0);
                                        _updater = (ExchangeRateUpdater) getItem(cslc, 1);

                                        // Rate is shown with two decimals.
                                        dollar = Util.formatDecimals(dollar, 2);
                                        showExchangeRate(dollar);

                                        if (english) {
                                            appState.showToast("Success: Updated dollar exchange rate");
                                        } else {
                                            appState.showToast("성공: 달러 환율 업데이트");
                                        }

                                        // Arms the cooldown for later fallback runs.
                                        rateUpdated = true;
                                        lastUpdateTime = System.currentTimeMillis();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (_updater != null) {
                                            if (_updater.doneHandler != null) {
                                                _updater.doneHandler.complete();
                                            }
                                        }
                                    }
                                }
                            };

                            if (rateUpdated) {
                                // Zero means no success time has been recorded yet.
                                if (lastUpdateTime > 0) {
                                    long updateDelta = System.currentTimeMillis() - lastUpdateTime;
                                    // 3,600,000 + 60,000 = 3,660,000 ms, one hour and one minute.
                                    // If the last success was 45 minutes ago (2,700,000 ms),
                                    // 960,000 ms (16 minutes) remain.
                                    long renewalDelta = 60 * 60 * 1000 + 1000 * 60;
                                    if (updateDelta < renewalDelta) {
                                        CooldownTimer timer = new CooldownTimer();
                                        timer.remaining = renewalDelta - updateDelta;
                                        timer.start();

                                        if (english) {
                                            appState.showCanceled("Long-Time Update Server: It can be renewed 1 hour + 1 minute after the last update.\nCan be renewed in " + timer.describe() + ".");
                                        } else {
                                            appState.showCanceled("장시간 갱신 서버: 마지막 갱신 후 1시간 1분 후에 갱신 가능합니다.\n" + timer.describeShort() + " 후에 갱신 가능합니다.");
                                        }
                                        // Skips rateRequest.start(). The catch below still
                                        // completes the doneHandler, so the refresh callback runs
                                        // without a new request.
                                        throw new Exception("limit time");
                                    }
                                }
                            }

                            rateRequest.start();

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (_updater0 != null) {
                                try {
                                    if (_updater0.doneHandler != null) {
                                        _updater0.doneHandler.complete();
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                };
            } else {
                // With redraw disabled, the fallback only reports failure and never completes
                // doneHandler.
                updater.fallbackHandler = new ActionItem();
                updater.fallbackHandler.listener = new ActionListener() {
                    @Override
                    public void onTouchEvent(final ItemList<Object> cslc) {
                        try {
                            if (english) {
                                appState.showToast("Failed to update dollar: failed to update dollar due to server instability or unknown cause");
                            } else {
                                appState.showToast("달러 갱신 실패: 서버 불안정 및 알 수 없는 원인으로 달러를 갱신하지 못했습니다");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            updater.fetchExchangeRate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Expands a number written in E notation into plain digits.
    String expandScientific(String number) {
        try {
            // Only E followed by '+' or '-' and a nonzero digit run is rewritten; anything else
            // comes back unchanged. The sign is not used: the digit run is always treated as a
            // count of places to shift right.
            if (Util.isNumeric(number)) {
                int posLastZero = 0;
                int first = 0;
                int posDot = 0;
                int zeroCount = 0;
                int count = number.length();
                for (int n = 0; n < count; n++) {
                    char ch = number.charAt(n);
                    if (ch == '.') {
                        posDot = n;
                    } else if (ch == 'E') {
                        int neighbor = n + 1;
                        if (neighbor < count) {
                            neighbor = number.charAt(neighbor);
                            // E+ or E-
                            if (neighbor == '+' || neighbor == '-') {
                                neighbor = n + 2;
                                if (neighbor < count) {
                                    for (int i = neighbor; i < count; i++) {
                                        char digit = number.charAt(i);
                                        if (Util.isDigit(digit)) {
                                            // 48 is the code of '0'. Parsing stops at the first
                                            // non-digit.
                                            zeroCount = zeroCount * 10 + ((int) digit - 48);
                                        } else {
                                            break;
                                        }
                                    }
                                    if (zeroCount > 0) {
                                        // Records where the mantissa ends; it stays 0 when the
                                        // exponent is zero or missing.
                                        posLastZero = n;
                                    }
                                }
                            }
                        }
                    }
                }

                // A dot at index 0, or no dot, skips the shift branch.
                if (posDot > 0) {
                    if (zeroCount > 0) {
                        if (posLastZero > 0) {
                            StringBuilder sb = new StringBuilder();

                            int c = 0;
                            boolean done = false;
                            boolean closing = false;
                            // Copies the integer part, then the fraction digits, placing the dot
                            // after as many fraction digits as the exponent. For example,
                            // "1.2345E+2" gives "123.45".
                            for (int i = first; i < posLastZero; i++) {
                                char ch = number.charAt(i);
                                if (closing) {
                                    sb.append(ch);
                                    if (Util.isDigit(ch)) {
                                        c++;
                                        if (!done) {
                                            if (c == zeroCount) {
                                                sb.append('.');
                                                done = true;
                                            }
                                        }
                                    }
                                } else {
                                    if (ch == '.') {
                                        closing = true;
                                    } else {
                                        sb.append(ch);
                                    }
                                }
                            }

                            // Too few fraction digits: pads zeros for the rest. For example,
                            // "1.5E+3" copies "15", then appends two zeros, giving "1500".
                            if (!done) {
                                if (zeroCount > c) {
                                    zeroCount -= c;
                                }
                                for (int i = 0; i < zeroCount; i++) {
                                    sb.append('0');
                                }
                            }

                            return sb.toString();
                        }
                    }
                } else if (posLastZero == 1) {
                    char ch = number.charAt(0);
                    if (ch == '0') {
                        return "0";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for non-numeric input, for any case not rewritten above, and after an exception.
        return number;
    }

}
