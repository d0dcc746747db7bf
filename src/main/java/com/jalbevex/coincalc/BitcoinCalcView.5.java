package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {
    CalcModel.Button2 basePanel;
    HostActivity activity;
    // true : 영어, false : 한글
    public boolean english;
    public int basePrice;
    AppState appState;
    ViewFactory viewFactory;


    boolean updateQuote(String price, String bidKRW) {
        // Returns true only when a non-empty price was stored. A bid alone updates slot 3 but
        // still returns false.
        boolean commandFlag = false;

        try {
            if (basePanel != null) {
                // The output is set up lazily on first use. The check below skips the update if it
                // is still null afterwards.
                if (basePanel.output == null)
                    setupPriceChart();

                if (basePanel.output != null) {
                    if (Util.isNotEmpty(price)) {
                        if (english)
                            basePanel.output.put(2, "1BTC=" + price);
                        else
                            basePanel.output.put(2, "1BTC=" + price + "원");
                        // The label in slot 2 is written before parsing. If parsing throws, the
                        // label already shows the new price, basePrice keeps its old value and
                        // false is returned.
                        this.basePrice = Util.parseInt(price);
                        commandFlag = true;
                    }

                    if (Util.isNotEmpty(bidKRW)) {
                        basePanel.output.put(3, bidKRW);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return commandFlag;
    }


    boolean isZeroValue(String text) {
        // After separators are stripped, blank text and text made only of '0' count as zero. Any
        // other character left gives false, and so does an exception.
        boolean commandFlag = false;

        try {
            text = Util.stripSeparators(text);
            if (Util.isBlank(text)) {
                commandFlag = true;
            } else {
                int pos, len = text.length();
                char ch;
                for (pos = 0; pos < len; pos++) {
                    ch = text.charAt(pos);
                    if (ch != '0')
                        break;
                }
                if (pos == len)
                    commandFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return commandFlag;
    }


    // str --> new String[ original number(positive integer), significant part]
    String[] splitDecimal(String str) {
        // Digits are collected and every other character except '.' is dropped, so "-1,234.50"
        // gives {"1234", "50"}. Returns null when the text holds no digit at all.
        String[] values = null;

        try {
            if (Util.isNotEmpty(str)) {
                StringBuilder sb = null;
                int pos, len = str.length();
                char ch;
                for (pos = 0; pos < len; pos++) {
                    ch = str.charAt(pos);
                    if (ch == '.') {
                        if (sb != null) {
                            int size = sb.length();
                            // Only the first '.' that follows at least one digit splits the
                            // number. Later dots are skipped and their digits join the fraction,
                            // so "1.2.3" gives {"1", "23"}. A leading dot is ignored, so ".5"
                            // gives {"5", null}.
                            if (size > 0 && values == null) {
                                values = new String[2];
                                values[0] = sb.toString();
                                // Clearing the buffer makes the fraction start empty after the
                                // split.
                                sb.delete(0, size);
                            }
                        }
                    } else if (Util.isDigit(ch)) {
                        if (sb == null)
                            sb = new StringBuilder();
                        sb.append(ch);
                    }
                }
                if (values != null) {
                    if (sb != null && sb.length() > 0) {
                        values[1] = sb.toString();
                        // An all-zero fraction is dropped, so "12.00" and "12." both give {"12",
                        // null}.
                        if (isZeroValue(values[1]))
                            values[1] = null;
                    }
                } else {
                    if (sb != null && sb.length() > 0) {
                        values = new String[2];
                        values[0] = sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            values = null;
        }

        return values;
    }


    // true: integer또는 num형식으로 변환이 불가
    boolean isMalformedNumber(String str) {
        // True for null or empty text, for any character other than a digit or '.', for a second
        // '.', or when no digit appears (a lone "."). "5." and ".5" pass, while a sign or a
        // thousands separator makes the text malformed.
        boolean commandFlag = false;

        try {
            if (Util.isNotEmpty(str)) {
                boolean firstFlag = false, integerFlag = false;
                char ch;
                int pos, len = str.length();
                for (pos = 0; pos < len; pos++) {
                    ch = str.charAt(pos);
                    if (Util.isDigit(ch))
                        firstFlag = true;
                    else if (ch == '.') {
                        if (integerFlag) {
                            commandFlag = true;
                            break;
                        } else
                            integerFlag = true;
                    } else {
                        commandFlag = true;
                        break;
                    }
                }

                // Only a dot was seen, so there is no number.
                if (!commandFlag && !firstFlag)
                    commandFlag = true;
            } else
                commandFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
            commandFlag = true;
        }

        return commandFlag;
    }


    // true : 시간관련 단어 포함
    boolean containsTimeUnit(String str) {
        // An occurrence anywhere in the text counts, so plurals such as "hours" also match. The
        // word list is chosen by the english field, not by a parameter.
        boolean commandFlag = false;

        try {
            if (Util.isNotEmpty(str)) {
                int pos, len = str.length();
                for (pos = 0; pos < len; pos++) {
                    if (english) {
                        if (Util.matchesAt(str, pos, "second")) {
                            commandFlag = true;
                            break;
                        } else if (Util.matchesAt(str, pos, "minute")) {
                            commandFlag = true;
                            break;
                        } else if (Util.matchesAt(str, pos, "hour")) {
                            commandFlag = true;
                            break;
                        } else if (Util.matchesAt(str, pos, "millisecond")) {
                            commandFlag = true;
                            break;
                        }
                    } else {
                        if (Util.matchesAt(str, pos, "초")) {
                            commandFlag = true;
                            break;
                        } else if (Util.matchesAt(str, pos, "분")) {
                            commandFlag = true;
                            break;
                        } else if (Util.matchesAt(str, pos, "시간")) {
                            commandFlag = true;
                            break;
                        } else if (Util.matchesAt(str, pos, "밀리초")) {
                            commandFlag = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return commandFlag;
    }


    void showPositionSimulator(boolean englishFlag) {
        try {
            PopupDialog dialog = new PopupDialog(activity);
            EditText entryItem, quantityItem, bidItem;
            View description = englishFlag ? viewFactory.createTextView("This function allows you to set a position and adjust virtual fluctuations to calculate the change in profit or loss of a position.") : viewFactory.createTextView("이 기능은 포지션을 설정하고 가상으로 등락을 조정하여 포지션의 손익 변화를 미리 계산해볼 수 있는 기능입니다");
            if (englishFlag)
                entryItem = viewFactory.createEditText(" [ Position Entry Price ]");
            else
                entryItem = viewFactory.createEditText(" [ 포지션 진입 가격 ]");
            setSignedDecimalInput(entryItem);
            if (englishFlag)
                quantityItem = viewFactory.createEditText(" [ Position Quantity ]");
            else
                quantityItem = viewFactory.createEditText(" [ 포지션 수량 ]");
            setSignedDecimalInput(quantityItem);
            if (englishFlag)
                bidItem = viewFactory.createEditText(" [ option: bid unit ]");
            else
                bidItem = viewFactory.createEditText(" [ 옵션: 호가 단위 ]");
            setSignedDecimalInput(bidItem);


            String text = englishFlag ? "Start" : "시 작";
            Util.ActionButton actionBtn = new Util.ActionButton(activity, text);
            actionBtn.show();


            // Slots 0-2 hold the three inputs and slot 3 holds the dialog. The listener reads them
            // back by the same indexes, so both places must change together.
            actionBtn.item = new Util.ActionItem();
            actionBtn.item.items = new Util.ItemList<Object>();
            actionBtn.item.items.put(0, entryItem);
            actionBtn.item.items.put(1, quantityItem);
            actionBtn.item.items.put(2, bidItem);
            actionBtn.item.items.put(3, dialog);
            actionBtn.item.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> list) {
                    try {
                        EditText entryInput = (EditText) getItem(list, 0);
                        EditText quantityInput = (EditText) getItem(list, 1);
                        EditText bidInput = (EditText) getItem(list, 2);
                        PopupDialog ad = (PopupDialog) getItem(list, 3);


                        String value = Util.formatNumber(Util.getText(entryInput), 0);
                        if (Util.isBlank(value)) {
                            if (english)
                                appState.showCanceled("Please enter the entry price for the position");
                            else
                                appState.showCanceled("포지션 진입 가격을 입력해 주십시오");
                        } else {
                            String queryKey = Util.stripSeparators(Util.getText(quantityInput));
                            if (Util.isBlank(queryKey)) {
                                if (english)
                                    appState.showCanceled("Please enter the quantity of position");
                                else
                                    appState.showCanceled("포지션 수량을 입력해 주십시오");
                            } else {
                                // The key passed on is "entry,quantity", with ",bid" appended only
                                // when a bid unit was entered.
                                String key = value + "," + queryKey;
                                value = Util.stripSeparators(Util.getText(bidInput));
                                if (Util.isNotEmpty(value))
                                    key += "," + value;


                                // The dialog is closed before the input is applied.
                                if (ad != null)
                                    ad.dismiss();
                                applyPriceInput(key);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


            // The array order sets the dialog layout: the description, then the three inputs, then
            // the start button.
            View view[] = {description, null, null, null, actionBtn.view};
            view[1] = entryItem;
            view[2] = quantityItem;
            view[3] = bidItem;
            dialog.checkItem = new Util.ActionItem();
            dialog.checkItem.items = new Util.ItemList<Object>();
            // The current language is kept in slot 3 so the toggle can reopen the simulator in the
            // other language.
            dialog.checkItem.items.put(3, englishFlag);
            dialog.checkItem.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> list) {
                    try {
                        boolean checked = (Boolean) getItem(list, 3);
                        showPositionSimulator(!checked);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


            dialog.entryItem = new Util.ActionItem();
            dialog.entryItem.items = new Util.ItemList<Object>();
            dialog.entryItem.items.put(0, entryItem);
            dialog.entryItem.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> list) {
                    try {
                        final EditText entryInput = (EditText) getItem(list, 0);


                        Util.DelayedTask task = new Util.DelayedTask();
                        task.items = new Util.ItemList<Object>();
                        task.items.put(0, entryInput);
                        task.callback = new Util.DataListener() {
                            @Override
                            public void onResult(Util.ItemList<Object> list) {
                                try {
                                    EditText entryInput = (EditText) getItem(list, 0);
                                    if (activity != null)
                                        activity.showKeyboard(entryInput);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The keyboard request runs in the callback after 100 ms. Activity is
                        // checked for null at that point, not when the task is scheduled.
                        task.run(100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


            if (englishFlag)
                dialog.show(false, 0, "position simulator", "close", "korean", null, view);
            else
                dialog.show(false, 0, "포지션 시뮬레이터", "[ 닫 기 ]", "english", null, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
