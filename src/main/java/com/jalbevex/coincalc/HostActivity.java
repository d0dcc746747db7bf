/*
 * Hosts the calculator screen and connects its custom view to the platform. On creation it stores
 * this context and the storage path in the shared AppState singleton and sets flags that depend on
 * the Android version. It then shows a terms dialog, or the main layout if an agreement marker
 * file already exists under the storage path. After that it serves the view with permission
 * requests and results, file picking through startActivityForResult, web search, the soft keyboard
 * and music volume. Back presses run in order: close the memo list, offer a dialog that saves
 * options as small integer files, then go to a permission check or the quit dialog, where exitApp
 * releases the view and ends the process.
 */
package com.jalbevex.coincalc;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.InputStream;
import java.util.Objects;

public class HostActivity extends Activity
{
    /**
     * Null until showMainScreen creates it and null again after exitApp, which is why the
     * lifecycle, result and back-press paths test it before use.
     */
    public BitcoinCalcView contentView;
    public RelativeLayout mainLayout;
    /**
     * Self-reference set first in onCreate so that the anonymous listeners and the dialog helpers
     * built inside them can reach the activity.
     */
    HostActivity activity;
    /**
     * Process-wide singleton; onCreate fills in its context and storage path before any file is
     * checked, and every file read or write here builds paths from that storage path.
     */
    AppState appState;
    private PermissionHelper permissionHelper;
    /**
     * Built in showMainScreen with a maximum of 100; updateSeekBar can change the maximum later,
     * and its progress reaches the view through the listener set there.
     */
    Util.SeekBarController seekBarController;
    /**
     * Created at most once by showOverlay; the pause, resume and destroy callbacks forward to it
     * only when it exists.
     */
    AdManager overlay;
    /**
     * Fetched from the system on first use by either keyboard method and kept for later calls.
     */
    InputMethodManager inputMethodManager;
    /**
     * Fetched lazily by whichever volume method runs first, then reused by all three.
     */
    AudioManager audioManager;
    /**
     * Starts true; while true, showMainScreen skips the device-name lookup, and showOverlay passes
     * the inverse to the ad manager.
     */
    public boolean trialMode = true;
    /**
     * Cleared when the user cancels the quit dialog; no code in this class sets it to true.
     */
    public boolean quitPending;
    /**
     * Code 100 tags the storage request made by the save-options dialog, so that
     * onRequestPermissionsResult can finish that save once the grant arrives; the parameters of
     * onActivityResult and onRequestPermissionsResult shadow this field, which the latter reads as
     * this.requestCode.
     */
    final int requestCode = 100;
    /**
     * Mirrors the save dialog's checkbox: true means the two price files are written along with
     * the timer file, either at once or after request 100 is granted; each path resets it to false
     * once used or denied.
     */
    private boolean pendingSave;
    /**
     * Request code of the file picker; onActivityResult tests it before the callback's pick and
     * camera codes.
     */
    int fileRequestCode = 28345;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);
            activity = this;
            Context context = this;
            // AppState must hold the context and storage path before the agreement file check
            // below, because that check builds its path from storagePath.
            appState = AppState.getInstance();
            appState.appContext = context;
            appState.initStoragePath();
            // On Android 10 and above the state is marked cached and gets a callback, which
            // onActivityResult consults for its pick and camera codes. Android 6 to 9 set verbose
            // instead, and below 6 neither is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appState.cached = true;
                appState.callback = new AppCallback(this);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                appState.verbose = true;
            }

            // Only the accept button of the terms dialog writes this marker, on its no-permission
            // path, so once it exists later launches skip the terms and go straight to the main
            // screen.
            if (Util.fileExists(appState.storagePath + "agreed.dat")) {
                showMainScreen();
            }
            else {
                showTerms(null, null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the main layout, adds the custom view to it and creates the seek bar with its
     * listener. buildScreen is called last, once the view is in the layout and the seek bar
     * exists. It runs after onCreate finds the marker, after the terms are accepted, and after any
     * answer to request 1.
     */
    private void showMainScreen() {

        try {
            setContentView(R.layout.activity_main);
            mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);

            // The device name is read only outside trial mode. Three listed model names turn
            // animations off globally through Util.animationsEnabled, and a null name is replaced
            // with a fixed placeholder so that the name is not left null.
            if (!trialMode) {
                appState.name = Util.getDeviceName();
                if (appState.name != null) {
                    if (appState.name.equals("Samsung SM-G935S") || appState.name.equals("Samsung SM-N950N") || appState.name.equals("Samsung SM-G950N")) {
                        Util.animationsEnabled = false;
                    }
                }
                else {
                    appState.name = "NullDevice";
                }
            }

            contentView = new BitcoinCalcView(this, this);
            mainLayout.addView(contentView);

            seekBarController = new Util.SeekBarController(this, mainLayout, appState.percentOf(appState.screenWidth, 75), appState.percentOf(appState.screenHeight, 3), 100);
            seekBarController.setSeekListener(new Util.SeekListener() {
                // The first element of the data array is taken as the change; a null array or a
                // change of zero or less never reaches the view, so a progress of 0 shows nothing.
                public void onProgress(int[] data) {
                    try {
                        if (data != null) {
                            int change = data[0];
                            if (change > 0 && contentView != null) {
                                contentView.showPercentChange(change);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                SeekBar seekbar = seekBarController.getSeekBar();
                if (seekbar != null) {
                    // Gives the seek bar an accessibility label; this is wrapped in its own try so
                    // that a failure here does not stop buildScreen below from running.
                    seekbar.setContentDescription("Font size and price adjustment bar");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            contentView.buildScreen();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the ad manager on the first call only, then loads an interstitial and shows the
     * banner; later calls do nothing. It passes mainLayout, which only showMainScreen assigns.
     */
    public void showOverlay() {
        try {
            if (overlay == null) {
                overlay = new AdManager(this, mainLayout, !trialMode);
                overlay.loadInterstitial();
                overlay.showBanner(0f);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the permission helper once and wires its two actions: grant exits the app, while deny
     * resumes the content view and refreshes the helper. Exceptions from construction go to the
     * caller; those inside the listeners are caught there.
     */
    public void initPermissionHelper() throws Exception {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this, mainLayout);
            permissionHelper.grantAction = new Util.ActionItem();
            permissionHelper.grantAction.listener = new Util.ActionListener() {
                public void onTouchEvent(Util.ItemList<Object> sender) {
                    try {
                        exitApp();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            permissionHelper.denyAction = new Util.ActionItem();
            permissionHelper.denyAction.listener = new Util.ActionListener() {
                public void onTouchEvent(Util.ItemList<Object> sender) {
                    try {
                        if (contentView != null) {
                            contentView.resume();
                        }
                        if (permissionHelper != null) {
                            permissionHelper.refresh();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Refreshes the new helper so that it reflects the current permission state right
            // after it is wired.
            refreshPermissionHelper();
        }
    }

    /**
     * Queries the URI through the content resolver and reads DISPLAY_NAME from the first row,
     * closing the cursor before it returns. Any failure goes to the caller; readSelectedFiles
     * catches it and shows a canceled message.
     */
    String getDisplayName(Uri uri) throws Exception
    {
        Cursor cursor = getContentResolver()
                .query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String fileName = cursor.getString(nameIndex);
        cursor.close();

        return fileName;
    }

    /**
     * Turns a picker result into PickedFile entries, each with a display name, a MIME type derived
     * from that name and an open input stream for the caller to read and close. A single pick
     * comes back in getData with no ClipData, and a multiple pick comes back as ClipData with one
     * entry per item. The method returns null for null data, for ClipData with zero items, or
     * after any exception.
     */
    Util.PickedFile[] readSelectedFiles(Intent data) {

        try {
            InputStream inputStream = null;
            if (data == null) {
                // A null intent on an OK result counts as a cancel; the toast reports it and the
                // caller receives null.
                appState.showToast("canceled: data is null");
                return null;
            }
            else {
                ContentResolver contentResolver = getContentResolver();

                ClipData clipData = data.getClipData();
                // A missing ClipData means a single selection, so a one-element array is built
                // from getData.
                if (clipData == null) {
                    Uri uri = data.getData();
                    Util.PickedFile[] pfiles = new Util.PickedFile[1];
                    pfiles[0] = new Util.PickedFile();
                    pfiles[0].name = getDisplayName(uri);
                    pfiles[0].mimeType =  Util.getMimeType(pfiles[0].name);
                    Cursor cursor = contentResolver.query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    cursor.close();
                    inputStream = contentResolver.openInputStream(uri);
                    pfiles[0].stream = inputStream;
                    return pfiles;
                }
                else {
                    int count = clipData.getItemCount();
                    // ClipData with no items skips this block and falls through to the final
                    // return of null.
                    if (count > 0) {
                        Util.PickedFile[] pfiles = new Util.PickedFile[count];
                        for (int i = 0; i < count; i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            pfiles[i] = new Util.PickedFile();
                            pfiles[i].name = getDisplayName(uri);
                            pfiles[i].mimeType =  Util.getMimeType(pfiles[i].name);
                            Cursor cursor = contentResolver.query(uri, null, null, null, null);
                            cursor.moveToFirst();
                            cursor.close();
                            inputStream = contentResolver.openInputStream(uri);
                            pfiles[i].stream = inputStream;
                        }
                        return pfiles;
                    }
                }
            }
        }
        catch (Exception e) {
           // Streams already opened for earlier items stay referenced only by the discarded array;
           // the user sees the exception message as a canceled notice.
           e.printStackTrace();
           appState.showCanceled(e.getMessage());
        }

        return null;
    }

    /**
     * The file picker code is tested first, then the callback's pick code, then its camera code.
     * The callback exists only on Android 10 and above, so older versions handle only file-picker
     * results. Results that are not OK are ignored for all three.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == fileRequestCode) {
                if (resultCode == RESULT_OK) {
                    // readSelectedFiles may return null, for example on a failed stream open, and
                    // that null is still handed to the view.
                    Util.PickedFile[] pickedFiles = readSelectedFiles(data);
                    if (contentView != null) {
                        contentView.onBackupFileChosen(pickedFiles);
                    }
                }
            }
            else if (appState.callback != null && appState.callback.pickRequestCode == requestCode) {
                // Pick results go to the callback only with an OK code and a non-null intent; it
                // receives the whole intent.
                if (resultCode == RESULT_OK && data != null) {
                    appState.callback.onPickResult(data);
                }
            }
            else if (appState.callback != null && appState.callback.cameraRequestCode == requestCode) {
                if (resultCode == RESULT_OK && data != null) {
                    // The camera result passes on only the intent's data URI, not the intent
                    // itself.
                    appState.callback.onCameraResult(data.getData());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only positive values change the seek bar maximum: 50 sets the maximum to 50, while 0 or -5
     * leave it unchanged.
     */
    void updateSeekBar(int percent) {
        if (percent > 0) {
            try {
                if (seekBarController != null) {
                    seekBarController.setMax(percent);
                }
            }
            catch (Exception er) {
                er.printStackTrace();
            }
        }
    }

    /**
     * Handles three request codes. Code 100 finishes the save started in the back-press dialog,
     * code 3 leads to app settings after a lasting denial, and code 1, from the storage notice,
     * builds the main screen whatever the answer. Below Android 6, or when the result array is
     * empty as it is for an interrupted request, nothing happens.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0) {

                    // The grant repeats the save dialog's own write sequence: first the timer id,
                    // then the price files, but only if that first write reports OK and
                    // pendingSave was set.
                    if (requestCode == this.requestCode) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            AppState appState = AppState.getInstance();
                            String result = Util.writeInt(contentView.autoUpdateTimer.id, appState.storagePath, "autouptime.dat", 0);
                            if (Util.isOk(result)) {
                                if (pendingSave) {
                                    pendingSave = false;
                                    if (contentView.upperPrice > 0) {
                                        Util.writeInt(contentView.upperPrice, appState.storagePath, "aboveprice.dat", 0);
                                    }
                                    if (contentView.lowerPrice > 0) {
                                        Util.writeInt(contentView.lowerPrice, appState.storagePath, "belowprice.dat", 0);
                                    }
                                }
                                if (contentView.english) {
                                    appState.showToast("Success: option saved");
                                }
                                else {
                                    appState.showToast("성공: 옵션을 저장했습니다");
                                }
                            }
                            else {
                                appState.showCanceled(result);
                            }
                        }
                        else {
                            // A denial writes nothing and drops the pending price save.
                            pendingSave = false;
                        }
                        // Request 100 returns here, so it never reaches the denial loop or the
                        // main-screen step below.
                        return;
                    }

                    // only the first denied permission is handled
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // After a denial, a false rationale result means the system will not
                            // show its prompt again, so the permission can then be granted only
                            // from the app settings screen.
                            boolean requested = shouldShowRequestPermissionRationale(permissions[i]);
                            if (!requested) {
                                // Only request 3 gets the settings dialog. That is the code
                                // requestPermission uses when no rationale is due, so that path
                                // can still lead the user to grant the permission.
                                if (requestCode == 3) {

                                    AlertDialogHelper alertBox = new AlertDialogHelper(activity);

                                    alertBox.positiveEvents = new EventDispatcher();
                                    alertBox.positiveEvents.listener = new EventDispatcher.Listener() {
                                        public void onEvent() {
                                            try {
                                                // Opens this package's details page in the system
                                                // settings, where the user can enable the permission
                                                // by hand.
                                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                        .setData(Uri.parse("package:" + activity.getPackageName())
                                                        );
                                                activity.startActivity(intent);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    if (contentView.english) {
                                        alertBox.show(true, 0, "set permission", "You need the \"storage\" permission to use this feature.\n" +
                                                "In the app settings screen that follows, go to \"Permissions\" and allow \"storage\" permission.", "next", "cancel");
                                    }
                                    else {
                                        alertBox.show(true, 0, "권한 설정", "이 기능을 사용하려면 \"저장\" 권한이 필요합니다.\n" +
                                                "다음에 나오는 앱 설정 화면에서 \"권한\"으로 들어간 후 \"저장\" 권한을 허용해 주세요.", "[ 다 음 ]", "[ 취 소 ]");
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // The storage notice reaches here whether the permission was granted or
                    // denied, so the main screen appears either way; the result only decides which
                    // features can save files.
                    if (requestCode == 1) {
                        showMainScreen();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the system web search for the phrase when online; offline it shows a failure dialog
     * in the view's language instead.
     */
    public void webSearch(String phrase) {
        try {
            AppState appState = AppState.getInstance();
            if (Util.isOnline(appState.appContext)) {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, phrase);
                startActivity(intent);
            }
            else {
                if (contentView.english) {
                    AlertDialogHelper alertBox = new AlertDialogHelper(appState.appContext);
                    alertBox.showMessage("fail", "Not connected to the Internet.\nPlease connect to the internet and try again.", "close");
                }
                else {
                    AlertDialogHelper alertBox = new AlertDialogHelper(appState.appContext);
                    alertBox.showMessage("실패", "인터넷에 연결되어 있지 않습니다.\n인터넷을 연결하고 다시 시도해 주세요.", "[ 닫 기 ]");
                }
            }
        }
        catch (ActivityNotFoundException ne) {
            // Thrown when the device has nothing to handle ACTION_WEB_SEARCH; it is caught before
            // the generic handler so the user gets a localized 'not supported' toast.
            AppState appState = AppState.getInstance();
            if (contentView.english) {
                appState.showToast("Cancel: This feature is not supported by your device");
            }
            else {
                appState.showToast("취소: 현재 기기에서 지원하지 않는 기능입니다");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasPermission(String permission) {
        // A null permission throws NullPointerException to the caller, because this check sits
        // outside the try that would otherwise turn failures into false.
        Objects.requireNonNull(permission);

        try {
            // Below Android 6 permissions are granted at install time, so true is returned. On
            // newer versions an exception from checkSelfPermission falls through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permResult = checkSelfPermission(permission);
                if (permResult == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Does nothing below Android 6 or for an empty permission. When a rationale is due, a dialog
     * explains the need, and its next button sends the request, keeping code 100 and turning any
     * other code into 2. Example: code 5 goes out as 2 after the rationale dialog, or as 3 without
     * it. onRequestPermissionsResult gives 2 no handling of its own.
     */
    public void requestPermission(String permission, int code) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Util.isEmpty(permission)) {
                    return;
                }
                // The permission is wrapped in an array because requestPermissions takes a list;
                // the rationale path carries this array through the dispatcher's data slot 0.
                String[] list = { permission };
                boolean requested = shouldShowRequestPermissionRationale(permission);
                if (requested) {
                    AlertDialogHelper alertBox = new AlertDialogHelper(activity);
                    alertBox.positiveEvents = new EventDispatcher();
                    alertBox.positiveEvents.data = new Util.ItemList<Object>();
                    alertBox.positiveEvents.data.put(0, list);
                    alertBox.positiveEvents.dataListener = new EventDispatcher.DataListener() {
                        public void onEvent(Util.ItemList<Object> data) {
                            try {
                                // The array is read back from slot 0 and copied before the
                                // request; code is the captured method parameter.
                                String[] permissions = Util.copyStrings((String[]) data.get(0));
                                if (code == 100) {
                                    HostActivity.this.requestPermissions(permissions, 100);
                                } else {
                                    HostActivity.this.requestPermissions(permissions, 2);
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    if (contentView.english) {
                        alertBox.show(true, 0, "set permission", "You need the permission to use this feature.\nIn the message window that follows, select Allow.", "next", "cancel");
                    } else {
                        alertBox.show(true, 0, "권한 설정", "이 기능을 사용하려면 권한이 필요합니다.\n다음에 나오는 메시지 창에서 허용을 선택해 주세요.", "[ 다 음 ]", "[ 취 소 ]");
                    }
                }
                else if (code == 100) {
                    requestPermissions(list, 100);
                }
                else {
                    // Without a rationale the request goes out as 3, unless 100 was
                    // passed in.
                    requestPermissions(list, 3);
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null edits are ignored. Focus is requested first because the input method attaches to the
     * view that has focus, so showSoftInput on an unfocused view may show nothing.
     */
    void showKeyboard(EditText edit) {
        if (edit == null) {
            return;
        }
        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            edit.requestFocus();
            inputMethodManager.showSoftInput(edit, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard through the edit's window token, so the edit need not have focus; null
     * edits are ignored.
     */
    void hideKeyboard(EditText edit) {
        if (edit == null) {
            return;
        }
        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw level of the music stream as a float, not a fraction: level 7 of 15 returns
     * 7.0. Returns 0 if the audio service cannot be read.
     */
    public float getVolume() {
        float result = 0;
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            result = volumeLevel;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Maximum level of the music stream, or 0 on failure; dividing getVolume by this gives the
     * fraction that setVolume expects.
     */
    public float getMaxVolume() {
        float result = 0;
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            result = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Takes a fraction of the maximum, unlike getVolume which returns a raw level.
     */
    public void setVolume(float volume) {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            int maxVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The product is truncated when cast: with a maximum of 15, a volume of 0.5 gives 7.5
            // and sets level 7, and 0.05 gives 0.75 and sets level 0.
            float changedLevel = maxVolumeLevel * volume;
            // FLAG_PLAY_SOUND plays the system feedback sound at the new level.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) changedLevel, AudioManager.FLAG_PLAY_SOUND);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts any content type through ACTION_GET_CONTENT. With multiple set, the picker may
     * return several items in ClipData, which readSelectedFiles expands. The result comes back to
     * onActivityResult under fileRequestCode, and a failed launch is thrown to the caller.
     */
    public void openFilePicker(boolean multiple) throws Exception
    {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(intent, fileRequestCode);
    }

    /**
     * Shows a confirmation whose labels follow contentView.english. Quit ends the process through
     * exitApp, and cancel only clears quitPending, leaving the app as it was.
     */
    public void showQuitDialog() {
        try {
            AlertDialogHelper alertBox = new AlertDialogHelper(this);
            alertBox.positiveEvents = new EventDispatcher();
            alertBox.positiveEvents.listener = new EventDispatcher.Listener() {
                public void onEvent() {
                    exitApp();
                }
            };

            alertBox.negativeEvents = new EventDispatcher();
            alertBox.negativeEvents.listener = new EventDispatcher.Listener() {
                public void onEvent() {
                    quitPending = false;
                }
            };

            if (contentView.english) {
                alertBox.show(true, 0, "App Quit Menu", "Are you sure you want to quit the app?", "Quit", "Cancel");
            }
            else {
                alertBox.show(true, 0, "앱종료 메뉴", "앱을 종료하시겠습니까?", "앱종료", "[ 취 소 ]");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while no helper exists; a failure in refresh is caught and printed.
     */
    void refreshPermissionHelper() {
        try {
            if (permissionHelper != null) {
                permissionHelper.refresh();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a helper. When the view exists and checkAccess returns true, the view
     * is paused; when checkAccess returns false, or there is no view, the quit dialog appears.
     */
    void checkStoragePermission() throws Exception {

        if (permissionHelper != null) {
            if (contentView != null) {
                if (permissionHelper.checkAccess(contentView.english)) {
                    contentView.pause();
                } else {
                    showQuitDialog();
                }
            }
            else {
                showQuitDialog();
            }
        }
    }

    /**
     * Last step of back-press handling. If a storage prompt is pending it is dismissed and the
     * quit dialog shown; otherwise storage access is checked. A missing helper or any exception
     * also leads to the quit dialog, so a back press does not end up doing nothing.
     */
    void checkSavePermission() {
        try {
            if (permissionHelper != null) {
                if (permissionHelper.pendingStorage) {
                    permissionHelper.dismiss();
                    showQuitDialog();
                }
                else {
                    checkStoragePermission();
                }
            }
            else {
                showQuitDialog();
            }
        }
        catch (Exception e) {
           e.printStackTrace();
           showQuitDialog();
        }
    }

    /**
     * Works through cases in priority order. An open memo list is closed and nothing else happens.
     * If the view has an auto-update timer and the options differ from the saved files, a save
     * dialog appears. Every other case goes to checkSavePermission. super.onBackPressed is not
     * called, so the activity does not close by the default back handling.
     */
    public void onBackPressed()
    {
        try {
            boolean modified = false;
            // Clearing memoList after dismiss is what makes the next back press move on to the
            // later branches.
            if (contentView != null && contentView.memoList != null) {
                contentView.memoList.dismiss();
                contentView.memoList = null;
            }
            else if (contentView != null && contentView.autoUpdateTimer != null) {
                AppState appState = AppState.getInstance();

                // show save dialog when needed
                // options changed ...
                String filePath = appState.storagePath + "autouptime.dat";
                // The timer id counts as changed when its file is missing or holds a different
                // value: a stored 30 against a current id of 60 sets modified.
                if (!Util.fileExists(filePath) || Util.readInt(filePath, 0) != contentView.autoUpdateTimer.id) {
                    modified = true;
                }
                // Prices are compared only when positive, so a zero price never by itself brings
                // up the save dialog, even if a file holds an older value.
                if (contentView.upperPrice > 0) {
                    filePath = appState.storagePath + "aboveprice.dat";
                    if (!Util.fileExists(filePath) || Util.readInt(filePath, 0) != contentView.upperPrice) {
                        modified = true;
                    }
                }
                if (contentView.lowerPrice > 0) {
                    filePath = appState.storagePath + "belowprice.dat";
                    if (!Util.fileExists(filePath) || Util.readInt(filePath, 0) != contentView.lowerPrice) {
                        modified = true;
                    }
                }

                if (modified) {
                    // The dialog gets the message and, when there is a positive price, a checkbox
                    // offering to save the price options as well.
                    final AlertDialog alertBox = new AlertDialog(activity);

                    // itemCount is the number of dialog items: 1 for the message alone, or 2 when a
                    // positive price adds the checkbox.
                    int itemCount = 1;
                    if (contentView.upperPrice > 0 || contentView.lowerPrice > 0) {
                        itemCount = 2;
                    }

                    View[] items = new View[itemCount];

                    if (contentView.english) {
                        items[0] = contentView.viewFactory.createTextView("The option to update quotes every certain time is working. Saving the option will automatically activate it the next time you launch the app.");
                    }
                    else {
                        items[0] = contentView.viewFactory.createTextView("일정 시간마다 시세 갱신 옵션이 작동 중입니다. 옵션을 저장하면 다음 앱 실행 시 자동으로 이 옵션이 작동합니다.");
                    }

                    if (itemCount == 2) {
                        if (contentView.english) {
                            items[1] = contentView.viewFactory.createCheckBox("Save price monitoring option as well");
                        }
                        else {
                            items[1] = contentView.viewFactory.createCheckBox("시세 감시 옵션도 같이 저장");
                        }
                    }

                    alertBox.positiveAction = new Util.ActionItem();
                    alertBox.positiveAction.items = new Util.ItemList<Object>();
                    // The listener reads slot 0 as this count and, when it is 2, reads slot 1 as
                    // the CheckBox, so the dialog must deliver the checkbox in that slot.
                    alertBox.positiveAction.items.put(0, itemCount);
                    alertBox.positiveAction.listener = new Util.ActionListener() {
                        public void onTouchEvent(Util.ItemList<Object> data) {
                            try {
                                int id = (int) data.get(0);
                                boolean granted = true;

                                // Any case other than a checked box leaves pendingSave false, so
                                // prices are saved only when the user chooses to.
                                if (id == 2) {
                                    CheckBox checkBox = (CheckBox) data.get(1);
                                    if (checkBox != null) {
                                        if (checkBox.isChecked()) {
                                            pendingSave = true;
                                        }
                                        else {
                                            pendingSave = false;
                                        }
                                    }
                                    else {
                                        pendingSave = false;
                                    }
                                }
                                else {
                                    pendingSave = false;
                                }

                                // Without write permission on Android 6 and above, the writes here
                                // are skipped and request 100, the field value, goes out instead.
                                // onRequestPermissionsResult then repeats the same writes on a
                                // grant, using the pendingSave set above.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    boolean hasPermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (!hasPermission) {
                                        granted = false;
                                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
                                    }
                                }

                                // The timer id is written first, and the price files only if that
                                // write reports OK; a failed timer write shows its error in place
                                // of the success toast.
                                if (granted) {
                                    AppState appState = AppState.getInstance();
                                    String result = Util.writeInt(contentView.autoUpdateTimer.id, appState.storagePath, "autouptime.dat", 0);
                                    if (Util.isOk(result)) {
                                        if (pendingSave) {
                                            pendingSave = false;
                                            if (contentView.upperPrice > 0) {
                                                Util.writeInt(contentView.upperPrice, appState.storagePath, "aboveprice.dat", 0);
                                            }
                                            if (contentView.lowerPrice > 0) {
                                                Util.writeInt(contentView.lowerPrice, appState.storagePath, "belowprice.dat", 0);
                                            }
                                        }
                                        if (contentView.english) {
                                            appState.showToast("Success: option saved");
                                        } else {
                                            appState.showToast("성공: 옵션을 저장했습니다");
                                        }
                                    }
                                    else {
                                        appState.showCanceled(result);
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    if (contentView.english) {
                        alertBox.show(false, 0, null, "save", "cancel", null, items);
                    }
                    else {
                        alertBox.show(false, 0, null, "* 저 장 *", "[ 취 소 ]", null, items);
                    }
                }
                else {
                    // Unchanged options skip the dialog and go straight to the permission and quit
                    // step.
                    checkSavePermission();
                }
            }
            else {
                // Reached when there is no view or no auto-update timer, so there are no options
                // to compare.
                checkSavePermission();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops rendering and pauses the banner while the activity is hidden; onResume below restarts
     * both.
     */
    @Override protected void onPause()
    {
        try {
            super.onPause();
            if (overlay != null) {
                overlay.pauseBanner();
            }
            if (contentView != null) {
                contentView.stopRender();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts rendering before resuming the banner, the reverse of onPause; both are skipped
     * while they do not exist yet.
     */
    @Override protected void onResume()
    {
        try {
            super.onResume();
            if (contentView != null) {
                contentView.startRender();
            }
            if (overlay != null) {
                overlay.resumeBanner();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys only the banner; the content view is released in exitApp, not here.
     */
    @Override protected void onDestroy()
    {
        try {
            super.onDestroy();
            if (overlay != null) {
                overlay.destroyBanner();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the view and clears the field before finish, so callbacks that test contentView
     * skip it afterwards. System.exit then ends the process, so later lifecycle callbacks may not
     * run, and the AppState singleton is rebuilt on the next launch.
     */
    public void exitApp() {
        try {
            if (contentView != null) {
                contentView.release();
                contentView = null;
            }

            finish();
            System.exit(0);
        }
        catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Shows a two-language notice explaining the optional storage permission, with a next button
     * and no negative label. Next requests the passed list under code 1 on Android 6 and above,
     * and onRequestPermissionsResult answers code 1 by building the main screen.
     */
    void requestStoragePermissions(String[] list) {
        try {

            final AlertDialogHelper alertBox = new AlertDialogHelper(activity);

            alertBox.positiveEvents = new EventDispatcher();
            alertBox.positiveEvents.data = new Util.ItemList<Object>();
            // The permission list rides in slot 0 of the dispatcher data and is copied before it
            // is handed to requestPermissions.
            alertBox.positiveEvents.data.put(0, list);
            alertBox.positiveEvents.dataListener = new EventDispatcher.DataListener() {
                public void onEvent(Util.ItemList<Object> data) {
                    try {
                        String[] permissions = Util.copyStrings((String[]) data.get(0));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            HostActivity.this.requestPermissions(permissions, 1);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            alertBox.show(true, 0, "접근 권한 고지서\n" +
                    "(Access Permission Notice)",
                    "[선택적 접근 권한]\n" +
                            "항목 : 저장 권한\n" +
                            "이유 : 앱 상태 및 결과값을 저장하는 용도\n" +
                            "저장 권한이 없으면 앱의 모든 기능이 아닌 일부 기능만 사용할 수 있으며 앱 사용에 불편함이 따를 수 있습니다.\n" +
                            "다음에 나오는 저장 권한의 허용 여부를 선택해 주십시오.\n\n" +
                            "[Optional access permission]\n" +
                            "Item: Storage permission\n" +
                            "Reason: To store app status and result values\n" +
                            "If you do not have the storage permission, you can use only some functions, not all functions of the app, and you may experience inconvenience in using the app.\n" +
                            "Select whether to allow the following storage permission.", "다음(next)", null);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the terms with an accept button and an exit button, using the built-in text when none
     * is passed. On accept, a non-null permission list leads to the storage notice. A null list
     * writes the agreement marker and builds the main screen at once. Only that null-list path
     * writes the marker; onCreate passes null for both arguments.
     */
    void showTerms(String terms, final String[] list)
    {
        try {
            if (Util.isEmpty(terms)) {
                terms = getTermsText();
            }
            AlertDialogHelper alertBox = new AlertDialogHelper(activity);

            alertBox.positiveEvents = new EventDispatcher();
            alertBox.positiveEvents.data = new Util.ItemList<Object>();
            alertBox.positiveEvents.data.put(0, list);
            alertBox.positiveEvents.dataListener = new EventDispatcher.DataListener() {
                public void onEvent(Util.ItemList<Object> data) {
                    try {
                        String[] permissions = null;
                        // The list is read back from slot 0, where the constructor stored it, so a
                        // null list there means no permission step.
                        if (data != null) {
                            permissions = (String[]) data.get(0);
                        }
                        if (permissions != null) {
                            requestStoragePermissions(permissions);
                        }
                        else {
                            AppState appState = AppState.getInstance();
                            // Writes a single byte of 1; onCreate checks only that the file
                            // exists, not what it contains.
                            Util.writeByteFile((byte) 1, appState.storagePath, "agreed.dat", 0);
                            showMainScreen();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            alertBox.negativeEvents = new EventDispatcher();
            alertBox.negativeEvents.listener = new EventDispatcher.Listener() {
                public void onEvent() {
                    exitApp();
                }
            };

            // The exit button ends the process through exitApp, so declining the terms never
            // reaches the main screen.
            alertBox.show(true, 0, "이용약관", terms, "( 동 의 )", "앱종료");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the built-in Korean terms of service that showTerms displays when it gets empty or
     * null text.
     */
    String getTermsText() {
        String ret =
                "제1장 총칙\n" +
                "\n" +
                "제1조 (목적) 이 약관은 Example Corp(이하 “회사”라 합니다)가 모바일 기기를 통해 제공하는 서비스 및 이에 부수하는 네트워크, 웹사이트, 기타 서비스(이하 “서비스”라 합니다)의 이용에 대한 회사와 서비스 이용자의 권리\u318d의무 및 책임사항, 기타 필요한 사항을 규정함을 목적으로 합니다.\n" +
                "\n" +
                "제2조 (용어의 정의)\n" +
                "① 이 약관에서 사용하는 용어의 정의는 다음과 같습니다.\n" +
                " 1. “회사”라 함은 모바일 기기를 통하여 서비스를 제공하는 사업자를 의미합니다.\n" +
                " 2. “회원”이란 이 약관에 따라 이용계약을 체결하고, 회사가 제공하는 서비스를 이용하는 자를 의미합니다.\n" +
                " 3. “임시회원”이란 일부 정보만 제공하고 회사가 제공하는 서비스의 일부만 이용하는 자를 의미합니다.\n" +
                " 4. “모바일 기기”란 콘텐츠를 다운로드 받거나 설치하여 사용할 수 있는 기기로서, 휴대폰, 스마트폰, 휴대정보단말기(PDA), 태블릿 등을 의미합니다. \n" +
                " 5. “콘텐츠”란 모바일 기기로 이용할 수 있도록 회사가 서비스 제공과 관련하여 디지털 방식으로 제작한 유료 또는 무료의 내용물 일체(게임 및 네트워크 서비스, 애플리케이션, 게임 머니, 게임 아이템 등)를 의미합니다. \n" +
                " 6. “오픈마켓”이란 모바일 기기에서 게임 콘텐츠를 설치하고 결제할 수 있도록 구축된 전자상거래 환경을 의미합니다.\n" +
                " 7.  “애플리케이션”이란 회사가 제공하는 서비스를 이용하기 위하여 모바일 기기를 통해 다운로드 받거나 설치하여 사용하는 프로그램 일체를 의미합니다.\n" +
                "② 이 약관에서 사용하는 용어의 정의는 본 조 제1항에서 정하는 것을 제외하고는 관계법령 및 서비스별 정책에서 정하는 바에 의하며, 이에 정하지 아니한 것은 일반적인 상 관례에 따릅니다.\n" +
                "\n" +
                "제3조 (약관의 효력 및 변경)\n" +
                "① 회사는 이 약관의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다.\n" +
                "② 회사가 약관을 개정할 경우에는 적용일자 및 개정내용, 개정사유 등을 명시하여 최소한 그 적용일 7일 이전부터 서비스 내 또는 그 연결화면에 게시하여 회원에게 공지합니다. 다만, 변경된 내용이 회원에게 불리하거나 중대한 사항의 변경인 경우에는 그 적용일 30일 이전까지 본문과 같은 방법으로 공지합니다. 이 경우 개정 전 내용과 개정 후 내용을 명확하게 비교하여 회원이 알기 쉽도록 표시합니다.\n" +
                "③ 회사가 약관을 개정할 경우 개정약관 공지 후 개정약관의 적용에 대한 회원의 동의 여부를 확인합니다. 회사는 제2항의 공지 또는 통지를 할 경우 회원이 개정약관에 대해 동의 또는 거부의 의사표시를 하지 않으면 동의한 것으로 볼 수 있다는 내용도 함께 공지 또는 통지를 하며, 회원이 이 약관 시행일까지 거부의 의사표시를 하지 않는다면 개정약관에 동의한 것으로 볼 수 있습니다. 회원이 개정약관에 대해 동의하지 않는 경우 회사 또는 회원은 서비스 이용계약을 해지할 수 있습니다. \n" +
                "④ 회사는 회원이 회사와 이 약관의 내용에 관하여 질의 및 응답을 할 수 있도록 조치를 취합니다.\n" +
                "⑤ 회사는 「전자상거래 등에서의 소비자보호에 관한 법률」, 「약관의 규제에 관한 법률」, 「게임산업진흥에 관한 법률」, 「정보통신망이용촉진 및 정보보호 등에 관한 법률」, 「콘텐츠산업진흥법」 등 관련 법령에 위배하지 않는 범위에서 이 약관을 개정할 수 있습니다.\n" +
                " \n" +
                "제4조 (약관 외 준칙) 이 약관에서 정하지 아니한 사항과 이 약관의 해석에 관하여는 「전자상거래 등에서의 소비자보호에 관한 법률」,「약관의 규제에 관한 법률」,「게임산업진흥에 관한 법률」,「정보통신망이용촉진 및 정보보호 등에 관한 법률」,「콘텐츠산업진흥법」 등 관련 법령 또는 상 관례에 따릅니다.\n" +
                "\n" +
                "제5조 (운영정책)\n" +
                "① 약관을 적용하기 위하여 필요한 사항과 약관에서 구체적 범위를 정하여 위임한 사항을 서비스 운영정책(이하 “운영정책”이라 합니다)으로 정할 수 있습니다. \n" +
                "② 회사는 운영정책의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다. \n" +
                "\n" +
                "제2장 이용계약 당사자의 의무\n" +
                "\n" +
                "제6조 (회사의 의무)\n" +
                "① 회사는 관련 법령, 이 약관에서 정하는 권리의 행사 및 의무의 이행을 신의에 따라 성실하게 준수합니다.\n" +
                "② 회사는 계속적이고 안정적인 서비스의 제공을 위하여 서비스 개선을 하던 중 설비에 장애가 생기거나 데이터 등이 멸실\u2024훼손된 때에는 천재지변, 비상사태, 현재의 기술로는 해결이 불가능한 장애나 결함 등 부득이한 사유가 없는 한 지체 없이 이를 수리 또는 복구하도록 최선의 노력을 다합니다.\n" +
                "\n" +
                "제7조 (회원의 의무)\n" +
                "① 회원은 회사에서 제공하는 서비스의 이용과 관련하여 다음 각 호에 해당하는 행위를 해서는 안 됩니다.\n" +
                " 1. 회사의 직원이나 운영자를 가장하거나 타인의 명의를 도용하여 글을 게시하거나 메일을 발송하는 행위, 타인으로 가장하거나 타인과의 관계를 허위로 명시하는 행위\n" +
                " 2. 타인을 기망하여 이득을 취하는 행위, 회사의 서비스의 이용과 관련하여 타인에게 피해를 입히는 행위\n" +
                " 3. 회사나 타인의 지적재산권 또는 초상권을 침해하는 행위, 타인의 명예를 훼손하거나 손해를 가하는 행위\n" +
                " 4. 법령에 의하여 전송 또는 게시가 금지된 정보(컴퓨터 프로그램)나 컴퓨터 소프트웨어\u22c5하드웨어 또는 전기통신장비의 정상적인 작동을 방해\u22c5파괴할 목적으로 고안된 바이러스\u22c5컴퓨터 코드\u22c5파일\u22c5프로그램 등을 고의로 전송\u22c5게시\u22c5유포 또는 사용하는 행위\n" +
                " 5. 회사로부터 특별한 권리를 부여 받지 않고 애플리케이션을 변경하거나, 애플리케이션에 다른 프로그램을 추가\u22c5삽입하거나, 서버를 해킹\u22c5역설계하거나, 소스 코드나 애플리케이션 데이터를 유출\u22c5변경하거나, 별도의 서버를 구축하거나, 웹사이트의 일부분을 임의로 변경\u22c5도용하여 회사를 사칭하는 행위\n" +
                " 6. 그 밖에 관련 법령에 위반되거나 선량한 풍속 기타 사회통념에 반하는 행위 \n" +
                " \n" +
                "제3장 면책조항 등\n" +
                "\n" +
                "제8조 (회사의 면책)\n" +
                "① 회사는 천재지변 또는 이에 준하는 불가항력으로 인하여 서비스를 제공할 수 없는 경우가 생길 수 있습니다.\n" +
                "② 회사는 서비스용 설비의 보수, 교체, 정기점검, 공사 등 기타 이에 준하는 사유로 발생한 손해에 대하여 책임을 지지 않습니다.\n" +
                "③ 회사는 회원의 고의 또는 과실로 인한 서비스 이용의 장애에 대하여는 책임을 지지 않습니다.\n" +
                "④ 회사는 무료로 제공되는 서비스 이용과 관련하여 회원에게 발생한 손해에 대해서는 책임을 지지 않습니다.\n" +
                "⑤ 회사는 회원이 서비스를 이용하여 기대하는 이익을 얻지 못하거나 상실한 것에 대하여 책임을 지지 않습니다.\n" +
                "⑥ 회원이 모바일 기기의 변경, 모바일 기기의 번호 변경, 운영체제(OS) 버전의 변경, 해외 로밍, 통신사 변경 등으로 인해 콘텐츠 전부나 일부의 기능을 이용할 수 없는 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
                "⑦ 회원이 회사가 제공하는 콘텐츠나 이용정보를 삭제한 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
                "\n" +
                "제4장 서비스 이용 및 이용제한\n" +
                "\n" +
                "제9조 (서비스의 제공) \n" +
                "① 회사는 회원에게 서비스를 제공할 때 이 약관에 정하고 있는 서비스를 포함하여 기타 부가적인 서비스를 함께 제공할 수 있습니다.\n" +
                "\n" +
                "제10조 (서비스의 이용) \n" +
                "① 회사는 모바일 기기를 위한 전용 애플리케이션 또는 네트워크를 이용하여 서비스를 제공합니다. 회원은 애플리케이션을 다운로드 설치하여 서비스를 이용할 수 있습니다.\n" +
                "② 다운로드하여 설치한 애플리케이션 또는 네트워크를 통해 이용하는 서비스의 경우에는 모바일 기기 또는 이동통신사의 특성에 맞도록 제공됩니다. 모바일 기기의 변경\u2024번호 변경 또는 해외 로밍의 경우에는 콘텐츠의 전부 또는 일부의 이용이 불가능할 수 있으며, 이 경우 회사는 책임을 지지 않습니다.\n" +
                "\n" +
                "제11조 (서비스의 변경 및 중단)\n" +
                "① 회사는 원활한 서비스 제공을 위해 운영상 또는 기술상의 필요에 따라 서비스를 변경할 수 있으며, 변경 전에 해당 내용을 서비스 내에 공지합니다. 다만, 버그\u2024오류 등의 수정이나 긴급 업데이트 등 부득이하게 변경할 필요가 있는 경우 또는 중대한 변경에 해당하지 않는 경우에는 사후에 공지할 수 있습니다.\n" +
                "\n" +
                "제12조 (광고의 제공)\n" +
                "① 회사는 서비스의 운영과 관련하여 서비스 내에 광고를 게재할 수 있습니다. \n" +
                "② 회사가 제공하는 서비스 중의 배너 또는 링크 등을 통해 타인이 제공하는 광고나 서비스에 연결될 수 있습니다. \n" +
                "③ 제2항에 따라 타인이 제공하는 광고나 서비스에 연결될 경우 해당 영역에서 제공하는 서비스는 회사의 서비스 영역이 아니므로 회사가 신뢰성, 안정성 등을 보장하지 않으며, 그로 인한 회원의 손해에 대하여도 회사는 책임을 지지 않습니다.\n" +
                "\n" +
                "제5장 이용계약의 해지\n" +
                "\n" +
                "제13조 (계약 해지 등)\n" +
                "① 회원은 언제든지 서비스 이용을 원하지 않는 경우 앱 삭제를 통해 이용계약을 해지할 수 있습니다. 앱 삭제로 인해 회원이 서비스 내에서 보유한 앱 이용정보는 모두 삭제되어 복구가 불가능하게 됩니다.\n" +
                "② 회사는 회원이 이 약관 및 그에 따른 운영정책, 서비스 정책에서 금지하는 행위를 하는 등 본 계약을 유지할 수 없는 중대한 사유가 있는 경우에는 상당한 기간 전에 최고하고 기간을 정하여 서비스 이용을 중지하거나 이용계약을 해지할 수 있습니다.";
        return ret;
    }
}
