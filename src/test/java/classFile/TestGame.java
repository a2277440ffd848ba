package classFile;

import java.awt.event.KeyEvent;
import javax.swing.SwingUtilities;

// One game per test JVM, started as Javardry starts it (no options given, sound off), driven by keys.
final class TestGame {
	private static GameMode Gm;

	static synchronized GameMode game() {
		if (Gm == null) Gm = new GameMode(-1, 0, 0, -1, -1, -1, -1, "", -1);
		return Gm;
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
