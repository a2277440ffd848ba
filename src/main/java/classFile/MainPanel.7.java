package classFile;
import javax.swing.JPanel;

/**
 * Cursor state lives in these fields, and each confirmed choice is sent back as a comma string to
 * the selectAction of the class named by SelectClassMode.
 */
public class MainPanel extends JPanel{	//絵を描く実クラス

	//メインパネル及びメニューウィンドウ共通
	private GameMode Gm;
	private boolean SelectLoop = true;		//カーソルを上下左右動かすときにループするかどうかの設定//

	//メインパネルのみ
	private boolean StatusMenu = false;		//左右キーでＰＣを選択することを許可//
	private boolean ViewAbility = false;	//能力値振り分けの目窓を表示する設定//
	private boolean LocationText = false;	//キャンプ時、現在停止している場所を表示する設定//
	private boolean NotEnterSound = false;	//モードを変えるときにエンターを押すとエンター音がしないようにする設定//

	private boolean SpellMode;
	private int SelectF;	//選択肢の一番上の表示で、選択肢グループの何番目か//0:グループの1番目//
	private int MSelect;								//モンスターの種族 選択用//
	private int SelectLimit;	//選択肢の表示限界 0:全部表示//
	private int SelectFrame;
	private int[] SpellSel;	//魔法選択	0:spellSort 1:spellKind 2:spellLv 3:spellNum//
	private String MSelectMode = "";					//モンスター種族選択の識別名//
	private String[] MSelectElement;					//モンスター種族選択の表示内容//

	//選択系共通
	private int Select;		//どのカーソル//
	private int Select2;	//選択枠の何番目か//0:選択枠の1番目//
	//メインパネルのみ
	private int StatusPc = -1;	//ステータスを見ているＰＣ//

	//文章//
	private String Mode = "";
	private String MessageMode = "";	//文章ウィンドウのモード//
	private String NextMessage = "";	//改ページ時に処理する内容//
	private String StrTmp;
	private String PartySelectMode = "";	//選択パーティーウィンドウの識別名//
	private String SelectClassMode;			//選択クラスモード//
	private String SelectMode = "";			//選択モード//
	private String StatusSelectClassMode;	//選んだＰＣの状態を見る許可ＰＣの選択肢クラス//
	private String[] SelectElement;	//選択肢の内容//


	private int MonsterSelect = 0;							//モンスターの種族 選択用//
	private PcModel Pc;



	/**
	 * Routes one key name to the handler of the current mode. The checks run in order, so the
	 * species picker and then Mode win over the status screen fallback.
	 */
	public void keyPress(String str){
		// Species selection takes priority over every Mode, but only once no message page is
		// pending.
		if(!MSelectMode.equals("") && NextMessage.equals("")){	//モンスターの種類を選択//
			if(str.equals("Up")){
				MSelect --;
			}
			else if(str.equals("Down")){
				MSelect ++;
			}
			else if(str.equals("Right")){
				MSelect = MSelectElement.length-1;
			}
			else if(str.equals("Left")){
				MSelect = 0;
			}
			else if(str.equals("Escape") || str.equals("Cancel")){
				Mode = "";
				clear("message");
				MSelectMode = "";
				repaint();
				Gm.SOUND.sePlay("cancel");
				Gm.EH.setFlag("keyNot", true);
				return;
			}
			else if(str.equals("RealEnter") || str.equals("Enter")){
				Mode = "";
				clear("message");
				repaint();
				Gm.SOUND.sePlay("enter");
				// The result is MSelectMode, a comma, then the chosen index; index 2 appends ",2".
				StringBuffer sbf = new StringBuffer(MSelectMode);	//sbf = MSelectMode//
				sbf.append(",");
				sbf.append(String.valueOf(MSelect));
				MSelectMode = "";
				// Only the dungeon class receives the choice; for any other SelectClassMode the
				// window just closes.
				if(SelectClassMode.equals("dungeon")){
					Gm.DUNGEON.selectAction(sbf.toString());	//sbf//取得したMSelectモードにMSelectを接続した文字をselectActionに//
				}
				Gm.EH.setFlag("keyNot", true);
				return;
			}
			else{
				// Other keys leave without sound, repaint or the keyNot flag.
				return;
			}
			// Up and Down wrap at both ends; Right and Left have already set a valid index.
			if(MSelect < 0){
				MSelect = MSelectElement.length-1;
			}
			else if(MSelect >= MSelectElement.length){
				MSelect = 0;
			}
			Gm.SOUND.sePlay("select");
			repaint();
		}
		else if(Mode.equals("message")){
			if(str.equals("RealEnter") || str.equals("Enter")
				|| str.equals("Escape") || str.equals("Cancel")){
				if(NextMessage.equals("")){	//メッセージキューが空なら//
					Mode = "";
					clear("message");
					clearEventImage();
					// This local Mode is the town's mode and hides the field, which was already
					// cleared above.
					String Mode = Gm.TOWN.modeGet();
					// Order matters: shop and castle are checked before the dungeon event flags,
					// and eventFlag2 before eventFlag.
					if(Mode.equals("shop")){
						int SelPc = Gm.TOWN.getValue("selPc");
						Gm.TOWN.selectAction("shop," + SelPc + ",0,0");
					}
					else if(Mode.equals("castle")){
						Gm.save("Castle event end");
						Gm.TOWN.modeSet("castleTown", 0, true);
					}
					else if(Gm.DUNGEON.getValueBoolean("eventFlag2")){
						Gm.DUNGEON.eventAction4();
					}
					else if(Gm.DUNGEON.getValueBoolean("eventFlag")){
						Gm.DUNGEON.eventAction();
					}
					else{
						repaint();
					}
				}
				else{	//メッセージキューが空でないなら//
					set(Mode, NextMessage);
					repaint();
				}
			}
		}
		else if(Mode.equals("throughMessage")){
			// While the location text is shown, any key closes it and restores the dungeon view.
			if(LocationText){
				LocationText = false;
				Mode = "";
				clear("message");
				clearEventImage();
				Gm.DUNGEON.viewSet();
				repaint();
			}
			else if(str.equals("RealEnter") || str.equals("Enter")){
				if(NextMessage.equals("")){	//メッセージキューが空なら//
					Mode = "";
					clear("message");
					clearEventImage();
					if(MessageMode.equals("dungeon")){
						Gm.DUNGEON.move("none");
					}
					else{
						repaint();
					}
				}
				else{	//メッセージキューが空でないなら//
					set(Mode, NextMessage);
					repaint();
				}
			}
			else if(str.equals("Escape") || str.equals("Cancel") || str.equals("Map")){
				Mode = "";
				clear("message");
				clearEventImage();
				if(MessageMode.equals("dungeon")){
					Gm.DUNGEON.move("none");
				}
				else{
					repaint();
				}
			}
		}
		else if(Mode.equals("select")){
			// Member is -1 for town training, where the Right/Left status switch counts against
			// getPcMax instead.
			int Member = 0;			//メンバーの人数//
			if(StatusMenu){		//statusMenuがtrueならPartyの人数を取得//
				if(!StatusSelectClassMode.equals("townTraining")){	//ステータスメニューが街トレーニングではないなら//
					Member = Gm.PARTY[Gm.getActiveParty()].getMemberNum();	//選択肢表示してるPartyのメンバー人数取得//
				}
				else{
					Member = - 1;
				}
			}
//文字列:受け取ったstrがUpか否か//
			if(str.equals("Up")){
				if(SelectLoop){	//selectLoopがtrueなら//
					Select --;	//上に動かす//
					if(SelectLimit > 0){	//選択肢の表示限界があるなら//
						if(Select2 > 0){
							Select2 --;	//選択枠カーソルを上に移動//
						}
						int n = -1;
						// N is the index just past the visible window. When it passes the end, the
						// window wraps: with 10 items, limit 4 and SelectF 8, N is 12 and becomes
						// 2, showing rows 8, 9, 0 and 1. The cursor is then outside the window
						// when it lies from 2 to 7.
						int N = SelectF + SelectLimit;	//Nは表示上限の位置//
						if(N > SelectElement.length){	//表示上限の位置がlengthを上回っているか//
							N -= SelectElement.length;
							if(Select >= N && Select < SelectF){	//カーソルの位置が表示上限の位置よりも上か//
								n = 1;
							}
						}
						else{
							if(Select < SelectF){	//カーソルの位置がカーソルグループよりも上か//
								n = 1;
							}
						}
						if(n != -1){
							SelectF --;	//カーソルグループの位置を上に移動//
							if(SelectF < 0){
								SelectF = SelectElement.length - 1;
							}
						}
					}
					else{
						if(SelectF > 0){
							Select2 --;	//選択枠カーソルを上に移動//
							if(Select2 < 0){
								Select2 = SelectElement.length-1;
							}
						}
					}
				}
				else{
					// Without looping, the cursor stops at the first item. On the top visible row
					// (Select2 0), the window scrolls up instead of the row moving.
					if(Select > 0){	//カーソルが一番上じゃないなら//
						Select --;
						if(Select2 == 0){
							SelectF --;
						}
						else{
							Select2 --;
						}
					}
				}
			}
			else if(str.equals("Down")){
				if(SelectLoop){
					Select ++;
					if(SelectLimit > 0){
						if(Select2 < SelectLimit - 1){
							Select2 ++;
						}
						int n = -1;
						// Same wrapped-window test as for Up. Without a wrap, the window shifts
						// once the cursor reaches SelectF + SelectLimit.
						int N = SelectF + SelectLimit;
						if(N > SelectElement.length){
							N -= SelectElement.length;
							if(Select >= N && Select < SelectF){
								n = 1;
							}
						}
						else{
							if(Select >= SelectF + SelectLimit){
								n = 1;
							}
						}
						if(n != -1){
							SelectF ++;
							if(SelectF > SelectElement.length-1){
								SelectF = 0;
							}
						}
					}
					else{
						if(SelectF > 0){
							Select2 ++;
							if(Select2 >= SelectElement.length){
								Select2 = 0;
							}
						}
					}
				}
				else{
					if(Select < SelectElement.length-1){
						Select ++;
						// SelectFrame - 1 is the bottom visible row; there the window scrolls
						// rather than the row index moving.
						if(Select2 == SelectFrame-1){
							SelectF ++;
						}
						else{
							Select2 ++;
						}
					}
				}
			}
			else if(str.equals("Right")){	//カーソルを次のＰＣに移動(キャンプの能力値見る時)//
				if(StatusMenu){
					StatusPc ++;
					if(StatusSelectClassMode.equals("townTraining")){
						if(StatusPc > Gm.getPcMax() -1){
							StatusPc = 0;
						}
					}
					else if(StatusPc > Member -1){
						StatusPc = 0;
					}
					faceCgSet(StatusPc, "");
					Gm.DUNGEON.setValue("selPc", StatusPc);
					if(SelectMode.equals("campInspectItem")){
						Gm.DUNGEON.setStatusItem(true);
						Gm.DUNGEON.setChangePc(true);
					}
					Gm.DUNGEON.modeSet("campInspectMenu", 0, false);
					Gm.EH.setFlag("keyNot", true);
					return;
				}
				if(Select < SelectElement.length -1){
					// With no limit, or when the last page is already in view, Right jumps
					// straight to the last item. Otherwise it moves a full page.
					if(SelectLimit == 0 || (Select >= SelectF && SelectF >= SelectElement.length-SelectLimit)){
						Select = SelectElement.length -1;
						Select2 = Select - SelectF;
					}
					else{
						if(Select+SelectLimit < SelectElement.length-1){
							Select += SelectLimit;
							SelectF += SelectLimit;
							if(SelectF > SelectElement.length-1){
								SelectF -= SelectElement.length;
							}
						}
						else{
							Select = SelectElement.length-1;
							SelectF += SelectLimit;
							Select2 = Select - SelectF;
						}
					}
				}
			}
			else if(str.equals("Left")){	//カーソルを前のＰＣに移動(キャンプの能力値見る時)//
				if(StatusMenu){
					StatusPc --;
					if(StatusSelectClassMode.equals("townTraining")){
						if(StatusPc < 0){
							StatusPc = Gm.getPcMax()-1;
						}
					}
					else if(StatusPc < 0){
						StatusPc = Member -1;
					}
					faceCgSet(StatusPc, "");
					Gm.DUNGEON.setValue("selPc", StatusPc);
					if(SelectMode.equals("campInspectItem")){
						Gm.DUNGEON.setStatusItem(true);
						Gm.DUNGEON.setChangePc(true);
					}
					Gm.DUNGEON.modeSet("campInspectMenu", 0, false);
					Gm.EH.setFlag("keyNot", true);
					return;
				}
				if(Select > 0){
					if(SelectLimit == 0){
						Select = 0;
						Select2 = 0;
						SelectF = 0;
					}
					else{
						// Left moves one page back. Near the start it goes to the first item and
						// recomputes the row inside the window.
						if(Select - SelectLimit >= 0){	//表示限界分だけ戻れるなら//
							Select -= SelectLimit;
							SelectF -= SelectLimit;
							if(SelectF < 0){
								if(SelectLoop){	//selectLoopがtrueなら//
									SelectF += SelectElement.length;
								}
								else{
									SelectF = 0;
									Select2 = Select;
								}
							}
						}
						else{
							Select = 0;
							if(!SelectLoop){	//selectLoopがfalseなら//
								SelectF = 0;
							}
							else if(SelectF > 0 && SelectF <= SelectElement.length-SelectLimit){
								SelectF -= SelectLimit;
								SelectF += SelectElement.length;
							}
							Select2 = Select - SelectF;
							if(Select2 < 0){
								Select2 = SelectF - SelectElement.length;
								if(Select2 < 0){
									Select2 *= -1;
								}
							}
						}
					}
				}
			}
			else if(str.equals("Escape") || str.equals("Cancel")){
				Gm.SOUND.sePlay("cancel");
				NotEnterSound = false;
				StatusMenu = false;
				SelectLoop = true;
				// The cancel result is "SelectMode,-1,Select,SelectF": -1 stands where Enter puts
				// Select, and Select2 is left out.
				StringBuffer sbf = new StringBuffer(SelectMode);	//sbf = selectMode//
				sbf.append(",-1,");
				sbf.append(String.valueOf(Select));
				sbf.append(",");
				sbf.append(String.valueOf(SelectF));
				String SelectModeStr = sbf.toString();
				// The string is built before clear("select") and the handler call, so it carries
				// the position as it was at the key press.
				clear("select");
				//街パネルのメニューで呼ばれたSelect//
				if(SelectClassMode.equals("town")){
					Gm.TOWN.selectAction(SelectModeStr);
				}
				//迷宮パネルのメニューで呼ばれたSelect//
				else if(SelectClassMode.equals("dungeon")){
					Gm.DUNGEON.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("spell")){
					Gm.SPELL_EF.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("battle")){
					Gm.BATTLE.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("gameMode")){
					Gm.selectAction(SelectModeStr);
				}
				// Each early return sets keyNot itself, because it skips the same call at the end
				// of the method.
				Gm.EH.setFlag("keyNot", true);
				return;
			}
			else if(str.equals("RealEnter") || str.equals("Enter")){
				StatusMenu = false;
				SelectLoop = true;
				// The Enter result is "SelectMode,Select,Select2,SelectF".
				StringBuffer sbf = new StringBuffer(SelectMode);	//sbf = selectMode//
				sbf.append(",");
				sbf.append(String.valueOf(Select));
				sbf.append(",");
				sbf.append(String.valueOf(Select2));
				sbf.append(",");
				sbf.append(String.valueOf(SelectF));
				String SelectModeStr = sbf.toString();
				clear("select");
				// NotEnterSound silences one Enter and is reset right after.
				if(!NotEnterSound){
					Gm.SOUND.sePlay("enter");
				}
				NotEnterSound = false;
				if(SelectClassMode.equals("town")){
					Gm.TOWN.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("dungeon")){
					Gm.DUNGEON.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("spell")){
					Gm.SPELL_EF.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("battle")){
					Gm.BATTLE.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("gameMode")){
					Gm.selectAction(SelectModeStr);
				}
				Gm.EH.setFlag("keyNot", true);
				return;
			}
			if(Select < 0){
				Select = SelectElement.length-1;
			}
			else if(Select >= SelectElement.length){
				Select = 0;
			}
			// When the whole list is shown from the top, the row in the window equals the item
			// index.
			if(SelectLoop && SelectLimit == 0 && SelectF == 0){
				Select2 = Select;
			}
			Gm.SOUND.sePlay("select");
			repaint();
		}
		else if(Mode.equals("monsterSelect")){		//戦闘で攻撃対象を選択するモード//
			if(str.equals("RealEnter") || str.equals("Enter")){
				Gm.SOUND.sePlay("enter");
				if(SpellMode){//呪文の対象選択
					SpellMode = false;
					Gm.BATTLE.nextPc();
					Pc.setValue("action", 0, 6);
					int[] Spell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
					// Spell code packs three values into decimal digits: kind*100 + level*10 +
					// spell number, so kind 2, level 3, spell 5 gives 235. Level and spell number
					// must stay below 10 or the digits overlap.
					int SpellNum = SpellSel[1]*100 + SpellSel[2]*10 + Spell[SpellSel[3]];
					Pc.setValue("action", 1, SpellNum);	//actionの2番目に呪文コードを//
					// Monster group targets are stored as the group index plus 10 (group 0 becomes
					// 10), while PC targets further on are stored as the bare party index.
					Pc.setValue("action", 2, Select + 10);	//actionの3番目に攻撃対象を//
					clear("monsterSelect");
					clear("textTopAll");
					Gm.BATTLE.battle("command", 0);//次のＰＣへ//
				}
				else{
					StringBuffer sbf = new StringBuffer(SelectMode);
					sbf.append(",");
					sbf.append(String.valueOf(Select));
					sbf.append(",0,0");
					clear("monsterSelect");
					Gm.BATTLE.selectAction(sbf.toString());
				}
			}
			else{
				if(str.equals("Escape") || str.equals("Cancel")){
					Gm.SOUND.sePlay("cancel");
					if(SpellMode){//呪文の対象選択
						SpellMode = false;
						clear("monsterSelect");
						clear("textTopAll");
						Mode = "selectSpell";
						repaint();
					}
					else{
						StringBuffer sbf = new StringBuffer(SelectMode);
						sbf.append(",-1,0,0");
						clear("monsterSelect");
						Gm.BATTLE.selectAction(sbf.toString());
					}
				}
				else{
					Gm.SOUND.sePlay("select");
					String isMonster3 = Gm.BATTLE.getValue("monsterNum", 3)>0?"1":"";
					String isMonster2 = Gm.BATTLE.getValue("monsterNum", 2)>0?"1":"";
					String isMonster1 = Gm.BATTLE.getValue("monsterNum", 1)>0?"1":"";
					// N is the highest group index that has monsters: 3 if group 3 is occupied,
					// else 2, else 1, else 0. Lower groups are not checked for being empty.
					int N = isMonster3.equals("1")?3:isMonster2.equals("1")?2:isMonster1.equals("1")?1:0;
					if(str.equals("Up")){		//受け取ったstrがUpか否か
						Select --;
						if(Select < 0){
							Select = N;
						}
//MonsterSelectが2なら2グループ目までに制限//
						if(Select > 1 && MonsterSelect == 2){
							Select = 1;
						}
					}
					else if(str.equals("Down")){
						Select ++;
						if(Select > N){
							Select = 0;
						}
						if(Select > 1 && MonsterSelect == 2){
							Select = 0;
						}
					}
					else if(str.equals("Right")){
						Select = N;
						if(Select > 1 && MonsterSelect == 2){
							Select = 1;
						}
					}
					else if(str.equals("Left")){
						Select = 0;
					}
					repaint();
				}
			}
		}
		else if(Mode.equals("partySelect")){	//パーティーを選択//
			// Party selection wraps over the active party's member count.
			int Member = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
			if(str.equals("Up")){
				Select --;
				if(Select < 0){
					Select = Member - 1;
				}
			}
			else if(str.equals("Down")){
				Select ++;
				if(Select > Member - 1){
					Select = 0;
				}
			}
			else if(str.equals("Right")){
				Select = Member - 1;
			}
			else if(str.equals("Left")){
				Select = 0;
			}
			else if(str.equals("Escape") || str.equals("Cancel")){
				Gm.SOUND.sePlay("cancel");
				NotEnterSound = false;
				StringBuffer sbf = new StringBuffer(PartySelectMode);	//sbf = selectMode//
				sbf.append(",-1,");
				sbf.append(String.valueOf(Select));
				sbf.append(",");
				sbf.append(String.valueOf(SelectF));
				String SelectModeStr = sbf.toString();
				Mode = "";
				PartySelectMode = "";
				if(SelectClassMode.equals("town")){
					Gm.TOWN.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("dungeon")){
					Gm.DUNGEON.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("battle")){
					Gm.BATTLE.selectAction(SelectModeStr);
				}
				Gm.EH.setFlag("keyNot", true);
				return;
			}
			else if(str.equals("RealEnter") || str.equals("Enter")){
				if(!NotEnterSound){
					Gm.SOUND.sePlay("enter");
				}
				NotEnterSound = false;
				StringBuffer sbf = new StringBuffer(PartySelectMode);	//sbf = selectMode//
				sbf.append(",");
				sbf.append(String.valueOf(Select));
				sbf.append(",");
				sbf.append(String.valueOf(Select2));
				sbf.append(",");
				sbf.append(String.valueOf(SelectF));
				String SelectModeStr = sbf.toString();
				Mode = "";
				PartySelectMode = "";
				if(SelectClassMode.equals("town")){
					Gm.TOWN.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("dungeon")){
					Gm.DUNGEON.selectAction(SelectModeStr);
				}
				else if(SelectClassMode.equals("battle")){
					Gm.BATTLE.selectAction(SelectModeStr);
				}
				Gm.EH.setFlag("keyNot", true);
				return;
			}
			else{
				// Other keys leave without sound, repaint or the keyNot flag.
				return;
			}
			Gm.SOUND.sePlay("select");
			repaint();
		}
		else if(Mode.equals("abilitySelect") || Mode.equals("classSelect")){		//キャラクター作成時//
			Gm.TOWN.keyPress(str);
		}
		else if(Mode.equals("keyInputWait")){	//キー入力待ち//
			Mode = "";
			// SelectClassMode must have the form "class<>action" here. Without "<>", ss[1] does
			// not exist and the lookup throws.
			String[] ss = SelectClassMode.split("<>");
			clear("text");
			if(ss[0].equals("town")){
				if(Gm.TOWN.getChangeBgm() == 2){
					Gm.TOWN.setChangeBgm(0);
				}
				else{
					Gm.TOWN.setChangeBgm(1);
				}
				Gm.TOWN.selectAction(ss[1]);
			}
			else if(ss[0].equals("dungeon")){
				Gm.DUNGEON.selectAction(ss[1]);
			}
			else if(ss[0].equals("battle")){
				Gm.BATTLE.selectAction(ss[1]);
			}
		}
		else if(Mode.equals("itemTrade")){
			int Party = Gm.getActiveParty();
			int SelPc = Gm.PARTY[Party].getMember(Gm.DUNGEON.getValue("selPc"));
			int Item = Gm.PC[SelPc].getItemNum();
			int SelPc1 = Gm.PARTY[Party].getMember(Select2);
			int Item2 = Gm.PC[SelPc1].getItemNum();
			if(str.equals("Up")){
				// SelectF 0 is the trading PC's list and 1 is the list of the partner chosen by
				// Select2. Moving past the top of one list lands on the bottom of the other, or
				// stays in the same list when the other is empty.
				if(SelectF == 0){	//選択中ＰＣ側のアイテム//
					if(Select < 1){
						if(Item2 > 0){
							SelectF = 1;
							Select = Item2-1;
						}
						else if(Item > 0){
							Select = Item-1;
						}
					}
					else{
						Select --;
					}
				}
				else{
					if(Select < 1){
						if(Item > 0){
							SelectF = 0;
							Select = Item-1;
						}
						else if(Item2 > 0){
							Select = Item2-1;
						}
					}
					else{
						Select --;
					}
				}
				Gm.SOUND.sePlay("select");
				repaint();
			}
			else if(str.equals("Down")){
				if(SelectF == 0){
					// Moving past the bottom lands on the top of the other list, or on the top of
					// the same list when the other is empty.
					if(Select >= Item-1){
						if(Item2 > 0){
							SelectF = 1;
							Select = 0;
						}
						else{
							Select = 0;
						}
					}
					else{
						Select ++;
					}
				}
				else{
					if(Select >= Item2-1){
						if(Item > 0){
							SelectF = 0;
							Select = 0;
						}
						else{
							Select = 0;
						}
					}
					else{
						Select ++;
					}
				}
				Gm.SOUND.sePlay("select");
				repaint();
			}
			else if(str.equals("Right") || str.equals("Left")){
				int Num = Gm.PARTY[Party].getMemberNum();	//パーティーの人数//
				if(Num > 2){
					if(str.equals("Right")){
						Select2 ++;
					}
					else{
						Select2 --;
					}
					if(Select2 < 0){
						Select2 = Num-1;
					}
					else if(Select2 > Num-1){
						Select2 = 0;
					}
					// Select2 must never name the trading PC, so the cursor steps once more past
					// it and wraps again. This needs at least three members; with two, Select2 is
					// left unchanged.
					if(Gm.DUNGEON.getValue("selPc") == Select2){
						if(str.equals("Right")){
							Select2 ++;
						}
						else{
							Select2 --;
						}
					}
					if(Select2 < 0){
						Select2 = Num-1;
					}
					else if(Select2 > Num-1){
						Select2 = 0;
					}
					// When the partner changes while the partner's list is focused, the cursor
					// goes to the new partner's last item. If the partner has none, it goes to the
					// trader's own last item.
					if(SelectF == 1){
						SelPc1 = Gm.PARTY[Party].getMember(Select2);
						Item2 = Gm.PC[SelPc1].getItemNum();
						if(Item2 > 0){
							Select = Item2-1;
						}
						else if(Item > 0){
							SelectF = 0;
							Select = Item-1;
						}
					}
				}
				repaint();
			}
			else if(str.equals("Escape") || str.equals("Cancel")){
				Mode = "";
				Gm.SOUND.sePlay("cancel");
				Gm.DUNGEON.selectAction("campInspectItemTrade,-1,0,0");
			}
			else if(str.equals("RealEnter") || str.equals("Enter")){
				Mode = "";
				Gm.SOUND.sePlay("enter");
				StringBuffer sbf = new StringBuffer("campInspectItemTrade,");
				sbf.append(String.valueOf(Select));
				sbf.append(",");
				sbf.append(String.valueOf(Select2));
				sbf.append(",");
				sbf.append(String.valueOf(SelectF));
				Gm.DUNGEON.selectAction(sbf.toString());
			}
		}
		else if(Mode.equals("selectSpellLv")){
			if(str.equals("Up")){		//受け取ったstrがUpか否か
				Gm.SOUND.sePlay("select");
				// SpellSel[1] wraps over SPELL_KIND kinds, and SpellSel[2] over SPELL_LVMAX
				// levels.
				SpellSel[1] --;
				if(SpellSel[1] < 0){
					SpellSel[1] = Gm.SPELL_KIND - 1;
				}
				repaint();
			}
			else if(str.equals("Down")){
				Gm.SOUND.sePlay("select");
				SpellSel[1] ++;
				if(SpellSel[1] > Gm.SPELL_KIND-1){
					SpellSel[1] = 0;
				}
				repaint();
			}
			else if(str.equals("Right")){
				Gm.SOUND.sePlay("select");
				SpellSel[2] ++;
				if(SpellSel[2] > Gm.SPELL_LVMAX-1){
					SpellSel[2] = 0;
				}
				repaint();
			}
			else if(str.equals("Left")){
				Gm.SOUND.sePlay("select");
				SpellSel[2] --;
				if(SpellSel[2] < 0){
					SpellSel[2] = Gm.SPELL_LVMAX -1;
				}
				repaint();
			}
			else if(str.equals("Escape") || str.equals("Cancel")){
				Gm.SOUND.sePlay("cancel");
				Mode = "";
				// SpellSel[0] 3 returns to the box command, 0 and 1 to the camp inspect menu, and
				// anything else to the battle command.
				if(SpellSel[0] == 3){	//宝箱コマンド//
					setPartySelectLine(-1);
					clear("partyStatus");
					int Num = Gm.BATTLE.getValue("preSel");
					StringBuffer sbf = new StringBuffer("boxCommand");
					sbf.append(",");
					sbf.append(String.valueOf(Num));
					sbf.append(",0,0");
					Gm.BATTLE.selectAction(sbf.toString());
				}
				else if(SpellSel[0] != 0 && SpellSel[0] != 1){	//戦闘コマンド//
					int Num = Gm.BATTLE.getValue("preSel",0);
					Gm.BATTLE.battle("command",Num);
				}
				else{	//キャンプコマンド//
					int Num = Gm.DUNGEON.getValue("preSel",0);
					Gm.DUNGEON.modeSet("campInspectMenu", Num, false);
				}
			}
			else if(str.equals("RealEnter") || str.equals("Enter")){
				Gm.SOUND.sePlay("enter");
				int[] Spell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
				int Num = Pc.getValue("mp", SpellSel[1], SpellSel[2]);
				// A level opens only when it has learned spells. Except when SpellSel[0] is 0, it
				// also needs at least one MP left at that kind and level.
				if(Spell.length > 0 && (SpellSel[0] == 0 || Num > 0)){
					SpellSel[3] = 0;
					Mode = "selectSpell";
					repaint();
				}
			}
		}
		else if(Mode.equals("selectSpell")){
			if(str.equals("Up")){		//受け取ったstrがUpか否か
				Gm.SOUND.sePlay("select");
				int[] Spell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
				if(Spell.length > 0){
					SpellSel[3] --;
					if(SpellSel[3] < 0){
						SpellSel[3] = Spell.length -1;
					}
					repaint();
				}
			}
			else if(str.equals("Down")){
				Gm.SOUND.sePlay("select");
				int[] Spell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
				if(Spell.length > 0){
					SpellSel[3] ++;
					if(SpellSel[3] > Spell.length -1){
						SpellSel[3] = 0;
					}
					repaint();
				}
			}
			else if(str.equals("Right")){
				Gm.SOUND.sePlay("select");
				SpellSel[2] ++;
				if(SpellSel[2] > Gm.SPELL_LVMAX-1){
					SpellSel[2] = 0;
				}
				int[] Spell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
				if(Spell.length>0){
					SpellSel[3] = 0;
				}
				else{
					// -1 means the level has no learned spells, so nothing is highlighted.
					SpellSel[3] = -1;
				}
				repaint();
			}
			else if(str.equals("Left")){
				Gm.SOUND.sePlay("select");
				SpellSel[2] --;
				if(SpellSel[2] < 0){
					SpellSel[2] = Gm.SPELL_LVMAX - 1;
				}
				int[] Spell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
				if(Spell.length>0){
					SpellSel[3] = 0;
				}
				else{
					SpellSel[3] = -1;
				}
				repaint();
			}
			else if(str.equals("Escape") || str.equals("Cancel")){
				Gm.SOUND.sePlay("cancel");
				SpellSel[3] = -1;
				Mode = "selectSpellLv";
				repaint();
			}
			else if(str.equals("RealEnter") || str.equals("Enter")){
				int[] Spell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
				if(Spell.length>0){
					// Only the treasure-box path takes one MP here, before the effect runs.
					if(SpellSel[0] == 3){
						int num = Pc.getValue("mp", SpellSel[1], SpellSel[2]) - 1;
						Pc.setValue("mp", SpellSel[1], SpellSel[2], num);
						String Effect = Gm.SPELL_EFFECT[SpellSel[1]][SpellSel[2]][Spell[SpellSel[3]]];
						Effect = Gm.spellEffectReplace(Effect, 0);
						Gm.BATTLE.setValueStr("strTmp",Effect);
						Gm.BATTLE.selectAction("trapSpellAndItem,0,0,0");
					}
					else if(SpellSel[0] > 0){
						String Effect = Gm.SPELL_EFFECT[SpellSel[1]][SpellSel[2]][Spell[SpellSel[3]]];
						Effect = Gm.spellEffectReplace(Effect, 0);
						// Effect text is narrowed step by step: first the part after <notCancel>,
						// then the part after <->, then one <+> variant. The variant is picked by
						// sex when there are exactly two, otherwise by alignment.
						if(Effect.indexOf("<notCancel>") > -1){
							Effect = Effect.split("<notCancel>")[1];
						}
						if(Effect.indexOf("<->") > -1){
							Effect = Effect.split("<->")[1];
						}
						if(Effect.indexOf("<+>") > -1){
							String[] str2 = Effect.split("<\\+>");
							if(str2.length == 2){
								Effect = str2[Pc.getValue("sex")];
							}
							else{
								Effect = str2[Pc.getValue("alignment")];
							}
						}
						// Each "<>" entry is "something,type", and an entry without a comma counts
						// as type 0. The scan stops at type 1, or in battle (SpellSel[0] 2) at
						// type 4 or 6. Otherwise N is the type of the last entry, and it stays 0
						// when the text contains <*>.
						int N = 0;	//効果の対象種別//
						if(Effect.indexOf("<*>") == -1){
							String[] str2;
							if(Effect.indexOf("<>") < 0){
								str2 = new String[1];
								str2[0] = Effect;
							}
							else{
								str2 = Effect.split("<>");
							}
							int Length = str2.length;
							for(int i=0; i<Length; i++){
								String[] ss;
								if(str2[i].indexOf(",") < 0){
									ss = new String[2];
									ss[0] = "-1";
									ss[1] = "0";
								}
								else{
									ss = str2[i].split(",");
								}
								N = Integer.parseInt(ss[1]);
								if(N == 1
									|| SpellSel[0] == 2 && (N == 4 || N == 6)){
									break;
								}
							}
						}
						// Type 1 asks for a PC target; in battle, types 4 and 6 ask for a monster
						// group.
						if(N == 1){
							Gm.SOUND.sePlay("enter");
							Select = 0;
							int Party = Gm.getActiveParty();
							String ParK = Gm.PARTY[Party].statusGet();
							set("partyStatusStr",ParK);
							Mode = "selectSpellPcSel";
							String ss2 = Gm.DEFAULT_MESAGE.get("CAST_WHOM");
							set("textTop",ss2 + "<>center<>9<>-1");
							repaint();
						}
						else if(SpellSel[0] == 2 && (N == 4 || N == 6)){
							Gm.SOUND.sePlay("enter");	//モンスターが1グループしかいない場合は自動選択//
							// With group 1 empty only group 0 can be hit, so the target is set
							// straight to 10 (group 0 with the +10 offset) and no selector is
							// shown.
							if(Gm.BATTLE.getValue("monsterNum", 1) < 1){
								Gm.BATTLE.nextPc();
								Pc.setValue("action", 0, 6);
								int SpellNum = SpellSel[1]*100 + SpellSel[2]*10
												+ Spell[SpellSel[3]];
								Pc.setValue("action", 1, SpellNum);
								Pc.setValue("action", 2, 10);
								Gm.BATTLE.battle("command", 0);
								return;
							}
							SpellMode = true;
							String m = Gm.BATTLE.getValueStr("monsterListStr");
							monsterSelectSet(m,0,1);
							set("monsterSelect","monsterSelect");
							String s = Gm.DEFAULT_MESAGE.get("CAST_WHOM");
							set("textTop",s + "<>center<>9<>-1");
							repaint();
						}
						else if(SpellSel[0] == 1){
							// Camp spells without a PC target pass -1 as the target index.
							Select = -1;
							String CampEffect = Gm.SPELL_EFFECT[SpellSel[1]][SpellSel[2]][Spell[SpellSel[3]]];
							CampEffect = Gm.spellEffectReplace(CampEffect, 0);
							//キャンプ呪文//
							Gm.SPELL_EF.spellEffect(SpellSel[0], SpellSel[1], SpellSel[2], 0, Pc.PC_NUM, -1, -1, CampEffect);
						}
						else{
							Gm.SOUND.sePlay("enter");
							Gm.BATTLE.nextPc();
							Pc.setValue("action", 0, 6);
							int SpellNum = SpellSel[1]*100 + SpellSel[2]*10 + Spell[SpellSel[3]];
							Pc.setValue("action", 1, SpellNum);
							Gm.BATTLE.battle("command",0);
						}
					}
				}
			}
		}
		else if(Mode.equals("selectSpellPcSel")
						|| Mode.equals("itemUsePcSel")
						|| Mode.equals("battleItemPcSel")){		//対象ＰＣの選択//
			int Party = Gm.getActiveParty();
			int Member = Gm.PARTY[Party].getMemberNum();
			if(str.equals("Up")){
				Select --;
				if(Select < 0){
					Select = Member-1;
				}
			}
			else if(str.equals("Down")){
				Select ++;
				if(Select > Member-1){
					Select = 0;
				}
			}
			else if(str.equals("Right")){
				Select = Member-1;
			}
			else if(str.equals("Left")){
				Select = 0;
			}
			else if(str.equals("Escape") || str.equals("Cancel")){
				Gm.SOUND.sePlay("cancel");
				clear("textTopAll");
				if(Mode.equals("battleItemPcSel")){
					Mode = "";
					Gm.BATTLE.selectAction("pcSelect,-1,0,0");
				}
				else if(Mode.equals("selectSpellPcSel")){
					Mode = "selectSpell";
					repaint();
				}
				else{
					// Cancel returns to campInspectItem with the position stored as preSel 1.
					int N = Gm.DUNGEON.getValue("preSel",1);
					StringBuffer sbf = new StringBuffer("campInspectItem,");
					sbf.append(String.valueOf(N));
					sbf.append(",0,0");
					Gm.DUNGEON.selectAction(sbf.toString());
				}
				Gm.EH.setFlag("keyNot", true);
				return;
			}
			else if(str.equals("RealEnter") || str.equals("Enter")){
				clear("textTopAll");
				if(Mode.equals("battleItemPcSel")){
					Gm.SOUND.sePlay("enter");
					Mode = "";
					StringBuffer sbf = new StringBuffer("pcSelect,");
					sbf.append(String.valueOf(Select));
					sbf.append(",0,0");
					Gm.BATTLE.selectAction(sbf.toString());
				}
				else if(Mode.equals("selectSpellPcSel") && SpellSel[0] == 2){	//戦闘中の呪文//
					Gm.SOUND.sePlay("enter");
					Mode = "";
					Gm.BATTLE.nextPc();
					Pc.setValue("action", 0, 6);
					int[] Spell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
					int SpellNum = SpellSel[1]*100 + SpellSel[2]*10 + Spell[SpellSel[3]];
					Pc.setValue("action", 1, SpellNum);
					// The PC target is the raw party index, unlike monster groups, which carry the
					// +10 offset.
					Pc.setValue("action", 2, Select);
					Gm.BATTLE.battle("command",0);
				}
				else{	//キャンプ呪文//
					if(SpellSel[0] == 1){
						if(Mode.equals("selectSpellPcSel")){
							int[] Spell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
							String Effect = Gm.SPELL_EFFECT[SpellSel[1]][SpellSel[2]][Spell[SpellSel[3]]];
							Effect = Gm.spellEffectReplace(Effect, 0);
							//キャンプ呪文//
							Gm.SPELL_EF.spellEffect(SpellSel[0], SpellSel[1], SpellSel[2], 0, Pc.PC_NUM, Select, -1, Effect);
						}
						else{
							// Items use effect type 3 and the effect text held in StrTmp.
							Gm.SPELL_EF.spellEffect(SpellSel[0], SpellSel[1], SpellSel[2], 3, Pc.PC_NUM, Select, -1, StrTmp);	//アイテム//
						}
					}
				}
				Gm.EH.setFlag("keyNot", true);
				return;
			}
			else{
				return;
			}
			Gm.SOUND.sePlay("select");
			repaint();
		}
		else if(StatusPc >= 0){	//ステータスメニュー用//
			int Member = 0;
			if(!StatusSelectClassMode.equals("townTraining")){	//ステータスメニューが街トレーニングではないなら//
				Member = Gm.PARTY[Gm.getActiveParty()].getMemberNum();	//選択肢表示してるPartyのメンバー人数取得//
			}
			if(str.equals("Right")){	//カーソルを次のＰＣに移動(キャンプの能力値見る時)//
				StatusPc ++;
				if(StatusSelectClassMode.equals("townTraining")){	//ステータスメニューが街トレーニングなら//
					if(StatusPc > Gm.getPcMax() -1){
						StatusPc = 0;
					}
				}
				else if(StatusPc > Member -1){
					StatusPc = 0;
				}
				if(!ViewAbility){
					faceCgSet(StatusPc, "");
				}
				repaint();
			}
			else if(str.equals("Left")){		//カーソルを前のＰＣに移動(キャンプの能力値見る時)//
				StatusPc --;
				if(StatusSelectClassMode.equals("townTraining")){	//ステータスメニューが街トレーニングなら//
					if(StatusPc < 0){
						StatusPc = Gm.getPcMax()-1;
					}
				}
				else{
					if(StatusPc < 0){
						StatusPc = Member -1;
					}
				}
				if(!ViewAbility){
					faceCgSet(StatusPc, "");
				}
				repaint();
			}
			else if(str.equals("Escape") || str.equals("Cancel")
					|| str.equals("RealEnter") || str.equals("Enter")){
				// With the ability window open, Enter and Cancel both close it and return to the
				// camp inspect menu. Otherwise the key goes to the town or dungeon class.
				if(ViewAbility){
					if(str.equals("RealEnter") || str.equals("Enter")){
						Gm.SOUND.sePlay("enter");
					}
					else{
						Gm.SOUND.sePlay("cancel");
					}
					ViewAbility = false;
					Gm.DUNGEON.setValue("selPc",StatusPc);
					Gm.DUNGEON.setValue("selCom2",Select);
					Gm.DUNGEON.modeSet("campInspectMenu", 0, false);
				}
				else{
					if(StatusSelectClassMode.startsWith("town")){
						Gm.TOWN.keyPress(str);
					}
					else if(StatusSelectClassMode.equals("dungeon")){
						Gm.DUNGEON.keyPress(str);
					}
				}
			}
		}
		// Set after every key that falls through; branches that return early set it themselves.
		Gm.EH.setFlag("keyNot", true);
	}

}
