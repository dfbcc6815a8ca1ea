/*
 * Runs each client workflow against a StubServer that is started on a free loopback port before
 * every test and stopped after it. The workflows are external-consent scoring, OTP and SMS
 * consent, token renewal, a refused login, retries on a closed port and score decryption. Helpers
 * build an AppConfig from the PEM files under stubs/keys and read the SMS texts the stub keeps per
 * number, so a test can act as the borrower's phone. Because every test gets a new server, tokens,
 * grants and inboxes from one test are not seen by the next.
 */
package com.ralnonex;

import com.ralnonex.config.AppConfig;
import com.ralnonex.config.Client;
import com.ralnonex.config.TelcoPublicKey;
import com.ralnonex.domain.Consent;
import com.ralnonex.domain.CreditInsight;
import com.ralnonex.domain.CreditInsightDetail;
import com.ralnonex.exception.InvalidParamException;
import com.ralnonex.exception.TSResponseException;
import com.ralnonex.http.ProxyApi;
import com.ralnonex.http.RetryPolicyBuilder;
import com.ralnonex.http.TelcoApi;
import com.ralnonex.stub.StubServer;
import com.ralnonex.utlity.EncryptDecryptUtil;
import com.sun.jersey.api.client.ClientHandlerException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jodah.failsafe.RetryPolicy;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every job of the library, as a caller runs it, against the stand-in server in stubs/.
 */
class CreditInsightTest {

    /**
     * This number must be a row of stubs/subscribers.csv, because the stub only sends SMS to
     * listed numbers and only scores them.
     */
    private static final String MSISDN = "84900000001";
    /**
     * The stub encrypts the fourth column of the subscriber row with the client public key, so
     * tests compare the library's decrypted score with this text.
     */
    private static final String SCORE = "720";

    private StubServer stub;

    @BeforeEach
    void startStub() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back through getPort.
        // Tokens live 3600 seconds, so they do not expire mid-test. The relative "stubs" folder
        // means tests must run from the project root.
        stub = new StubServer(0, "user_name", "password", 3600, "stubs");
    }

    @AfterEach
    void stopStub() {
        stub.stop();
    }

    @Test
    void scoreWithExternalConsent() throws Exception {
        // The stub's external-consent route needs only a non-null external_source_id and a
        // decryptable MSISDN, with no earlier grant, so no SMS step comes first.
        CreditInsight insight = new CreditInsightContract(telcoApi(stub, "password")).getCreditScoreExternalConsent(
                xRequestId(), MSISDN, "123456", null, null, null, null, null, null, null);
        assertEquals(SCORE, insight.getScore());
    }

    @ParameterizedTest(name = "through ProxyApi: {0}")
    @ValueSource(booleans = {false, true})
    void otpConsentIsDeliveredVerifiedAndScored(boolean proxy) throws Exception {
        AppConfig config = config(url(stub), "password");
        // The same flow runs once through TelcoApi and once through ProxyApi, each with a null
        // retry policy.
        CreditInsightOTPSMS otpSms = new CreditInsightOTPSMS(proxy ? new ProxyApi(config, null) : new TelcoApi(config, null));
        Consent consent = otpSms.requestConsent(xRequestId(), MSISDN, null, null, null, null, null);
        // The stub numbers requests by pre-incrementing a counter that starts at 0, so any issued
        // id is at least 1.
        assertTrue(consent.getRequestId() > 0);
        // The status is delivered because MSISDN is a listed subscriber; unlisted numbers stay
        // not_delivered.
        assertEquals(CreditInsightInternalConsent.DELIVERY_STATUS_DELIVERED, otpSms.getConsentDeliveryStatus(xRequestId(), consent));

        // The OTP is read from the SMS the stub put in this number's inbox.
        consent.setOtp(otpSentTo(MSISDN));
        otpSms.verifyConsent(xRequestId(), consent);
        assertEquals(CreditInsightOTPSMS.OTP_VERIFICATION_SUCCESS, consent.getConsentStatus().getVerdict());
        assertFalse(consent.getConsentId().isEmpty());
        // The stub's grant expires 30 days after verification, allows 3 uses and has none used
        // yet, which is what the assertions below check.
        assertTrue(consent.getConsentExpiryDate().isAfter(ZonedDateTime.now()));
        assertEquals(0, consent.getUsedCount());
        assertEquals(3, consent.getMaxUsages());

        // This internal-consent score uses one of the grant's three uses.
        assertEquals(SCORE, otpSms.getCreditScoreInternalConsent(xRequestId(), MSISDN, null, null, null, null, null, null).getScore());
    }

    @Test
    void deliveryStatusOfAnUnknownNumberAndRefusedArguments() throws Exception {
        CreditInsightOTPSMS otpSms = new CreditInsightOTPSMS(telcoApi(stub, "password"));
        // 84999999999 is expected to be missing from subscribers.csv, so the stub records the
        // request but sends no SMS.
        Consent consent = otpSms.requestConsent(xRequestId(), "84999999999", null, null, null, null, null);
        assertEquals(CreditInsightInternalConsent.DELIVERY_STATUS_NOT_DELIVERED, otpSms.getConsentDeliveryStatus(xRequestId(), consent));

        // A null consent and a Consent without a request id are both expected to be refused with
        // InvalidParamException.
        assertThrows(InvalidParamException.class, () -> otpSms.getConsentDeliveryStatus(xRequestId(), null));
        assertThrows(InvalidParamException.class, () -> otpSms.getConsentDeliveryStatus(xRequestId(), new Consent()));
        // A blank x-request-id is expected to end in TSResponseException rather than
        // InvalidParamException.
        assertThrows(TSResponseException.class, () -> otpSms.getConsentDeliveryStatus(" ", consent));
    }

    @Test
    void scoreWithOtpInOneCall() throws Exception {
        CreditInsightOTPSMS otpSms = new CreditInsightOTPSMS(telcoApi(stub, "password"));
        Consent consent = otpSms.requestConsent(xRequestId(), MSISDN, null, null, null, null, null);
        // "national_id" and "001099012345" must equal the second and third columns of the
        // subscriber row for the stub to report verify as "true".
        CreditInsightDetail detail = otpSms.getCreditScoreWithOtp(xRequestId(), MSISDN, consent.getRequestId(),
                otpSentTo(MSISDN), null, null, "national_id", "001099012345", null, null);
        assertEquals(SCORE, detail.getScore());
        assertEquals("true", detail.getCreditInsight().getVerify());
        assertFalse(detail.getConsent().getConsentId().isEmpty());
        assertTrue(detail.getConsent().getConsentExpiryDate().isAfter(ZonedDateTime.now()));
        // The count is 1 because the stub's with_otp route creates the grant and then uses it
        // within the same call.
        assertEquals(1, detail.getConsent().getUsedCount());
    }

    @Test
    void wrongOtpsUpToTheLimitAndUnknownRequests() throws Exception {
        CreditInsightOTPSMS otpSms = new CreditInsightOTPSMS(telcoApi(stub, "password"));
        Consent consent = otpSms.requestConsent(xRequestId(), MSISDN, null, null, null, null, null);
        String otp = otpSentTo(MSISDN);
        // This is the first wrong try. The stub answers HTTP 200 with verdict incorrect_otp, and
        // the test expects that verdict in the exception's message.
        TSResponseException wrongInOneCall = assertThrows(TSResponseException.class, () -> otpSms.getCreditScoreWithOtp(
                xRequestId(), MSISDN, consent.getRequestId(), "wrong", null, null, null, null, null, null));
        assertTrue(wrongInOneCall.getMessage().contains(CreditInsightOTPSMS.OTP_VERIFICATION_INCORRECT_OTP));

        consent.setOtp("wrong");
        // These are wrong tries two and three, and verifyConsent reports them through the consent
        // status rather than throwing. After them the request's count equals the stub's limit of
        // 3.
        otpSms.verifyConsent(xRequestId(), consent);
        otpSms.verifyConsent(xRequestId(), consent);
        assertEquals(CreditInsightOTPSMS.OTP_VERIFICATION_INCORRECT_OTP, consent.getConsentStatus().getVerdict());
        consent.setOtp(otp);
        // Once three wrong tries are recorded, even the right OTP gets limit_exceeded, because the
        // stub checks the count before comparing the OTP.
        assertEquals(CreditInsightOTPSMS.OTP_VERIFICATION_LIMIT_EXCEEDED,
                otpSms.verifyConsent(xRequestId(), consent).getConsentStatus().getVerdict());
        // A Consent with nothing set is expected to come back with verdict record_not_found
        // instead of an exception.
        assertEquals(CreditInsightOTPSMS.OTP_VERIFICATION_RECORD_NOT_FOUND,
                otpSms.verifyConsent(xRequestId(), new Consent()).getConsentStatus().getVerdict());
    }

    @Test
    void smsConsentAcceptedOnThePhoneGivesAScore() throws Exception {
        CreditInsightSMS sms = new CreditInsightSMS(telcoApi(stub, "password"));
        Consent consent = sms.requestConsent(xRequestId(), MSISDN, null, null, null, null, null);
        // The consent SMS asks the borrower to reply YES or NO.
        assertTrue(lastMessageTo(MSISDN).contains("YES"));
        assertEquals(CreditInsightInternalConsent.DELIVERY_STATUS_DELIVERED, sms.getConsentDeliveryStatus(xRequestId(), consent));
        // Until a reply comes, the stub keeps the response status at waiting.
        assertEquals(CreditInsightSMS.SMS_VERIFICATION_WAITING, sms.verifyConsent(xRequestId(), consent).getResponseStatus());

        // The borrower answers YES: the stub marks the newest waiting consent request of this
        // number accepted and creates its grant.
        stub.reply(MSISDN, true);
        assertEquals(CreditInsightSMS.SMS_VERIFICATION_ACCEPTED, sms.verifyConsent(xRequestId(), consent).getResponseStatus());
        assertFalse(consent.getConsentId().isEmpty());
        assertEquals(SCORE, sms.getCreditScoreInternalConsent(xRequestId(), MSISDN, null, null, null, null, null, null).getScore());
    }

    @Test
    void noScoreWithoutALiveConsent() throws Exception {
        CreditInsightSMS sms = new CreditInsightSMS(telcoApi(stub, "password"));
        // No grant exists yet, so the stub refuses the score with HTTP 403.
        assertThrows(TSResponseException.class,
                () -> sms.getCreditScoreInternalConsent(xRequestId(), MSISDN, null, null, null, null, null, null));

        Consent consent = sms.requestConsent(xRequestId(), MSISDN, null, null, null, null, null);
        // A NO reply creates no grant, so the score below is still refused.
        stub.reply(MSISDN, false);
        assertEquals(CreditInsightSMS.SMS_VERIFICATION_REJECTED, sms.verifyConsent(xRequestId(), consent).getResponseStatus());
        assertThrows(TSResponseException.class,
                () -> sms.getCreditScoreInternalConsent(xRequestId(), MSISDN, null, null, null, null, null, null));
    }

    @Test
    void expiredTokenIsRenewedAndTheCallSentAgain() throws Exception {
        // Tokens from this server live 1 second.
        StubServer shortLived = new StubServer(0, "user_name", "password", 1, "stubs");
        try {
            TelcoApi api = telcoApi(shortLived, "password");
            CreditInsightOTPSMS otpSms = new CreditInsightOTPSMS(api);
            Consent consent = otpSms.requestConsent(xRequestId(), MSISDN, null, null, null, null, null);
            String firstToken = api.getUser().getAccessToken();
            // Sleeping 1.5 s passes the 1000 ms lifetime, so the next call gets 401 expired_token.
            // The test expects the library to log in again and resend, which gives a new token.
            Thread.sleep(1500);
            assertEquals(CreditInsightInternalConsent.DELIVERY_STATUS_DELIVERED, otpSms.getConsentDeliveryStatus(xRequestId(), consent));
            assertNotEquals(firstToken, api.getUser().getAccessToken());
        } finally {
            shortLived.stop();
        }
    }

    @Test
    void wrongCredentialsEndInTheServersMessage() throws Exception {
        // The wrong password makes the stub's login answer 401 with verdict unknown_authorization.
        CreditInsightContract contract = new CreditInsightContract(telcoApi(stub, "wrong"));
        TSResponseException e = assertThrows(TSResponseException.class, () -> contract.getCreditScoreExternalConsent(
                xRequestId(), MSISDN, "123456", null, null, null, null, null, null, null));
        assertEquals(401, e.getResponse().getHttpStatus());
        // The exception's message is expected to be the message field of the server's JSON answer.
        assertEquals(e.getResponse().getResponseJson().get("message").getAsString(), e.getMessage());
    }

    @Test
    void getThatCannotConnectIsRetriedWithTheGivenPolicy() throws Exception {
        int closedPort;
        // The socket is bound and then closed, so nothing listens on the port and connections to
        // it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        RetryPolicy<Object> policy = new RetryPolicyBuilder().createRetryPolicy(2, 1, 2, 2);
        AtomicInteger retries = new AtomicInteger();
        // The counter goes up on each retry the policy runs. The test expects two retries before
        // the ClientHandlerException reaches the caller.
        policy.onRetry(event -> retries.incrementAndGet());
        CreditInsightOTPSMS otpSms = new CreditInsightOTPSMS(
                new TelcoApi(config("http://127.0.0.1:" + closedPort, "password"), policy));
        // Consent(1) carries a request id, so the argument checks pass and a network request is
        // actually attempted.
        assertThrows(ClientHandlerException.class, () -> otpSms.getConsentDeliveryStatus(xRequestId(), new Consent(1)));
        assertEquals(2, retries.get());
    }

    @Test
    void decryptNeedsTheClientsPrivateKey() throws Exception {
        // The text is encrypted with the client public key, as the stub does for scores.
        String encrypted = EncryptDecryptUtil.encryptText(SCORE, key("client_public"));
        CreditInsight insight = new CreditInsight(1, encrypted, "true");
        // A telco private key cannot decrypt text encrypted for the client, and the library is
        // expected to report that failure as InvalidParamException, as it does for text that is
        // not a ciphertext.
        assertThrows(InvalidParamException.class, () -> insight.decrypt(encrypted, key("telco1_private")));
        assertThrows(InvalidParamException.class, () -> insight.decrypt("not a ciphertext", key("client_private")));
        assertEquals(SCORE, insight.decrypt(encrypted, key("client_private")));
    }

    private static TelcoApi telcoApi(StubServer server, String password) throws IOException {
        return new TelcoApi(config(url(server), password), null);
    }

    private static AppConfig config(String url, String password) throws IOException {
        // The password is a parameter so one test can log in with a wrong one; the client private
        // key is the one that decrypts scores.
        Client client = new Client(key("client_private"), "client_code", "user_name", password);
        List<TelcoPublicKey> telcoKeys = new ArrayList<>();
        // These public keys pair with the telco1 and telco2 private keys the stub loads, so it can
        // decrypt the MSISDN under either code.
        telcoKeys.add(new TelcoPublicKey("telco1", key("telco1_public")));
        telcoKeys.add(new TelcoPublicKey("telco2", key("telco2_public")));
        // The stub's address is passed for both URL arguments, because the stub answers the login
        // and score routes on one port.
        return new AppConfig(url, url, client, telcoKeys);
    }

    private static String url(StubServer server) {
        return "http://127.0.0.1:" + server.getPort();
    }

    private static String key(String name) throws IOException {
        // The path is relative, and the PEM header and footer lines are kept because the key
        // decoding strips them.
        return FileUtils.readFileToString(new File("stubs/keys/" + name + ".pem"), StandardCharsets.UTF_8);
    }

    private static String xRequestId() {
        // A new random UUID is made for each call, so every request carries its own x-request-id.
        return UUID.randomUUID().toString();
    }

    private String lastMessageTo(String msisdn) {
        List<String> messages = stub.messagesTo(msisdn);
        // If the number has had no SMS, the list is empty and get(-1) throws
        // IndexOutOfBoundsException.
        return messages.get(messages.size() - 1);
    }

    private String otpSentTo(String msisdn) {
        // The first run of six digits is taken; in the OTP text that is the code itself. The
        // assertTrue fails the test cleanly instead of letting group() throw.
        Matcher otp = Pattern.compile("\\d{6}").matcher(lastMessageTo(msisdn));
        assertTrue(otp.find());
        return otp.group();
    }
}
