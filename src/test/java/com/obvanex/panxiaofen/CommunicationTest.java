/*
 * Exercises the app's request classes directly against the test server, outside any screen. Each
 * test makes a Phone, sends requests through HomeInterfaceImpl, either HttpComm, Pay or
 * HttpMultipartPost with the one shared listener, and reads each answer through reply(). The
 * listener keeps the status code and content, or an exception text, and reply() waits on the main
 * looper until content arrives, then clears it so the next request's wait starts fresh. Tests
 * check that Chinese text survives encoding, that string bodies and queries are sent as given,
 * that error codes reach the listener and that uploaded bytes come back unchanged.
 */
package com.obvanex.panxiaofen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvanex.panxiaofen.communication.HttpComm;
import com.obvanex.panxiaofen.communication.HttpMultipartPost;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.HomeInterfaceImpl;
import com.obvanex.panxiaofen.model.PayResultResponse;
import com.obvanex.panxiaofen.pay.Pay;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Request rules of the app's own request code (HomeInterfaceImpl, HttpComm, pay.Pay, HttpMultipartPost), the
 * server replacement as their environment. The screens' tests already cover a GET's Chinese query
 * (SearchCollectDownloadTest), a POST's Chinese form through communication.HttpComm (SingerTest), failure
 * replies there (AccountTest, MusicLibraryTest), paging (SingerTest, MusicLibraryTest) and unpaid orders
 * (BuyShareSettingsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {

	private Phone phone;
	/**
	 * Null means nothing has arrived yet; reply() sets it back to null after each read.
	 */
	private String reply;
	/**
	 * Not cleared by reply(), so a test that checks it twice resets it in between.
	 */
	private int status;

	private final OnHttpPostListener listener = new OnHttpPostListener() {
		@Override
		public void onHttpRespondContent(int cmd, int statusCode, String content) {
			status = statusCode;
			reply = content;
		}

		@Override
		public void onException(int cmd, Exception e) {
			// Leaves status as it was, so only the content tells of the failure.
			reply = "exception " + e;
		}
	};

	/** The reply the listener got, waited for on the main looper as the screens get it. */
	private String reply() {
		assertTrue(phone.waitFor(new Phone.Condition() {
			@Override
			public boolean met() {
				return reply != null;
			}
		}));
		String content = reply;
		reply = null;
		return content;
	}

	/** pay.HttpComm: the order's Chinese subject reaches the server intact; a failed query or a 404 reaches the listener with its code. */
	@Test
	public void payFormKeepsChineseAndAFailedQueryGivesItsCode() throws Exception {
		phone = new Phone();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.PAY_TYPE, "1");
		params.put(HttpProtocol.PAY_TOTALFEE, "200");
		// Body and subject go in URL-encoded, yet the order form must show the subject as plain
		// Chinese.
		params.put(HttpProtocol.PAY_BODY, URLEncoder.encode("唱片券", "utf-8"));
		params.put(HttpProtocol.PAY_SUBJECT, URLEncoder.encode("远山-陈北川", "utf-8"));
		params.put(HttpProtocol.PAY_USERID, "13800000000");
		params.put(HttpProtocol.PAY_MUSIC_ID, "1002");
		Pay.requestPayParams(params, listener);
		PayResultResponse order = new PayResultResponse();
		assertEquals(1, JSONParser.parse(reply(), order));
		assertEquals("1", order.getPayType());
		// A total fee of 200 appears as total_fee=2.0, so the fee is sent in hundredths.
		assertTrue(order.getOrderFormString(), order.getOrderFormString().contains("&subject=远山-陈北川&total_fee=2.0"));

		params = new HashMap<String, String>();
		// Appending "x" gives an order number the server does not know: HTTP 200 with code "1" and
		// its description.
		params.put(HttpProtocol.PAY_OUT_TRAD_NO, order.getOutTrade() + "x");
		Pay.queryPayResult(params, listener);
		JSONObject failed = new JSONObject(reply());
		assertEquals(200, status);
		assertEquals("1", failed.getString("code"));
		assertEquals("订单不存在", failed.getString("desc"));

		String missing = "http://" + Phone.server().getHost() + "/media/none";
		new com.obvanex.panxiaofen.pay.HttpComm().postHttp(308, missing, null, new ArrayList<NameValuePair>(), listener);
		reply();
		assertEquals(404, status);
		// Reset so the next 404 can only come from the GET.
		status = 0;
		new com.obvanex.panxiaofen.pay.HttpComm().getHttp(307, missing, null, new ArrayList<NameValuePair>(), listener);
		reply();
		assertEquals(404, status);
	}

	/** Both HttpComms send a string's content as the body or query; a list's raw Chinese arrives as UTF-8. */
	@Test
	public void stringContentIsSentAndListFormsKeepChinese() throws Exception {
		phone = new Phone();
		String mobile = Phone.freshMobile();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		params.put(HttpProtocol.FIELD_PASSWORD, MD5Util.getMD5Str("secret1"));
		params.put(HttpProtocol.FIELD_NICKNAME, "小芬");
		Home.getInstance().getHomeInterfaceImpl().userRegister(params, listener);
		// Registration answers "0000", then a raw string body logs in and returns the Chinese
		// nickname intact.
		assertEquals("0000", new JSONObject(reply()).getString("code"));
		new HttpComm().postHttp(275, HttpProtocol.getCommandURL(275), null,
				"mobile=" + mobile + "&passWord=" + MD5Util.getMD5Str("secret1"), listener);
		assertEquals("小芬", new JSONObject(reply()).getString("nickName"));
		// The query is passed as one string and must reach the server as given.
		new HttpComm().getHttp(305, HttpProtocol.getCommandURL(305), null, "singerId=11", listener);
		assertEquals("陈北川", new JSONObject(reply()).getString("singerName"));

		new com.obvanex.panxiaofen.pay.HttpComm().postHttp(308, HttpProtocol.PAY_HOST + "/create_order_form.json", null,
				"pay_type=1&total_fee=100&music_id=1002&user_id=" + mobile, listener);
		String order = new JSONObject(reply()).getString("out_trade");
		new com.obvanex.panxiaofen.pay.HttpComm().getHttp(307, HttpProtocol.PAY_HOST + "/query_order_result.json", null,
				"out_trad_no=" + order, listener);
		// The pay host answers "0" for a found order, unlike the "0000" of the command host.
		assertEquals("0", new JSONObject(reply()).getString("code"));
	}

	/** HttpMultipartPost: every byte of the avatar arrives, and the next login's image serves them. */
	@Test
	public void uploadedAvatarIsServedAtTheNextLoginsImage() throws Exception {
		phone = new Phone();
		HomeInterfaceImpl home = Home.getInstance().getHomeInterfaceImpl();
		String mobile = "13700770001";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		params.put(HttpProtocol.FIELD_PASSWORD, MD5Util.getMD5Str("secret1"));
		params.put("nickName", URLEncoder.encode("传图的人", "UTF-8"));
		home.userRegister(params, listener);
		assertEquals("0000", new JSONObject(reply()).getString("code"));

		// 300 bytes: the first 256 hold every byte value 0 to 255, and the rest cycle through CR,
		// LF, '-', '-' by i % 4, so 256 gives CR and 259 gives '-'.
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i < 256 ? i : "\r\n--".charAt(i % 4));
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "header.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		HashMap<String, String> upload = new HashMap<String, String>();
		upload.put(HttpProtocol.FIELD_MOBILE, mobile);
		upload.put(HttpProtocol.FIELD_FILE, file.getAbsolutePath());
		upload.put(HttpProtocol.FIELD_FILE_NAME, file.getName());
		new HttpMultipartPost(RuntimeEnvironment.getApplication(), upload, listener, 291).execute();
		assertEquals("0000", new JSONObject(reply()).getString("code"));

		// The same mobile and password without the nickname make the login request.
		params.remove("nickName");
		home.userLogin(params, listener);
		JSONObject login = new JSONObject(reply());
		assertEquals("0000", login.getString("code"));
		InputStream in = new URL(login.getString("image")).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Reads until read returns -1 at end of stream, keeping every chunk, and compares the
		// whole result byte for byte.
		for (int n; (n = in.read(buf)) > 0;) {
			served.write(buf, 0, n);
		}
		in.close();
		assertArrayEquals(data, served.toByteArray());
	}
}
