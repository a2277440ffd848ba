package classFile;

import java.util.ArrayList;

public class DungeonMode {
	private GameMode Gm;
	private int SelCom;
	private boolean ViewStatus;
	private int SelPc;
	private String[] EventAry;
	private int[] SortData;
	private int[] SortResult;
	private byte Dfloor;
	private byte Dx;
	private byte Dy;
	private byte Ddirection;
	private boolean[][][] SecretDoor;
	private boolean[][][] LockedDoor;
	private String FrontWall = "0";
	private String Mode;
	private int[] PreSel;
	private int[] ComData;
	private int[] ComData2;
	private int SelMember;
	private ArrayList<Integer> Stack;
	private byte[] FloorMinMax = new byte[3];
	private byte DungeonNumber;
	private String[][][] Space;
	private boolean[] FloorMusicCheck;
	private String[] OldSel;
	private String ReturnClass = "";
	private String[] FloorMusic;
	private String Music;
	private String Flag;
	private boolean PartyStatus;
	private boolean StatusItem = false;
	private boolean ChangePc = false;
	private boolean[] Light;
	private byte NextX;
	private byte NextY;
	private byte NextFloor;
	private byte Pt;
	private byte PreX;
	private byte PreY;
	private int[] MenuData;
	private int Dvision;
	
	
	/**
	 * Dispatches one UI event of the form "mode,sel,sel2,sel3". Two fields are enough, but once a
	 * third is present the fourth must be too, or ary[3] throws. Many branches re-enter this
	 * method with a built event string instead of returning to the panel.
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
			partyLocation();
		}
		
		
		//★ダンジョンモードなど
		//▽階段
		if (mode.equals("STAIRS")) {
			if (sel == 0) {
				// Highest usable floor index. When the floor range runs from below zero to above
				// it, one index is dropped: min -3 and max 2 give 5 - 1 = 4, so indices 0..4 are
				// valid.
				int check = FloorMinMax[1] - FloorMinMax[0];
				if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) check--;
				
				// A destination outside 0..check leaves the dungeon instead of changing floor.
				if (NextFloor < 0 || NextFloor > check) {
					returnGround();
				}else{
					//呪文の光効果クリア
					if (Dvision == 1001 || Dvision == -1001) {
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
					
					String toMusic;
					P.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", NextFloor));
					if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", NextFloor)) {
						toMusic = Gm.DUNGEON.getValueStr("floorMusic", NextFloor);
					}else{
						toMusic = Gm.DUNGEON.getValueStr("music");
					}
					// Playback is restarted only when the track differs, so an unchanged floor
					// theme keeps playing.
					if (!toMusic.equals(Gm.SOUND.getValueStr("bgmNow"))) {
						Gm.SOUND.bgmPlay(toMusic);
					}
					
					//階段でのワープフラグ
					PreX = NextX;
					PreY = NextY;
					Gm.PARTY[Pt].setValue("x", NextX);
					Gm.PARTY[Pt].setValue("y", NextY);
					Gm.PARTY[Pt].setValue("floor", NextFloor);
					
					// The save happens after the new position is written, so it records the
					// destination floor.
					Gm.save("The floor is moved");
					
					Gm.EH.setFlag("warp", true);
					Gm.EH.setFlag("keyNot", true);
				}
			}
		}
		
		//▽エレベーター
		else if (mode.equals("ELEVATOR")) {
			// eData[0] is skipped. Destination sel is eData[sel+1], written as "floor,x,y", so sel
			// 0 reads eData[1].
			String[] eData = Space[Dfloor][Dx][Dy].split("<>");
			String[] ary2 = eData[sel+1].split(",");
			int f = Integer.parseInt(ary2[0]);
			
			//移動先のフロア範囲チェック
			int check = FloorMinMax[1] - FloorMinMax[0];
			if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) check--;
			if (f < 0 || f > check) {
				returnGround();
				return;
			}
			// Choosing the current floor only repositions the party. No music change, no flag
			// handling and no save happen.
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
			// x and y are parsed as bytes, so coordinates must fit in -128..127.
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
			// A cancel (any negative sel) or option 2 both end the camp. The music comes from the
			// cached FloorMusicCheck/FloorMusic/Music fields, not from Gm.DUNGEON.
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
				
				b = "campInspect";
				P.partySelectSet("dungeon", b, PreSel[0]);
				P.repaint();
			}else if (sel == 1) {
				int activePt = Gm.getActiveParty();
				// Reordering fewer than two members has no effect, so the camp menu is shown
				// again.
				if (Gm.PARTY[activePt].getMemberNum() < 2) {
					//キャンセル選択
					modeSet("camp", 0, false);
				}else{
					// Six slots, -1 meaning empty. Stack records the party position chosen for
					// each filled slot so the last choice can be undone.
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
									// The found state is written to both tables so the local copy
									// and Gm.Sd stay equal.
									SecretDoor[DungeonNumber][Dfloor][index] = true;
									Gm.Sd.SecretDoor[DungeonNumber][Dfloor][index] = true;
								}
							}else{
								index = -1;
							}
						}
						// A secret door without a valid index has no flag to set, so the wall
						// itself is turned into a plain door.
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
				// The -2 event returns to this menu through the sel < -1 branch, with the cursor
				// on row 0.
				b = mode + ",-2,0,0";
				P.set("keyInputWait", "dungeon<>" + b);
				P.repaint();
			}else if (sel == 1) {
				//▽扉を開ける
				
				int r = -1;
				// r encodes the outcome: -1 no door, -2 nothing to open, and 0 or more is the
				// party that starts picking. An unrecognised wall code keeps -1.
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
							if (index < 0) index = 0;
							wAry[1] = String.valueOf(index);
							
							// The cursor starts on the member with the highest pick probability
							// for this difficulty.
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
						// party is negative for PCs in no party. Only members of other parties
						// standing on exactly the same dungeon, floor, x and y are collected.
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
						// Stack is emptied into SortData in order, so a list row maps directly to
						// a PC number.
						while (Stack.size() > 0) {
							SortData[c] = Stack.get(0);
							Stack.remove(0);
							onamaeAry[c] = Gm.PC[SortData[c]].nameListStr(false);
							b += ("<br>" + onamaeAry[c]);
							c++;
						}
						// The text is padded to 16 lines, and a leading "<br>" is removed when it
						// is stored in OldSel[0].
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

					b = mode + "," + index + ",0,0";
					Gm.EH.sleepWait("dungeon", b, 500);
					P.repaint();
				}
			}else if (sel == 3) {
				//▽非戦闘ＰＣを外す
				int activePt = Gm.getActiveParty();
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
				// More than five members means the party is full at six.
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
					index = Gm.PC[pc].getValue("party");
					Gm.PARTY[index].deleteMember(pc);
					Gm.PARTY[activePt].addMember(pc);
					
					index = 0;
					if (Gm.Dd.FindDoor) index++;
					if (Gm.Dd.PickDoor) index++;
					
					// With one candidate left the menu returns. Otherwise the search is re-entered
					// through its menu row. PreSel[4] is still 3, so the list is rebuilt at once
					// without the dot animation, and the cursor is pulled back if the last row was
					// taken.
					if (SortData.length == 1) {
						modeSet("subMenu", index, false);
					}else{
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
				// PreSel[1] of 0 means no target party yet. The first removal claims a party and
				// stores its index + 1, and later removals in this visit join that same party. The
				// new party copies dungeon, floor, x, y and direction so it stands where the
				// active party is.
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
				
				// memberNum was read before the deletion, so this pulls the cursor back when the
				// last row was removed.
				if (PreSel[0] >= memberNum - 1) PreSel[0]--;
				
				//パーティに残っている人数のチェック
				n = Gm.PARTY[activePt].getMemberNum();
				
				index = 1;
				if (Gm.Dd.FindDoor) index++;
				if (Gm.Dd.PickDoor) index++;
				
				// The party cannot be reduced below one member, so with one left the menu is shown
				// instead of the list.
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
				// This branch is reached only through the picking list opened after the door index
				// was checked to be 0..63, so wAry[2] is used unchecked below.
				String[] wAry = FrontWall.split(",");
				
				index = Integer.parseInt(wAry[1]) + Gm.PARTY[activePt].getValue("lockedDoor");
				if (index < 0) index = 0;
				wAry[1] = String.valueOf(index);
				
				// The probability formula is a text expression in which "trap.lv" is replaced by
				// the adjusted difficulty. The result c is a percentage.
				b = Gm.replaceStr(Gm.PICK_DOOR_PROB, "trap\\.lv", wAry[1]);
				c = Gm.pcCalculation(b, Gm.PARTY[activePt].getMember(sel));

				if (Gm.DEBUG && Gm.FRAME.DebugView) {
					System.out.println("pick rate: " + c + "%");
				}
				
				// A rate of 0 is reported as too hard without rolling.
				if (c == 0) {
					b = Gm.DEFAULT_MESAGE.get("TOO_HARD");
				}else if (c >= Gm.dice(1, 100)) {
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
			P.clear("textAll");
			
			b = Gm.DEFAULT_MESAGE.get("CAMP_REORDER");
			b += "<>center<>1<>-1";
			P.set("text", b);
			
			// Lists all six slots, numbering them from 1. Names and empty slots are padded to 20
			// characters.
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
				for (int i = 0; i < n; i++) {
					// A member already placed in a slot is not added again, and only the cursor
					// moves on.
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
					SortData[c] = Gm.PARTY[activePt].getMember(PreSel[0]);
					// Stack holds the party position, not the PC number, so undo can put the
					// cursor back on that member.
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
					// Move the cursor to the next member not yet placed, wrapping at n. It tries
					// at most six positions, matching the party size limit.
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
				// Cancel with nothing placed leaves the reorder. Otherwise the last filled slot is
				// emptied and the cursor returns to the member taken from Stack.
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
			
			// Rows outside ComData are treated as command 6, which leaves the menu.
			if (sel > -1 && sel < ComData.length) {
				SelCom = ComData[sel];
			}else{
				SelCom = 6;
			}
			// In training the SelPc value counts PCs over the whole roster. Elsewhere it is a
			// party position.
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
				int itemNum = pc.getItemNum();
				boolean flg = Gm.CLASS_IDENTIFY[pc.getValue("pcClass")];
				// Item commands are pushed in reverse and popped below, so ComData2 runs from the
				// lowest code up. With items, identify and use available it becomes 2,3,4,5,6,7.
				// Sort (6) needs two or more items. Identify (5) needs a class that can identify
				// and state 0. Use (2) needs the dungeon, a cell other than "c,1"/"c,2", and state
				// 0. Otherwise inspect (1) appears only when HELP_COMMENT is on.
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
				// On return from an item screen, the item cursor is reset only if the inspected PC
				// changed.
				if (StatusItem) {
					if (ChangePc) {
						PreSel[1] = 0;
					}
					ChangePc = false;
					StatusItem = false;
				}
				// The previous row is kept only if it still holds the same command, recorded in
				// PreSel[2]. A command list that has shrunk moves the cursor to row 0.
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
				// Gold from every member is pooled into the inspected PC, and the others are set
				// to 0. A long is used so the total does not overflow int.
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
			
			if (sel > -1 && sel < ComData.length) {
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
					// The trade partner defaults to the next member, wrapping to the first. The
					// cursor starts on the last item, or 0 if there are none.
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
				// SortData keeps the item id for identified items and -1 for unknown ones, so the
				// help links show nothing for items not yet identified. j ends as 1 only when
				// every item is identified.
				SortData = new int[selectMsg.length];
				b = "";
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
							if (SortData[PreSel[3]] != -1) break;
							PreSel[3]++;
							if (PreSel[3] >= SortData.length) PreSel[3] = 0;
						}
					}
				}
				int slotNum = Gm.CLASS_ITEM[pc.getValue("pcClass")];
				// The list is padded to the class's slot count so the box keeps its height.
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
			
			if (sel < 0) {
				StatusItem = true;
				modeSet("campInspectMenu", PreSel[0], false);
			}else{
				m = Gm.PARTY[Gm.getActiveParty()].getMember(sel2);
				PcModel pc2 = Gm.PC[m];
				
				//交換
				if (sel3 == 0) {
					// sel3 selects the side being taken from: 0 is the inspected PC and 1 is the
					// partner. Items with equip of 1 or more never move.
					index = pc1.getValue("item", sel);
					if (index > -1 && pc1.getValue("equip", sel) < 1) {
						// When putItem(-1, 0) returns true the item is appended to the receiver.
						// Otherwise it is swapped with the receiver's slot that tradePossibleItem
						// reports, and nothing happens if that is -1.
						if (pc2.putItem(-1, 0)) {
							pc2.putItem(index, pc1.getValue("itemDecided", sel));
							pc1.deleteItem(sel);
							n = pc1.getItemNum();
							j = pc2.getItemNum();
							// When the giving side is emptied, the cursor switches sides to the
							// receiver's last item.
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
			
			// -2 is the first entry, with the cursor on slot 0. Other negative values undo the
			// last pick.
			if (sel == -2) {
				j = 0;
			}else if (sel >= 0) {
				//選択枝に足していく
				n = Stack.size();
				c = 1;
				// Stack lists item slots in their new order, and choosing a slot twice is ignored.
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
				// The order is complete when every slot is chosen. Item, equip and itemDecided are
				// all copied out first, because writing them back in place would overwrite slots
				// still to be read.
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
				j = sel;
				// The cursor moves to the next slot not yet chosen, wrapping. This cannot loop
				// forever because the order is known to be incomplete.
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
				// Undo with nothing chosen leaves the sort. Otherwise the cursor returns to the
				// slot just removed.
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
					// An empty USE string is replaced so the check below still finds no "</>".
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
					index = pc.getValue("equip", sel);
					// equip 1 is equipped and other positive values are cursed. Neither can be
					// dropped.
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
						// Dropping the last item leaves the item menu. Otherwise the cursor is
						// clamped to the new end.
						if (itemNum < 1) {
							StatusItem = true;
							modeSet("campInspectMenu", PreSel[0], false);
						}else{
							if (PreSel[3] >= itemNum) PreSel[3] = itemNum - 1;
							b = "campInspectItem," + PreSel[1] + ",0,0";
							selectAction(b);
						}
					}
				}else if (ComData2[PreSel[1]] == 5) {
					if (pc.getValue("itemDecided", sel) != 1) {
						int itemId = pc.getValue("item", sel);
						ItemModel item = Gm.ITEM[itemId];
						c = Gm.pcCalculation(Gm.IDENTIFY_PROB, pcNum, itemId);
						index = 0;

						if (Gm.DEBUG && Gm.FRAME.DebugView) {
							System.out.println("identify rate: " + c + "%");
						}
						
						// On success the list text is rebuilt so the item shows its identified
						// name, and the cursor moves to the next slot, wrapping.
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
							
							// A failed identify first rolls curse evasion. Failing that, a
							// class-restricted item carrying an alignment or sex curse condition
							// is force-equipped as cursed (equip 2), unless IDENTIFY_NOT_CURSED is
							// set. Anything else frightens the PC instead.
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
								// A frightened PC has state 1 and so loses the identify command.
								// index marks this so the return goes to the inspect menu.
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
						// Identifying continues only while unidentified items remain and the PC
						// was not frightened.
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
			
			if (Gm.ITEM_EQUIP_LIST.length == 0) {
				modeSet("campInspectMenu", PreSel[0], false);
			}else if (sel < -1) {
				// PreSel[3] steps through ITEM_EQUIP_LIST one kind at a time. Once past its end,
				// the special-ability items are offered instead.
				if (PreSel[3] < Gm.ITEM_EQUIP_LIST.length) {
					String equipMsg = Gm.DEFAULT_MESAGE.get("EQUIP_SELECT");
					byte kind = Gm.ITEM_EQUIP_LIST[PreSel[3]];
					//両手武器を装備しているときは盾の選択を飛ばす
					if (kind == 2 && pc.kindEquipedCheck(0)) {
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
				// A cursed item of this kind cannot be swapped or removed. The message is shown
				// and the step advances. A cancel is drawn on the last row.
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
							// The old item of this kind is unequipped before the new one gets 1,
							// or 2 when cursed.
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
							// An item the PC cannot equip leaves the same kind open with the
							// cursor on it.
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
			// Each special-ability item waits at the head of Stack and is asked about once. Yes
			// (0) invokes it, no or cancel skips it, and in both cases it is removed.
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
				
				// The cursor starts on No.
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
				// The second "<*>" field of the event data is the gold amount. A member who cannot
				// pay counts as a refusal, and no gold is taken.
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
				SelPc = Gm.PARTY[Pt].getMember(sel);
				PcModel pc = Gm.PC[SelPc];
				
				//非装備アイテムが無いか調べる
				n = pc.getItemNum();
				// c counts unequipped items. A member with none is asked for again.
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
							// SortResult maps a list row back to the real item slot, because
							// equipped items are left out. SortData uses -1 for unidentified items
							// so their help links stay hidden.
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
				// A matching item is consumed. SelMember becomes the giver's position in the
				// active party.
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
}
