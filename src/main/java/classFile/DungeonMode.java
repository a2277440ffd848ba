package classFile;

import java.util.ArrayList;

public class DungeonMode {
		private GameMode Gm;
		private boolean ChangePc = false;			/** フロアの広さ(x) */		private byte Width;
/** 別のダンジョンに移動判定 */		private boolean OtherDungeon = false;			/** フロアの広さ(y) */		private byte Height;
/** 全滅フラグ */		private boolean Annihilate = false;			/** フロア 0=最小 1=最大 2=フロア数 */		private byte[] FloorMinMax = new byte[3];
		private boolean PartyStatus;			/** 開始フロア */		private byte StartFloor;
/** 開始X座標 */		private byte StartPointX;			/** 開始Y座標 */		private byte StartPointY;			/** 開始方向 */		private byte StartDirection;
		private String Mode;			/** フロア情報(西側の壁)配列[フロア][横][縦] */		private String[][][] WestWall;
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
		private boolean[] MapFloor;			private byte[] MpWall = new byte[28];
		private byte[] MpSpace = new byte[16];
/** モンスター部屋のモンスター　配列[フロア][番号]  */		private String[][] RoomGuardian;
		private String[] EventAry;			/** マップ移動判定用 前回の座標を保持 */		private byte PreX;
/** マップ移動判定用 前回の座標を保持 */		private byte PreY;			private String FrontWall = "0";
		private String FrontSpace = "0";			private String LeftWall = "0";
		private String LeftSpace = "0";			private String RightWall = "0";
		private String RightSpace = "0";			/** ゲーム情報のエリア名 */		private String Name;
/** ゲーム情報のBGMファイル名 */		private String Music;			/** ゲーム情報のフラグ設定 */		private String Flag;
		private boolean StatusItem = false;
		private boolean ReturnDungeon = false;			private boolean ViewStatus;
/** イベント用フラグ */		private boolean EventFlag;
/** イベント用フラグ */		private boolean EventFlag2;
		/** 次の移動先のX座標 */		private byte NextX;
/** 次の移動先のY座標 */		private byte NextY;			/** 次の移動先のフロア */		private byte NextFloor;
/** マップViewでの表示フロア */		private byte MapViewFloor;			private int Dvision;
		private byte Pt,Dfloor,Dx,Dy,Ddirection;
		private int[] MenuData;
		private int SelCom;			private int SelCom2;
/** メニューのメンバー選択時に使うインデックス配列  */		private int[] PreSel;				private int[] ComData;
		private int[] ComData2;			private int[] SortData;
/** ソート結果の配列 */		private int[] SortResult;
		private int SelMember;			private int SelPc;
		private ArrayList<Integer> Stack;

		/**
		 * Default 16x20x20 map arrays let the accessors work before any dungeon is read.
		 * CheckedSpace, SecretDoor and LockedDoor are kept per dungeon number (0..9) and are not
		 * reallocated by mapRead.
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
		 * Coordinate values are cast to byte, so anything above 127 wraps; for example 200 becomes
		 * -56. Unknown keys are ignored.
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
		 * Updates the local array and Gm.Sd together. Unlike setCheckedSpace, it does no range
		 * check.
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
		public void setValueSpace(int floor, int x, int y, String str){			Space[floor][x][y] = str;
		}
		/**
		 * Out-of-range indexes are ignored silently. The limits match the 10x16x20x20 allocation.
		 * Each write goes to both this copy and Gm.Sd's copy so the two stay in step.
		 */
		public void setCheckedSpace(int dungeon, int floor, int x, int y, boolean bool){			if(dungeon > -1 && floor > -1 && x > -1 && y > -1 && dungeon < 10 && floor < 16 && x < 20 && y < 20){				CheckedSpace[dungeon][floor][x][y] = bool;
				Gm.Sd.CheckedSpace[dungeon][floor][x][y] = bool;
			}
		}
		/**
		 * Unknown keys return 0, not an error.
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
		 * For notWarp only, an index outside the floor range returns true, which means no warp.
		 * The other keys throw ArrayIndexOutOfBoundsException on a bad index.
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
		/**
		 * Unknown keys return "". Name, Music and Flag are null until mapRead has run.
		 */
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
		 * Reads at the position set through setValue. There is no range check, so Dfloor is a
		 * 0-based floor index.
		 */
		public String getNowSpace(){			return Space[Dfloor][Dx][Dy];
		}
		/**
		 * Out-of-range coordinates read as not visited instead of throwing.
		 */
		public boolean getCheckedSpace(int dungeon, int floor, int x, int y){			if(dungeon < 0 || floor < 0 || x < 0 || y < 0 || dungeon > 9 || floor > 15 || x > 19 || y > 19){				return false;
			}else{				return CheckedSpace[dungeon][floor][x][y];
			}
		}
	/**	 * リンクコメントをセットするメソッド	 * @param dd : 複数行のコメント配列	*/	public void setSelLinkComment(String[] dd){		StringBuffer sb = new StringBuffer("");
		int len = dd.length;
		for(int i = 0; i < len; i++){			if(i > 0){				sb.append("<br>");
			}			if(dd[i].equals("")){				sb.append(" ");
			}else{				sb.append(dd[i]);
			}
		}			if(sb.toString().equals(" ")){			SelLinkComment = "";
		}else{			SelLinkComment = sb.toString();
		}
	}			/**	 * ダンジョンデータを読み込み、各種情報を取得するメソッド	 * @param num : ダンジョンの番号	*/	public void mapRead(int num){			Name = Gm.Dd.DungeonName[num];
		Music = Gm.Dd.DungeonMusic[num];
		Flag = Gm.Dd.DungeonFlag[num];
		FloorMinMax[0] = Gm.Dd.FloorMinMax[num][0];
		FloorMinMax[1] = Gm.Dd.FloorMinMax[num][1];
		StartFloor = Gm.Dd.StartFloor[num];
		// Floor count from the min and max floor numbers. A range that crosses zero has no floor
		// 0, so one is taken off. Example: min -2, max 3 gives 3-(-2)+1 = 6, minus 1 = 5 floors
		// (-2,-1,1,2,3); min 1, max 5 gives 5 floors.
		int floor = FloorMinMax[1] - FloorMinMax[0];
		floor++;		if(FloorMinMax[0] < 0 && FloorMinMax[1] > 0){			floor--;
		}		FloorMinMax[2] = (byte)floor;
		StartPointX = Gm.Dd.StartPointX[num];
		StartPointY = Gm.Dd.StartPointY[num];
		StartDirection = Gm.Dd.StartDirection[num];
		Width = Gm.Dd.Width[num];
		Height = Gm.Dd.Height[num];

		// Every per-floor array is sized by the floor count and indexed 0..count-1 by position in
		// the range, not by the floor number itself.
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
		checkedMonsterRoomClear(false);
		// マップ踏破事前設定を解読し設定
		String preCheck = Gm.Dd.CheckedSpacePreCheck[num];
		//クリア済設定を解読
		if(preCheck.equals("all")){			for(int dFloor = 0; dFloor < FloorMinMax[2]; dFloor++){				for(int x = 0; x < Width; x++){					for(int y = 0; y < Height; y++){						CheckedSpace[num][dFloor][x][y] = true;
						Gm.Sd.CheckedSpace[num][dFloor][x][y] = true;
					}
				}
			}
		}else if(!preCheck.equals("")){			String[] check;
			// Pre-check format is "all", or entries joined by "<>", each either "floor,all" or
			// "floor,x,y". Entries without a comma are skipped, and a non-numeric part makes
			// parseInt throw NumberFormatException.
			if(preCheck.indexOf("<>") > -1){				check = preCheck.split("<>");
			}else{				check = new String[1];
				check[0] = preCheck;
			}				int clen = check.length;
			for(int c = 0; c < clen; c++){				if(check[c].indexOf(",") > -1){					String[] ary = check[c].split(",");
					int dFloor = Integer.parseInt(ary[0]);
					// These writes have no bounds check, so floor, x and y must fit the 16x20x20
					// slice of CheckedSpace for this dungeon number.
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

		// Replaces the 16x20x20 arrays from the constructor with arrays sized to this dungeon.
		// Anything still holding the old arrays sees stale data.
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
		Gm.PARTY[Pt].setValue("floor", StartFloor);
		Gm.PARTY[Pt].setValue("x", StartPointX);
		Gm.PARTY[Pt].setValue("y", StartPointY);
		Gm.PARTY[Pt].setValue("direction", StartDirection);
		// Starts the previous position at the start point so the first movement check compares
		// against where the party was placed.
		PreX = StartPointX;
		PreY = StartPointY;

		//ライト設定時は視界を設定
		int vision = 0;
		// Vision is 0 unless the start floor has light set.
		if(Light[StartFloor] == true){			vision = -1002;
		}		Gm.PARTY[Pt].setValue("vision", vision);

		partyLocation();
	}


	/**	 * ダンジョンの番号を設定	 * @param  num : ダンジョンの番号	 * @param  party : パーティー番号	*/
	public void setDungeonNumber(int num, int party){			DungeonNumber = (byte)num;
		Gm.PARTY[party].setValue("dungeonNumber", num);
	}
	/**	 * 最後にクリアした部屋の情報を削除する	 * @param bool : true=クリア false=未クリア	*/	public void checkedMonsterRoomClear(boolean bool){			int dlen = Width * Height;
		for(int i = 0; i < dlen; i++){			CheckedMonsterRoom[i] = bool;
		}
	}
}
