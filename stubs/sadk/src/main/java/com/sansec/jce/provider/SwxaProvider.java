/*
 * Stand-in for the Sansec HSM's JCE provider "SwxaJCE" (a device: this keeps its keys in memory).
 * KeyPairGenerator "SM2": initialize(index << 16) picks an internal key by index, made on first
 * use and the same for the life of the JVM. Signature "SM3WithSM2": SM2 with SM3 and Z under the
 * default user id 1234567812345678, raw r||s. Cipher "SM2": SM2 encryption of C1||C2||C3.
 */
package com.sansec.jce.provider;

import cfca.internal.tool.Mechanism_Inside;
import cfca.internal.tool.SM2Support;
import cfca.sm2.envelope.SM2SymmetricCryptoUtil;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2.signature.SM2PublicKey;
import cfca.util.KeyUtil;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;

public class SwxaProvider extends Provider {

    private static final Map<Integer, KeyPair> INTERNAL_KEYS = new ConcurrentHashMap<Integer, KeyPair>();

    public SwxaProvider() {
        super("SwxaJCE", "1.0", "Sansec HSM stand-in");
        put("KeyPairGenerator.SM2", InternalKeyPairGenerator.class.getName());
        put("Signature.SM3WithSM2", SM3WithSM2.class.getName());
        put("Cipher.SM2", SM2Cipher.class.getName());
    }

    public static final class InternalKeyPairGenerator extends KeyPairGeneratorSpi {

        private int index;

        public void initialize(int keysize, SecureRandom random) {
            this.index = keysize >> 16;
        }

        public KeyPair generateKeyPair() {
            return INTERNAL_KEYS.computeIfAbsent(index, i -> KeyUtil.generateSM2KeyPair(new Mechanism_Inside("SM2"), null));
        }
    }

    public static final class SM3WithSM2 extends SignatureSpi {

        private final SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);

        protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
            if (!(privateKey instanceof SM2PrivateKey)) {
                throw new InvalidKeyException("not an SM2 private key");
            }
            signer.init(true, new ParametersWithRandom(
                    new ECPrivateKeyParameters(((SM2PrivateKey) privateKey).getD(), SM2Support.DOMAIN), SM2Support.RANDOM));
        }

        protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
            if (!(publicKey instanceof SM2PublicKey)) {
                throw new InvalidKeyException("not an SM2 public key");
            }
            signer.init(false, new ECPublicKeyParameters(((SM2PublicKey) publicKey).getPoint(), SM2Support.DOMAIN));
        }

        protected void engineUpdate(byte b) {
            signer.update(b);
        }

        protected void engineUpdate(byte[] b, int off, int len) {
            signer.update(b, off, len);
        }

        protected byte[] engineSign() throws SignatureException {
            try {
                return signer.generateSignature();
            } catch (Exception e) {
                throw new SignatureException(e);
            }
        }

        protected boolean engineVerify(byte[] sigBytes) {
            return signer.verifySignature(sigBytes);
        }

        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new UnsupportedOperationException();
        }
    }

    public static final class SM2Cipher extends CipherSpi {

        private boolean encrypt;
        private Key key;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        /**
         * Any mode is accepted and ignored, and so is any padding below, where the CipherSpi
         * contract has an unknown one throw NoSuchAlgorithmException or NoSuchPaddingException.
         */
        protected void engineSetMode(String mode) {
        }

        protected void engineSetPadding(String padding) {
        }

        protected int engineGetBlockSize() {
            return 0;
        }

        protected int engineGetOutputSize(int inputLen) {
            return buffer.size() + inputLen + 96;
        }

        protected byte[] engineGetIV() {
            return null;
        }

        protected AlgorithmParameters engineGetParameters() {
            return null;
        }

        /**
         * The key is not checked here and the SecureRandom is ignored, so an unfit key fails only
         * at doFinal, as BadPaddingException, not as the InvalidKeyException that CipherSpi's init
         * declares.
         */
        protected void engineInit(int opmode, Key key, SecureRandom random) {
            this.encrypt = opmode == javax.crypto.Cipher.ENCRYPT_MODE;
            this.key = key;
            buffer.reset();
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) {
            engineInit(opmode, key, random);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) {
            engineInit(opmode, key, random);
        }

        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            buffer.write(input, inputOffset, inputLen);
            return new byte[0];
        }

        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
            buffer.write(input, inputOffset, inputLen);
            return 0;
        }

        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws BadPaddingException {
            if (input != null) {
                buffer.write(input, inputOffset, inputLen);
            }
            byte[] data = buffer.toByteArray();
            buffer.reset();
            try {
                return SM2SymmetricCryptoUtil.sm2Encrypt(encrypt, key, data);
            } catch (Exception e) {
                throw new BadPaddingException(e.getMessage());
            }
        }

        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws BadPaddingException {
            byte[] out = engineDoFinal(input, inputOffset, inputLen);
            // An output array too short for the result gives ArrayIndexOutOfBoundsException here,
            // where the CipherSpi contract calls for ShortBufferException.
            System.arraycopy(out, 0, output, outputOffset, out.length);
            return out.length;
        }
    }
}
