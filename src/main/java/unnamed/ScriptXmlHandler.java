/*
 * SAX handler that fills one ScriptEntity from a downloaded script file; callers read the public
 * script field after parsing. Each end tag stores the buffered text in the field that matches the
 * last started element, then clears the buffer.
 */
package unnamed;

import com.calbedor.commonframework.module.ScriptEntity;
import com.calbedor.tools.RandomUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * Desc:下载的脚本保存本地之后,预处理脚本数据生成ScriptEntity
 * </p>
 * 
 */
public final class ScriptXmlHandler extends DefaultHandler {

	private String currentTag;

	private StringBuffer textBuffer = null;

	public ScriptEntity script = null;

	@Override
	public void characters(char[] ch, int start, int length) {
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (this.currentTag != null) {
			// All whitespace is removed, including spaces inside the text, so "a b" becomes "ab".
			String textString = textBuffer.toString().replaceAll("[\\s\\n\\t]*",
					"").trim();
			if (currentTag.equals("stfilename")) {
				script.setFileName(textString);
			} else if (currentTag.equals("stversion")) {
				// Text that RandomUtil cannot parse gives a version of -1.
				script.setVersion(RandomUtil.parseInt(textString,-1));
			} else if (currentTag.equals("stcontent")) {
				script.setScriptContent(textString);
			}
			this.textBuffer.delete(0, this.textBuffer.length());
			this.currentTag = null;
		}
	}

	@Override
	public void startDocument() {
		// 在开始解析时被调用，做一些准备工作，如：初始化变量，创建对象等等
		this.textBuffer = new StringBuffer();
		this.script = new ScriptEntity();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		this.currentTag = localName;
	}

}
