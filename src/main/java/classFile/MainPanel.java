package classFile;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.regex.Pattern;
import javax.swing.JPanel;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import javax.imageio.ImageIO;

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
	// 暗闇用のイメージ

    /**
     * The three flags end up equal to a, t and r. All frame coordinates below are fixed from
     * constants, not from the panel's current size.
     */
    MainPanel(GameMode g, boolean a, boolean t, boolean r){
        Gm = g;
        if(!a){Alias = false;}
        if(t){TextAlias = true;}
        if(r){Rendering = true;}
        ReadImageName = new String[6];
        ReadImage = new BufferedImage[6];
        CgX = new int[6];
        CgY = new int[6];
        CgXT = new int[6];
        CgYT = new int[6];
        CgTransparent = new boolean[6];
        MozaicImage = new int[6];
        CgView = new boolean[6];
        // The loop bound is ReadImage's length, so ReadImageName and every Cg array must be at
        // least that long, or the loop throws ArrayIndexOutOfBoundsException. MozaicImage is not
        // touched here; Java zero-fills new int arrays.
        int i , l = ReadImage.length;
        for(i=0;i<l;i++){
            ReadImageName[i] = "";
            ReadImage[i] = null;
            CgX[i] = 0;
            CgY[i] = 0;
            CgXT[i] = 0;
            CgYT[i] = 0;
            CgTransparent[i] = false;
            // Each of the six slots starts with no image and drawing switched on.
            CgView[i] = true;
        }
        // Both image tables start with every entry null; nothing here fills them.
        DungeonImage = new BufferedImage[19];
        DarkZoneImage = new BufferedImage[7];
        // ここでフレームの座標を設定する

        MainWinWidth = 300;
        MainWinHeight = 300;
        // MainWin
        MainWin[0] = 40;
        MainWin[1] = 15;
        MainWin[2] = 260;
        MainWin[3] = 225;
        MainWin[4]=MainWin[2]-MainWin[0];
        MainWin[5]=MainWin[3]-MainWin[1];
        // ViewFr
        //0
        ViewFr[0][0]=MainWin[0]+MainWin[4]/24;
        ViewFr[0][1]=MainWin[1];
        ViewFr[0][2]=MainWin[2]-MainWin[4]/24;
        ViewFr[0][3]=MainWin[3];
        ViewFr[0][4]=ViewFr[0][2]-ViewFr[0][0];
        ViewFr[0][5]=ViewFr[0][3]-ViewFr[0][1];
        //1
        ViewFr[1][0]=MainWin[0];
        // Full width, but the top and bottom each move in by height/3.15 (66.67), leaving 81.67 to
        // 158.33.
        ViewFr[1][1]=MainWin[1]+MainWin[5]/3.15;
        ViewFr[1][2]=MainWin[2];
        ViewFr[1][3]=MainWin[3]-MainWin[5]/3.15;
        ViewFr[1][4]=ViewFr[1][2]-ViewFr[1][0];
        ViewFr[1][5]=ViewFr[1][3]-ViewFr[1][1];
        //2
        ViewFr[2][0]=MainWin[0];
        // From this row on, frames extend past MainWin, so coordinates can be negative
        // (ViewFr[3]'s top is -20).
        ViewFr[2][1]=MainWin[1]-MainWin[5]/24;
        ViewFr[2][2]=MainWin[2];
        ViewFr[2][3]=MainWin[3]+MainWin[5]/24;
        ViewFr[2][4]=ViewFr[2][2]-ViewFr[2][0];
        ViewFr[2][5]=ViewFr[2][3]-ViewFr[2][1];
        //3
        ViewFr[3][0]=MainWin[0]-MainWin[4]/9;
        ViewFr[3][1]=MainWin[1]-MainWin[5]/6;
        ViewFr[3][2]=MainWin[2]+MainWin[4]/9;
        ViewFr[3][3]=MainWin[3]+MainWin[5]/6;
        ViewFr[3][4]=ViewFr[3][2]-ViewFr[3][0];
        ViewFr[3][5]=ViewFr[3][3]-ViewFr[3][1];
        //4
        ViewFr[4][0]=ViewFr[3][0]-ViewFr[3][4];
        ViewFr[4][1]=ViewFr[3][1]	;
        ViewFr[4][2]=ViewFr[3][2]+ViewFr[3][4];
        ViewFr[4][3]=ViewFr[3][3]	;
        ViewFr[4][4]=ViewFr[4][2]-ViewFr[4][0];
        ViewFr[4][5]=ViewFr[4][3]-ViewFr[4][1];
        // 奥行フレーム
        //0
        DunFr[0][0]=ViewFr[0][0]+ViewFr[0][4]/9.2;
        DunFr[0][1]=ViewFr[0][1]+ViewFr[0][5]/9.2;
        DunFr[0][2]=ViewFr[0][2]-ViewFr[0][4]/9.2;
        DunFr[0][3]=ViewFr[0][3]-ViewFr[0][5]/9.2;
        DunFr[0][4]=DunFr[0][2]-DunFr[0][0];
        DunFr[0][5]=DunFr[0][3]-DunFr[0][1];
        //1
        DunFr[1][0]=ViewFr[0][0]+ViewFr[0][4]/3.6;
        DunFr[1][1]=ViewFr[0][1]+ViewFr[0][5]/3.6;
        DunFr[1][2]=ViewFr[0][2]-ViewFr[0][4]/3.6;
        DunFr[1][3]=ViewFr[0][3]-ViewFr[0][5]/3.6;
        DunFr[1][4]=DunFr[1][2]-DunFr[1][0];
        DunFr[1][5]=DunFr[1][3]-DunFr[1][1];
        //2
        DunFr[2][0]=ViewFr[0][0]+ViewFr[0][4]/2.6;
        DunFr[2][1]=ViewFr[0][1]+ViewFr[0][5]/2.6;
        DunFr[2][2]=ViewFr[0][2]-ViewFr[0][4]/2.6;
        DunFr[2][3]=ViewFr[0][3]-ViewFr[0][5]/2.6;
        DunFr[2][4]=DunFr[2][2]-DunFr[2][0];
        DunFr[2][5]=DunFr[2][3]-DunFr[2][1];
        //3
        DunFr[3][0]=ViewFr[0][0]+ViewFr[0][4]/2.25;
        DunFr[3][1]=ViewFr[0][1]+ViewFr[0][5]/2.25;
        DunFr[3][2]=ViewFr[0][2]-ViewFr[0][4]/2.25;
        DunFr[3][3]=ViewFr[0][3]-ViewFr[0][5]/2.25;
        DunFr[3][4]=DunFr[3][2]-DunFr[3][0];
        DunFr[3][5]=DunFr[3][3]-DunFr[3][1];
        //4
        DunFr[4][0]=DunFr[2][0]-DunFr[2][4];
        DunFr[4][1]=DunFr[2][1];
        DunFr[4][2]=DunFr[2][0];
        DunFr[4][3]=DunFr[2][3];
        DunFr[4][4]=DunFr[2][4];
        DunFr[4][5]=DunFr[2][5];
        //5
        DunFr[5][0]=DunFr[2][2];
        DunFr[5][1]=DunFr[2][1];
        DunFr[5][2]=DunFr[2][2]+DunFr[2][4];
        DunFr[5][3]=DunFr[2][3];
        DunFr[5][4]=DunFr[2][4];
        DunFr[5][5]=DunFr[2][5];
        //6
        DunFr[6][0]=DunFr[3][0]-DunFr[3][4]*2;
        DunFr[6][1]=DunFr[3][1];
        DunFr[6][2]=DunFr[3][0]-DunFr[3][4];
        DunFr[6][3]=DunFr[3][3];
        DunFr[6][4]=DunFr[3][4];
        DunFr[6][5]=DunFr[3][5];
        //7
        DunFr[7][0]=DunFr[3][2]+DunFr[3][4];
        DunFr[7][1]=DunFr[3][1];
        DunFr[7][2]=DunFr[3][2]+DunFr[3][4]*2;
        DunFr[7][3]=DunFr[3][3];
        DunFr[7][4]=DunFr[3][4];
        DunFr[7][5]=DunFr[3][5];

        // ドアのフレーム
        //0
        DoorFrX[0][0]=DunFr[1][0];
        DoorFrX[0][1]=DunFr[1][2];
        DoorFrX[0][2]=DunFr[1][2];
        DoorFrX[0][3]=DunFr[1][0];
        DoorFrY[0][0]=DunFr[1][1];
        DoorFrY[0][1]=DunFr[1][1];
        DoorFrY[0][2]=DunFr[0][3];
        DoorFrY[0][3]=DunFr[0][3];
        //1
        DoorFrX[1][0]=DunFr[2][0];
        DoorFrX[1][1]=DunFr[2][2];
        DoorFrX[1][2]=DunFr[2][2];
        DoorFrX[1][3]=DunFr[2][0];
        DoorFrY[1][0]=DunFr[2][1];
        DoorFrY[1][1]=DunFr[2][1];
        DoorFrY[1][2]=DunFr[1][3];
        DoorFrY[1][3]=DunFr[1][3];
        //2
        DoorFrX[2][0]=DunFr[3][0];
        DoorFrX[2][1]=DunFr[3][2];
        DoorFrX[2][2]=DunFr[3][2];
        DoorFrX[2][3]=DunFr[3][0];
        DoorFrY[2][0]=DunFr[3][1];
        DoorFrY[2][1]=DunFr[3][1];
        DoorFrY[2][2]=DunFr[2][3];
        DoorFrY[2][3]=DunFr[2][3];
        //3
        DoorFrX[3][0]=DunFr[3][0]+DunFr[3][4]/4;
        DoorFrX[3][1]=DunFr[3][2]-DunFr[3][4]/4;
        DoorFrX[3][2]=DoorFrX[3][1];
        DoorFrX[3][3]=DoorFrX[3][0];
        DoorFrY[3][0]=DunFr[3][1]+DunFr[3][5]/4;
        DoorFrY[3][1]=DoorFrY[3][0];
        DoorFrY[3][2]=DunFr[3][3];
        DoorFrY[3][3]=DoorFrY[3][2];
        //4
        DoorFrX[4][0]=MainWin[0];
        DoorFrX[4][1]=DunFr[1][0]-(DunFr[2][0]-DunFr[1][0]);
        DoorFrX[4][2]=DoorFrX[4][1];
        DoorFrX[4][3]=DoorFrX[4][0];
        DoorFrY[4][0]=DunFr[4][1]	;
        DoorFrY[4][1]=DoorFrY[4][0]	;
        DoorFrY[4][2]=DunFr[1][3];
        DoorFrY[4][3]=DoorFrY[4][2];
        //5
        DoorFrX[5][0]=DunFr[1][2]+(DunFr[2][0]-DunFr[1][0]);
        DoorFrX[5][1]=MainWin[2];
        DoorFrX[5][2]=DoorFrX[5][1];
        DoorFrX[5][3]=DoorFrX[5][0];
        DoorFrY[5][0]=DunFr[5][1]	;
        DoorFrY[5][1]=DoorFrY[5][0]	;
        DoorFrY[5][2]=DunFr[1][3];
        DoorFrY[5][3]=DoorFrY[5][2];
        //6
        DoorFrX[6][1]=DunFr[4][0]-(DunFr[3][0]-DunFr[2][0]);
        DoorFrX[6][0]=DoorFrX[6][1]-DunFr[6][4];
        DoorFrX[6][2]=DoorFrX[6][1];
        DoorFrX[6][3]=DoorFrX[6][0];
        DoorFrY[6][0]=DunFr[6][1]	;
        DoorFrY[6][1]=DoorFrY[6][0]	;
        DoorFrY[6][2]=DunFr[4][3];
        DoorFrY[6][3]=DoorFrY[6][2];
        //7
        DoorFrX[7][1]=DunFr[2][0]-(DunFr[3][0]-DunFr[2][0]);
        DoorFrX[7][0]=DoorFrX[7][1]-DunFr[6][4];
        DoorFrX[7][2]=DoorFrX[7][1];
        DoorFrX[7][3]=DoorFrX[7][0];
        DoorFrY[7][0]=DunFr[6][1]	;
        DoorFrY[7][1]=DoorFrY[7][0]	;
        DoorFrY[7][2]=DunFr[4][3];
        DoorFrY[7][3]=DoorFrY[7][2];
        //8
        DoorFrX[8][1]=DunFr[2][2]+(DunFr[3][0]-DunFr[2][0]);
        DoorFrX[8][0]=DoorFrX[8][1]+DunFr[6][4];
        DoorFrX[8][2]=DoorFrX[8][1];
        DoorFrX[8][3]=DoorFrX[8][0];
        DoorFrY[8][0]=DunFr[7][1]	;
        DoorFrY[8][1]=DoorFrY[8][0]	;
        DoorFrY[8][2]=DunFr[5][3];
        DoorFrY[8][3]=DoorFrY[8][2];
        //9
        DoorFrX[9][0]=DunFr[5][2]+(DunFr[3][0]-DunFr[2][0]);
        DoorFrX[9][1]=DoorFrX[9][0]+DunFr[6][4];
        DoorFrX[9][2]=DoorFrX[9][1];
        DoorFrX[9][3]=DoorFrX[9][0];
        DoorFrY[9][0]=DunFr[7][1]	;
        DoorFrY[9][1]=DoorFrY[9][0]	;
        DoorFrY[9][2]=DunFr[5][3];
        DoorFrY[9][3]=DoorFrY[9][2];
        //10
        DoorFrX[10][0]=DunFr[6][0]+(DoorFrX[3][0]-DunFr[3][0]);
        DoorFrX[10][1]=DunFr[6][2]-(DoorFrX[3][0]-DunFr[3][0]);
        DoorFrX[10][2]=DoorFrX[10][1];
        DoorFrX[10][3]=DoorFrX[10][0];
        DoorFrY[10][0]=DoorFrY[3][0];
        DoorFrY[10][1]=DoorFrY[3][1];
        DoorFrY[10][2]=DoorFrY[3][2];
        DoorFrY[10][3]=DoorFrY[3][3];
        //11
        DoorFrX[11][0]=DunFr[6][2]+(DoorFrX[3][0]-DunFr[3][0]);
        DoorFrX[11][1]=DunFr[3][0]-(DoorFrX[3][0]-DunFr[3][0]);
        DoorFrX[11][2]=DoorFrX[11][1];
        DoorFrX[11][3]=DoorFrX[11][0];
        DoorFrY[11][0]=DoorFrY[3][0];
        DoorFrY[11][1]=DoorFrY[3][1];
        DoorFrY[11][2]=DoorFrY[3][2];
        DoorFrY[11][3]=DoorFrY[3][3];
        //12
        DoorFrX[12][0]=DunFr[3][2]+(DoorFrX[3][0]-DunFr[3][0]);
        DoorFrX[12][1]=DunFr[7][0]-(DoorFrX[3][0]-DunFr[3][0]);
        DoorFrX[12][2]=DoorFrX[12][1];
        DoorFrX[12][3]=DoorFrX[12][0];
        DoorFrY[12][0]=DoorFrY[3][0];
        DoorFrY[12][1]=DoorFrY[3][1];
        DoorFrY[12][2]=DoorFrY[3][2];
        DoorFrY[12][3]=DoorFrY[3][3];
        //13
        DoorFrX[13][0]=DunFr[7][0]+(DoorFrX[3][0]-DunFr[3][0]);
        DoorFrX[13][1]=DunFr[7][2]-(DoorFrX[3][0]-DunFr[3][0]);
        DoorFrX[13][2]=DoorFrX[13][1];
        DoorFrX[13][3]=DoorFrX[13][0];
        DoorFrY[13][0]=DoorFrY[3][0];
        DoorFrY[13][1]=DoorFrY[3][1];
        DoorFrY[13][2]=DoorFrY[3][2];
        DoorFrY[13][3]=DoorFrY[3][3];
        //14
        DoorFrX[14][0]=MainWin[0];
        // The strip stops one unit short of ViewFr[0]'s left edge (49.17). Its two top corners
        // differ (59.13 and 63.46), so the top edge slopes.
        DoorFrX[14][1]=ViewFr[0][0]-1;
        DoorFrX[14][2]=DoorFrX[14][1];
        DoorFrX[14][3]=DoorFrX[14][0];
        DoorFrY[14][0]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])/2.5;
        DoorFrY[14][1]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])/4-1;
        DoorFrY[14][2]=MainWin[3];
        DoorFrY[14][3]=DoorFrY[14][2];
        //15
        DoorFrX[15][0]=ViewFr[0][2]+1;
        DoorFrX[15][1]=MainWin[2];
        DoorFrX[15][2]=DoorFrX[15][1];
        DoorFrX[15][3]=DoorFrX[15][0];
        DoorFrY[15][0]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])/4-1;
        DoorFrY[15][1]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])/2.5;
        DoorFrY[15][2]=MainWin[3];
        DoorFrY[15][3]=DoorFrY[15][2];
        //16
        DoorFrX[16][0]=DunFr[0][0]+DunFr[0][4]/12;
        DoorFrX[16][1]=DunFr[0][0]+DunFr[0][4]/6.8;
        DoorFrX[16][2]=DoorFrX[16][1];
        DoorFrX[16][3]=DoorFrX[16][0];
        // Example: with DunFr[0]'s bottom at 202.17 and its height at 134.35, the corners fall at
        // y 105.31, 109.96, 181.97 and 190.69. That makes the left edge taller than the right.
        DoorFrY[16][0]=DunFr[0][3]	-	DunFr[0][5]/1.387;
        DoorFrY[16][1]=DunFr[0][3]	-	DunFr[0][5]/1.457;
        DoorFrY[16][2]=DunFr[0][3]	-	DunFr[0][5]/6.65;
        DoorFrY[16][3]=DunFr[0][3]	-	DunFr[0][5]/11.7;
        //17
        DoorFrX[17][0]=DunFr[0][2]-DunFr[0][4]/6.8;
        DoorFrX[17][1]=DunFr[0][2]-DunFr[0][4]/12;
        DoorFrX[17][2]=DoorFrX[17][1];
        DoorFrX[17][3]=DoorFrX[17][0];
        DoorFrY[17][0]=DunFr[0][3]	-	DunFr[0][5]/1.457;
        DoorFrY[17][1]=DunFr[0][3]	-	DunFr[0][5]/1.387;
        DoorFrY[17][2]=DunFr[0][3]	-	DunFr[0][5]/11.7;
        DoorFrY[17][3]=DunFr[0][3]	-	DunFr[0][5]/6.65;
        //18
        DoorFrX[18][0]=DunFr[1][0]+DunFr[1][4]/10;
        DoorFrX[18][1]=DunFr[1][0]+DunFr[1][4]/5.8;
        DoorFrX[18][2]=DoorFrX[18][1];
        DoorFrX[18][3]=DoorFrX[18][0];
        DoorFrY[18][0]=DunFr[1][3]	-	DunFr[1][5]/1.4;
        DoorFrY[18][1]=DunFr[1][3]	-	DunFr[1][5]/1.48;
        DoorFrY[18][2]=DunFr[1][3]	-	DunFr[1][5]/5.7;
        DoorFrY[18][3]=DunFr[1][3]	-	DunFr[1][5]/9.6;
        //19
        DoorFrX[19][0]=DunFr[1][2]-DunFr[1][4]/5.8;
        DoorFrX[19][1]=DunFr[1][2]-DunFr[1][4]/10;
        DoorFrX[19][2]=DoorFrX[19][1];
        DoorFrX[19][3]=DoorFrX[19][0];
        DoorFrY[19][0]=DunFr[1][3]	-	DunFr[1][5]/1.48;
        DoorFrY[19][1]=DunFr[1][3]	-	DunFr[1][5]/1.4;
        DoorFrY[19][2]=DunFr[1][3]	-	DunFr[1][5]/9.6;
        DoorFrY[19][3]=DunFr[1][3]	-	DunFr[1][5]/5.7;
        //20
        DoorFrX[20][0]=DunFr[2][0]+DunFr[2][4]/10;
        DoorFrX[20][1]=DunFr[2][0]+DunFr[2][4]/5.8;
        DoorFrX[20][2]=DoorFrX[20][1];
        DoorFrX[20][3]=DoorFrX[20][0];
        DoorFrY[20][0]=DunFr[2][3]	-	DunFr[2][5]/1.4;
        DoorFrY[20][1]=DunFr[2][3]	-	DunFr[2][5]/1.48;
        DoorFrY[20][2]=DunFr[2][3]	-	DunFr[2][5]/5.7;
        DoorFrY[20][3]=DunFr[2][3]	-	DunFr[2][5]/9.6;
        //21
        DoorFrX[21][0]=DunFr[2][2]-DunFr[2][4]/5.8;
        DoorFrX[21][1]=DunFr[2][2]-DunFr[2][4]/10;
        DoorFrX[21][2]=DoorFrX[21][1];
        DoorFrX[21][3]=DoorFrX[21][0];
        DoorFrY[21][0]=DunFr[2][3]	-DunFr[2][5]/1.48;
        DoorFrY[21][1]=DunFr[2][3]	-	DunFr[2][5]/1.4;
        DoorFrY[21][2]=DunFr[2][3]	-DunFr[2][5]/9.6;
        DoorFrY[21][3]=DunFr[2][3]	-	DunFr[2][5]/5.7;
        //22
        DoorFrX[22][0]=MainWin[0];
        DoorFrX[22][1]=MainWin[0]+(DunFr[4][0]-MainWin[0])/2.20;
        DoorFrX[22][2]=DoorFrX[22][1];
        DoorFrX[22][3]=DoorFrX[22][0];
        DoorFrY[22][0]=DunFr[4][1];
        DoorFrY[22][1]=DunFr[1][1]+DunFr[1][5]/3.55;
        DoorFrY[22][2]=DunFr[1][3]-DunFr[1][5]/6.20;
        DoorFrY[22][3]=ViewFr[1][3]	;
        //23
        DoorFrX[23][0]=MainWin[2]-(MainWin[2]-DunFr[5][2])/2.20;
        DoorFrX[23][1]=MainWin[2];
        DoorFrX[23][2]=DoorFrX[23][1];
        DoorFrX[23][3]=DoorFrX[23][0];
        DoorFrY[23][0]=DunFr[1][1]+DunFr[1][5]/3.55;
        DoorFrY[23][1]=DunFr[4][1];
        DoorFrY[23][2]=ViewFr[1][3]	;
        DoorFrY[23][3]=DunFr[1][3]-DunFr[1][5]/6.20;
        //24
        DoorFrX[24][0]=DunFr[4][0]+DunFr[4][4]/3.5;
        DoorFrX[24][1]=DunFr[4][0]+DunFr[4][4]/1.7;
        DoorFrX[24][2]=DoorFrX[24][1];
        DoorFrX[24][3]=DoorFrX[24][0];
        DoorFrY[24][0]=DunFr[4][3]-DunFr[4][5]/1.33;
        DoorFrY[24][1]=DunFr[4][3]-DunFr[4][5]/1.45;
        DoorFrY[24][2]=DunFr[4][3]-DunFr[4][5]/5.00;
        DoorFrY[24][3]=DunFr[4][3]-DunFr[4][5]/9.70;
        //25
        DoorFrX[25][0]=DunFr[5][2]-DunFr[4][4]/1.7;
        DoorFrX[25][1]=DunFr[5][2]-DunFr[4][4]/3.5;
        DoorFrX[25][2]=DoorFrX[25][1];
        DoorFrX[25][3]=DoorFrX[25][0];
        DoorFrY[25][0]=DunFr[4][3]-DunFr[4][5]/1.45;
        DoorFrY[25][1]=DunFr[4][3]-DunFr[4][5]/1.33;
        DoorFrY[25][2]=DunFr[4][3]-DunFr[4][5]/9.70;
        DoorFrY[25][3]=DunFr[4][3]-DunFr[4][5]/5.00;
        // ViewFr
        //5
        ViewFr[5][0]=DunFr[0][0]-DunFr[0][4];
        ViewFr[5][1]=DunFr[0][1];
        ViewFr[5][2]=DunFr[0][2]+DunFr[0][4];
        ViewFr[5][3]=DunFr[0][3];
        ViewFr[5][4]=ViewFr[5][2]-ViewFr[5][0];
        ViewFr[5][5]=DunFr[5][3]-DunFr[5][1];
        //6
        ViewFr[6][0]=DunFr[1][0]-DunFr[1][4];
        ViewFr[6][1]=DunFr[1][1];
        ViewFr[6][2]=DunFr[1][2]+DunFr[1][4];
        ViewFr[6][3]=DunFr[1][3];
        ViewFr[6][4]=ViewFr[6][2]-ViewFr[6][0];
        ViewFr[6][5]=ViewFr[6][3]-ViewFr[6][1];
        //7
        ViewFr[7][0]=DunFr[4][0]-DunFr[4][4];
        ViewFr[7][1]=DunFr[4][1];
        ViewFr[7][2]=DunFr[5][2]+DunFr[4][4];
        ViewFr[7][3]=DunFr[4][3];
        ViewFr[7][4]=ViewFr[7][2]-ViewFr[7][0];
        ViewFr[7][5]=ViewFr[7][3]-ViewFr[7][1];


        // 地面フレーム
        //0
        GroundFrX[0][0]=DunFr[0][0]+DunFr[0][4]/8.3;//0
        GroundFrX[0][1]=DunFr[0][2]-DunFr[0][4]/8.3;//0
        GroundFrX[0][2]=ViewFr[0][2]-ViewFr[0][4]/6;//0
        GroundFrX[0][3]=ViewFr[0][0]+ViewFr[0][4]/6;//0
        // The far edge lies halfway between DunFr[0]'s bottom and ViewFr[0]'s bottom: 202.17 +
        // (225-202.17)/2 = 213.59.
        GroundFrY[0][0]=DunFr[0][3]+(ViewFr[0][3]-DunFr[0][3])/2;//0
        GroundFrY[0][1]=GroundFrY[0][0];//0
        GroundFrY[0][2]=ViewFr[0][3];//0
        GroundFrY[0][3]=GroundFrY[0][2];//0
        //0_r
        RoofFrX[0][0]=ViewFr[0][0]+ViewFr[0][4]/6;
        RoofFrX[0][1]=ViewFr[0][2]-ViewFr[0][4]/6;
        RoofFrX[0][2]=DunFr[0][2]-DunFr[0][4]/8.3;
        RoofFrX[0][3]=DunFr[0][0]+DunFr[0][4]/8.3;
        RoofFrY[0][0]=ViewFr[0][1];
        RoofFrY[0][1]=RoofFrY[0][0];
        RoofFrY[0][2]=DunFr[0][1]-(DunFr[0][1]-ViewFr[0][1])/2;
        RoofFrY[0][3]=RoofFrY[0][2];
        //1
        GroundFrX[1][0]=DunFr[1][0]+DunFr[1][4]/9.8;//1
        GroundFrX[1][1]=DunFr[1][2]-DunFr[1][4]/9.8;//1
        GroundFrX[1][2]=DunFr[0][2]-DunFr[0][4]/4.65;//1
        GroundFrX[1][3]=DunFr[0][0]+DunFr[0][4]/4.65;//1
        // The order matters here: (d)*3/12 multiplies first and divides second, in double
        // arithmetic. Written as d*(3/12), the 3/12 would be integer division and give 0,
        // flattening the slab. Example for row 1: 166.67 + 35.50*3/12 = 175.54, and with *8/12 it
        // is 190.33.
        GroundFrY[1][0]=DunFr[1][3]+(DunFr[0][3]-DunFr[1][3])*3/12;//1
        GroundFrY[1][1]=GroundFrY[1][0];//1
        GroundFrY[1][2]=DunFr[1][3]+(DunFr[0][3]-DunFr[1][3])*8/12;//1
        GroundFrY[1][3]=GroundFrY[1][2];//1
        //1_r
        RoofFrX[1][0]=DunFr[0][0]+DunFr[0][4]/4.65;
        RoofFrX[1][1]=DunFr[0][2]-DunFr[0][4]/4.65;
        RoofFrX[1][2]=DunFr[1][2]-DunFr[1][4]/9.8;
        RoofFrX[1][3]=DunFr[1][0]+DunFr[1][4]/9.8;
        RoofFrY[1][0]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])*8/12;
        RoofFrY[1][1]=RoofFrY[1][0];
        RoofFrY[1][2]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])*3/12;
        RoofFrY[1][3]=RoofFrY[1][2];
        //2
        GroundFrX[2][0]=DunFr[2][0]+DunFr[2][4]/11.5;	//2
        GroundFrX[2][1]=DunFr[2][2]-DunFr[2][4]/11.5;	//2
        GroundFrX[2][2]=DunFr[1][2]-DunFr[1][4]/4.5;//2
        GroundFrX[2][3]=DunFr[1][0]+DunFr[1][4]/4.5;//2
        GroundFrY[2][0]=DunFr[2][3]+(DunFr[1][3]-DunFr[2][3])*3/12;//2
        GroundFrY[2][1]=GroundFrY[2][0];//2
        GroundFrY[2][2]=DunFr[2][3]+(DunFr[1][3]-DunFr[2][3])*8/12;//2
        GroundFrY[2][3]=GroundFrY[2][2];//2
        //2_r
        RoofFrX[2][0]=DunFr[1][0]+DunFr[1][4]/4.5;
        RoofFrX[2][1]=DunFr[1][2]-DunFr[1][4]/4.5;
        RoofFrX[2][2]=DunFr[2][2]-DunFr[2][4]/11.5;
        RoofFrX[2][3]=DunFr[2][0]+DunFr[2][4]/11.5;
        RoofFrY[2][0]=DunFr[2][1]-(DunFr[2][1]-DunFr[1][1])*8/12;
        RoofFrY[2][1]=RoofFrY[2][0];
        RoofFrY[2][2]=DunFr[2][1]-(DunFr[2][1]-DunFr[1][1])*3/12;
        RoofFrY[2][3]=RoofFrY[2][2];
        //3
        GroundFrX[3][0]=DunFr[3][0]+DunFr[3][4]/13;	//3
        GroundFrX[3][1]=DunFr[3][2]-DunFr[3][4]/13;	//3
        GroundFrX[3][2]=DunFr[2][2]-DunFr[2][4]/4.5;	//3
        GroundFrX[3][3]=DunFr[2][0]+DunFr[2][4]/4.5;	//3
        GroundFrY[3][0]=DunFr[3][3]+(DunFr[2][3]-DunFr[3][3])*3/12;//3
        GroundFrY[3][1]=GroundFrY[3][0];//3
        GroundFrY[3][2]=DunFr[3][3]+(DunFr[2][3]-DunFr[3][3])*8/12;//3
        GroundFrY[3][3]=GroundFrY[3][2];//3
        //3_r
        RoofFrX[3][0]=DunFr[2][0]+DunFr[2][4]/4.5;
        RoofFrX[3][1]=DunFr[2][2]-DunFr[2][4]/4.5;
        RoofFrX[3][2]=DunFr[3][2]-DunFr[3][4]/13;
        RoofFrX[3][3]=DunFr[3][0]+DunFr[3][4]/13;
        RoofFrY[3][0]=DunFr[3][1]-(DunFr[3][1]-DunFr[2][1])*8/12;
        RoofFrY[3][1]=RoofFrY[3][0];
        RoofFrY[3][2]=DunFr[3][1]-(DunFr[3][1]-DunFr[2][1])*3/12;
        RoofFrY[3][3]=RoofFrY[3][2];
        //4_左端
        GroundFrX[4][0]=MainWin[0];		//4
        GroundFrX[4][1]=MainWin[0]+(DunFr[1][0]-MainWin[0])/1.85;// 4
        GroundFrX[4][2]=MainWin[0]+(DunFr[1][0]-MainWin[0])/4.15;// 4
        GroundFrX[4][3]=GroundFrX[4][0];		//4
        GroundFrY[4][0]=DunFr[1][3]+(DunFr[0][3]-DunFr[1][3])*3/12;
        GroundFrY[4][1]=GroundFrY[4][0];
        GroundFrY[4][2]=DunFr[1][3]+(DunFr[0][3]-DunFr[1][3])*8/12;
        GroundFrY[4][3]=GroundFrY[4][2];
        //4_左端_r
        RoofFrX[4][0]=MainWin[0];
        RoofFrX[4][1]=MainWin[0]+(DunFr[1][0]-MainWin[0])/4.15;// 4
        RoofFrX[4][2]=MainWin[0]+(DunFr[1][0]-MainWin[0])/1.85;// 4
        RoofFrX[4][3]=RoofFrX[4][0];
        RoofFrY[4][0]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])*8/12;
        RoofFrY[4][1]=RoofFrY[4][0];
        RoofFrY[4][2]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])*3/12;
        RoofFrY[4][3]=RoofFrY[4][2];
        //5_右端
        GroundFrX[5][0]=MainWin[2]-(MainWin[2]-DunFr[1][2])/1.85; // 5
        GroundFrX[5][1]=MainWin[2];		//5
        GroundFrX[5][2]=GroundFrX[5][1];	//5
        GroundFrX[5][3]=MainWin[2]-(MainWin[2]-DunFr[1][2])/4.15; //5
        GroundFrY[5][0]=DunFr[1][3]+(DunFr[0][3]-DunFr[1][3])*3/12;// 5
        GroundFrY[5][1]=GroundFrY[5][0];					//5
        GroundFrY[5][2]=DunFr[1][3]+(DunFr[0][3]-DunFr[1][3])*8/12;// 5
        GroundFrY[5][3]=GroundFrY[5][2];					//5
        //5_右端_r
        RoofFrX[5][0]=MainWin[2]-(MainWin[2]-DunFr[1][2])/4.15; // 5
        RoofFrX[5][1]=MainWin[2];		//5
        RoofFrX[5][2]=GroundFrX[5][1];	//5
        RoofFrX[5][3]=MainWin[2]-(MainWin[2]-DunFr[1][2])/1.85; //5
        RoofFrY[5][0]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])*8/12;// 5
        RoofFrY[5][1]=RoofFrY[5][0];					//5
        RoofFrY[5][2]=DunFr[1][1]-(DunFr[1][1]-DunFr[0][1])*3/12;// 5
        RoofFrY[5][3]=RoofFrY[5][2];					//5
        //6_左端
        GroundFrX[6][0]=MainWin[0]+(DunFr[2][0]-MainWin[0])/2.18;//2
        GroundFrX[6][1]=MainWin[0]+(DunFr[2][0]-MainWin[0])/1.24;	//2
        GroundFrX[6][2]=MainWin[0]+(DunFr[2][0]-MainWin[0])/1.52;	//2
        GroundFrX[6][3]=MainWin[0]+(DunFr[2][0]-MainWin[0])/4.95;//2
        GroundFrY[6][0]=DunFr[2][3]+(DunFr[1][3]-DunFr[2][3])*3/12;//2
        GroundFrY[6][1]=GroundFrY[6][0];//2
        GroundFrY[6][2]=DunFr[2][3]+(DunFr[1][3]-DunFr[2][3])*8/12;//2
        GroundFrY[6][3]=GroundFrY[6][2];//2
        //6_左端_r
        RoofFrX[6][0]=MainWin[0]+(DunFr[2][0]-MainWin[0])/4.95;
        RoofFrX[6][1]=MainWin[0]+(DunFr[2][0]-MainWin[0])/1.52;
        RoofFrX[6][2]=MainWin[0]+(DunFr[2][0]-MainWin[0])/1.24;
        RoofFrX[6][3]=MainWin[0]+(DunFr[2][0]-MainWin[0])/2.18	;
        RoofFrY[6][0]=DunFr[2][1]-(DunFr[2][1]-DunFr[1][1])*8/12;
        RoofFrY[6][1]=RoofFrY[6][0];
        RoofFrY[6][2]=DunFr[2][1]-(DunFr[2][1]-DunFr[1][1])*3/12;
        RoofFrY[6][3]=RoofFrY[6][2];
        //7_右端
        GroundFrX[7][0]=MainWin[2]-(MainWin[2]-DunFr[2][2])/1.24;// 7
        GroundFrX[7][1]=MainWin[2]-(MainWin[2]-DunFr[2][2])/2.18;	// 7
        GroundFrX[7][2]=MainWin[2]-(MainWin[2]-DunFr[2][2])/4.95;	// 7
        GroundFrX[7][3]=MainWin[2]-(MainWin[2]-DunFr[2][2])/1.52;// 7
        GroundFrY[7][0]=DunFr[2][3]+(DunFr[1][3]-DunFr[2][3])*3/12;
        GroundFrY[7][1]=GroundFrY[7][0];
        GroundFrY[7][2]=DunFr[2][3]+(DunFr[1][3]-DunFr[2][3])*8/12;
        GroundFrY[7][3]=GroundFrY[7][2];
        //7_右端_r
        RoofFrX[7][0]=MainWin[2]-(MainWin[2]-DunFr[2][2])/1.52;
        RoofFrX[7][1]=MainWin[2]-(MainWin[2]-DunFr[2][2])/4.95;
        RoofFrX[7][2]=MainWin[2]-(MainWin[2]-DunFr[2][2])/2.18;
        RoofFrX[7][3]=MainWin[2]-(MainWin[2]-DunFr[2][2])/1.24	;
        RoofFrY[7][0]=DunFr[2][1]-(DunFr[2][1]-DunFr[1][1])*8/12;
        RoofFrY[7][1]=RoofFrY[7][0];
        RoofFrY[7][2]=DunFr[2][1]-(DunFr[2][1]-DunFr[1][1])*3/12;
        RoofFrY[7][3]=RoofFrY[7][2];
        //8_左端(左から)
        GroundFrX[8][0]=DunFr[6][0]+(DunFr[3][0]-DunFr[6][0])/2.12	;	//6-3
        GroundFrX[8][1]=DunFr[6][0]+(DunFr[3][0]-DunFr[6][0])/1.24	;	//6-3
        GroundFrX[8][2]=DunFr[6][0]+(DunFr[3][0]-DunFr[6][0])/1.54	;	//6-3
        GroundFrX[8][3]=DunFr[6][0]+(DunFr[3][0]-DunFr[6][0])/4.95	;	//6-3
        GroundFrY[8][0]=DunFr[3][3]+(DunFr[2][3]-DunFr[3][3])*3/12;
        GroundFrY[8][1]=GroundFrY[8][0];
        GroundFrY[8][2]=DunFr[3][3]+(DunFr[2][3]-DunFr[3][3])*8/12;
        GroundFrY[8][3]=GroundFrY[8][2];
        //8_左端_r(左から)
        RoofFrX[8][0]=DunFr[6][0]+(DunFr[3][0]-DunFr[6][0])/4.95	;
        RoofFrX[8][1]=DunFr[6][0]+(DunFr[3][0]-DunFr[6][0])/1.54	;
        RoofFrX[8][2]=DunFr[6][0]+(DunFr[3][0]-DunFr[6][0])/1.24	;
        RoofFrX[8][3]=DunFr[6][0]+(DunFr[3][0]-DunFr[6][0])/2.12	;
        RoofFrY[8][0]=DunFr[3][1]-(DunFr[3][1]-DunFr[2][1])*8/12;
        RoofFrY[8][1]=RoofFrY[8][0];
        RoofFrY[8][2]=DunFr[3][1]-(DunFr[3][1]-DunFr[2][1])*3/12;
        RoofFrY[8][3]=RoofFrY[8][2];
        //9_右端(左から)
        GroundFrX[9][0]=DunFr[7][2]-(DunFr[7][2]-DunFr[3][2])/1.24	;	//7-3
        GroundFrX[9][1]=DunFr[7][2]-(DunFr[7][2]-DunFr[3][2])/2.12	;	//7-3
        GroundFrX[9][2]=DunFr[7][2]-(DunFr[7][2]-DunFr[3][2])/4.95	;	//7-3
        GroundFrX[9][3]=DunFr[7][2]-(DunFr[7][2]-DunFr[3][2])/1.54	;	//7-3
        GroundFrY[9][0]=DunFr[3][3]+(DunFr[2][3]-DunFr[3][3])*3/12;
        GroundFrY[9][1]=GroundFrY[9][0];
        GroundFrY[9][2]=DunFr[3][3]+(DunFr[2][3]-DunFr[3][3])*8/12;
        GroundFrY[9][3]=GroundFrY[9][2];
        //9_右端_r(左から)
        RoofFrX[9][0]=DunFr[7][2]-(DunFr[7][2]-DunFr[3][2])/1.54	;
        RoofFrX[9][1]=DunFr[7][2]-(DunFr[7][2]-DunFr[3][2])/4.95	;
        RoofFrX[9][2]=DunFr[7][2]-(DunFr[7][2]-DunFr[3][2])/2.12	;
        RoofFrX[9][3]=DunFr[7][2]-(DunFr[7][2]-DunFr[3][2])/1.24	;
        RoofFrY[9][0]=DunFr[3][1]-(DunFr[3][1]-DunFr[2][1])*8/12;
        RoofFrY[9][1]=RoofFrY[9][0];
        RoofFrY[9][2]=DunFr[3][1]-(DunFr[3][1]-DunFr[2][1])*3/12;
        RoofFrY[9][3]=RoofFrY[9][2];
    }


    @Override
    public void paintComponent(Graphics g) {
        // gFrame is read only for MarginX in the font-size bands.
        GameFrame gFrame = Gm.FRAME;
        int i = 0;
        int[] polyAry = new int[5];
        int[] polyAry2 = new int[5];
        float strokeW = 4.0F;
        float strokeWThin = 2.0F;
        float strokeWDif = 5.0F;
        Graphics2D g2D = (Graphics2D) g;
        Dimension cSize = getSize();
        //画面拡大の倍率
        double xScale = cSize.width / MainWinWidth;
        double yScale = cSize.height / MainWinHeight;
        //オフスクリーン用Bufferの作成
        BufferedImage bi = new BufferedImage(cSize.width, cSize.height, BufferedImage.TYPE_INT_BGR);
        Graphics2D gOff = bi.createGraphics();
        // At 450 pixels wide or less, the outline strokes are halved so borders keep their
        // proportion on a small panel.
        if (cSize.width <= 450) {
            strokeW = 2.0F;
            strokeWThin = 1.0F;
            float strokeWDifSmall = 3.0F;
        }
        gOff.setColor(Color.white);
        if (Alias) {
            gOff.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            gOff.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        if (TextAlias) {
            gOff.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        } else {
            gOff.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
        // These hints apply to everything drawn on gOff; the map grid image sets its own hints
        // further down.
        if (Rendering) {
            gOff.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        } else {
            gOff.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        }
        //未設定のフォントサイズに既定値を入れる
        for (int fontIndex = 0; fontIndex < 6; fontIndex++) {
            if (Gm.getFontSize(fontIndex) == 0) {
                int defaultSize;
                if (fontIndex == 0) {
                    defaultSize = 10;
                } else if (fontIndex == 1) {
                    defaultSize = 12;
                } else if (fontIndex == 2) {
                    defaultSize = 16;
                } else if (fontIndex == 3) {
                    defaultSize = 20;
                } else if (fontIndex == 4) {
                    defaultSize = 22;
                } else {
                    defaultSize = 26;
                }
                Gm.setFontSize(fontIndex, defaultSize);
            }
        }
        int fontSize;
        // The font slot follows the panel width in 100-pixel bands above MarginX. With MarginX 20,
        // a 650-pixel panel passes 620 and uses slot 4; anything at or below 320 falls to slot 0.
        if (cSize.width > 700 + gFrame.MarginX) {
            fontSize = Gm.getFontSize(5);
        } else if (cSize.width > 600 + gFrame.MarginX) {
            fontSize = Gm.getFontSize(4);
        } else if (cSize.width > 500 + gFrame.MarginX) {
            fontSize = Gm.getFontSize(3);
        } else if (cSize.width > 400 + gFrame.MarginX) {
            fontSize = Gm.getFontSize(2);
        } else if (cSize.width > 300 + gFrame.MarginX) {
            fontSize = Gm.getFontSize(1);
        } else {
            fontSize = Gm.getFontSize(0);
        }
        Font font;
        // A name containing ".ttf" is read as a file from the font folder. Any failure while
        // reading it falls back to a font looked up by the same name, for which Java uses its
        // default logical font when none is installed.
        if (Gm.FONT_NAME.indexOf(".ttf") > -1) {
            try {
                font = Font.createFont(Font.TRUETYPE_FONT, new File("font/" + Gm.FONT_NAME)).deriveFont(Font.PLAIN, fontSize);
            } catch (Exception e) {
                font = new Font(Gm.FONT_NAME, Font.PLAIN, fontSize);
            }
        } else {
            font = new Font(Gm.FONT_NAME, Font.PLAIN, fontSize);
        }
        gOff.setFont(font);
        FontMetrics fontMetrics = gOff.getFontMetrics(font);
        // The width of 'a' is the column unit for every text layout below, so columns and boxes
        // line up as intended only with a fixed-width font.
        int charWidth = fontMetrics.charWidth('a');
        int height = fontMetrics.getHeight();
        // Line spacing is the font height scaled by Gm.FONT_HEIGHT and rounded up; a height of 15
        // with a factor of 1.2 gives 18 pixels per line.
        int labelHeight = (int) Math.ceil(height * Gm.FONT_HEIGHT);
        // Window width and height in pixels, used to centre text inside the window.
        double winWidth = MainWin[4] * xScale;
        double winHeight = MainWin[5] * yScale;
        // indexOf matches "graphic", "graphicFull" and "graphicFullFrame" alike. Only names
        // containing "graphicFull" stretch the image over the whole design area; the rest stretch
        // it to the window size.
        if (BgMode.indexOf("graphic") > -1) {
            if (ReadBgImage != null) {
                double imgX = ReadBgImage.getWidth();
                double imgY = ReadBgImage.getHeight();
                double dotX;
                double dotY;
                if (BgMode.indexOf("graphicFull") > -1) {
                    dotX = MainWinWidth / imgX;
                    dotY = MainWinHeight / imgY;
                } else {
                    dotX = MainWin[4] / imgX;
                    dotY = MainWin[5] / imgY;
                }
                AffineTransform tAffine = new AffineTransform();
                // translate is applied after the scale, so it is measured in image pixels.
                // Dividing the window origin by dotX converts it: with MainWin[0] at 20 and dotX
                // at 0.5, the image moves 40 image pixels, which the scale turns back into 20
                // design units.
                tAffine.setToScale(dotX * xScale, dotY * yScale);
                // Only the exact name "graphic" moves the image to the window origin; the
                // full-size variants stay at the panel's top-left corner.
                if (BgMode.equals("graphic")) {
                    //ウィンドウ位置へ補正
                    tAffine.translate(MainWin[0] / dotX, MainWin[1] / dotY);
                }
                gOff.drawImage(ReadBgImage, tAffine, this);
            }
        } else if (BgMode.equals("map") && Gm.getValueBoolean("mapView")) {
            //マップの描画
            BufferedImage mImage = new BufferedImage(cSize.width, cSize.height, BufferedImage.TYPE_INT_BGR);
            Graphics2D gDraw = mImage.createGraphics();
            gDraw.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            gDraw.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            // Uses the font chosen above so map numbers match the rest of the screen.
            gDraw.setFont(font);
            int[] mapPx = new int[4];
            int[] mapPy = new int[4];
            // Grid geometry in design units: mapX is the left edge, mapY the bottom edge and
            // mapTerm the side of one cell. North is up, so row y spans from mapY - mapTerm * (y +
            // 1) to mapY - mapTerm * y; with 20 rows the top sits at 40. The facing arrow further
            // down repeats these three values and must change with them.
            double mapX = 24.0;
            double mapY = 260.0;
            double mapTerm = 11.0;
            // numX and numY place the column numbers under the grid; armX and armY place the row
            // numbers to its left.
            double numX = 26.0;
            double numY = 273.0;
            double armX = 10.0;
            double armY = 257.0;
            String mapText = "";
            gDraw.setStroke(new BasicStroke(strokeWThin, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
            gDraw.setColor(new Color(106, 90, 205));
            float mapFramePlus = 0.0F;
            float mapFrameSize = 1.0F;
            // A thin stroke of 2 means the panel is wider than 450 pixels. Cell fills then grow by
            // one pixel on each side so they meet the two-pixel grid lines without a gap; on small
            // panels they grow by one pixel in total.
            if (strokeWThin == 2.0F) {
                mapFramePlus = 1.0F;
                mapFrameSize = 2.0F;
            }
            // Fills the whole grid in the unvisited colour; visited cells are painted black over
            // it below.
            gDraw.fill(new Rectangle2D.Double(mapX * xScale - mapFramePlus, (mapY - mapTerm * MapHeight) * yScale - mapFramePlus,
                    mapTerm * MapWidth * xScale + mapFrameSize, mapTerm * MapHeight * yScale + mapFrameSize));
            //各升の床と仕掛け
            for (int x = MapWidth - 1; x >= 0; x--) {
                for (int y = MapHeight - 1; y >= 0; y--) {
                    // Cells not yet visited keep the unvisited colour and show no contents.
                    if (MapChecked[x][y]) {
                        gDraw.setColor(Color.black);
                        gDraw.fill(new Rectangle2D.Double((mapX + mapTerm * x) * xScale - mapFramePlus,
                                (mapY - mapTerm * (y + 1)) * yScale - mapFramePlus, mapTerm * xScale + mapFrameSize,
                                mapTerm * yScale + mapFrameSize));
                        gDraw.setColor(Color.white);
                        String mapComment = "";
                        // The first character of the space string picks the mark. '1', '5' to '9',
                        // 'E', 'S' and 'W' appear only while TrapView is on. 'a', '2' to '4', 'R',
                        // 'b' and 'c' are always shown. Any other character leaves a plain black
                        // cell.
                        if (MapSpace[x][y].charAt(0) == '1' && TrapView) {
                            gDraw.setColor(Color.darkGray);
                            gDraw.fill(new Rectangle2D.Double((mapX + mapTerm * x) * xScale - mapFramePlus,
                                    (mapY - mapTerm * (y + 1)) * yScale - mapFramePlus, mapTerm * xScale + mapFrameSize,
                                    mapTerm * yScale + mapFrameSize));
                            gDraw.setColor(Color.white);
                        } else if (MapSpace[x][y].charAt(0) == 'a') {
                            gDraw.fill(new Rectangle2D.Double((mapX + mapTerm * x) * xScale - mapFramePlus,
                                    (mapY - mapTerm * (y + 1)) * yScale - mapFramePlus, mapTerm * xScale + mapFrameSize,
                                    mapTerm * yScale + mapFrameSize));
                        } else if (MapSpace[x][y].charAt(0) == '2') {
                            gDraw.setColor(Color.orange);
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 3.0) * yScale,
                                    (mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 9.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 3.0) * yScale,
                                    (mapX + mapTerm * x + 3.0) * xScale, (mapY - mapTerm * (y + 1) + 6.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 3.0) * yScale,
                                    (mapX + mapTerm * x + 9.0) * xScale, (mapY - mapTerm * (y + 1) + 6.0) * yScale));
                        } else if (MapSpace[x][y].charAt(0) == '3') {
                            gDraw.setColor(Color.orange);
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 2.0) * yScale,
                                    (mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 10.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 2.0) * yScale,
                                    (mapX + mapTerm * x + 4.0) * xScale, (mapY - mapTerm * (y + 1) + 4.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 2.0) * yScale,
                                    (mapX + mapTerm * x + 8.0) * xScale, (mapY - mapTerm * (y + 1) + 4.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 10.0) * yScale,
                                    (mapX + mapTerm * x + 4.0) * xScale, (mapY - mapTerm * (y + 1) + 8.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 10.0) * yScale,
                                    (mapX + mapTerm * x + 8.0) * xScale, (mapY - mapTerm * (y + 1) + 8.0) * yScale));
                        } else if (MapSpace[x][y].charAt(0) == '4') {
                            gDraw.setColor(Color.orange);
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 3.0) * yScale,
                                    (mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 9.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 9.0) * yScale,
                                    (mapX + mapTerm * x + 3.0) * xScale, (mapY - mapTerm * (y + 1) + 6.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 9.0) * yScale,
                                    (mapX + mapTerm * x + 9.0) * xScale, (mapY - mapTerm * (y + 1) + 6.0) * yScale));
                        } else if (MapSpace[x][y].charAt(0) == '5' && TrapView) {
                            gDraw.setColor(Color.cyan);
                            gDraw.draw(new Ellipse2D.Double((mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * (y + 1) + 2.0) * yScale,
                                    7.0 * xScale, 7.0 * yScale));
                            gDraw.draw(new Ellipse2D.Double((mapX + mapTerm * x + 4.0) * xScale, (mapY - mapTerm * (y + 1) + 4.0) * yScale,
                                    3.0 * xScale, 3.0 * yScale));
                        } else if (MapSpace[x][y].charAt(0) == '6' && TrapView) {
                            gDraw.setColor(Color.cyan);
                            gDraw.draw(new Ellipse2D.Double((mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * (y + 1) + 6.0) * yScale,
                                    7.0 * xScale, 3.0 * yScale));
                        } else if (MapSpace[x][y].charAt(0) == '7' && TrapView) {
                            mapComment = "M";
                            gDraw.setColor(Color.yellow);
                        } else if (MapSpace[x][y].charAt(0) == '8' && TrapView) {
                            gDraw.setColor(Color.cyan);
                            gDraw.draw(new Ellipse2D.Double((mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * (y + 1) + 6.0) * yScale,
                                    7.0 * xScale, 3.0 * yScale));
                            gDraw.setColor(Color.orange);
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 8.0) * yScale,
                                    (mapX + mapTerm * x + 3.0) * xScale, (mapY - mapTerm * (y + 1) + 2.5) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 8.0) * yScale,
                                    (mapX + mapTerm * x + 9.0) * xScale, (mapY - mapTerm * (y + 1) + 2.5) * yScale));
                        } else if (MapSpace[x][y].charAt(0) == '9' && TrapView) {
                            gDraw.setColor(Color.cyan);
                            gDraw.draw(new Ellipse2D.Double((mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * (y + 1) + 1.5) * yScale,
                                    7.0 * xScale, 3.0 * yScale));
                            gDraw.setColor(Color.orange);
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 2.5) * yScale,
                                    (mapX + mapTerm * x + 3.0) * xScale, (mapY - mapTerm * (y + 1) + 8.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 6.0) * xScale, (mapY - mapTerm * (y + 1) + 2.5) * yScale,
                                    (mapX + mapTerm * x + 9.0) * xScale, (mapY - mapTerm * (y + 1) + 8.0) * yScale));
                        } else if (MapSpace[x][y].charAt(0) == 'E' && TrapView) {
                            // 'E' gets a label only when its string splits into more than two "<>"
                            // fields; otherwise the cell stays plain even with TrapView on.
                            if (MapSpace[x][y].split("<>").length > 2) {
                                mapComment = "E";
                                gDraw.setColor(Color.red);
                            }
                        } else if (MapSpace[x][y].charAt(0) == 'R') {
                            mapComment = "R";
                            gDraw.setColor(Color.magenta);
                        } else if (MapSpace[x][y].charAt(0) == 'S' && TrapView) {
                            gDraw.setColor(Color.yellow);
                            gDraw.draw(new Rectangle2D.Double((mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * (y + 1) + 2.0) * yScale,
                                    7.0 * xScale, 7.0 * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * (y + 1) + 2.0) * yScale,
                                    (mapX + mapTerm * x + 9.0) * xScale, (mapY - mapTerm * (y + 1) + 9.0) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 9.0) * xScale, (mapY - mapTerm * (y + 1) + 2.0) * yScale,
                                    (mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * (y + 1) + 9.0) * yScale));
                        } else if (MapSpace[x][y].charAt(0) == 'W' && TrapView) {
                            mapComment = "W";
                            gDraw.setColor(Color.magenta);
                        } else if (MapSpace[x][y].charAt(0) == 'b') {
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * (y + 1) + 2.8) * yScale,
                                    (mapX + mapTerm * x + 9.0) * xScale, (mapY - mapTerm * (y + 1) + 8.8) * yScale));
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 9.0) * xScale, (mapY - mapTerm * (y + 1) + 2.8) * yScale,
                                    (mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * (y + 1) + 8.8) * yScale));
                        } else if (MapSpace[x][y].charAt(0) == 'c') {
                            gDraw.setColor(new Color(186, 85, 211));
                            gDraw.fill(new Rectangle2D.Double((mapX + mapTerm * x) * xScale - mapFramePlus,
                                    (mapY - mapTerm * (y + 1)) * yScale - mapFramePlus, mapTerm * xScale + mapFrameSize,
                                    mapTerm * yScale + mapFrameSize));
                        }
                        // The letter is drawn in the colour chosen above, and white is restored
                        // for the next cell. Its baseline sits one unit below the cell's bottom
                        // edge.
                        if (!mapComment.equals("")) {
                            gDraw.drawString(mapComment, (int) ((numX + mapTerm * x + 2.0) * xScale), (int) ((armY - mapTerm * y + 1.0) * yScale));
                            gDraw.setColor(Color.white);
                        }
                    }
                }
            }
            //床同士の境目の線
            gDraw.setColor(new Color(30, 30, 30));
            // Both loops run one step past the last cell so the closing east and north edges get
            // drawn too. The extra column and the extra row reuse index 0, so the far edge line
            // depends on cell 0 and its neighbour. The map edge therefore behaves as if it joined
            // up with column 0 and row 0.
            for (int x = 0; x <= MapWidth; x++) {
                for (int y = 0; y <= MapHeight; y++) {
                    int cellX;
                    int cellY;
                    if (x == MapWidth) {
                        cellX = 0;
                        cellY = y;
                    } else {
                        cellX = x;
                        cellY = y;
                    }
                    // widthCheck receives cellX - 1, which is -1 for column 0. Its result indexes
                    // the 20-wide arrays, so it must return a column inside the map for that
                    // input. A line is drawn only between two cells that have both been visited.
                    if (y < MapHeight && MapChecked[cellX][cellY] && MapChecked[widthCheck(cellX - 1, MapWidth)][cellY]) {
                        gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y) * yScale, (mapX + mapTerm * x) * xScale,
                                (mapY - mapTerm * (y + 1)) * yScale));
                    }
                    int southX;
                    int southY;
                    if (y == MapHeight) {
                        southX = x;
                        southY = 0;
                    } else {
                        southX = x;
                        southY = y;
                    }
                    // Row y - 1 is the southern neighbour because y counts upward. heightCheck
                    // receives -1 for row 0, and like widthCheck its result must be a valid row.
                    if (x < MapWidth && MapChecked[southX][southY] && MapChecked[southX][heightCheck(southY - 1, MapHeight)]) {
                        gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y) * yScale, (mapX + mapTerm * (x + 1)) * xScale,
                                (mapY - mapTerm * y) * yScale));
                    }
                }
            }
            //座標表記と壁・扉の描画(西と南)
            for (int x = 0; x <= MapWidth; x++) {
                for (int y = 0; y <= MapHeight; y++) {
                    gDraw.setColor(Color.white);
                    // Numbers under 10 get a leading space so one- and two-digit labels take the
                    // same width. Row numbers print only on the first column pass and column
                    // numbers only on the first row pass.
                    if (x == 0 && y < MapHeight) {
                        String label;
                        if (y < 10) {
                            label = " " + y;
                        } else {
                            label = String.valueOf(y);
                        }
                        gDraw.drawString(label, (int) (armX * xScale), (int) ((armY - mapTerm * y) * yScale));
                    }
                    if (y == 0 && x < MapWidth) {
                        String label;
                        if (x < 10) {
                            label = " " + x;
                        } else {
                            label = String.valueOf(x);
                        }
                        gDraw.drawString(label, (int) ((numX + mapTerm * x) * xScale), (int) (numY * yScale));
                    }
                    // Positions past the last column or row fold back to index 0, as in the pass
                    // above.
                    int cellX = x;
                    int cellY = y;
                    if (x >= MapWidth) {
                        cellX = 0;
                    }
                    if (y >= MapHeight) {
                        cellY = 0;
                    }
                    // A west wall is drawn when its string is non-empty and either side has been
                    // visited, so a wall shows up as soon as one neighbour is seen.
                    if (y < MapHeight && !MapWest[cellX][cellY].equals("")
                            && (MapChecked[cellX][cellY] || MapChecked[widthCheck(cellX - 1, MapWidth)][cellY])) {
                        String wall = MapWest[cellX][cellY];
                        // Kinds '0' and '5' draw no full line on their own. When either side is an
                        // 'a' space, the wall is drawn solid whatever its kind. It is also
                        // rewritten to "1", so the door marks below are skipped for it.
                        if (wall.charAt(0) != '0' && wall.charAt(0) != '5' || MapSpace[cellX][cellY].charAt(0) == 'a'
                                || MapSpace[widthCheck(cellX - 1, MapWidth)][cellY].charAt(0) == 'a') {
                            if (MapSpace[cellX][cellY].charAt(0) == 'a'
                                    || MapSpace[widthCheck(cellX - 1, MapWidth)][cellY].charAt(0) == 'a') {
                                wall = "1";
                            }
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y) * yScale, (mapX + mapTerm * x) * xScale,
                                    (mapY - mapTerm * (y + 1)) * yScale));
                        }
                        // Kinds '2', '3', '4' and '6' get door ticks; the rest go on to the '5'
                        // handling or draw nothing more.
                        if (wall.charAt(0) != '2' && wall.charAt(0) != '3' && wall.charAt(0) != '4' && wall.charAt(0) != '6') {
                            if (wall.charAt(0) == '5') {
                                // A '5' wall carries its direction after the first comma; a
                                // missing or non-numeric field makes parseInt throw. Directions 1
                                // and 3 apply to west walls and 0 and 2 to south walls, the same
                                // numbering the arrow pass below uses.
                                int doorDir = Integer.parseInt(wall.split(",")[1]);
                                // With both sides visited, the line is drawn whenever the
                                // direction is 1 or 3. With only one side visited, the line shows
                                // from the current cell only for direction 1, and from the western
                                // neighbour only for direction 3.
                                if (MapChecked[cellX][cellY] && MapChecked[widthCheck(cellX - 1, MapWidth)][cellY]) {
                                    if (doorDir == 1 || doorDir == 3) {
                                        gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y) * yScale,
                                                (mapX + mapTerm * x) * xScale, (mapY - mapTerm * (y + 1)) * yScale));
                                    }
                                } else if (MapChecked[cellX][cellY] && doorDir == 1
                                        || MapChecked[widthCheck(cellX - 1, MapWidth)][cellY] && doorDir == 3) {
                                    gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y) * yScale,
                                            (mapX + mapTerm * x) * xScale, (mapY - mapTerm * (y + 1)) * yScale));
                                }
                            }
                        } else {
                            // doorSide says which side of the line gets ticks: 3 means the current
                            // cell, 1 the western neighbour and 5 both. Any other value, including
                            // -1, draws no ticks.
                            int doorSide;
                            if (wall.charAt(0) == '3') {
                                doorSide = 5;
                                // The optional third field indexes the dungeon's "secretDoor"
                                // flags for this floor and must lie in 0 to 63. When that flag is
                                // false, doorSide becomes -1 and only the solid line drawn above
                                // remains, so the door looks like a plain wall.
                                String[] parts = wall.split(",");
                                int doorIndex = -1;
                                if (parts.length == 3) {
                                    doorIndex = Integer.parseInt(parts[2]);
                                    if (doorIndex >= 0 && doorIndex <= 63) {
                                        if (!Gm.DUNGEON.getValueBoolean("secretDoor",
                                                Gm.DUNGEON.getValue("dungeonNumber"), MapFloor, doorIndex)) {
                                            doorSide = -1;
                                        }
                                    } else {
                                        doorIndex = -1;
                                    }
                                }
                                // A secret door without a valid index is shown green while
                                // TrapView is on. One with a valid index stays white.
                                if (doorIndex == -1 && TrapView) {
                                    gDraw.setColor(Color.green);
                                }
                            } else if (wall.charAt(0) == '4') {
                                // Kind '4' takes its tick side straight from the second field, so
                                // that field must be numeric.
                                doorSide = Integer.parseInt(wall.split(",")[1]);
                            } else if (wall.charAt(0) == '6') {
                                doorSide = 5;
                                // Kind '6' keeps its lock index in the third field, which must
                                // exist. Indexes 0 to 63 whose "lockedDoor" flag is false are
                                // drawn red while TrapView is on; any other index stays white.
                                int lockIndex = Integer.parseInt(wall.split(",")[2]);
                                if (lockIndex > -1 && lockIndex < 64 && !Gm.DUNGEON.getValueBoolean("lockedDoor",
                                        Gm.DUNGEON.getValue("dungeonNumber"), MapFloor, lockIndex) && TrapView) {
                                    gDraw.setColor(Color.red);
                                }
                            } else {
                                doorSide = 5;
                            }
                            // Two short ticks, 2 units long, sit at 4 and 7 units up the 11-unit
                            // edge, on the current cell's side of the line.
                            if (MapChecked[cellX][cellY] && (doorSide == 3 || doorSide == 5)) {
                                gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y - 4.0) * yScale,
                                        (mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * y - 4.0) * yScale));
                                gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y - 7.0) * yScale,
                                        (mapX + mapTerm * x + 2.0) * xScale, (mapY - mapTerm * y - 7.0) * yScale));
                            }
                            // The same pair of ticks, mirrored onto the western neighbour's side
                            // of the line.
                            if (MapChecked[widthCheck(cellX - 1, MapWidth)][cellY] && (doorSide == 1 || doorSide == 5)) {
                                gDraw.draw(new Line2D.Double((mapX + mapTerm * x - 2.0) * xScale, (mapY - mapTerm * y - 4.0) * yScale,
                                        (mapX + mapTerm * x) * xScale, (mapY - mapTerm * y - 4.0) * yScale));
                                gDraw.draw(new Line2D.Double((mapX + mapTerm * x - 2.0) * xScale, (mapY - mapTerm * y - 7.0) * yScale,
                                        (mapX + mapTerm * x) * xScale, (mapY - mapTerm * y - 7.0) * yScale));
                            }
                            // Restores white after a green or red door so the next wall is not
                            // tinted.
                            gDraw.setColor(Color.white);
                        }
                    }
                    // Resets the colour so the south wall starts from white whatever the west wall
                    // left set.
                    gDraw.setColor(Color.white);
                    int southX = x;
                    int southY = y;
                    if (x >= MapWidth) {
                        southX = 0;
                    }
                    if (y >= MapHeight) {
                        southY = 0;
                    }
                    // Same rules as for west walls, turned to the line along the bottom of the
                    // cell; the two sides are the current cell and the row below.
                    if (x < MapWidth && !MapSouth[southX][southY].equals("")
                            && (MapChecked[southX][southY] || MapChecked[southX][heightCheck(southY - 1, MapHeight)])) {
                        String wall = MapSouth[southX][southY];
                        if (wall.charAt(0) != '0' && wall.charAt(0) != '5' || MapSpace[southX][southY].charAt(0) == 'a'
                                || MapSpace[southX][heightCheck(southY - 1, MapHeight)].charAt(0) == 'a') {
                            if (MapSpace[southX][southY].charAt(0) == 'a'
                                    || MapSpace[southX][heightCheck(southY - 1, MapHeight)].charAt(0) == 'a') {
                                wall = "1";
                            }
                            gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y) * yScale,
                                    (mapX + mapTerm * (x + 1)) * xScale, (mapY - mapTerm * y) * yScale));
                        }
                        if (wall.charAt(0) != '2' && wall.charAt(0) != '3' && wall.charAt(0) != '4' && wall.charAt(0) != '6') {
                            if (wall.charAt(0) == '5') {
                                // For south walls directions 0 and 2 apply. When only one side is
                                // visited, 0 shows the line from the current cell and 2 from the
                                // row below.
                                int doorDir = Integer.parseInt(wall.split(",")[1]);
                                if (MapChecked[southX][southY] && MapChecked[southX][heightCheck(southY - 1, MapHeight)]) {
                                    if (doorDir == 0 || doorDir == 2) {
                                        gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y) * yScale,
                                                (mapX + mapTerm * (x + 1)) * xScale, (mapY - mapTerm * y) * yScale));
                                    }
                                } else if (MapChecked[southX][southY] && doorDir == 0
                                        || MapChecked[southX][heightCheck(southY - 1, MapHeight)] && doorDir == 2) {
                                    gDraw.draw(new Line2D.Double((mapX + mapTerm * x) * xScale, (mapY - mapTerm * y) * yScale,
                                            (mapX + mapTerm * (x + 1)) * xScale, (mapY - mapTerm * y) * yScale));
                                }
                            }
                        } else {
                            int doorSide;
                            if (wall.charAt(0) == '3') {
                                doorSide = 5;
                                String[] parts = wall.split(",");
                                int doorIndex = -1;
                                if (parts.length == 3) {
                                    doorIndex = Integer.parseInt(parts[2]);
                                    if (doorIndex >= 0 && doorIndex <= 63) {
                                        if (!Gm.DUNGEON.getValueBoolean("secretDoor",
                                                Gm.DUNGEON.getValue("dungeonNumber"), MapFloor, doorIndex)) {
                                            doorSide = -1;
                                        }
                                    } else {
                                        doorIndex = -1;
                                    }
                                }
                                if (doorIndex == -1 && TrapView) {
                                    gDraw.setColor(Color.green);
                                }
                            } else if (wall.charAt(0) == '4') {
                                doorSide = Integer.parseInt(wall.split(",")[1]);
                            } else if (wall.charAt(0) == '6') {
                                doorSide = 5;
                                int lockIndex = Integer.parseInt(wall.split(",")[2]);
                                if (lockIndex > -1 && lockIndex < 64 && !Gm.DUNGEON.getValueBoolean("lockedDoor",
                                        Gm.DUNGEON.getValue("dungeonNumber"), MapFloor, lockIndex) && TrapView) {
                                    gDraw.setColor(Color.red);
                                }
                            } else {
                                doorSide = 5;
                            }
                            // On south walls, doorSide 2 marks the current cell (above the line),
                            // 0 marks the row below and 5 marks both. The ticks stand 4 and 7
                            // units along the bottom edge.
                            if (MapChecked[southX][southY] && (doorSide == 2 || doorSide == 5)) {
                                gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 4.0) * xScale, (mapY - mapTerm * y - 2.0) * yScale,
                                        (mapX + mapTerm * x + 4.0) * xScale, (mapY - mapTerm * y) * yScale));
                                gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 7.0) * xScale, (mapY - mapTerm * y - 2.0) * yScale,
                                        (mapX + mapTerm * x + 7.0) * xScale, (mapY - mapTerm * y) * yScale));
                            }
                            if (MapChecked[southX][heightCheck(southY - 1, MapHeight)] && (doorSide == 0 || doorSide == 5)) {
                                gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 4.0) * xScale, (mapY - mapTerm * y) * yScale,
                                        (mapX + mapTerm * x + 4.0) * xScale, (mapY - mapTerm * y + 2.0) * yScale));
                                gDraw.draw(new Line2D.Double((mapX + mapTerm * x + 7.0) * xScale, (mapY - mapTerm * y) * yScale,
                                        (mapX + mapTerm * x + 7.0) * xScale, (mapY - mapTerm * y + 2.0) * yScale));
                            }
                            gDraw.setColor(Color.white);
                        }
                    }
                }
            }
            // The arrows below are drawn straight onto gOff after the grid image, so they sit on
            // top and follow gOff's antialiasing setting rather than the grid's.
            gOff.drawImage(mImage, 0, 0, this);
            //一方通行ドアの矢印
            for (int x = 0; x <= MapWidth; x++) {
                for (int y = 0; y <= MapHeight; y++) {
                    // Reset for each position because the arrow branch leaves green set.
                    gOff.setColor(Color.white);
                    int cellX = x;
                    int cellY = y;
                    if (x >= MapWidth) {
                        cellX = 0;
                    }
                    if (y >= MapHeight) {
                        cellY = 0;
                    }
                    if (y < MapHeight && !MapWest[cellX][cellY].equals("")
                            && (MapChecked[cellX][cellY] || MapChecked[widthCheck(cellX - 1, MapWidth)][cellY])) {
                        String wall = MapWest[cellX][cellY];
                        if (wall.charAt(0) == '5') {
                            int doorDir = Integer.parseInt(wall.split(",")[1]);
                            if (MapChecked[cellX][cellY] && MapChecked[widthCheck(cellX - 1, MapWidth)][cellY]) {
                                gOff.setColor(new Color(50, 205, 50));
                                // The triangle points along the door direction: 1 points east, 3
                                // west, 0 north and 2 south, the same numbering the facing display
                                // uses. The fourth point repeats the first to close the shape.
                                if (doorDir == 1) {
                                    mapPx[0] = (int) ((mapX + mapTerm * x - 2.0) * xScale);
                                    mapPx[1] = (int) ((mapX + mapTerm * x + 3.0) * xScale);
                                    mapPx[2] = mapPx[0];
                                    mapPx[3] = mapPx[0];
                                    mapPy[0] = (int) ((mapY - mapTerm * y - 9.0) * yScale);
                                    mapPy[1] = (int) ((mapY - mapTerm * y - 6.0) * yScale);
                                    mapPy[2] = (int) ((mapY - mapTerm * y - 3.0) * yScale);
                                    mapPy[3] = mapPy[0];
                                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                                } else if (doorDir == 3) {
                                    mapPx[0] = (int) ((mapX + mapTerm * x + 2.0) * xScale);
                                    mapPx[1] = (int) ((mapX + mapTerm * x - 3.0) * xScale);
                                    mapPx[2] = mapPx[0];
                                    mapPx[3] = mapPx[0];
                                    mapPy[0] = (int) ((mapY - mapTerm * y - 9.0) * yScale);
                                    mapPy[1] = (int) ((mapY - mapTerm * y - 6.0) * yScale);
                                    mapPy[2] = (int) ((mapY - mapTerm * y - 3.0) * yScale);
                                    mapPy[3] = mapPy[0];
                                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                                }
                            }
                        }
                    }
                    gOff.setColor(Color.white);
                    int southX = x;
                    int southY = y;
                    if (x >= MapWidth) {
                        southX = 0;
                    }
                    if (y >= MapHeight) {
                        southY = 0;
                    }
                    if (x < MapWidth && !MapSouth[southX][southY].equals("")
                            && (MapChecked[southX][southY] || MapChecked[southX][heightCheck(southY - 1, MapHeight)])) {
                        String wall = MapSouth[southX][southY];
                        if (wall.charAt(0) == '5') {
                            int doorDir = Integer.parseInt(wall.split(",")[1]);
                            if (MapChecked[southX][southY] && MapChecked[southX][heightCheck(southY - 1, MapHeight)]) {
                                gOff.setColor(new Color(50, 205, 50));
                                if (doorDir == 0) {
                                    mapPx[0] = (int) ((mapX + mapTerm * x + 3.0) * xScale);
                                    mapPx[1] = (int) ((mapX + mapTerm * x + 6.0) * xScale);
                                    mapPx[2] = (int) ((mapX + mapTerm * x + 9.0) * xScale);
                                    mapPx[3] = mapPx[0];
                                    mapPy[0] = (int) ((mapY - mapTerm * y + 2.0) * yScale);
                                    mapPy[1] = (int) ((mapY - mapTerm * y - 3.0) * yScale);
                                    mapPy[2] = mapPy[0];
                                    mapPy[3] = mapPy[0];
                                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                                } else if (doorDir == 2) {
                                    mapPx[0] = (int) ((mapX + mapTerm * x + 3.0) * xScale);
                                    mapPx[1] = (int) ((mapX + mapTerm * x + 6.0) * xScale);
                                    mapPx[2] = (int) ((mapX + mapTerm * x + 9.0) * xScale);
                                    mapPx[3] = mapPx[0];
                                    mapPy[0] = (int) ((mapY - mapTerm * y - 2.0) * yScale);
                                    mapPy[1] = (int) ((mapY - mapTerm * y + 3.0) * yScale);
                                    mapPy[2] = mapPy[0];
                                    mapPy[3] = mapPy[0];
                                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                                }
                            }
                        }
                    }
                }
            }
        } else if (BgMode.equals("dungeon")) {
            // A positive "dungeonImg" value selects bitmap walls; otherwise the view is drawn with
            // lines. Both paths paint from the farthest slots to the nearest, so nearer walls
            // cover farther ones.
            if (Gm.getValue("dungeonImg") > 0) {
                //画像によるダンジョン表示(奥から順に重ねる)
                if (Space[0] != 1 && DungeonImage[12] != null) {
                    AffineTransform tAffine = dungeonGraphic(DungeonImage[12], xScale, yScale, 1.0, 0.0, 1.0);
                    gOff.drawImage(DungeonImage[12], tAffine, this);
                }
                // For a wall value of 1 to 4 the frame image is drawn first; a door overlay goes
                // on top only for value 2.
                if (Wall[24] > 0 && wallCheck(24)) {
                    if (Wall[24] >= 1 && Wall[24] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.25, -36.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[24] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.25, -36.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                } else if (Space[11] == 1 && Space[0] != 1 && DarkZoneImage[2] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[2], xScale, yScale, 1.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[2], tAffine, this);
                }
                if (wallCheck(25)) {
                    if (Wall[25] >= 1 && Wall[25] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.25, -18.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[25] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.25, -18.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                    // The space image comes after the wall. Values 2 to 4 share one image, 5 and 6
                    // each have their own, and 1 draws nothing in this branch.
                    if (Space[12] != 2 && Space[12] != 3 && Space[12] != 4) {
                        if (Space[12] == 5) {
                            if (DungeonImage[10] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[10], xScale, yScale, 0.5, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[10], tAffine, this);
                            }
                        } else if (Space[12] == 6 && DungeonImage[7] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[7], xScale, yScale, 0.5, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[7], tAffine, this);
                        }
                    } else if (DungeonImage[4] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[4], xScale, yScale, 0.5, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[4], tAffine, this);
                    }
                } else if (Space[12] == 1 && Space[0] != 1 && DarkZoneImage[1] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[1], xScale, yScale, 1.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[1], tAffine, this);
                }
                if (Wall[27] > 0 && wallCheck(27)) {
                    if (Wall[27] >= 1 && Wall[27] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.25, 36.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[27] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.25, 36.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                } else if (Space[15] == 1 && Space[0] != 1 && DarkZoneImage[5] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[5], xScale, yScale, 1.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[5], tAffine, this);
                }
                if (wallCheck(26)) {
                    if (Wall[26] >= 1 && Wall[26] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.25, 18.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[26] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.25, 18.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                    if (Space[14] != 2 && Space[14] != 3 && Space[14] != 4) {
                        if (Space[14] == 5) {
                            if (DungeonImage[11] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[11], xScale, yScale, 0.5, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[11], tAffine, this);
                            }
                        } else if (Space[14] == 6 && DungeonImage[8] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[8], xScale, yScale, 0.5, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[8], tAffine, this);
                        }
                    } else if (DungeonImage[5] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[5], xScale, yScale, 0.5, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[5], tAffine, this);
                    }
                } else if (Space[14] == 1 && Space[0] != 1 && DarkZoneImage[4] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[4], xScale, yScale, 1.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[4], tAffine, this);
                }
                if (wallCheck(19)) {
                    if (Wall[19] >= 1 && Wall[19] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.25, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[19] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.25, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                    if (Space[13] != 2 && Space[13] != 3 && Space[13] != 4) {
                        if (Space[13] == 5) {
                            if (DungeonImage[9] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[9], xScale, yScale, 0.25, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[9], tAffine, this);
                            }
                        } else if (Space[13] == 6 && DungeonImage[6] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[6], xScale, yScale, 0.25, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[6], tAffine, this);
                        }
                    } else if (DungeonImage[3] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[3], xScale, yScale, 0.25, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[3], tAffine, this);
                    }
                } else if (Space[13] == 1 && Wall[10] == 0 && Space[0] != 1 && DarkZoneImage[0] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[0], xScale, yScale, 1.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[0], tAffine, this);
                }
                // Side walls at this depth draw only the frame and door images; no space image
                // follows them.
                if (Wall[20] > 0 && wallCheck(20) && Wall[20] >= 1 && Wall[20] <= 4) {
                    if (DungeonImage[17] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[17], xScale, yScale, 0.25, -54.0, 3.0);
                        gOff.drawImage(DungeonImage[17], tAffine, this);
                    }
                    if (Wall[20] == 2 && DungeonImage[1] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[1], xScale, yScale, 0.25, -54.0, 3.0);
                        gOff.drawImage(DungeonImage[1], tAffine, this);
                    }
                }
                if (Wall[21] > 0 && wallCheck(21) && Wall[21] >= 1 && Wall[21] <= 4) {
                    if (DungeonImage[17] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[17], xScale, yScale, 0.25, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[17], tAffine, this);
                    }
                    if (Wall[21] == 2 && DungeonImage[1] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[1], xScale, yScale, 0.25, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[1], tAffine, this);
                    }
                }
                if (Wall[22] > 0 && wallCheck(22) && Wall[22] >= 1 && Wall[22] <= 4) {
                    if (DungeonImage[18] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[18], xScale, yScale, 0.25, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[18], tAffine, this);
                    }
                    if (Wall[22] == 2 && DungeonImage[2] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[2], xScale, yScale, 0.25, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[2], tAffine, this);
                    }
                }
                if (Wall[23] > 0 && wallCheck(23) && Wall[23] >= 1 && Wall[23] <= 4) {
                    if (DungeonImage[18] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[18], xScale, yScale, 0.25, -56.0, 3.0);
                        gOff.drawImage(DungeonImage[18], tAffine, this);
                    }
                    if (Wall[23] == 2 && DungeonImage[2] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[2], xScale, yScale, 0.25, -56.0, 3.0);
                        gOff.drawImage(DungeonImage[2], tAffine, this);
                    }
                }
                if (Wall[15] > 0 && wallCheck(15)) {
                    if (Wall[15] >= 1 && Wall[15] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.5, -74.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[15] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.5, -74.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                } else if (Space[6] == 1 && Space[0] != 1 && DarkZoneImage[2] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[2], xScale, yScale, 2.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[2], tAffine, this);
                }
                if (wallCheck(16)) {
                    if (Wall[16] >= 1 && Wall[16] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.5, -37.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[16] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.5, -37.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                    if (Space[7] != 2 && Space[7] != 3 && Space[7] != 4) {
                        if (Space[7] == 5) {
                            if (DungeonImage[10] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[10], xScale, yScale, 1.0, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[10], tAffine, this);
                            }
                        } else if (Space[7] == 6 && DungeonImage[7] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[7], xScale, yScale, 1.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[7], tAffine, this);
                        }
                    } else if (DungeonImage[4] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[4], xScale, yScale, 1.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[4], tAffine, this);
                    }
                } else if (Space[7] == 1 && spaceCheck(7) && DarkZoneImage[1] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[1], xScale, yScale, 2.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[1], tAffine, this);
                }
                if (Wall[18] > 0 && wallCheck(18)) {
                    if (Wall[18] >= 1 && Wall[18] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.5, 74.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[18] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.5, 74.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                } else if (Space[10] == 1 && Space[0] != 1 && DarkZoneImage[5] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[5], xScale, yScale, 2.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[5], tAffine, this);
                }
                if (wallCheck(17)) {
                    if (Wall[17] >= 1 && Wall[17] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.5, 37.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[17] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.5, 37.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                    if (Space[9] != 2 && Space[9] != 3 && Space[9] != 4) {
                        if (Space[9] == 5) {
                            if (DungeonImage[11] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[11], xScale, yScale, 1.0, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[11], tAffine, this);
                            }
                        } else if (Space[9] == 6 && DungeonImage[8] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[8], xScale, yScale, 1.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[8], tAffine, this);
                        }
                    } else if (DungeonImage[5] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[5], xScale, yScale, 1.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[5], tAffine, this);
                    }
                } else if (Space[9] == 1 && spaceCheck(9) && DarkZoneImage[4] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[4], xScale, yScale, 2.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[4], tAffine, this);
                }
                if (wallCheck(10)) {
                    if (Wall[10] >= 1 && Wall[10] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 0.5, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[10] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 0.5, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                    if (Space[8] != 2 && Space[8] != 3 && Space[8] != 4) {
                        if (Space[8] == 5) {
                            if (DungeonImage[9] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[9], xScale, yScale, 0.5, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[9], tAffine, this);
                            }
                        } else if (Space[8] == 6 && DungeonImage[6] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[6], xScale, yScale, 0.5, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[6], tAffine, this);
                        }
                    } else if (DungeonImage[3] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[3], xScale, yScale, 0.5, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[3], tAffine, this);
                    }
                } else if (Space[8] == 1 && spaceCheck(8) && DarkZoneImage[0] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[0], xScale, yScale, 2.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[0], tAffine, this);
                }
                if (Wall[11] > 0 && wallCheck(11) && Wall[11] >= 1 && Wall[11] <= 4) {
                    if (DungeonImage[17] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[17], xScale, yScale, 0.5, -108.0, 3.0);
                        gOff.drawImage(DungeonImage[17], tAffine, this);
                    }
                    if (Wall[11] == 2 && DungeonImage[1] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[1], xScale, yScale, 0.5, -108.0, 3.0);
                        gOff.drawImage(DungeonImage[1], tAffine, this);
                    }
                }
                if (Wall[12] > 0 && wallCheck(12) && Wall[12] >= 1 && Wall[12] <= 4) {
                    if (DungeonImage[17] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[17], xScale, yScale, 0.5, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[17], tAffine, this);
                    }
                    if (Wall[12] == 2 && DungeonImage[1] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[1], xScale, yScale, 0.5, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[1], tAffine, this);
                    }
                }
                if (Wall[13] > 0 && wallCheck(13) && Wall[13] >= 1 && Wall[13] <= 4) {
                    if (DungeonImage[18] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[18], xScale, yScale, 0.5, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[18], tAffine, this);
                    }
                    if (Wall[13] == 2 && DungeonImage[2] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[2], xScale, yScale, 0.5, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[2], tAffine, this);
                    }
                }
                if (Wall[14] > 0 && wallCheck(14) && Wall[14] >= 1 && Wall[14] <= 4) {
                    if (DungeonImage[18] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[18], xScale, yScale, 0.5, -112.0, 3.0);
                        gOff.drawImage(DungeonImage[18], tAffine, this);
                    }
                    if (Wall[14] == 2 && DungeonImage[2] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[2], xScale, yScale, 0.5, -112.0, 3.0);
                        gOff.drawImage(DungeonImage[2], tAffine, this);
                    }
                }
                if (wallCheck(8)) {
                    if (Wall[8] >= 1 && Wall[8] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 1.0, -74.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[8] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 1.0, -74.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                    if (Space[3] != 2 && Space[3] != 3 && Space[3] != 4) {
                        if (Space[3] == 5) {
                            if (DungeonImage[10] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[10], xScale, yScale, 2.0, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[10], tAffine, this);
                            }
                        } else if (Space[3] == 6 && DungeonImage[7] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[7], xScale, yScale, 2.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[7], tAffine, this);
                        }
                    } else if (DungeonImage[4] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[4], xScale, yScale, 2.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[4], tAffine, this);
                    }
                } else if (Space[3] == 1 && spaceCheck(3) && DarkZoneImage[3] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[3], xScale, yScale, 1.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[3], tAffine, this);
                }
                if (wallCheck(9)) {
                    if (Wall[9] >= 1 && Wall[9] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 1.0, 74.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[9] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 1.0, 74.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                    if (Space[5] != 2 && Space[5] != 3 && Space[5] != 4) {
                        if (Space[5] == 5) {
                            if (DungeonImage[11] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[11], xScale, yScale, 2.0, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[11], tAffine, this);
                            }
                        } else if (Space[5] == 6 && DungeonImage[8] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[8], xScale, yScale, 2.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[8], tAffine, this);
                        }
                    } else if (DungeonImage[5] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[5], xScale, yScale, 2.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[5], tAffine, this);
                    }
                } else if (Space[5] == 1 && spaceCheck(5) && DarkZoneImage[6] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[6], xScale, yScale, 1.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[6], tAffine, this);
                }
                if (wallCheck(5)) {
                    if (Wall[5] >= 1 && Wall[5] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 1.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[5] == 2 && DungeonImage[0] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 1.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[0], tAffine, this);
                        }
                    }
                    if (Space[4] != 2 && Space[4] != 3 && Space[4] != 4) {
                        if (Space[4] == 5) {
                            if (DungeonImage[9] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[9], xScale, yScale, 1.0, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[9], tAffine, this);
                            }
                        } else if (Space[4] == 6 && DungeonImage[6] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[6], xScale, yScale, 1.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[6], tAffine, this);
                        }
                    } else if (DungeonImage[3] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[3], xScale, yScale, 1.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[3], tAffine, this);
                    }
                } else if (Space[4] == 1 && spaceCheck(4) && DarkZoneImage[0] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[0], xScale, yScale, 4.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[0], tAffine, this);
                }
                if (Wall[6] > 0 && wallCheck(6) && Wall[6] >= 1 && Wall[6] <= 4) {
                    if (DungeonImage[17] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[17], xScale, yScale, 1.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[17], tAffine, this);
                    }
                    if (Wall[6] == 2 && DungeonImage[1] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[1], xScale, yScale, 1.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[1], tAffine, this);
                    }
                }
                if (Wall[7] > 0 && wallCheck(7) && Wall[7] >= 1 && Wall[7] <= 4) {
                    if (DungeonImage[18] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[18], xScale, yScale, 1.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[18], tAffine, this);
                    }
                    if (Wall[7] == 2 && DungeonImage[2] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[2], xScale, yScale, 1.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[2], tAffine, this);
                    }
                }
                // Near side slots 3 and 4 draw only the frame image, without a door overlay.
                if (Wall[3] > 0 && wallCheck(3)) {
                    if (DungeonImage[16] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 2.0, -148.0, 1.0);
                        gOff.drawImage(DungeonImage[16], tAffine, this);
                    }
                } else if (spaceCheck(1) && Space[1] == 1 && DarkZoneImage[3] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[3], xScale, yScale, 2.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[3], tAffine, this);
                }
                if (Wall[4] > 0 && wallCheck(4)) {
                    if (DungeonImage[16] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 2.0, 148.0, 1.0);
                        gOff.drawImage(DungeonImage[16], tAffine, this);
                    }
                } else if (spaceCheck(2) && Space[2] == 1 && DarkZoneImage[6] != null) {
                    AffineTransform tAffine = dungeonGraphic(DarkZoneImage[6], xScale, yScale, 2.0, 0.0, 1.0);
                    gOff.drawImage(DarkZoneImage[6], tAffine, this);
                }
                // The front slots 0 to 2 come last so they cover everything behind them. For slot
                // 0 a value of 4 draws its own overlay image instead of the door.
                if (wallCheck(0)) {
                    if (Wall[0] >= 1 && Wall[0] <= 4) {
                        if (DungeonImage[16] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[16], xScale, yScale, 2.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[16], tAffine, this);
                        }
                        if (Wall[0] == 2) {
                            if (DungeonImage[0] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[0], xScale, yScale, 2.0, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[0], tAffine, this);
                            }
                        } else if (Wall[0] == 4 && DungeonImage[13] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[13], xScale, yScale, 2.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[13], tAffine, this);
                        }
                    }
                    if (Space[0] != 2 && Space[0] != 3 && Space[0] != 4) {
                        if (Space[0] == 5) {
                            if (DungeonImage[9] != null) {
                                AffineTransform tAffine = dungeonGraphic(DungeonImage[9], xScale, yScale, 2.0, 0.0, 1.0);
                                gOff.drawImage(DungeonImage[9], tAffine, this);
                            }
                        } else if (Space[0] == 6 && DungeonImage[6] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[6], xScale, yScale, 2.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[6], tAffine, this);
                        }
                    } else if (DungeonImage[3] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[3], xScale, yScale, 2.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[3], tAffine, this);
                    }
                }
                if (Wall[1] > 0 && wallCheck(1) && Wall[1] >= 1 && Wall[1] <= 4) {
                    if (DungeonImage[17] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[17], xScale, yScale, 2.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[17], tAffine, this);
                    }
                    if (Wall[1] == 2) {
                        if (DungeonImage[1] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[1], xScale, yScale, 2.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[1], tAffine, this);
                        }
                    } else if (Wall[1] == 4 && DungeonImage[14] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[14], xScale, yScale, 2.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[14], tAffine, this);
                    }
                }
                if (Wall[2] > 0 && wallCheck(2) && Wall[2] >= 1 && Wall[2] <= 4) {
                    if (DungeonImage[18] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[18], xScale, yScale, 2.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[18], tAffine, this);
                    }
                    if (Wall[2] == 2) {
                        if (DungeonImage[2] != null) {
                            AffineTransform tAffine = dungeonGraphic(DungeonImage[2], xScale, yScale, 2.0, 0.0, 1.0);
                            gOff.drawImage(DungeonImage[2], tAffine, this);
                        }
                    } else if (Wall[2] == 4 && DungeonImage[15] != null) {
                        AffineTransform tAffine = dungeonGraphic(DungeonImage[15], xScale, yScale, 2.0, 0.0, 1.0);
                        gOff.drawImage(DungeonImage[15], tAffine, this);
                    }
                }
            } else {
                //線画によるダンジョン表示
                gOff.setStroke(new BasicStroke(strokeWThin));
                gOff.setColor(Color.white);
                if (Wall[24] > 0 && wallCheck(24)) {
                    // The farthest walls are outlined only, not filled.
                    gOff.draw(new Rectangle2D.Double(DunFr[6][0] * xScale, DunFr[6][1] * yScale, DunFr[6][4] * xScale,
                            DunFr[6][5] * yScale));
                    if (Wall[24] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[10][3] * xScale, DoorFrY[10][3] * yScale, DoorFrX[10][0] * xScale,
                                DoorFrY[10][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[10][0] * xScale, DoorFrY[10][0] * yScale, DoorFrX[10][1] * xScale,
                                DoorFrY[10][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[10][1] * xScale, DoorFrY[10][1] * yScale, DoorFrX[10][2] * xScale,
                                DoorFrY[10][2] * yScale));
                    }
                }
                if (Wall[25] > 0 && wallCheck(25)) {
                    gOff.draw(new Rectangle2D.Double(DunFr[6][2] * xScale, DunFr[6][1] * yScale, DunFr[6][4] * xScale,
                            DunFr[6][5] * yScale));
                    if (Wall[25] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[11][3] * xScale, DoorFrY[11][3] * yScale, DoorFrX[11][0] * xScale,
                                DoorFrY[11][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[11][0] * xScale, DoorFrY[11][0] * yScale, DoorFrX[11][1] * xScale,
                                DoorFrY[11][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[11][1] * xScale, DoorFrY[11][1] * yScale, DoorFrX[11][2] * xScale,
                                DoorFrY[11][2] * yScale));
                    }
                }
                // The far roof and floor here are skipped when Wall[12] or Wall[16] is set.
                if (Space[12] > 1 && wallCheck(25) && Wall[12] == 0 && Wall[16] == 0) {
                    if (Space[12] == 2 || Space[12] == 3) {
                        // The polyValueSet result goes to Polygon with 5 points. Polygon throws
                        // IndexOutOfBoundsException when its arrays are shorter than the count, so
                        // polyValueSet must return at least five values for these four-corner
                        // rows.
                        polyAry = polyValueSet(RoofFrX[8], xScale);
                        polyAry2 = polyValueSet(RoofFrY[8], yScale);
                        gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    }
                    if (Space[12] == 2 || Space[12] == 4) {
                        polyAry = polyValueSet(GroundFrX[8], xScale);
                        polyAry2 = polyValueSet(GroundFrY[8], yScale);
                        gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    }
                    if (Space[12] == 5) {
                        polyAry = polyValueSet(RoofFrX[8], xScale);
                        polyAry2 = polyValueSet(RoofFrY[8], yScale);
                        gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    } else if (Space[12] == 6) {
                        polyAry = polyValueSet(GroundFrX[8], xScale);
                        polyAry2 = polyValueSet(GroundFrY[8], yScale);
                        gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    }
                }
                if (Wall[19] > 0 && wallCheck(19)) {
                    gOff.draw(new Rectangle2D.Double(DunFr[3][0] * xScale, DunFr[3][1] * yScale, DunFr[3][4] * xScale,
                            DunFr[3][5] * yScale));
                    if (Wall[19] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[3][3] * xScale, DoorFrY[3][3] * yScale, DoorFrX[3][0] * xScale,
                                DoorFrY[3][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[3][0] * xScale, DoorFrY[3][0] * yScale, DoorFrX[3][1] * xScale,
                                DoorFrY[3][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[3][1] * xScale, DoorFrY[3][1] * yScale, DoorFrX[3][2] * xScale,
                                DoorFrY[3][2] * yScale));
                    }
                }
                if (Space[13] > 1 && wallCheck(19)) {
                    if (Space[13] == 2 || Space[13] == 3) {
                        polyAry = polyValueSet(RoofFrX[3], xScale);
                        polyAry2 = polyValueSet(RoofFrY[3], yScale);
                        gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    }
                    if (Space[13] == 2 || Space[13] == 4) {
                        polyAry = polyValueSet(GroundFrX[3], xScale);
                        polyAry2 = polyValueSet(GroundFrY[3], yScale);
                        gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    }
                    if (Space[13] == 5) {
                        polyAry = polyValueSet(RoofFrX[3], xScale);
                        polyAry2 = polyValueSet(RoofFrY[3], yScale);
                        gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    } else if (Space[13] == 6) {
                        polyAry = polyValueSet(GroundFrX[3], xScale);
                        polyAry2 = polyValueSet(GroundFrY[3], yScale);
                        gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    }
                }
                if (Wall[26] > 0 && wallCheck(26)) {
                    gOff.draw(new Rectangle2D.Double(DunFr[3][2] * xScale, DunFr[3][1] * yScale, DunFr[7][4] * xScale,
                            DunFr[7][5] * yScale));
                    if (Wall[26] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[12][3] * xScale, DoorFrY[12][3] * yScale, DoorFrX[12][0] * xScale,
                                DoorFrY[12][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[12][0] * xScale, DoorFrY[12][0] * yScale, DoorFrX[12][1] * xScale,
                                DoorFrY[12][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[12][1] * xScale, DoorFrY[12][1] * yScale, DoorFrX[12][2] * xScale,
                                DoorFrY[12][2] * yScale));
                    }
                }
                if (Space[14] > 1 && wallCheck(26) && Wall[13] == 0 && Wall[17] == 0) {
                    if (Space[14] == 2 || Space[14] == 3) {
                        polyAry = polyValueSet(RoofFrX[9], xScale);
                        polyAry2 = polyValueSet(RoofFrY[9], yScale);
                        gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    }
                    if (Space[14] == 2 || Space[14] == 4) {
                        polyAry = polyValueSet(GroundFrX[9], xScale);
                        polyAry2 = polyValueSet(GroundFrY[9], yScale);
                        gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    }
                    if (Space[14] == 5) {
                        polyAry = polyValueSet(RoofFrX[9], xScale);
                        polyAry2 = polyValueSet(RoofFrY[9], yScale);
                        gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    } else if (Space[14] == 6) {
                        polyAry = polyValueSet(GroundFrX[9], xScale);
                        polyAry2 = polyValueSet(GroundFrY[9], yScale);
                        gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    }
                }
                if (Wall[27] > 0 && wallCheck(27)) {
                    gOff.draw(new Rectangle2D.Double(DunFr[7][0] * xScale, DunFr[7][1] * yScale, DunFr[7][4] * xScale,
                            DunFr[7][5] * yScale));
                    if (Wall[27] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[13][3] * xScale, DoorFrY[13][3] * yScale, DoorFrX[13][0] * xScale,
                                DoorFrY[13][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[13][0] * xScale, DoorFrY[13][0] * yScale, DoorFrX[13][1] * xScale,
                                DoorFrY[13][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[13][1] * xScale, DoorFrY[13][1] * yScale, DoorFrX[13][2] * xScale,
                                DoorFrY[13][2] * yScale));
                    }
                }
                if (Wall[20] > 0 && wallCheck(20)) {
                    // A side wall is a trapezoid between an edge of one frame and the matching
                    // edge of the frame behind it. The fifth point repeats the first so the
                    // outline closes. These writes reuse polyAry, so it must still have five slots
                    // at this point.
                    polyAry[0] = (int) (DunFr[4][0] * xScale);
                    polyAry[1] = (int) (DunFr[6][2] * xScale);
                    polyAry2[0] = (int) (DunFr[4][1] * yScale);
                    polyAry2[1] = (int) (DunFr[6][1] * yScale);
                    polyAry2[2] = (int) (DunFr[6][3] * yScale);
                    polyAry2[3] = (int) (DunFr[4][3] * yScale);
                    polyAry[2] = polyAry[1];
                    polyAry[3] = polyAry[0];
                    polyAry[4] = polyAry[0];
                    polyAry2[4] = polyAry2[0];
                    gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    if (Wall[20] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[24][3] * xScale, DoorFrY[24][3] * yScale, DoorFrX[24][0] * xScale,
                                DoorFrY[24][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[24][0] * xScale, DoorFrY[24][0] * yScale, DoorFrX[24][1] * xScale,
                                DoorFrY[24][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[24][1] * xScale, DoorFrY[24][1] * yScale, DoorFrX[24][2] * xScale,
                                DoorFrY[24][2] * yScale));
                    }
                }
                if (Wall[21] > 0 && wallCheck(21)) {
                    polyAry[0] = (int) (DunFr[2][0] * xScale);
                    polyAry[1] = (int) (DunFr[3][0] * xScale);
                    polyAry2[0] = (int) (DunFr[2][1] * yScale);
                    polyAry2[1] = (int) (DunFr[3][1] * yScale);
                    polyAry2[2] = (int) (DunFr[3][3] * yScale);
                    polyAry2[3] = (int) (DunFr[2][3] * yScale);
                    polyAry[2] = polyAry[1];
                    polyAry[3] = polyAry[0];
                    polyAry[4] = polyAry[0];
                    polyAry2[4] = polyAry2[0];
                    // This side wall is filled black before its outline, so lines behind it
                    // disappear.
                    gOff.setColor(Color.black);
                    gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    gOff.setColor(Color.white);
                    gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    if (Wall[21] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[20][3] * xScale, DoorFrY[20][3] * yScale, DoorFrX[20][0] * xScale,
                                DoorFrY[20][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[20][0] * xScale, DoorFrY[20][0] * yScale, DoorFrX[20][1] * xScale,
                                DoorFrY[20][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[20][1] * xScale, DoorFrY[20][1] * yScale, DoorFrX[20][2] * xScale,
                                DoorFrY[20][2] * yScale));
                    }
                }
                if (Wall[22] > 0 && wallCheck(22)) {
                    polyAry[0] = (int) (DunFr[3][2] * xScale);
                    polyAry[1] = (int) (DunFr[2][2] * xScale);
                    polyAry2[0] = (int) (DunFr[3][1] * yScale);
                    polyAry2[1] = (int) (DunFr[2][1] * yScale);
                    polyAry2[2] = (int) (DunFr[2][3] * yScale);
                    polyAry2[3] = (int) (DunFr[3][3] * yScale);
                    polyAry[2] = polyAry[1];
                    polyAry[3] = polyAry[0];
                    polyAry[4] = polyAry[0];
                    polyAry2[4] = polyAry2[0];
                    gOff.setColor(Color.black);
                    gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    gOff.setColor(Color.white);
                    gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    if (Wall[22] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[21][3] * xScale, DoorFrY[21][3] * yScale, DoorFrX[21][0] * xScale,
                                DoorFrY[21][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[21][0] * xScale, DoorFrY[21][0] * yScale, DoorFrX[21][1] * xScale,
                                DoorFrY[21][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[21][1] * xScale, DoorFrY[21][1] * yScale, DoorFrX[21][2] * xScale,
                                DoorFrY[21][2] * yScale));
                    }
                }
                if (Wall[23] > 0 && wallCheck(23)) {
                    polyAry[0] = (int) (DunFr[7][0] * xScale);
                    polyAry[1] = (int) (DunFr[5][2] * xScale);
                    polyAry2[0] = (int) (DunFr[7][1] * yScale);
                    polyAry2[1] = (int) (DunFr[5][1] * yScale);
                    polyAry2[2] = (int) (DunFr[5][3] * yScale);
                    polyAry2[3] = (int) (DunFr[7][3] * yScale);
                    polyAry[2] = polyAry[1];
                    polyAry[3] = polyAry[0];
                    polyAry[4] = polyAry[0];
                    polyAry2[4] = polyAry2[0];
                    gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    if (Wall[23] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[25][3] * xScale, DoorFrY[25][3] * yScale, DoorFrX[25][0] * xScale,
                                DoorFrY[25][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[25][0] * xScale, DoorFrY[25][0] * yScale, DoorFrX[25][1] * xScale,
                                DoorFrY[25][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[25][1] * xScale, DoorFrY[25][1] * yScale, DoorFrX[25][2] * xScale,
                                DoorFrY[25][2] * yScale));
                    }
                }
                if (Wall[15] > 0 && wallCheck(15)) {
                    gOff.draw(new Line2D.Double(MainWin[0] * xScale, DunFr[4][1] * yScale, DunFr[4][0] * xScale, DunFr[4][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[4][0] * xScale, DunFr[4][1] * yScale, DunFr[4][0] * xScale, DunFr[4][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[4][0] * xScale, DunFr[4][3] * yScale, MainWin[0] * xScale, DunFr[4][3] * yScale));
                    if (Wall[15] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[6][3] * xScale, DoorFrY[6][3] * yScale, DoorFrX[6][0] * xScale,
                                DoorFrY[6][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[6][0] * xScale, DoorFrY[6][0] * yScale, DoorFrX[6][1] * xScale,
                                DoorFrY[6][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[6][1] * xScale, DoorFrY[6][1] * yScale, DoorFrX[6][2] * xScale,
                                DoorFrY[6][2] * yScale));
                    }
                }
                if (Wall[16] > 0 && wallCheck(16)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(DunFr[4][0] * xScale, DunFr[4][1] * yScale, DunFr[4][4] * xScale,
                            DunFr[4][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Rectangle2D.Double(DunFr[4][0] * xScale, DunFr[4][1] * yScale, DunFr[4][4] * xScale,
                            DunFr[4][5] * yScale));
                    if (Wall[16] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[7][3] * xScale, DoorFrY[7][3] * yScale, DoorFrX[7][0] * xScale,
                                DoorFrY[7][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[7][0] * xScale, DoorFrY[7][0] * yScale, DoorFrX[7][1] * xScale,
                                DoorFrY[7][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[7][1] * xScale, DoorFrY[7][1] * yScale, DoorFrX[7][2] * xScale,
                                DoorFrY[7][2] * yScale));
                    }
                }
                // Space 7 shapes appear only when wallCheck(16) passes and Wall[6] and Wall[8] are
                // both 0. Otherwise a Space value of 1 blacks out the gap instead.
                if (Space[7] > 0) {
                    if (wallCheck(16) && Wall[6] == 0 && Wall[8] == 0) {
                        if (Space[7] == 2 || Space[7] == 3) {
                            polyAry = polyValueSet(RoofFrX[6], xScale);
                            polyAry2 = polyValueSet(RoofFrY[6], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 5));
                        }
                        if (Space[7] == 2 || Space[7] == 4) {
                            polyAry = polyValueSet(GroundFrX[6], xScale);
                            polyAry2 = polyValueSet(GroundFrY[6], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 5));
                        }
                        if (Space[7] == 5) {
                            polyAry = polyValueSet(RoofFrX[6], xScale);
                            polyAry2 = polyValueSet(RoofFrY[6], yScale);
                            gOff.draw(new Polygon(polyAry, polyAry2, 5));
                        } else if (Space[7] == 6) {
                            polyAry = polyValueSet(GroundFrX[6], xScale);
                            polyAry2 = polyValueSet(GroundFrY[6], yScale);
                            gOff.draw(new Polygon(polyAry, polyAry2, 5));
                        }
                    } else if (Space[7] == 1 && spaceCheck(7)) {
                        gOff.setColor(Color.black);
                        // The dark fill starts strokeWThin left of the window edge and stops the
                        // same distance short of DunFr[2][0], so the wall line at that edge stays
                        // visible.
                        gOff.fill(new Rectangle2D.Double((MainWin[0] - strokeWThin) * xScale, DunFr[2][1] * yScale,
                                (DunFr[2][0] - MainWin[0]) * xScale, DunFr[2][5] * yScale));
                        gOff.setColor(Color.white);
                    }
                }
                if (Wall[17] > 0 && wallCheck(17)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(DunFr[5][0] * xScale, DunFr[5][1] * yScale, DunFr[5][4] * xScale,
                            DunFr[5][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Rectangle2D.Double(DunFr[5][0] * xScale, DunFr[5][1] * yScale, DunFr[5][4] * xScale,
                            DunFr[5][5] * yScale));
                    if (Wall[17] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[8][3] * xScale, DoorFrY[8][3] * yScale, DoorFrX[8][0] * xScale,
                                DoorFrY[8][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[8][0] * xScale, DoorFrY[8][0] * yScale, DoorFrX[8][1] * xScale,
                                DoorFrY[8][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[8][1] * xScale, DoorFrY[8][1] * yScale, DoorFrX[8][2] * xScale,
                                DoorFrY[8][2] * yScale));
                    }
                }
                if (Space[9] > 0) {
                    if (wallCheck(17) && Wall[7] == 0 && Wall[9] == 0) {
                        if (Space[9] == 2 || Space[9] == 3) {
                            polyAry = polyValueSet(RoofFrX[7], xScale);
                            polyAry2 = polyValueSet(RoofFrY[7], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 5));
                        }
                        if (Space[9] == 2 || Space[9] == 4) {
                            polyAry = polyValueSet(GroundFrX[7], xScale);
                            polyAry2 = polyValueSet(GroundFrY[7], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 5));
                        }
                        if (Space[9] == 5) {
                            polyAry = polyValueSet(RoofFrX[7], xScale);
                            polyAry2 = polyValueSet(RoofFrY[7], yScale);
                            gOff.draw(new Polygon(polyAry, polyAry2, 5));
                        } else if (Space[9] == 6) {
                            polyAry = polyValueSet(GroundFrX[7], xScale);
                            polyAry2 = polyValueSet(GroundFrY[7], yScale);
                            gOff.draw(new Polygon(polyAry, polyAry2, 5));
                        }
                    } else if (Space[9] == 1 && spaceCheck(9)) {
                        gOff.setColor(Color.black);
                        gOff.fill(new Rectangle2D.Double((DunFr[2][2] + strokeWThin) * xScale, DunFr[2][1] * yScale,
                                (MainWin[2] - DunFr[2][2]) * xScale, DunFr[2][5] * yScale));
                        gOff.setColor(Color.white);
                    }
                }
                if (Wall[10] > 0 && wallCheck(10)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(DunFr[2][0] * xScale, DunFr[2][1] * yScale, DunFr[2][4] * xScale,
                            DunFr[2][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Rectangle2D.Double(DunFr[2][0] * xScale, DunFr[2][1] * yScale, DunFr[2][4] * xScale,
                            DunFr[2][5] * yScale));
                    if (Wall[10] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[2][3] * xScale, DoorFrY[2][3] * yScale, DoorFrX[2][0] * xScale,
                                DoorFrY[2][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[2][0] * xScale, DoorFrY[2][0] * yScale, DoorFrX[2][1] * xScale,
                                DoorFrY[2][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[2][1] * xScale, DoorFrY[2][1] * yScale, DoorFrX[2][2] * xScale,
                                DoorFrY[2][2] * yScale));
                    }
                }
                if (Space[8] > 0) {
                    if (wallCheck(10)) {
                        if (Space[8] == 2 || Space[8] == 3) {
                            polyAry = polyValueSet(RoofFrX[2], xScale);
                            polyAry2 = polyValueSet(RoofFrY[2], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 5));
                        }
                        if (Space[8] == 2 || Space[8] == 4) {
                            polyAry = polyValueSet(GroundFrX[2], xScale);
                            polyAry2 = polyValueSet(GroundFrY[2], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 5));
                        }
                        if (Space[8] == 5) {
                            polyAry = polyValueSet(RoofFrX[2], xScale);
                            polyAry2 = polyValueSet(RoofFrY[2], yScale);
                            gOff.draw(new Polygon(polyAry, polyAry2, 5));
                        } else if (Space[8] == 6) {
                            polyAry = polyValueSet(GroundFrX[2], xScale);
                            polyAry2 = polyValueSet(GroundFrY[2], yScale);
                            gOff.draw(new Polygon(polyAry, polyAry2, 5));
                        }
                    } else if (Space[8] == 1 && spaceCheck(8)) {
                        gOff.setColor(Color.black);
                        // Inset by strokeWThin on both sides so the wall outline around the dark
                        // block stays visible.
                        gOff.fill(new Rectangle2D.Double((DunFr[1][0] + strokeWThin) * xScale, DunFr[1][1] * yScale,
                                (DunFr[1][4] - strokeWThin * 2.0F) * xScale, DunFr[1][5] * yScale));
                        gOff.setColor(Color.white);
                    }
                }
                if (Wall[18] > 0 && wallCheck(18)) {
                    gOff.draw(new Line2D.Double(MainWin[2] * xScale, DunFr[5][1] * yScale, DunFr[5][2] * xScale, DunFr[5][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[5][2] * xScale, DunFr[5][1] * yScale, DunFr[5][2] * xScale, DunFr[5][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[5][2] * xScale, DunFr[5][3] * yScale, MainWin[2] * xScale, DunFr[5][3] * yScale));
                    if (Wall[18] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[9][3] * xScale, DoorFrY[9][3] * yScale, DoorFrX[9][0] * xScale,
                                DoorFrY[9][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[9][0] * xScale, DoorFrY[9][0] * yScale, DoorFrX[9][1] * xScale,
                                DoorFrY[9][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[9][1] * xScale, DoorFrY[9][1] * yScale, DoorFrX[9][2] * xScale,
                                DoorFrY[9][2] * yScale));
                    }
                }
                if (Wall[11] > 0 && wallCheck(11)) {
                    // This outer wall runs from a corner of the view frame to the nearer dungeon
                    // frame; its door draws only two of the three door lines.
                    gOff.draw(new Line2D.Double(ViewFr[1][0] * xScale, ViewFr[1][1] * yScale, DunFr[4][0] * xScale, DunFr[4][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[4][0] * xScale, DunFr[4][1] * yScale, DunFr[4][0] * xScale, DunFr[4][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[4][0] * xScale, DunFr[4][3] * yScale, ViewFr[1][0] * xScale, ViewFr[1][3] * yScale));
                    if (Wall[11] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[22][0] * xScale, DoorFrY[22][0] * yScale, DoorFrX[22][1] * xScale,
                                DoorFrY[22][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[22][1] * xScale, DoorFrY[22][1] * yScale, DoorFrX[22][2] * xScale,
                                DoorFrY[22][2] * yScale));
                    }
                }
                if (Wall[12] > 0 && wallCheck(12)) {
                    polyAry[0] = (int) (DunFr[1][0] * xScale);
                    polyAry[1] = (int) (DunFr[2][0] * xScale);
                    polyAry2[0] = (int) (DunFr[1][1] * yScale);
                    polyAry2[1] = (int) (DunFr[2][1] * yScale);
                    polyAry2[2] = (int) (DunFr[2][3] * yScale);
                    polyAry2[3] = (int) (DunFr[1][3] * yScale);
                    polyAry[2] = polyAry[1];
                    polyAry[3] = polyAry[0];
                    polyAry[4] = polyAry[0];
                    polyAry2[4] = polyAry2[0];
                    gOff.setColor(Color.black);
                    gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    gOff.setColor(Color.white);
                    gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    if (Wall[12] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[18][3] * xScale, DoorFrY[18][3] * yScale, DoorFrX[18][0] * xScale,
                                DoorFrY[18][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[18][0] * xScale, DoorFrY[18][0] * yScale, DoorFrX[18][1] * xScale,
                                DoorFrY[18][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[18][1] * xScale, DoorFrY[18][1] * yScale, DoorFrX[18][2] * xScale,
                                DoorFrY[18][2] * yScale));
                    }
                }
                if (Wall[13] > 0 && wallCheck(13)) {
                    polyAry[0] = (int) (DunFr[2][2] * xScale);
                    polyAry[1] = (int) (DunFr[1][2] * xScale);
                    polyAry2[0] = (int) (DunFr[2][1] * yScale);
                    polyAry2[1] = (int) (DunFr[1][1] * yScale);
                    polyAry2[2] = (int) (DunFr[1][3] * yScale);
                    polyAry2[3] = (int) (DunFr[2][3] * yScale);
                    polyAry[2] = polyAry[1];
                    polyAry[3] = polyAry[0];
                    polyAry[4] = polyAry[0];
                    polyAry2[4] = polyAry2[0];
                    gOff.setColor(Color.black);
                    gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    gOff.setColor(Color.white);
                    gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    if (Wall[13] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[19][3] * xScale, DoorFrY[19][3] * yScale, DoorFrX[19][0] * xScale,
                                DoorFrY[19][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[19][0] * xScale, DoorFrY[19][0] * yScale, DoorFrX[19][1] * xScale,
                                DoorFrY[19][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[19][1] * xScale, DoorFrY[19][1] * yScale, DoorFrX[19][2] * xScale,
                                DoorFrY[19][2] * yScale));
                    }
                }
                if (Wall[14] > 0 && wallCheck(14)) {
                    gOff.draw(new Line2D.Double(ViewFr[1][2] * xScale, ViewFr[1][1] * yScale, DunFr[5][2] * xScale, DunFr[5][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[5][2] * xScale, DunFr[5][1] * yScale, DunFr[5][2] * xScale, DunFr[5][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[5][2] * xScale, DunFr[5][3] * yScale, ViewFr[1][2] * xScale, ViewFr[1][3] * yScale));
                    if (Wall[14] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[23][3] * xScale, DoorFrY[23][3] * yScale, DoorFrX[23][0] * xScale,
                                DoorFrY[23][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[23][0] * xScale, DoorFrY[23][0] * yScale, DoorFrX[23][1] * xScale,
                                DoorFrY[23][1] * yScale));
                    }
                }
                // Fills from the window's left edge to the frame so anything behind it is hidden,
                // then outlines three sides; the side on the window edge stays open.
                if (Wall[8] > 0 && wallCheck(8)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(MainWin[0] * xScale, DunFr[1][1] * yScale, (DunFr[1][0] - MainWin[0]) * xScale,
                            DunFr[1][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Line2D.Double(MainWin[0] * xScale, DunFr[1][1] * yScale, DunFr[1][0] * xScale, DunFr[1][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[1][0] * xScale, DunFr[1][1] * yScale, DunFr[1][0] * xScale, DunFr[1][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[1][0] * xScale, DunFr[1][3] * yScale, MainWin[0] * xScale, DunFr[1][3] * yScale));
                    if (Wall[8] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[4][0] * xScale, DoorFrY[4][0] * yScale, DoorFrX[4][1] * xScale,
                                DoorFrY[4][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[4][1] * xScale, DoorFrY[4][1] * yScale, DoorFrX[4][2] * xScale,
                                DoorFrY[4][2] * yScale));
                    }
                }
                if (Space[3] > 0) {
                    if (wallCheck(8) && Wall[1] == 0 && Wall[3] == 0) {
                        if (Space[3] == 2 || Space[3] == 3) {
                            polyAry = polyValueSet(RoofFrX[4], xScale);
                            polyAry2 = polyValueSet(RoofFrY[4], yScale);
                            // These near roof and floor rows are filled as four-point shapes, not
                            // five.
                            gOff.fill(new Polygon(polyAry, polyAry2, 4));
                        }
                        if (Space[3] == 2 || Space[3] == 4) {
                            polyAry = polyValueSet(GroundFrX[4], xScale);
                            polyAry2 = polyValueSet(GroundFrY[4], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 4));
                        }
                        if (Space[3] == 5) {
                            gOff.draw(new Line2D.Double(RoofFrX[4][0] * xScale, RoofFrY[4][0] * yScale, RoofFrX[4][1] * xScale,
                                    RoofFrY[4][1] * yScale));
                            gOff.draw(new Line2D.Double(RoofFrX[4][1] * xScale, RoofFrY[4][1] * yScale, RoofFrX[4][2] * xScale,
                                    RoofFrY[4][2] * yScale));
                            gOff.draw(new Line2D.Double(RoofFrX[4][2] * xScale, RoofFrY[4][2] * yScale, RoofFrX[4][3] * xScale,
                                    RoofFrY[4][3] * yScale));
                        } else if (Space[3] == 6) {
                            gOff.draw(new Line2D.Double(GroundFrX[4][0] * xScale, GroundFrY[4][0] * yScale, GroundFrX[4][1] * xScale,
                                    GroundFrY[4][1] * yScale));
                            gOff.draw(new Line2D.Double(GroundFrX[4][1] * xScale, GroundFrY[4][1] * yScale, GroundFrX[4][2] * xScale,
                                    GroundFrY[4][2] * yScale));
                            gOff.draw(new Line2D.Double(GroundFrX[4][2] * xScale, GroundFrY[4][2] * yScale, GroundFrX[4][3] * xScale,
                                    GroundFrY[4][3] * yScale));
                        }
                    } else if (Space[3] == 1 && spaceCheck(3)) {
                        gOff.setColor(Color.black);
                        gOff.fill(new Rectangle2D.Double((MainWin[0] - strokeWThin) * xScale, DunFr[1][1] * yScale,
                                (DunFr[1][0] - MainWin[0]) * xScale, DunFr[1][5] * yScale));
                        gOff.setColor(Color.white);
                    }
                }
                if (Wall[9] > 0 && wallCheck(9)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(DunFr[1][2] * xScale, DunFr[1][1] * yScale, (MainWin[2] - DunFr[1][2]) * xScale,
                            DunFr[1][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Line2D.Double(MainWin[2] * xScale, DunFr[1][1] * yScale, DunFr[1][2] * xScale, DunFr[1][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[1][2] * xScale, DunFr[1][1] * yScale, DunFr[1][2] * xScale, DunFr[1][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[1][2] * xScale, DunFr[1][3] * yScale, MainWin[2] * xScale, DunFr[1][3] * yScale));
                    if (Wall[9] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[5][3] * xScale, DoorFrY[5][3] * yScale, DoorFrX[5][0] * xScale,
                                DoorFrY[5][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[5][0] * xScale, DoorFrY[5][0] * yScale, DoorFrX[5][1] * xScale,
                                DoorFrY[5][1] * yScale));
                    }
                }
                if (Space[5] > 0) {
                    if (wallCheck(9) && Wall[2] == 0 && Wall[4] == 0) {
                        if (Space[5] == 2 || Space[5] == 3) {
                            polyAry = polyValueSet(RoofFrX[5], xScale);
                            polyAry2 = polyValueSet(RoofFrY[5], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 4));
                        }
                        if (Space[5] == 2 || Space[5] == 4) {
                            polyAry = polyValueSet(GroundFrX[5], xScale);
                            polyAry2 = polyValueSet(GroundFrY[5], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 4));
                        }
                        if (Space[5] == 5) {
                            gOff.draw(new Line2D.Double(RoofFrX[5][1] * xScale, RoofFrY[5][1] * yScale, RoofFrX[5][0] * xScale,
                                    RoofFrY[5][0] * yScale));
                            gOff.draw(new Line2D.Double(RoofFrX[5][0] * xScale, RoofFrY[5][0] * yScale, RoofFrX[5][3] * xScale,
                                    RoofFrY[5][3] * yScale));
                            gOff.draw(new Line2D.Double(RoofFrX[5][3] * xScale, RoofFrY[5][3] * yScale, RoofFrX[5][2] * xScale,
                                    RoofFrY[5][2] * yScale));
                        } else if (Space[5] == 6) {
                            gOff.draw(new Line2D.Double(GroundFrX[5][1] * xScale, GroundFrY[5][1] * yScale, GroundFrX[5][0] * xScale,
                                    GroundFrY[5][0] * yScale));
                            gOff.draw(new Line2D.Double(GroundFrX[5][0] * xScale, GroundFrY[5][0] * yScale, GroundFrX[5][3] * xScale,
                                    GroundFrY[5][3] * yScale));
                            gOff.draw(new Line2D.Double(GroundFrX[5][3] * xScale, GroundFrY[5][3] * yScale, GroundFrX[5][2] * xScale,
                                    GroundFrY[5][2] * yScale));
                        }
                    } else if (Space[5] == 1 && spaceCheck(5)) {
                        gOff.setColor(Color.black);
                        gOff.fill(new Rectangle2D.Double((DunFr[1][2] + strokeWThin) * xScale, DunFr[1][1] * yScale,
                                (MainWin[2] - DunFr[1][2]) * xScale, DunFr[1][5] * yScale));
                        gOff.setColor(Color.white);
                    }
                }
                if (Wall[5] > 0 && wallCheck(5)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(DunFr[1][0] * xScale, DunFr[1][1] * yScale, DunFr[1][4] * xScale,
                            DunFr[1][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Rectangle2D.Double(DunFr[1][0] * xScale, DunFr[1][1] * yScale, DunFr[1][4] * xScale,
                            DunFr[1][5] * yScale));
                    if (Wall[5] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[1][3] * xScale, DoorFrY[1][3] * yScale, DoorFrX[1][0] * xScale,
                                DoorFrY[1][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[1][0] * xScale, DoorFrY[1][0] * yScale, DoorFrX[1][1] * xScale,
                                DoorFrY[1][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[1][1] * xScale, DoorFrY[1][1] * yScale, DoorFrX[1][2] * xScale,
                                DoorFrY[1][2] * yScale));
                    }
                }
                if (Space[4] > 0) {
                    if (wallCheck(5)) {
                        if (Space[4] == 2 || Space[4] == 3) {
                            polyAry = polyValueSet(RoofFrX[1], xScale);
                            polyAry2 = polyValueSet(RoofFrY[1], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 5));
                        }
                        if (Space[4] == 2 || Space[4] == 4) {
                            polyAry = polyValueSet(GroundFrX[1], xScale);
                            polyAry2 = polyValueSet(GroundFrY[1], yScale);
                            gOff.fill(new Polygon(polyAry, polyAry2, 5));
                        }
                        if (Space[4] == 5) {
                            polyAry = polyValueSet(RoofFrX[1], xScale);
                            polyAry2 = polyValueSet(RoofFrY[1], yScale);
                            gOff.draw(new Polygon(polyAry, polyAry2, 5));
                        } else if (Space[4] == 6) {
                            polyAry = polyValueSet(GroundFrX[1], xScale);
                            polyAry2 = polyValueSet(GroundFrY[1], yScale);
                            gOff.draw(new Polygon(polyAry, polyAry2, 5));
                        }
                    } else if (Space[4] == 1 && spaceCheck(4)) {
                        gOff.setColor(Color.black);
                        gOff.fill(new Rectangle2D.Double((DunFr[0][0] + strokeWThin) * xScale, DunFr[0][1] * yScale,
                                (DunFr[0][4] - strokeWThin * 2.0F) * xScale, DunFr[0][5] * yScale));
                        gOff.setColor(Color.white);
                    }
                }
                if (Wall[6] > 0 && wallCheck(6)) {
                    polyAry[0] = (int) (DunFr[0][0] * xScale);
                    polyAry[1] = (int) (DunFr[1][0] * xScale);
                    polyAry2[0] = (int) (DunFr[0][1] * yScale);
                    polyAry2[1] = (int) (DunFr[1][1] * yScale);
                    polyAry2[2] = (int) (DunFr[1][3] * yScale);
                    polyAry2[3] = (int) (DunFr[0][3] * yScale);
                    polyAry[2] = polyAry[1];
                    polyAry[3] = polyAry[0];
                    polyAry[4] = polyAry[0];
                    polyAry2[4] = polyAry2[0];
                    gOff.setColor(Color.black);
                    gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    gOff.setColor(Color.white);
                    gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    if (Wall[6] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[16][3] * xScale, DoorFrY[16][3] * yScale, DoorFrX[16][0] * xScale,
                                DoorFrY[16][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[16][0] * xScale, DoorFrY[16][0] * yScale, DoorFrX[16][1] * xScale,
                                DoorFrY[16][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[16][1] * xScale, DoorFrY[16][1] * yScale, DoorFrX[16][2] * xScale,
                                DoorFrY[16][2] * yScale));
                    }
                }
                if (Wall[7] > 0 && wallCheck(7)) {
                    polyAry[0] = (int) (DunFr[1][2] * xScale);
                    polyAry[1] = (int) (DunFr[0][2] * xScale);
                    polyAry2[0] = (int) (DunFr[1][1] * yScale);
                    polyAry2[1] = (int) (DunFr[0][1] * yScale);
                    polyAry2[2] = (int) (DunFr[0][3] * yScale);
                    polyAry2[3] = (int) (DunFr[1][3] * yScale);
                    polyAry[2] = polyAry[1];
                    polyAry[3] = polyAry[0];
                    polyAry[4] = polyAry[0];
                    polyAry2[4] = polyAry2[0];
                    gOff.setColor(Color.black);
                    gOff.fill(new Polygon(polyAry, polyAry2, 5));
                    gOff.setColor(Color.white);
                    gOff.draw(new Polygon(polyAry, polyAry2, 5));
                    if (Wall[7] == 2) {
                        gOff.draw(new Line2D.Double(DoorFrX[17][3] * xScale, DoorFrY[17][3] * yScale, DoorFrX[17][0] * xScale,
                                DoorFrY[17][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[17][0] * xScale, DoorFrY[17][0] * yScale, DoorFrX[17][1] * xScale,
                                DoorFrY[17][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[17][1] * xScale, DoorFrY[17][1] * yScale, DoorFrX[17][2] * xScale,
                                DoorFrY[17][2] * yScale));
                    }
                }
                if (Wall[3] > 0 && wallCheck(3)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(MainWin[0] * xScale, DunFr[0][1] * yScale, (DunFr[0][0] - MainWin[0]) * xScale,
                            DunFr[0][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Line2D.Double(MainWin[0] * xScale, DunFr[0][1] * yScale, DunFr[0][0] * xScale, DunFr[0][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[0][0] * xScale, DunFr[0][1] * yScale, DunFr[0][0] * xScale, DunFr[0][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[0][0] * xScale, DunFr[0][3] * yScale, MainWin[0] * xScale, DunFr[0][3] * yScale));
                }
                if (Space[1] == 1 && spaceCheck(1)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double((MainWin[0] - strokeWThin) * xScale, DunFr[0][1] * yScale,
                            (DunFr[0][0] - MainWin[0]) * xScale, DunFr[0][5] * yScale));
                    gOff.setColor(Color.white);
                }
                if (Wall[0] > 0 && wallCheck(0)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(DunFr[0][0] * xScale, DunFr[0][1] * yScale, DunFr[0][4] * xScale,
                            DunFr[0][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Rectangle2D.Double(DunFr[0][0] * xScale, DunFr[0][1] * yScale, DunFr[0][4] * xScale,
                            DunFr[0][5] * yScale));
                    // Value 4 draws the door in grey and shortens its upright sides by
                    // strokeWThin; white is restored afterwards.
                    if (Wall[0] == 2 || Wall[0] == 4) {
                        double doorOffset;
                        if (Wall[0] == 4) {
                            gOff.setColor(new Color(100, 100, 100));
                            doorOffset = strokeWThin;
                        } else {
                            doorOffset = 0.0;
                        }
                        gOff.draw(new Line2D.Double(DoorFrX[0][3] * xScale, (DoorFrY[0][3] - doorOffset) * yScale, DoorFrX[0][0] * xScale,
                                DoorFrY[0][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[0][0] * xScale, DoorFrY[0][0] * yScale, DoorFrX[0][1] * xScale,
                                DoorFrY[0][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[0][1] * xScale, DoorFrY[0][1] * yScale, DoorFrX[0][2] * xScale,
                                (DoorFrY[0][2] - doorOffset) * yScale));
                        if (Wall[0] == 4) {
                            gOff.setColor(Color.white);
                        }
                    }
                }
                // Space[0] shapes are drawn after the Wall[0] face, so they lie over it.
                if (Space[0] > 1 && wallCheck(0)) {
                    if (Space[0] == 2 || Space[0] == 3) {
                        int[] spacePx = polyValueSet(RoofFrX[0], xScale);
                        int[] spacePy = polyValueSet(RoofFrY[0], yScale);
                        gOff.fill(new Polygon(spacePx, spacePy, 4));
                    }
                    if (Space[0] == 2 || Space[0] == 4) {
                        int[] spacePx = polyValueSet(GroundFrX[0], xScale);
                        int[] spacePy = polyValueSet(GroundFrY[0], yScale);
                        gOff.fill(new Polygon(spacePx, spacePy, 4));
                    }
                    if (Space[0] == 5) {
                        gOff.draw(new Line2D.Double(RoofFrX[0][0] * xScale, RoofFrY[0][0] * yScale, RoofFrX[0][3] * xScale,
                                RoofFrY[0][3] * yScale));
                        gOff.draw(new Line2D.Double(RoofFrX[0][3] * xScale, RoofFrY[0][3] * yScale, RoofFrX[0][2] * xScale,
                                RoofFrY[0][2] * yScale));
                        gOff.draw(new Line2D.Double(RoofFrX[0][2] * xScale, RoofFrY[0][2] * yScale, RoofFrX[0][1] * xScale,
                                RoofFrY[0][1] * yScale));
                    } else if (Space[0] == 6) {
                        gOff.draw(new Line2D.Double(GroundFrX[0][3] * xScale, GroundFrY[0][3] * yScale, GroundFrX[0][0] * xScale,
                                GroundFrY[0][0] * yScale));
                        gOff.draw(new Line2D.Double(GroundFrX[0][0] * xScale, GroundFrY[0][0] * yScale, GroundFrX[0][1] * xScale,
                                GroundFrY[0][1] * yScale));
                        gOff.draw(new Line2D.Double(GroundFrX[0][1] * xScale, GroundFrY[0][1] * yScale, GroundFrX[0][2] * xScale,
                                GroundFrY[0][2] * yScale));
                    }
                }
                if (Wall[4] > 0 && wallCheck(4)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(DunFr[0][2] * xScale, DunFr[0][1] * yScale, (MainWin[2] - DunFr[0][2]) * xScale,
                            DunFr[0][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Line2D.Double(MainWin[2] * xScale, DunFr[0][1] * yScale, DunFr[0][2] * xScale, DunFr[0][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[0][2] * xScale, DunFr[0][1] * yScale, DunFr[0][2] * xScale, DunFr[0][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[0][2] * xScale, DunFr[0][3] * yScale, MainWin[2] * xScale, DunFr[0][3] * yScale));
                }
                if (Space[2] == 1 && spaceCheck(2)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double((DunFr[0][2] + strokeWThin) * xScale, DunFr[0][1] * yScale,
                            (MainWin[2] - DunFr[0][2]) * xScale, DunFr[0][5] * yScale));
                    gOff.setColor(Color.white);
                }
                if (Wall[1] > 0 && wallCheck(1)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(MainWin[0] * xScale, DunFr[0][1] * yScale, (DunFr[0][0] - MainWin[0]) * xScale,
                            DunFr[0][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Line2D.Double(ViewFr[0][0] * xScale, ViewFr[0][1] * yScale, DunFr[0][0] * xScale, DunFr[0][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[0][0] * xScale, DunFr[0][1] * yScale, DunFr[0][0] * xScale, DunFr[0][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[0][0] * xScale, DunFr[0][3] * yScale, ViewFr[0][0] * xScale, ViewFr[0][3] * yScale));
                    if (Wall[1] == 2 || Wall[1] == 4) {
                        double doorOffset;
                        if (Wall[1] == 4) {
                            gOff.setColor(new Color(100, 100, 100));
                            doorOffset = strokeWThin;
                        } else {
                            doorOffset = 0.0;
                        }
                        gOff.draw(new Line2D.Double(DoorFrX[14][0] * xScale, DoorFrY[14][0] * yScale, DoorFrX[14][1] * xScale,
                                DoorFrY[14][1] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[14][1] * xScale, DoorFrY[14][1] * yScale, DoorFrX[14][2] * xScale,
                                (DoorFrY[14][2] - doorOffset) * yScale));
                        if (Wall[1] == 4) {
                            gOff.setColor(Color.white);
                        }
                    }
                }
                if (Wall[2] > 0 && wallCheck(2)) {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(DunFr[0][2] * xScale, DunFr[0][1] * yScale, (MainWin[2] - DunFr[0][2]) * xScale,
                            DunFr[0][5] * yScale));
                    gOff.setColor(Color.white);
                    gOff.draw(new Line2D.Double(ViewFr[0][2] * xScale, ViewFr[0][1] * yScale, DunFr[0][2] * xScale, DunFr[0][1] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[0][2] * xScale, DunFr[0][1] * yScale, DunFr[0][2] * xScale, DunFr[0][3] * yScale));
                    gOff.draw(new Line2D.Double(DunFr[0][2] * xScale, DunFr[0][3] * yScale, ViewFr[0][2] * xScale, ViewFr[0][3] * yScale));
                    if (Wall[2] == 2 || Wall[2] == 4) {
                        double doorOffset;
                        if (Wall[2] == 4) {
                            gOff.setColor(new Color(100, 100, 100));
                            doorOffset = strokeWThin;
                        } else {
                            doorOffset = 0.0;
                        }
                        gOff.draw(new Line2D.Double(DoorFrX[15][3] * xScale, (DoorFrY[15][3] - doorOffset) * yScale, DoorFrX[15][0] * xScale,
                                DoorFrY[15][0] * yScale));
                        gOff.draw(new Line2D.Double(DoorFrX[15][0] * xScale, DoorFrY[15][0] * yScale, DoorFrX[15][1] * xScale,
                                DoorFrY[15][1] * yScale));
                        if (Wall[2] == 4) {
                            gOff.setColor(Color.white);
                        }
                    }
                }
            }
        }
        //背景枠の表示
        double frameWidth = (DunFr[1][0] - DunFr[0][0] + DunFr[0][3] - DunFr[1][3]) / 8.0;
        // "frame", "graphic" and "dungeon" mask everything outside the window. "map", "frameFull"
        // and "graphicFullFrame" draw a border near the panel edge instead. Any other mode, such
        // as "none" or "graphicFull", draws no border.
        if (!BgMode.equals("frame") && !BgMode.equals("graphic") && !BgMode.equals("dungeon")) {
            if (BgMode.equals("map") || BgMode.equals("frameFull") || BgMode.equals("graphicFullFrame")) {
                // The wide black stroke clears a band outside the white border so nothing drawn
                // earlier shows past it.
                gOff.setStroke(new BasicStroke(strokeW * (int) (frameWidth * 2.0)));
                gOff.setColor(Color.black);
                // The border is inset by 1/48 of the design width on each side, so it spans
                // MainWinWidth minus 1/24; with 300 that is 6.25 on each side and 287.5 across.
                gOff.draw(new Rectangle2D.Double(MainWinWidth / 48.0 * xScale - strokeW * frameWidth + 2.0, MainWin[1] * yScale - strokeW * frameWidth - 1.0,
                        (MainWinWidth - MainWinWidth / 24.0) * xScale + strokeW * (frameWidth * 2.0) - 4.0,
                        (MainWinHeight - MainWinHeight / 12.0) * yScale + strokeW * 2.0F + strokeW * (frameWidth * 2.0) - 2.0));
                gOff.setStroke(new BasicStroke(strokeW));
                gOff.setColor(Color.white);
                gOff.draw(new RoundRectangle2D.Double(MainWinWidth / 48.0 * xScale, MainWin[1] * yScale - strokeW,
                        (MainWinWidth - MainWinWidth / 24.0) * xScale,
                        (MainWinHeight - MainWinHeight / 12.0) * yScale + strokeW * 2.0F, strokeW * 3.0F, strokeW * 3.0F));
            }
        } else {
            //枠以外を黒にする
            gOff.setColor(Color.black);
            // Four black bands cover everything outside the window box, hiding background parts
            // drawn larger than the window.
            gOff.fill(new Rectangle2D.Double(0.0, 0.0, MainWin[0] * xScale, MainWinHeight * yScale));
            gOff.fill(new Rectangle2D.Double(MainWin[2] * xScale, 0.0, (MainWinWidth - MainWin[2]) * xScale, MainWinHeight * yScale));
            gOff.fill(new Rectangle2D.Double(0.0, 0.0, MainWinWidth * xScale, MainWin[1] * yScale));
            gOff.fill(new Rectangle2D.Double(0.0, MainWin[3] * yScale, MainWinWidth * xScale, (MainWinHeight - MainWin[3]) * yScale));
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.setColor(Color.white);
            // The border is drawn strokeW outside the window box so it does not cover the content.
            gOff.draw(new RoundRectangle2D.Double(MainWin[0] * xScale - strokeW, MainWin[1] * yScale - strokeW, MainWin[4] * xScale + strokeW * 2.0F,
                    MainWin[5] * yScale + strokeW * 2.0F, strokeW * 3.0F, strokeW * 3.0F));
        }
        //CGの表示
        if (ViewCg) {
            // ReadImage, CgView, CgX, CgY, CgXT, CgYT and MozaicImage are read with the same
            // index, so the others must be at least as long as ReadImage.
            int cgCount = ReadImage.length;
            for (int cgIndex = 0; cgIndex < cgCount; cgIndex++) {
                // CgX and CgY give the target width and height in design units; a negative value
                // hides the picture.
                if (ReadImage[cgIndex] != null && CgView[cgIndex] && CgX[cgIndex] >= 0 && CgY[cgIndex] >= 0) {
                    double imgX = ReadImage[cgIndex].getWidth();
                    double imgY = ReadImage[cgIndex].getHeight();
                    // The image is stretched to CgX by CgY. For a 200-pixel-wide image with CgX
                    // 100, dotX is 0.5, and CgXT 50 becomes a translation of 100 image pixels,
                    // which the scale turns back into 50 design units.
                    double dotX = CgX[cgIndex] / imgX;
                    double dotY = CgY[cgIndex] / imgY;
                    AffineTransform tAffine = new AffineTransform();
                    tAffine.setToScale(dotX * xScale, dotY * yScale);
                    tAffine.translate(CgXT[cgIndex] / dotX, CgYT[cgIndex] / dotY);
                    // A positive MozaicImage value passes the picture through mozaic with that
                    // value before drawing.
                    if (MozaicImage[cgIndex] > 0) {
                        gOff.drawImage(mozaic(ReadImage[cgIndex], MozaicImage[cgIndex]), tAffine, this);
                    } else {
                        gOff.drawImage(ReadImage[cgIndex], tAffine, this);
                    }
                }
            }
        }
        //場所名の表示
        if (!Location.equals("") && StatusPc < 0) {
            String text = Location;
            gOff.setColor(Color.white);
            int stringWidth = fontMetrics.stringWidth(text);
            // Centred in the window. Most panels share this box formula. textY is the baseline, so
            // the box starts 1.2 font heights above it, with two character widths of padding on
            // each side and 1.8 font heights for one line.
            double textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
            double textY = (MainWin[1] + 2.0) * yScale;
            double boxX = textX - charWidth * 2;
            double boxY = textY - height * 1.2;
            double boxW = stringWidth + charWidth * 2 * 2;
            double boxH = height * 1.8;
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            // The border is inset by strokeW inside the black box and uses strokeW for its corner
            // arcs.
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            gOff.drawString(text, (int) textX, (int) textY);
        }
        //現在位置の表示
        if (MapLocation.startsWith("on")) {
            int[] mapPx = new int[4];
            int[] mapPy = new int[4];
            double mapX = 24.0;
            double mapY = 260.0;
            double mapTerm = 11.0;
            double infoX = 250.0 * xScale;
            double infoY = 50.0 * yScale;
            int floorNum = LocationFloorMinMax[0] + LocationFloor;
            //地下がある場合は0階を飛ばす
            if (floorNum >= 0 && LocationFloorMinMax[0] < 0) {
                floorNum++;
            }
            gOff.setColor(Color.white);
            StringBuffer floorText = new StringBuffer("");
            if (floorNum < 0) {
                floorText.append("B");
                floorText.append(String.valueOf(floorNum * -1));
            } else {
                // The leading space takes the place of "B" so both kinds of label have the same
                // width.
                floorText.append(" ");
                floorText.append(String.valueOf(floorNum));
            }
            floorText.append("F");
            gOff.drawString(floorText.toString(), (int) infoX, (int) infoY);
            StringBuffer directionText = new StringBuffer("[");
            // Facing 0 to 3 reads north, east, south, west; any other value prints nothing.
            if (LocationDirection == 0) {
                directionText.append(Gm.DEFAULT_MESAGE.get("NORTH"));
                directionText.append("]");
            } else if (LocationDirection == 1) {
                directionText.append(Gm.DEFAULT_MESAGE.get("EAST"));
                directionText.append("]");
            } else if (LocationDirection == 2) {
                directionText.append(Gm.DEFAULT_MESAGE.get("SOUTH"));
                directionText.append("]");
            } else if (LocationDirection == 3) {
                directionText.append(Gm.DEFAULT_MESAGE.get("WEST"));
                directionText.append("]");
            } else {
                directionText = new StringBuffer("");
            }
            gOff.drawString(directionText.toString(), (int) infoX, (int) (infoY + labelHeight));
            // A negative LocationX hides both the coordinates and the map arrow.
            if (LocationX > -1) {
                StringBuffer eastLabel = new StringBuffer(Gm.DEFAULT_MESAGE.get("TO_EAST"));
                eastLabel.append(":");
                StringBuffer eastText = new StringBuffer(strLengthFitBack(eastLabel.toString(), 6));
                // Values under 10 get a leading space so the numbers right-align at two digits.
                if (LocationX < 10) {
                    eastText.append(" ");
                }
                eastText.append(String.valueOf(LocationX));
                gOff.drawString(eastText.toString(), (int) infoX, (int) (infoY + labelHeight * 2));
                StringBuffer northLabel = new StringBuffer(Gm.DEFAULT_MESAGE.get("TO_NORTH"));
                northLabel.append(":");
                StringBuffer northText = new StringBuffer(strLengthFitBack(northLabel.toString(), 6));
                if (LocationY < 10) {
                    northText.append(" ");
                }
                northText.append(String.valueOf(LocationY));
                gOff.drawString(northText.toString(), (int) infoX, (int) (infoY + labelHeight * 3));
            }
            //マップ上の向き矢印
            if (LocationX > -1 && MapLocation.equals("onTrue") && Gm.getValueBoolean("mapView")) {
                // Each facing draws a larger black triangle first and a smaller red one over it,
                // leaving a black outline. The mapX, mapY and mapTerm values must match the ones
                // used to draw the grid.
                if (LocationDirection == 0) {
                    gOff.setColor(Color.black);
                    mapPx[0] = (int) ((mapX + mapTerm * LocationX + 2.0) * xScale);
                    mapPx[1] = (int) ((mapX + mapTerm * LocationX + 6.0) * xScale);
                    mapPx[2] = (int) ((mapX + mapTerm * LocationX + 10.0) * xScale);
                    mapPx[3] = mapPx[0];
                    mapPy[0] = (int) ((mapY - mapTerm * LocationY - 1.0) * yScale);
                    mapPy[1] = (int) ((mapY - mapTerm * LocationY - 10.0) * yScale);
                    mapPy[2] = mapPy[0];
                    mapPy[3] = mapPy[0];
                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                    gOff.setColor(Color.red);
                    mapPx[0] = (int) ((mapX + mapTerm * LocationX + 3.0) * xScale);
                    mapPx[1] = (int) ((mapX + mapTerm * LocationX + 6.0) * xScale);
                    mapPx[2] = (int) ((mapX + mapTerm * LocationX + 9.0) * xScale);
                    mapPx[3] = mapPx[0];
                    mapPy[0] = (int) ((mapY - mapTerm * LocationY - 2.0) * yScale);
                    mapPy[1] = (int) ((mapY - mapTerm * LocationY - 9.0) * yScale);
                    mapPy[2] = mapPy[0];
                    mapPy[3] = mapPy[0];
                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                } else if (LocationDirection == 1) {
                    gOff.setColor(Color.black);
                    mapPx[0] = (int) ((mapX + mapTerm * LocationX + 2.0) * xScale);
                    mapPx[1] = (int) ((mapX + mapTerm * LocationX + 11.0) * xScale);
                    mapPx[2] = mapPx[0];
                    mapPx[3] = mapPx[0];
                    mapPy[0] = (int) ((mapY - mapTerm * LocationY - 10.0) * yScale);
                    mapPy[1] = (int) ((mapY - mapTerm * LocationY - 6.0) * yScale);
                    mapPy[2] = (int) ((mapY - mapTerm * LocationY - 2.0) * yScale);
                    mapPy[3] = mapPy[0];
                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                    gOff.setColor(Color.red);
                    mapPx[0] = (int) ((mapX + mapTerm * LocationX + 3.0) * xScale);
                    mapPx[1] = (int) ((mapX + mapTerm * LocationX + 10.0) * xScale);
                    mapPx[2] = mapPx[0];
                    mapPx[3] = mapPx[0];
                    mapPy[0] = (int) ((mapY - mapTerm * LocationY - 9.0) * yScale);
                    mapPy[1] = (int) ((mapY - mapTerm * LocationY - 6.0) * yScale);
                    mapPy[2] = (int) ((mapY - mapTerm * LocationY - 3.0) * yScale);
                    mapPy[3] = mapPy[0];
                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                } else if (LocationDirection == 2) {
                    gOff.setColor(Color.black);
                    mapPx[0] = (int) ((mapX + mapTerm * LocationX + 2.0) * xScale);
                    mapPx[1] = (int) ((mapX + mapTerm * LocationX + 6.0) * xScale);
                    mapPx[2] = (int) ((mapX + mapTerm * LocationX + 10.0) * xScale);
                    mapPx[3] = mapPx[0];
                    mapPy[0] = (int) ((mapY - mapTerm * LocationY - 10.0) * yScale);
                    mapPy[1] = (int) ((mapY - mapTerm * LocationY - 1.0) * yScale);
                    mapPy[2] = mapPy[0];
                    mapPy[3] = mapPy[0];
                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                    gOff.setColor(Color.red);
                    mapPx[0] = (int) ((mapX + mapTerm * LocationX + 3.0) * xScale);
                    mapPx[1] = (int) ((mapX + mapTerm * LocationX + 6.0) * xScale);
                    mapPx[2] = (int) ((mapX + mapTerm * LocationX + 9.0) * xScale);
                    mapPx[3] = mapPx[0];
                    mapPy[0] = (int) ((mapY - mapTerm * LocationY - 9.0) * yScale);
                    mapPy[1] = (int) ((mapY - mapTerm * LocationY - 2.0) * yScale);
                    mapPy[2] = mapPy[0];
                    mapPy[3] = mapPy[0];
                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                } else if (LocationDirection == 3) {
                    gOff.setColor(Color.black);
                    mapPx[0] = (int) ((mapX + mapTerm * LocationX + 1.0) * xScale);
                    mapPx[1] = (int) ((mapX + mapTerm * LocationX + 10.0) * xScale);
                    mapPx[2] = mapPx[1];
                    mapPx[3] = mapPx[0];
                    mapPy[0] = (int) ((mapY - mapTerm * LocationY - 6.0) * yScale);
                    mapPy[1] = (int) ((mapY - mapTerm * LocationY - 10.0) * yScale);
                    mapPy[2] = (int) ((mapY - mapTerm * LocationY - 2.0) * yScale);
                    mapPy[3] = mapPy[0];
                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                    gOff.setColor(Color.red);
                    mapPx[0] = (int) ((mapX + mapTerm * LocationX + 2.0) * xScale);
                    mapPx[1] = (int) ((mapX + mapTerm * LocationX + 9.0) * xScale);
                    mapPx[2] = mapPx[1];
                    mapPx[3] = mapPx[0];
                    mapPy[0] = (int) ((mapY - mapTerm * LocationY - 6.0) * yScale);
                    mapPy[1] = (int) ((mapY - mapTerm * LocationY - 9.0) * yScale);
                    mapPy[2] = (int) ((mapY - mapTerm * LocationY - 3.0) * yScale);
                    mapPy[3] = mapPy[0];
                    gOff.fill(new Polygon(mapPx, mapPy, 4));
                } else {
                    // A facing outside 0 to 3 shows a red dot in the cell instead of an arrow.
                    mapPx[0] = (int) (mapX + mapTerm * LocationX + 3.0);
                    mapPy[0] = (int) (mapY - mapTerm * LocationY - 9.0);
                    gOff.setColor(Color.red);
                    gOff.fill(new Ellipse2D.Double((mapPx[0] + 0.2) * xScale, (mapPy[0] + 0.4) * yScale, 6.0 * xScale, 6.0 * yScale));
                }
            }
        }
        // StrAryTmp must be non-null in this mode. Names go to three columns at x 85, 150 and 215
        // and three rows at y 100, 190 and 280. Count 1 uses the centre. Count 2 uses left and
        // right middle. Count 3 runs left top, centre middle, right bottom. Count 4 uses the
        // corners in left-top, left-bottom, right-top, right-bottom order, and count 5 adds the
        // centre. Count 6 fills both side columns top to bottom.
        if (Gm.DUNGEON.getValueStr("mode").equals("annihilate")) {
            gOff.setColor(Color.white);
            int count = StrAryTmp.length;
            for (int idx = 0; idx < count; idx++) {
                // Each name is centred by moving left half its length in characters, rounded up; a
                // 7-character name moves 4 character widths.
                int halfLen = (int) Math.ceil(strCount(StrAryTmp[idx]) / 2.0);
                if (idx == 0 && count == 1 || idx == 1 && count == 3 || idx == 4 && count == 5) {
                    gOff.drawString(StrAryTmp[idx], (int) (150.0 * xScale - charWidth * halfLen), (int) (190.0 * yScale));
                } else if (idx == 0 && count > 2) {
                    gOff.drawString(StrAryTmp[idx], (int) (85.0 * xScale - charWidth * halfLen), (int) (100.0 * yScale));
                } else if (idx == 0 && count == 2 || idx == 1 && count == 6) {
                    gOff.drawString(StrAryTmp[idx], (int) (85.0 * xScale - charWidth * halfLen), (int) (190.0 * yScale));
                } else if (idx == 1 && (count == 4 || count == 5) || idx == 2 && count == 6) {
                    gOff.drawString(StrAryTmp[idx], (int) (85.0 * xScale - charWidth * halfLen), (int) (280.0 * yScale));
                } else if (idx == 2 && (count == 4 || count == 5) || idx == 3 && count == 6) {
                    gOff.drawString(StrAryTmp[idx], (int) (215.0 * xScale - charWidth * halfLen), (int) (100.0 * yScale));
                } else if (idx == 1 && count == 2 || idx == 4 && count == 6) {
                    gOff.drawString(StrAryTmp[idx], (int) (215.0 * xScale - charWidth * halfLen), (int) (190.0 * yScale));
                } else if (idx == 2 && count == 3 || idx == 3 && (count == 4 || count == 5) || idx == 5 && count == 6) {
                    gOff.drawString(StrAryTmp[idx], (int) (215.0 * xScale - charWidth * halfLen), (int) (280.0 * yScale));
                }
            }
        }
        //キャラクタのステータス表示
        if (StatusPc >= 0) {
            gOff.setColor(Color.white);
            int statusOffset = 0;
            int col = 6;
            int top = 25;
            int pcNum;
            // In the training mode, StatusPc goes through Gm.getPcNum to give a character number;
            // elsewhere it is a slot in the active party.
            if (StatusSelectClassMode.equals("townTraining")) {
                pcNum = Gm.getPcNum(StatusPc);
            } else {
                pcNum = Gm.PARTY[Gm.getActiveParty()].getMember(StatusPc);
            }
            PcModel model = Gm.PC[pcNum];
            // The name sits at column col - 4, and the race and class line at col + 5 one line
            // below it.
            gOff.drawString(model.nameListStr2(), charWidth * (col - 4), (int) (top * yScale));
            StringBuffer raceText = new StringBuffer(Gm.RACE[model.getValue("race")]);
            raceText.append(" [");
            raceText.append(Gm.PC_CLASS[model.getValue("pcClass")]);
            raceText.append("]");
            gOff.drawString(raceText.toString(), charWidth * (col + 5), (int) (top * yScale + labelHeight + 1.0));
            StringBuffer hpValue = new StringBuffer(String.valueOf(model.getValue("hp")));
            hpValue.append(" / ");
            hpValue.append(String.valueOf(model.getValue("hpMax")));
            String hpStr = strLengthFit(hpValue.toString(), 20);
            StringBuffer hpText = new StringBuffer("HP");
            hpText.append(hpStr);
            gOff.drawString(hpText.toString(), charWidth * (col + 9), (int) (top * yScale + labelHeight * 2));
            int hpPlus = model.getValue("hpPlus");
            // With no HP modifier the state text stands alone. Otherwise it starts three columns
            // earlier, behind the signed modifier in parentheses.
            if (hpPlus == 0) {
                gOff.drawString(model.getState(), charWidth * (col + 34), (int) (top * yScale + labelHeight * 2));
            } else {
                StringBuffer plusText = new StringBuffer();
                if (hpPlus > 0) {
                    plusText.append("(+");
                    plusText.append(String.valueOf(hpPlus));
                    plusText.append(")");
                } else if (hpPlus < 0) {
                    plusText.append("(");
                    plusText.append(String.valueOf(hpPlus));
                    plusText.append(")");
                }
                String plusStr = strLengthFitBack(plusText.toString(), 9);
                StringBuffer stateText = new StringBuffer(plusStr);
                stateText.append(model.getState());
                gOff.drawString(stateText.toString(), charWidth * (col + 31), (int) (top * yScale + labelHeight * 2));
            }
            // ViewAbility switches between two pages: resistances, effects and combat values, or
            // abilities, money, spell points and items.
            if (ViewAbility) {
                int resistCol = 20;
                int resistRow = 4;
                StringBuffer resistHeader = new StringBuffer("[");
                resistHeader.append(Gm.DEFAULT_MESAGE.get("RESIST"));
                resistHeader.append("]");
                gOff.drawString(strLengthFit(resistHeader.toString(), 14), charWidth * resistCol, (int) (top * yScale + labelHeight * resistRow));
                // The first block reads resist indexes 0 to 8, named by decimal strings; the
                // second reads 10 to 14, named by the hex strings "a" to "e".
                for (int r = 0; r < 9; r++) {
                    StringBuffer resistLine = new StringBuffer(strLengthFit(Gm.getResistStr(String.valueOf(r)), 12));
                    resistLine.append(":");
                    if (model.getValueBoolean("resist", r)) {
                        resistLine.append("*");
                    } else {
                        resistLine.append("-");
                    }
                    gOff.drawString(resistLine.toString(), charWidth * resistCol, (int) (top * yScale + labelHeight * (resistRow + r + 1)));
                }
                int attrCol = 20;
                int attrRow = 15;
                StringBuffer attrHeader = new StringBuffer("[");
                attrHeader.append(Gm.DEFAULT_MESAGE.get("RESIST_ATTRIBUTE"));
                attrHeader.append("]");
                gOff.drawString(strLengthFit(attrHeader.toString(), 14), charWidth * attrCol, (int) (top * yScale + labelHeight * attrRow));
                int lineOffset = 1;
                for (int r = 10; r < 15; r++) {
                    StringBuffer attrLine = new StringBuffer(strLengthFit(Gm.getResistStr(Integer.toHexString(r)), 12));
                    attrLine.append(":");
                    if (model.getValueBoolean("resist", r)) {
                        attrLine.append("*");
                    } else {
                        attrLine.append("-");
                    }
                    gOff.drawString(attrLine.toString(), charWidth * attrCol, (int) (top * yScale + labelHeight * (attrRow + lineOffset)));
                    lineOffset++;
                }
                int effectCol = 37;
                int effectRow = 4;
                StringBuffer attackHeader = new StringBuffer("[");
                attackHeader.append(Gm.DEFAULT_MESAGE.get("ATTACK_EFFECT"));
                attackHeader.append("]");
                StringBuffer effectHeader = new StringBuffer(strLengthFit(attackHeader.toString(), 10));
                effectHeader.append(" [");
                effectHeader.append(Gm.DEFAULT_MESAGE.get("DEFENSE_EFFECT"));
                effectHeader.append("]");
                gOff.drawString(effectHeader.toString(), charWidth * effectCol, (int) (top * yScale + labelHeight * effectRow));
                // Monster kinds 0 to 14 are each named by one hex digit. The two marks are attack
                // first, then defense.
                for (int kind = 0; kind < 15; kind++) {
                    StringBuffer kindLine = new StringBuffer(strLengthFit(Gm.getMonsterKind(Integer.toHexString(kind)),
                            8));
                    kindLine.append(":");
                    if (model.getValueBoolean("attack", kind)) {
                        kindLine.append("*");
                    } else {
                        kindLine.append("-");
                    }
                    if (model.getValueBoolean("defense", kind)) {
                        kindLine.append(" *");
                    } else {
                        kindLine.append(" -");
                    }
                    gOff.drawString(kindLine.toString(), charWidth * effectCol, (int) (top * yScale + labelHeight * (effectRow + kind + 1)));
                }
                int dmgCol = 3;
                int dmgRow = 4;
                StringBuffer dmgHeader = new StringBuffer("[");
                dmgHeader.append(Gm.DEFAULT_MESAGE.get("DAMAGE"));
                dmgHeader.append("]");
                String dmgLabel = dmgHeader.toString();
                String dmgFormula = model.getValueStr("dmg");
                String dmgStr = Gm.replaceStr(dmgFormula, " ", "");
                //ダメージ式の能力値参照を略称に置き換える
                if (dmgStr.indexOf("pc") > -1) {
                    dmgStr = Gm.replaceStr(dmgStr, "pc\\.", "");
                    if (dmgStr.indexOf("abi") > -1) {
                        int abilityCount = Gm.ABILITY.length;
                        for (int a = 0; a < abilityCount; a++) {
                            StringBuffer pattern = new StringBuffer("abi\\[");
                            pattern.append(String.valueOf(a));
                            pattern.append("\\]");
                            dmgStr = Gm.replaceStr(dmgStr, pattern.toString(), Gm.ABILITY_ABBR[a]);
                        }
                    }
                }
                StringBuffer dmgText = new StringBuffer(dmgStr);
                int dmgPlus = model.getValue("dmgPlus");
                if (dmgPlus != 0) {
                    dmgText.append(" (");
                    if (dmgPlus > 0) {
                        dmgText.append("+");
                    }
                    dmgText.append(String.valueOf(dmgPlus));
                    dmgText.append(")");
                }
                String dmgValue = dmgText.toString();
                int dmgLen = strCount(dmgValue);
                // Over 54 characters the formula is shown as question marks. Between 16 and 54 the
                // label is shortened and the block moves up two rows to make room for the longer
                // line.
                if (dmgLen > 54) {
                    dmgValue = "??????";
                } else if (dmgLen > 15) {
                    dmgRow -= 2;
                    dmgLabel = "[DMG]";
                }
                gOff.drawString(dmgLabel, charWidth * dmgCol, (int) (top * yScale + labelHeight * dmgRow));
                gOff.drawString(dmgValue, charWidth * (dmgCol + 1), (int) (top * yScale + labelHeight * (dmgRow + 1)));
                int rangeFront = model.getValue("range", 0);
                int rangeBack = model.getValue("range", 1);
                String rangeKey = "";
                // Front and back range values are matched as pairs. A pair not in the list leaves
                // an empty key, and a line is drawn only when the cut text is not empty.
                if (rangeFront == 4 && rangeBack == 0) {
                    rangeKey = "RANGE_NORMAL";
                } else if (rangeFront == 2 && rangeBack == 0) {
                    rangeKey = "RANGE_SHORT";
                } else if (rangeFront == 4 && rangeBack == 2) {
                    rangeKey = "RANGE_MIDDLE";
                } else if (rangeFront == 4 && rangeBack == 4) {
                    rangeKey = "RANGE_LONG";
                } else if (rangeFront == 0 && rangeBack == 2) {
                    rangeKey = "RANGE_SHORT_INDIRECT";
                } else if (rangeFront == 0 && rangeBack == 4) {
                    rangeKey = "RANGE_LONG_INDIRECT";
                } else if (rangeFront == 2 && rangeBack == 2) {
                    rangeKey = "RANGE_SHORT_SHORT";
                } else if (rangeFront == 2 && rangeBack == 4) {
                    rangeKey = "RANGE_SHORT_LONG";
                }
                String rangeText = strCut(Gm.DEFAULT_MESAGE.get(rangeKey), 13);
                if (!rangeText.equals("")) {
                    gOff.drawString(rangeText, charWidth * (dmgCol + 1), (int) (top * yScale + labelHeight * (dmgRow + 2)));
                }
                // Undoes the two-row lift above, so the hit, attack and later lines keep their
                // usual rows.
                if (dmgLen > 15 && dmgLen <= 54) {
                    dmgRow += 2;
                }
                StringBuffer hitText = new StringBuffer(Gm.DEFAULT_MESAGE.get("HIT_MODIFY"));
                hitText.append(":");
                hitText.append(String.valueOf(model.getValue("hit")));
                gOff.drawString(hitText.toString(), charWidth * dmgCol, (int) (top * yScale + labelHeight * (dmgRow + 3)));
                StringBuffer atText = new StringBuffer(Gm.DEFAULT_MESAGE.get("AT_NUM"));
                atText.append(":");
                atText.append(String.valueOf(model.getValue("at")));
                gOff.drawString(atText.toString(), charWidth * dmgCol, (int) (top * yScale + labelHeight * (dmgRow + 4)));
                if (model.getValueBoolean("attackAdd", 0) || model.getValueBoolean("attackAdd", 1)) {
                    StringBuffer atAddHeader = new StringBuffer("[");
                    atAddHeader.append(Gm.DEFAULT_MESAGE.get("AT_ADD"));
                    atAddHeader.append("]");
                    gOff.drawString(atAddHeader.toString(), charWidth * dmgCol, (int) (top * yScale + labelHeight * (dmgRow + 6)));
                    // The first extra-attack line goes on row 7 and the second on the next free
                    // row.
                    int addRow = 7;
                    if (model.getValueBoolean("attackAdd", 0)) {
                        gOff.drawString(Gm.getResistStr("6"), charWidth * (dmgCol + 1), (int) (top * yScale + labelHeight * (dmgRow + addRow)));
                        addRow++;
                    }
                    if (model.getValueBoolean("attackAdd", 1)) {
                        gOff.drawString(Gm.getResistStr("7"), charWidth * (dmgCol + 1), (int) (top * yScale + labelHeight * (dmgRow + addRow)));
                    }
                }
                int healing = model.getValue("healing");
                if (healing != 0) {
                    StringBuffer healingText = new StringBuffer(Gm.DEFAULT_MESAGE.get("HEALING"));
                    healingText.append(":");
                    if (healing > 0) {
                        healingText.append("+");
                    }
                    healingText.append(String.valueOf(healing));
                    gOff.drawString(healingText.toString(), charWidth * dmgCol, (int) (top * yScale + labelHeight * (dmgRow + 10)));
                }
                int spellCancel = model.getValue("spellCancel");
                if (spellCancel > 0) {
                    StringBuffer cancelText = new StringBuffer(Gm.DEFAULT_MESAGE.get("SPELL_CANCEL"));
                    cancelText.append(":");
                    cancelText.append(String.valueOf(spellCancel));
                    cancelText.append("%");
                    gOff.drawString(cancelText.toString(), charWidth * dmgCol, (int) (top * yScale + labelHeight * (dmgRow + 12)));
                }
                if (model.getValue("spellResist") > 0) {
                    gOff.drawString(Gm.DEFAULT_MESAGE.get("SPELL_RESIST"), charWidth * dmgCol,
                            (int) (top * yScale + labelHeight * (dmgRow + 14)));
                }
                if (model.getValue("breathResist") > 0) {
                    gOff.drawString(Gm.DEFAULT_MESAGE.get("BREATH_RESIST"), charWidth * dmgCol,
                            (int) (top * yScale + labelHeight * (dmgRow + 15)));
                }
            } else {
                // Abbreviations of one or two characters are padded to three so the colons line
                // up. The base value follows in parentheses only when it differs from the current
                // value.
                int abilityCount = Gm.ABILITY.length;
                for (int a = 0; a < abilityCount; a++) {
                    StringBuffer abiText = new StringBuffer(Gm.ABILITY_ABBR[a]);
                    int abbrLen = strCount(abiText.toString());
                    if (abbrLen == 1) {
                        abiText.insert(0, "  ");
                    } else if (abbrLen == 2) {
                        abiText.insert(0, " ");
                    }
                    abiText.append(":");
                    int current = model.getValue("ability", a);
                    int base = model.getValue("ability2", a);
                    abiText.append(Gm.digitMatch(current, 2));
                    if (current != base) {
                        abiText.append("(");
                        abiText.append(Gm.digitMatch(base, 2));
                        abiText.append(")");
                    }
                    gOff.drawString(abiText.toString(), charWidth * col, (int) (top * yScale + labelHeight * (a + 3)));
                }
                StringBuffer expText = new StringBuffer("EXP");
                // The label length plus the fit width is 22 on each of these four lines (3 + 19, 4
                // + 18, 4 + 18, 5 + 17). The numbers therefore end in the same column as long as
                // strLengthFit returns exactly that many characters.
                expText.append(strLengthFit(GameMode.numberFormat(model.getValueLong("exp")), 19));
                gOff.drawString(expText.toString(), charWidth * (col + 11), (int) (top * yScale + labelHeight * 3));
                StringBuffer nextText = new StringBuffer("NEXT");
                nextText.append(strLengthFit(GameMode.numberFormat(model.getValueLong("nextExp")), 18));
                gOff.drawString(nextText.toString(), charWidth * (col + 11), (int) (top * yScale + labelHeight * 4));
                StringBuffer goldText = new StringBuffer("GOLD");
                goldText.append(strLengthFit(GameMode.numberFormat(model.getValueLong("gold")), 18));
                gOff.drawString(goldText.toString(), charWidth * (col + 11), (int) (top * yScale + labelHeight * 5));
                StringBuffer marksText = new StringBuffer("MARKS");
                marksText.append(strLengthFit(GameMode.numberFormat(model.getValueLong("marks")), 17));
                gOff.drawString(marksText.toString(), charWidth * (col + 11), (int) (top * yScale + labelHeight * 6));
                StringBuffer ageText = new StringBuffer("AGE:");
                ageText.append(Gm.digitMatch(model.getValue("age"), 3));
                gOff.drawString(ageText.toString(), charWidth * (col + 36), (int) (top * yScale + labelHeight * 3));
                StringBuffer acText = new StringBuffer(" AC:");
                acText.append(Gm.digitMatch(model.getValue("ac2"), 3));
                int acPlus = model.getValue("acPlus");
                int partyNum = model.getValue("partyNum");
                int partyAcPlus;
                // A negative partyNum means the character is in no party, so no party bonus
                // applies.
                if (partyNum > -1) {
                    partyAcPlus = Gm.PARTY[partyNum].getValue("acPlus");
                } else {
                    partyAcPlus = 0;
                }
                // The modified AC appears in parentheses when either the character or its party
                // has an AC bonus.
                if (acPlus != 0 || partyAcPlus != 0) {
                    acText.append(" (");
                    acText.append(String.valueOf(model.getValue("ac")));
                    acText.append(")");
                }
                gOff.drawString(acText.toString(), charWidth * (col + 36), (int) (top * yScale + labelHeight * 4));
                StringBuffer ripText = new StringBuffer("RIP:");
                ripText.append(Gm.digitMatch(model.getValue("rip"), 3));
                gOff.drawString(ripText.toString(), charWidth * (col + 36), (int) (top * yScale + labelHeight * 5));
                // Sealed spells grey out the spell point lines; white is restored before the items
                // are listed.
                if (model.getValueBoolean("sealSpell")) {
                    gOff.setColor(Color.gray);
                }
                for (int kind = 0; kind < Gm.SPELL_KIND; kind++) {
                    StringBuffer mpText = new StringBuffer(strLengthFit(Gm.SPELL_KIND_NAME[kind], 3));
                    mpText.append(":");
                    // One line per spell kind, starting at row 7, with the levels joined by "/".
                    mpText.append(Gm.digitMatch(model.getValue("mp", kind, 0), 2));
                    for (int lv = 1; lv < Gm.SPELL_LVMAX; lv++) {
                        mpText.append("/");
                        mpText.append(Gm.digitMatch(model.getValue("mp", kind, lv), 2));
                    }
                    gOff.drawString(mpText.toString(), charWidth * (col + 13), (int) (top * yScale + labelHeight * (7 + kind)));
                }
                gOff.setColor(Color.white);
                byte itemMax = Gm.CLASS_ITEM[model.getValue("pcClass")];
                // Stops at the class item limit or at the first empty slot, whichever comes first,
                // so items after an empty slot are not listed.
                for (int slot = 0; slot < itemMax && model.getValue("item", slot) >= 0; slot++) {
                    gOff.drawString(model.getItemStr(slot), charWidth * (col + 11), (int) (top * yScale + labelHeight * (11 + slot)));
                }
            }
            if (ReadFaceImage != null) {
                double imgX = ReadFaceImage.getWidth();
                double imgY = ReadFaceImage.getHeight();
                // The face fills 60 by 60 design units with its top-left corner at (10, 180). For
                // a 120-pixel image dotX is 0.5, and the translation of 20 image pixels becomes 10
                // units.
                double dotX = 60.0 / imgX;
                double dotY = 60.0 / imgY;
                AffineTransform tAffine = new AffineTransform();
                tAffine.setToScale(dotX * xScale, dotY * yScale);
                tAffine.translate(10.0 / dotX, 180.0 / dotY);
                gOff.drawImage(ReadFaceImage, tAffine, this);
            }
        }
        if (TextUnderNum >= 0) {
            // Loops up to TextUnderNum inclusive.
            for (int n = 0; n <= TextUnderNum; n++) {
                // "<br>" splits a window into lines. A text made only of "<br>" splits to an empty
                // array, and reading lines[0] then throws. The line with the highest strCount is
                // the one measured, and its pixel width sets the box width.
                String[] lines = TextUnder[n].split("<br>");
                int longest = 0;
                int maxLen = strCount(lines[longest]);
                int lineCount = lines.length;
                for (int k = 1; k < lineCount; k++) {
                    int len = strCount(lines[k]);
                    if (maxLen < len) {
                        longest = k;
                        maxLen = len;
                    }
                }
                int stringWidth = fontMetrics.stringWidth(lines[longest]);
                double textX;
                // The align value is either "center" or a whole number giving x in design units;
                // anything else makes parseInt throw.
                if (TextUnderAlign[n].equals("center")) {
                    textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
                } else {
                    textX = Integer.parseInt(TextUnderAlign[n]) * xScale;
                }
                // TextUnderLine counts lines down from two font heights below the window top.
                double textY = MainWin[1] * yScale + height * 2 + labelHeight * TextUnderLine[n];
                double boxX = textX - charWidth * 2;
                double boxY = textY - height * 1.2;
                double boxW = stringWidth + charWidth * 2 * 2;
                // With a font height of 16, a line spacing of 20 and three lines, the box is 28.8
                // + 2 * 20 = 68.8 pixels tall.
                double boxH = height * 1.8 + labelHeight * (lines.length - 1);
                gOff.setColor(Color.black);
                gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
                gOff.setColor(Color.white);
                gOff.setStroke(new BasicStroke(strokeW));
                gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
                // The red bar is drawn before the text so the text stays on top. It starts 0.75 of
                // a font height above the baseline of the selected line.
                if (TextUnderSel[n] >= 0) {
                    gOff.setColor(Color.red);
                    gOff.fill(new Rectangle2D.Double(textX - charWidth, textY - height * 0.75 + labelHeight * TextUnderSel[n],
                            stringWidth + charWidth * 2, height));
                }
                gOff.setColor(Color.white);
                int lineCount2 = lines.length;
                for (int k = 0; k < lineCount2; k++) {
                    gOff.drawString(lines[k], (int) textX, (int) textY + labelHeight * k);
                }
            }
        }
        //パーティのステータス表示
        if (!PartyStatus.equals("") && !BgMode.equals("map") && !Mode.equals("selectSpellPcSel")
                && !Mode.equals("itemUsePcSel") && !Mode.equals("battleItemPcSel")) {
            // Only the pixel width of this sample is used; it sets the box width for rows of that
            // length.
            String sample = "simesabasimesabasime  Hu-N-Sam -99 99999 / PARALYZED";
            gOff.setColor(Color.white);
            int stringWidth = fontMetrics.stringWidth(sample);
            double textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
            // Placed from the bottom of the panel: six line heights up leaves room for the header
            // and six rows.
            double textY = cSize.height - labelHeight * 6;
            double boxX = textX - charWidth * 2;
            double boxY = textY - height * 1.2;
            double boxW = stringWidth + charWidth * 2 * 2;
            double boxH = height * 1.8 + labelHeight * 5;
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            gOff.setColor(Color.black);
            // Black patches under the column titles cut through the top border so the titles sit
            // on the frame line. The offsets 21, 30, 37 and 43 must match the column layout of the
            // SAry strings.
            double headX = textX + charWidth - 3.0;
            double headY = textY - labelHeight - height * 0.75;
            gOff.fill(new Rectangle2D.Double(headX, headY, charWidth * 4 + 6, height));
            gOff.fill(new Rectangle2D.Double(headX + charWidth * 21, headY, charWidth * 5 + 6, height));
            gOff.fill(new Rectangle2D.Double(headX + charWidth * 30, headY, charWidth * 2 + 6, height));
            gOff.fill(new Rectangle2D.Double(headX + charWidth * 37, headY, charWidth * 2 + 6, height));
            gOff.fill(new Rectangle2D.Double(headX + charWidth * 43, headY, charWidth * 6 + 6, height));
            gOff.setColor(Color.white);
            double labelX = textX + charWidth;
            double labelY = textY - labelHeight;
            gOff.drawString("Name", (int) labelX, (int) labelY);
            gOff.drawString("Class", (int) labelX + charWidth * 21, (int) labelY);
            gOff.drawString("AC", (int) labelX + charWidth * 30, (int) labelY);
            gOff.drawString("HP", (int) labelX + charWidth * 37, (int) labelY);
            gOff.drawString("Status", (int) labelX + charWidth * 43, (int) labelY);
            // When PartySelectMode is set, the bar follows Select; otherwise it follows
            // PartySelectLine, and -1 there shows no bar.
            if (!PartySelectMode.equals("") || PartySelectLine > -1) {
                int selLine;
                if (!PartySelectMode.equals("")) {
                    selLine = Select;
                } else {
                    selLine = PartySelectLine;
                }
                gOff.setColor(Color.red);
                gOff.fill(new Rectangle2D.Double(textX - charWidth, textY - height * 0.75 + labelHeight * selLine,
                        stringWidth + charWidth * 2, height));
                gOff.setColor(Color.white);
            }
            for (int row = 0; row < 6; row++) {
                // The flag character is dropped before printing.
                gOff.drawString(SAry[row].substring(1), (int) textX, (int) textY + labelHeight * row);
                if (SAry[row].charAt(0) == '@') {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double((int) textX + charWidth * 53 - 2, textY - height * 0.7 + labelHeight * row,
                            charWidth + 4, labelHeight));
                    gOff.setColor(Color.white);
                    gOff.drawString("@", (int) textX + charWidth * 53, (int) textY + labelHeight * row);
                }
            }
        }
        //アイテム交換
        if (Mode.equals("itemTrade")) {
            // The left list shows the character picked by the dungeon's "selPc" value; the right
            // list shows the party member in slot Select2.
            int activeParty = Gm.getActiveParty();
            int memberNum = Gm.PARTY[activeParty].getMember(Gm.DUNGEON.getValue("selPc"));
            PcModel model = Gm.PC[memberNum];
            int stringWidth = fontMetrics.stringWidth(strLengthFit("", 25));
            double textX = 18.0 * xScale;
            double textY = MainWin[1] * yScale + height * 2 + labelHeight * 1;
            double boxX = textX - charWidth * 2;
            double boxY = textY - height * 1.2;
            double boxW = stringWidth + charWidth * 2 * 2;
            // Box heights follow the class item capacity, not the number of items held, so the
            // boxes keep their size while items move.
            double boxH = height * 1.8 + labelHeight * (Gm.CLASS_ITEM[model.getValue("pcClass")] - 1);
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            int itemNum = model.getItemNum();
            // SelectF tells which list has the cursor: 0 the left, 1 the right. The bar appears
            // only when the slot under Select holds an item.
            if (SelectF == 0 && model.getValue("item", Select) > -1) {
                gOff.setColor(Color.red);
                gOff.fill(new Rectangle2D.Double(textX - charWidth, textY - height * 0.75 + labelHeight * Select,
                        stringWidth + charWidth * 2, height));
            }
            gOff.setColor(Color.white);
            for (int slot = 0; slot < itemNum; slot++) {
                gOff.drawString(model.getItemStr(slot), (int) textX, (int) textY + labelHeight * slot);
            }
            int otherNum = Gm.PARTY[activeParty].getMember(Select2);
            PcModel other = Gm.PC[otherNum];
            double otherX = 163.0 * xScale;
            // The second list sits at x 163 and eight lines lower than the first, and it uses the
            // same box width.
            double otherY = MainWin[1] * yScale + height * 2 + labelHeight * 9;
            double otherBoxX = otherX - charWidth * 2;
            double otherBoxY = otherY - height * 1.2;
            double otherBoxH = height * 1.8 + labelHeight * (Gm.CLASS_ITEM[other.getValue("pcClass")] - 1);
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(otherBoxX, otherBoxY, boxW, otherBoxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(otherBoxX + strokeW, otherBoxY + strokeW, boxW - strokeW * 2.0F, otherBoxH - strokeW * 2.0F, strokeW, strokeW));
            StringBuffer nameText = new StringBuffer("< ");
            nameText.append(other.getName());
            nameText.append(" >");
            int nameLen = strCount(nameText.toString());
            gOff.setColor(Color.black);
            // Centres the name over a 24-character line; a 10-character label starts 7 character
            // widths in. A label longer than 24 shifts left of the list.
            double nameX = otherX + charWidth * Math.floor((24 - nameLen) / 2);
            gOff.fill(new Rectangle2D.Double(nameX, otherY - height * 1.5 - 2.0, charWidth * (nameLen + 2), height * 0.85));
            gOff.setColor(Color.white);
            // The space added here is already covered by the black patch, which is two characters
            // wider than the label.
            nameText.insert(0, " ");
            gOff.drawString(nameText.toString(), (int) nameX, (int) otherY - labelHeight);
            int otherItemNum = other.getItemNum();
            if (SelectF == 1 && other.getValue("item", Select) > -1) {
                gOff.setColor(Color.red);
                gOff.fill(new Rectangle2D.Double(otherX - charWidth, otherY - height * 0.75 + labelHeight * Select,
                        stringWidth + charWidth * 2, height));
            }
            gOff.setColor(Color.white);
            for (int slot = 0; slot < otherItemNum; slot++) {
                gOff.drawString(other.getItemStr(slot), (int) otherX, (int) otherY + labelHeight * slot);
            }
        }
        if (TextNum >= 0) {
            // In a class-change screen, window 1 greys out every class the selected character
            // cannot change to, as well as the class it already has. sortData maps line k to a
            // class number.
            int changeClassMode = 0;
            if (Gm.TOWN.modeGet().startsWith("changeClassSelect")) {
                changeClassMode = 1;
            }
            for (int n = 0; n <= TextNum; n++) {
                String[] lines = Text[n].split("<br>");
                int longest = 0;
                int maxLen = strCount(lines[longest]);
                int lineCount = lines.length;
                for (int k = 1; k < lineCount; k++) {
                    int len = strCount(lines[k]);
                    if (maxLen < len) {
                        longest = k;
                        maxLen = len;
                    }
                }
                int stringWidth = fontMetrics.stringWidth(lines[longest]);
                double textX;
                if (TextAlign[n].equals("center")) {
                    textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
                } else {
                    textX = Integer.parseInt(TextAlign[n]) * xScale;
                }
                // TextLine holds doubles, so a window can start half a line down.
                double textY = MainWin[1] * yScale + height * 2 + labelHeight * TextLine[n];
                double boxX = textX - charWidth * 2;
                double boxY = textY - height * 1.2;
                double boxW = stringWidth + charWidth * 2 * 2;
                double boxH = height * 1.8 + labelHeight * (lines.length - 1);
                gOff.setColor(Color.black);
                gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
                gOff.setColor(Color.white);
                gOff.setStroke(new BasicStroke(strokeW));
                gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
                if (TextSel[n] >= 0) {
                    gOff.setColor(Color.red);
                    gOff.fill(new Rectangle2D.Double(textX - charWidth, textY - height * 0.75 + labelHeight * TextSel[n],
                            stringWidth + charWidth * 2, height));
                }
                gOff.setColor(Color.white);
                int lineCount2 = lines.length;
                for (int k = 0; k < lineCount2; k++) {
                    //転職できない職業は灰色にする
                    if (changeClassMode != 0 && Gm.TOWN.modeGet().startsWith("changeClassSelect") && n == 1) {
                        PcModel model = Gm.PC[Gm.TOWN.getValue("selPc")];
                        if (model.changeClassCheck(Gm.TOWN.getValue("sortData", k))
                                && model.getValue("pcClass") != Gm.TOWN.getValue("sortData", k)) {
                            gOff.setColor(Color.white);
                        } else {
                            gOff.setColor(Color.gray);
                        }
                    }
                    gOff.drawString(lines[k], (int) textX, (int) textY + labelHeight * k);
                }
            }
        }
        //能力値・職業の選択
        if (Mode.equals("abilitySelect") || Mode.equals("classSelect")) {
            // Both panels are drawn in either mode; the mode only decides which one gets the
            // highlight.
            int longest = 0;
            int maxLen = strCount(Gm.ABILITY[longest]);
            int abilityCount = Gm.ABILITY.length;
            for (int k = 1; k < abilityCount; k++) {
                int len = strCount(Gm.ABILITY[k]);
                if (maxLen < len) {
                    longest = k;
                    maxLen = len;
                }
            }
            // The longest name plus four spare columns reserves room for the values, and the
            // highlight covers those last four columns.
            StringBuffer widest = new StringBuffer(Gm.ABILITY[longest]);
            widest.append(strLengthFitBack("", 4));
            int stringWidth = fontMetrics.stringWidth(widest.toString());
            // The ability panel ends 10 design units left of the panel centre, and the class panel
            // starts 15 units right of it.
            double textX = cSize.width / 2 - stringWidth - 10.0 * xScale;
            double textY = MainWin[1] * yScale + height * 2 + labelHeight * 4;
            double boxX = textX - charWidth * 2;
            double boxY = textY - height * 1.2;
            double boxW = stringWidth + charWidth * 2 * 2;
            // The box is two lines taller than the ability list: one blank line, then BONUS. BONUS
            // lands at row count + 1 because the loop leaves row equal to the ability count.
            double boxH = height * 1.8 + labelHeight * (Gm.ABILITY.length + 1);
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            if (Mode.equals("abilitySelect")) {
                gOff.setColor(Color.red);
                gOff.fill(new Rectangle2D.Double(textX + stringWidth - charWidth * 3, textY - height * 0.75 + labelHeight * Select,
                        charWidth * 4, height));
            }
            gOff.setColor(Color.white);
            int abilityCount2 = Gm.ABILITY.length;
            int row;
            for (row = 0; row < abilityCount2; row++) {
                StringBuffer line = new StringBuffer(Gm.ABILITY[row]);
                // Names are padded on the left to the longest name so the values line up. Values
                // of 10 or more get one space fewer, so they right-align for up to two digits.
                while (maxLen > strCount(line.toString())) {
                    line.insert(0, " ");
                }
                if (Abi[row] < 10) {
                    line.append("   ");
                } else {
                    line.append("  ");
                }
                line.append(String.valueOf(Abi[row]));
                gOff.drawString(line.toString(), (int) textX, (int) textY + labelHeight * row);
            }
            StringBuffer bonusText = new StringBuffer("BONUS");
            while (maxLen > strCount(bonusText.toString())) {
                bonusText.insert(0, " ");
            }
            if (Bonus < 10) {
                bonusText.append("   ");
            } else {
                bonusText.append("  ");
            }
            bonusText.append(String.valueOf(Bonus));
            gOff.drawString(bonusText.toString(), (int) textX, (int) textY + labelHeight * (row + 1));
            int longestClass = 0;
            int classMaxLen = strCount(Gm.PC_CLASS[longestClass]);
            int classCount = Gm.PC_CLASS.length;
            for (int k = 1; k < classCount; k++) {
                int len = strCount(Gm.PC_CLASS[k]);
                if (classMaxLen < len) {
                    longestClass = k;
                    classMaxLen = len;
                }
            }
            int classWidth = fontMetrics.stringWidth(Gm.PC_CLASS[longestClass]);
            double classX = cSize.width / 2 + 15.0 * xScale;
            double classY = MainWin[1] * yScale + height * 2 + labelHeight * 4;
            double classBoxX = classX - charWidth * 2;
            double classBoxY = classY - height * 1.2;
            double classBoxW = classWidth + charWidth * 2 * 2;
            double classBoxH = height * 1.8 + labelHeight * (Gm.PC_CLASS.length - 1);
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(classBoxX, classBoxY, classBoxW, classBoxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(classBoxX + strokeW, classBoxY + strokeW, classBoxW - strokeW * 2.0F, classBoxH - strokeW * 2.0F, strokeW, strokeW));
            if (Mode.equals("classSelect")) {
                gOff.setColor(Color.red);
                gOff.fill(new Rectangle2D.Double(classX - charWidth, classY - height * 0.75 + labelHeight * Select,
                        classWidth + charWidth * 2, height));
            }
            gOff.setColor(Color.white);
            // Classes that are not enabled are skipped but keep their row, so row k is always
            // class k and Select maps straight to a class number.
            boolean[] enabled = Gm.enableChangeClass(Abi, Sex, Alignment, Gm.TOWN.getNewRace());
            int classCount2 = Gm.PC_CLASS.length;
            for (int k = 0; k < classCount2; k++) {
                if (enabled[k]) {
                    gOff.drawString(Gm.PC_CLASS[k], (int) classX, (int) classY + labelHeight * k);
                }
            }
        }
        //呪文の選択
        if (Mode.startsWith("selectSpell") || SpellMode) {
            // The width covers a 4-character kind label plus SPELL_LVMAX two-digit values joined
            // by "/", without a trailing slash; with 7 levels that is 24 characters.
            int mpWidth = fontMetrics.stringWidth(strLengthFit("", 4 + Gm.SPELL_LVMAX * 3 - 1));
            double textX = 70.0 * xScale;
            double textY = MainWin[1] * yScale + height * 2 + labelHeight * 3;
            double boxX = textX - charWidth * 2;
            double boxY = textY - height * 1.2;
            double boxW = mpWidth + charWidth * 2 * 2;
            double boxH = height * 1.8 + labelHeight * (Gm.SPELL_KIND - 1);
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            int cursorWidth = fontMetrics.stringWidth("aa");
            gOff.setColor(Color.red);
            // SpellSel[1] is the row (spell kind) and SpellSel[2] the column (level). Each level
            // takes three characters after the 4-character label, so level 2 starts at column 10.
            gOff.fill(new Rectangle2D.Double(textX + charWidth * 4 + charWidth * 3 * SpellSel[2] - 2.0,
                    textY - height * 0.75 + labelHeight * SpellSel[1], cursorWidth + 3, height));
            gOff.setColor(Color.white);
            for (int kind = 0; kind < Gm.SPELL_KIND; kind++) {
                StringBuffer mpText = new StringBuffer(strLengthFitBack(Gm.SPELL_KIND_NAME[kind] + ":", 4));
                // With SpellSel[0] at 0 and SpellMode off, the table shows maximum points;
                // otherwise it shows current points.
                if (SpellSel[0] == 0 && !SpellMode) {
                    mpText.append(strLengthFit(String.valueOf(Pc.getValue("mpMax", kind, 0)), 2));
                } else {
                    mpText.append(strLengthFit(String.valueOf(Pc.getValue("mp", kind, 0)), 2));
                }
                for (int lv = 1; lv < Gm.SPELL_LVMAX; lv++) {
                    mpText.append("/");
                    if (SpellSel[0] == 0 && !SpellMode) {
                        mpText.append(strLengthFit(String.valueOf(Pc.getValue("mpMax", kind, lv)), 2));
                    } else {
                        mpText.append(strLengthFit(String.valueOf(Pc.getValue("mp", kind, lv)), 2));
                    }
                }
                gOff.drawString(mpText.toString(), (int) textX, (int) textY + labelHeight * kind);
            }
            int listWidth = fontMetrics.stringWidth(strLengthFit("", 24));
            // The spell list starts five lines below the last kind row of the point table and has
            // five rows.
            double listY = MainWin[1] * yScale + height * 2 + labelHeight * (5 + Gm.SPELL_KIND);
            double listBoxY = listY - height * 1.2;
            double listBoxW = listWidth + charWidth * 2 * 2;
            double listBoxH = height * 1.8 + labelHeight * 5;
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, listBoxY, listBoxW, listBoxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, listBoxY + strokeW, listBoxW - strokeW * 2.0F, listBoxH - strokeW * 2.0F, strokeW, strokeW));
            int[] learnedSpell = Pc.getLearnedSpell(SpellSel[1], SpellSel[2], SpellSel[0]);
            if (learnedSpell.length > 0) {
                // SpellSel[3] is the highlighted row of the list; -1 shows no bar.
                if (SpellSel[3] > -1) {
                    gOff.setColor(Color.red);
                    gOff.fill(new Rectangle2D.Double(textX - charWidth, listY - height * 0.75 + labelHeight * SpellSel[3],
                            listWidth + charWidth * 2, height));
                }
                gOff.setColor(Color.white);
                int spellCount = learnedSpell.length;
                for (int k = 0; k < spellCount; k++) {
                    // The spell name is the first "<>" field of the entry.
                    gOff.drawString(Gm.SPELL[SpellSel[1]][SpellSel[2]][learnedSpell[k]].split("<>")[0], (int) textX,
                            (int) listY + labelHeight * k);
                }
            }
            //選択中の呪文の説明
            if (Gm.HELP_COMMENT && learnedSpell.length > 0 && SpellSel[3] > -1 && !Mode.equals("selectSpellPcSel")
                    && !Mode.equals("itemUsePcSel")) {
                String comment = Gm.SPELL_COMMENT[SpellSel[1]][SpellSel[2]][learnedSpell[SpellSel[3]]];
                if (!comment.equals("")) {
                    int commentWidth = fontMetrics.stringWidth(strLengthFit("", 54));
                    double commentX = (winWidth - commentWidth) / 2.0 + MainWin[0] * xScale;
                    double commentY = MainWin[1] * yScale + height * 2 + labelHeight * 16;
                    double commentBoxX = commentX - charWidth * 2;
                    double commentBoxY = commentY - height * 1.2;
                    double commentBoxW = commentWidth + charWidth * 2 * 2;
                    double commentBoxH = height * 1.8 + labelHeight * 4;
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(commentBoxX, commentBoxY, commentBoxW, commentBoxH));
                    gOff.setColor(Color.white);
                    gOff.setStroke(new BasicStroke(strokeW));
                    gOff.draw(new RoundRectangle2D.Double(commentBoxX + strokeW, commentBoxY + strokeW, commentBoxW - strokeW * 2.0F, commentBoxH - strokeW * 2.0F, strokeW, strokeW));
                    String[] lines;
                    if (comment.indexOf("<br>") < 0) {
                        lines = new String[1];
                        lines[0] = comment;
                    } else {
                        lines = comment.split("<br>");
                    }
                    int lineCount = lines.length;
                    for (int k = 0; k < lineCount && k <= 4; k++) {
                        gOff.drawString(lines[k], (int) commentX, (int) commentY + labelHeight * k);
                    }
                }
            }
        }
        //対象キャラクタの選択
        if (Mode.equals("selectSpellPcSel") || Mode.equals("itemUsePcSel") || Mode.equals("battleItemPcSel")) {
            String sample = "simesabasimesabasime  Hu-N-Sam -99 99999 / PARALYZED";
            gOff.setColor(Color.white);
            int stringWidth = fontMetrics.stringWidth(sample);
            double textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
            double textY = cSize.height - labelHeight * 6;
            double boxX = textX - charWidth * 2;
            double boxY = textY - height * 1.2;
            double boxW = stringWidth + charWidth * 2 * 2;
            double boxH = height * 1.8 + labelHeight * 5;
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            gOff.setColor(Color.black);
            double headX = textX + charWidth - 3.0;
            // The header patches here start 1.5 font heights above the baseline and are 0.85 font
            // heights tall, a little different from the party panel.
            double headY = textY - height * 1.5 - 2.0;
            gOff.fill(new Rectangle2D.Double(headX, headY, charWidth * 4 + 6, height * 0.85));
            gOff.fill(new Rectangle2D.Double(headX + charWidth * 21, headY, charWidth * 5 + 6, height * 0.85));
            gOff.fill(new Rectangle2D.Double(headX + charWidth * 30, headY, charWidth * 2 + 6, height * 0.85));
            gOff.fill(new Rectangle2D.Double(headX + charWidth * 37, headY, charWidth * 2 + 6, height * 0.85));
            gOff.fill(new Rectangle2D.Double(headX + charWidth * 43, headY, charWidth * 6 + 6, height * 0.85));
            gOff.setColor(Color.white);
            double labelX = textX + charWidth;
            double labelY = textY - labelHeight;
            gOff.drawString("Name", (int) labelX, (int) labelY);
            gOff.drawString("Class", (int) labelX + charWidth * 21, (int) labelY);
            gOff.drawString("AC", (int) labelX + charWidth * 30, (int) labelY);
            gOff.drawString("HP", (int) labelX + charWidth * 37, (int) labelY);
            gOff.drawString("Status", (int) labelX + charWidth * 43, (int) labelY);
            // A negative Select draws no bar.
            if (Select > -1) {
                gOff.setColor(Color.red);
                gOff.fill(new Rectangle2D.Double(textX - charWidth, textY - height * 0.75 + labelHeight * Select,
                        stringWidth + charWidth * 2, height));
            }
            gOff.setColor(Color.white);
            for (int row = 0; row < 6; row++) {
                gOff.drawString(SAry[row].substring(1), (int) textX, (int) textY + labelHeight * row);
                if (SAry[row].charAt(0) == '@') {
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double((int) textX + charWidth * 53 - 2, textY - height * 0.7 + labelHeight * row,
                            charWidth + 4, labelHeight));
                    gOff.setColor(Color.white);
                    gOff.drawString("@", (int) textX + charWidth * 53, (int) textY + labelHeight * row);
                }
            }
        }
        //選択項目に付随する説明の表示
        if (!SelLinkComment.equals("") || !LinkComment.equals("")) {
            int itemFlag;
            // An "item" link comment has the form item,<item number>,<flag>, and the third field
            // must be numeric. A flag of 1 also shows the equip and curse panels.
            if (LinkComment.startsWith("item")) {
                itemFlag = Integer.parseInt(LinkComment.split(",")[2]);
            } else {
                itemFlag = 0;
            }
            // SelLinkList maps the highlighted row to an item number, with -1 meaning none.
            if (SelLinkComment.equals("dungeonItem") && SelLinkList[Select] > -1
                    || LinkComment.startsWith("item") && itemFlag == 1) {
                ItemModel model;
                if (LinkComment.startsWith("item")) {
                    String[] parts = LinkComment.split(",");
                    model = Gm.ITEM[Integer.parseInt(parts[1])];
                } else if (SelLinkComment.equals("dungeonItem")) {
                    model = Gm.ITEM[SelLinkList[Select]];
                } else {
                    model = Gm.ITEM[0];
                }
                //装備条件
                if (!model.EQUIP_REQ_CLASS.equals("-")) {
                    String header = strLengthFitBack(Gm.DEFAULT_MESAGE.get("EQUIP_CONDITION"), 8);
                    int stringWidth = fontMetrics.stringWidth(header);
                    double textX = xScale * 20.0;
                    double textY = MainWin[1] * yScale + height * 2 + labelHeight * -2;
                    double boxX = textX - charWidth * 2;
                    double boxY = textY - height * 1.2;
                    double boxW = stringWidth + charWidth * 2 * 2;
                    double boxH = height * 1.8;
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
                    gOff.setColor(Color.white);
                    gOff.setStroke(new BasicStroke(strokeW));
                    gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
                    gOff.drawString(header, (int) textX, (int) textY);
                    int rows;
                    // Enough rows for whichever list is longer, classes or races.
                    if (Gm.PC_CLASS.length > Gm.RACE.length) {
                        rows = Gm.PC_CLASS.length;
                    } else {
                        rows = Gm.RACE.length;
                    }
                    String[] lines = new String[rows];
                    for (int k = 0; k < rows; k++) {
                        StringBuffer line = new StringBuffer("");
                        // Requirements are found by searching for a single hex digit, so class and
                        // race numbers must stay below 16 to remain one character long.
                        String classKey = Integer.toHexString(k);
                        if (model.EQUIP_REQ_CLASS.indexOf(classKey) > -1) {
                            line.append(Gm.PC_CLASS_ABBR[k]);
                            line.append("  ");
                        } else {
                            // Five spaces fill the class column when the class is not allowed, so
                            // the race stays aligned after a three-letter abbreviation and two
                            // spaces.
                            line.append(strLengthFit("", 5));
                        }
                        String raceKey = Integer.toHexString(k);
                        if (model.EQUIP_REQ_RACE.indexOf(raceKey) > -1) {
                            line.append(Gm.RACE_ABBR[k]);
                        }
                        lines[k] = line.toString();
                    }
                    double listY = MainWin[1] * yScale + height * 2;
                    double listBoxY = listY - height * 1.2;
                    double listBoxH = height * 1.8 + labelHeight * (lines.length - 1);
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(boxX, listBoxY, boxW, listBoxH));
                    gOff.setColor(Color.white);
                    gOff.setStroke(new BasicStroke(strokeW));
                    gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, listBoxY + strokeW, boxW - strokeW * 2.0F, listBoxH - strokeW * 2.0F, strokeW, strokeW));
                    for (int k = 0; k < rows; k++) {
                        gOff.drawString(lines[k], (int) textX, (int) listY + labelHeight * k);
                    }
                }
                //呪いの条件
                if (!model.CURSE_REQ_ALI.equals("-") || !model.CURSE_REQ_SEX.equals("-")) {
                    String header = strLengthFitBack(Gm.DEFAULT_MESAGE.get("CURSE_CONDITION"), 8);
                    int stringWidth = fontMetrics.stringWidth(header);
                    double textX = xScale * 70.0;
                    double textY = MainWin[1] * yScale + height * 2 + labelHeight * -2;
                    double boxX = textX - charWidth * 2;
                    double boxY = textY - height * 1.2;
                    double boxW = stringWidth + charWidth * 2 * 2;
                    double boxH = height * 1.8;
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
                    gOff.setColor(Color.white);
                    gOff.setStroke(new BasicStroke(strokeW));
                    gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
                    gOff.drawString(header, (int) textX, (int) textY);
                    String[] lines = new String[2];
                    StringBuffer aliText = new StringBuffer("");
                    if (!model.CURSE_REQ_ALI.equals("-")) {
                        // Alignments 0 to 2 and sexes 0 to 1 are matched as digits. Each match
                        // adds a leading comma, and the first comma is removed afterwards.
                        for (int k = 0; k < 3; k++) {
                            if (model.CURSE_REQ_ALI.indexOf(String.valueOf(k)) > -1) {
                                aliText.append(",");
                                aliText.append(Gm.ALIGNMENT_ABBR[k]);
                            }
                        }
                        if (aliText.length() > 0) {
                            aliText.delete(0, 1);
                        }
                    }
                    aliText.insert(0, " ");
                    lines[0] = aliText.toString();
                    StringBuffer sexText = new StringBuffer("");
                    if (!model.CURSE_REQ_SEX.equals("-")) {
                        String sexReq = model.CURSE_REQ_SEX;
                        for (int k = 0; k < 2; k++) {
                            if (sexReq.indexOf(String.valueOf(k)) > -1) {
                                sexText.append(",");
                                sexText.append(Gm.SEX_ABBR[k]);
                            }
                        }
                        if (sexText.length() > 0) {
                            sexText.delete(0, 1);
                        }
                    }
                    sexText.insert(0, " ");
                    lines[1] = sexText.toString();
                    double listY = MainWin[1] * yScale + height * 2;
                    double listBoxY = listY - height * 1.2;
                    double listBoxH = height * 1.8 + labelHeight * (lines.length - 1);
                    gOff.setColor(Color.black);
                    gOff.fill(new Rectangle2D.Double(boxX, listBoxY, boxW, listBoxH));
                    gOff.setColor(Color.white);
                    gOff.setStroke(new BasicStroke(strokeW));
                    gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, listBoxY + strokeW, boxW - strokeW * 2.0F, listBoxH - strokeW * 2.0F, strokeW, strokeW));
                    for (int k = 0; k < 2; k++) {
                        gOff.drawString(lines[k], (int) textX, (int) listY + labelHeight * k);
                    }
                }
            }
            // Each SelLinkComment builds a different list of lines. The box width below is
            // measured from the first line only, which is why first lines are often fitted to a
            // fixed length.
            String[] info;
            if (SelLinkComment.equals("haveMoney")) {
                info = new String[1];
                StringBuffer moneyText = new StringBuffer(Gm.DEFAULT_MESAGE.get("HAVE_MONEY"));
                // Here SelLinkList holds a character number for each row.
                PcModel model = Gm.PC[SelLinkList[Select]];
                moneyText.append(strLengthFit(GameMode.numberFormat(model.getValueLong("gold")), 20));
                moneyText.append(Gm.GP);
                info[0] = moneyText.toString();
            } else if (SelLinkComment.equals("createRace")) {
                info = new String[Gm.ABILITY.length];
                int rows = info.length;
                for (int k = 0; k < rows; k++) {
                    StringBuffer line = new StringBuffer(strLengthFit(Gm.ABILITY_ABBR[k], 3));
                    line.append(":");
                    // Shows the base abilities of the race under the cursor.
                    line.append(strLengthFit(String.valueOf(Gm.RACE_ABI[SelLinkList[Select]][k]), 2));
                    info[k] = line.toString();
                }
            } else if (SelLinkComment.equals("createSex")) {
                info = new String[Gm.ABILITY.length];
                // Uses the race chosen in the previous step together with the sex under the
                // cursor.
                int newRace = Gm.TOWN.getNewRace();
                int hasSexBonus = 0;
                int rows = info.length;
                for (int k = 0; k < rows; k++) {
                    // The bonus column appears only if the highlighted sex changes at least one
                    // ability.
                    if (Gm.ABILITY_SEX[Select][k] != 0) {
                        hasSexBonus = 1;
                        break;
                    }
                }
                int rows2 = info.length;
                for (int k = 0; k < rows2; k++) {
                    StringBuffer line = new StringBuffer(strLengthFit(Gm.ABILITY_ABBR[k], 3));
                    line.append(":");
                    line.append(strLengthFit(String.valueOf(Gm.RACE_ABI[newRace][k]), 2));
                    if (hasSexBonus == 1) {
                        byte bonus = Gm.ABILITY_SEX[Select][k];
                        if (bonus > 0) {
                            line.append(" (+");
                            line.append(String.valueOf(bonus));
                            line.append(")");
                        } else if (bonus < 0) {
                            line.append(" (");
                            line.append(String.valueOf(bonus));
                            line.append(")");
                        }
                    }
                    info[k] = line.toString();
                }
                // The first line goes through strLengthFitBack with 12, so the width measured from
                // it also covers the bonus text on later lines.
                info[0] = strLengthFitBack(info[0], 12);
            } else if (SelLinkComment.equals("createAlignment")) {
                //選択中の性格でなれる職業
                info = new String[Gm.PC_CLASS.length];
                int rows = info.length;
                for (int cls = 0; cls < rows; cls++) {
                    int allowed = 1;
                    int abilityCount = Gm.ABILITY.length;
                    for (int a = 0; a < abilityCount; a++) {
                        int abiMax;
                        // With ABILITY_FIX the ceiling is ABILITY_MAX alone; otherwise the race
                        // base and the sex modifier are added. A race base of 8, a sex bonus of 1
                        // and a maximum of 10 allow 19, enough for a requirement of 15.
                        if (Gm.ABILITY_FIX) {
                            abiMax = Gm.ABILITY_MAX;
                        } else {
                            abiMax = Gm.RACE_ABI[Gm.TOWN.getNewRace()][a] + Gm.ABILITY_SEX[Gm.TOWN.getNewSex()][a]
                                    + Gm.ABILITY_MAX;
                        }
                        if (abiMax < Gm.CLASS_ABI[cls][a]) {
                            allowed = 0;
                            break;
                        }
                    }
                    if (!Gm.CLASS_ALI[cls][Select]) {
                        allowed = 0;
                    }
                    if (!Gm.CLASS_SEX[cls][Gm.TOWN.getNewSex()]) {
                        allowed = 0;
                    }
                    if (allowed == 1) {
                        // Unavailable classes become three spaces so the others keep their rows.
                        info[cls] = strLengthFitBack(Gm.PC_CLASS_ABBR[cls], 3);
                    } else {
                        info[cls] = strLengthFitBack("", 3);
                    }
                }
            } else if (!SelLinkComment.equals("classSelect") && !SelLinkComment.equals("changeClassSelect")) {
                if (SelLinkComment.equals("inn")) {
                    int pcNum = SelLinkList[0];
                    PcModel model = Gm.PC[pcNum];
                    // Rows below 5 preview the effect of that room; any other row shows nothing.
                    if (Select < 5) {
                        int mpRate = Gm.pcCalculation(Gm.INN_MP_HEALING[Select], pcNum);
                        // A positive MP rate adds a second line.
                        if (mpRate > 0) {
                            info = new String[2];
                        } else {
                            info = new String[1];
                        }
                        StringBuffer hpText = new StringBuffer("HP:");
                        int hp = model.getValue("hp");
                        hpText.append(strLengthFit(String.valueOf(hp), 5));
                        hpText.append("  ->  ");
                        // Healed HP is capped at the maximum: 40 of 50 plus 20 healing shows 50.
                        int healed = hp + Gm.pcCalculation(Gm.INN_HEALING[Select], pcNum);
                        int hpMax = model.getValue("hpMax");
                        if (healed > hpMax) {
                            healed = hpMax;
                        }
                        hpText.append(strLengthFit(String.valueOf(healed), 5));
                        hpText.append("/");
                        hpText.append(strLengthFit(String.valueOf(hpMax), 5));
                        info[0] = hpText.toString();
                        if (mpRate > 0) {
                            // A rate of 100 or more reads "full".
                            if (mpRate >= 100) {
                                info[1] = "MP: full";
                            } else {
                                StringBuffer mpText = new StringBuffer("MP: ");
                                mpText.append(String.valueOf(mpRate));
                                mpText.append("%");
                                info[1] = mpText.toString();
                            }
                        }
                    } else {
                        info = new String[1];
                        info[0] = "";
                    }
                } else if (!SelLinkComment.equals("shopItem") && !SelLinkComment.equals("dungeonItem")
                        && !SelLinkComment.equals("battleItem") && !LinkComment.startsWith("item")) {
                    info = new String[1];
                    info[0] = "";
                } else {
                    //アイテムの説明
                    info = new String[5];
                    int rows = info.length;
                    int index;
                    for (index = 0; index < rows; index++) {
                        info[index] = "";
                    }
                    ItemModel model;
                    if (LinkComment.startsWith("item")) {
                        String[] parts = LinkComment.split(",");
                        model = Gm.ITEM[Integer.parseInt(parts[1])];
                        // For an "item" link comment the third field doubles as a switch: 0 shows
                        // no description.
                        index = Integer.parseInt(parts[2]);
                    } else if (SelLinkList[Select] > -1) {
                        model = Gm.ITEM[SelLinkList[Select]];
                    } else {
                        model = Gm.ITEM[0];
                    }
                    if (LinkComment.startsWith("item")) {
                        if (index != 0 && !model.COMMENT.equals("")) {
                            if (model.COMMENT.indexOf("<br>") < 0) {
                                info[0] = model.COMMENT;
                            } else {
                                String[] commentLines = model.COMMENT.split("<br>");
                                int lineCount = commentLines.length;
                                // At most five description lines are kept.
                                for (int k = 0; k < lineCount && k <= 4; k++) {
                                    info[k] = commentLines[k];
                                }
                            }
                            // strLengthFitBack with 54 gives the first line a fixed length, and
                            // the box width is measured from that line.
                            info[0] = strLengthFitBack(info[0], 54);
                        } else {
                            info = new String[1];
                            info[0] = "";
                        }
                    } else if (SelLinkList[Select] < 0) {
                        if (!SelLinkComment.equals("shopItem") && !SelLinkComment.equals("dungeonItem")
                                && !SelLinkComment.equals("battleItem")) {
                            info[0] = strLengthFitBack("", 54);
                        } else {
                            info = new String[1];
                            info[0] = "";
                        }
                    } else if (!model.COMMENT.equals("")) {
                        if (model.COMMENT.indexOf("<br>") < 0) {
                            info[0] = model.COMMENT;
                        } else {
                            String[] commentLines = model.COMMENT.split("<br>");
                            int lineCount = commentLines.length;
                            for (int k = 0; k < lineCount && k <= 4; k++) {
                                info[k] = commentLines[k];
                            }
                        }
                        info[0] = strLengthFitBack(info[0], 54);
                    } else {
                        info = new String[1];
                        info[0] = "";
                    }
                }
            } else if (SelLinkList[Select] < 0) {
                info = new String[1];
                info[0] = "";
            } else if (Gm.CLASS_COMMENT[SelLinkList[Select]].equals("")) {
                info = new String[1];
                info[0] = "";
            } else {
                if (Gm.CLASS_COMMENT[SelLinkList[Select]].indexOf("<br>") > -1) {
                    info = Gm.CLASS_COMMENT[SelLinkList[Select]].split("<br>");
                } else {
                    info = new String[1];
                    info[0] = Gm.CLASS_COMMENT[SelLinkList[Select]];
                }
                // Fitted to 26 characters so class description boxes keep one width.
                info[0] = strLengthFitBack(info[0], 26);
            }
            int stringWidth = fontMetrics.stringWidth(info[0]);
            double fixedX = 0.0;
            // These kinds use a fixed x in design units; all others are centred in the window.
            if (SelLinkComment.equals("createAlignment")) {
                fixedX = 265.0;
            } else if (SelLinkComment.startsWith("create")) {
                fixedX = 220.0;
            } else if (SelLinkComment.startsWith("classSelect")) {
                fixedX = 20.0;
            } else if (SelLinkComment.startsWith("changeClassSelect")) {
                fixedX = 20.0;
            } else if (SelLinkComment.startsWith("inn")) {
                fixedX = 80.0;
            }
            double textX;
            if (fixedX > 0.0) {
                textX = fixedX * xScale;
            } else {
                textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
            }
            double lineOffset;
            if (SelLinkComment.equals("haveMoney")) {
                lineOffset = 13.0;
            } else if (SelLinkComment.startsWith("create")) {
                lineOffset = 4.0;
            } else if (SelLinkComment.startsWith("classSelect")) {
                lineOffset = 5.0;
            } else if (SelLinkComment.startsWith("changeClassSelect")) {
                lineOffset = 5.0;
            } else if (SelLinkComment.startsWith("inn")) {
                lineOffset = 17.0;
            } else if (!SelLinkComment.equals("shopItem") && !SelLinkComment.equals("dungeonItem")
                    && !SelLinkComment.equals("battleItem") && !LinkComment.startsWith("item")) {
                lineOffset = 0.0;
            } else {
                lineOffset = 16.5;
            }
            // An empty first line hides the whole box.
            if (!info[0].equals("")) {
                double textY = MainWin[1] * yScale + height * 2 + labelHeight * lineOffset;
                double boxX = textX - charWidth * 2;
                double boxY = textY - height * 1.2;
                double boxW = stringWidth + charWidth * 2 * 2;
                double boxH = height * 1.8 + labelHeight * (info.length - 1);
                gOff.setColor(Color.black);
                gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
                gOff.setColor(Color.white);
                gOff.setStroke(new BasicStroke(strokeW));
                gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
                // The description is grey when the character cannot change to that class or
                // already has it.
                if (SelLinkComment.equals("changeClassSelect")) {
                    PcModel model = Gm.PC[Gm.TOWN.getValue("selPc")];
                    if (model.changeClassCheck(SelLinkList[Select]) && model.getValue("pcClass") != SelLinkList[Select]) {
                        gOff.setColor(Color.white);
                    } else {
                        gOff.setColor(Color.gray);
                    }
                } else {
                    gOff.setColor(Color.white);
                }
                int lineCount = info.length;
                for (int k = 0; k < lineCount; k++) {
                    gOff.drawString(info[k], (int) textX, (int) textY + labelHeight * k);
                }
            }
            // The finished lines are also handed to the dungeon or town object. matches requires
            // the whole string to equal "shopItem" or "inn".
            if (SelLinkComment.startsWith("dungeon")) {
                Gm.DUNGEON.setSelLinkComment(info);
            } else if (SelLinkComment.matches("shopItem|inn")) {
                Gm.TOWN.setSelLinkComment(info);
            }
        }
        //選択肢の表示
        if (MonsterSelect > 0) {
            int stringWidth = fontMetrics.stringWidth(SelectElement[0]);
            double textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
            double textY = MainWin[1] * yScale + height * 2 + labelHeight * -2;
            double boxX = textX - charWidth * 2;
            double boxY = textY - height * 1.2;
            double boxW = stringWidth + charWidth * 2 * 2;
            double boxH = height * 1.8 + labelHeight * 3;
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            gOff.setColor(Color.red);
            gOff.fill(new Rectangle2D.Double(textX - charWidth, textY - height * 0.75 + labelHeight * Select,
                    stringWidth + charWidth * 2, height));
            int elementCount = SelectElement.length;
            for (int k = 0; k < elementCount; k++) {
                if (MonsterSelect == 2 && k > 1) {
                    gOff.setColor(Color.gray);
                } else {
                    gOff.setColor(Color.white);
                }
                gOff.drawString(SelectElement[k], (int) textX, (int) textY + labelHeight * k);
            }
        } else if (!SelectMode.equals("")) {
            int changeClassMode = 0;
            if (Gm.TOWN.modeGet().equals("changeClassSelect")) {
                changeClassMode = 1;
            }
            int longest = 0;
            int maxLen = strCount(SelectElement[longest]);
            int elementCount = SelectElement.length;
            for (int k = 1; k < elementCount; k++) {
                int len = strCount(SelectElement[k]);
                if (maxLen < len) {
                    longest = k;
                    maxLen = len;
                }
            }
            int stringWidth = fontMetrics.stringWidth(SelectElement[longest]);
            double textX;
            if (SelectAlign.equals("center")) {
                textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
            } else {
                textX = Integer.parseInt(SelectAlign) * xScale;
            }
            double textY = MainWin[1] * yScale + height * 2 + labelHeight * SelectLine;
            double boxX = textX - charWidth * 2;
            double boxY = textY - height * 1.2;
            double boxW = stringWidth + charWidth * 2 * 2;
            // SelectFrame sets the box height in lines, independent of how many elements exist.
            double boxH = height * 1.8 + labelHeight * (SelectFrame - 1);
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            gOff.setColor(Color.red);
            // Select2 is the highlighted row on screen, not an element index, so it stays valid
            // while SelectF scrolls.
            gOff.fill(new Rectangle2D.Double(textX - charWidth, textY - height * 0.75 + labelHeight * Select2,
                    stringWidth + charWidth * 2, height));
            gOff.setColor(Color.white);
            // SelectF is the first element shown and SelectLimit the number of rows, with 0
            // meaning every element.
            int elementIndex = SelectF;
            int limit = SelectLimit;
            if (limit == 0) {
                limit = SelectElement.length;
            }
            //先頭位置から表示し、末尾まで来たら必要に応じて先頭へ戻る
            for (int row = 0; row < limit; row++) {
                if (elementIndex >= SelectElement.length) {
                    if (!SelectLoop) {
                        break;
                    }
                    elementIndex = 0;
                }
                // In the class-change screen, each row is greyed by looking up its screen row
                // number in sortData.
                if (changeClassMode != 0 && Gm.TOWN.modeGet().equals("changeClassSelect")) {
                    PcModel model = Gm.PC[Gm.TOWN.getValue("selPc")];
                    if (model.changeClassCheck(Gm.TOWN.getValue("sortData", row))
                            && model.getValue("pcClass") != Gm.TOWN.getValue("sortData", row)) {
                        gOff.setColor(Color.white);
                    } else {
                        gOff.setColor(Color.gray);
                    }
                }
                gOff.drawString(SelectElement[elementIndex], (int) textX, (int) textY + labelHeight * row);
                elementIndex++;
            }
        }
        //メッセージの表示
        if (!Message.equals("")) {
            // Text is placed as if it were 36 characters wide, while the box spans the window
            // width.
            String sample = "abcdefghijabcdefghijabcdefghijabcdef";
            gOff.setColor(Color.white);
            double textX = (winWidth - fontMetrics.stringWidth(sample)) / 2.0 + MainWin[0] * xScale;
            // The first line sits at 15 percent of the window height plus MessageLine lines.
            double textY = winHeight * 0.15 + MainWin[1] * yScale + labelHeight * MessageLine;
            double boxX = (MainWin[0] + charWidth / 4) * xScale;
            double boxY = textY - height * 1.2;
            double boxW = (MainWin[4] - charWidth / 2) * xScale;
            // The box height follows the number of lines in MList; with an empty list it comes out
            // one line pitch shorter than a one-line box.
            double boxH = height * 1.8 + labelHeight * (MList.size() - 1);
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            int lineCount = MList.size();
            int row;
            for (row = 0; row < lineCount; row++) {
                gOff.drawString(MList.get(row), (int) textX, (int) textY + labelHeight * row);
            }
            //メッセージ内の選択肢
            if (!MSelectMode.equals("") && NextMessage.equals("")) {
                int msgLines = row;
                int longest = 0;
                // MSelectElement must hold at least one entry, because element 0 is read before
                // the loop.
                int maxLen = strCount(MSelectElement[longest]);
                int elementCount = MSelectElement.length;
                for (int k = 1; k < elementCount; k++) {
                    int len = strCount(MSelectElement[k]);
                    if (maxLen < len) {
                        longest = k;
                        maxLen = len;
                    }
                }
                int stringWidth = fontMetrics.stringWidth(MSelectElement[longest]);
                // The choice box ends five character widths inside the window's right edge and
                // sits 0.7 of a line below the last message line.
                double selX = MainWin[2] * xScale - (stringWidth + charWidth * 5);
                double selY = textY + labelHeight * (msgLines + 0.7);
                double selBoxX = selX - charWidth * 2;
                double selBoxY = selY - height * 1.2;
                double selBoxW = stringWidth + charWidth * 2 * 2;
                double selBoxH = height * 1.8 + labelHeight * (MSelectElement.length - 1);
                gOff.setColor(Color.black);
                gOff.fill(new Rectangle2D.Double(selBoxX, selBoxY, selBoxW, selBoxH));
                gOff.setColor(Color.white);
                gOff.setStroke(new BasicStroke(strokeW));
                gOff.draw(new RoundRectangle2D.Double(selBoxX + strokeW, selBoxY + strokeW, selBoxW - strokeW * 2.0F, selBoxH - strokeW * 2.0F, strokeW, strokeW));
                gOff.setColor(Color.red);
                gOff.fill(new Rectangle2D.Double(selX - charWidth, selY - height * 0.75 + labelHeight * MSelect,
                        stringWidth + charWidth * 2, height));
                gOff.setColor(Color.white);
                int elementCount2 = MSelectElement.length;
                for (int k = 0; k < elementCount2; k++) {
                    gOff.drawString(MSelectElement[k], (int) selX, (int) selY + labelHeight * k);
                }
            }
        }
        if (!ALine.equals("")) {
            String text = ALine;
            gOff.setColor(Color.white);
            int stringWidth = fontMetrics.stringWidth(text);
            double textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
            // A single line at 40 percent of the window height, with three characters of padding
            // on each side.
            double textY = winHeight * 0.4 + MainWin[1] * yScale;
            double boxX = textX - charWidth * 3;
            double boxY = textY - height * 1.2;
            double boxW = stringWidth + charWidth * 3 * 2;
            double boxH = height * 1.8;
            gOff.setColor(Color.black);
            gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
            gOff.setColor(Color.white);
            gOff.setStroke(new BasicStroke(strokeW));
            gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
            gOff.drawString(text, (int) textX, (int) textY);
        }
        // Drawn after the message and choice panels, so these windows cover them.
        if (TextTopNum >= 0) {
            for (int n = 0; n <= TextTopNum; n++) {
                String[] lines = TextTop[n].split("<br>");
                int longest = 0;
                int maxLen = strCount(lines[longest]);
                int lineCount = lines.length;
                for (int k = 1; k < lineCount; k++) {
                    int len = strCount(lines[k]);
                    if (maxLen < len) {
                        longest = k;
                        maxLen = len;
                    }
                }
                int stringWidth = fontMetrics.stringWidth(lines[longest]);
                double textX;
                if (TextTopAlign[n].equals("center")) {
                    textX = (winWidth - stringWidth) / 2.0 + MainWin[0] * xScale;
                } else {
                    textX = Integer.parseInt(TextTopAlign[n]) * xScale;
                }
                double textY = MainWin[1] * yScale + height * 2 + labelHeight * TextTopLine[n];
                double boxX = textX - charWidth * 2;
                double boxY = textY - height * 1.2;
                double boxW = stringWidth + charWidth * 2 * 2;
                double boxH = height * 1.8 + labelHeight * (lines.length - 1);
                gOff.setColor(Color.black);
                gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
                gOff.setColor(Color.white);
                gOff.setStroke(new BasicStroke(strokeW));
                gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
                if (TextTopSel[n] >= 0) {
                    gOff.setColor(Color.red);
                    gOff.fill(new Rectangle2D.Double(textX - charWidth, textY - height * 0.75 + labelHeight * TextTopSel[n],
                            stringWidth + charWidth * 2, height));
                }
                gOff.setColor(Color.white);
                int lineCount2 = lines.length;
                for (int k = 0; k < lineCount2; k++) {
                    gOff.drawString(lines[k], (int) textX, (int) textY + labelHeight * k);
                }
            }
        }
        //種族の説明
        if (SelLinkComment.equals("createRace")) {
            String[] lines;
            if (Gm.RACE_COMMENT[SelLinkList[Select]].equals("")) {
                lines = new String[1];
                lines[0] = "";
            } else {
                if (Gm.RACE_COMMENT[SelLinkList[Select]].indexOf("<br>") > -1) {
                    lines = Gm.RACE_COMMENT[SelLinkList[Select]].split("<br>");
                } else {
                    lines = new String[1];
                    lines[0] = Gm.RACE_COMMENT[SelLinkList[Select]];
                }
                lines[0] = strLengthFitBack(lines[0], 28);
            }
            int stringWidth = fontMetrics.stringWidth(lines[0]);
            double textX = 60.0 * xScale;
            double lineOffset;
            // The first six races show the description lower down, at line 11; later ones put it
            // at line -1, above the list.
            if (Select < 6) {
                lineOffset = 11.0;
            } else {
                lineOffset = -1.0;
            }
            if (!lines[0].equals("")) {
                double textY = MainWin[1] * yScale + height * 2 + labelHeight * lineOffset;
                double boxX = textX - charWidth * 2;
                double boxY = textY - height * 1.2;
                double boxW = stringWidth + charWidth * 2 * 2;
                double boxH = height * 1.8 + labelHeight * (lines.length - 1);
                gOff.setColor(Color.black);
                gOff.fill(new Rectangle2D.Double(boxX, boxY, boxW, boxH));
                gOff.setColor(Color.white);
                gOff.setStroke(new BasicStroke(strokeW));
                gOff.draw(new RoundRectangle2D.Double(boxX + strokeW, boxY + strokeW, boxW - strokeW * 2.0F, boxH - strokeW * 2.0F, strokeW, strokeW));
                gOff.setColor(Color.white);
                int lineCount = lines.length;
                for (int k = 0; k < lineCount; k++) {
                    gOff.drawString(lines[k], (int) textX, (int) textY + labelHeight * k);
                }
            }
        }
        //枠なしテキスト
        if (NoFrameTextNum >= 0) {
            // Text without a frame starts four lines above the usual text origin.
            double textY = MainWin[1] * yScale + height * 2 + labelHeight * -4;
            gOff.setColor(Color.white);
            int sizeNow = Gm.FRAME.getValue("sizeNow");
            int width;
            // Line width in characters for the current frame size; sizes not listed use 60.
            if (sizeNow == 400) {
                width = 67;
            } else if (sizeNow == 500) {
                width = 62;
            } else if (sizeNow == 700) {
                width = 63;
            } else if (sizeNow == 800) {
                width = 61;
            } else {
                width = 60;
            }
            for (int n = 0; n <= NoFrameTextNum; n++) {
                // Each entry is text<>alignment<>line and must have all three fields, with a
                // numeric line. The text starts at x 0.
                String[] parts = NoFrameText[n].split("<>");
                parts[0] = strAlignFit(parts[0], parts[1], width);
                int line = Integer.parseInt(parts[2]);
                String[] lines = parts[0].split("<br>");
                int lineCount = lines.length;
                for (int k = 0; k < lineCount; k++) {
                    gOff.drawString(lines[k], 0, (int) textY + labelHeight * (line + k));
                }
            }
        }
        //イベントCG
        if (ReadEventImage != null) {
            double imgX = ReadEventImage.getWidth();
            double imgY = ReadEventImage.getHeight();
            // Stretched to EventCgW by 100 design units and centred in a 300-unit width. The
            // offset uses integer division, so EventCgW 200 gives 50 and 201 gives 49.
            double dotX = EventCgW / imgX;
            double dotY = 100.0 / imgY;
            double offsetX = (300 - EventCgW) / 2;
            AffineTransform tAffine = new AffineTransform();
            tAffine.setToScale(dotX * xScale, dotY * yScale);
            // The top edge sits at 38 design units. Dividing by the dot values turns the offset
            // into image pixels, as the preceding scale requires.
            tAffine.translate(offsetX / dotX, 38.0 / dotY);
            gOff.drawImage(ReadEventImage, tAffine, this);
        }
        // The only drawing onto the panel's own Graphics; everything else went to the off-screen
        // image, so the panel changes in one step.
        g2D.drawImage(bi, 0, 0, this);
    }
 //現在表示中の背景画像

    //画像の変換作成
    private AffineTransform dungeonGraphic(BufferedImage img, double R, double RR, double dist, double left, double dir) {
        //横の倍率(1.0ベース)、縦の倍率(1.0ベース)、距離、左からの長さ、向き(反転なら-1.0)
        double ratioW = MainWin[4]*dist*dir/img.getWidth(); //x倍率
        double ratioH = MainWin[5]*dist/img.getHeight(); //y倍率
        AffineTransform a = new AffineTransform();
        a.setToScale(ratioW * R, ratioH * RR);
        // This is the margin that centres a shrunken image. For example, with MainWin[4] = 400 and
        // dist = 0.5, plX = 400 * 0.5 / 2 = 100, so the image spans 100 to 300 before left is
        // added.
        double plX = MainWin[4] * (1.0 - dist) / 2.0; //左からの中央寄せ幅
        double plY = MainWin[5] * (1.0 - dist) / 2.0; //上からの中央寄せ幅 
        // setToScale runs first, so this translation is applied in unscaled units; dividing by the
        // ratios makes the final offset come out in screen pixels. With dir -1.0, ratioW is
        // negative, which mirrors the image horizontally and flips the x offset too.
        a.translate((MainWin[0] + plX + left) / ratioW, (MainWin[1] + plY) / ratioH);
        return a;
    }

    //四角形表示用の座標取得
    private int[] polyValueSet(double[] values, double range){
        int[] valuesInt = new int[5];
        valuesInt[0] = (int) (values[0] * range); //一点目のx座標
        valuesInt[1] = (int) (values[1] * range); //一点目のy座標
        valuesInt[2] = (int) (values[2] * range); //二点目のx座標
        valuesInt[3] = (int) (values[3] * range); //二点目のy座標
        valuesInt[4] = (int) (values[0] * range); //一点目のx座標
        return valuesInt;
    }

    //壁判定(表示してもよい場合、true)
    private boolean wallCheck(int ViewWallNum){
        //表示してもよい壁の場合
        if (ViewWallNum == 0 || ViewWallNum == 1 || ViewWallNum == 2){
            if (Space[0] != 1){
                return true;
            }
        }
        else if (ViewWallNum == 5 || ViewWallNum == 6 || ViewWallNum == 7){
            // Each deeper row requires every nearer Wall entry to be 0 and every nearer Space
            // entry to differ from 1. A closed near wall or a blocked square therefore hides
            // everything behind it.
            if (Wall[0] == 0 && Space[0] != 1 && Space[4] != 1){
                return true;
            }
        }
        else if (ViewWallNum == 10 || ViewWallNum == 12 || ViewWallNum == 13){
            if (Wall[0] == 0 && Wall[5] == 0 && Space[0] != 1 && Space[4] != 1 && Space[8] != 1){
                return true;
            }
        }
        else if (ViewWallNum == 19 || ViewWallNum == 21 || ViewWallNum == 22){
            if (Wall[0] == 0 && Wall[5] == 0 && Wall[10] == 0 && Space[0] != 1 && Space[4] != 1 && Space[8] != 1 && Space[13] != 1){
                return true;
            }
        }
        //横に繋がる壁の場合
        else if (ViewWallNum == 3){
            if (Wall[1] == 0 && Space[0] != 1 && Space[1] != 1){
                return true;
            }
        }
        else if (ViewWallNum == 4){
            if (Wall[2] == 0 && Space[0] != 1 && Space[2] != 1){
                return true;
            }
        }
        else if (ViewWallNum == 8 || ViewWallNum == 11 || ViewWallNum == 15){
            // A side wall is reachable through either of two routes: forward then sideways, or
            // sideways then forward. Either route is enough, but Space[0] and Space[3] must not be
            // blocked.
            if ((Wall[0] == 0 && Wall[6] == 0 && Space[4] != 1 || Wall[1] == 0 && Wall[3] == 0 && Space[1] != 1) && Space[0] != 1 && Space[3] != 1){
                if (ViewWallNum == 8){
                    return true;
                }
                // Farther walls in this group also need the next wall and square along the same
                // line to be open. So 15 implies the test for 11, and 11 implies the test for 8.
                if (Wall[8] == 0 && Space[7] != 1){
                    if (ViewWallNum == 11){
                        return true;
                    }
                    if (Wall[11] == 0 && Space[6] != 1){
                        return true;
                    }
                }
            }
        }
        else if (ViewWallNum == 9 || ViewWallNum == 14 || ViewWallNum == 18){
            if ((Wall[0] == 0 && Wall[7] == 0 && Space[4] != 1 || Wall[2] == 0 && Wall[4] == 0 && Space[2] != 1) && Space[0] != 1 && Space[5] != 1){
                if (ViewWallNum == 9){
                    return true;
                }
                if (Wall[9] == 0 && Space[9] != 1){
                    if (ViewWallNum == 14){
                        return true;
                    }
                    if (Wall[14] == 0 && Space[10] != 1){
                        return true;
                    }
                }
            }
        }
        else if (ViewWallNum == 16 || ViewWallNum == 20 || ViewWallNum == 24){
            if (Wall[0] == 0 && (Wall[5] == 0 && Wall[12] == 0 && Space[8] != 1 || Wall[6] == 0 && Wall[8] == 0 && Space[3] != 1) && Space[0] != 1 && Space[4] != 1 && Space[7] != 1){
                if (ViewWallNum == 16){
                    return true;
                }
                if (Wall[16] == 0 && Space[12] != 1){
                    if (ViewWallNum == 20){
                        return true;
                    }
                    if (Wall[20] == 0 && Space[11] != 1){
                        return true;
                    }
                }
            }
        }
        else if (ViewWallNum == 17 || ViewWallNum == 23 || ViewWallNum == 27){
            if (Wall[0] == 0 && (Wall[5] == 0 && Wall[13] == 0 && Space[8] != 1 || Wall[7] == 0 && Wall[9] == 0 && Space[5] != 1) && Space[0] != 1 && Space[4] != 1 && Space[9] != 1){
                if (ViewWallNum == 17){
                    return true;
                }
                if (Wall[17] == 0 && Space[14] != 1){
                    if (ViewWallNum == 23){
                        return true;
                    }
                    if (Wall[23] == 0 && Space[15] != 1){
                        return true;
                    }
                }
            }
        }
        else if (ViewWallNum == 25){
            if (Wall[0] == 0 && Wall[5] == 0 && (Wall[10] == 0 && Wall[21] == 0 && Space[13] != 1 || Wall[12] == 0 && Wall[16] == 0 && Space[7] != 1) && Space[0] != 1 && Space[4] != 1 && Space[8] != 1 && Space[12] != 1){
                return true;
            }
        }
        else if (ViewWallNum == 26){
            if (Wall[0] == 0 && Wall[5] == 0 && (Wall[10] == 0 && Wall[22] == 0 && Space[13] != 1 || Wall[13] == 0 && Wall[17] == 0 && Space[9] != 1) && Space[0] != 1 && Space[4] != 1 && Space[8] != 1 && Space[14] != 1){
                return true;
            }
        }
        // Numbers not listed above, and any listed number whose test fails, return false.
        return false;
    }

    //from判定(表示してもよい場合、true)
    private boolean spaceCheck(int ViewFromSpaceNum){
        if (ViewFromSpaceNum == 1){
            if (Wall[1] == 0 && Space[0] != 1){
                return true;
            }
        }
        else if (ViewFromSpaceNum == 2){
            if (Wall[2] == 0 && Space[0] != 1){
                return true;
            }
        }
        else if (ViewFromSpaceNum == 3){
            if ((Wall[0] == 0 && Wall[6] == 0 && Space[4] != 1 || Wall[1] == 0 && Wall[3] == 0 && Space[1] != 1) && Space[0] != 1){
                return true;
            }
        }
        else if (ViewFromSpaceNum == 4){
            if (Wall[0] == 0 && Space[0] != 1){
                return true;
            }
        }
        else if (ViewFromSpaceNum == 5){
            if ((Wall[0] == 0 && Wall[7] == 0 && Space[4] != 1 || Wall[2] == 0 && Wall[4] == 0 && Space[2] != 1) && Space[0] != 1){
                return true;
            }
        }
        else if (ViewFromSpaceNum == 7){
            if (Wall[0] == 0 && (Wall[5] == 0 && Wall[12] == 0 && Space[8] != 1 || Wall[6] == 0 && Wall[8] == 0 && Space[3] != 1) && Space[4] != 1 && Space[0] != 1){
                return true;
            }
        }
        else if (ViewFromSpaceNum == 8){
            if (Wall[0] == 0 && Wall[5] == 0 && Space[0] != 1 && Space[4] != 1){
                return true;
            }
        }
        else if (ViewFromSpaceNum == 9){
            if (Wall[0] == 0 && (Wall[5] == 0 && Wall[13] == 0 && Space[8] != 1 || Wall[7] == 0 && Wall[9] == 0 && Space[5] != 1) && Space[4] != 1 && Space[0] != 1){
                return true;
            }
        }
        // Numbers 0, 6 and anything above 9 are never listed, so they always return false.
        return false;
    }
    
    //フロア壁用変数のマップ読み込み
    public void mapSet(int floor, int width, int height, boolean[][] map, String[][] MapWest2, String[][] MapSouth2, String[][] MapSpace2) {
        // The byte casts wrap values above 127 to negative numbers. For a negative size the loops
        // do not run.
        MapFloor = (byte)floor;
        MapWidth = (byte)width;
        MapHeight = (byte)height;
        for (int i=0; i < MapWidth; i++) {
            for (int j=0; j < MapHeight; j++) {
                // Only map's bounds are checked. Cells outside it become empty and unchecked.
                // Width or height above 20 overflows the fixed 20x20 arrays, and cells beyond the
                // new size keep their old values.
                if (i<map.length && j<map[i].length){
                    MapWest[i][j] = MapWest2[i][j];
                    MapSouth[i][j] = MapSouth2[i][j];
                    MapSpace[i][j] = MapSpace2[i][j];
                    MapChecked[i][j] = map[i][j];
                }
                else{
                    MapWest[i][j] = "";
                    MapSouth[i][j] = "";
                    MapSpace[i][j] = "";
                    MapChecked[i][j] = false;
                }
            }
        }
    }

    //四角形の数を範囲内に収める
    private int widthCheck(int WidthNum, int range){
        // This wraps by only one range. With range 20, 21 becomes 1 and -1 becomes 19, but 45 or
        // -25 stay out of range.
        if (WidthNum >= range){
            WidthNum -= range;
        }
        else if (WidthNum < 0){
            WidthNum += range;
        }
        return WidthNum;
    }

    //四角形の数を範囲内に収める
    private int heightCheck(int HeightNum, int range){
        if (HeightNum >= range){
            HeightNum -= range;
        }
        else if (HeightNum < 0){
            HeightNum += range;
        }
        return HeightNum;
    }

    //壁のFrom判定をセット
    public void spaceSet(byte[] fromArray){
        int fromArraySize = fromArray.length;
        // An array longer than 16 throws. A shorter one leaves the remaining entries unchanged.
        for (int i=0; i < fromArraySize; i++){
            Space[i] = (int)fromArray[i];
        }
    }

    //壁のTo判定をセット
    public void wallSet(byte[] toArray){
        int toArraySize = toArray.length;
        // An array longer than 28 throws. A shorter one leaves the remaining entries unchanged.
        for (int i=0; i < toArraySize; i++){
            Wall[i] = (int)toArray[i];
        }
    }

    //From判定をすべてNOにセット
    public void noneViewSet(){
        int fromArraySize = Space.length;
        for (int i=0; i<fromArraySize; i++){
            // Every wallCheck and spaceCheck test requires Space[0] != 1, so after this call both
            // return false for every number.
            Space[i] = 1;
        }
    }

    public void aliasSet(boolean alias){
        Alias = alias;
    }

    public void textAliasSet(boolean textAlias){
        TextAlias = textAlias;
    }

    public void renderSet(boolean rendering){
        Rendering = rendering;
    }

    //文字列の長さを求める(半角1、全角2)
    public int strCount(String str){
    	int countNum = 0;
        int strLength = str.length();
        for (int i = 0; i < strLength; i++) { 
            // Characters matching H_StrPattern (printable ASCII and halfwidth katakana) count 1,
            // and all others count 2. For example, "aあ" counts 3. A tab counts 2.
            if (hStrCheck(String.valueOf(str.charAt(i)))) {
                countNum += 1;
            }
            else{
                countNum += 2;
            }
        }
        return countNum; 
    }

    //文字列の長さを求める(半角1、全角2)(StringBuffer用)
    public int strCount(StringBuffer str){
        int countNum = 0;
        int strLength = str.length();
        for (int i = 0; i < strLength; i++) { 
            if (hStrCheck(String.valueOf(str.charAt(i)))) {
                countNum += 1;
            }
            else{
                countNum += 2;
            }
        }
        return countNum; 
    }

    //指定幅で文章を折り返す（折り返し位置を探索）
    public String changeLine(String text, int width, int next, String align){
        StringBuffer outText = new StringBuffer("");
        int insertP = 0;
        String[] pSp = Gm.replaceStr(text, "<br><p><br>", "<p>").split("<p>");
        int psLength = pSp.length;
        int nowLine = 1;
        for (int i=0; i < psLength; i++){
            if (i > 0){
                outText.append("<p>");
            }
            ArrayList<String> lineSp = new ArrayList<String>();
            String[] brSp = pSp[i].split("<br>");
            int brLength = brSp.length;
            for (int j=0;j < brLength; j++){
                brSp[j] = Gm.h_kanaToZ_kana(brSp[j]);
                // This keeps splitting while a break point exists and is not the last character. A
                // segment that is only an img tag is never split.
                while ((insertP=strLimitCheck(brSp[j], width)) != 0 && insertP != brSp[j].length()-1 && !brSp[j].matches("<img *src=\"[^>]*\" *>")){
                    lineSp.add(brSp[j].substring(0, insertP+1));
                    brSp[j] = brSp[j].substring(insertP+1);
                }
                lineSp.add(brSp[j]);
            }

            //指定行数を超えたら<p>で区切る
            nowLine = 1;
            int lineSpLength = lineSp.size();
            for (int j=0; j < lineSpLength; j++){
            	String retSp = "<br>";
            	// Once next lines have been output, the following line starts a new page with <p>
            	// instead of <br>.
            	if (nowLine > next){
            		retSp = "<p>";
            		nowLine = 1;
            	}
            	String strVal = lineSp.get(j);
            	if (strCount(strVal) < width){
            		if (align.equals("right")){
            			strVal = strLengthFit(strVal, width);
            		}
            		else if (align.equals("center")){
            			strVal = strLengthFitCenter(strVal, width);
            		}
            		else{
            			// With left alignment, only the first line of each page is padded to full
            			// width.
            			if (nowLine == 1){
            				strVal = strLengthFitBack(strVal, width);
            			}
            		}
            	}
                if (j > 0){
                	outText.append(retSp);
                }
                outText.append(strVal);
                nowLine++;
            } 
        }
        return outText.toString();
    }

    //文字列の幅がwidthを超える直前のインデックスを出力する。超えなければ0を出力
    public int strLimitCheck(String str, int width){
        int countNum = 0;
        int insertP = 0;
        int strLength = str.length();
        for (int i=0; i < strLength; i++){
            if (hStrCheck(str.charAt(i)+"")) {
                countNum += 1;
            }
            else{
                countNum += 2;
            }
            // The break is placed before the character that overflowed. For example, "abcdef" with
            // width 4 overflows at i = 4, so insertP = 3 and the caller keeps "abcd". A return of
            // 0 means either that nothing overflowed or that only the first character fits.
            if (countNum > width){
                insertP = i-1;
                break; 
            }
        }
        
        //禁則文字のチェック
        if (insertP > 0 && Gm.NO_BEGIN.matcher(String.valueOf(str.charAt(insertP+1))).matches()){
            if (insertP+2 < str.length() ){
                if (Gm.NO_BEGIN.matcher(String.valueOf(str.charAt(insertP+2))).matches()){
                    insertP -= 1;
                }
                else{
                    insertP += 1;
                }
            }
            else{
                insertP += 1;
            }
        }
        return insertP;
    }

    //半角かどうか判定
    public boolean hStrCheck(String str){
        if (H_StrPattern.matcher(str).matches()){
            return true;
        }
    	else{
            return false;
    	}
    }

    //文字列の全角対応型スペース調整(右寄せ)
    public String strLengthFit(String str, int fitWidth){
        str = strCut(str, fitWidth);
        StringBuffer setWidthStr = new StringBuffer(str);
        // Padding assumes each space counts 1. The input is cut first, so it never ends up wider
        // than fitWidth.
        int flagnum = strCount(setWidthStr);
        for (int i=flagnum; i < fitWidth; i++){
            setWidthStr.insert(0, " ");
        }
        return setWidthStr.toString();
    }

    //文字列の全角対応型スペース調整(左寄せ)
    public String strLengthFitBack(String str, int fitWidth){
        str = strCut(str, fitWidth);
        StringBuffer setWidthStr = new StringBuffer(str);
        int flagnum = strCount(setWidthStr);
        for (int i=flagnum; i < fitWidth; i++){
            setWidthStr.append(" ");
        }
        return setWidthStr.toString();
    }

    //文字列の全角対応型スペース調整(センタリング)
    public String strLengthFitCenter(String str, int fitWidth){
        str = strCut(str, fitWidth);
        StringBuffer setWidthStr = new StringBuffer(str);
        int flagnum = strCount(setWidthStr);
        if (flagnum < fitWidth){
            int spNum = fitWidth-flagnum; 
            // An odd leftover space goes on the right. For example, "ab" with width 7 gets 2
            // spaces on the left and 3 on the right.
            int spAll = spNum % 2;
            spNum = spNum / 2;
            for (int i=spNum; i > 0; i--){
                setWidthStr.insert(0, " ");
            }
            for (int i=spNum; i > 0; i--){
                setWidthStr.append(" ");
            }
            if (spAll > 0){
                setWidthStr.append(" ");
            }
        }
        return setWidthStr.toString();
    }

    //複数行文字列のスペース調整
    public String strAlignFit(String str, String align, int fitWidth){
        StringBuffer setWidthStr = new StringBuffer("");
        // "none" returns the text unchanged, without splitting or cutting.
        if (align.equals("none")){
            return str;
        }
        String[] strSp = str.split("<br>");
        int strLength = strSp.length;
        for (int i=0; i < strLength; i++){
            if (i > 0){
                setWidthStr.append("<br>");
            }
            if (align.equals("left")){
                setWidthStr.append(strLengthFitBack(strSp[i], fitWidth));
            }
            else if(align.equals("right")){
                setWidthStr.append(strLengthFit(strSp[i], fitWidth));
            }
            else if (align.equals("center")){
                setWidthStr.append(strLengthFitCenter(strSp[i], fitWidth));
            }
        }
        return setWidthStr.toString();
    }

    //文字列を全角対応で幅に合わせて切り取る
    public String strCut(String str, int width){
        String strSp2 = str;
        // A negative width is treated as 0, which gives an empty string for any non-empty input.
        if (width < 0){
            width = 0;
        }
        int flagnum = strCount(strSp2);
        if (flagnum > width){
            // Every character counts at least 1, so the string is first cut to width characters.
            // It is then shortened one character at a time until it fits. For example, "あいうえお"
            // with width 5 is cut to five characters (still 10), then trimmed to "あい" (4).
            if (str.length() > width){
                strSp2 = strSp2.substring(0, width);
            }
            flagnum = strCount(strSp2);
            while (flagnum > width){
                strSp2 = strSp2.substring(0, strSp2.length()-1);
                flagnum = strCount(strSp2);
            }
        }
        return strSp2;
    }

    //背景CGを指定
    public void bgCgSet(String bgName){
        ReadBgImageName = bgName;
        // An empty name or an empty cg setting means no background. The name is still stored in
        // that case.
        if (bgName.equals("") || Gm.getValueStr("cg").equals("")){
            ReadBgImage = null;
        }
        else{
            String imageModeNames = "BMP,GIF,JPG,JPEG,PNG";
            String[] imageModeNameSp = imageModeNames.split(",");
            String[] imageModeNameLowerCaseSp = imageModeNames.toLowerCase().split(",");
            String[] imageModeNameAllSpLoad = new String[imageModeNameSp.length*2];
            int sp1LeLength = imageModeNameSp.length;
            int imw1 = 0;
            for (int i=0; i < sp1LeLength; i++){
                imageModeNameAllSpLoad[imw1] = imageModeNameSp[i];
                imageModeNameAllSpLoad[imw1+1] = imageModeNameLowerCaseSp[i];
                imw1 += 2;
            }            
            int imwStart = 0;
            // "_HR" files are tried first unless cg is "normal". Plain names are tried after that.
            if (Gm.getValueStr("cg").equals("normal")){
                imwStart = 1;
            }
            for (int j=imwStart; j < 2; j++){
                String imageHr = "";
                if (j == 0){
                    imageHr = "_HR";
                }
                int imageSpLength = imageModeNameAllSpLoad.length;
                for (int i=0; i < imageSpLength; i++){
                    try {
                        StringBuffer imageName = new StringBuffer("graphic/bg/");
                        imageName.append(bgName);
                        imageName.append(imageHr);
                        imageName.append(".");
                        // Each extension is tried in upper case and then lower case, in the order
                        // BMP, GIF, JPG, JPEG, PNG. The first image that loads wins.
                        imageName.append(imageModeNameAllSpLoad[i]);
                        ReadBgImage = ImageIO.read(new File(imageName.toString()));
                    } 
                    catch (Exception e) {
                        // A missing or unreadable file is treated like an image that does not
                        // load. The search then moves on to the next name.
                        ReadBgImage = null;
                    }
                    if (ReadBgImage != null){
                        break;
                    }
                }
                if (ReadBgImage != null){
                    break;
                }
            }
            // If no file loaded, the stored name is cleared too, so the name and the image stay
            // consistent.
            if (ReadBgImage == null){
                ReadBgImageName = "";
            }
        }
    }

    //読み込んだ背景画像をクリア
    public void clearReadBgImage(){
        ReadBgImage = null;
    }
 // ステータス画面の選択モード
	
	/*
	 *  イベントタイプのCG表示処理（BMP・GIF・JPG・JPEG・PNG）
	 *  引数：
	 *  		fileName : 読み込むイメージ名
	 *  		type : 表示タイプ
	 */
	public void eventCgSet(String fileName, int type) {
		ReadEventImageName = fileName;
		EventCgW = type;
		
		// If the file name or the "cg" setting is empty, nothing is read and the image is dropped.
		// The name set above is kept.
		if (!fileName.equals("") && !Gm.getValueStr("cg").equals("")) {

			String extStr = "BMP,GIF,JPG,JPEG,PNG";

			String[] ext1 = extStr.split(",");
			String[] ext2 = extStr.toLowerCase().split(",");
			// This builds 10 candidates: each extension in upper case and then in lower case (BMP,
			// bmp, GIF, gif, ...). The first file that reads wins.
			String[] extension = new String[ext1.length * 2];
			int extCnt = 0;
			for (int e = 0; e < ext1.length; e++) {
				extension[extCnt] = ext1[e];
				extension[extCnt + 1] = ext2[e];
				extCnt += 2;
			}

			// With "normal", the loop below starts at 1 and tries only the plain name. With any
			// other value, it tries "_HR" first and falls back to the plain name.
			int hiRes;
			if (Gm.getValueStr("cg").equals("normal"))
				hiRes = 1;
			else
				hiRes = 0;

			/* 対象イメージファイルの読み込み処理 */
			for (int max = hiRes; max < 2; max++) {
				String res;
				if (max == 0)
					res = "_HR";
				else
					res = "";
				for (String s : extension) {
					try {
						StringBuffer pathStr = new StringBuffer("graphic/");
						pathStr.append(fileName);
						pathStr.append(res);
						pathStr.append(".");
						pathStr.append(s);
						// ImageIO.read returns null when no reader fits and throws when the file
						// is missing. Both cases leave null, so the next candidate is tried.
						ReadEventImage = ImageIO.read(new File(pathStr.toString()));
					} catch (Exception e) {
						ReadEventImage = null;
					}
					if (ReadEventImage != null)
						break;
				}
				if (ReadEventImage != null)
					break;
			}

			// The name is cleared when no file loaded, so a non-empty name always goes with a
			// loaded image.
			if (ReadEventImage == null) {
				ReadEventImageName = "";
			}
		}
		else
			ReadEventImage = null;
	}
	
	// イベント画像クリア
	public void clearReadEventImage() {
		ReadEventImage = null;
	}
	public void clearEventImage() {
		ReadEventImageName = "";
		ReadEventImage = null;
	}
	
	/*
	 *  イベントタイプの顔CG表示処理（BMP・GIF・JPG・JPEG・PNG）
	 *  顔（キャラクタ名）のCGを表示する処理
	 * 
	 */
	public void faceCgSet(int faceno, String facename) {
		// キャラを指定
		if(faceno < 0) {  	// 任意のファイル名を指定する
			ReadFaceImageName = facename;
		} else {			// 顔（キャラクタ）から指定
			int chara_id;
			// In "townTraining" the number is mapped through getPcNum. Otherwise it is mapped
			// through the active party. A negative faceno uses facename as given.
			if(StatusSelectClassMode.equals("townTraining")) {
				chara_id = Gm.getPcNum(faceno);
			} else {
				chara_id = Gm.PARTY[Gm.getActiveParty()].getMember(faceno);
			}
			ReadFaceImageName = Gm.PC[chara_id].getName();
		}
		
		if (!ReadFaceImageName.equals("") && !Gm.getValueStr("cg").equals("")) {

			String extStr = "BMP,GIF,JPG,JPEG,PNG";

			String[] ext1 = extStr.split(",");
			String[] ext2 = extStr.toLowerCase().split(",");
			String[] extension = new String[ext1.length * 2];
			int extCnt = 0;
			for (int e = 0; e < ext1.length; e++) {
				extension[extCnt] = ext1[e];
				extension[extCnt + 1] = ext2[e];
				extCnt += 2;
			}

			int hiRes;
			if (Gm.getValueStr("cg").equals("normal"))
				hiRes = 1;
			else
				hiRes = 0;

			/* 対象イメージファイルの読み込み処理 */
			for (int max = hiRes; max < 2; max++) {
				String res;
				if (max == 0)
					res = "_HR";
				else
					res = "";
				for (String s : extension) {
					try {
						StringBuffer pathStr = new StringBuffer("graphic/face/");
						pathStr.append(ReadFaceImageName);
						pathStr.append(res);
						pathStr.append(".");
						pathStr.append(s);
						ReadFaceImage = ImageIO.read(new File(pathStr.toString()));
					} catch (Exception e) {
						ReadFaceImage = null;
					}
					if (ReadFaceImage != null)
						break;
				}
				if (ReadFaceImage != null)
					break;
			}

			if (ReadFaceImage == null) {
				ReadFaceImageName = "";
			}
		}
		else
			ReadFaceImage = null;
	}
	
	// 顔画像クリア
	public void clearReadFaceImage() {
		ReadFaceImage = null;
	}
	public void clearFaceImage() {
		ReadFaceImageName = "";
		ReadFaceImage = null;
	}
	
	
	/*
	 *  CG表示処理（BMP・GIF・JPG・JPEG・PNG）
	 *  引数：
	 *  		num : CG登録IDナンバ（変数）
	 *  		fileName : 読み込むイメージ名
	 *  		x: 表示位置X座標
	 *  		y: 表示位置Y座標
	 *  		xt: 指定された切り抜き処理用の値X
	 *  		yt: 指定された切り抜き処理用の値Y
	 *  		transparent: 指定された色の透過処理
	 */
	public boolean cgSet(int num, String fileName, int x, int y, int xt, int yt, boolean transparent) {
		ReadImageName[num] = fileName;
		// A value of -1 or less keeps the slot's earlier position or crop.
		if (x > -1)
			CgX[num] = x;
		if (y > -1)
			CgY[num] = y;
		if (xt > -1)
			CgXT[num] = xt;
		if (yt > -1)
			CgYT[num] = yt;
		CgTransparent[num] = transparent;
		// Every new set resets the mosaic.
		MozaicImage[num] = 0;

		if (!fileName.equals("") && !Gm.getValueStr("cg").equals("")) {

			String extStr = "BMP,GIF,JPG,JPEG,PNG";

			String[] ext1 = extStr.split(",");
			String[] ext2 = extStr.toLowerCase().split(",");
			String[] extension = new String[ext1.length * 2];
			int extCnt = 0;
			for (int e = 0; e < ext1.length; e++) {
				extension[extCnt] = ext1[e];
				extension[extCnt + 1] = ext2[e];
				extCnt += 2;
			}

			int hiRes;
			if (Gm.getValueStr("cg").equals("normal"))
				hiRes = 1;
			else
				hiRes = 0;

			/* 対象イメージファイルの読み込み処理 */
			for (int max = hiRes; max < 2; max++) {
				String res;
				if (max == 0)
					res = "_HR";
				else
					res = "";
				for (String s : extension) {
					try {
						StringBuffer pathStr = new StringBuffer("graphic/");
						pathStr.append(fileName);
						pathStr.append(res);
						pathStr.append(".");
						pathStr.append(s);
						ReadImage[num] = ImageIO.read(new File(pathStr.toString()));
					} catch (Exception e) {
						ReadImage[num] = null;
					}
					if (ReadImage[num] != null)
						break;
				}
				if (ReadImage[num] != null)
					break;
			}

			if (ReadImage[num] == null) {
				ReadImageName[num] = "";
			} else {
				// Transparency is applied only to an image that loaded.
				if (CgTransparent[num])
					transparent(num);
			}
		}
		else
			ReadImage[num] = null;
		// The result tells whether the slot now holds an image.
		if (ReadImage[num] == null)
			return false;
		else
			return true;
	}

	/*
	 *  CG表示処理（表示／非表示）
	 */
	public void cgView(int num, boolean flg) {
		CgView[num] = flg;
	}

	/*
	 *  CG表示処理（クリア処理）
	 */
	public void cgClear(int num) {
		ReadImageName[num] = "";
		ReadImage[num] = null;
		CgX[num] = 0;
		CgY[num] = 0;
		CgXT[num] = 0;
		CgYT[num] = 0;
		CgTransparent[num] = false;
		// A cleared slot is visible by default.
		CgView[num] = true;
		MozaicImage[num] = 0;
	}

	/*
	 *  読み込み済みのイメージファイルを一括でクリアする
	 */
	public void cgImageClear() {
		// Only images are dropped. Names, positions and flags stay.
		for (int i = 0, l = ReadImage.length; i < l; i++) {
			ReadImage[i] = null;
		}
	}

	/*
	 *  CGのコピー
	 */
	public void cgCopy(int cg1, int cg2, boolean moveFlag) {
		ReadImageName[cg2] = ReadImageName[cg1];
		if (moveFlag) { // 位置情報もコピーする
			CgX[cg2] = CgX[cg1];
			CgY[cg2] = CgY[cg1];
			CgXT[cg2] = CgXT[cg1];
			CgYT[cg2] = CgYT[cg1];
		}
		CgTransparent[cg2] = CgTransparent[cg1];
		MozaicImage[cg2] = MozaicImage[cg1];
		// ReadImage[cg1] must be loaded. The pixels are copied into a new ARGB image, so cg2 does
		// not share pixels with cg1. The view flag is not copied.
		int w = ReadImage[cg1].getWidth();
		int h = ReadImage[cg1].getHeight();
		int[][] imageArray = new int[w][h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				imageArray[x][y] = ReadImage[cg1].getRGB(x, y);
			}
		}
		ReadImage[cg2] = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				ReadImage[cg2].setRGB(x, y, imageArray[x][y]);
			}
		}
	}
	
	/*
	 *  CG表示処理（モザイク処理）
	 */
	public void cgMozaic(int num, int size) {
		MozaicImage[num] = size;
	}
	
	/*
	 *  CG表示処理（現在CGリストで作成されているCGの数を取得）
	 */
	public int imageLength() {
		return ReadImage.length;
	}
	
	/*
	 *  CG表示処理（ReadImageがnullかどうか判定する）
	 */
	public boolean imageNull(int num) {
		if (ReadImage[num] == null)
			return true;
		else
			return false;
	}


	public void setStrAryTmp(String[] str) {
		// The elements are copied, so later changes to the caller's array do not reach StrAryTmp.
		StrAryTmp = new String[str.length];
		for (int i = 0, l = StrAryTmp.length; i < l; i++) {
			StrAryTmp[i] = str[i];
		}
	}
	

	/*
	 *  ダンジョン画像セット処理
	 *  引数：
	 *		tileImages: "<->"区切りのタイル画像名（5つ未満の場合はdefault）
	 */
	public void setDungeonImage(String tileImages) {

		boolean hiResFlg = false;

		// ダンジョン画像の種類
		if (tileImages.equals("") || Gm.getValue("dungeonImg") == 0) {
			DungeonImageName = "";

			int i, l;
			for (i = 0, l = DungeonImage.length; i < l; i++)
				DungeonImage[i] = null;

			for (i = 0, l = DarkZoneImage.length; i < l; i++)
				DarkZoneImage[i] = null;

			return;
		} else {
			// A dungeonImg value of 1 means normal images. Any other value that is not 0 means
			// high resolution.
			if (Gm.getValue("dungeonImg") == 1)
				hiResFlg = false;
			else
				hiResFlg = true;

			// 前回と異なれば読み直す
			String checkImageName;
			if (hiResFlg)
				checkImageName = tileImages + "<>HR";
			else
				checkImageName = tileImages;

			// The key carries "<>HR", so changing the resolution forces a reload. The same key
			// returns at once without touching the files.
			if (checkImageName.equals(DungeonImageName))
				return;
			DungeonImageName = checkImageName;
		}

		// The 19 suffixes give 19 slots in this order, and imgCnt always equals i. The "_d" group
		// appears twice: slots 0-2 keep the pixels as loaded, and slots 13-15 become the
		// half-transparent copies below.
		String[] type = { "_d", "_dl", "_dr", "_e", "_el", "_er",
				"_grs", "_grsl", "_grsr", "_rfs", "_rfsl", "_rfsr", "_s",
				"_d", "_dl", "_dr", "_w", "_wl", "_wr" };
		String[] space;
		// This sets the lookup order. Normal mode tries the plain name first and "_HR" second.
		// High resolution mode tries "_HR" first and then falls back to the plain name.
		if (!hiResFlg)
			space = new String[] { "", "_HR" };
		else
			space = new String[] { "_HR", "" };
		String[] ext = new String[] { ".png", ".PNG", ".gif", ".GIF" };

		String[] tile = tileImages.split("<->");
		// With fewer than 5 names, all five slots use "default". Names after the fifth are
		// ignored.
		if (tile.length < 5) {
			tile = new String[5];
			for (int i = 0; i < 5; i++)
				tile[i] = "default";
		}
		for (int i = 0; i < 5; i++)
			tile[i] = "graphic/dungeon/" + tile[i];

		for (int i = 0, imgCnt = 0, max = type.length; i < max; i++) {
			StringBuffer pathStr;
			// The tile name for each slot: slot 12 ("_s") uses tile[0], 16-18 ("_w*") use tile[1],
			// 0-2 and 13-15 ("_d*") use tile[2], 3-5 ("_e*") use tile[4], and 6-11 ("_grs*",
			// "_rfs*") use tile[3].
			if (i == 12)
				pathStr = new StringBuffer(tile[0]);
			else if (i >= 16 && i <= 18)
				pathStr = new StringBuffer(tile[1]);
			else if ((i >= 0 && i <= 2) || (i >= 13 && i <= 15))
				pathStr = new StringBuffer(tile[2]);
			else if (i >= 3 && i <= 5)
				pathStr = new StringBuffer(tile[4]);
			else
				pathStr = new StringBuffer(tile[3]);

			pathStr.append(type[i]);

			for (int j = 0; j < 2; j++) {
				StringBuffer filePath = new StringBuffer(pathStr.toString());
				filePath.append(space[j]);

				for (int k = 0; k < 4; k++) {
					StringBuffer f = new StringBuffer(filePath.toString());
					f.append(ext[k]);

					try {
						DungeonImage[imgCnt] = ImageIO.read(new File(f.toString()));
					} catch (Exception e) {
						DungeonImage[imgCnt] = null;
					}
					if (DungeonImage[imgCnt] != null)
						break;
				}
				if (DungeonImage[imgCnt] != null)
					break;
			}

			imgCnt++;
		}

		int alpha = 128;
		// This needs DungeonImage[13..15] to be loaded. A null slot throws NullPointerException
		// here.
		for (int i = 13; i <= 15; i++) { // 半透明処理
			int width = DungeonImage[i].getWidth();
			int height = DungeonImage[i].getHeight();
			int[][] imageArray = new int[width][height];

			for (int h = 0; h < width; h++) {
				for (int w = 0; w < height; w++) {
					int rgb = DungeonImage[i].getRGB(h, w);
					// Every pixel that is not fully transparent gets alpha 128 and keeps its
					// colour. For example, 0xFF336699 becomes 0x80336699, and 0x00xxxxxx becomes
					// 0.
					int transparency = rgb >> 24 & 0xFF;
					int red = rgb >> 16 & 0xFF;
					int gre = rgb >> 8 & 0xFF;
					int blu = rgb & 0xFF;

					if (transparency == 0) {
						imageArray[h][w] = 0; // 完全透過の点はそのまま透過
					} else
						imageArray[h][w] = (alpha << 24) + (red << 16) + (gre << 8) + blu;
				}
			}
			DungeonImage[i] = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			for (int h = 0; h < width; h++) {
				for (int w = 0; w < height; w++) {
					DungeonImage[i].setRGB(h, w, imageArray[h][w]);
				}
			}
		}

		/* ダークゾーン画像 */
		String[] darkzoneType = { "dz", "dzl1", "dzl2", "dzl3", "dzr1", "dzr2", "dzr3" };
		String spacePath = "graphic/dungeon/";
		for (int i = 0, l = DarkZoneImage.length; i < l; i++) {
			// Only empty slots are loaded, so dark zone images stay across tile changes. They are
			// cleared only when dungeon images are turned off. The slot count must not exceed the
			// 7 names in darkzoneType.
			if (DarkZoneImage[i] == null) {
				StringBuffer filePath = new StringBuffer(spacePath);
				filePath.append(darkzoneType[i]);

				for (int k = 0; k < 4; k++) {
					StringBuffer f = new StringBuffer(filePath.toString());
					f.append(ext[k]);

					try {
						DarkZoneImage[i] = ImageIO.read(new File(f.toString()));
					} catch (Exception e) {
						DarkZoneImage[i] = null;
					}
					if (DarkZoneImage[i] != null)
						break;
				}
			}
		}
	}	

	public void bgSet(String backgroundType, String bgImage) {
		// Any mode starting with "graphic" loads an image. Every other mode drops the background.
		if (backgroundType.startsWith("graphic")) {
			BgMode = backgroundType;
			bgCgSet(bgImage);
		} else {
			BgMode = backgroundType;
			ReadBgImageName = "";
			ReadBgImage = null;
		}
	}
//呪文・アイテム使用PC
	
	//テキストをセットするメソッド
	public void set(String Mode,String Str){
		if(Mode.equals("aLine")){
			// Cuts characters off the end until strCount of the remainder is at most 36.
			if(strCount(Str) > 36){
				int L = Str.length()-1;
				for(int I=L;I>=0;I--){
					if(strCount(Str.substring(0,I)) <= 36){
						Str = Str.substring(0,I);
						break;
					}
				}
			}
			ALine = Str;
		}else if(Mode.equals("location")){
			Location = Str;
		}else if(Mode.equals("partyStatus")){
			PartyStatus = "ok";
			SAry = Str.split("<br>");
		}else if(Mode.equals("partyStatusStr")){
			SAry = Str.split("<br>");
		}else if(Mode.equals("message")||Mode.equals("throughMessage")){
			Message = "ok";
			MList = new ArrayList<String>();

			//先頭にイベントCGがある場合の処理
			Str = changeLine(Str,36,12,MessageAlign);
			// This local shadows the SAry field, so the party status lines stay as they are.
			String[] SAry = Str.split("<p>");
			String[] tmpAry = SAry[0].split("<br>");
			// Only the first line of the first page is checked for a lone img tag.
			if(tmpAry[0].matches(" *<img *src=\"[^>]*\" *> *")){
				//先頭にあるimgタグから画像ファイル名と横幅を取得
				int EventCgWidth = 100;
				// Width defaults to 100 and is held within 0..200.
				if(tmpAry[0].matches(".+width=\"[0-9]+\".+")){
					EventCgWidth = Integer.parseInt(Gm.replaceStr(tmpAry[0],".+width=\"([0-9]+)\".+","$1"));
				}
				if(EventCgWidth < 0){EventCgWidth = 0;
				}else if(EventCgWidth > 200){EventCgWidth = 200;
				}
				// The width attribute goes first so the greedy src pattern cannot take the width
				// text into the file name.
				String Str2 = Gm.replaceStr(tmpAry[0],"width=\"[^>]*\"","");
				eventCgSet(Gm.replaceStr(Str2,".+src=\"([^>]*)\".+","$1"),EventCgWidth);
				
				//先頭分の行空け挿入
				for(int I=0;I<10;I++){
					MList.add("");
				}

				//SAry[0]2行目以降をMListに
				for(int I=1,L=tmpAry.length;I<L;I++){
					MList.add(tmpAry[I]);
				}
			}else{
				clearEventImage();
				for(int I=0,L=tmpAry.length;I<L;I++){
					MList.add(tmpAry[I]);
				}
			}
			
			//次メッセージの設定
			StringBuffer SB = new StringBuffer("");
			// Later pages are rejoined with "<p>": "a<p>b<p>c" shows "a" now and keeps "b<p>c".
			for(int I=1,L=SAry.length;I<L;I++){
				if(I>1) SB.append("<p>");
				SB.append(SAry[I]);
			}
			NextMessage = SB.toString();
			
			// The parameter shadows the field, so this. is needed.
			this.Mode = Mode;
		}else if(Mode.equals("mapLocation")){
			MapLocation = "onTrue";
			// "x,y,direction,minFloor,maxFloor,floor"; each must fit in a byte or parsing throws.
			String[] GMap = Str.split(",");
			LocationX = Byte.parseByte(GMap[0]);
			LocationY = Byte.parseByte(GMap[1]);
			LocationDirection = Byte.parseByte(GMap[2]);
			LocationFloorMinMax[0] = Byte.parseByte(GMap[3]);
			LocationFloorMinMax[1] = Byte.parseByte(GMap[4]);
			LocationFloor = Byte.parseByte(GMap[5]);
		}else if(Mode.equals("select")){
			this.Mode = Mode;
			SelectMode = Str;
		}else if(Mode.equals("monsterSelect")){
			this.Mode = Mode;
			SelectMode = Str;
		}else if(Mode.equals("abilitySelect")||Mode.equals("classSelect")){
			this.Mode = Mode;
			String[] SelectSAry = Str.split(",");
			// The last four values are bonus, sex, alignment and selection; the rest are
			// abilities, e.g. ten values give six abilities. Fewer than four values throw.
			Abi = new int[SelectSAry.length - 4];
			for(int I=0,L=Abi.length;I<L;I++){
				Abi[I] = Integer.parseInt(SelectSAry[I]);
			}
			Bonus = Integer.parseInt(SelectSAry[SelectSAry.length-4]);
			Sex = Integer.parseInt(SelectSAry[SelectSAry.length-3]);
			Alignment = Integer.parseInt(SelectSAry[SelectSAry.length-2]);
			Select = Integer.parseInt(SelectSAry[SelectSAry.length-1]);
		}else if(Mode.equals("text")){
			// At most five lines; further calls are ignored. Needs "text<>align<>line<>sel", or
			// indexing throws.
			if(TextNum < Text.length - 1){
				TextNum++;
				String[] TSAry = Str.split("<>");
				Text[TextNum] = TSAry[0];
				TextAlign[TextNum] = TSAry[1];
				TextLine[TextNum] = Double.parseDouble(TSAry[2]);
				TextSel[TextNum] = Integer.parseInt(TSAry[3]);
			}
		}else if(Mode.equals("textTop")){
			if(TextTopNum < TextTop.length - 1){
				TextTopNum++;
				String[] TSAry = Str.split("<>");
				TextTop[TextTopNum] = TSAry[0];
				TextTopAlign[TextTopNum] = TSAry[1];
				TextTopLine[TextTopNum] = Integer.parseInt(TSAry[2]);
				TextTopSel[TextTopNum] = Integer.parseInt(TSAry[3]);
			}
		}else if(Mode.equals("textUnder")){
			if(TextUnderNum < TextUnder.length - 1){
				TextUnderNum++;
				String[] TSAry = Str.split("<>");
				TextUnder[TextUnderNum] = TSAry[0];
				TextUnderAlign[TextUnderNum] = TSAry[1];
				TextUnderLine[TextUnderNum] = Integer.parseInt(TSAry[2]);
				TextUnderSel[TextUnderNum] = Integer.parseInt(TSAry[3]);
			}
		}else if(Mode.equals("noFrameText")){
			if(NoFrameTextNum < NoFrameText.length - 1){
				NoFrameTextNum++;
				NoFrameText[NoFrameTextNum] = Str;
			}
		}else if(Mode.equals("keyInputWait")){
			this.Mode = Mode;
			SelectClassMode = Str;
			Gm.EH.setFlag("keyNot",true);
		}else if(Mode.equals("status")){
			this.Mode = Mode;
			String[] TSAry = Str.split(",");
			StatusSelectClassMode = TSAry[0];
			StatusPc = Integer.parseInt(TSAry[1]);
			// Expects "selectClassMode,pcIndex".
			faceCgSet(StatusPc,"");
		}else if(Mode.equals("itemTrade")){
			this.Mode = Mode;
			String[] TSAry = Str.split(",");
			Select = Integer.parseInt(TSAry[0]);
			Select2 = Integer.parseInt(TSAry[1]);
			SelectF = Integer.parseInt(TSAry[2]);
		}
	}
	
	//スペル使用時にセットされるメソッド
	//Pc:使用PC,SpType:スペル種類
	public void spellSelectSet(PcModel Pc,int SpType){
		this.Pc = Pc;
		SpellSel = new int[4];
		SpellSel[0] = SpType;
		
		if(SpType != 3){
			SpellSel[1] = 0;
			int PClass = Pc.getValue("pcClass");
			// First kind the class learns; if the PC has no max MP in it, the first kind with MP,
			// else 0.
			for(int I=0,L=Gm.SPELL_KIND;I<L;I++){
				if(Gm.CLASS_LEARNED_SPELL[PClass][I][0] > 0){SpellSel[1] = I;break;}
			}
			if(Pc.getValue("mpMax",SpellSel[1],0) == 0){
				SpellSel[1] = 0;
				for(int I=0,L=Gm.SPELL_KIND;I<L;I++){
					if(Pc.getValue("mpMax",I,0) > 0){SpellSel[1] = I;break;}
				}
			}
			SpellSel[2] = 0;
		}else{
			// Hundreds digit is the spell, tens digit the kind, units ignored: 352 gives kind 5,
			// spell 3.
			int SNu = Gm.BATTLE.getValue("stockNum");
			int N = SNu / 100,M = SNu % 100 / 10;
			SpellSel[1] = M;
			SpellSel[2] = N;
		}
		// -1 means no previous selection.
		SpellSel[3] = -1;

		Mode = "selectSpellLv";
		repaint();
	}
	
	//アイテム使用を実行するメソッド
	//QPc:使用PC,A:種類,B:系統,C:使うアイテム
	public void itemUseSet(PcModel QPc,int A,int B,int C){
		Pc = QPc;
		SpellSel = new int[4];
		SpellSel[0] = A;
		SpellSel[1] = B;
		SpellSel[2] = C;
		Mode = "itemUse";
		
		//アイテムの使用効果を取得
		if(Gm.ITEM[SpellSel[2]].USE.indexOf("</>") > -1){
			String[] BAry = Gm.ITEM[SpellSel[2]].USE.split("</>");
			StrTmp = Gm.spellEffectReplace(BAry[1],1);
		}else{
			StrTmp = Gm.spellEffectReplace(Gm.ITEM[SpellSel[2]].USE,1);
		}
		// STmp keeps the full effect text; StrTmp is only parsed here to find the target code and
		// is restored before the effect runs.
		String STmp = StrTmp;
		
		//本文取り出し
		if(StrTmp.indexOf("<notCancel>") > -1){
			StrTmp = StrTmp.split("<notCancel>")[1];
		}
		if(StrTmp.indexOf("<->") > -1){
			StrTmp = StrTmp.split("<->")[1];
		}
		// Exactly two variants are picked by sex, any other count by alignment; the value is used
		// directly as the index.
		if(StrTmp.indexOf("<+>") > -1){
			String[] STmpAry = StrTmp.split("<\\+>");
			if(STmpAry.length == 2){
				StrTmp = STmpAry[Pc.getValue("sex")];
			}else{
				StrTmp = STmpAry[Pc.getValue("alignment")];
			}
		}
		int TCData = 0;
		// With "<*>" no entry is scanned and TCData stays 0.
		if(StrTmp.indexOf("<*>") == -1){
			String[] STmpAry;
			if(StrTmp.indexOf("<>") < 0){
				STmpAry = new String[1];
				STmpAry[0] = StrTmp;
			}else{
				STmpAry = StrTmp.split("<>");
			}
			for(int I=0,L=STmpAry.length;I<L;I++){
				String TmpStr[];
				// An entry without a comma counts as target code 0.
				if(STmpAry[I].indexOf(",") < 0){
					TmpStr = new String[2];
					TmpStr[0] = "-1";
					TmpStr[1] = "0";
				}else{
					TmpStr = STmpAry[I].split(",");
				}
				TCData = Integer.parseInt(TmpStr[1]);
				// The scan stops at the first entry with code 1, or code 4 or 6 when kind is 2;
				// otherwise TCData keeps the last entry's code.
				if(TCData == 1 || (SpellSel[0] == 2 && (TCData == 4 || TCData == 6))){break;}
			}
		}
		StrTmp = STmp;
		
		if(TCData == 1){
			Gm.SOUND.sePlay("enter");
			Select = 0;
			//PCの状態を表示
			set("partyStatusStr",Gm.PARTY[Gm.getActiveParty()].statusGet());
			Mode = "itemUsePcSel";//選択画面
			String Str = Gm.DEFAULT_MESAGE.get("ITEM_USE_WHOM");
			set("textTop",Str + "<>center<>9<>-1");
			repaint();
		}else if((SpellSel[0] != 2 || (TCData != 4 && TCData != 6)) && A == 1){
			//対象を選択せずに効果を発動
			Select = -1;
			Gm.SPELL_EF.spellEffect(SpellSel[0],SpellSel[1],SpellSel[2],3,Pc.PC_NUM,-1,-1,StrTmp);
		}
	}
	
	//指定番号のテキストを書き換える
	public void textSet(String Str,int N){
		Text[N] = Str;
	}
	
	//設定テキストクリアのメソッド（各モードのメッセージ初期化内であると便利かも）
	//Str:message,cg,aLine,location,text,textAll,select,monsterSelect,〜
	public void clear(String Str){
		if(Str.equals("aLine")){
			ALine = "";
		}else if(Str.equals("location")){
			Location = "";
		}else if(Str.equals("partyStatus")){
			PartyStatus = "";
		}else if(Str.equals("status")){
			StatusPc = -1;
			clearFaceImage();
		}else if(Str.equals("message")){
			Message = "";
			NextMessage = "";
			MessageAlign = "left";
		}else if(Str.equals("mapLocation")){
			MapLocation = "off";
		}else if(Str.equals("select")){
			SelectMode = "";
			Mode = "";
		}else if(Str.equals("monsterSelect")){
			SelectMode = "";
			MonsterSelect = 0;
			Mode = "";
		}else if(Str.equals("abilitySelect")){
			Mode = "";
		}else if(Str.equals("classSelect")){
			Mode = "";
		}else if(Str.equals("textAll")){
			for(int I=0,L=Text.length;I<L;I++){
				Text[I] = "";
				TextAlign[I] = "";
				TextLine[I] = 0;
				TextSel[I] = -1;
			}
			TextNum = -1;
		}else if(Str.equals("text")){
			// Removes only the last added line; no-op when empty.
			if(TextNum < 0)return;
			Text[TextNum] = "";
			TextAlign[TextNum] = "";
			TextLine[TextNum] = 0;
			TextSel[TextNum] = -1;
			TextNum--;
		}else if(Str.equals("textTop")){
			if(TextTopNum < 0)return;
			TextTop[TextTopNum] = "";
			TextTopAlign[TextTopNum] = "";
			TextTopLine[TextTopNum] = 0;
			TextTopSel[TextTopNum] = -1;
			TextTopNum--;
		}else if(Str.equals("textTopAll")){
			for(int I=0,L=TextTop.length;I<L;I++){
				TextTop[I] = "";
				TextTopAlign[I] = "";
				TextTopLine[I] = 0;
				TextTopSel[I] = -1;
			}
			TextTopNum = -1;
		}else if(Str.equals("textUnder")){
			if(TextUnderNum < 0)return;
			TextUnder[TextUnderNum] = "";
			TextUnderAlign[TextUnderNum] = "";
			TextUnderLine[TextUnderNum] = 0;
			TextUnderSel[TextUnderNum] = -1;
			TextUnderNum--;
		}else if(Str.equals("textUnderAll")){
			for(int I=0,L=TextUnder.length;I<L;I++){
				TextUnder[I] = "";
				TextUnderAlign[I] = "";
				TextUnderLine[I] = 0;
				TextUnderSel[I] = -1;
			}
			TextUnderNum = -1;
		}else if(Str.equals("noFrameText")){
			if(NoFrameTextNum < 0)return;
			NoFrameText[NoFrameTextNum] = "";
			NoFrameTextNum--;
		}else if(Str.equals("noFrameTextAll")){
			for(int I=0,L=NoFrameText.length;I<L;I++){
				NoFrameText[I] = "";
			}
			NoFrameTextNum = -1;
		}else if(Str.equals("cg")){
			// Needs ReadImage to be set.
			for(int I=0,L=ReadImage.length;I<L;I++){
				cgClear(I);
			}
		}
	}
	
	//partySelect選択モード用メソッド
	//B:選択枠表示行数
	public void setPartySelectLine(int B){
		PartySelectLine = B;
	}

	//選択ループの強制停止
	public void selectLoopOff(){
		// Nothing in this class sets looping back on.
		SelectLoop = false;
	}
	
	//選択セットメソッド
	public void selectSet(String SClass,String[] SS,int Slct,int SelFrame,int SelLine,int SelSize,String SelAlign){
		SelectAlign = SelAlign;
		SelectLimit = SelSize;
		SelectFrame = SelSize;
		SelectLine = SelLine;
		SelectClassMode = SClass;
		Select = Slct;
		SelectElement = new String[SS.length];
		for(int I=0,L=SelectElement.length;I<L;I++){
			SelectElement[I] = SS[I];
		}
		//選択ウインドウの位置を設定する
		//選択肢限度の設定
		if(SelectLimit >= SelectElement.length){SelectLimit = 0;}
		if(SelectFrame == 0) SelectFrame = SelectElement.length;
		if(SelectFrame < SelectElement.length){
			if(SelectLoop){//両端でループさせる
				// With looping the window may wrap: ST..EN past the last item continues at 0, so
				// only a Slct in the uncovered gap moves the window start to Slct.
				int ST = SelFrame,EN = ST + SelectFrame - 1;
				if(EN > SelectElement.length - 1){
					if(Slct > (EN - SelectElement.length) && Slct < ST){
						SelFrame = Slct;
					}
				}else{
					if((Slct < ST || Slct > EN)){
						SelFrame = Slct;
					}
				}
			}else{//ループさせない
				// Without looping the window moves the least needed, e.g. frame 4, SelFrame 2,
				// Slct 7 gives SelFrame 4, showing 4..7.
				if(Slct < SelFrame){
					SelFrame = Slct;
				}else if(Slct > SelFrame + SelectFrame - 1){
					SelFrame = Slct - (SelectFrame - 1);
				}
			}
		}else{//全選択枠表示
			//一応、コマンド末尾からの続きは有効に
			if(SelectFrame >= SelectElement.length){
				if(SelFrame > 0 && !SelectLoop){
					if(Slct < SelFrame){
						SelFrame = Slct;
					}
				}
			}
		}
		// Row of the cursor inside the visible window; wraps when the window runs past the end,
		// e.g. 10 items, SelFrame 8, Slct 1 gives -7, then 10-8+1 = 3.
		Select2 = Slct - SelFrame;
		if(Select2 < 0){Select2 = SelectElement.length - SelFrame + Slct;}
		SelectF = SelFrame;
	}
	
	/**
	 * Mode here is the monster select kind; the panel Mode field is not changed.
	 */
	public void monsterSelectSet(String Monster,int Slct,int Mode){
		MonsterSelect = Mode;
		Select = Slct;
		String[] MAry = Monster.split("<br>");
		SelectElement = new String[MAry.length];
		for(int I=0,L=SelectElement.length;I<L;I++){
			SelectElement[I] = MAry[I];
		}
	}
	
	public void partySelectSet(String SClass,String PSMode,int Slct){
		Mode = "partySelect";
		SelectClassMode = SClass;
		PartySelectMode = PSMode;
		Select = Slct;
		Select2 = 0;
		SelectF = 0;
	}
	
	public void mSelectSet(String MMode,String SClass,String[] MSSAry,int MSSelect){
		MSelectMode = MMode;
		SelectClassMode = SClass;
		MSelect = MSSelect;
		MSelectElement = new String[MSSAry.length];
		for(int I=0,L=MSelectElement.length;I<L;I++){
			MSelectElement[I] = MSSAry[I];
		}
	}
	
	public void mSelectSetYesNo(String MMode,String SClass){
		MSelectMode = MMode;
		SelectClassMode = SClass;
		// Yes is index 0 and selected first, No is 1.
		MSelect = 0;
		MSelectElement = new String[2];
		MSelectElement[0] = Gm.DEFAULT_MESAGE.get("YES");
		MSelectElement[1] = Gm.DEFAULT_MESAGE.get("NO");
	}
	
	//messageモードでのメッセージ行数をセットする
	public void messageLineSet(int N,String SenseAlign){
		MessageLine = N;
		MessageMode = SenseAlign;
	}
	
	//選択リンクの説明をセットする
	public void selLinkCommentSet(String CommentStr,int[] NList){
		SelLinkComment = CommentStr;
		SelLinkList = new int[NList.length];
		for(int I=0,L=SelLinkList.length;I<L;I++){
			SelLinkList[I] = NList[I];
		}
	}
	
	public void selLinkCommentClear(){
		SelLinkComment = "";
	}
	
	//Mode:status…ステータス画面を開いたPCにアクセスする
	public int getStatusPc(){
		// Reading resets the value, so a second call returns -1.
		int ST = StatusPc;
		StatusPc = -1;
		return ST;
	}

	public void mapLocationChange(){
		// Any state but "onTrue", including "off", becomes "onTrue".
		if(MapLocation.equals("onTrue"))MapLocation = "onFalse";
		else MapLocation = "onTrue";
	}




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
                // 選択中の項目ID

	public BufferedImage mozaic(BufferedImage img, int n) {
		int w = img.getWidth(), h = img.getHeight();
		// Images narrower or shorter than 2 pixels come back as the same object, not a copy.
		if (w < 2 || h < 2) return img;
		BufferedImage ret = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// The block size is kept between 2 and the smaller side, so the first block always fits
		// inside the image.
		if (n < 2) n = 2;
		if (n > w) n = w;
		if (n > h) n = h;
		int nx = 0, nX = n;
		int ny = 0, nY = n;

		// Blocks are filled left to right across one band of rows, then the next band down; the
		// last block in a row or band is cut short. Example: w = 10, n = 4 gives x blocks 0-4, 4-8
		// and 8-10.
		do {
			int rs = 0, gs = 0, bs = 0, as = 0, cnt = 0;
			// Only the first block is raised to 2 so that the sampling step nX - 1 is at least 1;
			// with n = 1 that step would be 0 and this loop would never end.
			for (int x = nx; x < nX; x += nX - 1) {
				for (int y = ny; y < nY; y += nY - 1) {
					int rgb = img.getRGB(x, y);
					as += (rgb >> 24) & 0xFF;
					rs += (rgb >> 16) & 0xFF;
					gs += (rgb >>  8) & 0xFF;
					bs += (rgb >>  0) & 0xFF;
					cnt++;
				}
			}
			as /= cnt;
			rs /= cnt;
			gs /= cnt;
			bs /= cnt;

			for (int x = nx; x < nX; x++) {
				for (int y = ny; y < nY; y++) {
					ret.setRGB(x, y, (as << 24) + (rs << 16) + (gs << 8) + (bs >> 0));
				}
			}

			// The bottom-right block has been filled, so every pixel of ret has been written.
			if (nX == w && nY == h) {
				return ret;
			} else if (nX == w) {
				nx = 0; nX = n;
				ny = nY; nY += n;
				if (nY > h) nY = h;
			} else {
				nx = nX; nX += n;
				if (nX > w) nX = w;
			}
		} while (true);
	}
	// 左上の画素と同じRGBの部分を透明化
	public void transparent(int imageID) {
		int w = ReadImage[imageID].getWidth();
		int h = ReadImage[imageID].getHeight();
		int filter[][] = new int[w][h];
		int tRGB = 0;
		for (int i = 0; i < w; i++) {
			for (int j = 0 ; j < h; j++) {
				int rgb = ReadImage[imageID].getRGB(i,j);
				int a = (rgb >> 24) & 0xFF;		// Alpha値
				int r = (rgb >> 16) & 0xFF;		// RGB(Red)値
				int g = (rgb >>  8) & 0xFF;		// RGB(Green)値
				int b = (rgb >>  0) & 0xFF;		// RGB(Blue)値
				int rrgb = (r << 16) + (g << 8) + (b << 0);
				// The loops visit (0,0) first, so the key colour is set before any comparison.
				if (i==0 && j==0) tRGB = rrgb;
				// Alpha is ignored when matching; matching pixels become 0, which is fully
				// transparent. The others keep their original alpha.
				if (rrgb == tRGB) filter[i][j] = 0;
				 else filter[i][j] = rgb;
			}
		}
		// 画像を作り直して書き込む
		ReadImage[imageID] = new BufferedImage(w, h,BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < w; i++) {
			for (int j = 0 ; j < h; j++) {
				ReadImage[imageID].setRGB(i,j,filter[i][j]);
			}
		}
	}
	// 透明でない部分の透明度を指定値に変更
	public void transparentLevel(int imageID,int tLevel) {
		int w = ReadImage[imageID].getWidth();
		int h = ReadImage[imageID].getHeight();
		int filter[][] = new int[w][h];
		// The clamp keeps tLevel inside the alpha byte so the shift cannot spill into the red
		// bits.
		if (tLevel < 0) tLevel = 0;
		else if (tLevel > 255) tLevel = 255;
		for (int i = 0; i < w; i++) {
			for (int j = 0 ; j < h; j++) {
				int rgb = ReadImage[imageID].getRGB(i,j);
				int a = (rgb >> 24) & 0xFF;		// Alpha値
				int r = (rgb >> 16) & 0xFF;		// RGB(Red)値
				int g = (rgb >>  8) & 0xFF;		// RGB(Green)値
				int b = (rgb >>  0) & 0xFF;		// RGB(Blue)値
				// Fully transparent pixels stay transparent. All other pixels get the same alpha,
				// whatever alpha they had before; tLevel 0 hides the whole image.
				if (a == 0) filter[i][j] = 0;
				else filter[i][j] = (tLevel << 24) + (r << 16) + (g << 8) + (b << 0);
			}
		}
		// 濃さ変更
		ReadImage[imageID] = new BufferedImage(w, h,BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < w; i++) {
			for (int j = 0 ; j < h; j++) {
				ReadImage[imageID].setRGB(i,j,filter[i][j]);
			}
		}
	}

	/**
	 * Unknown keys are silently ignored by the setters.
	 */
	public void setValue(String what, int arg) {
		if (what.equals("select")) {
			Select = arg;
		}
	}
	public void setValueBoolean(String what, boolean arg) {
		if (what.equals("statusMenu")) {
			StatusMenu = arg;
		} else if (what.equals("viewAbility")) {
			ViewAbility = arg;
		} else if (what.equals("viewCg")) {
			ViewCg = arg;
		} else if (what.equals("locationText")) {
			LocationText = arg;
		} else if (what.equals("notEnterSound")) {
			NotEnterSound = arg;
		} else if (what.equals("trapView")) {
			TrapView = arg;
		}
	}
	public void setValueStr(String what, String arg) {
		if (what.equals("mode")) {
			Mode = arg;
		} else if (what.equals("linkComment")) {
			LinkComment = arg;
		} else if (what.equals("messageAlign")) {
			MessageAlign = arg;
		}
	}
	public void setValue(String what, int num, int arg) {
		if (what.equals("spellSel")) {
			SpellSel[num] = arg;
		} else if (what.equals("wall")) {
			Wall[num] = arg;
		}
	}
	/**
	 * Unknown keys return 0, false or "" instead of failing.
	 */
	public int getValue(String what) {
		if (what.equals("select")) {
			return Select;
		} else if (what.equals("eventCgW")) {
			return EventCgW;
		}
		return 0;
	}
	/**
	 * num must be a valid index into the named array.
	 */
	public int getValue(String what, int num) {
		if (what.equals("cgX")) {
			return CgX[num];
		} else if (what.equals("cgY")) {
			return CgY[num];
		} else if (what.equals("cgXT")) {
			return CgXT[num];
		} else if (what.equals("cgYT")) {
			return CgYT[num];
		} else if (what.equals("spellSel")) {
			return SpellSel[num];
		}
		return 0;
	}
	public boolean getValueBoolean(String what) {
		if (what.equals("statusMenu")) {
			return StatusMenu;
		} else if (what.equals("viewAbility")) {
			return ViewAbility;
		} else if (what.equals("viewCg")) {
			return ViewCg;
		} else if (what.equals("trapView")) {
			return TrapView;
		}
		return false;            
	}
	public boolean getValueBoolean(String what, int num) {
		if (what.equals("cgTransparent")) {
			return CgTransparent[num];
		}
		return false;            
	}
	public String getValueStr(String what) {
		if (what.equals("bgMode")) {
			return BgMode;
		} else if (what.equals("mode")) {
			return Mode;
		} else if (what.equals("readImageName")) {
			return ReadBgImageName;
		} else if (what.equals("readEventImageName")) {
			return ReadEventImageName;
		} else if (what.equals("readFaceImageName")) {
			return ReadFaceImageName;
		} else if (what.equals("linkComment")) {
			return LinkComment;
		} else if (what.equals("aLine")) {
			return ALine;
		} else if (what.equals("location")) {
			return Location;
		} else if (what.equals("partyStatus")) {
			return PartyStatus;
		} else if (what.equals("message")) {
			return Message;
		} else if (what.equals("messageAlign")) {
			return MessageAlign;
		}
		return "";            
	}
	public String getValueStr(String what, int num) {
		if (what.equals("readImageName")) {
			return ReadImageName[num];
		}
		return "";            
	}

	// パネルの状態をリセット
	public void reset() {
		Mode = "";
		SpellMode = false;
		PartySelectMode = "";
		SelectLoop = true;
		StatusMenu = false;
		ViewAbility = false;
		ViewCg = false;
		LocationText = false;
		NotEnterSound = false;
		TrapView = false;

		clear("aLine");
		clear("location");
		clear("partyStatus");
		clear("status");
		clear("message");
		clear("mapLocation");

		clear("select");
		clear("monsterSelect");

		clear("cg");
		clear("textAll");
		clear("textTopAll");
		clear("textUnderAll");
		clear("noFrameTextAll");

		bgSet("none","");
		clearEventImage();
		clearFaceImage();

		// This is set after clear("select"), so Select ends at -1, meaning nothing is selected,
		// whatever clear does.
		Select = -1;
		PartySelectLine = -1;

		SelLinkComment = "";
		LinkComment = "";
		SelectClassMode = "";
		MSelectMode = "";
	}
}
