/*
 * Sends HTTP GET and POST requests on a background thread and reports each result to an
 * OnHttpPostListener on the thread that owns m_handlerPost. The public getHttp and postHttp
 * methods go through getTask and postTask. Each of those first calls stopConnect to cancel the
 * current HttpThread, then starts a new one, so mHttpThread only ever tracks the latest request.
 * In run, the thread takes the signed POST or signed GET path based on isPost. It wraps the status
 * and body, or the exception, in a MessageData and sends it to the handler, whose handleMessage
 * calls the listener. isNetworkAvailable is a separate static check for a connected network.
 */
package com.obvanex.panxiaofen.communication;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpComm {
	
	/**
	 * Log tag used by postHttp.
	 */
	private final String TAG = "HttpComm";
	/**
	 * Passed as the bPost flag to HttpThread, where true selects the POST path in run.
	 */
	private static final boolean POST = true;
	private static final boolean GET = false;
	
	private static final String DEVICEID = "YOUR_DEVICE_ID";
	private static final String KEYWORD = "YOUR_SIGNATURE_KEY";
	private static final int TASK_EXCEPTION = 1;
	private static final int TASK_SUCCESS = 2;
    /**
     * 60000 ms, used as both the connect and socket timeout by getRequest and postRequest only;
     * the signed paths leave their clients' timeouts unset.
     */
    public final int HTTP_TIME_OUT=60*1000;
    
    /**
     * The one in-flight request; it is replaced on every new task and cleared by stopConnect.
     */
    private HttpThread mHttpThread = null;
    public Handler m_handlerPost = null;
    
    public HttpComm(){
    	// The no-argument Handler binds to the Looper of the thread that runs this constructor, so
    	// HttpComm must be built on a thread with a Looper, and listener callbacks run on that
    	// thread.
    	m_handlerPost = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The exact-class test means a message whose obj is not a MessageData, or is a
				// subclass of it, is ignored.
				if( msg.obj.getClass() == MessageData.class ) {
					MessageData messagedata = (MessageData) msg.obj;
					OnHttpPostListener listener = messagedata.l;
					// A null listener means the request was terminated before its result was sent,
					// so the result is dropped.
					if ( null != listener ) {
						if ( TASK_EXCEPTION == msg.what ) {
							// An exception message reaches the listener only when the payload
							// really is an Exception; handlerException always stores one there.
							if (null != messagedata.object && messagedata.object instanceof Exception) {
								listener.onException(messagedata.command, (Exception) messagedata.object);
							}
						} else if ( TASK_SUCCESS == msg.what ) {
							// The payload must be exactly a String, so a success message with a
							// null body produces no callback.
							if ((null != messagedata.object) && (messagedata.object.getClass() == String.class)) {
								listener.onHttpRespondContent(messagedata.command, messagedata.code, (String) messagedata.object);
							}
						}
				    }
				}
			}
		};
    }
    
    /**
     * POST请求发送  参数为List<NameValuePair>
     * @param command 请求命令
     * @param path 路径
     * @param cookie 请求cookie
     * @param lstContent 参数集合
     * @param l 请求结果监听
     * @return 始终返回 0
     */
    public int postHttp (int command, String path, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener l) {
        // The request is already running on its own thread when the URL is logged, and the return
        // value says nothing about its outcome.
        postTask(command, path, cookie, lstContent, l);
	    Log.i(TAG, "----postHttp--URL--"+path);
		return 0;
	}
    
    /**
     * POST请求发送  参数为字符串
     * @param command 请求命令
     * @param path 路径
     * @param cookie 请求cookie
     * @param strContent 参数字符串
     * @param l 请求结果监听
     * @return 始终返回 0
     */
    public int postHttp (int command, String path, Cookie cookie, String strContent, OnHttpPostListener l) {
        postTask(command, path, cookie, strContent, l);
        Log.i(TAG, "----postHttp--URL--"+path);
    	return 0;
    }

    /**
     * GET请求发送  参数为字符串
     * @param command 请求命令
     * @param path 路径
     * @param cookie 请求cookie
     * @param strContent 参数字符串
     * @param l 请求结果监听
     * @return 始终返回 0
     */
    public int getHttp (int command, String path, Cookie cookie, String strContent, OnHttpPostListener l) {
        getTask(command, path, cookie, strContent, l);
    	return 0;
    }
    
    /**
     * GET请求发送  参数为List<NameValuePair>
     * @param command 请求命令
     * @param path 路径
     * @param cookie 请求cookie
     * @param lstContent 参数集合
     * @param l 请求结果监听
     * @return 始终返回 0
     */
    public int getHttp (int command, String path, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener l) {
        // Unlike postHttp, the GET variants log nothing here; the signed GET path logs the full
        // URL itself.
        getTask(command, path, cookie, lstContent, l);
    	return 0;
    }
    
	/**
     * Post the task to the HTTP Server to do a job
     * @param command  the command that you send to do sth.
     * @param path  the path for the request
     * @param cookie the cookie for the request
     * @param lstContent  the request content   List<NameValuePair>
     * @param l the listener to get the response return
     */
    protected void postTask ( int command, String path, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener l ) {
        // Cancels any earlier request first, so its listener gets nothing further once this task
        // replaces it.
        stopConnect();
    	mHttpThread = new HttpThread(POST, command, path, cookie, lstContent, l);
        // A fresh plain Thread per request; nothing keeps a reference to it beyond the Runnable in
        // mHttpThread.
        Thread t = new Thread( mHttpThread );
        t.start();
    }
    
    /**
     * Post the task to the HTTP Server to do a job
     * @param command  the command that you send to do sth.
     * @param path  the path for the request
     * @param cookie the cookie for the request
     * @param strContent  the request content  String
     * @param l the listener to get the response return
     */
    protected void postTask ( int command, String path, Cookie cookie, String strContent, OnHttpPostListener l ) {
        stopConnect();
    	mHttpThread = new HttpThread(POST, command, path, cookie, strContent, l);
        Thread t = new Thread( mHttpThread );
        t.start();
    }

    /**
     * Get请求执行任务
     * @param command  the command that you send to do sth.
     * @param path  the path for the request
     * @param cookie the cookie for the request
     * @param lstContent  the request content   List<NameValuePair>
     * @param l the listener to get the response return
     */
    protected void getTask( int command, String path, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener l ) {
        stopConnect();
    	mHttpThread = new HttpThread(GET, command, path, cookie, lstContent, l);
        Thread t = new Thread( mHttpThread );
        t.start();
    }
    
    /**
     *  Get请求执行任务
     * @param command  the command that you send to do sth.
     * @param path  the path for the request
     * @param cookie the cookie for the request
     * @param strContent  the request content  String
     * @param l the listener to get the response return
     */
    protected void getTask( int command, String path, Cookie cookie, String strContent, OnHttpPostListener l ) {
        stopConnect();
    	mHttpThread = new HttpThread(GET, command, path, cookie, strContent, l);
        Thread t = new Thread( mHttpThread );
        t.start();
    }
    
    /**
     * 注销监听
     */
    public void stopConnect() {
        if ( mHttpThread != null ) {
        	// Nulls the old thread's listener so results it sends later carry no listener and are
        	// skipped in handleMessage; a message already queued keeps the listener it captured.
        	mHttpThread.termiate();
        	mHttpThread = null;
        	// Only requests a collection; the discarded HttpThread may still be running.
        	System.gc();
        }
    }
    
    /**
     * check the phone's connection
     * @param mActivity
     * @return  true   connect  , false not connect
     */
    public static boolean isNetworkAvailable(Activity mActivity) {
    	    ConnectivityManager connectivity = (ConnectivityManager) mActivity.getApplicationContext()  
    	      .getSystemService(Context.CONNECTIVITY_SERVICE);  
    	    if (connectivity != null) {  
    	      // Returns true as soon as any network reports CONNECTED, so networks after the first
    	      // connected one are neither checked nor printed.
    	      NetworkInfo[] info = connectivity.getAllNetworkInfo();  
    	      if (info != null) {  
    	        for (int i = 0; i < info.length; i++) {  
    	          System.out.println("network:" + i + " typeName:" + info[i].getTypeName());
    	          System.out.println("network:" + i + " SubtypeName:" + info[i].getSubtypeName());
    	          System.out.println("network:" + i + " ExtraInfo:" + info[i].getExtraInfo());
    	          if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
    	        	  return true;
    	          }  
    	        }  
    	      }  
    	    }  
    	 // Also reached when the connectivity service or its network list is null.
    	 return false;
    	}
	
    /**
     * Payload of a message sent to m_handlerPost
     */
    protected class MessageData {
    	/**
    	 * HTTP status code for a success; handlerException always sets it to 0.
    	 */
    	public int code;
		public int command;
		public OnHttpPostListener l;
		/**
		 * Holds either the response body String or the Exception, matched with the Message's what
		 * value.
		 */
		public Object object;
	}
    
    /**
     * Runs one GET or POST request and posts the result to m_handlerPost
     */
    protected class HttpThread implements Runnable {

        private int command = 0;
    	private String mPath = null;
    	private Cookie mCookie = null;
    	/**
    	 * Only one of paramsList and paramsContent is set, depending on which constructor ran; the
    	 * other stays null.
    	 */
    	private List<NameValuePair> paramsList = null;
    	private OnHttpPostListener listener = null;
		private String paramsContent = null;
		private boolean isPost = true;
    	
    	/**
    	 * Set only by getRequest and postRequest, so termiate can abort those requests; the signed
    	 * paths use local request objects.
    	 */
    	private HttpGet mHttpGet = null;
    	private HttpPost mHttpPost = null;
    	
    	public HttpThread (boolean bPost,int command,String path, Cookie cookie, String strContent, OnHttpPostListener l) {
    		this.command = command;
    		mPath = path;
    		mCookie = cookie;
    		paramsContent = strContent;
            listener = l;
            isPost = bPost;
        }
    	
    	public HttpThread (boolean bPost,int command,String path,Cookie cookie,List<NameValuePair> lstContent, OnHttpPostListener l) {
    		this.command = command;
    		
    		mPath = path;
    		mCookie = cookie;
    		paramsList  = lstContent;
    		
            listener = l;
            isPost = bPost;
    	}
    	
    	/**
    	 * 注销释放
    	 */
    	public void termiate() {
            // Cleared first so that any result sent after this point is routed to no listener.
            listener = null;
            
            if (mHttpGet != null) {
	    		mHttpGet.abort();
            }
        	mHttpGet = null;
            if (mHttpPost != null) {
	    		mHttpPost.abort();
            }
            mHttpPost = null;
    	}
    	
    	 /**
         * send the exception to the handler
         * @param e the exception
         */
        protected void handlerException (Exception e) {
        	if (HttpComm.this.m_handlerPost != null) {
        		// obtainMessage reuses a pooled Message bound to this handler; sendMessage queues
        		// it for handleMessage on the handler's thread.
        		Message msg = HttpComm.this.m_handlerPost.obtainMessage();
        		MessageData data = new MessageData();
        		// No HTTP status exists for a failure, so 0 is sent.
        		data.code = 0;
        		data.command = command;
        		data.l = listener;
        		data.object = e;
        		msg.what = TASK_EXCEPTION;
        		msg.obj = data;
        		HttpComm.this.m_handlerPost.sendMessage(msg);
        	}
        }
    	
        /**
         * send the response to the handler
         * @param code the HTTP status code
         * @param body the response content
         */
        protected void handlerResponse (int code, String body) {
        	if (HttpComm.this.m_handlerPost != null) {
        		Message msg = HttpComm.this.m_handlerPost.obtainMessage();
        		MessageData data = new MessageData();
        		data.code = code;
        		data.command = command;
        		data.l = listener;
        		// listener is read at send time, so a result from a terminated thread goes out
        		// with a null listener.
        		data.object = body;
        		msg.what = TASK_SUCCESS;
        		msg.obj = data;
        		HttpComm.this.m_handlerPost.sendMessage(msg);
        	}
        }
        
        /**
         * POST请求Request
         */
        protected void postRequest () {
        	mHttpPost = new HttpPost (mPath);

			try {
				mHttpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
				// Turning off expect-continue sends the body immediately instead of waiting for a
				// 100 Continue reply.
				mHttpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				mHttpPost.setHeader("Connection", "close");
				
				// A form list takes precedence over a string body; an empty or null string body
				// sends the POST with no entity.
				if (null != paramsList) {
                    mHttpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
	    	    } else if (null != paramsContent && paramsContent.length() > 0) {
                    mHttpPost.setEntity(new StringEntity(paramsContent, "UTF-8"));
	    	    }
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
        		handlerException(e1);
        		return;
			} catch (Exception e) {
				e.printStackTrace();
			}
    		DefaultHttpClient httpClient = new DefaultHttpClient();
    		HttpParams httpParams = httpClient.getParams();

    		// The two helper calls and the two setParameter calls set the same two timeout keys to
    		// HTTP_TIME_OUT.
    		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIME_OUT);
    		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIME_OUT);
    		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIME_OUT);
    		
			if (null != mCookie) {
				// The single caller-supplied cookie is the only entry in the fresh client's cookie
				// store.
				httpClient.getCookieStore().addCookie(mCookie);
			}
			
			if (null != mHttpPost) {
	    		try {
	    			HttpResponse httpResponse = httpClient.execute(mHttpPost);
			    	int nStatusCode = httpResponse.getStatusLine().getStatusCode();
			    	
	    		    String strContent = null;
	                HttpEntity httpEntity = null;
	    			// Only a 200 response has its body read; for other codes, the reason phrase
	    			// becomes the body, so a 404 arrives as code 404 with the text Not Found.
	    			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						httpEntity =  httpResponse.getEntity();
						// No charset is passed, so the reader decodes with the platform default
						// charset.
						InputStreamReader input =  new InputStreamReader(httpEntity.getContent());
						StringBuffer sBuffer = new StringBuffer();
						char[] chars = new char[1024]; 
						int i = 0;
						// read returns -1 at end of stream, which ends the loop; each pass appends
						// up to 1024 chars.
						while ((i = input.read(chars)) > 0) {
				            sBuffer.append(chars, 0, i);  
				        }
						strContent = sBuffer.toString();
	    		    } else {
						strContent = httpResponse.getStatusLine().getReasonPhrase();
	    		    }
	    			// Called for every status code, so the listener must check the code and not
	    			// assume success.
	    			handlerResponse(nStatusCode , strContent);
	    		} catch (ClientProtocolException e) {
	    			e.printStackTrace();
	        		handlerException(e);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	        		handlerException(e);
	    		}
	    		
	    		mHttpPost = null;
			}
        }

        /**
         * 带签名头的POST请求，非200返回码时不回调
         */
        protected void excutePostForXC() {
    		BufferedReader in = null;
    		try {
    			//得到httpClient对象
    			HttpClient httpClient = new DefaultHttpClient();
    			//创建POST
    			HttpPost httpPost = new HttpPost();
    			//传入请求URL
    			httpPost.setURI(new URI(this.mPath));
    			// Logs the URL and form list to standard output on every call.
    			System.out.println("请求地址：" + this.mPath);
    			System.out.println("请求参数：" + paramsList);
    			//传入参数信息
    			HttpEntity formEntity = null != paramsList ? new UrlEncodedFormEntity(paramsList, "UTF-8")
    					: new StringEntity(paramsContent, "UTF-8");
    			httpPost.setHeader("deviceid", DEVICEID);
                // The same timestamp string is sent as a header and used to build the signature,
                // so the server can recompute it.
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddhhmmss");
                String timestamp = format.format(new Date());
                httpPost.setHeader("timestamp", timestamp);
                String auth_signature = timestamp;
                // The signature is the MD5 of the key followed by the timestamp: for timestamp T,
                // the header is MD5Util.getMD5Str(KEYWORD + T).
                auth_signature = MD5Util.getMD5Str(KEYWORD + auth_signature);
                httpPost.setHeader("signature", auth_signature);
    			httpPost.setEntity(formEntity);
    			//使用Http 连接核心类的execute()方法执行POST 请求，并获得返回的相应信息
    			HttpResponse response = httpClient.execute(httpPost);
    			//获取状态信息
    			System.out.println("请求返回码:" + response.getStatusLine().getStatusCode());
    			// Unlike postRequest, a non-200 status produces no callback at all, so the
    			// listener hears nothing for that request.
    			int nStatusCode = response.getStatusLine().getStatusCode();
    			// 判断是否请求成功
    			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    				// 获取返回内容
    				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    				StringBuffer strBuffer = new StringBuffer("");
    				String lineString = null;
    				// readLine strips line terminators, so a body of a, newline, b reaches the
    				// listener as ab.
    				while ((lineString = in.readLine()) != null) {
    					strBuffer.append(lineString);
    				}
    				lineString = strBuffer.toString();
    				System.out.println("请求结果:" + lineString);

    				handlerResponse(nStatusCode , lineString);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
				// Every failure in this method, including bad URIs and encoding errors, reaches
				// the listener as an exception.
				handlerException(e);
    		} finally {
    			// The reader exists only on the 200 path; closing it releases the response stream.
    			if (in != null) {
    				try {
    					in.close();
    					in = null;
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}
        }

        /**
         * 带签名头的GET请求，非200返回码时不回调
         */
        protected void excuteGetForXC(){
    		InputStreamReader in = null;
    		HttpURLConnection conn = null;
    		try {
    			StringBuilder sbParams = new StringBuilder();
    			// A non-empty list wins; an empty list falls back to paramsContent, which is
    			// appended as the raw query string.
    			if (null != paramsList && paramsList.size() > 0) {
    				// Pairs are joined without URL-encoding, so names and values containing & or =
    				// or spaces go out unchanged.
    				sbParams.append(String.format("%s=%s", paramsList.get(0).getName(), paramsList.get(0).getValue()));
    				NameValuePair nameValuePair = null;
    				String str = null;
    				// Starts at index 1 because the first pair was added without a leading
    				// separator; for pairs (a,1),(b,2) the query is a=1&b=2.
    				for (int i = 1; i < paramsList.size(); i++) {
    					nameValuePair = paramsList.get(i);
    					str = String.format("%s=%s", nameValuePair.getName(), nameValuePair.getValue());
    					sbParams.append("&");
    					sbParams.append(str);
    				}
    			} else if (null != paramsContent) {
    				sbParams.append(paramsContent);
    			}
    			String str = null;
    			if (sbParams.length() == 0){
    				str = this.mPath;
    			}
    			else{
    				// For path P and query a=1&b=2 the request URL is P?a=1&b=2; with no
    				// parameters the bare path is used.
    				str = String.format("%s?%s", this.mPath, sbParams.toString());
    			}
    			Logger.dout(HttpComm.class, "请求地址:" + str);
    			//创建一个URL对象
    			URL url = new URL(str);
    			//使用HttpURLConnection打开连接
    			conn = (HttpURLConnection) url.openConnection();
    			//定义请求的一些header信息
    			conn.setRequestProperty("deviceid", DEVICEID);
                // The signing is the same as in excutePostForXC: timestamp header plus the MD5 of
                // the key followed by that timestamp.
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddhhmmss");
                String timestamp = format.format(new Date());
                conn.setRequestProperty("timestamp", timestamp);
                String auth_signature = timestamp;
                auth_signature = MD5Util.getMD5Str(KEYWORD + auth_signature);
                conn.setRequestProperty("signature", auth_signature);
    			//请求参数
    			Logger.dout(HttpComm.class, "请求的数据包:" + sbParams);
    			//获取响应的输入流
    			int nStatusCode = conn.getResponseCode();
    			// HttpURLConnection caches the response, so the repeated getResponseCode calls do
    			// not send the request again.
    			Logger.dout(HttpComm.class, "请求返回码:" + conn.getResponseCode());
    			// 判断是否请求成功
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                	in = new InputStreamReader(conn.getInputStream());
                	BufferedReader bReader = new BufferedReader(in);
    				String lineString = null;
    				StringBuffer strBuffer = new StringBuffer();
    				while ((lineString = bReader.readLine()) != null) {
    					strBuffer.append(lineString);
    				}
    				lineString = strBuffer.toString();
    				Logger.dout(HttpComm.class, "请求结果:" + lineString);
    				// As in the signed POST, only a 200 response calls back; other codes end
    				// silently.
    				handlerResponse(nStatusCode,lineString);
                }
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    			handlerException(e);
    		} catch (IOException e) {
    			e.printStackTrace();
    			handlerException(e);
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if(conn != null){
    				// The connection is disconnected before the reader over its stream is closed.
    				conn.disconnect();
    				conn = null;
    			}
    			if (in != null) {
    				try {
    					in.close();
    					in = null;
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}
        }
        
        /**
         * GET请求Request
         */
        protected void getRequest () {
    		//如果是GET,拼接参数
			StringBuilder sbParams = new StringBuilder();
			// Only paramsList feeds the query here; paramsContent is not appended on this path.
			if (null != paramsList && paramsList.size() > 0) {
				sbParams.append(String.format("%s=%s", paramsList.get(0).getName(), paramsList.get(0).getValue()));
				NameValuePair nameValuePair = null;
				String str = null;
				for (int i = 1; i < paramsList.size(); i++) {
					nameValuePair = paramsList.get(i);
					str = String.format("%s=%s", nameValuePair.getName(), nameValuePair.getValue());
					sbParams.append("&");
					sbParams.append(str);
				}
			}
			String str = null;
			if (sbParams.length() == 0){
				str = this.mPath;
			}
			else{
				str = String.format("%s?%s", this.mPath, sbParams.toString());
			}
			
    		mHttpGet = new HttpGet (str);
			// A GET carries no body, so this content type only describes the request to the
			// server.
			mHttpGet.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			mHttpGet.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			mHttpGet.setHeader("Connection", "close");
			
    		DefaultHttpClient httpClient = new DefaultHttpClient();
    		HttpParams httpParams = httpClient.getParams();
    		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIME_OUT);
    		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIME_OUT);
    		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIME_OUT);

    		
    		if (null != mCookie) {
				httpClient.getCookieStore().addCookie(mCookie);
			}
			
    		try {
    			// The same 60000 ms connect and socket timeouts as in postRequest apply to this
    			// call.
    			HttpResponse httpResponse = httpClient.execute(mHttpGet);
		    	int nStatusCode = httpResponse.getStatusLine().getStatusCode();
		    	
    		    String strContent = null;
                HttpEntity httpEntity = null;
    			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					httpEntity =  httpResponse.getEntity();
					InputStreamReader input =  new InputStreamReader(httpEntity.getContent());
					StringBuffer sBuffer = new StringBuffer();
					char[] chars = new char[1024]; 
					int i = 0;
					while ((i = input.read(chars)) > 0) {
			            sBuffer.append(chars, 0, i);  
			        }
					strContent = sBuffer.toString();
    		    }else {
					// For non-200 codes the reason phrase is reported as the body, together with
					// the real status code.
					strContent = httpResponse.getStatusLine().getReasonPhrase();
    		    }
    			handlerResponse(nStatusCode , strContent);
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
        		handlerException(e);
    		} catch (IOException e) {
    			e.printStackTrace();
        		handlerException(e);
    		}
			// Cleared after completion so a later termiate has nothing to abort.
			mHttpGet = null;
        }
        
		@Override
		public void run() {
			// The signed variants serve both methods; getRequest and postRequest are not reached
			// from run.
			if(isPost){
				excutePostForXC();
			}
			else{
				excuteGetForXC();
			}
		}
    	
    }

}
