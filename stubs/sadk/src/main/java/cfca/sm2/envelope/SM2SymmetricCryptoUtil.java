/* Stand-in for the CFCA SADK's SM2SymmetricCryptoUtil: SM4 keys and ciphers, and SM2 encryption of C1||C2||C3. */
package cfca.sm2.envelope;

import cfca.internal.tool.SM2Support;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2.signature.SM2PublicKey;
import cfca.sm2rsa.common.Mechanism;
import cfca.sm2rsa.common.PKIException;

import java.security.Key;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;

public class SM2SymmetricCryptoUtil {

    /** A new SM4 key, 16 random bytes. */
    public static byte[] generateSecretKey() {
        byte[] key = new byte[16];
        SM2Support.RANDOM.nextBytes(key);
        return key;
    }

    /**
     * SM2 encryption with a public key, or decryption with a private key. The cipher text is
     * C1||C2||C3, C1 being x||y of the point (64 bytes, no 04 prefix) and C3 the SM3 value.
     */
    public static byte[] sm2Encrypt(boolean encrypt, Key key, byte[] data) throws PKIException {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
            if (encrypt) {
                ECPublicKeyParameters pub = new ECPublicKeyParameters(((SM2PublicKey) key).getPoint(), SM2Support.DOMAIN);
                engine.init(true, new ParametersWithRandom(pub, SM2Support.RANDOM));
                byte[] out = engine.processBlock(data, 0, data.length);
                return Arrays.copyOfRange(out, 1, out.length);
            }
            engine.init(false, new ECPrivateKeyParameters(((SM2PrivateKey) key).getD(), SM2Support.DOMAIN));
            byte[] in = new byte[data.length + 1];
            in[0] = 0x04;
            System.arraycopy(data, 0, in, 1, data.length);
            return engine.processBlock(in, 0, in.length);
        } catch (Exception e) {
            throw new PKIException("850301", "SM2 " + (encrypt ? "encryption" : "decryption") + " failed", e);
        }
    }

    /** SM4 in the mode that the mechanism names; only "SM4/ECB/PKCS7Padding" is served here. */
    public static byte[] cryptoUtil(boolean unused, boolean encrypt, byte[] key, byte[] data, Mechanism mechanism) throws PKIException {
        if (!"SM4/ECB/PKCS7Padding".equals(mechanism.getMechanismType())) {
            throw new PKIException("unsupported mechanism: " + mechanism.getMechanismType());
        }
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
            cipher.init(encrypt, new KeyParameter(key));
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            len += cipher.doFinal(out, len);
            return Arrays.copyOf(out, len);
        } catch (Exception e) {
            throw new PKIException("850302", "SM4 " + (encrypt ? "encryption" : "decryption") + " failed", e);
        }
    }
}
