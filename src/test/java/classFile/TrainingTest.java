package classFile;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Training ground in/out, inspect, delete, initialise all, rename, change class, sort.
class TrainingTest {
	private static GameMode Gm;

	@BeforeAll
	static void start() {
		Gm = TestGame.game();
		TestGame.idle();
	}

	// every test starts and ends on the castle-town menu
	@AfterEach
	void backToTown() {
		for (int i = 0; i < 8 && !Gm.TOWN.modeGet().equals("castleTown"); i++) TestGame.key(VK_ESCAPE);
	}

	// castle town › Edge of Town › Training ground › the given row of its menu
	private static void training(int row) {
		TestGame.key(VK_ESCAPE, VK_DOWN, VK_DOWN, VK_ENTER);
		for (int i = 0; i < row; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
	}

	// chooses a row of the roster list (the list does not wrap)
	private static void pick(int row) {
		for (int i = 0; i < Gm.getPcMax(); i++) TestGame.key(VK_UP);
		for (int i = 0; i < row; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
	}


	// a message of the given key is on the screen
	private static boolean shown(String key) throws Exception {
		return Arrays.asList((String[]) TestGame.panel("Text")).contains(Gm.DEFAULT_MESAGE.get(key));
	}

	private static String[] roster() {
		String[] names = new String[Gm.getPcMax()];
		for (int i = 0; i < names.length; i++) names[i] = Gm.PC[Gm.getPcNum(i)].getName();
		return names;
	}

	@Test
	void enteringDissolvesThePartyAndLeavingSavesAndPicksOne() {
		int[] pcs = TestGame.party(0, 1);
		int party = Gm.getActiveParty();
		new File("data/save.dat").delete();
		TestGame.key(VK_ESCAPE, VK_DOWN, VK_DOWN, VK_ENTER);
		assertEquals("training", Gm.TOWN.modeGet());
		assertEquals(0, Gm.PARTY[party].getMemberNum());
		assertEquals(-1, Gm.PC[pcs[0]].getValue("party"));
		TestGame.key(VK_ESCAPE);
		assertEquals("edgeOfTown", Gm.TOWN.modeGet());
		assertEquals(Gm.checkActiveParty(), Gm.getActiveParty());
		assertTrue(new File("data/save.dat").exists());
	}

	@Test
	void inspectShowsEachSheetAndItsMenu() throws Exception {
		int[] pcs = TestGame.party(0, 1);
		training(1);
		int row = Gm.getPcNumForPc(pcs[0]);
		pick(row);
		assertEquals(row, TestGame.panel("StatusPc"));
		TestGame.key(VK_RIGHT);
		assertEquals(row + 1, TestGame.panel("StatusPc"));
		// ↵ opens the inspect menu of the one shown (the mage): Read first, no item rows here; Esc back to the sheet
		TestGame.key(VK_ENTER);
		java.util.List<String> menu = Arrays.asList((String[]) TestGame.panel("SelectElement"));
		assertEquals(Gm.DEFAULT_MESAGE.get("READ"), menu.get(0));
		assertFalse(menu.contains(Gm.DEFAULT_MESAGE.get("ITEM")));
		TestGame.key(VK_ESCAPE);
		assertEquals(row + 1, TestGame.panel("StatusPc"));
	}

	@Test
	void deleteTakesTheCharacterOffTheRoster() {
		int[] pcs = TestGame.party(0, 1);
		int max = Gm.getPcMax();
		String other = Gm.PC[pcs[1]].getName();
		training(2);
		pick(Gm.getPcNumForPc(pcs[0]));
		// Yes
		TestGame.key(VK_ENTER);
		assertEquals(max - 1, Gm.getPcMax());
		assertEquals("", Gm.PC[pcs[0]].getName());
		assertTrue(Arrays.asList(roster()).contains(other));
	}

	@Test
	void deleteWithAnEmptyRosterInitialisesTheGame() {
		TestGame.party(0);
		training(2);
		while (Gm.getPcMax() > 0) TestGame.key(VK_ENTER, VK_ENTER);
		// a flag and a stock changed by setters; no save file until the ground is left
		Gm.setValueBoolean("gameFlag", 5, true);
		Gm.ITEM[2].setValue("stock", (byte) 0);
		new File("data/save.dat").delete();
		// Delete › Yes (the prompt starts on No)
		TestGame.key(VK_ENTER, VK_UP, VK_ENTER);
		assertFalse(Gm.getValueBoolean("gameFlag", 5));
		assertEquals(5, Gm.ITEM[2].getValue("stock"));
		assertEquals(0, Gm.getPcMax());
		assertFalse(new File("data/save.dat").exists());
		TestGame.key(VK_ESCAPE);
		assertTrue(new File("data/save.dat").exists());
	}

	@Test
	void renameTakesAFreeNameAndRefusesATakenOne() throws Exception {
		int[] pcs = TestGame.party(0, 1);
		String other = Gm.PC[pcs[1]].getName();
		training(3);
		pick(Gm.getPcNumForPc(pcs[0]));
		name("Bern");
		assertEquals("Bern", Gm.PC[pcs[0]].getName());
		pick(Gm.getPcNumForPc(pcs[0]));
		name(other);
		assertEquals("Bern", Gm.PC[pcs[0]].getName());
		assertTrue(shown("SAME_NAME"));
		// any key: the name field again; an empty name goes back
		TestGame.key(VK_ENTER);
		name("");
		assertFalse(Gm.FRAME.TXT.isVisible());
	}

	private static void name(String name) {
		TestGame.run(() -> {
			Gm.FRAME.TXT.setText(name);
			Gm.FRAME.TXT.postActionEvent();
		});
		TestGame.idle();
	}

	@Test
	void classChangeStartsOverAtLevelOne() throws Exception {
		int pc = TestGame.party(0)[0];
		PcModel p = Gm.PC[pc];
		// experience and level as if earned, by setters
		p.setValue("level", 5);
		p.setValueLong("exp", 5000L);
		int age = p.getValue("age");
		training(4);
		pick(Gm.getPcNumForPc(pc));
		// the class list: Mage, then Yes
		int row = Arrays.asList((String[]) TestGame.panel("SelectElement")).indexOf(Gm.PC_CLASS[1]);
		for (int i = 0; i < row; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER, VK_ENTER);
		assertEquals(1, p.getValue("pcClass"));
		assertEquals(1, p.getValue("level"));
		assertEquals(0L, p.getValueLong("exp"));
		assertEquals(age + 3, p.getValue("age"));
		for (int i = 0; i < Gm.ABILITY.length; i++) {
			assertEquals(Gm.RACE_ABI[0][i] + Gm.ABILITY_SEX[0][i], p.getValue("ability", i));
		}
	}

	@Test
	void classChangeIsRefusedWhenNoOtherClassFits() throws Exception {
		int pc = TestGame.party(0)[0];
		// abilities too low for any class, by setters
		for (int i = 0; i < Gm.ABILITY.length; i++) Gm.PC[pc].setValue("ability", i, 3);
		training(4);
		pick(Gm.getPcNumForPc(pc));
		assertTrue(shown("NOT_CHANGE_CLASS"));
		assertEquals(0, Gm.PC[pc].getValue("pcClass"));
	}

	@Test
	void sortPutsThePicksFirstAndEscUndoesOne() {
		TestGame.party(0, 0, 0);
		String[] before = roster();
		int n = before.length;
		training(5);
		pick(0);
		TestGame.key(VK_ESCAPE);
		pick(n - 1);
		for (int i = 1; i < n; i++) pick(0);
		String[] after = new String[n];
		after[0] = before[n - 1];
		System.arraycopy(before, 0, after, 1, n - 1);
		assertArrayEquals(after, roster());
	}
}
