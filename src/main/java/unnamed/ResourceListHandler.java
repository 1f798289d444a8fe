/*
 * SAX handler that turns a list document into a List of DetailInfoEntity objects, each holding its
 * own list of InfoEntity resources. startElement opens an entity when an item or resources element
 * begins and records the element name. endElement writes the buffered text into whichever open
 * entity has a field for that name, and closes the entity at its end tag. Element names are
 * matched on the local name, ignoring case.
 */
package unnamed;

import com.calbedor.commonframework.module.DetailInfoEntity;
import com.calbedor.commonframework.module.InfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * <p>
 * Desc:资源群组列表的文档内容处理
 * </p>
 * 
 */
public final class ResourceListHandler extends ResultXmlHandler {

	private StringBuffer text = null;
	private List items = null;
	private DetailInfoEntity detail = null;
	private List resources = null;
	private InfoEntity resource = null;
	private String currentTag;

	@Override
	public Object getResult() {
		return items;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		this.text.append(ch, start, length);
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Newlines and tabs are removed anywhere in the text, not only at the ends, so "a\n b"
		// becomes "a b".
		String eleString = text.toString().replaceAll("[\\n\\t]*", "").trim();
		if (detail != null) {
			if ("guid".equalsIgnoreCase(currentTag)) {
				detail.setGuid(eleString);
			} else if ("name".equalsIgnoreCase(currentTag)) {
				detail.setName(eleString);
			} else if ("description".equalsIgnoreCase(currentTag)) {
				detail.setDescription(eleString);
			} else if ("logo".equalsIgnoreCase(currentTag)) {
				detail.setImgUrl(eleString);
			} else if ("resourcestype".equalsIgnoreCase(currentTag)) {
				detail.setResourcesType(eleString);
			}
			// ele is the end
			if ("item".equalsIgnoreCase(localName)) {
				detail.setResources(resources);
				items.add(detail);
				detail = null;
			}
		}

		if (resource != null) {
			if ("resourcesguid".equalsIgnoreCase(currentTag)) {
				resource.setGuid(eleString);
			} else if ("resourcesname".equalsIgnoreCase(currentTag)) {
				resource.setName(eleString);
			} else if ("resourcesdescription".equalsIgnoreCase(currentTag)) {
				resource.setDescription(eleString);
			} else if ("resourceslogo".equalsIgnoreCase(currentTag)) {
				resource.setImgUrl(eleString);
			} else if ("resourcesurl".equalsIgnoreCase(currentTag)) {
				resource.setUrl(eleString);
			}
			// ele is the end
			if ("resources".equalsIgnoreCase(localName)) {
				resources.add(resource);
				resource = null;
			}
		}
		// reset
		text.delete(0, text.length());
		currentTag = null;
	}

	@Override
	public void startDocument() {
		items = new ArrayList();
		resources = new ArrayList();
		text = new StringBuffer();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if ("item".equalsIgnoreCase(localName)) {
			detail = new DetailInfoEntity();
			// Each item gets its own resource list.
			resources = new ArrayList();
		} else if ("resources".equalsIgnoreCase(localName)) {
			resource = new InfoEntity();
		}
		currentTag = localName;
	}

}
