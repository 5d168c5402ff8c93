/*
 * Builds the XML response strings for a set of certificate transactions, with each static method
 * returning one complete document. Every builder starts a local StringBuffer with the XML
 * declaration and a Response root, then calls getXmlHeader to append the shared Head block. Some
 * builders then append a Body of fixed child elements before closing Response. No state is kept
 * between calls, and the only shared step is getXmlHeader filling the caller's buffer. Element
 * order comes only from the order of the append calls, so moving an append moves that element in
 * the output.
 */
package seltavo.plus.bean;

public class CFCACertOutput
{
    /**
     * Produces a header-only response with no Body. For example, txCode "A", TxTime "T",
     * ResultCode "0" and ResultMessage "ok" give the declaration followed by
     * <Response><Head><TxCode>A</TxCode><TxTime>T</TxTime><ResultCode>0</ResultCode><ResultMessage>ok</ResultMessage></Head></Response>.
     */
    public static String getNotifyXml(String txCode, String TxTime, String ResultCode, String ResultMessage)
    {
        // The buffer is local to this call, so each invocation builds its own document from an
        // empty start.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);
        // The closing tag must come last, after the header, because getXmlHeader only appends and
        // cannot place Head anywhere else.
        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Appends a Body holding Dn, SequenceNo, SerialNo, AuthCode, StartTime and EndTime, in that
     * fixed order, after the Head.
     */
    public static String getApplyXml(String txCode, String TxTime, String ResultCode, String ResultMessage,
            String Dn, String SequenceNo, String SerialNo, String AuthCode,
            String StartTime, String EndTime)
    {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);

        // 添加 body
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        // Dn has no null check, unlike the other body fields. StringBuffer.append of a null String
        // writes the text "null", so a null Dn yields <Dn>null</Dn>.
        resultXml.append(Dn);
        resultXml.append("</Dn>");
        resultXml.append("<SequenceNo>");
        // A null value is replaced by "" so the element is written as an empty pair, e.g.
        // <SequenceNo></SequenceNo>, instead of containing the text null. The same mapping applies
        // to every guarded field that follows in each builder.
        resultXml.append(SequenceNo == null ? "" : SequenceNo);
        resultXml.append("</SequenceNo>");
        resultXml.append("<SerialNo>");
        resultXml.append(SerialNo == null ? "" : SerialNo);
        resultXml.append("</SerialNo>");
        resultXml.append("<AuthCode>");
        resultXml.append(AuthCode == null ? "" : AuthCode);
        resultXml.append("</AuthCode>");
        resultXml.append("<StartTime>");
        resultXml.append(StartTime == null ? "" : StartTime);
        resultXml.append("</StartTime>");
        resultXml.append("<EndTime>");
        resultXml.append(EndTime == null ? "" : EndTime);
        resultXml.append("</EndTime>");
        resultXml.append("</Body>");

        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Body carries six certificate and key fields: three plain and three with the Sub suffix. Each
     * is written in the order signature cert, encryption cert, encryption private key, and each
     * becomes an empty element when null.
     */
    public static String getMakeCertXml(String txCode, String TxTime, String ResultCode, String ResultMessage,
            String SignatureCert, String EncryptionCert, String EncryptionPrivateKey,
            String SignatureCertSub, String EncryptionCertSub, String EncryptionPrivateKeySub)
    {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);

        // 添加 body
        resultXml.append("<Body>");
        // The values are inserted as received, so whatever encoding the caller used for the
        // certificate or key text appears unchanged inside the element.
        resultXml.append("<SignatureCert>");
        resultXml.append(SignatureCert == null ? "" : SignatureCert);
        resultXml.append("</SignatureCert>");
        resultXml.append("<EncryptionCert>");
        resultXml.append(EncryptionCert == null ? "" : EncryptionCert);
        resultXml.append("</EncryptionCert>");
        resultXml.append("<EncryptionPrivateKey>");
        resultXml.append(EncryptionPrivateKey == null ? "" : EncryptionPrivateKey);
        resultXml.append("</EncryptionPrivateKey>");
        resultXml.append("<SignatureCertSub>");
        resultXml.append(SignatureCertSub == null ? "" : SignatureCertSub);
        resultXml.append("</SignatureCertSub>");
        resultXml.append("<EncryptionCertSub>");
        resultXml.append(EncryptionCertSub == null ? "" : EncryptionCertSub);
        resultXml.append("</EncryptionCertSub>");
        resultXml.append("<EncryptionPrivateKeySub>");
        resultXml.append(EncryptionPrivateKeySub == null ? "" : EncryptionPrivateKeySub);
        resultXml.append("</EncryptionPrivateKeySub>");
        resultXml.append("</Body>");

        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Same output shape as getNotifyXml; only the header values supplied by the caller differ.
     */
    public static String getFrozeCertXml(String txCode, String TxTime, String ResultCode, String ResultMessage)
    {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);
        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Header-only like getFrozeCertXml; there is no Body even when the result code reports
     * success.
     */
    public static String getUnFrozeCertXml(String txCode, String TxTime, String ResultCode, String ResultMessage)
    {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);
        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Body holds SerialNo, AuthCode, StartTime and EndTime, with null mapped to an empty element.
     * getReissueCertXml and getChangeCertXml build exactly the same structure, so a change to one
     * layout has to be repeated in the others if they are to stay alike.
     */
    public static String getUpdateCerttXml(String txCode, String TxTime, String ResultCode, String ResultMessage,
            String SerialNo, String AuthCode, String StartTime, String EndTime)
    {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);

        // 添加 body
        resultXml.append("<Body>");
        resultXml.append("<SerialNo>");
        resultXml.append(SerialNo == null ? "" : SerialNo);
        resultXml.append("</SerialNo>");
        resultXml.append("<AuthCode>");
        resultXml.append(AuthCode == null ? "" : AuthCode);
        resultXml.append("</AuthCode>");
        resultXml.append("<StartTime>");
        resultXml.append(StartTime == null ? "" : StartTime);
        resultXml.append("</StartTime>");
        resultXml.append("<EndTime>");
        resultXml.append(EndTime == null ? "" : EndTime);
        resultXml.append("</EndTime>");
        resultXml.append("</Body>");

        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Structure matches getUpdateCerttXml field for field; only TxCode in the header tells the two
     * responses apart.
     */
    public static String getReissueCertXml(String txCode, String TxTime, String ResultCode, String ResultMessage,
            String SerialNo, String AuthCode, String StartTime, String EndTime)
    {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);

        // 添加 body
        resultXml.append("<Body>");
        resultXml.append("<SerialNo>");
        resultXml.append(SerialNo == null ? "" : SerialNo);
        resultXml.append("</SerialNo>");
        resultXml.append("<AuthCode>");
        resultXml.append(AuthCode == null ? "" : AuthCode);
        resultXml.append("</AuthCode>");
        resultXml.append("<StartTime>");
        resultXml.append(StartTime == null ? "" : StartTime);
        resultXml.append("</StartTime>");
        resultXml.append("<EndTime>");
        resultXml.append(EndTime == null ? "" : EndTime);
        resultXml.append("</EndTime>");
        resultXml.append("</Body>");

        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Same four-field Body as the update and reissue builders.
     */
    public static String getChangeCertXml(String txCode, String TxTime, String ResultCode, String ResultMessage,
            String SerialNo, String AuthCode, String StartTime, String EndTime)
    {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);

        // 添加 body
        resultXml.append("<Body>");
        resultXml.append("<SerialNo>");
        resultXml.append(SerialNo == null ? "" : SerialNo);
        resultXml.append("</SerialNo>");
        resultXml.append("<AuthCode>");
        resultXml.append(AuthCode == null ? "" : AuthCode);
        resultXml.append("</AuthCode>");
        resultXml.append("<StartTime>");
        resultXml.append(StartTime == null ? "" : StartTime);
        resultXml.append("</StartTime>");
        resultXml.append("<EndTime>");
        resultXml.append(EndTime == null ? "" : EndTime);
        resultXml.append("</EndTime>");
        resultXml.append("</Body>");

        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Header-only response; the outcome is carried only by ResultCode and ResultMessage.
     */
    public static String getRevokeCertXml(String txCode, String TxTime, String ResultCode, String ResultMessage)
    {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);
        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Despite the method name, this method only builds a header-only response string and has no
     * other effect.
     */
    public static String updateSaveCfcaPwd(String txCode, String TxTime, String ResultCode, String ResultMessage)
    {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);
        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * 证书状态对账
     */
    public static String synchroCertStatus(String txCode, String TxTime, String ResultCode, String ResultMessage,
            String SerialNo, String StartTime, String EndTime, String CertStatus)
    {
        // The Body order is SerialNo, CertStatus, StartTime, EndTime, which differs from the
        // parameter order, where CertStatus comes last. The output follows the append order, not
        // the signature.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, ResultCode, ResultMessage);

        resultXml.append("<Body>");
        resultXml.append("<SerialNo>");
        resultXml.append(SerialNo == null ? "" : SerialNo);
        resultXml.append("</SerialNo>");
        resultXml.append("<CertStatus>");
        resultXml.append(CertStatus == null ? "" : CertStatus);
        resultXml.append("</CertStatus>");
        resultXml.append("<StartTime>");
        resultXml.append(StartTime == null ? "" : StartTime);
        resultXml.append("</StartTime>");
        resultXml.append("<EndTime>");
        resultXml.append(EndTime == null ? "" : EndTime);
        resultXml.append("</EndTime>");
        resultXml.append("</Body>");

        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * 证书信息查询（返回字段为空）
     */
    public static String getBkraCertCfcaforXml(String txCode, String TxTime, String resultCode, String ResultMessage)
    {
        // Only the header carries caller data. Each of the sixteen Body elements is written empty
        // because appending "" adds nothing, giving pairs such as <CertType></CertType>, whatever
        // the inputs are.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        resultXml.append("<Response>");
        // 添加 header
        getXmlHeader(resultXml, txCode, TxTime, resultCode, ResultMessage);
        // The element set and order are fixed here, so a reader of this response always finds
        // every tag present, even though none has content.
        resultXml.append("<Body>");
        resultXml.append("<CertType>");
        resultXml.append("");
        resultXml.append("</CertType>");
        resultXml.append("<CustomerType>");
        resultXml.append("");
        resultXml.append("</CustomerType>");
        resultXml.append("<Dn>");
        resultXml.append("");
        resultXml.append("</Dn>");
        resultXml.append("<SequenceNo>");
        resultXml.append("");
        resultXml.append("</SequenceNo>");
        resultXml.append("<SerialNo>");
        resultXml.append("");
        resultXml.append("</SerialNo>");
        resultXml.append("<CertStatus>");
        resultXml.append("");
        resultXml.append("</CertStatus>");
        resultXml.append("<Duration>");
        resultXml.append("");
        resultXml.append("</Duration>");
        resultXml.append("<ApplyTime>");
        resultXml.append("");
        resultXml.append("</ApplyTime>");
        resultXml.append("<SendcodeTime>");
        resultXml.append("");
        resultXml.append("</SendcodeTime>");
        resultXml.append("<StartTime>");
        resultXml.append("");
        resultXml.append("</StartTime>");
        resultXml.append("<EndTime>");
        resultXml.append("");
        resultXml.append("</EndTime>");
        resultXml.append("<BranchCode>");
        resultXml.append("");
        resultXml.append("</BranchCode>");
        resultXml.append("<KeyAlg>");
        resultXml.append("");
        resultXml.append("</KeyAlg>");
        resultXml.append("<KeyLength>");
        resultXml.append("");
        resultXml.append("</KeyLength>");
        resultXml.append("<DomainName>");
        resultXml.append("");
        resultXml.append("</DomainName>");
        resultXml.append("<Email>");
        resultXml.append("");
        resultXml.append("</Email>");
        resultXml.append("</Body>");

        resultXml.append("</Response>");
        return resultXml.toString();
    }

    /**
     * Appends in place to the buffer it is given and returns nothing. Callers must open <Response>
     * first and close it after this call, or Head falls outside the root.
     */
    private static void getXmlHeader(StringBuffer resultXml, String txCode, String TxTime, String ResultCode,
            String ResultMessage)
    {
        resultXml.append("<Head>");
        resultXml.append("<TxCode>");
        // The header values have no null guard. A null argument such as ResultMessage is appended
        // as the text "null", for example <ResultMessage>null</ResultMessage>, unlike the body
        // fields, which become empty.
        resultXml.append(txCode);
        resultXml.append("</TxCode>");
        resultXml.append("<TxTime>");
        resultXml.append(TxTime);
        resultXml.append("</TxTime>");
        resultXml.append("<ResultCode>");
        resultXml.append(ResultCode);
        resultXml.append("</ResultCode>");
        resultXml.append("<ResultMessage>");
        resultXml.append(ResultMessage);
        resultXml.append("</ResultMessage>");
        resultXml.append("</Head>");
    }

}
