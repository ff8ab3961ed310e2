/*
 * Central access to the app's stored settings: string keys, default values, and static getters and
 * setters over the default SharedPreferences held in one static field. initAppConfig must run
 * before any preference getter or setter, since they dereference that field;
 * ThisApplication.onCreate calls it first. Video format, frame rate and resolution are stored as
 * numeric strings and parsed back to ints, and the fps and resolution indexes become concrete
 * values through lookup switches. It also requests runtime permissions and builds the image
 * storage folder path.
 */
package com.mivono.easygetwifi.Application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import java.io.File;

public class AppConfig
{
    /**
     * Request code passed to requestPermissions; the activity's onRequestPermissionsResult gets it
     * back to match the reply.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Requested as one batch whenever either checked permission is missing, so read-storage is
     * asked for even though it is not checked itself.
     */
    private static String[] PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String APP_CONFIG = "AppConfig";
    public static final String PREF_CUSTOMIZE_FILENAME_KEY = "pref_rename_file";        //是否命名文件
    public static final String PREF_RESET_KEY = "pref_reset";                           //重设
    public static final String PREF_CAPTURE_SOUND_KEY = "pref_capture_sound";           //拍照时快门声
    public static final String PREF_VIDEO_RESOLUTION_KEY = "pref_video_resolution";     //视频清晰度
    public static final String PREF_VIDEO_FPS_KEY = "pref_video_fps";                   //视频帧率
    public static final String PREF_VIDEO_FORMAT_KEY = "pref_video_format";             //视频格式

    public static final String PREF_PASSWORD = "pref_pwd";                           //密码
    public static final String PREF_VIDEO_BRIGHTNESS_KEY = "pref_brightness";            //亮度
    public static final String PREF_GAMMA_KEY = "pref_gamma";                            //灰度
    public static final String PREF_CONTRAST_RATIO_KEY = "pref_contrast_ratio";          //对比度
    public static final String PREF_SHARPNESS_KEY = "pref_sharpness";                    //清晰度、锐度
    public static final String PREF_VIDEO_EXPOSURE_KEY = "pref_exposure";                //曝光时间

    public static final String PREF_SCALE_VERTICAL_KEY = "pref_scale_vertical_key";    //适屏

    /**
     * Starting values for the image controls, returned by their getters until a setter stores a
     * value.
     */
    public static final int DEFAULT_BRIGHTNESS_VALUE = 170;
    public static final int DEFAULT_GAMMA_VALUE = 0x78;
    public static final int DEFAULT_CONTRAST_RATIO_VALUE = 0x28;
    public static final int DEFAULT_SHARPNESS_VALUE = 0x00;
    public static final int DEFAULT_EXPOSURE_VALUE = 0x0190;

    /**
     * Base size that the resolution switches subtract from; index 0 returns it unchanged.
     */
    public static final int DEFAULT_RESOLUTION_WIDTH = 1280;
    public static final int DEFAULT_RESOLUTION_HEIGHT = 960;
    /**
     * String defaults because these three settings are saved as strings and parsed by their
     * getters.
     */
    public static final String DEFAULT_FPS_VALUE_INDEX = "1";
    public static final String DEFAULT_VIDEO_RESOLUTION_INDEX = "0";
    public static final String DEFAULT_FORMAT_VALUE_INDEX = "0";

    public static final boolean DEFAULT_SCALE_VERTICAL_VALUE = false;

    /**
     * Appended to the storage root in getImageFileStoragePath; it carries the leading slash
     * because File.getPath gives no trailing separator.
     */
    public static String DEFAULT_STORAGE_DIR = "/EasyGetWiFi";

    public static final String DEFAULT_PASSWORD = "YOUR_DEVICE_PASSWORD";

    /**
     * Null until initAppConfig runs; shared by all preference accessors.
     */
    private static SharedPreferences mPreferences;

    /**
     * 检查权限
     */
    public static void checkApplicationPermission(Activity activity){
        // If either of these two is missing, every entry of PERMISSIONS is requested; the request
        // is asynchronous, so this returns at once and the answer arrives later through the
        // activity's callback.
        int writeReadPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (writeReadPermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    REQUEST_PERMISSIONS
            );
        }
    }

    /**
     * 初始化配置
     */
    public static void initAppConfig(Context context)
    {
        // Any context of the app yields the same default preferences file.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getScaleVerticalConfig()
    {
        return mPreferences.getBoolean(PREF_SCALE_VERTICAL_KEY,
                DEFAULT_SCALE_VERTICAL_VALUE);
    }

    public static void setScaleVerticalConfig(boolean value)
    {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        mPreferences.edit().putBoolean(PREF_SCALE_VERTICAL_KEY,value).apply();
    }

    /**
     * 快门声音
     */
    public static boolean getCaptureSoundConfig()
    {
        // Enabled when nothing has been stored yet.
        return mPreferences.getBoolean(PREF_CAPTURE_SOUND_KEY, true);
    }

    /**
     * 是否需要重命名
     */
    public static boolean getCustomizedFilenameConfig()
    {
        return mPreferences.getBoolean(PREF_CUSTOMIZE_FILENAME_KEY, true);
    }

    public static String getVideoServerPassword() {
        return mPreferences.getString(PREF_PASSWORD, DEFAULT_PASSWORD);
    }

    public static void setVideoServerPassword(String password) {
        mPreferences.edit().putString(PREF_PASSWORD, password).apply();
    }

    /**
     * Null before initAppConfig has run.
     */
    public static SharedPreferences getAppSharedPreferences(){
        return mPreferences;
    }

    public static int getPrefBrightness(){
        return mPreferences.getInt(PREF_VIDEO_BRIGHTNESS_KEY, DEFAULT_BRIGHTNESS_VALUE);
    }

    public static void setPrefBrightness(int brightness){
        mPreferences.edit().putInt(PREF_VIDEO_BRIGHTNESS_KEY, brightness).apply();
    }

    public static int getPrefGamma(){
        return mPreferences.getInt(PREF_GAMMA_KEY, DEFAULT_GAMMA_VALUE);
    }

    public static void setPrefGamma(int gamma){
        mPreferences.edit().putInt(PREF_GAMMA_KEY, gamma).apply();
    }

    public static int getPrefContrastRatio(){
        return mPreferences.getInt(PREF_CONTRAST_RATIO_KEY, DEFAULT_CONTRAST_RATIO_VALUE);
    }

    public static void setPrefContrastRatio(int contrastRatio){
        mPreferences.edit().putInt(PREF_CONTRAST_RATIO_KEY, contrastRatio).apply();
    }

    public static int getPrefSharpness(){
        return mPreferences.getInt(PREF_SHARPNESS_KEY, DEFAULT_SHARPNESS_VALUE);
    }

    public static void setPrefSharpness(int sharpness){
        mPreferences.edit().putInt(PREF_SHARPNESS_KEY, sharpness).apply();
    }

    public static int getPrefExposure(){
        return mPreferences.getInt(PREF_VIDEO_EXPOSURE_KEY, DEFAULT_EXPOSURE_VALUE);
    }

    public static void setPrefExposure(int exposure){
        mPreferences.edit().putInt(PREF_VIDEO_EXPOSURE_KEY, exposure).apply();
    }

    public static int getPrefVideoFormat(){
        // A stored value that is not a decimal integer makes parseInt throw NumberFormatException;
        // the same holds for the fps and resolution index getters.
        return Integer.parseInt(mPreferences.getString(PREF_VIDEO_FORMAT_KEY, DEFAULT_FORMAT_VALUE_INDEX));
    }

    public static void setPrefVideoFormat(String format_key){
        mPreferences.edit().putString(PREF_VIDEO_FORMAT_KEY, format_key).apply();
    }


    public static int getPrefFpsIndex(){
        // Falls back to "0" when unset, which getPrefFps maps to 24.
        return Integer.parseInt(mPreferences.getString(PREF_VIDEO_FPS_KEY, "0"));
    }

    public static void setPrefFpsIndex(String fpsIndex){
        mPreferences.edit().putString(PREF_VIDEO_FPS_KEY, fpsIndex).apply();
    }

    public static int getPrefResolutionIndex(){
        return Integer.parseInt(mPreferences.getString(PREF_VIDEO_RESOLUTION_KEY, DEFAULT_VIDEO_RESOLUTION_INDEX));
    }

    public static void setPrefResolutionIndex(String resolutionIndex){
        mPreferences.edit().putString(PREF_VIDEO_RESOLUTION_KEY, resolutionIndex).apply();
    }

    /**
     * Subtracts from 24: index 0 gives 24, index 1 gives 15, index 2 gives 10, and any other index
     * also gives 15.
     */
    public static int getPrefFps(int fpsIndex){
        int defaultFpsValue = 24;
        switch (fpsIndex){
            case 0:
                return defaultFpsValue;
            case 1:
                return defaultFpsValue - 9;
            case 2:
                return defaultFpsValue- 14;
            default:
                return defaultFpsValue - 9;
        }
    }

    /**
     * Index 0 or any unknown index gives 1280, index 1 gives 1024, index 2 gives 800; with
     * getPrefResolutionHeight on the same index this yields 1280x960, 1024x768 or 800x600.
     */
    public static int getPrefResolutionWidth(int resolutionIndex){
        int defaultWidth = DEFAULT_RESOLUTION_WIDTH;
        switch (resolutionIndex){
            case 0: return defaultWidth;
            case 1: return defaultWidth - 256;
            case 2: return defaultWidth - 480;
            default: return defaultWidth;
        }
    }

    public static int getPrefResolutionHeight(int resolutionIndex){
        int defaultHeight = DEFAULT_RESOLUTION_HEIGHT;
        switch (resolutionIndex){
            case 0: return defaultHeight;
            case 1: return defaultHeight - 192;
            case 2: return defaultHeight - 360;
            default: return defaultHeight;
        }
    }

    public static String getImageFileStoragePath(){
        String storagePath;
        // Uses the external storage root when it is mounted, otherwise the download cache
        // directory.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            storagePath = Environment.getExternalStorageDirectory().getPath();
        }else {
            storagePath = Environment.getDownloadCacheDirectory().getPath();
        }
        // Creates the folder and any missing parents; the same path string is returned whether or
        // not mkdirs succeeds.
        File file = new File(storagePath + DEFAULT_STORAGE_DIR);
        if(!file.exists()){
            file.mkdirs();
        }
        return storagePath + DEFAULT_STORAGE_DIR;
    }
}
