/*
 * Background job that, when a network is available, refreshes a cached resource file by running a
 * Lua script function over the resource URI. It then parses that file with an XmlLoader and
 * reports the outcome to a Handler. loadData chooses the path, and transDataToXml runs the script
 * in a fresh Lua state on each call. Every message has no payload: -1 for no network, 1 for any
 * failure and 0 for success. Nothing is posted once stop() has been called or when no handler was
 * given.
 */
package com.calbedor.commonframework.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calbedor.commonframework.util.Logger;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.UrlUtility;
import com.calbedor.tools.android.AppUtility;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.UUID;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

import unnamed.AppConfig;
import unnamed.XmlLoader;

public class ResourcesGetRunnable extends BaseRunnable {

	private String mResourcesUri = null;
	private String mFileName = null;
	/**
	 * The constructor always overwrites this; when true the output file is regenerated whatever
	 * its age.
	 */
	private boolean mForceExpire = true;
	private Context mContext = null;
	private String mLuaFunName = null;
	private XmlLoader xmlLoader = null;
	private Context context;

	public ResourcesGetRunnable(Context context, String resourcesUri,
			String filename, boolean forceExpire, String luaFunctionName,
			Handler handler, XmlLoader xmlLoader) {
		super(handler);
		TAG = "getResourcesRunnable";
		mResourcesUri = resourcesUri;
		mFileName = filename;
		mForceExpire = forceExpire;
		mContext = context;
		mLuaFunName = luaFunctionName;
		this.xmlLoader = xmlLoader;
		this.context = context;
		// The cache key comes from the resource URI, not from the output file name, and is handed
		// to xmlLoader.load.
		cacheName = AppConfig.cachePath + UrlUtility.hash(resourcesUri);
	}

	private void loadData() {
		// Missing inputs end the run with only a log line, so the handler receives no message at
		// all.
		if (mFileName == null || mResourcesUri == null) {
			Logger.log(TAG, "souces null");
			return;
		}
		// 检测当前网络
		if (!HttpUtility.isNetwork(context)) {
			sendMessage(-1, null);
			return;
		}

		// 检测是否需要重新加载
		// 触动加载，或者时间过期
		if (mForceExpire || FileUtility.isCacheExpired(mFileName, 1L)) {
			// The old output is removed first, so the script always writes a fresh file.
			FileUtility.deleteFile(mFileName);
			// Random temp name under the cache directory, passed to the script as its first
			// argument; this code deletes it only when regeneration fails.
			String filename = AppConfig.cachePath + UUID.randomUUID().toString()
					+ ".tmp";
			log(filename);
			int resultRet;
			try {
				resultRet = transDataToXml(filename,
						mFileName, mResourcesUri);
			} catch (Exception e) {
				e.printStackTrace();
				FileUtility.deleteFile(mFileName);
				FileUtility.deleteFile(filename);
				sendMessage(1, null);
				return;
			}
			// Any nonzero script result, including -1 from a Lua error, discards both files and
			// reports failure.
			if (resultRet != 0) {
				FileUtility.deleteFile(mFileName);
				FileUtility.deleteFile(filename);
				sendMessage(1, null);
				return;
			}
		}

		// 加载
		if (1 == xmlLoader.load(mFileName, cacheName)) {
			sendMessage(0, null);
		} else {
			FileUtility.deleteFile(mFileName);
			sendMessage(1, null);
		}
	}

	@Override
	public void run() {
		loadData();
	}

	protected void sendMessage(int i, Object object) {
		if (null == mHandler || mStop) {
			return;
		}

		if (null == object) {
			mHandler.sendEmptyMessage(i);
		} else {
			Message msg = mHandler.obtainMessage(i, object);
			mHandler.sendMessage(msg);
		}
	}

	// 脚本解析文件
	protected int transDataToXml(String filename, String outfile,
			String resourceUri) {
		// Returns the script's numeric result, or -1 on a Lua error; if stop() was called before
		// the call, the function is never invoked and 0 is returned.
		int result = 0;

		LuaState mLuaState = LuaStateFactory.newLuaState();
		Logger.log(TAG, "LuaState init before");
		mLuaState.openLibs();
		Logger.log(TAG, "LuaState init");
		String scriptFileName = SharePreferenceHelper.getSharepreferenceString(
				this.mContext, "ScriptSetting",
				"stfilename", "");
		// The loaded script must define a global function named mLuaFunName that takes the temp
		// file, output file and resource URI in that order.
		mLuaState.LdoFile(AppUtility.getFilePath(this.mContext,
				"/files/scripts/" + scriptFileName));
		Logger.log(TAG, "LuaState LdoFile done");
		mLuaState.getField(LuaState.LUA_GLOBALSINDEX, mLuaFunName);
		Logger.log(TAG, "LuaState getField done");
		mLuaState.pushString(filename);
		Logger.log(TAG, "LuaState pushString done");
		mLuaState.pushString(outfile);
		Logger.log(TAG, "LuaState pushString done");
		mLuaState.pushString(resourceUri);
		Logger.log(TAG, "LuaState pushString done");
		if (!mStop) {
			// Three arguments and one result; a Lua error leaves its message, not a number, and
			// counts as -1.
			int error = mLuaState.pcall(3, 1, 0);
			Logger.log(TAG, "LuaState pcall done");
			// setField pops the top value, which is the call's single result or its error message,
			// into the global result so it can be read back as a LuaObject.
			mLuaState.setField(LuaState.LUA_GLOBALSINDEX, "result");
			LuaObject obj = mLuaState.getLuaObject("result");

			Logger.log(TAG, "error=" + obj.getNumber());
			result = error != 0 ? -1 : (int) obj.getNumber();
		}
		// Closing releases this call's state whether or not the function ran.
		mLuaState.close();

		return result;
	}

}
