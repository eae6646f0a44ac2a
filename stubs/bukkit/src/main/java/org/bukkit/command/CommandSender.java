// Stand-in for the Bukkit API: a player or the console, which keeps every message it receives.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public abstract class CommandSender {
	/** Where the console program prints each message as it arrives, with the receiver's name; null in tests. */
	public static PrintStream echo;

	private final String name;
	private final List<String> messages = new ArrayList<>();

	protected CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract boolean hasPermission(String permission);

	public void sendMessage(String message) {
		messages.add(message);
		if (echo != null) {
			echo.println(name + ": " + message);
		}
	}

	/** Every message received so far, oldest first. */
	public List<String> getMessages() {
		return messages;
	}
}
