/*
 * Runs a turn-based battle between the active party and up to four monster groups, and the chest
 * and trap scene that can follow a win. encounter rolls the monsters and the opening (normal,
 * friendly, party first or party surprised) and then calls battle("start"). From there, battle and
 * selectAction hand control back and forth through command strings shaped "name,number,x,y", often
 * by giving MainPanel a "battle<>...,0,0,0" string to wait on. Each round runs command input, then
 * turnPreparation, then one actor per key press in "turn", then healingEffect, and it ends in a
 * win, flight, annihilation or a warp. MonsterNum, Monster, SetMonster and Decided are shared by
 * every step and must stay aligned by group index. TurnCount, TargetCount and TargetCount2 carry a
 * multi-step action across key presses.
 */
package classFile;

import java.util.ArrayList;
import java.util.Arrays;

//　戦闘画面、探索時
public class BattleMode {
	/*Fields*/
	private GameMode Gm;
	
	// Monster[][]の横列に入る数 戦闘に出てくる上限数
	public final int MONSTER_MAX = 9;
	
	/**
	 * Set true by encounter and false by returnDungeon, by annihilation, by the "return" warp and
	 * by reset(); other code reads it through getValueBoolean("battleMode").
	 */
	private boolean BattleMode = false;		//戦闘モード判別
	
	/**
	 * When true, encounter zeroes the friendship chance, so Start can never become 1.
	 */
	private boolean NoFriendship;			//フレンドシップ無効化判定
	/**
	 * When true, encounter zeroes the surprise chance, so the preemptive and surprised outcomes
	 * (Start 2 and 3) cannot happen.
	 */
	private boolean NoPreemptiveAttack;		//不意打ち無効化判定
	/**
	 * Taken from whether MainPanel's "partyStatus" value is empty at encounter; returnDungeon and
	 * the alarm trap use it to decide whether to redraw the party status.
	 */
	private boolean PartyStatus;			//パーティステータス表示設定
	
	/**
	 * Indexed by monster group, not by instance; setMonsterList moves each entry together with its
	 * group when empty groups are closed up, so it stays aligned with MonsterNum and SetMonster.
	 */
	private boolean[] Decided;				//正体判明判定 Decided[モンスター番号]
	/**
	 * Set by monsterDecidedCheck when a group is newly identified, and consumed by
	 * decidedCgChange, which animates the picture change and clears it; only entries 0 and 1 drive
	 * drawing.
	 */
	private boolean[] DecidedChange;		//正体判明時CG変更判定
	/**
	 * Only two entries, because only groups 0 and 1 are drawn; setMonsterList sets them when front
	 * groups have emptied and rows will shift, and decidedCgChange fades the affected picture back
	 * in.
	 */
	private boolean[] LineChange;			//遭遇時の陣形にモンスターに従ってCG変更判定
	/**
	 * Recomputed by frontHideCheck at the start of every turnPreparation; when true,
	 * monsterActionSet lets a monster with any range above zero reach back-rank members as well.
	 */
	private boolean FrontHide;				//前列潜り判別
	/**
	 * Raised by pcAction when it opens a choice menu for a multi-option effect, and cleared at the
	 * start of each actor's turn; while true, battle("turn") does not register the usual key wait,
	 * because the menu answer arrives as "selSpell" instead.
	 */
	private boolean SelSpell;				//魔術選択フラグ
	
	/**
	 * Percent chance of a chest, compared with dice(1,100) in selectAction("win"); it is set to 0
	 * once a chest has been handled or an alarm restarts the fight, so a second pass through "win"
	 * skips the chest roll.
	 */
	private byte HaveBoxProb;				//宝箱具現判定基本値
	/**
	 * The dungeon's "dFloor" at encounter; used for the floor's encounter, chest trap and gold
	 * tables and by returnDungeon's room check, even after a teleport changes the party's floor.
	 */
	private byte Floor;						//フロア階層
	/**
	 * Index of the active party in Gm.PARTY; monsterDecidedCheck reads identify bonuses through
	 * it.
	 */
	private byte Pt;						//パーティナンバー
	/**
	 * Opening type from encounter: 0 normal, 1 friendly group, 2 party acts first, 3 party
	 * surprised. It sets TurnNum in battle("start"), and turnPreparation skips monster action
	 * choices when it is 2, then resets it to 0.
	 */
	private byte Start;						//先制判定
	/**
	 * During a PC step this holds the member number from Party.getMember; during a monster step it
	 * holds the acting monster's slot inside group Mon; -1 between rounds.
	 */
	private byte Pc;
	/**
	 * Party position of the acting member. battle("turn") sets -1 for a monster step and -2 for
	 * action codes of 50 and above; selectAction("turn") uses these values to pick monsterAction,
	 * pcAction or neither.
	 */
	private byte PcNum;
	/**
	 * Party position picked for a chest action; trap effects aimed at one member (target 1) hit
	 * this position.
	 */
	private byte TrapPc;
	/**
	 * Index into TRAP_NAME and TRAP_EFFECT chosen from the floor's "boxTrap" list when a chest
	 * appears; -1 is treated everywhere as a chest with no trap.
	 */
	private byte Trap;
	
	/**
	 * Each cell holds an index into Gm.MONSTER or -1; live entries are kept packed at the front of
	 * each row, because loops stop at the first -1 or walk only MonsterNum[group] cells.
	 */
	private int[][] Monster;				//モンスターリスト Monster[たて列][横列]
	/**
	 * Live count per group, decremented on every kill, flight or dispel, and resynced from hit
	 * points by setMonsterList; battleEndCheck treats all zeros as a monster wipe.
	 */
	private int[] MonsterNum;				//同じモンスターがいくつMonster[][]（配置）に入ってるか MonsterNum[縦列]
	/**
	 * Member numbers captured at encounter; PartyListStr is built from the same pass and is the
	 * copy used afterwards.
	 */
	private int[] PartyList;				//パーティメンバー
	/**
	 * Monster data index per group (-1 for unused), used to look up MONSTER_DATA for every
	 * instance in that group.
	 */
	private int[] SetMonster;				//出現する可能性のあるモンスター MonsterNum入力前処理段階
	
	/**
	 * Group of the monster whose action monsterAction resolves; set from the action code in
	 * battle("turn").
	 */
	private int Mon;						//数値受け渡し用
	/**
	 * Data index of the leading group at encounter, kept so setBoxItem reads that monster's item
	 * table even after groups are reshuffled.
	 */
	private int FirstMonster;
	/**
	 * Step counter for the action being resolved: 0 starts it, each key press advances it, -1
	 * means finished. In healingEffect it is instead a cursor, 0 to 8 over party positions and 10
	 * and up over encoded monster slots.
	 */
	private int TurnCount;
	/**
	 * During an attack or breath, the monster slot being hit; during effect display, the index of
	 * the current "<->" section; while a spell choice menu is open, it holds the spell level.
	 */
	private int TargetCount;
	/**
	 * During an attack or breath, the group being hit; during effect display, the index of the
	 * current "<>" item inside the section (starting at 1); while a spell choice menu is open, it
	 * holds the spell number.
	 */
	private int TargetCount2;
	/**
	 * Reset to 0 in turnPreparation; pcAction sets 1 on a teleport and 2 on a "return" effect, and
	 * any nonzero value stops the battle log from being redrawn, because the battle screen has
	 * already been left.
	 */
	private int Warp;
	/**
	 * Round counter: it starts at 1, or 0 after a preemptive or surprise opening, rises at each
	 * round end, and is capped at 99999. It is substituted for "turn" in monster formulas and
	 * gates monster spell use in round 0.
	 */
	private int TurnNum;
	/**
	 * Trap level from the floor's "boxTrap" entry, substituted for "trap.lv" in every chest
	 * formula.
	 */
	private int TrapLv;
	/**
	 * Result of Party.boxTrapMember, boxSpell or boxItem, passed straight to partySelectSet as its
	 * last argument.
	 */
	private int Tmp;
	/**
	 * -2 at encounter; otherwise the trap index (or -1 for trapless) from the latest inspection,
	 * used as the starting cursor of the disarm menu.
	 */
	private int TrapInspect;
	/**
	 * Result of the chosen member's boxSpell or boxItem; for items it sizes the selection menu,
	 * and other code can read it through getValue("stockNum").
	 */
	private int StockNum;
	
	/**
	 * Sum of experience from kills this battle; battle("win") divides it by the number of
	 * survivors who can act.
	 */
	private long GetExp;
	/**
	 * Gold share per able member, computed from the floor's "boxGold" formula divided by
	 * Party.possibleToAction().
	 */
	private long GetGold;
	
	/**
	 * Encounter specification; "" or "-1" means use the floor list. encounter clears it after
	 * monsterSet, so an alarm restart rolls from the floor list.
	 */
	private String EncounterMonster;
	/**
	 * Comma-separated item numbers still to be handed out; selectAction("win") removes the first
	 * one per pass.
	 */
	private String HaveItem;
	/**
	 * Command string decidedCgChange resumes with once its picture animation ends.
	 */
	private String ReturnStr;
	/**
	 * Comma-joined member numbers from encounter, for example "3,0,5"; passed to
	 * Party.sortNoAction so the battle order is put back afterwards.
	 */
	private String PartyListStr;
	/**
	 * The "<br>"-joined group rows built by setMonsterList, reused for the command screen and the
	 * monster target picker.
	 */
	private String MonsterListStr;
	/**
	 * Track to start when combat begins; bgmStart clears it after playing, so later calls do not
	 * restart the track.
	 */
	private String Bgm;
	/**
	 * Copy of the battle track kept for the alarm trap, which restores Bgm from it before
	 * restarting combat.
	 */
	private String BgmAlarm;
	/**
	 * "win" makes keyPress advance to the reward step; any other value makes keyPress ignore
	 * input.
	 */
	private String Mode;
	/**
	 * Optional flag string from encounter; on a win its letters a and b become "," and "<>" before
	 * it goes to Gm.controlFlag.
	 */
	private String Flag;
	/**
	 * Holds an encoded effect before resolution and the result string returned by
	 * SPELL_EF.spellEffect afterwards. Effect display walks it by "<->" sections and "<>" items,
	 * and the trap code compares it with "teleport", "return" and "alarm".
	 */
	private String Effect;				//ターン行動中一時記録
	
	/**
	 * Labels of the options offered in a spell choice menu, kept so a cancel in "selSpell" can
	 * redraw the same menu.
	 */
	private String[] StrAry;
	/**
	 * Encoded use string of the item chosen against a chest trap, read by "trapSpellAndItem";
	 * other code can also set it with setValueStr("strTmp").
	 */
	private String StrTmp;
	private PartyModel Party;
	/**
	 * Command codes behind the rows of the current menu (battle commands 0 to 9 or chest commands
	 * 0 to 5); pcAction reuses it for the original indexes of shuffled spell options.
	 */
	private ArrayList<Integer> SelStack;	//選択ターン行動記録
	/**
	 * Cursor history of the current input: element 0 is the chosen battle command row, and chest
	 * handlers read the latest element.
	 */
	private ArrayList<Integer> PreSel;		//複数対象選択候補記録
	/**
	 * Maps each row of an item menu back to the member's item slot.
	 */
	private ArrayList<Integer> PreSel2;		//複数対象選択候補記録2（ターゲティング追加用）
	/**
	 * Member numbers whose command is already committed, in input order; "back" pops the last one
	 * and resets its action.
	 */
	private ArrayList<Integer> PrePc;
	/**
	 * Action codes for this round, highest turn-order roll first; codes 40 to 49 are party
	 * positions, lower codes are group*10+slot, and battle("turn") consumes them from the front.
	 */
	private ArrayList<Integer> TurnAction;
	/**
	 * Element 0 is the command menu text and element 1 the item list text, reused to redraw the
	 * frozen menus behind a sub-selection.
	 */
	private ArrayList<String> SelStr;		//選択ターン行動記録
	/**
	 * Battle log lines; reset at each actor's turn and at other phases, and battleMessage shows
	 * its last five.
	 */
	private ArrayList<String> TurnComment;

	/*Constructor*/
	// 初期化用
	BattleMode (GameMode Gm) {
		// Only allocates the fixed-size group arrays; all battle state is filled in by encounter.
		this.Gm = Gm;

		// モンスターデータ
		MonsterNum = new int[4];
		// Four rows, one per monster group, each with MONSTER_MAX (9) instance cells.
		Monster = new int[MonsterNum.length][MONSTER_MAX];
		Decided = new boolean[MonsterNum.length];
		DecidedChange = new boolean[MonsterNum.length];
		// Two entries only, because just groups 0 and 1 get a picture.
		LineChange = new boolean[2];
		// Allocated with the same length as MonsterNum, so each array is indexed by group number.
		SetMonster = new int[MonsterNum.length];
	}
	
//	戦闘突入処理
	public void encounter(String EncounterNum, String Box, int BoxProb, boolean NoFrShip, boolean NoPAttack, String bgm, String StatusMode) {
		// Sets up a fresh battle. It resets per-battle state, records the party, rolls the
		// monsters and their identification, decides the opening type, and hands off to
		// battle("start"). It must run before any other entry point, because those read the state
		// it fills.
		MainPanel MP = Gm.FRAME.MP;
		
		BattleMode = true;
		Mode = "";
		// -2 marks that no trap inspection has happened yet.
		TrapInspect = -2;
		EncounterMonster = EncounterNum;
		// Treated later as a percent against dice(1,100), so 30 gives a chest on rolls 1 to 30.
		HaveBoxProb = (byte) BoxProb;
		HaveItem = Box;
		NoFriendship = NoFrShip;
		NoPreemptiveAttack = NoPAttack;
		Bgm = bgm;
		
		// "none" asks for silence; the empty name is stored both here and, on the next line, in
		// BgmAlarm.
		if ( Bgm.equals("none") ) {
			// 無音指定
			Bgm = "";
		}
		
		BgmAlarm = Bgm;
		
		Flag = StatusMode;
		
		// Only the active party takes part; Pt stays fixed for the whole battle.
		Pt = (byte) Gm.getActiveParty();
		Party = Gm.PARTY[Pt];
		// Captured once so that floor tables keep referring to the floor where the fight started.
		Floor = (byte) Gm.DUNGEON.getValue("dFloor");
		
		// An empty "partyStatus" value means the status panel was hidden when the fight began.
		if ( MP.getValueStr("partyStatus").equals("") ) {
			// ステータス非表示
			PartyStatus = false;
		} else {
			// ステータス表示
			PartyStatus = true;
		}
		
		// パーティメンバー取得
		StringBuffer cacheTextBuf = new StringBuffer("");
		// Walks every party slot up to PARTY_MEMBER_MAX, not just the filled ones, and writes
		// whatever getMember returns for each slot.
		PartyList = new int[Gm.PARTY_MEMBER_MAX];
		for (int i = 0, num = PartyList.length; i < num; i++) {
			PartyList[i] = Party.getMember(i);
			if ( i > 0 ) {
				cacheTextBuf.append(",");
			}
			// Comma-joined, for example members 3, 0 and 5 give "3,0,5".
			cacheTextBuf.append(String.valueOf(Party.getMember(i)));
		}
		
		PartyListStr = cacheTextBuf.toString();
		
		// Clears undo history and the acting member before any command input can happen.
		PrePc = new ArrayList<Integer>();
		Pc = -1;
		PcNum = -1;
		// Party.reset runs before monsterSet, because the following rolls read party values such
		// as averageLevel.
		Party.reset();
		
		// モンスターリスト設定
		monsterSet();
		
		// モンスター遭遇後に変更可能とする
		EncounterMonster = "";
		
		// Captured now because later rows can shift or empty, while chest contents must follow the
		// leading monster of the encounter.
		FirstMonster = SetMonster[0];
		
		// 正体判明判定
		monsterDecidedCheck();
		
		// monsterDecidedCheck has just raised DecidedChange for every identified group; clearing
		// it means pictures drawn at the start already show the result, with no reveal animation.
		for (int num = MonsterNum.length, i=0; i<num; i++) {
			DecidedChange[i] = false;
		}
		
		LineChange[0] = false;
		LineChange[1] = false;
		
		// フレンドシップ判定
		int Add = 0;
		// The friendship chance comes only from the leading group's data.
		Add = Gm.MONSTER_DATA[SetMonster[0]].FRIENDSHIP;
		
		if ( NoFriendship ) {
			// 無効指定
			Add = 0;
		}
		
		// 不意打ち判定
		String TmpStr = Gm.SURPRISE_PROB;
		// The surprise formula is evaluated for the first instance of the first group, with the
		// party's average level substituted.
		TmpStr = replaceAverageLv(TmpStr, 2);
		int Rate = Gm.monsterCalculation(TmpStr, Monster[0][0]);
		
		if ( NoPreemptiveAttack ) {
			// 無効指定
			Rate = 0;
		}
		
		if ( Gm.DEBUG && Gm.FRAME.DebugView ) {
			System.out.println( "friendship rate: " + Add + "%" );
			System.out.println( "surprise attack rate: " + Rate + "%" );
		}
		
		// Checks run in order and stop at the first success: friendship first, then surprise, and
		// only inside a surprise the party's preemptive roll. With Add 30, friendship happens on
		// rolls 1 to 30.
		if ( Add >= Gm.dice(1, 100) ) {
			// フレンドシップ成立
			Start = 1;
		} else if ( Rate >= Gm.dice(1, 100) ) {
			// 不意打ち
			
			// 先制判定
			TmpStr = Gm.PREEMPTIVE_PROB;
			TmpStr = replaceAverageLv(TmpStr, 2);
			Add = Party.getValue("preemptive");
			// The party's "preemptive" bonus replaces "plus" before the formula is evaluated for
			// the first monster.
			TmpStr = Gm.replaceStr(TmpStr, "plus", String.valueOf(Add));
			Rate = Gm.monsterCalculation(TmpStr, Monster[0][0]);
			if ( Gm.DEBUG && Gm.FRAME.DebugView ) {
				System.out.println( "preemptive attack rate: " + Rate + "%" );
			}
			
			if ( Rate >= Gm.dice(1, 100) ) {
				// 先制判定成功
				Start = 2;
			} else {
				// 不意打ち
				Start = 3;
			}
		} else {
			// 戦闘開始
			Start = 0;
		}
		
		// All opening variants go through battle("start"), which shows the encounter message;
		// selectAction("start") then branches on Start.
		battle("start", 0);
		
	}
	
	// 遭遇時BGM再生
	public void bgmStart() {
		// Plays the stored battle track and clears it, so only the first call per battle (or per
		// alarm restart) changes the music.
		Gm.SOUND.bgmPlay(Bgm);
		Bgm = "";
	}
	
	// モンスターリスト設定
	public void monsterSet() {
		// Rebuilds every group from scratch. It clears all group arrays and every Gm.MONSTER slot,
		// picks the lead group's monster, chains follower groups, then creates instances. Because
		// every slot is cleared first, it also serves the alarm trap's restart.
		int num;
		int Index;
		// モンスター情報クリア
		for (num=MonsterNum.length, Index=0; Index<num; Index++) {
			MonsterNum[Index] = 0;
			SetMonster[Index] = -1;
			Decided[Index] = false;
			DecidedChange[Index] = false;
			
			for (int i=0; i<MONSTER_MAX; i++) {
				// -1 marks an empty cell; loops elsewhere stop or skip on it.
				Monster[Index][i] = -1;
			}
		}
		
		
		num = Gm.MONSTER.length;
		// モンスター情報クリア
		for (Index=0; Index<num; Index++) {
			// Every instance slot is cleared, so leftovers from an earlier battle cannot be
			// mistaken for live monsters.
			Gm.MONSTER[Index].clear();
		}
		
		
		// An empty or "-1" specification falls back to the floor's "encounterMonsters" list.
		if ( EncounterMonster.equals("") || EncounterMonster.equals("-1") ) {	/* モンスター未指定時、遭遇モンスター指定 */
			// ランダムの場合
			EncounterMonster = Gm.DUNGEON.getValueStr("encounterMonsters", Floor);
		}
		
		// An empty floor list also ends here, and data index 0 becomes the lead monster.
		if ( EncounterMonster.equals("") ) {
			// 無指定時基本設定
			SetMonster[0] = 0;
		} else {
			// モンスター指定時
			String[] MonsterAry = Gm.getCmNum(EncounterMonster).split(",");
			// dice(1,n)-1 gives a uniform index from 0 to n-1, so a list "4,7,9" picks each entry
			// with a one-in-three chance; the entries must be integers for parseInt.
			Index = Gm.dice(1, MonsterAry.length) - 1;
			SetMonster[0] = Gm.monsterNumCheck(Integer.parseInt(MonsterAry[Index]));
		}
		
		// センターへ引き継ぎ
		for (num=MonsterNum.length, Index=1; Index<num; Index++) {
			// Entry 0 of the floor's "encounterNum" caps the number of groups: with 2, only Index
			// 1 is tried, so at most two groups appear.
			if ( Index >= Gm.DUNGEON.getValue("encounterNum", Floor, 0) ) {
				// 頭数以上は設定しない
				break;
			}
			
			// Each follower group is rolled from the previous group's FOLLOWER_RATE; the first
			// failed roll ends the chain, so filled groups are always contiguous from group 0.
			if ( Gm.MONSTER_DATA[SetMonster[Index-1]].FOLLOWER_RATE >= Gm.dice(1, 100) ) {
				// 引き継ぎモンスター設定
				String FollowerStr = Gm.MONSTER_DATA[SetMonster[Index-1]].FOLLOWER;
				if ( FollowerStr.equals("") ) {
					// 無指定時基本設定
					SetMonster[Index] = 0;
				} else {
					// モンスター指定時
					String[] FollowerAry = Gm.getCmNum(FollowerStr).split(",");
					int Pick = Gm.dice(1, FollowerAry.length) - 1;
					SetMonster[Index] = Gm.monsterNumCheck(Integer.parseInt(FollowerAry[Pick]));
				}
			} else {
				// モンスター設定終了
				break;
			}
		}
		
		
		// モンスター実体化
		int NewMonIndex = 0;
		// NewMonIndex runs across all groups, so every instance gets its own Gm.MONSTER slot,
		// numbered in group order.
		for (int NewMon=0, i=0, num2=MonsterNum.length; i<num2; i++) {
			// The first unset group ends creation, which relies on the contiguity kept above.
			if ( SetMonster[i] < 0 ) {
				// 未設定時終了
				break;
			}
			
			String EnterStr = Gm.MONSTER_DATA[SetMonster[i]].ENTER_NUM;
			// The group size comes from the monster's ENTER_NUM formula and is clamped to at least
			// 1 and at most entry 1 of the floor's "encounterNum". For example, a result of 12
			// with a floor cap of 6 gives 6, and a result of 0 gives 1.
			NewMon = (int) Gm.strCalculation(EnterStr);
			int EncounterMax = Gm.DUNGEON.getValue("encounterNum", Floor, 1);
			if ( NewMon < 1 ) {
				NewMon = 1;
			} else if ( NewMon > EncounterMax ) {
				NewMon = EncounterMax;
			}
			
			// The row width is a second cap: a floor cap of 20 still yields at most 9 monsters in
			// a group.
			if ( NewMon > MONSTER_MAX ) {
				// モンスター配置数上限を越える場合にはMAX
				NewMon = MONSTER_MAX;
			}

			MonsterNum[i] = NewMon;
			
			for (int ii=0; ii<MonsterNum[i]; ii++) {
				// Each instance is built from the group's data index with 0 as the second
				// argument; monsterAction's call path passes a silence value in that position
				// instead.
				Gm.MONSTER[NewMonIndex].create(SetMonster[i], 0);
				Monster[i][ii] = NewMonIndex;
				NewMonIndex += 1;
			}
		}
		
	}
	
	// 正体判明判定
	public void monsterDecidedCheck() {
		// Rolls identification once for each populated group that is not yet identified. It runs
		// at encounter and again before every command phase, so unknown groups get a fresh chance
		// each round, and an identified group never reverts.
		for (int i=0, num=MonsterNum.length; i<num; i++) {
			if ( MonsterNum[i] >= 1 && Decided[i] == false ) {
				// 判定していない場合
				if ( Decided[i] == false ) {
					// 未判明の場合
					
					// 正体判明判定
					String TmpStr = Gm.DECIDED_PROB;
					// The chance uses the party's average level and "identify" bonus, and is
					// evaluated for the group's first instance.
					TmpStr = replaceAverageLv(TmpStr, 2);
					int Identify = Gm.PARTY[Pt].getValue("identify");
					TmpStr = Gm.replaceStr(TmpStr, "plus", String.valueOf(Identify));
					int Rate = Gm.monsterCalculation(TmpStr, Monster[i][0]);
					if ( Gm.DEBUG && Gm.FRAME.DebugView ) {
						System.out.println( "Monster[" + i + "] decide rate: " + Rate + "%" );
					}
					
					// Success also raises DecidedChange, which asks decidedCgChange to animate the
					// switch from the unknown picture to the identified one.
					if ( Rate >= Gm.dice(1, 100) ) {
						// 正体判明
						Decided[i] = true;
						DecidedChange[i] = true;
					}
				}
			}
		}
	}

	/**
	 * 平均レベル及び加算値値を計算した値でstrを置換
	 */
	public String replaceAverageLv (String str, int addRate) {
		// Substitutes "averageLv" with Party.averageLevel(addRate); every caller in this class
		// passes 2.
		int AppropriateLevel = Party.averageLevel(addRate);
		return Gm.replaceStr(str, "averageLv", String.valueOf(AppropriateLevel));
	}
	

	// 次参加するモンスターを参照
	public int getNextMonster() {
		// Returns the lowest Gm.MONSTER slot whose hp is below zero, or -1 if there is none;
		// monsterAction's summon uses the returned slot for the new arrival.
		int SnippedMonster = -1;
		for (int i=0, num=Gm.MONSTER.length; i<num; i++) {
			if ( Gm.MONSTER[i].getValue("hp") < 0 ) {
				// HPが０未満
				SnippedMonster = i;
				break;
			}
		}
		
		return SnippedMonster;
	}
	
	// 配置モンスター表示文字列出力
	public String monsterStr(int Num) {
		// Builds one text row for group Num: count, a name padded to 49 columns, and the number of
		// instances that can act, in the form "3 name(2)".
		MainPanel MP = Gm.FRAME.MP;
		
		StringBuffer cacheTextBuf = new StringBuffer("");
		StringBuffer TmpB;
		
		// An empty group still yields a 54-column row, so the four lines keep their positions.
		if ( MonsterNum[Num] < 1 ) {
			// モンスター未配置の場合
			cacheTextBuf.append(MP.strLengthFitBack(cacheTextBuf.toString(), 54));
			return cacheTextBuf.toString();
		}
		
		cacheTextBuf.append(MonsterNum[Num]);
		cacheTextBuf.append(" ");
		
		int ActionPossible;
		String SubName = "";
		
		// An identified group shows its index 1 name padded to 25 columns, followed by the index 0
		// name in brackets when the two differ; "names" is used when more than one instance is
		// present.
		if ( Decided[Num] ) {
			// 正体判明
			if ( MonsterNum[Num] > 1 ) {
				SubName = Gm.MONSTER[Monster[Num][0]].getValueStr("names", 1);
				// 複数
				TmpB = new StringBuffer( MP.strLengthFitBack(SubName, 25) );
			} else {
				SubName = Gm.MONSTER[Monster[Num][0]].getValueStr("name", 1);
				// 個体
				TmpB = new StringBuffer( MP.strLengthFitBack(SubName, 25) );
			}
			
			String AssociatedName;
			if ( MonsterNum[Num] > 1 ) {
				// 複数
				AssociatedName = Gm.MONSTER[Monster[Num][0]].getValueStr("names", 0);
			} else {
				// 個体
				AssociatedName = Gm.MONSTER[Monster[Num][0]].getValueStr("name", 0);
			}
			
			if ( !(SubName.equals(AssociatedName) ) ) {
				TmpB.append("[");
				TmpB.append(AssociatedName);
				TmpB.append("]");
			}
			
		} else {
			// 未判明
			if ( MonsterNum[Num] > 1 ) {
				// 複数
				TmpB = new StringBuffer( Gm.MONSTER[Monster[Num][0]].getValueStr("names", 0) );
			} else {
				// 個体
				TmpB = new StringBuffer( Gm.MONSTER[Monster[Num][0]].getValueStr("name", 0) );
			}
		}
		
		cacheTextBuf.append(MP.strLengthFitBack(TmpB.toString(), 49));
		
		// 行動可能数取得
		ActionPossible = 0;
		// Only instances that can act count toward the number in parentheses, so sleeping or
		// paralysed monsters are left out.
		for (int i=0; i<MonsterNum[Num]; i++) {
			if ( Monster[Num][i] < 0 ) {
				// 未使用
				continue;
			}
			if ( Gm.MONSTER[Monster[Num][i]].possibleToAction() ) {
				// 行動可能
				ActionPossible += 1;
			}
		}
		
		cacheTextBuf.append("(");
		cacheTextBuf.append(String.valueOf(ActionPossible));
		cacheTextBuf.append(")");
		
		return cacheTextBuf.toString();
	}

	// モンスターリスト表示処理
	public void setMonsterList() {
		// Refreshes the monster side between phases. It flags picture changes, drops dead
		// instances, closes up empty groups, frees dead slots, rebuilds MonsterListStr, and
		// redraws pictures for groups 0 and 1. The flags must be computed before compaction
		// because they depend on the old layout.
		MainPanel MP = Gm.FRAME.MP;
		
		boolean[] ChengeReverse = new boolean[2];
		String[] ChengeCg = new String[2];
		byte[] AttributeNum = new byte[2];
		
		// 陣形変更が必要な場合
		if ( MonsterNum[0] < 1 && MonsterNum[1] < 1 ) {
			// 前列がいない場合
			LineChange[0] = true;
			
			if ( MonsterNum[2] > 0 && MonsterNum[3] > 0) {
				// 列が変更可能な場合
				LineChange[1] = true;
			}
			
		} else if ( MonsterNum[0] < 1 || MonsterNum[1] < 1 ) {
			if ( ( MonsterNum[2] > 0 || MonsterNum[3] > 0 ) ) {
				// 列が１つしかない場合
				LineChange[1] = true;
			}
		}
		
		// モンスター配置処理
		for (int num=MonsterNum.length, i=0; i<num; i++) {
			if ( MonsterNum[i] < 1 ) {
				// モンスター未配置の場合
				continue;
			}
			
			// Collects instance indexes with hp above 0, wipes the row, then writes them back
			// packed. For example, a row [4,5,6] where 5 has 0 hp becomes [4,6] with MonsterNum 2.
			ArrayList Snipping = new ArrayList<Integer>();
			
			for (int ii=0; ii<Monster[i].length; ii++) {
				if ( Monster[i][ii] > -1 && Gm.MONSTER[Monster[i][ii]].getValue("hp") > 0 ) {
					// 有効なモンスター
					Snipping.add(Monster[i][ii]);
				}
				
				Monster[i][ii] = -1;
			}
			
			MonsterNum[i] = Snipping.size();	
			for (int ii=0; ii<MonsterNum[i]; ii++) {
				Monster[i][ii] = (Integer) Snipping.get(ii);
			}
		}

		
		// 配置選択処理
		for (int num = MonsterNum.length-1, i=0; i<num; i++) {
			if ( MonsterNum[i] > 0 ) {
				// モンスター配置済みの場合
				continue;
			}
			
			// 後ろの列から詰める
			for (int num2=MonsterNum.length, ii=i+1; ii<num2; ii++) {
				if ( MonsterNum[ii] > 0 ) {
					// 配置済みなら移動
					MonsterNum[i] = MonsterNum[ii];
					MonsterNum[ii] = 0;
					
					SetMonster[i] = SetMonster[ii];
					SetMonster[ii] = -1;
					
					Decided[i] = Decided[ii];
					Decided[ii] = false;
					
					DecidedChange[i] = DecidedChange[ii];
					DecidedChange[ii] = false;
					
					for (int iii=0; iii<MONSTER_MAX; iii++) {
						Monster[i][iii] = Monster[ii][iii];
						Monster[ii][iii] = -1;
					}
					
					break;
				}
			}
		}
		
		// クリア
		for (int num = Gm.MONSTER.length, i=0; i<num; i++) {
			if ( Gm.MONSTER[i].getValue("hp") < 1 ) {
				Gm.MONSTER[i].clear();
			}
		}
		
		// モンスター表示リスト作成
		StringBuffer cacheTextBuf = new StringBuffer("");
		for (int num=MonsterNum.length, i=0; i<num; i++) {
			if ( i > 0 ) {
				// 改行処理
				cacheTextBuf.append("<br>");
			}
			
			// Every group contributes a row, including empty ones, so the list always has four
			// lines.
			cacheTextBuf.append(monsterStr(i));
			
			if ( MonsterNum[i] < 1 ) {
				// 未配置の場合
				continue;
			}
			
			// Only groups 0 and 1 get a picture; the CG arrays are sized 2.
			if ( i > 1 ) {
				// モンスター陣形列上限
				continue;
			}
				
			// Identified groups use CG[1] and unidentified ones use CG[0].
			if ( Decided[i] ) {
				// 判明済みの場合
				ChengeCg[i] = Gm.MONSTER_DATA[SetMonster[i]].CG[1];
			} else {
				// 未判明
				ChengeCg[i] = Gm.MONSTER_DATA[SetMonster[i]].CG[0];
			}
			
			// 属性番号
			AttributeNum[i] = Gm.MONSTER_DATA[SetMonster[i]].TYPE;
			ChengeReverse[i] = false;
			
			// A CG entry of the form "name,1" means the name plus a horizontal flip; any second
			// field other than 1 keeps the normal orientation.
			if ( ChengeCg[i].indexOf(",") > -1 ) {
				String[] TmpStrs = ChengeCg[i].split(",");
				ChengeCg[i] = TmpStrs[0];
				if ( Integer.parseInt(TmpStrs[1]) == 1 ) {
					// 左右反転
					ChengeReverse[i] = true;
				}
			}
		}
		
		
		MonsterListStr = cacheTextBuf.toString();

		// モンスターダミーセット
		MP.clear("cg");
		// With one group, a single picture is centred at offset 75,75; with two or more, groups 0
		// and 1 sit side by side at x offsets 0 and 150.
		for (int num=2, i=0; i<num; i++) {
			if ( MonsterNum[1] < 1 ) {
				// 1匹のみ
				if ( i > 0 ) {
					break;
				}
				
				// 中央寄せ
				monsterCgSet(
						i, ChengeCg[i], SetMonster[i], AttributeNum[i],
						Decided[i], 150, 150, 75, 75, ChengeReverse[i]);
			} else {
				// 配置処理
				monsterCgSet( i, ChengeCg[i], SetMonster[i], AttributeNum[i], Decided[i], 150, 150, 150*i, 75, ChengeReverse[i]);
			}
		}
		
		MP.setValueBoolean("viewCg", true);
	}
	
	// モンスターCGセット
	private void monsterCgSet(int CgSetNum, String ChengeCg, int SetMonster, byte AttributeNum, boolean Decided, int WinWidth, int WinHeight, int Width, int Height, boolean Reverse) {
		// Tries pictures from most to least specific and stops at the first one cgSet accepts: the
		// configured CG name ("AutoDetect" becomes the empty name), then "monster/monster" plus
		// digitMatchZero(SetMonster, 3), then "monster/type" plus a two-digit type, then
		// "monster/none". Each of the last three gets "Undecided" appended while the group is
		// unidentified.
		MainPanel MP = Gm.FRAME.MP;

		// 表示CG名
		StringBuffer TextBuf = null;
		
		if ( ChengeCg.equals("AutoDetect") ) {
			// デフォルト値設定
			ChengeCg = "";
		}
		
		if ( MP.cgSet(CgSetNum, "monster/" + ChengeCg, WinWidth, WinHeight, Width, Height, Reverse) ) {
			// 設定CG表示
			
		} else {
			
			// モンスター個別セット
			TextBuf = new StringBuffer("monster/monster");
			TextBuf.append(Gm.digitMatchZero(SetMonster, 3));
			
			if ( Decided == false ) {
				// 未判明セット
				TextBuf.append("Undecided");
			}

			if ( MP.cgSet(CgSetNum, TextBuf.toString(), WinWidth, WinHeight, Width, Height, Reverse) ) {
				// モンスター個別CG表示
			} else {

				// もしモンスター個別CGが無い場合は属性セット
				TextBuf = new StringBuffer("monster/type");
				
				// Types below 10 get a leading zero, so type 5 becomes "monster/type05".
				if ( AttributeNum < 10 ) {
					TextBuf.append("0");
				}
				
				TextBuf.append(AttributeNum + "");
				
				if ( Decided == false ) {
					// 未判明セット
					TextBuf.append("Undecided");
				}
				
				if ( MP.cgSet(CgSetNum, TextBuf.toString(), WinWidth, WinHeight, Width, Height, Reverse) ) {
					// 属性個別CG表示
				} else {
					// それもない場合はnoneのCGを設定
					TextBuf = new StringBuffer("monster/none");
					
					if ( Decided == false ) {
						// 未判明セット
						TextBuf.append("Undecided");
					}
					
					MP.cgSet(CgSetNum, TextBuf.toString(), WinWidth, WinHeight, Width, Height, Reverse);
				}
			}
		}		
 	}

	/* 陣形変更CGセット */
	private void decidedCgChange(String ReturnCom) {
		// Plays the identification and row-change animation if there is one, otherwise goes
		// straight to ReturnCom. The target is kept in ReturnStr because the animation resumes it
		// only after its last step.
		MainPanel MP = Gm.FRAME.MP;
		
		ReturnStr = ReturnCom;


		boolean CgChengeCheck = false;
		// Animation is needed only when a flagged picture slot actually holds an image.
		if ( DecidedChange[0] || LineChange[0] ) {
			if ( !MP.imageNull(0) ) {
				CgChengeCheck = true;
			}
		}
		
		if ( DecidedChange[1] || LineChange[1] ) {
			if ( !MP.imageNull(1) ) {
				CgChengeCheck = true;
			}
		}
		
		if ( CgChengeCheck ) {

			// Key input is locked for the length of the animation and released in the final
			// "decidedCgChange" step.
			Gm.setValueBoolean("stopKey",  true);


			for (int num=2, i=0; i<num; i++) {
				
				// For each newly identified group, the unknown picture is loaded into slot i and
				// the identified picture into slot i+2; step 3 of the animation copies the second
				// over the first.
				if ( DecidedChange[i] ) {
					// 判明CG変更
					byte AttributeNum = Gm.MONSTER_DATA[SetMonster[i]].TYPE;
					
					String ChengeCg;

					boolean Reverse0 = false;
					ChengeCg = Gm.MONSTER_DATA[SetMonster[i]].CG[0];
					
					if ( ChengeCg.indexOf(",") > -1 ) {
						String[] TmpStrs = ChengeCg.split(",");
						ChengeCg = TmpStrs[0];
						if ( Integer.parseInt(TmpStrs[1]) == 1 ) {
							// 左右反転
							Reverse0 = true;
						}
					}
					
					// Sizes of -1 are passed for the reloaded pictures; for every other picture
					// this class passes explicit sizes.
					monsterCgSet( i, ChengeCg, SetMonster[i], AttributeNum, Decided[i], -1, -1, -1, -1, Reverse0);
					
					Reverse0 = false;
					ChengeCg = Gm.MONSTER_DATA[SetMonster[i]].CG[1];
					
					if ( ChengeCg.indexOf(",") > -1 ) {
						String[] TmpStrs = ChengeCg.split(",");
						ChengeCg = TmpStrs[0];
						if ( Integer.parseInt(TmpStrs[1]) == 1 ) {
							// 左右反転
							Reverse0 = true;
						}
					}
					
					monsterCgSet( i + 2, ChengeCg, SetMonster[i], AttributeNum, Decided[i], -1, -1, -1, -1, Reverse0);
					
				}

			}

			// Starts the animation at step 0; each step is scheduled through Gm.EH.sleepWait.
			selectAction("decidedCgChange,0,0,0");
			return;
		}

		for (int i=0, num=2; i<num; i++) {
			DecidedChange[i] = false;
			// Entries 2 and 3 of DecidedChange are cleared too, since that array has one entry per
			// group.
			DecidedChange[i+2] = false;
			LineChange[i] = false;
		}

		selectAction(ReturnStr);
	}
	
	// 全前列の隠れ身判定（ダンジョン用）
	private boolean frontHideCheck() {
		// Returns true when no front-rank member is exposed, that is, when every front-rank member
		// has state 4 or above or is hidden. The walk stops at the first member for whom
		// frontRankCheck is false, and an empty party returns true.
		boolean FrontHide = true;
		int PartyNum = 0;
		PartyNum = Party.getMemberNum();
		for (int i=0; i<PartyNum; i++) {
			if ( Party.frontRankCheck(i) ) {
				// 前列
				int Member = Party.getMember(i);
				
				if ( Gm.PC[Member].getValue("state") < 4 && Gm.PC[Member].getValueBoolean("hide") == false ) {
					// 素通し状態
					FrontHide = false;
					break;
				}
				
			} else {
				// 前列以外
				break;
			}
		}
		
		return FrontHide;
	}
		//プレイヤーのパーティ管理インスタンス

	private void monsterActionSet(int i,int j){
		//戦闘時のモンスターの行動を設定する(i,j:モンスターの種類、出現位置)
		int monsNum=Monster[i][j];
		MonsterModel Mons=Gm.MONSTER[monsNum];
		MonsterDataModel MonsInfo=Gm.MONSTER_DATA[SetMonster[i]];
		// Possibility flags by index: 0 physical attack, 1 special attack, 2 breath, 3 parry
		// (always true), 4 call for help.
		boolean[] actCan=new boolean[5];
		int actCanNum=actCan.length;
		for(int k=0;k<actCanNum;k++) actCan[k]=false;

		// Chosen spell per category: 0 from SPELL_AT, 1 from SPELL_SUPPORT, and 2 to 9 from
		// SPELL_HEAL2[0] to [7]; -1 means none available.
		int[] spell=new int[10];
		int spellLen=spell.length;
		for(int k=0;k<spellLen;k++) spell[k]=-1;

		int actKind=-1,objectKind=-1,object=-1,attackTarget=-1;

		//行動可能かチェック//
		if(j<Gm.FRONT_RANK_NUM*2){
			ArrayList<Integer> IntTemp=new ArrayList<Integer>();

			int memNum=Party.getMemberNum();
			for(int k=0;k<memNum;k++){
				int mem=Party.getMember(k);

				// A member is a candidate only while its state is 3 or lower and it is not hidden.
				if(Gm.PC[mem].getValue("state")<=3
				   && !Gm.PC[mem].getValueBoolean("hide")
				){
					//狙われていないキャラの場合
					if(i<2){
						//1,2列目の場合
						if(Party.frontRankCheck(k)){
							// Groups 0 and 1 use RANGE[0], later groups RANGE[1]. Front-rank
							// members need a range above 0; back-rank members need above 2, or
							// above 0 while FrontHide is true.
							if(MonsInfo.RANGE[0]>0) IntTemp.add(k);
						}
						else{
							if(MonsInfo.RANGE[0]>2
							   || (FrontHide && MonsInfo.RANGE[0]>0)
							){
								IntTemp.add(k);
							}
						}
					}
					else{
						//3,4列目の場合
						if(Party.frontRankCheck(k)){
							if(MonsInfo.RANGE[1]>0) IntTemp.add(k);
						}
						else{
							if(MonsInfo.RANGE[1]>2
							   || (FrontHide && MonsInfo.RANGE[1]>0)
							){
								IntTemp.add(k);
							}
						}
					}
				}
			}
			if(IntTemp.size()>0){
				actCan[0]=true;
				// The attack target is chosen now, as a party position, and stored in action slot
				// 2 if the attack is picked.
				attackTarget=IntTemp.get(Gm.dice(1,IntTemp.size())-1);
				// A special attack counts as possible when the monster has any added effect,
				// poison or drain, but only if a physical target exists.
				if(!MonsInfo.ATTACK_ADD.equals("") || MonsInfo.POISON>0 || MonsInfo.DRAIN>0) actCan[1]=true;
			}
		}
		if(MonsInfo.BREATH>0 && Mons.getValue("noBreath")==0) actCan[2]=true;
		//スペル使用が可能か
		String spellSpace=Gm.DUNGEON.getNowSpace();
		// Spells require no silence and no "noBreath" value, round 1 or later unless
		// SPELL_CAN_BE_USED, and a current space other than "c,0" and "c,2".
		if(Mons.getValue("silence")==0 && Mons.getValue("noBreath")==0
			&& (TurnNum>0 || Gm.SPELL_CAN_BE_USED)
			&& !spellSpace.equals("c,0") && !spellSpace.equals("c,2")	//空間封鎖
		){
			for(int k=0;k<10;k++){
				if(k==0) spellSpace=Gm.SPELL_AT;
				else if(k==1) spellSpace=Gm.SPELL_SUPPORT;
				else if(k==2) spellSpace=Gm.SPELL_HEAL2[0];
				else if(k==3) spellSpace=Gm.SPELL_HEAL2[1];
				else if(k==4) spellSpace=Gm.SPELL_HEAL2[2];
				else if(k==5) spellSpace=Gm.SPELL_HEAL2[3];
				else if(k==6) spellSpace=Gm.SPELL_HEAL2[4];
				else if(k==7) spellSpace=Gm.SPELL_HEAL2[5];
				else if(k==8) spellSpace=Gm.SPELL_HEAL2[6];
				else if(k==9) spellSpace=Gm.SPELL_HEAL2[7];

				if(!spellSpace.equals("")){
					// A category string holds comma lists separated by "<>"; the first list that
					// contains a usable spell is used, and one spell from it is picked at random.
					String[] spellSplit=spellSpace.split("<>");
					ArrayList<Integer> IntTemp=new ArrayList<Integer>();
					for(int l=0;l<spellSplit.length;l++){
						String[] Spell2=spellSplit[l].split(",");
						int spellNum3=Spell2.length;
						for(int m=0;m<spellNum3;m++){
							//スペル番号:種類*100+レベル*10+番号
							int typeTemp=Integer.parseInt(Spell2[m]);
							// Codes are type*100+level*10+number, so 213 is type 2, level 1,
							// number 3; a spell is usable when MonsInfo.SPELL[type] exceeds the
							// level and MP remains at that type and level.
							int spellType=typeTemp/100,spellLVtemp=typeTemp%100,spellLV=spellLVtemp/10,spellNum4=spellLVtemp%10;
							int mpNum2=Mons.getValue("mp",spellType,spellLV);
							if(MonsInfo.SPELL[spellType]>spellLV && mpNum2>0) IntTemp.add(Integer.parseInt(Spell2[m]));
						}
						if(IntTemp.size()>0) break;
					}
					int intNum2=IntTemp.size();
					if(intNum2>0) spell[k]=IntTemp.get(Gm.dice(1,intNum2)-1);
				}
			}
		}
		actCan[3]=true;
		int limitCall=(int)Math.floor(6.0);
		// A call for help is possible only while the group holds at most 6 monsters.
		if(MonsInfo.CALL && MonsterNum[i]<=limitCall && Mons.getValue("noBreath")==0) actCan[4]=true;

		//逃走判定//
		if(MonsInfo.RUN){
			String recalc=Gm.replaceStr(Gm.MONSTER_RUN_PROB,"turn",String.valueOf(TurnNum));
			recalc=replaceAverageLv(recalc,2);
			int JudgeProb=Gm.monsterCalculation(recalc,monsNum);
			if(JudgeProb>=Gm.dice(1,100)) actKind=4;
		}

		//行動パターン抽出//
		String[] Pattern;
		// Patterns are separated by "<->"; an empty ACTION_PATTERN behaves as "Normal".
		if(MonsInfo.ACTION_PATTERN.equals("")) Pattern=new String[]{"Normal"};
		else Pattern=MonsInfo.ACTION_PATTERN.split("<->");
		// Heal monsters first try to heal themselves once per round, guarded by getHeal flag 0,
		// which turnPreparation clears. Below a quarter of max HP the chance is 75%, below half it
		// is 50%. For example, with HpMax 40, Hp 9 gives 75% and Hp 15 gives 50%.
		if(actKind==-1 && Pattern[0].equals("Heal")){
			if(spell[2]>-1 && !Mons.getValueBoolean("getHeal",0)){
				//自己回復を一度だけ試行
				int Hp=Mons.getValue("hp"),HpMax=Mons.getValue("hpMax");
				if(Hp<HpMax/4){
					if(75>=Gm.dice(1,100)) actKind=3;
				}
				else if(Hp<HpMax/2){
					if(50>=Gm.dice(1,100)) actKind=3;
				}

				if(actKind==3){
					object=spell[2];
					// Self-target code 20+group*10+slot, the same encoding healSpellTarget
					// returns; for group 1 slot 2 it is 32.
					objectKind=i*10+j+20;
					Mons.setValueBoolean("getHeal",0,true);
				}
			}

			// Otherwise it looks for an ally condition reported by healSpellCheck, in the fixed
			// order 0, 1, 2, 3, 7, 8, 4, 5, 6, each with its own chance; the first success picks
			// the spell category that handles that condition.
			if(actKind==-1){
				String hName=healSpellCheck();
				int hTarget=-1;

				if(spell[2]>-1 && hName.indexOf("0")>-1){
					if(50>=Gm.dice(1,100)){
						actKind=3;
						object=spell[2];
						hTarget=0;
					}
				}
				if(actKind==-1 && spell[2]>-1 && hName.indexOf("1")>-1){
					if(25>=Gm.dice(1,100)){
						actKind=3;
						object=spell[2];
						hTarget=1;
					}
				}
				if(actKind==-1 && spell[4]>-1 && hName.indexOf("2")>-1){
					if(50>=Gm.dice(1,100)){
						actKind=3;
						object=spell[4];
						hTarget=2;
					}
				}
				if(actKind==-1 && spell[5]>-1 && hName.indexOf("3")>-1){
					if(50>=Gm.dice(1,100)){
						actKind=3;
						object=spell[5];
						hTarget=3;
					}
				}
				if(actKind==-1 && spell[8]>-1 && hName.indexOf("7")>-1){
					if(50>=Gm.dice(1,100)){
						actKind=3;
						object=spell[8];
						hTarget=7;
					}
				}
				if(actKind==-1 && spell[9]>-1 && hName.indexOf("8")>-1){
					if(50>=Gm.dice(1,100)){
						actKind=3;
						object=spell[9];
						hTarget=8;
					}
				}
				if(actKind==-1 && spell[6]>-1 && hName.indexOf("4")>-1){
					if(50>=Gm.dice(1,100)){
						actKind=3;
						object=spell[6];
						hTarget=4;
					}
				}
				if(actKind==-1 && spell[7]>-1 && hName.indexOf("5")>-1){
					if(50>=Gm.dice(1,100)){
						actKind=3;
						object=spell[7];
						hTarget=5;
					}
				}
				if(actKind==-1 && spell[3]>-1 && hName.indexOf("6")>-1){
					if(25>=Gm.dice(1,100)){
						actKind=3;
						object=spell[3];
						hTarget=6;
					}
				}

				// healSpellTarget picks the ally and marks that condition as handled so a second
				// healer skips it.
				if(actKind==3) objectKind=healSpellTarget(hTarget);
			}
		}
		// Normal (and Heal with no heal chosen) builds a weighted candidate list and draws one
		// entry uniformly; an entry added twice doubles its weight.
		if(actKind==-1 && (Pattern[0].equals("Normal") || Pattern[0].equals("Heal"))){
			ArrayList<Integer> IntTemp=new ArrayList<Integer>();
			// With an attack or support spell, kind 3 is always a candidate and an attack is added
			// if a special attack is possible, or with 20% otherwise; without spells, the monster
			// attacks if it can and parries if not.
			if(spell[0]>-1 || spell[1]>-1){
				IntTemp.add(3);
				if(actCan[1]) IntTemp.add(0);
				else if(actCan[0] && Gm.dice(1,100)<=20) IntTemp.add(0);
			}
			else{
				if(actCan[0]) IntTemp.add(0);
				else IntTemp.add(2);
			}
			if(actCan[2]){
				// Breath joins when HP is above half of max (integer division, so 41 max gives
				// 20), otherwise with a 20% chance.
				if(Mons.getValue("hp")>Math.ceil(Mons.getValue("hpMax")/2)) IntTemp.add(1);
				else if(Gm.dice(1,100)<=20) IntTemp.add(1);
			}
			if(actCan[4]){
				// A monster at least twice the party's average level calls with percent 12 minus
				// group size, otherwise 90 minus 5 times group size. With 3 in the group that is
				// 9% or 75%.
				if(Mons.getValue("level")>=Party.averageLevel(2)*2){
					int callProb=2*(int)Math.floor(6.0)-MonsterNum[i];
					if(Gm.dice(1,100)<=callProb) IntTemp.add(5);
				}
				else{
					int callProb=15*(int)Math.floor(6.0)-5*MonsterNum[i];
					if(Gm.dice(1,100)<=callProb) IntTemp.add(5);
				}
			}
			// Slots at FRONT_RANK_NUM or beyond parry outright with a 2*j percent chance,
			// bypassing the list; for example, slot 4 parries 8% of the time.
			if(actCan[3] && j>=Gm.FRONT_RANK_NUM && Gm.dice(1,100)<=2*j){
				actKind=2;
			}
			else{
				int intNum2=IntTemp.size();
				if(intNum2>0) actKind=IntTemp.get(Gm.dice(1,intNum2)-1);
			}

			// For kind 3 a support spell is tried first, using the MONSTER_SUPPORT_SPELL roll;
			// otherwise an attack spell; with neither, the kind falls back to attack or parry.
			if(actKind==3){
				//スペルを選択//
				object=-1;
				if(spell[1]>-1){
					//補助スペル
					String recalc=Gm.MONSTER_SUPPORT_SPELL;
					recalc=Gm.replaceStr(recalc,"turn",String.valueOf(TurnNum));
					recalc=replaceAverageLv(recalc,2);
					int JudgeProb=Gm.monsterCalculation(recalc,monsNum);
					if(JudgeProb>=Gm.dice(1,100)) object=spell[1];
				}
				if(object==-1){
					if(spell[0]>-1) object=spell[0];
					else{
						if(actCan[0]) actKind=0;
						else actKind=2;
					}
				}
			}
		}
		// Custom pattern entries have the form "probability formula,kind[,spell codes]" and are
		// tried in order. The first entry whose roll passes and whose kind is currently possible
		// sets the action; if none does, the monster attacks when it can, otherwise it parries.
		if(!Pattern[0].equals("Normal") && !Pattern[0].equals("Heal")){
			actKind=-1;
			int patternNum=Pattern.length;
			for(int k=0;k<patternNum;k++){
				String[] Pat2=Pattern[k].split(",");
				String recalc=Gm.replaceStr(Pat2[0],"turn",String.valueOf(TurnNum));
				recalc=replaceAverageLv(recalc,2);
				int Prob=Gm.monsterCalculation(recalc,monsNum);
				int KindTemp=Integer.parseInt(Pat2[1]);

				if(Gm.dice(1,100)<=Prob){
					//行動種類決定
					if(KindTemp==0 && actCan[0]) actKind=0;
					else if(KindTemp==1 && actCan[2]) actKind=1;
					else if(KindTemp==2) actKind=2;
					else if(KindTemp==3 && actCan[4]) actKind=5;
					else if(KindTemp==4 && MonsInfo.RUN) actKind=4;
					else if(KindTemp==5 && spell[0]>-1){
						actKind=3;
						object=spell[0];
					}
					else if(KindTemp==6 && spell[1]>-1){
						actKind=3;
						object=spell[1];
					}
					else if(KindTemp==7){
						//自発的に回復スペルを使用する(idea:自己回復を一度だけ試行
						if(spell[2]>-1 && !Mons.getValueBoolean("getHeal",0)){
							int Hp=Mons.getValue("hp"),HpMax=Mons.getValue("hpMax");
							if(Hp<HpMax/4){
								if(75>=Gm.dice(1,100)) actKind=3;
							}
							else if(Hp<HpMax/2){
								if(50>=Gm.dice(1,100)) actKind=3;
							}

							if(actKind==3){
								object=spell[2];
								objectKind=i*10+j+20;
								Mons.setValueBoolean("getHeal",0,true);
							}
						}

						if(actKind==-1){
							String hName=healSpellCheck();
							int hTarget=-1;

							if(spell[2]>-1 && hName.indexOf("0")>-1){
								if(50>=Gm.dice(1,100)){
									actKind=3;
									object=spell[2];
									hTarget=0;
								}
							}
							if(actKind==-1 && spell[2]>-1 && hName.indexOf("1")>-1){
								if(25>=Gm.dice(1,100)){
									actKind=3;
									object=spell[2];
									hTarget=1;
								}
							}
							if(actKind==-1 && spell[4]>-1 && hName.indexOf("2")>-1){
								if(50>=Gm.dice(1,100)){
									actKind=3;
									object=spell[4];
									hTarget=2;
								}
							}
							if(actKind==-1 && spell[5]>-1 && hName.indexOf("3")>-1){
								if(50>=Gm.dice(1,100)){
									actKind=3;
									object=spell[5];
									hTarget=3;
								}
							}
							if(actKind==-1 && spell[8]>-1 && hName.indexOf("7")>-1){
								if(50>=Gm.dice(1,100)){
									actKind=3;
									object=spell[8];
									hTarget=7;
								}
							}
							if(actKind==-1 && spell[9]>-1 && hName.indexOf("8")>-1){
								if(50>=Gm.dice(1,100)){
									actKind=3;
									object=spell[9];
									hTarget=8;
								}
							}
							if(actKind==-1 && spell[6]>-1 && hName.indexOf("4")>-1){
								if(50>=Gm.dice(1,100)){
									actKind=3;
									object=spell[6];
									hTarget=4;
								}
							}
							if(actKind==-1 && spell[7]>-1 && hName.indexOf("5")>-1){
								if(50>=Gm.dice(1,100)){
									actKind=3;
									object=spell[7];
									hTarget=5;
								}
							}
							if(actKind==-1 && spell[3]>-1 && hName.indexOf("6")>-1){
								if(25>=Gm.dice(1,100)){
									actKind=3;
									object=spell[3];
									hTarget=6;
								}
							}

							if(actKind==3) objectKind=healSpellTarget(hTarget);
							else if(actKind==-1 && spell[2]>-1){
								actKind=3;
								object=spell[2];
								objectKind=i*10+j+20;
								Mons.setValueBoolean("getHeal",0,true);
							}
						}
					}
					else if(KindTemp==8){
						//Patternからスペルを抽出する
						//可能か確認
						String chkSpace=Gm.DUNGEON.getNowSpace();
						if(Mons.getValue("silence")==0 && Mons.getValue("noBreath")==0
							&& (TurnNum>0 || Gm.SPELL_CAN_BE_USED)
							&& !chkSpace.equals("c,0") && !chkSpace.equals("c,2")
						){
							// Kind 8 lists its own spell codes after the kind; a first code of -1
							// skips the entry. Codes outside 0 to 499, outside the SPELL table,
							// unknown to the monster, without MP or with an empty name are
							// ignored.
							int spellKindNum=Pat2.length-2;

							int[] spellTemp=new int[spellKindNum];
							for(int l=2;l<Pat2.length;l++){
								spellTemp[l-2]=Integer.parseInt(Pat2[l]);
							}
							if(spellTemp[0]==-1) continue;

							ArrayList<Integer> IntTemp=new ArrayList<Integer>();
							int spaNum=spellTemp.length;
							for(int l=0;l<spaNum;l++){
								if(spellTemp[l]<0 || spellTemp[l]>=500) continue;

								int spellType=spellTemp[l]/100,spellLVtemp=spellTemp[l]%100,spellLV=spellLVtemp/10,spellNum=spellLVtemp%10;
								if(spellType>=Gm.SPELL.length || spellLV>=Gm.SPELL[0].length || spellNum>=Gm.SPELL[0][0].length) continue;

								if(MonsInfo.SPELL[spellType]>spellLV && Mons.getValue("mp",spellType,spellLV)>0 && !Gm.SPELL[spellType][spellLV][spellNum].equals("")){
									IntTemp.add(spellTemp[l]);
								}
							}
							int intNum2=IntTemp.size();
							if(intNum2>0){
								actKind=3;
								object=IntTemp.get(Gm.dice(1,intNum2)-1);
							}
						}
					}
				}

				if(actKind>-1) break;
			}
			if(actKind==-1){
				if(actCan[0]) actKind=0;
				else actKind=2;
			}
		}

		//スペルの対象探索
		if(actKind==3 && objectKind==-1){
			int spellLV=object%10;
			int spellNum=((object-spellLV)/10)%10;
			int spellType=(((object-spellLV)/10)-spellNum)/10;
			if(spellType>=Gm.SPELL_KIND+1) spellType=Gm.SPELL_KIND;
			if(spellNum>=Gm.SPELL_LVMAX) spellNum=Gm.SPELL_LVMAX-1;
			if(spellLV>=6) spellLV=5;
			//対象探索
			String effectStr=Gm.SPELL_EFFECT[spellType][spellNum][spellLV];
			effectStr=Gm.spellEffectReplace(effectStr,0);
			// The "<notCancel>" and level prefixes are removed before the targeting fields are
			// read.
			if(effectStr.indexOf("<notCancel>")>-1) effectStr=effectStr.split("<notCancel>")[1];
			if(effectStr.indexOf("<->")>-1) effectStr=effectStr.split("<->")[1];
			int Range=0;
			//敵全体攻撃
			if(effectStr.indexOf("<+>")>-1){
				Range=-1;

				String[] effectSplit=effectStr.split("<\\+>");
				if(effectSplit.length==2) effectStr=effectSplit[0];
				else effectStr=effectSplit[1];
			}
			if(effectStr.indexOf("<*>")>-1) Range=-1;

			String[] effectSplit=effectStr.split("<>");
			if(Range==0){
				//レンジ救出
				int effectNum=effectSplit.length;
				// Each "<>" item is "something,targetType"; an item without a comma counts as type
				// 0. The first item of type 1, 4 or 6 decides, and otherwise the last item's type
				// stands.
				for(int k=0;k<effectNum;k++){
					String[] Effect1;
					if(effectSplit[k].indexOf(",")<0) Effect1=new String[]{"-1","0"};
					else Effect1=effectSplit[k].split(",");

					Range=Integer.parseInt(Effect1[1]);
					if(Range==1 || Range==4 || Range==6) break;
				}
			}

			ArrayList<Integer> IntTemp=new ArrayList<Integer>();
			// Type 1 or 3 picks a random non-empty group and stores it as 10+group.
			if(Range==1 || Range==3){
				//敵1体or複数
				int len1=MonsterNum.length;
				for(int k=0;k<len1;k++){
					if(MonsterNum[k]>0) IntTemp.add(k);
				}
				objectKind=IntTemp.get(Gm.dice(1,IntTemp.size())-1)+10;
			}
			else if(Range==4){
				//ランダムな味方1体
				int len1=Party.getMemberNum();
				for(int k=0;k<len1;k++){
					int mem=Party.getMember(k);
					if(Gm.PC[mem].getValue("hp")>0) IntTemp.add(k);
				}
				objectKind=IntTemp.get(Gm.dice(1,IntTemp.size())-1);
			}
		}

		// Attack stores only the kind and party target; spells store the code and target in slots
		// 1 and 2; other kinds store only slot 0.
		if(actKind==0){
			Mons.setValue("action",0,0);
			Mons.setValue("action",2,attackTarget);
		}
		else if(actKind==3){
			Mons.setValue("action",0,3);
			Mons.setValue("action",1,object);
			Mons.setValue("action",2,objectKind);
		}
		else Mons.setValue("action",0,actKind);
	}
			// パーティ

    //	// ====================================================
    //	// 自動でヒーリングするかを調べる
    //	// return	a		回復とみなされる状態変化
    //	// ====================================================
    private String healSpellCheck()
    {
    // Returns one digit per unresolved ally condition: 0 HP under a quarter, 1 under half, 6 some
    // MP below max, 2 poisoned, 3 asleep, 7 state 1, 8 state 2, 4 silenced, 5 "noBreath". Digits
    // repeat across monsters; callers only test indexOf.
    StringBuffer a=new StringBuffer(); 		// 対象
        int id;

        for( int iGrp=0; iGrp<MonsterNum.length; iGrp++ )
        {
            for( int i=0; i<MonsterNum[ iGrp ]; i++ )
            {
                id=Monster[ iGrp ][ i ];
                MonsterModel mon = Gm.MONSTER[ id ];
                // Monsters with hp of 0 still count; only negative hp is skipped.
                if( mon.getValue("hp") >= 0 )
                {

                    // Each condition is skipped once a getHeal flag shows it is handled this
                    // round; flags 0 to 5 match HP, MP, poison, sleep, silence and noBreath, and
                    // flags 6 and 7 match states 1 and 2.
                    if( !mon.getValueBoolean("getHeal", 0) )	// 瀕死
                    {
                    	
                    	int hp = mon.getValue("hp");
                        int hp_max = mon.getValue("hpMax");
                        if( hp < hp_max/4 ){ a.append("0");}
                        else if( hp < hp_max/2 ){ a.append("1");	}
                    }
                    if( !mon.getValueBoolean("getHeal", 1) )	// 空のＭＰ
                    {
                        Boolean empf=false;
                        // One MP pool below its maximum is enough; the inner break stops the scan
                        // at the first one found.
                        for( int j=0; j<Gm.SPELL_KIND; j++ )
                        {
                            for( int k=0; k<Gm.SPELL_LVMAX; k++ )
                            {
                                if( mon.getValue("mp", j, k) < mon.getValue("mpMax", j, k) )
                                {
                                    empf = true;
                                    break;
                                }
                            }
                            if(empf){a.append("6"); break;}
                        }
                    }
                    if( !mon.getValueBoolean("getHeal", 2) )	// 毒
                    {
                        if( mon.getValue("poison") > 0){a.append("2");}
                    }
                    if( !mon.getValueBoolean("getHeal", 3) )	// 眠り
                    {
                        if( mon.getValue("asleep") != 0){a.append("3");}
                    }
                    if( !mon.getValueBoolean("getHeal", 6) )	// 麻痺
                    {
                        if( mon.getValue("state") == 1){a.append("7");}
                    }
                    if( !mon.getValueBoolean("getHeal", 7) )	// 石化
                    {
                        if( mon.getValue("state") == 2){a.append("8");}
                    }
                    if( !mon.getValueBoolean("getHeal", 4) )	// 呪文禁止
                    {
                        if( mon.getValue("silence") != 0){a.append("4");}
                    }
                    if( !mon.getValueBoolean("getHeal", 5) )	// 息禁止
                    {
                        if( mon.getValue("noBreath") != 0){a.append("5");}
                    }
                }
            }
        }
        return a.toString();	// 回復とみなされる状態変化を返す
    }

    //	// ====================================================
    //	// 自動でヒーリングする対象を選択
    //	// 	param	a		回復とみなされる状態変化
    //	// return	g		対象
    //	// ====================================================
    private int healSpellTarget( int a )
    {
        // Collects every ally matching condition code a and returns one at random, encoded as
        // 20+group*10+slot (group 1 slot 2 gives 32). Before returning it raises that monster's
        // getHeal flag for the condition; with no match it returns 10.
        int id;
        int g;
        ArrayList<Integer> s = new ArrayList<Integer>();					// 対象にする配列

        for( int iGrp=0; iGrp<MonsterNum.length; iGrp++ )
        {
            for( int i=0; i<MonsterNum[ iGrp ]; i++ )
            {
                id=Monster[ iGrp ][ i ];
                MonsterModel mon = Gm.MONSTER[ id ];
                if( mon.getValue("hp") >= 0)
                {
                    g=iGrp*10+i+20;										// 対象
                    // Codes 0 and 1 share flag 0 and differ only in the HP threshold, a quarter or
                    // a half of max.
                    if( a==1 || a==0 )										// 瀕死のものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 0) )	// 既に回復は行なわないか?
                        {
                        	int hp = mon.getValue("hp");
                            int hp_max = mon.getValue("hpMax");
                            if( a==0 )
                            {
                                if( hp < hp_max/4 ) s.add(g);
                            }
                            else
                            {
                                if( hp < hp_max/2 ) s.add(g);
                            }
                        }
                    }
                    else if( a==6 )											// 空のＭＰのものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 1) )	// 既に回復は行わないか?
                        {
                            boolean empf=false;
                            for( int j=0; j<Gm.SPELL_KIND; j++ )
                            {
                                for( int k=0; k<Gm.SPELL_LVMAX; k++ )
                                {
                                    if( mon.getValue("mp",j,k) < mon.getValue("mpMax", j,k) )
                                    {
                                        s.add(g);
                                        empf = true;
                                        break;
                                    }
                                }
                                if(empf) break;
                            }
                        }
                    }
                    else if( a==2 )											// 毒になったものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 2))	// 既に回復は行わないか
                        {
                            if( mon.getValue("poison") > 0 ) s.add(g);
                        }
                    }
                    else if( a==3 )											// 眠ったものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 3))	// 既に回復は行わないか
                        {
                            if( mon.getValue("asleep") != 0 ) s.add(g);
                        }
                    }
                    else if( a==7 )											// 麻痺したものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 6))	// 既に回復は行わないか
                        {
                            if( mon.getValue("state") == 1 ) s.add(g);
                        }
                    }
                    else if( a==8 )											// 石化したものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 7))	// 既に回復は行わないか
                        {
                            if( mon.getValue("state") == 2 ) s.add(g);
                        }
                    }
                    else if( a==4 )											// 呪文禁止のものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 4))	// 既に回復は行わないか
                        {
                            if( mon.getValue("silence") > 0 ) s.add(g);
                        }
                    }
                    else if( a==5 )											// 息禁止のものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 5))	// 既に回復は行わないか
                        {
                            if( mon.getValue("noBreath") > 0 ) s.add(g);
                        }
                    }
                }
            }
        }

        // -----------------------
        // 未治療のものがいるか?
        // -----------------------
        if( s.size()>0 )
        {
            g = s.get(Gm.dice(1, s.size())-1);						// 対象にする
            // Decoding the chosen code: 32 gives group (32-20)/10 = 1 and slot (32-20)%10 = 2.
            int iGrp = (g-20)/10;
            int i=(g-20)%10;
            int param=-1;
            // The flag index follows the same mapping as healSpellCheck: 0 and 1 to 0, 6 to 1, 7
            // and 8 to 6 and 7, the others unchanged.
            if( a==1 || a==0 )		param=0;
            else if( a==6 )			param=1;
            else if( a==7 || a==8 )	param=a-1;
            else					param=a;
            Gm.MONSTER[ Monster[ iGrp ][ i ] ].setValueBoolean("getHeal", param, true);// 対象

            return g;												// 対象を返す
        }
        else
        {
            // 10 is what callers receive when nobody needs this treatment.
            return 10;
        }
    }

    //	// ====================================================
    //	// 味方の次の対象を決定
    //	// param	m			現在の対象
    //	// return	m			決定した対象
    //	// ======================================================
    private int nextTargetPc(int m)
    {
        // Returns the next party position after m whose member has state below 4, or -1; pass -1
        // to start from the front.
        int r = -1;

        // -----------------------------------------------------
        // 対象となるメンバが見つかるまでループ
        // -----------------------------------------------------
        m++;
        int n = Party.getMemberNum();
        for( int j=m; j<n; j++ )
        {
            int pc_no = Party.getMember(j);								// 味方（移動順）
            if( Gm.PC[ pc_no ].getValue("state") <4 )
            {
                r=j;											// 確認
                break;
            }
        }
        return r;
    }

    //	// ====================================================
    //	// モンスターの次の対象を決定
    //	// =========================================
    //	// param	sn			現在の対象グループ
    //	// param	m			現在の対象
    //	// return	r			決定した対象
    //	// =====================================
    private int nextTargetMonster(int sn,int m)
    {
        // Returns the next slot after m in group sn whose instance has hp above 0, or -1. The walk
        // stops at the first empty cell, which relies on rows being packed.
        int r=-1;

        m++;
        for( int i=m; i<9; i++ )
        {
            int mon_no = Monster[ sn ][ i ];							// モンスター配置
            if( mon_no < 0 ) break;
            if( Gm.MONSTER[ mon_no ].getValue("hp") > 0 )
            {
                r = i;
                break;
            }
        }
        return r;
    }

    //	// ===========================================================
    //	// モンスターの次の対象グループを決定
    //	// param	sn			現在の対象グループ
    //	// return	r		決定した対象
    //	// ====================================================
    private int nextTargetMonster2(int sn)
    {
        // Returns the next group after sn with any live count, or -1; pass -1 to start from group
        // 0.
        int r = -1;
        sn++;
        for( int iGrp=sn; iGrp<MonsterNum.length; iGrp++ )
        {
            if( MonsterNum[ iGrp ]>0 )
            {
                r=iGrp;
                break;
            }
        }
        return r;
    	
    }

    //	// ====================================================
    //	// 対象を決定
    //	// param	k		対象方法
    //	// param	t			現在の対象
    //	// return	ret			決定した対象の範囲
    //	// ====================================================
    private int[] getPcTarget(int k,int t)
    {

        // Returns a half-open range of party positions [ret[0], ret[1]). 0x01 keeps a valid
        // current target or picks one at random; 0x03 covers 0 to num (for 4 members, [0,4]); 0x09
        // is the actor's own position; anything else is random.
        int[] ret = new int[2];
        int d ;											// ダイスの値

        int num = Party.getMemberNum();			// パーティの人数
        switch(k)
        {
            case 0x01:								// １体のみ
                if( t > -1 && t < num)							// 現在の対象が有効か
                {
                    ret[0]=t;					// 現在の対象と同じに
                    ret[1] = ret[0]+1;
                }
                else										// 現在の対象が無効な場合
                {
                    d = Gm.dice(1,num);					// ランダムで対象を決定
                    ret[0]=d-1;
                    ret[1] = ret[0]+1;
                }
                break;

            case 0x03:								// 全体
                ret[0]= 0;
                ret[1]= num;								// 最大対象数
                break;

            case 0x09:								// 自分自身
                ret[0]= Party.getMemberForPc(Pc);
                ret[1] = ret[0]+1;
                break;

            default:								// その他はランダムで対象を決定
                d = Gm.dice(1,num);
                ret[0]=d-1;
                ret[1] = ret[0]+1;
                break;
        }
        return ret;											// 対象(グラフィック用)
    }
 //選択するパラメータのスタック

	private void pcAction()
	{
		// Resolves one step of the member's stored action; battle("turn") calls it with TurnCount
		// 0 and selectAction("turn") calls it again on each key press until TurnCount becomes -1.
		// Branches: 1 hide, 3 breath, 5 item, 6 spell, 7 dispel, 0 attack and 2 ambush.
		String str;
		int rate;
		MainPanel MP = Gm.FRAME.MP;
		int act = Gm.PC[Pc].getValue("action", 0); //アクションの取得
		int num;

		if (act == 1) {
			// 隠れる
			int t = Monster[0][0];

			// 成功率の計算
			str = Gm.replaceStr(Gm.HIDE_PROB, "my\\.", "pc.");
			str = Gm.replaceStr(str, "target\\.", "monster.");
			rate = Gm.pcCalculation(str, Pc, t);
			if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.PC[Pc].getName() + "] hide rate: " + rate + "%");

			// 成功判定
			if (rate >= Gm.dice(1, 100)) {
				str = Gm.DEFAULT_MESAGE.get("HIDING");
				Gm.PC[Pc].setValueBoolean("hide", true);
			} else {
				str = Gm.DEFAULT_MESAGE.get("HIDING_NOT");
			}
			str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
			addTurnComment(str);

			// アクション終了
			TurnCount = -1;
		} else if (act == 3) {
			// ブレス
			if (TurnCount == 0) {
				// Breath type 3 sweeps every group from the first live monster; other types start
				// at the target group, which battle("turn") has already reduced from 10+group to
				// group.
				if (Gm.PC[Pc].getValue("breath") == 3) {
					str = Gm.DEFAULT_MESAGE.get("BREATH_ON_MONSTER");
					str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
					TargetCount2 = nextTargetMonster2(-1);
					TargetCount = nextTargetMonster(TargetCount2, -1);
				} else {
					//単数グループ処理
					num = Gm.PC[Pc].getValue("action", 2);
					str = Gm.DEFAULT_MESAGE.get("BREATH_AT_TARGET");
					str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
					str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(num));

					TargetCount2 = num;
					TargetCount = nextTargetMonster(num, -1);
				}

				//動作開始コメント
				addTurnComment(str);

				TurnCount++;
			} else {
				//動作本体
				int a = TargetCount2;
				int b = TargetCount;
				int knum = Monster[a][b]; // 対象モンスターのナンバー
				MonsterModel tmon = Gm.MONSTER[knum]; //戦闘用モンスター
				MonsterDataModel mon = Gm.MONSTER_DATA[SetMonster[a]]; //モンスターデータ

				//ブレス無効化
				num = tmon.getValue("breathBarrier");
				// A breath barrier absorbs the whole breath for this monster and loses one charge.
				if (num > 0) {
					--num;
					tmon.setValue("breathBarrier", num);
					str = Gm.replaceStr(Gm.DEFAULT_MESAGE.get("BREATH_CANCEL"), "\\[target\\]", getMonsterName(a));
					addTurnComment(str);
				}else{

					// ブレスのダメージ計算
					str = Gm.replaceStr(Gm.BREATH_DMG, "my\\.", "pc.");
					rate = Gm.pcCalculation(str, Pc);

					// 属性計算
					byte breathElement = Gm.RACE_BREATH_ATTRIBUTE[Gm.PC[Pc].getValue("race")];
					String attr;
					if (breathElement == 0) {
						attr = "0";
					} else if (breathElement == 1) {
						attr = "a";
					} else if (breathElement == 2) {
						attr = "b";
					} else if (breathElement == 3) {
						attr = "c";
					} else if (breathElement == 4) {
						attr = "3";
					} else if (breathElement == 5) {
						attr = "4";
					} else if (breathElement == 6) {
						attr = "5";
					} else if (breathElement == 7) {
						attr = "6";
					} else if (breathElement == 8) {
						attr = "7";
					} else {
						attr = "8";
					}

					// Resistance alone halves the damage (rounding up), weakness alone doubles it,
					// and both or neither leave it unchanged. For example, 15 becomes 8 or 30.
					if (mon.RESIST.indexOf(attr) > -1 && mon.WEAK_POINT.indexOf(attr) == -1) {
						//耐性判定
						rate = (int) Math.ceil(rate / 2.0D);
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[knum].getValueStr("name", 1) + " (" + b + ")] resist by attribute");
					} else if (mon.RESIST.indexOf(attr) == -1 && mon.WEAK_POINT.indexOf(attr) > -1) {
						//弱点判定
						rate = rate * 2;
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[knum].getValueStr("name", 1) + " (" + b + ")] weak point by attribute");
					}

					//ブレス耐性計算
					str = Gm.replaceStr(Gm.BREATH_RESIST_PROB, "my\\.", "pc.");
					str = Gm.replaceStr(str, "target\\.", "monster.");
					int brPlus = tmon.getValue("brPlus");
					// A parrying monster (action 2) adds the PARRY_RESIST bonus to its resist
					// chance.
					if (tmon.getValue("action", 0) == 2) {
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[knum].getValueStr("name", 1) + " (" + b + ")] parry");
						brPlus += Gm.monsterCalculation(Gm.replaceStr(Gm.PARRY_RESIST, "my\\.", "monster."), knum); //パリィボーナス考慮
					}
					str = Gm.replaceStr(str, "plus", String.valueOf(brPlus));
					num = Gm.pcCalculation(str, Pc, knum); //num＝耐性確率
					if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[knum].getValueStr("name", 1) + " (" + b + ")] breath resist rate: " + num + "%");
					// A successful resist roll halves again, so 15 damage that is resisted twice
					// ends at 4.
					if (num >= Gm.dice(1, 100)) {
						rate = (int) Math.ceil(rate / 2.0D);
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[knum].getValueStr("name", 1) + " (" + b + ")] resist success");
					}

					//無敵の場合
					if (mon.INVINCIBILITY) rate = 0;

					//ブレスを受けた
					str = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");
					str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(a));
					str = Gm.replaceStr(str, "\\[damage\\]", String.valueOf(rate));
					addTurnComment(str);
					Gm.SOUND.sePlay("hit");	//SE再生

					//ダメージ
					tmon.hpPlus(rate * -1);
					if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[knum].getValueStr("name", 1) + " (" + b + ")] HP: " + Gm.MONSTER[knum].getValue("hp") + "/" + Gm.MONSTER[knum].getValue("hpMax"));
					tmon.healingEffect(true);

					// A kill lowers the live count, adds one to the member's "marks" and adds the
					// monster's full experience to GetExp.
					if (tmon.getValue("hp") < 1) {
						//戦闘不能
						str = Gm.DEFAULT_MESAGE.get("KILLED");
						str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
						str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(a));
						addTurnComment(str);
						MonsterNum[a]--;
						Gm.PC[Pc].setValueLong("marks", Gm.PC[Pc].getValueLong("marks") + 1L);
						GetExp += tmon.getValueLong("exp");
					}
				}

				//次のターゲットを確定
				TargetCount = nextTargetMonster(TargetCount2, TargetCount);

				//ターゲット更新
				if (Gm.PC[Pc].getValue("breath") == 3) {
					//全グループ攻撃
					if (TargetCount < 0) {
						//対象グループのモンスターが全滅した
						TargetCount2 = nextTargetMonster2(TargetCount2);
						if (TargetCount2 < 0) {
							//アクション終了
							TurnCount = -1;
						} else {
							TargetCount = nextTargetMonster(TargetCount2, -1);
						}
					}
				} else if (Gm.PC[Pc].getValue("breath") == 2) {
					//同じグループのモンスター攻撃
					if (TargetCount < 0) TurnCount = -1; //アクション終了
				} else {
					//単数ターゲット処理
					TurnCount = -1;
				}
			}
		} else if (act == 5 || act == 6) {
			//魔法のアイテム or 呪文
			if (TurnCount == 0) {
				int a, b, c, tpos;
				if (act == 5) {
					//魔法のアイテム
					a = Gm.PC[Pc].getValue("action", 1);
					c = Gm.PC[Pc].getValue("item", a);
					// Effectの代入
					String[] itemStr = Gm.ITEM[c].USE.split("</>");
					Effect = Gm.spellEffectReplace(itemStr[1], 1);
					// The fourth argument to spellEffect is 3 for items and 0 for spells.
					b = 3;

					// メッセージ
					str = Gm.DEFAULT_MESAGE.get("USED_ITEM");
					str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
					if (Gm.PC[Pc].getValue("itemDecided", a) == 1) {
						str = Gm.replaceStr(str, "\\[item\\]", Gm.ITEM[c].NAME);
					} else {
						str = Gm.replaceStr(str, "\\[item\\]", Gm.ITEM[c].NAME_UNDECIDED);
					}
				} else {
					//呪文
					tpos = Gm.PC[Pc].getValue("action", 1);

					// The spell code's last digit, tens digit and hundreds digit give b, c and a;
					// 213 gives a 2, c 1, b 3, each clamped to the table bounds.
					b = tpos % 10;
					c = (tpos - b) / 10 % 10;
					a = ((tpos - b) / 10 - c) / 10;
					if (a >= Gm.SPELL_KIND) a = Gm.SPELL_KIND - 1;
					if (c >= Gm.SPELL_LVMAX) c = Gm.SPELL_LVMAX - 1;
					if (b >= 6) b = 5;

					// Effectの代入
					Effect = Gm.SPELL_EFFECT[a][c][b];
					Effect = Gm.spellEffectReplace(Effect, 0);

					// メッセージ
					str = Gm.DEFAULT_MESAGE.get("CAST_SPELL");
					str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
					String[] spellStr = Gm.SPELL[a][c][b].split("<>");
					str = Gm.replaceStr(str, "\\[spell\\]", spellStr[0]);
					b = 0;
				}
				addTurnComment(str);

				// デコード処理
				String a2 = Effect;
				StringBuffer buf = new StringBuffer("");

				// キャンセル不可判定
				if (a2.indexOf("<notCancel>") > -1) {
					String[] eTemp = a2.split("<notCancel>");
					a2 = eTemp[1];
					buf.append("<notCancel>");
				}

				// 使用可否判定（必要レベル）
				boolean mayCast = true;
				// A "level<->effect" prefix sets a minimum caster level; below it, mayCast is
				// false but the prefix is still carried into Effect.
				if (a2.indexOf("<->") > -1) {
					String[] eTemp = a2.split("<->");
					a2 = eTemp[1];
					buf.append(eTemp[0]);
					buf.append("<->");
					num = Integer.parseInt(eTemp[0]);
					if (Gm.PC[Pc].getValue("level") < num) mayCast = false; //使用不可能
				}

				// 性別・属性による効果切替<+>
				if (a2.indexOf("<+>") > -1) {
					String[] eTemp = a2.split("<\\+>");
					if (eTemp.length == 2) {
						a2 = eTemp[Gm.PC[Pc].getValue("sex")];
					} else {
						a2 = eTemp[Gm.PC[Pc].getValue("alignment")];
					}
				}

				// 効果の種類（-1:<*>指定あり）
				int eType = 0;
				// "<*>" marks alternatives. A first part of "random" picks one of the rest with
				// dice(1, n-1), never index 0. Any other first part opens a menu, but only if the
				// caster may cast, has MP (for spells) and is not silenced.
				if (a2.indexOf("<*>") > -1) {
					eType = -1;
					String[] eTemp = a2.split("<\\*>");
					if (eTemp[0].equals("random")) {
						//ランダム選択
						a2 = eTemp[Gm.dice(1, eTemp.length - 1)];
					} else {
						//使用可能かつ沈黙状態でない場合は選択式
						if (mayCast && (act == 5 || Gm.PC[Pc].getValue("mp", a, c) > 0) && Gm.PC[Pc].getValue("silence") == 0) {
							SelSpell = true;
							ArrayList<Integer> ent = new ArrayList<Integer>();
							int numx = eTemp.length;
							// At most 10 alternatives go into the menu; ent keeps their 0-based
							// indexes.
							for (int i = 1; i < numx && i <= 10; i++) {
								if (i > 1) buf.append("<*>");
								buf.append(eTemp[i]);
								ent.add(i - 1);
							}
							Effect = buf.toString();

							// 先頭は選択肢の数、以降は選択肢の文字列
							String[] eTemp2 = eTemp[0].split(",");
							// The header is "count,label1,label2,..."; the count is clamped to at
							// least 1 and at most the number of alternatives.
							int numx2 = Integer.parseInt(eTemp2[0]); //表示する選択肢の数
							numx = ent.size();

							if (numx2 < 1) numx2 = 1;
							else if(numx2 > numx) numx2 = numx;
							else if(numx2 > 10) numx2 = 10;

							//選択肢をランダムに選び出す
							SelStack = new ArrayList<Integer>();
							num = 0;
							// Draws options without replacement until the count is reached; with 4
							// options and a count of 2, two distinct ones appear in random order.
							while (numx > 0) {
								int decide = Gm.dice(1, numx) - 1;
								SelStack.add(ent.get(decide));
								ent.remove(decide);
								numx = ent.size();
								num++;
								if (num >= numx2) break;
							}
							int selChoice = SelStack.size();
							StrAry = new String[selChoice];
							// 選択肢文字列の生成（eTemp2の先頭は選択肢の数のため+1）
							for (int i = 0; i < selChoice; i++) {
								// Labels are offset by one because field 0 of the header is the
								// count.
								StrAry[i] = eTemp2[SelStack.get(i) + 1];
							}
							// The spell indexes are parked in the turn counters for "selSpell",
							// which passes them to spellEffect after the player chooses.
							TurnCount = a;
							TargetCount = c;
							TargetCount2 = b;
							// 選択ボタンを生成
							MP.selectSet("battle", StrAry, 0, 0, 3, 0, "center");
							MP.set("select", "selSpell"); //選択モードに切り替える
							Gm.SOUND.sePlay("spell");	//SE
							// Returns without resolving; SelSpell stops the usual key wait, and
							// the menu answer continues the action.
							return;
						}
					}
				}

				buf.append(a2);
				Effect = buf.toString();

				// 効果の分割
				String[] closeM;
				if (a2.indexOf("<>") < 0) {
					closeM = new String[1];
					closeM[0] = a2;
				} else {
					closeM = a2.split("<>");
				}

				// 効果の種類の取得
				if (eType == 0) {
					// The target type is taken from the first item of type 1, 4 or 6, otherwise
					// from the last item; items without a comma count as 0.
					num = closeM.length;
					for (int i = 0; i < num; i++) {
						String[] eTemp2;
						if (closeM[i].indexOf(",") < 0) {
							eTemp2 = new String[] { "-1", "0" };
						} else {
							eTemp2 = closeM[i].split(",");
						}
						eType = Integer.parseInt(eTemp2[1]);

						if (eType == 1 || eType == 4 || eType == 6) {
							break;
						}
					}
				}

				// スペル発動処理
				tpos = Gm.PC[Pc].getValue("action", 2);

				// Silence beats every other check, so even an item reports "notCast".
				if (Gm.PC[Pc].getValue("silence") != 0) {
					// サイレンスによる使用不能
					Effect = "notCast";
				} else if (act == 6 && Gm.PC[Pc].getValue("mp", a, c) < 1) {
					// スペルに必要なMPを持っていない
					Effect = "none";
				} else {
					// スペルの発動処理
					if (eType == 1) {
						Effect = Gm.SPELL_EF.spellEffect(2, a, c, b, Pc, tpos, -1, Effect);
					} else if (eType == 4 || eType == 6) {
						Effect = Gm.SPELL_EF.spellEffect(2, a, c, b, Pc, -1, tpos, Effect);
					} else {
						Effect = Gm.SPELL_EF.spellEffect(2, a, c, b, Pc, -1, -1, Effect);
					}
				}
				Party.check(); //状態変化を反映

				// Spells always play the sound unless silenced; items play it only when something
				// happened.
				if ((act == 6 || !Effect.equals("none")) && !Effect.equals("notCast")) {
					Gm.SOUND.sePlay("spell");
				}

				// Display starts at section 0 and at item 1, because item 0 of each section is its
				// target code. An empty result or "annihilate" ends the action at once.
				TargetCount = 0; // 開始位置
				TargetCount2 = 1;
				if (Effect.equals("") || Effect.equals("annihilate")) {
					TurnCount = -1;
				} else {
					TurnCount++;
				}
			} else {
				// 効果の表示
				int a = TargetCount;
				int b = TargetCount2;
				// The result holds "<->"-separated sections, each "target<>keyword,value<>...";
				// for example "12<>damage,8<>dead" shows 8 damage to group 1 and its death in one
				// message.
				String[] eTemp = Effect.split("<->");

				String[] dataStr = eTemp[a].split("<>");
				str = "";

				int c = -1;
				if (dataStr[0].equals("notCast")) {
					// 詠唱できなかった
					str = Gm.DEFAULT_MESAGE.get("CAST_NO_SPEAK");
					TurnCount = -1;
				} else if (dataStr[0].equals("none")) {
					// 何も変化なし
					str = Gm.DEFAULT_MESAGE.get("CAST_NO_HAPPEN");
				} else if (dataStr[0].indexOf("teleport") > -1) {
					// テレポート
					Warp = 1;

					dataStr = dataStr[0].split(",");

					// 移動先の候補
					ArrayList<Integer> result = new ArrayList<Integer>();
					if (dataStr[1].equals("0")) {
						// 全フロア
						a = 0;
						b = Gm.DUNGEON.getValue("floorMinMax", 2);
					} else {
						// 現在のフロアのみ
						a = Party.getValue("floor");
						b = a + 1;
					}
					c = Gm.DUNGEON.getValue("width");
					int num2 = Gm.DUNGEON.getValue("height");
					int dungeonNum = Party.getValue("dungeonNumber");
					for (int i = a; i < b; i++) {
						// ワープ不可のフロア
						if (Gm.DUNGEON.getValueBoolean("notWarp", i)) continue;

						for (int m = 0; m < c; m++) {
							for (int i2 = 0; i2 < num2; i2++) {
								// 通過不可能な区画は除外
								if (Gm.DUNGEON.getValueStr("space", i, m, i2).charAt(0) == 'b') continue;

								// 未踏の区画を含めるか
								if (dataStr[3].equals("1")) {
									// Candidates are encoded as floor*10000+x*100+y; floor 2, x
									// 15, y 7 gives 21507.
									result.add(i * 10000 + m * 100 + i2);
								} else {
									if (Gm.DUNGEON.getCheckedSpace(dungeonNum, i, m, i2)) result.add(i * 10000 + m * 100 + i2);
								}
							}
						}
					}
					if (result.size() > 0) {
						// フロア*10000+x*100+y から座標を復元
						num = result.get(Gm.dice(1, result.size()) - 1);
						a = num / 10000;
						c = num % 10000;
						b = c / 100;
						c = c % 100;

						// A floor change also resets vision and lighting, ends lasting effects of
						// kind 1, clears the monster room record, applies the dungeon flags and
						// swaps the dungeon image.
						if (Party.getValue("floor") != a) {
							// 視界
							num = Gm.DUNGEON.getValue("dVision");

							if (num == 1001 || num == -1001) {
								Party.setValue("vision", 0);
								Party.setValueBoolean("light", false);

								if (Gm.DUNGEON.getValueBoolean("light", a)) Party.setValue("vision", -1002);
							} else if (num == 0 && Gm.DUNGEON.getValueBoolean("light", a)) {
								Party.setValue("vision", -1002);
							} else if (num == -1002 && !Party.getValueBoolean("light") && !Gm.DUNGEON.getValueBoolean("light", a)) {
								Party.setValue("vision", 0);
							}

							Party.spellEffectEndCheck(1);	//維持効果終了

							Gm.DUNGEON.checkedMonsterRoomClear(false);
							Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag"), "\\-", "<>"));

							//ダンジョン画像の更新
							MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", a));
						}
						Party.setValue("floor", a);
						Party.setValue("x", b);
						Party.setValue("y", c);
					}

					a = Gm.DUNGEON.getValue("dFloor");
					b = Gm.DUNGEON.getValue("dX");
					c = Gm.DUNGEON.getValue("dY");

					// 探索済み部屋情報を保存
					num = Gm.DUNGEON.getValue("monsterRoom", a, b, c);
					boolean value = false;
					if (num > -1) value = Gm.DUNGEON.getValueBoolean("checkedMonsterRoom", num);

					returnDungeon("teleport");

					// 保存してあった情報を復元
					if (num > -1) Gm.DUNGEON.setValueBoolean("checkedMonsterRoom", num, value);

					TurnCount = -1;
				} else if (dataStr[0].equals("return")) {
					// A return effect leaves the battle and sets flags for the event handler
					// instead of calling returnDungeon; Warp 2 stops this step from drawing the
					// log.
					Warp = 2;

					//ダンジョンから外に出る
					BattleMode = false;	//戦闘終了
					MP.setValueBoolean("viewCg", false);
					Party.reset();
					Party.check();
					MP.setValueStr("mode", "");
					MP.clear("partyStatus");
					Gm.DUNGEON.setValueStr("mode", "");
					Gm.EH.setFlag("returnDungeon", true);
					Gm.EH.setFlag("warp", true);
					Gm.EH.setFlag("keyNot", true);	//二重入力を禁止する

					TurnCount = -1;
				} else {
					// Each display step shows one result item of the current section; "damage"
					// followed by "dead" is merged into one message and TargetCount2 skips the
					// extra item.
					String[] eTemp2 = dataStr[b].split(",");
					if (eTemp2[0].equals("fullHeal")) {
						Gm.SOUND.sePlay("heal");	//SE
						str = Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE");
					} else if (eTemp2[0].equals("heal")) {
						Gm.SOUND.sePlay("heal");	//SE
						str = Gm.DEFAULT_MESAGE.get("CAST_HEALED");
						str = Gm.replaceStr(str, "\\[value\\]", eTemp2[1]);
					} else if (eTemp2[0].equals("cure")) {
						str = Gm.DEFAULT_MESAGE.get("CAST_CURED");
					} else if (eTemp2[0].equals("revive")) {
						str = Gm.DEFAULT_MESAGE.get("CAST_REVIVED");
					} else if (eTemp2[0].equals("cancel")) {
						str = Gm.DEFAULT_MESAGE.get("CAST_CANCEL");
					} else if (eTemp2[0].equals("asleep")) {
						str = Gm.DEFAULT_MESAGE.get("BE_ASLEEP");
					} else if (eTemp2[0].equals("sleep")) {
						str = Gm.DEFAULT_MESAGE.get("BE_SLEPT");
					} else if (eTemp2[0].equals("notSleep")) {
						str = Gm.DEFAULT_MESAGE.get("BE_SLEPT_NOT");
					} else if (eTemp2[0].equals("paralyze")) {
						str = Gm.DEFAULT_MESAGE.get("BE_PARALYZED");
					} else if (eTemp2[0].equals("stone")) {
						str = Gm.DEFAULT_MESAGE.get("BE_STONED");
					} else if (eTemp2[0].equals("faint")) {
						str = Gm.DEFAULT_MESAGE.get("CAST_FAINTED");
					} else if (eTemp2[0].equals("silence")) {
						str = Gm.DEFAULT_MESAGE.get("CAST_SILENCE");
					} else if (eTemp2[0].equals("notSilence")) {
						str = Gm.DEFAULT_MESAGE.get("CAST_SILENCE_NOT");
					} else if (eTemp2[0].equals("poison")) {
						str = Gm.DEFAULT_MESAGE.get("BE_POISONED");
					} else if (eTemp2[0].equals("resist")) {
						str = Gm.DEFAULT_MESAGE.get("CAST_RESIST");
					} else if (eTemp2[0].equals("none")) {
						// 何も変化なし
						str = Gm.DEFAULT_MESAGE.get("CAST_NO_WORK");
					} else if (eTemp2[0].equals("dead")) {
						str = Gm.DEFAULT_MESAGE.get("KILLED");
					} else if (eTemp2[0].equals("breathCancel")) {
						str = Gm.DEFAULT_MESAGE.get("BREATH_CANCEL");
					} else if (eTemp2[0].equals("mpDamage")) {
						str = Gm.DEFAULT_MESAGE.get("MP_DAMAGE");
					} else if (eTemp2[0].equals("damage")) {
						Gm.SOUND.sePlay("hit");	//SE
						str = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");
						StringBuffer mTemp = new StringBuffer(Gm.replaceStr(str, "\\[damage\\]", eTemp2[1]));

						// 続けて死亡した場合はまとめて表示
						if (b + 1 < dataStr.length && dataStr[b + 1].equals("dead")) {
							TargetCount2++;
							mTemp.append("<br>");
							mTemp.append(Gm.DEFAULT_MESAGE.get("KILLED"));
						}
						str = mTemp.toString();
					}

					// 対象の名前を埋め込む
					num = Integer.parseInt(dataStr[0]);

					if (num < 40) {
						// monster
						a = (num - (num % 10)) / 10;
						str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
						str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(a));
					} else if (num < 50) {
						// member
						num = Party.getMember(num - 40);
						str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
						str = Gm.replaceStr(str, "\\[target\\]", Gm.PC[num].getName());
					}
				}

				if (Warp == 0) {
					addTurnComment(str);

					// Advances to the next item, or to item 1 of the next section; the action ends
					// after the last section or when the next section is "annihilate".
					if (TurnCount > -1) {
						TargetCount2++;
						if (TargetCount2 >= dataStr.length) {
							//次の対象へ
							TargetCount++;
							TargetCount2 = 1; //開始地点
							if (TargetCount >= eTemp.length) {
								TurnCount = -1; //終了
							} else {
								if (eTemp[TargetCount].equals("annihilate")) {
									TurnCount = -1;
								} else {
									TurnCount++;
								}
							}
						} else {
							TurnCount++;
						}
					}
				}
			}
		} else if (act == 7) {
			//ディスペル
			num = Gm.PC[Pc].getValue("action", 2);
			MonsterDataModel mon = Gm.MONSTER_DATA[SetMonster[num]];

			// The class can dispel only if its CLASS_DISPELL_KIND string contains the monster TYPE
			// written in hexadecimal.
			String kthema = Integer.toHexString(mon.TYPE);
			int b = 0;
			int mode = Gm.PC[Pc].getValue("pcClass");
			if (Gm.CLASS_DISPELL_KIND[mode].indexOf(kthema) > -1) {
				int total = 9;
				// Every live monster in the row is rolled separately; the walk stops at the first
				// empty cell.
				for (int i = 0; i < total; i++) {
					int knum = Monster[num][i]; // 対象モンスターのナンバー
					if (knum < 0) break;

					MonsterModel mon2 = Gm.MONSTER[knum];
					if (mon2.getValue("hp") < 1) continue; //すでに倒れている

					str = Gm.replaceStr(Gm.DISPELL_PROB, "my\\.", "pc.");
					str = Gm.replaceStr(str, "target\\.", "monster.");
					rate = Gm.pcCalculation(str, Pc, knum);
					if (mon.INVINCIBILITY) rate = 0;
					if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.PC[Pc].getName() + "] dispell rate: " + rate + "%");
					if (rate >= Gm.dice(1, 100)) {
						b++;
						// A dispelled monster is counted like a kill but earns only DISPELL_EXP
						// percent of its experience, floored; 100 exp at 50 gives 50.
						mon2.setValue("hp", 0);

						//戦闘不能
						MonsterNum[num]--;
						Gm.PC[Pc].setValueLong("marks", Gm.PC[Pc].getValueLong("marks") + 1L);
						GetExp += (long) Math.floor(mon2.getValueLong("exp") * (Gm.DISPELL_EXP / 100D));
					}
				}
			}
			if (b > 0) {
				str = Gm.DEFAULT_MESAGE.get("DISPELL");
			} else {
				str = Gm.DEFAULT_MESAGE.get("DISPELL_FAIL");
			}
			str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
			str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(num));
			str = Gm.replaceStr(str, "\\[value\\]", String.valueOf(b));
			addTurnComment(str);
			// Dispel resolves in one step and reports how many monsters fell.
			TurnCount = -1;
		} else if (act == 0 || act == 2) {
			//攻撃 or 奇襲
			if (TurnCount == 0) {
				int a = Gm.PC[Pc].getValue("action", 2);
				int b, c;
				String basicActionString;
				if (act == 0) {
					ArrayList<Integer> attack = new ArrayList<Integer>(); //攻撃種類の候補からランダムで選ぶ
					// The attack style is drawn from the digits 0 to 5 in "attackKind" and picks
					// the message family; with no digit the default style 0 is used.
					String kthema = Gm.PC[Pc].getValueStr("attackKind");
					if (kthema.indexOf("0") > -1) attack.add(0);
					if (kthema.indexOf("1") > -1) attack.add(1);
					if (kthema.indexOf("2") > -1) attack.add(2);
					if (kthema.indexOf("3") > -1) attack.add(3);
					if (kthema.indexOf("4") > -1) attack.add(4);
					if (kthema.indexOf("5") > -1) attack.add(5);
					if (attack.size() == 0) attack.add(0);
					b = attack.get(Gm.dice(1, attack.size()) - 1);
					String rem = "";
					c = Gm.dice(1, 2);

					if (b == 1) {
						//刺突系
						basicActionString = Gm.DEFAULT_MESAGE.get("FIGHT_STAB" + c);
					} else if (b == 2) {
						//斬撃系
						basicActionString = Gm.DEFAULT_MESAGE.get("FIGHT_SLASH" + c);
					} else if (b == 3) {
						//打撃系
						basicActionString = Gm.DEFAULT_MESAGE.get("FIGHT_BASH" + c);
					} else if (b == 6) {
						//爪攻撃系
						basicActionString = Gm.DEFAULT_MESAGE.get("FIGHT_CLAW" + c);
					} else if (b == 4) {
						//火炎攻撃系
						c = Gm.dice(1, 3);
						basicActionString = Gm.DEFAULT_MESAGE.get("FIGHT_FIRE" + c);
					} else if (b == 5) {
						//噛み付き攻撃系
						c = Gm.dice(1, 4);
						basicActionString = Gm.DEFAULT_MESAGE.get("FIGHT_GNAW" + c);
					} else {
						//通常攻撃系
						c = Gm.dice(1, 3);
						basicActionString = Gm.DEFAULT_MESAGE.get("FIGHT_ATTACK" + c);
					}
				} else {
					//奇襲
					c = Gm.dice(1, 2);
					basicActionString = Gm.DEFAULT_MESAGE.get("FIGHT_AMBUSH" + c);
				}
				basicActionString = Gm.replaceStr(basicActionString, "\\[name\\]", Gm.PC[Pc].getName());
				basicActionString = Gm.replaceStr(basicActionString, "\\[target\\]", getMonsterName(a));

				//動作開始コメント
				addTurnComment(basicActionString);
				Gm.SOUND.sePlay("attack");	//SE

				// ターゲットの決定
				TargetCount2 = a;
				// Action slot 3 is the spread target set at the end of command input; if that
				// monster is dead, the first live one in the group is used.
				b = Gm.PC[Pc].getValue("action", 3);
				if (b > -1 && Gm.MONSTER[Monster[a][b]].getValue("hp") < 1) b = -1;
				if (b > -1) {
					TargetCount = b;
				} else {
					TargetCount = nextTargetMonster(a, -1);
				}

				TurnCount++;
			} else {
				int a = TargetCount2;
				int b = TargetCount;
				int knum = Monster[a][b]; // 対象モンスターのナンバー
				MonsterModel mon = Gm.MONSTER[knum]; //対象モンスター
				MonsterDataModel tmon = Gm.MONSTER_DATA[SetMonster[a]]; //モンスターデータ

				// 命中率
				str = Gm.replaceStr(Gm.HIT_DECISION, "target\\.rank", String.valueOf(a + 1));
				str = Gm.replaceStr(str, "my\\.", "pc.");
				str = Gm.replaceStr(str, "target\\.", "monster.");
				if ((!mon.possibleToAction() || act == 2) || mon.getValue("action", 0) == 2) {
					num = mon.getValue("ac");
					if (mon.possibleToAction() && act != 2) {
						//パリィ使用
						num += Gm.monsterCalculation(Gm.replaceStr(Gm.PARRY_AC, "my\\.", "monster."), knum);
					} else {
						//動作不能
						num += Gm.monsterCalculation(Gm.replaceStr(Gm.NON_MOVE_AC, "my\\.", "monster."), knum);
					}
					str = Gm.replaceStr(str, "monster\\.ac", String.valueOf(num));
				}
				num = Gm.pcCalculation(str, Pc, knum);
				if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.PC[Pc].getName() + "] attack rate: " + num + "%");

				// 攻撃回数分の命中判定
				int possible = 0;
				int attack = 0;
				str = Gm.PC[Pc].getValueStr("dmg");
				int total = Gm.PC[Pc].getValue("at");
				// One hit roll per attack in "at"; each hit adds rolled damage plus "dmgPlus".
				for (int i = 0; i < total; i++) {
					if (num >= Gm.dice(1, 100)) {
						possible++;
						attack += Gm.pcCalculation(str, Pc) + Gm.PC[Pc].getValue("dmgPlus");
					}
				}

				// 特殊攻撃
				str = Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB, "my\\.", "pc.");
				str = Gm.replaceStr(str, "target\\.", "monster.");
				num = Gm.pcCalculation(str, Pc, knum);
				//無敵判定
				if (tmon.INVINCIBILITY) num = 0;
				if (Gm.DEBUG && Gm.FRAME.DebugView && (Gm.PC[Pc].getValueBoolean("attackAdd", 0) || Gm.PC[Pc].getValueBoolean("attackAdd", 1)))
					System.out.println("[" + Gm.PC[Pc].getName() + "] special attack rate: " + num + "%");

				// num=発動確率、fatal=特殊攻撃の種類（1:首切り 2:気絶）
				boolean addAtt = false;
				int fatal = 0;
				boolean cursed = Gm.PC[Pc].cursedCheck() >= 0;
				// A special effect needs at least one hit, a passing roll, and no curse block when
				// CURSED_NOT_CRITICAL is set.
				if (possible > 0 && (!cursed || !Gm.CURSED_NOT_CRITICAL) && num >= Gm.dice(1, 100)) addAtt = true;
				// A weak point "2" against a member with attack bonus 1 decapitates whenever
				// something hits, without the special roll; a weak point "1" likewise knocks out a
				// monster with state 0.
				if (tmon.WEAK_POINT.indexOf("2") > -1 && Gm.PC[Pc].getValueBoolean("attackAdd", 1) && (!cursed || !Gm.CURSED_NOT_CRITICAL)) {
					fatal = 1;
				} else if (mon.getValue("state") == 0 && tmon.WEAK_POINT.indexOf("1") > -1 && Gm.PC[Pc].getValueBoolean("attackAdd", 0) && (!cursed || !Gm.CURSED_NOT_CRITICAL)) {
					fatal = 2;
				} else if (addAtt) {
					//必殺攻撃選別
					ArrayList<Integer> massacre = new ArrayList<Integer>();
					// Otherwise a successful roll picks at random among the effects the monster
					// does not resist.
					if (Gm.PC[Pc].getValueBoolean("attackAdd", 1) && tmon.RESIST.indexOf("2") < 0) massacre.add(1);
					if (mon.getValue("state") == 0 && mon.getValue("asleep") > -1 && Gm.PC[Pc].getValueBoolean("attackAdd", 0) && tmon.RESIST.indexOf("1") < 0)
						massacre.add(2);
					num = massacre.size();
					if (num > 0) fatal = massacre.get(Gm.dice(1, num) - 1);
				}

				if (possible > 0) {
					if (fatal == 1) {
						//首切り
						str = Gm.DEFAULT_MESAGE.get("DECAPITATED");
						str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
						str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(a));
						addTurnComment(str);
						Gm.SOUND.sePlay("critical");	//SE
						mon.setValue("hp", 0);
						MonsterNum[a]--;
						Gm.PC[Pc].setValueLong("marks", Gm.PC[Pc].getValueLong("marks") + 1L);
						GetExp += mon.getValueLong("exp");
					} else {
						// Damage to a monster that cannot act, or from an ambush, is scaled by
						// NON_MOVE_DMG and floored.
						if (!mon.possibleToAction() || act == 2) {
							attack = (int) Math.floor(attack * Gm.NON_MOVE_DMG);
						}

						// 特効攻撃
						byte mT = tmon.TYPE;
						// A member with the "attack" flag for this monster type deals double
						// damage.
						if (Gm.PC[Pc].getValueBoolean("attack", mT)) {
							attack = attack * 2;
						}

						//ダメージ発生
						if (tmon.INVINCIBILITY) attack = 0; //無敵処理
						str = Gm.DEFAULT_MESAGE.get("FIGHT_HIT");
						str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
						str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(a));
						str = Gm.replaceStr(str, "\\[hit\\]", String.valueOf(possible));
						str = Gm.replaceStr(str, "\\[damage\\]", String.valueOf(attack));
						addTurnComment(str);
						Gm.SOUND.sePlay("hit");	//SE

						mon.hpPlus(attack * -1);
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[knum].getValueStr("name", 1) + " (" + b + ")] HP: " + Gm.MONSTER[knum].getValue("hp")
								+ "/" + Gm.MONSTER[knum].getValue("hpMax"));
						mon.healingEffect(true);

						if (mon.getValue("hp") < 1) {
							//戦闘不能
							str = Gm.DEFAULT_MESAGE.get("KILLED");
							str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
							str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(a));
							addTurnComment(str);
							MonsterNum[a]--;
							Gm.PC[Pc].setValueLong("marks", Gm.PC[Pc].getValueLong("marks") + 1L);
							GetExp += mon.getValueLong("exp");
						} else if (fatal == 2) {
							//気絶
							mon.setValue("asleep", -1);
							str = Gm.DEFAULT_MESAGE.get("FAINTED");
							str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
							str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(a));
							addTurnComment(str);
						}
					}
				} else {
					// miss
					str = Gm.DEFAULT_MESAGE.get("FIGHT_MISS");
					str = Gm.replaceStr(str, "\\[name\\]", Gm.PC[Pc].getName());
					str = Gm.replaceStr(str, "\\[target\\]", getMonsterName(a));
					addTurnComment(str);
				}

				// Group attacks keep hitting the next live monster; TurnCount counts the hits, so
				// a "groupAtNum" of 2 hits two monsters and 1 hits one.
				TargetCount = nextTargetMonster(TargetCount2, TargetCount);
				//グループ攻撃の終了管理
				num = Gm.PC[Pc].getValue("groupAtNum");
				if (TargetCount < 0 || TurnCount >= num) {
					TurnCount = -1;
				} else {
					TurnCount++;
				}
			}
		}
	}
	//パーティ

	/**
	 * モンスター行動処理
	 */
	private void monsterAction(){
		// Resolves one step of the monster in slot Pc of group Mon; kinds 0 attack, 1 breath, 3
		// spell, 4 flee, 5 call. The calling pattern is the same as pcAction: start with TurnCount
		// 0 and continue until it is -1.
		MainPanel mp = Gm.FRAME.MP;

		MonsterDataModel mdm = Gm.MONSTER_DATA[SetMonster[Mon]];//モンスター基本データ
		int m = Monster[Mon][Pc];		//モンスターNo
		// Caster code group*10+slot, passed to spellEffect as the acting monster.
		int num = Mon*10 + Pc;		//モンスター・キャラ

		MonsterModel mm = Gm.MONSTER[m];
		int action = mm.getValue("action",0);	//行動内容
		int actNum,hit,effect,sleep;
		int actNum2=0;
		String message = "";
		String formula;

		if(action == 0){
			if(TurnCount==0){//物理攻撃
				//対象キャラ
				int p = mm.getValue("action",2);
				// The attack target was stored as a party position by monsterActionSet.
				int pcNum = Party.getMember(p);
				PcModel pm = Gm.PC[pcNum];

				String dType = mdm.ATTACK_KIND;

				ArrayList<Integer> dataList = new ArrayList<Integer>();
				if(dType.indexOf("0") > -1){
					dataList.add(0);
				}
				if(dType.indexOf("1") > -1){
					dataList.add(1);
				}
				if(dType.indexOf("2") > -1){
					dataList.add(2);
				}
				if(dType.indexOf("3") > -1){
					dataList.add(3);
				}
				if(dType.indexOf("4") > -1){
					dataList.add(4);
				}
				if(dType.indexOf("5") > -1){
					dataList.add(5);
				}

				if(dataList.size() == 0){
					dataList.add(0);
				}

				//ランダムで方法を決定
				actNum = dataList.get(Gm.dice(1,dataList.size())-1);

				//データ取得
				message = "";
				actNum2 = Gm.dice(1,2);

				if(actNum == 1){
					message = Gm.DEFAULT_MESAGE.get("FIGHT_STAB" + actNum2);
				}else if(actNum == 2){
					message = Gm.DEFAULT_MESAGE.get("FIGHT_SLASH" + actNum2);
				}else if(actNum == 3){
					message = Gm.DEFAULT_MESAGE.get("FIGHT_BASH" + actNum2);
				}else if(actNum == 6){
					message = Gm.DEFAULT_MESAGE.get("FIGHT_CLAW" + actNum2);
				}else if(actNum == 4){
					actNum2 = Gm.dice(1,3);
					message = Gm.DEFAULT_MESAGE.get("FIGHT_FIRE" + actNum2);
				}else if(actNum == 5){
					actNum2 = Gm.dice(1,4);
					message = Gm.DEFAULT_MESAGE.get("FIGHT_GNAW" + actNum2);
				}else{
					actNum2 = Gm.dice(1,3);
					message = Gm.DEFAULT_MESAGE.get("FIGHT_ATTACK" + actNum2);
				}

				//文字列中の置き換え
				message = Gm.replaceStr(message,"\\[name\\]", getMonsterName(Mon));
				message = Gm.replaceStr(message,"\\[target\\]", pm.getName());

				//戦闘結果部分へそれぞれの文を追加
				addTurnComment(message);

				//効果音
				Gm.SOUND.sePlay("attack");

				TurnCount++;
			}else if(TurnCount==1){
				//対象キャラ
				int p = mm.getValue("action",2);
				int pcNum = Party.getMember(p);
				PcModel pm = Gm.PC[pcNum];

				//通常攻撃命中計算
				int plus = 2;
				if(Party.frontRankCheck(p)){
					plus = 1;
				}

				//計算式の設定
				formula = Gm.replaceStr(Gm.HIT_DECISION,"target\\.rank",String.valueOf(plus));

				formula = Gm.replaceStr(formula,"my\\.","monster.");
				formula = Gm.replaceStr(formula,"target\\.","pc.");

				// A member that cannot act, or is parrying (command 4), has "ac2" plus the
				// matching bonus substituted for pc.ac.
				if(!pm.possibleToAction() || pm.getValue("action",0)==4){//行動不能・パリィ中
					int ac2 = pm.getValue("ac2");
					String acFormula;
					if(!pm.possibleToAction()) {
						acFormula = Gm.replaceStr(Gm.NON_MOVE_AC,"my\\.","pc.");
					}else {
						acFormula = Gm.replaceStr(Gm.PARRY_AC,"my\\.","pc.");
					}
					ac2 += Gm.pcCalculation(acFormula,pcNum);
					formula = Gm.replaceStr(formula,"pc\\.ac",String.valueOf(ac2));
				}

				int form = Gm.pcCalculation(formula,pcNum,m);
				if(Gm.DEBUG && Gm.FRAME.DebugView){
					System.out.println("["+Gm.MONSTER[m].getValueStr("name",1)+" ("+Pc+")] attack rate: " + form + "%");
				}
				//ヒット回数算出
				hit = 0;
				int dmg=0;
				String dstr = mdm.DMG;		//ダメージ計算(文字列)
				int count = mdm.AT;			//攻撃回数
				// AT hit rolls, each adding one damage roll from the DMG formula.
				for(int i=0;i<count;i++){
					if(form >= Gm.dice(1,100)){
						hit++;
						//ダメージ算出
						dmg+= Gm.monsterCalculation(dstr,m);
					}
				}

				formula = Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB,"my\\.","monster.");
				formula = Gm.replaceStr(formula,"target\\.","pc.");

				int form2 = Gm.pcCalculation(formula,pcNum,m);

				if(Gm.DEBUG && Gm.FRAME.DebugView){
					if(!mdm.ATTACK_ADD.equals("") || mdm.DRAIN > 0 || mdm.POISON > 0){
						System.out.println("["+Gm.MONSTER[m].getValueStr("name",1)+" ("+Pc+")] special attack rate: " + form2 + "%");
					}
				}
				boolean dek = false;
				if(hit > 0 && form2 >= Gm.dice(1,100)){
					dek = true;	//特殊攻撃命中
				}

				effect = 0;
				if(dek!=false){
					//特殊攻撃効果
					ArrayList<Integer> addList = new ArrayList<Integer>();
					if(mdm.ATTACK_ADD.indexOf("4") > -1 && !Gm.PC[pcNum].getValueBoolean("resist", 7)){//即死
						addList.add(1);
					}
					if(pm.getValue("state") < 2 && pm.getValue("asleep") > -1 && mdm.ATTACK_ADD.indexOf("3") > -1 && !Gm.PC[pcNum].getValueBoolean("resist", 6)){//気絶
						addList.add(2);
					}
					if(mdm.DRAIN > 0 && !Gm.PC[pcNum].getValueBoolean("resist", 5)){//レベルドレイン
						addList.add(3);
					}
					if(pm.getValue("state") < 3 && mdm.ATTACK_ADD.indexOf("2") > -1 && !Gm.PC[pcNum].getValueBoolean("resist", 4)){//石化
						addList.add(4);
					}
					if(pm.getValue("state") < 2 && mdm.ATTACK_ADD.indexOf("1") > -1 && !Gm.PC[pcNum].getValueBoolean("resist", 3)){//麻痺
						addList.add(5);
					}
					if(pm.getValue("state") < 2 && pm.getValue("asleep") > -1 && pm.getValue("state") < 2 && mdm.ATTACK_ADD.indexOf("0") > -1 && !Gm.PC[pcNum].getValueBoolean("resist", 1)){//睡眠
						addList.add(6);
					}
					if(mdm.POISON > 0 && !Gm.PC[pcNum].getValueBoolean("resist", 2)){//毒のダメージ
						addList.add(7);
					}

					if(addList.size()>0){
						//ランダムで方法を決定
						effect = addList.get(Gm.dice(1,addList.size())-1);
					}
				}

				if(hit > 0){//当たった
					if(effect == 1){//即死効果命中
						message = Gm.DEFAULT_MESAGE.get("DECAPITATED");
						message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));
						message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

						//戦闘結果部分へそれぞれの文を追加
						addTurnComment(message);
						//効果音
						Gm.SOUND.sePlay("critical");

						//クリティカルで首切り
						pm.hpPlus(-99999);
					}else {
						// Damage is scaled by NON_MOVE_DMG against a member who cannot act, and
						// halved (rounding up) with defense against this monster type.
						if(!pm.possibleToAction()) dmg = (int)Math.floor(dmg*Gm.NON_MOVE_DMG);
						if(pm.getValueBoolean("defense", mdm.TYPE)){
							dmg = (int)Math.ceil(dmg / 2.0);
						}
						message = Gm.DEFAULT_MESAGE.get("FIGHT_HIT");
						message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));
						message = Gm.replaceStr(message,"\\[target\\]",pm.getName());
						message = Gm.replaceStr(message,"\\[hit\\]",String.valueOf(hit));
						message = Gm.replaceStr(message,"\\[damage\\]",String.valueOf(dmg));

						//戦闘結果部分へそれぞれの文を追加
						addTurnComment(message);

						//効果音
						Gm.SOUND.sePlay("hit");
						pm.hpPlus(dmg * -1);
						if(Gm.DEBUG && Gm.FRAME.DebugView){
							System.out.println("["+pm.getName()+"] HP: "+pm.getValue("hp")+"/"+pm.getValue("hpMax"));
						}
						// Taking damage is reported to the member through damageAsleep.
						pm.damageAsleep();

						//死亡判定
						if(pm.getValue("hp") < 1){
							message = Gm.DEFAULT_MESAGE.get("KILLED");
							message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));
							message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

							//戦闘結果部分へそれぞれの文を追加
							addTurnComment(message);
						}else if(effect==2){//気絶効果
							pm.setValue("asleep",-1);

							message = Gm.DEFAULT_MESAGE.get("FAINTED");
							message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));
							message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

							//戦闘結果部分へそれぞれの文を追加
							addTurnComment(message);

						}else if(effect==3){//レベルドレイン効果
							// Drain lowers the level by DRAIN; level 5 drained by 2 becomes 3,
							// while dropping below 1 sets state 6 and zeroes level, max hp and
							// experience.
							int drainLv = Gm.PC[pcNum].getValue("level");
							int baseLv = drainLv;		//ドレイン前のレベル
							drainLv -= mdm.DRAIN;		//レベル下げ
							if(drainLv < 1){//死亡
								Gm.PC[pcNum].hpPlus(-99999);
								Gm.PC[pcNum].setValue("state",6);		//ロスト
								Gm.PC[pcNum].setValue("level",0);//レベル０
								Gm.PC[pcNum].setValue("hpMax",0);	//血０
								Gm.PC[pcNum].setValueLong("exp",0);	//経験値０
								Gm.PC[pcNum].check();
							}else {
								Gm.PC[pcNum].setValue("level",drainLv);

								//経験値のみ変更
								Gm.PC[pcNum].drainCheck(baseLv);
								Gm.PC[pcNum].check();
							}

							message = Gm.DEFAULT_MESAGE.get("BE_DRAINED");
							message = Gm.replaceStr(message,"\\[target\\]",pm.getName());
							message = Gm.replaceStr(message,"\\[value\\]",String.valueOf(mdm.DRAIN));

							//戦闘結果部分へそれぞれの文を追加
							addTurnComment(message);

						}else if(effect==4){//石化
							Gm.PC[pcNum].setValue("state",3);//石化
							Gm.PC[pcNum].setValue("asleep",0);
							message = Gm.DEFAULT_MESAGE.get("BE_STONED");
							message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

							//戦闘結果部分へそれぞれの文を追加
							addTurnComment(message);
						}else if(effect==5){//麻痺
							Gm.PC[pcNum].setValue("state",2);//麻痺
							Gm.PC[pcNum].setValue("asleep",0);//回数
							message = Gm.DEFAULT_MESAGE.get("BE_PARALYZED");
							message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

							//戦闘結果部分へそれぞれの文を追加
							addTurnComment(message);
						}else if(effect==6){//睡眠
							formula = Gm.replaceStr(Gm.ASLEEP,"my\\.","monster.");
							formula = Gm.replaceStr(formula,"target\\.","pc.");

							//回数算出
							sleep = Gm.pcCalculation(formula,pcNum,m);
							// A negative sleep roll is used as its absolute value and added to any
							// sleep already present.
							if(sleep < 0){
								sleep = sleep * -1;
							}
							sleep += Gm.PC[pcNum].getValue("asleep");
							Gm.PC[pcNum].setValue("asleep",sleep);//回数

							message = Gm.DEFAULT_MESAGE.get("BE_SLEPT");
							message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

							//戦闘結果部分へそれぞれの文を追加
							addTurnComment(message);

						}else if(effect==7){//毒
							//毒の強さを加算
							int dok = Gm.PC[pcNum].getValue("poison") + mdm.POISON;
							Gm.PC[pcNum].setValue("poison",dok);

							Gm.PC[pcNum].check();

							message = Gm.DEFAULT_MESAGE.get("BE_POISONED");
							message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

							//戦闘結果部分へそれぞれの文を追加
							addTurnComment(message);
						}
					}
				}else{//命中無し
					//モンスターのミスメッセージ
					message = Gm.DEFAULT_MESAGE.get("FIGHT_MISS");
					message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));
					message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

					//戦闘結果部分へそれぞれの文を追加
					addTurnComment(message);
				}
				TurnCount = -1;		//ターンカウントリセット
			}
		}else if(action == 1){

			// Breath announces itself, then hits members one per key press from the front,
			// skipping anyone with state 4 or above.
			if(TurnCount==0){//ブレス
				//ブレスメッセージの取得
				message = Gm.DEFAULT_MESAGE.get("BREATH_ON_PARTY");

				//文字列中の置き換え
				message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));

				//戦闘結果部分へそれぞれの文を追加
				addTurnComment(message);

				TurnCount+=1;
				TargetCount = nextTargetPc(-1);
			}else{
				//TargetCountにターゲットの位置が格納されている
				PcModel pm;
				int p =TargetCount;
				int resist;

				//対象の決定
				int pcNum = Party.getMember(p);
				pm = Gm.PC[pcNum];

				//シールド系のバリアーがあればそのダメージキャンセル
				int breath = pm.getValue("breathBarrier");
				if(breath > 0){
					breath--;
					pm.setValue("breathBarrier",breath);

					message = Gm.DEFAULT_MESAGE.get("BREATH_CANCEL");

					//文字列中の置き換え
					message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

					//戦闘結果部分へそれぞれの文を追加
					addTurnComment(message);
				}else {

					formula = Gm.replaceStr(Gm.BREATH_DMG,"my\\.","monster.");

					// Damage is rolled again for each member.
					int formuDMG = Gm.monsterCalculation(formula,m);

					//属性抵抗チェック
					if(pm.getValueBoolean("resist", mdm.BREATH)){
						formuDMG = (int)Math.ceil(formuDMG / 2.0);

						if(Gm.DEBUG && Gm.FRAME.DebugView){
							System.out.println("["+Gm.PC[pcNum].getName()+"] resist by attribute");
						}
					}

					//耐性による軽減率判定
					formula = Gm.replaceStr(Gm.BREATH_RESIST_PROB,"my\\.","monster.");
					formula = Gm.replaceStr(formula,"target\\.","pc.");
					int brPlus = pm.getValue("brPlus");

					// Parrying members (command 4) add PARRY_RESIST to their resist chance.
					if(pm.getValue("action",0) == 4){//パリィ中はブレス受け加算
						if(Gm.DEBUG && Gm.FRAME.DebugView){
							System.out.println("["+Gm.PC[pcNum].getName()+"] parry");
						}
						String formula2 = Gm.replaceStr(Gm.PARRY_RESIST,"my\\.","pc.");
						brPlus+= Gm.pcCalculation(formula2,pcNum);
					}
					formula = Gm.replaceStr(formula,"plus",String.valueOf(brPlus));
					resist = Gm.pcCalculation(formula,pcNum,m);
					if(Gm.DEBUG && Gm.FRAME.DebugView){
						System.out.println("["+Gm.PC[pcNum].getName()+"] breath resist rate: " + resist + "%");
					}
					if(resist >= Gm.dice(1,100)){
						formuDMG = (int)Math.ceil(formuDMG / 2.0);

						if(Gm.DEBUG && Gm.FRAME.DebugView){
							System.out.println("["+Gm.PC[pcNum].getName()+"] resist success");
						}
					}

					message = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");

					//文字列中の置き換え
					message = Gm.replaceStr(message,"\\[target\\]",pm.getName());
					message = Gm.replaceStr(message,"\\[damage\\]",String.valueOf(formuDMG));

					//戦闘結果部分へそれぞれの文を追加
					addTurnComment(message);

					//効果音
					Gm.SOUND.sePlay("hit");
					pm.hpPlus(formuDMG * -1);
					if(Gm.DEBUG && Gm.FRAME.DebugView){
						System.out.println("["+pm.getName()+"] HP: "+pm.getValue("hp")+"/"+pm.getValue("hpMax"));
					}
					pm.damageAsleep();

					//死亡判定
					if(pm.getValue("hp") < 1){
						message = Gm.DEFAULT_MESAGE.get("KILLED");
						message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));
						message = Gm.replaceStr(message,"\\[target\\]",pm.getName());

						//戦闘結果部分へそれぞれの文を追加
						addTurnComment(message);
					}
				}

				//次のターゲットの位置をTargetCountに格納
				TargetCount = nextTargetPc(TargetCount);
				if(TargetCount < 0){
					TurnCount=-1;
				}
			}

		}else if(action == 3){
			if(TurnCount==0){//魔法
				int spType,level,eType,spellInt;
				spType = level = 0;
				actNum = mm.getValue("action",1);
				//魔法内容・レベル・対象決定
				spellInt = actNum % 10;
				actNum2 = (actNum - spellInt)/10;
				level = actNum2 % 10;
				spType = (actNum2 - level)/10;

				if(spType>=Gm.SPELL_KIND+1)	spType = Gm.SPELL_KIND;
				if(level>=Gm.SPELL_LVMAX)	level = Gm.SPELL_LVMAX-1;
				if(spellInt>=6)				spellInt = 5;

				Effect = Gm.SPELL_EFFECT[spType][level][spellInt];

				Effect = Gm.spellEffectReplace(Effect,0);

				//モンスターメッセージの取得
				message = Gm.DEFAULT_MESAGE.get("CAST_SPELL");
				message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));

				String[] str2 = Gm.SPELL[spType][level][spellInt].split("<>");
				message = Gm.replaceStr(message,"\\[spell\\]",str2[0]);

				//戦闘結果部分へそれぞれの文を追加
				addTurnComment(message);

				eType = 0;
				StringBuffer sb = new StringBuffer("");

				if(Effect.indexOf("<notCancel>")>-1){//キャンセル無効
					Effect = Effect.split("<notCancel>")[1];
					sb.append("<notCancel>");
				}

				//グループ・ばらまき処理
				if(Effect.indexOf("<->")>-1){
					String[] str4 = Effect.split("<->");
					Effect = str4[1];
					sb.append(str4[0]);
					sb.append("<->");
				}
				// Monsters have no sex or alignment, so a "<+>" variant is picked at random from
				// the first two or three parts.
				if(Effect.indexOf("<+>")>-1){
					String[] str3 = Effect.split("<\\+>");
					if(str3.length==2){
						Effect = str3[Gm.dice(1,2)-1];
					}else{
						Effect = str3[Gm.dice(1,3)-1];
					}
				}
				// Alternatives are picked at random, never using part 0.
				if(Effect.indexOf("<*>")>-1){//＊効果。範囲からの転送
					eType = -1;
					String[] str3= Effect.split("<\\*>");
					Effect = str3[Gm.dice(1, str3.length - 1)];
				}

				//前置部分を除いた効果内容
				String target = Effect;
				sb.append(Effect);
				Effect = sb.toString();

				String[] str3;
				if(target.indexOf("<>")<0){
					str3 = new String[1];
					str3[0] = target;
				}else{
					str3 = target.split("<>");
				}

				int tc;
				if(eType==0){//攻撃か味方のターゲット選択
					for (int k=0,len=str3.length;k<len;k++){
						String[] str4;
						if(str3[k].indexOf(",") < 0){
							str4 = new String[2];
							str4[0] = "-1";
							str4[1] = "0";
						}else{
							str4 = str3[k].split(",");
						}

						eType = Integer.parseInt(str4[1]);
						if(eType==1 || eType==4 || eType==6){
							break;
						}
					}
				}

				// The target chosen in monsterActionSet; type 1 passes it in the seventh argument
				// and types 4 and 6 in the sixth.
				tc = mm.getValue("action",2);

				if(mm.getValue("silence")!=0){//沈黙チェック
					Effect = "notCast";
				}else if(mm.getValue("mp",spType,level)<1){//スペルが使えない場合
					Effect = "none";
				}else if(eType==1){//個人ターゲット
					Effect = Gm.SPELL_EF.spellEffect(2,spType,level,1,num,-1,tc,Effect);
				}else if(eType==4 || eType==6){//個人ターゲット
					Effect = Gm.SPELL_EF.spellEffect(2,spType,level,1,num,tc,-1,Effect);
				}else{
					Effect = Gm.SPELL_EF.spellEffect(2,spType,level,1,num,-1,-1,Effect);
				}

				Party.check();

				//対象がいるが効果なしの場合、効果音は鳴らさない
				if(!Effect.equals("none") && !Effect.equals("notCast")){
					//スペルの種類の効果音を鳴らす
					Gm.SOUND.sePlay("spell");
				}

				// Display cursor and stop rules are the same as for party spells.
				TargetCount = 0;//ターンカウント
				TargetCount2 = 1;//ターンカウント
				if(!Effect.equals("") && !Effect.equals("annihilate")){
					TurnCount++;
				}else{
					TurnCount=-1;
				}
			}else{
				String[] str4 = Effect.split("<->");
				String[] str5 = str4[TargetCount].split("<>");
				String str2 = "";
				int tc = -1;
				if(str5[0].equals("notCast")){//詠唱不可
					str2 = Gm.DEFAULT_MESAGE.get("CAST_NO_SPEAK");
					TurnCount=-1;
				}else if(str5[0].equals("none")){//不発
					str2 = Gm.DEFAULT_MESAGE.get("CAST_NO_HAPPEN");
				}else{
					String[] str3 = str5[TargetCount2].split(",");
					if(str3[0].equals("fullHeal")){//回復
						Gm.SOUND.sePlay("heal");

						str2 = Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE");
					}else if(str3[0].equals("heal")){//回復（値は受け取らず再表示）
						Gm.SOUND.sePlay("heal");

						str2 = Gm.DEFAULT_MESAGE.get("CAST_HEALED");
						str2 = Gm.replaceStr(str2,"\\[value\\]",str3[1]);
					}else if(str3[0].equals("cure")){//状態回復
						str2 = Gm.DEFAULT_MESAGE.get("CAST_CURED");
					}else if(str3[0].equals("revive")){//蘇生2
						str2 = Gm.DEFAULT_MESAGE.get("CAST_REVIVED");
					}else if(str3[0].equals("cancel")){//キャンセル
						str2 = Gm.DEFAULT_MESAGE.get("CAST_CANCEL");
					}else if(str3[0].equals("asleep")){//無効
						str2 = Gm.DEFAULT_MESAGE.get("BE_ASLEEP");
					}else if(str3[0].equals("sleep")){//効いた
						str2 = Gm.DEFAULT_MESAGE.get("BE_SLEPT");
					}else if(str3[0].equals("notSleep")){//効かなかった
						str2 = Gm.DEFAULT_MESAGE.get("BE_SLEPT_NOT");
					}else if(str3[0].equals("paralyze")){//麻痺
						str2 = Gm.DEFAULT_MESAGE.get("BE_PARALYZED");
					}else if(str3[0].equals("stone")){//石化
						str2 = Gm.DEFAULT_MESAGE.get("BE_STONED");
					}else if(str3[0].equals("faint")){//気絶
						str2 = Gm.DEFAULT_MESAGE.get("CAST_FAINTED");
					}else if(str3[0].equals("silence")){//沈黙
						str2 = Gm.DEFAULT_MESAGE.get("CAST_SILENCE");
					}else if(str3[0].equals("notSilence")){//沈黙通じず
						str2 = Gm.DEFAULT_MESAGE.get("CAST_SILENCE_NOT");
					}else if(str3[0].equals("resist")){//抵抗
						str2 = Gm.DEFAULT_MESAGE.get("CAST_RESIST");
					}else if(str3[0].equals("poison")){//毒
						str2 = Gm.DEFAULT_MESAGE.get("BE_POISONED");
					}else if(str3[0].equals("none")){//何も起こらない
						str2 = Gm.DEFAULT_MESAGE.get("CAST_NO_WORK");
					}else if(str3[0].equals("dead")){//死亡
						str2 = Gm.DEFAULT_MESAGE.get("KILLED");
					}else if(str3[0].equals("breathCancel")){//ブレスキャンセル
						str2 = Gm.DEFAULT_MESAGE.get("BREATH_CANCEL");
					}else if(str3[0].equals("mpDamage")){//ＭＰ損害
						str2 = Gm.DEFAULT_MESAGE.get("MP_DAMAGE");
					}else if(str3[0].equals("damage")){//パーティのダメージ処理
						//効果音
						Gm.SOUND.sePlay("hit");

						message = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");
						StringBuffer sb = new StringBuffer(Gm.replaceStr(message,"\\[damage\\]",str3[1]));
						if(TargetCount2+1 < str5.length){
							if(str5[TargetCount2+1].equals("dead")){
								TargetCount2 ++;
								sb.append("<br>");
								sb.append(Gm.DEFAULT_MESAGE.get("KILLED"));
							}
						}

						str2 = sb.toString();
					}

					// Target codes below 40 name a monster group by the tens digit, 40 to 49 a
					// party position.
					tc = Integer.parseInt(str5[0]);

					if(tc < 40){
						int t = (tc - tc % 10)/10;
						str2 = Gm.replaceStr(str2,"\\[name\\]",getMonsterName(Mon));
						str2 = Gm.replaceStr(str2,"\\[target\\]",getMonsterName(t));
					}else if(tc < 50){
						int pcNum = Party.getMember(tc-40);
						str2 = Gm.replaceStr(str2,"\\[name\\]",getMonsterName(Mon));
						str2 = Gm.replaceStr(str2,"\\[target\\]",Gm.PC[pcNum].getName());
					}
				}
				addTurnComment(str2);

				if(TurnCount>-1){
					TargetCount2++;
					if (TargetCount2 >= str5.length){
						TargetCount++;
						TargetCount2 = 1;
						if (TargetCount >= str4.length){
							TurnCount=-1;//カウント
						}else if(str4[TargetCount].equals("annihilate")){//中止処理（メーア転送用）
							TurnCount=-1;//カウントリセット
						}else{
							TurnCount++;
						}
					}else{
						TurnCount++;
					}
				}
			}

		}else if(action == 4){//逃げる
			message = Gm.DEFAULT_MESAGE.get("FLEE");
			message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));

			//戦闘結果部分へそれぞれの文を追加
			addTurnComment(message);

			// Fleeing is booked like a death, with live count decremented and hp 0, but gives no
			// experience.
			MonsterNum[Mon]--;

			mm.setValue("hp",0);

			TurnCount = -1;		//ターンカウントリセット

		}else if(action == 5){//仲間を呼ぶ
			if(TurnCount==0){//呼ぶ
				//モンスターメッセージの取得
				message = Gm.DEFAULT_MESAGE.get("CALL");

				//文字列中の置き換え
				message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));

				//戦闘結果部分へそれぞれの文を追加
				addTurnComment(message);

				TurnCount++;
			}else{
				boolean sRUSS = false;
				// Calling needs fewer than 9 in the group and a passing CALL_PROB roll.
				if(MonsterNum[Mon] < 9){
					formula = replaceAverageLv(Gm.CALL_PROB,2);
					int call = Gm.monsterCalculation(formula,m);
					if(call >= Gm.dice(1,100)){
						sRUSS = true;
						MonsterNum[Mon]++;
						int m2 = getNextMonster();
						int n = mm.getValue("silence");
						// The new instance uses the caller's data and receives the caller's
						// "silence" value as create's second argument.
						Gm.MONSTER[m2].create(SetMonster[Mon],n);

						// It takes the first empty or dead cell of the row.
						for(int i=0;i<9;i++){
							if(Monster[Mon][i] < 0 ){
								Monster[Mon][i] = m2;
								break;
							}else{
								int m3 = Monster[Mon][i];
								if(Gm.MONSTER[m3].getValue("hp") < 1){
									Monster[Mon][i] = m2;
									break;
								}
							}
						}
					}
				}

				if(sRUSS){
					message = Gm.DEFAULT_MESAGE.get("CALL_APPEAR");
				}else{
					message = Gm.DEFAULT_MESAGE.get("CALL_NO_COME");
				}
				message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));

				//戦闘結果部分へそれぞれの文を追加
				addTurnComment(message);

				TurnCount=-1;//カウントリセット
			}
		}
	}


	/**
	 * バトル終了判定
	 *
	 * @return 1:パーティ全滅 2:モンスター全滅 0:戦闘継続
	 */
	private int battleEndCheck() {
		// 勝敗決定チェック
		int partyResult = 1;
		int memberNum = Party.getMemberNum();
		int member;

		// 1.パーティ全滅判定
		for (int i = 0; i < memberNum; i++) {
			member = Party.getMember(i);
			if(Gm.PC[member].getValue("state") < 2) {
				if(Gm.PC[member].getValue("asleep") > -1) {
					partyResult = 0;
					break;
				}
			}
		}

		// 1.パーティ全滅
		if(partyResult > 0) {
			return partyResult;
		}

		// 2.モンスター全滅判定
		int monsterResult = 2;
		// Returns 2 when every group's live count is 0, otherwise 0.
		int length = MonsterNum.length;
		for (int i = 0; i < length; i++) {
			if(MonsterNum[i] > 0) {
				monsterResult = 0;
				break;
			}
		}

		// 2.モンスター全滅
		if(monsterResult > 0) {
			return monsterResult;
		}

		return 0;
	}

	/**
	 * コメントを追加します。
	 * 「<br>」で区切り、54文字に合わせた文字列をそれぞれ追加します。
	 *
	 */
	private void addTurnComment(String comment) {
		MainPanel mp = Gm.FRAME.MP;

		String comment2;

		// Each "<br>"-separated piece becomes its own log line fitted to 54 columns, so merged
		// messages such as damage plus death take two lines.
		for (String string : comment.split("<br>")) {
			comment2 = mp.strLengthFitBack(string, 54);
			TurnComment.add(comment2);
		}
	}

	/**
	 * モンスター名を取得します。
	 * 確認済みかどうかで取得する名前が変わります。
	 */
	private String getMonsterName(int number) {
		String s = "";

		// Uses the group's first instance, so the group must still have one in cell 0.
		if (Decided[number]) {
			s = Gm.MONSTER[Monster[number][0]].getValueStr("name", 1);
		} else {
			s = Gm.MONSTER[Monster[number][0]].getValueStr("name", 0);
		}

		return s;
	}

	/**
	 * バトルログの表示文字列を取得します。
	 * TurnCommentの最後から5つの文字列を取得します。
	 */
	private String battleMessage() {
		// Always returns exactly five lines: the newest five entries, or the entries padded with "
		// " lines. With 7 entries it shows entries 2 to 6.
		String[] message = new String[5];
		int size = TurnComment.size();

		// 表示
		if (size < 5) {
			for (int j = 0, length = message.length; j < length; j++) {
				if (j < size) {
					message[j] = TurnComment.get(j);
				} else {
					// 空欄を入れる
					message[j] = " ";
				}
			}
		} else {
			int number = 0;
			for (int j = size - 5; j < size; j++) {
				message[number] = TurnComment.get(j);
				number++;
			}
		}

		StringBuffer message2 = new StringBuffer("");

		// 変数へ格納
		for (int j = 0, length = message.length; j < length; j++) {
			if (j > 0) {
				message2.append("<br>");
			}
			message2.append(message[j]);
		}

		return message2.toString();
	}

	/**
	 * バトル終了後の後始末です。
	 * 併せてパーティ状態の更新も行っています。
	 *
	 * @param mode
	 * <b>"run"</b>:逃走(エスケープ)<br>
	 * <b>"teleport"</b>:テレポート<br>
	 * その他:バトルクリア
	 */
	private void returnDungeon(String mode) {
		// Leaves the battle screen and puts the party back. "run" returns to the dungeon's
		// previous coordinates, any other mode marks the room at the party's position as cleared,
		// and "teleport" moves through DUNGEON.move while the rest save and redraw the dungeon
		// view.
		MainPanel mp = Gm.FRAME.MP;

		// 各変数リセット
		BattleMode = false;
		mp.clear("textAll");
		mp.clear("partyStatus");
		mp.clear("cg");
		mp.setValueBoolean("viewCg", false);
		mp.bgSet("dungeon", "");

		//
		// パーティ状態整理
		//

		// 戦闘パーティのリセット
		Party.reset();

		// パーティのチェック
		Party.check();

		// 並び順は維持
		Party.sortNoAction(PartyListStr);

		// 変化した座標を反映
		// 逃走してる場合は1つ前の座標に戻す
		if(mode.equals("run")) {
			int preX = Gm.DUNGEON.getValue("preX");
			int preY = Gm.DUNGEON.getValue("preY");
			Party.setValue("x", preX);
			Party.setValue("y", preY);
		} else {
			int x = Party.getValue("x");
			int y = Party.getValue("y");

			// Uses the floor where the fight began, even if a teleport changed the party's floor.
			int room = Gm.DUNGEON.getValue("monsterRoom", this.Floor, x, y);

			// 討伐チェック
			if (room > -1) {
				if (!Gm.DUNGEON.getValueBoolean("checkedMonsterRoom", room)) {
					Gm.DUNGEON.setValueBoolean("checkedMonsterRoom", room, true);
				}
			}
		}

		// パーティステータス再描画
		if (PartyStatus) {
			Party.statusSet();
		} else {
			mp.clear("partyStatus");
		}

		// 階層の曲変更
		String music = "";

		int floor = Party.getValue("floor");
		// Plays the floor's own track when the floor has one, otherwise the dungeon track.
		if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", floor)) {
			music = Gm.DUNGEON.getValueStr("floorMusic", floor);
		} else {
			music = Gm.DUNGEON.getValueStr("music");
		}

		Gm.SOUND.bgmPlay(music);

		//
		// 移動処理
		//

		// テレポートの場合
		if(mode.equals("teleport")) {
			// 移動
			Gm.DUNGEON.move("none");
		}

		// バトルクリア・逃走の場合
		else {
			Gm.save("Battle end (It returns to the dungeon)");
			Gm.DUNGEON.viewSet();

			mp.repaint();

		}
	}

	/**
	 * 所持アイテムを設定します。
	 * アイテム名は「所持確率<>アイテムNo」の書式で「<+>」区切りの文字列です。
	 *
	 */
	private void setBoxItem() {
		StringBuffer setItem = new StringBuffer("");

		// モンスターの個性により異なる
		String[] items = Gm.MONSTER_DATA[FirstMonster].HAVE_ITEM.split("<\\+>");
		for(int i = 0, length = items.length; i < length; i++) {
			String[] data = items[i].split("<>");

			// 所持しておく確率
			int probability = Integer.parseInt(data[0]);
			if(Gm.DEBUG && Gm.FRAME.DebugView) {
				System.out.println("item" + (i + 1) + " possession rate: " + probability + "%");
			}

			// 確率判定
			if(probability >= Gm.dice(1, 100)) {
				// アイテム確定
				String itemNum = Gm.getCmNum(data[1]);
				String[] itemNums = itemNum.split(",");

				// 複数のアイテム番号が回された時にランダムで取得する
				int index = Gm.dice(1, itemNums.length) - 1;

				if(setItem.toString().equals("")) {
					setItem.append(itemNums[index]);
				} else {
					setItem.append(",");
					setItem.append(itemNums[index]);
				}
			}
		}

		HaveItem = setItem.toString();
	}


  /**
   * Draws one battle screen and its input for the given mode: start, command, turnPreparation,
   * turn, win, box or trapWork. It usually finishes by registering a follow-up string for
   * selectAction or opening a menu, and select sets the initial cursor where a menu is shown.
   */
  public void battle( String mode, int select )
  {
    MainPanel MP = Gm.FRAME.MP;
    

    if ( mode.equals("start") )
    {
      GetExp = 0L;
      // Normal and friendly openings begin at round 1; preemptive and surprise openings begin at
      // round 0, where monsters cast only if SPELL_CAN_BE_USED.
      if ( Start < 2 ) { TurnNum = 1; }
      else { TurnNum = 0; }

      Gm.SOUND.bgmStop();
      MP.clear("aLine");
      MP.clear("textAll");
      MP.clear("textTopAll");

      Gm.SOUND.sePlay("battleStart");

      StringBuffer buf = new StringBuffer( Gm.DEFAULT_MESAGE.get("ENCOUNTER") );
      buf.append("<>center<>5<>-1");

      MP.set("text", buf.toString() );
      // "battle<>start,0,0,0" brings the next key press to selectAction("start").
      MP.set("keyInputWait", "battle<>start,0,0,0" );
    }
    else if ( mode.equals( "command" ) )
    /* コマンド選択 */
    {
      Party.statusSet();

      SelStr = new ArrayList<>();
      MP.clear("textAll");
      MP.set("text", MonsterListStr + "<>center<>-2<>-1");

      int partyNum  = Party.getMemberNum();
      int activePcNum = -1;
      int possibleToActivePcNum = -1;

      // Finds the first member who can act and has no command yet (action slot 0 is -1), and also
      // remembers the first member who can act at all.
      for ( int i = 0; i < partyNum; i++ )
      {
        int getMember = Party.getMember( i );
        if ( Gm.PC[getMember].possibleToAction() )
        {
          if ( possibleToActivePcNum == -1 ) { possibleToActivePcNum = i; } // 最初の行動可能なメンバー

          if ( Gm.PC[getMember].getValue("action", 0) == -1 )
          {
            activePcNum = i;  // 行動選択可能なメンバー
            break;
          }
        }
      }
      // When every able member has a command, the fight or back prompt appears; if nobody has one,
      // there is nothing to confirm and the round begins.
      if ( activePcNum < 0 ) // 全体の行動が選択し終わっていた場合
      {
        for ( int i = 0; i < partyNum; i++ )
        {
          int getMember = Party.getMember( i );
          if ( Gm.PC[getMember].getValue("action", 0) > -1 )
          {
            activePcNum = i; // コマンド選択しなおす場合
            break;
          }
        }
        if ( activePcNum < 0 ) { this.battle( "turnPreparation",0 ); return; } // 終了の場合
        else // 選択終了の確認
        {
          StringBuffer buf = new StringBuffer( Gm.DEFAULT_MESAGE.get("ARE_YOU_OK") );
          buf.append("<>center<>4<>-1");
          MP.set("text", buf.toString() );

          String[] yn = new String[2];
          yn[0] = Gm.DEFAULT_MESAGE.get("BATTLE_SELECT_FIGHT");
          yn[1] = Gm.DEFAULT_MESAGE.get("BATTLE_BACK");

          MP.selectSet("battle", yn, 0, 0, 7, 0, "center" );
          MP.set("select", "commandSelectEnd" );
          MP.repaint();
        }
        return;
      }

      PcNum = (byte)activePcNum; // 行動選択メンバー
      Pc    = (byte)Party.getMember( PcNum ); // 行動選択メンバーをPCモデルと紐づけ
      PreSel = new ArrayList<>(); // 選択したコマンド
      SelStack = new ArrayList<>(); // 選択可能なコマンド

      // A hidden member with state 0 gets ambush instead of fight; otherwise fight requires a
      // range above 0 for the member's rank.
      if ( Gm.PC[Pc].getValueBoolean("hide") && Gm.PC[Pc].getValue("state") == 0 )
      {
        SelStack.add( 2 );
      }
      else
      {
        if ( Party.frontRankCheck( PcNum ) )
        {
          if ( Gm.PC[Pc].getValue("range", 0) > 0 ) { SelStack.add( 0 ); }
        }
        else
        {
          if ( Gm.PC[Pc].getValue("range", 1) > 0 ) { SelStack.add( 0 ); }
        }
      }

      // Command codes: 0 fight, 1 hide, 2 ambush, 3 breath, 4 parry, 5 item, 6 spell, 7 dispel, 8
      // run, 9 back; SelStack keeps the codes behind the visible rows.
      if ( Gm.PC[Pc].getValue("thiefLv") > 0 &&
           ! Gm.PC[Pc].getValueBoolean("hide") &&
           Gm.PC[Pc].getValue("state") == 0 ) { SelStack.add( 1 ); }

      // Breath needs a "breathNum" above 0 or -1.
      if ( Gm.PC[Pc].getValue("breath") > 0 &&
           (Gm.PC[Pc].getValue("breathNum") > 0 || Gm.PC[Pc].getValue("breathNum") == -1) &&
           Gm.PC[Pc].getValue("noBreath") == 0 ) { SelStack.add( 3 ); }

      SelStack.add( 4 );

      String nowSpace = Gm.DUNGEON.getNowSpace();
      if ( Gm.PC[Pc].haveItemBattle() > 0 &&
           Gm.PC[Pc].getValue("noBreath") == 0 &&
           ! nowSpace.equals("c,1") &&
           ! nowSpace.equals("c,2") ) { SelStack.add( 5 ); }

      // Spells are not offered in the spaces "c,0" and "c,2"; items are not offered in "c,1" and
      // "c,2".
      if ( Gm.PC[Pc].spellMaster() &&
           Gm.PC[Pc].getValue("state") == 0 &&
           Gm.PC[Pc].getValue("silence") == 0 &&
           ! Gm.PC[Pc].getValueBoolean("sealSpell") &&
           (this.Start == 0 || Gm.SPELL_CAN_BE_USED) &&
           Gm.PC[Pc].getValue("noBreath") == 0 &&
           ! nowSpace.equals("c,0") &&
           ! nowSpace.equals("c,2") ) { SelStack.add( 6 ); }

      int pcLevel                  = Gm.PC[Pc].getValue("level");
      int pcClassDispelllv         = Gm.PC[Pc].getValue("pcClass");
      int pcClassDispelllvArraySum = Gm.CLASS_DISPELL_LV[pcClassDispelllv];

      // Dispel appears when the class's CLASS_DISPELL_LV is positive and the member has reached
      // it.
      if ( pcClassDispelllvArraySum > 0 && pcLevel >= pcClassDispelllvArraySum &&
           Gm.PC[Pc].getValue("noBreath") == 0 ) { SelStack.add( 7 ); }

      SelStack.add( 8 );

      // Back is offered to everyone after the first able member; that member's turn clears the
      // undo history instead.
      if ( PcNum > possibleToActivePcNum ) { SelStack.add( 9 ); }
      else { PrePc = new ArrayList<>(); }

      StringBuffer buf = new StringBuffer( MP.strLengthFitBack(Gm.PC[Pc].getName(), 20) );
      buf.append("<>185<>3<>-1");

      MP.set( "text", buf.toString() );

      String[] str = new String[ SelStack.size() ];
      StringBuffer commandSelectStr = new StringBuffer("");
      int str_length = str.length;

      for ( int i = 0; i < str_length; i++ )
      {
        int CommandTemp = SelStack.get( i );
        if      ( CommandTemp == 0 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_FIGHT"); }
        else if ( CommandTemp == 1 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_HIDE"); }
        else if ( CommandTemp == 2 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_AMBUSH"); }
        else if ( CommandTemp == 3 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_BREATH"); }
        else if ( CommandTemp == 4 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_PARRY"); }
        else if ( CommandTemp == 5 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_ITEM"); }
        else if ( CommandTemp == 6 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_SPELL"); }
        else if ( CommandTemp == 7 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_DISPELL"); }
        else if ( CommandTemp == 8 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_RUN"); }
        else if ( CommandTemp == 9 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_BACK"); }

        if ( i > 0 ) { commandSelectStr.append("<br>"); }

        commandSelectStr.append( str[i] );
      }

      SelStr.add( commandSelectStr.toString() );

      MP.selectSet( "battle", str, select, 0, 6, 0, "240" );
      MP.set( "select", "command" );
    }
    else if ( mode.equals( "turnPreparation" ) ) { // 各ターン直前にモンスターの行動選択

      // FrontHide must be recomputed before monsters pick targets.
      FrontHide = frontHideCheck();

      int length = this.MonsterNum.length;
      for( int i = 0; i < length; i++ ) {

        if ( MonsterNum[i] >= 1 ) {

          for ( int j = 0; j < MonsterNum[i]; j++ ) {
            // Action slots and all eight getHeal flags are cleared for every live monster, so last
            // round's choices and heal claims do not carry over.
            for ( int z = 0; z < 3; z++ ) { Gm.MONSTER[Monster[i][j]].setValue( "action", z, -1 ); }
            for ( int r = 0; r < 8; r++ ) { Gm.MONSTER[Monster[i][j]].setValueBoolean( "getHeal", r, false ); }
          }
        }
      }

      int len = this.MonsterNum.length;
      for( int i = 0; i < len; i++ ) {

        if ( MonsterNum[i] >= 1 ) {
          for ( int j = 0; j < MonsterNum[i]; j++ )
          {
            // After a preemptive opening (Start 2) no monster gets an action, so all of them are
            // skipped this round.
            if ( this.Start != 2 && Gm.MONSTER[ this.Monster[i][j] ].possibleToAction() ) { this.monsterActionSet( i, j ); }
          }
        }
      }

      this.Start = 0;

      ArrayList<Integer> tempActionNumList = new ArrayList<>();

      String pcTurnOrder = Gm.replaceStr( Gm.TURN_ORDER, "my\\.", "pc." );

      int partyMember = Party.getMemberNum();

      for( int i = 0; i < partyMember; i++ ) {

        int getMember = Party.getMember( i );
        // Order keys are the TURN_ORDER roll times 100 plus the actor code: PCs use 40+position
        // and monsters group*10+slot. PC position 1 rolling 12 gives 1241, and group 0 slot 3
        // rolling 12 gives 1203.
        tempActionNumList.add( Gm.pcCalculation( pcTurnOrder, getMember ) * 100 + 40 + i );
      }

      String enemyTurnOrder = Gm.replaceStr( Gm.TURN_ORDER, "my\\.", "monster." );
      int monsterNumLength = this.MonsterNum.length;

      for( int i = 0; i < monsterNumLength; i++ ) {

        if ( this.MonsterNum[i] >= 1 ) {
          int monsterNumForLength = this.MonsterNum[i];

          for ( int j = 0; j < monsterNumForLength; j++ ) {

            tempActionNumList.add( Gm.monsterCalculation( enemyTurnOrder, this.Monster[i][j] ) * 100 + ( i * 10 + j ) );
          }
        }
      }

      int actionOrderListSize    = tempActionNumList.size();
      int[] tempRandomActionList = new int[ actionOrderListSize ];

      for ( int i = 0; i < actionOrderListSize; i++ ) { tempRandomActionList[i] = tempActionNumList.get( i ).intValue(); }

      Arrays.sort( tempRandomActionList );

      this.TurnAction = new ArrayList<>();

      // Sorting ascending and reading backwards puts the highest roll first, and among equal rolls
      // the higher code first, so PCs precede monsters; %100 recovers the code.
      for ( int i = ( tempRandomActionList.length - 1 ); i > -1; i-- ) { this.TurnAction.add( tempRandomActionList[i] % 100 ); }

      MP.clear("textAll");
      MP.clear("partyStatus");

      this.TurnCount = -1;
      this.Warp = 0;

      this.battle( "turn", 0 );
      return;
    }
    else if ( mode.equals( "turn" ) )
    {
      // When every actor has gone, the round closes: the counter rises, party healing effects
      // apply, and healingEffect starts with TurnCount -1.
      if ( TurnAction.size() < 1 ) // ターン終了
      {
        this.Start = 0;
        this.TurnNum++;
        if ( this.TurnNum > 99999 ) { this.TurnNum = 99999; }

        this.Party.healingEffect( true );

        this.TurnComment = new ArrayList<>();
        this.TurnCount = -1;

        this.selectAction( "healingEffect,0,0,0" );
        return;
      }

      this.SelSpell = false;
      int getTurnAction = this.TurnAction.get( 0 );
      this.TurnAction.remove( 0 );

      this.TurnComment = new ArrayList<>();

      MP.clear("textAll");

      if ( getTurnAction >= 50 ) // モンスター存在、NPC行動
      {
        this.PcNum = -2;
        this.Pc = (byte)(getTurnAction % 10);
        System.out.println("npcMonsterAction");
      }
      else if ( getTurnAction >= 40 ) // PC行動
      {
        this.PcNum = (byte)(getTurnAction % 10);
        this.Pc    = (byte)Party.getMember( this.PcNum );
        int count = Gm.PC[this.Pc].getValue( "action", 0 );

        // Members who cannot act or have no command are skipped by recursing to the next actor.
        if ( ! Gm.PC[this.Pc].possibleToAction() || count < 0 ) { this.battle( "turn", 0 ); return; }

        int percent;

        // A hidden member must pass a HIDING_KEEP_PROB roll against the first monster or is found,
        // which resets the command and shows only the discovery message; unhidden members pass
        // automatically.
        if ( Gm.PC[this.Pc].getValueBoolean("hide") )
        {
          int targetMonster = Monster[0][0];
          String tempHideKeepRate1 = Gm.replaceStr(Gm.HIDING_KEEP_PROB, "my\\.", "pc.");
          String hideKeepRate2     = Gm.replaceStr(tempHideKeepRate1, "target\\.", "monster.");
          percent = Gm.pcCalculation( hideKeepRate2, this.Pc, targetMonster );

          if ( Gm.DEBUG )
          {
            if ( Gm.FRAME.DebugView ) { System.out.println("[" + Gm.PC[this.Pc].getName() + "] hide continue rate: " + percent + "%"); }
          }
        }
        else { percent = 100; }

        if ( percent < Gm.dice( 1, 100 ) )
        {
          String str  = Gm.DEFAULT_MESAGE.get( "HIDING_FOUND" );
          String name = Gm.PC[this.Pc].getName();

          str = Gm.replaceStr( str, "\\[name\\]", name );

          this.addTurnComment( str );

          Gm.PC[this.Pc].setValueBoolean( "hide", false );
          Gm.PC[this.Pc].actionReset();
        }
        else if ( count == 0 || count == 2 || count == 7 )
        {
          // Targeted commands store 10+group; the value is reduced in place to the bare group, so
          // 11 becomes 1, and pcAction then reads the group directly.
          count = Gm.PC[this.Pc].getValue("action", 2);
          count -= 10;
          Gm.PC[this.Pc].setValue("action", 2, count);

          if ( this.MonsterNum[count] < 1 ) { this.battle( "turn", 0 ); return; }

          this.TurnCount = 0;
          pcAction();
        }
        else if ( count == 1 )
        {
          this.TurnCount = 0;
          this.pcAction();
        }
        else if ( count == 3 )
        {
          if ( Gm.PC[this.Pc].getValue("noBreath") != 0 ) { this.battle( "turn", 0 ); return; }

          int breathType = Gm.PC[this.Pc].getValue("breath");

          // Breath type 3 needs no group check; every breath use spends one "breathNum".
          if ( breathType == 3 )
          {
            int breathNum = Gm.PC[this.Pc].getValue("breathNum");
            Gm.PC[this.Pc].setValue("breathNum", breathNum - 1);

            this.TurnCount = 0;
            this.pcAction();
          }
          else
          {
            count = Gm.PC[this.Pc].getValue("action", 2);
            count -= 10;
            Gm.PC[this.Pc].setValue("action", 2, count);

            // 対象グループ全滅
            if ( this.MonsterNum[count] < 1 ) { this.battle( "turn", 0 ); return; }

            int breathNum = Gm.PC[this.Pc].getValue("breathNum");
            Gm.PC[this.Pc].setValue("breathNum", breathNum - 1);
            this.TurnCount = 0;
            this.pcAction();
          }
        }
        else if ( count == 5 || count == 6 )
        {
          if ( Gm.PC[this.Pc].getValue("noBreath") != 0 ) { this.battle( "turn", 0 ); return; }

          count = Gm.PC[this.Pc].getValue("action", 2);

          // Item and spell targets of 10 or more are groups and need a live group; smaller values
          // are party positions.
          if ( count >= 10 )
          {
            count -= 10;

            // 対象グループ全滅
            if ( this.MonsterNum[count] < 1 ) { this.battle( "turn", 0 ); return; }

            this.TurnCount = 0;
            this.pcAction();
          }
          else
          {
            this.TurnCount = 0;
            this.pcAction();
          }
        }
        else { this.battle( "turn", 0 ); return; }
      }
      else // モンスター行動
      {
        this.PcNum = -1;

        // Monster codes split into group and slot: 23 is group 2, slot 3.
        Mon = getTurnAction / 10;
        Pc  = (byte)( getTurnAction % 10 );

        int targetMember = this.Monster[Mon][Pc];
        int count = Gm.MONSTER[targetMember].getValue("action", 0);

        if ( !Gm.MONSTER[targetMember].possibleToAction() || count < 0 ) { this.battle( "turn", 0 ); return; }

        if ( count == 0 )
        {
          count = Gm.MONSTER[ targetMember ].getValue( "action", 2 );
          int targetPC = Party.getMember(count);

          // The stored party target must still have state 3 or lower and not be hidden, or the
          // attack is dropped.
          if ( Gm.PC[ targetPC ].getValue("state") > 3 || Gm.PC[targetPC].getValueBoolean("hide") ) {
            this.battle( "turn", 0 ); 
            return;
          }

          this.TurnCount = 0;
          this.monsterAction();
        }
        else if ( count == 4 || count == 5 || count == 1 )
        {
          // Breath and calling are blocked by "noBreath"; fleeing is not.
          if ( Gm.MONSTER[ targetMember ].getValue("noBreath") != 0 && ( count == 1 || count == 5 ) ) { this.battle( "turn", 0 ); return; }

          this.TurnCount = 0;
          this.monsterAction();
        }
        else if ( count == 3 )
        {
          if ( Gm.MONSTER[ targetMember ].getValue("noBreath") != 0 ) { this.battle( "turn", 0 ); return; }

          count = Gm.MONSTER[ targetMember ].getValue("action", 2);

          // Spell targets can be 10+group or 20+group*10+slot; the subtractions and division
          // reduce both to the group. 32 gives 22, then 12, then 1; 11 gives 1.
          if ( count >= 10 )
          {
            count -= 10;

            if ( count >= 10 )
            {
              count -= 10;
              count /= 10;
            }

            // 対象グループ全滅
            if ( MonsterNum[count] < 1 ) { this.battle( "turn", 0 ); return; }

            this.TurnCount = 0;
            this.monsterAction();
          }
          else
          {
            this.TurnCount = 0;
            this.monsterAction();
          }
        }
        else { this.battle( "turn", 0 ); return; }
      }

      StringBuffer buf = new StringBuffer( this.battleMessage() );
      buf.append("<>center<>-2<>-1");
      MP.set( "text", buf.toString() );

      // The log is shown after the first step; "battle<>turn" continues the action on the next key
      // press unless a choice menu took over.
      if ( ! this.SelSpell ) { MP.set( "keyInputWait", "battle<>turn,0,0,0" ); }
    }
    else if ( mode.equals( "win" ) ) // 勝利
    {
      // The battle's flag string is translated and applied before rewards.
      if ( ! this.Flag.equals("") )
      {
        Flag = Gm.replaceStr( Flag, "a", "," );
        Flag = Gm.replaceStr( Flag, "b", "<>" );
        Gm.controlFlag( Flag );
      }

      MP.clear("cg");

      Gm.SOUND.bgmStop();
      Gm.SOUND.sePlay("battleWin");

      Party.actionReset();

      int survivorNum = 0;
      int memberSize  = Party.getMemberNum();

      for ( int i = 0; i < memberSize; i++ )
      {
        int getMember = Party.getMember( i );
        Gm.PC[getMember].reset();
        Gm.PC[getMember].check();

        if ( Gm.PC[ getMember ].possibleToAction() ) { survivorNum++; }
      }

      this.TurnComment = new ArrayList<>();

      String getExpStr = Gm.DEFAULT_MESAGE.get("SURVIVOR_GOT_EXP");
      // Experience is split by integer division among members who can act after check(); 250 among
      // 3 gives 83 each.
      this.GetExp /= survivorNum;

      getExpStr = Gm.replaceStr( getExpStr, "\\[exp\\]", GameMode.numberFormat( GetExp ) );
      this.addTurnComment( getExpStr );

      for ( int i = 0; i < memberSize; i++ )
      {
        int getMember = Party.getMember( i );

        if ( Gm.PC[getMember].possibleToAction() )
        {
          long plusExp = Gm.PC[getMember].getValueLong("exp");
          plusExp += this.GetExp;
          Gm.PC[getMember].setValueLong( "exp", plusExp );
        }
      }

      StringBuffer buf = new StringBuffer( this.battleMessage() );
      buf.append("<>center<>-2<>-1");

      MP.set("text", buf.toString() );
      // "win" mode makes the next confirm or cancel key go through keyPress to
      // selectAction("win").
      this.Mode = "win";
    }
    else if ( mode.equals( "box" ) ) // 宝箱発見
    {
      MP.clear("textAll");
      MP.clear("partyStatus");

      String chestText = Gm.DEFAULT_MESAGE.get("CHEST");

      StringBuffer buf = new StringBuffer( MP.strLengthFitCenter(chestText, 54) );
      buf.append("<br> <>center<>-2<>-1");

      MP.set( "text", buf.toString() );

      this.PreSel   = new ArrayList<>();
      this.SelStack = new ArrayList<>(); // 選択可能なコマンド

      // Chest command codes: 0 inspect, 1 disarm, 2 spell, 3 item, 4 open, 5 leave; spell is
      // hidden in "c,0" and "c,2" and item in "c,1" and "c,2".
      this.SelStack.add( 0 );
      this.SelStack.add( 1 );

      String spaceNameForBox = Gm.DUNGEON.getNowSpace();

      if ( Party.boxSpell() > -1 && spaceNameForBox.equals("c,0") == false && spaceNameForBox.equals("c,2") == false )
      { // 呪文解除可能LV
        this.SelStack.add(2);
      }

      if ( Party.boxItem() > -1 && spaceNameForBox.equals("c,1") == false && spaceNameForBox.equals("c,2") == false )
      {
        this.SelStack.add(3);
      }

      this.SelStack.add(4);
      this.SelStack.add(5);

      String str[] = new String[ SelStack.size() ];

      int str_length = str.length;
      for ( int i = 0; i < str_length; i++ )
      {
        int selectStack = SelStack.get(i);

        if      ( selectStack == 0 ) { str[i] = Gm.DEFAULT_MESAGE.get("CHEST_INSPECT"); }
        else if ( selectStack == 1 ) { str[i] = Gm.DEFAULT_MESAGE.get("CHEST_DISARM"); }
        else if ( selectStack == 2 ) { str[i] = Gm.DEFAULT_MESAGE.get("CAST"); }
        else if ( selectStack == 3 ) { str[i] = Gm.DEFAULT_MESAGE.get("ITEM"); }
        else if ( selectStack == 4 ) { str[i] = Gm.DEFAULT_MESAGE.get("CHEST_OPEN"); }
        else if ( selectStack == 5 ) { str[i] = Gm.DEFAULT_MESAGE.get("CHEST_LEAVE"); }
      }

      MP.selectSet( "battle", str, select, 0, 2, 0, "220" );
      MP.set( "select", "boxCommand" );
    }
    else if ( mode.equals( "trapWork" ) ) // 罠作動
    {
      MP.clear("textAll");
      MP.clear("partyStatus");

      String trapText = Gm.DEFAULT_MESAGE.get("TRAP_TRIGGERED");

      StringBuffer buf = new StringBuffer(" <br>");
      buf.append( MP.strLengthFitCenter(trapText, 54) );
      buf.append("<>center<>-2<>-1");

      MP.set( "text", buf.toString() );
      // The next key press runs selectAction("trapWork").
      MP.set( "keyInputWait", "battle<>trapWork,0,0,0" );
    }

    MP.repaint();
  }
 

	/**
	 * Dispatcher for every menu answer and key-wait follow-up, driven by strings
	 * "name,number[,x,y]". number is usually the chosen row, where negative means cancel. Most
	 * branches end by calling battle, another selectAction step, or by registering the next wait
	 * string.
	 */
	public void selectAction(String selectStrVal) {
		MainPanel panel = Gm.FRAME.MP;
		String[] selectAry = selectStrVal.split(",");
		String selectStr = selectAry[0];
		int selectNum = Integer.parseInt(selectAry[1]);
		int x = -1, y = -1;
		if (selectAry.length > 2) {
			x = Integer.parseInt(selectAry[2]);
			y = Integer.parseInt(selectAry[3]);
		}

		if (selectStr.equals("start")) {
			panel.clear("text");
			panel.bgSet("none", "");
			// Friendly groups offer fight or leave, with the cursor on leave when
			// Party.checkAlignment() returns 0.
			if (Start == 1) {
				//Friendly start
				String mesTmp = Gm.DEFAULT_MESAGE.get("FRIENDLY_GROUP"), monsterName;
				if (Decided[0]) monsterName = Gm.MONSTER[Monster[0][0]].getValueStr("name", 1);
				else monsterName = Gm.MONSTER[Monster[0][0]].getValueStr("name", 0);
				mesTmp = Gm.replaceStr(mesTmp, "\\[monster\\]", monsterName);
				StringBuffer mesBuf = new StringBuffer(mesTmp);
				mesBuf.append("<>center<>4<>-1");
				panel.set("text", mesBuf.toString());
				String[] selAry = {Gm.DEFAULT_MESAGE.get("BATTLE_SELECT_FIGHT") ,Gm.DEFAULT_MESAGE.get("FRIENDLY_LEAVE")};
				int cursor;
				if (Party.checkAlignment() == 0) cursor = 1;
				else cursor = 0;
				panel.selectSet("battle", selAry, cursor, 0, 8, 0, "center");
				panel.set("select", "friendship");
			} else if (Start == 2) {
				//the monsters are surprised
				String mesTmp = Gm.DEFAULT_MESAGE.get("SURPRISED_MONSTER");
				panel.set("text", mesTmp + "<>center<>5<>-1");
				panel.set("keyInputWait", "battle<>toCommand,0,0,0");
			} else if (Start == 3) {
				//the party is surprised
				String mesTmp = Gm.DEFAULT_MESAGE.get("SURPRISED_YOU");
				panel.set("text", mesTmp + "<>center<>5<>-1");
				panel.set("keyInputWait", "battle<>toMonsterCommand,0,0,0");
			} else {
				// A normal opening goes straight to command input with music and monster list set
				// up.
				bgmStart();
				setMonsterList();
				Party.sortNoAction(PartyListStr);
				battle("command", 0);
				return;
			}

		} else if (selectStr.equals("healingEffect")) {	//Effect of healing
			// One visible HP change is shown per key press: TurnCount walks party positions 0 to
			// 8, then codes 10 and up for monsters, and each pass resumes after the last one
			// handled.
			int comFlag = -1, heal = 0, pc = 0, count = 9;
			if (TurnCount < count) {
				int pNum = Party.getMemberNum();
				for (int i = TurnCount + 1; i < pNum; i++) {
					TurnCount++;
					pc = Party.getMember(i);
					//HP recovery
					heal = Gm.PC[pc].getValue("hpPlus");
					//Damage by continuous effect
					int length = Gm.PC[pc].getLength("cdTurn");
					// ii indexes the current lasting effect and advances only when the effect is
					// kept, so after a removal the same index is read again; ii2 counts the
					// effects examined.
					for (int ii = 0, ii2 = 0; ii2 < length; ii2++) {
						String cdVal = Gm.PC[pc].getValueStr("cdValue", ii); //Calculation formula
						int dmg;
						if (cdVal.indexOf("pc2") > -1) dmg = Gm.pcCalculation(cdVal, -1, pc); //Monster operating
						else dmg = Gm.pcCalculation(cdVal, pc); //PC Operation
						// Each lasting effect is clamped to plus or minus 9999, scaled by
						// SPELL_RESIST against a resisted attribute, and halved by a passing
						// resist roll.
						if (dmg < -9999) dmg = -9999;
						else if (dmg > 9999) dmg = 9999;
						int cdAttribute = Gm.PC[pc].getValue("cdAttribute", ii);
						//Resistance judgment
						if (Gm.PC[pc].getValueBoolean("resist", cdAttribute) && dmg > 0)dmg = (int)Math.ceil(dmg * Gm.SPELL_RESIST);
						//Resistance correction by parry
						int resist = Gm.PC[pc].getValue("srPlus");
						if(Gm.PC[pc].getValue("action", 0) == 4) {
							//parry
							String sr = Gm.PARRY_RESIST;
							sr = Gm.replaceStr(sr, "my\\.", "pc.");
							resist += Gm.pcCalculation(sr, pc);
						}
						//Calculation of the possibility of reduction
						String cdResist = Gm.PC[pc].getValueStr("cdResist", ii);
						cdResist = Gm.replaceStr(cdResist, "plus", String.valueOf(resist));
						int sr;
						if (cdResist.indexOf("pc2") > -1) sr = Gm.pcCalculation(cdResist, -1, pc); //Monster operating
						else sr = Gm.pcCalculation(cdResist, pc); //PC Operation
						//Judgment
						if (sr >= Gm.dice(1, 100)) dmg = (int)Math.ceil(dmg / 2.0d);
						//Total
						heal += dmg * -1;
						//decrement of effect turn
						int turn = Gm.PC[pc].getValue("cdTurn", ii);
						// A remaining turn count of 0 removes the effect, positive counts
						// decrease, and negative counts never expire.
						if (turn == 0) { //Eliminate the effect
							Gm.PC[pc].removeValue("cdAttribute", ii);
							Gm.PC[pc].removeValue("cdTurn", ii);
							Gm.PC[pc].removeValue("cdValue", ii);
							Gm.PC[pc].removeValue("cdResist", ii);
						} else {
							if (turn > 0) {
								turn--;
								Gm.PC[pc].setValue("cdTurn", ii, turn);
							}
							ii++;
						}
					}
					if (heal < -99999) heal = -99999;
					else if (heal > 99999) heal = 99999;
					// Members with state above 3 or no net change are skipped; at full HP only a
					// net loss is applied.
					if (Gm.PC[pc].getValue("state") > 3 || heal == 0) continue;
					if (Gm.PC[pc].getValue("hp") != Gm.PC[pc].getValue("hpMax")) {
						Gm.PC[pc].hpPlus(heal);
						if (Gm.PC[pc].getValue("hp") == Gm.PC[pc].getValue("hpMax")) comFlag = 0;
						else {
							if (heal > 0) comFlag = 1;
							else comFlag = 2;
						}
						// Stops after the first visible change so it gets its own message.
						break;
					} else if (heal < 0)  {
						Gm.PC[pc].hpPlus(heal);
						comFlag = 2;
						break;
					}
				}
				if (comFlag > -1) {
					//heal
					String mesTmp;
					if (comFlag == 0) {
						Gm.SOUND.sePlay("heal");
						mesTmp = Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE");
					} else if (comFlag == 1) {
						Gm.SOUND.sePlay("heal");
						mesTmp = Gm.DEFAULT_MESAGE.get("CAST_HEALED");
						mesTmp = Gm.replaceStr(mesTmp, "\\[value\\]", String.valueOf(heal));
					} else {
						Gm.PC[pc].damageAsleep();
						Gm.SOUND.sePlay("hit"); //effect sound
						mesTmp = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");
						mesTmp = Gm.replaceStr(mesTmp, "\\[damage\\]", String.valueOf(heal * -1));
					}
					if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.PC[pc].getName() + "] HP: " + Gm.PC[pc].getValue("hp") + "/" + Gm.PC[pc].getValue("hpMax"));
					StringBuffer resultMesBuf = new StringBuffer(mesTmp);
					if (Gm.PC[pc].getValue("state") > 3) {
						//Defeat
						resultMesBuf.append("<br>");
						resultMesBuf.append(Gm.DEFAULT_MESAGE.get("KILLED"));
					}
					String name = Gm.PC[pc].getName();
					mesTmp = Gm.replaceStr(resultMesBuf.toString(), "\\[target\\]", name);
					addTurnComment(mesTmp);	//add comment of effect
				} else {
					// With no party change left, a wipe ends the battle; otherwise the cursor
					// jumps to 9 so the monster pass starts at code 10.
					int flag = battleEndCheck();
					if (flag == 1) {
						BattleMode = false;
						panel.setValueBoolean("viewCg", false);
						Party.actionReset(); //action reset
						Party.reset(); //parameter reset
						Gm.DUNGEON.annihilateProcessing(); //the party is annihilated
						return;
					} else TurnCount = 9;
				}
			}

			//Monster side
			if (TurnCount > 8) {
				comFlag = -1;
				heal = 0;
				int monster = 0, group = 0, warriorNum, warrior = 0;
				// Monster codes run from 10 to 49; code i gives group (i-10)/10 and slot
				// (i-10)%10, so 23 is group 1, slot 3. Slot 9 does not exist and is skipped.
				count = MonsterNum.length * 10 + 10;
				for (int i = TurnCount + 1; i < count; i++) {
					TurnCount++;
					warriorNum = i - 10;
					warrior = warriorNum % 10;
					group = warriorNum / 10;
					if (warrior >= 9) continue; //a group holds nine monsters
					monster = Monster[group][warrior];
					if (monster < 0 || Gm.MONSTER[monster].getValue("hp") < 1) continue;
					Gm.MONSTER[monster].healingEffect(false);
					int setMonster = Gm.MONSTER[monster].getValue("setMonster");
					heal = Gm.MONSTER_DATA[setMonster].HEALING;
					heal += Gm.MONSTER[monster].getValue("healPlus");
					// Monsters combine HEALING, "healPlus" and minus their poison before lasting
					// effects.
					heal += Gm.MONSTER[monster].getValue("poison") * -1; //Poison damage
					if (heal < -99999) heal = -99999;
					else if (heal > 99999) heal = 99999;
					//Damage by continuous Effect
					int length = Gm.MONSTER[monster].getLength("cdTurn");
					for (int ii = 0, ii2 = 0; ii2 < length; ii2++) {
						String cdVal = Gm.MONSTER[monster].getValueStr("cdValue", ii); //Calculation formula
						int dmg;
						// Lasting effects use the same walk as for members, with weakness
						// multiplying by SPELL_WEAK and parry meaning action 2.
						if (cdVal.indexOf("monster2") > -1) dmg = Gm.monsterCalculation(cdVal, -1, monster); //Monster operating
						else dmg = Gm.monsterCalculation(cdVal, monster); //PC Operation
						if (dmg < -9999) dmg = -9999;
						else if (dmg > 9999) dmg = 9999;
						String cdAttribute = String.valueOf(Gm.MONSTER[monster].getValue("cdAttribute", ii));
						//Resist judgment
						if (Gm.MONSTER_DATA[setMonster].RESIST.indexOf(cdAttribute) > -1 &&
								Gm.MONSTER_DATA[setMonster].WEAK_POINT.indexOf(cdAttribute) == -1 && dmg > 0)
							dmg = (int)Math.ceil(dmg * Gm.SPELL_RESIST);
						else if (Gm.MONSTER_DATA[setMonster].RESIST.indexOf(cdAttribute) == -1 &&
								Gm.MONSTER_DATA[setMonster].WEAK_POINT.indexOf(cdAttribute) > -1 && dmg > 0)
							dmg = (int)Math.ceil(dmg * Gm.SPELL_WEAK);
						//Resistance correction by parry
						int resist = Gm.MONSTER[monster].getValue("srPlus");
						if(Gm.MONSTER[monster].getValue("action", 0) == 2) {
							//parry
							String sr = Gm.PARRY_RESIST;
							sr = Gm.replaceStr(sr, "my\\.", "monster.");
							resist += Gm.monsterCalculation(sr, monster);
						}
						//Calculation of the possibility of reduction
						String cdResist = Gm.MONSTER[monster].getValueStr("cdResist", ii);
						cdResist = Gm.replaceStr(cdResist, "plus", String.valueOf(resist));
						int rest;
						if (cdResist.indexOf("monster2") > -1) rest = Gm.monsterCalculation(cdResist, -1, monster); //Monster Operation
						else rest = Gm.monsterCalculation(cdResist, monster); //PC Operation
						//Judging
						if (rest >= Gm.dice(1, 100)) dmg = (int)Math.ceil(dmg / 2.0d);
						//Total
						heal += dmg * -1;
						//decrement of continuous effect
						int turn = Gm.MONSTER[monster].getValue("cdTurn", ii);
						if (turn == 0) {
							//Eliminate the effect
							Gm.MONSTER[monster].removeValue("cdAttribute", ii);
							Gm.MONSTER[monster].removeValue("cdTurn", ii);
							Gm.MONSTER[monster].removeValue("cdValue", ii);
							Gm.MONSTER[monster].removeValue("cdResist", ii);
						} else {
							if (turn > 0) {
								turn--;
								Gm.MONSTER[monster].setValue("cdTurn", ii, turn);
							}
							ii++;
						}
					}
					if (heal < -99999) heal = -99999;
					else if (heal > 99999) heal = 99999;
					// Invincible monsters never take net damage from these effects.
					if (Gm.MONSTER_DATA[setMonster].INVINCIBILITY && heal < 0) heal = 0;
					if (Gm.MONSTER[monster].getValue("hp") < 1 || heal == 0) continue;
					if (Gm.MONSTER[monster].getValue("hp") != Gm.MONSTER[monster].getValue("hpMax")) {
						Gm.MONSTER[monster].hpPlus(heal);
						if (Gm.MONSTER[monster].getValue("hp") == Gm.MONSTER[monster].getValue("hpMax")) comFlag = 0;
						else {
							if (heal > 0) comFlag = 1;
							else comFlag = 2;
						}
						break;
					} else if (heal < 0) {
						Gm.MONSTER[monster].hpPlus(heal);
						comFlag = 2;
						break;
					}
				}
				if (comFlag > -1) {
					//heal
					String mesTmp;
					if (comFlag == 0) {
						Gm.SOUND.sePlay("heal");
						mesTmp = Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE");
					} else if (comFlag == 1) {
						Gm.SOUND.sePlay("heal");
						mesTmp = Gm.DEFAULT_MESAGE.get("CAST_HEALED");
						mesTmp = Gm.replaceStr(mesTmp, "\\[value\\]", String.valueOf(heal));						
					} else {
						Gm.MONSTER[monster].healingEffect(true);
						Gm.SOUND.sePlay("hit"); //effect sound
						mesTmp = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");
						mesTmp = Gm.replaceStr(mesTmp, "\\[damage\\]", String.valueOf(heal * -1));		
					}
					if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[monster].getValueStr("name", 1) + " (" + warrior + ")] HP: " + Gm.MONSTER[monster].getValue("hp") + "/" + Gm.MONSTER[monster].getValue("hpMax"));
					StringBuffer resultMesBuf = new StringBuffer(mesTmp);
					// A monster killed here is counted and gives experience, but no member gets
					// "marks".
					if (Gm.MONSTER[monster].getValue("hp") < 1) {
						//Defeat
						MonsterNum[group]--;
						GetExp += Gm.MONSTER[monster].getValueLong("exp");
						resultMesBuf.append("<br>");
						resultMesBuf.append(Gm.DEFAULT_MESAGE.get("KILLED"));
					}
					String name = getMonsterName(group);
					mesTmp = Gm.replaceStr(resultMesBuf.toString(), "\\[target\\]", name);
					addTurnComment(mesTmp); //add comment of effect
				} else {
					int flag = battleEndCheck();
					// With nothing left to show, a monster wipe is a win; otherwise the next
					// command phase is prepared and the identification or row-change animation
					// runs first.
					if (flag == 2) {
						//Win
						battle("win", 0);
						return;
					} else {
						//Start Turn preparation
						PrePc = new ArrayList<Integer>();
						Pc = -1;
						PcNum = -1;
						Party.actionReset();
						Party.check();
						monsterDecidedCheck();
						setMonsterList();
						Party.sortNoAction(PartyListStr);
						decidedCgChange("toCommand2,0,0,0");		//Go to the Command input.
						return;
					}
				}
			}
			StringBuffer battleMesBuf = new StringBuffer(battleMessage());
			battleMesBuf.append("<>center<>-2<>-1");
			panel.set("text", battleMesBuf.toString());

			panel.set("keyInputWait", "battle<>healingEffect,0,0,0");

		} else if (selectStr.equals("friendship")) {
			//Selection of fighting or leaving
			panel.clear("text");
			if (selectNum < 0) {
				//There is no selection
				selectAction("start,0,0,0");
				return;
			} else if (selectNum == 0) {
				//Fight
				int memberNum = Party.getMemberNum();
				for (int i = 0; i < memberNum; i++) {
					int pc = Party.getMember(i);
					// Fighting a friendly group can turn members with state 1 or lower and
					// alignment 0 into alignment 2, and leaving can turn alignment 2 into 0.
					// Equipped items that now fail curseCheck get equip value 2.
					if (Gm.PC[pc].getValue("state") <= 1 && Gm.PC[pc].getValue("alignment") == 0) {
						int prob = Gm.pcCalculation(Gm.ALIGNMENT_PROB, pc);
						// The chance from ALIGNMENT_PROB is clamped to 0 to 100.
						if (prob < 0) prob = 0;
						else if (prob > 100) prob = 100;
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.PC[pc].getName() + "] change alignment rate: " + prob + "%");
						if (prob >= Gm.dice(1, 100)) {
							Gm.PC[pc].setValue("alignment", 2);
							int itemNum = Gm.PC[pc].getItemNum();
							for (int ii = 0; ii < itemNum; ii++) {
								if (Gm.PC[pc].getValue("equip", ii) == 1) {
									int item = Gm.PC[pc].getValue("item", ii);
									if (Gm.ITEM[item].curseCheck(Gm.PC[pc])) {
										Gm.PC[pc].setValue("equip", ii, 2);
									}
								}
							}
							//parameter
							Gm.PC[pc].check();

						}
					}
				}
				Start = 0;
				bgmStart();
				setMonsterList();
				Party.sortNoAction(PartyListStr);
				battle("command", 0);
				return ;
			} else if (selectNum == 1) {
				//leave in peace
				int memberNum = Party.getMemberNum();
				for (int i = 0; i < memberNum; i++) {
					int pc = Party.getMember(i);
					if (Gm.PC[pc].getValue("state") <= 1 && Gm.PC[pc].getValue("alignment") == 2) {
						int prob = Gm.pcCalculation(Gm.ALIGNMENT_PROB, pc);
						if (prob < 0) prob = 0;
						else if (prob > 100) prob = 100;
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.PC[pc].getName() + "] change alignment rate: " + prob + "%");
						if (prob >= Gm.dice(1, 100)) {
							Gm.PC[pc].setValue("alignment", 0);
							int itemNum = Gm.PC[pc].getItemNum();
							for (int ii = 0; ii < itemNum; ii++) {
								if (Gm.PC[pc].getValue("equip", ii) == 1) {
									int item = Gm.PC[pc].getValue("item", ii);
									if (Gm.ITEM[item].curseCheck(Gm.PC[pc])) {
										Gm.PC[pc].setValue("equip", ii, 2);
									}
								}
							}
							//parameter
							Gm.PC[pc].check();
						}
					}
				}
				returnDungeon("");
				return;
			}

		} else if (selectStr.equals("decidedCgChange")) {
			// Steps run every 100 ms. Steps 0 to 5 animate: mosaic levels 4, 8, 16 on the old
			// picture, the new picture copied in at step 3, then 16, 8, 4, while row changes fade
			// in from 45 to 220. Step 6 finishes.
			if (selectNum > 5) {
				for (int i = 0; i < 2; i++) {
					if (DecidedChange[i] || LineChange[i]) {
						if (DecidedChange[i]) panel.cgMozaic(i, 0);
						else panel.transparentLevel(i, 255);
						DecidedChange[i] = false;
						LineChange[i] = false;
					}
				}
				// The staging pictures from slot 2 up are cleared, keys are unlocked and the saved
				// command resumes.
				int length = panel.imageLength();
				for (int i = 2; i < length; i++) panel.cgClear(i);
				Gm.setValueBoolean("stopKey", false); //Release the key input lock
				selectAction(ReturnStr);
				return;
			}

			for (int i = 0; i < 2; i++) {
				if (DecidedChange[i]) {
					int mozaicLevel;
					if (selectNum < 3) {
						if (selectNum == 0) mozaicLevel = 4;
						else if (selectNum == 1) mozaicLevel = 8;
						else mozaicLevel = 16;
					} else {
						if (selectNum == 3) {
							panel.cgCopy(i + 2, i, false);
							mozaicLevel = 16;
						} else if (selectNum == 4) mozaicLevel = 8;
						else mozaicLevel = 4;
					}
					panel.cgMozaic(i, mozaicLevel);
				} else if (LineChange[i]) {
					int level;
					if (selectNum == 0) level = 45;
					else if (selectNum == 1) level = 80;
					else if (selectNum == 2) level = 115;
					else if (selectNum == 3) level = 150;
					else if (selectNum == 4) level = 185;
					else level = 220;
					panel.transparentLevel(i, level);
				}
			}

			int num = selectNum + 1;
			StringBuffer bufTmp = new StringBuffer("decidedCgChange,");
			bufTmp.append(String.valueOf(num));
			bufTmp.append(",0,0");
			Gm.EH.sleepWait("battle", bufTmp.toString(), 100);			

		} else if (selectStr.equals("toCommand")) {
			bgmStart();
			setMonsterList();
			Party.sortNoAction(PartyListStr);
			battle("command", 0);
			return;

		} else if (selectStr.equals("toCommand2")) {
			//Go to the Command input.
			battle("command", 0);
			return;

		} else if (selectStr.equals("toMonsterCommand")) {
			//go to start monster action
			bgmStart();
			setMonsterList();
			battle("turnPreparation", 0);
			return;

		} else if (selectStr.equals("toMonsterCommand2")) {
			//go to start monster action
			battle("turnPreparation", 0);
			return;

		} else if (selectStr.equals("command")) {
			PreSel.add(selectNum);
			int oldNum = -1;
			if (selectNum > -1) oldNum = SelStack.get(selectNum);
			// A cancel or "back" undoes the last committed member and asks again from the start.
			if (selectNum < 0 || oldNum == 9) {
				//go back command input, back up
				int num = PrePc.size();
				if (num > 0) {
					Gm.PC[PrePc.get(num - 1)].actionReset();
					PrePc.remove(num - 1);
				}
				battle("command", 0);
				return;
			}

			if (oldNum == 0 || oldNum == 2 || oldNum == 3 || oldNum == 7) {
				//commands that target a monster group
				StringBuffer mesTmp = new StringBuffer(SelStr.get(0));
				mesTmp.append("<>240<>6<>");
				mesTmp.append(String.valueOf(PreSel.get(0)));
				panel.set("text", mesTmp.toString());

				// With only group 0 present, targeting is skipped and 10 (group 0) is stored at
				// once.
				if (MonsterNum[1] < 1) {
					//only one monster group
					PrePc.add((int)Pc);
					Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
					Gm.PC[Pc].setValue("action", 2, 10);
					battle("command", 0);
					return ;
				} else {
					if (oldNum == 0) {
						//Attack
						//the range for the rank decides the selectable groups
						int targetStack;
						// The member's range for its rank decides how many groups the picker
						// offers: range 4 gives 1, other values give 2.
						if (Party.frontRankCheck(PcNum)) {
							if (Gm.PC[Pc].getValue("range", 0) == 4) targetStack = 1;
							else targetStack = 2;
						} else {
							if (Gm.PC[Pc].getValue("range", 1) == 4) targetStack = 1;
							else targetStack = 2;
						}
						panel.monsterSelectSet(MonsterListStr, 0, targetStack);
						panel.set("monsterSelect", "monsterSelect");
					} else if (oldNum == 3) {
						//breath
						if (Gm.PC[Pc].getValue("breath") == 3) {
							//this breath needs no target
							PrePc.add((int)Pc);
							Gm.PC[Pc].setValue("action", 0, oldNum);
							battle("command", 0);
							return ;

						} else {
							//only group1
							panel.monsterSelectSet(MonsterListStr, 0, 1);
							panel.set("monsterSelect", "monsterSelect");
						}

					} else {
						//only group1
						panel.monsterSelectSet(MonsterListStr, 0, 1);
						panel.set("monsterSelect", "monsterSelect");
					}
					
				}

			} else if (oldNum == 5) {
				//Item
				StringBuffer test = new StringBuffer(SelStr.get(0));
				test.append("<>240<>6<>");
				test.append(String.valueOf(PreSel.get(0)));
				panel.set("text", test.toString());
				int num = Gm.PC[Pc].haveItemBattle();
				String[] selAry = new String[num];
				byte itemNum = Gm.CLASS_ITEM[Gm.PC[Pc].getValue("pcClass")];
				int[] selComment = new int[selAry.length];
				PreSel2 = new ArrayList<Integer>();
				StringBuffer bufTmp = new StringBuffer("");
				int v = 0;
				// Item rows list battle-usable items (USE type 0 or 2) the member may use; PreSel2
				// maps each row back to its slot.
				for (int i = 0, v2; i < itemNum; i++) {
					v2 = Gm.PC[Pc].getValue("item", i);
					if (v2 == -1) break;
					else {
						if (!Gm.ITEM[v2].USE_EQUIP ||
								Gm.ITEM[v2].equipCheck(Gm.PC[Pc])) {
							String[] check = Gm.ITEM[v2].USE.split("</>");
							if (check.length > 1) {
								check = Gm.ITEM[v2].USE.split("</>");
								v2 = Integer.parseInt(check[0]);
								if (v2 == 0 || v2 == 2) {
									if (!bufTmp.toString().equals("")) bufTmp.append("<br>");
									PreSel2.add(i);
									selAry[v] = Gm.PC[Pc].getItemStr(i);
									bufTmp.append(selAry[v]);
									if (Gm.PC[Pc].getValue("itemDecided", i) == 1) {
										selComment[v] = Gm.PC[Pc].getValue("item", i);
									} else selComment[v] = -1;
									v++;
								}
							}
						}
					}
				}
				byte slot = Gm.CLASS_ITEM[Gm.PC[Pc].getValue("pcClass")];
				// Empty rows pad the list to the class's item slot count.
				for (int i = v; i < slot; i++) bufTmp.append("<br> ");
				SelStr.add(bufTmp.toString());
				if (Gm.HELP_COMMENT) panel.selLinkCommentSet("battleItem", selComment);
				int itemSelect = Gm.PC[Pc].getValue("action", 1);
				if (itemSelect < 0) itemSelect = 0;
				// The cursor starts on the previously chosen item if it is still listed.
				for (int i = 0, stack; i < PreSel2.size(); i++) {
					stack = PreSel2.get(i);
					if (stack == itemSelect) {
						itemSelect = i;
						break;
					}
				}
				panel.selectSet("battle", selAry, itemSelect, 0, 2, slot, "130");
				panel.set("select", "item");
			} else if (oldNum == 6) {
				//Spell
				StringBuffer test = new StringBuffer(SelStr.get(0));
				test.append("<>240<>6<>");
				test.append(String.valueOf(PreSel.get(0)));
				panel.set("text", test.toString());
				panel.spellSelectSet(Gm.PC[Pc], 2);
				return;

			} else if (oldNum == 8) {
				panel.clear("textAll");
				panel.clear("partyStatus");
				Party.actionReset();
				//probability of escape
				String sort = Gm.replaceStr(Gm.RUN_PROB, "my\\.", "pc.");
				sort = Gm.replaceStr(sort, "target\\.", "monster.");
				sort = replaceAverageLv(sort, 2);
				// Escape is rolled once for the whole party against the first monster, and is
				// certain when no monster can act.
				int prob = Gm.pcCalculation(sort, Pc, Monster[0][0]);
				boolean death = true;
				int num = MonsterNum.length;
				loop:
				for (int i = 0; i < num; i++) {
					for (int ii = 0; ii < 9; ii++) {
						if (Monster[i][ii] > -1 && Gm.MONSTER[Monster[i][ii]].possibleToAction()) {
							death = false;
							break loop;
						}
					}
				}
				if (death) prob = 100;
				if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.PC[Pc].getName() + "] escape rate: " + prob + "%");
				TurnComment = new ArrayList<String>();
				String mes;
				boolean flag;
				if (prob >= Gm.dice(1, 100)) {
					//flag of escape success
					flag = true;
					mes = Gm.DEFAULT_MESAGE.get("FLEE");
				} else {
					//flag of escape failed
					flag = false;
					mes = Gm.DEFAULT_MESAGE.get("FLEE_NOT");
				}
				mes = Gm.replaceStr(mes, "\\[name\\]", Gm.PC[Pc].getName());
				addTurnComment(mes);	//Add of a comment
				//Battle screen display
				StringBuffer mesBuf = new StringBuffer(battleMessage());
				panel.set("text", mesBuf.toString() + "<>center<>-2<>-1");
				// Success leaves through "run"; failure resets commands and lets the monsters take
				// a round.
				if (flag) panel.set("keyInputWait", "battle<>run,0,0,0");
				else panel.set("keyInputWait", "battle<>toMonsterCommand2,0,0,0");
				
			} else {
				PrePc.add((int)Pc);
				Gm.PC[Pc].setValue("action", 0, oldNum);
				battle("command", 0);
				return;
			}
		} else if (selectStr.equals("monsterSelect")) {
			panel.clear("textTopAll");
			if (selectNum >= 0) {
				PrePc.add((int)Pc);
				int oldStack = SelStack.get(PreSel.get(0));
				Gm.PC[Pc].setValue("action", 0, oldStack);
				// The picked group is stored as 10+group, the same encoding the direct
				// single-group path uses.
				Gm.PC[Pc].setValue("action", 2, selectNum + 10);
				battle("command", 0);
				return;
			} else {
				int oldStack = SelStack.get(PreSel.get(0));
				// Cancelling a group target returns to the command menu with the cursor on the
				// command that was chosen.
				if (oldStack == 0 || oldStack == 2 || oldStack == 3 || oldStack == 7) {
					//one step back
					battle("command", PreSel.get(0));
					return ;
				} else if (oldStack == 5) {
					panel.clear("text");
					panel.clear("text");
					selectNum = PreSel.get(0);
					PreSel.remove(0);
					StringBuffer sBuf = new StringBuffer("command,");
					sBuf.append(String.valueOf(selectNum));
					sBuf.append(",0,0");
					selectAction(sBuf.toString());
					return ;
				}
			}
		} else if (selectStr.equals("item")) {
			panel.selLinkCommentClear(); //Delete the picture of a link comment
			if (selectNum < 0) {
				Gm.PC[Pc].setValue("action", 1, -1);
				battle("command", PreSel.get(0));
				return ;
			}
			int itemSlot = PreSel2.get(selectNum);
			Gm.PC[Pc].setValue("action", 1, itemSlot);
			int item = Gm.PC[Pc].getValue("item", itemSlot);
			String[] checkStr = Gm.ITEM[item].USE.split("</>");
			// The item's effect is stripped of its prefixes and variants to find what kind of
			// target it needs, the same way pcAction does.
			String effect = Gm.spellEffectReplace(checkStr[1], 1);
			if (effect.indexOf("<notCancel>") > -1) effect = effect.split("<notCancel>")[1];
			if (effect.indexOf("<->") > -1) effect = effect.split("<->")[1];
			if (effect.indexOf("<+>") > -1) {
				String[] gsAry = effect.split("<\\+>");
				if (gsAry.length == 2) effect = gsAry[Gm.PC[Pc].getValue("sex")];
				else effect = gsAry[Gm.PC[Pc].getValue("alignment")];
			}
			int etFlag = 0;
			if (effect.indexOf("<*>") == -1) {
				String[] effectData;
				if (effect.indexOf("<>") < 0) {
					effectData = new String[1];
					effectData[0] = effect;
				} else effectData = effect.split("<>");
				int length = effectData.length;
				for (int i = 0; i < length; i++) {
					String[] etData;
					if (effectData[i].indexOf(",") < 0) {
						etData = new String[2];
						etData[0] = "-1";
						etData[1] = "0";
					} else etData = effectData[i].split(",");
					etFlag = Integer.parseInt(etData[1]);
					if (etFlag == 1 || etFlag == 4 || etFlag == 6) {
						//Selection of PC and monster are necessary
						break;
					} 
				}
			}
			StringBuffer mesTmp = new StringBuffer(SelStr.get(1));
			mesTmp.append("<>130<>2<>");
			mesTmp.append(String.valueOf(selectNum));
			panel.set("text", mesTmp.toString());
			// Type 1 hands off to MainPanel's "battleItemPcSel" mode to pick a member; types 4 and
			// 6 pick a monster group.
			if (etFlag == 1) {
				//Selection of PC
				String mes = Gm.DEFAULT_MESAGE.get("ITEM_USE_WHOM");
				panel.set("textTop", mes + "<>center<>9<>-1");
				panel.setValue("select", 0);
				panel.setValueStr("mode", "battleItemPcSel");
			} else if (etFlag == 4 || etFlag == 6) {
				if (MonsterNum[1] < 1) {
					//only one monster group
					PrePc.add((int)Pc);
					Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
					Gm.PC[Pc].setValue("action", 2, 10);
					battle("command", 0);
					return ;
				} else {
					//Selection of monster
					String mes = Gm.DEFAULT_MESAGE.get("ITEM_USE_WHOM");
					panel.set("textTop", mes + "<>center<>9<>-1");
					panel.monsterSelectSet(MonsterListStr, 0, 1);
					panel.set("monsterSelect", "monsterSelect");
				}
			} else {
				PrePc.add((int)Pc);
				Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
				battle("command", 0);
				return;
			}

		} else if (selectStr.equals("pcSelect")) {
			panel.clear("textTopAll");
			if (selectNum < 0) {
				panel.clear("text");
				panel.clear("text");
				selectNum = PreSel.get(0);
				PreSel.remove(0);
				StringBuffer sBuf = new StringBuffer("command,");
				sBuf.append(String.valueOf(selectNum));
				sBuf.append(",0,0");
				selectAction(sBuf.toString());
				return ;
			} else {
				PrePc.add((int)Pc);
				Gm.PC[Pc].setValue("action", 0, SelStack.get(PreSel.get(0)));
				// Member targets are stored as the bare party position, below 10, which
				// battle("turn") uses to tell them from groups.
				Gm.PC[Pc].setValue("action", 2, selectNum);
				battle("command", 0);
				return;
			}

		} else if (selectStr.equals("commandSelectEnd")) {
			//End of command input
			if (selectNum >= 0 && selectNum != 1) {
				//End of Command
				//Start Turn preparation
				//spread the attacks on one group over its monsters
				int memberNum = Party.getMemberNum();
				// Members attacking or ambushing the same group are spread across its monsters, so
				// 3 attackers on 2 monsters get slots 0, 1 and 0. The loop stops at the first
				// empty group, and members with "groupAtNum" of 2 or more are left alone.
				for (int i = 0; i < 4 && MonsterNum[i] >= 1; i++) {
					ArrayList<Integer> bcAry = new ArrayList<Integer>();
					for (int ii = 0, pc, pcAction, charge, charge2; ii < memberNum; ii++) {
						pc = Party.getMember(ii);
						pcAction = Gm.PC[pc].getValue("action", 0);
						// Targets still carry the +10 here; battle("turn") removes it later.
						charge = Gm.PC[pc].getValue("action", 2) - 10;
						charge2  = Gm.PC[pc].getValue("groupAtNum");
						if ((pcAction == 0 || pcAction == 2) && charge == i) {
							if (charge2 < 2) bcAry.add(ii);
						}
					}
					if (bcAry.size() < 2 || MonsterNum[i] == 1) continue;
					for (int ii = 0, pc, pc2; ii < bcAry.size(); ii++) {
						pc = Party.getMember(bcAry.get(ii));
						pc2 = ii % MonsterNum[i];
						Gm.PC[pc].setValue("action", 3, pc2);
					}
				}
				battle("turnPreparation", 0);
				return;
			} else {
				//back to previous screen, back up
				int num = PrePc.size();
				Gm.PC[PrePc.get(num - 1)].actionReset();
				PrePc.remove(num - 1);
				battle("command", 0);
				return;
			}

		} else if (selectStr.equals("turn")) {
			// After each completed action the battle is checked for a loss or win before the next
			// actor.
			if (TurnCount < 0) {
				int flag = battleEndCheck();
				if (flag == 1) {
					BattleMode = false;
					panel.setValueBoolean("viewCg", false);
					Party.actionReset(); //action reset
					Party.reset(); //parameter reset
					Gm.DUNGEON.annihilateProcessing(); //the party is annihilated
					return;
				} else if (flag == 2) {
					//Win
					battle("win", 0);
					return;
				} else {
					battle("turn", 0);	//back turn
					return ;
				}
			} else {
				if (PcNum != -2) {
					if (PcNum == -1) monsterAction();
					else pcAction();
				}
			}
			if (Warp == 0) {
				StringBuffer battleMesBuf = new StringBuffer(battleMessage());
				battleMesBuf.append("<>center<>-2<>-1");
				panel.set("text", battleMesBuf.toString());
				panel.set("keyInputWait", "battle<>turn,0,0,0");
			}

		} else if (selectStr.equals("win")) {
			panel.clear("textAll");
			// Hands out one item per key press; if no member can carry the first one, the whole
			// remaining list is discarded.
			if (!HaveItem.equals("")) {
				String[] talAry = HaveItem.split(",");
				int item = Integer.parseInt(talAry[0]);
				int putNum = Party.putItem(Gm.itemNumCheck(item), (Gm.ITEM_DECIDED)? 1: 0);
				if (putNum <= -1) {
					//no one can carry the item
					HaveItem = "";
					selectAction("win,0,0,0");
					return ;
				}
				//obtaining item
				String mes = Gm.DEFAULT_MESAGE.get("FOUND_ITEM");
				putNum = Party.getMember(putNum);
				String putName = Gm.PC[putNum].getName();
				mes = Gm.replaceStr(mes, "\\[name\\]", putName);
				if (Gm.ITEM_DECIDED) putName = Gm.ITEM[item].NAME;
				else putName = Gm.ITEM[item].NAME_UNDECIDED;
				mes = Gm.replaceStr(mes, "\\[item\\]", putName);
				addTurnComment(mes);	//Add of a comment message
				//remove the item from the list
				StringBuffer newItem = new StringBuffer("");
				for (int i = 1, length = talAry.length; i < length; i++) {
					if (i > 1) newItem.append(",");
					newItem.append(talAry[i]);
				}
				HaveItem = newItem.toString();
				//Battle screen display
				StringBuffer battleMesBuf = new StringBuffer(battleMessage());
				battleMesBuf.append("<>center<>-2<>-1");
				panel.set("text", battleMesBuf.toString());
				panel.set("keyInputWait", "battle<>win,0,0,0");
				panel.repaint();
				return ;
			}
			// Once items are handed out, a chest may appear; its trap level and a random trap come
			// from the floor's "boxTrap" entry of the form "level<>trap,trap,...".
			int prob = (int)HaveBoxProb;
			if (prob >= Gm.dice(1, 100)) {
				//set up of chest trap
				//set the party in the order of the declaration
				Party.sortNoAction(PartyListStr);
				TurnComment = new ArrayList<String>();
				String str = Gm.DUNGEON.getValueStr("boxTrap", Floor);
				String[] strAry = str.split("<>");
				TrapLv = Integer.parseInt(strAry[0]);
				strAry = strAry[1].split(",");
				Trap = Byte.parseByte(strAry[Gm.dice(1, strAry.length) - 1]);
				panel.cgSet(0, "boxClose", 100, 100, 100, 120, false);
				//go to the chest commands
				battle("box", 0);
				return ;
			}
			//getting GOLD
			prob = Party.possibleToAction();
			String str = Gm.DUNGEON.getValueStr("boxGold", Floor);
			GetGold = (long) Gm.strCalculation(str);
			// Gold is split among members who can act, and a zero share skips the message.
			GetGold = (prob > 0) ? GetGold / prob : 0;
			if (GetGold == 0) {
				//no gold
				returnDungeon("");
				return ;
			} else {
				String mes = Gm.DEFAULT_MESAGE.get("SURVIVOR_GOT_GOLD");
				mes = Gm.replaceStr(mes, "\\[gold\\]", Gm.numberFormat(GetGold));
				mes = Gm.replaceStr(mes, "\\[GP\\]", panel.strCut(Gm.DEFAULT_MESAGE.get("GP"), 4));
				addTurnComment(mes);	//Add of a comment message
			}
			for (int i = 0, length = Party.getMemberNum(), pc; i < length; i++) {
				pc = Party.getMember(i);
				if (Gm.PC[pc].possibleToAction()) Gm.PC[pc].setValueLong("gold", Gm.PC[pc].getValueLong("gold") + GetGold);
			}
			//show the gold message
			StringBuffer battleMesBuf = new StringBuffer(battleMessage());
			battleMesBuf.append("<>center<>-2<>-1");
			panel.set("text", battleMesBuf.toString());
			panel.set("keyInputWait", "battle<>returnDungeon,0,0,0");

		} else if(selectStr.equals("selSpell")) {
			//Selection of a spell in the select
			if (selectNum >= 0) {
				//Cast of a spell
				String effect = Effect;
				StringBuffer flagBuf = new StringBuffer("");
				if (effect.indexOf("<notCancel>") > -1) {
					effect = effect.split("<notCancel>")[1];
					flagBuf.append("<notCancel>");
				}
				if (effect.indexOf("<->") > -1) effect = effect.split("<->")[1];
				String[] effectAry = effect.split("<\\*>");
				flagBuf.append(effectAry[SelStack.get(selectNum)]);
				Effect = Gm.SPELL_EF.spellEffect(2,
						TurnCount, TargetCount, 
						TargetCount2, Pc, -1, -1, flagBuf.toString());
				Party.check();
				TurnCount = 0;
				TargetCount = 0;
				TargetCount2 = 1;
				if (!Effect.equals("") && !Effect.equals("annihilate")) TurnCount++;
				else TurnCount = -1;
				selectAction("turn,0,0,0");
				return;
			} else {
				//Back to a spell selection screen
				panel.selectSet("battle", StrAry, 0, 0, 3, 0, "center");
				panel.set("select", "selSpell");
			}

		} else if(selectStr.equals("boxCommand")) {
			PreSel.add(selectNum);
			// Chest rows are mapped through SelStack to command codes; cancel or code 5 leaves.
			if (selectNum > -1) selectNum = SelStack.get(selectNum);
			if (selectNum < 0 || selectNum == 5) {
				//Leave
				returnDungeon("");
				return;
			}

			if (selectNum == 0) {
				//appraisal
				String mes = Gm.DEFAULT_MESAGE.get("CHEST_WHO_INSPECT");
				panel.set("text", mes + "<>center<>3<>-1");
				String str = Gm.BOX_INSPECT;
				str = Gm.replaceStr(str, "trap\\.lv", String.valueOf(TrapLv));
				Tmp = Party.boxTrapMember(str); //Situation check
				Party.statusSet();
				panel.partySelectSet("battle", "boxInspect", Tmp);

			} else if (selectNum == 1) {
				//Disarming
				String mes = Gm.DEFAULT_MESAGE.get("CHEST_WHO_DISARM");
				panel.set("text", mes + "<>center<>3<>-1");
				String str = Gm.BOX_DISARM;
				str = Gm.replaceStr(str, "trap\\.lv", String.valueOf(TrapLv));
				Tmp = Party.boxTrapMember(str); //Situation check
				Party.statusSet();
				panel.partySelectSet("battle", "boxDisarm", Tmp);

			} else if (selectNum == 2) {
				//disarm of trap spell
				String mes = Gm.DEFAULT_MESAGE.get("CHEST_WHO_SPELL");
				panel.set("text", mes + "<>center<>3<>-1");
				Tmp = Party.boxSpell(); //Situation check
				Party.statusSet();
				panel.partySelectSet("battle", "trapSpell", Tmp);

			} else if (selectNum == 3) {
				//disarm of trap item
				String mes = Gm.DEFAULT_MESAGE.get("CHEST_WHO_ITEM");
				panel.set("text", mes + "<>center<>3<>-1");
				Tmp = Party.boxItem(); //Situation check
				Party.statusSet();
				panel.partySelectSet("battle", "trapItem", Tmp);

			} else if (selectNum == 4) {
				//Open the lid
				String mes = Gm.DEFAULT_MESAGE.get("CHEST_WHO_OPEN");
				panel.set("text", mes + "<>center<>3<>-1");
				Party.statusSet();
				panel.partySelectSet("battle", "boxOpen", 0);
			}
		} else if (selectStr.equals("boxInspect") ||
				selectStr.equals("boxDisarm") ||
				selectStr.equals("boxOpen")) {
			/***************************************************
			 Chest action by the selected member
			 ***************************************************/
			if (selectNum < 0) {
				//Back to a selection screen
				battle("box", 0);
				return;
			}
			panel.clear("text");
			panel.clear("partyStatus");

			// Menu answers are party positions; a member who cannot act returns to the same chest
			// command.
			TrapPc = (byte)selectNum;
			int pc = Party.getMember(TrapPc);
			if (!Gm.PC[pc].possibleToAction()) {
				//back to selection of a command
				int getStack = PreSel.get(PreSel.size() - 1);
				StringBuffer bufTmp = new StringBuffer("boxCommand,");
				bufTmp.append(String.valueOf(getStack));
				bufTmp.append(",0,0");
				selectAction(bufTmp.toString());
				return;
			}

			if (selectStr.equals("boxInspect")) {
				//appraisal of trap
				panel.clear("textAll");
				int trap;
				// Each member inspects a chest once; "trapInspect" at -2 means not yet, and later
				// inspections repeat the stored answer.
				if (Gm.PC[pc].getValue("trapInspect") == -2) {
					//probability of appraisal
					String str = Gm.BOX_INSPECT;
					str = Gm.replaceStr(str, "trap\\.lv", String.valueOf(TrapLv));
					int prob = Gm.pcCalculation(str, pc);
					if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("trap inspect success rate: " + prob + "%");
					if (prob >= Gm.dice(1, 100)) {
						trap = Trap;
						TrapInspect = trap;
						Gm.PC[pc].setValue("trapInspect", trap);
					} else {
						//probability of operation
						str = Gm.TRAP_PROB;
						str = Gm.replaceStr(str, "trap\\.lv", String.valueOf(TrapLv));
						prob = Gm.pcCalculation(str, pc);
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("trap operate rate: " + prob + "%");
						// A failed inspection may set the trap off via TRAP_PROB; otherwise it
						// reports a random answer from -1 (no trap) to the last trap index, for
						// example -1 to 4 with five trap names.
						if (prob >= Gm.dice(1, 100)) {
							//the trap goes off
							if (Trap == -1) {
								//trapless
								panel.clear("textAll");
								String mes = Gm.DEFAULT_MESAGE.get("TRAP_NOT");
								StringBuffer bufTmp = new StringBuffer(" <br>");
								bufTmp.append(panel.strLengthFitCenter(mes, 54));
								bufTmp.append("<>center<>-2<>-1");
								panel.set("text", bufTmp.toString());
								panel.set("keyInputWait", "battle<>boxItem,0,0,0");
								panel.repaint();
							} else battle("trapWork", 0);
							return;
						} else {
							//appraisal failure
							trap = Gm.dice(1, Gm.TRAP_NAME.length + 1) - 2; //random result, -1 means trapless
							TrapInspect = trap;
							Gm.PC[pc].setValue("trapInspect", trap);
						}
					}
				} else {
					//repeated appraisal
					trap = Gm.PC[pc].getValue("trapInspect");
					TrapInspect = trap;
				}
				String name;
				if (trap > -1) name = Gm.TRAP_NAME[trap];
				else name = Gm.DEFAULT_MESAGE.get("TRAPLESS");
				StringBuffer bufTmp = new StringBuffer(" <br>");
				bufTmp.append(panel.strLengthFitCenter(name, 54));
				bufTmp.append("<>center<>-2<>-1");
				panel.set("text", bufTmp.toString());
				panel.set("keyInputWait", "battle<>box,0,0,0");

			} else if (selectStr.equals("boxDisarm")) {
				//disarming
				String mes = Gm.DEFAULT_MESAGE.get("CHEST_TRAP");
				panel.set("text", mes + "<>185<>2<>-1");
				int trap;
				if (TrapInspect > -1) trap = TrapInspect; //result of an earlier inspection
				else trap = 0; //first trap
				// The disarm menu lists every trap name, with the cursor on the last inspection
				// result.
				panel.selectSet("battle", Gm.TRAP_NAME, trap, 0, 4, 0, "185");
				panel.set("select", "boxDisarm2");
				
			} else if (selectStr.equals("boxOpen")) {
				//Open the lid
				//checking of trap
				panel.clear("textAll");
				if (Trap != -1) {
					battle("trapWork", 0);
					return;
				} else {
					//trapless
					String mes = Gm.DEFAULT_MESAGE.get("TRAP_NOT");
					StringBuffer bufTmp = new StringBuffer(" <br>");
					bufTmp.append(panel.strLengthFitCenter(mes, 54));
					bufTmp.append("<>center<>-2<>-1");
					panel.set("text", bufTmp.toString());
					panel.set("keyInputWait", "battle<>boxItem,0,0,0");
				}
			}

		} else if (selectStr.equals("boxDisarm2")) {
			//Check of trap matching
			panel.clear("textAll");
			if (selectNum < 0) {
				int getStack = SelStack.get(PreSel.get(PreSel.size() - 1));
				StringBuffer bufTmp = new StringBuffer("boxCommand,");
				bufTmp.append(String.valueOf(getStack));
				bufTmp.append(",0,0");
				selectAction(bufTmp.toString());
				return;
			}

			// Naming the right trap leads to a BOX_DISARM roll, and failing that risks TRAP_PROB;
			// naming any trap on a trapless chest is harmless, and a wrong name sets the trap off.
			if (Trap == selectNum) {
				int pc = Party.getMember(TrapPc);
				String str = Gm.BOX_DISARM;
				str = Gm.replaceStr(str, "trap\\.lv", String.valueOf(TrapLv));
				int prob = Gm.pcCalculation(str, pc);
				if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("trap disarm rate: " + prob + "%");
				if (prob >= Gm.dice(1, 100)) {
					//the trap is disarmed
					String mes = Gm.DEFAULT_MESAGE.get("TRAP_DISARM");
					StringBuffer bufTmp = new StringBuffer(" <br>");
					bufTmp.append(panel.strLengthFitCenter(mes, 54));
					bufTmp.append("<>center<>-2<>-1");
					panel.set("text", bufTmp.toString());
					panel.set("keyInputWait", "battle<>boxItem,0,0,0");
				} else {
					//probability of operation
					str = Gm.TRAP_PROB;
					str = Gm.replaceStr(str, "trap\\.lv", String.valueOf(TrapLv));
					prob = Gm.pcCalculation(str, pc);
					if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("trap operate rate: " + prob + "%");
					if (prob >= Gm.dice(1, 100)) {
						//the trap goes off
						battle("trapWork", 0);
						return;
					} else {
						//failed to disarm
						String mes = Gm.DEFAULT_MESAGE.get("TRAP_DISARM_NOT");
						StringBuffer bufTmp = new StringBuffer(panel.strLengthFitCenter(mes, 54));
						bufTmp.append("<br> <>center<>-2<>-1");
						panel.set("text", bufTmp.toString());
						panel.set("keyInputWait", "battle<>box,0,0,0");
					}
				}
			} else if (Trap == -1) {
				//trapless
				String mes = Gm.DEFAULT_MESAGE.get("TRAP_NOT");
				StringBuffer bufTmp = new StringBuffer(" <br>");
				bufTmp.append(panel.strLengthFitCenter(mes, 54));
				bufTmp.append("<>center<>-2<>-1");
				panel.set("text", bufTmp.toString());
				panel.set("keyInputWait", "battle<>boxItem,0,0,0");
			} else {
				//the trap goes off
				battle("trapWork", 0);
				return;
			}

		} else if (selectStr.equals("trapSpell")) {
			//disarming of trap spell
			if (selectNum < 0) {
				battle("box", 0);
				return;
			}
			panel.clear("text");

			TrapPc = (byte)selectNum;
			int pc = Party.getMember(TrapPc);
			// The member must be able to act and have a box spell, or the chest command is offered
			// again.
			StockNum = Gm.PC[pc].boxSpell();
			if (!Gm.PC[pc].possibleToAction() || StockNum == -1) {
				//There is no spell that can be cast.
				panel.clear("partyStatus");
				int getStack = PreSel.get(PreSel.size() - 1);
				StringBuffer bufTmp = new StringBuffer("boxCommand,");
				bufTmp.append(String.valueOf(getStack));
				bufTmp.append(",0,0");
				selectAction(bufTmp.toString());
				return;
			}

			panel.setPartySelectLine(TrapPc);
			panel.spellSelectSet(Gm.PC[pc], 3);
			return;

		} else if (selectStr.equals("trapItem")) {
			//disarming of trap item
			if (selectNum < 0) {
				battle("box", 0);
				return;
			}
			panel.clear("text");

			TrapPc = (byte)selectNum;
			int pc = Party.getMember(TrapPc);
			StockNum = Gm.PC[pc].boxItem();
			if (!Gm.PC[pc].possibleToAction() || StockNum == 0) {
				//back to selection of a command
				panel.clear("partyStatus");
				int getStack = PreSel.get(PreSel.size() - 1);
				StringBuffer bufTmp = new StringBuffer("boxCommand,");
				bufTmp.append(String.valueOf(getStack));
				bufTmp.append(",0,0");
				selectAction(bufTmp.toString());
				return;
			}

			panel.setPartySelectLine(TrapPc);
			String[] selAry = new String[StockNum];
			int[] selComment = new int[selAry.length];
			PreSel2 = new ArrayList<Integer>();
			byte slot = Gm.CLASS_ITEM[Gm.PC[pc].getValue("pcClass")];
			// Only items whose USE type is "3" are listed.
			for (int i = 0, v = 0, v2; i < slot; i++) {
				v2 = Gm.PC[pc].getValue("item", i);
				if (v2 < 0) break;
				else {
					if (!Gm.ITEM[v2].USE_EQUIP ||
							Gm.ITEM[v2].equipCheck(Gm.PC[pc])) {
						String[] check = Gm.ITEM[v2].USE.split("</>");
						if (check.length > 1 && check[0].equals("3")) {
							selAry[v] = Gm.PC[pc].getItemStr(i);
							PreSel2.add(i);
							if (Gm.PC[pc].getValue("itemDecided", i) == 1) {
								selComment[v] = v2;
							} else selComment[v] = -1;
							v++;
						}
					}
				}
			}
			if (Gm.HELP_COMMENT) panel.selLinkCommentSet("battleItem", selComment);
			panel.setValueBoolean("notEnterSound", true);
			panel.selectSet("battle", selAry, 0, 0, 2, slot, "130");
			panel.set("select", "trapItem2");

		} else if (selectStr.equals("trapItem2")) {
			//Using items
			panel.selLinkCommentClear(); //Delete the picture of a link comment
			if (selectNum < 0) {
				panel.setPartySelectLine(-1);
				panel.clear("partyStatus");
				int getStack = PreSel.get(PreSel.size() - 1);
				StringBuffer bufTmp = new StringBuffer("boxCommand,");
				bufTmp.append(String.valueOf(getStack));
				bufTmp.append(",0,0");
				selectAction(bufTmp.toString());
				return;
			}

			int pc = Party.getMember(TrapPc);
			selectNum = PreSel2.get(selectNum);
			int item = Gm.PC[pc].getValue("item", selectNum);
			String[] useAry = Gm.ITEM[item].USE.split("</>");
			StrTmp = Gm.spellEffectReplace(useAry[1], 1);
			/***************************************************
			 Item breakage processing
			 ***************************************************/
			int prob = Gm.ITEM[item].BREAK_PROB;
			// BREAK_PROB percent may break the item: BROKEN_ITEM -1 deletes it, other values
			// replace it with an unequipped item.
			if (prob >= Gm.dice(1, 100)) {
				//breakable
				int breakItem = Gm.ITEM[item].BROKEN_ITEM;
				if (breakItem == -1) Gm.PC[pc].deleteItem(selectNum);
				else {
					Gm.PC[pc].setValue("item", selectNum, breakItem);
					Gm.PC[pc].setValue("itemDecided", selectNum, ((Gm.ITEM_DECIDED)? 1: 0));
					Gm.PC[pc].setValue("equip", selectNum, 0);
				}
				Gm.PC[pc].check();
			}
			selectAction("trapSpellAndItem,0,0,0");
			return;

		} else if (selectStr.equals("trapSpellAndItem")) {
			//execution of a spell
			panel.clear("textAll");
			panel.setPartySelectLine(-1);
			panel.clear("partyStatus");
			int pc;
			// The item or spell string is "code,_,formula"; 420 inspects and 421 disarms, each
			// using the formula in field 2.
			String[] strAry = StrTmp.split(",");
			/***************************************************
			 420: inspect the trap
			 421: disarm the trap
			 ***************************************************/
			if (strAry[0].equals("420")) {
				//checking of trap
				pc = Party.getMember(TrapPc);
				int trap;
				Gm.SOUND.sePlay("spell");
				// Spell inspection is cached per member in "trapSpell", and a failed roll reports
				// a random trap like a failed manual inspection.
				if (Gm.PC[pc].getValue("trapSpell") == -2) {
					String str = strAry[2];
					str = Gm.replaceStr(str, "trap\\.lv", String.valueOf(TrapLv));
					int prob = Gm.pcCalculation(str, pc);
					if (prob >= Gm.dice(1, 100)) {
						trap = Trap;
						TrapInspect = trap;
					} else { 
						trap = Gm.dice(1, Gm.TRAP_NAME.length + 1) - 2; //random result, -1 means trapless
						TrapInspect = trap;
					}
					Gm.PC[pc].setValue("trapSpell", trap);
				} else {
					trap = Gm.PC[pc].getValue("trapSpell");
					TrapInspect = trap;
				}
				String name;
				if (trap > -1) name = Gm.TRAP_NAME[trap];
				else name = Gm.DEFAULT_MESAGE.get("TRAPLESS");
				StringBuffer bufTmp = new StringBuffer(" <br>");
				bufTmp.append(panel.strLengthFitCenter(name, 54));
				bufTmp.append("<>center<>-2<>-1");
				panel.set("text", bufTmp.toString());
				panel.set("keyInputWait", "battle<>box,0,0,0");
			} else if (strAry[0].equals("421")) {
				//disarming of trap
				pc = Party.getMember(TrapPc);
				Gm.SOUND.sePlay("spell");
				String str = strAry[2];
				str = Gm.replaceStr(str, "trap\\.lv", String.valueOf(TrapLv));
				int prob = Gm.pcCalculation(str, pc);
				if (prob >= Gm.dice(1, 100)) {
					String mes = Gm.DEFAULT_MESAGE.get("TRAP_DISARM");
					StringBuffer bufTmp = new StringBuffer(" <br>");
					bufTmp.append(panel.strLengthFitCenter(mes, 54));
					bufTmp.append("<>center<>-2<>-1");
					panel.set("text", bufTmp.toString());
					panel.set("keyInputWait", "battle<>boxItem,0,0,0");
				} else {
					//failed to disarm
					String mes = Gm.DEFAULT_MESAGE.get("TRAP_DISARM_NOT");
					StringBuffer bufTmp = new StringBuffer(panel.strLengthFitCenter(mes, 54));
					bufTmp.append("<br> <>center<>-2<>-1");
					panel.set("text", bufTmp.toString());
					panel.set("keyInputWait", "battle<>box,0,0,0");
				}
			} else {
				battle("box", 0); //back to beginning step
				return ;
			}

		} else if (selectStr.equals("trapWork")) {
			//the trap goes off
			panel.clear("textAll");
			panel.clear("cg");
			String[] trapAry, etAry;
			int pc = Party.getMember(TrapPc);
			// Trap effects have the form "effect<++>target,chance<++>sound". Target 0 fires once
			// with no member, 1 hits TrapPc, and anything else hits every member.
			trapAry = Gm.TRAP_EFFECT[Trap].split("<\\+\\+>");
			String sound = trapAry[2];
			etAry = trapAry[1].split(",");
			int target = Integer.parseInt(etAry[0]);
			String etProb= etAry[1];
			String effect = trapAry[0];
			effect = Gm.spellEffectReplace(effect, 3);
			effect = Gm.replaceStr(effect, "trap\\.lv", String.valueOf(TrapLv));
			Effect = "";
			if (target == 0) {
				// Variants separated by "<+>" follow alignment when three are given and sex when
				// two are given; "<*>" alternatives are chosen at random.
				trapAry = effect.split("<\\+>");
				if (trapAry.length == 3) etAry = trapAry[1].split("<\\*>");
				else etAry = trapAry[0].split("<\\*>");
				effect = Gm.replaceStr(etProb, "trap\\.lv", String.valueOf(TrapLv));
				int prob = Gm.pcCalculation(effect, pc);
				if (prob >= Gm.dice(1, 100)) {
					//probability of a spell
					if (etAry.length == 1) Effect = Gm.SPELL_EF.spellEffect(1, 0, 0, 4, -1, -1, -1, etAry[0]);
					else Effect = Gm.SPELL_EF.spellEffect(1, 0, 0, 4, -1, -1, -1, etAry[Gm.dice(1, etAry.length - 1)]);
				}
			} else {
				byte start, end;
				if (target == 1) {
					//the person requested
					start = TrapPc;
					end = (byte)(start + 1);
				} else {
					//the entire party
					start = 0;
					end = (byte)Party.getMemberNum();
				}
				for (int i = start; i < end; i++) {
					pc = Party.getMember(i);
					trapAry = effect.split("<\\+>");
					if (trapAry.length == 3) etAry = trapAry[Gm.PC[pc].getValue("alignment")].split("<\\*>");
					else if (trapAry.length == 2) etAry = trapAry[Gm.PC[pc].getValue("sex")].split("<\\*>");
					else etAry = trapAry[0].split("<\\*>");
					String probStr = Gm.replaceStr(etProb, "trap\\.lv", String.valueOf(TrapLv));
					int prob = Gm.pcCalculation(probStr, pc);
					
					if (prob >= Gm.dice(1, 100)) {
						//probability of a spell
						String result;
						if (etAry.length == 1) result = Gm.SPELL_EF.spellEffect(1, 0, 0, 4, pc, i, -1, etAry[0]);
						else result = Gm.SPELL_EF.spellEffect(1, 0, 0, 4, pc, i, -1, etAry[Gm.dice(1, etAry.length - 1)]);
						// Only the first non-empty result is kept, and it decides the teleport,
						// return or alarm follow-up.
						if (Effect.equals("") && !result.equals("")) Effect = result;
					}
				}
			}
			// Teleport and return delay their sound until the next step.
			if (Effect.indexOf("teleport") == -1 && !Effect.equals("return")) Gm.SOUND.sePlay(sound);
			StringBuffer mesTmp = new StringBuffer(Gm.DEFAULT_MESAGE.get("TRAP_OOPS"));
			mesTmp.append("<br>");
			mesTmp.append(panel.strLengthFitCenter(Gm.TRAP_NAME[Trap], 54));
			mesTmp.append("<>center<>-2<>-1");
			panel.set("text", mesTmp.toString());
			Party.check();
			Party.statusSet();
			panel.set("keyInputWait", "battle<>trapWork2,0,0,0");
			
		} else if (selectStr.equals("trapWork2")) {
			//the trap goes off (cont...)

			panel.clear("textAll");
			panel.clear("partyStatus");

			int flag = battleEndCheck();
			if (flag == 1) {
				//lose
				BattleMode = false;
				panel.setValueBoolean("viewCg", false);
				Party.actionReset(); //action reset
				Party.reset(); //parameter reset
				Gm.DUNGEON.annihilateProcessing(); //the party is annihilated
				return;
			}
			// Teleport and return still hand over the chest's items and gold before the party
			// moves.
			if (Effect.indexOf("teleport") > -1 || Effect.equals("return")) {
				//after a teleport or return effect
				//the chest contents are taken along
				//Processing of a sound effect
				int trapNum = Trap;
				String[] trapAry = Gm.TRAP_EFFECT[trapNum].split("<\\+\\+>");
				String sound = trapAry[2];
				Gm.SOUND.sePlay(sound);
				//chest contents
				setBoxItem();
				//process of an item
				String[] strAry = HaveItem.split(",");
				int num = strAry.length, decided = (Gm.ITEM_DECIDED)? 1: 0;
				int checkedNum;
				for (int i = 0; i < num; i++) {
					if (strAry[i].equals("")) break;
					checkedNum = Party.putItem(Integer.parseInt(strAry[i]), decided);
					if (checkedNum < 0) break;
				}
				//getting GOLD
				GetGold = (long) Gm.strCalculation(Gm.DUNGEON.getValueStr("boxGold", Floor));
				int prob = Party.possibleToAction();
				if (prob > 0) {
					GetGold = GetGold / prob;
					for (int i = 0, length = Party.getMemberNum(), pc; i < length; i++) {
						pc = Party.getMember(i);
						if (Gm.PC[pc].possibleToAction()) Gm.PC[pc].setValueLong("gold", Gm.PC[pc].getValueLong("gold") + GetGold);
					}
				}
				if (Effect.indexOf("teleport") > -1) {
					selectAry = Effect.split(",");
					ArrayList<Integer> token = new ArrayList<Integer>();
					int start1, start2, end1, end2;
					if (selectAry[1].equals("0")) {
						//entire dungeon
						start1 = 0;
						end1 = Gm.DUNGEON.getValue("floorMinMax", 2);
					} else {
						//current floor
						start1 = Party.getValue("floor");
						end1 = start1 + 1;
					}
					end2 = Gm.DUNGEON.getValue("width");
					start2 = Gm.DUNGEON.getValue("height");
					int dungeonNumber = Party.getValue("dungeonNumber");
					for (int i = start1; i < end1; i++) {
						for (int ii = 0; ii < end2; ii++) {
							for (int iii = 0; iii < start2; iii++) {
								// Destinations use the same encoding and filters as the teleport
								// spell.
								flag = Gm.DUNGEON.getValueStr("space", i, ii, iii).charAt(0);
								if (flag == 'b') continue;
								if (selectAry[3].equals("1")) {
									//any space
									token.add(i * 10000 + ii * 100 + iii);
								} else {
									if (Gm.DUNGEON.getCheckedSpace(dungeonNumber, i, ii, iii)) {
										//checked spaces only
										token.add(i * 10000 + ii * 100 + iii);
									}
								}
							}
						}
					}
					if (token.size() > 0) {
						//teleportation
						flag = token.get(Gm.dice(1, token.size()) - 1);
						int floor = flag / 10000;
						flag = flag % 10000;
						int xx = flag / 100;
						int yy = flag % 100;
						if (Party.getValue("floor") != floor) {
							//change of Floor
							int v2 = Gm.DUNGEON.getValue("dVision");
							if (v2 == 1001 || v2 == -1001) {
								Party.setValue("vision", 0);
								Party.setValueBoolean("light", false);
								if (Gm.DUNGEON.getValueBoolean("light", floor)) Party.setValue("vision", -1002);
							} else if (v2 == 0 && Gm.DUNGEON.getValueBoolean("light", floor)) {
								Party.setValue("vision", -1002);
							} else if (v2 == -1002 && !Party.getValueBoolean("light") && !Gm.DUNGEON.getValueBoolean("light", floor)) {
								Party.setValue("vision", 0);
							}
							Party.spellEffectEndCheck(1);
							Gm.DUNGEON.checkedMonsterRoomClear(false);
							Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag"), "\\-", "<>"));
							panel.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", floor));
						}
						Party.setValue("floor", floor);
						Party.setValue("x", xx);
						Party.setValue("y", yy);
					}
					returnDungeon("teleport");
					return;
				} else if (Effect.equals("return")) {
					//Return to the city.
					BattleMode = false;
					panel.setValueBoolean("viewCg", false);
					Party.reset(); //parameter reset
					Party.check(); //whole setup
					panel.setValueStr("mode", "");
					panel.clear("partyStatus");
					Gm.DUNGEON.setValueStr("mode", "");
					Gm.EH.setFlag("returnDungeon", true);
					Gm.EH.setFlag("warp", true); //Movement
					Gm.EH.setFlag("keyNot", true);
					return;
				}
			}
			// An alarm starts a new battle on the same floor with no chest, reusing the battle
			// music.
			if (Effect.equals("alarm")) {
				//the alarm calls new monsters
				HaveBoxProb = 0;
				setBoxItem();
				PrePc = new ArrayList<Integer>();
				Pc = -1;
				PcNum = -1;
				//parameter reset
				Party.reset();	
				monsterSet();
				monsterDecidedCheck();
				Bgm = BgmAlarm;
				for (int i = 0, length = MonsterNum.length; i < length; i++) DecidedChange[i] = false;
				LineChange[0] = false;
				LineChange[1] = false;
				Start = 0;
				if (PartyStatus) Party.statusSet();
				battle("start", 0);
				return;
			} else {
				//ending of the trap processing
				selectAction("boxItem,0,0,0");
				return;
			}

		} else if (selectStr.equals("boxItem")) {
			//setting of the chest contents
			HaveBoxProb = 0;
			setBoxItem();
			panel.cgSet(0, "boxOpen", 100, 100, 100, 120, false);
			selectAction("win,0,0,0");
			return;

		} else if (selectStr.equals("box")) {
			//back to the chest commands
			battle("box", selectNum);
			return;

		} else if (selectStr.equals("returnDungeon")) {
			returnDungeon("");
			return;

		} else if (selectStr.equals("run")) {
			returnDungeon("run");
			return;

		} else if (selectStr.equals("test")) {
			System.out.println("testAction");

		} else System.out.println("No selectAction");

		panel.repaint();
	}



	/**
	 * Only "win" mode reacts, to confirm or cancel, by clearing the text and moving to the
	 * rewards; "keyNot" is set after every call.
	 */
	public void keyPress(String key) {
		MainPanel panel = Gm.FRAME.MP;
		if (Mode.equals("win")) {
			if (key.equals("RealEnter") || key.equals("Enter") ||
					key.equals("Escape") || key.equals("Cancel")) {
				Mode = "";
				panel.clear("textAll");
				panel.clear("textTopAll");
				panel.clear("textUnderAll");
				selectAction("win,0,0,0");
			} 
		} else System.out.println("BattleMode No keyPress");
		Gm.EH.setFlag("keyNot", true);
	}



	public void nextPc() {
		//for the next person
		PrePc.add((int)Pc);
	}

	/**
	 * Lets other code overwrite a group's live count.
	 */
	public void setValue(String valOne, int valTwo, int setNum) {
		if (valOne.equals("monsterNum")) MonsterNum[valTwo] = setNum;
	}

	public void setValueLong(String setModeTmp, long setNumLong) {
		if (setModeTmp.equals("getExp")) GetExp = setNumLong;
	}	

	public void setValueStr(String setModeStr, String setStrTmp) {
		if (setModeStr.equals("strTmp")) StrTmp = setStrTmp;
	}	

	/**
	 * "preSel" returns the latest cursor; unknown names return 0.
	 */
	public int getValue(String getMode) {
		if (getMode.equals("stockNum")) return StockNum;
		else if (getMode.equals("preSel")) return PreSel.get(PreSel.size() - 1);
		return 0;
	}

	public int getValue(String mode, int chkNum) {
		if (mode.equals("monsterNum")) return MonsterNum[chkNum];
		else if (mode.equals("setMonster")) return SetMonster[chkNum];
		else if (mode.equals("preSel")) return PreSel.get(chkNum);
		return 0;
	}

	/**
	 * "monster" returns the instance index in a group cell, or -1 for an empty one.
	 */
	public int getValue(String m, int chkNum1, int chkNum2) {
		if (m.equals("monster")) return Monster[chkNum1][chkNum2];
		return 0;
	}

	public long getValueLong(String setModeTmp) {
		if (setModeTmp.equals("getExp")) return GetExp;
		return 0;
	}

	public boolean getValueBoolean(String m) {
		if (m.equals("battleMode")) return BattleMode;
		return false;
	}

	public String getValueStr(String getMode) {
		if (getMode.equals("monsterListStr")) return MonsterListStr;
		else if (getMode.equals("strTmp")) return StrTmp;
		return "";
	}

	public void reset() {
		// Only clears the battle flag; all other state stays until the next encounter.
		BattleMode = false;
	}
}
