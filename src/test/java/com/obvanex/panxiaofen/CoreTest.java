/*
 * Checks the app's core pieces one at a time under Robolectric. JSONParser fills SearchResponse,
 * RecordVoucherResponse and SingerDynamicInfo from reply strings that searchItem and voucher
 * build. CommonUI reads an int from an EditText it finds by id in its parent. Lyric turns tagged
 * text into timed lines, and DownloadDBUtils stores the DownloadBean rows that bean makes. The
 * tests share no state besides the application context, and each builds its own objects.
 */
package com.obvanex.panxiaofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvanex.panxiaofen.controller.player.Lyric;
import com.obvanex.panxiaofen.download.db.DownloadBean;
import com.obvanex.panxiaofen.download.db.DownloadDBUtils;
import com.obvanex.panxiaofen.model.RecordVoucherResponse;
import com.obvanex.panxiaofen.model.SearchResponse;
import com.obvanex.panxiaofen.model.SingerDynamicInfo;
import com.obvanex.panxiaofen.utils.JSONParser;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core the jobs rest on: reply parsers, the lyric parser, the download table and reading a number field. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/**
	 * A good reply parses to 1, while a code other than 0000 or a missing key gives ERR_EXCEPTION.
	 * Of the three search items (productType 1, 3 and 4), only productId 1001 reaches songList,
	 * one reaches singerList, and mvList stays empty.
	 */
	@Test
	public void parsersBucketGoodRepliesAndFailOnCodeOrMissingKey() {
		SearchResponse search = new SearchResponse();
		assertEquals(1, JSONParser.parse("{\"code\":\"0000\",\"desc\":\"\",\"appSearchList\":["
				+ searchItem("1001", 1) + "," + searchItem("11", 3) + "," + searchItem("9", 4) + "]}", search));
		assertEquals("1001", search.songList.get(0).productId);
		assertEquals(1, search.songList.size());
		assertEquals(1, search.singerList.size());
		assertEquals(0, search.mvList.size());

		SearchResponse failed = new SearchResponse();
		// A failed code still copies desc into the response but leaves its lists null.
		assertEquals(JSONParser.ERR_EXCEPTION,
				JSONParser.parse("{\"code\":\"0001\",\"desc\":\"没有找到\"}", failed));
		assertEquals("没有找到", failed.desc);
		assertNull(failed.songList);

		// Dropping only the singerImage key from an otherwise good item fails the whole reply.
		String noImage = searchItem("1001", 1).replace("\"singerImage\":\"\",", "");
		assertEquals(JSONParser.ERR_EXCEPTION, JSONParser.parse(
				"{\"code\":\"0000\",\"desc\":\"\",\"appSearchList\":[" + noImage + "]}", new SearchResponse()));

		// unused tickets (status 1) add up, the others go to the used list
		RecordVoucherResponse vouchers = new RecordVoucherResponse();
		// The two status-1 tickets give 2 + 3 = 5 for count, and the status-3 ticket adds nothing
		// to it.
		assertEquals(1, JSONParser.parse("{\"code\":\"0000\",\"desc\":\"\",\"couponsList\":["
				+ voucher(2, 1) + "," + voucher(3, 1) + "," + voucher(4, 3) + "]}", vouchers));
		assertEquals(5, vouchers.count);
		assertEquals(2, vouchers.voucherList.size());
		assertEquals(1, vouchers.usedVoucherList.size());
		// A ticket without workType fails the whole reply, just as a missing search key does.
		assertEquals(JSONParser.ERR_EXCEPTION, JSONParser.parse("{\"code\":\"0000\",\"desc\":\"\",\"couponsList\":["
				+ voucher(2, 1).replace(",\"workType\":1", "") + "]}", new RecordVoucherResponse()));

		// a singer state's imageUrl that is no list fails the parse
		assertEquals(JSONParser.ERR_EXCEPTION, JSONParser.parse("{\"code\":\"0000\",\"desc\":\"\",\"singerId\":\"11\","
				+ "\"label\":\"\",\"enjoyCount\":\"1\",\"imageUrl\":\"\",\"singerName\":\"陈北川\",\"totalPage\":1,"
				+ "\"appSingerStateList\":[{\"content\":\"新歌\",\"publishTime\":\"\",\"imageUrl\":\"a.png\"}]}",
				new SingerDynamicInfo()));
	}

	/**
	 * 12345678901 is past Integer.MAX_VALUE (2147483647), so the read clamps to it. The negative
	 * value, even with a trailing x, clamps to Integer.MIN_VALUE.
	 */
	@Test
	public void editTextIntGivesTheNearestIntForAnOverlongNumber() {
		// The field is looked up by id inside its parent, so it has to sit in a view group.
		LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setId(1);
		parent.addView(edit);
		edit.setText("12345678901");
		assertEquals(Integer.MAX_VALUE, CommonUI.getEditTextInt(parent, 1));
		edit.setText("-12345678901x");
		assertEquals(Integer.MIN_VALUE, CommonUI.getEditTextInt(parent, 1));
	}

	@Test
	public void lyricSortsSharedTimesAndSkipsTagsWithoutTime() {
		Lyric lyric = new Lyric();
		// as the app reads it: one line; two tags share 副歌 mid-line, two share 尾 at the end
		lyric.setLyricContent("远山", "[ti:远山][offset:500][00:01.00]一[00:03.00][00:09.00]副歌[00:06.00]二"
				+ "[00:12.00][00:15.00]尾");
		// title, 一, 副歌, 二, 副歌, 尾, 尾: the ti and offset tags add no line
		assertEquals(7, lyric.size());
		// Sorted times are: title 0, 一 1000, 副歌 3000, 二 6000, 副歌 9000, 尾 12000 and 尾 15000 ms.
		// 2999 still falls in 一 and 3000 starts 副歌, so each line begins exactly at its tag's time
		// and the offset tag moves no line.
		assertEquals("远山", lyric.getContent(lyric.getNowSentenceIndex(300)));
		assertEquals("一", lyric.getContent(lyric.getNowSentenceIndex(2999)));
		assertEquals("副歌", lyric.getContent(lyric.getNowSentenceIndex(3000)));
		assertEquals("二", lyric.getContent(lyric.getNowSentenceIndex(7000)));
		assertEquals("副歌", lyric.getContent(lyric.getNowSentenceIndex(10000)));
		assertEquals("尾", lyric.getContent(lyric.getNowSentenceIndex(13000)));
		// Past every time, the index is the last one: 6 of 0..6.
		assertEquals(6, lyric.getNowSentenceIndex(Integer.MAX_VALUE));
		// the next song's lyric on the same object replaces the last one
		lyric.setLyricContent("晴天", "[00:02.00]新");
		// The title plus 新 make two lines, and 13000 ms now falls on 新, the last of them.
		assertEquals(2, lyric.size());
		assertEquals("新", lyric.getContent(lyric.getNowSentenceIndex(13000)));
		// a three-digit fraction counts milliseconds: 02.500 is 2500 ms
		lyric.setLyricContent("晴天", "[00:02.00]新[00:02.500]后");
		assertEquals("新", lyric.getContent(lyric.getNowSentenceIndex(2499)));
		assertEquals("后", lyric.getContent(lyric.getNowSentenceIndex(2500)));
		Lyric none = new Lyric();
		none.setLyricContent("远山", "没有时间标签");
		// Text with no time tag yields only the fallback line 暂无歌词.
		assertEquals("暂无歌词", none.getContent(none.getNowSentenceIndex(1000)));
		// an offset that is no plain number is no offset
		Lyric odd = new Lyric();
		odd.setLyricContent("远山", "[offset: 500]");
		assertEquals("暂无歌词", odd.getContent(odd.getNowSentenceIndex(1000)));
	}

	@Test
	public void downloadsAreKeptOncePerUrlAndListedByStatus() {
		// Uses the app's own database in the Robolectric application context and closes it at the
		// end.
		DownloadDBUtils db = new DownloadDBUtils(RuntimeEnvironment.getApplication());
		DownloadBean song = bean("http://media/a.mp3", 0);
		db.insert(song);
		song.setStatus(1);
		song.setDownSize(100);
		// saving the same url again updates its row
		assertEquals(1, db.insert(song));
		db.insert(bean("http://media/b.mp3", 3));
		db.insert(bean("http://media/c.mp3", 2));

		assertEquals(3, db.getAllBean().size());
		// Only a (status 1) counts as unfinished. c (status 2) is in neither this list nor the
		// complete one, and b (status 3) is the only complete row.
		List<DownloadBean> running = db.getUncompleteBean();
		assertEquals(1, running.size());
		assertEquals(100, running.get(0).getDownSize());
		List<DownloadBean> done = db.getCompleteBean();
		assertEquals("http://media/b.mp3", done.get(0).getUrl());
		assertEquals(1, done.size());

		// A local path is given only for the completed b; a is still downloading, so it gives
		// null.
		assertEquals("/sdcard/b", db.getLocalPath("http://media/b.mp3"));
		assertNull(db.getLocalPath("http://media/a.mp3"));
		HashMap<String, String> paths = new HashMap<String, String>();
		db.getAllDownUrl(paths);
		assertEquals(3, paths.size());
		// paths holds three entries; c's gives null and b's gives its file path.
		assertNull(paths.get("http://media/c.mp3"));
		assertEquals("/sdcard/b", paths.get("http://media/b.mp3"));
		db.close();
	}

	/**
	 * One search item as a good reply carries it here: productType is a JSON number and the other
	 * values are strings. The missing-key case removes the exact text of its singerImage pair.
	 */
	private static String searchItem(String id, int type) {
		return "{\"productId\":\"" + id + "\",\"singerId\":\"11\",\"singerName\":\"歌手A\",\"songName\":\"歌曲1\","
				+ "\"listenCount\":\"10\",\"imageUrl\":\"\",\"singerImage\":\"\",\"downUrl\":\"\",\"isFree\":\"0\","
				+ "\"praiseCount\":\"3\",\"productType\":" + type + "}";
	}

	/**
	 * A ticket with the given count and status. The missing-key case strips the exact text
	 * ,"workType":1, so that pair must stay last and unchanged.
	 */
	private static String voucher(int count, int status) {
		return "{\"songName\":\"歌曲2\",\"singerName\":\"歌手B\",\"downUrl\":\"\",\"productId\":\"1002\","
				+ "\"validityDate\":\"2016-06-01\",\"orderDate\":\"2015-06-01\",\"ticketNo\":\"T001\",\"imageUrl\":\"\","
				+ "\"count\":" + count + ",\"status\":" + status + ",\"workType\":1}";
	}

	/**
	 * name is the url's last segment, and filePath is /sdcard/ plus the name's first letter. So
	 * b.mp3 gives /sdcard/b, the path getLocalPath returns.
	 */
	private static DownloadBean bean(String url, int status) {
		DownloadBean bean = new DownloadBean();
		bean.setName(url.substring(url.lastIndexOf('/') + 1));
		bean.setUrl(url);
		bean.setStatus(status);
		bean.setFilePath("/sdcard/" + bean.getName().charAt(0));
		bean.setType(1);
		bean.setTotalSize(1000);
		return bean;
	}
}
