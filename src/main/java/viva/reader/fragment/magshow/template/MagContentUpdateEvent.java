/*
 * Carries a page number plus either text content or a photo path with a style, describing a
 * changed magazine page. The text constructor leaves the photo path null and the style 0, and the
 * photo constructor leaves the content null.
 */
package viva.reader.fragment.magshow.template;

public class MagContentUpdateEvent {

	private int style;

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
	
	
    private String mContent;
    private String mPhotoPath;
    public String getContent() {
		return mContent;
	}

	public String getPhotoPath() {
		return mPhotoPath;
	}
	public int getPageNum() {
		return mPageNum;
	}

	public void setPhotoPath(String mPhotoPath) {
		this.mPhotoPath = mPhotoPath;
	}


	private int mPageNum;

   public MagContentUpdateEvent(String eventDes, int pageNum) {
        this.mContent = eventDes;
        this.mPageNum = pageNum;
    }


public MagContentUpdateEvent(String photoPath, int pageNum,int style) {
    this.mPhotoPath = photoPath;
    this.mPageNum = pageNum;
    this.style = style;
}
}
