/*
 * Checks that an SW HSM index key signs in a form the SwxaJCE provider verifies, and decrypts SM2
 * ciphertext made with its public key.
 */
package seltavo.plus.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.sm2.envelope.SM2SymmetricCryptoUtil;

import java.security.KeyPair;
import java.security.Signature;

import org.junit.jupiter.api.Test;

class SWHsmUtilTest {

    @Test
    void indexKeySignsAndDecrypts() throws Exception {
        KeyPair kp = SWHsmUtil.genInternalKey(3);
        // Repeated calls for one index return the same public key object.
        assertSame(kp.getPublic(), SWHsmUtil.genInternalKey(3).getPublic());

        byte[] sig = SWHsmUtil.sign(kp, "data".getBytes());
        // The signature is 64 bytes, and the provider's SM3WithSM2 verifier accepts it directly.
        assertEquals(64, sig.length);
        Signature verifier = Signature.getInstance("SM3WithSM2", "SwxaJCE");
        verifier.initVerify(kp.getPublic());
        verifier.update("data".getBytes());
        assertTrue(verifier.verify(sig));

        byte[] cipher = SM2SymmetricCryptoUtil.sm2Encrypt(true, kp.getPublic(), "key material".getBytes());
        assertArrayEquals("key material".getBytes(), SWHsmUtil.decrypt(3, cipher));
        // Decrypting with another index gives null rather than throwing.
        assertNull(SWHsmUtil.decrypt(4, cipher));
    }
}
