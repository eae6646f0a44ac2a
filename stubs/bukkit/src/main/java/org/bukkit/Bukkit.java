// Stand-in for the Bukkit API: the static way to the one running stand-in server.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	/** Called by the Server as it is created, so a plugin's field initializers can reach it. */
	static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
