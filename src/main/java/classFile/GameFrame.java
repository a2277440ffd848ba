/*
 * Hosts the game's MainPanel and a hidden text field laid over it, builds the Option menu from the
 * current GameMode settings, and keeps the window fixed at a square game area plus the
 * window-decoration margins. Menu toggles reach itemStateChanged, which updates GameMode and
 * MainPanel and then rewrites the config file through configSaved. Enter in the text field reaches
 * actionPerformed, which picks one handler in order: dungeon event input, new-character naming,
 * renaming, then the debug console whose results go to standard output. OptionFlag stays false
 * until the constructor ends, so the setSelected calls that only mirror saved settings never save
 * or redraw anything.
 */
package classFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/*
 * ＧａｍｅＦｒａｍｅ（ウインドウ描画クラス）
 */
public class GameFrame extends JFrame implements WindowListener,ComponentListener,ItemListener,ActionListener {

	/**
	 * Created once in the constructor; TXT is placed inside it with a SpringLayout, so the text
	 * field moves with the panel.
	 */
	public final MainPanel MP;			//ウインドウにするパネル
	public final JTextField TXT;		//名前入力、コマンド入力用テキストフィールド
	/**
	 * Flipped only by the view debug command in actionPerformed.
	 */
	public boolean DebugView;			//デバッグ出力フラグ（初期::false）
	/**
	 * Horizontal and vertical space taken by window borders, with the menu bar height added to
	 * MarginY; measured once after the frame is first shown and reused for every later resize.
	 */
	public int MarginX,MarginY;			//メイン画面のための余白値
	private GameMode Gm;				//ＧａｍｅＭｏｄｅインスタンス
	/**
	 * Side length in pixels of the square game area; componentResized and the size menu both
	 * rebuild the window size from it.
	 */
	private int SizeNow;				//現在のゲーム画面サイズ
	private int[] FontSize;				//フォントサイズ
	/**
	 * Guard for itemStateChanged: while false, item events raised by the constructor's own
	 * setSelected calls are ignored.
	 */
	private boolean OptionFlag;			//オプション配列取得完了フラグ（初期設定完了）
	private SpringLayout Layout;		//スプリングレイアウト
	/**
	 * Index of the character being renamed; it must be set through setTargetNum before the
	 * trainingChangeName input is entered, because it is turned into a PC slot with Gm.getPcNum.
	 */
	private int TargetNum;				//キャラクター選択時に選択したPCの番号を格納する
	/**
	 * Kept as fields because the two items are not in a ButtonGroup: itemStateChanged clears one
	 * when the other is chosen, and both may be off at once.
	 */
	private JCheckBoxMenuItem G_Normal,G_HighReso;	//描画状態／高解像度選択マーク

	/*
	 * ゲームフレーム生成＆プロパティ設定＆表示
	 */
	GameFrame(GameMode g, String s, int x, int y, boolean a, boolean t, boolean r) {
		// s is the title, x and y the content size in pixels, and a, t and r the starting
		// anti-alias, text anti-alias and quality-rendering flags, which feed both the menu checks
		// and MainPanel.
		DebugView = false;		//デバッグ出力フラグ
		// Must stay false until the menus are fully set up; it becomes true only as the
		// constructor's last step.
		OptionFlag = false;		//オプション配列取得完了
		Layout = new SpringLayout();
		Gm = g;					//ＧａｍｅＭｏｄｅインスタンス
		// Only x is kept, so after any resize the area becomes x by x even if y was different.
		SizeNow = x;			//画面サイズを指定する
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setBackground(Color.black);
		setTitle(s);
		// The icon path is relative to the working directory.
		setIconImage(Toolkit.getDefaultToolkit().createImage("graphic/icon.gif"));
		addComponentListener(this);
		addWindowListener(this);

		// Switches to the platform look and feel and restyles the existing tree; any failure is
		// swallowed and the default look stays.
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		}catch(Exception e){}

		//メニュー生成
		JMenuBar mb = new JMenuBar();	//メニューバー

		JMenu opt = new JMenu("Option");
		opt.setMnemonic(KeyEvent.VK_O);
		JMenu size = new JMenu("Size");
		size.setMnemonic(KeyEvent.VK_S);
		// Each size item's text is also what itemStateChanged parses: its first digit times 100
		// gives the new size.
		JCheckBoxMenuItem f300 = new JCheckBoxMenuItem("300*300",false);
		f300.setMnemonic(KeyEvent.VK_3);
		f300.addItemListener(this);
		f300.setActionCommand("300*300");
		JCheckBoxMenuItem f400 = new JCheckBoxMenuItem("400*400",false);
		f400.setMnemonic(KeyEvent.VK_4);
		f400.addItemListener(this);
		f400.setActionCommand("400*400");
		JCheckBoxMenuItem f500 = new JCheckBoxMenuItem("500*500",false);
		f500.setMnemonic(KeyEvent.VK_5);
		f500.addItemListener(this);
		f500.setActionCommand("500*500");
		JCheckBoxMenuItem f600 = new JCheckBoxMenuItem("600*600",false);
		f600.setMnemonic(KeyEvent.VK_6);
		f600.addItemListener(this);
		f600.setActionCommand("600*600");
		JCheckBoxMenuItem f700 = new JCheckBoxMenuItem("700*700",false);
		f700.setMnemonic(KeyEvent.VK_7);
		f700.addItemListener(this);
		f700.setActionCommand("700*700");
		JCheckBoxMenuItem f800 = new JCheckBoxMenuItem("800*800",false);
		f800.setMnemonic(KeyEvent.VK_8);
		f800.addItemListener(this);
		f800.setActionCommand("800*800");
		// Only the exact values 300 to 800 in steps of 100 get a check; any other x leaves the
		// size menu with nothing selected.
		if(x==300) f300.setSelected(true);
		else if(x==400) f400.setSelected(true);
		else if(x==500) f500.setSelected(true);
		else if(x==600) f600.setSelected(true);
		else if(x==700) f700.setSelected(true);
		else if(x==800) f800.setSelected(true);
		size.add(f300);
		size.add(f400);
		size.add(f500);
		size.add(f600);
		size.add(f700);
		size.add(f800);
		// Grouping makes the six sizes mutually exclusive, so choosing one clears the previous
		// choice.
		ButtonGroup size_g = new ButtonGroup();
		size_g.add(f300);
		size_g.add(f400);
		size_g.add(f500);
		size_g.add(f600);
		size_g.add(f700);
		size_g.add(f800);

		JMenu ren = new JMenu("Render");
		ren.setMnemonic(KeyEvent.VK_R);
		// Both start unchecked; the saved cg value below decides which, if either, is checked.
		G_Normal = new JCheckBoxMenuItem("Graphic: Normal",false);
		G_Normal.setMnemonic(KeyEvent.VK_N);
		G_Normal.addItemListener(this);
		G_HighReso = new JCheckBoxMenuItem("Graphic: High-Reso",false);
		G_HighReso.setMnemonic(KeyEvent.VK_H);
		G_HighReso.addItemListener(this);
		// DW, DG and DH become a radio group further down; exactly one of them is checked from the
		// saved dungeonImg value.
		JCheckBoxMenuItem DW = new JCheckBoxMenuItem("Dungeon: Wire Frame",false);
		DW.setMnemonic(KeyEvent.VK_W);
		DW.addItemListener(this);
		JCheckBoxMenuItem DG = new JCheckBoxMenuItem("Dungeon: Graphic",false);
		DG.setMnemonic(KeyEvent.VK_G);
		DG.addItemListener(this);
		JCheckBoxMenuItem DH = new JCheckBoxMenuItem("Dungeon: Graphic High-Reso",false);
		DH.setMnemonic(KeyEvent.VK_I);
		DH.addItemListener(this);
		JCheckBoxMenuItem alias = new JCheckBoxMenuItem("AntiAlias",false);
		alias.setMnemonic(KeyEvent.VK_A);
		alias.addItemListener(this);
		JCheckBoxMenuItem textAlias = new JCheckBoxMenuItem("TextAntiAlias",false);
		textAlias.setMnemonic(KeyEvent.VK_T);
		textAlias.addItemListener(this);
		// Rq and Rs form a second radio group, with r deciding which one starts checked.
		JCheckBoxMenuItem Rq = new JCheckBoxMenuItem("Render: Quality",false);
		Rq.setMnemonic(KeyEvent.VK_Q);
		Rq.addItemListener(this);
		JCheckBoxMenuItem Rs = new JCheckBoxMenuItem("Render: Speed",false);
		Rs.setMnemonic(KeyEvent.VK_S);
		Rs.addItemListener(this);

		//描画関連のラジオメニュー設定
		String s2 = Gm.getValueStr("cg");
		// Both are cleared first, so a cg value other than normal or highReso leaves both off,
		// which is the no-CG mode.
		G_Normal.setSelected(false);
		G_HighReso.setSelected(false);
		if(s2.equals("normal")) G_Normal.setSelected(true);			//通常CG描画
		else if(s2.equals("highReso")) G_HighReso.setSelected(true);	//高解像度CG描画
		// dungeonImg 0 selects wire frame, 2 the high-resolution images, and any other value the
		// plain dungeon graphic.
		if(Gm.getValue("dungeonImg")==0) DW.setSelected(true);		//ワイヤーフレーム表示
		else if(Gm.getValue("dungeonImg")==2) DH.setSelected(true);	//高解像度画像描画
		else DG.setSelected(true);									//ダンジョン画像グラフィック表示
		if(a) alias.setSelected(true);								//アンチエイリアス設定
		else alias.setSelected(false);
		if(t) textAlias.setSelected(true);							//テキストアンチエイリアス設定
		else textAlias.setSelected(false);
		// Exactly one of the pair is checked: quality when r is true, speed otherwise.
		if(r) Rq.setSelected(true);									//レンダリング品質設定
		else Rs.setSelected(true);									//レンダリングスピード設定

		ren.add(G_Normal);
		ren.add(G_HighReso);
		ren.addSeparator();
		ren.add(DW);
		ren.add(DG);
		ren.add(DH);
		ren.addSeparator();
		ren.add(alias);
		ren.addSeparator();
		ren.add(textAlias);
		ren.addSeparator();
		ren.add(Rq);
		ren.add(Rs);

		// Radio groups for the dungeon display mode and the render mode; the anti-alias items stay
		// independent toggles.
		ButtonGroup G = new ButtonGroup();
		G.add(DW);
		G.add(DG);
		G.add(DH);
		ButtonGroup Q = new ButtonGroup();
		Q.add(Rq);
		Q.add(Rs);

		JMenu sound = new JMenu("Sound");
		sound.setMnemonic(KeyEvent.VK_S);
		JCheckBoxMenuItem b = new JCheckBoxMenuItem("Bgm",false);
		b.setMnemonic(KeyEvent.VK_B);
		b.addItemListener(this);
		JCheckBoxMenuItem e = new JCheckBoxMenuItem("Se",false);
		e.setMnemonic(KeyEvent.VK_S);
		e.addItemListener(this);

		//サウンド関連のラジオメニュー設定
		if(Gm.SOUND.soundCheck("bgm")) b.setSelected(true);
		else b.setSelected(false);
		// The BGM and SE checks mirror the sound object's current on or off state for each
		// channel.
		if(Gm.SOUND.soundCheck("se")) e.setSelected(true);
		else e.setSelected(false);

		sound.add(b);
		sound.addSeparator();
		sound.add(e);

		//バージョン表示
		JMenuItem ver = new JMenuItem(" v0.257");
		// This command makes actionPerformed return at once, so the item only displays its label.
		ver.setActionCommand("Version");
		ver.addActionListener(this);

		opt.add(size);
		opt.add(ren);
		opt.add(sound);
		opt.add(ver);
		mb.add(opt);
		setJMenuBar(mb);

		//メインパネル生成＆プロパティ設定
		Container cp = getContentPane();
		cp.setBackground(Color.black);
		cp.setLayout(new BorderLayout());
		// MainPanel gets the same three rendering flags that set the menu checks, so the panel and
		// the menu start in agreement.
		MP = new MainPanel(Gm, a, t, r);
		MP.setBackground(Color.black);
		// 40 columns; the field's preferred width at the chosen font is what centres it below.
		TXT = new JTextField(40);
		int fontSize;
		// Font size index by game size: 300 maps to 0, 400 to 1, and so on up to 800 at 5; any
		// other size falls back to index 0. itemStateChanged repeats this mapping.
		if(x==400) fontSize = Gm.getFontSize(1);
		else if(x==500) fontSize = Gm.getFontSize(2);
		else if(x==600) fontSize = Gm.getFontSize(3);
		else if(x==700) fontSize = Gm.getFontSize(4);
		else if(x==800) fontSize = Gm.getFontSize(5);
		else fontSize = Gm.getFontSize(0);

		Font font;
		// A name containing .ttf is loaded from the font directory and scaled to fontSize; if
		// loading fails, a logical font with the same name string is used instead.
		if(Gm.FONT_NAME.indexOf(".ttf")>-1) {
			try{
				font = Font.createFont(Font.TRUETYPE_FONT, new File("font/" + Gm.FONT_NAME)).deriveFont(Font.PLAIN, fontSize);
			}catch(Exception ex){
				font = new Font(Gm.FONT_NAME, Font.PLAIN, fontSize);
			}
		}else{
			font = new Font(Gm.FONT_NAME, Font.PLAIN, fontSize);
		}

		TXT.setFont(font);
		TXT.setForeground(Color.black);
		TXT.setBackground(Color.white);
		// Hidden and disabled until some input mode shows it; every input branch of
		// actionPerformed hides it again.
		TXT.setEnabled(false);
		TXT.setVisible(false);
		TXT.addActionListener(this);
		//名前入力、コマンドの位置調整
		Layout.putConstraint(SpringLayout.WEST,TXT, x/2 - TXT.getPreferredSize().width/2, SpringLayout.WEST, MP);
		// The top offset scales with the size: 80 at 300, 160 at 600, and 213 at 800 (integer
		// division).
		Layout.putConstraint(SpringLayout.NORTH,TXT, 80*x/300, SpringLayout.NORTH, MP);
		MP.setLayout(Layout);
		MP.add(TXT);
		cp.add(MP, BorderLayout.CENTER);

		// The frame must be shown before the insets are read, because the border sizes are only
		// reliable once the native window exists.
		setLocationByPlatform(true);
		setVisible(true);

		//サイズ調整
		Insets insets = getInsets();
		// Example: insets of 8 left, 8 right, 31 top, 8 bottom and a 23-pixel menu bar give
		// MarginX 16 and MarginY 62, so a 400 area becomes a 416 by 462 window.
		MarginX = insets.left + insets.right;
		MarginY = insets.top + insets.bottom + getJMenuBar().getHeight();
		setSize(x+MarginX,y+MarginY);
		// From here on menu changes take effect and are saved.
		OptionFlag = true;
	}

	//ウィンドウがリサイズされた時の動作
	public void componentResized(ComponentEvent c) {
		// Undoes maximizing and forces the size back to the square area plus margins; this also
		// runs after the frame's own setSize calls, where it reapplies the same size.
		if(getExtendedState()==Frame.MAXIMIZED_BOTH) setExtendedState(Frame.NORMAL);
		setSize(SizeNow+MarginX,SizeNow+MarginY);
  	}
 	public void componentMoved(ComponentEvent c) {}
	public void componentShown(ComponentEvent c) {}
	public void componentHidden(ComponentEvent c) {}

	/**
	 * Empty handlers required by WindowListener; only activation does anything.
	 */
	public void windowOpened(WindowEvent w) {}
	public void windowClosing(WindowEvent w){}
	public void windowClosed(WindowEvent w) {}
	public void windowIconified(WindowEvent w) {}
	public void windowDeiconified(WindowEvent w) {}
	public void windowActivated(WindowEvent w) {
		// Redraws everything when the window regains focus.
		repaint();
	}
	public void windowDeactivated(WindowEvent w) {}

	/*
	 * オプションメニュー項目の選択状態変更時の処理
	 */
	public void itemStateChanged(ItemEvent i) {
		// Ignores events fired while the constructor is still setting the initial checks.
		if(!OptionFlag) return;
		// Every item registered with this listener is a JCheckBoxMenuItem, and the branch is
		// chosen from its label text rather than its identity.
		JCheckBoxMenuItem item = (JCheckBoxMenuItem)i.getItemSelectable();
		String s = item.getText();
		// Matches only the six size labels such as 600*600.
		if(Pattern.matches("\\d00\\*\\d00", s)) {
			//画面サイズを切り替える
			int size = Integer.parseInt(new Character(s.charAt(0)).toString())*100;
			SizeNow = size;
			// Gm.Size is set before configSaved so the file records the new size.
			Gm.Size = size;
			configSaved();
			// Hidden during the resize and re-layout, then shown again once the font and
			// constraints are updated.
			setVisible(false);
			setSize(size+MarginX,size+MarginY);
			int fontSize;
			if(SizeNow==400) fontSize = Gm.getFontSize(1);
			else if(SizeNow==500) fontSize = Gm.getFontSize(2);
			else if(SizeNow==600) fontSize = Gm.getFontSize(3);
			else if(SizeNow==700) fontSize = Gm.getFontSize(4);
			else if(SizeNow==800) fontSize = Gm.getFontSize(5);
			else fontSize = Gm.getFontSize(0);

			Font font;
			if(Gm.FONT_NAME.indexOf(".ttf")>-1) {
				try{
					font = Font.createFont(Font.TRUETYPE_FONT, new File("font/" + Gm.FONT_NAME)).deriveFont(Font.PLAIN, fontSize);
				}catch(Exception ex){
					font = new Font(Gm.FONT_NAME, Font.PLAIN, fontSize);
				}
			}else{
				font = new Font(Gm.FONT_NAME, Font.PLAIN, fontSize);
			}

			TXT.setFont(font);
			// Recomputed with the new font's preferred width and the new size, using the same
			// formulas as the constructor.
			Layout.putConstraint(SpringLayout.WEST,TXT, size/2 - TXT.getPreferredSize().width/2, SpringLayout.WEST, MP);
			Layout.putConstraint(SpringLayout.NORTH, TXT, 80*size/300, SpringLayout.NORTH, MP);
			setVisible(true);

		}else if(s.equals("Bgm")) {
			//ＢＧＭのＯＮ／ＯＦＦ
			if(item.isSelected()) {
				// The sound object and the Gm flag are updated together; configSaved writes the
				// flag.
				Gm.SOUND.offOnSet("bgm", true);
				Gm.Bgm = true;
			}else{
				Gm.SOUND.offOnSet("bgm", false);
				Gm.Bgm = false;
			}
			configSaved();
		}else if(s.equals("Se")) {
			//ＳＥのＯＮ／ＯＦＦ
			if(item.isSelected()) {
				Gm.SOUND.offOnSet("se", true);
				Gm.Se = true;
			}else{
				Gm.SOUND.offOnSet("se", false);
				Gm.Se = false;
			}
			configSaved();
		}else if(Pattern.matches("Dungeon.+", s)) {
			//ダンジョン画面画像
			if(s.indexOf("Wire")>-1){
				//ワイヤーフレーム
				Gm.setValue("dungeonImg", 0);
				// An empty image name puts the panel in wire-frame drawing.
				MP.setDungeonImage("");
			}else{
				//グラフィック
				if(s.indexOf("High-Reso")>-1) Gm.setValue("dungeonImg", 2);
				else Gm.setValue("dungeonImg", 1);
				// The image is reloaded only in dungeon mode with an active party (index not -1);
				// otherwise only the setting changes.
				if(Gm.modeGet().equals("dungeon")) {
					int current = Gm.getActiveParty();
					if(current>-1) {
						// Loads the dungeon image registered for the floor the active party is on.
						MP.setDungeonImage(Gm.DUNGEON.getValueStr("dungeonImage", Gm.PARTY[current].getValue("floor")));
					}
				}
			}
			configSaved();
			MP.repaint();
		}else if(Pattern.matches("Graphic.+", s)) {
			//描画状態／高解像度のチェックマーク
			if(item.isSelected()) {
				// substring(9) strips the nine characters of Graphic: plus the space, leaving
				// Normal or High-Reso.
				if(s.substring(9).equals("Normal")) {
					//通常のＣＧ描画を行う
					Gm.setValueStr("cg", "normal");
					Gm.Cg = "normal";
					// Clearing the other item fires its own DESELECTED event, which reaches the
					// else branch below but does nothing, because this item is still selected.
					G_HighReso.setSelected(false);
				}else{
					//高解像度ＣＧ描画を行う
					Gm.setValueStr("cg", "highReso");
					Gm.Cg = "highReso";
					G_Normal.setSelected(false);
				}
				//読み込み済みの画像を新しい描画状態で設定し直す
				configSaved();
				// Each image already loaded is set again so it is re-read in the new mode; an
				// empty name means nothing of that kind is loaded.
				String s2 = MP.getValueStr("readImageName");
				if(!s2.equals("")) MP.bgCgSet(s2);
				s2 = MP.getValueStr("readEventImageName");
				if(!s2.equals("")) MP.eventCgSet(s2, MP.getValue("eventCgW"));
				s2 = MP.getValueStr("readFaceImageName");
				if(!s2.equals("")) MP.faceCgSet(-1, s2);
				//表示中の指定CGを再度読み込ませる
				if(MP.getValueBoolean("viewCg")) {
					// Six CG slots, 0 to 5, are reloaded with their stored positions, sizes and
					// transparency flags.
					for(int j=0; j<6; j++) {
						MP.cgSet(j, MP.getValueStr("readImageName", j), MP.getValue("cgX", j), MP.getValue("cgY", j),
							MP.getValue("cgXT", j), MP.getValue("cgYT", j), MP.getValueBoolean("cgTransparent", j));
					}
				}
			}else{
				//両方タグがついていない状態
				if(!G_Normal.isSelected() && !G_HighReso.isSelected()) {
					//現在、全てＯＦＦ（描画しないモード）
					Gm.setValueStr("cg", "");
					// Only when both items are off does cg become empty, which configSaved writes
					// as none.
					Gm.Cg = "";
					configSaved();
					// Drops each loaded image and the shown CGs, so nothing is drawn in this mode.
					if(!MP.getValueStr("readImageName").equals("")) MP.clearReadBgImage();
					if(!MP.getValueStr("readEventImageName").equals("")) MP.clearReadEventImage();
					if(!MP.getValueStr("readFaceImageName").equals("")) MP.clearReadFaceImage();
					if(MP.getValueBoolean("viewCg")) MP.cgImageClear();
				}
			}
			MP.repaint();
		}else if(s.equals("AntiAlias")) {
			//アンチエリアス設定
			if(item.isSelected()) {
				MP.aliasSet(true);
				Gm.Alias = true;
			}else{
				MP.aliasSet(false);
				Gm.Alias = false;
			}
			configSaved();
			MP.repaint();
		}else if(s.equals("TextAntiAlias")) {
			//テクストアンチエリアス設定
			if(item.isSelected()) {
				MP.textAliasSet(true);
				Gm.TextAlias = true;
			}else{
				MP.textAliasSet(false);
				Gm.TextAlias = false;
			}
			configSaved();
			MP.repaint();
		}else if(Pattern.matches("Render.+", s)) {
			//レンダリング設定
			if(s.substring(8).equals("Quality")) {
				MP.renderSet(true);
				Gm.Render = true;
			}else{
				MP.renderSet(false);
				Gm.Render = false;
			}
			configSaved();
			MP.repaint();
		}
	}

	/*
	 * コンフィグセーブ
	 */
	public void configSaved() {
		// Rewrites the whole file each time with eight key = value lines joined by Gm.BR, for
		// example Size = 400, Bgm = true, Render = quality, Cg = none, Dungeon = graphic.
		StringBuffer sb = new StringBuffer();
		sb.append("Size = ");
		sb.append(String.valueOf(Gm.Size));
		sb.append(Gm.BR);
		sb.append("Bgm = ");
		sb.append(String.valueOf(Gm.Bgm));
		sb.append(Gm.BR);
		sb.append("Se = ");
		sb.append(String.valueOf(Gm.Se));
		sb.append(Gm.BR);
		sb.append("Alias = ");
		sb.append(String.valueOf(Gm.Alias));
		sb.append(Gm.BR);
		sb.append("TextAlias = ");
		sb.append(String.valueOf(Gm.TextAlias));
		sb.append(Gm.BR);
		sb.append("Render = ");
		// The boolean is saved as a word: quality for true, speed for false.
		if(Gm.Render) sb.append("quality");
		else sb.append("speed");
		sb.append(Gm.BR);
		sb.append("Cg = ");
		// An empty Cg, meaning both CG items are off, is saved as none.
		if(Gm.Cg.equals("")) sb.append("none");
		else sb.append(Gm.Cg);
		sb.append(Gm.BR);
		sb.append("Dungeon = ");
		// dungeonImg 0 is saved as wireFrame, 1 as graphic, and any other value as
		// graphicHighReso.
		if(Gm.getValue("dungeonImg")==0) sb.append("wireFrame");
		else if(Gm.getValue("dungeonImg")==1) sb.append("graphic");
		else sb.append("graphicHighReso");
		// Overwrites data/config.ini through GameMode's file writer.
		Gm.textFileWrite("data/config.ini", sb.toString());
	}

	/*
	 * トップメニュー「Version」クリック時の処理
	 * テキストフィールドでのＥＮＴＥＲ入力
	 */
	public void actionPerformed(ActionEvent a) {
		// Handles only the first matching case: Version, then dungeon event input, then the
		// createName and trainingChangeName town modes, then the debug console when debugCommand
		// is set; anything else is ignored.
		String event = a.getActionCommand();
		String mode = Gm.TOWN.modeGet();
		String cmd="";
		int f=0;
		// Checked before the town mode, so an active dungeon event takes the input even if the
		// town mode is also a name mode.
		boolean eventFlag = Gm.DUNGEON.getValueBoolean("eventFlag");
		if(event.equals("Version")) {
			return;
		}else if(eventFlag) {
			//ＥＶＥＮＴコマンドの入力処理
			TXT.setEnabled(false);
			TXT.setVisible(false);
			// Gives focus back to the frame once the field is hidden, so key input returns to the
			// game.
			this.requestFocusInWindow();

			// The text is read and cleared, half-width kana are turned into full-width, and any
			// <br> is removed before use.
			cmd = TXT.getText();
			TXT.setText("");
			cmd = Gm.h_kanaToZ_kana(cmd);
			cmd = Gm.replaceStr(cmd, "<br>", "");

			// An empty entry plays the cancel sound and a non-empty one plays enter; in both cases
			// the text, possibly empty, goes to the dungeon's inputText.
			if(cmd.equals("")) Gm.SOUND.sePlay("cancel");
			else Gm.SOUND.sePlay("enter");
			Gm.DUNGEON.inputText(cmd);
		}else if(mode.equals("createName")) {
			//名前入力処理
			MP.clear("text");
			TXT.setEnabled(false);
			TXT.setVisible(false);
			this.requestFocusInWindow();

			cmd = TXT.getText();
			TXT.setText("");
			cmd = Gm.h_kanaToZ_kana(cmd);
			cmd = Gm.replaceStr(cmd, "<br>", "");

			// An empty name abandons party creation and sends the town back to its edge-of-town
			// selection.
			if(cmd.equals("")) {
				//パーティーを組まない時は、最初の画面に戻る
				Gm.TOWN.selectAction("edgeOfTown,2,0,0");
				Gm.SOUND.sePlay("cancel");
			}else{
				// Drops one trailing character at a time until MP.strCount reports 20 or fewer; f
				// starts at 1, meaning the name is free.
				StringBuffer sb = new StringBuffer(cmd);
				f = 1;
				//名前を文字数２０以内に切り詰める
				while(MP.strCount(sb.toString())>20) {
					int index = sb.length();
					sb.delete(index-1, index);	//文字数が２０を超える時は末尾を一文字削除する
				}
				cmd = sb.toString();
				int flen = MP.strCount(cmd);
				// Pads with spaces from the counted length up to 22, so a name counting 5 gets 17
				// spaces; nameSet receives both the bare name and the padded form.
				for(int i=flen; i<22; i++) sb.append(" ");
				Gm.TOWN.nameSet(cmd, sb.toString());
				MP.clear("textAll");
				sb.append("???????? ??-?-???<>center<>1<>-1");
				MP.set("text", sb.toString());
				int pcMax = Gm.getPcMax();
				// Duplicate check against every existing character, using the truncated name and
				// exact equality.
				for(int i=0; i<pcMax; i++) {
					if(cmd.equals(Gm.PC[Gm.getPcNum(i)].getName())) {
						//既に同じ名前のキャラクターが存在する場合はfを0にして抜ける
						f = 0;
						break;
					}
				}
				// On a duplicate the player is told so and the key wait returns to the training
				// screen; otherwise a yes or no confirmation is offered.
				if(f==0) {
					//既に同じ名前のキャラクターが存在。もう一度新しい名前を入力させる
					MP.set("text", Gm.DEFAULT_MESAGE.get("SAME_NAME") + "<>center<>5<>-1");
					MP.set("keyInputWait", "town<>training,0,0,0");
				}else{
					//名前入力を最後まで行う
					MP.set("text", Gm.DEFAULT_MESAGE.get("NAME_ENTER") + "<>center<>5<>-1");
					// The two choices, yes and no from the default messages, are tagged createName
					// so the selection handler knows what is being confirmed.
					MP.selectSet("town", new String[]{Gm.DEFAULT_MESAGE.get("YES"), Gm.DEFAULT_MESAGE.get("NO")}, 0, 0, 8, 0, "center");
					MP.set("select", "createName");
				}
				MP.repaint();
				Gm.SOUND.sePlay("enter");
			}
		}else if(mode.equals("trainingChangeName")) {
			//キャラクター操作における、名前の変更時
			MP.clear("text");
			TXT.setEnabled(false);
			TXT.setVisible(false);
			this.requestFocusInWindow();

			cmd = TXT.getText();
			TXT.setText("");
			cmd = Gm.h_kanaToZ_kana(cmd);
			cmd = Gm.replaceStr(cmd, "<br>", "");

			if(cmd.equals("")) {
				//入力作業を中断する
				Gm.TOWN.selectAction("training,3,0,0");
				Gm.SOUND.sePlay("cancel");
			}else{
				//新しい名前が、既に存在しないかチェック
				StringBuffer sb = new StringBuffer(cmd);
				f = 1;
				//名前を文字数２０以内に切り詰める
				while(MP.strCount(sb.toString())>20) {
					int index = sb.length();
					sb.delete(index-1, index);	//文字数が２０を超える時は末尾を一文字削除する
				}
				cmd = sb.toString();
				int pcMax = Gm.getPcMax();
				for(int i=0; i<pcMax; i++) {
					if(cmd.equals(Gm.PC[Gm.getPcNum(i)].getName())) {
						//既に同じ名前のキャラクターが存在する場合はfを0にして抜ける
						f = 0;
						break;
					}
				}
				if(f==0) {
					//既に同じ名前のキャラクターが存在。もう一度新しい名前を入力させる
					MP.set("text", Gm.DEFAULT_MESAGE.get("SAME_NAME") + "<>center<>5<>-1");
					// The key wait carries TargetNum, so the repeated prompt renames the same
					// character.
					MP.set("keyInputWait", "town<>trainingChangeName," + TargetNum + ",0,0");
					MP.repaint();
				}else{
					//名前を変更
					Gm.PC[Gm.getPcNum(TargetNum)].setName(cmd);
					Gm.TOWN.selectAction("training,3,0,0");
				}
				Gm.SOUND.sePlay("enter");
			}
		}else if(Gm.getValueBoolean("debugCommand")) {

			// partyNum ends up as -1 when there is no active party or the party has no members;
			// party commands further down need it to be 0 or more.
			int partyNum = Gm.getActiveParty();
			if(partyNum>-1 && Gm.PARTY[partyNum].getMemberNum()==0) partyNum = -1;

			//デバッグ用コマンド入力
			cmd = TXT.getText();
			TXT.setText("");
			cmd = Gm.h_kanaToZ_kana(cmd);
			cmd = Gm.replaceStr(cmd, "<br>", "");
			String[] tmp = null;
			String strs = "";		//シングルクォーテーションで囲われた文字列
			String numStrs = "";	//strsより後ろの部分から取り出した、数値のみの文字列

			// Applies when the command has at least two single quotes; the text from the first
			// quote to the last becomes strs, quotes included, and the digits after the last quote
			// become numStrs.
			if(cmd.matches("^[^']*'.*'[^']*$")) {
				//シングルクォーテーションで囲われた文字列がある時
				strs = Gm.replaceStr(cmd, "^[^']*('.*')[^']*$", "$1");
				numStrs = Gm.replaceStr(cmd, "^[^']*'.*'([^']*)$", "$1");
				numStrs = Gm.replaceStr(numStrs, " ", "");
				numStrs = Gm.replaceStr(numStrs, "[^0-9]", "");
				// Example: title 'Sir X' 2 keeps title 'Sir X', then drops everything from the
				// first quote on, leaving title plus a space.
				cmd = Gm.replaceStr(cmd, "'[^']+$", "'");
				cmd = Gm.replaceStr(cmd, "^([^']*)'.*'[^']*$", "$1");
			}
			// Collapses runs of spaces and trims both ends, then the quoted string is appended
			// again as one token.
			cmd = Gm.replaceStr(cmd, " +", " ");
			cmd = Gm.replaceStr(cmd, "^ ", "");
			cmd = Gm.replaceStr(cmd, " $", "");
			if(!strs.equals("")) cmd += " " + strs;
			tmp = cmd.split(" ");
			// Always three entries, with missing words set to "". In the example the split gives
			// title, 'Sir, X', and the first quoted piece is replaced by the whole 'Sir X'. When
			// that happens at index 1, numStrs 2 fills index 2 and the loop stops.
			String[] items = new String[3];
			for(int i=0; i<items.length; i++) {
				if(i>=tmp.length) items[i]="";
				else items[i] = tmp[i];

				if(items[i].indexOf("'")>-1) {
					items[i] = strs;	//アイテムの元のポジションにシングルクォーテーションに囲われた文字列を持ってくる
					if(i==1) {
						items[2] = numStrs;
						break;
					}
				}
			}

			// An empty command closes the console, turns debugCommand off, and refreshes the party
			// status if it is shown.
			if(cmd.equals("")) {
				TXT.setEnabled(false);
				TXT.setVisible(false);
				this.requestFocusInWindow();
				Gm.setValueBoolean("debugCommand",false);
				if(!MP.getValueStr("partyStatus").equals("") && partyNum>-1) Gm.PARTY[partyNum].statusSet();
				MP.repaint();
				return;
			}else if(items[0].equals("cal")) {
				//計算
				cmd = Gm.replaceStr(cmd, "^cal ", "");
				cmd = Gm.conditionReplace(cmd, partyNum);
				System.out.println((int)Gm.strCalculation(cmd));
				return;
			}else if(items[0].equals("sound")) {
				Gm.SOUND.sePlay(items[1]);
				return;
			}else if(items[0].equals("map")) {
				if(items[1].equals("on")) {
					//マッピング
					for(int i=0; i<10; i++) {
						for(int j=0; j<16; j++) {
							for(int k=0; k<20; k++) {
								for(int l=0; l<20; l++) Gm.DUNGEON.setCheckedSpace(i, j, k, l, true);
							}
						}
					}
				}else if(items[1].equals("off")) {
					for(int i=0; i<10; i++) {
						for(int j=0; j<16; j++) {
							for(int k=0; k<20; k++) {
								for(int l=0; l<20; l++) Gm.DUNGEON.setCheckedSpace(i, j, k, l, false);
							}
						}
					}
				}
				return;
			}else if(items[0].equals("flag")) {
				//フラグ
				if(!items[1].matches("[0-9]{1,3}") || !items[2].matches("[01]")) {
					StringBuffer sb = new StringBuffer("Flag:");
					int count=0;
					for(int i=0; i<256; i++) {
						if(Gm.getValueBoolean("gameFlag", i)) {
							if(count>0) sb.append(",");
							sb.append(String.valueOf(i));
							count++;
						}
					}
					if(count==0) sb.append("none");
					System.out.println(sb.toString());
				}else{
					int i = Integer.parseInt(items[1]);
					if(i>-1 && i<256) {
						boolean b;
						if(Integer.parseInt(items[2])==0) b = false;
						else b = true;
						Gm.setValueBoolean("gameFlag", i, b);
					}
				}
				return;
			}else if(items[0].equals("view")) {
				//デバッグ表示の切り替え
				if(DebugView) DebugView = false;
				else DebugView = true;
				return;
			}else if(items[0].equals("itemList")) {
				//アイテム確認
				StringBuffer sb;
				int itemMax = Gm.ITEM.length;
				int startNum, endNum;
				// The range forms are a-b, a-, -b and a single a; anything else lists all entries.
				// Indices are clamped to the last entry and the end is made exclusive. With 100
				// items, 5-200 lists 5 to 99.
				if(items[1].matches("[0-9]+-[0-9]+")) {
					startNum = Integer.parseInt(Gm.replaceStr(items[1], "([0-9]+)-[0-9]+", "$1"));
					if(startNum<0) startNum = 0;
					else if(startNum>=itemMax) startNum = itemMax-1;
					endNum = Integer.parseInt(Gm.replaceStr(items[1], "[0-9]+-([0-9]+)", "$1"));
					if(endNum<0) endNum = 0;
					else if(endNum>=itemMax) endNum = itemMax-1;
					endNum++;
				}else if(items[1].matches("[0-9]+-")) {
					startNum = Integer.parseInt(Gm.replaceStr(items[1], "([0-9]+)-", "$1"));
					if(startNum<0) startNum = 0;
					else if(startNum>=itemMax) startNum = itemMax-1;
					endNum = itemMax;
				}else if(items[1].matches("-[0-9]+")) {
					startNum = 0;
					endNum = Integer.parseInt(Gm.replaceStr(items[1], "-([0-9]+)", "$1"));
					if(endNum<0) endNum = 0;
					else if(endNum>=itemMax) endNum = itemMax-1;
					endNum++;
				}else if(items[1].matches("[0-9]+")) {
					startNum = Integer.parseInt(items[1]);
					if(startNum<0) startNum = 0;
					else if(startNum>=itemMax) startNum = itemMax-1;
					endNum = startNum + 1;
				}else{
					startNum = 0;
					endNum = itemMax;
				}
				sb = new StringBuffer("[Item List]");
				for(int i=startNum; i<endNum; i++) {
					// Each line shows the index zero-padded to three digits, the name, and the
					// name before identification in parentheses.
					sb.append("\n" + Gm.digitMatchZero(i, 3) + ": ");
					sb.append(Gm.ITEM[i].NAME + " (");
					sb.append(Gm.ITEM[i].NAME_UNDECIDED + ")");

				}
				System.out.println(sb.toString());
				return;
			}else if(items[0].equals("monsterList")) {
				// Same range forms and clamping as itemList, applied to the monster table; NAME[1]
				// is printed first and NAME[0] in parentheses.
				StringBuffer sb;
				int itemMax = Gm.MONSTER_DATA.length;
				int startNum, endNum;
				if(items[1].matches("[0-9]+-[0-9]+")) {
					startNum = Integer.parseInt(Gm.replaceStr(items[1], "([0-9]+)-[0-9]+", "$1"));
					if(startNum<0) startNum = 0;
					else if(startNum>=itemMax) startNum = itemMax-1;
					endNum = Integer.parseInt(Gm.replaceStr(items[1], "[0-9]+-([0-9]+)", "$1"));
					if(endNum<0) endNum = 0;
					else if(endNum>=itemMax) endNum = itemMax-1;
					endNum++;
				}else if(items[1].matches("[0-9]+-")) {
					startNum = Integer.parseInt(Gm.replaceStr(items[1], "([0-9]+)-", "$1"));
					if(startNum<0) startNum = 0;
					else if(startNum>=itemMax) startNum = itemMax-1;
					endNum = itemMax;
				}else if(items[1].matches("-[0-9]+")) {
					startNum = 0;
					endNum = Integer.parseInt(Gm.replaceStr(items[1], "-([0-9]+)", "$1"));
					if(endNum<0) endNum = 0;
					else if(endNum>=itemMax) endNum = itemMax-1;
					endNum++;
				}else if(items[1].matches("[0-9]+")) {
					startNum = Integer.parseInt(items[1]);
					if(startNum<0) startNum = 0;
					else if(startNum>=itemMax) startNum = itemMax-1;
					endNum = startNum + 1;
				}else{
					startNum = 0;
					endNum = itemMax;
				}
				sb = new StringBuffer("[Monster List]");
				for(int i=startNum; i<endNum; i++) {
					sb.append("\n" + Gm.digitMatchZero(i, 3) + ": ");
					sb.append(Gm.MONSTER_DATA[i].NAME[1] + " (");
					sb.append(Gm.MONSTER_DATA[i].NAME[0] + ")");

				}
				System.out.println(sb.toString());
				return;
			}else if(items[0].equals("raceList")) {
				// Lists every race with its two-digit index and abbreviation; classList below does
				// the same for classes.
				StringBuffer sb = new StringBuffer("[Race List]");
				for(int i=0, length=Gm.RACE.length; i<length; i++) {
					sb.append("\n" + Gm.digitMatchZero(i, 2) + ": ");
					sb.append(Gm.RACE[i] + " (");
					sb.append(Gm.RACE_ABBR[i] + ")");
				}
				System.out.println(sb.toString());
				return;
			}else if(items[0].equals("classList")) {
				StringBuffer sb = new StringBuffer("[Class List]");
				for(int i=0, length=Gm.PC_CLASS.length; i<length; i++) {
					sb.append("\n" + Gm.digitMatchZero(i, 2) + ": ");
					sb.append(Gm.PC_CLASS[i] + " (");
					sb.append(Gm.PC_CLASS_ABBR[i] + ")");
				}
				System.out.println(sb.toString());
				return;
			}else if(items[0].equals("stock")) {
				//商品在庫
				int itemMax = Gm.ITEM.length;
				// initialize or reset restores each stock-enabled item to its first stock, full
				// sets 120, and zero sets 0; items not stock-enabled are left alone.
				if(items[1].matches("initialize|reset")) {
					for(int i=0; i<itemMax; i++) {
						if(Gm.ITEM[i].STOCK_OK) Gm.ITEM[i].setValue("stock", Gm.ITEM[i].FIRST_STOCK);
					}
				}else if(items[1].equals("full")) {
					for(int i=0; i<itemMax; i++) {
						if(Gm.ITEM[i].STOCK_OK) Gm.ITEM[i].setValue("stock",(byte)120);
					}
				}else if(items[1].equals("zero")) {
					for(int i=0; i<itemMax; i++) {
						if(Gm.ITEM[i].STOCK_OK) Gm.ITEM[i].setValue("stock",(byte)0);
					}
				}
				return;
			}else if(partyNum>-1) {
				int activePcNum = Gm.PARTY[partyNum].getMemberNum();

				//アイテム
				if(items[0].equals("item")) {
					// item adds an item by index to the party, provided the index is within the
					// item table.
					if(items[1].matches("[0-9]+")) {
						int item = Integer.parseInt(items[1]);
						if(item<Gm.ITEM.length) {
							int count;
							if(items[2].matches("[0-9]")) count = Integer.parseInt(items[2]);
							else count = 1;
							if(count>0) count=1;
							Gm.PARTY[partyNum].putItem(item, count);
						}
					}
				}

				//キャラクター指定
				if(items[0].matches("(heal|hp|lv|abi|age|gold|exp|rip|marks|title|race|class|sex|ali|state|poison|dispell|sleep)")) {
					int startPcNum, endPcNum;
					if(items[0].matches("heal|dispell") && items[1].matches("[0-5]")) {
						startPcNum = Integer.parseInt(items[1]);
						endPcNum = startPcNum + 1;
					}else if(items[2].matches("[0-5]")) {
						startPcNum = Integer.parseInt(items[2]);
						endPcNum = startPcNum + 1;
					}else{
						startPcNum = 0;
						endPcNum = activePcNum;
					}

					if(items[0].equals("heal")) {
						//ヒーリング
						int key = -1;
						for(int i=startPcNum; i<endPcNum; i++) {
							int target = Gm.PARTY[partyNum].getMember(i);
							// hp, mp and state pick a single part to heal, and any other word,
							// including none, heals all three.
							if(items[1].equals("hp")) key = 2;
							else if(items[1].equals("mp")) key = 1;
							else if(items[1].equals("state")) key = 0;
							else key = -1;

							if(key==0 || key<0) {
								//状態回復
								if(Gm.PC[target].getValue("state")>3) Gm.PC[target].setValue("hp",1);
								Gm.PC[target].setValue("state",0);
								Gm.PC[target].setValue("poison",0);
								Gm.PC[target].setValueBoolean("sealSpell",false);
								Gm.PC[target].setValue("sealSpellInt",0);
							}
							// Spell points are refilled for each kind and level only while the
							// state is below 4, which is checked after the state step above.
							if((key==1 || key<0) && Gm.PC[target].getValue("state")<4) {
								//魔法力を回復
								for(int j=0; j<Gm.SPELL_KIND; j++) {
									for(int k=0; k<Gm.SPELL_LVMAX; k++) {
										Gm.PC[target].setValue("mp", j, k,
											Gm.PC[target].getValue("mpMax", j, k));
									}
								}
							}
							if(key==2 || key<0) {
								//ＨＰを回復
								Gm.PC[target].hpPlus(99999);
							}
							Gm.PC[target].check();
						}
					}else if(items[0].equals("sleep")) {
						//眠らせる
						if(!Gm.BATTLE.getValueBoolean("battleMode")) return;

						if(items[1].matches("-?[0-9]+")) {
							int num = Integer.parseInt(items[1]);
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								int next = Gm.PC[target].getValue("asleep") + num;
								Gm.PC[target].setValue("asleep", next);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("hp")) {
						//ＨＰ
						if(items[1].matches("-?[0-9]+")) {
							int num = Integer.parseInt(items[1]);
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								Gm.PC[target].hpPlus(num);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("lv")) {
						//レベル
						if(items[1].matches("-?[0-9]+")) {
							int num = Integer.parseInt(items[1]);
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								// A positive amount levels up to the current level plus that
								// amount. A negative one lowers the level, not below 1, and
								// drainCheck gets the old level. From level 3 with -5, the level
								// becomes 1.
								if(num>0) {
									int lv = Gm.PC[target].getValue("level");
									Gm.PC[target].levelUp(lv + num);
								}else if(num<0) {
									int lv = Gm.PC[target].getValue("level");
									if(lv + num <1) Gm.PC[target].setValue("level", 1);
									else Gm.PC[target].setValue("level", lv + num);
									Gm.PC[target].drainCheck(lv);
								}
								// A character whose state is above 3 keeps hp 0 after the level
								// change.
								if(Gm.PC[target].getValue("state")>3) Gm.PC[target].setValue("hp", 0);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("gold")) {
						//ゴールド
						if(items[1].matches("-?[0-9]+")) {
							// Gold is parsed as a long and added, so negative amounts subtract.
							long num = Long.parseLong(items[1]);
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								long total = Gm.PC[target].getValueLong("gold") + num;
								Gm.PC[target].setValueLong("gold", total);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("exp")) {
						//経験値
						if(items[1].matches("[0-9]+")) {
							long num = Long.parseLong(items[1]);
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								long total = Gm.PC[target].getValueLong("exp") + num;
								Gm.PC[target].setValueLong("exp", total);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("age")) {
						//年齢
						if(items[1].matches("-?[0-9]+")) {
							int num = Integer.parseInt(items[1]);
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								int age = Gm.PC[target].getValue("age") + num;
								Gm.PC[target].setValue("age", age);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("rip")) {
						//rip値
						if(items[1].matches("-?[0-9]+")) {
							int num = Integer.parseInt(items[1]);
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								int rip = Gm.PC[target].getValue("rip") + num;
								Gm.PC[target].setValue("rip", rip);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("marks")) {
						//マーク数
						if(items[1].matches("-?[0-9]+")) {
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								// The amount is parsed as an int and added to the long marks
								// count.
								long marks = Integer.parseInt(items[1]) + Gm.PC[target].getValueLong("marks");
								Gm.PC[target].setValueLong("marks", marks);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("title")) {
						//タイトル
						if(items[1].matches("'.*'")) {
							// Removes the surrounding quotes, strips commas and <>, cuts to 6 with
							// MP.strCut, and turns an all-space result into an empty title.
							String str = Gm.replaceStr(items[1], "^'(.*)'$", "$1");
							str = Gm.replaceStr(str, "(,|<>)","");
							str = MP.strCut(str, 6);
							str = Gm.replaceStr(str, "^ +$","");
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								Gm.PC[target].setValueStr("title", str);
							}
						}
					}else if(items[0].equals("abi")) {
						//アビリティ（能力値）
						if(items[1].matches("-?[0-9]+")) {
							//アビリティ値を変動させる
							int num = Integer.parseInt(items[1]);
							// Adds the same amount to every ability of each chosen character.
							int target;
							int length = Gm.ABILITY.length;
							for(int i=startPcNum; i<endPcNum; i++) {
								target = Gm.PARTY[partyNum].getMember(i);
								for(int j=0; j<length; j++) {
									Gm.PC[target].setValue("ability", j,
										num + Gm.PC[target].getValue("ability", j));
								}
								Gm.PC[target].check();
							}
						}else if(items[1].equals("max") || items[1].equals("min")) {
							//アビリティ値をＭＩＮ／ＭＡＸ化する
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								int num;
								int length = Gm.ABILITY.length;
								for(int j=0; j<length; j++) {
									if(items[1].equals("max")) {
										// max sets each ability to ABILITY_MAX when ABILITY_FIX is
										// set, and otherwise to the race and sex bonuses plus
										// ABILITY_MAX; min sets it to the race and sex bonuses
										// alone.
										if(Gm.ABILITY_FIX) {
											num = Gm.ABILITY_MAX;
										}else{
											num = Gm.RACE_ABI[Gm.PC[target].getValue("race")][j]
												+ Gm.ABILITY_SEX[Gm.PC[target].getValue("sex")][j]
												+ Gm.ABILITY_MAX;
										}
									}else{
										num = Gm.RACE_ABI[Gm.PC[target].getValue("race")][j]
											+ Gm.ABILITY_SEX[Gm.PC[target].getValue("sex")][j];
									}
									Gm.PC[target].setValue("ability", j, num);
								}
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("race")) {
						//種族
						if(items[1].matches("[0-9]+")) {
							int race = Integer.parseInt(items[1]);
							// An out-of-range race index returns before the status refresh and
							// repaint at the end.
							if(race>=Gm.RACE.length) return;
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								Gm.PC[target].setValue("race", race);
								// Changing race or class also sets nextUpExp to -1 before check
								// runs.
								Gm.PC[target].setValueLong("nextUpExp", -1L);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("class")) {
						//職業
						if(items[1].matches("[0-9]+")) {
							int pcClass = Integer.parseInt(items[1]);
							if(pcClass>=Gm.PC_CLASS.length) return;
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								Gm.PC[target].setValue("pcClass", pcClass);
								Gm.PC[target].setValueLong("nextUpExp", -1L);
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("sex")) {
						//性別
						if(items[1].matches("[MFmf]")) {
							items[1] = items[1].toLowerCase();
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								// m maps to sex 0 and f to 1, in either case.
								if(items[1].equals("m")) Gm.PC[target].setValue("sex", 0);
								else if(items[1].equals("f")) Gm.PC[target].setValue("sex", 1);
							}
						}
					}else if(items[0].equals("ali")) {
						//アライメント
						if(items[1].matches("[GNEgne]")) {
							items[1] = items[1].toLowerCase();
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								// g maps to alignment 0, n to 1 and e to 2, in either case.
								if(items[1].equals("g")) Gm.PC[target].setValue("alignment", 0);
								else if(items[1].equals("n")) Gm.PC[target].setValue("alignment", 1);
								else if(items[1].equals("e")) Gm.PC[target].setValue("alignment", 2);
							}
						}
					}else if(items[0].equals("state")) {
						//状態
						if(items[1].matches("[0-6]")) {
							// Accepts states 0 to 6. Above 3, hp and poison are zeroed; below 4,
							// hpMax and hp are raised to at least 1.
							int num = Integer.parseInt(items[1]);
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								Gm.PC[target].setValue("state", num);
								if(num>3) {
									Gm.PC[target].setValue("hp", 0);
									Gm.PC[target].setValue("poison", 0);
								}
								if(Gm.PC[target].getValue("state")<4) {
									if(Gm.PC[target].getValue("hpMax")<1) Gm.PC[target].setValue("hpMax",1);
									if(Gm.PC[target].getValue("hp")<1) Gm.PC[target].setValue("hp",1);
								}
								Gm.PC[target].check();
							}
						}
					}else if(items[0].equals("poison")) {
						//毒
						if(items[1].matches("-?[0-9]+")) {
							for(int i=startPcNum; i<endPcNum; i++) {
								int target = Gm.PARTY[partyNum].getMember(i);
								// Poison changes apply only to characters whose state is below 4.
								if(Gm.PC[target].getValue("state")<4) {
									int psn = Integer.parseInt(items[1]) + Gm.PC[target].getValue("poison");
									Gm.PC[target].setValue("poison", psn);
									Gm.PC[target].check();
								}
							}
						}
					}else if(items[0].equals("dispell")) {
						//解呪
						for(int i=startPcNum; i<endPcNum; i++) {
							int target = Gm.PARTY[partyNum].getMember(i);
							// Walks the item slots allowed for the character's class, stops at the
							// first empty slot (negative), and resets any slot with equip value 2
							// to 0.
							int length = Gm.CLASS_ITEM[Gm.PC[target].getValue("pcClass")];
							for(int j=0; j<length; j++) {
								if(Gm.PC[target].getValue("item", j)<0) break;
								if(Gm.PC[target].getValue("equip", j)==2) {
									Gm.PC[target].setValue("equip", j, 0);
								}
							}
							Gm.PC[target].check();
						}
					}
				}

				// Refreshes the party status display if it is shown, then redraws.
				if(!MP.getValueStr("partyStatus").equals("")) Gm.PARTY[partyNum].statusSet();
				MP.repaint();
			}

			// The debug console stays open after every command except an empty one.
			return;
		}
	}

	/*
	 * 対象キャラクター番号の設定／取得
	 */
	public void setTargetNum(int num) {
		// Must be called before the trainingChangeName input, which reads this index.
		TargetNum = num;
	}
	public int getTargetNum() {
		return TargetNum;
	}
	/*
	 * 値入力メソッド
	 */
	public void setValue(String key, int num) {
		// Only the sizeNow key is recognised and other keys are ignored; it changes the stored
		// size without resizing the window until the next componentResized.
		if(key.equals("sizeNow")) {
			SizeNow = num;
		}
	}
	/*
	 * 値取得メソッド
	 */
	public int getValue(String key) {
		// Any key other than sizeNow returns 0.
		if(key.equals("sizeNow")) return SizeNow;
		else return 0;
	}
}
