package com.jalbevex.coincalc;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.firebase.storage.StorageReference;
import java.math.BigDecimal;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback
{


    AppState appState;
    Util.PriceText display;
    HostActivity activity;
    public boolean english;
    public boolean cgUp, bnUp, bnDown;
    AlertDialog dialog1, dialog2;
    ViewFactory viewFactory;
    public boolean animating;
    float exchangeRate;
    char decimalSep;

    Util.ItemList<CurrencyAmount> operands;
    public boolean fullScreen;
    String currencyCode;

    CalcModel.Button2 calcHolder;
    CalcModel.Button2 cursorPanel;






    /**
     * silent suppresses error dialogs, loop retries through refreshPrice, and worker is passed on
     * to ResultProcessor. The do/while(false) is a block that break leaves when offline.
     */
    void fetchPrices(final boolean silent, final boolean loop, final boolean worker) {
        try {
            boolean fail = true;
            do {
                if (!Util.isNetworkConnected(appState.appContext)) {
                    break;
                }

                // The request runs on a new thread, so this method returns before any result.
                // Outcomes arrive only through onSuccess and onError.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            RateRequest request = new RateRequest();

                            // CoinGecko is tried first, and only when not animating and cgUp is
                            // set. Binance is used only when CoinGecko is skipped, bnUp is set and
                            // bnDown is not. With neither, loop retries through refreshPrice;
                            // otherwise a non-silent call shows the closed-servers notice.
                            if (!animating && cgUp) {
                                long time1 = System.currentTimeMillis();

                                // at most one request per minute
                                if (Util.fileExists(appState.storagePath + "lrbpc.dat")) {
                                    long time2 = Util.readLong(appState.storagePath + "lrbpc.dat", 0);

                                    // A stored time later than now never blocks, so the cooldown
                                    // applies only when the last request is between 0 and 60000 ms
                                    // old. Example: stored 1,000,000 and now 1,045,000 gives diff
                                    // 45000 and a wait of 15000 ms.
                                    if (time1 > time2 && ((time1 - time2) < 60000))
                                    {
                                        long diff = time1 - time2;
                                        Util.CooldownTimer timer = new Util.CooldownTimer();
                                        timer.remainingMillis = (60000 - diff);
                                        timer.compute();

                                        if (english)
                                            appState.showToast("Pending: Renewable after " + timer.formatEnglish());
                                        else
                                            appState.showToast("보류: " + timer.format() + " 이후 갱신 가능");

                                        // Returning here ends the thread with no request and no
                                        // retry, even when loop is set.
                                        return;
                                    }
                                }




                                request.onSuccess = new Util.DataListener() {
                                    @Override
                                    public void onResult(Util.ItemList<Object> data) {
                                        try {
                                            decimalSep = 'C';
                                            new ResultProcessor(data, silent, worker).startParsing();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                request.onError = new Util.ActionItem();
                                request.onError.listener = new Util.ActionListener() {
                                    @Override
                                    public void onTouchEvent(Util.ItemList<Object> data) {
                                        try {
                                            if (!silent) {
                                                if (english)
                                                    new AlertDialogHelper(appState.appContext).showError("Error: Failed to get bitcoin price.\nPlease try again later.");
                                                else
                                                    new AlertDialogHelper(appState.appContext).showError("실패: 비트코인 가격을 가져오지 못했습니다.\n나중에 다시 시도해 주십시오.");
                                            }

                                            // With loop set, a failed request leads to another
                                            // attempt through refreshPrice, even when silent.
                                            if (loop)
                                                refreshPrice();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            appState.showCanceled(e.getMessage());
                                        }
                                    }
                                };


                                // The timestamp is saved before the request goes out, so a request
                                // that then fails still starts the one-minute wait.
                                Util.writeLong(time1, appState.storagePath, "lrbpc.dat", 0);
                                request.fetchUrl("https://api.coingecko.com/api/v3/coins/markets?vs_currency=krw&ids=bitcoin");
                            }
                            else if (!bnDown && bnUp) {
                                long time1 = System.currentTimeMillis();

                                // at most one request per minute
                                if (Util.fileExists(appState.storagePath + "lrbpb.dat")) {
                                    long time2 = Util.readLong(appState.storagePath + "lrbpb.dat", 0);

                                    if (time1 > time2 && ((time1 - time2) < 60000))
                                    {
                                        long diff = time1 - time2;
                                        Util.CooldownTimer timer = new Util.CooldownTimer();
                                        timer.remainingMillis = (60000 - diff);
                                        timer.compute();

                                        if (english)
                                            appState.showToast("Pending: Renewable after " + timer.formatEnglish());
                                        else
                                            appState.showToast("보류: " + timer.format() + " 이후 갱신 가능");

                                        return;
                                    }
                                }




                                request.onSuccess = new Util.DataListener() {
                                    @Override
                                    public void onResult(Util.ItemList<Object> data) {


                                        try {
                                            String response = (String) getItem(data, 0);
                                            // Each piece runs from "sym" to the next "}", so one
                                            // piece is expected per ticker object. The symbol
                                            // value is read after "bol\":\"" and the price after
                                            // "price\":\"".
                                            String[] items = Util.splitBetween(response, 0, "sym", "}");

                                            if (items != null) {
                                                PriceQuote[] priceList = new PriceQuote[items.length];

                                                for (int i = 0; i < items.length; i++)
                                                {
                                                    if (items[i] == null)
                                                        continue;

                                                    priceList[i] = new PriceQuote();

                                                    priceList[i].ask = Util.substringBetween(items[i], 0, "bol\":\"", "\"");
                                                    priceList[i].bid = Util.substringBetween(items[i], 0, "price\":\"", "\"");
                                                }


                                                String result = null;

                                                for (int i = 0; i < priceList.length; i++)
                                                {
                                                    // Only the first BTCFDUSD entry is used; null slots
                                                    // left by skipped pieces are passed over.
                                                    if (priceList[i] != null && Util.textEquals("BTCFDUSD", priceList[i].ask))
                                                    {
                                                        // The quote price is converted by exchangeRate and
                                                        // rounded to two decimals before stripDecimals.
                                                        // Example: 60000.5 × 1300 gives 78000650.00.
                                                        double rate = Util.parseNumber(priceList[i].bid) * exchangeRate;
                                                        String last = Util.formatDecimal(rate, 2);

                                                        result = stripDecimals(last);
                                                        break;
                                                    }
                                                }


                                                // When no BTCFDUSD entry is found or its price is
                                                // empty, the display and decimalSep stay as they
                                                // were.
                                                if (Util.isNotEmpty(result))
                                                {
                                                    // 'B' marks a price that came from Binance; the
                                                    // CoinGecko path sets 'C' before parsing.
                                                    decimalSep = 'B';
                                                    applyPrice(result, false, false);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                request.onError = new Util.ActionItem();
                                request.onError.listener = new Util.ActionListener() {
                                    @Override
                                    public void onTouchEvent(Util.ItemList<Object> data) {
                                        try {
                                            if (!silent) {
                                                if (english)
                                                    new AlertDialogHelper(appState.appContext).showError("Error: Failed to get bitcoin price.\nPlease try again later.");
                                                else
                                                    new AlertDialogHelper(appState.appContext).showError("실패: 비트코인 가격을 가져오지 못했습니다.\n나중에 다시 시도해 주십시오.");
                                            }

                                            if (loop)
                                                refreshPrice();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            appState.showCanceled(e.getMessage());
                                        }
                                    }
                                };


                                Util.writeLong(time1, appState.storagePath, "lrbpb.dat", 0);
                                request.fetchUrl("https://api.binance.com/api/v3/ticker/price");
                            }
                            else if (loop)
                                refreshPrice();
                            else if (!silent)
                                appState.showCanceled("죄송합니다.\n현재 모든 온라인 서버가 닫혀있습니다.(점검 또는 일시적 폐쇄)\n나중에 다시 시도해 주세요.\n(Sorry. All online servers are currently closed (maintenance or temporary closure).\nPlease try again later.)");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                // Reaching here only means the thread was started. The "not connected" message
                // covers the connectivity check, not request errors.
                fail = false;
            } while (false);


            if (fail)
            {
                if (!silent)
                {
                    if(english)
                        new AlertDialogHelper(appState.appContext).showMessage("fail", "Cannot request data because not connected to the internet", "close");
                    else
                        new AlertDialogHelper(appState.appContext).showMessage("실패", "인터넷에 연결되어 있지 않아 데이터를 요청할 수 없습니다", "[ 닫 기 ]");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showMenu is reached on every path: offline, download failure and download success.
     */
    void loadStylesheet()
    {
        try {
            do {
                if (!Util.isNetworkConnected(activity))
                    break;

                FirebaseStorageUtil.StorageHelper dxBuilder = new FirebaseStorageUtil.StorageHelper();
                StorageReference storageRef = dxBuilder.getRootReference().child("css.phn");


                dxBuilder.onFailure = new Util.DataListener() {
                    @Override
                    public void onResult(Util.ItemList<Object> data) {
                        try {
                            showMenu();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };




                dxBuilder.onSuccess = new Util.DataListener() {
                    @Override
                    public void onResult(Util.ItemList<Object> data) {
                        try {
                            byte[] bytes = (byte[]) getItem(data, 0);

                            // A null payload keeps the previous currencyCode; otherwise the
                            // downloaded bytes replace it.
                            if (bytes != null)
                                currencyCode = Util.bytesToString(bytes);

                            showMenu();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };


                dxBuilder.download(storageRef, false);
                return;
            } while (false);


            showMenu();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Any open guide dialog is dismissed first, so only one is shown at a time. The second slot of
     * layout1 stays null.
     */
    void showMenu() throws Exception
    {
        if (dialog2 != null)
            dialog2.dismiss();

        dialog2 = new AlertDialog(activity);
        String text = getHelpText();

        View[] layout1 = new View[2];
        layout1[0] = viewFactory.createTextView(text);

        if (english)
            dialog2.showDialog(false, 0, "user guide", "close", null, null, layout1);
        else
            dialog2.showDialog(false, 0, "매뉴얼", "[ 닫 기 ]", null, null, layout1);






        // dialog1 is dismissed after the guide opens and the field is cleared, so later calls skip
        // it.
        if (dialog1 != null) {
            dialog1.dismiss();
            dialog1 = null;
        }
    }




    /**
     * Returns null for empty input. If no character passes isNumberChar, i ends at -1 and is
     * clamped to 0, so the first character is kept. For example, "ab" gives "a" when neither
     * character passes.
     */
    String trimTrailing(String value) throws Exception
    {
        if (Util.isEmpty(value))
            return null;

        int i = value.length() - 1;
        boolean b = false;

        // drop trailing characters that are not part of a number
        for (; i >= 0; --i)
        {
            if (Util.isNumberChar(value.charAt(i)))
                break;

            b = true;
        }

        i = i >= 0 ? i : 0;
        value = b ? value.substring(0, i + 1) : value;

        return value;
    }







    void appendDigit(char value)
    {
        try {
            String text, temp;
            boolean retainLast = false;


            // Typing leaves full-screen mode and blanks label slot 1 of calcHolder.
            if (fullScreen)
            {
                fullScreen = false;
                calcHolder.label.setValue(1, "");
            }


            // In cursor mode 0 the digit overwrites the last character of the display instead of
            // going through the fraction handling below.
            retainLast = cursorPanel != null && cursorPanel.state != null && cursorPanel.state.mode == 0;


            text = display.getString();


            // A display carrying a BTC or USD label is cleared together with the operands, so the
            // digit starts a new entry.
            if (Util.contains(text, "BTC") || Util.contains(text, "USD"))
            {
                clearDisplay();

                if (operands != null)
                    operands.clear();

                text = display.getString();
            }








            if (retainLast)
            {
                text = Util.stripFormatting(text, false, false);
                temp = Util.replaceCharAt(text, value, text.length() - 1);

                display.setString(temp);
            }
            else
            {
                // trim the fraction part
                DecimalParts nums = new DecimalParts(text);

                nums.trimFraction();









                // pad the fraction part
                nums.padFraction(value, 7);




                // The integer and fraction parts are always joined with '.', whatever decimalSep
                // holds.
                String result = nums.getIntegerPart() + "." + nums.getFractionPart();
                display.setString(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns text up to the first match of value. It returns the whole text when there is no
     * match, "" when the match is at 0, and text unchanged if either argument is null. Example:
     * ("1,234 KRW", " ") gives "1,234".
     */
    String substringBefore(String text, String value) throws Exception
    {
        if (text == null || value == null)
            return text;

        int len = text.length();
        StringBuilder xbuilder = new StringBuilder();

        for (int i = 0; i < len; ++i)
        {
            if (Util.matchesAt(text, i, value))
                break;

            xbuilder.append(text.charAt(i));
        }


        return xbuilder.toString();
    }

    /**
     * Pairs an operator character with a BigDecimal amount. A list of these is held in operands
     * and is cleared together with the display.
     */
    class CurrencyAmount
    {
        char operator;
        BigDecimal amount;
    }


    /**
     * In the Binance path, ask holds the symbol text and bid holds the price text; read them by
     * that use, not by their names.
     */
    class PriceQuote
    {
        public String bid;
        public String ask;
    }
}
