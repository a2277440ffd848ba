package classFile;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Item use in camp, special power after Equip, battle item, breath.
class ItemTest {
	private static GameMode Gm;
	private static int F, D;

	// two fighters in the maze with the camp closed, the second of the breathing Dragonkin race (set with the program's setter; making one in town would be long)
	@BeforeAll
	static void partyInMaze() {
		Gm = TestGame.game();
		TestGame.idle();
		int[] pcs = TestGame.party(0, 0);
		F = pcs[0];
		D = pcs[1];
		TestGame.run(() -> {
			Gm.PC[D].setValue("race", 2);
			Gm.PC[D].check();
		});
		Gm.Dd.EncounterRate[0][1] = "0";
		TestGame.maze();
	}

	@BeforeEach
	void healed() {
		for (int pc : new int[] {F, D}) Gm.PC[pc].setValue("hp", Gm.PC[pc].getValue("hpMax"));
	}

	private static String msg(String key) {
		return Gm.DEFAULT_MESAGE.get(key);
	}

	private static String text() {
		return String.join("|", (String[]) TestGame.panel("Text"));
	}

	// the fighter's items set with the program's own setters (buying them would be long)
	private static void give(int... items) {
		TestGame.run(() -> {
			while (Gm.PC[F].getItemNum() > 0) Gm.PC[F].deleteItem(0);
			for (int i : items) Gm.PC[F].putItem(i, 1);
			Gm.PC[F].check();
		});
	}

	// ↓ until the cursor is on row (or party member) i, then Enter
	private static void at(int i) {
		for (int n = 0; n < 20 && Gm.FRAME.MP.getValue("select") != i; n++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
	}

	private static void choose(String row) {
		List<String> rows = Arrays.asList((String[]) TestGame.panel("SelectElement"));
		assertTrue(rows.contains(row), row + " not in " + rows);
		at(rows.indexOf(row));
	}

	// camp › Inspect › the fighter › a row of his menu
	private static void inspect(String row) {
		TestGame.key(VK_ESCAPE, VK_ENTER, VK_ENTER, VK_ENTER);
		assertEquals("campInspectMenu", TestGame.panel("SelectMode"));
		choose(row);
	}

	private static void leaveCamp() {
		for (int i = 0; i < 8 && !Gm.FRAME.MP.getValueStr("mode").equals(""); i++) TestGame.key(VK_ESCAPE);
		assertEquals("", Gm.FRAME.MP.getValueStr("mode"));
	}

	@Test
	void potionUsedInCampHealsTheChosenMemberAndIsUsedUp() {
		give(8);
		Gm.PC[D].setValue("hp", 1);
		inspect(msg("ITEM"));
		choose(msg("USE"));
		at(0);
		assertEquals("itemUsePcSel", Gm.FRAME.MP.getValueStr("mode"));
		at(1);
		assertTrue(Gm.PC[D].getValue("hp") > 1);
		assertTrue(text().contains(Gm.PC[D].getName() + " recovers " + (Gm.PC[D].getValue("hp") - 1) + " HP."), text());
		// break 100%: gone
		assertEquals(0, Gm.PC[F].getItemNum());
		TestGame.key(VK_ENTER);
		assertEquals("campInspectMenu", TestGame.panel("SelectMode"));
		leaveCamp();
	}

	// the chest tools (timing 3) do nothing in camp and are kept
	@Test
	void itemOfAnotherTimingDoesNothingInCamp() {
		give(11);
		inspect(msg("ITEM"));
		choose(msg("USE"));
		at(0);
		assertTrue(text().contains(msg("WHAT")), text());
		assertEquals(11, Gm.PC[F].getValue("item", 0));
		TestGame.key(VK_ENTER);
		assertEquals("campInspectItemUse", TestGame.panel("SelectMode"));
		leaveCamp();
	}

	// Equip with nothing to wear: every kind left at "none", then the amulet's power is offered
	@Test
	void amuletPowerInvokedAfterEquipLightsTheMaze() {
		give(9);
		PartyModel party = Gm.PARTY[Gm.getActiveParty()];
		party.setValueBoolean("light", false);
		inspect(msg("EQUIP"));
		for (int i = 0; i < 8 && !"campInspectSP".equals(TestGame.panel("SelectMode")); i++) TestGame.key(VK_ENTER);
		assertTrue(text().contains(Gm.replaceStr(msg("INVOKE_SP"), "\\[item\\]", "King's Amulet")), text());
		at(0);
		assertTrue(party.getValueBoolean("light"));
		assertEquals("campInspectMenu", TestGame.panel("SelectMode"));
		leaveCamp();
	}

	@Test
	void potionUsedInBattleHealsTheWoundedMember() {
		give(8);
		Gm.PC[D].setValue("hp", 1);
		List<MonsterModel> rats = CommandTest.encounter("0", "", 0);
		TestGame.run(() -> rats.forEach(m -> m.setValue("state", 1)));
		CommandTest.Shown.clear();
		CommandTest.choose(5);
		assertEquals("select/item", CommandTest.screen());
		TestGame.key(VK_ENTER);
		assertEquals("battleItemPcSel", Gm.FRAME.MP.getValueStr("mode"));
		at(1);
		CommandTest.round(CommandTest.PARRY);
		assertTrue(CommandTest.Shown.stream().anyMatch(s -> s.contains(Gm.PC[F].getName() + " uses Healing Potion.")), CommandTest.Shown.toString());
		assertTrue(Gm.PC[D].getValue("hp") > 1);
		assertEquals(0, Gm.PC[F].getItemNum());
		CommandTest.end(rats);
	}

	// level 1 Dragonkin: breath 1 (one monster of the group), 1 + lv / 5 breaths
	@Test
	void breathHurtsTheMonsterGroupAndUsesUpTheBreath() {
		List<MonsterModel> rats = CommandTest.encounter("0", "", 0);
		// rats that cannot act and outlast the breath (a won battle gives the breath back)
		TestGame.run(() -> rats.forEach(m -> {
			m.setValue("state", 1);
			m.setValue("hp", 100);
		}));
		assertEquals(1, Gm.PC[D].getValue("breathNum"));
		int hp = CommandTest.hp(rats);
		CommandTest.Shown.clear();
		CommandTest.round(CommandTest.PARRY, 3);
		assertTrue(CommandTest.hp(rats) < hp);
		assertEquals(0, Gm.PC[D].getValue("breathNum"));
		assertTrue(CommandTest.Shown.stream().anyMatch(s -> s.contains(Gm.PC[D].getName() + " breathes at ")), CommandTest.Shown.toString());
		CommandTest.round(CommandTest.PARRY, CommandTest.PARRY);
		assertFalse(CommandTest.Menus.get(1).contains(3));
		CommandTest.end(rats);
	}
}
