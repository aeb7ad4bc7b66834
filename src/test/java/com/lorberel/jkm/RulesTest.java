/*
 * Unit tests of two rules. AttendanceManager's JSON export groups stored rows by event, and
 * WebServiceHandler.getValidResponseObject reads a reply whether or not it is wrapped in d.
 */
package com.lorberel.jkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lorberel.jkm.db.AttendanceManager;
import com.lorberel.jkm.network.Response;
import com.lorberel.jkm.network.WebServiceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void rowsAreGroupedByEvent() throws Exception {
		AttendanceManager manager = new AttendanceManager(RuntimeEnvironment.getApplication());
		// A fresh database exports an empty array.
		assertEquals(0, manager.getDataInJsonArray().length());

		manager.insert(1001, 21, 2, 1000);
		manager.insert(1001, 11, 1, 2000);
		manager.insert(1002, 21, 2, 3000);
		// The same contact and event at a later time is refused with -1, so event 21 keeps two
		// contacts, not three.
		assertEquals(-1, manager.insert(1002, 21, 2, 4000));

		JSONArray events = manager.getDataInJsonArray();
		// Three stored rows over two events give two groups; event 11 comes first although its row
		// was stored second, and within event 21 the contacts follow insert order.
		assertEquals(2, events.length());
		JSONObject first = events.getJSONObject(0), second = events.getJSONObject(1);
		assertEquals(11, first.getLong("EventID"));
		assertEquals("[1001]", contactIds(first));
		assertEquals(21, second.getLong("EventID"));
		assertEquals("[1001, 1002]", contactIds(second));
	}

	private static String contactIds(JSONObject event) throws JSONException {
		// Gives a list such as [1001, 1002] from each record's ContactID, in array order.
		JSONArray attendence = event.getJSONArray("Attendence");
		StringBuilder ids = new StringBuilder("[");
		for (int i = 0; i < attendence.length(); i++)
			ids.append(i == 0 ? "" : ", ").append(attendence.getJSONObject(i).getLong("ContactID"));
		return ids.append(']').toString();
	}

	@Test
	public void replyIsReadWithOrWithoutD() throws Exception {
		// The value of d is itself JSON text, so its escaped quotes are parsed a second time into
		// status, data and error.
		Response wrapped = WebServiceHandler.getValidResponseObject(
				"{\"d\":\"{\\\"status\\\":1,\\\"data\\\":\\\"[1]\\\",\\\"error\\\":\\\"\\\"}\"}");
		assertEquals(1, wrapped.status);
		assertEquals("[1]", wrapped.data);

		// Without d, the object is read as it stands.
		Response plain = WebServiceHandler.getValidResponseObject("{\"status\":0,\"data\":\"\",\"error\":\"no\"}");
		assertEquals(0, plain.status);
		assertEquals("no", plain.error);

		assertThrows(JSONException.class, new org.junit.function.ThrowingRunnable() {

			@Override
			public void run() throws Throwable {
				// A body that is not JSON, such as an HTML error page, throws instead of giving a
				// Response.
				WebServiceHandler.getValidResponseObject("<html>Service Unavailable</html>");
			}
		});
	}
}
