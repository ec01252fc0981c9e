// Stand-in for the Smaato SDK's debug switch (com.smaato.soma.debug.Debugger).
package com.smaato.soma.debug;

public final class Debugger {
	static int mode;

	public static void setDebugMode(int debugMode) { mode = debugMode; }
}
