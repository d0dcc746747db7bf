package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.math.BigDecimal;

/*
 * Calculator view: the action menu with the copy and save actions, the price
 * text formatting, the disclaimer text and the error and refresh handling.
 */
public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {

	// ----------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------

	// General
	ViewFactory viewFactory;

	// App access
	AppState appState;
	HostActivity activity;

	// Display
	Util.PriceText display;

	public boolean english;

	CalcModel.Button2 basePanel;
	CalcModel.Button2 calcHolder;
	CalcModel.Button2 ratePanel;


	// ----------------------------------------------------------------
	// Functions
	// ----------------------------------------------------------------

	// Build an action menu for the app
	void showMenu(){
		try{
			AlertDialog selector = new AlertDialog(this.activity);
			View[] views = new View[2];
			String copyLabel = this.english ? "Copy calculator screen value to clipboard" : "계산기 화면의 값을 클립보드로 복사";
			Util.ActionButton copyButton = new Util.ActionButton(this.activity, copyLabel);
			copyButton.build();
			copyButton.action = new Util.ActionItem();
			copyButton.action.listener = new Util.ActionListener(){
				@Override
				public void onTouchEvent(Util.ItemList<Object> args){
					try{
						final String value = display.getString();
						// Nothing is put on the clipboard when the display is empty; only the
						// failure message is shown.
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
			// Copy is always the first menu entry and save the second.
			views[0] = copyButton.view;
			String saveLabel = this.english ? "save value" : "값 저장";
			Util.ActionButton saveButton = new Util.ActionButton(this.activity, saveLabel);
			saveButton.build();
			saveButton.action = new Util.ActionItem();
			saveButton.action.args = new Util.ItemList<Object>();
			saveButton.action.args.put(0, selector);
			saveButton.action.listener = new Util.ActionListener(){
				@Override
				public void onTouchEvent(Util.ItemList<Object> args){
					try{
						final AlertDialog selector = (AlertDialog)getItem(args,0);

						String value = display.getString();
						String ver = calcHolder.data.getValue();
						// "ver" is treated as the empty placeholder; any other version text is
						// added on its own line to the saved value.
						if(!Util.isSame(ver,"ver")){
							value += "\n"+ver;
						}

						AlertDialog selector2 = new AlertDialog(BitcoinCalcView.this.activity);
						View[] fields = new View[2];
						String guide = english
								? "* Please enter a description or title for this value.\nYou can write only letters or numbers. Special characters are not supported.\nIf there are no posts to write, you can just save it.\n\n- value :\n\n" + value
								: "* 이 값에 대한 설명이나 제목을 입력하세요.\n문자나 숫자만 적을 수 있습니다. 특수문자는 지원되지 않습니다.\n적을 글이 없을 경우 아무것도 입력하지 않고 저장해도 됩니다.\n\n- 값 :\n\n" + value;
						fields[0] = viewFactory.createTextView(guide);
						String hint = english ? " [ option: value name ]" : " [ 옵션: 값 이름 ]";
						fields[1] = viewFactory.createEditText(hint);
						selector2.actions = new Util.ActionItem();
						selector2.actions.args = new Util.ItemList<Object>();
						// Slot 0 is left unset here; the listener reads the entered name from it,
						// with the value in slot 1 and the menu dialog in slot 2.
						selector2.actions.args.put(1, value);
						selector2.actions.args.put(2, selector);
						selector2.actions.listener = new Util.ActionListener(){
							@Override
							public void onTouchEvent(Util.ItemList<Object> args){
								try{
									final String name = (String)getItem(args,0);
									final String value = (String)getItem(args,1);
									final AlertDialog selector = (AlertDialog)getItem(args,2);
									// The label wraps the name in angle brackets, so '<' and '>'
									// inside a name are refused before anything is written.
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
									// An empty name still writes the brackets, giving "<>" after
									// the time label.
									if(Util.isEmpty(name)){
										label = Util.nowLabel(true)+" <>";
									}else{
										label = Util.nowLabel(true)+" <"+name+">";
									}

									// 완성 문자열 생성
									String content;
									String ext = null;
									// Only an exact "BTC" value gets the panel details; with both
									// set the line reads "a , b", and with one set only that one
									// appears.
									if(Util.isSame(value,"BTC")){
										if(basePanel.data!=null){
											String v = basePanel.data.getPart(2);
											if(Util.isNotEmpty(v)){
												ext = v;
											}
										}
										if(ratePanel.data!=null){
											String v = ratePanel.data.getPart(2);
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
										content = label + "\n" + value + "\n" + ext;
									}else{
										content = label + "\n" + value;
									}

									// 쓰기
									FileEntryStore store = new FileEntryStore(appState.storagePath, "values.dat");
									String result = store.write(content);
									// 오류 처리
									if(Util.isOk(result)){
										if(english){
											new AlertDialogHelper(appState.appContext).showMessage("Success: Saved");
										}else{
											new AlertDialogHelper(appState.appContext).showMessage("성공: 저장했습니다");
										}
										// The menu closes only after a successful write; on
										// failure it stays open so the user can retry.
										if(selector!=null){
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
							selector2.show(false, 0, "write notes", "cancel", "save", null, fields);
						}else{
							selector2.show(false, 0, "메모하기", "취소", "저장", null, fields);
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			views[1] = saveButton.view;
			selector.show(false,0,null,getCloseLabel(),null,null,views);

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	// 소수점을 제외한 내용 추출하기
	String integerPart(String value){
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
				// Requires dot > 0, so "1234.56" gives "1234" while ".5" and strings without a dot
				// come back unchanged; null or empty input is also returned as is.
				if(dot>0){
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
		try{
			// Only exact matches count; other casing or spacing returns false, as does any
			// exception.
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
		if (english) {
			return "The price provided in this app is the international average price, which is different from the exchange price.\nTherefore, it can only be used as a reference price, not for trading.\nDepending on market conditions, there may be a significant difference compared to the price of a specific exchange.";
		} else {
			return "이 앱에서 제공되는 시세는 거래소의 시세와는 다른 국제 평균 시세입니다.\n따라서 거래용이 아닌 참고용 시세로만 활용할 수 있습니다.\n시장 상황에 따라 특정 거래소의 시세와 비교해서 차이가 많이 나는 경우가 발생할 수도 있습니다.";
		}
	}

	// 숫자를 가격 형태로 변환한다
	String formatPrice(BigDecimal value) {
		String[] parts;
		long l;
		String text = null;
		try {
			if (value != null) {

				String s = null;

				// Values with a zero integer part, such as 0.0500 or -0.9, keep their fraction;
				// any other value is cut to its integer digits, so 1234.56 becomes "1234" and
				// skips the dot branch below.
				if (value.intValue() == 0) {
					s = value.toString();
					s = trimFraction(s);
				} else {
					s = integerPart(value.toString());
				}

				// 소수점 구분하기
				if (Util.contains(s, '.')) {
					parts = splitDecimal(s);

					if (parts != null) {

						// Integer parts of 1000 or more go through addGrouping; smaller ones only
						// get the "￦" prefix, so 0.05 prints with a ￦ before its 0.
						l = Util.parseLong(parts[0]);
						if (l >= 1000) {
							parts[0] = Util.addGrouping(parts[0], true);
						} else {
							parts[0] = "￦" + parts[0];
						}

						if (Util.isNotEmpty(parts[1])) {
							text = parts[0] + "." + parts[1];
						} else {
							// 소수점은 있지만 잘리고 난 후 빔
							text = parts[0];
						}

					} else {
						text = "￦" + s;
					}

				} else {
					// 소수점이 없는 정수인 경우
					text = Util.addGrouping(s, true);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when the input is null or formatting throws; callers must allow for that.
		return text;
	}

	// 로딩 표시와 함께 환율 정보를 갱신한다
	void refreshRates() throws Exception {
		fetchRates(false, true, false);
	}

	// 오류를 기록하고 앱에 알린다
	void handleError(Exception e) {
		// A null exception is ignored, and a failure while reporting is only printed so error
		// handling never throws.
		if (e != null) {
			try {
				e.printStackTrace();
				appState.showError(e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

}
