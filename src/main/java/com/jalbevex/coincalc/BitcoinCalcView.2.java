package com.jalbevex.coincalc;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {

    AppContext appState;

    ActivityRef activity;
    public int screenWidth;
    public int screenHeight;

    CalcLayout.PriceCell cursorPanel;
    CalcLayout.PriceCell equalsPanel;
    Util.DisplayField display;

    CalcLayout.PriceCell calcHolder;
    public boolean english;

    public Util.ListPopup memoList;

    /**
     * Returns a message when nothing is stored. Returns null once the list popup is shown, or when
     * an exception was caught and printed.
     */
    String showSavedValues() {
        try {
            // Only one memo popup exists at a time; any earlier one is dismissed before a new one
            // is built.
            if (memoList != null) {
                memoList.dismiss();
                memoList = null;
            }


            // 파일이 없으면 안내 메시지 반환
            if (!Util.exists(appState.storagePath + "values.dat")) {
                return english ? "There are no stored values" : "저장된 값이 없습니다";
            }

            // 파일로부터 값들을 읽어오기
            FileStore store = new FileStore(appState.storagePath, "values.dat");
            Util.TextLabels items = store.readAllStrings();
            if (items == null) {
                return english ? "There are no stored values" : "저장된 값이 없습니다";
            }
            if (items.lines == null) {
                return english ? "There are no stored values" : "저장된 값이 없습니다";
            }
            // The listeners below capture this array, so they keep reading the memos as they were
            // when the popup opened, even after the file changes.
            final String[] memos = items.lines; // 데이터 배열을 저장

            // The popup height is 59 percent of the screen height; for a 2000 px screen that is
            // 1180 px.
            memoList = new Util.ListPopup(activity.mainLayout, equalsPanel, screenWidth, percentOfInt(screenHeight, 59));
            // -1 leaves no row preselected.
            memoList.setSelectedIndex(-1);

            // 콜백 함수 등록.
            memoList.actionConfig = new Util.ActionConfig();
            memoList.actionConfig.itemListener = new Util.ActionListener() {
                @Override
                public void onTouchEvent(Util.ItemList<Object> items) {
                    try {
                        // The first element of the event list is the tapped row index, boxed as an
                        // Integer.
                        final int index = (Integer) items.get(0);

                        // 메시지창 옵션
                        MessageDialog dialog = new MessageDialog(appState.appContext);
                        dialog.firstButtonEvent = new EventDispatcher();
                        dialog.firstButtonEvent.listener = new EventDispatcher.Listener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // 저장된 값을 입력하는 함수
                                    MessageDialog dlg = new MessageDialog(appState.appContext);
                                    dlg.firstButtonEvent = new EventDispatcher();
                                    dlg.firstButtonEvent.listener = new EventDispatcher.Listener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                // The won label differs by language, so it must
                                                // match how the stored memo labels its won amount.
                                                // The marker is the fullwidth won sign.
                                                String var = english ?
                                                        Util.extractCurrencyValue(memos[index], 0, "\uffe6", "WON") :
                                                        Util.extractCurrencyValue(memos[index], 0, "\uffe6", "원");
                                                String num = Util.toPlainNumber(var);
                                                display.setText(num);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    dlg.secondButtonEvent = new EventDispatcher();
                                    dlg.secondButtonEvent.listener = new EventDispatcher.Listener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                String var = Util.extractCurrencyValue(memos[index], 0, "$", "USD");
                                                String num = Util.toPlainNumber(var);
                                                display.setText(num);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    dlg.thirdButtonEvent = new EventDispatcher();
                                    dlg.thirdButtonEvent.listener = new EventDispatcher.Listener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                String var = Util.extractCurrencyValue(memos[index], 0, ">", "BTC");
                                                String num = Util.toPlainNumber(var);
                                                display.setText(num);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    if (english) {
                                        dlg.showChoices(false, 0, " ", "Select an item to enter on the calculator screen", "input Won", "input Dollar", "input BTC");
                                    } else {
                                        dlg.showChoices(false, 0, " ", "계산기 화면에 입력할 항목을 선택하세요", "원화 입력", "$달러 입력", "BTC입력");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // No handler is attached to the second ("close") button, so it runs no
                        // code of its own.
                        dialog.thirdButtonEvent = new EventDispatcher();
                        dialog.thirdButtonEvent.listener = new EventDispatcher.Listener() {
                            @Override
                            public void onEvent() {
                                try {
                                    MessageDialog dlg = new MessageDialog(appState.appContext);
                                    dlg.firstButtonEvent = new EventDispatcher();
                                    dlg.firstButtonEvent.listener = new EventDispatcher.Listener() {
                                        @Override
                                        public void onEvent() {
                                            try {
                                                FileStore fitem = new FileStore(appState.storagePath, "values.dat");
                                                // The index comes from the list snapshot taken when
                                                // the popup was built. The list is rebuilt right
                                                // after a successful delete so that later indices
                                                // match the file again.
                                                boolean result = fitem.removeAt(index);
                                                if (result) {
                                                    // The returned message is discarded here, so
                                                    // deleting the last memo shows only the success
                                                    // dialog and no "no stored values" text.
                                                    showSavedValues();
                                                    if (english) {
                                                        MessageDialog dialog = new MessageDialog(appState.appContext);
                                                        dialog.showMessage("Success: deleted");
                                                    } else {
                                                        MessageDialog dialog = new MessageDialog(appState.appContext);
                                                        dialog.showMessage("성공: 삭제하였습니다");
                                                    }
                                                } else {
                                                    if (english) {
                                                        MessageDialog dialog = new MessageDialog(appState.appContext);
                                                        dialog.showMessage("Deletion failed: unknown error");
                                                    } else {
                                                        MessageDialog dialog = new MessageDialog(appState.appContext);
                                                        dialog.showMessage("삭제 실패: 알려지지 않은 오류");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    if (english) {
                                        dlg.showConfirm("Final confirmation!",
                                                "* Selected memo :\n\n" + memos[index] + "\n\n" +
                                                        "* Are you sure you want to delete this memo?",
                                                "delete", "cancel");
                                    } else {
                                        dlg.showConfirm("최종 확인!",
                                                "* 선택된 메모 :\n\n" + memos[index] + "\n\n" +
                                                        "* 이 메모를 정말로 삭제할까요?",
                                                "[ 삭 제 ]", "[ 취 소 ]");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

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
            // The list's top edge sits at 37 percent of the screen height; for a 2000 px screen
            // that is 740 px.
            memoList.showAt(0.0F, percentOfInt(screenHeight, 37), memos, true, R.drawable.memolist);
            reorderOtherItems();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    void clearDisplay() {
        try {
            if (display != null) {
                // The text is reset only when the cursor panel carries price info. The colour
                // below is reset whenever a display exists.
                if (cursorPanel != null && cursorPanel.priceInfo != null) {
                    // A price with zero decimal places resets to "0". Any other count resets to
                    // eight places, whatever the actual count is.
                    if (cursorPanel.priceInfo.decimalPlaces == 0) {
                        display.setText("0");
                    } else {
                        display.setText("0.00000000");
                    }
                }
                // -16777216 is 0xFF000000, opaque black in ARGB.
                display.setTextColor(-16777216);
            }
            // The calculator state is cleared even when there is no display to reset.
            if (calcHolder != null && calcHolder.calculator != null) {
                calcHolder.calculator.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
