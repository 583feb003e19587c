package viva.reader.util;

import java.util.Comparator;

import viva.reader.meta.guidance.Subscription;

/**
 * Orders channels by the index the server gave them, lowest first.
 */
public class SubIndexComparator implements Comparator<Subscription> {
	@Override
	public int compare(Subscription lhs, Subscription rhs) {
		return lhs.getIndex() < rhs.getIndex() ? -1 : (lhs.getIndex() == rhs.getIndex() ? 0 : 1);
	}
}
