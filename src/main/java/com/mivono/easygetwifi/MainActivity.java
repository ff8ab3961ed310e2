/*
 * Shows live video from one of two camera clients, the CHDVideoRequestClient singleton or a
 * StreamSelf instance. It also saves captured frames as PNG files and lets the user tune video
 * controls through a seek-bar panel. While resumed, mConnectRunnable starts a worker thread every
 * 2 s that runs connectVideoDevice, and frames from either client pass through showBitmap into the
 * DSurfaceView. Snapshots from either client go through snapBitmap, which writes the file and
 * posts messages to mMainActivityHandler so that view changes run on the UI thread.
 * mDisplaySurfaceView records whether the stream view is attached: connectVideoDevice detaches it
 * while no CHD stream is up, and showBitmap reattaches it on the next accepted frame.
 */
package com.mivono.easygetwifi;

import ChirdSdk.Apis.st_DateInfo;
import ChirdSdk.CHDVideoRequestClient;
import ChirdSdk.ClientCallBack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.easygetwifi.Application.AppConfig;
import com.mivono.easygetwifi.Application.ThisApplication;
import com.mivono.easygetwifi.Tools.AudioPlayer;
import com.mivono.easygetwifi.Tools.DragFloatingActionButton;
import com.mivono.easygetwifi.Tools.ViewInvisibleHandler;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.utils.FileTools;
import com.utils.NetUtil;
import com.rennedor.nativelibs.CmdSocket;
import com.rennedor.nativelibs.MLVideoCallBack;
import com.rennedor.nativelibs.StreamSelf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The activity is its own navigation-drawer listener and seek-bar listener, so the settings
 * panel's bar reports straight into onProgressChanged.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "MainActivity";
    public static final int VIDEO_SETTINGS_REQUEST = 1;
    /**
     * Passed to mViewHandler each time the settings panel opens and after each seek-bar change, to
     * hide the panel after that delay.
     */
    public static final int VIEW_VISIBLE_TIME = 5 * 1000; //ms
    /**
     * How many times a brightness is written before the app gives up waiting for the device to
     * read it back; a device may clamp or round it.
     */
    private static final int SET_BRIGHTNESS_TRIES = 10;
    /**
     * Time of the last back press that only showed the hint; a second press within 2500 ms of it
     * leaves the activity.
     */
    private long mPressTime = 0;

    /**
     * Created once in onCreate; connectVideoDevice and showBitmap detach and reattach this same
     * instance instead of making a new one.
     */
    private DSurfaceView mStreamView = null;
    private FrameLayout mVideoFrameLayout = null;
    /**
     * Mirrors the stored scale-vertical setting; when true, stream frames, saved snapshots and the
     * thumbnail are all rotated 90 degrees.
     */
    private boolean isRotate = true;
    /**
     * Shared by every rotatingImage call and reset at the start of each one.
     */
    private Matrix mMatrix = new Matrix();
    private Handler mRecordSpeedHandler = null;
    private Runnable mRecordRunnable = null;
    /**
     * Counts frames passed to the stream view since the last reset in onPause; the record runnable
     * takes the difference from mLastStreamFrameId once a second.
     */
    private int mStreamFrameId = 0;
    private int mLastStreamFrameId = 0;

    /**
     * Last frame passed to snapBitmap, kept for the DISPLAY_SNAP_NAIL_BITMAP message, which reads
     * it later on the UI thread.
     */
    private Bitmap mSnapBitmap = null;
    /**
     * Path of the last saved snapshot, which displayNailBitmap hands to the media scanner.
     */
    private String mSnapFilePath = null;

    private View mFileNameToolbar = null;
    private CheckBox mIncCheckBox = null;
    private EditText mFileNameEditText = null;
    private AudioPlayer mAudioPlayer = null;

    private LinearLayout mProcessModifyView = null;
    private SeekBar mSeekBar = null;
    /**
     * Control selector the panel is editing; for the device controls the same number is passed as
     * the control id to the VCtrl_* calls.
     */
    private int mVideoConfType;
    private ViewInvisibleHandler mViewHandler;

    private CHDVideoRequestClient mChirdVideoClient = null;

    private StreamSelf mMlVideoClient = null;
    /**
     * Drives the 2 s connection polling; posted in onResume and removed in onPause.
     */
    private Handler mConnectHandler = null;
    private Runnable mConnectRunnable = null;
    /**
     * Thumbnail overlay that briefly shows the last capture.
     */
    private ImageView mImageView = null;

    /**
     * Both StreamSelf and the shared command socket post to this handler. Message 21 triggers an
     * ML capture; 33 and 34 tell whether the camera took a command.
     */
    private Handler mMlHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 21: {
                    mMlVideoClient.takePhoto();
                }
                break;
                case 33: {
                    showMessage(getString(R.string.command_succeeded), false);
                }
                break;
                case 34: {
                    showMessage(getString(R.string.command_failed), false);
                }
                break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });

    /**
     * Message codes for mMainActivityHandler; worker and callback threads post these so that view
     * and toast work runs on the UI thread.
     */
    private final int DISPLAY_SNAP_NAIL_BITMAP = 0;
    private final int HAS_SAME_FILE = 1;
    private final int REFRESH_CONNECTOR_ID = 2;
    private final int ADD_STREAM_VIEW = 3;
    private final int REMOVE_STREAM_VIEW = 4;
    private final int RESTART_ML_DEVICE = 5;
    /**
     * Built in a field initializer, so it is bound to the thread that constructs the activity, the
     * UI thread.
     */
    private Handler mMainActivityHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAY_SNAP_NAIL_BITMAP: {
                    displayNailBitmap(mSnapBitmap);
                }
                break;
                case HAS_SAME_FILE: {
                    showMessage(getString(R.string.modify_file_undo), true);
                }
                break;
                case REFRESH_CONNECTOR_ID: {
                    // msg.obj is the name the snapshot just used; the next number goes into the
                    // field, so "part9" becomes "part10".
                    String fileName = autoIncreaseString((String)msg.obj);
                    mFileNameEditText.setText(fileName);
                }
                break;
                case ADD_STREAM_VIEW: {
                    // mDisplaySurfaceView is already set by the sender before this message runs.
                    mVideoFrameLayout.addView(mStreamView);
                }
                break;
                case REMOVE_STREAM_VIEW: {
                    mVideoFrameLayout.removeView(mStreamView);
                }
                break;
                case RESTART_ML_DEVICE: {
                    // Sleeps 200 ms between stop and start, which holds the UI thread for that
                    // time.
                    mMlVideoClient.stopDevice();
                    msleep(200);
                    mMlVideoClient.startDevice();
                }
                break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mProcessModifyView = findViewById(R.id.settings_view);
        mViewHandler = new ViewInvisibleHandler(mProcessModifyView);

        mVideoFrameLayout = findViewById(R.id.video_layout);
        // Attached here at once, which is why mDisplaySurfaceView starts out true.
        mStreamView = new DSurfaceView(this);
        mVideoFrameLayout.addView(mStreamView);
        isRotate = AppConfig.getScaleVerticalConfig();
        mFileNameToolbar = findViewById(R.id.filename_modify_view);
        mIncCheckBox = findViewById(R.id.filename_increase_checkbox);
        mFileNameEditText = findViewById(R.id.fileNameEditText);

        // The keyboard follows focus; dispatchTouchEvent clears focus on a touch outside the
        // field, and that hides the keyboard again.
        mFileNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ThisApplication.showKeyBoard(getApplication(), mFileNameEditText);
                } else {
                    ThisApplication.hideKeyBoard(getApplication(), mFileNameEditText);
                }
            }
        });

        mAudioPlayer = new AudioPlayer();
        mImageView = findViewById(R.id.preview);

        // The singleton outlives this activity, so its callback is set again on each create.
        mChirdVideoClient = CHDVideoRequestClient.getInstance();
        setChirdVideoClientCallBackListener(mChirdVideoClient);

        // StreamSelf gets mMlHandler so it can post message 21 to this activity.
        mMlVideoClient = new StreamSelf(this, mMlHandler);
        setMLVideoClientCallBackListener(mMlVideoClient);
        // The command socket is held by the application; pointing it at mMlHandler routes command
        // results (33/34) here.
        ThisApplication.cmdSocket.setHandler(mMlHandler);


        mSeekBar = mProcessModifyView.findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        DragFloatingActionButton fab = findViewById(R.id.capture);
        fab.bringToFront();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When both clients report a connection, the CHD client is used; either way the
                // picture comes back through snapBitmap.
                if (mChirdVideoClient.isConnect()) {
                    mChirdVideoClient.snapShot();
                } else if (mMlVideoClient.isConnect()) {
                    mMlVideoClient.takePhoto();
                } else {
                    showMessage(getResources().getString(R.string.msg_capture_failed), true);
                }
            }
        });

        Button scanButton = findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result comes back through onActivityResult, which is not the
                // video-settings request code.
                new IntentIntegrator(MainActivity.this).initiateScan();
            }
        });

        Button checkButton = findViewById(R.id.check_wifi_conf);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        AppConfig.checkApplicationPermission(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mConnectHandler = new Handler();
        // Runs on the UI thread but does the blocking connect on a fresh thread each tick. It
        // reschedules itself 2 s later without waiting for that thread.
        mConnectRunnable = new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connectVideoDevice();
                    }
                });
                thread.start();
                mConnectHandler.postDelayed(this, 2*1000);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rechecked on every start, so a changed setting takes effect when the activity returns to
        // the front.
        if (AppConfig.getCustomizedFilenameConfig()) {
            mFileNameToolbar.setVisibility(View.VISIBLE);
        } else {
            mFileNameToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMlVideoClient.startDevice();
        ThisApplication.cmdSocket.startRunKeyThread();
        // Delay 0 makes the first connect attempt happen on the next loop pass rather than after 2
        // s.
        mConnectHandler.postDelayed(mConnectRunnable, 0);
        // The frame-rate recorder is resumed only once initFrameSpeedRecord has created its
        // handler.
        if (null != mRecordSpeedHandler) {
            mRecordSpeedHandler.postDelayed(mRecordRunnable, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mRecordSpeedHandler) {
            mRecordSpeedHandler.removeCallbacks(mRecordRunnable);
        }
        // Polling is stopped before the streams are closed, so no new connect thread starts during
        // teardown.
        mConnectHandler.removeCallbacks(mConnectRunnable);
        mMlVideoClient.stopDevice();
        ThisApplication.cmdSocket.stopRunKeyThread();
        // Only the stream is closed; the connection stays, and connectVideoDevice reopens the
        // stream on its next run.
        mChirdVideoClient.closeVideoStream();
        // Cleared so the first one-second sample after resuming starts from zero rather than from
        // stale counts.
        mStreamFrameId = 0;
        mLastStreamFrameId = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Full disconnect and destroy happen here; onPause only stops streaming.
        mChirdVideoClient.disconnectDevice();
        mMlVideoClient.destroy();
    }

    /**
     * Builds the once-a-second frame-rate logger, a line of "timestamp : ssid,frames," appended to
     * FrameSpeed.csv. For example, with counters 250 now and 225 a second ago it logs 25. The
     * runnable reposts itself on the thread that created the handler; onResume posts it and
     * onPause removes it.
     */
    private void initFrameSpeedRecord() {
        mRecordSpeedHandler = new Handler();
        mRecordRunnable = new Runnable() {
            @Override
            public void run() {
                // 每隔1s循环执行run方法
                int frameCount = (mStreamFrameId - mLastStreamFrameId);
                mLastStreamFrameId = mStreamFrameId;
                String infoString = getNowDate("yyyyMMddHHmmssSSS") + " : "
                        + NetUtil.getSSIDOreo(getApplicationContext()) + ","
                        + frameCount + ","
                        + "\n";
                writeTxtToFile(infoString, FileTools.getLocalStoragePath() + "/FrameSpeed.csv");
                mRecordSpeedHandler.postDelayed(this, 1000);
            }
        };
    }

    /**
     * Creates the file if it is missing and returns without writing if that fails. It then appends
     * the text in the platform default charset. Any exception is printed and swallowed, so callers
     * never see a failure. Synchronized on the activity, so concurrent appends do not interleave.
     */
    public synchronized void writeTxtToFile(String strcontent, String fileName) {
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return;
                }
            }

            try (FileOutputStream outputStream = new FileOutputStream(fileName, true)) {
                outputStream.write(strcontent.getBytes());
                outputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a polling worker thread. It returns true when a stream is or was just made
     * available, and false only when the CHD connect call fails. A connected ML client whose
     * device type matches the application's takes priority. In that case nothing is touched and
     * the CHD client is not tried.
     */
    private boolean connectVideoDevice() {
        if (!mChirdVideoClient.isConnect()) {
            if (mMlVideoClient.isConnect() && mMlVideoClient.getDeviceTypeNum() == ThisApplication.deviceTypeNum) {
                return true;
            }

            // Detaching goes through the handler because this is not the UI thread; the flag lets
            // showBitmap know to reattach on the next frame.
            if (mDisplaySurfaceView) {
                mMainActivityHandler.sendEmptyMessage(REMOVE_STREAM_VIEW);
                mDisplaySurfaceView = false;
            }

            // Zero is treated as a successful connect. Format, brightness and resolution are set
            // before the stream opens, so the first frames already use them.
            if (mChirdVideoClient.connectDevice(ThisApplication.chirdIpAddress, "com.example.easyget") == 0) {
                mChirdVideoClient.Video_setFormat(CHDVideoRequestClient.VIDEO_FORMAT_MJPEG);
                // Rewrites brightness every 500 ms until the device reads back the stored value,
                // SET_BRIGHTNESS_TRIES times at most. This worker thread blocks until then.
                int tries = 0;
                do{
                    // With 10 tries of 500 ms each, this loop can hold the worker about 5 s before
                    // the resolution is set.
                    mChirdVideoClient.VCtrl_setCtrlValue(0, AppConfig.getPrefBrightness());
                    msleep(500);
                } while(mChirdVideoClient.VCtrl_getCurValue(0) != AppConfig.getPrefBrightness()
                        && ++tries < SET_BRIGHTNESS_TRIES);
                mChirdVideoClient.Video_setResolu(AppConfig.DEFAULT_RESOLUTION_WIDTH, AppConfig.DEFAULT_RESOLUTION_HEIGHT);
                mChirdVideoClient.openVideoStream();
                return true;
            } else {
                return false;
            }

        } else {
            // Already connected, for example after onPause closed only the stream: reopen it if
            // needed and report success.
            if (!mChirdVideoClient.isOpenVideoStream()) {
                mChirdVideoClient.openVideoStream();
            }
            return true;
        }
    }

    /**
     * Feeds ML frames and snapshots into the same showBitmap and snapBitmap paths the CHD client
     * uses. The "ML" tag lets showBitmap apply its device-type check.
     */
    private void setMLVideoClientCallBackListener(StreamSelf videoClient) {
        videoClient.setVideoCallBack(new MLVideoCallBack() {
            @Override
            public void videoStreamBitmapCallBack(Bitmap bitmap) {
                showBitmap(bitmap, "ML");
            }

            @Override
            public void snapBitmapCallBack(Bitmap bitmap) {
                snapBitmap(bitmap);
            }
        });
    }

    /**
     * Only the snapshot and stream-frame callbacks do work; the rest are left empty.
     */
    private void setChirdVideoClientCallBackListener(CHDVideoRequestClient videoClient) {
        videoClient.setClientCallBack(new ClientCallBack(){
            @Override
            public void audioDataCallBack(int i, byte[] bytes) {
            }
            @Override
            public void disConnectCallBack() {
            }
            @Override
            public void paramChangeCallBack(int i) {

            }
            @Override
            public void playbackStreamBitmapCallBack(st_DateInfo st_dateInfo, Bitmap bitmap) {
            }
            @Override
            public void recordStopBitmapCallBack(Bitmap bitmap) {
            }
            @Override
            public void recordTimeCountCallBack(String s) {
            }
            @Override
            public void serialDataCallBack(int i, byte[] bytes) {
            }
            @Override
            public void snapBitmapCallBack(final Bitmap bitmap, int i1, int i2) {
                snapBitmap(bitmap);
            }
            @Override
            public void videoStreamBitmapCallBack(Bitmap bitmap) {
                showBitmap(bitmap, "CHD");
            }
            @Override
            public void videoStreamDataCallBack(int type, int ientype, int i2, int i3, byte[] bytes) {
            }
        });
    }

    /**
     * Uses the base context, so it can be called from either handler without an activity reference
     * issue.
     */
    private void showMessage(final String message, boolean longtime) {
        int showtime = Toast.LENGTH_SHORT;
        if (longtime) {
            showtime = Toast.LENGTH_LONG;
        }
        Toast.makeText(getBaseContext(), message, showtime).show();
    }

    /**
     * Makes the next file name. Surrounding spaces, including full-width ones, are stripped, then
     * the longest run of ASCII digits at the end is increased by one. Digit width is kept:
     * "img099" gives "img100" and "A9" gives "A10". An all-digit name keeps its leading zeros, so
     * "0099" gives "0100". A name with no trailing digits gets "1" appended, so "img" gives
     * "img1". A blank name gives "".
     */
    public static String autoIncreaseString(String fileNameString) {
        String returnString = fileNameString.trim();
        while (returnString.startsWith("　")) {
            returnString = returnString.substring(1, returnString.length()).trim();
        }
        while (returnString.endsWith("　")) {
            returnString = returnString.substring(0, returnString.length() - 1).trim();
        }
        if (returnString.isEmpty()) {
            return "";
        }
        // idx marks where the digit suffix starts; it stays at length when the last character is
        // not a digit.
        int idx = returnString.length();
        // Scans from the end and stops at the first non-digit, so only a suffix counts; "a1b2"
        // takes "2", not "1".
        for(int i = returnString.length() - 1; i >= 0; i--){
            String str = returnString.substring(i, returnString.length());
            if(isNumeric(str)) {
                idx = i;
            } else {
                break;
            }
        }

        // Three mutually exclusive cases: digits after a prefix, the whole name digits (idx 0), or
        // no digits (idx length).
        if (idx != returnString.length() && idx != 0) {
            String number = returnString.substring(idx, returnString.length());
            String numberAdd = bigNumberAdd(number, "1");
            String substring = returnString.substring(0, idx);
            returnString = substring + numberAdd;
        } else if (idx == 0){
            returnString = bigNumberAdd(returnString, "1");
        } else if (idx == returnString.length()) {
            returnString = returnString + "1";
        }
        return returnString;
    }

    /**
     * Recompiles the pattern on every call. The pattern allows zero digits, so it also accepts an
     * empty string.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Adds two non-negative decimal strings digit by digit from the right, so there is no length
     * limit and no int overflow. Inputs must be ASCII digits only, as the char arithmetic assumes.
     * The result array is as long as the longer input, and a final carry is prepended. Example:
     * "999" + "1" fills z with 0,0,0 with carry 1, giving "1000".
     */
    public static String bigNumberAdd(String a, String b){
        int i = a.length() - 1;
        int j = b.length() - 1;
        int max = Math.max(i, j);
        int[] z = new int[max+1];
        int carry = 0;
        while(i >= 0 || j >= 0){
            int temp = (i >= 0 ? (a.charAt(i--) - '0'):0) + (j >= 0 ? (b.charAt(j--) - '0') : 0 ) + carry;
            // max counts down with each digit, filling z from its last slot toward index 0.
            z[max--] = temp % 10;
            carry = temp / 10;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if(0 != carry) {
            stringBuilder.append(carry);
        }
        for(int tmp : z) {
            stringBuilder.append(tmp);
        }
        return stringBuilder.toString();
    }

    /**
     * Asks the media scanner to index the saved PNG so it shows up in gallery apps.
     */
    private void addImageToSystemGallery(String imageFilePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imageFilePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Opens the seek-bar panel for one control, or resets when given the reset code. Brightness
     * keeps a fixed 0..255 range and takes its current value from preferences. The other controls
     * query the CHD client for min and max, and their current value also comes from the stored
     * preference, not the device.
     */
    private void onSettingVideoParameter(int configType) {
        mVideoConfType = configType;
        TextView confTitle = mProcessModifyView.findViewById(R.id.setting_title);
        TextView minText = mProcessModifyView.findViewById(R.id.text_min_value);
        TextView maxText = mProcessModifyView.findViewById(R.id.text_max_value);
        TextView curText = mProcessModifyView.findViewById(R.id.text_current_value);

        int curValue = 0;
        int maxValue = 255;
        int minValue = 0;

        switch(mVideoConfType) {
            case 0: { // brightness
                curValue = AppConfig.getPrefBrightness();
                confTitle.setText(getString(R.string.brightness_title));
            }
            break;
            case 1: { // contrast ratio
                maxValue = mChirdVideoClient.VCtrl_getMaxValue(1);
                minValue = mChirdVideoClient.VCtrl_getMinValue(1);
                curValue = AppConfig.getPrefContrastRatio();
                confTitle.setText(getString(R.string.contrast_ratio_title));
            }
            break;
            case 9: { // exposure
                maxValue = mChirdVideoClient.VCtrl_getMaxValue(9);
                minValue = mChirdVideoClient.VCtrl_getMinValue(9);
                curValue = AppConfig.getPrefExposure();
                confTitle.setText(getString(R.string.brightness_title));
            }
            break;
            case 5:{ // gamma
                maxValue = mChirdVideoClient.VCtrl_getMaxValue(5);
                minValue = mChirdVideoClient.VCtrl_getMinValue(5);
                curValue = AppConfig.getPrefGamma();
                confTitle.setText(getString(R.string.gamma_title));
            }
            break;
            case 7: { // sharpness
                maxValue = mChirdVideoClient.VCtrl_getMaxValue(7);
                minValue = mChirdVideoClient.VCtrl_getMinValue(7);
                curValue = AppConfig.getPrefSharpness();
                confTitle.setText(getString(R.string.sharpness_title));
            }
            break;
            // Resets instead of opening the panel. The block below is skipped for it.
            case VideoSettingsFragment.RESULT_RESET_ALL_CONF: {
                resetAllVideoConf();
            }
            break;
            default:
                break;
        }

        if (mVideoConfType != VideoSettingsFragment.RESULT_RESET_ALL_CONF) {
            // True only around setMax, so progress adjustments caused by the range change are not
            // written to the device.
            isInitSeekBar = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mSeekBar.setMin(0);
            }
            // Progress is an offset from minValue, so the bar itself starts at 0. For example, with
            // min -64 and max 64 the bar spans 0..128 and a current value of 0 sits at progress 64.
            mSeekBar.setMax(maxValue - minValue);
            // Cleared before setProgress on purpose. When that call changes the bar's value,
            // onProgressChanged writes the stored value to the device, which is how the exposure
            // reset reaches the camera.
            isInitSeekBar = false;
            mSeekBar.setProgress(curValue - minValue);
            // Labels show device values; only the bar itself works in offsets.
            maxText.setText(String.valueOf(maxValue));
            minText.setText(String.valueOf(minValue));
            curText.setText(String.valueOf(curValue));

            // The hide timer is started so the panel disappears after VIEW_VISIBLE_TIME unless the
            // user keeps adjusting.
            mProcessModifyView.setVisibility(View.VISIBLE);
            mViewHandler.setViewInvisibleDelayed(VIEW_VISIBLE_TIME);
        }
    }

    /**
     * Starts true, so no callback reaches the device before the panel has been set up once.
     */
    private boolean isInitSeekBar = true;
    /**
     * Runs for user drags and for setProgress calls alike. It turns progress into a device value,
     * writes it, stores it as a preference and updates the label. For the offset controls the
     * value is progress plus the device minimum, queried again on every change. For example, a
     * minimum of -64 and progress 70 give 6.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isInitSeekBar) {
            return;
        }
        TextView curText = mProcessModifyView.findViewById(R.id.text_current_value);
        int newValue = 0;
        switch (mVideoConfType) {
            case 0: { // brightness
                if (mChirdVideoClient.isConnect() == true) {
                    // The bar keeps the fixed 0..255 range, so progress is the device value, as on
                    // the ML path. The write is repeated every 100 ms until the readback
                    // matches, SET_BRIGHTNESS_TRIES times at most. This runs on the thread
                    // delivering seek-bar callbacks.
                    int tries = 0;
                    do {
                        mChirdVideoClient.VCtrl_setCtrlValue(0, progress);
                        msleep(100);
                    }while(mChirdVideoClient.VCtrl_getCurValue(0) != progress && ++tries < SET_BRIGHTNESS_TRIES);
                    newValue = progress;
                    AppConfig.setPrefBrightness(newValue);
                } else if (mMlVideoClient.isConnect() == true) {
                    // The ML path sends one command and does not read back; success or failure
                    // arrives later as message 33 or 34.
                    CmdSocket.CmdParams sendCmd = ThisApplication.cmdSocket.new CmdParams();
                    sendCmd.cmdType = CmdSocket.CMD_SET_CAMERA_BRIGHTNESS;
                    sendCmd.value = progress;
                    ThisApplication.cmdSocket.sendCommand(sendCmd);
                    msleep(100);
                    newValue = progress;
                    AppConfig.setPrefBrightness(newValue);
                }
            }
            break;
            case 1: { // contrast ratio
                // Contrast, exposure, gamma and sharpness go only to the CHD client, with no check
                // that it is connected.
                int tmpValue = progress + mChirdVideoClient.VCtrl_getMinValue(1);
                mChirdVideoClient.VCtrl_setCtrlValue(1, tmpValue);
                newValue = tmpValue;
                AppConfig.setPrefContrastRatio(newValue);
            }
            break;
            case 9: { // exposure
                int tmpValue = progress + mChirdVideoClient.VCtrl_getMinValue(9);
                mChirdVideoClient.VCtrl_setCtrlValue(9, tmpValue);
                newValue = tmpValue;
                AppConfig.setPrefExposure(newValue);
            }
            break;
            case 5:{ // gamma
                int tmpValue = progress + mChirdVideoClient.VCtrl_getMinValue(5);
                mChirdVideoClient.VCtrl_setCtrlValue(5, tmpValue);
                newValue = tmpValue;
                AppConfig.setPrefGamma(newValue);
            }
            break;
            case 7: { // sharpness
                int tmpValue = progress + mChirdVideoClient.VCtrl_getMinValue(7);
                mChirdVideoClient.VCtrl_setCtrlValue(7, tmpValue);
                newValue = tmpValue;
                AppConfig.setPrefSharpness(newValue);
            }
            break;
        }
        // Stays 0 for brightness when neither client is connected, since no write happened.
        curText.setText(String.valueOf(newValue));
        mViewHandler.setViewInvisibleDelayed(VIEW_VISIBLE_TIME);
    }

    /**
     * Resets only format, brightness and resolution, on the device and in preferences together;
     * the other controls keep their values. With no CHD connection nothing changes, even if the ML
     * client is connected.
     */
    private void resetAllVideoConf() {
        if (mChirdVideoClient.isConnect()) {
            mChirdVideoClient.Video_setFormat(CHDVideoRequestClient.VIDEO_FORMAT_MJPEG);
            AppConfig.setPrefVideoFormat(AppConfig.DEFAULT_FORMAT_VALUE_INDEX);
            mChirdVideoClient.VCtrl_setCtrlValue(0, AppConfig.DEFAULT_BRIGHTNESS_VALUE);
            AppConfig.setPrefBrightness(AppConfig.DEFAULT_BRIGHTNESS_VALUE);
            mChirdVideoClient.Video_setResolu(AppConfig.DEFAULT_RESOLUTION_WIDTH, AppConfig.DEFAULT_RESOLUTION_HEIGHT);
            AppConfig.setPrefResolutionIndex(AppConfig.DEFAULT_VIDEO_RESOLUTION_INDEX);
            showMessage(getString(R.string.has_reset_all), true);
        } else {
            showMessage(getString(R.string.connect_failed), true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rotate_menu, menu);
        return true;
    }

    /**
     * Only one of the two items is shown: the one that switches to the other orientation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (AppConfig.getScaleVerticalConfig()) {
            menu.findItem(R.id.scale_vertical).setVisible(false);
            menu.findItem(R.id.scale_horizontal).setVisible(true);
        } else {
            menu.findItem(R.id.scale_vertical).setVisible(true);
            menu.findItem(R.id.scale_horizontal).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (!mChirdVideoClient.isConnect() && !mMlVideoClient.isConnect()) {
            showMessage(getString(R.string.setting_failed), false);
            return false;
        }

        switch (item.getItemId()) {
            case R.id.scale_horizontal:
                AppConfig.setScaleVerticalConfig(false);
                // Updated at once, so the next frame from showBitmap already uses the new
                // orientation.
                isRotate = false;
                this.invalidateOptionsMenu();
                break;
            case R.id.scale_vertical:
                AppConfig.setScaleVerticalConfig(true);
                isRotate = true;
                this.invalidateOptionsMenu();
                break;
        }
        return true;
    }

    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_gallery: {
                final Intent imageListIntent = new Intent(this, ImageListActivity.class);
                // The gallery screen is opened 300 ms later instead of immediately.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        startActivity(imageListIntent);
                    }
                }, 300);
            }
            break;
            case R.id.nav_manage: {
                startActivity(new Intent(this, SettingsActivity.class));
            }
            break;
            case R.id.nav_video_settings: {
                // The chosen control comes back as an extra and is handled in onActivityResult.
                startActivityForResult(new Intent(this, VideoSettingsActivity.class), VIDEO_SETTINGS_REQUEST);
            }
            break;
            case R.id.nav_exposure_reset: {
                if (mChirdVideoClient.isConnect() || mMlVideoClient.isConnect()) {
                    // Only the preference is reset here; opening the panel then moves the bar to
                    // the default, and that progress change writes it to the device.
                    AppConfig.setPrefBrightness(AppConfig.DEFAULT_BRIGHTNESS_VALUE);
                    onSettingVideoParameter(0);
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.nav_exposure_setting: {
                if (mChirdVideoClient.isConnect() || mMlVideoClient.isConnect()) {
                    onSettingVideoParameter(0);
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.nav_about: {
                startActivity(new Intent(this, AboutActivity.class));
            }
                break;
            case R.id.nv_user_manual: {
                startActivity(new Intent(this, UserManualActivity.class));
            }
                break;
        }

        // The drawer is closed after every item, known or not.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes the drawer, then the settings panel. Only after that does it need two
     * presses within 2500 ms to leave.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (mProcessModifyView.getVisibility() == View.VISIBLE) {
                mProcessModifyView.setVisibility(View.GONE);
                return;
            }
            long time = System.currentTimeMillis();
            if (time - mPressTime > 2500) {
                showMessage(getString(R.string.press_one_more_time), false);
                mPressTime = time;
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * On a press outside the focused text field, focus is cleared, which makes the focus listener
     * hide the keyboard. The event is always passed on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null && view instanceof EditText) {
                Rect r = new Rect();
                view.getGlobalVisibleRect(r);
                if (!r.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    view.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds a new formatter on each call; Locale.US keeps the digits ASCII in file names and log
     * lines.
     */
    public static String getNowDate(String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Written from the connect worker and the frame callbacks; true while mStreamView is attached
     * to mVideoFrameLayout.
     */
    private boolean mDisplaySurfaceView = true;
    /**
     * Saves one captured frame as a PNG and, on success, queues the thumbnail. The name is the
     * typed one when custom names are on and the field is not empty; otherwise it is a millisecond
     * timestamp. If a file with that name exists, nothing is written and a warning is queued
     * instead. The frame is rotated before saving when isRotate is set. mSnapBitmap keeps the
     * unrotated frame.
     */
    private void snapBitmap(final Bitmap bitmap) {
        mSnapBitmap = bitmap;
        if (AppConfig.getCaptureSoundConfig()) {
            mAudioPlayer.play(getApplicationContext(), R.raw.camera_click);
        }
        String fileNameText = mFileNameEditText.getText().toString();
        boolean snapSuccess = false;
        if (AppConfig.getCustomizedFilenameConfig()) {
            String filePath = "";
            if (!fileNameText.isEmpty()) {
                filePath = AppConfig.getImageFileStoragePath() + "/" + fileNameText + ".png";
            } else {
                String dateString = getNowDate("yyyy-MM-dd HH:mm:ss:SSS");
                filePath = AppConfig.getImageFileStoragePath() + "/" +dateString+ ".png";
            }
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                mMainActivityHandler.sendEmptyMessage(HAS_SAME_FILE);
            } else {
                if (isRotate) {
                    CHDVideoRequestClient.saveBitmap2PNG(filePath, rotatingImage(90, bitmap));
                } else {
                    CHDVideoRequestClient.saveBitmap2PNG(filePath, bitmap);
                }
                mSnapFilePath = filePath;
                snapSuccess = true;
                // The counter advances only after a successful save under a custom name, so a
                // rejected duplicate keeps the same name in the field.
                if (mIncCheckBox.isChecked()) {
                    Message message = new Message();
                    message.what = REFRESH_CONNECTOR_ID;
                    message.obj = fileNameText;
                    mMainActivityHandler.sendMessage(message);
                }
            }
        } else {
            String filePath = AppConfig.getImageFileStoragePath() + "/" + getNowDate("yyyy-MM-dd HH:mm:ss:SSS") + ".png";
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                mMainActivityHandler.sendEmptyMessage(HAS_SAME_FILE);
            } else {
                if (isRotate) {
                    CHDVideoRequestClient.saveBitmap2PNG(filePath, rotatingImage(90, bitmap));
                } else {
                    CHDVideoRequestClient.saveBitmap2PNG(filePath, bitmap);
                }
                mSnapFilePath = filePath;
                snapSuccess = true;
            }
        }

        // The thumbnail and the gallery scan happen only when a file was actually written.
        if (snapSuccess) {
            mMainActivityHandler.sendEmptyMessage(DISPLAY_SNAP_NAIL_BITMAP);
        }
    }

    /**
     * Rotates again for display, because mSnapBitmap holds the frame as captured. Recycled or null
     * bitmaps are ignored. The overlay hides itself after 2 s.
     */
    private void displayNailBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (isRotate) {
                bitmap = rotatingImage(90, bitmap);
            }
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImageView.setVisibility(View.GONE);
                }
            }, 2000);
            addImageToSystemGallery(mSnapFilePath);
        }
    }

    /**
     * Handles one stream frame from either client. If the view was detached, it is reattached on
     * this frame unless the frame is from an ML device of another type. In that case the frame is
     * dropped before counting. On reattach the stored brightness is pushed to the ML device when
     * it is connected.
     */
    private void showBitmap(Bitmap bitmap, String type) {
        if (!mDisplaySurfaceView) {
            if (type.equalsIgnoreCase("ML") && mMlVideoClient.getDeviceTypeNum() != ThisApplication.deviceTypeNum) {
                return;
            }
            mMainActivityHandler.sendEmptyMessage(ADD_STREAM_VIEW);
            mDisplaySurfaceView = true;

            if (mMlVideoClient.isConnect()) {
                mMlVideoClient.setBrightness(AppConfig.getPrefBrightness());
            }
        }
        if (isRotate) {
            bitmap = rotatingImage(90, bitmap);
        }
        mStreamView.setBitmap(bitmap);
        // Counted after display, so the frame-rate log reflects frames actually handed to the
        // view.
        mStreamFrameId++;
    }

    /**
     * Returns a new rotated bitmap and leaves the input as it is; for 90 degrees width and height
     * swap, so a 640x480 frame becomes 480x640.
     */
    private Bitmap rotatingImage(int angle, Bitmap bitmap) {
        mMatrix.reset();
        mMatrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
    }

    /**
     * The video-settings request is handled first; a missing extra falls back to 0, the brightness
     * panel. Any other result is given to the barcode scanner parser, and a scanned text replaces
     * the file name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == VIDEO_SETTINGS_REQUEST) {
            if (resultCode == RESULT_OK) {
                onSettingVideoParameter(intent.getIntExtra(VideoSettingsFragment.INTENT_KEY_VIDEO_SETTING, 0));
            }
            return;
        }
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String retString = scanResult.getContents();
            if (retString != null) {
                mFileNameEditText.setText(retString);
            }
            Toast.makeText(this, retString, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Swallows interruption after printing it, so callers always continue as if the full sleep
     * ran.
     */
    private void msleep(int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
