/*
 * Maps the integer command numbers from ProtocolCMD to absolute request URLs built on a
 * configurable server host. getCommandURL fills a static HashMap on its first call through
 * initUrlProtocol, which resolves each relative path inherited from ActionUrl through getFullURL.
 * Later calls are answered from that map. The public static strings alongside are hosts and the
 * parameter and payment field names that callers put into request maps, such as the FIELD_FILE key
 * that HttpMultipartPost sends as a file.
 */
package com.obvanex.panxiaofen.communication;

import java.util.HashMap;

public class HttpProtocol implements ProtocolCMD, ActionUrl {
	/**
	 * Lazily built command-to-URL cache; it is null until the first getCommandURL call and is not
	 * rebuilt after that.
	 */
	protected static HashMap<Integer, String> mUrlrotocol = null;
	/**
	 * Host without a scheme, which getFullURL prefixes. Because URLs are cached on first lookup,
	 * changing this afterwards does not change what getCommandURL returns.
	 */
	public static String SERVER_HOST = "m.portal-service.example/weixinapi/remoting/portal_api/imusic";
	public static String SMS_HOST = "http://203.0.113.10:8096/remoting/portal_api/imusic"; // 短信服务器
	public static String PAY_HOST = "http://203.0.113.10:8203/pay"; // 流量交易系统接口地址
	public static String MECAO_SERVER_HOST = "http://mo.portal-service.example:8082/remoting/portal_api/imusic/"; // mecao服务器主页
	/**
	 * Format that turns a bare host into an http URL; getFullURL uses it with SERVER_HOST.
	 */
	public static String SERVER_URL_FMT = "http://%s";
	public static String URI_HOME_DATA = "request/multi";// 首页数据入口
	public static String SHARE_HOST = "http://share.portal-app.example/remoting/listen/music.do?pid="; // 分享
	public static String SERVER_ROOT_HOST = "http://share.portal-app.example/";
	public static String TEMPLATE_ID = "91001941";
	
	public static String CLIENT_TYPE = "1";
	public static String PRODUCT_TYPE_SONG = "1";
	public static String PRODUCT_TYPE_MTV = "2";
	public static String PRODUCT_TYPE_SINGER = "3";
	public static String COMPENT_ID = "zrlxbdhj"; //首页评论id
	// Field
	public static String FIELD_CLIENT = "client";
	public static String FIELD_PORTAL = "portal";
	
	public static String FIELD_CHANNEL = "channelId";
	public static String FIELD_COMPENT_ID = "code"; // 首页与点播传值参数

	public static String FIELD_BILLBOARD_ID = "billBoardId";
	public static String FIELD_SINGER_ID = "singerId";
	public static String FIELD_SONG_ID = "songId";
	public static String FIELD_KEY_WORD = "keyWord";
	public static String FIELD_MOBILE = "mobile";
	public static String FIELD_PASSWORD = "passWord";
	public static String FIELD_OLD_PASSWORD = "oldPassWord";
	public static String FIELD_NEW_PASSWORD = "newPassWord";
	public static String FIELD_CLIENT_TYPE = "clientType";
	public static String FIELD_NICKNAME = "nickName";

	public static String FIELD_FEEDBACK_CONTENT = "content";
	public static String FIELD_TICKET_NO = "ticketNo";
	public static String FIELD_PRODUCT_ID = "productId";
	public static String FIELD_PRODUCT_TYPE = "productType";
	public static String FIELD_PRODUCT_NAME = "productName";

	public static String FIELD_TEMPLATE_ID = "templateId";
	public static String FIELD_TEMPLATE_PARAM = "templateParam";
	public static String FIELD_WORK_TYPE = "workType";
	public static String FIELD_ALBUM_ID = "albumId";
	public static String FIELD_MESSAGE_FROM = "messageFrom";
	public static String FIELD_MESSAGE_FROM_URL = "messageFromUrl";
	public static String FIELD_MESSAGER_FROM_ID = "messagerFromId";
	/**
	 * Same key string as FIELD_FEEDBACK_CONTENT.
	 */
	public static String FIELD_MESSAGE_CONTENT = "content";
	public static String FIELD_TYPE = "type";
	public static String FIELD_TICKET_COUNT = "ticketCount";
	public static String FIELD_PAGE_NO = "pageNo";
	public static String FIELD_PAGE_SIZE = "pageSize";
	/**
	 * HttpMultipartPost compares each parameter key with this value to decide which entry is
	 * uploaded as a file body.
	 */
	public static String FIELD_FILE = "file";
	public static String FIELD_FILE_NAME = "fileName";

	/**
	 * Key names for payment requests.
	 */
	public static String PAY_TYPE = "pay_type";// 支付类型
	public static String PAY_SUBJECT = "subject"; // 订单名称
	public static String PAY_TOTALFEE = "total_fee";// 支付金额

	public static String PAY_BODY = "body"; // 商品描述
	public static String PAY_USERID = "user_id";
	public static String PAY_ORDERTYPE = "order_type"; 
	public static String PAY_SOURCEID = "source_id"; 
	public static String PAY_MUSIC_ID = "music_id";
	public static String PAY_OUT_TRAD_NO = "out_trad_no";
	public static String PAY_CHANNEL_ID = "channel_id";
	public static String PAY_EXTER_INVOKE_IP = "exter_invoke_ip";

	public HttpProtocol() {
	}

	/**
	 * Builds a fresh map with one entry per listed command. CMD_QUERY_PAY_RESULT and
	 * CMD_REQUEST_PAY_PARAMS get no entry, so getCommandURL returns null for them.
	 */
	protected static HashMap<Integer, String> initUrlProtocol() {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		result.put(CMD_QUERY_RECOMMAND, getFullURL(QUERY_RECOMMEND)); // 查询推荐歌曲
		result.put(CMD_UPDATE_VERSION, getFullURL(UPDATE_VERSION)); // 版本更新
		result.put(CMD_QUERY_CLASSIFY, getFullURL(QUERY_CLASSIFY)); // 榜单列表查询
		result.put(CMD_QUERY_BILLBOARD, getFullURL(QUERY_BILLBOARD)); // 根据榜单id查询榜单歌曲
		// Hot and new MTV queries resolve to the same URL, so only the command number passed back
		// with the result tells their responses apart.
		result.put(CMD_QUERY_HOT_MTV, getFullURL(QUERY_MTV)); // 热门mtv列表查询
		result.put(CMD_QUERY_NEW_MTV, getFullURL(QUERY_MTV)); // 新歌mtv列表查询
		result.put(CMD_QUERY_MUSIC_LESSON, getFullURL(QUERY_MUSIC_LESSON)); // 查询点歌课程

		result.put(CMD_QUERY_SINGER, getFullURL(QUERY_SINGER)); // 根据歌手分类（华语、日韩等）查询歌手
		result.put(CMD_QUERY_SINGER_WORK, getFullURL(QUERY_SINGER_WORK)); // 根据歌手id查询歌手作品
		result.put(CMD_QUERY_SINGER_DYNAMIC, getFullURL(QUERY_SINGER_DYNAMIC)); // 查询歌手动态
		result.put(CMD_QUERY_SINGER_ALBUM, getFullURL(QUERY_SINGER_ALBUM)); // 查询歌手专辑
		result.put(CMD_QUERY_IMAGE_BY_ID, getFullURL(QUERY_IMAGE_BY_ID)); // 根据专辑id查询专辑图片
		result.put(CMD_QUERY_SINGER_MESSAGE, getFullURL(QUERY_SINGER_MESSAGE)); // 查询歌手留言

		result.put(CMD_QUERY_SEARCH, getFullURL(QUERY_SEARCH)); // 点歌搜索
		result.put(CMD_USER_LOGIN, getFullURL(USER_LOGIN)); // 用户登录
		result.put(CMD_USER_REGISTER, getFullURL(USER_REGISTER)); // 用户注册
		result.put(CMD_MODIFY_PASSWORD, getFullURL(MODIFY_PASSWORD)); // 修改用户密码
		result.put(CMD_FORGET_PASSWORD, getFullURL(FORGET_PASSWORD)); // 忘记密码
		result.put(CMD_SEND_VERIFY_CODE, getFullURL(SEND_VERIFY_CODE)); // 发送验证码

		result.put(CMD_QUERY_VOUCHER, getFullURL(QUERY_VOUCHER)); // 查询优惠券
		result.put(CMD_FEEDBACK, getFullURL(FEEDBACK)); // 意见反馈
		result.put(CMD_CREATE_PACKET, getFullURL(CREATE_PACKET)); // 生成支付包
		result.put(CMD_QUERY_BUY, getFullURL(QUERY_BUY_RECORD)); // 查询已购买
		result.put(CMD_SEND_PRAISE, getFullURL(SEND_PRAISE)); // 赞
		result.put(CMD_UPLOAD_HEADER, getFullURL(UPLOAD_HEADER)); // 修改用户头像

		result.put(CMD_MODIFY_USERINFO, getFullURL(MODIFY_USERINFO)); // 修改个人信息（包括了用户昵称）
		result.put(CMD_PUBLIS_MESSAGE, getFullURL(PUBLIS_MESSAGE)); // 给歌手留言
		result.put(CMD_QUERY_AD_CONTENT, getFullURL(QUERY_AD_CONTENT)); // 查询广告内容
		
		result.put(CMD_COLLECTION, getFullURL(COLLECTION)); // 收藏
		result.put(CMD_QUERY_COLLECTION, getFullURL(QUERY_COLLECTION)); // 查询收藏列表
		result.put(CMD_QUERY_SINGER_INFO, getFullURL(QUERY_SINGER_INFO)); // 查询歌手介绍
		result.put(CMD_DELETE_COLLECT, getFullURL(DELETE_COLLECT)); // 删除收藏
		
		result.put(CMD_BUY_SUCCESS, getFullURL(BUY_SUCCESS)); // 支付宝支付异步回调
		result.put(CMD_BUY_PRODUCT_BY_TICKET, getFullURL(BUY_PRODUCT_BY_TICKET)); // 使用兑换券换领商品
		result.put(CMD_QUERY_PRODUCT_IS_BUY, getFullURL(QUERY_PRODUCT_IS_BUY)); // 查询单个业务是否已购买
		result.put(CMD_SEND_LISTEN_COUNT, getFullURL(SEND_LISTEN_COUNT)); // 歌曲收听一次上报一次
		result.put(CMD_IS_REGISTER, getFullURL(IS_REGISTER)); // 判别手机号是否已注册
		return result;
	}

	/**
	 * 返回命令的绝对路径
	 * 
	 * @param cmd
	 * @return 返回命令命令本次完整的地址
	 */
	public static String getCommandURL(int cmd) {
		if (mUrlrotocol == null) {
			mUrlrotocol = initUrlProtocol();
		}
		// Returns null for any command number without an entry.
		return mUrlrotocol.get(cmd);
	}

	public static String getFullURL(String path) {

		if (path == null) {
			path = String.format(SERVER_URL_FMT, SERVER_HOST);
		} else if (!path.startsWith("http://")) {
			StringBuilder sb = new StringBuilder(String.format(SERVER_URL_FMT,
					SERVER_HOST));
			sb.append("/");
			sb.append(path);
			path = sb.toString();
		}
		return path;
	}
}
