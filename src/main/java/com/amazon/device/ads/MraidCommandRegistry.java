package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains the CommandCreator objects and handles
 * dispatching of MRAID Command creation requests.
 */
final class MraidCommandRegistry {
    private static Map handlers;
    static {
        // Keys are matched exactly and case-sensitively. "usecustomclose" is all lowercase, while
        // "playVideo" is camel case.
        MraidCommandRegistry.handlers = new HashMap();
        MraidCommandRegistry.handlers.put("close", new CloseHandler());
        MraidCommandRegistry.handlers.put("expand", new ExpandHandler());
        MraidCommandRegistry.handlers.put("usecustomclose", new UseCustomCloseHandler());
        MraidCommandRegistry.handlers.put("open", new OpenHandler());
        MraidCommandRegistry.handlers.put("playVideo", new PlayVideoHandler());
        MraidCommandRegistry.handlers.put("log", new LogHandler());
    }

    /**
	 * Creates an MRAID Command
	 *
	 * @param command the name of the command to create.
	 * @param params the parameters used by the command.
	 * @param view the MraidView that the command will control.
	 * @return the created MRAID Command, or null if no commands can be created.
	 */
    static MraidCommand create(String command, Map params, MraidView view) {
    	MraidCommand mraidCommand = null;

    	// An unknown command name returns null. Handlers are shared, but each call builds a new
    	// command.
    	CommandCreator handler = (CommandCreator) MraidCommandRegistry.handlers.get(command);
    	if (handler != null) {
    		mraidCommand = handler.create(params, view);
    	}

    	return mraidCommand;
    }
}
