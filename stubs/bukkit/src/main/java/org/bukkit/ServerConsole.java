// The stand-in server's own part (not Bukkit API): starts a stand-in Minecraft server in the
// working folder, loads the plugin jars named on the command line and reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ServerConsole {
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		CommandSender.echo = System.out;
		for (String jar : args) {
			server.getPluginManager().loadPlugin(new File(jar));
		}
		System.out.println("Lines: join NAME, quit NAME, op NAME, chat NAME TEXT, kill VICTIM [KILLER], stop, or a console command.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split(" +", 3);
			try {
				switch (words[0]) {
				case "join" -> server.join(words[1]);
				case "quit" -> server.quit(online(server, words[1]));
				case "op" -> online(server, words[1]).setOp(true);
				case "chat" -> server.chat(online(server, words[1]), words.length > 2 ? words[2] : "");
				case "kill" -> server.kill(online(server, words[1]), words.length > 2 ? online(server, words[2]) : null);
				case "" -> { }
				default -> server.dispatchCommand(server.getConsoleSender(), line);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("Error: " + words[0] + " needs a player name.");
			} catch (IllegalArgumentException e) {
				System.out.println("Error: " + e.getMessage());
			}
		}
	}

	private static Player online(Server server, String name) {
		Player player = server.getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException("no player " + name + " is online.");
		}
		return player;
	}
}
