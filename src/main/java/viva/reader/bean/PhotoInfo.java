package viva.reader.bean;

import java.io.Serializable;

/**
 * One picture on the device offered for a topic or a magazine show: its absolute path and
 * whether the user picked it.
 */
public class PhotoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path_absolute;
	public boolean isChecked;

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
