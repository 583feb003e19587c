package viva.reader.bean;

/**
 * One category of the self-media, news or magazine discover lists: its id and name.
 */
public class SelfMediaCategoryEntry {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
