/*
 * Turns server JSON replies into the app's model objects. Each parse overload takes the raw
 * response text and a model the caller created, writes the decoded fields into that model and
 * returns a status int. Java picks the overload from the static type of the second argument, so
 * the model class the caller passes selects the decoding. Every method builds a JSONObject and
 * copies code, usually desc as well. Only when code equals the endpoint's success value does it
 * read the payload, turn each array entry into an item object and sort the items into one or more
 * lists. A JSONException from missing keys, wrong types or malformed text is caught and printed,
 * and the method returns ERR_EXCEPTION; success returns 1. Fields are written as they are read, so
 * a failure part-way leaves the model partly filled, including lists that hold only the entries
 * decoded before the error.
 */
package com.obvanex.panxiaofen.utils;

import android.text.TextUtils;

import com.obvanex.panxiaofen.model.AdContent;
import com.obvanex.panxiaofen.model.AdContentResponse;
import com.obvanex.panxiaofen.model.AlbumInfo;
import com.obvanex.panxiaofen.model.AlbumResponse;
import com.obvanex.panxiaofen.model.BillBoardResponse;
import com.obvanex.panxiaofen.model.BuyRecordResponse;
import com.obvanex.panxiaofen.model.BuySuccessResponse;
import com.obvanex.panxiaofen.model.ClassifyInfo;
import com.obvanex.panxiaofen.model.ClassifyMusicResponse;
import com.obvanex.panxiaofen.model.ClassifyResponse;
import com.obvanex.panxiaofen.model.MVResponse;
import com.obvanex.panxiaofen.model.MessageInfo;
import com.obvanex.panxiaofen.model.MessageResponse;
import com.obvanex.panxiaofen.model.MusicLessonInfo;
import com.obvanex.panxiaofen.model.MusicLessonResponse;
import com.obvanex.panxiaofen.model.MyCollectResponse;
import com.obvanex.panxiaofen.model.PayResultResponse;
import com.obvanex.panxiaofen.model.RecommandData;
import com.obvanex.panxiaofen.model.RecordVoucherInfo;
import com.obvanex.panxiaofen.model.RecordVoucherResponse;
import com.obvanex.panxiaofen.model.SearchResponse;
import com.obvanex.panxiaofen.model.SearchResultInfo;
import com.obvanex.panxiaofen.model.SingerDynamicInfo;
import com.obvanex.panxiaofen.model.SingerInfo;
import com.obvanex.panxiaofen.model.SingerWorkResponse;
import com.obvanex.panxiaofen.model.SingersResponse;
import com.obvanex.panxiaofen.model.SongInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and static methods; no state is kept between calls, so the overloads can be
 * called in any order.
 */
public class JSONParser {

	public static final String TAG = "JSONParser";
	
	/**
	 * Every overload starts with this status and keeps it when a JSONException is caught or the
	 * reply's code is not the success value.
	 */
	public static final int ERR_EXCEPTION = 255;
	public static final int ERR_SUCCESS = 0;
	
	
	/**
	 * Fills the home-page recommendation model from four optional sections: new songs, hot songs,
	 * the MV billboard and music lessons. A missing or empty section leaves that part of value
	 * untouched, and the call can still return 1. Keys inside a present section are required, so
	 * one absent field aborts the whole parse with ERR_EXCEPTION.
	 */
	public static int parse(String src, RecommandData value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(src);
			// optString yields an empty string instead of throwing when code is absent, so the
			// equals check below just fails and value.code ends up as that empty string.
			value.code = obj.optString("code");
			if (value.code.equals("0000")) {
				// new
				JSONArray array1 = obj.optJSONArray("newRecomSongList");
				// Only element 0 of newRecomSongList is used; any further elements are ignored.
				if (array1 != null && array1.length() > 0) {
					JSONObject obj0 = array1.getJSONObject(0);
					value.newRecomTitle = obj0.getString("recomTitle");
					value.newBillBoardId = obj0.getString("billBoardId");
					// newSongList is optional inside the element. When it is absent, the title and
					// billboard id are still set but value.newSongList keeps whatever it held
					// before.
					JSONArray array = obj0.optJSONArray("newSongList");
					if (array != null) {
						value.newSongList = new ArrayList<SongInfo>();
						int length = array.length();
						for (int i = 0; i < length; i++) {
							SongInfo song = new SongInfo();
							JSONObject obj1 = array.optJSONObject(i);
							// optJSONObject returns null for entries that are not objects; those
							// entries are skipped and do not count toward the cap.
							if (obj1 != null) {
								song.singerName = obj1.getString("singerName");
								song.songName = obj1.getString("songName");
								song.imageUrl = obj1.getString("imageUrl");
								song.downUrl = obj1.getString("downUrl");
								song.songId = obj1.getString("songId");
								song.isFree = obj1.getString("isFree");
								song.singerId = obj1.getString("singerId");
								song.setLyricUrl(obj1.getString("lyricUrl"));
								song.workType = 1;//歌曲
								// Caps the list at nine songs. With 15 object entries, the first
								// nine are kept and the loop breaks on the tenth. That tenth
								// entry's keys are read before this check, so a missing key there
								// still throws.
								if (value.newSongList.size() < 9) {
									value.newSongList.add(song);
								} else {
									break;
								}
							}
						}
					}
				}
				// hot
				JSONArray array2 = obj.optJSONArray("hotRecomSongList");
				// Same shape as the new-song section: element 0 of hotRecomSongList, with
				// hotSongList capped at nine songs.
				if (array2 != null && array2.length() > 0) {
					JSONObject obj0 = array2.getJSONObject(0);
					value.hotRecomTitle = obj0.getString("recomTitle");
					value.hotBillBoardId = obj0.getString("billBoardId");
					JSONArray array = obj0.optJSONArray("hotSongList");
					if (array != null) {
						value.hotSongList = new ArrayList<SongInfo>();
						int length = array.length();
						for (int i = 0; i < length; i++) {
							SongInfo song = new SongInfo();
							JSONObject obj1 = array.optJSONObject(i);
							if (obj1 != null) {
								song.singerName = obj1.getString("singerName");
								song.songName = obj1.getString("songName");
								song.imageUrl = obj1.getString("imageUrl");
								song.downUrl = obj1.getString("downUrl");
								song.songId = obj1.getString("songId");
								song.isFree = obj1.getString("isFree");
								song.singerId = obj1.getString("singerId");
								song.setLyricUrl(obj1.getString("lyricUrl"));
								song.workType = 1;//歌曲
								if (value.hotSongList.size() < 9) {
									value.hotSongList.add(song);
								} else {
									break;
								}
							}
						}
					}
				}
				// mtv
				JSONArray array3 = obj.optJSONArray("mtvBillBoardList");
				// The MV section reads no lyricUrl for its entries, and tags each item with
				// workType 2 instead of reading it.
				if (array3 != null && array3.length() > 0) {
					JSONObject obj0 = array3.getJSONObject(0);
					value.mtvRecomTitle = obj0.getString("recomTitle");
					value.mtvBillBoardId = obj0.getString("billBoardId");
					JSONArray array = obj0.optJSONArray("recomMTVList");
					if (array != null) {
						value.hotMTVList = new ArrayList<SongInfo>();
						int length = array.length();
						for (int i = 0; i < length; i++) {
							SongInfo song = new SongInfo();
							JSONObject obj1 = array.optJSONObject(i);
							if (obj1 != null) {
								song.singerName = obj1.getString("singerName");
								song.songName = obj1.getString("songName");
								song.imageUrl = obj1.getString("imageUrl");
								song.downUrl = obj1.getString("downUrl");
								song.songId = obj1.getString("songId");
								song.isFree = obj1.getString("isFree");
								song.singerId = obj1.getString("singerId");
								song.workType = 2;//MV
								if (value.hotMTVList.size() < 9) {
									value.hotMTVList.add(song);
								} else {
									break;
								}
							}
						}
					}
				}
				// musicClassList
				JSONArray array = obj.optJSONArray("musicClassList");
				// musicClassList sits at the top level, not under a first element. Its length is
				// not tested, so an empty array still replaces value.musicClassList with an empty
				// list.
				if (array != null) {
					value.musicClassList = new ArrayList<MusicLessonInfo>();
					int length = array.length();
					for (int i = 0; i < length; i++) {
						MusicLessonInfo lessonInfo = new MusicLessonInfo();
						JSONObject obj1 = array.optJSONObject(i);
						if (obj1 != null) {
							lessonInfo.projectName = obj1
									.getString("projectName");
							lessonInfo.projectDesc = obj1
									.getString("projectDesc");
							lessonInfo.projectUrl = obj1.getString("projectUrl");
							lessonInfo.projectImage = obj1
									.getString("projectImage");
							lessonInfo.praiseCount = obj1.getString("projectPraise");
							lessonInfo.musicClassId = obj1.getString("musicClassId");
							lessonInfo.isFree = obj1.getString("isFree");
							// A missing type key or a value that cannot be read as a number throws
							// and ends the parse with ERR_EXCEPTION.
							lessonInfo.type = obj1.getInt("type");
							// Lessons are capped at ten, one more than the song and MV lists.
							if (value.musicClassList.size() < 10) {
								value.musicClassList.add(lessonInfo);
							} else {
								break;
							}
						}
					}
				}
			
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}

	/**
	 * Decodes the category list. No desc is read. appBillBoardsList is required, so a success code
	 * without it still gives ERR_EXCEPTION.
	 */
	public static int parse(String content, ClassifyResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			// Unlike the recommendation parse, getString throws when code is missing, so a reply
			// without code returns ERR_EXCEPTION and leaves value.code unchanged.
			value.code = obj.getString("code");
			if (value.code.equals("0000")) {
				JSONArray array = obj.getJSONArray("appBillBoardsList");
				value.appBillBoardsList = new ArrayList<ClassifyInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj2 = array.getJSONObject(i);
					ClassifyInfo classify = new ClassifyInfo();
					classify.billBoardId = obj2.getString("id");
					classify.billBoardName = obj2.getString("name");
					classify.billBoardDesc = obj2.getString("descs");
					classify.imageUrl = obj2.getString("image");
					classify.style = obj2.getString("style");
					classify.expiration_date = obj2.getString("expiration_date");
					classify.statu = obj2.getString("statu");
					classify.create_by = obj2.getString("create_by");
					classify.create_date = obj2.getString("create_date");
					classify.update_by = obj2.getString("update_by");
					classify.update_date = obj2.getString("update_date");
					value.appBillBoardsList.add(classify);
				}

				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes one billboard page and splits its entries by workType. A workType of 1 goes to
	 * songList; every other value, including 0 or unexpected numbers, goes to mvList.
	 */
	public static int parse(String content, BillBoardResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				JSONArray array = obj.getJSONArray("appBillBoardList");
				// totalPage is stored in value.totalPager. It is read after the array, so both
				// keys must be present for a result of 1.
				value.totalPager = obj.getInt("totalPage");
				value.songList = new ArrayList<SongInfo>();
				value.mvList = new ArrayList<SongInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					SongInfo song = new SongInfo();
					JSONObject obj2 = array.getJSONObject(i);
					song.singerName = obj2.getString("singerName");
					song.songName = obj2.getString("songName");
					song.songId = obj2.getString("songId");
					song.singerId = obj2.getString("singerId");
					song.listenCount = obj2.getString("listenCount");
					song.imageUrl = obj2.getString("imageUrl");
					song.downUrl = obj2.getString("downUrl");
					song.praiseCount = obj2.getString("praiseCount");
					song.setLyricUrl(obj2.getString("lyricUrl"));
					song.workType = obj2.getInt("workType");
					song.isFree = obj2.getString("isFree");
					if (song.workType == 1) {
						// 歌曲
						value.songList.add(song);
					} else {
						// MV
						value.mvList.add(song);
					}
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}

	/**
	 * Uses the same item layout as the billboard reply, but every entry goes into one list
	 * whatever its workType. workType is still kept on each item.
	 */
	public static int parse(String content, ClassifyMusicResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				value.totalPage = obj.getInt("totalPage");
				JSONArray array = obj.getJSONArray("appBillBoardList");
				value.classifyMusicList = new ArrayList<SongInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					SongInfo song = new SongInfo();
					JSONObject obj2 = array.getJSONObject(i);
					song.singerName = obj2.getString("singerName");
					song.songName = obj2.getString("songName");
					song.songId = obj2.getString("songId");
					song.singerId = obj2.getString("singerId");
					song.listenCount = obj2.getString("listenCount");
					song.imageUrl = obj2.getString("imageUrl");
					song.downUrl = obj2.getString("downUrl");
					song.praiseCount = obj2.getString("praiseCount");
					song.setLyricUrl(obj2.getString("lyricUrl"));
					song.workType = obj2.getInt("workType");
					song.isFree = obj2.getString("isFree");
					value.classifyMusicList.add(song);
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}

	/**
	 * Decodes an MV page. The id and mvName keys fill songId and songName so that MVs fit
	 * SongInfo. workType is fixed at 2 instead of read.
	 */
	public static int parse(String content, MVResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				value.totalPage = obj.getInt("totalPage");
				JSONArray array = obj.getJSONArray("appMTVList");
				value.appMTVList = new ArrayList<SongInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					SongInfo song = new SongInfo();
					JSONObject obj2 = array.getJSONObject(i);
					song.songId = obj2.getString("id");
					song.singerName = obj2.getString("singerName");
					song.songName = obj2.getString("mvName");
					song.listenCount = obj2.getString("listenCount");
					song.imageUrl = obj2.getString("imageUrl");
					song.downUrl = obj2.getString("downUrl");
					song.isFree = obj2.getString("isFree");
					song.praiseCount = obj2.getString("praiseCount");
					song.workType = 2;//MV
					value.appMTVList.add(song);
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes a page of music lessons with the same fields as the lesson section of the
	 * recommendation parse, but this list has no cap.
	 */
	public static int parse(String content, MusicLessonResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				value.totalPage = obj.getInt("totalPage");
				JSONArray array = obj.getJSONArray("appMusicClassList");
				value.musicLessonList = new ArrayList<MusicLessonInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					MusicLessonInfo musicLessonInfo = new MusicLessonInfo();
					JSONObject obj2 = array.getJSONObject(i);
					musicLessonInfo.projectName = obj2.getString("projectName");
					musicLessonInfo.projectDesc = obj2.getString("projectDesc");
					musicLessonInfo.projectImage = obj2.getString("projectImage");
					musicLessonInfo.projectUrl = obj2.getString("projectUrl");
					musicLessonInfo.isFree = obj2.getString("isFree");
					musicLessonInfo.praiseCount = obj2.getString("projectPraise");
					musicLessonInfo.musicClassId = obj2.getString("musicClassId");
					musicLessonInfo.type = obj2.getInt("type");
					value.musicLessonList.add(musicLessonInfo);
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	/**
	 * Decodes a page of singers with their profile fields. The praise count comes from the zan
	 * key.
	 */
	public static int parse(String content, SingersResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				value.totalPage = obj.getInt("totalPage");
				JSONArray array = obj.getJSONArray("appSingerList");
				value.singerList = new ArrayList<SingerInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					SingerInfo singer = new SingerInfo();
					JSONObject obj2 = array.getJSONObject(i);
					singer.singerId = obj2.getString("singerId");
					singer.singerName = obj2.getString("singerName");
					singer.gender = obj2.getString("gender");
					singer.birthday = obj2.getString("birthday");
					singer.region = obj2.getString("region");
					singer.musicStyle = obj2.getString("music_style");
					// Strips one trailing comma from the style list: "pop,rock," becomes
					// "pop,rock". Only one character is removed, so "pop,," keeps a comma.
					if(singer.musicStyle != null&& singer.musicStyle .endsWith(",")) {
						singer.musicStyle = singer.musicStyle.substring(0, singer.musicStyle.length()-1);
					}
					singer.imageUrl = obj2.getString("imageUrl");
					singer.pariseCount = obj2.getString("zan");
					singer.statu = obj2.getString("statu");
					singer.create_by = obj2.getString("create_by");
					singer.create_date = obj2.getString("create_date");
					singer.update_by = obj2.getString("update_by");
					singer.update_date = obj2.getString("update_date");
					singer.singer_desc = obj2.getString("singer_desc");
					value.singerList.add(singer);
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes a singer's works. The header fields are read before the code check, so a reply that
	 * lacks any of them throws and returns ERR_EXCEPTION even when it only carries an error code.
	 */
	public static int parse(String content, SingerWorkResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			value.singerId = obj.getString("singerId");
			value.label = obj.getString("label");
			// Applies the same single trailing-comma trim used for music_style in the singer list.
			if(value.label != null&& value.label .endsWith(",")) {
				value.label = value.label.substring(0, value.label.length()-1);
			}
			value.enjoyCount = obj.getString("enjoyCount");
			value.imageUrl = obj.getString("imageUrl");
			value.singerName = obj.getString("singerName");
			if (value.code.equals("0000")) {
				JSONArray array = obj.getJSONArray("appSingerWorkList");
				value.singleSongList = new ArrayList<SongInfo>();
				value.mvList = new ArrayList<SongInfo>();
				value.totalPage = obj.getInt("totalPage");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					SongInfo songInfo = new SongInfo();
					JSONObject obj2 = array.getJSONObject(i);
					// The header singerName set here is replaced a few lines below by the entry's
					// own singerName, and that entry key is required.
					songInfo.singerName = value.singerName;
					songInfo.songName = obj2.getString("songName");
					songInfo.singerId = obj2.getString("singerId");
					songInfo.songId = obj2.getString("songId");
					// The picture key for work entries is songImage, not imageUrl as in the other
					// song replies.
					songInfo.imageUrl = obj2.getString("songImage");// 图片地址
					songInfo.downUrl = obj2.getString("downUrl");
					songInfo.singerName = obj2.getString("singerName");
					songInfo.workType = obj2.getInt("workType");
					songInfo.isFree = obj2.getString("isFree");
					songInfo.setLyricUrl(obj2.getString("lyricUrl"));
					// 1.歌曲 其他.MV
					if (songInfo.workType == 1) {
						value.singleSongList.add(songInfo);
					} else {
						value.mvList.add(songInfo);
					}
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes a singer's news feed. As with the works reply, the header fields and totalPage are
	 * required before the code is checked, so an error reply without them throws.
	 */
	public static int parse(String content, SingerDynamicInfo value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			value.singerId = obj.getString("singerId");
			value.label= obj.getString("label");
			value.enjoyCount= obj.getString("enjoyCount");
			value.imageUrl= obj.getString("imageUrl");
			value.singerName= obj.getString("singerName");
			value.totalPage = obj.getInt("totalPage");
			if (value.code.equals("0000")) {
				JSONArray array = obj.getJSONArray("appSingerStateList");
				value.stateList = new ArrayList<SingerDynamicInfo.SingerState>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					// SingerState is created through value.new because it is an inner class, and
					// each instance needs an enclosing SingerDynamicInfo.
					SingerDynamicInfo.SingerState state = value.new SingerState();
					JSONObject obj2 = array.getJSONObject(i);
					state.content = obj2.getString("content");
					state.publisTtime = obj2.getString("publishTime");
					// getJSONArray throws JSONException when imageUrl is absent or no JSON array,
					// and an empty array gives a zero-length imgList.
					JSONArray temp = obj2.getJSONArray("imageUrl");
					if (temp != null) {
						// imgList is sized from the JSON array and filled in order; three URLs
						// give a String[3].
						state.imgList = new String[temp.length()];
						int count = temp.length();
						for (int j = 0; j < count; j++) {
							state.imgList[j] = temp.getString(j);
						}
					}

					value.stateList.add(state);
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes a singer's album and image list. All nine fields of each entry are required strings.
	 */
	public static int parse(String content, AlbumResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				JSONArray array = obj.getJSONArray("appSingerImageList");
				value.albumsList = new ArrayList<AlbumInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					AlbumInfo album = new AlbumInfo();
					JSONObject obj2 = array.getJSONObject(i);
					album.imageName = obj2.getString("imageName");
					album.albumId = obj2.getString("albumId");
					album.albumImage = obj2.getString("albumImage");
					album.albumNumber = obj2.getString("albumNumber");
					album.statu = obj2.getString("statu");
					album.create_by = obj2.getString("create_by");
					album.create_date = obj2.getString("create_date");
					album.update_by = obj2.getString("update_by");
					album.update_date = obj2.getString("update_date");
					value.albumsList.add(album);
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes a page of messages along with totalNum and totalPage. The sender picture comes from
	 * messageFromUrl and the time from messageTime.
	 */
	public static int parse(String content, MessageResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				JSONArray array = obj.getJSONArray("appSingerMessageList");
				value.messageList = new ArrayList<MessageInfo>();
				value.totalNum = obj.getInt("totalNum");
				value.totalPage = obj.getInt("totalPage");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					MessageInfo message = new MessageInfo();
					JSONObject obj2 = array.getJSONObject(i);
					message.messageContent = obj2.getString("messageContent");
					message.messageFrom = obj2.getString("messageFrom");
					message.imageUrl = obj2.getString("messageFromUrl");
					message.publishTime = obj2.getString("messageTime");
					value.messageList.add(message);
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes search hits into three lists by productType: 1 for songs, 2 for MVs, 3 for singers.
	 * An entry of any other type is still read in full, so its keys must exist, and is then
	 * dropped.
	 */
	public static int parse(String content, SearchResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				value.songList = new ArrayList<SearchResultInfo>();
				value.mvList = new ArrayList<SearchResultInfo>();
				value.singerList = new ArrayList<SearchResultInfo>();
				JSONArray array = obj.getJSONArray("appSearchList");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					SearchResultInfo result = new SearchResultInfo();
					JSONObject obj2 = array.getJSONObject(i);
					result.productId = obj2.getString("productId");
					result.singerId = obj2.getString("singerId");
					result.singerName = obj2.getString("singerName");
					result.songName = obj2.getString("songName");
					result.listenCount = obj2.getString("listenCount");
					result.songImageUrl = obj2.getString("imageUrl");
					result.singerImageUrl = obj2.getString("singerImage");
					result.downUrl = obj2.getString("downUrl");
					result.isFree = obj2.getString("isFree");
					result.praiseCount = obj2.getString("praiseCount");
					result.productType = obj2.getInt("productType");
					if (result.productType == 1) {
						// 歌曲
						value.songList.add(result);
					} else if (result.productType == 2) {
						// MV
						value.mvList.add(result);
					} else if (result.productType == 3) {
						// 歌手
						value.singerList.add(result);
					}
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes vouchers. An entry with status 1 goes to voucherList and adds its count to
	 * value.count; any other status sends the entry to usedVoucherList.
	 */
	public static int parse(String content, RecordVoucherResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				JSONArray array = obj.getJSONArray("couponsList");
				value.voucherList = new ArrayList<RecordVoucherInfo>();
				value.usedVoucherList = new ArrayList<RecordVoucherInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					RecordVoucherInfo info = new RecordVoucherInfo();
					JSONObject obj2 = array.getJSONObject(i);
					info.songName = obj2.getString("songName");
					info.singerName = obj2.getString("singerName");
					info.downUrl = obj2.getString("downUrl");
					info.productId = obj2.getString("productId");
					info.validityDate = obj2.getString("validityDate");
					info.orderDate = obj2.getString("orderDate");
					info.ticketNo = obj2.getString("ticketNo");
					info.imageUrl = obj2.getString("imageUrl");
					info.count = obj2.getInt("count");
					info.status = obj2.getInt("status");// 1:未使用 其他:已使用
					info.type = obj2.getInt("workType");
					if (info.status == 1) {
						// value.count is not reset by this method, so the total adds onto what
						// value already held. Starting from 0, unused entries with counts 2 and 3
						// plus a used entry with count 5 give value.count 5.
						value.count += info.count;
						value.voucherList.add(info);
					} else {
						value.usedVoucherList.add(info);
					}
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes purchase history. productName and productId fill songName and songId. productType 1
	 * goes to buyRecordSongList; any other value goes to buyRecordMTVList.
	 */
	public static int parse(String content, BuyRecordResponse value) {
		int err = ERR_EXCEPTION;
		try {

			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				JSONArray array = obj.getJSONArray("myPurchaseList");
				value.buyRecordSongList = new ArrayList<SongInfo>();
				value.buyRecordMTVList = new ArrayList<SongInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					SongInfo songInfo = new SongInfo();
					JSONObject obj2 = array.getJSONObject(i);
					songInfo.singerName = obj2.getString("singerName");
					songInfo.songName = obj2.getString("productName");
					songInfo.imageUrl = obj2.getString("imageUrl");
					songInfo.downUrl = obj2.getString("downUrl");
					songInfo.songId = obj2.getString("productId");
					songInfo.workType = obj2.getInt("productType");// 1.歌曲 其他.MV
					songInfo.orderTime = obj2.getString("orderTime");
					if (songInfo.workType == 1) {
						// 歌曲
						value.buyRecordSongList.add(songInfo);
					} else {
						// MV
						value.buyRecordMTVList.add(songInfo);
					}
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes the advertisement list. Every entry key, including productId, is required, so one
	 * incomplete advert fails the whole reply.
	 */
	public static int parse(String content, AdContentResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				JSONArray array = obj.getJSONArray("advertiseList");
				value.adList = new ArrayList<AdContent>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					AdContent adContent = new AdContent();
					JSONObject obj2 = array.getJSONObject(i);
					adContent.content = obj2.getString("content");
					adContent.id = obj2.getString("id");
					adContent.cType = obj2.getString("cType");
					adContent.imgUrl = obj2.getString("imgUrl");
					adContent.linkUrl = obj2.getString("linkUrl");
					adContent.expiry_date = obj2.getString("expiry_date");
					adContent.statu = obj2.getString("statu");
					adContent.create_by = obj2.getString("create_by");
					adContent.create_date = obj2.getString("create_date");
					adContent.productId = obj2.getString("productId");
					value.adList.add(adContent);
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes the user's collection from the array under myPurchaseList, the same key the purchase
	 * history uses, but with different item keys such as singer_id and singer.
	 */
	public static int parse(String content, MyCollectResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.getString("code");
			value.desc = obj.getString("desc");
			if (value.code.equals("0000")) {
				JSONArray array = obj
						.getJSONArray("myPurchaseList");
				value.songList = new ArrayList<SongInfo>();
				value.mvList = new ArrayList<SongInfo>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					SongInfo songInfo = new SongInfo();
					JSONObject obj2 = array.getJSONObject(i);
					songInfo.id = obj2.getString("id");
					songInfo.singerId = obj2.getString("singer_id");
					songInfo.singerName = obj2.getString("singer");
					songInfo.songName = obj2.getString("productName");
					songInfo.imageUrl = obj2.getString("imageUrl");
					songInfo.songId = obj2.getString("productId");
					songInfo.workType = obj2.getInt("productType");// 1.歌曲 其他.MV
					songInfo.statu = obj2.getString("statu");
					songInfo.isFree = obj2.getString("isFree");
					// getString throws on a missing key, so this branch only replaces an empty
					// isFree value, which becomes "0".
					if(TextUtils.isEmpty(songInfo.isFree)) {
						songInfo.isFree = "0";
					}
					songInfo.create_by = obj2.getString("create_by");
					songInfo.create_name = obj2.getString("create_name");
					songInfo.create_date = obj2.getString("create_date");
					songInfo.downUrl = obj2.getString("downUrl");
					if (songInfo.workType == 1) {
						// 歌曲
						value.songList.add(songInfo);
					} else {
						// MV
						value.mvList.add(songInfo);
					}
				}
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes a payment order reply. Success here is code "0", not "0000". The fields go through
	 * setters only on success, so for any other code value is left untouched, including its code.
	 */
	public static int parse(String content, PayResultResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			String code = obj.getString("code");
			if (code != null && code.equals("0")) {
				value.setCode(code);
				value.setOrderFormString(obj.getString("order_form_string"));
				value.setPayType(obj.getString("pay_type"));
				value.setOutTrade(obj.getString("out_trade"));
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * Decodes a purchase confirmation. code and desc use optString, so a reply missing them gives
	 * empty strings and ERR_EXCEPTION without throwing. On "0000", all eight product fields are
	 * required, and productType must be numeric.
	 */
	public static int parse(String content, BuySuccessResponse value) {
		int err = ERR_EXCEPTION;
		try {
			JSONObject obj = new JSONObject(content);
			value.code = obj.optString("code");
			value.desc = obj.optString("desc");
			if (value.code.equals("0000")) {
				value.productId = obj.getString("productId");
				value.productType = obj.getInt("productType");
				value.productName = obj.getString("productName");
				value.ticketNo = obj.getString("ticketNo");
				value.singerId = obj.getString("singerId");
				value.singerName = obj.getString("singerName");
				value.createDate = obj.getString("createDate");
				value.expDate = obj.getString("expDate");
				err = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return err;
	}
}
