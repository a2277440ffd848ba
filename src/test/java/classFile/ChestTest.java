package classFile;

import static classFile.CommandTest.choose;
import static classFile.CommandTest.screen;
import static classFile.CommandTest.text;
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Inspect, disarm, chest item, open (the trap goes off) and leave, on chests after a won battle.
class ChestTest {
	private static final int INSPECT = 0, DISARM = 1, ITEM = 3, OPEN = 4, LEAVE = 5, THIEF = 2;
	private static GameMode Gm;
	private static int[] Pcs;

	// two fighters and a thief in the maze; every chest of B1 holds a Poison Needle of level 1 (set in the program's data before the maze is read)
	@BeforeAll
	static void partyInMaze() {
		Gm = TestGame.game();
		TestGame.idle();
		Gm.Dd.BoxTrap[0][1] = "1<>0";
		Gm.Dd.BoxGold[0][1] = "30";
		Pcs = TestGame.party(0, 0, 3);
		TestGame.maze();
	}

	// a won battle against rats of 1 HP that cannot act, and its chest; the party cured of poison
	private static void chest() {
		for (int pc : Pcs) Gm.PC[pc].setValue("poison", 0);
		List<MonsterModel> rats = CommandTest.encounter("0", "", 100);
		TestGame.run(() -> rats.forEach(m -> {
			m.setValue("hp", 1);
			m.setValue("state", 1);
		}));
		for (int r = 0; r < 20 && !CommandTest.won(); r++) CommandTest.round(0, 0, 0);
		TestGame.key(VK_ENTER);
		assertEquals("select/boxCommand", screen());
	}

	// a chest command by a party member; the text it shows
	private static String act(int command, int member) {
		choose(command);
		choose(member);
		return text();
	}

	private static String msg(String key) {
		return Gm.DEFAULT_MESAGE.get(key);
	}

	// the chest's end read out: back in the maze
	private static void toMaze() {
		CommandTest.read();
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertEquals("dungeon", Gm.modeGet());
	}

	@Test
	void inspectNamesATrapAndTheSameMemberIsToldTheSameAgain() {
		String named = null;
		for (int c = 0; c < 10 && named == null; c++) {
			chest();
			String t = act(INSPECT, THIEF);
			if (t.contains(msg("TRAP_TRIGGERED"))) toMaze();
			else named = t;
		}
		String n = named;
		assertTrue(n.contains(msg("TRAPLESS")) || Arrays.stream(Gm.TRAP_NAME).anyMatch(n::contains), n);
		TestGame.key(VK_ENTER);
		assertEquals(named, act(INSPECT, THIEF));
		TestGame.key(VK_ENTER);
		choose(LEAVE);
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
	}

	// the trap list opens on the first trap, the Poison Needle; a failed try goes back to the chest, a trap that goes off ends it
	@Test
	void disarmingTheNamedTrapOpensTheChestSafely() {
		boolean disarmed = false;
		for (int c = 0; c < 10 && !disarmed; c++) {
			chest();
			String t = "";
			for (int i = 0; i < 20 && screen().equals("select/boxCommand"); i++) {
				choose(DISARM);
				choose(THIEF);
				TestGame.key(VK_ENTER);
				t = text();
				if (t.contains(msg("TRAP_DISARM_NOT"))) TestGame.key(VK_ENTER);
			}
			disarmed = t.contains(msg("TRAP_DISARM"));
			toMaze();
		}
		assertTrue(disarmed);
		assertEquals(0, Gm.PC[Pcs[2]].getValue("poison"));
	}

	@Test
	void namingTheWrongTrapSetsItOff() {
		chest();
		choose(DISARM);
		choose(THIEF);
		TestGame.key(VK_DOWN, VK_ENTER);
		assertTrue(text().contains(msg("TRAP_TRIGGERED")));
		toMaze();
		assertTrue(Gm.PC[Pcs[2]].getValue("poison") > 0);
	}

	// Thieves' Tools (item 11, disarm 38% at level 1, break 20%) given to the thief
	@Test
	void thievesToolsDisarmTheChest() {
		TestGame.run(() -> {
			for (int i = 0; i < 4; i++) Gm.PC[Pcs[2]].putItem(11, 1);
		});
		chest();
		String t = "";
		for (int i = 0; i < 40 && screen().equals("select/boxCommand"); i++) {
			act(ITEM, THIEF);
			TestGame.key(VK_ENTER);
			t = text();
			if (t.contains(msg("TRAP_DISARM_NOT"))) TestGame.key(VK_ENTER);
		}
		assertTrue(t.contains(msg("TRAP_DISARM")), t);
		toMaze();
	}

	// chest gold (30 here) is shared by the three
	@Test
	void openingSetsOffTheNeedleOnTheOpenerThenTheChestPays() {
		chest();
		long gold = Gm.PC[Pcs[1]].getValueLong("gold");
		assertTrue(act(OPEN, 0).contains(msg("TRAP_TRIGGERED")));
		CommandTest.Shown.clear();
		toMaze();
		assertTrue(CommandTest.Shown.stream().anyMatch(s -> s.contains(msg("TRAP_OOPS")) && s.contains("Poison Needle")), CommandTest.Shown.toString());
		assertTrue(Gm.PC[Pcs[0]].getValue("poison") > 0);
		assertEquals(0, Gm.PC[Pcs[1]].getValue("poison"));
		assertTrue(Gm.PC[Pcs[1]].getValueLong("gold") > gold);
	}

	@Test
	void leavingTheChestReturnsToTheMazeAndSaves() {
		chest();
		long gold = Gm.PC[Pcs[0]].getValueLong("gold");
		new File("data/save.dat").delete();
		choose(LEAVE);
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertEquals("dungeon", Gm.modeGet());
		assertEquals(gold, Gm.PC[Pcs[0]].getValueLong("gold"));
		assertTrue(new File("data/save.dat").exists());
	}
}
