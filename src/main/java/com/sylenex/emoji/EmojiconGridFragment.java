/*
 * Shows one page of emojis as a seven-column grid of text cells built in code. newInstance puts
 * the page in the arguments and the recents store in a field. onAttach takes the listener from the
 * activity, or else from the parent fragment, and onDetach drops it. A tap on the back-arrow emoji
 * is reported as backspace and never recorded in recents. Any other tap is first added to recents,
 * then passed to the listener.
 */
package com.sylenex.emoji;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * One page of the emoji panel: a grid of the given emojicons. A tap is reported to the hosting
 * activity (or parent fragment) when it implements {@link EmojiconClickListener}. The last cell of
 * each page in Emoji1 to Emoji4, U+1F519 (BACK), is the delete key and is reported as
 * onEmojiconBackspaceClicked. The fragment comes from the framework so that both the old
 * Activity-based screens and the FragmentActivity-based ones can host it.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String ARG_EMOJICONS = "emojicons";
	/**
	 * Each tapped emoji's text is compared with this. U+1F519 needs two chars, which is why
	 * toChars is used rather than a char literal.
	 */
	private static final String BACKSPACE = new String(Character.toChars(0x1f519));

	/** The listener of the old screens; it is the same contract as {@link EmojiconClickListener}. */
	public interface OnEmojiconClickedListener extends EmojiconClickListener {
	}

	private Emojicon[] mData;
	private EmojiconRecents mRecents;
	private EmojiconClickListener mOnEmojiconClickedListener;

	/**
	 * @param emojicons the page to show, e.g. Emoji1.DATA
	 * @param recents   told of every emoji tapped, may be null
	 */
	public static EmojiconGridFragment newInstance(Emojicon[] emojicons, EmojiconRecents recents) {
		EmojiconGridFragment fragment = new EmojiconGridFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_EMOJICONS, emojicons);
		fragment.setArguments(args);
		// mRecents is a plain field, not an argument. A fragment the system rebuilds from its
		// arguments therefore comes back with it null and records no recents.
		fragment.mRecents = recents;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// When both the activity and the parent fragment implement the listener, the activity is
		// used; when neither does, taps reach nobody.
		if (activity instanceof EmojiconClickListener) {
			mOnEmojiconClickedListener = (EmojiconClickListener) activity;
		} else if (getParentFragment() instanceof EmojiconClickListener) {
			mOnEmojiconClickedListener = (EmojiconClickListener) getParentFragment();
		}
	}

	@Override
	public void onDetach() {
		mOnEmojiconClickedListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Declared in a layout, with no arguments, it shows the first page.
		mData = args == null ? Emoji1.DATA : (Emojicon[]) args.getSerializable(ARG_EMOJICONS);
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(new EmojiAdapter());
		gridView.setOnItemClickListener(this);
		return gridView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid has no header rows, so the click position is the mData index.
		Emojicon emojicon = mData[position];
		if (BACKSPACE.equals(emojicon.getEmoji())) {
			if (mOnEmojiconClickedListener != null) {
				mOnEmojiconClickedListener.onEmojiconBackspaceClicked();
			}
			return;
		}
		if (mRecents != null) {
			mRecents.addRecentEmoji(parent.getContext(), emojicon);
		}
		if (mOnEmojiconClickedListener != null) {
			mOnEmojiconClickedListener.onEmojiconClicked(emojicon);
		}
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.length;
		}

		@Override
		public Emojicon getItem(int position) {
			return mData[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The grid only hands back views this adapter made, so the recycled view is always an
			// EmojiconTextView. Size and padding are set only when a view is created and stay on
			// reuse.
			EmojiconTextView textView = (EmojiconTextView) convertView;
			if (textView == null) {
				textView = new EmojiconTextView(parent.getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				// Converts 6 dp to pixels for this screen, e.g. 12 px at density 2.0.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
						parent.getResources().getDisplayMetrics());
				textView.setPadding(0, padding, 0, padding);
			}
			textView.setText(mData[position].getEmoji());
			return textView;
		}
	}
}
