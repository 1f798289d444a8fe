/*
 * Template for download-then-handle jobs: execute runs download and passes the returned path,
 * possibly null, to onDownloaded on the calling thread.
 */
package unnamed;

import android.content.Context;

public abstract class UpdateTask {

	protected Context context;
	protected boolean appendFlag = false;

	public UpdateTask(Context context) {
		this.context = context;
		this.appendFlag = false;
	}

	protected abstract String download();

	protected abstract void onDownloaded(String filePath);

	public final void execute() {
		String filePath = download();
		this.onDownloaded(filePath);
	}
}
