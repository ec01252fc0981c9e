// Stand-in for the Smaato SDK's user targeting (com.smaato.soma.internal.requests.settings.UserSettings).
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
	public enum Gender { MALE, FEMALE }

	double latitude;
	double longitude;
	String keywordList;
	Gender gender;
	int age;

	public void setLatitude(double latitude) { this.latitude = latitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public void setKeywordList(String keywordList) { this.keywordList = keywordList; }
	public void setUserGender(Gender gender) { this.gender = gender; }
	public void setAge(int age) { this.age = age; }
}
