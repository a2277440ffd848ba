package classFile;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

// Spells cast through the camp and battle screens on the shipped scenario (the battles last).
@org.junit.jupiter.api.TestMethodOrder(org.junit.jupiter.api.MethodOrderer.OrderAnnotation.class)
class SpellEffectTest {
	private static GameMode Gm;
	private static int P, M;

	// a priest and a mage in the maze, each knowing its first spell (Heal, Flame) with 2 MP
	@BeforeAll
	static void partyInMaze() {
		Gm = TestGame.game();
		TestGame.idle();
		int[] pcs = TestGame.party(2, 1);
		P = pcs[0];
		M = pcs[1];
		TestGame.run(() -> {
			for (int[] k : new int[][] {{P, 1}, {M, 0}}) {
				Gm.PC[k[0]].setSpell(k[1], 0, 0, true);
				Gm.PC[k[0]].setValue("mpMax", k[1], 0, 2);
				Gm.PC[k[0]].setValue("mp", k[1], 0, 2);
			}
		});
		// no random battle on the entry floor while the camp is used
		Gm.Dd.EncounterRate[0][1] = "0";
		TestGame.maze();
	}


	private static List<String> rows() {
		return Arrays.asList((String[]) TestGame.panel("SelectElement"));
	}

	// the cursor put on row i of the shown menu (or on party member i), then Enter
	private static void at(int i) {
		TestGame.run(() -> {
			try {
				for (String f : Gm.FRAME.MP.getValueStr("mode").equals("select") ? new String[] {"Select", "Select2"} : new String[] {"Select"}) {
					java.lang.reflect.Field fl = MainPanel.class.getDeclaredField(f);
					fl.setAccessible(true);
					fl.setInt(Gm.FRAME.MP, i);
				}
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		TestGame.key(VK_ENTER);
	}

	// camp › Inspect › the member › menu
	private static void inspect(int pc) {
		TestGame.key(VK_ESCAPE, VK_ENTER);
		at(Gm.PARTY[Gm.getActiveParty()].getMemberForPc(pc));
		TestGame.key(VK_ENTER);
		assertEquals("campInspectMenu", TestGame.panel("SelectMode"));
	}

	// back from the inspect menu to the maze view
	private static void leaveCamp() {
		for (int i = 0; i < 8 && !Gm.FRAME.MP.getValueStr("mode").equals(""); i++) TestGame.key(VK_ESCAPE);
	}

	// the mage knows the spell of its kind, with 9 MP at the spell's level
	private static void mageLearns(int lv, int slot) {
		TestGame.run(() -> {
			Gm.PC[M].setSpell(0, lv, slot, true);
			Gm.PC[M].setValue("mpMax", 0, lv, 9);
			Gm.PC[M].setValue("mp", 0, lv, 9);
		});
	}

	private static void standAt(int x, int y, int dir) {
		TestGame.run(() -> {
			Gm.PARTY[Gm.getActiveParty()].setValue("x", x);
			Gm.PARTY[Gm.getActiveParty()].setValue("y", y);
			Gm.PARTY[Gm.getActiveParty()].setValue("direction", dir);
			Gm.DUNGEON.viewSet();
		});
	}

	@Test
	void healCastInCampRaisesHitPointsAndSpendsMp() {
		TestGame.run(() -> {
			Gm.PC[M].setValue("hpMax", 20);
			Gm.PC[M].setValue("hp", 1);
		});
		inspect(P);
		at(rows().indexOf(Gm.DEFAULT_MESAGE.get("CAST")));
		// level 1 of the priest's kind, Heal, then the mage as its target
		TestGame.key(VK_ENTER, VK_ENTER);
		assertEquals("selectSpellPcSel", Gm.FRAME.MP.getValueStr("mode"));
		at(Gm.PARTY[Gm.getActiveParty()].getMemberForPc(M));
		assertTrue(Gm.PC[M].getValue("hp") > 1);
		assertEquals(1, Gm.PC[P].getValue("mp", 1, 0));
		// the result stays shown until a key, then the inspect menu is back
		assertTrue(Gm.SPELL_EF.getValueBoolean("spellMode"));
		TestGame.key(VK_ENTER);
		assertFalse(Gm.SPELL_EF.getValueBoolean("spellMode"));
		assertEquals("campInspectMenu", TestGame.panel("SelectMode"));
		leaveCamp();
	}

	@Test
	void noSpellCanBeCastOnAnAntiMagicSquare() {
		// B1 (1,2) is "c,2"
		standAt(1, 2, 0);
		assertEquals("c,2", Gm.DUNGEON.getNowSpace());
		inspect(P);
		assertFalse(rows().contains(Gm.DEFAULT_MESAGE.get("CAST")), rows().toString());
		leaveCamp();
		standAt(1, 0, 0);
	}

	// Levitate (flying over pits, chutes, spinners and shafts for 100 steps) cast in camp: the party walks onto B1's pit (6,1) three times unhurt
	@Test
	void levitateCastInCampCarriesThePartyOverAPit() {
		mageLearns(2, 1);
		inspect(M);
		at(rows().indexOf(Gm.DEFAULT_MESAGE.get("CAST")));
		// level 3 of the mage's kind, Levitate
		TestGame.key(VK_RIGHT, VK_RIGHT, VK_ENTER, VK_ENTER);
		leaveCamp();
		int hp = Gm.PC[P].getValue("hp") + Gm.PC[M].getValue("hp");
		for (int i = 0; i < 3; i++) {
			standAt(5, 1, 1);
			TestGame.key(VK_UP);
			assertEquals(Gm.DEFAULT_MESAGE.get("PIT"), Gm.FRAME.MP.getValueStr("aLine"));
		}
		assertEquals(hp, Gm.PC[P].getValue("hp") + Gm.PC[M].getValue("hp"));
		assertEquals(97, Gm.PARTY[Gm.getActiveParty()].getValue("flying"));
		standAt(1, 0, 0);
	}

	// Bless (AC -2 and hit +2 for 20 steps) cast in camp on the mage
	@Test
	void blessCastInCampHelpsOneMemberForItsSteps() {
		TestGame.run(() -> {
			Gm.PC[P].setSpell(1, 0, 2, true);
			Gm.PC[P].setValue("mp", 1, 0, 2);
		});
		int ac = Gm.PC[M].getValue("ac2"), hit = Gm.PC[M].getValue("hit");
		inspect(P);
		at(rows().indexOf(Gm.DEFAULT_MESAGE.get("CAST")));
		// level 1, Bless (slot 2), then the mage
		TestGame.key(VK_ENTER);
		while (Gm.PC[P].getLearnedSpell(1, 0, 1)[((int[]) TestGame.panel("SpellSel"))[3]] != 2) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
		at(Gm.PARTY[Gm.getActiveParty()].getMemberForPc(M));
		leaveCamp();
		for (int step = 0; step < 20; step++) {
			assertEquals(ac - 2, Gm.PC[M].getValue("ac2"));
			assertEquals(hit + 2, Gm.PC[M].getValue("hit"));
			standAt(0, 3, 0);
			TestGame.key(VK_UP);
		}
		assertEquals(ac, Gm.PC[M].getValue("ac2"));
		assertEquals(hit, Gm.PC[M].getValue("hit"));
		standAt(1, 0, 0);
		TestGame.run(() -> Gm.PC[P].setValue("mp", 1, 0, 2));
	}

	// Detect (identify 30, preemptive 20, secret doors 2, locks -2) cast in camp; a surprise then rolls the preemptive bonus on the first group, not on group 20
	@Test
	@Order(Integer.MAX_VALUE - 2)
	void detectCastInCampThenASurpriseOpensTheBattle() {
		mageLearns(1, 2);
		inspect(M);
		at(rows().indexOf(Gm.DEFAULT_MESAGE.get("CAST")));
		// level 2 of the mage's kind, Detect
		TestGame.key(VK_RIGHT, VK_ENTER, VK_ENTER);
		leaveCamp();
		assertEquals(20, Gm.PARTY[Gm.getActiveParty()].getValue("preemptive"));
		String surprise = Gm.SURPRISE_PROB;
		Gm.SURPRISE_PROB = "100";
		TestGame.run(() -> Gm.BATTLE.encounter("0", "", 0, true, false, "", ""));
		Gm.SURPRISE_PROB = surprise;
		assertTrue(Gm.BATTLE.getValueBoolean("battleMode"));
	}

	// Bless cast in battle on the mage: AC -2 for that battle (the bt_ layer), no count left to the maze
	@Test
	@Order(Integer.MAX_VALUE - 1)
	void blessCastInBattleLastsTheBattle() {
		TestGame.run(() -> {
			Gm.PC[P].setSpell(1, 0, 2, true);
			Gm.PC[P].setValue("mp", 1, 0, 2);
		});
		List<MonsterModel> rats = CommandTest.encounter("0", "", 0);
		TestGame.run(() -> rats.forEach(m -> m.setValue("state", 1)));
		int ac = Gm.PC[M].getValue("ac2");
		// the priest casts Bless (level 1) on the mage, the mage parries
		at(rows().indexOf(Gm.DEFAULT_MESAGE.get("BATTLE_SPELL")));
		TestGame.key(VK_ENTER);
		while (Gm.PC[P].getLearnedSpell(1, 0, 2)[((int[]) TestGame.panel("SpellSel"))[3]] != 2) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
		at(Gm.PARTY[Gm.getActiveParty()].getMemberForPc(M));
		at(rows().indexOf(Gm.DEFAULT_MESAGE.get("BATTLE_PARRY")));
		CommandTest.read();
		assertEquals(ac - 2, Gm.PC[M].getValue("ac2"));
		assertEquals(0, Gm.PC[M].getValue("protect"));
		CommandTest.end(rats);
		assertEquals(ac, Gm.PC[M].getValue("ac2"));
	}

	// Choke (breath, spells and calls sealed, here for 9 rounds) cast on Swamp Vipers: a viper sealed at a round's start does not breathe in it
	@Test
	@Order(Integer.MAX_VALUE - 1)
	void chokeInBattleStopsTheVipersBreath() {
		String turns = Gm.ASLEEP;
		Gm.ASLEEP = "9";
		mageLearns(1, 3);
		List<MonsterModel> vipers = CommandTest.encounter("3", "", 0);
		int watched = 0;
		for (int round = 0; round < 12 && watched < 3; round++) {
			List<MonsterModel> sealed = new java.util.ArrayList<>();
			TestGame.run(() -> {
				for (int pc : new int[] {P, M}) {
					Gm.PC[pc].setValue("hpMax", 999);
					Gm.PC[pc].setValue("hp", 999);
				}
				for (MonsterModel v : Gm.MONSTER) if (v.getValue("hp") > 0 && v.getValue("noBreath") > 0) sealed.add(v);
			});
			// the priest parries; the mage casts Choke (level 2) until a viper is sealed, then parries
			at(rows().indexOf(Gm.DEFAULT_MESAGE.get("BATTLE_PARRY")));
			if (sealed.isEmpty()) {
				at(rows().indexOf(Gm.DEFAULT_MESAGE.get("BATTLE_SPELL")));
				TestGame.key(VK_RIGHT);
				for (int i = 0; i < 6 && Gm.PC[M].getValue("action", 0) == -1; i++) TestGame.key(VK_ENTER);
			} else {
				at(rows().indexOf(Gm.DEFAULT_MESAGE.get("BATTLE_PARRY")));
				watched++;
			}
			// the monsters' actions are chosen once the orders are confirmed
			for (int i = 0; i < 40 && Gm.PC[M].getValue("action", 0) != -1; i++) {
				TestGame.key(VK_ENTER);
				for (MonsterModel v : sealed) assertTrue(v.getValue("action", 0) != 1);
			}
		}
		Gm.ASLEEP = turns;
		assertEquals(3, watched);
		// the battle ended (a viper's bite may have put the priest to sleep, behind the mage, until it ends)
		CommandTest.end(vipers);
	}

	@Test
	@org.junit.jupiter.api.Order(Integer.MAX_VALUE)
	void flameInBattleLowersTheRatsHitPoints() {
		TestGame.run(() -> Gm.BATTLE.encounter("0", "", 0, true, true, "", ""));
		int[] hp = {0};
		TestGame.run(() -> {
			// the rats (of every group) held still so that none flees before the spell
			for (MonsterModel rat : Gm.MONSTER) {
				if (rat.getValue("hp") > 0) rat.setValue("state", 1);
				hp[0] += Math.max(0, rat.getValue("hp"));
			}
		});
		TestGame.key(VK_ENTER);
		// the priest parries, the mage casts Flame on the only group
		at(rows().indexOf(Gm.DEFAULT_MESAGE.get("BATTLE_PARRY")));
		at(rows().indexOf(Gm.DEFAULT_MESAGE.get("BATTLE_SPELL")));
		// level, spell, and the group when a second group of rats came
		for (int i = 0; i < 6 && Gm.PC[M].getValue("action", 0) == -1; i++) TestGame.key(VK_ENTER);
		for (int i = 0; i < 40 && Gm.PC[M].getValue("action", 0) != -1; i++) TestGame.key(VK_ENTER);
		int left = 0;
		for (MonsterModel rat : Gm.MONSTER) left += Math.max(0, rat.getValue("hp"));
		assertTrue(left < hp[0], left + " of " + hp[0]);
		assertEquals(1, Gm.PC[M].getValue("mp", 0, 0));
	}
}
