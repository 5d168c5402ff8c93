/*
 * Turns the XML of a 7102 certificate detail reply into a read-only value object. The parent
 * constructor reads the same string first, then XmlUtil.parseXmlString gives a map from element
 * name to text, and each Body field is looked up in it by its exact element name, case included.
 * An element missing from the reply leaves its field null, which is how an error reply without
 * Body elements comes out. No setter exists, so the values are fixed once the constructor returns.
 */
package seltavo.plus.bean.cfca.vo;

import seltavo.plus.util.XmlUtil;

import java.io.IOException;
import java.util.Map;

import org.dom4j.DocumentException;

/**
 * The 7102 certificate detail reply: the sixteen Body elements of
 * CFCACertOutput.getBkraCertCfcaforXml; CertStatus goes into the inherited certStatus.
 */
public class CFCAResCertDetailVo extends CFCAResponseVo {

    /**
     * Every field holds the raw element text as a string, times and KeyLength included; nothing is
     * converted or checked.
     */
    private String certType;
    private String customerType;
    private String dn;
    private String sequenceNo;
    private String serialNo;
    private String duration;
    private String applyTime;
    private String sendcodeTime;
    private String startTime;
    private String endTime;
    private String branchCode;
    private String keyAlg;
    private String keyLength;
    private String domainName;
    private String email;

    public CFCAResCertDetailVo(String xml) throws IOException, DocumentException {
        // The parent reads the header values such as TxCode and ResultCode from this same string
        // before the Body elements are read here.
        super(xml);
        Map<String, String> mRet = XmlUtil.parseXmlString(xml);
        certType = mRet.get("CertType");
        customerType = mRet.get("CustomerType");
        dn = mRet.get("Dn");
        sequenceNo = mRet.get("SequenceNo");
        serialNo = mRet.get("SerialNo");
        // CertStatus is passed to the parent's setter, so getCertStatus here is the one
        // CFCAResponseVo declares.
        setCertStatus(mRet.get("CertStatus"));
        duration = mRet.get("Duration");
        applyTime = mRet.get("ApplyTime");
        sendcodeTime = mRet.get("SendcodeTime");
        startTime = mRet.get("StartTime");
        endTime = mRet.get("EndTime");
        branchCode = mRet.get("BranchCode");
        keyAlg = mRet.get("KeyAlg");
        keyLength = mRet.get("KeyLength");
        domainName = mRet.get("DomainName");
        email = mRet.get("Email");
    }

    public String getCertType() {
        return certType;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getDn() {
        return dn;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getDuration() {
        return duration;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getSendcodeTime() {
        return sendcodeTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public String getKeyLength() {
        return keyLength;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getEmail() {
        return email;
    }
}
