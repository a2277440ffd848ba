package classFile;

/**
 * Handles keyboard input and state while a party is in a dungeon: movement, doors, warps, falls
 * between floors and the auto map.
 */
public class DungeonMode {

	private GameMode Gm;
	/** ダンジョンの縦幅 */
	private byte Width, Height;
	/** 階層情報 [0]=最小階・[1]=最大階・[2]=階数 */
	private byte[] FloorMinMax = new byte[3];
	/** ダンジョンの番号(何番目のダンジョンか) */
	private byte DungeonNumber;
	/** ダンジョンのマップデータ */
	private String[][][] Space;
	/** 移動済判定 [DungeonNumber][Floor][Width][Height] */
	private boolean[][][][] CheckedSpace;
	/** 開閉ロック */
	private boolean[][][] LockedDoor;
	/** 周囲の壁データ [0]=前・[1]=左・[2]=右*/
	private byte[] MpWall = new byte[28];
	/** 前方の壁に関するイベント */
	private String FrontWall = "0";
	/** 前方のスペースに関するイベント */
	private String FrontSpace = "0";
	/** 左のスペースに関するイベント */
	private String LeftSpace = "0";
	/** 右のスペースに関するイベント */
	private String RightSpace = "0";

	/** 現在の場面(会話／確認) */
	private String Mode;
	/** 呼び出し元判定 */
	private String ReturnClass = "";
	/** 選択肢に対する会話々タイトル */
	private String SelLinkComment;
	/** ダンジョン名 */
	private String Name;
	/** イベントフラグ */
	private String Flag;

	/** メニュー内類 */
	/** ステータス表示判定 */
	private boolean PartyStatus;
	private boolean StatusItem = false;
	private boolean ChangePc = false;

	/** 未ワープダンジョン */
	private boolean OtherDungeon = false;
	/** パーティーの全滅判定 */
	private boolean Annihilate = false;
	/** 階ごとの明るさ判定 */
	private boolean[] Light;
	/** 移転判定 */
	private boolean ReturnDungeon = false;
	/** マップ作製済フロア判定 */
	private boolean[] MapFloor;

	/** 処理中フラグ */
	private boolean EventFlag;
	private boolean EventFlag2;

	/** 移動先の座標と階 */
	private byte NextX, NextY, NextFloor;
	/** マップで表示中の階 */
	private byte MapViewFloor;

	/** パーティー番号と現在位置 */
	private byte Pt, Dfloor, Dx, Dy, Ddirection, PreX, PreY;
	private int SelCom, SelPc;

	private int[] PreSel;
	private int Dvision;

	/**
	 * Every path that reaches the end, or returns from the status or annihilation branches, sets
	 * keyNot.
	 */
	public void keyPress(String Key) {
		MainPanel Mp = Gm.FRAME.MP;
		int Magic[] = new int[2];

		// Input is ignored while an event is being processed.
		if (EventFlag)return;

		// After a wipe, any key returns to the castle town with the active party re-selected.
		if (Mode.equals("annihilate")) {
			Mode = "";
			Mp.clear("cg");
			Mp.setValueBoolean("viewCg", false);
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
				// Leaving status moves the remembered selection to the next member and wraps to 0
				// after the last one.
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
			// The BGM is only restarted when the track changes, so a shared track keeps playing
			// across floors.
			if (!BgmNow.equals(Gm.SOUND.getValueStr("bgmNow"))) {
				Gm.SOUND.bgmPlay(BgmNow);
			}
			Mp.clear("aLine");
			// Clearing the key makes the map block and every movement branch below skip, so the
			// key that finished the fall does not also move or turn the party.
			Key = "";
			PreX = NextX;
			PreY = NextY;
			Gm.PARTY[Pt].setValue("x", NextX);
			Gm.PARTY[Pt].setValue("y", NextY);
			Gm.PARTY[Pt].setValue("floor", NextFloor);
			// The visited mark is written to this object and to Gm.Sd, so the two stay in step.
			if(!CheckedSpace[DungeonNumber][NextFloor][NextX][NextY]) {
				CheckedSpace[DungeonNumber][NextFloor][NextX][NextY]=true;
				Gm.Sd.CheckedSpace[DungeonNumber][NextFloor][NextX][NextY]=true;
			}
			Gm.EH.setFlag("chute", false);
			// The party position is updated before the annihilation check, so the wipe is handled
			// at the landing cell.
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
			// In map view, confirm, cancel and Map always close the map. With AUTO_MAP below 4,
			// any other key closes it too, so only modes 4 to 6 can page between floors.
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
			if(Key.equals("Up")) {
				// Up and Down step to the nearest mapped floor in that direction. Right jumps to
				// the lowest mapped floor and Left to the highest. If no mapped floor is found,
				// MapViewFloor is unchanged and nothing is redrawn.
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
			// In map view, keys that do not close the map or change floors are swallowed here, so
			// the party cannot move while the map is shown.
			return;
		}

		/** 通常キー操作 */
		if (Key.equals("Up")) {
			Mp.clear("aLine");
			Mp.clear("textTopAll");
			if (MpWall[0] == 0) {
				pointCheck("advance");
				Gm.SOUND.sePlay("walk");
				if (FrontSpace.charAt(0) == 'W') {
					// Stepping onto a warp cell places the party at the warp target and raises the
					// warp flag instead of calling move.
					Magic = warpPoint(FrontSpace);
					PreX = (byte) Magic[0];
					PreY = (byte) Magic[1];
					Gm.PARTY[Pt].setValue("x", Magic[0]);
					Gm.PARTY[Pt].setValue("y", Magic[1]);
					Gm.EH.setFlag("warp", true);
				} else {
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
				boolean LockedDoorCheck = false;
				if(FrontWall.charAt(0) == '6') {
					String[] WallEvent = FrontWall.split(",");
					int LockedDoorNum = Integer.parseInt(WallEvent[2]);
					// Only lock indices 0 to 31 are looked up. Any other index never blocks the
					// door. A false entry means the door is still locked.
					if(LockedDoorNum>-1&&LockedDoorNum<32) {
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
			// Down does not move the party here. It only raises the backCheck and back flags.
			Gm.EH.setFlag("backCheck", true);
			Gm.EH.setFlag("back", true);
 		}else if(Key.equals("SubMenu")) {
 			Mp.clear("aLine");
			Mp.clear("textTopAll");

			// PartyStatus records whether the status panel was visible when the menu opened.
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
			// The game is saved each time the camp is opened from the dungeon.
			Gm.save("The camp is put");
			modeSet("camp",0,true);
		}else if(Key.equals("Map")) {
			/** ダークゾーンへの対応*/
			if(!Gm.AUTO_MAP_DARK_ZONE||Space[Dfloor][Dx][Dy].
					charAt(0)!='1'){
				if (Gm.AUTO_MAP > 0 && Gm.getValueBoolean("mapView")) {
					Mp.clear("aLine");
					Mp.clear("textTopAll");
					if (Gm.AUTO_MAP_TRAP)Mp.setValueBoolean("trapView", true);
					else Mp.setValueBoolean("trapView", false);
					MapViewFloor=Dfloor;
					MapFloor = new boolean[FloorMinMax[2]];
					boolean Nt=true;
					// A floor counts as mapped if any of its cells has been visited. Nt stops the
					// inner loops from setting the flag again and is reset for each floor.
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
					// The current floor is always selectable on the map, even when none of its
					// cells is marked as visited.
					MapFloor[Dfloor] = true;
					mpMapSet(MapViewFloor);
					Mp.bgSet("map","");
					if (!Name.equals("")) Mp.set("location", Name);
					// Modes 1 and 4 show no marker, modes 2 and 5 show the position without
					// direction, and the rest show position and direction. All but 1 and 4 start
					// the mapLocation loop.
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
					// The facing direction is added to the location text only in modes 3 and 6.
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
					// Floor numbering skips zero. With FloorMinMax[0] = -2, Dfloor 1 gives -1 and
					// shows "B1F", and Dfloor 2 gives 0, which is bumped to 1 and shows "1F".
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
	 * Clears mode and menu flags only. Position, map data and visited cells are kept.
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
