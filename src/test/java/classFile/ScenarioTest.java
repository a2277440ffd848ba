/*
 * Checks the scenario file reader on a small temporary file, then checks the shipped data/
 * scenario for array shapes, set string fields, maze cells, and every DEFAULT_MESAGE key the main
 * sources ask for.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScenarioTest {

	// 1ファイルの読み込み規則：コメント行、空行、" = "を含む値、<> とタブ、配列の長さ、未設定の既定値、文字コード
	@Test
	void readRules(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("s.txt");
		// written in ISO-8859-1 and read with the same charset; the comment line and the blank
		// line are dropped, leaving 6 entries.
		Files.write(f, String.join("\n", "# A = comment", "", "A = x = y", "B[0] = a<>b\tc", "B[2] = é", "E =", "L = 4",
				"G[1] = 5\t\t7").getBytes(StandardCharsets.ISO_8859_1));
		GameMode.Scenario sc = new GameMode.Scenario();
		sc.read(f.toString(), "ISO-8859-1");
		assertEquals(6, sc.size());
		// only the first " = " splits, so "A = x = y" gives "x = y".
		assertEquals("x = y", sc.s("A"));
		// with -1 the length comes from the highest index, and a missing B[1] becomes "".
		assertArrayEquals(new String[] {"a<>b\tc", "", "é"}, sc.strs("B", -1));
		assertEquals("", sc.s("E"));
		assertEquals("", sc.s("missing"));
		assertArrayEquals(new int[] {4, 0, 0}, sc.list("L", 3));
		// tabs split G[1] into the first index: "5", empty (default "0"), "7"; unset cells up to
		// [19][19] take the default.
		String[][] g = sc.grid("G", "0");
		assertEquals("5", g[0][1]);
		assertEquals("0", g[1][1]);
		assertEquals("7", g[2][1]);
		assertEquals("0", g[19][19]);
		assertEquals("-1", sc.grid("ROOM", "-1")[3][3]);
	}

	// 同梱の data/ からキャラクターを作れるシナリオができる
	@Test
	void shippedScenario() throws Exception {
		GameMode gm = TestGame.game();
		assertTrue(gm.RACE.length >= 2);
		assertEquals(4, gm.PC_CLASS.length);
		for (int r = 0; r < gm.RACE.length; r++) {
			assertFalse(gm.RACE[r].isEmpty());
			assertEquals(gm.ABILITY.length, gm.RACE_ABI[r].length);
			assertEquals(3, gm.RACE_BREATH[r].split(",").length);
		}
		for (int c = 0; c < gm.PC_CLASS.length; c++) {
			assertFalse(gm.PC_CLASS[c].isEmpty());
			assertEquals(gm.ABILITY.length, gm.CLASS_ABI[c].length);
			assertEquals(3, gm.CLASS_ALI[c].length);
			assertEquals(2, gm.CLASS_SEX[c].length);
		}
		// 単独の文字列フィールドはすべて設定済み
		for (Field f : GameMode.class.getDeclaredFields()) {
			// only non-private, all-uppercase String fields are checked, because reflection reads
			// them without setAccessible.
			if (f.getType() == String.class && !Modifier.isPrivate(f.getModifiers()) && f.getName().equals(f.getName().toUpperCase())) assertNotNull(f.get(gm), f.getName());
		}
		assertEquals(gm.SPELL_KIND + 1, gm.SPELL.length);
		assertEquals(6, gm.SPELL[gm.SPELL_KIND][0].length);
		assertTrue(gm.ITEM.length >= 10 && gm.MONSTER_DATA.length >= 3);
		assertEquals(7, gm.LocationName.size());
		assertEquals("Knock-out", gm.getResistStr("6"));
		assertEquals("Undead", gm.getMonsterKind("2"));
		assertEquals(-1, gm.Dd.MonsterRoom[0][1][0][0]);
		assertEquals(0, gm.Dd.MonsterRoom[0][1][5][5]);
		assertEquals("0", gm.Dd.Space[0][1][19][19]);
		assertEquals("0", gm.Dd.Space[0][1][gm.Dd.StartPointX[0]][gm.Dd.StartPointY[0]]);

		// ソースが DEFAULT_MESAGE に求めるキーはすべてある
		TreeSet<String> keys = new TreeSet<>();
		Pattern p = Pattern.compile("DEFAULT_MESAGE\\s*\\.\\s*get\\(\\s*\"([^\"]*)\"\\s*\\)");
		// the path is relative to the working directory.
		try (Stream<Path> files = Files.walk(Paths.get("../../src/main/java"))) {
			for (Path src : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
				Matcher m = p.matcher(Files.readString(src));
				while (m.find()) keys.add(m.group(1));
			}
		}
		// guards against a wrong path, which would leave the set empty and pass.
		assertTrue(keys.size() > 200);
		// "" must be a map key too; any key left after the removal is missing and shows in the
		// failure text.
		keys.add("");
		keys.removeAll(gm.DEFAULT_MESAGE.keySet());
		assertEquals("[]", keys.toString());
	}
}
