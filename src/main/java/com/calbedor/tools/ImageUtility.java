/*
 * Loads images as a Drawable or Bitmap, checking a local cache file before fetching anything. A
 * cached file that fails to decode is deleted. The source is then opened over HTTP or as a local
 * path, written to the cache file, and decoded from there. Without a cache path, the image is
 * decoded straight from the stream.
 */
package com.calbedor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.calbedor.tools.android.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;

/**
 * Image tools
 * 
 * 
 */
public final class ImageUtility {

	/**
	 * 将图片缩放到120x150
	 */
	public final static Bitmap scaleBitmap(final Bitmap bitmap) {
		int oldw = bitmap.getWidth();
		int oldh = bitmap.getHeight();
		final Matrix matrix = new Matrix();
		// The scale factors are set separately, so the output is always 120x150 whatever the
		// aspect ratio: 240x300 scales by 0.5 both ways, while 60x150 scales by 2.0 and 1.0.
		final float scaleWidth = 120f / oldw;
		final float scaleHeight = 150f / oldh;
		matrix.postScale(scaleWidth, scaleHeight);
		final Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldw,
				oldh, matrix, true);

		return resizedBitmap;
	}

	/**
	 * 获取Drawable根据uri和cachFileName
	 * 
	 * @param uri
	 *            网络或者文件路径
	 * @param cachFileName
	 *            图片存放地址
	 * @return
	 */
	public final static Drawable getDrawable(final String uri,
			final String cachFileName) {
		Logger.log("ImageUtility", "getDrawableFromUrl uri=" + uri
				+ "--cachFileName=" + cachFileName);
		Drawable drawable = null;
		InputStream inputStream = null;

		// 判断本地是否有这个文件存在没有的话，下载一份
		if (FileUtility.fileExists(cachFileName)) {

			try {
				// fileExists returns false for a null cache name, so this cache check is skipped
				// when no cache path is given.
				drawable = Drawable.createFromPath(cachFileName);
				// 验证文件是否完整
				if (drawable != null) {
					return drawable;
				}

				else {
					// A cached file that does not decode is deleted, so the code below fetches it
					// again.
					FileUtility.deleteFile(cachFileName);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// HttpUtility.isUrl decides between a network fetch and treating uri as a local path.
		if (HttpUtility.isUrl(uri)) {
			try {

				inputStream = HttpUtility.httpGetInputStream(uri);
			}

			catch (final ClientProtocolException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}

		} else { // 文件路径

			if (uri.length() > 0) {
				inputStream = FileUtility.openFileStream(uri);
			}

		}

		if (inputStream != null) {
			if (cachFileName != null) {
				try {
					FileUtility.deleteFile(cachFileName);
					// writeStream closes inputStream after copying; if it throws, the decode below
					// still tries whatever is at the cache path.
					FileUtility.writeStream(inputStream, cachFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Decoding from the written cache file means a failed or partial download yields
				// null rather than a broken drawable.
				drawable = Drawable.createFromPath(cachFileName);
			} else {
				// Without a cache path the image decodes straight from the stream, which is then
				// closed.
				drawable = Drawable.createFromStream(inputStream, "src");
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return drawable;

	}

	/**
	 * 获取bitmap根据uri和cachFileName
	 * 
	 * @param uri
	 *            网络或者文件路径
	 * @param cachFileName
	 *            图片存放地址
	 * @return
	 */
	public final static Bitmap getBitmap(final String uri,
			final String cachFileName) {
		Bitmap bitmap = null;
		InputStream inputStream = null;

		// 判断本地是否有这个文件存在没有的话，下载一份
		if (FileUtility.fileExists(cachFileName)) {

			try {
				bitmap = BitmapFactory.decodeFile(cachFileName);

				// 验证文件是否完整
				if (bitmap != null) {
					return bitmap;
				} else {
					FileUtility.deleteFile(cachFileName);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (HttpUtility.isUrl(uri)) {
			try {

				inputStream = HttpUtility.httpGetInputStream(uri);
			}

			catch (final ClientProtocolException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}

		} else { // 文件路径

			// Unlike getDrawable, the local path is checked with fileExists rather than for a
			// non-empty string.
			if (FileUtility.fileExists(uri)) {
				inputStream = FileUtility.openFileStream(uri);
			}

		}

		if (inputStream != null) {
			if (cachFileName != null) {
				try {
					FileUtility.deleteFile(cachFileName);
					FileUtility.writeStream(inputStream, cachFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				bitmap = BitmapFactory.decodeFile(cachFileName);
			} else {
				bitmap = BitmapFactory.decodeStream(inputStream);
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;

	}

	/**
	 * Recycle bitmap
	 * 
	 * @param bitmap
	 */
	public final static void recycleBitmap(final Bitmap bitmap) {

		try {
			// The isRecycled check lets this be called twice on the same bitmap without calling
			// recycle again.
			if (bitmap != null && !bitmap.isRecycled()) {

				bitmap.recycle();
			}

		} catch (Exception ex) {

		}
	}
}
