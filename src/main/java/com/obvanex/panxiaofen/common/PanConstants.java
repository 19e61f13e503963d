/*
 * Gathers values shared across the app: request parameters for the server, page size, the success
 * markers matched against BaseResponese, and local storage folders. It also holds buffer and
 * refresh sizes, plus integer codes for play state, download action, network status, network type
 * and play mode. Fields without final can be reassigned at runtime, so code reading CLIENT,
 * PORTAL, CHANNEL_ID, PACKAGE_CHANNEL, PAGE_SIZE or BASE_PATH sees whatever was last set.
 */
package com.obvanex.panxiaofen.common;

/**
 * 常量定义类
 * 
 */
public class PanConstants {

    public static String CLIENT = "2"; // 必填 设备类型值为 2

    public static String PORTAL = "20"; // 必填 Portal 平台值

    public static String CHANNEL_ID = "5678"; // 必填 渠道值

    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信的应用id

    public static String PACKAGE_CHANNEL = "2";
    
    /**
     * A String, not an int, so arithmetic on it needs parsing first.
     */
    public static String PAGE_SIZE = "10";
    
    /**
     * Matches BaseResponese.code; SUCCESS_RESULT below matches BaseResponese.result, a separate
     * field with its own success value.
     */
    public static final String SUCCESS_CODE = "0000"; //成功返回的code
    
    public static String BASE_PATH = "/data/data/com.obvanex.panxiaofen/";//本地安装目录路径
    public static final String DEFAULT_SKIN_BASEPATH = "/data/data/com.obvanex.panxiaofen/";//皮肤安装目录
    /**
     * These folder names are relative and end in a slash, so each one joins a base directory and a
     * file name by plain concatenation.
     */
    public static final String DEFAULT_DOWNLOAD_PATH = "Download/";//本地下载歌曲目录
    public static final String DEFAULT_TEMP_PATH = "Temp/";//临时下载歌曲目录
    public static final String DEFAULT_BUFF_PATH = "Buff/";//本地播放缓存目录
    public static final String DEFAULT_CACHE_PATH = "Cache/";//图片缓存目录
    public static final String DEFAULT_LRC_PATH = "Lrc/";//歌词目录
    public static final String DEFAULT_UPDATE_PATH = "Update/";//APK包下载目录
    
    public static final int DOWNLOAD_BUFFER = 1024;//下载缓冲区大小
    
    public static final int FLUSH_PLAYERDATA_INTERVAL = 3000;//刷新播放数据的时间间隔
    
    /**
     * Each code group below has its own numbering; equal values in different groups, such as 0 for
     * stopped, no network and unknown type, are unrelated.
     */
    public static final int PLAYSTATUS_STOPPED = 0;//播放状态-停止
    public static final int PLAYSTATUS_PLAYING = 1;//播放状态-播放
    public static final int PLAYSTATUS_PAUSED = 2; //播放状态-暂停
    public static final int PLAYSTATUS_SEEKFWD = 3;//播放状态-快进
    public static final int PLAYSTATUS_REWIND = 4; //播放状态-快退
    
    public static final short DOWNLOAD_ACTION_DOWNLOAD = 0x0;//下载状态-开始下载
    public static final short DOWNLOAD_ACTION_PREPARE = 0x1; //下载状态-准备就绪
    public static final short DOWNLOAD_ACTION_RESUME = 0x2;//下载状态－恢复下载
    
    public static final short NETWORK_STATUS_NONETWORK = 0; //无网
    public static final short NETWORK_STATUS_MOBILE = 1; //移动网络
    public static final short NETWORK_STATUS_WIFI = 2; //wifi
    
    public static final short NETWORK_TYPE_UNKNOW = 0x0;//未知网络类型
    public static final short NETWORK_TYPE_GPRS = 0x1;//GPRS
    public static final short NETWORK_TYPE_EDGE = 0x2;//EDGE
    public static final short NETWORK_TYPE_UMTS = 0x3;//UMTS
    public static final short NETWORK_TYPE_CDMA = 0x4;//CDMA
    public static final short NETWORK_TYPE_EVDO_0 = 0x5;//EVDO_0
    public static final short NETWORK_TYPE_EVDO_A = 0x6;//EVDO_A
    public static final short NETWORK_TYPE_1xRTT = 0x7;//1xRTT
    public static final short NETWORK_TYPE_HSDPA = 0x8;//HSDPA
    public static final short NETWORK_TYPE_HSUPA = 0x9;//HSUPA
    public static final short NETWORK_TYPE_HSPA = 0xA;//HSPA
    
    
    public static final int PLAYMODE_SINGAL = 0; //单曲模式
    public static final int PLAYMODE_NORMAL = 1; //列表循环模式
    public static final int PLAYMODE_RANDOM = 2; //列表随机模式
    
    /**
     * SingerWorkAdapter stores the tapped SongInfo under this key when it starts
     * VideoPlayerActivity.
     */
    public static final String INTENT_KEY_MUSIC_INFO = "music_info";
    public static final String SUCCESS_RESULT = "0";
}
