/*
 * Event record filled by Gson, where SerializedName maps EventName, EventType and EventDate onto
 * Name, Type and Date. toString returns Name.
 */
package com.lorberel.jkm.model;

import com.google.gson.annotations.SerializedName;

public class clsEvent {

	public long EventID;
	@SerializedName("EventName")
	public String Name;
	@SerializedName("EventType")
	public String Type;
	@SerializedName("EventDate")
	public String Date;
	public String LocationName;
	public String Address;
	public String StartTime;
	public String EndTime;

	@Override
	public String toString() {
		return Name;
	}

}
