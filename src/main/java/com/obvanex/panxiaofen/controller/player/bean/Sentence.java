/*
 * Holds one lyric line with its text and an inclusive time span in milliseconds. The two-argument
 * constructor makes a zero-length span that setEndTime can widen later.
 */
package com.obvanex.panxiaofen.controller.player.bean;

import java.io.Serializable;

/**
 * 一句歌词及其起止时间(毫秒，含两端)
 */
public class Sentence implements Serializable {

	private static final long serialVersionUID = 1L;

	private int startTime;
	private int endTime;
	private String content;

	public Sentence(int startTime, int endTime, String content) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.content = content;
	}

	public Sentence(int startTime, String content) {
		this(startTime, startTime, content);
	}

	public int getStartTime() {
		return startTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public boolean isInTime(int time) {
		// Both ends count: a span of 1000 to 2000 matches 1000 and 2000, and a line built with
		// only a start matches only that instant until setEndTime.
		return time >= startTime && time <= endTime;
	}

	/**
	 * long, because the placeholder spans Integer.MIN_VALUE..Integer.MAX_VALUE
	 */
	public long getDurationTime() {
		// Widening before subtracting avoids overflow: Integer.MAX_VALUE minus Integer.MIN_VALUE
		// wraps to -1 as int but gives 4294967295 as long.
		return (long) endTime - startTime;
	}
}
