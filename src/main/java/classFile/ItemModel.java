/*
 * Holds one item's fixed attributes, parsed once in the constructor from raw values, plus a stock
 * count that can change. The constructor splits comma-separated requirement and range strings into
 * paired fields, filling blanks with "-" or numeric defaults. It also seeds both its own Stock and
 * the shared Gm.Sd.Stock slot at ITEM_NUM, and setValue keeps those two copies equal afterwards.
 * curseCheck and equipCheck test a PcModel against the parsed requirement strings by substring
 * search. The constructor dereferences Gm.Sd, so both must exist before any item is built.
 */
package classFile;

public class ItemModel {

//  プライベート変数
	private GameMode Gm;
	private byte Stock;

//  publicフィールド
	public final int ITEM_NUM;
	public final String NAME;
	public final String NAME_UNDECIDED;
	public final byte TYPE;
	public final long PRICE;
	public final boolean STOCK_OK;
	public final byte FIRST_STOCK;
	public final String EQUIP_REQ_CLASS;
	public final String EQUIP_REQ_RACE;
	public final String CURSE_REQ_ALI;
	public final String CURSE_REQ_SEX;
	public final byte AC;
	public final byte CURSE_AC;
	public final String DMG;
	public final byte HIT;
	public final byte AT;
	public final byte ATTACK_ADD;
	public final int HEALING;
	public final String RESIST;
	public final int SPELL_CANCEL;
	public final String ATTACK_EFFECT;
	public final String DEFENSE_EFFECT;
	public final byte[] RANGE;
	public final String USE;
	public final String SP;
	public final byte BREAK_PROB;
	public int BROKEN_ITEM;
	public final String COMMENT;
	public final int LV;
	public final boolean USE_EQUIP;
	public final String ATTACK_KIND;
	public final int GROUP_AT_NUM;
	public final boolean TWO_HANDED;
	public final boolean ITEM_EFFECT_EQUIP;
	public final String ITEM_ABI;
	public final boolean CLASS_ATTACK_ADD_EQUIP;
	public final boolean CLASS_AC_EQUIP;

// コンストラクタ
	ItemModel(GameMode gmode, int num, String name, String undecidedName, int type,
				long price, int stock, String equipReqClass, String curseReq, int ac, int curseAc, String dmg,
				String range, int hit, int at, int attackAdd , int healing, String resist, int spellCancel,
				String attackEffect, String defEffect, String use, String sp, int breakProb,
				int brokenItem, String comment, int lv, String attackKind, int groupAtNum,
				boolean twoHanded, boolean useEquip, boolean itemEffectEquip, boolean classAttackAddEquip,
				boolean classAcEquip , String itemAbi) {
		Gm = gmode;
		ITEM_NUM = num;
		NAME = name;
		NAME_UNDECIDED = undecidedName;
		TYPE = (byte)type;
		PRICE = price;

		// 初期在庫
		if(stock < -1) {
			this.STOCK_OK = false;
			this.FIRST_STOCK = 0;
		}
		else {
			this.STOCK_OK = true;
			if(stock < 0) {
				this.FIRST_STOCK = 120;		// 無制限
			}
			else {
				this.FIRST_STOCK = (byte)stock;
			}
		}
		this.Stock = FIRST_STOCK;
		// The starting stock is mirrored into the shared array so both copies start equal.
		this.Gm.Sd.Stock[ITEM_NUM] = FIRST_STOCK;

		// 装備可能クラス
		String[] data;
		// A blank value becomes "-" for both class and race, and equipCheck reads a "-" class as
		// not equippable. A non-empty value must contain a comma, otherwise data[1] does not exist
		// and the constructor throws.
		if(equipReqClass.equals("")) {
			data = new String[2];
			data[0] = "-";
			data[1] = "-";
		}
		else {
			data = equipReqClass.split(",");
		}
		EQUIP_REQ_CLASS = data[0];
		EQUIP_REQ_RACE = data[1];

		// 呪い条件(属性,性別)
		if(curseReq.equals("")) {
			data = new String[2];
			data[0] = "-";
			data[1] = "-";
		}
		else {
			data = curseReq.split(",");
		}
		CURSE_REQ_ALI = data[0];
		CURSE_REQ_SEX = data[1];

		// 攻撃可能タイミング
		if(range.equals("")) {
			data = new String[2];
			if(TYPE == 0) {
				data[0] = "4";
				data[1] = "0";
			}
			else {
				data[0] = "0";
				data[1] = "0";
			}
		}
		else {
			data = range.split(",");
		}
		RANGE = new byte[2];
		RANGE[0] = Byte.parseByte(data[0]);
		RANGE[1] = Byte.parseByte(data[1]);

		// AC
		AC = (byte) ac;
		CURSE_AC = (byte) curseAc;

		// 攻撃力
		DMG = dmg;

		HIT = (byte) hit;
		AT = (byte) at;
		ATTACK_ADD = (byte) attackAdd;

		// 回復魔法補正
		HEALING = healing;

		// 属性
		RESIST = resist;

		// 抗魔
		SPELL_CANCEL = spellCancel;

		// 攻撃効果
		ATTACK_EFFECT = attackEffect;

		// 戦闘開始時の自分に対する付加効果
		DEFENSE_EFFECT = defEffect;

		// 使用可能クラス
		USE = use;

		// 特殊効果
		SP = sp;

		// 壊れる確率
		BREAK_PROB = (byte) breakProb;

		// 壊れると変わるアイテム
		this.BROKEN_ITEM = brokenItem;

		// コメント
		COMMENT = comment;

		// 最低装備レベル
		LV = lv;

		// 攻撃種類
		ATTACK_KIND = attackKind;

		// 範囲攻撃
		GROUP_AT_NUM = groupAtNum;

		// 両手武器化
		TWO_HANDED = twoHanded;

		// 使用タイミング
		USE_EQUIP = useEquip;

		// 防御時の能力上昇
		ITEM_EFFECT_EQUIP = itemEffectEquip;

		// 特殊能力
		ITEM_ABI = itemAbi;

		// 命中、Dmg強制加算
		CLASS_ATTACK_ADD_EQUIP = classAttackAddEquip;

		// Acクラス補正有無
		CLASS_AC_EQUIP = classAcEquip;
	}

	public void setValue(String prop, byte value) {

		// Only "stock" is handled, and other names are ignored. Values over 99 are stored as 120,
		// the same value the constructor uses for -1. Both the field and the shared array are
		// written so they stay equal. E.g. 100 becomes 120, while 42 stays 42.
		if(prop.equals("stock")) {
			if(value > 99) {
				this.Stock = 120;
				this.Gm.Sd.Stock[ITEM_NUM] = 120;
			}
			else {
				this.Stock = value;
				this.Gm.Sd.Stock[ITEM_NUM] = value;
			}
		}
	}
	public byte getValue(String prop) {
		if(prop.equals("stock")) {
			return this.Stock;
		}
		// Any name other than "stock" reads as 0.
		return 0;
	}
	public boolean curseCheck(PcModel p) {

		boolean result = true;

		// 呪い条件が設定されていない
		if(this.CURSE_REQ_ALI.equals("-") && this.CURSE_REQ_SEX.equals("-")) {
			return false;
		}
		final String ali = String.valueOf(p.getValue("alignment"));
		final String sex = String.valueOf(p.getValue("sex"));

		// The result stays true when either the alignment text or the sex text occurs anywhere in
		// its requirement string. E.g. CURSE_REQ_ALI "13" with alignment 3 gives true even if
		// CURSE_REQ_SEX is "-".
		if(this.CURSE_REQ_ALI.indexOf(ali) == -1 && this.CURSE_REQ_SEX.indexOf(sex) == -1 ) {
			result = false;
		}

		return result;
	}

	public boolean equipCheck(PcModel p) {

		boolean result = true;
		if(this.EQUIP_REQ_CLASS.equals("-")) {
			return false;		// 該当アイテム・装備可能アイテムなし
		}
		// Class and race are compared as lowercase hex digits, so values 10 to 15 match the
		// letters a to f. Race is checked only after class matches, and both must be found. E.g.
		// EQUIP_REQ_CLASS "05a" accepts classes 0, 5 and 10.
		final String pcClass = Integer.toHexString(p.getValue("pcClass"));
		if(this.EQUIP_REQ_CLASS.indexOf(pcClass) == -1) {
			result = false;
		}
		if(result) {	// 種族チェック
			final String race = Integer.toHexString(p.getValue("race"));
			if(this.EQUIP_REQ_RACE.indexOf(race) == -1) {
				result = false;
			}
		}
		return result;
	}
}
