package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The won price of 1 BTC used by the BTC key. It is set from the price dialog and holds whole
     * won only.
     */
    public int basePrice; //시세
    private SurfaceHolder surfaceHolder;
    public RenderThread renderThread;
    public boolean allowRedraw = true;
    public int screenWidth; //가로
    public int screenHeight; //세로
    CalcLayout.PriceCell backgroundPanel; //배경
    Util.PriceText display; //상단 디스플레이
    ViewFactory viewFactory;
    Util.ItemList<CalcLayout.PriceCell> keypadButtons; //키패드 버튼 리스트
    CalcLayout.PriceCell basePanel; //비트코인화폐 버튼
    CalcLayout.PriceCell ratePanel; //달러 버튼
    Util.ItemList<CalcLayout.PriceCell> activePanels;
    CalcLayout.PriceCell calcHolder;
    HostActivity activity;
    CalcLayout.PriceCell cursorPanel;
    CalcLayout.PriceCell clearButton;
    AppState appState;
    CalcLayout.PriceCell numberPanel;
    CalcLayout.PriceCell gridPanel;
    CalcLayout.PriceCell percentPanel;
    CalcLayout.PriceCell rateToggle;
    CalcLayout.PriceCell inactivePanel;
    CalcLayout.PriceCell dotPanel;
    CalcLayout.PriceCell equalsPanel;
    AlertDialog dialog2;
    String statusText;
    String btcAmount;
    /**
     * lastProgress is the seek bar progress restored when the position simulation ends.
     */
    public int lastProgress;
    /**
     * rateApplied is set when a BTC conversion moved the seek bar to 50.
     */
    public boolean rateApplied;
    public boolean isEnabled;
    public boolean english;

    /**
     * A non-null parsedValues lets the rate toggle flip even without a BTC conversion on the
     * display. Ending the simulation sets it back to null.
     */
    int[] parsedValues;
    BigDecimal baseValue;

    /**
     * operands is the pending operand list. It is filled in key order and emptied by the clear key
     * and after a successful run.
     */
    Util.ItemList<CurrencyAmount> operands; //금액 연산목록
    /**
     * fullScreen is true while the display still shows the result of the last run.
     */
    public boolean fullScreen;
    BigDecimal hundredValue;

    CalcLayout.PriceCell digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9, digit0;

    /**
     * CurrencyAmount is one pending operand together with the operator typed after it: '+', '-',
     * '*', '/' or '%'. The run key adds the last operand without an operator.
     */
    class CurrencyAmount {
        BigDecimal amount;
        char operator; //연산자
    }

    /**
     * buildScreen builds every cell and key and wires their listeners. backgroundPanel,
     * activePanels, appState and activity must already be set. The whole build shares one catch,
     * so an exception stops all later cells from being created.
     */
    public void buildScreen() {

        try {
            // English is used only when lang.dat exists and its first int is 2. Any other value,
            // or no file, keeps Korean text.
            this.english = false;
            if (Util.fileExists(this.appState.storagePath + "lang.dat") &&
                    Util.readFileInt(this.appState.storagePath + "lang.dat", 0) == 2) {
                this.english = true;
            }

            this.basePanel = this.backgroundPanel.createCell(R.drawable.bitcoin,
                    percent(this.screenWidth, 9),
                    percent(this.screenHeight, 8));
            this.basePanel.setPosition(percent(this.screenWidth, 5),
                    (int) percentFloat(this.screenHeight, 8.5f));

            setupPriceChart();

            // 비트코인 가격 메뉴
            this.basePanel.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // Only one price menu is kept in dialog2. Opening it again dismisses the
                        // previous one first.
                        if (BitcoinCalcView.this.dialog2 != null) {
                            BitcoinCalcView.this.dialog2.dismiss();
                            BitcoinCalcView.this.dialog2 = null;
                        }

                        // dialog2 is kept in a field so the refresh button can close this menu
                        // after starting an update.
                        BitcoinCalcView.this.dialog2 = new AlertDialog(BitcoinCalcView.this.activity);

                        String title1 = BitcoinCalcView.this.english ?
                                "Bitcoin Pricing" : "비트코인 가격 설정";
                        String title3 = BitcoinCalcView.this.english ?
                                "* Must read about\nmarket price" : "* 시세 관련 필독 사항";
                        String title4 = BitcoinCalcView.this.english ?
                                "Bitcoin Price Search" : "비트코인 시세 검색";
                        String title5 = BitcoinCalcView.this.english ?
                                "Enter price directly" : "가격 직접 입력";
                        String title6 = BitcoinCalcView.this.english ?
                                "Bitcoin price update" : "비트코인 가격 갱신";

                        // Six slots fit the most views this menu can hold. Without the
                        // price-setting button, only five are filled and the last slot stays null.
                        View[] views = new View[6];
                        int index = 0;

                        // 가격이 아직 없으면 가격 설정 버튼 추가
                        try {
                            // The price-setting button is offered only while slot 2, the price
                            // text, is empty. Once a price is shown, updating goes through the
                            // refresh button instead.
                            if (BitcoinCalcView.this.basePanel != null &&
                                    BitcoinCalcView.this.basePanel.values != null &&
                                    Util.isEmpty(BitcoinCalcView.this.basePanel.values.get(2))) {

                                Util.ActionButton btn1 = new Util.ActionButton(BitcoinCalcView.this.activity, title1);
                                btn1.bindClick();
                                btn1.action = new Util.ActionItem();
                                btn1.action.listener = new Util.ActionListener() {
                                    @Override
                                    public void onTouchEvent(Util.ItemList<Object> items) {
                                        try {
                                            if (BitcoinCalcView.this.english) {
                                                BitcoinCalcView.this.appState.showToast("Start: Bitcoin Pricing");
                                            } else {
                                                BitcoinCalcView.this.appState.showToast("시작: 비트코인 가격 설정");
                                            }

                                            BitcoinCalcView.this.refreshPrice();
                                        }
                                        catch (Exception ex) { ex.printStackTrace(); }
                                    }
                                };
                                // index advances only when the optional button was added, so the
                                // remaining views move up a slot when it is absent.
                                views[index++] = btn1.button;
                            }
                        }
                        catch (Exception ex) { ex.printStackTrace(); }

                        views[index++] = BitcoinCalcView.this.viewFactory.createTextView(
                                "Powered by CoinGecko API\nhttps://www.coingecko.com/en/api");

                        Button btn3 = BitcoinCalcView.this.viewFactory.createButton(title3);
                        btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    AlertDialog dialog = new AlertDialog(BitcoinCalcView.this.activity);
                                    View[] tmpviews = new View[1];
                                    tmpviews[0] =
                                            BitcoinCalcView.this.viewFactory.createTextView(BitcoinCalcView.this.getDisclaimer());
                                    dialog.show(false, 0, null,
                                            BitcoinCalcView.this.getCloseLabel(), null, null, tmpviews);
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        });
                        views[index++] = btn3;

                        Button btn4 = BitcoinCalcView.this.viewFactory.createButton(title4);
                        btn4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (BitcoinCalcView.this.english) {
                                        BitcoinCalcView.this.activity.webSearch("bitcoin price");
                                    } else {
                                        BitcoinCalcView.this.activity.webSearch("비트코인 시세");
                                    }
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        });
                        views[index++] = btn4;

                        Button btn5 = BitcoinCalcView.this.viewFactory.createButton(title5);
                        btn5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    AlertDialog dialog = new AlertDialog(BitcoinCalcView.this.activity);
                                    View[] tmpviews = new View[1];

                                    String title2 = BitcoinCalcView.this.english ?
                                            " [ bitcoin price ]" : " [ 비트코인 가격 ]";
                                    tmpviews[0] = BitcoinCalcView.this.viewFactory.createEditText(title2);
                                    dialog.actionItem = new Util.ActionItem();
                                    dialog.actionItem.listener = new Util.ActionListener() {
                                        @Override
                                        public void onTouchEvent(Util.ItemList<Object> items) {
                                            try {
                                                // The dialog passes the entered text as item 0.
                                                // After trimming, empty text cancels without
                                                // changing the price.
                                                String str = (String)BitcoinCalcView.this.getItem(items, 0);
                                                str = Util.trim(str);
                                                if (Util.isEmpty(str)) { // cancel
                                                    if (BitcoinCalcView.this.english) {
                                                        BitcoinCalcView.this.appState.showToast(
                                                                "Cancel: No price entered");
                                                    } else {
                                                        BitcoinCalcView.this.appState.showToast("취소: 가격이 입력되지 않았습니다");
                                                    }
                                                    return;
                                                }

                                                // If basePanel has no values yet, the price chart is
                                                // set up again so slots 2 and 3 exist before they
                                                // are written.
                                                if (BitcoinCalcView.this.basePanel != null) {
                                                    if (BitcoinCalcView.this.basePanel.values == null) {
                                                        BitcoinCalcView.this.setupPriceChart();
                                                    }

                                                    if (BitcoinCalcView.this.basePanel.values != null) {
                                                        // basePrice is taken from the raw input. Slot 2
                                                        // shows the digit-grouped text with the won suffix,
                                                        // and slot 3 shows when it was applied.
                                                        BitcoinCalcView.this.basePrice = Util.parseInt(str);
                                                        str = Util.groupDigits(str, true);
                                                        str = "1BTC=" + str + "원"; // display price
                                                        BitcoinCalcView.this.basePanel.values.set(2, str); //가격표시

                                                        // display time
                                                        str = Util.formatNow(true);
                                                        BitcoinCalcView.this.basePanel.values.set(3, str); //시간표시

                                                        if (BitcoinCalcView.this.english) {
                                                            BitcoinCalcView.this.appState.showToast("Success: applied");
                                                        } else {
                                                            BitcoinCalcView.this.appState.showToast("성공: 적용");
                                                        }
                                                    }
                                                }
                                            }
                                            catch (Exception ex) { ex.printStackTrace(); }
                                        }
                                    };

                                    if (BitcoinCalcView.this.english) {
                                        dialog.show(false, 0, null, "cancel", "apply", null, tmpviews);
                                    } else {
                                        dialog.show(false, 0, null, "[ 취 소 ]", "[ 적 용 ]", null, tmpviews);
                                    }
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        });
                        views[index++] = btn5;

                        Button btn6 = BitcoinCalcView.this.viewFactory.createButton(title6);
                        btn6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (BitcoinCalcView.this.english) {
                                        new MessageDialog(BitcoinCalcView.this.appState.appContext).
                                                showMessage("Trying to update the bitcoin price");
                                    } else {
                                        new MessageDialog(BitcoinCalcView.this.appState.appContext).
                                                showMessage("비트코인 가격 갱신을 시도합니다");
                                    }

                                    BitcoinCalcView.this.loadRates(false,false, false);

                                    // dialog2 is set to null after dismissing, so the next open
                                    // does not dismiss a dialog that is already gone.
                                    if (BitcoinCalcView.this.dialog2 != null) {
                                        BitcoinCalcView.this.dialog2.dismiss();
                                        BitcoinCalcView.this.dialog2 = null;
                                    }
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        });
                        views[index++] = btn6;

                        BitcoinCalcView.this.dialog2.show(
                                false, 0, null,
                                BitcoinCalcView.this.getCloseLabel(), null, null, views);
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            });

            // 달러 상자 View
            this.ratePanel = this.backgroundPanel.createCell(R.drawable.dollar_one,
                    percent(this.screenWidth, 15),
                    percent(this.screenHeight, 6));
            this.ratePanel.setPosition(this.screenWidth / 2,
                    this.basePanel.getHeight() + percent(this.screenHeight, 1));

            this.ratePanel.setStroke(3, -16777216);
            // ratePanel has three slots. Slots 0 and 1 are labels, and slot 2 receives the rate
            // text that both conversion keys read.
            this.ratePanel.values = new Util.StoredValues(3);
            if (this.english) {
                this.ratePanel.values.set(0, "USD"); //달러
                this.ratePanel.values.set(1, "exchange rate"); //환율
            } else {
                this.ratePanel.values.set(0, "달러 환율");
                this.ratePanel.values.set(1, "(exchange rate)");
            }
            this.ratePanel.layoutText();

            this.ratePanel.offsetX += percent(this.screenWidth, 1);

            this.ratePanel.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        AlertDialog dialog = new AlertDialog(BitcoinCalcView.this.activity);
                        String title1 = BitcoinCalcView.this.english ?
                                "Dollar exchange rate update" : "달러 환율 갱신";
                        String title3 = BitcoinCalcView.this.english ?
                                "Dollar exchange rate internet search" : "달러 환율 인터넷 검색";
                        String title5 = BitcoinCalcView.this.english ?
                                "[ Option: Directly enter the USD exchange rate ]" : " [ 옵션: 달러 환율 직접 입력 ]";
                        String title6 = BitcoinCalcView.this.english ?
                                "↓ paste" : "↓ 붙여넣기";
                        String title7 = BitcoinCalcView.this.english ?
                                "↑ Apply entered exchange rate" : "↑ 입력한 환율 적용";

                        // All five slots are always filled: update, search, paste, the edit field
                        // and apply.
                        View[] views = new View[5];

                        Util.ActionButton btn1 = new Util.ActionButton(BitcoinCalcView.this.activity, title1);
                        btn1.bindClick();
                        btn1.action = new Util.ActionItem();
                        btn1.action.listener = new Util.ActionListener() {
                            @Override
                            public void onTouchEvent(Util.ItemList<Object> items) {
                                try {
                                    BitcoinCalcView.this.updateRate(true);
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        };

                        views[0] = btn1.button;

                        Util.ActionButton btn2 = new Util.ActionButton(BitcoinCalcView.this.activity, title3);
                        btn2.bindClick();
                        btn2.action = new Util.ActionItem();
                        btn2.action.listener = new Util.ActionListener() {
                            @Override
                            public void onTouchEvent(Util.ItemList<Object> items) {
                                try {
                                    if (BitcoinCalcView.this.english) {
                                        BitcoinCalcView.this.activity.webSearch("USD exchange rate");
                                    } else {
                                        BitcoinCalcView.this.activity.webSearch("달러환율");
                                    }
                                } catch (Exception ex) { ex.printStackTrace(); }
                            }
                        };
                        views[1] = btn2.button;

                        EditText edit = BitcoinCalcView.this.viewFactory.createEditText(title5);

                        Util.ActionButton btn3 = new Util.ActionButton(BitcoinCalcView.this.activity, title6);
                        btn3.bindClick();
                        btn3.action = new Util.ActionItem();
                        // Each button receives the EditText through its action args. The listener
                        // reads it back as item 0 instead of capturing it.
                        btn3.action.args = new Util.ItemList<>();
                        btn3.action.args.set(0, edit);

                        btn3.action.listener = new Util.ActionListener() {
                            @Override
                            public void onTouchEvent(Util.ItemList<Object> items) {
                                try {
                                    EditText edit = (EditText) BitcoinCalcView.this.getItem(items, 0);
                                    ClipboardHelper clipboardHelper = new ClipboardHelper(BitcoinCalcView.this.activity);
                                    String str = clipboardHelper.pasteText();

                                    if (Util.hasText(str)) {
                                        Util.setText(edit, str);
                                    } else {
                                        if (BitcoinCalcView.this.english) {
                                            BitcoinCalcView.this.appState.showToast("Cancel: No text copied");
                                        } else {
                                            BitcoinCalcView.this.appState.showToast("취소: 복사된 텍스트가 없습니다");
                                        }
                                    }
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        };
                        views[2] = btn3.button;
                        views[3] = edit;

                        Util.ActionButton btn4 = new Util.ActionButton(BitcoinCalcView.this.activity, title7);
                        btn4.bindClick();
                        btn4.action = new Util.ActionItem();
                        btn4.action.args = new Util.ItemList<>();
                        btn4.action.args.set(0, edit);
                        // The dialog is passed as item 1 so that applying a rate can close it. It
                        // is shown only after all five views are placed.
                        btn4.action.args.set(1, dialog);

                        btn4.action.listener = new Util.ActionListener() {
                            @Override
                            public void onTouchEvent(Util.ItemList<Object> items) {
                                try {
                                    EditText edit = (EditText)BitcoinCalcView.this.getItem(items, 0);
                                    AlertDialog dialog = (AlertDialog) BitcoinCalcView.this.getItem(items, 1);
                                    String str = Util.getText(edit);

                                    if (Util.hasText(str)) {
                                        // Only field 0 of the entered text is used as the rate. If
                                        // that field is empty, the entry counts as a wrong format.
                                        str = Util.fieldAt(str, 0);
                                        if (Util.hasText(str)) {
                                            BitcoinCalcView.this.showExchangeRate(str);
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }

                                            if (BitcoinCalcView.this.english) {
                                                BitcoinCalcView.this.appState.showToast(
                                                        "Success: USD exchange rate entered has been applied");
                                            } else {
                                                BitcoinCalcView.this.appState.showToast(
                                                        "성공: 입력한 달러 환율을 적용했습니다");
                                            }
                                        } else {
                                            if (BitcoinCalcView.this.english) {
                                                BitcoinCalcView.this.appState.showCanceled(
                                                        "wrong format was entered");
                                            } else {
                                                BitcoinCalcView.this.appState.showCanceled(
                                                        "잘못된 형식이 입력됐습니다");
                                            }
                                        }
                                    } else {
                                        if (BitcoinCalcView.this.english) {
                                            BitcoinCalcView.this.appState
                                                    .showCanceled("USD exchange rate has not been entered");
                                        } else {
                                            BitcoinCalcView.this.appState
                                                    .showCanceled("달러 환율이 입력되지 않았습니다");
                                        }
                                    }
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        };

                        views[4] = btn4.button;
                        dialog.show(false, 0, null,
                                BitcoinCalcView.this.getCloseLabel(), null, null, views);
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            });

            this.display = new Util.PriceText(this.appState.appContext, this.activity.mainLayout);
            this.calcHolder = this.display.setImage(percent(this.screenWidth, 90),
                    percent(this.screenHeight, 10),
                    R.drawable.board_calc);

            this.backgroundPanel.addChild(this.calcHolder); //중앙 하얀 화면(display) 그리기

            // calcHolder is the display board. Adding it to activePanels makes it respond as a
            // menu item.
            this.activePanels.add(this.calcHolder); // menu item

            this.display.setPosition(this.basePanel.getWidth(),
                    this.basePanel.state.getHeight() + percent(this.screenHeight, 1));

            // Default values are set only when the board has none yet. The title then sits in slot
            // 0 until the first operator key blanks it.
            if (this.calcHolder.values == null) {
                this.calcHolder.setStroke(3.5f, -16777216);
                if (this.english) {
                    this.statusText = "Bitcoin Calculator ver1.23";
                } else {
                    this.statusText = "비트코인 계산기 ver1.23";
                }
                // Slot 0 starts as the version title. The operator keys treat any non-numeric slot
                // 0 as replaceable.
                this.calcHolder.values = new Util.StoredValues(this.statusText);

                updateProgress();
            }

            Util.SeekBarController controller = this.activity.seekBarController;
            controller.setPosition(this.basePanel.getWidth(), this.calcHolder.state.getHeight());

            this.rateToggle = new CalcLayout.PriceCell(R.drawable.bar_state,
                    percent(this.screenWidth, 12),
                    percent(this.screenHeight, 3),
                    2, 0, null);

            this.rateToggle.state.setMode(0);

            this.rateToggle.setPosition(1, this.calcHolder.state.getHeight());
            this.backgroundPanel.addChildToView(this.rateToggle);

            this.rateToggle.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.rateToggle != null &&
                                BitcoinCalcView.this.rateToggle.state != null &&
                                BitcoinCalcView.this.display != null) {
                            // The toggle flips only while the display shows a BTC conversion or
                            // simulation data exists in parsedValues. Otherwise it can only be
                            // switched back to mode 0.
                            if (Util.contains(BitcoinCalcView.this.display.getString(), "BTC") ||
                                    BitcoinCalcView.this.parsedValues != null) {
                                if (BitcoinCalcView.this.rateToggle.state.mode == 0) {
                                    BitcoinCalcView.this.rateToggle.state.setMode(1);
                                } else {
                                    BitcoinCalcView.this.rateToggle.state.setMode(0);
                                }
                            } else if (BitcoinCalcView.this.rateToggle.state.mode == 1) {
                                BitcoinCalcView.this.rateToggle.state.setMode(0);
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            });

            this.activePanels.append(this.rateToggle);

            // progress defaults to 20. A saved value from field 0 of progress.dat replaces it only
            // when it is above 0, so a saved 0 or unparsable text keeps 20. The seek bar receives
            // the value truncated to an int.
            float progress = 20.0f;
            if (Util.fileExists(this.appState.storagePath + "progress.dat")) {
                byte[] data = Util.readBytes(this.appState.storagePath + "progress.dat", 0, 0);
                if (data != null) {
                    String str = Util.fieldAt(Util.bytesToString(data), 0);
                    float saved = Util.parseFloat(str);
                    if (saved > 0) {
                        progress = saved;
                        controller.setProgress((int) progress);
                    }
                }
            }

            this.display.setBounds(progress,
                    percent(this.screenWidth, 10),
                    percent(this.screenHeight, 1), //높이
                    percent(this.screenWidth, 5),
                    percent(this.screenHeight, 1));

            // The placeholder shows eight decimal places, the precision bitcoin amounts are
            // written in.
            this.display.setPlaceholder("0.00000000", -16777216); // Calc 계산기

            this.calcHolder.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.showMenu();
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            });

            this.display.action = new Util.ActionItem();
            this.display.action.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.showMenu();
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            // spacing is 2% of screen height. It is passed to attachAt wherever the next key is
            // placed with a gap from its anchor.
            int spacing = percent(this.screenHeight, 2);
            this.keypadButtons = new Util.ItemList<>();

            // 버튼 7
            this.digit7 = this.backgroundPanel.createCell(R.drawable.num7,
                    percent(this.screenWidth, 28),
                    percent(this.screenHeight, 10), 2);
            // digit7 is the anchor of the keypad. Every other key copies its cell size and is
            // positioned from a key created earlier, so creation order matters: a key can only
            // attach to one that already exists.
            this.digit7.setPosition(percent(this.screenWidth, 5),
                    this.calcHolder.state.getHeight() + percent(this.screenHeight, 8));
            this.digit7.makeClickable();
            this.digit7.keyAction = new Util.ActionItem();
            this.digit7.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('7');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.digit7);

            // 버튼 8
            this.digit8 = this.backgroundPanel.createCell(R.drawable.num8,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit7.attach(this.digit8);
            this.digit8.makeClickable();
            this.digit8.keyAction = new Util.ActionItem();
            this.digit8.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('8');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.digit8);

            // 버튼 9
            this.digit9 = this.backgroundPanel.createCell(R.drawable.num9,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit8.attach(this.digit9);
            this.digit9.makeClickable();
            this.digit9.keyAction = new Util.ActionItem();
            this.digit9.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('9');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.digit9);

            // 버튼 4
            this.digit4 = this.backgroundPanel.createCell(R.drawable.num4,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit7.attachAt(this.digit4, spacing);
            this.digit4.makeClickable();
            this.digit4.keyAction = new Util.ActionItem();
            this.digit4.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('4');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.digit4);

            // 버튼 5
            this.digit5 = this.backgroundPanel.createCell(R.drawable.num5,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit4.attach(this.digit5);
            this.digit5.makeClickable();
            this.digit5.keyAction = new Util.ActionItem();
            this.digit5.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('5');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.digit5);

            // 버튼 6
            this.digit6 = this.backgroundPanel.createCell(R.drawable.num6,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit5.attach(this.digit6);
            this.digit6.makeClickable();
            this.digit6.keyAction = new Util.ActionItem();
            this.digit6.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('6');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.digit6);

            // 버튼 1
            this.digit1 = this.backgroundPanel.createCell(R.drawable.num1,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit4.attachAt(this.digit1, spacing);
            this.digit1.makeClickable();
            this.digit1.keyAction = new Util.ActionItem();
            this.digit1.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('1');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.digit1);

            // 버튼 2
            this.digit2 = this.backgroundPanel.createCell(R.drawable.num2,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit1.attach(this.digit2);
            this.digit2.makeClickable();
            this.digit2.keyAction = new Util.ActionItem();
            this.digit2.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('2');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.digit2);

            // 버튼 3
            this.digit3 = this.backgroundPanel.createCell(R.drawable.num3,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit2.attach(this.digit3);
            this.digit3.makeClickable();
            this.digit3.keyAction = new Util.ActionItem();
            this.digit3.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('3');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };
            this.keypadButtons.append(this.digit3);

            // 버튼 0
            this.digit0 = this.backgroundPanel.createCell(R.drawable.num0,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit1.attachAt(this.digit0, spacing);
            this.digit0.makeClickable();
            this.digit0.keyAction = new Util.ActionItem();
            this.digit0.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        BitcoinCalcView.this.appendDigit('0');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };
            this.keypadButtons.append(this.digit0);

            // 버튼 .
            this.gridPanel = this.backgroundPanel.createCell(R.drawable.point,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit0.attach(this.gridPanel);
            this.gridPanel.makeClickable();
            this.gridPanel.keyAction = new Util.ActionItem();
            this.gridPanel.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // fullScreen means the display still shows a finished run result. The
                        // first key after that clears the result line in slot 1.
                        if (BitcoinCalcView.this.fullScreen) {
                            BitcoinCalcView.this.fullScreen = false;
                            BitcoinCalcView.this.calcHolder.values.set(1, "");
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        // Only one decimal point is allowed in the display string. A second press
                        // shows a message and appends nothing.
                        if (Util.hasChar(exp, '.')) {
                            if (BitcoinCalcView.this.english) {
                                new MessageDialog(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("Failure: Decimal point already exists");
                            } else {
                                new MessageDialog(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("실패: 이미 소수점이 있습니다");
                            }
                        }
                        else {
                            BitcoinCalcView.this.display.appendText(".");
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.gridPanel);

            // 한 글자 지우기
            CalcLayout.PriceCell deleteKey = this.backgroundPanel.createCell(R.drawable.key_del,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.gridPanel.attach(deleteKey);
            deleteKey.makeClickable();
            deleteKey.keyAction = new Util.ActionItem();
            deleteKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // In fraction mode, delete hands the digits to DecimalParts and rebuilds
                        // the text as integer "." fraction instead of dropping the last character.
                        if (BitcoinCalcView.this.cursorPanel.state.mode == 1) {
                            String str = BitcoinCalcView.this.display.getString();
                            DecimalParts number = new DecimalParts(str);
                            number.shiftFractionDown();
                            String text = number.getIntegerPart() + "." + number.getFractionPart();
                            BitcoinCalcView.this.display.setText(text);
                        } else {
                            BitcoinCalcView.this.display.backspace();
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(deleteKey);

            // 버튼 +
            CalcLayout.PriceCell plusKey = this.backgroundPanel.createCell(R.drawable.sign_plus,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit9.attach(plusKey);
            plusKey.makeClickable();
            plusKey.keyAction = new Util.ActionItem();
            plusKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.fullScreen) {
                            BitcoinCalcView.this.fullScreen = false;
                            BitcoinCalcView.this.calcHolder.values.set(1, "");
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        // If the display holds a conversion result, it is cleared first. The
                        // operator then pushes the cleared display value rather than the
                        // conversion text.
                        if (BitcoinCalcView.this.isBaseCurrency(exp)) {
                            BitcoinCalcView.this.clearDisplay();
                            exp = BitcoinCalcView.this.display.getString();
                        }

                        exp = Util.normalize(exp);
                        if (Util.isNumber(exp)) {
                            CurrencyAmount number = new CurrencyAmount();
                            number.amount = new BigDecimal(exp);
                            number.operator = '+';

                            BitcoinCalcView.this.operands.add(number);
                            String label = BitcoinCalcView.this.calcHolder.values.get(0);

                            // A non-numeric slot 0, such as the version title, is blanked before
                            // the new entry is inserted at slot 0.
                            if (!Util.isNumber(label)) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "비트코인")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "Bitcoin")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            }

                            // The entry text matches the one pushed into operands. Slot 1 is then
                            // overwritten with the running total when one is available.
                            BitcoinCalcView.this.calcHolder.values.insert(0, " " + exp + " +");

                            // After an operator, the display restarts at the zero form of the
                            // current input mode: "0.00000000" for fraction input, "0" for
                            // natural.
                            if (BitcoinCalcView.this.cursorPanel.state.mode == 1) {
                                BitcoinCalcView.this.display.setText("0.00000000");
                            } else {
                                BitcoinCalcView.this.display.setText("0");
                            }

                            // A null result leaves slot 1 as it is.
                            String result = BitcoinCalcView.this.evaluateExpression();
                            if (result != null) {
                                BitcoinCalcView.this.calcHolder.values.set(1, "= " + result);
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(plusKey);

            // 버튼 -
            CalcLayout.PriceCell minusKey = this.backgroundPanel.createCell(R.drawable.sign_minus,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit6.attach(minusKey);
            minusKey.makeClickable();
            minusKey.keyAction = new Util.ActionItem();
            minusKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.fullScreen) {
                            BitcoinCalcView.this.fullScreen = false;
                            BitcoinCalcView.this.calcHolder.values.set(1, "");
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        if (BitcoinCalcView.this.isBaseCurrency(exp)) {
                            BitcoinCalcView.this.clearDisplay();
                            exp = BitcoinCalcView.this.display.getString();
                        }

                        exp = Util.normalize(exp);
                        // Minus on a zero display starts a negative number instead of pushing a
                        // subtraction. The fraction zero becomes "-0.00000000" and other zero
                        // strings become "-".
                        if (Util.equalsValue(exp, "0.00000000")) {
                            BitcoinCalcView.this.display.setText("-0.00000000");
                        } else if (BitcoinCalcView.this.isZeroString(exp)) {
                            BitcoinCalcView.this.display.setText("-");
                        } else if (Util.isNumber(exp)) {
                            // Unlike plus, multiply and divide, minus does not evaluate the
                            // running total into slot 1.
                            CurrencyAmount number = new CurrencyAmount();
                            number.amount = new BigDecimal(exp);
                            number.operator = '-';

                            BitcoinCalcView.this.operands.add(number);
                            String label = BitcoinCalcView.this.calcHolder.values.get(0);

                            if (!Util.isNumber(label)) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "비트코인")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "Bitcoin")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            }

                            BitcoinCalcView.this.calcHolder.values.insert(0, " " + exp + " -");

                            if (BitcoinCalcView.this.cursorPanel.state.mode == 1) {
                                BitcoinCalcView.this.display.setText("0.00000000");
                            } else {
                                BitcoinCalcView.this.display.setText("0");
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(minusKey);

            // 버튼 x
            CalcLayout.PriceCell multiplyKey = this.backgroundPanel.createCell(R.drawable.sign_mul,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit3.attach(multiplyKey);
            multiplyKey.makeClickable();
            multiplyKey.keyAction = new Util.ActionItem();
            multiplyKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.fullScreen) {
                            BitcoinCalcView.this.fullScreen = false;
                            BitcoinCalcView.this.calcHolder.values.set(1, "");
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        if (BitcoinCalcView.this.isBaseCurrency(exp)) {
                            BitcoinCalcView.this.clearDisplay();
                            exp = BitcoinCalcView.this.display.getString();
                        }

                        exp = Util.normalize(exp);
                        if (Util.isNumber(exp)) {
                            CurrencyAmount number = new CurrencyAmount();
                            number.amount = new BigDecimal(exp);
                            number.operator = '*';

                            BitcoinCalcView.this.operands.add(number);
                            String label = BitcoinCalcView.this.calcHolder.values.get(0);

                            if (!Util.isNumber(label)) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "비트코인")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "Bitcoin")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            }

                            BitcoinCalcView.this.calcHolder.values.insert(0, " " + exp + " x");
                            if (BitcoinCalcView.this.cursorPanel.state.mode == 1) {
                                BitcoinCalcView.this.display.setText("0.00000000");
                            } else {
                                BitcoinCalcView.this.display.setText("0");
                            }

                            String result = BitcoinCalcView.this.evaluateExpression();
                            if (result != null) {
                                BitcoinCalcView.this.calcHolder.values.set(1, "= " + result);
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(multiplyKey);

            // 버튼 /
            CalcLayout.PriceCell divideKey = this.backgroundPanel.createCell(R.drawable.sign_div,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            deleteKey.attach(divideKey);
            divideKey.makeClickable();
            divideKey.keyAction = new Util.ActionItem();
            divideKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.fullScreen) {
                            BitcoinCalcView.this.fullScreen = false;
                            BitcoinCalcView.this.calcHolder.values.set(1, "");
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        if (BitcoinCalcView.this.isBaseCurrency(exp)) {
                            BitcoinCalcView.this.clearDisplay();
                            exp = BitcoinCalcView.this.display.getString();
                        }

                        exp = Util.normalize(exp);
                        if (Util.isNumber(exp)) {
                            CurrencyAmount number = new CurrencyAmount();
                            number.amount = new BigDecimal(exp);
                            number.operator = '/';

                            BitcoinCalcView.this.operands.add(number);
                            String label = BitcoinCalcView.this.calcHolder.values.get(0);

                            if (!Util.isNumber(label)) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "비트코인")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "Bitcoin")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            }

                            BitcoinCalcView.this.calcHolder.values.insert(0, " " + exp + " ÷");

                            if (BitcoinCalcView.this.cursorPanel.state.mode == 1) {
                                BitcoinCalcView.this.display.setText("0.00000000");
                            } else {
                                BitcoinCalcView.this.display.setText("0");
                            }

                            String result = BitcoinCalcView.this.evaluateExpression();
                            if (result != null) {
                                BitcoinCalcView.this.calcHolder.values.set(1, "= " + result);
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(divideKey);

            // 입력 방식 전환 (자연수 / 소수)
            this.cursorPanel = new CalcLayout.PriceCell(R.drawable.btn_green_indigo,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2, 1, null);

            this.backgroundPanel.addChild(this.cursorPanel);

            plusKey.attach(this.cursorPanel);
            this.cursorPanel.setStroke(3.5f, -1);
            this.cursorPanel.values = new Util.StoredValues(3);

            // inputkind.dat value 1 selects natural-number input (mode 0). Any other value, or a
            // missing file, selects fraction input (mode 1). The listener below writes 0 and 1 to
            // match.
            if (Util.fileExists(this.appState.storagePath + "inputkind.dat")) {
                if (Util.readFileInt(this.appState.storagePath + "inputkind.dat", 0) == 1) {
                    this.cursorPanel.state.setMode(0);
                } else {
                    this.cursorPanel.state.setMode(1);
                }
            } else {
                this.cursorPanel.state.setMode(1);
            }

            if (this.cursorPanel.state.mode == 0) {
                this.display.setText("0");
                if (this.english) {
                    this.cursorPanel.values.set(0, "natural");
                    this.cursorPanel.values.set(1, "number");
                } else {
                    this.cursorPanel.values.set(0, "자연수");
                    this.cursorPanel.values.set(1, "입 력");
                }
                this.cursorPanel.values.set(2, "123");
                this.cursorPanel.layoutInput(); //버튼이름 표시 123
                // The same upward offset is applied in both modes, so the button sits at the same
                // place whichever input kind is loaded.
                this.cursorPanel.offsetY -= percent(this.screenHeight, 2); //버튼 위치조정
            } else { // 소수
                if (this.english) {
                    this.cursorPanel.values.set(0, "decimal");
                    this.cursorPanel.values.set(1, "fraction");
                } else {
                    this.cursorPanel.values.set(0, "소 수");
                    this.cursorPanel.values.set(1, "입 력");
                }
                this.cursorPanel.values.set(2, "0.0123");
                // In fraction mode, dismissPanel is called instead of the layoutInput call used
                // for natural mode.
                dismissPanel();
                this.cursorPanel.offsetY -= percent(this.screenHeight, 2); //버튼 위치조정
            }
            this.activePanels.add(this.cursorPanel);

            this.cursorPanel.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.cursorPanel.state.mode == 0) {
                            BitcoinCalcView.this.cursorPanel.state.setMode(1);
                            if (BitcoinCalcView.this.english) {
                                BitcoinCalcView.this.cursorPanel.values.set(0, "decimal");
                                BitcoinCalcView.this.cursorPanel.values.set(1, "fraction");
                            } else {
                                BitcoinCalcView.this.cursorPanel.values.set(0, "소 수");
                                BitcoinCalcView.this.cursorPanel.values.set(1, "입 력");
                            }
                            BitcoinCalcView.this.cursorPanel.values.set(2, "0.0123");

                            // Written value 0 is read back at startup as fraction mode.
                            Util.writeByteFile((byte) 0, BitcoinCalcView.this.appState.storagePath,
                                    "inputkind.dat", 0);
                        } else {
                            // Switching to natural input resets the display to "0". Switching to
                            // fraction input keeps the current text.
                            BitcoinCalcView.this.display.setText("0");
                            BitcoinCalcView.this.cursorPanel.state.setMode(0);
                            if (BitcoinCalcView.this.english) {
                                BitcoinCalcView.this.cursorPanel.values.set(0, "natural");
                                BitcoinCalcView.this.cursorPanel.values.set(1, "number");
                            } else {
                                BitcoinCalcView.this.cursorPanel.values.set(0, "자연수");
                                BitcoinCalcView.this.cursorPanel.values.set(1, "입 력");
                            }
                            BitcoinCalcView.this.cursorPanel.values.set(2, "123");

                            // Written value 1 is read back at startup as natural mode.
                            Util.writeByteFile((byte) 1, BitcoinCalcView.this.appState.storagePath,
                                    "inputkind.dat", 0);
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            });

            // 버튼 btc
            CalcLayout.PriceCell btcKey = this.backgroundPanel.createCell(R.drawable.btn_btc_to_krw,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.cursorPanel.attachAt(btcKey);
            btcKey.makeClickable();
            btcKey.keyAction = new Util.ActionItem();
            btcKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        String exp = BitcoinCalcView.this.display.getString();
                        // A display already showing "BTC" is a finished conversion, so converting
                        // again would parse the result text.
                        if (Util.contains(exp, "BTC")) { // BTC와 달러가 표시되고 있음
                            // 재변환하지 않음
                            return;
                        }

                        exp = Util.normalize(exp);
                        // Invalid input is rejected before any BigDecimal is built, so the
                        // conversion never parses bad text.
                        if (!Util.isValidNumber(exp)) {
                            if (BitcoinCalcView.this.english) {
                                new MessageDialog(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("Fail: Wrong format");
                            } else {
                                new MessageDialog(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("실패: 잘못된 형식입니다");
                            }
                            return;
                        }

                        // btcAmount keeps the normalized BTC input of the last conversion, not the
                        // displayed result.
                        BitcoinCalcView.this.btcAmount = exp;

                        BigDecimal btcValue = new BigDecimal(exp);
                        // basePrice is an int, so any fractional won in the entered price is
                        // already gone. For example, 0.5 BTC at a basePrice of 90000000 gives a
                        // krwAmount of 45000000.0. While no price has been set, basePrice keeps
                        // its default of 0 and every conversion shows 0.
                        BigDecimal krwPrice = new BigDecimal(String.valueOf(BitcoinCalcView.this.basePrice));
                        BigDecimal krwAmount = krwPrice.multiply(btcValue);

                        String krwText = BitcoinCalcView.this.formatPrice(krwAmount);
                        BitcoinCalcView.this.display.setText(exp + " BTC =\n" + krwText + "원");

                        if (BitcoinCalcView.this.calcHolder.values != null &&
                                BitcoinCalcView.this.ratePanel != null &&
                                BitcoinCalcView.this.ratePanel.values != null) {
                            // Both conversions read the rate from field 1 of ratePanel slot 2.
                            // That slot must already hold text whose field 1 parses as a
                            // BigDecimal. Before a rate has been applied, the BigDecimal
                            // constructor throws and the catch swallows the key press.
                            String rate = Util.fieldAt(BitcoinCalcView.this.ratePanel.values.get(2), 1);

                            BigDecimal exchangeRate = new BigDecimal(rate);
                            // USD is the KRW amount divided by the rate, kept to 9 significant
                            // digits with half-even rounding. For example, 45000000.0 / 1350 gives
                            // 33333.3333. A rate of "0" throws here, after the KRW line is already
                            // on the display, so the USD line, the toggle and the progress steps
                            // below are all skipped.
                            BigDecimal usdAmount = krwAmount.divide(
                                    exchangeRate, new MathContext(9, RoundingMode.HALF_EVEN));

                            String usdText = BitcoinCalcView.this.stripZeros(usdAmount.toString());
                            // The fraction is dropped when the integer part is non-zero. For
                            // example, 33333.3333 shows as 33333, while 0.000123 keeps all its
                            // digits.
                            String[] fields = BitcoinCalcView.this.splitDecimal(usdText);

                            // 정수부가 0이 아니면 정수부만 표시
                            if (fields != null && Util.parseInt(fields[0]) != 0) {
                                usdText = fields[0];
                            }

                            usdText = Util.truncate(usdText, 8);
                            usdText = Util.groupDigits(usdText, false);
                            BitcoinCalcView.this.calcHolder.values.set(0, " = $ " + usdText + " USD");
                            BitcoinCalcView.this.updateProgress();
                        }

                        if (BitcoinCalcView.this.rateToggle != null && BitcoinCalcView.this.rateToggle.state != null) {
                            // A completed conversion sets the toggle to mode 1 and moves the seek
                            // bar to 50. rateApplied records that this progress came from a
                            // conversion.
                            BitcoinCalcView.this.rateToggle.state.setMode(1);

                            Util.SeekBarController controller = BitcoinCalcView.this.activity.seekBarController;
                            if (controller != null) {
                                BitcoinCalcView.this.rateApplied = true;
                                controller.setProgress(50);
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(btcKey);

            // 버튼 KRW
            CalcLayout.PriceCell krwKey = this.backgroundPanel.createCell(R.drawable.dollar_to_kwon,
                    percent(this.screenWidth, 15) * 2, (int) percentFloat(this.screenHeight, 6.5f), 2);
            this.cursorPanel.attachBelow(krwKey);
            // krwKey is placed below cursorPanel and then moved up by 1% of screen height.
            krwKey.offset(0, percent(this.screenHeight, 1) * -1);
            krwKey.makeClickable();
            krwKey.keyAction = new Util.ActionItem();
            krwKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        String exp = BitcoinCalcView.this.display.getString();
                        // A display already showing "USD" is a finished conversion and is left
                        // alone.
                        if (Util.contains(exp, "USD")) {
                            // 재변환하지 않음
                            return;
                        }

                        exp = Util.normalize(exp);
                        if (!Util.isValidNumber(exp)) {
                            if (BitcoinCalcView.this.english) {
                                new MessageDialog(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("Fail: Wrong format");
                            } else {
                                new MessageDialog(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("실패: 잘못된 형식입니다");
                            }
                            return;
                        }

                        BigDecimal usdValue = new BigDecimal(exp);
                        String rate = Util.fieldAt(BitcoinCalcView.this.ratePanel.values.get(2), 1);

                        BigDecimal exchangeRate = new BigDecimal(rate);
                        // KRW is the USD amount times the rate, with scales added. For example,
                        // 100 × 1350.5 gives "135050.0" and 0.0001 × 1350 gives "0.1350". A
                        // product without '.' skips the split and is grouped as a whole.
                        String krwText = usdValue.multiply(exchangeRate).toString();

                        if (Util.hasChar(krwText, '.')) {
                            String[] fields = BitcoinCalcView.this.splitDecimal(krwText);

                            if (fields != null) {
                                long value = Util.parseLong(fields[0]);
                                // Integer parts of 1000 or more are digit-grouped. Smaller ones
                                // get the won sign prefixed instead.
                                if (value >= 1000L) {
                                    fields[0] = Util.groupDigits(fields[0], true);
                                } else {
                                    fields[0] = "￦" + fields[0];
                                }

                                // Only a non-zero integer part replaces the text. For example,
                                // "135050.0" becomes the grouped "135050" and "675.0" becomes
                                // "￦675". "0.1350" stays as the full decimal text, because its
                                // integer part is 0.
                                if (value > 0L) {
                                    krwText = fields[0];
                                }
                            }
                            else {
                                // If the text could not be split, the won sign goes in front of
                                // the whole product.
                                krwText = "￦" + krwText;
                            }
                        }
                        else {
                            krwText = Util.groupDigits(krwText, true);
                        }

                        if (BitcoinCalcView.this.english) {
                            // The English text ends in "WON" and the Korean text in "원". Both put
                            // the result on a second line.
                            BitcoinCalcView.this.display.setText(exp + " USD =\n" + krwText + "WON");
                        } else {
                            BitcoinCalcView.this.display.setText(exp + " USD =\n" + krwText + "원");
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(krwKey);

            // 초기화
            this.clearButton = this.backgroundPanel.createCell(R.drawable.clear,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            multiplyKey.attach(this.clearButton);
            this.clearButton.makeClickable();
            this.clearButton.keyAction = new Util.ActionItem();
            this.clearButton.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // Clear resets the display, the pending operands and the rate toggle. The
                        // history lines on calcHolder are left as they are.
                        BitcoinCalcView.this.clearDisplay();
                        if (BitcoinCalcView.this.operands != null) {
                            BitcoinCalcView.this.operands.clear();
                        }

                        if (BitcoinCalcView.this.rateToggle != null && BitcoinCalcView.this.rateToggle.state != null) {
                            BitcoinCalcView.this.rateToggle.state.setMode(0);
                        }

                        if (BitcoinCalcView.this.english) {
                            new MessageDialog(BitcoinCalcView.this.appState.appContext).showMessage("Success: initialized");
                        } else {
                            new MessageDialog(BitcoinCalcView.this.appState.appContext).showMessage("성공: 초기화했습니다");
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.clearButton);

            // %
            this.percentPanel = this.backgroundPanel.createCell(R.drawable.percent,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.clearButton.attachAt(this.percentPanel);
            this.percentPanel.makeClickable();
            this.percentPanel.keyAction = new Util.ActionItem();
            this.percentPanel.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        String label;

                        if (BitcoinCalcView.this.fullScreen) {
                            BitcoinCalcView.this.fullScreen = false;
                            if (BitcoinCalcView.this.calcHolder != null &&
                                    BitcoinCalcView.this.calcHolder.values != null) {
                                BitcoinCalcView.this.calcHolder.values.set(1, "");
                            }
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        // Percent checks the raw display string with isMalformedNumber and does
                        // not normalize it. The BigDecimal below gets that same raw text.
                        if (BitcoinCalcView.this.isMalformedNumber(exp)) {
                            if (BitcoinCalcView.this.english) {
                                BitcoinCalcView.this.appState.showCanceled(
                                        "Numeric format entered is invalid");
                            } else {
                                BitcoinCalcView.this.appState.showCanceled(
                                        "입력된 숫자 형식이 올바르지 않습니다");
                            }
                        }
                        else {
                            CurrencyAmount number = new CurrencyAmount();
                            number.amount = new BigDecimal(exp);
                            number.operator = '%';

                            BitcoinCalcView.this.operands.add(number);
                            // The label is null when the board has no values, and a null label
                            // counts as non-numeric.
                            if (BitcoinCalcView.this.calcHolder == null || BitcoinCalcView.this.calcHolder.values == null) {
                                label = null;
                            } else {
                                label = BitcoinCalcView.this.calcHolder.values.get(0);
                            }

                            if (!Util.isNumber(label)) {
                                if (BitcoinCalcView.this.calcHolder != null && BitcoinCalcView.this.calcHolder.values != null) {
                                    BitcoinCalcView.this.calcHolder.values.set(0, "");
                                }
                            } else if (Util.contains(label, "비트코인")) {
                                if (BitcoinCalcView.this.calcHolder != null && BitcoinCalcView.this.calcHolder.values != null) {
                                    BitcoinCalcView.this.calcHolder.values.set(0, "");
                                }
                            } else if (Util.contains(label, "Bitcoin")) {
                                if (BitcoinCalcView.this.calcHolder != null && BitcoinCalcView.this.calcHolder.values != null) {
                                    BitcoinCalcView.this.calcHolder.values.set(0, "");
                                }
                            }

                            exp = " " + exp + " %";
                            BitcoinCalcView.this.calcHolder.values.insert(0, exp);

                            if (BitcoinCalcView.this.cursorPanel.state.mode == 1) {
                                BitcoinCalcView.this.display.setText("0.00000000");
                            } else {
                                BitcoinCalcView.this.display.setText("0");
                            }

                            exp = BitcoinCalcView.this.evaluateExpression();
                            if (exp != null) {
                                BitcoinCalcView.this.calcHolder.values.set(1, "= " + exp);
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.percentPanel);

            // 계산 실행
            this.dotPanel = this.backgroundPanel.createCell(R.drawable.runcalc,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit0.attachAt(this.dotPanel, spacing);
            this.dotPanel.makeClickable();
            this.dotPanel.keyAction = new Util.ActionItem();
            this.dotPanel.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.calcHolder.values == null) {
                            return;
                        }

                        String str = BitcoinCalcView.this.calcHolder.values.get(0);
                        // Slot 0 holds the most recently pushed entry. The run key does nothing
                        // unless that entry evaluates to a number.
                        String result = BitcoinCalcView.this.evaluateOperand(str);
                        if (result == null) {
                            return;
                        }

                        // A non-numeric result from slot 0 also stops the run key before anything
                        // is recorded.
                        if (!Util.isNumber(result)) {
                            return;
                        }

                        Util.recordValue(str);

                        str = BitcoinCalcView.this.display.getString();
                        str = Util.normalize(str);

                        if (Util.isNumber(str)) {
                            CurrencyAmount number = new CurrencyAmount();
                            number.amount = new BigDecimal(str);
                            BitcoinCalcView.this.operands.add(number);
                        }

                        result = BitcoinCalcView.this.evaluateExpression();
                        if (result != null) {
                            BitcoinCalcView.this.display.setText(result);
                            // These steps run only when evaluation succeeds. The last input is
                            // recorded, the total is shown, the pending operands are cleared, and
                            // fullScreen is set. A null result leaves the operand list untouched,
                            // including the operand just added.
                            BitcoinCalcView.this.calcHolder.values.insert(0, " " + str);
                            BitcoinCalcView.this.calcHolder.values.set(1, " = " + result);
                            BitcoinCalcView.this.operands.clear();
                            // With fullScreen true, the next point, operator or percent key first
                            // blanks the result line in slot 1.
                            BitcoinCalcView.this.fullScreen = true;
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.append(this.dotPanel);

            // ?
            CalcLayout.PriceCell guideKey = this.backgroundPanel.createCell(R.drawable.guide,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.dotPanel.attach(guideKey);
            guideKey.makeClickable();
            guideKey.keyAction = new Util.ActionItem();
            guideKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // While isEnabled is true, the guide, memo and simulation keys ignore
                        // touches.
                        if (BitcoinCalcView.this.isEnabled) {
                            return;
                        }

                        BitcoinCalcView.this.showGuideMenu();
                    }
                    catch (Exception ex) { BitcoinCalcView.this.showError(ex); }
                }
            };

            this.keypadButtons.append(guideKey);

            // 노트
            this.equalsPanel = this.backgroundPanel.createCell(R.drawable.btn_memo,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            guideKey.attach(this.equalsPanel);
            this.equalsPanel.makeClickable();
            this.equalsPanel.keyAction = new Util.ActionItem();
            this.equalsPanel.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.isEnabled) {
                            return;
                        }

                        String str = BitcoinCalcView.this.showSavedValues();
                        if (Util.hasText(str)) {
                            new MessageDialog(BitcoinCalcView.this.appState.appContext).showMessage(str);
                        }
                    }
                    catch (Exception ex) { BitcoinCalcView.this.showError(ex); }
                }
            };

            this.keypadButtons.append(this.equalsPanel);

            // 포지션 시뮬레이션
            this.inactivePanel = new CalcLayout.PriceCell(R.drawable.scrollbaroption,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2, 1, null);
            this.inactivePanel.state.setMode(0);

            this.equalsPanel.attach(this.inactivePanel);

            this.backgroundPanel.addChild(this.inactivePanel);
            this.activePanels.add(this.inactivePanel);

            this.inactivePanel.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.isEnabled) {
                            return;
                        }

                        // Mode 0 starts the position simulation. Mode 1 ends it: the earlier seek
                        // bar progress is restored, and the simulation values are cleared so the
                        // rate toggle stops treating them as active.
                        if (BitcoinCalcView.this.inactivePanel.state.mode == 0) {
                            BitcoinCalcView.this.showPositionSimulator(BitcoinCalcView.this.english);
                        } else {
                            BitcoinCalcView.this.inactivePanel.state.setMode(0);

                            BitcoinCalcView.this.activity.updateSeekBar(100);
                            BitcoinCalcView.this.activity.seekBarController.setProgress(BitcoinCalcView.this.lastProgress);

                            BitcoinCalcView.this.display.setColor(-16777216);
                            BitcoinCalcView.this.clearDisplay();

                            if (BitcoinCalcView.this.parsedValues != null) {
                                BitcoinCalcView.this.parsedValues = null;
                            }

                            BitcoinCalcView.this.hundredValue = null;
                            BitcoinCalcView.this.baseValue = null;
                            BitcoinCalcView.this.playSound(true);

                            if (BitcoinCalcView.this.english) {
                                new MessageDialog(BitcoinCalcView.this.appState.appContext).
                                        showMessage("End position simulation");
                            } else {
                                new MessageDialog(BitcoinCalcView.this.appState.appContext).
                                        showMessage("포지션 시뮬레이션을 끝냅니다");
                            }
                        }
                    }
                    catch (Exception ex) { BitcoinCalcView.this.showError(ex); }
                }
            });

            // numberPanel is created from cursorPanel. Online, it is released right after the
            // button features are generated. Offline, it is released only when the no-internet
            // dialog runs its action item.
            this.numberPanel = this.cursorPanel.createCell(R.drawable.glass_panel,
                    percent(this.screenWidth, 22),
                    percent(this.screenHeight, 56));
            this.numberPanel.setPosition(this.cursorPanel.getWidth() - percent(this.screenWidth, 4),
                    this.calcHolder.state.getHeight() + percent(this.screenHeight, 1));

            this.numberPanel.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        String message;

                        if (BitcoinCalcView.this.english) {
                            message = "Generating button functionality.\nPlease wait a moment.\n";
                        } else {
                            message = "버튼 기능을 생성하고 있습니다.\n잠시 기다려 주십시오...\n";
                        }

                        // When online, the features are generated and the panel is released right
                        // away.
                        if (Util.isOnline(BitcoinCalcView.this.appState.appContext)) {
                            BitcoinCalcView.this.generateButtonFeatures(message);
                            if (BitcoinCalcView.this.numberPanel != null) {
                                BitcoinCalcView.this.numberPanel.release();
                                BitcoinCalcView.this.numberPanel = null;
                            }
                        } else {
                            Util.ActionItem menuItem = new Util.ActionItem();
                            menuItem.listener = new Util.ActionListener() {

                                @Override
                                public void onTouchEvent(Util.ItemList<Object> items) {
                                    try {
                                        if (BitcoinCalcView.this.numberPanel != null) {
                                            BitcoinCalcView.this.numberPanel.release();
                                            BitcoinCalcView.this.numberPanel = null;
                                        }
                                    }
                                    catch (Exception ex) { ex.printStackTrace(); }
                                }
                            };
                            BitcoinCalcView.this.showNoInternetDialog(message, menuItem);
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            });

            this.allowRedraw = true;

            // The presence of firstrun.dat is the only marker. It is written once, and an existing
            // file is never rewritten.
            if (!Util.fileExists(this.appState.storagePath + "firstrun.dat")) {
                Util.writeByteFile((byte) 1, this.appState.storagePath, "firstrun.dat", 0);
            }
            //아이템 재배치
            this.reorderItems();
            this.reorderOtherItems();

            try {
                HostActivity host = this.activity;
                if (host != null) {
                    host.showOverlay();
                    this.activity.initPermissionHelper();
                }
            }
            catch (Exception ex) { ex.printStackTrace(); }

            // The render thread is created on the current surface holder. This method does not
            // start it.
            this.renderThread = new RenderThread(this.surfaceHolder);

            PriceFileLoader loader = new PriceFileLoader();
            loader.listener = new Util.ActionItem();
            // When the price file load reports back, the rate is refreshed only if the device is
            // online. This call passes false, while the rate menu button passes true.
            loader.listener.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (Util.isOnline(BitcoinCalcView.this.appState.appContext)) {
                            BitcoinCalcView.this.updateRate(false);
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            // Loading starts last so that its callback finds every panel already built.
            loader.loadPrices();
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }
}
