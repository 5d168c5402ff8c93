/* Stand-in for the CFCA SADK's SM2PrivateKey: d with its public point. */
package cfca.sm2.signature;

import cfca.internal.tool.BigIntegerUtil;

import java.math.BigInteger;
import java.security.PrivateKey;

public class SM2PrivateKey implements PrivateKey {

    private final BigInteger d;
    private final SM2PublicKey publicKey;

    public SM2PrivateKey(BigInteger d, SM2PublicKey publicKey) {
        this.d = d;
        this.publicKey = publicKey;
    }

    public BigInteger getD() {
        return d;
    }

    public SM2PublicKey getSM2PublicKey() {
        return publicKey;
    }

    /** d||x||y, 32 bytes each. */
    public byte[] getD_pubKey_Bytes() {
        byte[] out = new byte[96];
        System.arraycopy(BigIntegerUtil.asUnsigned32ByteArray(d), 0, out, 0, 32);
        System.arraycopy(publicKey.getPubX(), 0, out, 32, 32);
        System.arraycopy(publicKey.getPubY(), 0, out, 64, 32);
        return out;
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return getD_pubKey_Bytes();
    }
}
