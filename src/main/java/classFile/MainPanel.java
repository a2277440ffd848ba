package classFile;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.regex.Pattern;
import javax.swing.JPanel;

/**
 * As a Swing component, this panel's state should be changed on the event dispatch thread.
 */
public class MainPanel extends JPanel {

    private GameMode Gm;
    /**
     * Matches one or more characters that are all printable ASCII (space through tilde) or
     * halfwidth katakana (U+FF61 to U+FF9F). Fullwidth text such as kanji or fullwidth kana never
     * matches.
     */
    public final Pattern H_StrPattern = Pattern.compile(
            "[ -~｡-ﾟ]+");

    private boolean Alias = true;          //アンチエイリアス
    private boolean TextAlias = false;     //アンチエイリアス
    private boolean Rendering = false;     //画像レンダリング
    private boolean SelectLoop = true;     //選択肢をループさせるか
    private boolean StatusMenu = false;    //ステータスメニュー表示フラグ
    private boolean ViewAbility = false;   //簡易ステータス
    private boolean ViewCg = false;        //イベントCG表示
    private boolean LocationText = false;           //画面上のメッセージ
    private boolean NotEnterSound = false;   //扉へ侵入時の音
    private boolean TrapView = false;      //取得した罠の種類を見る
    /**
     * These arrays have no initializer and stay null until assigned, so indexing them first throws
     * NullPointerException.
     */
    private boolean[] CgTransparent;
    private boolean[] CgView;
    private boolean SpellMode;              //魔法or祈り
    /**
     * All four map grids are fixed at 20 by 20, so any X or Y used to index them must stay within
     * 0 to 19.
     */
    private boolean[][] MapChecked = new boolean[20][20]; //ダンジョンマップ情報
    /**
     * Byte fields hold -128 to 127, which is enough for the 20-cell map limits but overflows
     * silently past 127.
     */
    private byte MapWidth = 0;
    private byte MapHeight = 0;
    private byte MapFloor = 0;
    private byte LocationX = 0;
    private byte LocationY = 0;
    private byte LocationDirection = 0;
    private byte LocationFloor = 0;
    private byte[] LocationFloorMinMax = new byte[2];
    /**
     * These counters start at -1, which is below every valid index of the five-slot text arrays,
     * so they must be set before they are used as an index.
     */
    private byte TextNum = -1;       //表示テキスト数
    private byte TextTopNum = -1;    //表示テキスト数
    private byte TextUnderNum = -1;  //表示テキスト数
    private byte NoFrameTextNum = -1; //文字列数
    private int MessageLine = 0;     //メッセージ行数
    private int SelectLine = 0;      //選択肢行数
    /**
     * Starts at -1, which is outside any valid array index.
     */
    private int StatusPc = -1;              //ステータス表示PC
    private int[] Abi;               //各種能力釣り合い用
    private int Bonus;
    private int Sex;
    private int Alignment;
    private int MonsterSelect = 0;
    private int Select;    //モンスター特殊能力判定用,選択値
    private int Select2;   //アイテム装備判定用
    private int SelectF;   //選択枠表示位置
    private int MSelect;   //モンスター特殊能力判定用,選択値
    private int SelectLimit;    //選択肢の数
    private int SelectFrame;    //選択枠の位置
    private int PartySelectLine = -1;
    private int[] SelLinkList;      //選択肢ロケーションリンク
    private int[] SpellSel;      //呪文、祈りの対応表示
    private int[] CgX;
    private int[] CgY;
    private int[] CgXT;
    private int[] CgYT;
    private int[] MozaicImage;
    private int EventCgW;
    private int[] TextSel = new int[5]; //テキスト選択位置
    private int[] TextTopLine = new int[5];
    private int[] TextTopSel = new int[5]; //テキスト選択位置
    private int[] TextUnderLine = new int[5];
    private int[] TextUnderSel = new int[5]; //テキスト選択位置
    private int[] Wall = new int[28];   //画像切り分け用配列
    private int[] Space = new int[16];
    private double MainWinWidth; //メインパネルの大きさ
    private double MainWinHeight;
    private double[] MainWin = new double[6];    //メインウィンドウ座標
    private double[] TextLine = new double[5];
    private double[][] ViewFr = new double[8][6];
    private double[][] DunFr = new double[8][6];
    private double[][] GroundFrX = new double[10][4];
    private double[][] GroundFrY = new double[10][4];
    private double[][] RoofFrX = new double[10][4];
    private double[][] RoofFrY = new double[10][4];
    private double[][] DoorFrX = new double[26][4];
    private double[][] DoorFrY = new double[26][4];
    private String BgMode = "none";
    private String Mode = "";
    private String ReadBgImageName = "";
    private String ALine = "";
    private String Location = "";   //画面ロケーション
    private String MessageMode = "";
    private String Message = "";
    private String NextMessage = "";
    private String PartyStatus = ""; //パーティステータス
    private String MapLocation = "off";  //ロケーションMAP
    private String StrTmp;   //文字列一時保存用
    private String MSelectMode = ""; //モンスター特殊能力
    private String[] MSelectElement;
    private String SelectClassMode; //ステータス用
    private String StatusSelectClassMode;
    private String[] StrAryTmp;      //文字列配列一時保存用
    private String LinkComment = ""; //シナリオデータ　SelectModeリンクコメント
    private String SelectMode = ""; //選択肢モード
    private String[] SelectElement;
    private String SelectAlign;
    private String PartySelectMode = "";    //パーティ選択肢
    private String SelLinkComment = ""; //シナリオデータ　SelectリンクComment
    private String[] ReadImageName;
    private String MessageAlign = "left";
    private String ReadEventImageName = "";
    private String ReadFaceImageName = "";
    private String DungeonImageName = "";
    private String[] SAry = new String[6];
    private String[] Text = new String[5];
    private String[] TextAlign = new String[5];
    private String[] TextTop = new String[5];
    private String[] TextTopAlign = new String[5];
    private String[] TextUnder = new String[5];
    private String[] TextUnderAlign = new String[5];
    private String[] NoFrameText = new String[5];    //枠なしテキスト
    private String[][] MapWest = new String[20][20]; //ダンジョンマップ情報
    private String[][] MapSouth = new String[20][20];
    private String[][] MapSpace = new String[20][20];
    private ArrayList<String> MList = new ArrayList<>(); //メッセージリスト
    private BufferedImage ReadBgImage = null; //背景画像
    /**
     * The image arrays are also null until assigned; their length is set wherever they are
     * created.
     */
    private BufferedImage[] ReadImage;        //画面イメージ切り分け用
    private BufferedImage ReadEventImage = null; //eventcg表示用
    private BufferedImage ReadFaceImage = null; //Face画像表示用
    private BufferedImage[] DungeonImage;    //ダンジョン左上のイメージ
    private BufferedImage[] DarkZoneImage;    //暗闇ゾーンイメージ
    private PcModel Pc; //パーティクラス

}
