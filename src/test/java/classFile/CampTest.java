package classFile;

import static java.awt.event.KeyEvent.VK_A;
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// Camp, inspect and the maze sub-menu on the shipped scenario; Quit runs last.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CampTest {
	private static GameMode Gm;
	private static int F, M, T;

	// fighter, mage and thief in one party, in the maze with the camp closed, each test ending there
	@BeforeAll
	static void partyInMaze() {
		Gm = TestGame.game();
		TestGame.idle();
		int[] pcs = TestGame.party(0, 1, 3);
		F = pcs[0];
		M = pcs[1];
		T = pcs[2];
		// no random encounters on B1, which would cut into the key sequences
		Gm.Dd.EncounterRate[0][1] = "0";
		TestGame.maze();
		assertEquals("dungeon", Gm.modeGet());
	}

	// no items before each test
	@BeforeEach
	void noItems() {
		for (int pc : new int[] {F, M, T}) give(pc);
	}


	private static String text() {
		return String.join("|", (String[]) TestGame.panel("Text"));
	}

	private static List<String> rows() {
		return Arrays.asList((String[]) TestGame.panel("SelectElement"));
	}

	private static String msg(String key) {
		return Gm.DEFAULT_MESAGE.get(key);
	}

	// the screen as it is now, drawn as Swing draws it
	private static void paint() {
		TestGame.run(() -> {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Math.max(1, Gm.FRAME.MP.getWidth()), Math.max(1, Gm.FRAME.MP.getHeight()), java.awt.image.BufferedImage.TYPE_INT_RGB);
			Gm.FRAME.MP.paint(img.getGraphics());
		});
	}

	private static int party() {
		return Gm.getActiveParty();
	}

	// items set with the program's own setters (buying them would be long)
	private static void give(int pc, int... items) {
		TestGame.run(() -> {
			while (Gm.PC[pc].getItemNum() > 0) Gm.PC[pc].deleteItem(0);
			for (int i : items) Gm.PC[pc].putItem(i, 1);
			Gm.PC[pc].check();
		});
	}

	// the party put on a cell of B1 (walking there would meet random encounters)
	private static void standAt(int x, int y, int dir) {
		TestGame.run(() -> {
			Gm.PARTY[party()].setValue("x", x);
			Gm.PARTY[party()].setValue("y", y);
			Gm.PARTY[party()].setValue("direction", dir);
			Gm.DUNGEON.viewSet();
		});
	}

	// camp › Inspect › member at the given position › menu
	private static void inspectMenu(int pos) {
		TestGame.key(VK_ESCAPE, VK_ENTER);
		for (int i = 0; i < pos; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER, VK_ENTER);
		assertEquals("campInspectMenu", TestGame.panel("SelectMode"));
	}

	// a row of the shown menu, chosen
	private static void choose(String row) {
		int i = rows().indexOf(row);
		assertTrue(i >= 0, row + " not in " + rows());
		at(i);
	}

	// ↓ until the cursor is on row (or party member) i, then Enter
	private static void at(int i) {
		for (int n = 0; n < 20 && Gm.FRAME.MP.getValue("select") != i; n++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
	}

	// from the inspect menu back to the maze view
	private static void leaveInspect() {
		for (int i = 0; i < 8 && !Gm.FRAME.MP.getValueStr("mode").equals(""); i++) TestGame.key(VK_ESCAPE);
		assertEquals("", Gm.FRAME.MP.getValueStr("mode"));
	}

	@Test
	void campShowsItsRowsAndLeavingSavesAndReturnsToTheMaze() {
		File save = new File("data/save.dat");
		TestGame.key(VK_ESCAPE);
		assertEquals(msg("CAMP"), Gm.FRAME.MP.getValueStr("location"));
		assertEquals(List.of(msg("CAMP_INSPECT"), msg("CAMP_REORDER"), msg("CAMP_LEAVE")), rows());
		assertTrue(save.setLastModified(0));
		TestGame.key(VK_DOWN, VK_DOWN, VK_ENTER);
		assertEquals("", Gm.FRAME.MP.getValueStr("location"));
		assertEquals("", Gm.FRAME.MP.getValueStr("mode"));
		assertTrue(save.lastModified() > 0);
	}

	@Test
	void reorderPutsMembersInTheOrderChosen() {
		int p = party();
		// thief first; the cursor then moves on to the next member not placed
		TestGame.key(VK_ESCAPE, VK_DOWN, VK_ENTER, VK_DOWN, VK_DOWN, VK_ENTER, VK_ENTER, VK_ENTER);
		assertArrayEquals(new int[] {T, F, M}, new int[] {Gm.PARTY[p].getMember(0), Gm.PARTY[p].getMember(1), Gm.PARTY[p].getMember(2)});
		assertEquals("camp", TestGame.panel("SelectMode"));
		// back: fighter, mage, thief
		TestGame.key(VK_DOWN, VK_ENTER, VK_DOWN, VK_ENTER, VK_ENTER, VK_ENTER, VK_ESCAPE);
		assertArrayEquals(new int[] {F, M, T}, new int[] {Gm.PARTY[p].getMember(0), Gm.PARTY[p].getMember(1), Gm.PARTY[p].getMember(2)});
	}

	@Test
	void inspectShowsEachSheetAndTheMenuOfThatMember() {
		give(T);
		TestGame.run(() -> {
			Gm.PC[F].setValueLong("gold", 10);
			Gm.PC[M].setValueLong("gold", 5);
			Gm.PC[T].setValueLong("gold", 1);
		});
		TestGame.key(VK_ESCAPE, VK_ENTER, VK_ENTER);
		assertEquals("status", Gm.DUNGEON.getValueStr("mode"));
		paint();
		TestGame.key(VK_RIGHT);
		paint();
		TestGame.key(VK_ENTER);
		assertEquals(List.of(msg("CAST"), msg("ITEM"), msg("POOL_GOLD"), msg("READ"), msg("ABILITY"), msg("LEAVE")), rows());
		// → the thief, who has no spells and no items, pools the party's gold
		TestGame.key(VK_RIGHT);
		assertEquals(List.of(msg("ITEM"), msg("POOL_GOLD"), msg("ABILITY"), msg("LEAVE")), rows());
		choose(msg("POOL_GOLD"));
		assertEquals(16L, Gm.PC[T].getValueLong("gold"));
		assertEquals(0L, Gm.PC[F].getValueLong("gold") + Gm.PC[M].getValueLong("gold"));
		leaveInspect();
	}

	@Test
	void readSpellsListsTheLearnedSpellsAndSpendsNothing() {
		int mp = Gm.PC[M].getValue("mp", 0, 0);
		inspectMenu(1);
		choose(msg("READ"));
		assertEquals("selectSpellLv", Gm.FRAME.MP.getValueStr("mode"));
		paint();
		TestGame.key(VK_ENTER);
		assertEquals("selectSpell", Gm.FRAME.MP.getValueStr("mode"));
		paint();
		TestGame.key(VK_ENTER, VK_ESCAPE, VK_ESCAPE);
		assertEquals(mp, Gm.PC[M].getValue("mp", 0, 0));
		assertEquals("campInspectMenu", TestGame.panel("SelectMode"));
		leaveInspect();
	}

	@Test
	void abilityViewOpensAndEnterClosesIt() {
		inspectMenu(0);
		choose(msg("ABILITY"));
		assertTrue(Gm.FRAME.MP.getValueBoolean("viewAbility"));
		paint();
		TestGame.key(VK_ENTER);
		assertFalse(Gm.FRAME.MP.getValueBoolean("viewAbility"));
		assertEquals("campInspectMenu", TestGame.panel("SelectMode"));
		leaveInspect();
	}

	@Test
	void itemInspectDescribesOnlyIdentifiedItems() {
		give(F, 1, 3);
		TestGame.run(() -> Gm.PC[F].setValue("itemDecided", 1, 0));
		// on the c,2 cell items cannot be used, so the item menu offers Inspect
		standAt(1, 2, 0);
		inspectMenu(0);
		choose(msg("ITEM"));
		choose(msg("INSPECT"));
		assertEquals("dungeonItem", TestGame.panel("SelLinkComment"));
		assertArrayEquals(new int[] {1, -1}, (int[]) TestGame.panel("SelLinkList"));
		paint();
		TestGame.key(VK_DOWN);
		paint();
		// back on the start cell (stairs, where leaving the camp rolls no encounter)
		TestGame.run(() -> {
			Gm.PARTY[party()].setValue("x", 1);
			Gm.PARTY[party()].setValue("y", 0);
		});
		leaveInspect();
	}

	@Test
	void tradeMovesUnequippedItemsToThePartner() {
		give(F, 1, 5);
		TestGame.run(() -> Gm.PC[F].setValue("equip", 0, 1));
		inspectMenu(0);
		choose(msg("ITEM"));
		choose(msg("TRADE"));
		assertEquals("itemTrade", Gm.FRAME.MP.getValueStr("mode"));
		paint();
		// the cap goes to the mage; the equipped sword stays
		TestGame.key(VK_ENTER, VK_ENTER);
		assertEquals(1, Gm.PC[F].getItemNum());
		assertEquals(1, Gm.PC[F].getValue("item", 0));
		assertEquals(5, Gm.PC[M].getValue("item", 0));
		leaveInspect();
	}

	@Test
	void dropRemovesAnItemButNotAnEquippedOrCursedOne() {
		give(F, 1, 10, 5);
		TestGame.run(() -> {
			Gm.PC[F].setValue("equip", 0, 1);
			Gm.PC[F].setValue("equip", 1, 2);
		});
		inspectMenu(0);
		choose(msg("ITEM"));
		choose(msg("DROP"));
		at(2);
		assertEquals(2, Gm.PC[F].getItemNum());
		at(0);
		assertTrue(text().contains(msg("EQUIPED")), text());
		TestGame.key(VK_ENTER);
		at(1);
		assertTrue(text().contains(msg("CURSED")), text());
		TestGame.key(VK_ENTER);
		assertEquals(2, Gm.PC[F].getItemNum());
		leaveInspect();
	}

	@Test
	void identifyNamesTheItemOrFailsOrCursesItsOwner() {
		give(M, 1, 10);
		TestGame.run(() -> Gm.PC[M].setValue("itemDecided", 1, 0));
		inspectMenu(1);
		choose(msg("ITEM"));
		choose(msg("IDENTIFY"));
		// the cursor starts on the unidentified blade, and comes back to it after each try
		// the odds are rolled: each answer must match what happened to the blade
		for (int i = 0; i < 40 && Gm.PC[M].getValue("itemDecided", 1) == 0; i++) {
			int equip = Gm.PC[M].getValue("equip", 1);
			assertEquals(1, Gm.FRAME.MP.getValue("select"));
			TestGame.key(VK_ENTER);
			String t = text();
			if (t.contains(msg("IDENTIFIED"))) {
				assertEquals(1, Gm.PC[M].getValue("itemDecided", 1));
			} else if (t.contains(msg("NOT_HAVE_A_CLUE"))) {
				assertEquals(equip, Gm.PC[M].getValue("equip", 1));
			} else {
				assertTrue(t.contains(msg("CURSED")), t);
				assertEquals(2, Gm.PC[M].getValue("equip", 1));
			}
			TestGame.key(VK_ENTER);
		}
		assertEquals(1, Gm.PC[M].getValue("itemDecided", 1));
		assertEquals("campInspectItem", TestGame.panel("SelectMode"));
		leaveInspect();
	}

	// an item already known, chosen on the last row, sends the cursor round to the unknown one
	@Test
	void identifyOnAKnownLastItemGoesBackToTheUnknownOne() {
		give(M, 10, 1);
		TestGame.run(() -> Gm.PC[M].setValue("itemDecided", 0, 0));
		inspectMenu(1);
		choose(msg("ITEM"));
		choose(msg("IDENTIFY"));
		at(1);
		assertEquals("campInspectItemUse", TestGame.panel("SelectMode"));
		assertEquals(0, Gm.FRAME.MP.getValue("select"));
		assertEquals(0, Gm.PC[M].getValue("itemDecided", 0));
		leaveInspect();
	}

	@Test
	void sortPutsItemsInTheChosenOrderWithTheirFlags() {
		give(F, 1, 5, 7);
		TestGame.run(() -> {
			Gm.PC[F].setValue("equip", 0, 1);
			Gm.PC[F].setValue("itemDecided", 1, 0);
		});
		inspectMenu(0);
		choose(msg("ITEM"));
		choose(msg("SORTING"));
		// boots, then the cursor goes on to the sword, then the cap
		TestGame.key(VK_DOWN, VK_DOWN, VK_ENTER, VK_ENTER, VK_ENTER);
		assertEquals(List.of(7, 1, 5), List.of(Gm.PC[F].getValue("item", 0), Gm.PC[F].getValue("item", 1), Gm.PC[F].getValue("item", 2)));
		assertEquals(1, Gm.PC[F].getValue("equip", 1));
		assertEquals(0, Gm.PC[F].getValue("itemDecided", 2));
		assertEquals("campInspectItem", TestGame.panel("SelectMode"));
		leaveInspect();
	}

	// Equip from the inspect menu: the weapon row i, then "none" for every other kind but the shield row given
	private static void equip(int weapon, int shield) {
		choose(msg("EQUIP"));
		at(weapon);
		for (int i = 0; i < 8 && !"campInspectMenu".equals(TestGame.panel("SelectMode")); i++) {
			if (text().contains(msg("SHIELD"))) at(shield);
			else TestGame.key(VK_ENTER);
		}
		assertEquals("campInspectMenu", TestGame.panel("SelectMode"));
	}

	@Test
	void equipTakesOneItemPerKindTwoHandsDropTheShieldAndACurseHolds() {
		give(F, 1, 2, 4, 10);
		inspectMenu(0);
		int ac = Gm.PC[F].getValue("ac");
		// weapon rows: sword, axe, blade, none; shield rows: buckler, none
		equip(0, 0);
		assertEquals(List.of(1, 0, 1, 0), List.of(Gm.PC[F].getValue("equip", 0), Gm.PC[F].getValue("equip", 1), Gm.PC[F].getValue("equip", 2), Gm.PC[F].getValue("equip", 3)));
		assertTrue(Gm.PC[F].getValue("ac") < ac);
		// the two-handed axe drops the buckler and skips the shield step
		equip(1, 0);
		assertEquals(List.of(0, 1, 0, 0), List.of(Gm.PC[F].getValue("equip", 0), Gm.PC[F].getValue("equip", 1), Gm.PC[F].getValue("equip", 2), Gm.PC[F].getValue("equip", 3)));
		assertEquals(ac, Gm.PC[F].getValue("ac"));
		// the blade curses its owner, and then no other weapon can be taken
		equip(2, 1);
		assertEquals(2, Gm.PC[F].getValue("equip", 3));
		assertEquals(0, Gm.PC[F].getValue("equip", 1));
		equip(0, 1);
		assertEquals(List.of(0, 0, 0, 2), List.of(Gm.PC[F].getValue("equip", 0), Gm.PC[F].getValue("equip", 1), Gm.PC[F].getValue("equip", 2), Gm.PC[F].getValue("equip", 3)));
		leaveInspect();
	}

	@Test
	void searchFindsTheSecretDoorOnceAndNoDoorInAWall() {
		int d = Gm.DUNGEON.getValue("dungeonNumber");
		// B1 (3,3) facing east: the secret door 3,1,0
		standAt(3, 3, 1);
		TestGame.key(VK_A);
		assertEquals(List.of(msg("SUB_SEARCH_DOOR"), msg("SUB_PICK"), msg("SUB_SEARCH_PC"), msg("REMOVE"), msg("SUB_QUIT"), msg("LEAVE")), rows());
		TestGame.key(VK_ENTER);
		assertTrue(text().contains(msg("FOUND_DOOR")), text());
		assertTrue(Gm.DUNGEON.getValueBoolean("secretDoor", d, 1, 0));
		assertTrue(Gm.Sd.SecretDoor[d][1][0]);
		TestGame.key(VK_ENTER, VK_ENTER);
		assertTrue(text().contains(msg("BE_DOOR")), text());
		TestGame.key(VK_ENTER, VK_ESCAPE);
		standAt(1, 0, 2);
		TestGame.key(VK_A, VK_ENTER);
		assertTrue(text().contains(msg("NO_DOOR")), text());
		TestGame.key(VK_ENTER, VK_ESCAPE);
		standAt(1, 0, 0);
		assertEquals("", Gm.FRAME.MP.getValueStr("mode"));
	}

	@Test
	void pickingOpensTheLockedDoorAndThenFindsItOpen() {
		int d = Gm.DUNGEON.getValue("dungeonNumber");
		// B1 (4,5) facing east: the locked door 6,1,1
		standAt(4, 5, 1);
		for (int i = 0; i < 40 && !Gm.DUNGEON.getValueBoolean("lockedDoor", d, 1, 1); i++) {
			TestGame.key(VK_A, VK_DOWN, VK_ENTER);
			at(2);
			String t = text();
			assertTrue(t.contains(msg("UNLOCK")) || t.contains(msg("BLUNDER")), t);
			TestGame.key(VK_ENTER, VK_ESCAPE);
		}
		assertTrue(Gm.Sd.LockedDoor[d][1][1]);
		TestGame.key(VK_A, VK_DOWN, VK_ENTER);
		assertTrue(text().contains(msg("DOOR_UNLOCKED")), text());
		TestGame.key(VK_ENTER, VK_ESCAPE);
		standAt(1, 0, 0);
	}

	@Test
	void splitOffMemberStaysOnTheCellAndSearchFindsThem() {
		int p = party();
		TestGame.key(VK_A);
		choose(msg("SUB_SEARCH_PC"));
		assertTrue(text().contains(msg("PC_SEARCHING_NO_ONE")), text());
		TestGame.key(VK_ENTER);
		choose(msg("REMOVE"));
		at(2);
		int q = Gm.PC[T].getValue("party");
		assertTrue(q >= 0 && q != p);
		assertEquals(2, Gm.PARTY[p].getMemberNum());
		for (String k : new String[] {"dungeonNumber", "floor", "x", "y", "direction"}) assertEquals(Gm.PARTY[p].getValue(k), Gm.PARTY[q].getValue(k), k);
		TestGame.key(VK_ESCAPE);
		choose(msg("SUB_SEARCH_PC"));
		assertTrue(text().contains(msg("PC_FOUND")), text());
		assertEquals("pcSearch", TestGame.panel("SelectMode"));
		TestGame.key(VK_ENTER);
		assertEquals(List.of(F, M, T), List.of(Gm.PARTY[p].getMember(0), Gm.PARTY[p].getMember(1), Gm.PARTY[p].getMember(2)));
		assertEquals(0, Gm.PARTY[q].getMemberNum());
		TestGame.key(VK_ESCAPE);
		assertEquals("", Gm.FRAME.MP.getValueStr("mode"));
	}

	@Test
	@Order(Integer.MAX_VALUE - 1)
	void searchDoesNotTakeAnyoneIntoAFullParty() {
		TestGame.key(VK_A);
		choose(msg("REMOVE"));
		at(2);
		TestGame.key(VK_ESCAPE, VK_ESCAPE);
		// four more members made by the program (hiring them in town would be long): six in the party
		TestGame.party(0, 0, 0, 0);
		TestGame.key(VK_A);
		choose(msg("SUB_SEARCH_PC"));
		TestGame.key(VK_ENTER);
		assertTrue(text().contains(msg("PARTY_FULL")), text());
		assertEquals(6, Gm.PARTY[party()].getMemberNum());
		assertTrue(Gm.PC[T].getValue("party") != party());
		TestGame.key(VK_ENTER, VK_ESCAPE);
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void quitReturnsToTownAndLeavesThePartyInTheMaze() {
		int p = party();
		File save = new File("data/save.dat");
		assertTrue(save.setLastModified(0));
		TestGame.key(VK_A);
		choose(msg("SUB_QUIT"));
		assertEquals("town", Gm.modeGet());
		assertTrue(save.lastModified() > 0);
		assertEquals(1, Gm.PARTY[p].getValue("floor"));
		assertEquals(6, Gm.PARTY[p].getMemberNum());
		assertTrue(Gm.getActiveParty() != p);
	}
}
