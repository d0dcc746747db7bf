package com.jalbevex.coincalc;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

/**
 * Calculator surface that also receives SurfaceHolder callbacks. The members here pick the
 * language of shown text and set up number entry fields.
 */
public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback{
    // true shows English text, false shows Korean text
    public boolean english = false;

    /**
     * Returns the release notes as one newline-separated string, newest version first, with a
     * blank line between versions. The language is chosen from the english flag when the method is
     * called, so toggling the flag changes the result of the next call without rebuilding
     * anything.
     */
    String getReleaseNotes() {
        String value;
        if(english) {
            // English branch. Each entry begins with a version header, and lines within an entry
            // start with "-" when they list separate changes. New versions go at the top so
            // readers see the latest changes without scrolling.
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
            // Korean branch, in the same newest-first order as the English one. Its entries are
            // not line-for-line translations, so the two blocks have to be edited separately when
            // a version is added.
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
        // Both branches assign a literal, so the result is never null or empty.
        return value;
    }


    /**
     * Turns an EditText into a field that accepts a signed decimal number, such as "-12.5", and
     * shows the numeric keyboard. A null field is skipped without any error, so callers may pass a
     * view that was not found.
     */
    void setSignedDecimalInput(EditText et){
        // Any exception from setInputType is printed and swallowed, so the caller keeps running
        // and the field keeps its previous input type.
        try{
            if(et != null){
                // TYPE_CLASS_NUMBER alone allows only unsigned integers. The flags are OR-ed onto
                // it: TYPE_NUMBER_FLAG_DECIMAL permits one decimal point and
                // TYPE_NUMBER_FLAG_SIGNED permits a leading minus sign. Dropping either flag would
                // reject input such as "0.5" or "-3".
                int input =  InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                et.setInputType(input);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
