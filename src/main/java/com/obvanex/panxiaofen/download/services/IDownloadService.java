/*
 * Binder interface with one call, isContainer(url). Stub is the service side: it registers itself
 * under DESCRIPTOR, and onTransact reads the url, calls the implementation, then writes a
 * no-exception header and 1 or 0. Proxy is the client side for another process: it writes the same
 * token and string, sends the transaction code, then reads the header and the int back, so both
 * sides must keep this order.
 */
package com.obvanex.panxiaofen.download.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载服务的远程接口(与 IDownloadService.aidl 生成的代码等价)
 */
public interface IDownloadService extends IInterface {

	/**
	 * 该地址是否在下载服务的任务队列中(等待或下载中)
	 */
	boolean isContainer(String url) throws RemoteException;

	public static abstract class Stub extends Binder implements IDownloadService {
		private static final String DESCRIPTOR = "com.obvanex.panxiaofen.download.services.IDownloadService";
		static final int TRANSACTION_isContainer = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			// Makes queryLocalInterface return this object to callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process the Stub itself is returned and calls are direct; otherwise a
			// Proxy wraps the remote binder.
			if (iin instanceof IDownloadService) {
				return (IDownloadService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				// Answers the framework's descriptor query.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isContainer:
				// Throws when the parcel's token does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				boolean result = isContainer(data.readString());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDownloadService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean isContainer(String url) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(url);
					// Flags 0 make the call synchronous: it blocks until the reply arrives.
					mRemote.transact(TRANSACTION_isContainer, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					// Both parcels are recycled even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
