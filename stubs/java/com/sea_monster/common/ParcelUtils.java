// Stand-in for com.sea_monster.common.ParcelUtils (shipped with the RongCloud IM SDK): reads and writes a
// nullable String in a Parcel.
package com.sea_monster.common;

import android.os.Parcel;

public class ParcelUtils {

	public static void writeToParcel(Parcel out, String value) {
		out.writeString(value);
	}

	public static String readFromParcel(Parcel in) {
		return in.readString();
	}
}
