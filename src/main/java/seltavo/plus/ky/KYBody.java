/*
 * Carries the body fields of one request or reply as plain strings. Each KYMsgUtil builder fills a
 * different subset for its service code, and KYMessage.toXML hands the whole object to
 * KYXmlUtil.beanToXML. Any field a builder never sets stays null.
 */
package seltavo.plus.ky;

public class KYBody {

    private String mode;//签名验签类型		1.普通公钥验签 2.证书公钥验签

    private String keyName;
    private String hashID;
    private String userID;
    private String data;
    private String sign;

    private String algorithmID;//加密算法类型
    /**
     * The setter stores this upper-cased.
     */
    private String pkValue;

    private String cipherData;
    /**
     * Decimal text of a character count: createE173Req sets it from the length of cipherData, so 8
     * characters give "8".
     */
    private String cipherDataLen;
    private String plainData;

    @Override
    public String toString() {
        // Lists every field, printing unset ones as null; the order differs from the declaration
        // order, with pkValue and algorithmID placed last.
        return "KYBody{" + "mode=" + mode + ", keyName=" + keyName + ", hashID=" + hashID + ", userID=" + userID + ", data=" + data + ", sign=" + sign + ", cipherData=" + cipherData + ", cipherDataLen=" + cipherDataLen + ", plainData=" + plainData + ", pkValue=" + pkValue + ", algorithmID=" + algorithmID + '}';
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getHashID() {
        return hashID;
    }

    public String getCipherDataLen() {
        return cipherDataLen;
    }

    public void setCipherDataLen(String cipherDataLen) {
        this.cipherDataLen = cipherDataLen;
    }

    public void setHashID(String hashID) {
        this.hashID = hashID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCipherData() {
        return cipherData;
    }

    public void setCipherData(String cipherData) {
        this.cipherData = cipherData;
    }

    public String getPlainData() {
        return plainData;
    }

    public void setPlainData(String plainData) {
        this.plainData = plainData;
    }

    public String getAlgorithmID() {
        return algorithmID;
    }

    public void setAlgorithmID(String algorithmID) {
        this.algorithmID = algorithmID;
    }

    public String getPkValue() {
        return pkValue;
    }

    /**
     * Upper-cases the value on the way in, so "ab12" is stored as "AB12". The argument must be
     * non-null, because a null argument throws NullPointerException instead of clearing the field.
     */
    public void setPkValue(String pkValue) {
        this.pkValue = pkValue.toUpperCase();
    }

}
