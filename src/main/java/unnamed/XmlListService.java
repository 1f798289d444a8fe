/*
 * Keeps the last loaded list in a field, so load, saveResult and getResult all work on the same
 * data. A parsed result is cached only when its subdata is non-empty, so an empty answer is parsed
 * again on the next load.
 */
package unnamed;

import com.calbedor.tools.android.Logger;

import java.util.List;
import java.util.Map;

/**
 * Loads a result list from the named cache, falling back to parsing xmlPath. It returns 1 when
 * the first element's subdata is non-empty, and 0 otherwise.
 */
public final class XmlListService extends XmlLoader
{
	private List result;
	private ResultXmlHandler handler;
	private CacheUtil cache;
	private String cacheName;
	
	public XmlListService(ResultXmlHandler xmlhandler)
	{
		cache = new CacheUtil();
		handler = xmlhandler;
	}
	
	@Override
	public final int load(String xmlPath, String cacheName)
	{
		this.cacheName = cacheName;
		Logger.debug("DefaultService", "xmlPath=" + xmlPath + "--cacheName=" + cacheName);
		// With a null or empty cacheName, no cache is read and result is not reset, so a non-empty
		// list from an earlier load is returned again.
		if(cacheName != null && !(cacheName.equals("")))
		{
			result = (List)cache.loadObject(cacheName);
		}
		if(result == null || result.size() <= 0)
		{
			result = (List)XmlParser.parse(handler, xmlPath);
			if(result != null && result.size() > 0 && 
			(((List)((Map)result.get(0)).get("subdata")).size() > 0))
			{
				cache.saveObject(result, cacheName);
			}
		}
		if(result != null && result.size() > 0)
		{
			List subdata = (List)((Map)result.get(0)).get("subdata");
			if(subdata != null && subdata.size() > 0)
			{
				return 1;
			}
		}
		return 0;
	}
	
	public final void saveResult()
	{
		// Writes the current list back under the last cacheName, so edits made through getResult
		// persist; an empty or unloaded list is not saved.
		if(result != null && result.size() != 0 && cacheName != null)
		{
			cache.saveObject(result, cacheName);
		}
	}
	
	public final List getResult()
	{
		return result;
	}
}
