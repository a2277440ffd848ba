package classFile;

import java.util.ArrayList;

/**
 * Battle and post-battle chest flow, run as a chain of steps. Each step is a "name,number,x,y"
 * string passed to selectAction. Later steps are queued back through keyInputWait or sleepWait
 * strings of the form "battle<>name,number,0,0".
 */
public class BattleMode {
	private GameMode Gm;

	//boolean
	private boolean BattleMode = false;
	private boolean PartyStatus;
	private boolean[] Decided;
	private boolean[] DecidedChange;
	private boolean[] LineChange;

	//byte
	private byte HaveBoxProb;  //probability of a treasure chest
	private byte Floor, Start, Pc, PcNum;
	private byte TrapPc, Trap;
	/**
	 * Monster[group][slot] holds monster indexes, with nine slots per group; a negative value
	 * marks an empty slot.
	 */
	private int[][] Monster;
	/**
	 * MonsterNum counts the living monsters of each group and is decremented as they fall; an
	 * entry below 1 means that group is empty.
	 */
	private int[] MonsterNum,SetMonster;
	/**
	 * TurnCount is a step cursor whose meaning depends on the flow: a member or encoded monster
	 * position in healingEffect, or an effect step in turn processing. It is negative once the
	 * current action has nothing left to run.
	 */
	private int TurnCount, TargetCount, TargetCount2, Warp, TrapLv, Tmp, TrapInspect, StockNum;
	private long GetExp, GetGold;
	private String HaveItem, ReturnStr, PartyListStr, MonsterListStr, Bgm, BgmAlarm, Mode, Effect;
	private String[] StrAry;
	private String StrTmp;
	private PartyModel Party;
	private ArrayList<Integer> SelStack, PreSel, PreSel2, PrePc;
	private ArrayList<String> SelStr, TurnComment; 

	/**
	 * Entry point for every battle step. selectStrVal is "name,number" with optional x and y; when
	 * more than two fields are given, both x and y must be present. Most branches either return
	 * after handing off or fall through to the final repaint.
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
			// Start 1 is a friendly encounter, and 2 and 3 give one side a free round; any other
			// value starts the fight directly.
			if (Start == 1) {
				//Friendly start
				String mesTmp = Gm.DEFAULT_MESAGE.get("FRIENDLY_GROUP"), monsterName;
				// Decided[0] chooses between the two name forms of the first group's leading
				// monster.
				if (Decided[0]) monsterName = Gm.MONSTER[Monster[0][0]].getValueStr("name", 1);
				else monsterName = Gm.MONSTER[Monster[0][0]].getValueStr("name", 0);
				mesTmp = Gm.replaceStr(mesTmp, "\\[monster\\]", monsterName);
				StringBuffer mesBuf = new StringBuffer(mesTmp);
				mesBuf.append("<>center<>4<>-1");
				panel.set("text", mesBuf.toString());
				String[] selAry = {Gm.DEFAULT_MESAGE.get("BATTLE_SELECT_FIGHT") ,Gm.DEFAULT_MESAGE.get("FRIENDLY_LEAVE")};
				int cursor;
				// The cursor defaults to the leave option when checkAlignment returns 0, else to
				// fight.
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
				bgmStart();
				setMonsterList();
				Party.sortNoAction(PartyListStr);
				battle("command", 0);
				return;
			}

		} else if (selectStr.equals("healingEffect")) {	//Effect of healing
			// One call advances to the next member whose HP actually changes, shows that message
			// and re-queues itself. Continuous effects therefore resolve one message at a time.
			// count 9 is the boundary of the party phase.
			int comFlag = -1, heal = 0, pc = 0, count = 9;
			if (TurnCount < count) {
				int pNum = Party.getMemberNum();
				// The party phase resumes at member TurnCount + 1, so a pass that begins at the
				// first member needs TurnCount at -1. TurnCount is advanced before any continue,
				// so skipped members are not revisited.
				for (int i = TurnCount + 1; i < pNum; i++) {
					TurnCount++;
					pc = Party.getMember(i);
					//HP recovery
					heal = Gm.PC[pc].getValue("hpPlus");
					//Damage by continuous effect
					int length = Gm.PC[pc].getLength("cdTurn");
					// ii2 counts the entries examined and ii is the read position. ii advances
					// only when an entry is kept; after the four parallel lists drop an entry, the
					// same index is read again.
					for (int ii = 0, ii2 = 0; ii2 < length; ii2++) {
						String cdVal = Gm.PC[pc].getValueStr("cdValue", ii); //Calculation formula
						int dmg;
						if (cdVal.indexOf("pc2") > -1) dmg = Gm.pcCalculation(cdVal, -1, pc); //Monster operating
						else dmg = Gm.pcCalculation(cdVal, pc); //PC Operation
						// Each effect's damage is clamped to -9999..9999; negative damage heals.
						if (dmg < -9999) dmg = -9999;
						else if (dmg > 9999) dmg = 9999;
						int cdAttribute = Gm.PC[pc].getValue("cdAttribute", ii);
						//Resistance judgment
						if (Gm.PC[pc].getValueBoolean("resist", cdAttribute) && dmg > 0)dmg = (int)Math.ceil(dmg * Gm.SPELL_RESIST);
						//Resistance correction by parry
						int resist = Gm.PC[pc].getValue("srPlus");
						// Parry adds PARRY_RESIST to the save chance, with my. rewritten to pc.
						// for this member.
						if(Gm.PC[pc].getValue("action", 0) == 4) {
							//parry
							String sr = Gm.PARRY_RESIST;
							sr = Gm.replaceStr(sr, "my\\.", "pc.");
							resist += Gm.pcCalculation(sr, pc);
						}
						//Calculation of the possibility of reduction
						String cdResist = Gm.PC[pc].getValueStr("cdResist", ii);
						// The literal "plus" in the save formula is replaced by the member's total
						// resistance bonus.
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
						// A turn count of 0 ends the effect now. Negative counts are never
						// decremented, so such effects stay until removed elsewhere.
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
					// The total change (regeneration plus all continuous effects) is clamped to
					// -99999..99999.
					if (heal < -99999) heal = -99999;
					else if (heal > 99999) heal = 99999;
					// Members with state above 3 count as defeated here and no longer regenerate
					// or take damage.
					if (Gm.PC[pc].getValue("state") > 3 || heal == 0) continue;
					// At full HP a heal does nothing and the search moves on to the next member,
					// but damage still applies. comFlag: 0 healed to full, 1 partly healed, 2
					// damaged.
					if (Gm.PC[pc].getValue("hp") != Gm.PC[pc].getValue("hpMax")) {
						Gm.PC[pc].hpPlus(heal);
						if (Gm.PC[pc].getValue("hp") == Gm.PC[pc].getValue("hpMax")) comFlag = 0;
						else {
							if (heal > 0) comFlag = 1;
							else comFlag = 2;
						}
						break;
					} else if (heal < 0)  {
						Gm.PC[pc].hpPlus(heal);
						comFlag = 2;
						break;
					}
				}
				// comFlag -1 means the party phase found no change left.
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
					// With no party change, check for a wipe first. Otherwise TurnCount 9 makes
					// the monster phase below run in this same call.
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
				// Monster positions are encoded as 10 + group * 10 + slot, so TurnCount 23 is
				// group 1, slot 3. Slot 9 of each decade is skipped because a group has nine
				// slots. count stops after the last group.
				count = MonsterNum.length * 10 + 10;
				for (int i = TurnCount + 1; i < count; i++) {
					TurnCount++;
					warriorNum = i - 10;
					warrior = warriorNum % 10;
					group = warriorNum / 10;
					if (warrior >= 9) continue; //a group holds nine monsters
					monster = Monster[group][warrior];
					// Empty slots and monsters already at 0 HP are skipped.
					if (monster < 0 || Gm.MONSTER[monster].getValue("hp") < 1) continue;
					Gm.MONSTER[monster].healingEffect(false);
					int setMonster = Gm.MONSTER[monster].getValue("setMonster");
					// Base regeneration comes from the monster's data, plus its own bonus, minus
					// poison.
					heal = Gm.MONSTER_DATA[setMonster].HEALING;
					heal += Gm.MONSTER[monster].getValue("healPlus");
					heal += Gm.MONSTER[monster].getValue("poison") * -1; //Poison damage
					if (heal < -99999) heal = -99999;
					else if (heal > 99999) heal = 99999;
					//Damage by continuous Effect
					int length = Gm.MONSTER[monster].getLength("cdTurn");
					for (int ii = 0, ii2 = 0; ii2 < length; ii2++) {
						String cdVal = Gm.MONSTER[monster].getValueStr("cdValue", ii); //Calculation formula
						int dmg;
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
						// For monsters, action 2 marks parry.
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
					// INVINCIBILITY blocks net damage but not healing.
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
					// A monster killed by an ongoing effect still lowers its group's count and
					// adds its experience.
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
					// No monster changed either, so a win ends the battle; otherwise the next
					// turn's command input is prepared.
					int flag = battleEndCheck();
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
						// The image transition runs first and then dispatches toCommand2.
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
			// A cancelled choice replays the encounter prompt.
			if (selectNum < 0) {
				//There is no selection
				selectAction("start,0,0,0");
				return;
			} else if (selectNum == 0) {
				//Fight
				int memberNum = Party.getMemberNum();
				for (int i = 0; i < memberNum; i++) {
					int pc = Party.getMember(i);
					// When fighting a friendly group, members with state up to 1 and alignment 0
					// may turn to alignment 2; leaving in peace applies the reverse below. prob is
					// clamped to 0..100 before the roll.
					if (Gm.PC[pc].getValue("state") <= 1 && Gm.PC[pc].getValue("alignment") == 0) {
						int prob = Gm.pcCalculation(Gm.ALIGNMENT_PROB, pc);
						if (prob < 0) prob = 0;
						else if (prob > 100) prob = 100;
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.PC[pc].getName() + "] change alignment rate: " + prob + "%");
						if (prob >= Gm.dice(1, 100)) {
							Gm.PC[pc].setValue("alignment", 2);
							int itemNum = Gm.PC[pc].getItemNum();
							for (int ii = 0; ii < itemNum; ii++) {
								// A new alignment can make equipped items cursed for the wearer.
								// Those are switched to equip 2, then check recomputes the member.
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
				// Start 0 so that a later replay of "start" goes straight into the fight.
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
			// Steps 0 to 5 run one every 100 ms through sleepWait. Step 6 restores layers 0 and 1,
			// clears every layer from 2 on, releases the stopKey lock and continues with
			// ReturnStr.
			if (selectNum > 5) {
				for (int i = 0; i < 2; i++) {
					if (DecidedChange[i] || LineChange[i]) {
						if (DecidedChange[i]) panel.cgMozaic(i, 0);
						else panel.transparentLevel(i, 255);
						DecidedChange[i] = false;
						LineChange[i] = false;
					}
				}
				int length = panel.imageLength();
				for (int i = 2; i < length; i++) panel.cgClear(i);
				Gm.setValueBoolean("stopKey", false); //Release the key input lock
				selectAction(ReturnStr);
				return;
			}

			for (int i = 0; i < 2; i++) {
				if (DecidedChange[i]) {
					int mozaicLevel;
					// Mosaic goes 4, 8, 16. At step 3 it copies layer i + 2 into layer i, then
					// goes 16, 8, 4, so the picture swaps while fully pixelated.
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
					// Fade-in rises in steps of 35 from 45 to 220; the final step sets 255.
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
			// PreSel records each on-screen row chosen, and SelStack maps a row to its command
			// number. Command 9 or a cancel undoes the last committed member's action.
			PreSel.add(selectNum);
			int oldNum = -1;
			if (selectNum > -1) oldNum = SelStack.get(selectNum);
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

			// Commands 0, 2, 3 and 7 need a monster group. Action slot 2 stores the target as 10 +
			// group index.
			if (oldNum == 0 || oldNum == 2 || oldNum == 3 || oldNum == 7) {
				//commands that target a monster group
				StringBuffer mesTmp = new StringBuffer(SelStr.get(0));
				mesTmp.append("<>240<>6<>");
				mesTmp.append(String.valueOf(PreSel.get(0)));
				panel.set("text", mesTmp.toString());

				// With no second group, group 0 is chosen without asking.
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
						// The weapon range for the member's rank decides the selectable groups.
						// Range 4 limits the choice to the first group; otherwise two groups are
						// offered.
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
				// Only items whose USE string is "type</>effect" with type 0 or 2 are listed.
				// Items that must be equipped are listed only when equipCheck passes. PreSel2 maps
				// each listed row back to its inventory slot, and the first slot holding -1 ends
				// the scan.
				int num = Gm.PC[Pc].haveItemBattle();
				String[] selAry = new String[num];
				byte itemNum = Gm.CLASS_ITEM[Gm.PC[Pc].getValue("pcClass")];
				int[] selComment = new int[selAry.length];
				PreSel2 = new ArrayList<Integer>();
				StringBuffer bufTmp = new StringBuffer("");
				int v = 0;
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
				// Pads blank rows up to the class slot count so the list keeps a fixed height.
				for (int i = v; i < slot; i++) bufTmp.append("<br> ");
				SelStr.add(bufTmp.toString());
				if (Gm.HELP_COMMENT) panel.selLinkCommentSet("battleItem", selComment);
				// Reopens on the previously chosen item by translating its inventory slot back to
				// a row; stays on row 0 when none matches.
				int itemSelect = Gm.PC[Pc].getValue("action", 1);
				if (itemSelect < 0) itemSelect = 0;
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
				int prob = Gm.pcCalculation(sort, Pc, Monster[0][0]);
				// If no monster in any group can act, escape always succeeds.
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
				// The target is stored as 10 + chosen group.
				int oldStack = SelStack.get(PreSel.get(0));
				Gm.PC[Pc].setValue("action", 0, oldStack);
				Gm.PC[Pc].setValue("action", 2, selectNum + 10);
				battle("command", 0);
				return;
			} else {
				int oldStack = SelStack.get(PreSel.get(0));
				// For targeting commands, cancel returns to the command list on the same row; for
				// an item it reopens the item list.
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
			// PreSel2 turns the chosen row back into an inventory slot.
			int itemSlot = PreSel2.get(selectNum);
			Gm.PC[Pc].setValue("action", 1, itemSlot);
			int item = Gm.PC[Pc].getValue("item", itemSlot);
			String[] checkStr = Gm.ITEM[item].USE.split("</>");
			String effect = Gm.spellEffectReplace(checkStr[1], 1);
			// The effect string is narrowed in order: first the text after <notCancel>, then the
			// text after <->. Then <+> picks a variant, by sex when there are two and by alignment
			// otherwise.
			if (effect.indexOf("<notCancel>") > -1) effect = effect.split("<notCancel>")[1];
			if (effect.indexOf("<->") > -1) effect = effect.split("<->")[1];
			if (effect.indexOf("<+>") > -1) {
				String[] gsAry = effect.split("<\\+>");
				if (gsAry.length == 2) effect = gsAry[Gm.PC[Pc].getValue("sex")];
				else effect = gsAry[Gm.PC[Pc].getValue("alignment")];
			}
			int etFlag = 0;
			// With <*> alternatives present, no target is needed. Otherwise the first effect part
			// whose second comma field is 1 needs a party member, and 4 or 6 needs a monster
			// group; a part without a comma counts as 0.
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
				// Spreads several attacks on one group over its monsters. Groups are scanned from
				// 0 until the first empty one. Members attacking a group with command 0 or 2 and
				// groupAtNum below 2 get action slot 3 set round-robin, so three attackers on a
				// group of two get 0, 1, 0.
				for (int i = 0; i < 4 && MonsterNum[i] >= 1; i++) {
					ArrayList<Integer> bcAry = new ArrayList<Integer>();
					for (int ii = 0, pc, pcAction, charge, charge2; ii < memberNum; ii++) {
						pc = Party.getMember(ii);
						pcAction = Gm.PC[pc].getValue("action", 0);
						charge = Gm.PC[pc].getValue("action", 2) - 10;
						charge2  = Gm.PC[pc].getValue("groupAtNum");
						if ((pcAction == 0 || pcAction == 2) && charge == i) {
							if (charge2 < 2) bcAry.add(ii);
						}
					}
					// Nothing to spread with fewer than two attackers or a single monster.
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
			// A negative TurnCount means the current action is finished, so check for a wipe or a
			// win before the next actor.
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
				// PcNum -2 skips acting, -1 runs the monsters' action, and any other value a party
				// member's.
				if (PcNum != -2) {
					if (PcNum == -1) monsterAction();
					else pcAction();
				}
			}
			// A nonzero Warp means the action moved the party, so no turn message is queued.
			if (Warp == 0) {
				StringBuffer battleMesBuf = new StringBuffer(battleMessage());
				battleMesBuf.append("<>center<>-2<>-1");
				panel.set("text", battleMesBuf.toString());
				panel.set("keyInputWait", "battle<>turn,0,0,0");
			}

		} else if (selectStr.equals("win")) {
			panel.clear("textAll");
			// HaveItem is a comma list of item indexes. One is handed out per pass and the rest
			// are kept for the next "win" pass.
			if (!HaveItem.equals("")) {
				String[] talAry = HaveItem.split(",");
				int item = Integer.parseInt(talAry[0]);
				int putNum = Party.putItem(Gm.itemNumCheck(item), (Gm.ITEM_DECIDED)? 1: 0);
				// A negative putNum means nobody can carry the item; it is dropped and the next
				// one is tried.
				if (putNum <= -1) {
					//no one can carry the item
					HaveItem = "";
					selectAction("win,0,0,0");
					return ;
				}
				//obtaining item
				String mes = Gm.DEFAULT_MESAGE.get("FOUND_ITEM");
				// putNum is a party position and is turned into the member index.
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
			// HaveBoxProb is a percentage. It is set to 0 once the chest is resolved, so the next
			// "win" pass goes straight to gold.
			int prob = (int)HaveBoxProb;
			if (prob >= Gm.dice(1, 100)) {
				//set up of chest trap
				//set the party in the order of the declaration
				Party.sortNoAction(PartyListStr);
				TurnComment = new ArrayList<String>();
				String str = Gm.DUNGEON.getValueStr("boxTrap", Floor);
				String[] strAry = str.split("<>");
				// The floor's boxTrap value is "level<>trap,trap,...", and one trap is drawn from
				// that list.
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
			GetGold = GetGold / prob;
			// Zero gold after the split ends the battle without a gold message.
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
				// <notCancel> is kept in front of the chosen alternative; the alternative's index
				// comes from SelStack.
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
				// TurnCount restarts at 1 when the effect returned a result to continue with. An
				// empty result or "annihilate" sets -1, so the action ends.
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
			// The row is converted to a chest command number; cancel or 5 leaves the chest.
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
				// boxTrapMember receives the formula with trap.lv filled in, and its result is
				// passed to the party selection as Tmp.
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

			TrapPc = (byte)selectNum;
			int pc = Party.getMember(TrapPc);
			// A member who cannot act sends the flow back to the same chest command.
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
				// trapInspect -2 means this member has not inspected this chest. The result, right
				// or wrong, is cached, so repeated inspection gives the same answer.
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
				// The trap list opens on the last inspected trap, or on the first when there was
				// none.
				if (TrapInspect > -1) trap = TrapInspect; //result of an earlier inspection
				else trap = 0; //first trap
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

			// The chosen trap name must match. A match rolls to disarm and a miss sets the trap
			// off. A chest with no trap opens whatever was chosen.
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
			// boxSpell returns -1 when no spell is usable. boxItem below returns the count of
			// usable trap items, 0 for none, and that count sizes the list.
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
			for (int i = 0, v = 0, v2; i < slot; i++) {
				v2 = Gm.PC[pc].getValue("item", i);
				if (v2 < 0) break;
				else {
					if (!Gm.ITEM[v2].USE_EQUIP ||
							Gm.ITEM[v2].equipCheck(Gm.PC[pc])) {
						String[] check = Gm.ITEM[v2].USE.split("</>");
						// Only items of USE type 3 are offered at a chest.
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
			// The effect is read before the breakage roll, so a breaking item still takes effect.
			StrTmp = Gm.spellEffectReplace(useAry[1], 1);
			/***************************************************
			 Item breakage processing
			 ***************************************************/
			int prob = Gm.ITEM[item].BREAK_PROB;
			if (prob >= Gm.dice(1, 100)) {
				//breakable
				int breakItem = Gm.ITEM[item].BROKEN_ITEM;
				// BROKEN_ITEM -1 removes the item. Otherwise the item becomes that item,
				// unequipped, with its identified state set from ITEM_DECIDED.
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
				// Spell inspection keeps its own cache in trapSpell, separate from trapInspect.
				// strAry[2] is the success formula.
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
			// TRAP_EFFECT is "effect<++>target,probability<++>sound". target 0 hits no member, 1
			// the member at the chest, and anything else the whole party.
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
				trapAry = effect.split("<\\+>");
				// The effect may hold <+> variants, three split by alignment or two by sex. With
				// no member to choose by, the middle of three is used.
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
						// Effect keeps the first nonempty result, which decides the teleport,
						// return or alarm handling.
						if (Effect.equals("") && !result.equals("")) Effect = result;
					}
				}
			}
			// For teleport and return, the trap sound is played in trapWork2 instead.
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
			// Teleport and return still hand out the chest items and gold before moving the party.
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
					// Stops at the first item nobody can carry.
					checkedNum = Party.putItem(Integer.parseInt(strAry[i]), decided);
					if (checkedNum < 0) break;
				}
				//getting GOLD
				GetGold = (long) Gm.strCalculation(Gm.DUNGEON.getValueStr("boxGold", Floor));
				int prob = Party.possibleToAction();
				// Gold is only split when someone can act.
				if (prob > 0) {
					GetGold = GetGold / prob;
					for (int i = 0, length = Party.getMemberNum(), pc; i < length; i++) {
						pc = Party.getMember(i);
						if (Gm.PC[pc].possibleToAction()) Gm.PC[pc].setValueLong("gold", Gm.PC[pc].getValueLong("gold") + GetGold);
					}
				}
				if (Effect.indexOf("teleport") > -1) {
					// The teleport result is comma separated. Field 1 "0" allows floors from 0 up
					// to, but not including, floorMinMax value 2; otherwise only the current floor
					// is allowed. Field 3 "1" allows any space; otherwise only spaces marked
					// checked by getCheckedSpace. Spaces starting with 'b' are never targets.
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
					// Despite the start2/end2 names, ii runs over the width (x) and iii over the
					// height (y).
					end2 = Gm.DUNGEON.getValue("width");
					start2 = Gm.DUNGEON.getValue("height");
					int dungeonNumber = Party.getValue("dungeonNumber");
					for (int i = start1; i < end1; i++) {
						for (int ii = 0; ii < end2; ii++) {
							for (int iii = 0; iii < start2; iii++) {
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



	public void keyPress(String key) {
		MainPanel panel = Gm.FRAME.MP;
		// Only the victory message screen reacts to keys; any confirm or cancel key continues the
		// victory flow.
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

	public void setValue(String valOne, int valTwo, int setNum) {
		// Sets a group's living count; other names are ignored.
		if (valOne.equals("monsterNum")) MonsterNum[valTwo] = setNum;
	}

	public void setValueLong(String setModeTmp, long setNumLong) {
		if (setModeTmp.equals("getExp")) GetExp = setNumLong;
	}	

	public void setValueStr(String setModeStr, String setStrTmp) {
		if (setModeStr.equals("strTmp")) StrTmp = setStrTmp;
	}	

	/**
	 * These accessors yield 0, "" or false for unknown names. "preSel" returns the last recorded
	 * row and needs at least one entry.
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
		BattleMode = false;
	}

}
