/*
 * Runs one HTTP request at a time on a background thread and hands the result back to a listener
 * on the thread that built the object. Each postHttp or getHttp call first stops the previous
 * HttpThread and then starts a new one. Its run method sends either a POST through Apache
 * HttpClient or a GET through HttpURLConnection, and both carry deviceid, timestamp and signature
 * headers. Results travel as MessageData inside Messages to m_handlerPost, tagged TASK_SUCCESS or
 * TASK_EXCEPTION, and the handler then calls onHttpRespondContent or onException. The Handler is
 * built with no Looper argument, so an instance must be created on a thread that has a Looper,
 * such as the UI thread.
 */
package com.obvanex.panxiaofen.pay;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.utils.Logger;
import com.obvanex.panxiaofen.utils.MD5Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class HttpComm {
	private final String TAG = "HttpComm";
	/**
	 * Message.what tags that m_handlerPost reads: 1 marks a failure carrying an Exception, and 2
	 * marks a finished request carrying the body text and the status code.
	 */
	private static final int TASK_EXCEPTION	= 1;
	private static final int TASK_SUCCESS	= 2;
	private static final String DEVICEID = "10053";
	private static final String KEYWORD = "YOUR_SIGNING_KEY";
	/**
	 * Passed as HttpThread's post flag; run uses it to choose between the signed POST path and the
	 * signed GET path.
	 */
	private static final boolean POST = true;
	private static final boolean GET = false;
	/**
	 * postRequest and getRequest use this 60,000 ms value for both the connect timeout and the
	 * read timeout.
	 */
	public final int HTTP_TIME_OUT = 1000 * 60;// 请求超时时间 单位:ms
	
	/**
	 * The only request this instance tracks; each task method replaces it, so a new call detaches
	 * the listener of a request that is still running.
	 */
	private HttpThread mHttpThread = null;
	
	public HttpComm(){
	}
	
	/**
	 * post请求
	 * @param command	//命令
	 * @param url	//请求网址
	 * @param cookie	//set-cookie
	 * @param lstContent	//请求内容
	 * @param listener	//回调
	 */
	public int postHttp(int command, String url, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener listener){
		// Returns 0 at once in every case; the request runs on its own thread and its result
		// arrives only through the listener.
		this.postTask(command, url, cookie, lstContent, listener);
		Log.i(TAG, "----postHttp--URL--" + url);
		return 0;
	}

	public int postHttp(int command, String url, Cookie cookie, String strContent, OnHttpPostListener listener){
		this.postTask(command, url, cookie, strContent, listener);
		Log.i(TAG, "----postHttp--URL--" + url);
		return 0;
	}

	public int getHttp(int command, String url, Cookie cookie, String strContent, OnHttpPostListener listener){
		this.getTask(command, url, cookie, strContent, listener);
		return 0;
	}

	public int getHttp(int command, String url, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener listener){
		this.getTask(command, url, cookie, lstContent, listener);
		return 0;
	}
	
	protected void postTask(int command, String url, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener listener){
		// Detaches the listener of any earlier request first, so a result that request has not yet
		// sent is dropped and only the newest call on this instance gets reported.
		this.stopConnect();
		//--------------------------------------------------
		mHttpThread = new HttpThread(POST, command, url, cookie, lstContent, listener);
		Thread thread = new Thread(mHttpThread);
		thread.start();
		
	}

	protected void postTask(int command, String url, Cookie cookie, String strContent, OnHttpPostListener listener){
		this.stopConnect();
		//--------------------------------------------------
		mHttpThread = new HttpThread(POST, command, url, cookie, strContent, listener);
		Thread thread = new Thread(mHttpThread);
		thread.start();
	}

	protected void getTask(int command, String url, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener listener){
		this.stopConnect();
		//--------------------------------------------------
		mHttpThread = new HttpThread(GET, command, url, cookie, lstContent, listener);
		Thread thread = new Thread(mHttpThread);
		thread.start();
	}
	
	protected void getTask(int command, String url, Cookie cookie, String strContent, OnHttpPostListener listener){
		this.stopConnect();
		//--------------------------------------------------
		mHttpThread = new HttpThread(GET, command, url, cookie, strContent, listener);
		Thread thread = new Thread(mHttpThread);
		thread.start();
	}

	/**
	 * thread to connect & recv data
	 */
	protected class HttpThread implements Runnable {
		private int command = 0;		//命令
		private String mPath = null;
		private Cookie mCookie = null;
		private List<NameValuePair> paramsList = null;
		private OnHttpPostListener listener = null;
		private String paramsContent = null;
		/**
		 * Set by both constructors; only one of paramsList and paramsContent is assigned, and the
		 * other stays null.
		 */
		private boolean isPost = POST;
		private HttpGet mHttpGet = null;
		private HttpPost mHttpPost = null;
		
		public HttpThread(boolean post, int command, String url, Cookie cookie, String strContent, OnHttpPostListener listener){
			this.command = command;
			mPath = url;
			mCookie = cookie;
			paramsContent = strContent;
			this.listener = listener;
			this.isPost = post;
		}
		
		public HttpThread(boolean post, int command, String url, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener listener){
			this.command = command;
			mPath = url;
			mCookie = cookie;
			paramsList = lstContent;
			this.listener = listener;
			this.isPost = post;
		}
		
		/**
		 * Clearing listener makes any later handlerResponse or handlerException message carry a
		 * null listener, which m_handlerPost skips; it also aborts any request held in mHttpGet or
		 * mHttpPost.
		 */
		public void termiate(){
			this.listener = null;
			if(mHttpGet!=null){
				mHttpGet.abort();
			}
			mHttpGet = null;

			if(mHttpPost!=null){
				mHttpPost.abort();
			}
			mHttpPost = null;
		}

		/**
		 * Packs the exception with the command and the current listener, using code 0, under
		 * TASK_EXCEPTION; nothing is sent if the handler field is null.
		 */
		protected void handlerException(Exception e){
			if(m_handlerPost!=null){
				Message msg = m_handlerPost.obtainMessage();
				MessageData obj = new MessageData();
				obj.code = 0;
				obj.command = command;
				obj.listener = listener;
				obj.object = e;
				msg.what = TASK_EXCEPTION;
				msg.obj = obj;
				m_handlerPost.sendMessage(msg);
			}
		}

		/**
		 * Sends the HTTP status and the body text under TASK_SUCCESS; the listener is read at send
		 * time, so a termiate call before this point leaves it null.
		 */
		protected void handlerResponse(int code, String content){
			if(m_handlerPost!=null){
				Message msg = m_handlerPost.obtainMessage();
				MessageData obj = new MessageData();
				obj.code = code;
				obj.command = command;
				obj.listener = listener;
				obj.object = content;
				msg.what = TASK_SUCCESS;
				msg.obj = obj;
				m_handlerPost.sendMessage(msg);
			}
		}
		
		/**
		 * Sends an Apache HttpClient POST with a 60 s timeout and an optional cookie. A
		 * form-encoded list takes precedence over raw text, and empty raw text sends no body.
		 * Non-200 responses report the status line's reason phrase instead of the body.
		 */
		protected void postRequest(){
			mHttpPost = new HttpPost(mPath);
			//---------------------------------------------------------------
			try{
				mHttpPost.setHeader("Content-Type","application/json;charset=UTF-8"); 
				mHttpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				mHttpPost.setHeader("Connection", "close");
				if(paramsList!=null){
					UrlEncodedFormEntity urlfe = new UrlEncodedFormEntity(paramsList, "UTF-8");
					mHttpPost.setEntity(urlfe);
				}else if(paramsContent!=null && paramsContent.length()>0){
					StringEntity strEntity = new StringEntity(paramsContent,"UTF-8");
					mHttpPost.setEntity(strEntity);
				}
			}catch(UnsupportedEncodingException e){
				// An unsupported charset ends the request here with an exception callback, before
				// any connection is made.
				e.printStackTrace();
				this.handlerException(e);
				return;
			}catch(Exception e){
				e.printStackTrace();
			}
			//---------------------------------------------------------------
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIME_OUT);
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIME_OUT);
			if (mCookie!=null){
				httpClient.getCookieStore().addCookie(mCookie);	//加cookies
			}
			//--------------------------------------------------------------------
			HttpResponse httpResponse = null;
			try{
				if (mHttpPost!=null){
					httpResponse = httpClient.execute(mHttpPost);
					int nStatusCode = httpResponse.getStatusLine().getStatusCode();
					String strContent;
					// Only a 200 response has its entity read, in 1024-char chunks using the
					// platform default charset; for example, a 404 delivers code 404 with content
					// such as "Not Found".
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStreamReader inReader = new InputStreamReader(httpEntity.getContent());
						StringBuffer sBuffer = new StringBuffer();
						char[] chBuf = new char[1024];
						int nLen;
						while((nLen = inReader.read(chBuf))>0){
							sBuffer.append(chBuf, 0, nLen);
						}
						strContent = sBuffer.toString();
					}else{
						strContent = httpResponse.getStatusLine().getReasonPhrase();
					}
					this.handlerResponse(nStatusCode, strContent);
				}
			}catch(ClientProtocolException e){
				e.printStackTrace();
				this.handlerException(e);
			}catch(IOException e){
				e.printStackTrace();
				this.handlerException(e);
			}
			// Cleared after the exchange so that a later termiate has nothing to abort.
			mHttpPost = null;
		}
		
		/**
		 * 带签名请求头的post请求方式
		 */
		protected void excutePostForXC(){
			// The signed POST that run uses. It builds a form entity from paramsList, or otherwise
			// a string entity from paramsContent; a null paramsContent then throws and is reported
			// as an exception. Any exception, including a bad URI, goes to handlerException.
			BufferedReader post_br = null;
			try{
				HttpClient client = new DefaultHttpClient();  
				HttpPost post = new HttpPost();  
				post.setURI(new URI(mPath));
				
				System.out.println("请求地址："+mPath);
				System.out.println("请求参数："+paramsList);
				
				HttpEntity paramsEntity = paramsList != null ? new UrlEncodedFormEntity(paramsList, "UTF-8")
						: new StringEntity(paramsContent, "UTF-8");
				//加请求头
				post.setHeader("deviceid", DEVICEID);
				// The same timestamp string is sent as a header and fed into the hash, so both
				// come from this one format call per request.
				SimpleDateFormat fd = new SimpleDateFormat("yyyyMMddhhmmss");
				String timestamp = fd.format(new Date());//取当前日期及时间
				post.setHeader("timestamp", timestamp);
				// The signature is MD5Util's text for KEYWORD with the 14-character timestamp
				// appended directly after it.
				String auth_signature = MD5Util.getMD5Str(KEYWORD+timestamp);
				post.setHeader("signature", auth_signature);
				//设置参数
				post.setEntity(paramsEntity);  
				
				HttpResponse mHttpResponse = client.execute(post);
				System.out.println("请求返回码:"+mHttpResponse.getStatusLine().getStatusCode());
				int nStatusCode = mHttpResponse.getStatusLine().getStatusCode();
				String strResult = "";
				// Only a 200 body is read, and its lines are joined without their line breaks, so
				// "a\nb" arrives as "ab"; for other codes the listener still gets the code, with
				// an empty string.
				if(mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					post_br = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");  
					String line = "";  
					while ((line = post_br.readLine()) != null) {  
						sb.append(line);  
					}
					strResult = sb.toString();
					
					System.out.println("请求结果:"+strResult);
				}
				this.handlerResponse(nStatusCode, strResult);
			}catch(Exception e){
				e.printStackTrace();
				this.handlerException(e);
			}finally{
				// Closing the reader also closes the response stream; the reader stays null when
				// no 200 body was read.
				if(post_br!=null){
					try {
						post_br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * 带签名请求头的get请求方式
		 */
		protected void excuteGetForXC(){
			// The signed GET that run uses, built on HttpURLConnection. The query text comes from
			// paramsList, or from paramsContent when the list is null or empty, and names and
			// values are inserted exactly as given.
			HttpURLConnection httpUrlConnection = null;
			InputStreamReader inRsReader = null;
			try{
				//拼接get请求内容
				StringBuilder sbParams = new StringBuilder();
				// For example, pairs [id=5, t=x] become "id=5&t=x" and the URL "path?id=5&t=x";
				// with no pairs and no content, the URL is the path alone.
				if(paramsList!=null && paramsList.size()>0){
					//添加第一个参数，不需要加“&”支持
					sbParams.append(String.format("%s=%s", paramsList.get(0).getName(),paramsList.get(0).getValue()));
					//添加第二个以及后面的参数
					for(int i=1;i<paramsList.size();i++){
						NameValuePair tmpNVP = paramsList.get(i);
						String strItem = String.format("%s=%s", tmpNVP.getName(),tmpNVP.getValue());
						sbParams.append("&").append(strItem);
						
					}
				}else if(paramsContent!=null){
					sbParams.append(paramsContent);
				}
				String strFullPath = "";
				// 如果没有参数则不需要加 “？” 添加介词
				if (sbParams.length() == 0) {  
					strFullPath = mPath;
				} else {  
					strFullPath = String.format("%s?%s", mPath,sbParams.toString());  
				}  
				
				//建立连接
				try{
					Logger.dout(HttpComm.class, "请求地址:"+strFullPath);
					URL httpUrl = new URL(strFullPath);
					
					// openConnection does not send anything yet; the first getResponseCode call
					// below sends the request, so every header must be set before that point.
					httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
					//设置请求头参数
					httpUrlConnection.setRequestProperty("deviceid", DEVICEID);
					SimpleDateFormat fd = new SimpleDateFormat("yyyyMMddhhmmss");
					String timestamp = fd.format(new Date());//取当前日期及时间
					httpUrlConnection.setRequestProperty("timestamp", timestamp);
					
					String auth_signature = MD5Util.getMD5Str(KEYWORD+timestamp);
					httpUrlConnection.setRequestProperty("signature", auth_signature);
					Logger.dout(HttpComm.class, "请求的数据包:"+sbParams);
					// This first getResponseCode call performs the request; the later calls return
					// the code already received.
					int nStatusCode = httpUrlConnection.getResponseCode();
					Logger.dout(HttpComm.class, "请求返回码:"+httpUrlConnection.getResponseCode());
					//接收返回结果
					String strResult = "";
					// As in the POST path, only a 200 body is read and its lines are joined
					// without line breaks; other codes report an empty string.
					if(httpUrlConnection.getResponseCode() == HttpStatus.SC_OK){
						inRsReader = new InputStreamReader(httpUrlConnection.getInputStream());
						BufferedReader responseReader = new BufferedReader(inRsReader);
						StringBuffer sb = new StringBuffer();  
						String line = "";  
						while ((line = responseReader.readLine()) != null) {  
							sb.append(line);  
						}
						strResult = sb.toString();
						Logger.dout(HttpComm.class, "请求结果:"+strResult);
					}
					this.handlerResponse(nStatusCode, strResult);
				}catch(ClientProtocolException e){
					e.printStackTrace();
					this.handlerException(e);
				}catch(IOException e){
					e.printStackTrace();
					this.handlerException(e);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}finally{
				// Runs on every path: it disconnects first and then closes the reader if one was
				// opened.
				if(httpUrlConnection!=null){
					httpUrlConnection.disconnect();
				}
				if(inRsReader!=null){
					try {
						inRsReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Sends an HttpClient GET with a 60 s timeout and an optional cookie. It builds the query
		 * only from paramsList, in the same way as excuteGetForXC, and paramsContent is not used.
		 * Non-200 codes are reported with the reason phrase.
		 */
		protected void getRequest(){
			StringBuilder sbParams = new StringBuilder();
			if(paramsList!=null && paramsList.size()>0){
				//添加第一个参数，不需要加“&”支持
				sbParams.append(String.format("%s=%s", paramsList.get(0).getName(),paramsList.get(0).getValue()));
				//添加第二个以及后面的参数
				for(int i=1;i<paramsList.size();i++){
					NameValuePair tmpNVP = paramsList.get(i);
					String strItem = String.format("%s=%s", tmpNVP.getName(),tmpNVP.getValue());
					sbParams.append("&").append(strItem);
					
				}
			}
			String strFullPath = "";
			// 如果没有参数则不需要加 “？” 添加介词
			if (sbParams.length() == 0) {  
				strFullPath = mPath;
			} else {  
				strFullPath = String.format("%s?%s", mPath,sbParams.toString());  
			}  
			
			//建立连接
			mHttpGet = new HttpGet(strFullPath);
			mHttpGet.setHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			mHttpGet.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			mHttpGet.setHeader("Connection", "close");
			//---------------------------------------------------------------
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIME_OUT);
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIME_OUT);
			if (mCookie!=null){
				httpClient.getCookieStore().addCookie(mCookie);	//加cookies
			}
			//--------------------------------------------------------------------
			HttpResponse httpResponse = null;
			try{
				httpResponse = httpClient.execute(mHttpGet);
				int nStatusCode = httpResponse.getStatusLine().getStatusCode();
				
				String strContent;
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStreamReader inReader = new InputStreamReader(httpEntity.getContent());
					StringBuffer sBuffer = new StringBuffer();
					char[] chBuf = new char[1024];
					int nLen;
					while((nLen = inReader.read(chBuf))>0){
						sBuffer.append(chBuf, 0, nLen);
					}
					strContent = sBuffer.toString();
				}else{
					strContent = httpResponse.getStatusLine().getReasonPhrase();
				}
				this.handlerResponse(nStatusCode, strContent);
			}catch(ClientProtocolException e){
				e.printStackTrace();
				this.handlerException(e);
			}catch(IOException e){
				e.printStackTrace();
				this.handlerException(e);
			}
			// Cleared after the exchange, like mHttpPost in postRequest, so termiate finds nothing
			// to abort.
			mHttpGet = null;
		}

		@Override
		public void run() {
			//此处两个请求只使用带签名请求头的post和get
			if(isPost){
				this.excutePostForXC();
			}else{
				this.excuteGetForXC();
			}
		}
	}

	/**
	 * data struct in message object
	 */
	protected class MessageData {
		/**
		 * code is the HTTP status, or 0 for exceptions; object holds either the body String or the
		 * Exception, and msg.what tells which.
		 */
		public int code=0;
		public int command=0;
		public Object object = null;
		public OnHttpPostListener listener = null;
	}
	
	/**
	 * notify post/get result to listener(in activity) from threads
	 */
	public Handler m_handlerPost = new Handler(){
		// Runs on the Handler's Looper thread, so listener callbacks happen there and may touch
		// the UI when that is the main thread.
		public void handleMessage(Message msg){	// loop thread to call
			// Requires an exact class match, so any other object in msg.obj is ignored.
			if(msg.obj.getClass() == MessageData.class){
				MessageData obj = (MessageData)msg.obj;
				
				OnHttpPostListener listener = obj.listener;
				if(listener!=null){
					if(msg.what == TASK_EXCEPTION){	// 同步请求，所抛出的异常
						if (obj.object != null){
							if(obj.object instanceof Exception){
								listener.onException(obj.command, (Exception)obj.object);
							}
						}
					}else if(msg.what == TASK_SUCCESS){	// 同步异步请求的接收
						// Only a non-null String reaches onHttpRespondContent; both signed paths
						// pass at least "", so their non-200 codes are delivered too.
						if(obj.object!=null && obj.object.getClass()==String.class){
							listener.onHttpRespondContent(obj.command, obj.code, (String)obj.object);
						}
					}
				}
			}
		}
	};
	/**
	 * 终止后台线程
	 */
	public void stopConnect(){
		// Does nothing when no request was started; otherwise it detaches the listener and drops
		// the reference so the next task can replace it.
		if(mHttpThread!=null){
			mHttpThread.termiate();
			mHttpThread = null;
			System.gc();
		}
	}
	
	/**
	 * Logs the type, subtype and extra info of each network and returns true at the first one in
	 * CONNECTED state. It returns false when the service or the list is missing, or when no
	 * network is connected.
	 */
	public static boolean isNetworkAvailable(Activity mActivity){
	    Context context = mActivity.getApplicationContext();
	    // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
	    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
	    	// 获取网络连接管理的对象
	    	NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info .length; i++) {
	                System.out.println("network:" + i + " typeName:" + info[i].getTypeName());
	                System.out.println("network:" + i + " SubtypeName:" + info[i].getSubtypeName());
	                System.out.println("network:" + i + " ExtraInfo:" + info[i].getExtraInfo());
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                	// 判断当前网络是否已经连接
	                	return true;
	                }
	            }
	        } else {
	        	return false;
	        }
	    } else {
	    	return false;
	    }
	    return false;
	}
}
