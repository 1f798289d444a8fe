/*
 * Hands the bound download service to its adapter and clears it on disconnect, so
 * adapter.downloadService is non-null only while connected.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calbedor.esbook.service.DownloadServiceApi;

final class DownloadServiceConnection implements ServiceConnection {
	final ChapterDownloadAdapter adapter;
	
	DownloadServiceConnection(ChapterDownloadAdapter adapter){
		super();
		this.adapter = adapter;
	}	
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// A binder that is not a DownloadServiceApi throws ClassCastException here.
		adapter.downloadService = (DownloadServiceApi) service;		
	}

	public final void onServiceDisconnected(ComponentName name) {
		adapter.downloadService = null;		
	}
}
