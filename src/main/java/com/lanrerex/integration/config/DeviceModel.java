package com.lanrerex.integration.config;

/**
 * A row of the device model table: name, type and revision.
 */
final class DeviceModel
{
	final String name;
	final int type;
	final int revision;

	DeviceModel(String name, int type, int revision) {
		this.name = name;
		this.type = type;
		this.revision = revision;
	}
}
