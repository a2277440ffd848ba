package classFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

// Start, the Option menu and the config.ini round trip.
class StartTest {
	@Test
	void startShowsCastleTownAndOptionsPersist() throws Exception {
		GameMode gm = TestGame.game();
		TestGame.idle();
		assertEquals("town", gm.modeGet());
		assertEquals("castleTown", gm.TOWN.modeGet());
		String[] names = new String[6];
		String[] keys = { "tavern", "inn", "shop", "temple", "castle", "edgeOfTown" };
		for (int i = 0; i < 6; i++) names[i] = gm.LocationName.get(keys[i]);
		assertArrayEquals(names, (String[]) TestGame.panel("SelectElement"));

		// Option › Size › 400*400 writes config.ini
		TestGame.run(() -> TestGame.menuItem("400*400").doClick());
		String ini = new String(Files.readAllBytes(Paths.get("data/config.ini")), "UTF-8");
		assertTrue(ini.contains("Size = 400"), ini);
		assertTrue(ini.contains("Bgm = false"), ini);

		// the next start reads it; an option given on the command line wins
		GameMode next = new GameMode(-1, 1, -1, -1, -1, -1, -1, "", -1);
		assertEquals(400, next.Size);
		assertTrue(next.Bgm);
		assertFalse(next.Se);
	}
}
