package classFile;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Drives one encounter as a text state machine. Each call to battle runs one step named by mode,
 * and key or menu input re-enters it with the next step.
 */
public class BattleMode
{
  private GameMode Gm;
  private boolean BattleMode = false;

  // ***** battle 変数 *****
  private boolean FrontHide;
  private boolean SelSpell;

  private byte Start;
  private byte Pc;
  private byte PcNum;

  private int[][] Monster;
  private int[] MonsterNum;
  private int Mon;

  private int TurnCount;
  private int Warp;
  private int TurnNum;

  private long GetExp;

  private String MonsterListStr;
  private String Mode;
  private String Flag;

  private PartyModel Party;
  private ArrayList<Integer> SelStack;
  private ArrayList<Integer> PreSel;
  private ArrayList<Integer> PrePc;
  private ArrayList<Integer> TurnAction;
  private ArrayList<String> SelStr;
  private ArrayList<String> TurnComment;

  public void battle( String mode, int select )
  {
    MainPanel MP = Gm.FRAME.MP;
    

    if ( mode.equals("start") )
    {
      GetExp = 0L;
      // Start of 2 or more begins the counter at 0 instead of 1. These are the same encounters
      // whose monsters skip their first action.
      if ( Start < 2 ) { TurnNum = 1; }
      else { TurnNum = 0; }

      Gm.SOUND.bgmStop();
      MP.clear("aLine");
      MP.clear("textAll");
      MP.clear("textTopAll");

      Gm.SOUND.sePlay("battleStart");

      StringBuffer buf = new StringBuffer( Gm.DEFAULT_MESAGE.get("ENCOUNTER") );
      buf.append("<>center<>5<>-1");

      MP.set("text", buf.toString() );
      MP.set("keyInputWait", "battle<>start,0,0,0" );
    }
    else if ( mode.equals( "command" ) )
    /* コマンド選択 */
    {
      Party.statusSet();

      SelStr = new ArrayList<>();
      MP.clear("textAll");
      MP.set("text", MonsterListStr + "<>center<>-2<>-1");

      int partyNum  = Party.getMemberNum();
      int activePcNum = -1;
      int possibleToActivePcNum = -1;

      for ( int i = 0; i < partyNum; i++ )
      {
        int getMember = Party.getMember( i );
        if ( Gm.PC[getMember].possibleToAction() )
        {
          // Remembers the first member able to act. Back is offered only to members after this
          // one.
          if ( possibleToActivePcNum == -1 ) { possibleToActivePcNum = i; } // 最初の行動可能なメンバー

          if ( Gm.PC[getMember].getValue("action", 0) == -1 )
          {
            activePcNum = i;  // 行動選択可能なメンバー
            break;
          }
        }
      }
      // No able member is still undecided. If anyone holds a choice, confirm first. If nobody
      // does, go straight to the turn.
      if ( activePcNum < 0 ) // 全体の行動が選択し終わっていた場合
      {
        for ( int i = 0; i < partyNum; i++ )
        {
          int getMember = Party.getMember( i );
          if ( Gm.PC[getMember].getValue("action", 0) > -1 )
          {
            activePcNum = i; // コマンド選択しなおす場合
            break;
          }
        }
        if ( activePcNum < 0 ) { this.battle( "turnPreparation",0 ); return; } // 終了の場合
        else // 選択終了の確認
        {
          StringBuffer buf = new StringBuffer( Gm.DEFAULT_MESAGE.get("ARE_YOU_OK") );
          buf.append("<>center<>4<>-1");
          MP.set("text", buf.toString() );

          String[] yn = new String[2];
          yn[0] = Gm.DEFAULT_MESAGE.get("BATTLE_SELECT_FIGHT");
          yn[1] = Gm.DEFAULT_MESAGE.get("BATTLE_BACK");

          MP.selectSet("battle", yn, 0, 0, 7, 0, "center" );
          MP.set("select", "commandSelectEnd" );
          MP.repaint();
        }
        return;
      }

      PcNum = (byte)activePcNum; // 行動選択メンバー
      Pc    = (byte)Party.getMember( PcNum ); // 行動選択メンバーをPCモデルと紐づけ
      PreSel = new ArrayList<>(); // 選択したコマンド
      SelStack = new ArrayList<>(); // 選択可能なコマンド

      // A hidden member in state 0 gets Ambush in place of Fight. Otherwise Fight depends on the
      // range entry for its rank: index 0 in front, 1 behind.
      if ( Gm.PC[Pc].getValueBoolean("hide") && Gm.PC[Pc].getValue("state") == 0 )
      {
        SelStack.add( 2 );
      }
      else
      {
        if ( Party.frontRankCheck( PcNum ) )
        {
          if ( Gm.PC[Pc].getValue("range", 0) > 0 ) { SelStack.add( 0 ); }
        }
        else
        {
          if ( Gm.PC[Pc].getValue("range", 1) > 0 ) { SelStack.add( 0 ); }
        }
      }

      if ( Gm.PC[Pc].getValue("thiefLv") > 0 &&
           ! Gm.PC[Pc].getValueBoolean("hide") &&
           Gm.PC[Pc].getValue("state") == 0 ) { SelStack.add( 1 ); }

      if ( Gm.PC[Pc].getValue("breath") > 0 &&
           (Gm.PC[Pc].getValue("breathNum") > 0 || Gm.PC[Pc].getValue("breathNum") == -1) &&
           Gm.PC[Pc].getValue("noBreath") == 0 ) { SelStack.add( 3 ); }

      // The codes added to SelStack set both which commands appear and their menu order. The label
      // loop below maps codes 0 to 9 to text.
      SelStack.add( 4 );

      String nowSpace = Gm.DUNGEON.getNowSpace();
      if ( Gm.PC[Pc].haveItemBattle() > 0 &&
           Gm.PC[Pc].getValue("noBreath") == 0 &&
           ! nowSpace.equals("c,1") &&
           ! nowSpace.equals("c,2") ) { SelStack.add( 5 ); }

      if ( Gm.PC[Pc].spellMaster() &&
           Gm.PC[Pc].getValue("state") == 0 &&
           Gm.PC[Pc].getValue("silence") == 0 &&
           ! Gm.PC[Pc].getValueBoolean("sealSpell") &&
           (this.Start == 0 || Gm.SPELL_CAN_BE_USED) &&
           Gm.PC[Pc].getValue("noBreath") == 0 &&
           ! nowSpace.equals("c,0") &&
           ! nowSpace.equals("c,2") ) { SelStack.add( 6 ); }

      int pcLevel                  = Gm.PC[Pc].getValue("level");
      int pcClassDispelllv         = Gm.PC[Pc].getValue("pcClass");
      // CLASS_DISPELL_LV is indexed by class. An entry of 0 means the class never gets Dispell.
      int pcClassDispelllvArraySum = Gm.CLASS_DISPELL_LV[pcClassDispelllv];

      if ( pcClassDispelllvArraySum > 0 && pcLevel >= pcClassDispelllvArraySum &&
           Gm.PC[Pc].getValue("noBreath") == 0 ) { SelStack.add( 7 ); }

      SelStack.add( 8 );

      if ( PcNum > possibleToActivePcNum ) { SelStack.add( 9 ); }
      else { PrePc = new ArrayList<>(); }

      StringBuffer buf = new StringBuffer( MP.strLengthFitBack(Gm.PC[Pc].getName(), 20) );
      buf.append("<>185<>3<>-1");

      MP.set( "text", buf.toString() );

      String[] str = new String[ SelStack.size() ];
      StringBuffer commandSelectStr = new StringBuffer("");
      int str_length = str.length;

      for ( int i = 0; i < str_length; i++ )
      {
        int CommandTemp = SelStack.get( i );
        if      ( CommandTemp == 0 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_FIGHT"); }
        else if ( CommandTemp == 1 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_HIDE"); }
        else if ( CommandTemp == 2 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_AMBUSH"); }
        else if ( CommandTemp == 3 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_BREATH"); }
        else if ( CommandTemp == 4 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_PARRY"); }
        else if ( CommandTemp == 5 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_ITEM"); }
        else if ( CommandTemp == 6 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_SPELL"); }
        else if ( CommandTemp == 7 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_DISPELL"); }
        else if ( CommandTemp == 8 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_RUN"); }
        else if ( CommandTemp == 9 ) { str[i] = Gm.DEFAULT_MESAGE.get("BATTLE_BACK"); }

        if ( i > 0 ) { commandSelectStr.append("<br>"); }

        commandSelectStr.append( str[i] );
      }

      SelStr.add( commandSelectStr.toString() );

      MP.selectSet( "battle", str, select, 0, 6, 0, "240" );
      MP.set( "select", "command" );
    }
    else if ( mode.equals( "turnPreparation" ) ) { // 各ターン直前にモンスターの行動選択

      FrontHide = frontHideCheck();

      int length = this.MonsterNum.length;
      // All monsters are cleared, including those that cannot act. This keeps a choice from an
      // earlier turn from being replayed.
      for( int i = 0; i < length; i++ ) {

        if ( MonsterNum[i] >= 1 ) {

          for ( int j = 0; j < MonsterNum[i]; j++ ) {
            for ( int z = 0; z < 3; z++ ) { Gm.MONSTER[Monster[i][j]].setValue( "action", z, -1 ); }
            for ( int r = 0; r < 8; r++ ) { Gm.MONSTER[Monster[i][j]].setValueBoolean( "getHeal", r, false ); }
          }
        }
      }

      int len = this.MonsterNum.length;
      for( int i = 0; i < len; i++ ) {

        if ( MonsterNum[i] >= 1 ) {
          for ( int j = 0; j < MonsterNum[i]; j++ )
          {
            // When Start is 2, no monster gets an action this turn. Their action slots stay -1
            // from the reset above, so the turn step skips them.
            if ( this.Start != 2 && Gm.MONSTER[ this.Monster[i][j] ].possibleToAction() ) { this.monsterActionSet( i, j ); }
          }
        }
      }

      // Start only affects the first preparation, and spells check it too. Clearing it here means
      // later turns are ordinary turns.
      this.Start = 0;

      ArrayList<Integer> tempActionNumList = new ArrayList<>();

      String pcTurnOrder = Gm.replaceStr( Gm.TURN_ORDER, "my\\.", "pc." );

      int partyMember = Party.getMemberNum();

      for( int i = 0; i < partyMember; i++ ) {

        int getMember = Party.getMember( i );
        // Each actor becomes one sortable key: speed * 100 plus a two-digit tag. Party slot i is
        // tagged 40 + i, so speed 12 in slot 2 gives 1242.
        tempActionNumList.add( Gm.pcCalculation( pcTurnOrder, getMember ) * 100 + 40 + i );
      }

      String enemyTurnOrder = Gm.replaceStr( Gm.TURN_ORDER, "my\\.", "monster." );
      int monsterNumLength = this.MonsterNum.length;

      for( int i = 0; i < monsterNumLength; i++ ) {

        if ( this.MonsterNum[i] >= 1 ) {
          int monsterNumForLength = this.MonsterNum[i];

          for ( int j = 0; j < monsterNumForLength; j++ ) {

            // Monster tags are group * 10 + member, so group 1 member 3 with speed 8 gives 813.
            // The turn step decodes any tag below 40 back into these two indices.
            tempActionNumList.add( Gm.monsterCalculation( enemyTurnOrder, this.Monster[i][j] ) * 100 + ( i * 10 + j ) );
          }
        }
      }

      int actionOrderListSize    = tempActionNumList.size();
      int[] tempRandomActionList = new int[ actionOrderListSize ];

      for ( int i = 0; i < actionOrderListSize; i++ ) { tempRandomActionList[i] = tempActionNumList.get( i ).intValue(); }

      // The sort is ascending and the list is read back from the end, so the fastest acts first.
      // On equal speed the higher tag goes first, which puts party members ahead of monsters.
      Arrays.sort( tempRandomActionList );

      this.TurnAction = new ArrayList<>();

      // Only the tag is kept: 1242 % 100 = 42, meaning party slot 2.
      for ( int i = ( tempRandomActionList.length - 1 ); i > -1; i-- ) { this.TurnAction.add( tempRandomActionList[i] % 100 ); }

      MP.clear("textAll");
      MP.clear("partyStatus");

      this.TurnCount = -1;
      this.Warp = 0;

      this.battle( "turn", 0 );
      return;
    }
    else if ( mode.equals( "turn" ) )
    {
      // The turn ends when no actors are left in the queue. The counter stops at 99999.
      if ( TurnAction.size() < 1 ) // ターン終了
      {
        this.Start = 0;
        this.TurnNum++;
        if ( this.TurnNum > 99999 ) { this.TurnNum = 99999; }

        this.Party.healingEffect( true );

        this.TurnComment = new ArrayList<>();
        this.TurnCount = -1;

        this.selectAction( "healingEffect,0,0,0" );
        return;
      }

      this.SelSpell = false;
      int getTurnAction = this.TurnAction.get( 0 );
      this.TurnAction.remove( 0 );

      this.TurnComment = new ArrayList<>();

      MP.clear("textAll");

      // Tags of 50 and up are not party slots. Only the last digit is kept as Pc.
      if ( getTurnAction >= 50 ) // モンスター存在、NPC行動
      {
        this.PcNum = -2;
        this.Pc = (byte)(getTurnAction % 10);
        System.out.println("npcMonsterAction");
      }
      else if ( getTurnAction >= 40 ) // PC行動
      {
        this.PcNum = (byte)(getTurnAction % 10);
        this.Pc    = (byte)Party.getMember( this.PcNum );
        int count = Gm.PC[this.Pc].getValue( "action", 0 );

        // A member who cannot act, or has no stored choice, is skipped. The queue then moves on by
        // recursion.
        if ( ! Gm.PC[this.Pc].possibleToAction() || count < 0 ) { this.battle( "turn", 0 ); return; }

        int percent;

        if ( Gm.PC[this.Pc].getValueBoolean("hide") )
        {
          int targetMonster = Monster[0][0];
          String tempHideKeepRate1 = Gm.replaceStr(Gm.HIDING_KEEP_PROB, "my\\.", "pc.");
          String hideKeepRate2     = Gm.replaceStr(tempHideKeepRate1, "target\\.", "monster.");
          // A hidden member stays hidden with this percent chance, rated against the first monster
          // of group 0.
          percent = Gm.pcCalculation( hideKeepRate2, this.Pc, targetMonster );

          if ( Gm.DEBUG )
          {
            if ( Gm.FRAME.DebugView ) { System.out.println("[" + Gm.PC[this.Pc].getName() + "] hide continue rate: " + percent + "%"); }
          }
        }
        else { percent = 100; }

        if ( percent < Gm.dice( 1, 100 ) )
        {
          String str  = Gm.DEFAULT_MESAGE.get( "HIDING_FOUND" );
          String name = Gm.PC[this.Pc].getName();

          str = Gm.replaceStr( str, "\\[name\\]", name );

          this.addTurnComment( str );

          Gm.PC[this.Pc].setValueBoolean( "hide", false );
          Gm.PC[this.Pc].actionReset();
        }
        else if ( count == 0 || count == 2 || count == 7 )
        {
          // Slot 2 holds the target group plus 10, so 12 means group 2. The value is rewritten in
          // place, already decoded, before the action runs.
          count = Gm.PC[this.Pc].getValue("action", 2);
          count -= 10;
          Gm.PC[this.Pc].setValue("action", 2, count);

          // An action aimed at a group that has already been wiped out is dropped.
          if ( this.MonsterNum[count] < 1 ) { this.battle( "turn", 0 ); return; }

          this.TurnCount = 0;
          pcAction();
        }
        else if ( count == 1 )
        {
          this.TurnCount = 0;
          this.pcAction();
        }
        else if ( count == 3 )
        {
          if ( Gm.PC[this.Pc].getValue("noBreath") != 0 ) { this.battle( "turn", 0 ); return; }

          int breathType = Gm.PC[this.Pc].getValue("breath");

          // Breath type 3 has no group target. It only uses up one breath.
          if ( breathType == 3 )
          {
            int breathNum = Gm.PC[this.Pc].getValue("breathNum");
            Gm.PC[this.Pc].setValue("breathNum", breathNum - 1);

            this.TurnCount = 0;
            this.pcAction();
          }
          else
          {
            count = Gm.PC[this.Pc].getValue("action", 2);
            count -= 10;
            Gm.PC[this.Pc].setValue("action", 2, count);

            // 対象グループ全滅
            if ( this.MonsterNum[count] < 1 ) { this.battle( "turn", 0 ); return; }

            int breathNum = Gm.PC[this.Pc].getValue("breathNum");
            Gm.PC[this.Pc].setValue("breathNum", breathNum - 1);
            this.TurnCount = 0;
            this.pcAction();
          }
        }
        else if ( count == 5 || count == 6 )
        {
          if ( Gm.PC[this.Pc].getValue("noBreath") != 0 ) { this.battle( "turn", 0 ); return; }

          count = Gm.PC[this.Pc].getValue("action", 2);

          // A value of 10 or more in slot 2 names a target group. Lower values are used as they
          // are.
          if ( count >= 10 )
          {
            count -= 10;

            // 対象グループ全滅
            if ( this.MonsterNum[count] < 1 ) { this.battle( "turn", 0 ); return; }

            this.TurnCount = 0;
            this.pcAction();
          }
          else
          {
            this.TurnCount = 0;
            this.pcAction();
          }
        }
        else { this.battle( "turn", 0 ); return; }
      }
      else // モンスター行動
      {
        this.PcNum = -1;

        Mon = getTurnAction / 10;
        Pc  = (byte)( getTurnAction % 10 );

        int targetMember = this.Monster[Mon][Pc];
        int count = Gm.MONSTER[targetMember].getValue("action", 0);

        if ( !Gm.MONSTER[targetMember].possibleToAction() || count < 0 ) { this.battle( "turn", 0 ); return; }

        if ( count == 0 )
        {
          count = Gm.MONSTER[ targetMember ].getValue( "action", 2 );
          // For a plain attack, slot 2 is a party slot. A target in a state above 3 or hidden
          // loses the attack.
          int targetPC = Party.getMember(count);

          if ( Gm.PC[ targetPC ].getValue("state") > 3 || Gm.PC[targetPC].getValueBoolean("hide") ) {
            this.battle( "turn", 0 ); 
            return;
          }

          this.TurnCount = 0;
          this.monsterAction();
        }
        else if ( count == 4 || count == 5 || count == 1 )
        {
          // Codes 1 and 5 are blocked by noBreath, but code 4 is not.
          if ( Gm.MONSTER[ targetMember ].getValue("noBreath") != 0 && ( count == 1 || count == 5 ) ) { this.battle( "turn", 0 ); return; }

          this.TurnCount = 0;
          this.monsterAction();
        }
        else if ( count == 3 )
        {
          if ( Gm.MONSTER[ targetMember ].getValue("noBreath") != 0 ) { this.battle( "turn", 0 ); return; }

          count = Gm.MONSTER[ targetMember ].getValue("action", 2);

          if ( count >= 10 )
          {
            count -= 10;

            // Slot 2 has two group encodings. 12 becomes 2. 35 becomes 25, then 15, then 1.
            if ( count >= 10 )
            {
              count -= 10;
              count /= 10;
            }

            // 対象グループ全滅
            if ( MonsterNum[count] < 1 ) { this.battle( "turn", 0 ); return; }

            this.TurnCount = 0;
            this.monsterAction();
          }
          else
          {
            this.TurnCount = 0;
            this.monsterAction();
          }
        }
        else { this.battle( "turn", 0 ); return; }
      }

      StringBuffer buf = new StringBuffer( this.battleMessage() );
      buf.append("<>center<>-2<>-1");
      MP.set( "text", buf.toString() );

      // While a spell selection is active, no key wait is queued here.
      if ( ! this.SelSpell ) { MP.set( "keyInputWait", "battle<>turn,0,0,0" ); }
    }
    else if ( mode.equals( "win" ) ) // 勝利
    {
      if ( ! this.Flag.equals("") )
      {
        // The stored flag is unpacked before use: every "a" becomes "," and every "b" becomes
        // "<>". Any letters a or b inside it change too.
        Flag = Gm.replaceStr( Flag, "a", "," );
        Flag = Gm.replaceStr( Flag, "b", "<>" );
        Gm.controlFlag( Flag );
      }

      MP.clear("cg");

      Gm.SOUND.bgmStop();
      Gm.SOUND.sePlay("battleWin");

      Party.actionReset();

      int survivorNum = 0;
      int memberSize  = Party.getMemberNum();

      for ( int i = 0; i < memberSize; i++ )
      {
        int getMember = Party.getMember( i );
        // Members are reset and checked before survivors are counted, so the count reflects their
        // state after the battle.
        Gm.PC[getMember].reset();
        Gm.PC[getMember].check();

        if ( Gm.PC[ getMember ].possibleToAction() ) { survivorNum++; }
      }

      this.TurnComment = new ArrayList<>();

      String getExpStr = Gm.DEFAULT_MESAGE.get("SURVIVOR_GOT_EXP");
      // Experience is split evenly among survivors and the remainder is dropped: 1000 for 3
      // survivors gives 333 each. Reaching this step needs at least one survivor, since long
      // division by zero throws.
      this.GetExp /= survivorNum;

      getExpStr = Gm.replaceStr( getExpStr, "\\[exp\\]", GameMode.numberFormat( GetExp ) );
      this.addTurnComment( getExpStr );

      for ( int i = 0; i < memberSize; i++ )
      {
        int getMember = Party.getMember( i );

        if ( Gm.PC[getMember].possibleToAction() )
        {
          long plusExp = Gm.PC[getMember].getValueLong("exp");
          plusExp += this.GetExp;
          Gm.PC[getMember].setValueLong( "exp", plusExp );
        }
      }

      StringBuffer buf = new StringBuffer( this.battleMessage() );
      buf.append("<>center<>-2<>-1");

      MP.set("text", buf.toString() );
      this.Mode = "win";
    }
    else if ( mode.equals( "box" ) ) // 宝箱発見
    {
      MP.clear("textAll");
      MP.clear("partyStatus");

      String chestText = Gm.DEFAULT_MESAGE.get("CHEST");

      StringBuffer buf = new StringBuffer( MP.strLengthFitCenter(chestText, 54) );
      buf.append("<br> <>center<>-2<>-1");

      MP.set( "text", buf.toString() );

      this.PreSel   = new ArrayList<>();
      this.SelStack = new ArrayList<>(); // 選択可能なコマンド

      this.SelStack.add( 0 );
      this.SelStack.add( 1 );

      String spaceNameForBox = Gm.DUNGEON.getNowSpace();

      // Cast appears only when someone in the party can do it and the current space is not "c,0"
      // or "c,2". Item is blocked in "c,1" and "c,2".
      if ( Party.boxSpell() > -1 && spaceNameForBox.equals("c,0") == false && spaceNameForBox.equals("c,2") == false )
      { // 呪文解除可能LV
        this.SelStack.add(2);
      }

      if ( Party.boxItem() > -1 && spaceNameForBox.equals("c,1") == false && spaceNameForBox.equals("c,2") == false )
      {
        this.SelStack.add(3);
      }

      this.SelStack.add(4);
      this.SelStack.add(5);

      String str[] = new String[ SelStack.size() ];

      int str_length = str.length;
      for ( int i = 0; i < str_length; i++ )
      {
        int selectStack = SelStack.get(i);

        if      ( selectStack == 0 ) { str[i] = Gm.DEFAULT_MESAGE.get("CHEST_INSPECT"); }
        else if ( selectStack == 1 ) { str[i] = Gm.DEFAULT_MESAGE.get("CHEST_DISARM"); }
        else if ( selectStack == 2 ) { str[i] = Gm.DEFAULT_MESAGE.get("CAST"); }
        else if ( selectStack == 3 ) { str[i] = Gm.DEFAULT_MESAGE.get("ITEM"); }
        else if ( selectStack == 4 ) { str[i] = Gm.DEFAULT_MESAGE.get("CHEST_OPEN"); }
        else if ( selectStack == 5 ) { str[i] = Gm.DEFAULT_MESAGE.get("CHEST_LEAVE"); }
      }

      MP.selectSet( "battle", str, select, 0, 2, 0, "220" );
      MP.set( "select", "boxCommand" );
    }
    else if ( mode.equals( "trapWork" ) ) // 罠作動
    {
      MP.clear("textAll");
      MP.clear("partyStatus");

      String trapText = Gm.DEFAULT_MESAGE.get("TRAP_TRIGGERED");

      StringBuffer buf = new StringBuffer(" <br>");
      buf.append( MP.strLengthFitCenter(trapText, 54) );
      buf.append("<>center<>-2<>-1");

      MP.set( "text", buf.toString() );
      MP.set( "keyInputWait", "battle<>trapWork,0,0,0" );
    }

    MP.repaint();
  }

}
