/*
 * Builds request XML strings for certificate operations by string concatenation, with no DOM or
 * serializer. Each public request builder writes the XML declaration and a Request root, calls
 * getXmlHeader to add a Head with TxCode, Version, Remark and a fresh random MsgId, then adds a
 * Body of operation-specific elements and closes both tags. String values pass through escapeXml
 * so the characters &, <, >, " and ' cannot break the markup. Every call builds its own buffer and
 * the class keeps no state, so calls are independent and may run in any order or concurrently.
 * getResXmlHeader is separate: it returns only a Head fragment with result fields and no
 * declaration or root.
 */
package seltavo.plus.bean;

import java.util.UUID;

/**
 * 本类提供证书相关的xml组装方法.
 * <p>
 * 各位请注意，xml的格式非常重要，因此，请严格按照业务约定校对
 */
public class CFCACertInput {
    /**************************************** CA相关证书操作Xml方法 **********************************************/

    /**
     * 通知客户证书状态变更xml
     *
     * @param TxCode        交易码
     * @param Dn            Dn
     * @param SignatureCert 签名证书
     * @param CertStatus    证书状态
     */
    public static String getNotifyCertInfoXml(
            String TxCode, String Version, String Remark,
            String Dn, String SignatureCert, String CertStatus) {
        // Build order matters: the Request open tag comes first, then getXmlHeader appends Head,
        // so Head is always the first child and Body follows it.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        // Null becomes an empty string before escaping, so a missing Dn yields an empty <Dn></Dn>
        // element rather than the text null. The same guard is used for every parameter of this
        // builder.
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        // Elements are written as Dn, CertStatus, SignatureCert, which differs from the parameter
        // order (Dn, SignatureCert, CertStatus); keep the element order if the parameters change.
        resultXml.append("<CertStatus>");
        resultXml.append(escapeXml(CertStatus == null ? "" : CertStatus));
        resultXml.append("</CertStatus>");
        resultXml.append("<SignatureCert>");
        resultXml.append(escapeXml(SignatureCert == null ? "" : SignatureCert));
        resultXml.append("</SignatureCert>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 申请证书xml
     *
     * @param TxCode 交易码
     * @param para   证书申请信息
     * @param pic    证件照
     */
    public static String getApplyXml(String TxCode, String Version, String Remark, BkraCertCfca para, String pic) {
        // para must not be null, because its getters are called right after the header is written
        // and a null para throws NullPointerException there. Unlike most other builders, string
        // fields here are escaped without a null-to-empty step.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");

        resultXml.append("<CertType>");
        resultXml.append(escapeXml(para.getCertType()));
        resultXml.append("</CertType>");

        resultXml.append("<CustomerType>");
        // customerType is an Integer and goes through append(Object), which writes its decimal
        // text; digits and a sign need no escaping.
        resultXml.append(para.getCustomerType());
        resultXml.append("</CustomerType>");

        resultXml.append("<UserName>");
        resultXml.append(escapeXml(para.getUserName()));
        resultXml.append("</UserName>");

        resultXml.append("<UserNameInDn>");
        resultXml.append(escapeXml(para.getUserNameIndn()));
        resultXml.append("</UserNameInDn>");

        resultXml.append("<UserIdent>");
        resultXml.append(escapeXml(para.getUserIdent()));
        resultXml.append("</UserIdent>");

        resultXml.append("<IdentType>");
        resultXml.append(escapeXml(para.getIdentType()));
        resultXml.append("</IdentType>");

        resultXml.append("<IdentNo>");
        resultXml.append(escapeXml(para.getIdentNo()));
        resultXml.append("</IdentNo>");


        resultXml.append("<KeyAlg>");
        resultXml.append(escapeXml(para.getKeyAlg()));
        resultXml.append("</KeyAlg>");

        resultXml.append("<KeyLength>");
        // keyLength is a Short appended as its decimal text, for example 2048 becomes
        // <KeyLength>2048</KeyLength>.
        resultXml.append(para.getKeyLength());
        resultXml.append("</KeyLength>");

        resultXml.append("<BranchCode>");
        resultXml.append(para.getBranchId());
        resultXml.append("</BranchCode>");

        resultXml.append("<Email>");
        resultXml.append(escapeXml(para.getEmail()));
        resultXml.append("</Email>");

        resultXml.append("<PhoneNo>");
        resultXml.append(escapeXml(para.getPhoneNo()));
        resultXml.append("</PhoneNo>");

        resultXml.append("<Address>");
        resultXml.append(escapeXml(para.getAddress()));
        resultXml.append("</Address>");

        // duration, startTime, endTime, addemailExt and addidentNoext are all numbers appended
        // unescaped in the same way as KeyLength.
        resultXml.append("<Duration>");
        resultXml.append(para.getDuration());
        resultXml.append("</Duration>");

        resultXml.append("<StartTime>");
        resultXml.append(para.getStartTime());
        resultXml.append("</StartTime>");

        resultXml.append("<EndTime>");
        resultXml.append(para.getEndTime());
        resultXml.append("</EndTime>");

        resultXml.append("<AddEmailExt>");
        resultXml.append(para.getAddemailExt());
        resultXml.append("</AddEmailExt>");

        resultXml.append("<AddIdentNoExt>");
        resultXml.append(para.getAddidentNoext());
        resultXml.append("</AddIdentNoExt>");

        resultXml.append("<DomainName>");
        resultXml.append(escapeXml(para.getDomainName()));
        resultXml.append("</DomainName>");

        resultXml.append("<SelfExtValue>");
        resultXml.append(escapeXml(para.getSelfExtvalue()));
        resultXml.append("</SelfExtValue>");

        // The picture comes from the separate pic parameter, not from the bean, and is escaped
        // like the bean's strings.
        resultXml.append("<Pic>");
        resultXml.append(escapeXml(pic));
        resultXml.append("</Pic>");

        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 制证xml组装方法
     *
     * @param TxCode   交易码
     * @param SerialNo 流水号
     * @param AuthCode 授权码
     * @param P10      P10
     * @param P10Sub   P10SUB
     */
    public static String makeCertXml(String TxCode, String Version, String Remark, String SerialNo, String AuthCode, String P10,
                                     String P10Sub) {
        // Body carries SerialNo, AuthCode, P10 and P10Sub in that order, each null-guarded to an
        // empty element and escaped.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<SerialNo>");
        resultXml.append(escapeXml(SerialNo == null ? "" : SerialNo));
        resultXml.append("</SerialNo>");
        resultXml.append("<AuthCode>");
        resultXml.append(escapeXml(AuthCode == null ? "" : AuthCode));
        resultXml.append("</AuthCode>");
        resultXml.append("<P10>");
        resultXml.append(escapeXml(P10 == null ? "" : P10));
        resultXml.append("</P10>");
        resultXml.append("<P10Sub>");
        resultXml.append(escapeXml(P10Sub == null ? "" : P10Sub));
        resultXml.append("</P10Sub>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 删除证书xml
     *
     * @param TxCode 交易码
     * @param Dn     Dn
     */
    public static String deleteCert(String TxCode, String Version, String Remark, String Dn) {
        // Its Body holds only Dn, the same as reSendCertCode, frozeCert, unFrozeCert, revokeCert,
        // synchroCertStatus and getCaCert, so the TxCode passed in is what tells these requests
        // apart.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 重新获取证书验证码
     */
    public static String reSendCertCode(String TxCode, String Version, String Remark, String Dn) {
        // Same single-Dn Body as deleteCert; only the caller's TxCode differs.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 证书冻结
     */
    public static String frozeCert(String TxCode, String Version, String Remark, String Dn) {
        // Same single-Dn Body as deleteCert; only the caller's TxCode differs.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 证书解冻
     */
    public static String unFrozeCert(String TxCode, String Version, String Remark, String Dn) {
        // Same single-Dn Body as deleteCert; only the caller's TxCode differs.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 更新证书
     *
     * @param Dn        Dn
     * @param KeyAlg    密钥算法
     * @param KeyLength 密钥长度
     * @param Duration  证书有效期
     * @param EndTime   证书结束日期
     * @param UseOldKey 是否采用原密钥对生成证书
     */
    public static String updateCert(String TxCode, String Version, String Remark, String Dn, String KeyAlg, String KeyLength, String Duration, String EndTime,
                                    String UseOldKey) {
        // Every parameter is a String, including KeyLength and Duration, so each is null-guarded
        // and escaped, unlike getApplyXml where these values are numbers appended directly. Body
        // order is Dn, KeyAlg, KeyLength, Duration, EndTime, UseOldKey.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("<KeyAlg>");
        resultXml.append(escapeXml(KeyAlg == null ? "" : KeyAlg));
        resultXml.append("</KeyAlg>");
        resultXml.append("<KeyLength>");
        resultXml.append(escapeXml(KeyLength == null ? "" : KeyLength));
        resultXml.append("</KeyLength>");
        resultXml.append("<Duration>");
        resultXml.append(escapeXml(Duration == null ? "" : Duration));
        resultXml.append("</Duration>");
        resultXml.append("<EndTime>");
        resultXml.append(escapeXml(EndTime == null ? "" : EndTime));
        resultXml.append("</EndTime>");

        resultXml.append("<UseOldKey>");
        resultXml.append(escapeXml(UseOldKey == null ? "" : UseOldKey));
        resultXml.append("</UseOldKey>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 重签发证书
     *
     * @param Dn        Dn
     * @param KeyAlg    密钥算法
     * @param KeyLength 密钥长度
     * @param UseOldKey 是否采用原密钥对生成证书
     */
    public static String reissueCert(String TxCode, String Version, String Remark, String Dn, String KeyAlg, String KeyLength, String UseOldKey) {
        // Writes the same elements as updateCert minus Duration and EndTime: Dn, KeyAlg,
        // KeyLength, UseOldKey.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("<KeyAlg>");
        resultXml.append(escapeXml(KeyAlg == null ? "" : KeyAlg));
        resultXml.append("</KeyAlg>");
        resultXml.append("<KeyLength>");
        resultXml.append(escapeXml(KeyLength == null ? "" : KeyLength));
        resultXml.append("</KeyLength>");
        resultXml.append("<UseOldKey>");
        resultXml.append(escapeXml(UseOldKey == null ? "" : UseOldKey));
        resultXml.append("</UseOldKey>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * Builds exactly the same Body elements, in the same order and with the same guards, as
     * updateCert, so the two requests differ only by the TxCode, Version and Remark the caller
     * supplies.
     */
    public static String changeCert(String TxCode, String Version, String Remark, String Dn, String KeyAlg, String KeyLength, String Duration, String EndTime,
                                    String UseOldKey) {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("<KeyAlg>");
        resultXml.append(escapeXml(KeyAlg == null ? "" : KeyAlg));
        resultXml.append("</KeyAlg>");
        resultXml.append("<KeyLength>");
        resultXml.append(escapeXml(KeyLength == null ? "" : KeyLength));
        resultXml.append("</KeyLength>");
        resultXml.append("<Duration>");
        resultXml.append(escapeXml(Duration == null ? "" : Duration));
        resultXml.append("</Duration>");
        resultXml.append("<EndTime>");
        resultXml.append(escapeXml(EndTime == null ? "" : EndTime));
        resultXml.append("</EndTime>");

        resultXml.append("<UseOldKey>");
        resultXml.append(escapeXml(UseOldKey == null ? "" : UseOldKey));
        resultXml.append("</UseOldKey>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 撤销证书
     *
     * @param Dn Dn
     */
    public static String revokeCert(String TxCode, String Version, String Remark, String Dn) {
        // Single-Dn Body, identical in shape to deleteCert.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 获取DN
     *
     * @param TxCode     交易码
     * @param idno       证件号码
     * @param UserName   用户姓名或单位名
     * @param packgeName 包名
     */
    public static String getDN(String TxCode, String Version, String Remark, String idno, String UserName, String packgeName) {
        // XML element names are case-sensitive, so idno and packgeName are emitted exactly as
        // spelled here; the element for UserName keeps its capitalised form.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<idno>");
        resultXml.append(escapeXml(idno == null ? "" : idno));
        resultXml.append("</idno>");
        resultXml.append("<UserName>");
        resultXml.append(escapeXml(UserName == null ? "" : UserName));
        resultXml.append("</UserName>");
        resultXml.append("<packgeName>");
        resultXml.append(escapeXml(packgeName == null ? "" : packgeName));
        resultXml.append("</packgeName>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 证书状态同步
     *
     * @param TxCode 交易码
     * @param Dn     需查询证书状态的Dn
     */
    public static String synchroCertStatus(String TxCode, String Version, String Remark, String Dn) {
        // Single-Dn Body; the Dn names the certificate whose status is requested.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 获取根证书和二级证书
     *
     * @param TxCode 交易码
     * @param Dn     Dn
     */
    public static String getCaCert(String TxCode, String Version, String Remark, String Dn) {
        // Single-Dn Body, identical in shape to deleteCert.
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * Body holds Dn then Pwd, each null-guarded and escaped like the other builders.
     */
    public static String updateSaveCfcaPwd(String TxCode, String Version, String Remark, String Dn, String Pwd) {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<Dn>");
        resultXml.append(escapeXml(Dn == null ? "" : Dn));
        resultXml.append("</Dn>");
        resultXml.append("<Pwd>");
        resultXml.append(escapeXml(Pwd == null ? "" : Pwd));
        resultXml.append("</Pwd>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * The element here is spelled PackageName, while getDN writes packgeName; each must keep its
     * own spelling.
     */
    public static String getAppCertByPackagename(String TxCode, String Version, String Remark, String PackageName) {
        StringBuffer resultXml = new StringBuffer("");
        resultXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request>");
        getXmlHeader(resultXml, TxCode, Version, Remark);
        resultXml.append("<Body>");
        resultXml.append("<PackageName>");
        resultXml.append(escapeXml(PackageName == null ? "" : PackageName));
        resultXml.append("</PackageName>");
        resultXml.append("</Body>");
        resultXml.append("</Request>");
        return resultXml.toString();
    }

    /**
     * 构建公共头XML
     *
     * @param resultXml 入参
     * @param TxCode    交易码
     */
    private static void getXmlHeader(StringBuffer resultXml, String TxCode, String Version, String Remark) {
        // randomUUID gives the 36-character 8-4-4-4-12 form; removing the four hyphens leaves 32
        // hex characters, which is why MsgId is appended without escaping. Each call makes a new
        // value, so two requests built from the same arguments still differ in MsgId.
        String MsgId = UUID.randomUUID().toString().replace("-", "");
        // Head children are always TxCode, Version, Remark, MsgId in that order. TxCode, Version
        // and Remark are escaped but get no null-to-empty step, unlike the Body values.
        resultXml.append("<Head>");
        resultXml.append("<TxCode>");
        resultXml.append(escapeXml(TxCode));
        resultXml.append("</TxCode>");
        resultXml.append("<Version>");
        resultXml.append(escapeXml(Version));
        resultXml.append("</Version>");
        resultXml.append("<Remark>");
        resultXml.append(escapeXml(Remark));
        resultXml.append("</Remark>");
        resultXml.append("<MsgId>");
        resultXml.append(MsgId);
        resultXml.append("</MsgId>");
        resultXml.append("</Head>");
    }

    /**
     * Returns only the Head element as a fragment; the caller must place it inside its own root
     * and add any declaration. It has no MsgId, and the order is TxCode, TxTime, ResultCode,
     * ResultMessage, each escaped.
     */
    public static String getResXmlHeader(String txCode, String TxTime, String ResultCode,
                                         String ResultMessage) {
        StringBuilder resultXml = new StringBuilder();

        resultXml.append("<Head>");

        resultXml.append("<TxCode>");
        resultXml.append(escapeXml(txCode));
        resultXml.append("</TxCode>");

        resultXml.append("<TxTime>");
        resultXml.append(escapeXml(TxTime));
        resultXml.append("</TxTime>");

        resultXml.append("<ResultCode>");
        resultXml.append(escapeXml(ResultCode));
        resultXml.append("</ResultCode>");

        resultXml.append("<ResultMessage>");
        resultXml.append(escapeXml(ResultMessage));
        resultXml.append("</ResultMessage>");

        resultXml.append("</Head>");

        return resultXml.toString();
    }

    /**
     * Replaces the five predefined XML entity characters so a value can sit inside element text,
     * and copies every other character unchanged. Example: a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;. A null input returns null, and the caller decides what that
     * becomes.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The initial capacity equals the input length, which is enough when nothing is replaced.
        // Each entity adds characters, for example a&b (3) becomes a&amp;b (7), and the builder
        // grows as needed.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
