/*
 * Runs the PvPoints plugin end to end on an in-memory Server. Before each test, a new Server is
 * built over a JUnit temporary folder, the compiled plugin is loaded from target/classes through
 * the server's PluginManager, and an opped Alice and a plain Bob join. The run helper returns only
 * the messages that one dispatch added, with colour codes stripped. Config state is read and
 * changed through plugin.getConfig(), or swapped on disk with writeConfig followed by
 * reloadConfig. The build must have produced target/classes, with plugin.yml and config.yml,
 * before these tests run.
 */
package me.nick.points;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the stand-in server, as it loads the plugin from target/classes. */
class PvPointsTest {
	/**
	 * A new empty folder for each test, so the plugins/SGPoints config written in one test never
	 * reaches another.
	 */
	@TempDir
	File folder;
	Server server;
	PvPoints plugin;
	Player alice;
	Player bob;

	@BeforeEach
	void start() throws Exception {
		// The Server constructor also sets Bukkit's static server, so it must exist before the
		// plugin is created.
		server = new Server(folder);
		// The plugin is enabled before anyone joins, so its join handling sees both players.
		plugin = load(server);
		alice = server.join("Alice");
		// As an op, Alice gets permissions whose plugin.yml default is op; Bob only gets those
		// whose default is true or not op.
		alice.setOp(true);
		bob = server.join("Bob");
	}

	static PvPoints load(Server server) throws Exception {
		return (PvPoints) server.getPluginManager().loadPlugin(new File("target/classes"));
	}

	/** The messages the command line sent to the sender, colour codes left out. */
	List<String> run(CommandSender sender, String line) {
		// A sender keeps every message it has ever received, so the count taken before the
		// dispatch marks where this command's answers begin.
		int seen = sender.getMessages().size();
		server.dispatchCommand(sender, line);
		return plain(sender.getMessages().subList(seen, sender.getMessages().size()));
	}

	static List<String> plain(List<String> messages) {
		// The pattern drops each section sign and the code character after it, for example
		// "§8[§6SGPoints§8] hi" becomes "[SGPoints] hi".
		return messages.stream().map(message -> message.replaceAll("\u00a7.", "")).toList();
	}

	static String last(CommandSender receiver) {
		// This throws IndexOutOfBoundsException if the receiver has no messages, because index -1
		// is asked for.
		return plain(receiver.getMessages()).get(receiver.getMessages().size() - 1);
	}

	void writeConfig(String yaml) throws Exception {
		// This needs the folder the plugin created on enable. The in-memory config stays as it was
		// until reloadConfig.
		Files.writeString(new File(folder, "plugins/SGPoints/config.yml").toPath(), yaml);
	}

	@Test
	void enableWritesTheBundledConfigOnlyWhenNoneExists(@TempDir File fresh, @TempDir File edited) throws Exception {
		load(new Server(fresh));
		// With no config on disk, enabling copies the bundled config.yml unchanged.
		assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(fresh.toPath().resolve("plugins/SGPoints/config.yml")));
		Path config = edited.toPath().resolve("plugins/SGPoints/config.yml");
		Files.createDirectories(config.getParent());
		Files.writeString(config, "prefix-enabled: false\n");
		load(new Server(edited));
		// An existing config file is left exactly as written.
		assertEquals("prefix-enabled: false\n", Files.readString(config));
	}

	@Test
	void versionAndHelpFollowPermissions() {
		assertEquals(List.of("[SGPoints] Version 1.0.0 by ExampleDev"), run(bob, "sgpoints"));
		List<String> help = run(bob, "sgpoints help");
		// With no arguments, Bob gets the version line only. His help has 5 lines and Alice's has
		// 7, so the two op-only lines, setpoints among them, are hidden from Bob.
		assertEquals(5, help.size());
		assertEquals("[SGPoints] Version 1.0.0 by ExampleDev", help.get(0));
		assertFalse(String.join("\n", help).contains("setpoints"));
		assertEquals(7, run(alice, "sgpoints help").size());
	}

	@Test
	void setPointsForOnlineAndOfflinePlayers() {
		// The partial name "bo" is expected to resolve to the online Bob, who is also told who
		// changed his points.
		assertEquals(List.of("[SGPoints] Successfully set Bob's points to 200."), run(alice, "sgpoints setpoints bo 200"));
		assertEquals("[SGPoints] Alice has set your points to 200.", last(bob));
		assertEquals(200, plugin.getConfig().getInt("players.Bob.points"));
		assertEquals(List.of("[SGPoints] Successfully set Bob's points to 50."), run(server.getConsoleSender(), "sgpoints setpoints Bob 50"));
		assertEquals("[SGPoints] CONSOLE has set your points to 50.", last(bob));
		// Once Bob is offline, setpoints still works on his config entry.
		server.quit(bob);
		assertEquals(List.of("[SGPoints] Successfully set Bob's points to 7."), run(alice, "sgpoints setpoints Bob 7"));
		assertEquals(7, plugin.getConfig().getInt("players.Bob.points"));
	}

	@Test
	void setPointsErrors() {
		assertEquals(List.of("[SGPoints] You do not have permission to do that"), run(bob, "sgpoints setpoints Alice 5"));
		assertEquals(List.of("[SGPoints] x is not a number!"), run(alice, "sgpoints setpoints Bob x"));
		assertEquals(List.of("[SGPoints] Nobody is not a player!"), run(alice, "sgpoints setpoints Nobody 5"));
		assertEquals(List.of("[SGPoints] /sgpoints setpoints <player> <number>"), run(alice, "sgpoints setpoints Bob"));
		// Bob's config entry is removed while he stays online, to reach the missing-entry answer.
		plugin.getConfig().set("players.Bob", null);
		assertEquals(List.of("[SGPoints] Bob does not exist in the config! (Ask him/her to relog!)"), run(alice, "sgpoints setpoints Bob 5"));
		// None of the failed commands changed anything, including Bob's unpermitted attempt on
		// Alice.
		assertEquals(100, plugin.getConfig().getInt("players.Alice.points"));
	}

	@Test
	void ownAndOthersPoints() {
		plugin.getConfig().set("players.Bob.total-gained-points", 4);
		assertEquals(List.of("[SGPoints] You currently have 100 points!", "[SGPoints] You have gained a total of 4 points!"), run(bob, "sgpoints points"));
		// The console has no players entry, so both reads fall to getInt's 0.
		assertEquals(List.of("[SGPoints] You currently have 0 points!", "[SGPoints] You have gained a total of 0 points!"), run(server.getConsoleSender(), "sgpoints points"));
		assertEquals(List.of("[SGPoints] Bob currently has 100 points!", "[SGPoints] Bob has gained a total of 4 points!"), run(alice, "sgpoints points Bob"));
		server.quit(bob);
		assertEquals("[SGPoints] Bob has gained a total of 4 points!", run(alice, "sgpoints points Bob").get(1));
		assertEquals(List.of("[SGPoints] Nobody is not a player!"), run(alice, "sgpoints points Nobody"));
		assertEquals(List.of("[SGPoints] /sgpoints points (player)"), run(alice, "sgpoints points Bob x"));
	}

	@Test
	void offlinePointsWithoutPrefixColourNameAndText() throws Exception {
		// The prefix is turned off and colours are set, and Carol exists only in the config and
		// has never joined.
		writeConfig("prefix: '[P]'\nprefix-enabled: false\nmsgColor: '&7'\nvalueColor: '&6'\nplayers:\n  Carol:\n    points: 3\n");
		plugin.reloadConfig();
		server.dispatchCommand(alice, "sgpoints points Carol");
		// Raw messages are kept here to check the colours: "§63" is the value colour §6 before
		// Carol's 3 points, and her missing total reads as 0.
		assertEquals(List.of("\u00a76Carol\u00a77 currently has \u00a763\u00a77 points!", "\u00a76Carol\u00a77 has gained a total of \u00a760\u00a77 points!"), alice.getMessages().subList(alice.getMessages().size() - 2, alice.getMessages().size()));
	}

	@Test
	void placeBounty() {
		// Bob pays the 30 from his 100, leaving 70. The broadcast reaches him too, which is why he
		// gets two lines.
		assertEquals(List.of("[SGPoints] You have successfully added a bounty of 30 to Alice.", "[SGPoints] Bob has added a bounty of 30 to Alice."),
				run(bob, "sgpoints bounty Alice 30"));
		assertEquals("[SGPoints] Bob has added a bounty of 30 to Alice.", last(alice));
		assertEquals(70, plugin.getConfig().getInt("players.Bob.points"));
		assertEquals("Bob", plugin.getConfig().getString("bounties.Alice.player"));
		assertEquals(30, plugin.getConfig().getInt("bounties.Alice.amount"));
		// With Alice offline, a second bounty on her gets an unprefixed refusal.
		server.quit(alice);
		run(bob, "sgpoints bounty Alice 5");
		assertEquals("Already has a bounty", last(bob));
	}

	@Test
	void bountyErrors() {
		// Bob has 100 points, so a 150 bounty is short by 150 - 100 = 50.
		assertEquals(List.of("[SGPoints] You need 50 more points in order to set a bounty of 150 points!"), run(bob, "sgpoints bounty Alice 150"));
		assertEquals(List.of("[SGPoints] 0 is not a valid bounty amount!"), run(bob, "sgpoints bounty Alice 0"));
		assertEquals(List.of("[SGPoints] x is not a number!"), run(bob, "sgpoints bounty Alice x"));
		assertEquals(List.of("[SGPoints] /sgpoints bounty <player> <points>"), run(bob, "sgpoints bounty Alice"));
		assertEquals(List.of("[SGPoints] Nobody does not exist!"), run(bob, "sgpoints bounty Nobody 5"));
		// The console has no players entry, so it cannot pay for a bounty.
		assertEquals(List.of("[SGPoints] You weren't found in the config! (Relog to fix the issue)"), run(server.getConsoleSender(), "sgpoints bounty Bob 5"));
		run(bob, "sgpoints bounty Alice 10");
		assertEquals(List.of("Already has bounty"), run(bob, "sgpoints bounty Alice 10"));
		plugin.getConfig().set("players.Bob.points", 0);
		// At 0 points, the points check answers before the existing-bounty check, and the bounty
		// of 10 stays.
		assertEquals(List.of("[SGPoints] You do not have enough points to set a bounty!"), run(bob, "sgpoints bounty Alice 10"));
		assertEquals(10, plugin.getConfig().getInt("bounties.Alice.amount"));
	}

	@Test
	void bountyList() {
		// bountylist and bounties both list the bounties.
		assertEquals(List.of("================ [SGPoints] Bounty List ================", "There are currently no bounties."), run(bob, "sgpoints bountylist"));
		run(bob, "sgpoints bounty Alice 10");
		assertEquals("Bounty On: Alice Bountied by: Bob Amount: 10", run(alice, "sgpoints bounties").get(1));
		// Bob kills Alice, which is expected to clear the bounty he placed on her.
		server.kill(alice, bob);
		assertEquals("There are currently no bounties.", run(alice, "sgpoints bounties").get(1));
	}

	@Test
	void reloadRereadsTheConfig() throws Exception {
		writeConfig("prefix: '[P]'\nprefix-enabled: false\nmsgColor: '&7'\nvalueColor: '&6'\n");
		// The reload answers still show the old prefix. Bob's answer comes after the reload with
		// the prefix turned off, which leaves a leading space.
		assertEquals(List.of("[SGPoints] Reloading config...", "[SGPoints] Config reloaded."), run(alice, "sgpoints rl"));
		assertEquals(List.of(" You do not have permission to do that"), run(bob, "sgpoints rl"));
		// The written file has no format key, so it must come from the bundled defaults.
		assertTrue(plugin.getConfig().contains("format"));
		// Reloading discards the players that joins had added in memory.
		assertFalse(plugin.getConfig().contains("players.Bob"));
	}

	@Test
	void unknownSubcommandGivesTheHelpHint() {
		assertEquals(List.of("[SGPoints] /sgpoints help"), run(bob, "sgpoints what"));
	}

	@Test
	void joinSeedsANewPlayerOnly() {
		assertEquals(100, plugin.getConfig().getInt("players.Bob.points"));
		assertEquals(0, plugin.getConfig().getInt("players.Bob.total-gained-points"));
		plugin.getConfig().set("players.Bob.points", 5);
		server.quit(bob);
		// Rejoining must not reset Bob's edited 5 points to the starting 100.
		server.join("Bob");
		assertEquals(5, plugin.getConfig().getInt("players.Bob.points"));
	}

	@Test
	void joinWarnsOnlyAPlayerWithABounty() {
		run(bob, "sgpoints bounty Alice 10");
		server.quit(alice);
		server.quit(bob);
		assertEquals("[SGPoints] You currently have a bounty on your head by Bob for 10 points. Watch your back!", last(server.join("Alice")));
		// A new Player object starts with no messages, so Bob's empty list means nothing was sent
		// to him on join.
		assertTrue(server.join("Bob").getMessages().isEmpty());
	}

	@Test
	void pvpDeathMovesPointsAndPaysTheBountyOnce() {
		// Alice pays 20 for the bounty, going from 100 to 80. The kill then moves 10 of Bob's 100
		// points to her and pays her the bounty, giving 110 points and 30 gained.
		run(alice, "sgpoints bounty Bob 20");
		server.kill(bob, alice);
		assertEquals(90, plugin.getConfig().getInt("players.Bob.points"));
		assertEquals(80 + 10 + 20, plugin.getConfig().getInt("players.Alice.points"));
		assertEquals(30, plugin.getConfig().getInt("players.Alice.total-gained-points"));
		assertNull(plugin.getConfig().getString("bounties.Bob.player"));
		// The plugin replaces the death message, and the server broadcasts the new one to players
		// and the console.
		assertEquals(List.of("[SGPoints] Alice killed you and took 10 points.", "[SGPoints] Alice killed Bob for 10 points."),
				plain(bob.getMessages().subList(bob.getMessages().size() - 2, bob.getMessages().size())));
		assertTrue(plain(alice.getMessages()).contains("[SGPoints] You have successfully killed Bob for Alice and claimed your reward of 20 points."));
		assertEquals("[SGPoints] Alice killed Bob for 10 points.", last(server.getConsoleSender()));
		// The bounty was claimed, so a second kill adds only 9, a tenth of Bob's 90, just as 10
		// was a tenth of 100.
		server.kill(bob, alice);
		assertEquals(80 + 10 + 20 + 9, plugin.getConfig().getInt("players.Alice.points"));
	}

	@Test
	void deathWithoutKillerChangesNothing() {
		server.kill(bob, null);
		assertEquals(100, plugin.getConfig().getInt("players.Bob.points"));
		// With no killer, the server's default death message is broadcast unchanged.
		assertEquals("Bob died", last(alice));
	}

	@Test
	void chatShowsTheChattersPoints() {
		server.chat(bob, "hi");
		// The chat line is prefixed with the chatter's points; a missing config entry gives the
		// error text.
		assertEquals("[100] <Bob> hi", last(alice));
		plugin.getConfig().set("players.Bob", null);
		server.chat(bob, "hi");
		assertEquals("[Error! Relog to fix!] <Bob> hi", last(alice));
	}

	@Test
	void isIntegerAndIsPrefixEnabled() throws Exception {
		// Leading zeros and a sign are accepted, but decimals and 2147483648, one past
		// Integer.MAX_VALUE, are not.
		assertTrue(PvPoints.isInteger("-007"));
		assertFalse(PvPoints.isInteger("1.5"));
		assertFalse(PvPoints.isInteger("2147483648"));
		// The bundled config's prefix is translated and joined to the message with a space.
		assertEquals("\u00a78[\u00a76SGPoints\u00a78] hi", plugin.isPrefixEnabled("hi"));
		writeConfig("prefix: '&8[P]'\nprefix-enabled: false\n");
		plugin.reloadConfig();
		// With the prefix turned off, the message comes back unchanged.
		assertEquals("hi", plugin.isPrefixEnabled("hi"));
	}
}
