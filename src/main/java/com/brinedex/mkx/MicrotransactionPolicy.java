/*
 * Decides whether a purchase is allowed, held or rejected when receipt validation fails. A
 * validation result code or a thrown exception selects one of two cases, an unreachable server or
 * a fake receipt. Each case reads a policy name through UE3JavaSwrve.getResourceValue and falls
 * back to Wait or Reject when no known name is configured. Names are matched without regard to
 * case.
 */
package com.brinedex.mkx;

import android.util.Log;

public class MicrotransactionPolicy {

	public static enum Policy {
		Allow(0), Wait(1), Reject(2);

		private final int value;

		private Policy(int value) {
			this.value = value;
		}

		/**
		 * Returns the policy whose number matches, and Allow for any unknown number, so
		 * fromValue(5) gives Allow.
		 */
		static Policy fromValue(int value) {
			Log.d("UE3", "MicrotransactionPolicy: deriving from value: "+value);
			for (Policy policy : values()) {
				if (policy.value == value) {
					return policy;
				}
			}
			return Allow;
		}

		int valueOf() {
			return value;
		}
	};

	public static boolean MicrotransactionEnabled() {
		return true;
	}

	/**
	 * Returns null for any result code other than unreachable or fake, so callers must handle a
	 * missing policy.
	 */
	public static Policy getPolicy(int receiptValidationError)
	{
		if (receiptValidationError == ReceiptValidateService_.EReceiptValidationResult.ReceiptValidation_Unreachable.valueOf())
		{
			return GetInvalidResponsePolicy();
		}
		else if (receiptValidationError == ReceiptValidateService_.EReceiptValidationResult.ReceiptValidation_Fake.valueOf())
		{
			return GetInvalidReceiptPolicy();
		}
		return null;
	}

	/**
	 * Only a VerificationException counts as a fake receipt; every other throwable is treated as
	 * an unreachable server.
	 */
	public static Policy getPolicy(Throwable e)
	{
		if (e instanceof ReceiptValidateService_.VerificationException)
		{
			return GetInvalidReceiptPolicy();
		} else {
			return GetInvalidResponsePolicy();
		}
	}

	public static Policy GetInvalidResponsePolicy() //OFFLINE
	{
		Log.d("UE3", "MicrotransactionPolicy: GetInvalidResponsePolicy");

		// Kept when the resource is missing or holds a name other than EOPP_Allow, EOPP_Wait or
		// EOPP_Fail.
		Policy result = Policy.Wait; // default value

		String policy = UE3JavaSwrve.getResourceValue("MKXMobileGame.SwrveReceiptValidationHelper", "OfflinePurchasePolicyConfig");

		try
		{
			if (policy != null)
			{
				Log.d("UE3", "MicrotransactionPolicy: GetInvalidResponsePolicy valid swrve policy found: "+policy);
				if (policy.equalsIgnoreCase("EOPP_Allow")) result = Policy.Allow;
				else if (policy.equalsIgnoreCase("EOPP_Wait")) result = Policy.Wait;
				else if (policy.equalsIgnoreCase("EOPP_Fail")) result = Policy.Reject;
			}
		}
		catch(NumberFormatException e)
		{
		}

		return result;
	}

	public static Policy GetInvalidReceiptPolicy() //FAIL
	{
		Log.d("UE3", "MicrotransactionPolicy: GetInvalidReceiptPolicy");
		// This case has no Wait option: a missing resource or any name but EFPP_Allow or EFPP_Fail
		// leaves Reject.
		Policy result = Policy.Reject; // default value

		String policy = UE3JavaSwrve.getResourceValue("MKXMobileGame.SwrveReceiptValidationHelper", "FailurePurchasePolicyConfig");

		try
		{
			if (policy != null)
			{
				Log.d("UE3", "MicrotransactionPolicy: GetInvalidReceiptPolicy valid swrve policy found: "+policy);
				if (policy.equalsIgnoreCase("EFPP_Allow")) result = Policy.Allow;
				else if (policy.equalsIgnoreCase("EFPP_Fail")) result = Policy.Reject;
			}
		}
		catch(NumberFormatException e)
		{
		}

		return result;
	}
}
