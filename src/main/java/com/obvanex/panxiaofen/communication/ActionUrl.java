/*
 * Lists the server endpoints as relative paths with no host, grouped under the fxapp, fxmusic and
 * sms_ability prefixes, so every caller must join them to a server base address. Being interface
 * fields, they are implicitly public static final and cannot be reassigned, unlike the non-final
 * fields in PanConstants.
 */
package com.obvanex.panxiaofen.communication;

/**
 * 所有接口地址
 * 
 */

public interface ActionUrl {   
	
	/**
	 * No path begins with a slash, so a base address joined by plain concatenation must end in
	 * one.
	 */
	String USER_LOGIN = "fxapp/login";//登录
	
	String USER_REGISTER = "fxapp/register";//注册
	
	String FORGET_PASSWORD = "fxapp/reset_pwd";//忘记密码
	
	String MODIFY_PASSWORD = "fxapp/update_pwd";//修改登录密码
	
	String MODIFY_USERINFO = "fxapp/update_userinfo";//修改用户信息
	
	String IS_REGISTER = "fxapp/is_register";
	
	String SEND_VERIFY_CODE = "sms_ability/send_templatesms";
	
	String QUERY_MUSIC_LESSON = "fxmusic/get_music_lesson_list";
	
	String QUERY_BILLBOARD = "fxmusic/get_music_board_by_id";
	
	String QUERY_CLASSIFY = "fxmusic/get_billBoard_list";//专题分类
	
	String QUERY_PRODUCT_IS_BUY = "fxmusic/get_ticket_info_by_id"; //判断产品是否购买
	
	String QUERY_BUY_RECORD = "fxmusic/get_user_pay_record"; //购买记录
	
	String QUERY_SEARCH = "fxmusic/search_music_by_keyWord";//搜索
	
	String SEND_PRAISE = "fxmusic/vote_by_product_id"; //点赞
	
	String BUY_PRODUCT_BY_TICKET = "fxmusic/buy_product_by_ticket";//购买歌曲
	
	String QUERY_COLLECTION = "fxmusic/get_collection_by_user";//查看收藏夹
	
	String COLLECTION = "fxmusic/collection_by_product_id";//收藏
	
	String DELETE_COLLECT = "fxmusic/delete_by_product_id";//删除收藏
	
	String FEEDBACK = "fxmusic/user_suggest"; //反馈
	
	String QUERY_AD_CONTENT = "fxmusic/get_ad_content_list";//查询广告内容
	
	String UPDATE_VERSION = "";//检测升级
	
	String SEND_LISTEN_COUNT = "fxmusic/update_listen_count"; //发送听歌次数
	
	String QUERY_IMAGE_BY_ID = "fxmusic/get_image_by_album_id"; //根据专辑查询图片
	
	String BUY_SUCCESS = "fxapp/buy_success"; //业务侧确认计费是否成功
	
	String CREATE_PACKET = "fxapp/create_package"; //创建订单
	
	String QUERY_VOUCHER = "fxapp/query_coupons"; //查询优惠券
	
	String QUERY_RECOMMEND = "fxapp/query_recommend";//查询推荐列表
	
	String QUERY_SINGER_INFO = "fxapp/query_singer_by_singerId";//查询指定歌手信息
	
	String QUERY_SINGER_DYNAMIC = "fxapp/query_singer_state";//查询指定歌手动态
	
	String QUERY_SINGER_WORK = "fxapp/query_singer_work";//查询指定歌手作品
	
	String QUERY_SINGER_MESSAGE = "fxapp/query_singer_message";//查询指定歌手留言
	
	String QUERY_SINGER = "fxmusic/get_singer_list_by_type"; //查询歌手
	
	String PUBLIS_MESSAGE = "fxapp/leave_message_for_singer";//发布留言
	
	String QUERY_SINGER_ALBUM = "fxmusic/get_singer_photo_by_id";//查询歌手相册
	
	String QUERY_MTV = "fxapp/query_mtv_list";//查询mv列表
	
	String UPLOAD_HEADER= "fxapp/upload_logo"; //上传头像
}
