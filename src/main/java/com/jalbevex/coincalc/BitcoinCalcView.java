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

// 비트코인 계산기 메인 뷰
public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {

    // 사칙연산용
    class CurrencyAmount {
        BigDecimal amount;
        char operator;
    }

    AppState appState;
    HostActivity activity;
    public Util.Image chartIcon, basePriceImage;
    public Util.ListPopup memoList;

    public DrawThread drawThread;
    public boolean drawEnabled = true;
    public boolean fullScreen, english, allowRedraw = true, redrawRequested, animating, skipNextUpdate;
    long lastUpdateTime;
    public int screenWidth, screenHeight, basePrice,
            upperPrice, lowerPrice, maxSteps, lastProgress;
    public boolean cgUp, cgDown, bnUp, bnDown;

    private SurfaceHolder holder;
    Util.Cursor2 cursor;
    Util.Cursor2 pointsB;
    String currencyCode;
    String statusText;
    char decimalSep;
    PopupDialog alertDialog, infoDialog, adDialog, noticeDialog, popupDialog, popupDialog2;
    String btcAmount;
    CalcModel.Button2 gridPanel;
    float exchangeRate;
    BigDecimal hundredValue, baseValue;
    int[] parsedValues;
    Util.PriceText display;
    SoundPlayer bellSound, aboveSound, clickSound;
    SoundManager soundManager;
    CalcModel.Button2 ratePanel;
    ViewFactory viewFactory;
    Util.ItemList<CurrencyAmount> operands;
    CalcModel.Button2 container, digit0, digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9;
    CalcModel.Button2 basePanel, cursorPanel, dotPanel, calcHolder, calcButton, chartPanel, backgroundPanel, menuPanel, clearButton, equalsPanel, numberPanel, inactivePanel;

    Util.ItemList<CalcModel.Button2> activePanels;
    Util.ItemList<CalcModel.Button2> otherItems;
    Util.ItemList<CalcModel.Button2> keypadButtons;


    // BitcoinCalcView 클래스의 메인 생성자.
    public BitcoinCalcView(Context context, HostActivity activity) {
        super(context);
        try {
            holder = getHolder();
            holder.addCallback(this);

            appState = AppState.getInstance();
            appState.resources = context.getResources();
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // The screen size is read only once, here. Later rotations or resizes are not
            // reflected in these fields.
            display.getSize(size);
            screenWidth = size.x;
            appState.screenWidth = screenWidth;
            appState.screenHeight = screenHeight = size.y;
            appState.loaded = true;
            this.activity = activity;

            cursor = new Util.Cursor2();
            pointsB = new Util.Cursor2();


            soundManager = SoundManager.getInstance();
            activePanels = new Util.ItemList<CalcModel.Button2>();
            otherItems = new Util.ItemList<CalcModel.Button2>();

            // 클릭음 초기화
            clickSound = new SoundPlayer();
            clickSound.load(R.raw.tick, false, false);

            // 피연산자 및 연산자 리스트 초기화
            operands = new Util.ItemList<CurrencyAmount>();

            // 백그라운드 패널
            backgroundPanel = new CalcModel.Button2(R.drawable.bg, screenWidth, screenHeight);
            backgroundPanel.setParentLists(activePanels, otherItems);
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
        return !isEmpty(nums);
    }

    // 문자열 배열이 비어있지 않은지 검사
    boolean isNotEmpty(String[] strs) {
        return !isEmpty(strs);
    }

    // 문자열이 비었거나 0으로만 이루어졌는지 확인
    boolean isZeroString(String s) {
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
        // An empty or null string counts as zero. The catch also falls through to true.
        return true;
    }

    // 문자열이 비었거나 0 또는 점(.)만 포함하는지 확인
    boolean isZeroOrDot(String s) {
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
    void playSound(boolean off) {
        try {
            if (calcButton != null && calcButton.toggle != null) {
                if (off) {
                    calcButton.toggle.setState(0);
                } else {
                    calcButton.toggle.setState(1);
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
            // The skip flag is consumed by exactly one call and then cleared.
            if (skipNextUpdate) {
                skipNextUpdate = false;
                return;
            }

            boolean cpideId = false;
            if (calcButton != null && calcButton.toggle != null && calcButton.toggle.state == 1) {
                cpideId = true;
            }

            // This branch runs only when the toggle is in state 1 and no parsedValues are loaded.
            // Any other case falls through to showPriceDelta.
            if (cpideId && parsedValues == null) {
                boolean down = false;
                // A progress of 50 is the unchanged price. v is the distance from 50 in percent.
                // For example, with basePrice 1000, progress 60 gives +10% = 1100 and progress 40
                // gives -10% = 900.
                int v = (int) percent;

                if (v > 50) {
                    v -= 50;
                } else if (v < 50) {
                    v = 50 - v;
                    down = true;
                }


                BigDecimal price = new BigDecimal(basePrice);
                BigDecimal percentValue = price.multiply(
                        new BigDecimal(v).divide(new BigDecimal(100))
                );

                BigDecimal newPrice = down ? price.subtract(percentValue) : price.add(percentValue);

                if (display != null) {
                    // intValue() truncates any fraction of the new price before formatting.
                    String priceStr = Util.formatNumber("" + newPrice.intValue(), true);
                    // 61 is the '=' character, shown when there is no change.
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
                    // btcAmount must be a numeric string. Null or non-numeric text throws, and the
                    // exception is caught below, leaving the display unchanged.
                    String last = formatPrice(newPrice.multiply(new BigDecimal(btcAmount)));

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
            // Zero, negative and NaN progress are ignored.
            if (!(percent > 0) || display == null)
                return;

            boolean calScoreOn = false;
            if (calcButton != null && calcButton.toggle != null) {
                if (calcButton.toggle.state == 0) {
                    calScoreOn = true;
                }
            }

            // Toggle state 0 always takes the plain progress branch, even when parsedValues are
            // loaded.
            if (parsedValues != null && !calScoreOn) {
                int priceDelta = 0;
                int baseRawScore = (int) percent;

                // 가격 기준점 설정
                int tickSize = 250;
                int pricePerTick = parsedValues.length > 2 ? parsedValues[2] : 5;

                // 기준점과의 차이에 단위를 곱해 변화량 계산
                if (baseRawScore < tickSize) {
                    priceDelta = (tickSize - baseRawScore) * pricePerTick * -1;
                } else if (baseRawScore > tickSize) {
                    priceDelta = (baseRawScore - tickSize) * pricePerTick;
                }

                char direction = 61;// = 또는 ▲▼ 표시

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

                // baseValue is cached from parsedValues[0] on first use, so later changes to
                // parsedValues[0] do not reach the percent. A base of 0 makes the divide throw,
                // and the exception is caught below.
                if (baseValue == null) {
                    baseValue = new BigDecimal(parsedValues[0]);
                }

                if (hundredValue == null)
                    hundredValue = new BigDecimal(100);

                // The result is rounded to 7 significant digits. For example, a delta of 50 on a
                // base of 1000 gives 5%.
                BigDecimal percentValue = deltaDecimal.divide(baseValue, MathContext.DECIMAL32).multiply(hundredValue);

                String percentStr = Util.formatDecimal(percentValue.toString(), 2);
                // parsedValues must hold at least 2 entries, because [1] is read unconditionally.
                int output = priceDelta * parsedValues[1];
                String summary = (parsedValues[0] + priceDelta) + " " + direction + priceDelta + " / " + percentStr + "%\n" + output;
                display.setValue(summary);

            } else {
                display.setProgress(percent);
                lastProgress = (int) percent;
                String content = percent + "";

                if (content != null) {
                    // The progress is saved as its float text, for example "62.5", using the
                    // platform default charset.
                    byte[] data = content.getBytes();

                    if (data != null) {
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

        // Returns null when there are fewer than two operands, so a lone number never counts as a
        // result. Operands are evaluated strictly left to right with no precedence: each operand's
        // operator applies to the operand after it. For example, [2,'+'], [3,'*'], [4,'='] gives
        // (2+3)*4 = 20, not 14.
        int operandCount = operands.size();
        if (operandCount > 1) {
            // Only division is rounded, to 9 significant digits with half-even rounding, because a
            // non-terminating quotient would make BigDecimal.divide throw. The other operators
            // stay exact.
            MathContext mc = new MathContext(9, RoundingMode.HALF_EVEN);
            CurrencyAmount result = null;
            BigDecimal hundred = null;

            for (int i = 0; i < operandCount; i++) {
                CurrencyAmount operand = operands.get(i);
                // Null entries are skipped and do not break the chain. An operator that is not one
                // of + - * / % leaves the running value unchanged but still passes its own
                // operator on.
                if (operand != null) {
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
                            // A zero divisor throws an ArithmeticException, which propagates to
                            // the caller.
                            result.amount = value.divide(operand.amount, mc);
                        } else if (result.operator == '%') {
                            if (hundred == null)
                                hundred = new BigDecimal("100");
                            // x % y means y percent of x: 200 % 15 gives 200*15/100 = 30. Dividing
                            // by 100 always terminates, so no MathContext is needed here.
                            result.amount = value.multiply(operand.amount).divide(hundred);
                        }
                        // 현재 피연산자의 연산자를 다음 계산에 사용
                        result.operator = operand.operator;
                    } else {
                        // 첫번째 피연산자를 복사해 누적값으로 사용
                        result = new CurrencyAmount();
                        // The running value is copied, so the amounts stored in operands are never
                        // changed by evaluation.
                        result.amount = new BigDecimal(operand.amount.toString());
                        result.operator = operand.operator;
                    }
                }
            }
            if (result != null) {
                BigDecimal value = result.amount;
                String valueStr = value.toString();
                // 지수 표기 여부 확인 후 fixed-point 문자열로 변환
                if (Util.hasChar(valueStr, 'E')) {
                    valueStr = Util.formatFloat(value.floatValue(), 8);
                    // A value too small for 8 digits comes out as zeros only. In that case the
                    // exponent form is returned unless it starts with '0'.
                    if (isZeroOrDot(valueStr)) {
                        try {
                            // 변환 결과가 0 으로만 표시되면 원본 문자열 사용
                            if (value.toString().charAt(0) == '0') {
                                return valueStr;
                            }
                            return value.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return valueStr;
                        }
                    }
                }
                return valueStr;
            }
        }

        return null;
    }

}
