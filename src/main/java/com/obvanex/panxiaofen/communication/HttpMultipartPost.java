/*
 * Uploads a parameter map to a server command as a multipart POST on a background thread and hands
 * the text reply to a listener. The constructor stores the map, listener and command number.
 * doInBackground turns the map into parts through mapConvertContentBody, measures the body, adds
 * the signing headers and sends it. onPostExecute, back on the main thread, routes a null result
 * to onException and any other result to onHttpRespondContent. Upload progress comes from the
 * entity's byte callback as a percentage of the measured body size.
 */
package com.obvanex.panxiaofen.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvanex.panxiaofen.utils.MD5Util;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 文件上传
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	/**
	 * Request parameters; the entry whose key equals HttpProtocol.FIELD_FILE is read as a local
	 * file path, and every other value is sent as text.
	 */
	private Map<String, String> params;
	private OnHttpPostListener listener;
	/**
	 * Body length in bytes, set in doInBackground before sending so that the progress callback has
	 * a divisor.
	 */
	private long totalSize;
	private Context context;
	/**
	 * Command number, used both to look up the POST URL and to tag the result passed to the
	 * listener.
	 */
	private int type;
	// 超强约定:deviceid=10030,timetamp=yyyymmddhhmmss,signatur=md5()字符串.
	private static final String DEVICEID = "10030";
	private static final String KEYWORD = "YOUR_SIGNATURE_KEY";

	public HttpMultipartPost(Context context, Map<String, String> params,
			OnHttpPostListener httpPostListener, int cmd) {
		super();
		this.context = context;
		this.params = params;
		this.listener = httpPostListener;
		this.type = cmd;
	}

	/**
	 * Adds one part per map entry, and a null or empty map leaves the entity without parts.
	 * Because map keys are unique, at most one file part is added.
	 */
	private void mapConvertContentBody(CustomMultipartEntity multipartContent)
			throws Exception {
		if(params==null||params.size()==0){
			return;
		}
		Set<String> tempkeyset = params.keySet();
		Iterator iterator = tempkeyset.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (object.equals(HttpProtocol.FIELD_FILE)) {
				FileBody file = new FileBody(new File(params.get(object)));
				multipartContent.addPart((String) object, file);
			} else {
				StringBody stringBody = new StringBody(params
						.get(object), Charset.forName("UTF-8"));
				multipartContent.addPart((String) object, stringBody);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(String... param) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(HttpProtocol.getCommandURL(type));
		HttpResponse response = null;
		String serverResponse;
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Converts bytes sent to a whole percent. For example, 512 of 2048
							// bytes gives (512/2048)*100 = 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});
			mapConvertContentBody(multipartContent);
			// Must run after all parts are added and before execute, since the length covers only
			// the parts present now and the callback above divides by it.
			totalSize = multipartContent.getContentLength();
			// Send it
			httpPost.setHeader("deviceid",DEVICEID);
	
			SimpleDateFormat date=new SimpleDateFormat("yyyyMMddhhmmss");
			String timestamp = date.format(new Date());
			httpPost.setHeader("timestamp",timestamp);
			// The signature is the MD5 of the fixed key followed by the same timestamp sent in the
			// header, so both headers must come from this one formatted value.
			String auth_signature = MD5Util.getMD5Str(KEYWORD+timestamp);
			httpPost.setHeader("signature",auth_signature);
			httpPost.setEntity(multipartContent);
			response = httpClient.execute(httpPost, httpContext);
			Log.i("TAG", "upload result responsecode : "
					+ response.getStatusLine());
			// The status line is only logged, and the body is returned whatever the status. Any
			// exception while building, sending or reading ends in a null result.
			serverResponse = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			serverResponse = null;
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			listener.onException(type, new Exception("网络异常,上传失败"));
		} else {
			// The status code argument is always 0 here, not the HTTP status.
			listener.onHttpRespondContent(type, 0, result);
		}
		System.out.println("result: " + result);
	}

	@Override
	protected void onCancelled() {
		System.out.println("cancle");
	}
}
