package seltavo.plus.util;

import seltavo.plus.bean.BkraCertCfca;
import seltavo.plus.bean.CFCACertInput;
import seltavo.plus.bean.CFCACertOutput;
import seltavo.plus.bean.CertBean;
import seltavo.plus.bean.cfca.vo.CFCAResCertDetailVo;
import seltavo.plus.bean.cfca.vo.CFCAResCertServiceVo;
import seltavo.plus.bean.cfca.vo.CFCAResponseVo;

import cfca.org.bouncycastle.asn1.x509.Certificate;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.util.Base64;
import cfca.x509.certificate.X509Cert;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * 
 * @ClassName: XMLInterface 
 * @Description: CFCA接口实现
 *
 */
public class XMLInterface {

	public static final Logger logger = Logger.getLogger(XMLInterface.class);

	// 接口版本号

	private static final String Version = "1";

	/**
	 * @Title: appCert
	 * @Description: CFCA应用证书申请
	 * @param para
	 *            BkraCertCfca对象
	 * @param remark
	 *            备注信息
	 * @param cert
	 *            中间件证书对象
	 * @return CFCAResponseVo CFCA返回对象
	 * @throws Exception 
	 */
	public static CFCAResponseVo appCert(BkraCertCfca para, String remark,
			CertBean cert, String url, String pic) throws Exception {
		// 将BkraCertCfca对象转换XML
		String xml = CFCACertInput.getApplyXml("2101", Version, remark, para,
				pic);
		// The full request XML for this trade code is written to the info log.
		logger.info(xml);
		try {
			// CFCAResCertServiceVo:call URL and resolve XML
			return new CFCAResCertServiceVo(excuteURL(xml, cert, url));
		} catch (Exception e) {
			// Any exception from the call or from building the response object becomes a response
			// of the same type, with the request's trade code, code 999999 and the exception
			// message. Callers therefore always get a response object here and never an exception
			// from this step.
			return new CFCAResCertServiceVo(CFCACertOutput.getApplyXml("2101",
					"", "999999", e.getMessage(), "", "", "", "", "", ""));
		}
	}

	/**
	 * @Title: makeCert
	 * @Description: CFCA生成证书申请
	 * @param SerialNo
	 *            证书序列号
	 * @param AuthCode
	 *            证书下载的验证码
	 * @param p10
	 *            证书的Pcks#10报文，Base编码
	 * @param remark
	 *            备注
	 * @param cert
	 *            证书对象
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static CFCAResponseVo makeCert(String SerialNo, String AuthCode,
			String p10, String remark, CertBean cert, String url)
			throws IOException, DocumentException {
		// 将请求参数转换XML
		String xml = CFCACertInput.makeCertXml("2401", "", "", SerialNo,
				AuthCode, p10, "");
		// The request carries only the serial number, authorization code and P10, with empty
		// version and remark. As in the other calls, a failure becomes a 999999 response.
		try {
			// CFCAResCertServiceVo:call URL and resolve XML
			return new CFCAResCertServiceVo(excuteURL(xml, cert, url));
		} catch (Exception e) {
			return new CFCAResCertServiceVo(CFCACertOutput.getMakeCertXml(
					"2401", "", "999999", e.getMessage(), "", "", "", "", "",
					""));
		}
	}

	/**
	 * @Title: frozeCert
	 * @Description: CFCA证书冻结
	 * @param dn
	 *            证书DN
	 * @param remark
	 *            备注
	 * @param cert
	 *            证书对象
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static CFCAResponseVo frozeCert(String dn, String remark,
			CertBean cert, String url) throws IOException, DocumentException {
		// 将请求参数转换XML
		String xml = CFCACertInput.frozeCert("2501", Version, remark, dn);
		// Freeze returns a plain CFCAResponseVo, not a certificate service object, so the fallback
		// uses the plain form as well.
		try {
			// CFCAResponseVo:call URL and resolve XML
			return new CFCAResponseVo(excuteURL(xml, cert, url));
		} catch (Exception e) {
			return new CFCAResponseVo(CFCACertOutput.getFrozeCertXml("2501",
					"", "999999", e.getMessage()));
		}
	}

	/**
	 * @Title: unFrozeCert
	 * @Description: CFCA证书解冻
	 * @param dn
	 *            证书dn
	 * @param remark
	 *            备注
	 * @param cert
	 *            证书对象
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static CFCAResponseVo unFrozeCert(String dn, String remark,
			CertBean cert, String url) throws IOException, DocumentException {
		// 将请求参数转换XML
		String xml = CFCACertInput.unFrozeCert("2601", Version, remark, dn);
		try {
			// CFCAResponseVo:call URL and resolve XML
			return new CFCAResponseVo(excuteURL(xml, cert, url));
		} catch (Exception e) {
			return new CFCAResponseVo(CFCACertOutput.getUnFrozeCertXml("2601",
					"", "999999", e.getMessage()));
		}
	}

	/**
	 * @Title: updateCert
	 * @Description: CFCA证书更新
	 * @param cfcaCert
	 *            证书对象
	 * @param remark
	 * @param cert
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static CFCAResponseVo updateCert(BkraCertCfca cfcaCert,
			String remark, CertBean cert, String url) throws IOException,
			DocumentException {
		// A null certificate returns null without any request being sent. Callers must handle null
		// as well as the 999999 fallback.
		if (null == cfcaCert) {
			return null;
		}
		//将BkraCertCfca对象转换XML
		String xml = CFCACertInput.updateCert("2701", Version, remark,
				cfcaCert.getUserDn(), cfcaCert.getKeyAlg(),
				null == cfcaCert.getKeyLength() ? "" : cfcaCert.getKeyLength()
						.toString(), null == cfcaCert.getDuration() ? ""
						: cfcaCert.getDuration().toString(), null == cfcaCert
						.getEndTime() ? "" : cfcaCert.getEndTime().toString(),
				cfcaCert.getUseOldKey());
		try {
			//CFCAResCertServiceVo:call URL and resolve XML
			return new CFCAResCertServiceVo(excuteURL(xml, cert, url));
		} catch (Exception e) {
			return new CFCAResCertServiceVo(CFCACertOutput.getUpdateCerttXml(
					"2701", "", "999999", e.getMessage(), "", "", "", ""));
		}
	}

	/**
	 * @Title: reissueCert
	 * @Description: CFCA证书重签
	 * @param cfcaCert
	 *            证书对象
	 * @param remark
	 * @param cert
	 *            证书对象
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static CFCAResponseVo reissueCert(BkraCertCfca cfcaCert,
			String remark, CertBean cert, String url) throws IOException,
			DocumentException {
		//将BkraCertCfca对象转换XML
		String xml = CFCACertInput.reissueCert("2702", Version, remark,
				cfcaCert.getUserDn(), cfcaCert.getKeyAlg(),
				null == cfcaCert.getKeyLength() ? "" : cfcaCert.getKeyLength()
						.toString(), cfcaCert.getUseOldKey());
		// Unlike updateCert, there is no null check on cfcaCert here. A null argument fails while
		// the request is built, before the try block.
		try {
			//CFCAResCertServiceVo:call URL and resolve XML
			return new CFCAResCertServiceVo(excuteURL(xml, cert, url));
		} catch (Exception e) {
			return new CFCAResCertServiceVo(CFCACertOutput.getReissueCertXml(
					"2702", "", "999999", e.getMessage(), "", "", "", ""));
		}
	}

	/**
	 * @Title: synchroCertStatus
	 * @Description: 同步CFCA证书状态
	 * @param dn
	 *            证书DN
	 * @param remark
	 *            备注
	 * @param cert
	 *            证书对象
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static CFCAResponseVo synchroCertStatus(String dn, String remark,
			CertBean cert, String url) throws IOException, DocumentException {
		//将请求参数转换XML
		String xml = CFCACertInput.synchroCertStatus("2801", Version, remark,
				dn);
		try {
			//CFCAResCertServiceVo:call URL and resolve XML
			return new CFCAResCertServiceVo(excuteURL(xml, cert, url));
		} catch (Exception e) {
			return new CFCAResCertServiceVo(CFCACertOutput.synchroCertStatus(
					"2801", "", "999999", e.getMessage(), "", "", "", ""));
		}
	}

	/**
	 * @Title: revokeCert
	 * @Description: CFCA证书吊销
	 * @param dn
	 *            证书DN
	 * @param remark
	 *            备注
	 * @param cert
	 *            证书对象
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static CFCAResponseVo revokeCert(String dn, String remark,
			CertBean cert, String url) throws IOException, DocumentException {
		//将请求参数转换XML
		String xml = CFCACertInput.revokeCert("2901", Version, remark, dn);
		try {
			//CFCAResponseVo:call URL and resolve XML
			return new CFCAResponseVo(excuteURL(xml, cert, url));
		} catch (Exception e) {
			return new CFCAResponseVo(CFCACertOutput.getRevokeCertXml("2901",
					"", "999999", e.getMessage()));
		}
	}

	/**
	 * @Title: getCaCert
	 * @Description: CFCA获取证书详情
	 * @param dn
	 *            证书DN
	 * @param remark
	 *            备注
	 * @param cert
	 *            证书对象
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static CFCAResponseVo getCaCert(String dn, String remark,
			CertBean cert, String url) throws IOException, DocumentException {
		//将请求参数转换XML
		String xml = CFCACertInput.getCaCert("7102", Version, remark, dn);
		// The detail query parses into CFCAResCertDetailVo, and its fallback uses that same type.
		try {
			//CFCAResCertDetailVo:call URL and resolve XML
			return new CFCAResCertDetailVo(excuteURL(xml, cert, url));
		} catch (Exception e) {
			return new CFCAResCertDetailVo(CFCACertOutput
					.getBkraCertCfcaforXml("7102", "", "999999", e.getMessage()));
		}
	}
	/**
	 * 修改保存密码
	 * @Title: updateSaveCfcaPwd 
	 * @param dn 证书DN
	 * @param pwd 密码
	 * @param remark 备注
	 * @param cert 证书对象
	 * @param url 调用url
	 * @return
	 * @throws IOException
	 * @throws DocumentException    
	 */
	public static CFCAResponseVo updateSaveCfcaPwd(String dn,String pwd,String remark,CertBean cert,String url) throws IOException, DocumentException{
		//将请求参数转换XML
		String xml = CFCACertInput.updateSaveCfcaPwd("12002", Version, remark, dn, pwd);
		// The request carries the password, so this XML is not logged. Failures give a 999999
		// response as in the other calls.
		try {
				//CFCAResponseVo:call URL and resolve XML
				return new CFCAResponseVo(excuteURL(xml, cert, url));
			} catch (Exception e) {
				return new CFCAResponseVo(CFCACertOutput
						.updateSaveCfcaPwd("12002", "", "999999", e.getMessage()));
			}
		
	}
	
/*******************************公共方法****************************************/
	
	/**
	 * @Title: excuteURL
	 * @Description: 调用URL
	 * @param xml 调用参数
	 * @param cert 证书对象
	 * @param url 调用URL
	 * @return
	 */
	public static String excuteURL(String xml, CertBean cert, String url) {
		// Returns the opened response text, or null if signing, sending, opening or verification
		// fails. Each failure is only logged, never thrown.
		String source = "";
		byte[] ret = null;
		try {
			//平台证书
			X509Cert platCert = CFCASDKUtil.getX509Cert(Base64.decode(cert
					.getPlatCert()));
			//应用证书
			X509Cert deviceCert = CFCASDKUtil.getX509Cert(Base64.decode(cert
					.getAppCert()));
			String dn = deviceCert.getSubject();
			logger.info("应用证书DN：" + dn);
			// 请求报文可能含有密码，不记录内容
			logger.info("excuteURL xml length:" + xml.length());
			logger.info("cert.getHsmType:" + cert.getHsmType());
			String bRet = "";
			// A missing HSM type ends up in the catch below, which leaves ret null, so the method
			// returns null.
			if (cert.getHsmType() == null || cert.getHsmType().equals("")) {
				throw new Exception("加密类型为空");
			}
			// "0" signs with the software private key taken from the bean. "SW" signs inside the
			// HSM, using the key index parsed as an int.
			if (cert.getHsmType().equals("0")) {
				logger.info("0------------软加密");
				//应用私钥
				SM2PrivateKey priKey = CFCASDKUtil.getSM2PrivateKey(cert
						.getPriKey());
				// Signing uses the application certificate id, while opening below uses the
				// platform certificate id.
				bRet = CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage(
						xml.getBytes(), platCert, deviceCert, priKey,
						cert.getAppCertId());
			} else if (cert.getHsmType().equals("SW")) {
				logger.info("SW---------------三未加密");
				bRet = CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage(
						xml.getBytes(), platCert, deviceCert,Integer.parseInt(cert.getHsmKeyIndex()));
			}
			logger.info("签名数字信封:" + bRet);
			//调用获得返回值
			ret = BkraHttpClient.doPost(bRet, url,5000);
			logger.info("ret--------------" + ret);
		} catch (Exception e) {
			logger.info(e.getMessage());
		}
		// ret is non-null only when the whole send path above completed.
		if(null != ret){
		try {
			//解数字信封
			Map<String, Object> m =new HashMap<String, Object>();
			// The branch must match the one used for signing. "0" opens with the software key, and
			// any other type opens with the HSM key index.
			if (cert.getHsmType().equals("0")) {
				SM2PrivateKey priKey = CFCASDKUtil.getSM2PrivateKey(cert
						.getPriKey());
				m=CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(priKey,
						ret, cert.getPlatCertId());
			}else{
				m=CFCASDKUtil.openSignedAndEnvelopedEnvelopMessageSW(Integer.parseInt(cert.getHsmKeyIndex()),
						ret);
			}
			Boolean isValid = (Boolean) m.get("success");
			Certificate cf =  (Certificate) m.get("certificate");
			// The response text is used only when the envelope reports success and its signer is the
			// platform certificate, not any certificate that the reply carries.
			if (!isValid || !CFCASDKUtil.getX509Cert(Base64.decode(cert.getPlatCert())).getCertStructure().equals(cf)) {
				throw new Exception("返回的信封数据解签失败！");
			}
			source = (String) m.get("source");
			logger.info("source--------------" + source);
		} catch (Exception e) {
			// 解信封或验签失败时不采用原始报文
			logger.info(e.getMessage());
			// On any failure while opening or checking the response, null is returned rather than
			// unverified content.
			return null;
		}
		return source;
		}
		return null;
	}

	
}
