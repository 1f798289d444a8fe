/*
 * Lets a bound client queue chapter maps and ask whether any remain queued.
 */
package com.calbedor.esbook.service;

import java.util.List;
import java.util.Map;

public interface DownloadServiceApi {
	void addChapters(List cl);

	void addChapter(Map c);

	boolean hasPendingChapters();
}
