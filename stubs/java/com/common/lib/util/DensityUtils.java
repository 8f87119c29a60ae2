// Stands in for the maker's density helper (also imported as com.common.base.util.DensityUtil and the
// DensityUtils of com.base.lib.util, com.common.android.util, com.common.base.utils, com.common.core.util).
package com.common.lib.util;

import android.content.Context;

public class DensityUtils {

	/** dp to pixels for the screen of the given context, rounded. */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
