package classFile;

public class DungeonMode {

	private GameMode Gm;

	// Maximum width
	private byte Width;

	// Maximum Height
	private byte Height;

	// Minimum and maximum number of floors of dungeons (In the case of an
	// underground dungeon, it becomes a negative number)
	private byte[] FloorMinMax = new byte[3];

	// Start floor number
	private byte StartFloor;

	// Space definition strings per floor, x and y
	// ("1" dark zone, "2" stairs up, "3" elevator, "4" stairs down, "5" warp,
	// "6" pit, "7" message, "8" chute, "9" shaft, "a" rock, "R" return device,
	// "S" spell seal, "E" event)
	private String[][][] Space;

	// Whether each floor has its own music
	private boolean[] FloorMusicCheck;

	// Array to hold music for each floor
	private String[] FloorMusic;

	// Dungeon music
	private String Music;

	// Arrays that stores event definitions
	private String[] EventAry;

	// True in case of party out of multistored cave. Boolean to determine where
	// the music returns
	private boolean OtherDungeon = false;

	// True when the party is annihilated
	private boolean Annihilate = false;

	// Light setting of each floor
	private boolean[] Light;

	// True in case of returning to ground map
	private boolean ReturnDungeon = false;

	// Event flag
	private boolean ViewStatus; // The party state display flag recognizes the
								// front and back message display.
	private boolean EventFlag; // It is a processing flag when eventAction is
								// called to process the event processing
								// sequentially.

	// Party new location information
	private byte NextX;
	private byte NextY;
	private byte NextFloor;

	// Limit the floor to a certain condition
	private byte[] EnterLimit;

	private byte Pt; // Current party number
	private byte Dfloor; // Current party floor
	private byte Dx;
	private byte Dy;
	private byte Ddirection; // 0:North 1: East 2: South 3:West

	// Pre-movement coordinate value
	private byte PreX;
	private byte PreY;

	private int Dvision; // Current vision effect value of the party

	// bounds check on width
	public int widthCheck(int judgeIn) {
		// Wraps a coordinate into 0..Width-1, e.g. with Width 20: 21 → 1, 45 → 5, -1 → 19, -25 →
		// 15. Only inputs from -2*Width to 3*Width-1 land in range.
		if (judgeIn >= Width) {
			if (judgeIn >= Width * 2) {
				judgeIn -= (Width * 2);
			} else {
				judgeIn -= Width;
			}
		} else if (judgeIn < 0) {
			if (judgeIn < Width * -1) {
				judgeIn += (Width * 2);
			} else {
				judgeIn += Width;
			}
		}
		return judgeIn;
	}

	// bounds check on height
	public int heightCheck(int judgeIn) {
		if (judgeIn >= Height) {
			if (judgeIn >= Height * 2) {
				judgeIn -= (Height * 2);
			} else {
				judgeIn -= Height;
			}
		} else if (judgeIn < 0) {
			if (judgeIn < Height * -1) {
				judgeIn += (Height * 2);
			} else {
				judgeIn += Height;
			}
		}
		return judgeIn;
	}

	//bounds check on floors
	private int floorCheck(int judgeIn) {
		partyLocation();
		int judgeOut = Dfloor + judgeIn;
		// Floors are indexed from 0. When the range spans zero there is no floor 0, so one index
		// is dropped: {-3, 5} gives indices 0..7.
		int judgeMax = FloorMinMax[1] - FloorMinMax[0];
		if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) {
			judgeMax -= 1;
		}
		// Any destination outside the dungeon falls back to the start floor instead of failing.
		if (judgeOut < 0 || judgeOut > judgeMax) {
			judgeOut = StartFloor;
		}
		return judgeOut;
	}

	// Parses x and y from a warp definition
	private int[] warpPoint(String warp) {
		String warpStr[] = new String[3];
		int[] warpInt = new int[2];
		warpStr = warp.split(",");
		// Field 0 of the definition is skipped; fields 1 and 2 are x and y.
		warpInt[0] = Integer.parseInt(warpStr[1]);
		warpInt[1] = Integer.parseInt(warpStr[2]);
		return warpInt;
	}

	/**
	 * Handles one input step. "none" re-checks the current square without moving, so warps, pits,
	 * stairs and events also fire on arrival. Turns skip the vision countdown and the square-based
	 * encounter.
	 */
	public void move(String press) {
		MainPanel MP = Gm.FRAME.MP;
		int notEvent = 0; // Set when the move is handled by a warp
		partyLocation();
		if (press.equals("none") && OtherDungeon) {
			OtherDungeon = false;
			int temp = Gm.PARTY[Pt].getValue("floor");
			String bgm = Music;
			if (FloorMusicCheck[temp]) {
				bgm = FloorMusic[temp];
			}
			Gm.SOUND.bgmPlay(bgm);
		} else {
			if (press.indexOf("advance") > -1) {
				PreX = Dx;
				PreY = Dy;
				// Vision counts one step toward zero per advance only while within ±1000. Values
				// outside that range, such as -1002, never count down.
				if (Dvision > 0 && Dvision <= 1000) {
					Gm.PARTY[Pt].setValue("vision", Dvision - 1);
				} else if (Dvision < 0 && Dvision >= -1000) {
					Gm.PARTY[Pt].setValue("vision", Dvision + 1);
				}
				// When vision reaches zero the light ends; on a lit floor -1002 is set, which the
				// countdown never touches, so the floor light lasts.
				if (Gm.PARTY[Pt].getValue("vision") == 0) {
					Gm.PARTY[Pt].setValueBoolean("light", false);
					if (Light[Dfloor]) {
						Gm.PARTY[Pt].setValue("vision", -1002);
					}
				}
				Gm.PARTY[Pt].spellEffectEndCheck(0);
			}
		}
		if (press.equals("advance")) { // forward
			// Direction 0 (north) raises y and 1 (east) raises x, so north is +y.
			if (Ddirection == 0) {
				Dy += 1;
			} else if (Ddirection == 1) {
				Dx += 1;
			} else if (Ddirection == 2) {
				Dy -= 1;
			} else if (Ddirection == 3) {
				Dx -= 1;
			}
			// The raw byte may be -1 or Width here; only the wrapped value is stored on the party.
			Gm.PARTY[Pt].setValue("x", widthCheck(Dx));
			Gm.PARTY[Pt].setValue("y", heightCheck(Dy));
			Gm.PARTY[Pt].healingEffect(false);
		} else if (press.equals("advanceLeft")) { // Left side
			if (Ddirection == 0) {
				Dx -= 1;
			} else if (Ddirection == 1) {
				Dy += 1;
			} else if (Ddirection == 2) {
				Dx += 1;
			} else if (Ddirection == 3) {
				Dy -= 1;
			}
			Gm.PARTY[Pt].setValue("x", widthCheck(Dx));
			Gm.PARTY[Pt].setValue("y", heightCheck(Dy));
			Gm.PARTY[Pt].healingEffect(false);
		} else if (press.equals("advanceRight")) { // Right side
			if (Ddirection == 0) {
				Dx += 1;
			} else if (Ddirection == 1) {
				Dy -= 1;
			} else if (Ddirection == 2) {
				Dx -= 1;
			} else if (Ddirection == 3) {
				Dy += 1;
			}
			Gm.PARTY[Pt].setValue("x", widthCheck(Dx));
			Gm.PARTY[Pt].setValue("y", heightCheck(Dy));
			Gm.PARTY[Pt].healingEffect(false);
		} else if (press.equals("rightTurn")) { // Right rotation
			if (Ddirection == 0) {
				Ddirection = 1;
			} else if (Ddirection == 1) {
				Ddirection = 2;
			} else if (Ddirection == 2) {
				Ddirection = 3;
			} else if (Ddirection == 3) {
				Ddirection = 0;
			}
			Gm.PARTY[Pt].setValue("direction", Ddirection);
		} else if (press.equals("leftTurn")) { // Left rotation
			if (Ddirection == 0) {
				Ddirection = 3;
			} else if (Ddirection == 1) {
				Ddirection = 0;
			} else if (Ddirection == 2) {
				Ddirection = 1;
			} else if (Ddirection == 3) {
				Ddirection = 2;
			}
			Gm.PARTY[Pt].setValue("direction", Ddirection);
		}

		partyLocation();
		Annihilate = Gm.PARTY[Pt].annihilateCheck();
		String sCheck = Space[Dfloor][Dx][Dy];
		boolean offLimitsCheck = offLimitsCheck(Pt, Dfloor);
		if (offLimitsCheck) {
			Annihilate = false;
			// The off-limits message takes precedence over the square, and the party is sent back
			// out.
			ReturnDungeon = true;
			StringBuffer sp = new StringBuffer("");
			sCheck = Gm.DEFAULT_MESAGE.get("OFF_LIMITS");
			byte temp = EnterLimit[Dfloor];
			int align1 = 0;
			int align2 = 0;
			int align3 = 0;
			int sex1 = 0;
			int sex2 = 0;
			// EnterLimit below 10 is a bit set over three alignments (bit 0 → ALIGNMENT[0], etc.),
			// e.g. 5 lists ALIGNMENT[0], ALIGNMENT[2]. 11, 12 and 13 select SEX[0], SEX[1] or
			// both.
			if (temp == 1 || temp == 3 || temp == 5 || temp == 7) {
				align1 = 1;
			}
			if (temp == 2 || temp == 3 || temp == 6 || temp == 7) {
				align2 = 1;
			}
			if (temp == 4 || temp == 5 || temp == 6 || temp == 7) {
				align3 = 1;
			}
			if (temp == 11 || temp == 13) {
				sex1 = 1;
			}
			if (temp == 12 || temp == 13) {
				sex2 = 1;
			}
			if (temp < 10) {
				if (align1 != 0) {
					sp.append(Gm.ALIGNMENT[0]);
					if (align2 != 0 || align3 != 0) {
						sp.append(", ");
					}
				}
				if (align2 != 0) {
					sp.append(Gm.ALIGNMENT[1]);
					if (align3 != 0) {
						sp.append(", ");
					}
				}
				if (align3 != 0) {
					sp.append(Gm.ALIGNMENT[2]);
				}
			} else {
				if (sex1 != 0) {
					sp.append(Gm.SEX[0]);
					if (sex2 != 0) {
						sp.append(", ");
					}
				}
				if (sex2 != 0) {
					sp.append(Gm.SEX[1]);
				}
			}
			sCheck = Gm.replaceStr(sCheck, "\\[target\\]", sp.toString());
			sCheck = MP.strAlignFit(sCheck, "center", 39);
			MP.set("text", sCheck + "<>center<>1<>-1");
		} else if (sCheck.equals("1") && MP.getValueStr("aLine").equals("") && !Annihilate) { // dark zone
			MP.set("aLine", Gm.DEFAULT_MESAGE.get("DARK_ZONE"));
			if (Dvision > 0) {
				Gm.PARTY[Pt].setValue("vision", 0);
				Gm.PARTY[Pt].setValueBoolean("light", false);
				if (Light[Dfloor]) {
					Gm.PARTY[Pt].setValue("vision", -1002);
				}
			}
		} else if (sCheck.equals("5")
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate
				&& (Gm.PARTY[Pt].getValue("flying") == 0 || Gm.PARTY[Pt]
						.getValueStr("flyingEffect").indexOf("3") <= -1)) { // warp
			// A warp faces the party in a random direction 0..3. notEvent skips the view redraw
			// and encounter below.
			Gm.PARTY[Pt].setValue("direction", Gm.dice(1, 4) - 1);
			Gm.EH.setFlag("noMove", true);
			Gm.EH.setFlag("warp", true);
			Gm.EH.setFlag("keyNot", true);
			notEvent = 1;
		} else if (sCheck.charAt(0) == '6'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // Pit
			// Field 1 of "6,type,lv[,damageLv]" is type 2 for falling rocks. Flying effect "1"
			// avoids pits but never rocks.
			if (sCheck.charAt(2) == '2') {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("FALLING_ROCKS"));
			} else {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("PIT"));
			}
			if (sCheck.charAt(2) != '2'
					&& Gm.PARTY[Pt].getValue("flying") != 0
					&& Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("1") > -1) {
				MP.set("textTop", Gm.DEFAULT_MESAGE.get("FLYING_AIR")
						+ "<>center<>7<>-1");
			} else {
				String[] tempAry = sCheck.split(",");
				String[] ary = new String[2];
				ary[0] = Gm.PIT_EVASION_PROB;
				ary[1] = Gm.PIT_DAMAGE;
				ary[0] = Gm.replaceStr(ary[0], "trap\\.lv", tempAry[2]);
				// Damage uses the fourth field when present, otherwise the same trap level as
				// evasion.
				if (tempAry.length > 3) {
					ary[1] = Gm.replaceStr(ary[1], "trap\\.lv", tempAry[3]);
				} else {
					ary[1] = Gm.replaceStr(ary[1], "trap\\.lv", tempAry[2]);
				}
				int w = Gm.PARTY[Pt].getMemberNum();
				for (int k = 0; k < w; k++) {
					int pcNumber = Gm.PARTY[Pt].getMember(k);
					// Only members with state 3 or lower are checked. A member is hit when the
					// evasion value is below a 1-100 roll.
					if (Gm.PC[pcNumber].getValue("state") <= 3) {
						if (Gm.pcCalculation(ary[0], pcNumber) < Gm
								.dice(1, 100)) {
							int damage = Gm.pcCalculation(ary[1], pcNumber);
							Gm.PC[pcNumber].hpPlus(damage * -1);
						}
					}
				}
				Gm.SOUND.sePlay("hit");
				Gm.PARTY[Pt].check();
				Annihilate = Gm.PARTY[Pt].annihilateCheck();
				// Death by a pit goes through the chute path at the current spot, so
				// annihilateProcessing below is skipped while the chute flag is set.
				if (Annihilate) {
					NextFloor = Dfloor;
					NextX = Dx;
					NextY = Dy;
					Gm.EH.setFlag("chute", true);
					Gm.EH.setFlag("keyNot", true);
				}
			}
		} else if (sCheck.charAt(0) == '7'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // Messages
			String[] tAry = sCheck.split("<>");
			if (!tAry[1].equals("") && !tAry[1].equals("none")) {
				MP.messageLineSet(0, "none");
				MP.setValueStr("messageAlign", tAry[2]);
				MP.set("throughMessage", tAry[1]);
			}
		} else if (sCheck.charAt(0) == '8') { // Chute
			// Chutes and shafts trigger on any input and even when annihilated; only flying effect
			// "2" (chute) or "4" (shaft) avoids them.
			if (Gm.PARTY[Pt].getValue("flying") != 0
					&& Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("2") > -1) {
				if (!Annihilate) {
					MP.set("aLine", Gm.DEFAULT_MESAGE.get("CHUTE"));
					MP.set("textTop", Gm.DEFAULT_MESAGE.get("FLYING_AIR")
							+ "<>center<>7<>-1");
				}
			} else {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("CHUTE"));
				String[] eAry = sCheck.split(",");
				// The chute offset is negated so it goes down. A shaft uses the same format and
				// goes up.
				NextFloor = (byte) floorCheck(Integer.parseInt(eAry[1]) * -1);
				NextX = (byte) widthCheck(Integer.parseInt(eAry[2]));
				NextY = (byte) heightCheck(Integer.parseInt(eAry[3]));
				Gm.EH.setFlag("chute", true);
				Gm.SOUND.sePlay("chute");
				Gm.EH.setFlag("wait", true);
				Gm.EH.setFlag("keyNot", true);
			}
		} else if (sCheck.charAt(0) == '9') { // Shaft
			if (Gm.PARTY[Pt].getValue("flying") != 0
					&& Gm.PARTY[Pt].getValueStr("flyingEffect").indexOf("4") > -1) {
				if (!Annihilate) {
					MP.set("aLine", Gm.DEFAULT_MESAGE.get("SHAFT"));
					MP.set("textTop", Gm.DEFAULT_MESAGE.get("FLYING_AIR")
							+ "<>center<>7<>-1");
				}
			} else {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("SHAFT"));
				String[] eAry = sCheck.split(",");
				NextFloor = (byte) floorCheck(Integer.parseInt(eAry[1]));
				NextX = (byte) widthCheck(Integer.parseInt(eAry[2]));
				NextY = (byte) heightCheck(Integer.parseInt(eAry[3]));
				Gm.EH.setFlag("chute", true);
				Gm.SOUND.sePlay("shaft");
				Gm.EH.setFlag("wait", true);
				Gm.EH.setFlag("keyNot", true);
			}
		} else if (sCheck.charAt(0) == '2'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // stairs up
			MP.mSelectSetYesNo("STAIRS", "dungeon");
			MP.messageLineSet(0, "none");
			MP.set("message", Gm.DEFAULT_MESAGE.get("STAIRS_UP"));
			String[] xy = sCheck.split(",");
			// Stair destinations are held in NextFloor/NextX/NextY for the STAIRS yes/no
			// selection.
			NextFloor = (byte) (Dfloor + Integer.parseInt(xy[1]));
			NextX = (byte) widthCheck(Integer.parseInt(xy[2]));
			NextY = (byte) heightCheck(Integer.parseInt(xy[3]));
		} else if (sCheck.charAt(0) == '4'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // stairs down
			MP.mSelectSetYesNo("STAIRS", "dungeon");
			MP.messageLineSet(0, "none");
			MP.set("message", Gm.DEFAULT_MESAGE.get("STAIRS_DOWN"));
			String[] xy = sCheck.split(",");
			NextFloor = (byte) (Dfloor - Integer.parseInt(xy[1]));
			NextX = (byte) widthCheck(Integer.parseInt(xy[2]));
			NextY = (byte) heightCheck(Integer.parseInt(xy[3]));
		} else if (sCheck.charAt(0) == '3'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // elevator
			String[] enterFloor = sCheck.split("<>");
			String[] list = new String[enterFloor.length - 1];
			int pt = 0;
			int ww = list.length;
			for (int k = 0; k < ww; k++) {
				StringBuffer flValue = new StringBuffer("");
				// Each entry after the first "<>" begins with a floor index, clamped to 0..fMax.
				// The entry matching the current floor is preselected.
				int rival = Integer.parseInt(enterFloor[k + 1].split(",")[0]);
				int fMax = FloorMinMax[1] - FloorMinMax[0];
				if (FloorMinMax[1] > 0 && FloorMinMax[0] < 0) {
					fMax -= 1;
				}
				if (rival < 0) {
					rival = 0;
				} else if (rival > fMax) {
					rival = fMax;
				}
				if (rival == Dfloor) {
					pt = k;
				}
				// Converts an index to a displayed level, skipping 0 when the dungeon spans it.
				// With min -3, index 2 → " B1" and index 3 → "  1". Labels are padded to three
				// characters.
				int row = rival + FloorMinMax[0];
				if (FloorMinMax[0] < 0 && row >= 0) {
					row = row + 1;
				}

				if (row < -9) {
					flValue.append("B");
					row = row * -1;
				} else if (row < 0) {
					flValue.append(" B");
					row = row * -1;
				} else if (row < 10) {
					flValue.append("  ");
				} else {
					flValue.append(" ");
				}
				flValue.append(String.valueOf(row));
				list[k] = flValue.toString();
			}
			MP.mSelectSet("ELEVATOR", "dungeon", list, pt);
			MP.messageLineSet(0, "none");
			MP.set("message", Gm.DEFAULT_MESAGE.get("ELEVATOR"));
		} else if (sCheck.equals("a") || sCheck.equals("mid-air")) { // Rock or mid-air
			if (sCheck.equals("a")) {
				MP.set("aLine", Gm.DEFAULT_MESAGE.get("IN_ROCK"));
			} else {
				MP.set("text", Gm.DEFAULT_MESAGE.get("FAL_GROUND")
						+ "<>center<>5<>-1");
			}
			int w = Gm.PARTY[Pt].getMemberNum();
			for (int k = 0; k < w; k++) {
				// Rock or mid-air kills every member regardless of state.
				Gm.PC[Gm.PARTY[Pt].getMember(k)].hpPlus(-99999);
			}
			NextFloor = Dfloor;
			NextX = Dx;
			NextY = Dy;
			Gm.EH.setFlag("chute", true);
			Gm.EH.setFlag("keyNot", true);
			Annihilate = true;
		} else if (sCheck.equals("R")) { // Return device
			Annihilate = false;
			returnGround();
			// Return device leaves immediately, with no view update or encounter.
			return;
		} else if (sCheck.charAt(0) == 'S'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // Spell seal
			String spEffect;
			String spMessage;
			String spMessageAlign;
			if (sCheck.indexOf("<>") > -1) {
				String[] spTemp = sCheck.split("<>");
				spEffect = spTemp[0];
				spMessage = spTemp[1];
				spMessageAlign = spTemp[2];
			} else {
				spEffect = sCheck;
				spMessage = "";
				spMessageAlign = "";
			}
			Gm.PARTY[Pt].spellEffectClear();
			Gm.PARTY[Pt].setValue("vision", 0);
			if (Light[Dfloor]) {
				Gm.PARTY[Pt].setValue("vision", -1002);
			}
			int w = Gm.PARTY[Pt].getMemberNum();
			// "S,lv[<>message<>align]": every member gets the seal level, whatever their state.
			int sLv = Integer.parseInt(spEffect.split(",")[1]);
			for (int k = 0; k < w; k++) {
				int pcNumber = Gm.PARTY[Pt].getMember(k);
				Gm.PC[pcNumber].setValueBoolean("sealSpell", true);
				Gm.PC[pcNumber].setValue("sealSpellInt", sLv);
			}
			Gm.PARTY[Pt].check();
			if (!MP.getValueStr("partyStatus").equals("")) {
				Gm.PARTY[Pt].statusSet();
			}
			if (!spMessage.equals("") && !spMessage.equals("none")) {
				MP.messageLineSet(0, "none");
				MP.setValueStr("messageAlign", spMessageAlign);
				MP.set("throughMessage", spMessage);
			}			
		}else if (sCheck.charAt(0) == 'E'
				&& (press.startsWith("advance") || press.equals("none"))
				&& !Annihilate) { // Event
			String[] eAry = sCheck.split("<>");
			boolean flag = false;
			int ww = eAry.length;
			// condition and event definition alternate from index 2
			for (int k = 2; k < ww; k += 2) {
				if (Gm.conditionCheck(eAry[k], Pt)) {
					if (!eAry[k + 1].equals("none")) {
						EventAry = eAry[k + 1].split("<->");
						flag = true;
					}
					break;
				}
			}
			if (flag == false) {
				viewSet();
				MP.repaint();
				return;
			} else {
				EventFlag = true;
				if (MP.getValueStr("partyStatus").equals("")) {
					ViewStatus = false;
				} else {
					ViewStatus = true;
				}
				// The first part of the event is "message<*>align"; with no message the action
				// runs at once.
				String[] eventAry = EventAry[0].split("<\\*>");
				if (!eventAry[0].equals("") && !eventAry[0].equals("none")) {
					MP.messageLineSet(0, "none");
					MP.setValueStr("messageAlign", eventAry[1]);
					MP.set("message", eventAry[0]);
				} else {
					eventAction();
				}
				viewSet();
				MP.repaint();
				return;
			}
		}
		// Annihilation is deferred while a chute is pending.
		if (Annihilate && !Gm.EH.getFlag("chute")) {
			annihilateProcessing();
		} else {
			if (notEvent == 0) {
				viewSet();
				// No encounter is rolled after off-limits, back checks or chutes, or when moving
				// onto stairs, elevator, message or seal squares.
				if (offLimitsCheck
						|| Gm.EH.getFlag("backCheck")
						|| Gm.EH.getFlag("chute")
						|| ((sCheck.charAt(0) == '2'
								|| sCheck.charAt(0) == '3'
								|| sCheck.charAt(0) == '4'
								|| sCheck.charAt(0) == '7' || sCheck.charAt(0) == 'S') && (press
								.startsWith("advance") || press.equals("none")))) {
					MP.repaint();
				} else {
					if (!encounterCheck()) {
						MP.repaint();
					}
				}
			}
		}
	}

	// Event determines the condition depending on the event division and
	// executes the effect preformed
	public void eventAction() {
		MainPanel MP = Gm.FRAME.MP;
		// EventAry[1] is "type<*>message<*>align"; type "1" asks yes/no, and a "none" message uses
		// the default search prompt.
		String[] eventDetail = EventAry[1].split("<\\*>");
		if (eventDetail[0].equals("1")) { // YesNo
			String message0 = eventDetail[1].equals("none") ? Gm.DEFAULT_MESAGE
					.get("WILL_YOU_SEARCH") : eventDetail[1];
			message0 = MP.strAlignFit(message0, eventDetail[2], 39);
			MP.set("text", message0 + "<>center<>1<>-1");
			String[] s = message0.split("<br>");
			String[] select = new String[2];
			select[0] = Gm.DEFAULT_MESAGE.get("YES");
			select[1] = Gm.DEFAULT_MESAGE.get("NO");
			// The choice rows are placed below the message lines, 3 + line count.
			MP.selectSet("dungeon", select, 0, 0, 3 + s.length, 0, "200");
			MP.set("select", "eventSelect");
			MP.repaint();
		} else {
			eventAction2(true);
		}
	}

}
