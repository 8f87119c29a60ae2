/*
 * Callback interface through which a popup menu reports the position of the item that was picked.
 */
package com.sylenex.adapter;

/**
 * Told which item of a popup menu was picked.
 */
public interface DataCallback {
	void onItemClick(int position);
}
