package classFile;

// スペル、アイテム使用、特殊能力、罠、イベントの効果を実行する
class SpellEffect {
	private GameMode Gm; // GameModeクラスを扱う為のもの
	private boolean SpellMode; // キー入力待ち

	SpellEffect(GameMode gm) {
		Gm = gm;
	}

	String spellEffect(int mode, int kind, int lv, int type, int user, int target, int target2, String effect) {
		// TODO SpellEffect: spells, item uses, special powers and trap effects
		return "none";
	}

	boolean getValueBoolean(String key) {
		if (key.equals("spellMode")) return SpellMode;
		return false;
	}

	void setValueBoolean(String key, boolean value) {
		if (key.equals("spellMode")) SpellMode = value;
	}

	void keyPress(String key) {
		// TODO SpellEffect: spells, item uses, special powers and trap effects
	}

	void selectAction(String event) {
		// TODO SpellEffect: spells, item uses, special powers and trap effects
	}
}
