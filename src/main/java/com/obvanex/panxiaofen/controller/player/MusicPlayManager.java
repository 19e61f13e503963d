/*
 * Process-wide singleton that binds to MusicService and hands the bound instance to callers. init
 * must run first, and binding is asynchronous. getMusicService returns null until
 * onServiceConnected fires, and again after a disconnect.
 */
package com.obvanex.panxiaofen.controller.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvanex.panxiaofen.utils.Logger;

public class MusicPlayManager {

	private static final String TAG = "MusicPlayManager";
	
	private MusicService mMusicService;
	
	private ServiceConnection mConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMusicService = null;
			Logger.dout("service is disconnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMusicService = ((MusicService.MusicBinder) service).getService();
			Logger.dout("service is connected");
		}
	};
	
	private static MusicPlayManager sInstance;
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized MusicPlayManager getInstance() {
		if (sInstance == null) {
			sInstance = new MusicPlayManager();
		}
		return sInstance;
	}
	
	private MusicPlayManager(){}
	
	/**
	 * BIND_AUTO_CREATE creates the service if it is not already running; mConn receives the binder
	 * later.
	 */
	public void init(Context context){
		Intent intent = new Intent(context, MusicService.class);
		context.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}
	
	public void destroy(){
		
	}
	
	public MusicService getMusicService(){
		return mMusicService;
	}
}
