/*
 * Reads a binary track layout into per-tile cell stacks, two boundary polylines and lists of cells
 * whose tile cost is 5 or 6, then turns that data into a drivable route. load must run first.
 * buildRoute then sorts cells into 60x45 pixel buckets, builds alternating Engine straights and
 * Wheel corners from the hub and rim polylines, fits a blended arc to each corner and chains Panel
 * steps with running distances. repositionCell edits both the buckets and one tile stack, so it
 * needs buildRoute to have run. cellsAt maps a screen point to a tile stack, release drops the
 * loaded cells, and buildRoute and repositionCell both finish by calling gameData.race.relayout().
 */
package app.ride;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import app.model.Quest;
import ralrarex.android.collide.GeometryUtils;
import ralrarex.android.geom.MathUtils;
import ralrarex.android.geom.Vector3;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.ui.UiManager;
import widget.GameData;

public final class RouteMap {
    public int baseX;
    public int dimensions[];
    public int waypoints[][];
    /**
     * Read from the layout. It picks the start-point nudge in load, and modes 0 and 1 count as
     * mirrored, which flips every straight's normal in buildRoute.
     */
    public int mode;
    public static final int offsetTable[][] = {
        {
            0, 4, 4, 4
        }, {
            0, 9, 2, 5
        }, {
            0, 6, 8, 10
        }, {
            0, 1, 7, 3
        }
    };
    /**
     * Start point from the layout after the per-mode nudge; buildRoute measures it along the first
     * straight to get totalLength.
     */
    public Vector3 anchor;
    public int viewOffset[];
    /**
     * Two polylines read by load as (x, y) pairs: index 0 is the hub line and index 1 the rim
     * line. buildRoute pairs them point by point and wraps around, so the rim list needs at least
     * as many points as the hub list.
     */
    public int boundaryPoints[][][];
    /**
     * For each of the two lists, entries of four ints, matched by index with cornerWeights entries
     * of two floats; load is the only method here that fills them.
     */
    public int cornerPoints[][][];
    public float cornerWeights[][][];
    /**
     * Indexed [row][col][layer]. An entry is null where the layout gave no layers, except at the
     * four grid corners, which load always fills with a placeholder.
     */
    public Cell tiles[][][] = new Cell[0][][];
    /**
     * 128 slots indexed by tile cost. Only costs 5 and 6 are collected; every other slot holds an
     * empty array.
     */
    public Cell specialCells[][];
    private int tileCoords[] = new int[2];
    /**
     * Shared result of computeSpan as {first column, first row, column count, row count}. Each
     * call overwrites it, so a caller must finish reading it before the next call.
     */
    private int cellSpan[] = new int[4];
    private int scratch[] = new int[2];
    /**
     * True only while load runs; the finally block clears it even when a read fails.
     */
    public boolean loading;
    public boolean ready;
    /**
     * originX, originY, width and height are set by buildRoute and give the pixel area that
     * cellGrid covers.
     */
    public int originX;
    public int originY;
    public int width;
    public int height;
    public boolean built;
    // buckets of 60x45 pixels holding the cells that overlap them
    public Cell cellGrid[][][];
    /**
     * Straights and corners alternate with a straight first, so odd indices hold corners.
     */
    public Component segments[];
    /**
     * One step per segment in segment order, each with startDistance accumulated along the loop.
     */
    public Panel routeSteps[];
    /**
     * Running total while buildRoute builds the steps; afterwards it is the full route length.
     */
    public float distance;
    public int totalLength;
    GameData gameData;
    private UiManager screen;

    /**
     * Appends the cell to every bucket its span covers, growing each bucket array by one copy.
     * There is no duplicate check, so a cell registered twice is listed twice. A cell with no
     * bounds (null span) is left out.
     */
    private void registerCell(Cell cell) {
		int span[] = computeSpan(cell);
		if (span == null) {
			return;
		}
		for (int i = 0; i < span[2]; i++) {
		    for (int j = 0; j < span[3]; j++) {
			int col = span[0] + i;
			int row = span[1] + j;
			if (cellGrid[row][col] == null) {
			    cellGrid[row][col] = (new Cell[] {
				cell
			    });
			} else {
			    Cell grown[] = new Cell[cellGrid[row][col].length + 1];
			    System.arraycopy(cellGrid[row][col], 0, grown, 0,
					      cellGrid[row][col].length);
			    grown[grown.length - 1] = cell;
			    cellGrid[row][col] = grown;
			}
		    }
		}

    }
    /**
     * Returns null for a null cell, or when reading the bounds throws (for example when the tile
     * is null), because the exception is swallowed and bbox stays null.
     */
    private int[] computeSpan(Cell cell)
    {
    	int span[] = null;
        if(cell != null)
        {
            Quest tile = cell.getTile();
            short bbox[] = null;
            try
            {
                bbox = GameData.toShortBounds(tile.findUnit().getBounds(cell.getFlags()));
            }
            catch(Exception exception) { }
            if(bbox != null)
            {
                short bx = bbox[0];
                short by = bbox[1];
                short bw = bbox[2];
                short bh = bbox[3];
                int worldX = bx + cell.getMapX();
                int worldY = by + cell.getMapY();
                int localX = worldX - originX;
                int localY = worldY - originY;
                // The box is offset by the cell's map position and the grid origin, then divided
                // by the bucket size and clamped. Example: originX 0, box x 10, width 100, map x
                // 50 gives local x 60, so columns run from 60/60 = 1 to 159/60 = 2: the span
                // starts at column 1 and covers 2 columns. Positions left of or above the origin
                // clamp to column or row 0, and counts never fall below 1.
                int col0 = GameData.clamp(localX / 60, 0, cellGrid[0].length - 1);
                int row0 = GameData.clamp(localY / 45, 0, cellGrid.length - 1);
                int col1 = GameData.clamp((localX + bw - 1) / 60, 0, cellGrid[0].length - 1);
                int row1 = GameData.clamp((localY + bh - 1) / 45, 0, cellGrid.length - 1);
                cellSpan[0] = col0;
                cellSpan[1] = row0;
                cellSpan[2] = GameData.max((col1 - col0) + 1, 1);
                cellSpan[3] = GameData.max((row1 - row0) + 1, 1);
                span = cellSpan;
            }
        }
    	return span;
    }
    /**
     * Needs load to have filled tiles and boundaryPoints. The corner tiles are read without null
     * checks; load gives each empty grid corner a placeholder, so layer 0 exists at all four
     * corners.
     */
    public final void buildRoute()
    {
    	int lastCol = tiles[0].length - 1;
    	int lastRow = tiles.length - 1;
        int left = tiles[lastRow][0][0].getMapX();
        int right = tiles[0][lastCol][0].getMapX() + 60;
        int top = tiles[0][0][0].getMapY();
        int bottom = tiles[lastRow][lastCol][0].getMapY() + 29;
        originX = left;
        // originY sits 29 pixels above the top-left tile's y, and the right edge lies 60 pixels
        // past the top-right tile's x.
        originY = top - 29;
        width = right - originX;
        height = ((bottom + 29) - originY) - 15;
        built = true;
        // Adding bucket size minus one rounds up, so a partial bucket at the edge still exists.
        // Example: width 130 gives (130 + 59) / 60 = 3 bucket columns.
        cellGrid = new Cell[(height + 45 - 1) / 45][(width + 60 - 1) / 60][];

        for(int row = 0; row < tiles.length; row++)
        {
            for(int col = 0; col < tiles[row].length; col++)
            {
                if(tiles[row][col] == null)
                {
                    continue;
                }
                // Layers are registered bottom up. The cell that ends the stack is registered
                // before the break, and a missing or too-short flagged array also ends the stack.
                for(int layer = 0; layer < tiles[row][col].length; layer++)
                {
                	Cell cell = tiles[row][col][layer];
                    if(cell == null)
                    {
                        continue;
                    }
                    registerCell(cell);
                    Quest tile = cell.getTile();
                    int flags = cell.getFlags();
                    // stop at the first cell whose tile is not flagged for its state
                    boolean endsStack = tile != null && tile.flagged != null && flags >= 0 && tile.flagged.length > flags ? !tile.flagged[flags] : true;
                    if(endsStack)
                    {
                        break;
                    }
                }

            }

        }

        int hubPoints[][] = boundaryPoints[0];
        int rimPoints[][] = boundaryPoints[1];
        Engine straights[] = new Engine[hubPoints.length];
        // Straight n runs from hub point n to hub point n+1 and from rim point n to rim point n+1;
        // the last one wraps to point 0 so the loop closes.
        for(int n = 0; n < hubPoints.length; n++)
        {
            int hubStart[] = hubPoints[n];
            int hubEnd[] = hubPoints[(n + 1) % hubPoints.length];
            int rimStart[] = rimPoints[n];
            int rimEnd[] = rimPoints[(n + 1) % rimPoints.length];
            Engine straight = new Engine(this);
            straight.hubEdge = new Vector3[] {
                new Vector3(hubStart[0], hubStart[1]), new Vector3(hubEnd[0], hubEnd[1])
            };
            straight.rimEdge = new Vector3[] {
                new Vector3(rimStart[0], rimStart[1]), new Vector3(rimEnd[0], rimEnd[1])
            };
            // The half-offsets use integer division, so the midpoint is rounded toward the start
            // point.
            Vector3 mid = new Vector3(hubStart[0] + (hubEnd[0] - hubStart[0]) / 2, hubStart[1] + (hubEnd[1] - hubStart[1]) / 2);
            Vector3 nearest = GeometryUtils.closestPointOnLine(straight.rimEdge[0], straight.rimEdge[1], mid);
            float dx = mid.x - nearest.x;
            float dz = mid.z - nearest.z;
            // trackWidth is the distance from the midpoint of the hub edge to the nearest point on the
            // rim edge.
            straight.trackWidth = (int) (float) Math.sqrt(dz * dz + dx * dx);
            Vector3 dir = new Vector3(straight.hubEdge[1].x - straight.hubEdge[0].x, straight.hubEdge[1].z - straight.hubEdge[0].z);
            // quantize the edge direction into one of eight sectors
            straight.directionIndex = (int) (GeometryUtils.angleOf(dir.x, -dir.z) - 45.0F + 360.0F) % 360;
            // Adding 22 before dividing by 45 rounds to the nearest sector. Example: angle 90
            // becomes 45 after the shift, then (45 + 22) / 45 = 1; angle 44 becomes 359, then 381
            // / 45 = 8, which % 8 wraps to 0.
            straight.directionIndex = (straight.directionIndex + 22) / 45 % 8;
            // The normal is the edge direction turned a quarter turn, then flipped in the mirrored
            // modes 0 and 1 so it faces the same side in every mode.
            straight.normal.set(hubEnd[1] - hubStart[1], 0.0F, -(hubEnd[0] - hubStart[0]));
            straight.normal.normalize();
            if(isMirrored())
            {
                straight.normal.set(-straight.normal.x, -straight.normal.y, -straight.normal.z);
            }
            // Squared lengths are compared, so only the chosen edge needs a square root.
            float hubDx = straight.hubEdge[1].x - straight.hubEdge[0].x;
            float hubDz = straight.hubEdge[1].z - straight.hubEdge[0].z;
            float rimDx = straight.rimEdge[1].x - straight.rimEdge[0].x;
            float rimDz = straight.rimEdge[1].z - straight.rimEdge[0].z;
            // edgeLength is the length of the shorter of the two edges.
            if(hubDx * hubDx + hubDz * hubDz < rimDx * rimDx + rimDz * rimDz)
            {
                straight.edgeLength = (int) (float) Math.sqrt(hubDx * hubDx + hubDz * hubDz);
            } else {
                straight.edgeLength = (int) (float) Math.sqrt(rimDx * rimDx + rimDz * rimDz);
            }
            straights[n] = straight;
        }

        Wheel corners[] = new Wheel[hubPoints.length];
        // Corner n sits at hub point n and rim point n, between straight n-1, which ends there,
        // and straight n, which starts there.
        for(int n = 0; n < hubPoints.length; n++)
        {
            int hubPoint[] = hubPoints[n];
            int rimPoint[] = rimPoints[n];
            Engine before = straights[(n - 1 + straights.length) % straights.length];
            Engine after = straights[n];
            Wheel corner = new Wheel(this);
            corner.startDirection = before.directionIndex;
            corner.endDirection = after.directionIndex;
            corner.angle = corner.endDirection - corner.startDirection;
            // The sector difference is wrapped into -3..4. Example: start 7, end 0 gives -7, then
            // +8 = 1; start 4, end 0 gives -4, which becomes 4, so a half turn always counts as
            // +4.
            if(corner.angle <= -4)
            {
                corner.angle += 8;
            } else if(corner.angle > 4)
            {
                corner.angle -= 8;
            }
            corner.hub.set(hubPoint[0], 0.0F, hubPoint[1]);
            corner.rim.set(rimPoint[0], 0.0F, rimPoint[1]);
            corner.midDirection = new Vector3(GameData.directionOffsets[corner.startDirection][0] + GameData.directionOffsets[corner.endDirection][0], GameData.directionOffsets[corner.startDirection][1] + GameData.directionOffsets[corner.endDirection][1]);
            corner.midDirection.normalize();
            corners[n] = corner;
        }

        // Each straight is followed by the corner at its far end, corner n+1. So segments[1] is
        // corner 1, and the last segment is corner 0, where the first straight begins.
        segments = new Component[straights.length + corners.length];
        int pos = 0;
        for(int n = 0; n < straights.length; n++)
        {
            segments[pos++] = straights[n];
            segments[pos++] = corners[(n + 1) % corners.length];
        }

        // Default percentages for every corner. Corners of at most one sector, including 0, get
        // the higher blend of 40.
        for(int n = 0; n < corners.length; n++)
        {
            Wheel corner = corners[n];
            corner.entryPct = 85;
            corner.blendPct = 10;
            corner.exitPct = 85;
            if(MathUtils.abs(corner.angle) <= 1.0F)
            {
                corner.blendPct = 40;
            }
        }

        // Each corner gets a circle whose diameter is the segment between its hub and rim points,
        // stored as {centre x, centre z, radius}; gentle corners double the radius. Later passes
        // use these circles only to judge how close consecutive corners are.
        float circles[][] = new float[corners.length][3];
        for(int n = 0; n < corners.length; n++)
        {
            Wheel corner = corners[n];
            Vector3 from = corner.hub;
            Vector3 to = corner.rim;
            if(corner.isRimInside())
            {
                from = corner.rim;
                to = corner.hub;
            }
            float dx = to.x - from.x;
            float dz = to.z - from.z;
            circles[n][0] = from.x + dx / 2.0F;
            circles[n][1] = from.z + dz / 2.0F;
            circles[n][2] = (float) Math.sqrt(dz * dz + dx * dx) / 2.0F;
            if(MathUtils.abs(corner.angle) <= 1.0F)
            {
                circles[n][2] *= 2.0F;
            }
        }

        // Compares each corner's circle with the next one's using squared distances, and the
        // nearer band wins. Example: radii 20 and 30 give reach 50. Centres 80 apart give 6400,
        // which is not under 2500 but is under 10000, so exitPct becomes 10, or 40 if the next
        // corner is gentle.
        for(int n = 0; n < corners.length; n++)
        {
            Wheel corner = corners[n];
            Wheel next = corners[(n + 1) % corners.length];
            float here[] = circles[n];
            float there[] = circles[(n + 1) % corners.length];
            // An S-bend of +1 followed by -1, or the reverse, gets exitPct 50 and skips the distance
            // checks.
            if(corner.angle == 1 && next.angle == -1 || corner.angle == -1 && next.angle == 1)
            {
                corner.exitPct = 50;
                continue;
            }
            float dx = there[0] - here[0];
            float dz = there[1] - here[1];
            float distSq = dx * dx + dz * dz;
            float reach = here[2] + there[2];
            if(distSq < (reach * 1.0F) * (reach * 1.0F))
            {
                corner.blendPct = 95;
                corner.exitPct = 10;
                if(MathUtils.abs(next.angle) <= 1.0F)
                {
                    corner.exitPct = 40;
                }
                continue;
            }
            if(distSq < (reach * 2.0F) * (reach * 2.0F))
            {
                corner.exitPct = 10;
                if(MathUtils.abs(next.angle) <= 1.0F)
                {
                    corner.exitPct = 40;
                }
                continue;
            }
            if(distSq < (reach * 3.0F) * (reach * 3.0F))
            {
                corner.exitPct = 50;
            }
        }

        // Runs after the proximity pass and overrides it. When this corner's point and the next
        // corner's point, both taken on this corner's side, are less than 70 apart (4900 squared)
        // and the two angles sum to 3 or -3, blend becomes 5 and exit 10.
        for(int n = 0; n < corners.length; n++)
        {
            Wheel corner = corners[n];
            Wheel next = corners[(n + 1) % corners.length];
            Vector3 from = corner.hub;
            Vector3 to = next.hub;
            if(corner.isRimInside())
            {
                from = corner.rim;
                to = next.rim;
            }
            float dx = to.x - from.x;
            float dz = to.z - from.z;
            if(dz * dz + dx * dx < 4900F && MathUtils.abs(corner.angle + next.angle) == 3F)
            {
                corner.blendPct = 5;
                corner.exitPct = 10;
            }
        }

        ((Wheel)segments[1]).entryPct = 70;
        ((Wheel)segments[segments.length - 1]).exitPct = 70;
        // Runs after segments[1] gets entryPct 70 and the last segment gets exitPct 70. For each
        // corner it shifts the incoming and outgoing edges along their normals, intersects them at
        // an apex, cuts that wedge with a line through the pivot, and blends the two circles of
        // the resulting triangle into the arc.
        for(int n = 0; n < segments.length; n++)
        {
            // Type 1 segments are taken as corners, and their neighbours are cast to Engine; this
            // matches the strict alternation built above.
            if(segments[n].getType() != 1)
            {
                continue;
            }
            Engine before = (Engine)segments[(n - 1 + segments.length) % segments.length];
            Wheel corner = (Wheel)segments[n];
            Engine after = (Engine)segments[(n + 1) % segments.length];
            Vector3 beforeEdge[] = before.hubEdge;
            Vector3 afterEdge[] = after.hubEdge;
            Vector3 pivot = corner.hub;
            // On the rim side the shift direction flips through sign -1, and the rim edges and rim
            // point replace the hub ones.
            int sign = 1;
            if(corner.isRimInside())
            {
                beforeEdge = before.rimEdge;
                afterEdge = after.rimEdge;
                pivot = corner.rim;
                sign = -1;
            }
            // entryPct and exitPct are percentages of the neighbouring straight's trackWidth, used to
            // shift the entry and exit lines along their normal vectors. blendPct is the blend
            // percentage between the excircle (0) and the incircle (100).
            int entryPct = corner.entryPct;
            int exitPct = corner.exitPct;
            int blend = corner.blendPct;
            Vector3 entryShift = new Vector3((before.normal.x * sign * before.trackWidth * entryPct) / 100F, (before.normal.z * sign * before.trackWidth * entryPct) / 100F);
            Vector3 exitShift = new Vector3((after.normal.x * sign * after.trackWidth * exitPct) / 100F, (sign * after.normal.z * after.trackWidth * exitPct) / 100F);
            Vector3 entryStart = new Vector3(beforeEdge[0].x + entryShift.x, beforeEdge[0].z + entryShift.z);
            Vector3 exitEnd = new Vector3(afterEdge[1].x + exitShift.x, afterEdge[1].z + exitShift.z);
            // The far points lie 1000 units past the edge ends along each straight's direction
            // offset, forward for the entry line and backward for the exit line, so the two lines
            // are long enough to meet at the apex.
            Vector3 entryFar = new Vector3(beforeEdge[1].x + entryShift.x + GameData.directionOffsets[before.directionIndex][0] * 1000F, beforeEdge[1].z + entryShift.z + GameData.directionOffsets[before.directionIndex][1] * 1000F);
            Vector3 exitFar = new Vector3(afterEdge[0].x + exitShift.x - GameData.directionOffsets[after.directionIndex][0] * 1000F, afterEdge[0].z + exitShift.z - GameData.directionOffsets[after.directionIndex][1] * 1000F);
            Vector3 apex = GeometryUtils.lineIntersection(entryStart, entryFar, exitEnd, exitFar);
            Vector3 bisector = new Vector3();
            // turn maps the signed angle into 0..7. Even turns take direction index startDirection
            // + turn/2; odd turns take the midpoint of that direction offset and the next one.
            // Example: startDirection 2 with angle 2 gives index 3, and angle 1 gives turn 1, the
            // midpoint of offsets 2 and 3.
            int turn = (corner.angle + 8) % 8;
            if(turn % 2 == 0)
            {
                int dirIndex = (turn / 2 + corner.startDirection) % 8;
                bisector.set(GameData.directionOffsets[dirIndex][0], 0.0F, GameData.directionOffsets[dirIndex][1]);
            } else
            {
                int dirIndex = (turn / 2 + corner.startDirection) % 8;
                int nextIndex = (dirIndex + 1) % 8;
                bisector.set(GameData.directionOffsets[dirIndex][0] + (GameData.directionOffsets[nextIndex][0] - GameData.directionOffsets[dirIndex][0]) / 2.0F, 0.0F, (GameData.directionOffsets[nextIndex][1] - GameData.directionOffsets[dirIndex][1]) / 2.0F + GameData.directionOffsets[dirIndex][1]);
            }
            // A 2000-unit line through the pivot along that direction. Its crossings with the
            // entry and exit lines close the triangle with the apex.
            Vector3 lineStart = new Vector3(pivot.x - bisector.x * 1000F, pivot.z - bisector.z * 1000F);
            Vector3 lineEnd = new Vector3(pivot.x + bisector.x * 1000F, pivot.z + bisector.z * 1000F);
            Vector3 entryHit = GeometryUtils.lineIntersection(entryStart, apex, lineStart, lineEnd);
            Vector3 exitHit = GeometryUtils.lineIntersection(apex, exitEnd, lineStart, lineEnd);
            // Both helpers return {x, z, radius}, read by index below.
            float inner[] = GeometryUtils.triangleCenterDefault(entryHit.x, entryHit.z, apex.x, apex.z, exitHit.x, exitHit.z);
            float outer[] = GeometryUtils.triangleExcenter(entryHit.x, entryHit.z, apex.x, apex.z, exitHit.x, exitHit.z, null);
            // Linear blend by percent. Example: outer radius 200, inner radius 50 and blend 10
            // give 200 + (-150 * 10) / 100 = 185.
            corner.arcX = outer[0] + ((inner[0] - outer[0]) * blend) / 100F;
            corner.arcZ = outer[1] + ((inner[1] - outer[1]) * blend) / 100F;
            corner.arcRadius = outer[2] + ((inner[2] - outer[2]) * blend) / 100F;
            // Tight neighbours (exitPct and blend both 10 or less) allow radius 60, exitPct 50 or less
            // allows 120, and sharper corners allow 300. Every corner with |angle| of 1 or less
            // has its limit doubled.
            float limit = 5000F;
            // Example: exitPct 85 with blend 10 and angle 2 gives limit 300; with angle 1 the
            // limit stays 5000 and doubles to 10000.
            int sharpness = Math.abs(corner.angle);
            if(exitPct <= 10 && blend <= 10)
            {
                limit = 60F;
            } else if(exitPct <= 50)
            {
                limit = 120F;
            } else if(sharpness > 1)
            {
                limit = 300F;
            }
            if(sharpness <= 1)
            {
                limit *= 2.0F;
            }
            // shrink the arc until its radius falls below the limit
            if(corner.arcRadius >= limit)
            {
                // Blend rises one percent at a time and stops at 90 even if the radius is still
                // over the limit. The final blend is stored back into blendPct, and the centre is
                // recomputed with it.
                for(; blend < 90 && corner.arcRadius >= limit; blend++)
                {
                    corner.arcRadius = outer[2] + ((inner[2] - outer[2]) * blend) / 100F;
                }

                corner.blendPct = blend;
                corner.arcX = outer[0] + ((inner[0] - outer[0]) * blend) / 100F;
                corner.arcZ = outer[1] + ((inner[1] - outer[1]) * blend) / 100F;
                corner.arcRadius = outer[2] + ((inner[2] - outer[2]) * blend) / 100F;
            }
        }

        // start is a virtual step at the last segment's corner point, heading along that corner's
        // end direction. It only serves as the first step's predecessor and is never added to the
        // list.
        Vector vector = new Vector();
        Wheel lastCorner = (Wheel)segments[segments.length - 1];
        Panel start = new Panel(this);
        if(!lastCorner.isRimInside())
        {
            start.corner = lastCorner.hub;
        } else
        {
            start.corner = lastCorner.rim;
        }
        start.endPoint = start.corner;
        start.heading = new Vector3(GameData.directionOffsets[lastCorner.endDirection][0], GameData.directionOffsets[lastCorner.endDirection][1]);
        distance = 0.0F;
        for(int n = 0; n < segments.length; n++)
        {
            // previous is the last step added, so each straight is measured from the point where
            // the prior step ended.
            Panel previous = vector.size() > 0 ? (Panel)vector.lastElement() : start;
            if(segments[n].getType() == 0)
            {
                Engine straight = (Engine)segments[n];
                Wheel nextCorner = (Wheel)segments[(n + 1) % segments.length];
                Panel step = new Panel(this);
                if(!nextCorner.isRimInside())
                {
                    step.endPoint = nextCorner.hub;
                } else
                {
                    step.endPoint = nextCorner.rim;
                }
                step.heading = new Vector3(GameData.directionOffsets[straight.directionIndex][0] + GameData.directionOffsets[nextCorner.endDirection][0], GameData.directionOffsets[straight.directionIndex][1] + GameData.directionOffsets[nextCorner.endDirection][1]);
                Vector3 from = previous.endPoint;
                Vector3 to = step.endPoint;
                // The length is taken by dotProductAt from the previous end point, that point
                // moved by the straight's direction offset, and the next corner's point.
                step.length = GeometryUtils.dotProductAt(from.x, from.z, from.x + GameData.directionOffsets[straight.directionIndex][0], from.z + GameData.directionOffsets[straight.directionIndex][1], to.x, to.z);
                step.startDistance = distance;
                step.directionIndex = straight.directionIndex;
                vector.addElement(step);
                if(n == 0)
                {
                    // Only the first straight sets totalLength, using the same measure taken
                    // toward anchor and truncated to int.
                    totalLength = (int)GeometryUtils.dotProductAt(from.x, from.z, from.x + GameData.directionOffsets[straight.directionIndex][0], from.z + GameData.directionOffsets[straight.directionIndex][1], anchor.x, anchor.z);
                }
                distance += step.length;
            } else
            {
                Engine before = (Engine)segments[(n - 1 + segments.length) % segments.length];
                Wheel corner = (Wheel)segments[n];
                Engine after = (Engine)segments[(n + 1) % segments.length];
                Panel step = new Panel(this);
                if(!corner.isRimInside())
                {
                    step.corner = corner.hub;
                } else
                {
                    step.corner = corner.rim;
                }
                step.endPoint = step.corner;
                step.heading = new Vector3(GameData.directionOffsets[corner.endDirection][0], GameData.directionOffsets[corner.endDirection][1]);
                if(!corner.isRimInside())
                {
                    // Rim-side corners reverse both normals for the in and out directions, while
                    // inNormal and outNormal always keep the straights' own normals.
                    step.inDirection = before.normal;
                    step.outDirection = after.normal;
                } else
                {
                    step.inDirection = (new Vector3(-before.normal.x, -before.normal.z));
                    step.outDirection = (new Vector3(-after.normal.x, -after.normal.z));
                }
                step.inNormal = before.normal;
                step.outNormal = after.normal;
                step.turnAngle = GeometryUtils.angleBetween(step.inDirection.x, step.inDirection.z, step.outDirection.x, step.outDirection.z);
                // Wraps the angle from angleBetween so values over 180 become negative; for
                // example 270 becomes -90.
                if(step.turnAngle > 180F)
                {
                    step.turnAngle -= 360F;
                }
                step.startDistance = distance;
                // The corner's length is half a circumference, circle[2] times pi, of the circle
                // that triangleCenterDefault gives for the corner point and two points pushed out
                // along each straight's normal by its track width.
                Vector3 entryPoint = new Vector3(step.corner.x + before.normal.x * before.trackWidth, step.corner.z + before.normal.z * before.trackWidth);
                Vector3 exitPoint = new Vector3(step.corner.x + after.normal.x * after.trackWidth, step.corner.z + after.normal.z * after.trackWidth);
                float circle[] = GeometryUtils.triangleCenterDefault(step.corner.x, step.corner.z, entryPoint.x, entryPoint.z, exitPoint.x, exitPoint.z);
                step.length = circle[2] * 3.1415927F;
                vector.addElement(step);
                distance += step.length;
            }
        }

        // Copies the steps into an array in build order, replacing any earlier routeSteps.
        routeSteps = new Panel[vector.size()];
        for(int n = 0; n < routeSteps.length; n++)
        {
            routeSteps[n] = (Panel)vector.elementAt(n);
        }

        gameData.race.relayout();
    }
    /**
     * Needs buildRoute to have run, because computeSpan reads cellGrid, and the cell's row and
     * column must point at a non-null stack. The span is computed from the cell's current tile and
     * flags before anything changes them.
     */
    public final void repositionCell(Cell cell)
    {
        gameData.spawnKnockEffect(cell.getMapX(), cell.getMapY());
        int tileX = cell.getColumn();
        int tileY = cell.getRow();
        int span[] = computeSpan(cell);
        if(span != null)
        {
            for(int i = 0; i < span[2]; i++)
            {
                for(int j = 0; j < span[3]; j++)
                {
                    int col = span[0] + i;
                    int row = span[1] + j;
                    // Only the first occurrence in each bucket is removed; buckets that don't hold
                    // the cell are left as they are.
                    if(cellGrid[row][col] != null)
                    {
                        int idx = -1;
                        for(int slot = 0; slot < cellGrid[row][col].length; slot++)
                        {
                            if(cell != cellGrid[row][col][slot])
                            {
                                continue;
                            }
                            idx = slot;
                            break;
                        }

                        if(idx != -1)
                        {
                            Cell remaining[] = new Cell[cellGrid[row][col].length - 1];
                            int dstPos = 0;
                            for(int k = 0; k < cellGrid[row][col].length; k++)
                            {
                                if(k == idx)
                                {
                                    continue;
                                }
                                remaining[dstPos++] = cellGrid[row][col][k];
                            }

                            cellGrid[row][col] = remaining;
                        }
                    }
                }

            }

        }
        // The cell is taken out of its tile stack. If it was the only layer, it is reset with
        // set(0, 0), registered again with its new bounds and kept as the stack's sole entry;
        // otherwise it stays out of both the stack and the buckets.
        Vector vector = new Vector();
        Cell cells[] = tiles[tileY][tileX];
        for(int k = 0; k < cells.length; k++)
        {
            if(cell != cells[k])
            {
                vector.addElement(cells[k]);
            }
        }

        if(vector.size() == 0)
        {
            cell.set(0, 0);
            registerCell(cell);
            vector.addElement(cell);
        }
        tiles[tileY][tileX] = (new Cell[vector.size()]);
        for(int k = 0; k < vector.size(); k++)
        {
            tiles[tileY][tileX][k] = ((Cell)vector.elementAt(k));
        }

        gameData.race.relayout();
    }

    /**
     * Reads, in order: tile columns and rows, baseX, two dimension bytes, mode, a waypoint count
     * with short pairs, start x and y as ints, two view-offset shorts, two boundary lists, two
     * corner lists, then one entry per tile in row-major order. If a read throws, the exception
     * leaves after the finally block, and the fields keep whatever was set so far.
     */
    public final void load(byte data[])
        throws IOException
    {
        loading = true;
        // Resets GameData before reading, as release does after dropping the cells.
        GameData.reset();
        ByteArrayInputStream stream = null;
        try
        {
	        stream = new ByteArrayInputStream(data);
	        // The & 0xFF reads these as 0..255. The other counts below are signed bytes, so stored
	        // values above 127 come back negative.
	        int tileCols = StreamUtil.readByte(stream) & 0xFF;
	        int tileRows = StreamUtil.readByte(stream) & 0xFF;
	        baseX = StreamUtil.readByte(stream);
	        dimensions = new int[2];
	        dimensions[0] = StreamUtil.readByte(stream);
	        dimensions[1] = StreamUtil.readByte(stream);
	        mode = StreamUtil.readByte(stream);
	        waypoints = new int[StreamUtil.readByte(stream)][2];
	        for(int i = 0; i < waypoints.length; i++)
	        {
	            waypoints[i][0] = StreamUtil.readShort(stream);
	            waypoints[i][1] = StreamUtil.readShort(stream);
	        }
	        int xStart = StreamUtil.readInt(stream);
	        int yStart = StreamUtil.readInt(stream);
	        // Example: mode 2 with a stored start of (100, 200) gives anchor (110, 195). Modes
	        // outside 0..3 leave the start as stored.
	        if(mode == 0)
	        {
	        	xStart -= 10;
	        	yStart += 5;
	        }
	        else if(mode == 1)
	        {
	            xStart -= 10;
	            yStart -= 5;
	        }
	        else if(mode == 2)
	        {
	            xStart += 10;
	            yStart -= 5;
	        }
	        else if(mode == 3)
	        {
	        	xStart += 10;
	        	yStart += 5;
	        }
	        anchor = new Vector3(xStart, yStart);
	        viewOffset = new int[2];
	        viewOffset[0] = StreamUtil.readShort(stream);
	        viewOffset[1] = StreamUtil.readShort(stream);
	        boundaryPoints = new int[2][][];

	        for(int j = 0; j < boundaryPoints.length; j++)
	        {
	            byte count = StreamUtil.readByte(stream);
	            boundaryPoints[j] = new int[count][2];
	            for(int k = 0; k < count; k++)
	            {
	                boundaryPoints[j][k][0] = StreamUtil.readShort(stream);
	                boundaryPoints[j][k][1] = StreamUtil.readShort(stream);
	            }

	        }

	        cornerPoints = new int[2][][];
	        cornerWeights = new float[2][][];


	        // Each entry is four ints followed by two floats, read in that order.
	        for(int k = 0; k < cornerPoints.length; k++)
	        {
	            int count = StreamUtil.readByte(stream);
	            cornerPoints[k] = new int[count][4];
	            cornerWeights[k] = new float[count][2];
	            for(int m = 0; m < count; m++)
	            {
	                for(int q = 0; q < cornerPoints[k][m].length; q++)
	                {
	                    cornerPoints[k][m][q] = StreamUtil.readInt(stream);
	                }

	                for(int q = 0; q < cornerWeights[k][m].length; q++)
	                {
	                    cornerWeights[k][m][q] = StreamUtil.readFloat(stream);
	                }

	            }

	        }

	        Vector byType[] = new Vector[128];
	        tiles = new Cell[tileRows][tileCols][];
	        for(int row = 0; row < tiles.length; row++)
	        {
	            for(int col = 0; col < tiles[row].length; col++)
	            {
	                int count = StreamUtil.readByte(stream);
	                if(count == 0)
	                {
	                    // empty corners still get a placeholder cell
	                    if(row == 0 || row == tiles.length - 1)
	                    {
	                        // These four corners are the cells buildRoute reads without checks.
	                        // The placeholder has layer 0 and tile index 0, and other empty
	                        // entries stay null for buildRoute to skip.
	                        if(col == 0 || col == tiles[0].length - 1)
	                        {
		                        tiles[row][col] = new Cell[1];
		                        tiles[row][col][0] = new Cell(0, col, row);
		                        tiles[row][col][0].setTileIndex(0);
	                        }
	                    }
	                    continue;
	                }
	                tiles[row][col] = new Cell[count];
	                Cell cells[] = tiles[row][col];
	                for(int layer = 0; layer < cells.length; layer++)
	                {
	                    cells[layer] = new Cell(layer, col, row);
	                    int tileIndex = StreamUtil.readByte(stream);
	                    byte flags;
	                    // high bit set means no flags byte follows
	                    if((tileIndex & 0x80) != 0)
	                    {
	                    	// The byte is signed, so a set high bit makes tileIndex negative;
	                    	// masking with 0x7F recovers 0..127.
	                    	tileIndex&=0x7F;
	                    	flags = 0;
	                    }
	                    else
	                    {
	                    	flags = StreamUtil.readByte(stream);
	                    }
	                    if(tileIndex == -1)
	                    {
	                    	tileIndex = 0;
	                    }
	                    cells[layer].set(tileIndex, flags);
	                    // tileIndex indexes gameData.quests directly, so it must fall within that
	                    // array. Only cells whose tile cost is 5 or 6 are collected, grouped by
	                    // cost in read order.
	                    Quest tile = gameData.quests[tileIndex];
	                    if(tile.cost == 6 || tile.cost == 5)
	                    {
	                        if(byType[tile.cost] == null)
	                        {
	                            byType[tile.cost] = new Vector();
	                        }
	                        byType[tile.cost].addElement(cells[layer]);
	                    }
	                }

	            }

	        }

	        specialCells = new Cell[byType.length][];
	        for(int i = 0; i < byType.length; i++)
	        {
	            if(byType[i] == null)
	            {
	                specialCells[i] = new Cell[0];
	            }
	            else
	            {
	                specialCells[i] = new Cell[byType[i].size()];
	                for(int k = 0; k < specialCells[i].length; k++)
	                {
	                    specialCells[i][k] = (Cell)byType[i].elementAt(k);
	                }

	            }
	        }
        }
        finally
        {
	        // Closing in finally releases the stream even when a read throws.
	        if(stream != null)
	        {
	            stream.close();
	        }
	        loading = false;
        }
        loading = true;
        loading = false;
    }

    public final Cell[] cellsAt(float x, float y)
    {
        int px = (int)x;
        int py = (int)y;
        // screen position to isometric tile coordinates
        tileCoords[0] = (py * 30) / 15 + px - 30 + 3000;
        tileCoords[1] = ((py - (px * 15) / 30) + 15) + 1500;
        // The +3000 and +1500 keep the values positive so division truncates like floor, and the
        // -100 removes them again, since 3000/30 and 1500/15 are both 100. Example: point (60, 30)
        // gives 3090 and 1515, then 103 - 100 = 3 halved to column 1, and 101 - 100 = 1 halved to
        // row 0.
        tileCoords[0] = (tileCoords[0] / 30 - 100) / 2;
        tileCoords[1] = (tileCoords[1] / 15 - 100) / 2;
        int col = tileCoords[0];
        int row = tileCoords[1];
        // Returns null both outside the grid and for an in-range tile with no stack. tileCoords is
        // a shared field that each call overwrites.
        return row < 0 || tiles.length <= row || col < 0 || tiles[row].length <= col ? null : tiles[tileCoords[1]][tileCoords[0]];
    }

    public final int tileRowCount()
    {
        return tiles.length;
    }

    /**
     * Clears each cell and nulls every stack and row, then drops specialCells and resets GameData.
     * tiles keeps its outer length with null rows, so tileRowCount still reports the loaded row
     * count, and load must run again before buildRoute or cellsAt.
     */
    public final void release()
    {
        for(int i = 0; i < tiles.length; i++)
        {
            for(int j = 0; j < tiles[i].length; j++)
            {
                if(tiles[i][j] != null)
                {
                    for(int k = 0; k < tiles[i][j].length; k++)
                    {
                        tiles[i][j][k].clear();
                        tiles[i][j][k] = null;
                    }

                    tiles[i][j] = null;
                }
            }

            tiles[i] = null;
        }

        for(int k = 0; k < specialCells.length; k++)
        {
            if(specialCells[k] != null)
            {
                for(int m = 0; m < specialCells[k].length; m++)
                {
                    specialCells[k][m] = null;
                }

                specialCells[k] = null;
            }
        }

        specialCells = null;
        GameData.reset();
    }
    /**
     * True for modes 0 and 1; buildRoute uses it to negate each straight's normal.
     */
    public final boolean isMirrored()
    {
    	return mode==1 || mode == 0;
    }
    /**
     * Starts with ready true and loading false; tiles stays empty until load fills it.
     */
    public RouteMap()
    {
        loading = false;
        ready = true;
        gameData = GameData.getInstance();
        screen = UiManager.getInstance();
    }
}
