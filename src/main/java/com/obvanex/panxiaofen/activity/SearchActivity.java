/*
 * Search screen: the keyboard's search or done action sends the typed keyword through the shared
 * Home interface, and the response is parsed into one SearchResponse whose song, MV and singer
 * lists feed three fragments in a ViewPager. While the user types, every character outside ASCII
 * letters, digits, underscore and the CJK range is stripped. After a successful search the pager
 * jumps to the first kind that has results. The tab button colours, the no-result hint and the
 * music panel follow the current page whether it changes by swiping, by a tab button or by a
 * response. searchResponse and keyWord are state shared by all these paths.
 */
package com.obvanex.panxiaofen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.MusicPageAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.fragment.SearchMVFragment;
import com.obvanex.panxiaofen.fragment.SearchSingerFragment;
import com.obvanex.panxiaofen.fragment.SearchSongFragment;
import com.obvanex.panxiaofen.model.SearchResponse;
import com.obvanex.panxiaofen.utils.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		OnHttpPostListener {

	private EditText etSearch;

	private Button btnSong;
	private Button btnMv;
	private Button btnSinger;
	private String keyWord = "";

	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;

	private SearchResponse searchResponse;

	
	
	/**
	 * Tag values for the three tab buttons, in page order: song, MV, singer.
	 */
	public static final int TYPE_SONG = 0x01;
	public static final int TYPE_MV = 0x02;
	public static final int TYPE_SINGER = 0x3; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initView();
		initViewPager();

	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Both the search and the done action start a query; other actions such as next
				// are ignored.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {

					// keyWord is stored only here, so the no-result hint keeps quoting the
					// searched word even if the field is edited afterwards.
					keyWord = etSearch.getText().toString().trim();
					if (keyWord != null && keyWord.length() > 0) {
						querySearch(keyWord);
					} else {
						Toast.makeText(SearchActivity.this, "请输入搜索关键字",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// for it still runs.
				return false;
			}
		});

		
		//设置搜索框输入的字符
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Writing the filtered text back with setText fires this listener again, but
					// that second pass finds nothing to strip and stops; for example "a b!"
					// becomes "ab" and the cursor moves to the end, after its 2 characters.
					String editable = etSearch.getText().toString();
					String str = stringFilter(editable);
					if (!editable.equals(str)) {
						etSearch.setText(str);
						etSearch.setSelection(str.length());
						
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		btnSong = (Button) findViewById(R.id.btn_search_song);
		btnMv = (Button) findViewById(R.id.btn_search_mv);
		btnSinger = (Button) findViewById(R.id.btn_search_singer);

		btnSong.setTag(TYPE_SONG);
		btnMv.setTag(TYPE_MV);
		btnSinger.setTag(TYPE_SINGER);
		
		btnSong.setOnClickListener(this);
		btnMv.setOnClickListener(this);
		btnSinger.setOnClickListener(this);

		// Colours the song button as selected at start, matching page 0 set in initViewPager.
		changeBtnTextColor(0);

		findViewById(R.id.btn_cancel).setOnClickListener(this);

	}

	// 过滤所有特殊字符
	private String stringFilter(String str) throws PatternSyntaxException {
		// 只允许字母、数字、下划线和汉字
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
		// The class is negated, so replaceAll deletes each disallowed character, spaces included,
		// which leaves trim nothing to remove.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	public void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vp_search_content);
		// With three pages, a limit of 3 keeps every page's view built while any page is shown, so
		// setData from a response reaches pages that are not on screen.
		mPager.setOffscreenPageLimit(3);

		fragmentList = new ArrayList<Fragment>();

		Fragment btFragment = new SearchSongFragment();
		Fragment secondFragment = new SearchMVFragment();
		Fragment thirdFragment = new SearchSingerFragment();
		// List order is page order (0 songs, 1 MVs, 2 singers), and the casts in
		// onHttpRespondContent depend on it.
		fragmentList.add(btFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		mPager.setAdapter(new MusicPageAdapter(getSupportFragmentManager(),
				fragmentList));
		mPager.setCurrentItem(0);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			changeBtnTextColor(position);
			isShowNoHint(position);
			// The music panel belongs only to the song page and only when songs were found; any
			// other page, or an empty song list, removes it.
			if (position == 0 && searchResponse != null && searchResponse.songList != null &&  searchResponse.songList.size() > 0 ) {
				addMusicPanel();
			}else {
				removeMusicPanel();
			}

		}

	}

	private void changeBtnTextColor(int position) {
		if (position == 0) {
			btnSong.setTextColor(getResources().getColor(R.color.white));
			btnMv.setTextColor(getResources()
					.getColor(R.color.btn_search_menu));
			btnSinger.setTextColor(getResources()
					.getColor(R.color.btn_search_menu));
		} else if (position == 1) {
			btnSong.setTextColor(getResources()
					.getColor(R.color.btn_search_menu));
			btnMv.setTextColor(getResources().getColor(R.color.white));
			btnSinger.setTextColor(getResources()
					.getColor(R.color.btn_search_menu));

		} else if (position == 2) {

			btnSong.setTextColor(getResources()
					.getColor(R.color.btn_search_menu));
			btnMv.setTextColor(getResources()
					.getColor(R.color.btn_search_menu));
			btnSinger.setTextColor(getResources().getColor(R.color.white));

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_search_song:
			
			// When the page actually changes, the pager also calls onPageSelected, which repeats
			// the colour and hint update and also sets the music panel; the explicit calls here
			// still update colour and hint when the tapped page is already current.
			mPager.setCurrentItem(0);
			changeBtnTextColor(0);
			isShowNoHint(mPager.getCurrentItem());
			break;
		case R.id.btn_search_mv:
			
			mPager.setCurrentItem(1);
			changeBtnTextColor(1);
			isShowNoHint(mPager.getCurrentItem());
			break;
		case R.id.btn_search_singer:
			
			mPager.setCurrentItem(2);
			changeBtnTextColor(2);
			isShowNoHint(mPager.getCurrentItem());
			break;
		default:
			break;
		}
	}

	private void querySearch(String keyWord) {

		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// UTF-8 is supported on every Java platform, so the catch is not expected to run; if
			// it did, the keyword would be missing from params.
			params.put(HttpProtocol.FIELD_KEY_WORD, URLEncoder.encode(keyWord,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A zero return is taken as the request having started, and only then is the progress view
		// shown; both response callbacks hide it.
		if (Home.getInstance().getHomeInterfaceImpl()
				.querySearch(params, this) == 0) {
			CommonUI.showProgressView(SearchActivity.this);
		}
	}

	@Override
	public void onHttpRespondContent(int id, int code, String content) {
		CommonUI.hideProgressView();

		// Responses to any other command only hide the progress view.
		if (id == ProtocolCMD.CMD_QUERY_SEARCH) {
			CommonUI.setViewGone(this, R.id.ll_menu, true);
			// The previous result is replaced before parsing, so a failed parse leaves an empty
			// response and every page shows its no-result hint. The music panel goes with it and
			// comes back only with songs.
			removeMusicPanel();
			searchResponse = new SearchResponse();
			// Only a result of 1 counts as a successful parse.
			int result = JSONParser.parse(content, searchResponse);
			if (result != 1) {

				((SearchSongFragment) fragmentList.get(0)).setData(null);
				((SearchMVFragment) fragmentList.get(1)).setData(null);
				((SearchSingerFragment) fragmentList.get(2)).setData(null);
				isShowNoHint(mPager.getCurrentItem());

			} else {
				((SearchSongFragment) fragmentList.get(0))
						.setData(searchResponse.songList);
				((SearchMVFragment) fragmentList.get(1))
						.setData(searchResponse.mvList);
				((SearchSingerFragment) fragmentList.get(2))
						.setData(searchResponse.singerList);
				// The first kind with results, in the order songs, MVs, singers, picks the page.
				// With 0 songs, 4 MVs and 2 singers, page 1 is shown and the MV button is
				// coloured. If all three are empty, the page stays where it was.
				if (searchResponse.songList != null
						&& searchResponse.songList.size() > 0) {
					mPager.setCurrentItem(0);
					changeBtnTextColor(0);
					addMusicPanel();
				}else if (searchResponse.mvList != null
						&& searchResponse.mvList.size() > 0) {
					mPager.setCurrentItem(1);
					changeBtnTextColor(1);
				} else if (searchResponse.singerList != null
						&& searchResponse.singerList.size() > 0) {
					mPager.setCurrentItem(2);
					changeBtnTextColor(2);					
				}
			
				// The hint is recomputed for whichever page ended up current.
				isShowNoHint(mPager.getCurrentItem());
			}

		}

	}

	@Override
	public void onException(int i, Exception e) {
		CommonUI.hideProgressView();
		CommonUI.showHintShort(SearchActivity.this, "网络异常");
	}

	/**
	 * Each page checks only its own list, and a null response, null list or empty list all count
	 * as no result, so before the first search every page shows the hint. For example, keyword abc
	 * on the MV page with an empty mvList gives the MV hint quoting abc. A position other than 0
	 * to 2 hides the hint, and all three hints use the same view stub.
	 */
	private void isShowNoHint(int position) {
		boolean isShow = false;
		String hint = "";
		if (position == 0) {
			if(searchResponse == null || searchResponse.songList == null || searchResponse.songList.size() == 0){
				isShow = true;
				hint = "没有搜索到与 \"" + keyWord + " \" 相关的歌曲";
			}
		} else if (position == 1) {

			if(searchResponse == null || searchResponse.mvList == null ||searchResponse.mvList.size() == 0){
				isShow = true;
				hint = "没有搜索到与 \"" + keyWord + " \" 相关的MV";
			}
		} else if (position == 2) {
			if(searchResponse == null || searchResponse.singerList == null || searchResponse.singerList.size() == 0){
				isShow = true;
				hint = "没有搜索到与 \"" + keyWord + " \" 相关的歌手";
			}
		}

		if (isShow) {
			showNoDataHint(R.id.viewstub_search_singer, hint);
		} else {
			hideNoDataHint();
		}
	}

}
