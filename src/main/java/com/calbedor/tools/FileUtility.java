/*
 * Static helpers for reading, writing, copying and deleting local files and Android assets. Most
 * methods take plain path strings and log or print I/O errors rather than throwing them;
 * writeStream and writeText throw on failure instead. readTextFile first asks detectCharset for an
 * encoding guess and then decodes the file line by line with it. deleteDirContents and
 * deleteDirRecursive walk a directory tree, emptying each subdirectory before deleting it.
 */
package com.calbedor.tools;

import android.content.Context;
import android.content.res.AssetManager;

import com.calbedor.tools.android.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

/**
 * Utility class for file, include file read out,file write in,file delete,Asset read out,Asset write into local path
 * 
 * 
 */
public final class FileUtility {
	/**
	 * open a file from asset
	 * 
	 * @param context
	 * @param name
	 *            file path such as the url,assets/video/lala.flv
	 * @return InputStream
	 */
	public static final AssetManager.AssetInputStream openAssetStream(Context context, String name) {
		InputStream is = null;
		Logger.log("FileUtility", "copyFileForAssets  srcFilename=" + name);
		try {
			is = context.getAssets().open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the asset cannot be opened, the IOException is printed and null is returned, because
		// casting null succeeds.
		return (AssetManager.AssetInputStream) is;
	}

	/**
	 * open a file from local file path
	 * 
	 * @param file
	 *            file path
	 * @return InputStream
	 */
	public static final InputStream openFileStream(final String file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		}
		// Returns null when the file cannot be opened, so callers must check for null and close
		// the stream themselves.
		return is;
	}

	/**
	 * 根据BOM和首个多字节序列判断文件编码，默认GBK
	 */
	private static String detectCharset(File f) {
		// GBK is kept for an empty file, for pure ASCII content, and whenever the scan below stops
		// without seeing a complete three-byte sequence.
		String charset = "GBK";
		byte[] first3Bytes = new byte[3];
		try {
			boolean checked = false;
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(f));
			bis.mark(0);
			int read = bis.read(first3Bytes, 0, 3);
			if (read == -1) {
				bis.close();
				return charset;
			}
			// Only the first two bytes are compared for the UTF-16 byte order marks, while the
			// UTF-8 mark needs all three.
			if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
				charset = "UTF-16LE";
				checked = true;
			} else if (first3Bytes[0] == (byte) 0xFE
					&& first3Bytes[1] == (byte) 0xFF) {
				charset = "UTF-16BE";
				checked = true;
			} else if (first3Bytes[0] == (byte) 0xEF
					&& first3Bytes[1] == (byte) 0xBB
					&& first3Bytes[2] == (byte) 0xBF) {
				charset = "UTF-8";
				checked = true;
			}
			// The scan starts again at the first byte, so a multibyte sequence starting in the
			// first three bytes is examined whole.
			bis.reset();
			if (!checked) {
				// read() returns unsigned values from 0 to 255, so the hex ranges below compare
				// raw byte values, and bytes below 0x80 simply continue the scan.
				while ((read = bis.read()) != -1) {
					// A four-byte lead byte ends the scan, so such text stays GBK.
					if (read >= 0xF0)
						break;
					// A continuation byte with no lead byte before it ends the guess as GBK.
					if (0x80 <= read && read <= 0xBF)
						break;
					// A valid two-byte sequence is skipped but never decides UTF-8 on its own.
					if (0xC0 <= read && read <= 0xDF) {
						read = bis.read();
						if (0x80 <= read && read <= 0xBF) {
							continue;
						} else {
							break;
						}
					} else if (0xE0 <= read && read <= 0xEF) {
						// Only a lead byte followed by two continuation bytes sets UTF-8; for
						// example E4 B8 AD passes all three range tests.
						read = bis.read();
						if (0x80 <= read && read <= 0xBF) {
							read = bis.read();
							if (0x80 <= read && read <= 0xBF) {
								charset = "UTF-8";
								break;
							} else {
								break;
							}
						} else {
							break;
						}
					}
				}
			}
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return charset;
	}

	/**
	 * Replaces the target file with an exact copy of the asset, copying in 1 KB chunks; errors are
	 * printed, not thrown.
	 */
	public final static void copyAsset(final Context context,
			final String srcFilename, final String tagetFileName) {
		FileOutputStream fos = null;
		InputStream in = null;
		Logger.log("FileUtility", "copyFileForAssets  srcFilename="
				+ srcFilename + "--tagetFileName=" + tagetFileName);
		try {
			final File file = new File(tagetFileName);
			// Deleting and recreating the file guarantees the copy starts from an empty file, so
			// no old bytes remain after the copy.
			if (file.exists()) {
				file.delete();
				
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			in = context.getAssets().open(srcFilename);

			final byte[] buffer = new byte[1024];
			int count = -1;
			// Only count bytes are written each pass, so a short final read does not copy stale
			// buffer contents.
			while ((count = in.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.flush();

		} catch (final IOException e) {
			e.printStackTrace();
		}

		finally {
			// Any exception during close, including one from a stream that never opened, is
			// swallowed.
			try {
				fos.close();
				in.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * write file into local storage
	 * 
	 * @param in
	 * @param tagetFileName
	 * @throws IOException
	 */
	public final static void writeStream(InputStream in,
			String tagetFileName) throws IOException {
		// The whole stream is copied into the target file, replacing what it held; the caller's
		// stream is closed afterwards, so it must not be reused.
		Logger.log("FileUtility",
				"writeFile(InputStream in,String tagetFileName)  tagetFileName="
						+ tagetFileName);
		File file;
		if (in != null && tagetFileName != null) {
			file = new File(tagetFileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening a FileOutputStream on an existing file truncates it, so old content never
			// survives.
			FileOutputStream fous = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			/* 写入到文件中 */
			int count = -1;

			count = in.read(buf);
			while (count != -1) {
				fous.write(buf, 0, count);
				count = in.read(buf);
			}
			fous.flush();
			try {
				fous.close();
				in.close();
			} catch (Exception e) {

			}

		} else {
			// Thrown when either the stream or the file name is null, before anything is touched
			// on disk.
			throw new FileNotFoundException("文件名为空或者内容为空！");
		}
	}

	/**
	 * write text into a file
	 * @param text
	 * @param fileName
	 * @param charSet
	 * @throws IOException
	 */
	public final static void writeText(final String text,final String fileName,final String charSet) throws IOException {
		Logger.log("FileUtility", " writeFile fileName="
				+fileName
				+ "--");
		
	
		File file;
		if ( text!= null && fileName != null) {
			file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The text is encoded with charSet; a name the platform does not support makes this
			// constructor throw.
			OutputStreamWriter fous = new OutputStreamWriter(new FileOutputStream(file), charSet);
			fous.write(text);
			fous.close();
		} else {
			throw new FileNotFoundException("文件名为空或者内容为空！");
		}
	} 
	
	/**
	 * Checking whether  the cache file expired
	 * @param filename
	 * @param exprietimeInhours
	 * @return
	 */
	public final static boolean isCacheExpired(final String filename, final long exprietimeInhours) {
		// Reports whether the file is older than the given number of whole hours, based on its
		// last-modified time.
		Logger.log("FileUtility", "checkCacheFileIsExpired  filename=" + filename + "--exprietime=" + exprietimeInhours);
		try{ 
	    	long lastModifiedTime = 0;
	    	boolean isExpired = false;
	    	File file = new File(filename);
	    	// A missing file keeps a last-modified time of 0, so its age counts from the epoch and
	    	// it normally reads as expired.
	    	if (file.exists()) {
	    		lastModifiedTime = file.lastModified();
	    	}
			     
	    	Calendar calendar = Calendar.getInstance(); 
	    				     
	    	long currentime = calendar.getTimeInMillis();
	    	long diff = currentime - lastModifiedTime;
	    	// Integer division keeps whole hours only, so a file that is 5.5 hours old counts as
	    	// 5; with a limit of 5 it is not yet expired.
	    	long pastHours = diff / (60 * 60 * 1000);
	    	if (pastHours > exprietimeInhours) {
	    		isExpired = true;
	    	}else {
	    		isExpired = false;
	    	}
	    	return isExpired;
	    	}catch(Exception e){	 
	    	} 
	    	// Any exception yields false, meaning the file is treated as not expired.
	    	return false;
	  }
	
	
	/**
	 * 删除文件夹中的内容，保留文件夹本身
	 * 
	 * @param filepath
	 *            文件夹完整绝对路径
	 * @param filter
	 *            以此结尾的文件不删除
	 * @return
	 */
	public final static boolean deleteDirContents(final String filepath,String filter) {

		// A null path returns false at once; a path that is not an existing directory returns true
		// without deleting anything.
		if (filepath == null)
			return false;
		boolean flag = true;
		try {
			Logger.log("FileUtility",
					"delDir  filepath=" + filepath + "--mode=" + false);
			File f = new File(filepath);
			if (f.exists() && f.isDirectory()) {
				if (f.listFiles().length == 0) {
					
				} else {
					File delFile[] = f.listFiles();
					int i = f.listFiles().length;
					for (int j = 0; j < i; j++) {
						// A subdirectory is emptied first, because File.delete removes only empty
						// directories.
						if (delFile[j].isDirectory()){
							deleteDirRecursive(delFile[j].getAbsolutePath(), false);
							
						}
						String fileName = delFile[j].getName();
						// Entries whose names end with filter are kept; kept subdirectories are
						// still emptied by the call above.
						if (!fileName.endsWith(filter)) {
							// flag holds only the result of the last delete attempted, so an
							// earlier failure can be hidden.
							flag = delFile[j].delete();
						}
					}
				}
			}

		} catch (Exception e) {
			
		}
		return flag;
	}
	
	/**
	 * remove all files from directory recursively
	 * 
	 * @param filepath
	 * @param mode
	 *            true 是删除目录本身
	 * @return
	 */
	private final static boolean deleteDirRecursive(final String filepath,
			final boolean mode) {

		// Empties a directory tree, deleting nested subdirectories once they are empty; the
		// directory at filepath is itself removed only when it was empty on entry and mode is
		// true.
		if (filepath == null)
			return false;
		boolean flag = true;
		try {

			Logger.log("FileUtility", "delDir  filepath=" + filepath + "--mode="
					+ mode);
			File f = new File(filepath);
			if (f.exists() && f.isDirectory()) {
				if (f.listFiles().length == 0) {
					if (mode) {
						flag = f.delete();
					}
				} else {
					File delFile[] = f.listFiles();
					int i = f.listFiles().length;
					for (int j = 0; j < i; j++) {
						if (delFile[j].isDirectory())
							deleteDirRecursive(delFile[j].getAbsolutePath(),
									mode);
						// By this point any subdirectory has been emptied by the recursive call,
						// so deleting it can succeed.
						flag = delFile[j].delete();
					}
				}
			}

		} catch (Exception e) {
		}
		return flag;
	}


	/**
	 * open a outputstream from local storage
	 * 
	 * @param path
	 * @return
	 */
	public final static OutputStream openOutputStream(final String path) {
		// Creates the file or truncates an existing one; returns null if it cannot be opened, for
		// example when the parent directory does not exist.
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return os;
	}


	public final static void createDirectory(final String path) {
		File dirs = new File(path);
		if (!dirs.exists()) {
			// mkdirs also creates any missing parent directories; its failure is ignored.
			dirs.mkdirs();
		}
	}
	
	/**
	 * delete a file
	 * @param path
	 * @return
	 */

	public final static boolean deleteFile(final String path) {
		File f = new File(path);
		if (f.exists()) {
			return f.delete();
		}
		// A missing file returns false, the same result as a failed delete.
		return false;
	}

	public final static boolean fileExists(final String path) {
		boolean bExists = false;
		if (null == path) {
			return bExists;
		}
		File file = new File(path);
		if (file.exists()) {
			bExists = true;
		}
		return bExists;
	}

	/**
	 * read text from a local file
	 * @param fileName
	 * @return
	 */
	public final static String readTextFile(final String fileName) {
		// This text is returned as content when the file does not exist, so callers cannot tell it
		// apart from a file holding those words.
		String result = "file not exist";
		File f = new File(fileName);
		StringBuilder strbuffer = new StringBuilder();
		if (f.exists()) {
			try {
				// The encoding guess opens the file separately, so the file is read twice.
				String encoding = detectCharset(f);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(new FileInputStream(f
								.getAbsoluteFile()), encoding));
				String line = null;
				while ((line = reader.readLine()) != null) {
					strbuffer.append(line);
					// Every line, including the last, ends with a newline, so CRLF and LF input
					// both come back as LF.
					strbuffer.append("\n");
				}
				reader.close();
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			// On an I/O error the text read before the failure is still returned.
			result = strbuffer.toString();
		}
		return result;
	}
	
	/**
	 * read a integer from a local file
	 * @param filename
	 * @return
	 */
	public final static int readIntFromFile(String filename) {
		
		int ret = 0;
		if (filename != null && fileExists(filename)) {
			InputStream dis = openFileStream(filename);
			DataInputStream di = new DataInputStream(dis);
			try {
				// readInt reads four bytes big-endian, so bytes 00 00 01 00 give 256; a file
				// shorter than four bytes throws EOFException and 0 is returned.
				ret = di.readInt();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(NullPointerException ne) {
				ne.printStackTrace();
			} finally {
				try {
					di.close();
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch(NullPointerException ne) {
					ne.printStackTrace();
				}
				
			}
		}
		return ret;
	}
}
