package com.lanrerex.integration.logging;

import android.os.Build;
import android.util.Log;

import com.lanrerex.build.Config;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigStore;

/**
 * Class for managing log messages at runtime.
 */
public class Logger
{

    /**
     * Current log message severity level. Messages with lesser or equal severity will be logged. The value 5 means
     * that the level has not been read from the configuration yet.
     */
    private static int logLevel = 5;

    /**
     * Instantiates a new message logger.
     */
    private Logger()
    {}

    /**
     * Logs message with desired level.
     *
     * @param level
     *            - message severity level
     * @param module
     *            - message owner module
     * @param message
     *            - message to log
     * @param args
     *            - arguments to be formatted inside the message
     */
    private static void logAt(final int level, final int module, final String message, final Object... args)
    {
        // Only logAt passes false here, so every filtered message is exactly one frame deeper than
        // a forced one. logImpl relies on that to choose stack depth 6 instead of 5. Adding
        // another wrapper between a public method and logAt shifts the reported file and line.
        logImpl(false, level, module, message, args);
    }

    /**
     * Logs error message.
     * <p/>
     * <b>Use this method when unexpected error has occurred that affects the work of application.</b>
     *
     * @param module
     *            - message owner module
     * @param message
     *            - message to log
     * @param args
     *            - arguments to be formatted inside the message
     */
    public static void logError(final int module, final String message, final Object... args)
    {
        // Levels run from 1 (error, most severe) to 4 (debug). A message is shown when its level
        // is at or below logLevel.
        logAt(1, module, message, args);
    }

    /**
     * Logs message with Info level.
     * <p/>
     * This method ignores current logging severity level and always logs message.
     *
     * @param message
     *            - message to log
     * @param args
     *            - arguments to be formatted inside the message
     */
    public static void logAlways(final String message, final Object... args)
    {
        // Forced message: it skips the level filter and the lazy configuration read, is tagged
        // with module 6 ("Mod:VnotesApp") and is printed at info. Because it calls logImpl
        // directly, its caller is found at depth 5.
        logImpl(true, 3, 6, message, args);
    }

    /**
     * Assert condition and log error if false.
     *
     * @param condition
     *            - value to check
     */
    public static void assertTrue(boolean condition)
    {
        if (!condition)
        {
            // Depth 4 is the direct caller of assertTrue: after the VM's own stack-trace frames
            // come callerFileName, then assertTrue, then the caller.
            Log.e("CM_Assert", "Assertion: " + callerFileName(4) + " at Line# " + callerLineNumber(4));
        }
        // assert throws AssertionError only when assertions are enabled for this class. Otherwise
        // the log line above is the only effect and execution continues.
        assert condition;
    }

    /**
     * Generates desired message for desired logging level, compares current logging severity level.
     *
     * @param doLog
     *            indicates if message should be logged independently of current logging severity level
     * @param level
     *            - message severity level
     * @param module
     *            - message owner module
     * @param message
     *            - message to log
     * @param args
     *            - arguments to be formatted inside the message
     */
    private static void logImpl(final boolean doLog, int level, int module, final String message, final Object... args)
    {
        // Lazy load of the configured level. It is tried on each filtered call while logLevel is
        // still the sentinel 5 and the application context exists. Until then every level from 1
        // to 4 passes, since all are <= 5. Forced calls never trigger the read.
        if (doLog == false && logLevel == 5 && CM_App.getInstance() != null &&
            CM_App.getInstance().getApplicationContext() != null)
        {
            logLevel = ConfigStore.getInstance().readInt(1031, 0, Config.debug ? 4 : 1);
        }

        // Example: with logLevel 2, errors (1) and warnings (2) are written, while info (3) and
        // debug (4) are dropped.
        if (doLog || level <= logLevel)
        {
            // Frames above the caller are callerFileName, logImpl, then logAt and the public
            // method (depth 6), or just the public method for forced calls (depth 5). File and
            // line must use the same depth.
            String fileName = callerFileName(doLog ? 5 : 6);
            int lineNumber = callerLineNumber(doLog ? 5 : 6);

            String moduleName = "Mod:";
            // Ids 0 to 50 map to fixed names. Any other id prints "Mod:NoModuleID" instead of
            // failing, so a new module id needs its own case here.
            switch (module)
            {
                case 0:
                    moduleName += "None";
                    break;
                case 1:
                    moduleName += "Os";
                    break;
                case 2:
                    moduleName += "Utilities";
                    break;
                case 3:
                    moduleName += "TargetIntegration";
                    break;
                case 4:
                    moduleName += "Database";
                    break;
                case 5:
                    moduleName += "Configuration";
                    break;
                case 6:
                    moduleName += "VnotesApp";
                    break;
                case 7:
                    moduleName += "DoApi";
                    break;
                case 8:
                    moduleName += "Gui";
                    break;
                case 9:
                    moduleName += "Heap";
                    break;
                case 10:
                    moduleName += "CodeManager";
                    break;
                case 11:
                    moduleName += "CallTrace";
                    break;
                case 12:
                    moduleName += "Network";
                    break;
                case 13:
                    moduleName += "Sip";
                    break;
                case 14:
                    moduleName += "JavaProxy";
                    break;
                case 15:
                    moduleName += "IntegratedDebugger";
                    break;
                case 16:
                    moduleName += "Rtp";
                    break;
                case 17:
                    moduleName += "Vocoder";
                    break;
                case 18:
                    moduleName += "Ptt";
                    break;
                case 19:
                    moduleName += "CM_19";
                    break;
                case 20:
                    moduleName += "Simulator";
                    break;
                case 21:
                    moduleName += "CM_21";
                    break;
                case 22:
                    moduleName += "PttApp";
                    break;
                case 23:
                    moduleName += "Integration";
                    break;
                case 24:
                    moduleName += "AppletManager";
                    break;
                case 25:
                    moduleName += "CM_25";
                    break;
                case 26:
                    moduleName += "Dm";
                    break;
                case 27:
                    moduleName += "NabApp";
                    break;
                case 28:
                    moduleName += "Vnotes";
                    break;
                case 29:
                    moduleName += "SMS";
                    break;
                case 30:
                    moduleName += "VoIP";
                    break;
                case 31:
                    moduleName += "WbApp";
                    break;
                case 32:
                    moduleName += "SQA";
                    break;
                case 33:
                    moduleName += "Mms";
                    break;
                case 34:
                    moduleName += "Phonebook";
                    break;
                case 35:
                    moduleName += "ContactsApp";
                    break;
                case 36:
                    moduleName += "Contacts";
                    break;
                case 37:
                    moduleName += "ScriptEngine";
                    break;
                case 38:
                    moduleName += "License";
                    break;
                case 39:
                    moduleName += "WiFi";
                    break;
                case 40:
                    moduleName += "PhoneManager";
                    break;
                case 41:
                    moduleName += "Glms";
                    break;
                case 42:
                    moduleName += "GlmsApp";
                    break;
                case 43:
                    moduleName += "Xcap";
                    break;
                case 44:
                    moduleName += "MPTTContacts";
                    break;
                case 45:
                    moduleName += "KeySequence";
                    break;
                case 46:
                    moduleName += "Http";
                    break;
                case 47:
                    moduleName += "HttpAccess";
                    break;
                case 48:
                    moduleName += "NetworkMonitor";
                    break;
                case 49:
                    moduleName += "Vtt";
                    break;
                case 50:
                    moduleName += "Rest";
                    break;
                default:
                    moduleName += "NoModuleID";
                    break;
            }

            try
            {
                String finalMessage = null;

                // With no arguments the message is printed verbatim and never passed to
                // String.format, so a literal '%' is kept as is. With arguments it must be written
                // as %%.
                if (args.length != 0)
                {
                    boolean hasBoolean = false;

                    for (Object arg : args)
                    {
                        if (arg instanceof Boolean)
                        {
                            hasBoolean = true;
                            break;
                        }
                    }

                    // Booleans are replaced by 1 or 0, so format strings use %d for them:
                    // ("on=%d", true) gives "on=1". A %b specifier would receive a non-null
                    // Integer and print true for both values.
                    if (hasBoolean)
                    {
                        // A new array is built so the caller's varargs array is left unchanged.
                        Object modifiedArgs[] = new Object[args.length];

                        for (int i = 0; i < modifiedArgs.length; i++)
                        {
                            if (args[i] instanceof Boolean)
                            {
                                modifiedArgs[i] = new Integer(((Boolean) args[i]) ? 1 : 0);
                            }
                            else
                            {
                                modifiedArgs[i] = args[i];
                            }
                        }

                        // The final text is "Mod:<name> Line# <n> <formatted>", e.g. "Mod:Network
                        // Line# 42 connected". The Android log tag is the caller's file name.
                        finalMessage =
                            moduleName + " Line# " + lineNumber + ' ' + String.format(message, modifiedArgs);
                    }
                    else
                    {
                        finalMessage = moduleName + " Line# " + lineNumber + ' ' + String.format(message, args);
                    }
                }
                else
                {
                    finalMessage = moduleName + " Line# " + lineNumber + ' ' + message;
                }

                // 1 is error, 2 warning, 3 info and 4 debug. Any other level is written as info.
                switch (level)
                {
                    case 1:
                        Log.e(fileName, finalMessage);
                        break;
                    case 4:
                        Log.d(fileName, finalMessage);
                        break;
                    case 3:
                        Log.i(fileName, finalMessage);
                        break;
                    case 2:
                        Log.w(fileName, finalMessage);
                        break;
                    default:
                        Log.i(fileName, finalMessage);
                        break;
                }
            }
            catch (Exception e)
            {
                // A format string that does not match its arguments makes String.format throw. The
                // exception is swallowed so logging never throws into the caller, and the message
                // is lost.
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks condition for true and logs error message if value is false, then asserts the condition.
     *
     * @param condition
     *            - value to check
     * @param message
     *            - message to log if condition is false
     */
    public static void assertWithMessage(boolean condition, String message)
    {
        if (!condition)
        {
            // Same depth 4 as in assertTrue: the direct caller of this method.
            Log.e("CM_Assert", "Assertion: " + callerFileName(4) + " at Line# " + callerLineNumber(4) + ": " + message);
        }
        assert condition;
    }

    /**
     * Writes warning message.
     *
     * @param module
     *            - message owner module
     * @param message
     *            - message to log
     * @param args
     *            - arguments to be formatted inside the message
     */
    public static void logWarning(final int module, final String message, final Object... args)
    {
        logAt(2, module, message, args);
    }

    /**
     * Gets the name of specified caller.
     *
     * @param depth
     *            - depth on stack where caller of this method is located
     * @return the file name of caller
     */
    private static String callerFileName(final int depth)
    {
        String result;

        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // A stack shorter than the requested depth yields an empty tag instead of an
        // ArrayIndexOutOfBoundsException.
        if (stack.length - 1 < depth)
        {
            result = "";
        }
        else
        {
            result = stack[depth].getFileName();
        }

        return result;
    }

    /**
     * Returns true if deployment is running on Android emulator.
     *
     * @return true if emulator detected, false if run on real device ;)
     */
    public static boolean isEmulator()
    {
        // Only an exact, case-sensitive model string "sdk" counts as an emulator.
        return Build.MODEL.compareTo("sdk") == 0;
    }

    /**
     * Sets the log level.
     *
     * @param newLevel
     *            - new log level to set
     * @return true if level has been set, false on error.
     */
    public static boolean setLogLevel(int newLevel)
    {
        boolean result = false;

        // Only 1 to 4 are accepted; 0, the sentinel 5 and anything else return false and change
        // nothing. A valid level is kept in memory and stored under the configuration key that
        // logImpl reads. Because logLevel is no longer 5, the lazy read is skipped afterwards.
        if (newLevel <= 4 && newLevel > 0)
        {
            logLevel = newLevel;
            ConfigStore.getInstance().setFlag(1031, 0, newLevel, false);
            result = true;
        }

        return result;
    }

    /**
     * Gets the line number of specified caller.
     *
     * @param depth
     *            - depth on stack where caller of this method is located
     * @return the line number of caller
     */
    private static int callerLineNumber(final int depth)
    {
        int result;
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        if (stack.length - 1 < depth)
        {
            result = 0;
        }
        else
        {
            result = stack[depth].getLineNumber();
        }

        return result;
    }

    /**
     * Logs message with Info level.
     *
     * @param module
     *            - message owner module
     * @param message
     *            - message to log
     * @param args
     *            - arguments to be formatted inside the message
     */
    public static void logInfo(final int module, final String message, final Object... args)
    {
        logAt(3, module, message, args);
    }

    /**
     * Logs message with Debug level.
     *
     * @param module
     *            - message owner module
     * @param message
     *            - message to log
     * @param args
     *            - arguments to be formatted inside the message
     */
    public static void logDebug(final int module, final String message, final Object... args)
    {
        logAt(4, module, message, args);
    }

    /**
     * Logs message with Debug level regardless of the current logging severity level.
     *
     * @param moduleId
     *            - module id
     * @param message
     *            - message to log
     * @param args
     *            - arguments to be formatted inside the message
     */
    public static void logModule(final int moduleId, final String message, final Object... args)
    {
        // Forced debug message: written regardless of logLevel and without triggering the
        // configuration read. It calls logImpl directly, matching the depth 5 used for forced
        // calls.
        logImpl(true, 4, moduleId, message, args);
    }
}
