/*
 * One content block of a page, mapped by XStream to a content element with title, img and text
 * children; all three are set only through the constructor and have no setters.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 内页的一块内容：标题、图片文件名和正文
 */
@XStreamAlias("content")
public class MagshowPageContent implements Serializable {

	@XStreamAlias("title")
	private MagTitleContent title;

	/**
	 * The image is kept as a plain string, while title and text are objects of their own types.
	 */
	@XStreamAlias("img")
	private String img;

	@XStreamAlias("text")
	private MagTextContent text;

	public MagshowPageContent(MagTitleContent title, String img, MagTextContent text) {
		this.title = title;
		this.img = img;
		this.text = text;
	}

	public MagTitleContent getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public MagTextContent getText() {
		return text;
	}
}
