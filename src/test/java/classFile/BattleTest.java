package classFile;

import static java.awt.event.KeyEvent.VK_ENTER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Encounter, opening, fight, a round with a monster's spell, victory on the shipped scenario; the monster spells that change the party.
class BattleTest {
	private static GameMode Gm;
	private static int Pc;
	private static String LordPattern; // the Crypt Lord's action pattern as shipped

	// a fighter with a party of its own, in the maze with the camp closed
	@BeforeAll
	static void partyInMaze() {
		Gm = TestGame.game();
		TestGame.idle();
		Pc = TestGame.party(0)[0];
		LordPattern = Gm.MONSTER_DATA[4].ACTION_PATTERN;
		TestGame.maze();
		assertEquals("dungeon", Gm.modeGet());
	}

	// the monsters of the encounter (slots in Gm.MONSTER)
	private static int[] encounter(String monster) {
		TestGame.run(() -> Gm.BATTLE.encounter(monster, "", 0, true, true, "", ""));
		int n = 0;
		while (n < Gm.MONSTER.length && Gm.MONSTER[n].getValue("hp") > 0) n++;
		int[] slots = new int[n];
		for (int i = 0; i < n; i++) slots[i] = i;
		assertTrue(n > 0);
		// opening message, then the command menu
		TestGame.key(VK_ENTER);
		return slots;
	}

	// Fight › first group, confirmed; the messages read until the next command menu or the victory
	private static void fightRound() {
		TestGame.key(VK_ENTER, VK_ENTER);
		for (int i = 0; i < 40 && Gm.PC[Pc].getValue("action", 0) != -1; i++) TestGame.key(VK_ENTER);
	}

	@Test
	void fighterKillsRatsForTheirExperience() {
		int[] rats = encounter("0");
		TestGame.run(() -> {
			for (int s : rats) {
				assertEquals(0, Gm.MONSTER[s].getValue("setMonster"));
				Gm.MONSTER[s].setValue("hp", 1);
			}
		});
		// a kill gives the fighter a mark and the battle the rat's exp ("20"); a rat that flees gives neither
		for (int round = 0; round < 10 && Gm.PC[Pc].getValueLong("marks") == 0; round++) fightRound();
		long kills = Gm.PC[Pc].getValueLong("marks");
		assertTrue(kills > 0);
		assertEquals(20L, Gm.MONSTER[rats[0]].getValueLong("exp"));
		assertEquals(20L * kills, Gm.BATTLE.getValueLong("getExp"));
	}

	@Test
	void paralysedMonstersDoNotActAndTakeHits() {
		int[] mons = encounter("4");
		TestGame.run(() -> {
			for (int s : mons) Gm.MONSTER[s].setValue("state", 1);
		});
		int lord = mons[0];
		int hpMax = Gm.MONSTER[lord].getValue("hpMax");
		int pcHp = Gm.PC[Pc].getValue("hp");
		for (int round = 0; round < 10 && Gm.MONSTER[lord].getValue("hp") == hpMax; round++) {
			fightRound();
			for (int s : mons) assertEquals(-1, Gm.MONSTER[s].getValue("action", 0));
			assertEquals(pcHp, Gm.PC[Pc].getValue("hp"));
		}
		assertTrue(Gm.MONSTER[lord].getValue("hp") < hpMax);
		assertTrue(Gm.BATTLE.getValueBoolean("battleMode"));
	}

	@Test
	void shamansFireboltHitsThePartyAndTheRoundEnds() {
		// shamans that do not flee (scenario: turn * 5 %)
		String run = Gm.MONSTER_RUN_PROB;
		Gm.MONSTER_RUN_PROB = "0";
		int[] shamans = encounter("1");
		boolean cast = false;
		for (int round = 0; round < 20 && !cast; round++) {
			TestGame.run(() -> {
				// up, awake (the fighter's blows may knock one out) and with the spell points that Guard and Mend also spend
				for (int s : shamans) {
					Gm.MONSTER[s].setValue("hp", 100);
					Gm.MONSTER[s].setValue("asleep", 0);
					Gm.MONSTER[s].setValue("mp", 2, 0, 3);
				}
				Gm.PC[Pc].setValue("hpMax", 999);
				Gm.PC[Pc].setValue("hp", 999);
			});
			// Fight › first group, confirmed; then the round's messages, noting a Firebolt (spell 200) among the monsters' actions
			TestGame.key(VK_ENTER, VK_ENTER);
			for (int i = 0; i < 40 && Gm.PC[Pc].getValue("action", 0) != -1; i++) {
				for (int s : shamans) cast |= Gm.MONSTER[s].getValue("action", 1) == 200;
				TestGame.key(VK_ENTER);
			}
			assertEquals(-1, Gm.PC[Pc].getValue("action", 0));
		}
		Gm.MONSTER_RUN_PROB = run;
		assertTrue(cast);
		assertTrue(Gm.PC[Pc].getValue("hp") < 999);
		assertTrue(Gm.BATTLE.getValueBoolean("battleMode"));
	}

	// the Crypt Lord alone (its followers held still) casting only the given spell from the second round on, the fighter parrying
	private static List<MonsterModel> lordCasting(int spell) {
		lordPattern("100,8," + spell);
		List<MonsterModel> mons = CommandTest.encounter("4", "", 0);
		TestGame.run(() -> {
			for (MonsterModel m : mons.subList(1, mons.size())) m.setValue("state", 1);
			Gm.PC[Pc].setValue("hpMax", 999);
			Gm.PC[Pc].setValue("hp", 999);
		});
		return mons;
	}

	@AfterEach
	void lordAsShipped() {
		lordPattern(LordPattern);
	}

	// the lord's action pattern is scenario data, final in MonsterDataModel
	private static void lordPattern(String pattern) {
		try {
			java.lang.reflect.Field f = MonsterDataModel.class.getDeclaredField("ACTION_PATTERN");
			f.setAccessible(true);
			f.set(Gm.MONSTER_DATA[4], pattern);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	// Hellfire: 1-3 fire damage at the end of the round it is cast in and of the next two, then no more
	@Test
	void hellfireBurnsTheFighterForItsRoundsOnly() {
		lordCasting(210);
		for (int r = 0; r < 10 && Gm.PC[Pc].getLength("cdTurn") == 0; r++) CommandTest.round(CommandTest.PARRY);
		assertEquals(1, Gm.PC[Pc].getLength("cdTurn"));
		lordPattern("100,2");
		for (int r = 0; r < 3; r++) {
			int hp = Gm.PC[Pc].getValue("hp");
			CommandTest.round(CommandTest.PARRY);
			assertEquals(r < 1 ? 1 : 0, Gm.PC[Pc].getLength("cdTurn"));
			assertEquals(r < 2, Gm.PC[Pc].getValue("hp") < hp);
		}
	}

	// Mind Drain: 1-3 of the fighter's spell points, and the message that says so
	@Test
	void mindDrainTakesTheFightersSpellPoints() {
		lordCasting(204);
		TestGame.run(() -> {
			Gm.PC[Pc].setValue("mpMax", 1, 0, 5);
			Gm.PC[Pc].setValue("mp", 1, 0, 5);
		});
		CommandTest.Shown.clear();
		for (int r = 0; r < 10 && Gm.PC[Pc].getValue("mp", 1, 0) == 5; r++) CommandTest.round(CommandTest.PARRY);
		assertTrue(Gm.PC[Pc].getValue("mp", 1, 0) < 5);
		String drained = Gm.replaceStr(Gm.DEFAULT_MESAGE.get("MP_DAMAGE"), "\\[target\\]", Gm.PC[Pc].getName());
		assertTrue(CommandTest.Shown.stream().anyMatch(s -> s.contains(drained)), CommandTest.Shown.toString());
	}

	// Unward on an elf (race spell cancel 5): no spell cancel until the battle ends, and no spell-point line
	@Test
	void unwardTakesTheSpellCancelForTheBattle() {
		TestGame.run(() -> {
			Gm.PC[Pc].setValue("race", 1);
			Gm.PC[Pc].check();
		});
		assertEquals(5, Gm.PC[Pc].getValue("spellCancel"));
		List<MonsterModel> mons = lordCasting(211);
		CommandTest.Shown.clear();
		for (int r = 0; r < 10 && Gm.PC[Pc].getValue("spellCancel") > 0; r++) CommandTest.round(CommandTest.PARRY);
		assertEquals(0, Gm.PC[Pc].getValue("spellCancel"));
		String drained = Gm.replaceStr(Gm.DEFAULT_MESAGE.get("MP_DAMAGE"), "\\[target\\]", Gm.PC[Pc].getName());
		assertFalse(CommandTest.Shown.stream().anyMatch(s -> s.contains(drained)), CommandTest.Shown.toString());
		CommandTest.round(CommandTest.PARRY);
		assertEquals(0, Gm.PC[Pc].getValue("spellCancel"));
		CommandTest.end(mons);
		assertEquals(5, Gm.PC[Pc].getValue("spellCancel"));
		TestGame.run(() -> {
			Gm.PC[Pc].setValue("race", 0);
			Gm.PC[Pc].check();
		});
	}
}
