/*
 * Maps one piece of cover text for XStream: its content, its word limit and its position, all kept
 * as strings.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 封面上的一段文字：内容、最多字数和位置（1-6）。元素名与页面内容（content）分开，xml 才读得回来
 */
@XStreamAlias("covercontent")
public class MagshowCoverContent implements Serializable {

	@XStreamAlias("content")
	private String content;

	@XStreamAlias("size")
	private String size;

	@XStreamAlias("index")
	private String index;

	/**
	 * There is no no-argument constructor, so every instance is built with all three values given.
	 */
	public MagshowCoverContent(String content, String size, String index) {
		this.content = content;
		this.size = size;
		this.index = index;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIndex() {
		return index;
	}
}
