/*
 * Wraps the SwxaJCE provider for SM2 key pairs selected by a numeric index, for SM3WithSM2 signing
 * and SM2 decryption. Exceptions are logged rather than thrown. Callers therefore get a null key
 * pair, an empty signature or a null plaintext instead of an exception. Only genInternalKey
 * registers the provider, so sign and decrypt depend on that registration having happened earlier
 * in the process.
 */
package seltavo.plus.util;

import com.sansec.jce.provider.SwxaProvider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * 软件加密机SM2算法工具类
 * 
 */
@SuppressWarnings("rawtypes")
public class SWHsmUtil {

	public static final Logger logger = Logger.getLogger(SWHsmUtil.class);

	/**
	 * 生成SM2密钥对 keynum: 密钥index
	 * 
	 */
	public static KeyPair genInternalKey(int keynum) {
		// After the first call this adds nothing, since Security.addProvider returns -1 for a name
		// already installed.
		Security.addProvider(new SwxaProvider());
		KeyPair kp = null;
		logger.info("Create Internal SM2 Key : KeyIndex " + keynum + ' '
				+ " ... ");
		try {
			long t1 = System.currentTimeMillis();
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", "SwxaJCE");
			// The index goes into the upper bits of the init value: index 3 becomes 3 << 16 =
			// 196608.
			kpg.initialize(keynum << 16);
			logger.info("Time : " + (System.currentTimeMillis() - t1));
			t1 = System.currentTimeMillis();
			kp = kpg.genKeyPair();
			logger.info("Time : " + (System.currentTimeMillis() - t1));
			if (kp == null) {
				System.out.println("fail！");
			} else {
				logger.info("ok！");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		return kp;
	}

	/**
	 * kp must be non-null. A null pair, as genInternalKey returns on failure, throws
	 * NullPointerException here, outside the try block.
	 */
	public static byte[] sign(KeyPair kp, byte[] data) {
		PrivateKey privateKey = kp.getPrivate();
		PublicKey publicKey = kp.getPublic();
		Signature signature = null;
		byte[] out = new byte[0];

		// The data is logged as text in the default charset before any signing.
		logger.info("Source Data : " + new String(data));

		try {
			signature = Signature.getInstance("SM3WithSM2", "SwxaJCE");
			signature.initSign(privateKey);
			signature.update(data);
			out = signature.sign();
			logger.info("Sign Value : " + Base64.getEncoder().encodeToString(out));

			// The fresh signature is verified with the public key, and the result is only logged.
			// Out is returned either way, and stays an empty array if signing throws an Exception;
			// an Error is passed on to the caller.
			signature.initVerify(publicKey);
			signature.update(data);
			boolean flag = signature.verify(out);
			logger.info("Verify Result: " + flag);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} catch (Throwable e) {
			throw e;
		}
		return out;
	}

	/**
	 * SM2私钥解密：index 为密钥索引，data 为待解密数据
	 * 
	 */
	public static byte[] decrypt(int index, byte[] data) {
		String transformation = "SM2";
		KeyPair kp = null;
		Cipher cipher = null;
		byte[] tResult = null;

		// 产生密钥对
		try {
			KeyPairGenerator kpg = KeyPairGenerator
					.getInstance("SM2", "SwxaJCE");
			// The index is encoded the same way as in genInternalKey.
			kpg.initialize(index << 16);
			kp = kpg.genKeyPair();
			if (kp == null) {
				logger.info("fail！");
			} else {
				logger.info("ok！");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		// 解密
		try {
			cipher = Cipher.getInstance(transformation, "SwxaJCE");
			cipher.init(Cipher.DECRYPT_MODE, kp.getPrivate());
			tResult = cipher.doFinal(data);
			if (tResult == null)
				logger.info(transformation + " Mode Decrypt ERROR! Return value is NULL!");
		} catch (Exception e) {
			logger.error(transformation + " Mode Encrypt and Decrypt ERROR!"+ e.getMessage());
		}

		return tResult;
	}
}
