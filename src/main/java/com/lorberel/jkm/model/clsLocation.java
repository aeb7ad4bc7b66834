/*
 * Location record whose toString returns the Location text.
 */
package com.lorberel.jkm.model;

public class clsLocation {

	public long LocationID;
	public String Location;
	public String Description;
	
	@Override
	public String toString() {
		return Location;
	}
	
}
