/*
 * Holds the user id, portal and client fields shared by requests.
 */
package com.obvanex.panxiaofen.communication;

public class BaseRequest {
	public String user_id; //用户id
	public String portal; //平台值
	public String client; //设备类型
	
}
