/*
 * Formats and filters Android log messages, tagging each with the caller's source file and
 * prefixing the module name and the caller's line. Every public log method passes a fixed level (1
 * error, 2 warning, 3 info, 4 debug) to log. log drops a message above the static logLevel unless
 * the call is forced. The level is loaded lazily from ConfigHost and changed by setLogLevel. The
 * assert methods report the caller's file and line before the Java assert.
 */
package com.lanrerex.integration.diagnostics;

import android.os.Build;
import android.util.Log;

import com.lanrerex.build.BuildConfig;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigHost;

public class DebugLog {
    /**
     * 5 means not yet loaded from configuration; until it is replaced, every level from 1 to 4
     * passes, and setLogLevel never stores 5.
     */
    private static int logLevel = 5;

    private DebugLog() {
    }

    //log error level
    public static void logError(int module, String message, Object... args) {
        log(false, 1, module, message, args);
    }

    public static void logAlways(String message, Object... args) {
        // Forced info message under module 6, so it prints with the Mod:VnotesApp prefix whatever
        // logLevel holds.
        log(true, 3, 6, message, args);
    }

    public static void assertCondition(boolean condition) {
        if (!condition) {
            // Index 4 is one frame shallower than in log because this method calls getFileName2
            // directly, with no log frame in between.
            Log.e("CM_Assert", "Assertion: " + getFileName2(4) + " at Line# " + getLineNumber2(4));
        }

        // Throws AssertionError only when assertions are enabled for the runtime; otherwise only
        // the logcat line above appears.
        assert condition;

    }

    //logging - moving stack pointer
    private static void log(boolean bIgnoreLoglevel, int messageLogLevel, int moduleId, String message, Object... args) {
    	// While logLevel is still 5, the first unforced call made after the app instance and its
    	// context exist reads setting 1031, 0, defaulting to 1 in release builds and 4 otherwise.
    	// A logWarning call (level 2) then prints under 4 but is dropped under 1.
    	if ( !bIgnoreLoglevel && logLevel == 5 &&  CM_App.getInstance() != null && CM_App.getInstance().getApplicationContext() != null )
    		logLevel  = ConfigHost.getInstance().getInt(1031, 0, BuildConfig.isReleaseBuild ? 1 : 4);
    	
        // if application logging level is >= msg log level, print out the message
        if(bIgnoreLoglevel || messageLogLevel <= logLevel) {
            // Forced and level-filtered calls both reach here through one public method, so the
            // caller sits at depth 5 either way. Adding or removing a wrapper between the
            // public method and here shifts the reported file and line.
            String tag = getFileName2(bIgnoreLoglevel ? 5 : 5);
            int lineNumber = getLineNumber2(bIgnoreLoglevel ? 5 : 5);
            // Module 23 gives Mod:Integration, and any id outside 0 to 50 gives Mod:NoModuleID.
            String module = "Mod:";
            switch(moduleId) {
            case 0: module += "None";
                    break;	
            case 1: module += "Os";
                    break;	
            case 2: module += "Utilities";
                    break;	
            case 3: module += "TargetIntegration";
            		break;
            case 4: module += "Database";
            		break;
            case 5: module += "Configuration";
            		break;
            case 6: module += "VnotesApp";
            		break;
            case 7: module += "DoApi";
            		break;
            case 8: module += "Gui";
            		break;
            case 9: module += "Heap";
            		break;
            case 10: module += "CodeManager";
            		break;
            case 11: module += "CallTrace";
            		break;
            case 12: module += "Network";
            		break;
            case 13: module += "Sip";
            		break;
            case 14: module += "JavaProxy";
            		break;
            case 15: module += "IntegratedDebugger";
            		break;
            case 16: module += "Rtp";
            		break;
            case 17: module += "Vocoder";
            		break;
            case 18: module += "Ptt";
            		break;
            case 19: module += "CM_19";
            		break;
            case 20: module += "Simulator";
            		break;
            case 21: module += "CM_21";
            		break;
            case 22: module += "PttApp";
            		break;
            case 23: module += "Integration";
            		break;
            case 24: module += "AppletManager";
            		break;
            case 25: module += "CM_25";
            		break;
            case 26: module += "Dm";
        		    break;
            case 27: module += "NabApp";
	    		    break;
            case 28: module += "Vnotes";
	                break;
            case 29: module += "SMS";
	                break;
            case 30: module += "VoIP";
	            	break;
            case 31: module += "WbApp";
	            	break;
            case 32: module += "SQA";
	            	break;
            case 33: module += "Mms";
	            	break;
            case 34: module += "Phonebook";
	            	break;
            case 35: module += "ContactsApp";
	            	break;
            case 36: module += "Contacts";
	            	break;
            case 37: module += "ScriptEngine";
	                break;
            case 38: module += "License";
	                break;
            case 39: module += "WiFi";
	                break;
            case 40: module += "PhoneManager";
	        		break;
            case 41: module += "Glms";
	        		break;
            case 42: module += "GlmsApp";
	        		break;
            case 43: module += "Xcap";
	        		break;
            case 44: module += "MPTTContacts";
	        		break;
            case 45: module += "KeySequence";
	        		break;
            case 46: module += "Http";
	        		break;
            case 47: module += "HttpAccess";
	        		break;
            case 48: module += "NetworkMonitor";
	        		break;
            case 49: module += "Vtt";
	        		break;
            case 50: module += "Rest";
	        		break;
            default: module += "NoModuleID";
            }
            String prefixedMessage = module + " Line# " + lineNumber + " ";
            
            try {
                String unprefixedMessage;
                // With no arguments the message is logged verbatim, so a % in it is not read as a
                // format specifier.
                if (args.length != 0) {
                    boolean hasBoolean = false;
                    for (int i = 0; i < args.length; ++i) {
                        if (args[i] instanceof Boolean) {
                            hasBoolean = true;
                            break;
                        }
                    }

                    if (hasBoolean) {
                        // Booleans are passed on as 1/0
                        Object newargs[] = new Object[args.length];

                        for(int i=0;i<args.length; ++i)
                        {
                            if(args[i] instanceof Boolean)
                                newargs[i] = new Integer(((Boolean)args[i])?1:0);
                            else
                                newargs[i] = args[i];
                        }
                        unprefixedMessage = String.format(message, newargs);
                    } else {
                        // If none of the args are of type Boolean, this method works with just plain Java varargs[]
                        unprefixedMessage = String.format(message, args);
                    }
                } else {
                    unprefixedMessage = message;
                }
        
                // Levels 1 to 4 map to Log.e, Log.w, Log.i and Log.d, each tagged with the
                // caller's file name.
                switch(messageLogLevel) {
                case 1:
                    Log.e(tag, prefixedMessage + unprefixedMessage);
                    break;
                case 2:
                    Log.w(tag, prefixedMessage + unprefixedMessage);
                    break;
                case 3:
                    Log.i(tag, prefixedMessage + unprefixedMessage);
                    break;
                case 4:
                    Log.d(tag, prefixedMessage + unprefixedMessage);
                    break;
                default:
                    // unknown types get default treatment
                    Log.i(tag, prefixedMessage + unprefixedMessage);
                }
            } catch (Exception e) {
                    // A format failure, such as %d given a String or too few arguments, prints a
                    // stack trace and drops the message instead of throwing to the caller.
                    e.printStackTrace();
            }
        }
    }

    public static void assertWithMessage(boolean condition, String message) {
        if (!condition) {
            // Same depth 4 as assertCondition, with the message appended after the line number.
            Log.e("CM_Assert", "Assertion: " + getFileName2(4) + " at Line# "
                    + getLineNumber2(4) + ": " + message);
        }

        assert condition;
    }

    public static boolean isEmulator() {
        // True only when Build.MODEL is exactly "sdk", compared case-sensitively.
        return android.os.Build.MODEL.compareTo("sdk") == 0;
    }

    public static boolean setLogLevel(int levelNumber) {
    	boolean bReturn;
    	
        // Verify input is valid
        if(levelNumber <= 4 && levelNumber > 0){
        	bReturn = true;
            logLevel = levelNumber;
            ConfigHost.getInstance().setInt(1031, 0, levelNumber, false);
        }
        else {
        	bReturn=false;
        	// we just ignore invalid input numbers.... 1-4 are the only valid numbers
        }
        return bReturn;
    }

    private static int getLineNumber2(int level) {

        StackTraceElement[] data = Thread.currentThread().getStackTrace();
        // calling 0, next up 1 etc...
        int stack = level;
        // Returns 0 rather than indexing past the end when the trace has level or fewer frames.
        if(data.length - 1 < stack) {
            return 0;
        }
        return data[ stack ].getLineNumber();
    }

    private static String getFileName2(int level) {
        StackTraceElement[] data = Thread.currentThread().getStackTrace();

        // calling 0, next up 1 etc...
        int stack = level;
        if(data.length - 1 < stack) {
            return "";
        }
        return data[ stack ].getFileName();
    }

    // log warning level
    public static void logWarning(int module, String message, Object... args) {
        log(false, 2, module, message, args);
    }

    // log info level
    public static void logInfo(int module, String message, Object... args) {
        log(false, 3, module, message, args);
    }

    // log debug level
    public static void logDebug(int module, String message, Object... args) {
        log(false, 4, module, message, args);
    }

    // The short names that VnoteManager calls: same levels and stack depth as the log* methods.
    public static void error(int module, String message, Object... args) {
        log(false, 1, module, message, args);
    }

    public static void warn(int module, String message, Object... args) {
        log(false, 2, module, message, args);
    }

    public static void info(int module, String message, Object... args) {
        log(false, 3, module, message, args);
    }

    public static void debug(int module, String message, Object... args) {
        log(false, 4, module, message, args);
    }

    // log debug level regardless of the configured log level
    public static void logForcedDebug(int module, String message, Object... args) {
        // Prints at debug level even when logLevel filters debug output, and never triggers the
        // configuration load.
        log(true, 4, module, message, args);
    }

}
