/*
 * Holds the head of a KY HSM message, either built for a request or filled from a reply. The
 * five-argument constructor stamps a request with the current time and a transFlag of 1, and the
 * no-argument one leaves every field null so that KYXmlUtil.fill can set fields by reflection.
 * Field names therefore double as XML element names in both directions, and renaming a field
 * changes the request XML and stops the matching reply element being read. The request constructor
 * leaves useTime, responseCode and responseRemark null; those come from replies.
 */
package seltavo.plus.ky;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KYHead {

    /**
     * Every field is a String because fill assigns element text with Field.set, which throws
     * IllegalArgumentException for a field of another type.
     */
    private String serviceCode;
    private String sysID;
    private String appID;
    private String clientIPAddr;
    private String transTime;
    private String transFlag;
    private String userInfo;
    private String useTime;
    private String responseCode;
    private String responseRemark;

    /**
     * Parsed heads start empty; KYXmlUtil fills the fields by element name.
     */
    public KYHead() {
    }

    /**
     * A request head: transTime is now as yyyyMMddHHmmss and transFlag is "1".
     */
    public KYHead(String serviceCode, String sysID, String appID, String clientIPAddr, String userInfo) {
        this.serviceCode = serviceCode;
        this.sysID = sysID;
        this.appID = appID;
        this.clientIPAddr = clientIPAddr;
        // SimpleDateFormat uses the default time zone, and the pattern always gives 14 digits for
        // four-digit years.
        this.transTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Replies parsed in KYHsmTest carry 0 here instead.
        this.transFlag = "1";
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        // Null fields print as null, so a parsed head, whose absent elements stay null, prints
        // exactly like the request it came from; KYHsmTest compares heads after a round trip by
        // this text, so a field left out here would go unchecked.
        return "KYHead{" + "serviceCode=" + serviceCode + ", sysID=" + sysID + ", appID=" + appID + ", clientIPAddr=" + clientIPAddr + ", transTime=" + transTime + ", transFlag=" + transFlag + ", userInfo=" + userInfo + ", useTime=" + useTime + ", responseCode=" + responseCode + ", responseRemark=" + responseRemark + '}';
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getSysID() {
        return sysID;
    }

    public void setSysID(String sysID) {
        this.sysID = sysID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getClientIPAddr() {
        return clientIPAddr;
    }

    public void setClientIPAddr(String clientIPAddr) {
        this.clientIPAddr = clientIPAddr;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getTransFlag() {
        return transFlag;
    }

    public void setTransFlag(String transFlag) {
        this.transFlag = transFlag;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseRemark() {
        return responseRemark;
    }

    public void setResponseRemark(String responseRemark) {
        this.responseRemark = responseRemark;
    }
}
