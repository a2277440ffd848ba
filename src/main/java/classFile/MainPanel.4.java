package classFile;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class MainPanel extends JPanel{
    //ゲームモード保持用
    private GameMode Gm;
 
    //半角文字判断用
    public final Pattern H_StrPattern = Pattern.compile("[ -~｡-ﾟ]+"); 

    //制御関連
    private boolean Alias = true; //アンチエイリアスフラグ
    private boolean TextAlias = false; //テキストアンチエイリアスフラグ
    private boolean Rendering = false; //画像補完処理フラグ

    //ダンジョン関連
    private boolean[][] MapChecked = new boolean[20][20]; //マップのチェック状態
    private byte MapWidth=0; //マップの横幅
    private byte MapHeight=0; //マップの縦幅
    private byte MapFloor=0; //マップの階層
    /**
     * A value of 0 marks an open wall position for wallCheck and spaceCheck.
     */
    private int[] Wall = new int[28]; //マップの壁用の変数
    /**
     * A value of 1 marks a square that blocks the view in wallCheck and spaceCheck.
     */
    private int[] Space = new int[16]; //四角形の距離用変数
    /**
     * Indices 4 and 5 are used by dungeonGraphic as the full drawing width and height at distance
     * 1.0.
     */
    private double[] MainWin = new double[6]; //メイン画面のx,y,width,height,ratioX,ratioY

    private String ReadBgImageName = ""; //現在表示中の背景画像ファイル名

    private String[][] MapWest = new String[20][20]; //フロア西壁
    private String[][] MapSouth = new String[20][20]; //フロア南壁
    private String[][] MapSpace = new String[20][20]; //フロアの四角形

    private BufferedImage ReadBgImage = null; //現在表示中の背景画像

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

}
