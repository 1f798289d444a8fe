package unnamed;

import com.calbedor.tools.android.Logger;

import java.util.List;
import java.util.Map;

/**
 * Loads a chapter list from the named cache, falling back to parsing xmlPath. It returns 1 when
 * the first element's subdata is non-empty, and 0 otherwise.
 */
public final class XmlListService extends XmlLoader
{
	private List chapters;
	private ResultXmlHandler handler;
	private CacheUtil cache;
	private String cacheName;
	
	public XmlListService(ResultXmlHandler xmlhandler)
	{
		cache = null;
		chapters = null;
		cacheName = null;
		handler = null;
		cache = new CacheUtil();
		handler = xmlhandler;
	}
	
	@Override
	public final int load(String xmlPath, String cacheBName)
	{
		cacheName = cacheBName;
		Logger.debug("DefaultService", (new StringBuilder()).append("xmlPath=")
				.append(xmlPath).append("--cacheName=").append(cacheName).toString());
		if(cacheBName != null && !(cacheBName.equals("")))
		{
			chapters = (List)cache.loadObject(cacheBName);
		}
		// A parsed result is cached only when it has at least one sub item, so an empty page is
		// never stored.
		if(chapters == null || chapters.size() <= 0)
		{
			chapters = (List)XmlParser.parse(handler, xmlPath);
			if(chapters != null && chapters.size() > 0 && 
			(((List)((Map)chapters.get(0)).get("subdata")).size() > 0))
			{
				cache.saveObject(chapters, cacheBName);
			}
		}
		if(chapters != null && chapters.size() > 0)
		{
			List subdata = (List)((Map)chapters.get(0)).get("subdata");
			if(subdata != null && subdata.size() > 0)
			{
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Writes back the current list, for example after callers change entries in it.
	 */
	public final void saveChapters()
	{
		if(chapters != null && chapters.size() != 0 && cacheName != null)
		{
			cache.saveObject(chapters, cacheName);
		}
	}
	
	public final List getChapters()
	{
		return chapters;
	}
}
