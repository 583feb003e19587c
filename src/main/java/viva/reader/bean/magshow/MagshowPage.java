/*
 * One page of a magazine show, mapped by XStream to a page element with index, template and
 * contents children; index and template are kept as text, not numbers.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 杂志秀的一页：页码、模板号（1-6）和内容
 */
@XStreamAlias("page")
public class MagshowPage implements Serializable {

	@XStreamAlias("index")
	private String index;

	@XStreamAlias("template")
	private String template;

	@XStreamAlias("contents")
	private List<MagshowPageContent> contents;

	/**
	 * Pages built in code start with an empty contents list, so getContents can be added to
	 * without a null check.
	 */
	public MagshowPage() {
		contents = new ArrayList<MagshowPageContent>();
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public List<MagshowPageContent> getContents() {
		return contents;
	}
}
