package viva.reader.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.Map;

/**
 * How one image is loaded, cached, decoded and shown by VivaImageLoader and LoadImageThread.
 */
public class ImageLoadOption {

	/** Post-processing of a decoded bitmap. */
	public interface BitmapProcess {
		Bitmap doProcess(Bitmap bitmap);
	}

	/** Crops the bitmap to a centred circle (avatars). */
	public static final BitmapProcess ROUND = new BitmapProcess() {
		@Override
		public Bitmap doProcess(Bitmap bitmap) {
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			android.graphics.Matrix m = new android.graphics.Matrix();
			m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
			shader.setLocalMatrix(m);
			paint.setShader(shader);
			new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
			return out;
		}
	};

	/** Folder of the downloaded files, named by the MD5 of fileName. */
	public String diskCachePath;
	/** Cache key of the image, in memory and (hashed) on disk. */
	public String fileName;
	/** A local file to decode instead of the cache; set once the cache file is found. */
	public String filePath;
	/** When set, the cache file name is not derived from fileName. */
	public String uri;
	public String imageVersion;
	public Map<String, String> requestHeader;
	public LoadImageListener loadListener;
	public BitmapProcess bitmapProcess = ROUND;
	/** Length in ms of the fade-in when a loaded image is shown. */
	public int delayed;
	/** Decode size limits for picture-viewer loads (with a listener) and cropped loads. */
	public int loadMaxWidth = 480;
	public int loadMaxHeight = 800;
	/** Decode size for every other load; callers only ever lower it. */
	public int loadMinWidth = 480;
	public int loadMinHeight = 800;
	/** When both are set the bitmap is cropped to at most this size. */
	public int screenWidth;
	public int screenHeight;
	public boolean mIsScale = true;
	/** The image has transparent parts, so the placeholder behind it is removed. */
	public boolean mIsTransparent;
	public boolean userCache = true;
	/** Download again even when filePath is set. */
	public boolean errorNeedDown;
	public boolean isLocalFile;

	public void showDefaultImage(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	@SuppressWarnings("deprecation")
	public void showImage(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			if (mIsTransparent) {
				view.setBackgroundDrawable(null);
			}
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
		if (delayed > 0) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(delayed);
			view.startAnimation(fade);
		}
	}
}
