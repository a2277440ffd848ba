package classFile;

import java.util.ArrayList;

/* 戦闘処理 */
public class BattleMode
{

	private GameMode Gm;
	private boolean BattleMode = false;
	private boolean SelSpell;
	private byte Pc;
	/**
	 * Monster is indexed [group][slot] and holds indexes into Gm.MONSTER. A negative entry ends
	 * the group. MonsterNum counts the living monsters per group, and SetMonster maps a group to
	 * its MONSTER_DATA entry.
	 */
	private int[][] Monster;
	private int[] MonsterNum;
	private int[] SetMonster;
	/**
	 * TurnCount 0 starts the current PC's action and each later call runs one step. -1 means the
	 * action is finished. TargetCount and TargetCount2 hold the step position, and their meaning
	 * depends on the action.
	 */
	private int TurnCount;
	private int TargetCount;
	private int TargetCount2;
	private int Warp;
	private long GetExp;
	private String Effect;
	private String[] StrAry; //選択ボタンに出力する配列
	private PartyModel Party;
	private ArrayList<Integer> SelStack; //選択するパラメータのスタック

	private void pcAction()
	{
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
			// Formulas use my. and target. prefixes. Rewriting them to pc. and monster. lets
			// pcCalculation evaluate them for this PC against the first monster.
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
				// Breath 3 hits every group in turn, 2 hits every monster in the chosen group, and
				// other values hit one monster. A -1 argument starts the search from the
				// beginning.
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
				// Each breathBarrier charge absorbs one breath hit on this monster.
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
					// Maps the race's breath element to the attribute character looked up in
					// RESIST and WEAK_POINT. Values above 8 fall back to "8".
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

					// A monster that both resists and is weak to the attribute, or neither, takes
					// unchanged damage. Halving rounds up, so 7 becomes 4.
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
					// The parry bonus raises the breath resist chance only while the monster's
					// action is 2.
					if (tmon.getValue("action", 0) == 2) {
						if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[knum].getValueStr("name", 1) + " (" + b + ")] parry");
						brPlus += Gm.monsterCalculation(Gm.replaceStr(Gm.PARRY_RESIST, "my\\.", "monster."), knum); //パリィボーナス考慮
					}
					str = Gm.replaceStr(str, "plus", String.valueOf(brPlus));
					num = Gm.pcCalculation(str, Pc, knum); //num＝耐性確率
					if (Gm.DEBUG && Gm.FRAME.DebugView) System.out.println("[" + Gm.MONSTER[knum].getValueStr("name", 1) + " (" + b + ")] breath resist rate: " + num + "%");
					if (num >= Gm.dice(1, 100)) {
						// A successful resist halves again, so 20 damage against an attribute
						// resist becomes 10, then 5.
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
					// The effect is the second "</>" part of USE, so the separator must be
					// present.
					Effect = Gm.spellEffectReplace(itemStr[1], 1);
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

					// The spell position is packed as a*100 + c*10 + b. Example: 123 gives b 3, c
					// 2, a 1. Each part is then clamped so the SPELL arrays are never indexed past
					// their bounds, and b never goes above 5.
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
					// The "<notCancel>" marker is kept at the front of the rebuilt Effect.
					String[] eTemp = a2.split("<notCancel>");
					a2 = eTemp[1];
					buf.append("<notCancel>");
				}

				// 使用可否判定（必要レベル）
				boolean mayCast = true;
				if (a2.indexOf("<->") > -1) {
					String[] eTemp = a2.split("<->");
					a2 = eTemp[1];
					buf.append(eTemp[0]);
					buf.append("<->");
					// The part before "<->" is the required level and must be numeric, or parseInt
					// throws.
					num = Integer.parseInt(eTemp[0]);
					if (Gm.PC[Pc].getValue("level") < num) mayCast = false; //使用不可能
				}

				// 性別・属性による効果切替<+>
				if (a2.indexOf("<+>") > -1) {
					String[] eTemp = a2.split("<\\+>");
					if (eTemp.length == 2) {
						// Two variants are chosen by sex, and more variants are chosen by
						// alignment. The index must be within the number of variants.
						a2 = eTemp[Gm.PC[Pc].getValue("sex")];
					} else {
						a2 = eTemp[Gm.PC[Pc].getValue("alignment")];
					}
				}

				// 効果の種類（-1:<*>指定あり）
				int eType = 0;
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
							// At most 10 options are copied. ent holds their zero-based indexes.
							for (int i = 1; i < numx && i <= 10; i++) {
								if (i > 1) buf.append("<*>");
								buf.append(eTemp[i]);
								ent.add(i - 1);
							}
							Effect = buf.toString();

							// 先頭は選択肢の数、以降は選択肢の文字列
							String[] eTemp2 = eTemp[0].split(",");
							// The first comma field is the number of options to show, and the rest
							// are button labels.
							int numx2 = Integer.parseInt(eTemp2[0]); //表示する選択肢の数
							numx = ent.size();

							if (numx2 < 1) numx2 = 1;
							else if(numx2 > numx) numx2 = numx;
							else if(numx2 > 10) numx2 = 10;

							//選択肢をランダムに選び出す
							SelStack = new ArrayList<Integer>();
							num = 0;
							// Draws options without replacement until numx2 are picked or ent runs
							// out.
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
								// +1 skips the count field at the front of eTemp2.
								StrAry[i] = eTemp2[SelStack.get(i) + 1];
							}
							// These three fields carry a, c and b across the selection. The early
							// return leaves the spell uncast until a choice is made.
							TurnCount = a;
							TargetCount = c;
							TargetCount2 = b;
							// 選択ボタンを生成
							MP.selectSet("battle", StrAry, 0, 0, 3, 0, "center");
							MP.set("select", "selSpell"); //選択モードに切り替える
							Gm.SOUND.sePlay("spell");	//SE
							return;
						}
					}
				}

				buf.append(a2);
				Effect = buf.toString();

				// 効果の分割
				String[] closeM;
				// Effect blocks are separated by "<>", and each block carries its type in the
				// second comma field.
				if (a2.indexOf("<>") < 0) {
					closeM = new String[1];
					closeM[0] = a2;
				} else {
					closeM = a2.split("<>");
				}

				// 効果の種類の取得
				if (eType == 0) {
					// The first block of type 1, 4 or 6 decides eType. If there is none, the last
					// block's type stays. A block without a comma counts as type 0. This loop is
					// skipped when a "<*>" choice already set eType to -1.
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

				// Silence is checked before MP, so a silenced caster always gets "notCast". MP is
				// only required for spells (act 6), not items.
				if (Gm.PC[Pc].getValue("silence") != 0) {
					// サイレンスによる使用不能
					Effect = "notCast";
				} else if (act == 6 && Gm.PC[Pc].getValue("mp", a, c) < 1) {
					// スペルに必要なMPを持っていない
					Effect = "none";
				} else {
					// スペルの発動処理
					if (eType == 1) {
						// Type 1 passes the chosen target as one target argument, and types 4 and
						// 6 pass it as the other.
						Effect = Gm.SPELL_EF.spellEffect(2, a, c, b, Pc, tpos, -1, Effect);
					} else if (eType == 4 || eType == 6) {
						Effect = Gm.SPELL_EF.spellEffect(2, a, c, b, Pc, -1, tpos, Effect);
					} else {
						Effect = Gm.SPELL_EF.spellEffect(2, a, c, b, Pc, -1, -1, Effect);
					}
				}
				Party.check(); //状態変化を反映

				// Items play the sound only when something happened. Spells play it unless casting
				// failed.
				if ((act == 6 || !Effect.equals("none")) && !Effect.equals("notCast")) {
					Gm.SOUND.sePlay("spell");
				}

				// Display phase starts here. TargetCount indexes the entries of Effect split by
				// "<->". TargetCount2 indexes the fields of an entry split by "<>", starting at 1
				// because field 0 is the target code or a keyword.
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
					// "0" in field 1 allows every floor below floorMinMax index 2, and anything
					// else allows only the current floor. Field 3 "1" also allows squares not yet
					// visited.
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
									// Candidate squares are packed as floor*10000 + x*100 + y, so
									// x and y must stay below 100 for the unpacking further down
									// to work. Example: floor 2, x 5, y 13 gives 20513.
									result.add(i * 10000 + m * 100 + i2);
								} else {
									if (Gm.DUNGEON.getCheckedSpace(dungeonNum, i, m, i2)) result.add(i * 10000 + m * 100 + i2);
								}
							}
						}
					}
					// With no candidate square the party stays where it is, but the teleport still
					// leaves battle.
					if (result.size() > 0) {
						// フロア*10000+x*100+y から座標を復元
						num = result.get(Gm.dice(1, result.size()) - 1);
						// Unpacks the packed square: 20513 gives floor 2, then 513 gives x 5 and y
						// 13.
						a = num / 10000;
						c = num % 10000;
						b = c / 100;
						c = c % 100;

						// Vision, lasting effects, flags and the dungeon image are only updated
						// when the floor changes.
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

				// After a teleport or return, Warp is nonzero, so no message is added and no step
				// is taken.
				if (Warp == 0) {
					addTurnComment(str);

					if (TurnCount > -1) {
						// Steps to the next field. At the end of an entry it moves to the next
						// entry, and it ends the action after the last entry or at an "annihilate"
						// entry.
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

			// TYPE is matched as a hex string, so types from 16 up need two matching characters.
			String kthema = Integer.toHexString(mon.TYPE);
			int b = 0;
			int mode = Gm.PC[Pc].getValue("pcClass");
			if (Gm.CLASS_DISPELL_KIND[mode].indexOf(kthema) > -1) {
				int total = 9;
				// Checks at most 9 slots and stops at the first empty one.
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
						mon2.setValue("hp", 0);

						//戦闘不能
						MonsterNum[num]--;
						Gm.PC[Pc].setValueLong("marks", Gm.PC[Pc].getValueLong("marks") + 1L);
						// Experience is scaled by DISPELL_EXP percent and floored. Example: exp
						// 150 at 50 gives 75.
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
			TurnCount = -1;
		} else if (act == 0 || act == 2) {
			//攻撃 or 奇襲
			if (TurnCount == 0) {
				int a = Gm.PC[Pc].getValue("action", 2);
				int b, c;
				String basicActionString;
				if (act == 0) {
					// Attack kinds come from the digits 0 to 5 in attackKind. 0 is used when none
					// is present.
					ArrayList<Integer> attack = new ArrayList<Integer>(); //攻撃種類の候補からランダムで選ぶ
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
				b = Gm.PC[Pc].getValue("action", 3);
				// A preset target that is already down falls back to the first living monster in
				// the group.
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
				// AC is replaced when the monster cannot act, is ambushed, or is parrying. The
				// parry bonus applies only if it can act and this is not an ambush.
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
				// One hit roll per attack. Each hit adds a damage roll plus dmgPlus.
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
				if (possible > 0 && (!cursed || !Gm.CURSED_NOT_CRITICAL) && num >= Gm.dice(1, 100)) addAtt = true;
				// Weak points force decapitation or fainting without the random roll, as long as
				// the curse rule allows it.
				if (tmon.WEAK_POINT.indexOf("2") > -1 && Gm.PC[Pc].getValueBoolean("attackAdd", 1) && (!cursed || !Gm.CURSED_NOT_CRITICAL)) {
					fatal = 1;
				} else if (mon.getValue("state") == 0 && tmon.WEAK_POINT.indexOf("1") > -1 && Gm.PC[Pc].getValueBoolean("attackAdd", 0) && (!cursed || !Gm.CURSED_NOT_CRITICAL)) {
					fatal = 2;
				} else if (addAtt) {
					//必殺攻撃選別
					ArrayList<Integer> massacre = new ArrayList<Integer>();
					if (Gm.PC[Pc].getValueBoolean("attackAdd", 1) && tmon.RESIST.indexOf("2") < 0) massacre.add(1);
					// Monsters already fainted (asleep -1) are not offered fainting again.
					if (mon.getValue("state") == 0 && mon.getValue("asleep") > -1 && Gm.PC[Pc].getValueBoolean("attackAdd", 0) && tmon.RESIST.indexOf("1") < 0)
						massacre.add(2);
					num = massacre.size();
					if (num > 0) fatal = massacre.get(Gm.dice(1, num) - 1);
				}

				// Special attacks take effect only if at least one hit landed.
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
						if (!mon.possibleToAction() || act == 2) {
							// Damage against a monster that cannot act, or from an ambush, is
							// scaled by NON_MOVE_DMG and floored.
							attack = (int) Math.floor(attack * Gm.NON_MOVE_DMG);
						}

						// 特効攻撃
						byte mT = tmon.TYPE;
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

				TargetCount = nextTargetMonster(TargetCount2, TargetCount);
				//グループ攻撃の終了管理
				num = Gm.PC[Pc].getValue("groupAtNum");
				// groupAtNum caps how many monsters one attack moves through.
				if (TargetCount < 0 || TurnCount >= num) {
					TurnCount = -1;
				} else {
					TurnCount++;
				}
			}
		}
	}
}
