/*
 * Tests ReceiptValidateService_ in two layers. jsonRequest runs against a local HTTP server
 * started per test, checking the request it sends, its retry count and that callbacks arrive on
 * the main thread. VerificationResultAdapter is checked on how a server answer or a failure
 * becomes a PlatformInterfaceDelegateResult. Outcome records each callback with the thread it ran
 * on, and request returns only after the final always callback.
 */
package com.brinedex.mkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brinedex.mkx.ReceiptValidateService_.DeferredCallback;
import com.brinedex.mkx.ReceiptValidateService_.DeferredTask;
import com.brinedex.mkx.ReceiptValidateService_.EMicroTransactionResult;
import com.brinedex.mkx.ReceiptValidateService_.EReceiptValidationResult;
import com.brinedex.mkx.ReceiptValidateService_.EServerErrorCode;
import com.brinedex.mkx.ReceiptValidateService_.VerificationResultAdapter;
import com.brinedex.util.PlatformInterfaceDelegateResult;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ReceiptValidateServiceTest extends GameTestCase {
    HttpServer server;
    /**
     * Incremented on the server's handler thread, hence atomic; reset by hand between the two
     * servers of one test.
     */
    final AtomicInteger attempts = new AtomicInteger();
    /**
     * Filled on the server thread and read only after request has waited for the task to finish.
     */
    final List<String> requests = new ArrayList<String>();

    /** A validation server on this machine that answers every POST with that status and body. */
    String serve(final int status, final String body) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            attempts.incrementAndGet();
            // Each entry joins method, Content-Type header and body with spaces, so a test can
            // compare a whole request as one string.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ReceiptValidation/verifyReceipt";
    }

    @After
    public void stopServer() {
        // Null when a test never starts a server, as the adapter tests don't.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Records what a task hands its callback, and on which thread. */
    static class Outcome<T> implements DeferredCallback<T> {
        final List<String> events = new ArrayList<String>();
        T result;
        Throwable failure;

        public void done(T result) { this.result = result; events.add("done" + onMain()); }
        public void failed(Throwable exception) { failure = exception; events.add("failed" + onMain()); }
        public void always(DeferredTask<T> task) { events.add("always" + onMain()); }

        static String onMain() { return Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"; }
    }

    Outcome<JSONObject> request(String address) throws Exception {
        Outcome<JSONObject> outcome = new Outcome<JSONObject>();
        ReceiptValidateService_.jsonRequest(address, new JSONObject("{\"product-id\":\"coins\"}")).addCallback(outcome).submit();
        // Waiting for always@main means the task has made its last callback, so every event and
        // attempt is already recorded.
        waitFor(() -> outcome.events.contains("always@main"));
        return outcome;
    }

    @Test
    public void jsonRequestPostsJsonAndAnswersOnMainThread() throws Exception {
        Outcome<JSONObject> outcome = request(serve(200, "{\"status\":0,\"dp\":\"payload\"}"));

        // Exactly one POST, with a UTF-8 JSON content type and the body as serialised.
        assertEquals(List.of("POST application/json; charset=utf-8 {\"product-id\":\"coins\"}"), requests);
        assertEquals(List.of("done@main", "always@main"), outcome.events);
        assertEquals("payload", outcome.result.getString("dp"));
    }

    @Test
    public void failingAnswersAreTriedFourTimes() throws Exception {
        // A 500 status is retried: four attempts in all, then failed with an IOException.
        Outcome<JSONObject> httpError = request(serve(500, "{}"));
        assertEquals(4, attempts.get());
        assertEquals(List.of("failed@main", "always@main"), httpError.events);
        assertTrue(httpError.failure instanceof IOException);
        // Stopped by hand because serve below replaces the field, and stopServer only stops the
        // last server.
        stopServer();

        attempts.set(0);
        // A 200 whose body is not JSON is also tried four times and fails with a JSONException.
        Outcome<JSONObject> notJson = request(serve(200, "<html>maintenance</html>"));
        assertEquals(4, attempts.get());
        assertEquals(List.of("failed@main", "always@main"), notJson.events);
        assertTrue(notJson.failure instanceof org.json.JSONException);
    }

    PlatformInterfaceDelegateResult adapt(String answer) throws Exception {
        Outcome<PlatformInterfaceDelegateResult> outcome = new Outcome<PlatformInterfaceDelegateResult>();
        // The adapter wraps outcome and is driven directly, without a network; the product id
        // given here is what each answer's serverproduct_id is compared against.
        VerificationResultAdapter adapter = new VerificationResultAdapter(outcome, "com.wb.mk.brawler2015.consumable.coins");
        if (answer == null) {
            adapter.failed(new IOException("unreachable"));
        } else {
            adapter.done(new JSONObject(answer));
        }
        // Every answer, including a failed request, reaches the callback through done with a
        // result, never through failed.
        assertNull(outcome.failure);
        return outcome.result;
    }

    void assertResult(PlatformInterfaceDelegateResult result, EServerErrorCode code, EReceiptValidationResult validation) {
        // Successful and IntValue both follow whether the code is ESE_Success; IntValue2 holds the
        // validation result and IntValue3 the server error code.
        assertEquals(code == EServerErrorCode.ESE_Success, result.Successful);
        assertEquals(code == EServerErrorCode.ESE_Success ? EMicroTransactionResult.MTR_Succeeded.valueOf() : EMicroTransactionResult.MTR_Failed.valueOf(), result.Data.IntValue);
        assertEquals(validation.valueOf(), result.Data.IntValue2);
        assertEquals(code.valueOf(), result.Data.IntValue3);
        // For the id given here, the product is reported as "coins", its last dot-separated part.
        assertEquals("coins", result.Data.StringValue);
    }

    @Test
    public void verificationAnswersMapToResults() throws Exception {
        // The product match ignores case, so this status 0 answer counts as a success.
        assertResult(adapt("{\"status\":0,\"serverproduct_id\":\"COM.WB.MK.BRAWLER2015.Consumable.Coins\"}"),
                EServerErrorCode.ESE_Success, EReceiptValidationResult.ReceiptValidation_OK);
        // Status 0 for another product is ESE_InvalidProduct, yet the validation result is
        // Unreachable rather than Fake.
        assertResult(adapt("{\"status\":0,\"serverproduct_id\":\"com.wb.mk.brawler2015.gems\"}"),
                EServerErrorCode.ESE_InvalidProduct, EReceiptValidationResult.ReceiptValidation_Unreachable);
        assertResult(adapt("{\"status\":21000,\"serverproduct_id\":\"com.wb.mk.brawler2015.gems\"}"),
                EServerErrorCode.ESE_Fake, EReceiptValidationResult.ReceiptValidation_Fake);
        // Statuses 1008 and 1009 are Fake even with the matching product.
        assertResult(adapt("{\"status\":1008,\"serverproduct_id\":\"com.wb.mk.brawler2015.consumable.coins\"}"),
                EServerErrorCode.ESE_Fake, EReceiptValidationResult.ReceiptValidation_Fake);
        assertResult(adapt("{\"status\":1009,\"serverproduct_id\":\"com.wb.mk.brawler2015.consumable.coins\"}"),
                EServerErrorCode.ESE_Fake, EReceiptValidationResult.ReceiptValidation_Fake);
        // The same status 21000 with the matching product is ESE_Other and Unreachable, while with
        // a wrong product above it was Fake.
        assertResult(adapt("{\"status\":21000,\"serverproduct_id\":\"com.wb.mk.brawler2015.consumable.coins\"}"),
                EServerErrorCode.ESE_Other, EReceiptValidationResult.ReceiptValidation_Unreachable);
        assertResult(adapt("{\"status\":\"ok\"}"),
                EServerErrorCode.ESE_UnableParseJson, EReceiptValidationResult.ReceiptValidation_Unreachable);
        // A failed request becomes ESE_Offline with an Unreachable validation result.
        assertResult(adapt(null),
                EServerErrorCode.ESE_Offline, EReceiptValidationResult.ReceiptValidation_Unreachable);
        assertFalse(adapt(null).Successful);
    }
}
