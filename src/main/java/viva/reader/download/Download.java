package viva.reader.download;

import android.os.Parcel;
import android.os.Parcelable;

import viva.reader.meta.brand.MagazineItem;

/**
 * One magazine download of the current user. status: 100 downloading, 102 stopped, 103 done,
 * 104 failed, 105 waiting. Sizes count the package entries (files) to fetch and fetched.
 * Sent in the "download_action" broadcasts as extra "download".
 */
public class Download implements Parcelable {
	public static final int STATUS_DOWNLOADING = 100;
	public static final int STATUS_STOPPED = 102;
	public static final int STATUS_DONE = 103;
	public static final int STATUS_FAILED = 104;
	public static final int STATUS_WAITING = 105;

	private MagazineItem magItem;
	private int status = STATUS_WAITING;
	private long filesize;
	private long downloadSize;
	private long lastReadTime;
	private long finishTime;
	private String groupName = "";
	private String destMagUri;
	private int downType;
	private boolean checked;

	public Download(MagazineItem magItem) {
		this.magItem = magItem;
	}

	public MagazineItem getMagItem() {
		return magItem;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * Where the download was started from (a subscription column name); "0" marks the placeholder
	 * cell of an empty list.
	 */
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName == null ? "" : groupName;
	}

	/**
	 * Folder the magazine is downloaded into.
	 */
	public String getDestMagUri() {
		return destMagUri;
	}

	public void setDestMagUri(String destMagUri) {
		this.destMagUri = destMagUri;
	}

	/**
	 * How the download was started: 0 from the reader or an issue list, 1 from a list's download
	 * button, 2 from a download item of the feed.
	 */
	public int getDownType() {
		return downType;
	}

	public void setDownType(int downType) {
		this.downType = downType;
	}

	public boolean getCheckState() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Two downloads of the same magazine are the same download.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Download && magItem.getId() != null
				&& magItem.getId().equals(((Download) o).magItem.getId());
	}

	@Override
	public int hashCode() {
		return magItem.getId() == null ? 0 : magItem.getId().hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(magItem);
		dest.writeInt(status);
		dest.writeLong(filesize);
		dest.writeLong(downloadSize);
		dest.writeLong(lastReadTime);
		dest.writeLong(finishTime);
		dest.writeString(groupName);
		dest.writeString(destMagUri);
		dest.writeInt(downType);
		dest.writeInt(checked ? 1 : 0);
	}

	public static final Creator<Download> CREATOR = new Creator<Download>() {
		@Override
		public Download createFromParcel(Parcel in) {
			Download download = new Download((MagazineItem) in.readSerializable());
			download.status = in.readInt();
			download.filesize = in.readLong();
			download.downloadSize = in.readLong();
			download.lastReadTime = in.readLong();
			download.finishTime = in.readLong();
			download.groupName = in.readString();
			download.destMagUri = in.readString();
			download.downType = in.readInt();
			download.checked = in.readInt() == 1;
			return download;
		}

		@Override
		public Download[] newArray(int size) {
			return new Download[size];
		}
	};
}
