package classFile;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import javax.swing.JPanel;

//MainPanel
public class MainPanel extends JPanel {
	private GameMode Gm;//GameModeクラスのオブジェクト
	private boolean SelectLoop = true;//セレクトの挙動
	private byte LocationX = 0,LocationY = 0,LocationDirection = 0,LocationFloor = 0;//マップの位置
	private byte[] LocationFloorMinMax = new byte[2];//マップの最大最小階
	private byte TextNum = -1,TextTopNum = -1,TextUnderNum = -1;//テキスト表示数
	private byte NoFrameTextNum = -1;//フレームなしテキスト表示数
	private int MessageLine = 0,SelectLine = 0,StatusPc = -1;//表示行数,選択枠表示行数,ステータス画面を開いたPC
	private int[] Abi,//abilitySelect,classSelect時の能力値
			TextSel = new int[5],//テキスト選択状態
			TextTopLine = new int[5],TextTopSel = new int[5],//上部テキスト行数・選択状態
			TextUnderLine = new int[5],TextUnderSel = new int[5];//下部テキスト行数・選択状態
	private int Bonus,Sex,Alignment,  //選択PCのボーナス点と性別,属性
			MonsterSelect = 0,
			Select,Select2,SelectF,MSelect,SelectLimit,SelectFrame;
	private int PartySelectLine = -1, //表示コマンド 行数
				SelLinkList[], 
				SpellSel[];//[0:種類,1:系統,2:呪文、3:前選択]行動呪文選択時の参照用
	private double[] TextLine = new double[5];//行間隔表示率
	private String Mode = "",ALine = "",Location = "",MessageMode = "",Message = "",NextMessage = "",PartyStatus = "",MapLocation = "off";//MapLocation:off,onTrue,onFalse
	private String StrTmp,MSelectMode = "",MSelectElement[],SelectClassMode,StatusSelectClassMode,//選択・サブ選択の意味
			SelectMode = "",SelectElement[],SelectAlign,//選択モード
			PartySelectMode = "",SelLinkComment = "",//PartySelectモード,SelLinkComment選択の説明
			MessageAlign = "left",//メッセージ表示属性
			SAry[] = new String[6],
			Text[] = new String[5],TextAlign[] = new String[5],//textメッセージライン
			TextTop[] = new String[5],TextTopAlign[] = new String[5],//textTopメッセージライン
			TextUnder[] = new String[5],TextUnderAlign[] = new String[5],//textUnderメッセージライン
			NoFrameText[] = new String[5];//noFrameTextメッセージライン
	private ArrayList<String> MList = new ArrayList<String>();//メッセージ
	private BufferedImage[] ReadImage;
	private PcModel Pc;//呪文・アイテム使用PC
	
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
}
