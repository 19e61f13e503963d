/*
 * Declares the integer command numbers that identify each server request. HttpProtocol implements
 * this interface and uses the numbers as keys to look up request URLs. HttpMultipartPost passes
 * the same number back to its listener with the result.
 */
package com.obvanex.panxiaofen.communication;

/**
 * HTTP传输协议定义部分
 */
public interface ProtocolCMD {
	/**
	 * Values start at 257 and are unique but not consecutive: 265 is followed by 272 and 281 by
	 * 288. A new command must therefore be checked against every existing value, not just the last
	 * one.
	 */
	public static final int CMD_QUERY_RECOMMAND = 257; // 查询推荐歌曲
	public static final int CMD_UPDATE_VERSION = 258; // 版本更新
	public static final int CMD_QUERY_CLASSIFY = 259; // 榜单列表查询
	public static final int CMD_QUERY_BILLBOARD = 260; // 根据榜单id查询榜单歌曲
	public static final int CMD_QUERY_HOT_MTV = 261; // 热门mtv列表查询
	public static final int CMD_QUERY_NEW_MTV = 262; // 新歌mtv列表查询
	public static final int CMD_QUERY_MUSIC_LESSON = 263; // 查询点歌课程
	public static final int CMD_QUERY_SINGER = 264; // 根据分类查询歌手
	public static final int CMD_QUERY_SINGER_WORK = 265;// 根据歌手ID查询歌手作品
	public static final int CMD_QUERY_SINGER_ALBUM = 272; // 查询歌手专辑
	public static final int CMD_QUERY_SINGER_MESSAGE = 273; // 查询歌手留言
	public static final int CMD_QUERY_SEARCH = 274; // 点歌搜索

	public static final int CMD_USER_LOGIN = 275; // 用户登录
	public static final int CMD_USER_REGISTER = 276; // 用户注册
	public static final int CMD_MODIFY_PASSWORD = 277; // 修改密码
	public static final int CMD_FORGET_PASSWORD = 278; // 忘记密码
	public static final int CMD_SEND_VERIFY_CODE = 279; // 发送验证码
//一下接口内容获取
	public static final int CMD_QUERY_AD_CONTENT = 296; // 查询广告内容
	
	public static final int CMD_QUERY_VOUCHER = 280; // 查询优惠券
	public static final int CMD_FEEDBACK = 281; // 意见反馈
	public static final int CMD_CREATE_PACKET = 288; // 生成支付包
	public static final int CMD_QUERY_BUY = 289; // 查询出已购买列表
	/**
	 * HttpProtocol's map has no URL entry for this number.
	 */
	public static final int CMD_QUERY_PAY_RESULT = 307; // 查询支付结果
	public static final int CMD_SEND_PRAISE = 290; // 赞
	public static final int CMD_UPLOAD_HEADER = 291; // 上传头像
	public static final int CMD_QUERY_IMAGE_BY_ID = 292; // 根据专辑id查询图片

	public static final int CMD_QUERY_SINGER_DYNAMIC = 293; // 查询歌手动态
	public static final int CMD_MODIFY_USERINFO = 294; // 修改个人信息（包括用户昵称）
	public static final int CMD_PUBLIS_MESSAGE = 295; // 给歌手留言
	
	public static final int CMD_COLLECTION = 297;// 收藏
	public static final int CMD_QUERY_COLLECTION = 304;// 查询收藏列表
	public static final int CMD_QUERY_SINGER_INFO = 305;// 查询歌手简介
	public static final int CMD_DELETE_COLLECT = 306;//删除收藏
	
	/**
	 * HttpProtocol's map has no URL entry for this number either, unlike CMD_BUY_SUCCESS below.
	 */
	public static final int CMD_REQUEST_PAY_PARAMS = 308; // 支付时 客户端请求三方地址，获取订单号等（old）支付宝支付 回调通知是否支付成功，修改订单的支付状态
//新的接口协议	
	public static final int CMD_BUY_SUCCESS = 309; // 支付宝支付 回调通知是否支付成功，修改订单的支付状态
	public static final int CMD_BUY_PRODUCT_BY_TICKET = 310;// 使用兑换券换领商品
	public static final int CMD_QUERY_PRODUCT_IS_BUY = 311; // 查询单个业务是否已购买
	public static final int CMD_SEND_LISTEN_COUNT= 312; //歌曲收听一次上报一次
	public static final int CMD_IS_REGISTER = 313; // 判别手机号是否已注册

}
