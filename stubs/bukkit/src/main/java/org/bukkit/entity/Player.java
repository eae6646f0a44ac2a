// Stand-in for the Bukkit API: an online player of the stand-in server.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final Server server;
	private boolean op;
	private Player killer;

	public Player(Server server, String name) {
		super(name);
		this.server = server;
	}

	public String getDisplayName() {
		return getName();
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** The player who killed this one at its last death, or null. */
	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}

	@Override
	public boolean hasPermission(String permission) {
		return server.getPluginManager().permits(permission, op);
	}
}
