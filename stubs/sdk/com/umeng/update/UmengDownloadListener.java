// Stand-in for the Umeng update SDK's download callback, which no registry serves: the stand-in never downloads.
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
