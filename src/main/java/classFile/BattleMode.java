package classFile;

import java.util.ArrayList;

//　戦闘画面、探索時
public class BattleMode {
	/*Fields*/
	private GameMode Gm;
	
	// Monster[][]の横列に入る数 戦闘に出てくる上限数
	public final int MONSTER_MAX = 9;
	
	private boolean BattleMode = false;		//戦闘モード判別
	
	private boolean NoFriendship;			//フレンドシップ無効化判定
	private boolean NoPreemptiveAttack;		//不意打ち無効化判定
	private boolean PartyStatus;			//パーティステータス表示設定
	
	private boolean[] Decided;				//正体判明判定 Decided[モンスター番号]
	private boolean[] DecidedChange;		//正体判明時CG変更判定
	private boolean[] LineChange;			//遭遇時の陣形にモンスターに従ってCG変更判定
	private boolean FrontHide;				//前列潜り判別
	private boolean SelSpell;				//魔術選択フラグ
	
	private byte HaveBoxProb;				//宝箱具現判定基本値
	private byte Floor;						//フロア階層
	private byte Pt;						//パーティナンバー
	private byte Start;						//先制判定
	private byte Pc;
	private byte PcNum;
	private byte TrapPc;
	private byte Trap;
	
	private int[][] Monster;				//モンスターリスト Monster[たて列][横列]
	private int[] MonsterNum;				//同じモンスターがいくつMonster[][]（配置）に入ってるか MonsterNum[縦列]
	private int[] PartyList;				//パーティメンバー
	private int[] SetMonster;				//出現する可能性のあるモンスター MonsterNum入力前処理段階
	
	private int Mon;						//数値受け渡し用
	private int FirstMonster;
	private int TurnCount;
	private int TargetCount;
	private int TargetCount2;
	private int Warp;
	private int TurnNum;
	private int TrapLv;
	private int Tmp;
	private int TrapInspect;
	private int StockNum;
	
	private long GetExp;
	private long GetGold;
	
	private String EncounterMonster;
	private String HaveItem;
	private String ReturnStr;
	private String PartyListStr;
	private String MonsterListStr;
	private String Bgm;
	private String BgmAlarm;
	private String Mode;
	private String Flag;
	private String Effect;				//ターン行動中一時記録
	
	private String[] StrAry;
	private String StrTmp;
	private PartyModel Party;
	private ArrayList<Integer> SelStack;	//選択ターン行動記録
	private ArrayList<Integer> PreSel;		//複数対象選択候補記録
	private ArrayList<Integer> PreSel2;		//複数対象選択候補記録2（ターゲティング追加用）
	private ArrayList<Integer> PrePc;
	private ArrayList<Integer> TurnAction;
	private ArrayList<String> SelStr;		//選択ターン行動記録
	private ArrayList<String> TurnComment;

	/*Constructor*/
	// 初期化用
	BattleMode (GameMode Gm) {
		this.Gm = Gm;

		// モンスターデータ
		MonsterNum = new int[4];
		// Rows are indexed like MonsterNum (4) and columns hold up to MONSTER_MAX indexes into
		// Gm.MONSTER; -1 marks an empty slot.
		Monster = new int[MonsterNum.length][MONSTER_MAX];
		Decided = new boolean[MonsterNum.length];
		DecidedChange = new boolean[MonsterNum.length];
		LineChange = new boolean[2];
		SetMonster = new int[MonsterNum.length];
	}
	
//	戦闘突入処理
	public void encounter(String EncounterNum, String Box, int BoxProb, boolean NoFrShip, boolean NoPAttack, String bgm, String StatusMode) {
		MainPanel MP = Gm.FRAME.MP;
		
		BattleMode = true;
		Mode = "";
		TrapInspect = -2;
		EncounterMonster = EncounterNum;
		HaveBoxProb = (byte) BoxProb;
		HaveItem = Box;
		NoFriendship = NoFrShip;
		NoPreemptiveAttack = NoPAttack;
		Bgm = bgm;
		
		// "none" means silence; BgmAlarm keeps the chosen track after bgmStart clears Bgm.
		if ( Bgm.equals("none") ) {
			// 無音指定
			Bgm = "";
		}
		
		BgmAlarm = Bgm;
		
		Flag = StatusMode;
		
		Pt = (byte) Gm.getActiveParty();
		Party = Gm.PARTY[Pt];
		Floor = (byte) Gm.DUNGEON.getValue("dFloor");
		
		if ( MP.getValueStr("partyStatus").equals("") ) {
			// ステータス非表示
			PartyStatus = false;
		} else {
			// ステータス表示
			PartyStatus = true;
		}
		
		// パーティメンバー取得
		StringBuffer cacheTextBuf = new StringBuffer("");
		PartyList = new int[Gm.PARTY_MEMBER_MAX];
		// All PARTY_MEMBER_MAX slots are copied and comma-joined; for example, members 3, 5 and 8
		// give "3,5,8".
		for (int i = 0, num = PartyList.length; i < num; i++) {
			PartyList[i] = Party.getMember(i);
			if ( i > 0 ) {
				cacheTextBuf.append(",");
			}
			cacheTextBuf.append(String.valueOf(Party.getMember(i)));
		}
		
		PartyListStr = cacheTextBuf.toString();
		
		PrePc = new ArrayList<Integer>();
		Pc = -1;
		PcNum = -1;
		Party.reset();
		
		// モンスターリスト設定
		monsterSet();
		
		// モンスター遭遇後に変更可能とする
		EncounterMonster = "";
		
		// Read only after monsterSet, which is what fills SetMonster.
		FirstMonster = SetMonster[0];
		
		// 正体判明判定
		monsterDecidedCheck();
		
		for (int num = MonsterNum.length, i=0; i<num; i++) {
			DecidedChange[i] = false;
		}
		
		LineChange[0] = false;
		LineChange[1] = false;
		
		// フレンドシップ判定
		int Add = 0;
		Add = Gm.MONSTER_DATA[SetMonster[0]].FRIENDSHIP;
		
		if ( NoFriendship ) {
			// 無効指定
			Add = 0;
		}
		
		// 不意打ち判定
		String TmpStr = Gm.SURPRISE_PROB;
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
		
		// Friendship is rolled first, and the surprise roll happens only if it fails. Start is 0
		// for a normal start, 1 for friendship, 2 when the party acts first and 3 when the party
		// is surprised.
		if ( Add >= Gm.dice(1, 100) ) {
			// フレンドシップ成立
			Start = 1;
		} else if ( Rate >= Gm.dice(1, 100) ) {
			// 不意打ち
			
			// 先制判定
			TmpStr = Gm.PREEMPTIVE_PROB;
			TmpStr = replaceAverageLv(TmpStr, 2);
			Add = Party.getValue("preemptive");
			TmpStr = Gm.replaceStr(TmpStr, "plus", String.valueOf(Add));
			Rate = Gm.monsterCalculation(TmpStr, Monster[Add][0]);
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
		
		battle("start", 0);
		
	}
	
	// 遭遇時BGM再生
	public void bgmStart() {
		Gm.SOUND.bgmPlay(Bgm);
		// Cleared so that a second call does not restart the same track.
		Bgm = "";
	}
	
	// モンスターリスト設定
	public void monsterSet() {
		int num;
		int Index;
		// モンスター情報クリア
		for (num=MonsterNum.length, Index=0; Index<num; Index++) {
			MonsterNum[Index] = 0;
			SetMonster[Index] = -1;
			Decided[Index] = false;
			DecidedChange[Index] = false;
			
			for (int i=0; i<MONSTER_MAX; i++) {
				Monster[Index][i] = -1;
			}
		}
		
		
		num = Gm.MONSTER.length;
		// モンスター情報クリア
		for (Index=0; Index<num; Index++) {
			Gm.MONSTER[Index].clear();
		}
		
		
		// An empty value or "-1" means the floor's table is used; if that is also empty, monster 0
		// is used.
		if ( EncounterMonster.equals("") || EncounterMonster.equals("-1") ) {	/* モンスター未指定時、遭遇モンスター指定 */
			// ランダムの場合
			EncounterMonster = Gm.DUNGEON.getValueStr("encounterMonsters", Floor);
		}
		
		if ( EncounterMonster.equals("") ) {
			// 無指定時基本設定
			SetMonster[0] = 0;
		} else {
			// モンスター指定時
			String[] MonsterAry = Gm.getCmNum(EncounterMonster).split(",");
			Index = Gm.dice(1, MonsterAry.length) - 1;
			SetMonster[0] = Gm.monsterNumCheck(Integer.parseInt(MonsterAry[Index]));
		}
		
		// センターへ引き継ぎ
		for (num=MonsterNum.length, Index=1; Index<num; Index++) {
			if ( Index >= Gm.DUNGEON.getValue("encounterNum", Floor, 0) ) {
				// 頭数以上は設定しない
				break;
			}
			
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
		// Stops at the first unset row; this relies on the chain above leaving no gaps.
		for (int NewMon=0, i=0, num2=MonsterNum.length; i<num2; i++) {
			if ( SetMonster[i] < 0 ) {
				// 未設定時終了
				break;
			}
			
			String EnterStr = Gm.MONSTER_DATA[SetMonster[i]].ENTER_NUM;
			NewMon = (int) Gm.strCalculation(EnterStr);
			int EncounterMax = Gm.DUNGEON.getValue("encounterNum", Floor, 1);
			// The count is clamped to 1..EncounterMax and then to MONSTER_MAX. For example, 12
			// with EncounterMax 10 gives 10, which is then cut to 9.
			if ( NewMon < 1 ) {
				NewMon = 1;
			} else if ( NewMon > EncounterMax ) {
				NewMon = EncounterMax;
			}
			
			if ( NewMon > MONSTER_MAX ) {
				// モンスター配置数上限を越える場合にはMAX
				NewMon = MONSTER_MAX;
			}

			MonsterNum[i] = NewMon;
			
			// NewMonIndex keeps counting across rows, so if row 0 takes 3 monsters, row 1 starts
			// at Gm.MONSTER[3]. Gm.MONSTER must hold the total of all rows.
			for (int ii=0; ii<MonsterNum[i]; ii++) {
				Gm.MONSTER[NewMonIndex].create(SetMonster[i], 0);
				Monster[i][ii] = NewMonIndex;
				NewMonIndex += 1;
			}
		}
		
	}
	
	// 正体判明判定
	public void monsterDecidedCheck() {
		for (int i=0, num=MonsterNum.length; i<num; i++) {
			// Only rows with monsters that are not yet identified roll. Once a row is identified,
			// this method never resets it.
			if ( MonsterNum[i] >= 1 && Decided[i] == false ) {
				// 判定していない場合
				if ( Decided[i] == false ) {
					// 未判明の場合
					
					// 正体判明判定
					String TmpStr = Gm.DECIDED_PROB;
					TmpStr = replaceAverageLv(TmpStr, 2);
					int Identify = Gm.PARTY[Pt].getValue("identify");
					TmpStr = Gm.replaceStr(TmpStr, "plus", String.valueOf(Identify));
					int Rate = Gm.monsterCalculation(TmpStr, Monster[i][0]);
					if ( Gm.DEBUG && Gm.FRAME.DebugView ) {
						System.out.println( "Monster[" + i + "] decide rate: " + Rate + "%" );
					}
					
					if ( Rate >= Gm.dice(1, 100) ) {
						// 正体判明
						Decided[i] = true;
						// Marks the row so that decidedCgChange swaps its image.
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
		int AppropriateLevel = Party.averageLevel(addRate);
		return Gm.replaceStr(str, "averageLv", String.valueOf(AppropriateLevel));
	}
	

	// 次参加するモンスターを参照
	public int getNextMonster() {
		int SnippedMonster = -1;
		for (int i=0, num=Gm.MONSTER.length; i<num; i++) {
			// A slot with hp below 0 counts as free. Returns -1 when there is none.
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
		MainPanel MP = Gm.FRAME.MP;
		
		StringBuffer cacheTextBuf = new StringBuffer("");
		StringBuffer TmpB;
		
		// An empty row is padded to width 54 so that the listed lines line up.
		if ( MonsterNum[Num] < 1 ) {
			// モンスター未配置の場合
			cacheTextBuf.append(MP.strLengthFitBack(cacheTextBuf.toString(), 54));
			return cacheTextBuf.toString();
		}
		
		cacheTextBuf.append(MonsterNum[Num]);
		cacheTextBuf.append(" ");
		
		int ActionPossible;
		String SubName = "";
		
		if ( Decided[Num] ) {
			// 正体判明
			if ( MonsterNum[Num] > 1 ) {
				// Identified rows show the index-1 name, followed by the index-0 name in brackets
				// when the two differ. Unidentified rows show only the index-0 name.
				SubName = MP.strLengthFitBack(Gm.MONSTER[Monster[Num][0]].getValueStr("names", 1), 25);
				// 複数
				TmpB = new StringBuffer( SubName );
			} else {
				SubName = MP.strLengthFitBack(Gm.MONSTER[Monster[Num][0]].getValueStr("name", 1), 25);
				// 個体
				TmpB = new StringBuffer( SubName );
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
		for (int i=0; i<MonsterNum[Num]; i++) {
			// Skips -1 slots that lie within the count.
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
			
			ArrayList Snipping = new ArrayList<Integer>();
			
			// Compacts the row and keeps its order. Empty and dead (hp ≤ 0) slots are dropped and
			// the tail is set to -1. For example, [4, -1, 7 dead, 9] becomes [4, 9] with a count
			// of 2.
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
			// Runs after compaction, so any slot that was dropped from the rows is freed.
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
			
			cacheTextBuf.append(monsterStr(i));
			
			if ( MonsterNum[i] < 1 ) {
				// 未配置の場合
				continue;
			}
			
			// Only rows 0 and 1 get images; rows 2 and 3 appear in the text only.
			if ( i > 1 ) {
				// モンスター陣形列上限
				continue;
			}
				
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
			
			// An entry such as "name,1" draws the image mirrored; any other flag value leaves it
			// unmirrored.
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
		for (int num=2, i=0; i<num; i++) {
			// With one row, the image is centered at x 75; otherwise row i is drawn at x 150*i.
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
		MainPanel MP = Gm.FRAME.MP;

		// 表示CG名
		StringBuffer TextBuf = null;
		
		// Fallback order is the configured image, then the image for the monster number, then the
		// type image, then "monster/none". When the monster is unidentified, "Undecided" is
		// appended at every level.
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
				
				// Pads the type to two digits, so type 5 gives "monster/type05".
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
		MainPanel MP = Gm.FRAME.MP;
		
		ReturnStr = ReturnCom;


		boolean CgChengeCheck = false;
		// A swap is only needed when the slot already shows an image. Otherwise the flags are
		// cleared and control returns straight to ReturnCom.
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

			// Blocks key input while the images change; ReturnStr holds the command to resume with
			// afterwards.
			Gm.setValueBoolean("stopKey",  true);


			for (int num=2, i=0; i<num; i++) {
				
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
					
					// The pre-identification image goes to slot i and the identified image to slot
					// i + 2.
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

			selectAction("decidedCgChange,0,0,0");
			return;
		}

		for (int i=0, num=2; i<num; i++) {
			DecidedChange[i] = false;
			// DecidedChange has four entries, so i and i + 2 together clear all of them.
			DecidedChange[i+2] = false;
			LineChange[i] = false;
		}

		selectAction(ReturnStr);
	}
	
	// 全前列の隠れ身判定（ダンジョン用）
	private boolean frontHideCheck() {
		// Scans members in order and stops at the first one outside the front rank. Returns true
		// only if every front member has state 4 or higher or is hidden; with no members it also
		// returns true.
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
}
