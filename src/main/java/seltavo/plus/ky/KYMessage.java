/*
 * Wraps a head and a body and renders them as one GBK-declared XML document under a union root,
 * converting each part with KYXmlUtil.beanToXML.
 */
package seltavo.plus.ky;

public class KYMessage {

    private KYHead head;
    private KYBody body;

    public KYHead getHead() {
        return head;
    }

    public void setHead(KYHead head) {
        this.head = head;
    }

    public KYBody getBody() {
        return body;
    }

    public void setBody(KYBody body) {
        this.body = body;
    }

    /*
     * 转为xml格式报文
     */

    public String toXML() {

        String h = null;
        String b = null;
        // If either part fails to serialize, the whole method returns null instead of a partial
        // document.
        try {
            h = KYXmlUtil.beanToXML(head);
        } catch (Exception ex) {
            return null;
        }

        try {
            b = KYXmlUtil.beanToXML(body);
        } catch (Exception ex) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
        sb.append("<union>");
        sb.append("<head>");
        sb.append(h);
        sb.append("</head>");

        // When the body result is null, the body element is left out entirely, giving a head-only
        // document.
        if (b != null) {
            sb.append("<body>");
            sb.append(b);
            sb.append("</body>");
        }

        sb.append("</union>");

        return sb.toString();
    }

}
