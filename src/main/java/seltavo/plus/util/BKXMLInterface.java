/*
 * Builds XML requests for certificate operations, packs them with the handler, posts them
 * hex-encoded to a URL, opens the signed reply and wraps the plaintext XML in response value
 * objects. Each public operation follows the same steps: CFCACertInput builds the XML from a code
 * and the Version string, and writeRespToBKRA packs it with nType. Then excuteURL posts the packet
 * and returns the opened plaintext or null, and a VO constructor parses that plaintext. If
 * building the VO throws, the operation instead returns a VO built from a CFCACertOutput error XML
 * with the same code, "999999" and the exception message. Failures while building or packing the
 * request are not caught and reach the caller.
 */
package seltavo.plus.util;

import seltavo.plus.bean.BkraCertCfca;
import seltavo.plus.bean.CFCACertInput;
import seltavo.plus.bean.CFCACertOutput;
import seltavo.plus.bean.cfca.vo.CFCAResCertDetailVo;
import seltavo.plus.bean.cfca.vo.CFCAResCertServiceVo;
import seltavo.plus.bean.cfca.vo.CFCAResponseVo;

import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.util.Base64;
import cfca.x509.certificate.X509Cert;

import java.io.IOException;
import java.util.Map;

import org.dom4j.DocumentException;

/**
 * Holds no state of its own; all key and certificate material comes from the UapCallApiHandler
 * passed into each call.
 */
public class BKXMLInterface {
	/**
	 * Fills the version slot of most request XMLs; makeCert passes an empty string there instead.
	 */
	private static final String Version = "1";
	/**
	 * 
	 * @param nType
	 * @param hex
	 *            :数据内容，包签名
	 * @param userID
	 *            :帐户
	 * @param obj
	 * @param platCert
	 *            :平台证书（Base64），验签只认它
	 * @return：打开信封成明文
	 * @throws Exception
	 */
	private static String openSE1(int nType, String hex, String userID, Object obj, String platCert) throws Exception {
		// 签名:返回为原文+数字签名
		Map<String, Object> map = HelpUapUtil.openSEMessage(nType, userID, Hex.decode(hex), obj,
				new X509Cert(Base64.decode(platCert)).getCertStructure());
		// openSEMessage gets the hex decoded back into bytes and the certificate structure parsed
		// from Base64 platCert; it returns a map holding "success" and "source".
		if (null != map) {
			// 判断数字签名是否验证成功
			Boolean flag = (Boolean) map.get("success");
			System.out.println("success：" + flag);
			// Only a true "success" yields plaintext; a false flag and a null map both log and
			// fall through to return null.
			if (flag) {
				byte[] source = (byte[]) map.get("source");
				System.out.println("BKRA RESP 原文：" + new String(source));
				// Decodes the source bytes with the platform default charset, so non-ASCII reply
				// text depends on that default.
				return new String(source);
			} else {
				System.out.println("拆解带签名的信封失败");
			}
		} else {
			System.out.println("拆解带签名的信封失败");
		}
		return null;
	}

	/**
	 * Returns the opened plaintext reply, or null when the post yields nothing, opening fails or
	 * anything throws; exceptions are printed and swallowed, so no caller sees one from here.
	 */
	public static String excuteURL(UapCallApiHandler uapHandler, byte[] apiBuf, String url, int nType) {
		byte[] respBuf = null;
		try {
			// The request crosses the wire as a hex string, e.g. bytes {0x1A, 0xFF} become "1aff".
			respBuf = BkraHttpClient.doPost(new String(Hex.encode(apiBuf)), url, 5000);
			if (null == respBuf) {
				return null;
			}
			Object obj = null;
			// nType chooses what opens the reply: 0 parses the handler's PRIKEY into a private
			// key, any other value uses the handler's command message object; every caller passes
			// the same nType it gave writeRespToBKRA.
			if (nType == 0) {
				obj = HelpUapUtil.getPrivateKey(uapHandler.getPRIKEY());
			} else {
				obj = uapHandler.getKYCmdMessageforBKRA();
			}
			// The reply is hex-encoded only for openSE1 to decode it again, so its bytes reach
			// openSEMessage unchanged; the platform certificate id serves as the user id and
			// BKRACERT as the verifying certificate.
			return openSE1(nType, new String(Hex.encode(respBuf)), uapHandler.getPlatCertId(), obj, uapHandler.getBKRACERT());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}


	public static CFCAResCertServiceVo getDN(UapCallApiHandler uapHandler, int nType, String idno, String userName,
			String packgeName, String url) throws IOException, DocumentException {

		String applyXml = CFCACertInput.getDN("6666", Version, "",
				idno, // 证件号码
				userName, // 姓名
				packgeName);

		// Packing sits outside the try, so a failure here reaches the caller rather than becoming
		// a "999999" response.
		byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
		// excuteURL already swallows its own exceptions, so this catch only covers building the VO
		// from the plaintext, which may be null.
		try {

			return new CFCAResCertServiceVo(excuteURL(uapHandler, apiBuf, url, nType));

		} catch (Exception e) {
			// The error response here is built with getFrozeCertXml under code "6666".
			return new CFCAResCertServiceVo(CFCACertOutput.getFrozeCertXml("6666", "", "999999", e.getMessage()));

		}
	}

	/**
	 * Sends the same application packet that getAppCertReq builds and returns unsent.
	 */
	public static CFCAResponseVo appCert(UapCallApiHandler uapHandler, int nType, BkraCertCfca bkraCertCfca,
			String serial, String url, String pic) throws Exception {

		String applyXml = CFCACertInput.getApplyXml("2101", Version, serial,
				bkraCertCfca,pic);

		byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
		try {

			// Can be returned as CFCAResponseVo because CFCAResCertServiceVo is a subtype of it.
			return new CFCAResCertServiceVo(excuteURL(uapHandler, apiBuf, url, nType));

		} catch (Exception e) {
			// Empty strings fill every result field after the error code and message.
			return new CFCAResCertServiceVo(
					CFCACertOutput.getApplyXml("2101", "", "999999", e.getMessage(), "", "", "", "", "", ""));

		}
	}

	/**
	 * 获取申请数据包
	 * 
	 * @param uapHandler
	 * @param nType
	 * @param bkraCertCfca
	 * @param serial
	 * @param pic
	 * @return
	 * @throws Exception
	 */
	public static byte[] getAppCertReq(UapCallApiHandler uapHandler, int nType, BkraCertCfca bkraCertCfca,
			String serial, String pic) throws Exception {

		String applyXml = CFCACertInput.getApplyXml("2101", Version, serial,
				bkraCertCfca,pic);

		// Returns the packed bytes without posting them, so the caller has to deliver them and
		// open the reply itself.
		return uapHandler.writeRespToBKRA(nType, applyXml.getBytes());

	}

	/**
	 * 证书下载
	 * 
	 * @param uapHandler
	 * @param nType
	 * @param serial
	 * @param authCode
	 * @param p10
	 * @param commentInfo
	 * @param url
	 * @return
	 * @throws DocumentException
	 * @throws IOException
	 */
	public static CFCAResponseVo makeCert(UapCallApiHandler uapHandler, int nType, String serial, String authCode,
			String p10, String commentInfo,String url) throws IOException, DocumentException {
		// Carries serial, authCode and p10, with empty strings in the version slot and the last
		// slot.
		String applyXml = CFCACertInput.makeCertXml("2401", "", "",
				serial, authCode, p10,"");

		byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
		try {

			// The reply is parsed as a service VO like the other certificate operations.
			return new CFCAResCertServiceVo(excuteURL(uapHandler, apiBuf, url, nType));

		} catch (Exception e) {
			return new CFCAResCertServiceVo(
					CFCACertOutput.getMakeCertXml("2401", "", "999999", e.getMessage(), "", "", "", "", "", ""));

		}
	}

	/**
	 * 证书冻结
	 * 
	 * @param uapHandler
	 * @param nType
	 * @param dn
	 * @param code
	 * @param url
	 * @return
	 * @throws DocumentException
	 * @throws IOException
	 */
	public static CFCAResponseVo frozeCert(UapCallApiHandler uapHandler, int nType, String dn, String code,
			String url) throws IOException, DocumentException {

		// The request carries only code and dn besides the operation code and Version.
		String applyXml = CFCACertInput.frozeCert("2501", Version, code,
				dn); // DN

		byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
		try {

			return new CFCAResCertServiceVo(excuteURL(uapHandler, apiBuf, url, nType));

		} catch (Exception e) {
			// This error path returns a plain CFCAResponseVo rather than the service subtype, so a
			// caller that casts the result has to allow for both.
			return new CFCAResponseVo(CFCACertOutput.getFrozeCertXml("2501", "", "999999", e.getMessage()));

		}
	}

	/**
	 * 证书解冻
	 * 
	 * @param uapHandler
	 * @param nType
	 * @param dn
	 * @param code
	 * @param url
	 * @return
	 * @throws DocumentException
	 * @throws IOException
	 */
	public static CFCAResponseVo unFrozeCert(UapCallApiHandler uapHandler, int nType, String dn, String code,
			String url) throws IOException, DocumentException {

		String applyXml = CFCACertInput.unFrozeCert("2601", Version, code,
				dn); // DN

		byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
		try {

			return new CFCAResCertServiceVo(excuteURL(uapHandler, apiBuf, url, nType));

		} catch (Exception e) {
			// As in frozeCert, the error path yields a plain CFCAResponseVo.
			return new CFCAResponseVo(CFCACertOutput.getUnFrozeCertXml("2601", "", "999999", e.getMessage()));

		}
	}

    /**
     * 证书更新
     * @param uapHandler
     * @param nType
     * @param bkraCertCfca
     * @param commentInfo
     * @param url
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static CFCAResponseVo updateCert(UapCallApiHandler uapHandler, int nType,
                                            BkraCertCfca bkraCertCfca, String commentInfo,
                                            String url) throws IOException, DocumentException {
        // A null bean returns null before anything is built or sent, so callers must null-check
        // the result.
        if (null == bkraCertCfca) {
            return null;
        }
        // Each nullable numeric or time field becomes "" when null and its toString otherwise,
        // e.g. keyLength 2048 gives "2048".
        String applyXml = CFCACertInput.updateCert("2701", Version,
                commentInfo,
                bkraCertCfca.getUserDn(), // DN
                bkraCertCfca.getKeyAlg(), // 密钥算法
                (null == bkraCertCfca.getKeyLength()?"":bkraCertCfca.getKeyLength().toString()), // 密钥长度
                (null == bkraCertCfca.getDuration()?"":bkraCertCfca.getDuration().toString()), // 证书有效期
                (null == bkraCertCfca.getEndTime()?"":bkraCertCfca.getEndTime().toString()), // 证书有效期止时间
                bkraCertCfca.getUseOldKey());
        byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
        try {

            return new CFCAResCertServiceVo(
                    excuteURL(uapHandler, apiBuf, url, nType));

        } catch (Exception e) {
            // Four empty strings fill the result fields after the error code and message.
            return new CFCAResCertServiceVo(
                    CFCACertOutput.getUpdateCerttXml("2701", "", "999999",
                            e.getMessage(), "", "", "", ""));

        }
    }

    /**
     * 证书补发
     * @param uapHandler
     * @param nType
     * @param bkraCertCfca
     * @param commentInfo
     * @param url
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static CFCAResponseVo reissueCert(UapCallApiHandler uapHandler, int nType,
    											BkraCertCfca bkraCertCfca, String commentInfo,
                                               String url) throws IOException, DocumentException {
      
        // Unlike updateCert there is no null guard, so a null bean throws NullPointerException
        // before any request is built; only keyLength gets the null-to-"" mapping.
        String applyXml = CFCACertInput.reissueCert("2702",
            Version,
            commentInfo,
            bkraCertCfca.getUserDn(), // DN
            bkraCertCfca.getKeyAlg(), // 密钥算法
            (null == bkraCertCfca.getKeyLength()?"":bkraCertCfca.getKeyLength().toString()), // 密钥长度
            bkraCertCfca.getUseOldKey());
        byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
        try {

            return new CFCAResCertServiceVo(
                excuteURL(uapHandler, apiBuf, url, nType));

        } catch (Exception e) {
            return new CFCAResCertServiceVo(
                CFCACertOutput.getReissueCertXml("2702", "", "999999",
                    e.getMessage(), "", "", "", ""));

        }
    }
	/**
	 * 证书同步
	 * @param uapHandler
	 * @param nType
	 * @param dn
	 * @param code
	 * @param url
	 * @return
	 * @throws DocumentException
	 * @throws IOException
	 */
	public static CFCAResponseVo synchroCertStatus(UapCallApiHandler uapHandler, int nType,String dn,String code,
			String url) throws IOException, DocumentException {
	
		// Asks for the status of the certificate named by dn, using code as its third value.
		String applyXml = CFCACertInput.synchroCertStatus("2801",Version, code,
				dn); // DN
		
		byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
		try {
			
			return new CFCAResCertServiceVo(excuteURL(uapHandler, apiBuf, url, nType));
			
		} catch (Exception e) {
			// The error XML comes from synchroCertStatus with four empty result fields.
			return new CFCAResCertServiceVo(CFCACertOutput.synchroCertStatus("2801", "", "999999", e.getMessage(),"","","",""));
			 
		}
	}  
	/** 证书废止
	 * 
	 * @param uapHandler
	 * @param nType
	 * @param dn
	 * @param code
	 * @param url
	 * @return
	 * @throws DocumentException
	 * @throws IOException
	 */
	public static CFCAResponseVo revokeCert(UapCallApiHandler uapHandler, int nType, String dn,String code,
			String url) throws IOException, DocumentException {
		
			// Revocation carries code and dn with Version.
			String applyXml = CFCACertInput.revokeCert("2901", Version, //统一标准:版本
					code,
					dn); // DN
			
		byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
		
		try {
			return new CFCAResCertServiceVo(excuteURL(uapHandler, apiBuf, url, nType));
			
		} catch (Exception e) {
		  // The error path yields a plain CFCAResponseVo, unlike the success path.
		  return new CFCAResponseVo(CFCACertOutput.getRevokeCertXml("2901", "", "999999", e.getMessage()));
			 
		}
	}

	/**
	 * 获取证书机构证书
	 *
	 * @param uapHandler
	 * @param nType
	 * @param dn
	 * @param commentInfo
	 * @param url
	 * @return
	 * @throws DocumentException
	 * @throws IOException
	 */
	public static CFCAResponseVo getCaCert(UapCallApiHandler uapHandler, int nType, String dn,
			String commentInfo,String url) throws IOException, DocumentException {
		// The only operation whose reply is parsed as CFCAResCertDetailVo.
		String applyXml = CFCACertInput.getCaCert("7102", Version, commentInfo,
				dn); // DN
        
        
		byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
		
		try {
			
			return new CFCAResCertDetailVo(excuteURL(uapHandler, apiBuf, url, nType));
			
		} catch (Exception e) {
			// The error XML comes from getBkraCertCfcaforXml, so it has the same detail VO type as
			// a normal reply.
			return new CFCAResCertDetailVo(CFCACertOutput.getBkraCertCfcaforXml("7102", "", "999999", e.getMessage()));
			
		}
	}
    
    /**
     * 更新备份文件密码
     * 
     * @param uapHandler
     * @param nType
     * @param dn
     * @param pwd
     * @param commentInfo
     * @param url
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static CFCAResponseVo updateSaveCfcaPwd(UapCallApiHandler uapHandler, int nType,
                                                    String dn, String pwd,String commentInfo,
                                                    String url) throws IOException, DocumentException {

        // pwd goes into the request XML next to dn and commentInfo before packing.
        String applyXml = CFCACertInput.updateSaveCfcaPwd("12002",
            Version,
            commentInfo,
            dn, // DN
            pwd);
        
        byte[] apiBuf = uapHandler.writeRespToBKRA(nType, applyXml.getBytes());
        try {

            return new CFCAResCertServiceVo(
                    excuteURL(uapHandler, apiBuf, url, nType));

        } catch (Exception e) {
            // The error path yields a plain CFCAResponseVo rather than the service subtype.
            return new CFCAResponseVo(CFCACertOutput.updateSaveCfcaPwd("12002",
                    "", "999999", e.getMessage()));

        }
    }  
}
