package com.jalbevex.coincalc;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view that routes touches to two button lists and owns the sounds, images and dialogs
 * that release() frees.
 */
public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {

    String currencyCode;
    public boolean english;
    SoundPlayer clickSound, aboveSound, bellSound;
    Widgets.Button2 backgroundPanel;
    public Util.Image countdownTimer;
    public Util.Image basePaint;
    AlertDialog adDialog, infoDialog, dialog;

    private SurfaceHolder surfaceHolder;

    Util.ItemList<Widgets.Button2> keypadButtons;
    Util.ItemList<Widgets.Button2> otherItems;

    Util.Cursor2 pointsB;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int clickX = (int) event.getX();
            int clickY = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Press actions run while holding the surface holder's lock, so they cannot
                // interleave with any other code that synchronizes on the same holder. The release
                // branch below takes no lock.
                synchronized (surfaceHolder) {
                    try {
                        if (clickSound != null) {
                            // The click plays on every ACTION_DOWN, before hit testing, so a touch
                            // on empty space also clicks.
                            clickSound.play(false);
                        }

                        if (otherItems != null) {
                            // pointsB is the one cursor shared by every walk in this method. It is
                            // set back to 0 before each loop so the walk starts at the first item,
                            // not where the previous loop stopped.
                            pointsB.index = 0;

                            Widgets.Button2 btn;

                            // only the first item under the touch point reacts
                            while ((btn = otherItems.next(pointsB)) != null) {
                                if (btn.contains(clickX, clickY)) {
                                    if (btn.pressAction != null) {
                                        btn.pressAction.execute();
                                    }
                                    // Returning here skips the remaining items, so with
                                    // overlapping buttons the one earlier in otherItems takes the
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
                // Release goes to the first item under the lift point, which need not be the item
                // that was pressed if the finger moved between down and up.
                if (otherItems != null) {
                    pointsB.index = 0;

                    Widgets.Button2 btn;

                    while ((btn = otherItems.next(pointsB)) != null) {
                        if (btn.contains(clickX, clickY)) {
                            if (btn.releaseAction != null) {
                                btn.releaseAction.execute();
                            }
                            break;
                        }
                    }
                }

                // This reset runs on every ACTION_UP, wherever the finger lifts, so a keypad
                // button never stays on a pressed frame after a drag off it.
                if (keypadButtons != null) {
                    pointsB.index = 0;

                    Widgets.Button2 btn;

                    // every keypad button goes back to its first frame
                    while ((btn = keypadButtons.next(pointsB)) != null) {
                        if (btn.effect != null) {
                            btn.effect.setFrame(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true for every event, including ACTION_DOWN, is what keeps Android sending
        // this view the matching ACTION_UP. Exceptions are only printed, so a failing action never
        // escapes to the framework.
        return true;
    }

    /**
     * Returns the English text when english is true and the Korean text otherwise. The two texts
     * describe the same buttons.
     */
    String getHelpText() throws Exception {
        if (!Util.isEmpty(currencyCode)) {
            joinStrings(currencyCode, "\n");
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
     * Each field is set to null right after its release, so a second call skips anything already
     * freed. The first exception stops the remaining releases and is only printed, so nothing
     * reaches the caller despite the throws clause.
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
                // The list is emptied and dropped, and release is not called on its buttons here.
                keypadButtons.clear();
                keypadButtons = null;
            }

            if (adDialog != null) {
                adDialog.release();
                adDialog = null;
            }

            if (basePaint != null) {
                basePaint.release();
                basePaint = null;
            }

            if (countdownTimer != null) {
                countdownTimer.release();
                countdownTimer = null;
            }

            if (bellSound != null) {
                bellSound.release();
                bellSound = null;
            }

            if (aboveSound != null) {
                aboveSound.release();
                aboveSound = null;
            }

            if (backgroundPanel != null) {
                backgroundPanel.release();
                backgroundPanel = null;
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
