/*
 * Wraps the SM2/SM3/SM4 crypto SDK for SM2 key generation, PKCS#10 requests, SM3withSM2 signing
 * and verifying, certificate and key parsing, and building and opening signed-and-enveloped
 * messages. A shared static Session serves some methods, while others create their own BCSoftLib.
 * The writers produce hex DER whose signature is encrypted with the same SM4 key as the content,
 * and the openers parse that DER by hand in the matching order. Key strings go round-trip:
 * createKey's outputs are the formats getSM2PrivateKey and getPublicKey(String) read back. Results
 * go back in string-keyed maps.
 */
package seltavo.plus.util;

import cfca.internal.tool.ASN1Parser;
import cfca.internal.tool.BigIntegerUtil;
import cfca.internal.tool.Mechanism_Inside;
import cfca.org.bouncycastle.asn1.ASN1EncodableVector;
import cfca.org.bouncycastle.asn1.ASN1InputStream;
import cfca.org.bouncycastle.asn1.ASN1Integer;
import cfca.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.org.bouncycastle.asn1.ASN1OctetString;
import cfca.org.bouncycastle.asn1.ASN1Primitive;
import cfca.org.bouncycastle.asn1.ASN1Sequence;
import cfca.org.bouncycastle.asn1.ASN1Set;
import cfca.org.bouncycastle.asn1.BEROctetString;
import cfca.org.bouncycastle.asn1.BERSet;
import cfca.org.bouncycastle.asn1.DERBitString;
import cfca.org.bouncycastle.asn1.DERInteger;
import cfca.org.bouncycastle.asn1.DERNull;
import cfca.org.bouncycastle.asn1.DERObjectIdentifier;
import cfca.org.bouncycastle.asn1.DERSet;
import cfca.org.bouncycastle.asn1.DERTaggedObject;
import cfca.org.bouncycastle.asn1.cms.Attribute;
import cfca.org.bouncycastle.asn1.cms.AttributeTable;
import cfca.org.bouncycastle.asn1.cms.CMSAttributes;
import cfca.org.bouncycastle.asn1.cms.ContentInfo;
import cfca.org.bouncycastle.asn1.cms.EncryptedContentInfo;
import cfca.org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import cfca.org.bouncycastle.asn1.cms.RecipientInfo;
import cfca.org.bouncycastle.asn1.cms.SignerIdentifier;
import cfca.org.bouncycastle.asn1.cms.SignerInfo;
import cfca.org.bouncycastle.asn1.cms.Time;
import cfca.org.bouncycastle.asn1.pkcs.CertificationRequest;
import cfca.org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import cfca.org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import cfca.org.bouncycastle.asn1.x500.X500Name;
import cfca.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.org.bouncycastle.asn1.x509.Certificate;
import cfca.org.bouncycastle.asn1.x509.Extensions;
import cfca.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cfca.org.bouncycastle.pkcs.PKCS10CertificationRequest;
import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2.envelope.SM2SymmetricCryptoUtil;
import cfca.sm2.signature.SM2PackageUtil;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2.signature.SM2PublicKey;
import cfca.sm2rsa.common.Mechanism;
import cfca.sm2rsa.common.PKCS7EnvelopedData;
import cfca.sm2rsa.common.PKCS7SignedData2;
import cfca.sm2rsa.common.PKCSObjectIdentifiers;
import cfca.sm2rsa.common.PKIException;
import cfca.sm2rsa.common.X9ObjectIdentifiers;
import cfca.util.Base64;
import cfca.util.CertUtil;
import cfca.util.EnvelopeUtil;
import cfca.util.HashUtil;
import cfca.util.KeyUtil;
import cfca.util.SignatureUtil2;
import cfca.util.cipher.lib.BCSoftLib;
import cfca.util.cipher.lib.Session;
import cfca.x509.certificate.X509Cert;
import cfca.x509.certificate.X509CertHelper;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @Function： 签名、验签、验证证书、生成密钥对、信封加解密、生成p10请求
 */
public class CFCASDKUtil {

    /**
     * One logger for the whole class; it records verification results and decrypted lengths.
     */
    public static final Logger logger = Logger.getLogger(CFCASDKUtil.class);

    /**
     * Shared crypto session, built once when the class loads and used by createKey, the key-taking
     * generateSM2PKCS10RequestByDn, sm2VerifyAttach, openSM2EnvelopMessage and
     * p7SignMessageAttach; the other methods build a local BCSoftLib instead.
     */
    public static Session session = null;
    static {
        try {
            session = new BCSoftLib();
        } catch (Exception e) {
            // A failure here is only printed, so session stays null and every later call that uses
            // the shared session gets a null session.
            e.printStackTrace();
        }
    }

    /**
     * 生成sm2密钥对
     */
    public static Map<String, String> createKey() throws Exception {
        // The map holds "privateKey" as the hex of the private key bytes (D followed by the public
        // part) and "publicKey" as the hex of X followed by Y.
        Map<String, String> ret = new HashMap<String, String>();
        // 1、生成密钥对
        KeyPair keyPair = KeyUtil.generateSM2KeyPair(new Mechanism_Inside("SM2"), session);
        SM2PrivateKey priKey = (SM2PrivateKey) keyPair.getPrivate();

        // 2、把原始的私钥（D||Pk）转换成16进制字符串
        String strPriKey = new String(Hex.encode(priKey.getD_pubKey_Bytes()));
        // getSM2PrivateKey reads a string of this form back by slicing it into three 64-character
        // hex fields D, X and Y.
        ret.put("privateKey", strPriKey);
        // Raw X||Y hex rather than an encoded key, which is the form getPublicKey(String) splits
        // back into two 32-byte halves.
        ret.put("publicKey", getKeyStringBySM2((SM2PublicKey) keyPair.getPublic()));
        return ret;
    }

    /**
     * 生成p10请求文件
     */
    public static Map<String, String> generateSM2PKCS10RequestByDn(String dn, SM2PrivateKey priKey) throws PKIException,
            Exception {
        // Builds a PKCS#10 request for the caller's existing key, so no key pair is generated and
        // the map has no "publicKey" entry.
        Map<String, String> ret = new HashMap<String, String>();
        String strPriKey = new String(Hex.encode(priKey.getD_pubKey_Bytes()));
        ret.put("privateKey", strPriKey);
        // 1.生成公钥信息
        SubjectPublicKeyInfo pubInfo = SubjectPublicKeyInfo.getInstance(priKey.getSM2PublicKey().getEncoded());
        // 2.生成CertificationRequestInfo
        X500Name subject = new X500Name(dn);
        // No request attributes are set, so the request holds only subject and public key.
        CertificationRequestInfo certRequestInfo = new CertificationRequestInfo(subject, pubInfo, null);

        // The algorithm identifier names SM3withSM2 with NULL parameters and must match the
        // mechanism used to sign below.
        AlgorithmIdentifier signAlg = new AlgorithmIdentifier(X9ObjectIdentifiers.sm3_with_SM2, DERNull.INSTANCE);
        try {
            // The signature covers exactly the DER encoding of CertificationRequestInfo, as
            // PKCS#10 requires, so the request is encoded before signing and not after.
            byte[] sourceData = certRequestInfo.getEncoded("DER");
            byte[] signature = session.sign(new Mechanism("SM3withSM2"), priKey, sourceData);
            CertificationRequest certRequest = new CertificationRequest(certRequestInfo, signAlg,
                    new DERBitString(signature));
            PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(certRequest);
            // "p10" is the Base64 text of the DER request, ready to hand to a CA.
            ret.put("p10", new String(Base64.encode(p10.getEncoded())));
            return ret;
        } catch (Exception e) {
            // Any failure is rethrown as PKIException carrying only the original message text.
            throw new PKIException(e.getMessage());
        }
    }

    /**
     * 生成p10请求文件
     */
    public static Map<String, String> generateSM2PKCS10RequestByDn(String dn) throws PKIException, Exception {
        // Uses a fresh local session instead of the shared one, so this overload still works if
        // the static session failed to build.
        Session session = new BCSoftLib();
        Map<String, String> ret = new HashMap<String, String>();
        // 1、生成密钥对
        KeyPair keyPair = KeyUtil.generateSM2KeyPair(new Mechanism_Inside("SM2"), session);
        SM2PrivateKey priKey = (SM2PrivateKey) keyPair.getPrivate();

        // 2、把原始的私钥（D||Pk）转换成16进制字符串
        String strPriKey = new String(Hex.encode(priKey.getD_pubKey_Bytes()));
        ret.put("privateKey", strPriKey);
        // Unlike createKey, "publicKey" here is the hex of the full encoded public key, which
        // getPublicKey(String) cannot read because it expects 64 raw bytes X||Y.
        ret.put("publicKey", getKeyString(keyPair.getPublic()));

        // 1.生成公钥信息
        SubjectPublicKeyInfo pubInfo = SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded());

        // 2.生成CertificationRequestInfo
        X500Name subject = new X500Name(dn);
        CertificationRequestInfo certRequestInfo = new CertificationRequestInfo(subject, pubInfo, null);

        AlgorithmIdentifier signAlg = new AlgorithmIdentifier(X9ObjectIdentifiers.sm3_with_SM2, DERNull.INSTANCE);
        try {
            byte[] sourceData = certRequestInfo.getEncoded("DER");
            // Signs with the generated private key so that the request proves possession of the
            // key pair embedded in pubInfo.
            byte[] signature = session.sign(new Mechanism("SM3withSM2"), keyPair.getPrivate(), sourceData);
            CertificationRequest certRequest = new CertificationRequest(certRequestInfo, signAlg,
                    new DERBitString(signature));
            PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(certRequest);
            ret.put("p10", new String(Base64.encode(p10.getEncoded())));
            return ret;
        } catch (Exception e) {
            throw new PKIException(e.getMessage());
        }
    }

    /**
     * 获取证书扩展项
     */
    public static void getCertExtensionsData(byte[] data) throws Exception {
        // Parses the certificate and walks every extension OID, looking each one up through
        // CertUtil by its dotted-string id.
        X509Cert cert = X509CertHelper.parse(data);
        Extensions extensions = CertUtil.getCertExtensionsData(cert);
        Enumeration enumeration = extensions.oids();
        while (enumeration.hasMoreElements()) {
            // ASN1ObjectIdentifier 就是对象标识符
            ASN1ObjectIdentifier asn1ObjectIdentifier = (ASN1ObjectIdentifier) enumeration.nextElement();
            String oid = asn1ObjectIdentifier.getId();
            CertUtil.getCertExtensionData(cert, oid);
        }
    }

    /**
     * 验证附加原文的P7格式的签名
     */
    public static boolean sm2VerifyAttach(String signData) throws Exception {
        // The signed message string is turned into bytes with the platform default charset before
        // the SDK verifies the attached P7 signature.
        return new SignatureUtil2().p7VerifyMessageAttach(signData.getBytes(), session);
    }

    /**
     * 信封功能
     */
    public static String sm2EnvelopMessage(X509Cert cert, String content) throws Exception {
        // Type 1 selects the SM4 ECB algorithm string for the envelope.
        String symmetricAlgorithm = getSM2SymmetricAlgorithm(1);
        X509Cert[] certs = new X509Cert[1];
        certs[0] = cert;
        // Content is encoded as UTF-8, and openSM2EnvelopMessage decodes it back with the same
        // charset.
        byte[] encryptedData = EnvelopeUtil.envelopeMessage(content.getBytes("UTF8"), symmetricAlgorithm, certs);
        // EnvelopeUtil returns Base64 text, which is decoded and re-encoded as hex, so the caller
        // receives the hex of the binary envelope.
        return new String(Hex.encode(Base64.decode(encryptedData)));
    }

    /**
     * 拆信封功能
     */
    public static String openSM2EnvelopMessage(String cer, byte[] encryptedData, String privateKey, String pwd)
            throws Exception {
        // privateKey must be the 192-character D||X||Y hex form, and cer is a Base64 certificate
        // that is decoded before parsing.
        SM2PrivateKey priKey = getSM2PrivateKey(privateKey);
        X509Cert cert = new X509Cert(Base64.decode(cer));
        // Decrypts through the shared session with the recipient key and certificate; the
        // plaintext is read as UTF-8 to match sm2EnvelopMessage.
        byte[] sourceData = EnvelopeUtil.openEvelopedMessage(encryptedData, priKey, cert, session);
        return new String(sourceData, "UTF8");
    }

    /**
     * 信封对称加密算法：type 为 1 时用 ECB 模式，否则用 CBC 模式
     */
    private static String getSM2SymmetricAlgorithm(int type) throws Exception {
        // Any type other than 1 yields CBC; for example, 2 or 0 both give "SM4/CBC/PKCS7Padding".
        String symmetricAlgorithm = null;

        if (1 == type) { // ECB
            symmetricAlgorithm = "SM4/ECB/PKCS7Padding";
        } else { // CBC
            symmetricAlgorithm = "SM4/CBC/PKCS7Padding";
        }

        return symmetricAlgorithm;
    }

    /**
     * 将密钥转换为 16 进制的字符串
     */
    public static String getKeyString(Key key) throws Exception {
        // Returns the hex of the key's standard encoding, not its raw coordinates, so the length
        // depends on the encoding and not only on the curve.
        byte[] keyBytes = key.getEncoded();
        return new String(Hex.encode(keyBytes));
    }

    /**
     * 通过公钥对象获取16进制的公钥串
     * 
     * @param key
     * @return
     * @throws Exception
     */
    public static String getKeyStringBySM2(SM2PublicKey key) throws Exception {
        // X and Y are joined with no prefix or separator; getPublicKey(String) reverses this by
        // taking 32 bytes each.
        String x = new String(Hex.encode(key.getPubX()));
        String y = new String(Hex.encode(key.getPubY()));
        return x + y;
    }

    /**
     * 拆信封，对称密钥通过 SWHsmUtil 按密钥索引解密
     */
    public static Map<String, Object> openSignedAndEnvelopedEnvelopMessageSW(int index, byte[] der) throws IOException,
            Exception {
        // Opens the signed-and-enveloped DER produced by writeSignedAndEnvelopedEnvelopMessage,
        // but the symmetric key is decrypted by SWHsmUtil using the key index instead of a private
        // key object.
        Map<String, Object> map = new HashMap<String, Object>();
        Session session = new BCSoftLib();

        DERInteger version = null;
        ASN1Set recipientInfos = null;
        ASN1Set digestAlgorithms = null;
        ASN1Set certificates = null;
        ASN1Set crls = null;
        ASN1Set signerInfos = null;

        byte[] sourceData = null;
        boolean isValid = false;

        // The outer structure is a ContentInfo: a content-type OID followed by an explicit [0] tag
        // that holds the signed-and-enveloped body.
        ASN1InputStream dis = new ASN1InputStream(der);
        ASN1Sequence seq = null;
        seq = ASN1Sequence.getInstance(dis.readObject());
        Enumeration e = seq.getObjects();
        DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
        DERTaggedObject to = (DERTaggedObject) e.nextElement();

        // Explicit tagging means the body sequence is taken from inside the tag.
        seq = ASN1Sequence.getInstance(to, true);
        e = seq.getObjects();
        // The body fields are read in their fixed order: version, recipient infos, digest
        // algorithms, encrypted content; a different layout fails with a ClassCastException.
        version = (DERInteger) e.nextElement();
        recipientInfos = (ASN1Set) e.nextElement();
        digestAlgorithms = (ASN1Set) e.nextElement();
        EncryptedContentInfo encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());

        // Optional trailing fields: [0] is the certificate set and [1] the CRL set, both
        // implicitly tagged, and an untagged set is the signer infos; if several untagged sets
        // appear, the last one wins.
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            if (obj instanceof DERTaggedObject) {
                DERTaggedObject tagged = (DERTaggedObject) obj;
                switch (tagged.getTagNo()) {
                case 0:
                    certificates = ASN1Set.getInstance(tagged, false);
                    break;
                case 1:
                    crls = ASN1Set.getInstance(tagged, false);
                    break;
                }
            } else {
                signerInfos = (ASN1Set) obj;
            }
        }

        // 复制接收者信封数据，并使用私钥解密
        RecipientInfo recip = RecipientInfo.getInstance(recipientInfos.getObjectAt(0));
        KeyTransRecipientInfo inf = KeyTransRecipientInfo.getInstance(recip.getInfo());
        ASN1OctetString encryptKey = inf.getEncryptedKey();
        Mechanism mechanism = new Mechanism("SM2");
        // The decrypted bytes are the SM4 key for both the content and the signature below.
        byte[] symmetricKey = SWHsmUtil.decrypt(index, encryptKey.getOctets());
        // 信封原文解密
        ASN1OctetString os = encryptedContentInfo.getEncryptedContent();
        mechanism = new Mechanism("SM4/ECB/PKCS7Padding");
        // The second flag false means decrypt; the writers pass true to encrypt with the same ECB
        // mechanism.
        sourceData = SM2SymmetricCryptoUtil.cryptoUtil(false, false, symmetricKey, os.getOctets(), mechanism);

        // Only the first certificate is taken as the signer certificate; a message with no [0] set
        // makes certificates null and this line throws.
        Certificate sx = Certificate.getInstance(certificates.getObjectAt(0));

        SignerInfo si = SignerInfo.getInstance(signerInfos.getObjectAt(0));
        SignerIdentifier sif = si.getSID();

        IssuerAndSerialNumber ia = IssuerAndSerialNumber.getInstance(sif.getId());
        os = si.getEncryptedDigest();
        // The encrypted digest is decrypted with the same symmetric key, because the writer
        // encrypts its signature with the content key.
        byte[] signature = SM2SymmetricCryptoUtil.cryptoUtil(false, false, symmetricKey, os.getOctets(), mechanism);

        // The decrypted signature is a DER SEQUENCE of two INTEGERs, r and s.
        seq = ASN1Sequence.getInstance(signature);
        ASN1Integer R = (ASN1Integer) seq.getObjectAt(0);
        ASN1Integer S = (ASN1Integer) seq.getObjectAt(1);
        // Each value is turned into a 32-byte unsigned array, so that r||s below is exactly 64
        // bytes; for example, an r that fits in 31 bytes still takes a full 32-byte slot.
        byte[] r = BigIntegerUtil.asUnsigned32ByteArray(R.getPositiveValue());
        byte[] s = BigIntegerUtil.asUnsigned32ByteArray(S.getPositiveValue());

        X509Cert signerCert = new X509Cert(sx);
        PublicKey pubKey = signerCert.getPublicKey();
        // 签名值转为 r||s 共64字节
        signature = new byte[64];
        System.arraycopy(r, 0, signature, 0, 32);
        System.arraycopy(s, 0, signature, 32, 32);

        // Verifies over the decrypted plaintext with the session's SM3withSM2 mechanism and no
        // caller-supplied user id, unlike the userId overload, which uses verifySign.
        isValid = session.verifySign(new Mechanism_Inside("SM3withSM2"), pubKey, sourceData, signature);
        logger.info("isValid = " + isValid);
        // On success the map has success, source (UTF-8 text), certificate, issuer name and
        // "seria" serial number; on failure only success, source and certificate.
        if (isValid) {
            map.put("success", true);
            map.put("source", new String(sourceData, "UTF-8"));
            map.put("certificate", sx);
            map.put("issuer", ia.getName().toString());
            map.put("seria", ia.getCertificateSerialNumber().getValue().toString());
            map.put("certificate", sx);
        } else {
            map.put("success", false);
            map.put("source", new String(sourceData, "UTF-8"));
            map.put("certificate", sx);
        }
        return map;
    }

    /**
     * 拆信封
     */
    public static Map<String, Object> openSignedAndEnvelopedEnvelopMessage2(SM2PrivateKey privateKey, byte[] der)
            throws Exception {
        // Same parsing and checks as the index-based opener, but the symmetric key is decrypted in
        // software with the given SM2 private key.
        Map<String, Object> map = new HashMap<String, Object>();
        Session session = new BCSoftLib();

        DERInteger version = null;
        ASN1Set recipientInfos = null;
        ASN1Set digestAlgorithms = null;
        ASN1Set certificates = null;
        ASN1Set crls = null;
        ASN1Set signerInfos = null;

        byte[] sourceData = null;
        boolean isValid = false;

        ASN1InputStream dis = new ASN1InputStream(der);
        ASN1Sequence seq = null;
        seq = ASN1Sequence.getInstance(dis.readObject());
        Enumeration e = seq.getObjects();
        DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
        DERTaggedObject to = (DERTaggedObject) e.nextElement();

        seq = ASN1Sequence.getInstance(to, true);
        e = seq.getObjects();
        version = (DERInteger) e.nextElement();
        recipientInfos = (ASN1Set) e.nextElement();
        digestAlgorithms = (ASN1Set) e.nextElement();

        EncryptedContentInfo encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());

        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            if (obj instanceof DERTaggedObject) {
                DERTaggedObject tagged = (DERTaggedObject) obj;
                switch (tagged.getTagNo()) {
                case 0:
                    certificates = ASN1Set.getInstance(tagged, false);
                    break;
                case 1:
                    crls = ASN1Set.getInstance(tagged, false);
                    break;
                }
            } else {
                signerInfos = (ASN1Set) obj;
            }
        }

        RecipientInfo recip = RecipientInfo.getInstance(recipientInfos.getObjectAt(0));
        KeyTransRecipientInfo inf = KeyTransRecipientInfo.getInstance(recip.getInfo());
        ASN1OctetString encryptKey = inf.getEncryptedKey();
        Mechanism mechanism = new Mechanism("SM2");
        // The SM2 decryption of the encrypted key gives the SM4 key; a wrong private key makes
        // this call or the SM4 decryption below throw.
        byte[] symmetricKey = session.decrypt(mechanism, privateKey, encryptKey.getOctets());

        ASN1OctetString os = encryptedContentInfo.getEncryptedContent();
        mechanism = new Mechanism("SM4/ECB/PKCS7Padding");
        sourceData = SM2SymmetricCryptoUtil.cryptoUtil(false, false, symmetricKey, os.getOctets(), mechanism);

        Certificate sx = Certificate.getInstance(certificates.getObjectAt(0));

        SignerInfo si = SignerInfo.getInstance(signerInfos.getObjectAt(0));
        SignerIdentifier sif = si.getSID();

        IssuerAndSerialNumber ia = IssuerAndSerialNumber.getInstance(sif.getId());
        os = si.getEncryptedDigest();
        byte[] signature = SM2SymmetricCryptoUtil.cryptoUtil(false, false, symmetricKey, os.getOctets(), mechanism);

        // Same r||s rebuild as elsewhere: DER SEQUENCE of two INTEGERs, each fitted to 32 bytes.
        seq = ASN1Sequence.getInstance(signature);
        ASN1Integer R = (ASN1Integer) seq.getObjectAt(0);
        ASN1Integer S = (ASN1Integer) seq.getObjectAt(1);
        byte[] r = BigIntegerUtil.asUnsigned32ByteArray(R.getPositiveValue());
        byte[] s = BigIntegerUtil.asUnsigned32ByteArray(S.getPositiveValue());

        X509Cert signerCert = new X509Cert(sx);
        PublicKey pubKey = signerCert.getPublicKey();

        signature = new byte[64];
        System.arraycopy(r, 0, signature, 0, 32);
        System.arraycopy(s, 0, signature, 32, 32);

        isValid = session.verifySign(new Mechanism_Inside("SM3withSM2"), pubKey, sourceData, signature);
        if (isValid) {
            map.put("success", true);
            map.put("source", new String(sourceData, "UTF-8"));
            map.put("certificate", sx);
            map.put("issuer", ia.getName().toString());
            map.put("seria", ia.getCertificateSerialNumber().getValue().toString());
            map.put("certificate", sx);
        } else {
            map.put("success", false);
            map.put("source", new String(sourceData, "UTF-8"));
            map.put("certificate", sx);
        }
        return map;
    }

    /**
     * 拆信封
     * 
     * @Param privateKey 接收方私钥
     * @Param userId 签名验签所使用的用户id
     * @Param der 信封数据
     * @Return
     */
    public static Map<String, Object> openSignedAndEnvelopedEnvelopMessage2(SM2PrivateKey privateKey, byte[] der,
            String userId) {
        // Unlike the other openers, this overload catches every exception and reports it in the
        // map as success=false with "desc" set to the message.
        Session session = new BCSoftLib();
        // A null or empty userId is replaced by a fixed default; it must equal the id the signer
        // used, or verification fails.
        if (null == userId || "".equals(userId)) {
            userId = "1234567812345678";
        }
        Map<String, Object> map = new HashMap<String, Object>();
        DERInteger version = null;
        ASN1Set recipientInfos = null;
        ASN1Set digestAlgorithms = null;
        ASN1Set certificates = null;
        ASN1Set crls = null;
        ASN1Set signerInfos = null;

        byte[] sourceData = null;
        boolean isValid = false;

        ASN1InputStream dis = new ASN1InputStream(der);
        ASN1Sequence seq = null;

        try {
            seq = ASN1Sequence.getInstance(dis.readObject());
            Enumeration e = seq.getObjects();
            DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
            DERTaggedObject to = (DERTaggedObject) e.nextElement();

            seq = ASN1Sequence.getInstance(to, true);
            e = seq.getObjects();
            version = (DERInteger) e.nextElement();
            recipientInfos = (ASN1Set) e.nextElement();
            digestAlgorithms = (ASN1Set) e.nextElement();

            EncryptedContentInfo encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());

            while (e.hasMoreElements()) {
                Object obj = e.nextElement();
                if (obj instanceof DERTaggedObject) {
                    DERTaggedObject tagged = (DERTaggedObject) obj;
                    switch (tagged.getTagNo()) {
                    case 0:
                        certificates = ASN1Set.getInstance(tagged, false);
                        break;
                    case 1:
                        crls = ASN1Set.getInstance(tagged, false);
                        break;
                    }
                } else {
                    signerInfos = (ASN1Set) obj;
                }
            }

            RecipientInfo recip = RecipientInfo.getInstance(recipientInfos.getObjectAt(0));
            KeyTransRecipientInfo inf = KeyTransRecipientInfo.getInstance(recip.getInfo());
            ASN1OctetString encryptKey = inf.getEncryptedKey();
            Mechanism mechanism = new Mechanism("SM2");
            byte[] symmetricKey = session.decrypt(mechanism, privateKey, encryptKey.getOctets());

            ASN1OctetString os = encryptedContentInfo.getEncryptedContent();
            mechanism = new Mechanism("SM4/ECB/PKCS7Padding");
            sourceData = SM2SymmetricCryptoUtil.cryptoUtil(false, false, symmetricKey, os.getOctets(), mechanism);

            // Only the length of the plaintext is logged, never its content.
            logger.info("sourceData length = " + sourceData.length);

            Certificate sx = Certificate.getInstance(certificates.getObjectAt(0));

            SignerInfo si = SignerInfo.getInstance(signerInfos.getObjectAt(0));
            SignerIdentifier sif = si.getSID();

            IssuerAndSerialNumber ia = IssuerAndSerialNumber.getInstance(sif.getId());
            os = si.getEncryptedDigest();
            byte[] signature = SM2SymmetricCryptoUtil.cryptoUtil(false, false, symmetricKey, os.getOctets(), mechanism);

            Date date = null;

            // If signed attributes carry exactly one signingTime with one value, the signature is
            // rejected when that time is more than 900 seconds (15 minutes) from now in either
            // direction.
            ASN1Set authenticatedAttributes = si.getAuthenticatedAttributes();
            if (authenticatedAttributes != null) {
                AttributeTable signedAttrTable = new AttributeTable(authenticatedAttributes);
                ASN1EncodableVector v = signedAttrTable.getAll(CMSAttributes.signingTime);
                if (v.size() == 1) {
                    Attribute t = (Attribute) v.get(0);
                    ASN1Set attrValues = t.getAttrValues();
                    if (attrValues.size() == 1) {
                        ASN1Primitive validSigningTime = attrValues.getObjectAt(0).toASN1Primitive();
                        if (validSigningTime != null) {
                            Time time = Time.getInstance(validSigningTime);
                            date = time.getDate();
                            // The bounds are symmetric, so the order of the two dates does not
                            // matter: signed 10 minutes ago gives a magnitude of 600 and passes,
                            // while 20 minutes gives 1200 and is rejected.
                            long diffTime = DateUtil.getDifferBySecond(date, new Date());
                            // 时间差不超过15分钟
                            if (diffTime < -15 * 60L || diffTime > 15 * 60L) {
                                // A stale or future signing time returns early with no "source"
                                // entry and a null certificate, before the signature is checked.
                                map.put("success", false);
                                map.put("certificate", null);
                                return map;
                            }
                        }
                    }
                }
            }
            seq = ASN1Sequence.getInstance(signature);
            ASN1Integer R = (ASN1Integer) seq.getObjectAt(0);
            ASN1Integer S = (ASN1Integer) seq.getObjectAt(1);
            byte[] r = BigIntegerUtil.asUnsigned32ByteArray(R.getPositiveValue());
            byte[] s = BigIntegerUtil.asUnsigned32ByteArray(S.getPositiveValue());

            X509Cert signerCert = new X509Cert(sx);
            PublicKey pubKey = signerCert.getPublicKey();

            signature = new byte[64];
            System.arraycopy(r, 0, signature, 0, 32);
            System.arraycopy(s, 0, signature, 32, 32);
            // Verification hashes the plaintext with the user id and the signer's public key
            // through verifySign, so the id bytes must match the ones passed to sign.
            isValid = verifySign(pubKey, sourceData, signature, userId.getBytes());
            logger.info("isValid = " + isValid);
            if (isValid) {
                map.put("success", true);
                map.put("source", new String(sourceData, "UTF-8"));
                map.put("certificate", sx);
                map.put("issuer", ia.getName().toString());
                map.put("seria", ia.getCertificateSerialNumber().getValue().toString());
            } else {
                map.put("success", false);
                map.put("source", new String(sourceData, "UTF-8"));
                map.put("certificate", sx);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            map.put("success", false);
            map.put("desc", ex.getMessage());
        }
        return map;
    }

    /**
     * 写签名信封数据
     * 
     * @Return
     */
    public static String writeSignedAndEnvelopedEnvelopMessage(byte[] sourceData, // 原文
            X509Cert receiverCert, // 接收者证书
            X509Cert signCert, // 发送者证书
            SM2PrivateKey priKey, // 发送者私钥
            String userId // 用户标识符
    ) throws Exception {
        // Builds an SM2 signed-and-enveloped message that the
        // openSignedAndEnvelopedEnvelopMessage2 overloads parse; a null or empty userId gets the
        // same default the userId opener uses.
        if (null == userId || "".equals(userId)) {
            userId = "1234567812345678";
        }
        new BCSoftLib();
        // Version 1 is placed first in the body, matching the order the openers read.
        ASN1Integer _version = new ASN1Integer(1);

        // A fresh SM4 key is made for each message and used for both the content and the
        // signature.
        byte[] key = SM2SymmetricCryptoUtil.generateSecretKey();

        ASN1EncodableVector _recipientInfos = new ASN1EncodableVector();
        // The only recipient info is built by Tool.toRecipientInfo from the receiver certificate
        // and the SM4 key; the openers read only the first entry.
        _recipientInfos.add(Tool.toRecipientInfo(receiverCert, key));
        ASN1Set recipientInfos = new BERSet(_recipientInfos);

        ASN1EncodableVector v = new ASN1EncodableVector();
        // The sender certificate goes into the certificate set because the openers take
        // certificates[0] as the verifying certificate.
        v.add(signCert.getCertStructure());
        ASN1Set setCert = new BERSet(v);

        Mechanism mechanism = new Mechanism("SM4/ECB/PKCS7Padding");

        // The first flag false and second true select encryption, the reverse of the openers'
        // false, false.
        byte[] encryptedData = SM2SymmetricCryptoUtil.cryptoUtil(false, true, key, sourceData, mechanism);

        ASN1OctetString encryptOctet = new BEROctetString(encryptedData);
        // The algorithm OID is looked up by the same mechanism string, so the identifier matches
        // the SM4/ECB encryption above.
        ASN1ObjectIdentifier tOID = (ASN1ObjectIdentifier) PKCS7EnvelopedData.MECH_OID.get("SM4/ECB/PKCS7Padding");
        AlgorithmIdentifier algId = new AlgorithmIdentifier(tOID, new DERNull());
        EncryptedContentInfo eci = new EncryptedContentInfo(PKCSObjectIdentifiers.sm2Data, algId, encryptOctet);

        // 生成数字签名
        mechanism = new Mechanism("SM3withSM2");
        // Signs the plaintext, not the ciphertext, with the user id folded into the digest, then
        // DER-encodes the signature through Tool.rsToASN1; the openers decode this back into r||s.
        byte[] signature = Tool.rsToASN1(sign(priKey, sourceData, userId.getBytes()));
        mechanism = new Mechanism("SM4/ECB/PKCS7Padding");
        // The DER signature is encrypted with the content key before being placed in the signer
        // info, which is why the openers decrypt the encrypted digest.
        encryptedData = SM2SymmetricCryptoUtil.cryptoUtil(false, true, key, signature, mechanism);
        ASN1Set signerInfos = Tool.getSM2SignInfo(encryptedData, signCert);

        // Lists SM3 as the single digest algorithm.
        AlgorithmIdentifier digestAlgIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.sm3, new DERNull());
        ASN1EncodableVector derV = new ASN1EncodableVector();
        derV.add(digestAlgIdentifier);
        ASN1Set digestAlgorithmSets = new DERSet(derV);

        // The CRL set is null, so the openers find no [1] element.
        SEData seData = new SEData(_version, recipientInfos, digestAlgorithmSets, eci, setCert, null, signerInfos);
        ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.sm2SignedAndEnvelopedData, seData);
        byte[] data = ASN1Parser.writeDERObj2Bytes(contentInfo);
        // Returns hex text of the DER; the openers take raw DER bytes, so the caller must
        // hex-decode before opening.
        return new String(Hex.encode(data));
    }

    /**
     * 写签名信封数据(国密硬件生成数字签名)
     * 
     * @Return
     */
    public static String writeSignedAndEnvelopedEnvelopMessage(byte[] sourceData, // 原文
            X509Cert receiverCert, // 接收者证书
            X509Cert signCert, // 发送者证书
            int index) throws Exception {
        // Same layout as the software writer, but the signature comes from SWHsmUtil using the
        // internal key at this index, with no user id argument.
        logger.info("SW---------------");
        new BCSoftLib();
        ASN1Integer _version = new ASN1Integer(1);
        byte[] key = SM2SymmetricCryptoUtil.generateSecretKey();

        ASN1EncodableVector _recipientInfos = new ASN1EncodableVector();
        _recipientInfos.add(Tool.toRecipientInfo(receiverCert, key));
        ASN1Set recipientInfos = new BERSet(_recipientInfos);

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(signCert.getCertStructure());
        ASN1Set setCert = new BERSet(v);

        Mechanism mechanism = new Mechanism("SM4/ECB/PKCS7Padding");
        byte[] encryptedData = SM2SymmetricCryptoUtil.cryptoUtil(false, true, key, sourceData, mechanism);
        ASN1OctetString encryptOctet = new BEROctetString(encryptedData);
        ASN1ObjectIdentifier tOID = (ASN1ObjectIdentifier) PKCS7EnvelopedData.MECH_OID.get("SM4/ECB/PKCS7Padding");
        AlgorithmIdentifier algId = new AlgorithmIdentifier(tOID, new DERNull());
        EncryptedContentInfo eci = new EncryptedContentInfo(PKCSObjectIdentifiers.sm2Data, algId, encryptOctet);

        // 生成数字签名
        mechanism = new Mechanism("SM3withSM2");
        // The HSM signature is DER-encoded through Tool.rsToASN1 and then SM4-encrypted like the
        // software path, so the same openers apply.
        byte[] signature = Tool.rsToASN1(SWHsmUtil.sign(SWHsmUtil.genInternalKey(index), sourceData));
        mechanism = new Mechanism("SM4/ECB/PKCS7Padding");
        encryptedData = SM2SymmetricCryptoUtil.cryptoUtil(false, true, key, signature, mechanism);
        ASN1Set signerInfos = Tool.getSM2SignInfo(encryptedData, signCert);

        AlgorithmIdentifier digestAlgIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.sm3, new DERNull());
        ASN1EncodableVector derV = new ASN1EncodableVector();
        derV.add(digestAlgIdentifier);
        ASN1Set digestAlgorithmSets = new DERSet(derV);

        SEData seData = new SEData(_version, recipientInfos, digestAlgorithmSets, eci, setCert, null, signerInfos);
        ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.sm2SignedAndEnvelopedData, seData);
        byte[] data = ASN1Parser.writeDERObj2Bytes(contentInfo);
        return new String(Hex.encode(data));
    }

    /**
     * 获取X509证书对象
     * 
     * @Param @param cer
     * @Param @return
     * @Param @throws PKIException
     * @Return X509Cert
     */
    public static X509Cert getX509Cert(byte[] cer) throws PKIException {
        // Parses DER or other encodings that X509Cert accepts into a certificate object; a
        // malformed input raises PKIException.
        return new X509Cert(cer);
    }

    /**
     * 从证书获取PublicKey
     * 
     * @Param @param cer
     * @Param @return
     * @Param @throws PKIException
     * @Return PublicKey
     */
    public static PublicKey getPublicKey(X509Cert cer) throws PKIException {
        return cer.getPublicKey();
    }

    /**
     * 获取公钥
     * 
     * @Param @param cer
     * @Param @return
     * @Param @throws PKIException
     * @Return PublicKey
     */
    public static PublicKey getPublicKey(byte[] cer) throws PKIException {
        return new X509Cert(cer).getPublicKey();
    }

    /**
     * 获取sm2私钥
     * 
     * @Param @param privateKey 16进制串，D||X||Y 各64个字符
     * @Return SM2PrivateKey
     */
    public static SM2PrivateKey getSM2PrivateKey(String privateKey) {
        // Expects at least 192 hex characters: offsets 0-64 give D, 64-128 give X, and 128-192
        // give Y; shorter input throws StringIndexOutOfBoundsException, and characters past 192
        // are ignored.
        int x = 0;
        String D = privateKey.substring(x, x + 64);
        x = x + 64;
        String X = privateKey.substring(x, x + 64);
        x = x + 64;
        String Y = privateKey.substring(x, x + 64);

        byte[] d = Hex.decode(D);// 原始私钥密钥
        byte[] pubX = Hex.decode(X);// 原始公钥X
        byte[] pubY = Hex.decode(Y);// 原始公钥Y
        // Builds the key from raw D, X and Y, so this is the inverse of createKey's "privateKey"
        // output.
        return KeyUtil.getSM2PrivateKey(d, pubX, pubY);
    }

    /**
     * 获取sm2公钥对象
     * 
     * @param pubKey
     *            16进制串
     * @return java.security.PublicKey
     * @throws PKIException
     */
    public static PublicKey getPublicKey(String pubKey) throws PKIException {
        // Takes the X||Y hex from getKeyStringBySM2: decoded bytes 0-31 are X and 32-63 are Y;
        // fewer than 64 bytes throws, and extra bytes are ignored.
        byte[] pub = Hex.decode(pubKey);
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(pub, 0, x, 0, 32);
        System.arraycopy(pub, 32, y, 0, 32);
        return KeyUtil.getSM2PublicKey(x, y);
    }

    /**
     * 计算数字签名
     * 
     * @Param @param priKey
     * @Param @param sourceData
     * @Param @param userId
     * @Param @return
     * @Param @throws PKIException
     * @Return byte[]
     */
    public static byte[] sign(PrivateKey priKey, byte[] sourceData, byte[] userId) throws PKIException {
        // Null data is rejected before any key work.
        if (sourceData == null) {
            throw new PKIException("the source data is null!");
        }
        try {
            SM2PublicKey sm2PubKey = null;
            SM2PrivateKey sm2priKey = null;
            // This PKIException is thrown inside the try, so the catch below wraps it again under
            // the 850205 code.
            if (!(priKey instanceof SM2PrivateKey)) {
                throw new PKIException("The private key type is not sm2 type!");
            }
            sm2priKey = (SM2PrivateKey) priKey;// 强制转换类型
            byte[] out = null;
            sm2PubKey = sm2priKey.getSM2PublicKey();

            // 计算摘要
            out = HashUtil.sm2HashMessageWithZValue_BC(userId, sourceData, sm2PubKey.getQ().getX().toBigInteger(),
                    sm2PubKey.getQ().getY().toBigInteger());
            // 签名
            return SM2PackageUtil.encrypt_BC(out, sm2priKey);
        } catch (Exception e) {
            throw new PKIException("850205", "错误信息：", e);
        }
    }

    /**
     * 验证数字签名
     */
    public static boolean verifySign(PublicKey pubKey, byte[] sourceData, byte[] signData, byte[] userId)
            throws PKIException {
        try {
            // A non-SM2 public key fails this cast, and the catch rethrows it as PKIException
            // 850206.
            SM2PublicKey sm2PubKey = (SM2PublicKey) pubKey;
            byte[] out = null;
            // 计算摘要
            out = HashUtil.sm2HashMessageWithZValue_BC(userId, sourceData, sm2PubKey.getQ().getX().toBigInteger(),
                    sm2PubKey.getQ().getY().toBigInteger());
            // signData is the 64-byte r||s form that the openers rebuild from the DER signature.
            boolean b = SM2PackageUtil.verifySignature_BC(out, signData, pubKey);
            logger.info("verifySign = " + b);
            return b;
        } catch (Exception e) {
            throw new PKIException("850206", "验证错误信息：", e);
        }
    }

    /**
     * 生成pkcs7 签名
     * 
     * @Param @param signAlg 签名算法
     * @Param @param sourceData 原文
     * @Param @param priKey
     * @Param @param cert 私钥对应的cfca证书
     * @Param @return
     * @Param @throws PKIException
     * @Return byte[]
     */
    public static byte[] p7SignMessageAttach(String signAlg, // 签名算法
            byte[] sourceData, // 原文
            PrivateKey priKey, // 对应的sm2 私钥
            X509Cert cert, // 私钥对应的cfca证书
            String userId) // 用户标识
            throws PKIException
    {

        // Uses the shared static session to package the P7.
        PKCS7SignedData2 p7 = new PKCS7SignedData2(session);
        X509Cert[] certs = new X509Cert[1];
        certs[0] = cert;
        Mechanism mechanism = new Mechanism(signAlg);// 算法标识

        // The signature is computed here over the source with the user id; userId is not defaulted
        // in this method, so a null value throws.
        byte[] signature = sign(priKey, sourceData, userId.getBytes());// 获取签名串

        // Passes true with a null second argument together with the source and the ready
        // signature, then Base64-encodes the packaged P7.
        return Base64.encode(p7.packageSignedData(true, null, sourceData, signature, mechanism, certs));

    }

    /**
     * 手动拆信封
     * 
     * @Return
     */
    public static Map<String, Object> openSignedAndEnvelopedEnvelopMessage(byte[] der) {
        // Parses a signed-and-enveloped DER without any key: it returns hex of the encrypted key,
        // content and signature, plus issuer, serial, optional signer certificate and signing
        // time, for decryption elsewhere.
        Map<String, Object> map = new HashMap<String, Object>();
        DERInteger version = null;
        ASN1Set recipientInfos = null;
        ASN1Set digestAlgorithms = null;
        ASN1Set certificates = null;
        ASN1Set crls = null;
        ASN1Set signerInfos = null;

        ASN1InputStream dis = new ASN1InputStream(der);
        ASN1Sequence seq = null;

        try {
            seq = ASN1Sequence.getInstance(dis.readObject());
            Enumeration e = seq.getObjects();
            DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
            DERTaggedObject to = (DERTaggedObject) e.nextElement();

            seq = ASN1Sequence.getInstance(to, true);
            e = seq.getObjects();
            version = (DERInteger) e.nextElement();
            recipientInfos = (ASN1Set) e.nextElement();
            digestAlgorithms = (ASN1Set) e.nextElement();

            EncryptedContentInfo encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());

            while (e.hasMoreElements()) {
                Object obj = e.nextElement();
                if (obj instanceof DERTaggedObject) {
                    DERTaggedObject tagged = (DERTaggedObject) obj;
                    switch (tagged.getTagNo()) {
                    case 0:
                        certificates = ASN1Set.getInstance(tagged, false);
                        break;
                    case 1:
                        crls = ASN1Set.getInstance(tagged, false);
                        break;
                    }
                } else {
                    signerInfos = (ASN1Set) obj;
                }
            }

            RecipientInfo recip = RecipientInfo.getInstance(recipientInfos.getObjectAt(0));
            KeyTransRecipientInfo inf = KeyTransRecipientInfo.getInstance(recip.getInfo());

            // 获取加过密的对称密钥
            ASN1OctetString encryptKey = inf.getEncryptedKey();
            byte[] encryptKeyData = encryptKey.getOctets();
            map.put("encryptKeyData", new String(Hex.encode(encryptKeyData)));

            // 信封原文，这里不解密，原样获取
            ASN1OctetString os = encryptedContentInfo.getEncryptedContent();
            byte[] encryptSourceData = os.getOctets();
            map.put("encryptSourceData", new String(Hex.encode(encryptSourceData)));

            // 取签名者证书
            if (certificates != null) {
                Certificate sx = Certificate.getInstance(certificates.getObjectAt(0));
                if (sx != null) {
                    map.put("signerCert", sx);
                }
            }
            // signerInfos is not null-checked, so a message without an untagged signer set ends in
            // the catch with success=false.
            SignerInfo si = SignerInfo.getInstance(signerInfos.getObjectAt(0));
            SignerIdentifier sif = si.getSID();

            IssuerAndSerialNumber ia = IssuerAndSerialNumber.getInstance(sif.getId());
            map.put("issuer", ia.getName().toString());
            map.put("seria", ia.getCertificateSerialNumber().getValue().toString());
            os = si.getEncryptedDigest();
            byte[] encryptSignature = os.getOctets();
            map.put("encryptSignature", new String(Hex.encode(encryptSignature)));

            // 取签名时间
            Date date = null;
            // The signing time is only reported here, never checked against the clock.
            ASN1Set authenticatedAttributes = si.getAuthenticatedAttributes();
            if (authenticatedAttributes != null) {
                AttributeTable signedAttrTable = new AttributeTable(authenticatedAttributes);
                // signingTime
                ASN1EncodableVector v = signedAttrTable.getAll(CMSAttributes.signingTime);
                if (v.size() == 1) {
                    Attribute t = (Attribute) v.get(0);
                    ASN1Set attrValues = t.getAttrValues();
                    if (attrValues.size() == 1) {
                        ASN1Primitive validSigningTime = attrValues.getObjectAt(0).toASN1Primitive();
                        if (validSigningTime != null) {
                            Time time = Time.getInstance(validSigningTime);
                            date = time.getDate();
                            // Stores the time as the string from Time.getTime(), not as a Date.
                            map.put("time", time.getTime());
                        }
                    }
                }
            }

            // success=true means only that parsing worked; no signature or key has been checked.
            map.put("success", true);
            return map;
        } catch (Exception ex) {
            ex.printStackTrace();
            map.put("success", false);
            map.put("desc", ex.getMessage());
            return map;
        }

    }
}
