package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.firebase.storage.StorageReference;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {
    CalcModel.Button2 inactivePanel;
    CalcModel.Button2 calcHolder;
    public boolean english;
    CalcModel.Button2 ratePanel;
    Util.TextDisplay display;
    float exchangeRate;
    int[] orderValues;
    public boolean adjusting;
    AppState appState;
    public int screenWidth;
    public int screenHeight;
    CalcActivity activity;

    void updateProgress() {
        try {
            CalcModel.Button2 localHolder = calcHolder;
            if (localHolder != null) {
                // The holder is advanced first, and then its progress is raised by a share of the
                // screen height.
                localHolder.advanceProgress();
                calcHolder.progress += percentOfInt(screenHeight, 3);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    void applyPriceInput(String input)
    {
        int[] arr_localItem = null;
        try {
            // Any '.' rejects the whole input before parsing, so only comma-separated whole
            // numbers get through.
            if (Util.containsChar(input, '.')) {
                if(english)new AlertDialogHelper(appState.appContext).show("fail","Points cannot be entered. Please enter only natural numbers and comma.", "close");
                else new AlertDialogHelper(appState.appContext).show("실패","소수는 입력할 수 없습니다.\n소수 대신 자연수를 입력하세요.", "[ 닫 기 ]");
                return;
            }
            arr_localItem = Util.toIntArray(Util.splitString(input, ','));
            // orderValues is replaced before the length check, so rejected input of fewer than two
            // numbers still overwrites the previous values.
            orderValues = arr_localItem;
            if(arr_localItem == null || arr_localItem.length < 2)
            {
                if(english)new AlertDialogHelper(appState.appContext).show("fail","Wrong value entered", "close");
                else new AlertDialogHelper(appState.appContext).show("실패","잘못된 값이 입력됐습니다", "[ 닫 기 ]");
                return;
            }

            inactivePanel.controls.setMode(1);
           activity.updateSeekBar(500);
            Util.SeekBarController seekBarController = activity.seekBarController;
            this.adjusting = true;
            seekBarController.setProgress(250);
            // The display size comes from screen width, so it scales with the device.
            this.display.setAmount( percentOfFloat(this.screenWidth, 2.5f) );
            if(english)this.display.setText("Adjust the bottom scroll bar");
            else this.display.setText("아랫쪽 스크롤바를 조절하세요");
            if(english){
                // The first two values are shown as price and quantity, with their int product
                // after "=".
                calcHolder.labels.setLabel(0, "price" + orderValues[0] + "xQty" + orderValues[1] + "=" + (orderValues[0] * orderValues[1]));
            } else{
                calcHolder.labels.setLabel(0, "가격" + orderValues[0] + "x수량" + orderValues[1] + "=" + (orderValues[0] * orderValues[1]));
            }

            if(orderValues.length >2) {
                // a missing or non-positive bid price unit falls back to 5
                if (orderValues[2] < 1) orderValues[2] = 5;
                if(english){
                    this.calcHolder.labels.setLabel(1, "bid price unit : " + orderValues[2]);
                } else{
                    this.calcHolder.labels.setLabel(1, "호가단위 : " + orderValues[2]);
                }
            }
            playSound(false);
            if(english) new AlertDialogHelper(appState.appContext).showMessage( "Has been set" );
            else new AlertDialogHelper(appState.appContext).showMessage( "설정됐습니다" );

        } catch (Exception localThrowable) {
            localThrowable.printStackTrace();
        }
    }

    void showExchangeRate(String input) {
        try {
            if (Util.isNumeric(input)) {
                CalcModel.Button2 ratePanel = this.ratePanel;
                if (ratePanel != null && ratePanel.labels != null) {
                    if(english){
                        this.ratePanel.labels.setLabel(2, "1USD=￦" + input);
                    }
                    else {
                        this.ratePanel.labels.setLabel(2, "1USD=￦" + input + "원");
                    }
                    String str = Util.getTimestamp(true);
                    // The timestamp records when this rate was shown.
                    this.ratePanel.labels.setLabel(3, str);
                    // The rate is parsed and stored only when the panel and its labels exist.
                    // Otherwise numeric input changes nothing.
                    this.exchangeRate = Util.parseRate(input);
                }
            }
        } catch (Exception localThrowable) {
            localThrowable.printStackTrace();
        }
    }

    Object getItem(Util.ItemList<Object> localArrayList, int i) {
        if (localArrayList != null) {
            try {
                // An out-of-range index is caught and gives null, just like a null list.
                return localArrayList.get(i);
            } catch (Exception localThrowable) {
                localThrowable.printStackTrace();
                return null;
            }
        }
        return null;
    }

    DialogHolder resetHolder(DialogHolder localHolder) {
        if (localHolder != null) {
            try {
                // A failure while releasing the old holder is printed and does not stop a fresh
                // holder from being returned.
                localHolder.release();
            } catch (Exception localThrowable) {
                localThrowable.printStackTrace();
            }
        }
        return new DialogHolder(this.activity);
    }

    char safeCharAt(String input, int i, int limit) {
        try {
            // A limit below 1 means "bounded by the string length". A larger limit or a negative
            // index makes charAt throw, which is caught, so the result falls back to '\0'.
            if (input != null && i < (limit < 1 ? input.length() : limit)) {
                return input.charAt(i);
            }

        } catch (Exception localThrowable) {
            localThrowable.printStackTrace();
        }
        return '\0';
    }

    void loadRemoteData(final Util.ActionConfig listener) throws Exception {
        // The download is started off the calling thread. An exception while setting it up is only
        // printed and never notifies the listener.
        new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseStorageUtil.StorageHelper helper = new FirebaseStorageUtil.StorageHelper();
                    StorageReference ref = helper.getRootReference().child("bitc.txt");

                    helper.onFailure = new Util.DataListener(){
                        @Override
                        public void onData(Util.ItemList<Object> params) {
                            try {
                                // Failure also notifies the listener, so a waiting caller is
                                // released whether or not the download worked.
                                if(listener!=null) listener.notifyLoaded();
                            } catch (Exception localThrowable1) {
                                localThrowable1.printStackTrace();
                            }
                        }
                    };

                    helper.onSuccess = new Util.DataListener() {
                        @Override
                        public void onData(Util.ItemList<Object> params) {
                            try {
                                // Slot 0 is expected to hold the downloaded bytes; a missing or
                                // unreadable item yields null and leaves out null.
                                byte[] buff = (byte[]) BitcoinCalcView.this.getItem(params, 0);
                                String[] out;
                                if (buff != null) {
                                    out = Util.splitLines(Util.decodeBytes(buff));
                                    if (out != null) {
                                        // The first line is normalized, then reformatted with the
                                        // flag set, and written back into the array.
                                        out[0] = Util.formatNumber(out[0] = Util.normalize(out[0]), true);
                                    }
                                } else {
                                    out = null;
                                }
                                if (listener != null) {
                                    if (out != null) {
                                        // The result lands in slot 0 of the listener's list, and
                                        // the list is created on first use.
                                        if(listener.itemList==null) listener.itemList = new Util.ItemList<>();
                                        if (listener.itemList != null) listener.itemList.set(0, out);
                                    }
                                    // The listener is notified even when nothing was decoded, so
                                    // callers must check itemList themselves.
                                    listener.notifyLoaded();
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
    String formatAmount(String input) throws Exception {
        String str1 = Util.normalize(input);
        if (Util.isNumeric(str1) && str1.length() == 6) {
            StringBuilder bui = new StringBuilder();
            bui.append(str1.charAt(0));
            bui.append(str1.charAt(1));
            bui.append('.');
            char c = str1.charAt(2);
            if (c != '0') bui.append(c);
            bui.append(str1.charAt(3));
            bui.append('.');
            c = str1.charAt(4);
            if (c != '0') bui.append(c);
            bui.append(str1.charAt(5));
            return bui.toString();
        } else {
            // Input that is not six digits after normalizing comes back unchanged, not normalized.
            return input;
        }
    }

}
