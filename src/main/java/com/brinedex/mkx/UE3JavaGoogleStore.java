/*
 * Connects the game's store to Google Play In-app Billing through IabHelper and a receipt
 * validation service, reporting each outcome back to the game through native callbacks and
 * reportVerificationResult. CreateStore starts billing setup, then UpdateProductList queries the
 * inventory and passes product details to NativeCallback_ProcessProductList. RequestPurchase may
 * first fetch a payload from ReceiptValidateService_ as a heartbeat, then launches the purchase
 * flow, whose result goes through processFinishedPurchase into VerifyPurchase and
 * HandleVerificationResult. Consumables are consumed before success is reported. The helper, the
 * mIsConnected flag and the static usergaid are shared by all these paths, and purchases require
 * setup to have set mIsConnected first.
 */
package com.brinedex.mkx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.util.Base64;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.brinedex.util.PlatformInterfaceDelegateResult;
import com.wb.goog.mkx.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UE3JavaGoogleStore extends UE3JavaStore 
{
	/**
	 * Set true only after billing setup succeeds here or in RestorePreviousPurchase;
	 * RequestPurchase refuses to buy while it is false, and onDestroy clears it.
	 */
	private boolean 			mIsConnected = false;

	/**
	 * Static and filled by the background thread started in Init; service calls made before that
	 * thread finishes send the initial value.
	 */
	private static String 		usergaid = "";

	/**
	 * Created in CreateStore and set back to null in onDestroy, so OnAppActivityResult and
	 * RestorePreviousPurchase check it for null before use.
	 */
	private IabHelper 			mBillingHelper;

	// Request code used for the purchase flow of consumable items e.g. coins
	final static int 			RC_CONSUMABLE = 10001; 	
	// Request code used for the purchase flow of non-consumable items
	final static int 			RC_NONCONSUMABLE = 10002;

	/**
	 * Compared with result.getResponse() in processFinishedPurchase; it matches the Play Billing
	 * response code for an item the user already owns.
	 */
	static final int 			BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	/**
	 * Sent as the platform argument with both getDeveloperPayload and verifyReceipt calls to the
	 * validation service.
	 */
	private static final String platformId = "gcm";

	/**
	 * RequestPurchase passes the product id here, so buying "gems" gives the payload
	 * "USERNAME.gems".
	 */
	private String GeneratePayload(String Username)
	{
		String	payload = "USERNAME." + Username;

		Logger.LogOut("UE3JavaGoogleStore - Generated Payload: " + payload);
		return payload;
	}

	/**
	 * Builds a JSON text by concatenation: "digest" holds the store signature and "base64Json" the
	 * Base64 of the original purchase JSON, so quotes inside that JSON cannot break the outer
	 * string.
	 */
	private String GetPurchasePayloadJSON(Purchase purchase)
	{
		return "{\n\t\"digest\":\"" +
				purchase.getSignature() 
				+ "\",\n\t\"base64Json\":\"" +
				Base64.encode(purchase.getOriginalJson().getBytes())
				+ "\"\n}";
	}

	// Listener that's called when consuming a purchased item has finished
	final IabHelper.OnConsumeFinishedListener mConsumeFinishedCallback = new IabHelper.OnConsumeFinishedListener() 
	{
		// Reached from HandleVerificationResult after consumeAsync; both branches report the same
		// order id, payload and token, only the success flag differs.
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			if (result.isSuccess()) 
			{
				Logger.LogOut("UE3JavaGoogleStore - Consume request success. Item available for purchase again.");

				Base64.encode(purchase.getOriginalJson().getBytes());
				
				reportVerificationResult(true, purchase.getSku(), purchase.getOrderId(), GetPurchasePayloadJSON(purchase), purchase.getToken());
			}
			else 
			{
				Logger.LogOut("UE3JavaGoogleStore - ERROR: Could not successfully consume item. Will attempt again on next inventory update.");
				// A purchase that fails to consume stays owned, so the next UpdateProductList
				// finds it with hasPurchase and sends it through VerifyPurchase again.
				reportVerificationResult(false, purchase.getSku(), purchase.getOrderId(), GetPurchasePayloadJSON(purchase), purchase.getToken());
			}
		}
	};

	/**
	 * Returns an empty string for a failed result, otherwise the Base64 of the product id's bytes,
	 * so "abc" becomes "YWJj".
	 */
	public String processIAPforAnalytics(String productID, IabResult result)
	{
		Logger.LogOut("UE3JavaGoogleStore::processIAPforAnalytics");

		if (result.isFailure()) 
		{
			return "";
		}
		return Base64.encode(productID.getBytes());
	}

	/**
	 * Called from the purchase listener built in RequestPurchase. A failure with the already-owned
	 * code re-verifies a consumable or shows a restore dialog for a non-consumable; any other
	 * failure reports false at once; a success logs the purchase fields and verifies it.
	 */
	void processFinishedPurchase(final String Product, final boolean bConsume, IabResult result, final Purchase purchase)
	{
		Logger.LogOut("UE3JavaGoogleStore::processFinishedPurchase");

		if (result.isFailure()) 
		{
			Logger.LogOut("UE3JavaGoogleStore::processFinishedPurchase Error purchasing: " + result);

			if(result.getResponse() == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
			{
				Logger.LogOut("UE3JavaGoogleStore::processFinishedPurchase result.getResponse() == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
				if(bConsume)
				{
					Logger.LogOut("Item already owned, attempt to re-verify");
					// The purchase given with a failed result may be null; VerifyPurchase then
					// reports failure instead of dereferencing it.
					VerifyPurchase(purchase, Product, bConsume);
				}
				else
				{
					// The billing callback is not guaranteed to run on the UI thread, and Android
					// dialogs have to be built there.
					mGameActivity.runOnUiThread(new Runnable(){
						public void run(){
							new AlertDialog.Builder(mGameActivity)
							.setTitle(mGameActivity.getResources().getString(R.string.RestorePurchaseTitle))
							.setMessage(mGameActivity.getResources().getString(R.string.RestorePurchaseDescription))
							.setPositiveButton(
									"Ok", new DialogInterface.OnClickListener() {	
										public void onClick(DialogInterface dialog, int which) {
											// Failure is reported only when the user presses the
											// button, and setCancelable(false) makes that button
											// the only way to close the dialog, so exactly one
											// report is sent.
											reportVerificationResult(false, Product, "", "", "");
										}
									})
									.setCancelable(false)
									.show();
						}
					});
				}
			}
			else
			{
				// Other failures, such as a cancelled purchase flow, report false with empty order
				// id, payload and token.
				reportVerificationResult(false, Product, "", "", "");
			}

			Logger.LogOut("UE3JavaGoogleStore::processFinishedPurchase finished.");
			return;
		}
		else 
		{
			Logger.LogOut("UE3JavaGoogleStore::processFinishedPurchase Successful purchasing: " + result);

			Logger.LogOut("UE3JavaGoogleStore Userid:" + usergaid);

			Logger.LogOut("UE3JavaGoogleStore DeveloperPayload: " + purchase.getDeveloperPayload());
			Logger.LogOut("UE3JavaGoogleStore getItemType: " + purchase.getItemType());
			Logger.LogOut("UE3JavaGoogleStore getOrderId: " + purchase.getOrderId());
			Logger.LogOut("UE3JavaGoogleStore getOriginalJson: " + purchase.getOriginalJson());
			Logger.LogOut("UE3JavaGoogleStore getPackageName: " + purchase.getPackageName());
			Logger.LogOut("UE3JavaGoogleStore getPurchaseState: " + purchase.getPurchaseState());
			Logger.LogOut("UE3JavaGoogleStore getPurchaseTime: " + purchase.getPurchaseTime());
			Logger.LogOut("UE3JavaGoogleStore getSignature: " + purchase.getSignature());
			Logger.LogOut("UE3JavaGoogleStore getSku: " + purchase.getSku());
			Logger.LogOut("UE3JavaGoogleStore getItemType: " + purchase.getItemType());
			Logger.LogOut("UE3JavaGoogleStore getToken: " + purchase.getToken());

			VerifyPurchase(purchase, Product, bConsume);
		}
	}

    /**
     * Accepts a purchase when the service reported success or the inherited failure policy
     * approves the failed result. Accepted consumables are consumed and reported later by
     * mConsumeFinishedCallback; accepted non-consumables are reported at once; rejected purchases
     * of either kind report false with their order data.
     */
    protected void HandleVerificationResult(PlatformInterfaceDelegateResult result, final String product, final Purchase purchase, final boolean bConsume)
    {
    	if(bConsume)
    	{
    		Logger.LogOut("UE3JavaGoogleStore VerifyPurchase ValidationServiceCallback successful for non-consumable");
            if (result.Successful || ApprovedByFailurePolicy(result))
            {
            	// Verified consumables are consumed; the result is reported once consumption finishes
            	mBillingHelper.consumeAsync(purchase, mConsumeFinishedCallback);
            }
            else 
            {
                reportVerificationResult(false, product, purchase.getOrderId(), GetPurchasePayloadJSON(purchase), purchase.getToken());
            }
    	}
    	else
    	{
    		Logger.LogOut("UE3JavaGoogleStore VerifyPurchase ValidationServiceCallback successful for non-consumable");

            if (result.Successful || ApprovedByFailurePolicy(result))
            {
                reportVerificationResult(true, product, purchase.getOrderId(), GetPurchasePayloadJSON(purchase), purchase.getToken());
            }
            else 
            {
                // Verification failed, report it back to the game.
                reportVerificationResult(false, product, purchase.getOrderId(), GetPurchasePayloadJSON(purchase), purchase.getToken());
            }
    	}
    }

	/**
	 * Null purchases report failure immediately. With validation turned off, a result is built
	 * locally and handled synchronously; otherwise the receipt goes to the validation service and
	 * HandleVerificationResult runs from the done callback.
	 */
	protected void VerifyPurchase(final Purchase purchase, final String Product, final boolean bConsume)
	{
		if(purchase == null){
			reportVerificationResult(false, Product, "", "", "");
			return;
		}

		if(!UE3JavaApp.NativeCallback_IsPurchaseValidationEnabled() || purchase == null){
			// Reached only with validation disabled, since a null purchase returned above, so the
			// error code passed is ESE_KillSwitchEnabled; whether that counts as approval is left
			// to getResult and ApprovedByFailurePolicy.
			HandleVerificationResult(ReceiptValidateService_.VerificationResultAdapter.getResult(!UE3JavaApp.NativeCallback_IsPurchaseValidationEnabled() ? ReceiptValidateService_.EServerErrorCode.ESE_KillSwitchEnabled : ReceiptValidateService_.EServerErrorCode.ESE_Offline, purchase.getSku()), Product, purchase, bConsume);
    		return;
    	}
        
        // Make the call out to the web service to validate this transaction
        // Report back to the UI what sort of error handling, if any, is appropriate

        ReceiptValidateService_.getInstance()
                .verifyReceipt(purchase, platformId, usergaid, purchase.getSku(), purchase.getOrderId(), purchase.getDeveloperPayload(), purchase.getToken())
                .addCallback(new ReceiptValidateService_.VerificationResultAdapter(new ReceiptValidateService_.DeferredCallback<PlatformInterfaceDelegateResult>()
                {
                    @Override
                    public void done(PlatformInterfaceDelegateResult result)
                    {
                        // Runs when the service answers, with the product name and consume flag
                        // captured from the VerifyPurchase call.
                        HandleVerificationResult(result, Product, purchase, bConsume);
                    }

                    @Override
                    public void failed(Throwable error)
                    {

                    }

                    @Override
                    public void always(ReceiptValidateService_.DeferredTask<PlatformInterfaceDelegateResult> task)
                    {

                    }
                }, purchase.getSku()))
                .submit();
	}



	/**
	 * Creates the helper with the store key and starts asynchronous setup; the listener marks the
	 * store connected and loads the product list only after setup succeeds.
	 */
	@Override
	public void CreateStore(String StorePublicKey, String[] ProductNames, boolean[] bConsumables)
	{
		IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() 
		{
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) 
                {
                    // Oh no, there was a problem.
                	Logger.LogOut("UE3JavaGoogleStore - Problem setting up In-app Billing: " + result);
                }
                else
                {
                boolean asyncInProgress = false;
		      	try {
					// IabHelper keeps its busy flag private, so it is read by reflection; if the
					// field is missing or inaccessible, asyncInProgress stays false and setup
					// continues as if idle.
					Field asyncInProgressField = mBillingHelper.getClass().getDeclaredField("mAsyncInProgress");
					asyncInProgressField.setAccessible(true);
					
				    asyncInProgress = asyncInProgressField.getBoolean(mBillingHelper);				
					Logger.LogOut("get mIsAsyncInProgress is" +asyncInProgress );
					
		      	} catch (NoSuchFieldException e) {
		      		e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
		      	// The inventory query in UpdateProductList is asynchronous, so it starts only when
		      	// the helper reports no other asynchronous operation running.
		      	if (asyncInProgress == false) { 
					// Hooray, IAB is fully set up!
					Logger.LogOut("UE3JavaGoogleStore - Successfully connected to the In-App Billing service! " + result.toString());
            		mIsConnected = true;
            		
            		UpdateProductList(ProductNames, bConsumables);

	            }
		      	else
		      	{
		      		// In this case mIsConnected stays false and no product list reaches the game.
		      		Logger.LogOut("Async is in progress, can't update the product list");
				}
                }
            }
        };

        // Create the helper, passing it our context and the public key to verify signatures with
		mBillingHelper = new IabHelper(mGameActivity, StorePublicKey);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
		mBillingHelper.startSetup(setupListener);
	}
	
	/**
	 * Lowercases every product name, queries details and owned purchases for them, and sends the
	 * found products to the game. The result arrays are sized to the full list but only the first
	 * j slots are filled, and j is passed as the count: with 3 names of which the store knows 2, j
	 * is 2 and the third slot stays null.
	 */
	private void UpdateProductList(final String[] ProductNames, final boolean[] bConsumables)
	{
        // Create the list of product SKUs
        final List<String> theSkuList = new ArrayList<String>();

        for(int i = 0; i < ProductNames.length; i++)
        {
        	Logger.LogOut("UE3JavaGoogleStore - UpdateProductList: " + ProductNames[i].toLowerCase());
        	
        	// NOTE: All products are sent through the receipt verification service as lower case
            theSkuList.add(ProductNames[i].toLowerCase());
        }

		// Listener that's called when we finish querying the items and subscriptions we do own
        final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
		{
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
			{
				Logger.LogOut("UE3JavaGoogleStore - query inventory finished: " + result.getResponse() + " " + result.getMessage());

				if (result.isFailure()) 
				{
					Logger.LogOut("UE3JavaGoogleStore - ERROR: Failed to build list of purchasable products!");
	            	// A failed query gives the game a count of 0 and null arrays.
	            	mGameActivity.NativeCallback_ProcessProductList(0, null, null, null, null, null, null);
					return;
				}
				else
				{
					String[]	Products = new String[theSkuList.size()];
					String[]	Names	 = new String[theSkuList.size()];
					String[]	Descriptions = new String[theSkuList.size()];
					String[]	Costs = new String[theSkuList.size()];
					String[]	CurrencyCodes = new String[theSkuList.size()];
					String[]	Prices	  = new String[theSkuList.size()];
					
					int 		j = 0;
					
        			Logger.LogOut("UE3JavaGoogleStore - Product inventory received from store, skulist: " + theSkuList.size());
					// i indexes theSkuList, ProductNames and bConsumables together, so
					// bConsumables must be at least as long as ProductNames, while j only counts
					// products the store knows.
					for(int i = 0; i < theSkuList.size(); i++)
					{
						String CurrentProduct = theSkuList.get(i);
						
						if(inventory != null && inventory.hasDetails(CurrentProduct))
						{
							Products[j] 		= CurrentProduct;
							// The greedy pattern removes everything from the first "(" to the last
							// ")", so "Gold Pack (My Game)" becomes "Gold Pack ".
							Names[j] 			= inventory.getSkuDetails(CurrentProduct).getTitle().replaceAll("[(].+[)]", "");
							Descriptions[j] 	= inventory.getSkuDetails(CurrentProduct).getDescription();
							Costs[j] 			= inventory.getSkuDetails(CurrentProduct).getPrice();
							CurrencyCodes[j] 			= inventory.getSkuDetails(CurrentProduct).getCurrencyCode();
							String s = inventory.getSkuDetails(CurrentProduct).toString();
							
							try {
								// Strips the "SkuDetails:" prefix from the toString text to parse
								// the raw JSON, then divides price_amount_micros by one million,
								// so 990000 becomes "0.99"; on a JSONException Prices[j] stays
								// null.
								JSONObject object = new JSONObject(s.replace("SkuDetails:", ""));								
								Prices[j] = String.valueOf(Float.parseFloat(object.optString("price_amount_micros"))/1000000);

							} catch (JSONException e) {                                               
								e.printStackTrace();
							}
							
				        	Logger.LogOut("UE3JavaGoogleStore - ***********Product: " + Products[j] + ", Name: " + Names[j] + ", Cost: " + Costs[j] + " description: " + Descriptions[j] + " numeric cost: " + Prices[j]);

							j++;
						}
						else
						{
				        	Logger.LogOut("UE3JavaGoogleStore - ERROR: product does not have details, probably not in store! " + CurrentProduct);
						}
						
						// Consumable flags follow the request order, so this uses i, not j, and
						// also checks products the store has no details for.
						if(bConsumables[i])
						{
							//attempt to re-verify previously purchased consumable items
							//we handle attempts to re-verify previously verified consumables in the VerifyPurchase method, no need to check here
							if (inventory != null && inventory.hasPurchase(CurrentProduct))
							{
								Logger.LogOut("Found unconsumed consumable. Attempting to verify: " + CurrentProduct);
            					// The lookup uses the lowercased SKU, but the product name passed
            					// on to reporting keeps the game's original case.
            					VerifyPurchase(inventory.getPurchase(CurrentProduct), ProductNames[i], true);
							}
						}
					}
	            	
	            	mGameActivity.NativeCallback_ProcessProductList(j, Products, Names, Descriptions, Costs, CurrencyCodes, Prices);
				}
			}
        };

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		mBillingHelper.queryInventoryAsync(true, theSkuList, mGotInventoryListener);
	}

	@Override
	public boolean CanMakePurchases() 
	{
		// Returns true whether or not billing setup has finished; RequestPurchase does the
		// connection check.
		return true;
	}
	@Override
	public void Init(UE3JavaApp app)
	{
		super.Init(app);
		// The advertising id lookup blocks and cannot run on the main thread, so it runs on its
		// own thread; a null id keeps the previous value and any exception is only printed.
		Thread thread = new Thread(new Runnable() {
	        public void run() {
	        	try{
	        		String id = AdvertisingIdClient.getAdvertisingIdInfo(UE3JavaApp.AppContext.get()).getId();
	        		if ( id != null)
	        		{
	        		usergaid = id;
	        		Logger.LogOut("usergaid: " + usergaid);}
	        	}
	        	catch(Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		});
		thread.start();
	}

	@Override
	public void OnAppActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Forwards activity results so the helper can finish a purchase flow started with
		// RC_CONSUMABLE or RC_NONCONSUMABLE.
		if(mBillingHelper != null)
		{
			mBillingHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * With validation enabled, the purchase flow starts only after the validation service returns
	 * a payload; the "dp" value only decides whether the flow starts, and the flow always receives
	 * the locally built DevPayload.
	 */
	@Override
	public void RequestPurchase(final String Product, final boolean bConsume)
	{
		Logger.LogOut("UE3JavaGoogleStore::RequestPurchase");

		final int RequestCode = (bConsume ? RC_CONSUMABLE : RC_NONCONSUMABLE); 
		final String DevPayload = GeneratePayload(Product);
		
		// Callback for when a purchase is finished
		final IabHelper.OnIabPurchaseFinishedListener PurchaseFinishedCallback = new IabHelper.OnIabPurchaseFinishedListener() 
		{
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
			{
				Logger.LogOut("UE3JavaGoogleStore::RequestPurchase IABPurchaseFinished");
				processFinishedPurchase(Product, bConsume, result, purchase);
			}
		};
		
		if(mIsConnected)
		{
	    	Logger.LogOut("UE3JavaGoogleStore - Requesting purchase of item " + Product);
	    	
	    	// With validation off there is no heartbeat and the purchase flow starts at once.
	    	if(!UE3JavaApp.NativeCallback_IsPurchaseValidationEnabled()){
	    		mBillingHelper.launchPurchaseFlow(mGameActivity, Product, RequestCode, PurchaseFinishedCallback, DevPayload);
	    		return;
	    	}
	    	Logger.LogOut("RequestPurchase, using real sku");

            // Every path in the callback below that runs after the service answers calls
            // reportHeartbeatEnd once, true only when the flow is launched.
            reportHeartbeatBegin();
			ReceiptValidateService_.getInstance().getDeveloperPayload(platformId, usergaid, Product)
                    .addCallback(new ReceiptValidateService_.DeferredCallback<JSONObject>(){

                        @Override
                        public void done(JSONObject jsonObject) {
                            try {
                                // getString throws a JSONException when "dp" is absent, which the
                                // catch below turns into a failed heartbeat and a failed purchase
                                // report.
                                final String payload = jsonObject.getString("dp");
                                Logger.LogOut("RequestPurchase heartbeat success, payload of: " + payload);
                                if (payload == null) {
                                    reportHeartbeatEnd(false);
                                    Logger.LogOut("RequestPurchase failed to get payload, verification server is offline?");
                                    reportVerificationResult(false, Product, "", "", "");
                                    return;
                                } else {
                                    reportHeartbeatEnd(true);

                                    Logger.LogOut("RequestPurchase start purchasing flow, verification started.");
                                    mBillingHelper.launchPurchaseFlow(mGameActivity, Product, RequestCode, PurchaseFinishedCallback, DevPayload);
                                }
                            } catch (Exception ex) {
                                Logger.LogOut("RequestPurchase heartbeat failed, throwing execption: " + ex.toString());
                                reportHeartbeatEnd(false);
                                reportVerificationResult(false, Product, "", "", "");
                            }

                        }

                        @Override
                        public void failed(Throwable error) {
                            Logger.LogOut("RequestPurchase heartbeat failed " + error.toString());
                            reportHeartbeatEnd(false);
                            reportVerificationResult(false, Product, "", "", "");
                        }

                        @Override
                        public void always(ReceiptValidateService_.DeferredTask<JSONObject> task) {
                        }
                    }).submit();
		}
		else
		{
			Logger.LogOut("UE3JavaGoogleStore - No connection to In App Service. Cannot complete UE3JavaIabPurchase request!");

			// Without a completed setup, the purchase fails immediately with empty order data.
			reportVerificationResult(false, Product, "", "", "");
		}
	}

	/**
	 * Uses the blocking queryInventory and sends every SKU the returned inventory owns to
	 * NativeCallback_RestoreItems; a null inventory or any exception sends an empty array instead,
	 * so the game always gets one callback.
	 */
	void RestoreNonConsumable(String[] transactionhistory)
	{
		ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(transactionhistory));
		try 
			{
				Inventory inventory = mBillingHelper.queryInventory(true, skuList);
				if(inventory != null)
				{
					String[] transactions = new String[inventory.getAllOwnedSkus().size()];

					inventory.getAllOwnedSkus().toArray(transactions);
					mGameActivity.NativeCallback_RestoreItems(transactions);
				}
				else
				{
					Logger.LogOut("Null Inventory while trying to restore non-consumable");

					mGameActivity.NativeCallback_RestoreItems(new String[0]);
				}
			}
		catch (Exception e) 
			{
				Logger.LogOut("Exception querying inventory async: " + e.toString());

				mGameActivity.NativeCallback_RestoreItems(new String[0]);
			}
	}

	/**
	 * Restores at once when already connected; otherwise reruns setup on the existing helper and
	 * restores from its listener. A null helper, failed setup or exception from startSetup each
	 * send an empty array.
	 */
	@Override
	public void RestorePreviousPurchase(final String[] transactionhistory)
	{
		final String[] empty = new String[0];

		final IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) 
                {
                    // Oh noes, there was a problem.
                    Logger.LogOut("Problem setting up In-app Billing: " + result);

                    mGameActivity.NativeCallback_RestoreItems(empty);
                }
                // Hooray, IAB is fully set up!
                else 
                {
                    Logger.LogOut("Successfully connected to the In-App Billing service!");
                    mIsConnected = true;

                    RestoreNonConsumable(transactionhistory);
                }
            }
        };
		
		if(!mIsConnected)
		{
			try
			{
				if(mBillingHelper != null)
				{
					mBillingHelper.startSetup(setupListener);
				}
				else
				{
					Logger.LogOut("WARNING: BillingHelper is null, can't restore purchases");
					mGameActivity.NativeCallback_RestoreItems(empty);
				}
			}
			catch(Exception e)
			{
		        Logger.LogOut("RestorePurchases exception: " + e.toString());

		        mGameActivity.NativeCallback_RestoreItems(empty);
			}
		}
		else
		{
			RestoreNonConsumable(transactionhistory);		
		}
	}

	/**
	 * Disposes the helper only when setup had completed; if it never connected, the helper is kept
	 * and mIsConnected stays false.
	 */
	@Override
	public void onDestroy()
	{
	    if(mIsConnected && (mBillingHelper != null))
	    {
		    mBillingHelper.dispose();
		    mBillingHelper = null;
		    mIsConnected = false;
	    }
	}

}
