/*
 * Holds a song or MV's catalog data in mostly public fields, with a lyric url and a local file
 * path behind accessors. Equality and hash use only downUrl, so the same work with different
 * counts or flags is treated as equal; isFree starts as "0" and lyric as empty.
 */
package com.obvanex.panxiaofen.model;

import java.io.Serializable;

/**
 * 歌曲/MV作品信息
 */
public class SongInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String songName;
	public String singerName;
	public String singerId;
	public String songId;
	public String imageUrl;
	/** 下载/播放地址，作品以它为唯一标识 */
	public String downUrl;
	/** 0-免费 1-收费 */
	public String isFree = "0";
	public String listenCount;
	public String praiseCount;
	public String orderTime;
	public String id;
	public String statu;
	public String create_by;
	public String create_name;
	public String create_date;
	/** 1-歌曲 2-MV */
	public int workType;
	/** 1-已下载 */
	public int isDownload;
	/** 1-已购买 */
	public int isBuy;
	/** 是否音乐课 */
	public boolean isMuiscLesson;

	/** 歌词地址 */
	private String lyric = "";
	/** 本地文件路径 */
	private String realUrl;

	public String getSongName() {
		return songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getSongId() {
		return songId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns the identity field, so changing downUrl changes both playback and equality.
	 */
	public String getListenUrl() {
		return downUrl;
	}

	/**
	 * Sets the value getLyric returns; the names differ but the field is the same.
	 */
	public void setLyricUrl(String lyricUrl) {
		lyric = lyricUrl;
	}

	public String getLyric() {
		return lyric;
	}

	public void setRealUrl(String realUrl) {
		this.realUrl = realUrl;
	}

	public String getRealUrl() {
		return realUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A null downUrl makes the object equal only to itself.
		if (!(o instanceof SongInfo) || downUrl == null) {
			return false;
		}
		return downUrl.equals(((SongInfo) o).downUrl);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null downUrl hashes to 0, and equal objects share a hash.
		return downUrl == null ? 0 : downUrl.hashCode();
	}
}
