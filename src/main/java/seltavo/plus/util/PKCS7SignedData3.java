/*
 * Parses a Base64 PKCS#7 package twice: once through the library parent and once into a SignedData
 * this class keeps. From that structure it takes the first SM2 signer's signature as raw r then s
 * bytes. Call loadBase64 before getSignature, which reads signedData2.
 */
package seltavo.plus.util;

import cfca.internal.tool.ASN1Parser;
import cfca.internal.tool.BigIntegerUtil;
import cfca.org.bouncycastle.asn1.ASN1InputStream;
import cfca.org.bouncycastle.asn1.ASN1Sequence;
import cfca.org.bouncycastle.asn1.ASN1Set;
import cfca.org.bouncycastle.asn1.cms.ContentInfo;
import cfca.org.bouncycastle.asn1.cms.SignedData;
import cfca.sm2.signature.SM2SignerInfo2;
import cfca.sm2rsa.common.PKCS7SignedData2;
import cfca.sm2rsa.common.PKIException;
import cfca.util.Base64;
import cfca.util.cipher.lib.Session;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;

public class PKCS7SignedData3 extends PKCS7SignedData2{
	/**
	 * Set only by load2, so it stays null until loadBase64 has succeeded.
	 */
	protected SignedData signedData2 = null;

	public PKCS7SignedData3(Session session) {
		super(session);
	}

	/**
	 * Reads one ASN.1 object as a CMS ContentInfo and takes its content as SignedData. Any failure
	 * is rethrown as PKIException 850604 and leaves the field unchanged. This includes a first
	 * object that is not a sequence.
	 */
	protected void load2(InputStream ins) throws PKIException {
		ASN1InputStream ais = new ASN1InputStream(ins);
		SignedData sd = null;
		try {
			ASN1Sequence seq = (ASN1Sequence) ais.readObject();
			ContentInfo contentInfo = ContentInfo.getInstance(seq);
			sd = SignedData.getInstance(contentInfo.getContent());
			ins.close();
			ais.close();
		} catch (Exception ex) {
			throw new PKIException("850604", "解析PKCS7签名数据包失败", ex);
		}
		this.signedData2 = sd;
	}
	
	@Override
	 public void loadBase64(byte[] data) throws PKIException
	 {
       // The parent load runs first, so data it rejects throws before the local parse.
       super.loadBase64(data);
       byte[] tmpData = ASN1Parser.convertBase64(data);
       
       tmpData = Base64.decode(tmpData);
       ByteArrayInputStream bis = new ByteArrayInputStream(tmpData);
       load2(bis);
	 }
    @SuppressWarnings({ "unused", "rawtypes" })
	 public byte[] getSignature()
	    throws PKIException
	  {
	    // Only the first signer info is read. An empty signer set throws PKIException. r fills
	    // bytes 0 to 31 of the result and s fills bytes 32 to 63.
	    ASN1Set signerInfos = this.signedData2.getSignerInfos();
	    Enumeration signerEnumer = signerInfos.getObjects();
	    if (signerEnumer.hasMoreElements()) {
	      SM2SignerInfo2 signerInfo = SM2SignerInfo2.getInstance(signerEnumer.nextElement());
	      
	      byte[] r = BigIntegerUtil.asUnsigned32ByteArray(signerInfo.getEncryptedDigestR().getPositiveValue());
	      byte[] s = BigIntegerUtil.asUnsigned32ByteArray(signerInfo.getEncryptedDigestS().getPositiveValue());
	      
	      byte[] signature = new byte[64];
	      System.arraycopy(r, 0, signature, 0, 32);
	      System.arraycopy(s, 0, signature, 32, 32);
	      return signature;
	    }
	    throw new PKIException("can not get SM2SignerInfo object!!!");
	  }
}
