package classFile;

/**
 * Grids are indexed [floor][x][y], with north toward larger y and east toward larger x. A cell
 * stores only its west and south walls. So the east wall of (x, y) is WestWall[x + 1][y] and its
 * north wall is SouthWall[x][y + 1].
 */
public class DungeonMode {
    private String[][][] WestWall;
    private String[][][] SouthWall;
    private String[][][] Space;
    private byte Dfloor;

//  return 4 by 8 array for view wall set   
    private String[] viewWallSet(int x, int y, int facing) {
        // Result layout, the same for every facing. 0-4 cover the party's own cell, 5-9 one cell
        // ahead, 10-18 two cells ahead and 19-27 three cells ahead. 28-31 hold the outer walls one
        // cell ahead.
        String[] view = new String[32];
        // Only offset coordinates pass through widthCheck or heightCheck. The bare x and y, and
        // Dfloor, index the arrays directly, so they must already be valid indices or the lookup
        // throws.
        partyLocation();
        // Facing runs 0 north, 1 east, 2 south, 3 west. Any other value matches no branch and
        // returns all 32 entries as null.
        if (facing == 0) {
//      facing north           
            view[0] = SouthWall[Dfloor][x][heightCheck(y + 1)];//group 1 facing same
            view[1] = WestWall[Dfloor][x][y];//facing left wall
            view[2] = WestWall[Dfloor][widthCheck(x + 1)][y];//facing right wall
            view[3] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];//left side
            view[4] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];//right side

            view[5] = SouthWall[Dfloor][x][heightCheck(y + 2)];//group 2 facing same
            view[6] = WestWall[Dfloor][x][heightCheck(y + 1)];//facing left wall
            view[7] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];//facing right wall
            view[8] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];//left side
            view[9] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];//right side

            // Groups 3 and 4 add the outer lanes. First come the four side walls, ordered from the
            // party's far left to far right. Then come the front walls of the four neighbouring
            // cells in the same order.
            view[10] = SouthWall[Dfloor][x][heightCheck(y + 3)];//group 3 facing same
            view[11] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            view[12] = WestWall[Dfloor][x][heightCheck(y + 2)];
            view[13] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            view[14] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[15] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 3)];
            view[16] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            view[17] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            view[18] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];

            view[19] = SouthWall[Dfloor][x][heightCheck(y + 4)];//group 4 facing same
            view[20] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            view[21] = WestWall[Dfloor][x][heightCheck(y + 3)];
            view[22] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            view[23] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            view[24] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 4)];
            view[25] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 4)];
            view[26] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 4)];
            view[27] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 4)];
            
            // Entries 28-31 are the far-left and far-right side walls one cell ahead, then the
            // far-left and far-right front walls at that depth. Each pair is ordered left before
            // right.
            view[28] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            view[29] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            view[30] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            view[31] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
//      facing east
        } else if (facing == 1) {
            // Facing east, the party's left is north, so the left wall is the north wall
            // SouthWall[x][y + 1]. The right wall is the cell's own south wall.
            view[0] = WestWall[Dfloor][widthCheck(x + 1)][y];//group 1 facing a wall
            view[1] = SouthWall[Dfloor][x][heightCheck(y + 1)];//left wall
            view[2] = SouthWall[Dfloor][x][y];//right side
            view[3] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];//left side
            view[4] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];//right side

            view[5] = WestWall[Dfloor][widthCheck(x + 2)][y];//group 2 facing a back wall
            view[6] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];//left wall
            view[7] = SouthWall[Dfloor][widthCheck(x + 1)][y];//right side
            view[8] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];//left side
            view[9] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];//right side

            view[10] = WestWall[Dfloor][widthCheck(x + 3)][y];//group 3 facing a back wall
            view[11] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[12] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            view[13] = SouthWall[Dfloor][widthCheck(x + 2)][y];
            view[14] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[15] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            view[16] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            view[17] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            view[18] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 2)];

            view[19] = WestWall[Dfloor][widthCheck(x + 4)][y];//group 4 facing a back wall
            view[20] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            view[21] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            view[22] = SouthWall[Dfloor][widthCheck(x + 3)][y];
            view[23] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            view[24] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y + 2)];
            view[25] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y + 1)];
            view[26] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y - 1)];
            view[27] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y - 2)];
            
            view[28] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            view[29] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            view[30] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[31] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
//          facing south
        } else if (facing == 2) {
            // Facing south, the wall ahead is the cell's own south wall and the party's left is
            // east. That is why the left wall is WestWall[x + 1] and the right wall is
            // WestWall[x].
            view[0] = SouthWall[Dfloor][x][y];//group 1 facing same way
            view[1] = WestWall[Dfloor][widthCheck(x + 1)][y];//facing east wall
            view[2] = WestWall[Dfloor][x][y];//facing west wall
            view[3] = SouthWall[Dfloor][widthCheck(x + 1)][y];//facing east side
            view[4] = SouthWall[Dfloor][widthCheck(x - 1)][y];//facing west side

            view[5] = SouthWall[Dfloor][x][heightCheck(y - 1)];//group 2 facing same way
            view[6] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];//facing east wall
            view[7] = WestWall[Dfloor][x][heightCheck(y - 1)];//facing west wall
            view[8] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];//facing east side
            view[9] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];//facing west side

            view[10] = SouthWall[Dfloor][x][heightCheck(y - 2)];//group 3 facing same way
            // Left-to-right order here runs from larger x to smaller x, because the party's left
            // is east.
            view[11] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            view[12] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            view[13] = WestWall[Dfloor][x][heightCheck(y - 2)];
            view[14] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            view[15] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            view[16] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            view[17] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            view[18] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];

            view[19] = SouthWall[Dfloor][x][heightCheck(y - 3)];//group 4 facing same way
            view[20] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            view[21] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            view[22] = WestWall[Dfloor][x][heightCheck(y - 3)];
            view[23] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            view[24] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            view[25] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            view[26] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            view[27] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 3)];
            
            view[28] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[29] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            view[30] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[31] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
//          facing west
        } else if(facing == 3){
            // Facing west, the wall ahead is the cell's own west wall and the party's left is
            // south. So the left side uses y - 1 and the right side y + 1.
            view[0] = WestWall[Dfloor][x][y];//group 1 facing same way
            view[1] = SouthWall[Dfloor][x][y];
            view[2] = SouthWall[Dfloor][x][heightCheck(y+1)];
            view[3] = WestWall[Dfloor][x][heightCheck(y-1)];
            view[4] = WestWall[Dfloor][x][heightCheck(y+1)];

            view[5] = WestWall[Dfloor][widthCheck(x-1)][y];//group 2 facing same way
            view[6] = SouthWall[Dfloor][widthCheck(x-1)][y];
            view[7] = SouthWall[Dfloor][widthCheck(x-1)][heightCheck(y+1)];
            view[8] = WestWall[Dfloor][widthCheck(x-1)][heightCheck(y-1)];
            view[9] = WestWall[Dfloor][widthCheck(x-1)][heightCheck(y+1)];

            view[10] = WestWall[Dfloor][widthCheck(x-2)][y];//group 3 facing same way
            // Left-to-right order here runs from smaller y to larger y, because the party's left
            // is south.
            view[11] = SouthWall[Dfloor][widthCheck(x-2)][heightCheck(y-1)];
            view[12] = SouthWall[Dfloor][widthCheck(x-2)][y];
            view[13] = SouthWall[Dfloor][widthCheck(x-2)][heightCheck(y+1)];
            view[14] = SouthWall[Dfloor][widthCheck(x-2)][heightCheck(y+2)];
            view[15] = WestWall[Dfloor][widthCheck(x-2)][heightCheck(y-2)];
            view[16] = WestWall[Dfloor][widthCheck(x-2)][heightCheck(y-1)];
            view[17] = WestWall[Dfloor][widthCheck(x-2)][heightCheck(y+1)];
            view[18] = WestWall[Dfloor][widthCheck(x-2)][heightCheck(y+2)];

            view[19] = WestWall[Dfloor][widthCheck(x-3)][y];//group 4 facing same way
            view[20] = SouthWall[Dfloor][widthCheck(x-3)][heightCheck(y-1)];
            view[21] = SouthWall[Dfloor][widthCheck(x-3)][y];
            view[22] = SouthWall[Dfloor][widthCheck(x-3)][heightCheck(y+1)];
            view[23] = SouthWall[Dfloor][widthCheck(x-3)][heightCheck(y+2)];
            view[24] = WestWall[Dfloor][widthCheck(x-3)][heightCheck(y-2)];
            view[25] = WestWall[Dfloor][widthCheck(x-3)][heightCheck(y-1)];
            view[26] = WestWall[Dfloor][widthCheck(x-3)][heightCheck(y+1)];
            view[27] = WestWall[Dfloor][widthCheck(x-3)][heightCheck(y+2)];
            
            view[28] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y-1)];
            view[29] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y+2)];
            view[30] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y-2)];
            view[31] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y+2)];
        }
        return view;
    }

//  return 20 entries for view space set
    private String[] viewSpaceSet(int x, int y, int facing) {
        // Result layout, the same for every facing. 0 is the party's cell, 1 and 2 are the cells
        // to its left and right, and 3-5 are the left, centre and right cells one ahead. 6-10 are
        // five cells two ahead and 11-15 five cells three ahead, each row ordered from far left to
        // far right. 16-17 are the far-left and far-right cells beside the party, and 18-19 the
        // same one cell ahead.
        String[] view = new String[20];

        partyLocation();
        // A facing outside 0 to 3 returns all 20 entries as null.
        if (facing == 0) {
//      facing north
            view[0] = Space[Dfloor][x][heightCheck(y)];
            view[1] = Space[Dfloor][widthCheck(x - 1)][y];
            view[2] = Space[Dfloor][widthCheck(x + 1)][y];
            view[3] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            view[4] = Space[Dfloor][x][heightCheck(y + 1)];
            view[5] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            view[6] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            view[7] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            view[8] = Space[Dfloor][x][heightCheck(y + 2)];
            view[9] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            view[10] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[11] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 3)];
            view[12] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            view[13] = Space[Dfloor][x][heightCheck(y + 3)];
            view[14] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            view[15] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            view[16] = Space[Dfloor][widthCheck(x - 2)][y];
            view[17] = Space[Dfloor][widthCheck(x + 2)][y];
            view[18] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            view[19] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
//      facing east
        } else if (facing == 1) {
            view[0] = Space[Dfloor][x][y];

            // Facing east, left is north, so index 1 is y + 1 and index 2 is y - 1.
            view[1] = Space[Dfloor][x][heightCheck(y + 1)];
            view[2] = Space[Dfloor][x][heightCheck(y - 1)];
            view[3] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            view[4] = Space[Dfloor][widthCheck(x + 1)][y];
            view[5] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            view[6] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            view[7] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            view[8] = Space[Dfloor][widthCheck(x + 2)][y];
            view[9] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[10] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            view[11] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            view[12] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            view[13] = Space[Dfloor][widthCheck(x + 3)][y];
            view[14] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            view[15] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y - 2)];
            view[16] = Space[Dfloor][x][heightCheck(y + 2)];
            view[17] = Space[Dfloor][x][heightCheck(y - 2)];
            view[18] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            view[19] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];

//      facing south
        } else if (facing == 2) {
            view[0] = Space[Dfloor][x][y];
            // Facing south, left is east, so index 1 is x + 1 and each row runs from larger x to
            // smaller x.
            view[1] = Space[Dfloor][widthCheck(x + 1)][y];
            view[2] = Space[Dfloor][widthCheck(x - 1)][y];
            view[3] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            view[4] = Space[Dfloor][x][heightCheck(y - 1)];
            view[5] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            view[6] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            view[7] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            view[8] = Space[Dfloor][x][heightCheck(y - 2)];
            view[9] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            view[10] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            view[11] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            view[12] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            view[13] = Space[Dfloor][x][heightCheck(y - 3)];
            view[14] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            view[15] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 3)];
            view[16] = Space[Dfloor][widthCheck(x + 2)][y];
            view[17] = Space[Dfloor][widthCheck(x - 2)][y];
            view[18] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            view[19] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
//      facing west
        } else if (facing == 3) {

            view[0] = Space[Dfloor][x][y];
            // Facing west, left is south, so index 1 is y - 1 and each row runs from smaller y to
            // larger y.
            view[1] = Space[Dfloor][x][heightCheck(y - 1)];
            view[2] = Space[Dfloor][x][heightCheck(y + 1)];
            view[3] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            view[4] = Space[Dfloor][widthCheck(x - 1)][y];
            view[5] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            view[6] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            view[7] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
            view[8] = Space[Dfloor][widthCheck(x - 2)][y];
            view[9] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            view[10] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            view[11] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y - 2)];
            view[12] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y - 1)];
            view[13] = Space[Dfloor][widthCheck(x - 3)][y];
            view[14] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y + 1)];
            view[15] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y + 2)];
            view[16] = Space[Dfloor][x][heightCheck(y - 2)];
            view[17] = Space[Dfloor][x][heightCheck(y + 2)];
            view[18] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            view[19] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
        }

        return view;
    }

}
