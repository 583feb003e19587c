package viva.reader.fragment.me.data;

/**
 * Result of claiming a task's gold: the user's new gold total and the gold just awarded.
 */
public class TaskChangeInfo {
	public int currency;
	public int awardCount;
}
