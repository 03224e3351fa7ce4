/*
 * Drives the SpawnTeleport plug-in through the stub console server and checks the exact text it
 * prints. Each test starts with no config file and a freshly loaded plug-in. run feeds console
 * lines such as join, op, move and "alice /spawn set", and ticks advances the scheduler; each
 * returns only its own batch's output. Restart checks call server.stop and then enable, so
 * anything that still holds must have been read back from the config file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

public class SpawnTeleportTest{
	/**
	 * Relative to the working directory; start deletes it so each test sees the defaults written
	 * by a fresh enable.
	 */
	static final File CONFIG = new File("plugins/SpawnTeleport/config.yml");
	/**
	 * The stub's teleport line followed by the plug-in's reply with bob's name prefix; yaw 90 and
	 * pitch 10 print as 90.0 and 10.0 because the stub parses them as floats.
	 */
	static final String BOB_TO_SPAWN = "bob teleported to world 10.5 70.0 -3.25 90.0 10.0\n[bob] Teleported to spawn\n";
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	@Before
	public void start() throws Exception{
		CONFIG.delete();
		enable();
	}

	void enable() throws Exception{
		// A server start is a new JVM, where the plug-in's static state is unset.
		SpawnTeleport.spawn = null;
		SpawnTeleport.waiting.clear();
		server = new Server(new PrintStream(out, true));
		// Reads plugin.yml through the test class loader, so the descriptor and plug-in class must
		// be on the test classpath.
		server.load(getClass().getClassLoader());
	}

	String run(String... lines){
		out.reset();
		for(String line : lines){
			server.line(line);
		}
		return out.toString();
	}

	String ticks(int n){
		out.reset();
		for(int i = 0; i<n; i++){
			server.tick();
		}
		return out.toString();
	}

	String config() throws IOException{
		return Files.readString(CONFIG.toPath());
	}

	String setSpawn(){
		// Alice is made op, which bob never is, so the subcommands bob is refused pass for her;
		// the move has seven words, so yaw and pitch are taken too, and bob joins only after the
		// spawn is set.
		return run("join alice", "op alice", "move alice 10.5 70 -3.25 90 10", "alice /spawn set", "join bob");
	}

	@Test
	public void enableWritesDefaultsKeepsValuesAndReadsSpawnBack() throws Exception{
		assertEquals("spawn:\n  x: ''\n  y: ''\n  z: ''\n  yaw: ''\n  pitch: ''\n  world: ''\n  join: false\n  cooldown: 0\n  wait: 0\n", config());
		setSpawn();
		server.stop();
		enable();
		run("join bob");
		assertEquals(BOB_TO_SPAWN, run("bob /spawn"));
	}

	@Test
	public void setSavesThePlaceAndSpawnTeleportsThere() throws Exception{
		assertTrue(setSpawn().contains("[alice] Spawn location set\n"));
		assertTrue(config().contains("  x: 10.5\n  y: 70.0\n  z: -3.25\n  yaw: 90.0\n  pitch: 10.0\n  world: world\n"));
		assertEquals(BOB_TO_SPAWN, run("bob /spawn"));
	}

	@Test
	public void cooldownBlocksUntilItEndsOrThePluginIsDisabled() throws Exception{
		setSpawn();
		assertTrue(run("alice /spawn cooldown").contains("currently set to 0s"));
		assertEquals("[alice] Cooldown time set\n", run("alice /spawn cooldown 60"));
		assertTrue(config().contains("cooldown: 60\n"));
		run("bob /spawn");
		// 59 is accepted as well as 60, so the count may drop by a second between the two calls.
		assertTrue(run("bob /spawn").matches("\\[bob\\] Wait (60|59)s before using this command again\n"));
		server.stop();
		enable();
		run("join bob");
		assertEquals(BOB_TO_SPAWN, run("bob /spawn"));
	}

	@Test
	public void waitTeleportsAfterItsTicksUnlessThePlayerLeavesTheBlock() throws Exception{
		setSpawn();
		assertTrue(run("alice /spawn wait").contains("currently set to 0s"));
		assertEquals("[alice] Waiting time set\n", run("alice /spawn wait 1"));
		assertTrue(config().contains("wait: 1\n"));
		assertTrue(run("bob /spawn").contains("Teleportation will start in 1s"));
		assertEquals("[bob] You are already waiting\n", run("bob /spawn"));
		// Going from 0.5 64 0.5 to 0.9 64.5 0.1 stays in block 0 64 0, so turning and moving
		// inside it neither cancels the wait nor prints anything.
		assertEquals("", run("move bob 0.9 64.5 0.1 45 45"));
		assertEquals("", ticks(19));
		// One second is 20 ticks here: nothing happens for 19 ticks, and the teleport comes on the
		// 20th.
		assertEquals(BOB_TO_SPAWN, ticks(1));
		run("bob /spawn");
		// From the spawn at x 10.5 to 11.1 the block x goes from 10 to 11, so the wait is
		// cancelled; a five-word move keeps the old yaw and pitch.
		assertEquals("[bob] Teleportation cancelled\n", run("move bob 11.1 70 -3.25"));
		assertEquals("", ticks(10));
		run("bob /spawn");
		// Counted from the cancelled request, these 19 ticks pass its 20th, so the silence shows
		// the cancelled teleport never fires.
		assertEquals("", ticks(19));
		assertEquals(BOB_TO_SPAWN, ticks(1));
	}

	@Test
	public void joinTogglesTeleportingJoiningPlayers() throws Exception{
		setSpawn();
		assertTrue(run("alice /spawn join").contains("Joining players will now be teleported"));
		assertTrue(config().contains("join: true\n"));
		assertEquals("carol teleported to world 10.5 70.0 -3.25 90.0 10.0\n", run("join carol"));
		assertTrue(run("alice /spawn join").contains("Joining players will not be teleported"));
		assertTrue(config().contains("join: false\n"));
		assertEquals("", run("join dave"));
	}

	@Test
	public void theConsoleAndPlayersWithoutPermissionAreRefused(){
		run("join bob");
		assertEquals("Console cannot use this command\n", run("/spawn"));
		assertEquals("Console cannot use these commands\n", run("/spawn set"));
		// Plain /spawn is not refused for lack of op, unlike the subcommands below.
		assertEquals("[bob] Spawn is not set\n", run("bob /spawn"));
		for(String sub : new String[]{"set", "join", "cooldown", "wait"}){
			assertEquals("[bob] No permission\n", run("bob /spawn "+sub));
		}
	}

	@Test
	public void badNumbersAndUnknownSubcommandsAreRefused(){
		run("join alice", "op alice");
		assertEquals("[alice] The cooldown length has to be an integer\n", run("alice /spawn cooldown 1.5"));
		assertEquals("[alice] The waiting time has to be an integer\n", run("alice /spawn wait -1"));
		assertEquals("[alice] /spawn [set|join|cooldown [time]|wait [time]]\n", run("alice /spawn teleport"));
	}
}
