/*
 * Builds request messages for a remote service and sends them to the host and port read from
 * KY.properties. It also wraps HelpUapUtil's signed-envelope handling, using either a software
 * private key or a KYCmdMessage that carries two prebuilt requests for that service. The
 * constructor loads both property files into the fields every method uses. A missing file is only
 * printed and leaves its fields null. A missing key throws NullPointerException out of the
 * constructor. call_E170 to call_E173 each send one request and return the reply string. The
 * 240087 and 240089 methods choose key material by type 0 or 1 before delegating.
 */
package seltavo.plus.util;

import seltavo.plus.bean.CFCACertOutput;
import seltavo.plus.bean.cfca.vo.CFCAResCertServiceVo;
import seltavo.plus.ky.KYBody;
import seltavo.plus.ky.KYCmdMessage;
import seltavo.plus.ky.KYHead;
import seltavo.plus.ky.KYMessage;
import seltavo.plus.ky.KYMsgUtil;

import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2rsa.common.PKCS7SignedData2;
import cfca.sm2rsa.common.PKIException;
import cfca.util.Base64;
import cfca.util.cipher.lib.BCSoftLib;
import cfca.x509.certificate.X509Cert;

import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class UapCallApiHandler {

	private String path;
	
	private String hsmPort;
	private String hsmIp;
	private String sysID;
	private String appID; 
	private String clientIPAddr; 
	private String keyName;
	private String hashID;
	
	private String PRIKEY;
	private String APPCERT;
	private String BKRACERT;
	private String AppCertId;
	/**
	 * Static, so each handler constructed overwrites it for all instances. getPlatCertId returns
	 * the value read last.
	 */
	private static String PlatCertId;
	private String SHAWCERT;
	private String ShawCertId;
	
	public String getPRIKEY() {
		return PRIKEY;
	}

	public String getPlatCertId() {
		return PlatCertId;
	}

	public String getBKRACERT() {
		return BKRACERT;
	}

	/**
	 * The path is a plain prefix: "conf/" opens "conf/KY.properties". A null path opens the files
	 * relative to the working directory.
	 */
	public UapCallApiHandler(String path){
		if(path == null)
			path = "";
		this.path = path;
		init(path);
	}
	private void init(String path){
		Properties prop = new Properties();
		try (FileReader reader = new FileReader(path+"KY.properties")) {
			//文件路径
			prop.load(reader);
			hsmPort = prop.getProperty("ky.hsmPort").trim();
			hsmIp = prop.getProperty("ky.hsmIp").trim();

			sysID = prop.getProperty("head.sysID").trim();
			appID = prop.getProperty("head.appID").trim();
			clientIPAddr = prop.getProperty("head.clientIPAddr").trim();
			
			keyName = prop.getProperty("body.keyName").trim();
			hashID = prop.getProperty("body.hashID").trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A fresh Properties keeps keys from KY.properties out of the certificate lookups.
		prop = new Properties();
		try (FileReader reader = new FileReader(path+"BkraCert.properties")) {
			//文件路径
			prop.load(reader);
			PRIKEY = prop.getProperty("cert.prikey").trim();
			APPCERT = prop.getProperty("cert.appcert").trim();
			BKRACERT = prop.getProperty("cert.bkracert").trim();
			AppCertId = prop.getProperty("cert.appcert.id").trim();
			PlatCertId = prop.getProperty("cert.platcert.id").trim();
			SHAWCERT = prop.getProperty("cert.bkrahsm").trim();
			ShawCertId = prop.getProperty("cert.bkrahsm.id").trim();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//E170：签名请求
	public String call_E170(String userInfo,String userID,String data){	
		KYHead head = new KYHead("E170", sysID, appID, clientIPAddr, userInfo);
		KYMessage msg = KYMsgUtil.createE170Req(head, this.keyName, this.hashID, userID,data);	
		// Integer.valueOf throws NumberFormatException for a port that is not numeric or is null.
		return KYMsgUtil.sendReqAndGetResp(hsmIp, Integer.valueOf(hsmPort), msg.toXML());		
	}

	//E171：验签请求，mode 为 2 时使用传入的公钥
	public String call_E171(String userInfo ,String userID,String data,String mode,String sign,String pubK){
		KYHead head = new KYHead("E171", sysID, appID, clientIPAddr, userInfo);
		KYMessage msg = null;
		// Mode "2" sends an empty key name and puts pubK in the body's pk value. Any other mode,
		// null included, names keyName and ignores pubK.
		if ("2".equals(mode)) {
			msg = KYMsgUtil.createE171Req(head,mode,"",hashID,userID,data,sign);
			KYBody body=msg.getBody();
			body.setPkValue(pubK);
			msg.setBody(body);
		}else{
			msg = KYMsgUtil.createE171Req(head,mode,keyName, hashID,userID,data,sign);
		}
		return KYMsgUtil.sendReqAndGetResp(hsmIp, Integer.valueOf(hsmPort), msg.toXML());	
	}
	//E172：加密请求，mode 为 2 时使用传入的公钥
	public String call_E172(String userInfo,String plainData,String mode,String pubK){	
		KYHead head = new KYHead("E172", sysID, appID, clientIPAddr, userInfo);
		
		KYMessage msg = null;
		// Both branches build the request with keyName. Mode "2" only adds pubK as the pk value.
		if ("2".equals(mode)) {
			msg = KYMsgUtil.createE172Req(head,mode,keyName,plainData);
			KYBody body=msg.getBody();
			body.setPkValue(pubK);
			msg.setBody(body);
		}else{
			msg = KYMsgUtil.createE172Req(head,mode,keyName,plainData);
		}
		return KYMsgUtil.sendReqAndGetResp(hsmIp, Integer.valueOf(hsmPort), msg.toXML());	
	}
	//E173：解密请求
	public String call_E173(String userInfo,String cipherData){
		KYHead head = new KYHead("E173", sysID, appID, clientIPAddr, userInfo);
		KYMessage msg = KYMsgUtil.createE173Req(head, this.keyName,cipherData);
		return KYMsgUtil.sendReqAndGetResp(hsmIp, Integer.valueOf(hsmPort), msg.toXML());
	}
	/**
     *  校验签名数字信封并解析出P7
     *
     *@param type       0 使用软件私钥，1 使用加密机
     *@param p7se       签名数字信封
     *@param sourceType 原文类型
     *@return           解析后的【P7】，失败返回 null
     */	
	public PKCS7SignedData2 call_240087(int type,byte[] p7se,int sourceType) {		
		try {
			Object obj = null;
			// Type 0 loads the software key from PRIKEY. Type 1 uses a command holding an E173
			// request with empty cipher data and an E171 mode "2" request naming ShawCertId. Any
			// other type passes obj as null.
			if(type==0){
				obj = HelpUapUtil.getPrivateKey(PRIKEY);
			}				
			else if (type == 1)
			{
				//e173  获得密钥da解密
				KYHead head1 = new KYHead("E173", sysID, appID, clientIPAddr, "priKeydencKey");
				KYMessage msg1 = KYMsgUtil.createE173Req(head1, keyName,"");
				
				//e171  获得密钥Pd验签的参数
				KYHead head2 = new KYHead("E171", sysID, appID, clientIPAddr, "ShawPubKeyVfSign");
				KYMessage msg2 = KYMsgUtil.createE171Req(head2,"2","", hashID,ShawCertId,"","");
					
				KYCmdMessage cmd = new KYCmdMessage(hsmIp, Integer.valueOf(hsmPort));
				cmd.setPubKeyMessage(msg2);
				cmd.setPriKeyMessage(msg1);
				obj = cmd;				
			}	
			
			
			// The envelope is handled against the SHAWCERT certificate and ShawCertId. A null hex
			// result makes the method return null.
			X509Cert scert = new X509Cert( Base64.decode(SHAWCERT)); 
			String p7hex = HelpUapUtil.vFUserSign_240087(p7se, type, ShawCertId, obj, scert.getCertStructure(),sourceType);
			if (p7hex == null)
				return null;

			// The hex result is converted to Base64 because loadBase64 takes Base64 text. The
			// PKCS7SignedData3 subclass is what makes its getSignature available to callers.
			PKCS7SignedData2 p7 = new PKCS7SignedData3(new BCSoftLib());
			p7.loadBase64(Base64.encode(Hex.decode(p7hex)));
			return p7;
		} catch (NumberFormatException ex) {
			System.err.println(ex.getMessage());
		} catch (PKIException ex) {
			System.err.println(ex.getMessage());
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		} 
		
		return null;
	}
	/**
	 * Builds the same two-request command that call_240089 uses for type 1, naming PlatCertId.
	 */
	public KYCmdMessage getKYCmdMessageforBKRA (){
		//e173  获得密钥da解密
		KYHead head1 = new KYHead("E173", sysID, appID, clientIPAddr, "priKeydencKey");
		KYMessage msg1 = KYMsgUtil.createE173Req(head1, keyName,"");
		
		//e171  获得密钥Pd验签的参数
		KYHead head2 = new KYHead("E171", sysID, appID, clientIPAddr, "PlatpubKeyVfSign");
		KYMessage msg2 = KYMsgUtil.createE171Req(head2,"2","", hashID,PlatCertId,"","");	
			
		KYCmdMessage cmd = new KYCmdMessage(hsmIp, Integer.valueOf(hsmPort));
		cmd.setPubKeyMessage(msg2);
		cmd.setPriKeyMessage(msg1);
		return cmd;
	}
	
	/**
	 * Key selection works as in call_240087, but the E171 request names PlatCertId and the
	 * certificate passed on is BKRACERT. It returns HelpUapUtil's parsed result, or null on any
	 * exception.
	 */
	public CFCAResCertServiceVo call_240089(int type,byte[] p7se) {		
		try {
			Object obj = null;
			if(type==0){
				obj = HelpUapUtil.getPrivateKey(PRIKEY);
			}				
			else if (type == 1)
			{
				//e173  获得密钥da解密
				KYHead head1 = new KYHead("E173", sysID, appID, clientIPAddr, "priKeydencKey");
				KYMessage msg1 = KYMsgUtil.createE173Req(head1, keyName,"");
				
				//e171  获得密钥Pd验签的参数
				KYHead head2 = new KYHead("E171", sysID, appID, clientIPAddr, "PlatpubKeyVfSign");
				KYMessage msg2 = KYMsgUtil.createE171Req(head2,"2","", hashID,PlatCertId,"","");	
					
				KYCmdMessage cmd = new KYCmdMessage(hsmIp, Integer.valueOf(hsmPort));
				cmd.setPubKeyMessage(msg2);
				cmd.setPriKeyMessage(msg1);
				obj = cmd;				
			}			
			X509Cert pcert = new X509Cert(Base64.decode(BKRACERT)); 
			return HelpUapUtil.noifyCertInfo_240089(p7se, type, PlatCertId, obj, pcert.getCertStructure());
		} catch (NumberFormatException ex) {
			System.err.println(ex.getMessage());
		} catch (PKIException ex) {
			System.err.println(ex.getMessage());
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		} 
		
		return null;
	}
	
	/**
	 * For type 1 the command holds an E170 sign request naming AppCertId and an E172 mode "2"
	 * request with empty key name and data. SHAWCERT is the first certificate passed and APPCERT
	 * the second.
	 */
	public byte[] resp_240087(int type,byte[] sourceData)
	{
		try {
			
			Object obj = null;
			if(type==0){
				obj = HelpUapUtil.getPrivateKey(PRIKEY);
			}				
			else if(type==1){
				//e170 	获得数字信封签名
				KYHead head1 = new KYHead("E170", sysID, appID, clientIPAddr, "e170SignSource ");
				KYMessage msg1 = KYMsgUtil.createE170Req(head1, keyName,hashID,AppCertId,"");
					
				//e172 获得数字信封加密密钥da(通用加密密钥)
				KYHead head2 = new KYHead("E172", sysID, appID, clientIPAddr, "e172EncTdk");
				KYMessage msg2 = KYMsgUtil.createE172Req(head2,"2", "","");
				KYCmdMessage cmd = new KYCmdMessage(hsmIp, Integer.valueOf(hsmPort));
				cmd.setPubKeyMessage(msg2);
				cmd.setPriKeyMessage(msg1);
				obj = cmd;				
			}			
			return HelpUapUtil.writeSEMessage(type,sourceData,Base64.decode(SHAWCERT),Base64.decode(APPCERT),AppCertId,obj);
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			
		} 
		return null;
	}
	public byte[] resp_240089(int type,String ResultCode,String ResultMessage)
	{
		Date date = new Date();
		// The current time in milliseconds, as decimal text, is the second argument to
		// getNotifyXml.
		String xml = CFCACertOutput.getNotifyXml("240089",date.getTime()+"",ResultCode,ResultMessage);	
		return writeRespToBKRA(type,xml.getBytes());
	}
	
	/**
	 * Matches resp_240087 except that BKRACERT takes SHAWCERT's place. The source is printed first
	 * in the default charset.
	 */
	public byte[] writeRespToBKRA(int type,byte[] sourceData)
	{
		System.out.println("source="+new String(sourceData));
		try {			
			Object obj = null;
			if(type==0){
				obj = HelpUapUtil.getPrivateKey(PRIKEY);
			}				
			else if(type==1){
				//e170 	获得数字信封签名
				KYHead head1 = new KYHead("E170", sysID, appID, clientIPAddr, "e170SignSource ");
				KYMessage msg1 = KYMsgUtil.createE170Req(head1, keyName,hashID,AppCertId,"");
					
				//e172 获得数字信封加密密钥da(通用加密密钥)
				KYHead head2 = new KYHead("E172", sysID, appID, clientIPAddr, "e172EncTdk");
				KYMessage msg2 = KYMsgUtil.createE172Req(head2,"2", "","");
				KYCmdMessage cmd = new KYCmdMessage(hsmIp, Integer.valueOf(hsmPort));
				cmd.setPubKeyMessage(msg2);
				cmd.setPriKeyMessage(msg1);
				obj = cmd;				
			}			
			return HelpUapUtil.writeSEMessage(type,sourceData,Base64.decode(BKRACERT),Base64.decode(APPCERT),AppCertId,obj);
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			
		} 
		return null;
	}
}
