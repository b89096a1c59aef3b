/*
 * Drives the push receiver with real broadcasts and checks what it stores and starts. A received
 * notification becomes an unopened row in the message database. message2Json lists the unopened
 * rows, setMessageOpen and deleteMessage change them, and an opened notification starts
 * MainActivity. The registration id must survive broadcasts that carry none. Every broadcast is
 * followed by idling the main looper, so the receiver has already run when a test asserts.
 */
package com.calvovio.client.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.calvovio.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.tsz.afinal.FinalDb;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The table lives as long as the class: start each test empty.
		MyReceiver.deleteMessage();
	}

	// Sends the action with extras given as key, value pairs, as the push SDK would.
	private void broadcast(String action, String... extras) {
		Intent intent = new Intent(action);
		for (int i = 0; i < extras.length; i += 2) {
			// Extras come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
			// at extras[i + 1].
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		// Robolectric queues the delivery on the paused main looper, and idle runs onReceive now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void notification(String title, String content) {
		broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_NOTIFICATION_TITLE, title,
				JPushInterface.EXTRA_ALERT, content);
	}

	private static JSONArray unopened() throws Exception {
		// message2Json gives an empty data array when rows exist but none is unopened, and an
		// empty string once the table is empty. new JSONObject throws on that empty string, so
		// call this only while rows remain.
		return new JSONObject(MyReceiver.message2Json()).getJSONArray("data");
	}

	// A notification is stored unopened with today's date; opened, then deleted
	@Test
	public void notificationIsStoredListedOpenedAndDeleted() throws Exception {
		notification("优惠", "今日特卖");
		JSONArray data = unopened();
		assertEquals(1, data.length());
		JSONObject m = data.getJSONObject(0);
		assertEquals("优惠", m.getString("title"));
		assertEquals("今日特卖", m.getString("content"));
		// time keeps only the day, so it is compared with today formatted the same way.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), m.getString("time"));
		// The flag comes back as the string "0" for unopened; a saved flag of 1 means opened.
		assertEquals("0", m.getString("flag"));

		// The row leaves the unopened listing but stays in the table until deleteMessage empties
		// it.
		MyReceiver.setMessageOpen();
		assertEquals(0, unopened().length());
		MyReceiver.deleteMessage();
		assertEquals("", MyReceiver.message2Json());
	}

	// An opened notification brings MainActivity forward
	@Test
	public void openedNotificationBringsMainForward() {
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_NOTIFICATION_TITLE, "优惠");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// Exactly these two flags; NEW_TASK is required when a receiver's context starts an
		// activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
	}

	// The registration id is kept across later broadcasts that carry none
	@Test
	public void registrationIdIsKept() {
		broadcast(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-42");
		assertEquals("reg-42", MyReceiver.getRegId());
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "hi");
		notification("优惠", "今日特卖");
		// Neither a custom message nor a notification replaces the stored id, and neither starts
		// an activity.
		assertEquals("reg-42", MyReceiver.getRegId());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// JSON rules: title and content escaped; only unopened messages listed
	@Test
	public void jsonEscapesTextAndListsOnlyUnopened() throws Exception {
		notification("old", "read already");
		MyReceiver.setMessageOpen();
		// Quotes, a backslash and CR/LF only round-trip if message2Json escapes them; unescaped,
		// the JSON would not parse back to the same strings.
		String title = "say \"hi\" \\ now";
		String content = "line1\nline2\r\nend";
		notification(title, content);
		notification("second", "two");
		JSONArray data = unopened();
		assertEquals(2, data.length());
		assertEquals(title, data.getJSONObject(0).getString("title"));
		assertEquals(content, data.getJSONObject(0).getString("content"));
		// Unopened rows keep their insertion order, and the earlier opened one is skipped.
		assertEquals("second", data.getJSONObject(1).getString("title"));

		// an opened message stored last leaves no separator behind
		Message opened = new Message();
		opened.setTitle("third");
		opened.setFlag(1);
		// Saved straight into the receiver's message.db, so this opened row sorts after both
		// unopened ones. A separator written before skipping it would change how the array parses,
		// so a length of 2 shows none was written.
		FinalDb.create(app, "message.db").save(opened);
		assertEquals(2, unopened().length());
	}
}
