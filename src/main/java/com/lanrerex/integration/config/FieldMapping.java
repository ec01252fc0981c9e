package com.lanrerex.integration.config;

final class FieldMapping
{
	final ConfigHost host;
	int fieldId;
	int tableIndex;
	FieldMapping(ConfigHost host, int fieldId, int tableIndex)
	{
		this.host = host;
		this.fieldId = fieldId;
		this.tableIndex = tableIndex;
	}
}
