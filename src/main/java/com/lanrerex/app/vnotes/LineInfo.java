package com.lanrerex.app.vnotes;

public final class LineInfo {
	String address;
	String label;
	int state;
	/** Messages listed for this line, shown in the inbox filter header. */
	int count;

	public LineInfo(String paramString1, String paramString2) {
		this.address = paramString1;
		this.label = paramString2;
		this.state = 0;
		// A null label becomes "", so getLabel returns null only after setLabel(null).
		if (paramString2 == null)
			this.label = "";
	}

	public final String getAddress() {
		return this.address;
	}

	public final void setLabel(String paramString) {
		this.label = paramString;
	}

	public final String getLabel() {
		return this.label;
	}
}
