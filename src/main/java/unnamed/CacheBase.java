package unnamed;

/**
 * Base of the cache helpers.
 */
public abstract class CacheBase {
}
