/*
 * Maps the title element of a magazine show page for XStream, keeping the word limit and the title
 * text as strings.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 标题：最多可输入的字数和标题文字
 */
@XStreamAlias("title")
public class MagTitleContent implements Serializable {

	// 最多字数
	@XStreamAlias("size")
	private String size;

	/**
	 * This child element has the same name as its parent, so the title text sits inside a nested
	 * title element.
	 */
	@XStreamAlias("title")
	private String title;

	public MagTitleContent() {
		this("", "");
	}

	public MagTitleContent(String size, String title) {
		this.size = size;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
