/*
 * Builds and opens SM2 "signed and enveloped" CMS messages: writeSEMessage signs the plaintext,
 * encrypts both the plaintext and the signature under a fresh SM4 key, and encrypts that key for
 * the receiver. openSEMessage reverses this and returns the plaintext only if the signature checks
 * out against a certificate the caller supplies. The type argument picks where key operations run.
 * With 0 they run through the CFCA SDK, and obj is the key itself. With 1 they run through KY
 * device requests, and obj is a KYCmdMessage carrying the request templates plus the device's IP
 * and port. Results pass between steps in a String-keyed map with a Boolean "success" entry.
 */
package seltavo.plus.util;

import seltavo.plus.bean.cfca.vo.CFCAResCertServiceVo;
import seltavo.plus.ky.KYBody;
import seltavo.plus.ky.KYCmdMessage;
import seltavo.plus.ky.KYMessage;
import seltavo.plus.ky.KYMsgUtil;
import seltavo.plus.ky.KYXmlUtil;

import cfca.internal.tool.ASN1Parser;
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
import cfca.org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import cfca.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.org.bouncycastle.asn1.x509.Certificate;
import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2.envelope.SM2SymmetricCryptoUtil;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2.signature.SM2PublicKey;
import cfca.sm2rsa.common.Mechanism;
import cfca.sm2rsa.common.PKCS7EnvelopedData;
import cfca.sm2rsa.common.PKCSObjectIdentifiers;
import cfca.sm2rsa.common.PKIException;
import cfca.util.KeyUtil;
import cfca.x509.certificate.X509Cert;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HelpUapUtil {

    /**
     * Returns the recovered plaintext as text: hex-encoded when sourceType is 0, otherwise the raw
     * bytes decoded with the platform default charset. Returns null when parsing, decryption or
     * verification fails, or when any exception is thrown (logged at SEVERE).
     */
    public static String vFUserSign_240087(byte[] der, int type, String userID, Object obj, Certificate sigCert, int sourceType) {
        try {
            Map<String, Object> map = openSEMessage(type, userID, der, obj, sigCert);
            Boolean flag = (Boolean) map.get("success");
            if (!flag) {
                return null;
            }
            byte[] source = (byte[]) map.get("source");
            String resp = null;

            if (sourceType == 0) {//十六进制
                resp = new String(Hex.encode(source));
            } else {
                resp = new String(source);
            }
            return resp;
        } catch (Exception ex) {
            Logger.getLogger(HelpUapUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Opens the message like vFUserSign_240087 and hands the plaintext, decoded with the default
     * charset, to the CFCAResCertServiceVo constructor. Returns null on failed verification or on
     * any exception.
     */
    public static CFCAResCertServiceVo noifyCertInfo_240089(byte[] der, int type, String userID, Object obj, Certificate sigCert) {
        try {
            Map<String, Object> map = openSEMessage(type, userID, der, obj, sigCert);
            Boolean flag = (Boolean) map.get("success");
            if (!flag) {
                return null;
            }
            byte[] source = (byte[]) map.get("source");
            String resp = new String(source);
            return new CFCAResCertServiceVo(resp);
        } catch (Exception ex) {
            Logger.getLogger(HelpUapUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;

    }

    /**
     * Runs in order: parse the envelope, recover the SM4 key, decrypt the signature and the
     * plaintext, then verify. On success the map from the parser gains a "source" entry holding
     * the plaintext. On failed verification the map holds only "success" = false. Exceptions from
     * the type-1 key decryption are rethrown, but device errors during type-1 verification only
     * leave isValid false. Any type other than 0 or 1 falls into the type-1 verification branch.
     */
    public static Map<String, Object> openSEMessage(int type, String userId, byte[] der, Object obj, Certificate sigCert) throws PKIException, Exception {
        // Writes the whole input envelope as hex to standard output on every call.
        System.out.println("openSEMessage=" + new String(Hex.encode(der)));
        Map<String, Object> map = openSignedAndEnvelopedEnvelopMessage(der, sigCert);
        Boolean flag = (Boolean) map.get("success");
        if (flag) {
            String encryptKeyData = (String) map.get("encryptKeyData");
            String encryptSignature = (String) map.get("encryptSignature");
            String encryptSourceData = (String) map.get("encryptSourceData");
            byte[] tdk = null;
            byte[] source = null; //验签通过后 原文还原
            byte[] sign = null;

            // Type 0 decrypts the key with obj cast to a PrivateKey. Type 1 sends it to the
            // device's E173 private-key decryption.
            if (0 == type) {
                tdk = getTDK(Hex.decode(encryptKeyData), obj);
            } else if (1 == type) {
                // The envelope stores the encrypted key in C1C2C3 order, but the device request is
                // sent in C1C3C2 order. writeSEMessage does the opposite reordering for what the
                // device returns.
                String etdk = C1C2C3ToC1C3C2(encryptKeyData);
                try {
                    KYCmdMessage cmd = (KYCmdMessage) obj;
                    KYMessage msg = cmd.getPriKeyMessage();
                    KYBody body = msg.getBody();
                    body.setCipherData(etdk.toUpperCase());
                    body.setCipherDataLen(etdk.length() + "");
                    msg.setBody(body);
                    String resp = KYMsgUtil.sendReqAndGetResp(cmd.getIp(), cmd.getPort(), msg.toXML());
                    if (resp == null) {
                        throw new RuntimeException("连接加密机 E173 私钥解密 失败");
                    }
                    KYMessage rmsg = KYXmlUtil.parseXmlString(resp);
                    // Only response code "000000" is accepted; any other code, or no response at
                    // all, aborts opening with a RuntimeException.
                    if (!"000000".equals(rmsg.getHead().getResponseCode())) {
                        throw new RuntimeException("E173 私钥解密 失败");
                    }
                    String plainData = rmsg.getBody().getPlainData();
                    tdk = Hex.decode(plainData);
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                    throw ex;
                }
            }
            // The signature and the plaintext were both encrypted with the same recovered key, in
            // SM4/ECB/PKCS7Padding.
            sign = getData(Hex.decode(encryptSignature), tdk);//签名值
            source = getData(Hex.decode(encryptSourceData), tdk);

            // signerCert is the caller's sigCert placed in the map by the parser, so verification
            // never uses a certificate carried in the envelope.
            Certificate signerCert = (Certificate) map.get("signerCert");
            X509Cert sc = new X509Cert(signerCert);
            boolean isValid = false;
            if (type == 0) {
                // A signature longer than 64 bytes is put through Tool.asn1ToRS before verifying.
                // A 64-byte value is used as is. The same rule applies in the device branch below.
                if (sign.length > 64) {//ASN1转RS
                    sign = Tool.asn1ToRS(sign);
                }
                isValid = verifySign(source, sign, userId, sc.getPublicKey());
            } else {
                try {
                    KYCmdMessage cmd1 = (KYCmdMessage) obj;
                    KYMessage msg1 = cmd1.getPubKeyMessage();
                    KYBody body = msg1.getBody();
                    if (sign.length > 64) {//ASN1转RS
                        body.setSign(new String(Hex.encode(Tool.asn1ToRS(sign))).toUpperCase());
                    } else {
                        body.setSign(new String(Hex.encode(sign)).toUpperCase());
                    }
                    body.setData(new String(Hex.encode(source)).toUpperCase());
                    // The device checks the signature against the signer certificate's SM2 public
                    // key, sent as an uppercase hex string alongside the hex plaintext.
                    String pubK = CFCASDKUtil.getKeyStringBySM2((SM2PublicKey) sc.getPublicKey()).toUpperCase();
                    body.setPkValue(pubK);
                    msg1.setBody(body);
                    String resp = KYMsgUtil.sendReqAndGetResp(cmd1.getIp(), cmd1.getPort(), msg1.toXML());
                    if (resp == null) {
                        throw new RuntimeException("连接加密机 E171 公钥验签 失败");
                    }
                    KYMessage rmsg = KYXmlUtil.parseXmlString(resp);
                    // Any response code other than "000000" counts as a failed verification, not
                    // an error.
                    if ("000000".equals(rmsg.getHead().getResponseCode())) {
                        //验证成功
                        isValid = true;
                    } else {
                        isValid = false;
                    }

                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                }
            }
            if (isValid) {
                map.put("source", source);
            } else {
                // Clearing drops the parsed fields (certificate, issuer, encrypted parts), so
                // callers see only the false flag.
                map.clear();
                map.remove("success");
                map.put("success", false);
            }
        }
        return map;
    }

    /**
     * Reads a DER ContentInfo: an OID, then an explicitly tagged SEQUENCE of version,
     * recipientInfos, digestAlgorithms and EncryptedContentInfo. Optional fields follow in any
     * order: implicit [0] certificates, implicit [1] crls, and one untagged SET taken as
     * signerInfos. Only the first recipient and the first signer are read. Into the map go the
     * hex-encoded encrypted key, content and signature, the issuer and serial number as strings,
     * the caller's certificate under "certificate" and "signerCert", and the signing time when
     * present. Any exception, including a null sigCert, yields "success" = false with the message
     * under "desc".
     */
    private static Map<String, Object> openSignedAndEnvelopedEnvelopMessage(byte[] der, Certificate sigCert) {

        Map<String, Object> map = new HashMap<String, Object>();
        DERInteger version = null;//版本
        ASN1Set recipientInfos = null;//接收者信息集合
        ASN1Set digestAlgorithms = null;//相关信息的摘要算法标识符集合
        ASN1Set certificates = null;//证书集合
        ASN1Set crls = null;//证书撤销列表集合
        ASN1Set signerInfos = null;//签名者信息集合
        byte[] sourceData = null;//原文信息
        ASN1InputStream dis = new ASN1InputStream(der);//解析der编码
        ASN1Sequence seq = null;
        try {
            seq = ASN1Sequence.getInstance(dis.readObject());
            Enumeration e = seq.getObjects();
            // The outer OID is read only to step past it; its value is not checked.
            DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
            //解析signedData信息
            DERTaggedObject to = (DERTaggedObject) e.nextElement();
            // true means explicit tagging: the [0] wrapper holds a full SEQUENCE.
            seq = ASN1Sequence.getInstance(to, true);
            e = seq.getObjects();
            version = (DERInteger) e.nextElement();
            recipientInfos = (ASN1Set) e.nextElement();
            digestAlgorithms = (ASN1Set) e.nextElement();
            EncryptedContentInfo encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());
            // Tagged numbers other than 0 and 1 are skipped. If several untagged objects appear,
            // the last one becomes signerInfos.
            while (e.hasMoreElements()) {
                Object obj = e.nextElement();
                if (!(obj instanceof DERTaggedObject)) {
                    signerInfos = (ASN1Set) (obj);
                } else {
                    DERTaggedObject tagged = (DERTaggedObject) obj;
                    switch (tagged.getTagNo()) {
                        case 0:
                            certificates = ASN1Set.getInstance(tagged, false);
                            break;
                        case 1:
                            crls = ASN1Set.getInstance(tagged, false);
                            break;
                    }
                }
            }
            //解析密钥
            RecipientInfo recip = RecipientInfo.getInstance(recipientInfos.getObjectAt(0));
            // Only key-transport recipients are handled; getInstance on another kind of
            // RecipientInfo is expected to throw, which ends in "success" = false.
            KeyTransRecipientInfo inf = KeyTransRecipientInfo.getInstance(recip.getInfo());

            ASN1OctetString encryptKey = inf.getEncryptedKey();
            byte[] encryptKeyData = encryptKey.getOctets();
            map.put("encryptKeyData", new String(Hex.encode(encryptKeyData)));
            //解析加密信息
            ASN1OctetString os = encryptedContentInfo.getEncryptedContent();
            byte[] encryptSourceData = os.getOctets();
            map.put("encryptSourceData", new String(Hex.encode(encryptSourceData)));// 原文加密信息
            //签名证书由调用方给出，不信任信封自带的证书
            Certificate sx = null;
            if (sigCert == null) {
                throw new PKIException("no signer certificate to verify against");
            } else {
                sx = sigCert;
            }
            SignerInfo si = SignerInfo.getInstance(signerInfos.getObjectAt(0));
            SignerIdentifier sif = si.getSID();
            // The issuer and serial are only reported in the map. They are not compared against
            // sigCert.
            IssuerAndSerialNumber ia = IssuerAndSerialNumber.getInstance(sif.getId());
            map.put("certificate", sx);
            map.put("issuer", ia.getName().toString());
            map.put("seria", ia.getCertificateSerialNumber().getValue().toString());
            os = si.getEncryptedDigest();
            byte[] encryptSignature = os.getOctets();
            map.put("encryptSignature", new String(Hex.encode(encryptSignature)));//签名加密信息
            Date date = null;
            ASN1Set authenticatedAttributes = si.getAuthenticatedAttributes();
            if (authenticatedAttributes != null) {
                AttributeTable signedAttrTable = new AttributeTable(authenticatedAttributes);
                ASN1EncodableVector v = signedAttrTable.getAll(CMSAttributes.signingTime);

                // The "time" entry is set only when there is exactly one signingTime attribute
                // carrying exactly one value. Otherwise the message still parses with no time.
                if (v.size() == 1) {
                    Attribute t = (Attribute) v.get(0);
                    ASN1Set attrValues = t.getAttrValues();
                    if (attrValues.size() == 1) {
                        ASN1Primitive validSigningTime = attrValues.getObjectAt(0).toASN1Primitive();
                        if (validSigningTime != null) {
                            Time time = Time.getInstance(validSigningTime);
                            date = time.getDate();
                            map.put("time", time.getTime());
                        }
                    }
                }
            }
            map.put("signerCert", sx);
            map.put("success", true);
        } catch (Exception ex) {
            ex.printStackTrace();
            map.put("success", false);
            map.put("desc", ex.getMessage());
        }
        return map;
    }

    /**
     * Signs with obj as an SM2PrivateKey, using the userId bytes in the default charset as the
     * signer ID. The result is passed through Tool.rsToASN1, so SDK and device signatures reach
     * the envelope in the same form.
     */
    private static byte[] getSignature(byte[] sourceData, String userId, Object obj) throws PKIException {
        byte[] sign = null;
        SM2PrivateKey pri = (SM2PrivateKey) obj;
        byte[] user = userId.getBytes();
        sign = CFCASDKUtil.sign(pri, sourceData, user);
        return Tool.rsToASN1(sign);
    }

    /**
     * Works on hex text, where 128 characters are 64 bytes and 64 characters are 32 bytes.
     * Example: with length 256, C1 = [0,128), C3 = [128,192), C2 = [192,256), and the output is
     * C1+C2+C3. Input shorter than 192 characters throws StringIndexOutOfBoundsException.
     */
    private static String C1C3C2ToC1C2C3(String hexC1C3C2) {
        int len = hexC1C3C2.length();

        String C1 = hexC1C3C2.substring(0, 128);
        String C3 = hexC1C3C2.substring(128, 192);
        String C2 = hexC1C3C2.substring(192, len);

        return C1 + C2 + C3;
    }

    /**
     * Inverse of C1C3C2ToC1C2C3: C3 is the last 64 hex characters and C2 lies between. Example:
     * with length 224, C2 = [128,160) and C3 = [160,224), giving C1+C3+C2. Input shorter than 192
     * characters makes a substring call throw.
     */
    private static String C1C2C3ToC1C3C2(String hexC1C2C3) {
        int len = hexC1C2C3.length();

        String C1 = hexC1C2C3.substring(0, 128);
        String C3 = hexC1C2C3.substring(len - 64, len);
        String C2 = hexC1C2C3.substring(128, len - 64);

        return C1 + C3 + C2;
    }

    /**
     * Creates one fresh SM4 key per message. That key encrypts both the plaintext and the
     * signature, and is itself encrypted for the receiver's certificate. The signature is made
     * over the plaintext with userId as the SM2 signer ID. Returns the DER bytes of the
     * SignedAndEnveloped ContentInfo that openSignedAndEnvelopedEnvelopMessage reads.
     */
    public static byte[] writeSEMessage(int type, byte[] sourceData, byte[] receiverCertData, byte[] signCertData, String userId, Object obj) throws PKIException, Exception {
        X509Cert receiverCert = new X509Cert(receiverCertData);
        X509Cert signCert = new X509Cert(signCertData);
        String rpubK = CFCASDKUtil.getKeyStringBySM2((SM2PublicKey) receiverCert.getPublicKey()).toUpperCase();
        byte[] key = generateSKey();//对称密钥
        byte[] encryptKey = null;
        byte[] signature = null;
        // Type 0 expects obj to be an SM2PrivateKey. Type 1 makes two device calls on the same
        // KYCmdMessage: E172 encrypts the key with the receiver's public key, then E170 signs the
        // plaintext.
        if (type == 0) {//sdk
            encryptKey = generateEncryptKeyData(key, receiverCert);
            signature = getSignature(sourceData, userId, obj);
        } else if (type == 1) {//加密机
            try {
                KYCmdMessage cmd = (KYCmdMessage) obj;
                KYMessage msg1 = cmd.getPubKeyMessage();
                KYBody body = msg1.getBody();
                body.setPkValue(rpubK.toUpperCase());
                body.setPlainData(new String(Hex.encode(key)).toUpperCase());
                msg1.setBody(body);
                String resp = KYMsgUtil.sendReqAndGetResp(cmd.getIp(), cmd.getPort(), msg1.toXML());
                if (resp == null) {
                    throw new RuntimeException("连接加密机 E172公钥加密 失败");
                }
                KYMessage rmsg = KYXmlUtil.parseXmlString(resp);
                if (!"000000".equals(rmsg.getHead().getResponseCode())) {
                    throw new RuntimeException("E172公钥加密 失败");
                }
                String cipherData = rmsg.getBody().getCipherData();
                // The device returns C1C3C2. The envelope keeps C1C2C3, the order openSEMessage
                // converts back from before its own E173 call.
                String ekey = C1C3C2ToC1C2C3(cipherData);
                encryptKey = Hex.decode(ekey);

                KYMessage msg2 = cmd.getPriKeyMessage();
                KYBody body2 = msg2.getBody();
                body2.setData(new String(Hex.encode(sourceData)).toUpperCase());
                msg2.setBody(body2);
                resp = KYMsgUtil.sendReqAndGetResp(cmd.getIp(), cmd.getPort(), msg2.toXML());
                if (resp == null) {
                    throw new RuntimeException("连接加密机 E170私钥签名 失败");
                }
                KYMessage rmsg1 = KYXmlUtil.parseXmlString(resp);
                if (!"000000".equals(rmsg1.getHead().getResponseCode())) {
                    throw new RuntimeException("E170私钥签名 失败");
                }
                String sign = rmsg1.getBody().getSign();
                signature = Hex.decode(sign);
                // A 64-byte device signature is wrapped with Tool.rsToASN1, matching the SDK path.
                // Any other length is stored unchanged.
                if (signature.length == 64) {
                    signature = Tool.rsToASN1(signature);
                }

            } catch (Exception ex) {
                System.err.println(ex.getMessage());
                throw ex;
            }
        }
        // Both encryptions use the same key and mechanism, so the opener decrypts both with the
        // one key it recovers.
        byte[] encryptSourceData = generateEncryptSourceData(key, sourceData);//对称密钥加密原文
        byte[] encryptSignature = generateEncryptSignature(key, signature);//对称密钥加密签名值
        return writeSignedAndEnvelopedEnvelopMessage(encryptKey, receiverCert, signCert, encryptSourceData, encryptSignature);
    }

    /**
     * obj must be a PublicKey. userId must equal the signer ID used when signing, or verification
     * fails.
     */
    private static boolean verifySign(byte[] source, byte[] signature, String userId, Object obj) throws PKIException {
        PublicKey key = (PublicKey) obj;
        return CFCASDKUtil.verifySign(key, source, signature, userId.getBytes());
    }

    private static byte[] generateSKey() {
        return SM2SymmetricCryptoUtil.generateSecretKey();
    }

    /**
     * Passing true as the first argument encrypts; getTDK passes false with a private key to
     * decrypt. The encrypted key is printed as hex to standard error.
     */
    private static byte[] generateEncryptKeyData(byte[] key, X509Cert cert) throws Exception {
        byte[] encryptedKey = null;
        //使用接收者的公钥进行加密
        encryptedKey = SM2SymmetricCryptoUtil.sm2Encrypt(true, cert.getPublicKey(), key);
        System.err.println("EncryptedKey: " + new String(Hex.encode(encryptedKey)));
        return encryptedKey;
    }

    /**
     * SM4/ECB/PKCS7Padding with the per-message key. generateEncryptSignature is identical apart
     * from its input, and getData undoes both.
     */
    private static byte[] generateEncryptSourceData(byte[] key, byte[] sourceData) throws Exception {
        byte[] encryptedData = null;
        Mechanism mechanism = new Mechanism("SM4/ECB/PKCS7Padding");
        encryptedData = SM2SymmetricCryptoUtil.cryptoUtil(false, true, key, sourceData, mechanism);
        System.err.println("EcryptSourceData: " + new String(Hex.encode(encryptedData)));
        return encryptedData;
    }

    private static byte[] generateEncryptSignature(byte[] key, byte[] signature) throws Exception {
        byte[] encryptedData = null;
        Mechanism mechanism = new Mechanism("SM4/ECB/PKCS7Padding");
        encryptedData = SM2SymmetricCryptoUtil.cryptoUtil(false, true, key, signature, mechanism);
        System.err.println("EcryptSignature: " + new String(Hex.encode(encryptedData)));
        return encryptedData;
    }

    /**
     * Builds the SignedAndEnveloped structure: version 1, one recipient from Tool.toRecipientInfo,
     * a certificate set holding only the signing certificate, and SM4-encrypted content typed
     * sm2Data. It also adds signer infos from Tool.getSM2SignInfo, an SM3 digest algorithm and no
     * crls. The result is wrapped in a ContentInfo with the sm2SignedAndEnvelopedData OID and
     * DER-encoded.
     */
    private static byte[] writeSignedAndEnvelopedEnvelopMessage(byte[] encryptKeyData, X509Cert receiverCert, X509Cert signCert, byte[] encryptSourceData, byte[] encryptSignatureData) throws Exception {

        ASN1Integer version = new ASN1Integer(1);//数据CMSVersion
        ASN1EncodableVector recipientInfoVector = new ASN1EncodableVector();
        recipientInfoVector.add(Tool.toRecipientInfo(encryptKeyData, receiverCert));
        ASN1Set recipientInfos = new BERSet(recipientInfoVector);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(signCert.getCertStructure());
        ASN1Set setCert = new BERSet(v);
        ASN1OctetString encryptOctet = new BEROctetString(encryptSourceData);
        // The content-encryption OID is looked up by the same mechanism string used for
        // encryption, so the two must stay in step.
        ASN1ObjectIdentifier tOID = (ASN1ObjectIdentifier) PKCS7EnvelopedData.MECH_OID.get("SM4/ECB/PKCS7Padding");
        AlgorithmIdentifier algId = new AlgorithmIdentifier(tOID, new DERNull());
        EncryptedContentInfo eci = new EncryptedContentInfo(PKCSObjectIdentifiers.sm2Data, algId, encryptOctet);
        ASN1Set signerInfos = Tool.getSM2SignInfo(encryptSignatureData, signCert);
        AlgorithmIdentifier digestAlgIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.sm3, new DERNull());
        ASN1EncodableVector derV = new ASN1EncodableVector();
        derV.add(digestAlgIdentifier);
        ASN1Set digestAlgorithmSets = new DERSet(derV);
        SEData seData = new SEData(version, recipientInfos, digestAlgorithmSets, eci, setCert, null, signerInfos);
        ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.sm2SignedAndEnvelopedData, seData);
        return ASN1Parser.writeDERObj2Bytes(contentInfo);
    }

    /**
     * Second argument false decrypts. PKCS7 padding is removed, so the output is the original
     * signature or plaintext length.
     */
    private static byte[] getData(byte[] encryptData, byte[] key) throws PKIException, Exception {
        Mechanism mechanism = new Mechanism("SM4/ECB/PKCS7Padding");
        return SM2SymmetricCryptoUtil.cryptoUtil(false, false, key, encryptData, mechanism);
    }

    /**
     * Recovers the SM4 key with obj cast to a PrivateKey, passing false where
     * generateEncryptKeyData passes true.
     */
    private static byte[] getTDK(byte[] encryptKeyData, Object obj) throws PKIException, Exception {
        PrivateKey pri = (PrivateKey) obj;
        return SM2SymmetricCryptoUtil.sm2Encrypt(false, pri, encryptKeyData);
    }

    /**
     * Expects at least 96 bytes of hex: d in bytes 0–31, x in 32–63, y in 64–95. Any bytes after
     * 96 are ignored, and shorter input throws ArrayIndexOutOfBoundsException from
     * System.arraycopy.
     */
    public static SM2PrivateKey getPrivateKey(String hexString) throws PKIException {
        byte[] dpub = Hex.decode(hexString);
        byte[] d = new byte[32];
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(dpub, 0, d, 0, 32);
        System.arraycopy(dpub, 32, x, 0, 32);
        System.arraycopy(dpub, 64, y, 0, 32);
        return KeyUtil.getSM2PrivateKey(d, x, y);
    }
}
