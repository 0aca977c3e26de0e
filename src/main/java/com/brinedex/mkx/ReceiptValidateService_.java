/*
 * Validates store purchase receipts against a remote HTTP service and reports each outcome as a
 * PlatformInterfaceDelegateResult. verifyReceipt and getDeveloperPayload build a JSON body and
 * wrap a POST in a DeferredTask from jsonRequest. The caller adds DeferredCallbacks and submits
 * the task to the singleton's two-thread pool. When the task finishes, DeferredTask posts done or
 * failed, then always, to a main-looper handler. VerificationResultAdapter sits between the JSON
 * task and a PlatformInterfaceDelegateResult callback, mapping server statuses onto the numbers of
 * the enums below. Init must pick the server base before any request is built.
 */
package com.brinedex.mkx;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.vending.billing.util.Purchase;
import com.brinedex.util.PlatformInterfaceDelegateResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton through getInstance; the enums and static helpers need no instance.
 */
public class ReceiptValidateService_ {
	@SuppressWarnings("unused")
	public enum EErrorCode{
		ErrorCode_None,
		ErrorCode_ReceiptValidationOffline,
		ErrorCode_ReceiptValidationFailed,
		ErrorCode_ReceiptValidationUnattempted,
		ErrorCode_InvalidProductResponse,
		ErrorCode_Unknown,
		ErrorCode_InvalidClient,
		ErrorCode_PaymentCancelled,
		ErrorCode_PaymentInvalid,
		ErrorCode_PaymentNotAllowed,
		ErrorCode_ProductNotAvailable;
		
		private final int value;
		/**
		 * Each number is the declaration position, so ErrorCode_None is 0 and
		 * ErrorCode_ProductNotAvailable is 10; inserting or reordering constants changes the ints
		 * handed on.
		 */
		EErrorCode()
		{
			value = this.ordinal();
		}
		@SuppressWarnings("unused")
		public int valueOf()
		{
			return value;
		}
	}
	
	@SuppressWarnings({"unused", "JavadocReference"})
	public enum EReceiptValidationResult
	{
		ReceiptValidation_OK,		    // Recipt require no further action
		ReceiptValidation_Fake,		    // Server suggested CACHED receipt, isn't necessary to resend the receipt
		ReceiptValidation_Unreachable,	// Validation failed but receipt can be cached and possibly resent in later validation attempts
		ReceiptValidation_Unrecoverable,// Invalid receipt for whatever reason, no sence to associate and retry later
		ReceiptValidation_Unattempted;	// Didn't get to validate because usually of service connectivity issues
		
		private final int value;
		// Same ordinal numbering: OK 0, Fake 1, Unreachable 2, Unrecoverable 3, Unattempted 4;
		// getResult stores these in IntValue2.
		EReceiptValidationResult()
		{
			value = this.ordinal();
		}
		@SuppressWarnings("unused")
		public int valueOf()
		{
			return value;
		}
	}
	@SuppressWarnings("unused")
	public enum EMicroTransactionResult{
		MTR_Succeeded,
		MTR_Failed,
		MTR_Canceled,
		MTR_RestoredFromServer;
		
		private final int value;
		/**
		 * Ordinal numbering again, MTR_Succeeded 0 and MTR_Failed 1; getResult stores these in
		 * IntValue.
		 */
		EMicroTransactionResult()
		{
			value = this.ordinal();
		}
		@SuppressWarnings("unused")
		public int valueOf()
		{
			return value;
		}
	}
	//	===================== Attributes ===========================
	@SuppressWarnings("unused")
	public enum EServerErrorCode {
	    /**
	     * Unlike the other enums these codes are explicit, not ordinals; getResult copies them
	     * into IntValue3, and done(JSONObject) compares raw server statuses with ESE_Fake's 1009.
	     */
	    ESE_Success(0),
	    ESE_NOReceipt(1100),
	    ESE_ReceiptParseFailed(1101),
	    ESE_Fake(1009),
	    ESE_Offline(1200),
	    ESE_KillSwitchEnabled(1202),
	    ESE_TransactionFailed(1201),
	    ESE_UnableParseJson(4000),
	    ESE_InvalidJsonSchema(4001),
	    ESE_InvalidProduct(20009),
	    ESE_Other(8000);
	    
	    private final int value;
	    EServerErrorCode(int val) {
	    	value = val;
	    }
	    @SuppressWarnings("unused")
		public int valueOf()
	    {
	    	return value;
	    }
	 };
	
	static final String TAG = "ReceiptValidateService";
	private static final String ServerHOSTURIStage = "https://iap-stage.receipts.example/ReceiptValidation/";
	private static final String ServerHOSTURIProduction = "https://iap.receipts.example/ReceiptValidation/";
	/**
	 * Stays null until Init runs; while null, the request address becomes "nullverifyReceipt",
	 * which URL rejects, so every attempt fails.
	 */
	private static String ServerHOSTURIBase = null;
	/**
	 * Written false from pool threads in DeferredTask.done; volatile so other threads see the
	 * change.
	 */
	private volatile boolean mServerAvilable = true;
	/**
	 * Two threads, so at most two requests run at once and further submitted tasks wait in the
	 * pool's queue.
	 */
	private ExecutorService taskPool = Executors.newFixedThreadPool(2);
	
	public static void Init(boolean bStageConnection)
	{
	    Log.d(TAG, "ReceiptValidationService Init");
	    if(bStageConnection)
	    {
	    	ServerHOSTURIBase = ServerHOSTURIStage;
	    }
	    else {
	    	ServerHOSTURIBase = ServerHOSTURIProduction;
		}
	}
	//
		// Lowercases product IDs and strips the "com.wb.mk.brawler2015." and "consumable." prefixes
		//
		public static String RemovePrefix(String inProductID)
		{
		    // Null input returns null, so getResult with a null product id leaves StringValue
		    // null.
		    String ret = null;
		    if (inProductID != null)
		    {
		    	// Lowercasing first makes the prefix match case-insensitive, e.g.
		    	// "Consumable.Gems" becomes "consumable.gems" and then "gems"; replace removes
		    	// every occurrence, not just a leading one.
		    	ret = inProductID.toLowerCase();
		    	ret = ret.replace( "com.wb.mk.brawler2015.", "" );
		    	ret = ret.replace( "consumable.", "" );	
		    }
		    
		    return ret;
		}
	
	// For interacting with DeferredTask and other objects in this class
	private static class Holder {
		/**
		 * Created on the first getInstance call; class initialisation guarantees a single instance
		 * even with concurrent callers.
		 */
		static final ReceiptValidateService_ INSTANCE = new ReceiptValidateService_();
    }
    public static ReceiptValidateService_ getInstance() { return Holder.INSTANCE;}
    
	/**
	 * The callback interface for encapsulating the outcome of
	 * DeferredTask. 
	 * Similar to deferred objects, each operation can respond to either short of results
	 * in 3 different handlers.
	 * 
	 * The supplied handlers will be executed inside DeferredTask's
	 * thread handler.
	 * 
	 * @param <T>
	 */
    public interface DeferredCallback<T> {
    	/**
    	 * DeferredTask posts done or failed before always to one handler, so always runs after the
    	 * result for the same task.
    	 */
    	public void always(DeferredTask<T> Task);
    	public void done(T result);
    	public void failed(Throwable exception);
    }
    @SuppressWarnings("WeakerAccess")
    // Converts JSON verification responses into PlatformInterfaceDelegateResult callbacks
    public static class VerificationResultAdapter implements DeferredCallback<JSONObject> {
    	private DeferredCallback<PlatformInterfaceDelegateResult> mInternalHandler;
    	private String mTargetProductId;
    	public VerificationResultAdapter(DeferredCallback<PlatformInterfaceDelegateResult> inInternalHandler, String
    		inTargetProductId) {
    		mInternalHandler = inInternalHandler;
    		mTargetProductId = inTargetProductId;
    	}
    	/**
    	 * Example: ESE_Fake gives Successful false, IntValue 1, IntValue2 1, IntValue3 1009;
    	 * ESE_Offline falls to default, giving IntValue2 2 and IntValue3 1200.
    	 */
    	public static PlatformInterfaceDelegateResult getResult(EServerErrorCode inCode, String inProductID) {
    		PlatformInterfaceDelegateResult res = new PlatformInterfaceDelegateResult(false);
    		res.Data.Type = PlatformInterfaceDelegateResult.EPlatformInterfaceDataType.PIDT_Custom.valueOf();
    		// Every code but ESE_Success leaves this at MTR_Failed (1).
    		res.Data.IntValue = EMicroTransactionResult.MTR_Failed.valueOf();
    		switch (inCode) {
			case ESE_Success:
				res.Data.IntValue = EMicroTransactionResult.MTR_Succeeded.valueOf();
				res.Data.IntValue2 = EReceiptValidationResult.ReceiptValidation_OK.valueOf();
				res.Successful = true;
				break;
			case ESE_NOReceipt:
			case ESE_ReceiptParseFailed:
			case ESE_Fake:
				res.Data.IntValue2 = EReceiptValidationResult.ReceiptValidation_Fake.valueOf();
				break;
			default:
				res.Data.IntValue2 = EReceiptValidationResult.ReceiptValidation_Unreachable.valueOf();
				break;
			}
    		res.Data.IntValue3 = inCode.valueOf();
    		res.Data.StringValue = RemovePrefix(inProductID);
    		return res;
    	}
    	// For signalling that validation was not attempted
    	public static PlatformInterfaceDelegateResult getUnAttemptResult(EServerErrorCode inCode, String inProductId){
    		// Keeps all fields getResult set, including Successful and IntValue3, and replaces
    		// only IntValue2 with 4.
    		PlatformInterfaceDelegateResult res = getResult(inCode, inProductId);
    		res.Data.IntValue2 = EReceiptValidationResult.ReceiptValidation_Unattempted.valueOf();
    		return res;
    	}
    	@Override
    	public void always(DeferredTask<JSONObject> Task) {
    		// Forwards the completion notification without the task
    		mInternalHandler.always(null);
    	}
    	
    	@Override
    	public void done(JSONObject result) {
    		Log.d(TAG, "VerificationResultAdapter done");
	    	PlatformInterfaceDelegateResult res;
	    	try {
		    	// A missing or mistyped key throws JSONException and a null result throws
		    	// NullPointerException; both reach the catch below and become ESE_UnableParseJson
		    	// (4000).
		    	int resultStatus = result.getInt("status");
		    	String serverProductId = result.getString("serverproduct_id");
		    	// Success needs status 0 and a server product id equal to mTargetProductId
		    	// ignoring case.
		    	boolean successful = resultStatus == 0 && serverProductId.equalsIgnoreCase(mTargetProductId);
		    	if (successful) {
		    		Log.d(TAG, "VerificationResultAdapter Success!");
					res =  getResult(EServerErrorCode.ESE_Success, mTargetProductId);
				} else {
					Log.d(TAG, "VerificationResultAdapter not a success, receipt: " + String.valueOf
						(resultStatus) + " for productID: " + serverProductId);
					// Order matters: status 0 is tested first, so a zero status with a different
					// product id gives ESE_InvalidProduct (20009) and the mismatch test below only
					// sees nonzero statuses; status 1008 gives ESE_Fake, and status 1200 with a
					// matching id gives ESE_Other (8000).
					if ( resultStatus == 0 ) // Invalid product
						res = getResult(EServerErrorCode.ESE_InvalidProduct, mTargetProductId);
					else if ( !serverProductId.equalsIgnoreCase(mTargetProductId) || resultStatus == 1008 || resultStatus == EServerErrorCode.ESE_Fake.valueOf() )
						// Mismatched product or rejected receipt
						res = getResult(EServerErrorCode.ESE_Fake, mTargetProductId);
					else
						// Some other error?
						res = getResult(EServerErrorCode.ESE_Other, mTargetProductId);
				}
	    	} catch (Exception e) {
		    	Log.e(TAG, "malformated verification response", e);
		    	res = getResult(EServerErrorCode.ESE_UnableParseJson, mTargetProductId);
	    	}
	    	res.Data.Type = PlatformInterfaceDelegateResult.EPlatformInterfaceDataType.PIDT_Custom.valueOf();
	    	res.Data.StringValue = RemovePrefix(res.Data.StringValue);
	    	mInternalHandler.done(res);
	    }
    	
	    @Override
		public void failed(Throwable exception) {
	    	Log.d(TAG, "VerificationResultAdapter failed");
			// A failure of the JSON task, including all retries failing, becomes ESE_Offline
			// (1200) with IntValue2 Unreachable and is delivered through the inner handler's done.
			PlatformInterfaceDelegateResult res  = getResult(EServerErrorCode.ESE_Offline, mTargetProductId);
	    	mInternalHandler.done(res);
		}
    }
     /**
     * A FutureTask whose outcome is reported to the registered callbacks
	 * inside the thread of the supplied handler.
	 * 
	 *@param <T>
     */
    public static class DeferredTask<T> extends FutureTask<T> {
        /**
         * Iterated on the handler thread when each posted runnable runs, so callbacks added after
         * that point receive nothing.
         */
        final List<DeferredCallback<T>> callbacks = new ArrayList<DeferredCallback<T>>();
        private Handler mTargetThreadHandler;
        
        public DeferredTask(Callable<T> callable, @NonNull Handler inTargetThreadHandler) {
        	super(callable);
        	// Callbacks run on this handler's thread, not on the pool thread that ran the
        	// callable.
        	mTargetThreadHandler = inTargetThreadHandler;
        }
		
		public DeferredTask<T> addCallback(DeferredCallback<T> indefer) {
        	callbacks.add(indefer);
        	return this;
        }	      
       //---------------------------- Internal callbacks ----------------------------------------
		/** 
		 * Overriding FutureTask's done method, handlers will be executed
		 * inside the registered handler
		 */
        @Override protected void done() {
            // FutureTask calls done once on completion, on the completing thread, so get() returns
            // without waiting.
            try {
                notifyHandlers(get());
            } catch (InterruptedException e) {
                notifyHandlers(e);
                e.printStackTrace();
            } catch (ExecutionException e) {
                // Marks the shared singleton, not this task, when the callable threw.
                getInstance().mServerAvilable = false;
                Log.d(TAG, "server current unavilable", e.getCause());
                // Unwrapped so callbacks see the callable's own exception, such as the last
                // attempt's failure.
                notifyHandlers(e.getCause());
                e.printStackTrace();
            } finally {
                // Posted last, so in the handler's queue always follows done or failed.
                notifyHandlers();
            }
           
     }
        
        //---------------------------- Notifications ----------------------------------------
        // Callbacks are posted to and run on the target handler's thread

        void notifyHandlers() {
        	// Captured so the inner Runnable passes the task itself rather than the Runnable.
        	final DeferredTask<T> that = this;
        	mTargetThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DeferredCallback<T> cb : callbacks)
                        cb.always(that);
                }
            });
        }

        void notifyHandlers(final T result) {
        	mTargetThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DeferredCallback<T> cb : callbacks)
                        cb.done(result);
                }
            });
        }

        void notifyHandlers(final Throwable exception) {
        	mTargetThreadHandler.post(new Runnable() {
                @Override public void run() {
                    for (DeferredCallback<T> cb : callbacks)
                        cb.failed(exception);
                }
            });
        }
        
        @SuppressWarnings("unused")
		public void submit() {
        	// Add callbacks before calling this: a fast task can finish and its posted runnables
        	// run before later additions.
        	getInstance().submit(this);
        }
    }
    
    /**
     * 
     * @param inTask
     * Accepts and submit DeferredTask objects  to the task pool
     * Tasks in the pool will be executed by using any one of the available threads
     */
	public <T> void submit(DeferredTask<T> inTask) {
		Log.d(TAG, "ReceiptValidationService Submit to task pool");
		// The wrapper returned by submit is dropped; results reach callers only through
		// DeferredTask.done.
		taskPool.submit(inTask);
	}
    /**
     * Internal exception class
     */
    @SuppressWarnings("unused")
	public static class VerificationException extends Exception {
    }
    /**
     * jsonRequest generates the actually http request.
     * 
     * 
     * @param address
     * @param parameter
     * @return a deferred JSONObject
     */
	static DeferredTask<JSONObject> jsonRequest(final String address, final JSONObject parameter) {
		Log.d(TAG, "ReceiptValidationService jsonRequest " + address );
		// The task comes back unsubmitted, so nothing is sent until it runs on the pool; its
		// handler uses the main looper, so every callback runs on the main thread.
		return new DeferredTask<JSONObject>(new Callable<JSONObject>() {
			// Counts retries, not attempts: call tries once and then up to 3 more times, 4
			// requests in all.
			private final int MAX_RETRY = 3;
			private JSONObject request()
			throws Exception {
				Log.d(TAG, "ReceiptValidationService jsonRequest DEFERRED TASK request: " + address);
				final HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				conn.setRequestMethod("POST");
				// Per attempt, up to 5 s to connect plus 15 s for each stalled read, so four
				// failing attempts can exceed a minute.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(15000);
				// Needed so getOutputStream can send a POST body.
				conn.setDoOutput(true);
				try {
					final OutputStream os = new BufferedOutputStream(conn.getOutputStream());
					os.write(parameter.toString().getBytes("UTF8"));
					// Pushes the buffered body out before getInputStream waits for the response.
					os.flush();
					final InputStream is = new BufferedInputStream(conn.getInputStream());
				    // Load data
					final int size = 1024;
					byte[] buff = new byte[size];
					// The bytes are decoded once at the end, so a character split across two reads stays whole.
					ByteArrayOutputStream read = new ByteArrayOutputStream();
					int len = 0;
					while (true) {
						len = is.read(buff);
						// read returns -1 at end of stream; the <= 0 test stops there.
						if (len <= 0) {
							break;
						}
						read.write(buff, 0, len);
					}
					String raw = read.toString();
					Log.d(TAG, "ReceiptValidationService jsonRequest address: " + address + " Validation Result:"
								+ raw);
					// Text that is not a JSON object throws JSONException, which call treats as a
					// failed attempt and retries.
					return new JSONObject(raw);
				} finally {
					// Runs on success and failure alike, so each retry opens a fresh connection.
					conn.disconnect();
				}
			}
			@Override
			public JSONObject call() throws Exception {
				Log.d(TAG, "ReceiptValidationService JSON call()");
				// Attempts run at i = 0, 1, 2, 3; the first success returns at once, and after the
				// fourth failure the last exception is rethrown.
				int i = 0;
				Exception e = null;
				do {
					try {
						return request();
					} catch (Exception ex) {
						e = ex;
						Log.e(TAG, "ReceiptValidationService connection timeout, start retry " + i + "/" +
							MAX_RETRY, ex);
					}
					i++;
				} while (i <= MAX_RETRY);
				Log.e(TAG, "ReceiptValidationService connection timeout, maximum retry reached.", e);
				// Becomes the cause of the ExecutionException that DeferredTask.done unwraps.
				throw e;
			}
		}, new Handler(UE3JavaApp.AppContext.get().getMainLooper()));
	}
	/**
	 * Method for reach full fledged validation messge
	 * infomation of: PlatformId, userId, productId is in construction of the receipt data
	 * @param platformId 
	 * @param userId
	 * @param productId
	 * @return DeferredTask<JSONObject>, a deferred object for the interface 
	 */
	public DeferredTask<JSONObject> verifyReceipt(Purchase purchases, String platformId, String userId, String
		productId, String receiptId, String clientDeveloperPayload, String purchaseToken) {
		
		Log.d(TAG, "ReceiptValidationService verifyReceipt");
		
		JSONObject jsonParam = new JSONObject();
        boolean cancel = false; 
        try {
			jsonParam.put("platformid", platformId);
			jsonParam.put("userid", userId);
			jsonParam.put("receiptID", receiptId);
			jsonParam.put("product-id", productId);
			jsonParam.put("bid", UE3JavaApp.AppContext.get().getPackageName());
			jsonParam.put("quantity", 1);
			// Milliseconds since the epoch when the request is built, not when it is sent.
			jsonParam.put("startDate", new Date().getTime());
			jsonParam.put("client_dp", clientDeveloperPayload);
			jsonParam.put("purchaseToken", purchaseToken);
		} catch (JSONException e) {
			cancel = true;
			Log.e(TAG, e.getMessage(), e);
		}
        // Base and endpoint are joined directly, so the base must end with a slash, as both stored
        // bases do.
        DeferredTask<JSONObject> result = jsonRequest(String.format("%s%s", ServerHOSTURIBase,
						"verifyReceipt"), jsonParam);
        // A cancelled FutureTask skips its callable when run, so a body that failed to build is
        // never sent.
        if (cancel)
        	result.cancel(true);
        return result;
    }

    /**
     * Requests a developer payload from the validation server.
     * 
     * @param platformId 
	 * @param userId
     */
    @SuppressWarnings("SameParameterValue")
    public DeferredTask<JSONObject> getDeveloperPayload( String platformId, String userId, String productId) {
    	Log.d(TAG, "ReceiptValidationService getDeveloperPayload");
		// Same pattern as verifyReceipt with four fields, posted to the getpayload endpoint; the
		// caller adds callbacks and submits.
		JSONObject jsonParam = new JSONObject();
        boolean cancel = false; 
        try {
			jsonParam.put("platformid", platformId);
			jsonParam.put("userid", userId);
			jsonParam.put("product-id", productId);
			jsonParam.put("bid", UE3JavaApp.AppContext.get().getPackageName());
		} catch (JSONException e) {
			cancel = true;
			Log.e(TAG, "ReceiptValidationService getDeveloperPayload " + e.getMessage(), e);
		}
        DeferredTask<JSONObject> result = jsonRequest(String.format("%s%s", ServerHOSTURIBase,
						"getpayload"), jsonParam);
        if (cancel)
        	result.cancel(true);
        return result;
    }
    
}
