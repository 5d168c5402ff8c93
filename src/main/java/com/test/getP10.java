/*
 * Builds SM2 key pairs and PKCS#10 certificate requests for a given DN. The subject name and
 * public key form a CertificationRequestInfo. Its DER encoding is signed with SM3withSM2, and the
 * info, algorithm identifier and signature are wrapped into a request that is Base64-encoded. One
 * path generates keys in software and returns the keys plus the request in a map. The other takes
 * a key pair from SWHsmUtil at a given index and only prints its results.
 */
package com.test;

import seltavo.plus.util.SWHsmUtil;

import cfca.internal.tool.Mechanism_Inside;
import cfca.org.bouncycastle.asn1.DERBitString;
import cfca.org.bouncycastle.asn1.DERNull;
import cfca.org.bouncycastle.asn1.pkcs.CertificationRequest;
import cfca.org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import cfca.org.bouncycastle.asn1.x500.X500Name;
import cfca.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cfca.org.bouncycastle.pkcs.PKCS10CertificationRequest;
import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2.signature.SM2PublicKey;
import cfca.sm2rsa.common.Mechanism;
import cfca.sm2rsa.common.PKIException;
import cfca.sm2rsa.common.X9ObjectIdentifiers;
import cfca.util.Base64;
import cfca.util.KeyUtil;
import cfca.util.cipher.lib.BCSoftLib;
import cfca.util.cipher.lib.Session;

import java.security.Key;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

public class getP10 {
	/**
	 * Returns a map with "privateKey", "publicKey" and "p10". A failure while encoding or signing
	 * becomes a PKIException carrying only the original message, so no map is returned in that
	 * case.
	 */
	public static Map<String, String> generateSM2PKCS10RequestByDn(String dn)
			throws PKIException, Exception {
		// 获取BCSoftLib密码机对象
		Session session = new BCSoftLib();
		Map<String, String> ret = new HashMap<String, String>();

		// 生成SM2密钥对
		KeyPair keyPair = KeyUtil.generateSM2KeyPair(new Mechanism_Inside(
				"SM2"), session);

		// 产生P10
		SM2PrivateKey priKey = (SM2PrivateKey) keyPair.getPrivate();
		// Hex string of the bytes from getD_pubKey_Bytes, stored as the "privateKey" entry.
		String strPriKey = new String(Hex.encode(priKey.getD_pubKey_Bytes()));
		ret.put("privateKey", strPriKey);
		ret.put("publicKey", getKeyString(keyPair.getPublic()));
		// The public key's encoded form is parsed back as SubjectPublicKeyInfo, so that encoding
		// must already be in that structure.
		SubjectPublicKeyInfo pubInfo = SubjectPublicKeyInfo.getInstance(keyPair
				.getPublic().getEncoded());

		X500Name subject = new X500Name(dn);

		// Attributes are null, so the request carries no attribute set.
		CertificationRequestInfo certRequestInfo = new CertificationRequestInfo(
				subject, pubInfo, null);

		// This identifier must name the same algorithm used in session.sign below, or a verifier
		// would check the signature with the wrong algorithm.
		AlgorithmIdentifier signAlg = new AlgorithmIdentifier(
				X9ObjectIdentifiers.sm3_with_SM2, DERNull.INSTANCE);

		try {
			// The signature covers exactly these DER bytes, and the same certRequestInfo object is
			// placed in the request alongside it.
			byte[] sourceData = certRequestInfo.getEncoded("DER");
			byte[] signature = session.sign(new Mechanism("SM3withSM2"),
					keyPair.getPrivate(), sourceData);

			CertificationRequest certRequest = new CertificationRequest(
					certRequestInfo, signAlg, new DERBitString(signature));

			PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(
					certRequest);
			ret.put("p10", new String(Base64.encode(p10.getEncoded())));

		} catch (Exception e) {
			throw new PKIException(e.getMessage());
		}

		return ret;

	}

	public static String getKeyString(Key key) throws Exception {
		byte[] keyBytes = key.getEncoded();
		return new String(Hex.encode(keyBytes));
	}

	/**
	 * Prints hex and Base64 output instead of returning it. Exceptions inside the try are printed,
	 * not thrown, while failures in key lookup or DN parsing before it propagate.
	 */
	public static void swHsmGeneratsSM2PKCS10RequestByDn(String dn, int index) {
		KeyPair keyPair = SWHsmUtil.genInternalKey(index);
		// The key pair's public key toString is treated as hex and decoded into an SM2PublicKey.
		SM2PublicKey pub = new SM2PublicKey(Hex.decode(keyPair.getPublic()
				.toString()));

		SubjectPublicKeyInfo pubInfo = SubjectPublicKeyInfo.getInstance(pub
				.getEncoded());

		X500Name subject = new X500Name(dn);

		CertificationRequestInfo certRequestInfo = new CertificationRequestInfo(
				subject, pubInfo, null);

		AlgorithmIdentifier signAlg = new AlgorithmIdentifier(
				X9ObjectIdentifiers.sm3_with_SM2, DERNull.INSTANCE);

		try {
			byte[] sourceData = certRequestInfo.getEncoded("DER");

			System.out.println("sourceData = "
					+ new String(Hex.encode(sourceData)));

			byte[] signature = SWHsmUtil.sign(keyPair, sourceData);

			System.out
					.println("signature = " + new String(Hex.encode(signature))
							+ " len = " + signature.length);

			CertificationRequest certRequest = new CertificationRequest(
					certRequestInfo, signAlg, new DERBitString(signature));

			PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(
					certRequest);

			System.out.println(new String(Base64.encode(p10.getEncoded())));

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
