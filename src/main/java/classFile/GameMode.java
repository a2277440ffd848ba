package classFile;

import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * ゲーム全体の中心。シナリオデータ、各モード、キャラクター、パーティを持ち、
 * 起動時にそれらを生成して結び付ける。
 */
public class GameMode {
	TownMode TOWN; // town mode (selectAction, keyPress, modeGet/modeSet, setLocationName, reset)
	DungeonMode DUNGEON; // maze mode (getValue*/setValue*, mapRead, setCheckedSpace, keyPress, reset)
	BattleMode BATTLE; // battle mode (encounter, battle, selectAction, keyPress, reset)
	GameFrame FRAME; // main window: FRAME.MP (MainPanel), FRAME.TXT (text field), FRAME.DebugView, MarginX; parent of the file chooser
	GameSound SOUND; // sound: seSet/bgmSet/runStart, sePlay/bgmPlay/bgmStop/offOnSet/soundCheck
	EventHandler EH; // key listener and worker thread: setFlag/getFlag/sleepWait/thStart/reset
	SpellEffect SPELL_EF; // effect engine (below)
	DungeonData Dd; // all maze data; Dd.dungeonSet(DUNGEON_MAX) allocates it
	SaveData Sd; // save mirror written by PcModel, PartyModel, ItemModel, DungeonMode
	PcModel[] PC; // character slots by PC number; length 36 (roster positions 0..35)
	PartyModel[] PARTY; // parties by number; length ≥ PC.length (TownMode resets PARTY[i] for i < PC.length)
	ItemModel[] ITEM; // item table by item number; item 0 must exist
	MonsterDataModel[] MONSTER_DATA; // monster table by monster number; monster 0 must exist
	MonsterModel[] MONSTER; // battle slots, filled in order across the groups; length ≥ 36 (4 groups × 9)
	boolean DEBUG; // enables P → debug command field and debug printouts
	boolean Alias; // line anti-aliasing (config.ini Alias)
	boolean TextAlias; // text anti-aliasing (config.ini TextAlias)
	boolean Render; // true = quality, false = speed (config.ini Render)
	boolean Bgm; // BGM on/off (config.ini Bgm)
	boolean Se; // SE on/off (config.ini Se)
	String Cg; // "" (none) / "normal" / "highReso"; written to config.ini (none for "")
	int Size; // game area 300..800 (config.ini Size)
	String BR; // line separator in config.ini and .chr files
	HashMap<String, String> DEFAULT_MESAGE; // message key → text; every key the code asks for must be present (see scenario.md)
	String FONT_NAME; // font family, or <file>.ttf loaded from font/
	double FONT_HEIGHT; // line height = ceil(font height × FONT_HEIGHT)
	Pattern NO_BEGIN; // characters that may not begin a wrapped line
	String GAME_TITLE; // title; .chr export name data/<GAME_TITLE>_<name>.chr
	String READ_KEYWORD; // first line of a .chr file
	String GP; // currency word after amounts
	boolean HELP_COMMENT; // show help boxes (item/spell/race/class comments, inn preview)
	String[] RACE; // [race] names
	String[] RACE_ABBR; // [race] abbreviations
	String[] RACE_COMMENT; // [race] help text, <br> lines
	String[] RACE_CONDITION; // [race] condition for offering the race (conditionCheck, party -1)
	byte[][] RACE_ABI; // [race][ability] base abilities
	int[] RACE_AC; // [race] base AC
	int[] RACE_LIFETIME; // [race] age at which a character dies at the inn
	String[] RACE_RESIST; // [race] resist flags as hex digits
	String[] RACE_HEALING; // [race] regeneration formula
	String[] RACE_SPELL_CANCEL; // [race] spell-cancel formula
	String[] RACE_BREATH; // [race] "l1,l2,l3" level thresholds of breath levels 1..3
	String[] RACE_BREATH_NUM; // [race] breaths per rest formula (<0 unlimited)
	byte[] RACE_BREATH_ATTRIBUTE; // [race] breath attribute 0..8
	String[] SEX; // [2] names
	String[] SEX_ABBR; // [2] abbreviations
	byte[][] ABILITY_SEX; // [sex][ability] modifier
	String[] ALIGNMENT; // [3] 0 good, 1 neutral, 2 evil
	String[] ALIGNMENT_ABBR; // [3] abbreviations
	String[] ABILITY; // [ability] names; length = number of abilities (1..10)
	String[] ABILITY_ABBR; // [ability] abbreviations
	int ABILITY_MAX; // with ABILITY_FIX the cap; else cap = race + sex + ABILITY_MAX
	boolean ABILITY_FIX; // see ABILITY_MAX
	String ABILITY_CHANGE_PROB; // formula: % an ability changes at level-up
	String ABILITY_DOWN_PROB; // formula: % a changing ability drops
	int BONUS_DICE; // creation bonus: dice faces
	int BONUS_DICE_NUM; // creation bonus: dice count
	int BONUS_DICE_PLUS; // creation bonus: fixed add
	boolean BONUS_PLUS; // roll again and add while the roll is the maximum
	String PC_CREATE_AGE; // formula: starting age
	String PC_CREATE_GOLD; // formula: starting gold
	boolean CAN_ADD_ALIGNMENT_DIFFERENT; // good and evil may share a party
	String[] PC_CLASS; // [class] names; length = number of classes (≤16)
	String[] PC_CLASS_ABBR; // [class] abbreviations
	String[] CLASS_COMMENT; // [class] help text, <br> lines
	String[] CLASS_CONDITION; // [class] condition for class change (after substitutionPc)
	byte[][] CLASS_ABI; // [class][ability] minimum
	boolean[][] CLASS_ALI; // [class][3] alignment allowed
	boolean[][] CLASS_SEX; // [class][2] sex allowed
	byte[] CLASS_ITEM; // [class] item slots (≤12)
	boolean CLASS_ITEM_SAME; // all classes carry the same; hides the slot rows on class change
	String[] CLASS_AC; // [class] AC formula (pc.hit → 0)
	String[] CLASS_HIT; // [class] hit formula (pc.hit → 0)
	String[] CLASS_HP_ADD; // [class] max-HP target formula at level-up
	String[] CLASS_ATTACK_NUM; // [class] attacks formula
	int[] CLASS_ATTACK_ADD; // [class] 0 none, 1 knock-out, 2 decapitation
	String[] CLASS_DMG1; // [class] bare-hand dice count formula
	String[] CLASS_DMG2; // [class] bare-hand dice faces formula
	String[] CLASS_DMG3; // [class] bare-hand plus formula
	int[] CLASS_THIEF; // [class] >0 enables Hide
	boolean[] CLASS_IDENTIFY; // [class] may identify in camp
	String[] CLASS_DISPELL_KIND; // [class] monster TYPEs it can dispel (hex digits)
	int[] CLASS_DISPELL_LV; // [class] level at which Dispel appears (0 never)
	String[] CLASS_NECESSARY_EXP; // [class] exp formula for the next level
	int[][][] CLASS_LEARNED_SPELL; // [class][kind][0 first level, 1 levels per further spell level]
	boolean CLASS_CHANGE; // class change offered at the training ground
	String[][] GENERAL_CORRECTION; // [class][0..9] the gm values of substitutionPcGm
	String HIT_MODIFY; // general hit formula (my. → pc.)
	String DMG_PLUS; // damage bonus formula
	int[] ATTACK_RANGE; // [2] default attack range pair (code comment: 最小/最大), values 0/2/4
	String ADD_AGE; // years added by a class change
	int SPELL_KIND; // number of player spell kinds
	int SPELL_LVMAX; // spell levels (≤10)
	int SPELL_MPMAX; // MP cap per level
	String[] SPELL_KIND_NAME; // [kind] label of the MP rows
	String[][][] SPELL; // [kind (SPELL_KIND+1)][lv][6] "name<>usage[...]", "" empty
	String[][][] SPELL_COMMENT; // same shape; help text
	String[][][] SPELL_EFFECT; // same shape; effect string
	String[] SPELL_LEARNED_PROB; // [kind] % formula to learn a spell
	String SPELL_LEARNED_PROB_DEC; // formula subtracted after each spell learned
	String[][] MPMAX_UP; // [kind][3] MP growth formulas
	String SPELL_AT; // monster AI attack-spell list
	String SPELL_SUPPORT; // monster AI support-spell list
	String[] SPELL_HEAL2; // [8] monster AI cure lists per ailment
	boolean SPELL_CAN_BE_USED; // spells allowed in the surprise round
	boolean SPELL_EFFECT_CONTINUE; // lasting party effects survive Quit and Restart
	double SPELL_RESIST; // damage factor on resisted lasting damage
	double SPELL_WEAK; // damage factor on weak-point lasting damage
	String SURPRISE_PROB; // % an encounter opens with a surprise round (either side)
	String PREEMPTIVE_PROB; // given a surprise, % the party is the side that strikes (plus = party bonus)
	String DECIDED_PROB; // % a group is identified
	String MONSTER_RUN_PROB; // monster flee % (turn replaced)
	String MONSTER_SUPPORT_SPELL; // monster support-spell %
	String CALL_PROB; // call-for-help %
	String HIDE_PROB; // hide %
	String HIDING_KEEP_PROB; // stay-hidden %
	String HIT_DECISION; // hit % (target.rank, my., target. replaced)
	String SPECIAL_ATTACK_PROB; // knock-out / decapitation %
	String BREATH_DMG; // breath damage
	String BREATH_RESIST_PROB; // % to halve breath damage
	String PARRY_AC; // AC change while parrying
	String PARRY_RESIST; // resist bonus while parrying
	String NON_MOVE_AC; // AC of a defender that cannot act
	double NON_MOVE_DMG; // damage factor on a defender that cannot act / ambush
	String DISPELL_PROB; // dispel % per monster
	int DISPELL_EXP; // % of exp given for dispelled monsters
	String ASLEEP; // sleep turns from a monster's sleep touch
	String TURN_ORDER; // initiative (value×100 + tag)
	String RUN_PROB; // party escape %
	String ALIGNMENT_PROB; // % an alignment flips after meeting a friendly group
	boolean CURSED_NOT_CRITICAL; // a cursed attacker gets no special attacks
	int FRONT_RANK_NUM; // members in the front rank
	int PARTY_MEMBER_MAX; // members per party (6)
	String CURE_AFRAID_PROB; // % to recover from fear
	String CURE_ASLEEP_TURN; // sleep decrease per round
	String CURE_ASLEEP_DMG; // sleep decrease when hit
	String CURE_SILENCE; // silence / breath-seal decrease per round
	String[] TRAP_NAME; // [trap] names (also the Disarm list)
	String[] TRAP_EFFECT; // [trap] effect<++>target,prob<++>se
	String TRAP_PROB; // % a failed inspect/disarm sets the trap off
	String BOX_INSPECT; // inspect %
	String BOX_DISARM; // disarm %
	String[] FIND_DOOR_PROB; // [0] door, [1] secret door with id: find %
	String PICK_DOOR_PROB; // lock-pick % (trap.lv replaced)
	String PIT_EVASION_PROB; // pit evasion %
	String PIT_DAMAGE; // pit damage
	String IDENTIFY_PROB; // camp identify % (pc, item)
	String CURSE_EVASION_PROB; // % to avoid the curse on a failed identify (pc, item)
	boolean IDENTIFY_NOT_CURSED; // a failed identify never force-equips
	int DUNGEON_MAX; // number of dungeons (0..10)
	String[] DUNGEON_CONDITION; // [dungeon] condition for listing it
	int AUTO_MAP; // 0 no map; 1..6 map modes (see scenario.md)
	boolean AUTO_MAP_DARK_ZONE; // no map inside darkness
	boolean AUTO_MAP_TRAP; // trap marks on the map
	boolean ROCK_LOST; // a party dying in rock / mid-air is deleted
	byte[] ITEM_EQUIP_LIST; // item TYPEs in the order of the camp Equip steps
	String CASTLE_EVENT; // castle events, <**> separated ("" none)
	String[] INN_CHARGE; // [5] price formula per room
	int[] INN_DAYS; // [5] days per stay
	String[] INN_HEALING; // [5] HP restored
	String[] INN_MP_HEALING; // [5] % MP restored
	int[] INN_ABI_DEC_RATE; // [5] % second roll before an ability loss
	byte[] SHOP_KIND_LIST; // item TYPEs on the Buy menu, in order
	String ITEM_SELL; // sell price (pc, item)
	String ITEM_SELL_UNDECIDED; // sell price of an unidentified item
	String ITEM_UNCURSE; // uncurse price
	String ITEM_IDENTIFY; // identify price
	String ITEM_COMPLETE; // flagCtl<+>itemNo<+>message<+>align reward when the item list is complete
	boolean ITEM_DECIDED; // found items come identified
	String TEMPLE_PARALYZE; // fee formula
	String TEMPLE_STONE; // fee formula
	String TEMPLE_DEAD; // fee formula
	String TEMPLE_ASH; // fee formula
	String TEMPLE_ADD_AGE; // age added on revival
	String RESUSCITATE_PROB; // revival %
	String TM; // condition for exporting a character
	boolean TM_FLAG; // shows "Transmigration of character" (export)
	boolean REG_TM_FLAG; // shows "Registration of transmigration character" (import)

	private String Mode = "town"; // "town" / "dungeon"
	private int DungeonImg; // 0:ワイヤーフレーム 1:グラフィック 2:高解像度
	private String CgStr = "normal"; // "", "normal", "highReso"
	private boolean StopKey, SaveNow, DebugCommand, MapView, ItemListFull;
	private boolean[] GameFlag = new boolean[256]; // ゲームフラグ
	private int[] FontSize = new int[6]; // 画面サイズ300〜800のフォントサイズ
	private int ActiveParty = -1; // 操作中のパーティ
	private int PcMax; // 登録キャラクター数
	private int[] PcNum = new int[36]; // 名簿順のPC番号
	private Random Rnd = new Random(); // 乱数（UIとEHのスレッドで共有）

	// ---------------------------------------------------------------- 起動
	public GameMode(int size, int bgm, int se, int alias, int textAlias, int render, int cg, String encoding, int wire) {
		// TODO Start: GameMode's constructor, settings, modes and reset
	}

	// Rキーによるリセット
	void reset() {
		// TODO Start: GameMode's constructor, settings, modes and reset
	}

	// "gameMode"の選択肢から戻る
	void selectAction(String event) {
	}

	// ---------------------------------------------------------------- 値の保存
	int getValue(String key) {
		if (key.equals("dungeonImg")) return DungeonImg;
		return 0;
	}

	void setValue(String key, int value) {
		if (key.equals("dungeonImg")) DungeonImg = value;
	}

	boolean getValueBoolean(String key) {
		if (key.equals("stopKey")) return StopKey;
		else if (key.equals("saveNow")) return SaveNow;
		else if (key.equals("debugCommand")) return DebugCommand;
		else if (key.equals("mapView")) return MapView;
		else if (key.equals("itemListFull")) return ItemListFull;
		return false;
	}

	boolean getValueBoolean(String key, int index) {
		if (key.equals("gameFlag")) return GameFlag[index];
		return false;
	}

	void setValueBoolean(String key, boolean value) {
		if (key.equals("stopKey")) StopKey = value;
		else if (key.equals("saveNow")) SaveNow = value;
		else if (key.equals("debugCommand")) DebugCommand = value;
		else if (key.equals("mapView")) MapView = value;
		else if (key.equals("itemListFull")) ItemListFull = value;
	}

	void setValueBoolean(String key, int index, boolean value) {
		if (key.equals("gameFlag")) GameFlag[index] = value;
	}

	String getValueStr(String key) {
		if (key.equals("cg")) return CgStr;
		return "";
	}

	void setValueStr(String key, String value) {
		if (key.equals("cg")) CgStr = value;
	}

	int getFontSize(int index) {
		return FontSize[index];
	}

	void setFontSize(int index, int size) {
		FontSize[index] = size;
	}

	String modeGet() {
		return Mode;
	}

	void modeSet(String mode) {
		Mode = mode;
	}

	// ---------------------------------------------------------------- 文字列、数値
	// 3桁区切り
	public static String numberFormat(long num) {
		return String.format("%,d", num).replace((char) 0xa0, ',').replace('.', ',');
	}

	// numDface
	int dice(int num, int face) {
		int sum = 0;
		if (face < 1) return 0;
		for (int i = 0; i < num; i++) sum += Rnd.nextInt(face) + 1;
		return sum;
	}

	String replaceStr(String str, String regex, String rep) {
		if (str == null) return "";
		return str.replaceAll(regex, rep);
	}

	String replaceFirstStr(String str, String regex, String rep) {
		if (str == null) return "";
		return str.replaceFirst(regex, rep);
	}

	// 右詰め（空白）
	String digitMatch(int num, int digit) {
		return String.format("%" + digit + "d", num);
	}

	// 右詰め（0）
	String digitMatchZero(int num, int digit) {
		return String.format("%0" + digit + "d", num);
	}

	// 半角カナ→全角カナ
	String h_kanaToZ_kana(String str) {
		// TODO Start: GameMode's constructor, settings, modes and reset
		return str;
	}

	// 全角英数記号→半角
	String zenkakuToHankaku(String str) {
		StringBuilder sb = new StringBuilder(str);
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (c >= 0xFF01 && c <= 0xFF5E) sb.setCharAt(i, (char) (c - 0xFEE0));
			else if (c == 0x3000) sb.setCharAt(i, ' ');
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 計算式（Formula and condition engine）
	double strCalculation(String str) {
		// TODO Formula and condition engine
		return 0;
	}

	String substitutionPc(String str, String prefix, int pcNum) {
		// TODO Formula and condition engine
		return str;
	}

	String substitutionPcGm(String str, String prefix, int pcNum) {
		// TODO Formula and condition engine
		return str;
	}

	int pcCalculation(String str, int pcNum) {
		return pcCalculation(str, pcNum, -1);
	}

	int pcCalculation(String str, int pcNum, int other) {
		// TODO Formula and condition engine
		return 0;
	}

	double pcCalculationD(String str, int pcNum) {
		return pcCalculationD(str, pcNum, -1);
	}

	double pcCalculationD(String str, int pcNum, int item) {
		// TODO Formula and condition engine
		return 0;
	}

	int monsterCalculation(String str, int monster) {
		return monsterCalculation(str, monster, -1);
	}

	int monsterCalculation(String str, int monster, int monster2) {
		// TODO Formula and condition engine
		return 0;
	}

	String conditionReplace(String str, int party) {
		// TODO Formula and condition engine
		return str;
	}

	boolean conditionCheck(String str, int party) {
		// TODO Formula and condition engine
		return true;
	}

	void controlFlag(String str) {
		// TODO Formula and condition engine
	}

	void controlTitle(String str, int pcNum) {
		// TODO Formula and condition engine
	}

	String getCmNum(String str) {
		// TODO Formula and condition engine
		return str;
	}

	String spellEffectReplace(String str, int source) {
		// TODO Formula and condition engine
		return str;
	}

	String getResistStr(String hexDigit) {
		// TODO Scenario data files and GameMode's loader
		return "";
	}

	String getMonsterKind(String hexDigit) {
		// TODO Scenario data files and GameMode's loader
		return "";
	}

	// ---------------------------------------------------------------- キャラクター、パーティ
	int getActiveParty() {
		return ActiveParty;
	}

	void setActiveParty(int party) {
		ActiveParty = party;
	}

	// 空いている一番若いパーティ
	int checkActiveParty() {
		for (int i = 0; i < PARTY.length; i++) {
			if (PARTY[i].getMemberNum() == 0) return i;
		}
		return -1;
	}

	int getPcMax() {
		return PcMax;
	}

	void setPcMax(int max) {
		PcMax = max;
	}

	int getPcNum(int index) {
		return PcNum[index];
	}

	void setPcNum(int index, int pcNum) {
		PcNum[index] = pcNum;
	}

	int getPcNumForPc(int pcNum) {
		for (int i = 0; i < PcNum.length; i++) {
			if (PcNum[i] == pcNum) return i;
		}
		return -1;
	}

	int getPcNumLength() {
		return PcNum.length;
	}

	// PCを消去し、名簿を詰める
	void pcDelete(byte pcNum) {
		// TODO Roster, parties, saving and loading, character transfer files
	}

	void firstPcSet() {
		// TODO Roster, parties, saving and loading, character transfer files
	}

	boolean[] enableChangeClass(int[] abi, int sex, int alignment, int race) {
		// TODO Roster, parties, saving and loading, character transfer files
		return new boolean[PC_CLASS.length];
	}

	boolean addTransmigrationCharacter(String data) {
		// TODO Roster, parties, saving and loading, character transfer files
		return false;
	}

	void checkItemListFull() {
		// TODO Roster, parties, saving and loading, character transfer files
	}

	int itemNumCheck(int num) {
		return (num >= 0 && num < ITEM.length) ? num : 0;
	}

	int monsterNumCheck(int num) {
		return (num >= 0 && num < MONSTER_DATA.length) ? num : 0;
	}

	// ---------------------------------------------------------------- ファイル
	void save(String reason) {
		// TODO Roster, parties, saving and loading, character transfer files
	}

	String fileCryptRead(String fileName) {
		// TODO Roster, parties, saving and loading, character transfer files
		return "";
	}

	void fileCryptWrite(String fileName, String data) {
		// TODO Roster, parties, saving and loading, character transfer files
	}

	void textFileWrite(String fileName, String data) {
		// TODO Start: GameMode's constructor, settings, modes and reset
	}
}
