/*
 * Holds one shared SynchroThread and drives it either as a background loop or as a single send,
 * using the context and credentials held in Global. The listener is kept separately so that a
 * thread created later still receives it. stop interrupts and forgets the thread, so the next
 * start or syncSend builds a new one.
 */
package es.raldetec.amplus.core.globals;

import static es.raldetec.amplus.core.globals.Global._Context;
import static es.raldetec.amplus.core.globals.Global._Credentials;

import android.content.Context;

import es.raldetec.amplus.core.exceptions.SendDataException;
import es.raldetec.amplus.core.threads.SynchroThread;
import es.raldetec.amplus.core.threads.SynchroThread.OnSendDataListener;
import es.raldetec.amplus.data.services.Credentials;

public class SynchroManager {

	private static SynchroThread mSynchroThread;
	private static OnSendDataListener mSendDataListener;

	/**
	 * Creates the thread lazily and reattaches the stored listener on every call.
	 */
	public static void start(boolean loop){
		if(mSynchroThread == null){
			mSynchroThread = new SynchroThread();
		}
		
		if(mSendDataListener != null){
			mSynchroThread.setOnSendDataListener(mSendDataListener);
		}
		
		// Loop mode starts the thread itself; a Thread can only be started once, so a second
		// start(true) on the same instance leaves the running loop as it is.
		if(loop){
			if(mSynchroThread.getState() == Thread.State.NEW){
				mSynchroThread.start();
			}
		}
		else{
			mSynchroThread.asyncSend(_Context, _Credentials);
		}
	}

	public static void stop(){
		if(mSynchroThread != null){
			mSynchroThread.interrupt();
			mSynchroThread = null;
		}
	}
	
	/**
	 * False when no thread exists, or when it hasn't been started or has already finished.
	 */
	public static boolean isRunning(){
		return mSynchroThread != null ? mSynchroThread.isAlive() : false;
	}
	
	/**
	 * Sends with the global _Context and the given credentials. Without a current thread, a
	 * temporary one is created and dropped afterwards, but only if the send returns normally,
	 * since a SendDataException skips stop.
	 */
	public static void syncSend(final Context context, final Credentials creden) throws SendDataException{
		if(mSynchroThread == null){
			mSynchroThread = new SynchroThread();
			mSynchroThread.syncSend(_Context, creden);
			stop();
		}
		else{
			mSynchroThread.syncSend(_Context, creden);		
		}
	}
	
	public static void setOnSendDataListener(OnSendDataListener listener){
		mSendDataListener = listener;
		
		if(mSynchroThread != null){
			mSynchroThread.setOnSendDataListener(mSendDataListener);
		}
	}
}
