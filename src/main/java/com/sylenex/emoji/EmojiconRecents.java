/*
 * Declares one method, addRecentEmoji, which takes a Context and an Emojicon.
 */
package com.sylenex.emoji;

import android.content.Context;

public interface EmojiconRecents {

    void addRecentEmoji(Context context, Emojicon emojicon);
}
