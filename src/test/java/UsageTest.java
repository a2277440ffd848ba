/*
 * Runs the entry point with "-?" while capturing standard output, then checks that the usage lists
 * the size and encoding options and that no AWT frame was opened.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.awt.Frame;
import org.junit.jupiter.api.Test;

// "-?" prints the usage and starts no game.
class UsageTest {
	@Test
	void helpPrintsUsageAndOpensNoWindow() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Javardry.main(new String[] { "-?" });
		} finally {
			// Restoring in finally keeps System.out intact for later tests even if main throws.
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out.contains("-size:[300, 400, 500, 600, 700, 800]"), out);
		assertTrue(out.contains("-encoding:[UTF-8, SJIS, EUC_JP, etc...]"), out);
		assertTrue(Frame.getFrames().length == 0);
	}
}
