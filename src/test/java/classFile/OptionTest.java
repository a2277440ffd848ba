/*
 * Clicks Option menu items through TestGame and, after each click, reads data/config.ini back,
 * checking both the game's in-memory setting and the line written to the file. Every test shares
 * one game, so a setting left by one test is what the next test starts from. The last test uses
 * the R key to drop an unsaved change and return to the last save in the castle town.
 */
package classFile;

import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_R;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Option › Render / Sound, each rewriting data/config.ini, and R: back to the last save.
class OptionTest {
	/**
	 * shared by every test, so the render and sound tests read current state or click twice
	 * instead of assuming defaults.
	 */
	private static GameMode Gm;

	@BeforeAll
	static void start() {
		Gm = TestGame.game();
		TestGame.idle();
	}

	// clicks an Option menu item; returns config.ini as written
	private static String click(String text) throws Exception {
		TestGame.run(() -> TestGame.menuItem(text).doClick());
		// the whole file is read after the click has run; the asserts look for "Key = value"
		// substrings.
		return new String(Files.readAllBytes(Paths.get("data/config.ini")), "UTF-8");
	}


	@Test
	void cgNormalHighResoAndOffAreWritten() throws Exception {
		String ini = click("Graphic: High-Reso");
		assertEquals("highReso", Gm.getValueStr("cg"));
		// selecting one graphic item deselects the other.
		assertFalse(TestGame.menuItem("Graphic: Normal").isSelected());
		assertTrue(ini.contains("Cg = highReso"), ini);
		// unchecking the only checked item turns CG off
		ini = click("Graphic: High-Reso");
		assertEquals("", Gm.getValueStr("cg"));
		assertTrue(ini.contains("Cg = none"), ini);
		ini = click("Graphic: Normal");
		assertEquals("normal", Gm.getValueStr("cg"));
		assertTrue(ini.contains("Cg = normal"), ini);
	}

	@Test
	void mazeViewStyleIsWritten() throws Exception {
		String ini = click("Dungeon: Graphic High-Reso");
		// High-Reso maps to dungeonImg 2 and Wire Frame to 0.
		assertEquals(2, Gm.getValue("dungeonImg"));
		assertTrue(ini.contains("Dungeon = graphicHighReso"), ini);
		ini = click("Dungeon: Wire Frame");
		assertEquals(0, Gm.getValue("dungeonImg"));
		assertTrue(ini.contains("Dungeon = wireFrame"), ini);
	}

	@Test
	void renderHintsReachThePanelAndAreWritten() throws Exception {
		// the starting flags are kept so the asserts hold whatever an earlier test left.
		boolean alias = Gm.Alias, textAlias = Gm.TextAlias;
		click("AntiAlias");
		click("TextAntiAlias");
		String ini = click("Render: Speed");
		assertEquals(!alias, TestGame.panel("Alias"));
		assertEquals(!textAlias, TestGame.panel("TextAlias"));
		assertEquals(false, TestGame.panel("Rendering"));
		// the leading newline stops the "TextAlias = " line from matching.
		assertTrue(ini.contains("\nAlias = " + !alias), ini);
		assertTrue(ini.contains("TextAlias = " + !textAlias), ini);
		assertTrue(ini.contains("Render = speed"), ini);
		ini = click("Render: Quality");
		assertEquals(true, TestGame.panel("Rendering"));
		assertTrue(ini.contains("Render = quality"), ini);
	}

	@Test
	void musicOnOffIsWritten() throws Exception {
		// the test game starts with music off
		String ini = click("Bgm");
		assertTrue(Gm.SOUND.soundCheck("bgm"));
		assertTrue(ini.contains("Bgm = true"), ini);
		ini = click("Bgm");
		assertFalse(Gm.SOUND.soundCheck("bgm"));
		assertTrue(ini.contains("Bgm = false"), ini);
	}

	@Test
	void soundEffectsOnOffIsWritten() throws Exception {
		String ini = click("Se");
		assertTrue(Gm.SOUND.soundCheck("se"));
		assertTrue(ini.contains("Se = true"), ini);
		ini = click("Se");
		assertFalse(Gm.SOUND.soundCheck("se"));
		assertTrue(ini.contains("Se = false"), ini);
	}

	@Test
	void resetGoesBackToTheLastSaveInTheCastleTown() {
		int pc = TestGame.party(0)[0];
		// Tavern › leave (saves)
		TestGame.key(VK_ENTER, VK_ESCAPE);
		// read after the tavern saved, so this is the saved amount.
		long gold = Gm.PC[pc].getValueLong("gold");
		// an unsaved change, made by the setter
		Gm.PC[pc].setValueLong("gold", gold + 500);
		TestGame.key(VK_R);
		assertEquals(gold, Gm.PC[pc].getValueLong("gold"));
		assertEquals("castleTown", Gm.TOWN.modeGet());
		// from the maze too: back in the town, the party kept where the camp saved it
		TestGame.maze();
		assertEquals("dungeon", Gm.modeGet());
		TestGame.key(VK_R);
		assertEquals("town", Gm.modeGet());
		assertEquals("castleTown", Gm.TOWN.modeGet());
		int party = Gm.PC[pc].getValue("party");
		// the party still holds a maze number but is no longer the active one.
		assertTrue(Gm.PARTY[party].getValue("dungeonNumber") > -1);
		assertTrue(party != Gm.getActiveParty());
	}
}
