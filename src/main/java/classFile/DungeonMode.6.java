package classFile;

import java.util.ArrayList;

public class DungeonMode {

    private GameMode Gm;

    private byte Width;   // 横のマス数
    private byte Height;   // 縦のマス数
    private byte DungeonNumber;
    /**
     * Indexed [floor][x][y]. CheckedSpace adds the dungeon number in front.
     */
    private String[][][] WestWall;   //西側の壁
    private String[][][] SouthWall;   //南側の壁
    private String[][][] Space; //フロア上の点を記録
    private boolean[][][][] CheckedSpace;

    private String Mode;
    private String[] OldSel;
    private String ReturnClass = "";
    private String Flag;
    private boolean StatusItem = false;

    private byte[] EnterLimit;
    private byte Pt; // アクティブパーティ
    private byte Dfloor;  //フロア
    private byte Dx;  //点のx座標
    private byte Dy;  //点のy座標
    private byte Ddirection;  //向き
    private byte PreX;
    private byte PreY;

    private int SelCom;
    private int SelCom2;

    private int SelPc;
    private int[] PreSel;
    private int[] MenuData;
    private int[] ComData;
    private int Dvision;

    private ArrayList<Integer> Stack;

    /**
     * Returns true when party i may not pass limit entry number limit. Alignment 0/1/2 and sex 0/1
     * are gathered over all members first.
     */
    private boolean offLimitsCheck(int i, int limit) {
        boolean ban = false;

        // 入れないパーティチェック
        boolean good = false;
        boolean neutral = false;
        boolean evil = false;
        boolean male = false;
        boolean female = false;
        int mem = Gm.PARTY[i].getMemberNum();
        for (int j = 0; j < mem; j++) {

            int num = Gm.PARTY[i].getMember(j);

            int fla = Gm.PC[num].getValue("alignment");
            if (fla == 0) good = true;
            else if (fla == 1) neutral = true;
            else if (fla == 2) evil = true;

            int sex = Gm.PC[num].getValue("sex");
            if (sex == 0) male = true;
            else if (sex == 1) female = true;
        }

        byte movJudge = EnterLimit[limit];
        // Values 1 to 7 are a bit set of banned alignments (1 good, 2 neutral, 4 evil), so 5 bans
        // good and evil. 11, 12 and 13 ban male, female or both. Any other value, 0 included, bans
        // nobody. One member of a banned kind is enough.
        if ((movJudge == 1
                || movJudge == 3
                || movJudge == 5
                || movJudge == 7) && good) ban = true;
        else if ((movJudge == 2
                    || movJudge == 3
                    || movJudge == 6
                    || movJudge == 7) && neutral) ban = true;
        else if ((movJudge == 4
                    || movJudge == 5
                    || movJudge == 6
                    || movJudge == 7) && evil) ban = true;
        else if ((movJudge == 11
                    || movJudge == 13) && male) ban = true;
        else if ((movJudge == 12
                    || movJudge == 13) && female) ban = true;

        return ban;

    }

    // 外に出る
    public void warpOut() {

        MainPanel panel = Gm.FRAME.MP;

        partyLocation();
        int[] pp = new int[2];

        // 踏んだ場所がワープ地点の場合
        if (Space[Dfloor][Dx][Dy].charAt(0) == 'W') {

            // The warp square is marked seen before the party is moved off it.
            pointCheck("none");
            pp = warpPoint(Space[Dfloor][Dx][Dy]);

            // PreX and PreY hold the warp destination, not the square left.
            PreX = (byte) pp[0];
            PreY = (byte) pp[1];

            // 移動先をセット
            Gm.PARTY[Pt].setValue("x", pp[0]);
            Gm.PARTY[Pt].setValue("y", pp[1]);

            // ワープ中としてキー入力を無効にする
            Gm.EH.setFlag("warp", true);
            Gm.EH.setFlag("keyNot", true);

        } else {

            move("none");
        }
    }

    // ポイントのチェック
    public void pointCheck(String mode) {

        // パーティの位置を用意
        partyLocation();

        int checkX = Dx;
        int checkY = Dy;

        if (mode.equals("advance")) {
            // Direction 0 steps +y, 1 steps +x, 2 steps -y, 3 steps -x. frontWallChange uses the
            // same mapping.
            if (Ddirection == 0) {
                checkY ++;
            } else if (Ddirection == 1) {
                checkX ++;
            } else if (Ddirection == 2) {
                checkY --;
            } else if (Ddirection == 3) {
                checkX --;
            }
            checkX = widthCheck(checkX);
            checkY = heightCheck(checkY);
        } else if (mode.equals("advanceLeft")) {
            // Left of the facing: for direction 0 (+y) the left square is at x-1. The right-hand
            // case mirrors it.
            if (Ddirection == 0) {
                checkX --;
            } else if (Ddirection == 1) {
                checkY ++;
            } else if (Ddirection == 2) {
                checkX ++;
            } else if (Ddirection == 3) {
                checkY --;
            }
            checkX = widthCheck(checkX);
            checkY = heightCheck(checkY);
        }  else if (mode.equals("advanceRight")) {
            if (Ddirection == 0) {
                checkX ++;
            } else if (Ddirection == 1) {
                checkY --;
            } else if (Ddirection == 2) {
                checkX --;
            } else if (Ddirection == 3) {
                checkY ++;
            }
            checkX = widthCheck(checkX);
            checkY = heightCheck(checkY);
        }

        // The square is marked seen both here and in Gm.Sd's copy, so the two maps stay the same.
        // Any mode other than the three advance ones marks the party's own square.
        if (!CheckedSpace[DungeonNumber][Dfloor][checkX][checkY]) {
            CheckedSpace[DungeonNumber][Dfloor][checkX][checkY] = true;
            Gm.Sd.CheckedSpace[DungeonNumber][Dfloor][checkX][checkY] = true;
        }
    }

    private void partyLocation() {

        // Refreshes the cached party position. The other methods read Dfloor, Dx and Dy from these
        // fields.
        Pt = (byte) Gm.getActiveParty();
        Dfloor = (byte) Gm.PARTY[Pt].getValue("floor");
        Dx = (byte) Gm.PARTY[Pt].getValue("x");
        Dy = (byte) Gm.PARTY[Pt].getValue("y");
        Ddirection = (byte) Gm.PARTY[Pt].getValue("direction");
        Dvision = Gm.PARTY[Pt].getValue("vision");
    }

    // 全滅の処理
    public void annihilateProcessing() {

        MainPanel panel = Gm.FRAME.MP;

        // 効果を削除
        Gm.PARTY[Pt].spellEffectClear();

        int mem = Gm.PARTY[Pt].getMemberNum();
        String[] str = new String[mem];

        // Names are taken now because the party may be emptied further down, before the panel
        // shows them.
        for (int i = 0; i < mem; i++) {
            int num = Gm.PARTY[Pt].getMember(i);

            // 同時配列に名前も取得しておく
            str[i] = Gm.PC[num].getName();

            // 状態が4未満の場合一気に死亡させる
            if (Gm.PC[num].getValue("state") < 4) {
                // Members already in state 4 or above are left as they are. Everyone else loses
                // far more HP than they can have.
                Gm.PC[num].hpPlus(-99999);
            }
        }

        // 同時配列を渡す
        panel.setStrAryTmp(str);

        // 全滅専用の表現を起動
        Mode = "annihilate";

        // フレームの変更
        panel.bgSet("frameFull", "");
        panel.clear("partyStatus");

        // 文章をクリア
        panel.clear("textAll");
        panel.clear("textTopAll");
        panel.clear("textUnderAll");

        Gm.SOUND.bgmPlay("annihilate");

        // 全滅時絵をセット
        panel.clear("cg");
        // Picture positions depend on both slot and party size. For example, a lone member is
        // drawn at 115,110.
        for (int i = 0; i < mem; i++) {
            if ((i == 0 && mem == 1)
                    || (i == 1 && mem == 3)
                    || (i == 4 && mem == 5)) {
                panel.cgSet(i, "restInPeace", 70, 70, 115, 110, false);
            } else if (i == 0 && mem > 2) {
                panel.cgSet(i, "restInPeace", 70, 70, 50, 20, false);
            } else if ((i == 0 && mem == 2)
                    || (i == 1 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 50, 110, false);
            } else if ((i == 1 && (mem == 4 || mem == 5))
                    || (i == 2 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 50, 200, false);
            } else if ((i == 2 && (mem == 4 || mem == 5))
                    || (i == 3 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 180, 20, false);
            } else if ((i == 1 && mem == 2)
                    || (i == 4 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 180, 110, false);
            } else if ((i == 2 && mem == 3)
                    || (i == 3 && (mem == 4 || mem == 5))
                    || (i == 5 && mem == 6)) {
                panel.cgSet(i, "restInPeace", 70, 70, 180, 200, false);
            }
        }
        panel.setValueBoolean("viewCg", true);

        // 全滅した場所が "a" または "mid-air" の場合はパーティを処理する
        partyLocation();
        // The location is re-read because the party's square decides whether it is lost or
        // dissolved.
        if (Space[Dfloor][Dx][Dy].equals("a") || Space[Dfloor][Dx][Dy].equals("mid-air")) {
            if (Gm.ROCK_LOST) {
                // Removes member 0 until checkParty reports none left. Each one is also deleted
                // from the character list, so the party is gone for good.
                while (Gm.PARTY[Pt].checkParty()) {
                    int deNum = Gm.PARTY[Pt].getMember(0);
                    Gm.PARTY[Pt].deleteMember(deNum);
                    Gm.pcDelete((byte) deNum);
                }
                Gm.PARTY[Pt].setValue("dungeonNumber", -1);
            } else {
                Gm.PARTY[Pt].dissolution();
            }
        }

        // アクティブパーティを無に
        Gm.setActiveParty(-1);
        // The active party is cleared before saving, so the save holds no active party.
        Gm.save("Annihilation");
        Gm.EH.setFlag("wait", true);
        Gm.EH.setFlag("keyNot", true);

        // パネルにセットする
        panel.repaint();
    }

    // 地上に帰った時の処理
    public void returnGround() {

        MainPanel panel = Gm.FRAME.MP;

        panel.setValueBoolean("viewCg", false);
        panel.clear("cg");

        // 街モードにしてダンジョン番号を解除
        Gm.modeSet("town");
        int i = Gm.getActiveParty();

        Gm.PARTY[i].setValue("dungeonNumber", -1);

        // 効果を削除
        Gm.PARTY[i].spellEffectClear();

        // 毒、呪文封印を初期化
        int mem = Gm.PARTY[i].getMemberNum();
        for (int j = 0; j < mem; j++) {
            int num = Gm.PARTY[i].getMember(j);

            if (Gm.PC[num].getValue("poison") != 0) Gm.PC[num].setValue("poison", 0);
            Gm.PC[num].setValueBoolean("sealSpell", false);
            Gm.PC[num].setValue("sealSpellInt", 0);

        }

        // 状態が1より大きいキャラをパーティから外す
        int j = 0;
        // After a removal j stays put and mem is read again, because deleteMember shifts later
        // members down. With members in states 0, 2, 1, only the one in state 2 leaves.
        while (j < mem) {
            int num = Gm.PARTY[i].getMember(j);
            if (Gm.PC[num].getValue("state") > 1) {
                Gm.PARTY[i].deleteMember(num);
                mem = Gm.PARTY[i].getMemberNum();
                continue;
            }
            j++;
        }

        Gm.PARTY[i].check();
        Gm.PARTY[i].statusSet();

        // 状態が6のキャラを削除
        int max = Gm.getPcMax();
        for (int k = 0; k < max; k++) {

            int num = Gm.getPcNum(k);
            if (Gm.PC[num].getValue("state") == 6) {
                Gm.pcDelete((byte) num);
                k --;
            }
        }

        panel.bgSet("frame", "");
        // Flag uses "-" where controlFlag expects "<>". It runs before save so the change is
        // stored.
        Gm.controlFlag(Gm.replaceStr(Flag, "\\-", "<>"));
        Gm.save("It returns to the ground");

        Gm.TOWN.modeSet("castleTown", 0, true);

    }

    // マップセット処理
    public void mpMapSet(int i) {

        MainPanel panel = Gm.FRAME.MP;

        panel.mapSet(i, Width, Height, CheckedSpace[DungeonNumber][i], WestWall[i], SouthWall[i], Space[i]);
    }
    
    // 向きに応じて前方の壁を変更
    private void frontWallChange(int floor, int x, int y, int dire, String type) {
        // Only west and south walls are stored per cell. The wall ahead when facing +y is the
        // south wall of the cell at y+1, and when facing +x it is the west wall of the cell at
        // x+1.
        if (dire == 0) {
            SouthWall[floor][x][heightCheck(y + 1)] = type;
        } else if (dire == 1) {
            WestWall[floor][widthCheck(x + 1)][y] = type;
        } else if (dire == 2) {
            SouthWall[floor][x][y] = type;
        } else if (dire == 3) {
            WestWall[floor][x][y] = type;
        } 
    }
    
    // 各モード設定
    public void modeSet(String str, int sel, boolean mute) {

        MainPanel panel = Gm.FRAME.MP;

        // アイテム選択中でなければ
        if (!StatusItem) {

            // 行動記録バッファーの設定
            PreSel = new int[5];
            // Reset only when no item is being chosen, so the record survives the return to this
            // menu.
            OldSel = new String[5];
            int bufferSize = PreSel.length;
            for (int i = 0; i < bufferSize; i++) {
                PreSel[i] = 0;
                OldSel[i] = "";
            }
        }
        
        if (str.equals("camp")) {

            if (mute) Gm.SOUND.bgmPlay("camp");

            panel.noneViewSet();

            int pp = Gm.getActiveParty();
            Gm.PARTY[pp].statusSet();

            // 解説文をセット
            panel.set("location", Gm.DEFAULT_MESAGE.get("CAMP"));

            // 呪文の持続カウントを更新
            panel.clear("textUnderAll");
            String cmName = Gm.PARTY[pp].spellEffectStr();
            if (!cmName.equals("")) {
                panel.set("textUnder", cmName + "<>" + 220 + "<>" + 0 + "<>" + -1);
            }

            String[] st = new String[3];
            st[0] = Gm.DEFAULT_MESAGE.get("CAMP_INSPECT");
            st[1] = Gm.DEFAULT_MESAGE.get("CAMP_REORDER");
            st[2] = Gm.DEFAULT_MESAGE.get("CAMP_LEAVE");

            // 選択肢をセット
            panel.selectSet("dungeon", st, sel, 0, 1, 0, "center");

            panel.set("select", str);
            panel.repaint();

        } else if (str.equals("subMenu")) {
                        
            panel.clear("textAll");
            panel.bgSet("frameFull", "");
            panel.clear("partyStatus");
            
            // 解説文をセット
            panel.set("location", Gm.DEFAULT_MESAGE.get("SUB_MENU"));
            
            int voidNum = 0;
            
            voidNum = 4;
            // 扉の探索・解錠ができる場合は項目を増やす
            if (Gm.Dd.FindDoor) voidNum ++;
            if (Gm.Dd.PickDoor) voidNum ++;

            // Four entries are always shown. Door search and lock picking are added only when
            // available. MenuData maps each shown row to its command number 0 to 5.
            String[] menuCom = new String[voidNum];
            MenuData = new int[voidNum];
            
            int cnt = 0;
            
            for (int i = 0; i < 6; i ++) {
                
                if (i == 0) {
                    if (Gm.Dd.FindDoor) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("SUB_SEARCH_DOOR");
                        MenuData[cnt] = i;
                        cnt ++;
                    }
                } else if (i == 1) {
                    if (Gm.Dd.PickDoor) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("SUB_PICK");
                        MenuData[cnt] = i;
                        cnt ++;
                    }
                } else if (i > 1) {
                    if (i == 2) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("SUB_SEARCH_PC");
                    } else if (i == 3) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("REMOVE");
                    } else if (i == 4) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("SUB_QUIT");
                    } else if (i == 5) {
                        menuCom[cnt] = Gm.DEFAULT_MESAGE.get("LEAVE");
                    }
                    MenuData[cnt] = i;
                    cnt ++;
                }
            }
            
            // 選択肢をセット
            panel.selectSet("dungeon", menuCom, sel, 0, 1, 0, "center");

            panel.set("select", str);
            panel.repaint();
            
        } else if (str.equals("campInspectMenu")) {
                        
            panel.clear("textAll");
            
            // どのキャラのステータスを出すか
            int charNum;
            // In town training SelPc counts over all characters. Otherwise it is a slot in the
            // active party.
            if (ReturnClass.equals("townTraining")) {
                charNum = Gm.getPcNum(SelPc);
            } else {
                charNum = Gm.PARTY[Gm.getActiveParty()].getMember(SelPc);
            }
            
            PcModel dd = Gm.PC[charNum];
            boolean spell = dd.spellMaster();
            int item = dd.getItemNum();
            
            // 表記する項目の数を特定
            Stack = new ArrayList<Integer>();
            // Commands are pushed from 6 down to 0 and popped below, so ComData ends up ascending.
            // With every command present it is 0 to 6.
            Stack.add(6); 
            if (Gm.HELP_COMMENT) Stack.add(5);
            if (spell) Stack.add(4);
            if (!ReturnClass.equals("townTraining")) {
                Stack.add(3);
                if (item > 0) Stack.add(2);
                Stack.add(1);
            }
            int state = dd.getValue("state");
            if (ReturnClass.equals("dungeon") && spell && state < 1) {

                // Casting is offered only in the dungeon, to a spell user in state 0 or lower, and
                // not on squares "c,0" or "c,2".
                if (!Space[Dfloor][Dx][Dy].equals("c,0") && !Space[Dfloor][Dx][Dy].equals("c,2")) {
                    Stack.add(0);
                }
            }
            
            // スタックを逆順に配列へ移す
            ComData = new int[Stack.size()];

            int stackSize = ComData.length;
            for (int i = 0; i < stackSize; i ++) {
                int index = Stack.size()-1;
                ComData[i] = Stack.get(index);
                Stack.remove(index);
            }
            
            // 同じ番号がなければ初期位置は０にする
            if (ComData[sel] != SelCom) sel = 0;

            // アイテム項目の位置
            int sel2 =  0;
            // sel must index ComData. It falls back to row 0 when that row no longer holds command
            // SelCom.
            String[] menuCom = new String[ComData.length];
        
            StringBuffer oldStrBld = new StringBuffer("");

            // メニュー項目を設定
            int len0 = menuCom.length;
            for (int i = 0; i < len0; i ++) {
                
                if (ComData[i] == 0) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("CAST");
                } else if (ComData[i] == 1) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("ITEM");     
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    } else {
                        if (StatusItem) sel2 = i;
                    }
                } else if (ComData[i] == 2) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("EQUIP");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                } else if (ComData[i] == 3) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("POOL_GOLD");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                } else if (ComData[i] == 4) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("READ");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                } else if (ComData[i] == 5) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("ABILITY");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                } else if (ComData[i] == 6) {
                    menuCom[i] = Gm.DEFAULT_MESAGE.get("LEAVE");    
                    if (SelCom2 == ComData[i]) {
                        sel = i;
                    }
                }
                
                if (i > 0) oldStrBld.append("<br>");
                oldStrBld.append(menuCom[i]);
            }
            
            // セレクト記録のセット
            OldSel[0] = oldStrBld.toString();
            // SelCom2 puts the cursor back on one command once, then is cleared.
            if (SelCom2 > -1) {
                SelCom2 = -1;
            } else {
                // When coming back from item selection with no cursor to restore, the ITEM row is
                // chosen at once and the menu is not drawn.
                if (StatusItem) {
                    StringBuffer selStrBuffer = new StringBuffer("campInspectMenu,");
                    selStrBuffer.append(String.valueOf(sel2));
                    selStrBuffer.append(",");
                    selStrBuffer.append("0,0");
                    selectAction(selStrBuffer.toString());
                    return;
                }
            }

            StringBuffer status = new StringBuffer(ReturnClass);
            status.append(",");
            status.append(String.valueOf(SelPc));
            panel.set("status", status.toString());
            panel.setValueBoolean("statusMenu", true);

            // 選択肢をセット
            panel.selectSet("dungeon", menuCom, sel, 0, 10, 0, "180");

            panel.set("select", str);
            panel.repaint();
        }
    }
}
