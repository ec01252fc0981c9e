package com.lanrerex.sms2;

import com.lanrerex.runtime.IdFormatter;

import java.util.StringTokenizer;

public final class ParsedRecord implements ParseResult {
	protected String key;
	protected long sequence;
	protected String payload;
	protected long offset;
	protected long maxValue;
	protected long minValue;
	protected long count;
	// flags are derived from the keys received
	protected long flags;
	protected long timeout;
	
	
	
	private ParsedRecord(String key,long sequence, String payload, long offset,long maxValue,long timeout,long minValue,long count,long flags) {
		this.key = key;
		this.sequence = sequence;
		this.payload = payload;
		this.offset = offset;
		this.maxValue = maxValue;
		this.timeout = timeout;
		this.minValue = minValue;
		this.count = count;
		this.flags = flags;
		
		
	}
	
	public static ParseResult parse(String original) {
		long offset=0,maxValue=0,timeout=0,minValue=0,count=1;
		long flags=0;
		ParsedRecord newRecord = null;
		
		
		StringTokenizer parser = new StringTokenizer(original,",");		
		try {
			if(parser.nextToken().equals("N")) {
				String key = parser.nextToken();
				long sequence = IdFormatter.parseLong(parser.nextToken(),true);
				String payload = "";
				if(parser.hasMoreTokens()) {
					payload = parser.nextToken();
				}
				
				while(parser.hasMoreTokens()) {
					String token = parser.nextToken();
					String value = token.length() > 1 ? token.substring(1) : "";
					switch(token.charAt(0)) {
						case 'S':
							offset = IdFormatter.parseLong(value,true);
							flags |= 4;
							break;
						
						case 'R':
							minValue = IdFormatter.parseLong(value,true);
							flags |= 1;
							break;
						
						case 'M':
							maxValue = IdFormatter.parseLong(value,true);
							flags |= 8;
							break;
							
						case 'T':
							timeout = IdFormatter.parseLong(value,true);
							flags |= 16;
							break;
							
						case 'C' :
							count = IdFormatter.parseLong(value,true);
							flags |= 2;
							break;
					}
				}
				
				// all the parsing is done
				newRecord = new ParsedRecord(key,sequence,payload,offset,maxValue,timeout,minValue,count,flags);
			}
		} catch(Exception e) {
			// malformed input
		}
		
		
		return newRecord;
	}
	
	public final long getSequence() {
		return sequence;
	}
	
	public final boolean hasFlag(int value) {
		return (flags & value) != 0;
	}
	
	public final long getFieldValue(int field) {
		long retVal = 0;
		
		switch(field) {
			case 1:
				retVal = minValue;
				break;
			case 2:
				retVal = count;
				break;
			
			case 4:
				retVal = offset;
				break;
				
			case 8:
				retVal = maxValue;
				break;
			
			default:
				break;
		}
		
		return retVal;
	}
	
	public final String getKey() {
	    return key;
	}
	
	public final String getPayload() {
	    return payload;
	}

}
