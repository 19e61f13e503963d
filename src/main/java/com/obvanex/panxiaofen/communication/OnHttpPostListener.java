/*
 * Receives a request's response text or its exception, tagged with the command number.
 */
package com.obvanex.panxiaofen.communication;

public interface OnHttpPostListener {

	void onHttpRespondContent(int cmd, int statusCode, String content);

	void onException(int cmd, Exception e);
}
