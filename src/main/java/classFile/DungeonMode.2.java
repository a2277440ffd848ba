package classFile;

public class DungeonMode {
	private GameMode Gm;
	
	private byte DungeonNumber;
	private boolean[][][] SecretDoor;
	
	private String FrontWall = "0";
	private String LeftWall = "0";
	private String RightWall = "0";
	private String FrontSpace = "0";
	private String LeftSpace = "0";
	private String RightSpace = "0";
	
	private byte Dfloor;
	private byte Dx;
	private byte Dy;
	private byte Ddirection;
	private int Dvision;
	
	/**
	 * 벽 표시 값, viewSet 에서 설정 후 panel.wallSet 으로 전달
	 */
	private byte[] MpWall = new byte[28];
	
	/**
	 * 바닥 표시 값, viewSet 에서 설정 후 panel.spaceSet 으로 전달
	 */
	private byte[] MpSpace = new byte[16];

	public void viewSet(){
		MainPanel panel = Gm.FRAME.MP;
		String[] tmpWallSet = new String[32];
		String[] tmpWallCheck = new String[20];
		String[] tmpSpaceSet = new String[32];
		String[] tmpSpaceCheck = new String[20];
		
		partyLocation();
		
		pointCheck("none");
		
		String[] wallSet = viewWallSet(Dx, Dy, Ddirection);
		String[] spaceSet = viewSpaceSet(Dx, Dy, Ddirection);
		
		// These are taken before the warp copy. FrontSpace keeps the warp cell itself, even though
		// spaceSet[4] is replaced below.
		FrontWall = wallSet[0];
		LeftWall = wallSet[1];
		RightWall = wallSet[2];
		FrontSpace = spaceSet[4];
		LeftSpace = spaceSet[1];
		RightSpace = spaceSet[2];
		
		int[] point = new int[2];
		
		// 앞쪽에 워프가 있으면 워프 도착 지점에서 본 시야로 이어서 채운다
		if (!spaceSet[0].equals("1") && wallSet[0].equals("0") && spaceSet[4].charAt(0) == 'W') {
			point = warpPoint(spaceSet[4]);
			String[] tmpWall = viewWallSet(point[0], point[1], Ddirection);
			String[] tmpSpace = viewSpaceSet(point[0], point[1], Ddirection);
			
			wallSet[5] = tmpWall[0];
			wallSet[6] = tmpWall[1];
			wallSet[7] = tmpWall[2];
			wallSet[8] = tmpWall[3];
			wallSet[9] = tmpWall[4];
			wallSet[10] = tmpWall[5];
			// viewWallSet returns 32 entries. Entries 28 to 31 are only read here, to fill the
			// inner slots of the view after the warp.
			wallSet[11] = tmpWall[28];
			wallSet[12] = tmpWall[6];
			wallSet[13] = tmpWall[7];
			wallSet[14] = tmpWall[29];
			wallSet[15] = tmpWall[30];
			wallSet[16] = tmpWall[8];
			wallSet[17] = tmpWall[9];
			wallSet[18] = tmpWall[31];
			wallSet[19] = tmpWall[10];
			wallSet[20] = tmpWall[11];
			wallSet[21] = tmpWall[12];
			wallSet[22] = tmpWall[13];
			wallSet[23] = tmpWall[14];
			wallSet[24] = tmpWall[15];
			wallSet[25] = tmpWall[16];
			wallSet[26] = tmpWall[17];
			wallSet[27] = tmpWall[18];
			spaceSet[3] = tmpSpace[1];
			spaceSet[4] = tmpSpace[0];
			spaceSet[5] = tmpSpace[2];
			spaceSet[6] = tmpSpace[18];
			spaceSet[7] = tmpSpace[3];
			spaceSet[8] = tmpSpace[4];
			spaceSet[9] = tmpSpace[5];
			spaceSet[10] = tmpSpace[19];
			spaceSet[11] = tmpSpace[6];
			spaceSet[12] = tmpSpace[7];
			spaceSet[13] = tmpSpace[8];
			spaceSet[14] = tmpSpace[9];
			spaceSet[15] = tmpSpace[10];
		}else if (!spaceSet[4].equals("1") && wallSet[5].equals("0") && spaceSet[8].charAt(0) == 'W') {
			point = warpPoint(spaceSet[8]);
			String[] tmpWall = viewWallSet(point[0], point[1], Ddirection);
			String[] tmpSpace = viewSpaceSet(point[0], point[1], Ddirection);
			
			wallSet[10] = tmpWall[0];
			wallSet[12] = tmpWall[1];
			wallSet[13] = tmpWall[2];
			wallSet[16] = tmpWall[3];
			wallSet[17] = tmpWall[4];
			wallSet[19] = tmpWall[5];
			wallSet[20] = tmpWall[28];
			wallSet[21] = tmpWall[6];
			wallSet[22] = tmpWall[7];
			wallSet[23] = tmpWall[29];
			wallSet[24] = tmpWall[30];
			wallSet[25] = tmpWall[8];
			wallSet[26] = tmpWall[9];
			wallSet[27] = tmpWall[31];
			spaceSet[7] = tmpSpace[1];
			spaceSet[8] = tmpSpace[0];
			spaceSet[9] = tmpSpace[2];
			spaceSet[11] = tmpSpace[18];
			spaceSet[12] = tmpSpace[3];
			spaceSet[13] = tmpSpace[4];
			spaceSet[14] = tmpSpace[5];
			spaceSet[15] = tmpSpace[19];
		}else if (!spaceSet[8].equals("1") && wallSet[10].equals("0") && spaceSet[13].charAt(0) == 'W') {
			point = warpPoint(spaceSet[13]);
			String[] tmpWall = viewWallSet(point[0], point[1], Ddirection);
			String[] tmpSpace = viewSpaceSet(point[0], point[1], Ddirection);
			
			wallSet[19] = tmpWall[0];
			wallSet[21] = tmpWall[1];
			wallSet[22] = tmpWall[2];
			wallSet[25] = tmpWall[3];
			wallSet[26] = tmpWall[4];
			spaceSet[11] = tmpSpace[16];
			spaceSet[12] = tmpSpace[1];
			spaceSet[13] = tmpSpace[0];
			spaceSet[14] = tmpSpace[2];
			spaceSet[15] = tmpSpace[17];
		}
		
		// Only the first 28 entries are drawn, one for each MpWall slot. The last 4 are never
		// mapped.
		for (int i = 0; i < wallSet.length - 4; i++) {
			int k = 0;
			// 진행 방향에 맞춰 4, 5 타입 벽의 방향 값을 회전
			if (wallSet[i].charAt(0) == '4') {
				k = Integer.parseInt(wallSet[i].split(",")[1]);
				if (k==0) {
					if (Ddirection == 1) {
						wallSet[i] = "4,3";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "4,2";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "4,1";
					}
				}else if (k==1) {
					if (Ddirection == 1) {
						wallSet[i] = "4,0";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "4,3";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "4,2";
					}
				}else if (k==2) {
					if (Ddirection == 1) {
						wallSet[i] = "4,1";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "4,0";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "4,3";
					}
				}else if (k==3) {
					if (Ddirection == 1) {
						wallSet[i] = "4,2";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "4,1";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "4,0";
					}
				}
			}
			if (wallSet[i].charAt(0) == '5') {
				k = Integer.parseInt(wallSet[i].split(",")[1]);
				if (k==0) {
					if (Ddirection == 1) {
						wallSet[i] = "5,3";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "5,2";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "5,1";
					}
				}else if (k==1) {
					if (Ddirection == 1) {
						wallSet[i] = "5,0";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "5,3";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "5,2";
					}
				}else if (k==2) {
					if (Ddirection == 1) {
						wallSet[i] = "5,1";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "5,0";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "5,3";
					}
				}else if (k==3) {
					if (Ddirection == 1) {
						wallSet[i] = "5,2";
					}
					else if (Ddirection == 2) {
						wallSet[i] = "5,1";
					}
					else if (Ddirection == 3) {
						wallSet[i] = "5,0";
					}
				}
			}
			
			if (wallSet[i].equals("1")) {
				MpWall[i] = 1;
			}else if (wallSet[i].equals("2") || wallSet[i].charAt(0) == '6'){
				MpWall[i] = 2;
			}else if(wallSet[i].charAt(0) == '3') {
				String[] string = wallSet[i].split(",");
				k = Integer.parseInt(string[1]);
				// 파티의 secretDoor 능력치로 보정
				int activeParty = Gm.getActiveParty();
				// A negative total after the party bonus is clamped to 0 before it goes to
				// doorsProb.
				k = k + Gm.PARTY[activeParty].getValue("secretDoor");
				if (k < 0)k = 0;
				string[1] = String.valueOf(k);
				// Reset to -1 so that a wall with no third field, or one outside 0..63, falls
				// through to the plain roll below.
				k = -1;
				// The third field indexes SecretDoor for this dungeon and floor, so it must stay
				// within 0..63.
				if (string.length == 3) {
					k = Integer.parseInt(string[2]);
					if (k >= 0 && k <= 63) {
						// Beyond the first three slots this kind of door always shows as a wall,
						// with no roll.
						if (i > 2) {
							MpWall[i] = 1;
						}else if(SecretDoor[DungeonNumber][Dfloor][k]){
							MpWall[i] = 2;
						}else {
							int rate = Gm.PARTY[activeParty].doorsProb(1, string[1]);
							// Only slot 0 prints, so each redraw logs at most one line from this
							// check.
							if (i == 0 && Gm.DEBUG && Gm.FRAME.DebugView)
								System.out.println("secret door find rate: " + rate + "%");
							// The roll runs again on every viewSet call, so an unfound door can
							// show differently from one redraw to the next.
							if (rate >= Gm.dice(1, 100)) {
								MpWall[i] = 4;
							}else {
								MpWall[i] = 1;
							}
						}
					}
					else k = -1;
				}
				if (k == -1) {
					int rate = Gm.PARTY[activeParty].doorsProb(0, string[1]);
					
					if (i == 0 && Gm.DEBUG && Gm.FRAME.DebugView)
						System.out.println("secret door find rate: " + rate + "%");
					if (rate >= Gm.dice(1, 100)) {
						MpWall[i] = 2;
					}else {
						MpWall[i] = 3;
					}
				}
			}else if(wallSet[i].charAt(0) == '4') {
				k = Integer.parseInt(wallSet[i].split(",")[1]);
				if (k == 0) {
					MpWall[i] = 2;
				}else if (k == 2) {
					MpWall[i] = 1;
				}else if (k == 1) {
					// In these slots, k 1 and k 3 swap meanings compared with every other slot.
					if (i == 2 || i == 7 || i == 13 ||
							i == 14 || i == 22 || i == 23) {
						MpWall[i] = 2;
					}else { 
						MpWall[i] = 1;
					}
				}else if (k == 3) {
					if (i == 2 || i == 7 || i == 13 ||
							i == 14 || i == 22 || i == 23) {
						MpWall[i] = 1;
					}else { 
						MpWall[i] = 2;
					}
				}
			}else if(wallSet[i].charAt(0) == '5') {
				k = Integer.parseInt(wallSet[i].split(",")[1]);
				if (k == 0) {
					MpWall[i] = 0;
				}else if (k == 2) {
					MpWall[i] = 1;
				}else if (k == 1) {
					if (i == 2 || i == 7 || i == 13 ||
							i == 14 || i == 22 || i == 23) {
						MpWall[i] = 0;
					}else { 
						MpWall[i] = 1;
					}
				}else if (k == 3) {
					if (i == 2 || i == 7 || i == 13 ||
							i == 14 || i == 22 || i == 23) {
						MpWall[i] = 1;
					}else { 
						MpWall[i] = 0;
					}
				}
			}else {
				MpWall[i] = 0;
			}
		}
		
		// spaceSet has 20 entries, and only the first 16 fill MpSpace.
		for (int i = 0; i < spaceSet.length - 4 ; i++) {
			// With Dvision at 0, every slot above 5 is drawn as 1 no matter what the cell holds.
			if (Dvision == 0 && i > 5) {
				MpSpace[i] = 1;
			}
			else if (spaceSet[i].equals("1") ||
					spaceSet[i].equals("a") ||
					spaceSet[i].equals("mid-air")) {
				MpSpace[i] = 1;
			}
			else if (spaceSet[i].charAt(0) == '2') {
				MpSpace[i] = 5;
			}
			else if (spaceSet[i].charAt(0) == '3') {
				MpSpace[i] = 2;
			}
			else if (spaceSet[i].charAt(0) == '4') {
				MpSpace[i] = 6;
			}
			else if (spaceSet[i].equals("5") ||
					spaceSet[i].charAt(0) == '7' ||
					spaceSet[i].charAt(0) == '9' ||
					spaceSet[i].charAt(0) == 'E' ||
					spaceSet[i].charAt(0) == 'R') {
				MpSpace[i] = 4;
			}
			else if (spaceSet[i].charAt(0) == '6') {
				// A type 6 cell is read as "6,x", so its value must have at least three
				// characters.
				if (spaceSet[i].charAt(2) == '0') {
					MpSpace[i] = 4;
				}
				else {
					MpSpace[i] = 0;
				}
			}
			else {
				MpSpace[i] = 0;
			}
		}
		
		panel.wallSet(MpWall);
		panel.spaceSet(MpSpace);
	}

}
