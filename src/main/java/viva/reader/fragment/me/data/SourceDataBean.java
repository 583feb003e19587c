package viva.reader.fragment.me.data;

/**
 * One entry of the "me" menu grid: its label and its id (1-based position in
 * SourceData.ALL_ITEM_NAME_NEW, 0 when unknown).
 */
public class SourceDataBean {
	public int id;
	public String name;
}
