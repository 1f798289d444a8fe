/*
 * Turns SAX parse events into a result list. Each item element becomes a map from child tag name
 * to trimmed text, and nextpage and totalcount are recorded wherever they appear. startDocument
 * must run first, because it creates the text buffer and the item list. endDocument then wraps
 * everything in a one-element list whose map holds nextpage, totalcount and subdata.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public final class BookXmlHandler extends ResultXmlHandler
{
	/**
	 * Returns null until endDocument has run.
	 */
	@Override
	public final Object getResult() {
		return items;
	}

	public BookXmlHandler() {
		items = null;
		subItems = null;
		textBuffer = null;
		nextPage = null;
		totalCount = null;
		currentTag = null;
	}

	/**
	 * Text for one element can arrive in several calls, so it is appended here and read only at
	 * the element's end.
	 */
	@Override
	public final void characters(char ach[], int i, int j) {
		textBuffer.append(ach, i, j);
	}

	@Override
	public final void endDocument() {
		items = new ArrayList();
		Map subTag = new HashMap();
		subTag.put("nextpage", nextPage);
		subTag.put("totalcount", totalCount);
		subTag.put("subdata", subItems);
		items.add(subTag);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		// The buffer holds all text since the previous end tag, including whitespace between tags,
		// which trim removes.
		String text = textBuffer.toString().trim();
		if (currentTag != null) {
			if ("nextpage".equalsIgnoreCase(currentTag)) {
				nextPage = text;
			} else if ("totalcount".equalsIgnoreCase(currentTag)) {
				totalCount = text;
			}
		}
		if (currentItem != null) {
			// currentTag is cleared after every end tag, so when a parent closes after its
			// children, no field is written; only the innermost element sets a value. Example:
			// <item><title>A</title></item> puts title A on </title> and adds the item on </item>.
			if ("title".equalsIgnoreCase(currentTag)) {
				currentItem.put("title", text);
			} else if ("url".equalsIgnoreCase(currentTag)) {
				currentItem.put("url", text);
			} else if ("logo".equalsIgnoreCase(currentTag)) {
				currentItem.put("logo", text);
			} else if ("info".equalsIgnoreCase(currentTag)) {
				currentItem.put("info", text);
			} else if ("type".equalsIgnoreCase(currentTag)) {
				currentItem.put("type", text);
			} else if ("source".equalsIgnoreCase(currentTag)) {
				currentItem.put("source", text);
			} else if ("author".equalsIgnoreCase(currentTag)) {
				currentItem.put("author", text);
			} else if ("sid".equalsIgnoreCase(currentTag)) {
				currentItem.put("sid", text);
			} else if ("md".equalsIgnoreCase(currentTag)) {
				currentItem.put("md", text);
			} else if ("cmd".equalsIgnoreCase(currentTag)) {
				currentItem.put("cmd", text);
			} else if ("id".equalsIgnoreCase(currentTag)) {
				currentItem.put("id", text);
			} else if ("key".equalsIgnoreCase(currentTag)) {
				currentItem.put("key", text);
			} else if ("summary".equalsIgnoreCase(currentTag)) {
				currentItem.put("summary", text);
			} else if ("chapturl".equalsIgnoreCase(currentTag)) {
				currentItem.put("chapturl", text);
			} else if ("morebook".equalsIgnoreCase(currentTag)) {
				currentItem.put("morebook", text);
			} else if ("intro".equalsIgnoreCase(currentTag)) {
				currentItem.put("intro", text);
			} else if ("latest".equalsIgnoreCase(currentTag)) {
				currentItem.put("latest", text);
			} else if ("kurl".equalsIgnoreCase(currentTag)) {
				currentItem.put("kurl", text);
			} else if ("content".equalsIgnoreCase(currentTag)) {
				currentItem.put("content", text);
			} else if ("prevcmd".equalsIgnoreCase(currentTag)) {
				currentItem.put("prevcmd", text);
			} else if ("prevurl".equalsIgnoreCase(currentTag)) {
				currentItem.put("prevurl", text);
			} else if ("prevlno".equalsIgnoreCase(currentTag)) {
				currentItem.put("prevlno", text);
			} else if ("nextcmd".equalsIgnoreCase(currentTag)) {
				currentItem.put("nextcmd", text);
			} else if ("nexturl".equalsIgnoreCase(currentTag)) {
				currentItem.put("nexturl", text);
			} else if ("nextlno".equalsIgnoreCase(currentTag)) {
				currentItem.put("nextlno", text);
			} else if ("lno".equalsIgnoreCase(currentTag)) {
				currentItem.put("lno", text);
			}
			// Only items that carry a cmd get downloaded set to the integer 0.
			if ("item".equalsIgnoreCase(localName)) {
				if(currentItem.containsKey("cmd"))
				{
					currentItem.put("downloaded", 0);
				}
				subItems.add(currentItem);
				currentItem = null;
			}
		}
		textBuffer.delete(0, textBuffer.length());
		currentTag = null;
	}

	@Override
	public final void startDocument() {
		subItems = new ArrayList();
		textBuffer = new StringBuffer();
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Tag names are later compared ignoring case, so <Title> and <title> fill the same key.
		currentTag = localName;
		if ("item".equalsIgnoreCase(localName)) {
			currentItem = new HashMap();
		}
	}

	/**
	 * The one-element result list, built only in endDocument.
	 */
	private List items;
	private List subItems;
	/**
	 * The item being filled; it is null outside an item element, which makes endElement ignore
	 * field tags.
	 */
	private Map currentItem;
	private StringBuffer textBuffer;
	private String nextPage;
	private String totalCount;
	private String currentTag;
}
