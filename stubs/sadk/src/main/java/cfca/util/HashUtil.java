/* Stand-in for the CFCA SADK's HashUtil: the SM2 message digest e = SM3(Z || M). */
package cfca.util;

import cfca.internal.tool.BigIntegerUtil;
import cfca.internal.tool.SM2Support;

import java.math.BigInteger;

import org.bouncycastle.crypto.digests.SM3Digest;

public class HashUtil {

    /** Z = SM3(ENTL || userId || a || b || xG || yG || x || y), then e = SM3(Z || data). */
    public static byte[] sm2HashMessageWithZValue_BC(byte[] userId, byte[] data, BigInteger x, BigInteger y) {
        SM3Digest digest = new SM3Digest();
        int bits = userId.length * 8;
        digest.update((byte) (bits >> 8));
        digest.update((byte) bits);
        digest.update(userId, 0, userId.length);
        update(digest, SM2Support.CURVE.getCurve().getA().toBigInteger());
        update(digest, SM2Support.CURVE.getCurve().getB().toBigInteger());
        update(digest, SM2Support.DOMAIN.getG().getAffineXCoord().toBigInteger());
        update(digest, SM2Support.DOMAIN.getG().getAffineYCoord().toBigInteger());
        update(digest, x);
        update(digest, y);
        byte[] z = new byte[32];
        digest.doFinal(z, 0);

        digest.update(z, 0, z.length);
        digest.update(data, 0, data.length);
        byte[] e = new byte[32];
        digest.doFinal(e, 0);
        return e;
    }

    private static void update(SM3Digest digest, BigInteger n) {
        byte[] b = BigIntegerUtil.asUnsigned32ByteArray(n);
        digest.update(b, 0, b.length);
    }
}
