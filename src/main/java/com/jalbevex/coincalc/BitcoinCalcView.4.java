package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback
{
	public boolean english;
    HostActivity activity;
    public int screenWidth;
    public int screenHeight;
    public boolean isEnabled;
    AppState appState;
	ViewFactory viewFactory;

	public int upperPrice;
	public int lowerPrice;

	CalcLayout.PriceCell container;
	CalcLayout.PriceCell backgroundPanel;
	CalcLayout.PriceCell basePanel;
	CalcLayout.PriceCell cctvIcon;

	SoundPlayer aboveSound;
	SoundPlayer bellSound;

	/**
	 * Three-step flow: price entry, then a confirmation showing the formatted price, then a volume
	 * dialog that plays a test sound and starts or cancels monitoring for the upper or lower
	 * condition.
	 */
	void showAlertSetupDialog(boolean isUpper) {
		try {
			// Releases any open dialog first, so only one dialog2 is ever held and shown.
			if(dialog2 != null) { dialog2.release(); dialog2 = null; }
			dialog2 = new AlertDialog(activity);
			View[] views = new View[3];
			views[0] = viewFactory.createTextView(english ? "Enter the conditional price of Bitcoin" : "비트코인의 조건 가격을 입력하세요");
			final EditText priceField = viewFactory.createEditText(english ? "Price input field" : "가격 입력 칸");
			views[1] = priceField;
			Button button = viewFactory.createButton(english ? "set" : "설정");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Util.ItemList<Object> items = dialog2.getItems();
						if(items != null) {
							// An empty price after normalizing stops here with a cancel notice;
							// the confirmation dialog is never built.
							String price = Util.normalizePrice((String) getItem(items, 0));
							if(Util.isEmpty(price)) { if(english) { appState.showCanceled("No condition price has been entered"); } else { appState.showCanceled("조건 가격이 입력되지 않았습니다"); } }
							else {
								// The formatted price is for display only; the normalized string
								// travels on through the dispatcher data and is parsed at start.
								final String price2 = Util.formatPrice(price, true);
								AlertDialogHelper helper = new AlertDialogHelper(activity);
								helper.dispatcher = new EventDispatcher();
								helper.dispatcher.data = new Util.ItemList<Object>(); helper.dispatcher.data.add(price);
								helper.dispatcher.dataListener = new EventDispatcher.DataListener() { // 정상인지 확인
									@Override
									public void onEvent(final Util.ItemList<Object> data) {
										try {
											final String price3 = (String) getItem(data, 0);
											if(dialog2 != null) { dialog2.release(); dialog2 = null; }
											dialog2 = new AlertDialog(activity);
											View[] views = new View[2];
											views[0] = viewFactory.createTextView(english ? "The test voice guidance is playing.\nAdjust the volume appropriately." : "테스트 음성 안내를 재생 중입니다.\n볼륨을 알맞게 조절하세요.");
											SeekBar volumeSeekBar = new SeekBar(activity);
											float maxVolume = activity.getMaxVolume();
											// Converts the current volume to 0–100 for the seek
											// bar, e.g. 7 of 15 gives 46.67, shown as 46.
											float currentVolumePercentage = activity.getVolume() / maxVolume * 100.0F;
											volumeSeekBar.setMax(100);
											volumeSeekBar.setProgress((int) currentVolumePercentage);
											volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
												@Override
												public void onStopTrackingTouch(SeekBar seekBar) { }
												@Override
												public void onStartTrackingTouch(SeekBar seekBar) { }
												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
													// Progress 0–100 becomes a 0.0–1.0 fraction, e.g. 50
													// gives 0.5.
													float volume = (float) (progress) / 100;
													try { activity.setVolume(volume); } catch(Exception e) { e.printStackTrace(); }
												}
											});
											views[1] = volumeSeekBar;
											dialog2.positiveAction = new Util.ActionItem();
											dialog2.positiveAction.text = new Util.ItemList<Object>(); dialog2.positiveAction.text.add(price3);
											dialog2.positiveAction.listener = new Util.ActionListener() { // 가격 감시 시작
												@Override
												public void onTouchEvent(final Util.ItemList<Object> data) {
													try {
														String price4 = (String) getItem(data, 0);
														// The price is kept as an int; 0 means no condition,
														// which is what cancel writes back.
														if(isUpper) { upperPrice = Util.parseInt(price4); } else { lowerPrice = Util.parseInt(price4); }
														// Releases the playing sound before replacing it, so
														// only one player per direction stays alive.
														if(isUpper) { if(aboveSound != null) { aboveSound.release(); aboveSound = null; } aboveSound = new SoundPlayer(); aboveSound.play(R.raw.btc_above, false, true); }
														else { if(bellSound != null) { bellSound.release(); bellSound = null; } bellSound = new SoundPlayer(); bellSound.play(R.raw.btc_below, false, true); }
														// CCTV 아이콘 추가
														if(container != null) {
															// The icon is added only once; later starts reuse
															// it.
															if(cctvIcon == null) {
																// Sized at 4% of screen width and 3% of screen
																// height.
																cctvIcon = backgroundPanel.addIcon(R.drawable.icon_cctv, percentOfInt(screenWidth, 4), percentOfInt(screenHeight, 3));
																cctvIcon.setPosition(container.getWidth() - cctvIcon.getIconWidth() - percentOfInt(screenWidth, 1), container.getHeight());
															}
														}
														if(english) { appState.showToast("Start price monitoring..."); } else { appState.showToast("가격 감시를 시작합니다..."); }
														showAdBanner(null);
													} catch(Exception e) { e.printStackTrace(); }
												}
											};
											dialog2.negativeAction = new Util.ActionItem();
											dialog2.negativeAction.listener = new Util.ActionListener() { // 감시 취소
												@Override
												public void onTouchEvent(Util.ItemList<Object> data) {
													try {
														// Cancel clears only the chosen direction; the other
														// condition and its sound stay as they are.
														if(isUpper) { if(aboveSound != null) { aboveSound.release(); aboveSound = null; } upperPrice = 0; }
														else { if(bellSound != null) { bellSound.release(); bellSound = null; } lowerPrice = 0; }
														if(english) { appState.showToast("Canceled"); } else { appState.showToast("취소했습니다"); }
													} catch(Exception e) { e.printStackTrace(); }
												}
											};
											if(english) { dialog2.show(true, 0, null, "start", "cancel", null, views); } else { dialog2.show(true, 0, null, "[ 시 작 ]", "[ 취 소 ]", null, views); }
											// 테스트 음성 재생
											if(isUpper) { aboveSound = new SoundPlayer(); aboveSound.play(R.raw.btc_above, true, true); }
											else { bellSound = new SoundPlayer(); bellSound.play(R.raw.btc_below, true, true); }
										} catch(Exception e) { e.printStackTrace(); }
									}
								};
								if(english) { helper.show(true, 0, null, "* Condition price entered:\n" + price2 + "WON\n\n* is this price right", "correct", "cancel"); } else { helper.show(true, 0, null, "* 입력한 조건 가격:\n" + price2 + "원\n\n* 이 가격이 맞습니까?", "맞습니다", "[ 취 소 ]"); }
							}
						}
					} catch(Exception e) { e.printStackTrace(); }
				}
			});
			views[2] = button;
			dialog2.show(true, 0, null, getCancelLabel(), null, null, views);
			// The numeric input rule is applied after the dialog is shown.
			setSignedDecimalInput(priceField);
			// 잠시 후 키보드 보이기
			final EditText priceField2 = priceField;
			// The keyboard is requested 200 ms after the dialog is shown, not at once.
			Util.DelayedTask delay = new Util.DelayedTask(); delay.listener = new Util.DataListener() {
				@Override
				public void onData(Util.ItemList<Object> data) {
					try { activity.showKeyboard(priceField2); } catch(Exception e) { e.printStackTrace(); }
				}
			}; delay.run(200L); 
		} catch(Exception e) { e.printStackTrace(); } 
	}
	AlertDialog dialog2;

	/**
	 * Returns false only when offline; otherwise true, even if ad setup throws. The ad manager is
	 * created once, then an interstitial is shown on every call.
	 */
	boolean startFadeIn() {
		try {
			if(!Util.isOnline(AppState.getInstance().appContext)) { return false; }
			if(activity != null) {
				if(activity.overlay == null) {
					activity.overlay = new AdManager(activity, activity.mainLayout, !activity.trialMode);
					activity.overlay.showBanner(0.0F);
					activity.overlay.loadInterstitial();
				}
				if(activity.overlay != null) {
					activity.overlay.showInterstitial();
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
		return true;
	}
	AlertDialog adDialog;

	/**
	 * pause sets isEnabled to true and resume sets it to false.
	 */
	public void pause() { isEnabled = true; }
	public void resume() { isEnabled = false; }

	// 광고 예고 대화상자: 닫히면 2초 후 광고 표시
	void showAdBanner(String message) {
		try {
			// A new notice replaces any earlier one, which is released first.
			if(adDialog != null) { adDialog.release(); }
			adDialog = new AlertDialog(activity);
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
							public void onData(Util.ItemList<Object> data) {
								try {
									if(adDialog != null) { adDialog.release(); adDialog = null; }
									startFadeIn();
								} catch(Exception e) { e.printStackTrace(); }
							}
						};
						// The ad starts 2 seconds after the notice is closed, and the notice is
						// released just before it.
						delay.run(2000L);
					} catch(Exception e) { e.printStackTrace(); }
				}
			};
			if(english) { adDialog.show(false, R.drawable.app_icon, "BitcoinCalculatorApp", null, null, null, views); }
			else { adDialog.show(false, R.drawable.app_icon, "비트코인계산기앱", null, null, null, views); }
		} catch(Exception e) { e.printStackTrace(); }
	}

	// 가격 라벨 초기화 (한국어/영어)
	void initPriceLabels() {
		try {
			// The guard keeps labels and the extra bottom padding from being added again on later
			// calls.
			if(basePanel.labels == null) {
				// -16777216 is 0xFF000000, opaque black in Android ARGB.
				basePanel.setLabelStyle(3.5F, -16777216);
				basePanel.labels = new Util.LabelArray(3);
				basePanel.labels.put(0, "비트코인 가격");
				basePanel.labels.put(1, "Bitcoin Price");
				basePanel.layoutLabels();
				basePanel.bottomPadding += percentOfInt(screenWidth, 1);
			}
		} catch(Exception e) { e.printStackTrace(); }
	}
}
