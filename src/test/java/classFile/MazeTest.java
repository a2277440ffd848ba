package classFile;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Edge of town and maze movement on the shipped dungeon0 (B1 = floor index 1). No elevator in the scenario.
class MazeTest {
	private static GameMode Gm;

	// no random battles while walking: the floors' rates are set to 0 in the program's data before the maze is read
	@BeforeAll
	static void start() {
		Gm = TestGame.game();
		TestGame.idle();
		Gm.Dd.EncounterRate[0][0] = "0";
		Gm.Dd.EncounterRate[0][1] = "0";
	}

	// a fighter of its own in the maze, camp closed
	@BeforeEach
	void inMaze() {
		if (party().getMemberNum() == 0) TestGame.party(0);
		if (!Gm.modeGet().equals("dungeon")) TestGame.maze();
		assertEquals("dungeon", Gm.modeGet());
	}

	private static PartyModel party() {
		return Gm.PARTY[Gm.getActiveParty()];
	}

	// puts the party on a cell of B1 with the party's own setters (walking there by keys would be long)
	private static void at(int x, int y, int dir) {
		TestGame.run(() -> {
			party().setValue("floor", 1);
			party().setValue("x", x);
			party().setValue("y", y);
			party().setValue("direction", dir);
			Gm.DUNGEON.viewSet();
		});
	}

	private static void assertAt(int floor, int x, int y) {
		assertEquals(floor + "," + x + "," + y, party().getValue("floor") + "," + party().getValue("x") + "," + party().getValue("y"));
	}

	// what the panel shows: status line, text lines and message box
	private static String screen() throws Exception {
		StringBuilder sb = new StringBuilder(Gm.FRAME.MP.getValueStr("aLine"));
		for (String f : new String[] { "Text", "MList" }) {
			Object v = TestGame.panel(f);
			sb.append('|').append(v instanceof String[] ? String.join("|", (String[]) v) : String.valueOf(v));
		}
		return sb.toString();
	}

	private static String msg(String key) {
		return Gm.DEFAULT_MESAGE.get(key);
	}

	@Test
	void enteringTheMazeOpensTheCampAtTheStart() {
		// out by the return square, then Edge of Town › Maze
		at(6, 0, 1);
		TestGame.key(VK_UP, VK_ESCAPE, VK_ENTER);
		assertEquals("dungeon", Gm.modeGet());
		assertAt(1, 1, 0);
		assertEquals(0, party().getValue("direction"));
		assertEquals(0, party().getValue("dungeonNumber"));
		assertTrue(Gm.DUNGEON.getCheckedSpace(0, 1, 1, 0));
		assertEquals(msg("CAMP"), Gm.FRAME.MP.getValueStr("location"));
		TestGame.key(VK_ESCAPE);
	}

	@Test
	void walkingAndSidesteppingMarkTheMapWallsStop() {
		at(2, 2, 0);
		TestGame.key(VK_UP);
		assertAt(1, 2, 3);
		// Shift+→ / Shift+← (numpad 9 / 7)
		TestGame.key(VK_NUMPAD9);
		assertAt(1, 3, 3);
		assertTrue(Gm.DUNGEON.getCheckedSpace(0, 1, 3, 3));
		TestGame.key(VK_NUMPAD7);
		assertAt(1, 2, 3);
		// ↑ against the door south of (2,4) only bumps
		TestGame.key(VK_UP);
		assertAt(1, 2, 3);
		assertEquals(msg("OUCH"), Gm.FRAME.MP.getValueStr("aLine"));
		// one-way passage north of (3,5)
		at(3, 5, 0);
		TestGame.key(VK_UP);
		assertAt(1, 3, 6);
		assertEquals(msg("SHUTTER"), Gm.FRAME.MP.getValueStr("aLine"));
	}

	@Test
	void turningChangesTheFacing() {
		at(3, 3, 0);
		TestGame.key(VK_RIGHT);
		assertEquals(1, party().getValue("direction"));
		TestGame.key(VK_LEFT, VK_LEFT);
		assertEquals(3, party().getValue("direction"));
		TestGame.key(VK_DOWN);
		assertEquals(1, party().getValue("direction"));
		assertAt(1, 3, 3);
	}

	@Test
	void enterOpensADoorButNotALockedOne() {
		at(2, 3, 0);
		TestGame.key(VK_ENTER);
		assertAt(1, 2, 4);
		// locked door west of room (5,5)
		at(4, 5, 1);
		TestGame.key(VK_ENTER);
		assertAt(1, 4, 5);
		assertEquals(msg("DOOR_LOCKED"), Gm.FRAME.MP.getValueStr("aLine"));
	}

	@Test
	void darknessIsNamedAndHidesTheMap() {
		at(2, 1, 1);
		TestGame.key(VK_UP);
		assertAt(1, 3, 1);
		assertEquals(msg("DARK_ZONE"), Gm.FRAME.MP.getValueStr("aLine"));
		TestGame.key(VK_M);
		assertEquals("dungeon", Gm.FRAME.MP.getValueStr("bgMode"));
	}

	@Test
	void spinnerTurnsThePartyAtRandom() {
		Set<Integer> facings = new HashSet<>();
		for (int i = 0; i < 12; i++) {
			at(1, 0, 0);
			TestGame.key(VK_UP);
			assertAt(1, 1, 1);
			facings.add(party().getValue("direction"));
		}
		assertTrue(facings.size() > 1, facings.toString());
	}

	@Test
	void warpSquareSendsThePartyOn() {
		at(3, 2, 1);
		TestGame.key(VK_UP);
		assertAt(1, 0, 7);
	}

	@Test
	void messageSquareShowsItsText() throws Exception {
		at(1, 0, 1);
		TestGame.key(VK_UP);
		assertAt(1, 2, 0);
		assertTrue(screen().contains("You enter the Tiny Maze."), screen());
		TestGame.key(VK_ENTER);
		assertEquals("", Gm.FRAME.MP.getValueStr("message"));
	}

	@Test
	void chuteDropsThePartyAFloor() {
		at(6, 2, 1);
		TestGame.key(VK_UP);
		assertEquals(msg("CHUTE"), Gm.FRAME.MP.getValueStr("aLine"));
		// the fall ends with the next key
		TestGame.key(VK_UP);
		assertAt(0, 6, 7);
		assertEquals(1, party().getValue("direction"));
	}

	@Test
	void offLimitsFloorSendsThePartyHome() throws Exception {
		// out by the return square; B1 banned to evil (the test party) in the program's data before the maze is read again
		at(6, 0, 1);
		TestGame.key(VK_UP);
		Gm.Dd.EnterLimit[0][1] = 4;
		try {
			TestGame.maze();
		} finally {
			Gm.Dd.EnterLimit[0][1] = 0;
		}
		// leaving the camp re-checks the square
		assertTrue(screen().contains(Gm.replaceStr(msg("OFF_LIMITS"), "\\[target\\]", Gm.ALIGNMENT[2])), screen());
		TestGame.key(VK_ENTER);
		assertEquals("town", Gm.modeGet());
		assertEquals(-1, party().getValue("dungeonNumber"));
	}

	@Test
	void stairsAskAndChangeTheFloor() throws Exception {
		at(6, 7, 1);
		TestGame.key(VK_UP);
		assertTrue(screen().contains("Go down?"), screen());
		TestGame.key(VK_ENTER);
		assertAt(0, 7, 7);
		// arriving on B2's stairs up asks again; No stays
		assertTrue(screen().contains("Climb them?"), screen());
		TestGame.key(VK_ESCAPE);
		assertAt(0, 7, 7);
		// stairs up from B1 lead out of the floor range: the town
		at(1, 0, 3);
		TestGame.key(VK_UP, VK_ENTER);
		assertEquals("town", Gm.modeGet());
	}

	@Test
	void elevatorTakesThePartyToTheChosenFloor() throws Exception {
		at(0, 4, 0);
		TestGame.key(VK_UP);
		assertTrue(screen().contains(msg("ELEVATOR")), screen());
		// B1 is preselected; B2 is the next row
		TestGame.key(VK_DOWN, VK_ENTER);
		assertAt(0, 0, 4);
	}

	@Test
	void eventSquareGivesItsFindOnce() throws Exception {
		at(3, 0, 1);
		TestGame.key(VK_UP);
		assertTrue(screen().contains("You see a glint"), screen());
		// intro, Yes to "search?", found message, item line
		TestGame.key(VK_ENTER);
		assertTrue(screen().contains(msg("WILL_YOU_SEARCH")), screen());
		TestGame.key(VK_ENTER, VK_ENTER);
		int pc = party().getMember(0);
		assertEquals(9, Gm.PC[pc].getValue("item", 0));
		TestGame.key(VK_ENTER);
		assertTrue(Gm.getValueBoolean("gameFlag", 1));
		assertFalse(Gm.DUNGEON.getValueBoolean("eventFlag"));
		// flag 1 now set: the square stays quiet
		at(3, 0, 1);
		TestGame.key(VK_UP);
		assertEquals("", Gm.FRAME.MP.getValueStr("message"));
	}

	@Test
	void unvisitedGuardedRoomForcesItsBattle() {
		// door of room 0 unlocked with the maze's own setter (picking it is a sub-menu job)
		TestGame.run(() -> Gm.DUNGEON.setValueBoolean("lockedDoor", 0, 1, 1, true));
		at(4, 5, 1);
		// camp put and left here (saved), for the reset below
		TestGame.key(VK_ESCAPE, VK_ESCAPE, VK_ENTER);
		assertAt(1, 5, 5);
		assertTrue(Gm.BATTLE.getValueBoolean("battleMode"));
		assertEquals(4, Gm.MONSTER[0].getValue("setMonster"));
		// out of the battle: back to the last save in town, then Edge of Town › Restart
		TestGame.key(VK_R, VK_ESCAPE, VK_DOWN, VK_ENTER, VK_ENTER, VK_ESCAPE);
		assertAt(1, 4, 5);
		TestGame.run(() -> Gm.DUNGEON.setValueBoolean("lockedDoor", 0, 1, 1, false));
	}

	@Test
	void statusKeyHidesAndShowsThePartyBlock() {
		String shown = Gm.FRAME.MP.getValueStr("partyStatus");
		TestGame.key(VK_S);
		assertNotEquals(shown, Gm.FRAME.MP.getValueStr("partyStatus"));
		TestGame.key(VK_S);
		assertEquals(shown, Gm.FRAME.MP.getValueStr("partyStatus"));
	}

	@Test
	void mapKeyShowsTheVisitedMapUntilClosed() {
		at(2, 2, 0);
		TestGame.key(VK_M);
		assertEquals("map", Gm.FRAME.MP.getValueStr("bgMode"));
		// with AUTO_MAP 3 any key closes the map and does nothing else
		TestGame.key(VK_UP);
		assertEquals("dungeon", Gm.FRAME.MP.getValueStr("bgMode"));
		assertAt(1, 2, 2);
	}

	@Test
	void pitCanWipeThePartyWhoseBodiesStayInTheMaze() throws Exception {
		int pc = party().getMember(0);
		int pt = Gm.getActiveParty();
		TestGame.run(() -> Gm.PC[pc].setValue("hp", 1));
		for (int i = 0; i < 30 && Gm.PC[pc].getValue("state") < 4; i++) {
			at(5, 1, 1);
			TestGame.key(VK_UP);
			assertEquals(msg("PIT"), Gm.FRAME.MP.getValueStr("aLine"));
		}
		assertEquals(4, Gm.PC[pc].getValue("state"));
		// grave, then the castle town with nobody to send in
		TestGame.key(VK_ENTER);
		assertEquals(-1, Gm.getActiveParty());
		TestGame.key(VK_ENTER);
		assertEquals("town", Gm.modeGet());
		assertEquals(0, Gm.PARTY[pt].getValue("dungeonNumber"));
		assertEquals(0, party().getMemberNum());
		TestGame.key(VK_ESCAPE, VK_ENTER);
		assertTrue(screen().contains(msg("NO_ONE_IN_PARTY")), screen());
		// the message closes onto the edge of town
		TestGame.key(VK_ENTER, VK_ESCAPE);
	}

	@Test
	void returnSquareBringsThePartyHomeCured() throws Exception {
		int pc = party().getMember(0);
		TestGame.run(() -> Gm.PC[pc].setValue("poison", 3));
		at(6, 0, 1);
		TestGame.key(VK_UP);
		assertEquals("town", Gm.modeGet());
		assertEquals(-1, party().getValue("dungeonNumber"));
		assertEquals(0, Gm.PC[pc].getValue("poison"));
		// nobody left in the maze to restart
		TestGame.key(VK_ESCAPE, VK_DOWN, VK_ENTER);
		assertTrue(screen().contains(msg("NO_PC_IN_MAZE")), screen());
		TestGame.key(VK_ENTER, VK_ESCAPE);
	}

	@Test
	void quitPartyRestartsWhereItStopped() {
		at(3, 3, 2);
		int pt = Gm.getActiveParty();
		// sub-menu › Quit (rows: search door, pick lock, search PC, remove, quit, leave)
		TestGame.key(VK_A, VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN, VK_ENTER);
		assertEquals("town", Gm.modeGet());
		assertNotEquals(pt, Gm.getActiveParty());
		// Edge of Town › Restart › the fighter
		TestGame.key(VK_ESCAPE, VK_DOWN, VK_ENTER, VK_ENTER);
		assertEquals("dungeon", Gm.modeGet());
		assertEquals(pt, Gm.getActiveParty());
		assertAt(1, 3, 3);
		assertEquals(2, party().getValue("direction"));
		TestGame.key(VK_ESCAPE);
	}
}
