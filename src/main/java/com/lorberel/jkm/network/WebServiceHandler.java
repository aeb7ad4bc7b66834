/*
 * Calls named remote service methods with JSON arguments and keeps the decoded reply in one shared
 * static slot. Each call method builds a JSONObject of its arguments and passes it with a method
 * name to WebService.webInvoke. It then turns the returned text into a Response, stores it in
 * sResponse and returns SUCCESS. A JSONException in that path returns ERROR_SERVER, and any other
 * exception returns ERROR_NETWORK. Callers check the code, then call getResponse once to take the
 * reply, since that read clears the slot.
 */
package com.lorberel.jkm.network;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceHandler {

	/**
	 * Result codes of the call methods, separate from Response.status: here success is 0, while
	 * Response.STATUS_SUCCESS is 1.
	 */
	public static final int ERROR_NETWORK = 1;
	public static final int ERROR_SERVER = 2;
	public static final int SUCCESS = 0;

	private static final String METHOD_GET_MOBILE_LOGIN = "getMobileLogin";
	private static final String METHOD_GET_MEMBER_DETAILS = "getMemberDetails";
	private static final String METHOD_GET_LOC_LIST = "getLocationList";
	private static final String METHOD_GET_EVENT_LIST = "getEventList";
	private static final String METHOD_INSERT_MEMBER_ATTENDENCE = "insertMemberAttendence";

	/**
	 * Written only after a reply parses, so a failed call leaves any earlier unread reply in
	 * place.
	 */
	private static Response sResponse = null;

	// The service may wrap its payload in a "d" member; unwrap it if present.
	public static Response getValidResponseObject(String responseStr)
			throws JSONException {
		// A body that is not a JSON object throws JSONException here, which the call methods
		// report as ERROR_SERVER.
		JSONObject object = new JSONObject(responseStr);
		// When "d" is present its value is parsed as the reply text, and Gson fills status, data
		// and error by matching field names.
		String jsonstring = object.has("d") ? object.getString("d")
				: responseStr;
		return new Gson().fromJson(jsonstring, Response.class);
	}

	// Returns the last response and clears it.
	public static Response getResponse() {
		Response temp = sResponse;
		sResponse = null;
		return temp;
	}

	public static int getMobileLogin(String userName, String password) {
		// Starts as ERROR_SERVER and becomes SUCCESS only once the reply parses; the catches below
		// set any other final code.
		int error = ERROR_SERVER;
		try {
			WebService webService = new WebService();
			JSONObject inJsonobj = new JSONObject();
			inJsonobj.put("UName", userName);
			inJsonobj.put("Password", password);
			String response = webService.webInvoke(METHOD_GET_MOBILE_LOGIN,
					inJsonobj);
			sResponse = getValidResponseObject(response);
			error = SUCCESS;

		} catch (JSONException e) {
			e.getStackTrace();
			error = ERROR_SERVER;
		} catch (Exception e) {
			e.getStackTrace();
			error = ERROR_NETWORK;
		}
		return error;
	}

	public static int getMemberDetails(long userId, long contactId) {
		int error = ERROR_SERVER;
		try {
			WebService webService = new WebService();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UserID", userId);
			jsonObject.put("ContactID", contactId);
			String response = webService.webInvoke(METHOD_GET_MEMBER_DETAILS,
					jsonObject);
			sResponse = getValidResponseObject(response);
			error = SUCCESS;

		} catch (JSONException e) {
			e.getStackTrace();
			error = ERROR_SERVER;
		} catch (Exception e) {
			e.getStackTrace();
			error = ERROR_NETWORK;
		}
		return error;
	}

	public static int getLocationList(long userID) {
		int error = ERROR_SERVER;
		try {
			WebService webService = new WebService();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UserID", userID);
			String response = webService.webInvoke(METHOD_GET_LOC_LIST,
					jsonObject);
			sResponse = getValidResponseObject(response);
			error = SUCCESS;

		} catch (JSONException e) {
			e.getStackTrace();
			error = ERROR_SERVER;
		} catch (Exception e) {
			e.getStackTrace();
			error = ERROR_NETWORK;
		}
		return error;
	}

	public static int getEventList(long userId, long locationId) {
		int error = ERROR_SERVER;
		try {
			WebService webService = new WebService();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UserID", userId);
			jsonObject.put("LocationID", locationId);
			String response = webService.webInvoke(METHOD_GET_EVENT_LIST,
					jsonObject);
			sResponse = getValidResponseObject(response);
			error = SUCCESS;

		} catch (JSONException e) {
			e.getStackTrace();
			error = ERROR_SERVER;
		} catch (Exception e) {
			e.getStackTrace();
			error = ERROR_NETWORK;
		}
		return error;
	}

	public static int insertMemberAttendence(long userId, JSONArray events) {
		int error = ERROR_SERVER;
		try {
			WebService webService = new WebService();
			JSONObject inJsonobj = new JSONObject();
			inJsonobj.put("UserID", userId);
			inJsonobj.put("Events", events);
			String response = webService.webInvoke(
					METHOD_INSERT_MEMBER_ATTENDENCE, inJsonobj);
			System.out.println(response);
			sResponse = getValidResponseObject(response);
			error = SUCCESS;

		} catch (JSONException e) {
			e.getStackTrace();
			error = ERROR_SERVER;
		} catch (Exception e) {
			e.getStackTrace();
			error = ERROR_NETWORK;
		}
		return error;
	}

}
