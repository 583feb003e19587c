package viva.reader.meta.topic;

import java.io.Serializable;

/**
 * The paging cursors of one feed: the oldest and newest timestamps loaded so far and the time of
 * the last load. It is written to the feed's cache file next to the list.
 */
public class SubTime implements Serializable {
	private static final long serialVersionUID = 1L;
	private long oldtime;
	private long newtime;
	private long time;

	public long getOldtime() {
		return oldtime;
	}

	public void setOldtime(long oldtime) {
		this.oldtime = oldtime;
	}

	public long getNewtime() {
		return newtime;
	}

	public void setNewtime(long newtime) {
		this.newtime = newtime;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
