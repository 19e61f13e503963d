/*
 * Turns string maps into name-value lists and sends two payment calls to HttpProtocol.PAY_HOST:
 * order creation as a signed POST with command 308, and result lookup as a signed GET with command
 * 307. Each call uses a new HttpComm, so the two requests never cancel each other, and the
 * listener gets the command number to tell them apart.
 */
package com.obvanex.panxiaofen.pay;

import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Pay {
	/** 认证码的key */
	private static final String KEYWORD = "YOUR_SIGNING_KEY";
	public static final String DEVICEID = "10053";
	
	private static final String PAY_URL = "/create_order_form.json";	//交易接口
	private static final String query_pay_result = "/query_order_result.json";	//查询交易结果接口
	
	/**
	 * map转list   主要是用于post和get的参数转换
	 * @param params
	 * @return
	 */
	public static List<NameValuePair> mapConvertList(Map<String, String> params){
		// Null or empty input yields an empty list, never null; entries follow the map's key
		// iteration order, which is unspecified for a HashMap.
		List<NameValuePair> nameValuepairs = new ArrayList<NameValuePair>();
		if (params == null ||params.size() == 0) {

		}else{
			Set<String> tempkeyset = params.keySet();
			for (Object object : tempkeyset) {
				NameValuePair temp = new BasicNameValuePair((String) object, params.get(object));
				nameValuepairs.add(temp);
			}
		}
		return nameValuepairs;
	}
	
	/**
	 * 请求流量交易参数接口
	 * @param params
	 * @param listener
	 * @return
	 */
	public static  int requestPayParams(HashMap<String, String> params, OnHttpPostListener listener) {
		// The returned value is postHttp's, which is always 0; the real result comes later through
		// the listener.
		HttpComm mHttpComm = new HttpComm();
		int nRet = mHttpComm.postHttp(308, HttpProtocol.PAY_HOST+PAY_URL, null, mapConvertList(params), listener);
		return nRet;
	}
	
	/**
	 * 请求交易结果查询接口
	 * @return
	 */
	public static int queryPayResult(HashMap<String, String> params,OnHttpPostListener lsn){
		HttpComm mHttpComm = new HttpComm();
		// Same as above, using getHttp; here the pairs become the query string of the signed GET.
		int nRet = mHttpComm.getHttp(307, HttpProtocol.PAY_HOST+query_pay_result, null, mapConvertList(params), lsn);
		return nRet;
	}
}
