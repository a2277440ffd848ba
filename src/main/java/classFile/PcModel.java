/*
 * Holds one player character and keeps most of its persistent fields mirrored into the Gm.Sd
 * arrays at index PC_NUM. Every write that must survive goes to both copies. Callers read and
 * write by string key; an unknown key is silently ignored, or returns a neutral value. create and
 * clear fill a fresh character, check recomputes every derived combat figure from race, class,
 * equipment, party and battle modifiers, and reset drops battle-only state. check must run after
 * anything that changes level, abilities, equipment, party or modifiers; until then the derived
 * fields such as Ac2, Hit, Dmg and NextExp still hold the old values.
 */
package classFile;

import java.util.ArrayList;

public class PcModel {
	private String Name; // 名前
	private String Title; // 称号
	private byte Sex; // 性別
	private byte PcClass; // 職業
	private byte Race; // 種族
	private byte Alignment; // 属性
	/**
	 * Base ability scores as stored. check clamps each one to 0 and to the race/sex maximum or
	 * ABILITY_MAX, with 99 as a hard cap.
	 */
	private byte[] Ability; // 能力値（１０項目ある）
	/**
	 * Recomputed by check as Ability plus the comma-separated ITEM_ABI bonuses of counted items,
	 * clamped to 0..99. It is never mirrored into Gm.Sd.
	 */
	private byte[] Ability2; // 修正後の能力値（１０項目ある）
	private int Level; // レベル
	private long Exp; // 経験値
	/**
	 * Set only by check as NextUpExp minus Exp, clamped to 0..999999999999. statusListStr shows
	 * '@' when it is below 1.
	 */
	private long NextExp; // 次レベルまでの経験値（表示用）
	/**
	 * clear sets this to -1 so the next check evaluates CLASS_NECESSARY_EXP for the current state.
	 * create, levelUp and drainCheck evaluate it directly.
	 */
	private long NextUpExp; // レベルアップ時の経験値（基準値）
	private byte State; // 状態 0:正常 1:恐慌 2:麻痺 3:石化 4:死亡 5:灰 6:ロスト
	private int Rip; // 死亡した回数
	private long Marks; // 勲章
	/**
	 * Overwritten by check as Healing minus Poison. A value given to setValue("hpPlus") therefore
	 * lasts only until the next check.
	 */
	private int HpPlus; // Hpの増減値(表示用)
	private int Asleep; // 現在の睡眠値（負なら気絶）
	private int Silence; // 現在の沈黙値 （０以外で沈黙状態）
	private int Poison; // 現在の毒値（１以上で毒状態）
	private long Gold; // 所持G
	private String Dmg; // ダメージダイス
	private String AttackKind; // 武器の攻撃種別
	private byte PartyNum; // 所属する隊列
	private int Healing; // 現在の自然回復値
	private int Age; // 年齢
	private int Days; // 経過日数
	private int Lifetime; // 寿命
	private int Hp; // 現在のHP
	private int HpMax; // HPの最大値
	private int Breath; // ブレスのLv
	private int BreathNum; // 残りブレス回数
	private int BreathMax; // ブレス回数の最大値
	private int Ac; // AC
	private int Ac2; // 現在の実質AC(Plusを反映)
	private int AcPlus; // ACの増減値
	private int Hit; // Hit
	private int HitRate; // 命中率補正バーセンテージ（％）
	private int HitPlus; // Hit補正値
	private int SpellCancel; // Spell Cancel
	private int SpellCancelRate; // キャンセル率修正バーセンテージ（％）
	private int SpellCancelPlus; // Spell Cancel修正値
	private int SpellResist; // 精神抵抗（Spell）
	private int SResistPlus; // 精神抵抗修正値（Spell）
	private int BreathResist; // ブレス抵抗値
	private int BResistPlus; // ブレス抵抗修正値
	private int At; // 攻撃回数
	private int GroupAtNum; // グループ攻撃数
	private int DmgPlus; // ダメージ補正
	/**
	 * Two entries: index 0 is the minimum bound and index 1 the maximum. check starts them from
	 * Gm.ATTACK_RANGE, and equipped items can only raise each bound.
	 */
	private int[] Range; // 攻撃可能範囲(0〜)
	private int ThiefLv; // 盗賊技能レベル
	private int TrapInspect; // 罠検知スペルのLv
	private int TrapSpell; // トラップ発動スペルのLv
	private int Protect; // 魔法甲
	private int BreathBarrier; // ブレス障壁
	private int SealSpellInt; // Spell Sealの残り継続時間
	/**
	 * check overwrites these with SResistPlus/BResistPlus plus party and battle modifiers, so
	 * direct setValue writes are temporary.
	 */
	private int SrPlus; // 精神抵抗増加値
	private int BrPlus; // ブレス抵抗増加値
	private int NoBreath; // 拘束カウンター（１以上で拘束状態）
	private int HealRate; // 回復量修正バーセンテージ（％）
	private int HealPlus; // 回復量修正値
	/**
	 * Battle-only modifiers. reset zeroes them, and check adds them on top of the persistent and
	 * party values.
	 */
	private int Bt_acPlus; // バトル用AC修正値
	private int Bt_hPlus; // バトル用命中修正値
	private int Bt_scPlus; // バトル用スペルキャンセル修正値
	private int Bt_srPlus; // バトル用スペル抵抗力修正値
	private int Bt_brPlus; // バトル用ブレス抵抗力修正値
	private int Bt_healPlus; // バトル用回復量修正値
	private boolean SealSpell; // Spell Seal
	private boolean Hide; // PCの隠れ状態
	private boolean NotSpellCancel; // スペルキャンセルを無効にするフラグ
	/**
	 * Indexed [spell kind][spell level]. The values are bytes, so arithmetic wraps beyond 127
	 * unless SPELL_MPMAX keeps them lower; check caps MpMax at SPELL_MPMAX and Mp at MpMax.
	 */
	private byte[][] Mp; // Mp（スペル用ポイント）
	private byte[][] MpMax; // Mp（スペル用ポイントの最大値）
	/**
	 * Indexed [kind][level][slot 0..5]. A slot counts only where the matching Gm.SPELL entry is
	 * non-empty.
	 */
	private boolean[][][] Spell; // Spellを覚えているか否か
	/**
	 * The constructor allocates four entries, but only index 0 is read in this class, by
	 * statusListStr. -1 means no action chosen.
	 */
	private int[] Action; // PCが取る行動（0:攻撃 1:隠れ 2:不意打ち 3:ブレス 4:受け流し 5:アイテム 6:スペル 7:スペルキャンセル）
	/**
	 * Each array has 15 flags, indexed by the single hex digits 0..e. check fills them from race
	 * and item strings.
	 */
	private boolean[] Resist; // 各種抵抗
	private boolean[] Attack; // 各種攻撃効果
	private boolean[] Defense; // 各種防御効果
	private boolean[] AttackAdd; // 攻撃属性付加
	/**
	 * Slots are packed from the front: the first -1 ends the inventory, and most scans stop there.
	 * deleteItem keeps this packing by shifting later slots up. Only the first
	 * Gm.CLASS_ITEM[PcClass] slots are usable.
	 */
	private int[] Item; // 保有アイテム（アイテムID、無いときは−１）
	/**
	 * clear and create mark empty slots 1, while deleteItem leaves emptied slots at 0. Readers
	 * only consult this for occupied slots.
	 */
	private byte[] ItemDecided; // i.d.Status（0=? 1=! ）
	/**
	 * These four lists are parallel condition timers. Each add, set or remove touches one list
	 * only, so callers must apply the same operation to all four to keep entry i aligned. reset
	 * replaces all four with empty lists.
	 */
	private ArrayList<Integer> CD_Attribute; // 状態異常タイマー属性
	private ArrayList<Integer> CD_Turn; // 状態異常タイマー継続ターン
	private ArrayList<String> CD_Value; // 状態異常タイマー効果
	private ArrayList<String> CD_Resist; // 状態異常タイマー抵抗条件
	/**
	 * Equip uses 0 = not equipped, 1 = equipped, 2 = equipped and cursed. Several checks treat 2
	 * as worn and still count it toward AC and effects.
	 */
	private byte[] Equip; // 装備状態（０＝無い／１＝装備／２＝装備しているが、呪われている）
	/**
	 * The byte cast means pc_num must fit in a byte. It is the row index into every Gm.Sd array.
	 */
	public final byte PC_NUM; // ＰＣのＩＤ（生成時に設定）
	private GameMode Gm; // GameModeクラスを扱う為のもの

	// 各種初期セット
	PcModel(GameMode gm, int pc_num) {
		// Gm and PC_NUM must be set before clear, because clear writes Gm.Sd at PC_NUM.
		Gm = gm;
		PC_NUM = (byte) pc_num;
		// Action must exist before clear runs, because clear calls reset, which calls actionReset,
		// and that loops over Action.length.
		Action = new int[4];
		for (int i = 0, len = Action.length; i < len; i++) {
			Action[i] = -1;
		}
		clear();
	}

	// ＰＣ固有の情報をセットする
	public void create(String name, int sex, int race, int pc_class, int alignment, int[] ability) {
		// Each assignment writes both the field and its Gm.Sd mirror, so the saved data matches
		// from the start.
		Name = name;
		Gm.Sd.Name[PC_NUM] = name;
		Title = "";
		Gm.Sd.Title[PC_NUM] = "";
		Sex = (byte) sex;
		Gm.Sd.Sex[PC_NUM] = (byte) sex;
		PcClass = (byte) pc_class;
		Gm.Sd.PcClass[PC_NUM] = (byte) pc_class;
		Race = (byte) race;
		Gm.Sd.Race[PC_NUM] = (byte) race;
		Alignment = (byte) alignment;
		Gm.Sd.Alignment[PC_NUM] = (byte) alignment;
		Ability = new byte[10];
		Ability2 = new byte[10];
		// The loop bound is Gm.ABILITY.length while the arrays hold 10 entries, so the input array
		// must have at least that many values.
		for (int i = 0, len = Gm.ABILITY.length; i < len; i++) {
			Ability[i] = (byte) ability[i];
			Gm.Sd.Ability[PC_NUM][i] = (byte) ability[i];
			Ability2[i] = (byte) ability[i]; // 修正後の能力値も初期化
		}
		Level = 1;
		Gm.Sd.Level[PC_NUM] = 1;
		Exp = 0;
		Gm.Sd.Exp[PC_NUM] = 0;
		State = 0;
		Gm.Sd.State[PC_NUM] = 0;
		Rip = 0;
		Gm.Sd.Rip[PC_NUM] = 0;
		Marks = 0;
		Gm.Sd.Marks[PC_NUM] = 0;
		// Evaluates the class experience formula for this PC to get the level-up threshold. The
		// formula is first rewritten with Gm.replaceStr using the pattern ([^n])[Dd], then has its
		// pc references substituted by substitutionPcGm.
		String ExpStr = Gm.CLASS_NECESSARY_EXP[PcClass];
		ExpStr = Gm.replaceStr(ExpStr, "([^n])[Dd]", "$1");
		ExpStr = Gm.substitutionPcGm(ExpStr, "pc", PC_NUM);
		NextUpExp = (long) Gm.strCalculation(ExpStr);
		PartyNum = -1;
		Gm.Sd.PartyNum[PC_NUM] = -1;
		Item = new int[12];
		ItemDecided = new byte[12];
		Equip = new byte[12];
		for (int i = 0; i < 12; i++) {
			Item[i] = -1;
			Gm.Sd.Item[PC_NUM][i] = -1;
			ItemDecided[i] = 1;
			Gm.Sd.ItemDecided[PC_NUM][i] = 1;
			Equip[i] = 0;
			Gm.Sd.Equip[PC_NUM][i] = 0;
		}
		Resist = new boolean[15];
		Attack = new boolean[15];
		Defense = new boolean[15];
		Range = new int[2];
		AttackAdd = new boolean[2];

		// 初期年齢設定
		Age = Gm.pcCalculation(Gm.PC_CREATE_AGE, PC_NUM);
		if (Age < 1) {
			Age = 1;
		} else if (Age > 999) {
			Age = 999;
		}
		Gm.Sd.Age[PC_NUM] = Age;

		// 冒険日数
		Days = 1;
		Gm.Sd.Days[PC_NUM] = 1;

		// HP
		HpMax = 0;
		HpMax += gainedHp();
		if (HpMax < 1) {
			HpMax = 1;
		}
		Gm.Sd.HpMax[PC_NUM] = HpMax;
		Hp = HpMax;
		Gm.Sd.Hp[PC_NUM] = Hp;

		// Spell
		Mp = new byte[Gm.SPELL_KIND][Gm.SPELL_LVMAX];
		MpMax = new byte[Gm.SPELL_KIND][Gm.SPELL_LVMAX];
		Spell = new boolean[Gm.SPELL_KIND][Gm.SPELL_LVMAX][6];
		for (int i = 0; i < Gm.SPELL_KIND; i++) {
			for (int n = 0; n < Gm.SPELL_LVMAX; n++) {
				Mp[i][n] = 0;
				Gm.Sd.Mp[PC_NUM][i][n] = 0;
				MpMax[i][n] = 0;
				Gm.Sd.MpMax[PC_NUM][i][n] = 0;
				for (int m = 0; m < 6; m++) {
					Spell[i][n][m] = false;
					Gm.Sd.Spell[PC_NUM][i][n][m] = false;
				}
			}
		}
		// learnedSpell must run before gainedMp, because gainedMp sets the MP floor from the count
		// of learned spells. Both read Level and PcClass, which are set above.
		learnedSpell();
		gainedMp();

		// Gold
		Gold = Gm.pcCalculation(Gm.PC_CREATE_GOLD, PC_NUM);
		Gm.Sd.Gold[PC_NUM] = Gold;

		SealSpell = false;
		Gm.Sd.SealSpell[PC_NUM] = false;
		SealSpellInt = 0;
		Gm.Sd.SealSpellInt[PC_NUM] = 0;
		SrPlus = 0;
		BrPlus = 0;

		spellEffectClear(); // スペル効果クリア

		// バトル中ステータス等の初期化
		reset();
		check();
	}

	// ＰＣ固有情報をクリアする
	public void clear() {
		// Restores placeholder defaults without calling check. These defaults are: empty name, a
		// three-space title, abilities of 8, age 20, HpMax 1, and NextUpExp -1 so the next check
		// recomputes the threshold.
		Name = "";
		Gm.Sd.Name[PC_NUM] = "";
		Title = "   ";
		Gm.Sd.Title[PC_NUM] = "   ";
		Sex = 0;
		Gm.Sd.Sex[PC_NUM] = 0;
		PcClass = 0;
		Gm.Sd.PcClass[PC_NUM] = 0;
		Race = 0;
		Gm.Sd.Race[PC_NUM] = 0;
		Alignment = 0;
		Gm.Sd.Alignment[PC_NUM] = 0;
		Ability = new byte[10];
		Ability2 = new byte[10];
		for (int i = 0, len = Gm.ABILITY.length; i < len; i++) {
			Ability[i] = 8;
			Gm.Sd.Ability[PC_NUM][i] = 8;
			Ability2[i] = 8;
		}
		Level = 1;
		Gm.Sd.Level[PC_NUM] = 1;
		Exp = 0;
		Gm.Sd.Exp[PC_NUM] = 0;
		State = 0;
		Gm.Sd.State[PC_NUM] = 0;
		Rip = 0;
		Gm.Sd.Rip[PC_NUM] = 0;
		Marks = 0;
		Gm.Sd.Marks[PC_NUM] = 0;
		NextUpExp = -1;
		PartyNum = -1;
		Gm.Sd.PartyNum[PC_NUM] = -1;
		Item = new int[12];
		ItemDecided = new byte[12];
		Equip = new byte[12];
		for (int i = 0; i < 12; i++) {
			Item[i] = -1;
			Gm.Sd.Item[PC_NUM][i] = -1;
			ItemDecided[i] = 1;
			Gm.Sd.ItemDecided[PC_NUM][i] = 1;
			Equip[i] = 0;
			Gm.Sd.Equip[PC_NUM][i] = 0;
		}
		Resist = new boolean[15];
		Attack = new boolean[15];
		Defense = new boolean[15];
		Range = new int[2];
		AttackAdd = new boolean[2];
		Age = 20;
		Gm.Sd.Age[PC_NUM] = Age;
		Days = 1;
		Gm.Sd.Days[PC_NUM] = 1;
		HpMax = 1;
		Gm.Sd.HpMax[PC_NUM] = HpMax;
		Hp = HpMax;
		Gm.Sd.Hp[PC_NUM] = Hp;
		Mp = new byte[Gm.SPELL_KIND][Gm.SPELL_LVMAX];
		MpMax = new byte[Gm.SPELL_KIND][Gm.SPELL_LVMAX];
		Spell = new boolean[Gm.SPELL_KIND][Gm.SPELL_LVMAX][6];
		for (int i = 0; i < Gm.SPELL_KIND; i++) {
			for (int n = 0; n < Gm.SPELL_LVMAX; n++) {
				Mp[i][n] = 0;
				Gm.Sd.Mp[PC_NUM][i][n] = 0;
				MpMax[i][n] = 0;
				Gm.Sd.MpMax[PC_NUM][i][n] = 0;
				for (int m = 0; m < 6; m++) {
					Spell[i][n][m] = false;
					Gm.Sd.Spell[PC_NUM][i][n][m] = false;
				}
			}
		}
		Gold = 0;
		Gm.Sd.Gold[PC_NUM] = Gold;
		SealSpell = false;
		Gm.Sd.SealSpell[PC_NUM] = false;
		SealSpellInt = 0;
		Gm.Sd.SealSpellInt[PC_NUM] = 0;
		SrPlus = 0;
		BrPlus = 0;
		spellEffectClear(); // スペル効果クリア
		reset();
	}

	// スペルエフェクトをクリアする
	public void spellEffectClear() {
		// Zeroes only the persistent spell-effect modifiers and their mirrors. Battle-only Bt_
		// values are reset elsewhere, and derived stats change only at the next check.
		Protect = 0;
		Gm.Sd.Protect[PC_NUM] = Protect; // 魔法甲
		HitRate = 0;
		Gm.Sd.HitRate[PC_NUM] = HitRate; // 命中率補正バーセンテージ（％）
		SpellCancelRate = 0;
		Gm.Sd.SpellCancelRate[PC_NUM] = SpellCancelRate; // キャンセル率補正バーセンテージ（％）
		SpellResist = 0;
		Gm.Sd.SpellResist[PC_NUM] = SpellResist; // 精神抵抗（Spell）
		BreathResist = 0;
		Gm.Sd.BreathResist[PC_NUM] = BreathResist; // ブレス抵抗値
		AcPlus = 0;
		Gm.Sd.AcPlus[PC_NUM] = AcPlus; // ACの増減値
		HitPlus = 0;
		Gm.Sd.HitPlus[PC_NUM] = HitPlus; // Hit補正値
		SpellCancelPlus = 0;
		Gm.Sd.SpellCancelPlus[PC_NUM] = SpellCancelPlus; // Spell Cancel修正値
		SResistPlus = 0;
		Gm.Sd.SResistPlus[PC_NUM] = SResistPlus; // 精神抵抗増加値（Spell）
		BResistPlus = 0;
		Gm.Sd.BResistPlus[PC_NUM] = BResistPlus; // ブレス抵抗増加値
		HealRate = 0;
		Gm.Sd.HealRate[PC_NUM] = HealRate; // 回復量修正バーセンテージ（％）
		HealPlus = 0;
		Gm.Sd.HealPlus[PC_NUM] = HealPlus; // 回復量修正値
	}

	// 各種セット
	public void setName(String value) {
		// The name is stored as given, with no length limit or null check.
		this.Name = value;
		Gm.Sd.Name[PC_NUM] = value;
	}

	public String getName() {
		return this.Name;
	}

	/**
	 * Keys like sex, race, party or level are cast to byte or stored as given with no range check;
	 * a byte key given 300 stores 44. Keys such as hpPlus, ac, ac2, asleep, silence, noBreath,
	 * breathNum, the bt_ values, srPlus, brPlus, trapInspect, trapSpell and breathBarrier update
	 * only the field, not Gm.Sd. ac, ac2, hpPlus, srPlus and brPlus are recomputed by check
	 * anyway.
	 */
	public void setValue(String type, int value) {
		if (type.equals("sex")) {
			Sex = (byte) value;
			Gm.Sd.Sex[PC_NUM] = (byte) value;
		} else if (type.equals("race")) {
			Race = (byte) value;
			Gm.Sd.Race[PC_NUM] = (byte) value;
		} else if (type.equals("pcClass")) {
			PcClass = (byte) value;
			Gm.Sd.PcClass[PC_NUM] = (byte) value;
		} else if (type.equals("alignment")) {
			Alignment = (byte) value;
			Gm.Sd.Alignment[PC_NUM] = (byte) value;
		} else if (type.equals("hpMax")) {
			HpMax = value;
			Gm.Sd.HpMax[PC_NUM] = value;
		} else if (type.equals("hp")) {
			Hp = value;
			Gm.Sd.Hp[PC_NUM] = value;
		} else if (type.equals("hpPlus")) {
			HpPlus = value;
		} else if (type.equals("party")) {
			PartyNum = (byte) value;
			Gm.Sd.PartyNum[PC_NUM] = (byte) value;
		} else if (type.equals("state")) {
			State = (byte) value;
			Gm.Sd.State[PC_NUM] = (byte) value;
		} else if (type.equals("age")) {
			Age = value;
			Gm.Sd.Age[PC_NUM] = value;
		} else if (type.equals("days")) {
			Days = value;
			Gm.Sd.Days[PC_NUM] = value;
		} else if (type.equals("rip")) {
			Rip = value;
			Gm.Sd.Rip[PC_NUM] = value;
		} else if (type.equals("ac")) {
			Ac = value;
		} else if (type.equals("ac2")) {
			Ac2 = value;
		} else if (type.equals("poison")) {
			Poison = value;
			Gm.Sd.Poison[PC_NUM] = value;
		} else if (type.equals("asleep")) {
			Asleep = value;
		} else if (type.equals("silence")) {
			Silence = value;
		} else if (type.equals("noBreath")) {
			NoBreath = value;
		} else if (type.equals("level")) {
			Level = value;
			Gm.Sd.Level[PC_NUM] = value;
		} else if (type.equals("protect")) {
			Protect = value;
			Gm.Sd.Protect[PC_NUM] = value;
		} else if (type.equals("acPlus")) {
			AcPlus = value;
			Gm.Sd.AcPlus[PC_NUM] = value;
		} else if (type.equals("hitRate")) {
			HitRate = value;
			Gm.Sd.HitRate[PC_NUM] = value;
		} else if (type.equals("hitPlus")) {
			HitPlus = value;
			Gm.Sd.HitPlus[PC_NUM] = value;
		} else if (type.equals("healRate")) {
			HealRate = value;
			Gm.Sd.HealRate[PC_NUM] = value;
		} else if (type.equals("healPlus")) {
			HealPlus = value;
			Gm.Sd.HealPlus[PC_NUM] = value;
		} else if (type.equals("spellCancelRate")) {
			SpellCancelRate = value;
			Gm.Sd.SpellCancelRate[PC_NUM] = value;
		} else if (type.equals("spellCancelPlus")) {
			SpellCancelPlus = value;
			Gm.Sd.SpellCancelPlus[PC_NUM] = value;
		} else if (type.equals("spellResist")) {
			SpellResist = value;
			Gm.Sd.SpellResist[PC_NUM] = value;
		} else if (type.equals("sResistPlus")) {
			SResistPlus = value;
			Gm.Sd.SResistPlus[PC_NUM] = value;
		} else if (type.equals("breathResist")) {
			BreathResist = value;
			Gm.Sd.BreathResist[PC_NUM] = value;
		} else if (type.equals("bResistPlus")) {
			BResistPlus = value;
			Gm.Sd.BResistPlus[PC_NUM] = value;
		} else if (type.equals("sealSpellInt")) {
			SealSpellInt = value;
			Gm.Sd.SealSpellInt[PC_NUM] = value;
		} else if (type.equals("breathNum")) {
			BreathNum = value;
		} else if (type.equals("bt_acPlus")) {
			Bt_acPlus = value;
		} else if (type.equals("bt_hPlus")) {
			Bt_hPlus = value;
		} else if (type.equals("bt_scPlus")) {
			Bt_scPlus = value;
		} else if (type.equals("bt_srPlus")) {
			Bt_srPlus = value;
		} else if (type.equals("bt_brPlus")) {
			Bt_brPlus = value;
		} else if (type.equals("bt_healPlus")) {
			Bt_healPlus = value;
		} else if (type.equals("srPlus")) {
			SrPlus = value;
		} else if (type.equals("brPlus")) {
			BrPlus = value;
		} else if (type.equals("trapInspect")) {
			TrapInspect = value;
		} else if (type.equals("trapSpell")) {
			TrapSpell = value;
		} else if (type.equals("breathBarrier")) {
			BreathBarrier = value;
		}
	}

	/**
	 * index must lie within the target array or list: the arrays throw
	 * ArrayIndexOutOfBoundsException, and the cd lists throw IndexOutOfBoundsException from
	 * ArrayList.set when index is not below their size. Ability values written here are not
	 * clamped until check runs; ability2, action and the cd lists are not mirrored.
	 */
	public void setValue(String type, int index, int value) {
		if (type.equals("ability")) {
			Ability[index] = (byte) value;
			Gm.Sd.Ability[PC_NUM][index] = (byte) value;
		} else if (type.equals("item")) {
			Item[index] = value;
			Gm.Sd.Item[PC_NUM][index] = value;
		} else if (type.equals("equip")) {
			Equip[index] = (byte) value;
			Gm.Sd.Equip[PC_NUM][index] = (byte) value;
		} else if (type.equals("itemDecided")) {
			ItemDecided[index] = (byte) value;
			Gm.Sd.ItemDecided[PC_NUM][index] = (byte) value;
		} else if (type.equals("action")) {
			Action[index] = value;
		} else if (type.equals("cdAttribute")) {
			CD_Attribute.set(index, value);
		} else if (type.equals("cdTurn")) {
			CD_Turn.set(index, value);
		} else if (type.equals("ability2")) {
			Ability2[index] = (byte) value;
		}
	}

	// スペルＭＰ変更値をセットする
	public void setValue(String type, int index1, int index2, int value) {
		// Values are cast to byte and are not bounded by MpMax here; check later caps Mp at MpMax
		// and raises negatives to 0.
		if (type.equals("mp")) {
			Mp[index1][index2] = (byte) value;
			Gm.Sd.Mp[PC_NUM][index1][index2] = (byte) value;
		} else if (type.equals("mpMax")) {
			MpMax[index1][index2] = (byte) value;
			Gm.Sd.MpMax[PC_NUM][index1][index2] = (byte) value;
		}
	}

	// 各種セット（boolean値）
	public void setValueBoolean(String type, boolean value) {
		// Only sealSpell is mirrored into Gm.Sd; hide and notSpellCancel live only on this object.
		if (type.equals("sealSpell")) {
			SealSpell = value;
			Gm.Sd.SealSpell[PC_NUM] = value;
		} else if (type.equals("hide")) {
			Hide = value;
		} else if (type.equals("notSpellCancel")) {
			NotSpellCancel = value;
		}
	}

	// 各種セット（long値）
	public void setValueLong(String type, long value) {
		// gold, exp and marks are capped at 999999999999, and a value equal to the cap takes the
		// else branch with the same result. There is no lower bound here; check raises negatives
		// to 0. nextUpExp is stored raw and not mirrored.
		if (type.equals("gold")) {
			if (value < 999999999999L) {
				Gold = value;
				Gm.Sd.Gold[PC_NUM] = value;
			} else {
				Gold = 999999999999L;
				Gm.Sd.Gold[PC_NUM] = 999999999999L;
			}
		} else if (type.equals("exp")) {
			if (value < 999999999999L) {
				Exp = value;
				Gm.Sd.Exp[PC_NUM] = value;
			} else {
				Exp = 999999999999L;
				Gm.Sd.Exp[PC_NUM] = 999999999999L;
			}
		} else if (type.equals("nextUpExp")) {
			NextUpExp = value;
		} else if (type.equals("marks")) {
			if (value < 999999999999L) {
				Marks = value;
				Gm.Sd.Marks[PC_NUM] = value;
			} else {
				Marks = 999999999999L;
				Gm.Sd.Marks[PC_NUM] = 999999999999L;
			}
		}
	}

	// 各種セット（String値）
	public void setValueStr(String type, String str) {
		// attackKind is overwritten by check from the selected weapon. The title goes through
		// MainPanel.strCut with a limit of 6 before it is stored and mirrored.
		if (type.equals("attackKind")) {
			AttackKind = str;
		} else if (type.equals("title")) {
			Title = Gm.FRAME.MP.strCut(str, 6);
			Gm.Sd.Title[PC_NUM] = Title;
		}
	}

	// 状態異常タイマーの各種セット（String値）
	public void setValueStr(String type, int index, String str) {
		// Uses ArrayList.set, so index must already exist in the list; add with addValueStr first.
		if (type.equals("cdValue")) {
			CD_Value.set(index, str);
		} else if (type.equals("cdResist")) {
			CD_Resist.set(index, str);
		}
	}

	// 各種追加（int値）
	public void addValue(String type, int value) {
		// Appends to one list only; a new timer needs matching appends to all four CD lists.
		if (type.equals("cdAttribute")) {
			CD_Attribute.add(value);
		} else if (type.equals("cdTurn")) {
			CD_Turn.add(value);
		}
	}

	// 各種追加（String値）
	public void addValueStr(String type, String str) {
		if (type.equals("cdValue")) {
			CD_Value.add(str);
		} else if (type.equals("cdResist")) {
			CD_Resist.add(str);
		}
	}

	// 各種ゲット(int値)
	public int getValue(String type) {
		// An unknown key returns 0, which callers cannot tell apart from a real zero. Byte fields
		// come back sign-extended, so PartyNum -1 reads as -1.
		if (type.equals("sex")) {
			return Sex;
		} else if (type.equals("race")) {
			return Race;
		} else if (type.equals("pcClass")) {
			return PcClass;
		} else if (type.equals("alignment")) {
			return Alignment;
		} else if (type.equals("hpMax")) {
			return HpMax;
		} else if (type.equals("hp")) {
			return Hp;
		} else if (type.equals("hpPlus")) {
			return HpPlus;
		} else if (type.equals("party")) {
			return PartyNum;
		} else if (type.equals("state")) {
			return State;
		} else if (type.equals("age")) {
			return Age;
		} else if (type.equals("days")) {
			return Days;
		} else if (type.equals("lifetime")) {
			return Lifetime;
		} else if (type.equals("rip")) {
			return Rip;
		} else if (type.equals("ac")) {
			return Ac;
		} else if (type.equals("ac2")) {
			return Ac2;
		} else if (type.equals("poison")) {
			return Poison;
		} else if (type.equals("asleep")) {
			return Asleep;
		} else if (type.equals("silence")) {
			return Silence;
		} else if (type.equals("noBreath")) {
			return NoBreath;
		} else if (type.equals("level")) {
			return Level;
		} else if (type.equals("dmgPlus")) {
			return DmgPlus;
		} else if (type.equals("spellCancel")) {
			return SpellCancel;
		} else if (type.equals("hit")) {
			return Hit;
		} else if (type.equals("at")) {
			return At;
		} else if (type.equals("healing")) {
			return Healing;
		} else if (type.equals("thiefLv")) {
			return ThiefLv;
		} else if (type.equals("acPlus")) {
			return AcPlus;
		} else if (type.equals("protect")) {
			return Protect;
		} else if (type.equals("hitRate")) {
			return HitRate;
		} else if (type.equals("hitPlus")) {
			return HitPlus;
		} else if (type.equals("healRate")) {
			return HealRate;
		} else if (type.equals("healPlus")) {
			return HealPlus;
		} else if (type.equals("spellCancelRate")) {
			return SpellCancelRate;
		} else if (type.equals("spellCancelPlus")) {
			return SpellCancelPlus;
		} else if (type.equals("spellResist")) {
			return SpellResist;
		} else if (type.equals("sResistPlus")) {
			return SResistPlus;
		} else if (type.equals("breathResist")) {
			return BreathResist;
		} else if (type.equals("bResistPlus")) {
			return BResistPlus;
		} else if (type.equals("sealSpellInt")) {
			return SealSpellInt;
		} else if (type.equals("breath")) {
			return Breath;
		} else if (type.equals("breathNum")) {
			return BreathNum;
		} else if (type.equals("breathMax")) {
			return BreathMax;
		} else if (type.equals("bt_acPlus")) {
			return Bt_acPlus;
		} else if (type.equals("bt_hPlus")) {
			return Bt_hPlus;
		} else if (type.equals("bt_scPlus")) {
			return Bt_scPlus;
		} else if (type.equals("bt_srPlus")) {
			return Bt_srPlus;
		} else if (type.equals("bt_brPlus")) {
			return Bt_brPlus;
		} else if (type.equals("bt_healPlus")) {
			return Bt_healPlus;
		} else if (type.equals("srPlus")) {
			return SrPlus;
		} else if (type.equals("brPlus")) {
			return BrPlus;
		} else if (type.equals("trapInspect")) {
			return TrapInspect;
		} else if (type.equals("trapSpell")) {
			return TrapSpell;
		} else if (type.equals("groupAtNum")) {
			return GroupAtNum;
		} else if (type.equals("breathBarrier")) {
			return BreathBarrier;
		}
		return 0;
	}

	/**
	 * cdAttribute and cdTurn use ArrayList.get, so index must be below getLength of that list.
	 */
	public int getValue(String type, int index) {
		if (type.equals("ability")) {
			return Ability[index];
		} else if (type.equals("ability2")) {
			return Ability2[index];
		} else if (type.equals("item")) {
			return Item[index];
		} else if (type.equals("equip")) {
			return Equip[index];
		} else if (type.equals("itemDecided")) {
			return ItemDecided[index];
		} else if (type.equals("range")) {
			return Range[index];
		} else if (type.equals("action")) {
			return Action[index];
		} else if (type.equals("cdAttribute")) {
			return CD_Attribute.get(index);
		} else if (type.equals("cdTurn")) {
			return CD_Turn.get(index);
		}
		return 0;
	}

	/**
	 * Reads current or maximum MP for [kind][level]; any other key returns 0.
	 */
	public int getValue(String type, int index1, int index2) {
		if (type.equals("mp")) {
			return Mp[index1][index2];
		} else if (type.equals("mpMax")) {
			return MpMax[index1][index2];
		}
		return 0;
	}

	// 各種ゲット(boolean値)
	public boolean getValueBoolean(String type) {
		if (type.equals("sealSpell")) {
			return SealSpell;
		} else if (type.equals("hide")) {
			return Hide;
		} else if (type.equals("notSpellCancel")) {
			return NotSpellCancel;
		}
		return false;
	}

	/**
	 * Flags are those last computed by check; an index outside 0..14 throws.
	 */
	public boolean getValueBoolean(String type, int index) {
		if (type.equals("resist")) {
			return Resist[index];
		} else if (type.equals("attack")) {
			return Attack[index];
		} else if (type.equals("defense")) {
			return Defense[index];
		} else if (type.equals("attackAdd")) {
			return AttackAdd[index];
		}
		return false;
	}

	// 各種ゲット(long値)
	public long getValueLong(String type) {
		// nextExp is the display value from the last check, not recomputed here.
		if (type.equals("gold")) {
			return Gold;
		} else if (type.equals("exp")) {
			return Exp;
		} else if (type.equals("nextExp")) {
			return NextExp;
		} else if (type.equals("nextUpExp")) {
			return NextUpExp;
		} else if (type.equals("marks")) {
			return Marks;
		}
		return 0;
	}

	// 各種ゲット(String値)
	public String getValueStr(String type) {
		if (type.equals("dmg")) {
			return Dmg;
		} else if (type.equals("attackKind")) {
			return AttackKind;
		} else if (type.equals("title")) {
			return Title;
		}
		return "";
	}

	// 各種ゲット(String値(index付き))
	public String getValueStr(String type, int index) {
		// For "gm", an index outside 0..9 returns the string "0" instead of reading
		// GENERAL_CORRECTION; otherwise the row used is that of the current class.
		if (type.equals("gm")) {
			if (index >= 10 || index < 0) {
				return "0";
			}
			return Gm.GENERAL_CORRECTION[PcClass][index];
		} else if (type.equals("cdValue")) {
			return CD_Value.get(index);
		} else if (type.equals("cdResist")) {
			return CD_Resist.get(index);
		}
		return "";
	}

	// 指定した項目を削除する
	public void removeValue(String type, int index) {
		// Passing a primitive int selects ArrayList.remove(int index), so this removes by position
		// and shifts later entries down; it never removes by value.
		if (type.equals("cdAttribute")) {
			CD_Attribute.remove(index);
		} else if (type.equals("cdTurn")) {
			CD_Turn.remove(index);
		} else if (type.equals("cdValue")) {
			CD_Value.remove(index);
		} else if (type.equals("cdResist")) {
			CD_Resist.remove(index);
		}
	}

	// 指定した項目をクリアする
	public void clearValue(String type) {
		if (type.equals("cdAttribute")) {
			CD_Attribute.clear();
		} else if (type.equals("cdTurn")) {
			CD_Turn.clear();
		} else if (type.equals("cdValue")) {
			CD_Value.clear();
		} else if (type.equals("cdResist")) {
			CD_Resist.clear();
		}
	}

	// ArrayListの要素数を返す
	public int getLength(String type) {
		// Each list reports its own size; the four stay equal only if callers keep them in step.
		if (type.equals("cdAttribute")) {
			return CD_Attribute.size();
		} else if (type.equals("cdTurn")) {
			return CD_Turn.size();
		} else if (type.equals("cdValue")) {
			return CD_Value.size();
		} else if (type.equals("cdResist")) {
			return CD_Resist.size();
		}
		return 0;
	}

	// この人物の状態を確認する(String)
	public String getState() {
		// The order sets priority: states 2..6 win over sleep, a negative Asleep (fainted) over
		// positive sleep, then restraint, fear, silence, seal and poison. An afraid PC who is
		// asleep therefore shows Asleep. Every result is padded to 10 characters so lists line up.
		if (State == 2) {
			return "Paralyzed ";
		} else if (State == 3) {
			return "Stoned    ";
		} else if (State == 4) {
			return "Dead      ";
		} else if (State == 5) {
			return "Ashed     ";
		} else if (State == 6) {
			return "Lost      ";
		} else if (Asleep < 0) {
			return "Fainted   ";
		} else if (Asleep > 0) {
			return "Asleep    ";
		} else if (NoBreath > 0) {
			return "Restrained";
		} else if (State == 1) {
			return "Afraid    ";
		} else if (Silence != 0) {
			return "Silence   ";
		} else if (SealSpell) {
			return "SealSpell ";
		} else if (Poison > 0) {
			return "Poisoned  ";
		} else {
			return "O.K.      ";
		}
	}

	// この人物が所持しているアイテム数を返す
	public int getItemNum() {
		// Counts leading occupied slots up to the class capacity and stops at the first -1,
		// relying on the inventory being packed.
		int num = 0;
		for (int i = 0, maxi = Gm.CLASS_ITEM[PcClass]; i < maxi; i++) {
			if (Item[i] > -1) {
				num++;
			} else {
				break;
			}
		}
		return num;
	}

	// この人物が所持しているアイテムを返す
	public int haveItem(int kind) {
		// Returns the first slot holding kind, or -1; the search stops at the first empty slot.
		int i = -1;
		for (int i2 = 0; i2 < Gm.CLASS_ITEM[PcClass]; i2++) {
			if (Item[i2] == -1) {
				break;
			}
			if (Item[i2] == kind) {
				i = i2;
				break;
			}
		}
		return i;
	}

	// この人物が所持しているアイテムを返す
	public int haveItem(int kind, int checkEquip) {
		// checkEquip 0 skips equipped and cursed slots, 1 skips only cursed ones, and 2 accepts
		// all; any other value is treated as 2. Example: kind equipped in slot 0 and loose in slot
		// 2 with checkEquip 0 returns 2.
		int i = -1;
		if (checkEquip < 0 || checkEquip > 2) {
			checkEquip = 2;
		}
		for (int i2 = 0; i2 < Gm.CLASS_ITEM[PcClass]; i2++) {
			if (Item[i2] == -1) {
				break;
			}
			if (Item[i2] == kind) {
				if (Equip[i2] == 1 && checkEquip == 0) {
					// 装備しているアイテムはカウントしないモード
				} else if (Equip[i2] == 2 && checkEquip < 2) {
					// 呪われて外れないアイテムはカウントしないモード
				} else {
					i = i2;
					break;
				}
			}
		}
		return i;
	}

	// この人物が所持しているアイテムを返す
	public int haveItemNum(int kind, int checkEquip) {
		// Counts matches with the same checkEquip filter as haveItem, without stopping at the
		// first hit.
		int num = 0;
		if (checkEquip < 0 || checkEquip > 2) {
			checkEquip = 2;
		}
		for (int i2 = 0; i2 < Gm.CLASS_ITEM[PcClass]; i2++) {
			if (Item[i2] == -1) {
				break;
			}
			if (Item[i2] == kind) {
				if (Equip[i2] == 1 && checkEquip == 0) {
					// 装備しているアイテムはカウントしないモード
				} else if (Equip[i2] == 2 && checkEquip < 2) {
					// 呪われて外れないアイテムはカウントしないモード
				} else {
					num++;
				}
			}
		}
		return num;
	}

	// この人物が所持しているアイテムのうちバトル中に使えるものの数を返す
	public int haveItemBattle() {
		// An item counts when it needs no equipping or passes equipCheck, and its USE string
		// splits on "</>" into at least two parts whose first part parses to 0 or 2. A non-numeric
		// first part throws NumberFormatException.
		int num = 0;
		for (int i = 0; i < Gm.CLASS_ITEM[PcClass]; i++) {
			if (Item[i] == -1) {
				break;
			}
			if (!Gm.ITEM[Item[i]].USE_EQUIP || (Gm.ITEM[Item[i]].USE_EQUIP && Gm.ITEM[Item[i]].equipCheck(this))) {
				String[] use_str = Gm.ITEM[Item[i]].USE.split("</>");
				if (use_str.length > 1) {
					int use_int = Integer.parseInt(use_str[0]);
					if (use_int == 0 || use_int == 2) {
						num++;
					}
				}
			}
		}
		return num;
	}

	// この人物が所持しているアイテムを取得する、戻り値=取得成功したか否か
	public boolean putItem(int kind_item, int decideItem) {
		// Finds the first empty slot within class capacity. A negative kind_item returns true
		// without storing, so it only tests for room. A new item goes in unequipped with the given
		// identified flag; a full inventory returns false, so 8 items in an 8-slot class fail.
		int num = 0;
		for (int i = 0, maxi = Gm.CLASS_ITEM[PcClass]; i < maxi; i++) {
			if (Item[i] > -1) {
				num++;
			} else {
				break;
			}
		}
		if (num < Gm.CLASS_ITEM[PcClass]) {
			if (kind_item < 0) {
				return true;
			}
			Item[num] = kind_item;
			Gm.Sd.Item[PC_NUM][num] = kind_item;
			ItemDecided[num] = (byte) decideItem;
			Gm.Sd.ItemDecided[PC_NUM][num] = (byte) decideItem;
			Equip[num] = 0;
			Gm.Sd.Equip[PC_NUM][num] = 0;
			return true;
		} else {
			return false;
		}
	}

	// この人物が所持しているアイテムを捨てる、もしくは譲渡する時使う
	public void deleteItem(int kind_item) {
		// The argument is a slot index, not an item id. Later slots shift up one and the tail is
		// cleared, so the inventory stays packed. Example: [5,7,9,-1] with slot 1 removed becomes
		// [5,9,-1,-1]. All 12 slots are then copied to Gm.Sd.
		Item[kind_item] = -1;
		ItemDecided[kind_item] = 0;
		Equip[kind_item] = 0;
		for (int i = kind_item + 1, maxi = Item.length; i < maxi; i++) {
			Item[i - 1] = Item[i];
			Item[i] = -1;
			ItemDecided[i - 1] = ItemDecided[i];
			ItemDecided[i] = 0;
			Equip[i - 1] = Equip[i];
			Equip[i] = 0;
		}
		for (int i = 0, maxi = Item.length; i < maxi; i++) {
			Gm.Sd.Item[PC_NUM][i] = Item[i];
			Gm.Sd.ItemDecided[PC_NUM][i] = ItemDecided[i];
			Gm.Sd.Equip[PC_NUM][i] = Equip[i];
		}
	}

	// この人物が所持しているアイテムを捨てる、もしくは譲渡する時使う
	public boolean deleteItem2(int kind_item, int checkEquip) {
		// Uses the same filter as haveItem but does not normalize checkEquip: a negative value
		// skips cursed slots only, like 1. It removes the first match through deleteItem and
		// reports whether anything was removed.
		boolean r = false;
		for (int i = 0; i < Gm.CLASS_ITEM[PcClass]; i++) {
			if (Item[i] == -1) {
				break;
			}
			if (Item[i] == kind_item) {
				if (Equip[i] == 1 && checkEquip == 0) {
					// 装備しているアイテムは除外モード
				} else if (Equip[i] == 2 && checkEquip < 2) {
					// 呪われて外れないアイテムは除外モード
				} else {
					deleteItem(i);
					r = true;
					break;
				}
			}
		}
		return r;
	}

	// この人物が所持しているアイテムを捨てる、もしくは譲渡する時使う(３つ目の引数は除外する所持位置)
	public int deleteItem2(int kind_item, int checkEquip, int exItem) {
		// Same filter, but also skips slot exItem and returns the removed slot or -1. Because
		// deleteItem shifts the inventory, the returned slot now holds the next item.
		int i = -1;
		for (int i2 = 0; i2 < Gm.CLASS_ITEM[PcClass]; i2++) {
			if (Item[i2] == -1) {
				break;
			}
			if (Item[i2] == kind_item) {
				if (i2 == exItem) {
					// 除外アイテムモード
				} else if (Equip[i2] == 1 && checkEquip == 0) {
					// 装備しているアイテムは除外モード
				} else if (Equip[i2] == 2 && checkEquip < 2) {
					// 呪われて外れないアイテムは除外モード
				} else {
					deleteItem(i2);
					i = i2;
					break;
				}
			}
		}
		return i;
	}

	// この人物が装備していないアイテムの中で最後のものを特定する
	public int tradePossibleItem() {
		// Scans backward from the last usable slot and returns the highest occupied slot with
		// Equip 0, or -1 when every held item is equipped or cursed.
		int r = -1;
		for (int i = Gm.CLASS_ITEM[PcClass] - 1; i >= 0; i--) {
			if (Item[i] != -1) {
				if (Equip[i] < 1) {
					r = i;
					break;
				}
			}
		}
		return r;
	}

	// 引数位置にある持ち物情報をゲット
	public String getItemStr(int indexItem) {
		// The mark shows equip status only for items whose EQUIP_REQ_CLASS is not "-": '*'
		// equipped, '-' cursed, '#' unusable by this PC, ' ' usable. Unidentified items show '?'
		// plus NAME_UNDECIDED. An empty slot yields an empty string, still passed through
		// strLengthFitBack with 25.
		StringBuffer strBuf = new StringBuffer("");
		int item = Item[indexItem];
		if (item > -1) {
			if (!Gm.ITEM[item].EQUIP_REQ_CLASS.equals("-")) {
				if (Equip[indexItem] == 1) {
					strBuf.append("*");
				} else if (Equip[indexItem] == 2) {
					strBuf.append("-");
				} else {
					if (!Gm.ITEM[item].equipCheck(this)) {
						strBuf.append("#");
					} else {
						strBuf.append(" ");
					}
				}
			} else {
				strBuf.append(" ");
			}
			if (ItemDecided[indexItem] == 1) {
				strBuf.append(Gm.ITEM[item].NAME);
			} else {
				strBuf.append("?");
				strBuf.append(Gm.ITEM[item].NAME_UNDECIDED);
			}
		}
		return Gm.FRAME.MP.strLengthFitBack(strBuf.toString(), 25);
	}

	// この人物のspell状態をON（true）／OFF（false）にする
	public void setSpell(int index1, int index2, int index3, boolean flg) {
		// Changes only the learned flag; MP is not adjusted until gainedMp, gainedMpMinimum or
		// check runs.
		Spell[index1][index2][index3] = flg;
		Gm.Sd.Spell[PC_NUM][index1][index2][index3] = flg;
	}

	// この人物のspell状態の取得(true/false)
	public boolean getSpell(int index1, int index2, int index3) {
		return Spell[index1][index2][index3];
	}

	// マスターしており、かつ引数の対象を持つスペルの配列を取得(引数が０の場合は全配列を取得)
	public int[] getLearnedSpell(int index1, int index2, int target) {
		// The second "<>" field of a SPELL entry is its target; entries without one count as
		// target 0. A spell is included when target is 0 (all), when the spell's target is 0 and
		// the requested target is at most 2, or when they match. Example: request 1 includes a
		// target-0 spell, request 3 does not. Returns slot numbers 0..5; a non-numeric target
		// throws.
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < 6; i++) {
			if (!Gm.SPELL[index1][index2][i].equals("") && Spell[index1][index2][i]) {
				int tar = 0;
				String[] SpellStr = Gm.SPELL[index1][index2][i].split("<>");
				if (SpellStr.length > 1) {
					tar = Integer.parseInt(SpellStr[1]);
				}
				// 対象0のスペルは対象2以下の指定でも含める
				if (target == 0 || (tar == 0 && target <= 2) || target == tar) {
					array.add(i);
				}
			}
		}
		int[] r = new int[array.size()];
		if (r.length > 0) {
			for (int i = 0, len = r.length; i < len; i++) {
				r[i] = array.get(i);
			}
		}
		return r;
	}

	// この人物のHPに加算（減算）する、０以下になると死亡
	public void hpPlus(int power) {
		// Ignored once State is 4 or more, so dead, ashed and lost PCs stay at their HP; paralyzed
		// and stoned PCs still take changes. Example: Hp 5 with power -7 gives -2, which becomes 0
		// and State 4.
		if (State < 4) {
			Hp += power;
			if (Hp > HpMax) {
				Hp = HpMax;
			}
			if (Hp < 1) {
				Hp = 0;
				// Death also counts Rip up to 999, clears poison, runs reset to drop battle state,
				// and runs check to recompute derived values.
				State = 4;
				Gm.Sd.State[PC_NUM] = 4;
				Rip++;
				if (Rip > 999) {
					Rip = 999;
				}
				Gm.Sd.Rip[PC_NUM] = Rip;
				Poison = 0;
				Gm.Sd.Poison[PC_NUM] = 0;
				reset();
				check();
			}
			Gm.Sd.Hp[PC_NUM] = Hp;
		}
	}

	// この人物のＭＰを減らす。引数の数分ランダムに残っているMPを１ずつダウンする(戻り値：減らせたか否か)
	public boolean mpDamage(int value) {
		// Negative or zero value returns false. Each pool with MP is encoded as kind*10+level,
		// which decodes correctly only while the level index is below 10. Example: kind 1, level 3
		// is 13.
		boolean r = false;
		ArrayList<Integer> arrayList_mp = new ArrayList<Integer>();
		if (value < 0) {
			return r;
		}
		for (int i = 0; i < Gm.SPELL_KIND; i++) {
			for (int n = 0; n < Gm.SPELL_LVMAX; n++) {
				if (Mp[i][n] > 0) {
					arrayList_mp.add(i * 10 + n);
				}
			}
		}
		// Each pass takes one point from a pool chosen with Gm.dice, then drops emptied pools. The
		// loop ends when value runs out or every pool is empty, and returns true if at least one
		// point was taken.
		while (value > 0 && arrayList_mp.size() > 0) {
			r = true;
			int rndNum = Gm.dice(1, arrayList_mp.size()) - 1;
			int item = arrayList_mp.get(rndNum);
			int index1 = (int) Math.floor(item / 10);
			int index2 = item % 10;
			Mp[index1][index2]--;
			Gm.Sd.Mp[PC_NUM][index1][index2] = Mp[index1][index2];
			if (Mp[index1][index2] < 1) {
				arrayList_mp.remove(rndNum);
			}
			value--;
		}
		return r;
	}

	// このＰＣの名前リスト用表記を返す（引数trueの場合は所属隊列を表示）
	public String nameListStr(boolean boolNumDisp) {
		// Name is padded to 21 and the level to 6.
		MainPanel mp = Gm.FRAME.MP;
		StringBuffer strBuf = new StringBuffer(mp.strLengthFitBack(Name, 21));
		strBuf.append("Lv");
		strBuf.append(mp.strLengthFitBack(String.valueOf(Level), 6));
		// When party display is requested and PartyNum is 0 or more, shows the 1-based party with
		// two digits: PartyNum 2 gives "OUT PT03  ". Otherwise a PC with State 0 and no poison
		// shows race-alignment-class abbreviations, and anyone else shows getState. Sleep alone
		// does not count, so an asleep PC with State 0 shows abbreviations.
		if (!(PartyNum <= -1 || !boolNumDisp)) {
			strBuf.append("OUT PT");
			if (PartyNum + 1 < 10) {
				strBuf.append("0");
			}
			strBuf.append(String.valueOf(PartyNum + 1));
			strBuf.append("  ");
		} else if (State <= 0 && Poison <= 0) {
			strBuf.append(Gm.RACE_ABBR[Race]);
			strBuf.append("-");
			strBuf.append(Gm.ALIGNMENT_ABBR[Alignment]);
			strBuf.append("-");
			strBuf.append(mp.strLengthFitBack(Gm.PC_CLASS_ABBR[PcClass], 5));
		} else {
			strBuf.append(getState());
		}
		return strBuf.toString();
	}

	// このＰＣの名前リスト用表記を返す
	public String nameListStr2() {
		// Builds the second list line: title padded to 7, name to 23, level, alignment fitted to
		// 8, then sex.
		MainPanel mp = Gm.FRAME.MP;
		StringBuffer strBuf = new StringBuffer(mp.strLengthFitBack(Title, 7));
		strBuf.append(mp.strLengthFitBack(Name, 23));
		strBuf.append("Lv");
		strBuf.append(mp.strLengthFitBack(String.valueOf(Level), 6));
		strBuf.append(mp.strLengthFit(Gm.ALIGNMENT[Alignment], 8));
		strBuf.append("  ");
		strBuf.append(Gm.SEX[Sex]);
		return strBuf.toString();
	}

	// このＰＣのステータス用表記を返す（Dead/Asleep等含む）
	public String statusListStr() {
		MainPanel mp = Gm.FRAME.MP;
		StringBuffer strBuf;
		// A leading '@' marks a PC whose NextExp from the last check is below 1, meaning the
		// threshold is reached.
		if (NextExp < 1) {
			strBuf = new StringBuffer("@");
		} else {
			strBuf = new StringBuffer(" ");
		}
		strBuf.append(mp.strLengthFitBack(Name, 21));
		strBuf.append(Gm.RACE_ABBR[Race]);
		strBuf.append("-");
		strBuf.append(Gm.ALIGNMENT_ABBR[Alignment]);
		strBuf.append("-");
		strBuf.append(mp.strLengthFitBack(Gm.PC_CLASS_ABBR[PcClass], 4));
		strBuf.append(mp.strLengthFit(String.valueOf(Ac2), 3));
		strBuf.append("  ");
		strBuf.append(Gm.digitMatch(Hp, 5));
		// The separator carries the sign of HpPlus from check, so "+/ " means net recovery per
		// tick and "-/ " net loss.
		if (HpPlus > 0) {
			strBuf.append("+/ ");
		} else if (HpPlus < 0) {
			strBuf.append("-/ ");
		} else {
			strBuf.append(" / ");
		}
		// A chosen action replaces the max-HP column; codes 0..7 map to DEFAULT_MESAGE labels, and
		// any other code gives a blank label. Without an action, max HP shows only in the O.K.
		// state, otherwise the state text does.
		if (Action[0] > -1) {
			String actionStr = "";
			int act = Action[0];
			if (act == 0) {
				actionStr = Gm.DEFAULT_MESAGE.get("BATTLE_FIGHT");
			} else if (act == 1) {
				actionStr = Gm.DEFAULT_MESAGE.get("BATTLE_HIDE");
			} else if (act == 2) {
				actionStr = Gm.DEFAULT_MESAGE.get("BATTLE_AMBUSH");
			} else if (act == 3) {
				actionStr = Gm.DEFAULT_MESAGE.get("BATTLE_BREATH");
			} else if (act == 4) {
				actionStr = Gm.DEFAULT_MESAGE.get("BATTLE_PARRY");
			} else if (act == 5) {
				actionStr = Gm.DEFAULT_MESAGE.get("BATTLE_ITEM");
			} else if (act == 6) {
				actionStr = Gm.DEFAULT_MESAGE.get("BATTLE_SPELL");
			} else if (act == 7) {
				actionStr = Gm.DEFAULT_MESAGE.get("BATTLE_DISPELL");
			}
			strBuf.append(mp.strLengthFitBack(actionStr, 9));
		} else {
			String state = getState();
			if (state.startsWith("O.K.")) {
				strBuf.append(Gm.digitMatch(HpMax, 5));
			} else {
				strBuf.append(state);
			}
		}
		return strBuf.toString();
	}

	// この人物のＨＰの増減値を算出
	public int gainedHp() {
		// The class HP formula gives a target maximum and the increase is that minus the current
		// HpMax, never below 1. Example: formula 30 with HpMax 24 gives 6, while formula 20 gives
		// 1.
		int addHp = Gm.pcCalculation(Gm.CLASS_HP_ADD[PcClass], PC_NUM) - HpMax;
		if (addHp < 1) {
			addHp = 1;
		}
		return addHp;
	}

	// この人物がスペルを覚える(習得可能なスペル群で必ず一つ以上をマスター、
	// また習得確率（％）で選定されたスペルがマスターできる、戻り値＝新しくマスターしたか否か)
	public boolean learnedSpell() {
		// For each kind and level that learnedSpellPossible allows, the chance num comes from
		// SPELL_LEARNED_PROB. Returns true if any spell was learned in any level.
		boolean r = false;
		ArrayList<Integer> array;
		for (int i = 0; i < Gm.SPELL_KIND; i++) {
			for (int n = 0; n < Gm.SPELL_LVMAX; n++) {
				if (learnedSpellPossible(i, n)) {
					int num = Gm.pcCalculation(Gm.SPELL_LEARNED_PROB[i], PC_NUM);
					// Each time num is at least a Gm.dice(1, 100) roll, one random unlearned slot
					// is learned and num drops by SPELL_LEARNED_PROB_DEC. Example: num 70 and
					// decrement 30; a roll of 40 learns one and leaves 40, then a roll of 55
					// stops. The loop also stops when nothing is left to learn.
					while (num >= Gm.dice(1, 100)) {
						array = new ArrayList<Integer>();
						for (int i2 = 0; i2 < 6; i2++) {
							if (!Gm.SPELL[i][n][i2].equals("")) {
								if (!Spell[i][n][i2]) {
									array.add(i2);
								}
							}
						}
						if (array.size() == 0) {
							break;
						}
						int rnd = (Integer) ((ArrayList<Integer>) array)
								.get(Gm.dice(1, array.size()) - 1);
						Spell[i][n][rnd] = true;
						Gm.Sd.Spell[PC_NUM][i][n][rnd] = true;
						num -= Gm.pcCalculation(Gm.SPELL_LEARNED_PROB_DEC, PC_NUM);
						r = true;
					}
					// If the level still has no learned spell after the rolls, one random
					// available slot is learned outright. That way an eligible level always yields
					// at least one spell.
					boolean btemp = true;
					for (int i2 = 0; i2 < 6; i2++) {
						if (Spell[i][n][i2]) {
							btemp = false;
							break;
						}
					}
					if (btemp) {
						array = new ArrayList<Integer>();
						for (int i2 = 0; i2 < 6; i2++) {
							if (!Gm.SPELL[i][n][i2].equals("")) {
								if (!Spell[i][n][i2]) {
									array.add(i2);
								}
							}
						}
						if (array.size() > 0) {
							int rnd = (Integer) ((ArrayList<Integer>) array)
									.get(Gm.dice(1, array.size()) - 1);
							Spell[i][n][rnd] = true;
							Gm.Sd.Spell[PC_NUM][i][n][rnd] = true;
							r = true;
						}
					}
				}
			}
		}
		return r;
	}

	// この人物の最大SpellMpの増加を試みる
	public void gainedMp() {
		// First pass, for kinds the class can learn: each spell level below SPELL_MPMAX reaches
		// its threshold at base + step*level + MPMAX_UP[kind][1]. Once Level reaches that
		// threshold, MpMax and Mp both grow by MPMAX_UP[kind][2].
		int ii;
		for (int i = 0; i < Gm.SPELL_KIND; i++) {
			if (Gm.CLASS_LEARNED_SPELL[PcClass][i][0] != 0) {
				for (int n = 0; n < Gm.SPELL_LVMAX; n++) {
					if (MpMax[i][n] < Gm.SPELL_MPMAX) {
						ii = Gm.CLASS_LEARNED_SPELL[PcClass][i][0]
								+ Gm.CLASS_LEARNED_SPELL[PcClass][i][1] * n
								+ Gm.pcCalculation(Gm.MPMAX_UP[i][1], PC_NUM);
						if (Level >= ii) {
							int maxUp = Gm.pcCalculation(Gm.MPMAX_UP[i][2], PC_NUM);
							MpMax[i][n] += maxUp;
							Gm.Sd.MpMax[PC_NUM][i][n] = MpMax[i][n];
							Mp[i][n] += maxUp;
							Gm.Sd.Mp[PC_NUM][i][n] = Mp[i][n];
						}
					}
				}
			}
		}
		// Second pass: pools at or above SPELL_MPMAX are cut to it. Otherwise MpMax is raised to
		// at least the learned-spell count times MPMAX_UP[kind][0], and Mp gains the same
		// difference. Example: 3 learned with 1 per spell and MpMax 2 gives MpMax 3 and Mp +1. Mp
		// is capped at MpMax only later, by check.
		for (int i = 0; i < Gm.SPELL_KIND; i++) {
			for (int n = 0; n < Gm.SPELL_LVMAX; n++) {
				if (MpMax[i][n] >= Gm.SPELL_MPMAX) {
					MpMax[i][n] = (byte) Gm.SPELL_MPMAX;
					Gm.Sd.MpMax[PC_NUM][i][n] = MpMax[i][n];
				} else {
					ii = 0;
					for (int n2 = 0; n2 < 6; n2++) {
						if (Spell[i][n][n2]) {
							ii++;
						}
					}
					ii *= Gm.pcCalculation(Gm.MPMAX_UP[i][0], PC_NUM);
					if (MpMax[i][n] < ii) {
						int diff = ii - MpMax[i][n];
						MpMax[i][n] = (byte) ii;
						Gm.Sd.MpMax[PC_NUM][i][n] = MpMax[i][n];
						Mp[i][n] += diff;
						Gm.Sd.Mp[PC_NUM][i][n] = Mp[i][n];
					}
				}
			}
		}
	}

	// レベルアップによるスペル習得可能条件の判別
	private boolean learnedSpellPossible(int indexK, int indexL) {
		// Returns false when every defined slot at this level is learned. Returns true at once
		// when some are learned, since partial levels need no level check.
		boolean btemp = false; // 未習得のスペルがあるか
		boolean btemp2 = false; // 習得済みのスペルがあるか
		for (int i2 = 0; i2 < 6; i2++) {
			if (!Gm.SPELL[indexK][indexL][i2].equals("")) {
				if (Spell[indexK][indexL][i2]) {
					btemp2 = true;
				} else {
					btemp = true;
				}
			}
		}
		if (!btemp) {
			return false;
		} else if (btemp2) {
			return true;
		}
		// A level with nothing learned needs the class to learn this kind (base not 0) and Level
		// at least base + step*spellLevel. Example: base 1, step 2 and level index 2 need Level 5.
		int ii = Gm.CLASS_LEARNED_SPELL[PcClass][indexK][0];
		if (ii == 0) {
			return false;
		}
		ii += (Gm.CLASS_LEARNED_SPELL[PcClass][indexK][1] * indexL);
		if (ii <= Level) {
			return true;
		}
		return false;
	}

	// この人物の最大SpellMpの増加を試みる(Level変化に伴う呪文習得などの要素無し)
	public void gainedMpMinimum() {
		// Applies only the cap and the learned-count floor from gainedMp. It adds no level-based
		// growth and leaves current Mp untouched.
		int ii;
		for (int i = 0; i < Gm.SPELL_KIND; i++) {
			for (int n = 0; n < Gm.SPELL_LVMAX; n++) {
				if (MpMax[i][n] >= Gm.SPELL_MPMAX) {
					MpMax[i][n] = (byte) Gm.SPELL_MPMAX;
					Gm.Sd.MpMax[PC_NUM][i][n] = MpMax[i][n];
				} else {
					ii = 0;
					for (int n2 = 0; n2 < 6; n2++) {
						if (Spell[i][n][n2]) {
							ii++;
						}
					}
					ii *= Gm.pcCalculation(Gm.MPMAX_UP[i][0], PC_NUM);
					if (MpMax[i][n] < ii) {
						MpMax[i][n] = (byte) ii;
						Gm.Sd.MpMax[PC_NUM][i][n] = MpMax[i][n];
					}
				}
			}
		}
	}

	// この人物が転職したことによる最大ＳｐｅｌｌＭｐの減少
	public void changeClassDownMp() {
		// Reads the current PcClass, so it acts on whatever class is in effect when called. For
		// kinds that class cannot learn, MpMax is lowered to learned count times
		// MPMAX_UP[kind][0]; Mp is brought under the new maximum only by check.
		int down;
		for (int i = 0; i < Gm.SPELL_KIND; i++) {
			for (int n = 0; n < Gm.SPELL_LVMAX; n++) {
				if (Gm.CLASS_LEARNED_SPELL[PcClass][i][0] != 0) {
					continue; // スペルを覚えられる職業は対象外
				}
				down = 0;
				for (int n2 = 0; n2 < 6; n2++) {
					if (Spell[i][n][n2]) {
						down++;
					}
				}
				down *= Gm.pcCalculation(Gm.MPMAX_UP[i][0], PC_NUM);
				if (MpMax[i][n] > down) {
					MpMax[i][n] = (byte) down;
					Gm.Sd.MpMax[PC_NUM][i][n] = MpMax[i][n];
				}
			}
		}
	}

	// この人物が転職できる条件が揃っているかの判別(戻り値　true=転職ＯＫ)
	public boolean changeClassCheck(int indexClass) {
		// Rejects a class index past the table, any cursed item, and a disallowed sex or
		// alignment. It also rejects a PC holding more items than the new class can carry, or a
		// base Ability below its requirement; equipment bonuses in Ability2 do not count.
		if (indexClass >= Gm.PC_CLASS.length) {
			return false;
		}
		if (cursedCheck() > -1) {
			return false;
		}
		if (!Gm.CLASS_SEX[indexClass][Sex]) {
			return false;
		}
		if (!Gm.CLASS_ALI[indexClass][Alignment]) {
			return false;
		}
		int num = getItemNum();
		if (Gm.CLASS_ITEM[indexClass] < num) {
			return false;
		}
		boolean btemp = false;
		for (int i = 0, len = Gm.ABILITY.length; i < len; i++) {
			if (Gm.CLASS_ABI[indexClass][i] > Ability[i]) {
				btemp = true;
				break;
			}
		}
		if (btemp) {
			return false;
		}
		return true;
	}

	// 装備品チェック（戻り値　true=装備品あり　false=なし(weapon含め）
	public boolean equipedCheck() {
		// Scans all 12 slots; cursed (2) counts as equipped.
		boolean r = false;
		for (int i = 0, len = Equip.length; i < len; i++) {
			if (Equip[i] > 0) {
				r = true;
				break;
			}
		}
		return r;
	}

	// 該当の種類のアイテムが装備されているかチェックし、装備されているならその所持番号を返す
	public int kindEquipedItem(int kind) {
		// Returns the first slot with this item type and Equip exactly 1, so cursed items are not
		// found.
		int r = -1;
		for (int i = 0, len = Equip.length; i < len; i++) {
			if (Item[i] < 0) {
				break;
			}
			if (Equip[i] == 1) {
				if (Gm.ITEM[Item[i]].TYPE == kind) {
					r = i;
					break;
				}
			}
		}
		return r;
	}

	// 該当の種類のアイテムが装備されているかチェックし、bool値で返す
	public boolean kindEquipedCheck(int kind) {
		// Unlike kindEquipedItem, Equip above 0 counts, so a cursed item of the type returns true.
		boolean r = false;
		for (int i = 0, len = Equip.length; i < len; i++) {
			if (Item[i] < 0) {
				break;
			}
			if (Equip[i] > 0) {
				if (Gm.ITEM[Item[i]].TYPE == kind) {
					r = true;
					break;
				}
			}
		}
		return r;
	}

	// 該当の種類のアイテムが呪われている状態かチェック（戻り値はtrue＝呪われている、false＝なし）
	public boolean kindCursedCheck(int kind) {
		// True only for an item of this type in state 2.
		boolean r = false;
		for (int i = 0, len = Equip.length; i < len; i++) {
			if (Item[i] < 0) {
				break;
			}
			if (Equip[i] == 2) {
				if (Gm.ITEM[Item[i]].TYPE == kind) {
					r = true;
					break;
				}
			}
		}
		return r;
	}

	// 武器チェック（戻り値　-1＝武器無い 0以上＝装備中のweapon（無い場合は呪われているweapon）の配列番号）
	public int weaponCursedCheck() {
		// Type 0 is treated as the weapon type. A normally equipped weapon is returned first;
		// failing that, the first cursed weapon; else -1. Example: cursed weapon in slot 1 and
		// equipped weapon in slot 3 returns 3.
		int r1 = -1;
		int r2 = -1;
		int rE = -1;
		for (int i = 0, len = Equip.length; i < len; i++) {
			if (Item[i] < 0) {
				break;
			}
			if (Gm.ITEM[Item[i]].TYPE == 0) {
				if (Equip[i] == 1) {
					r1 = i;
					break;
				} else if (Equip[i] == 2) {
					if (r2 == -1) {
						r2 = i;
					}
				}
				if (r1 > -1 && r2 > -1) {
					break;
				}
			}
		}
		if (r1 > -1) {
			rE = r1;
		} else if (r2 > -1) {
			rE = r2;
		}
		return rE;
	}

	// アイテムの呪いチェック（戻り値　-1＝呪われたアイテム無し 0以上＝呪われているアイテムの配列番号）
	public int cursedCheck() {
		// First cursed slot or -1; changeClassCheck refuses any change while this is not -1.
		int r = -1;
		for (int i = 0, len = Item.length; i < len; i++) {
			if (Item[i] < 0) {
				break;
			}
			if (Equip[i] == 2) {
				r = i;
				break;
			}
		}
		return r;
	}

	// アイテムの未認識チェック（戻り値　-1＝未鑑定アイテム無し 0以上＝未鑑定アイテムの配列番号）
	public int itemDecidedChack() {
		// First occupied slot with ItemDecided 0, or -1 when every held item is identified.
		int r = -1;
		for (int i = 0, len = Item.length; i < len; i++) {
			if (Item[i] < 0) {
				break;
			}
			if (ItemDecided[i] == 0) {
				r = i;
				break;
			}
		}
		return r;
	}

	// 該当アイテムが装備されているかの判別
	public boolean itemEquipNow(int kindItem) {
		// Scans all 12 slots without stopping at the first empty one; cursed counts as equipped.
		boolean r = false;
		for (int i = 0, len = Equip.length; i < len; i++) {
			if (Item[i] == kindItem) {
				if (Equip[i] > 0) {
					r = true;
					break;
				}
			}
		}
		return r;
	}

	// スペルをマスターしているか否かを判別する(戻り値　true=マスターしているスペルがある　false=ない)
	public boolean spellMaster() {
		boolean r = false;
		// The !r in both outer loop conditions ends the search after the first learned spell.
		for (int i = 0; i < Gm.SPELL_KIND && !r; i++) {
			for (int n = 0; n < Gm.SPELL_LVMAX && !r; n++) {
				for (int n2 = 0; n2 < 6; n2++) {
					if (Spell[i][n][n2]) {
						r = true;
						break;
					}
				}
			}
		}
		return r;
	}

	// この人物のレベルアップ処理を引数レベルになるまで繰り返す
	public void levelUp(int maxLv) {
		// Raises Level one step at a time up to maxLv - 1 then maxLv, learning spells and growing
		// MP at each new level. If maxLv is not above Level, the loop is skipped but the clean-up
		// below still runs. Example: Level 3 and maxLv 5 run two steps.
		for (int i = Level; i < maxLv; i++) {
			Level++;
			learnedSpell(); // スペル習得
			gainedMp(); // 最大マジックポイント増加
			// Each ability rolls against ABILITY_CHANGE_PROB. On a hit, a second roll against
			// ABILITY_DOWN_PROB lowers it; otherwise it rises only while below the race/sex or
			// fixed maximum.
			int checkUp = Gm.pcCalculation(Gm.ABILITY_CHANGE_PROB, PC_NUM);
			for (int i2 = 0, len = Gm.ABILITY.length; i2 < len; i2++) {
				if (checkUp >= Gm.dice(1, 100)) { // ＧＭにより変わる確率で判別
					int ii;
					if (Gm.ABILITY_FIX) {
						ii = Gm.ABILITY_MAX;
					} else {
						ii = Gm.RACE_ABI[Race][i2] + Gm.ABILITY_SEX[Sex][i2] + Gm.ABILITY_MAX;
					}
					int ii2 = Gm.pcCalculation(Gm.ABILITY_DOWN_PROB, PC_NUM);
					if (ii2 >= Gm.dice(1, 100)) {
						Ability[i2]--; // 下がる
					} else if (Ability[i2] < ii) {
						Ability[i2]++; // 最大値より小さいなら加算
					}
				}
			}
			// HP grows through gainedHp only while HpMax is below 99999, and current HP grows by
			// the same amount.
			if (HpMax < 99999) {
				int addHp = gainedHp();
				HpMax += addHp;
				Hp += addHp;
			}
		}
		// check runs before abilities are raised to at least 1, so Ability2 reflects the pre-floor
		// values until the next check.
		check();
		for (int i = 0, len = Gm.ABILITY.length; i < len; i++) {
			if (Ability[i] < 1) {
				Ability[i] = 1;
			}
			Gm.Sd.Ability[PC_NUM][i] = Ability[i];
		}
		// Exp is raised to at least the requirement evaluated with pc.lv set to Level - 1, or 0
		// below level 2, so a level gained this way never leaves Exp under its own threshold. Exp
		// is never lowered here.
		long exp;
		if (maxLv < 2) {
			exp = 0;
		} else {
			String ExpStr = Gm.CLASS_NECESSARY_EXP[PcClass];
			ExpStr = Gm.replaceStr(ExpStr, "([^n])[Dd]", "$1");
			ExpStr = Gm.replaceStr(ExpStr, "pc\\.lv", String.valueOf(Level - 1));
			ExpStr = Gm.substitutionPcGm(ExpStr, "pc", PC_NUM);
			exp = (long) Gm.strCalculation(ExpStr);
		}
		if (Exp < exp) {
			Exp = exp;
		}
		Gm.Sd.Level[PC_NUM] = Level;
		Gm.Sd.Exp[PC_NUM] = Exp;
		Gm.Sd.HpMax[PC_NUM] = HpMax;
		Gm.Sd.Hp[PC_NUM] = Hp;
		// The threshold for the next level is re-evaluated with the new Level.
		String ExpStr = Gm.CLASS_NECESSARY_EXP[PcClass];
		ExpStr = Gm.replaceStr(ExpStr, "([^n])[Dd]", "$1");
		ExpStr = Gm.substitutionPcGm(ExpStr, "pc", PC_NUM);
		NextUpExp = (long) Gm.strCalculation(ExpStr);
	}

	// この人物のＨＰ上限をレベルダウンする（主にDrain）
	public void drainCheck(int value) {
		// Scales HpMax by Level / value, floored and kept at least 1. Example: Level 4, value 5
		// and HpMax 50 give floor(0.8 * 50) = 40. Current HP is cut to fit.
		HpMax = (int) Math.floor((double) Level / value * HpMax);
		if (HpMax < 1) {
			HpMax = 1;
		}
		Gm.Sd.HpMax[PC_NUM] = HpMax;
		if (Hp > HpMax) {
			Hp = HpMax;
		}
		Gm.Sd.Hp[PC_NUM] = Hp;
		String ExpStr = Gm.CLASS_NECESSARY_EXP[PcClass];
		ExpStr = Gm.replaceStr(ExpStr, "([^n])[Dd]", "$1");
		ExpStr = Gm.substitutionPcGm(ExpStr, "pc", PC_NUM);
		NextUpExp = (long) Gm.strCalculation(ExpStr);
		// value is reused: Exp is set exactly, not raised, to the requirement for Level - 1, or to
		// 0 at level 1 or below. Level is only floored at 1 afterward.
		value = Level - 1;
		if (value < 1) {
			Exp = 0;
		} else {
			String ExpStr2 = Gm.CLASS_NECESSARY_EXP[PcClass];
			ExpStr2 = Gm.replaceStr(ExpStr2, "([^n])[Dd]", "$1");
			ExpStr2 = Gm.replaceStr(ExpStr2, "pc\\.lv", String.valueOf(value));
			ExpStr2 = Gm.substitutionPcGm(ExpStr2, "pc", PC_NUM);
			Exp = (long) Gm.strCalculation(ExpStr2);
		}
		if (Level < 1) {
			Level = 1;
		}
		Gm.Sd.Level[PC_NUM] = Level;
		Gm.Sd.Exp[PC_NUM] = Exp;
	}

	// 各種ステータスが行動可能か否か（戻り値＝true：行動可能 ／ false：不可）
	public boolean possibleToAction() {
		// Only State 0 or 1 with Asleep exactly 0 can act; a negative Asleep (fainted) also
		// blocks.
		if (State < 2 && Asleep == 0) {
			return true;
		} else {
			return false;
		}
	}

	// この人物が使用する呪文があるか確認（戻り値＝Lv*100+種類*10+番号、無ければ-1）
	public int boxSpell() {
		// Any State above 0 returns -1. Kinds are searched in ascending order and levels from
		// highest down, and the first learned, unsealed spell with MP whose target field is "3"
		// wins. Example: kind 1, level 2, slot 4 gives 214. Non-empty SPELL entries must have a
		// second "<>" field here, or the index throws.
		int ii3 = -1;
		if (State > 0) {
			return ii3;
		}
		for (int kind = 0; kind < Gm.SPELL_KIND; kind++) {
			for (int lv = Gm.SPELL_LVMAX - 1; lv >= 0; lv--) {
				for (int index = 0; index < 6; index++) {
					if (!Gm.SPELL[kind][lv][index].equals("") && Gm.SPELL[kind][lv][index].split("<>")[1].equals("3") && Spell[kind][lv][index] && !SealSpell && Mp[kind][lv] > 0) {
						ii3 = lv * 100 + kind * 10 + index;
						break;
					}
				}
				if (ii3 > -1) {
					break;
				}
			}
			if (ii3 > -1) {
				break;
			}
		}
		return ii3;
	}

	// この人物が使用するアイテム数をカウントして返す
	public int boxItem() {
		// Any State above 0 returns 0; otherwise counts held items whose USE string starts with
		// field "3".
		int switchCnt = 0;
		if (State > 0) {
			return switchCnt;
		}
		for (int i = 0, len = Item.length; i < len; i++) {
			if (Item[i] < 0) {
				break;
			}
			String[] itemStr = Gm.ITEM[Item[i]].USE.split("</>");
			if (itemStr.length > 1) {
				if (itemStr[0].equals("3")) {
					switchCnt++;
				}
			}
		}
		return switchCnt;
	}

	// このＰＣの眠り値に対するダメージ
	public void damageAsleep() {
		// Only positive sleep is reduced, by CURE_ASLEEP_DMG with "my." rewritten to "pc.",
		// floored at 0. Fainting, as negative Asleep, is left alone.
		if (Asleep > 0) {
			String CureStr = Gm.CURE_ASLEEP_DMG;
			CureStr = Gm.replaceStr(CureStr, "my\\.", "pc.");
			int power = Gm.pcCalculation(CureStr, PC_NUM);
			Asleep -= power;
			if (Asleep < 0) {
				Asleep = 0;
			}
		}
	}

	// 各種ステータスの確認
	public void check() {
		// All three flag arrays are 15 long, so Resist.length bounds the loop for each.
		for (int i = 0, len = Resist.length; i < len; i++) {
			Resist[i] = false;
			Attack[i] = false;
			Defense[i] = false;
		}
		if (Poison < 0) {
			Poison = 0;
			Gm.Sd.Poison[PC_NUM] = 0;
		} else if (Poison > 9999) {
			Poison = 9999;
			Gm.Sd.Poison[PC_NUM] = 9999;
		}

		// 各種の初期値
		Lifetime = Gm.RACE_LIFETIME[Race]; // 寿命
		Ac = Gm.RACE_AC[Race]; // 種族による基本AC
		Healing = 0; // 回復値を初期化
		// 種族に応じた抵抗力取得
		String Str_Temp = Gm.RACE_RESIST[Race];
		for (int i = 0, len = Resist.length; i < len; i++) {
			if (Str_Temp.indexOf(Integer.toHexString(i)) > -1) {
				Resist[i] = true;
			} else {
				Resist[i] = false;
			}
		}
		// NotSpellCancel zeroes the race base and blocks item bonuses. SpellCancelPlus, party and
		// battle modifiers are still added below, then the total is clamped to 0..999.
		if (!NotSpellCancel) {
			SpellCancel = Gm.pcCalculation(Gm.RACE_SPELL_CANCEL[Race], PC_NUM);
		} else {
			SpellCancel = 0;
		}
		Hit = 0;
		At = 0;
		int atMinus = 0; // 装備による攻撃回数の減少分
		Range[0] = Gm.ATTACK_RANGE[0]; // 攻撃可能範囲（最小）
		Range[1] = Gm.ATTACK_RANGE[1]; // 攻撃可能範囲（最大）
		Dmg = "bareHands"; // 素手攻撃モード
		AttackKind = "";
		GroupAtNum = 1;
		// The class attack-add flag applies unless an equipped weapon has CLASS_ATTACK_ADD_EQUIP
		// set; items can still set either flag themselves later.
		boolean boolTemp = true;
		AttackAdd[0] = false;
		AttackAdd[1] = false;
		if (kindEquipedCheck(0)) { // 武器装備時
			for (int i = 0, len = Equip.length; i < len; i++) {
				if (Item[i] < 0) {
					break;
				}
				if (Gm.ITEM[Item[i]].TYPE == 0 && Equip[i] > 0) {
					if (Gm.ITEM[Item[i]].CLASS_ATTACK_ADD_EQUIP) {
						boolTemp = false;
						break;
					}
				}
			}
		}
		if (boolTemp) {
			if (Gm.CLASS_ATTACK_ADD[PcClass] == 1) {
				AttackAdd[0] = true;
			} else if (Gm.CLASS_ATTACK_ADD[PcClass] == 2) {
				AttackAdd[1] = true;
			}
		}
		ThiefLv = Gm.CLASS_THIEF[PcClass]; // 盗賊技能レベル
		if (Level < 0) {
			Level = 0;
			Gm.Sd.Level[PC_NUM] = 0;
		} else if (Level > 99999) {
			Level = 99999;
			Gm.Sd.Level[PC_NUM] = 99999;
		}
		// Ability2 is rebuilt here from the clamped Ability before item bonuses are added, so
		// repeated check calls do not stack bonuses.
		for (int i2 = 0, len = Gm.ABILITY.length; i2 < len; i2++) {
			if (Ability[i2] < 0) {
				Ability[i2] = 0;
				Gm.Sd.Ability[PC_NUM][i2] = 0;
			} else {
				int ii;
				if (Gm.ABILITY_FIX) {
					ii = Gm.ABILITY_MAX;
				} else {
					ii = Gm.RACE_ABI[Race][i2] + Gm.ABILITY_SEX[Sex][i2] + Gm.ABILITY_MAX; // 最大値
				}
				if (Ability[i2] > ii) {
					Ability[i2] = (byte) ii;
				}
				if (Ability[i2] > 99) { // 99が上限
					Ability[i2] = 99;
				}
				Gm.Sd.Ability[PC_NUM][i2] = Ability[i2];
			}
			Ability2[i2] = Ability[i2]; // 修正後の能力値の基準
		}
		// Only the weapon picked by weaponCursedCheck sets Dmg, GroupAtNum (kept to 1..9) and
		// AttackKind. Other equipped weapons still add AC, Hit and attack count.
		int cursedPos = weaponCursedCheck();
		boolean boolAc = true; // クラスによるAC補正を加えるか否か
		for (int i = 0, len = Item.length; i < len; i++) {
			if (Item[i] < 0) {
				// Uses continue rather than break, so every slot is visited even past an empty
				// one.
				continue;
			}
			ItemModel itemSt = Gm.ITEM[Item[i]];
			if (Equip[i] > 0) { // 装備中のもののacやRangeを抽出
				if (itemSt.CLASS_AC_EQUIP) { // クラスによるAC補正を無効にするアイテム
					boolAc = false;
				}
				// Cursed items use CURSE_AC instead of AC.
				if (Equip[i] == 2) { // 呪われているものは専用処理
					Ac += itemSt.CURSE_AC;
				} else {
					Ac += itemSt.AC;
				}
				if (itemSt.TYPE == 0) { // weapon
					if (i == cursedPos) { // 優先される武器
						Dmg = itemSt.DMG;
						GroupAtNum = itemSt.GROUP_AT_NUM;
						if (GroupAtNum < 1) {
							GroupAtNum = 1;
						} else if (GroupAtNum > 9) {
							GroupAtNum = 9;
						}
						if (Range[0] < itemSt.RANGE[0]) {
							Range[0] = itemSt.RANGE[0];
						}
						if (Range[1] < itemSt.RANGE[1]) {
							Range[1] = itemSt.RANGE[1];
						}
						AttackKind = itemSt.ATTACK_KIND;
					}
				} else {
					if (Range[0] < itemSt.RANGE[0]) {
						Range[0] = itemSt.RANGE[0];
					}
					if (Range[1] < itemSt.RANGE[1]) {
						Range[1] = itemSt.RANGE[1];
					}
				}
				Hit += itemSt.HIT;
				// The highest positive AT among equipped items becomes the base count, while
				// negative values add up as a penalty applied after the class count.
				if (itemSt.AT < 0) {
					atMinus += itemSt.AT;
				} else {
					if (At < itemSt.AT) {
						At = itemSt.AT;
					}
				}
				if (itemSt.ATTACK_ADD == 1) {
					AttackAdd[0] = true;
				} else if (itemSt.ATTACK_ADD == 2) {
					AttackAdd[1] = true;
				}
			}
			// Items marked ITEM_EFFECT_EQUIP give the effects below only when worn. Other items
			// give healing, resistances, spell cancel, effects and ability bonuses just by being
			// carried.
			if (itemSt.ITEM_EFFECT_EQUIP && Equip[i] == 0) {
				continue; // 装備者以外無効
			}
			Healing += itemSt.HEALING; // 回復値
			String itemStr = itemSt.RESIST;
			for (int i2 = 0, len2 = Resist.length; i2 < len2; i2++) {
				if (itemStr.indexOf(Integer.toHexString(i2)) > -1) {
					Resist[i2] = true;
				}
			}
			if (!NotSpellCancel) { // スペルキャンセル無効でなければ適用
				SpellCancel += itemSt.SPELL_CANCEL;
			}
			itemStr = itemSt.ATTACK_EFFECT;
			for (int i2 = 0, len2 = Attack.length; i2 < len2; i2++) {
				if (itemStr.indexOf(Integer.toHexString(i2)) > -1) {
					Attack[i2] = true;
				}
			}
			itemStr = itemSt.DEFENSE_EFFECT;
			for (int i2 = 0, len2 = Defense.length; i2 < len2; i2++) {
				if (itemStr.indexOf(Integer.toHexString(i2)) > -1) {
					Defense[i2] = true;
				}
			}
			// 各能力値への加算
			String[] itemStrArray = itemSt.ITEM_ABI.split(",");
			for (int i2 = 0, len2 = Gm.ABILITY.length; (i2 < len2) && (i2 < itemStrArray.length); i2++) {
				Ability2[i2] += Integer.parseInt(itemStrArray[i2]);
			}
		}
		for (int i2 = 0, len = Gm.ABILITY.length; i2 < len; i2++) {
			if (Ability2[i2] < 0) {
				Ability2[i2] = 0;
			} else if (Ability2[i2] > 99) {
				Ability2[i2] = 99;
			}
		}
		// Ac2 gathers AcPlus, party and battle modifiers on top of Ac. Both then receive the class
		// AC below, so they differ only by those modifiers.
		Ac2 = Ac + AcPlus; // 最終的なAC
		Hit += HitPlus; // 命中修正値
		SpellCancel += SpellCancelPlus; // Spell Cancel修正値
		SrPlus = SResistPlus; // 精神抵抗増加値
		BrPlus = BResistPlus; // ブレス抵抗増加値
		Healing += HealPlus; // 自然／癒し回復修正値
		// Party modifiers come from Gm.PARTY at this PC's party index; a PC outside any party (-1)
		// skips them.
		if (PartyNum > -1) { // 隊列の修正値を反映
			Ac2 += Gm.PARTY[PartyNum].getValue("acPlus");
			Hit += Gm.PARTY[PartyNum].getValue("hitPlus");
			SpellCancel += Gm.PARTY[PartyNum].getValue("spellCancelPlus");
			SrPlus += Gm.PARTY[PartyNum].getValue("sResistPlus");
			BrPlus += Gm.PARTY[PartyNum].getValue("bResistPlus");
			Healing += Gm.PARTY[PartyNum].getValue("healPlus");
		}
		Ac2 += Bt_acPlus; // バトル用AC修正値
		Hit += Bt_hPlus; // バトル用命中修正値
		SpellCancel += Bt_scPlus; // バトル用スペルキャンセル確率修正値
		SrPlus += Bt_srPlus; // バトル用スペル抵抗力修正値
		BrPlus += Bt_brPlus;
		Healing += Bt_healPlus; // バトル用回復量修正値
		if (SpellCancel < 0) {
			SpellCancel = 0;
		} else if (SpellCancel > 999) {
			SpellCancel = 999;
		}
		if (HpMax < 1) {
			HpMax = 1;
			Gm.Sd.HpMax[PC_NUM] = 1;
		} else if (HpMax > 99999) {
			HpMax = 99999;
			Gm.Sd.HpMax[PC_NUM] = 99999;
		}
		if (Exp < 0) {
			Exp = 0;
			Gm.Sd.Exp[PC_NUM] = 0;
		} else if (Exp > 999999999999L) {
			Exp = 999999999999L;
			Gm.Sd.Exp[PC_NUM] = 999999999999L;
		}
		if (Gold < 0) {
			Gold = 0;
			Gm.Sd.Gold[PC_NUM] = 0;
		} else if (Gold > 999999999999L) {
			Gold = 999999999999L;
			Gm.Sd.Gold[PC_NUM] = 999999999999L;
		}
		if (Age < 1) {
			Age = 1;
			Gm.Sd.Age[PC_NUM] = 1;
		} else if (Age > 999) {
			Age = 999;
			Gm.Sd.Age[PC_NUM] = 999;
		}
		if (Marks < 0) {
			Marks = 0;
			Gm.Sd.Marks[PC_NUM] = 0;
		} else if (Marks > 999999999999L) {
			Marks = 999999999999L;
			Gm.Sd.Marks[PC_NUM] = 999999999999L;
		}
		if (Rip < 0) {
			Rip = 0;
			Gm.Sd.Rip[PC_NUM] = 0;
		} else if (Rip > 999) {
			Rip = 999;
			Gm.Sd.Rip[PC_NUM] = 999;
		}
		// Hp is clamped only after HpMax has its 1..99999 bounds, so a lowered maximum also trims
		// current HP.
		if (Hp > HpMax) {
			Hp = HpMax;
			Gm.Sd.Hp[PC_NUM] = HpMax;
		} else if (Hp < 0) {
			Hp = 0;
			Gm.Sd.Hp[PC_NUM] = 0;
		}
		for (int i = 0; i < Gm.SPELL_KIND; i++) { // スペルマジックＭＰ
			for (int n = 0; n < Gm.SPELL_LVMAX; n++) {
				if (MpMax[i][n] > Gm.SPELL_MPMAX) {
					MpMax[i][n] = (byte) Gm.SPELL_MPMAX;
					Gm.Sd.MpMax[PC_NUM][i][n] = MpMax[i][n];
				}
				// Mp is fitted under MpMax here, which the MP growth and class-change methods rely
				// on.
				if (Mp[i][n] > MpMax[i][n]) {
					Mp[i][n] = MpMax[i][n];
					Gm.Sd.Mp[PC_NUM][i][n] = MpMax[i][n];
				} else if (Mp[i][n] < 0) {
					Mp[i][n] = 0;
					Gm.Sd.Mp[PC_NUM][i][n] = 0;
				}
			}
		}
		if (boolAc) { // クラスによるAC補正
			String diceStr = Gm.CLASS_AC[PcClass];
			// The class AC formula is evaluated with pc.hit as 0, since Hit is still being built
			// at this point.
			diceStr = Gm.replaceStr(diceStr, "pc\\.hit", "0"); // pc.hitは0として計算
			int power = Gm.pcCalculation(diceStr, PC_NUM);
			Ac += power;
			Ac2 += power;
		}
		if (Ac < -99) {
			Ac = -99;
		} else if (Ac > 999) {
			Ac = 999;
		}
		if (Ac2 < -99) {
			Ac2 = -99;
		} else if (Ac2 > 999) {
			Ac2 = 999;
		}
		// The global and class hit formulas are both evaluated with pc.hit as 0 and added to the
		// partial Hit, then clamped to -99..99.
		String ExpStr = Gm.HIT_MODIFY; // Hit補正
		ExpStr = Gm.replaceStr(ExpStr, "my\\.", "pc.");
		ExpStr = Gm.replaceStr(ExpStr, "pc\\.hit", "0"); // pc.hitは0として計算
		Hit += Gm.pcCalculation(ExpStr, PC_NUM);
		ExpStr = Gm.CLASS_HIT[PcClass]; // クラスによるHit補正
		ExpStr = Gm.replaceStr(ExpStr, "pc\\.hit", "0"); // pc.hitは0として計算
		Hit += Gm.pcCalculation(ExpStr, PC_NUM);
		if (Hit < -99) {
			Hit = -99;
		} else if (Hit > 99) {
			Hit = 99;
		}
		// The count is the larger of the best item AT and the class formula, plus the summed
		// penalties, within 1..99. Example: item 2, class 3 and penalty -1 give 2.
		int ii2 = Gm.pcCalculation(Gm.CLASS_ATTACK_NUM[PcClass], PC_NUM);
		if (ii2 > At) {
			At = ii2;
		}
		At += atMinus;
		if (At < 1) {
			At = 1;
		} else if (At > 99) {
			At = 99;
		}
		Healing += Gm.pcCalculation(Gm.RACE_HEALING[Race], PC_NUM);
		// HpPlus is computed from Healing before Healing is clamped. Example: Healing 2 and Poison
		// 5 give -3.
		HpPlus = Healing + (Poison * -1); // 回復値から毒の強さを引く
		if (Healing < -99999) {
			Healing = -99999;
		} else if (Healing > 99999) {
			Healing = 99999;
		}
		if (HpPlus < -99999) {
			HpPlus = -99999;
		} else if (HpPlus > 99999) {
			HpPlus = 99999;
		}
		Breath = 0;
		// RACE_BREATH must hold at least three comma-separated level thresholds, with 0 meaning
		// none. The highest one reached sets Breath to 1..3. Example: "1,10,0" at Level 12 gives
		// 2.
		String[] breath_Str = Gm.RACE_BREATH[Race].split(",");
		for (int i2 = 2; i2 > -1; i2--) {
			int breath_Int = Integer.parseInt(breath_Str[i2]);
			if (breath_Int != 0 && Level >= breath_Int) {
				Breath = i2 + 1;
				break;
			}
		}
		// Any negative count becomes -1, and reset copies this into BreathNum.
		BreathMax = Gm.pcCalculation(Gm.RACE_BREATH_NUM[Race], PC_NUM);
		if (BreathMax < 0) {
			BreathMax = -1;
		} else if (BreathMax > 99999) {
			BreathMax = 99999;
		}
		StringBuffer dmgBuf;
		// Bare hands take dice count, sides and bonus from three class formulas; a weapon's DMG
		// gives three comma-separated formulas. Either way the result is "nDm" plus a signed
		// bonus, and a bonus of 0 is omitted. Example: 2, 4, 1 gives "2D4+1", and 2, 4, -1 gives
		// "2D4-1".
		if (Dmg.equals("bareHands")) { // 素手攻撃の場合
			int powerNum;
			String diceStr = Gm.CLASS_DMG1[PcClass];
			diceStr = Gm.replaceStr(diceStr, "([^n])[Dd]", "$1");
			powerNum = Gm.pcCalculation(diceStr, PC_NUM);
			dmgBuf = new StringBuffer(String.valueOf(powerNum));
			dmgBuf.append("D");
			diceStr = Gm.CLASS_DMG2[PcClass];
			diceStr = Gm.replaceStr(diceStr, "([^n])[Dd]", "$1");
			powerNum = Gm.pcCalculation(diceStr, PC_NUM);
			dmgBuf.append(String.valueOf(powerNum));
			diceStr = Gm.CLASS_DMG3[PcClass];
			diceStr = Gm.replaceStr(diceStr, "([^n])[Dd]", "$1");
			powerNum = Gm.pcCalculation(diceStr, PC_NUM);
			if (powerNum > 0) {
				dmgBuf.append("+");
				dmgBuf.append(String.valueOf(powerNum));
			} else if (powerNum < 0) {
				dmgBuf.append(String.valueOf(powerNum));
			}
			Dmg = dmgBuf.toString();
		} else {
			String[] tempDmg = Dmg.split(",");
			int powerNum;
			String diceStr = tempDmg[0];
			diceStr = Gm.replaceStr(diceStr, "([^n])[Dd]", "$1");
			powerNum = Gm.pcCalculation(diceStr, PC_NUM);
			dmgBuf = new StringBuffer(String.valueOf(powerNum));
			dmgBuf.append("D");
			diceStr = tempDmg[1];
			diceStr = Gm.replaceStr(diceStr, "([^n])[Dd]", "$1");
			powerNum = Gm.pcCalculation(diceStr, PC_NUM);
			dmgBuf.append(String.valueOf(powerNum));
			diceStr = tempDmg[2];
			diceStr = Gm.replaceStr(diceStr, "([^n])[Dd]", "$1");
			powerNum = Gm.pcCalculation(diceStr, PC_NUM);
			if (powerNum > 0) {
				dmgBuf.append("+");
				dmgBuf.append(String.valueOf(powerNum));
			} else if (powerNum < 0) {
				dmgBuf.append(String.valueOf(powerNum));
			}
			Dmg = dmgBuf.toString();
		}
		// DmgPlus is evaluated from the global formula after Dmg is set and clamped to -99..99.
		String ExpStr2 = Gm.DMG_PLUS;
		ExpStr2 = Gm.replaceStr(ExpStr2, "([^n])[Dd]", "$1");
		DmgPlus = Gm.pcCalculation(ExpStr2, PC_NUM);
		if (DmgPlus < -99) {
			DmgPlus = -99;
		} else if (DmgPlus > 99) {
			DmgPlus = 99;
		}
		// A negative NextUpExp, such as clear's -1, triggers re-evaluation of the class threshold.
		if (NextUpExp < 0) {
			String ExpStr3 = Gm.CLASS_NECESSARY_EXP[PcClass];
			ExpStr3 = Gm.replaceStr(ExpStr3, "([^n])[Dd]", "$1");
			ExpStr3 = Gm.substitutionPcGm(ExpStr3, "pc", PC_NUM);
			NextUpExp = (long) Gm.strCalculation(ExpStr3);
		}
		NextExp = NextUpExp - Exp;
		if (NextExp < 0) {
			NextExp = 0;
		} else if (NextExp > 999999999999L) {
			NextExp = 999999999999L;
		}
	}

	// 戦闘での行動をリセットする
	public void actionReset() {
		// Sets each chosen action back to -1, so statusListStr shows HP or state again.
		for (int i = 0, len = Action.length; i < len; i++) {
			Action[i] = -1;
		}
	}

	// 雑多な戦闘時のデータを初期化
	public void reset() {
		// Clears sleep, silence, restraint, hiding, battle modifiers and the trap values (-2).
		// BreathNum takes the BreathMax from the last check. New empty lists replace all condition
		// timers, so no timer outlives a reset.
		actionReset();
		Asleep = 0;
		Silence = 0;
		NoBreath = 0;
		NotSpellCancel = false;
		Hide = false; // 隠れ状態ＯＮ（True）／ＯＦＦ（false）
		BreathNum = BreathMax; // 残りブレス回数
		Bt_acPlus = 0; // バトル用acPlus系設定
		Bt_hPlus = 0;
		Bt_scPlus = 0;
		Bt_srPlus = 0;
		Bt_brPlus = 0;
		Bt_healPlus = 0;
		BreathBarrier = 0;
		TrapInspect = -2; // 初期化状態
		TrapSpell = -2; // 初期化状態
		CD_Attribute = new ArrayList<Integer>();
		CD_Turn = new ArrayList<Integer>();
		CD_Value = new ArrayList<String>();
		CD_Resist = new ArrayList<String>();
	}

}
