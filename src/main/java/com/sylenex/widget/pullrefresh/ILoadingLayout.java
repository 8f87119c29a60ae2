package com.sylenex.widget.pullrefresh;

/**
 * The header row shown while pulling and refreshing.
 */
public interface ILoadingLayout {

	/** The "last updated" line shown under the state text. */
	void setLastUpdatedLabel(CharSequence label);
}
