/*
 * Holds shared response fields: code, result, update time, description and returned info.
 */
package com.obvanex.panxiaofen.communication;

public class BaseResponese{
	/**
	 * 0000 处理成功
	 */
    public String code;
    /**
     * 0 成功
     */
    public String result;
    public int update_time;//时间
    public String desc;  //描述
    public String resp;  //返回信息
    
}
