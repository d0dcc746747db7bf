package com.jalbevex.coincalc;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitcoinCalcView extends SurfaceView implements SurfaceHolder.Callback {

	HostActivity activity;
	public boolean english;

	AppState appState;

	ViewFactory viewFactory;
	AlertDialog alertDialog;

	/**
	 * Shown after a successful backup. Its button hands bitcalc_backup.dat to the callback so it
	 * can be copied out of the app's storage.
	 */
	void showBackupSavedMenu() throws Exception
	{
		AlertDialog alertDialog = new AlertDialog(this.activity);
		View[] views=new View[2];
		String content = english
				? "A backup file called bitcalc_backup.dat has been created.\n"
						+ "Send this file out of the phone.\n"
						+ "(email (write to me) or cloud)\n"
						+ "After replacing the phone, save the backup file on the new phone.\n"
						+ "if you download and install the Bitcoin calculator app from the App Store and load the backup file from the restore menu, you can use the user values used in the old phone as it is in the new phone."
						: "bitcalc_backup.dat 라는 백업 파일을 생성하였습니다.\n"
								+"이 파일을 폰 외부로 보냅니다.\n"
								+"(이메일(내게쓰기) 또는 클라우드)\n"
								+"폰 교체 후 새 폰에 백업 파일을 저장합니다.\n"
								+"앱스토어에서 비트코인 계산기 앱을 다운로드하여 설치하고 복원 메뉴에서 백업 파일을 불러오면 이전 폰에서 쓰던 사용자 값들을 새 폰에서도 그대로 사용할 수 있습니다.";

		views[0] = viewFactory.createTextView(content);
		String adCaption = english ? "Save the bitcalc_backup.dat backup file to your desired location"
				: "bitcalc_backup.dat 백업 파일을 원하는 위치에 저장";
		AdDialog adDialog = new AdDialog(null, adCaption, this.activity);
		adDialog.handler.listener = new Util.ActionListener() {
			@Override
			public void onTouchEvent(Util.ItemList<Object> items) {
				try {
					// The callback is created on the first press and reused after that.
					if (appState.callback == null)
					{
						appState.callback = new AppCallback(activity);
					}
					appState.callback.backupFile(appState.storagePath, "bitcalc_backup.dat");
				} catch (Exception e) {
					showError(e);
				}
			}
		};
		views[1] = adDialog.button;
		if (english)
		{
			alertDialog.show(true, 0, "backup completed", "close", null, null, views);
		}
		else
		{
			alertDialog.show(true, 0, "백업 완료", "[ 닫 기 ]", null, null, views);
		}
		
	}

	void performBackup() throws Exception
	{
		alertDialog = resetHolder(alertDialog);
		View[] views = new View[1];
		if (english)
		{
			views[0] = viewFactory.createTextView("Backing up.\nPlease wait...\n");
		}
		else
		{
			views[0] = viewFactory.createTextView("백업 중입니다.\n잠시 기다려 주십시오...\n");
		}
		alertDialog.show(false, 0, null, null, null, null, views);

		TaskRunner taskRunner = new Util.TaskRunner();
		taskRunner.action = new Util.ActionItem();
		taskRunner.action.listener = new Util.ActionListener() {
			@Override
			public void onTouchEvent(Util.ItemList<Object> param) {
				try {

					// Files holding the user's saved values
					String[] valueFileList = {"values.dat", "lastbtc.dat"};
					// The first pass only counts existing files so the array can be sized exactly.
					// With only lastbtc.dat present, the array has length 1.
					int toBackupCount = 0;
					for (int i = 0; i < valueFileList.length; i++)
					{
						// The file name is appended directly, so storagePath must already end with
						// a path separator.
						String filePath = appState.storagePath + valueFileList[i];
						if (Util.fileExists(filePath))
						{
							toBackupCount++;
						}
					}
					if (toBackupCount > 0)
					{
						int idx = 0;
						String[] targetFileList = new String[toBackupCount];
						for (int i = 0; i < valueFileList.length; i++)
						{
							String filePath = appState.storagePath + valueFileList[i];
							if (Util.fileExists(filePath))
							{
								targetFileList[idx] = filePath;
								idx++;
							}
						}
						ZipUtil zipUtil = new ZipUtil();
						String destFilePath = appState.storagePath + "bitcalc_backup.dat";
						// Any earlier backup is deleted first, so the length check below measures
						// only the archive written by this run.
						if (Util.fileExists(destFilePath))
						{
							Util.deleteFile(destFilePath);
						}
						zipUtil.compressFiles(targetFileList, destFilePath);
						long fileLength = Util.fileLength(destFilePath);
						// An empty or missing archive counts as a failed backup and is reported
						// with code 1840.
						if (fileLength > 0)
						{
							showBackupSavedMenu();
						}
						else
						{
							appState.showUndefinedError(1840);
						}
						// Returning here still runs the finally block, so the wait dialog is
						// closed on success too.
						return;
					}
					else
					{
						// With no saved values, no archive is written and any earlier backup file
						// is left untouched.
						if (english)
						{
							appState.showCanceled(
									"No user saved values. There is no data to back up, so no backup is required.");
						}
						else
						{
							appState.showCanceled("사용자가 저장한 값이 없습니다.\n"
									+ "백업할 데이터가 없으므로 백업이 필요하지 않습니다.");
						}
					}
				} catch (Exception e) {
					showError(e);
				} finally {

					if (alertDialog != null) {
						alertDialog.release();
						alertDialog = null;
					}
				}
			}
		};
		taskRunner.run();
	}

	void showBackupMenu() throws Exception
	{
		AlertDialog alertDialog = new AlertDialog(this.activity);
		View[] views=new View[2];
		String content = english
				? "This is a menu that helps the user to use the data used in the previous phone as it is in the new phone by backing up the values saved by the user "
				+ "when replacing the phone and restoring it in the new phone"
				: "폰 교체 시 사용자가 저장한 값들을 백업하고 교체한 새 폰에서 복원하여 이전 폰에서 쓰던 데이터를 새 폰에서도 그대로 쓸 수 있도록 돕는 메뉴입니다";

		views[0] = viewFactory.createTextView(content);
		String adCaption = english ? "start backup" : "백업 시작";
		AdDialog adDialog = new AdDialog(null, adCaption, this.activity);
		adDialog.handler.listener = new Util.ActionListener() {
			@Override
			public void onTouchEvent(Util.ItemList<Object> param) {
				try {
					performBackup();
				}
				catch (Exception e) {
					showError(e);
				}
			}
		};
		views[1] = adDialog.button;
		if (english)
		{
			alertDialog.show(false, 0, "backup menu", "close", null, null, views);
		}
		else
		{
			alertDialog.show(false, 0, "백업메뉴", "[ 닫 기 ]", null, null, views);
		}
		
	}

	void showRestoreMenu() throws Exception
	{
		AlertDialog alertDialog = new AlertDialog(this.activity);
		View[] views=new View[2];
		String content = english
				? "This is a menu that reads the bitcalc_backup.dat backup file created on the previous phone and applies it to the current phone"
				: "이전 폰에서 생성한 bitcalc_backup.dat 백업 파일을 읽어서 현재 폰에 적용하는 메뉴입니다";

		views[0] = viewFactory.createTextView(content);
		String adCaption = english ? "Load a bitcalc_backup.dat backup file" : "bitcalc_backup.dat 백업 파일 가져오기";
		AdDialog adDialog = new AdDialog(null, adCaption, this.activity);
		adDialog.handler.listener = new Util.ActionListener() {
			@Override
			public void onTouchEvent(Util.ItemList<Object> param) {
				try {
					// Opens the file picker so the user can choose the backup file to restore.
					activity.openFilePicker(false);
				} catch (Exception e) {
					showError(e);
				}
			}
		};
		views[1] = adDialog.button;
		if (english)
		{
			alertDialog.show(false, 0, "restore menu", "close", null, null, views);
		}
		else
		{
			alertDialog.show(false, 0, "복원 메뉴", "[ 닫 기 ]", null, null, views);
		}
	
	}

	/**
	 * Reads the stream to its end without closing it. Returns null for a null stream or on any
	 * read error, so callers must handle null.
	 */
	byte[] readAllBytes(InputStream inputStream) {
		
		if (inputStream != null)
		{
		    try {
		        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		        byte[] buffer = new byte[1024];
		        int bytesRead;
	
		        // Read the input stream into the buffer and write it to the output stream
		        while ((bytesRead = inputStream.read(buffer)) > -1) {
		            outputStream.write(buffer, 0, bytesRead);
		        }
	
		        // Ensure that all data has been written to the output stream
		        outputStream.flush();
	
		        // Convert the output stream to a byte array and return it
		        return outputStream.toByteArray();
		    } catch (Exception ex) {
		        ex.printStackTrace();
		        return null;
		    }
		}
		else
		{
			return null;
		}
	}
}
