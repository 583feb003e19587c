/*
 * Helpers for background work, API-level checks, fragment transactions and the loading dialog.
 * Tasks run either on AsyncTask's shared thread pool or on one low-priority single-thread
 * executor, which runs its runnables one at a time in submission order. Fragment adds and replaces
 * go through commit, which can add the transaction to the back stack. back pops that stack.
 */
package viva.reader.util;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import viva.reader.R;
import viva.reader.fragment.LoadingDialogFragment;

public class AppUtil {

	/** One background thread for work nobody waits on (pingbacks, history, counters). */
	private static final ExecutorService sUnImportExecutor = Executors.newSingleThreadExecutor();

	/** Runs the task in parallel with the others, not behind them on the serial executor. */
	@SafeVarargs
	public static <P> void startTask(AsyncTask<P, ?, ?> task, P... params) {
		// Tasks on the pool run concurrently, so a task started here must not rely on others
		// having finished.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static void startUnImportTask(final Runnable runnable) {
		sUnImportExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The priority is set inside each runnable on the executor's one worker thread, so
				// every queued runnable runs at background priority.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				runnable.run();
			}
		});
	}

	public static boolean hasMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean hasNougat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	public static void replaceFrament(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		// The same pair of animations is given for enter, exit and the back-stack pop, so going
		// back plays them again.
		ft.setCustomAnimations(R.anim.page_left_in, R.anim.page_right_out, R.anim.page_left_in, R.anim.page_right_out);
		ft.replace(containerId, fragment);
		commit(ft, addToBackStack, null);
	}

	public static void replaceFrament_NoAnimation(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerId, fragment);
		commit(ft, addToBackStack, null);
	}

	public static void addFrament(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack) {
		// With no tag, the fragment cannot be found by tag and its back stack entry has no name.
		addFramentWithTag(containerId, fm, fragment, addToBackStack, null);
	}

	public static void addFramentWithTag(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack, String tag) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(containerId, fragment, tag);
		// The tag is also used as the back stack entry's name.
		commit(ft, addToBackStack, tag);
	}

	private static void commit(FragmentTransaction ft, boolean addToBackStack, String name) {
		if (addToBackStack) {
			ft.addToBackStack(name);
		}
		// Allowing state loss stops the commit from throwing after the activity saved its state.
		// The change can then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	public static void removeFragmentById(FragmentManager fm, int containerId) {
		Fragment fragment = fm.findFragmentById(containerId);
		if (fragment != null) {
			// Removes only the fragment that findFragmentById returns for the container. An empty
			// container is left as it is.
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Pops the top fragment off the back stack. Returns true when there was none, so the caller
	 * is at its first page and leaves the screen.
	 */
	public static boolean back(FragmentManager fm) {
		if (fm != null && fm.getBackStackEntryCount() > 0) {
			// The pop runs synchronously, so the new top fragment is in place when this returns.
			fm.popBackStackImmediate();
			return false;
		}
		return true;
	}

	public static DialogFragment showLoadingDialog(FragmentManager fm) {
		LoadingDialogFragment dialog = LoadingDialogFragment.getLoadingDialogInstance();
		// Shown under the tag "loading". The dialog is returned so the caller can dismiss it.
		dialog.show(fm, "loading");
		return dialog;
	}
}
