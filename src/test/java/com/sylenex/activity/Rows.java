/*
 * Reads list rows and view trees as text for the tests. `of` asks the list's adapter for each item
 * row, and `with`, `click` and `text(ListView)` all build on that row list. `text(View)` walks a
 * view tree and collects the texts of visible TextViews. `scrollToEnd` scrolls a list under
 * Robolectric's main looper until its last row is in view. It then calls the list's own scroll
 * listener with the final window and an idle state, the way the end of a fling reports to it.
 */
package com.sylenex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: what list rows and screens show. */
public class Rows {

	/** The item rows of a list (headers and footers left out), each drawn by the list's adapter. */
	public static List<View> of(ListView list) {
		// Each row is asked of the adapter with no view to reuse, so rows come whether or not the
		// list has laid them out on screen.
		List<View> rows = new ArrayList<View>();
		Adapter adapter = list.getAdapter();
		// With no adapter set yet, the answer is an empty list instead of a failure.
		if (adapter == null) {
			return rows;
		}
		// The adapter's count here includes header and footer rows, so positions run from after
		// the headers to before the footers. With 1 header, 30 items and no footers, the count is
		// 31 and positions 1 to 30 give 30 rows.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** The first item row that shows text, or null. */
	public static View with(ListView list, String text) {
		for (View row : of(list)) {
			if (text(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** Taps the first item row that shows text, as the list passes a tap on (header rows counted). */
	public static void click(ListView list, String text) {
		List<View> rows = of(list);
		for (int i = 0; i < rows.size(); i++) {
			if (text(rows.get(i)).contains(text)) {
				// The row index skips headers, so the header count is added back to get the list
				// position. With 1 header, matched row 0 becomes position 1, and the item id is
				// read at that same position.
				int position = list.getHeaderViewsCount() + i;
				list.performItemClick(rows.get(i), position, list.getAdapter().getItemId(position));
				return;
			}
		}
		// Failing here makes a missing row stop the test at the tap rather than at a later
		// assertion.
		throw new AssertionError("no row shows " + text);
	}

	/** Scrolls the list to its last row and lets it come to rest there, as a finger's fling does. */
	public static void scrollToEnd(ListView list) throws Exception {
		// Lets posted work and layout settle first, so the last visible position read below is
		// current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Scrolls at most 100 times, one list height each, and stops once the last visible
		// position reaches the last position (getCount includes headers and footers). The 20 ms
		// idle after each scroll lets layout catch up before the next check.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Reads AbsListView's private listener field by reflection and calls it directly: first
		// onScroll with the final visible window, then SCROLL_STATE_IDLE, in that order. If no
		// listener was set, `field.get` gives null and the call below throws NullPointerException.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Every item row's texts, one row a line. */
	public static String text(ListView list) {
		StringBuilder b = new StringBuilder();
		for (View row : of(list)) {
			// A row's texts, which come one per line, are joined into one line so that each row
			// takes exactly one line of the result.
			b.append(text(row).trim().replace('\n', ' ')).append('\n');
		}
		return b.toString();
	}

	/** The texts of a view and its children that are not hidden, one a line. */
	public static String text(View view) {
		StringBuilder b = new StringBuilder();
		collect(view, b);
		return b.toString();
	}

	private static void collect(View view, StringBuilder b) {
		// Views that are INVISIBLE or GONE are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their texts count. Empty texts add no blank
		// line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			b.append(((TextView) view).getText()).append('\n');
		}
		// Nested ListViews are not walked, so an inner list's rows never mix into the outer row's
		// text; `of` reads those rows instead.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), b);
			}
		}
	}
}
