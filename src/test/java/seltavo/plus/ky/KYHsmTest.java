/*
 * Tests the KY HSM client end to end. Stubs.startKY starts the KY service once before any test,
 * and one UapCallApiHandler built from conf/ is shared by all tests. The handler's call_E170 to
 * call_E173 return reply XML, which KYXmlUtil.parseXmlString turns into a KYMessage whose head and
 * body are checked. The other tests cover the pieces without the service: request XML round trips,
 * the null result when nothing listens, the samples KYXmlTest prints, and KYCmd's length-prefixed
 * format.
 */
package seltavo.plus.ky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import seltavo.plus.stub.Stubs;
import seltavo.plus.util.CFCASDKUtil;
import seltavo.plus.util.UapCallApiHandler;

class KYHsmTest {

    static UapCallApiHandler handler;

    @BeforeAll
    static void start() throws Exception {
        Stubs.startKY();
        handler = new UapCallApiHandler("conf/");
    }

    static KYMessage parse(String resp) throws Exception {
        return KYXmlUtil.parseXmlString(resp);
    }

    @Test
    void signThenVerifyByKeyName() throws Exception {
        KYMessage signed = parse(handler.call_E170("u1", "1000123456", "123456"));
        assertEquals("000000", signed.getHead().getResponseCode());
        // Replies carry transFlag 0, while request heads built by KYHead carry 1.
        assertEquals("0", signed.getHead().getTransFlag());
        String sign = signed.getBody().getSign();
        assertEquals(128, sign.length());

        assertEquals("000000", parse(handler.call_E171("u2", "1000123456", "123456", "1", sign, null)).getHead().getResponseCode());
        // Changing only the first character, to B if it was A and to A otherwise, guarantees a
        // different signature, so verification must give a code other than 000000.
        String changed = (sign.charAt(0) == 'A' ? "B" : "A") + sign.substring(1);
        KYMessage bad = parse(handler.call_E171("u3", "1000123456", "123456", "1", changed, null));
        assertNotEquals("000000", bad.getHead().getResponseCode());
    }

    @Test
    void verifyWithAGivenPublicKey() throws Exception {
        // Derived from the handler's own private key, so mode 2 can verify the E170 signature with
        // it.
        String pubK = CFCASDKUtil.getKeyStringBySM2(CFCASDKUtil.getSM2PrivateKey(handler.getPRIKEY()).getSM2PublicKey());
        String sign = parse(handler.call_E170("u1", "1000123456", "abc")).getBody().getSign();
        assertEquals("000000", parse(handler.call_E171("u2", "1000123456", "abc", "2", sign, pubK)).getHead().getResponseCode());
    }

    @Test
    void encryptThenDecryptInBothModes() throws Exception {
        String pubK = CFCASDKUtil.getKeyStringBySM2(CFCASDKUtil.getSM2PrivateKey(handler.getPRIKEY()).getSM2PublicKey());
        for (String mode : new String[] {"1", "2"}) {
            // Mode 1 passes no key and mode 2 the public key; both ciphertexts must decrypt
            // through E173.
            String cipher = parse(handler.call_E172("u1", "明文 plain", mode, "2".equals(mode) ? pubK : null)).getBody().getCipherData();
            KYMessage plain = parse(handler.call_E173("u2", cipher));
            assertEquals("000000", plain.getHead().getResponseCode());
            // The plain data comes back as upper-case hex of the text's GBK bytes, not as the text
            // itself.
            assertEquals(new String(cfca.org.bouncycastle.util.encoders.Hex.encode("明文 plain".getBytes("GBK"))).toUpperCase(),
                    plain.getBody().getPlainData());
        }
    }

    @Test
    void requestsRoundTripThroughTheirXml() throws Exception {
        KYHead head = new KYHead("E171", "TEST", "03", "127.0.0.1", "u1");
        assertEquals(14, head.getTransTime().length());
        // One head object is reused for all four requests; only the bodies differ.
        KYMessage[] reqs = {KYMsgUtil.createE170Req(head, "k", "03", "id", "12"),
                KYMsgUtil.createE171Req(head, "2", "k", "03", "id", "12", "ab"),
                KYMsgUtil.createE172Req(head, "1", "k", "12"),
                KYMsgUtil.createE173Req(head, "k", "abcd")};
        for (KYMessage req : reqs) {
            KYMessage back = parse(req.toXML());
            // Compared through toString, which lists every field, so a field lost or renamed in
            // the XML fails here.
            assertEquals(req.getHead().toString(), back.getHead().toString());
            assertEquals(req.getBody().toString(), back.getBody().toString());
        }
        // The data is stored as hex of its bytes: 12 becomes 3132.
        assertEquals("3132", reqs[0].getBody().getData());
        assertEquals("SM2", reqs[1].getBody().getAlgorithmID());
        assertNull(reqs[2].getBody().getAlgorithmID());
        // cipherDataLen is filled with the cipher text's character count: abcd gives 4.
        assertEquals("4", reqs[3].getBody().getCipherDataLen());

        KYMessage headOnly = new KYMessage();
        headOnly.setHead(head);
        // A message without a body writes no body element, so parsing gives a null body.
        assertNull(parse(headOnly.toXML()).getBody());
        assertNull(parse(KYXmlTest.getE171Resp()).getBody());
    }

    @Test
    void noHsmListeningGivesNull() throws Exception {
        // Binding port 0 and closing the socket gives a port that was free a moment ago, on which
        // nothing listens.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        KYMessage req = KYMsgUtil.createE173Req(new KYHead("E173", "TEST", "03", "127.0.0.1", "u"), "k", "00");
        // A refused connection makes sendReqAndGetResp return null rather than throw.
        assertNull(KYMsgUtil.sendReqAndGetResp("127.0.0.1", port, req.toXML()));
    }

    @Test
    void samplesPrintTheirRoundTrip() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            KYXmlTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        // Splitting yields one more part than there are matches, hence the minus one: eight heads
        // and seven bodies are printed.
        assertEquals(8, text.split("KYHead\\{").length - 1);
        assertEquals(7, text.split("KYBody\\{").length - 1);
    }

    @Test
    void commandItemsAreLengthPrefixed() {
        KYCmd cmd = new KYCmd();
        cmd.addHeadCmd("ab", "xyz");
        cmd.addBodyCmd("keyName", "03.UAPMSG01.SM2");
        cmd.addBodyCmd("data", "");
        // Names carry a two-digit length, as in 02ab and 07keyName, and values a four-digit one:
        // 0003xyz, 0015 for the 15-character key name, and 0000 for the empty data; head items
        // come before body items.
        assertEquals("V0012" + "01" + "04head" + "02" + "04body" + "02ab0003xyz" + "07keyName001503.UAPMSG01.SM2" + "04data0000",
                cmd.toString());
    }
}
