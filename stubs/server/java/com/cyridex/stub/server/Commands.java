// Stand-in for the app's backend (which can't be had): the command registry. Each area class adds
// its handlers (and sets up its own state) in its init(), called from init() below.
package com.cyridex.stub.server;

import java.util.HashMap;
import java.util.Map;

public final class Commands {

	public interface Handler {
		Reply handle(Req req) throws Exception;
	}

	private static final Map<String, Handler> handlers = new HashMap<String, Handler>();

	private Commands() {
	}

	/** Every area: one line each here, but albums and social, which SpaceCommands registers. Called by State.reset() after the seed is loaded. */
	static synchronized void init() {
		handlers.clear();
		AccountCommands.init();
		CoreCommands.init();
		SpaceCommands.init();
		GiftCommands.init();
		MarketCommands.init();
	}

	/** Adds the handler of a command (an upload is named by its path's last segment, e.g. "uploadreg"). */
	public static synchronized void add(String command, Handler handler) {
		handlers.put(command, handler);
	}

	static synchronized Handler get(String command) {
		return handlers.get(command);
	}
}
