package com.brinedex.mkx;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles Amazon in-app purchasing responses. Each one is handed to an AsyncTask, so the native
 * callbacks run on a background thread.
 */
public class UE3JavaAmazonPurchaseObserver extends BasePurchasingObserver {
	private final UE3JavaApp JavaApp; //Reference to the main activity
	private final UE3JavaAmazonStore mStore;
	
	public UE3JavaAmazonPurchaseObserver(UE3JavaApp aJavaApp,UE3JavaAmazonStore pStore) {
        super(aJavaApp); // pass the JavaApp context to the BasePurchasingObserver
        JavaApp = aJavaApp;
        mStore = pStore;
    }

	/**
     * This is the callback for when a purchase is made. On SUCCESSFUL response,
     * it post-processes the payload and then
     * calls the native PurchaseComplete method.
     */
	@Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        Logger.LogOut("onPurchaseResponse received");
        Logger.LogOut("PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
        
        // AsyncTask.execute runs tasks one at a time in submission order, so responses reach
        // native code in the order they arrived.
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseResponse... responses) {
            // Nothing reads the Boolean result, because no onPostExecute is defined; the native
            // callback alone carries the outcome.
            PurchaseResponse purchaseResponse = responses[0];
            
            String ProductID = "";
            String UserID = "";
            String PurchaseToken = "";
            String Payload = "";

            switch (purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    // Report the purchase with its user ID and purchase token.
                    ProductID = purchaseResponse.getReceipt().getSku();
                    UserID = purchaseResponse.getUserId();
        	        PurchaseToken = purchaseResponse.getReceipt().getPurchaseToken();

        	        // User "u1" and token "t1" give {"userId" : "u1", "purchaseToken" : "t1"},
        	        // with a newline and tab before each field. quote escapes quotes and
        	        // backslashes in the values.
        	        Payload = "{\n\t\"userId\" : " + JSONObject.quote(UserID) + ",\n\t\"purchaseToken\" : " + JSONObject.quote(PurchaseToken) + "\n}";
            	    JavaApp.NativeCallback_PurchaseComplete(true,ProductID,Payload,"","");		
                    return true;

                case FAILED:
                	//Report Failure here.
            		Logger.LogOut("AmazonIAP Error: Purchase failed!");
            	    JavaApp.NativeCallback_PurchaseComplete(false,"","","","");		
                	return false;

                // Reaches native code as a failure with empty strings, the same as FAILED.
                case ALREADY_ENTITLED:
                    // Entitlement has already been granted to this customer.
            		Logger.LogOut("AmazonIAP Error: Item already owned!");
            	    JavaApp.NativeCallback_PurchaseComplete(false,"","","","");		
                    return true;

                case INVALID_SKU:
                    //Report Failure here.
            		Logger.LogOut("AmazonIAP Error: Invalid SKU!");
            	    JavaApp.NativeCallback_PurchaseComplete(false,"","","","");		
                	return false;
            }
            
            return false;
        }
    }

    /**
     * This is the callback for when a product list is returned from the servers. After payload post-processing
     * we pass back the data to the native JavaApp's ProcessProductList.
     */
   @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        Logger.LogOut("onItemDataResponse received");
        Logger.LogOut("ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Logger.LogOut("ItemDataRequestId" + itemDataResponse.getRequestId());

        new ItemDataAsyncTask().execute(itemDataResponse);
    }
    
    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

        @Override
        protected Void doInBackground(ItemDataResponse... responses) {
            ItemDataResponse itemDataResponse = responses[0];

            switch (itemDataResponse.getItemDataRequestStatus()) {
                // There is no break, so after the unavailable SKUs are logged this falls through
                // and the available items are still reported.
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    // Here you can get a list of unavailable SKUs.
                    Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
                    for (String unavailableSku : unavailableSkus) {
                        Logger.LogOut("Unavailable SKU:" + unavailableSku);
                    }
                case SUCCESSFUL:
                    // Start populating your game's catalog.
                    final Map<String, Item> itemData = itemDataResponse.getItemData();
                    
                    // The arrays are parallel and sized to the item count, so i equals that count
                    // after the loop. Entries follow the key set's iteration order.
                    String[] ProductIDs = new String[itemData.size()];
                    String[] ProductTitles = new String[itemData.size()];
                    String[] ProductDescriptions = new String[itemData.size()];
                    String[] ProductPricesAsStrings = new String[itemData.size()];
                    String[] ProductCurrencyCodes = new String[itemData.size()];
                    
                    int i = 0;
                    for (final String s : itemData.keySet()) {
                        final Item item = itemData.get(s);
                        ProductIDs[i] = s;
                        ProductTitles[i] = item.getTitle();
                        ProductDescriptions[i] = item.getDescription();
                        ProductPricesAsStrings[i] = item.getPrice();
                        i++;
                    }
            	    // Currency codes and the final argument are passed as null.
            	    JavaApp.NativeCallback_ProcessProductList(i, ProductIDs, ProductTitles, ProductDescriptions, ProductPricesAsStrings,null,null);		

                    break;
                case FAILED:
                    //Report Failure here.
            		Logger.LogOut("ERROR: Failed to build list of purchasable products!");
            	    // Failure is signalled as a count of 0 with null arrays.
            	    JavaApp.NativeCallback_ProcessProductList(0, null, null, null, null,null,null);		
                    break;
            }
            return null;
        }
    }

    /**
     * This is the callback for when we have gotten the Amazon User ID. Save it so it can be part of purchase requests.
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
    	new GetUserIdAsyncTask().execute(getUserIdResponse);
    }
    
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(GetUserIdResponse... responses) {
            GetUserIdResponse getUserIdResponse = responses[0];
            
            // Store the user ID in the store for later use.
            if(getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL )
            {
                String strUserID = getUserIdResponse.getUserId();
                
                Logger.LogOut("*********User ID Response: " + strUserID);
                // On failure the store keeps whatever user ID it already had.
                mStore.SetUserID(strUserID);
                return true;
            }
            else
            {
            	Logger.LogOut("onGetUserIdResponse: Unable to get user ID.");
            	 return false;
            }
        }
    }
    
    
    /**
     * This is the callback for onSdkAvailable. It logs whether the live servers or the SDK Tester are used,
     * marks the store as connected and requests the user ID.
     */
    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
    	if(isSandboxMode == false)
    	{
    		Logger.LogOut("*********Connected to Amazon Live servers!");
    	}
    	else
    	{
    		Logger.LogOut("*********Connected to SDK Tester!");
    	}
    	
    	// The store counts as connected in both live and sandbox mode. The user ID arrives later
    	// through onGetUserIdResponse.
    	mStore.SetConnectionStatus(true);
    	PurchasingManager.initiateGetUserIdRequest();
    }

	
}
