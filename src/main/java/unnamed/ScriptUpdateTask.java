/*
 * Downloads a script configuration file to a temp path on the device and hands it to
 * ScriptUpdateHelper. download builds the request from two stored preference values, writes the
 * response stream to files/temp/script.xml and returns that path. It returns null on a network or
 * I/O error, and onDownloaded runs the update only for a non-null path.
 */
package unnamed;

import android.content.Context;

import com.calbedor.tools.Base64;
import com.calbedor.tools.Constants;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.AppUtility;
import com.calbedor.tools.android.ContextUtil;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public final class ScriptUpdateTask extends UpdateTask {

	public ScriptUpdateTask(Context context) {
		super(context);
	}

	@Override
	protected String download() {
		String url = ContextUtil.buildUrl(this.context, Constants.RESOURCE_HOST,
				Constants.CONF_PATH, "?pm=android&p=0");

		String hs = SharePreferenceHelper.getSharepreferenceString(this.context, "headsettings",
				"hsbasevalue", "");
		String st = SharePreferenceHelper.getSharepreferenceString(this.context, "ScriptSetting", "sthead", "");
		Map<String, String> params = new HashMap<String, String>();
		// The sign parameter is sent only when a stored value exists; st is always sent, even when
		// empty.
		if (hs != null && hs.length() > 0) {
			params.put("sign", Base64.encode(hs.getBytes()));
		}
		// The suffix is added before encoding, so it becomes part of the Base64 value.
		if (appendFlag) {
			st += "&1";
		}
		params.put("st", Base64.encode(st.getBytes()));

		String localPath = null;
		try {
			String fileName = "script.xml";
			localPath = AppUtility.getFilePath(this.context, "/files/temp"
					+ "/" + fileName);
			FileUtility.deleteFile(localPath);

			InputStream in = HttpUtility
					.httpGetInputStream(url, params);

			FileUtility.writeStream(in, localPath);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			localPath = null;
		} catch (IOException e) {
			e.printStackTrace();
			localPath = null;
		}

		return localPath;
	}

	@Override
	protected void onDownloaded(String filePath) {
		if (filePath != null) {
			new ScriptUpdateHelper(context).updateScript(filePath);
		}
	}
}
