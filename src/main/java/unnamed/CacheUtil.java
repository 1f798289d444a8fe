/*
 * Static helpers that keep serialized objects and text in local cache files. Every loader first
 * calls isCacheFresh, which deletes an expired file, then reads the file and deletes it when the
 * read gives null or empty text, so a bad entry is dropped and the caller gets null.
 */
package unnamed;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.SerializationUtility;

/**
 * <p>
 * Desc:缓存工具类
 * </p>
 * 
 */
public final class CacheUtil extends CacheBase {
	
	/**
	 * <p>
	 * 加载cache Object
	 * </p>
	 * 
	 * @param path
	 *            cache object 完整路径
	 */
	public final static Object loadObject(final String path) {
		// If reading throws, the error is printed, the file is kept, and the method returns null.
		Object obj = null;
		if (CacheUtil.isCacheFresh(path)) {
			try {
				obj = SerializationUtility.readObjectFromFile(path);
				if (obj != null) {
					return obj;
				} else {
					FileUtility.deleteFile(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 保存为Object
	 * </p>
	 * 
	 * @param obj
	 *            要保存的Object对象
	 * @param path
	 *            保存路径
	 */
	public final static void saveObject(Object obj, String path) {
		// A null object or an empty path makes this do nothing, so callers may pass an unset cache
		// name.
		if (obj == null || path == null || path.equals("")) {
			return;
		}
		FileUtility.deleteFile(path);
		SerializationUtility.writeObjectToFile(obj, path);
	}

	/**
	 * <p>
	 * 获取缓存文件的Object对象
	 * </p>
	 * 
	 */
	public final static Object loadCachedObject(String path) {
		// Same steps and results as loadObject.
		Object obj = null;
		if (CacheUtil.isCacheFresh(path)) {
			try {
				obj = SerializationUtility.readObjectFromFile(path);
				if (obj != null) {
					return obj;
				} else {
					FileUtility.deleteFile(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 加载字符串格式的缓存
	 * </p>
	 * 
	 */
	public final static String loadString(String path) {
		if (CacheUtil.isCacheFresh(path)) {
			try {
				String result = FileUtility.readTextFile(path);
				if (result != null && !result.equals("")) {
					return result;
				} else {
					FileUtility.deleteFile(path);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	// 缓存文件存在且未过期时返回true, 过期的缓存文件会被删除
	private static boolean isCacheFresh(String path) {
		if (FileUtility.fileExists(path)) {
			// FileUtility decides expiry from the path and the 2L argument; an expired file is
			// deleted here so later reads treat it as missing.
			if (!FileUtility.isCacheExpired(path, 2L)) {
				return true;
			} else {
				FileUtility.deleteFile(path);
			}
		}
		return false;
	}

}
