/*
 * Root magzine element of a magazine show document: a head cover plus a pagelist. Because of
 * XStreamImplicit, the pages sit as repeated page elements directly inside pagelist, with no extra
 * wrapper element around the list.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * 杂志秀的内容：封面（head）和各页（pagelist），与 xml 互转（XmlUtil）
 */
@XStreamAlias("magzine")
public class MagzineContent {

	@XStreamAlias("head")
	private MagshowCover cover;

	@XStreamAlias("pagelist")
	private PageList pagelist = new PageList();

	public static class PageList {
		@XStreamImplicit(itemFieldName = "page")
		private List<MagshowPage> page = new ArrayList<MagshowPage>();

		public List<MagshowPage> getPage() {
			// Recreates the list when it is null, so callers can always add pages to the returned
			// list.
			if (page == null) {
				page = new ArrayList<MagshowPage>();
			}
			return page;
		}
	}

	public MagshowCover getCover() {
		return cover;
	}

	public void setCover(MagshowCover cover) {
		this.cover = cover;
	}

	public PageList getPagelist() {
		// Same null guard for the wrapper, so getPagelist().getPage() never fails on a null step.
		if (pagelist == null) {
			pagelist = new PageList();
		}
		return pagelist;
	}
}
