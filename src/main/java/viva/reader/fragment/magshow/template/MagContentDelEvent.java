package viva.reader.fragment.magshow.template;

/**
 * Photo removed from the strip: every page that shows it empties that slot.
 */
public class MagContentDelEvent {

	private String mPicPath;

	public MagContentDelEvent(String picPath) {
		this.mPicPath = picPath;
	}

	public String getPicPath() {
		return mPicPath;
	}
}
