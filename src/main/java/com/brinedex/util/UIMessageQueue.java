/*
 * Keeps one process-wide Handler in a lazily created holder. The first initWith call fixes it,
 * later calls only log, and getHandler returns null until then.
 */
package com.brinedex.util;

import android.os.Handler;
import android.os.Looper;

public class UIMessageQueue {
	   private static class InstanceHolder 
	   {
	         public static final UIMessageQueue instance = new UIMessageQueue();
	    }
	   public static UIMessageQueue getInstance() 
	   {
	         return InstanceHolder.instance;
	   }
	   
	   private Handler mHandler;
	   
	   public Handler getHandler(){
		   return mHandler;
	   }
	   
	   public synchronized void initWith(Handler handler){
		   if(mHandler == null)
			   mHandler = handler;
		   else 
			   Logger.LogOut("UIMessageQueue only allow init once.");
	   }
	   
	   /**
	    * True only when called on the main looper's thread.
	    */
	   public boolean isInUIThread(){
		   return Looper.getMainLooper().getThread()== Thread.currentThread();
	   }
}
