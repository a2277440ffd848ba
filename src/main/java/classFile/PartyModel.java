/*
 * Keeps the state of one party: map position, facing, dungeon floor and number, the ordered member
 * slots and timed spell effects. Every write goes both to a field here and to the matching Gm.Sd
 * array at index PARTY_NUM, so the two copies must only be changed through the setters. Member
 * slots hold PC numbers packed from the front, with -1 after the last member, and most party-wide
 * queries walk that prefix and ask Gm.PC for each member's own values. Effect durations are moved
 * toward zero each round, or cleared on leaving a dungeon, by spellEffectEndCheck, which zeroes
 * the paired bonus when a duration ends.
 */
package classFile;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds one party per PARTY_NUM. Constructing it resets both the fields and that party's entries
 * in Gm.Sd, so any values already stored there for this index are overwritten.
 */
public class PartyModel{
    /**
     * Shared game object, used by nearly every method. It gives access to the Gm.Sd mirror arrays,
     * the PC table Gm.PC, constants, formula helpers and the main frame's panel.
     */
    private GameMode Gm;
    
    //パーティ番号
    public final byte PARTY_NUM;
    
    //引数で指定したパーティ情報をセット -----------------------------------------------------------------------------------------
    PartyModel(GameMode Gm, int Party){
        // Gm and PARTY_NUM must be assigned before startup(), which writes into the Gm.Sd arrays
        // at index PARTY_NUM.
        this.Gm = Gm;
        // Narrowed to byte, so only party numbers from 0 to 127 keep their value; for example, 200
        // would become -56.
        this.PARTY_NUM = (byte) Party;
        startup();
    }
    
    //宣言 ------------------------------------------------------------------------------------------------------------------------------------------
    //x
    private byte X;
    //y
    private byte Y;
    //向き(北を0とした0～3 時計回り)
    private byte Direction;
    //ダンジョン階
    private byte DungeonFloor;
    //ダンジョンNo.(未所属は -1)
    private byte DungeonNumber;
    //仲間のbyte[]配列
    private byte[] PartyMember;
    //視界
    private int Vision;
    //魔法のランプ
    private boolean Light;
    //識別
    private int Identify;
    /**
     * IdentifyCount is the duration that spellEffectEndCheck ticks and that spellEffectStr tests;
     * Identify itself is not touched by either.
     */
    private int IdentifyCount;
    //不意討ち
    private int Preemptive;
    /**
     * Durations and bonuses are paired through the index-aligned lists in spellEffectEndCheck:
     * PreemptiveCount→Preemptive, Protect→AcPlus, HitRate→HitPlus, HealRate→HealPlus,
     * SpellCancelRate→SpellCancelPlus, SpellResist→SResistPlus and BreathResist→BResistPlus. When
     * a duration reaches 0, its bonus is set to 0.
     */
    private int PreemptiveCount;
    //保護スペル
    private int Protect;
    //ACプラス
    private int AcPlus;
    //浮遊　ステータスに浮いているかそう表示
    private int Flying;
    //命中
    private int HitRate;
    /**
     * A duration from 1 to 1000, or from -1000 to -1, moves one step toward zero per round.
     * Exactly 1001 or -1001 lasts until the dungeon is left, and spellEffectEndCheck leaves every
     * other value alone.
     */
    private int HitPlus;
    //力床_回復 ハイ_回復率
    private int HealRate;
    /**
     * spellEffectStr lists the heal message whenever HealRate is non-zero, whatever HealPlus
     * holds.
     */
    private int HealPlus;
    //反_術キャンセル スペル中断
    private int SpellCancelRate;
    /**
     * SpellCancelRate, not SpellCancelPlus, decides whether the spell-cancel message is shown.
     */
    private int SpellCancelPlus;
    //反_呪文  スペルレジスト
    private int SpellResist;
    /**
     * SpellResist is the duration that spellEffectStr reports; SResistPlus is the bonus cleared
     * when that duration ends.
     */
    private int SResistPlus;
    //反_吐息　魔法の鎧
    private int BreathResist;
    /**
     * Same pairing as above: BreathResist is tested for display, and BResistPlus is zeroed when it
     * expires.
     */
    private int BResistPlus;
    //秘密扉発見率 開錠率
    private int SecretDoorRate;
    /**
     * These rates work as durations for the SecretDoor and LockedDoor switches. When either rate
     * reaches 0 in spellEffectEndCheck, the matching switch goes back to 0.
     */
    private int LockedDoorRate;
    //秘密門発見
    private int SecretDoor; //OFF0,ON1 乱数が上回ったら見つかる
    //施錠門開錠
    private int LockedDoor; //OFF0,ON1 乱数が上回ったら見つかる
    //浮遊効果
    private String FlyingEffect;
    //↑==========================================================================================================================================宣言


    //スタートアップ--------------------------------------------------------------------------------------------------------------------------------
    public void startup(){
        //仲間情報
        PartyMember = new byte[Gm.PARTY_MEMBER_MAX];
        // PartyMember must be allocated before spellEffectClear runs, because that method loops
        // over it. Every slot is -1 by then, so no PC effects are cleared from here. The loop also
        // relies on the Gm.Sd.PartyMember row for this party having at least PARTY_MEMBER_MAX
        // entries.
        for (int i = 0; i < PartyMember.length; i++){
            // -1 marks an empty slot. getMemberNum and most member loops stop at the first -1.
            PartyMember[i] = -1;
            Gm.Sd.PartyMember[PARTY_NUM][i] = -1;
        }
        //ダンジョンNo.
        DungeonNumber = -1;
        Gm.Sd.DungeonNumber[PARTY_NUM] = -1;
        //ダンジョン階
        DungeonFloor = 1;
        // The floor starts at 1, while position, facing and vision start at 0.
        Gm.Sd.DungeonFloor[PARTY_NUM] = 1;
        //x
        X = 0;
        Gm.Sd.X[PARTY_NUM] = 0;
        //y
        Y = 0;
        Gm.Sd.Y[PARTY_NUM] = 0;
        //向き
        Direction = 0;
        Gm.Sd.Direction[PARTY_NUM] = 0;
        //視界
        Vision = 0;
        Gm.Sd.Vision[PARTY_NUM] = 0;
        //一括初期化
        spellEffectClear();
    }


    //魔法効果一括初期化-----------------------------------------------------------------------------------------------------------------------------
    public void spellEffectClear(){
        //魔法のランプ
        Light = false;
        // Each field is written first and then copied into its Gm.Sd array, so both copies hold
        // the same value. The same pattern repeats for every effect below.
        Gm.Sd.LightP[PARTY_NUM] = Light;
        //識別
        IdentifyCount = 0;
        Gm.Sd.IdentifyCountP[PARTY_NUM] =  IdentifyCount;
        Identify = 0;
        Gm.Sd.IdentifyP[PARTY_NUM] = Identify;
        //不意討ち
        PreemptiveCount = 0;
        Gm.Sd.PreemptiveCountP[PARTY_NUM] = PreemptiveCount;
        Preemptive = 0;
        Gm.Sd.PreemptiveP[PARTY_NUM] = Preemptive;
        //保護スペル
        Protect = 0;
        Gm.Sd.ProtectP[PARTY_NUM] = Protect;
        //ACプラス
        AcPlus = 0;
        Gm.Sd.AcPlusP[PARTY_NUM] = AcPlus;
        //浮遊
        Flying = 0;
        Gm.Sd.FlyingP[PARTY_NUM] = Flying;
        //浮遊
        FlyingEffect = "";
        // Flying is the duration, and FlyingEffect is text set separately through setValueStr;
        // both go back to their empty values here.
        Gm.Sd.FlyingEffectP[PARTY_NUM] = FlyingEffect;
        //命中
        HitRate = 0;
        Gm.Sd.HitRateP[PARTY_NUM] = HitRate;
        HitPlus = 0;
        Gm.Sd.HitPlusP[PARTY_NUM] = HitPlus;
        //力床_回復
        HealRate = 0;
        Gm.Sd.HealRateP[PARTY_NUM] = HealRate;
        HealPlus = 0;
        Gm.Sd.HealPlusP[PARTY_NUM] = HealPlus;
        //反_術キャンセル
        SpellCancelRate = 0;
        Gm.Sd.SpellCancelRateP[PARTY_NUM] = SpellCancelRate;
        SpellCancelPlus = 0;
        Gm.Sd.SpellCancelPlusP[PARTY_NUM] = SpellCancelPlus;
        //魔法抵抗
        SpellResist = 0;
        Gm.Sd.SpellResistP[PARTY_NUM] = SpellResist;
        SResistPlus = 0;
        Gm.Sd.SResistPlusP[PARTY_NUM] = SResistPlus;
        //ブレス抵抗
        BreathResist = 0;
        Gm.Sd.BreathResistP[PARTY_NUM] = BreathResist;
        BResistPlus = 0;
        Gm.Sd.BResistPlusP[PARTY_NUM] = BResistPlus;
        //秘密扉・施錠扉
        SecretDoorRate = 0;
        Gm.Sd.SecretDoorRateP[PARTY_NUM] = SecretDoorRate;
        SecretDoor = 0;
        Gm.Sd.SecretDoorP[PARTY_NUM] = SecretDoor;
        LockedDoorRate = 0;
        Gm.Sd.LockedDoorRateP[PARTY_NUM] = LockedDoorRate;
        LockedDoor = 0;
        Gm.Sd.LockedDoorP[PARTY_NUM] = LockedDoor;
        //各PC情報もクリア
        for (int i = 0; i < PartyMember.length; i++){
            // PC effects are cleared only for filled slots. Calling this once therefore resets
            // both the party-level effects and every current member's own effects.
            if(PartyMember[i] > -1){
                byte PcNum = PartyMember[i];
                Gm.PC[PcNum].spellEffectClear();
            }
        }
    }


    //パーティ情報をセット-------------------------------------------------------------------------------------------------------------------------
    //String→申し訳程度に仕様を統一しとく String以下の型で統一させているが、可読性のためとくに意味は無い
    //key→対象値の変数名と同じにしておく 単純にわかりやすくするため
    
    //int
    public void setValue(String key, int num){
        // Keys are the field names with a lower-case first letter, except "floor" for
        // DungeonFloor. An unknown key changes nothing and signals nothing, and a null key throws
        // NullPointerException from equals. Position, direction, floor and dungeon number are
        // narrowed to byte, so 130 is stored as -126.
        if(key.equals("x")){
            X = (byte) num;
            Gm.Sd.X[PARTY_NUM] =  (byte) num;
        }else if(key.equals("y")){
            Y = (byte) num;
            Gm.Sd.Y[PARTY_NUM] =  (byte) num;
        }else if(key.equals("vision")){
            // Vision is kept as an int, so unlike the byte keys it stores the full value.
            this.Vision = num;
            Gm.Sd.Vision[PARTY_NUM] =  Vision;
        }else if(key.equals("direction")){
            Direction = (byte) num;
            Gm.Sd.Direction[PARTY_NUM] =  (byte) num;
            
        }else if(key.equals("floor")){
            DungeonFloor = (byte) num;
            Gm.Sd.DungeonFloor[PARTY_NUM] =  (byte) num;
        }else if(key.equals("dungeonNumber")){
            DungeonNumber = (byte) num;
            Gm.Sd.DungeonNumber[PARTY_NUM] =  (byte) num;
        }else if(key.equals("identifyCount")){
            IdentifyCount = num;
            Gm.Sd.IdentifyCountP[PARTY_NUM] =  num;
        }else if(key.equals("identify")){
            Identify = num;
            Gm.Sd.IdentifyP[PARTY_NUM] =  num;
        }else if(key.equals("preemptiveCount")){
            PreemptiveCount = num;
            Gm.Sd.PreemptiveCountP[PARTY_NUM] =  num;
        }else if(key.equals("preemptive")){
            Preemptive = num;
            Gm.Sd.PreemptiveP[PARTY_NUM] =  num;
        }else if(key.equals("protect")){
            Protect = num;
            Gm.Sd.ProtectP[PARTY_NUM] =  num;
        }else if(key.equals("acPlus")){
            AcPlus = num;
            Gm.Sd.AcPlusP[PARTY_NUM] =  num;
        }else if(key.equals("flying")){
            Flying = num;
            Gm.Sd.FlyingP[PARTY_NUM] =  num;
            //命中
        }else if(key.equals("hitRate")){
            HitRate = num;
            Gm.Sd.HitRateP[PARTY_NUM] =  num;
        }else if(key.equals("hitPlus")){
            HitPlus = num;
            Gm.Sd.HitPlusP[PARTY_NUM] =  num;
            //力床_回復
        }else if(key.equals("healRate")){
            HealRate = num;
            Gm.Sd.HealRateP[PARTY_NUM] =  num;
        }else if(key.equals("healPlus")){
            HealPlus = num;
            Gm.Sd.HealPlusP[PARTY_NUM] =  num;
            //反_術キャンセル
        }else if(key.equals("spellCancelRate")){
            SpellCancelRate = num;
            Gm.Sd.SpellCancelRateP[PARTY_NUM] =  num;
        }else if(key.equals("spellCancelPlus")){
            SpellCancelPlus = num;
            Gm.Sd.SpellCancelPlusP[PARTY_NUM] =  num;
            //魔法抵抗
        }else if(key.equals("spellResist")){
            SpellResist = num;
            Gm.Sd.SpellResistP[PARTY_NUM] =  num;
        }else if(key.equals("sResistPlus")){
            SResistPlus = num;
            Gm.Sd.SResistPlusP[PARTY_NUM] =  num;
            //ブレス抵抗
        }else if(key.equals("breathResist")){
            BreathResist = num;
            Gm.Sd.BreathResistP[PARTY_NUM] =  num;
        }else if(key.equals("bResistPlus")){
            BResistPlus = num;
            Gm.Sd.BResistPlusP[PARTY_NUM] =  num;
        }else if(key.equals("secretDoorRate")){
            SecretDoorRate = num;
            Gm.Sd.SecretDoorRateP[PARTY_NUM] =  num;
        }else if(key.equals("secretDoor")){
            SecretDoor = num;
            Gm.Sd.SecretDoorP[PARTY_NUM] =  num;
        }else if(key.equals("lockedDoorRate")){
            LockedDoorRate = num;
            Gm.Sd.LockedDoorRateP[PARTY_NUM] =  num;
        }else if(key.equals("lockedDoor")){
            LockedDoor = num;
            Gm.Sd.LockedDoorP[PARTY_NUM] =  num;
        }
    }
    //boolean
    public void setValueBoolean(String key, boolean bool){
        // "light" is the only boolean key; any other key is ignored.
        if(key.equals("light")){
            Light = bool;
            Gm.Sd.LightP[PARTY_NUM] =  bool;
        }
    }
    //String
    public void setValueStr(String key, String str){
        // "flyingEffect" is the only string key, and str is stored as given.
        if(key.equals("flyingEffect")){
            FlyingEffect = str;
            Gm.Sd.FlyingEffectP[PARTY_NUM] = str;
        }
    }

    //パーティ情報を取得---------------------------------------------------------------------------------------------------------------------------
    //int
    public int getValue(String key){
        // Uses the same keys as setValue. An unknown key returns 0, which is also a normal stored
        // value, so a misspelt key reads as an inactive effect. Byte fields widen with their sign,
        // so a stored dungeon number of -1 is returned as -1.
        if(key.equals("x")){
            return X;
        }else if(key.equals("y")){
            return Y;
        }else if(key.equals("vision")){
            return Vision;
        }else if(key.equals("direction")){
            return Direction;
            
        }else if(key.equals("floor")){
            return DungeonFloor;
        }else if(key.equals("dungeonNumber")){
            return DungeonNumber;
        }else if(key.equals("identifyCount")){
            return IdentifyCount;
        }else if(key.equals("identify")){
            return Identify;
        }else if(key.equals("preemptiveCount")){
            return PreemptiveCount;
        }else if(key.equals("preemptive")){
            return Preemptive;
        }else if(key.equals("protect")){
            return Protect;
        }else if(key.equals("acPlus")){
            return AcPlus;
        }else if(key.equals("flying")){
            return Flying;
            //命中
        }else if(key.equals("hitRate")){
            return HitRate;
        }else if(key.equals("hitPlus")){
            return HitPlus;
            //力床_回復
        }else if(key.equals("healRate")){
            return HealRate;
        }else if(key.equals("healPlus")){
            return HealPlus;
            //反_術キャンセル
        }else if(key.equals("spellCancelRate")){
            return SpellCancelRate;
        }else if(key.equals("spellCancelPlus")){
            return SpellCancelPlus;
            //魔法抵抗
        }else if(key.equals("spellResist")){
            return SpellResist;
        }else if(key.equals("sResistPlus")){
            return SResistPlus;
            //ブレス抵抗
        }else if(key.equals("breathResist")){
            return BreathResist;
        }else if(key.equals("bResistPlus")){
            return BResistPlus;
        }else if(key.equals("secretDoorRate")){
            return SecretDoorRate;
        }else if(key.equals("secretDoor")){
            return SecretDoor;
        }else if(key.equals("lockedDoorRate")){
            return LockedDoorRate;
        }else if(key.equals("lockedDoor")){
            return LockedDoor;
        }
        return 0;
    }
    //boolean
    public boolean getValueBoolean(String key){
        // Any key other than "light" reads as false.
        if(key.equals("light")){
            return Light;
        }
        return false;
    }
    //String
    public String getValueStr(String key){
        // Any key other than "flyingEffect" reads as an empty string.
        if(key.equals("flyingEffect")){
            return FlyingEffect;
        }
        return "";
    }
        
        
    

    //メンバーの編成-----------------------------------------------------------------------------------------------------------------
    //引数PcNumを空いている場所に格納
    //空いている場所に登録
    public void addMember (int pcNum){
        // Fills the first empty slot, which keeps members packed at the front. When every slot is
        // taken, the loop ends without adding anything and without telling the caller. Duplicates
        // are not checked, so adding the same PC twice gives it two slots.
        for(int i = 0; i < PartyMember.length; i++){
            if(PartyMember[i] == -1){
                PartyMember[i] = (byte)pcNum;
                Gm.Sd.PartyMember[PARTY_NUM][i] = (byte)pcNum;
                // Records the party number on the PC; deleteMember sets it back to -1.
                Gm.PC[pcNum].setValue("party", PARTY_NUM);
                break;
            }
        }
    }
    //指定した番号のメンバーを脱退
    public void deleteMember (int pcNum){
        for(int i = 0; i < PartyMember.length; i++){
            // Only the first slot holding pcNum is cleared. A PC that is not in the party leaves
            // all slots unchanged.
            if(PartyMember[i] == pcNum){
                PartyMember[i] = -1;
                Gm.Sd.PartyMember[PARTY_NUM][i] = -1;
                Gm.PC[pcNum].setValue("party", -1);
                //空欄に詰める
                for(int c = i; c < PartyMember.length -1; c++){
                    PartyMember[c] = PartyMember[c + 1];
                    Gm.Sd.PartyMember[PARTY_NUM][c] = PartyMember[c];
                }
                // The shift copies the last slot down without clearing it, so it is set to -1
                // here. For example, a full [3,5,7,9] with 5 removed becomes [3,7,9,9] after the
                // shift and [3,7,9,-1] after this line.
                PartyMember[PartyMember.length -1] = -1;
                Gm.Sd.PartyMember[PARTY_NUM][PartyMember.length -1] = -1;
                break;
            }
        }
        //パーティが空になったらダンジョンNo.を消す
        if(PartyMember[0] < 0){
            DungeonNumber = -1;
            Gm.Sd.DungeonNumber[PARTY_NUM] = -1;
        }
    }
    //仲間情報を配列の指定した場所にセット
    public void setMember(int membernum, int pcNum){
        // An index past the end is clamped to the last slot; with six slots, 9 writes slot 5.
        // Negative indexes are not clamped. Unlike addMember, this neither records the party on
        // the PC nor keeps the slots packed, so callers such as sortNoAction must write contiguous
        // slots starting at 0.
        if(membernum >= PartyMember.length) membernum = PartyMember.length -1;
        this.PartyMember[membernum] = (byte) pcNum;
        Gm.Sd.PartyMember[PARTY_NUM][membernum] = (byte) pcNum;
    }
    //指定した場所の仲間を調べる
    public int getMember(int membernum){
        // Uses the same upper clamp as setMember, and returns -1 for an empty slot.
        if(membernum >= PartyMember.length) membernum = PartyMember.length -1;
        return PartyMember[membernum];
    }
    //PC指定で仲間かチェック し、positionを返す
    public int getMemberForPc(int pcNum){
        // Returns the slot index of pcNum, or -1 when the PC is not in this party.
        int ret = -1;
        for(int i = 0; i < PartyMember.length; i++){
            if(PartyMember[i] == pcNum){
                ret = i;
                break;
            }
        }
        return ret;
    }
    //仲間の数を取得
    public int getMemberNum(){
        // Counts only up to the first empty slot. It relies on the packing kept by addMember and
        // deleteMember, so a gap left by setMember would hide every member after it.
        int ret = 0;
        for(int i = 0; i < PartyMember.length; i++){
            if(PartyMember[i] > -1){
                ret++;
            }else{
                break;
            }
        }
        return ret;
    }
    //解散
    public void dissolution(){
        //パーティメンバー全員を脱退させる
        while (checkParty()){
            // deleteMember shifts the next member into slot 0, so removing slot 0 repeatedly
            // empties the party. The loop ends once checkParty sees -1 in slot 0.
            deleteMember(getMember(0));
        }
        // Once the party emptied, deleteMember already reset the dungeon number in both copies.
        // This line sets the field again, which also covers a party that was empty from the start;
        // it does not touch Gm.Sd.
        DungeonNumber = -1;
        Gm.setActiveParty(-1);
    }
    


    //各PCに問い合わせ（あまり多用しない方がいいはず）--------------------------------------------------------------------------
    //前列チェック
    public boolean frontRankCheck(int position){
        // Positions 0 to FRONT_RANK_NUM-1 count as front rank. For example, with FRONT_RANK_NUM
        // set to 3, positions 0, 1 and 2 return true and position 3 returns false.
        if(position < Gm.FRONT_RANK_NUM){
            return true;
        }else{   
            return false;
        }
    }
    //アイテム所持数チェック（引数：アイテムNo.）
    public int haveItem(int itemNum){
        int ret = 0;
        // Only the packed members are asked, and the item kind is fixed at 2. Negative counts from
        // haveItemNum are skipped rather than subtracted.
        int memberNum = getMemberNum();
        for(int i = 0; i < memberNum; i++){
            int r = Gm.PC[PartyMember[i]].haveItemNum(itemNum, 2);
            if(r > -1){
                ret = ret + r;
            }                    
        }
        return ret; 
    }
    //アイテム所持数チェック（引数：アイテムNo.と、アイテムの種類）
    public int haveItem(int itemNum, int cardNo){
        int ret = 0;
        int memberNum = getMemberNum();
        for(int i = 0; i < memberNum; i++){
            // Unlike the one-argument form, every value returned by haveItemNum is added as it is.
            ret = ret + Gm.PC[PartyMember[i]].haveItemNum(itemNum, cardNo);
        }
        return ret; 
    }
    //アイテムを持たせる（引数：アイテムNo.と、アイテムの種類） 持たせたメンバーの位置を返す
    public int putItem(int itemNum, int cardNo){
        int ret = -1;
        int memberNum = getMemberNum();
        for(int i = 0; i < memberNum; i++){
            // Members are tried from position 0, and the item goes to the first whose putItem
            // reports success. The return value is that position, or -1 when no member took the
            // item.
            if(Gm.PC[PartyMember[i]].putItem(itemNum, cardNo)){
                ret = i;
                break;
            }
        }
        return ret;
    }
    //アイテム削除（引数：アイテムNo.と、アイテムの種類）
    public boolean deleteItem(int itemNum, int cardNo){
        boolean ret = false;
        int memberNum = getMemberNum();
        for(int i = 0; i < memberNum; i++){
            // Removes from at most one member: the first, by position, whose deleteItem2 succeeds.
            if(Gm.PC[PartyMember[i]].deleteItem2(itemNum, cardNo)){
                ret = true;
                break;
            }
        }
        return ret; 
    }
    //称号チェック（引数：称号）
    public boolean checkTitle(String checkStr){
        boolean ret = false;
        int memberNum = getMemberNum();
        for(int i = 0; i < memberNum; i++){
            // Requires an exact, case-sensitive title match and returns true as soon as one member
            // has it.
            if(Gm.PC[PartyMember[i]].getValueStr("title").equals(checkStr)){
                ret = true;
                break;
            }
        }
        return ret; 
    }
    //ステータスの取得
    public String statusGet(){
        StringBuffer sb = new StringBuffer();
        // The text always has six lines, whatever the party size: slot 0's status (or two spaces),
        // then slots 1 to 5, each after a <br>. Missing or empty slots become <br> followed by two
        // spaces, and slots past index 5 are never shown.
        if(PartyMember[0] > -1){
            sb = new StringBuffer(Gm.PC[PartyMember[0]].statusListStr());
        }else{
            sb = new StringBuffer("  ");
        }
        // i runs from 1 to 5. The length check covers a PARTY_MEMBER_MAX smaller than 6.
        for(int i = 1; i < 6; i++){
            if(i > PartyMember.length - 1){
                sb.append("<br>  ");
            }else{
                if(PartyMember[i] > -1){
                    sb.append("<br>");
                    sb.append(Gm.PC[PartyMember[i]].statusListStr());
                }else{
                    sb.append("<br>  ");
                }
            }
        }
        return sb.toString();
    }
    //今のステータスを画面にセットする-----------------------------------------------------------------------------------------------------------------
    public void statusSet(){
        // Builds the same text as statusGet, but sends it to the main panel under the key
        // "partyStatus" instead of returning it.
        MainPanel mp = Gm.FRAME.MP;
        StringBuffer sb = new StringBuffer();
        if(PartyMember[0] > -1){
            sb = new StringBuffer(Gm.PC[PartyMember[0]].statusListStr());
        }else{
            sb = new StringBuffer("  ");
        }
        for(int i = 1; i < 6; i++){
            if(i > PartyMember.length - 1){
                sb.append("<br>  ");
            }else{
                if(PartyMember[i] > -1){
                    sb.append("<br>");
                    sb.append(Gm.PC[PartyMember[i]].statusListStr());
                }else{
                    sb.append("<br>  ");
                }
            }
        }
        String str = sb.toString();
        mp.set("partyStatus", str);
    }
    //パーティチェック
    public boolean checkParty(){
        boolean ret;
        // Because slots are packed, slot 0 alone decides whether anyone is in the party.
        if(PartyMember[0] > -1) ret = true;
        else ret = false;
        return ret;
    }
    //パーティの属性を返す（0と2が混在する場合は3）
    public int checkAlignment(){
        // Starts at 1 and folds in each member's alignment. An alignment of 1 leaves the result
        // unchanged, 0 or 2 moves it to that value, and meeting the other one gives 3, which then
        // stays; other values are ignored. For example, alignments 1, 0, 2 give 1→1→0→3, and an
        // empty party returns 1.
        int ret = 1;
        for(int i = 0; i < PartyMember.length; i++){
            if(PartyMember[i] == -1) break;
            int a = Gm.PC[PartyMember[i]].getValue("alignment");
            if(a == 0){
                if(ret == 1) ret = 0;
                else if(ret == 2) ret = 3;
            }else if(a == 2){
                if(ret == 0) ret = 3;
                else if(ret == 1) ret = 2;
            }
        }
        return ret;
    }
    //恐怖解除 //眠り解除
    public void healingEffect(boolean expDisplay){
        MainPanel mp = Gm.FRAME.MP;
        for(int i = 0; i < PartyMember.length; i++){
            if(PartyMember[i] == -1) break;
            PcModel P = Gm.PC[PartyMember[i]];
            //ハイヒール回復
            if(!expDisplay){
                int heal = P.getValue("hpPlus");
                P.hpPlus(heal);
            }
            //恐怖解除
            if(P.getValue("state") == 1){
                // State 1 goes back to 0 when this PC's CURE_AFRAID_PROB result is at least the
                // value returned by Gm.dice(1, 100).
                if(Gm.pcCalculation(Gm.CURE_AFRAID_PROB, PartyMember[i]) >=  Gm.dice(1, 100)) P.setValue("state", 0);
            }
            //眠り解除
            int asleep = P.getValue("asleep");
            if(asleep > 0){
                // The formula's "my." prefix is swapped for "pc." before it is evaluated for this
                // PC. The sleep counter drops by that result and is floored at 0; for example, 5
                // minus 7 becomes 0.
                String formula = Gm.replaceStr(Gm.CURE_ASLEEP_TURN, "my\\.", "pc.");
                asleep = asleep - Gm.pcCalculation(formula, PartyMember[i]);
                if(asleep < 0) asleep = 0;
                P.setValue("asleep", asleep);
            }
            //沈黙
            String formula = Gm.replaceStr(Gm.CURE_SILENCE, "my\\.", "pc.");
            // One evaluation of CURE_SILENCE serves both the silence and the noBreath counters. It
            // is computed even when neither counter is active.
            int silenceNum = Gm.pcCalculation(formula, PartyMember[i]);
            int silence = P.getValue("silence");
            if(silence > 0){
                silence = silence - silenceNum;
                if(silence < 0) silence = 0;
                P.setValue("silence", silence);
            }
            //息封じ
            int noBreath = P.getValue("noBreath");
            if(noBreath > 0){
                noBreath = noBreath - silenceNum;
                if(noBreath < 0) noBreath = 0;
                P.setValue("noBreath", noBreath);
            }
        }
        // The status is refreshed only if the panel already shows party status, so this never
        // makes the status appear.
        if(!mp.getValueStr("partyStatus").equals("")){
            //ステータスの状態を最新に
            statusSet();
        }
    }
    //全滅チェック
    public boolean annihilateCheck(){
        // Returns true when every packed member has state 2 or higher. An empty party also returns
        // true, because the loop never clears the flag.
        boolean annihilate = true;
        for(int i = 0; i < PartyMember.length; i++){
            if(PartyMember[i] == -1) break;
            if(Gm.PC[PartyMember[i]].getValue("state") < 2) annihilate = false;
        }
        return annihilate;
    }
    //生存状態チェック、各PCの効果チェック
    public void check(){
        //仲間がいるかいないかのチェック
        MainPanel mp = Gm.FRAME.MP;
        int memberNum = this.getMemberNum();
        if(memberNum > 0){
            for(int i = 0; i < memberNum; i++){
                Gm.PC[PartyMember[i]].check();
            }
        }
        // Each member's own check runs first, so the status text built here reflects its results.
        // The repaint happens only when status is already on screen.
        if(!mp.getValueStr("partyStatus").equals("")){
            //ステータスの状態を最新に
            statusSet();
            mp.repaint();
        }
    }
    
    //各パーティの各魔法効果のカウントをチェック、各PCの魔法効果もチェック
    //眠り、息封じ、沈黙などはpc.check()で
    public void spellEffectEndCheck(int careNum){
        // check records whether any bonus or seal was cleared and triggers check() once at the
        // end. For a careNum other than 0 or 1, nothing changes and check() is not called.
        boolean check = false;
        //問い合わせないといけないもののリスト
        ArrayList<String> partyEfCountList = new ArrayList<String>();
        ArrayList<String> partyEfPlusList = new ArrayList<String>();
        ArrayList<String> pcEfCountList = new ArrayList<String>();
        ArrayList<String> pcEfPlusList = new ArrayList<String>();
        // The lists are read in pairs by index: the count at index i governs the bonus at index i
        // of the matching Plus list, so new entries must go into both lists at the same position.
        // The PC lists hold the same pairs as the party lists, without the preemptive pair.
        partyEfCountList.add("preemptiveCount");
        partyEfCountList.add("protect");
        partyEfCountList.add("hitRate");
        partyEfCountList.add("healRate");
        partyEfCountList.add("spellCancelRate");
        partyEfCountList.add("spellResist");
        partyEfCountList.add("breathResist");
        partyEfPlusList.add("preemptive");
        partyEfPlusList.add("acPlus");
        partyEfPlusList.add("hitPlus");
        partyEfPlusList.add("healPlus");
        partyEfPlusList.add("spellCancelPlus");
        partyEfPlusList.add("sResistPlus");
        partyEfPlusList.add("bResistPlus");
        pcEfCountList.add("protect");
        pcEfCountList.add("hitRate");
        pcEfCountList.add("spellCancelRate");
        pcEfCountList.add("spellResist");
        pcEfCountList.add("breathResist");
        pcEfCountList.add("healRate");
        pcEfPlusList.add("acPlus");
        pcEfPlusList.add("hitPlus");
        pcEfPlusList.add("spellCancelPlus");
        pcEfPlusList.add("sResistPlus");
        pcEfPlusList.add("bResistPlus");
        pcEfPlusList.add("healPlus");
        
        
        //ラウンド終了（±1000以内のカウントを0に近づける）
        if(careNum == 0){
            //■パーティ効果
            for(int i = 0; i < partyEfCountList.size(); i++){
                int num = getValue(partyEfCountList.get(i));
                // For example, a protect count of 3 just becomes 2. A count of 1 becomes 0, which
                // sets acPlus to 0 and flags check; 0, ±1001 and anything beyond are left as they
                // are.
                if(num > 0 && num <= 1000){
                    //持続ターン数を一つ減らす
                    setValue(partyEfCountList.get(i), num - 1);
                    //尽きたときはPlusの内容を0に
                    if(num - 1 == 0){
                        setValue(partyEfPlusList.get(i), 0);
                        check = true;//広めにとる 0の時はチェック
                    }
                }else if(num < 0 && num >= -1000){
                    //持続ターン数を一つ加える
                    setValue(partyEfCountList.get(i), num + 1);
                    //尽きたときはPlusの内容を0に
                    if(num + 1 == 0){
                        setValue(partyEfPlusList.get(i), 0);
                        check = true;//広めにとる 0の時はチェック
                    }
                }
            }
            // Identify, flying and the door rates tick the same way, but they have no Plus partner
            // in the lists and never set check.
            if(IdentifyCount > 0 && IdentifyCount <= 1000){
                setValue("identifyCount", IdentifyCount - 1);
            }else if(IdentifyCount < 0 && IdentifyCount >= -1000){
                setValue("identifyCount", IdentifyCount + 1);
            }
            if(Flying > 0 && Flying <= 1000){
                setValue("flying", Flying - 1);
            }else if(Flying < 0 && Flying >= -1000){
                setValue("flying", Flying + 1);
            }
            if(SecretDoorRate > 0 && SecretDoorRate <= 1000){
                setValue("secretDoorRate", SecretDoorRate - 1);
                // SecretDoorRate already holds the new value here, because setValue updates the
                // field. A rate of 1 therefore turns the secretDoor switch off in the same call.
                if(SecretDoorRate == 0) setValue("secretDoor", 0);
            }else if(SecretDoorRate < 0 && SecretDoorRate >= -1000){
                setValue("secretDoorRate", SecretDoorRate + 1);
                if(SecretDoorRate == 0) setValue("secretDoor", 0);
            }
            if(LockedDoorRate > 0 && LockedDoorRate <= 1000){
                setValue("lockedDoorRate", LockedDoorRate - 1);
                // LockedDoorRate likewise already holds the decremented value, so reaching 0
                // resets lockedDoor at once.
                if(LockedDoorRate == 0) setValue("lockedDoor", 0);
            }else if(LockedDoorRate < 0 && LockedDoorRate >= -1000){
                setValue("lockedDoorRate", LockedDoorRate + 1);
                if(LockedDoorRate == 0) setValue("lockedDoor", 0);
            }
            
            //■各PC効果
            for(int c = 0; c < PartyMember.length; c++){
                // PC effects are visited for every filled slot, not only the packed prefix that
                // getMemberNum counts.
                if(PartyMember[c] > -1){
                    byte pcNum = PartyMember[c];
                    for(int i = 0; i < pcEfCountList.size(); i++){
                        int num = Gm.PC[pcNum].getValue(pcEfCountList.get(i));
                        if(num > 0 && num <= 1000){
                            //持続ターン数を一つ減らす
                            Gm.PC[pcNum].setValue(pcEfCountList.get(i), num - 1);
                            //尽きたときはPlusの内容を0に
                            if(num - 1 == 0){
                                Gm.PC[pcNum].setValue(pcEfPlusList.get(i), 0);
                                check = true;//広めにとる 0の時はチェック
                            }
                        }else if(num < 0 && num >= -1000){
                            //持続ターン数を一つあがらせる
                            Gm.PC[pcNum].setValue(pcEfCountList.get(i), num + 1);
                            //尽きたときはPlusの内容を0に
                            if(num + 1 == 0){
                                Gm.PC[pcNum].setValue(pcEfPlusList.get(i), 0);
                                check = true;//広めにとる 0の時はチェック
                            }
                        }
                    }
                    //呪文封じ
                    int sealSpellInt = Gm.PC[pcNum].getValue("sealSpellInt");
                    // The spell-seal counter ticks like the others. When it reaches 0 the
                    // sealSpell flag is turned off, but in the round tick that does not flag
                    // check.
                    if(sealSpellInt > 0 && sealSpellInt <= 1000){
                        sealSpellInt = sealSpellInt - 1;
                        Gm.PC[pcNum].setValue("sealSpellInt", sealSpellInt);
                        if(sealSpellInt == 0) Gm.PC[pcNum].setValueBoolean("sealSpell", false);//close
                    }else if(sealSpellInt < 0 && sealSpellInt >= -1000){
                        sealSpellInt = sealSpellInt + 1;
                        Gm.PC[pcNum].setValue("sealSpellInt", sealSpellInt);
                        if(sealSpellInt == 0) Gm.PC[pcNum].setValueBoolean("sealSpell", false);//close
                    }
                }
            }
            
        //ダンジョン出た時（±1001のカウントを0に）
        }else if(careNum == 1){
            //■パーティ効果
            for(int i = 0; i < partyEfCountList.size(); i++){
                int num = getValue(partyEfCountList.get(i));
                // Only counts of exactly 1001 or -1001 are cleared here, together with their
                // bonus, in one step. Counts within ±1000 are left to the round tick.
                if(num == 1001 || num == -1001){
                    //尽きたときはPlusの内容も0に
                    setValue(partyEfCountList.get(i), 0);
                    setValue(partyEfPlusList.get(i), 0);
                    check = true;//広めにとる
                }
            }
            // IdentifyCount and Flying at ±1001 are zeroed without setting check.
            if(IdentifyCount == 1001 || IdentifyCount == -1001) setValue("identifyCount", 0);
            if(Flying == 1001 || Flying == -1001) setValue("flying", 0);
            if(SecretDoorRate == 1001 || SecretDoorRate == -1001){
                setValue("secretDoorRate", 0);
                setValue("secretDoor", 0);
            }
            if(LockedDoorRate == 1001 || LockedDoorRate == -1001){
                setValue("lockedDoorRate", 0);
                setValue("lockedDoor", 0);
            }
            
            //■各PC効果
            for(int c = 0; c < PartyMember.length; c++){
                if(PartyMember[c] > -1){
                    byte pcNum = PartyMember[c];
                    for(int i = 0; i < pcEfCountList.size(); i++){
                        int num = Gm.PC[pcNum].getValue(pcEfCountList.get(i));
                        if(num == 1001 || num == -1001){
                            //尽きたときはPlusの内容を0に
                            Gm.PC[pcNum].setValue(pcEfCountList.get(i), 0);
                            Gm.PC[pcNum].setValue(pcEfPlusList.get(i), 0);
                            check = true;//広めにとる
                        }
                    }
                    //呪文封じ
                    int sealSpellInt = Gm.PC[pcNum].getValue("sealSpellInt");
                    // Unlike in the round tick, clearing a ±1001 seal here does flag check.
                    if(sealSpellInt == 1001 || sealSpellInt == -1001){
                        Gm.PC[pcNum].setValue("sealSpellInt", 0);
                        Gm.PC[pcNum].setValueBoolean("sealSpell", false);//close
                        check = true;//広めにとる
                    }
                }
            }
        }
        
        //check処理
        if(check) check();
    }
    
    //各PCとパーティの総合結果を取得(文字列)
    public String spellEffectStr(){
        MainPanel mp = Gm.FRAME.MP;
        StringBuffer strBuf = new StringBuffer("");
        // Nine fixed slots are checked in a fixed order, and each active one adds its
        // DEFAULT_MESAGE text. Identify is shown on IdentifyCount rather than Identify, and hit on
        // HitRate rather than HitPlus.
        for(int i = 0; i < 9; i++){
            String str = "";
            if(i == 0){
                //ランプ効果
                if(Light) str = Gm.DEFAULT_MESAGE.get("SPELL_EF_LIGHT");
            }else if(i == 1){
                //識別
                if(IdentifyCount != 0) str = Gm.DEFAULT_MESAGE.get("SPELL_EF_IDENTIFY");
            }else if(i == 2){
                //保護
                if(Protect != 0) str = Gm.DEFAULT_MESAGE.get("SPELL_EF_PROTECT");
            }else if(i == 3){
                //スペルレジスト
                if(SpellResist != 0) str = Gm.DEFAULT_MESAGE.get("SPELL_EF_SPELL_RESIST");
            }else if(i == 4){
                //ブレスレジスト
                if(BreathResist != 0) str = Gm.DEFAULT_MESAGE.get("SPELL_EF_BREATH_RESIST");
            }else if(i == 5){
                //スペルキャンセル
                if(SpellCancelRate != 0) str = Gm.DEFAULT_MESAGE.get("SPELL_EF_SPELL_CANCEL");
            }else if(i == 6){
                //HIT
                if(HitRate != 0) str = Gm.DEFAULT_MESAGE.get("SPELL_EF_HIT_RATE");
            }else if(i == 7){
                //HEAL
                if(HealRate != 0) str = Gm.DEFAULT_MESAGE.get("SPELL_EF_HEAL");
            }else if(i == 8){
                //FLYING
                if(Flying != 0) str = Gm.DEFAULT_MESAGE.get("SPELL_EF_FLYING");
            }
            if(!str.equals("")){
                // Text that mp.strCount measures below 11 is fitted to 10 with strLengthFitBack,
                // and longer text to 14.
                if(mp.strCount(str) < 11){
                    str = mp.strLengthFitBack(str, 10);
                }else{
                    str = mp.strLengthFitBack(str, 14);
                }
                // Every entry is prefixed with <br>, so the built text starts with one, which the
                // replaceFirstStr call below removes. With no active effect the result is empty.
                strBuf.append("<br>");
                strBuf.append(str);
            }
        }
        //先頭の<br>を除去して戻す
        return Gm.replaceFirstStr(strBuf.toString(), "<br>", "");
    }
    
    //仲間の中でドアの発見・開錠率最高を割り出す
    public int doorsProb(int careNum, String trapLv){
        String probStr = "";//PC側の計算式
        // careNum picks the formula: 1 uses FIND_DOOR_PROB[1], 2 uses PICK_DOOR_PROB, and any
        // other value uses FIND_DOOR_PROB[0]. trapLv is put in for the trap.lv token before each
        // member's evaluation.
        if(careNum == 1) probStr = Gm.FIND_DOOR_PROB[1];//秘密門発見
        else if(careNum == 2) probStr = Gm.PICK_DOOR_PROB;//開錠
        else probStr = Gm.FIND_DOOR_PROB[0];//門発見
        probStr = Gm.replaceStr(probStr, "trap\\.lv", trapLv);
        //最高のものを割り出す
        int memberNum = this.getMemberNum();
        int arrMemberNum[] = new int[memberNum];//ソートするための準備
        for(int i = 0; i < memberNum; i++){
            int prob = 0;
            // Members whose state is not 0 score 0 and are not evaluated. The other results are
            // not clamped.
            if(Gm.PC[PartyMember[i]].getValue("state") == 0) prob = Gm.pcCalculation(probStr, PartyMember[i]);
            arrMemberNum[i] = prob;
        }
        // Sorting ascending and taking the last element gives the maximum. The party needs at
        // least one member, since an empty array has no last element.
        Arrays.sort(arrMemberNum);//昇順
        //発見・開錠確率が高い順
        int max = arrMemberNum[arrMemberNum.length - 1];
        return max;
    }
    
    //任意の確率が高い順にメンバーの位置を返す
    public int[] highProbPc(String probStr, String trapLv){
        // Returns slot positions ordered from highest to lowest probability, not PC numbers.
        String probStr2 = Gm.replaceStr(probStr, "trap\\.lv", trapLv);
        //任意の確率が高い順を割り出す
        int memberNum = this.getMemberNum();
        int arrMemberNum[] = new int[memberNum];//ソートするための準備

        //同じ計算結果だったとき用に、1の位にパーティ順を入れる
        int memberPosition = memberNum - 1;//前に並んでいる人が先（昇順なので大きい数字が優先的にきとく）
        for(int i = 0; i < memberNum; i++){
            int prob = 0;
            if(Gm.PC[PartyMember[i]].getValue("state") == 0){
                prob = Gm.pcCalculation(probStr2, PartyMember[i]);
                // Results are clamped to 0..100, which keeps the tens and above free for the
                // probability. Members not in state 0 score 0 and sort last.
                if(prob > 100) prob = 100;
                if(prob < 0) prob = 0;
            }
            //一桁ずらす
            prob = prob * 10;
            //1桁目足す
            prob = prob + memberPosition;
            arrMemberNum[i] = prob;
            memberPosition--;
        }
        Arrays.sort(arrMemberNum);//昇順
        //確率が高い順に返す
        int putNum = memberNum - 1;
        int indexMemberNum[] = new int[memberNum];
        // The ones digit maps back to a position as memberNum-1-digit; the %1000 and %100 steps
        // leave that digit as it is. Filling indexMemberNum from the end turns the ascending sort
        // into descending order. For example, three members at 50, 70 and 50 score 502, 701 and
        // 500, sort to 500, 502, 701, decode to positions 2, 0, 1 and are returned as [1, 0, 2].
        for(int i = 0; i < memberNum; i++){
            //4桁→3桁
            int p = arrMemberNum[i] % 1000;
            //3桁→2桁
            p = p % 100;
            //2桁→1桁
            p = p % 10;
            //パーティ順を逆順がわに（昇順で引っ張ってきたので）
            p = memberNum -1 - p;
            arrMemberNum[i] = p;
            indexMemberNum[putNum] = p;
            putNum--;
        }
        return indexMemberNum;
    }
    
    //平均レベルを導出 //0…全員の平均レベル 1…状態が4未満の人のみ 2…状態0かつ眠っていない人のみ
    public int averageLevel(int warikomi){
        int avLv = 0;
        int levelSum = 0;
        int count = 0;
        int memberNum = this.getMemberNum();
        for(int i = 0; i < memberNum; i++){
            int state = Gm.PC[PartyMember[i]].getValue("state");
            int asleep = Gm.PC[PartyMember[i]].getValue("asleep");
            int lv = Gm.PC[PartyMember[i]].getValue("level");
            if(warikomi == 0){
                levelSum += lv;
                count++;
            }else if(warikomi == 1){
                if(state < 4){
                    levelSum += lv;
                    count++;
                }
            }else if(warikomi == 2){
                if(state == 0 && asleep == 0){
                    levelSum += lv;
                    count++;
                }
            }
        }
        // Returns 0 when no member qualifies, which includes any warikomi other than 0, 1 or 2.
        // The int division already rounds down for non-negative sums, so Math.floor does not
        // change the result; for example, levels 5, 6 and 8 give 19/3 = 6.
        if(count == 0) return 0;
        else avLv = (int) Math.floor(levelSum / count);
        return avLv;
    }
    
    //仲間の中で行動できる人数を返す
    public int possibleToAction(){
        int ret = 0;
        int memberNum = this.getMemberNum();
        for(int i = 0; i < memberNum; i++){
            // Counts the packed members whose own possibleToAction is true. boxTrapMember sizes
            // its array from this count.
            if(Gm.PC[PartyMember[i]].possibleToAction()){
                ret++;
            }
        }
        return ret;
    }

    //ばあっとの構え 罠の解除には使わない 呪文詠唱者の位置
    public int boxSpell(){
        int ret = -1;
        int memberNum = this.getMemberNum();
        for(int i = 0; i < memberNum; i++){            
            // Returns the first position whose PC gives a boxSpell value above -1, or -1 if none
            // does. The PC's own value is not passed on.
            if(Gm.PC[PartyMember[i]].boxSpell() > -1){
                ret = i;
                break;
            }
        }
        return ret;        
    }
    //ばあっとの構え 罠の解除には使わない アイテム効果がある者
    public int boxItem(){
        int ret = -1;
        int memberNum = this.getMemberNum();
        for(int i = 0; i < memberNum; i++){            
            // The threshold here is above 0, unlike boxSpell's above -1, so a PC result of 0 does
            // not count.
            if(Gm.PC[PartyMember[i]].boxItem() > 0){
                ret = i;
                break;
            }
        }
        return ret;
    }

    //ばあっとの構え 行動可能な者の中で確率が最も高いメンバーの位置を返す
    public int boxTrapMember(String probStr){
        // The array is sized by possibleToAction, and the loop fills one entry for each member
        // passing the same test, so the two counts match. Callers need at least one member able to
        // act, because the answer is read from hj[0].
        int[] hj = new int[this.possibleToAction()];
        int c = 0;
        int memberNum = this.getMemberNum();
        for(int i = 0; i < memberNum; i++){        
            if(Gm.PC[PartyMember[i]].possibleToAction()){
                // The formula is evaluated with the PC's PC_NUM, and the result is clamped to
                // 0..100.
                int calProb = Gm.pcCalculation(probStr, Gm.PC[PartyMember[i]].PC_NUM);
                if(calProb > 100) calProb = 100;
                if(calProb < 0) calProb = 0;
                //1の位に位置を入れ、確率の高い者ほど小さい値になるようにする
                hj[c] = (100 - calProb) * 10 + i;
                c++;
            }
        }        
        Arrays.sort(hj);//ソート
        //トップの一桁目をもってくる
        return hj[0] % 10;
    }
    
    //特定条件が行動可のPcで当てはまるかどうかをチェック
    public boolean conditionCheckPc(String worldStatus, int condition, boolean action){
        boolean ret = false;
        int memberNum = this.getMemberNum();
        for(int i = 0; i < memberNum; i++){             
            // worldStatus is matched by substring in a fixed priority: "sex", then "alignment",
            // then "race", then "class", which is compared with the PC's "pcClass" value. A string
            // containing none of these gives false. Returns true at the first member that matches
            // and, when action is true, can also act.
            if(worldStatus.indexOf("sex") > -1){
                if(Gm.PC[PartyMember[i]].getValue("sex") == condition){
                    if(!action) return true;
                    else{
                        if(Gm.PC[PartyMember[i]].possibleToAction()) return true;
                    }
                }
            }else if(worldStatus.indexOf("alignment") > -1){
                if(Gm.PC[PartyMember[i]].getValue("alignment") == condition){
                    if(!action) return true;
                    else{
                        if(Gm.PC[PartyMember[i]].possibleToAction()) return true;
                    }
                }
            }else if(worldStatus.indexOf("race") > -1){
                if(Gm.PC[PartyMember[i]].getValue("race") == condition){
                    if(!action) return true;
                    else{
                        if(Gm.PC[PartyMember[i]].possibleToAction()) return true;
                    }
                }
            }else if(worldStatus.indexOf("class") > -1){
                if(Gm.PC[PartyMember[i]].getValue("pcClass") == condition){
                    if(!action) return true;
                    else{
                        if(Gm.PC[PartyMember[i]].possibleToAction()) return true;
                    }
                }
            }
        }
        return ret;
    }    
    //行動不能な者が後ろになるように並び替え
    public void sortNoAction(String ps){
        ArrayList<Integer> li = new ArrayList<Integer>();  
        //一次元配列にまとめる
        int[] zw = new int[PartyMember.length];
        //PC番号の並びが指定されていればそれを使う
        if(ps.equals("")){
            for(int i = 0; i < zw.length; i++){
                zw[i] = PartyMember[i];
            }
        }else{
            String[] str = ps.split(",");
            for(int i = 0; i < str.length; i++){
                zw[i] = Integer.parseInt(str[i]);
            }
        }
        
        //生きていて寝ていないPlist
        for(int i = 0; i < zw.length; i++){
            // Each pass stops at the first -1, so only members up to the first empty entry are
            // sorted.
            if(zw[i] == -1) break;
            int state = Gm.PC[zw[i]].getValue("state");
            int asleep = Gm.PC[zw[i]].getValue("asleep");
            // First pass: members with state below 2 who are not asleep.
            if(state < 2 && asleep == 0){
                li.add(zw[i]);  
            }
        }
        //寝ているPlist
        for(int i = 0; i < zw.length; i++){
            if(zw[i] == -1) break;
            int state = Gm.PC[zw[i]].getValue("state");
            int asleep = Gm.PC[zw[i]].getValue("asleep");
            // Next come members in state 2 or 3, or anyone asleep whose state is not above 3.
            if(state <= 3 && (state == 2 || state == 3 || asleep != 0)){
                li.add(zw[i]);  
            }
        }
        //死んでいるPlist
        for(int i = 0; i < zw.length; i++){
            if(zw[i] == -1) break;
            int state = Gm.PC[zw[i]].getValue("state");
            // Third pass: state above 3. Together the three tests place each member exactly once,
            // and members keep their relative order within each group.
            if(state > 3){
                li.add(zw[i]);  
            }
        }
        //マージ
        int c = 0;
        // Writes li back from slot 0 through setMember; slots after the last written one keep
        // their old values. For example, slots [4,6,9] where 4 has state 5 and 6 is asleep become
        // [9,6,4].
        while (true){            
            if(li.size() > 0){
                this.setMember(c, li.get(0));
                li.remove(0);
                c++;
            }else{
                break;
            }
        }
    }
    
    //ラウンドごとの行動を一括リセット
    public void actionReset(){
        int memberNum = this.getMemberNum();
        for(int i = 0; i < memberNum; i++){             
            // Delegates to each packed member's actionReset; party-level fields are not touched.
            Gm.PC[PartyMember[i]].actionReset();
        }
    }
    
    //リセット
    public void reset(){
        int memberNum = this.getMemberNum();
        for(int i = 0; i < memberNum; i++){             
            // Delegates to each packed member's reset; unlike startup, this leaves the party's own
            // fields as they are.
            Gm.PC[PartyMember[i]].reset();
        }
    }
}
