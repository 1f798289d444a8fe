/*
 * Parses a local XML file with a ResultXmlHandler and returns the handler's result, or null when
 * reading, configuring or parsing fails. Before parsing, the file is cleaned of control characters
 * and rewritten in place, so it is changed on disk.
 */
package unnamed;

import com.calbedor.tools.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * <p>
 * Desc:本地的XML解析类
 * </p>
 * 
 */
public final class XmlParser {

	public final static Object parse(ResultXmlHandler handler, String filePath) {
		Object object = null;
		// 获取SAX解析工厂
		SAXParserFactory sf = SAXParserFactory.newInstance();
		// With namespace awareness on, SAX passes a local name, which the handlers match element
		// names against.
		sf.setNamespaceAware(true);
		try {
			String content = FileUtility.readTextFile(filePath);
			// 去掉XML中不允许出现的控制字符后写回文件
			content = content.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]",
					"");
			FileUtility.writeText(content, filePath, "utf-8");
			InputStream stream = new FileInputStream(new File(filePath));
			SAXParser sp = sf.newSAXParser();
			XMLReader reader = sp.getXMLReader();
			try {
				// External entities are turned off so parsing does not pull in outside content.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// 解析器不支持时保持默认设置
			}
			sp.parse(stream, handler);
			stream.close();
			object = handler.getResult();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return object;
	}

}
