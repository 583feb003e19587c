package viva.reader.util;

import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;

/**
 * Progress and outcome of a file upload sent with VivaGeneralUtil.uploadFileRequest.
 */
public interface UploadCallback {

	boolean getCancel();

	void setCancel();

	void onStart(long total);

	void onProgressUpdate(long sent, long total);

	void onSucceed(Object result);

	void onFailed();

	VivaHttpResponse getHttpResult(VivaHttpRequest request);
}
