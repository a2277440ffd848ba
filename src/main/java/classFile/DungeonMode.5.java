package classFile;

import javax.swing.JTextField;

public class DungeonMode {
	
	private GameMode Gm;
	
	private byte Width,Height;
	private byte[] FloorMinMax=new byte[3];//最小・最大階,最大階数
	private String[][][] Space;
	
	private String Mode;
	private String[] EncounterRate;
	private String[][] RoomGuardian;
	private String[] BattleMusic;
	private String Flag;
	private String[] EventAry;
	private boolean OtherDungeon=false;
	private boolean[] Light,CheckedMonsterRoom;
	private boolean ViewStatus;
	private boolean EventFlag,EventFlag2;
	private boolean[] NoFriendship;
	
	private byte Pt,Dfloor,Dx,Dy,PreX,PreY;
	
	private int[] SortData;
	private int Dvision,SelMember;
	private int[][][] MonsterRoom;

	/*=== イベント：選択処理 ===*/
	public void eventAction2(boolean success) {
		MainPanel MP=Gm.FRAME.MP;
		JTextField field=Gm.FRAME.TXT;
		MP.clear("textAll");
		if(success) {
			if(EventAry[2].equals("none")) {
				EventFlag=false;
				MP.repaint();
				return;
			}
			// EventAry is replaced here. From now on index 0 is the selection spec, and
			// eventAction3 reads indices 1 and 2 as the success and failure results.
			EventAry=EventAry[2].split("<\\+>");
		} else {
			if(EventAry[3].equals("none")) {
				EventFlag=false;
				MP.repaint();
				return;
			}
			EventAry=EventAry[3].split("<\\+>");
		}
		// Stays -1 unless a member is picked, so a type 5 effect aimed at "2" falls back to the
		// whole party.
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
			// Selection types other than 1 to 4 count as an immediate success.
			eventAction3(true);
		}
	}

	/*=== イベント：結果メッセージ ===*/
	public void eventAction3(boolean success) {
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
		// Layout after this split: [0] message, [1] alignment, [2] sound, [3] flag, [4] action.
		// "sound" and "flag" are placeholders that are skipped like "none".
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
		MainPanel MP=Gm.FRAME.MP;
		MP.clear("textAll");
		if(!EventAry[3].equals("none") && !EventAry[3].equals("flag")) {
			// "<++>" is the encoded form of "<>", for the same reason.
			Gm.controlFlag(Gm.replaceStr(EventAry[3],"<\\+\\+>","<>"));
		}
		EventFlag=false;
		EventFlag2=false;
		String[] action=EventAry[4].split(",");
		int type=Integer.parseInt(action[0]);
		if(type==1) {
			//アイテム入手
			int itemNo=Integer.parseInt(action[1]);
			// Negative item numbers fall back to item 0.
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
			// -1 means nobody could carry it. Otherwise holder is a party slot and is mapped to a
			// PC index.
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
			if(Gm.PARTY[Pt].getValue("floor")!=floor) {
				// Vision is reset only on a floor change. For 1001/-1001 vision and light are
				// cleared, and -1002 is set again if the new floor is lit. Otherwise 0 turns to
				// -1002 on a lit floor, and -1002 falls back to 0 only when the floor is dark and
				// no light is active.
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
			// Displayed floor number skips zero when the dungeon starts below ground. With
			// FloorMinMax[0]=-3, floor indices 0..3 show as -3, -2, -1, 1, because index 3 gives 0
			// and is bumped to 1. When FloorMinMax[0] is 0 or more, nothing is skipped.
			if(level>-1 && FloorMinMax[0]<0) {
				level++;
			}
			// A target outside the map or the floor count sends the party out of the dungeon.
			// Space[0][0][0] is marked "mid-air" when the displayed level is above 1, and "a"
			// otherwise, before warpOut runs.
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
			Gm.PARTY[Pt].setValue("floor",floor);
			Gm.PARTY[Pt].setValue("x",x);
			Gm.PARTY[Pt].setValue("y",y);
			// Keeps the previous position in step with the warp target.
			PreX=(byte)x;
			PreY=(byte)y;
			Gm.EH.setFlag("warp",true);
			Gm.EH.setFlag("keyNot",true);
		} else if(type==3) {
			//ダンジョンから戻る
			Mode="";
			Gm.EH.setFlag("returnDungeon",true);
			Gm.EH.setFlag("warp",true);
			Gm.EH.setFlag("keyNot",true);
		} else if(type==4) {
			//戦闘
			int friendRate;
			// "-1" and "-2" mean no fixed group, with friend rate 100 or 0. Any other value is
			// kept as the group, with rate 0.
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
			action[1]=Gm.replaceStr(action[1],"<2>","<\\+>");
			action[1]=Gm.replaceStr(action[1],"<3>","<\\*>");
			action[1]=Gm.spellEffectReplace(action[1],4);
			String result;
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
				// The lead-member branch ignores the level gate and always takes group 1 of three.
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
						// "level<->effect" gates the effect by PC level. Members below it get
						// "0,0".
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
					// Three groups are indexed by alignment and two by sex, so those values must
					// stay within 0..2 and 0..1.
					if(groupAry.length==3) {
						effectAry=groupAry[Gm.PC[member].getValue("alignment")].split("<\\*>");
					} else if(groupAry.length==2) {
						effectAry=groupAry[Gm.PC[member].getValue("sex")].split("<\\*>");
					} else {
						effectAry=groupAry[0].split("<\\*>");
					}
					if(rate>=Gm.dice(1,100)) {
						String effect=Gm.SPELL_EF.spellEffect(1,0,0,4,member,n,-1,effectAry[Gm.dice(1,effectAry.length)-1]);
						// Only the first non-empty effect result is kept, and it may start a
						// battle below.
						if(result.equals("")) {
							result=effect;
						}
					}
				}
			}
			if(!MP.getValueStr("partyStatus").equals("")) {
				Gm.PARTY[Pt].statusSet();
			}
			// No effect battle is started if the party has been wiped out.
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
				// The fourth argument is fixed true here, unlike the floor's NoFriendship used
				// elsewhere.
				Gm.BATTLE.encounter(resultAry[2],resultAry[3],friendRate,true,false,resultAry[5],"");
				return;
			}
			selectAction("eventOut,0,0,0");
		} else {
			if(type==6) {
				//条件付きメッセージ
				String[] conditions=EventAry[4].split("</>");
				int length=conditions.length;
				// After the leading field, entries come in triples: condition, message, alignment.
				// The first triple whose condition holds and whose message is neither empty nor
				// "none" is shown. Later ones are ignored.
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
				// Clamps into 0..DUNGEON_MAX-1. With DUNGEON_MAX=10, 12 becomes 9 and -3 becomes
				// 0.
				if(dungeonNo>=Gm.DUNGEON_MAX) {
					dungeonNo=Gm.DUNGEON_MAX-1;
				}
				if(dungeonNo<0) {
					dungeonNo=0;
				}
				if(Gm.PARTY[Pt].getValue("dungeonNumber")!=dungeonNo) {
					// Flag is applied on both sides of mapRead, so what it holds before and after
					// the load both reach controlFlag.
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
		int match=0;
		// Empty input always counts as failure. Answers start at index 1, since index 0 holds the
		// selection type "3". Both sides are converted to half-width before the exact comparison.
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
		boolean result=false;
		int random=1;
		int room=MonsterRoom[Dfloor][Dx][Dy];
		// An unchecked monster room replaces the random roll for this step. A checked room falls
		// through to the random check.
		if(room>-1 && !CheckedMonsterRoom[room]) {
			//玄室
			random=0;
			if(RoomGuardian[Dfloor][room].equals("")) {
				Gm.BATTLE.encounter("","",100,NoFriendship[Dfloor],false,BattleMusic[Dfloor],"");
			} else {
				// Guardian fields: [0] condition; [1] monster, [2] group, [3] music when it holds;
				// [4] to [6] the same when it does not; the optional [7] or [8] is the option.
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
			int averageLevel=Gm.PARTY[Pt].averageLevel(2);
			// "averageLv" in the floor's formula is replaced by the party's average level before
			// evaluation.
			String formula=Gm.replaceStr(rateStr,"averageLv",String.valueOf(averageLevel));
			int rate=(int)Gm.strCalculation(formula);
			// The rate is per mille. A formula giving 25 fires when a 1..1000 roll is at most 25,
			// and the debug line prints 2.5%.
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

}
