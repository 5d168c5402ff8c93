/*
 * Round-trips sample XML messages through the parser and serializer as a console check. Each
 * sample getter prints a banner and returns one flattened document. print parses that document
 * with KYXmlUtil.parseXmlString, renders it back with toXML, parses the output again and prints
 * the reparsed head and body. A mismatch between what the parser reads and what toXML writes then
 * shows up as differing or missing values. main runs each service's request and reply in turn.
 */
package seltavo.plus.ky;

public class KYXmlTest {

    /**
     * Exceptions are not caught here, so the first sample that fails to parse ends main before the
     * later samples run.
     */
    private static void print(String xml) throws Exception {
        KYMessage msg = KYXmlUtil.parseXmlString(xml);
        System.out.println("##########################");
        // Printed so that the regenerated document, with toXML's own declaration and union
        // wrapper, can be compared by eye with the sample.
        String data = msg.toXML();
        System.out.println(data);
        System.out.println("##########################");
        // Parsing toXML's output rather than the sample checks that the serializer produces text
        // the parser accepts.
        KYMessage msg1 = KYXmlUtil.parseXmlString(data);
        System.out.println(msg1.getHead().toString());
        // A body-less reply such as E171's parses with no body, which prints as null.
        System.out.println(msg1.getBody());
    }

    /**
     * Prints the round trip of the eight E170 to E173 samples, request then reply.
     */
    public static void main(String[] args) throws Exception {
        print(getE170Req());
        print(getE170Resp());
        print(getE171Req());
        print(getE171Resp());
        print(getE172Req());
        print(getE172Resp());
        print(getE173Req());
        print(getE173Resp());
    }

    /**
     * Request sample for the service the banner labels private-key signing. The head fields
     * identify the caller and the request. The body names the key, hash and user IDs and carries
     * hex data, the same fields createE170Req fills.
     */
    public static String getE170Req() {
        System.out.println("#############E170 私钥签名 Req#############");
        String head = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
        // Indentation inside the literal survives the line-break removal, so tags are separated by
        // spaces: "<union>\n  <head>" becomes "<union>  <head>".
        String xml = "<union>\n"
                + "  <head>\n"
                + "    <serviceCode>E170</serviceCode>\n"
                + "    <sysID>TEST</sysID>\n"
                + "    <appID>03</appID>\n"
                + "    <clientIPAddr>10.19.71.99</clientIPAddr>\n"
                + "    <transTime>20141112145935</transTime>\n"
                + "    <transFlag>1</transFlag>\n"
                + "    <userInfo>201411121459351</userInfo>\n"
                + "  </head>\n"
                + "  <body>\n"
                + "    <keyName>03.UAPMSG01.SM2</keyName>\n"
                + "    <hashID>03</hashID>\n"
                + "    <userID>1000123456</userID>\n"
                + "    <data>313233343536</data>\n"
                + "  </body>\n"
                + "</union>";

        // Both \r and \n are removed, so the document arrives on one line, with no break between
        // the declaration and the root.
        return head + xml.replaceAll("\r|\n", "");
    }

    /**
     * Reply to the signing request. The head repeats the request's fields with transFlag 0 instead
     * of 1 and adds useTime, responseCode and responseRemark; the body carries only the sign
     * value.
     */
    public static String getE170Resp() {
        System.out.println("#############E170 私钥签名 Resp#############");
        String head = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
        // The reply samples are written without indentation, so after the line breaks are stripped
        // their tags sit directly next to each other.
        String xml = "<union>\n"
                + "<head>\n"
                + "<serviceCode>E170</serviceCode>\n"
                + "<sysID>TEST</sysID>\n"
                + "<appID>03</appID>\n"
                + "<clientIPAddr>10.19.71.99</clientIPAddr>\n"
                + "<transTime>20141112145935</transTime>\n"
                + "<transFlag>0</transFlag>\n"
                + "<userInfo>201411121459351</userInfo>\n"
                + "<useTime>6263</useTime>\n"
                + "<responseCode>000000</responseCode>\n"
                + "<responseRemark>成功</responseRemark>\n"
                + "</head>\n"
                + "<body>\n"
                + "<sign>AECBE7601B202E5275FEE28FF74FC3888E10375EB290827CFD454A476EBACE6C24344288AB32D81E30E135A155D86EBC5E154E17D9C9CA8A1AA4DE638243B8B1</sign>\n"
                + "</body>\n"
                + "</union>";
        return head + xml.replaceAll("\r|\n", "");
    }

    /**
     * Verification request: besides the signing fields, its body adds mode and sign. Mode is 1
     * here, so createE171Req would leave algorithmID unset for it.
     */
    public static String getE171Req() {
        System.out.println("#############E171 公钥验签 Req#############");
        String head = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
        String xml = "<union>\n"
                + "  <head>\n"
                + "    <serviceCode>E171</serviceCode>\n"
                + "    <sysID>TEST</sysID>\n"
                + "    <appID>03</appID>\n"
                + "    <clientIPAddr>10.19.71.99</clientIPAddr>\n"
                + "    <transTime>20141112145935</transTime>\n"
                + "    <transFlag>1</transFlag>\n"
                + "    <userInfo>201411121459351</userInfo>\n"
                + "  </head>\n"
                + "  <body>\n"
                + "    <mode>1</mode>\n"
                + "    <keyName>03.UAPMSG01.SM2</keyName>\n"
                + "    <hashID>03</hashID>\n"
                + "    <userID>1000123456</userID>\n"
                + "    <data>123456</data>\n"
                + "    <sign>5B4234480B79BD81661F7653717D37A0426FC4B6F290EC1CACAB0C7F5D8190C9CDE9936906CD69F0845E11914E8B3A5EC14636E2385F95A78AAA1230346509B5</sign>\n"
                + "  </body>\n"
                + "</union>";
        return head + xml.replaceAll("\r|\n", "");
    }

    /**
     * Verification reply with a head only and no body element, exercising the path where the
     * parsed message has no body.
     */
    public static String getE171Resp() {
        System.out.println("#############E171 公钥验签 Resp#############");
        String head = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
        String xml = "<union>\n"
                + "<head>\n"
                + "<serviceCode>E171</serviceCode>\n"
                + "<sysID>TEST</sysID>\n"
                + "<appID>03</appID>\n"
                + "<clientIPAddr>10.19.71.99</clientIPAddr>\n"
                + "<transTime>20141112145935</transTime>\n"
                + "<transFlag>0</transFlag>\n"
                + "<userInfo>201411121459351</userInfo>\n"
                + "<useTime>19876</useTime>\n"
                + "<responseCode>000000</responseCode>\n"
                + "<responseRemark>成功</responseRemark>\n"
                + "</head>\n"
                + "</union>";
        return head + xml.replaceAll("\r|\n", "");
    }

    /**
     * Encryption request whose body holds mode, keyName and plainData, the fields createE172Req
     * fills. Its clientIPAddr line is indented by three spaces rather than four, which only
     * changes the whitespace left between tags.
     */
    public static String getE172Req() {
        System.out.println("#############E172 公钥加密 Req#############");
        String head = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
        String xml = "<union>\n"
                + "  <head>\n"
                + "    <serviceCode>E172</serviceCode>\n"
                + "    <sysID>TEST</sysID>\n"
                + "    <appID>03</appID>\n"
                + "   <clientIPAddr>10.19.71.99</clientIPAddr>\n"
                + "    <transTime>20141112145935</transTime>\n"
                + "    <transFlag>1</transFlag>\n"
                + "    <userInfo>201411121459351</userInfo>\n"
                + "  </head>\n"
                + "  <body>\n"
                + "    <mode>1</mode>\n"
                + "    <keyName>03.UAPMSG01.SM2</keyName>\n"
                + "    <plainData>31323334353637383930</plainData>\n"
                + "  </body>\n"
                + "</union>";
        return head + xml.replaceAll("\r|\n", "");
    }

    /**
     * Encryption reply whose body carries only cipherData; the same string serves as the input of
     * the decryption request sample below.
     */
    public static String getE172Resp() {
        System.out.println("#############E172 公钥加密 Resp#############");
        String head = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
        String xml = "<union>\n"
                + "<head>\n"
                + "<serviceCode>E172</serviceCode>\n"
                + "<sysID>TEST</sysID>\n"
                + "<appID>03</appID>\n"
                + "<clientIPAddr>10.19.71.99</clientIPAddr>\n"
                + "<transTime>20141112145935</transTime>\n"
                + "<transFlag>0</transFlag>\n"
                + "<userInfo>201411121459351</userInfo>\n"
                + "<useTime>25248</useTime>\n"
                + "<responseCode>000000</responseCode>\n"
                + "<responseRemark>成功</responseRemark>\n"
                + "</head>\n"
                + "<body>\n"
                + "<cipherData>B60457AF5EF4072905511925E68D2DCB28EFEE718AB25393317A69E63799BD6FD90DCD8D5102F22E9772FDAB286D88E05F0143DB206ADACA20A30FF127BBD719F990B940DE420F15B42992B73BB3132125744603418DB4661519A94755B019CB7E0C24AEBBFF7B343CF6</cipherData>\n"
                + "</body>\n"
                + "</union>";
        return head + xml.replaceAll("\r|\n", "");
    }

    /**
     * Decryption request with keyName, cipherDataLen and cipherData, the three fields
     * createE173Req sets.
     */
    public static String getE173Req() {
        System.out.println("#############E173 私钥解密 Req#############");
        String head = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
        String xml = "<union>\n"
                + "  <head>\n"
                + "    <serviceCode>E173</serviceCode>\n"
                + "    <sysID>TEST</sysID>\n"
                + "    <appID>03</appID>\n"
                + "    <clientIPAddr>10.19.71.99</clientIPAddr>\n"
                + "    <transTime>20141112145935</transTime>\n"
                + "    <transFlag>1</transFlag>\n"
                + "    <userInfo>201411121459351</userInfo>\n"
                + "  </head>\n"
                + "  <body>\n"
                + "    <keyName>03.UAPMSG01.SM2</keyName>\n"
                + "    <cipherDataLen>202</cipherDataLen>\n"
                + "    <cipherData>B60457AF5EF4072905511925E68D2DCB28EFEE718AB25393317A69E63799BD6FD90DCD8D5102F22E9772FDAB286D88E05F0143DB206ADACA20A30FF127BBD719F990B940DE420F15B42992B73BB3132125744603418DB4661519A94755B019CB7E0C24AEBBFF7B343CF6</cipherData>\n"
                + "  </body>\n"
                + "</union>";
        return head + xml.replaceAll("\r|\n", "");
    }

    /**
     * Decryption reply whose body holds plainData, the same value sent in the encryption request
     * sample. The four encryption and decryption samples thus chain from plain text to cipher text
     * and back.
     */
    public static String getE173Resp() {
        System.out.println("#############E173 私钥解密 Resp#############");
        String head = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
        String xml = "<union>\n"
                + "<head>\n"
                + "<serviceCode>E173</serviceCode>\n"
                + "<sysID>TEST</sysID>\n"
                + "<appID>03</appID>\n"
                + "<clientIPAddr>10.19.71.99</clientIPAddr>\n"
                + "<transTime>20141112145935</transTime>\n"
                + "<transFlag>0</transFlag>\n"
                + "<userInfo>201411121459351</userInfo>\n"
                + "<useTime>12777</useTime>\n"
                + "<responseCode>000000</responseCode>\n"
                + "<responseRemark>成功</responseRemark>\n"
                + "</head>\n"
                + "<body>\n"
                + "<plainData>31323334353637383930</plainData>\n"
                + "</body>\n"
                + "</union>";
        return head + xml.replaceAll("\r|\n", "");
    }
}
