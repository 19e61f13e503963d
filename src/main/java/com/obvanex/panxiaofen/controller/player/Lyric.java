/*
 * Parses LRC-style lyric text into a time-sorted list of Sentence objects and reports which
 * sentence covers a given playback time. setLyricContent passes the text to initContent, which
 * feeds each trimmed line to parseLine. parseLine turns time tags into sentences through parseTime
 * and records an offset tag through parseOffset or parseTime. After sorting, initContent puts a
 * title sentence in front and sets end times so that each sentence ends one millisecond before the
 * next one starts. The getters only read the finished list.
 */
package com.obvanex.panxiaofen.controller.player;

import android.text.TextUtils;

import com.obvanex.panxiaofen.controller.player.bean.Sentence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lyric implements Serializable{
	private static final long serialVersionUID = -756540039161201149L;
	
	/**
	 * Captures the text between "[" and the next "]" without the brackets, so
	 * "[00:01.00][00:05.00]hi" yields "00:01.00" and then "00:05.00".
	 */
	private static final Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
	
	private int mOffset = 0;
	private List<Sentence> mSentenceList = new ArrayList<>();
	/**
	 * Shown as the first sentence, before the first timed line; it keeps this default unless the
	 * two-argument setter supplies a title.
	 */
	private String mTitle = "暂无歌词";
	
	private int mCurTime;
	
	public void setLyricUrl(String url){
		
	}
	
	public void setLyricContent(String content){
		initContent(content);
	}
	
	public void setLyricContent(String title,String content){
		mTitle = title;
		initContent(content);
	}
	
	private void initContent(String content){
		// A new content replaces the sentences and offset of the last one.
		mSentenceList.clear();
		mOffset = 0;
		if(TextUtils.isEmpty(content)){
			// Empty content gives one sentence spanning every int time, so getNowSentenceIndex
			// returns 0 for any time.
			mSentenceList.add(new Sentence(Integer.MIN_VALUE, Integer.MAX_VALUE, "暂无歌词"));
			return;
		}
		BufferedReader br = new BufferedReader(new StringReader(content));
		String temp;
		try {
			while((temp = br.readLine())!=null){
				parseLine(temp.trim());
			}
			
			// Start times come only from parseTime results other than -1, which are never
			// negative, so the subtraction cannot overflow. Collections.sort is stable, so equal
			// times keep their line order.
			Collections.sort(mSentenceList, new Comparator<Sentence>() {
				@Override
				public int compare(Sentence lhs, Sentence rhs) {
					return lhs.getStartTime() - rhs.getStartTime();
				}
			});
			if(mSentenceList.isEmpty()){
				mSentenceList.add(new Sentence(0, Integer.MAX_VALUE, "暂无歌词"));
			}else{
				Sentence first = mSentenceList.get(0);
				// The title sentence covers the time before the first lyric, e.g. 0 up to 12000
				// when the first line starts at 12000; the loop below then trims its end to 11999.
				mSentenceList.add(0,new Sentence(0, first.getStartTime(), mTitle));
			}
			Sentence next;
			int size = mSentenceList.size();
			// Each sentence ends one millisecond before the next starts, e.g. starts 0, 12000 and
			// 15500 give ends 11999 and 15499.
			for(int i=0;i<mSentenceList.size();i++){
				next = null;
				if(i+1<size){
					next = mSentenceList.get(i+1);
				}
				Sentence now = mSentenceList.get(i);
				if(next!=null){
					now.setEndTime(next.getStartTime()-1);
				}
			}
			// The last sentence is left open-ended, so every time after its start stays on it.
			if(mSentenceList.size()==1){
				mSentenceList.get(0).setEndTime(Integer.MAX_VALUE);
			}else{
				mSentenceList.get(mSentenceList.size()-1).setEndTime(Integer.MAX_VALUE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null){
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Tags are collected until text appears between one tag's "]" and the next "[", and that text
	 * becomes a sentence for every collected tag. In "[00:01.00][00:05.00]hi" the second tag
	 * starts at 10, which is exactly 0+8+2, so there is no gap; both tags stay pending and produce
	 * "hi" at 1000 and at 5000.
	 */
	private void parseLine(String line){
		if(TextUtils.isEmpty(line)){
			return;
		}
		Matcher matcher = pattern.matcher(line);
		List<String> temp = new ArrayList<>();
		int lastindex = -1;
		int lastLength = -1;
		while(matcher.find()){
			String s = matcher.group();
			int index = line.indexOf("["+s+"]");
			if(lastindex!=-1 && index - lastindex>lastLength+2){
				String content = line.substring(lastindex+lastLength+2, index);
				for(String str:temp){
					int t = parseTime(str);
					if(t != -1){
						mSentenceList.add(new Sentence(t, content));
					}
				}
				temp.clear();
			}
			temp.add(s);
			lastindex = index;
			lastLength = s.length();
		}
		
		if(!temp.isEmpty()){
			// Position just after the last "]", clamped to the line length.
			int length = lastindex+2+lastLength;
			if(length>line.length()){
				length = line.length();
			}
			String content = line.substring(length);
			
			// A tag-only line, such as "[offset:500]" or "[ar:x]", adds no sentence. While no
			// offset is known, it is searched for an offset value.
			if(TextUtils.isEmpty(content) && mOffset == 0){
				//search offset
				for(String s:temp){
					int of = parseOffset(s);
					if(of!=Integer.MAX_VALUE){
						mOffset = of;
						break;
					}
				}
				return;
			}
			
			// Non-time tags such as "ar:x" parse to -1 and are skipped.
			for(String s:temp){
				int t = parseTime(s);
				if(t != -1){
					mSentenceList.add(new Sentence(t, content));
				}
			}
		}
	}
	
	private int parseTime(String time){
		int min,sec,ms = -1;
		try {
			// "mm:ss" gives (mm*60+ss)*1000. "mm:ss.xx" adds xx*10, so "01:02.50" becomes 62500;
			// "mm:ss.xxx" adds xxx, so "01:02.500" becomes 62500 too.
			// Tags that cannot be parsed return -1.
			String[] ss = time.split("\\:|\\.");
			if(ss.length==2){
				// An offset tag that has text after it is caught here, because parseLine's offset
				// search only runs on tag-only lines.
				if(mOffset==0 && ss[0].equalsIgnoreCase("offset")){
					mOffset = Integer.parseInt(ss[1]);
					return -1;
				}
				min = Integer.parseInt(ss[0]);
				sec = Integer.parseInt(ss[1]);
				if(min>=0 && sec>=0 && sec<60){
					ms = (min*60 + sec)*1000;
				}else{
					ms = -1;
				}
			}else if(ss.length==3){
				min = Integer.parseInt(ss[0]);
				sec = Integer.parseInt(ss[1]);
				int mm = Integer.parseInt(ss[2]);
				if(min>=0 && sec>=0 && sec<60 && (mm >= 0 && mm <=999)){
					ms = (min*60 + sec)*1000 + (ss[2].length() == 3 ? mm : mm*10);
				}else{
					ms = -1;
				}
			}
		} catch (Exception e) {
			ms = -1;
		}
		return ms;
	}
	
	private int parseOffset(String str){
		String[] ss = str.split("\\:");
		if(ss.length==2 && ss[0].equalsIgnoreCase("offset")){
			try {
				return Integer.parseInt(ss[1]);
			} catch (NumberFormatException e) {
			}
		}
		// MAX_VALUE means the tag is not an offset tag, or its value is no plain integer.
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Linear scan that returns the first sentence whose range accepts the time, or -1 when no
	 * sentence does.
	 */
	public int getNowSentenceIndex(int time){
		for(int i=0;i<mSentenceList.size();i++){
			if(mSentenceList.get(i).isInTime(time)){
				return i;
			}
		}
		return -1;
	}
	
	public Sentence getSentenct(int index){
		if(mSentenceList!=null && mSentenceList.size()>index){
			return mSentenceList.get(index);
		}
		return null;
	}
	
	public String getContent(int index){
		Sentence s = getSentenct(index);
		return s!=null?s.getContent():"";
	}
	
	public int size(){
		return mSentenceList.size();
	}
}
