/*
 * Runs the first-person dungeon view and its menus. mapRead copies one dungeon's per-floor tables
 * and wall and square grids out of Gm.Dd, and partyLocation reloads the active party's floor,
 * position, facing and vision into cached fields before most actions. keyPress turns keys into
 * move, which steps or turns the party, reacts to the code of the square it lands on and ends in
 * viewSet, which encodes the visible walls and squares for the panel. Events, camp and the sub
 * menu run as call chains that come back to selectAction with "mode,sel,sel2,sel3" strings.
 * mapRead must run before the view, move or encounter code, and modeSet before selectAction,
 * because they create the arrays those use.
 */
package classFile;

import java.util.ArrayList;
import javax.swing.JTextField;

/**
 * Holds one loaded dungeon at a time. Each mapRead replaces the per-floor arrays and the wall and
 * square grids, while CheckedSpace, SecretDoor and LockedDoor are indexed by dungeon number and
 * keep their contents when the party switches dungeons.
 */
public class DungeonMode {
		/**
		 * Every party, character, panel, sound, save and flag access goes through this reference,
		 * so nothing here works until the constructor has stored it.
		 */
		private GameMode Gm;
		/**
		 * Set from outside through setChangePc and read once, in the campInspectMenu item branch.
		 * When StatusItem is also set, a true value resets the item sub-menu cursor PreSel[1] to
		 * 0, and both flags are then cleared.
		 */
		private boolean ChangePc = false;			/** フロアの広さ(x) */		private byte Width;
/** 別のダンジョンに移動判定 */		private boolean OtherDungeon = false;			/** フロアの広さ(y) */		private byte Height;
/** 全滅フラグ */		private boolean Annihilate = false;			/** フロア 0=最小 1=最大 2=フロア数 */		private byte[] FloorMinMax = new byte[3];
		/**
		 * Records whether the party status panel was showing when the sub menu or camp opened, so
		 * that leaving them can restore the panel or clear it again.
		 */
		private boolean PartyStatus;			/** 開始フロア */		private byte StartFloor;
/** 開始X座標 */		private byte StartPointX;			/** 開始Y座標 */		private byte StartPointY;			/** 開始方向 */		private byte StartDirection;
		/**
		 * Besides "", keyPress reacts to "annihilate", where any key leaves for town, and to
		 * "status", where the status screen has its own keys. eventAction4 type 3 and reset clear
		 * it.
		 */
		private String Mode;			/** フロア情報(西側の壁)配列[フロア][横][縦] */		private String[][][] WestWall;
		/**
		 * Five cached menu texts reused when screens are redrawn: slot 0 holds the inspect menu or
		 * the found-PC list, slot 1 the item or equip prompt list, slot 2 the equip choices.
		 * modeSet recreates the array unless StatusItem is set.
		 */
		private String[] OldSel;			/** フロア情報(南側の壁)配列[フロア][横][縦] */		private String[][][] SouthWall;
/** 呼び出し元のクラス */		private String ReturnClass = "";			/** フロア情報(通路の状態)配列[フロア][横][縦] */		private String[][][] Space;
/** 選択リンク用コメント */		private String SelLinkComment;		/** ダンジョンの番号 */		private byte DungeonNumber;
/** フロアのBGM 配列[フロア] */		private String[] FloorMusic;
		/** 遭遇率 配列[フロア] */		private String[] EncounterRate;
/** 遭遇モンスター 配列[フロア] */		private String[] EncounterMonsters;			/** 最小値,最大値 配列[フロア][0～1] */		private byte[][] EncounterNum;
/** ボックスの罠 配列[フロア] */		private String[] BoxTrap;		/** ボックスの金額　配列[フロア] */		private String[] BoxGold;
/** ダンジョン画像 配列[フロア] */		private String[] DungeonImage;		/** 戦闘時のBGM 配列[フロア] */		private String[] BattleMusic;

		/** フロアのBGM設定判定 配列[フロア] */		private boolean[] FloorMusicCheck;
/** ワープ抑制 true=ワープ発生しない、false=ワープが発生する  配列[フロア] */		private boolean[] NotWarp;
/** True=テレポーターワープ抑制 */		private boolean[] NotUseWarp;
/** ライト 配列[フロア]  */		private boolean[] Light;
/** フレンドシップ抑制 true=フレンドシップ発生しない、false=フレンドシップが発生する  配列[フロア] */		private boolean[] NoFriendship;
/** パーティーの侵入制限 配列[フロア] */		private byte[] EnterLimit;
		/** 隠し扉　配列[ダンジョン番号][フロア]の順  */		private boolean[][][] SecretDoor;/** 鍵のかかった扉　配列[ダンジョン番号][フロア]の順  */		private boolean[][][] LockedDoor;
/** マップチェック配列[ダンジョン番号][フロア][X][Y]の順 */		private boolean[][][][] CheckedSpace;
/** モンスター部屋　配列[フロア][X][Y]の順 */		private int[][][] MonsterRoom;		/** 最後にクリアしたモンスター部屋 */		private boolean[] CheckedMonsterRoom;
		/**
		 * MapFloor marks which floors the map view may page to, and keyPress rebuilds it each time
		 * the map opens. MpWall holds the 28 wall codes, and MpSpace below the 16 square codes,
		 * that viewSet hands to the panel.
		 */
		private boolean[] MapFloor;			private byte[] MpWall = new byte[28];
		private byte[] MpSpace = new byte[16];
/** モンスター部屋のモンスター　配列[フロア][番号]  */		private String[][] RoomGuardian;
		/**
		 * Holds the current event stage split into its parts. Each eventAction step replaces it
		 * with the branch it chose, so what its indexes mean depends on which step ran last.
		 */
		private String[] EventAry;			/** マップ移動判定用 前回の座標を保持 */		private byte PreX;
/** マップ移動判定用 前回の座標を保持 */		private byte PreY;			private String FrontWall = "0";
		private String FrontSpace = "0";			private String LeftWall = "0";
		private String LeftSpace = "0";			private String RightWall = "0";
		private String RightSpace = "0";			/** ゲーム情報のエリア名 */		private String Name;
/** ゲーム情報のBGMファイル名 */		private String Music;			/** ゲーム情報のフラグ設定 */		private String Flag;
		/**
		 * When true, modeSet keeps PreSel and OldSel, and campInspectMenu jumps straight back into
		 * the item sub-menu. This returns the player to the item list after a drop or a trade.
		 */
		private boolean StatusItem = false;
		/**
		 * Set by move when the square is off limits. The next keyPress then plays a sound and
		 * calls returnGround instead of handling the key.
		 */
		private boolean ReturnDungeon = false;			private boolean ViewStatus;
/** イベント用フラグ */		private boolean EventFlag;
/** イベント用フラグ */		private boolean EventFlag2;
		/** 次の移動先のX座標 */		private byte NextX;
/** 次の移動先のY座標 */		private byte NextY;			/** 次の移動先のフロア */		private byte NextFloor;
/** マップViewでの表示フロア */		private byte MapViewFloor;			private int Dvision;
		/**
		 * Cached copy of the active party index, floor, x, y and facing, refreshed only by
		 * partyLocation. Dfloor indexes the per-floor arrays, and facing runs 0 north, 1 east, 2
		 * south and 3 west, as move applies it.
		 */
		private byte Pt,Dfloor,Dx,Dy,Ddirection;
		/**
		 * Maps each visible sub menu row to its fixed command number 0 to 5. The two door commands
		 * are listed only when Gm.Dd allows them, so row and command can differ.
		 */
		private int[] MenuData;
		/**
		 * SelCom is the inspect menu command chosen last. SelCom2, when it is not -1, names a
		 * command whose row the inspect menu should preselect one time.
		 */
		private int SelCom;			private int SelCom2;
/** メニューのメンバー選択時に使うインデックス配列  */		private int[] PreSel;				private int[] ComData;
		/**
		 * ComData2 lists the item sub-menu command numbers in display order. SortData is scratch
		 * space reused by several screens: reorder slots, found PCs, item ids for help links and
		 * equip choices.
		 */
		private int[] ComData2;			private int[] SortData;
/** ソート結果の配列 */		private int[] SortResult;
		/**
		 * SelMember is the party row chosen during an event, or -1 when none was chosen. SelPc is
		 * usually the party row of the inspected PC, but eventSelectItem stores a PC number in it.
		 */
		private int SelMember;			private int SelPc;
		/**
		 * Scratch list shared by the reorder, item sort, equip, special power and PC search
		 * screens. Each screen recreates or clears it before use.
		 */
		private ArrayList<Integer> Stack;

		/**
		 * Until mapRead runs, the grids are 16 floors by 20 by 20. CheckedSpace, SecretDoor and
		 * LockedDoor are never resized, so dungeon numbers must stay below 10, floor indexes below
		 * 16, coordinates below 20 and door indexes below 64.
		 */
		DungeonMode(GameMode mode){			Gm = mode;
			WestWall = new String[16][20][20];
			SouthWall = new String[16][20][20];
			Space = new String[16][20][20];
			CheckedSpace = new boolean[10][16][20][20];
			SecretDoor = new boolean[10][16][64];
			LockedDoor = new boolean[10][16][64];
			EventFlag = false;
			EventFlag2 = false;
			Mode = "";
		}
		public void setStatusItem(boolean bool){			StatusItem = bool;
		}
		public void setChangePc(boolean bool){			ChangePc = bool;
		}
		/**
		 * Unknown keys are ignored. Position values are narrowed to byte, so a number outside -128
		 * to 127 wraps around.
		 */
		public void setValue(String atr, int num){			if(atr.equals("selPc")){				SelPc = num;
			}else if(atr.equals("selCom")){				SelCom = num;
			}else if(atr.equals("selCom2")){				SelCom2 = num;
			}else if(atr.equals("dFloor")){				Dfloor = (byte)num;
			}else if(atr.equals("dX")){				Dx = (byte)num;
			}else if(atr.equals("dY")){				Dy = (byte)num;
			}else if(atr.equals("dDirection")){				Ddirection = (byte)num;
			}else if(atr.equals("preX")){				PreX = (byte)num;
			}else if(atr.equals("preY")){				PreY = (byte)num;
			}
		}
		/**
		 * PreSel only exists after modeSet has run, and neither index is range checked.
		 */
		public void setValue(String atr, int index, int num){			if(atr.equals("preSel")){				PreSel[index] = num;
			}else if(atr.equals("floorMinMax")){				FloorMinMax[index] = (byte)num;
			}
		}
		public void setValue(String atr, int index1, int index2, int index3, int num){			if(atr.equals("monsterRoom")){				MonsterRoom[index1][index2][index3] = num;
			}
		}
		public void setValueBoolean(String atr, boolean bool){			if(atr.equals("eventFlag")){				EventFlag = bool;
			}else if(atr.equals("eventFlag2")){				EventFlag2 = bool;
			}
		}
		public void setValueBoolean(String atr, int index, boolean bool){			if(atr.equals("checkedMonsterRoom")){				CheckedMonsterRoom[index] = bool;
			}
		}
		/**
		 * Writes both the local table and the matching one in Gm.Sd so the two stay equal. A true
		 * LockedDoor entry marks that door as opened, as keyPress and pickLock read it.
		 */
		public void setValueBoolean(String atr, int dungeon, int floor, int x, boolean bool){			if(atr.equals("secretDoor")){				SecretDoor[dungeon][floor][x] = bool;
				Gm.Sd.SecretDoor[dungeon][floor][x] = bool;
			}else if(atr.equals("lockedDoor")){				LockedDoor[dungeon][floor][x] = bool;
				Gm.Sd.LockedDoor[dungeon][floor][x] = bool;
			}
		}
		public void setValueStr(String atr, String str){			if(atr.equals("returnClass")){				ReturnClass = str;
			}else if(atr.equals("mode")){				Mode = str;
			}
		}
		/**
		 * Writes one square of the loaded grid without a bounds check; mapRead builds this grid
		 * fresh, so the change does not reach Gm.Dd.
		 */
		public void setValueSpace(int floor, int x, int y, String str){			Space[floor][x][y] = str;
		}
		/**
		 * Coordinates outside the fixed table sizes are ignored without an error, which lets
		 * callers pass neighbour positions unchecked.
		 */
		public void setCheckedSpace(int dungeon, int floor, int x, int y, boolean bool){			if(dungeon > -1 && floor > -1 && x > -1 && y > -1 && dungeon < 10 && floor < 16 && x < 20 && y < 20){				CheckedSpace[dungeon][floor][x][y] = bool;
				Gm.Sd.CheckedSpace[dungeon][floor][x][y] = bool;
			}
		}
		/**
		 * Each branch returns, so the plain chain of ifs acts like else-if; unknown keys yield 0.
		 */
		public int getValue(String atr){			if(atr.equals("selPc")){				return SelPc;
			}if(atr.equals("selCom")){				return SelCom;
			}if(atr.equals("selCom2")){				return SelCom2;
			}if(atr.equals("dungeonNumber")){				return DungeonNumber;
			}if(atr.equals("dFloor")){				return Dfloor;
			}if(atr.equals("dX")){				return Dx;
			}if(atr.equals("dY")){				return Dy;
			}if(atr.equals("dDirection")){				return Ddirection;
			}if(atr.equals("dVision")){				return Dvision;
			}if(atr.equals("width")){				return  Width;
			}if(atr.equals("height")){				return Height;
			}if(atr.equals("preX")){				return PreX;
			}if(atr.equals("preY")){				return PreY;
			}else{				return 0;
			}
		}
		public int getValue(String atr, int index){			if(atr.equals("preSel")){				return PreSel[index];
			}if(atr.equals("floorMinMax")){				return FloorMinMax[index];
			}else{				return 0;
			}
		}
		public int getValue(String atr, int index1, int index2){			if(atr.equals("encounterNum")){				return EncounterNum[index1][index2];
			}else{				return 0;
			}
		}
		public int getValue(String atr, int index1, int index2, int index3){			if(atr.equals("monsterRoom")){				return MonsterRoom[index1][index2][index3];
			}else{				return 0;
			}
		}
		public boolean getValueBoolean(String atr){			if(atr.equals("partyStatus")){				return PartyStatus;
			}else if(atr.equals("eventFlag")){				return EventFlag;
			}else if(atr.equals("eventFlag2")){				return EventFlag2;
			}else{				return false;
			}
		}
		/**
		 * For notWarp an index outside the current floor range returns true, the same answer as a
		 * floor that suppresses warps. The other keys index directly and throw on a bad index.
		 */
		public boolean getValueBoolean(String atr, int index){			if(atr.equals("notWarp")){				if(index < 0 || index >= NotWarp.length){					return true;
				}					return NotWarp[index];
			}else if(atr.equals("notUseWarp")){				return NotUseWarp[index];
			}else if(atr.equals("light")){				return Light[index];
			}else if(atr.equals("checkedMonsterRoom")){				return CheckedMonsterRoom[index];
			}else if(atr.equals("floorMusicCheck")){				return FloorMusicCheck[index];
			}else{				return false;
			}
		}
		public boolean getValueBoolean(String atr, int dungeon, int floor, int x){			if(atr.equals("secretDoor")){				return SecretDoor[dungeon][floor][x];
			}else if(atr.equals("lockedDoor")){				return LockedDoor[dungeon][floor][x];
			}else{				return false;
			}
		}
		public String getValueStr(String atr){			if(atr.equals("returnClass")){				return ReturnClass;
			}else if(atr.equals("mode")){				return Mode;
			}else if(atr.equals("name")){				return Name;
			}else if(atr.equals("music")){				return Music;
			}else if(atr.equals("flag")){				return Flag;
			}else{				return "";
			}
		}
		public String getValueStr(String atr, int index){			if(atr.equals("oldSel")){				return OldSel[index];
			}else if(atr.equals("encounterMonsters")){				return EncounterMonsters[index];
			}else if(atr.equals("boxTrap")){				return BoxTrap[index];
			}else if(atr.equals("boxGold")){				return BoxGold[index];
			}else if(atr.equals("dungeonImage")){				return DungeonImage[index];
			}else if(atr.equals("floorMusic")){				return FloorMusic[index];
			}else{				return "";
			}
		}
		public String getValueStr(String atr, int index1, int index2){			if(atr.equals("roomGuardian")){				return RoomGuardian[index1][index2];
			}else{				return "";
			}
		}
		public String getValueStr(String atr, int index1, int index2, int index3){			if(atr.equals("space")){				return Space[index1][index2][index3];
			}else{				return "";
			}
		}
		/**
		 * Reads the square at the cached position, which is only as current as the last
		 * partyLocation call.
		 */
		public String getNowSpace(){			return Space[Dfloor][Dx][Dy];
		}
		/**
		 * Returns false instead of throwing for any coordinate outside the fixed table sizes.
		 */
		public boolean getCheckedSpace(int dungeon, int floor, int x, int y){			if(dungeon < 0 || floor < 0 || x < 0 || y < 0 || dungeon > 9 || floor > 15 || x > 19 || y > 19){				return false;
			}else{				return CheckedSpace[dungeon][floor][x][y];
			}
		}
	/**	 * リンクコメントをセットするメソッド	 * @param dd : 複数行のコメント配列	*/	public void setSelLinkComment(String[] dd){		StringBuffer sb = new StringBuffer("");
		// Joins the lines with <br> and writes a single space for an empty line so the panel keeps
		// that row. Example: {"a", "", "b"} gives "a<br> <br>b". When the joined text is exactly
		// one space, which happens for a single empty line, an empty string is stored instead.
		int len = dd.length;
		for(int i = 0; i < len; i++){			if(i > 0){				sb.append("<br>");
			}			if(dd[i].equals("")){				sb.append(" ");
			}else{				sb.append(dd[i]);
			}
		}			if(sb.toString().equals(" ")){			SelLinkComment = "";
		}else{			SelLinkComment = sb.toString();
		}
	}			/**	 * ダンジョンデータを読み込み、各種情報を取得するメソッド	 * @param num : ダンジョンの番号	*/	public void mapRead(int num){			Name = Gm.Dd.DungeonName[num];
		// Copies dungeon num out of Gm.Dd into this object. Every per-floor array below is created
		// again, so any reference a caller kept to an old array does not see the new dungeon.
		Music = Gm.Dd.DungeonMusic[num];
		Flag = Gm.Dd.DungeonFlag[num];
		FloorMinMax[0] = Gm.Dd.FloorMinMax[num][0];
		FloorMinMax[1] = Gm.Dd.FloorMinMax[num][1];
		StartFloor = Gm.Dd.StartFloor[num];
		// The floor count is max minus min plus one, less one when the range crosses zero, because
		// no floor 0 exists. Example: min -3 and max 5 give 5 + 3 + 1 = 9, minus 1 = 8 floors, B3
		// to B1 and 1 to 5, stored as indexes 0 to 7.
		int floor = FloorMinMax[1] - FloorMinMax[0];
		floor++;		if(FloorMinMax[0] < 0 && FloorMinMax[1] > 0){			floor--;
		}		FloorMinMax[2] = (byte)floor;
		StartPointX = Gm.Dd.StartPointX[num];
		StartPointY = Gm.Dd.StartPointY[num];
		StartDirection = Gm.Dd.StartDirection[num];
		Width = Gm.Dd.Width[num];
		Height = Gm.Dd.Height[num];

		// Sized by the floor count, so index 0 is the lowest floor and not floor number 0.
		NotWarp = new boolean[FloorMinMax[2]];
		NotUseWarp = new boolean[FloorMinMax[2]];
		Light = new boolean[FloorMinMax[2]];
		NoFriendship = new boolean[FloorMinMax[2]];
		EnterLimit = new byte[FloorMinMax[2]];
		EncounterRate = new String[FloorMinMax[2]];
		EncounterMonsters = new String[FloorMinMax[2]];
		EncounterNum = new byte[FloorMinMax[2]][2];
		BoxTrap = new String[FloorMinMax[2]];
		BoxGold = new String[FloorMinMax[2]];
		DungeonImage = new String[FloorMinMax[2]];
		BattleMusic = new String[FloorMinMax[2]];
		FloorMusicCheck = new boolean[FloorMinMax[2]];
		FloorMusic = new String[FloorMinMax[2]];
		// MonsterRoom holds a room number per square, where -1 or less means no room, as
		// encounterCheck reads it. RoomGuardian keeps 100 entries per floor, indexed by room
		// number.
		MonsterRoom = new int[FloorMinMax[2]][Width][Height];
		RoomGuardian = new String[FloorMinMax[2]][100];

		for(int dFloor = 0; dFloor < FloorMinMax[2]; dFloor++){			NotWarp[dFloor] = Gm.Dd.NotWarp[num][dFloor];
			NotUseWarp[dFloor] = Gm.Dd.NotUseWarp[num][dFloor];
			Light[dFloor] = Gm.Dd.Light[num][dFloor];
			NoFriendship[dFloor] = Gm.Dd.NoFriendship[num][dFloor];
			EnterLimit[dFloor] = Gm.Dd.EnterLimit[num][dFloor];
			EncounterRate[dFloor] = Gm.Dd.EncounterRate[num][dFloor];
			EncounterMonsters[dFloor] = Gm.Dd.EncounterMonsters[num][dFloor];
			EncounterNum[dFloor][0] = Gm.Dd.EncounterNum[num][dFloor][0];
			EncounterNum[dFloor][1] = Gm.Dd.EncounterNum[num][dFloor][1];
			BoxTrap[dFloor] = Gm.Dd.BoxTrap[num][dFloor];
			BoxGold[dFloor] = Gm.Dd.BoxGold[num][dFloor];
			DungeonImage[dFloor] = Gm.Dd.DungeonImage[num][dFloor];
			BattleMusic[dFloor] = Gm.Dd.BattleMusic[num][dFloor];
			FloorMusicCheck[dFloor] = Gm.Dd.FloorMusicCheck[num][dFloor];
			FloorMusic[dFloor] = Gm.Dd.FloorMusic[num][dFloor];
			for(int x = 0; x < Width; x++){				for(int y = 0; y < Height; y++){					MonsterRoom[dFloor][x][y] = Gm.Dd.MonsterRoom[num][dFloor][x][y];
				}
			}
			for(int k = 0; k < 100; k++){				RoomGuardian[dFloor][k] = Gm.Dd.RoomGuardian[num][dFloor][k];
			}
		}	//	for

		// 最後にクリアした部屋の情報を削除
		CheckedMonsterRoom = new boolean[Width * Height];
		// Room numbers index CheckedMonsterRoom directly, so they must stay below Width times
		// Height. After loading, every room counts as not yet cleared.
		checkedMonsterRoomClear(false);
		// マップ踏破事前設定を解読し設定
		String preCheck = Gm.Dd.CheckedSpacePreCheck[num];
		//クリア済設定を解読
		if(preCheck.equals("all")){			for(int dFloor = 0; dFloor < FloorMinMax[2]; dFloor++){				for(int x = 0; x < Width; x++){					for(int y = 0; y < Height; y++){						CheckedSpace[num][dFloor][x][y] = true;
						// The value "all" marks every square of every floor of this dungeon as
						// explored, in both tables.
						Gm.Sd.CheckedSpace[num][dFloor][x][y] = true;
					}
				}
			}
		}else if(!preCheck.equals("")){			String[] check;
			// Otherwise entries are separated by <>, each either "floor,all" or "floor,x,y".
			// Example: "0,all<>2,3,4" marks all of floor index 0 and square 3,4 of floor index 2.
			// Entries without a comma are skipped, and an index beyond the table size throws.
			if(preCheck.indexOf("<>") > -1){				check = preCheck.split("<>");
			}else{				check = new String[1];
				check[0] = preCheck;
			}				int clen = check.length;
			for(int c = 0; c < clen; c++){				if(check[c].indexOf(",") > -1){					String[] ary = check[c].split(",");
					int dFloor = Integer.parseInt(ary[0]);
					if(ary[1].equals("all")){						for(int x = 0; x < Width; x++){							for(int y = 0; y < Height; y++){								CheckedSpace[num][dFloor][x][y] = true;
								Gm.Sd.CheckedSpace[num][dFloor][x][y] = true;
							}
						}
					}else{						int x = Integer.parseInt(ary[1]);
						int y = Integer.parseInt(ary[2]);
						CheckedSpace[num][dFloor][x][y] = true;
						Gm.Sd.CheckedSpace[num][dFloor][x][y] = true;
					}
				}
			}
		}

		// Replaces the constructor grids with ones sized for this dungeon. The view, move and map
		// code rely on these bounds, with widthCheck and heightCheck wrapping coordinates into
		// them.
		WestWall = new String[FloorMinMax[2]][Width][Height];
		SouthWall = new String[FloorMinMax[2]][Width][Height];
		Space = new String[FloorMinMax[2]][Width][Height];

		for(int dFloor = 0; dFloor < FloorMinMax[2]; dFloor++){			for(int x = 0; x < Width; x++){				for(int y = 0; y < Height; y++){					WestWall[dFloor][x][y] = Gm.Dd.WestWall[num][dFloor][x][y];
					SouthWall[dFloor][x][y] = Gm.Dd.SouthWall[num][dFloor][x][y];
					Space[dFloor][x][y] = Gm.Dd.Space[num][dFloor][x][y];
				}
			}
		}
	}	//mapRead

	/**	 * スタートポイントへキャラを配置するメソッド	*/	public void startPointSet(){			Pt = (byte)Gm.getActiveParty();
		// Requires mapRead first. Puts the active party on the start square, seeds PreX and PreY
		// with it, and sets vision to -1002 on a lit start floor or 0 otherwise; StartFloor is
		// used as an index counted from the lowest floor. partyLocation then copies the new values
		// into the cache.
		Gm.PARTY[Pt].setValue("floor", StartFloor);
		Gm.PARTY[Pt].setValue("x", StartPointX);
		Gm.PARTY[Pt].setValue("y", StartPointY);
		Gm.PARTY[Pt].setValue("direction", StartDirection);
		PreX = StartPointX;
		PreY = StartPointY;

		//ライト設定時は視界を設定
		int vision = 0;
		if(Light[StartFloor] == true){			vision = -1002;
		}		Gm.PARTY[Pt].setValue("vision", vision);

		partyLocation();
	}


	/**	 * ダンジョンの番号を設定	 * @param  num : ダンジョンの番号	 * @param  party : パーティー番号	*/
	public void setDungeonNumber(int num, int party){			DungeonNumber = (byte)num;
		// Keeps the local dungeon number and the party's copy equal; CheckedSpace, SecretDoor and
		// LockedDoor lookups use the local one.
		Gm.PARTY[party].setValue("dungeonNumber", num);
	}
	/**	 * 最後にクリアした部屋の情報を削除する	 * @param bool : true=クリア false=未クリア	*/	public void checkedMonsterRoomClear(boolean bool){			int dlen = Width * Height;
		// Fills all Width times Height room flags with bool, so it needs the array that mapRead
		// creates. Passing false makes every monster room count as unfought again.
		for(int i = 0; i < dlen; i++){			CheckedMonsterRoom[i] = bool;
		}
	}


	/**
	 * Rebuilds the first-person view. It refreshes the cache, marks the current square explored,
	 * reads 32 wall and 20 square strings relative to the facing, splices in the view past a warp
	 * ahead, and encodes walls and squares into the MpWall and MpSpace codes the panel draws.
	 */
	public void viewSet(){
		MainPanel panel = Gm.FRAME.MP;
		String[] tmpWallSet = new String[32];
		String[] tmpWallCheck = new String[20];
		String[] tmpSpaceSet = new String[32];
		String[] tmpSpaceCheck = new String[20];
		
		partyLocation();
		
		pointCheck("none");
		
		String[] wallSet = viewWallSet(Dx, Dy, Ddirection);
		String[] spaceSet = viewSpaceSet(Dx, Dy, Ddirection);
		
		// Wall slot 0 is the wall straight ahead and 1 and 2 the walls left and right of the
		// current square; square 4 is the square ahead and 1 and 2 those beside it. These cached
		// strings drive keyPress.
		FrontWall = wallSet[0];
		LeftWall = wallSet[1];
		RightWall = wallSet[2];
		FrontSpace = spaceSet[4];
		LeftSpace = spaceSet[1];
		RightSpace = spaceSet[2];
		
		// Only the nearest warp is used: one square ahead, then two, then three. A warp counts
		// only when the square before it is not "1" and the wall between them is open "0". The
		// splice uses the destination's slot layout, so destination square 0 is drawn where the
		// warp square was, and the rows behind show what lies beyond the destination with the same
		// facing.
		int[] point = new int[2];
		
		// 앞쪽에 워프가 있으면 워프 도착 지점에서 본 시야로 이어서 채운다
		if (!spaceSet[0].equals("1") && wallSet[0].equals("0") && spaceSet[4].charAt(0) == 'W') {
			point = warpPoint(spaceSet[4]);
			String[] tmpWall = viewWallSet(point[0], point[1], Ddirection);
			String[] tmpSpace = viewSpaceSet(point[0], point[1], Ddirection);
			
			wallSet[5] = tmpWall[0];
			wallSet[6] = tmpWall[1];
			wallSet[7] = tmpWall[2];
			wallSet[8] = tmpWall[3];
			wallSet[9] = tmpWall[4];
			wallSet[10] = tmpWall[5];
			wallSet[11] = tmpWall[28];
			wallSet[12] = tmpWall[6];
			wallSet[13] = tmpWall[7];
			wallSet[14] = tmpWall[29];
			wallSet[15] = tmpWall[30];
			wallSet[16] = tmpWall[8];
			wallSet[17] = tmpWall[9];
			wallSet[18] = tmpWall[31];
			wallSet[19] = tmpWall[10];
			wallSet[20] = tmpWall[11];
			wallSet[21] = tmpWall[12];
			wallSet[22] = tmpWall[13];
			wallSet[23] = tmpWall[14];
			wallSet[24] = tmpWall[15];
			wallSet[25] = tmpWall[16];
			wallSet[26] = tmpWall[17];
			wallSet[27] = tmpWall[18];
			spaceSet[3] = tmpSpace[1];
			spaceSet[4] = tmpSpace[0];
			spaceSet[5] = tmpSpace[2];
			spaceSet[6] = tmpSpace[18];
			spaceSet[7] = tmpSpace[3];
			spaceSet[8] = tmpSpace[4];
			spaceSet[9] = tmpSpace[5];
			spaceSet[10] = tmpSpace[19];
			spaceSet[11] = tmpSpace[6];
			spaceSet[12] = tmpSpace[7];
			spaceSet[13] = tmpSpace[8];
			spaceSet[14] = tmpSpace[9];
			spaceSet[15] = tmpSpace[10];
		}else if (!spaceSet[4].equals("1") && wallSet[5].equals("0") && spaceSet[8].charAt(0) == 'W') {
			point = warpPoint(spaceSet[8]);
			String[] tmpWall = viewWallSet(point[0], point[1], Ddirection);
			String[] tmpSpace = viewSpaceSet(point[0], point[1], Ddirection);
			
			wallSet[10] = tmpWall[0];
			wallSet[12] = tmpWall[1];
			wallSet[13] = tmpWall[2];
			wallSet[16] = tmpWall[3];
			wallSet[17] = tmpWall[4];
			wallSet[19] = tmpWall[5];
			wallSet[20] = tmpWall[28];
			wallSet[21] = tmpWall[6];
			wallSet[22] = tmpWall[7];
			wallSet[23] = tmpWall[29];
			wallSet[24] = tmpWall[30];
			wallSet[25] = tmpWall[8];
			wallSet[26] = tmpWall[9];
			wallSet[27] = tmpWall[31];
			spaceSet[7] = tmpSpace[1];
			spaceSet[8] = tmpSpace[0];
			spaceSet[9] = tmpSpace[2];
			spaceSet[11] = tmpSpace[18];
			spaceSet[12] = tmpSpace[3];
			spaceSet[13] = tmpSpace[4];
			spaceSet[14] = tmpSpace[5];
			spaceSet[15] = tmpSpace[19];
		}else if (!spaceSet[8].equals("1") && wallSet[10].equals("0") && spaceSet[13].charAt(0) == 'W') {
			point = warpPoint(spaceSet[13]);
			String[] tmpWall = viewWallSet(point[0], point[1], Ddirection);
			String[] tmpSpace = viewSpaceSet(point[0], point[1], Ddirection);
			
			wallSet[19] = tmpWall[0];
			wallSet[21] = tmpWall[1];
			wallSet[22] = tmpWall[2];
			wallSet[25] = tmpWall[3];
			wallSet[26] = tmpWall[4];
			spaceSet[11] = tmpSpace[16];
			spaceSet[12] = tmpSpace[1];
			spaceSet[13] = tmpSpace[0];
			spaceSet[14] = tmpSpace[2];
			spaceSet[15] = tmpSpace[17];
		}
		
		// Only the first 28 wall slots are encoded; slots 28 to 31 exist only as sources for the
		// warp splices above.
		for (int i = 0; i < wallSet.length - 4; i++) {
			int k = 0;
			// 진행 방향에 맞춰 4, 5 타입 벽의 방향 값을 회전
			if (wallSet[i].charAt(0) == '4') {
				k = Integer.parseInt(wallSet[i].split(",")[1]);
				// Walls of type 4 and 5 store an absolute direction, rewritten here relative to
				// the facing as (k - Ddirection) mod 4. Example: "4,1" seen while facing east (1)
				// becomes "4,0", and facing north leaves every value as it is. FrontWall was
				// copied before this loop, so it keeps the map's own direction.
				if (k==0) {
					if (Ddirection == 1) {
						wallSet[i] = "4,3";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "4,2";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "4,1";
					}
				}else if (k==1) {
					if (Ddirection == 1) {
						wallSet[i] = "4,0";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "4,3";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "4,2";
					}
				}else if (k==2) {
					if (Ddirection == 1) {
						wallSet[i] = "4,1";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "4,0";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "4,3";
					}
				}else if (k==3) {
					if (Ddirection == 1) {
						wallSet[i] = "4,2";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "4,1";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "4,0";
					}
				}
			}
			if (wallSet[i].charAt(0) == '5') {
				k = Integer.parseInt(wallSet[i].split(",")[1]);
				if (k==0) {
					if (Ddirection == 1) {
						wallSet[i] = "5,3";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "5,2";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "5,1";
					}
				}else if (k==1) {
					if (Ddirection == 1) {
						wallSet[i] = "5,0";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "5,3";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "5,2";
					}
				}else if (k==2) {
					if (Ddirection == 1) {
						wallSet[i] = "5,1";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "5,0";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "5,3";
					}
				}else if (k==3) {
					if (Ddirection == 1) {
						wallSet[i] = "5,2";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "5,1";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "5,0";
					}
				}
			}
			
			// Codes handed to the panel: 0 open, 1 wall, 2 door or found door, 3 an unindexed "3"
			// wall whose find roll failed, 4 an indexed one whose find roll succeeded. keyPress
			// moves through a front code of 0 with Up, and through 2 or 3 with Enter.
			if (wallSet[i].equals("1")) {
				MpWall[i] = 1;
			}else if (wallSet[i].equals("2") || wallSet[i].charAt(0) == '6'){
				MpWall[i] = 2;
			}else if(wallSet[i].charAt(0) == '3') {
				// Secret door strings are "3,level" or "3,level,index". The party's secretDoor
				// value is added to the level, floored at 0, before doorsProb turns it into a
				// percent that is compared with a dice(1, 100) roll. The roll is made again on
				// every redraw.
				String[] string = wallSet[i].split(",");
				k = Integer.parseInt(string[1]);
				// 파티의 secretDoor 능력치로 보정
				int activeParty = Gm.getActiveParty();
				k = k + Gm.PARTY[activeParty].getValue("secretDoor");
				if (k < 0)k = 0;
				string[1] = String.valueOf(k);
				k = -1;
				if (string.length == 3) {
					k = Integer.parseInt(string[2]);
					if (k >= 0 && k <= 63) {
						// With an index from 0 to 63, slots beyond the three nearest are always
						// drawn as wall, an index already set in SecretDoor is drawn as a door,
						// and otherwise doorsProb(1, level) decides between 4 and 1. Example:
						// "3,2,70" has an index outside that range, so k becomes -1 and it is
						// handled as an unindexed door.
						if (i > 2) {
							MpWall[i] = 1;
						}else if(SecretDoor[DungeonNumber][Dfloor][k]){
							MpWall[i] = 2;
						}else {
							int rate = Gm.PARTY[activeParty].doorsProb(1, string[1]);
							if (i == 0 && Gm.DEBUG && Gm.FRAME.DebugView)
								System.out.println("secret door find rate: " + rate + "%");
							if (rate >= Gm.dice(1, 100)) {
								MpWall[i] = 4;
							}else {
								MpWall[i] = 1;
							}
						}
					}
					else k = -1;
				}
				// Unindexed doors, and indexes out of range, roll doorsProb(0, level) in every
				// slot: success draws a door (2), failure code 3.
				if (k == -1) {
					int rate = Gm.PARTY[activeParty].doorsProb(0, string[1]);
					
					if (i == 0 && Gm.DEBUG && Gm.FRAME.DebugView)
						System.out.println("secret door find rate: " + rate + "%");
					if (rate >= Gm.dice(1, 100)) {
						MpWall[i] = 2;
					}else {
						MpWall[i] = 3;
					}
				}
			}else if(wallSet[i].charAt(0) == '4') {
				// Relative direction 0 draws a door and 2 a wall. Direction 1 gives a door in
				// slots 2, 7, 13, 14, 22 and 23 and a wall in every other slot, and direction 3
				// the reverse.
				k = Integer.parseInt(wallSet[i].split(",")[1]);
				if (k == 0) {
					MpWall[i] = 2;
				}else if (k == 2) {
					MpWall[i] = 1;
				}else if (k == 1) {
					if (i == 2 || i == 7 || i == 13 ||
							i == 14 || i == 22 || i == 23) {
						MpWall[i] = 2;
					}else { 
						MpWall[i] = 1;
					}
				}else if (k == 3) {
					if (i == 2 || i == 7 || i == 13 ||
							i == 14 || i == 22 || i == 23) {
						MpWall[i] = 1;
					}else { 
						MpWall[i] = 2;
					}
				}
			}else if(wallSet[i].charAt(0) == '5') {
				// Type 5 follows the same direction rule but yields open (0) where type 4 yields a
				// door, so Up can walk through it; keyPress shows the shutter message when
				// FrontWall starts with 5.
				k = Integer.parseInt(wallSet[i].split(",")[1]);
				if (k == 0) {
					MpWall[i] = 0;
				}else if (k == 2) {
					MpWall[i] = 1;
				}else if (k == 1) {
					if (i == 2 || i == 7 || i == 13 ||
							i == 14 || i == 22 || i == 23) {
						MpWall[i] = 0;
					}else { 
						MpWall[i] = 1;
					}
				}else if (k == 3) {
					if (i == 2 || i == 7 || i == 13 ||
							i == 14 || i == 22 || i == 23) {
						MpWall[i] = 1;
					}else { 
						MpWall[i] = 0;
					}
				}
			}else {
				MpWall[i] = 0;
			}
		}
		
		// Square codes for the panel: 1 for "1", "a" and "mid-air", 5 for a leading 2, 2 for a
		// leading 3, 6 for a leading 4, 4 for exactly "5" and for a leading 7, 9, E or R, and 0
		// for anything else. Only the first 16 of the 20 slots are encoded; 16 to 19 feed the warp
		// splices.
		for (int i = 0; i < spaceSet.length - 4 ; i++) {
			// Vision 0 hides everything past the nearest two rows: slots 0 to 5 are the current
			// and the next row, and every later slot is forced to code 1.
			if (Dvision == 0 && i > 5) {
				MpSpace[i] = 1;
			}
			else if (spaceSet[i].equals("1") ||
					spaceSet[i].equals("a") ||
					spaceSet[i].equals("mid-air")) {
				MpSpace[i] = 1;
			}
			else if (spaceSet[i].charAt(0) == '2') {
				MpSpace[i] = 5;
			}
			else if (spaceSet[i].charAt(0) == '3') {
				MpSpace[i] = 2;
			}
			else if (spaceSet[i].charAt(0) == '4') {
				MpSpace[i] = 6;
			}
			else if (spaceSet[i].equals("5") ||
					spaceSet[i].charAt(0) == '7' ||
					spaceSet[i].charAt(0) == '9' ||
					spaceSet[i].charAt(0) == 'E' ||
					spaceSet[i].charAt(0) == 'R') {
				MpSpace[i] = 4;
			}
			else if (spaceSet[i].charAt(0) == '6') {
				// Type 6 squares draw as code 4 only when their first field, the third character,
				// is 0; other variants draw as plain floor.
				if (spaceSet[i].charAt(2) == '0') {
					MpSpace[i] = 4;
				}
				else {
					MpSpace[i] = 0;
				}
			}
			else {
				MpSpace[i] = 0;
			}
		}
		
		panel.wallSet(MpWall);
		panel.spaceSet(MpSpace);
	}


//  return 4 by 8 array for view wall set   
    private String[] viewWallSet(int x, int y, int facing) {
        // Wall strings for up to four rows ahead. A square's own grid entries hold its west edge
        // (WestWall) and south edge (SouthWall), so its north edge is SouthWall at y+1 and its
        // east edge WestWall at x+1. Slot 0 is the wall straight ahead, 1 and 2 the side walls of
        // the current square, 5, 10 and 19 the walls straight ahead one, two and three squares
        // further. The floor is always Dfloor, whatever x and y are passed.
        String[] view = new String[32];
        partyLocation();
        // North means increasing y, so the front edge is SouthWall one square up. Every coordinate
        // passes through widthCheck or heightCheck, so a view near an edge wraps to the opposite
        // side of the map.
        if (facing == 0) {
//      facing north           
            view[0] = SouthWall[Dfloor][x][heightCheck(y + 1)];//group 1 facing same
            view[1] = WestWall[Dfloor][x][y];//facing left wall
            view[2] = WestWall[Dfloor][widthCheck(x + 1)][y];//facing right wall
            view[3] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];//left side
            view[4] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];//right side

            view[5] = SouthWall[Dfloor][x][heightCheck(y + 2)];//group 2 facing same
            view[6] = WestWall[Dfloor][x][heightCheck(y + 1)];//facing left wall
            view[7] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];//facing right wall
            view[8] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];//left side
            view[9] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];//right side

            view[10] = SouthWall[Dfloor][x][heightCheck(y + 3)];//group 3 facing same
            view[11] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            view[12] = WestWall[Dfloor][x][heightCheck(y + 2)];
            view[13] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            view[14] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[15] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 3)];
            view[16] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            view[17] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            view[18] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];

            view[19] = SouthWall[Dfloor][x][heightCheck(y + 4)];//group 4 facing same
            view[20] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            view[21] = WestWall[Dfloor][x][heightCheck(y + 3)];
            view[22] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            view[23] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            view[24] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 4)];
            view[25] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 4)];
            view[26] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 4)];
            view[27] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 4)];
            
            // Slots 28 to 31 hold extra side walls of the second and third rows that only the warp
            // splice in viewSet reads.
            view[28] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            view[29] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            view[30] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            view[31] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
//      facing east
        } else if (facing == 1) {
            // Facing east, left is north (y+1), and the front edge of square x is the west edge of
            // x+1.
            view[0] = WestWall[Dfloor][widthCheck(x + 1)][y];//group 1 facing a wall
            view[1] = SouthWall[Dfloor][x][heightCheck(y + 1)];//left wall
            view[2] = SouthWall[Dfloor][x][y];//right side
            view[3] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];//left side
            view[4] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];//right side

            view[5] = WestWall[Dfloor][widthCheck(x + 2)][y];//group 2 facing a back wall
            view[6] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];//left wall
            view[7] = SouthWall[Dfloor][widthCheck(x + 1)][y];//right side
            view[8] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];//left side
            view[9] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];//right side

            view[10] = WestWall[Dfloor][widthCheck(x + 3)][y];//group 3 facing a back wall
            view[11] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[12] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            view[13] = SouthWall[Dfloor][widthCheck(x + 2)][y];
            view[14] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[15] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            view[16] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            view[17] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            view[18] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 2)];

            view[19] = WestWall[Dfloor][widthCheck(x + 4)][y];//group 4 facing a back wall
            view[20] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            view[21] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            view[22] = SouthWall[Dfloor][widthCheck(x + 3)][y];
            view[23] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            view[24] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y + 2)];
            view[25] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y + 1)];
            view[26] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y - 1)];
            view[27] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y - 2)];
            
            view[28] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            view[29] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            view[30] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[31] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
//          facing south
        } else if (facing == 2) {
            // Facing south, the front edge is the square's own south edge, and left is east (x+1).
            view[0] = SouthWall[Dfloor][x][y];//group 1 facing same way
            view[1] = WestWall[Dfloor][widthCheck(x + 1)][y];//facing east wall
            view[2] = WestWall[Dfloor][x][y];//facing west wall
            view[3] = SouthWall[Dfloor][widthCheck(x + 1)][y];//facing east side
            view[4] = SouthWall[Dfloor][widthCheck(x - 1)][y];//facing west side

            view[5] = SouthWall[Dfloor][x][heightCheck(y - 1)];//group 2 facing same way
            view[6] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];//facing east wall
            view[7] = WestWall[Dfloor][x][heightCheck(y - 1)];//facing west wall
            view[8] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];//facing east side
            view[9] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];//facing west side

            view[10] = SouthWall[Dfloor][x][heightCheck(y - 2)];//group 3 facing same way
            view[11] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            view[12] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            view[13] = WestWall[Dfloor][x][heightCheck(y - 2)];
            view[14] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            view[15] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            view[16] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            view[17] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            view[18] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];

            view[19] = SouthWall[Dfloor][x][heightCheck(y - 3)];//group 4 facing same way
            view[20] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            view[21] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            view[22] = WestWall[Dfloor][x][heightCheck(y - 3)];
            view[23] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            view[24] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            view[25] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            view[26] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            view[27] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 3)];
            
            view[28] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[29] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            view[30] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[31] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
//          facing west
        } else if(facing == 3){
            // Facing west, the front edge is the square's own west edge and left is south, so
            // SouthWall at y is the left wall and SouthWall at y+1 the right one.
            view[0] = WestWall[Dfloor][x][y];//group 1 facing same way
            view[1] = SouthWall[Dfloor][x][y];
            view[2] = SouthWall[Dfloor][x][heightCheck(y+1)];
            view[3] = WestWall[Dfloor][x][heightCheck(y-1)];
            view[4] = WestWall[Dfloor][x][heightCheck(y+1)];

            view[5] = WestWall[Dfloor][widthCheck(x-1)][y];//group 2 facing same way
            view[6] = SouthWall[Dfloor][widthCheck(x-1)][y];
            view[7] = SouthWall[Dfloor][widthCheck(x-1)][heightCheck(y+1)];
            view[8] = WestWall[Dfloor][widthCheck(x-1)][heightCheck(y-1)];
            view[9] = WestWall[Dfloor][widthCheck(x-1)][heightCheck(y+1)];

            view[10] = WestWall[Dfloor][widthCheck(x-2)][y];//group 3 facing same way
            view[11] = SouthWall[Dfloor][widthCheck(x-2)][heightCheck(y-1)];
            view[12] = SouthWall[Dfloor][widthCheck(x-2)][y];
            view[13] = SouthWall[Dfloor][widthCheck(x-2)][heightCheck(y+1)];
            view[14] = SouthWall[Dfloor][widthCheck(x-2)][heightCheck(y+2)];
            view[15] = WestWall[Dfloor][widthCheck(x-2)][heightCheck(y-2)];
            view[16] = WestWall[Dfloor][widthCheck(x-2)][heightCheck(y-1)];
            view[17] = WestWall[Dfloor][widthCheck(x-2)][heightCheck(y+1)];
            view[18] = WestWall[Dfloor][widthCheck(x-2)][heightCheck(y+2)];

            view[19] = WestWall[Dfloor][widthCheck(x-3)][y];//group 4 facing same way
            view[20] = SouthWall[Dfloor][widthCheck(x-3)][heightCheck(y-1)];
            view[21] = SouthWall[Dfloor][widthCheck(x-3)][y];
            view[22] = SouthWall[Dfloor][widthCheck(x-3)][heightCheck(y+1)];
            view[23] = SouthWall[Dfloor][widthCheck(x-3)][heightCheck(y+2)];
            view[24] = WestWall[Dfloor][widthCheck(x-3)][heightCheck(y-2)];
            view[25] = WestWall[Dfloor][widthCheck(x-3)][heightCheck(y-1)];
            view[26] = WestWall[Dfloor][widthCheck(x-3)][heightCheck(y+1)];
            view[27] = WestWall[Dfloor][widthCheck(x-3)][heightCheck(y+2)];
            
            view[28] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y-1)];
            view[29] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y+2)];
            view[30] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y-2)];
            view[31] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y+2)];
        }
        return view;
    }

//  return 20 entries for view space set
    private String[] viewSpaceSet(int x, int y, int facing) {
        // Square strings in viewer-relative order: 0 the current square, 1 and 2 left and right of
        // it, 3 to 5 the next row from left to right, 6 to 10 the row after from two left to two
        // right, 11 to 15 the third row, 16 and 17 two squares left and right on the current row,
        // 18 and 19 two left and right on the next row.
        String[] view = new String[20];

        // Refreshes the cache only for Dfloor; x and y come from the caller, which lets viewSet
        // look out from a warp destination.
        partyLocation();
        if (facing == 0) {
//      facing north
            view[0] = Space[Dfloor][x][heightCheck(y)];
            view[1] = Space[Dfloor][widthCheck(x - 1)][y];
            view[2] = Space[Dfloor][widthCheck(x + 1)][y];
            view[3] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            view[4] = Space[Dfloor][x][heightCheck(y + 1)];
            view[5] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            view[6] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            view[7] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            view[8] = Space[Dfloor][x][heightCheck(y + 2)];
            view[9] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            view[10] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[11] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 3)];
            view[12] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            view[13] = Space[Dfloor][x][heightCheck(y + 3)];
            view[14] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            view[15] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            view[16] = Space[Dfloor][widthCheck(x - 2)][y];
            view[17] = Space[Dfloor][widthCheck(x + 2)][y];
            view[18] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            view[19] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
//      facing east
        } else if (facing == 1) {
            // Facing east, left is y+1, so slot 1 is north of the current square and slot 2 south
            // of it.
            view[0] = Space[Dfloor][x][y];

            view[1] = Space[Dfloor][x][heightCheck(y + 1)];
            view[2] = Space[Dfloor][x][heightCheck(y - 1)];
            view[3] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            view[4] = Space[Dfloor][widthCheck(x + 1)][y];
            view[5] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            view[6] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[7] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            view[8] = Space[Dfloor][widthCheck(x + 2)][y];
            view[9] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[10] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            view[11] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            view[12] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            view[13] = Space[Dfloor][widthCheck(x + 3)][y];
            view[14] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            view[15] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y - 2)];
            view[16] = Space[Dfloor][x][heightCheck(y + 2)];
            view[17] = Space[Dfloor][x][heightCheck(y - 2)];
            view[18] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            view[19] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];

//      facing south
        } else if (facing == 2) {
            // Facing south, left is east, so slot 1 is x+1 and slot 6, the far left of row two, is
            // x+2.
            view[0] = Space[Dfloor][x][y];
            view[1] = Space[Dfloor][widthCheck(x + 1)][y];
            view[2] = Space[Dfloor][widthCheck(x - 1)][y];
            view[3] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            view[4] = Space[Dfloor][x][heightCheck(y - 1)];
            view[5] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            view[6] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            view[7] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            view[8] = Space[Dfloor][x][heightCheck(y - 2)];
            view[9] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            view[10] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            view[11] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            view[12] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            view[13] = Space[Dfloor][x][heightCheck(y - 3)];
            view[14] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            view[15] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 3)];
            view[16] = Space[Dfloor][widthCheck(x + 2)][y];
            view[17] = Space[Dfloor][widthCheck(x - 2)][y];
            view[18] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[19] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
//      facing west
        } else if (facing == 3) {

            // Facing west, left is south (y-1), so slot 1 is y-1 and slot 2 is y+1.
            view[0] = Space[Dfloor][x][y];
            view[1] = Space[Dfloor][x][heightCheck(y - 1)];
            view[2] = Space[Dfloor][x][heightCheck(y + 1)];
            view[3] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            view[4] = Space[Dfloor][widthCheck(x - 1)][y];
            view[5] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            view[6] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            view[7] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
            view[8] = Space[Dfloor][widthCheck(x - 2)][y];
            view[9] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            view[10] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            view[11] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y - 2)];
            view[12] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y - 1)];
            view[13] = Space[Dfloor][widthCheck(x - 3)][y];
            view[14] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y + 1)];
            view[15] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y + 2)];
            view[16] = Space[Dfloor][x][heightCheck(y - 2)];
            view[17] = Space[Dfloor][x][heightCheck(y + 2)];
            view[18] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            view[19] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
        }

        return view;
    }
 // Current vision effect value of the party

	// bounds check on width
	public int widthCheck(int judgeIn) {
		// Wraps a column into 0 to Width-1 by adding or removing one or two widths. Example with
		// Width 20: 21 gives 1, 45 gives 5, -1 gives 19 and -21 gives 19. Inputs below -2 times
		// Width, or from 3 times Width on, stay out of range and fail as array indexes.
		if (judgeIn >= Width) {
			if (judgeIn >= Width * 2) {
				judgeIn -= (Width * 2);
			} else {
				judgeIn -= Width;
			}
		} else if (judgeIn < 0) {
			if (judgeIn < Width * -1) {
				judgeIn += (Width * 2);
			} else {
				judgeIn += Width;
			}
		}
		return judgeIn;
	}

	// bounds check on height
	public int heightCheck(int judgeIn) {
		// Wraps a row the same way. Example with Height 10: 10 gives 0, -3 gives 7 and 25 gives 5.
		if (judgeIn >= Height) {
			if (judgeIn >= Height * 2) {
				judgeIn -= (Height * 2);
			} else {
				judgeIn -= Height;
			}
		} else if (judgeIn < 0) {
			if (judgeIn < Height * -1) {
				judgeIn += (Height * 2);
			} else {
				judgeIn += Height;
			}
		}
		return judgeIn;
	}

	//bounds check on floors
	private int floorCheck(int judgeIn) {
		// Returns the current floor index moved by judgeIn, or StartFloor when the result falls
		// outside 0 to count-1. Example: min -2 and max 3 give a top index of 4, so from index 1
		// an offset of -3 gives -1 and becomes StartFloor.
		partyLocation();
		int judgeOut = Dfloor + judgeIn;
		int judgeMax = FloorMinMax[1] - FloorMinMax[0];
		if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) {
			judgeMax -= 1;
		}
		if (judgeOut < 0 || judgeOut > judgeMax) {
			judgeOut = StartFloor;
		}
		return judgeOut;
	}

	// Parses x and y from a warp definition
	private int[] warpPoint(String warp) {
		// Reads the second and third comma fields as x and y, so "W,3,7" gives {3, 7}. No range
		// check is made, and every caller passes a string that starts with W.
		String warpStr[] = new String[3];
		int[] warpInt = new int[2];
		warpStr = warp.split(",");
		warpInt[0] = Integer.parseInt(warpStr[1]);
		warpInt[1] = Integer.parseInt(warpStr[2]);
		return warpInt;
	}

	/**
	 * Handles one step or turn, then reacts to the square's code. press is "advance",
	 * "advanceLeft", "advanceRight", "rightTurn", "leftTurn" or "none"; "none" checks the current
	 * square again without moving. Most square effects fire only for advance moves or "none", so
	 * turning on a square does not repeat them, while off limits, dark zone, chute, shaft, rock,
	 * mid-air and return squares react to any press.
	 */
	public void move(String press) {
		MainPanel MP = Gm.FRAME.MP;
		int notEvent = 0; // Set when the move is handled by a warp
		partyLocation();
		// After a cross-dungeon warp, which sets OtherDungeon in eventAction4 type 7, the first
		// "none" call starts the new dungeon's music, using the floor's own track when
		// FloorMusicCheck is set for that floor.
		if (press.equals("none") && OtherDungeon) {
			OtherDungeon = false;
			int temp = Gm.PARTY[Pt].getValue("floor");
			String bgm = Music;
			if (FloorMusicCheck[temp]) {
				bgm = FloorMusic[temp];
			}
			Gm.SOUND.bgmPlay(bgm);
		} else {
			// Each press containing "advance" records the square it leaves in PreX and PreY and
			// ticks vision. Values from 1 to 1000 count down and values from -1000 to -1 count up
			// by one per step, while values such as 1001, -1001 and -1002 hold. Whenever vision is
			// 0 after the tick the light flag is dropped, and a lit floor sets -1002 again.
			if (press.indexOf("advance") > -1) {
				PreX = Dx;
				PreY = Dy;
				if (Dvision > 0 && Dvision <= 1000) {
					Gm.PARTY[Pt].setValue("vision", Dvision - 1);
				} else if (Dvision < 0 && Dvision >= -1000) {
					Gm.PARTY[Pt].setValue("vision", Dvision + 1);
				}
				if (Gm.PARTY[Pt].getValue("vision") == 0) {
					Gm.PARTY[Pt].setValueBoolean("light", false);
					if (Light[Dfloor]) {
						Gm.PARTY[Pt].setValue("vision", -1002);
					}
				}
				Gm.PARTY[Pt].spellEffectEndCheck(0);
			}
		}
		// The move is applied to the cached bytes and written back wrapped, and partyLocation
		// below reloads the wrapped values. Example facing north on the top row, y = Height-1: Dy
		// becomes Height and the party is stored at y 0.
		if (press.equals("advance")) { // forward
			if (Ddirection == 0) {
				Dy += 1;
			} else if (Ddirection == 1) {
				Dx += 1;
			} else if (Ddirection == 2) {
				Dy -= 1;
			} else if (Ddirection == 3) {
				Dx -= 1;
			}
			Gm.PARTY[Pt].setValue("x", widthCheck(Dx));
			Gm.PARTY[Pt].setValue("y", heightCheck(Dy));
			Gm.PARTY[Pt].healingEffect(false);
		} else if (press.equals("advanceLeft")) { // Left side
			// Sidesteps move along the facing's cross axis: facing north, left is x-1 and right is
			// x+1.
			if (Ddirection == 0) {
				Dx -= 1;
			} else if (Ddirection == 1) {
				Dy += 1;
			} else if (Ddirection == 2) {
				Dx += 1;
			} else if (Ddirection == 3) {
				Dy -= 1;
			}
			Gm.PARTY[Pt].setValue("x", widthCheck(Dx));
			Gm.PARTY[Pt].setValue("y", heightCheck(Dy));
			Gm.PARTY[Pt].healingEffect(false);
		} else if (press.equals("advanceRight")) { // Right side
			if (Ddirection == 0) {
				Dx += 1;
			} else if (Ddirection == 1) {
				Dy -= 1;
			} else if (Ddirection == 2) {
				Dx -= 1;
			} else if (Ddirection == 3) {
				Dy += 1;
			}
			Gm.PARTY[Pt].setValue("x", widthCheck(Dx));
			Gm.PARTY[Pt].setValue("y", heightCheck(Dy));
			Gm.PARTY[Pt].healingEffect(false);
		} else if (press.equals("rightTurn")) { // Right rotation
			// Turns only change the facing, cycling 0, 1, 2, 3 for right and the reverse for left;
			// the square is still checked below.
			if (Ddirection == 0) {
				Ddirection = 1;
			} else if (Ddirection == 1) {
				Ddirection = 2;
			} else if (Ddirection == 2) {
				Ddirection = 3;
			} else if (Ddirection == 3) {
				Ddirection = 0;
			}
			Gm.PARTY[Pt].setValue("direction", Ddirection);
		} else if (press.equals("leftTurn")) { // Left rotation
			if (Ddirection == 0) {
				Ddirection = 3;
			} else if (Ddirection == 1) {
				Ddirection = 0;
			} else if (Ddirection == 2) {
				Ddirection = 1;
			} else if (Ddirection == 3) {
				Ddirection = 2;
			}
			Gm.PARTY[Pt].setValue("direction", Ddirection);
		}

		// Reloading replaces the unwrapped Dx and Dy with the stored values before Space is
		// indexed.
		partyLocation();
		Annihilate = Gm.PARTY[Pt].annihilateCheck();
		String sCheck = Space[Dfloor][Dx][Dy];
		// The off-limits check runs before any square effect and wins over all of them. The
		// square's own code is then ignored, a message naming the barred groups is shown, and
		// ReturnDungeon makes the next key send the party back to town.
		boolean offLimitsCheck = offLimitsCheck(Pt, Dfloor);
		if (offLimitsCheck) {
			Annihilate = false;
			ReturnDungeon = true;
			StringBuffer sp = new StringBuffer("");
			sCheck = Gm.DEFAULT_MESAGE.get("OFF_LIMITS");
			byte temp = EnterLimit[Dfloor];
			int align1 = 0;
			int align2 = 0;
			int align3 = 0;
			int sex1 = 0;
			int sex2 = 0;
			// EnterLimit below 10 is a bit set: 1 good, 2 neutral, 4 evil, so 7 bars all three; 11
			// bars male, 12 female and 13 both. Example: 5 sets align1 and align3, and the list
			// becomes ALIGNMENT[0], then ALIGNMENT[2], joined by a comma.
			if (temp == 1 || temp == 3 || temp == 5 || temp == 7) {
				align1 = 1;
			}
			if (temp == 2 || temp == 3 || temp == 6 || temp == 7) {
				align2 = 1;
			}
			if (temp == 4 || temp == 5 || temp == 6 || temp == 7) {
				align3 = 1;
			}
			if (temp == 11 || temp == 13) {
				sex1 = 1;
			}
			if (temp == 12 || temp == 13) {
				sex2 = 1;
			}
			if (temp < 10) {
				if (align1 != 0) {
					sp.append(Gm.ALIGNMENT[0]);
					if (align2 != 0 || align3 != 0) {
						sp.append(", ");
					}
				}
				if (align2 != 0) {
					sp.append(Gm.ALIGNMENT[1]);
					if (align3 != 0) {
						sp.append(", ");
					}
				}
				if (align3 != 0) {
					sp.append(Gm.ALIGNMENT[2]);
				}
			} else {
				if (sex1 != 0) {
					sp.append(Gm.SEX[0]);
					if (sex2 != 0) {
						sp.append(", ");
					}
				}
				if (sex2 != 0) {
					sp.append(Gm.SEX[1]);
				}
			}
			// [target] is filled with the list and the text is centred to a width of 39.
			sCheck = Gm.replaceStr(sCheck, "\\[target\\]", sp.toString());
			sCheck = MP.strAlignFit(sCheck, "center", 39);
			MP.set("text", sCheck + "<>center<>1<>-1");
		} else if (sCheck.equals("1") && MP.getValueStr("aLine").equals("") && !Annihilate) { // dark zone
			// A dark zone square ("1") shows its message only while that line is empty and the
			// party stands. A positive vision value is cancelled, falling back to -1002 on a lit
			// floor.
			MP.set("aLine", Gm.DEFAULT_MESAGE.get("DARK_ZONE"));
			if (Dvision > 0) {
				Gm.PARTY[Pt].setValue("vision", 0);
				Gm.PARTY[Pt].setValueBoolean("light", false);
				if (Light[Dfloor]) {
					Gm.PARTY[Pt].setValue("vision", -1002);
				}
			}
		} else if (sCheck.equals("5")
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate
				&& (Gm.PARTY[Pt].getValue("flying") == 0 || Gm.PARTY[Pt]
						.getValueStr("flyingEffect").indexOf("3") <= -1)) { // warp
			// Square "5" fires unless the party flies with an effect containing 3. The facing is
			// set from dice(1, 4) - 1, the event flags hand the move on, and notEvent stops the
			// view refresh and encounter check at the end of this call.
			Gm.PARTY[Pt].setValue("direction", Gm.dice(1, 4) - 1);
			Gm.EH.setFlag("noMove", true);
			Gm.EH.setFlag("warp", true);
			Gm.EH.setFlag("keyNot", true);
			notEvent = 1;
		} else if (sCheck.charAt(0) == '6'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // Pit
			// Pit strings are "6,kind,level[,damageLevel]". Kind 2 is falling rocks, which flying
			// does not avoid; flyers with effect 1 pass over every other kind.
			if (sCheck.charAt(2) == '2') {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("FALLING_ROCKS"));
			} else {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("PIT"));
			}
			if (sCheck.charAt(2) != '2'
					&& Gm.PARTY[Pt].getValue("flying") != 0
					&& Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("1") > -1) {
				MP.set("textTop", Gm.DEFAULT_MESAGE.get("FLYING_AIR")
						+ "<>center<>7<>-1");
			} else {
				// PIT_EVASION_PROB and PIT_DAMAGE are formulas with trap.lv replaced: evasion by
				// field 2, damage by field 3, or by field 2 when field 3 is absent. Example:
				// "6,0,3" uses 3 in both.
				String[] tempAry = sCheck.split(",");
				String[] ary = new String[2];
				ary[0] = Gm.PIT_EVASION_PROB;
				ary[1] = Gm.PIT_DAMAGE;
				ary[0] = Gm.replaceStr(ary[0], "trap\\.lv", tempAry[2]);
				if (tempAry.length > 3) {
					ary[1] = Gm.replaceStr(ary[1], "trap\\.lv", tempAry[3]);
				} else {
					ary[1] = Gm.replaceStr(ary[1], "trap\\.lv", tempAry[2]);
				}
				int w = Gm.PARTY[Pt].getMemberNum();
				for (int k = 0; k < w; k++) {
					int pcNumber = Gm.PARTY[Pt].getMember(k);
					// Only members with state 3 or less roll; a member whose evasion result is
					// below the dice(1, 100) roll loses the damage result in HP.
					if (Gm.PC[pcNumber].getValue("state") <= 3) {
						if (Gm.pcCalculation(ary[0], pcNumber) < Gm
								.dice(1, 100)) {
							int damage = Gm.pcCalculation(ary[1], pcNumber);
							Gm.PC[pcNumber].hpPlus(damage * -1);
						}
					}
				}
				Gm.SOUND.sePlay("hit");
				Gm.PARTY[Pt].check();
				Annihilate = Gm.PARTY[Pt].annihilateCheck();
				// A party killed by the pit keeps its own square as the chute target, and the
				// chute flag makes keyPress run the defeat screen after the next key rather than
				// here.
				if (Annihilate) {
					NextFloor = Dfloor;
					NextX = Dx;
					NextY = Dy;
					Gm.EH.setFlag("chute", true);
					Gm.EH.setFlag("keyNot", true);
				}
			}
		} else if (sCheck.charAt(0) == '7'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // Messages
			// Message squares are "7<>text<>align"; text "" or "none" shows nothing.
			String[] tAry = sCheck.split("<>");
			if (!tAry[1].equals("") && !tAry[1].equals("none")) {
				MP.messageLineSet(0, "none");
				MP.setValueStr("messageAlign", tAry[2]);
				MP.set("throughMessage", tAry[1]);
			}
		} else if (sCheck.charAt(0) == '8') { // Chute
			// A flyer with effect 2 floats over the chute. Otherwise "8,floors,x,y" drops by
			// floors through floorCheck and wraps x and y, and the party is actually moved in
			// keyPress's chute block. Example at floor index 4: "8,2,5,6" targets index 2, square
			// 5,6.
			if (Gm.PARTY[Pt].getValue("flying") != 0
					&& Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("2") > -1) {
				if (!Annihilate) {
					MP.set("aLine", Gm.DEFAULT_MESAGE.get("CHUTE"));
					MP.set("textTop", Gm.DEFAULT_MESAGE.get("FLYING_AIR")
							+ "<>center<>7<>-1");
				}
			} else {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("CHUTE"));
				String[] eAry = sCheck.split(",");
				NextFloor = (byte) floorCheck(Integer.parseInt(eAry[1]) * -1);
				NextX = (byte) widthCheck(Integer.parseInt(eAry[2]));
				NextY = (byte) heightCheck(Integer.parseInt(eAry[3]));
				Gm.EH.setFlag("chute", true);
				Gm.SOUND.sePlay("chute");
				Gm.EH.setFlag("wait", true);
				Gm.EH.setFlag("keyNot", true);
			}
		} else if (sCheck.charAt(0) == '9') { // Shaft
			// Shafts mirror chutes upward: "9,floors,x,y" adds floors, flyers with effect 4 float,
			// and floorCheck sends a target outside the dungeon to StartFloor.
			if (Gm.PARTY[Pt].getValue("flying") != 0
					&& Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("4") > -1) {
				if (!Annihilate) {
					MP.set("aLine", Gm.DEFAULT_MESAGE.get("SHAFT"));
					MP.set("textTop", Gm.DEFAULT_MESAGE.get("FLYING_AIR")
							+ "<>center<>7<>-1");
				}
			} else {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("SHAFT"));
				String[] eAry = sCheck.split(",");
				NextFloor = (byte) floorCheck(Integer.parseInt(eAry[1]));
				NextX = (byte) widthCheck(Integer.parseInt(eAry[2]));
				NextY = (byte) heightCheck(Integer.parseInt(eAry[3]));
				Gm.EH.setFlag("chute", true);
				Gm.SOUND.sePlay("shaft");
				Gm.EH.setFlag("wait", true);
				Gm.EH.setFlag("keyNot", true);
			}
		} else if (sCheck.charAt(0) == '2'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // stairs up
			// Stairs "2,floors,x,y" ask yes or no, and the answer comes back to selectAction as
			// STAIRS. No range check is made here; STAIRS returns the party to the surface when
			// NextFloor lies outside the dungeon.
			MP.mSelectSetYesNo("STAIRS", "dungeon");
			MP.messageLineSet(0, "none");
			MP.set("message", Gm.DEFAULT_MESAGE.get("STAIRS_UP"));
			String[] xy = sCheck.split(",");
			NextFloor = (byte) (Dfloor + Integer.parseInt(xy[1]));
			NextX = (byte) widthCheck(Integer.parseInt(xy[2]));
			NextY = (byte) heightCheck(Integer.parseInt(xy[3]));
		} else if (sCheck.charAt(0) == '4'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // stairs down
			// Down stairs "4,floors,x,y" subtract instead; from index 0, one floor down gives -1,
			// which STAIRS treats as leaving the dungeon.
			MP.mSelectSetYesNo("STAIRS", "dungeon");
			MP.messageLineSet(0, "none");
			MP.set("message", Gm.DEFAULT_MESAGE.get("STAIRS_DOWN"));
			String[] xy = sCheck.split(",");
			NextFloor = (byte) (Dfloor - Integer.parseInt(xy[1]));
			NextX = (byte) widthCheck(Integer.parseInt(xy[2]));
			NextY = (byte) heightCheck(Integer.parseInt(xy[3]));
		} else if (sCheck.charAt(0) == '3'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // elevator
			// Elevator squares are "3<>floor,x,y<>floor,x,y...". Each destination becomes a menu
			// label, and the entry for the current floor sets the initial cursor, 0 when none
			// matches. Destination floors are clamped into range only for the label and cursor;
			// ELEVATOR in selectAction reads the raw value again.
			String[] enterFloor = sCheck.split("<>");
			String[] list = new String[enterFloor.length - 1];
			int pt = 0;
			int ww = list.length;
			for (int k = 0; k < ww; k++) {
				StringBuffer flValue = new StringBuffer("");
				int rival = Integer.parseInt(enterFloor[k + 1].split(",")[0]);
				int fMax = FloorMinMax[1] - FloorMinMax[0];
				if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) {
					fMax -= 1;
				}
				if (rival < 0) {
					rival = 0;
				} else if (rival > fMax) {
					rival = fMax;
				}
				if (rival == Dfloor) {
					pt = k;
				}
				// Labels show floor numbers, not indexes: index plus min, raised by one from 0
				// upward when the range crosses zero, and every label is three characters wide.
				// Example with min -3: index 1 gives -2, shown " B2"; index 3 gives 0, then 1,
				// shown "  1"; a result of -12 shows "B12".
				int row = rival + FloorMinMax[0];
				if (FloorMinMax[0] < 0 && row >= 0) {
					row = row + 1;
				}

				if (row < -9) {
					flValue.append("B");
					row = row * -1;
				} else if (row < 0) {
					flValue.append(" B");
					row = row * -1;
				} else if (row < 10) {
					flValue.append("  ");
				} else {
					flValue.append(" ");
				}
				flValue.append(String.valueOf(row));
				list[k] = flValue.toString();
			}
			MP.mSelectSet("ELEVATOR", "dungeon", list, pt);
			MP.messageLineSet(0, "none");
			MP.set("message", Gm.DEFAULT_MESAGE.get("ELEVATOR"));
		} else if (sCheck.equals("a") || sCheck.equals("mid-air")) { // Rock or mid-air
			// Rock "a" or mid-air kills every member outright, keeps the square as the chute
			// target and sets Annihilate. The chute flag moves the defeat screen to keyPress,
			// whose chute block then checks Annihilate.
			if (sCheck.equals("a")) {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("IN_ROCK"));
			} else {
				MP.set("text", Gm.DEFAULT_MESAGE.get("FAL_GROUND")
						+ "<>center<>5<>-1");
			}
			int w = Gm.PARTY[Pt].getMemberNum();
			for (int k = 0; k < w; k++) {
				Gm.PC[Gm.PARTY[Pt].getMember(k)].hpPlus(-99999);
			}
			NextFloor = Dfloor;
			NextX = Dx;
			NextY = Dy;
			Gm.EH.setFlag("chute", true);
			Gm.EH.setFlag("keyNot", true);
			Annihilate = true;
		} else if (sCheck.equals("R")) { // Return device
			// Return squares "R" leave the dungeon at once and skip the view refresh, encounter
			// and defeat steps below.
			Annihilate = false;
			returnGround();
			return;
		} else if (sCheck.charAt(0) == 'S'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // Spell seal
			String spEffect;
			String spMessage;
			String spMessageAlign;
			// Seal squares are "S,level" or "S,level<>message<>align". All spell effects are
			// cleared, vision is reset, and every member gets sealSpell with that level.
			if (sCheck.indexOf("<>") > -1) {
				String[] spTemp = sCheck.split("<>");
				spEffect = spTemp[0];
				spMessage = spTemp[1];
				spMessageAlign = spTemp[2];
			} else {
				spEffect = sCheck;
				spMessage = "";
				spMessageAlign = "";
			}
			Gm.PARTY[Pt].spellEffectClear();
			Gm.PARTY[Pt].setValue("vision", 0);
			if (Light[Dfloor]) {
				Gm.PARTY[Pt].setValue("vision", -1002);
			}
			int w = Gm.PARTY[Pt].getMemberNum();
			int sLv = Integer.parseInt(spEffect.split(",")[1]);
			for (int k = 0; k < w; k++) {
				int pcNumber = Gm.PARTY[Pt].getMember(k);
				Gm.PC[pcNumber].setValueBoolean("sealSpell", true);
				Gm.PC[pcNumber].setValue("sealSpellInt", sLv);
			}
			Gm.PARTY[Pt].check();
			if (!MP.getValueStr("partyStatus").equals("")) {
				Gm.PARTY[Pt].statusSet();
			}
			if (!spMessage.equals("") && !spMessage.equals("none")) {
				MP.messageLineSet(0, "none");
				MP.setValueStr("messageAlign", spMessageAlign);
				MP.set("throughMessage", spMessage);
			}			
		}else if (sCheck.charAt(0) == 'E'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // Event
			// Event squares are "E<>...<>cond<>def<>cond<>def...". From index 2 condition and
			// definition alternate, and the first condition Gm.conditionCheck accepts decides; a
			// matching "none" definition means nothing happens. Without an event the view is
			// redrawn and the method returns, so no encounter check follows.
			String[] eAry = sCheck.split("<>");
			boolean flag = false;
			int ww = eAry.length;
			// condition and event definition alternate from index 2
			for (int k = 2; k < ww; k += 2) {
				if (Gm.conditionCheck(eAry[k], Pt)) {
					if (!eAry[k + 1].equals("none")) {
						EventAry = eAry[k + 1].split("<->");
						flag = true;
					}
					break;
				}
			}
			if (flag == false) {
				viewSet();
				MP.repaint();
				return;
			} else {
				// EventFlag makes keyPress ignore keys until an event step clears it. ViewStatus
				// records whether the status panel was showing, so later steps can hide it again.
				EventFlag = true;
				if (MP.getValueStr("partyStatus").equals("")) {
					ViewStatus = false;
				} else {
					ViewStatus = true;
				}
				// The definition splits on <-> into stages: 0 "message<*>align", 1 the selection
				// step, 2 and 3 the success and failure branches. With a message only the message
				// is shown here; without one eventAction runs at once.
				String[] eventAry = EventAry[0].split("<\\*>");
				if (!eventAry[0].equals("") && !eventAry[0].equals("none")) {
					MP.messageLineSet(0, "none");
					MP.setValueStr("messageAlign", eventAry[1]);
					MP.set("message", eventAry[0]);
				} else {
					eventAction();
				}
				viewSet();
				MP.repaint();
				return;
			}
		}
		// The defeat screen runs here only when no chute is pending; with one pending, keyPress
		// runs it after the chute. notEvent, set by "5" squares, skips the whole remainder.
		if (Annihilate && !Gm.EH.getFlag("chute")) {
			annihilateProcessing();
		} else {
			if (notEvent == 0) {
				viewSet();
				// No encounter is rolled on off-limits squares, after backward steps (backCheck),
				// with a pending chute, or when arriving by advance or "none" on stairs, elevator,
				// message or seal squares. Everywhere else encounterCheck runs, and the repaint
				// follows when it returns false.
				if (offLimitsCheck
						|| Gm.EH.getFlag("backCheck")
						|| Gm.EH.getFlag("chute")
						|| ((sCheck.charAt(0) == '2'
								|| sCheck.charAt(0) == '3'
								|| sCheck.charAt(0) == '4'
								|| sCheck.charAt(0) == '7' || sCheck.charAt(0) == 'S') && (press
								.startsWith("advance") || press.equals("none")))) {
					MP.repaint();
				} else {
					if (!encounterCheck()) {
						MP.repaint();
					}
				}
			}
		}
	}

	// Event determines the condition depending on the event division and
	// executes the effect preformed
	public void eventAction() {
		// EventAry[1] is "type<*>message<*>align". Type 1 asks yes or no, with WILL_YOU_SEARCH
		// when the message is "none", and the answer reaches selectAction as eventSelect, which
		// passes sel == 0 on to eventAction2. Any other type goes straight to eventAction2(true).
		MainPanel MP = Gm.FRAME.MP;
		String[] eventDetail = EventAry[1].split("<\\*>");
		if (eventDetail[0].equals("1")) { // YesNo
			String message0 = eventDetail[1].equals("none") ? Gm.DEFAULT_MESAGE
					.get("WILL_YOU_SEARCH") : eventDetail[1];
			message0 = MP.strAlignFit(message0, eventDetail[2], 39);
			MP.set("text", message0 + "<>center<>1<>-1");
			String[] s = message0.split("<br>");
			String[] select = new String[2];
			select[0] = Gm.DEFAULT_MESAGE.get("YES");
			select[1] = Gm.DEFAULT_MESAGE.get("NO");
			// The choice rows start below the message: three plus its line count.
			MP.selectSet("dungeon", select, 0, 0, 3 + s.length, 0, "200");
			MP.set("select", "eventSelect");
			MP.repaint();
		} else {
			eventAction2(true);
		}
	}


	/*=== イベント：選択処理 ===*/
	public void eventAction2(boolean success) {
		// Picks the success branch (index 2) or the failure branch (index 3), and "none" ends the
		// event there. The branch is split by <+> into a requirement "kind<*>data", a success
		// outcome and a failure outcome. Kind 1 lets a PC pay gold, 2 hand over an item, 3 type
		// text, 4 choose the acting PC; any other kind succeeds at once. SelMember is reset, so
		// spell outcomes cover the whole party unless a member was chosen.
		MainPanel MP=Gm.FRAME.MP;
		JTextField field=Gm.FRAME.TXT;
		MP.clear("textAll");
		if(success) {
			if(EventAry[2].equals("none")) {
				EventFlag=false;
				MP.repaint();
				return;
			}
			EventAry=EventAry[2].split("<\\+>");
		} else {
			if(EventAry[3].equals("none")) {
				EventFlag=false;
				MP.repaint();
				return;
			}
			EventAry=EventAry[3].split("<\\+>");
		}
		SelMember=-1;
		String[] select=EventAry[0].split("<\\*>");
		if(select[0].equals("1")) {
			//お金を払うPCの選択
			int memberNum=Gm.PARTY[Pt].getMemberNum();
			SortData=new int[memberNum];
			for(int i=0;i<memberNum;i++) {
				SortData[i]=Gm.PARTY[Pt].getMember(i);
			}
			MP.selLinkCommentSet("haveMoney",SortData);
			String msg=Gm.DEFAULT_MESAGE.get("WHO_PAY");
			MP.set("text",msg+"<>center<>3<>-1");
			Gm.PARTY[Pt].statusSet();
			MP.partySelectSet("dungeon","eventSelectGold",0);
			MP.repaint();
		} else if(select[0].equals("2")) {
			//アイテムを渡すPCの選択
			String msg=Gm.DEFAULT_MESAGE.get("WHO_HAND");
			MP.set("text",msg+"<>center<>3<>-1");
			Gm.PARTY[Pt].statusSet();
			MP.partySelectSet("dungeon","eventSelectItem",0);
			MP.repaint();
		} else if(select[0].equals("3")) {
			//文字入力
			field.setEnabled(true);
			// Text entry shows and focuses the text field; inputText later judges the answer.
			field.setVisible(true);
			field.requestFocusInWindow();
			MP.repaint();
		} else if(select[0].equals("4")) {
			//行動するPCの選択
			String msg=Gm.DEFAULT_MESAGE.get("WHO_DOES");
			MP.set("text",msg+"<>center<>3<>-1");
			Gm.PARTY[Pt].statusSet();
			MP.partySelectSet("dungeon","eventSelectPc",0);
			MP.repaint();
		} else {
			eventAction3(true);
		}
	}

	/*=== イベント：結果メッセージ ===*/
	public void eventAction3(boolean success) {
		// Shows the success outcome (index 1) or the failure outcome (index 2) of the current
		// branch, and "none" ends the event. The outcome splits by <*> into message, align, sound,
		// flag control and action. EventFlag2 marks that an outcome message is up; with an empty
		// or "none" message eventAction4 runs at once.
		MainPanel MP=Gm.FRAME.MP;
		MP.clear("textAll");
		MP.selLinkCommentClear();
		if(!ViewStatus) {
			MP.clear("partyStatus");
		}
		MP.setPartySelectLine(-1);
		if(success) {
			if(EventAry[1].equals("none")) {
				EventFlag=false;
				MP.repaint();
				return;
			}
			EventAry=EventAry[1].split("<\\*>");
		} else {
			if(EventAry[2].equals("none")) {
				EventFlag=false;
				MP.repaint();
				return;
			}
			EventAry=EventAry[2].split("<\\*>");
		}
		EventFlag2=true;
		// Sound "none" or "sound" plays nothing; any other value is played as a sound effect name.
		if(!EventAry[2].equals("none") && !EventAry[2].equals("sound")) {
			Gm.SOUND.sePlay(EventAry[2]);
		}
		if(!EventAry[0].equals("") && !EventAry[0].equals("none")) {
			MP.messageLineSet(0,"none");
			MP.setValueStr("messageAlign",EventAry[1]);
			MP.set("message",EventAry[0]);
			MP.repaint();
		} else {
			eventAction4();
		}
	}

	/*=== イベント：アクション実行 ===*/
	public void eventAction4() {
		// Applies the outcome. Flag control runs first, with <++> turned into <> because <>
		// already separates other levels, and both event flags are cleared so keys work again. The
		// action is a comma list with its type first.
		MainPanel MP=Gm.FRAME.MP;
		MP.clear("textAll");
		if(!EventAry[3].equals("none") && !EventAry[3].equals("flag")) {
			Gm.controlFlag(Gm.replaceStr(EventAry[3],"<\\+\\+>","<>"));
		}
		EventFlag=false;
		EventFlag2=false;
		String[] action=EventAry[4].split(",");
		int type=Integer.parseInt(action[0]);
		if(type==1) {
			//アイテム入手
			int itemNo=Integer.parseInt(action[1]);
			// Type 1 gives item "1,item", where a negative number becomes item 0. putItem returns
			// the receiving party row, or -1 when nobody has room, and either way a key leads to
			// eventOut.
			if(itemNo<0) {
				itemNo=0;
			}
			int decided;
			if(Gm.ITEM_DECIDED) {
				decided=1;
			} else {
				decided=0;
			}
			int holder=Gm.PARTY[Pt].putItem(itemNo,decided);
			if(holder>-1) {
				String msg=Gm.DEFAULT_MESAGE.get("FOUND_ITEM");
				int member=Gm.PARTY[Pt].getMember(holder);
				String name=Gm.PC[member].getName();
				String msg2=Gm.replaceStr(msg,"\\[name\\]",name);
				String itemName;
				if(Gm.ITEM_DECIDED) {
					itemName=Gm.ITEM[itemNo].NAME;
				} else {
					itemName=Gm.ITEM[itemNo].NAME_UNDECIDED;
				}
				String text=MP.strAlignFit(Gm.replaceStr(msg2,"\\[item\\]",itemName),"left",39);
				MP.set("text",text+"<>center<>1<>-1");
				MP.set("keyInputWait","dungeon<>eventOut,0,0,0");
			} else {
				String text=MP.strAlignFit(Gm.DEFAULT_MESAGE.get("CANNOT_CARRY_MORE"),"center",39);
				MP.set("text",text+"<>center<>1<>-1");
				MP.set("keyInputWait","dungeon<>eventOut,0,0,0");
			}
			MP.repaint();
		} else if(type==2) {
			//同じダンジョン内でのワープ
			int floor=Integer.parseInt(action[1]);
			int x=Integer.parseInt(action[2]);
			int y=Integer.parseInt(action[3]);
			// Type 2 warps within the dungeon, "2,floor,x,y". A valid floor change adjusts vision
			// like the stairs: spell light (1001 or -1001) is dropped, 0 becomes -1002 on a lit
			// target, and -1002 without the party's own light turns to 0 on an unlit one. The
			// music restarts only when the track differs.
			if(Gm.PARTY[Pt].getValue("floor")!=floor && floor>=0 && floor<FloorMinMax[2]) {
				if(Dvision!=1001 && Dvision!=-1001) {
					if(Dvision==0 && Light[floor]) {
						Gm.PARTY[Pt].setValue("vision",-1002);
					} else if(Dvision==-1002 && !Gm.PARTY[Pt].getValueBoolean("light") && !Light[floor]) {
						Gm.PARTY[Pt].setValue("vision",0);
					}
				} else {
					Gm.PARTY[Pt].setValue("vision",0);
					Gm.PARTY[Pt].setValueBoolean("light",false);
					if(Light[floor]) {
						Gm.PARTY[Pt].setValue("vision",-1002);
					}
				}
				Gm.PARTY[Pt].spellEffectEndCheck(1);
				checkedMonsterRoomClear(false);
				Gm.controlFlag(Gm.replaceStr(Flag,"\\-","<>"));
				MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage",floor));
				String music;
				if(Gm.DUNGEON.getValueBoolean("floorMusicCheck",floor)) {
					music=Gm.DUNGEON.getValueStr("floorMusic",floor);
				} else {
					music=Gm.DUNGEON.getValueStr("music");
				}
				if(!music.equals(Gm.SOUND.getValueStr("bgmNow"))) {
					Gm.SOUND.bgmPlay(music);
				}
			}
			//表示上の階数（0階を飛ばす）
			int level=FloorMinMax[0]+floor;
			// Display level of the target, which skips floor 0. Example with min -2: index 3 gives
			// 1, then 2.
			if(level>-1 && FloorMinMax[0]<0) {
				level++;
			}
			// A target outside the map puts the party on square 0,0 of floor index 0 and
			// overwrites that square with "mid-air" for targets above level 1, or "a" otherwise.
			// warpOut then runs move("none"), whose rock and mid-air handling kills the party.
			if(x<0 || x>=Width || y<0 || y>=Height || floor<0
				|| floor>=FloorMinMax[2]) {
				//範囲外：ダンジョンから出る
				Gm.PARTY[Pt].setValue("floor",0);
				Gm.PARTY[Pt].setValue("x",0);
				Gm.PARTY[Pt].setValue("y",0);
				if(level>1) {
					Space[0][0][0]="mid-air";
				} else {
					Space[0][0][0]="a";
				}
				warpOut();
				return;
			}
			// PreX and PreY are set to the arrival square, so the record of the previous square
			// matches where the party now stands.
			Gm.PARTY[Pt].setValue("floor",floor);
			Gm.PARTY[Pt].setValue("x",x);
			Gm.PARTY[Pt].setValue("y",y);
			PreX=(byte)x;
			PreY=(byte)y;
			Gm.EH.setFlag("warp",true);
			Gm.EH.setFlag("keyNot",true);
		} else if(type==3) {
			//ダンジョンから戻る
			Mode="";
			// Type 3 leaves the dungeon; only Mode and the flags are set here.
			Gm.EH.setFlag("returnDungeon",true);
			Gm.EH.setFlag("warp",true);
			Gm.EH.setFlag("keyNot",true);
		} else if(type==4) {
			//戦闘
			int friendRate;
			// Type 4 starts a battle, "4,monster,group,music[,option]". Group -1 means no fixed
			// group with friend rate 100, -2 no group with rate 0, and "none" fields become empty.
			if(action[2].equals("-1")) {
				action[2]="";
				friendRate=100;
			} else if(action[2].equals("-2")) {
				action[2]="";
				friendRate=0;
			} else {
				friendRate=0;
			}
			if(action[3].equals("none")) {
				action[3]="";
			}
			String option;
			if(action.length>4) {
				if(action[4].equals("none")) {
					option="";
				} else {
					option=action[4];
				}
			} else {
				option="";
			}
			Gm.BATTLE.encounter(action[1],action[2],friendRate,NoFriendship[Dfloor],false,action[3],option);
		} else if(type==5) {
			//呪文効果
			action[1]=Gm.replaceStr(action[1],"<1>","<->");
			// Type 5 applies a spell effect, "5,effect,target,rate". The effect writes <1>, <2>
			// and <3> in place of <->, <+> and <*>, because commas already split the action. rate
			// is a formula worked out per member and compared with a dice(1, 100) roll.
			action[1]=Gm.replaceStr(action[1],"<2>","<\\+>");
			action[1]=Gm.replaceStr(action[1],"<3>","<\\*>");
			action[1]=Gm.spellEffectReplace(action[1],4);
			String result;
			// Target 0 affects only the first member: the level gate is not checked, and when
			// there are three groups the middle one is used.
			if(action[2].equals("0")) {
				//先頭のPCのみ
				String[] levelAry=action[1].split("<->");
				String effectStr;
				if(levelAry.length==2) {
					effectStr=levelAry[1];
				} else {
					effectStr=levelAry[0];
				}
				String[] groupAry=effectStr.split("<\\+>");
				String[] effectAry;
				if(groupAry.length==3) {
					effectAry=groupAry[1].split("<\\*>");
				} else {
					effectAry=groupAry[0].split("<\\*>");
				}
				int member=Gm.PARTY[Pt].getMember(0);
				int rate=Gm.pcCalculation(action[3],member);
				String text="";
				result="";
				if(rate>=Gm.dice(1,100)) {
					String effect;
					if(effectAry.length==1) {
						effect=Gm.SPELL_EF.spellEffect(1,0,0,4,-1,-1,-1,effectAry[0]);
					} else {
						effect=Gm.SPELL_EF.spellEffect(1,0,0,4,-1,-1,-1,effectAry[Gm.dice(1,effectAry.length-1)]);
					}
					if(result.equals("")) {
						result=effect;
					}
				}
			} else {
				//選択したPCまたは全員
				int start;
				int end;
				// Target 2 with a chosen member affects that row only; any other target affects
				// every member. In "need<->effect", members below level need get the effect "0,0".
				// Three groups pick by alignment and two by sex.
				if(action[2].equals("2") && SelMember>-1) {
					start=SelMember;
					end=start+1;
				} else {
					start=0;
					end=Gm.PARTY[Pt].getMemberNum();
				}
				String text="";
				result="";
				for(int n=start;n<end;n++) {
					int member=Gm.PARTY[Pt].getMember(n);
					int rate=Gm.pcCalculation(action[3],member);
					String[] levelAry=action[1].split("<->");
					String effectStr;
					if(levelAry.length==2) {
						int needLevel=Integer.parseInt(levelAry[0]);
						if(Gm.PC[member].getValue("level")<needLevel) {
							effectStr="0,0";
						} else {
							effectStr=levelAry[1];
						}
					} else {
						effectStr=levelAry[0];
					}
					String[] groupAry=effectStr.split("<\\+>");
					String[] effectAry;
					if(groupAry.length==3) {
						effectAry=groupAry[Gm.PC[member].getValue("alignment")].split("<\\*>");
					} else if(groupAry.length==2) {
						effectAry=groupAry[Gm.PC[member].getValue("sex")].split("<\\*>");
					} else {
						effectAry=groupAry[0].split("<\\*>");
					}
					if(rate>=Gm.dice(1,100)) {
						String effect=Gm.SPELL_EF.spellEffect(1,0,0,4,member,n,-1,effectAry[Gm.dice(1,effectAry.length)-1]);
						if(result.equals("")) {
							result=effect;
						}
					}
				}
			}
			if(!MP.getValueStr("partyStatus").equals("")) {
				Gm.PARTY[Pt].statusSet();
			}
			// Only the first effect result is kept. If one came back and the party still stands,
			// it is read as a battle: field 2 monster, 3 group (-1 or "none" mean empty), 4 friend
			// rate, 5 music.
			if(!result.equals("") && !Gm.PARTY[Pt].annihilateCheck()) {
				//効果による戦闘
				String[] resultAry=result.split(",");
				if(resultAry[3].equals("-1") || resultAry[3].equals("none")) {
					resultAry[3]="";
				}
				int friendRate=Integer.parseInt(resultAry[4]);
				if(resultAry[5].equals("none")) {
					resultAry[5]="";
				}
				Gm.BATTLE.encounter(resultAry[2],resultAry[3],friendRate,true,false,resultAry[5],"");
				return;
			}
			// Without a battle the event closes through eventOut, which checks for defeat.
			selectAction("eventOut,0,0,0");
		} else {
			if(type==6) {
				//条件付きメッセージ
				String[] conditions=EventAry[4].split("</>");
				// Type 6 shows the first message whose condition holds: EventAry[4] is split by
				// </>, and from index 1 each triple is condition, message and align.
				int length=conditions.length;
				for(int i=1;i<length;i+=3) {
					if(Gm.conditionCheck(conditions[i],Pt) && !conditions[i+1].equals("") && !conditions[i+1].equals("none")) {
						MP.messageLineSet(0,"none");
						MP.setValueStr("messageAlign",conditions[i+2]);
						MP.set("message",conditions[i+1]);
						break;
					}
				}
				MP.repaint();
				return;
			}
			if(type==7) {
				//別のダンジョンへのワープ
				int floor=Integer.parseInt(action[1]);
				int x=Integer.parseInt(action[2]);
				int y=Integer.parseInt(action[3]);
				int dungeonNo=Integer.parseInt(action[4]);
				// Type 7 warps to another dungeon, "7,floor,x,y,dungeon", clamping the dungeon
				// number into 0 to DUNGEON_MAX-1. A target in the current dungeon only repaints.
				if(dungeonNo>=Gm.DUNGEON_MAX) {
					dungeonNo=Gm.DUNGEON_MAX-1;
				}
				if(dungeonNo<0) {
					dungeonNo=0;
				}
				if(Gm.PARTY[Pt].getValue("dungeonNumber")!=dungeonNo) {
					// controlFlag runs twice: once with the old Flag before mapRead replaces it,
					// and once more below with the new dungeon's Flag.
					Gm.controlFlag(Gm.replaceStr(Flag,"\\-","<>"));
					Gm.SOUND.bgmStop();
					mapRead(dungeonNo);
					setDungeonNumber(dungeonNo,Pt);
					if(Dvision!=1001 && Dvision!=-1001) {
						if(Dvision==0 && Light[floor]) {
							Gm.PARTY[Pt].setValue("vision",-1002);
						} else if(Dvision==-1002 && !Gm.PARTY[Pt].getValueBoolean("light") && !Light[floor]) {
							Gm.PARTY[Pt].setValue("vision",0);
						}
					} else {
						Gm.PARTY[Pt].setValue("vision",0);
						Gm.PARTY[Pt].setValueBoolean("light",false);
						if(Light[floor]) {
							Gm.PARTY[Pt].setValue("vision",-1002);
						}
					}
					Gm.PARTY[Pt].spellEffectEndCheck(1);
					Gm.controlFlag(Gm.replaceStr(Flag,"\\-","<>"));
					MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage",floor));
					int level=FloorMinMax[0]+floor;
					if(level>-1 && FloorMinMax[0]<0) {
						level++;
					}
					if(x<0 || x>=Width || y<0 || y>=Height || floor<0
						|| floor>=FloorMinMax[2]) {
						Gm.PARTY[Pt].setValue("floor",0);
						Gm.PARTY[Pt].setValue("x",0);
						Gm.PARTY[Pt].setValue("y",0);
						if(level>1) {
							Space[0][0][0]="mid-air";
						} else {
							Space[0][0][0]="a";
						}
						warpOut();
						return;
					}
					// OtherDungeon makes the next move("none") start the new dungeon's music,
					// since bgmStop silenced the old track.
					OtherDungeon=true;
					Gm.PARTY[Pt].setValue("floor",floor);
					Gm.PARTY[Pt].setValue("x",x);
					Gm.PARTY[Pt].setValue("y",y);
					PreX=(byte)x;
					PreY=(byte)y;
					Gm.EH.setFlag("warp",true);
					Gm.EH.setFlag("keyNot",true);
				} else {
					MP.repaint();
				}
			} else {
				MP.repaint();
			}
		}
	}

	/*=== 文字入力の判定 ===*/
	public void inputText(String input) {
		// Answers come from EventAry[0], "3<*>answer<*>answer...", and from index 1 on each must
		// equal the input after both pass through zenkakuToHankaku. Example: "3<*>open" accepts
		// "open". Empty input always ends in the failure outcome.
		int match=0;
		if(!input.equals("")) {
			String text=Gm.zenkakuToHankaku(input);
			EventAry[0]=Gm.zenkakuToHankaku(EventAry[0]);
			String[] answers=EventAry[0].split("<\\*>");
			int length=answers.length;
			for(int i=1;i<length;i++) {
				if(answers[i].equals(text)) {
					match=1;
					break;
				}
			}
			if(match!=0) {
				eventAction3(true);
				return;
			}
			eventAction3(false);
			return;
		}
		eventAction3(false);
	}

	/*=== エンカウント判定 ===*/
	public boolean encounterCheck() {
		// Monster rooms come first: a room number of 0 or more not marked cleared starts a fixed
		// battle and skips the random roll. This method does not mark the room as cleared.
		boolean result=false;
		int random=1;
		int room=MonsterRoom[Dfloor][Dx][Dy];
		if(room>-1 && !CheckedMonsterRoom[room]) {
			//玄室
			random=0;
			// An empty guardian entry starts a battle with no named monster or group, friend rate
			// 100 and the floor's battle music.
			if(RoomGuardian[Dfloor][room].equals("")) {
				Gm.BATTLE.encounter("","",100,NoFriendship[Dfloor],false,BattleMusic[Dfloor],"");
			} else {
				// Guardian strings are
				// "cond<>monsterA<>groupA<>musicA<>monsterB<>groupB<>musicB[<>optionA[<>optionB]]":
				// set A is used when the condition holds, set B otherwise. Monster -1 names none;
				// group -1 and -2 mean no group with friend rate 100 or 0.
				String[] guardian=RoomGuardian[Dfloor][room].split("<>");
				if(Gm.conditionCheck(guardian[0],Pt)) {
					String monster;
					if(guardian[1].equals("-1")) {
						monster="";
					} else {
						monster=guardian[1];
					}
					String group;
					int friendRate;
					if(guardian[2].equals("-1")) {
						group="";
						friendRate=100;
					} else if(guardian[2].equals("-2")) {
						group="";
						friendRate=0;
					} else {
						group=guardian[2];
						friendRate=0;
					}
					String option;
					if(guardian.length>7) {
						if(guardian[7].equals("none")) {
							option="";
						} else {
							option=guardian[7];
						}
					} else {
						option="";
					}
					Gm.BATTLE.encounter(monster,group,friendRate,NoFriendship[Dfloor],false,guardian[3],option);
				} else {
					String monster;
					if(guardian[4].equals("-1")) {
						monster="";
					} else {
						monster=guardian[4];
					}
					String group;
					int friendRate;
					if(guardian[5].equals("-1")) {
						group="";
						friendRate=100;
					} else if(guardian[5].equals("-2")) {
						group="";
						friendRate=0;
					} else {
						group=guardian[5];
						friendRate=0;
					}
					String option;
					if(guardian.length>8) {
						if(guardian[8].equals("none")) {
							option="";
						} else {
							option=guardian[8];
						}
					} else {
						option="";
					}
					Gm.BATTLE.encounter(monster,group,friendRate,NoFriendship[Dfloor],false,guardian[6],option);
				}
			}
		}
		if(random!=0) {
			//ランダムエンカウント（千分率）
			String rateStr=EncounterRate[Dfloor];
			// The rate formula may use averageLv and is read in parts per thousand against a
			// dice(1, 1000) roll. Example: a result of 25 gives a 2.5 percent chance per call.
			int averageLevel=Gm.PARTY[Pt].averageLevel(2);
			String formula=Gm.replaceStr(rateStr,"averageLv",String.valueOf(averageLevel));
			int rate=(int)Gm.strCalculation(formula);
			if(rate>=Gm.dice(1,1000)) {
				if(Gm.DEBUG && Gm.FRAME.DebugView) {
					System.out.println("\u30e9\u30f3\u30c0\u30e0\u30a8\u30f3\u30ab\u30a6\u30f3\u30c8\u7387\uff1a"
						+rate/10.0+"%");
				}
				Gm.BATTLE.encounter("","",0,NoFriendship[Dfloor],false,BattleMusic[Dfloor],"");
			}
		}
		return result;
	}


    /**
     * Returns true when any member belongs to a group that EnterLimit for floor index limit bars,
     * using the codes described in move. Example: EnterLimit 6 bars neutral and evil, so a party
     * with one neutral member is refused.
     */
    private boolean offLimitsCheck(int i, int limit) {
        boolean ban = false;

        // 入れないパーティチェック
        boolean good = false;
        boolean neutral = false;
        boolean evil = false;
        boolean male = false;
        boolean female = false;
        int mem = Gm.PARTY[i].getMemberNum();
        for (int j = 0; j < mem; j++) {

            int num = Gm.PARTY[i].getMember(j);

            int fla = Gm.PC[num].getValue("alignment");
            if (fla == 0) good = true;
            else if (fla == 1) neutral = true;
            else if (fla == 2) evil = true;

            int sex = Gm.PC[num].getValue("sex");
            if (sex == 0) male = true;
            else if (sex == 1) female = true;
        }

        byte movJudge = EnterLimit[limit];
        if ((movJudge == 1
                || movJudge == 3
                || movJudge == 5
                || movJudge == 7) && good) ban = true;
        else if ((movJudge == 2
                    || movJudge == 3
                    || movJudge == 6
                    || movJudge == 7) && neutral) ban = true;
        else if ((movJudge == 4
                    || movJudge == 5
                    || movJudge == 6
                    || movJudge == 7) && evil) ban = true;
        else if ((movJudge == 11
                    || movJudge == 13) && male) ban = true;
        else if ((movJudge == 12
                    || movJudge == 13) && female) ban = true;

        return ban;

    }

    // 外に出る
    public void warpOut() {

        // eventAction4 calls this after putting the party on square 0,0. A square starting with W
        // marks itself explored and sends the party straight on to its target; any other square is
        // handled by move("none").
        MainPanel panel = Gm.FRAME.MP;

        partyLocation();
        int[] pp = new int[2];

        // 踏んだ場所がワープ地点の場合
        if (Space[Dfloor][Dx][Dy].charAt(0) == 'W') {

            pointCheck("none");
            pp = warpPoint(Space[Dfloor][Dx][Dy]);

            PreX = (byte) pp[0];
            PreY = (byte) pp[1];

            // 移動先をセット
            Gm.PARTY[Pt].setValue("x", pp[0]);
            Gm.PARTY[Pt].setValue("y", pp[1]);

            // ワープ中としてキー入力を無効にする
            Gm.EH.setFlag("warp", true);
            Gm.EH.setFlag("keyNot", true);

        } else {

            move("none");
        }
    }

    // ポイントのチェック
    public void pointCheck(String mode) {

        // パーティの位置を用意
        partyLocation();

        // Marks one square explored in both tables: the current square for "none" or any other
        // unknown mode, otherwise the neighbour in that direction, using the same offsets as move
        // and wrapped into the map.
        int checkX = Dx;
        int checkY = Dy;

        if (mode.equals("advance")) {
            if (Ddirection == 0) {
                checkY ++;
            } else if (Ddirection == 1) {
                checkX ++;
            } else if (Ddirection == 2) {
                checkY --;
            } else if (Ddirection == 3) {
                checkX --;
            }
            checkX = widthCheck(checkX);
            checkY = heightCheck(checkY);
        } else if (mode.equals("advanceLeft")) {
            if (Ddirection == 0) {
                checkX --;
            } else if (Ddirection == 1) {
                checkY ++;
            } else if (Ddirection == 2) {
                checkX ++;
            } else if (Ddirection == 3) {
                checkY --;
            }
            checkX = widthCheck(checkX);
            checkY = heightCheck(checkY);
        }  else if (mode.equals("advanceRight")) {
            if (Ddirection == 0) {
                checkX ++;
            } else if (Ddirection == 1) {
                checkY --;
            } else if (Ddirection == 2) {
                checkX --;
            } else if (Ddirection == 3) {
                checkY ++;
            }
            checkX = widthCheck(checkX);
            checkY = heightCheck(checkY);
        }

        if (!CheckedSpace[DungeonNumber][Dfloor][checkX][checkY]) {
            CheckedSpace[DungeonNumber][Dfloor][checkX][checkY] = true;
            Gm.Sd.CheckedSpace[DungeonNumber][Dfloor][checkX][checkY] = true;
        }
    }

    /**
     * Must run before the cached fields are trusted; most entry points call it because the active
     * party, or its position, can change between calls.
     */
    private void partyLocation() {

        Pt = (byte) Gm.getActiveParty();
        Dfloor = (byte) Gm.PARTY[Pt].getValue("floor");
        Dx = (byte) Gm.PARTY[Pt].getValue("x");
        Dy = (byte) Gm.PARTY[Pt].getValue("y");
        Ddirection = (byte) Gm.PARTY[Pt].getValue("direction");
        Dvision = Gm.PARTY[Pt].getValue("vision");
    }

    // 全滅の処理
    public void annihilateProcessing() {

        // Shows the defeat screen for the cached party Pt. Effects are cleared, members with state
        // below 4 are killed, Mode becomes "annihilate" so the next key returns to town, and the
        // game is saved with no active party.
        MainPanel panel = Gm.FRAME.MP;

        // 効果を削除
        Gm.PARTY[Pt].spellEffectClear();

        int mem = Gm.PARTY[Pt].getMemberNum();
        String[] str = new String[mem];

        for (int i = 0; i < mem; i++) {
            int num = Gm.PARTY[Pt].getMember(i);

            // 同時配列に名前も取得しておく
            str[i] = Gm.PC[num].getName();

            // 状態が4未満の場合一気に死亡させる
            if (Gm.PC[num].getValue("state") < 4) {
                Gm.PC[num].hpPlus(-99999);
            }
        }

        // 同時配列を渡す
        panel.setStrAryTmp(str);

        // 全滅専用の表現を起動
        Mode = "annihilate";

        // フレームの変更
        panel.bgSet("frameFull", "");
        panel.clear("partyStatus");

        // 文章をクリア
        panel.clear("textAll");
        panel.clear("textTopAll");
        panel.clear("textUnderAll");

        Gm.SOUND.bgmPlay("annihilate");

        // 全滅時絵をセット
        panel.clear("cg");
        // Places one image per member according to party size. Example with four: row 0 at 50,20,
        // row 1 at 50,200, row 2 at 180,20, row 3 at 180,200; a lone member is centred at 115,110.
        for (int i = 0; i < mem; i++) {
            if ((i == 0 && mem == 1)
                    || (i == 1 && mem == 3)
                    || (i == 4 && mem == 5)) {
                panel.cgSet(i, "restInPeace", 70, 70, 115, 110, false);
            } else if (i == 0 && mem > 2) {
                panel.cgSet(i, "restInPeace", 70, 70, 50, 20, false);
            } else if ((i == 0 && mem == 2)
                    || (i == 1 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 50, 110, false);
            } else if ((i == 1 && (mem == 4 || mem == 5))
                    || (i == 2 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 50, 200, false);
            } else if ((i == 2 && (mem == 4 || mem == 5))
                    || (i == 3 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 180, 20, false);
            } else if ((i == 1 && mem == 2)
                    || (i == 4 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 180, 110, false);
            } else if ((i == 2 && mem == 3)
                    || (i == 3 && (mem == 4 || mem == 5))
                    || (i == 5 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 180, 200, false);
            }
        }
        panel.setValueBoolean("viewCg", true);

        // 全滅した場所が "a" または "mid-air" の場合はパーティを処理する
        partyLocation();
        // Dying inside rock or mid-air costs more: with ROCK_LOST every member is removed and
        // deleted and the party leaves the dungeon, otherwise the party is dissolved.
        if (Space[Dfloor][Dx][Dy].equals("a") || Space[Dfloor][Dx][Dy].equals("mid-air")) {
            if (Gm.ROCK_LOST) {
                // Deletes member 0 again and again, because each deletion shifts the rest up,
                // until checkParty reports false.
                while (Gm.PARTY[Pt].checkParty()) {
                    int deNum = Gm.PARTY[Pt].getMember(0);
                    Gm.PARTY[Pt].deleteMember(deNum);
                    Gm.pcDelete((byte) deNum);
                }
                Gm.PARTY[Pt].setValue("dungeonNumber", -1);
            } else {
                Gm.PARTY[Pt].dissolution();
            }
        }

        // アクティブパーティを無に
        Gm.setActiveParty(-1);
        Gm.save("Annihilation");
        Gm.EH.setFlag("wait", true);
        Gm.EH.setFlag("keyNot", true);

        // パネルにセットする
        panel.repaint();
    }

    // 地上に帰った時の処理
    public void returnGround() {

        // Brings the active party back to town: dungeon number -1, spell effects, poison and spell
        // seals cleared, members with state above 1 dropped, PCs with state 6 deleted from the
        // roster, flags applied and the game saved.
        MainPanel panel = Gm.FRAME.MP;

        panel.setValueBoolean("viewCg", false);
        panel.clear("cg");

        // 街モードにしてダンジョン番号を解除
        Gm.modeSet("town");
        int i = Gm.getActiveParty();

        Gm.PARTY[i].setValue("dungeonNumber", -1);

        // 効果を削除
        Gm.PARTY[i].spellEffectClear();

        // 毒、呪文封印を初期化
        int mem = Gm.PARTY[i].getMemberNum();
        for (int j = 0; j < mem; j++) {
            int num = Gm.PARTY[i].getMember(j);

            if (Gm.PC[num].getValue("poison") != 0) Gm.PC[num].setValue("poison", 0);
            Gm.PC[num].setValueBoolean("sealSpell", false);
            Gm.PC[num].setValue("sealSpellInt", 0);

        }

        // 状態が1より大きいキャラをパーティから外す
        int j = 0;
        // j advances only when a member stays, because deleteMember shifts the later members into
        // the same row; mem is read again after each removal.
        while (j < mem) {
            int num = Gm.PARTY[i].getMember(j);
            if (Gm.PC[num].getValue("state") > 1) {
                Gm.PARTY[i].deleteMember(num);
                mem = Gm.PARTY[i].getMemberNum();
                continue;
            }
            j++;
        }

        Gm.PARTY[i].check();
        Gm.PARTY[i].statusSet();

        // 状態が6のキャラを削除
        int max = Gm.getPcMax();
        // k steps back after a deletion for the same reason, so the PC moved into position k is
        // checked too.
        for (int k = 0; k < max; k++) {

            int num = Gm.getPcNum(k);
            if (Gm.PC[num].getValue("state") == 6) {
                Gm.pcDelete((byte) num);
                k --;
            }
        }

        panel.bgSet("frame", "");
        Gm.controlFlag(Gm.replaceStr(Flag, "\\-", "<>"));
        Gm.save("It returns to the ground");

        Gm.TOWN.modeSet("castleTown", 0, true);

    }

    // マップセット処理
    public void mpMapSet(int i) {

        MainPanel panel = Gm.FRAME.MP;

        // Hands the panel floor i's explored flags and wall and square grids; the explored flags
        // come from the current dungeon number.
        panel.mapSet(i, Width, Height, CheckedSpace[DungeonNumber][i], WestWall[i], SouthWall[i], Space[i]);
    }
    
    // 向きに応じて前方の壁を変更
    private void frontWallChange(int floor, int x, int y, int dire, String type) {
        // Writes the wall straight ahead of x,y for that facing, using the same edges as slot 0 of
        // viewWallSet. mapRead builds these grids fresh, so the change is gone after the next
        // mapRead.
        if (dire == 0) {
            SouthWall[floor][x][heightCheck(y + 1)] = type;
        } else if (dire == 1) {
            WestWall[floor][widthCheck(x + 1)][y] = type;
        } else if (dire == 2) {
            SouthWall[floor][x][y] = type;
        } else if (dire == 3) {
            WestWall[floor][x][y] = type;
        } 
    }
    
    // 各モード設定
    public void modeSet(String str, int sel, boolean mute) {

        // Builds one menu screen. Unless StatusItem is set, PreSel and OldSel are reset, which
        // also restarts the search and pick animations that count in PreSel[4].
        MainPanel panel = Gm.FRAME.MP;

        // アイテム選択中でなければ
        if (!StatusItem) {

            // 行動記録バッファーの設定
            PreSel = new int[5];
            OldSel = new String[5];
            int bufferSize = PreSel.length;
            for (int i = 0; i < bufferSize; i++) {
                PreSel[i] = 0;
                OldSel[i] = "";
            }
        }
        
        if (str.equals("camp")) {

            // mute true starts the camp music; the return paths from inside camp pass false and
            // leave the music alone.
            if (mute) Gm.SOUND.bgmPlay("camp");

            panel.noneViewSet();

            int pp = Gm.getActiveParty();
            Gm.PARTY[pp].statusSet();

            // 解説文をセット
            panel.set("location", Gm.DEFAULT_MESAGE.get("CAMP"));

            // 呪文の持続カウントを更新
            panel.clear("textUnderAll");
            String cmName = Gm.PARTY[pp].spellEffectStr();
            if (!cmName.equals("")) {
                panel.set("textUnder", cmName + "<>" + 220 + "<>" + 0 + "<>" + -1);
            }

            String[] st = new String[3];
            st[0] = Gm.DEFAULT_MESAGE.get("CAMP_INSPECT");
            st[1] = Gm.DEFAULT_MESAGE.get("CAMP_REORDER");
            st[2] = Gm.DEFAULT_MESAGE.get("CAMP_LEAVE");

            // 選択肢をセット
            panel.selectSet("dungeon", st, sel, 0, 1, 0, "center");

            panel.set("select", str);
            panel.repaint();

        } else if (str.equals("subMenu")) {
                        
            panel.clear("textAll");
            panel.bgSet("frameFull", "");
            panel.clear("partyStatus");
            
            // 解説文をセット
            panel.set("location", Gm.DEFAULT_MESAGE.get("SUB_MENU"));
            
            // Four rows always exist, and each door command that is allowed adds one. MenuData
            // maps rows to 0 search door, 1 pick lock, 2 search PC, 3 remove, 4 quit, 5 leave.
            // Example with only PickDoor: rows map to 1, 2, 3, 4, 5, so search PC sits on row 1,
            // which is why selectAction counts the door flags to find a row.
            int voidNum = 0;
            
            voidNum = 4;
            // 扉の探索・解錠ができる場合は項目を増やす
            if (Gm.Dd.FindDoor) voidNum ++;
            if (Gm.Dd.PickDoor) voidNum ++;

            String[] menuCom = new String[voidNum];
            MenuData = new int[voidNum];
            
            int cnt = 0;
            
            for (int i = 0; i < 6; i ++) {
                
                if (i == 0) {
                    if (Gm.Dd.FindDoor) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("SUB_SEARCH_DOOR");
                        MenuData[cnt] = i;
                        cnt ++;
                    }
                } else if (i == 1) {
                    if (Gm.Dd.PickDoor) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("SUB_PICK");
                        MenuData[cnt] = i;
                        cnt ++;
                    }
                } else if (i > 1) {
                    if (i == 2) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("SUB_SEARCH_PC");
                    } else if (i == 3) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("REMOVE");
                    } else if (i == 4) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("SUB_QUIT");
                    } else if (i == 5) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("LEAVE");
                    }
                    MenuData[cnt] = i;
                    cnt ++;
                }
            }
            
            // 選択肢をセット
            panel.selectSet("dungeon", menuCom, sel, 0, 1, 0, "center");

            panel.set("select", str);
            panel.repaint();
            
        } else if (str.equals("campInspectMenu")) {
                        
            panel.clear("textAll");
            
            // どのキャラのステータスを出すか
            int charNum;
            if (ReturnClass.equals("townTraining")) {
                charNum = Gm.getPcNum(SelPc);
            } else {
                charNum = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
            }
            
            PcModel dd = Gm.PC[charNum];
            boolean spell = dd.spellMaster();
            int item = dd.getItemNum();
            
            // 表記する項目の数を特定
            Stack = new ArrayList<Integer>();
            // Commands are pushed from 6 down to 0 and popped into ComData, so ComData ends in
            // ascending order: 0 cast, 1 item, 2 equip, 3 pool gold, 4 read, 5 ability, 6 leave.
            // Town training offers at most leave, ability and read.
            Stack.add(6); 
            if (Gm.HELP_COMMENT) Stack.add(5);
            if (spell) Stack.add(4);
            if (!ReturnClass.equals("townTraining")) {
                Stack.add(3);
                if (item > 0) Stack.add(2);
                Stack.add(1);
            }
            int state = dd.getValue("state");
            // Cast is offered only inside the dungeon, for a PC who knows spells and has state 0
            // or less, and not on squares "c,0" or "c,2".
            if (ReturnClass.equals("dungeon") && spell && state < 1) {

                if (!Space[Dfloor][Dx][Dy].equals("c,0") && !Space[Dfloor][Dx][Dy].equals("c,2")) {
                    Stack.add(0);
                }
            }
            
            // スタックを逆順に配列へ移す
            ComData = new int[Stack.size()];

            int stackSize = ComData.length;
            for (int i = 0; i < stackSize; i ++) {
                int index = Stack.size()-1;
                ComData[i] = Stack.get(index);
                Stack.remove(index);
            }
            
            // 同じ番号がなければ初期位置は０にする
            if (ComData[sel] != SelCom) sel = 0;

            // アイテム項目の位置
            int sel2 =  0;
            // sel survives only when the same command sits on that row, and a pending SelCom2 then
            // moves the cursor to its own command. sel2 records the Item row for the StatusItem
            // return below.
            String[] menuCom = new String[ComData.length];
        
            StringBuffer oldStrBld = new StringBuffer("");

            // メニュー項目を設定
            int len0 = menuCom.length;
            for (int i = 0; i < len0; i ++) {
                
                if (ComData[i] == 0) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("CAST");
                } else if (ComData[i] == 1) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("ITEM");     
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    } else {
                        if (StatusItem) sel2 = i;
                    }
                } else if (ComData[i] == 2) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("EQUIP");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                } else if (ComData[i] == 3) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("POOL_GOLD");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                } else if (ComData[i] == 4) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("READ");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                } else if (ComData[i] == 5) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("ABILITY");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                } else if (ComData[i] == 6) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("LEAVE");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                }
                
                if (i > 0) oldStrBld.append("<br>");
                oldStrBld.append(menuCom[i]);
            }
            
            // セレクト記録のセット
            OldSel[0] = oldStrBld.toString();
            // SelCom2 is used once and then reset. With StatusItem and no pending command the menu
            // is not shown at all: the item sub-menu opens straight away on the Item row.
            if (SelCom2 > -1) {
                SelCom2 = -1;
            } else {
                if (StatusItem) {
                    StringBuffer selStrBuffer = new StringBuffer("campInspectMenu,");
                    selStrBuffer.append(String.valueOf(sel2));
                    selStrBuffer.append(",");
                    selStrBuffer.append("0,0");
                    selectAction(selStrBuffer.toString());
                    return;
                }
            }

            StringBuffer status = new StringBuffer(ReturnClass);
            status.append(",");
            status.append(String.valueOf(SelPc));
            panel.set("status", status.toString());
            panel.setValueBoolean("statusMenu", true);

            // 選択肢をセット
            panel.selectSet("dungeon", menuCom, sel, 0, 10, 0, "180");

            panel.set("select", str);
            panel.repaint();
        }
    }

	
	
	/**
	 * Handles a choice given as "mode,sel[,sel2,sel3]". sel is the chosen row, -1 for cancel, and
	 * -2 asks several screens to redisplay; sel2 and sel3 are read only when at least four fields
	 * are given. Many branches call selectAction again with a new string to move to the next
	 * screen.
	 */
	public void selectAction(String event) {
		MainPanel P = Gm.FRAME.MP;
		String b = "";
		String[] ary = event.split(",");
		String mode = ary[0];
		int sel = Integer.parseInt(ary[1]);
		int sel2 = -1;
		int sel3 = -1;
		if (ary.length > 2) {
			sel2 = Integer.parseInt(ary[2]);
			sel3 = Integer.parseInt(ary[3]);
		}
		
		//町以外から呼ばれたときはパーティ位置をセット
		if (!ReturnClass.startsWith("town")) {
			// Calls made from town screens skip the cache refresh.
			partyLocation();
		}
		
		
		//★ダンジョンモードなど
		//▽階段
		if (mode.equals("STAIRS")) {
			// Only Yes (row 0) does anything; No leaves the party standing on the stairs.
			if (sel == 0) {
				int check = FloorMinMax[1] - FloorMinMax[0];
				if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) check--;
				
				// Same floor range as floorCheck; stairs leading outside it return the party to
				// the surface.
				if (NextFloor < 0 || NextFloor > check) {
					returnGround();
				}else{
					//呪文の光効果クリア
					if (Dvision == 1001 || Dvision == -1001) {
						// Vision changes as in eventAction4 type 2, using the target floor's
						// light.
						Gm.PARTY[Pt].setValue("vision", 0);
						Gm.PARTY[Pt].setValueBoolean("light", false);
						if (Light[NextFloor]) Gm.PARTY[Pt].setValue("vision", -1002);
					}else if (Dvision == 0 && Light[NextFloor]) {
						Gm.PARTY[Pt].setValue("vision", -1002);
					}else if (Dvision == -1002 && !Gm.PARTY[Pt].getValueBoolean("light") && !Light[NextFloor]) {
						Gm.PARTY[Pt].setValue("vision", 0);
					}
					
					//呪文効果の終了チェック
					Gm.PARTY[Pt].spellEffectEndCheck(1);
					
					//モンスタールームのクリア状況を保存
					checkedMonsterRoomClear(false);
					
					//フラグ操作
					Gm.controlFlag(Gm.replaceStr(Flag, "\\-", "<>"));
					
					// checkedMonsterRoomClear(false) and controlFlag run on every floor change, so
					// all monster rooms count as unfought again and the dungeon's flag string is
					// applied again.
					String toMusic;
					P.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", NextFloor));
					if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", NextFloor)) {
						toMusic = Gm.DUNGEON.getValueStr("floorMusic", NextFloor);
					}else{
						toMusic = Gm.DUNGEON.getValueStr("music");
					}
					if (!toMusic.equals(Gm.SOUND.getValueStr("bgmNow"))) {
						Gm.SOUND.bgmPlay(toMusic);
					}
					
					//階段でのワープフラグ
					PreX = NextX;
					PreY = NextY;
					Gm.PARTY[Pt].setValue("x", NextX);
					Gm.PARTY[Pt].setValue("y", NextY);
					Gm.PARTY[Pt].setValue("floor", NextFloor);
					
					// The save happens once the party stands on the new floor and before the warp
					// flag is set.
					Gm.save("The floor is moved");
					
					Gm.EH.setFlag("warp", true);
					Gm.EH.setFlag("keyNot", true);
				}
			}
		}
		
		//▽エレベーター
		else if (mode.equals("ELEVATOR")) {
			// Reads the elevator entries again from the current square; sel counts destinations
			// after the leading code, so row 0 is the second <> field.
			String[] eData = Space[Dfloor][Dx][Dy].split("<>");
			String[] ary2 = eData[sel+1].split(",");
			int f = Integer.parseInt(ary2[0]);
			
			//移動先のフロア範囲チェック
			int check = FloorMinMax[1] - FloorMinMax[0];
			if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) check--;
			// An out-of-range floor returns to the surface; the clamp used for the labels does not
			// apply here.
			if (f < 0 || f > check) {
				returnGround();
				return;
			}
			// Choosing the current floor skips the vision, music and save steps and only places
			// the party at that entry's x and y, which are parsed as bytes without wrapping.
			if (Dfloor != f) {
				//フロアの変更
				//呪文の光効果クリア
				if (Dvision == 1001 || Dvision == -1001) {
					Gm.PARTY[Pt].setValue("vision", 0);
					Gm.PARTY[Pt].setValueBoolean("light", false);
					if (Light[f]) Gm.PARTY[Pt].setValue("vision", -1002);
				}else if (Dvision == 0 && Light[f]) {
					Gm.PARTY[Pt].setValue("vision", -1002);
				}else if (Dvision == -1002 && !Gm.PARTY[Pt].getValueBoolean("light") && !Light[f]) {
					Gm.PARTY[Pt].setValue("vision", 0);
				}
				
				//呪文効果の終了チェック
				Gm.PARTY[Pt].spellEffectEndCheck(1);
				
				//モンスタールームのクリア状況を保存
				checkedMonsterRoomClear(false);
				
				//フラグ操作
				Gm.controlFlag(Gm.replaceStr(Flag, "\\-", "<>"));
				
				String toMusic;
				P.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", f));

				if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", f)) {
					toMusic = Gm.DUNGEON.getValueStr("floorMusic", f);
				}else{
					toMusic = Gm.DUNGEON.getValueStr("music");
				}
				if (!toMusic.equals(Gm.SOUND.getValueStr("bgmNow"))) {
					Gm.SOUND.bgmPlay(toMusic);
				}
				
				Gm.save("Use of elevator (The floor is moved)");
			}
			Gm.PARTY[Pt].setValue("floor", f);
			PreX = Byte.parseByte(ary2[1]);
			PreY = Byte.parseByte(ary2[2]);
			Gm.PARTY[Pt].setValue("x", PreX);
			Gm.PARTY[Pt].setValue("y", PreY);
			Gm.EH.setFlag("warp", true);
			Gm.EH.setFlag("keyNot", true);
		}
		
		
		//★コマンド選択
		//▽キャンプ
		else if (mode.equals("camp")) {
			String onamae = "";
			String msg;
			
			P.clear("textAll");
			// Row 2 or cancel leaves camp: the status panel is restored as it was, floor music
			// resumes, the game is saved, and move("none") checks the current square again, so its
			// effect can fire again.
			if (sel < 0 || sel == 2) {
				P.clear("location");
				P.clear("textUnderAll");
				if (!PartyStatus) {
					P.clear("partyStatus");
				}
				
				int f = Gm.PARTY[Pt].getValue("floor");
				if (FloorMusicCheck[f]) {
					onamae = FloorMusic[f];
				}else{
					onamae = Music;
				}
				Gm.SOUND.bgmPlay(onamae);
				
				Gm.save("Camp end");
				move("none");
			}else if (sel == 0) {
				P.set("location", Gm.DEFAULT_MESAGE.get("CAMP"));
				P.clear("textUnderAll");
				
				//呪文効果のステータスがあれば表示
				int activePt = Gm.getActiveParty();
				msg = Gm.PARTY[activePt].spellEffectStr();
				if (!msg.equals("")) {
					P.set("textUnder", msg + "<>220<>0<>-1");
				}
				
				msg = Gm.DEFAULT_MESAGE.get("INSPECT_WHOM");
				msg += "<>center<>1<>-1";
				P.set("text", msg);
				
				// PreSel[0] keeps the row inspected last as the starting cursor.
				b = "campInspect";
				P.partySelectSet("dungeon", b, PreSel[0]);
				P.repaint();
			}else if (sel == 1) {
				int activePt = Gm.getActiveParty();
				// Reorder needs two members. SortData gets six -1 slots, one per possible member,
				// and Stack records the chosen rows so cancel can undo them.
				if (Gm.PARTY[activePt].getMemberNum() < 2) {
					//キャンセル選択
					modeSet("camp", 0, false);
				}else{
					SortData = new int[6];
					int n = SortData.length;
					for (int i = 0; i < n; i++) {
						SortData[i] = -1;
					}
					Stack = new ArrayList<Integer>();
					selectAction("reorder,0,0,0");
				}
			}
		}
		
		//▽サブメニュー
		else if (mode.equals("subMenu")) {
			int index;
			
			P.clear("textAll");
			//選択位置をメニュー番号に変換
			if (sel > -1) sel = MenuData[sel];
			
			// -2 only redisplays the menu with cursor sel2; -1 and leave (5) return to the dungeon
			// view.
			if (sel < -1) {
				modeSet("subMenu", sel2, false);
			}else if (sel == -1 || sel == 5) {
				P.clear("location");
				P.bgSet("dungeon", "");
				if (PartyStatus) {
					Gm.PARTY[Gm.getActiveParty()].statusSet();
				}
				viewSet();
				P.repaint();
			}else if (sel == 0) {
				//▽周囲を調べる
				
				if (FrontWall.equals("2") || FrontWall.charAt(0) == '6') {
					// Searching never fails here. An indexed secret door is recorded in both
					// SecretDoor tables; an unindexed one is rewritten in the wall grid as door
					// "2", and FrontWall is updated so the next key sees a door.
					b = Gm.DEFAULT_MESAGE.get("BE_DOOR");
				}else{
					if (FrontWall.charAt(0) == '3') {
						index = -1;
						String[] wAry = FrontWall.split(",");
						if (wAry.length == 3) {
							index = Integer.parseInt(wAry[2]);
							if (index >= 0 && index <= 63) {
								if (SecretDoor[DungeonNumber][Dfloor][index]) {
									b = Gm.DEFAULT_MESAGE.get("BE_DOOR");
								}else{
									b = Gm.DEFAULT_MESAGE.get("FOUND_DOOR");
									SecretDoor[DungeonNumber][Dfloor][index] = true;
									Gm.Sd.SecretDoor[DungeonNumber][Dfloor][index] = true;
								}
							}else{
								index = -1;
							}
						}
						if (index == -1) {
							b = Gm.DEFAULT_MESAGE.get("FOUND_DOOR");
							frontWallChange(Dfloor, Dx, Dy, Ddirection, "2");
							FrontWall = "2";
						}
					}else{
						b = Gm.DEFAULT_MESAGE.get("NO_DOOR");
					}
				}
				b += "<>center<>1<>-1";
				P.set("text", b);
				// After a key the menu reopens with the cursor on row 0.
				b = mode + ",-2,0,0";
				P.set("keyInputWait", "dungeon<>" + b);
				P.repaint();
			}else if (sel == 1) {
				//▽扉を開ける
				
				int r = -1;
				// r holds the outcome: -1 no door, -2 nothing to pick, 0 or more the party whose
				// member is asked to pick. For "6,level,index" a true LockedDoor entry means the
				// door is already open.
				if (FrontWall.charAt(0) == '6') {
					String[] wAry = FrontWall.split(",");
					index = Integer.parseInt(wAry[2]);	
					if (index >= 0 && index <= 63) {
						if (LockedDoor[DungeonNumber][Dfloor][index]) {
							r = -2;
						}else{
							b = Gm.DEFAULT_MESAGE.get("WHO_PICKS");
							b += "<>center<>1<>-1";
							P.set("text", b);
							
							r = Gm.getActiveParty();
							Gm.PARTY[r].statusSet();
							
							//扉の難易度にパーティの鍵開け補正を加える
							index = Integer.parseInt(wAry[1]) + Gm.PARTY[r].getValue("lockedDoor");
							// The party's lockedDoor value is added to the difficulty, floored at
							// 0, and highProbPc's first result on that value sets the initial
							// cursor.
							if (index < 0) index = 0;
							wAry[1] = String.valueOf(index);
							
							P.partySelectSet("dungeon", "pickLock" , Gm.PARTY[r].highProbPc(Gm.PICK_DOOR_PROB, wAry[1])[0]);
							P.repaint();
						}
					}else{
						r = -2;
					}
				}else if (FrontWall.charAt(0) == '3') {
					String[] wAry = FrontWall.split(",");
					if (wAry.length == 3) {
						index = Integer.parseInt(wAry[2]);	
						if (index >= 0 && index <= 63) {
							// Secret doors count as unlocked once found and as no door before
							// that.
							if (SecretDoor[DungeonNumber][Dfloor][index]) {
								r = -2;
							}else{
								r = -1;
							}
						}else{
							r = -2;
						}
					}else{
						r = -2;
					}
				}else if (FrontWall.equals("2")) {
					r = -2;
				}
				
				//扉がない
				if (r < 0) {
					if (r == -1) {
						b = Gm.DEFAULT_MESAGE.get("NO_DOOR");
					}else if (r == -2) {
						b = Gm.DEFAULT_MESAGE.get("DOOR_UNLOCKED");
					}
					b += "<>center<>1<>-1";
					P.set("text", b);
					
					//戻り先のサブメニューの選択位置
					index = 0;
					// The return row is the pick row: 1 when FindDoor adds a row before it,
					// otherwise 0.
					if (Gm.Dd.FindDoor) index++;
					b = mode + ",-2," + index + ",0";
					P.set("keyInputWait", "dungeon<>" + b);
					P.repaint();
				}
			}else if (sel == 2) {
				//▽他のＰＣを捜す
				
				if (PreSel[4] == 3) {
					//同じ場所にいる他のパーティのＰＣを捜す
					int activePt = Gm.getActiveParty();
					// Reached after three 500 ms animation steps counted in PreSel[4]; the search
					// collects PCs in other parties standing in the same dungeon, on the same
					// floor and square.
					int area = Gm.PARTY[activePt].getValue("dungeonNumber");
					int fl, x, y, i, r;
					fl = Gm.PARTY[activePt].getValue("floor");
					x = Gm.PARTY[activePt].getValue("x");
					y = Gm.PARTY[activePt].getValue("y");
					
					Stack = new ArrayList<Integer>();
					int n = Gm.getPcMax();
					for (int j = 0; j < n; j++) {
						i = Gm.getPcNum(j);
						r = Gm.PC[i].getValue("party");
						if (r >= 0 && r != activePt) {
							if (Gm.PARTY[r].getValue("dungeonNumber") == area && Gm.PARTY[r].getValue("floor") == fl && Gm.PARTY[r].getValue("x") == x && Gm.PARTY[r].getValue("y") == y) {
								Stack.add(Integer.valueOf(i));
							}
						}
					}
					if (Stack.size() < 1) {
						b = Gm.DEFAULT_MESAGE.get("PC_SEARCHING_NO_ONE");
						b += "<>center<>1<>-1";
						P.set("text", b);
						
						//戻り先のサブメニューの選択位置
						index = 0;
						if (Gm.Dd.FindDoor) index++;
						if (Gm.Dd.PickDoor) index++;
						
						b = mode + ",-2," + index + ",0";
						P.set("keyInputWait", "dungeon<>" + b);
						P.repaint();
						Gm.setValueBoolean("stopKey", false);   //KeyInputWaitを使ったときは解除も自分でやること
					}else{
						//見つかった
						b = Gm.DEFAULT_MESAGE.get("PC_FOUND");
						b += "<>center<>1<>-1";
						P.set("text", b);
						
						//オールドセレクトのセット
						n = Stack.size();
						SortData = new int[n];
						String[] onamaeAry = new String[n];
						int c = 0;
						b = "";
						while (Stack.size() > 0) {
							SortData[c] = Stack.get(0);
							Stack.remove(0);
							onamaeAry[c] = Gm.PC[SortData[c]].nameListStr(false);
							b += ("<br>" + onamaeAry[c]);
							c++;
						}
						// The list is padded to 16 lines and kept in OldSel[0] so pcSearch can
						// redraw it under the party-full message.
						for (; c < 16; c++) {
							b += ("<br>  ");
						}
						OldSel[0] = Gm.replaceFirstStr(b, "<br>", "");
						
						P.selectLoopOff();
						P.selectSet("dungeon", onamaeAry, PreSel[0], PreSel[1], 4, 16, "center");
						b = "pcSearch";
						P.set("select", b);
						
						P.repaint();
						Gm.setValueBoolean("stopKey", false);   //KeyInputWaitを使ったときは解除も自分でやること
					}
				}else{
					b = Gm.DEFAULT_MESAGE.get("PC_SEARCHING");
					// Each step adds a dot and schedules the same sub menu row again after 500 ms
					// while keys are stopped.
					if (PreSel[4] == 0) {
						b += ".  ";
					}else if (PreSel[4] == 1) {
						b += ".. ";
					}else{
						b += "...";
					}
					PreSel[4]++;
					b += "<>center<>1<>-1";
					P.set("text", b);
					Gm.setValueBoolean("stopKey", true);  //KeyInputWaitを使ったときは解除も自分でやること
					
					index = 0;
					if (Gm.Dd.FindDoor) index++;
					if (Gm.Dd.PickDoor) index++;

					// index is the search PC row, equal to the number of door rows in front of it.
					b = mode + "," + index + ",0,0";
					Gm.EH.sleepWait("dungeon", b, 500);
					P.repaint();
				}
			}else if (sel == 3) {
				//▽非戦闘ＰＣを外す
				int activePt = Gm.getActiveParty();
				// Remove needs two members; on cancel the cursor returns to the remove row, one
				// past the search row.
				if (Gm.PARTY[activePt].getMemberNum() < 2) {
					//キャンセル選択
					index = 1;
					if (Gm.Dd.FindDoor) index++;
					if (Gm.Dd.PickDoor) index++;
					modeSet("subMenu", index, false);
				}else{
					b = Gm.DEFAULT_MESAGE.get("REMOVE_WHOM");
					b += "<>center<>1<>-1";
					P.set("text", b);
					
					Gm.PARTY[activePt].statusSet();
					P.partySelectSet("dungeon", "pcRemove" , PreSel[0]);
					P.repaint();
				}
			}else if (sel == 4) {
				//▽ここから出る
				Gm.modeSet("town");
				
				//パーティの呪文効果を消す
				if (!Gm.SPELL_EFFECT_CONTINUE) {
					// Quitting leaves the party's dungeon number as it is, unlike returnGround.
					// Its spell effects are cleared only when SPELL_EFFECT_CONTINUE is off,
					// another party becomes active and the town screen opens.
					int activePt = Gm.getActiveParty();
					Gm.PARTY[activePt].spellEffectClear();
					Gm.PARTY[activePt].check();
				}
				
				index = Gm.checkActiveParty();
				Gm.setActiveParty(index);
				P.set("partyStatus", "  <br>  <br>  <br>  <br>  <br>  ");
				P.bgSet("frame", "");
				Gm.save("Interruption of adventure (Sub menu: Quit)");
				Gm.TOWN.modeSet("castleTown", 0, true);
			}
		}
		
		//▽pcSearch
		else if (mode.equals("pcSearch")) {
			int index;
			
			P.clear("textAll");
			
			if (sel < 0) {
				index = 0;
				if (Gm.Dd.FindDoor) index++;
				if (Gm.Dd.PickDoor) index++;
				modeSet("subMenu", index, false);
			}else{
				PreSel[0] = sel;
				PreSel[1] = sel3;
				
				//パーティに空きがあるかチェック
				int activePt = Gm.getActiveParty();
				// A party of six takes nobody more; the found list and a full-party message are
				// shown, and a key returns to the search row.
				if (Gm.PARTY[activePt].getMemberNum() > 5) {
					b = Gm.DEFAULT_MESAGE.get("PC_FOUND");
					b += "<>center<>1<>-1";
					P.set("text", b);
					
					b = OldSel[0] + "<>center<>4<>-1";
					P.set("text", b);
					
					b = Gm.DEFAULT_MESAGE.get("PARTY_FULL");
					b += "<>center<>5<>-1";
					P.set("text", b);

					index = 0;
					if (Gm.Dd.FindDoor) index++;
					if (Gm.Dd.PickDoor) index++;
					
					b = "subMenu,-2," + index + ",0";
					P.set("keyInputWait", "dungeon<>" + b);
					P.repaint();
				}else{
					//仲間に加える
					int pc = SortData[PreSel[0]];
					// Moves the chosen PC out of its own party into the active one.
					index = Gm.PC[pc].getValue("party");
					Gm.PARTY[index].deleteMember(pc);
					Gm.PARTY[activePt].addMember(pc);
					
					index = 0;
					if (Gm.Dd.FindDoor) index++;
					if (Gm.Dd.PickDoor) index++;
					
					if (SortData.length == 1) {
						modeSet("subMenu", index, false);
					}else{
						// With more PCs found the search row runs again; PreSel[4] is still 3, so
						// the list is rebuilt at once without the animation.
						if (PreSel[0] >= SortData.length - 1) PreSel[0]--;
						b = "subMenu," + index + ",0,0";
						selectAction(b);
					}
				}
			}
		}
		
		//▽pcRemove
		else if (mode.equals("pcRemove")) {
			int index;
			int n;
			
			P.clear("textAll");
			P.clear("partyStatus");
			
			if (sel < 0) {
				index = 1;
				if (Gm.Dd.FindDoor) index++;
				if (Gm.Dd.PickDoor) index++;
				modeSet("subMenu", index, false);
			}else{
				PreSel[0] = sel;
				int activePt = Gm.getActiveParty();
				int memberNum = Gm.PARTY[activePt].getMemberNum();
				int pc = Gm.PARTY[activePt].getMember(PreSel[0]);
				Gm.PARTY[activePt].deleteMember(pc);
				// The first removal starts a new party through checkActiveParty and copies
				// dungeon, floor, square and facing into it. PreSel[1] stores its index plus one,
				// so later removals join that same party.
				if (PreSel[1] == 0) {
					index = Gm.checkActiveParty();
					PreSel[1] = index + 1;
					Gm.PARTY[index].startup();
					String[] copys = {"dungeonNumber","floor","x","y","direction"};
					n = copys.length;
					for (int i = 0; i < n; i++) {
						Gm.PARTY[index].setValue(copys[i], Gm.PARTY[activePt].getValue(copys[i]));
					}
				}else{
					index = PreSel[1] - 1;
				}
				Gm.PARTY[index].addMember(pc);
				
				if (PreSel[0] >= memberNum - 1) PreSel[0]--;
				
				//パーティに残っている人数のチェック
				n = Gm.PARTY[activePt].getMemberNum();
				
				index = 1;
				if (Gm.Dd.FindDoor) index++;
				if (Gm.Dd.PickDoor) index++;
				
				// With one member left the menu returns; otherwise the remove row runs again to
				// ask for the next member.
				if (n < 2) {
					modeSet("subMenu", index, false);
				}else{
					b = "subMenu," + index + ",0,0";
					selectAction(b);
				}
			}
		}
		
		//▽鍵開け
		else if (mode.equals("pickLock")) {
			int index;
			int c;
			
			P.clear("textAll");
			P.clear("partyStatus");
			
			int activePt = Gm.getActiveParty();
			// Cancel returns to the pick row. A picker with state above 0 re-enters the pick
			// command, which asks again.
			if (sel < 0) {
				index = 0;
				if (Gm.Dd.FindDoor) index++;
				modeSet("subMenu", index, false);
			}else if (Gm.PC[Gm.PARTY[activePt].getMember(sel)].getValue("state") > 0) {
				index = 0;
				if (Gm.Dd.FindDoor) index++;
				b = "subMenu," + index + ",0,0";
				selectAction(b);
			}else if (PreSel[4] == 3) {
				// On the fourth call the chosen member rolls: PICK_DOOR_PROB with trap.lv set to
				// the door level plus the party's lockedDoor bonus, floored at 0. Example: level 2
				// with bonus -3 gives 0. A rate of 0 is reported as too hard without a roll.
				String[] wAry = FrontWall.split(",");
				
				index = Integer.parseInt(wAry[1]) + Gm.PARTY[activePt].getValue("lockedDoor");
				if (index < 0) index = 0;
				wAry[1] = String.valueOf(index);
				
				b = Gm.replaceStr(Gm.PICK_DOOR_PROB, "trap\\.lv", wAry[1]);
				c = Gm.pcCalculation(b, Gm.PARTY[activePt].getMember(sel));

				if (Gm.DEBUG && Gm.FRAME.DebugView) {
					System.out.println("pick rate: " + c + "%");
				}
				
				if (c == 0) {
					b = Gm.DEFAULT_MESAGE.get("TOO_HARD");
				}else if (c >= Gm.dice(1, 100)) {
					// Success marks the door's index, the third field of FrontWall, as opened in
					// both LockedDoor tables.
					index = Integer.parseInt(wAry[2]);
					LockedDoor[DungeonNumber][Dfloor][index] = true;
					Gm.Sd.LockedDoor[DungeonNumber][Dfloor][index] = true;
					b = Gm.DEFAULT_MESAGE.get("UNLOCK");
				}else{
					b = Gm.DEFAULT_MESAGE.get("BLUNDER");
				}
				
				b += "<>center<>1<>-1";
				P.set("text", b);
				
				index = 0;
				if (Gm.Dd.FindDoor) index++;
					
				b = "subMenu,-2," + index + ",0";
				P.set("keyInputWait", "dungeon<>" + b);
				P.repaint();
				Gm.setValueBoolean("stopKey", false);   //KeyInputWaitを使ったときは解除も自分でやること
			}else{
				//鍵開け中の表示
				b = Gm.DEFAULT_MESAGE.get("PICKING");
				// Same 500 ms dot animation as the PC search, calling pickLock again with the
				// chosen row.
				if (PreSel[4] == 0) {
					b += ".  ";
				}else if (PreSel[4] == 1) {
					b += ".. ";
				}else{
					b += "...";
				}
				PreSel[4]++;
				b += "<>center<>1<>-1";
				P.set("text", b);
				Gm.setValueBoolean("stopKey", true);  //KeyInputWaitを使ったときは解除も自分でやること
				
				StringBuilder sb = new StringBuilder("pickLock,");
				sb.append(String.valueOf(sel));
				sb.append(",0,0");
				Gm.EH.sleepWait("dungeon", sb.toString(), 500);
				P.repaint();
			}
		}
		
		//▽リオーダー
		else if (mode.equals("reorder")) {
			// Shows six numbered slots with the names chosen so far, each padded to 20 characters,
			// then asks for the next member.
			P.clear("textAll");
			
			b = Gm.DEFAULT_MESAGE.get("CAMP_REORDER");
			b += "<>center<>1<>-1";
			P.set("text", b);
			
			StringBuilder sb = new StringBuilder("");
			int n = SortData.length;
			for (int i = 0; i < n; i++) {
				if (i > 0) sb.append("<br>");
				sb.append(String.valueOf(i+1));
				sb.append(": ");
				if (SortData[i] == -1) {
					b = "";
					b = P.strLengthFitBack(b, 20);
				}else{
					b = Gm.PC[SortData[i]].getName();
					b = P.strLengthFitBack(b, 20);
				}
				sb.append(b);
			}
			b = sb.toString();
			b += "<>center<>4<>-1";
			P.set("text", b);
			
			b = "reorder2";
			P.partySelectSet("dungeon", b, PreSel[0]);
			P.repaint();
		}
		
		//▽リオーダー２
		else if (mode.equals("reorder2")) {
			int n;
			int c;
			
			P.clear("textAll");
			if (sel >= 0) {
				PreSel[0] =  sel;
				
				//リオーダーパーティに同じキャラクタがいないかのチェック
				int activePt = Gm.getActiveParty();
				n = Gm.PARTY[activePt].getMemberNum();
				c = 0;
				// Only the first n slots are compared, one per member; choosing someone already
				// placed just moves the cursor on.
				for (int i = 0; i < n; i++) {
					if (SortData[i] == Gm.PARTY[activePt].getMember(PreSel[0])) {
						c = 1;
						break;
					}
				}
				if (c == 0) {
					//新しくリオーダーするキャラを加える
					for (c = 0; c < n; c++) {
						if (SortData[c] == -1) break;
					}
					// The chosen member fills the first free slot and their row is pushed on
					// Stack. Example with members A, B, C: picking B and then C fills slots 0 and
					// 1, the cursor moves to A, and the third pick completes the order B, C, A.
					SortData[c] = Gm.PARTY[activePt].getMember(PreSel[0]);
					Stack.add(Integer.valueOf(PreSel[0]));
					
					//リオーダーが完成した
					if (c >= n - 1) {
						for (int i = 0; i < n; i++) {
							Gm.PARTY[activePt].setMember(i, SortData[i]);
						}
						Gm.PARTY[activePt].statusSet();
						c = 0;
					}else{
						c = 1;
					}
				}
				
				//未完成のときは、まだ使われていないキャラをPreSel[0]に選ぶ
				if (c == 1) {
					// Moves the cursor to the next member not yet placed, wrapping to row 0, for
					// at most six tries.
					for (int i = 0; i < 6; i++) {
						PreSel[0]++;
						if (PreSel[0] >= n) PreSel[0] = 0;
						c = 1;
						for (int j = 0; j < n; j++) {
							if (SortData[j] == Gm.PARTY[activePt].getMember(PreSel[0])) {
								c = 0;
								break;
							}
						}
						if (c == 1) break;
					}
					
					b = "reorder,0,0,0";
					selectAction(b);
				}else{
					//キャンプスクリーンに戻る
					modeSet("camp", 0, false);
				}
			}else{
				// Cancel with nothing placed returns to camp; otherwise the last placed member is
				// removed and the cursor goes back to their row.
				if (SortData[0] == -1) {
					//キャンプスクリーンに戻る
					modeSet("camp", 0, false);
				}else{
					n = SortData.length;
					for (c = 0; c < n && SortData[c] != -1; c++) {
					}
					c--;
					SortData[c] = -1;
					
					c = Stack.size() - 1;
					PreSel[0] = Stack.get(c);
					Stack.remove(c);
					b = "reorder,0,0,0";
					selectAction(b);
				}
			}
		}
		
		//▽キャンプステータス
		else if (mode.equals("campInspect")) {
			P.clear("textAll");
			if (sel < 0) {
				modeSet("camp", 0, false);
			}else{
				// Mode "status" hands the next keys to keyPress: Enter opens the inspect menu, and
				// cancel returns to the whom-to-inspect prompt with the cursor on the next member.
				Mode = "status";
				P.bgSet("frameFull", "");
				P.clear("partyStatus");
				P.clear("textUnderAll");
				P.set("status", "dungeon," + sel);
				P.repaint();
			}
		}
		
		//▽キャンプインスペクトメニュー
		else if (mode.equals("campInspectMenu")) {
			int m;
			int n;
			int c;
			int index;
			
			P.clear("textAll");
			b = ReturnClass + "," + SelPc;
			P.set("status", b);
			
			PreSel[0] = sel;
			
			// A selection outside the list counts as leave (6).
			if (sel > -1 && sel < ComData.length) {
				SelCom = ComData[sel];
			}else{
				SelCom = 6;
			}
			if (ReturnClass.equals("townTraining")) {
				m = Gm.getPcNum(SelPc);
			}else{
				m = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
			}
			PcModel pc = Gm.PC[m];
			
			if (sel < 0 || ComData[sel] == 6) {
				b = ReturnClass + "," + SelPc;
				P.set("status", b);
				P.repaint();
			}else if (ComData[sel] == 1) {
				//アイテム
				PreSel[3] = 0;
				// Item commands are pushed high to low and popped into ascending order: 1 inspect,
				// 2 use, 3 trade, 4 drop, 5 identify, 6 sort, 7 leave. Sort needs two items,
				// identify a class that can identify and state 0, and use the dungeon, state 0 and
				// a square other than "c,1" or "c,2"; when use is barred, inspect appears if
				// HELP_COMMENT is on.
				int itemNum = pc.getItemNum();
				boolean flg = Gm.CLASS_IDENTIFY[pc.getValue("pcClass")];
				Stack = new ArrayList<Integer>();
				Stack.add(Integer.valueOf(7));
				if (itemNum > 1) Stack.add(Integer.valueOf(6));
				if (itemNum > 0) {
					if (flg && pc.getValue("state") == 0) Stack.add(Integer.valueOf(5));
					Stack.add(Integer.valueOf(4));
				}
				
				Stack.add(Integer.valueOf(3));
				if (itemNum > 0) {
					if (ReturnClass.equals("dungeon")) {
						b = Space[Dfloor][Dx][Dy];
					}else{
						b = "";
					}
					if (!ReturnClass.equals("dungeon") || b.equals("c,1") || b.equals("c,2") || pc.getValue("state") != 0) {
						if (Gm.HELP_COMMENT) Stack.add(Integer.valueOf(1));
					}else{
						Stack.add(Integer.valueOf(2));
					}
				}
				
				//スタックをＣｏｍＤａｔａへ写す
				ComData2 = new int[Stack.size()];
				n = ComData2.length;
				for (int i = 0; i < n; i++) {
					c = Stack.size() - 1;
					ComData2[i] = Stack.get(c);
					Stack.remove(c);
				}
				// A return from trade or drop keeps the previous cursor unless ChangePc resets it;
				// the cursor also resets when its row now holds a command other than PreSel[2].
				if (StatusItem) {
					if (ChangePc) {
						PreSel[1] = 0;
					}
					ChangePc = false;
					StatusItem = false;
				}
				if (PreSel[1] >= ComData2.length) {
					PreSel[1] = 0;
				}else if (ComData2[PreSel[1]] != PreSel[2]) {
					PreSel[1] = 0;
				}
				
				String[] selectAry = new String[ComData2.length];
				for (int i = 0; i < selectAry.length; i++) {
					if (ComData2[i] == 1) {
						selectAry[i] = Gm.DEFAULT_MESAGE.get("INSPECT");
					}else if (ComData2[i] == 2) {
						selectAry[i] = Gm.DEFAULT_MESAGE.get("USE");
					}else if (ComData2[i] == 3) {
						selectAry[i] = Gm.DEFAULT_MESAGE.get("TRADE");
					}else if (ComData2[i] == 4) {
						selectAry[i] = Gm.DEFAULT_MESAGE.get("DROP");
					}else if (ComData2[i] == 5) {
						selectAry[i] = Gm.DEFAULT_MESAGE.get("IDENTIFY");
					}else if (ComData2[i] == 6) {
						selectAry[i] = Gm.DEFAULT_MESAGE.get("SORTING");
					}else if (ComData2[i] == 7) {
						selectAry[i] = Gm.DEFAULT_MESAGE.get("LEAVE");
					}
				}
				
				
				b = OldSel[0] + "<>180<>10<>" + PreSel[0];
				P.set("text", b);
				b = ReturnClass + "," + SelPc;
				P.set("status", b);
				
				P.setValueBoolean("statusMenu", true);
				P.selectSet("dungeon", selectAry, PreSel[1], 0, 11, 0, "220");
				b ="campInspectItem";
				P.set("select", b);
				P.repaint();
			}else if (ComData[sel] == 2) {
				//装備
				selectAction("campInspectEquip,-2,0,0");
			}else if (ComData[sel] == 3) {
				//パーティの所持金を集める
				int activePt = Gm.getActiveParty();
				// Pools every member's gold, as a long, into the inspected PC and sets the others
				// to 0, then redraws the menu.
				long moneySum = 0;
				n = Gm.PARTY[activePt].getMemberNum();
				for (int i = 0; i < n; i++) {
					moneySum += Gm.PC[Gm.PARTY[activePt].getMember(i)].getValueLong("gold");
					Gm.PC[Gm.PARTY[activePt].getMember(i)].setValueLong("gold", 0L);
				}
				pc.setValueLong("gold", moneySum);
				modeSet("campInspectMenu", sel, false);
			}else if (ComData[sel] == 5) {
				//キャラクター能力解説
				P.clearFaceImage();

				P.setValue("select", SelCom);
				P.setValueBoolean("viewAbility", true);
				
				P.repaint();
			}else{
				b = OldSel[0] + "<>180<>10<>" + PreSel[0];
				P.set("text", b);
				// Cast (0) and read (4) share the spell list, told apart by index 1 and 0.
				if (SelCom == 0) {
					index = 1;
				}else{
					index = 0;
				}
				P.spellSelectSet(pc, index);
			}
		}
		
		//▽キャンプインスペクトアイテムメニュー
		else if (mode.equals("campInspectItem")) {
			int m;
			int n;
			int j;
			int index;
			
			P.clear("textAll");
			b = ReturnClass + "," + SelPc;
			P.set("status", b);
			
			PreSel[1] = sel;
			
			if (sel > -1 && sel < ComData2.length) {
				PreSel[2] = ComData2[sel];
			}else{
				PreSel[1] = 0;
				PreSel[2] = 0;
			}
			int activePt = Gm.getActiveParty();
			int pcNum = Gm.PARTY[activePt].getMember(SelPc);
			PcModel pc = Gm.PC[pcNum];
			
			if (sel < 0 || ComData2[sel] == 7) {
				modeSet("campInspectMenu", PreSel[0], false);
			}else if (ComData2[sel] == 3) {
				int activePt3 = Gm.getActiveParty();
				if (Gm.PARTY[activePt3].getMemberNum() < 2) {
					//キャンセル選択
					b = "campInspectMenu," + PreSel[0] + ",0,0";
					selectAction(b);
				}else{
					//アイテムトレード
					m = activePt3;
					// Trade opens on the PC's last item and the next member, wrapping to row 0.
					index = SelPc + 1;
					j = pc.getItemNum();
					if (j > 0) j--;
					if (index >= Gm.PARTY[m].getMemberNum()) index = 0;
					b = j + "," + index + ",0";
					P.set("itemTrade", b);
					P.repaint();
				}
			}else if (ComData2[sel] == 6) {
				Stack = new ArrayList<Integer>();
				b = "campInspectItemSort,-2,0,0";
				selectAction(b);
			}else{
				int itemNum = pc.getItemNum();
				String[] selectMsg = new String[itemNum];
				SortData = new int[selectMsg.length];
				b = "";
				// SortData gets each item's id when identified and -1 otherwise, for the help
				// links; j drops to 0 when any item is unidentified. Identify with nothing
				// unidentified returns to the menu, otherwise the cursor moves forward, wrapping,
				// to the first unidentified item.
				j = 1;
				for (int i = 0; i < selectMsg.length; i++) {
					if (i > 0) b += "<br>";
					selectMsg[i] = pc.getItemStr(i);
					b += selectMsg[i];
					if (pc.getValue("itemDecided", i) == 1) {
						SortData[i] = pc.getValue("item", i);
					}else{
						SortData[i] = -1;
						j = 0;
					}
				}
				if (ComData2[sel] == 5) {
					if (j == 1) {
						//アンノウンアイテムなし→キャンセル選択
						b = "campInspectMenu," + PreSel[0] + ",0,0";
						selectAction(b);
						return;
					}else{
						//未鑑定の先頭に持ってくる
						for (int i = 0; i < SortData.length; i++) {
							if (SortData[PreSel[3]] == -1) break;
							PreSel[3]++;
							if (PreSel[3] >= SortData.length) PreSel[3] = 0;
						}
					}
				}
				// Pads the stored list with blank lines up to the class's item slot count.
				int slotNum = Gm.CLASS_ITEM[pc.getValue("pcClass")];
				n = slotNum - selectMsg.length;
				for (int i = 0; i < n; i++) {
					b += "<br> ";
				}
				OldSel[1] = b;
				
				if (ComData2[sel] == 1) {
					b = Gm.DEFAULT_MESAGE.get("INSPECT_WHICH");
				}else if (ComData2[sel] == 2) {
					b = Gm.DEFAULT_MESAGE.get("USE_WHICH");
				}else if (ComData2[sel] == 4) {
					b = Gm.DEFAULT_MESAGE.get("DROP_WHICH");
				}else{
					b = Gm.DEFAULT_MESAGE.get("IDENTIFY_WHICH");
				}
				
				if (ComData2[sel] == 2) P.setValueBoolean("notEnterSound", true);
				
				if (Gm.HELP_COMMENT && ComData2[sel] < 3) {
					b += "<>147<>-1<>-1";
					P.set("text", b);
					P.selLinkCommentSet("dungeonItem", SortData);
					P.selectSet("dungeon", selectMsg, PreSel[3], 0, 2, slotNum, "130");
				}else{
					b += "<>center<>-1<>-1";
					P.set("text", b);
					P.selectSet("dungeon", selectMsg, PreSel[3], 0, 2, slotNum, "center");
				}
				b = "campInspectItemUse";
				P.set("select", b);
				P.repaint();
			}
		}
		
		
		//▽キャンプインスペクトアイテムトレード
		else if (mode.equals("campInspectItemTrade")) {
			int m;
			int n;
			int j;
			int index;
			
			P.clear("textAll");
			b = ReturnClass + "," + SelPc;
			P.set("status", b);
			
			m = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
			PcModel pc1 = Gm.PC[m];
			
			// Cancel returns through StatusItem, which reopens the item sub-menu.
			if (sel < 0) {
				StatusItem = true;
				modeSet("campInspectMenu", PreSel[0], false);
			}else{
				m = Gm.PARTY[Gm.getActiveParty()].getMember(sel2);
				PcModel pc2 = Gm.PC[m];
				
				//交換
				if (sel3 == 0) {
					// sel3 0 moves item sel from the inspected PC to the partner, any other value
					// the reverse way. Equipped items (equip 1 or more) stay. putItem(-1, 0) tests
					// for room; with room the item moves, and when the giver is left empty the
					// cursor jumps to the receiver's last item. Without room the item is swapped
					// with the receiver's tradePossibleItem slot.
					index = pc1.getValue("item", sel);
					if (index > -1 && pc1.getValue("equip", sel) < 1) {
						if (pc2.putItem(-1, 0)) {
							pc2.putItem(index, pc1.getValue("itemDecided", sel));
							pc1.deleteItem(sel);
							n = pc1.getItemNum();
							j = pc2.getItemNum();
							if (n == 0) {
								sel3 = 1;
								sel = j - 1;
							}else{
								if (sel >= n) sel--;
							}
						}else{
							if (pc2.tradePossibleItem() > -1) {
								j = pc2.tradePossibleItem();
								m = pc1.getValue("item", sel);
								n = pc1.getValue("itemDecided", sel);
								pc1.setValue("item", sel, pc2.getValue("item", j));
								pc1.setValue("itemDecided", sel, pc2.getValue("itemDecided", j));
								pc2.setValue("item", j, m);
								pc2.setValue("itemDecided", j, n);
							}
						}
					}
				}else{
					index = pc2.getValue("item", sel);
					if (index > -1 && pc2.getValue("equip", sel) < 1) {
						if (pc1.putItem(-1, 0)) {
							pc1.putItem(index, pc2.getValue("itemDecided", sel));
							pc2.deleteItem(sel);
							n = pc1.getItemNum();
							j = pc2.getItemNum();
							if (j == 0) {
								sel3 = 0;
								sel = n - 1;
							}else{
								if (sel >= j) sel--;
							}
						}else{
							if (pc1.tradePossibleItem() > -1) {
								j = pc1.tradePossibleItem();
								m = pc2.getValue("item", sel);
								n = pc2.getValue("itemDecided", sel);
								pc2.setValue("item", sel, pc1.getValue("item", j));
								pc2.setValue("itemDecided", sel, pc1.getValue("itemDecided", j));
								pc1.setValue("item", j, m);
								pc1.setValue("itemDecided", j, n);
							}
						}
					}
				}
				
				Gm.PARTY[Gm.getActiveParty()].check();
				
				// The new cursor, partner and side go back to the panel as "sel,sel2,sel3".
				b = sel + "," + sel2 + "," + sel3;
				P.set("itemTrade", b);
				P.repaint();
			}
		}
		
		//▽キャンプインスペクトアイテムソート
		else if (mode.equals("campInspectItemSort")) {
			int c;
			int n;
			int m;
			int j;
			int index;
			
			P.clear("textAll");
			b = ReturnClass + "," + SelPc;
			P.set("status", b);
			
			int pcNum = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
			PcModel pc = Gm.PC[pcNum];
			
			// Stack holds the chosen item slots in their new order: -2 starts fresh, a row is
			// appended unless already chosen, and cancel removes the last choice. Once every item
			// is chosen, item, equip and identified values are rewritten in that order. Example:
			// items A, B, C chosen as 2, 0, 1 become C, A, B.
			if (sel == -2) {
				j = 0;
			}else if (sel >= 0) {
				//選択枝に足していく
				n = Stack.size();
				c = 1;
				for (int i = 0; i < n; i++) {
					if (sel == Stack.get(i).intValue()) {
						c = 0;
						break;
					}
				}
				if (c == 1) Stack.add(Integer.valueOf(sel));
				n = Stack.size();
				
				//完成かチェック
				index = pc.getItemNum();
				if (n == index) {
					m = n;
					int[] oldData = new int[m];
					SortData = new int[m];
					SortResult = new int[m];
					for (int i = 0; i < m; i++) {
						c = Stack.get(i).intValue();
						oldData[i] = pc.getValue("item", c);
						SortData[i] = pc.getValue("equip", c);
						SortResult[i] = pc.getValue("itemDecided", c);
					}
					for (int i = 0; i < index; i++) {
						pc.setValue("item", i, oldData[i]);
						pc.setValue("equip", i, SortData[i]);
						pc.setValue("itemDecided", i, SortResult[i]);
					}
					b = "campInspectMenu," + PreSel[0] + ",0,0";
					selectAction(b);
					return;
				}
				// The cursor moves to the next slot not yet chosen, wrapping to 0.
				j = sel;
				while (true) {
					j++;
					if (j >= index) j = 0;
					c = 1;
					for (int i = 0; i < n; i++) {
						if (j == Stack.get(i).intValue()) {
							c = 0;
							break;
						}
					}
					if (c == 1) break;
				}
			}else{
				//１つ前を外してスクリーンを構成
				j = Stack.size();
				if (j == 0) {
					b = "campInspectMenu," + PreSel[0] + ",0,0";
					selectAction(b);
					return;
				}
				index = Stack.get(j - 1).intValue();
				Stack.remove(j - 1);
				j = index;
			}
			String[] selectMsg;
			// The left column lists the chosen items padded to the slot count; the choice list
			// always shows the items in their current order.
			index = Gm.CLASS_ITEM[pc.getValue("pcClass")];
			n = Stack.size();
			b = "";
			for (int i = 0; i < index; i++) {
				if (i > 0) b += "<br>";
				if (i < n) {
					m = Stack.get(i);
					b += pc.getItemStr(m);
				}else{
					b += P.strLengthFitBack("", 25);
				}
			}
			b += "<>163<>9<>-1";
			P.set("text", b);
			
			n = pc.getItemNum();
			selectMsg = new String[n];
			for (int i = 0; i < selectMsg.length; i++) {
				selectMsg[i] = pc.getItemStr(i);
			}
			P.selectSet("dungeon", selectMsg, j, 0, 1, index, "18");

			b = "campInspectItemSort";
			P.set("select", b);
			P.repaint();
		}
		
		//▽キャンプインスペクトアイテムユース
		else if (mode.equals("campInspectItemUse")) {
			int n;
			int c;
			int j;
			int index;
			
			P.clear("textAll");
			P.selLinkCommentClear();
			
			int pcNum = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
			PcModel pc = Gm.PC[pcNum];
			
			if (sel < 0) {
				// Cancel from drop reopens the item sub-menu through StatusItem; other commands
				// return to it with their row selected.
				if (ComData2[PreSel[1]] == 4) {
					StatusItem = true;
					modeSet("campInspectMenu", PreSel[0], false);
				}else{
					b = "campInspectMenu," + PreSel[0] + ",0,0";
					selectAction(b);
				}
			}else{
				PreSel[3] = sel;
				
				if (ComData2[PreSel[1]] == 2) {
					index = pc.getValue("item", PreSel[3]);
					String use = Gm.ITEM[index].USE;
					if (use.equals("")) use = " ";
					b = Gm.DEFAULT_MESAGE.get("USE_WHICH");
					if (Gm.HELP_COMMENT) {
						b += "<>147<>-1<>-1";
						P.set("text", b);
						b = OldSel[1] + "<>130<>2<>" + PreSel[3];
						P.set("text", b);
					}else{
						b += "<>center<>-1<>-1";
						P.set("text", b);
						b = OldSel[1] + "<>center<>2<>" + PreSel[3];
						P.set("text", b);
					}
					
					//使用タイプ取得
					if (use.indexOf("</>") == -1) {
						// USE is "type</>..." with the type first; without </> the type is 4. An
						// item that requires equipping but that this PC cannot equip drops from
						// type 0 or 1 to 2. Types 0 and 1 open the use screen, 2 reports it
						// powerless, and any other type asks what.
						n = 4;
					}else{
						String[] rm = use.split("</>");
						n = Integer.parseInt(rm[0]);
					}
					if (Gm.ITEM[index].USE_EQUIP && !Gm.ITEM[index].equipCheck(pc)) {
						if (n == 0 || n == 1) n = 2;
					}
					if (n == 0 || n == 1) {
						P.itemUseSet(pc, 1, PreSel[3], index);
						return;
					}else{
						Gm.SOUND.sePlay("enter");
						if (n == 2) {
							b = Gm.DEFAULT_MESAGE.get("POWERLESS");
						}else{
							b = Gm.DEFAULT_MESAGE.get("WHAT");
						}
						b += "<>center<>9<>-1";
						P.set("text", b);
						
						b = "dungeon<>campInspectItem," + PreSel[1] + ",0,0";
						P.set("keyInputWait", b);
						P.repaint();
					}
				}else if (ComData2[PreSel[1]] == 4) {
					// Drop refuses equipped items: equip 1 reports equipped, any other positive
					// value cursed.
					index = pc.getValue("equip", sel);
					if (index > 0) {
						b = Gm.DEFAULT_MESAGE.get("DROP_WHICH");
						b += "<>center<>-1<>-1";
						P.set("text", b);
						b = OldSel[1] + "<>center<>2<>-1";
						P.set("text", b);
						
						if (index == 1) {
							b = Gm.DEFAULT_MESAGE.get("EQUIPED");
						}else{
							b = Gm.DEFAULT_MESAGE.get("CURSED");
						}
						b += "<>center<>1<>-1";
						P.set("text", b);
						
						b = "dungeon<>campInspectItem," + PreSel[1] + ",0,0";
						P.set("keyInputWait", b);
						P.repaint();
					}else{
						pc.deleteItem(sel);
						pc.check();
						//アイテムが残っているかチェック
						int itemNum = pc.getItemNum();
						if (itemNum < 1) {
							StatusItem = true;
							modeSet("campInspectMenu", PreSel[0], false);
						}else{
							// After a drop the cursor stays inside the shorter list; with no items
							// left the inspect menu reopens on the item row.
							if (PreSel[3] >= itemNum) PreSel[3] = itemNum - 1;
							b = "campInspectItem," + PreSel[1] + ",0,0";
							selectAction(b);
						}
					}
				}else if (ComData2[PreSel[1]] == 5) {
					if (pc.getValue("itemDecided", sel) != 1) {
						int itemId = pc.getValue("item", sel);
						ItemModel item = Gm.ITEM[itemId];
						// Identification rolls IDENTIFY_PROB against dice(1, 100). On failure
						// CURSE_EVASION_PROB is rolled; if that fails too, items with a class
						// requirement and a curse alignment or sex requirement are forced on as
						// cursed unless IDENTIFY_NOT_CURSED is set, and other items make the PC
						// afraid (state 1).
						c = Gm.pcCalculation(Gm.IDENTIFY_PROB, pcNum, itemId);
						index = 0;

						if (Gm.DEBUG && Gm.FRAME.DebugView) {
							System.out.println("identify rate: " + c + "%");
						}
						
						if (c >= Gm.dice(1, 100)) {
							//鑑定成功
							pc.setValue("itemDecided", sel, 1);
							n = pc.getItemNum();
							b = "";
							for (int i = 0; i < n; i++) {
								if (i > 0) b += "<br>";
								b += pc.getItemStr(i);
							}
							int slotNum = Gm.CLASS_ITEM[pc.getValue("pcClass")];
							for (int i = n; i < slotNum; i++) {
								b += "<br> ";
							}
							OldSel[1] = b;
							b = Gm.DEFAULT_MESAGE.get("IDENTIFIED");
							PreSel[3]++;
							if (PreSel[3] >= n) PreSel[3] = 0;
						}else{
							//呪い回避
							c = Gm.pcCalculation(Gm.CURSE_EVASION_PROB, pcNum, itemId);

							if (Gm.DEBUG && Gm.FRAME.DebugView) {
								System.out.println("curse evasion rate: " + c + "%");
							}
							
							if (c >= Gm.dice(1, 100)) {
								b = Gm.DEFAULT_MESAGE.get("NOT_HAVE_A_CLUE");
							}else if (!item.EQUIP_REQ_CLASS.equals("-") && (!item.CURSE_REQ_ALI.equals("-") || !item.CURSE_REQ_SEX.equals("-")) && !Gm.IDENTIFY_NOT_CURSED) {
								//呪われて装備してしまう
								System.out.println(item.CURSE_REQ_ALI + "," + item.CURSE_REQ_SEX);
								pc.setValue("equip", sel, 2);
								pc.check();
								b = Gm.DEFAULT_MESAGE.get("CURSED");
							}else{
								//恐怖
								pc.setValue("state", 1);
								b = Gm.DEFAULT_MESAGE.get("BE_AFRAID");
								b = Gm.replaceStr(b, "\\[name\\]", pc.getName());
								index = 1;
							}
						}
						
						String b1 = Gm.DEFAULT_MESAGE.get("IDENTIFY_WHICH");
						b1 += "<>center<>-1<>-1";
						P.set("text", b1);
						b1 = OldSel[1] + "<>center<>2<>-1";
						P.set("text", b1);
						b1 = b;
						b1 += "<>center<>1<>-1";
						P.set("text", b1);
						int itemNum = pc.getItemNum();

						j = 0;
						for (int i = 0; i < itemNum; i++) {
							if (pc.getValue("itemDecided", i) == 0) {
								j = 1;
								break;
							}
						}
						// Identification goes on only while unidentified items remain and the PC
						// did not become afraid.
						if (j == 1 && index == 0) {
							b = "dungeon<>campInspectItem," + PreSel[1] + ",0,0";
							P.set("keyInputWait", b);
						}else{
							b = "dungeon<>campInspectMenu," + PreSel[0] + ",0,0";
							P.set("keyInputWait", b);
						}
						P.repaint();
					}else{
						//すでに鑑定済み
						PreSel[3]++;
						if (PreSel[3] >= pc.getItemNum()) PreSel[3] = 0;
						b = "campInspectItem," + PreSel[1] + ",0,0";
						selectAction(b);
					}
				}else{
					b = "campInspectItem," + PreSel[1] + ",0,0";
					selectAction(b);
				}
			}
		}
		
		//▽キャンプインスペクト装備
		else if (mode.equals("campInspectEquip")) {
			int n;
			int m;
			int c;
			int index;
			
			P.clear("textAll");
			P.selLinkCommentClear();
			b = OldSel[0] + "<>180<>10<>" + PreSel[0];
			P.set("text", b);
			
			int pcNum = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
			PcModel pc = Gm.PC[pcNum];
			
			// Walks the equipment kinds in ITEM_EQUIP_LIST with PreSel[3] as the position: -2
			// shows the next kind, a row equips, -1 takes the kind off. After the last kind, items
			// with special powers are offered.
			if (Gm.ITEM_EQUIP_LIST.length == 0) {
				modeSet("campInspectMenu", PreSel[0], false);
			}else if (sel < -1) {
				if (PreSel[3] < Gm.ITEM_EQUIP_LIST.length) {
					String equipMsg = Gm.DEFAULT_MESAGE.get("EQUIP_SELECT");
					byte kind = Gm.ITEM_EQUIP_LIST[PreSel[3]];
					//両手武器を装備しているときは盾の選択を飛ばす
					if (kind == 2 && pc.kindEquipedCheck(0)) {
						// With a two-handed weapon equipped, the shield step is skipped;
						// weaponCursedCheck's result is used as the weapon's item slot.
						c = pc.weaponCursedCheck();
						if (Gm.ITEM[pc.getValue("item", c)].TWO_HANDED) {
							PreSel[3]++;
							PreSel[1] = 0;
							selectAction("campInspectEquip,-2,0,0");
							return;
						}
					}

					if (kind == 0) {
						b = Gm.DEFAULT_MESAGE.get("WEAPON");
					}else if (kind == 1) {
						b = Gm.DEFAULT_MESAGE.get("ARMOR");
					}else if (kind == 2) {
						b = Gm.DEFAULT_MESAGE.get("SHIELD");
					}else if (kind == 3) {
						b = Gm.DEFAULT_MESAGE.get("HELM");
					}else if (kind == 4) {
						b = Gm.DEFAULT_MESAGE.get("GAUNTLETS");
					}else if (kind == 5) {
						b = Gm.DEFAULT_MESAGE.get("BOOTS");
					}else if (kind == 6) {
						b = Gm.DEFAULT_MESAGE.get("MISC");
					}else{
						b = "";
					}
					
					OldSel[1] = Gm.replaceStr(equipMsg, "\\[itemKind\\]", b);
					b = OldSel[1] + "<>center<>-1<>-1";
					P.set("text", b);
					n = pc.getItemNum();
					Stack = new ArrayList<Integer>();
					for (int i = 0; i < n; i++) {
						ItemModel item = Gm.ITEM[pc.getValue("item", i)];
						//種類が一致し、装備クラス制限に「-」を含まないアイテムを集める
						if (item.TYPE == kind && item.EQUIP_REQ_CLASS.indexOf("-") < 0) {
							// Items of this kind are listed only when EQUIP_REQ_CLASS contains no
							// "-"; the final -1 entry stands for wearing nothing of the kind.
							Stack.add(Integer.valueOf(i));
						}
					}
					Stack.add(-1);
					
					n = Stack.size();
					m = Gm.CLASS_ITEM[pc.getValue("pcClass")];
					SortData = new int[n];
					String[] selectMsg = new String[n];
					b = "";
					for (int i = 0; i < n; i++) {
						if (Stack.get(i).intValue() == -1) {
							SortData[i] = -1;
							selectMsg[i] = " " + Gm.DEFAULT_MESAGE.get("EQUIP_NONE");
							selectMsg[i] = P.strLengthFitBack(selectMsg[i], 25);
						}else{
							SortData[i] = pc.getValue("item", Stack.get(i).intValue());
							selectMsg[i] = pc.getItemStr(Stack.get(i).intValue());
						}
						if (i > 0) b += "<br>";
						b += selectMsg[i];
					}
					// OldSel[2] is padded to the slot count plus one, for the extra none row.
					for (int i = selectMsg.length; i < m + 1; i++) {
						b += "<br> ";
					}
					OldSel[2] = b;
					
					//リンクコメントセット
					if (Gm.HELP_COMMENT) P.selLinkCommentSet("dungeonItem", SortData);
					
					P.selectSet("dungeon", selectMsg, PreSel[1], 0, 2, m + 1, "center");
					b = "campInspectEquip";
					P.set("select", b);
					P.repaint();
				}else{
					//特殊技能を持つ装備品のリストを取得
					n = pc.getItemNum();
					Stack = new ArrayList<Integer>();
					// Special powers are offered only for items this PC may equip, and never on
					// dungeon squares "c,1" or "c,2".
					if (ReturnClass.equals("dungeon")) {
						b = Space[Dfloor][Dx][Dy];
					}else{
						b = "";
					}
					//迷宮の「c,1」「c,2」のマスでは特殊技能を使えない
					if (!(ReturnClass.equals("dungeon") && (b.equals("c,1") || b.equals("c,2")))) {
						for (int i = 0; i < n; i++) {
							ItemModel item = Gm.ITEM[pc.getValue("item", i)];
							if (!item.SP.equals("") && item.equipCheck(pc)) {
								System.out.println(item.SP);
								Stack.add(Integer.valueOf(i));
							}
						}
					}
					selectAction("campInspectSP,-2,0,0");
				}
			}else{
				byte kind = Gm.ITEM_EQUIP_LIST[PreSel[3]];
				// A cursed item already worn in this kind blocks any change: the message is shown
				// and the walk moves on to the next kind.
				if (pc.kindCursedCheck(kind)) {
					if (sel == -1) sel = Stack.size() - 1;
					b = OldSel[1] + "<>center<>-1<>-1";
					P.set("text", b);
					b = OldSel[2] + "<>center<>2<>" + sel;
					P.set("text", b);
					b = Gm.DEFAULT_MESAGE.get("CURSED");
					b += "<>center<>1<>-1";
					P.set("text", b);
					PreSel[3]++;
					PreSel[1] = 0;
					b = "dungeon<>campInspectEquip,-2,0,0";
					P.set("keyInputWait", b);
					P.repaint();
				}else{
					//カーソルがセットされていなければ、外したことになる
					if (sel == -1) {
						index = -1;
					}else{
						index = Stack.get(sel).intValue();
					}

					// The none row (-1 in Stack) and cancel both take off whatever of this kind is
					// worn.
					if (index == -1 || sel == -1) {
						//外す
						n = pc.kindEquipedItem(kind);
						if (n > -1) pc.setValue("equip", n, 0);
						PreSel[3]++;
						PreSel[1] = 0;
						pc.check();
						selectAction("campInspectEquip,-2,0,0");
					}else{
						//装備条件有りかなしか
						ItemModel item = Gm.ITEM[pc.getValue("item", index)];
						// A two-handed weapon first takes off the shield, unless the shield is
						// cursed, in which case the same kind is asked again. The old item of the
						// kind then comes off, and curseCheck decides between equip 2, with the
						// cursed message, and equip 1.
						if (item.equipCheck(pc)) {
							//両手武器なら盾を外す
							if (item.TYPE == 0 && item.TWO_HANDED && pc.kindEquipedCheck(2)) {
								if (pc.kindCursedCheck(2)) {
									PreSel[1] = sel;
									selectAction("campInspectEquip,-2,0,0");
									return;
								}else{
									pc.setValue("equip", pc.kindEquipedItem(2), 0);
								}
							}
							n = pc.kindEquipedItem(kind);
							if (n > -1) pc.setValue("equip", n, 0);
							if (item.curseCheck(pc)) {
								pc.setValue("equip", index, 2);
								pc.check();
								b = OldSel[1] + "<>center<>-1<>-1";
								P.set("text", b);
								b = OldSel[2] + "<>center<>2<>" + sel;
								P.set("text", b);
								b = Gm.DEFAULT_MESAGE.get("CURSED");
								b += "<>center<>1<>-1";
								P.set("text", b);
								PreSel[3]++;
								PreSel[1] = 0;
								b = "dungeon<>campInspectEquip,-2,0,0";
								P.set("keyInputWait", b);
								P.repaint();
							}else{
								pc.setValue("equip", index, 1);
								pc.check();
								PreSel[3]++;
								PreSel[1] = 0;
								selectAction("campInspectEquip,-2,0,0");
							}
						}else{
							// An item this PC cannot equip leaves the cursor on it and shows the
							// same kind again.
							PreSel[1] = sel;
							selectAction("campInspectEquip,-2,0,0");
						}
					}
				}
			}
		}
		
		
		//▽キャンプインスペクトＳＰ
		else if (mode.equals("campInspectSP")) {
			int m;
			int index;
			String b1;
			
			int pcNum = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
			PcModel pc = Gm.PC[pcNum];
			
			if (Stack.size() == 0) {
				modeSet("campInspectMenu", PreSel[0], false);
				return;
			}
			// Stack holds the special-power item slots, asked one at a time with the cursor on No.
			// Yes runs the power through SPELL_EF with the item slot and id, and either answer
			// drops that slot from Stack.
			if (sel == -1 || sel == 1) {
				//いいえ
				Stack.remove(0);
			}else if (sel == 0) {
				//はい
				m = Stack.get(0).intValue();
				index = pc.getValue("item", m);
				ItemModel item = Gm.ITEM[pc.getValue("item", m)];
				
				Gm.SOUND.sePlay("spell");
				Gm.SPELL_EF.spellEffect(1, m, index, 5, pc.PC_NUM, -1, -1, Gm.spellEffectReplace(item.SP, 2));
				Gm.PARTY[Gm.getActiveParty()].check();
				Stack.remove(0);
			}
			if (Stack.size() == 0) {
				modeSet("campInspectMenu", PreSel[0], false);
			}else{
				P.clear("textAll");
				b = OldSel[0] + "<>180<>10<>" + PreSel[0];
				P.set("text", b);
				index = Stack.get(0).intValue();
				ItemModel item = Gm.ITEM[pc.getValue("item", index)];
				b = Gm.DEFAULT_MESAGE.get("INVOKE_SP");
				if (pc.getValue("itemDecided", index) == 0) {
					b1 = item.NAME_UNDECIDED;
				}else{
					b1 = item.NAME;
				}
				b1 = Gm.replaceStr(b, "\\[item\\]", b1);
				b = b1 + "<>center<>4<>-1";
				P.set("text", b);
				
				String[] selectMsg = new String[2];
				selectMsg[0] = Gm.DEFAULT_MESAGE.get("YES");
				selectMsg[1] = Gm.DEFAULT_MESAGE.get("NO");
				
				P.selectSet("dungeon", selectMsg, 1, 0, 8, 0, "center");
				b = "campInspectSP";
				P.set("select", b);
				P.repaint();
			}
		}
		
		
		//★イベントコマンド選択
		//▽イベントセレクト
		else if (mode.equals("eventSelect")) {
			P.clear("textAll");
			// Row 0 is Yes; any other row, cancel included, takes the failure branch.
			if (sel == 0) {
				eventAction2(true);
			}else{
				eventAction2(false);
			}
		}
		
		//▽イベントセレクトゴールド
		else if (mode.equals("eventSelectGold")) {
			long n;
			int m;
			long v;
			
			if (sel == -1) {
				eventAction3(false);
			}else{
				// The price is the second field of the requirement "1<*>amount". A PC who cannot
				// pay leads to the failure outcome, and a PC who pays is recorded in SelMember.
				b = EventAry[0].split("<\\*>")[1];
				n = Long.parseLong(b);
				m = Gm.PARTY[Pt].getMember(sel);
				PcModel pc = Gm.PC[m];
				v = pc.getValueLong("gold");
				if (v < n) {
					eventAction3(false);
				}else{
					pc.setValueLong("gold", v - n);
					SelMember = sel;
					eventAction3(true);
				}
			}
		}
		
		//▽イベントセレクトＰＣ
		else if (mode.equals("eventSelectPc")) {
			if (sel == -1) {
				eventAction3(false);
			}else{
				SelMember = sel;
				eventAction3(true);
			}
		}
		
		//▽イベントセレクトアイテム
		else if (mode.equals("eventSelectItem")) {
			int n;
			int c;
			
			P.clear("textAll");
			if (sel == -1) {
				eventAction3(false);
			}else{
				// A member without unequipped items is asked again. Otherwise the unequipped items
				// are listed, with SortResult mapping each row back to its item slot and SortData
				// holding identified ids for the help links.
				SelPc = Gm.PARTY[Pt].getMember(sel);
				PcModel pc = Gm.PC[SelPc];
				
				//非装備アイテムが無いか調べる
				n = pc.getItemNum();
				c = 0;
				for (int j = 0; j < n; j++) {
					if (pc.getValue("equip", j) == 0) c++;
				}
				if (c == 0) {
					b = Gm.DEFAULT_MESAGE.get("WHO_HAND");
					b += "<>center<>3<>-1";
					P.set("text", b);
					Gm.PARTY[Gm.getActiveParty()].statusSet();
					P.partySelectSet("dungeon", "eventSelectItem" , sel);
					P.repaint();
				}else{
					P.setPartySelectLine(sel);
					
					//選択枝ネームなどのセット
					String[] selectMsg = new String[c];
					SortData = new int[c];
					SortResult = new int[c];
					c = 0;
					for (int j = 0; j < n; j++) {
						if (pc.getValue("equip", j) <= 0) {
							selectMsg[c] = pc.getItemStr(j);
							if (pc.getValue("itemDecided", j) == 1) {
								SortData[c] = pc.getValue("item", j);
							}else{
								SortData[c] = -1;
							}
							SortResult[c] = j;
							c++;
						}
					}
					
					n = Gm.CLASS_ITEM[pc.getValue("pcClass")];
					//リンクコメントセット
					if (Gm.HELP_COMMENT) P.selLinkCommentSet("shopItem", SortData);
					P.selectSet("dungeon", selectMsg, 0, 0, 2, n, "center");
					
					b = "eventSelectItem2";
					P.set("select", b);
					
					P.repaint();
				}
			}
		}
		
		//▽イベントセレクトアイテム２
		else if (mode.equals("eventSelectItem2")) {
			int n;
			int m;
			int c;
			int index;
			
			P.setPartySelectLine(-1);
			P.selLinkCommentClear();
			
			if (sel == -1) {
				b = Gm.DEFAULT_MESAGE.get("WHO_HAND");
				b += "<>center<>3<>-1";
				P.set("text", b);
				Gm.PARTY[Gm.getActiveParty()].statusSet();
				P.partySelectSet("dungeon", "eventSelectItem" , 0);
				P.repaint();
			}else{
				PcModel pc = Gm.PC[SelPc];
				
				//イベントデータからアイテム番号の並びを取り出す
				b = Gm.replaceStr(EventAry[0], "^2<\\*>", "");
				// The requirement "2<*>id<*>id..." loses its leading "2<*>" and becomes a comma
				// list of accepted ids. Handing over any one of them deletes it and stores the
				// PC's party row in SelMember; any other item leads to the failure outcome.
				b = Gm.replaceStr(b, "<\\*>", ",");
				b = Gm.getCmNum(b);
				
				String[] itemAry = b.split(",");
				n = itemAry.length;
				
				//必須アイテムを所持しているかチェック
				index = SortResult[sel];
				m = pc.getValue("item", index);
				c = 0;
				for (int j = 0; j < n; j++) {
					if (m == Integer.parseInt(itemAry[j])) {
						c = 1;
						break;
					}
				}
				if (c == 1) {
					pc.deleteItem(index);
					SelMember = Gm.PARTY[Gm.getActiveParty()].getMemberForPc(SelPc);
					eventAction3(true);
				}else{
					eventAction3(false);
				}
			}
		}
		
		//▽イベントアウト
		else if (mode.equals("eventOut")) {
			// Closes an event: the status panel is cleared if it was hidden before, and a party
			// killed by the event goes to the defeat screen.
			P.clear("textAll");
			if (!ViewStatus) {
				P.clear("partyStatus");
			}
			if (Gm.PARTY[Pt].annihilateCheck()) {
				annihilateProcessing();
			}else{
				P.repaint();
			}
		}
	}


	/**
	 * Every key normally ends by setting keyNot, and several modes return early: a running event
	 * ignores keys, the defeat screen and an off-limits square use up the next key, and the status
	 * screen has its own keys.
	 */
	public void keyPress(String Key) {
		MainPanel Mp = Gm.FRAME.MP;
		int Magic[] = new int[2];

		if (EventFlag)return;

		if (Mode.equals("annihilate")) {
			Mode = "";
			Mp.clear("cg");
			Mp.setValueBoolean("viewCg", false);
			Gm.modeSet("town");
			// The next active party comes from checkActiveParty, since the defeated one was set to
			// -1.
			Gm.setActiveParty(Gm.checkActiveParty());
			Mp.set("partyStatus", "  <br>  <br>  <br>  <br>  <br>  ");
			Mp.bgSet("frame","");
			Gm.TOWN.modeSet("castleTown",0,true);
			Gm.EH.setFlag("keyNot", true);
			return;
		}

		partyLocation();

		if(ReturnDungeon) {
			ReturnDungeon = false;
			Gm.SOUND.sePlay("spell");
			returnGround();
			return;
		}

		if (Mode.equals("status")) {
			if (Key.equals("RealEnter")||Key.equals("Enter")) {
				Gm.SOUND.sePlay("enter");
				SelPc=Mp.getStatusPc();
				ReturnClass="dungeon";
				SelCom=6;
				modeSet("campInspectMenu",0,false);
			}else if (Key.equals("Escape")||Key.equals("Cancel")) {
				// Cancel moves the cursor to the next member, wrapping to 0, and reopens the
				// whom-to-inspect prompt through the camp branch.
				PreSel[0]=Mp.getStatusPc();
				PreSel[0]++;
				int Pt=Gm.getActiveParty();
				int MemberNum=Gm.PARTY[Pt].getMemberNum();
				if (PreSel[0]>MemberNum-1)PreSel[0]=0;
				Mp.clear("status");
				Gm.SOUND.sePlay("cancel");
				Mp.bgSet("dungeon", "");
				Gm.PARTY[Pt].statusSet();
				selectAction("camp,0,0,0");
				Mode = "";
			}
			Gm.EH.setFlag("keyNot", true);
			return;
		}

		// Completes a chute, shaft, pit or rock result: vision adjusted for NextFloor, monster
		// rooms and flags reset, floor image and music set, then the party is placed and the
		// target square marked explored.
		if(Gm.EH.getFlag("chute")) {
			/** 視界 */
			if(Dvision==1001||Dvision==-1001) {
				Gm.PARTY[Pt].setValue("vision", 0);
				Gm.PARTY[Pt].setValueBoolean("light",false);
				if(Light[NextFloor])Gm.PARTY[Pt].setValue("vision", -1002);
			}else if(Dvision==0&&Light[NextFloor]) {
				Gm.PARTY[Pt].setValue("vision", -1002);
			}else if(Dvision==-1002&&!Gm.PARTY[Pt].getValueBoolean("light")&&!Light[NextFloor]) {
				Gm.PARTY[Pt].setValue("vision", 0);
			}
			Gm.PARTY[Pt].spellEffectEndCheck(1);

			/** フラグ移動 */
			checkedMonsterRoomClear(false);
			Gm.controlFlag(Gm.replaceStr(Flag,"\\-","<>"));

            Mp.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", NextFloor));
			String BgmNow;
			if(Gm.DUNGEON.getValueBoolean("floorMusicCheck", NextFloor)) {
				BgmNow = Gm.DUNGEON.getValueStr("floorMusic", NextFloor);
			}else {
				BgmNow = Gm.DUNGEON.getValueStr("music");
			}
			if (!BgmNow.equals(Gm.SOUND.getValueStr("bgmNow"))) {
				Gm.SOUND.bgmPlay(BgmNow);
			}
			Mp.clear("aLine");
			// Clearing Key makes the map check fall through and match no key below, so only keyNot
			// is set after the chute.
			Key = "";
			PreX = NextX;
			PreY = NextY;
			Gm.PARTY[Pt].setValue("x", NextX);
			Gm.PARTY[Pt].setValue("y", NextY);
			Gm.PARTY[Pt].setValue("floor", NextFloor);
			if(!CheckedSpace[DungeonNumber][NextFloor][NextX][NextY]) {
				CheckedSpace[DungeonNumber][NextFloor][NextX][NextY]=true;
				Gm.Sd.CheckedSpace[DungeonNumber][NextFloor][NextX][NextY]=true;
			}
			Gm.EH.setFlag("chute", false);
			// A fatal fall shows the defeat screen instead of the arrival.
			if(Annihilate) {
				annihilateProcessing();
				return;
			}
			Gm.EH.setFlag("warp", true);
		}

		/** マップキー操作 */
		if(!Mp.getValueStr("bgMode").equals("map")||Key.equals(""));
		else if (Key.equals("RealEnter")||Key.equals("Enter")||
				Key.equals("Escape")||Key.equals("Cancel")||Key.equals("Map")||Gm.AUTO_MAP<4) {
			// In the map view Enter, cancel and Map close it, and so does any key when AUTO_MAP is
			// below 4; arrows page through floors, and every other key is ignored.
			Gm.EH.setFlag("loop", false);
			Gm.EH.setString("loop", "");
			Mp.bgSet("dungeon", "");
			Mp.setValueBoolean("trapView", false);
			Mp.clear("location");
			Mp.clear("mapLocation");
			viewSet();
			Mp.repaint();
			return;
		}else if(Key.equals("Up")||Key.equals("Down")||Key.equals("Right")||Key.equals("Left")) {
			byte Ft=MapViewFloor;
			// Up and Down step to the next explored floor above or below; Right jumps to the
			// lowest and Left to the highest explored floor. Nothing changes when no floor
			// qualifies.
			if(Key.equals("Up")) {
				for(int i=MapViewFloor+1;i<FloorMinMax[2];i++) {
					if(MapFloor[i]) {
						MapViewFloor=(byte) i;
						break;
					}
				}
			}else if(Key.equals("Down")) {
				for(int i=MapViewFloor-1;i>=0;i--) {
					if(MapFloor[i]) {
						MapViewFloor=(byte) i;
						break;
					}
				}
			}else if(Key.equals("Right")) {
				for(int i=0;i<FloorMinMax[2];i++) {
					if(MapFloor[i]) {
						MapViewFloor=(byte) i;
						break;
					}
				}
			}else if(Key.equals("Left")) {
				for(int i=FloorMinMax[2]-1;i>=0;i--) {
					if(MapFloor[i]) {
						MapViewFloor=(byte) i;
						break;
					}
				}
			}
			if(Ft!=MapViewFloor) {
				mpMapSet(MapViewFloor);
				// The marker appears only on the party's own floor: with facing for AUTO_MAP 6,
				// position only for 5.
				if(Gm.AUTO_MAP==6&&MapViewFloor==Dfloor) {
					Mp.set("mapLocation",Dx+","+Dy+","+Ddirection+","+
							FloorMinMax[0] + "," + FloorMinMax[1] + "," + MapViewFloor + "");
				}else if(Gm.AUTO_MAP==5&&MapViewFloor==Dfloor) {
					Mp.set("mapLocation",Dx+","+Dy+",-1,"+FloorMinMax[0] + "," + FloorMinMax[1] + "," + MapViewFloor + "");
				}else {
					Mp.set("mapLocation", "-1,-1,-1,"+FloorMinMax[0] + "," + FloorMinMax[1] + "," + MapViewFloor + "");
				}
				Mp.repaint();
			}
			return;
		}else {
			return;
		}

		/** 通常キー操作 */
		if (Key.equals("Up")) {
			Mp.clear("aLine");
			Mp.clear("textTopAll");
			// Front code 0 means open. A square ahead starting with W moves the party straight to
			// its target without calling move.
			if (MpWall[0] == 0) {
				pointCheck("advance");
				Gm.SOUND.sePlay("walk");
				if (FrontSpace.charAt(0) == 'W') {
					Magic = warpPoint(FrontSpace);
					PreX = (byte) Magic[0];
					PreY = (byte) Magic[1];
					Gm.PARTY[Pt].setValue("x", Magic[0]);
					Gm.PARTY[Pt].setValue("y", Magic[1]);
					Gm.EH.setFlag("warp", true);
				} else {
					// Type 5 front walls are drawn open and passed with a shutter message.
					if (FrontWall.charAt(0) == '5') {
						Mp.set("aLine", Gm.DEFAULT_MESAGE.get("SHUTTER"));
						Gm.SOUND.sePlay("shutter");
					}
					move("advance");
				}
			} else {
				Mp.set("aLine", Gm.DEFAULT_MESAGE.get("OUCH"));
				Mp.repaint();
				Gm.SOUND.sePlay("wall");
			}
 		} else if(Key.equals("RealEnter")||Key.equals("Enter")) {
 			Mp.clear("aLine");
			Mp.clear("textTopAll");
			if (MpWall[0] == 0) {
				pointCheck("advance");
				Gm.SOUND.sePlay("walk");
				if (FrontSpace.charAt(0) == 'W') {
					Magic = warpPoint(FrontSpace);
					PreX = (byte) Magic[0];
					PreY = (byte) Magic[1];
					Gm.PARTY[Pt].setValue("x", Magic[0]);
					Gm.PARTY[Pt].setValue("y", Magic[1]);
					Gm.EH.setFlag("warp", true);
				} else {
					move("advance");
				}
			}else if ((MpWall[0]==2||MpWall[0]==3)) {
				// Enter also passes doors (front code 2 or 3), unless FrontWall is a locked "6"
				// door, as tested below.
				boolean LockedDoorCheck = false;
				if(FrontWall.charAt(0) == '6') {
					String[] WallEvent = FrontWall.split(",");
					int LockedDoorNum = Integer.parseInt(WallEvent[2]);
					// Only lock indices 0 to 63 are looked up. Any other index never blocks the
					// door. A false entry means the door is still locked.
					if(LockedDoorNum>-1&&LockedDoorNum<64) {
						if (!LockedDoor[DungeonNumber][Dfloor][LockedDoorNum]) {
							LockedDoorCheck = true;
						}
					}
				}

				if(LockedDoorCheck) {
					Mp.set("aLine", Gm.DEFAULT_MESAGE.get("DOOR_LOCKED"));
					Mp.repaint();
					Gm.SOUND.sePlay("wall");
				}else {
					pointCheck("advance");
					Gm.SOUND.sePlay("kickdoor");
					if (FrontSpace.charAt(0) == 'W') {
						Magic = warpPoint(FrontSpace);
						PreX = (byte) Magic[0];
						PreY = (byte) Magic[1];
						Gm.PARTY[Pt].setValue("x", Magic[0]);
						Gm.PARTY[Pt].setValue("y", Magic[1]);
						Gm.EH.setFlag("warp", true);
					} else {
						move("advance");
					}
				}
			}else {
				Mp.set("aLine", Gm.DEFAULT_MESAGE.get("OUCH"));
				Mp.repaint();
				Gm.SOUND.sePlay("wall");
			}
 		}else if(Key.equals("ShiftLeft")) {
 			Mp.clear("aLine");
			Mp.clear("textTopAll");
			// Sidesteps test the side wall codes in slots 1 and 2 and the cached side squares.
			if (MpWall[1] == 0) {
				pointCheck("advanceLeft");
				Gm.SOUND.sePlay("walk");
				if (LeftSpace.charAt(0) == 'W') {
					Magic = warpPoint(LeftSpace);
					PreX = (byte) Magic[0];
					PreY = (byte) Magic[1];
					Gm.PARTY[Pt].setValue("x", Magic[0]);
					Gm.PARTY[Pt].setValue("y", Magic[1]);
					Gm.EH.setFlag("warp", true);
				} else {
					move("advanceLeft");
				}
			} else {
				Mp.set("aLine", Gm.DEFAULT_MESAGE.get("OUCH"));
				Mp.repaint();
				Gm.SOUND.sePlay("wall");
			}
 		}else if(Key.equals("ShiftRight")) {
 			Mp.clear("aLine");
			Mp.clear("textTopAll");
			if (MpWall[2] == 0) {
				pointCheck("advanceRight");
				Gm.SOUND.sePlay("walk");
				if (RightSpace.charAt(0) == 'W') {
					Magic = warpPoint(RightSpace);
					PreX = (byte) Magic[0];
					PreY = (byte) Magic[1];
					Gm.PARTY[Pt].setValue("x", Magic[0]);
					Gm.PARTY[Pt].setValue("y", Magic[1]);
					Gm.EH.setFlag("warp", true);
				} else {
					move("advanceRight");
				}
			} else {
				Mp.set("aLine", Gm.DEFAULT_MESAGE.get("OUCH"));
				Mp.repaint();
				Gm.SOUND.sePlay("wall");
			}
 		}else if(Key.equals("Right")) {
 			Mp.clear("aLine");
			Mp.clear("textTopAll");
			Gm.SOUND.sePlay("walk");
			move("rightTurn");
 		}else if (Key.equals("Left")) {
 			Mp.clear("aLine");
			Mp.clear("textTopAll");
			Gm.SOUND.sePlay("walk");
			move("leftTurn");
 		}else if (Key.equals("Down")) {
 			Mp.clear("aLine");
			Mp.clear("textTopAll");
			// Backing up is only flagged here; the backCheck flag also keeps move from rolling an
			// encounter.
			Gm.EH.setFlag("backCheck", true);
			Gm.EH.setFlag("back", true);
 		}else if(Key.equals("SubMenu")) {
 			Mp.clear("aLine");
			Mp.clear("textTopAll");

			// The status panel state is stored so leaving the sub menu can restore it.
			if (Mp.getValueStr("partyStatus").equals(""))PartyStatus=false;
			else PartyStatus=true;

			modeSet("subMenu",0,true);
 		}else if(Key.equals("Status")) {
			if (Mp.getValueStr("partyStatus").equals(""))Gm.PARTY[Gm.getActiveParty()].statusSet();
			else Gm.FRAME.MP.clear("partyStatus");
			Mp.repaint();
		}else if(Key.equals("Escape")||Key.equals("Cancel")) {
			Mp.clear("aLine");
			Mp.clear("textTopAll");
			if (Mp.getValueStr("partyStatus").equals(""))PartyStatus=false;
			else PartyStatus=true;
			// The game is saved each time camp opens.
			Gm.save("The camp is put");
			modeSet("camp",0,true);
		}else if(Key.equals("Map")) {
			/** ダークゾーンへの対応*/
			if(!Gm.AUTO_MAP_DARK_ZONE||Space[Dfloor][Dx][Dy].
					charAt(0)!='1'){
				// When AUTO_MAP_DARK_ZONE is on, a square starting with 1 blocks both the map and
				// the location text. The map opens on the party's floor when AUTO_MAP is above 0
				// and mapView is on; otherwise AUTO_MAP 2, 3, 5 and 6 show a location text
				// instead.
				if (Gm.AUTO_MAP > 0 && Gm.getValueBoolean("mapView")) {
					Mp.clear("aLine");
					Mp.clear("textTopAll");
					if (Gm.AUTO_MAP_TRAP)Mp.setValueBoolean("trapView", true);
					else Mp.setValueBoolean("trapView", false);
					MapViewFloor=Dfloor;
					// Marks the floors that have any explored square; the current floor is always
					// included.
					MapFloor = new boolean[FloorMinMax[2]];
					boolean Nt=true;
					for(int i=FloorMinMax[2]-1;i>=0;i--) {
						MapFloor[i]=false;
						for(int j=0;j<Width;j++) {
							for(int k=0;k<Height;k++) {
								if(Nt&&CheckedSpace[DungeonNumber][i][j][k]) {
									MapFloor[i]=true;
									Nt=false;
								}
							}
						}
						Nt=true;
					}
					MapFloor[Dfloor] = true;
					mpMapSet(MapViewFloor);
					Mp.bgSet("map","");
					if (!Name.equals("")) Mp.set("location", Name);
					// AUTO_MAP 1 and 4 show no marker, 2 and 5 the position, any other value
					// position and facing; the two marker modes also start a loop on mapLocation.
					if (Gm.AUTO_MAP == 1 || Gm.AUTO_MAP == 4) {
						Mp.set("mapLocation", "-1,-1,-1,"+FloorMinMax[0] + "," + FloorMinMax[1] + "," + Dfloor + "");
						Mp.repaint();
					} else if (Gm.AUTO_MAP == 2 || Gm.AUTO_MAP == 5) {
						Mp.set("mapLocation", Dx + "," + Dy + ",-1," + FloorMinMax[0] + "," + FloorMinMax[1] + ","+Dfloor+"");
						Mp.repaint();
						Gm.EH.setValue("loopCount", 0);
						Gm.EH.setString("loop", "mapLocation");
						Gm.EH.setFlag("loop", true);
					} else {
						Mp.set("mapLocation", Dx + "," + Dy + "," + Ddirection + ","
								+ FloorMinMax[0] + "," + FloorMinMax[1] + "," + Dfloor + "");
						Mp.repaint();
						Gm.EH.setValue("loopCount", 0);
						Gm.EH.setString("loop", "mapLocation");
						Gm.EH.setFlag("loop", true);
					}
				} else if ((Gm.AUTO_MAP == 2 || Gm.AUTO_MAP == 3||Gm.AUTO_MAP == 5||Gm.AUTO_MAP == 6)
						&&!Gm.getValueBoolean("mapView")) {
					Mp.clear("aLine");
					Mp.clear("textTopAll");
					String Message = Gm.DEFAULT_MESAGE.get("FACING");
					if (Ddirection == 0)
						Message = Gm.replaceStr(Message, "\\[direction\\]", Gm.DEFAULT_MESAGE.get("NORTH"));
					else if (Ddirection == 1)
						Message = Gm.replaceStr(Message, "\\[direction\\]", Gm.DEFAULT_MESAGE.get("EAST"));
					else if (Ddirection == 2)
						Message = Gm.replaceStr(Message, "\\[direction\\]", Gm.DEFAULT_MESAGE.get("SOUTH"));
					else
						Message = Gm.replaceStr(Message, "\\[direction\\]", Gm.DEFAULT_MESAGE.get("WEST"));
					StringBuffer SelTextBf;
					if (!Name.equals("")) {
						SelTextBf = new StringBuffer("[");
						SelTextBf.append(Name);
						SelTextBf.append("]<br>");
					} else {
						SelTextBf = new StringBuffer("");
					}
					// AUTO_MAP 3 and 6 add the facing line.
					if (Gm.AUTO_MAP == 3||Gm.AUTO_MAP == 6) {
						SelTextBf.append(Message);
						SelTextBf.append("<br>");
					}
					Message = Gm.DEFAULT_MESAGE.get("TO_EAST_NORTH");
					Message = Gm.replaceStr(Message, "\\[eastPoint\\]", Dx + "");
					Message = Gm.replaceStr(Message, "\\[northPoint\\]", Dy + "");
					SelTextBf.append(Message);
					SelTextBf.append("<br>");
					Message = Gm.DEFAULT_MESAGE.get("FLOOR");
					// The floor label skips floor 0 and puts B in front of floors below it.
					// Example with min -3: index 1 gives -2, "B2F"; index 3 gives 0, then 1, "1F".
					int Floor = FloorMinMax[0] + Dfloor;
					if (FloorMinMax[0] < 0) {
						if (Floor >= 0)
							Floor++;
					}
					StringBuffer FloorF = new StringBuffer("");
					if (Floor < 0) {
						FloorF.append("B");
						FloorF.append(String.valueOf(Floor * -1));
					} else {
						FloorF.append(String.valueOf(Floor));
					}
					FloorF.append("F");
					Message = Gm.replaceStr(Message, "\\[floor\\]", FloorF.toString());
					SelTextBf.append(Message);
					Mp.setValueBoolean("locationText", true);
					Mp.messageLineSet(5,"dungeon");
					Mp.set("throughMessage",SelTextBf.toString());
					Mp.repaint();
				}
			}
		}
		Gm.EH.setFlag("keyNot", true);
	}

	/**
	 * Clears modes and flags only; map data, position caches and explored tables stay as they are.
	 */
	public void reset() {
 		Mode = "";
 		ReturnClass="";
 		SelLinkComment="";
 		PartyStatus=false;

 		StatusItem = false;

 		EventFlag=false;
 		EventFlag2=false;

 		ChangePc=false;

 		Annihilate = false;
 		ReturnDungeon=false;
 		OtherDungeon = false;
	}
}
