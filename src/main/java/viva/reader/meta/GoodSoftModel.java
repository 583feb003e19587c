package viva.reader.meta;

/**
 * One recommended app of the local "good soft" list: icon, description, download count and age.
 */
public class GoodSoftModel {
	private String image;
	private String desc;
	private String count;
	private String time;

	public GoodSoftModel(String image, String desc, String count, String time) {
		this.image = image;
		this.desc = desc;
		this.count = count;
		this.time = time;
	}

	public String getDesc() {
		return desc;
	}

	public String getCount() {
		return count;
	}

	public String getTime() {
		return time;
	}
}
