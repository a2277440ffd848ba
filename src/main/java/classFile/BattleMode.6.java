package classFile;

import java.util.ArrayList;

/**
 * バトル用クラス
 *
 */
public class BattleMode {

	private GameMode Gm;

	private boolean BattleMode = false;

	private boolean PartyStatus;

	//
	// モンスター関連の変数
	//

	/** 現在の階層 */
	private byte Floor;

	/** 敵データ */
	private int[][] Monster;

	/** 敵の数 */
	private int[] MonsterNum;

	/** 対面したモンスター */
	private int FirstMonster;

	/** 敵が所有しているアイテム */
	private String HaveItem;

	/** 対面したモンスターの確認フラグ */
	private boolean[] Decided;

	//
	// パーティ関連の変数
	//

	/** パーティ並び順 */
	private String PartyListStr;

	/** バトル中のパーティ */
	private PartyModel Party;

	//
	// バトル描画関連の変数
	//

	private ArrayList<String> TurnComment;

	/**
	 * バトル終了判定
	 *
	 * @return 1:パーティ全滅 2:モンスター全滅 0:戦闘継続
	 */
	private int battleEndCheck() {
		// 勝敗決定チェック
		int partyResult = 1;
		// A member keeps the party alive only while state is below 2 and asleep is above -1. One
		// such member ends the scan.
		int memberNum = Party.getMemberNum();
		int member;

		// 1.パーティ全滅判定
		for (int i = 0; i < memberNum; i++) {
			member = Party.getMember(i);
			if(Gm.PC[member].getValue("state") < 2) {
				if(Gm.PC[member].getValue("asleep") > -1) {
					partyResult = 0;
					break;
				}
			}
		}

		// 1.パーティ全滅
		if(partyResult > 0) {
			return partyResult;
		}

		// 2.モンスター全滅判定
		int monsterResult = 2;
		int length = MonsterNum.length;
		for (int i = 0; i < length; i++) {
			if(MonsterNum[i] > 0) {
				monsterResult = 0;
				break;
			}
		}

		// 2.モンスター全滅
		if(monsterResult > 0) {
			return monsterResult;
		}

		return 0;
	}

	/**
	 * コメントを追加します。
	 * 「<br>」で区切り、54文字に合わせた文字列をそれぞれ追加します。
	 *
	 */
	private void addTurnComment(String comment) {
		MainPanel mp = Gm.FRAME.MP;

		String comment2;

		// Each "<br>" segment becomes its own entry, so battleMessage counts display lines, not
		// calls.
		for (String string : comment.split("<br>")) {
			comment2 = mp.strLengthFitBack(string, 54);
			TurnComment.add(comment2);
		}
	}

	/**
	 * モンスター名を取得します。
	 * 確認済みかどうかで取得する名前が変わります。
	 */
	private String getMonsterName(int number) {
		String s = "";

		// Name variant 1 is used once the monster is confirmed, and variant 0 before that.
		if (Decided[number]) {
			s = Gm.MONSTER[Monster[number][0]].getValueStr("name", 1);
		} else {
			s = Gm.MONSTER[Monster[number][0]].getValueStr("name", 0);
		}

		return s;
	}

	/**
	 * バトルログの表示文字列を取得します。
	 * TurnCommentの最後から5つの文字列を取得します。
	 */
	private String battleMessage() {
		String[] message = new String[5];
		int size = TurnComment.size();

		// 表示
		if (size < 5) {
			// Lines that are missing are filled with a single space, so the message always has
			// exactly five lines joined by "<br>".
			for (int j = 0, length = message.length; j < length; j++) {
				if (j < size) {
					message[j] = TurnComment.get(j);
				} else {
					// 空欄を入れる
					message[j] = " ";
				}
			}
		} else {
			int number = 0;
			for (int j = size - 5; j < size; j++) {
				message[number] = TurnComment.get(j);
				number++;
			}
		}

		StringBuffer message2 = new StringBuffer("");

		// 変数へ格納
		for (int j = 0, length = message.length; j < length; j++) {
			if (j > 0) {
				message2.append("<br>");
			}
			message2.append(message[j]);
		}

		return message2.toString();
	}

	/**
	 * バトル終了後の後始末です。
	 * 併せてパーティ状態の更新も行っています。
	 *
	 * @param mode
	 * <b>"run"</b>:逃走(エスケープ)<br>
	 * <b>"teleport"</b>:テレポート<br>
	 * その他:バトルクリア
	 */
	private void returnDungeon(String mode) {
		MainPanel mp = Gm.FRAME.MP;

		// 各変数リセット
		BattleMode = false;
		mp.clear("textAll");
		mp.clear("partyStatus");
		mp.clear("cg");
		mp.setValueBoolean("viewCg", false);
		mp.bgSet("dungeon", "");

		//
		// パーティ状態整理
		//

		// 戦闘パーティのリセット
		Party.reset();

		// パーティのチェック
		Party.check();

		// 並び順は維持
		Party.sortNoAction(PartyListStr);

		// 変化した座標を反映
		// 逃走してる場合は1つ前の座標に戻す
		if(mode.equals("run")) {
			int preX = Gm.DUNGEON.getValue("preX");
			int preY = Gm.DUNGEON.getValue("preY");
			Party.setValue("x", preX);
			Party.setValue("y", preY);
		} else {
			int x = Party.getValue("x");
			int y = Party.getValue("y");

			int room = Gm.DUNGEON.getValue("monsterRoom", this.Floor, x, y);

			// 討伐チェック
			if (room > -1) {
				if (!Gm.DUNGEON.getValueBoolean("checkedMonsterRoom", room)) {
					Gm.DUNGEON.setValueBoolean("checkedMonsterRoom", room, true);
				}
			}
		}

		// パーティステータス再描画
		if (PartyStatus) {
			Party.statusSet();
		} else {
			mp.clear("partyStatus");
		}

		// 階層の曲変更
		String music = "";

		int floor = Party.getValue("floor");
		if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", floor)) {
			music = Gm.DUNGEON.getValueStr("floorMusic", floor);
		} else {
			music = Gm.DUNGEON.getValueStr("music");
		}

		Gm.SOUND.bgmPlay(music);

		//
		// 移動処理
		//

		// テレポートの場合
		if(mode.equals("teleport")) {
			// 移動
			Gm.DUNGEON.move("none");
		}

		// バトルクリア・逃走の場合
		else {
			Gm.save("Battle end (It returns to the dungeon)");
			Gm.DUNGEON.viewSet();

			mp.repaint();

		}
	}

	/**
	 * 所持アイテムを設定します。
	 * アイテム名は「所持確率<>アイテムNo」の書式で「<+>」区切りの文字列です。
	 *
	 */
	private void setBoxItem() {
		StringBuffer setItem = new StringBuffer("");

		// モンスターの個性により異なる
		String[] items = Gm.MONSTER_DATA[FirstMonster].HAVE_ITEM.split("<\\+>");
		for(int i = 0, length = items.length; i < length; i++) {
			String[] data = items[i].split("<>");

			// 所持しておく確率
			int probability = Integer.parseInt(data[0]);
			if(Gm.DEBUG && Gm.FRAME.DebugView) {
				System.out.println("item" + (i + 1) + " possession rate: " + probability + "%");
			}

			// 確率判定
			if(probability >= Gm.dice(1, 100)) {
				// アイテム確定
				String itemNum = Gm.getCmNum(data[1]);
				String[] itemNums = itemNum.split(",");

				// 複数のアイテム番号が回された時にランダムで取得する
				int index = Gm.dice(1, itemNums.length) - 1;

				// A comma is added only before the second and later items, giving a result such as
				// "5,12".
				if(setItem.toString().equals("")) {
					setItem.append(itemNums[index]);
				} else {
					setItem.append(",");
					setItem.append(itemNums[index]);
				}
			}
		}

		HaveItem = setItem.toString();
	}

}
