/*
 * Member profile record filled by Gson from JSON. Fields without an annotation bind only to keys
 * spelled exactly like the field name. The annotated fields cover keys that are not legal Java
 * identifiers.
 */
package com.lorberel.jkm.model;

import com.google.gson.annotations.SerializedName;

public class clsMemberInfo {

	public String PresentflatSurveyNo;
	public String PresentStreetName;
	public String PresentHouseName;
	public String PresentArea;
	public String PresentTaluka;
	public String PresentCity;
	public String PresentDistrict;
	public String PresentState;
	public String PresentCountry;
	public String PresentPincode;
	public String Mobile;
	public String Email;
	public String BloodGroup;
	/**
	 * Keys containing dots and parentheses, such as ResTelCode.(R1), cannot be field names, so
	 * each one is mapped to an underscore-named field.
	 */
	@SerializedName("ResTelCode.(R1)")
	public String R1_code;
	@SerializedName("ResTelNo.(R1)")
	public String R1_no;
	@SerializedName("ResTelCode.(R2)")
	public String R2_code;
	@SerializedName("ResTelNo.(R2)")
	public String R2_no;
	@SerializedName("OffTelCode.(O1)")
	public String O1_code;
	/**
	 * Gson matches keys case-sensitively, so this field fills only when the JSON key is spelled
	 * offTelNo.(O1) with a lowercase start.
	 */
	@SerializedName("offTelNo.(O1)")
	public String O1_no;
	@SerializedName("OffTelCode.(O2)")
	public String O2_code;
	@SerializedName("OffTelNo.(O2)")
	public String O2_no;
	public String Website;
	public String PermanentFlatSurveyNo;
	public String PermanentHouseName;
	public String PermanentTaluka;
	public String PermanentDistrict;
	public String PermanentStreetName;
	public String PermanentArea;
	public String PermanentCity;
	public String PermanentState;
	public String PermanentCountry;
	public String PermanentPincode;
	public long ContactID;
	public String Name;
	public String Birthdate;
	public String Designation;
	public String Gender;
	public String MarriedStatus;
	/**
	 * The slash in these keys is not allowed in a Java identifier, so the fields use an underscore
	 * in its place.
	 */
	@SerializedName("Std/Degree")
	public String Std_Degree;
	@SerializedName("School/College")
	public String School_College;
	public String Category;
	public String Qualification;
	public String PostHeld;
	public String ServiceCompany;
	public String otherPostHeld;
	public String TypeOfBussiness;
	public String BussinessCompanyName;
	public String Otherorganisation;
	public String PoornawadiOrganisation;
	public String TypeOfProfession;
	
}
