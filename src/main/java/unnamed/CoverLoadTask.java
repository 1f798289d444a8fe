/*
 * Loads a cover bitmap for a book title and sends it as message 0, or sends 1 when none is found.
 * The cleaned title is hashed into a cache path. A bitmap already at that path is scaled and sent.
 * Otherwise a Lua script looks the title up, and the logo it returns is fetched into that path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.calbedor.commonframework.thread.BaseRunnable;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.ImageUtility;
import com.calbedor.tools.UrlUtility;
import com.calbedor.tools.android.AppUtility;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.calbedor.commonframework.util.LuaScriptRunner;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CoverLoadTask extends BaseRunnable {
	private Context context;
	String bookTitle = null;

	public CoverLoadTask(Context ctx,Handler handler, String title) {
		super(handler);
		// For example "《Name》-extra" becomes "Name-extra" here and "Name" after the cut below; a
		// "-" at position 0 is kept, because pos must be above 0.
		bookTitle = title.replaceAll("《", "").replaceAll("》", "");
		
		// Only the part before the first "-" names the book
		int pos = bookTitle.indexOf("-") ;
		if(pos > 0)
			bookTitle = bookTitle.substring(0,pos);
		context = ctx;
		
	}

	@Override
	public final void run() {

		// Hashing the cleaned title gives the same path on every run for the same book.
		String coverPath = AppConfig.tempDir + UrlUtility.hash(bookTitle)
				+ ".pic";

		Bitmap bitmap = ImageUtility.getBitmap(coverPath, null);

		if (bitmap != null) {
			bitmap = ImageUtility.scaleBitmap(bitmap);
			this.sendMessage(0, bitmap);

		} else {
			try {
				
				String cachePath = AppConfig.tempDir + UrlUtility.hash(bookTitle)
				+ ".xx";
				
				String outFile = AppConfig.tempDir+ UUID.randomUUID().toString()+".tmp";

				String stFileName = SharePreferenceHelper.getSharepreferenceString(
						context, "ScriptSetting", "stfilename", "");

				String scriptPath = AppUtility.getFilePath(
						context, "/files/scripts/" + stFileName);

				LuaScriptRunner.runFunction(scriptPath, "pcall_get_BookFrontcover",
						AppConfig.tempDir+ UUID.randomUUID().toString()+".tmp",
						outFile, HttpUtility.getUrlEncodeString(bookTitle));

				XmlListService service = new XmlListService(
						new BookXmlHandler());

				Bitmap cover = null;

				if (service.load(outFile, cachePath) == 1) {
					List result = service.getResult();
					if (result != null && result.size() > 0) {
						List<Map> subdata = (List) ((Map) result.get(0)).get("subdata");
						// Only the logo of the first subdata entry is tried.
						Map map = subdata.get(0);
						if (map.isEmpty() == false) {
							// The logo reference is fetched and stored at coverPath, so the next
							// run finds it in the cache.
							Bitmap logo = ImageUtility.getBitmap(map
									.get("logo").toString(), coverPath);
							if (logo != null)
							{
								cover = ImageUtility
								.scaleBitmap(logo);
							}
						}
					}
				}

				if (cover != null) {
					this.sendMessage(0, cover);
					return;
				}

			} catch (Exception e) {

			}

			// An exception anywhere in the lookup is dropped and also ends here with message 1.
			this.sendMessage(1, null);
		}

	}

}
