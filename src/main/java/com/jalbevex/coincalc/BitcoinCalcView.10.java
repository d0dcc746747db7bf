package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback
{
	ViewFactory viewFactory;

	public int maxSteps; //카운트다운에 남은 초입니다.
	public int screenWidth; //스크린의 너비입니다.
	public boolean english; //언어설정입니다. 한글일경우 false, 영문일경우 true입니다.
	CalcModel.Button2 cursorPanel;
	AppState appState; //응용프로그램 상태객체입니다.
	public Util.Image countdownTimer; //카운트다운 타이머입니다.
	HostActivity activity; //호스트 액티비티입니다.

	String getCloseLabel(){
		if(english)
			return "close";
		else
			return "[ 닫 기 ]";
	}

	String getCancelLabel(){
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
		// This always returns null, so callers can clear their field with dlg =
		// releaseDialog(dlg).
		return null;
	}

	/**
	 * cursorPanel의 커서를 숨기고, 영문일 경우 offsetY를 조정합니다.
	 */
	void dismissPanel(){
		try{
			cursorPanel.hideCursor();
			// The offset is shifted only in English mode.
			if(english){
				cursorPanel.offsetY-=percentOfInt(screenWidth, 1);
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
		try{
			//카운트다운 시간을 설정합니다.
			//5 미만이면 5초, 그 외에는 5초를 더하며, 최대 20초입니다.
			maxSteps = maxStep;
			// Worked values: 3 gives 5 seconds, 7 gives 12, and 18 gives 23, which is capped to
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
			TextView tv = (TextView)viewFactory.createTextView(txt);
			txt = english ? "The button will be activated.\nIf you have an internet connection, it will proceed without delay." : "버튼이 활성화 됩니다.\n인터넷이 연결되어 있으면 지연 시간 없이 진행됩니다.";
			View tv2 = viewFactory.createTextView(txt);

			txt = english ? "Keep going" : "계속 진행";
			AdDialog btn = new AdDialog(dlg, txt, activity);
			btn.setEnabled(false);
			// Slot 1 holds the follow-up action. The listener reads slot 0 as the dialog.
			btn.handler.items.put(1, onAdJustFailedClickAfter);
			//사용자가 버튼을 누를 때 이 코드가 호출됩니다.
			btn.handler.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> items) {
					try{
						AlertDialog _dlg = (AlertDialog)getItem(items, 0);
						Util.ActionItem keepGoing = (Util.ActionItem)getItem(items, 1);
						// A null action still lets the dialog be released.
						if (keepGoing != null)
							keepGoing.execute();
						releaseDialog(_dlg);

					} catch (Exception ex) {
						showError(ex);
					}
				}
			};

			//countdownTimer가 초기화 된 상태면 타이머를 정리합니다.
			try{
				// maxSteps is a single field, so only one countdown may run at a time. The old
				// timer is stopped before a new one starts.
				if(countdownTimer != null)
					countdownTimer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			//타이머를 실행합니다. 타이머를 구동하기 위해 Util.Image 객체를 활용합니다.
			countdownTimer = new Util.Image();

			//타이머를 구동할 Util.ActionItem을 준비합니다. 여기에는 0:시간을 표시할 컴포넌트, 1:keep going 버튼이 포함됩니다.
			Util.ActionItem action = new Util.ActionItem();
			action.items = new Util.ItemList<>();
			action.items.put(0, tv);
			action.items.put(1, btn);
			action.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> items) {
					try {
						TextView _tv = (TextView)getItem(items, 0);
						AdDialog _btn = (AdDialog)getItem(items, 1);
						
						// The label shows the value before it is decremented. With maxSteps 5 it
						// shows 5, 4, 3, 2, 1 and then 0. On the tick that shows 0, the timer
						// stops and the button is enabled, which is six ticks in all.
						String txt = "";
						if (english) {
							txt = maxSteps + " seconds later";
							_tv.setText(txt);
						} else {
							txt = maxSteps + "초 후";
							_tv.setText(txt);
						}
						if (maxSteps > 0)
							maxSteps--;
						else {
							countdownTimer.release();
							// The enable call goes through ButtonEnabler, which posts it to the UI
							// thread.
							ButtonEnabler enabler = new ButtonEnabler(_btn);
							enabler.enable();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			};
			countdownTimer.schedule(1000L, action);

			// Closing the dialog early stops the timer so no further ticks touch the label.
			dlg.onDismiss = new Util.ActionItem();
			dlg.onDismiss.listener = new Util.ActionListener() {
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
			if(english)
				dlg.show(true, R.drawable.app_icon, "BitcoinCalculatorApp", "cancel", null, null, views);
			else
				dlg.show(true, R.drawable.app_icon, "비트코인계산기앱", "( 취 소 )", null, null, views);
		}
		catch(Exception e){
			showError(e);
		}
	}

	/**
	 * 인터넷이 연결되어 있지 않을 때 보여줘야 하는 다이얼로그를 보여줍니다.
	 */
	void showNoInternetDialog(String onAdShowAfter, Util.ActionItem onAdFailedClickAfter2) {
		try {
			//인터넷이 연결되지 않았습니다.메시지가 출력될 다이얼로그를 준비합니다.
			AlertDialog dlg = new AlertDialog(activity);

			//다이얼로그에 추가될 컴포넌트들입니다.
			String txt = english ? "Ad failed\nNo internet connection" : "광고 송출 실패\n인터넷이 연결되어 있지 않습니다";
			View tv = viewFactory.createTextView(txt);
			txt = english ? "Try again after connecting to Internet" : "인터넷 연결 후 다시 시도";
			AdDialog btn = new AdDialog(dlg, txt, activity);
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

						// The dialog stays open, with only a toast, until a connection is found.
						// The banner and the follow-up action run only after that.
						if (Util.isNetworkAvailable(appState.appContext)) { //인터넷이 연결되어 있는지 확인한다.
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
						showError(ex);
					}
				}
			};
			txt = english ? "This is an environment where you cannot connect to the Internet" : "인터넷을 연결할 수 없는 환경입니다";
			AdDialog btn2 = new AdDialog(dlg, txt, activity);

			btn2.handler.items.put(1, onAdFailedClickAfter2);
			btn2.handler.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> items) {
					try{
						AlertDialog _dlg = (AlertDialog)getItem(items, 0);
						Util.ActionItem onAdFailedClickAfter2 = (Util.ActionItem)getItem(items, 1);
						releaseDialog(_dlg);
						try{
							// dsa.dat counts presses of this button. The first press writes 1, and
							// the second press makes 2; both run the action at once. From the
							// third press on the countdown is shown: 3 gives 5 seconds and 10
							// gives 15.
							if(Util.fileExists(appState.storagePath + "dsa.dat")){
								int cnt = Util.readInt(appState.storagePath + "dsa.dat", 0);
								cnt++;
								Util.writeInt(cnt, appState.storagePath, "dsa.dat", 0);
								if(cnt>2){
									showAdFailedCountdown(cnt, onAdFailedClickAfter2);
									// The follow-up action is left to the countdown's button, so
									// it must not also run here.
									return;
								}
							}
							else{
								Util.writeInt(1, appState.storagePath, "dsa.dat", 0);
							}
						}
						catch(Exception e){
							// If the counter file fails, the action runs without a countdown.
							e.printStackTrace();
						}
						if (onAdFailedClickAfter2 != null)
							onAdFailedClickAfter2.execute();
					}
					catch(Exception ex){
						showError(ex);
					}
				}
			};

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
			showError(ex);
		}
	}

	/**
	 * 버튼을 활성화합니다.
	 */
	class ButtonEnabler{
		AdDialog btn;
		public ButtonEnabler(AdDialog btn){
			this.btn = btn;
		}

		/**
		 * UI 스레드에서 버튼을 활성화합니다.
		 */
		public void enable(){
			try{
				if(btn != null){
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							try{
								// btn is checked again because the runnable runs later on the UI
								// thread.
								if(btn != null) {
									btn.setEnabled(true);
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
}
