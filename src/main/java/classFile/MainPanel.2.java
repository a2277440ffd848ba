package classFile;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

public class MainPanel extends JPanel{

    private GameMode Gm;			// ゲームモード
    private boolean Alias = true;		// アンチエイリアス
    private boolean TextAlias = false;	// テキストアンチエイリアス
    private boolean Rendering = false;	// 画像補間

    private boolean[] CgTransparent;	// CGを透過描写するか？
    private boolean[] CgView;		// CGを描画するか？
    private int[] CgX;			// CG原点座標
    private int[] CgY;
    private int[] CgXT;			// CGの透明度、表示サイズ
    private int[] CgYT;
    private int[] MozaicImage;		// CGのモザイク度

    private double MainWinWidth;	// 枠内の幅
    private double MainWinHeight;	// 枠内の高さ
    private double[] MainWin = new double[6];	// 1:MainWinX 2:MainWinY 3:MainWinCornor X 4:MainWinCornor Y 5:MainWinWidth 6:MainWinHeight
    /**
     * Rows 0 to 4 are derived from MainWin, and rows 5 to 7 from DunFr.
     */
    private double[][] ViewFr = new double[8][6];	// ViewFr
    private double[][] DunFr = new double[8][6];	// 奥行フレーム
    private double[][] GroundFrX = new double[10][4];	// 地面フレームx
    private double[][] GroundFrY = new double[10][4];	// 地面フレームy
    private double[][] RoofFrX = new double[10][4];	// 天井フレームxy
    private double[][] RoofFrY = new double[10][4];
    /**
     * 26 quads of four corners each; X and Y are kept in separate arrays with the same indexes.
     */
    private double[][] DoorFrX = new double[26][4];	// ドアフレームxy
    private double[][] DoorFrY = new double[26][4];

    private String[] ReadImageName;			// CGデータ名
    private BufferedImage[] ReadImage;		// CGデータ
    private BufferedImage[] DungeonImage;	// ダンジョン用イメージ
    private BufferedImage[] DarkZoneImage;	// 暗闇用のイメージ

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

}
