package classFile;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Parry, hide / ambush, dispel, run, victory with items and gold (back to the maze, saved). Breath is in ItemTest.
class CommandTest {
	static final int FIGHT = 0, HIDE = 1, AMBUSH = 2, PARRY = 4, DISPEL = 7, RUN = 8;
	static final GameMode Gm = TestGame.game();
	// texts shown while reading, and the command codes each member was offered in the last round
	static List<String> Shown = new ArrayList<>();
	static List<List<Integer>> Menus = new ArrayList<>();
	private static int[] Pcs;

	// fighter, thief and priest (all in the front rank), in the maze with the camp closed; no random battles on B1 (rate set before the maze is read)
	@BeforeAll
	static void partyInMaze() {
		TestGame.idle();
		Gm.Dd.EncounterRate[0][1] = "0";
		Gm.Dd.BoxGold[0][1] = "30";
		Pcs = TestGame.party(0, 3, 2);
		TestGame.maze();
	}

	// each test begins with every member up and at full HP (the rats may kill one while the party fails to run)
	@BeforeEach
	void healed() {
		for (int pc : Pcs) {
			Gm.PC[pc].setValue("state", 0);
			Gm.PC[pc].setValue("hp", Gm.PC[pc].getValue("hpMax"));
		}
	}

	static Object get(Object o, String field) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	// the panel's mode and its menu, e.g. "select/command"
	static String screen() {
		return Gm.FRAME.MP.getValueStr("mode") + "/" + TestGame.panel("SelectMode");
	}

	// the text lines shown
	static String text() {
		return String.join("|", (String[]) TestGame.panel("Text"));
	}

	static boolean won() {
		return "win".equals(get(Gm.BATTLE, "Mode"));
	}

	// Enter through messages (and the round's Fight confirmation) until a menu, the victory or the maze
	static void read() {
		for (int i = 0; i < 80; i++) {
			String s = screen();
			if (!Gm.BATTLE.getValueBoolean("battleMode") || won() || s.startsWith("partySelect")
					|| s.startsWith("select/") && !s.endsWith("commandSelectEnd")) return;
			Shown.add(text());
			TestGame.key(VK_ENTER);
		}
		fail(screen());
	}

	// the encounter as the maze starts it (no friendship, no surprise), read up to the first command menu
	static List<MonsterModel> encounter(String monster, String items, int chest) {
		TestGame.run(() -> Gm.BATTLE.encounter(monster, items, chest, true, true, "", ""));
		read();
		List<MonsterModel> mons = new ArrayList<>();
		for (int i = 0; i < Gm.MONSTER.length && Gm.MONSTER[i].getValue("hp") > 0; i++) mons.add(Gm.MONSTER[i]);
		assertEquals("select/command", screen());
		return mons;
	}

	// moves the cursor of the open battle or chest menu (or party list) to the given row or command and takes it
	static void choose(int code) {
		int row = screen().startsWith("partySelect") ? code : ((List<?>) get(Gm.BATTLE, "SelStack")).indexOf(code);
		assertTrue(row >= 0, code + " not offered");
		for (int i = 0; i < 9 && Gm.FRAME.MP.getValue("select") != row; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
	}

	// one round: each member in turn takes the command of its code (first group), then the round is read out
	@SuppressWarnings("unchecked")
	static void round(int... codes) {
		Menus.clear();
		for (int c : codes) {
			if (!screen().equals("select/command")) break;
			Menus.add(new ArrayList<>((List<Integer>) get(Gm.BATTLE, "SelStack")));
			choose(c);
			if (screen().startsWith("monsterSelect")) TestGame.key(VK_ENTER);
		}
		read();
	}

	static int hp(List<MonsterModel> mons) {
		return mons.stream().mapToInt(m -> m.getValue("hp")).sum();
	}

	// ends the battle: the victory read out, or a run that always succeeds while no monster can act
	static void end(List<MonsterModel> mons) {
		if (won()) TestGame.key(VK_ENTER);
		else {
			TestGame.run(() -> mons.forEach(m -> m.setValue("state", 1)));
			round(RUN);
		}
		read();
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
	}

	// a skeleton hits 56 + 3 * AC percent: at AC -17 (set with the members' own acPlus, as a spell does) 5%, at -19 (parrying, PARRY_AC -2) never
	@Test
	void parryingMembersAreNotHitAtAnAcTheySometimesAreHitAt() {
		TestGame.run(() -> {
			for (int pc : Pcs) {
				Gm.PC[pc].setValue("acPlus", -17 - Gm.PC[pc].getValue("ac2"));
				Gm.PC[pc].check();
			}
		});
		List<MonsterModel> mons = encounter("2", "", 0);
		for (int r = 0; r < 20; r++) {
			round(PARRY, PARRY, PARRY);
			for (int pc : Pcs) assertEquals(Gm.PC[pc].getValue("hpMax"), Gm.PC[pc].getValue("hp"));
		}
		TestGame.run(() -> {
			for (int pc : Pcs) Gm.PC[pc].setValue("acPlus", 0);
		});
		end(mons);
	}

	@Test
	void hiddenThiefIsOfferedAmbushInPlaceOfFightAndStrikes() {
		List<MonsterModel> mons = encounter("2", "", 0);
		TestGame.run(() -> mons.forEach(m -> m.setValue("state", 1)));
		boolean struck = false;
		for (int r = 0; r < 30 && !struck; r++) {
			int before = hp(mons);
			boolean hidden = Gm.PC[Pcs[1]].getValueBoolean("hide");
			round(PARRY, hidden ? AMBUSH : HIDE, PARRY);
			assertEquals(hidden, Menus.get(1).contains(AMBUSH));
			assertEquals(hidden, !Menus.get(1).contains(FIGHT) && !Menus.get(1).contains(HIDE));
			struck = hp(mons) < before;
			assertTrue(hidden || !struck);
		}
		assertTrue(struck);
		assertTrue(Shown.stream().anyMatch(s -> s.contains(Gm.replaceStr(Gm.DEFAULT_MESAGE.get("HIDING"), "\\[name\\]", Gm.PC[Pcs[1]].getName()))));
		end(mons);
	}

	// the Crypt Lord (undead, 500 exp) is dispelled for DISPELL_EXP (50) percent of its experience
	@Test
	void priestDispelsTheUndeadLordForHalfItsExperience() {
		List<MonsterModel> mons = encounter("4", "", 0);
		TestGame.run(() -> mons.forEach(m -> m.setValue("state", 1)));
		long marks = Gm.PC[Pcs[2]].getValueLong("marks");
		for (int r = 0; r < 30 && mons.get(0).getValue("hp") > 0; r++) round(PARRY, PARRY, DISPEL);
		assertTrue(mons.get(0).getValue("hp") < 1);
		assertEquals(marks + 1, Gm.PC[Pcs[2]].getValueLong("marks"));
		// shared by the 3 survivors once the lord came alone
		assertEquals(won() ? 250L / 3 : 250L, Gm.BATTLE.getValueLong("getExp"));
		end(mons);
	}

	@Test
	void dispelFailsOnMonstersOfAKindTheClassCannotDispel() {
		List<MonsterModel> rats = encounter("0", "", 0);
		TestGame.run(() -> rats.forEach(m -> m.setValue("state", 1)));
		Shown.clear();
		round(PARRY, PARRY, DISPEL);
		assertTrue(Shown.stream().anyMatch(s -> s.contains(Gm.PC[Pcs[2]].getName() + " fails to dispel")), Shown.toString());
		rats.forEach(m -> assertTrue(m.getValue("hp") > 0));
		end(rats);
	}

	@Test
	void runningPartyIsBackOnThePreviousCellAndSaved() {
		PartyModel party = Gm.PARTY[Gm.getActiveParty()];
		String from = party.getValue("x") + "," + party.getValue("y");
		TestGame.key(VK_UP);
		assertFalse(from.equals(party.getValue("x") + "," + party.getValue("y")));
		new File("data/save.dat").delete();
		encounter("0", "", 0);
		Shown.clear();
		for (int r = 0; r < 20 && Gm.BATTLE.getValueBoolean("battleMode"); r++) round(RUN);
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertTrue(Shown.stream().anyMatch(s -> s.contains(Gm.PC[Pcs[0]].getName() + " flees.")));
		assertEquals(from, party.getValue("x") + "," + party.getValue("y"));
		assertEquals("dungeon", Gm.modeGet());
		assertTrue(new File("data/save.dat").exists());
	}

	// rats of 1 HP that cannot act, with a Healing Potion (item 8) and no chest; the gold (30 here) shared by the survivors
	@Test
	void victoryHandsOutTheItemAndGoldThenSavesInTheMaze() {
		List<MonsterModel> rats = encounter("0", "8", 0);
		TestGame.run(() -> rats.forEach(m -> {
			m.setValue("hp", 1);
			m.setValue("state", 1);
		}));
		long[] gold = new long[3];
		for (int i = 0; i < 3; i++) gold[i] = Gm.PC[Pcs[i]].getValueLong("gold");
		for (int r = 0; r < 20 && !won(); r++) round(FIGHT, FIGHT, FIGHT);
		Shown.clear();
		TestGame.key(VK_ENTER);
		read();
		assertFalse(Gm.BATTLE.getValueBoolean("battleMode"));
		assertEquals("dungeon", Gm.modeGet());
		assertTrue(Shown.get(0).contains(" found Potion."), Shown.toString());
		int pc = Pcs[0], slot = 0;
		while (Gm.PC[pc].getValue("item", slot) != 8) slot++;
		long got = Gm.PC[pc].getValueLong("gold") - gold[0];
		assertTrue(got > 0);
		for (int i = 0; i < 3; i++) assertEquals(got, Gm.PC[Pcs[i]].getValueLong("gold") - gold[i]);
		String save = Gm.fileCryptRead("data/save.dat");
		assertTrue(save.contains("Item[" + pc + "][" + slot + "] = 8"));
		assertTrue(save.contains("Gold[" + pc + "] = " + Gm.PC[pc].getValueLong("gold")));
	}
}
