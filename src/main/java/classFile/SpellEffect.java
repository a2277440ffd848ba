/*
 * Carries out an effect string for spells, items, special abilities, traps and events. spellEffect
 * strips the leading control markers, spends MP or may break the item used, and then blocks runs
 * each block in turn. Party-wide lasting effects and movement verbs are handled directly; targeted
 * verbs build a target list and call effectPc or effectMonster for each target. Those methods
 * record result words in Res, keyed by target code, and blocks joins them into a string of the
 * form "code<>word<>word<->code<>word". When a PC casts or uses an item in camp, campResult turns
 * that string into messages or carries out return and teleport, and keyPress later leaves the
 * result screen. Mode, Type, User, Caster, NotCancel and Res are overwritten by every spellEffect
 * call, so calls must not overlap.
 */
package classFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// スペル、アイテム使用、特殊能力、罠、イベントの効果を実行する
// 効果文字列：ブロック "verb,type[,args]" を <> で連結（type 1:味方1人 3:同 4,6:敵1グループ 5:敵全体 2:味方全体 0:対象なし）
class SpellEffect {
	private GameMode Gm; // GameModeクラスを扱う為のもの
	private boolean SpellMode; // キー入力待ち
	private boolean Wait; // キャンプの結果表示中
	private int Mode, Type, User, Caster; // 呼び出しの情報（Caster:使用モンスターの番号）
	private boolean NotCancel; // スペルキャンセル不可
	/**
	 * LinkedHashMap keeps targets in the order they were first hit, so results come out in that
	 * order. PC codes are 40+position and monster codes are group*10+position.
	 */
	private LinkedHashMap<Integer, StringBuilder> Res; // 対象コード → 結果
	// 結果の語とメッセージ（キャンプ表示用）
	private static final String[] MES = { "fullHeal", "CAST_HEALED_COMPLETE", "heal", "CAST_HEALED", "cure", "CAST_CURED",
			"revive", "CAST_REVIVED", "none", "CAST_NO_WORK", "resist", "CAST_RESIST", "damage", "TAKE_DAMAGE",
			"dead", "KILLED", "poison", "BE_POISONED", "sleep", "BE_SLEPT", "paralyze", "BE_PARALYZED", "stone", "BE_STONED" };
	// 補助効果：語、値のキー（""は戦闘中だけ）、カウントのキー（パーティとPCで共通、""はパーティの効果でない）、戦闘中のPCのキー、モンスターのキー（""は無し）
	private static final String[][] EF = { { "protect", "acPlus", "protect", "bt_acPlus", "" },
			{ "hitPlus", "hitPlus", "hitRate", "bt_hPlus", "" }, { "healPlus", "healPlus", "healRate", "bt_healPlus", "healPlus" },
			{ "spellCancelPlus", "spellCancelPlus", "spellCancelRate", "bt_scPlus", "" },
			{ "sResistPlus", "sResistPlus", "spellResist", "bt_srPlus", "srPlus" },
			{ "bResistPlus", "bResistPlus", "breathResist", "bt_brPlus", "brPlus" },
			{ "identify", "identify", "identifyCount", "", "" }, { "preemptive", "preemptive", "preemptiveCount", "", "" },
			{ "secretDoor", "secretDoor", "secretDoorRate", "", "" }, { "lockedDoor", "lockedDoor", "lockedDoorRate", "", "" },
			{ "flying", "flyingEffect", "flying", "", "" }, { "breathBarrier", "", "", "breathBarrier", "breathBarrier" } };

	SpellEffect(GameMode gm) {
		Gm = gm;
	}

	// mode 1:迷宮・キャンプ 2:戦闘、type 0:PCのスペル 1:モンスターのスペル 3:アイテム(kind=スロット,lv=アイテム) 4:罠・イベント 5:装備の特殊能力
	// user:PC番号（type 1 はグループ*10+位置）、target:PC側の位置、target2:モンスター側（10+グループ、20+グループ*10+位置）
	String spellEffect(int mode, int kind, int lv, int type, int user, int target, int target2, String effect) {
		Mode = mode;
		Type = type;
		User = user;
		// Caster is the MONSTER index of the acting monster, looked up from the group and position
		// packed in user; for every other type it is -1.
		Caster = type == 1 ? Gm.BATTLE.getValue("monster", user / 10, user % 10) : -1;
		Res = new LinkedHashMap<Integer, StringBuilder>();
		// Text before <notCancel> is dropped, and what follows it becomes the effect.
		NotCancel = effect.indexOf("<notCancel>") > -1;
		if (NotCancel) effect = effect.split("<notCancel>")[1];
		int minLv = 0;
		// A "<->" prefix sets a minimum PC level. For example, "5<->damage,4,..." runs no blocks
		// and returns "none" for a PC below level 5.
		if (effect.indexOf("<->") > -1) {
			String[] s = effect.split("<->");
			minLv = Integer.parseInt(s[0].trim());
			effect = s[1];
		}
		PcModel pc = type != 1 && user > -1 ? Gm.PC[user] : null;
		if (effect.indexOf("<+>") > -1) {
			String[] s = effect.split("<\\+>");
			// With a PC, two alternatives are chosen by sex and more by alignment, with that value
			// used directly as the index; without a PC, one is chosen at random.
			int i = pc == null ? Gm.dice(1, s.length) - 1 : pc.getValue(s.length == 2 ? "sex" : "alignment");
			effect = s[i];
		}
		if (effect.indexOf("<*>") > -1) {
			String[] s = effect.split("<\\*>");
			// dice(1, length-1) gives 1 to length-1, so the part before the first <*> is never
			// chosen.
			effect = s[Gm.dice(1, s.length - 1)];
		}
		// ＭＰの消費とアイテムの破損
		if (type == 0 && pc != null) {
			// One MP of the level used is spent, never going below 0.
			pc.setValue("mp", kind, lv, Math.max(0, pc.getValue("mp", kind, lv) - 1));
		} else if (type == 1) {
			MonsterModel m = Gm.MONSTER[Caster];
			m.setValue("mp", kind, lv, Math.max(0, m.getValue("mp", kind, lv) - 1));
		} else if ((type == 3 || type == 5) && pc != null && Gm.ITEM[lv].BREAK_PROB >= Gm.dice(1, 100)) {
			// BREAK_PROB is a percent chance: with 30 the item breaks on rolls 1 to 30. A broken
			// item is deleted, or replaced by BROKEN_ITEM and unequipped, with its identified flag
			// taken from ITEM_DECIDED.
			if (Gm.ITEM[lv].BROKEN_ITEM == -1) pc.deleteItem(kind);
			else {
				pc.setValue("item", kind, Gm.ITEM[lv].BROKEN_ITEM);
				pc.setValue("itemDecided", kind, Gm.ITEM_DECIDED ? 1 : 0);
				pc.setValue("equip", kind, 0);
			}
			pc.check();
		}
		String result = pc != null && pc.getValue("level") < minLv ? "none" : blocks(effect, target, target2);
		// Only PC spells and items in camp show results here; other callers get only the returned
		// string.
		if (mode == 1 && (type == 0 || type == 3) && pc != null) campResult(result, pc);
		return result;
	}

	// 効果ブロックを順に実行して結果文字列を返す
	private String blocks(String effect, int target, int target2) {
		String whole = "";
		boolean aimed = false;
		// Party-side effects always go to the active party.
		PartyModel party = Gm.PARTY[Gm.getActiveParty()];
		for (String block : effect.split("<>")) {
			String[] v = block.trim().split(",");
			// The second field is the target type. A block with no comma gets type 0 and is acted
			// on only if its verb is light, return, teleport, alarm or battle.
			int t = v.length > 1 ? Integer.parseInt(v[1].trim()) : 0;
			String verb = v[0].trim(), arg = v.length > 2 ? v[2].trim() : "";
			int e = ef(verb);
			if (verb.equals("light")) {
				party.setValueBoolean("light", true);
				// Vision is computed with no target PC or monster.
				party.setValue("vision", calc(arg, -1, -1));
			} else if (e > -1 && !EF[e][2].equals("") && t == 2 && Type != 1) {
				// パーティの持続効果 "verb,2,value[,turns]"（turns省略時は階を移るか迷宮を出るまで、flyingのvalueは効く床の数字）
				if (verb.equals("flying")) party.setValueStr("flyingEffect", arg);
				else party.setValue(EF[e][1], efValue(e, arg, -1, -1));
				// The count is 1001 when no turns field is given.
				party.setValue(EF[e][2], v.length > 3 ? calc(v[3], -1, -1) : 1001);
				party.check();
			} else if (verb.equals("return")) {
				whole = "return";
			} else if (verb.equals("teleport")) {
				// "teleport,全フロア0/現在のフロア1,0,未踏も含む1"
				whole = "teleport," + (v.length > 2 ? arg : "1") + ",0," + (v.length > 3 ? v[3].trim() : "0");
			} else if (verb.equals("alarm")) {
				whole = "alarm";
			} else if (verb.equals("battle")) {
				whole = block.trim(); // イベントの戦闘 "battle,0,monsters,box,friendRate,bgm"
			} else if (t > 0) {
				// aimed records that some block could show a result, so an empty Res later gives
				// "none" rather than "".
				aimed |= e < 0 && !verb.equals("notSpellCancel"); // 補助効果とnotSpellCancelは結果を出さない
				boolean enemy = t >= 4;
				// For a PC user, friendly types 1 to 3 hit PCs and enemy types 4 to 6 hit
				// monsters. A monster caster (Type 1) flips this, so for example its type 5 hits
				// the whole party.
				boolean pcSide = (Type == 1) == enemy;
				ArrayList<Integer> list = new ArrayList<Integer>();
				if (pcSide) {
					// PC側：位置の一覧
					if (t == 2 || t == 5) {
						// Types 2 and 5 take every position in the party.
						for (int i = 0; i < party.getMemberNum(); i++) list.add(i);
					} else if (target > -1) {
						list.add(target);
					} else if (Type != 1 && User > -1 && party.getMemberForPc(User) > -1) {
						// With no target given, a PC user falls back to its own position if it is
						// in the active party.
						list.add(party.getMemberForPc(User));
					}
				} else if (Gm.BATTLE.getValueBoolean("battleMode")) {
					// モンスター側：グループ*10+位置の一覧
					for (int g = 0; g < 4; g++) {
						for (int s = 0; s < 9; s++) {
							int m = Gm.BATTLE.getValue("monster", g, s);
							// A negative entry ends that group's list; dead monsters (HP below 1)
							// are skipped but do not end it.
							if (m < 0) break;
							if (Gm.MONSTER[m].getValue("hp") < 1) continue;
							// target2 picks one monster as 20+group*10+position, or a whole group
							// as 10+group. For example, 31 is group 1 position 1, and 12 is all of
							// group 2. For friendly single targets the list is then cut to its
							// first entry.
							if (t == 2 || t == 5 || target2 == 20 + g * 10 + s || (target2 >= 10 && target2 < 20 && target2 - 10 == g)) list.add(g * 10 + s);
						}
					}
					// 味方のモンスター1体はグループの中から選ぶ
					if ((t == 1 || t == 3) && target2 < 20 && list.size() > 1) list.subList(1, list.size()).clear();
				}
				// Each code is turned back into a PC number or MONSTER index; PC results are keyed
				// 40+position.
				for (int code : list) {
					if (pcSide) effectPc(verb, v, party.getMember(code), code + 40, enemy);
					else effectMonster(verb, v, Gm.BATTLE.getValue("monster", code / 10, code % 10), code, enemy);
				}
			}
		}
		// 罠・イベントは特別な結果だけを返す（イベントは空でない結果を戦闘とみなす）
		if (!whole.equals("") || Type == 4) return whole;
		// Targets are joined in hit order. For example, a heal of 12 on position 1 and then 5
		// damage on position 0 give "41<>heal,12<->40<>damage,5".
		StringBuilder buf = new StringBuilder();
		for (int code : Res.keySet()) {
			if (buf.length() > 0) buf.append("<->");
			buf.append(code).append(Res.get(code));
		}
		// Aimed blocks that recorded nothing, for example because no targets were found, report
		// "none".
		if (buf.length() == 0 && aimed) return "none";
		return buf.toString();
	}

	// 結果の追加
	private void add(int code, String word) {
		// Each word is prefixed with <>, so one target's entry reads code<>word<>word.
		if (!Res.containsKey(code)) Res.put(code, new StringBuilder());
		Res.get(code).append("<>").append(word);
	}

	// 補助効果の番号（-1:補助効果でない）
	private static int ef(String verb) {
		for (int i = 0; i < EF.length; i++) {
			if (EF[i][0].equals(verb)) return i;
		}
		return -1;
	}

	// 補助効果の値（protectはACをvalueだけ下げる）
	private int efValue(int e, String arg, int pc, int mon) {
		return EF[e][0].equals("protect") ? -calc(arg, pc, mon) : calc(arg, pc, mon);
	}

	// 式の計算（my.＝使用者、target.＝対象、pc:対象PC、mon:対象モンスター）
	private int calc(String f, int pc, int mon) {
		// For a monster caster, my. becomes monster.; a PC target is written as pc. and a monster
		// target as monster2., with Caster as the acting monster.
		if (Type == 1) {
			f = Gm.replaceStr(f, "my\\.", "monster.");
			if (pc > -1) return Gm.pcCalculation(Gm.replaceStr(f, "target\\.", "pc."), pc, Caster);
			return Gm.monsterCalculation(Gm.replaceStr(f, "target\\.", "monster2."), Caster, mon);
		}
		// For a PC or item user, my. becomes pc., and target. becomes monster. for a monster
		// target or pc2. for a PC target; the user is the first subject and the target the second.
		f = Gm.replaceStr(Gm.replaceStr(f, "my\\.", "pc."), "target\\.", mon > -1 ? "monster." : "pc2.");
		return Gm.pcCalculation(f, User, mon > -1 ? mon : pc);
	}

	// スペルキャンセル判定（敵に向けたスペルのみ）
	private boolean cancel(int rate, boolean enemy) {
		// Only blocks aimed at enemies, without <notCancel>, from a PC spell (Type 0) or a monster
		// spell (Type 1) can be cancelled. rate is a percent, so 25 cancels on rolls 1 to 25.
		return enemy && !NotCancel && Type < 2 && rate >= Gm.dice(1, 100);
	}

	// PCへの効果（n:PC番号、code:40+位置）
	private void effectPc(String verb, String[] v, int n, int code, boolean enemy) {
		PcModel p = Gm.PC[n];
		String arg = v.length > 2 ? v[2].trim() : "";
		// PC states above 3 count as out of action here; 4 is the state that cure,dead revives.
		int state = p.getValue("state"), e = ef(verb);
		if (cancel(p.getValue("spellCancel"), enemy)) {
			add(code, "cancel");
		} else if (verb.equals("damage")) {
			// Damage to such a PC does nothing and records no result.
			if (state > 3) return;
			int d = calc(arg, n, -1);
			// The fourth field is a resist number in hex, so "a" is 10. A resistant PC takes d
			// times SPELL_RESIST, truncated toward zero.
			if (v.length > 3 && p.getValueBoolean("resist", Integer.parseInt(v[3].trim(), 16))) d = (int) (d * Gm.SPELL_RESIST);
			p.hpPlus(-d);
			p.damageAsleep();
			add(code, "damage," + d);
			if (p.getValue("state") == 4) add(code, "dead");
		} else if (verb.equals("heal")) {
			if (state > 3) add(code, "none");
			else if (arg.equals("full")) {
				p.hpPlus(p.getValue("hpMax"));
				add(code, "fullHeal");
			} else {
				int h = calc(arg, n, -1);
				p.hpPlus(h);
				add(code, "heal," + h);
			}
		} else if (verb.equals("cure")) {
			boolean all = arg.equals("all"), done = false;
			// Each cure runs only when its value is nonzero, so done is true only if something
			// actually changed.
			if ((all || arg.equals("poison")) && p.getValue("poison") != 0) done = set(p, "poison");
			if ((all || arg.equals("sleep")) && p.getValue("asleep") != 0) done = set(p, "asleep");
			if ((all || arg.equals("silence")) && p.getValue("silence") != 0) done = set(p, "silence");
			// cure,all clears states 1 to 3; paralyze clears only 2 and stone clears only 3.
			if ((all && state > 0 && state < 4) || (arg.equals("paralyze") && state == 2) || (arg.equals("stone") && state == 3)) done = set(p, "state");
			// Revival sets HP to 1 and records revive in place of cure or none.
			if (arg.equals("dead") && state == 4) {
				p.setValue("state", 0);
				p.setValue("hp", 1);
				add(code, "revive");
			} else add(code, done ? "cure" : "none");
		} else if (e > -1) {
			// 補助効果：戦闘中はその戦闘の間（bt_）、それ以外はturns歩（省略時は階を移るか迷宮を出るまで）
			if (Mode == 2) p.setValue(EF[e][3], efValue(e, arg, n, -1));
			else if (!EF[e][1].equals("")) {
				// Outside battle, breathBarrier has no value key, so only check runs.
				p.setValue(EF[e][1], efValue(e, arg, n, -1));
				p.setValue(EF[e][2], v.length > 3 ? calc(v[3], n, -1) : 1001);
			}
			p.check();
		} else if (state > 3) {
			add(code, "none");
		} else {
			// 状態異常（耐性 1:眠り 2:毒 3:麻痺 4:石化 6:気絶）
			int r = verb.equals("sleep") ? 1 : verb.equals("poison") ? 2 : verb.equals("paralyze") ? 3 : verb.equals("stone") ? 4 : verb.equals("faint") ? 6 : 0;
			// The resist check uses r; mpDamage, lasting, notSpellCancel, silence and noBreath
			// have r 0 and skip it.
			if (r > 0 && p.getValueBoolean("resist", r)) add(code, notWord(verb));
			else if (verb.equals("poison")) {
				// Poison keeps the larger of the current and new values, so a weaker dose never
				// lowers it.
				p.setValue("poison", Math.max(p.getValue("poison"), calc(arg, n, -1)));
				add(code, "poison");
			} else if (verb.equals("mpDamage")) add(code, p.mpDamage(calc(arg, n, -1)) ? "mpDamage" : "none");
			else if (verb.equals("lasting")) {
				// 持続ダメージ "lasting,T,式,ターン,属性,抵抗式"（ラウンドの終わりにBattleModeが与える）
				p.addValue("cdAttribute", Integer.parseInt(v[4].trim(), 16));
				p.addValue("cdTurn", calc(v[3], n, -1));
				p.addValueStr("cdValue", arg);
				p.addValueStr("cdResist", v[5].trim());
			} else if (verb.equals("notSpellCancel")) {
				// その戦闘の間、種族と装備のスペルキャンセルを0にする
				p.setValueBoolean("notSpellCancel", true);
				p.check();
			} else if (verb.equals("sleep") && p.getValue("asleep") != 0) add(code, "asleep");
			else if (r == 0 && !verb.equals("silence") && !verb.equals("noBreath")) return;
			else if (calc(arg, n, -1) < Gm.dice(1, 100)) add(code, notWord(verb));
			else {
				// Any nonzero asleep, including faint, blocks a new sleep, and a verb that matched
				// nothing above returns without a result. Otherwise the argument is a success
				// percent: with 40 the effect lands on rolls 1 to 40. Sleep, silence and noBreath
				// last for the ASLEEP formula, at least 1; faint sets -1; paralyze and stone raise
				// state to 2 or 3 and never lower a higher state.
				if (verb.equals("sleep")) p.setValue("asleep", Math.max(1, calc(Gm.ASLEEP, n, -1)));
				else if (verb.equals("faint")) p.setValue("asleep", -1);
				else if (r == 0) p.setValue(verb, Math.max(1, calc(Gm.ASLEEP, n, -1))); // silence・noBreath
				else p.setValue("state", Math.max(state, r == 3 ? 2 : 3));
				// noBreath reports as breathCancel; every other verb reports as itself.
				add(code, verb.equals("noBreath") ? "breathCancel" : verb);
			}
		}
	}

	// 状態異常が効かなかった時の結果の語
	private String notWord(String verb) {
		// Only sleep and silence have their own failure words; every other verb reports resist.
		return verb.equals("sleep") ? "notSleep" : verb.equals("silence") ? "notSilence" : "resist";
	}

	// PCの状態を0に戻す
	private boolean set(PcModel p, String key) {
		// Always returns true, so a caller can write done = set(...).
		p.setValue(key, 0);
		return true;
	}

	// モンスターへの効果（n:モンスター番号、code:グループ*10+位置）
	private void effectMonster(String verb, String[] v, int n, int code, boolean enemy) {
		MonsterModel m = Gm.MONSTER[n];
		// Cancel chance, resistances and invincibility come from the monster's data entry, not
		// from the slot.
		MonsterDataModel data = Gm.MONSTER_DATA[m.getValue("setMonster")];
		String arg = v.length > 2 ? v[2].trim() : "";
		int e = ef(verb);
		if (cancel(data.SPELL_CANCEL, enemy)) {
			add(code, "cancel");
		} else if (verb.equals("damage")) {
			// RESIST and WEAK_POINT are searched as text for the attribute field. Resist is
			// checked first, so a monster listing both takes SPELL_RESIST.
			int d = data.INVINCIBILITY ? 0 : calc(arg, -1, n);
			if (v.length > 3 && data.RESIST.indexOf(v[3].trim()) > -1) d = (int) (d * Gm.SPELL_RESIST);
			else if (v.length > 3 && data.WEAK_POINT.indexOf(v[3].trim()) > -1) d = (int) (d * Gm.SPELL_WEAK);
			m.hpPlus(-d);
			// Damage wakes a sleeping monster by the CURE_ASLEEP_DMG amount.
			m.healingEffect(true);
			add(code, "damage," + d);
			// Dead monsters are left out of later target lists, so the group count, experience and
			// marks rise once per kill.
			if (m.getValue("hp") < 1) {
				// 倒したモンスターの数と経験値
				int g = code / 10;
				Gm.BATTLE.setValue("monsterNum", g, Gm.BATTLE.getValue("monsterNum", g) - 1);
				Gm.BATTLE.setValueLong("getExp", Gm.BATTLE.getValueLong("getExp") + m.getValueLong("exp"));
				// Marks go only to a PC user; a monster caster, or any user of -1, gives none.
				if (Type != 1 && User > -1) Gm.PC[User].setValueLong("marks", Gm.PC[User].getValueLong("marks") + 1L);
				add(code, "dead");
			}
		} else if (verb.equals("heal")) {
			int h = arg.equals("full") ? m.getValue("hpMax") : calc(arg, -1, n);
			m.hpPlus(h);
			add(code, arg.equals("full") ? "fullHeal" : "heal," + h);
		} else if (verb.equals("cure")) {
			boolean all = arg.equals("all");
			String[] keys = { "poison", "sleep", "silence" };
			boolean done = false;
			for (String k : keys) {
				// The sleep argument maps to the asleep field.
				String key = k.equals("sleep") ? "asleep" : k;
				if ((all || arg.equals(k)) && m.getValue(key) != 0) {
					m.setValue(key, 0);
					done = true;
				}
			}
			int state = m.getValue("state");
			// Monster states use 1 for paralyze and 2 for stone, unlike PCs.
			if ((all && state > 0) || (arg.equals("paralyze") && state == 1) || (arg.equals("stone") && state == 2)) {
				m.setValue("state", 0);
				done = true;
			}
			add(code, done ? "cure" : "none");
		} else if (verb.equals("poison")) {
			m.setValue("poison", Math.max(m.getValue("poison"), calc(arg, -1, n)));
			add(code, "poison");
		} else if (verb.equals("mpDamage")) {
			add(code, m.mpDamage(calc(arg, -1, n)) ? "mpDamage" : "none");
		} else if (verb.equals("lasting")) {
			// Uses the same field layout as the PC lasting block, stored with a single addValue
			// call.
			m.addValue(Integer.parseInt(v[4].trim(), 16), calc(v[3], -1, n), arg, v[5].trim());
		} else if (e > -1) {
			// 補助効果（その戦闘の間）
			m.setValue(EF[e][4], calc(arg, -1, n));
		} else if (verb.equals("sleep") && m.getValue("asleep") != 0) {
			add(code, "asleep");
		} else if (verb.matches("sleep|faint|silence|noBreath|paralyze|stone")) {
			// Success is rolled as for PCs: calc(arg) is a percent against a roll of 1 to 100.
			if (calc(arg, -1, n) < Gm.dice(1, 100)) add(code, notWord(verb));
			else {
				// State only rises, to 1 for paralyze or 2 for stone.
				if (verb.equals("sleep")) m.setValue("asleep", Math.max(1, calc(Gm.ASLEEP, -1, n)));
				else if (verb.equals("faint")) m.setValue("asleep", -1);
				else if (verb.matches("silence|noBreath")) m.setValue(verb, Math.max(1, calc(Gm.ASLEEP, -1, n)));
				else m.setValue("state", Math.max(m.getValue("state"), verb.equals("paralyze") ? 1 : 2));
				add(code, verb.equals("noBreath") ? "breathCancel" : verb);
			}
		}
	}

	// キャンプで使った結果：帰還・テレポートを行い、他はメッセージを出してキー入力を待つ
	private void campResult(String result, PcModel pc) {
		MainPanel P = Gm.FRAME.MP;
		PartyModel party = Gm.PARTY[Gm.getActiveParty()];
		P.clear("textAll");
		P.setValueStr("mode", "");
		if (result.equals("return") || result.startsWith("teleport")) {
			P.clear("status");
			Gm.DUNGEON.setValueStr("mode", "");
		}
		if (result.equals("return")) {
			P.clear("location");
			P.clear("textUnderAll");
			SpellMode = true; // 帰還が終わるまでキーを受け取らない
			// Return is carried out later through these event flags, not here.
			Gm.EH.setFlag("returnDungeon", true);
			Gm.EH.setFlag("warp", true);
			Gm.EH.setFlag("keyNot", true);
			return;
		}
		if (result.startsWith("teleport")) {
			// 現在のフロアの通過可能な区画（未踏を含むかは4番目）へ移動してキャンプを終える
			int f = party.getValue("floor");
			// A fourth teleport field of 1 also allows squares not yet visited.
			boolean any = result.endsWith(",1");
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int x = 0; x < Gm.DUNGEON.getValue("width"); x++) {
				for (int y = 0; y < Gm.DUNGEON.getValue("height"); y++) {
					// Squares whose space code starts with 'b' are never chosen.
					if (Gm.DUNGEON.getValueStr("space", f, x, y).charAt(0) == 'b') continue;
					// x and y are packed as x*100+y, which needs the height to stay below 100.
					if (any || Gm.DUNGEON.getCheckedSpace(party.getValue("dungeonNumber"), f, x, y)) list.add(x * 100 + y);
				}
			}
			if (list.size() > 0) {
				int xy = list.get(Gm.dice(1, list.size()) - 1);
				party.setValue("x", xy / 100);
				party.setValue("y", xy % 100);
			}
			// If no square qualifies, the party stays where it is; camp ends either way.
			Gm.DUNGEON.selectAction("camp,-1,0,0");
			return;
		}
		StringBuilder mes = new StringBuilder();
		if (result.equals("none")) mes.append(Gm.DEFAULT_MESAGE.get("CAST_NO_HAPPEN"));
		else if (!result.equals("")) {
			for (String entry : result.split("<->")) {
				String[] r = entry.split("<>");
				// Entry codes are 40+position, so subtracting 40 finds the PC in the active party.
				String name = Gm.PC[party.getMember(Integer.parseInt(r[0]) - 40)].getName();
				for (int i = 1; i < r.length; i++) {
					String[] w = r[i].split(",");
					for (int j = 0; j < MES.length; j += 2) {
						if (!MES[j].equals(w[0])) continue;
						String s = Gm.DEFAULT_MESAGE.get(MES[j + 1]);
						// Both [value] and [damage] take the number after the comma, so "damage,7"
						// fills in 7. Words without an MES pair, such as cancel or asleep, add no
						// line.
						if (w.length > 1) s = Gm.replaceStr(Gm.replaceStr(s, "\\[value\\]", w[1]), "\\[damage\\]", w[1]);
						if (mes.length() > 0) mes.append("<br>");
						mes.append(Gm.replaceStr(Gm.replaceStr(s, "\\[target\\]", name), "\\[name\\]", pc.getName()));
					}
				}
			}
		}
		party.check();
		Wait = true;
		// With no message, Enter is simulated so the inspect menu comes back at once; Wait is set
		// just before so that keyPress acts.
		if (mes.length() == 0) {
			keyPress("Enter");
			return;
		}
		P.set("text", mes + "<>center<>9<>-1");
		SpellMode = true;
		P.repaint();
	}

	boolean getValueBoolean(String key) {
		if (key.equals("spellMode")) return SpellMode;
		return false;
	}

	void setValueBoolean(String key, boolean value) {
		if (key.equals("spellMode")) SpellMode = value;
	}

	// キャンプの結果表示の後、キーでインスペクトメニューへ戻る
	void keyPress(String key) {
		// Only these four keys close the result display, and only while Wait is set.
		if (Wait && (key.equals("Enter") || key.equals("RealEnter") || key.equals("Escape") || key.equals("Cancel"))) {
			Wait = false;
			SpellMode = false;
			Gm.FRAME.MP.clear("textAll");
			// The menu reopens at the selection stored as preSel 0.
			Gm.DUNGEON.modeSet("campInspectMenu", Gm.DUNGEON.getValue("preSel", 0), false);
			Gm.EH.setFlag("keyNot", true);
		}
	}

	// SpellEffect は選択メニューを開かない（<*> の選択肢は戦闘の "selSpell" が扱い、他は無作為）
	void selectAction(String event) {
	}
}
