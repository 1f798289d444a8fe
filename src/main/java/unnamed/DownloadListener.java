package unnamed;

/**
 * Callbacks for a download's lifecycle.
 */
public interface DownloadListener 
{
	/**
	 * 即将开始
	 */
	public void onStart() ;
	
	/**
	 * 进度处理函数
	 * @param progress
	 */
	public void onProgress(int progress);
	
	/**
	 * 所有操作完成后的处理
	 */
	public void onFinish() ;
	
	/**
	 * 出错处理，可以在此进行提示或是其他操作
	 */
	public void onError() ;
}
