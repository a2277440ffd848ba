/*
 * A plain container of arrays that mirror game state for saving. Per-PC values are indexed by PC
 * number, per-party values by party number and item stock by item number, and there are dungeon
 * maps of fixed size. The constructor sizes the per-PC, per-party and item arrays from its
 * arguments. The three dungeon arrays are allocated at their declared sizes whatever the arguments
 * are. Fields have package access and carry no logic, so every writer must use the same indexes as
 * the model it copies.
 */
package classFile;

/**
 * セーブ用データ。PcModel, PartyModel, ItemModel, DungeonMode が自分の値と同時に書き込む写し。
 * GameMode.save がこの内容をファイルに書き出す。
 */
class SaveData {
	// ＰＣ（[PC番号]）
	String[] Name; // 名前
	String[] Title; // 称号
	/**
	 * Byte fields can only hold values from -128 to 127.
	 */
	byte[] Sex; // 性別
	byte[] Race; // 種族
	byte[] PcClass; // 職業
	byte[] Alignment; // 属性
	byte[][] Ability; // 能力値
	int[] Level; // レベル
	long[] Exp; // 経験値
	byte[] State; // 状態
	int[] Rip; // 死亡した回数
	long[] Marks; // 勲章
	long[] Gold; // 所持G
	byte[] PartyNum; // 所属する隊列
	int[][] Item; // 保有アイテム
	byte[][] ItemDecided; // 識別状態
	byte[][] Equip; // 装備状態
	int[] Age; // 年齢
	int[] Days; // 経過日数
	int[] HpMax; // HPの最大値
	int[] Hp; // 現在のHP
	int[] Poison; // 毒値
	byte[][][] Mp; // Mp
	byte[][][] MpMax; // Mpの最大値
	boolean[][][][] Spell; // 習得スペル
	boolean[] SealSpell; // Spell Seal
	int[] SealSpellInt; // Spell Sealの残り継続時間
	int[] Protect; // 魔法甲
	int[] AcPlus; // ACの増減値
	int[] HitRate; // 命中率補正
	int[] HitPlus; // Hit補正値
	int[] HealRate; // 回復量修正
	int[] HealPlus; // 回復量修正値
	int[] SpellCancelRate; // キャンセル率修正
	int[] SpellCancelPlus; // Spell Cancel修正値
	int[] SpellResist; // 精神抵抗
	int[] SResistPlus; // 精神抵抗修正値
	int[] BreathResist; // ブレス抵抗値
	int[] BResistPlus; // ブレス抵抗修正値

	// パーティ（[パーティ番号]）
	byte[][] PartyMember; // メンバーのPC番号
	byte[] DungeonNumber; // ダンジョン番号（-1:町）
	byte[] DungeonFloor; // 階層
	byte[] X; // X座標
	byte[] Y; // Y座標
	byte[] Direction; // 向き
	int[] Vision; // 視界
	boolean[] LightP; // 明かり
	int[] IdentifyP; // 識別
	int[] IdentifyCountP;
	int[] PreemptiveP; // 先制
	int[] PreemptiveCountP;
	int[] ProtectP; // 保護
	int[] AcPlusP;
	int[] FlyingP; // 浮遊
	String[] FlyingEffectP;
	int[] HitRateP;
	int[] HitPlusP;
	int[] HealRateP;
	int[] HealPlusP;
	int[] SpellCancelRateP;
	int[] SpellCancelPlusP;
	int[] SpellResistP;
	int[] SResistPlusP;
	int[] BreathResistP;
	int[] BResistPlusP;
	int[] SecretDoorRateP;
	int[] SecretDoorP;
	int[] LockedDoorRateP;
	int[] LockedDoorP;

	// アイテム（[アイテム番号]）
	byte[] Stock; // 在庫

	// ダンジョン
	boolean[][][][] CheckedSpace = new boolean[10][16][20][20]; // 踏破済みの区画
	/**
	 * Third index runs 0 to 63 for each first and second index.
	 */
	boolean[][][] SecretDoor = new boolean[10][16][64]; // 発見した隠し扉
	boolean[][][] LockedDoor = new boolean[10][16][64]; // 開錠した扉

	// pc:PC数 party:パーティ数 member:メンバー数 kind,lv:スペル種類とLv item:アイテム数
	SaveData(int pc, int party, int member, int kind, int lv, int item) {
		Name = new String[pc];
		Title = new String[pc];
		Sex = new byte[pc];
		Race = new byte[pc];
		PcClass = new byte[pc];
		Alignment = new byte[pc];
		// Ten ability values per PC.
		Ability = new byte[pc][10];
		Level = new int[pc];
		Exp = new long[pc];
		State = new byte[pc];
		Rip = new int[pc];
		Marks = new long[pc];
		Gold = new long[pc];
		PartyNum = new byte[pc];
		// Twelve item slots per PC; ItemDecided and Equip use the same slot index.
		Item = new int[pc][12];
		ItemDecided = new byte[pc][12];
		Equip = new byte[pc][12];
		Age = new int[pc];
		Days = new int[pc];
		HpMax = new int[pc];
		Hp = new int[pc];
		Poison = new int[pc];
		// Mp and MpMax are indexed [pc][kind][lv]; Spell adds a fourth index of size 6.
		Mp = new byte[pc][kind][lv];
		MpMax = new byte[pc][kind][lv];
		Spell = new boolean[pc][kind][lv][6];
		SealSpell = new boolean[pc];
		SealSpellInt = new int[pc];
		Protect = new int[pc];
		AcPlus = new int[pc];
		HitRate = new int[pc];
		HitPlus = new int[pc];
		HealRate = new int[pc];
		HealPlus = new int[pc];
		SpellCancelRate = new int[pc];
		SpellCancelPlus = new int[pc];
		SpellResist = new int[pc];
		SResistPlus = new int[pc];
		BreathResist = new int[pc];
		BResistPlus = new int[pc];

		// member sets the fixed number of positions in every party.
		PartyMember = new byte[party][member];
		DungeonNumber = new byte[party];
		DungeonFloor = new byte[party];
		X = new byte[party];
		Y = new byte[party];
		Direction = new byte[party];
		Vision = new int[party];
		LightP = new boolean[party];
		IdentifyP = new int[party];
		IdentifyCountP = new int[party];
		PreemptiveP = new int[party];
		PreemptiveCountP = new int[party];
		ProtectP = new int[party];
		AcPlusP = new int[party];
		FlyingP = new int[party];
		FlyingEffectP = new String[party];
		HitRateP = new int[party];
		HitPlusP = new int[party];
		HealRateP = new int[party];
		HealPlusP = new int[party];
		SpellCancelRateP = new int[party];
		SpellCancelPlusP = new int[party];
		SpellResistP = new int[party];
		SResistPlusP = new int[party];
		BreathResistP = new int[party];
		BResistPlusP = new int[party];
		SecretDoorRateP = new int[party];
		SecretDoorP = new int[party];
		LockedDoorRateP = new int[party];
		LockedDoorP = new int[party];

		// One stock count per item number.
		Stock = new byte[item];
	}
}
