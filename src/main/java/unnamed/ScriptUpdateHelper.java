package unnamed;

import android.content.Context;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.TextUtility;
import com.calbedor.tools.android.AppUtility;
import com.calbedor.tools.android.Logger;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class ScriptUpdateHelper {
	Context context;

	public ScriptUpdateHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Reads the local XML file at xmlPath, fetches or copies the script it names into
	 * /files/scripts, then stores its name and version in the ScriptSetting preferences. Returns
	 * null if the path is null or missing, if the fetched script is null or too short, or if any
	 * step throws.
	 */
	public final ScriptXmlHandler updateScript(String xmlPath) {
		ScriptXmlHandler handler = null;
		if (xmlPath != null && FileUtility.fileExists(xmlPath)) {
			// The do/while(false) runs exactly once. An exception or a break leaves handler null, so
			// the preference block below is skipped.
			do {
				try {
					FileInputStream in = new FileInputStream(xmlPath);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp;
					sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					ScriptXmlHandler xmlHandler = new ScriptXmlHandler();
					xr.setContentHandler(xmlHandler);
					xr.parse(new InputSource(
							new InputStreamReader(in)));
					in.close();

					StringBuilder sbPath = new StringBuilder();
					String url = xmlHandler.script.getScriptContent();
					String btFileName = xmlHandler.script.getFileName();
					sbPath.append("/files/scripts").append("/").append(
							btFileName);
					String path = AppUtility.getFilePath(context, sbPath.toString());
					if (HttpUtility.isUrl(url))
					{
						String result = HttpUtility.httpGetString(url);
						// A null response, or one of 50 characters or fewer, leaves the existing
						// file alone and fails the update. The old file is deleted only once
						// replacement text is in hand.
						if (result != null && result.length() > 50) {
							FileUtility.deleteFile(path);
							FileUtility.writeText(result, path, "utf-8");
						} else {
							break;
						}												
					} else {
						// A value that is not a URL is taken as an asset name and copied into the
						// same path.
						FileUtility
						.copyAsset(this.context, xmlHandler.script.getScriptContent(), path);
					}					
					sbPath.delete(0, sbPath.length());
					// the handler is only returned when the whole update went through
					handler = xmlHandler;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (FactoryConfigurationError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (false);

			// An empty or null file name also counts as a failed update, so nothing is saved.
			if (handler != null && handler.script.getFileName() != null
					&& handler.script.getFileName().length() > 0) {

				SharePreferenceHelper.setSharepreferenceString(this.context,
						"ScriptSetting", "stfilename", handler.script.getFileName());
				SharePreferenceHelper.setSharepreferenceInt(this.context,
						"ScriptSetting", "stversion", handler.script.getVersion());

				// sthead is the package name and version joined by "&", e.g. package "a.b" with
				// version 3 gives "a.b&3".
				String src = TextUtility.formatTemplate("{0}&{1}", AppUtility.getPackageInfo(this.context).packageName, Integer.valueOf(handler.script.getVersion()));
				SharePreferenceHelper.setSharepreferenceString(this.context,
						"ScriptSetting", "sthead", src);				

			} else {
				Logger.log("ScriptUpdateHelper",
						"update scriptsettings fail!");
			}
		}
		return handler;
	}	
}
