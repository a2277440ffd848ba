package classFile;

// 戦闘中のモンスター（Gm.MONSTER[]の一体）
class MonsterModel {
	private GameMode Gm; // GameModeクラスを扱う為のもの
	public final int NUM; // 戦闘用スロット番号

	MonsterModel(GameMode gm, int num) {
		Gm = gm;
		NUM = num;
	}

	void create(int monsterNum, int silence) {
	// TODO MonsterModel: the monsters of a battle
	}

	void clear() {
	// TODO MonsterModel: the monsters of a battle
	}

	int getValue(String key) {
	// TODO MonsterModel: the monsters of a battle
		return 0;
	}

	int getValue(String key, int index) {
	// TODO MonsterModel: the monsters of a battle
		return 0;
	}

	int getValue(String key, int kind, int lv) {
	// TODO MonsterModel: the monsters of a battle
		return 0;
	}

	void setValue(String key, int value) {
	// TODO MonsterModel: the monsters of a battle
	}

	void setValue(String key, int index, int value) {
	// TODO MonsterModel: the monsters of a battle
	}

	long getValueLong(String key) {
	// TODO MonsterModel: the monsters of a battle
		return 0;
	}

	String getValueStr(String key, int index) {
	// TODO MonsterModel: the monsters of a battle
		return "";
	}

	boolean getValueBoolean(String key, int index) {
	// TODO MonsterModel: the monsters of a battle
		return false;
	}

	void setValueBoolean(String key, int index, boolean value) {
	// TODO MonsterModel: the monsters of a battle
	}

	int getLength(String key) {
	// TODO MonsterModel: the monsters of a battle
		return 0;
	}

	void removeValue(String key, int index) {
	// TODO MonsterModel: the monsters of a battle
	}

	void hpPlus(int power) {
	// TODO MonsterModel: the monsters of a battle
	}

	void healingEffect(boolean damaged) {
	// TODO MonsterModel: the monsters of a battle
	}

	boolean possibleToAction() {
	// TODO MonsterModel: the monsters of a battle
		return false;
	}
}
