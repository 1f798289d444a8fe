package com.calbedor.tools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java Serialization utility class,could be used for Java File stored and read
 * 
 *
 */
public final class SerializationUtility {

	/**
	 * write a java object into local file,it's note that the writen object
	 * should implement Serilizable
	 * 
	 * @param object
	 *            java object
	 * @param fileName
	 *            local file to store object
	 * @return
	 */
	public final static boolean writeObjectToFile(final Object object,
			final String fileName) {
		boolean result = false;
		ObjectOutputStream objectOutputStream = null;
		try {
			objectOutputStream = new ObjectOutputStream(new FileOutputStream(
					fileName));
			// The object and everything it references must be Serializable or this returns false.
			objectOutputStream.writeObject(object);
			objectOutputStream.flush();
			// true only after write and flush both succeed; close errors do not change it.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != objectOutputStream) {
				try {
					objectOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * read a java object from storage
	 * 
	 * @param fileName
	 * @return
	 */
	public final static Object readObjectFromFile(final String fileName) {
		// Returns null on any failure, so a stored null cannot be told apart from an error.
		Object iconList = null;
		ObjectInputStream objectInputStream = null;
		try {
			objectInputStream = new ObjectInputStream(new FileInputStream(
					fileName));
			// The class of the stored object must be loadable and compatible with the one written.
			iconList = objectInputStream.readObject();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (null != objectInputStream) {
				try {
					objectInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		return iconList;

	}
}
