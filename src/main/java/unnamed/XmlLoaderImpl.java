/*
 * Loads lists parsed by a supplied SAX handler, and text fetched from a URL, with a local cache in
 * front of each source. load tries the cache, then falls back to parsing the XML file and caches a
 * non-empty result. fetchString does the same with a URL and a text cache file.
 */
package unnamed;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public final class XmlLoaderImpl extends XmlLoader {

    private CacheUtil cache = null;
    private ResultXmlHandler handler = null;
    private List result = null;

    public XmlLoaderImpl(ResultXmlHandler handler) {
        super();
        this.cache = new CacheUtil();
        this.handler = handler;
    }

    @Override
    public final int load(String xmlPath, String cacheName) {
        Logger.log("DefaultService", "xmlPath=" + xmlPath + "--cacheName=" + cacheName);
        this.result = null;
        if (cacheName != null && !cacheName.equals("")) {
            this.result = (ArrayList) CacheUtil.loadCachedObject(cacheName);
        }
        // An empty cached list counts as a miss, and the file is parsed again.
        if (result == null || result.size() <= 0) {
            this.result = (List) XmlParser.parse(this.handler, xmlPath);
            if (result != null && result.size() > 0) {
                // With a null or empty cacheName, saveObject returns at once, so nothing is
                // cached.
                CacheUtil.saveObject(result, cacheName);
            }
        }
        // Returns 1 when a non-empty list was loaded from either source, and 0 otherwise.
        return (this.result != null && this.result.size() > 0) ? 1 : 0;
    }

    public final String fetchString(String urlString, String cachePath) {

        String result = CacheUtil.loadString(cachePath);

        if (result == null || result.equals("")) {
            try {
                result = HttpUtility.httpGetString(urlString);
                // A null or empty response is returned as it is and never written to the cache.
                if (result == null || result.equals("")) {
                    return result;
                }
                if (cachePath != null && !cachePath.equals("")) {
                    try {
                        FileUtility.deleteFile(cachePath);
                        FileUtility.writeText(result, cachePath, "utf-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
