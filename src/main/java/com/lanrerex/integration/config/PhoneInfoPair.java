package com.lanrerex.integration.config;

final class PhoneInfoPair {
	final PhoneInfoEntry owner;
	public int id;
	public String value;
	PhoneInfoPair(PhoneInfoEntry owner, int id, String value) {
		this.owner = owner;
		this.id = id;
		this.value = value;
	}
}
