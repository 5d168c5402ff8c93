/*
 * Converts KY messages between beans and XML by reflection. beanToXML writes a bean's fields as
 * sibling elements, and parseXmlString reads a document whose root holds head and body children
 * back into a KYMessage, copying each child's text into the KYHead or KYBody field with the same
 * name. Field names are thus the element names both ways, and only fields declared in the bean's
 * own class are seen, not inherited ones. Unknown elements are skipped on parsing and null fields
 * are left out on writing.
 */
package seltavo.plus.ky;

import java.io.StringReader;
import java.lang.reflect.Field;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class KYXmlUtil {

    /**
     * One <field>value</field> per non-null String field, in declaration order. A null bean
     * gives null, so KYMessage.toXML drops the element.
     */
    public static String beanToXML(Object bean) throws Exception {
        if (bean == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Field field : bean.getClass().getDeclaredFields()) {
            // The bean fields are private, so access must be opened before reading them.
            field.setAccessible(true);
            Object value = field.get(bean);
            if (value != null) {
                // Non-String values are written through toString; dom4j escapes markup characters
                // in the text, so a value such as a&b comes out as a&amp;b.
                sb.append(DocumentHelper.createElement(field.getName()).addText(value.toString()).asXML());
            }
        }
        return sb.toString();
    }

    /**
     * The elements under head and body go into the KYHead and KYBody fields of the same name; a
     * reply without a body element has no body.
     */
    public static KYMessage parseXmlString(String xml) throws Exception {
        SAXReader reader = new SAXReader();
        // External entities resolve to nothing, as in XmlUtil
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // The root element's name is never checked; only its head and body children matter.
        Document document = reader.read(new StringReader(xml));
        Element root = document.getRootElement();
        KYMessage msg = new KYMessage();
        Element head = root.element("head");
        if (head != null) {
            msg.setHead(fill(new KYHead(), head));
        }
        Element body = root.element("body");
        if (body != null) {
            msg.setBody(fill(new KYBody(), body));
        }
        return msg;
    }

    private static <T> T fill(T bean, Element element) throws Exception {
        // Only direct children are read, and getText gives an element's own text, so anything
        // nested deeper is lost.
        for (Element e : element.elements()) {
            try {
                Field field = bean.getClass().getDeclaredField(e.getName());
                field.setAccessible(true);
                // A repeated element overwrites the earlier one, so the last occurrence wins.
                field.set(bean, e.getText());
            } catch (NoSuchFieldException ex) {
                // an element with no field of its name is skipped
            }
        }
        return bean;
    }
}
