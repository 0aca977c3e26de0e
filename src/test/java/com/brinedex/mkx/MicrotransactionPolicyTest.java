/*
 * Checks how MicrotransactionPolicy maps validation results and exceptions to Allow, Wait or
 * Reject, both from Swrve user resources and from the defaults used when none are loaded. It also
 * checks whether UE3JavaStore.ApprovedByFailurePolicy approves a result built by
 * VerificationResultAdapter. Each test starts from GameTestCase, whose setup clears the cached
 * Swrve resources.
 */
package com.brinedex.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinedex.mkx.MicrotransactionPolicy.Policy;
import com.brinedex.mkx.ReceiptValidateService_.EReceiptValidationResult;
import com.brinedex.mkx.ReceiptValidateService_.EServerErrorCode;
import com.brinedex.mkx.ReceiptValidateService_.VerificationResultAdapter;

import org.junit.Test;

import java.io.IOException;

public class MicrotransactionPolicyTest extends GameTestCase {
    static final int UNREACHABLE = EReceiptValidationResult.ReceiptValidation_Unreachable.valueOf();
    static final int FAKE = EReceiptValidationResult.ReceiptValidation_Fake.valueOf();

    /**
     * Loads one Swrve resource carrying both policy configs; calling it again makes the newer
     * configs take effect, as the last test relies on.
     */
    void policies(String offline, String failure) throws Exception {
        swrveResources("[{\"uid\":\"MKXMobileGame.SwrveReceiptValidationHelper\",\"OfflinePurchasePolicyConfig\":\"" + offline
                + "\",\"FailurePurchasePolicyConfig\":\"" + failure + "\"}]");
    }

    /**
     * Builds the result for product "coins" with that server error code, then asks the store's
     * failure policy, which reads the validation result from Data.IntValue2.
     */
    boolean approved(EServerErrorCode code) {
        return app.Store.ApprovedByFailurePolicy(VerificationResultAdapter.getResult(code, "coins"));
    }

    @Test
    public void swrvePoliciesDecideUnverifiedPurchases() throws Exception {
        policies("EOPP_Allow", "EFPP_Allow");

        assertEquals(Policy.Allow, MicrotransactionPolicy.getPolicy(UNREACHABLE));
        assertEquals(Policy.Allow, MicrotransactionPolicy.getPolicy(FAKE));
        assertTrue(approved(EServerErrorCode.ESE_Offline));
        assertTrue(approved(EServerErrorCode.ESE_Fake));
    }

    @Test
    public void withoutSwrveResourcesOfflineWaitsAndFailureRejects() {
        assertEquals(Policy.Wait, MicrotransactionPolicy.getPolicy(UNREACHABLE));
        assertEquals(Policy.Reject, MicrotransactionPolicy.getPolicy(FAKE));
        // An OK validation result has no policy at all, so getPolicy gives null.
        assertNull(MicrotransactionPolicy.getPolicy(EReceiptValidationResult.ReceiptValidation_OK.valueOf()));
        assertEquals(Policy.Reject, MicrotransactionPolicy.getPolicy(new ReceiptValidateService_.VerificationException()));
        assertEquals(Policy.Wait, MicrotransactionPolicy.getPolicy(new IOException()));
        assertFalse(approved(EServerErrorCode.ESE_Offline));
        // Approval needs the policy Allow, so even ESE_Success gives false here.
        assertFalse(approved(EServerErrorCode.ESE_Success));
    }

    @Test
    public void swrveFailAndWaitPoliciesDoNotApprove() throws Exception {
        policies("EOPP_Fail", "EFPP_Fail");
        assertEquals(Policy.Reject, MicrotransactionPolicy.getPolicy(UNREACHABLE));
        assertEquals(Policy.Reject, MicrotransactionPolicy.getPolicy(FAKE));
        assertFalse(approved(EServerErrorCode.ESE_Offline));
        assertFalse(approved(EServerErrorCode.ESE_Fake));

        policies("EOPP_Wait", "EFPP_Allow");
        assertEquals(Policy.Wait, MicrotransactionPolicy.getPolicy(UNREACHABLE));
        assertFalse(approved(EServerErrorCode.ESE_Offline));
    }
}
