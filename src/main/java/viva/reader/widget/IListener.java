package viva.reader.widget;

/**
 * Callbacks of the home widgets: the Mine card's half-disc menu and the channel editor grid.
 */
public class IListener {

	/** A tap on one label of CircleButton: its text and its index (0 to 2). */
	public interface CircleClickListener {
		void onClick(String nextMessage, int indext);
	}

	/**
	 * Drag events of BookGridView: 0 a drag started, 1 an item was deleted, 2 the finger was
	 * lifted.
	 */
	public interface IGotFocusListener {
		void OnGotFocusListener(int pos);
	}

	/** How far the channel editor has scrolled. */
	public interface IHeightChangeListener {
		void OnHeightChange(int dis);
	}
}
