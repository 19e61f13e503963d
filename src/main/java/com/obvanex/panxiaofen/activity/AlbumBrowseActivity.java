/*
 * Full-screen image browser that pages through an array of image URLs in a ViewPager of zoomable
 * PhotoViews and shows a "current/total" counter. With flag DYNAMIC_IMAGE, the URLs and the
 * starting index come straight from the intent. Otherwise it requests the album by albumId and
 * builds the pager from the albumImage fields once the reply arrives. A failed, malformed or empty
 * album reply shows a hint and finishes, and tapping an image also finishes.
 */
package com.obvanex.panxiaofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.utils.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AlbumBrowseActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static final int SINGER_ALBUMS = 1;
    public static final int DYNAMIC_IMAGE = 2;
    private ViewPager viewPager;
    private TextView  tvPosition;
    /**
     * Image URLs backing the pager; they must be set before initViewPager, since the adapter and
     * the counter read their length.
     */
    private String[] albums;
    private DisplayImageOptions opt;
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_browse);
        initView();
    }

    private void initView() {
        tvPosition = (TextView) findViewById(R.id.tv_position);

        Intent intent = getIntent();
        // Any flag other than DYNAMIC_IMAGE, including a missing extra (default SINGER_ALBUMS),
        // takes the album-request path.
        flag = intent.getIntExtra("flag", SINGER_ALBUMS);
        if (flag == DYNAMIC_IMAGE) {
            intent.getStringExtra("name");
            albums = intent.getStringArrayExtra("imageUrl");
            int pos = intent.getIntExtra("position", 0);
            initViewPager(pos);
        } else {
            String albumsId = intent.getStringExtra("albumId");
            queryAlbumsById(albumsId);
        }
    }

    private void queryAlbumsById(String albumsId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HttpProtocol.FIELD_ALBUM_ID, albumsId);

        Home.getInstance().getHomeInterfaceImpl().queryAlbumById(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int httpStatus, String content) {

                // Only replies tagged CMD_QUERY_IMAGE_BY_ID are handled; other reply codes are
                // ignored without finishing.
                if (what == ProtocolCMD.CMD_QUERY_IMAGE_BY_ID) {
                    try {
                        JSONObject object = new JSONObject(content);
                        String code = object.getString("code");
                        // Only the code "0000" counts as success; any other code finishes the
                        // screen with a failure hint.
                        if ((code != null) && (code.equals("0000"))) {
                            JSONArray array = object.getJSONArray("appSingerImageList");
                            if ((array != null) && (array.length() > 0)) {
                                // For example, a list of 3 entries gives albums of length 3, and
                                // the pager opens at index 0 showing "1/3".
                                albums = new String[array.length()];
                                int count = array.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    albums[i] = obj.getString("albumImage");
                                }
                                initViewPager(0);
                            } else {
                                CommonUI.showHintShort(AlbumBrowseActivity.this, "该相册中无照片");
                                finish();
                            }
                        } else {
                            CommonUI.showHintShort(AlbumBrowseActivity.this, "获取相册失败");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUI.showHintShort(AlbumBrowseActivity.this, "获取相册失败");
                        finish();
                    }
                }
            }

            @Override
            public void onException(int what, Exception exception) {
                CommonUI.showHintShort(AlbumBrowseActivity.this, "获取相册失败");
                finish();
            }
        });
    }

    private void initViewPager(int pos) {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);

        viewPager.setOnPageChangeListener(this);

        viewPager.setEnabled(false);
        // The counter is 1-based: pos 2 with 5 URLs opens on the third image and shows "3/5".
        tvPosition.setText(new StringBuilder().append(pos + 1).append("/").append(albums.length).toString());
    }

    /**
     * Inflates one zoomable image view per page and loads its URL through the shared ImageLoader,
     * using Util.getOptions with the default album drawable. Each view is added to the container
     * on creation and removed when the pager destroys it.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imagePath = albums[position];

            View view = LayoutInflater.from(AlbumBrowseActivity.this).inflate(
                    R.layout.zoom_image_layout, null);
            PhotoView zoomImageView = (PhotoView) view
                    .findViewById(R.id.zoom_image_view);
            ImageLoader.getInstance().displayImage(imagePath,
                    zoomImageView, Util.getOptions(R.drawable.default_ablum));
            zoomImageView.setOnViewTapListener(viewTapListener);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return albums.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches a view to its key.
            return view == object;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the counter 1-based: position 0 of 4 shows "1/4".
        tvPosition.setText(new StringBuilder().append(position + 1).append("/").append(albums.length).toString());
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A single tap on any image closes the browser.
     */
    private PhotoViewAttacher.OnViewTapListener viewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            finish();
        }
    };

}
