package classFile;

import java.util.ArrayList;

public class BattleMode{
	private GameMode Gm;		//ゲームモード

	private boolean BattleMode = false;//モード(true：戦闘中／false：逃げようとした)

	private byte Pc;		//キャラ番号
	private int[][] Monster;	//0:最大4グループ/1:モンスター(最大9種類)
	private int[] MonsterNum;	//0～3グループ
	private int[] SetMonster;	//グループごとのモンスター基本データ番号

	private int Mon;		//モンスターNo
	private int TurnCount;		//ターンカウント
	private int TargetCount;	//ターン部分カウント
	private int TargetCount2;	//ターン部分カウント

	private String Effect;		//効果内容
	private PartyModel Party;	//パーティ

	/**
	 * モンスター行動処理
	 */
	private void monsterAction(){
		MainPanel mp = Gm.FRAME.MP;

		MonsterDataModel mdm = Gm.MONSTER_DATA[SetMonster[Mon]];//モンスター基本データ
		// Monster[group][slot] holds an index into Gm.MONSTER. A negative entry is an empty slot,
		// as the call-for-help search below relies on.
		int m = Monster[Mon][Pc];		//モンスターNo
		// Packs group and slot into one caster code, e.g. group 2, slot 3 gives 23. Spell results
		// decode targets below 40 the same way, and codes 40 to 49 are party positions.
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
				int pcNum = Party.getMember(p);
				PcModel pm = Gm.PC[pcNum];

				String dType = mdm.ATTACK_KIND;

				ArrayList<Integer> dataList = new ArrayList<Integer>();
				// Each digit 0 to 5 in ATTACK_KIND enables one attack style. An empty or
				// digit-free string falls back to style 0.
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
				// Picks a message variant, so keys such as FIGHT_STAB1 and FIGHT_STAB2 must exist.
				// Fire and the default use 1 to 3, and gnaw uses 1 to 4.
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

				// A target that cannot act or is parrying gets an adjusted armor value as a
				// literal. This has to run after the prefix rewrite, because it matches pc.ac.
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
				// Each of the AT attacks rolls separately against the percentage. A rate of 100 or
				// more always hits, and 0 or less never does.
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
				// A special effect is only tried when at least one attack landed.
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
					// Decapitation replaces the damage message and applies no rolled damage.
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
						// Reductions apply in this order: the non-move multiplier rounds down,
						// then the type defense halves and rounds up, e.g. 7 becomes 4.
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
							int drainLv = Gm.PC[pcNum].getValue("level");
							int baseLv = drainLv;		//ドレイン前のレベル
							drainLv -= mdm.DRAIN;		//レベル下げ
							// A drain that would drop the level below 1 turns into loss: state 6
							// with level, max HP and experience all zeroed.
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
							// The sleep count is taken as an absolute value and added to any
							// remaining count.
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

			if(TurnCount==0){//ブレス
				//ブレスメッセージの取得
				message = Gm.DEFAULT_MESAGE.get("BREATH_ON_PARTY");

				//文字列中の置き換え
				message = Gm.replaceStr(message,"\\[name\\]",getMonsterName(Mon));

				//戦闘結果部分へそれぞれの文を追加
				addTurnComment(message);

				TurnCount+=1;
				// For breath, TargetCount holds the party position being hit. nextTargetPc returns
				// a negative value once no target is left, which ends the turn.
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
				// Each breath-barrier charge cancels one whole breath hit.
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

					int formuDMG = Gm.monsterCalculation(formula,m);

					//属性抵抗チェック
					if(pm.getValueBoolean("resist", mdm.BREATH)){
						// Attribute resistance and the resist roll each halve the damage, rounding
						// up. When both apply, 15 becomes 8 and then 4.
						formuDMG = (int)Math.ceil(formuDMG / 2.0);

						if(Gm.DEBUG && Gm.FRAME.DebugView){
							System.out.println("["+Gm.PC[pcNum].getName()+"] resist by attribute");
						}
					}

					//耐性による軽減率判定
					formula = Gm.replaceStr(Gm.BREATH_RESIST_PROB,"my\\.","monster.");
					formula = Gm.replaceStr(formula,"target\\.","pc.");
					int brPlus = pm.getValue("brPlus");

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

				// Prefix markers are removed in order: <notCancel>, then <-> (the part before it
				// is kept), then <+> (one of 2 or 3 alternatives), then <*>. sb rebuilds the kept
				// prefixes in front of the remaining effect.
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
				if(Effect.indexOf("<+>")>-1){
					String[] str3 = Effect.split("<\\+>");
					if(str3.length==2){
						Effect = str3[Gm.dice(1,2)-1];
					}else{
						Effect = str3[Gm.dice(1,3)-1];
					}
				}
				if(Effect.indexOf("<*>")>-1){//＊効果。範囲からの転送
					eType = -1;
					String[] str3= Effect.split("<\\*>");
					// The roll covers indexes 1 to length-1, so the part before the first <*> is
					// never chosen.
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
				// The first "<>" entry whose type after the comma is 1, 4 or 6 decides the
				// targeting. An entry without a comma counts as type 0.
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

				tc = mm.getValue("action",2);

				// Silence is checked before MP, so a silenced monster reports notCast even when it
				// has no MP left.
				if(mm.getValue("silence")!=0){//沈黙チェック
					Effect = "notCast";
				}else if(mm.getValue("mp",spType,level)<1){//スペルが使えない場合
					Effect = "none";
				}else if(eType==1){//個人ターゲット
					// The chosen target goes in a different argument depending on whether the type
					// is 1 or is 4 or 6.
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

				TargetCount = 0;//ターンカウント
				TargetCount2 = 1;//ターンカウント
				// An empty result or annihilate ends the turn right away. Otherwise the following
				// calls show the result entries one at a time.
				if(!Effect.equals("") && !Effect.equals("annihilate")){
					TurnCount++;
				}else{
					TurnCount=-1;
				}
			}else{
				// The result has groups separated by <->. In each group, entry 0 is the target
				// code and entries from index 1 are "result,value" pairs. TargetCount picks the
				// group and TargetCount2 picks the entry.
				String[] str4 = Effect.split("<->");
				String[] str5 = str4[TargetCount].split("<>");
				String str2 = "";
				int tc = -1;
				if(str5[0].equals("notCast")){//詠唱不可
					str2 = Gm.DEFAULT_MESAGE.get("CAST_NO_SPEAK");
					// Because TurnCount is -1 here, the advance step below is skipped.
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
						// A damage entry followed by dead is merged into one message, and
						// TargetCount2 is advanced so the dead entry is not shown a second time.
						if(TargetCount2+1 < str5.length){
							if(str5[TargetCount2+1].equals("dead")){
								TargetCount2 ++;
								sb.append("<br>");
								sb.append(Gm.DEFAULT_MESAGE.get("KILLED"));
							}
						}

						str2 = sb.toString();
					}

					// Reached only for real results, because notCast and none are handled before
					// this point and are not numbers.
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
					// After the last entry of a group, display moves to the next group. The turn
					// ends when the groups run out or the next group is annihilate.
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

			// A fleeing monster leaves its group count and is set to 0 HP so that later checks
			// treat it as gone.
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
				// A group holds at most 9 monsters, so a full group never gets a new one.
				if(MonsterNum[Mon] < 9){
					formula = replaceAverageLv(Gm.CALL_PROB,2);
					int call = Gm.monsterCalculation(formula,m);
					if(call >= Gm.dice(1,100)){
						sRUSS = true;
						MonsterNum[Mon]++;
						int m2 = getNextMonster();
						int n = mm.getValue("silence");
						// The new monster is created from the group's base data and inherits the
						// caller's silence value.
						Gm.MONSTER[m2].create(SetMonster[Mon],n);

						// The new monster takes the first empty slot or the first slot whose
						// monster has no HP left.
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
}
