package viva.reader.bean;

/**
 * One festival skin: the zip to download and the time window in which it applies.
 */
public class SkinBean {
	private long realStartTime;
	private long realEndTime;
	private String filePath;

	public long getRealStartTime() {
		return realStartTime;
	}

	public void setRealStartTime(long realStartTime) {
		this.realStartTime = realStartTime;
	}

	public long getRealEndTime() {
		return realEndTime;
	}

	public void setRealEndTime(long realEndTime) {
		this.realEndTime = realEndTime;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
