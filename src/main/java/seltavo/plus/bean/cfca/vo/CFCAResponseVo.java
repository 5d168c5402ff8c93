/*
 * Holds the fields of a response message as strings. The XML constructor fills five of them from
 * the map that XmlUtil.parseXmlString builds from the text. The auth-code end time and the cert
 * status are set only through their setters. The no-argument constructor leaves every field null,
 * for filling through the setters.
 */
package seltavo.plus.bean.cfca.vo;

import seltavo.plus.util.XmlUtil;

import java.io.IOException;
import java.util.Map;

import org.dom4j.DocumentException;

public class CFCAResponseVo {

    private String txCode;
    private String resultCode;
    private String resultMessage;
    private String txTime;
    private String msgId;
    /**
     * The parsing constructor never reads this from XML, so it stays null unless
     * setAuthCodeEndTime is called.
     */
    private String authCodeEndTime;
    private String certStatus;

    public String getAuthCodeEndTime() {
        return authCodeEndTime;
    }

    public void setAuthCodeEndTime(String authCodeEndTime) {
        this.authCodeEndTime = authCodeEndTime;
    }

    public String getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(String certStatus) {
        this.certStatus = certStatus;
    }

    /**
     * Looks up the keys MsgId, TxCode, ResultCode, ResultMessage and TxTime exactly as spelled. A
     * parse failure propagates as IOException or DocumentException, so no half-built object is
     * returned.
     */
    public CFCAResponseVo(String xml) throws IOException, DocumentException {
        Map<String, String> mRet = XmlUtil.parseXmlString(xml);
        msgId = mRet.get("MsgId");
        txCode = mRet.get("TxCode");
        resultCode = mRet.get("ResultCode");
        resultMessage = mRet.get("ResultMessage");
        txTime = mRet.get("TxTime");
    }

    public CFCAResponseVo() {

    }

    public String getTxCode() {
        return txCode;
    }

    public void setTxCode(String txCode) {
        this.txCode = txCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getTxTime() {
        return txTime;
    }

    public void setTxTime(String txTime) {
        this.txTime = txTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
