/*
 * Flattens an XML string into a map of element name to text, reading only the level two below the
 * root and ignoring external entities.
 */
package seltavo.plus.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtil {
	
	/**
	 * For <r><h><code>0</code></h><b><code>1</code><msg/></b></r> the result is {code=1}: the
	 * later duplicate overwrites the earlier one, and the empty msg is skipped.
	 */
	public static Map<String, String> parseXmlString(String xmlDoc) throws IOException, DocumentException{
		Map<String, String> map = new HashMap<String, String>();
		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document  document = reader.read(new StringReader(xmlDoc));
		
		Element rootElement = document.getRootElement();
		List<Element> sections = rootElement.elements();
		for(Element element : sections){
			List<Element> fields = element.elements();
			for(Element e2 : fields){
				if(!"".equals(e2.getText()))
					map.put(e2.getName(), e2.getText());
			}
		}	
		
		return map;
		
	}

}
