/*
 * Base for SAX handlers whose getResult returns what parsing built.
 */
package unnamed;

import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * Desc:用于处理XML文档的处理类
 * </p>
 * 
 */
public abstract class ResultXmlHandler extends DefaultHandler {

	public abstract Object getResult();

}
