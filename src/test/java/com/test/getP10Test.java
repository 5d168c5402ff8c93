/*
 * Checks that getP10.swHsmGeneratsSM2PKCS10RequestByDn builds a PKCS#10 request from the SW HSM
 * internal key at index 5. The method only prints its result, so the test swaps System.out for a
 * buffer, takes the last printed line as the Base64 request, and checks the subject, the public
 * key point and the signature against the key that SWHsmUtil.genInternalKey(5) gives.
 */
package com.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.org.bouncycastle.asn1.pkcs.CertificationRequest;
import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2.signature.SM2PublicKey;
import cfca.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import seltavo.plus.util.CFCASDKUtil;
import seltavo.plus.util.SWHsmUtil;

class getP10Test {

    /** The printed PKCS#10 carries the SW HSM index key and the DN, and verifies under that key. */
    @Test
    void swHsmP10HoldsTheIndexKey() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            getP10.swHsmGeneratsSM2PKCS10RequestByDn("CN=sw,O=Security,C=CN", 5);
        } finally {
            // Restoring System.out in finally keeps a failure from leaving later output in the
            // buffer.
            System.setOut(out);
        }
        // Splitting on \R handles both \n and \r\n endings before the last line is taken.
        String[] lines = printed.toString().trim().split("\\R");
        CertificationRequest p10 = CertificationRequest.getInstance(Base64.decode(lines[lines.length - 1]));
        assertEquals("CN=sw,O=Security,C=CN", p10.getCertificationRequestInfo().getSubject().toString());
        byte[] point = p10.getCertificationRequestInfo().getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        String indexKey = SWHsmUtil.genInternalKey(5).getPublic().toString();
        // The key data is an uncompressed point: the 04 prefix followed by the hex that
        // genInternalKey's public key prints as.
        assertEquals("04" + indexKey, Hex.toHexString(point));
        SM2PublicKey pub = new SM2PublicKey(Hex.decode(indexKey));
        // A PKCS#10 signature covers the DER of the request info, so that is what is verified.
        assertTrue(CFCASDKUtil.verifySign(pub, p10.getCertificationRequestInfo().getEncoded("DER"), p10.getSignature().getBytes(),
                "1234567812345678".getBytes()));
    }
}
