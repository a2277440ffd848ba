package classFile;

import java.awt.event.KeyEvent;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

// One new game per test JVM (no save, no config.ini), started as Javardry starts it (no options given, sound off), driven by keys.
final class TestGame {
	private static GameMode Gm;

	static synchronized GameMode game() {
		if (Gm == null) {
			new java.io.File("data/save.dat").delete();
			new java.io.File("data/config.ini").delete();
			Gm = new GameMode(-1, 0, 0, -1, -1, -1, -1, "", -1);
		}
		return Gm;
	}

	// New characters of the given classes (abilities 18, evil so every class fits), made by the program's own create(), in the active party in town.
	static int[] party(int... classes) {
		int[] pcs = new int[classes.length];
		run(() -> {
			int[] abi = new int[Gm.ABILITY.length];
			java.util.Arrays.fill(abi, 18);
			for (int i = 0; i < classes.length; i++) {
				pcs[i] = Gm.getPcNum(Gm.getPcMax());
				Gm.PC[pcs[i]].create("Pc" + pcs[i], 0, 0, classes[i], 2, abi);
				Gm.setPcMax(Gm.getPcMax() + 1);
				Gm.PARTY[Gm.getActiveParty()].addMember(pcs[i]);
			}
		});
		return pcs;
	}

	// From the castle town into the maze (Edge of Town › Maze), the camp left.
	static void maze() {
		key(KeyEvent.VK_ESCAPE, KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE);
	}

	// Presses keys (KeyEvent.VK_* codes) through EventHandler on the event thread, each once the game takes keys again.
	static void key(int... codes) {
		for (int code : codes) {
			idle();
			run(() -> {
				Gm.EH.keyPressed(new KeyEvent(Gm.FRAME, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
				Gm.EH.keyReleased(new KeyEvent(Gm.FRAME, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
			});
		}
		idle();
	}

	// A private field of the panel: what the screen shows (Text, SelectElement, SelectMode, …).
	static Object panel(String name) {
		try {
			java.lang.reflect.Field f = MainPanel.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(Gm.FRAME.MP);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	// An item of the window's Option menu, by its text.
	static JMenuItem menuItem(String text) {
		return menuItem(Gm.FRAME.getJMenuBar(), text);
	}

	private static JMenuItem menuItem(MenuElement m, String text) {
		if (m instanceof JMenuItem && text.equals(((JMenuItem) m).getText())) return (JMenuItem) m;
		for (MenuElement e : m.getSubElements()) {
			JMenuItem found = menuItem(e, text);
			if (found != null) return found;
		}
		return null;
	}

	// Runs a step of the game on the event thread, as Swing does.
	static void run(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Waits until the key handler's thread has finished its waits.
	static void idle() {
		long end = System.currentTimeMillis() + 10000;
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			run(() -> { });
		} while ((Gm.EH.getFlag("keyNot") || Gm.getValueBoolean("stopKey") || Gm.getValueBoolean("saveNow")) && System.currentTimeMillis() < end);
	}
}
