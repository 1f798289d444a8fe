/*
 * Abstract loader that maps an XML path and a cache name to an int status.
 */
package unnamed;

public abstract class XmlLoader {

    public abstract int load(String xmlPath, String cacheName);
}
