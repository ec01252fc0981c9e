package com.lanrerex.sms2;

import com.lanrerex.auth.Strings;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.runtime.IdFormatter;

import java.util.Vector;

public final class ParamList implements ParseResult {
    
    public static int maxEntries = 39;
	
	Vector entries;
	public Vector getEntries() {
		return entries;
	}
	public ParamList() {
		entries = new Vector();
	}
	
	public static ParamList parse(String orig) {
		ParamList list = new ParamList();
		
		int pos = 0;
		while(pos < orig.length()) {
			// get type
			char type = Character.toLowerCase(orig.charAt(pos++));
			
			// get index
			String indexStr = Strings.substringBetween(orig, "$.", pos);
			if(indexStr == null ) {
				DebugLog.logError(5,"CM+CFS fail parse type/index");
				return null;
			}
			pos += indexStr.length()+1;
			
			// get id
			String idStr = Strings.substringBetween(orig, "$=",pos);		
			if(idStr == null) {
				DebugLog.logError(5,"CM+CFS fail parse type/index");
				return null;
			}
			pos += idStr.length()+1;
			
			if( type == 's' ) {
				String data = "";
			
				// Check if the original String length does have 2 byte
				String tempLengthStr;
				int tempLength;
				
				if (orig.length() < pos + 2)
				{
				    tempLength = orig.length()-pos;
				    if(tempLength == 0) {
					tempLengthStr = "0";
				    } else {
				        tempLengthStr = orig.substring(pos,pos+tempLength);
				        pos += tempLength;
				    }
				}
				else
				{
				    tempLengthStr = orig.substring(pos,pos+2);
				    pos += 2;
				}
				
				int dataLength = (int) IdFormatter.parseLong(tempLengthStr,true);
				if(dataLength == 0) {
				    data = "";
				} else {
				    data = orig.substring(pos,pos+(int) IdFormatter.parseLong(tempLengthStr,true));
				    pos += data.length();
				}
				
				list.entries.addElement(new ParamEntry(
					type,
					IdFormatter.parseInt(indexStr),
					IdFormatter.parseInt(idStr),
					data
					));
				
				
			} else if( type == 'v' ) {
				String valueStr = Strings.substringBetween(orig, "$,",pos);
				
				if(valueStr != null) {					
					pos += valueStr.length()+1;
				} else {
					valueStr = orig.substring(pos,orig.length());
					pos += (orig.length()-pos);
				}
				
				
				list.entries.addElement(new ParamEntry(
					type,
					IdFormatter.parseInt(indexStr),
					IdFormatter.parseInt(idStr),
					IdFormatter.parseInt(valueStr)
					));
			}
		}
	
		
		return list;
	}
}
