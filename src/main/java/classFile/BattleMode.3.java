package classFile;

import java.util.ArrayList;

//	// ====================================================
//	// バトルモデル
//	// ====================================================
public class BattleMode {

	private GameMode Gm;				// 親クラスへのポインタ
	private boolean BattleMode = false;
	private byte	Pc;					// モンスター戦のときの行動PC(s_turnMon)
	private int[][]	Monster;			// モンスター配置
	private int[]		MonsterNum;		// モンスター数
	private PartyModel	Party;			// パーティ

    //	// ====================================================
    //	// 自動でヒーリングするかを調べる
    //	// return	a		回復とみなされる状態変化
    //	// ====================================================
    private String healSpellCheck()
    {
    // Builds one digit per condition found, per living monster, so the same digit can repeat when
    // several monsters share a condition.
    StringBuffer a=new StringBuffer(); 		// 対象
        int id;

        for( int iGrp=0; iGrp<MonsterNum.length; iGrp++ )
        {
            for( int i=0; i<MonsterNum[ iGrp ]; i++ )
            {
                id=Monster[ iGrp ][ i ];
                MonsterModel mon = Gm.MONSTER[ id ];
                // Monsters with hp exactly 0 are still checked here, while nextTargetMonster only
                // accepts hp above 0.
                if( mon.getValue("hp") >= 0 )
                {

                    if( !mon.getValueBoolean("getHeal", 0) )	// 瀕死
                    {
                    	
                    	int hp = mon.getValue("hp");
                        int hp_max = mon.getValue("hpMax");
                        // Integer division: with hpMax 30 the limits are 7 and 15, so hp 6 gives
                        // "0" and hp 10 gives "1". Only one of the two is added per monster.
                        if( hp < hp_max/4 ){ a.append("0");}
                        else if( hp < hp_max/2 ){ a.append("1");	}
                    }
                    if( !mon.getValueBoolean("getHeal", 1) )	// 空のＭＰ
                    {
                        Boolean empf=false;
                        for( int j=0; j<Gm.SPELL_KIND; j++ )
                        {
                            for( int k=0; k<Gm.SPELL_LVMAX; k++ )
                            {
                                if( mon.getValue("mp", j, k) < mon.getValue("mpMax", j, k) )
                                {
                                    empf = true;
                                    break;
                                }
                            }
                            // "6" is added at most once per monster. The inner break stops at the
                            // first unfilled level and this break stops the spell kinds.
                            if(empf){a.append("6"); break;}
                        }
                    }
                    if( !mon.getValueBoolean("getHeal", 2) )	// 毒
                    {
                        if( mon.getValue("poison") > 0){a.append("2");}
                    }
                    if( !mon.getValueBoolean("getHeal", 3) )	// 眠り
                    {
                        if( mon.getValue("asleep") != 0){a.append("3");}
                    }
                    if( !mon.getValueBoolean("getHeal", 6) )	// 麻痺
                    {
                        if( mon.getValue("state") == 1){a.append("7");}
                    }
                    if( !mon.getValueBoolean("getHeal", 7) )	// 石化
                    {
                        if( mon.getValue("state") == 2){a.append("8");}
                    }
                    if( !mon.getValueBoolean("getHeal", 4) )	// 呪文禁止
                    {
                        if( mon.getValue("silence") != 0){a.append("4");}
                    }
                    if( !mon.getValueBoolean("getHeal", 5) )	// 息禁止
                    {
                        if( mon.getValue("noBreath") != 0){a.append("5");}
                    }
                }
            }
        }
        return a.toString();	// 回復とみなされる状態変化を返す
    }

    //	// ====================================================
    //	// 自動でヒーリングする対象を選択
    //	// 	param	a		回復とみなされる状態変化
    //	// return	g		対象
    //	// ====================================================
    private int healSpellTarget( int a )
    {
        int id;
        int g;
        ArrayList<Integer> s = new ArrayList<Integer>();					// 対象にする配列

        for( int iGrp=0; iGrp<MonsterNum.length; iGrp++ )
        {
            for( int i=0; i<MonsterNum[ iGrp ]; i++ )
            {
                id=Monster[ iGrp ][ i ];
                MonsterModel mon = Gm.MONSTER[ id ];
                if( mon.getValue("hp") >= 0)
                {
                    // Packs the position as group*10 + slot + 20, e.g. group 1 slot 3 gives 33.
                    // Decoding at the end needs the slot to stay below 10.
                    g=iGrp*10+i+20;										// 対象
                    // a takes the digits produced by healSpellCheck, so the codes here must stay
                    // in step with the appends there.
                    if( a==1 || a==0 )										// 瀕死のものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 0) )	// 既に回復は行なわないか?
                        {
                        	int hp = mon.getValue("hp");
                            int hp_max = mon.getValue("hpMax");
                            if( a==0 )
                            {
                                if( hp < hp_max/4 ) s.add(g);
                            }
                            else
                            {
                                if( hp < hp_max/2 ) s.add(g);
                            }
                        }
                    }
                    else if( a==6 )											// 空のＭＰのものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 1) )	// 既に回復は行わないか?
                        {
                            boolean empf=false;
                            for( int j=0; j<Gm.SPELL_KIND; j++ )
                            {
                                for( int k=0; k<Gm.SPELL_LVMAX; k++ )
                                {
                                    if( mon.getValue("mp",j,k) < mon.getValue("mpMax", j,k) )
                                    {
                                        s.add(g);
                                        empf = true;
                                        break;
                                    }
                                }
                                if(empf) break;
                            }
                        }
                    }
                    else if( a==2 )											// 毒になったものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 2))	// 既に回復は行わないか
                        {
                            if( mon.getValue("poison") > 0 ) s.add(g);
                        }
                    }
                    else if( a==3 )											// 眠ったものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 3))	// 既に回復は行わないか
                        {
                            if( mon.getValue("asleep") != 0 ) s.add(g);
                        }
                    }
                    else if( a==7 )											// 麻痺したものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 6))	// 既に回復は行わないか
                        {
                            if( mon.getValue("state") == 1 ) s.add(g);
                        }
                    }
                    else if( a==8 )											// 石化したものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 7))	// 既に回復は行わないか
                        {
                            if( mon.getValue("state") == 2 ) s.add(g);
                        }
                    }
                    else if( a==4 )											// 呪文禁止のものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 4))	// 既に回復は行わないか
                        {
                            if( mon.getValue("silence") > 0 ) s.add(g);
                        }
                    }
                    else if( a==5 )											// 息禁止のものはいないか?
                    {
                        if( !mon.getValueBoolean("getHeal", 5))	// 既に回復は行わないか
                        {
                            if( mon.getValue("noBreath") > 0 ) s.add(g);
                        }
                    }
                }
            }
        }

        // -----------------------
        // 未治療のものがいるか?
        // -----------------------
        if( s.size()>0 )
        {
            // The roll is used as 1-based, so subtracting one gives a list index. Each candidate
            // has an equal chance.
            g = s.get(Gm.dice(1, s.size())-1);						// 対象にする
            // Reverses the packing above: 33 gives group 1, slot 3.
            int iGrp = (g-20)/10;
            int i=(g-20)%10;
            int param=-1;
            // Maps the condition code back to its getHeal index: 0 and 1 share index 0, 6 uses 1,
            // 7 and 8 use 6 and 7, and 2 to 5 keep their value.
            if( a==1 || a==0 )		param=0;
            else if( a==6 )			param=1;
            else if( a==7 || a==8 )	param=a-1;
            else					param=a;
            // Setting the flag excludes this monster from the same condition in later checks and
            // target choices.
            Gm.MONSTER[ Monster[ iGrp ][ i ] ].setValueBoolean("getHeal", param, true);// 対象

            return g;												// 対象を返す
        }
        else
        {
            // 10 means no target. It cannot clash with a packed position, which is always 20 or
            // more.
            return 10;
        }
    }

    //	// ====================================================
    //	// 味方の次の対象を決定
    //	// param	m			現在の対象
    //	// return	m			決定した対象
    //	// ======================================================
    private int nextTargetPc(int m)
    {
        int r = -1;

        // -----------------------------------------------------
        // 対象となるメンバが見つかるまでループ
        // -----------------------------------------------------
        m++;
        int n = Party.getMemberNum();
        for( int j=m; j<n; j++ )
        {
            int pc_no = Party.getMember(j);								// 味方（移動順）
            // Only members with state below 4 can be chosen. The result is -1 when no later member
            // qualifies.
            if( Gm.PC[ pc_no ].getValue("state") <4 )
            {
                r=j;											// 確認
                break;
            }
        }
        return r;
    }

    //	// ====================================================
    //	// モンスターの次の対象を決定
    //	// =========================================
    //	// param	sn			現在の対象グループ
    //	// param	m			現在の対象
    //	// return	r			決定した対象
    //	// =====================================
    private int nextTargetMonster(int sn,int m)
    {
        int r=-1;

        // Starts after slot m and stops at slot 8 or at the first negative id, which ends the
        // group's list.
        m++;
        for( int i=m; i<9; i++ )
        {
            int mon_no = Monster[ sn ][ i ];							// モンスター配置
            if( mon_no < 0 ) break;
            // Only monsters with hp above 0 are returned. The result is -1 if none remain after m.
            if( Gm.MONSTER[ mon_no ].getValue("hp") > 0 )
            {
                r = i;
                break;
            }
        }
        return r;
    }

    //	// ===========================================================
    //	// モンスターの次の対象グループを決定
    //	// param	sn			現在の対象グループ
    //	// return	r		決定した対象
    //	// ====================================================
    private int nextTargetMonster2(int sn)
    {
        int r = -1;
        sn++;
        for( int iGrp=sn; iGrp<MonsterNum.length; iGrp++ )
        {
            // Skips groups whose monster count is zero. The result is -1 when no later group has
            // monsters.
            if( MonsterNum[ iGrp ]>0 )
            {
                r=iGrp;
                break;
            }
        }
        return r;
    	
    }

    //	// ====================================================
    //	// 対象を決定
    //	// param	k		対象方法
    //	// param	t			現在の対象
    //	// return	ret			決定した対象の範囲
    //	// ====================================================
    private int[] getPcTarget(int k,int t)
    {

        // Holds a half-open range of party positions: ret[0] is included and ret[1] is not.
        int[] ret = new int[2];
        int d ;											// ダイスの値

        int num = Party.getMemberNum();			// パーティの人数
        switch(k)
        {
            case 0x01:								// １体のみ
                // A valid current target is kept. Otherwise the dice picks a position from 0 to
                // num-1.
                if( t > -1 && t < num)							// 現在の対象が有効か
                {
                    ret[0]=t;					// 現在の対象と同じに
                    ret[1] = ret[0]+1;
                }
                else										// 現在の対象が無効な場合
                {
                    d = Gm.dice(1,num);					// ランダムで対象を決定
                    ret[0]=d-1;
                    ret[1] = ret[0]+1;
                }
                break;

            case 0x03:								// 全体
                ret[0]= 0;
                ret[1]= num;								// 最大対象数
                break;

            case 0x09:								// 自分自身
                // Uses the party position of the acting Pc, not its Pc number.
                ret[0]= Party.getMemberForPc(Pc);
                ret[1] = ret[0]+1;
                break;

            default:								// その他はランダムで対象を決定
                d = Gm.dice(1,num);
                ret[0]=d-1;
                ret[1] = ret[0]+1;
                break;
        }
        return ret;											// 対象(グラフィック用)
    }

}
