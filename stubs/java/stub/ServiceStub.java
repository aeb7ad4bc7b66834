/*
 * Stand-in for the organisation's attendance web service, which can't be had here. A small HTTP
 * server on this machine that answers the five methods the app calls, from data.json beside it.
 * Each reply is {"d": <JSON text of {status, data, error}>}, data itself JSON text.
 * Start it with the README's command; tests start it in-process on a free port.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ServiceStub {

	public static void main(String[] args) throws IOException {
		ServiceStub stub = new ServiceStub(Integer.parseInt(args[0]));
		System.out.println("Service stand-in at http://localhost:" + stub.getPort() + "/JKMService.asmx/");
	}

	private final JsonObject mData;
	private final HttpServer mServer;

	// Every attendance record received, with the UserID and EventID it came under.
	public final List<JsonObject> mReceived = new ArrayList<JsonObject>();

	public ServiceStub(int port) throws IOException {
		mData = JsonParser.parseReader(new InputStreamReader(ServiceStub.class.getResourceAsStream("data.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();

		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The method is the last part of the path.
				String path = exchange.getRequestURI().getPath();
				JsonObject params = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
						StandardCharsets.UTF_8)).getAsJsonObject();

				JsonObject reply = new JsonObject();
				reply.addProperty("d", answer(path.substring(path.lastIndexOf('/') + 1), params).toString());

				byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private JsonObject answer(String method, JsonObject params) {

		if (method.equals("getMobileLogin")) {
			for (JsonElement e : mData.getAsJsonArray("users")) {
				JsonObject user = e.getAsJsonObject();
				if (user.get("UName").equals(params.get("UName")) && user.get("Password").equals(params.get("Password"))) {
					JsonObject data = new JsonObject();
					data.add("UserID", user.get("UserID"));
					data.add("Name", user.get("Name"));
					return status(1, data, "");
				}
			}
			return status(0, null, "Incorrect username or password");
		}

		JsonObject user = find("users", "UserID", params.get("UserID").getAsLong());
		if (user == null)
			return status(0, null, "Unknown user");

		if (method.equals("getLocationList")) {
			JsonArray locations = new JsonArray();
			for (JsonElement id : user.getAsJsonArray("Locations"))
				locations.add(find("locations", "LocationID", id.getAsLong()));
			return status(1, locations, "");

		} else if (method.equals("getEventList")) {
			JsonArray events = new JsonArray();
			for (JsonElement e : mData.getAsJsonArray("events"))
				if (e.getAsJsonObject().get("LocationID").getAsLong() == params.get("LocationID").getAsLong())
					events.add(e);
			return status(1, events, "");

		} else if (method.equals("getMemberDetails")) {
			JsonObject member = find("members", "ContactID", params.get("ContactID").getAsLong());
			return member == null ? status(0, null, "Unknown contact") : status(1, member, "");

		} else if (method.equals("insertMemberAttendence")) {
			for (JsonElement e : params.getAsJsonArray("Events")) {
				JsonObject event = e.getAsJsonObject();
				for (JsonElement a : event.getAsJsonArray("Attendence")) {
					JsonObject record = a.getAsJsonObject();
					record.add("UserID", params.get("UserID"));
					record.add("EventID", event.get("EventID"));
					System.out.println("Attendance received: " + record);
					synchronized (mReceived) {
						mReceived.add(record);
					}
				}
			}
			return status(1, null, "");
		}

		return status(0, null, "Unknown method " + method);
	}

	private JsonObject find(String table, String key, long id) {
		for (JsonElement e : mData.getAsJsonArray(table))
			if (e.getAsJsonObject().get(key).getAsLong() == id)
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject status(int status, JsonElement data, String error) {
		JsonObject response = new JsonObject();
		response.addProperty("status", status);
		response.addProperty("data", data == null ? "" : data.toString());
		response.addProperty("error", error);
		return response;
	}

}
