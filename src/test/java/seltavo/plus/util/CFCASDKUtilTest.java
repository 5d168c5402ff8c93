/*
 * Exercises CFCASDKUtil's SM2 routines end to end with the application key and certificate from
 * conf/BkraCert.properties: key generation and parsing, PKCS#10 requests, raw and PKCS#7
 * signatures, plain and signed-and-enveloped messages, and envelopes to and from SW HSM index
 * keys. Envelope writers return hex, which the tests decode to DER before opening. Openers report
 * through a map whose success entry turns false, rather than throwing, on a bad signature, user id
 * or signing time.
 */
package seltavo.plus.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.org.bouncycastle.asn1.ASN1Sequence;
import cfca.org.bouncycastle.asn1.ASN1TaggedObject;
import cfca.org.bouncycastle.asn1.cms.EncryptedContentInfo;
import cfca.org.bouncycastle.asn1.pkcs.CertificationRequest;
import cfca.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2.signature.SM2PublicKey;
import cfca.util.Base64;
import cfca.x509.certificate.X509Cert;

import com.test.getP10;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import seltavo.plus.stub.RaStub;
import seltavo.plus.stub.Stubs;

class CFCASDKUtilTest {

    /**
     * SM2 user id that checkP10 verifies under, and that the attached PKCS#7 test expects
     * sm2VerifyAttach to accept.
     */
    static final String DEFAULT_ID = "1234567812345678";

    static String appKey() throws Exception {
        return Stubs.load("conf/BkraCert.properties").getProperty("cert.prikey");
    }

    static X509Cert appCert() throws Exception {
        return CFCASDKUtil.getX509Cert(Base64.decode(Stubs.load("conf/BkraCert.properties").getProperty("cert.appcert")));
    }

    /** The PKCS#10 parses, names the DN, and its signature verifies under its own key. */
    static SM2PublicKey checkP10(String base64, String dn) throws Exception {
        CertificationRequest p10 = CertificationRequest.getInstance(Base64.decode(base64));
        assertEquals(dn, p10.getCertificationRequestInfo().getSubject().toString());
        byte[] spki = p10.getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded("DER");
        byte[] xy = new byte[64];
        // The key's bit string is an uncompressed point: a 0x04 byte, then 32-byte X and Y.
        // Copying 64 bytes from index 1 drops that prefix.
        System.arraycopy(SubjectPublicKeyInfo.getInstance(spki).getPublicKeyData().getBytes(), 1, xy, 0, 64);
        SM2PublicKey pub = new SM2PublicKey(xy);
        // The request carries a DER SEQUENCE of r and s. asn1ToRS turns it into the 64-byte form
        // that sign returns and verifySign takes.
        byte[] rs = Tool.asn1ToRS(p10.getSignature().getBytes());
        // Verifying under DEFAULT_ID means every generator tested must sign its request with that
        // user id.
        assertTrue(CFCASDKUtil.verifySign(pub, p10.getCertificationRequestInfo().getEncoded("DER"), rs, DEFAULT_ID.getBytes()));
        return pub;
    }

    @Test
    void createKeyGivesAMatchingPair() throws Exception {
        Map<String, String> key = CFCASDKUtil.createKey();
        assertEquals(192, key.get("privateKey").length());
        SM2PrivateKey pri = CFCASDKUtil.getSM2PrivateKey(key.get("privateKey"));
        // The public key derived from the parsed private key must print as the returned publicKey,
        // which shows that the two map entries belong together.
        assertEquals(key.get("publicKey"), CFCASDKUtil.getKeyStringBySM2(pri.getSM2PublicKey()));
    }

    @Test
    void p10sVerifyUnderTheirOwnKey() throws Exception {
        String dn = "CN=p10,O=Security,C=CN";
        // Three generators must pass the same check: a fresh key pair, a given private key whose
        // public half must come back unchanged, and the separate getP10 helper.
        Map<String, String> fresh = CFCASDKUtil.generateSM2PKCS10RequestByDn(dn);
        checkP10(fresh.get("p10"), dn);
        // Here the map's publicKey is compared in the getKeyString form, whereas createKey's is
        // compared in the getKeyStringBySM2 form.
        assertEquals(fresh.get("publicKey"), CFCASDKUtil.getKeyString(CFCASDKUtil.getSM2PrivateKey(fresh.get("privateKey")).getSM2PublicKey()));

        SM2PrivateKey given = CFCASDKUtil.getSM2PrivateKey(appKey());
        SM2PublicKey pub = checkP10(CFCASDKUtil.generateSM2PKCS10RequestByDn(dn, given).get("p10"), dn);
        assertEquals(CFCASDKUtil.getKeyStringBySM2(given.getSM2PublicKey()), CFCASDKUtil.getKeyStringBySM2(pub));

        checkP10(getP10.generateSM2PKCS10RequestByDn(dn).get("p10"), dn);
    }

    @Test
    void signVerifiesUnderTheSameUserIdOnly() throws Exception {
        SM2PrivateKey pri = CFCASDKUtil.getSM2PrivateKey(appKey());
        byte[] data = "123456".getBytes();
        // SM2 hashes the signer's user id together with the message. The 64-byte signature made
        // under 1000123456 therefore verifies only when the verifier passes the same id.
        byte[] rs = CFCASDKUtil.sign(pri, data, "1000123456".getBytes());
        assertEquals(64, rs.length);
        assertTrue(CFCASDKUtil.verifySign(pri.getSM2PublicKey(), data, rs, "1000123456".getBytes()));
        assertFalse(CFCASDKUtil.verifySign(pri.getSM2PublicKey(), data, rs, DEFAULT_ID.getBytes()));
    }

    @Test
    void attachedP7VerifiesUnderTheDefaultUserId() throws Exception {
        SM2PrivateKey pri = CFCASDKUtil.getSM2PrivateKey(appKey());
        byte[] p7 = CFCASDKUtil.p7SignMessageAttach("SM3withSM2", "source".getBytes(), pri, appCert(), DEFAULT_ID);
        // sm2VerifyAttach is given no user id. The pair of cases shows it accepts the DEFAULT_ID
        // signature and refuses the one made under 1000123456.
        assertTrue(CFCASDKUtil.sm2VerifyAttach(new String(p7)));
        byte[] other = CFCASDKUtil.p7SignMessageAttach("SM3withSM2", "source".getBytes(), pri, appCert(), "1000123456");
        assertFalse(CFCASDKUtil.sm2VerifyAttach(new String(other)));
    }

    @Test
    void envelopeOpensToTheText() throws Exception {
        String hex = CFCASDKUtil.sm2EnvelopMessage(appCert(), "信封 text");
        String cert = Stubs.load("conf/BkraCert.properties").getProperty("cert.appcert");
        // sm2EnvelopMessage returns hex while the opener takes Base64, hence the hex decode and
        // Base64 encode. The opener also takes the certificate as Base64 text and the private key
        // string, with null as its last argument.
        assertEquals("信封 text", CFCASDKUtil.openSM2EnvelopMessage(cert, Base64.encode(Hex.decode(hex)), appKey(), null));
    }

    @Test
    void signedAndEnvelopedMessageOpensAndAChangedByteFails() throws Exception {
        SM2PrivateKey pri = CFCASDKUtil.getSM2PrivateKey(appKey());
        byte[] source = "<Request>源</Request>".getBytes("UTF-8");
        // Arguments are source, recipient certificate, signer certificate, signer key and signer
        // user id. The application is both sender and receiver here.
        byte[] der = Hex.decode(CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage(source, appCert(), appCert(), pri, "1000123456"));
        // The opener takes the receiver's key and the user id the sender signed under, and returns
        // success plus the decoded source text.
        Map<String, Object> m = CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(pri, der, "1000123456");
        assertEquals(true, m.get("success"));
        assertEquals("<Request>源</Request>", m.get("source"));
        // The same envelope opened under DEFAULT_ID fails, because it was signed under 1000123456.
        assertEquals(false, CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(pri, der, DEFAULT_ID).get("success"));
        assertEquals(true, CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage(der).get("success"));
        // The signing time (the last UTCTime) an hour back: more than fifteen minutes off fails.
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // ISO-8859-1 maps each byte to one char and back, so only the replaced bytes change. (?s)
        // with the greedy .* makes the match land on the last 0x17 (UTCTime) tag whose length byte
        // is 0x0D. That is 13: twelve digits and Z, the same 13 characters the pattern writes, so
        // every DER length stays valid.
        byte[] stale = new String(der, StandardCharsets.ISO_8859_1).replaceFirst("(?s)(.*)\u0017\r\\d{12}Z",
                "$1\u0017\r" + utc.format(new Date(System.currentTimeMillis() - 3600000L))).getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(false, CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(pri, stale, "1000123456").get("success"));
        // stale is a new array, so der still holds the good envelope. Flipping the low bit of its
        // final byte must make opening fail.
        der[der.length - 1] ^= 1;
        assertEquals(false, CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(pri, der, "1000123456").get("success"));
    }

    /** A certificate for the SW HSM's index key, issued by the application key. */
    static X509Cert swCert(int index) throws Exception {
        // The index key's public key prints as hex, which is decoded into an SM2PublicKey.
        // genInternalKey returns the same key for an index on every call, so this certificate
        // matches the key that the SW opener later uses.
        SM2PublicKey swPub = new SM2PublicKey(Hex.decode(SWHsmUtil.genInternalKey(index).getPublic().toString()));
        // RaStub.issue takes the subject DN, the subject key, the issuer name and the issuing key.
        // Here the issuer is the application certificate's subject, signed with the application
        // key.
        return new X509Cert(RaStub.issue("CN=sw" + index + ",O=Security,C=CN", SubjectPublicKeyInfo.getInstance(swPub.getEncoded()),
                appCert().getSubject(), CFCASDKUtil.getSM2PrivateKey(appKey())));
    }

    /** To and from the SW HSM's index key: sealed with its certificate, signed in it. */
    @Test
    void swHsmEnvelopesOpen() throws Exception {
        int index = 7;
        X509Cert swCert = swCert(index);
        SM2PrivateKey pri = CFCASDKUtil.getSM2PrivateKey(appKey());

        // Signed with the application key under a null user id and sealed to index 7's
        // certificate. The SW opener takes only the index.
        byte[] der = Hex.decode(CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage("to sw".getBytes(), swCert, appCert(), pri, null));
        Map<String, Object> m = CFCASDKUtil.openSignedAndEnvelopedEnvelopMessageSW(index, der);
        assertEquals(true, m.get("success"));
        assertEquals("to sw", m.get("source"));

        // This overload signs inside the SW HSM with index 7 and seals to the application
        // certificate, so the application key opens it, again under a null user id.
        byte[] fromSw = Hex.decode(CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage("from sw".getBytes(), appCert(), swCert, index));
        m = CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(pri, fromSw, null);
        assertEquals(true, m.get("success"));
        assertEquals("from sw", m.get("source"));

        String source = "sw to sw, a source longer than one SM4 block";
        // Between two SW keys: signed by index 7, sealed to index 8's certificate and opened with
        // index 8.
        byte[] toOther = Hex.decode(CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage(source.getBytes(), swCert(8), swCert, index));
        m = CFCASDKUtil.openSignedAndEnvelopedEnvelopMessageSW(8, toOther);
        assertEquals(true, m.get("success"));
        assertEquals(source, m.get("source"));
        // One changed byte in the first block of the encrypted content: the opened source no longer verifies.
        ASN1Sequence body = ASN1Sequence.getInstance((ASN1TaggedObject) ASN1Sequence.getInstance(toOther).getObjectAt(1), true);
        // The DER is a ContentInfo whose second element is the explicit [0] content. In
        // SignedAndEnvelopedData, element index 3 is the EncryptedContentInfo, whose octets are
        // the ciphertext.
        byte[] content = EncryptedContentInfo.getInstance(body.getObjectAt(3)).getEncryptedContent().getOctets();
        int at = 0;
        // Slides over the whole encoding to find where the ciphertext bytes begin.
        while (!Arrays.equals(Arrays.copyOfRange(toOther, at, at + content.length), content)) {
            at++;
        }
        toOther[at] ^= 1;
        assertEquals(false, CFCASDKUtil.openSignedAndEnvelopedEnvelopMessageSW(8, toOther).get("success"));
    }

    @Test
    void certificateExtensionsAndKeyConversions() throws Exception {
        String certB64 = Stubs.load("conf/BkraCert.properties").getProperty("cert.appcert");
        // Only checks that parsing the extensions of the decoded certificate throws nothing.
        CFCASDKUtil.getCertExtensionsData(Base64.decode(certB64));

        SM2PrivateKey pri = CFCASDKUtil.getSM2PrivateKey(appKey());
        // HelpUapUtil must parse the same private key string to the same key bytes.
        assertArrayEquals(pri.getD_pubKey_Bytes(), HelpUapUtil.getPrivateKey(appKey()).getD_pubKey_Bytes());
        String pubHex = CFCASDKUtil.getKeyStringBySM2(pri.getSM2PublicKey());
        PublicKey fromCert = CFCASDKUtil.getPublicKey(appCert());
        // The public key read from the certificate object, from its DER bytes and from the hex
        // string must all print as the private key's public half.
        assertEquals(pubHex, CFCASDKUtil.getKeyStringBySM2((SM2PublicKey) fromCert));
        assertEquals(pubHex, CFCASDKUtil.getKeyStringBySM2((SM2PublicKey) CFCASDKUtil.getPublicKey(Base64.decode(certB64))));
        assertEquals(pubHex, CFCASDKUtil.getKeyStringBySM2((SM2PublicKey) CFCASDKUtil.getPublicKey(pubHex)));
        assertEquals(CFCASDKUtil.getKeyString(fromCert), CFCASDKUtil.getKeyString(pri.getSM2PublicKey()));
    }
}
