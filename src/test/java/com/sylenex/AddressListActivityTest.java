/*
 * Robolectric tests of the address screens, run against the backend at 127.0.0.1. Each test signs
 * in a fixed user and deletes every address the server still holds for it, so counts and the
 * default flag start from nothing. Robolectric does not launch screens started by a click, so the
 * test reads the intent each screen started and builds the next activity from it. Results of the
 * province picker are fed back with newIntent. Server state is checked directly with Backend.post,
 * as well as what the screens show.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shipping addresses: add (with the province and city picker), edit, make default, delete. No screen of the
 * program opens the address list, so the test starts it itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {

	private Context context;
	private String uid;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		uid = Backend.loginAs(context, "13740001001", 1);
		// Clears addresses left by earlier runs: the list is read once, and each address is
		// deleted by its id.
		JSONArray left = addresses();
		for (int i = 0; i < left.length(); i++) {
			Backend.post("MemberCenter/setUserRecieverAddressDelete", "uid", uid, "id", left.getJSONObject(i).getString("id"));
		}
		// A static field, so it is reset here to keep a value left by another test in the same
		// process from carrying over.
		AddressListActivity.needUpdate = false;
	}

	private JSONArray addresses() throws Exception {
		return Backend.post("MemberCenter/getUserRecieverAddressList", "uid", uid).getJSONArray("Data");
	}

	private static ActivityController<AddressListActivity> openList() throws Exception {
		ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class).setup();
		// The list is ready once its loading bar is gone.
		Backend.await(() -> list.get().findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return list;
	}

	/** The rows' texts: "name  tel / citystr address". */
	private static String row(ListView list, int i) {
		// A fresh row view is built from the adapter, so the check does not depend on which rows
		// are laid out on screen.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.name_tel)).getText() + " / " + ((TextView) row.findViewById(R.id.detail_address)).getText();
	}

	/** Fills the add/edit page, picking province and city on the picker it opens, and saves. */
	private static void fillAndSave(ActivityController<AddAddressActivity> page, String name, String tel,
			int province, int city, String detail) {
		AddAddressActivity screen = page.get();
		((EditText) screen.findViewById(R.id.name_edittext)).setText(name);
		((EditText) screen.findViewById(R.id.phonenum_edittext)).setText(tel);
		// Tapping the region row starts the province picker; the picker is then built from that
		// exact intent.
		screen.findViewById(R.id.city_rl).performClick();
		SelectProvinceActivity picker = Robolectric.buildActivity(SelectProvinceActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView regions = picker.findViewById(R.id.region_listview);
		// The same list is clicked twice: first at the province position, then at the city
		// position.
		regions.performItemClick(null, province, province);
		regions.performItemClick(null, city, city);
		// The picker's own started intent carries the chosen region back to the page, which
		// receives it as a new intent.
		page.newIntent(shadowOf(picker).getNextStartedActivity());
		((EditText) screen.findViewById(R.id.detail_address_edittext)).setText(detail);
		screen.findViewById(R.id.right).performClick();
	}

	@Test
	public void addEditMakeDefaultAndDelete() throws Exception {
		ActivityController<AddressListActivity> list = openList();
		ListView rows = list.get().findViewById(R.id.address_listview);
		// Add two addresses; the first one becomes the default.
		String[][] adds = {{"张三", "13740001002", "15", "1", "科技园1号"}, {"李四", "13740001003", "0", "0", "长安街2号"}};
		for (String[] a : adds) {
			list.get().findViewById(R.id.right).performClick();
			ActivityController<AddAddressActivity> page = Robolectric.buildActivity(AddAddressActivity.class,
					shadowOf(list.get()).getNextStartedActivity()).setup();
			fillAndSave(page, a[0], a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]), a[4]);
			Backend.await(() -> page.get().isFinishing());
			assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
			// Pausing and resuming makes the list load again; on every poll, the wait compares its
			// row count with the server's count.
			list.pause().resume();
			Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == addresses().length());
		}
		assertEquals("张三  13740001002 / 广东 深圳科技园1号", row(rows, 0));
		assertEquals("李四  13740001003 / 北京 北京市长安街2号", row(rows, 1));
		JSONArray saved = addresses();
		// Region codes are stored joined by a comma, and the first address added is the default.
		assertEquals("440000,440300", saved.getJSONObject(0).getString("citynum"));
		assertEquals("1", saved.getJSONObject(0).getString("isdefault"));
		// Edit the second one.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.mod_ll).performClick();
		ActivityController<AddAddressActivity> edit = Robolectric.buildActivity(AddAddressActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup();
		assertEquals("编辑地址", ((TextView) edit.get().findViewById(R.id.title)).getText().toString());
		assertEquals("李四", ((EditText) edit.get().findViewById(R.id.name_edittext)).getText().toString());
		fillAndSave(edit, "李四", "13740001004", 6, 2, "南京路3号");
		Backend.await(() -> edit.get().isFinishing());
		assertEquals("地址编辑成功", ShadowToast.getTextOfLatestToast());
		list.pause().resume();
		Backend.await(() -> rows.getAdapter().getCount() == 2 && row(rows, 1).equals("李四  13740001004 / 江苏 苏州南京路3号"));
		// Make the second the default: the first stops being it, here and on the server.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.checkbox).performClick();
		Backend.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		saved = addresses();
		assertEquals("0", saved.getJSONObject(0).getString("isdefault"));
		assertEquals("1", saved.getJSONObject(1).getString("isdefault"));
		assertEquals(R.drawable.shouhuo_on, shadowOf(((android.widget.ImageButton) rows.getAdapter().getView(1, null, rows)
				.findViewById(R.id.checkbox)).getDrawable()).getCreatedFromResId());
		// Delete the first.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.del_ll).performClick();
		// Deleting asks for confirmation, and the dialog's confirm button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
		Backend.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row count is checked right after the toast, so the list drops the row without a
		// pause and resume.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("李四  13740001004 / 江苏 苏州南京路3号", row(rows, 0));
		assertEquals(1, addresses().length());
	}

	@Test
	public void incompleteAddressIsRefusedOnThePage() throws Exception {
		AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		assertEquals("添加地址", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		// The errors come in this order: empty name, a ten-digit phone, then no region picked.
		// Each attempt corrects the previous problem so that the next check is reached.
		String[] toasts = {"收货人不能为空", "请填写正确的手机号", "请选择省市区"};
		String[][] fields = {{"", ""}, {"王五", "1374000100"}, {"王五", "13740001005"}};
		for (int i = 0; i < toasts.length; i++) {
			((EditText) screen.findViewById(R.id.name_edittext)).setText(fields[i][0]);
			((EditText) screen.findViewById(R.id.phonenum_edittext)).setText(fields[i][1]);
			screen.findViewById(R.id.right).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// Refused input keeps the page open, and nothing reaches the server.
		assertFalse(screen.isFinishing());
		assertEquals(0, addresses().length());
	}
}
