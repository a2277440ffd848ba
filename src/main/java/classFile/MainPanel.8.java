package classFile;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

//--------------------------------------------------------------------------
// ゲームのメインとなるパネル
//--------------------------------------------------------------------------
public class MainPanel extends JPanel {
	// モードと設定
	private String BgMode = "none";           // 背景画像の所持状態
	private String Mode = "";                 // モード
	private String ReadBgImageName = "";      // 背景画像のファイル名
	private String ReadEventImageName = "";   // 通常時表示キャラ画像のファイル名
	private String ReadFaceImageName = "";    // 顔グラ画像のファイル名
	private String[] ReadImageName;           // CG画像のファイル名
	private String ALine = "";                // 座標・向き・後処理文字列
	private String Location = "";             // 左上に表示する文字列
	private String Message = "";               // メッセージ表示対象文字列
	private String PartyStatus = "";           // 右上に表示する文字列
	private String MSelectMode = "";           // 「何をする？」選択モード
	private String SelectClassMode;            // どの種類の選択肢か
	private String LinkComment = "";           // 「何をする？」選択時に使うリンクコメント
	private String PartySelectMode = "";       // パーティ選択モード
	private String SelLinkComment = "";        // パーティ選択時に使うリンクコメント
	private String MessageAlign = "left";        // テキストエリアの文字揃え
	private int PartySelectLine = -1;          // パーティ選択の行
	private boolean ViewAbility = false;       // 能力値表示表示中か
	private boolean ViewCg = false;            // キャラ画像表示中か
	private boolean LocationText = false;      // 左上テキスト枠表示中か
	private boolean SpellMode;                 // 魔法モードか
	private BufferedImage[] ReadImage;         // CG画像ファイル
	private boolean NotEnterSound = false;   // 音を鳴らさない設定か
	private boolean TrapView = false;        // 罠表示設定ONか

	private int[] CgX, CgY;           // 画像境界
	private int[] CgXT, CgYT;
	private boolean[] CgTransparent;  // 透明部分切り矩形
	private int EventCgW;             // イベント画像の幅
	private int[] Wall = new int[28];  // 表示用ブロックデータ
	private boolean StatusMenu = false;       // 状態メニュー表示中か

	private int SpellSel[];            // 魔法ボタンのスペル配列ID
	private boolean SelectLoop = true; // 選択ループ中か
	private int Select;                // 選択中の項目ID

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
