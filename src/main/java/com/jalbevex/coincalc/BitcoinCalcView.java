/*
 * Runs the whole calculator screen as a SurfaceView. The constructor prepares shared state and the
 * background panel, and buildScreen then creates every panel, key and dialog handler. A
 * RenderThread repaints activePanels while onTouchEvent hit-tests otherItems, and both use the
 * same holder lock. Key handlers feed CurrencyAmount operands into evaluateExpression, and the BTC
 * and USD keys convert the display with basePrice and the rate stored in ratePanel. At start, when
 * online, PriceFileLoader leads to updateRate, whose done handler calls refreshRates and
 * fetchPrices, so the dollar rate is requested before the BTC price that the Binance branch
 * converts with it. Price answers arrive on worker threads and reach the panels through
 * PriceDisplay and updatePrice, which also drives the upper and lower price alarms.
 */
package com.jalbevex.coincalc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import android.text.InputType;
import android.widget.EditText;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import com.jalbevex.coincalc.Util.ActionItem;
import com.jalbevex.coincalc.Util.ActionListener;
import com.jalbevex.coincalc.Util.CooldownTimer;
import com.jalbevex.coincalc.Util.ItemList;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.firebase.storage.StorageReference;
import android.view.MotionEvent;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.RadioButton;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

// 비트코인 계산기 메인 뷰
public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Process-wide singleton from AppState.getInstance. It carries the storage path used for every
     * .dat file here, the app context that helper dialogs are built on, and the toast, cancel and
     * close messages shown to the user.
     */
    AppState appState;
    /**
     * Host activity that owns mainLayout, the seek bar controller, the keyboard, the volume, the
     * ad overlay and the file picker; most dialogs and widgets in this class are built on it.
     */
    HostActivity activity;
    public Util.RepeatingTimer chartTimer, basePriceTimer;
    public Util.ListPopup memoList;

    /**
     * Created in buildScreen and started either by surfaceCreated or by startRender. After a join
     * it is set to null, because a finished Thread cannot be started again, and startRender then
     * makes a new one.
     */
    public RenderThread renderThread;
    /**
     * Loop flag of RenderThread. stopRender and surfaceDestroyed clear it from the UI thread, and
     * volatile makes that write visible to the draw loop so the loop ends and join can return.
     */
    public volatile boolean drawEnabled = true;
    /**
     * showingResult is true while the display still shows the result of the last run.
     */
    public boolean showingResult, english, allowRedraw = true, redrawRequested, animating, skipNextUpdate;
    /**
     * Wall-clock milliseconds of the last successful dollar-rate update, 0 while none has
     * happened. ExchangeRateUpdater refuses a new request for 600,000 ms after it, and the second
     * rate source refuses for 3,660,000 ms once rateUpdated is set.
     */
    long lastUpdateTime;
    /**
     * The won price of 1 BTC used by the BTC key. It is set from the price dialog and holds whole
     * won only.
     * lastProgress is the seek bar progress restored when the position simulation ends.
     */
    public int screenWidth, screenHeight, basePrice,
            upperPrice, lowerPrice, maxSteps, lastProgress;
    /**
     * Server switches parsed from the remote bccop.txt by PriceFileLoader: "cg1" sets cgUp, "bn1"
     * sets bnUp and "bn0" sets bnDown. fetchPrices reads them on every call to pick a price
     * server, and all are cleared before each load.
     */
    public boolean cgUp, cgDown, bnUp, bnDown;

    /**
     * The same holder object is the lock that drawFrame runs under and that onTouchEvent takes on
     * ACTION_DOWN, so a press is handled between two frames and never in the middle of one.
     */
    private SurfaceHolder holder;
    /**
     * Walk position used only by drawFrame on the render thread. Touch handling has its own
     * touchCursor, so the two threads never move each other's index while walking the lists.
     */
    Util.ListCursor cursor;
    /**
     * Walk position shared by the three loops in onTouchEvent; each loop sets the index back to 0
     * before it walks.
     */
    Util.ListCursor touchCursor;
    /**
     * Text of the manual file downloaded by downloadManual. It stays null until a download
     * succeeds, and the guide menu's manual button downloads only while it is null.
     */
    String currencyCode;
    /**
     * Version title written to the first value of calcHolder and shown at the top of the guide
     * menu; showGuideMenu swaps a blank value for a single space before using it.
     */
    String statusText;
    /**
     * Records which server gave the last price: 'C' is set before a CoinGecko answer is parsed,
     * 'B' after a Binance price was converted.
     */
    char priceSource;
    /**
     * alertDialog is shared by the backup wait dialog and by the price-alarm dialogs, and adDialog
     * by showAdBanner. Each user releases the previous object before storing a new one, so only
     * one of each is open.
     */
    AlertDialog alertDialog, infoDialog, adDialog, noticeDialog, popupDialog, popupDialog2;
    /**
     * BTC amount text last converted by the BTC key. showPercentChange multiplies the simulated
     * price by it, so it has to be set before mode 1 of rateToggle is used without parsedValues.
     */
    String btcAmount;
    CalcLayout.PriceCell pointKey;
    /**
     * Won per dollar as a float, set by showExchangeRate. The Binance branch of fetchPrices
     * multiplies the dollar price by it, so it is 0 until a rate has been applied.
     */
    float exchangeRate;
    /**
     * Cached BigDecimal forms of 100 and of the entry price parsedValues[0], used by
     * showPriceDelta. The simulation key clears both when a simulation ends, so the next entry
     * price is not taken from the old cache.
     */
    BigDecimal hundredValue, baseValue;
    /**
     * Position simulator numbers from applyPriceInput: [0] entry price, [1] quantity and, when
     * given, [2] bid price unit. A non-null array means a simulation is set and the seek bar shows
     * price changes.
     */
    int[] parsedValues;
    /**
     * Main calculator display. Its text is the input read by every key, and its value color shows
     * up (red), down (blue) or unchanged (black).
     */
    Util.PriceText display;
    /**
     * belowSound and aboveSound are the players updatePrice starts for the lower and upper alarms.
     * An alarm is armed only while its player is non-null and its limit is above 0.
     */
    SoundPlayer belowSound, aboveSound, clickSound;
    SoundManager soundManager;
    /**
     * Dollar panel. Its values hold two labels in slots 0 and 1, "1USD=￦rate" in slot 2 and the
     * update time in slot 3; the BTC and KRW keys read the rate back from slot 2.
     */
    CalcLayout.PriceCell ratePanel;
    ViewFactory viewFactory;
    /**
     * Operands typed before an operator key. evaluateExpression folds them left to right, and the
     * run and clear keys empty the list.
     */
    Util.ItemList<CurrencyAmount> operands;
    CalcLayout.PriceCell digit0, digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9;
    /**
     * calcHolder values hold the expression or status line in slot 0 and the running result in
     * slot 1. cursorPanel mode 0 is natural-number input and mode 1 is fraction input.
     */
    CalcLayout.PriceCell basePanel, cursorPanel, runKey, calcHolder, rateToggle, chartPanel, backgroundPanel, menuPanel, clearButton, memoKey, numberPanel, simulationKey;

    /**
     * Panels painted by drawFrame in list order. reorderItems sorts them by itemOrder, and panels
     * marked removed are dropped during drawing.
     */
    Util.ItemList<CalcLayout.PriceCell> activePanels;
    /**
     * Panels tested by onTouchEvent for press and release actions, sorted by otherOrder in
     * reorderOtherItems; the first one under the finger wins.
     */
    Util.ItemList<CalcLayout.PriceCell> otherItems;
    /**
     * Every keypad cell. On ACTION_UP each one's effect is set back to frame 0, so a pressed look
     * never outlives the touch.
     */
    Util.ItemList<CalcLayout.PriceCell> keypadButtons;


    // BitcoinCalcView 클래스의 메인 생성자.
    public BitcoinCalcView(Context context, HostActivity activity) {
        // Builds only the shared state and the background panel. buildScreen must run afterwards
        // to create the keys, and the surface callbacks registered here start drawing once a
        // surface exists.
        super(context);
        // Any failure in this block is only printed and leaves later fields null; methods that use
        // those fields then fail inside their own catch blocks.
        try {
            holder = getHolder();
            // Registers this view for surfaceCreated, surfaceChanged and surfaceDestroyed, which
            // start and stop the render thread.
            holder.addCallback(this);

            appState = AppState.getInstance();
            appState.resources = context.getResources();
            // The default display size in pixels becomes screenWidth and screenHeight, and every
            // panel size and position in this class is a percent of these two numbers.
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            appState.screenWidth = screenWidth;
            // The size is also copied into AppState so other classes can work from the same
            // numbers.
            appState.screenHeight = screenHeight = size.y;
            // Marks the shared state as filled once resources and screen size are stored.
            appState.loaded = true;
            this.activity = activity;

            // Two cursors, because the render thread and the touch handler walk the panel lists at
            // the same time.
            cursor = new Util.ListCursor();
            touchCursor = new Util.ListCursor();


            soundManager = SoundManager.getInstance();
            activePanels = new Util.ItemList<CalcLayout.PriceCell>();
            otherItems = new Util.ItemList<CalcLayout.PriceCell>();

            // 클릭음 초기화
            clickSound = new SoundPlayer();
            // Loaded once here; onTouchEvent plays it on every ACTION_DOWN while it is non-null,
            // and release frees it.
            clickSound.load(R.raw.tick, false, false);

            // 피연산자 및 연산자 리스트 초기화
            operands = new Util.ItemList<CurrencyAmount>();

            // 백그라운드 패널
            backgroundPanel = new CalcLayout.PriceCell(R.drawable.bg, screenWidth, screenHeight);
            // Hands both lists to the root panel, so cells later made with its createCell can be
            // tracked by the draw and touch lists.
            backgroundPanel.setParentLists(activePanels, otherItems);
            // Layer 10. Added first, so it is drawn under the cells added later, until
            // reorderItems sorts activePanels by itemOrder.
            backgroundPanel.layer = 10;
            activePanels.add(backgroundPanel);
            // 뷰 팩토리 초기화
            viewFactory = new ViewFactory();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 문자열 배열이 null/empty 인지 검사
    boolean isEmpty(String[] strs) {
        // Null or zero length counts as empty; the catch around the length test can only return
        // true.
        if (strs == null)
            return true;
        try {
            if (strs.length < 1)
                return true;
        } catch (Exception ee) {
            ee.printStackTrace();
            return true;
        }
        return false;
    }

    // 배열이 null/empty 인지 검사
    boolean isEmpty(int[] nums) {
        // Same rule for int arrays: null or length 0 is empty, so callers can test parsed number
        // arrays without a separate null check.
        if (nums == null)
            return true;

        try {
            if (nums.length < 1)
                return true;
        } catch (Exception ee) {
            ee.printStackTrace();
            return true;
        }
        return false;
    }

    // 배열이 비어있지 않은지 검사
    boolean isNotEmpty(int[] nums) {
        // Negation of isEmpty(int[]), so null counts as empty here too.
        return !isEmpty(nums);
    }

    // 문자열 배열이 비어있지 않은지 검사
    boolean isNotEmpty(String[] strs) {
        // Negation of isEmpty(String[]); a non-null array with at least one element, even a null
        // element, counts as not empty.
        return !isEmpty(strs);
    }

    // 문자열이 비었거나 0으로만 이루어졌는지 확인
    boolean isZeroString(String s) {
        // Null or empty text counts as zero, and so does any run of '0' only. "000" is zero, but
        // "0.0" and "-0" are not, because '.' and '-' end the scan with false.
        try {
            if (Util.isEmpty(s))
                return true;

            int len = s.length();
            for (int i = 0; i < len; i++) {
                if (s.charAt(i) != '0')
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on empty input, after an all-'0' scan, or after a caught exception; all three
        // count as zero.
        return true;
    }

    // 문자열이 비었거나 0 또는 점(.)만 포함하는지 확인
    boolean isZeroOrDot(String s) {
        // Like isZeroString but '.' is also allowed, so "0.00000000", "0." and even "." count as
        // zero. evaluateExpression uses it to spot a formatted result that lost every nonzero
        // digit.
        try {
            if (Util.isEmpty(s))
                return true;

            int len = s.length();
            for (int i = 0; i < len; i++) {
                char ch = s.charAt(i);
                if (ch != '0' && ch != '.')
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    // 계산 버튼의 토글 상태 설정 (true: 0, false: 1)
    void setRateToggleMode(boolean off) {
        // off true puts rateToggle in mode 0, where showPriceDelta sets text size and saves
        // progress; false puts it in mode 1, where the seek bar simulates prices. Without a toggle
        // or its state nothing changes.
        try {
            if (rateToggle != null && rateToggle.state != null) {
                if (off) {
                    rateToggle.state.setMode(0);
                } else {
                    rateToggle.state.setMode(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 토글 버튼의 상태에 따라 퍼센트 변화량에 대한 금액 변화량을 계산하고
     * 1BTC 가격과 보유 BTC 환산 금액을 표시합니다.
     *
     * @param percent 진행률 값 (50 기준)
     */
    public void showPercentChange(float percent) {
        try {
            // The BTC key and applyPriceInput set this flag right before moving the seek bar
            // themselves, so the first call after that move is skipped and the text they wrote
            // stays on the display.
            if (skipNextUpdate) {
                skipNextUpdate = false;
                return;
            }

            boolean priceMode = false;
            // Mode 1 of rateToggle is the price simulation mode; the BTC key, applyPriceInput and
            // the toggle's own listener can set it.
            if (rateToggle != null && rateToggle.state != null && rateToggle.state.mode == 1) {
                priceMode = true;
            }

            // The plain BTC price simulation runs only without parsedValues. With a position set,
            // or in mode 0, the call goes to showPriceDelta instead.
            if (priceMode && parsedValues == null) {
                boolean down = false;
                int v = (int) percent;

                // Progress 50 is the neutral point: 65 becomes a 15 percent rise, 40 becomes a 10
                // percent fall, and 50 gives 0.
                if (v > 50) {
                    v -= 50;
                } else if (v < 50) {
                    v = 50 - v;
                    down = true;
                } else {
                    v = 0;
                }


                // basePrice is whole won from the last price update, so the percent is applied to
                // an exact BigDecimal.
                BigDecimal price = new BigDecimal(basePrice);
                // v / 100 always terminates, so divide needs no MathContext here; with basePrice
                // 50,000,000 and v 15 this gives 7,500,000.
                BigDecimal percentValue = price.multiply(
                        new BigDecimal(v).divide(new BigDecimal(100))
                );

                // Example: a rise of 15 gives 57,500,000 and a fall of 10 gives 45,000,000.
                BigDecimal newPrice = down ? price.subtract(percentValue) : price.add(percentValue);

                if (display != null) {
                    // intValue drops any fraction before Util.groupDigits formats the simulated
                    // won price.
                    String priceStr = Util.groupDigits("" + newPrice.intValue(), true);
                    // 61 is the code of '=', shown when v is 0; the branches below replace it with
                    // an arrow.
                    char direction = 61;

                    if (v == 0) {
                        display.setValueColor(Color.BLACK);
                    } else if (down) {
                        display.setValueColor(Color.BLUE);
                        direction = '▼';
                    } else {
                        display.setValueColor(Color.RED);
                        direction = '▲';
                    }
                    // Amount held is the simulated price times btcAmount, so 0.5 BTC at 57,500,000
                    // gives 28,750,000.0 before formatPrice.
                    String last = formatPrice(newPrice.multiply(new BigDecimal(btcAmount)));

                    // Two lines: the simulated 1 BTC price with direction and percent, then the
                    // held BTC amount at that price.
                    if (english) {
                        display.setText("1BTC=" + priceStr + "WON " + direction + " " + v + "%\n" + btcAmount + "BTC = " + last + "WON");
                    } else {
                        display.setText("1BTC=" + priceStr + "원 " + direction + " " + v + "%\n" + btcAmount + "BTC = " + last + "원");
                    }
                }
            } else {
                // 그 외에는 가격 변화량 표시로 대체
                showPriceDelta(percent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * parsedValues 가 있으면 기준가 대비 가격 변화량과 퍼센트를 표시하고,
     * 없으면 진행률을 표시한 뒤 저장합니다.
     *
     * @param percent 진행률 값
     */
    public void showPriceDelta(float percent) {
        try {
            // !(percent > 0) also rejects NaN; progress 0 or a missing display leaves everything
            // unchanged.
            if (!(percent > 0) || display == null)
                return;

            // Mode 0 means the seek bar only controls text size, even while a simulation is set.
            boolean textSizeMode = false;
            if (rateToggle != null && rateToggle.state != null) {
                if (rateToggle.state.mode == 0) {
                    textSizeMode = true;
                }
            }

            // The price-delta path needs a simulation from applyPriceInput and rateToggle in mode
            // 1 or no toggle at all.
            if (parsedValues != null && !textSizeMode) {
                int priceDelta = 0;
                // applyPriceInput sets the bar range to 500 and puts the thumb at 250, so each
                // step away from 250 is one bid unit.
                int seekProgress = (int) percent;

                // 가격 기준점 설정
                int tickSize = 250;
                // Bid unit per step; a two-number input has no third value and uses 5.
                int pricePerTick = parsedValues.length > 2 ? parsedValues[2] : 5;

                // 기준점과의 차이에 단위를 곱해 변화량 계산
                if (seekProgress < tickSize) {
                    // Example: progress 240 with unit 5 gives (250 - 240) x 5 x -1 = -50.
                    priceDelta = (tickSize - seekProgress) * pricePerTick * -1;
                } else if (seekProgress > tickSize) {
                    // Example: progress 260 with unit 5 gives (260 - 250) x 5 = +50.
                    priceDelta = (seekProgress - tickSize) * pricePerTick;
                }

                char direction = 61;// = 또는 ▲▼ 표시

                // Colors follow the delta sign: red for a rise, blue for a fall, black at the
                // center.
                if (priceDelta > 0) {
                    display.setValueColor(Color.RED);
                    direction = '▲';
                } else if (priceDelta < 0) {
                    display.setValueColor(Color.BLUE);
                    direction = '▼';
                } else {
                    display.setValueColor(Color.BLACK);
                }

                // 퍼센트 계산
                BigDecimal deltaDecimal = new BigDecimal(priceDelta);

                // Built once per simulation from the entry price; the simulation key clears it
                // when the simulation ends.
                if (baseValue == null) {
                    baseValue = new BigDecimal(parsedValues[0]);
                }

                if (hundredValue == null)
                    hundredValue = new BigDecimal(100);

                // DECIMAL32 keeps 7 significant digits: a delta of 50 on an entry price of 30000
                // gives 0.001666667, which times 100 is 0.1666667.
                BigDecimal percentValue = deltaDecimal.divide(baseValue, MathContext.DECIMAL32).multiply(hundredValue);

                // Util.formatDecimal cuts the percent text to 2 decimal places.
                String percentStr = Util.formatDecimal(percentValue.toString(), 2);
                // Profit or loss of the whole position: delta times quantity, so +50 on a quantity
                // of 10 gives 500.
                int output = priceDelta * parsedValues[1];
                // Example with entry 30000 and quantity 10: "30050 ▲50 / …%" on the first line and
                // 500 on the second; a fall prints the negative delta after the arrow.
                String summary = (parsedValues[0] + priceDelta) + " " + direction + priceDelta + " / " + percentStr + "%\n" + output;
                display.setValue(summary);

            } else {
                // Mode 0 path: the bar value becomes the display's progress, and lastProgress
                // keeps it so ending a simulation can put the bar back.
                display.setProgress(percent);
                lastProgress = (int) percent;
                String content = percent + "";

                if (content != null) {
                    byte[] data = content.getBytes();

                    if (data != null) {
                        // progress.dat holds the float as text; buildScreen reads it at start and
                        // uses any value above 0 as the starting progress.
                        Util.writeFile(data, appState.storagePath, "progress.dat", 0L);
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    // 피연산자 목록을 순서대로 계산하여 결과 문자열을 반환
    String evaluateExpression() throws Exception {

        // Fewer than two operands gives null, so a single typed number never shows a result line.
        int operandCount = operands.size();
        if (operandCount > 1) {
            // Division keeps 9 significant digits with ties rounded to even: 1 / 3 gives
            // 0.333333333.
            MathContext mc = new MathContext(9, RoundingMode.HALF_EVEN);
            CurrencyAmount result = null;
            // Created only when a '%' step needs it.
            BigDecimal hundred = null;

            // The operator stored with each operand applies to the next operand, strictly left to
            // right with no precedence: 100 +, 50 x, 2 gives (100 + 50) x 2 = 300.
            for (int i = 0; i < operandCount; i++) {
                CurrencyAmount operand = operands.get(i);
                if (operand != null) {
                    // result carries the running value and the operator still waiting for its
                    // right operand.
                    if (result != null) {
                        BigDecimal value = result.amount;
                        // 누적값에 저장된 이전 연산자로 계산: 덧셈/뺄셈/곱셈/나눗셈/퍼센트
                        if (result.operator == '+') {
                            result.amount = value.add(operand.amount);
                        } else if (result.operator == '-') {
                            result.amount = value.subtract(operand.amount);
                        } else if (result.operator == '*') {
                            result.amount = value.multiply(operand.amount);
                        } else if (result.operator == '/') {
                            // A zero divisor throws ArithmeticException out of this method; the
                            // key handlers catch and print it, and the result line stays as it
                            // was.
                            result.amount = value.divide(operand.amount, mc);
                        } else if (result.operator == '%') {
                            if (hundred == null)
                                hundred = new BigDecimal("100");
                            // Percent of: 100 % then 50 gives 100 x 50 / 100 = 50. divide without
                            // a MathContext stays exact because the divisor is 100.
                            result.amount = value.multiply(operand.amount).divide(hundred);
                        }
                        // 현재 피연산자의 연산자를 다음 계산에 사용
                        result.operator = operand.operator;
                    } else {
                        // 첫번째 피연산자를 복사해 누적값으로 사용
                        result = new CurrencyAmount();
                        // The first operand is copied so the fold never changes the stored list;
                        // the operator keys call this method again after every key, always
                        // starting from the same operands.
                        result.amount = new BigDecimal(operand.amount.toString());
                        result.operator = operand.operator;
                    }
                }
            }
            if (result != null) {
                BigDecimal value = result.amount;
                // toString can return E notation, such as 1E-9 for very small results.
                String valueStr = value.toString();
                // 지수 표기 여부 확인 후 fixed-point 문자열로 변환
                if (Util.contains(valueStr, 'E')) {
                    // E notation is rewritten with Util.formatDecimal to 8 decimal places.
                    valueStr = Util.formatDecimal(valueStr, 8);
                    // If the 8-place text holds only zeros and dots, every significant digit was
                    // lost in the rewrite.
                    if (isZeroOrDot(valueStr)) {
                        try {
                            // 변환 결과가 0 으로만 표시되면 원본 문자열 사용
                            if (value.toString().charAt(0) == '0') {
                                // A value whose own text already starts with '0' keeps the 8-place
                                // text.
                                return valueStr;
                            }
                            // Otherwise the E-notation text is returned, so a tiny nonzero result
                            // does not read as 0.
                            return value.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return valueStr;
                        }
                    }
                }
                // Plain text result, or the 8-place rewrite when it kept a nonzero digit.
                return valueStr;
            }
        }

        // Also reached when every operand was null, leaving result unset.
        return null;
    }


    /**
     * Opens the saved-memo list. It returns a message only when there is nothing to list; null
     * means the popup opened, and the memo key shows any returned text.
     */
    String showSavedValues() {
        try {
            // Only one list popup lives at a time; an open one is dismissed, which also lets the
            // delete handler rebuild the list by calling this method again.
            if (memoList != null) {
                memoList.dismiss();
                memoList = null;
            }


            // 파일이 없으면 안내 메시지 반환
            if (!Util.fileExists(appState.storagePath + "values.dat")) {
                // The same message is returned for a missing file, an unreadable store and an
                // empty line array.
                return english ? "There are no stored values" : "저장된 값이 없습니다";
            }

            // 파일로부터 값들을 읽어오기
            FileEntryStore store = new FileEntryStore(appState.storagePath, "values.dat");
            // Each stored memo is one element of lines, so the popup index of a tapped row is also
            // the index passed to removeAt.
            Util.StoredValues items = store.readAllStrings();
            if (items == null) {
                return english ? "There are no stored values" : "저장된 값이 없습니다";
            }
            if (items.lines == null) {
                return english ? "There are no stored values" : "저장된 값이 없습니다";
            }
            final String[] memos = items.lines; // 데이터 배열을 저장

            // Anchored to memoKey, full screen width and 59 percent of the screen height.
            memoList = new Util.ListPopup(activity.mainLayout, memoKey, screenWidth, percent(screenHeight, 59));
            // -1 starts with no row selected.
            memoList.setSelectedIndex(-1);

            // 콜백 함수 등록.
            memoList.itemClickAction = new Util.ActionItem();
            // The tapped row index arrives in slot 0 as an Integer.
            memoList.itemClickAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        final int index = (Integer) items.get(0);

                        // 메시지창 옵션
                        AlertDialogHelper dialog = new AlertDialogHelper(appState.appContext);
                        // The positive button ('input') opens a second chooser for which currency
                        // to copy into the display.
                        dialog.positiveEvents = new EventDispatcher();
                        dialog.positiveEvents.listener = new EventDispatcher.Listener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // 저장된 값을 입력하는 함수
                                    AlertDialogHelper dlg = new AlertDialogHelper(appState.appContext);
                                    dlg.positiveEvents = new EventDispatcher();
                                    dlg.positiveEvents.listener = new EventDispatcher.Listener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                // The won amount is cut from the memo between the
                                                // escaped won marker and "WON" or "원", the unit word
                                                // of the current language.
                                                String amountText = english ?
                                                        Util.extractCurrencyValue(memos[index], 0, "\uffe6", "WON") :
                                                        Util.extractCurrencyValue(memos[index], 0, "\uffe6", "원");
                                                // normalize turns the cut text into the number
                                                // written to the display.
                                                String num = Util.normalize(amountText);
                                                display.setText(num);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    dlg.negativeEvents = new EventDispatcher();
                                    dlg.negativeEvents.listener = new EventDispatcher.Listener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                // The dollar amount sits between "$" and "USD".
                                                String amountText = Util.extractCurrencyValue(memos[index], 0, "$", "USD");
                                                String num = Util.normalize(amountText);
                                                display.setText(num);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    dlg.neutralEvents = new EventDispatcher();
                                    dlg.neutralEvents.listener = new EventDispatcher.Listener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                // The BTC amount is taken between ">" and "BTC";
                                                // showMenu refuses '>' and '<' in memo names.
                                                String amountText = Util.extractCurrencyValue(memos[index], 0, ">", "BTC");
                                                String num = Util.normalize(amountText);
                                                display.setText(num);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    if (english) {
                                        // The three choices map in order to the positive, negative
                                        // and neutral handlers above: won, dollar, BTC.
                                        dlg.showChoices(false, 0, " ", "Select an item to enter on the calculator screen", "input Won", "input Dollar", "input BTC");
                                    } else {
                                        dlg.showChoices(false, 0, " ", "계산기 화면에 입력할 항목을 선택하세요", "원화 입력", "$달러 입력", "BTC입력");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The neutral button ('delete') asks for a final confirmation before
                        // touching the file.
                        dialog.neutralEvents = new EventDispatcher();
                        dialog.neutralEvents.listener = new EventDispatcher.Listener() {
                            @Override
                            public void onEvent() {
                                try {
                                    AlertDialogHelper dlg = new AlertDialogHelper(appState.appContext);
                                    dlg.positiveEvents = new EventDispatcher();
                                    dlg.positiveEvents.listener = new EventDispatcher.Listener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                // A fresh store over the same file; index still
                                                // refers to the list as it was read when the popup
                                                // opened.
                                                FileEntryStore memoStore = new FileEntryStore(appState.storagePath, "values.dat");
                                                boolean result = memoStore.removeAt(index);
                                                if (result) {
                                                    // Reopening the list after a delete dismisses the
                                                    // old popup and reads the shorter file.
                                                    showSavedValues();
                                                    if (english) {
                                                        AlertDialogHelper dialog = new AlertDialogHelper(appState.appContext);
                                                        dialog.showMessage("Success: deleted");
                                                    } else {
                                                        AlertDialogHelper dialog = new AlertDialogHelper(appState.appContext);
                                                        dialog.showMessage("성공: 삭제하였습니다");
                                                    }
                                                } else {
                                                    if (english) {
                                                        AlertDialogHelper dialog = new AlertDialogHelper(appState.appContext);
                                                        dialog.showMessage("Deletion failed: unknown error");
                                                    } else {
                                                        AlertDialogHelper dialog = new AlertDialogHelper(appState.appContext);
                                                        dialog.showMessage("삭제 실패: 알려지지 않은 오류");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    if (english) {
                                        dlg.show(true, 0, "Final confirmation!",
                                                "* Selected memo :\n\n" + memos[index] + "\n\n" +
                                                        "* Are you sure you want to delete this memo?",
                                                "delete", "cancel");
                                    } else {
                                        dlg.show(true, 0, "최종 확인!",
                                                "* 선택된 메모 :\n\n" + memos[index] + "\n\n" +
                                                        "* 이 메모를 정말로 삭제할까요?",
                                                "[ 삭 제 ]", "[ 취 소 ]");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // Labels map to positive 'input', negative 'close' (no handler) and
                        // neutral 'delete'.
                        if (english) {
                            dialog.showChoices(false, 0, " ", "* Selected memo :\n\n" + memos[index], "input", "close", "delete");
                        } else {
                            dialog.showChoices(false, 0, " ", "* 선택된 메모 :\n\n" + memos[index], "[ 입 력 ]", "[ 닫 기 ]", "[ 삭 제 ]");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Shown at the left edge, 37 percent down the screen, with the memos as rows.
            memoList.showAt(0.0F, percent(screenHeight, 37), memos, true, R.drawable.memolist);
            // Re-sorts otherItems after the popup opens, so touch hit-testing keeps following
            // otherOrder.
            reorderOtherItems();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // null also on the exception path, so the memo key then shows nothing.
        return null;
    }

    void clearDisplay() {
        // Resets the display to the zero of the current input mode: "0" for natural input,
        // "0.00000000" for fraction input.
        try {
            if (display != null) {
                // Without cursorPanel or its state the text is left as it is; only the color and
                // the operand list are reset.
                if (cursorPanel != null && cursorPanel.state != null) {
                    if (cursorPanel.state.mode == 0) {
                        display.setText("0");
                    } else {
                        display.setText("0.00000000");
                    }
                }
                // Black removes any up or down color left by a simulation.
                display.setValueColor(Color.BLACK);
            }
            if (operands != null) {
                // Clearing operands drops every pending operator, so the next key starts a new
                // expression.
                operands.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed text per language, shown by the guide menu's update-note button through
     * showMessageDialog.
     */
    String getReleaseNotes() {
        String value;
        if(english) {
            value = "*Ver1.20\n" +
                    "Fixed an issue where the app shutdown message was automatically displayed in special situations\n"+
                    "\n"+
                    "*Ver1.19\n" +
                    "Separate Korean and English that were previously displayed together\n"+
                    "The displayed language can be changed through the language setting in the guide menu\n"+
                    "\n"+
                    "*Ver1.18\n" +
                    "Added function to back up and restore user saved values\n"+
                    "(Used when replacing a phone)\n"+
                    "\n"+
                    "*Ver1.17\n" +
                    "When starting the app, if the bitcoin price could not be obtained due to a server or network problem, a menu that allows you to set the bitcoin price in other ways is automatically launched.\n"+
                    "\n"+
                    "*Ver1.16\n" +
                    "-Changed so that the amount after the decimal point is not displayed when the calculated value of USD → Won is greater than 1\n"+
                    "-Apply button press effect\n" +
                    "\n" +
                    "*Ver1.12\n" +
                    "-Move the font size scroll bar to the bottom of the calculator screen\n" +
                    "-Add a menu that allows you to enter a bitcoin price directly\n" +
                    "\n" +
                    "*Ver1.11\n" +
                    "-Function added: After entering the BTC price on the calculator screen, press the Convert to Korean Won button to change the function of the scroll bar at the top of the calculator screen.\n" +
                    "If you adjust the scroll bar at this time, you can see how the 1 BTC price changes to virtual and how the entered BTC won changes.\n" +
                    "If you click the icon on the left side of the scroll bar, you can change the function of the scroll bar back to font size adjustment.\n" +
                    "\n" +
                    "*Ver1.10\n" +
                    "-Cut and display decimal units when the won or dollar is greater than 1\n" +
                    "-After displaying BTC or Dollar in Korean Won, the calculator screen is reset to allow continuous input when a number is pressed.\n" +
                    "\n" +
                    "*Ver1.09\n" +
                    "-Changed the dollar to display a comma (,) every 3 digits like the won\n" +
                    "-Fixed an issue where trillion or more dollars were incorrectly displayed in small units\n" +
                    "-Fixed a problem that the value saving menu was not displayed well even if the calculator screen was touched\n" +
                    "\n" +
                    "*Ver1.08\n" +
                    "-Feature added: Updated so that the dollar exchange rate information can be directly entered and applied.\n" +
                    "How to use:\n" +
                    "If the dollar exchange rate information cannot be obtained due to server error or other reasons, touch the dollar figure in the upper right to display a menu where you can manually apply the exchange rate.\n" +
                    "\n" +
                    "*Ver1.07\n" +
                    "-Position Simulator: Fixed an issue where the rise and fall rate was incorrectly displayed under certain conditions\n" +
                    "\n" +
                    "*Ver1.06\n" +
                    "-Update: Fixed an issue where the thousands of Korean Won commas were not displayed under certain conditions\n" +
                    "\n" +
                    "*Ver1.05\n" +
                    "-Fixed a problem that data was not saved in Android Q (version 10)\n" +
                    "\n" +
                    "*Ver1.04\n" +
                    "-Bug Fix: Fixed an abnormal termination when entering the conditional price when running the app after saving the price monitoring option\n" +
                    "\n" +
                    "*Ver1.03\n" +
                    "-Added automatic renewal function at regular time of Bitcoin price\n" +
                    "Usage: Bitcoin price button on the top left\n" +
                    "-Bitcoin price monitoring and notification according to price conditions added\n" +
                    "Usage: After setting the automatic price update, click the Bitcoin price button on the top left.\n" +
                    "\n" +
                    "*Ver1.02\n" +
                    "\n" +
                    "# Bug fixes\n" +
                    "-Fixed the problem that null string is displayed when entering decimal numbers while there is nothing on the calculator screen\n" +
                    "\n" +
                    "-Fixed an issue where incorrect numeric values were calculated when the \"Bitcoin → Won\" button was pressed two or more times in a row\n" +
                    "\n" +
                    "# Add function\n" +
                    "-Added a button to calculate the dollar in won (above the number input method selection button)\n" +
                    "Enter the amount and click this button to convert the amount displayed on the calculator screen into dollars and convert them into Won.";
        }
        else
        {
            value = "버젼1.20\n" +
                    "특수한 상황에서 앱 종료 메시지가 자동으로 표시되던 문제 수정\n" +
                    "\n" +
                    "*버젼1.19\n" +
                    "언어 선택 업데이트\n" +
                    "\n" +
                    "*버젼1.18\n" +
                    "사용자 저장 값 백업 및 복원 기능 추가\n" +
                    "(폰 교체 시 활용)\n" +
                    "\n" +
                    "*버젼1.17\n" +
                    "-기능 추가: 앱 시작 시 서버 또는 네트워크의 문제로 비트코인 가격을 가져오지 못했을 경우 다른 방법으로 비트코인 가격을 설정할 수 있는 메뉴가 자동으로 실행됩니다.\n" +
                    "\n" +
                    "*버젼1.16\n" +
                    "-달러→원화 계산값이 1보다 큰 경우는 소수점 이하 자리의 금액 표시되지 않도록 변경\n" +
                    "-버튼 눌림 효과 적용\n" +
                    "\n" +
                    "*버젼1.12\n" +
                    "-글씨 크기 조절 스크롤 바를 계산기 화면 하단으로 이동\n" +
                    "-비트코인 가격을 직접 입력할 수 있는 메뉴 추가\n" +
                    "\n" +
                    "*버젼1.11\n" +
                    "-기능 추가: 계산기 화면에 BTC 가격 입력 후 원화로 바꾸기 버튼을 누르면 계산기 화면 상단 스크롤 바의 기능이 변경됩니다.\n" +
                    "이때 스크롤 바를 조절하면 1BTC 가격이 가상으로 변경되면서 입력한 BTC의 원화가 어떻게 변하는지 확인할 수 있습니다.\n" +
                    "스크롤 바 좌측 아이콘을 누르면 스크롤 바의 기능을 글씨 크기 조정으로 다시 변경시킬 수 있습니다.\n" +
                    "\n" +
                    "*버젼1.10\n" +
                    "-원화나 달러가 1 이상일 때 소수 단위를 절삭하여 표시\n" +
                    "-BTC나 달러를 원화로 표시 후 숫자를 눌렀을 때 계산기 화면이 초기화되어 연속으로 입력할 수 있도록 변경\n" +
                    "\n" +
                    "*버젼1.09\n" +
                    "-달러도 원화처럼 3자리마다 콤마(,)가 표시되도록 변경\n" +
                    "-조 단위 이상의 달러가 작은 단위로 잘못 표시되던 문제 수정\n" +
                    "-계산기 화면을 터치해도 값 저장 메뉴가 잘 뜨지 않던 문제 수정\n" +
                    "\n" +
                    "*버젼1.08\n" +
                    "-기능 추가: 달러 환율 정보를 직접 입력하여 적용할 수 있도록 업데이트\n" +
                    "사용법:\n" +
                    "서버 오류 및 기타 원인으로 달러 환율 정보를 가져오지 못할 경우 우측 상단 달러 그림을 누르면 환율을 수동으로 적용할 수 있는 메뉴가 나타납니다\n" +
                    "\n" +
                    "*버젼1.07\n" +
                    "-포지션 시뮬레이터: 특정 조건에서 등락률이 잘못 표기되는 문제 수정\n" +
                    "\n" +
                    "*버젼1.06\n" +
                    "-업데이트: 특정 조건에서 한국 원화의 천 단위 쉼표가 표시되지 않던 문제 수정\n" +
                    "\n" +
                    "*버젼1.05\n" +
                    "-안드로이드 Q(버젼10)에서 데이터가 저장되지 않았던 문제 수정\n" +
                    "\n" +
                    "*버젼1.04\n" +
                    "-버그 수정: 가격 감시 옵션 저장 종료 이후 앱 실행 시 조건 가격에 진입했을 때 비정상 종료되는 문제 수정\n" +
                    "\n" +
                    "*버젼1.03\n" +
                    "-비트코인 가격 일정 시간마다 자동 갱신 기능 추가\n" +
                    "사용법: 좌측 상단 비트코인 가격 버튼\n" +
                    "-비트코인 가격 감시 및 가격 조건에 따른 알림 기능 추가\n" +
                    "사용법: 가격 자동 갱신 설정 후 좌측 상단 비트코인 가격 버튼\n" +
                    "\n" +
                    "*버젼1.02\n" +
                    "\n" +
                    "# 버그 수정\n" +
                    "-계산기 화면에 아무것도 없는 상태에서 소수 입력 시 null 이란 문자열이 표기되는 문제 수정\n" +
                    "\n" +
                    "-비트코인 → 원화 버튼을 연속으로 2번 이상 누를 때 잘못된 숫자 값으로 계산되는 문제 수정\n" +
                    "\n" +
                    "# 기능 추가\n" +
                    "-달러를 원화로 계산하는 버튼 추가(숫자 입력 방식 선택 버튼 위쪽)\n" +
                    "금액을 입력하고 이 버튼을 누르면 계산기 화면에 표시된 금액을 달러로 인식 후 원화로 바꾸어 줍니다";
        }
        return value;
    }


    void setSignedDecimalInput(EditText et){
        // Gives a field a numeric keyboard that accepts a decimal point and a sign; used for the
        // price, quantity and bid fields. A null field is ignored.
        try{
            if(et != null){
                // The three InputType flags combine with bitwise OR into one input type.
                int input =  InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                et.setInputType(input);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Set by pause and cleared by resume; the guide, memo and simulation keys ignore touches while
     * it is true.
     */
    public boolean keysPaused;
	/**
	 * Monitoring icon placed under basePanel when an alarm is first started; updatePrice's stop
	 * buttons remove it only when both limits are 0.
	 */
	CalcLayout.PriceCell cctvIcon;

	/**
	 * Three dialogs in a row: enter a condition price, confirm it, then set the volume while a
	 * test sound plays. Only the start button of the last one arms the alarm, the upper one when
	 * isUpper is true and the lower one otherwise.
	 */
	void showAlertSetupDialog(boolean isUpper) {
		try {
			// Releases any open dialog first, so only one sharedDialog is ever held and shown.
			if(sharedDialog != null) { sharedDialog.release(); sharedDialog = null; }
			sharedDialog = new AlertDialog(activity);
			// Slot order: prompt, price field, set button.
			View[] views = new View[3];
			views[0] = viewFactory.createTextView(english ? "Enter the conditional price of Bitcoin" : "비트코인의 조건 가격을 입력하세요");
			final EditText priceField = viewFactory.createEditText(english ? "Price input field" : "가격 입력 칸");
			views[1] = priceField;
			Button button = viewFactory.createButton(english ? "set" : "설정");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The items the dialog returns; slot 0 is read as the typed price.
						Util.ItemList<Object> items = sharedDialog.getItems();
						if(items != null) {
							// normalize cleans the typed text; an empty result stops with a cancel
							// message.
							String price = Util.normalize((String) getItem(items, 0));
							if(Util.isEmpty(price)) { if(english) { appState.showCanceled("No condition price has been entered"); } else { appState.showCanceled("조건 가격이 입력되지 않았습니다"); } }
							else {
								// Grouped only for the confirmation text; the plain price travels
								// on in the data list.
								final String groupedPrice = Util.groupDigits(price, true);
								AlertDialogHelper helper = new AlertDialogHelper(activity);
								helper.positiveEvents = new EventDispatcher();
								// The confirm handler receives this list, so the price reaches it
								// without another final local.
								helper.positiveEvents.data = new Util.ItemList<Object>(); helper.positiveEvents.data.add(price);
								helper.positiveEvents.dataListener = new EventDispatcher.DataListener() { // 정상인지 확인
									@Override
									public void onEvent(final Util.ItemList<Object> data) {
										try {
											final String confirmedPrice = (String) getItem(data, 0);
											// The input dialog is released here and the volume
											// dialog takes its place in sharedDialog.
											if(sharedDialog != null) { sharedDialog.release(); sharedDialog = null; }
											sharedDialog = new AlertDialog(activity);
											View[] views = new View[2];
											views[0] = viewFactory.createTextView(english ? "The test voice guidance is playing.\nAdjust the volume appropriately." : "테스트 음성 안내를 재생 중입니다.\n볼륨을 알맞게 조절하세요.");
											SeekBar volumeSeekBar = new SeekBar(activity);
											// The bar shows the current volume as a percent: 7 of
											// a maximum 15 gives 46.
											float maxVolume = activity.getMaxVolume();
											float currentVolumePercentage = activity.getVolume() / maxVolume * 100.0F;
											// Range 0..100 on the bar maps to 0.0..1.0 for
											// activity.setVolume.
											volumeSeekBar.setMax(100);
											volumeSeekBar.setProgress((int) currentVolumePercentage);
											volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
												@Override
												public void onStopTrackingTouch(SeekBar seekBar) { }
												@Override
												public void onStartTrackingTouch(SeekBar seekBar) { }
												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
													// Example: progress 46 sets volume 0.46.
													float volume = (float) (progress) / 100;
													try { activity.setVolume(volume); } catch(Exception e) { e.printStackTrace(); }
												}
											});
											views[1] = volumeSeekBar;
											sharedDialog.positiveAction = new Util.ActionItem();
											// Slot 0 holds the confirmed price for the start
											// handler.
											sharedDialog.positiveAction.items = new Util.ItemList<Object>(); sharedDialog.positiveAction.items.add(confirmedPrice);
											sharedDialog.positiveAction.listener = new Util.ActionListener() { // 가격 감시 시작
												@Override
												public void onTouchEvent(final Util.ItemList<Object> data) {
													try {
														String conditionPrice = (String) getItem(data, 0);
														// Util.parseInt turns the text into the whole-won
														// limit that updatePrice compares with basePrice.
														if(isUpper) { upperPrice = Util.parseInt(conditionPrice); } else { lowerPrice = Util.parseInt(conditionPrice); }
														// A new player is prepared and kept; updatePrice
														// arms this alarm only while the player is non-null,
														// and starts it when the price crosses the limit.
														if(isUpper) { if(aboveSound != null) { aboveSound.release(); aboveSound = null; } aboveSound = new SoundPlayer(); aboveSound.play(R.raw.btc_above, false, true); }
														else { if(belowSound != null) { belowSound.release(); belowSound = null; } belowSound = new SoundPlayer(); belowSound.play(R.raw.btc_below, false, true); }
														// CCTV 아이콘 추가
														if(basePanel != null) {
															// Created only once; later alarm starts reuse the
															// same icon.
															if(cctvIcon == null) {
																cctvIcon = backgroundPanel.createCell(R.drawable.icon_cctv, percent(screenWidth, 4), percent(screenHeight, 3));
																// Placed at the right end of the bitcoin panel, 1
																// percent of the screen width in from its edge, just
																// below it.
																cctvIcon.setPosition(basePanel.getWidth() - cctvIcon.getCellWidth() - percent(screenWidth, 1), basePanel.getHeight());
															}
														}
														if(english) { appState.showToast("Start price monitoring..."); } else { appState.showToast("가격 감시를 시작합니다..."); }
														// An ad notice follows every alarm start.
														showAdBanner(null);
													} catch(Exception e) { e.printStackTrace(); }
												}
											};
											sharedDialog.negativeAction = new Util.ActionItem();
											sharedDialog.negativeAction.listener = new Util.ActionListener() { // 감시 취소
												@Override
												public void onTouchEvent(Util.ItemList<Object> data) {
													try {
														// Cancel clears the limit and the player, so
														// updatePrice skips this alarm.
														if(isUpper) { if(aboveSound != null) { aboveSound.release(); aboveSound = null; } upperPrice = 0; }
														else { if(belowSound != null) { belowSound.release(); belowSound = null; } lowerPrice = 0; }
														if(english) { appState.showToast("Canceled"); } else { appState.showToast("취소했습니다"); }
													} catch(Exception e) { e.printStackTrace(); }
												}
											};
											// 'start' runs positiveAction and 'cancel' runs
											// negativeAction.
											if(english) { sharedDialog.show(true, 0, null, "start", "cancel", null, views); } else { sharedDialog.show(true, 0, null, "[ 시 작 ]", "[ 취 소 ]", null, views); }
											// 테스트 음성 재생
											if(isUpper) { if(aboveSound != null) aboveSound.release(); } else if(belowSound != null) belowSound.release();
											// The test sound for the chosen direction plays while
											// the volume dialog is open, so the user can set the
											// volume against it.
											if(isUpper) { aboveSound = new SoundPlayer(); aboveSound.play(R.raw.btc_above, true, true); }
											else { belowSound = new SoundPlayer(); belowSound.play(R.raw.btc_below, true, true); }
										} catch(Exception e) { e.printStackTrace(); }
									}
								};
								// The confirm dialog shows the grouped price with the unit word of
								// the current language.
								if(english) { helper.show(true, 0, null, "* Condition price entered:\n" + groupedPrice + "WON\n\n* is this price right", "correct", "cancel"); } else { helper.show(true, 0, null, "* 입력한 조건 가격:\n" + groupedPrice + "원\n\n* 이 가격이 맞습니까?", "맞습니다", "[ 취 소 ]"); }
							}
						}
					} catch(Exception e) { e.printStackTrace(); }
				}
			});
			views[2] = button;
			// Only a cancel label; the set button inside the views drives the flow.
			sharedDialog.show(true, 0, null, getCancelLabel(), null, null, views);
			// The input type is set after show, on the field that is already part of the dialog.
			setSignedDecimalInput(priceField);
			// 잠시 후 키보드 보이기
			final EditText priceField2 = priceField;
			// The keyboard is requested 200 ms later, giving the dialog time to appear first.
			Util.DelayedTask delay = new Util.DelayedTask(); delay.listener = new Util.DataListener() {
				@Override
				public void onResult(Util.ItemList<Object> data) {
					try { activity.showKeyboard(priceField2); } catch(Exception e) { e.printStackTrace(); }
				}
			}; delay.run(200L); 
		} catch(Exception e) { e.printStackTrace(); } 
	}
	/**
	 * One AlertDialog shared by the alert setup, the price menu and the manual; each opener
	 * dismisses or releases the old one before storing a new one.
	 */
	AlertDialog sharedDialog;

	/**
	 * Shows an interstitial ad. Offline it returns false and touches nothing; online it returns
	 * true even when no ad could be shown.
	 */
	boolean startFadeIn() {
		try {
			if(!Util.isOnline(AppState.getInstance().appContext)) { return false; }
			if(activity != null) {
				// The overlay is built once per activity, with the banner shown and an
				// interstitial loaded; the flag passed is the opposite of trialMode.
				if(activity.overlay == null) {
					activity.overlay = new AdManager(activity, activity.mainLayout, !activity.trialMode);
					activity.overlay.showBanner(0.0F);
					activity.overlay.loadInterstitial();
				}
				if(activity.overlay != null) {
					// Runs on every call, not only right after creation.
					activity.overlay.showInterstitial();
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
		return true;
	}

	/**
	 * pause sets keysPaused to true and resume sets it to false.
	 */
	public void pause() { keysPaused = true; }
	public void resume() { keysPaused = false; }

	// 광고 예고 대화상자: 닫히면 2초 후 광고 표시
	void showAdBanner(String message) {
		// Notice dialog before an ad. Closing it waits 2 seconds, releases the notice and then
		// calls startFadeIn.
		try {
			// An earlier notice is released first so only one exists.
			if(adDialog != null) { adDialog.release(); }
			adDialog = new AlertDialog(activity);
			// A null or empty message gives the short notice; any other message is added on a
			// second line.
			View[] views = { Util.isEmpty(message)
					? english ? viewFactory.createTextView("AD after a while")
					: viewFactory.createTextView("잠시 후 광고")
					: english ? viewFactory.createTextView("AD after a while\n" + message)
					: viewFactory.createTextView("잠시 후 광고\n" + message) };
			adDialog.closeAction = new Util.ActionItem();
			adDialog.closeAction.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> data) {
					try {
						Util.DelayedTask delay = new Util.DelayedTask();
						delay.listener = new Util.DataListener() {
							@Override
							public void onResult(Util.ItemList<Object> data) {
								try {
									if(adDialog != null) { adDialog.release(); adDialog = null; }
									startFadeIn();
								} catch(Exception e) { e.printStackTrace(); }
							}
						};
						// 2000 ms delay before the ad.
						delay.run(2000L);
					} catch(Exception e) { e.printStackTrace(); }
				}
			};
			if(english) { adDialog.show(false, R.drawable.app_icon, "BitcoinCalculatorApp", getCloseLabel(), null, null, views); }
			else { adDialog.show(false, R.drawable.app_icon, "비트코인계산기앱", getCloseLabel(), null, null, views); }
		} catch(Exception e) { e.printStackTrace(); }
	}

	// 가격 라벨 초기화 (한국어/영어)
	void initPriceLabels() {
		try {
			// Runs once: the null check keeps the offsetY change below from adding up on repeat
			// calls.
			if(basePanel.values == null) {
				basePanel.setTextStyle(3.5F, Color.BLACK);
				basePanel.values = new Util.StoredValues(3);
				// Both language labels are stored; slot 2 later holds "1BTC=price" and slot 3 the
				// update time.
				basePanel.values.set(0, "비트코인 가격");
				basePanel.values.set(1, "Bitcoin Price");
				basePanel.layoutText();
				// Moves the panel text down by 1 percent of the screen width.
				basePanel.offsetY += percent(screenWidth, 1);
			}
		} catch(Exception e) { e.printStackTrace(); }
	}


    /**
     * Writes a price and time pair into basePanel and basePrice. It returns true only when a
     * non-empty price was applied, which refreshPrice uses to close its dialog.
     */
    boolean updateQuote(String price, String bidKRW) {
        boolean commandFlag = false;

        try {
            if (basePanel != null) {
                // Labels are created on demand so the price slots exist.
                if (basePanel.values == null)
                    initPriceLabels();

                if (basePanel.values != null) {
                    if (Util.isNotEmpty(price)) {
                        if (english)
                            basePanel.values.set(2, "1BTC=" + price);
                        else
                            basePanel.values.set(2, "1BTC=" + price + "원");
                        // basePrice comes from Util.parseInt of the same text shown in slot 2.
                        this.basePrice = Util.parseInt(price);
                        commandFlag = true;
                    }

                    // The second argument fills slot 3, the time line; an empty one keeps the old
                    // time.
                    if (Util.isNotEmpty(bidKRW)) {
                        basePanel.values.set(3, bidKRW);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return commandFlag;
    }


    /**
     * True for blank text after normalize and for text made only of '0': "000" is zero, while
     * "0012" and "0.0" are not. splitDecimal uses it to drop a fraction of zeros.
     */
    boolean isZeroValue(String text) {
        boolean commandFlag = false;

        try {
            text = Util.normalize(text);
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
                // pos reaches len only when the loop never stopped on a character other than '0'.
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
        // Result: [0] holds the digits before the first dot, [1] the digits after it, or null when
        // those are all zeros. Non-digit characters such as commas, '￦' and '-' are skipped.
        String[] values = null;

        try {
            if (Util.isNotEmpty(str)) {
                StringBuilder sb = null;
                int pos, len = str.length();
                char ch;
                for (pos = 0; pos < len; pos++) {
                    ch = str.charAt(pos);
                    // Only the first dot splits; later dots are ignored and their digits join the
                    // fraction.
                    if (ch == '.') {
                        if (sb != null) {
                            int size = sb.length();
                            // Example "1,234.5600": at the dot, "1234" moves to [0] and the
                            // builder restarts for the fraction.
                            if (size > 0 && values == null) {
                                values = new String[2];
                                values[0] = sb.toString();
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
                        // "12.000" gives ["12", null]; "1,234.5600" gives ["1234", "5600"].
                        if (isZeroValue(values[1]))
                            values[1] = null;
                    }
                } else {
                    // Text without a dot gives a two-slot result with the digits in [0] and [1]
                    // null.
                    if (sb != null && sb.length() > 0) {
                        values = new String[2];
                        values[0] = sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception returns null, the same as text without digits.
            values = null;
        }

        return values;
    }


    // true: integer또는 num형식으로 변환이 불가
    boolean isMalformedNumber(String str) {
        // True unless the text is digits with at most one dot and at least one digit: "12.5"
        // passes, while "-3", "1.2.3", "." and "" fail. The percent key uses it before building a
        // BigDecimal.
        boolean commandFlag = false;

        try {
            if (Util.isNotEmpty(str)) {
                boolean hasDigit = false, hasDot = false;
                char ch;
                int pos, len = str.length();
                for (pos = 0; pos < len; pos++) {
                    ch = str.charAt(pos);
                    if (Util.isDigit(ch))
                        hasDigit = true;
                    else if (ch == '.') {
                        // A second dot makes the text malformed.
                        if (hasDot) {
                            commandFlag = true;
                            break;
                        } else
                            hasDot = true;
                    } else {
                        // Any other character, including '-', ',' and spaces, makes it malformed.
                        commandFlag = true;
                        break;
                    }
                }

                // Text made only of a dot has no digit.
                if (!commandFlag && !hasDigit)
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
        // Scans every position for a time word in the current language and returns true at the
        // first match. "millisecond" also contains "second", so the English test succeeds on
        // either word.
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


    /**
     * Dialog with an entry price, a quantity and an optional bid unit. Start joins them as
     * "entry,quantity[,bid]" and passes the text to applyPriceInput; the second button reopens the
     * same dialog in the other language.
     */
    void showPositionSimulator(boolean englishFlag) {
        try {
            AlertDialog dialog = new AlertDialog(activity);
            EditText entryItem, quantityItem, bidItem;
            View description = englishFlag ? viewFactory.createTextView("This function allows you to set a position and adjust virtual fluctuations to calculate the change in profit or loss of a position.") : viewFactory.createTextView("이 기능은 포지션을 설정하고 가상으로 등락을 조정하여 포지션의 손익 변화를 미리 계산해볼 수 있는 기능입니다");
            if (englishFlag)
                entryItem = viewFactory.createEditText(" [ Position Entry Price ]");
            else
                entryItem = viewFactory.createEditText(" [ 포지션 진입 가격 ]");
            // Each of the three fields gets a signed decimal keyboard.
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
            // No item at creation; the handler items are set below.
            ButtonHolder actionBtn = new ButtonHolder(null, text, activity);


            actionBtn.handler = new Util.ActionItem();
            actionBtn.handler.items = new Util.ItemList<Object>();
            // Slots 0 to 3 carry the three fields and the dialog into the click handler.
            actionBtn.handler.items.put(0, entryItem);
            actionBtn.handler.items.put(1, quantityItem);
            actionBtn.handler.items.put(2, bidItem);
            actionBtn.handler.items.put(3, dialog);
            actionBtn.handler.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> list) {
                    try {
                        EditText entryInput = (EditText) getItem(list, 0);
                        EditText quantityInput = (EditText) getItem(list, 1);
                        EditText bidInput = (EditText) getItem(list, 2);
                        AlertDialog ad = (AlertDialog) getItem(list, 3);


                        // The entry price passes through Util.formatDecimal with 0 places before
                        // use.
                        String value = Util.formatDecimal(Util.getText(entryInput), 0);
                        if (Util.isBlank(value)) {
                            if (englishFlag)
                                appState.showCanceled("Please enter the entry price for the position");
                            else
                                appState.showCanceled("포지션 진입 가격을 입력해 주십시오");
                        } else {
                            // The quantity is only normalized, so a decimal quantity keeps its
                            // point and applyPriceInput rejects the whole text.
                            String quantityText = Util.normalize(Util.getText(quantityInput));
                            if (Util.isBlank(quantityText)) {
                                if (englishFlag)
                                    appState.showCanceled("Please enter the quantity of position");
                                else
                                    appState.showCanceled("포지션 수량을 입력해 주십시오");
                            } else {
                                // Example: entry 30000, quantity 10 and bid 5 give "30000,10,5".
                                String key = value + "," + quantityText;
                                value = Util.normalize(Util.getText(bidInput));
                                if (Util.isNotEmpty(value))
                                    key += "," + value;


                                // The dialog closes before the simulation is applied.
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


            // View order: description, entry, quantity, bid, Start button.
            View view[] = {description, null, null, null, actionBtn.button};
            view[1] = entryItem;
            view[2] = quantityItem;
            view[3] = bidItem;
            dialog.negativeAction = new Util.ActionItem();
            dialog.negativeAction.items = new Util.ItemList<Object>();
            // Slot 3 holds the language flag the dialog was opened with.
            dialog.negativeAction.items.put(3, englishFlag);
            dialog.negativeAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> list) {
                    try {
                        boolean checked = (Boolean) getItem(list, 3);
                        // Opens the simulator again with the flag inverted.
                        showPositionSimulator(!checked);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


            // The entryItem action focuses the entry field; the keyboard is requested 100 ms
            // later.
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
                        task.listener = new Util.DataListener() {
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
                        task.run(100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


            // 'close' is the positive label and the language switch the negative one, matching
            // negativeAction above.
            if (englishFlag)
                dialog.show(false, 0, "position simulator", "close", "korean", null, view);
            else
                dialog.show(false, 0, "포지션 시뮬레이터", "[ 닫 기 ]", "english", null, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Set after the second rate source succeeds; from then on that source is refused for 61
     * minutes after lastUpdateTime.
     */
    public boolean rateUpdated;

    /**
     * Requests a dollar rate through ExchangeRateUpdater. With bManual false the done handler
     * calls refreshRates, which fetches the BTC price afterwards; with bManual true no done
     * handler is set.
     */
    void updateRate(boolean bManual) {
        try {
            ExchangeRateUpdater updater = new ExchangeRateUpdater();

            if (bManual) {
                try {
                    // Manual requests only show the attempt message from a new thread;
                    // fetchExchangeRate below does the actual request.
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
                // While allowRedraw is true this runs on every outcome of the rate request, so the
                // BTC price fetch always follows the startup rate attempt.
                updater.doneHandler = new ActionItem();
                updater.doneHandler.listener = new ActionListener() {
                    @Override
                    public void onTouchEvent(final ItemList<Object> slotItems) {
                        try {
                            refreshRates();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            // allowRedraw true installs a second rate source as the failure handler; false
            // installs only a failure toast.
            if (allowRedraw) {
                updater.fallbackHandler = new ActionItem();
                updater.fallbackHandler.items = new ItemList<Object>();
                // Slot 1 keeps the updater so the fallback can run its doneHandler; PageFetcher
                // fills slot 0 with the exception, so the two never collide.
                updater.fallbackHandler.items.put(1, updater);
                updater.fallbackHandler.listener = new ActionListener() {
                    @Override
                    public void onTouchEvent(final ItemList<Object> fallbackItems) {
                        ExchangeRateUpdater pendingUpdater = null;
                        try {
                            pendingUpdater = (ExchangeRateUpdater) getItem(fallbackItems, 1);

                            // Second source; both of its handlers below end by running the
                            // updater's doneHandler.
                            RateRequest rateRequest = new RateRequest();
                            rateRequest.doneHandler = new ActionItem();
                            rateRequest.doneHandler.items = new ItemList<Object>();
                            rateRequest.doneHandler.items.put(1, pendingUpdater);
                            // This handler receives a reason text in slot 0 and shows it as a
                            // cancel message.
                            rateRequest.doneHandler.listener = new ActionListener() {
                                @Override
                                public void onTouchEvent(final ItemList<Object> slotItems) {
                                    ExchangeRateUpdater _updater = null;
                                    try {
                                        String reason = (String) getItem(slotItems, 0);
                                        _updater = (ExchangeRateUpdater) getItem(slotItems, 1);
                                        appState.showCanceled(reason);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (_updater != null) {
                                            if (_updater.doneHandler != null) {
                                                _updater.doneHandler.execute();
                                            }
                                        }
                                    }
                                }
                            };
                            rateRequest.fallbackHandler = new ActionItem();
                            rateRequest.fallbackHandler.items = new ItemList<Object>();
                            rateRequest.fallbackHandler.items.put(1, pendingUpdater);
                            // This handler receives the dollar rate in slot 0, applies it with 2
                            // decimals and records the update time.
                            rateRequest.fallbackHandler.listener = new ActionListener() {
                                @Override
                                public void onTouchEvent(final ItemList<Object> slotItems) {
                                    ExchangeRateUpdater _updater = null;
                                    try {
                                        String dollar = (String) getItem(slotItems, 0);
                                        _updater = (ExchangeRateUpdater) getItem(slotItems, 1);

                                        dollar = Util.formatDecimal(dollar, 2);
                                        showExchangeRate(dollar);

                                        if (english) {
                                            appState.showToast("Success: Updated dollar exchange rate");
                                        } else {
                                            appState.showToast("성공: 달러 환율 업데이트");
                                        }

                                        // Marks the second source as used, so the 61-minute wait
                                        // applies next time.
                                        rateUpdated = true;
                                        lastUpdateTime = System.currentTimeMillis();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (_updater != null) {
                                            if (_updater.doneHandler != null) {
                                                _updater.doneHandler.execute();
                                            }
                                        }
                                    }
                                }
                            };

                            // After a success from this source, another request waits 60 minutes
                            // plus 1 minute, 3,660,000 ms in all.
                            if (rateUpdated) {
                                if (lastUpdateTime > 0) {
                                    long updateDelta = System.currentTimeMillis() - lastUpdateTime;
                                    long renewalDelta = 60 * 60 * 1000 + 1000 * 60;
                                    // Example: 3,000,000 ms after the last update, 660,000 ms
                                    // remain.
                                    if (updateDelta < renewalDelta) {
                                        CooldownTimer timer = new CooldownTimer();
                                        timer.remaining = renewalDelta - updateDelta;
                                        timer.start();

                                        if (english) {
                                            appState.showCanceled("Long-Time Update Server: It can be renewed 1 hour + 1 minute after the last update.\nCan be renewed in " + timer.formatRemainingEn() + ".");
                                        } else {
                                            appState.showCanceled("장시간 갱신 서버: 마지막 갱신 후 1시간 1분 후에 갱신 가능합니다.\n" + timer.formatRemaining() + " 후에 갱신 가능합니다.");
                                        }
                                        // Throwing jumps to the catch below, which still runs the
                                        // updater's doneHandler.
                                        throw new Exception("limit time");
                                    }
                                }
                            }

                            // Started only when no wait applies.
                            rateRequest.start();

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (pendingUpdater != null) {
                                try {
                                    if (pendingUpdater.doneHandler != null) {
                                        pendingUpdater.doneHandler.execute();
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                };
            } else {
                updater.fallbackHandler = new ActionItem();
                updater.fallbackHandler.listener = new ActionListener() {
                    @Override
                    public void onTouchEvent(final ItemList<Object> slotItems) {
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

            // Starts the first source; every path above hangs off its handlers.
            updater.fetchExchangeRate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Expands a number written in E notation into plain digits.
    String expandScientific(String number) {
        // Rewrites a decimal with an E exponent into plain digits by moving the point right by the
        // exponent: "1.2345E+2" becomes "123.45" and "1.5E+3" becomes "1500". It runs only when
        // Util.isNumber accepts the text, and anything it cannot handle comes back unchanged.
        try {
            if (Util.isNumber(number)) {
                int posExponent = 0;
                int first = 0;
                int posDot = 0;
                int shiftCount = 0;
                // One pass records the dot position and the exponent digits.
                int count = number.length();
                for (int n = 0; n < count; n++) {
                    char ch = number.charAt(n);
                    if (ch == '.') {
                        posDot = n;
                    } else if (ch == 'E') {
                        int neighbor = n + 1;
                        if (neighbor < count) {
                            // neighbor is reused: first as an index, then as the character after
                            // 'E'.
                            neighbor = number.charAt(neighbor);
                            // E+ or E-
                            if (neighbor == '+' || neighbor == '-') {
                                // Exponent digits start two characters after 'E', past the sign.
                                neighbor = n + 2;
                                if (neighbor < count) {
                                    for (int i = neighbor; i < count; i++) {
                                        char digit = number.charAt(i);
                                        if (Util.isDigit(digit)) {
                                            // Builds the exponent from its digits; subtracting 48,
                                            // the code of '0', turns a digit character into its
                                            // value.
                                            shiftCount = shiftCount * 10 + ((int) digit - 48);
                                        } else {
                                            break;
                                        }
                                    }
                                    // An exponent of 0 leaves posExponent at 0, so the text is
                                    // returned unchanged.
                                    if (shiftCount > 0) {
                                        posExponent = n;
                                    }
                                }
                            }
                        }
                    }
                }

                // posDot > 0 requires at least one character before the dot.
                if (posDot > 0) {
                    if (shiftCount > 0) {
                        if (posExponent > 0) {
                            StringBuilder sb = new StringBuilder();

                            int c = 0;
                            boolean done = false;
                            boolean closing = false;
                            // Copies the mantissa without its dot and puts the dot back after
                            // shiftCount fraction digits: "1.2345" with 2 gives "123.45".
                            for (int i = first; i < posExponent; i++) {
                                char ch = number.charAt(i);
                                if (closing) {
                                    sb.append(ch);
                                    if (Util.isDigit(ch)) {
                                        c++;
                                        if (!done) {
                                            if (c == shiftCount) {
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

                            // When the mantissa has too few fraction digits, zeros fill the rest:
                            // "1.5" with 3 copies one digit and then adds 2 zeros.
                            if (!done) {
                                if (shiftCount > c) {
                                    shiftCount -= c;
                                }
                                for (int i = 0; i < shiftCount; i++) {
                                    sb.append('0');
                                }
                            }

                            return sb.toString();
                        }
                    }
                } else if (posExponent == 1) {
                    // Without a dot, only a single '0' before the exponent is handled and returns
                    // "0"; other forms such as "1E+3" stay as they are.
                    char ch = number.charAt(0);
                    if (ch == '0') {
                        return "0";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }



	// ----------------------------------------------------------------
	// Functions
	// ----------------------------------------------------------------

	// Build an action menu for the app
	void showMenu(){
		// Dialog with two buttons: copy the display text to the clipboard, or save it as a named
		// memo in values.dat, the file that showSavedValues lists.
		try{
			AlertDialog selector = new AlertDialog(this.activity);
			View[] views = new View[2];
			String copyLabel = this.english ? "Copy calculator screen value to clipboard" : "계산기 화면의 값을 클립보드로 복사";
			ButtonHolder copyButton = new ButtonHolder(null, copyLabel, this.activity);
			copyButton.handler = new Util.ActionItem();
			copyButton.handler.listener = new Util.ActionListener(){
				@Override
				public void onTouchEvent(Util.ItemList<Object> args){
					try{
						// Copies exactly the display text; empty text shows a failure and stops.
						final String value = display.getString();
						if(Util.isEmpty(value)){
							if(english){
								new AlertDialogHelper(appState.appContext).showMessage("fail: There is nothing to copy");
							}else{
								new AlertDialogHelper(appState.appContext).showMessage("실패: 복사할 내용이 없습니다");
							}
							return;
						}
						new ClipboardHelper(appState.appContext).copyText(value);
						new AlertDialogHelper(appState.appContext).showDialog(
								false,
								english ? "Copied" : "복사됨",
								english ? ("* Copied content :\n\n"+value+"\n\n* Paste it elsewhere to use it") : ("* 복사된 내용 :\n\n"+value+"\n\n* 다른 곳에 붙여넣기하여 사용하세요"),
								english ? "close" : "[ 닫 기 ]"
						);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			views[0] = copyButton.button;
			String saveLabel = this.english ? "save value" : "값 저장";
			ButtonHolder saveButton = new ButtonHolder(null, saveLabel, this.activity);
			saveButton.handler = new Util.ActionItem();
			saveButton.handler.items = new Util.ItemList<Object>();
			// The menu dialog rides in slot 0 so the save step can close it after a successful
			// write.
			saveButton.handler.items.put(0, selector);
			saveButton.handler.listener = new Util.ActionListener(){
				@Override
				public void onTouchEvent(Util.ItemList<Object> args){
					try{
						final AlertDialog selector = (AlertDialog)getItem(args,0);

						String value = display.getString();
						// Slot 0 of calcHolder is appended to the saved value unless it is exactly
						// "ver", so a USD line under a BTC conversion is saved too.
						String ver = calcHolder.values.get(0);
						if(!Util.isSame(ver,"ver")){
							value += "\n"+ver;
						}

						AlertDialog noteDialog = new AlertDialog(BitcoinCalcView.this.activity);
						View[] fields = new View[2];
						String guide = english
								? "* Please enter a description or title for this value.\nYou can write only letters or numbers. Special characters are not supported.\nIf there are no posts to write, you can just save it.\n\n- value :\n\n" + value
								: "* 이 값에 대한 설명이나 제목을 입력하세요.\n문자나 숫자만 적을 수 있습니다. 특수문자는 지원되지 않습니다.\n적을 글이 없을 경우 아무것도 입력하지 않고 저장해도 됩니다.\n\n- 값 :\n\n" + value;
						fields[0] = viewFactory.createTextView(guide);
						String hint = english ? " [ option: value name ]" : " [ 옵션: 값 이름 ]";
						fields[1] = viewFactory.createEditText(hint);
						// 'save' is the second label of the note dialog, so saving runs as
						// negativeAction.
						noteDialog.negativeAction = new Util.ActionItem();
						noteDialog.negativeAction.items = new Util.ItemList<Object>();
						// Slots 1 and 2 carry the value and the menu dialog; slot 0 is read below
						// as the typed name.
						noteDialog.negativeAction.items.put(1, value);
						noteDialog.negativeAction.items.put(2, selector);
						noteDialog.negativeAction.listener = new Util.ActionListener(){
							@Override
							public void onTouchEvent(Util.ItemList<Object> args){
								try{
									final String name = (String)getItem(args,0);
									final String value = (String)getItem(args,1);
									final AlertDialog selector = (AlertDialog)getItem(args,2);
									// '>' and '<' are refused because the saved label wraps the
									// name in them.
									if(Util.contains(name,'>')){
										if(english){
											new AlertDialogHelper(appState.appContext).showDialog(false, "fail", "'>'Special characters cannot be entered", "close");
										}else{
											new AlertDialogHelper(appState.appContext).showDialog(false, "실패", "'>'문자는 입력할 수 없습니다", "[ 닫 기 ]");
										}
										return;
									}
									if(Util.contains(name,'<')){
										if(english){
											new AlertDialogHelper(appState.appContext).showDialog(false, "fail", "'<'Special characters cannot be entered", "close");
										}else{
											new AlertDialogHelper(appState.appContext).showDialog(false, "실패", "'<'문자는 입력할 수 없습니다", "[ 닫 기 ]");
										}
										return;
									}
									final String label;
									if(Util.isEmpty(name)){
										// The label is the current date plus the name in angle
										// brackets, or empty brackets when no name was typed.
										label = Util.currentDate(true)+" <>";
									}else{
										label = Util.currentDate(true)+" <"+name+">";
									}

									// 완성 문자열 생성
									String content;
									String ext = null;
									// Only a BTC value gets the panel details; with both
									// set the line reads "a , b", and with one set only that one
									// appears.
									if(Util.contains(value,"BTC")){
										if(basePanel.values!=null){
											String v = basePanel.values.get(2);
											if(Util.isNotEmpty(v)){
												ext = v;
											}
										}
										if(ratePanel.values!=null){
											String v = ratePanel.values.get(2);
											if(Util.isNotEmpty(v)){
												if(ext==null){
													ext = v;
												}else{
													ext += ( " , " + v );
												}
											}
										}
									}
									if(Util.isNotEmpty(ext)){
										// Memo layout: label line, value line, then the price
										// details line when there is one.
										content = label + "\n" + value + "\n" + ext;
									}else{
										content = label + "\n" + value;
									}

									// 쓰기
									FileEntryStore store = new FileEntryStore(appState.storagePath, "values.dat");
									// FileEntryStore.write returns a status text; Util.isOk
									// decides success, and any other text is shown as the failure
									// message.
									String result = store.write(content);
									// 오류 처리
									if(Util.isOk(result)){
										if(english){
											new AlertDialogHelper(appState.appContext).showMessage("Success: Saved");
										}else{
											new AlertDialogHelper(appState.appContext).showMessage("성공: 저장했습니다");
										}
										if(selector!=null){
											// The menu closes only after a successful save, so a
											// failure leaves it open for another try.
											selector.dismiss();
										}
									}else{
										if(english){
											new AlertDialogHelper(appState.appContext).showDialog(true, "fail", result, "close");
										}else{
											new AlertDialogHelper(appState.appContext).showDialog(true, "실패", result, "[ 닫 기 ]");
										}
									}

								}catch(Exception e){
									e.printStackTrace();
								}
							}
						};
						if(english){
							noteDialog.show(false, 0, "write notes", "cancel", "save", null, fields);
						}else{
							noteDialog.show(false, 0, "메모하기", "취소", "저장", null, fields);
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			views[1] = saveButton.button;
			selector.show(false,0,null,getCloseLabel(),null,null,views);

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	// 소수점을 제외한 내용 추출하기
	String integerPart(String value){
		// Cuts text at the first dot: "123.45" gives "123". Text without a dot, null, empty text,
		// or text with the dot at index 0 such as ".5" comes back unchanged.
		try{
			if(Util.isNotEmpty(value)){
				int dot = -1;
				int len = value.length();
				for(int i=0;i<len;i++){
					if(value.charAt(i)=='.'){
						dot = i;
						break;
					}
				}
				if(dot>0){
					// The builder is sized to the kept length.
					StringBuilder b = new StringBuilder(dot);
					for(int i=0;i<dot;i++){
						b.append(value.charAt(i));
					}
					value = b.toString();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}

	// 값이 BTC 또는 USD 인지 검사하기
	boolean isBaseCurrency(String value){
		// True only for text that is exactly "BTC" or "USD" according to Util.isSame; the operator
		// keys clear the display in that case.
		try{
			if(Util.isSame(value,"BTC")){
				return true;
			}else if(Util.isSame(value,"USD")){
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	// 면책 고지 문구
	String getDisclaimer() {
		// Shown by the price menu's 'must read' button in its own dialog.
		if (english) {
			return "The price provided in this app is the international average price, which is different from the exchange price.\nTherefore, it can only be used as a reference price, not for trading.\nDepending on market conditions, there may be a significant difference compared to the price of a specific exchange.";
		} else {
			return "이 앱에서 제공되는 시세는 거래소의 시세와는 다른 국제 평균 시세입니다.\n따라서 거래용이 아닌 참고용 시세로만 활용할 수 있습니다.\n시장 상황에 따라 특정 거래소의 시세와 비교해서 차이가 많이 나는 경우가 발생할 수도 있습니다.";
		}
	}

	// 숫자를 가격 형태로 변환한다
	String formatPrice(BigDecimal value) {
		// Turns a won amount into display text: amounts of 1 or more lose their fraction, amounts
		// below 1 keep it. Null gives null.
		String[] parts;
		long l;
		String text = null;
		try {
			if (value != null) {

				String s = null;

				// intValue 0 covers amounts between -1 and 1; their E notation is expanded so the
				// fraction digits survive.
				if (value.intValue() == 0) {
					s = value.toString();
					s = expandScientific(s);
				} else {
					// Other amounts keep only the integer part, so 25000000.0 becomes "25000000"
					// and takes the grouping branch below.
					s = integerPart(value.toString());
				}

				// 소수점 구분하기
				if (Util.contains(s, '.')) {
					// Example 0.00500 splits into ["0", "00500"].
					parts = splitDecimal(s);

					if (parts != null) {

						l = Util.parseLong(parts[0]);
						// Below 1000 the won sign is put in front instead of grouping.
						if (l >= 1000) {
							parts[0] = Util.groupDigits(parts[0], true);
						} else {
							parts[0] = "￦" + parts[0];
						}

						if (Util.isNotEmpty(parts[1])) {
							// Example: 0.00500 won formats as "￦0.00500".
							text = parts[0] + "." + parts[1];
						} else {
							// 소수점은 있지만 잘리고 난 후 빔
							text = parts[0];
						}

					} else {
						// Dotted text without digits gets the won sign in front as it is.
						text = "￦" + s;
					}

				} else {
					// 소수점이 없는 정수인 경우
					text = Util.groupDigits(s, true);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null when value is null or an exception was caught.
		return text;
	}

	// 로딩 표시와 함께 환율 정보를 갱신한다
	void refreshRates() throws Exception {
		// Not silent, loop on so a failed request opens refreshPrice's recovery menu, and not the
		// retry path, so updatePrice leaves the shared dialog alone.
		fetchPrices(false, true, false);
	}

	// 오류를 기록하고 앱에 알린다
	void handleError(Exception e) {
		// Prints the trace and shows appState's close dialog with the message; null is ignored,
		// and a failure while showing is only printed.
		if (e != null) {
			try {
				e.printStackTrace();
				appState.showCloseDialog(e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}


	void showBackupSavedMenu() throws Exception
	{
		// Shown by performBackup after bitcalc_backup.dat is written; its button hands the file to
		// the app callback so it can be stored outside the app.
		AlertDialog alertDialog = new AlertDialog(this.activity);
		View[] views=new View[2];
		String content = english
				? "A backup file called bitcalc_backup.dat has been created.\n"
						+ "Send this file out of the phone.\n"
						+ "(email (write to me) or cloud)\n"
						+ "After replacing the phone, save the backup file on the new phone.\n"
						+ "if you download and install the Bitcoin calculator app from the App Store and load the backup file from the restore menu, you can use the user values used in the old phone as it is in the new phone."
						: "bitcalc_backup.dat 라는 백업 파일을 생성하였습니다.\n"
								+"이 파일을 폰 외부로 보냅니다.\n"
								+"(이메일(내게쓰기) 또는 클라우드)\n"
								+"폰 교체 후 새 폰에 백업 파일을 저장합니다.\n"
								+"앱스토어에서 비트코인 계산기 앱을 다운로드하여 설치하고 복원 메뉴에서 백업 파일을 불러오면 이전 폰에서 쓰던 사용자 값들을 새 폰에서도 그대로 사용할 수 있습니다.";

		views[0] = viewFactory.createTextView(content);
		String adCaption = english ? "Save the bitcalc_backup.dat backup file to your desired location"
				: "bitcalc_backup.dat 백업 파일을 원하는 위치에 저장";
		// The ButtonHolder constructor already created handler, so only the listener is set.
		ButtonHolder adDialog = new ButtonHolder(null, adCaption, this.activity);
		adDialog.handler.listener = new Util.ActionListener() {
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					if (appState.callback == null)
					{
						// The callback object is created on first use and kept in AppState for
						// later backups.
						appState.callback = new AppCallback(activity);
					}
					appState.callback.backupFile(appState.storagePath, "bitcalc_backup.dat");
				} catch (Exception e) {
					handleError(e);
				}
			}
		};
		views[1] = adDialog.button;
		if (english)
		{
			alertDialog.show(true, 0, "backup completed", "close", null, null, views);
		}
		else
		{
			alertDialog.show(true, 0, "백업 완료", "[ 닫 기 ]", null, null, views);
		}
		
	}

	void performBackup() throws Exception
	{
		// The wait dialog goes into alertDialog, replacing and releasing the previous one; the
		// task's finally block releases it.
		alertDialog = renewDialog(alertDialog);
		View[] views = new View[1];
		if (english)
		{
			views[0] = viewFactory.createTextView("Backing up.\nPlease wait...\n");
		}
		else
		{
			views[0] = viewFactory.createTextView("백업 중입니다.\n잠시 기다려 주십시오...\n");
		}
		// No buttons; the dialog closes only from code.
		alertDialog.show(false, 0, null, null, null, null, views);

		Util.TaskRunner taskRunner = new Util.TaskRunner();
		taskRunner.action = new Util.ActionItem();
		taskRunner.action.listener = new Util.ActionListener() {
			@Override
			public void onTouchEvent(Util.ItemList<Object> param) {
				try {

					// Files holding the user's saved values
					String[] valueFileList = {"values.dat", "lastbtc.dat"};
					// Counted first so the path array has exactly one slot per existing file.
					int toBackupCount = 0;
					for (int i = 0; i < valueFileList.length; i++)
					{
						String filePath = appState.storagePath + valueFileList[i];
						if (Util.fileExists(filePath))
						{
							toBackupCount++;
						}
					}
					if (toBackupCount > 0)
					{
						int idx = 0;
						String[] targetFileList = new String[toBackupCount];
						for (int i = 0; i < valueFileList.length; i++)
						{
							String filePath = appState.storagePath + valueFileList[i];
							if (Util.fileExists(filePath))
							{
								targetFileList[idx] = filePath;
								idx++;
							}
						}
						ZipUtil zipUtil = new ZipUtil();
						String destFilePath = appState.storagePath + "bitcalc_backup.dat";
						// An old backup is deleted first so the archive holds only this run's
						// files.
						if (Util.fileExists(destFilePath))
						{
							Util.deleteFile(destFilePath);
						}
						// ZipUtil writes the found files into one archive; with only values.dat
						// present the archive has one entry.
						zipUtil.compressFiles(targetFileList, destFilePath);
						long fileLength = Util.fileLength(destFilePath);
						// A zero length, or a missing archive, counts as failure.
						if (fileLength > 0)
						{
							showBackupSavedMenu();
						}
						else
						{
							// Error dialog with a fixed code.
							appState.showUndefinedErrorDialog(1840);
						}
						// return still runs the finally block, so the wait dialog is released on
						// every path.
						return;
					}
					else
					{
						if (english)
						{
							appState.showCanceled(
									"No user saved values. There is no data to back up, so no backup is required.");
						}
						else
						{
							appState.showCanceled("사용자가 저장한 값이 없습니다.\n"
									+ "백업할 데이터가 없으므로 백업이 필요하지 않습니다.");
						}
					}
				} catch (Exception e) {
					handleError(e);
				} finally {

					if (alertDialog != null) {
						alertDialog.release();
						alertDialog = null;
					}
				}
			}
		};
		// Runs the work through Util.TaskRunner instead of inline in the click.
		taskRunner.run();
	}

	void showBackupMenu() throws Exception
	{
		// Info dialog whose button starts performBackup; any error goes to handleError.
		AlertDialog alertDialog = new AlertDialog(this.activity);
		View[] views=new View[2];
		String content = english
				? "This is a menu that helps the user to use the data used in the previous phone as it is in the new phone by backing up the values saved by the user "
				+ "when replacing the phone and restoring it in the new phone"
				: "폰 교체 시 사용자가 저장한 값들을 백업하고 교체한 새 폰에서 복원하여 이전 폰에서 쓰던 데이터를 새 폰에서도 그대로 쓸 수 있도록 돕는 메뉴입니다";

		views[0] = viewFactory.createTextView(content);
		String adCaption = english ? "start backup" : "백업 시작";
		ButtonHolder adDialog = new ButtonHolder(null, adCaption, this.activity);
		adDialog.handler.listener = new Util.ActionListener() {
			@Override
			public void onTouchEvent(Util.ItemList<Object> param) {
				try {
					performBackup();
				}
				catch (Exception e) {
					handleError(e);
				}
			}
		};
		views[1] = adDialog.button;
		if (english)
		{
			alertDialog.show(false, 0, "backup menu", "close", null, null, views);
		}
		else
		{
			alertDialog.show(false, 0, "백업메뉴", "[ 닫 기 ]", null, null, views);
		}
		
	}

	void showRestoreMenu() throws Exception
	{
		// Info dialog whose button opens the activity's file picker for the backup archive.
		AlertDialog alertDialog = new AlertDialog(this.activity);
		View[] views=new View[2];
		String content = english
				? "This is a menu that reads the bitcalc_backup.dat backup file created on the previous phone and applies it to the current phone"
				: "이전 폰에서 생성한 bitcalc_backup.dat 백업 파일을 읽어서 현재 폰에 적용하는 메뉴입니다";

		views[0] = viewFactory.createTextView(content);
		String adCaption = english ? "Load a bitcalc_backup.dat backup file" : "bitcalc_backup.dat 백업 파일 가져오기";
		ButtonHolder adDialog = new ButtonHolder(null, adCaption, this.activity);
		adDialog.handler.listener = new Util.ActionListener() {
			@Override
			public void onTouchEvent(Util.ItemList<Object> param) {
				try {
					activity.openFilePicker(false);
				} catch (Exception e) {
					handleError(e);
				}
			}
		};
		views[1] = adDialog.button;
		if (english)
		{
			alertDialog.show(false, 0, "restore menu", "close", null, null, views);
		}
		else
		{
			alertDialog.show(false, 0, "복원 메뉴", "[ 닫 기 ]", null, null, views);
		}
	
	}

	byte[] readAllBytes(InputStream inputStream) {
		
		// Reads the whole stream in 1024-byte chunks; a null stream or any read error gives null.
		// The stream is not closed here.
		if (inputStream != null)
		{
		    try {
		        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		        byte[] buffer = new byte[1024];
		        int bytesRead;
	
		        // Read the input stream into the buffer and write it to the output stream
		        while ((bytesRead = inputStream.read(buffer)) > -1) {
		            outputStream.write(buffer, 0, bytesRead);
		        }
	
		        // Ensure that all data has been written to the output stream
		        outputStream.flush();
	
		        // Convert the output stream to a byte array and return it
		        return outputStream.toByteArray();
		    } catch (Exception ex) {
		        ex.printStackTrace();
		        return null;
		    }
		}
		else
		{
			return null;
		}
	}
	/**
	 * Shared progress or choice dialog. Restore, manual generation and the price recovery menu
	 * store theirs here, and updatePrice with first set, showManual and the apply buttons release
	 * it.
	 */
	AlertDialog dialog;
	
	/**
	 * Confirms the first picked file and then restores it: the bytes are written to bakfromout.dat
	 * and unzipped into the storage path. No usable file, or any exception, ends with the 'not
	 * selected' alert.
	 */
	public void onBackupFileChosen(Util.PickedFile[] files)
	{
			try {
				// do-while(false) lets each check break out to the shared cancel message after the
				// loop.
				do {
					if (files == null || files.length <= 0 || files[0] == null || files[0].stream == null)
						break;
					
					// A blank name is replaced so the confirmation text still shows a line.
					if (Util.isBlank(files[0].name)) {
						String unkName = english ? "[no file name]" : "[파일 이름 없음]";
						files[0].name = unkName;
					}

					AlertDialog confirmDialog = new AlertDialog(this.activity);
					// Four slots, of which three are filled; index 3 stays null.
					View[] views = new View[4];
					views[0] = viewFactory.createTextView(english ? "* selected file\n" + files[0].name + "\n\n↑ Check the selected file, and if the backup file (bitcalc_backup.dat) is selected normally, proceed with the restore (if you select another file, the restore will not work properly)" : "* 선택한 파일\n" + files[0].name + "\n\n↑ 선택한 파일을 확인하고 백업 파일(bitcalc_backup.dat)이 정상적으로 선택되었다면 복원을 진행하세요(다른 파일을 선택하면 복원이 정상적으로 되지 않습니다)");
					
					// The confirm dialog is item 0, so reselect can release it before opening the
					// picker again.
					ButtonHolder reselectButton = new ButtonHolder(confirmDialog
						, english ? "Reselect backup file" : "백업 파일 재선택"
						, activity);
					reselectButton.handler.listener = new Util.ActionListener(){
							@Override
							public void onTouchEvent(Util.ItemList<Object> reselectItems) {
								try {
									AlertDialog dialogToClose = (AlertDialog) getItem(reselectItems, 0);
									if (dialogToClose != null)
										dialogToClose.release();
									
									activity.openFilePicker(false);
								} catch (Exception e) {
									handleError(e);
								}
								
							}
						};
					views[1] = reselectButton.button;
					
					// The picked stream is item 0 of the restore button.
					ButtonHolder restoreButton = new ButtonHolder(files[0].stream
						, english ? "Start restoring" : "복원 시작"
						, activity);
					restoreButton.handler.listener = new Util.ActionListener(){
							@Override
							public void onTouchEvent(Util.ItemList<Object> items) {
								Util.TaskRunner t;
								
								try {
									// The wait dialog replaces any earlier shared dialog.
									dialog = renewDialog(dialog);
									dialog.show(false
										, 0
										, null
										, null
										, null
										, null
										, new View[] {viewFactory.createTextView(english ? "Restoring a backup file.\nPlease wait...\n" : "백업 파일을 복원하고 있습니다.\n잠시 기다려 주십시오...\n")});
									
									InputStream inputStream = (InputStream) getItem(items, 0);
									
									t = new Util.TaskRunner();
									t.action = new Util.ActionItem();
									t.action.items = new Util.ItemList<>();
									t.action.items.put(0, inputStream);
							
									t.action.listener = new Util.ActionListener(){
											@Override
											public void onTouchEvent(Util.ItemList<Object> items) {
												try {
													InputStream inputStream = (InputStream) getItem(items, 0);
													// The stream is read on the task, not during the
													// click.
													byte[] bytes = readAllBytes(inputStream);
													
													if (bytes == null) {
														String invalidMessage = english ? "invalid bitcalc_backup.dat backup file" : "잘못된 bitcalc_backup.dat 백업 파일입니다";
														appState.showCanceled(invalidMessage);
													} else {
														// The bytes are copied to a temporary file first
														// because unzip works on a path.
														String error = Util.writeFile(bytes, appState.storagePath, "bakfromout.dat", 0L);
														if (Util.isError(error)) {
															appState.showCanceled(error);
														} else {
															ZipUtil Unzip = new ZipUtil();
															// unzip returns how many entries failed; 0 means all
															// of them were written.
															int num_error = Unzip.unzip(appState.storagePath+"bakfromout.dat", appState.storagePath);
															if (num_error > 0) {
																String invalidPathMessage = english ? num_error+" files could not be restored due to an incorrect file path. Please check the file path." : "잘못된 파일 경로의 문제로 "+num_error+"개의 파일을 복원하지 못했습니다.\n경로를 확인해 주십시오.";
																appState.showCanceled(invalidPathMessage);
															} else {
																if (english) appState.showAlert("Restoration is completed");
																else appState.showAlert("복원이 완료됐습니다");
																// The temporary file is deleted only after a full
																// success; on failure it stays in the storage path.
																Util.deleteFile(appState.storagePath+"bakfromout.dat");
															}
														}
													}
												} catch (Exception e) {
													handleError(e);
												} finally {
													// The wait dialog is released whatever the outcome.
													if (dialog != null) {
														dialog.release();
														dialog = null;
													}
												}
											}
												
										};
										
									t.run();
								} catch (Exception e) {
									handleError(e);
								}
							}
						};
					views[2] = restoreButton.button;
					
					if (english) confirmDialog.show(true, 0, "Check selected file", "close", null, null, views);
					else confirmDialog.show(true, 0, "선택한 파일 확인", "[ 닫 기 ]", null, null, views);
					// Valid input returns here, skipping the cancel alert below.
					return;
				} while (false);
			} catch (Exception e) {
				e.printStackTrace();
				// An exception shows its message and then also falls through to the cancel alert.
				appState.showCanceled(e.getMessage());
			}
			
			if (english) appState.showAlert("Canceled: bitcalc_backup.dat backup file not selected");
			else appState.showAlert("취소됨: bitcalc_backup.dat 백업 파일이 선택되지 않았습니다");
					
	}

	/**
	 * Shows a message with one close button; a null message becomes empty text. The Korean label
	 * uses round brackets when the dialog is cancelable and square ones when it is not.
	 */
	void showMessageDialog(boolean bCancelable, String title, String message)
	{
		try {
			if (message == null)
				message = "";
			
			AlertDialog dialog = new AlertDialog(this.activity);
			View[] views = new View[] {viewFactory.createTextView(message)};
			if (this.english) dialog.show(bCancelable, 0, title, "close", null, null, views);
			else {
				if(bCancelable) dialog.show(bCancelable, 0, title, "( 닫 기 )", null, null,views);
				else dialog.show(bCancelable, 0, title, "[ 닫 기 ]", null, null , views);
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Builds four views: the status text, a language button, a row with backup and restore, and a
	 * row with manual and update notes.
	 */
	void showGuideMenu() throws Exception {
		AlertDialog menuDialog = new AlertDialog(this.activity);
		final View[] views = new View[] {
			null,
			null,
			null,
			null,
		};
		
		if (Util.isBlank(statusText)) statusText = " ";
		views[0] = viewFactory.createTextView(statusText);

		// The guide dialog is item 0 of the language button, so the language dialog can close it
		// too.
		ButtonHolder languageButton = new ButtonHolder(menuDialog
		,"Language"
		,activity);
		languageButton.handler.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					AlertDialog guideMenuDialog = (AlertDialog) getItem(items, 0);
					AlertDialog dialog = new AlertDialog(activity);
					
					View[] views = new View[] {null};
					
					LinearLayout languageRow = new LinearLayout(activity);
					ButtonHolder koreanButton = new ButtonHolder(dialog
						, "한국어"
						, activity);
					// Slot 0 is the language dialog from the constructor, slot 1 the guide menu.
					koreanButton.putItem(1, guideMenuDialog);
					koreanButton.handler.listener = new Util.ActionListener(){
						@Override
						public void onTouchEvent(Util.ItemList<Object> items) {
							try {
								AlertDialog languageDialog = (AlertDialog) getItem(items, 0);
								AlertDialog guideMenuDialog = (AlertDialog) getItem(items, 1);
								
								// Applies at once to text built afterwards; lang.dat is read again
								// by buildScreen.
								english = false;
								appState.showToast("성공: 적용");
								
								// 1 marks Korean; buildScreen turns on English only when the
								// stored int is 2.
								Util.writeByteFile((byte) 1, appState.storagePath, "lang.dat", 0);

								if (languageDialog != null)
									languageDialog.release();

								if (guideMenuDialog != null)
									guideMenuDialog.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						};
					languageRow.addView(koreanButton.button);
					
					ButtonHolder englishButton = new ButtonHolder(dialog
						, "English"
						, activity);
					englishButton.putItem(1, guideMenuDialog);
					englishButton.handler.listener = new Util.ActionListener(){
						@Override
						public void onTouchEvent(Util.ItemList<Object> items) {
							try {
								AlertDialog languageDialog = (AlertDialog) getItem(items, 0);
								AlertDialog guideMenuDialog = (AlertDialog) getItem(items, 1);
								
								english = true;
								appState.showToast("Success: appied");
								
								// 2 marks English for the next buildScreen.
								Util.writeByteFile((byte) 2, appState.storagePath, "lang.dat", 0);

								if (languageDialog != null)
									languageDialog.release();

								if (guideMenuDialog != null)
									guideMenuDialog.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						};
					languageRow.addView(englishButton.button);
					
					views[0] = languageRow;
					
					// Besides the two buttons, the language dialog has only a cancel label.
					dialog.show(false, 0, null, getCancelLabel(), null, null, views);
				} catch (Exception e) {
					handleError(e);
				}
			}
		};
		views[1] = languageButton.button;
		
		LinearLayout backupRow = new LinearLayout(activity);
		views[2] = backupRow;
		
		ButtonHolder backupButton = new ButtonHolder(null
			, english ? "backup" : "백 업"
			, activity);
		backupButton.handler.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					showBackupMenu();
				} catch (Exception e) {
					handleError(e);
				}
			}
		};
		backupRow.addView(backupButton.button);
		 
		ButtonHolder restoreButton = new ButtonHolder(null
			, english ? "restore" : "복 원"
			, activity);
		restoreButton.handler.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					showRestoreMenu();
				} catch (Exception e) {
					handleError(e);
				}
			}
		};
		backupRow.addView(restoreButton.button);
		
		LinearLayout manualRow = new LinearLayout(activity);
		views[3] = manualRow;
		
		ButtonHolder manualButton = new ButtonHolder(null
			, english ? "manual" : "매뉴얼"
			, activity);
		manualButton.handler.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					// The progress dialog goes into the shared dialog field; showManual dismisses
					// it once the manual appears.
					dialog = renewDialog(dialog);
					dialog.show(false
						, 0
						, null
						, null
						, null
						, null
						, new View[] {viewFactory.createTextView(english ? "Creating a manual.\nPlease wait...\n" : "매뉴얼을 생성하고 있습니다.\n잠시 기다려 주십시오...\n")});
					
					Util.TaskRunner t = new Util.TaskRunner();
					t.action = new Util.ActionItem();
					// The task shows the manual when its text (currencyCode) is loaded. Otherwise it
					// downloads the text first.
					t.action.listener = new Util.ActionListener(){
						@Override
						public void onTouchEvent(Util.ItemList<Object> items) {
							try {
								if (currencyCode != null)
									showManual();
								else
									downloadManual();
							} catch (Exception e) {
								handleError(e);
							}
						}		
					};
					
					t.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		manualRow.addView(manualButton.button);
		
		ButtonHolder updateNoteButton = new ButtonHolder(null
			, english ? "Update note" : "업데이트 사항"
			, activity);
		updateNoteButton.handler.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					// The notes dialog is not cancelable, so only its close button ends it.
					showMessageDialog(false
						, english ? "Update Note" : "업데이트 사항"
						, getReleaseNotes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		manualRow.addView(updateNoteButton.button);
		
		if (english) menuDialog.show(false, 0, "guide menu", "close", null, null, views);
		else menuDialog.show(false, 0, "가이드 메뉴", "[ 닫 기 ]", null, null, views);
	}

	/**
	 * Only one exists: showAdFailedCountdown releases the previous one, and the dialog close, the
	 * zero tick and release() each end it.
	 */
	public Util.RepeatingTimer countdownTimer; //카운트다운 타이머입니다.

	String getCloseLabel(){
		// Close label in the current language; the Korean form is spaced and bracketed.
		if(english)
			return "close";
		else
			return "[ 닫 기 ]";
	}

	String getCancelLabel(){
		// Cancel label in the current language, in the same bracketed form.
		if(english)
			return "cancel";
		else
			return "[ 취 소 ]";
	}

	/**
	 * 다이얼로그를 Release하고 null을 반환합니다.
	 */
	AlertDialog releaseDialog(AlertDialog dlg){
		try{
			if(dlg!=null){
				dlg.release();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Returning null lets callers clear their field in the same assignment.
		return null;
	}

	/**
	 * cursorPanel의 커서를 숨기고, 영문일 경우 offsetY를 조정합니다.
	 */
	void layoutCursorPanel(){
		try{
			cursorPanel.layoutText();
			if(english){
				// English labels are moved up by 1 percent of the screen width after layout.
				cursorPanel.offsetY-=percent(screenWidth, 1);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 광고가 송출되지 않은 시간을 카운팅하고 이를 표시합니다.
	 * 카운트다운 시간이 만료되면 계속 진행 버튼을 활성화합니다.
	 * 버튼을 누르면 onAdJustFailedClickAfter를 실행하고 다이얼로그를 닫습니다.
	 */
	void showAdFailedCountdown(int maxStep, Util.ActionItem onAdJustFailedClickAfter){
		// Counts down before a 'keep going' button is enabled; the count comes from maxStep and
		// lives in the maxSteps field, which each timer tick decrements.
		try{
			//카운트다운 시간을 설정합니다.
			//5 미만이면 5초, 그 외에는 5초를 더하며, 최대 20초입니다.
			maxSteps = maxStep;
			// Example: 3 gives 8 seconds, 1 gives 5, and 16 gives 21, which the cap below cuts to
			// 20.
			if(maxStep < 5)
				maxSteps = 5;
			else
				maxSteps = maxStep + 5;

			if(maxSteps > 20)
				maxSteps = 20;

			//타이머를 표시할 다이얼로그를 준비합니다.
			AlertDialog dlg = new AlertDialog(activity);

			//다이얼로그에 추가될 컴포넌트들입니다.
			String txt = english ? "Ad failed\n" + maxSteps + " seconds later" : "광고 송출 실패\n" + maxSteps + "초 후";
			// Kept as a TextView because the timer rewrites it on every tick.
			TextView tv = (TextView)viewFactory.createTextView(txt);
			txt = english ? "The button will be activated.\nIf you have an internet connection, it will proceed without delay." : "버튼이 활성화 됩니다.\n인터넷이 연결되어 있으면 지연 시간 없이 진행됩니다.";
			View tv2 = viewFactory.createTextView(txt);

			txt = english ? "Keep going" : "계속 진행";
			ButtonHolder btn = new ButtonHolder(dlg, txt, activity);
			// The button stays disabled until the countdown reaches zero.
			btn.enableButton(false);
			// Slot 0 is the dialog from the constructor, slot 1 the action run by 'keep going'.
			btn.handler.items.put(1, onAdJustFailedClickAfter);
			//사용자가 버튼을 누를 때 이 코드가 호출됩니다.
			btn.handler.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> items) {
					try{
						// The continuation runs first, then the dialog is released.
						AlertDialog _dlg = (AlertDialog)getItem(items, 0);
						Util.ActionItem keepGoing = (Util.ActionItem)getItem(items, 1);
						if (keepGoing != null)
							keepGoing.execute();
						releaseDialog(_dlg);

					} catch (Exception ex) {
						handleError(ex);
					}
				}
			};

			//countdownTimer가 초기화 된 상태면 타이머를 정리합니다.
			try{
				// An older countdown is stopped so two timers never drive the same field.
				if(countdownTimer != null)
					countdownTimer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			//타이머를 실행합니다. 타이머를 구동하기 위해 Util.RepeatingTimer 객체를 활용합니다.
			countdownTimer = new Util.RepeatingTimer();

			//타이머를 구동할 Util.ActionItem을 준비합니다. 여기에는 0:시간을 표시할 컴포넌트, 1:keep going 버튼이 포함됩니다.
			Util.ActionItem action = new Util.ActionItem();
			action.items = new Util.ItemList<>();
			// Slot 0 holds the text view, slot 1 the button holder.
			action.items.put(0, tv);
			action.items.put(1, btn);
			action.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> items) {
					try {
						TextView _tv = (TextView)getItem(items, 0);
						ButtonHolder _btn = (ButtonHolder)getItem(items, 1);
						
						String txt = "";
						// Each tick shows the current count and then decrements it, so a start of
						// 8 shows 8 down to 0 over nine ticks.
						if (english) {
							txt = maxSteps + " seconds later";
							_tv.setText(txt);
						} else {
							txt = maxSteps + "초 후";
							_tv.setText(txt);
						}
						// At 0 the timer stops and the button is enabled.
						if (maxSteps > 0)
							maxSteps--;
						else {
							countdownTimer.release();
							// Enabling goes through ButtonEnabler, which posts the change to the
							// UI thread.
							ButtonEnabler enabler = new ButtonEnabler(_btn);
							enabler.enable();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			};
			// One tick every 1000 ms.
			countdownTimer.schedule(1000L, action);

			// Closing the dialog early stops the timer.
			dlg.closeAction = new Util.ActionItem();
			dlg.closeAction.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> items) {
					try{
						if(countdownTimer!=null){
							countdownTimer.release();
							countdownTimer=null;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			View[] views = new View[3];
			views[0] = tv;
			views[1] = tv2;
			views[2] = btn.button;
			// The dialog is cancelable and uses its own cancel label.
			if(english)
				dlg.show(true, R.drawable.app_icon, "BitcoinCalculatorApp", "cancel", null, null, views);
			else
				dlg.show(true, R.drawable.app_icon, "비트코인계산기앱", "( 취 소 )", null, null, views);
		}
		catch(Exception e){
			handleError(e);
		}
	}

	/**
	 * 인터넷이 연결되어 있지 않을 때 보여줘야 하는 다이얼로그를 보여줍니다.
	 */
	void showNoInternetDialog(String onAdShowAfter, Util.ActionItem onAdFailedClickAfter2) {
		// Offers a retry once the device is online and a way to go on without a connection;
		// repeated offline use leads to a countdown first.
		try {
			//인터넷이 연결되지 않았습니다.메시지가 출력될 다이얼로그를 준비합니다.
			AlertDialog dlg = new AlertDialog(activity);

			//다이얼로그에 추가될 컴포넌트들입니다.
			String txt = english ? "Ad failed\nNo internet connection" : "광고 송출 실패\n인터넷이 연결되어 있지 않습니다";
			View tv = viewFactory.createTextView(txt);
			txt = english ? "Try again after connecting to Internet" : "인터넷 연결 후 다시 시도";
			ButtonHolder btn = new ButtonHolder(dlg, txt, activity);
			// Slot 0 is the dialog, slot 1 the notice message, slot 2 the continuation.
			btn.handler.items.put(1, onAdShowAfter);
			btn.handler.items.put(2, onAdFailedClickAfter2);
			//사용자가 버튼을 누를 때 이 코드가 호출됩니다.
			btn.handler.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> items) {
					try{
						AlertDialog _dlg = (AlertDialog)getItem(items, 0);
						String _onAdShowAfter = (String)getItem(items, 1);
						Util.ActionItem onAdFailedClickAfter2 = (Util.ActionItem)getItem(items, 2);

						// Online now: close this dialog, show the ad notice with the message, then
						// run the continuation.
						if (Util.isOnline(appState.appContext)) { //인터넷이 연결되어 있는지 확인한다.
							//인터넷이 연결되어 있다면
							releaseDialog(_dlg);
							showAdBanner(_onAdShowAfter);
							if (onAdFailedClickAfter2 != null)
								onAdFailedClickAfter2.execute();
						}
						else {
							//인터넷이 연결되어 있지 않다면
							if (english)
								appState.showToast("X: No internet connection");
							else
								appState.showToast("X: 인터넷이 연결되어 있지 않습니다");
						}
					}
					catch(Exception ex){
						handleError(ex);
					}
				}
			};
			txt = english ? "This is an environment where you cannot connect to the Internet" : "인터넷을 연결할 수 없는 환경입니다";
			ButtonHolder btn2 = new ButtonHolder(dlg, txt, activity);

			// Slot 0 is the dialog, slot 1 the continuation.
			btn2.handler.items.put(1, onAdFailedClickAfter2);
			btn2.handler.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> items) {
					try{
						AlertDialog _dlg = (AlertDialog)getItem(items, 0);
						Util.ActionItem onAdFailedClickAfter2 = (Util.ActionItem)getItem(items, 1);
						releaseDialog(_dlg);
						try{
							// dsa.dat counts offline confirmations: 1 after the first, 2 after the
							// second, and from the third on the count exceeds 2 and a countdown of
							// count + 5 seconds, at most 20, runs first.
							if(Util.fileExists(appState.storagePath + "dsa.dat")){
								int cnt = Util.readInt(appState.storagePath + "dsa.dat", 0);
								cnt++;
								Util.writeInt(cnt, appState.storagePath, "dsa.dat", 0);
								if(cnt>2){
									// The countdown's button runs the continuation, so it is not
									// run here.
									showAdFailedCountdown(cnt, onAdFailedClickAfter2);
									return;
								}
							}
							else{
								Util.writeInt(1, appState.storagePath, "dsa.dat", 0);
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
						// The first and second confirmations continue at once.
						if (onAdFailedClickAfter2 != null)
							onAdFailedClickAfter2.execute();
					}
					catch(Exception ex){
						handleError(ex);
					}
				}
			};

			// Order: message, retry button, offline button.
			View[] views = new View[3];
			views[0] = tv; //메시지
			views[1] = btn.button; //버튼
			views[2] = btn2.button; //메시지
			if(english)
				dlg.show(true, R.drawable.app_icon, "BitcoinCalculatorApp", "close", null, null, views);
			else
				dlg.show(true, R.drawable.app_icon, "비트코인계산기앱", "( 닫 기 )", null, null, views);
		}
		catch(Exception ex){
			handleError(ex);
		}
	}

	/**
	 * 버튼을 활성화합니다.
	 */
	class ButtonEnabler{
		/**
		 * Button to enable later; when it is null, enable does nothing.
		 */
		ButtonHolder btn;
		public ButtonEnabler(ButtonHolder btn){
			this.btn = btn;
		}

		/**
		 * UI 스레드에서 버튼을 활성화합니다.
		 */
		public void enable(){
			try{
				if(btn != null){
					// The change is posted with runOnUiThread so it reaches the button on the UI
					// thread whatever thread calls enable.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							try{
								if(btn != null) {
									btn.enableButton(true);
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					});
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
    /**
     * Percent key cell, created in buildScreen.
     */
    CalcLayout.PriceCell percentPanel;

    /**
     * Creates every panel, key and dialog handler on top of backgroundPanel. It needs the
     * constructor's fields, activity.mainLayout and activity.seekBarController, and it ends by
     * creating the render thread and starting the remote flag load.
     */
    public void buildScreen() {

        try {
            // Korean unless lang.dat holds 2.
            this.english = false;
            if (Util.fileExists(this.appState.storagePath + "lang.dat") &&
                    Util.readInt(this.appState.storagePath + "lang.dat", 0) == 2) {
                this.english = true;
            }

            // Bitcoin panel, 9 by 8 percent of the screen, at 5 percent from the left and 8.5
            // percent down.
            this.basePanel = this.backgroundPanel.createCell(R.drawable.bitcoin,
                    percent(this.screenWidth, 9),
                    percent(this.screenHeight, 8));
            this.basePanel.setPosition(percent(this.screenWidth, 5),
                    (int) percentFloat(this.screenHeight, 8.5f));

            // Labels are built right away so the price slots exist before the first update.
            initPriceLabels();

            // 비트코인 가격 메뉴
            this.basePanel.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // Only one price menu is kept in sharedDialog. Opening it again dismisses the
                        // previous one first.
                        if (BitcoinCalcView.this.sharedDialog != null) {
                            BitcoinCalcView.this.sharedDialog.dismiss();
                            BitcoinCalcView.this.sharedDialog = null;
                        }

                        // sharedDialog is kept in a field so the refresh button can close this menu
                        // after starting an update.
                        BitcoinCalcView.this.sharedDialog = new AlertDialog(BitcoinCalcView.this.activity);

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

                        // Eight slots fit the most views this menu can hold. Without the
                        // price-setting button, only seven are filled and the last slot stays null.
                        View[] views = new View[8];
                        // index is the next free view slot.
                        int index = 0;

                        // 가격이 아직 없으면 가격 설정 버튼 추가
                        try {
                            // The price-setting button shows only while slot 2 has no price yet.
                            if (BitcoinCalcView.this.basePanel != null &&
                                    BitcoinCalcView.this.basePanel.values != null &&
                                    Util.isEmpty(BitcoinCalcView.this.basePanel.values.get(2))) {

                                ButtonHolder btn1 = new ButtonHolder(null, title1, BitcoinCalcView.this.activity);
                                btn1.handler = new Util.ActionItem();
                                btn1.handler.listener = new Util.ActionListener() {
                                    @Override
                                    public void onTouchEvent(Util.ItemList<Object> items) {
                                        try {
                                            if (BitcoinCalcView.this.english) {
                                                BitcoinCalcView.this.appState.showToast("Start: Bitcoin Pricing");
                                            } else {
                                                BitcoinCalcView.this.appState.showToast("시작: 비트코인 가격 설정");
                                            }

                                            // Opens the recovery flow of refreshPrice.
                                            BitcoinCalcView.this.refreshPrice();
                                        }
                                        catch (Exception ex) { ex.printStackTrace(); }
                                    }
                                };
                                views[index++] = btn1.button;
                            }
                        }
                        catch (Exception ex) { ex.printStackTrace(); }

                        // Attribution line for the price source, shown in the menu.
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
                                    // The disclaimer opens in its own dialog; the price menu stays
                                    // open under it.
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
                                        // Web search in the current language.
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
                                    // 'apply' is the second label, so negativeAction applies the
                                    // price.
                                    dialog.negativeAction = new Util.ActionItem();
                                    dialog.negativeAction.listener = new Util.ActionListener() {
                                        @Override
                                        public void onTouchEvent(Util.ItemList<Object> items) {
                                            try {
                                                // Slot 0 is read as the typed price.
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

                                                if (BitcoinCalcView.this.basePanel != null) {
                                                    if (BitcoinCalcView.this.basePanel.values == null) {
                                                        BitcoinCalcView.this.initPriceLabels();
                                                    }

                                                    if (BitcoinCalcView.this.basePanel.values != null) {
                                                        // basePrice comes from the text as typed, before
                                                        // grouping.
                                                        BitcoinCalcView.this.basePrice = Util.parseInt(str);
                                                        str = Util.groupDigits(str, true);
                                                        // The won unit is appended for both languages on
                                                        // this path.
                                                        str = "1BTC=" + str + "원"; // display price
                                                        BitcoinCalcView.this.basePanel.values.set(2, str); //가격표시

                                                        // display time
                                                        str = Util.currentDate(true);
                                                        // The apply time replaces the server time in slot 3.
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
                                        new AlertDialogHelper(BitcoinCalcView.this.appState.appContext).
                                                showMessage("Trying to update the bitcoin price");
                                    } else {
                                        new AlertDialogHelper(BitcoinCalcView.this.appState.appContext).
                                                showMessage("비트코인 가격 갱신을 시도합니다");
                                    }

                                    // Not silent, no recovery loop and not the retry path.
                                    BitcoinCalcView.this.fetchPrices(false,false, false);

                                    // sharedDialog is set to null after dismissing, so the next open
                                    // does not dismiss a dialog that is already gone.
                                    if (BitcoinCalcView.this.sharedDialog != null) {
                                        BitcoinCalcView.this.sharedDialog.dismiss();
                                        BitcoinCalcView.this.sharedDialog = null;
                                    }
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        });
                        views[index++] = btn6;

                        // 가격 상승/하락 알림 설정
                        Button btn7 = BitcoinCalcView.this.viewFactory.createButton(BitcoinCalcView.this.english ? "Price rise alert" : "가격 상승 알림");
                        btn7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Upper alarm setup; the next button starts the lower one.
                                try { BitcoinCalcView.this.showAlertSetupDialog(true); }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        });
                        views[index++] = btn7;

                        Button btn8 = BitcoinCalcView.this.viewFactory.createButton(BitcoinCalcView.this.english ? "Price fall alert" : "가격 하락 알림");
                        btn8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try { BitcoinCalcView.this.showAlertSetupDialog(false); }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        });
                        views[index++] = btn8;

                        // The menu is not cancelable; only its close label ends it.
                        BitcoinCalcView.this.sharedDialog.show(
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
            // Dollar panel at half the screen width, 1 percent of the height below the bitcoin
            // panel.
            this.ratePanel.setPosition(this.screenWidth / 2,
                    this.basePanel.getHeight() + percent(this.screenHeight, 1));

            this.ratePanel.setTextStyle(3, Color.BLACK);
            // Slots 0 and 1 hold the labels; showExchangeRate later fills slots 2 and 3.
            this.ratePanel.values = new Util.StoredValues(3);
            if (this.english) {
                this.ratePanel.values.set(0, "USD"); //달러
                this.ratePanel.values.set(1, "exchange rate"); //환율
            } else {
                this.ratePanel.values.set(0, "달러 환율");
                this.ratePanel.values.set(1, "(exchange rate)");
            }
            this.ratePanel.layoutText();

            // Text moved right by 1 percent of the screen width.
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

                        // Order: update button, search button, paste button, rate field, apply
                        // button.
                        View[] views = new View[5];

                        ButtonHolder btn1 = new ButtonHolder(null, title1, BitcoinCalcView.this.activity);
                        btn1.handler = new Util.ActionItem();
                        btn1.handler.listener = new Util.ActionListener() {
                            @Override
                            public void onTouchEvent(Util.ItemList<Object> items) {
                                try {
                                    // bManual true: the rate request runs without a price fetch
                                    // afterwards.
                                    BitcoinCalcView.this.updateRate(true);
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        };

                        views[0] = btn1.button;

                        ButtonHolder btn2 = new ButtonHolder(null, title3, BitcoinCalcView.this.activity);
                        btn2.handler = new Util.ActionItem();
                        btn2.handler.listener = new Util.ActionListener() {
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

                        ButtonHolder btn3 = new ButtonHolder(null, title6, BitcoinCalcView.this.activity);
                        btn3.handler = new Util.ActionItem();
                        btn3.handler.items = new Util.ItemList<>();
                        // The field rides in slot 0 so paste can fill it.
                        btn3.handler.items.put(0, edit);

                        btn3.handler.listener = new Util.ActionListener() {
                            @Override
                            public void onTouchEvent(Util.ItemList<Object> items) {
                                try {
                                    EditText edit = (EditText) BitcoinCalcView.this.getItem(items, 0);
                                    ClipboardHelper clipboardHelper = new ClipboardHelper(BitcoinCalcView.this.activity);
                                    // Empty clipboard text leaves the field alone and shows a
                                    // cancel toast.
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

                        ButtonHolder btn4 = new ButtonHolder(null, title7, BitcoinCalcView.this.activity);
                        btn4.handler = new Util.ActionItem();
                        btn4.handler.items = new Util.ItemList<>();
                        btn4.handler.items.put(0, edit);
                        // Field in slot 0 and dialog in slot 1, so a valid entry can close the
                        // dialog.
                        btn4.handler.items.put(1, dialog);

                        btn4.handler.listener = new Util.ActionListener() {
                            @Override
                            public void onTouchEvent(Util.ItemList<Object> items) {
                                try {
                                    EditText edit = (EditText)BitcoinCalcView.this.getItem(items, 0);
                                    AlertDialog dialog = (AlertDialog) BitcoinCalcView.this.getItem(items, 1);
                                    String str = Util.getText(edit);

                                    if (Util.hasText(str)) {
                                        // Only the first field of the typed text is used;
                                        // showExchangeRate then ignores it unless Util.isNumber
                                        // accepts it.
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

            // Display built on mainLayout; setImage returns the board cell, which is stored as
            // calcHolder.
            this.display = new Util.PriceText(this.appState.appContext, this.activity.mainLayout);
            this.calcHolder = this.display.setImage(percent(this.screenWidth, 90),
                    percent(this.screenHeight, 10),
                    R.drawable.board_calc);

            // Added both as a child of the background and to activePanels, so it is drawn every
            // frame.
            this.backgroundPanel.addChild(this.calcHolder); //중앙 하얀 화면(display) 그리기

            this.activePanels.add(this.calcHolder); // menu item

            // Display placed from the bitcoin panel's width and height values, 1 percent of the
            // screen height lower.
            this.display.setPosition(this.basePanel.getWidth(),
                    this.basePanel.state.getHeight() + percent(this.screenHeight, 1));

            // First build only: sets the title line and lays it out through updateProgress.
            if (this.calcHolder.values == null) {
                this.calcHolder.setTextStyle(3.5f, Color.BLACK);
                if (this.english) {
                    this.statusText = "Bitcoin Calculator ver1.23";
                } else {
                    this.statusText = "비트코인 계산기 ver1.23";
                }
                this.calcHolder.values = new Util.StoredValues(this.statusText);

                updateProgress();
            }

            Util.SeekBarController controller = this.activity.seekBarController;
            // The seek bar is placed under the board.
            controller.setPosition(this.basePanel.getWidth(), this.calcHolder.state.getHeight());

            // Two-mode toggle, 12 by 3 percent, starting in mode 0 (text size).
            this.rateToggle = new CalcLayout.PriceCell(R.drawable.bar_state,
                    percent(this.screenWidth, 12),
                    percent(this.screenHeight, 3),
                    2, 0, null);

            this.rateToggle.state.setMode(0);

            this.rateToggle.setPosition(1, this.calcHolder.state.getHeight());
            this.backgroundPanel.addChild(this.rateToggle);

            this.rateToggle.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.rateToggle != null &&
                                BitcoinCalcView.this.rateToggle.state != null &&
                                BitcoinCalcView.this.display != null) {
                            // The toggle switches modes only while the display shows a BTC
                            // conversion or a simulation is set; otherwise it can only fall back
                            // to mode 0.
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

            this.activePanels.add(this.rateToggle);

            // Default progress 20 when progress.dat is missing, unreadable or not above 0.
            float progress = 20.0f;
            if (Util.fileExists(this.appState.storagePath + "progress.dat")) {
                byte[] data = Util.readBytes(this.appState.storagePath + "progress.dat", 0, 0);
                if (data != null) {
                    String str = Util.fieldAt(Util.bytesToString(data), 0);
                    float saved = Util.parseFloat(str);
                    if (saved > 0) {
                        progress = saved;
                        // A saved value also moves the seek bar.
                        controller.setProgress((int) progress);
                    }
                }
            }

            // The restored progress is passed as the first argument of setBounds.
            this.display.setBounds(progress,
                    percent(this.screenWidth, 10),
                    percent(this.screenHeight, 1), //높이
                    percent(this.screenWidth, 5),
                    percent(this.screenHeight, 1));

            // Placeholder zero in the fraction format.
            this.display.setPlaceholder("0.00000000", Color.BLACK); // Calc 계산기

            // Touching the board, like touching the display below, opens showMenu.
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

            // Gap of 2 percent of the screen height, passed to every attachAt call that takes it.
            int spacing = percent(this.screenHeight, 2);
            this.keypadButtons = new Util.ItemList<>();

            // 버튼 7
            this.digit7 = this.backgroundPanel.createCell(R.drawable.num7,
                    percent(this.screenWidth, 28),
                    percent(this.screenHeight, 10), 2);
            // First key cell, 28 by 10 percent, 5 percent from the left and 8 percent below the
            // board; every other key copies its size.
            this.digit7.setPosition(percent(this.screenWidth, 5),
                    this.calcHolder.state.getHeight() + percent(this.screenHeight, 8));
            this.digit7.makeClickable();
            this.digit7.keyAction = new Util.ActionItem();
            this.digit7.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // Digit handling is shared in appendDigit, which also clears a conversion
                        // or finished result first.
                        BitcoinCalcView.this.appendDigit('7');
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.add(this.digit7);

            // 버튼 8
            this.digit8 = this.backgroundPanel.createCell(R.drawable.num8,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            // Keys chain off each other with attach: 7, 8, 9, plus, then cursorPanel; attachAt
            // with spacing hangs 4 off 7, 1 off 4, 0 off 1 and runKey off 0.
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

            this.keypadButtons.add(this.digit8);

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

            this.keypadButtons.add(this.digit9);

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

            this.keypadButtons.add(this.digit4);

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

            this.keypadButtons.add(this.digit5);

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

            this.keypadButtons.add(this.digit6);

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

            this.keypadButtons.add(this.digit1);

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

            this.keypadButtons.add(this.digit2);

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
            this.keypadButtons.add(this.digit3);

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
            this.keypadButtons.add(this.digit0);

            // 버튼 .
            this.pointKey = this.backgroundPanel.createCell(R.drawable.point,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.digit0.attach(this.pointKey);
            this.pointKey.makeClickable();
            this.pointKey.keyAction = new Util.ActionItem();
            this.pointKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // showingResult means the display still shows a finished run result. The
                        // first key after that clears the result line in slot 1.
                        if (BitcoinCalcView.this.showingResult) {
                            BitcoinCalcView.this.showingResult = false;
                            BitcoinCalcView.this.calcHolder.values.set(1, "");
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        // Only one '.' is allowed in the display text.
                        if (Util.contains(exp, '.')) {
                            if (BitcoinCalcView.this.english) {
                                new AlertDialogHelper(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("Failure: Decimal point already exists");
                            } else {
                                new AlertDialogHelper(BitcoinCalcView.this.appState.appContext)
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

            this.keypadButtons.add(this.pointKey);

            // 한 글자 지우기
            CalcLayout.PriceCell deleteKey = this.backgroundPanel.createCell(R.drawable.key_del,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.pointKey.attach(deleteKey);
            deleteKey.makeClickable();
            deleteKey.keyAction = new Util.ActionItem();
            deleteKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // In fraction mode delete moves every fraction digit one place right and
                        // puts a 0 in front: "0.00001234" becomes "0.00000123". Without a fraction
                        // part it does nothing.
                        if (BitcoinCalcView.this.cursorPanel.state.mode == 1) {
                            String str = BitcoinCalcView.this.display.getString();
                            DecimalParts number = new DecimalParts(str);
                            number.shiftFractionDown();
                            if (number.getFractionPart() == null) return;
                            String text = number.getIntegerPart() + "." + number.getFractionPart();
                            BitcoinCalcView.this.display.setText(text);
                        } else {
                            // Natural mode removes the last character.
                            BitcoinCalcView.this.display.backspace();
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.add(deleteKey);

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
                        if (BitcoinCalcView.this.showingResult) {
                            BitcoinCalcView.this.showingResult = false;
                            BitcoinCalcView.this.calcHolder.values.set(1, "");
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        // Display text that is exactly "BTC" or "USD" is cleared first.
                        if (BitcoinCalcView.this.isBaseCurrency(exp)) {
                            BitcoinCalcView.this.clearDisplay();
                            exp = BitcoinCalcView.this.display.getString();
                        }

                        // normalize prepares the text for Util.isNumber and BigDecimal.
                        exp = Util.normalize(exp);
                        if (Util.isNumber(exp)) {
                            CurrencyAmount number = new CurrencyAmount();
                            number.amount = new BigDecimal(exp);
                            // The operator is stored with the left operand and applied when the
                            // next operand arrives.
                            number.operator = '+';

                            BitcoinCalcView.this.operands.add(number);
                            String label = BitcoinCalcView.this.calcHolder.values.get(0);

                            // Slot 0 is blanked when it holds a non-number, such as the title or a
                            // USD line, before the expression is pushed into it.
                            if (!Util.isNumber(label)) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "비트코인")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            } else if (Util.contains(label, "Bitcoin")) {
                                BitcoinCalcView.this.calcHolder.values.set(0, "");
                            }

                            // Pushes text such as " 100 +" in at slot 0.
                            BitcoinCalcView.this.calcHolder.values.insert(0, " " + exp + " +");

                            // The display resets to the zero of the current input mode.
                            if (BitcoinCalcView.this.cursorPanel.state.mode == 1) {
                                BitcoinCalcView.this.display.setText("0.00000000");
                            } else {
                                BitcoinCalcView.this.display.setText("0");
                            }

                            // Running total once there are two or more operands, written to slot
                            // 1.
                            String result = BitcoinCalcView.this.evaluateExpression();
                            if (result != null) {
                                BitcoinCalcView.this.calcHolder.values.set(1, "= " + result);
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.add(plusKey);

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
                        if (BitcoinCalcView.this.showingResult) {
                            BitcoinCalcView.this.showingResult = false;
                            BitcoinCalcView.this.calcHolder.values.set(1, "");
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        if (BitcoinCalcView.this.isBaseCurrency(exp)) {
                            BitcoinCalcView.this.clearDisplay();
                            exp = BitcoinCalcView.this.display.getString();
                        }

                        exp = Util.normalize(exp);
                        if (Util.isSame(exp, "0.00000000")) {
                            // On a fraction-mode zero, minus starts a negative entry instead of an
                            // operation.
                            BitcoinCalcView.this.display.setText("-0.00000000");
                        } else if (BitcoinCalcView.this.isZeroString(exp)) {
                            // "0" and other all-'0' text become "-", which DecimalParts later
                            // reads as "-0".
                            BitcoinCalcView.this.display.setText("-");
                        } else if (Util.isNumber(exp)) {
                            // Any other number is pushed with '-'; no running total is computed on
                            // this key.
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

            this.keypadButtons.add(minusKey);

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
                        if (BitcoinCalcView.this.showingResult) {
                            BitcoinCalcView.this.showingResult = false;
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

                            // 'x' and '÷' are the display symbols; the stored operators are '*'
                            // and '/'.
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

            this.keypadButtons.add(multiplyKey);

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
                        if (BitcoinCalcView.this.showingResult) {
                            BitcoinCalcView.this.showingResult = false;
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

            this.keypadButtons.add(divideKey);

            // 입력 방식 전환 (자연수 / 소수)
            this.cursorPanel = new CalcLayout.PriceCell(R.drawable.btn_green_indigo,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2, 1, null);

            // cursorPanel is built directly as a two-mode cell, so it is added to the background
            // and to activePanels by hand.
            this.backgroundPanel.addChild(this.cursorPanel);

            plusKey.attach(this.cursorPanel);
            this.cursorPanel.setTextStyle(3.5f, Color.WHITE);
            this.cursorPanel.values = new Util.StoredValues(3);

            // inputkind.dat holding 1 means natural input (mode 0); any other value, or no file,
            // means fraction input (mode 1).
            if (Util.fileExists(this.appState.storagePath + "inputkind.dat")) {
                if (Util.readInt(this.appState.storagePath + "inputkind.dat", 0) == 1) {
                    this.cursorPanel.state.setMode(0);
                } else {
                    this.cursorPanel.state.setMode(1);
                }
            } else {
                this.cursorPanel.state.setMode(1);
            }

            if (this.cursorPanel.state.mode == 0) {
                // Natural input starts with "0" on the display.
                this.display.setText("0");
                if (this.english) {
                    this.cursorPanel.values.set(0, "natural");
                    this.cursorPanel.values.set(1, "number");
                } else {
                    this.cursorPanel.values.set(0, "자연수");
                    this.cursorPanel.values.set(1, "입 력");
                }
                this.cursorPanel.values.set(2, "123");
                this.cursorPanel.layoutText(); //버튼이름 표시 123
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
                // In fraction mode, layoutCursorPanel is called instead of the layoutInput call used
                // for natural mode.
                layoutCursorPanel();
                this.cursorPanel.offsetY -= percent(this.screenHeight, 2); //버튼 위치조정
            }
            this.activePanels.add(this.cursorPanel);

            // Each tap flips the mode, updates the labels and stores the new mode in
            // inputkind.dat: 0 for fraction, 1 for natural.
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

                            Util.writeByteFile((byte) 0, BitcoinCalcView.this.appState.storagePath,
                                    "inputkind.dat", 0);
                        } else {
                            // Going to natural input also resets the display to "0".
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
            // The BTC key hangs off cursorPanel.
            this.cursorPanel.attachAt(btcKey);
            btcKey.makeClickable();
            btcKey.keyAction = new Util.ActionItem();
            btcKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        String exp = BitcoinCalcView.this.display.getString();
                        if (Util.contains(exp, "BTC")) { // BTC와 달러가 표시되고 있음
                            // 재변환하지 않음
                            return;
                        }

                        exp = Util.normalize(exp);
                        if (!Util.isNumber(exp)) {
                            if (BitcoinCalcView.this.english) {
                                new AlertDialogHelper(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("Fail: Wrong format");
                            } else {
                                new AlertDialogHelper(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("실패: 잘못된 형식입니다");
                            }
                            return;
                        }

                        // Kept for showPercentChange's held-amount line.
                        BitcoinCalcView.this.btcAmount = exp;

                        BigDecimal btcValue = new BigDecimal(exp);
                        // basePrice goes through its text so the BigDecimal is exact.
                        BigDecimal krwPrice = new BigDecimal(String.valueOf(BitcoinCalcView.this.basePrice));
                        // Example: 0.5 BTC at 50,000,000 won gives 25000000.0.
                        BigDecimal krwAmount = krwPrice.multiply(btcValue);

                        String krwText = BitcoinCalcView.this.formatPrice(krwAmount);
                        // The English text replaces the Korean one right after.
                        BitcoinCalcView.this.display.setText(exp + " BTC =\n" + krwText + "원");
                        if (BitcoinCalcView.this.english) {
                            BitcoinCalcView.this.display.setText(exp + " BTC =\n" + krwText + "WON");
                        }

                        if (BitcoinCalcView.this.calcHolder.values != null &&
                                BitcoinCalcView.this.ratePanel != null &&
                                BitcoinCalcView.this.ratePanel.values != null) {
                            // The dollar rate is read back from ratePanel slot 2 with
                            // Util.fieldAt.
                            String rate = Util.fieldAt(BitcoinCalcView.this.ratePanel.values.get(2), 1);

                            BigDecimal exchangeRate = new BigDecimal(rate);
                            // 9 significant digits: 25,000,000 won at 1350 gives 18518.5185.
                            BigDecimal usdAmount = krwAmount.divide(
                                    exchangeRate, new MathContext(9, RoundingMode.HALF_EVEN));

                            String usdText = BitcoinCalcView.this.expandScientific(usdAmount.toString());
                            String[] fields = BitcoinCalcView.this.splitDecimal(usdText);

                            // 정수부가 0이 아니면 정수부만 표시
                            if (fields != null && Util.parseInt(fields[0]) != 0) {
                                // A nonzero integer part drops the cents: 18518.5185 becomes
                                // "18518".
                                usdText = fields[0];
                            }

                            // Then cut to 8 characters and grouped.
                            usdText = Util.truncate(usdText, 8);
                            usdText = Util.groupDigits(usdText, false);
                            BitcoinCalcView.this.calcHolder.values.set(0, " = $ " + usdText + " USD");
                            BitcoinCalcView.this.updateProgress();
                        }

                        if (BitcoinCalcView.this.rateToggle != null && BitcoinCalcView.this.rateToggle.state != null) {
                            // A completed conversion sets the toggle to mode 1 and moves the seek
                            // bar to 50. skipNextUpdate records that this progress came from a
                            // conversion.
                            BitcoinCalcView.this.rateToggle.state.setMode(1);

                            Util.SeekBarController controller = BitcoinCalcView.this.activity.seekBarController;
                            if (controller != null) {
                                BitcoinCalcView.this.skipNextUpdate = true;
                                // The move to 50 puts the thumb at the neutral point of
                                // showPercentChange.
                                controller.setProgress(50);
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.add(btcKey);

            // 버튼 KRW
            CalcLayout.PriceCell krwKey = this.backgroundPanel.createCell(R.drawable.dollar_to_kwon,
                    percent(this.screenWidth, 15) * 2, (int) percentFloat(this.screenHeight, 6.5f), 2);
            // Wider key placed below cursorPanel and moved up by 1 percent of the height.
            this.cursorPanel.attachBelow(krwKey);
            krwKey.offset(0, percent(this.screenHeight, 1) * -1);
            krwKey.makeClickable();
            krwKey.keyAction = new Util.ActionItem();
            krwKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        String exp = BitcoinCalcView.this.display.getString();
                        if (Util.contains(exp, "USD")) {
                            // 재변환하지 않음
                            return;
                        }

                        exp = Util.normalize(exp);
                        if (!Util.isNumber(exp)) {
                            if (BitcoinCalcView.this.english) {
                                new AlertDialogHelper(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("Fail: Wrong format");
                            } else {
                                new AlertDialogHelper(BitcoinCalcView.this.appState.appContext)
                                        .showMessage("실패: 잘못된 형식입니다");
                            }
                            return;
                        }

                        BigDecimal usdValue = new BigDecimal(exp);
                        String rate = Util.fieldAt(BitcoinCalcView.this.ratePanel.values.get(2), 1);

                        // Rate read from the same ratePanel slot as the BTC key uses.
                        BigDecimal exchangeRate = new BigDecimal(rate);
                        // Example: 100 x 1350.5 gives "135050.0".
                        String krwText = usdValue.multiply(exchangeRate).toString();

                        if (Util.contains(krwText, '.')) {
                            // "135050.0" splits into ["135050", null] because the fraction is all
                            // zeros.
                            String[] fields = BitcoinCalcView.this.splitDecimal(krwText);

                            if (fields != null) {
                                long value = Util.parseLong(fields[0]);
                                if (value >= 1000L) {
                                    fields[0] = Util.groupDigits(fields[0], true);
                                } else {
                                    fields[0] = "￦" + fields[0];
                                }

                                // Products of 1 won or more show only the integer part; a smaller
                                // product such as "0.13500" keeps its raw text.
                                if (value > 0L) {
                                    krwText = fields[0];
                                }
                            }
                            else {
                                krwText = "￦" + krwText;
                            }
                        }
                        else {
                            // A product without a dot is grouped whole.
                            krwText = Util.groupDigits(krwText, true);
                        }

                        if (BitcoinCalcView.this.english) {
                            BitcoinCalcView.this.display.setText(exp + " USD =\n" + krwText + "WON");
                        } else {
                            BitcoinCalcView.this.display.setText(exp + " USD =\n" + krwText + "원");
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.add(krwKey);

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
                        // clearDisplay also empties operands; the toggle below goes back to mode 0
                        // so the seek bar sizes text again.
                        BitcoinCalcView.this.clearDisplay();
                        if (BitcoinCalcView.this.operands != null) {
                            BitcoinCalcView.this.operands.clear();
                        }

                        if (BitcoinCalcView.this.rateToggle != null && BitcoinCalcView.this.rateToggle.state != null) {
                            BitcoinCalcView.this.rateToggle.state.setMode(0);
                        }

                        if (BitcoinCalcView.this.english) {
                            new AlertDialogHelper(BitcoinCalcView.this.appState.appContext).showMessage("Success: initialized");
                        } else {
                            new AlertDialogHelper(BitcoinCalcView.this.appState.appContext).showMessage("성공: 초기화했습니다");
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.add(this.clearButton);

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

                        if (BitcoinCalcView.this.showingResult) {
                            BitcoinCalcView.this.showingResult = false;
                            if (BitcoinCalcView.this.calcHolder != null &&
                                    BitcoinCalcView.this.calcHolder.values != null) {
                                BitcoinCalcView.this.calcHolder.values.set(1, "");
                            }
                        }

                        String exp = BitcoinCalcView.this.display.getString();
                        // isMalformedNumber also rules out a leading '-', so a negative display
                        // value cannot be used with percent.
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
                            // '%' applies to the next operand: 100 % 50 gives 50.
                            number.operator = '%';

                            BitcoinCalcView.this.operands.add(number);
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

            this.keypadButtons.add(this.percentPanel);

            // 계산 실행
            this.runKey = this.backgroundPanel.createCell(R.drawable.runcalc,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            // runKey starts a new chain under 0; guide, memo and simulation keys attach to it in
            // turn.
            this.digit0.attachAt(this.runKey, spacing);
            this.runKey.makeClickable();
            this.runKey.keyAction = new Util.ActionItem();
            this.runKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.calcHolder.values == null) {
                            return;
                        }

                        String str = BitcoinCalcView.this.calcHolder.values.get(0);
                        // The last pushed expression must end in a number once trailing operator
                        // symbols are cut; otherwise there is nothing to run.
                        String result = BitcoinCalcView.this.trimTrailing(str);
                        if (result == null) {
                            return;
                        }

                        if (!Util.isNumber(result)) {
                            return;
                        }

                        // Util.recordValue gets slot 0 as it was before trimming.
                        Util.recordValue(str);

                        str = BitcoinCalcView.this.display.getString();
                        str = Util.normalize(str);

                        // The display value becomes the last operand, with no operator.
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
                            // showingResult is set. A null result leaves the operand list untouched,
                            // including the operand just added.
                            BitcoinCalcView.this.calcHolder.values.insert(0, " " + str);
                            BitcoinCalcView.this.calcHolder.values.set(1, " = " + result);
                            BitcoinCalcView.this.operands.clear();
                            // With showingResult true, the next point, operator or percent key first
                            // blanks the result line in slot 1.
                            BitcoinCalcView.this.showingResult = true;
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            };

            this.keypadButtons.add(this.runKey);

            // ?
            CalcLayout.PriceCell guideKey = this.backgroundPanel.createCell(R.drawable.guide,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            this.runKey.attach(guideKey);
            guideKey.makeClickable();
            guideKey.keyAction = new Util.ActionItem();
            guideKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // While keysPaused is true, the guide, memo and simulation keys ignore
                        // touches.
                        if (BitcoinCalcView.this.keysPaused) {
                            return;
                        }

                        BitcoinCalcView.this.showGuideMenu();
                    }
                    catch (Exception ex) { BitcoinCalcView.this.handleError(ex); }
                }
            };

            this.keypadButtons.add(guideKey);

            // 노트
            this.memoKey = this.backgroundPanel.createCell(R.drawable.btn_memo,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2);
            guideKey.attach(this.memoKey);
            this.memoKey.makeClickable();
            this.memoKey.keyAction = new Util.ActionItem();
            this.memoKey.keyAction.listener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.keysPaused) {
                            return;
                        }

                        // A non-null return means there were no memos; the message is shown
                        // instead of a list.
                        String str = BitcoinCalcView.this.showSavedValues();
                        if (Util.hasText(str)) {
                            new AlertDialogHelper(BitcoinCalcView.this.appState.appContext).showMessage(str);
                        }
                    }
                    catch (Exception ex) { BitcoinCalcView.this.handleError(ex); }
                }
            };

            this.keypadButtons.add(this.memoKey);

            // 포지션 시뮬레이션
            this.simulationKey = new CalcLayout.PriceCell(R.drawable.scrollbaroption,
                    this.digit7.getCellWidth(), this.digit7.getCellHeight(), 2, 1, null);
            // Simulation key mode 0 opens the simulator; mode 1, set by applyPriceInput, ends the
            // running simulation.
            this.simulationKey.state.setMode(0);

            this.memoKey.attach(this.simulationKey);

            this.backgroundPanel.addChild(this.simulationKey);
            this.activePanels.add(this.simulationKey);

            this.simulationKey.setListener(new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        if (BitcoinCalcView.this.keysPaused) {
                            return;
                        }

                        if (BitcoinCalcView.this.simulationKey.state.mode == 0) {
                            BitcoinCalcView.this.showPositionSimulator(BitcoinCalcView.this.english);
                        } else {
                            BitcoinCalcView.this.simulationKey.state.setMode(0);

                            // The bar range goes back to 100 and the progress saved before the
                            // simulation is restored.
                            BitcoinCalcView.this.activity.updateSeekBar(100);
                            BitcoinCalcView.this.activity.seekBarController.setProgress(BitcoinCalcView.this.lastProgress);

                            BitcoinCalcView.this.display.setValueColor(Color.BLACK);
                            BitcoinCalcView.this.clearDisplay();

                            if (BitcoinCalcView.this.parsedValues != null) {
                                BitcoinCalcView.this.parsedValues = null;
                            }

                            // The cached BigDecimals go with parsedValues, so the next simulation
                            // rebuilds them.
                            BitcoinCalcView.this.hundredValue = null;
                            BitcoinCalcView.this.baseValue = null;
                            BitcoinCalcView.this.setRateToggleMode(true);

                            if (BitcoinCalcView.this.english) {
                                new AlertDialogHelper(BitcoinCalcView.this.appState.appContext).
                                        showMessage("End position simulation");
                            } else {
                                new AlertDialogHelper(BitcoinCalcView.this.appState.appContext).
                                        showMessage("포지션 시뮬레이션을 끝냅니다");
                            }
                        }
                    }
                    catch (Exception ex) { BitcoinCalcView.this.handleError(ex); }
                }
            });

            // Glass panel over part of the keypad; touching it shows an ad notice when online or
            // the offline dialog otherwise, and it is released afterwards.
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

                        if (Util.isOnline(BitcoinCalcView.this.appState.appContext)) {
                            BitcoinCalcView.this.showAdBanner(message);
                            // Online: released right after the notice is shown.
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
                            // Offline: released only when the dialog's continuation runs.
                            BitcoinCalcView.this.showNoInternetDialog(message, menuItem);
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
            });

            this.allowRedraw = true;

            // firstrun.dat is created only once.
            if (!Util.fileExists(this.appState.storagePath + "firstrun.dat")) {
                Util.writeByteFile((byte) 1, this.appState.storagePath, "firstrun.dat", 0);
            }
            //아이템 재배치
            this.reorderItems();
            // Both lists are sorted before the first frame and the first touch.
            this.reorderOtherItems();

            try {
                HostActivity host = this.activity;
                if (host != null) {
                    // Shows the activity overlay and then sets up the permission helper.
                    host.showOverlay();
                    this.activity.initPermissionHelper();
                }
            }
            catch (Exception ex) { ex.printStackTrace(); }

            // Not started here; surfaceCreated starts it once the surface exists.
            this.renderThread = new RenderThread(this.holder);

            // Loads the server flags, then, when online, requests the dollar rate, whose done
            // handler fetches the BTC price.
            PriceFileLoader loader = new PriceFileLoader();
            loader.listener = new Util.ActionItem();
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

            loader.loadPrices();
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Lays out calcHolder's text again after its values change, then moves it right by 3 percent
     * of the screen height; buildScreen and the BTC key call it.
     */
    void updateProgress() {
        try {
            CalcLayout.PriceCell localHolder = calcHolder;
            if (localHolder != null) {
                localHolder.layoutText();
                calcHolder.offsetX += percent(screenHeight, 3);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Turns "entry,quantity[,bid]" into parsedValues and switches the screen into the position
     * simulation.
     */
    void applyPriceInput(String input)
    {
        int[] inputValues = null;
        try {
            // Whole numbers only; any '.' stops with a message.
            if (Util.contains(input, '.')) {
                if(english)new AlertDialogHelper(appState.appContext).showMessage("fail","Points cannot be entered. Please enter only natural numbers and comma.", "close");
                else new AlertDialogHelper(appState.appContext).showMessage("실패","소수는 입력할 수 없습니다.\n소수 대신 자연수를 입력하세요.", "[ 닫 기 ]");
                return;
            }
            // Split on ',' and converted with Util.toIntArray.
            inputValues = Util.toIntArray(Util.splitString(input, ','));
            // parsedValues is replaced before the length check, so rejected input of fewer than two
            // numbers still overwrites the previous values.
            parsedValues = inputValues;
            if(inputValues == null || inputValues.length < 2)
            {
                if(english)new AlertDialogHelper(appState.appContext).showMessage("fail","Wrong value entered", "close");
                else new AlertDialogHelper(appState.appContext).showMessage("실패","잘못된 값이 입력됐습니다", "[ 닫 기 ]");
                return;
            }

            // Simulation key to mode 1, so its next tap ends the simulation.
            simulationKey.state.setMode(1);
           // Bar range 500 with the thumb at 250, the zero point of showPriceDelta's ticks.
           activity.updateSeekBar(500);
            Util.SeekBarController seekBarController = activity.seekBarController;
            // The flag makes the move to 250 skip one showPercentChange call, so the instruction
            // text below stays on the display.
            this.skipNextUpdate = true;
            seekBarController.setProgress(250);
            // Smaller text, 2.5 percent of the screen width, for the instruction and the delta
            // lines.
            this.display.setTextSizePx( percentFloat(this.screenWidth, 2.5f) );
            if(english)this.display.setText("Adjust the bottom scroll bar");
            else this.display.setText("아랫쪽 스크롤바를 조절하세요");
            if(english){
                // Example "price30000xQty10=300000"; the product is int arithmetic.
                calcHolder.values.set(0, "price" + parsedValues[0] + "xQty" + parsedValues[1] + "=" + (parsedValues[0] * parsedValues[1]));
            } else{
                calcHolder.values.set(0, "가격" + parsedValues[0] + "x수량" + parsedValues[1] + "=" + (parsedValues[0] * parsedValues[1]));
            }

            if(parsedValues.length >2) {
                // a missing or non-positive bid price unit falls back to 5
                if (parsedValues[2] < 1) parsedValues[2] = 5;
                if(english){
                    this.calcHolder.values.set(1, "bid price unit : " + parsedValues[2]);
                } else{
                    this.calcHolder.values.set(1, "호가단위 : " + parsedValues[2]);
                }
            }
            // Mode 1, so showPercentChange sends bar moves to showPriceDelta's price path.
            setRateToggleMode(false);
            if(english) new AlertDialogHelper(appState.appContext).showMessage( "Has been set" );
            else new AlertDialogHelper(appState.appContext).showMessage( "설정됐습니다" );

        } catch (Exception localThrowable) {
            localThrowable.printStackTrace();
        }
    }

    /**
     * Applies a rate text only when Util.isNumber accepts it; otherwise nothing changes.
     */
    void showExchangeRate(String input) {
        try {
            if (Util.isNumber(input)) {
                CalcLayout.PriceCell ratePanel = this.ratePanel;
                if (ratePanel != null && ratePanel.values != null) {
                    if(english){
                        // The BTC and KRW keys read the rate back from slot 2.
                        this.ratePanel.values.set(2, "1USD=￦" + input);
                    }
                    else {
                        this.ratePanel.values.set(2, "1USD=￦" + input + "원");
                    }
                    String str = Util.currentDate(true);
                    this.ratePanel.values.set(3, str);
                    // Float copy for the Binance price conversion in fetchPrices.
                    this.exchangeRate = Util.parseFloat(input);
                }
            }
        } catch (Exception localThrowable) {
            localThrowable.printStackTrace();
        }
    }

    /**
     * A null list gives null; a failing get is printed and gives null, so callers check results
     * rather than catch.
     */
    Object getItem(Util.ItemList<Object> localArrayList, int i) {
        if (localArrayList != null) {
            try {
                return localArrayList.get(i);
            } catch (Exception localThrowable) {
                localThrowable.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Releases the old dialog and returns a fresh one; callers assign the result back to the same
     * field.
     */
    AlertDialog renewDialog(AlertDialog localHolder) {
        if (localHolder != null) {
            try {
                localHolder.release();
            } catch (Exception localThrowable) {
                localThrowable.printStackTrace();
            }
        }
        return new AlertDialog(this.activity);
    }

    /**
     * Returns the character at i when i is below limit, or below the text length when limit is
     * under 1; otherwise, or on an error such as a negative i, it returns '\0'.
     */
    char safeCharAt(String input, int i, int limit) {
        try {
            if (input != null && i < (limit < 1 ? input.length() : limit)) {
                return input.charAt(i);
            }

        } catch (Exception localThrowable) {
            localThrowable.printStackTrace();
        }
        return '\0';
    }

    /**
     * Downloads bitc.txt from Firebase Storage on a new thread and runs listener on every outcome;
     * after a successful parse, slot 0 of listener.items holds the Util.splitPrice result.
     */
    void loadRemoteData(final Util.ActionItem listener) throws Exception {
        new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseStorageUtil.StorageHelper helper = new FirebaseStorageUtil.StorageHelper();
                    StorageReference ref = helper.getRootReference().child("bitc.txt");

                    helper.onFailure = new Util.DataListener(){
                        @Override
                        public void onResult(Util.ItemList<Object> params) {
                            try {
                                // Failure runs the listener with its items untouched, so
                                // refreshPrice sees no quote in slot 0.
                                if(listener!=null) listener.execute();
                            } catch (Exception localThrowable1) {
                                localThrowable1.printStackTrace();
                            }
                        }
                    };

                    helper.onSuccess = new Util.DataListener() {
                        @Override
                        public void onResult(Util.ItemList<Object> params) {
                            try {
                                byte[] buff = (byte[]) BitcoinCalcView.this.getItem(params, 0);
                                String[] out;
                                if (buff != null) {
                                    out = Util.splitPrice(Util.bytesToString(buff));
                                    if (out != null) {
                                        // The first part is normalized and then grouped in place.
                                        out[0] = Util.groupDigits(out[0] = Util.normalize(out[0]), true);
                                    }
                                } else {
                                    out = null;
                                }
                                if (listener != null) {
                                    if (out != null) {
                                        // The items list is created on first use.
                                        if(listener.items==null) listener.items = new Util.ItemList<>();
                                        if (listener.items != null) listener.items.put(0, out);
                                    }
                                    listener.execute();
                                }
                            } catch (Exception localThrowable1) {
                                localThrowable1.printStackTrace();
                            }
                        }
                    };
                    helper.download(ref, false);
                } catch (Exception localThrowable) {
                    localThrowable.printStackTrace();
                }
            }
        }.start();
    }

    // Turns a six-digit string such as "010203" into "01.2.3", dropping a leading zero in the last two groups
    String formatShortDate(String input) throws Exception {
        // Text that is not exactly six digits after normalize comes back as it was given.
        String dateDigits = Util.normalize(input);
        if (Util.isNumber(dateDigits) && dateDigits.length() == 6) {
            StringBuilder builder = new StringBuilder();
            builder.append(dateDigits.charAt(0));
            builder.append(dateDigits.charAt(1));
            builder.append('.');
            char c = dateDigits.charAt(2);
            // A '0' in the third or fifth position is dropped, so single-digit groups lose their
            // leading zero.
            if (c != '0') builder.append(c);
            builder.append(dateDigits.charAt(3));
            builder.append('.');
            c = dateDigits.charAt(4);
            if (c != '0') builder.append(c);
            builder.append(dateDigits.charAt(5));
            return builder.toString();
        } else {
            return input;
        }
    }


	/**
	 * Fetches the remote quote, then builds a recovery dialog with numbered options: retry the
	 * price request, apply the price the app last saved, or apply the remote quote.
	 */
	void refreshPrice() {
		try {
			
			final Util.ActionItem quoteAction = new Util.ActionItem();
			quoteAction.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> args) {
					try {
						
						//온라인에서 받아온 시세 정보 (가격, 시각)
						String[] quoteInfo = (String[])getItem(args , 0);
						
						String msg = "";
						if(quoteInfo!=null){
							if(Util.hasText(quoteInfo[1])){
								// formatShortDate rewrites slot 1 inside the same array, so the
								// remote option's apply button later passes the shortened time to
								// updateQuote.
								quoteInfo[1] = formatShortDate(quoteInfo[1]);
								if(Util.hasText(quoteInfo[1])){
									msg += quoteInfo[1];
								}
							}
							if(Util.hasText(quoteInfo[0])){
								if(english){
									msg += "\n1BTC=" + quoteInfo[0];
								}else{
									msg += "\n1BTC=" + quoteInfo[0]+"원";
								}
								
							}
						}
						
						// The recovery dialog takes the shared dialog field, so a successful retry
						// can close it.
						dialog = renewDialog(dialog);
						
						String savedQuoteText = null;
						//옵션 번호 계산용
						int i = 0;
						// x is the next free slot in dialogViews. i counts the options added after
						// retry, so (1 + (++i)) numbers them 2 and then 3.
						int x = 0;
						
						// Six slots fit the largest case: the message and retry button, plus a
						// text and a button for each of the two price options.
						View[] dialogViews = new View[6];
	
						//온라인 서버 문제로 가장 최근 시세를 읽을 수 없습니다
						if(english) {
							dialogViews[x++] = viewFactory.createTextView(
								"Could not get the latest price of Bitcoin due to a problem with the online server or network"
								+"\n\n"+"[ option 1 ]"+"\n"+"retry"
								);
						}else {
							dialogViews[x++] = viewFactory.createTextView(
									"온라인 서버 또는 네트워크 문제로 비트코인의 최근 시세를 가져오지 못했습니다"
									+"\n\n"+"[ 옵션 1 ]"+"\n"+"재시도"							
									);
						}
						
						ButtonHolder btn = new ButtonHolder(null, english ? "Request latest price" : "최근 시세 요청", activity);
						btn.handler = new Util.ActionItem();
						btn.handler.listener = new Util.ActionListener() {
							@Override
							public void onTouchEvent(Util.ItemList<Object> args) {
								try {
									// Retry: worker true reaches updatePrice as first, so a
									// successful CoinGecko answer closes this dialog, and loop
									// false keeps a failure from reopening it.
									if(english) {
										new AlertDialogHelper(appState.appContext).showMessage("Trying to update the bitcoin price");
									}else {
										new AlertDialogHelper(appState.appContext).showMessage("비트코인 가격 갱신을 시도합니다");
									}
									//시세 갱신
									fetchPrices(false, false, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						dialogViews[x++] = btn.button;
						
						/*
						 * 앱이 마지막으로 저장한 시세 (lastbtc.dat)
						 */
						
						if(Util.fileExists(appState.storagePath + "lastbtc.dat")){
							// lastbtc.dat is written by updatePrice as the grouped price and the
							// time on two lines.
							byte[] temp = Util.readBytes(appState.storagePath + "lastbtc.dat", 0, 0);
							if(temp!=null){
								String savedText = Util.bytesToString(temp);
								if(Util.hasText(savedText)){
									String[] savedQuote = Util.splitPrice(savedText);
									// At least two parts are needed before this option is offered.
									if(savedQuote!=null && savedQuote.length>1){
										
										if(english) {
											// i is pre-incremented, so the first extra option is
											// numbered 2 and the next 3.
											savedQuoteText = "\n[ option " + (1+ (++i)) + " ]"
													+ "\nThe most recent price saved by the app"
													+ "\nPrice date: " + savedQuote[1]
													+ "\nPrice: 1BTC=" + savedQuote[0];
										}else {
											savedQuoteText = "\n[ 옵션 " + (1+ (++i)) + " ]"
													+ "\n앱에서 저장한 가장 최근 시세"
													+ "\n시세 날짜: " + savedQuote[1]
													+ "\n시세: 1BTC=" + savedQuote[0]+"원";
										}
									
										
										dialogViews[x++] = viewFactory.createTextView(savedQuoteText);
										
										btn = new ButtonHolder(null, english ? "apply price" : "시세 적용", activity);
										btn.handler = new Util.ActionItem();
										btn.handler.items = new Util.ItemList<Object>();
										// The raw file text rides in slot 0 and is split again on
										// click.
										btn.handler.items.put(0 , savedText);
										btn.handler.listener = new Util.ActionListener() {
											@Override
											public void onTouchEvent(Util.ItemList<Object> args) {
												try {
													String savedText = (String) getItem(args , 0);
													if(Util.hasText(savedText)){
														String[] quoteInfo = Util.splitPrice(savedText);
														if(quoteInfo!=null){
															
															// On success the shared dialog is released; a false
															// return leaves it open.
															if(updateQuote(
																	quoteInfo[0],
																	quoteInfo[1])
															){
																
																//변경 성공
																if(dialog!=null){
																	dialog.release();
																	dialog = null;
																}
																if(english) {
																	appState.showToast("Success: Pricing is complete");
																}else {
																	appState.showToast("성공: 시세 설정이 완료됐습니다");
																}
																
															}else{
																if(english) {
																	appState.showToast("Unknown error: Pricing failed");
																}else {
																	appState.showToast("알 수 없는 오류: 시세 설정 실패");
																}
																
															}
														}else{
															if(english) {
																appState.showToast("No price information");
															}else {
																appState.showToast("시세 정보가 없습니다");
															}
															
														}
													}else{
														if(english) {
															appState.showToast("No price information");
														}else {
															appState.showToast("시세 정보가 없습니다");
														}
														
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										dialogViews[x++] = btn.button;
									}
								}
							}
						}
						
						//수동으로 업데이트된 과거 시세
						if(quoteInfo!=null){
							// msg holds the remote quote's time and "1BTC=" price; it is split
							// here only to show this option.
							if(Util.hasText(msg)){
								String[] manualQuote = Util.splitPrice(msg);
								if(manualQuote!=null && manualQuote.length>1){
									
									if(english) {
										dialogViews[x++] = viewFactory.createTextView(
												"\n[ option " + (1+ (++i)) + " ]"
												+ "\nOld price updated manually"
												+ "\nPrice Date: " + manualQuote[0]
												+ "\nPrice: " + manualQuote[1] 
												);
									}else {
										dialogViews[x++] = viewFactory.createTextView(
												"\n[ 옵션 " + (1+ (++i)) + " ]"
												+ "\n수동으로 업데이트된 과거 시세"
												+ "\n시세 날짜: " + manualQuote[0]
												+ "\n시세: " + manualQuote[1]
												);
									}
									
									
									btn = new ButtonHolder(null, english ? "apply price" : "시세 적용", activity);
									btn.handler = new Util.ActionItem();
									btn.handler.items = new Util.ItemList<Object>();
									// The remote array itself rides in slot 0.
									btn.handler.items.put(0 , quoteInfo);
									btn.handler.listener = new Util.ActionListener() {
										@Override
										public void onTouchEvent(Util.ItemList<Object> args) {
											try {
												String[] quoteInfo = (String[]) getItem(args , 0);
												if(quoteInfo!=null){
													if(updateQuote(
															quoteInfo[0],
															quoteInfo[1])
													){
														//변경 성공
														if(dialog!=null){
															dialog.release();
															dialog = null;
														}
														
														if(english) {
															appState.showToast("Success: Pricing is complete");
														}else {
															appState.showToast("성공: 시세 설정 완료");
														}
														
													}else{
														
														if(english) {
															appState.showToast("Unknown error: Pricing failed");
														}else {
															appState.showToast("알 수 없는 오류: 시세 설정 실패");
														}
														
													}
												}else{
													if(english) {
														appState.showToast("No price information");
													}else {
														appState.showToast("시세 정보가 없습니다");
													}
													
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};
									dialogViews[x++] = btn.button;
								}
							}
						}
						
						if(english) {
							// Cancelable dialog with the repair icon.
							dialog.show(true , 
									R.drawable.repair , 
									"Bitcoin Pricing" , 
									"close" , 
									null , 
									null , 
									dialogViews );		
						}else {
							dialog.show(true , 
									R.drawable.repair , 
									"비트코인 시세 설정" , 
									"[ 닫 기 ]" , 
									null , 
									null , 
									dialogViews );		
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The dialog is built only after the download ends, in either outcome.
			loadRemoteData(quoteAction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Applies a fetched won price: shows it, saves it to lastbtc.dat unless nosound, sets
	 * basePrice, closes the shared dialog when first, and checks both alarms. It runs on a worker
	 * thread; the panel text goes through PriceDisplay on the UI thread.
	 */
	void updatePrice(String rawPrice, boolean nosound, boolean first) {
		try {
			if(basePanel != null) {
				String groupedPrice = Util.groupDigits(rawPrice, true);
				String dateText = Util.currentDate(true);
				byte[] priceBytes = null;
				// The grouped price and the current time are posted to the UI thread.
				new PriceDisplay(groupedPrice, dateText).showPrice();
				if(basePanel.values != null) {
					if(!nosound) {
						try {
							if(Util.isNotEmpty(groupedPrice)) {
								String price = groupedPrice;
								// Saved as price, newline, time; refreshPrice offers it as the
								// last saved price.
								if(Util.isNotEmpty(dateText)) price = groupedPrice+"\n"+dateText;
								priceBytes = Util.stringToBytes(price);
								if(priceBytes != null)
									Util.writeFile(priceBytes, appState.storagePath, "lastbtc.dat", 0L);
							}
						} catch(Exception ee) {
							ee.printStackTrace();
						}
					}
				}
			}

			// This is parsed from the raw input, not from groupedPrice. If it throws, the outer catch skips
			// both alarm checks for this update.
			basePrice = Util.parseInt(rawPrice);

			// The retry path of refreshPrice sets first, closing its recovery dialog on success.
			if(first) {
				try {
					if(dialog != null) {
						dialog.release();
						dialog = null;
					}
				} catch(Exception e2) {
					e2.printStackTrace();
				}
			}

			// nosound also skips this message.
			if(!nosound) {
				if (english)
					new AlertDialogHelper(appState.appContext).showMessage("Completed: Bitcoin price updated");
				else
					new AlertDialogHelper(appState.appContext).showMessage("\uc131\uacf5: \ube44\ud2b8\ucf54\uc778 \uac00\uaca9 \uac31\uc2e0");
			}

			// rising above the upper limit starts the alarm, dropping back resets it
			if(upperPrice > 0 && aboveSound != null) {
				// The upper alarm fires at or above the limit: with a limit of 60,000,000, a price
				// of 60,100,000 fires it.
				if(basePrice >= upperPrice) {
					// A playing lower alarm is stopped so only one sound plays.
					if(belowSound != null && belowSound.isPlaying()) belowSound.stop();
					// Only a new crossing starts the sound and dialog; further updates above the
					// limit while it plays change nothing.
					if(!aboveSound.isPlaying()) {
						aboveSound.start(true);
						if(alertDialog != null) {
							alertDialog.release();
							alertDialog = null;
						}

						alertDialog = new AlertDialog(activity);
						View views[] = new View[2];
						String dateText = Util.currentDate(true);
						String limitText = Util.groupDigits(upperPrice+"", true);
						if(english) {
							views[0] = viewFactory.createTextView(dateText+"\nBitcoin price has risen above the conditional price\n\n* Condition price:\n"+limitText+"WON");
						} else {
							views[0] = viewFactory.createTextView(dateText+"\n\ube44\ud2b8\ucf54\uc778 \uac00\uaca9\uc774 \uc870\uac74 \uac00\uaca9 \uc774\uc0c1\uc73c\ub85c \uc0c1\uc2b9\ud588\uc2b5\ub2c8\ub2e4\n\n* \uc870\uac74 \uac00\uaca9:\n"+limitText+"\uc6d0");
						}

						Button stopButton = viewFactory.createButton(english ? "Stop voice guidance and price monitoring" : "\uc74c\uc131 \uc548\ub0b4 \ubc0f \uac00\uaca9 \uac10\uc2dc \uc911\uc9c0");
						stopButton.setOnClickListener(new View.OnClickListener( ) {
							@Override
							public void onClick(View v) {
								try {
									upperPrice = 0;

									if(aboveSound != null) {
										aboveSound.release();
										aboveSound = null;
									}

									if(alertDialog != null) {
										alertDialog.release();
										alertDialog = null;
									}

									// The monitoring icon goes only when the lower limit is also
									// off.
									if(lowerPrice == 0 && cctvIcon != null) {
										cctvIcon.release();
										cctvIcon = null;
									}

									if(english)
										appState.showToast("Stop monitoring the price");
									else
										appState.showToast("\uac00\uaca9 \uac10\uc2dc\ub97c \uc911\ub2e8\ud569\ub2c8\ub2e4");
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
						views[1] = stopButton;
						if(english) {
							alertDialog.show(true, 0, "\u25b2 price has risen", "close", null, null, views);
						} else {
							alertDialog.show(true, 0, "\u25b2 \uac00\uaca9 \uc0c1\uc2b9", "[ \ub2eb \uae30 ]", null, null, views);
						}
					}
				} else if(aboveSound.isPlaying()) {
					// Back below the limit while sounding: the player is replaced by a freshly
					// loaded one, keeping the alarm armed for the next crossing, and the dialog
					// closes.
					if(aboveSound != null) {
						aboveSound.release();
						aboveSound = null;
					}
					aboveSound = new SoundPlayer();
					aboveSound.load(R.raw.btc_above, false, true);

					if(alertDialog != null) {
						alertDialog.release();
						alertDialog = null;
					}
				}
			}

			// falling below the lower limit starts the alarm, rising back resets it
			if(lowerPrice > 0 && belowSound != null) {
				// The lower alarm needs a price strictly below the limit; an equal price does not
				// fire it.
				if(basePrice < lowerPrice) {
					if(aboveSound != null && aboveSound.isPlaying()) aboveSound.stop();
					if(!belowSound.isPlaying()) {
						belowSound.start(true);
						if(alertDialog != null) {
							alertDialog.release();
							alertDialog = null;
						}

						alertDialog = new AlertDialog(activity);
						View views[] = new View[2];
						String dateText = Util.currentDate(true);
						String limitText = Util.groupDigits(lowerPrice+"", true);
						if(english) {
							views[0] = viewFactory.createTextView(dateText+"\nBitcoin price has fallen below the conditional price\n\n* Condition price:\n"+limitText+"WON");
						} else {
							views[0] = viewFactory.createTextView(dateText+"\n\ube44\ud2b8\ucf54\uc778 \uac00\uaca9\uc774 \uc870\uac74 \uac00\uaca9 \ubbf8\ub9cc\uc73c\ub85c \ud558\ub77d\ud588\uc2b5\ub2c8\ub2e4\n\n* \uc870\uac74 \uac00\uaca9:\n"+limitText+"\uc6d0");
						}

						Button stopButton = viewFactory.createButton(english ? "Stop voice guidance and price monitoring" : "\uc74c\uc131 \uc548\ub0b4 \ubc0f \uac00\uaca9 \uac10\uc2dc \uc911\uc9c0");
						stopButton.setOnClickListener(new View.OnClickListener( ) {
							@Override
							public void onClick(View v) {
								try {
									lowerPrice = 0;

									if(belowSound != null) {
										belowSound.release();
										belowSound = null;
									}

									if(alertDialog != null) {
										alertDialog.release();
										alertDialog = null;
									}

									// Mirror of the upper stop button: the icon goes only when the
									// upper limit is also off.
									if(upperPrice == 0 && cctvIcon != null) {
										cctvIcon.release();
										cctvIcon = null;
									}

									if(english)
										appState.showToast("Stop monitoring the price");
									else
										appState.showToast("\uac00\uaca9 \uac10\uc2dc\ub97c \uc911\ub2e8\ud569\ub2c8\ub2e4");
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
						views[1] = stopButton;
						if(english) {
							alertDialog.show(true, 0, "\u25bd price went down", "close", null, null, views);
						} else {
							alertDialog.show(true, 0, "\u25bd \uac00\uaca9 \ud558\ub77d", "[ \ub2eb \uae30 ]", null, null, views);
						}
					}
				} else if(belowSound.isPlaying()) {
					// Mirror reset when the price rises back to or above the lower limit.
					if(belowSound != null) {
						belowSound.release();
						belowSound = null;
					}

					belowSound = new SoundPlayer();
					belowSound.load(R.raw.btc_below, false, true);

					if(alertDialog != null) {
						alertDialog.release();
						alertDialog = null;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text before the first dot: "87782662.06" gives "87782662". null gives null, and text without
	 * a dot is returned unchanged.
	 */
	String stripDecimals(String p) {
		if(p == null) return null;

		try {
			int len = p.length();
			if(len >= 1) {
				for(int n = 0;n < len;n++) {
					if(p.charAt(n) == '.') return p.substring(0, n);
				}
			} else return p;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return p;
	}






    /**
     * silent hides failure messages; loop opens refreshPrice's recovery menu when a request fails
     * or no server is enabled; worker is handed on so a CoinGecko success closes the shared
     * dialog. The request runs on a new thread.
     */
    void fetchPrices(final boolean silent, final boolean loop, final boolean worker) {
        try {
            // fail stays true only when the online check breaks out of the loop.
            boolean fail = true;
            do {
                if (!Util.isOnline(appState.appContext)) {
                    break;
                }

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            PageFetcher request = new PageFetcher();

                            // CoinGecko is used when "cg" was '1' and not '0'; otherwise Binance
                            // when "bn" was '1' and not '0'.
                            if (!animating && cgUp) {
                                long requestTime = System.currentTimeMillis();

                                // at most one request per minute
                                if (Util.fileExists(appState.storagePath + "lrbpc.dat")) {
                                    long lastRequestTime = Util.readLong(appState.storagePath + "lrbpc.dat", 0);

                                    // A stored time in the future, after a clock change, skips the
                                    // wait.
                                    if (requestTime > lastRequestTime && ((requestTime - lastRequestTime) < 60000))
                                    {
                                        // Example: 20,000 ms after the last request, 40,000 ms
                                        // remain.
                                        long diff = requestTime - lastRequestTime;
                                        Util.CooldownTimer timer = new Util.CooldownTimer();
                                        timer.remaining = (60000 - diff);
                                        timer.start();

                                        if (english)
                                            appState.showToast("Pending: Renewable after " + timer.formatRemainingEn());
                                        else
                                            appState.showToast("보류: " + timer.formatRemaining() + " 이후 갱신 가능");

                                        // Returning here sends no request and does not open the
                                        // recovery menu.
                                        return;
                                    }
                                }




                                request.onSuccess = new Util.DataListener() {
                                    @Override
                                    public void onResult(Util.ItemList<Object> data) {
                                        try {
                                            // priceSource is set before parsing; ResultProcessor
                                            // parses on its own thread.
                                            priceSource = 'C';
                                            // The argument order maps silent to updatePrice's
                                            // nosound and worker to its first flag.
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
                                                    new AlertDialogHelper(appState.appContext).showMessage("Error: Failed to get bitcoin price.\nPlease try again later.");
                                                else
                                                    new AlertDialogHelper(appState.appContext).showMessage("실패: 비트코인 가격을 가져오지 못했습니다.\n나중에 다시 시도해 주십시오.");
                                            }

                                            // With loop set, a failure opens the recovery menu.
                                            if (loop)
                                                refreshPrice();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            appState.showCanceled(e.getMessage());
                                        }
                                    }
                                };


                                // The time is stored before the request, so a failed attempt also
                                // starts the one-minute wait.
                                Util.writeLong(requestTime, appState.storagePath, "lrbpc.dat", 0);
                                request.fetchUrl("https://api.coingecko.com/api/v3/coins/markets?vs_currency=krw&ids=bitcoin");
                            }
                            else if (!bnDown && bnUp) {
                                long requestTime = System.currentTimeMillis();

                                // at most one request per minute
                                if (Util.fileExists(appState.storagePath + "lrbpb.dat")) {
                                    long lastRequestTime = Util.readLong(appState.storagePath + "lrbpb.dat", 0);

                                    if (requestTime > lastRequestTime && ((requestTime - lastRequestTime) < 60000))
                                    {
                                        long diff = requestTime - lastRequestTime;
                                        Util.CooldownTimer timer = new Util.CooldownTimer();
                                        timer.remaining = (60000 - diff);
                                        timer.start();

                                        if (english)
                                            appState.showToast("Pending: Renewable after " + timer.formatRemainingEn());
                                        else
                                            appState.showToast("보류: " + timer.formatRemaining() + " 이후 갱신 가능");

                                        return;
                                    }
                                }




                                request.onSuccess = new Util.DataListener() {
                                    @Override
                                    public void onResult(Util.ItemList<Object> data) {


                                        try {
                                            String response = (String) getItem(data, 0);
                                            // Entries are the text pieces between each "sym" and
                                            // the next "}".
                                            String[] items = Util.splitBetween(response, 0, "sym", "}");

                                            if (items != null) {
                                                PriceQuote[] priceList = new PriceQuote[items.length];

                                                for (int i = 0; i < items.length; i++)
                                                {
                                                    if (items[i] == null)
                                                        continue;

                                                    priceList[i] = new PriceQuote();

                                                    // ask takes the quoted text after bol":" and bid the
                                                    // text after price":"; the loop below compares ask
                                                    // with a pair name and converts bid.
                                                    priceList[i].ask = Util.substringBetween(items[i], 0, "bol\":\"", "\"");
                                                    priceList[i].bid = Util.substringBetween(items[i], 0, "price\":\"", "\"");
                                                }


                                                String result = null;

                                                for (int i = 0; i < priceList.length; i++)
                                                {
                                                    // Only the BTCFDUSD pair is used.
                                                    if (priceList[i] != null && Util.isSame("BTCFDUSD", priceList[i].ask))
                                                    {
                                                        // Dollar price times won per dollar: 65000.12 x
                                                        // 1350.5 = 87,782,662.06, formatted to 2 places and
                                                        // then cut to "87782662".
                                                        double rate = Util.parseNumber(priceList[i].bid) * exchangeRate;
                                                        String last = Util.formatDecimal(rate, 2);

                                                        result = stripDecimals(last);
                                                        break;
                                                    }
                                                }


                                                // When no BTCFDUSD entry is found or its price is
                                                // empty, the display and priceSource stay as they
                                                // were.
                                                if (Util.isNotEmpty(result))
                                                {
                                                    priceSource = 'B';
                                                    // Not silent and not first, so the price is saved
                                                    // and the completion message shown.
                                                    updatePrice(result, false, false);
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
                                                    new AlertDialogHelper(appState.appContext).showMessage("Error: Failed to get bitcoin price.\nPlease try again later.");
                                                else
                                                    new AlertDialogHelper(appState.appContext).showMessage("실패: 비트코인 가격을 가져오지 못했습니다.\n나중에 다시 시도해 주십시오.");
                                            }

                                            if (loop)
                                                refreshPrice();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            appState.showCanceled(e.getMessage());
                                        }
                                    }
                                };


                                // Each server has its own timestamp file, and so its own
                                // one-minute wait.
                                Util.writeLong(requestTime, appState.storagePath, "lrbpb.dat", 0);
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

                // Reached only when online; the thread reports its outcome through its own
                // handlers.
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
     * showManual is reached on every path: offline, download failure and download success.
     */
    void downloadManual()
    {
        try {
            do {
                if (!Util.isOnline(activity))
                    break;

                FirebaseStorageUtil.StorageHelper storageHelper = new FirebaseStorageUtil.StorageHelper();
                // css.phn is read from the storage root.
                StorageReference storageRef = storageHelper.getRootReference().child("css.phn");


                storageHelper.onFailure = new Util.DataListener() {
                    @Override
                    public void onResult(Util.ItemList<Object> data) {
                        try {
                            showManual();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };




                storageHelper.onSuccess = new Util.DataListener() {
                    @Override
                    public void onResult(Util.ItemList<Object> data) {
                        try {
                            byte[] bytes = (byte[]) getItem(data, 0);

                            // Stored so later taps on the guide menu's manual button show the
                            // manual without another download.
                            if (bytes != null)
                                currencyCode = Util.bytesToString(bytes);

                            showManual();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };


                // return skips the offline fallback below.
                storageHelper.download(storageRef, false);
                return;
            } while (false);


            showManual();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Any open guide dialog is dismissed first, so only one is shown at a time. The second slot of
     * manualViews stays null.
     */
    void showManual() throws Exception
    {
        if (sharedDialog != null)
            sharedDialog.dismiss();

        sharedDialog = new AlertDialog(activity);
        // getHelpText picks the built-in text for the current language.
        String text = getHelpText();

        View[] manualViews = new View[2];
        manualViews[0] = viewFactory.createTextView(text);

        if (english)
            sharedDialog.show(false, 0, "user guide", "close", null, null, manualViews);
        else
            sharedDialog.show(false, 0, "매뉴얼", "[ 닫 기 ]", null, null, manualViews);






        // dialog is dismissed after the guide opens and the field is cleared, so later calls skip
        // it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }




    /**
     * Cuts trailing characters that Util.isNumberChar rejects: " 100 +" becomes " 100". Null or
     * empty text gives null; text already ending in a number comes back as it is.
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

        // When no number character is found, i ends at 0 and the first character is kept.
        i = i >= 0 ? i : 0;
        value = b ? value.substring(0, i + 1) : value;

        return value;
    }







    /**
     * Adds one digit to the display in the active input mode, after clearing a finished result or
     * a BTC or USD conversion.
     */
    void appendDigit(char value)
    {
        try {
            String text, temp;
            boolean retainLast = false;


            if (showingResult)
            {
                showingResult = false;
                calcHolder.values.set(1, "");
            }


            // Natural input (mode 0) edits the text directly; fraction input rebuilds it from
            // DecimalParts.
            retainLast = cursorPanel != null && cursorPanel.state != null && cursorPanel.state.mode == 0;


            text = display.getString();


            // Conversion text is replaced by a fresh zero, and pending operands go with it.
            if (Util.contains(text, "BTC") || Util.contains(text, "USD"))
            {
                clearDisplay();

                if (operands != null)
                    operands.clear();

                text = display.getString();
            }








            if (retainLast)
            {
                // Formatting is stripped, then the digit and the last index are passed to
                // Util.replaceCharAt.
                text = Util.stripFormatting(text, false, false);
                temp = Util.replaceCharAt(text, value, text.length() - 1);

                display.setText(temp);
            }
            else
            {
                // trim the fraction part
                DecimalParts nums = new DecimalParts(text);

                // trimFraction and padFraction rebuild the fraction with the new digit through
                // Util.strip and Util.padLeft; the delete key's shiftFractionDown takes one digit
                // off the right end and puts a 0 in front.
                nums.trimFraction();









                // pad the fraction part
                nums.padFraction(value, 7);




                // The integer and fraction parts are always joined with '.', whatever priceSource
                // holds.
                String result = nums.getIntegerPart() + "." + nums.getFractionPart();
                display.setText(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the text before the first occurrence of value, or all of it when value never occurs:
     * "a\nb" with "\n" gives "a". A null text or value returns text unchanged.
     */
    String substringBefore(String text, String value) throws Exception
    {
        if (text == null || value == null)
            return text;

        int len = text.length();
        StringBuilder headText = new StringBuilder();

        for (int i = 0; i < len; ++i)
        {
            if (Util.matchesAt(text, i, value))
                break;

            headText.append(text.charAt(i));
        }


        return headText.toString();
    }

    /**
     * CurrencyAmount is one pending operand together with the operator typed after it: '+', '-',
     * '*', '/' or '%'. The run key adds the last operand without an operator.
     * Pairs an operator character with a BigDecimal amount. A list of these is held in operands
     * and is cleared together with the display.
     */
    class CurrencyAmount
    {
        /**
         * The char default '\0' marks the final operand added by the run key; evaluateExpression
         * never applies it.
         */
        char operator;
        BigDecimal amount;
    }


    /**
     * Binance entry as parsed in fetchPrices: ask holds the pair name text and bid the price text.
     */
    class PriceQuote
    {
        public String bid;
        public String ask;
    }
    /**
     * Released in release() together with the other timers.
     */
    public Util.RepeatingTimer autoUpdateTimer;


    /**
     * A press runs the pressAction of the first otherItems cell under the finger; a release runs
     * its releaseAction and resets every keypad frame. It always returns true, so the view keeps
     * receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int clickX = (int) event.getX();
            int clickY = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Taken on the holder, the render thread's lock, so a press never runs in the
                // middle of a frame.
                synchronized (holder) {
                    try {
                        if (clickSound != null) {
                            clickSound.start(false);
                        }

                        if (otherItems != null) {
                            // touchCursor is the one cursor shared by every walk in this method. It is
                            // set back to 0 before each loop so the walk starts at the first item,
                            // not where the previous loop stopped.
                            touchCursor.index = 0;

                            CalcLayout.PriceCell btn;

                            // only the first item under the touch point reacts
                            while ((btn = otherItems.next(touchCursor)) != null) {
                                if (btn.contains(clickX, clickY)) {
                                    if (btn.pressAction != null) {
                                        btn.pressAction.execute();
                                    }
                                    // Returns at once, so cells later in the list do not see the
                                    // press.
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (otherItems != null) {
                    touchCursor.index = 0;

                    CalcLayout.PriceCell btn;

                    while ((btn = otherItems.next(touchCursor)) != null) {
                        if (btn.contains(clickX, clickY)) {
                            if (btn.releaseAction != null) {
                                btn.releaseAction.execute();
                            }
                            // Only the first hit gets the release; the keypad reset below still
                            // runs.
                            break;
                        }
                    }
                }

                if (keypadButtons != null) {
                    touchCursor.index = 0;

                    CalcLayout.PriceCell btn;

                    // every keypad button goes back to its first frame
                    while ((btn = keypadButtons.next(touchCursor)) != null) {
                        if (btn.effect != null) {
                            btn.effect.setFrame(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Built-in manual text per language; the Korean text starts with a contact section that the
     * English one does not have.
     */
    String getHelpText() throws Exception {
        if (!Util.isEmpty(currencyCode)) {
            substringBefore(currencyCode, "\n");
        }

        if (english) {
            return "= Button\n" +
                "This is the button that you press to finally get the answer.\n" +
                "If you can't see the numbers on the calculator screen, you can adjust the number size by adjusting the horizontal scroll bar just below the calculator screen.\n" +
            "\n" +
            "* Del button\n" +
                "Erases the numbers entered on the calculator screen one by one\n" +
            "\n" +
            "* C button\n" +
                "Erase all numbers that have been entered in the calculator.\n" +
            "\n" +
            "* % button\n" +
                "Find the number corresponding to a certain percentage of a number\n" +
                "For example, if you want to get 50% of 100, enter 100 in the calculator, press the% button and enter 50 again, the answer is 50, which is 50% of 100.\n" +
            "\n" +
            "* [Enter decimals] and [Enter natural numbers] buttons\n" +
                "This calculator is designed to calculate the amount of Bitcoin, so it only counts 8 decimal places\n" +
                "If this button is set to \"enter decimals\", decimals are entered from the end of decimals.\n" +
                "For example, if you need to enter 0.00001234 on a regular calculator, you must enter 0.0000 at the front and then 1234.\n" +
                "This application's \"decimal input\" function is entered from the right end when entering a decimal number, so you only need to enter 1234\n" +
                "If you enter only 1, it becomes 0.00000001, and if you enter 2, it becomes 0.00000012.\n" +
                "That is, if you enter 1234 without having to enter 0.0000, it becomes 0.00001234.\n" +
                "Press this button once more to change to \"enter natural number\".\n" +
                "\"Natural number input\" has the same input method as a general calculator.\n" +
                "When entering only a small number, it is convenient to enter a decimal number. When entering with a natural number, it is convenient to enter a natural number.\n" +
            "\n" +
            "* Bitcoin → Korean won button\n" +
                "This button recognizes the number entered in the calculator as the bitcoin amount and converts it back to the Korean won amount.\n" +
                "In order to use this function, you must have Bitcoin price information in the upper left corner.\n" +
                "This Bitcoin price is automatically updated at the start of the app and is updated even when you tap the Bitcoin picture.\n" +
                "If the bitcoin quote says \"1BTC = \\ amount\", it has been updated and you can use this feature.\n" +
                "If you are not connected to the Internet, you can't get Bitcoin quotes and you can't use this feature either.\n" +
            "\n" +
            "* Dollar exchange rate at the top right\n" +
                "As with Bitcoin price, it is automatically updated when the app starts and is updated only when you are connected to the Internet.\n" +
                "Exchange rates are updated by clicking on the dollar picture\n" +
                "When the exchange rate information is updated, the dollar amount corresponding to the exchange rate is displayed at the bottom of the calculator screen when the Korean Won is the answer.\n" +
            "\n" +
            "Bitcoin quotes and exchange rate information are not updated every time you have an internet connection\n" +
                "It is updated only once when the app starts, and is also updated only when the user directly requests an update by tapping the bitcoin picture or dollar picture.\n" +
                "Bitcoin quotes and exchange rate information will never be updated unless the user requests it directly, except when the app starts.";
        }

        return "* 문의 사항 및 오류 제보\n" +
                "이메일: help@calc.example\n" +
            "\n" +
            "= 버튼\n" +
                "최종적으로 답을 구할 때 누르는 버튼입니다\n" +
                "계산기 화면의 숫자가 다 안 보일 경우 계산기 화면 바로 아래쪽 수평 스크롤바를 조절하면 숫자 크기를 조절할 수 있습니다\n" +
            "\n" +
            "* Del 버튼\n" +
                "계산기 화면에 입력된 숫자를 1개씩 지웁니다\n" +
            "\n" +
            "* C 버튼\n" +
                "그동안 계산기에 입력되었던 모든 숫자를 지웁니다\n" +
            "\n" +
            "* % 버튼\n" +
                "숫자의 특정 퍼센트에 해당되는 수를 구합니다\n" +
                "예를 들어 100의 50%를 구하고자 할 때 계산기에 100을 입력하고 % 버튼을 누르고 다시 50을 입력하면 100의 50%인 50이 답으로 나옵니다\n" +
            "\n" +
            "* [소수 입력] , [자연수 입력] 버튼\n" +
                "이 계산기는 비트코인 금액을 계산할 목적으로 제작되었으므로 소수점 8자리 까지 계산합니다\n" +
                "이 버튼이 \"소수 입력\"으로 설정되어 있으면 소수 입력 시 소수의 끝부터 입력이 됩니다\n" +
                "예를 들어 일반 계산기에서 0.00001234를 입력해야 한다면 앞쪽에 0.0000을 입력하고 나서 1234를 입력해야 합니다\n" +
                "이 앱의 \"소수 입력\" 기능은 소수 입력 시 우측 끝부터 입력되므로 1234만 입력하면 됩니다\n" +
                "1만 입력하면 0.00000001 이 되고, 그다음에 2를 입력하면 0.00000012 가 됩니다\n" +
                "즉, 0.0000을 입력할 필요 없이 1234만 입력하면 0.00001234 가 됩니다\n" +
                "이 버튼을 한 번 더 누르면 \"자연수 입력\"으로 바뀝니다\n" +
                "\"자연수 입력\"은 일반 계산기와 입력 방식이 같습니다\n" +
                "소수만을 입력할 때는 \"소수 입력\"이 편하고 자연수와 같이 입력할 때는 \"자연수 입력\"이 편리합니다\n" +
            "\n" +
            "* 비트코인 → 한국 원화 버튼\n" +
                "이 버튼은 계산기에 입력된 숫자를 비트코인 금액으로 인식하고 다시 한국의 원화 금액으로 바꿔주는 기능을 합니다\n" +
                "이 기능을 이용하기 위해선 반드시 좌측 상단에 비트코인 가격 정보가 있어야 합니다\n" +
                "이 비트코인 가격은 앱 실행 시 자동으로 업데이트되며 비트코인 그림을 눌러도 업데이트됩니다\n" +
                "비트코인 가격에 \"1BTC=￦금액\"이라고 되어있으면 업데이트가 된 것이며 이 기능을 이용할 수 있습니다\n" +
                "만약 인터넷에 연결되어 있지 않으면 비트코인 가격을 가져올 수 없고 이 기능도 이용할 수 없습니다\n" +
            "\n" +
            "* 우측 상단 달러 환율\n" +
                "비트코인 가격과 마찬가지로 앱 실행 시 자동으로 업데이트되며 인터넷에 연결되어 있어야 업데이트됩니다\n" +
                "달러 그림을 눌러도 환율이 갱신 업데이트됩니다\n" +
                "환율 정보가 업데이트되면 한국 원화가 답으로 나올 때 계산기 화면 바로 아래쪽에 환율에 맞는 달러 금액이 같이 표시됩니다\n" +
            "\n" +
            "비트코인 가격이나 환율 정보는 인터넷이 연결되어 있다고 해서 매번 업데이트되지 않습니다\n" +
                "앱 실행 시에 1번만 업데이트됩니다\n" +
                "또한 사용자가 비트코인 그림이나 달러 그림을 눌러서 업데이트를 직접 요청할 때만 업데이트됩니다\n" +
                "앱 실행 시를 제외하고 사용자가 직접 요청하지 않으면 비트코인 가격이나 환율 정보는 업데이트되지 않습니다";
    }

    /**
     * Releases dialogs, timers, sounds and the background panel, nulling each field so a second
     * call skips it. The render thread is stopped separately through stopRender or
     * surfaceDestroyed.
     */
    void release() throws Exception {
        try
        {
            if (infoDialog != null) {
                infoDialog.release();
                infoDialog = null;
            }

            if (dialog != null) {
                dialog.release();
                dialog = null;
            }

            if (keypadButtons != null) {
                keypadButtons.clear();
                keypadButtons = null;
            }

            if (adDialog != null) {
                adDialog.release();
                adDialog = null;
            }

            if (autoUpdateTimer != null) {
                autoUpdateTimer.release();
                autoUpdateTimer = null;
            }

            if (countdownTimer != null) {
                countdownTimer.release();
                countdownTimer = null;
            }

            if (belowSound != null) {
                belowSound.release();
                belowSound = null;
            }

            if (aboveSound != null) {
                aboveSound.release();
                aboveSound = null;
            }

            if (clickSound != null) {
                clickSound.release();
                clickSound = null;
            }

            if (backgroundPanel != null) {
                backgroundPanel.release();
                backgroundPanel = null;
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

	/**
	 * Stable sort of activePanels by itemOrder: the snapshot keeps the old order, then the list is
	 * cleared and refilled one order value at a time. Example: orders 2, 0, 1, 0 come back as 0,
	 * 0, 1, 2, with the two 0s in their old order.
	 */
	public void reorderItems() {
		try {
			Util.ItemList<CalcLayout.PriceCell> buttonsIterator = activePanels.snapshot();
			if (buttonsIterator == null) {
				return;
			}
			Util.ListCursor subcursor = new Util.ListCursor();
			int maxOrder = 0;
			CalcLayout.PriceCell subbutton = null;
			while ((subbutton = activePanels.next(subcursor)) != null) {
				if (maxOrder < subbutton.itemOrder) {
					maxOrder = subbutton.itemOrder;
				}
			}
			activePanels.clear();
			// One pass over the snapshot for each order value from 0 to the maximum.
			for (int i = 0; i < maxOrder + 1; i++) {
				subcursor = new Util.ListCursor();
				while ((subbutton = buttonsIterator.next(subcursor)) != null) {
					if (subbutton.itemOrder == i) {
						activePanels.add(subbutton);
					}
				}
			}
			buttonsIterator.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same stable sort for otherItems by otherOrder; here the maximum is found before the snapshot
	 * is taken.
	 */
	public void reorderOtherItems() {
		try {
			Util.ListCursor subcursor = new Util.ListCursor();
			int maxOrder = 0;
			CalcLayout.PriceCell subbutton = null;
			while ((subbutton = otherItems.next(subcursor)) != null) {
				if (maxOrder < subbutton.otherOrder) {
					maxOrder = subbutton.otherOrder;
				}
			}
			Util.ItemList<CalcLayout.PriceCell> buttonsIterator = otherItems.snapshot();
			if (buttonsIterator == null) {
				return;
			}
			otherItems.clear();
			for (int i = 0; i < maxOrder + 1; i++) {
				subcursor = new Util.ListCursor();
				while ((subbutton = buttonsIterator.next(subcursor)) != null) {
					if (subbutton.otherOrder == i) {
						otherItems.add(subbutton);
					}
				}
			}
			buttonsIterator.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the thread made in buildScreen; if surfaceDestroyed dropped it, startRender makes a
	 * new one.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		try {
			if (renderThread != null) {
				renderThread.start();
			}
			else {
				startRender();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * Stops drawing before the surface goes: the loop flag is cleared and join is retried until it
	 * ends without an interruption.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		if (renderThread != null) {
			drawEnabled = false;
			boolean retry = true;
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
			// A joined thread cannot be restarted, so it is dropped.
			renderThread = null;
		}
	}

	/**
	 * Integer percent, rounded down: percent(1080, 9) = 9720 / 100 = 97.
	 */
	public int percent(int value, int percent) {
		int percentOfValue = (value * percent) / 100;
		return percentOfValue;
	}

	/**
	 * Same shutdown as surfaceDestroyed, but an interrupted join is printed and not retried.
	 */
	public void stopRender() {
		if (renderThread == null) {
			return;
		}
		drawEnabled = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		renderThread = null;
	}

	/**
	 * Makes a new thread when none exists and starts it only if the surface is already valid;
	 * otherwise surfaceCreated starts it later.
	 */
	public void startRender() {
		try {
			drawEnabled = true;
			if (renderThread == null) {
				renderThread = new RenderThread(holder);
				if (holder.getSurface().isValid()) { // Surface 준비 완료 여부 확인
					renderThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Float version without rounding: percentFloat(1920, 8.5) = 163.2.
	 */
	public float percentFloat(float value, float percent) {
		return value * percent / 100.0F;
	}

	/**
	 * Draw loop: lock the canvas, draw activePanels under the holder lock, post the canvas, and
	 * repeat until drawEnabled is false.
	 */
	class RenderThread extends Thread {
		public RenderThread(SurfaceHolder surfaceHolder) {
			// The constructor writes the outer holder field.
			holder = surfaceHolder;
		}

		/**
		 * While paused, frames are skipped and the loop waits on this thread object.
		 */
		boolean paused = false;

		@Override
		public void run() {
			Canvas canvas = null;
			while (drawEnabled) {
				try {
					// lockCanvas returns null while no surface is ready; drawFrame then returns
					// and nothing is posted.
					canvas = holder.lockCanvas();
					synchronized (holder) {
						// drawEnabled is checked again under the lock, so a stop that happens
						// during lockCanvas ends the loop before drawing.
						if (drawEnabled) {
							if (!paused) {
								drawFrame(canvas);
							}
						} else {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						try {
							// Posting in finally keeps the canvas from staying locked when drawing
							// throws.
							holder.unlockCanvasAndPost(canvas);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				synchronized (this) {
					if (paused) {
						try {
							this.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Paints activePanels in order, from the start of the list on every frame.
		 */
		public void drawFrame(Canvas canvas) {
			if (canvas == null)
				return;
			try {
				if (activePanels != null) {
					cursor.index = 0;
					while (true) {
						CalcLayout.PriceCell subbutton = activePanels.next(cursor);
						if (subbutton == null) {
							break;
						}
						// Removed panels are taken out of the list during the walk.
						if (subbutton.isRemoved()) {
							activePanels.remove(subbutton);
							continue;
						}
						// Animating panels advance their animation and state before drawing.
						if (subbutton.animating) {
							subbutton.updateAnimation();
							subbutton.updateState();
							subbutton.drawAnimating(canvas);
						} else {
							subbutton.draw(canvas);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 버튼 클릭 리스너 자동 등록
	class ButtonHolder {
		/**
		 * The click runs handler; slot 0 of its items holds the constructor's value when that
		 * value is non-null.
		 */
		public Util.ActionItem handler;
		public Button button;

		public ButtonHolder(Object value, String txt, Context context) {
			try {
				button = new Button(context);
				if (Util.hasText(txt)) {
					button.setText(txt);
				}
				// The click listener reads handler at click time, so handlers set or replaced
				// after construction take effect.
				bindClick();
				handler = new Util.ActionItem();
				// initiate handler
				if (value != null) {
					handler.items = new Util.ItemList<Object>();
					handler.items.put(0, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void release() {
			try {
				if (handler != null) {
					handler.clear();
					handler = null;
				}
				button = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void bindClick() {
			try {
				if (button != null) {
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (handler != null) {
									handler.execute();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Creates handler and items on demand, so slots can be set on a holder built with a null
		 * value.
		 */
		public void putItem(int index, Object value) {
			try {
				if (handler == null) {
					handler = new Util.ActionItem();
				}
				if (handler != null) {
					if (handler.items == null) {
						handler.items = new Util.ItemList<Object>();
					}
					if (handler.items != null) {
						handler.items.put(index, value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void enableButton(boolean enabled) {
			try {
				if (button != null) {
					button.setEnabled(enabled);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// creates plain widgets bound to the host activity
	class ViewFactory {
		/**
		 * Each widget is made on the host activity; blank text leaves the text or hint unset.
		 */
		public TextView createTextView(String text) throws Exception {
			TextView view = new TextView(BitcoinCalcView.this.activity);
			if (Util.hasText(text)) {
				view.setText(text);
			}
			return view;
		}

		public EditText createEditText(String hint) throws Exception {
			EditText editText = new EditText(BitcoinCalcView.this.activity);
			if (Util.hasText(hint)) {
				editText.setHint(hint);
			}
			return editText;
		}

		public Button createButton(String text) throws Exception {
			Button button = new Button(BitcoinCalcView.this.activity);
			if (Util.hasText(text)) {
				button.setText(text);
			}
			return button;
		}

		public CheckBox createCheckBox(String text) throws Exception {
			CheckBox box = new CheckBox(BitcoinCalcView.this.activity);
			if (Util.hasText(text)) {
				box.setText(text);
			}
			return box;
		}

		public RadioButton createRadioButton(String text) throws Exception {
			RadioButton button = new RadioButton(BitcoinCalcView.this.activity);
			if (Util.hasText(text)) {
				button.setText(text);
			}
			return button;
		}
	}

	/**
	 * One dollar-rate request: fetchExchangeRate checks the connection and a 10-minute wait, then
	 * fetches on a new thread. doneHandler runs after success, after an offline or throttle
	 * refusal and after a thrown failure; a network error goes to fallbackHandler instead.
	 */
	class ExchangeRateUpdater {
		public Util.ActionItem doneHandler;
		public Util.ActionItem fallbackHandler;

		public void fetchExchangeRate() {
			try {
				if (!Util.isOnline(appState.appContext)) {
					if (english) {
						(new AlertDialogHelper(appState.appContext)).showMessage("fail", "Cannot request data because not connected to the internet", "close");
					} else {
						(new AlertDialogHelper(appState.appContext)).showMessage("실패", "인터넷 미연결, 데이터 요청 불가", "[ 닫 기 ]");
					}
					// Throwing reaches the outer catch, which runs doneHandler.
					throw new Exception("not connected internet");
				} else {
					// check time limit
					if (lastUpdateTime > 0L) {
						long elapsed = System.currentTimeMillis() - lastUpdateTime;
						// 600,000 ms is 10 minutes; 4 minutes after the last update, 6 minutes
						// remain.
						if (elapsed < 600000L) {
							Util.CooldownTimer timer = new Util.CooldownTimer();
							timer.remaining = 600000L - elapsed;
							timer.start();
							if (english) {
								appState.showCanceled("Short-Time Update Server: it can be renewed 10 minutes after the last update.\nCan be renewed in " + timer.formatRemainingEn() + ".)");
							} else {
								appState.showCanceled("단시간 갱신 서버: 마지막 갱신 후 10분 후에 갱신 가능합니다.\n" + timer.formatRemaining() + " 후에 갱신 가능합니다.");
							}
							throw new Exception("limit time");
						}
					}
				}
				String url = "https://earthquake.kr:23490/query/USDKRW,KRWUSD";
				Thread thread = new Thread() {
					public void run() {
						try {
							PageFetcher request = new PageFetcher();
							request.onSuccess = new Util.DataListener() {
								@Override
								public void onResult(Util.ItemList<Object> items) {
									try {
										String input = (String) getItem(items, 0);
										// The rate is the text between "USDKRW\":[" and the next
										// comma.
										String rate = Util.substringBetween(input,0,"USDKRW\":[", ",");
										if(Util.hasText(rate)) {
											showExchangeRate(rate);
											if (english) {
												(new AlertDialogHelper(appState.appContext)).showMessage("Completed: Updated USD exchange rate");
											} else {
												(new AlertDialogHelper(appState.appContext)).showMessage("완료: 달러 환율을 갱신했습니다");
											}
											// The time is recorded only when a rate was found.
											lastUpdateTime = System.currentTimeMillis();
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										try{
											// finally runs doneHandler whether or not a rate was
											// found.
											if(doneHandler != null) {
												doneHandler.execute();
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}
							};
							// PageFetcher puts the exception in slot 0 of this handler's items
							// before running it.
							request.onError = fallbackHandler;
							request.fetchUrl(url);
						} catch (Exception e) {
							e.printStackTrace();
							try{
								if(doneHandler != null) {
									doneHandler.execute();
								}
							}catch(Exception subException){
								subException.printStackTrace();
							}
						}
					}
				};
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
				try{
					if(doneHandler != null) {
						doneHandler.execute();
					}
				}catch(Exception subException){
					subException.printStackTrace();
				}
			}
		}
	}


    /**
     * Reads the server switch file bccop.txt and then always runs listener, after success, failure
     * or an exception.
     */
    class PriceFileLoader {
        public Util.ActionItem listener;
        public void loadPrices() {
            try {
                // The flags are cleared before the download, so a failed download leaves every
                // server off and fetchPrices falls to its no-server branch.
                cgUp = false;
                bnDown = false;
                animating = false;
                bnUp = false;
                Util.TaskRunner runner = new Util.TaskRunner(null);
                runner.action.listener = new Util.ActionListener() {
                    @Override
                    public void onTouchEvent(Util.ItemList<Object> result) {
                        try {

                            FirebaseStorageUtil.StorageHelper helper = new FirebaseStorageUtil.StorageHelper();
                            StorageReference sRef = helper.getRootReference().child("bccop.txt");

                            helper.onFailure = new Util.DataListener() {
                                @Override
                                public void onResult(Util.ItemList<Object> list) {
                                    try {
                                        if (listener != null) {
                                            listener.execute();
                                        }
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };

                            helper.onSuccess = new Util.DataListener() {
                                @Override
                                public void onResult(Util.ItemList<Object> result) {
                                    try {
                                        String flagsText = Util.bytesToString((byte[])getItem(result, 0));
                                        if (Util.isNotEmpty(flagsText)) {
                                            int upos = 0;
                                            int ulen = flagsText.length();
                                            // Each "cg" or "bn" marker is followed by a '1' or '0' flag
                                            for(upos = 0; upos < ulen; upos++) {
                                                if (Util.matchesAt(flagsText, upos, "cg")) {
                                                    // safeCharAt reads the character after the
                                                    // two-letter marker and gives '\0' past the end.
                                                    char ch = safeCharAt(flagsText, upos + 2, ulen);
                                                    // Example "cg1bn0": cgUp and bnDown are set, so
                                                    // fetchPrices uses CoinGecko.
                                                    if (ch == '1') cgUp = true;
                                                    else if (ch == '0') animating = true;
                                                } else if (Util.matchesAt(flagsText, upos, "bn")) {
                                                    char ch = safeCharAt(flagsText, upos + 2, ulen);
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
                                                listener.execute();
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
                                    listener.execute();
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

    /**
     * Fetches a URL with Jsoup on a new thread and passes the body text to onSuccess in slot 0;
     * any exception goes to onError with the exception in slot 0.
     */
    class PageFetcher {
        Util.DataListener onSuccess;
        Util.ActionItem onError;
        public void fetchUrl(String url) {
            try {
                // Nothing happens without a URL or without onSuccess.
                if (Util.isEmpty(url)) {
                    return;
                }

                if (onSuccess == null) {
                    return;
                }
                // 설정(coincalc.hosts)이 있으면 주소의 scheme, host, port 를 바꾸고 경로와 질의는 둔다.
                String hosts = System.getProperty("coincalc.hosts");
                // With the property set, everything from the first '/' after "//" onward is
                // appended to it.
                final String target = Util.hasText(hosts) ? hosts + url.substring(url.indexOf('/', url.indexOf("//") + 2)) : url;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder sb = new StringBuilder();
                        try {
                            Connection con = Jsoup.connect(target);
                            // ignoreContentType lets Jsoup accept JSON responses.
                            con.ignoreContentType(true);
                            Connection.Response response = con.execute();
                            // The body is parsed as HTML and written out again, so callers search
                            // the resulting markup text for their markers.
                            Document responseDoc = Jsoup.parse(response.body());
                            sb.append(responseDoc.outerHtml());

                            if (onSuccess != null) {
                                Util.ItemList<Object> result = new Util.ItemList<Object>();
                                result.put(0, sb.toString());
                                onSuccess.onResult(result);
                            }
                        } catch(Exception ex) {

                            ex.printStackTrace();
                            if (onError != null) {
                                if (onError.items == null) {
                                    onError.items = new Util.ItemList<Object>();
                                }
                                // Slot 0 of onError.items carries the exception. The list is
                                // created on first use.
                                onError.items.put(0, ex);
                                onError.execute();
                            }
                        }
                    }
                }).start();
            } catch(Exception ex) {

                ex.printStackTrace();
                // An exception before the thread starts is reported the same way.
                if (onError != null) {
                    if (onError.items == null) {
                        onError.items = new Util.ItemList<Object>();
                    }
                    onError.items.put(0, ex);
                    onError.execute();
                }
            }
        }
    }

    /**
     * Parses a CoinGecko response on a new thread and passes the current_price value to
     * updatePrice.
     */
    class ResultProcessor {
        private Util.ItemList<Object> response;
        private boolean forceUpdate;
        private boolean silent;
        /**
         * The second and third arguments become updatePrice's nosound and first flags.
         */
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
                        // The price is the text after "current_price\": up to the next comma.
                        String currentPrice = Util.substringBetween(content, 0, "current_price\":", ",");
                        if (Util.isNotEmpty(currentPrice)) {
                            updatePrice(currentPrice, forceUpdate, silent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Writes the price and time into basePanel on the UI thread; both must be non-empty or nothing
     * changes.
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
                            if (basePanel.values == null) {
                                initPriceLabels();
                            }

                            if (basePanel.values != null) {
                                if (english) {
                                    basePanel.values.set(2, "1BTC=" + price);
                                } else {
                                    basePanel.values.set(2, "1BTC=" + price + "원");
                                }
                                basePanel.values.set(3, timestamp);
                            }
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Splits number text at the first dot into integer and fraction digit strings; the delete key
     * and appendDigit edit the fraction and join the parts with '.'.
     */
    class DecimalParts {
        private String integerPart, fractionPart;
        public DecimalParts(String value) {
            // null leaves both parts null.
            if (value == null) return;
            try {
                StringBuilder integerBuilder = null, fractionBuilder = null;
                int len = value.length();
                // Empty text gives integer "0" and no fraction.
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
                        // Digits and '-' are kept in the integer part, while commas and other
                        // characters are dropped: "1,234.500" gives "1234" and "500".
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
                    // A lone minus becomes "-0", which is what the minus key's "-" entry turns
                    // into.
                    if (Util.isSame(integerPart, "-")) {
                        integerPart = "-0";
                    }
                }

                // A dot as the last character leaves the fraction null: "12." gives "12" and null.
                if (dotIdx != -1 && ++spos < len) {
                    for(; spos < len; spos++) {
                        char ch = value.charAt(spos);
                        if (fractionBuilder == null) {
                            fractionBuilder = new StringBuilder();
                        }

                        if (Util.isDigit(ch)) {
                            fractionBuilder.append(ch);
                        }
                    }
                    // Non-digits in the fraction are dropped, a second dot among them.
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

        public void shiftFractionDown() {
            try {
                // A null or empty fraction is left alone.
                if (Util.isEmpty(fractionPart)) return;
                int len = fractionPart.length();
                // Example: "00001234" becomes "00000123".
                fractionPart = fractionPart.substring(0, len - 1);
                fractionPart = "0" + fractionPart;
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
