package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import java.io.InputStream;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {
	HostActivity activity;
	PopupDialog dialog;
	public boolean english;
	ViewFactory viewFactory;
	AppState appState;
	
	String currencyCode;

	String statusText;
	
	public void onBackupFileChosen(Util.PickedFile[] files)
	{
			try {
				// The do/while(false) is a breakable block. Any invalid input breaks out to the
				// "not selected" alert after the try, and the normal path returns at the end of
				// the block. An exception also reaches that alert after showCanceled, so the user
				// sees two messages.
				do {
					if (files == null || files.length <= 0 || files[0] == null || files[0].data == null)
						break;
					
					// A blank name is replaced by a placeholder so the confirm text still shows a
					// file line.
					if (Util.isBlank(files[0].fileName)) {
						String unkName = english ? "[no file name]" : "[파일 이름 없음]";
						files[0].fileName = unkName;
					}

					PopupDialog confirmDialog = new PopupDialog(this.activity);
					View[] views = new View[4];
					views[0] = viewFactory.createTextView(english ? "* selected file\n" + files[0].fileName + "\n\n↑ Check the selected file, and if the backup file (bitcalc_backup.dat) is selected normally, proceed with the restore (if you select another file, the restore will not work properly)" : "* 선택한 파일\n" + files[0].fileName + "\n\n↑ 선택한 파일을 확인하고 백업 파일(bitcalc_backup.dat)이 정상적으로 선택되었다면 복원을 진행하세요(다른 파일을 선택하면 복원이 정상적으로 되지 않습니다)");
					
					ButtonHolder reselectButton = new ButtonHolder(confirmDialog
						, english ? "Reselect backup file" : "백업 파일 재선택"
						, activity);
					reselectButton.action.listener = new Util.ActionListener(){
							@Override
							public void onTouchEvent(Util.ItemList<Object> fileObject) {
								try {
									PopupDialog dialogToClose = (PopupDialog) getItem(fileObject, 0);
									if (dialogToClose != null)
										dialogToClose.release();
									
									activity.openFilePicker(false);
								} catch (Exception e) {
									showError(e);
								}
								
							}
						};
					views[1] = reselectButton.button;
					
					// The backup data given here is read back as item 0 and cast to InputStream,
					// so this argument must stay the picked file's data. The reselect button
					// passes its dialog the same way, so its listener can close that dialog.
					ButtonHolder restoreButton = new ButtonHolder(files[0].data
						, english ? "Start restoring" : "복원 시작"
						, activity);
					restoreButton.action.listener = new Util.ActionListener(){
							@Override
							public void onTouchEvent(Util.ItemList<Object> items) {
								Util.TaskRunner t;
								
								try {
									// The shared dialog field holds the progress popup. The
									// finally block in the task releases it and sets it to null on
									// every outcome, including errors.
									dialog = resetHolder(dialog);
									dialog.show(false
										, 0
										, null
										, null
										, null
										, null
										, new View[] {viewFactory.createTextView(english ? "Restoring a backup file.\nPlease wait...\n" : "백업 파일을 복원하고 있습니다.\n잠시 기다려 주십시오...\n")});
									
									InputStream inputStream = (InputStream) getItem(items, 0);
									
									t = new Util.TaskRunner();
									t.action = new Util.ActionItem();
									t.action.items = new Util.ItemList<>();
									t.action.items.put(0, inputStream);
							
									t.action.listener = new Util.ActionListener(){
											@Override
											public void onTouchEvent(Util.ItemList<Object> items) {
												try {
													InputStream inputStream = (InputStream) getItem(items, 0);
													byte[] bytes = readAllBytes(inputStream);
													
													// A null read result is reported as an invalid
													// backup file and nothing is written.
													if (bytes == null) {
														String invaild = english ? "invalid bitcalc_backup.dat backup file" : "잘못된 bitcalc_backup.dat 백업 파일입니다";
														appState.showCanceled(invaild);
													} else {
														// The picked data is first saved to storagePath as
														// bakfromout.dat, then unzipped into storagePath
														// itself, so restored files land where the app reads
														// its state. The temporary archive is deleted only
														// when no entry fails.
														String error = Util.saveBytes(true, bytes, appState.storagePath, "bakfromout.dat", 0L);
														if (Util.isError(error)) {
															appState.showCanceled(error);
														} else {
															ZipUtil Unzip = new ZipUtil();
															int num_error = Unzip.unzip(appState.storagePath+"bakfromout.dat", appState.storagePath);
															// num_error is the number of entries the unzip could
															// not restore because of their path. Any value above
															// 0 shows that count instead of the completion
															// alert.
															if (num_error > 0) {
																String invaild_path = english ? num_error+" files could not be restored due to an incorrect file path. Please check the file path." : "잘못된 파일 경로의 문제로 "+num_error+"개의 파일을 복원하지 못했습니다.\n경로를 확인해 주십시오.";
																appState.showCanceled(invaild_path);
															} else {
																if (english) appState.showAlert("Restoration is completed");
																else appState.showAlert("복원이 완료됐습니다");
																Util.deleteFile(appState.storagePath+"bakfromout.dat");
															}
														}
													}
												} catch (Exception e) {
													showError(e);
												} finally {
													if (dialog != null) {
														dialog.release();
														dialog = null;
													}
												}
											}
												
										};
										
									t.run();
								} catch (Exception e) {
									showError(e);
								}
							}
						};
					views[2] = restoreButton.button;
					
					if (english) confirmDialog.show(true, 0, "Check selected file", "close", null, null, views);
					else confirmDialog.show(true, 0, "선택한 파일 확인", "[ 닫 기 ]", null, null, views);
					return;
				} while (false);
			} catch (Exception e) {
				e.printStackTrace();
				appState.showCanceled(e.getMessage());
			}
			
			if (english) appState.showAlert("Canceled: bitcalc_backup.dat backup file not selected");
			else appState.showAlert("취소됨: bitcalc_backup.dat 백업 파일이 선택되지 않았습니다");
					
	}

	void showMessageDialog(boolean bCancelable, String title, String message)
	{
		try {
			// A null message is shown as empty text.
			if (message == null)
				message = "";
			
			PopupDialog dialog = new PopupDialog(this.activity);
			View[] views = new View[] {viewFactory.createTextView(message)};
			if (this.english) dialog.show(bCancelable, 0, title, "close", null, null, views);
			else {
				// In Korean, a cancelable dialog's close label uses parentheses and a
				// non-cancelable one uses brackets.
				if(bCancelable) dialog.show(bCancelable, 0, title, "( 닫 기 )", null, null,views);
				else dialog.show(bCancelable, 0, title, "[ 닫 기 ]", null, null , views);
			}
		} catch (Exception e) {
			showError(e);
		}
	}
	
	void showGuideMenu() throws Exception {
		PopupDialog menuDialog = new PopupDialog(this.activity);
		// The four slots are the status text, the language button, the backup/restore row and the
		// manual/update row, in that order.
		final View[] views = new View[] {
			null,
			null,
			null,
			null,
		};
		
		// A blank status is replaced by a single space before it becomes the first view.
		if (Util.isBlank(statusText)) statusText = " ";
		views[0] = viewFactory.createTextView(statusText);

		ButtonHolder languageButton = new ButtonHolder(menuDialog
		,"Language"
		,activity);
		languageButton.action.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					PopupDialog dialog_korean = (PopupDialog) getItem(items, 0);
					PopupDialog dialog = new PopupDialog(activity);
					
					View[] views = new View[] {null};
					
					LinearLayout pinLayout = new LinearLayout(activity);
					ButtonHolder koreanButton = new ButtonHolder(dialog
						, "한국어"
						, activity);
					// Item 0 is the language dialog and item 1 is the guide menu. This lets
					// choosing a language close both popups. The menu must then be reopened to be
					// rebuilt in the new language.
					koreanButton.putItem(1, dialog_korean);
					koreanButton.action.listener = new Util.ActionListener(){
						@Override
						public void onTouchEvent(Util.ItemList<Object> items) {
							try {
								PopupDialog dialog_language = (PopupDialog) getItem(items, 0);
								PopupDialog dialog_korean = (PopupDialog) getItem(items, 1);
								
								// Only views built after this change use the new language. Views
								// already on screen keep their text.
								english = false;
								appState.showToast("성공: 적용");
								
								// In lang.dat, flag 1 stores Korean and the English button stores
								// 2. Both buttons write the same file, so the last choice wins.
								Util.saveFlag((byte) 1, appState.storagePath, "lang.dat", 0);

								if (dialog_language != null)
									dialog_language.release();

								if (dialog_korean != null)
									dialog_korean.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						};
					pinLayout.addView(koreanButton.button);
					
					ButtonHolder englishButton = new ButtonHolder(dialog
						, "English"
						, activity);
					englishButton.putItem(1, dialog_korean);
					englishButton.action.listener = new Util.ActionListener(){
						@Override
						public void onTouchEvent(Util.ItemList<Object> items) {
							try {
								PopupDialog dialog_language = (PopupDialog) getItem(items, 0);
								PopupDialog dialog_korean = (PopupDialog) getItem(items, 1);
								
								english = true;
								appState.showToast("Success: appied");
								
								Util.saveFlag((byte) 2, appState.storagePath, "lang.dat", 0);

								if (dialog_language != null)
									dialog_language.release();

								if (dialog_korean != null)
									dialog_korean.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						};
					pinLayout.addView(englishButton.button);
					
					views[0] = pinLayout;
					
					dialog.show(false, 0, null, getCancelLabel(), null, null, views);
				} catch (Exception e) {
					showError(e);
				}
			}
		};
		views[1] = languageButton.button;
		
		LinearLayout twoButtonsLayout = new LinearLayout(activity);
		views[2] = twoButtonsLayout;
		
		// These buttons get null as their first argument, and their listeners never read item 0.
		ButtonHolder backupButton = new ButtonHolder(null
			, english ? "backup" : "백 업"
			, activity);
		backupButton.action.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					showBackupMenu();
				} catch (Exception e) {
					showError(e);
				}
			}
		};
		twoButtonsLayout.addView(backupButton.button);
		 
		ButtonHolder restoreButton = new ButtonHolder(null
			, english ? "restore" : "복 원"
			, activity);
		restoreButton.action.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					showRestoreMenu();
				} catch (Exception e) {
					showError(e);
				}
			}
		};
		twoButtonsLayout.addView(restoreButton.button);
		
		LinearLayout checkLayout = new LinearLayout(activity);
		views[3] = checkLayout;
		
		ButtonHolder manualButton = new ButtonHolder(null
			, english ? "manual" : "매뉴얼"
			, activity);
		manualButton.action.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					dialog = resetHolder(dialog);
					dialog.show(false
						, 0
						, null
						, null
						, null
						, null
						, new View[] {viewFactory.createTextView(english ? "Creating a manual.\nPlease wait...\n" : "매뉴얼을 생성하고 있습니다.\n잠시 기다려 주십시오...\n")});
					
					Util.TaskRunner t = new Util.TaskRunner();
					t.action = new Util.ActionItem();
					// The task applies the selected currency when one is set. Otherwise it loads
					// prices.
					t.action.listener = new Util.ActionListener(){
						@Override
						public void onTouchEvent(Util.ItemList<Object> items) {
							try {
								if (currencyCode != null)
									applyCurrency();
								else
									loadPrices();
							} catch (Exception e) {
								showError(e);
							}
						}		
					};
					
					t.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		checkLayout.addView(manualButton.button);
		
		ButtonHolder updateNoteButton = new ButtonHolder(null
			, english ? "Update note" : "업데이트 사항"
			, activity);
		updateNoteButton.action.listener = new Util.ActionListener(){
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					showMessageDialog(false
						, english ? "Update Note" : "업데이트 사항"
						, getReleaseNotes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		checkLayout.addView(updateNoteButton.button);
		
		if (english) menuDialog.show(false, 0, "guide menu", "close", null, null, views);
		else menuDialog.show(false, 0, "가이드 메뉴", "[ 닫 기 ]", null, null, views);
	}

}
