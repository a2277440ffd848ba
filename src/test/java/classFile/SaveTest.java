package classFile;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import javax.swing.JFileChooser;
import org.junit.jupiter.api.Test;

// Create, leave the training ground (which saves), the tavern, the transfer files and the load at start.
class SaveTest {
	@Test
	void createdCharacterAndPartyComeBackAndTransfer() throws Exception {
		GameMode gm = TestGame.game();
		TestGame.idle();
		// a character that is deleted below, so that Aldo's roster row (0) is not his number (1)
		int first = TestGame.party(0)[0];
		// castle town › Edge of Town › Training ground › Create
		TestGame.key(VK_ESCAPE, VK_DOWN, VK_DOWN, VK_ENTER, VK_ENTER);
		// a name, then No: back to the name entry
		TestGame.run(() -> {
			gm.FRAME.TXT.setText("Al");
			gm.FRAME.TXT.postActionEvent();
		});
		TestGame.key(VK_DOWN, VK_ENTER);
		assertTrue(gm.FRAME.TXT.isVisible());
		TestGame.run(() -> {
			gm.FRAME.TXT.setText("Aldo");
			gm.FRAME.TXT.postActionEvent();
		});
		// name Yes, race, sex, alignment, bonus points, class, Yes
		TestGame.key(VK_ENTER, VK_ENTER, VK_ENTER, VK_ENTER);
		for (int i = 0; i < 40; i++) TestGame.key(VK_RIGHT, VK_RIGHT, VK_RIGHT, VK_DOWN);
		TestGame.key(VK_ENTER, VK_ENTER, VK_ENTER);
		// Delete › the first row › Yes, back to the training menu
		TestGame.key(VK_DOWN, VK_DOWN, VK_ENTER, VK_UP, VK_ENTER, VK_ENTER, VK_ESCAPE);
		assertEquals(1, gm.getPcMax());
		int pc = gm.getPcNum(0);
		assertTrue(pc > first);
		assertEquals("Aldo", gm.PC[pc].getName());
		// leave the training ground (saves), back to the castle town, tavern › Add › Aldo, leave (saves)
		TestGame.key(VK_ESCAPE, VK_ESCAPE, VK_ENTER, VK_ENTER, VK_ENTER, VK_ESCAPE, VK_ESCAPE);
		int party = gm.getActiveParty();
		assertEquals(pc, gm.PARTY[party].getMember(0));

		GameMode next = new GameMode(-1, 0, 0, -1, -1, -1, -1, "", -1);
		assertEquals(1, next.getPcMax());
		assertEquals("Aldo", next.PC[next.getPcNum(0)].getName());
		assertEquals(gm.PC[pc].getValue("pcClass"), next.PC[pc].getValue("pcClass"));
		assertEquals(gm.PC[pc].getValue("hpMax"), next.PC[pc].getValue("hpMax"));
		assertEquals(pc, next.PARTY[next.getActiveParty()].getMember(0));

		// export from one game, register in the other once the name is free there
		gm.PC[pc].setValueStr("title", "Hero");
		TestGame.key(VK_DOWN, VK_DOWN, VK_ENTER);
		for (int i = 0; i < 7; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER, VK_ENTER);
		String chr = gm.fileCryptRead("data/" + gm.GAME_TITLE + "_Aldo.chr");
		assertTrue(chr.startsWith(gm.READ_KEYWORD), chr);
		assertFalse(next.addTransmigrationCharacter(chr));
		next.PARTY[next.getActiveParty()].deleteMember(pc);
		next.pcDelete((byte) pc);
		assertTrue(next.addTransmigrationCharacter(chr));
		assertEquals(gm.PC[pc].getValue("race"), next.PC[next.getPcNum(0)].getValue("race"));

		// Registration › a file that is no character file
		TestGame.key(VK_ENTER, VK_ESCAPE, VK_UP);
		javax.swing.SwingUtilities.invokeLater(() -> gm.EH.keyPressed(new KeyEvent(gm.FRAME, KeyEvent.KEY_PRESSED, 0, 0, VK_ENTER, KeyEvent.CHAR_UNDEFINED)));
		JFileChooser chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w.isShowing() && w instanceof javax.swing.JDialog) chooser = find(((javax.swing.JDialog) w).getContentPane());
			}
		}
		JFileChooser c = chooser;
		TestGame.run(() -> {
			c.setSelectedFile(new File("data/save.dat").getAbsoluteFile());
			c.approveSelection();
		});
		TestGame.idle();
		assertTrue(java.util.Arrays.asList((String[]) TestGame.panel("Text")).contains(gm.DEFAULT_MESAGE.get("REGISTER_NOT")));
		assertEquals(1, gm.getPcMax());
	}

	private static JFileChooser find(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JFileChooser) return (JFileChooser) k;
			if (k instanceof java.awt.Container && find((java.awt.Container) k) != null) return find((java.awt.Container) k);
		}
		return null;
	}
}
