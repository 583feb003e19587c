package viva.reader.download;

import java.util.ArrayList;

/**
 * A group of the download list: its key (getTextGrupName), the title shown (getTextName), the
 * magazine node it was grouped by (getText) and its downloads.
 */
public class DownloadGroup {
	private String text;
	private String textName;
	private String textGroupName;
	private ArrayList<Download> list;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	public String getTextGrupName() {
		return textGroupName;
	}

	public void setTextGroupName(String textGroupName) {
		this.textGroupName = textGroupName;
	}

	public ArrayList<Download> getList() {
		return list;
	}

	public void setList(ArrayList<Download> list) {
		this.list = list;
	}
}
