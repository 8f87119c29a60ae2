/*
 * Adds nothing to NormalSpinerAdapter; it only passes the context to its constructor.
 */
package com.sylenex.adapter;

import android.content.Context;

/**
 * The drop-down menu adapter under the name the menu's users know it by.
 */
public class AbstractSpinerAdapter<T> extends NormalSpinerAdapter<T> {

	public AbstractSpinerAdapter(Context context) {
		super(context);
	}
}
