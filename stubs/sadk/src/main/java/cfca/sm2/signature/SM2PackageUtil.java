/* Stand-in for the CFCA SADK's SM2PackageUtil: SM2 signing and checking of a given digest e. */
package cfca.sm2.signature;

import cfca.internal.tool.BigIntegerUtil;
import cfca.internal.tool.SM2Support;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;

import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;

public class SM2PackageUtil {

    /** Signs e as it is (no further hashing); the signature is r||s, 32 bytes each. */
    public static byte[] encrypt_BC(byte[] e, SM2PrivateKey priKey) {
        BigInteger n = SM2Support.DOMAIN.getN();
        BigInteger d = priKey.getD();
        BigInteger eInt = new BigInteger(1, e);
        while (true) {
            BigInteger k = new BigInteger(n.bitLength(), SM2Support.RANDOM);
            if (k.signum() == 0 || k.compareTo(n) >= 0) {
                continue;
            }
            ECPoint p = SM2Support.DOMAIN.getG().multiply(k).normalize();
            BigInteger r = eInt.add(p.getAffineXCoord().toBigInteger()).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() == 0) {
                continue;
            }
            byte[] rs = new byte[64];
            System.arraycopy(BigIntegerUtil.asUnsigned32ByteArray(r), 0, rs, 0, 32);
            System.arraycopy(BigIntegerUtil.asUnsigned32ByteArray(s), 0, rs, 32, 32);
            return rs;
        }
    }

    /** Checks the 64-byte r||s over the given e. */
    public static boolean verifySignature_BC(byte[] e, byte[] rs, PublicKey pubKey) {
        if (rs == null || rs.length != 64) {
            return false;
        }
        BigInteger n = SM2Support.DOMAIN.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(rs, 0, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(rs, 32, 64));
        if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint q = ((SM2PublicKey) pubKey).getPoint();
        ECPoint p = ECAlgorithms.sumOfTwoMultiplies(SM2Support.DOMAIN.getG(), s, q, t).normalize();
        if (p.isInfinity()) {
            return false;
        }
        return new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }
}
