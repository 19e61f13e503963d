/*
 * Builds and sends the app's HTTP requests, with one public method per server command. Each
 * request method takes the caller's parameters as a map and turns them into name-value pairs with
 * mapConvertList, which always appends the client, portal and channel fields. It then hands those
 * pairs, the command number, a URL (usually from HttpProtocol.getCommandURL) and the caller's
 * listener to a fresh HttpComm, by GET or by POST. The method returns the number HttpComm gives
 * back. The instance's own HttpComm serves only getHttpClient and stopConnect, and no request
 * method uses it.
 */
package com.obvanex.panxiaofen.controller;

import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpComm;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The only instance state is the shared client, so one instance can issue any number of requests.
 * mapConvertList is static and needs no instance at all.
 */
public class HomeInterfaceImpl {
    
    private static final String TAG = "HomeInterface";
    /**
     * Created once in the constructor and never reassigned afterwards. Only getHttpClient and
     * stopConnect touch it.
     */
    private HttpComm m_httpClient = null;
    
    public HomeInterfaceImpl() {
        m_httpClient = new HttpComm();
    }
    
    /**
     * 获取m_httpClient
     * @return
     */
    public HttpComm getHttpClient() {
        // Returns the shared instance itself, so whatever a caller does with it also affects the
        // client that stopConnect stops.
        return m_httpClient;
    }
    
    public void stopConnect() {
        // Reaches only the shared client. Requests started by the methods below each run on their
        // own HttpComm, which this call never touches.
        if (m_httpClient != null) {
            m_httpClient.stopConnect();
        }
    }

    /**
     * map转换为list
     * 
     * @param param
     * @return
     */
    public static List<NameValuePair> mapConvertList(Map<String, String> param) {
    	// Result order is the caller's pairs in key-set order (unspecified for a HashMap), then
    	// client, portal and channel. For example, {"id":"7"} becomes four pairs, and a null or
    	// empty map yields just the three fixed pairs.
    	List<NameValuePair> nameValuepairs = new ArrayList<NameValuePair>();
    	if (null != param && 0 != param.size()) {
    		Set<String> tempkeyset = param.keySet();
    		// Keys are iterated as Object and cast back to String, and param.get with the same key
    		// fetches each value, so each map entry becomes exactly one pair.
    		for (Object object : tempkeyset) {
    			nameValuepairs.add(new BasicNameValuePair((String) object,
                param.get(object)));;
            }
		}
        // The three fixed pairs are added unconditionally. If the caller's map already holds one
        // of these field names, the list carries both pairs for it.
        nameValuepairs.add(new BasicNameValuePair(HttpProtocol.FIELD_CLIENT, PanConstants.CLIENT));
        nameValuepairs.add(new BasicNameValuePair(HttpProtocol.FIELD_PORTAL, PanConstants.PORTAL));
        nameValuepairs.add(new BasicNameValuePair(HttpProtocol.FIELD_CHANNEL, PanConstants.CHANNEL_ID));
        return nameValuepairs;
    }

    /**
     * 首页推荐列表
     * 
     * @param param
     * @param l
     * @return
     */
    public int getHomeRecommand(Map<String, String> param,OnHttpPostListener l) {
        // Each call makes a new HttpComm rather than using m_httpClient, so concurrent requests
        // never share a client and stopConnect does not reach them.
        HttpComm httpComm = new HttpComm();
        // The command number is passed both as the request's command and as the key getCommandURL
        // uses to pick the URL. The null third argument and the listener go to HttpComm unchanged,
        // and its returned number is handed back as is.
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_RECOMMAND, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_RECOMMAND), null, mapConvertList(param), l);
        return uniqueNo;
    }

    /**
     * 版本更新
     * 
     * @param param
     * @param l
     * @return
     */
    public int queryVersion(Map<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_UPDATE_VERSION, HttpProtocol.getCommandURL(ProtocolCMD.CMD_UPDATE_VERSION), null, mapConvertList(param), l);
        return uniqueNo;
    }

    /**
     * 查询分类信息
     * 
     * @param param
     * @param l
     * @return
     */
    public int queryClassify(Map<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        // Same shape as getHomeRecommand: a new client, a GET, and the command number doubling as
        // URL key.
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_CLASSIFY, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_CLASSIFY), null, mapConvertList(param), l);
        return uniqueNo;
    }

    /**
     * 排行榜相关
     * 
     * @param param
     * @param l
     * @return
     */
    public int queryBillBoardById(Map<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_BILLBOARD, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_BILLBOARD), null, mapConvertList(param), l);
        return uniqueNo;
    }
    
    /**
     * 查询MV
     * 
     * @param param
     * @param l
     * @return
     */
    public int queryMTV(Map<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_HOT_MTV, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_HOT_MTV), null, mapConvertList(param), l);
        return uniqueNo;
    }

    /**
     * 查询最新的MV歌单
     * 
     * @param param
     * @param l
     * @return
     */
    public int queryNewMTV(Map<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_NEW_MTV, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_NEW_MTV), null, mapConvertList(param), l);
        return uniqueNo;
    }

    /**
     * 音乐课堂
     * 
     * @param param
     * @param l
     * @return
     */
    public int queryMusicLesson(Map<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_MUSIC_LESSON, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_MUSIC_LESSON), null, mapConvertList(param), l);
        return uniqueNo;
    }

    /**
     * 歌手相关信息
     * 
     * @param param
     * @param l
     * @return
     */
    public int querySinger(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        // From here on the methods take HashMap rather than Map; mapConvertList accepts either.
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_SINGER, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_SINGER), null, mapConvertList(param), l);
        return uniqueNo;
    }

    /**
     * 歌手音乐
     * 
     * @param param
     * @param l
     * @return
     */
    public int querySingerWork(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_SINGER_WORK, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_SINGER_WORK), null, mapConvertList(param), l);
        return uniqueNo;
    }
    
    /**
     * 歌手动态
     * 
     * @param param
     * @param l
     * @return
     */
    public int querySingerDynamic(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_SINGER_DYNAMIC, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_SINGER_DYNAMIC), null, mapConvertList(param), l);
        return uniqueNo;
    }

    /**
     * 歌手专辑
     * 
     * @param param
     * @param l
     * @return
     */
    public int querySingerAlbum(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_SINGER_ALBUM, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_SINGER_ALBUM), null, mapConvertList(param), l);
        return uniqueNo;
    }
    
    /**
	 * 查询专辑
	 * 
	 * @param param
	 * @param l
	 * @return
	 */
    public int queryAlbumById(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_IMAGE_BY_ID, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_IMAGE_BY_ID), null, mapConvertList(param), l);
        return uniqueNo;
    }
    
    /**
     * 歌手信息相关
     * 
     * @param param
     * @param l
     * @return
     */
    public int querySingerMessage(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_SINGER_MESSAGE, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_SINGER_MESSAGE), null, mapConvertList(param), l);
        return uniqueNo;
    }
    
    /**
     * 公告信息
     * 
     * @param param
     * @param l
     * @return
     */
    public int publicMessage(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        // Unlike the query methods around it, this one goes out through postHttp, so switching it
        // to getHttp would change the request method the server receives.
        int uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_PUBLIS_MESSAGE, HttpProtocol.getCommandURL(ProtocolCMD.CMD_PUBLIS_MESSAGE), null, mapConvertList(param), l);
        return uniqueNo;
    }

    /**
     * 搜索接口
     * 
     * @param param
     * @param l
     * @return
     */
    public int querySearch(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_SEARCH, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_SEARCH), null, mapConvertList(param), l);
        return uniqueNo;
    }
    
    /*
     * 用户登录
     * */
    public int userLogin(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
		HttpComm httpComm = new HttpComm();
		// Login, registration, password and profile updates all use postHttp. The caller's map
		// still gets the three fixed fields appended, like any other request.
		uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_USER_LOGIN,
				HttpProtocol.getCommandURL(ProtocolCMD.CMD_USER_LOGIN), null,
				mapConvertList(param), l);
		return uniqueNo;
	}	
    
    /*
     * 用户注册
     * */
    public int userRegister(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
		HttpComm httpComm = new HttpComm();
		uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_USER_REGISTER,
				HttpProtocol.getCommandURL(ProtocolCMD.CMD_USER_REGISTER), null,
				mapConvertList(param), l);
		return uniqueNo;
	}
    
	/*
	 * 验证用户名是否存在
	 * */
    public int queryMobileIsRegister(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
		HttpComm httpComm = new HttpComm();
		// The registration check goes by GET, unlike the POST requests around it.
		uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_IS_REGISTER,
					HttpProtocol.getCommandURL(ProtocolCMD.CMD_IS_REGISTER), null, mapConvertList(param), l);
		return uniqueNo;
	}
    
    /*
	 * 修改密码
	 * */
    public int modifyPassword(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
		HttpComm httpComm = new HttpComm();
		uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_MODIFY_PASSWORD,
					HttpProtocol.getCommandURL(ProtocolCMD.CMD_MODIFY_PASSWORD), null, mapConvertList(param), l);
		return uniqueNo;
	}
    
    /*
	 * 找回密码
	 * */
    public int forgetPassword(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
		HttpComm httpComm = new HttpComm();
		uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_FORGET_PASSWORD,
				HttpProtocol.getCommandURL(ProtocolCMD.CMD_FORGET_PASSWORD), null, mapConvertList(param), l);
		return uniqueNo;
	}
    
     /*
     * 完善用户信息
     * */
    public int modifyUserInfo(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
		HttpComm httpComm = new HttpComm();
		uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_MODIFY_USERINFO,
				HttpProtocol.getCommandURL(ProtocolCMD.CMD_MODIFY_USERINFO), null, mapConvertList(param), l);
		return uniqueNo;
	}  

    /*
     * 模版短信
     * */
    public int sendVerifyCode(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
		HttpComm httpComm = new HttpComm();
		// This command alone uses the SMS server's address (HttpProtocol.SMS_HOST) instead of
		// HttpProtocol.getCommandURL, so a change to the command URL table does not affect it.
		String smsUrl = HttpProtocol.SMS_HOST + "/sms_ability/send_templatesms";
		uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_SEND_VERIFY_CODE,
				smsUrl, null, mapConvertList(param), l);
		return uniqueNo;
	}

    /*
	 * 查询优惠券
	 * */
	public int queryVoucher(HashMap<String, String> param,OnHttpPostListener l) {
		int uniqueNo;
		HttpComm httpComm = new HttpComm();
		// The literal 280 serves both as the command number and as the key for getCommandURL, so
		// the two must change together.
		uniqueNo = httpComm.getHttp(280,
				HttpProtocol.getCommandURL(280), null, mapConvertList(param), l);
		return uniqueNo;
	}
    
	/*
    * 意见反馈
    * */
	public int submitFeedback(HashMap<String, String> param,OnHttpPostListener l) {
	   int uniqueNo;
	   HttpComm httpComm = new HttpComm();
	   uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_FEEDBACK,
			   HttpProtocol.getCommandURL(ProtocolCMD.CMD_FEEDBACK), null, mapConvertList(param), l);
	   return uniqueNo;
	}

	/*
	 * 生成交易单
	 * */
	public int createPacket(HashMap<String, String> param,OnHttpPostListener l) {
		int uniqueNo;
		HttpComm httpComm = new HttpComm();
		// As in queryVoucher, 288 is both the command and the URL key; this request is sent by
		// POST.
		uniqueNo = httpComm.postHttp(288,
				HttpProtocol.getCommandURL(288), null, mapConvertList(param), l);
		return uniqueNo;
	}
	
	/*
	 * 查询交易单
	 * */
	public int queryPurchaseRecord(HashMap<String, String> param,OnHttpPostListener l) {
		int uniqueNo;
		HttpComm httpComm = new HttpComm();
		// 289 likewise keys both the command and the URL, and the request is sent by GET.
		uniqueNo = httpComm.getHttp(289,
				HttpProtocol.getCommandURL(289), null, mapConvertList(param), l);
		return uniqueNo;  
	}

	/*
	 * 暴采
	 * */
	public int sendPraise(HashMap<String, String> param,OnHttpPostListener l) {
		int uniqueNo;
		HttpComm httpComm = new HttpComm();
		uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_SEND_PRAISE,
				HttpProtocol.getCommandURL(ProtocolCMD.CMD_SEND_PRAISE), null, mapConvertList(param), l);
		return uniqueNo;
	}
	
	/*
	 * 查询广告
	 * */
	public int queryAdContent(HashMap<String, String> param,OnHttpPostListener l) {
		int uniqueNo;
		HttpComm httpComm = new HttpComm();
		uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_AD_CONTENT,
				HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_AD_CONTENT), null, mapConvertList(param), l);
		return uniqueNo;
	}
	
	/**
    * 收藏
    * 
    * @param param
    * @param l
    * @return
    */
    public int collection(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        // Adding and deleting collections go by POST, while querying collections goes by GET.
        int uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_COLLECTION, HttpProtocol.getCommandURL(ProtocolCMD.CMD_COLLECTION), null, mapConvertList(param), l);
        return uniqueNo;
    } 
    
    /**
     * 查询收藏歌单
     * */
    public int queryCollectionByUser(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_COLLECTION, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_COLLECTION), null, mapConvertList(param), l);
        return uniqueNo;
    } 
    
    /**
     * 查询单个歌手信息
     * */
    public int querySingerInfoBySingerId(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_QUERY_SINGER_INFO, HttpProtocol.getCommandURL(ProtocolCMD.CMD_QUERY_SINGER_INFO), null, mapConvertList(param), l);
        return uniqueNo;
    } 
    
    /**
     * 删除歌单
     * */
    public int deleteCollection(HashMap<String, String> param,OnHttpPostListener l) {
        HttpComm httpComm = new HttpComm();
        int uniqueNo = httpComm.postHttp(ProtocolCMD.CMD_DELETE_COLLECT, HttpProtocol.getCommandURL(ProtocolCMD.CMD_DELETE_COLLECT), null, mapConvertList(param), l);
        return uniqueNo;
    }    

    /*
     * 支付成功刷新订单
     * */
    public int buySuccess(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
    	HttpComm httpComm = new HttpComm();
    	// 309 keys both the command and the URL, and the request is sent by POST.
    	uniqueNo = httpComm.postHttp(309,
    			HttpProtocol.getCommandURL(309), null, mapConvertList(param), l);
    	return uniqueNo;
    }
    
    /**
     * 获取歌曲购买信息
     * */
    public int buyProductByTicket(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
    	HttpComm httpComm = new HttpComm();
    	// 310 keys both the command and the URL, and the request is sent by GET.
    	uniqueNo = httpComm.getHttp(310,
    			HttpProtocol.getCommandURL(310), null, mapConvertList(param), l);
    	return uniqueNo;
    	
    }
    
    /**
     * 查询歌曲是否被购买
     * */
    public int queryProductIsBuy(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
    	HttpComm httpComm = new HttpComm();
    	// 311 keys both the command and the URL, and the request is sent by GET.
    	uniqueNo = httpComm.getHttp(311,
    			HttpProtocol.getCommandURL(311), null, mapConvertList(param), l);
    	return uniqueNo;
    	
    }

    /**
     * 试听秒数
     * */
    public int sendListenCount(HashMap<String, String> param,OnHttpPostListener l) {
    	int uniqueNo;
    	HttpComm httpComm = new HttpComm();
    	// Goes out through getHttp, like the query methods, even though it reports a value to the
    	// server.
    	uniqueNo = httpComm.getHttp(ProtocolCMD.CMD_SEND_LISTEN_COUNT,
    			HttpProtocol.getCommandURL(ProtocolCMD.CMD_SEND_LISTEN_COUNT), null, mapConvertList(param), l);
    	return uniqueNo;
    	
    }
}
