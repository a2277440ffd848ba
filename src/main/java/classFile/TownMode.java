/*
 * Runs the town screens as a menu state machine. modeSet draws a top-level place (castle town,
 * maze entrance, tavern, inn, shop or temple) through the MainPanel. selectAction receives each
 * confirmed choice as a "mode,sel,sel2,sel3" string and then redraws a sub-screen, changes
 * character or item data, or switches to dungeon mode. Many branches call selectAction or modeSet
 * again with a built action string, and screens that wait for a key set the panel's keyInputWait
 * value in the same shape, prefixed by "town<>". State kept between calls (Mode, the PreSel cursor
 * memory, the OldSel saved menu text and the row maps SortData, SortResult and AryDataL) must be
 * filled by an earlier step before a later step reads it. selectAction2 draws the party-order
 * screen, and keyPress handles ability allotment and class choice during character creation, plus
 * the two inspect screens.
 */
package classFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Holds the cursor positions, saved texts and row-to-index tables of the current town screen
 * between calls, so each step of a multi-step menu can read what the previous step stored.
 */
public class TownMode {
  private GameMode Gm;
  /**
   * Current sub-screen name. modeSet and several selectAction branches overwrite it, modeGet
   * exposes it, and keyPress tests it for "trainingInspect" and "tavernInspect". reset sets it
   * back to empty.
   */
  private String Mode = "";
  /**
   * Display names keyed by mode word, such as tavern, inn, shop, temple, castle, castleTown and
   * edgeOfTown. setLocationName fills it, and the menus and the location line read it; a key that
   * was never set reads as null.
   */
  private HashMap<String,String> LocationName = new HashMap<String,String>();
  /**
   * Name passed to PcModel.create when createLast confirms; NewViewName (set at the same time by
   * nameSet) starts every preview line of the creation screens.
   */
  private String NewName;
  private String NewViewName;
  /**
   * Help text built by setSelLinkComment from a list of lines; the inn and shop screens redraw it
   * when HELP_COMMENT is on, and reset empties it.
   */
  private String SelLinkComment;
  /**
   * Preview line prefixes for character creation: slot 1 holds name, sex and race abbreviation,
   * and slot 0 holds the latest prefix (race stage, then the alignment stage), to which keyPress
   * appends the class abbreviation.
   */
  private String[] ViewText = new String[5];
  /**
   * Saved menu or list text that a later step draws again under a message, so the screen looks
   * unchanged: slot 0 is usually the top menu, slot 1 a second-level menu and slot 2 an item list.
   * The temple prayer steps reuse slots 0 and 1 as the words not yet shown and the words shown so
   * far.
   */
  private String[] OldSel = new String[5];
  /**
   * Sex, race, class and alignment indexes chosen during character creation; nameSet zeroes all
   * but class, which keyPress sets when a class is confirmed.
   */
  private int NewSex;
  private int NewRace;
  private int NewClass;
  private int NewAlignment;
  /**
   * Ability values being allotted for a new character; each starts at the race plus sex base, and
   * keyPress moves points between it and Bonus.
   */
  private int[] NewAbi;
  /**
   * Maps each maze-entrance menu row to a command code (0 maze, 1 restart, 2 training, 10 back to
   * town), so selectAction can translate the row index before branching.
   */
  private int[] MenuData;
  /**
   * Row chosen in the race list, kept apart from NewRace because the list skips races whose
   * condition fails; it restores the cursor when the race list is shown again.
   */
  private int NewRaceSel;
  /**
   * Cursor row in the ability list or in the class list, depending on which one keyPress is
   * handling.
   */
  private int Select; // 選択
  /**
   * Ability cursor saved when keyPress switches to the class list, restored when Escape or Cancel
   * returns to ability allotment.
   */
  private int Select2;
  /**
   * Bonus points still to spend; Right lowers it by one per point and Left refunds one, and the
   * class list opens only when it reaches 0.
   */
  private int Bonus;
  /**
   * Per-screen cursor memory and small step flags; what each of the five slots means depends on
   * the current mode (in the inn, slot 0 is the room row and slot 1 marks whether payment has been
   * made; in the shop, slot 0 is the shop command and slots 1 to 4 are list positions). modeSet
   * zeroes all of them.
   */
  private int[] PreSel = new int[5];
  /**
   * Position of the selected character within the active party in the inn and shop screens, but a
   * PcModel index inside the class-change screens; getValue("selPc") exposes it.
   */
  private int SelPc; //選択ＰＣ
  /**
   * Row-to-value map reused by many lists: dungeon numbers, PcModel indexes, race or class
   * indexes, depending on the screen that built it last. getValue("sortData", n) reads it.
   */
  private int[] SortData = new int[1];
  /**
   * Second row-to-value map: PcModel indexes in the temple, 0/1 "may join" flags in tavernAdd,
   * item numbers in the shop lists (with -1 for sold out) and the chosen order in trainingSort.
   */
  private int[] SortResult;
  /**
   * One snapshot of SortData per pick made in trainingSort, so a cancel can undo the last pick by
   * copying the snapshot back.
   */
  private int[][] SortOld;
  /**
   * Number of characters already placed in trainingSort; it also selects which SortOld row to save
   * into or restore from.
   */
  private int SortNum;
  /**
   * Music switch for modeSet: music plays only while this is 0. selectAction resets values below 2
   * to 0 at its end, so a 2 set before a key wait survives that reset and silences the next
   * modeSet call until setChangeBgm changes it.
   */
  private int ChangeBgm = 0;
  /**
   * Price per list row, read back after the player picks a row: revival cost per character in the
   * temple, or the sell, uncurse or identify price per item in the shop.
   */
  private long[] AryDataL;  // 配列データ long
  /**
   * Which classes the new character may take; the class cursor in keyPress skips every false
   * entry.
   */
  private boolean[] EnableClass; //選択可能
  /**
   * Registry order copied at the start of trainingSort; each picked character is removed from it
   * and whatever is left is appended after the picks.
   */
  private ArrayList<Integer> Stack;
  /**
   * Command code of each training-ground menu row; codes 0 to 5 always sit at rows 0 to 5, codes 7
   * and 8 are optional, and code 6 (leave) is always last.
   */
  private ArrayList<Integer> CommandStack;

  /**
   * Keeps the GameMode given by the caller; every other field starts at its declared default, so
   * SelLinkComment stays null until reset or setSelLinkComment runs.
   */
  TownMode(GameMode tempGm) {
    Gm = tempGm;
  }

  // ////////////////////////////////////////
  // ※※※※※※※ GET関数 ※※※※※※※
  // ////////////////////////////////////////

  /**
   * 文字列による値の読み取り
   *
   * @param valueName
   * @return value
   */
  public int getValue(String valueName){
    // Any name other than "selPc" returns 0.
    int value = 0;
    if (valueName.equals("selPc")) value = SelPc;
    return value;
  }

  public int getValue(String valueName,int num){
    int value = 0;
    // num indexes SortData directly, so a value outside the array built by the last list throws
    // ArrayIndexOutOfBoundsException; any name other than "sortData" returns 0.
    if (valueName.equals("sortData")) value = SortData[num];
    return value;
  }

  // ////////////////////////////////////////
  // ※※※※※※※ SET関数 ※※※※※※※
  // ////////////////////////////////////////

  public void setLocationName(String word,String str){
    // A later call with the same word replaces the earlier name.
    LocationName.put(word,str);
  }

  public void nameSet(String tempNewName,String tempNewViewName){
    // Also resets the sex, race, alignment and race-row choices so a new creation run starts from
    // the first entries; NewClass and NewAbi are overwritten later in the flow.
    NewName = tempNewName; //個人用
    NewViewName = tempNewViewName; //画面用
    NewSex = 0;
    NewRace = 0;
    NewAlignment = 0;
    NewRaceSel = 0;
  }
  
  public void setSelLinkComment(String[] text){
    int num = text.length;
    StringBuffer line = new StringBuffer("");
    // Joins the lines with "<br>" and writes an empty line as one space so it still takes a row;
    // for example {"A", ""} gives "A<br> ".
    for (int i = 0; i < num; i++){
      if(i > 0){
        line.append("<br>");
      }
      if(text[i].equals("")){
        line.append(" ");
      }else{
        line.append(text[i]);
      }
    }
    // The result is exactly one space only for a single empty entry (or a single " "), which is
    // stored as empty so the screens that test for "" skip the comment; an empty array already
    // yields "".
    if(line.toString().equals(" ")){
      SelLinkComment = "";//何も入っていなければ空とする
    }else{
      SelLinkComment = line.toString();
    }
  }
  
  // ////////////////////////////////////////
  // ※※※※※※※ 機能ＤＯ関数 ※※※※※※※
  // ////////////////////////////////////////

  public int getNewRace(){
    return NewRace;
  }
  
  public int getNewSex(){
    return NewSex;
  }
  
  // モードgetter
  public String modeGet(){
    return Mode;
  }
  
  public void setChangeBgm(int num){
    // The value 2 outlives selectAction's own reset at its end; see the field comment.
    ChangeBgm = num;
  }
  
  public int getChangeBgm(){
    return ChangeBgm;
  }

  /**
   * 町の入口
   * <p>
   * モード(Mode)を変更し、必要なら画像の変更、選択項目の設定を行う。
   * </p>
   * <ul>
   * <li>castleTown - 城下町</li>
   * <li>edgeOfTown - 迷宮入口</li>
   * <li>tavern - 酒場</li>
   * <li>inn - 宿屋</li>
   * <li>shop - 商店</li>
   * <li>temple - 教会</li>
   * </ul>
   *
   * @param tempMode 次の表示モード
   * @param tempSel 選択項目
   * @param bgmChg BGMを再生するか
   */
  public void modeSet(String tempMode,int tempSel,boolean bgmChg){
    // Draws a top-level place: it sets Mode and the location line, clears all text, resets PreSel
    // and builds the place's menu. It plays the place's music only when bgmChg is true and
    // ChangeBgm is 0, and finally stores the joined menu text in OldSel[0] for later redraws. A
    // mode not listed below gets only these common steps.
    MainPanel MP = Gm.FRAME.MP; //パネル
    Mode = tempMode; //モード
    MP.set("location",LocationName.get(tempMode)); //ステータス位置
    MP.clear("textAll");
    // Cleared first so that a place which appends nothing to line (inn, shop, temple) leaves
    // OldSel[0] empty at the end.
    OldSel[0] = "";
    StringBuffer line = new StringBuffer("");
    if(bgmChg && ChangeBgm == 0){
      Gm.SOUND.bgmPlay(tempMode); //BGM再生
    }
    // Entering any top-level place forgets the remembered cursors and flags of the screens below
    // it.
    int num = PreSel.length;
    for(int i = 0; i < num; i++){
      PreSel[i] = 0;
    }
    //////////////////////////////////////////////////////////////
    // 城下町
    //////////////////////////////////////////////////////////////
    if(tempMode.equals("castleTown")){
      // 画像の変更
      MP.bgSet("graphic","castleTown");

      //選択項目を追加
      String[] data = new String[6];
      // Row order fixes the tempSel codes in selectAction's castleTown branch: 0 tavern, 1 inn, 2
      // shop, 3 temple, 4 castle, 5 maze entrance.
      data[0] = LocationName.get("tavern"); // 酒場
      data[1] = LocationName.get("inn"); // 宿屋
      data[2] = LocationName.get("shop"); // 商店
      data[3] = LocationName.get("temple"); // 教会
      data[4] = LocationName.get("castle"); // 城
      data[5] = LocationName.get("edgeOfTown"); // 迷宮入口
      num = data.length;
      for(int i = 0; i < num; i++){
        line.append("<br>");
        line.append(data[i]);
      }
      MP.selectSet("town",data,tempSel,0,1,0,"center");
      MP.set("select",tempMode); //現在処理を入力可能に
      //////////////////////////////////////////////////////////////
      // 迷宮入口
      //////////////////////////////////////////////////////////////
    }else if(tempMode.equals("edgeOfTown")){
      // 画像の変更
      MP.bgSet("graphic","edgeOfTown");
      // 選択項目を追加
      num = 4;
      // Labels and MenuData are filled in pairs; a new row needs a code here and a matching branch
      // in selectAction's edgeOfTown handling.
      String[] data = new String[num];
      MenuData = new int[num];
      data[0] = Gm.DEFAULT_MESAGE.get("MAZE");
      MenuData[0] = 0;
      data[1] = Gm.DEFAULT_MESAGE.get("RESTART");
      MenuData[1] = 1;
      data[2] = Gm.DEFAULT_MESAGE.get("TRAINING"); // 訓練所
      MenuData[2] = 2;
      data[3] = Gm.DEFAULT_MESAGE.get("RETURN_CASTLE_TOWN"); // [castleTown]へ戻る
      MenuData[3] = 10;
      String tempS = LocationName.get("castleTown");
      // The last row's text carries a "[castleTown]" placeholder (brackets escaped for the regex)
      // that is replaced by the town's location name.
      data[data.length - 1] = Gm.replaceStr(data[data.length - 1],"\\[castleTown\\]",tempS);
      num = data.length;
      for(int i = 0; i < num; i++){
        line.append("<br>");
        line.append(data[i]);
      }
      MP.selectSet("town",data,tempSel,0,1,0,"center");
      MP.set("select",tempMode);

      //////////////////////////////////////////////////////////////
      // 酒場
      //////////////////////////////////////////////////////////////
    }else if(tempMode.equals("tavern")){
      MP.bgSet("graphic","tavern");
      //選択項目を追加
      String[] data = new String[5];
      // Row order matches the tavern branch of selectAction: 0 add, 1 remove, 2 inspect, 3 divide
      // gold, 4 leave.
      data[0] = Gm.DEFAULT_MESAGE.get("ADD"); // 仲間に入れる
      data[1] = Gm.DEFAULT_MESAGE.get("REMOVE"); // 仲間から外す
      data[2] = Gm.DEFAULT_MESAGE.get("INSPECT"); // 詳細をみる
      data[3] = Gm.DEFAULT_MESAGE.get("DIVVY_GOLD"); // ゴールドの分配
      data[4] = Gm.DEFAULT_MESAGE.get("GO_OUT"); // 酒場から出る
      num = data.length;
      for(int i = 0; i < num; i++){
        line.append("<br>");
        line.append(data[i]);
      }
      MP.selectSet("town",data,tempSel,0,1,0,"center");
      MP.set("select",tempMode);
      //////////////////////////////////////////////////////////////
      // 宿屋
      //////////////////////////////////////////////////////////////
    }else if(tempMode.equals("inn")){
      // The inn screen may have left a help comment on the panel, so it is cleared before the
      // party list is drawn.
      MP.selLinkCommentClear();
      // 背景変更
      MP.bgSet("graphic","inn");
      //パーティ人数を取得
      int partyNum = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
      // 選択キャラが人数外なら先頭から
      if(tempSel > partyNum - 1){
        // A remembered slot past the last member wraps to the first; for example with 3 members a
        // tempSel of 3 becomes 0. selectAction relies on this when it passes SelPc + 1 to move on
        // to the next member.
        tempSel = 0;
      }
      MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_STAY")+"<>center<>1<>-1"); // どのキャラクターが泊まるか？
      // The party list itself is the selection here, so no menu text is appended and OldSel[0]
      // ends up empty.
      MP.partySelectSet("town",Mode,tempSel);
      //////////////////////////////////////////////////////////////
      // 商店
      //////////////////////////////////////////////////////////////
    }else if(tempMode.equals("shop")){
      // 背景変更
      MP.bgSet("graphic","shop");
      //パーティ人数を取得
      int partyNum = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
      // 選択キャラが人数外なら先頭から
      if(tempSel > partyNum - 1){
        tempSel = 0;
      }
      MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_ENTER")+"<>center<>1<>-1"); // どのキャラクターが入るか？
      MP.partySelectSet("town",Mode,tempSel);
      //////////////////////////////////////////////////////////////
      // 教会
      //////////////////////////////////////////////////////////////
    }else if(tempMode.equals("temple")){
      MP.bgSet("graphic","temple");

      // First pass only counts characters that are out of action (state above 1) and outside every
      // party, so the arrays below can be sized exactly; the second pass must use the same test or
      // the arrays and the rows would not match.
      int num2 = Gm.getPcMax();
      int num3 = 0;
      for(int i = 0;i < num2;i++){
        PcModel tempPc = Gm.PC[Gm.getPcNum(i)];
        int state = tempPc.getValue("state");
        int party = tempPc.getValue("party");
        if(state > 1 && party == -1){//行動不能でパーティ外ならカウント
          num3++;
        }
      }
      // data holds the display rows, SortResult the PcModel index per row and AryDataL the price
      // per row; selectAction's temple branches read the latter two by the row picked.
      String[] data = new String[num3];
      SortResult = new int[num3];
      AryDataL = new long[num3];
      int count = 0;
      for(int i = 0; i < num2; i++){
        int tempPcNum = Gm.getPcNum(i);
        PcModel tempPc = Gm.PC[tempPcNum];
        int state = tempPc.getValue("state");
        int party = tempPc.getValue("party");
        if(state > 1 && party == -1){
          SortResult[count] = tempPcNum;
          long price;
          //名前
          StringBuffer pcLine = new StringBuffer(MP.strLengthFitBack(tempPc.getName(),22));
          // Each state has its own price formula; any state other than 2, 3 or 4 uses the ash
          // formula, and Math.ceil rounds a fractional result up, so 12.1 becomes 13.
          if (state == 2) { // 麻痺
            price = (long)Math.ceil(Gm.pcCalculationD(Gm.TEMPLE_PARALYZE,tempPcNum));
          }else if (state == 3) { // 石化
            price = (long)Math.ceil(Gm.pcCalculationD(Gm.TEMPLE_STONE,tempPcNum));
          }else if (state == 4) { // 死
            price = (long)Math.ceil(Gm.pcCalculationD(Gm.TEMPLE_DEAD,tempPcNum));
          }else { // 灰
            price = (long)Math.ceil(Gm.pcCalculationD(Gm.TEMPLE_ASH,tempPcNum));
          }
          // A negative formula result would otherwise be shown and charged as a negative price.
          if(price < 0L) price = 0L; // 費用が０以下では無料とする
          AryDataL[count] = price;
          //費用
          pcLine.append(MP.strLengthFit(GameMode.numberFormat(price),15));
          pcLine.append(Gm.GP);
          pcLine.append(" ");
          //状態
          pcLine.append(tempPc.getState());
          data[count] = pcLine.toString();
          count++;
        }
      }
      // Emptied so the temple's OldSel[0] is blank; the rows above were never appended to it.
      line = new StringBuffer("");
      MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_HELP")+"<>center<>1<>-1"); // どのキャラクターを復活させるか？
      // Turned off just before this list, so the cursor presumably stops at the ends instead of
      // wrapping; the same call precedes most long lists below.
      MP.selectLoopOff();
      MP.selectSet("town",data,tempSel,0,4,10,"center");
      MP.set("select",tempMode);
    }
    //前回選択配列
    OldSel[0] = Gm.replaceFirstStr(line.toString(),"<br>","");
    MP.repaint();
  }

  /**
   * キー入力総合関数
   * <p>
   * 選択項目を決定した場合に呼び出されるプログラム。
   * 関数呼び出しで表示が進む。
   * </P>
   * <ul>
   * <li>castleTown - 城下町</li>
   * <li>edgeOfTown - 迷宮入口</li>
   * <li>selectDungeon - 迷宮選択</li>
   * <li>restart - ここから始める</li>
   * <li>training - 訓練所</li>
   * <li>createName - キャラクター作成入力</li>
   * <li>createRace - 種族選択</li>
   * <li>createSex - 性別選択</li>
   * <li>createAlignment - 性格選択</li>
   * <li>createLast - 最終確認</li>
   * <li>trainingInspect - 訓練所：キャラクター詳細</li>
   * <li>trainingDelete - 訓練所：キャラクター削除</li>
   * <li>trainingDelete2 - 訓練所：キャラクター削除確認</li>
   * <li>dataInitialize - 訓練所：データリセット</li>
   * <li>trainingChangeName - 訓練所：名前を変更する</li>
   * <li>trainingChangeClass - 訓練所：職業を変更する</li>
   * <li>trainingChangeClass2 - 訓練所：職業データ確認</li>
   * <li>trainingChangeClass3 - 訓練所：職業変更実行</li>
   * <li>trainingSort - 訓練所：パーティの順番並び替え</li>
   * <li>trainingTransmigrates - 訓練所：転生実行</li>
   * <li>tavernAdd - 仲間に加える</li>
   * <li>tavernRemove - 酒場：仲間をはずす</li>
   * <li>tavernInspect - 酒場：キャラクターデータの閲覧</li>
   * <li>inn - 宿屋：宿泊選択</li>
   * <li>inn2 - 宿屋：宿泊確認・実行</li>
   * <li>shop - 商店</li>
   * <li>shop2 - 商店</li>
   * <li>shopBuy - 商店：購入項目選択</li>
   * <li>shopBuy2 - 商店：購入決定確認</li>
   * <li>shopBuy3 - 商店：購入確定</li>
   * <li>shopSell - 商店：売却選択項目選択</li>
   * <li>shopSell2 - 商店：売却確認</li>
   * <li>shopSell3 - 商店：売却結果</li>
   * <li>temple - 教会</li>
   * <li>temple2 - 教会復活</li>
   * <li>temple3 - 教会祈り</li>
   * </ul>
   *
   * @param actionStr
   */
  public void selectAction(String actionStr){
    // Dispatches on the first field of actionStr; most branches end by drawing a new selection or
    // a key wait, and many call selectAction or modeSet again with a built string. A tempSel of -1
    // is the cancel value passed back for Escape in most screens.
    MainPanel MP = Gm.FRAME.MP; // パネル
    JTextField field = Gm.FRAME.TXT; // 入力フィールド
    String[] data;
    int partyNum;
    StringBuffer line;
    String line2;
    // ＜選択肢の受け渡し＞
    String tempMode;
    int tempSel;
    int tempSel2;
    int tempSel3;
    // ＜選択肢の受け渡し＞取得制式
    String[] tempAction; // (0:内部モード 1:選択肢 2:選択肢その他 3:選択肢その他)
    // The string must hold at least four comma-separated fields and the last three must be
    // integers, otherwise the indexing or Integer.parseInt throws.
    tempAction = actionStr.split(",");

    tempMode = tempAction[0];
    tempSel = Integer.parseInt(tempAction[1]);
    tempSel2 = Integer.parseInt(tempAction[2]);
    tempSel3 = Integer.parseInt(tempAction[3]);

    //////////////////////////////////////////////////////////////
    // 城下町
    //////////////////////////////////////////////////////////////
    if(tempMode.equals("castleTown")){
      // Town menu rows: a negative value (cancel) goes to the maze entrance, rows 0 to 5 follow
      // the order built in modeSet.
      MP.clear("textAll"); //すべてクリアー
      // 迷宮への入口
      if(tempSel < 0){ //エンター以外なら
        modeSet("edgeOfTown",0,true);
        // 酒場
      }else if(tempSel == 0){
        modeSet("tavern",tempSel3,true);
        // 宿屋
      }else if(tempSel == 1){
        // Shared guard for the inn, shop, temple and castle: with no active party or an empty one,
        // the town menu is redrawn with the chosen row marked, the message shown and a key wait
        // set.
        partyNum = 0;
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          partyNum = Gm.PARTY[PartyNum].getMemberNum(); // 人数
        }
        // パーティーがいないと泊まれません
        if(partyNum == 0){ //いなかったら
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1"); // 誰もパーティの中にいません
          // "edgeOfTown,-1" after the key runs the edgeOfTown branch with a negative row, which
          // returns to the castle town; the same detour appears in other waits below.
          MP.set("keyInputWait","town<>edgeOfTown,-1,0,0");
          MP.repaint();
        }else{
          // The inn and shop always start with the first party member.
          SelPc = 0;
          modeSet("inn",SelPc,true);
        }
        // 商店
      }else if(tempSel == 2){
        partyNum = 0;
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          partyNum = Gm.PARTY[PartyNum].getMemberNum(); // 人数
        }
        // パーティがいないと商店にはいれません
        if(partyNum == 0){
            MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
            MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1"); // 誰もパーティの中にいません
            MP.set("keyInputWait","town<>edgeOfTown,-1,0,0");
            MP.repaint();
        }else{
            SelPc = 0;
            modeSet("shop",SelPc,true);
        }
        // 教会
      }else if(tempSel == 3){
        partyNum = 0;
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          partyNum = Gm.PARTY[PartyNum].getMemberNum(); // 人数
        }
        // パーティがいないと教会にはいれません
        if(partyNum == 0){
            MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
            MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1"); // 誰もパーティの中にいません
            MP.set("keyInputWait","town<>edgeOfTown,-1,0,0");
            MP.repaint();
        }else{
          // The temple opens only when the whole party can act and at least one character outside
          // every party is out of action; in every other case the town menu is simply shown again
          // without restarting the music.
          boolean deadCheck = false;
          for(int i = 0;i < partyNum;i++){
              PcModel PC = Gm.PC[Gm.PARTY[PartyNum].getMember(i)];
              if(PC.getValue("state") > 1){
                  deadCheck = true;
                  break;
              }
          }
          if(deadCheck == true){//パーティに行動不能者がいれば城下町のまま
              modeSet("castleTown",0,false);
          }else{
              // Second scan over the whole registry uses the same test as the temple list in
              // modeSet, so the temple is never opened with an empty list.
              int num2 = Gm.getPcMax();
              for(int i = 0;i < num2;i++){
                  PcModel tempPc = Gm.PC[Gm.getPcNum(i)];
                  int state = tempPc.getValue("state");
                  int party = tempPc.getValue("party");
                  if(state > 1 && party == -1){
                    deadCheck = true;
                    break;
                  }
              }
              if(deadCheck == false){
                modeSet("castleTown",0,false);
              }else{
                modeSet("temple",0,true); //教会
              }
          }
        }
      // 城
      }else if(tempSel == 4){
        partyNum = 0;
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          partyNum = Gm.PARTY[PartyNum].getMemberNum(); // 人数
        }
        // パーティがいないと入れません
        if(partyNum == 0){
            MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
            MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1"); // 誰もパーティの中にいません
            MP.set("keyInputWait","town<>edgeOfTown,-1,0,0");
            MP.repaint();
            return;
          //何もイベントがなければ
        }else if(Gm.CASTLE_EVENT.equals("")){
          modeSet("castleTown",0,false);
          return;
        }else{
          //<**>毎に分割
          data = Gm.CASTLE_EVENT.split("<\\*\\*>");
          String event = "";
          int party = Gm.getActiveParty();
          int num = data.length;
          for(int i = 0; i < num; i++){
            //<>毎に分割
            String[] tempData = data[i].split("<>");
            if(Gm.conditionCheck(tempData[1],party)){
              event = data[i];
              break;
            }
          }
          if(event.equals("")){
            modeSet("castleTown",0,false);
            return;
          }else{
            //イベント発生
            data = event.split("<>");
            // An event whose field 2 is "none" matches but changes nothing.
            if (data[2].equals("none")) {
              modeSet("castleTown",0,false);
              return;
            } else {
              // 発生アイテムの消去
              if(!data[3].equals("")){
                // Comma-separated item numbers; negative entries are skipped, and each other
                // number is passed to the party's deleteItem with 2 as its second argument.
                String[] temp1 = data[3].split(",");
                for (int i = 0; i < temp1.length; i++) {
                  int tempNum = Integer.parseInt(temp1[i]);
                  if (tempNum >= 0) {
                    Gm.PARTY[party].deleteItem(tempNum,2);
                  }
                }
              }
              // 称号変更
              data[4] = Gm.replaceStr(data[4],"<\\+>",",");
              data[4] = Gm.replaceStr(data[4],"<\\*>","<>");
              partyNum = Gm.PARTY[party].getMemberNum(); // 人数
              for(int i = 0;i < partyNum;i++){
                  int pcNum = Gm.PARTY[party].getMember(i);
                  Gm.controlTitle(data[4],pcNum);
              }
              // 経験値・ＧＰ
              String[] temp = data[5].split(",");
              partyNum = Gm.PARTY[party].getMemberNum(); // 人数
              for(int i = 0;i < partyNum;i++){
                  int pcNum = Gm.PARTY[party].getMember(i);
                  // Field 5 "exp,gold" is added to every member; for example "100,50" gives each
                  // member 100 more experience and 50 more gold, and check runs after each update.
                  long addExp = Long.parseLong(temp[0]) + Gm.PC[pcNum].getValueLong("exp");
                  Gm.PC[pcNum].setValueLong("exp",addExp);
                  long addGP = Long.parseLong(temp[1]) + Gm.PC[pcNum].getValueLong("gold");
                  Gm.PC[pcNum].setValueLong("gold",addGP);
                  Gm.PC[pcNum].check();
              }
              // 表示修正
              Gm.PARTY[party].statusSet();
              // フラグ
              Gm.controlFlag(Gm.replaceStr(data[6],"<\\+>","<>"));
              // With no message the game is saved and the town menu returns. With a message, the
              // music is "ending" when field 2 is "on" and "castle" otherwise, and Mode becomes
              // "castle", a mode this class does not handle in selectAction.
              if(data[7].equals("none") || data[7].equals("")){
                Gm.save("It goes out of the castle");
                modeSet("castleTown",0,false);
                return;
              }else{
                //メッセージ表示
                if(data[2].equals("on")){
                  Gm.SOUND.bgmPlay("ending");
                }else{
                  Gm.SOUND.bgmPlay("castle");
                }
                Mode = "castle";
                MP.set("location",LocationName.get("castle")); //ステータス位置
                MP.messageLineSet(0,"none");
                MP.setValueStr("messageAlign",data[8]);
                MP.set("message",data[7]);
                MP.repaint();
              }
            }
          }
        }
        // 迷宮入口
      }else if(tempSel == 5){
        modeSet("edgeOfTown",0,true);
      }
      // 迷宮入口
    }else if(tempMode.equals("edgeOfTown")){
      // A non-negative row is turned into its MenuData code, so tempSel below is a command code
      // (0, 1, 2 or 10), while a cancel stays negative.
      MP.clear("textAll");
      if(tempSel > -1){
        tempSel = MenuData[tempSel];
      }
      if(tempSel < 0 || tempSel == 10){ // 城下町へ帰る
        modeSet("castleTown",0,true);
      }else if(tempSel == 0){ // 迷宮へ行く
        // Entering the maze needs an active party with members and at least one dungeon.
        partyNum = 0;
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          partyNum = Gm.PARTY[PartyNum].getMemberNum(); // 人数
        }
        if(partyNum == 0){ //いなかったら
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1"); // 誰もパーティの中にいません
          MP.set("keyInputWait","town<>castleTown,-1,0,0");
          MP.repaint();
        }else if(Gm.DUNGEON_MAX == 0){ //迷宮がない
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_DUNGEON") + "<>center<>5<>-1"); // 迷宮が存在しません
          MP.set("keyInputWait","town<>castleTown,-1,0,0");
          MP.repaint();
        }else if(Gm.DUNGEON_MAX == 1){ //迷宮がひとつのみ
          // With exactly one dungeon its condition is not checked and dungeon 0 is entered
          // directly. The order matters: the map is read, the party is bound to the dungeon and
          // placed at its start, then the mode switches, the floor image and background are set,
          // the dungeon's flag string is applied with "-" turned into "<>", and a Cancel key is
          // sent to the dungeon.
          MP.clear("location");
          Gm.DUNGEON.mapRead(0);
          Gm.DUNGEON.setDungeonNumber(0,PartyNum);
          Gm.DUNGEON.startPointSet();
          Gm.DUNGEON.pointCheck("none");
          Gm.modeSet("dungeon"); //迷宮モード
          MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage",Gm.PARTY[PartyNum].getValue("floor")));
          MP.bgSet("dungeon",""); // 迷宮背景
          Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag"),"\\-","<>"));
          Gm.DUNGEON.keyPress("Cancel");
        }else{ //迷宮分岐する
          // With several dungeons only those whose condition passes for the active party are
          // listed; SortData records the dungeon number of each row for the selectDungeon step.
          ArrayList<Integer> list = new ArrayList<Integer>();
          for(int i = 0; i < Gm.DUNGEON_MAX; i++){
            if(Gm.conditionCheck(Gm.DUNGEON_CONDITION[i],PartyNum)){
              list.add(i);
            }
          }
          int num = list.size();
          if(num == 0){
            MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
            MP.set("text",Gm.DEFAULT_MESAGE.get("NO_DUNGEON") + "<>center<>5<>-1"); // 迷宮が存在しません
            MP.set("keyInputWait","town<>castleTown,-1,0,0");
            MP.repaint();
          }else{
            data = new String[num]; //迷宮
            SortData = new int[num];
            for(int i = 0; i < num; i++){
              int tempNum = (Integer)list.get(i);
              line = new StringBuffer(Gm.Dd.DungeonName[tempNum]);
              // An unnamed dungeon is listed by its 1-based number, so index 2 shows as "Dungeon
              // 3".
              if(line.toString().equals("")){
                line.append("Dungeon ");
                line.append(String.valueOf(tempNum + 1));
              }
              data[i] = line.toString();
              SortData[i] = tempNum;
            }
            MP.selectSet("town",data,0,0,1,0,"center");
            MP.set("select","selectDungeon");
            MP.repaint();
          }
        }
        // ここから始める
      }else if(tempSel == 1){
        // Counts characters, not parties: each character in a party that is marked as being in a
        // dungeon and whose state is below 2 gets its own row, so several rows can lead to the
        // same party.
        int num2 = Gm.getPcMax();
        // ここから始めるキャラを調査
        int count = 0;
        for(int i = 0;i < num2;i++){
          PcModel PC = Gm.PC[Gm.getPcNum(i)];
          int party = PC.getValue("party");
          int state = PC.getValue("state");
          if(party > -1 && state < 2){
            if(Gm.PARTY[party].getValue("dungeonNumber") > -1){
              count++;
            }
          }
        }
        if(count == 0){
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_PC_IN_MAZE") + "<>center<>5<>-1"); // 迷宮にいるキャラクターはいません
          MP.set("keyInputWait","town<>castleTown,-1,0,0");
          MP.repaint();
        }else{
          MP.set("text",Gm.DEFAULT_MESAGE.get("RESTART_PARTY")+"<>center<>1<>-1"); // どのパーティを復帰させますか？
          // SortData holds the PcModel index of each row; the restart branch uses that character's
          // party.
          SortData = new int[count];
          data = new String[count]; //ここから始めるキャラ名
          count = 0;
          for(int i = 0; i < num2; i++){
            PcModel PC = Gm.PC[Gm.getPcNum(i)];
            int party = PC.getValue("party");
            int state = PC.getValue("state");
            if(party > -1 && state < 2){
              if(Gm.PARTY[party].getValue("dungeonNumber") > -1){
                SortData[count] = Gm.getPcNum(i);
                data[count] = Gm.PC[SortData[count]].nameListStr(true);
                count++;
              }
            }
          }
          MP.selectLoopOff();
          MP.selectSet("town",data,0,0,4,10,"center");
          MP.set("select","restart");
          MP.repaint();
        }
        // 訓練所へ行く
      }else if(tempSel == 2){
        ///////////////////////////////////////////////////
        // 訓練所ＳＴＡＲＴ
        ///////////////////////////////////////////////////
        Mode = "training";
        // Entering the training ground dissolves the active party, and the full-frame image and
        // cleared party status replace the town view.
        MP.bgSet("graphicFullFrame","trainingGround"); //訓練所のイメージに変更
        MP.clear("partyStatus"); //テキストエリア
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){ //パーティ解散
          Gm.PARTY[PartyNum].dissolution();
        }
        MP.set("location",Gm.DEFAULT_MESAGE.get("TRAINING")); // 訓練所
        // Slots 0, 1 and 4 hold list cursors and the last optional command row for the training
        // screens, so they start fresh here.
        PreSel[0] = 0;
        PreSel[1] = 0;
        PreSel[4] = 0;

        // Builds the row-to-command table: 0 to 5 always, then 7 if REG_TM_FLAG, then 8 if
        // TM_FLAG, then 6. With both flags the codes are [0,1,2,3,4,5,7,8,6], so "leave" is row 8;
        // with neither it is row 6.
        CommandStack = new ArrayList<Integer>();
        for(int i = 0; i < 6; i++){
          CommandStack.add(i);
        }
        if(Gm.REG_TM_FLAG){
          CommandStack.add(7);
        }
        if(Gm.TM_FLAG){
          CommandStack.add(8);
        }
        CommandStack.add(6);
        int num = CommandStack.size(); //選択数
        data = new String[num]; //データ数
        line = new StringBuffer("");
        // The joined labels go into OldSel[0] so error messages can redraw the training menu with
        // the chosen row marked.
        for(int i = 0;i < num;i++){
          if(i > 0){
            line.append("<br>");
          }
          int Command = CommandStack.get(i);
          if(Command == 0){ // キャラクター作成
            data[i] = Gm.DEFAULT_MESAGE.get("CREATE");
          }else if(Command == 1){ // キャラクター詳細
            data[i] = Gm.DEFAULT_MESAGE.get("TRAINING_INSPECT");
          }else if(Command == 2){ // キャラクター削除
            data[i] = Gm.DEFAULT_MESAGE.get("DELETE");
          }else if(Command == 3){ // 名前を変更する
            data[i] = Gm.DEFAULT_MESAGE.get("CHANGE_NAME");
          }else if(Command == 4){ // 職業を変更する
            data[i] = Gm.DEFAULT_MESAGE.get("CHANGE_CLASS");
          }else if(Command == 5){ // 順番を入れ替える
            data[i] = Gm.DEFAULT_MESAGE.get("SORTING");
          }else if(Command == 6){// [edgeOfTown]へ戻る
            data[i] = Gm.DEFAULT_MESAGE.get("TRAINING_LEAVE");
            // The leave label carries an "[edgeOfTown]" placeholder replaced by that location's
            // name.
            String tempS = LocationName.get("edgeOfTown");
            data[i] = Gm.replaceStr(data[i],"\\[edgeOfTown\\]",tempS);
          }else if(Command == 7){ // 転生キャラクター登録
            data[i] = Gm.DEFAULT_MESAGE.get("REGISTRATION_OF_TRANSMIGRATION_CHARACTER");
          }else if(Command == 8){ // キャラクターの転生
            data[i] = Gm.DEFAULT_MESAGE.get("TRANSMIGRATION_OF_CHARACTER");
          }
          line.append(data[i]);
        }
        OldSel[0] = line.toString();
        // tempSel3 restores the cursor, so "edgeOfTown,2,0,4" reopens the training menu on row 4;
        // the training steps below use this pattern to come back to the row they were started
        // from.
        MP.selectSet("town",data,tempSel3,0,1,0,"center");
        MP.set("select","training");
        MP.repaint();
      }
      ///////////////////////////////////////////////////
      // 迷宮選択
      ///////////////////////////////////////////////////
    }else if(tempMode.equals("selectDungeon")){
      MP.clear("textAll");
      // The dungeon list is left for the maze entrance menu without restarting the music.
      if(tempSel < 0){
        modeSet("edgeOfTown",0,false);
      }else{
        MP.clear("location");
        // tempSel2 and tempSel are reused to hold the dungeon number taken from SortData and the
        // active party number; the rest follows the same order as the single-dungeon case.
        tempSel2 = SortData[tempSel]; //迷宮番号
        tempSel = Gm.getActiveParty(); //パーティ番号
        Gm.DUNGEON.mapRead(tempSel2);
        Gm.DUNGEON.setDungeonNumber(tempSel2,tempSel);
        Gm.DUNGEON.startPointSet();
        Gm.DUNGEON.pointCheck("none"); //メッセージ
        Gm.modeSet("dungeon");
        MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage",Gm.PARTY[tempSel].getValue("floor")));
        MP.bgSet("dungeon",""); // 迷宮背景
        Gm.controlFlag(Gm.replaceStr(Gm.DUNGEON.getValueStr("flag"),"\\-","<>"));
        Gm.DUNGEON.keyPress("Cancel");
      }
      ///////////////////////////////////////////////////
      // 酒場
      ///////////////////////////////////////////////////
    }else if(tempMode.equals("tavern")){
      MP.clear("textAll");
      // Leaving the tavern first drops every party member whose state is 6, then deletes all such
      // characters from the registry, saves and returns to town.
      if(tempSel < 0 || tempSel == 4){ // 酒場から出る
        int removed = 0;
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          int memberNum = Gm.PARTY[PartyNum].getMemberNum(); //人数調査
          int i = 0;
          // i advances only when nothing was removed, and the member count is read again after
          // each removal, so the member that takes the removed slot is still checked.
          while(i < memberNum){ //人数分
            int pc = Gm.PARTY[PartyNum].getMember(i); //キャラ番号
            if(Gm.PC[pc].getValue("state") == 6){ //状態
              Gm.PARTY[PartyNum].deleteMember(pc); //脱退
              removed++;
              memberNum = Gm.PARTY[PartyNum].getMemberNum(); //人数再調査
            }else{
              i++;
            }
          }
          // After a removal the party is checked, and if it became empty another party chosen by
          // checkActiveParty becomes active before its status is redrawn.
          if(removed != 0){
            Gm.PARTY[PartyNum].check();
            if(Gm.PARTY[PartyNum].getMemberNum() == 0){
              PartyNum = Gm.checkActiveParty();
              Gm.setActiveParty(PartyNum);
            }
            Gm.PARTY[PartyNum].statusSet();
          }
        }
        // The decrement makes the loop look at the same registry position again after each
        // deletion.
        int num2 = Gm.getPcMax();
        for(int i = 0; i < num2; i++){
          int pcNum = Gm.getPcNum(i);
          if(Gm.PC[pcNum].getValue("state") == 6){
            Gm.pcDelete((byte)pcNum); //ＰＣ削除
            i--;
          }
        }
        Gm.save("It goes out of the tavern");
        modeSet("castleTown",0,true);
        // 仲間に入れる
      }else if(tempSel == 0){
        // Counts characters in no party; they are the candidates for joining.
        int num2 = Gm.getPcMax();
        // 仲間に加えるキャラを調査
        int count = 0;
        for(int i = 0; i < num2; i++){
          PcModel PC = Gm.PC[Gm.getPcNum(i)];
          int party = PC.getValue("party");
          if(party == -1){
            count++;
          }
        }
        // パーティがいない場合
        if(Gm.getActiveParty() < 0){
          // No active party means no one can be added, so the tavern menu is redrawn with the
          // message and a key wait back to the castle town.
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1"); // 酒場に登録されたキャラクターはいません。
          MP.set("keyInputWait","town<>castleTown,0,0,0");
        }else{
          // パーティーに６人以上入ることはできません
          if(Gm.PARTY[Gm.getActiveParty()].getMember(5) > -1){
            // A member in the sixth slot (index 5) means the party is full.
            MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
            MP.set("text",Gm.DEFAULT_MESAGE.get("PARTY_FULL") + "<>center<>5<>-1"); // パーティーに６人以上入ることはできません。
            MP.set("keyInputWait","town<>castleTown,0,0,0");
            // 酒場に誰もいない
          }else if(count == 0){
            MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
            MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1"); // 酒場にキャラクターはいません。
            MP.set("keyInputWait","town<>castleTown,0,0,0");
          }else{
            // Builds the candidate list: SortData holds each row's PcModel index, and SortResult
            // holds 1 for a row marked "#" that may not join and 0 otherwise.
            Mode = "tavernAdd";
            MP.set("text",Gm.DEFAULT_MESAGE.get("ADD_WHOM")+"<>center<>1<>-1"); // 誰を加えますか？
            data = new String[count];
            SortData = new int[count]; //選択数
            SortResult = new int[count]; //0：加入可、１：＃
            // Rows are barred when the party's alignment value and the candidate's alignment are 0
            // and 2 in either order, unless CAN_ADD_ALIGNMENT_DIFFERENT allows it; the "#" or
            // space prefix is what marks the row.
            int selNum = Gm.PARTY[Gm.getActiveParty()].checkAlignment(); //選択されているパーティの性格
            count = 0;
            for(int i = 0; i < num2; i++){
              PcModel PC = Gm.PC[Gm.getPcNum(i)];
              int party = PC.getValue("party");
              if(party == -1){
                SortData[count] = Gm.getPcNum(i); //選択用キャラ番号
                int tempAlignment = Gm.PC[SortData[count]].getValue("alignment");
                line = new StringBuffer("");
                if(selNum == 0 && tempAlignment == 2 && !Gm.CAN_ADD_ALIGNMENT_DIFFERENT){ // 善、悪は加わることが出来ません。
                  line.append("#");
                }else if(selNum == 2 && tempAlignment == 0 && !Gm.CAN_ADD_ALIGNMENT_DIFFERENT){ // 悪、善は加わることが出来ません。
                  line.append("#");
                }else{
                  line.append(" ");
                }
                if(line.toString().equals("#")){
                  SortResult[count] = 1;
                }else{
                  SortResult[count] = 0;
                }
                line.append(Gm.PC[SortData[count]].nameListStr(false));
                data[count] = line.toString(); //滞在名表示用
                count++;
              }
            }
            MP.selectLoopOff();
            // PreSel[0] and PreSel[1] restore the cursor and the first visible row that tavernAdd
            // stored before redrawing this list.
            MP.selectSet("town",data,PreSel[0],PreSel[1],4,10,"center");
            MP.set("select","tavernAdd");
          }
        }
        MP.repaint();
        // 仲間をはずす
      }else if(tempSel == 1){
        // Remove and inspect both refuse an empty party and otherwise show the party list itself
        // as the selection, with the cursor at PreSel[0].
        partyNum = 0;
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          partyNum = Gm.PARTY[PartyNum].getMemberNum(); // 人数
        }
        if(partyNum == 0){ //いなかったら
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1"); // 誰もパーティの中にいません
          MP.set("keyInputWait","town<>castleTown,0,0,0");
        }else{
          Mode = "tavernRemove";
          MP.set("text",Gm.DEFAULT_MESAGE.get("REMOVE_WHOM")+"<>center<>1<>-1"); // 誰を脱退させますか？
          MP.partySelectSet("town",Mode,PreSel[0]);
        }
        MP.repaint();
        // キャラデータの閲覧
      }else if(tempSel == 2){
        partyNum = 0;
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          partyNum = Gm.PARTY[PartyNum].getMemberNum(); // 人数
        }
        if(partyNum == 0){ //いなかったら
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1"); // 誰もパーティの中にいません
          MP.set("keyInputWait","town<>castleTown,0,0,0");
        }else{
          Mode = "tavernInspect";
          MP.set("text",Gm.DEFAULT_MESAGE.get("INSPECT_WHOM")+"<>center<>1<>-1"); // 誰のキャラクター詳細を見ますか？
          MP.partySelectSet("town",Mode,PreSel[0]);
        }
        MP.repaint();
        // ＧＰの分配
      }else if(tempSel == 3){
        partyNum = 0;
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          partyNum = Gm.PARTY[PartyNum].getMemberNum(); // 人数
        }
        if(partyNum == 0){
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE_IN_PARTY") + "<>center<>5<>-1"); // 誰もパーティの中にいません
          MP.set("keyInputWait","town<>castleTown,0,0,0");
          MP.repaint();
        }else{
          // Sums the gold of all members and splits it evenly; the first members get one extra for
          // each unit of remainder. For example 10 gold over 3 members gives 4, 3 and 3.
          long tempGold = Gm.PC[Gm.PARTY[PartyNum].getMember(0)].getValueLong("gold");
          for(int i = 1;i < partyNum;i++){
            tempGold += Gm.PC[Gm.PARTY[PartyNum].getMember(i)].getValueLong("gold");
          }
          int surplus = (int)(tempGold % partyNum);
          long dividePlus = tempGold / partyNum;
          for(int i = 0;i < partyNum;i++){
            if(surplus > 0){
              Gm.PC[Gm.PARTY[PartyNum].getMember(i)].setValueLong("gold",(dividePlus + 1L));
              surplus--;
            }else{
              Gm.PC[Gm.PARTY[PartyNum].getMember(i)].setValueLong("gold",dividePlus);
            }
          }
          // Row 3 keeps the cursor on the divide-gold entry.
          modeSet("tavern",3,false);
        }
      }
      ///////////////////////////////////////////////////
      // 宿屋
      ///////////////////////////////////////////////////
    }else if(tempMode.equals("inn")){
      MP.clear("textAll");
      // パーティー選択
      if(tempSel == -1){
        // Leaving the inn saves the game first.
        Gm.save("It goes out of the inn");
        modeSet("castleTown",0,true);
      }else{
        // SelPc becomes the slot and tempSel the PcModel index of that member; an out-of-action
        // member (state above 1) is skipped by moving to the next slot, and modeSet wraps to slot
        // 0 past the end.
        SelPc = tempSel;
        tempSel = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
        PcModel PC = Gm.PC[tempSel];
        if(PC.getValue("state") > 1){
          SelPc = SelPc + 1;
          modeSet("inn",SelPc,false);
        }else{
          //ようこそ、[name]様
          line =  new StringBuffer(Gm.DEFAULT_MESAGE.get("WELCOME"));
          line2 = Gm.replaceStr(line.toString(),"\\[name\\]",PC.getName());
          line = new StringBuffer(line2);
          line.append("<br>");
          line.append(Gm.DEFAULT_MESAGE.get("WHERE_STAY"));
          OldSel[0] = line.toString();
          MP.set("text",OldSel[0] + "<>center<>1<>-1");
          line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
          line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
          line.append(Gm.GP);
          line.append("<>center<>14<>-1");
          MP.set("text",line.toString());
          // Rows 0 to 4 are the rooms and use INN_CHARGE, INN_DAYS, INN_HEALING, INN_MP_HEALING
          // and INN_ABI_DEC_RATE at the same index; row 5 pools gold and row 6 leaves.
          data = new String[7];
          data[0] = Gm.DEFAULT_MESAGE.get("THE_STABLES");
          data[1] = Gm.DEFAULT_MESAGE.get("A_COT");
          data[2] = Gm.DEFAULT_MESAGE.get("ECONOMY_ROOMS");
          data[3] = Gm.DEFAULT_MESAGE.get("MERCHANT_SUITES");
          data[4] = Gm.DEFAULT_MESAGE.get("THE_ROYAL_SUITE");
          data[5] = Gm.DEFAULT_MESAGE.get("POOL_GOLD"); // ゴールドをプールする
          data[6] = Gm.DEFAULT_MESAGE.get("INN_LEAVE"); // 宿屋を出る
          for(int i = 0;i < 5;i++){
            data[i] = MP.strLengthFitBack(data[i],20);
            // The charge is computed for this character and truncated to a whole number before
            // formatting.
            line = new StringBuffer(GameMode.numberFormat((long)Gm.pcCalculationD(Gm.INN_CHARGE[i],tempSel)));
            line.append(Gm.GP);
            line.append("/");
            line2 = MP.strLengthFit(line.toString(),20);
            line = new StringBuffer(line2);
            // Duration text: below 2 days "day", 2 to 6 "Ndays", exactly 7 "week", above 7 whole
            // weeks rounded down; for example 14 gives "2weeks" and 10 gives "1weeks".
            if(Gm.INN_DAYS[i] < 2){
                line.append("day");
            }else if(Gm.INN_DAYS[i] < 7){
                line.append(String.valueOf(Gm.INN_DAYS[i]));
                line.append("days");
            }else if(Gm.INN_DAYS[i] == 7){
                line.append("week");
            }else{
                line.append(String.valueOf((int)Math.floor(Gm.INN_DAYS[i] / 7.0)));
                line.append("weeks");
            }
            line2 = MP.strLengthFitBack(line.toString(),27);
            data[i] = data[i] + line2;
          }
          line = new StringBuffer("");
          int num = data.length;
          for(int i = 0; i < num; i++){
            if(i > 0){
              line.append("<br>");
            }
            line.append(data[i]);
          }
          // The room menu text is kept for the redraw shown with the not-enough-gold message.
          OldSel[1] = line.toString(); //選択項目 通常モード コメント画面前
          //ヘルプコメント
          if(Gm.HELP_COMMENT){
            SortData = new int[1];
            SortData[0] = tempSel; //キャラ番号
            MP.selLinkCommentSet("inn",SortData);
          }
          // PreSel[0] restores the last room row, and the choice comes back as inn2.
          MP.selectSet("town",data,PreSel[0],0,5,0,"center");
          MP.set("select","inn2");
          MP.repaint();
        }
      }
    }else if(tempMode.equals("inn2")){
      MP.clear("textAll");
      MP.selLinkCommentClear();
      // PreSel[1] is 0 while the room menu is shown and 1 after payment. In the menu step, cancel
      // or row 6 moves on to the next member.
      if(PreSel[1] == 0 && (tempSel == -1 || tempSel == 6)){ // 別のキャラクターを選択する escキーでも
        SelPc = SelPc + 1;
        modeSet("inn",SelPc,false);
      }else if(PreSel[1] == 0){ // サブメニュー
        // The room row is kept in PreSel[0] because the stay itself happens one key press later
        // and reads the room tables by it.
        PreSel[0] = tempSel;
        int member = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
        PcModel PC = Gm.PC[member];
        // Pooling moves every member's gold to the current guest, then the room menu is redrawn
        // for the same guest.
        if(tempSel == 5){
          // ＧＰをプールする
          int party = Gm.getActiveParty();
          long gp = 0L;
          partyNum = Gm.PARTY[party].getMemberNum();
          for(int i = 0;i < partyNum;i++){
            gp += Gm.PC[Gm.PARTY[party].getMember(i)].getValueLong("gold");
            Gm.PC[Gm.PARTY[party].getMember(i)].setValueLong("gold",0L);
          }
          PC.setValueLong("gold",gp);
          selectAction("inn," + SelPc + ",0,0");
        }else{
          // The cost is truncated to a whole number, matching the price shown in the menu.
          long inData = (long)Gm.pcCalculationD(Gm.INN_CHARGE[tempSel],member);
          //持ち金に応じて処理を分岐
          if(inData > PC.getValueLong("gold")){
            // Not enough gold: the welcome text, gold line, room menu (with the chosen row marked)
            // and any help comment are redrawn before the message, and the key wait returns to the
            // same guest's menu.
            MP.set("text",OldSel[0] + "<>center<>1<>-1");
            line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
            line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
            line.append(Gm.GP);
            line.append("<>center<>14<>-1");
            MP.set("text",line.toString());
            MP.set("text",OldSel[1] + "<>center<>5<>" + tempSel);
            if(Gm.HELP_COMMENT){
              if(!SelLinkComment.equals("")){
                MP.set("text",SelLinkComment + "<>80<>17<>-1");
              }
            }
            MP.set("text",Gm.DEFAULT_MESAGE.get("CANNOT_AFFORD")+"<>center<>2<>-1");
            MP.set("keyInputWait","town<>inn," + SelPc + ",0,0");
          }else{ //持ち金以内
            // Payment happens before the stay; PreSel[1] = 1 makes the inn2 call queued by the key
            // wait run the stay branch instead of the menu.
            PC.setValueLong("gold",(PC.getValueLong("gold") - inData)); //コスト支払う
            line = new StringBuffer(Gm.DEFAULT_MESAGE.get("NAPPING"));
            line2 = Gm.replaceStr(line.toString(),"\\[name\\]",PC.getName());
            MP.set("text",line2 + "<>center<>1<>-1");
            PreSel[1] = 1;
            MP.set("keyInputWait","town<>inn2,0,0,0");
          }
          MP.repaint();
        }
      }else if(PreSel[1] == 1){ // 実行
        int member = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
        PcModel PC = Gm.PC[member];
        // The flag goes back to 0 first so the next inn2 call shows a menu again.
        PreSel[1] = 0;
        // HP is raised by the room's healing formula and capped at hpMax.
        int hp = PC.getValue("hp") + Gm.pcCalculation(Gm.INN_HEALING[PreSel[0]],member);
        int hpMax = PC.getValue("hpMax");
        if(hp > hpMax){
          hp = hpMax;
        }
        PC.setValue("hp",hp);
        // MP healing is a percentage of each spell slot's maximum, rounded up and capped; for
        // example with mpMax 9 and 50%, ceil(4.5) adds 5.
        int healMpPer = Gm.pcCalculation(Gm.INN_MP_HEALING[PreSel[0]],member);
        if(healMpPer > 0){
          for(int i = 0;i < Gm.SPELL_KIND;i++){
            for(int j = 0;j < Gm.SPELL_LVMAX;j++){
              int mpMax = PC.getValue("mpMax",i,j);
              int mp = (int)Math.ceil(mpMax * (healMpPer / 100.0)) + PC.getValue("mp",i,j);
              if(mp > mpMax){
                mp = mpMax;
              }
              PC.setValue("mp",i,j,mp);
            }
          }
        }
        // A sleeping character (state 1) wakes up; other states are left as they are.
        if(PC.getValue("state") == 1){ // 眠り
          PC.setValue("state",0);
        }
        // Days carry over a year boundary at 364: 360 days plus a 7-day room gives 367, stored as
        // 3 with age raised by one. Only one year is added per stay.
        int days = PC.getValue("days") + Gm.INN_DAYS[PreSel[0]]; // 日数
        boolean over = false; // 寿命・能力値による死亡
        if(days > 364){
          days -= 364;
          PC.setValue("days",days);
          PC.setValue("age",PC.getValue("age") + 1); // 年齢の加算
        }else{
          PC.setValue("days",days);
        }
        // Reaching the lifetime age marks the character as dying, which skips the level steps
        // below.
        if(PC.getValue("age") >= PC.getValue("lifetime"))
          over = true;
        long nextExp = PC.getValueLong("nextExp");
        // A positive nextExp means more experience is needed, so the amount is shown and no level
        // is gained.
        if(nextExp > 0L && !over){ // 経験値が足りない時
          line2 = Gm.replaceStr(Gm.DEFAULT_MESAGE.get("NEED_EXP"),"\\[nextExp\\]",MP.strLengthFit(GameMode.numberFormat(nextExp),15));
          MP.set("text",line2 + "<>center<>1<>-1");
          MP.set("keyInputWait","town<>inn," + SelPc + ",0,0");
        }else if(PC.getValue("level") >= 99999 && !over){ // レベルＭＡＸ
          PC.check();
          selectAction("inn," + SelPc + ",0,0");
          return;
        }else{
            line = new StringBuffer("");
            if(!over){
              // レベル処理
              PC.setValue("level",PC.getValue("level") + 1);
              // The experience formula has each "D" or "d" not preceded by "n" removed (for
              // example "aD5" becomes "a5"), then its pc terms are substituted and the result is
              // evaluated as the new nextUpExp.
              line2 = Gm.replaceStr(Gm.CLASS_NECESSARY_EXP[PC.getValue("pcClass")],"([^n])[Dd]","$1");
              line2 = Gm.substitutionPcGm(line2,"pc",member);
              PC.setValueLong("nextUpExp",(long)Gm.strCalculation(line2));
              //レベル処理：Ｌｖｌ＋１
              line2 = Gm.replaceStr(Gm.DEFAULT_MESAGE.get("MADE_NEXT_LEVEL"),"\\[level\\]",String.valueOf(PC.getValue("level")));
              line2 = MP.strLengthFitBack(line2,36);
              line = new StringBuffer(line2);
              line.append("<br> <br>");
              //呪文使用レベル処理
              if(PC.learnedSpell()){
                line.append(Gm.DEFAULT_MESAGE.get("LEARNED_SPELL"));
                line.append("<br>");
              }
              // ＭＰの加算
              PC.gainedMp();
              // Each ability is tested separately: a d100 roll at or below changeRate makes it
              // change, then a second roll against downRate decides between losing and gaining a
              // point.
              int changeRate = Gm.pcCalculation(Gm.ABILITY_CHANGE_PROB,member); //能力値変化率
              if(Gm.DEBUG && Gm.FRAME.DebugView){
                System.out.println("change ability rate: "+changeRate+"%");
              }
              int length = Gm.ABILITY.length;
              for(int i = 0;i < length;i++){
                  if(Gm.dice(1,100) <= changeRate){
                      int abMax; //能力値上限値
                      // The ability cap is ABILITY_MAX alone when ABILITY_FIX is set, otherwise
                      // race base plus sex modifier plus ABILITY_MAX.
                      if(Gm.ABILITY_FIX){
                          abMax = Gm.ABILITY_MAX;
                      }else{
                          abMax = Gm.RACE_ABI[PC.getValue("race")][i]
                              + Gm.ABILITY_SEX[PC.getValue("sex")][i]
                              + Gm.ABILITY_MAX; //種族と性別による修正
                      }
                      int downRate = Gm.pcCalculation(Gm.ABILITY_DOWN_PROB,member); //能力値DOWN率
                      int ability = PC.getValue("ability",i);
                      // At or above the cap the down rate falls to three quarters, rounded up; 30%
                      // becomes ceil(22.5) = 23%.
                      if(ability >= abMax)
                          downRate = (int)Math.ceil(downRate * 3.0 / 4.0); //最大値以上ならDOWN率を4分の3に
                      if(Gm.DEBUG && Gm.FRAME.DebugView){
                        System.out.println("abi["+i+"] decrease rate: "+downRate+"%");
                      }
                      if(downRate >= Gm.dice(1,100)){ // 能力値ＤＯＷＮ
                          if(Gm.DEBUG && Gm.FRAME.DebugView){
                            System.out.println("abi["+i+"] inn decrease rate: "+Gm.INN_ABI_DEC_RATE[PreSel[0]]+"%");
                          }
                          // A loss needs a third roll against the room's own decrease rate, so a
                          // better room can protect abilities.
                          if(Gm.INN_ABI_DEC_RATE[PreSel[0]] >= Gm.dice(1,100)){ //能力値DOWNチェック
                              PC.setValue("ability",i,ability - 1); //DOWN
                              line.append(Gm.replaceStr(Gm.DEFAULT_MESAGE.get("LOST_ABI"),"\\[abi\\]",Gm.ABILITY[i]));
                              line.append("<br>");
                          }
                      //能力値ＵＰ
                      }else{
                          // A gain is skipped when the ability already sits at or above its cap.
                          if(abMax > ability){ //能力値上限を越えない
                              PC.setValue("ability",i,ability + 1); //ＵＰ
                              line.append(Gm.replaceStr(Gm.DEFAULT_MESAGE.get("GAINED_ABI"),"\\[abi\\]",Gm.ABILITY[i]));
                              line.append("<br>");
                          }else{ //能力値を上げず
                              if(Gm.DEBUG && Gm.FRAME.DebugView){
                                System.out.println("abi["+i+"] It doesn't change for more than the max value.");
                              }
                          }
                      }
                  }
              }
              // ＨＰ加算
              if(PC.getValue("hpMax") < 99999){
                int gainedHp = PC.gainedHp();
                PC.setValue("hpMax",PC.getValue("hpMax") + gainedHp); //ＨＰ修正
                PC.setValue("hp",PC.getValue("hp") + gainedHp); //ＨＰ修正
                line.append(Gm.replaceStr(Gm.DEFAULT_MESAGE.get("GAINED_HP"),"\\[gainedHp\\]",String.valueOf(gainedHp)));
              }
              // After check, any ability below 1 also counts as death, handled together with old
              // age below.
              PC.check();
              length = Gm.ABILITY.length;
              for(int i = 0;i < length;i++){ //能力値調査
                if(PC.getValue("ability",i) < 1){
                  over = true;
                  break;
                }
              }
          }
          // On death the character leaves the party and is cleared, and its PcModel index is moved
          // to the end of the registry order by shifting later entries forward; for example
          // [3,5,1,...] with 5 removed becomes [3,1,...,5]. pcMax then drops by one.
          if(over){//寿命または能力値が０
            line2 = Gm.replaceStr(Gm.DEFAULT_MESAGE.get("DIE_OLD_AGE"),"\\[name\\]",PC.getName());
            MP.set("text",line2 + "<>center<>1<>-1");
            Gm.PARTY[Gm.getActiveParty()].deleteMember(member); //パーティ脱退
            int num2 = Gm.getPcNumLength(); //登録
            Gm.PC[member].clear(); //消去
            int num = Gm.getPcNumForPc(member); //どこにあるキャラか
            for(int i = num;i < num2 - 1;i++){
              Gm.setPcNum(i,Gm.getPcNum(i + 1));
            }
            Gm.setPcNum((Gm.getPcNumLength() - 1),member);
            Gm.setPcMax(Gm.getPcMax() - 1);
            // An empty party sends the player back to the castle town through edgeOfTown with
            // music suppressed. Otherwise SelPc goes back one so that the +1 of inn2's cancel path
            // lands on the member now in the removed slot.
            if(Gm.PARTY[Gm.getActiveParty()].getMemberNum() < 1){
                setChangeBgm(2);
                MP.set("keyInputWait","town<>edgeOfTown,-1,0,0");
            }else{
                SelPc = SelPc - 1;
                MP.set("keyInputWait","town<>inn2,-1,0,0");
            }
          }else{
            // The level-up sound plays only when the character survived, and the key wait returns
            // to the same guest's room menu.
            Gm.SOUND.sePlay("levelup");
            line.append("<>center<>1<>-1");
            MP.set("text",line.toString());
            MP.set("keyInputWait","town<>inn," + SelPc + ",0,0");
          }
        }
        // ステータス表示修正
        Gm.PARTY[Gm.getActiveParty()].statusSet();
        MP.repaint();
      }
		
      ///////////////////////////////////////////////////
      // 商店
      ///////////////////////////////////////////////////
    }else if(tempMode.equals("shop")){
      MP.clear("textAll");
      // パーティー選択
      if(tempSel == -1){
        // Leaving the shop saves the game first.
        Gm.save("It goes out of the shop");
        modeSet("castleTown",0,true);
      }else{
        // 選択したキャラ
        SelPc = tempSel;
        // The item cursor is reset because a different character, with different items, may be
        // chosen now.
        PreSel[1] = 0; //キャラ項目選択
        MP.setPartySelectLine(-1);
        tempSel = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc); //パーティのキャラ番号
        PcModel PC = Gm.PC[tempSel];
        // An out-of-action member is skipped as in the inn; modeSet wraps past the last slot.
        if(PC.getValue("state") > 1){
          SelPc = SelPc + 1;
          modeSet("shop",SelPc,false);
        }else{
          // ようこそ、()様
          line = new StringBuffer(Gm.DEFAULT_MESAGE.get("WELCOME"));
          line2 = Gm.replaceStr(line.toString(),"\\[name\\]",PC.getName());
          OldSel[0] = line2;
          MP.set("text",OldSel[0] + "<>center<>1<>-1");
          line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
          line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
          line.append(Gm.GP);
          line.append("<>center<>14<>-1");
          MP.set("text",line.toString());
          // Row order matches shop2: 0 buy, 1 sell, 2 uncurse, 3 identify, 4 pool gold, 5 leave;
          // the joined text is saved in OldSel[1].
          data = new String[6];
          data[0] = Gm.DEFAULT_MESAGE.get("BUY"); //購入
          data[1] = Gm.DEFAULT_MESAGE.get("SELL"); //売却
          data[2] = Gm.DEFAULT_MESAGE.get("UNCURSE"); // 呪いを解く
          data[3] = Gm.DEFAULT_MESAGE.get("IDENTIFY"); // 鑑定する
          data[4] = Gm.DEFAULT_MESAGE.get("POOL_GOLD"); //ゴールドをプールする
          data[5] = Gm.DEFAULT_MESAGE.get("LEAVE"); //店を出る
          line = new StringBuffer(data[0]); //選択項目
          int num = data.length;
          for(int i = 1; i < num; i++){
            line.append("<br>");
            line.append(data[i]);
          }
          //選択項目 通常モード コメント画面前
          OldSel[1] = line.toString();
          MP.selectSet("town",data,PreSel[0],0,4,0,"80");
          MP.set("select","shop2");
          MP.repaint();
        }
      }
    }else if(tempMode.equals("shop2")){
      MP.clear("textAll");
      // The shop command row stays in PreSel[0]; the sell, uncurse and identify steps read it to
      // know which of the three is running.
      PreSel[0] = tempSel;
      MP.setPartySelectLine(-1);
      tempSel2 = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
      PcModel PC = Gm.PC[tempSel2];
      // 別のキャラクターを選択する escキー
      if(tempSel == -1 || tempSel == 5){
        // Cancel or "leave" moves on to the next member's shop menu.
        SelPc = SelPc + 1;
        modeSet("shop",SelPc,false);
      //購入
      }else if(tempSel == 0){
        //購入可能な種類がなければ
        if(Gm.SHOP_KIND_LIST.length == 0){
          // With no item kinds for sale the menu is simply redrawn.
          selectAction("shop," + SelPc + ",0,0");
        }else{
          // Resetting slots 2 to 4 starts each item list at its top row.
          PreSel[2] = 0; PreSel[3] = 0; PreSel[4] = 0;
          MP.set("text",OldSel[0] + "<>center<>1<>-1");
          MP.set("text",OldSel[1] + "<>80<>4<>" + PreSel[0]);
          line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
          line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
          line.append(Gm.GP);
          line.append("<>center<>14<>-1");
          MP.set("text",line.toString());
          // One row per kind in SHOP_KIND_LIST, labelled by kind code 0 to 6, plus "leave" at
          // index SHOP_KIND_LIST.length, which shopBuy compares against.
          data = new String[(Gm.SHOP_KIND_LIST.length + 1)];
          int num = Gm.SHOP_KIND_LIST.length;
          for(int i = 0; i < num; i++){
            if(Gm.SHOP_KIND_LIST[i] == 0){ //武器
              data[i] = Gm.DEFAULT_MESAGE.get("WEAPON");
            }else if(Gm.SHOP_KIND_LIST[i] == 1){ //鎧
              data[i] = Gm.DEFAULT_MESAGE.get("ARMOR");
            }else if(Gm.SHOP_KIND_LIST[i] == 2){ //盾
              data[i] = Gm.DEFAULT_MESAGE.get("SHIELD");
            }else if(Gm.SHOP_KIND_LIST[i] == 3){ //兜
              data[i] = Gm.DEFAULT_MESAGE.get("HELM");
            }else if(Gm.SHOP_KIND_LIST[i] == 4){ //籠手
              data[i] = Gm.DEFAULT_MESAGE.get("GAUNTLETS");
            }else if(Gm.SHOP_KIND_LIST[i] == 5){ //靴
              data[i] = Gm.DEFAULT_MESAGE.get("BOOTS");
            }else if(Gm.SHOP_KIND_LIST[i] == 6){ //道具
              data[i] = Gm.DEFAULT_MESAGE.get("MISC_ITEM"); 
            }
          }
          data[(Gm.SHOP_KIND_LIST.length)] = Gm.DEFAULT_MESAGE.get("LEAVE"); //店を出る
          MP.selectSet("town",data,PreSel[1],0,4,0,"140");
          MP.set("select","shopBuy");
          MP.repaint();
        }
      //売却／呪い解く／鑑定
      }else if(tempSel == 1 || tempSel == 2 || tempSel == 3){
        // A character without items gets the shop menu again.
        if(PC.getItemNum() == 0){ //アイテムなしなら
          selectAction("shop," + SelPc + ",0,0");
        }else{
          // Only the current character is marked in the party area while the item list is shown.
          MP.setPartySelectLine(SelPc);//現在のキャラのみ選択
          line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
          line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
          line.append(Gm.GP);
          line.append("<>center<>14<>-1");
          MP.set("text",line.toString());
          line = new StringBuffer("");
          // SortResult records the item number and AryDataL the price of each row in the
          // character's item order, so shopSell can look them up by the row picked.
          data = new String[PC.getItemNum()];
          SortResult = new int[data.length];
          AryDataL = new long[data.length];
          for(int i = 0,length2 = data.length;i < length2;i++){
            SortResult[i] = PC.getValue("item",i);
            int itemNum = SortResult[i];
            ItemModel ITEM = Gm.ITEM[itemNum];
            StringBuffer itemLine = new StringBuffer(MP.strLengthFitBack(PC.getItemStr(i),26));
            int itemDecided = PC.getValue("itemDecided",i);
            int itemEquip = PC.getValue("equip",i);
            double wkd = 0.0;
            // Price per command: sell uses the identified or unidentified sell formula (0 for a
            // worthless item), uncurse charges only for a cursed item (equip value 2), and
            // identify charges only for an unidentified one; every other case is 0. The double is
            // truncated to a whole number.
            if(PreSel[0] == 1){
              if(ITEM.PRICE == 0L){ //無価値
                wkd = 0.0;
              }else if(itemDecided == 1){ //鑑定済み
                wkd = Gm.pcCalculationD(Gm.ITEM_SELL,Gm.PARTY[Gm.getActiveParty()].getMember(SelPc),itemNum);
              }else{ //未鑑定
                wkd = Gm.pcCalculationD(Gm.ITEM_SELL_UNDECIDED,Gm.PARTY[Gm.getActiveParty()].getMember(SelPc),itemNum);
              }
            }else if(PreSel[0] == 2){
              if(itemEquip == 2){ //呪い解く
                wkd = Gm.pcCalculationD(Gm.ITEM_UNCURSE,Gm.PARTY[Gm.getActiveParty()].getMember(SelPc),itemNum);
              }else{ //呪い無し
                wkd = 0.0;
              }
            }else if(PreSel[0] == 3){
              if(itemDecided == 0){ //未鑑定
                wkd = Gm.pcCalculationD(Gm.ITEM_IDENTIFY,Gm.PARTY[Gm.getActiveParty()].getMember(SelPc),itemNum);
              }else{ //鑑定済み
                wkd = 0.0;
              }
            }
            long price = (long)wkd;
            AryDataL[i] = price;
            itemLine.append(MP.strLengthFit(GameMode.numberFormat(price),15));
            itemLine.append(Gm.GP);
            data[i] = itemLine.toString();
            line.append("<br>");
            line.append(data[i]);
          }
          // 職業の所持上限まで空行で埋める
          byte maxCarry = Gm.CLASS_ITEM[PC.getValue("pcClass")];
          // Blank rows up to the class's carrying limit keep the saved list the same height as the
          // live one when it is redrawn under a message.
          for(int i = data.length;i < maxCarry;i++){
            line.append("<br> ");
          }
          OldSel[2] = Gm.replaceFirstStr(line.toString(),"<br>","");
          // For uncurse and identify a remembered row that does not qualify is moved to the first
          // qualifying item, so the cursor starts on something useful.
          if(PreSel[0] == 2){
            if(PC.getValue("equip",PreSel[1]) < 2){
              //呪いの装備品がある場合
              int temp = SortResult.length;
              for(int i = 0; i < temp; i++){
                if(PC.getValue("equip",i) == 2){
                  PreSel[1] = i;
                  break;
                }
              }
            }
          }else if(PreSel[0] == 3){//鑑定
            if(PC.getValue("itemDecided",PreSel[1]) == 1){
              //鑑定済みの場合
              int temp = SortResult.length;
              for(int i = 0;i < temp;i++){
                if(PC.getValue("itemDecided",i) == 0){
                  PreSel[1] = i;
                  break;
                }
              }
            }
          }
          MP.selectSet("town",data,PreSel[1],0,0,maxCarry,"center");
          MP.set("select","shopSell");
          MP.repaint();
        }
      //pool gold
      }else if(tempSel == 4){
          // Pooling moves every member's gold to the current shopper, then the shop menu is
          // redrawn.
          int PartyNum = Gm.getActiveParty();
          long gp = 0L;
          int temp = Gm.PARTY[PartyNum].getMemberNum();
          for(int i = 0;i < temp;i++){
              //選択キャラにＧＰを移す
              gp += Gm.PC[Gm.PARTY[PartyNum].getMember(i)].getValueLong("gold");
              Gm.PC[Gm.PARTY[PartyNum].getMember(i)].setValueLong("gold",0L);
          }
          Gm.PC[Gm.PARTY[PartyNum].getMember(SelPc)].setValueLong("gold",gp);
          selectAction("shop," + SelPc + ",0,0");
      }
     // 商店：購入項目選択
    }else if(tempMode.equals("shopBuy")){
      MP.clear("textAll");
      // Cancel or the "leave" row (index equal to the number of kinds) returns to the shop menu.
      if(tempSel == -1 || tempSel == Gm.SHOP_KIND_LIST.length){ // 店を出る
        selectAction("shop," + SelPc + ",0,0");
      }else{
        // The chosen kind row stays in PreSel[1] so later steps can reopen this same list.
        PreSel[1] = tempSel;
        MP.setPartySelectLine(SelPc);
        tempSel2 = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
        PcModel PC = Gm.PC[tempSel2];
        line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
        line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
        line.append(Gm.GP);
        line.append("<>center<>14<>-1");
        MP.set("text",line.toString());
        // SortData is sized for every item as scratch space; items of the chosen kind with a price
        // above 0 and STOCK_OK are collected, and out-of-stock ones are kept as -1 so they still
        // take a row.
        SortData = new int[Gm.ITEM.length];
        int count = 0;
        for(int i = 0,length2 = Gm.ITEM.length;i < length2;i++){
          if(Gm.ITEM[i].TYPE == Gm.SHOP_KIND_LIST[PreSel[1]] && Gm.ITEM[i].PRICE > 0L && Gm.ITEM[i].STOCK_OK){
            if(Gm.ITEM[i].getValue("stock") > 0){
              SortData[count] = i;
            }else{ //売り切れ
              SortData[count] = -1;
            }
            count++;
          }
        }
        // Copies only the collected rows; an empty result becomes a single -1 row so the list is
        // never empty.
        SortResult = new int[count];
        for(int i = 0,length2 = SortResult.length;i < length2;i++){
          SortResult[i] = SortData[i];
        }
        if(SortResult.length == 0){
          SortResult = new int[1]; //無選択
          SortResult[0] = -1;
        }
        data = new String[SortResult.length];
        for(int i = 0, length2 = SortResult.length; i < length2; i++){
          line = new StringBuffer("");
          if(SortResult[i] == -1){
            line.append(MP.strLengthFitBack(Gm.DEFAULT_MESAGE.get("LIST_SOLD_OUT"),47));
          }else{
            ItemModel ITEM = Gm.ITEM[SortResult[i]];
            // Row prefix: "@" if the shopper has this item equipped, "#" if the item has a class
            // restriction the shopper fails, otherwise a space.
            if(PC.itemEquipNow(SortResult[i])){ //装備中
              line.append("@");
            }else if(!ITEM.EQUIP_REQ_CLASS.equals("-")){ //装備できない
              if(!ITEM.equipCheck(PC)){
                line.append("#");
              }else{
                line.append(" ");
              }
            }else{
              line.append(" ");
            }
            line.append(MP.strLengthFitBack(ITEM.NAME,26));
            line.append(MP.strLengthFit(GameMode.numberFormat(ITEM.PRICE),15));
            line.append(Gm.GP);
          }
          data[i] = line.toString();
        }
        MP.selectLoopOff();
        if(Gm.HELP_COMMENT)MP.selLinkCommentSet("shopItem",SortResult);
        // PreSel[2] and PreSel[3] restore the cursor row and first visible row saved by shopBuy2.
        MP.selectSet("town",data,PreSel[2],PreSel[3],0,12,"center");
        MP.set("select","shopBuy2");
        MP.repaint();
      }
     // 商店：購入確認
    }else if(tempMode.equals("shopBuy2")){
      MP.clear("textAll");
      MP.selLinkCommentClear();
      if(tempSel == -1){ //ひとつ戻る
        // Cancel returns to shop2 with the buy command, which rebuilds the kind list.
        selectAction("shop2," + PreSel[0] + ",0,0");
      }else{
        // Slot 2 keeps the picked row, slot 3 the first visible row (tempSel3) and slot 4 the
        // cursor position inside the window (tempSel2), so the list can be redrawn exactly as it
        // looked.
        PreSel[2] = tempSel;
        PreSel[3] = tempSel3;
        PreSel[4] = tempSel2;
        PcModel PC = Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(SelPc)];
        line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
        line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
        line.append(Gm.GP);
        line.append("<>center<>14<>-1");
        MP.set("text",line.toString());
        line = new StringBuffer("");
        // Rebuilds the 12 visible rows starting at the first visible one into OldSel[2], padding
        // past the end with blank rows.
        int count = PreSel[3];
        for(int i = 0; i < 12; i++){
          if(count < SortResult.length){
            if(SortResult[count] == -1){
              line.append("<br>");
              line.append(Gm.DEFAULT_MESAGE.get("LIST_SOLD_OUT"));
            }else{
              ItemModel ITEM = Gm.ITEM[SortResult[count]];
              if(PC.itemEquipNow(SortResult[count])){ //装備中
                line.append("<br>");
                line.append("@");
              }else if(!ITEM.EQUIP_REQ_CLASS.equals("-")){ //装備できない
                if(!ITEM.equipCheck(PC)){
                  line.append("<br>");
                  line.append("#");
                }else{
                  line.append("<br>");
                  line.append(" ");
                }
              }else{
                line.append("<br>");
                line.append(" ");
              }
              line.append(MP.strLengthFitBack(ITEM.NAME,26));
              line.append(MP.strLengthFit(GameMode.numberFormat(ITEM.PRICE),15));
              line.append(Gm.GP);
            }
          }else{
            line.append("<br>");
            line.append(" ");
          }
          count++;
        }
        OldSel[2] = Gm.replaceFirstStr(line.toString(),"<br>","");
        //持ち金チェック
        long tempGold = PC.getValueLong("gold");
        // The checks run in order: sold out, not enough gold, no room to carry, and class
        // restriction; each failure redraws the list with the message and waits to reopen the same
        // kind.
        if(SortResult[tempSel] == -1){ //売り切れ
          if(Gm.HELP_COMMENT){
            if(!SelLinkComment.equals("")){
              MP.set("text",SelLinkComment + "<>center<>16.5<>-1");
            }
          }
          MP.set("text",OldSel[2] + "<>center<>0<>" + PreSel[4]);
          MP.set("text",Gm.DEFAULT_MESAGE.get("SOLD_OUT")+"<>center<>1<>-1"); // 在庫が切れました
          MP.set("keyInputWait","town<>shopBuy," + PreSel[1] + ",0,0");
          MP.repaint();
        }else{
          ItemModel ITEM = Gm.ITEM[SortResult[PreSel[2]]];
          if(tempGold < ITEM.PRICE){ //お金が足りない
            if(Gm.HELP_COMMENT){
              if(!SelLinkComment.equals("")){
                MP.set("text",SelLinkComment + "<>center<>16.5<>-1");
              }
            }
            MP.set("text",OldSel[2] + "<>center<>0<>" + PreSel[4]);
            MP.set("text",Gm.DEFAULT_MESAGE.get("CANNOT_AFFORD")+"<>center<>1<>-1"); // お金が足りないようだ
            MP.set("keyInputWait","town<>shopBuy," + PreSel[1] + ",0,0");
            MP.repaint();
          }else if(!PC.putItem(-1,0)){ //アイテムがいっぱい
            // putItem with -1 is used here only for its result; false is taken as no free item
            // slot.
            if(Gm.HELP_COMMENT){
              if(!SelLinkComment.equals("")){
                MP.set("text",SelLinkComment + "<>center<>16.5<>-1");
              }
            }
            MP.set("text",OldSel[2] + "<>center<>0<>" + PreSel[4]);
            MP.set("text",Gm.DEFAULT_MESAGE.get("CANNOT_CARRY")+"<>center<>1<>-1"); // 荷物が多すぎるようだ
            MP.set("keyInputWait","town<>shopBuy," + PreSel[1] + ",0,0");
            MP.repaint();
          }else if(!ITEM.EQUIP_REQ_CLASS.equals("-") && !ITEM.equipCheck(PC)){ // 装備可能性をチェックする
            // A class-restricted item is not refused: a yes/no prompt asks first, and its answer
            // arrives as shopBuy3.
            if(Gm.HELP_COMMENT){
              if(!SelLinkComment.equals("")){
                MP.set("text",SelLinkComment + "<>center<>16.5<>-1");
              }
            }
            MP.set("text",OldSel[2] + "<>center<>0<>" + PreSel[4]);
            MP.set("text",Gm.DEFAULT_MESAGE.get("UNUSE_ITEM") + "<>center<>1<>-1"); // このアイテムは使用できません
            data = new String[2];
            data[0] = Gm.DEFAULT_MESAGE.get("YES");
            data[1] = Gm.DEFAULT_MESAGE.get("NO");
            MP.selectSet("town",data,0,0,4,0,"center");
            MP.set("select","shopBuy3");
            MP.repaint();
          }else{
            // Every check passed, so the purchase runs directly as if "yes" had been chosen.
            selectAction("shopBuy3,0,0,0");
          }
        }
      }
      // 商店：購入確定
    }else if(tempMode.equals("shopBuy3")){
      // Only row 0 (yes) buys; any other answer reopens the item list of the same kind.
      if(tempSel == 0){
        MP.clear("textAll");
        MP.selLinkCommentClear();
        PcModel PC = Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(SelPc)];
        line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
        line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
        line.append(Gm.GP);
        line.append("<>center<>14<>-1");
        MP.set("text",line.toString());
        if(Gm.HELP_COMMENT){
          if(!SelLinkComment.equals("")){
            MP.set("text",SelLinkComment + "<>center<>16.5<>-1");
          }
        }
        MP.set("text",OldSel[2] + "<>center<>0<>" + PreSel[4]);
        // The row saved in PreSel[2] selects the item. The price is paid before putItem adds the
        // item with 1 as its second argument, and the stock is lowered by one and stored as a
        // byte.
        ItemModel ITEM = Gm.ITEM[SortResult[PreSel[2]]];
        PC.setValueLong("gold",(PC.getValueLong("gold") - ITEM.PRICE)); // ＧＰの支払い
        PC.putItem(SortResult[PreSel[2]],1);
        int stock = ITEM.getValue("stock") - 1;
        ITEM.setValue("stock",(byte)stock); //購入完了
        // The party check runs after the purchase, and the "last one" message appears only when
        // this purchase emptied the stock.
        Gm.PARTY[Gm.getActiveParty()].check();
        // 在庫が０になったときのみ表示
        if(stock == 0){
          MP.set("text",Gm.DEFAULT_MESAGE.get("LAST_ONE") + "<>center<>1<>-1");
        }else{
          MP.set("text",Gm.DEFAULT_MESAGE.get("JUST_YOU") + "<>center<>1<>-1");
        }
        MP.set("keyInputWait","town<>shopBuy," + PreSel[1] + ",0,0");
        MP.repaint();
      }else{
        // 商店：購入項目を更に選択
        selectAction("shopBuy," + PreSel[1] + ",0,0");
      }
      // 商店：売却項目選択
    }else if(tempMode.equals("shopSell")){
      MP.clear("textAll");
      // Cancel returns to the shop menu for the same character.
      if(tempSel == -1){ //ひとつ戻る
        selectAction("shop," + SelPc + ",0,0");
      }else{
        // The picked row is an index into the character's items, SortResult and AryDataL alike.
        PreSel[1] = tempSel;
        PcModel PC = Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(SelPc)];
        line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
        line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
        line.append(Gm.GP);
        line.append("<>center<>14<>-1");
        MP.set("text",line.toString());	
        MP.set("text",OldSel[2] + "<>center<>0<>" + PreSel[1]);
        int itemDecided = PC.getValue("itemDecided",PreSel[1]);
        int itemEquip = PC.getValue("equip",PreSel[1]);
        // Selling refuses a zero price and cursed items, and asks for confirmation when the item
        // is equipped (equip value 1); otherwise it goes straight to shopSell3.
        if(PreSel[0] == 1){ //売却
          if(AryDataL[PreSel[1]] <= 0L){ //取引不可能
            MP.set("text",Gm.DEFAULT_MESAGE.get("NOT_INTERESTED") + "<>center<>1<>-1"); // この商品に興味はありません
            MP.set("keyInputWait","town<>shop2," + PreSel[0] + ",0,0");
            MP.repaint();
          }else if(itemEquip == 2){ //呪われている
            // Cursed items cannot be sold; the key wait reopens the sell list.
            MP.set("text",Gm.DEFAULT_MESAGE.get("CURSED_ITEM") + "<>center<>1<>-1"); // 呪われたアイテムは売れません
            MP.set("keyInputWait","town<>shop2," + PreSel[0] + ",0,0");
            MP.repaint();
          }else if(itemEquip == 1){ //装備中
            MP.set("text",Gm.DEFAULT_MESAGE.get("EQUIPPED_ITEM") + "<>center<>1<>-1"); // 装備されたアイテムを売っても構いませんか？
            data = new String[2];
            data[0] = Gm.DEFAULT_MESAGE.get("YES");
            data[1] = Gm.DEFAULT_MESAGE.get("NO");
            MP.selectSet("town",data,0,0,4,0,"center");
            MP.set("select","shopSell2");
            MP.repaint();
          }else{
            selectAction("shopSell3,0,0,0");
          }
        }else if(PreSel[0] == 2){ //呪い解く
          // Uncursing needs a cursed item and enough gold for the price shown in the list.
          if(itemEquip == 2){ //呪われている
            if(PC.getValueLong("gold") < AryDataL[PreSel[1]]){
              MP.set("text",Gm.DEFAULT_MESAGE.get("CANNOT_AFFORD") + "<>center<>1<>-1"); // お金が足りないようだ
              MP.set("keyInputWait","town<>shop2," + PreSel[0] + ",0,0");
              MP.repaint();
            }else{
              selectAction("shopSell3,0,0,0");
            }
          }else{
            MP.set("text",Gm.DEFAULT_MESAGE.get("NOT_CURSED") + "<>center<>1<>-1"); // 呪われていないようだ
            MP.set("keyInputWait","town<>shop2," + PreSel[0] + ",0,0");
            MP.repaint();
          }
        }else if(PreSel[0] == 3){ //鑑定
          // Identifying needs an unidentified item and enough gold.
          if(itemDecided == 0){ //未鑑定
            if(PC.getValueLong("gold") < AryDataL[PreSel[1]]){
              MP.set("text",Gm.DEFAULT_MESAGE.get("CANNOT_AFFORD") + "<>center<>1<>-1"); // お金が足りないようだ
              MP.set("keyInputWait","town<>shop2," + PreSel[0] + ",0,0");
              MP.repaint();
            }else{
              selectAction("shopSell3,0,0,0");
            }
          }else{//鑑定済み
            MP.set("text",Gm.DEFAULT_MESAGE.get("IDENTIFIED_SHOP") + "<>center<>1<>-1"); // すでに鑑定済みです
            MP.set("keyInputWait","town<>shop2," + PreSel[0] + ",0,0");
            MP.repaint();
          }
        }
      }
      // 商店：売却確認
    }else if(tempMode.equals("shopSell2")){
      MP.clear("textAll");
      // Yes sells the equipped item; no redraws the list with a short message and waits to reopen
      // it.
      if(tempSel == 0){ //はい
        selectAction("shopSell3,0,0,0");
      }else{
        PcModel PC = Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(SelPc)];
        //ＧＰ表示
        line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
        line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
        line.append(Gm.GP);
        line.append("<>center<>14<>-1");
        MP.set("text",line.toString());	
        MP.set("text",OldSel[2] + "<>center<>0<>" + PreSel[1]);
        MP.set("text",Gm.DEFAULT_MESAGE.get("MISTAKES") + "<>center<>1<>-1"); // 間違えましたか？
        MP.set("keyInputWait","town<>shop2," + PreSel[0] + ",0,0");
        MP.repaint();
      }
      // 商店：売却実行
    }else if(tempMode.equals("shopSell3")){
      MP.clear("textAll");
      // The item is looked up before deleteItem so the stock can still be returned to the right
      // item afterwards.
      PcModel PC = Gm.PC[Gm.PARTY[Gm.getActiveParty()].getMember(SelPc)];
      ItemModel ITEM = Gm.ITEM[SortResult[PreSel[1]]];
      //ＧＰ表示
      line = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
      line.append(MP.strLengthFit(GameMode.numberFormat(PC.getValueLong("gold")),20));
      line.append(Gm.GP);
      line.append("<>center<>14<>-1");
      MP.set("text",line.toString());
      MP.set("text",OldSel[2] + "<>center<>0<>" + PreSel[1]);
      if(PreSel[0] == 1){
        // The sell price is added, the item is removed, and the stock goes back up by one when the
        // item is stock-tracked.
        PC.setValueLong("gold",(PC.getValueLong("gold") + AryDataL[PreSel[1]]));
        PC.deleteItem(PreSel[1]);
        if(ITEM.STOCK_OK) //在庫を戻す
          ITEM.setValue("stock",(byte)(ITEM.getValue("stock") + 1));
        // Selling the last row moves the cursor up one so it stays on an existing item.
        if(PreSel[1] == SortResult.length - 1) //選択位置を前へ
          PreSel[1] = PreSel[1] - 1;
        Gm.PARTY[Gm.getActiveParty()].check();
        //アイテムリスト完成チェック
        if(!Gm.getValueBoolean("itemListFull")){
          // The complete-collection check runs only while the list is not yet complete; the first
          // sale that completes it triggers the reward once.
          Gm.checkItemListFull();
          if(Gm.getValueBoolean("itemListFull")){
            // ITEM_COMPLETE fields are separated by "<+>": flag text ("none" means no flag), an
            // item number to give the party (negative means none), a message (empty means the
            // default one, centred) and the message alignment.
            String[] temp = Gm.ITEM_COMPLETE.split("<\\+>");
            if(temp[0].equals("none")){
              temp[0] = "";
            }
            Gm.controlFlag(temp[0]);
            int itemNum = Integer.parseInt(temp[1]);
            if(itemNum > -1){
              // The reward item is given as identified when ITEM_DECIDED is set.
              int decided = 0;
              if(Gm.ITEM_DECIDED)
                decided = 1;
              Gm.PARTY[Gm.getActiveParty()].putItem(itemNum,decided);
            }
            if(temp[2].equals("")){
              temp[2] = Gm.DEFAULT_MESAGE.get("ALL_ITEM");
              temp[3] = "center";
            }
            MP.messageLineSet(0,"none");
            MP.setValueStr("messageAlign",temp[3]);
            MP.set("message",temp[2]);
            MP.repaint();
            // Returns right after the message, so the "anything else" prompt and the flag update
            // at the end of selectAction are skipped on this path.
            return;
          }
        }
      }else if(PreSel[0] == 2){ //呪い解除
        // Uncursing is paid and then removes the item from the character.
        PC.setValueLong("gold",(PC.getValueLong("gold") - AryDataL[PreSel[1]]));
        PC.deleteItem(PreSel[1]);
        int itemCount = PC.getItemNum();
        if(itemCount > 0){
          // After the removal, a cursor past the new end moves back one, and if it no longer sits
          // on a cursed item it searches for the next one, wrapping around; with 4 items and the
          // cursor at 3 it checks rows 3, 0, 1, 2, and falls back to row 0.
          if(PreSel[1] > itemCount - 1){ //選択位置を前へ
            PreSel[1] = PreSel[1] - 1;
          }
          if(PC.getValue("equip",PreSel[1]) < 2){ //選択位置を呪われたアイテムへ
            int pos = PreSel[1];
            PreSel[1] = 0;
            for(int i = 0; i < itemCount; i++){
              if(pos >= itemCount){
                pos = 0;
              }
              if(PC.getValue("equip",pos) == 2){
                PreSel[1] = pos;
                break;
              }
              pos++;
            }
          }
        }
        Gm.PARTY[Gm.getActiveParty()].check();
      }else if(PreSel[0] == 3){ //鑑定
        // Identifying is paid, the item is marked identified, and the cursor moves to the next
        // unidentified item with the same wrap-around search.
        PC.setValueLong("gold",(PC.getValueLong("gold") - AryDataL[PreSel[1]]));
        PC.setValue("itemDecided",PreSel[1],1); //鑑定済みにする
        int itemCount = PC.getItemNum();
        int pos = PreSel[1];
        PreSel[1] = 0;
        for(int i = 0; i < itemCount; i++){
          if(pos >= itemCount){
            pos = 0;
          }
          if(PC.getValue("itemDecided",pos) == 0){
            PreSel[1] = pos;
            break;
          }
          pos++;
        }
      }
      MP.set("text",Gm.DEFAULT_MESAGE.get("ANYTHING_ELSE") + "<>center<>1<>-1"); // 他に御用はありませんか？
      // Every sell, uncurse and identify result returns to the same command's list one key press
      // later.
      MP.set("keyInputWait","town<>shop2," + PreSel[0] + ",0,0");
      MP.repaint();
      // 教会
    }else if(tempMode.equals("temple")){
      MP.clear("textAll");
      if(tempSel == -1){ //戻る
        // Leaving the temple saves the game first.
        Gm.save("It goes out of the temple");
        modeSet("castleTown",0,true);
      }else{
          // The row of the revival list is kept in PreSel[0]; AryDataL and SortResult give its
          // price and character.
          PreSel[0] = tempSel; //選択数
          // The tithe message gets the price in "[gold]" and a shortened currency text in "[GP]".
          line = new StringBuffer(Gm.DEFAULT_MESAGE.get("WHO_TITHE"));
          line2 = Gm.replaceStr(line.toString(),"\\[gold\\]",GameMode.numberFormat(AryDataL[PreSel[0]]));
          line2 = Gm.replaceStr(line2,"\\[GP\\]",MP.strCut(Gm.DEFAULT_MESAGE.get("GP"),4));
          line = new StringBuffer(line2);
          line.append("<>center<>1<>-1");
          MP.set("text",line.toString());
          // The party list chooses who pays, and the answer arrives as temple2; SortData gives the
          // help comment each member's PcModel index.
          MP.partySelectSet("town","temple2",0);
          int party = Gm.getActiveParty();
          int num2 = Gm.PARTY[party].getMemberNum();
          SortData = new int[num2];
          for(int i = 0;i < num2;i++){
            SortData[i] = Gm.PARTY[party].getMember(i);
          }
          MP.selLinkCommentSet("haveMoney",SortData);
          MP.repaint();
      }
    }else if(tempMode.equals("temple2")){
      MP.clear("textAll");
      MP.selLinkCommentClear();
      // Cancel rebuilds the revival list.
      if(tempSel == -1){ // 前のリストに戻る
        modeSet("temple",0,false);
      }else{
        // tempSel is the payer's slot in the active party.
        tempSel2 = Gm.PARTY[Gm.getActiveParty()].getMember(tempSel);
        PcModel PC = Gm.PC[tempSel2];
        //お金チェック
        long gold = PC.getValueLong("gold");
        // A payer who cannot cover the price is sent out: music is suppressed and the key wait
        // leads back to the castle town.
        if(gold < AryDataL[PreSel[0]]){
          MP.set("text",Gm.DEFAULT_MESAGE.get("GET_OUT") + "<>center<>1<>-1"); // さっさと出て行け
          setChangeBgm(2);
          MP.set("keyInputWait","town<>edgeOfTown,-1,0,0");
          MP.repaint();
        }else{
          //ＧＰの支払い
          PC.setValueLong("gold",(gold - AryDataL[PreSel[0]]));
          // The prayer text is shown in pieces split at "-": OldSel[1] holds what is shown and
          // OldSel[0] what is left. For "a-b-c" the screen shows "a", then "a-b", then "a-b-c",
          // one second apart.
          OldSel[0] = Gm.DEFAULT_MESAGE.get("PRAY"); //祈り
          // The full text width is kept in PreSel[1] so every partial line is padded to the same
          // width.
          PreSel[1] = MP.strCount(OldSel[0]);
          if(OldSel[0].indexOf("-") > -1){
            data = OldSel[0].split("-");
            OldSel[1] = data[0];
            line = new StringBuffer("");
            int num = data.length;
            for(int i = 1; i < num; i++){
              line.append("-");
              line.append(data[i]);
            }
            OldSel[0] = Gm.replaceFirstStr(line.toString(),"-","");
          }else{
            OldSel[1] = OldSel[0];
            OldSel[0] = "";
          }
          String tempSt = MP.strLengthFitBack(OldSel[1],PreSel[1]);
          MP.set("text",tempSt + "<>center<>1<>-1");
          // Keys are blocked while the prayer runs, and temple3 is called again after a 1000 ms
          // wait.
          Gm.setValueBoolean("stopKey",true);
          Gm.EH.sleepWait("town","temple3,0,0,0",1000); //1秒間の停止
          MP.repaint();
        }
      }
    }else if(tempMode.equals("temple3")){
      MP.clear("textAll");
      // While words remain, the next piece is appended and another one-second wait is set; only
      // when nothing is left does the revival roll happen.
      if(!OldSel[0].equals("")){
        line = new StringBuffer(OldSel[1]);
        if(OldSel[0].indexOf("-") > -1){
          data = OldSel[0].split("-");
          line.append("-");
          line.append(data[0]);
          OldSel[1] = line.toString();
          line = new StringBuffer("");
          int num = data.length;
          for(int i = 1; i < num; i++){
            line.append("-");
            line.append(data[i]);
          }
          OldSel[0] = Gm.replaceFirstStr(line.toString(),"-","");
        }else{
          line.append("-");
          line.append(OldSel[0]);
          OldSel[1] = line.toString();
          OldSel[0] = "";
        }
        String tempSt = MP.strLengthFitBack(OldSel[1],PreSel[1]);
        MP.set("text",tempSt + "<>center<>1<>-1");
        Gm.EH.sleepWait("town","temple3,0,0,0",1000); //1秒間の停止
        MP.repaint();
      }else{
        // tempSel is reused as the outcome: 0 cured, 1 turned to ash, 2 buried.
        PcModel PC = Gm.PC[SortResult[PreSel[0]]];
        tempSel = 0;
        int state = PC.getValue("state");
        // States 2 and 3 are always cured; states 4 and 5 need a d100 roll at or below
        // RESUSCITATE_PROB.
        if(state == 2 || state == 3){ // 麻痺 石化
          PC.setValue("state",0);
        }else if(state == 4 || state == 5){ // 死 灰
          if(Gm.pcCalculation(Gm.RESUSCITATE_PROB,SortResult[PreSel[0]]) >= Gm.dice(1,100)){
            PC.setValue("state",0);
            // A revived character gets at least level 1 and hpMax 1, then hpPlus is called with
            // hpMax.
            if(PC.getValue("level") == 0) PC.setValue("level",1);
            if(PC.getValue("hpMax") == 0) PC.setValue("hpMax",1);
            PC.hpPlus(PC.getValue("hpMax"));
            //加齢
            int t;
            // Revival ages the character by the TEMPLE_ADD_AGE formula, with the result kept
            // within 1 to 999.
            t = Gm.pcCalculation(Gm.TEMPLE_ADD_AGE,SortResult[PreSel[0]]);
            if(Gm.DEBUG && Gm.FRAME.DebugView){
              System.out.println("add age: "+t);
            }
            t += PC.getValue("age");
            if(t < 1){
              t = 1;
            }else if(t > 999){
              t = 999;
            }
            PC.setValue("age",t);
          }else if(state == 4){ // 死 → 灰
            // A failed roll moves state 4 to 5 (ash) and state 5 to 6 (buried).
            PC.setValue("state",5);
            tempSel = 1;
          }else if(state == 5){ // 灰 → 埋葬
            PC.setValue("state",6);
            tempSel = 2;
          }
        }
        // メッセージウィンドウ
        if(tempSel == 0){ // 正常
          line = new StringBuffer(Gm.DEFAULT_MESAGE.get("CURED"));
          line2 = Gm.replaceStr(line.toString(),"\\[name\\]",PC.getName());
          MP.set("text",line2 + "<>center<>1<>-1");
          // After a cure the list is rebuilt if it had other entries; if this was the only one,
          // the player goes back to the castle town with music suppressed.
          if(SortResult.length > 1){
            MP.set("keyInputWait","town<>temple2,-1,0,0");
          }else{
            setChangeBgm(2);
            MP.set("keyInputWait","town<>edgeOfTown,-1,0,0");
          }
        }else if(tempSel == 1){ // 灰になった
          line = new StringBuffer(Gm.DEFAULT_MESAGE.get("BECAME_ASH"));
          line2 = Gm.replaceStr(line.toString(),"\\[name\\]",PC.getName());
          MP.set("text",line2 + "<>center<>1<>-1");
          // An ash result always returns to the list, because the character is still listed.
          MP.set("keyInputWait","town<>temple2,-1,0,0");
        }else if(tempSel == 2){ // 埋葬
          line = new StringBuffer(Gm.DEFAULT_MESAGE.get("BURIED"));
          line2 = Gm.replaceStr(line.toString(),"\\[name\\]",PC.getName());
          MP.set("text",line2 + "<>center<>1<>-1");
          // Burial clears the character and moves its PcModel index to the end of the registry
          // order, the same way as death at the inn.
          int pcNum = SortResult[PreSel[0]];
          int num2 = Gm.getPcNumLength();
          Gm.PC[pcNum].clear(); //消去
          int num = Gm.getPcNumForPc(pcNum); //何処にあるキャラか
          for(int i = num;i < num2 - 1;i++){ //後ろに詰める
            Gm.setPcNum(i,Gm.getPcNum(i + 1));
          }
          Gm.setPcNum((Gm.getPcNumLength() - 1),pcNum);
          Gm.setPcMax(Gm.getPcMax() - 1);
          if(SortResult.length > 1){
            MP.set("keyInputWait","town<>temple2,-1,0,0");
          }else{
            setChangeBgm(2);
            MP.set("keyInputWait","town<>edgeOfTown,-1,0,0");
          }
        }
        // Keys are allowed again once the outcome message is up.
        Gm.setValueBoolean("stopKey",false);
        Gm.EH.setFlag("keyNot",true);
      }
      MP.repaint();
      Gm.EH.setFlag("NotKey",false);
		
      // ここから始める
    }else if(tempMode.equals("restart")){
      MP.clear("textAll");
      // Cancel returns to the maze entrance menu without restarting the music.
      if(tempSel == -1){ // [edgeOfTown]に戻る
        modeSet("edgeOfTown",0,false);
      }else{
        // The current party is dissolved, and the party of the chosen character becomes active.
        int PartyNum = Gm.getActiveParty();
        if(PartyNum > -1){
          Gm.PARTY[PartyNum].dissolution(); //パーティのクリア
        }
        //アクティブパーティ変更
        partyNum = Gm.PC[SortData[tempSel]].getValue("party");
        Gm.setActiveParty(partyNum);
        MP.clear("location");
        // The party's stored dungeon number picks the map, and its stored x and y are given to the
        // dungeon as preX and preY.
        tempSel2 = Gm.PARTY[partyNum].getValue("dungeonNumber"); // 迷宮番号
        Gm.DUNGEON.mapRead(tempSel2);
        Gm.DUNGEON.setDungeonNumber(tempSel2,partyNum);
        // データ設定
        Gm.DUNGEON.setValue("preX",Gm.PARTY[partyNum].getValue("x"));
        Gm.DUNGEON.setValue("preY",Gm.PARTY[partyNum].getValue("y"));
        tempSel2 = Gm.PARTY[partyNum].getValue("floor");
        // When spell effects do not carry over, vision is reset (to -1002 on a floor marked as
        // lit, 0 otherwise) and all spell effects are cleared.
        if(Gm.SPELL_EFFECT_CONTINUE == false){
          int vision = 0;
          if(Gm.DUNGEON.getValueBoolean("light",tempSel2)){
            vision = -1002; // 灯り
          }
          Gm.PARTY[partyNum].setValue("vision",vision);
          Gm.PARTY[partyNum].spellEffectClear();
          Gm.PARTY[partyNum].check();
        }
        // If the party stands in a monster room, that room is marked as checked before the dungeon
        // takes over.
        int monsterRoom = Gm.DUNGEON.getValue("monsterRoom",tempSel2,Gm.PARTY[partyNum].getValue("x"),Gm.PARTY[partyNum].getValue("y")); //モンスター部屋番号
        if(monsterRoom > -1){
          Gm.DUNGEON.setValueBoolean("checkedMonsterRoom",monsterRoom,true);
        }
        Gm.modeSet("dungeon"); // 迷宮モード変更
        MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage",tempSel2)); //迷宮画像
        MP.bgSet("dungeon",""); //背景変更
        Gm.DUNGEON.keyPress("Cancel");
      }
      ///////////////////////////////////////////////////
      // 訓練所
      ///////////////////////////////////////////////////
    }else if(tempMode.equals("training")){
      // [edgeOfTown]に戻る
      if(tempSel < 0){
        // Cancel and the leave row do the same thing: restore the maze entrance image, choose an
        // active party with checkActiveParty (a blank status block when it returns -1), save, and
        // show the maze entrance menu.
        MP.bgSet("graphicFullFrame","edgeOfTown"); //迷宮入口に変更
        partyNum = Gm.checkActiveParty();
        Gm.setActiveParty(partyNum);
        if(partyNum == -1){
          MP.set("partyStatus","  <br>  <br>  <br>  <br>  <br>  ");
        }else{
          Gm.PARTY[partyNum].statusSet(); //パーティ読み込み
        }
        Gm.save("It goes out of the training ground");
        modeSet("edgeOfTown",0,false); //迷宮入口
      }else if(CommandStack.get(tempSel) == 6){ // [edgeOfTown]へ戻る
        // Optional commands are found through CommandStack because their rows move with the flags;
        // rows 0 to 5 are tested directly below because their codes always equal their rows.
        MP.bgSet("graphicFullFrame","edgeOfTown"); //迷宮入口に変更
        partyNum = Gm.checkActiveParty();
        Gm.setActiveParty(partyNum);
        if(partyNum == -1){
          MP.set("partyStatus","  <br>  <br>  <br>  <br>  <br>  ");
        }else{
          Gm.PARTY[partyNum].statusSet(); //パーティ読み込み
        }
        Gm.save("It goes out of the training ground");
        modeSet("edgeOfTown",0,false); //迷宮入口
        // キャラクター作成
      }else if(tempSel == 0){
        MP.clear("textAll");
        // A new character needs a free PcModel slot; the name text field is then enabled and
        // focused, and Mode becomes createName.
        int pcMax = Gm.getPcMax();
        int pcLength = Gm.PC.length;
        if(pcMax < pcLength){
          Mode = "createName";
          MP.set("text",Gm.DEFAULT_MESAGE.get("INPUT_NAME")+"<>center<>1<>-1");
          field.setEnabled(true);
          field.setVisible(true);
          field.requestFocusInWindow(); //フォーカスをフィールドにする。
          MP.repaint();
        }else{ //ＰＣ数が上限
          MP.set("text",OldSel[0]+"<>center<>1<>"+tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("FACILITIES_FULL")+"<>center<>5<>-1"); // これ以上新たにキャラクターを作成できません
          // Full registry: the message waits, then the training menu reopens on row 0.
          MP.set("keyInputWait","town<>edgeOfTown,2,0,0");
          MP.repaint();
        }
        // キャラクター詳細
      }else if(tempSel == 1){
        // キャラクター存在確認
        if(Gm.getPcMax() == 0){
            // With nobody registered the inspect command only shows a message and reopens the menu
            // on row 1.
            MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
            MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1"); // まだキャラクター登録されていません
            MP.set("keyInputWait","town<>edgeOfTown,2,0,1");
            MP.repaint();
        }else{
            Mode = "trainingInspect";
            MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_INSPECT")+"<>center<>1<>-1"); // 誰のキャラクター詳細を見ますか？
            // The list follows registry order, so a row number is also a registry position for
            // getPcNum.
            int pcMax = Gm.getPcMax();
            data = new String[pcMax];
            for(int i = 0;i < pcMax;i++){
                data[i] = Gm.PC[Gm.getPcNum(i)].nameListStr(true);
            }
            MP.selectLoopOff();
            MP.selectSet("town",data,0,0,4,16,"center");
            MP.set("select",Mode);
            MP.repaint();
        }
        // キャラクター削除
      }else if(tempSel == 2){
        // 一人もいないときはデータの初期化とする
        if(Gm.getPcMax() == 0){
          // Delete with nobody registered turns into a data reset prompt, with the cursor on "no"
          // (row 1).
          Mode = "dataInitialize";
          MP.set("text",Gm.DEFAULT_MESAGE.get("DATA_INITIALIZE")+"<>center<>1<>-1"); // データ初期化
          data = new String[2];
          data[0] = Gm.DEFAULT_MESAGE.get("YES");
          data[1] = Gm.DEFAULT_MESAGE.get("NO");
          
          MP.selectSet("town",data,1,0,4,0,"center");
          MP.set("select","dataInitialize");
          MP.repaint();
        }else{
          // Rows are registry positions; PreSel[0] and PreSel[1] restore the cursor and first
          // visible row after a deletion.
          Mode = "trainingDelete";
          MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_DELETE")+"<>center<>1<>-1"); // 誰を削除しますか？
          int pcMax = Gm.getPcMax();
          data = new String[pcMax]; //キャラクター登録数
          for(int i = 0;i < pcMax;i++){
            data[i] = Gm.PC[Gm.getPcNum(i)].nameListStr(true);
          }
          MP.selectLoopOff();
          MP.selectSet("town",data,PreSel[0],PreSel[1],4,16,"center");
          MP.set("select",Mode);
          MP.repaint();
        }
        // キャラクター名変更
      }else if(tempSel == 3){
        // キャラクター存在確認
        if(Gm.getPcMax() == 0){
          // Rename, like inspect, only shows a message when nobody is registered.
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1"); // まだキャラクター登録されていません
          MP.set("keyInputWait","town<>edgeOfTown,2,0,3");
          MP.repaint();
        }else{
          Mode = "trainingChangeName";
          MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_CHANGE_NAME")+"<>center<>1<>-1"); // 誰の名前を変更しますか
          int pcMax = Gm.getPcMax();
          data = new String[pcMax]; //キャラクター登録数
          for(int i = 0;i < pcMax;i++){
            data[i] = Gm.PC[Gm.getPcNum(i)].nameListStr(true);
          }
          MP.selectLoopOff();
          MP.selectSet("town",data,PreSel[0],PreSel[1],4,16,"center");
          MP.set("select",Mode);
          MP.repaint();
        }
        // キャラクター職業変更
      }else if(tempSel == 4){
        MP.clear("textAll");
        // With class change disabled the command just redraws the training menu on row 4.
        if(!Gm.CLASS_CHANGE){
          selectAction("edgeOfTown,2,0,4");
        }else if(Gm.getPcMax() == 0){
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1"); // まだキャラクター登録されていません
          MP.set("keyInputWait","town<>edgeOfTown,2,0,4");
          MP.repaint();
        }else{
          Mode = "trainingChangeClass";
          MP.selLinkCommentClear();
          // Slot 2 records whether the "cannot change" notice was already shown, and slot 3 is the
          // class-list cursor.
          PreSel[2] = 0;
          PreSel[3] = 0;
          MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_CHANGE_CLASS")+"<>center<>1<>-1"); // 誰の職業を変更しますか
          int pcMax = Gm.getPcMax();
          data = new String[pcMax]; //キャラクター登録数
          for(int i = 0;i < pcMax;i++){
            data[i] = Gm.PC[Gm.getPcNum(i)].nameListStr(true);
          }
          MP.selectLoopOff();
          MP.selectSet("town",data,PreSel[0],PreSel[1],4,16,"center");
          MP.set("select",Mode);
          MP.repaint();
        }
        // キャラクター順番替え
      }else if(tempSel == 5){
        // キャラクター存在確認
        if(Gm.getPcMax() == 0){
          // Sorting needs at least one character.
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1"); // まだキャラクター登録されていません
          MP.set("keyInputWait","town<>edgeOfTown,2,0,5");
          MP.repaint();
        }else{
          Mode = "trainingSort";
          // All arrays have the registry length, not pcMax, so unused slots are carried along and
          // end up after the chosen characters.
          int length = Gm.getPcNumLength();
          SortData = new int[length];
          SortResult = new int[length];
          // Every snapshot and every result starts at -1; -1 in SortResult marks where the picks
          // end.
          SortOld = new int[length][length];
          Stack = new ArrayList<Integer>();
          int num = SortData.length;
          for(int i = 0; i < num;i++){
            SortData[i] = Gm.getPcNum(i);
            Stack.add(Gm.getPcNum(i));
            SortResult[i] = -1;
            for(int j = 0;j < length;j++){
              SortOld[i][j] = -1;
            }
          }
          SortNum = 0;
          selectAction2(Mode);
        }
        // 転生キャラクター登録
      }else if(CommandStack.get(tempSel) == 7){
        MP.clear("textAll");
        // Slot 4 keeps this optional row so the screens below can return to it.
        PreSel[4] = tempSel;
        MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
        // Registration needs a free PcModel slot, like creation.
        int pcMax = Gm.getPcMax();
        if(pcMax >= Gm.PC.length){
          MP.set("text",Gm.DEFAULT_MESAGE.get("FACILITIES_FULL")+"<>center<>5<>-1"); // これ以上新たにキャラクターを作成できません
          MP.set("keyInputWait","town<>edgeOfTown,2,0," + PreSel[4]);
          MP.repaint();
          return;
        }else{
          // The file chooser starts in "data/" and offers only the TextFilter choice, since the
          // accept-all filter is turned off.
          JFileChooser FileChooser = new JFileChooser("data/"); //ファイル選択
          FileChooser.addChoosableFileFilter(new TextFilter()); //拡張子選択
          FileChooser.setAcceptAllFileFilterUsed(false); // 「すべてのファイル」は使わない
          int selected = FileChooser.showOpenDialog(Gm.FRAME); //ダイアログを表示
          // 0 is JFileChooser.APPROVE_OPTION; the chosen file is read through fileCryptRead and
          // handed to addTransmigrationCharacter, whose result picks the message.
          if(selected == 0){
            String tempStr = FileChooser.getSelectedFile().getAbsolutePath();
            String temp2 = Gm.fileCryptRead(tempStr);
            if(Gm.addTransmigrationCharacter(temp2)){
              tempStr = Gm.DEFAULT_MESAGE.get("REGISTER");
            }else{
              tempStr = Gm.DEFAULT_MESAGE.get("REGISTER_NOT");
            }
            MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
            MP.set("text",tempStr+"<>center<>5<>-1");
            MP.set("keyInputWait","town<>edgeOfTown,2,0," + PreSel[4]);
            MP.repaint();
          }else{
            // A cancelled dialog just redraws the training menu on the same row.
            selectAction("edgeOfTown,2,0," + PreSel[4]);
          }
        }
        // キャラクターの転生
      }else if(CommandStack.get(tempSel) == 8){
        MP.clear("textAll");
        // Slot 4 keeps this optional row so trainingTransmigrates can come back to it.
        PreSel[4] = tempSel;
        if(Gm.getPcMax() == 0){
          MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
          MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE") + "<>center<>5<>-1"); // まだキャラクター登録されていません
          MP.set("keyInputWait","town<>edgeOfTown,2,0," + PreSel[4]);
          MP.repaint();
        }else{
          // Each character is tested against the TM condition after its own values are put in; the
          // qualifying PcModel indexes are collected as ",n" pieces.
          int pcMax = Gm.getPcMax();
          StringBuffer tempDis = new StringBuffer("");
          for(int i = 0;i < pcMax;i++){
            int pcNum = Gm.getPcNum(i);
            PcModel tempPc = Gm.PC[pcNum];
            String tempStr = Gm.TM;
            // 所持アイテム
            Pattern p = Pattern.compile(".*pc\\.Item\\[([0-9]+)\\].*");
            // Each "pc.Item[n]" term is replaced by 1 if the character holds item n and 0
            // otherwise, one number at a time, until no term is left; for example "pc.Item[12]"
            // becomes "1" when item 12 is held.
            Matcher m = p.matcher(tempStr);
            while(m.matches()){
              int num2 = Integer.parseInt(m.group(1));
              if(tempPc.haveItem(num2) > -1){
                tempStr = Gm.replaceStr(tempStr,"pc\\.Item\\[" + num2 + "\\]","1");
              }else{
                tempStr = Gm.replaceStr(tempStr,"pc\\.Item\\[" + num2 + "\\]","0");
              }
              m = p.matcher(tempStr);
            }
            // 称号
            p = Pattern.compile(".*pc\\.Title\\[([^\\[\\]]+)\\].*");
            // Each "pc.Title[name]" term becomes 1 when the character's title equals that name
            // exactly, otherwise 0.
            m = p.matcher(tempStr);
            while(m.matches()){
              String tempName = m.group(1);
              if(tempPc.getValueStr("title").equals(tempName)){
                tempStr = Gm.replaceStr(tempStr,"pc\\.Title\\[" + tempName + "\\]","1");
              }else{
                tempStr = Gm.replaceStr(tempStr,"pc\\.Title\\[" + tempName + "\\]","0");
              }
              m = p.matcher(tempStr);
            }
            // 選択できるのかをチェック
            if(Gm.conditionCheck(tempStr,-1)){
              tempDis.append(",");
              tempDis.append(String.valueOf(pcNum));
            }
          }
          // Removes the leading comma; an empty result means no character qualifies.
          String getPc = Gm.replaceStr(tempDis.toString(),"^,","");
          if(getPc.equals("")){
            MP.set("text",OldSel[0] + "<>center<>1<>" + tempSel);
            MP.set("text",Gm.DEFAULT_MESAGE.get("NO_ONE_CAN_DO")+"<>center<>5<>-1"); // 該当者がいません
            MP.set("keyInputWait","town<>edgeOfTown,2,0," + PreSel[4]);
            MP.repaint();
          }else{
            ///////////////////////////////////////////////////
            // 転生キャラ選択
            ///////////////////////////////////////////////////
            Mode = "trainingTransmigrates";
            MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_TRANSMIGRATES")+"<>center<>1<>-1"); // 誰を転生させますか
            // SortData maps each row to the PcModel index that trainingTransmigrates writes out.
            data = getPc.split(",");
            int num = data.length;
            String[] dataAry = new String[num];
            SortData = new int[num]; //転生リスト
            for(int i = 0;i < num;i++){
              int pcNum = Integer.parseInt(data[i]);
              dataAry[i] = Gm.PC[pcNum].nameListStr(true);
              SortData[i] = pcNum;
            }
            MP.selectLoopOff();
            MP.selectSet("town",dataAry,PreSel[0],PreSel[1],4,16,"center");
            MP.set("select",Mode);
            MP.repaint();
          }
        }
      }
      //////////////////////////////////////
      // 名前
      //////////////////////////////////////
    }else if(tempMode.equals("createName")){
      MP.clear("textAll");
      MP.selLinkCommentClear();
      // Cancel or row 1 asks for the name again by re-enabling and focusing the text field.
      if(tempSel == -1 || tempSel == 1){ // 名前を再入力する
        MP.set("text",Gm.DEFAULT_MESAGE.get("INPUT_NAME")+"<>center<>1<>-1");
        field.setEnabled(true);
        field.setVisible(true);
        field.requestFocusInWindow(); //フォーカスをフィールドにする。
        MP.repaint();
      }else{
        MP.set("text",NewViewName + "???????? ??-?-???<>center<>1<>-1");
        // 種族選択させるモードへ
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Race 0 is always offered; every other race only when its condition passes with no party.
        list.add(0);
        int temp = Gm.RACE.length;
        for(int i = 1;i < temp;i++){
          if(Gm.conditionCheck(Gm.RACE_CONDITION[i],-1)){
            list.add(i);
          }
        }
        // SortData maps each row to its race index, so NewRace comes from SortData and NewRaceSel
        // keeps the row.
        SortData = new int[list.size()];
        data = new String[SortData.length]; //種族選択肢
        data[0] = Gm.RACE[0];
        line = new StringBuffer(Gm.RACE[0]);
        // PreSel[0] ends up as the widest race name's strCount, then becomes 40 + width × 5; a
        // width of 6 gives 70. It is passed as the last selectSet argument of the sex list, the
        // slot that other lists fill with "center" or a number string.
        PreSel[0] = MP.strCount(Gm.RACE[0]);
        SortData[0] = 0;
        int num = SortData.length;
        for(int i = 1; i < num; i++){
          SortData[i] = (Integer)list.get(i);
          data[i] = Gm.RACE[(Integer)list.get(i)];
          line.append("<br>");
          line.append(Gm.RACE[(Integer)list.get(i)]);
          
          temp = MP.strCount(Gm.RACE[(Integer)list.get(i)]);
          if(PreSel[0] < temp){
            PreSel[0] = temp;
          }
        }
        //前回選択配列
        OldSel[0] = line.toString();//選択リストコメント
        PreSel[0] = 40 + PreSel[0] * 5;
        MP.selLinkCommentSet("createRace", SortData);
        // NewRaceSel restores the race cursor when this list is shown again.
        MP.selectSet("town",data,NewRaceSel,0,4,0,"30");
        MP.set("select","createRace");
        
        MP.repaint();
      }
      //////////////////////////////////////
      // 種族
      //////////////////////////////////////
    }else if(tempMode.equals("createRace")){
      MP.clear("textAll");
      MP.selLinkCommentClear();
      // Cancel forgets the race choice and asks for the name again.
      if(tempSel == -1){ // 名前を再入力する
        NewRace = 0;
        NewRaceSel = 0;
        selectAction("createName,-1,0,0");
      }else{
        NewRaceSel = tempSel; //選択
        NewRace = SortData[tempSel];
        
        // ViewText[0] keeps the preview up to the race abbreviation and a dash, for the later
        // stages.
        line = new StringBuffer(NewViewName);
        line.append("???????? ");
        line.append(Gm.RACE_ABBR[NewRace]);
        line.append("-");
        ViewText[0] = line.toString();
        line.append("?-???");
        line.append("<>center<>1<>-1");
        MP.set("text",line.toString());
        // The race list is redrawn at position "30" with the chosen row marked, so earlier choices
        // stay visible.
        MP.set("text",OldSel[0] + "<>30<>4<>" + NewRaceSel);
        //性別
        data = new String[2]; //選択項目数
        data[0] = Gm.SEX[0];
        data[1] = Gm.SEX[1];
        //選択コメント
        int temp = MP.strCount(data[0]);
        // PreSel[1] becomes PreSel[0] + 10 + widest sex name × 5, the position argument for the
        // alignment list; with PreSel[0] = 70 and width 6 it is 110.
        int temp2 = MP.strCount(data[1]);
        if(temp < temp2){
          PreSel[1] = temp2;
        }else{
          PreSel[1] = temp;
        }
        PreSel[1] = PreSel[0] + 10 + PreSel[1] * 5;
        MP.selLinkCommentSet("createSex", SortData);
        line = new StringBuffer(data[0]);
        int num = data.length;
        for(int i = 1; i < num; i++){
          line.append("<br>");
          line.append(data[i]);
        }
        //前回選択配列
        OldSel[1] = line.toString();//選択リストコメント
        // NewSex restores the sex cursor when this list is shown again.
        MP.selectSet("town",data,NewSex,0,5,0,String.valueOf(PreSel[0]));
        MP.set("select","createSex");
        MP.repaint();
      }
      //////////////////////////////////////
      // 性別
      //////////////////////////////////////
    }else if(tempMode.equals("createSex")){
      MP.clear("textAll");
      MP.selLinkCommentClear();
      // Cancel replays createName with row 0, which redraws the race list.
      if(tempSel == -1){ // 種族選択に戻る
        NewSex = 0;
        selectAction("createName,0,0,0");
      }else{
        NewSex = tempSel; //選択性別
        // The sex name is padded to 9 columns before the race abbreviation; ViewText[1] keeps this
        // prefix for the alignment stage.
        line = new StringBuffer(NewViewName);
        String tempStr = Gm.SEX[tempSel];
        line2 = MP.strLengthFitBack(tempStr,9);
        line.append(line2);
        line.append(Gm.RACE_ABBR[NewRace]);
        line.append("-");
        ViewText[1] = line.toString();
        line.append("?-???");
        line.append("<>center<>1<>-1");
        MP.set("text",line.toString());
        MP.set("text",OldSel[0] + "<>30<>4<>" + NewRaceSel);
        // The sex list is redrawn from OldSel[1] at position PreSel[0] with the chosen row marked.
        line = new StringBuffer(OldSel[1]);
        line.append("<>");
        line.append(String.valueOf(PreSel[0]));
        line.append("<>5<>");
        line.append(String.valueOf(NewSex));
        MP.set("text",line.toString());
        //性格
        data = Gm.ALIGNMENT;
        //選択コメント
        line = new StringBuffer(data[0]);
        // The alignment list text is saved in OldSel[2].
        int num = data.length;
        for(int i = 1; i < num; i++){
          line.append("<br>");
          line.append(data[i]);
        }
        //前回選択配列
        OldSel[2] = line.toString();//選択リストコメント
        MP.selLinkCommentSet("createAlignment", SortData);
        MP.selectSet("town",data,NewAlignment,0,6,0,String.valueOf(PreSel[1]));
        MP.set("select","createAlignment");
        MP.repaint();
      }
      //////////////////////////////////////
      // 性格
      //////////////////////////////////////
    }else if(tempMode.equals("createAlignment")){
      MP.clear("textAll");
      MP.selLinkCommentClear();
      // Cancel replays createRace with the saved race row, which redraws the sex list.
      if(tempSel == -1){ // 性別を再選択する
        NewAlignment = 0;
        selectAction("createRace," + NewRaceSel + ",0,0");
      }else{
        NewAlignment = tempSel; //選択性格
        // ViewText[0] is rebuilt from the sex-stage prefix plus the alignment abbreviation, ready
        // for the class abbreviation.
        StringBuffer textTemp = new StringBuffer(ViewText[1]);
        textTemp.append(Gm.ALIGNMENT_ABBR[tempSel]);
        textTemp.append("-");
        ViewText[0] = textTemp.toString();
        textTemp.append("???");
        textTemp.append("<>center<>1<>-1");
        MP.set("text",textTemp.toString());
        // 能力設定
        NewAbi = new int[Gm.ABILITY.length];
        // Abilities start at race base plus sex modifier.
        int length = NewAbi.length;
        for(int i = 0;i < length;i++){
          NewAbi[i] = Gm.RACE_ABI[NewRace][i] + Gm.ABILITY_SEX[NewSex][i];
        }
        // The bonus cap is the total room for raising. With ABILITY_FIX it is the sum of
        // ABILITY_MAX minus each base (never below 0); otherwise it is ABILITY_MAX per ability.
        int ability = 0;// 能力値合計
        length = Gm.ABILITY.length;
        for(int i = 0;i < length;i++){
          if(Gm.ABILITY_FIX){
            int tempData = Gm.ABILITY_MAX - Gm.RACE_ABI[NewRace][i] - Gm.ABILITY_SEX[NewSex][i];
            ability += (tempData < 0) ? 0 : tempData;
          }else{
            ability += Gm.ABILITY_MAX;
          }
        }
        // temp is the largest possible single roll, used to detect a maximum roll.
        int temp = Gm.BONUS_DICE_NUM * Gm.BONUS_DICE + Gm.BONUS_DICE_PLUS;
        // ボーナスポイント算出
        Bonus = 0;
        if(temp > 0){
          int temp2;
          // The bonus is one roll plus BONUS_DICE_PLUS. When BONUS_PLUS is set, a maximum roll
          // adds another roll; for example with one 10-sided die, rolls of 10 then 4 give 14. The
          // total is capped at the cap computed above.
          do{ // ボーナス値決定（最大値なら振り足し）
            temp2 = Gm.dice(Gm.BONUS_DICE_NUM,Gm.BONUS_DICE);
            temp2 += Gm.BONUS_DICE_PLUS;
            Bonus += temp2;
            if(Bonus >= ability){ // 能力値合計を上限とする
              Bonus = ability;
              break;
            }
          }while(Gm.BONUS_PLUS && temp2 == temp);
        }
        // The ability cursor starts on the first ability.
        Select = 0;
        //引渡用      
        line = new StringBuffer(String.valueOf(NewAbi[0]));
        // Panel data: each ability value, then Bonus, sex, alignment and cursor, comma-separated;
        // keyPress rebuilds the same string after each key.
        length = NewAbi.length;
        for(int i = 1; i < length; i++){
          line.append(",");
          line.append(String.valueOf(NewAbi[i]));
        }
        line.append(",");
        line.append(String.valueOf(Bonus));
        line.append(",");
        line.append(String.valueOf(NewSex));
        line.append(",");
        line.append(String.valueOf(NewAlignment));
        line.append(",");
        line.append(String.valueOf(Select));
        MP.set("abilitySelect",line.toString());
        MP.repaint();
      }
      ////////////////////////////////////////////
      // 最終確認
      ////////////////////////////////////////////
    }else if(tempMode.equals("createLast")){
      // Only "yes" (row 0) creates the character, in the registry slot at position pcMax, and then
      // raises pcMax; either way the training menu reopens on row 0.
      if(tempSel == 0){ // キャラクター作成
        int pcMax = Gm.getPcMax(); //キャラ数
        Gm.PC[Gm.getPcNum(pcMax)].create(NewName,NewSex,NewRace,NewClass,NewAlignment,NewAbi);
        Gm.setPcMax(pcMax + 1);
      }
      MP.clear("textAll");
      selectAction("edgeOfTown,2,0,0");
      ////////////////////////////////////////////
      // 詳細選択
      ////////////////////////////////////////////
    }else if(tempMode.equals("trainingInspect")){
      MP.clear("textAll");
      // Cancel reopens the training menu on the inspect row.
      if(tempSel == -1){ // 訓練所へ戻る
        selectAction("edgeOfTown,2,0,1");
      }else{
        // The first visible row is kept so keyPress can restore the list when the status view is
        // left.
        PreSel[0] = tempSel3;
        MP.bgSet("frameFull","");
        MP.set("status","townTraining," + tempSel); // 詳細一覧の表示
        MP.repaint();
      }
      ////////////////////////////////////////////
      // 転生キャラ
      ////////////////////////////////////////////
    }else if(tempMode.equals("trainingTransmigrates")){
      MP.clear("textAll");
      // Cancel reopens the training menu on the row stored when the transmigration list was built.
      if(tempSel == -1){ // 選択へ戻る
        selectAction("edgeOfTown,2,0," + PreSel[4]);
      }else{
        PreSel[0] = tempSel;
        PreSel[1] = tempSel3;
        // The file name is "data/" + GAME_TITLE + "_" + the character's name + ".chr".
        PcModel tempPc = Gm.PC[SortData[tempSel]];
        //書き込み処理
        StringBuffer tempStr = new StringBuffer("data/");
        tempStr.append(Gm.GAME_TITLE);
        tempStr.append("_");
        tempStr.append(tempPc.getName());
        tempStr.append(".chr");
        String fileName = tempStr.toString();
        // File fields are separated by Gm.BR: READ_KEYWORD, name, race and its abbreviation, class
        // and its abbreviation, sex, alignment, age, abilities, level, gold, title and items.
        tempStr = new StringBuffer(Gm.READ_KEYWORD);
        tempStr.append(Gm.BR);
        tempStr.append(tempPc.getName());
        tempStr.append(Gm.BR);
        tempStr.append(Gm.RACE[tempPc.getValue("race")]);
        tempStr.append("<>");
        tempStr.append(Gm.RACE_ABBR[tempPc.getValue("race")]);
        tempStr.append(Gm.BR);
        tempStr.append(Gm.PC_CLASS[tempPc.getValue("pcClass")]);
        tempStr.append("<>");
        tempStr.append(Gm.PC_CLASS_ABBR[tempPc.getValue("pcClass")]);
        tempStr.append(Gm.BR);
        tempStr.append(String.valueOf(tempPc.getValue("sex")));
        tempStr.append(Gm.BR);
        tempStr.append(String.valueOf(tempPc.getValue("alignment")));
        tempStr.append(Gm.BR);
        tempStr.append(String.valueOf(tempPc.getValue("age")));
        tempStr.append(Gm.BR);
        // 能力値
        int length = Gm.ABILITY.length;
        // Each ability is written as name<>abbreviation<>value, and the abilities are joined by
        // "<+>".
        for(int i = 0;i < length;i++){
          if(i > 0){
              tempStr.append("<+>");
          }
          tempStr.append(Gm.ABILITY[i]);
          tempStr.append("<>");
          tempStr.append(Gm.ABILITY_ABBR[i]);
          tempStr.append("<>");
          tempStr.append(String.valueOf(tempPc.getValue("ability",i)));
        }
        tempStr.append(Gm.BR);
        tempStr.append(String.valueOf(tempPc.getValue("level")));
        tempStr.append(Gm.BR);
        tempStr.append(String.valueOf(tempPc.getValueLong("gold")));
        tempStr.append(Gm.BR);
        tempStr.append(tempPc.getValueStr("title"));
        tempStr.append(Gm.BR);
        //アイテムデータ
        int temp = tempPc.getItemNum(); //アイテム数
        // Items are written as "<>"-separated item numbers, or "-1" when the character carries
        // none.
        if(temp < 1){
          tempStr.append("-1");
        }else{
          for(int i = 0; i < temp; i++){
            if(i > 0) tempStr.append("<>");
            tempStr.append(String.valueOf(tempPc.getValue("item",i)));
          }
        }
        Gm.fileCryptWrite(fileName,tempStr.toString());
      
        // 選択処理戻し
        line = new StringBuffer("");
        // The 16 visible rows are rebuilt from the first visible row (tempSel3) so the list stays
        // under the "saved" message.
        int temp2 = tempSel3;
        int num = SortData.length;
        for(int i = 0; i < 16; i++){
          if(i > 0) line.append("<br>");
          if(temp2 < num){
            line.append(Gm.PC[SortData[temp2]].nameListStr(true));
          }else{
            line.append(" ");
          }
          temp2++;
        }
        MP.set("text",line.toString() + "<>center<>4<>" + tempSel2);
      
        MP.set("text",Gm.DEFAULT_MESAGE.get("SAVED_TRANSMIGRATION")+"<>center<>5<>-1"); // キャラクター情報を保存しました。
        // After the key, the "training" branch runs with the stored row, whose code 8 rebuilds the
        // transmigration list.
        MP.set("keyInputWait","town<>training," + PreSel[4] + ",0,0");
        MP.repaint();
      }
      ////////////////////////////////////////////
      // キャラクター削除
      ////////////////////////////////////////////
    }else if(tempMode.equals("trainingDelete")){
      MP.clear("textAll");
      // Cancel reopens the training menu on the delete row.
      if(tempSel == -1){
        selectAction("edgeOfTown,2,0,2");
      }else{
        Mode = "trainingDelete2";
        // Slot 0 is the registry position to delete, slot 1 the first visible row and slot 2 the
        // cursor inside the window.
        PreSel[0] = tempSel;
        PreSel[1] = tempSel3;
        PreSel[2] = tempSel2;
        int tempData = PreSel[1];
        // Redraws the 16 visible rows from the first visible one, with blank rows past the last
        // character.
        line = new StringBuffer(Gm.PC[Gm.getPcNum(tempData)].nameListStr(true));
        int temp2 = Gm.getPcMax();
        for(int i = 1;i < 16;i++){
          tempData++;
          if(tempData >= temp2){
            line.append("<br> ");
          }else{
            line.append("<br>");
            line.append(Gm.PC[Gm.getPcNum(tempData)].nameListStr(true));
          }
        }
        line.append("<>center<>4<>");
        line.append(String.valueOf(tempSel2));
        MP.set("text",line.toString());
        MP.set("text",Gm.DEFAULT_MESAGE.get("DELETE_CHARACTER")+"<>center<>3<>-1"); // キャラクター削除
        data = new String[2]; //はい・いいえ
        data[0] = Gm.DEFAULT_MESAGE.get("YES");
        data[1] = Gm.DEFAULT_MESAGE.get("NO");
        // The answer comes back as trainingDelete2; the cursor starts on "yes".
        MP.selectSet("town",data,0,0,6,0,"center");
        MP.set("select","trainingDelete2");
        MP.repaint();
      }
      ////////////////////////////////////////////
      // キャラクター削除実行
      ////////////////////////////////////////////
    }else if(tempMode.equals("trainingDelete2")){
      MP.clear("textAll");
      if(tempSel == 0){
        // The registry position is turned into the PcModel index; a character in a party leaves it
        // first, then pcDelete removes it.
        int pcNum = Gm.getPcNum(PreSel[0]);
        int party = Gm.PC[pcNum].getValue("party");
        if(party > -1){
            Gm.PARTY[party].deleteMember(pcNum); //パーティから削除
        }
        //ＰＣ削除
        Gm.pcDelete((byte)pcNum);
        int pcMax = Gm.getPcMax();
        // With nobody left the training menu reopens on the delete row; otherwise a cursor past
        // the new end moves up one and the delete list is shown again.
        if(pcMax == 0){
            selectAction("edgeOfTown,2,0,2");
        }else{
          if(PreSel[0] == pcMax){
            PreSel[0] = PreSel[0] - 1;
          }
          selectAction("training,2,0,0");
        }
      }else{
          // "No" shows the delete list again unchanged.
          selectAction("training,2,0,0");
      }
      ////////////////////////////////////////////
      // データ初期化
      ////////////////////////////////////////////
    }else if(tempMode.equals("dataInitialize")){
      MP.clear("textAll");
      // "Yes" resets flags 0 to 255, every item's stock, the complete-collection flag (checked
      // again), the dungeon's checked spaces, secret doors and locked doors, and every character
      // and party.
      if(tempSel == 0){
        // フラグＯＦＦ
        for(int i = 0; i < 256; i++){
            Gm.setValueBoolean("gameFlag",i,false);
        }
        // ストック数復活
        int length = Gm.ITEM.length;
        for(int i = 0;i < length;i++){
          Gm.ITEM[i].setValue("stock",Gm.ITEM[i].FIRST_STOCK);
        }
        // アイテムリスト完成チェッククリアー
        Gm.setValueBoolean("itemListFull",false);
        Gm.checkItemListFull();
        // 迷宮チェック初期化
        for(int i = 0; i < 10; i++){
          for(int j = 0; j < 16; j++){
            for(int k = 0; k < 20; k++){
              for(int l = 0; l < 20; l++){
                Gm.DUNGEON.setCheckedSpace(i,j,k,l,false);
              }
            }
            for(int k = 0; k < 64; k++){
              Gm.DUNGEON.setValueBoolean("secretDoor",i,j,k,false);
              Gm.DUNGEON.setValueBoolean("lockedDoor",i,j,k,false);
            }
          }
        }
        // キャラクター初期化
        length = Gm.PC.length;
        // Each index clears a PcModel and starts up the PARTY entry with the same index.
        for(int i = 0;i < length;i++){
          Gm.PC[i].clear();
          Gm.PARTY[i].startup();
        }
        // The registry becomes empty and its first 36 positions map straight to their own PcModel
        // index before firstPcSet runs.
        Gm.setPcMax(0);
        for(int i = 0;i < 36;i++){
          Gm.setPcNum(i,i);
        }
        Gm.firstPcSet();
      }
      // Either answer ends on the training menu with the cursor on the delete row.
      selectAction("edgeOfTown,2,0,2"); // キャラクター削除へ戻る
      ////////////////////////////////////////////
      // 名前変更
      ////////////////////////////////////////////
    }else if(tempMode.equals("trainingChangeName")){
      MP.clear("textAll");
      // Cancel reopens the training menu on the rename row.
      if(tempSel == -1){ // 訓練所に戻る
        selectAction("edgeOfTown,2,0,3");
      }else{
        PreSel[0] = tempSel;
        PreSel[1] = tempSel3;
        // The frame is told which registry row to rename, then the text field is opened for the
        // new name.
        Gm.FRAME.setTargetNum(tempSel); //ターゲット変更
        MP.set("text",Gm.DEFAULT_MESAGE.get("INPUT_NAME")+"<>center<>1<>-1");
        field.setEnabled(true);
        field.setVisible(true);
        field.requestFocusInWindow(); //フォーカスをフィールドにする。
        MP.repaint();
      }
      ////////////////////////////////////////////
      // 職業変更選択
      ////////////////////////////////////////////
    }else if(tempMode.equals("trainingChangeClass")){
      MP.clear("textAll");
      // Cancel reopens the training menu on the class-change row.
      if(tempSel == -1){ // 訓練所に戻る
        selectAction("edgeOfTown,2,0,4");
      }else{
        PreSel[0] = tempSel;
        PreSel[1] = tempSel3;
        // From here SelPc is a PcModel index, not a party slot.
        SelPc = Gm.getPcNum(tempSel);
        PcModel tempPc = Gm.PC[SelPc];
        // 行動不能またはパーティ所属中のキャラクターは転職できません
        if(tempPc.getValue("state") > 1 || tempPc.getValue("party") > -1){
          // Characters out of action or in a party cannot change class, so the list is shown
          // again.
          selectAction("training,4,0,0");
        }else{
          Mode = "changeClassSelect"; // 選択
          int temp2 = 0;
          line = new StringBuffer(tempPc.nameListStr(false));
          MP.set("text",line.toString() + "<>center<>1<>-1");
          // Class 0 is always listed; every other class only when its condition, with this
          // character's values put in, passes. SortData maps each row to its class index.
          ArrayList<Integer> list = new ArrayList<Integer>();
          list.add(0);
          int temp = Gm.PC_CLASS.length;
          for(int i = 1; i < temp; i++){
            String tempStr = Gm.substitutionPc(Gm.CLASS_CONDITION[i],"pc",SelPc);
            if(Gm.conditionCheck(tempStr,-1)){
              list.add(i);
            }
          }
          data = new String[list.size()];
          SortData = new int[data.length];
          line = new StringBuffer("");
          int num = data.length;
          for(int i = 0; i < num; i++){
            data[i] = Gm.PC_CLASS[(Integer)list.get(i)];
            SortData[i] = (Integer)list.get(i);
            if(i > 0) line.append("<br>");
            line.append(data[i]);
            // temp2 turns 1 as soon as one listed class differs from the current one and passes
            // changeClassCheck.
            if(temp2 == 0 && (tempPc.getValue("pcClass") != SortData[i])){
              // 現在の職業と異なり、変更できるかチェック
              if(tempPc.changeClassCheck(SortData[i])){
                temp2 = 1;
              }
            }
          }
          OldSel[0] = line.toString(); //選択項目 通常モード
          // 変更可能クラスがある、または確認を既にした
          if(temp2 == 1 || PreSel[2] == 1){
            // The class list is shown when some change is possible, or when the notice below was
            // already shown once (PreSel[2] = 1).
            MP.selLinkCommentSet("changeClassSelect",SortData);
            MP.selectSet("town",data,PreSel[3],0,4,0,"163");
            MP.set("select","trainingChangeClass2"); //現在処理を入力可能に
            
          }else{ // 確認、呪われている
            // Otherwise the notice is shown once, "cursed" when cursedCheck finds something and
            // "cannot change" otherwise, and the key wait replays the same pick, which then shows
            // the list because PreSel[2] is now 1.
            PreSel[2] = 1;
            MP.set("text",OldSel[0] + "<>163<>4<>-1");
            if(tempPc.cursedCheck() > -1){
              line = new StringBuffer(Gm.DEFAULT_MESAGE.get("CURSED")); //呪われている
            }else{
              line = new StringBuffer(Gm.DEFAULT_MESAGE.get("NOT_CHANGE_CLASS")); //職業変更できません
            }
            MP.set("text",line.toString() + "<>center<>6<>-1");
            line = new StringBuffer("town<>trainingChangeClass,");
            line.append(String.valueOf(tempSel));
            line.append(",0,");
            line.append(String.valueOf(tempSel3));
            MP.set("keyInputWait",line.toString());
          }
          MP.repaint();
        }
      }
      ////////////////////////////////////////////
      // 職業選択
      ////////////////////////////////////////////
    }else if(tempMode.equals("trainingChangeClass2")){
      MP.clear("textAll");
      MP.selLinkCommentClear();
      // The class row is kept in slot 3 so the list can be reopened on it.
      PreSel[3] = tempSel;
      PcModel tempPc = Gm.PC[SelPc];
      if(tempSel == -1){ // 職業を再選択します
        // Cancel shows the character list for class change again.
        selectAction("training,4,0,0");
      }else{
        Mode = "changeClassSelect2";
        // 詳細表示
        line = new StringBuffer(tempPc.nameListStr(false));
        MP.set("text",line.toString() + "<>center<>1<>-1");
        // The class list stays visible at position "163" with the picked row marked.
        MP.set("text",OldSel[0] + "<>163<>4<>" + tempSel);
        // 現在の能力値
        line = new StringBuffer("AGE:");
        // Left block: the character's age, alignment, sex, item count (only when classes differ in
        // carrying limit) and every ability.
        line.append(MP.strLengthFit(String.valueOf(tempPc.getValue("age")),3));
        line.append("<br>");
        line.append(Gm.ALIGNMENT[tempPc.getValue("alignment")]);
        line.append("<br>");
        line.append(Gm.SEX[tempPc.getValue("sex")]);
        if(!Gm.CLASS_ITEM_SAME){
            line.append("<br>ItemNum:");
            line.append(MP.strLengthFit(String.valueOf(tempPc.getItemNum()),2));
        }
        line.append("<br> ");
        int length = Gm.ABILITY.length;
        for(int i = 0;i < length;i++){
            line.append("<br>");
            line.append(MP.strLengthFit(Gm.ABILITY_ABBR[i],3));
            line.append(":");
            line.append(MP.strLengthFit(String.valueOf(tempPc.getValue("ability",i)),2));
        }
        line.append("<>103<>4<>-1");
        MP.set("text",line.toString());
        line = new StringBuffer("[");
        // Right block: the chosen class's allowed alignments and sexes, its item limit when limits
        // differ, and each ability minimum (blank when below 1).
        line.append(Gm.DEFAULT_MESAGE.get("CONDITION")); // コンディション
        line.append("]");
        line2 = MP.strLengthFitBack(line.toString(),12);
        line = new StringBuffer(line2);
        // 必要条件の表示
        line.append("<br>");
        //性格
        if(Gm.CLASS_ALI[SortData[tempSel]][0]){
            // Allowed alignment abbreviations are joined by commas, and two spaces stand in for a
            // missing one so the line keeps its shape.
            line.append(Gm.ALIGNMENT_ABBR[0]);
            if(Gm.CLASS_ALI[SortData[tempSel]][1] || Gm.CLASS_ALI[SortData[tempSel]][2]){
                line.append(",");
            }
        }else{
            line.append("  ");
        }
        if(Gm.CLASS_ALI[SortData[tempSel]][1]){
            line.append(Gm.ALIGNMENT_ABBR[1]);
            if(Gm.CLASS_ALI[SortData[tempSel]][2]){
                line.append(",");
            }
        }else{
            line.append("  ");
        }
        if(Gm.CLASS_ALI[SortData[tempSel]][2]){
            line.append(Gm.ALIGNMENT_ABBR[2]);
        }
        line.append("<br>");
        // 性別
        if(Gm.CLASS_SEX[SortData[tempSel]][0]){
            line.append(Gm.SEX_ABBR[0]);
            if(Gm.CLASS_SEX[SortData[tempSel]][1]){
                line.append(",");
            }
        }else{
            line.append(" ");
        }
        if(Gm.CLASS_SEX[SortData[tempSel]][1]){
            line.append(Gm.SEX_ABBR[1]);
        }
        // The carrying limit is shown only when CLASS_ITEM_SAME is off, matching the item count on
        // the left.
        if(!Gm.CLASS_ITEM_SAME){
            line.append("<br>ItemLimit:");
            line.append(MP.strLengthFit(String.valueOf(Gm.CLASS_ITEM[SortData[tempSel]]),2));
        }
        //能力値表示
        line.append("<br> ");
        length = Gm.ABILITY.length;
        for(int i = 0; i < length; i++){
            line.append("<br>");
            line.append(MP.strLengthFit(Gm.ABILITY_ABBR[i],3));
            line.append(":");
            byte b = Gm.CLASS_ABI[SortData[tempSel]][i];
            if(b < 1){
                line.append("  ");
            }else{
                line.append(MP.strLengthFit(String.valueOf(b),2));
            }
        }
        line.append("<>20<>4<>-1");
        MP.set("text",line.toString());
        // 変更可能
        if(tempPc.changeClassCheck(SortData[tempSel]) && (tempPc.getValue("pcClass") != SortData[tempSel])){
            // 確認
            line = new StringBuffer(Gm.DEFAULT_MESAGE.get("CHANGE_CLASS_ENTER")); // [class]に変更します
            // A class the character can take and does not already have gets a yes/no prompt
            // answered as trainingChangeClass3; any other class only waits for a key and goes back
            // to the class list.
            line2 = Gm.replaceStr(line.toString(),"\\[class\\]",Gm.PC_CLASS[SortData[tempSel]]);	
            MP.set("text",line2 + "<>center<>1<>-1");
            data = new String[2];
            data[0] = Gm.DEFAULT_MESAGE.get("YES");
            data[1] = Gm.DEFAULT_MESAGE.get("NO");
            MP.selectSet("town",data,0,0,5,0,"160");
            MP.set("select","trainingChangeClass3");
        }else{// 職業が合わない
            line = new StringBuffer("town<>trainingChangeClass,");
            line.append(String.valueOf(PreSel[0]));
            line.append(",0,");
            line.append(String.valueOf(PreSel[1]));
            MP.set("keyInputWait",line.toString());
        }
        MP.repaint();
      }
    }else if(tempMode.equals("trainingChangeClass3")){
      // Cancel or "no" replays trainingChangeClass with the saved character rows, which shows the
      // class list again.
      if(tempSel == -1 || tempSel == 1){ // 職業を再選択します
        line = new StringBuffer("trainingChangeClass,");
        line.append(String.valueOf(PreSel[0]));
        line.append(",0,");
        line.append(String.valueOf(PreSel[1]));
        selectAction(line.toString());
      }else{
        PcModel tempPc = Gm.PC[SelPc];
        // Changing class sets the new class, resets abilities to race base plus sex modifier, sets
        // level 1 and experience 0, and computes nextUpExp with the same formula steps as the inn.
        tempPc.setValue("pcClass",SortData[PreSel[3]]);
        // 能力値を種族・性別の初期値へ
        int race = tempPc.getValue("race");
        int length = Gm.ABILITY.length;
        for(int i = 0;i < length;i++){
            tempPc.setValue("ability",i,(Gm.RACE_ABI[race][i] + Gm.ABILITY_SEX[tempPc.getValue("sex")][i]));
        }
        tempPc.setValue("level",1);
        tempPc.setValueLong("exp",0L);
        line2 = Gm.replaceStr(Gm.CLASS_NECESSARY_EXP[tempPc.getValue("pcClass")],"([^n])[Dd]","$1");
        line2 = Gm.substitutionPcGm(line2,"pc",SelPc);
        tempPc.setValueLong("nextUpExp",(long)Gm.strCalculation(line2));
        // Every item is unequipped.
        int num = tempPc.getItemNum();
        for(int i = 0; i < num; i++){
          tempPc.setValue("equip",i,0);
        }
        // 魔法位変更
        for(int i = 0;i < Gm.SPELL_KIND;i++){
          // All MP maxima go to 0 before learnedSpell and gainedMp set them again for the new
          // class at level 1.
          for(int j = 0;j < Gm.SPELL_LVMAX;j++){
              tempPc.setValue("mpMax",i,j,0);
          }
        }
        //現在のレベルから使える魔法の位を設定
        tempPc.learnedSpell();
        //MPの再設定
        tempPc.gainedMp();
        //加齢
        int temp4 = Gm.pcCalculation(Gm.ADD_AGE,SelPc);
        // The character ages by the ADD_AGE formula; no range limit is applied here, unlike the
        // temple.
        if(Gm.DEBUG && Gm.FRAME.DebugView){
          System.out.println("add age: "+temp4);
        }
        tempPc.setValue("age",temp4 + tempPc.getValue("age"));
        // 再チェック
        tempPc.check();
        // Ends on the character list for class change.
        selectAction("training,4,0,0");
      }
      ////////////////////////////////////////////
      // 順番を入れ替える
      ////////////////////////////////////////////
    }else if(tempMode.equals("trainingSort")){
      MP.clear("textAll");
      // Cancel with no picks leaves for the training menu; with picks it undoes the last one.
      if(tempSel == -1){
        if(SortNum == 0){
          selectAction("edgeOfTown,2,0,5"); //訓練所へ戻る
        }else{
          // ひとつ戻る
          PreSel[0] = tempSel2;
          // The undo restores SortData from the snapshot of the last pick, clears that snapshot
          // and result, and lowers SortNum.
          PreSel[1] = tempSel3;
          SortNum--;
          int num = SortData.length;
          for(int i = 0; i < num; i++){
            SortData[i] = SortOld[SortNum][i];
            SortOld[SortNum][i] = -1;
          }
          SortResult[SortNum] = -1;
          
          selectAction2(Mode);
        }
      }else{
        // 選択
        PreSel[0] = tempSel;
        // A pick saves the current SortData as snapshot SortNum, records the picked PcModel index
        // as the next place in the order, and raises SortNum.
        PreSel[1] = tempSel3;
        int num = SortData.length;
        for(int i = 0; i < num; i++){
          SortOld[SortNum][i] = SortData[i];
        }
        SortResult[SortNum] = SortData[tempSel];
        SortNum++;
        
        int temp = Gm.getPcMax();
        // While picks remain, the picked entry is removed by shifting later entries left and
        // putting -1 in the last slot.
        if(SortNum < temp){ // 続けて選択
          num = SortData.length - 1;
          for(int i = tempSel; i < num; i++){
            SortData[i] = SortData[i + 1];
          }
          SortData[SortData.length - 1] = -1;
          // If the cursor now points past the remaining rows it moves up one and the first visible
          // row moves up one; for example with 5 characters after 2 picks, 3 remain and a cursor
          // on row 3 goes to row 2.
          int rest = temp - SortNum;
          if(PreSel[0] >= rest){
            PreSel[0] = PreSel[0] - 1;
            if(PreSel[1] > 0) PreSel[1] = PreSel[1] - 1;
          }
          selectAction2(Mode);
        }else{ //決定
          // All characters placed: the picks are read in order until the first -1, each is removed
          // from Stack, and what is left in Stack (the unused registry slots) is appended.
          SortNum--;
          int temp2 = SortResult.length;
          ArrayList<Integer> list = new ArrayList<Integer>();
          for(int i = 0; i < temp2; i++){
            if(SortResult[i] > -1){
              list.add(SortResult[i]);
              num = Stack.size();
              for(int j = 0; j < num; j++){
                if(Stack.get(j) == SortResult[i]){
                  Stack.remove(j);
                  break;
                }
              }
            }else{
              break;
            }
          }
          // 残りを後ろに追加
          while(Stack.size() > 0){
            list.add(Stack.get(0));
            Stack.remove(0);
          }
          // The new order is written into the registry, and the training menu reopens on the sort
          // row.
          num = list.size();
          for(int i = 0;i < num; i++){
            Gm.setPcNum(i,(Integer)list.get(i));
          }
          selectAction("edgeOfTown,2,0,5"); //順番入れ替えへ
        }
      }
      ////////////////////////////////////////////
      // 酒場⇒仲間に加える
      ////////////////////////////////////////////
    }else if(tempMode.equals("tavernAdd")){
      MP.clear("textAll");
      // Cancel returns to the tavern menu.
      if(tempSel == -1){ // 酒場へ
        modeSet("tavern",0,false);
      }else{
        PreSel[0] = tempSel;
        PreSel[1] = tempSel3;
        // A row marked "#" (SortResult 1) cannot join, so the candidate list is simply shown
        // again.
        if(SortResult[tempSel] == 1){ // 善、悪は加わることが出来ません
          selectAction("tavern,0,0,0");
        }else{
          int PartyNum = Gm.getActiveParty();
          Gm.PARTY[PartyNum].addMember(SortData[tempSel]);
          Gm.PARTY[PartyNum].statusSet();
          // ６人に達したか、これ以上いない場合
          if((Gm.PARTY[PartyNum].getMember(5) > -1) || (SortData.length <= 1)){
            // After a join the tavern menu returns when the party reached six or there was only
            // one candidate; otherwise the list is rebuilt, with the cursor moved up when it was
            // on the last row.
            modeSet("tavern",0,false);
          }else{
            if(tempSel >= SortData.length - 1) //選択位置を前へ
              PreSel[0] = PreSel[0] - 1;
            selectAction("tavern,0,0,0");
          }
        }
      }
      ///////////////////////////////////////////////////
      // 酒場⇒仲間から外す
      ///////////////////////////////////////////////////
    }else if(tempMode.equals("tavernRemove")){
      MP.clear("textAll");
      // The slot is stored even on cancel; modeSet clears it again in that case.
      PreSel[0] = tempSel;
      if(tempSel == -1){ // 酒場へ
        modeSet("tavern",1,false);
      }else{
        int PartyNum = Gm.getActiveParty();
        // tempSel is a party slot and tempSel2 the member's PcModel index.
        tempSel2 = Gm.PARTY[PartyNum].getMember(tempSel); //キャラ番号
        Gm.PARTY[PartyNum].deleteMember(tempSel2); //除去
        Gm.PARTY[PartyNum].statusSet(); //再表示
        // 全員外した場合
        if(Gm.PARTY[PartyNum].getMemberNum() == 0){
          // When the last member leaves, checkActiveParty picks the party that becomes active.
          Gm.setActiveParty(Gm.checkActiveParty());
          modeSet("tavern",1,false);
        }else{
          // Removing the last slot moves the cursor up one before the party list is shown again.
          if(tempSel >= Gm.PARTY[PartyNum].getMemberNum())
            PreSel[0] = PreSel[0] - 1;
          selectAction("tavern,1,0,0");
        }
      }
      ///////////////////////////////////////////////////
      // 酒場⇒キャラクターデータの閲覧
      ///////////////////////////////////////////////////
    }else if(tempMode.equals("tavernInspect")){
      MP.clear("textAll");
      // Cancel returns to the tavern menu on the inspect row.
      if(tempSel == -1){
        modeSet("tavern",2,false);
      }else{
        MP.bgSet("frameFull","");
        MP.clear("partyStatus");
        // The status view shows the member at the picked party slot; keyPress handles its keys.
        MP.set("status","townTavern," + tempSel); // 詳細一覧の表示
        MP.repaint();
      }
    }
    // Values below 2 go back to 0 here, so only a 2 set by the screens that return to the castle
    // town outlives this call.
    if(ChangeBgm < 2){
      ChangeBgm = 0;
    }
    // Set at the end of every path through selectAction except the early returns.
    Gm.EH.setFlag("keyNot",true);
  }

  /**
   * 内部的な選択表示（順番入替え時）
   *
   * @param actionStr
   */
  public void selectAction2(String actionStr){
    // Draws the party-order screen: up to 8 numbered lines of characters already placed, above the
    // list of characters still to place.
    MainPanel MP = Gm.FRAME.MP; // パネル
    StringBuffer line;
    String[] data;
    if(actionStr.equals("trainingSort")){
      int tempData;
      // With no picks the first line is 43 spaces, so the block keeps its height.
      if(SortNum == 0){
        line = new StringBuffer("");
        for(int i = 0;i < 43;i++){
          line.append(" ");
        }
        tempData = 0;
      }else if(SortNum < 9){
        // Up to 8 picks the window starts at place 1. From 9 picks on it shows the last 8, so it
        // starts at SortNum - 7: with 10 picks it shows places 3 to 10.
        line = new StringBuffer(" 1: ");
        line.append(Gm.PC[SortResult[0]].nameListStr(true));
        tempData = 1;
      }else{
        tempData = SortNum - 7;
        line = new StringBuffer("");
        if(tempData < 10) line.append(" ");
        line.append(String.valueOf(tempData));
        line.append(": ");
        line.append(Gm.PC[SortResult[tempData - 1]].nameListStr(true));
      }
      for(int i = 1; i < 8; i++){
        // Slots past the result array or still at -1 give blank lines; numbers below 10 get a
        // leading space so the names line up.
        if(tempData >= SortResult.length){
          line.append("<br> ");
        }else{
          if(SortResult[tempData] == -1){
            line.append("<br> ");
          }else{
            line.append("<br>");
            if(tempData + 1 < 10) line.append(" ");
            line.append(String.valueOf(tempData + 1));
            line.append(": ");
            line.append(Gm.PC[SortResult[tempData]].nameListStr(true));
          }
        }
        tempData++;
      }
      line.append("<>center<>11<>-1");
      MP.set("text",line.toString());
      // 選択可能キャラクター
      tempData = Gm.getPcMax() - SortNum;
      // Exactly pcMax - SortNum rows remain, and they are the first entries of SortData because
      // picked entries were shifted out.
      data = new String[tempData];
      for(int i = 0;i < tempData;i++){
        data[i] = Gm.PC[SortData[i]].nameListStr(true);
      }
      MP.selectLoopOff();
      // PreSel[0] and PreSel[1] restore the cursor and first visible row after each pick or undo.
      MP.selectSet("town",data,PreSel[0],PreSel[1],1,8,"center");
      MP.set("select","trainingSort"); //現在処理を入力可能に
      MP.repaint();
    }
  }

  /**
   * 項目の選択を行う。
   *
   * @param key
   *            Upキー、Downキー、Enterキー、Escキーなど
   */
  public void keyPress(String key){

    // Routes keys by the panel's own mode value for ability and class choice, and by this class's
    // Mode for the two inspect screens.
    MainPanel MP = Gm.FRAME.MP; // パネル
    String okTarget = MP.getValueStr("mode");

    // Set to 0 on paths that play their own sound or none, so the select sound at the end plays
    // only for a plain cursor or value change.
    int okTarget2 = 1; //0:選択音なし、1:選択音を鳴らす
    int tempData = 0;
    String[] data;//選択項目

    // 能力値設定
    if(okTarget.equals("abilitySelect")){
      // Up and Down move the ability cursor and wrap at both ends.
      if(key.equals("Up")){ // 上へ
          Select -= 1;
          if(Select < 0){
            Select = Gm.ABILITY.length - 1;
          }
      }else if(key.equals("Down")){ // 下へ
          Select += 1;
          if(Select > Gm.ABILITY.length - 1){
            Select = 0;
          }
      }else if(key.equals("Right")){ // 能力値を上げる
          // Right raises the current ability only while bonus points remain and the value is below
          // its cap (ABILITY_MAX, or base plus ABILITY_MAX without ABILITY_FIX); a refused key
          // plays the cancel sound.
          if(Bonus > 0){
            if(Gm.ABILITY_FIX){
              if(NewAbi[Select] < Gm.ABILITY_MAX)
                tempData = 1;
            }else{
              if(NewAbi[Select] < Gm.RACE_ABI[NewRace][Select] + Gm.ABILITY_MAX + Gm.ABILITY_SEX[NewSex][Select])
                tempData = 1;
            }
          }
          if(tempData == 1){
            NewAbi[Select] += 1;
            Bonus -= 1;
          }else{
            okTarget2 = 0;
            Gm.SOUND.sePlay("cancel"); //キャンセル音
          }
      }else if(key.equals("Left")){ // 能力値を下げる
          // Left lowers an ability only above its race plus sex base and gives the point back to
          // Bonus, so no ability can fall under its starting value.
          if(NewAbi[Select] > Gm.RACE_ABI[NewRace][Select] + Gm.ABILITY_SEX[NewSex][Select]){
            NewAbi[Select] = NewAbi[Select] - 1;
            Bonus += 1;
          }else{
            okTarget2 = 0;
            Gm.SOUND.sePlay("cancel"); //キャンセル音
          }
      }else if(key.equals("RealEnter") || key.equals("Enter")){
          // ボーナスポイントを使い切った場合のみ職業選択へ
          if(Bonus == 0){
            // Enter moves on only once every bonus point is spent and at least one class is
            // allowed; otherwise the ability screen stays. classList holds each allowed class
            // index, or -1, for the help comments.
            boolean Result[] = Gm.enableChangeClass(NewAbi,NewSex,NewAlignment,NewRace);
            int[] classList = new int[Result.length];
            EnableClass = new boolean[Result.length];
            int first = -1;
            for(int i = 0,length2 = Result.length;i < length2;i++){
              EnableClass[i] = Result[i];
              if(EnableClass[i]){
                classList[i] = i;
                tempData = 1;
                if(first < 0){
                  first = i;
                }
              }else{
                classList[i] = -1;
              }
            }
            // Switching okTarget makes the same data string go to the panel's class view; the
            // ability cursor is saved in Select2 and the class cursor starts on the first allowed
            // class.
            if(tempData == 1){
              MP.selLinkCommentSet("classSelect", classList);
              okTarget = "classSelect";
              Select2 = Select;
              Select = first;
            }
          }
          okTarget2 = 0;
          Gm.SOUND.sePlay("enter"); //決定音
      }else if(key.equals("Escape")){ // ボーナス振り直し
          // Escape rolls a fresh bonus with the same cap and extra-roll rule as createAlignment
          // and puts every ability back to its base.
          int total = 0;
          int length = Gm.ABILITY.length;
          for(int i = 0;i < length;i++){
            if(Gm.ABILITY_FIX){
              int room = Gm.ABILITY_MAX - Gm.RACE_ABI[NewRace][i] - Gm.ABILITY_SEX[NewSex][i];
              total += (room < 0) ? 0 : room;
            }else{
              total += Gm.ABILITY_MAX;
            }
          }
          int temp = Gm.BONUS_DICE_NUM * Gm.BONUS_DICE + Gm.BONUS_DICE_PLUS;
          // ボーナスポイント算出
          Bonus = 0;
          if(temp > 0){
              int temp2;
              do{ // ボーナス値決定（最大値なら振り足し）
                temp2 = Gm.dice(Gm.BONUS_DICE_NUM,Gm.BONUS_DICE);
                temp2 += Gm.BONUS_DICE_PLUS;
                Bonus += temp2;
                if(Bonus >= total){ // 能力値合計を上限とする
                  Bonus = total;
                  break;
                }
              }while(Gm.BONUS_PLUS && temp2 == temp);
          }
          Select = 0;
          int abiNum = NewAbi.length;
          for(int i = 0; i < abiNum; i++){
            NewAbi[i] = Gm.RACE_ABI[NewRace][i] + Gm.ABILITY_SEX[NewSex][i];
          }
          okTarget2 = 0;
          Gm.SOUND.sePlay("enter"); //決定音
      }else if(key.equals("Cancel")){
          // Cancel replays createSex with the current sex, which shows the alignment list again.
          Gm.SOUND.sePlay("cancel"); //キャンセル音
          selectAction("createSex," + NewSex + ",0,0");
          return;
      }else{
          okTarget2 = 0;
      }
      if (okTarget2 != 0) {
          Gm.SOUND.sePlay("select"); //選択音
      }
      // Sends the same comma-separated data as createAlignment to whichever view okTarget now
      // names.
      StringBuffer line3 = new StringBuffer(String.valueOf(NewAbi[0]));
      int length = NewAbi.length;
      for(int i = 1; i < length; i++){
          line3.append(",");
          line3.append(String.valueOf(NewAbi[i]));
      }
      line3.append(",");
      line3.append(String.valueOf(Bonus));
      line3.append(",");
      line3.append(String.valueOf(NewSex));
      line3.append(",");
      line3.append(String.valueOf(NewAlignment));
      line3.append(",");
      line3.append(String.valueOf(Select));
      MP.set(okTarget,line3.toString());
      MP.repaint();
      // 職業選択
    }else if (okTarget.equals("classSelect")){
      // Up and Down move to the next allowed class, wrapping around; a class list is only opened
      // when at least one class is allowed, so the loop always stops.
      action2Stop: {
        if(key.equals("Up")){ // 上へ（選択可能な職業まで）
          do{
            Select -= 1;
            if(Select < 0){
              Select = Gm.PC_CLASS.length - 1;
            }
          }while(!EnableClass[Select]);
        }else if(key.equals("Down")){ // 下へ
          do{
            Select += 1;
            if(Select > Gm.PC_CLASS.length - 1){
              Select = 0;
            }
          }while(!EnableClass[Select]);
        }else if(key.equals("Right")){ // 最後の選択可能職業へ
          // Right jumps to the last allowed class and Left to the first; the labelled break leaves
          // the key handling with the select sound still due.
          Select = Gm.PC_CLASS.length - 1;
          while(true){
            if(EnableClass[Select]) break action2Stop;
            Select--;
          }
        }else if(key.equals("Left")){ // 最初の選択可能職業へ
          Select = 0;
          while(true){
            if(EnableClass[Select]) break action2Stop;
            Select++;
          }
        }else if(key.equals("RealEnter") || key.equals("Enter")){ //決定
          // Enter fixes the class, puts its abbreviation after the preview prefix and asks for
          // confirmation as createLast; the early return skips the redraw and the flag update
          // below.
          MP.clear("classSelect");
          MP.selLinkCommentClear();
          NewClass = Select;
          MP.textSet(ViewText[0] + Gm.PC_CLASS_ABBR[Select], 0);
          MP.set("text",Gm.DEFAULT_MESAGE.get("CHARACTER_ENTER") + "<>center<>5<>-1"); // このキャラクターで作成します
          data = new String[2];
          data[0] = Gm.DEFAULT_MESAGE.get("YES");
          data[1] = Gm.DEFAULT_MESAGE.get("NO");
          MP.selectSet("town",data,0,0,8,0,"center");
          MP.set("select","createLast");
          MP.repaint();
          Gm.SOUND.sePlay("enter"); //決定音
          return;
        }else if(key.equals("Escape") || key.equals("Cancel")){ // 能力値設定へ戻る
          // Escape or Cancel restores the ability cursor and sends the data back to the ability
          // view.
          MP.selLinkCommentClear();
          okTarget2 = 0;
          Gm.SOUND.sePlay("cancel"); //キャンセル音
          Select = Select2;
          okTarget = "abilitySelect";
        }
      }
      if(okTarget2 != 0){
        Gm.SOUND.sePlay("select"); //選択音
      }
      StringBuffer line3 = new StringBuffer(String.valueOf(NewAbi[0]));
      int length = NewAbi.length;
      for(int i = 1; i < length; i++){
          line3.append(",");
          line3.append(String.valueOf(NewAbi[i]));
      }
      line3.append(",");
      line3.append(String.valueOf(Bonus));
      line3.append(",");
      line3.append(String.valueOf(NewSex));
      line3.append(",");
      line3.append(String.valueOf(NewAlignment));
      line3.append(",");
      line3.append(String.valueOf(Select));
      MP.set(okTarget,line3.toString());
      MP.repaint();
      // 訓練所：キャラクター詳細
    }else if(Mode.equals("trainingInspect")){
      if(key.equals("RealEnter") || key.equals("Enter")){
        Gm.SOUND.sePlay("enter"); //決定音
        // Enter hands the shown character to the dungeon's inspect menu with returnClass
        // "townTraining".
        Gm.DUNGEON.setValue("selPc",MP.getStatusPc());
        Gm.DUNGEON.setValueStr("returnClass","townTraining");
        Gm.DUNGEON.setValue("selCom",5);
        Gm.DUNGEON.modeSet("campInspectMenu",0,false);
      }else if(key.equals("Escape") || key.equals("Cancel")){
        // Escape or Cancel rebuilds the inspect list with the cursor on the character after the
        // one shown, wrapping to the first, and PreSel[0] as the first visible row.
        MP.set("text",Gm.DEFAULT_MESAGE.get("WHO_INSPECT")+"<>center<>1<>-1"); // 誰のキャラクター詳細を見ますか？
        int pcMax = Gm.getPcMax();
        data = new String[pcMax];
        for(int i = 0;i < pcMax;i++){
          data[i] = Gm.PC[Gm.getPcNum(i)].nameListStr(true);
        }
        tempData = MP.getStatusPc();
        tempData += 1;
        if(tempData > Gm.getPcMax() - 1){
          tempData = 0;
        }
        MP.clear("status");
        MP.bgSet("graphicFullFrame","trainingGround");
        MP.selectLoopOff();
        MP.selectSet("town",data,tempData,PreSel[0],4,16,"center");
        MP.set("select","trainingInspect");
        MP.repaint();
        Gm.SOUND.sePlay("cancel"); //キャンセル音
      }
      // 酒場：キャラクター詳細
    }else if(Mode.equals("tavernInspect")){
        if(key.equals("RealEnter") || key.equals("Enter")){
          Gm.SOUND.sePlay("enter"); //決定音
          // Enter hands the shown member to the dungeon's inspect menu with returnClass
          // "townTavern".
          Gm.DUNGEON.setValue("selPc",MP.getStatusPc());
          Gm.DUNGEON.setValueStr("returnClass","townTavern");
          Gm.DUNGEON.setValue("selCom",5);
          Gm.DUNGEON.modeSet("campInspectMenu",0,false);
        }else if(key.equals("Escape") || key.equals("Cancel")){
          // Escape or Cancel moves the remembered slot to the next member (wrapping to 0),
          // restores the tavern image and party status, and shows the inspect list again.
          PreSel[0] = MP.getStatusPc();
          PreSel[0]++;
          int memberNum = Gm.PARTY[Gm.getActiveParty()].getMemberNum();
          if(PreSel[0] > memberNum - 1){
            PreSel[0] = 0;
          }
          MP.clear("status");
          Gm.SOUND.sePlay("cancel"); //キャンセル音
          MP.bgSet("graphic","tavern");
          Gm.PARTY[Gm.getActiveParty()].statusSet();
          selectAction("tavern,2,0,0");
        }
    }
    // Reached by every key except the paths that return early.
    Gm.EH.setFlag("keyNot",true);
  }

  public void reset(){
    // Empties the mode and the help comment; the other fields keep their values until the next
    // screen sets them.
    Mode = "";
    SelLinkComment = "";
  }

}
