/*
 * Component of type 0 holding a normal, paired hub and rim edge vectors, a direction index, track
 * width and edge length; owner and map reference the same RouteMap.
 */
package app.ride;

import ralrarex.android.geom.Vector3;

/**
 * directionIndex starts at -1, outside both two-entry edge arrays.
 */
public final class Engine extends Component {
   public Vector3 normal = new Vector3();
   public Vector3[] hubEdge = new Vector3[]{new Vector3(), new Vector3()};
   public Vector3[] rimEdge = new Vector3[]{new Vector3(), new Vector3()};
   final RouteMap map;
   public int directionIndex = -1;
   public int trackWidth;
   public int edgeLength;

   public Engine(RouteMap map) {
      super(map);
      this.map = map;
   }

   @Override
   public final int getType() {
      return 0;
   }
}
