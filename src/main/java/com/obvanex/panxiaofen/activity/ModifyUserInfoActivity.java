/*
 * Lets a signed-in user change the nickname and head image, and sign out. onCreate fills the views
 * from the application's UserInfo. Tapping the nickname row makes the field editable, and the
 * keyboard's Done action sends the trimmed nickname through modifyUserInfo. Tapping the head image
 * opens a popup offering the camera or the album. Either choice leads through startPhotoZoom to a
 * square crop; onActivityResult then saves the cropped bitmap as header.jpg on external storage,
 * and uploadHeader posts that file as multipart. Leaving by back, and signing out, both set
 * PersonCenterFragment.RESULT_CODE before the activity finishes.
 */
package com.obvanex.panxiaofen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpMultipartPost;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.fragment.PersonCenterFragment;
import com.obvanex.panxiaofen.model.UserInfo;
import com.obvanex.panxiaofen.utils.BitmapUtils;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  修改用户信息
 */
public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener{

    private CircleImageView imgHeader;
    /**
     * The three request codes chain the photo steps: PHOTO_GRAPH and PHOTO_CROP results both go to
     * the cropper, and only a PHOTO_RESOULT result is saved and uploaded.
     */
    private static final int PHOTO_GRAPH = 1;//拍照
    private static final int PHOTO_CROP = 2;//裁剪
    private static final int PHOTO_RESOULT = 3;//结果
    /**
     * The what values onResult reacts to; any other message only reaches the base class.
     */
    private static final int UPLOAD_SUCCESS = 0x01;
    private static final int UPLOAD_FAIL = 0x02;
    /**
     * isNickModify is set when the nickname row is tapped and cleared on a "0000" reply;
     * isHeaderModify is set once header.jpg is saved and cleared on a "0000" upload reply.
     */
    private boolean isHeaderModify,isNickModify;//标志header或者nickname是否已修改
    private PopupWindow window;//选择图片来源的弹窗
    private EditText etNickName;//昵称
    private RelativeLayout rlModifyNickName;
    private LinearLayout llModifyHeader;//编辑头像的按钮
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);
        imgHeader=(CircleImageView)findViewById(R.id.img_modify_header);
        llModifyHeader=(LinearLayout)findViewById(R.id.ll_modify_header);
        etNickName=(EditText)findViewById(R.id.tv_nickname);
        rlModifyNickName=(RelativeLayout)findViewById(R.id.rl_nickname_click);
        rlModifyNickName.setOnClickListener(this);
        findViewById(R.id.btn_back_modify_user_info).setOnClickListener(this);
        findViewById(R.id.ll_modify_header).setOnClickListener(this);
        findViewById(R.id.img_modify_header).setOnClickListener(this);
        findViewById(R.id.ll_modify_pwd).setOnClickListener(this);
        findViewById(R.id.btn_save_modify_header).setOnClickListener(this);
        
        // The UserInfo is dereferenced directly, so user info must already be loaded in the
        // application before this screen opens.
        UserInfo userInfo=PanXiaoFenApplication.getInstance().getUserInfo();
        CommonUI.setTextViewString(this,R.id.tv_nickname,userInfo.getNickName());
        CommonUI.setTextViewString(this,R.id.tv_mobile,userInfo.getMobile());
        //加载用户头像
        ImageLoader.getInstance().displayImage(userInfo.getHeaderUrl(),imgHeader);
        
        // Done sends the request, then locks the field and shows the row again, even when
        // validation rejects the text. Returning false leaves the action unconsumed, so the
        // TextView's default Done handling (closing the keyboard) still runs.
        etNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					modifyUserInfo();
					etNickName.setEnabled(false);
	        		rlModifyNickName.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
    }

    @Override
    public void onClick(View v) {
    	// Popup buttons share this listener, so a rapid second tap anywhere, including inside the
    	// popup, is dropped.
    	if(Util.isFastDoubleClick()){
    		return;
    	}
        switch (v.getId()){
            case R.id.btn_back_modify_user_info:
            	setResult(PersonCenterFragment.RESULT_CODE);
                finish();
                break;
            case R.id.img_modify_header:
            case R.id.ll_modify_header:
            	// The popup's dismiss listener sets the alpha back to 1, so every way of closing
            	// it undims the screen.
            	showPopWindow();
            	backgroundAlpha(0.5f);
                break;
            case R.id.rl_nickname_click:
            	// Hides the row and hands input to the field with the cursor placed after the
            	// trimmed text; for "ab " the trimmed length is 2, so the cursor lands before the
            	// trailing space.
            	rlModifyNickName.setVisibility(View.GONE);
        		etNickName.setEnabled(true);
        		etNickName.requestFocus();
        		String nick=etNickName.getText().toString().trim();
        		if(nick!=null){
        			etNickName.setSelection(nick.length());
        		}
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.showSoftInput(etNickName, 0);
        		isNickModify=true;
        		break;
            case R.id.ll_modify_pwd:
            	Intent intent=new Intent(this,ModifyPasswordActivity.class);
            	startActivity(intent);
            	break;
            case R.id.btn_save_modify_header:
                // Signs out: clears the application's login, stores the signed-out state, then
                // returns the same result code as back.
                PanXiaoFenApplication.getInstance().exitLogin();
                Util.saveLoginState(this,false);
                setResult(PersonCenterFragment.RESULT_CODE);
                finish();
                break;
            case R.id.btn_cancel:
            	// Only the popup's cancel button carries this id, and the popup exists by the time
            	// it can be tapped.
            	window.dismiss();
            	break;
            case R.id.btn_shot:
            	if(window!=null){
            		window.dismiss();
            	}
            	//打开摄像
            	openCamera();
            	break;
            case R.id.btn_album:
            	if(window!=null){
            		window.dismiss();
            	}
            	// An album pick comes back under PHOTO_CROP, and onActivityResult passes its Uri
            	// to the cropper.
            	Intent intent2 = new Intent(Intent.ACTION_PICK,null);
            	intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                startActivityForResult(intent2, PHOTO_CROP);
            	break;
        }
    }

    /**
     * Checks run in order: empty gives a hint and refocuses, fewer than 2 characters gives a hint,
     * and a name equal to the stored one returns silently with no request. " ab " trims to "ab"
     * and is sent; "a" is rejected.
     */
    private void modifyUserInfo(){
    	final String nickName=etNickName.getText().toString().trim();
    	if(TextUtils.isEmpty(nickName)){
    		CommonUI.showHintShort(this,"请输入昵称");
    		etNickName.requestFocus();
    		return;
    	}
    	if(nickName.length()<2){
    		CommonUI.showHintShort(this,"昵称长度至少两个");
    		return;
    	}
    	if(nickName.equals(PanXiaoFenApplication.getInstance().getUserInfo().getNickName())){
    		return;
    	}
    	HashMap<String, String> params=new HashMap<String, String> ();
    	try {
			// The nickname is URL-encoded as UTF-8 before sending; the mobile number goes
			// unencoded.
			params.put(HttpProtocol.FIELD_NICKNAME, URLEncoder.encode(nickName,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
    	Home.getInstance().getHomeInterfaceImpl().modifyUserInfo(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				// Only the modify-userinfo reply is handled. "0000" stores the new name in
				// application memory; any other code shows the server's desc text, and unparsable
				// content shows a failure hint.
				if(what==ProtocolCMD.CMD_MODIFY_USERINFO){
					try {
						JSONObject json=new JSONObject(content);
						String resultCode=json.optString("code");
						if(resultCode!=null&&resultCode.equals("0000")){
							CommonUI.showHintShort(ModifyUserInfoActivity.this,"修改昵称成功");
							//将昵称保存到内存中
							PanXiaoFenApplication.getInstance().setNickName(nickName);
							isNickModify=false;
						}else{
							CommonUI.showHintShort(ModifyUserInfoActivity.this,json.optString("desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUI.showHintShort(ModifyUserInfoActivity.this,"修改昵称失败");
					}
				}
			}
			
			@Override
			public void onException(int what, Exception e) {
				CommonUI.hideProgressView();
				CommonUI.showHintShort(ModifyUserInfoActivity.this,"网络异常");
			}
		});
    }
    
    /**
     * 显示popwindow选择择取图片的来源
     */
	@SuppressWarnings("deprecation")
	private void showPopWindow() {
		 // The popup is built once and reused. The background drawable together with
		 // outside-touchable lets a touch outside close it, and its three buttons route back to
		 // onClick.
		 if (window == null) {
	            View contentView = LayoutInflater.from(this).inflate(
	                    R.layout.select_image_window, null);
	           window = new PopupWindow(contentView,
	                    LinearLayout.LayoutParams.MATCH_PARENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT);
	           window.setFocusable(true);
		       window.setOutsideTouchable(true);
		       window.setFocusable(true);
		       window.setBackgroundDrawable(new BitmapDrawable());
		       window.setAnimationStyle(R.style.popupAnimation);
		       window.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});
	        //做监听 
		       contentView.findViewById(R.id.btn_shot).setOnClickListener(this);
		       contentView.findViewById(R.id.btn_album).setOnClickListener(this);
		       contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        }

        // Anchored to the bottom of the view with id relative.
        window.showAtLocation((View) findViewById(R.id.relative), Gravity.BOTTOM, 0, 0);
	}
	
	//PopupWind背景半透明设置  
	 public void backgroundAlpha(float bgAlpha) {
		 WindowManager.LayoutParams lp = getWindow().getAttributes();
	        lp.alpha = bgAlpha; 
	        getWindow().setAttributes(lp);
	    }
	 
    @Override
    public void onBackPressed() {
    	// With the popup open, back only closes it; a second back finishes the activity with the
    	// result code.
    	if(window!=null&&window.isShowing()){
    		window.dismiss();
    	}else{
    		setResult(PersonCenterFragment.RESULT_CODE);
    		super.onBackPressed();
    	}
    }
    
    
    /**
     * 拍照获取图片
     */
    private void openCamera(){
        // The camera needs writable external storage: it writes its full-size image to temp.jpg
        // at the root of it.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	CommonUI.showHintShort(this, "存储设备不可用，不能拍照");
            return;
        }
        // EXTRA_OUTPUT makes the camera write the full image to temp.jpg, the same path
        // onActivityResult reads back, so the two paths must stay equal.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory(), "temp.jpg")));
        startActivityForResult(intent, PHOTO_GRAPH);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only the camera branch checks RESULT_OK. The crop and album branches rely on data being
        // non-null instead.
        if(requestCode==PHOTO_GRAPH && resultCode == RESULT_OK){
            File file=new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            startPhotoZoom(Uri.fromFile(file));
        }else if(data!=null && requestCode == PHOTO_RESOULT){
            // The bitmap arrives under "data" because startPhotoZoom asks for return-data.
            Bundle extras =  data.getExtras();
            if(extras != null){
                CommonUI.setViewGone(this,R.id.img_photo,false);
                Bitmap photo = extras.getParcelable("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG,70,baos);
                imgHeader.setImageBitmap(photo);
                //保存图片到外部存储根目录
                boolean isSave= BitmapUtils.saveBitmap(Environment.getExternalStorageDirectory().getAbsolutePath(),"header.jpg",photo);
                if(isSave){
                    llModifyHeader.setVisibility(View.GONE);
                    isHeaderModify=true;
                	uploadHeader();
                }else{
                	
                	CommonUI.showHintShort(this,"图片保存失败，无法上传");
                }
            }
        }else if(data!=null&&requestCode == PHOTO_CROP){
        	startPhotoZoom(data.getData());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 作用是截取图片
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system cropper for a 1:1 crop scaled to 300x300 and returned as a bitmap in the
        // result extras. The result comes back under PHOTO_RESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop","true");

        intent.putExtra("aspectX",1);

        intent.putExtra("aspectY",1);

        intent.putExtra("outputX",300);

        intent.putExtra("outputY",300);

        intent.putExtra("return-data", true);

        startActivityForResult(intent, PHOTO_RESOULT);
    }

    @Override
    public void onResult(Message msg) {
        super.onResult(msg);
        CommonUI.hideProgressView();
        // A failure message carries its hint text as a String in obj.
        if(msg.what== UPLOAD_SUCCESS){
            CommonUI.showHintShort(this,"头像修改成功");
        }else if(msg.what==UPLOAD_FAIL){
            CommonUI.showHintShort(this,(String)msg.obj);
        }
    }

    /**
     * 上传头像
     */
    private void uploadHeader(){
    	// Reads the header.jpg that onActivityResult just saved. The multipart body carries the
    	// mobile number, that file's path and name, and the portal and client constants.
    	File file=new File(Environment.getExternalStorageDirectory(),"header.jpg");
        Map<String, String> params = new HashMap<String, String>();
        params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
        params.put(HttpProtocol.FIELD_FILE, file.getAbsolutePath());
        params.put(HttpProtocol.FIELD_FILE_NAME, file.getName());
        params.put(HttpProtocol.FIELD_PORTAL, PanConstants.PORTAL);
        params.put(HttpProtocol.FIELD_CLIENT, PanConstants.CLIENT);
        HttpMultipartPost uploadPost = new HttpMultipartPost(this, params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                Log.i("TAG", "upload result " + content);
                try {
                    JSONObject obj = new JSONObject(content);
                    // getString throws when code or desc is missing, so such a reply falls into
                    // the failure hint below.
                    if(obj.getString("code").equals("0000")){
                        CommonUI.showHintShort(ModifyUserInfoActivity.this,"头像修改成功");
                        isHeaderModify=false;
                    }else {
                        CommonUI.showHintShort(ModifyUserInfoActivity.this,obj.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUI.showHintShort(ModifyUserInfoActivity.this,"修改头像失败，请重试");
                }
            }

            @Override
            public void onException(int what, Exception e) {
                CommonUI.hideProgressView();
                CommonUI.showHintShort(ModifyUserInfoActivity.this,"网络异常");
            }
        }, ProtocolCMD.CMD_UPLOAD_HEADER);
        uploadPost.execute();
    }

    
}
