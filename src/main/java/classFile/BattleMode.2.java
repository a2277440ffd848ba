package classFile;

import java.util.ArrayList;

//戦闘を行う

public class BattleMode {

	private GameMode Gm;			//GameModeインスタンス
	private boolean BattleMode=false;	//戦闘中か否か
	private boolean FrontHide;
	private int[][] Monster;	//戦闘に出現しているモンスター
	private int[] MonsterNum;	//各モンスターの現在の数
	private int[] SetMonster;
	private int TurnNum;	//現在のターン数
	private PartyModel Party;		//プレイヤーのパーティ管理インスタンス

	private void monsterActionSet(int i,int j){
		//戦闘時のモンスターの行動を設定する(i,j:モンスターの種類、出現位置)
		int monsNum=Monster[i][j];
		MonsterModel Mons=Gm.MONSTER[monsNum];
		MonsterDataModel MonsInfo=Gm.MONSTER_DATA[SetMonster[i]];
		boolean[] actCan=new boolean[5];
		int actCanNum=actCan.length;
		for(int k=0;k<actCanNum;k++) actCan[k]=false;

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

				if(Gm.PC[mem].getValue("state")<=3
				   && !Gm.PC[mem].getValueBoolean("hide")
				){
					//狙われていないキャラの場合
					if(i<2){
						//1,2列目の場合
						if(Party.frontRankCheck(k)){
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
				attackTarget=IntTemp.get(Gm.dice(1,IntTemp.size())-1);
				if(!MonsInfo.ATTACK_ADD.equals("") || MonsInfo.POISON>0 || MonsInfo.DRAIN>0) actCan[1]=true;
			}
		}
		if(MonsInfo.BREATH>0 && Mons.getValue("noBreath")==0) actCan[2]=true;
		//スペル使用が可能か
		String spellSpace=Gm.DUNGEON.getNowSpace();
		// Silence or noBreath blocks spells, turn 0 allows them only with SPELL_CAN_BE_USED, and
		// spaces "c,0" and "c,2" seal them.
		if(Mons.getValue("silence")==0 && Mons.getValue("noBreath")==0
			&& (TurnNum>0 || Gm.SPELL_CAN_BE_USED)
			&& !spellSpace.equals("c,0") && !spellSpace.equals("c,2")	//空間封鎖
		){
			for(int k=0;k<10;k++){
				// spellSpace is reused to hold each list in turn. Slot k of spell[] is filled from
				// the k-th list: 0 attack, 1 support, 2 to 9 from SPELL_HEAL2[0..7].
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
					String[] spellSplit=spellSpace.split("<>");
					ArrayList<Integer> IntTemp=new ArrayList<Integer>();
					for(int l=0;l<spellSplit.length;l++){
						String[] Spell2=spellSplit[l].split(",");
						int spellNum3=Spell2.length;
						for(int m=0;m<spellNum3;m++){
							//スペル番号:種類*100+レベル*10+番号
							int typeTemp=Integer.parseInt(Spell2[m]);
							// A spell code is type*100+level*10+number. For example, 123 is type
							// 1, level 2, number 3. It counts only if the monster's SPELL level
							// for that type exceeds the level and MP for that type and level
							// remains.
							int spellType=typeTemp/100,spellLVtemp=typeTemp%100,spellLV=spellLVtemp/10,spellNum4=spellLVtemp%10;
							int mpNum2=Mons.getValue("mp",spellType,spellLV);
							if(MonsInfo.SPELL[spellType]>spellLV && mpNum2>0) IntTemp.add(Integer.parseInt(Spell2[m]));
						}
						// Groups are separated by "<>". The first group holding any usable spell
						// is the only one offered, so earlier groups take priority.
						if(IntTemp.size()>0) break;
					}
					int intNum2=IntTemp.size();
					if(intNum2>0) spell[k]=IntTemp.get(Gm.dice(1,intNum2)-1);
				}
			}
		}
		actCan[3]=true;
		int limitCall=(int)Math.floor(6.0);
		// Calling is allowed only while this row holds at most 6 monsters.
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
		if(MonsInfo.ACTION_PATTERN.equals("")) Pattern=new String[]{"Normal"};
		else Pattern=MonsInfo.ACTION_PATTERN.split("<->");
		if(actKind==-1 && Pattern[0].equals("Heal")){
			if(spell[2]>-1 && !Mons.getValueBoolean("getHeal",0)){
				//自己回復を一度だけ試行
				int Hp=Mons.getValue("hp"),HpMax=Mons.getValue("hpMax");
				// Integer division: with HpMax 30, hp below 7 rolls 75% and hp below 15 rolls 50%.
				if(Hp<HpMax/4){
					if(75>=Gm.dice(1,100)) actKind=3;
				}
				else if(Hp<HpMax/2){
					if(50>=Gm.dice(1,100)) actKind=3;
				}

				if(actKind==3){
					object=spell[2];
					// Self-target encoding is i*10+j+20, e.g. row 1, position 3 gives 33. Monster
					// groups are encoded as index+10 and party members as their party index.
					objectKind=i*10+j+20;
					// The getHeal flag limits the self-heal attempt to once per monster.
					Mons.setValueBoolean("getHeal",0,true);
				}
			}

			if(actKind==-1){
				String hName=healSpellCheck();
				int hTarget=-1;

				// Heal checks run in a fixed order and the first successful roll wins. hName
				// digits 0 and 1 use spell[2], 2 to 5 use spell[4] to spell[7], 6 uses spell[3],
				// and 7 and 8 use spell[8] and spell[9].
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
			}
		}
		if(actKind==-1 && (Pattern[0].equals("Normal") || Pattern[0].equals("Heal"))){
			ArrayList<Integer> IntTemp=new ArrayList<Integer>();
			if(spell[0]>-1 || spell[1]>-1){
				IntTemp.add(3);
				// When spells exist, 3 is always a candidate. A plain attack is certain only with
				// an added effect, otherwise 20%.
				if(actCan[1]) IntTemp.add(0);
				else if(actCan[0] && Gm.dice(1,100)<=20) IntTemp.add(0);
			}
			else{
				if(actCan[0]) IntTemp.add(0);
				else IntTemp.add(2);
			}
			if(actCan[2]){
				// hpMax/2 is integer division before ceil, so hpMax 7 compares hp against 3.
				if(Mons.getValue("hp")>Math.ceil(Mons.getValue("hpMax")/2)) IntTemp.add(1);
				else if(Gm.dice(1,100)<=20) IntTemp.add(1);
			}
			if(actCan[4]){
				if(Mons.getValue("level")>=Party.averageLevel(2)*2){
					// With MonsterNum[i] at 4, the chance is 12-4=8% for a monster of at least
					// twice the party's average level, otherwise 90-20=70%.
					int callProb=2*(int)Math.floor(6.0)-MonsterNum[i];
					if(Gm.dice(1,100)<=callProb) IntTemp.add(5);
				}
				else{
					int callProb=15*(int)Math.floor(6.0)-5*MonsterNum[i];
					if(Gm.dice(1,100)<=callProb) IntTemp.add(5);
				}
			}
			// Positions at or past FRONT_RANK_NUM take action 2 with a chance of 2*j percent, e.g.
			// 10% at j=5, and then skip the weighted list.
			if(actCan[3] && j>=Gm.FRONT_RANK_NUM && Gm.dice(1,100)<=2*j){
				actKind=2;
			}
			else{
				int intNum2=IntTemp.size();
				if(intNum2>0) actKind=IntTemp.get(Gm.dice(1,intNum2)-1);
			}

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
		if(!Pattern[0].equals("Normal") && !Pattern[0].equals("Heal")){
			// A custom pattern discards the run decision made above. Entries are
			// "probability,kind[,spell codes]", tried in order, and the first one that sets
			// actKind wins.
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
							int spellKindNum=Pat2.length-2;

							int[] spellTemp=new int[spellKindNum];
							for(int l=2;l<Pat2.length;l++){
								spellTemp[l-2]=Integer.parseInt(Pat2[l]);
							}
							// A first spell code of -1 skips this pattern entry.
							if(spellTemp[0]==-1) continue;

							ArrayList<Integer> IntTemp=new ArrayList<Integer>();
							int spaNum=spellTemp.length;
							for(int l=0;l<spaNum;l++){
								// Codes outside 0 to 499, or outside the SPELL table bounds, are
								// ignored.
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
			// Worked example: object 123 gives spellLV 3, spellNum 2 and spellType 1, so
			// SPELL_EFFECT is read at [1][2][3]. Each index is then clamped into its table bound.
			int spellType=(((object-spellLV)/10)-spellNum)/10;
			if(spellType>=Gm.SPELL_KIND) spellType=Gm.SPELL_KIND-1;
			if(spellNum>=Gm.SPELL_LVMAX) spellNum=Gm.SPELL_LVMAX-1;
			if(spellLV>=6) spellLV=5;
			//対象探索
			String effectStr=Gm.SPELL_EFFECT[spellType][spellNum][spellLV];
			effectStr=Gm.spellEffectReplace(effectStr,0);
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
			// With no whole-side marker, Range comes from the second field of the first "<>" entry
			// whose range is 1, 4 or 6, otherwise from the last entry. Entries without a comma
			// count as range 0.
			if(Range==0){
				//レンジ救出
				int effectNum=effectSplit.length;
				for(int k=0;k<effectNum;k++){
					String[] Effect1;
					if(effectSplit[k].indexOf(",")<0) Effect1=new String[]{"-1","0"};
					else Effect1=effectSplit[k].split(",");

					Range=Integer.parseInt(Effect1[1]);
					if(Range==1 || Range==4 || Range==6) break;
				}
			}

			ArrayList<Integer> IntTemp=new ArrayList<Integer>();
			// Only ranges 1, 3 and 4 pick a target. Other ranges, including -1, leave objectKind
			// at -1.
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

		// Action slot 0 holds the kind, slot 1 the spell code and slot 2 the target. Only kinds 0
		// and 3 fill the target.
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
}
