/*
 * Stores the process-wide Application instance and exposes app-wide services from it. onCreate
 * records the instance and then runs init, which sets up the image loader and the statistics SDK
 * before any activity starts. User-info and setting strings are encrypted on write and decrypted
 * on read, each group in its own SharedPreferences file. The token is kept in the cache database,
 * and a static map holds shared in-memory objects. The cookie and the map live only in memory, so
 * they are empty again in a new process.
 */
package com.belvirix.frwe;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.mobstat.StatService;
import com.belvirix.frwe.db.CacheDBUtils;
import com.belvirix.frwe.utils.DESEncoder;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.PhoneUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.sql.SQLException;
import java.util.LinkedHashMap;

@SuppressLint("CommitPrefEdits")
public class AppContext extends Application {

    /**
     * Null until onCreate runs, then fixed to the one Application object, so getInstance is only
     * usable after the Application has been created.
     */
    private static AppContext instance = null;// 全局Context，原理是因为Application类是应用最先运行的，所以在我们的代码调用时，该值已经被赋值过了

    /**
     * Static and in-memory only: values of any type go in, and the caller's generic cast decides
     * the type that comes out.
     */
    private static LinkedHashMap<String, Object> globalDataMap = new LinkedHashMap<String, Object>();// 全局数据缓存

    /**
     * Built lazily by the synchronized getter; volatile makes the assigned builder visible to
     * other threads.
     */
    private static volatile DisplayImageOptions.Builder sDefaultDisplayImageOptions = null;

    /**
     * Held only in this object, so it starts as "" in every new process.
     */
    private String cookie = "";// 保存当前cookies值

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init so that init, and anything it calls, can already reach getInstance.
        instance = this;
        init();
    }

    protected void init() {
        // Runs first so ImageLoader is configured before any screen asks it for an image.
        initUIL();
        L.i("App start");
        /*
         * 统计SDK调用
         */
        StatService.setLogSenderDelayed(10);
        // 5 * 60 gives 300 seconds.
        StatService.setSessionTimeOut(5 * 60); // 以秒为单位
    }

    /**
     * 获取全局AppContext对象，因为onCreat初始化最先执行，所以该上下文一直存在
     */
    public static AppContext getInstance() {
        return instance;
    }

    /**
     * 用户信息
     */
    public String getUserInfoString(String key) {
        // A missing key hands the default to decrypt, so every read goes through DESEncoder, even
        // for keys that were never written.
        return DESEncoder.decrypt(getUserInfoSharePreferences().getString(key, ""));
    }

    public void setUserInfoString(String key, String value) {
        // commit writes to disk synchronously on the calling thread before returning.
        getUserInfoSharePreferences().edit().putString(key, DESEncoder.encrypt(value)).commit();
    }

    public void clearUserInfo() {
        // Wipes the whole User_info file, including keys that were not written through
        // setUserInfoString.
        getUserInfoSharePreferences().edit().clear().commit();
    }

    /**
     * 设置信息
     */
    public String getSettingString(String key) {
        return DESEncoder.decrypt(getSettingSharedPreferences().getString(key, ""));
    }

    public void setSettingString(String key, String value) {
        getSettingSharedPreferences().edit().putString(key, DESEncoder.encrypt(value)).commit();
    }

    /**
     * app退出
     */
    public void appExit() {
        // Written before the exit call, so isAppFirstStart stays true from install until the first
        // appExit, and false after that.
        getSettingSharedPreferences().edit().putBoolean("appFirstStart", false).commit();
        AppManager.getAppManager().AppExit(this);
    }

    public boolean isAppFirstStart() {
        return getSettingSharedPreferences().getBoolean("appFirstStart", true);
    }

    /**
     * 获取全局对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T getGlobalData(String key) {
        // The cast is unchecked: a missing key gives null, and a value of the wrong type fails
        // with ClassCastException at the caller's assignment, not here.
        return (T) globalDataMap.get(key);
    }

    /**
     * 设置全局对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T setGlobalData(String key, Object data) {
        // Map.put returns the value previously stored under the key, or null if there was none.
        return (T) globalDataMap.put(key, data);
    }

    // ============================ 存取 配置 ============================

    /**
     * 获取本地存储文件管理
     */
    public SharedPreferences getSharedPreferences(String fileName) {
        // On Honeycomb and later, multi-process mode makes other processes reload the file.
        int mode = Context.MODE_PRIVATE;
        if (PhoneUtils.hasHoneycomb()) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        // Calls the Context two-argument overload, not this method, with the mode chosen above.
        return this.getSharedPreferences(fileName, mode);
    }

    public SharedPreferences getSettingSharedPreferences() {
        // "Setting" and "User_info" are separate files, so clearUserInfo leaves settings
        // untouched.
        return getSharedPreferences("Setting");
    }

    public SharedPreferences getUserInfoSharePreferences() {
        return getSharedPreferences("User_info");
    }

    protected void initUIL() {
        // Worked numbers: memory cache 2 * 1024 * 1024 = 2,097,152 bytes; disk cache 50 * 1024 *
        // 1024 = 52,428,800 bytes and at most 150 files; thread priority NORM_PRIORITY 5 minus 2 =
        // 3. Only one decoded size per image is kept in memory, and disk files are named by an MD5
        // hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getDefaultDisplayImageOptionsBuilder().build()).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(150)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
        ImageLoader.getInstance().init(config);
    }

    public static synchronized DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
        // Every caller gets the same builder object, so options set on it by one caller change
        // what later build() calls produce.
        if (sDefaultDisplayImageOptions == null) {
            // 同时启用内存缓存和磁盘缓存
            sDefaultDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        }
        return sDefaultDisplayImageOptions;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getVersion() {
        String versionCode = "";
        try { //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, a versionCode of 12 gives "12"; if the package lookup fails, the result
            // is "".
            versionCode = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) { //版本名号获取失败
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // String.valueOf turns a null versionName into the text "null"; a failed lookup gives
            // "".
            versionName = String.valueOf(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 保存用户的token
     */
    public void setToken(String token) {
        try {
            // On SQLException the stack trace is printed and the token is not stored; callers get
            // no signal.
            CacheDBUtils.createOrUpdate(CommonData.CONFIG.TOKEN, token);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户的token
     */
    public String getToken() {
        String userToken = "";
        try {
            // Gives "" when the query throws; otherwise it returns whatever CacheDBUtils gives
            // back for the TOKEN key.
            userToken = CacheDBUtils.selectForString(CommonData.CONFIG.TOKEN);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userToken;
    }
}
