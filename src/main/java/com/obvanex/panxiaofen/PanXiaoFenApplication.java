/*
 * Process-wide store for the app. onCreate records the instance for getInstance and then, except
 * in the ":down" download process, builds the ID sets, loads downloaded URL-to-path pairs from the
 * download database, configures the shared image loader and starts auto-login. The ID maps act as
 * sets, with each key mapped to itself. Their save methods create a missing map, while their check
 * methods report false when the map is missing. Login state, user info and verification-code data
 * are plain fields set by other code, and exitLogin resets login, collected songs and user info
 * together.
 */
package com.obvanex.panxiaofen;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obvanex.panxiaofen.download.db.DownloadDBUtils;
import com.obvanex.panxiaofen.model.UserInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.HashMap;

public class PanXiaoFenApplication extends Application {

    /**
     * Songs the user collected. This map is created in every process, unlike the other maps, so
     * collection checks and exitLogin work in the download process too.
     */
    private HashMap<String, String> collectionSong;
    private HashMap<String, String> singerIdMap;
    private HashMap<String, String> rankingSongIdMap;
    private HashMap<String, String> rankingMVIdMap;
    /**
     * Maps each download URL to its local file path, filled from DownloadDBUtils by updateDownUrl.
     * A URL counts as downloaded only when it has a path here.
     */
    private HashMap<String, String> allDownUrl;
    private boolean      isLogin;
    private static PanXiaoFenApplication instance;
    private UserInfo                    userInfo;
    private String mVerifyCode;
    private long mSendTime;
    private String mMobile;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        collectionSong = new HashMap<String, String>();
        // A null result (no running process matched this pid) is not the download process name, so
        // it falls through to full initialization.
        String currentProcess = getCurProcessName(this);
        if ("com.obvanex.panxiaofen:down".equals(currentProcess)) { //音乐下载的进程不做以下初始化
            return;
        }
        singerIdMap = new HashMap<String, String>();
        rankingSongIdMap = new HashMap<String, String>();
        rankingMVIdMap  = new HashMap<String, String>();
        allDownUrl = new HashMap<String, String>();
        updateDownUrl();
        initImageLoader(this);
        //获取登录信息
        this.isLogin = false; //默认应该没有登录
        // isLogin is set to false before autoLogin is called, so onCreate itself never overwrites
        // a login state that autoLogin records.
        Util.autoLogin(getApplicationContext());
    }

    public static PanXiaoFenApplication getInstance() {
        return instance;
    }

    public boolean isContainsSinger(String singerId) {
        if (singerIdMap == null) {
            return false;
        }
        return singerIdMap.containsKey(singerId);
    }

    /**
     * Stores the ID as both key and value so the map works as a set; saving the same ID again just
     * replaces the entry.
     */
    public void saveSingerId(String singerId) {
        if (singerIdMap == null) {
            singerIdMap = new HashMap<String, String>();
        }
        singerIdMap.put(singerId, singerId);
    }

    public boolean isContainsSong(String songId) {
        if (rankingSongIdMap == null) {
            return false;
        }
        return rankingSongIdMap.containsKey(songId);
    }


    public void saveSongId(String songId) {
        if (rankingSongIdMap == null) {
            rankingSongIdMap = new HashMap<String, String>();
        }
        rankingSongIdMap.put(songId, songId);
    }

    public boolean isContainsMV(String songId) {
        if (rankingMVIdMap == null) {
            return false;
        }
        return rankingMVIdMap.containsKey(songId);
    }

    public void saveMVId(String songId) {
        if (rankingMVIdMap == null) {
            rankingMVIdMap = new HashMap<String, String>();
        }
        rankingMVIdMap.put(songId, songId);
    }

    public boolean isCollected(String songId) {
        if (collectionSong == null) {
            return false;
        }
        return collectionSong.containsKey(songId);
    }

    public void saveCollectedSong(String songId) {
        if (collectionSong == null) {
            collectionSong = new HashMap<String, String>();
        }
        collectionSong.put(songId, songId);
    }

    public void deleteCollectedSong(String songId) {
        if (collectionSong != null) {
            collectionSong.remove(songId);
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Relies on onCreate having created collectionSong, which happens in every process before the
     * early return.
     */
    public void exitLogin() {
        this.isLogin = false;
        collectionSong.clear();
        userInfo = null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    /**
     * Needs a UserInfo set through setUserInfo first; after exitLogin, userInfo is null.
     */
    public void setNickName(String nickName) {
        userInfo.setNickName(nickName);
    }

    /**
     * Reloads from the database only when the map is missing. Otherwise it answers from the last
     * updateDownUrl snapshot, so new downloads count only after updateDownUrl runs again.
     */
    public boolean isDownload(String url) {
        if (allDownUrl == null) {
            updateDownUrl();
        }
        String path = allDownUrl.get(url);
        if (path == null) {
            return false;
        }
        return true;
    }

    public String getFilePath(String url) {
        if (allDownUrl == null) {
            updateDownUrl();
        }
        return allDownUrl.get(url);
    }

    /**
     * Clears and refills the existing map in place rather than replacing it, then closes the
     * database helper.
     */
    public void updateDownUrl() {
        DownloadDBUtils downloadDBUtils = new DownloadDBUtils(this);
        if (allDownUrl == null) {
            allDownUrl = new HashMap<String, String>();
        }
        allDownUrl.clear();
        downloadDBUtils.getAllDownUrl(allDownUrl);
        downloadDBUtils.close();
    }

    public String getmVerifyCode() {
        return mVerifyCode;
    }

    public void setmVerifyCode(String mVerifyCode) {
        this.mVerifyCode = mVerifyCode;
    }

    public long getmSendTime() {
        return mSendTime;
    }

    public void setmSendTime(long mSendTime) {
        this.mSendTime = mSendTime;
    }

    public String getmMobile() {
        return mMobile;
    }

    public void setmMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    private void initImageLoader(Context context) {
        // Uses five loader threads at below-normal priority, caches one size per image in memory,
        // names disk files by MD5 with a capped disk cache, and serves the newest requests first
        // (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Scans the running app processes for the one whose pid is this process's and returns its
     * name, or null when none matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

}
