/*
 * Registers a stub contacts provider under the contacts authority before each test, so both invite
 * screens read five fixed contacts. Tests go from the invite entry screens to the contact lists,
 * compare the names shown with the expected order, and tap a row to check the SMS intent it
 * starts. tapRow finds rows on the entry screen by their text rather than by view id, and names
 * reads every row through the adapter.
 */
package com.sylenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.activity.InviteFriendActivity;
import com.sylenex.activity.PhoneBookActivity;
import com.sylenex.util.ShareUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Inviting friends by SMS from the phone's contacts (and the newer phone book page), and by WeChat. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	/** The phone's contacts: name, number, sort key (the provider answers them in sort-key order). */
	public static class Contacts extends ContentProvider {
		/**
		 * One contact has no number, to check that it is left out of the list.
		 */
		static final String[][] ROWS = {{"Bob", "13740000911", "Bob"}, {"没号码", "", "没号码"},
				{"张三", "13740000912", "张三"}, {"8号技师", "13740000913", "8号技师"}, {"anna", "13740000914", "anna"}};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// addRow needs as many values as the projection has columns. The values go in as name,
			// number, "1" and sort key, so callers must ask for four columns in that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			List<String[]> rows = new ArrayList<String[]>(java.util.Arrays.asList(ROWS));
			// Case-insensitive by code point: 8号技师, anna, Bob, 张三, 没号码.
			rows.sort((a, b) -> a[2].compareToIgnoreCase(b[2]));
			for (String[] row : rows) {
				cursor.addRow(new Object[] {row[0], row[1], "1", row[2]});
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Must run before any screen queries contacts, or the lookup finds no provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** Clicks the row of the invite page that shows the text. */
	private static void tapRow(Activity screen, String text) {
		// Only clickable ViewGroups with a listener and a direct TextView child that matches
		// exactly are used; the first match is clicked.
		for (View v : screen.getWindow().getDecorView().getTouchables()) {
			if (v instanceof ViewGroup && v.hasOnClickListeners()) {
				ViewGroup row = (ViewGroup) v;
				for (int i = 0; i < row.getChildCount(); i++) {
					if (row.getChildAt(i) instanceof TextView && text.equals(((TextView) row.getChildAt(i)).getText().toString())) {
						row.performClick();
						return;
					}
				}
			}
		}
		// Fails the test at once instead of clicking nothing.
		throw new AssertionError("no row " + text);
	}

	/** The names the list shows, top to bottom. */
	private static List<String> names(ListView list, int nameId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Building each row with a null convertView includes rows that are off screen.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(nameId)).getText().toString());
		}
		return names;
	}

	private static void assertSms(Intent sms, String number) {
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + number, sms.getDataString());
		// The body is the invite text, two spaces, then the download URI.
		assertEquals(ShareUtil.APP_INVITE + "  " + ShareUtil.APP_DOWN_URI, sms.getStringExtra("sms_body"));
	}

	@Test
	public void contactsAreListedByInitialAndATapTextsTheInvite() {
		InviteMainActivity main = Robolectric.buildActivity(InviteMainActivity.class).setup().get();
		tapRow(main, "邀请通讯录好友");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(InviteActivity.class.getName(), next.getComponent().getClassName());
		InviteActivity screen = Robolectric.buildActivity(InviteActivity.class, next).setup().get();
		ListView list = screen.findViewById(R.id.listView_contacts);
		// Contacts without a number are left out; "#" names come first, then by initial (张 is Z).
		assertEquals(java.util.Arrays.asList("8号技师", "anna", "Bob", "张三"), names(list, R.id.textView_contact_name));
		// Position 3 is 张三 in the list above, whose number is 13740000912; the list has no header
		// row.
		list.performItemClick(null, 3, 3);
		assertSms(shadowOf(screen).getNextStartedActivity(), "13740000912");
	}

	@Test
	public void weChatInviteSaysWeChatIsMissing() {
		InviteMainActivity main = Robolectric.buildActivity(InviteMainActivity.class).setup().get();
		tapRow(main, "邀请微信好友");
		// The test device has no WeChat, so the entry shows this toast instead of opening a share.
		assertEquals("对不起，您未安装微信！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneBookPageListsAndTextsLikewise() throws Exception {
		InviteFriendActivity friends = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		friends.findViewById(R.id.inviteFriend_phoneBookLayout).performClick();
		Intent next = shadowOf(friends).getNextStartedActivity();
		assertEquals(PhoneBookActivity.class.getName(), next.getComponent().getClassName());
		PhoneBookActivity screen = Robolectric.buildActivity(PhoneBookActivity.class, next).setup().get();
		ListView list = screen.findViewById(R.id.contact_list);
		// This page fills its list after setup, so the test waits for the adapter.
		Backend.await(() -> list.getAdapter() != null);
		assertEquals(java.util.Arrays.asList("8号技师", "anna", "Bob", "张三"), names(list, R.id.textView_contact_name));
		// Position 1 is anna, whose number is 13740000914.
		list.performItemClick(null, 1, 1);
		assertSms(shadowOf(screen).getNextStartedActivity(), "13740000914");
	}
}
