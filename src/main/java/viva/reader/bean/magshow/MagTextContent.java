/*
 * Maps the text element of a magazine show page for XStream, with the word limit and the body both
 * kept as strings.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 正文：最多可输入的字数和正文文字（max）
 */
@XStreamAlias("text")
public class MagTextContent implements Serializable {

	// 最多字数
	@XStreamAlias("size")
	private String size;

	@XStreamAlias("max")
	private String max;

	public MagTextContent() {
		// The no-argument form starts both the limit and the body empty.
		this("", "");
	}

	public MagTextContent(String size, String max) {
		this.size = size;
		this.max = max;
	}

	public String getMax() {
		return max;
	}
}
