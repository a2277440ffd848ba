/*
 * Holds the detailed data for every dungeon as public parallel arrays, with the dungeon index as
 * the first subscript of each. The arrays stay null until dungeonSet allocates them all at once,
 * so it has to run before any field is read or written. Within each dungeon the per-floor arrays
 * have 16 slots, the per-cell arrays are 20 by 20, and each floor has 100 room-guardian slots.
 * Newly allocated entries are false, 0 or null until something fills them in.
 */
package classFile;

//ダンジョンの詳細データ保持クラス
public class DungeonData{
  /**
   * The outer index is the dungeon and the inner index one of 16 floors. The same layout applies
   * to every [DungeonNum][16] array here.
   */
  public boolean[][] NotWarp;         //0:ワープ事故なし
  public boolean[][] NotUseWarp;      //0：ムーラなど出口系呪文使用可 1：出口系呪文使用不可
  public boolean[][] Light;           //0:照明なし
  public boolean[][] NoFriendship;    //1:友好呪文なし
  public boolean FindDoor;            //迷宮探査呪文使用可
  public boolean PickDoor;            //開錠呪文使用可
  public byte[] StartFloor;           //入口フロア
  public byte[] StartDirection;       //入口向き
  public byte[] StartPointX;          //入口座標X
  public byte[] StartPointY;          //入口座標Y
  /**
   * The limit of 20 matches the two 20-entry cell indices of MonsterRoom, WestWall, SouthWall and
   * Space. A larger width or height would index outside those arrays.
   */
  public byte[] Width;                //Mapの幅（最大20）
  public byte[] Height;               //Mapの高さ（最大20）
  /**
   * Each entry holds two values per dungeon, indexed 0 and 1.
   */
  public byte[][] FloorMinMax;        //フロア最小・最大
  public byte[][] EnterLimit;         //フロア侵入制限値
  /**
   * The layout is [dungeon][floor][2], so each floor has a pair of values.
   */
  public byte[][][] EncounterNum;     //1戦闘に出現してくる怪物数
  /**
   * The layout is [dungeon][floor][20][20], with one byte per map cell.
   */
  public byte[][][][] MonsterRoom;    //モンスタールーム
  public String[] DungeonName;        //ダンジョン表示名
  public String[] DungeonMusic;       //BGMファイル名
  public String[] CheckedSpacePreCheck;  //スペースマス直前移動後イベント
  public String[] DungeonFlag;        //その他フラグ情報
  public String[][] EncounterRate;    //フロアエンカウント率
  public String[][] EncounterMonsters;  //遭遇モンスター名
  public String[][] BoxTrap;            //宝箱罠
  public String[][] BoxGold;            //宝箱金額
  public String[][] DungeonImage;       //ダンジョン上の画像表示
  public String[][] BattleMusic;        //戦闘時BGMファイル名
  public boolean[][] FloorMusicCheck;   //フロアごとBGM設定有無
  public String[][] FloorMusic;         //フロアごとBGMファイル名
  /**
   * The layout is [dungeon][floor][100], so each floor can name up to 100 guardians.
   */
  public String[][][] RoomGuardian;     //部屋の中ボス
  /**
   * WestWall, SouthWall and Space share the layout [dungeon][floor][20][20] and hold one string
   * per cell.
   */
  public String[][][][] WestWall;       //座標ごと西壁データ
  public String[][][][] SouthWall;      //座標ごと南壁データ
  public String[][][][] Space;          //座標ごとFlag情報

  //全ダンジョンデータの領域を確保する
  public void dungeonSet(int DungeonNum){
    NotWarp               = new boolean[DungeonNum][16];
    NotUseWarp            = new boolean[DungeonNum][16];
    Light                 = new boolean[DungeonNum][16];
    NoFriendship          = new boolean[DungeonNum][16];
    StartFloor            = new byte[DungeonNum];
    StartDirection        = new byte[DungeonNum];
    StartPointX           = new byte[DungeonNum];
    StartPointY           = new byte[DungeonNum];
    Width                 = new byte[DungeonNum];
    Height                = new byte[DungeonNum];
    FloorMinMax           = new byte[DungeonNum][2];
    EnterLimit            = new byte[DungeonNum][16];
    EncounterNum          = new byte[DungeonNum][16][2];
    DungeonName           = new String[DungeonNum];
    DungeonMusic          = new String[DungeonNum];
    DungeonFlag           = new String[DungeonNum];
    CheckedSpacePreCheck  = new String[DungeonNum];
    EncounterRate         = new String[DungeonNum][16];
    EncounterMonsters     = new String[DungeonNum][16];
    BoxTrap               = new String[DungeonNum][16];
    BoxGold               = new String[DungeonNum][16];
    DungeonImage          = new String[DungeonNum][16];
    BattleMusic           = new String[DungeonNum][16];
    FloorMusicCheck       = new boolean[DungeonNum][16];
    FloorMusic            = new String[DungeonNum][16];
    MonsterRoom           = new byte[DungeonNum][16][20][20];
    RoomGuardian          = new String[DungeonNum][16][100];
    WestWall              = new String[DungeonNum][16][20][20];
    SouthWall             = new String[DungeonNum][16][20][20];
    Space                 = new String[DungeonNum][16][20][20];
  }
}
