/*
 * Tests the CFCA XML builders in CFCACertInput and CFCACertOutput together with XmlUtil and the
 * reply value objects. Requests are built, parsed back by XmlUtil.parseXmlString into a flat map
 * from element name to text, and checked value by value. Replies are built by CFCACertOutput and
 * fed straight into CFCAResCertServiceVo, CFCAResponseVo and CFCAResCertDetailVo, so an element
 * name that differs between a builder and a reader shows up as a null or wrong getter.
 */
package seltavo.plus.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import seltavo.plus.bean.cfca.vo.CFCAResCertDetailVo;
import seltavo.plus.bean.cfca.vo.CFCAResCertServiceVo;
import seltavo.plus.bean.cfca.vo.CFCAResponseVo;
import seltavo.plus.util.XmlUtil;

class CFCAXmlTest {

    static Map<String, String> parse(String xml) throws Exception {
        return XmlUtil.parseXmlString(xml);
    }

    @Test
    void requestBuildersCarryTheirTxCodeAndBody() throws Exception {
        // The DN holds &, <, > and both kinds of quote, so an exact match proves the builders
        // escape the text and the parser restores it.
        String dn = "CN=a&b<c>,O=\"x\",C='CN'";
        // These seven builders share one signature of four strings, so they are called by
        // reflection with the same arguments; a changed parameter list makes getMethod throw
        // NoSuchMethodException.
        for (String tx : new String[] {"deleteCert", "reSendCertCode", "frozeCert", "unFrozeCert", "revokeCert",
                "synchroCertStatus", "getCaCert"}) {
            String xml = (String) CFCACertInput.class.getMethod(tx, String.class, String.class, String.class, String.class)
                    .invoke(null, "2501", "1", "remark", dn);
            Map<String, String> m = parse(xml);
            assertEquals("2501", m.get("TxCode"));
            assertEquals(dn, m.get("Dn"));
            // MsgId is generated for each call and must be 32 characters long.
            assertEquals(32, m.get("MsgId").length());
        }
        // Two identical calls must give different MsgIds, so the id cannot be derived from the
        // inputs alone.
        assertNotEquals(parse(CFCACertInput.frozeCert("2501", "1", "", dn)).get("MsgId"),
                parse(CFCACertInput.frozeCert("2501", "1", "", dn)).get("MsgId"));

        Map<String, String> notify = parse(CFCACertInput.getNotifyCertInfoXml("240089", "1", "", dn, "MIIB", "2"));
        assertEquals("2", notify.get("CertStatus"));
        assertEquals("MIIB", notify.get("SignatureCert"));

        BkraCertCfca para = new BkraCertCfca();
        para.setUserNameIndn("张三");
        para.setIdentNo("110101");
        para.setKeyLength((short) 256);
        // Bean properties left unset come out as the text null rather than as missing elements, as
        // the Email and Pic checks show.
        Map<String, String> apply = parse(CFCACertInput.getApplyXml("2101", "1", "", para, null));
        // A non-ASCII name checks that such text survives building and parsing unchanged.
        assertEquals("张三", apply.get("UserNameInDn"));
        // The short KeyLength of 256 is written as its decimal text.
        assertEquals("256", apply.get("KeyLength"));
        assertEquals("null", apply.get("Email"));
        assertEquals("null", apply.get("Pic"));

        Map<String, String> make = parse(CFCACertInput.makeCertXml("2401", "", "", "S1", "A1", "P10", null));
        assertEquals("A1", make.get("AuthCode"));
        // Unlike the bean properties, this null argument gives null from the map, not the text
        // null.
        assertNull(make.get("P10Sub"));
        assertEquals("true", parse(CFCACertInput.updateCert("2701", "1", "", dn, "SM2", "256", "12", "", "true")).get("UseOldKey"));
        assertEquals("SM2", parse(CFCACertInput.changeCert("2703", "1", "", dn, "SM2", "256", "12", "", "false")).get("KeyAlg"));
        assertEquals("256", parse(CFCACertInput.reissueCert("2702", "1", "", dn, "SM2", "256", "false")).get("KeyLength"));
        assertEquals("idn", parse(CFCACertInput.getDN("6666", "1", "", "idn", "name", "pkg")).get("idno"));
        assertEquals("p&w", parse(CFCACertInput.updateSaveCfcaPwd("12002", "1", "", dn, "p&w")).get("Pwd"));
        assertEquals("pkg", parse(CFCACertInput.getAppCertByPackagename("8888", "1", "", "pkg")).get("PackageName"));
        // Compared as exact text, so element order, the absence of whitespace and the &amp; escape
        // are all fixed by this check.
        assertEquals("<Head><TxCode>1</TxCode><TxTime>t</TxTime><ResultCode>0000</ResultCode><ResultMessage>a&amp;b</ResultMessage></Head>",
                CFCACertInput.getResXmlHeader("1", "t", "0000", "a&b"));
    }

    @Test
    void replyBuildersParseIntoTheirValueObjects() throws Exception {
        CFCAResCertServiceVo apply = new CFCAResCertServiceVo(
                CFCACertOutput.getApplyXml("2101", "t", "0000", "ok", "CN=x", "1", "S1", "A1", "s", "e"));
        assertEquals("2101", apply.getTxCode());
        assertEquals("0000", apply.getResultCode());
        assertEquals("CN=x", apply.getDn());
        assertEquals("A1", apply.getAuthCode());
        assertEquals("e", apply.getEndTime());

        CFCAResCertServiceVo make = new CFCAResCertServiceVo(
                CFCACertOutput.getMakeCertXml("2401", "t", "0000", "ok", "SC", "EC", "EK", "SCS", null, "EKS"));
        assertEquals("SC", make.getSignatureCert());
        assertEquals("EKS", make.getEncryptionPrivateKeySub());
        // A null argument on the reply side leaves the getter null, not the text null.
        assertNull(make.getEncryptionCertSub());

        assertEquals("S2", new CFCAResCertServiceVo(CFCACertOutput.getUpdateCerttXml("2701", "t", "0000", "ok", "S2", "A2", "s", "e")).getSerialNo());
        assertEquals("A3", new CFCAResCertServiceVo(CFCACertOutput.getReissueCertXml("2702", "t", "0000", "ok", "S3", "A3", "s", "e")).getAuthCode());
        assertEquals("S4", new CFCAResCertServiceVo(CFCACertOutput.getChangeCertXml("2703", "t", "0000", "ok", "S4", "A4", "s", "e")).getSerialNo());
        // CertStatus comes from the parent class, set by the constructor through setCertStatus.
        assertEquals("2", new CFCAResCertServiceVo(CFCACertOutput.synchroCertStatus("2801", "t", "0000", "ok", "S", "s", "e", "2")).getCertStatus());

        // These five builders take only header values, so each reply is read with the base
        // CFCAResponseVo and checked on TxCode, TxTime and ResultMessage.
        for (String xml : new String[] {CFCACertOutput.getNotifyXml("240089", "t", "9", "m"), CFCACertOutput.getFrozeCertXml("240089", "t", "9", "m"),
                CFCACertOutput.getUnFrozeCertXml("240089", "t", "9", "m"), CFCACertOutput.getRevokeCertXml("240089", "t", "9", "m"),
                CFCACertOutput.updateSaveCfcaPwd("240089", "t", "9", "m")}) {
            CFCAResponseVo vo = new CFCAResponseVo(xml);
            assertEquals("240089", vo.getTxCode());
            assertEquals("t", vo.getTxTime());
            assertEquals("m", vo.getResultMessage());
        }

        // An error detail reply built from header values only leaves every Body field null.
        CFCAResCertDetailVo empty = new CFCAResCertDetailVo(CFCACertOutput.getBkraCertCfcaforXml("7102", "t", "999999", "down"));
        assertEquals("999999", empty.getResultCode());
        assertNull(empty.getDn());
    }

    @Test
    void detailReplyFillsAllSixteenFields() throws Exception {
        String[] names = {"CertType", "CustomerType", "Dn", "SequenceNo", "SerialNo", "CertStatus", "Duration", "ApplyTime",
                "SendcodeTime", "StartTime", "EndTime", "BranchCode", "KeyAlg", "KeyLength", "DomainName", "Email"};
        // Built by hand so each of the sixteen elements carries its own name in lower case, for
        // example KeyAlg holds keyalg, and a getter wired to the wrong element fails the
        // comparison.
        StringBuilder xml = new StringBuilder("<Response>" + CFCACertInput.getResXmlHeader("7102", "t", "0000", "ok") + "<Body>");
        for (String name : names) {
            xml.append('<').append(name).append('>').append(name.toLowerCase()).append("</").append(name).append('>');
        }
        CFCAResCertDetailVo vo = new CFCAResCertDetailVo(xml.append("</Body></Response>").toString());
        // Listed in the same order as names, the inherited getCertStatus included, so position i
        // pairs each getter with its element.
        String[] got = {vo.getCertType(), vo.getCustomerType(), vo.getDn(), vo.getSequenceNo(), vo.getSerialNo(), vo.getCertStatus(),
                vo.getDuration(), vo.getApplyTime(), vo.getSendcodeTime(), vo.getStartTime(), vo.getEndTime(), vo.getBranchCode(),
                vo.getKeyAlg(), vo.getKeyLength(), vo.getDomainName(), vo.getEmail()};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i].toLowerCase(), got[i]);
        }
    }
}
