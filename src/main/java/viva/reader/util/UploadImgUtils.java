/*
 * uploadImg builds the whole multipart body in memory through getBody and addText. It hands the
 * request to VivaGeneralUtil.uploadFileRequest, which sends it on a background thread. The reply's
 * JSON code is then turned into a message for the handler. The anonymous callback only keeps a
 * cancel flag and leaves progress empty.
 */
package viva.reader.util;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import viva.reader.bean.magshow.TopicBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;

/**
 * Sends a new or edited topic with its pictures in one multipart request, then tells the handler
 * the outcome: 200 sent, -1605 the user may not post, 404 any other failure.
 */
public class UploadImgUtils {

	/**
	 * Must match the boundary in the Content-Type header and every part separator; each part opens
	 * with "--*****" and the body ends with "--*****--".
	 */
	private static final String BOUNDARY = "*****";
	private Context mContext;
	private Handler mHandler;
	private TopicBean mBean;
	private boolean isNewTopic;

	public UploadImgUtils(Context context, Handler handler, TopicBean bean, boolean isNewTopic) {
		this.mContext = context;
		this.mHandler = handler;
		this.mBean = bean;
		this.isNewTopic = isNewTopic;
	}

	public void uploadImg() {
		String url = HttpHelper.URL_CREATE_TOPIC + HttpReq.buildPublicParams(mContext, null, false);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
		request.addHeader("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		try {
			request.setBody(getBody());
		} catch (IOException e) {
			// A picture that cannot be read fails the whole upload with 404 before anything is
			// sent.
			mHandler.sendEmptyMessage(404);
			return;
		}
		VivaGeneralUtil.uploadFileRequest(mContext, request, new UploadCallback() {
			private boolean isCancel = false;

			@Override
			public boolean getCancel() {
				return isCancel;
			}

			@Override
			public void setCancel() {
				isCancel = true;
			}

			@Override
			public void onStart(long total) {
			}

			@Override
			public void onProgressUpdate(long sent, long total) {
			}

			@Override
			public void onSucceed(Object result) {
				int what = 404;
				try {
					// The code is read as a string, so a missing field gives "" and stays 404.
					String code = new JSONObject(new String(((VivaHttpResponse) result).getBytes())).optString("code");
					if ("0".equals(code)) {
						what = 200;
					} else if ("-1605".equals(code)) {
						what = -1605;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(what);
			}

			@Override
			public void onFailed() {
				mHandler.sendEmptyMessage(404);
			}

			@Override
			public VivaHttpResponse getHttpResult(VivaHttpRequest request) {
				// Returning null makes uploadFileRequest run the real HTTP request.
				return null;
			}
		});
	}

	/**
	 * Text parts title, content, isAnonymous and, for an edit, topicid; then the pictures that
	 * still exist as parts img0, img1 ...
	 */
	private byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		addText(out, "title", mBean.title);
		addText(out, "content", mBean.content);
		addText(out, "isAnonymous", String.valueOf(mBean.permissionState));
		if (!isNewTopic) {
			addText(out, "topicid", mBean.topicId);
		}
		// Counts only the pictures that are sent, so the part names stay consecutive: for three
		// paths with the second missing, the parts are img0 and img1.
		int index = 0;
		for (String path : mBean.picList) {
			File file = new File(path);
			if (!file.isFile()) {
				continue;
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"img" + index
					+ "\"; filename=\"" + index + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				out.write(BytesUtil.readBytes(in, (int) file.length()));
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
			index++;
		}
		// The closing delimiter ends the multipart body after the last part.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private void addText(ByteArrayOutputStream out, String name, String value) throws IOException {
		// A null value is sent as an empty part rather than left out.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (value == null ? "" : value) + "\r\n")
				.getBytes("UTF-8"));
	}
}
