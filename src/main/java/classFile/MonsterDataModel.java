/*
 * Holds one monster kind's stats, built once from raw text and numbers and read through public
 * final fields. The constructor fills blank name variants from the base name. It expands the
 * comma-separated ability and spell lists to lengths set by Gm.ABILITY.length and Gm.SPELL_KIND+1.
 * It also splits the follower and CG entries on "<>", with defaults for missing parts. Parsing
 * happens here, so malformed number text in ability, range, spell or follower throws out of the
 * constructor.
 */
package classFile;

public class MonsterDataModel {

//  プライベート変数
	private GameMode Gm;

//  publicフィールド
	public final String[] NAME;													// 未設定ならnameで代用
	public final String[] NAMES;													// 未設定ならnameで代用
	public final byte TYPE;
	public final boolean INVINCIBILITY;												// 無敵
	public final String LEVEL;
	public final int POISON;
	public final int DRAIN;
	public final String HP_MAX;
	public final String MP_MAX;
	public final String AC;
	public final byte[] RANGE;
	public final String DMG;
	public final int AT;
	public final int[] ABILITY;
	public final byte BREATH;
	public final int[] SPELL;
	public final int HEALING;
	public final String RESIST;
	public final int SPELL_CANCEL;
	public final boolean RUN;
	public final boolean CALL;
	public final String ENTER_NUM;
	public final int FOLLOWER_RATE;
	public final String FOLLOWER;
	public final String WEAK_POINT;
	public final String EXP;
	public final String ACTION_PATTERN;
	public final String HAVE_ITEM;
	public final int FRIENDSHIP;
	public final String ATTACK_ADD;
	public final String ATTACK_KIND;
	public final String[] CG;

// コンストラクタ
	MonsterDataModel(GameMode gmode, String name, String names, String namep, String namesp, int type,
			String level, String hpmax, String mpmax, String ac, String ability,
			String range, String Dmg, int at, String attackAdd, int poison, int drain, int breath, String spell,
			int healing,  String resist, int spellCancel, String weakPoint, boolean run, boolean call,
			int friendship, String enterNum, String follower, String exp, String actionPattern, String haveItem,
			String attackKind, String cg, boolean invincibility) {
		Gm = gmode;
		// 未設定の名前はnameで代用
		this.NAME = new String[2];
		this.NAME[1] = name;
		if(namep.equals("")) {
			this.NAME[0] = name;
		}
		else {
			this.NAME[0] = namep;
		}
		this.NAMES = new String[2];
		if(names.equals("")) {
			this.NAMES[1] = name;
		}
		else {
			this.NAMES[1] = names;
		}
		// NAMES[0] falls back first to namep, then to name, while NAMES[1] falls back only to
		// name. E.g. names "", namesp "" and namep "P" give NAMES = {"P", name}.
		if(namesp.equals("")) {
			if(namep.equals("")) {
				this.NAMES[0] = name;
			}
			else {
				this.NAMES[0] = namep;
			}
		}
		else {
			this.NAMES[0] = namesp;
		}
		this.TYPE = (byte)type;
		this.INVINCIBILITY = invincibility;
		this.LEVEL = level;
		this.AC = ac;
		this.HP_MAX = hpmax;
		this.MP_MAX = mpmax;

		// 特殊能力
		final String[] data = ability.split(",");
		final int abilitylen = Gm.ABILITY.length;

		this.ABILITY = new int[abilitylen];
		for(int i=0; i<abilitylen; i++) {
			// Entries past the end of the list reuse the first value, so a single number fills
			// every slot: "3" with four abilities gives 3,3,3,3.
			if(i >= data.length) {
				this.ABILITY[i] = Integer.parseInt(data[0]);
				continue;
			}
			this.ABILITY[i] = Integer.parseInt(data[i]);
		}
		// 攻撃可能タイミング
		final String[] data2 = range.split(",");
		// Unlike ItemModel there is no default here: the range text must hold two comma-separated
		// byte values.
		this.RANGE = new byte[2];
		this.RANGE[0] = Byte.parseByte(data2[0]);
		this.RANGE[1] = Byte.parseByte(data2[1]);
		this.DMG = Dmg;
		this.AT = at;
		this.ATTACK_ADD = attackAdd;
		this.POISON = poison;
		this.DRAIN = drain;
		this.BREATH = (byte)breath;
		this.SPELL = new int[Gm.SPELL_KIND+1];
		final String[] data3 = spell.split(",");
		// Missing spell entries become 0, and any entry above Gm.SPELL_LVMAX is clamped to it.
		// E.g. with SPELL_LVMAX 7, "9,2" yields 7,2,0 and zeros for the rest.
		for(int i=0; i<this.SPELL.length; i++) {
			if(i >= data3.length) {
				this.SPELL[i] = 0;
			}
			else {
				this.SPELL[i] = Integer.parseInt(data3[i]);
			}
			if(this.SPELL[i] > Gm.SPELL_LVMAX) {
				this.SPELL[i] = Gm.SPELL_LVMAX;		// 上限
			}
		}
		this.HEALING = healing;
		this.RESIST = resist;
		this.SPELL_CANCEL = spellCancel;
		this.WEAK_POINT = weakPoint;
		this.RUN = run;
		this.CALL = call;
		this.FRIENDSHIP = friendship;
		this.ENTER_NUM = enterNum;
		// フォロワー(確率あり)
		final String[] data4 = follower.split("<>");
		this.FOLLOWER = data4[0];
		if(data4.length < 2) {
			this.FOLLOWER_RATE = 50;			// 未設定なら50%
		}
		else {
			this.FOLLOWER_RATE = Integer.parseInt(data4[1]);
		}
		this.EXP = exp;
		this.ACTION_PATTERN = actionPattern;
		this.HAVE_ITEM = haveItem;
		this.ATTACK_KIND = attackKind;

		// 敵CG
		this.CG = new String[2];
		// A blank CG gives two empty strings. Otherwise the part after "<>" fills CG[1], or the
		// first part is repeated when there is none.
		if(cg.equals("")) {
			this.CG[0] = "";
			this.CG[1] = "";
		}
		else {
			final String[] cgArr = cg.split("<>");
			this.CG[0] = cgArr[0];
			if(cgArr.length < 2) {
				this.CG[1] = cgArr[0];		// 2つ目が無いなら1つ目と同じ
			}
			else {
				this.CG[1] = cgArr[1];
			}
		}
	}
}
