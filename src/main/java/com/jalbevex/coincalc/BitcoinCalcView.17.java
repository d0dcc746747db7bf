package com.jalbevex.coincalc;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import java.math.BigDecimal;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	public boolean drawEnabled = true;
	public RenderThread renderThread;
	AppState appState;
	HostActivity activity;
	long lastUpdateTime = 0L;
	public boolean english = false;
	Util.Cursor2 cursor;

	Util.ItemList<CalcModel.Button2> activePanels;
	Util.ItemList<CalcModel.Button2> otherItems;

	/**
	 * Stable reorder by itemOrder: each pass from 0 to the largest order re-adds matching items in
	 * their snapshot order, so orders 2,0,2,1 come out as 0,1,2,2 with the two 2s keeping their
	 * relative order. A null snapshot leaves the list untouched.
	 */
	public void reorderItems() {
		try {
			Util.ItemList<CalcModel.Button2> buttonsIterator = activePanels.snapshot();
			if (buttonsIterator == null) {
				return;
			}
			Util.Cursor2 subcursor = new Util.Cursor2();
			int maxOrder = 0;
			CalcModel.Button2 subbutton = null;
			while ((subbutton = activePanels.next(subcursor)) != null) {
				if (maxOrder < subbutton.itemOrder) {
					maxOrder = subbutton.itemOrder;
				}
			}
			activePanels.clear();
			for (int i = 0; i < maxOrder + 1; i++) {
				subcursor = new Util.Cursor2();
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
	 * Same stable reorder as reorderItems, keyed on otherOrder.
	 */
	public void reorderOtherItems() {
		try {
			Util.Cursor2 subcursor = new Util.Cursor2();
			int maxOrder = 0;
			CalcModel.Button2 subbutton = null;
			while ((subbutton = otherItems.next(subcursor)) != null) {
				if (maxOrder < subbutton.otherOrder) {
					maxOrder = subbutton.otherOrder;
				}
			}
			Util.ItemList<CalcModel.Button2> buttonsIterator = otherItems.snapshot();
			if (buttonsIterator == null) {
				return;
			}
			otherItems.clear();
			for (int i = 0; i < maxOrder + 1; i++) {
				subcursor = new Util.Cursor2();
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

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		try {
			if (renderThread != null) {
				renderThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Returns only once the render thread has ended; interrupts are swallowed and the join is
		// retried.
		if (renderThread != null) {
			boolean retry = true;
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public int percentOfInt(int value, int percent) {
		// Multiplies before dividing so small percentages keep precision; 250 at 15 percent gives
		// 3750 / 100 = 37, truncated.
		int percentOfValue = (value * percent) / 100;
		return percentOfValue;
	}

	public void stopRender() {
		if (renderThread == null) {
			return;
		}
		// Cleared before the join so the run loop can leave; the field is then nulled so
		// startRender builds a new thread, since a Thread cannot be started twice.
		drawEnabled = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		renderThread = null;
	}

	public void startRender() {
		try {
			drawEnabled = true;
			if (renderThread == null) {
				renderThread = new RenderThread(holder);
				// Without a valid surface the thread is only created here, and surfaceCreated
				// starts it once the surface exists.
				if (holder.getSurface().isValid()) { // Surface 준비 완료 여부 확인
					renderThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public float percentOfFloat(float value, float percent) {
		// For example, 80 at 12.5 percent gives 10.0.
		return value * percent / 100.0F;
	}

	class RenderThread extends Thread {
		public RenderThread(SurfaceHolder surfaceHolder) {
			// Assigns the enclosing view's holder field, which run() then locks on.
			holder = surfaceHolder;
		}

		boolean paused = false;

		@Override
		public void run() {
			Canvas canvas = null;
			while (drawEnabled) {
				try {
					canvas = holder.lockCanvas();
					synchronized (holder) {
						// Rechecked under the lock because stopRender may clear drawEnabled after
						// the loop test.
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
					// Posting in finally releases the canvas even when drawing throws.
					if (canvas != null) {
						try {
							holder.unlockCanvasAndPost(canvas);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				synchronized (this) {
					// A paused thread waits on its own monitor and resumes only when something
					// notifies this thread object.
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

		public void drawFrame(Canvas canvas) {
			if (canvas == null)
				return;
			try {
				if (activePanels != null) {
					// Each frame walks the list from the head; removed buttons are dropped during
					// the walk.
					cursor.index = 0;
					while (true) {
						CalcModel.Button2 subbutton = activePanels.next(cursor);
						if (subbutton == null) {
							break;
						}
						if (subbutton.isRemoved()) {
							activePanels.remove(subbutton);
							continue;
						}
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
		public Util.ActionItem handler;
		public Button button;

		public ButtonHolder(Object value, String txt, Context context) {
			try {
				button = new Button(context);
				if (Util.hasText(txt)) {
					button.setText(txt);
				}
				bindClick();
				handler = new Util.ActionItem();
				// initiate handler
				if (value != null) {
					handler.items = new Util.ItemList<Object>();
					// The constructor value always sits at index 0.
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
					// The listener reads handler at click time, so a handler set or released later
					// takes effect, and a null handler makes clicks do nothing.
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

	class CurrencyAmount {
		BigDecimal amount;
		char operator;
	}

	class ExchangeRateUpdater {
		public Util.ActionItem doneHandler;
		public Util.ActionItem fallbackHandler;

		public void fetchExchangeRate() {
			try {
				if (!Util.isConnected(appState.appContext)) {
					if (english) {
						(new MessageDialog(appState.appContext)).showDialog("fail", "Cannot request data because not connected to the internet", "close");
					} else {
						(new MessageDialog(appState.appContext)).showDialog("실패", "인터넷 미연결, 데이터 요청 불가", "[ 닫 기 ]");
					}
					// Thrown so the outer catch still runs doneHandler.
					throw new Exception("not connected internet");
				} else {
					// check time limit
					if (lastUpdateTime > 0L) {
						long rem = System.currentTimeMillis() - lastUpdateTime;
						// 600000 ms is ten minutes; an update four minutes ago leaves 360000 ms,
						// six minutes, to wait.
						if (rem < 600000L) {
							Util.CooldownTimer timer = new Util.CooldownTimer();
							timer.remaining = 600000L - rem;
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
				// The request runs off the calling thread, as Android rejects network access on
				// the main thread.
				Thread thread = new Thread() {
					public void run() {
						try {
							RateRequest request = new RateRequest();
							request.onSuccess = new Util.DataListener() {
								@Override
								public void onLoaded(Util.ItemList<Object> items) {
									try {
										String input = (String) getItem(items, 0);
										// The rate is the text between USDKRW":[ and the next
										// comma.
										String rate = Util.extractValue(input,0,"USDKRW\":[", ",");
										if(Util.hasText(rate)) {
											showExchangeRate(rate);
											if (english) {
												(new MessageDialog(appState.appContext)).showMessage("Completed: Updated USD exchange rate");
											} else {
												(new MessageDialog(appState.appContext)).showMessage("완료: 달러 환율을 갱신했습니다");
											}
											// Set only after a rate was found, so a response
											// without one starts no cooldown.
											lastUpdateTime = System.currentTimeMillis();
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// doneHandler runs whether or not the rate could be shown.
										try{
											if(doneHandler != null) {
												doneHandler.execute();
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}
							};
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

}
