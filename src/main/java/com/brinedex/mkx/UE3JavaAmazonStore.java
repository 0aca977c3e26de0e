package com.brinedex.mkx;

import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashSet;
import java.util.Set;

public class UE3JavaAmazonStore extends UE3JavaStore
{
	private UE3JavaAmazonPurchaseObserver mObserver;
	private boolean mIsConnected = false;
	private String mUserID = ""; // the current Amazon user ID

	public UE3JavaAmazonStore()
	{
	}
	
	@Override
	public void onDestroy()
	{
		// Reset all our purchase variables to unauthorized/unknown
		if(mIsConnected)
		{
			mIsConnected = false;
			mUserID = "";
		}
		
	}
	
	@Override
	public boolean CanMakePurchases()
	{
		// Purchases are always reported as possible
		return true;
	}
	
	// Requests the item data for the given product IDs
	@Override
	public void CreateStore(final String storeName, final String[] ProductIDs, final boolean[] flags)
	{
		// Run the request on the UI thread
		mGameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(mIsConnected)
				{
					// Convert to String Set for amazon
					Set<String> productIDsSet = new HashSet<String>();
					
					for(int i = 0; i < ProductIDs.length; i++)
						productIDsSet.add(ProductIDs[i]);
					
					//send the request
					Logger.LogOut("*********Retrieving list of products in UE3JavaAmazonStore!");
					PurchasingManager.initiateItemDataRequest(productIDsSet);
				}
				else
				{
					Logger.LogOut("Not connected to Amazon IAP! Cannot create store!");
				}
			}
		});
	}

	// To complete a specific IAP purchase
	@Override
	public void RequestPurchase(final String Product, final boolean flag)
	{
		// Run the request on the UI thread
		mGameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(mIsConnected)
				{
					Logger.LogOut("Requesting Amazon purchase of " + Product);
					PurchasingManager.initiatePurchaseRequest(Product);
				}
				else
				{
					Logger.LogOut("Not connected to Amazon IAP! Cannot make purchase!");
					
					int numProducts = 0;
					String emptyArray[] = null;
					mGameActivity.NativeCallback_ProcessProductList(numProducts, emptyArray, emptyArray, emptyArray, emptyArray, emptyArray, emptyArray);
				}
			}
		});
	}

	@Override
	public void Init(UE3JavaApp app)
	{
		Logger.LogOut("*********Initing UE3JavaAmazonStore!");
		super.Init(app);
		
		mObserver = new UE3JavaAmazonPurchaseObserver(app, this);
		PurchasingManager.registerObserver(mObserver);
	}

	@Override
	public void RestorePreviousPurchase(String[] productIds)
	{
		if(mIsConnected)
		{
			Logger.LogOut("Amazon mIsConnected = true");
		}
		else
		{
			Logger.LogOut("Amazon (mIsConnected && productsavaliable) = false");
		}
		
	}
	
	public void SetUserID(String userID)
	{
		mUserID = userID;
	}
	
	public void SetConnectionStatus(boolean status)
	{
		mIsConnected = status;
	}

	@Override
	public void OnAppActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
