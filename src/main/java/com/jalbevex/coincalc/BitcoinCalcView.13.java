package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {
	
	//true면 영어, false면 한국어로 표시
	public boolean english;
	HostActivity activity;
	AppState appState;
	ViewFactory viewFactory;
	ChoiceDialog dialog;

	void refreshPrice() {
		try {
			
			// The listener runs when loadRemoteData delivers its result. quoteInfo may be null
			// then, and the dialog is still built so the user can retry or use the saved price.
			final Util.ActionConfig config = new Util.ActionConfig();
			config.listener = new Util.ActionListener() {
				@Override
				public void onTouchEvent(Util.ItemList<Object> args) {
					try {
						
						//온라인에서 받아온 시세 정보 (가격, 시각)
						String[] quoteInfo = (String[])getItem(args , 0);
						
						// Built as the time line followed by "\n1BTC=price". It stays empty when
						// no quote arrived, which skips the manual-price option below.
						String msg = "";
						if(quoteInfo!=null){
							if(Util.hasText(quoteInfo[1])){
								// The time field is reformatted in place, so the same array later
								// bound to the manual-price button carries the formatted time, not
								// the raw one.
								quoteInfo[1] = formatAmount(quoteInfo[1]);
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
						
						dialog = resetHolder(dialog);
						
						String msg2 = null;
						//옵션 번호 계산용
						int i = 0;
						// x is the next free slot in fviews. i counts the options added after
						// retry, so (1 + (++i)) numbers them 2 and then 3.
						int x = 0;
						
						// Six slots cover the most that can be added: retry text and button,
						// saved-price text and button, and manual-price text and button.
						View[] fviews = new View[6];
	
						//온라인 서버 문제로 가장 최근 시세를 읽을 수 없습니다
						if(english) {
							fviews[x++] = viewFactory.createTextView(
								"Could not get the latest price of Bitcoin due to a problem with the online server or network"
								+"\n\n"+"[ option 1 ]"+"\n"+"retry"
								);
						}else {
							fviews[x++] = viewFactory.createTextView(
									"온라인 서버 또는 네트워크 문제로 비트코인의 최근 시세를 가져오지 못했습니다"
									+"\n\n"+"[ 옵션 1 ]"+"\n"+"재시도"							
									);
						}
						
						// The retry option is always present, whether or not the remote quote
						// arrived.
						Util.ActionButton btn = new Util.ActionButton(activity , 
								english ? "Request latest price" : "최근 시세 요청"  
								);
						btn.bindClick();
						btn.handler = new Util.ActionConfig();
						btn.handler.listener = new Util.ActionListener() {
							@Override
							public void onTouchEvent(Util.ItemList<Object> args) {
								try {
									if(english) {
										new MessageDialog(appState.appContext).show("Trying to update the bitcoin price");
									}else {
										new MessageDialog(appState.appContext).show("비트코인 가격 갱신을 시도합니다");
									}
									//시세 갱신
									fetchPrice(false, false, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						fviews[x++] = btn.button;
						
						/*
						 * 앱이 마지막으로 저장한 시세 (lastbtc.dat)
						 */
						
						if(Util.fileExists(appState.storagePath + "lastbtc.dat")){
							byte[] temp = Util.readBytes(appState.storagePath + "lastbtc.dat", 0, 0);
							if(temp!=null){
								String timeInfo = Util.bytesToText(temp);
								if(Util.hasText(timeInfo)){
									String[] savedQuote = Util.splitPrice(timeInfo);
									if(savedQuote!=null && savedQuote.length>1){
										
										if(english) {
											// The Korean branch appends "원" to the price and the
											// English branch does not. The same rule applies to
											// the live quote line above.
											msg2 = "\n[ option " + (1+ (++i)) + " ]"
													+ "\nThe most recent price saved by the app"
													+ "\nPrice date: " + savedQuote[1]
													+ "\nPrice: 1BTC=" + savedQuote[0];
										}else {
											msg2 = "\n[ 옵션 " + (1+ (++i)) + " ]"
													+ "\n앱에서 저장한 가장 최근 시세"
													+ "\n시세 날짜: " + savedQuote[1]
													+ "\n시세: 1BTC=" + savedQuote[0]+"원";
										}
									
										
										fviews[x++] = viewFactory.createTextView(msg2);
										
										// btn is reused for each option. Each instance keeps its
										// own handler and items, so earlier buttons are
										// unaffected.
										btn = new Util.ActionButton(activity ,
												english ? "apply price" : "시세 적용" 
												);
										btn.bindClick();
										btn.handler = new Util.ActionConfig();
										btn.handler.items = new Util.ItemList<Object>();
										// The raw saved text is passed through the handler items
										// and split again on click, so the click works from what
										// was read when the dialog was built.
										btn.handler.items.set(0 , timeInfo);
										btn.handler.listener = new Util.ActionListener() {
											@Override
											public void onTouchEvent(Util.ItemList<Object> args) {
												try {
													String timeInfo = (String) getItem(args , 0);
													if(Util.hasText(timeInfo)){
														String[] quoteInfo = Util.splitPrice(timeInfo);
														if(quoteInfo!=null){
															
															if(updateQuote(
																	quoteInfo[0],
																	quoteInfo[1])
															){
																
																//변경 성공
																if(dialog!=null){
																	// The dialog is released only after a successful
																	// update. On failure it stays open so another option
																	// can be tried.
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
										fviews[x++] = btn.button;
									}
								}
							}
						}
						
						//수동으로 업데이트된 과거 시세
						if(quoteInfo!=null){
							if(Util.hasText(msg)){
								// This splits the display text built above, so the labels shown
								// here follow that text's layout rather than the price-then-time
								// order of quoteInfo.
								String[] manualQuote = Util.splitPrice(msg);
								if(manualQuote!=null && manualQuote.length>1){
									
									if(english) {
										fviews[x++] = viewFactory.createTextView(
												"\n[ option " + (1+ (++i)) + " ]"
												+ "\nOld price updated manually"
												+ "\nPrice Date: " + manualQuote[0]
												+ "\nPrice: " + manualQuote[1] 
												);
									}else {
										fviews[x++] = viewFactory.createTextView(
												"\n[ 옵션 " + (1+ (++i)) + " ]"
												+ "\n수동으로 업데이트된 과거 시세"
												+ "\n시세 날짜: " + manualQuote[0]
												+ "\n시세: " + manualQuote[1]
												);
									}
									
									
									btn = new Util.ActionButton(activity ,  
											english ? "apply price" : "시세 적용"  
											);
									btn.bindClick();
									btn.handler = new Util.ActionConfig();
									btn.handler.items = new Util.ItemList<Object>();
									btn.handler.items.set(0 , quoteInfo);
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
									fviews[x++] = btn.button;
								}
							}
						}
						
						if(english) {
							dialog.show(true , 
									R.drawable.repair , 
									"Bitcoin Pricing" , 
									"close" , 
									null , 
									null , 
									fviews );		
						}else {
							dialog.show(true , 
									R.drawable.repair , 
									"비트코인 시세 설정" , 
									"[ 닫 기 ]" , 
									null , 
									null , 
									fviews );		
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			loadRemoteData(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
