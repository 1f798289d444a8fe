/*
 * Runs app start-up. It checks that a fixed web page answers, runs the inherited initialisation,
 * points the chapter folder at chapters under the root path and creates it, then loads a session
 * id. With skipNetCheck set, both network steps are skipped. Any failure leaves runInit as an
 * exception.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.calbedor.commonframework.util.AppInitThread;
import com.calbedor.esbook.util.ScriptSession;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;

/**
 * 网络检查(检查百度的WAP网页是否可访问，获取sid)
 */
public final class NetworkTask extends AppInitThread {

	private boolean skipNetCheck = false;
	
	/**
	 * Assigns chapterDir only while it is still null, so a path already set by runInit is kept.
	 */
	public static void initChapterDirectory()
	{
		AppInitThread.initPaths();
		if(NovelSiteConfig.chapterDir == null)
		{
			NovelSiteConfig.chapterDir = AppConfig.rootPath + "chapters/";
			FileUtility.createDirectory(NovelSiteConfig.chapterDir);
		}
	}
	
	public NetworkTask(Context context, Handler handler, boolean skipNetCheck) {
		super(context, handler);
		this.skipNetCheck = skipNetCheck;
	}
	
	/**
	 * 1.检查网络是否OK
	 */
	@Override
	protected final void runInit() {
		try {
			if(!skipNetCheck && !HttpUtility.isNetCodeOk("http://wap.baidu.com")) {
		        throw new Exception("network is bad");
		    }
			super.runInit();
			// Unlike initChapterDirectory, this always overwrites chapterDir.
			NovelSiteConfig.chapterDir = AppConfig.rootPath + "chapters/";
			FileUtility.createDirectory(NovelSiteConfig.chapterDir);
			if(!skipNetCheck && !ScriptSession.loadSid(context))
			{
				throw new Exception("network is bad");
			}
		} catch (Exception e) {
			throw rethrowUnchecked(e);
		}
	}

	// rethrows a checked exception unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Generic casts are erased, so no ClassCastException occurs and the caught exception
		// itself propagates.
		throw (T) thrown;
	}
}
