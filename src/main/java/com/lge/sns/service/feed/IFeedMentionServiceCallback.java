/*
 * Defines the Binder interface through which the feed service pushes mention events to a client,
 * together with the Stub and Proxy that marshal it. The client implements Stub. The sender calls
 * asInterface and gets either that local object or a Proxy, which writes each call into a Parcel
 * and sends it one-way. On the receiving side, Stub.onTransact reads the Parcel back and
 * dispatches to the matching method. Both sides must agree on the descriptor string and on the
 * transaction codes, which are fixed offsets from FIRST_CALL_TRANSACTION.
 */
package com.lge.sns.service.feed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lge.sns.agent.feed.Feed;

public interface IFeedMentionServiceCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IFeedMentionServiceCallback
    {
        /**
         * Interface token written by every proxy call and checked by enforceInterface; a mismatch
         * between sides makes each transaction fail that check.
         */
        private static final java.lang.String DESCRIPTOR = "com.lge.sns.service.feed.IFeedMentionServiceCallback";
        /**
         * Codes are matched by value in onTransact, so renumbering them breaks any peer that uses
         * the current numbering.
         */
        static final int TRANSACTION_onFeedMentionAdded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFeedMentionStarted = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onFeedMentionFinished = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onFeedMentionFail = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
        	
            this.attachInterface(this, DESCRIPTOR);
        }
       
        /**
         * Cast an IBinder object into an IFeedMentionServiceCallback interface, generating
         * a proxy if needed.
         */
        public static IFeedMentionServiceCallback asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a proxy.
            if ((obj==null)) {
                return null;
            }
            // Within the same process this returns the Stub itself, so calls skip marshalling.
            // Across processes it returns null, and a Proxy wraps the binder.
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IFeedMentionServiceCallback))) {
                return ((IFeedMentionServiceCallback)iin);
            }
            return new IFeedMentionServiceCallback.Stub.Proxy(obj);
        }

        /**
         * No case writes to reply because every call is one-way, so the caller receives no result
         * or exception from the implementation. Unknown codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFeedMentionAdded: {
                    data.enforceInterface(DESCRIPTOR);
                    Feed _arg0;
                    // Reads the presence flag written by the proxy: 0 means the feed was null, and
                    // any other value means a parceled Feed follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Feed.CREATOR.createFromParcel(data);
                    } 
                    else {
                        _arg0 = null;
                    }     
                    this.onFeedMentionAdded(_arg0);
                    return true;
                }
                case TRANSACTION_onFeedMentionStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFeedMentionStarted();
                    return true;
                }   
                case TRANSACTION_onFeedMentionFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFeedMentionFinished();
                    return true;
                }
                case TRANSACTION_onFeedMentionFail: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFeedMentionFail();
                    return true;
                }                 
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFeedMentionServiceCallback
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public void onFeedMentionAdded(Feed feed) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A leading int of 1 or 0 records whether a Feed follows, which lets null
                    // cross the process boundary.
                    if ((feed!=null)) {
                        _data.writeInt(1);
                        feed.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply returns without waiting for the client to run
                    // the method, so a slow client does not block the broadcasting thread. A dead
                    // binder can still surface as a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onFeedMentionAdded, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Parcels come from a pool; recycling in finally returns this one even when
                    // transact throws.
                    _data.recycle();
                }
            }

            public void onFeedMentionStarted() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onFeedMentionStarted, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            public void onFeedMentionFinished() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onFeedMentionFinished, _data, null, IBinder.FLAG_ONEWAY);
                } 
                finally {
                    _data.recycle();
                }
            }
            
            public void onFeedMentionFail() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onFeedMentionFail, _data, null, IBinder.FLAG_ONEWAY);
                } 
                finally {
                    _data.recycle();
                }
            }            
        }
    }
    
    /**
     * Each method maps to one transaction code above. Adding a method needs a new code, an
     * onTransact case and a Proxy method.
     */
    public void onFeedMentionAdded(Feed feed) throws RemoteException;
    public void onFeedMentionStarted() throws RemoteException;
    public void onFeedMentionFinished() throws RemoteException;
    public void onFeedMentionFail() throws RemoteException;
}
