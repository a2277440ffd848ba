/*
 * Holds one battle slot's monster. create fills the slot from a MONSTER_DATA entry, working out
 * level, HP, AC and MP through GameMode formulas for this slot, and resets every per-battle field.
 * Other classes read and change its state through string-keyed getters and setters; an unknown key
 * reads as 0, "" or false and writes nothing. Four parallel lists form a table of timed effects
 * that callers grow with addValue and shrink entry by entry with removeValue. hpPlus, mpDamage and
 * healingEffect apply battle changes, and possibleToAction decides whether the monster may act.
 */
package classFile;

import java.util.ArrayList;

// 戦闘中のモンスター（Gm.MONSTER[]の一体）
class MonsterModel {
	private GameMode Gm; // GameModeクラスを扱う為のもの
	/**
	 * Passed as the slot argument to every monsterCalculation call, so each formula is evaluated
	 * for this slot.
	 */
	public final int NUM; // 戦闘用スロット番号
	private int SetMonster; // MONSTER_DATAの番号
	private int Level; // レベル
	private int Hp; // 現在のHP（0:死亡 -1:空きスロット）
	private int HpMax; // HPの最大値
	private int Ac; // AC
	private long Exp; // 倒した時の経験値
	private int State; // 状態 0:正常 1:麻痺 2:石化
	private int Asleep; // 睡眠値（負なら気絶）
	private int Silence; // 沈黙値
	private int Poison; // 毒値
	private int NoBreath; // 拘束カウンター
	private int BreathBarrier; // ブレス障壁
	private int SrPlus; // 精神抵抗増加値
	private int BrPlus; // ブレス抵抗増加値
	private int HealPlus; // 回復量修正値
	/**
	 * First index is spell kind 0..SPELL_KIND, second is level 0..SPELL_LVMAX-1; both arrays are
	 * allocated in create.
	 */
	private int[][] Mp; // Mp[種類][レベル]
	private int[][] MpMax; // Mpの最大値
	private int[] Action = new int[3]; // 行動（0:種類 1:スペル番号 2:対象）
	private boolean[] GetHeal = new boolean[8]; // このターン回復を試みたか
	/**
	 * The four CD_ lists are read by the same index, so one timer's attribute, turns, effect
	 * formula and resist formula sit at the same position in each list.
	 */
	private ArrayList<Integer> CD_Attribute = new ArrayList<Integer>(); // 状態異常タイマー属性
	private ArrayList<Integer> CD_Turn = new ArrayList<Integer>(); // 状態異常タイマー継続ターン
	private ArrayList<String> CD_Value = new ArrayList<String>(); // 状態異常タイマー効果
	private ArrayList<String> CD_Resist = new ArrayList<String>(); // 状態異常タイマー抵抗条件

	MonsterModel(GameMode gm, int num) {
		Gm = gm;
		NUM = num;
	}

	// MONSTER_DATA[monsterNum]から生成する（silence:呼ばれたモンスターは呼んだ者の沈黙値）
	void create(int monsterNum, int silence) {
		MonsterDataModel data = Gm.MONSTER_DATA[monsterNum];
		SetMonster = monsterNum;
		Level = Gm.monsterCalculation(data.LEVEL, NUM);
		// HP is at least 1 even when the formula gives 0 or less, so a new monster never starts
		// dead.
		HpMax = Math.max(1, Gm.monsterCalculation(data.HP_MAX, NUM));
		Hp = HpMax;
		Ac = Gm.monsterCalculation(data.AC, NUM);
		Exp = (long) Gm.strCalculation(data.EXP);
		// MP_MAXは一つの式で、覚えている全レベル共通
		int mp = Gm.monsterCalculation(data.MP_MAX, NUM);
		Mp = new int[Gm.SPELL_KIND + 1][Gm.SPELL_LVMAX];
		MpMax = new int[Gm.SPELL_KIND + 1][Gm.SPELL_LVMAX];
		for (int k = 0; k <= Gm.SPELL_KIND; k++) {
			// Only the first data.SPELL[k] levels get MP. For example, SPELL[k]=3 fills levels 0
			// to 2 and leaves the rest at 0, so mpDamage never picks those levels.
			for (int l = 0; l < data.SPELL[k]; l++) {
				Mp[k][l] = mp;
				MpMax[k][l] = mp;
			}
		}
		Silence = silence;
		State = 0;
		Asleep = 0;
		NoBreath = 0;
		Poison = 0;
		SrPlus = 0;
		BrPlus = 0;
		HealPlus = 0;
		BreathBarrier = 0;
		for (int i = 0; i < 3; i++) {
			Action[i] = -1;
		}
		// GetHeal and the timer lists are renewed here so that nothing from a monster that earlier
		// filled this slot carries over.
		GetHeal = new boolean[8];
		CD_Attribute.clear();
		CD_Turn.clear();
		CD_Value.clear();
		CD_Resist.clear();
	}

	// スロットを空ける
	void clear() {
		// Only HP changes; the other fields keep their values until the next create, and -1 makes
		// possibleToAction false.
		Hp = -1;
	}

	// 各種ゲット(int値)
	int getValue(String type) {
		if (type.equals("hp")) {
			return Hp;
		} else if (type.equals("hpMax")) {
			return HpMax;
		} else if (type.equals("ac")) {
			return Ac;
		} else if (type.equals("level")) {
			return Level;
		} else if (type.equals("asleep")) {
			return Asleep;
		} else if (type.equals("silence")) {
			return Silence;
		} else if (type.equals("noBreath")) {
			return NoBreath;
		} else if (type.equals("poison")) {
			return Poison;
		} else if (type.equals("state")) {
			return State;
		} else if (type.equals("srPlus")) {
			return SrPlus;
		} else if (type.equals("brPlus")) {
			return BrPlus;
		} else if (type.equals("healPlus")) {
			return HealPlus;
		} else if (type.equals("breathBarrier")) {
			return BreathBarrier;
		} else if (type.equals("setMonster")) {
			return SetMonster;
		}
		// A caller cannot tell an unknown key from a real zero.
		return 0;
	}

	int getValue(String type, int index) {
		if (type.equals("action")) {
			return Action[index];
		} else if (type.equals("cdAttribute")) {
			// Throws if index is outside the timer table; getLength("cdTurn") gives the table's
			// size.
			return CD_Attribute.get(index);
		} else if (type.equals("cdTurn")) {
			return CD_Turn.get(index);
		}
		return 0;
	}

	int getValue(String type, int kind, int lv) {
		if (type.equals("mp")) {
			return Mp[kind][lv];
		} else if (type.equals("mpMax")) {
			return MpMax[kind][lv];
		}
		return 0;
	}

	// 各種セット(int値)
	void setValue(String type, int value) {
		if (type.equals("hp")) {
			Hp = value;
		} else if (type.equals("asleep")) {
			Asleep = value;
		} else if (type.equals("silence")) {
			Silence = value;
		} else if (type.equals("poison")) {
			Poison = value;
		} else if (type.equals("state")) {
			State = value;
		} else if (type.equals("noBreath")) {
			NoBreath = value;
		} else if (type.equals("breathBarrier")) {
			BreathBarrier = value;
		} else if (type.equals("srPlus")) {
			SrPlus = value;
		} else if (type.equals("brPlus")) {
			BrPlus = value;
		} else if (type.equals("healPlus")) {
			HealPlus = value;
		}
	}

	void setValue(String type, int index, int value) {
		if (type.equals("action")) {
			Action[index] = value;
		} else if (type.equals("cdTurn")) {
			// Only the turn count can be changed in place; the other timer fields stay fixed once
			// added.
			CD_Turn.set(index, value);
		}
	}

	// スペルＭＰをセットする
	void setValue(String type, int kind, int lv, int value) {
		if (type.equals("mp")) {
			Mp[kind][lv] = value;
		}
	}

	// 状態異常タイマーを一つ追加する（4つのリストは同じ長さに保つ）
	void addValue(int attribute, int turn, String value, String resist) {
		CD_Attribute.add(attribute);
		CD_Turn.add(turn);
		CD_Value.add(value);
		CD_Resist.add(resist);
	}

	long getValueLong(String type) {
		if (type.equals("exp")) {
			return Exp;
		}
		return 0;
	}

	// index 1:正体判明 0:未判明
	String getValueStr(String type, int index) {
		if (type.equals("name")) {
			return Gm.MONSTER_DATA[SetMonster].NAME[index];
		} else if (type.equals("names")) {
			return Gm.MONSTER_DATA[SetMonster].NAMES[index];
		} else if (type.equals("cdValue")) {
			return CD_Value.get(index);
		} else if (type.equals("cdResist")) {
			return CD_Resist.get(index);
		}
		return "";
	}

	boolean getValueBoolean(String type, int index) {
		if (type.equals("getHeal")) {
			// index must be 0 to 7, the size of GetHeal.
			return GetHeal[index];
		}
		return false;
	}

	void setValueBoolean(String type, int index, boolean value) {
		if (type.equals("getHeal")) {
			GetHeal[index] = value;
		}
	}

	int getLength(String type) {
		if (type.equals("cdTurn")) {
			return CD_Turn.size();
		}
		return 0;
	}

	// 状態異常タイマーの項目を削除する
	void removeValue(String type, int index) {
		if (type.equals("cdAttribute")) {
			// Each call removes from one list only, so dropping a whole timer needs four calls
			// with the same index, or the lists fall out of step.
			CD_Attribute.remove(index);
		} else if (type.equals("cdTurn")) {
			CD_Turn.remove(index);
		} else if (type.equals("cdValue")) {
			CD_Value.remove(index);
		} else if (type.equals("cdResist")) {
			CD_Resist.remove(index);
		}
	}

	// HPの増減（最大値まで、0未満にはならない）
	void hpPlus(int power) {
		// Example: with Hp 5 and HpMax 20, power -8 gives -3, which becomes 0; power +30 gives 35,
		// which is cut to 20.
		Hp += power;
		if (Hp > HpMax) Hp = HpMax;
		if (Hp < 1) Hp = 0;
	}

	// ＭＰをvalue点、残っているものからランダムに１ずつ減らす（戻り値：減らせたか否か）
	boolean mpDamage(int value) {
		boolean r = false;
		for (; value > 0; value--) {
			// The pool of levels that still have MP is rebuilt for each point, so a level drained
			// to 0 drops out. Kind and level are packed as k*100+l, which relies on SPELL_LVMAX
			// staying below 100.
			ArrayList<Integer> left = new ArrayList<Integer>();
			for (int k = 0; k <= Gm.SPELL_KIND; k++) {
				for (int l = 0; l < Gm.SPELL_LVMAX; l++) {
					if (Mp[k][l] > 0) left.add(k * 100 + l);
				}
			}
			// Stops early once all MP is 0. r is false only if not one point was removed. For
			// example, value 3 with only Mp[1][0]=2 removes both points and returns true.
			if (left.isEmpty()) break;
			int i = left.get(Gm.dice(1, left.size()) - 1);
			Mp[i / 100][i % 100]--;
			r = true;
		}
		return r;
	}

	// 状態回復（damaged:ダメージ直後の眠り覚まし、false:ターン毎の回復）
	void healingEffect(boolean damaged) {
		// The damaged path only lowers sleep; silence and breath binding recover only in the
		// per-turn path below.
		if (damaged) {
			// Only positive Asleep (sleep) is lowered; a negative value (faint) is left as it is.
			if (Asleep > 0) {
				Asleep -= Gm.monsterCalculation(Gm.replaceStr(Gm.CURE_ASLEEP_DMG, "my\\.", "monster."), NUM);
				if (Asleep < 0) Asleep = 0;
			}
			return;
		}
		if (Asleep > 0) {
			Asleep -= Gm.monsterCalculation(Gm.replaceStr(Gm.CURE_ASLEEP_TURN, "my\\.", "monster."), NUM);
			if (Asleep < 0) Asleep = 0;
		}
		// The same cure amount lowers both Silence and NoBreath, each kept at 0 or above.
		int cure = Gm.monsterCalculation(Gm.replaceStr(Gm.CURE_SILENCE, "my\\.", "monster."), NUM);
		if (Silence > 0) Silence = Math.max(0, Silence - cure);
		if (NoBreath > 0) NoBreath = Math.max(0, NoBreath - cure);
	}

	// 行動可能か
	boolean possibleToAction() {
		// Fainted monsters (negative Asleep) and empty slots (Hp -1) also fail this check.
		return Hp > 0 && State == 0 && Asleep == 0;
	}
}
