/* Stand-in for the CFCA SADK's KeyUtil: SM2 key pairs on sm2p256v1. */
package cfca.util;

import cfca.internal.tool.SM2Support;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2.signature.SM2PublicKey;
import cfca.sm2rsa.common.Mechanism;
import cfca.util.cipher.lib.Session;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Arrays;

import org.bouncycastle.math.ec.ECPoint;

public class KeyUtil {

    /**
     * Mechanism and session are ignored: the pair always comes from SecureRandom here, whereas the
     * SADK generates it through the session.
     */
    public static KeyPair generateSM2KeyPair(Mechanism mechanism, Session session) {
        BigInteger n = SM2Support.DOMAIN.getN();
        BigInteger d;
        do {
            d = new BigInteger(n.bitLength(), SM2Support.RANDOM);
        } while (d.signum() == 0 || d.compareTo(n.subtract(BigInteger.ONE)) >= 0);
        ECPoint q = SM2Support.DOMAIN.getG().multiply(d).normalize();
        SM2PublicKey pub = new SM2PublicKey(Arrays.copyOfRange(q.getEncoded(false), 1, 65));
        return new KeyPair(pub, new SM2PrivateKey(d, pub));
    }

    public static SM2PrivateKey getSM2PrivateKey(byte[] d, byte[] x, byte[] y) {
        return new SM2PrivateKey(new BigInteger(1, d), getSM2PublicKey(x, y));
    }

    public static SM2PublicKey getSM2PublicKey(byte[] x, byte[] y) {
        byte[] xy = new byte[64];
        System.arraycopy(x, 0, xy, 0, 32);
        System.arraycopy(y, 0, xy, 32, 32);
        return new SM2PublicKey(xy);
    }
}
