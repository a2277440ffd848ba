package classFile;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * ゲーム画面の表示を担うクラス
 * イメージファイルの読み込み、各種画面表示など
 *
 */
public class MainPanel extends JPanel {

	private GameMode Gm; // ゲームモード・値の保持

	/* CG設定（CG名、X、Y）*/
	private int[] CgX; // CGの表示位置X
	private int[] CgY; // CGの表示位置Y
	private int[] CgXT; // CGの切り抜き位置X
	private int[] CgYT; // CGの切り抜き位置Y
	private boolean[] CgTransparent; // 透明色処理
	private boolean[] CgView; // CGの表示・非表示
	private int[] MozaicImage; // CGのモザイク処理
 
	/* 背景CG名 */
	private String BgMode = "none"; // 背景CGのモード制御
	private String ReadBgImageName = ""; // 読み込んだ背景イメージファイルの名前

	/* メッセージ文章の一時格納配列 */
	private String[] StrAryTmp;

	/* イメージファイル読み込み用 */
	private BufferedImage[] ReadImage; // 読み込んだイメージファイル格納配列
	private String[] ReadImageName; // 読み込んだイメージファイルの名前
	
	/* イベント（顔CG） */
	private String ReadEventImageName = ""; // 読み込んだイベントイメージファイルの名前
	private String ReadFaceImageName = ""; // 読み込んだ顔イメージファイルの名前
	private int EventCgW; // イベント画像の表示タイプ
	private BufferedImage ReadEventImage = null; // 読み込んだイベントイメージファイル格納用
	private BufferedImage ReadFaceImage = null; // 読み込んだ顔イメージファイル格納用

	/* 背景CG */
	private BufferedImage ReadBgImage = null; // 読み込んだ背景イメージファイル格納用

	/* ダンジョン画像用 */
	private BufferedImage[] DungeonImage; // ダンジョン画像配列
	private BufferedImage[] DarkZoneImage; // ダークゾーン画像
	private String DungeonImageName = ""; // ダンジョン画像の種類名
	
	/* ステータス画面用文字列 */
	private String StatusSelectClassMode; // ステータス画面の選択モード
	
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
}
