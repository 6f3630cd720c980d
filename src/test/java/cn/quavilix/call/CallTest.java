/*
 * Checks the call-log servlets on four logged calls: the count per kind, each kind's list newest
 * first with formatted duration and contact fields, deletion by id list, and the dial and end-call
 * requests that go out as an activity and a broadcast.
 */
package cn.quavilix.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;

import org.junit.Test;

import cn.quavilix.Phone;

public class CallTest extends Phone {

	/** A call as the phone logs it; later calls get a later date. */
	private void call(String number, int type, String name) {
		ContentValues row = new ContentValues();
		row.put("number", number);
		row.put("type", type);
		// 65 seconds, which lists show as 00:01:05.
		row.put("duration", 65);
		// Adding the number's length makes each later call in fourCalls at least one millisecond
		// newer, which fixes the newest-first order.
		row.put("date", System.currentTimeMillis() + number.length());
		row.put("name", name);
		row.put("new", 0);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
	}

	private void fourCalls() {
		// Ids follow insertion: 1 is missed, 2 and 3 are incoming, 4 is outgoing; only call 2
		// carries a name.
		call("1", CallLog.Calls.MISSED_TYPE, null);
		call("22", CallLog.Calls.INCOMING_TYPE, "Ann");
		call("333", CallLog.Calls.INCOMING_TYPE, null);
		call("4444", CallLog.Calls.OUTGOING_TYPE, null);
	}

	@Test
	public void dirListCountsEachKind() throws Exception {
		fourCalls();
		String cata = get("/call/CallDirList");
		assertTrue(cata.contains("\"tt\":\"未接电话\",\"num\":\"1\""));
		assertTrue(cata.contains("\"tt\":\"已接电话\",\"num\":\"2\""));
		assertTrue(cata.contains("\"tt\":\"已拨电话\",\"num\":\"1\""));
		// The all kind counts every call, whatever its type.
		assertTrue(cata.contains("\"tt\":\"全部电话\",\"num\":\"4\""));
	}

	@Test
	public void listGivesEachKindNewestFirst() throws Exception {
		fourCalls();
		assertTrue(get("/call/CallList?listtype=all").matches(
				"\\{\"mata\":\\[\\{\"id\":\"4\".*\\{\"id\":\"3\".*\\{\"id\":\"2\".*\\{\"id\":\"1\".*\\]\\}"));
		// [^{]* rules out a second object, so each of these kinds holds exactly its one call.
		assertTrue(get("/call/CallList?listtype=notaccept").matches("\\{\"mata\":\\[\\{\"id\":\"1\",\"ph\":\"1\"[^{]*\\]\\}"));
		assertTrue(get("/call/CallList?listtype=forward").matches("\\{\"mata\":\\[\\{\"id\":\"4\",\"ph\":\"4444\"[^{]*\\]\\}"));
		String accepted = get("/call/CallList?listtype=accepted");
		// Call 3 is newer than call 2, so it is listed first.
		assertTrue(accepted.startsWith("{\"mata\":[{\"id\":\"3\""));
		assertTrue(accepted.contains("{\"id\":\"2\",\"ph\":\"22\",\"dT\":"));
		// The icon path embeds the number, and nm is the name stored on the row.
		assertTrue(accepted.contains("\"dur\":\"00:01:05\",\"tp\":\"已接电话\",\"ic\":\"\\/contacts\\/fetchicon?contact_number=22\",\"nm\":\"Ann\""));
		// Without a listtype the list is empty.
		assertEquals("{\"mata\":[]}", get("/call/CallList"));
	}

	@Test
	public void removeDeletesTheIdsAndRefusesOtherText() throws Exception {
		fourCalls();
		assertEquals("1", get("/call/CallRemove?value=1,3"));
		// A value with anything but digits and commas is refused; this one decodes to 2) or (1=1
		// and deletes nothing.
		assertEquals("-1", get("/call/CallRemove?value=2)%20or%20(1=1"));
		// Only calls 4 and 2 are left, newest first.
		assertTrue(get("/call/CallList?listtype=all").matches(
				"\\{\"mata\":\\[\\{\"id\":\"4\"[^{]*\\{\"id\":\"2\"[^{]*\\]\\}"));
	}

	@Test
	public void dialerAsksThePhoneToCall() throws Exception {
		assertEquals("1", post("/call/CallDialer", "number=10086"));
		// The dialer starts a call activity whose data is a tel: URI for the number.
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertEquals("-1", post("/call/CallDialer", "number="));
		// An empty number answers -1 and starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void endCallBroadcastsToThePhone() throws Exception {
		assertEquals("1", post("/call/CallEnd", "number=10086"));
		assertEquals("-1", post("/call/CallEnd", "number="));
		// Only the request with a number sent a broadcast.
		assertEquals(1, broadcasts("org.ijetty.ENDCALL").size());
	}
}
