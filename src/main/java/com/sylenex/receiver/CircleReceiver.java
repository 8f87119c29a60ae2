/*
 * Keeps the local circle table in step with broadcasts: on the CircleNumChange action, a
 * circle_action of 1 inserts a circle built from the extras and 2 deletes it by id, both keyed by
 * the current user id and site id. Other actions and other circle_action values change nothing.
 */
package com.sylenex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylenex.MyApplication;
import com.sylenex.bean.Circle;
import com.sylenex.db.CircleDB;
import com.sylenex.util.Util;

public class CircleReceiver extends BroadcastReceiver{
	public static final String tag = "CircleReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(MyApplication.CircleNumChange)) {
			CircleDB circleDB = new CircleDB(context);
			Bundle circleData = intent.getExtras();
			if (circleData.getInt("circle_action") == 1) {
				Circle circle = new Circle();
				circle.setId(circleData.getString("circle_id"));
				circle.setTitle(circleData.getString("circle_title"));
				circle.setIcon(circleData.getString("circle_icon"));
				// The site id is stored in its string form, matching the key used for deletion.
				circleDB.insertCircle(circle, Util.getUid(context), Integer.toString(Util.getSiteId(context)));
			}else if (circleData.getInt("circle_action") == 2) {
				circleDB.delCircle(circleData.getString("circle_id"), Util.getUid(context), Integer.toString(Util.getSiteId(context)));
			}
		}

	}

}
