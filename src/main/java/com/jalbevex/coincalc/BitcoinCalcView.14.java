package com.jalbevex.coincalc;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {

	SoundPlayer aboveSound;
	SoundPlayer bellSound;
	public int upperPrice;
	PopupDialog dialog;
	public int lowerPrice;
	ControlPanel.Button2 basePanel;
	public int basePrice;
	ControlPanel.Button2 cctvIcon;
	public boolean english;
	PopupDialog alertDialog;
	AppState appState;
	HostActivity activity;
	ViewFactory viewFactory;

	void updatePrice(String paramBuf, boolean nosound, boolean first) {
		try {
			if(basePanel != null) {
				String p2 = Util.formatPrice(paramBuf, true);
				String ds = Util.currentDate(true);
				byte[] encDat = null;
				new PriceFileWriter(p2, ds).write();
				// The encoded copy is written only when a quote exists and the update is not
				// silent.
				if(basePanel.quote != null) {
					if(!nosound) {
						try {
							if(Util.isNotEmpty(p2)) {
								String price = p2;
								if(Util.isNotEmpty(ds)) price = p2+"\n"+ds;
								encDat = Util.encode(price);
								if(encDat != null)
									Util.writeFile(encDat, appState.storagePath, "lastbtc.dat", 0L);
							}
						} catch(Exception ee) {
							ee.printStackTrace();
						}
					}
				}
			}

			// This is parsed from the raw input, not from p2. If it throws, the outer catch skips
			// both alarm checks for this update.
			basePrice = Util.parsePrice(paramBuf);

			// Only the first update releases the pending dialog.
			if(first) {
				try {
					if(dialog != null) {
						dialog.release();
						dialog = null;
					}
				} catch(Exception e2) {
					e2.printStackTrace();
				}
			}

			if(!nosound) {
				if (english)
					new AlertDialogHelper(appState.appContext).show("Completed: Bitcoin price updated");
				else
					new AlertDialogHelper(appState.appContext).show("\uc131\uacf5: \ube44\ud2b8\ucf54\uc778 \uac00\uaca9 \uac31\uc2e0");
			}

			// rising above the upper limit starts the alarm, dropping back resets it
			if(upperPrice > 0 && aboveSound != null) {
				// >= means a price exactly at the upper limit already sounds the alarm, while the
				// lower limit check is strict.
				if(basePrice >= upperPrice) {
					// Only one alarm plays at a time: the falling alarm is silenced before the
					// rising one starts.
					if(bellSound != null && bellSound.isPlaying()) bellSound.stop();
					// The popup is built only when the alarm starts, so repeated updates above the
					// limit keep one dialog instead of reopening it.
					if(!aboveSound.isPlaying()) {
						aboveSound.start(true);
						// alertDialog is shared by both alarms, so any open one is released before
						// the new one takes its place.
						if(alertDialog != null) {
							alertDialog.release();
							alertDialog = null;
						}

						alertDialog = new PopupDialog(activity);
						View views[] = new View[2];
						String ds = Util.currentDate(true);
						String tp = Util.formatPrice(upperPrice+"", true);
						if(english) {
							views[0] = viewFactory.createTextView(ds+"\nBitcoin price has risen above the conditional price\n\n* Condition price:\n"+tp+"WON");
						} else {
							views[0] = viewFactory.createTextView(ds+"\n\ube44\ud2b8\ucf54\uc778 \uac00\uaca9\uc774 \uc870\uac74 \uac00\uaca9 \uc774\uc0c1\uc73c\ub85c \uc0c1\uc2b9\ud588\uc2b5\ub2c8\ub2e4\n\n* \uc870\uac74 \uac00\uaca9:\n"+tp+"\uc6d0");
						}

						Button abtn = viewFactory.createButton(english ? "Stop voice guidance and price monitoring" : "\uc74c\uc131 \uc548\ub0b4 \ubc0f \uac00\uaca9 \uac10\uc2dc \uc911\uc9c0");
						abtn.setOnClickListener(new View.OnClickListener( ) {
							@Override
							public void onClick(View v) {
								try {
									// Zeroing the limit turns off the upper check, which runs only
									// while upperPrice > 0.
									upperPrice = 0;

									if(aboveSound != null) {
										aboveSound.release();
										aboveSound = null;
									}

									if(alertDialog != null) {
										alertDialog.release();
										alertDialog = null;
									}

									// The icon is released only when no limit is left active.
									if(lowerPrice == 0 && cctvIcon != null) {
										cctvIcon.release();
										cctvIcon = null;
									}

									if(english)
										appState.showToast("Stop monitoring the price");
									else
										appState.showToast("\uac00\uaca9 \uac10\uc2dc\ub97c \uc911\ub2e8\ud569\ub2c8\ub2e4");
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
						views[1] = abtn;
						if(english) {
							alertDialog.show(true, 0, "\u25b2 price has risen", "close", null, null, views);
						} else {
							alertDialog.show(true, 0, "\u25b2 \uac00\uaca9 \uc0c1\uc2b9", "[ \ub2eb \uae30 ]", null, null, views);
						}
					}
				} else if(aboveSound.isPlaying()) {
					if(aboveSound != null) {
						aboveSound.release();
						aboveSound = null;
					}
					// When the price comes back under the limit, the player is replaced with a
					// freshly loaded one so the next crossing can start it again.
					aboveSound = new SoundPlayer();
					aboveSound.load(R.raw.btc_above, false, true);

					if(alertDialog != null) {
						alertDialog.release();
						alertDialog = null;
					}
				}
			}

			// falling below the lower limit starts the alarm, rising back resets it
			if(lowerPrice > 0 && bellSound != null) {
				if(basePrice < lowerPrice) {
					if(aboveSound != null && aboveSound.isPlaying()) aboveSound.stop();
					if(!bellSound.isPlaying()) {
						bellSound.start(true);
						if(alertDialog != null) {
							alertDialog.release();
							alertDialog = null;
						}

						alertDialog = new PopupDialog(activity);
						View views[] = new View[2];
						String ds = Util.currentDate(true);
						String tp = Util.formatPrice(lowerPrice+"", true);
						if(english) {
							views[0] = viewFactory.createTextView(ds+"\nBitcoin price has fallen below the conditional price\n\n* Condition price:\n"+tp+"WON");
						} else {
							views[0] = viewFactory.createTextView(ds+"\n\ube44\ud2b8\ucf54\uc778 \uac00\uaca9\uc774 \uc870\uac74 \uac00\uaca9 \ubbf8\ub9cc\uc73c\ub85c \ud558\ub77d\ud588\uc2b5\ub2c8\ub2e4\n\n* \uc870\uac74 \uac00\uaca9:\n"+tp+"\uc6d0");
						}

						Button abtn = viewFactory.createButton(english ? "Stop voice guidance and price monitoring" : "\uc74c\uc131 \uc548\ub0b4 \ubc0f \uac00\uaca9 \uac10\uc2dc \uc911\uc9c0");
						abtn.setOnClickListener(new View.OnClickListener( ) {
							@Override
							public void onClick(View v) {
								try {
									lowerPrice = 0;

									if(bellSound != null) {
										bellSound.release();
										bellSound = null;
									}

									if(alertDialog != null) {
										alertDialog.release();
										alertDialog = null;
									}

									if(upperPrice == 0 && cctvIcon != null) {
										cctvIcon.release();
										cctvIcon = null;
									}

									if(english)
										appState.showToast("Stop monitoring the price");
									else
										appState.showToast("\uac00\uaca9 \uac10\uc2dc\ub97c \uc911\ub2e8\ud569\ub2c8\ub2e4");
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
						views[1] = abtn;
						if(english) {
							alertDialog.show(true, 0, "\u25bd price went down", "close", null, null, views);
						} else {
							alertDialog.show(true, 0, "\u25bd \uac00\uaca9 \ud558\ub77d", "[ \ub2eb \uae30 ]", null, null, views);
						}
					}
				} else if(bellSound.isPlaying()) {
					if(bellSound != null) {
						bellSound.release();
						bellSound = null;
					}

					bellSound = new SoundPlayer();
					bellSound.load(R.raw.btc_below, false, true);

					if(alertDialog != null) {
						alertDialog.release();
						alertDialog = null;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cuts at the first '.' without rounding: "12345.67" gives "12345" and ".5" gives "". An empty
	 * string or one with no '.' comes back unchanged.
	 */
	String stripDecimals(String p) {
		if(p == null) return null;

		try {
			int len = p.length();
			if(len >= 1) {
				for(int n = 0;n < len;n++) {
					if(p.charAt(n) == '.') return p.substring(0, n);
				}
			} else return p;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return p;
	}
}
