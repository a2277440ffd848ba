/*
 * Drives the castle town's screens with simulated key presses on the one game that TestGame builds
 * per JVM, then checks the models through GameMode's getters and the panel's private fields.
 * Because every test class shares that instance, emptyRoster resets parties, roster, shop stock,
 * the item-list flag and the town mode before each test. The helpers town, buyWeapon and service
 * turn menu paths into Down and Enter sequences, and see matches a DEFAULT_MESAGE template against
 * the panel text. Each test ends by pressing Esc back to the castle town, so the next key path
 * starts from a known screen.
 */
package classFile;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Castle town, tavern (add, remove, inspect, divvy, leave), inn, pool gold, shop (buy, sell, uncurse, identify), temple, castle.
class TownTest {
	/**
	 * The shared game, set once in start; tests change it freely and rely on emptyRoster to undo
	 * that.
	 */
	private static GameMode Gm;

	@BeforeAll
	static void start() {
		Gm = TestGame.game();
		// Waits until the key handler has finished its startup waits, so the first key press is
		// not dropped.
		TestGame.idle();
	}

	// every test starts in the castle town with an empty roster and the first stock (the program's own setters)
	@BeforeEach
	void emptyRoster() {
		// Runs on the event thread so the reset cannot interleave with key handling that Swing is
		// still doing.
		TestGame.run(() -> {
			// Removes the first member until checkParty reports no one left, so no party keeps a
			// member that pcDelete below would remove.
			for (PartyModel p : Gm.PARTY) while (p.checkParty()) p.deleteMember(p.getMember(0));
			// Lets the program choose the active party again now that all parties are empty.
			Gm.setActiveParty(Gm.checkActiveParty());
			while (Gm.getPcMax() > 0) Gm.pcDelete((byte) Gm.getPcNum(0));
			// Buy, sell and sold-out checks compare against FIRST_STOCK, so stock left over from
			// an earlier test would shift them.
			for (ItemModel it : Gm.ITEM) it.setValue("stock", it.FIRST_STOCK);
			// The complete-list sale test needs to see this flag change from false to true.
			Gm.setValueBoolean("itemListFull", false);
			// town(row) counts Down presses from the first row, so the castle-town menu must be
			// the current screen here.
			Gm.TOWN.modeSet("castleTown", 0, false);
		});
	}

	// castle town row n, chosen
	private static void town(int row) {
		// For example, town(2) presses Down twice, then Enter, which opens the shop, as the first
		// test asserts.
		for (int i = 0; i < row; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
	}

	// the panel's text lines joined
	private static String shown() throws Exception {
		// MList is appended through string concatenation, so a null list appears as "null" rather
		// than throwing.
		return String.join("|", (String[]) TestGame.panel("Text")) + "|" + TestGame.panel("MList");
	}


	// the message (its text before the first "[", with [name] given) is on the screen
	private static void see(String key, String name) throws Exception {
		// A template "A[name]B[x]" with name "Pc3" becomes "APc3B[x]" and then "APc3B", so the
		// parts filled in at run time are not compared.
		String m = Gm.DEFAULT_MESAGE.get(key).replace("[name]", name).split("\\[")[0];
		assertTrue(shown().contains(m), shown());
	}

	// new characters in the active party, without gold
	private static int[] party(int... classes) {
		// Characters made by TestGame.party may start with gold; zeroing it makes every price
		// check an exact difference.
		int[] pcs = TestGame.party(classes);
		for (int pc : pcs) Gm.PC[pc].setValueLong("gold", 0);
		return pcs;
	}

	/**
	 * Takes members out of the active party but keeps them on the roster, so they wait in the
	 * tavern and can be patients at the temple.
	 */
	private static void outside(int... pcs) {
		TestGame.run(() -> {
			for (int pc : pcs) Gm.PARTY[Gm.getActiveParty()].deleteMember(pc);
		});
	}

	@Test
	void townPlacesNeedAPartyAndTheTempleSomeoneToHelp() throws Exception {
		// Row 1 is the inn; with no party the game shows a message and stays in the castle town.
		town(1);
		see("NO_ONE_IN_PARTY", "");
		TestGame.key(VK_ENTER);
		assertEquals("castleTown", Gm.TOWN.modeGet());
		party(0);
		town(2);
		assertEquals("shop", Gm.TOWN.modeGet());
		TestGame.key(VK_ESCAPE);
		// nobody out of action: the temple stays shut
		town(3);
		assertEquals("castleTown", Gm.TOWN.modeGet());
		TestGame.key(VK_ESCAPE);
		// Esc on the castle-town menu goes to the edge of town, and a second Esc comes back.
		assertEquals("edgeOfTown", Gm.TOWN.modeGet());
		TestGame.key(VK_ESCAPE);
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	@Test
	void tavernAddJoinsAndRefusesAGoodOneToAnEvilParty() throws Exception {
		int[] pc = party(0, 1, 2);
		outside(pc[1], pc[2]);
		// The party members are made evil by TestGame.party, so alignment 0 makes this character
		// the one marked # in the Add list.
		Gm.PC[pc[1]].setValue("alignment", 0);
		// Tavern › Add › the good one (#) is refused, the evil one joins
		town(0);
		TestGame.key(VK_ENTER);
		assertTrue(((String[]) TestGame.panel("SelectElement"))[0].startsWith("#"));
		TestGame.key(VK_ENTER);
		assertEquals(-1, Gm.PC[pc[1]].getValue("party"));
		// The evil character is the second row of the list and becomes the party's second member.
		TestGame.key(VK_DOWN, VK_ENTER);
		assertEquals(pc[2], Gm.PARTY[Gm.getActiveParty()].getMember(1));
		TestGame.key(VK_ESCAPE, VK_ESCAPE);
	}

	@Test
	void tavernAddRefusesAFullPartyAndAnEmptyTavern() throws Exception {
		party(0);
		town(0);
		TestGame.key(VK_ENTER);
		see("NO_ONE", "");
		TestGame.key(VK_ENTER);
		// five more join, the sixth waits in the tavern
		party(0, 0, 0, 0, 0, 0);
		TestGame.key(VK_ENTER);
		see("PARTY_FULL", "");
		TestGame.key(VK_ENTER, VK_ESCAPE);
	}

	@Test
	void tavernRemoveSendsMembersToTheTavern() {
		int[] pc = party(0, 0);
		town(0);
		// Down and Enter choose Remove, and the next Enter removes the first member, after which
		// the second one moves to index 0.
		TestGame.key(VK_DOWN, VK_ENTER, VK_ENTER);
		assertEquals(-1, Gm.PC[pc[0]].getValue("party"));
		assertEquals(pc[1], Gm.PARTY[Gm.getActiveParty()].getMember(0));
		// Removing the last member leaves the Remove list and returns to the tavern menu.
		TestGame.key(VK_ENTER);
		assertEquals(0, Gm.PARTY[Gm.getActiveParty()].getMemberNum());
		assertEquals("tavern", Gm.TOWN.modeGet());
		TestGame.key(VK_ESCAPE);
	}

	@Test
	void tavernInspectShowsMembersInTurn() throws Exception {
		party(0, 1);
		town(0);
		// Row 2 is Inspect; Enter then shows the sheet of the first member.
		TestGame.key(VK_DOWN, VK_DOWN, VK_ENTER, VK_ENTER);
		assertEquals(0, TestGame.panel("StatusPc"));
		TestGame.key(VK_RIGHT);
		assertEquals(1, TestGame.panel("StatusPc"));
		// Esc: the list again, on the member after the one shown
		TestGame.key(VK_ESCAPE);
		assertEquals("tavernInspect", Gm.TOWN.modeGet());
		TestGame.key(VK_ENTER);
		assertEquals(0, TestGame.panel("StatusPc"));
		// Enter: the inspect menu, which returns here
		TestGame.key(VK_ENTER);
		// The inspect menu records the tavern as the screen to return to.
		assertEquals("townTavern", Gm.DUNGEON.getValueStr("returnClass"));
	}

	@Test
	void divvyGoldSplitsEvenlyRemainderFirst() throws Exception {
		// 100 gold over three members gives 33 each and a remainder of 1, which goes to the first
		// member: 34, 33 and 33.
		int[] pc = party(0, 0, 0);
		Gm.PC[pc[2]].setValueLong("gold", 100);
		town(0);
		TestGame.key(VK_DOWN, VK_DOWN, VK_DOWN, VK_ENTER);
		assertEquals(34, Gm.PC[pc[0]].getValueLong("gold"));
		assertEquals(33, Gm.PC[pc[1]].getValueLong("gold"));
		assertEquals(33, Gm.PC[pc[2]].getValueLong("gold"));
		TestGame.key(VK_ESCAPE);
	}

	@Test
	void leavingTheTavernDeletesTheLost() throws Exception {
		int[] pc = party(0, 0);
		// State 6 marks the character as lost, so leaving the tavern deletes it from the roster.
		Gm.PC[pc[0]].setValue("state", 6);
		town(0);
		TestGame.key(VK_ESCAPE);
		assertEquals("castleTown", Gm.TOWN.modeGet());
		assertEquals(1, Gm.getPcMax());
		assertEquals(pc[1], Gm.PARTY[Gm.getActiveParty()].getMember(0));
		assertEquals(1, Gm.PARTY[Gm.getActiveParty()].getMemberNum());
		// the party panel shows the one left
		String[] status = (String[]) TestGame.panel("SAry");
		assertTrue(status[0].contains("Pc" + pc[1]) && status[1].isBlank(), String.join("|", status));
	}

	@Test
	void innStayHealsAgesAndLevelsUp() throws Exception {
		int pc = party(0)[0];
		PcModel p = Gm.PC[pc];
		p.setValueLong("gold", 100);
		// This much experience puts the character past the next level, and check() brings the
		// derived values up to date before they are recorded.
		p.setValueLong("exp", 100000);
		p.setValue("hp", 1);
		p.check();
		int level = p.getValue("level"), hpMax = p.getValue("hpMax"), days = p.getValue("days");
		// Inn › member › A cot (10 GP, a week), the stay, the level-up
		town(1);
		// Member, Down, Enter picks the cot, the second room row, costing 10 of the 100 gold.
		TestGame.key(VK_ENTER, VK_DOWN, VK_ENTER);
		assertEquals(90, p.getValueLong("gold"));
		TestGame.key(VK_ENTER);
		see("MADE_NEXT_LEVEL", "");
		assertEquals(level + 1, p.getValue("level"));
		assertTrue(p.getValue("hpMax") > hpMax);
		assertTrue(p.getValue("hp") > 1);
		assertEquals(days + 7, p.getValue("days"));
		TestGame.key(VK_ENTER, VK_ESCAPE, VK_ESCAPE);
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	@Test
	void innWantsPayAndExperience() throws Exception {
		int pc = party(0)[0];
		town(1);
		// the royal suite without gold, then the stables without experience
		TestGame.key(VK_ENTER, VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN, VK_ENTER);
		see("CANNOT_AFFORD", "");
		int level = Gm.PC[pc].getValue("level");
		// Four Ups return to the stables, whose stay costs nothing but still checks experience for
		// the next level.
		TestGame.key(VK_ENTER, VK_UP, VK_UP, VK_UP, VK_UP, VK_ENTER, VK_ENTER);
		see("NEED_EXP", "");
		assertEquals(level, Gm.PC[pc].getValue("level"));
		TestGame.key(VK_ENTER, VK_ESCAPE, VK_ESCAPE);
	}

	@Test
	void innStayPastTheLifetimeKillsAndCompactsTheRoster() throws Exception {
		int[] pc = party(0, 0);
		// An age equal to the lifetime makes the week's stay fatal.
		Gm.PC[pc[0]].setValue("age", Gm.PC[pc[0]].getValue("lifetime"));
		town(1);
		TestGame.key(VK_ENTER, VK_ENTER, VK_ENTER);
		see("DIE_OLD_AGE", "Pc" + pc[0]);
		assertEquals(1, Gm.getPcMax());
		// The survivor moves to roster row 0, and the dead character's number no longer appears.
		assertEquals(pc[1], Gm.getPcNum(0));
		assertEquals(pc[1], Gm.PARTY[Gm.getActiveParty()].getMember(0));
		TestGame.key(VK_ENTER, VK_ESCAPE);
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	@Test
	void poolGoldGathersThePartysGoldOnOneMember() {
		int[] pc = party(0, 0);
		Gm.PC[pc[0]].setValueLong("gold", 10);
		Gm.PC[pc[1]].setValueLong("gold", 20);
		// Inn › second member › Pool gold
		town(1);
		TestGame.key(VK_DOWN, VK_ENTER);
		// In the inn's member menu, Pool gold is the sixth row; in the shop's member menu it is
		// the fifth.
		for (int i = 0; i < 5; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
		assertEquals(0, Gm.PC[pc[0]].getValueLong("gold"));
		assertEquals(30, Gm.PC[pc[1]].getValueLong("gold"));
		TestGame.key(VK_ESCAPE, VK_ESCAPE);
		// Shop › first member › Pool gold
		town(2);
		TestGame.key(VK_ENTER, VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN, VK_ENTER);
		// All 30 gold moves to the member whose menu was used, here the first one.
		assertEquals(30, Gm.PC[pc[0]].getValueLong("gold"));
		assertEquals(0, Gm.PC[pc[1]].getValueLong("gold"));
		TestGame.key(VK_ESCAPE, VK_ESCAPE);
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	// Shop › member › Buy › Weapon › row
	private static void buyWeapon(int row) {
		town(2);
		// Member, Buy, Weapon, each confirmed with Enter.
		TestGame.key(VK_ENTER, VK_ENTER, VK_ENTER);
		for (int i = 0; i < row; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
	}

	@Test
	void shopBuyPaysAndTakesFromStock() throws Exception {
		PcModel p = Gm.PC[party(0)[0]];
		p.setValueLong("gold", 200);
		int stock = Gm.ITEM[2].getValue("stock");
		buyWeapon(1);
		see("JUST_YOU", "");
		// Row 1 is item 2, priced at 120: 200 − 120 = 80.
		assertEquals(80, p.getValueLong("gold"));
		assertEquals(2, p.getValue("item", 0));
		assertEquals(stock - 1, Gm.ITEM[2].getValue("stock"));
		TestGame.key(VK_ENTER, VK_ESCAPE, VK_ESCAPE, VK_ESCAPE, VK_ESCAPE);
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	@Test
	void shopBuyRefusals() throws Exception {
		PcModel p = Gm.PC[party(1)[0]];
		// without gold
		buyWeapon(0);
		see("CANNOT_AFFORD", "");
		// a mage asked about the fighters' axe says No; the last one bought; then sold out
		p.setValueLong("gold", 1000);
		// One in stock, so this purchase gives the last-one message and the next attempt sells
		// out.
		Gm.ITEM[2].setValue("stock", (byte) 1);
		TestGame.key(VK_ENTER, VK_DOWN, VK_ENTER);
		see("UNUSE_ITEM", "");
		// Down and Enter answer No, so nothing is charged.
		TestGame.key(VK_DOWN, VK_ENTER);
		assertEquals(1000, p.getValueLong("gold"));
		TestGame.key(VK_ENTER, VK_ENTER);
		see("LAST_ONE", "");
		TestGame.key(VK_ENTER, VK_ENTER);
		see("SOLD_OUT", "");
		// Only the one purchase was paid: 1000 − 120 = 880.
		assertEquals(880, p.getValueLong("gold"));
		TestGame.key(VK_ENTER, VK_ESCAPE, VK_ESCAPE, VK_ESCAPE, VK_ESCAPE);
	}

	// Shop › member › Sell / Uncurse / Identify › item row
	private static void service(int kind, int row) {
		town(2);
		TestGame.key(VK_ENTER);
		// kind counts rows in the shop's member menu: 1 is Sell, 2 Uncurse, 3 Identify.
		for (int i = 0; i < kind; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
		for (int i = 0; i < row; i++) TestGame.key(VK_DOWN);
		TestGame.key(VK_ENTER);
	}

	@Test
	void shopSellPaysHalfAndRestocks() throws Exception {
		PcModel p = Gm.PC[party(0)[0]];
		p.putItem(2, 1);
		int stock = Gm.ITEM[2].getValue("stock");
		service(1, 0);
		see("ANYTHING_ELSE", "");
		// The shop pays half of item 2's price of 120, which is 60.
		assertEquals(60, p.getValueLong("gold"));
		assertEquals(0, p.getItemNum());
		assertEquals(stock + 1, Gm.ITEM[2].getValue("stock"));
		TestGame.key(VK_ENTER, VK_ESCAPE, VK_ESCAPE);
	}

	@Test
	void shopSellRefusesJunkAndCursesAndRewardsACompleteList() throws Exception {
		PcModel p = Gm.PC[party(0)[0]];
		p.putItem(0, 1);
		p.putItem(10, 1);
		p.putItem(10, 1);
		p.setValue("equip", 1, 2);
		service(1, 0);
		see("NOT_INTERESTED", "");
		TestGame.key(VK_ENTER, VK_DOWN, VK_ENTER);
		see("CURSED_ITEM", "");
		// the blade the shop lacked completes its list
		assertFalse(Gm.getValueBoolean("itemListFull"));
		TestGame.key(VK_ENTER, VK_DOWN, VK_ENTER);
		see("ALL_ITEM", "");
		assertTrue(Gm.getValueBoolean("itemListFull"));
		TestGame.key(VK_ENTER);
		assertEquals("shop", Gm.TOWN.modeGet());
		TestGame.key(VK_ESCAPE, VK_ESCAPE);
	}

	@Test
	void uncurseDestroysTheCursedItemForItsPrice() throws Exception {
		PcModel p = Gm.PC[party(0)[0]];
		p.setValueLong("gold", 100);
		p.putItem(3, 1);
		p.putItem(10, 1);
		p.setValue("equip", 1, 2);
		// the cursor starts on the cursed one
		service(2, 0);
		// Uncursing item 10 takes 60 of the 100 gold and removes the item, leaving item 3 alone in
		// slot 0.
		assertEquals(40, p.getValueLong("gold"));
		assertEquals(1, p.getItemNum());
		assertEquals(3, p.getValue("item", 0));
		TestGame.key(VK_ENTER, VK_ENTER);
		see("NOT_CURSED", "");
		TestGame.key(VK_ENTER, VK_ESCAPE, VK_ESCAPE, VK_ESCAPE);
	}

	@Test
	void identifyNamesTheItemForHalfItsPrice() throws Exception {
		PcModel p = Gm.PC[party(0)[0]];
		p.setValueLong("gold", 100);
		p.putItem(3, 0);
		service(3, 0);
		// Identifying item 3 costs 20 of the 100 gold.
		assertEquals(80, p.getValueLong("gold"));
		assertEquals(1, p.getValue("itemDecided", 0));
		TestGame.key(VK_ENTER, VK_ENTER);
		see("IDENTIFIED_SHOP", "");
		TestGame.key(VK_ENTER, VK_ESCAPE, VK_ESCAPE, VK_ESCAPE);
	}

	@Test
	void templeCuresTheStonedForTheFee() throws Exception {
		int[] pc = party(0, 0);
		outside(pc[1]);
		// State 3 is the stoned state, which the temple offers to cure.
		Gm.PC[pc[1]].setValue("state", 3);
		Gm.PC[pc[0]].setValueLong("gold", 1000);
		// The test works out the expected fee with the program's own formula, rounded up as a
		// whole number of gold.
		long fee = (long) Math.ceil(Gm.pcCalculationD(Gm.TEMPLE_STONE, pc[1]));
		town(3);
		assertEquals("temple", Gm.TOWN.modeGet());
		TestGame.key(VK_ENTER, VK_ENTER);
		see("CURED", "Pc" + pc[1]);
		assertEquals(0, Gm.PC[pc[1]].getValue("state"));
		assertEquals(1000 - fee, Gm.PC[pc[0]].getValueLong("gold"));
		TestGame.key(VK_ENTER);
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	@Test
	void templeFailureTurnsTheDeadToAshAndTheAshToTheGrave() throws Exception {
		int[] pc = party(0, 0, 0);
		outside(pc[1], pc[2]);
		// a revival chance below zero (RESUSCITATE_PROB 50 + 3 per point of ability 3)
		Gm.PC[pc[1]].setValue("ability2", 3, -20);
		Gm.PC[pc[1]].setValue("state", 4);
		Gm.PC[pc[2]].setValue("state", 2);
		Gm.PC[pc[0]].setValueLong("gold", 1000);
		town(3);
		TestGame.key(VK_ENTER, VK_ENTER);
		see("BECAME_ASH", "Pc" + pc[1]);
		TestGame.key(VK_ENTER, VK_ENTER, VK_ENTER);
		see("BURIED", "Pc" + pc[1]);
		// The burial takes the ash character off the roster, leaving 2 of the 3.
		assertEquals(2, Gm.getPcMax());
		// the fee for the paralysed one is 100 GP; the payer is short
		Gm.PC[pc[0]].setValueLong("gold", 0);
		TestGame.key(VK_ENTER, VK_ENTER, VK_ENTER);
		see("GET_OUT", "");
		TestGame.key(VK_ENTER);
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}

	@Test
	void castleRunsTheFirstEventWhoseConditionHolds() throws Exception {
		int pc = party(0)[0];
		PcModel p = Gm.PC[pc];
		// no amulet: the audience
		town(4);
		assertEquals("castle", Gm.TOWN.modeGet());
		assertTrue(shown().contains("Bring me the amulet"));
		TestGame.key(VK_ENTER);
		assertEquals("castleTown", Gm.TOWN.modeGet());
		// with the amulet: taken, title, exp and gold, flag 3
		p.putItem(9, 1);
		long exp = p.getValueLong("exp");
		town(4);
		assertTrue(shown().contains("You have saved the realm"));
		assertEquals(0, p.getItemNum());
		assertEquals("Hero", p.getValueStr("title"));
		assertEquals(exp + 1000, p.getValueLong("exp"));
		// Party members start with 0 gold here, so 500 is exactly the reward.
		assertEquals(500, p.getValueLong("gold"));
		assertTrue(Gm.getValueBoolean("gameFlag", 3));
		TestGame.key(VK_ENTER);
		// no event left: the town again
		town(4);
		assertEquals("castleTown", Gm.TOWN.modeGet());
	}
}
