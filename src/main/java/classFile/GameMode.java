package classFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import javax.swing.SwingUtilities;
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
	private final String SAVE_FILE = "data/save.dat"; // セーブファイル
	private String Encoding; // テキストファイルの文字コード（""は既定）

	// ---------------------------------------------------------------- 起動
	public GameMode(int size, int bgm, int se, int alias, int textAlias, int render, int cg, String encoding, int wire) {
		// 起動オプション（-1, "" は未指定）＞ data/config.ini ＞ 既定値
		BR = "\n";
		Encoding = encoding;
		HashMap<String, String> ini = new HashMap<String, String>();
		for (String line : fileRead("data/config.ini").split("\r?\n")) {
			int n = line.indexOf('=');
			if (n > 0) ini.put(line.substring(0, n).trim(), line.substring(n + 1).trim());
		}
		Size = size > 0 ? size : configInt(ini.get("Size"), 300);
		Bgm = bgm > -1 ? bgm == 1 : !"false".equals(ini.get("Bgm"));
		Se = se > -1 ? se == 1 : !"false".equals(ini.get("Se"));
		Alias = alias > -1 ? alias == 1 : !"false".equals(ini.get("Alias"));
		TextAlias = textAlias > -1 ? textAlias == 1 : "true".equals(ini.get("TextAlias"));
		Render = render > -1 ? render == 1 : "quality".equals(ini.get("Render"));
		String s = ini.containsKey("Cg") ? ini.get("Cg") : "normal";
		Cg = cg > -1 ? new String[] { "", "normal", "highReso" }[cg] : (s.equals("none") ? "" : s);
		CgStr = Cg;
		s = "" + ini.get("Dungeon");
		DungeonImg = wire > -1 ? wire : (s.equals("graphic") ? 1 : s.equals("graphicHighReso") ? 2 : 0);

		// シナリオ、セーブデータ、アイテム、モンスター、迷宮
		scenarioLoad(encoding);
		MapView = AUTO_MAP > 0;
		MONSTER = new MonsterModel[36];
		for (int i = 0; i < MONSTER.length; i++) {
			MONSTER[i] = new MonsterModel(this, i);
			MONSTER[i].clear();
		}
		PC = new PcModel[36];
		PARTY = new PartyModel[36];
		for (int i = 0; i < PC.length; i++) {
			PC[i] = new PcModel(this, i);
			PARTY[i] = new PartyModel(this, i);
		}

		// サウンド（キーとファイル名は同じ）
		SOUND = new GameSound();
		for (String key : "enter,cancel,select,hit,heal,walk,spell,wall,attack,critical,battleStart,battleWin,levelup,kickdoor,shutter,chute,shaft".split(",")) {
			SOUND.seSet(key, key);
		}
		for (String t : TRAP_EFFECT) {
			String[] ary = t.split("<\\+\\+>");
			if (ary.length > 2) SOUND.seSet(ary[2], ary[2]);
		}
		java.util.HashSet<String> bgmKey = new java.util.HashSet<String>(java.util.Arrays.asList(
				"castleTown,edgeOfTown,tavern,inn,shop,temple,castle,ending,camp,annihilate".split(",")));
		for (int d = 0; d < DUNGEON_MAX; d++) {
			bgmKey.add(Dd.DungeonMusic[d]);
			for (int f = 0; f < Dd.BattleMusic[d].length; f++) {
				bgmKey.add(Dd.BattleMusic[d][f]);
				bgmKey.add(Dd.FloorMusic[d][f]);
			}
		}
		for (String key : bgmKey) {
			if (key != null && !key.equals("") && !key.equals("none")) SOUND.bgmSet(key, key);
		}
		SOUND.offOnSet("bgm", Bgm);
		SOUND.offOnSet("se", Se);
		SOUND.runStart();

		// 各モード
		TOWN = new TownMode(this);
		DUNGEON = new DungeonMode(this);
		BATTLE = new BattleMode(this);
		SPELL_EF = new SpellEffect(this);
		for (String key : LocationName.keySet()) {
			TOWN.setLocationName(key, LocationName.get(key));
		}

		// ウィンドウ（描画はFRAMEが代入されてから）
		try {
			SwingUtilities.invokeAndWait(() -> FRAME = new GameFrame(this, GAME_TITLE, Size, Size, Alias, TextAlias, Render));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// セーブデータの読み込み（無ければ新しいゲーム）
		load();

		// キー入力
		EH = new EventHandler(this);
		FRAME.addKeyListener(EH);
		FRAME.addFocusListener(EH);
		EH.thStart();

		townShow();
	}

	// 城下町を表示する
	private void townShow() {
		modeSet("town");
		if (PARTY[ActiveParty].getMemberNum() > 0) PARTY[ActiveParty].statusSet();
		else FRAME.MP.set("partyStatus", "  <br>  <br>  <br>  <br>  <br>  ");
		FRAME.MP.bgSet("frame", "");
		TOWN.modeSet("castleTown", 0, true);
	}

	private int configInt(String str, int def) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			return def;
		}
	}

	// Rキーによるリセット
	void reset() {
		SaveNow = true;
		StopKey = false;
		DebugCommand = false;
		FRAME.TXT.setVisible(false);
		FRAME.TXT.setEnabled(false);
		SOUND.bgmStop();
		EH.reset();
		FRAME.MP.reset();
		TOWN.reset();
		DUNGEON.reset();
		BATTLE.reset();
		SPELL_EF.setValueBoolean("spellMode", false);
		load();
		townShow();
		SaveNow = false;
	}

	// "gameMode"の選択肢から戻る（GameModeが開くメニューは今は無い）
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
		return String.format(java.util.Locale.ROOT, "%,d", num);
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
		// $1 などの参照が無ければ置換文字列は文字のまま使う（名前の $ や \ も）
		return str.replaceAll(regex, rep.matches("(?s).*\\$\\d.*") ? rep : java.util.regex.Matcher.quoteReplacement(rep));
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
		if (str == null || str.chars().noneMatch(c -> c >= 0xFF61 && c <= 0xFF9F)) return str;
		String h = "｡｢｣､･ｦｧｨｩｪｫｬｭｮｯｰｱｲｳｴｵｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓﾔﾕﾖﾗﾘﾙﾚﾛﾜﾝﾞﾟ";
		String z = "。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			int n = h.indexOf(str.charAt(i));
			if (n < 0) {
				sb.append(str.charAt(i));
				continue;
			}
			char c = z.charAt(n);
			char next = i + 1 < str.length() ? str.charAt(i + 1) : ' ';
			// 濁点・半濁点は前の文字と合わせる
			if (next == 'ﾞ' && (c >= 'カ' && c <= 'ト' && c != 'ッ' || c >= 'ハ' && c <= 'ホ')) {
				c++;
				i++;
			} else if (next == 'ﾞ' && c == 'ウ') {
				c = 'ヴ';
				i++;
			} else if (next == 'ﾟ' && c >= 'ハ' && c <= 'ホ') {
				c += 2;
				i++;
			}
			sb.append(c);
		}
		return sb.toString();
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
	// 計算式を評価する（文法は README）。空・不正な式は 0
	double strCalculation(String str) {
		if (str == null || str.trim().isEmpty()) return 0;
		try {
			int[] p = {0};
			double v = calcBinary(str, p, 0);
			if (calcPeek(str, p) != 0) throw new IllegalArgumentException("unexpected '" + str.substring(p[0]) + "'");
			return Double.isFinite(v) ? v : 0;
		} catch (RuntimeException e) {
			if (DEBUG) System.out.println("strCalculation: " + str + " : " + e.getMessage());
			return 0;
		}
	}

	// 二項演算子（優先順位の低い順）
	private static final String[][] CALC_OP = {{"||"}, {"&&"}, {"==", "!="}, {"<=", ">=", "<", ">"}, {"+", "-"}, {"*", "/"}};

	private double calcBinary(String s, int[] p, int level) {
		if (level == CALC_OP.length) return calcUnary(s, p);
		double v = calcBinary(s, p, level + 1);
		for (String op = calcOp(s, p, level); op != null; op = calcOp(s, p, level)) {
			double w = calcBinary(s, p, level + 1);
			v = switch (op) {
				case "||" -> v != 0 || w != 0 ? 1 : 0;
				case "&&" -> v != 0 && w != 0 ? 1 : 0;
				case "==" -> v == w ? 1 : 0;
				case "!=" -> v != w ? 1 : 0;
				case "<=" -> v <= w ? 1 : 0;
				case ">=" -> v >= w ? 1 : 0;
				case "<" -> v < w ? 1 : 0;
				case ">" -> v > w ? 1 : 0;
				case "+" -> v + w;
				case "-" -> v - w;
				case "*" -> v * w;
				default -> v / w;
			};
		}
		return v;
	}

	private String calcOp(String s, int[] p, int level) {
		calcPeek(s, p);
		for (String op : CALC_OP[level]) {
			if (s.startsWith(op, p[0])) {
				p[0] += op.length();
				return op;
			}
		}
		return null;
	}

	// 単項 - ! + と、ダイス NdM
	private double calcUnary(String s, int[] p) {
		char c = calcPeek(s, p);
		if (c == '-' || c == '!' || c == '+') {
			p[0]++;
			double v = calcUnary(s, p);
			return c == '-' ? -v : c == '+' ? v : v == 0 ? 1 : 0;
		}
		double v = calcPrimary(s, p);
		while ((calcPeek(s, p) | 0x20) == 'd') {
			p[0]++;
			v = dice((int) v, (int) calcPrimary(s, p));
		}
		return v;
	}

	// 数値と括弧
	private double calcPrimary(String s, int[] p) {
		if (calcPeek(s, p) == '(') {
			p[0]++;
			double v = calcBinary(s, p, 0);
			if (calcPeek(s, p) != ')') throw new IllegalArgumentException("missing )");
			p[0]++;
			return v;
		}
		int b = p[0];
		while (p[0] < s.length() && (s.charAt(p[0]) >= '0' && s.charAt(p[0]) <= '9' || s.charAt(p[0]) == '.')) p[0]++;
		return Double.parseDouble(s.substring(b, p[0]));
	}

	// 空白を飛ばして次の文字（終わりは 0）
	private char calcPeek(String s, int[] p) {
		while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
		return p[0] < s.length() ? s.charAt(p[0]) : 0;
	}

	// prefix.name[i] の変数を PC[pcNum] の値に置き換える
	String substitutionPc(String str, String prefix, int pcNum) {
		return substitution(str, prefix, pcNum);
	}

	private static final Pattern CALC_VAR = Pattern.compile("(?<![\\w.])(pc2?|monster2?|item)\\.(\\w+)(?:\\[(\\d{1,9})\\])?");
	private static final Pattern CALC_GM = Pattern.compile("(?<![\\w.])gm\\[(\\d{1,9})\\]");

	// prefix の変数だけを置き換える（obj が範囲外なら 0）
	private String substitution(String str, String prefix, int obj) {
		if (str == null) return "";
		return CALC_VAR.matcher(str).replaceAll(m -> !m.group(1).equals(prefix) ? m.group()
				: String.valueOf(varValue(prefix, m.group(2), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)), obj)));
	}

	// 全ての接頭辞を置き換える（-1 は 0）
	private String substitutionAll(String str, int pcNum, int pc2, int monster, int monster2, int item) {
		String s = substitution(substitution(str, "pc", pcNum), "pc2", pc2);
		s = substitution(substitution(s, "monster", monster), "monster2", monster2);
		return substitution(s, "item", item);
	}

	private long varValue(String prefix, String name, int i, int obj) {
		if (prefix.startsWith("pc") && obj >= 0 && obj < PC.length) {
			PcModel p = PC[obj];
			if (name.equals("abi")) return i < ABILITY.length ? p.getValue("ability2", i) : 0;
			if (name.matches("gold|exp|marks")) return p.getValueLong(name);
			return p.getValue(name.equals("lv") ? "level" : name.equals("ac") ? "ac2" : name);
		} else if (prefix.startsWith("monster") && obj >= 0 && obj < MONSTER.length) {
			MonsterModel m = MONSTER[obj];
			if (name.equals("abi")) {
				int[] abi = MONSTER_DATA[monsterNumCheck(m.getValue("setMonster"))].ABILITY;
				return i < abi.length ? abi[i] : 0;
			}
			if (name.equals("exp")) return m.getValueLong(name);
			return m.getValue(name.equals("lv") ? "level" : name);
		} else if (prefix.equals("item") && obj >= 0 && obj < ITEM.length) {
			ItemModel it = ITEM[obj];
			return switch (name) {
				case "price" -> it.PRICE;
				case "lv" -> it.LV;
				case "type" -> it.TYPE;
				case "ac" -> it.AC;
				case "hit" -> it.HIT;
				case "at" -> it.AT;
				case "stock" -> it.getValue("stock");
				default -> 0;
			};
		}
		return 0;
	}

	// substitutionPc に加え、gm[i] をクラス補正値 (値) に置き換える（値の中の gm[] も）
	String substitutionPcGm(String str, String prefix, int pcNum) {
		for (int n = 0; n < 10 && str != null && CALC_GM.matcher(str).find(); n++) {
			str = CALC_GM.matcher(str).replaceAll(m -> java.util.regex.Matcher.quoteReplacement("("
					+ (pcNum >= 0 && pcNum < PC.length ? PC[pcNum].getValueStr("gm", Integer.parseInt(m.group(1))) : "0") + ")"));
		}
		return substitution(str, prefix, pcNum);
	}

	int pcCalculation(String str, int pcNum) {
		return pcCalculation(str, pcNum, -1);
	}

	// pc. = PC[pcNum]、pc2. / monster. / item. = 番号 other のもの
	int pcCalculation(String str, int pcNum, int other) {
		return (int) pcCalculationD(str, pcNum, other);
	}

	double pcCalculationD(String str, int pcNum) {
		return pcCalculationD(str, pcNum, -1);
	}

	double pcCalculationD(String str, int pcNum, int item) {
		return strCalculation(substitutionAll(str, pcNum, item, item, -1, item));
	}

	int monsterCalculation(String str, int monster) {
		return monsterCalculation(str, monster, -1);
	}

	int monsterCalculation(String str, int monster, int monster2) {
		return (int) strCalculation(substitutionAll(str, -1, -1, monster, monster2, -1));
	}

	private static final Pattern CALC_COND = Pattern.compile("(?<![\\w.])(?:(flag|item|race|class|sex|align)\\[(\\d{1,9})\\]|title\\[([^\\]]*)\\]|member(?!\\w))");

	// 条件式の flag[N] item[N] title[X] race[N] class[N] sex[N] align[N] member を数値にする（party -1 はフラグ以外 0）
	String conditionReplace(String str, int party) {
		if (str == null) return "";
		str = CALC_COND.matcher(str).replaceAll(m -> {
			String key = m.group(1) == null ? "" : m.group(1);
			int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
			if (key.equals("flag")) return n < GameFlag.length && getValueBoolean("gameFlag", n) ? "1" : "0";
			if (party < 0 || party >= PARTY.length) return "0";
			if (key.equals("item")) return String.valueOf(PARTY[party].haveItem(n));
			int c = 0;
			for (int i = 0; i < PARTY[party].getMemberNum(); i++) {
				PcModel p = PC[PARTY[party].getMember(i)];
				if (m.group(3) != null ? p.getValueStr("title").equals(m.group(3)) : key.isEmpty()
						|| p.getValue(key.equals("class") ? "pcClass" : key.equals("align") ? "alignment" : key) == n) c++;
			}
			return String.valueOf(c);
		});
		return substitutionAll(str, -1, -1, -1, -1, -1);
	}

	// 空・"none" は真
	boolean conditionCheck(String str, int party) {
		if (str == null || str.trim().isEmpty() || str.trim().equals("none")) return true;
		return strCalculation(conditionReplace(str, party)) != 0;
	}

	// "N,1"（または "N"）でフラグ N を立て、"N,0" で下ろす。<> 区切り、不正な項目は無視
	void controlFlag(String str) {
		if (str == null) return;
		for (String e : str.split("<>")) {
			String[] f = e.trim().split("\\s*,\\s*");
			if (f[0].matches("\\d{1,3}") && Integer.parseInt(f[0]) < GameFlag.length && (f.length == 1 || f.length == 2 && f[1].matches("[01]"))) {
				setValueBoolean("gameFlag", Integer.parseInt(f[0]), f.length == 1 || f[1].equals("1"));
			}
		}
	}

	// "旧称号,新称号"（旧称号 * は誰でも）。<> 区切り
	void controlTitle(String str, int pcNum) {
		if (str == null || pcNum < 0 || pcNum >= PC.length) return;
		for (String e : str.split("<>")) {
			String[] t = e.split(",", 2);
			if (t.length == 2 && (t[0].equals("*") || PC[pcNum].getValueStr("title").equals(t[0]))) PC[pcNum].setValueStr("title", t[1]);
		}
	}

	// "1, 3~5" → "1,3,4,5"
	String getCmNum(String str) {
		if (str == null) return "";
		StringBuilder sb = new StringBuilder();
		for (String e : str.split(",")) {
			String[] r = e.trim().split("\\s*~\\s*");
			if (r.length == 2 && r[0].matches("-?\\d+") && r[1].matches("-?\\d+")) {
				for (int i = Integer.parseInt(r[0]); i <= Integer.parseInt(r[1]); i++) sb.append(",").append(i);
			} else {
				sb.append(",").append(e.trim());
			}
		}
		return sb.substring(1);
	}

	// 効果文字列はそのまま使う
	String spellEffectReplace(String str, int source) {
		return str == null ? "" : str;
	}

	// 耐性名（"0".."8" 状態, "a".."e" 属性）
	String getResistStr(String hexDigit) {
		return RESIST_NAME[Integer.parseInt(hexDigit, 16)];
	}

	// モンスター種別名（"0".."e"）
	String getMonsterKind(String hexDigit) {
		return MONSTER_KIND[Integer.parseInt(hexDigit, 16)];
	}

	// ---------------------------------------------------------------- シナリオ（Scenario data files and GameMode's loader）
	HashMap<String, String> LocationName; // castleTown, edgeOfTown, tavern, inn, shop, temple, castle → 表示名
	private String[] RESIST_NAME, MONSTER_KIND; // [16進1桁] 耐性名、モンスター種別名

	// data/*.txt を読み込み、シナリオの全フィールドと Sd, ITEM, MONSTER_DATA, Dd を作る
	void scenarioLoad(String encoding) {
		Scenario sc = new Scenario();
		for (String f : new String[] {"system", "race", "class", "spell", "item", "monster", "trap"}) sc.read("data/" + f + ".txt", encoding);
		// 単独の値（String, int, boolean, double, Pattern）はフィールドと同名のキーから
		try {
			for (Field f : GameMode.class.getDeclaredFields()) {
				String v = sc.get(f.getName());
				Class<?> t = f.getType();
				if (v == null) continue;
				if (t == String.class) f.set(this, v);
				else if (t == int.class) f.setInt(this, Scenario.num(v));
				else if (t == boolean.class) f.setBoolean(this, Scenario.num(v) != 0);
				else if (t == double.class) f.setDouble(this, Double.parseDouble(v.trim()));
				else if (t == Pattern.class) f.set(this, Pattern.compile(v));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		Scenario msg = new Scenario();
		msg.read("data/message.txt", encoding);
		DEFAULT_MESAGE = new HashMap<>(msg);
		DEFAULT_MESAGE.put("", "");
		LocationName = new HashMap<>();
		for (String k : new String[] {"castleTown", "edgeOfTown", "tavern", "inn", "shop", "temple", "castle"}) LocationName.put(k, sc.s("LOCATION[" + k + "]"));
		RESIST_NAME = sc.strs("RESIST_NAME", 15);
		MONSTER_KIND = sc.strs("MONSTER_KIND", 15);
		int[] fs = sc.list("FONT_SIZE", 6), fs0 = {10, 12, 16, 20, 22, 26};
		for (int i = 0; i < 6; i++) setFontSize(i, fs[i] > 0 ? fs[i] : fs0[i]);

		// 能力値、性別、属性、種族
		ABILITY = sc.strs("ABILITY", -1);
		int na = ABILITY.length;
		ABILITY_ABBR = sc.strs("ABILITY_ABBR", na);
		SEX = sc.strs("SEX", 2);
		SEX_ABBR = sc.strs("SEX_ABBR", 2);
		ABILITY_SEX = new byte[2][];
		for (int i = 0; i < 2; i++) ABILITY_SEX[i] = Scenario.bytes(sc.list("ABILITY_SEX[" + i + "]", na));
		ALIGNMENT = sc.strs("ALIGNMENT", 3);
		ALIGNMENT_ABBR = sc.strs("ALIGNMENT_ABBR", 3);
		RACE = sc.strs("RACE", -1);
		int nr = RACE.length;
		RACE_ABBR = sc.strs("RACE_ABBR", nr);
		RACE_COMMENT = sc.strs("RACE_COMMENT", nr);
		RACE_CONDITION = sc.strs("RACE_CONDITION", nr);
		RACE_RESIST = sc.strs("RACE_RESIST", nr);
		RACE_HEALING = sc.strs("RACE_HEALING", nr);
		RACE_SPELL_CANCEL = sc.strs("RACE_SPELL_CANCEL", nr);
		RACE_BREATH = sc.strs("RACE_BREATH", nr);
		RACE_BREATH_NUM = sc.strs("RACE_BREATH_NUM", nr);
		RACE_AC = sc.ints("RACE_AC", nr);
		RACE_LIFETIME = sc.ints("RACE_LIFETIME", nr);
		RACE_BREATH_ATTRIBUTE = Scenario.bytes(sc.ints("RACE_BREATH_ATTRIBUTE", nr));
		RACE_ABI = new byte[nr][];
		for (int r = 0; r < nr; r++) RACE_ABI[r] = Scenario.bytes(sc.list("RACE_ABI[" + r + "]", na));

		// 職業
		PC_CLASS = sc.strs("PC_CLASS", -1);
		int nc = PC_CLASS.length;
		PC_CLASS_ABBR = sc.strs("PC_CLASS_ABBR", nc);
		CLASS_COMMENT = sc.strs("CLASS_COMMENT", nc);
		CLASS_CONDITION = sc.strs("CLASS_CONDITION", nc);
		CLASS_AC = sc.strs("CLASS_AC", nc);
		CLASS_HIT = sc.strs("CLASS_HIT", nc);
		CLASS_HP_ADD = sc.strs("CLASS_HP_ADD", nc);
		CLASS_ATTACK_NUM = sc.strs("CLASS_ATTACK_NUM", nc);
		CLASS_DMG1 = sc.strs("CLASS_DMG1", nc);
		CLASS_DMG2 = sc.strs("CLASS_DMG2", nc);
		CLASS_DMG3 = sc.strs("CLASS_DMG3", nc);
		CLASS_DISPELL_KIND = sc.strs("CLASS_DISPELL_KIND", nc);
		CLASS_NECESSARY_EXP = sc.strs("CLASS_NECESSARY_EXP", nc);
		CLASS_ATTACK_ADD = sc.ints("CLASS_ATTACK_ADD", nc);
		CLASS_THIEF = sc.ints("CLASS_THIEF", nc);
		CLASS_DISPELL_LV = sc.ints("CLASS_DISPELL_LV", nc);
		CLASS_ITEM = Scenario.bytes(sc.ints("CLASS_ITEM", nc));
		CLASS_IDENTIFY = Scenario.bools(sc.ints("CLASS_IDENTIFY", nc));
		CLASS_ABI = new byte[nc][];
		CLASS_ALI = new boolean[nc][];
		CLASS_SEX = new boolean[nc][];
		GENERAL_CORRECTION = new String[nc][];
		CLASS_LEARNED_SPELL = new int[nc][SPELL_KIND][];
		for (int c = 0; c < nc; c++) {
			CLASS_ABI[c] = Scenario.bytes(sc.list("CLASS_ABI[" + c + "]", na));
			CLASS_ALI[c] = Scenario.bools(sc.list("CLASS_ALI[" + c + "]", 3));
			CLASS_SEX[c] = Scenario.bools(sc.list("CLASS_SEX[" + c + "]", 2));
			GENERAL_CORRECTION[c] = sc.strs("GENERAL_CORRECTION[" + c + "]", 10);
			for (int k = 0; k < SPELL_KIND; k++) CLASS_LEARNED_SPELL[c][k] = sc.list("CLASS_LEARNED_SPELL[" + c + "][" + k + "]", 2);
		}

		// スペル（最後の種類はモンスター専用）
		SPELL = new String[SPELL_KIND + 1][SPELL_LVMAX][];
		SPELL_EFFECT = new String[SPELL_KIND + 1][SPELL_LVMAX][];
		SPELL_COMMENT = new String[SPELL_KIND + 1][SPELL_LVMAX][];
		for (int k = 0; k <= SPELL_KIND; k++) {
			for (int l = 0; l < SPELL_LVMAX; l++) {
				String kl = "[" + k + "][" + l + "]";
				SPELL[k][l] = sc.strs("SPELL" + kl, 6);
				SPELL_EFFECT[k][l] = sc.strs("SPELL_EFFECT" + kl, 6);
				SPELL_COMMENT[k][l] = sc.strs("SPELL_COMMENT" + kl, 6);
			}
		}
		SPELL_KIND_NAME = sc.strs("SPELL_KIND_NAME", SPELL_KIND);
		SPELL_LEARNED_PROB = sc.strs("SPELL_LEARNED_PROB", SPELL_KIND);
		MPMAX_UP = new String[SPELL_KIND][];
		for (int k = 0; k < SPELL_KIND; k++) MPMAX_UP[k] = sc.strs("MPMAX_UP[" + k + "]", 3);
		SPELL_HEAL2 = sc.strs("SPELL_HEAL2", 8);

		// その他の表
		ATTACK_RANGE = sc.list("ATTACK_RANGE", 2);
		FIND_DOOR_PROB = sc.strs("FIND_DOOR_PROB", 2);
		ITEM_EQUIP_LIST = Scenario.bytes(sc.list("ITEM_EQUIP_LIST", -1));
		SHOP_KIND_LIST = Scenario.bytes(sc.list("SHOP_KIND_LIST", -1));
		INN_CHARGE = sc.strs("INN_CHARGE", 5);
		INN_DAYS = sc.ints("INN_DAYS", 5);
		INN_HEALING = sc.strs("INN_HEALING", 5);
		INN_MP_HEALING = sc.strs("INN_MP_HEALING", 5);
		INN_ABI_DEC_RATE = sc.ints("INN_ABI_DEC_RATE", 5);
		TRAP_NAME = sc.strs("TRAP_NAME", -1);
		TRAP_EFFECT = sc.strs("TRAP_EFFECT", TRAP_NAME.length);
		DUNGEON_CONDITION = sc.strs("DUNGEON_CONDITION", DUNGEON_MAX);

		// アイテム（ItemModel が Sd.Stock に書くので Sd を先に作る）
		int ni = sc.len("ITEM");
		Sd = new SaveData(36, 36, PARTY_MEMBER_MAX, SPELL_KIND, SPELL_LVMAX, ni);
		ITEM = new ItemModel[ni];
		for (int i = 0; i < ni; i++) {
			String[] a = sc.s("ITEM[" + i + "]").split("\t", -1);
			ITEM[i] = new ItemModel(this, i, a[0], a[1], Scenario.num(a[2]), Long.parseLong(a[3].trim()), Scenario.num(a[4]), a[5], a[6],
					Scenario.num(a[7]), Scenario.num(a[8]), a[9], a[10], Scenario.num(a[11]), Scenario.num(a[12]), Scenario.num(a[13]),
					Scenario.num(a[14]), a[15], Scenario.num(a[16]), a[17], a[18], a[19], a[20], Scenario.num(a[21]), Scenario.num(a[22]),
					a[23], Scenario.num(a[24]), a[25], Scenario.num(a[26]), a[27].equals("1"), a[28].equals("1"), a[29].equals("1"),
					a[30].equals("1"), a[31].equals("1"), a[32]);
		}
		// モンスター
		MONSTER_DATA = new MonsterDataModel[sc.len("MONSTER")];
		for (int i = 0; i < MONSTER_DATA.length; i++) {
			String[] a = sc.s("MONSTER[" + i + "]").split("\t", -1);
			MONSTER_DATA[i] = new MonsterDataModel(this, a[0], a[1], a[2], a[3], Scenario.num(a[4]), a[5], a[6], a[7], a[8], a[9], a[10],
					a[11], Scenario.num(a[12]), a[13], Scenario.num(a[14]), Scenario.num(a[15]), Scenario.num(a[16]), a[17],
					Scenario.num(a[18]), a[19], Scenario.num(a[20]), a[21], a[22].equals("1"), a[23].equals("1"), Scenario.num(a[24]),
					a[25], a[26], a[27], a[28], a[29], a[30], a[31], a[32].equals("1"));
		}

		// 迷宮（data/dungeon<d>.txt）
		Dd = new DungeonData();
		Dd.dungeonSet(DUNGEON_MAX);
		Dd.FindDoor = Scenario.num(sc.s("FIND_DOOR")) != 0;
		Dd.PickDoor = Scenario.num(sc.s("PICK_DOOR")) != 0;
		for (int d = 0; d < DUNGEON_MAX; d++) {
			Scenario dg = new Scenario();
			dg.read("data/dungeon" + d + ".txt", encoding);
			Dd.DungeonName[d] = dg.s("NAME");
			Dd.DungeonMusic[d] = dg.s("MUSIC");
			Dd.DungeonFlag[d] = dg.s("FLAG");
			Dd.CheckedSpacePreCheck[d] = dg.s("PRECHECK");
			Dd.FloorMinMax[d] = Scenario.bytes(dg.list("FLOOR", 2));
			int[] st = dg.list("START", 4), wh = dg.list("SIZE", 2);
			Dd.StartFloor[d] = (byte) st[0];
			Dd.StartPointX[d] = (byte) st[1];
			Dd.StartPointY[d] = (byte) st[2];
			Dd.StartDirection[d] = (byte) st[3];
			Dd.Width[d] = (byte) wh[0];
			Dd.Height[d] = (byte) wh[1];
			Dd.EncounterRate[d] = dg.strs("RATE", 16);
			Dd.EncounterMonsters[d] = dg.strs("MONSTERS", 16);
			Dd.BoxTrap[d] = dg.strs("BOXTRAP", 16);
			Dd.BoxGold[d] = dg.strs("BOXGOLD", 16);
			Dd.DungeonImage[d] = dg.strs("IMAGE", 16);
			Dd.BattleMusic[d] = dg.strs("BATTLEBGM", 16);
			Dd.FloorMusic[d] = dg.strs("BGM", 16);
			Dd.NotWarp[d] = Scenario.bools(dg.ints("NOTWARP", 16));
			Dd.NotUseWarp[d] = Scenario.bools(dg.ints("NOEXIT", 16));
			Dd.Light[d] = Scenario.bools(dg.ints("LIGHT", 16));
			Dd.NoFriendship[d] = Scenario.bools(dg.ints("NOFRIEND", 16));
			Dd.EnterLimit[d] = Scenario.bytes(dg.ints("LIMIT", 16));
			for (int f = 0; f < 16; f++) {
				Dd.FloorMusicCheck[d][f] = !Dd.FloorMusic[d][f].isEmpty();
				Dd.EncounterNum[d][f] = Scenario.bytes(dg.list("NUM[" + f + "]", 2));
				Dd.RoomGuardian[d][f] = dg.strs("GUARD[" + f + "]", 100);
				Dd.WestWall[d][f] = dg.grid("WEST[" + f + "]", "0");
				Dd.SouthWall[d][f] = dg.grid("SOUTH[" + f + "]", "0");
				Dd.Space[d][f] = dg.grid("SPACE[" + f + "]", "0");
				String[][] room = dg.grid("ROOM[" + f + "]", "-1");
				for (int x = 0; x < 20; x++) {
					for (int y = 0; y < 20; y++) Dd.MonsterRoom[d][f][x][y] = (byte) Scenario.num(room[x][y]);
				}
			}
		}
	}

	// シナリオファイル1つ分以上の内容（キー → 値）。1行 "NAME[i][j] = value"（最初の" = "で分ける）、#で始まる行と空行は読まない
	static class Scenario extends HashMap<String, String> {
		void read(String path, String encoding) {
			try {
				for (String line : Files.readAllLines(Paths.get(path), Charset.forName(encoding.equals("") ? "UTF-8" : encoding))) {
					int i = (line + " ").indexOf(" = ");
					if (line.startsWith("#") || i < 0) continue;
					put(line.substring(0, i).trim(), line.length() > i + 3 ? line.substring(i + 3) : "");
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		String s(String key) {
			return getOrDefault(key, "");
		}

		// NAME[i] の個数（最大のi + 1）
		int len(String name) {
			int n = 0;
			for (String k : keySet()) {
				if (k.startsWith(name + "[")) n = Math.max(n, num(k.substring(name.length() + 1, k.indexOf(']'))) + 1);
			}
			return n;
		}

		// NAME[0]..NAME[n-1]（n < 0 なら len(name) 個）、未設定は ""
		String[] strs(String name, int n) {
			String[] a = new String[n < 0 ? len(name) : n];
			for (int i = 0; i < a.length; i++) a[i] = s(name + "[" + i + "]");
			return a;
		}

		int[] ints(String name, int n) {
			String[] a = strs(name, n);
			int[] r = new int[a.length];
			for (int i = 0; i < a.length; i++) r[i] = num(a[i]);
			return r;
		}

		// カンマ区切りの数値 n 個（n < 0 なら書かれた数だけ）、足りない分は 0
		int[] list(String key, int n) {
			String[] a = s(key).isEmpty() ? new String[0] : s(key).split(",");
			int[] r = new int[n < 0 ? a.length : n];
			for (int i = 0; i < Math.min(a.length, r.length); i++) r[i] = num(a[i]);
			return r;
		}

		// 迷宮の区画 [x][y]（20×20）。NAME[y] = x0<TAB>x1…、未設定は def
		String[][] grid(String name, String def) {
			String[][] g = new String[20][20];
			for (int y = 0; y < 20; y++) {
				String[] c = s(name + "[" + y + "]").split("\t");
				for (int x = 0; x < 20; x++) g[x][y] = x < c.length && !c[x].isEmpty() ? c[x] : def;
			}
			return g;
		}

		static int num(String v) {
			return v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
		}

		static byte[] bytes(int[] a) {
			byte[] r = new byte[a.length];
			for (int i = 0; i < a.length; i++) r[i] = (byte) a[i];
			return r;
		}

		static boolean[] bools(int[] a) {
			boolean[] r = new boolean[a.length];
			for (int i = 0; i < a.length; i++) r[i] = a[i] != 0;
			return r;
		}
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
		PC[pcNum].clear();
		int n = getPcNumForPc(pcNum);
		for (int i = n; i < PcNum.length - 1; i++) {
			PcNum[i] = PcNum[i + 1];
		}
		PcNum[PcNum.length - 1] = pcNum;
		PcMax--;
	}

	// 初期キャラクターの登録（このシナリオには初期キャラクターはいない）
	void firstPcSet() {
	}

	// 作成時に選べる職業
	boolean[] enableChangeClass(int[] abi, int sex, int alignment, int race) {
		boolean[] enable = new boolean[PC_CLASS.length];
		for (int c = 0; c < enable.length; c++) {
			enable[c] = CLASS_SEX[c][sex] && CLASS_ALI[c][alignment];
			for (int j = 0; j < ABILITY.length; j++) {
				if (abi[j] < CLASS_ABI[c][j]) enable[c] = false;
			}
		}
		return enable;
	}

	// 転生キャラクター（.chr の内容）の登録
	boolean addTransmigrationCharacter(String data) {
		String[] line = data.split("\r?\n");
		if (line.length < 12 || !line[0].equals(READ_KEYWORD) || PcMax >= PC.length) return false;
		for (int i = 0; i < PcMax; i++) {
			if (PC[PcNum[i]].getName().equals(line[1])) return false;
		}
		int race = -1, pcClass = -1;
		for (int i = 0; i < RACE.length; i++) {
			if (line[2].equals(RACE[i] + "<>" + RACE_ABBR[i])) race = i;
		}
		for (int i = 0; i < PC_CLASS.length; i++) {
			if (line[3].equals(PC_CLASS[i] + "<>" + PC_CLASS_ABBR[i])) pcClass = i;
		}
		try {
			int sex = Integer.parseInt(line[4]);
			int alignment = Integer.parseInt(line[5]);
			int age = Integer.parseInt(line[6]);
			int[] abi = new int[10];
			for (String a : line[7].split("<\\+>")) {
				String[] ary = a.split("<>");
				for (int i = 0; i < ABILITY.length; i++) {
					if (ary[0].equals(ABILITY[i])) abi[i] = Math.max(1, Math.min(Integer.parseInt(ary[2]), 127));
				}
			}
			if (race < 0 || pcClass < 0 || sex < 0 || sex > 1 || alignment < 0 || alignment > 2) return false;
			PcModel pc = PC[PcNum[PcMax]];
			pc.create(line[1], sex, race, pcClass, alignment, abi);
			pc.setValue("age", age);
			pc.setValueStr("title", line[10]);
			String[] item = line[11].split("<>");
			for (int i = 0; i < item.length && i < CLASS_ITEM[pcClass]; i++) {
				int n = Integer.parseInt(item[i]);
				if (n > -1 && n < ITEM.length) pc.setValue("item", i, n);
			}
			pc.check();
			PcMax++;
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	// 在庫のあるアイテムが全て売られたか
	void checkItemListFull() {
		boolean full = true;
		for (ItemModel item : ITEM) {
			if (item.STOCK_OK && item.getValue("stock") < 1) full = false;
		}
		ItemListFull = full;
	}

	int itemNumCheck(int num) {
		return (num >= 0 && num < ITEM.length) ? num : 0;
	}

	int monsterNumCheck(int num) {
		return (num >= 0 && num < MONSTER_DATA.length) ? num : 0;
	}

	// ---------------------------------------------------------------- ファイル
	// セーブ：Sd の全配列と GameMode の状態を "Name[i][j] = 値" の行で書く（既定値の要素は省く）
	void save(String reason) {
		SaveNow = true;
		if (DEBUG) System.out.println("save: " + reason);
		StringBuilder sb = new StringBuilder();
		try {
			for (java.lang.reflect.Field f : SaveData.class.getDeclaredFields()) {
				saveValue(sb, f.getName(), f.get(Sd));
			}
			for (String name : "PcMax,PcNum,ActiveParty,GameFlag,ItemListFull".split(",")) {
				saveValue(sb, name, GameMode.class.getDeclaredField(name).get(this));
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		fileCryptWrite(SAVE_FILE, sb.toString());
		SaveNow = false;
	}

	private void saveValue(StringBuilder sb, String name, Object v) {
		if (v != null && v.getClass().isArray()) {
			for (int i = 0, len = java.lang.reflect.Array.getLength(v); i < len; i++) {
				saveValue(sb, name + "[" + i + "]", java.lang.reflect.Array.get(v, i));
			}
		} else if (v != null && !v.toString().equals("") && !v.toString().equals("0") && !v.toString().equals("false")) {
			sb.append(name).append(" = ").append(v).append(BR);
		}
	}

	// ロード：セーブを新しい SaveData に読み、各モデルのセッターで戻す（Sd も書き直される）
	private void load() {
		SaveData sd = new SaveData(PC.length, PARTY.length, PARTY_MEMBER_MAX, SPELL_KIND, SPELL_LVMAX, ITEM.length);
		PcMax = 0;
		ActiveParty = 0;
		ItemListFull = false;
		for (int i = 0; i < PcNum.length; i++) PcNum[i] = i;
		java.util.Arrays.fill(GameFlag, false);
		String text = fileCryptRead(SAVE_FILE);
		boolean saved = !text.equals("");
		if (saved) {
			for (int i = 0; i < PcNum.length; i++) PcNum[i] = 0;
			for (String line : text.split("\r?\n")) {
				int n = line.indexOf(" = ");
				if (n < 0) continue;
				String[] key = line.substring(0, n).split("\\[");
				try {
					java.lang.reflect.Field f;
					Object obj = sd;
					try {
						f = SaveData.class.getDeclaredField(key[0]);
					} catch (NoSuchFieldException e) {
						f = GameMode.class.getDeclaredField(key[0]);
						obj = this;
					}
					Class<?> type = f.getType();
					Object arr = f.get(obj);
					for (int i = 1; i < key.length; i++) {
						int index = Integer.parseInt(key[i].replace("]", ""));
						type = type.getComponentType();
						if (i < key.length - 1) arr = java.lang.reflect.Array.get(arr, index);
						else java.lang.reflect.Array.set(arr, index, loadValue(type, line.substring(n + 3)));
					}
					if (key.length == 1) f.set(obj, loadValue(type, line.substring(n + 3)));
				} catch (Exception e) {
					if (DEBUG) System.out.println("load: " + line);
				}
			}
		}
		// アイテム、迷宮
		for (int i = 0; i < ITEM.length; i++) {
			ITEM[i].setValue("stock", saved ? sd.Stock[i] : ITEM[i].FIRST_STOCK);
		}
		for (int d = 0; d < 10; d++) {
			for (int f = 0; f < 16; f++) {
				for (int x = 0; x < 20; x++) {
					for (int y = 0; y < 20; y++) DUNGEON.setCheckedSpace(d, f, x, y, sd.CheckedSpace[d][f][x][y]);
				}
				for (int k = 0; k < 64; k++) {
					DUNGEON.setValueBoolean("secretDoor", d, f, k, sd.SecretDoor[d][f][k]);
					DUNGEON.setValueBoolean("lockedDoor", d, f, k, sd.LockedDoor[d][f][k]);
				}
			}
		}
		// パーティ（PCのcheck()より先）
		for (int p = 0; p < PARTY.length; p++) {
			PARTY[p].startup();
			for (int m = 0; saved && m < PARTY_MEMBER_MAX; m++) {
				PARTY[p].setMember(m, sd.PartyMember[p][m]);
			}
		}
		// PC（登録されているPCだけ戻す）
		boolean[] entry = new boolean[PC.length];
		for (int i = 0; i < PC.length; i++) PC[i].clear();
		for (int i = 0; i < PcMax; i++) {
			entry[PcNum[i]] = true;
			PC[PcNum[i]].setName(sd.Name[PcNum[i]] == null ? "" : sd.Name[PcNum[i]]);
		}
		try {
			for (java.lang.reflect.Field f : SaveData.class.getDeclaredFields()) {
				String name = f.getName();
				if (!saved || name.matches("PartyMember|Stock|Name|CheckedSpace|SecretDoor|LockedDoor")) continue;
				boolean party = name.matches("DungeonNumber|DungeonFloor|X|Y|Direction|Vision|.*P");
				String key = name.equals("DungeonFloor") ? "floor" : name.equals("PartyNum") ? "party" : name.substring(0, 1).toLowerCase() + name.substring(1, party && name.endsWith("P") ? name.length() - 1 : name.length());
				for (int i = 0; i < (party ? PARTY.length : PC.length); i++) {
					Object v = java.lang.reflect.Array.get(f.get(sd), i);
					if (v == null) v = "";
					if (!party && !entry[i]) continue;
					if (party) {
						if (v instanceof Boolean) PARTY[i].setValueBoolean(key, (Boolean) v);
						else if (v instanceof String) PARTY[i].setValueStr(key, (String) v);
						else PARTY[i].setValue(key, ((Number) v).intValue());
					} else if (v instanceof String) {
						PC[i].setValueStr(key, (String) v);
					} else if (v instanceof Boolean) {
						PC[i].setValueBoolean(key, (Boolean) v);
					} else if (v instanceof Long) {
						PC[i].setValueLong(key, (Long) v);
					} else if (v instanceof Number) {
						PC[i].setValue(key, ((Number) v).intValue());
					} else {
						for (int j = 0, len = java.lang.reflect.Array.getLength(v); j < len; j++) {
							Object w = java.lang.reflect.Array.get(v, j);
							if (!w.getClass().isArray()) PC[i].setValue(key, j, ((Number) w).intValue());
							else for (int l = 0; l < java.lang.reflect.Array.getLength(w); l++) {
								Object u = java.lang.reflect.Array.get(w, l);
								if (!u.getClass().isArray()) PC[i].setValue(key, j, l, ((Number) u).intValue());
								else for (int m = 0; m < 6; m++) PC[i].setSpell(j, l, m, ((boolean[]) u)[m]);
							}
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (int i = 0; i < PcMax; i++) {
			PC[PcNum[i]].check();
		}
		// 迷宮にいるパーティは再開用に残し、町で空いているパーティを使う
		if (!saved || ActiveParty < 0 || PARTY[ActiveParty].getValue("dungeonNumber") > -1) ActiveParty = checkActiveParty();
	}

	private Object loadValue(Class<?> type, String str) {
		if (type == boolean.class) return Boolean.valueOf(str);
		if (type == byte.class) return Byte.valueOf(str);
		if (type == int.class) return Integer.valueOf(str);
		if (type == long.class) return Long.valueOf(str);
		return str;
	}

	// 読み取り（Base64、無い／読めなければ""）
	String fileCryptRead(String fileName) {
		try {
			return new String(java.util.Base64.getMimeDecoder().decode(fileRead(fileName)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// 書き込み（UTF-8をBase64にする）
	void fileCryptWrite(String fileName, String data) {
		textFileWrite(fileName, java.util.Base64.getMimeEncoder().encodeToString(data.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	// テキストファイルの読み取り（-encoding の文字コード、無ければ""）
	private String fileRead(String fileName) {
		try {
			return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(fileName)), charset());
		} catch (Exception e) {
			return "";
		}
	}

	void textFileWrite(String fileName, String data) {
		try {
			java.nio.file.Path path = java.nio.file.Paths.get(fileName);
			if (path.getParent() != null) java.nio.file.Files.createDirectories(path.getParent());
			java.nio.file.Files.write(path, data.getBytes(charset()));
		} catch (java.io.IOException e) {
			System.out.println(e);
		}
	}

	private java.nio.charset.Charset charset() {
		return Encoding == null || Encoding.equals("") ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(Encoding);
	}
}
