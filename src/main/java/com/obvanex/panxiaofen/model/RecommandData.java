/*
 * Home-page recommendation payload with its own code and desc rather than extending BaseResponese.
 * Each of the three SongInfo sections pairs with a billboard id and a title, and music lessons
 * come as a separate list.
 */
package com.obvanex.panxiaofen.model;

import java.util.ArrayList;

/**
 * 首页推荐响应数据
 */
public class RecommandData {

    public String code;
    
    public String desc;
    
    /** mtv推荐 */
    public ArrayList<SongInfo> hotMTVList;
    
    /** 最新音乐推荐 */
    public ArrayList<SongInfo> hotSongList;
    
    /** 音乐课推荐 */
    public ArrayList<MusicLessonInfo> musicClassList;
    
    /** 底部热门歌曲列表 */
    public ArrayList<SongInfo> newSongList;
    
    /** 热歌榜单ID */
    public String hotBillBoardId; 
    
    /** 热歌榜单标题 */
    public String hotRecomTitle;
    
    /** 新歌榜单ID */
    public String newBillBoardId;
    
    /** 新歌榜单标题 */
    public String newRecomTitle;
    
    /** Mtv榜单ID */
    public String mtvBillBoardId;
    
    /** Mtv榜单标题 */
    public String mtvRecomTitle;
    

}
