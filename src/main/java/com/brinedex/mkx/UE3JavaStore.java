package com.brinedex.mkx;

import android.content.Intent;

import com.brinedex.util.PlatformInterfaceDelegateResult;
import com.brinedex.util.PlatformInterfaceDelegateResult.EMicroTransactionDelegate;

/**
 * Base of the platform stores: what the engine calls on a store, and the reports back to it.
 */
public abstract class UE3JavaStore
{
	protected UE3JavaApp mGameActivity = null;

	public void Init(UE3JavaApp app)
	{
		mGameActivity = app;
	}

	public abstract boolean CanMakePurchases();
	public abstract void CreateStore(String StorePublicKey, String[] ProductNames, boolean[] bConsumables);
	public abstract void RequestPurchase(String Product, boolean bConsume);
	public abstract void RestorePreviousPurchase(String[] transactionhistory);
	public abstract void OnAppActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onDestroy();

	protected void reportVerificationResult(boolean bSuccess, String Product, String Receipt, String Payload, String Token)
	{
		mGameActivity.NativeCallback_PurchaseComplete(bSuccess, Product, Receipt, Payload, Token);
	}

	protected void reportHeartbeatBegin()
	{
		mGameActivity.NativeCallback_MicroTransactionDelegate(EMicroTransactionDelegate.MTD_HeartbeatStarted.valueOf(), new PlatformInterfaceDelegateResult(true));
	}

	protected void reportHeartbeatEnd(boolean bSuccess)
	{
		mGameActivity.NativeCallback_MicroTransactionDelegate(EMicroTransactionDelegate.MTD_HeartbeatComplete.valueOf(), new PlatformInterfaceDelegateResult(bSuccess));
	}

	// An unverified purchase still counts when the failure policy for its validation result allows it
	protected boolean ApprovedByFailurePolicy(PlatformInterfaceDelegateResult result)
	{
		return MicrotransactionPolicy.getPolicy(result.Data.IntValue2) == MicrotransactionPolicy.Policy.Allow;
	}
}
