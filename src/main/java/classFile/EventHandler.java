/*
 * Turns keyboard input into game commands and runs timed follow-up actions on a separate thread.
 * keyPressed maps each raw key code to a command string and hands it to one target, chosen in
 * priority order: debug password, reset, spell effect, open menu, battle, then dungeon. Other
 * classes use setFlag and sleepWait to set volatile flags, and run() polls those flags on the
 * background thread to perform turn-arounds, warps, waits, delayed callbacks and the repeating
 * map-location refresh. While such an action runs, KeyNotFlag and related flags make keyPressed
 * drop input. thStart has to be called to create the thread; thStop only pauses its work.
 */
package classFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

//マルチスレッドイベント処理制御クラス
public class EventHandler extends Thread implements KeyListener, FocusListener {

  private GameMode Gm;
  /**
   * Shift is tracked across separate press and release events, so that left and right arrows
   * pressed while it is down become sideways moves.
   */
  private boolean ShiftKey = false;

  //処理変数
  private int LoopCount;        //ループカウント
  /**
   * SleepWait, ReturnClass and ReturnStr are filled together by sleepWait and read once by run
   * after the sleep.
   */
  private int SleepWait;        //スレッドウェイト値(msec)

  //ステータス変数
  private volatile boolean KeyNotFlag;           //キー入力不許可
  private volatile boolean BackFlag;             //反転処理
  private volatile boolean WarpFlag;             //ワープ処理
  private volatile boolean WaitFlag;             //ウェイト処理
  private volatile boolean ChuteFlag;            //シュート
  private volatile boolean LoopFlag;            //ループ処理
  private volatile boolean NoMoveFlag;           //階層移動処理無し
  private volatile boolean ThreadFlag;           //Threadフラグ
  /**
   * This flag is set true only once, in thStart, and nothing here sets it false, so the outer loop
   * in run never exits.
   */
  private volatile boolean ThreadStart = false;  //スレッド挙動フラグ
  private volatile boolean SleepWaitFlag = false;  //スリープ後処理フラグ
  private volatile boolean ReturnDungeon = false;  //帰還 (SpellEffect→WarpFlag→noMove(dungeon))
  private volatile boolean BackCheckFlag;          //処理済反転処理移動
  private volatile String Loop = "";               //ループ処理種類
  private volatile String ReturnClass;       //処理後リターンさせるクラス
  private volatile String ReturnStr;         //処理後リターンさせる文言
  
  EventHandler(GameMode Gm) {
    this.Gm     = Gm;
  }
  
  @Override
  public void keyPressed(KeyEvent e) {
    int KeyCode = e.getKeyCode();

    //ローカル変数
    String Key = "";                      //キー文言整理
    boolean stopKey = Gm.getValueBoolean("stopKey");
    String mode = Gm.modeGet();
    String menuMode = Gm.FRAME.MP.getValueStr("mode");
    Gm.TOWN.modeGet();

    //Reset後の処理停止中はこれ以降の処理無し
    if ( Gm.getValueBoolean("saveNow") ) {
      return;
    }

    //移動処理・戦闘処理中はスルー（リセットキーは除く）
    if ( KeyCode != 82 && (stopKey || KeyNotFlag || BackFlag || WarpFlag || WaitFlag) ) {
      return;
    }

    //Shift
    if ( KeyCode == 16 ) {
      ShiftKey = true;
    }
    //上方向
    else if ( KeyCode == 38 || KeyCode == 104 ) {
      Key = "Up";
    }
    //右方向
    else if ( KeyCode == 39 || KeyCode == 102 ) {
      if ( ShiftKey ) {
        Key = "ShiftRight";
      }
      else {
        Key = "Right";
      }
    }
    //左方向
    else if ( KeyCode == 37 || KeyCode == 100 ) {
      if ( ShiftKey ) {
        Key = "ShiftLeft";
      }
      else {
        Key = "Left";
      }
    }
    //下方向
    else if ( KeyCode == 40 || KeyCode == 98 ) {
      Key = "Down";
    }
    //右左変移
    else if ( KeyCode == 105 ) {
      Key = "ShiftRight";
    }
    else if ( KeyCode == 103 ) {
      Key = "ShiftLeft";
    }
    //Enter
    else if ( KeyCode == 10 ) {
      // Enter produces "RealEnter", which is kept distinct from the "Enter" that Space, keypad 5
      // and Z produce.
      Key = "RealEnter";
    }
    //決定
    else if ( KeyCode == 32 || KeyCode == 101 || KeyCode == 90 ) {
      Key = "Enter";
    }
    //閉じる
    else if ( KeyCode == 27 ) {
      Key = "Escape";
    }
    //キャンセル
    else if ( KeyCode == 88 || KeyCode == 96 || KeyCode == 8 ) {
      Key = "Cancel";
    }
    //ステ確認
    else if ( KeyCode == 83 || KeyCode == 99 ){
      Key = "Status";
    }
    //サブメニュー
    else if ( KeyCode == 65 || KeyCode == 97 ) {
      Key = "SubMenu";
    }
    //マップ位置情報
    else if ( KeyCode == 77 || KeyCode == 67 ) {
      Key = "Map";
    }
    //リセット
    else if ( KeyCode == 82 ) {
      Key = "Reset";
    }
    //パスワード
    else if ( KeyCode == 80 ) {
      Key = "Password";
    }

    // stopKey is read again here after the key has been mapped. If it is set at this point, even
    // Reset is dropped.
    if ( Gm.getValueBoolean("stopKey") ) {
      return;
    }

    //デバッグコマンドモード（デバッグモードのみパスワード入力可）
    if ( Key.equals("Password") && Gm.DEBUG ) {
      Gm.setValueBoolean("debugCommand", true);
      Gm.FRAME.TXT.setEnabled(true);
      Gm.FRAME.TXT.setVisible(true);
      Gm.FRAME.TXT.requestFocusInWindow();
      Gm.FRAME.MP.repaint();
    }
    //リセット時に問答無用実行
    else if ( Key.equals("Reset") ) {
      Gm.reset();
    }
    //魔法効果処理中
    else if ( Gm.SPELL_EF.getValueBoolean("spellMode") ) {
      //SpellEffect
      Gm.SPELL_EF.keyPress(Key);
    }
    //フレームキー処理
    else if ( !menuMode.equals("") ) {
      //MainPanel
      Gm.FRAME.MP.keyPress(Key);
    }
    //戦闘画面キー処理
    else if ( Gm.BATTLE.getValueBoolean("battleMode") ) {
      //BattleMode
      Gm.BATTLE.keyPress(Key);
    }
    //Dungeon画面
    else if ( mode.equals("dungeon") ) {
      //DungeonMode
      Gm.DUNGEON.keyPress(Key);
    }
    //その他
    else {
      //処理先が無いためコンソール出力のみ
      System.out.println("keyPress:EventHandler");
    }
  }
 
  @Override
  public void keyReleased(KeyEvent e) {
    //Shift
    if ( e.getKeyCode() == 16 ) {
      ShiftKey = false;
    }
  }
  
  @Override
  public void keyTyped(KeyEvent e) {
  }

  @Override
  public void focusGained(FocusEvent e) {
  }
  
  @Override
  public void focusLost(FocusEvent e) {
    // Clearing Shift when focus is lost prevents it from sticking when the release event goes to
    // another window.
    ShiftKey = false;
  }
  
  /**
   * "loopCount" is the only recognized name. Other names are ignored, and getValue returns 0 for
   * them.
   */
  public void setValue(String type, int value) {
    if ( type.equals("loopCount") ) {
      LoopCount = value;
    }
  }

  public int getValue(String type) {
    if ( type.equals("loopCount") ) {
      return LoopCount;
    }
    return 0;
  }
  
  /**
   * Unknown names are ignored. SleepWaitFlag cannot be set here; it is raised only through
   * sleepWait.
   */
  public void setFlag(String type, boolean true_false) {
    if ( type.equals("keyNot") ) {
      KeyNotFlag = true_false;
    }
    else if ( type.equals("back") ) {
      BackFlag = true_false;
    }
    else if ( type.equals("backCheck") ) {
      BackCheckFlag = true_false;
    }
    else if ( type.equals("warp") ) {
      WarpFlag = true_false;
    }
    else if ( type.equals("wait") ) {
      WaitFlag = true_false;
    }
    else if ( type.equals("chute") ) {
      ChuteFlag = true_false;
    }
    else if ( type.equals("loop") ) {
      LoopFlag = true_false;
    }
    else if ( type.equals("noMove") ) {
      NoMoveFlag = true_false;
    }
    else if ( type.equals("thread") ) {
      ThreadFlag = true_false;
    }
    else if ( type.equals("returnDungeon") ) {
      ReturnDungeon = true_false;
    }
  }

  public boolean getFlag(String type) {
    if ( type.equals("keyNot") ) {
      return KeyNotFlag;
    }
    else if ( type.equals("back") ) {
      return BackFlag;
    }
    else if ( type.equals("backCheck") ) {
      return BackCheckFlag;
    }
    else if ( type.equals("warp") ) {
      return WarpFlag;
    }
    else if ( type.equals("wait") ) {
      return WaitFlag;
    }
    else if ( type.equals("chute") ) {
      return ChuteFlag;
    }
    else if ( type.equals("loop") ) {
      return LoopFlag;
    }
    else if ( type.equals("noMove") ) {
      return NoMoveFlag;
    }
    else if ( type.equals("thread") ) {
      return ThreadFlag;
    }
    else if ( type.equals("returnDungeon") ) {
      return ReturnDungeon;
    }
    return false;
  }

  public void setString(String type, String data) {
    if ( type.equals("loop") ) {
      Loop = data;
    }
  }
  
  public String getString(String type) {
    if ( type.equals("loop") ) {
      return Loop;
    }
    return "";
  }

  /**
   * The first call clears every action flag, sets ThreadFlag and starts the thread. Thread.start
   * may run only once per object, hence the "first" guard. A later call clears the flags only if
   * thStop has cleared ThreadFlag in the meantime, which resumes the inner loop of run.
   */
  public void thStart() {
    boolean first = false;
    if ( !ThreadStart ) {
      ThreadStart = true;
      first = true;
    }
    if ( !ThreadFlag || first ) {
      clearFlag();
      ThreadFlag = true;
    }

    //初回起動時のみスレッドを実行する
    if ( first ) {
      start();
    }
  }

  /**
   * ThreadFlag, Loop and LoopCount are left unchanged here.
   */
  public void clearFlag() {
    KeyNotFlag  = false;
    BackFlag    = false;
    WarpFlag    = false;
    NoMoveFlag  = false;
    WaitFlag    = false;
    LoopFlag    = false;
    ChuteFlag   = false;
    SleepWaitFlag = false;
    ReturnDungeon = false;
    BackCheckFlag = false;
  }

  public void thStop() {
    // This only ends the inner loop. The thread keeps cycling through the outer loop until thStart
    // sets ThreadFlag again.
    ThreadFlag = false;
  }

  @Override
  //マルチスレッド特有の実行メソッド
  public void run() {
    int count = 0;
    MainPanel MP = Gm.FRAME.MP;
    DungeonMode DUNGEON = Gm.DUNGEON;
    while( ThreadStart ){
      while( ThreadFlag ) {
        // count is only a fallback repaint trigger: after 999999999 idle iterations it forces a
        // repaint. Every action branch resets it to 0.
        count++;
        if( count > 999999999 ) {
          MP.repaint();
          count = 0;
        }
        //スリープ後に指定クラスの処理へ戻す
        if ( SleepWaitFlag ) {
          //処理
          tmpSleep(SleepWait);
          //実行後処理
          count = 0;
          SleepWaitFlag = false;
          KeyNotFlag = false;
          if ( ReturnClass.equals("town") ) {
            Gm.TOWN.selectAction(ReturnStr);
          }
          else if ( ReturnClass.equals("dungeon") ) {
            Gm.DUNGEON.selectAction(ReturnStr);
          }
          else if ( ReturnClass.equals("battle") ) {
            Gm.BATTLE.selectAction(ReturnStr);
          }
        }
        else if( KeyNotFlag ){
          //移動後の画面反転処理
          if ( BackFlag ) {
            Gm.SOUND.sePlay("walk");
            DUNGEON.move("rightTurn");
            tmpSleep(100);
            Gm.SOUND.sePlay("walk");
            BackCheckFlag = false;
            DUNGEON.move("rightTurn");
            BackFlag = false;
          }
          //ワープ
          else if ( WarpFlag ) {
            MP.repaint();
            MP.noneViewSet();
            MP.repaint();
            tmpSleep(100);
            if ( ReturnDungeon ) {
              ReturnDungeon = false;
              Gm.SPELL_EF.setValueBoolean("spellMode", false);
              DUNGEON.returnGround();
            }
            else if ( NoMoveFlag ) {
              DUNGEON.viewSet();
              NoMoveFlag = false;
              WarpFlag = false;
              if (!DUNGEON.encounterCheck()) {
                MP.repaint();
              }
            }
            else {
              DUNGEON.move("none");
            }
            WarpFlag = false;
          }
          else if ( WaitFlag ) {
            tmpSleep(1000);
            WaitFlag = false;
          }
          // Each blocking action ends with a 50 ms pause before KeyNotFlag is cleared and keys are
          // accepted again.
          tmpSleep(50);
          count = 0;
          KeyNotFlag = false;
        }

        //ループ処理
        else if ( LoopFlag ) {
          // Each pass sleeps 50 ms and counts one tick, so the map location display changes about
          // every 10 × 50 = 500 ms. LoopFlag is checked again after the sleep because another
          // thread may have cleared it in the meantime.
          if ( Loop.equals("mapLocation") ) {
            tmpSleep(50);
            LoopCount++;
            if ( LoopFlag && LoopCount >= 10 ) {
              count       = 0;
              LoopCount   = 0;
              MP.mapLocationChange();
              MP.repaint();
            }
          }
        }
      }
    }
  }

  //sleep制御 （戻り先のクラス・戻り先の処理・Sleepミリ秒数）
  public void sleepWait(String bClass, String bStr, int sleep) {
    // The plain fields are written before the volatile SleepWaitFlag. The Java memory model
    // therefore guarantees that run sees their new values once it sees the flag set. KeyNotFlag
    // blocks keys until the callback runs.
    SleepWait     = sleep;
    ReturnClass   = bClass;
    ReturnStr     = bStr;
    SleepWaitFlag = true;
    KeyNotFlag    = true;
  }

  //スレッドwait
  public synchronized void tmpSleep(long sleep) {
    try{
      // A timed wait on this object's monitor is used as an interruptible sleep; synchronized is
      // required to hold that monitor. A value of 0 waits until the object is notified.
      wait(sleep);
    }
    catch(InterruptedException e){
      System.out.println(e);
    }
  }

  //リセット
  public void reset() {
    // Flags and callback data are cleared, but ThreadFlag and ThreadStart are kept, so the thread
    // stays alive.
    clearFlag();
    SleepWait   = 0;
    Loop        = "";
    ReturnClass = "";
    ReturnStr   = "";
  }
}
