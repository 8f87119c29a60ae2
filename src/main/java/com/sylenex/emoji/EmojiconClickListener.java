/*
 * Callback through which each grid page reports taps, with emoji taps and the delete key kept
 * apart.
 */
package com.sylenex.emoji;

/**
 * Told by the emoji panel which emoji was tapped, or that its delete key was tapped.
 */
public interface EmojiconClickListener {

	void onEmojiconClicked(Emojicon emojicon);

	void onEmojiconBackspaceClicked();
}
