/*
 * Sends content to WeChat through the SDK's IWXAPI, either to a single chat or to the Moments
 * timeline, depending on the timeline flag fixed at construction. share() first checks that WeChat
 * is installed and, for timeline posts, that its API level is high enough. It then dispatches on
 * the model's share type to shareArticle (a web-page card) or shareImage (a local picture).
 * shareArticle builds its message in the msg field, picks a thumbnail from one of several sources,
 * and leaves the posting to sendWX. shareCover and sendWebPage form a separate path where the
 * caller passes the scene directly.
 */
package viva.reader.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.magazine.Zine;
import viva.reader.meta.ShareModel;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.widget.ToastUtils;

public class WxShare {
	private static final String TAG = "WxShare";
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private Context mContext;
    private IWXAPI wxapi;
    /**
     * Message being built by shareArticle; sendWX sends whatever this holds, and shareUrl sets its
     * thumbnail later on another thread, so it must be assigned before either of them runs.
     */
    WXMediaMessage msg;
    /**
     * Minimum value getWXAppSupportAPI must report for timeline sharing; anything lower makes
     * share and shareArticle show a toast and stop.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private boolean timeline;
    private ShareModel mShareModel;
    private boolean isFromMagShow;
    /**
     * The Boolean isFromMagShow is unboxed into a primitive field, so passing null throws
     * NullPointerException; registerApp binds the handle to APP_ID before any request is sent.
     */
    public WxShare(Context context,boolean timeline,ShareModel model,Boolean isFromMagShow) {
    	this.mContext = context;
    	this.timeline = timeline;
    	this.isFromMagShow = isFromMagShow;
    	mShareModel = model;
        wxapi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        //注册到微信
        wxapi.registerApp(APP_ID);
    };
    public void share(){
        // Each failed check shows a toast and returns without sending; the version check applies
        // only when timeline is true.
        if (!wxapi.isWXAppInstalled()) {
            String tips = mContext.getResources().getString(R.string.fail_no_weixin);
            ToastUtils.instance().showTextToast(tips);
            return;
        } else if (timeline && wxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
            String tips = mContext.getResources().getString(R.string.fail_not_support_wx_timeline);
            ToastUtils.instance().showTextToast(tips, 1);
            return;
        }
        // Type 1 shares a web-page card, type 2 an image; any other value does nothing and shows
        // no message.
        switch (mShareModel.getShareType()) {
		case 1:
	        shareArticle();
			break;
		case 2:
	        shareImage();
			break;
		default:
			break;
		}
    }
    /**
     * Bitmap转byte[]
     */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 微信分享图片
	 * **/
	private void shareImage(){
		WXImageObject mediaObject = new WXImageObject();  
		mediaObject.setImagePath(mShareModel.picPath);
		Bitmap bitmap = BitmapFactory.decodeFile(mShareModel.picPath);
		Bitmap thumbBmp = null;
		if(bitmap!=null){
			thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
			bitmap.recycle();
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = mediaObject;
		if(thumbBmp!=null){
			msg.setThumbImage(thumbBmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds, as a string, labels this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline :  SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
	}
	@Deprecated
	public void shareCover(int scene,String urlHead,Zine magazine){
        String magName = magazine.getMagName();
        final String link = "http://wap.solnorix.cn/u.ashx?i=fenxiang;" + urlHead;
        sendWebPage(scene, link, magName, genThumbnail(magazine.getFirstImgFromPage(0)));
        
	}
	
	/**
	 * The string is decoded as a local file path. The decoder rounds inSampleSize 10 down to 8, so
	 * a 1200x1800 file decodes at 150x225. Returns null for a null path or an undecodable file.
	 */
	private Bitmap genThumbnail(String firstImgUrl){
	      BitmapFactory.Options options = new BitmapFactory.Options();
	      Bitmap fileto = null;
	      if(firstImgUrl != null){
	          options.inJustDecodeBounds = false;
	          options.inSampleSize = 10;
	          fileto = BitmapFactory.decodeFile(firstImgUrl,
	                  options);
	      }
	    return fileto;
	}
	  
	private void sendWebPage(int scene, String link, String title, Bitmap thumbnail) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        // The link doubles as the description text shown under the title.
        msg.description = link;
        if (thumbnail != null) {
            msg.setThumbImage(thumbnail);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        wxapi.sendReq(req);
    }
	/**
	 * 分享文章到微信
	 */
    public String shareArticle() {
        // These are the same checks share() makes, so a direct call is also guarded; every path of
        // this method returns null.
        if (!wxapi.isWXAppInstalled()) {
            String tips = mContext.getResources().getString(R.string.fail_no_weixin);
            ToastUtils.instance().showTextToast(tips);
            return null;
        } else if (timeline && wxapi.getWXAppSupportAPI() <  TIMELINE_SUPPORTED_VERSION) {
            String tips = mContext.getResources().getString(R.string.fail_not_support_wx_timeline);
            ToastUtils.instance().showTextToast(tips, 1);
            return null;
        }
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = mShareModel.link;
        msg = new WXMediaMessage(webpage);
        // Timeline posts carry only a title; chat messages also get the model's content as
        // description.
        if(timeline){
            msg.title = mShareModel.title; //给朋友圈添加title
        }else {
            msg.title = mShareModel.title; //添加title
            msg.description = mShareModel.content; //添加分享内容
        }
        // Type "4" (only when isFromMagShow is false) and type "18" take the thumbnail from
        // BitmapUtil.getVideoShareImg(imageUrl) and send at once. All other cases try the local
        // picPath file, then a downloaded imageUrl, then the bundled default icon.
        if (!isFromMagShow == true&&!TextUtils.isEmpty(mShareModel.getType())&&mShareModel.getType().equals(String.valueOf(4))) {
        	msg.setThumbImage(BitmapUtil.getVideoShareImg(mShareModel.imageUrl));
        		sendWX();
		} else if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(18))) {
			msg.setThumbImage(BitmapUtil.getVideoShareImg(mShareModel.imageUrl));
			sendWX();
		}else{
	        if (!TextUtils.isEmpty(mShareModel.picPath)) {
	        	Bitmap bitmap = BitmapFactory.decodeFile(mShareModel.picPath);
	        	if(bitmap!=null){
		        	Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
		        	bitmap.recycle();
		        	if(thumbBmp!=null){
		        		msg.setThumbImage(thumbBmp);
		            	sendWX();
		        	}
	        	}else{//解析bitmap失败
	        		// picPath is set but could not be decoded: fall back to the network image, or
	        		// send with no thumbnail when imageUrl is empty.
	        		if(!TextUtils.isEmpty(mShareModel.imageUrl)){//使用网络图片分享
	        			shareUrl();
	        		}else{
		        		sendWX();
	        		}
	        	}
			}else {
				if(!TextUtils.isEmpty(mShareModel.imageUrl)){//分享地址的Imgae
					shareUrl();
				}else{//使用默认图标分享
		        	// Last resort: the bundled icon scaled to 150x150; the message is sent whether
		        	// or not a thumbnail was set.
		        	Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_default_icon);
		        	Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
		        	bitmap.recycle();
		        	if(thumbBmp!=null){
		        		msg.setThumbImage(thumbBmp);
		        	}
		            sendWX();
				}
			}
		}
		return null;
    }
    
	/**
	 * Hands an AsyncTask to AppUtil.startTask; once executed, doInBackground downloads imageUrl
	 * off the main thread, sets a 150x150 thumbnail on msg and then sends. A malformed URL or an
	 * I/O error still leads to sendWX without a thumbnail, while a stream that decodes to no
	 * bitmap returns before sendWX, so nothing is sent.
	 */
	private void shareUrl() {
		AppUtil.startTask(new AsyncTask<Void, Void, Result<ShareModel>>() {
			@Override
			protected Result<ShareModel> doInBackground(Void... p) {
				InputStream in = null;
				try {
					in = new URL(mShareModel.imageUrl).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap == null)
						return null;
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
					bitmap.recycle();
					if (thumbBmp != null) {
						msg.setThumbImage(thumbBmp);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				sendWX();
				return null;
			}
		}, new Void[0]);
	}

    /**
     * Posts msg to the scene picked by timeline; the ad window is closed through GetAd just before
     * the request goes out.
     */
    private void sendWX() {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline :  SendMessageToWX.Req.WXSceneSession;
        GetAd.instance().closeAdWindow();
        wxapi.sendReq(req);
	}
}
