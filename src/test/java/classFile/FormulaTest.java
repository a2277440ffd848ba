/*
 * Checks the game's expression evaluator on a started game: arithmetic, dice, comparisons and
 * logic, bad input, and formulas and conditions on a character made for the test. The character
 * and its party slot are set up inside TestGame.run and removed again in the finally block.
 */
package classFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Formulas and conditions evaluated by the started game.
class FormulaTest {
	@Test
	void precedenceAndUnaryMinus() {
		GameMode gm = TestGame.game();
		assertEquals(7, gm.strCalculation("1 + 2*3"));
		assertEquals(9, gm.strCalculation("(1+2)*3"));
		assertEquals(3, gm.strCalculation("10-4-3"));
		assertEquals(6, gm.strCalculation("-2*-3"));
		// Division is not integer division: 7/2 gives 3.5.
		assertEquals(3.5, gm.strCalculation("7/2"));
		assertEquals(-4, gm.strCalculation("-(1.5+2.5)"));
	}

	@Test
	void diceStayInBounds() {
		GameMode gm = TestGame.game();
		boolean low = false, high = false;
		for (int i = 0; i < 500; i++) {
			double v = gm.strCalculation("2D6");
			assertTrue(v >= 2 && v <= 12, "2D6 = " + v);
			low |= v == 2;
			high |= v == 12;
		}
		// The 500 rolls must reach both ends of the 2..12 range, not just stay inside it.
		assertTrue(low && high);
		assertEquals(3, gm.strCalculation("3d1"));
		// The unary minus applies to the roll, so 1d1 gives 1 and the result is -1.
		assertEquals(-1, gm.strCalculation("-1d1*1"));
		assertEquals(0, gm.strCalculation("0d6"));
	}

	@Test
	void comparisonsAndLogicGiveOneOrZero() {
		GameMode gm = TestGame.game();
		assertEquals(1, gm.strCalculation("1 + 1 == 2 && 3 > 2"));
		assertEquals(0, gm.strCalculation("2 != 2 || 1 >= 2"));
		assertEquals(1, gm.strCalculation("!(2 <= 1) && 1 < 2"));
		// Comparisons give numbers, so two true comparisons add up to 2.
		assertEquals(2, gm.strCalculation("(3 > 2) + (2 > 1)"));
	}

	@Test
	void badInputGivesZero() {
		GameMode gm = TestGame.game();
		// Null, blank, unbalanced, unknown-name, single "=" and divide-by-zero input all evaluate
		// to 0.
		for (String f : new String[] {null, "", "  ", "2 +", "(1+2", "abc", "2 = 2", "1/0", "my.lv + 1"}) {
			assertEquals(0, gm.strCalculation(f), String.valueOf(f));
		}
	}

	@Test
	void pcFormulaAndConditionOnCreatedCharacter() {
		GameMode gm = TestGame.game();
		// The last character and party slots hold the temporary character.
		int pc = gm.PC.length - 1;
		int party = gm.PARTY.length - 1;
		int[] abi = new int[gm.ABILITY.length];
		java.util.Arrays.fill(abi, 12);
		TestGame.run(() -> {
			gm.PC[pc].create("Formula", 0, 0, 0, 0, abi);
			gm.PC[pc].setValue("level", 5);
			gm.PARTY[party].addMember(pc);
		});
		try {
			int a = gm.PC[pc].getValue("ability2", 0);
			// Level 5 times 10 gives 50, plus the first ability value.
			assertEquals(50 + a, gm.pcCalculation("pc.lv * 10 + pc.abi[0]", pc));
			// With -1 as the first character, pc2 reads the second argument's level, 5, while pc
			// alone gives 0.
			assertEquals(5, gm.pcCalculation("pc2.lv", -1, pc));
			assertEquals(0, gm.pcCalculation("pc.lv", -1));
			assertEquals(gm.strCalculation("(" + gm.GENERAL_CORRECTION[0][0] + ") * 5"),
					gm.strCalculation(gm.substitutionPcGm("gm[0] * pc.lv", "pc", pc)));

			// a condition on a game flag and the party
			String c = "flag[200] && member == 1 && class[0] == 1 && title[Hero] == 1";
			gm.controlTitle("*,Hero", pc);
			gm.controlFlag("200,1");
			assertTrue(gm.conditionCheck(c, party));
			// Party -1 fails the condition that the real party passes.
			assertFalse(gm.conditionCheck(c, -1));
			gm.controlFlag("none<>200,0");
			assertFalse(gm.conditionCheck(c, party));
			assertTrue(gm.conditionCheck("none", party));
			// Ranges like 3~5 are expanded and spaces around commas are dropped.
			assertEquals("1,3,4,5,-2", gm.getCmNum("1, 3~5 ,-2"));
		} finally {
			TestGame.run(() -> {
				gm.PARTY[party].deleteMember(pc);
				gm.PC[pc].clear();
			});
		}
	}
}
