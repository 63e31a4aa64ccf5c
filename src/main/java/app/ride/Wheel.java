package app.ride;

import ralrarex.android.geom.Vector3;

public final class Wheel extends Component {
   public Vector3 hub = new Vector3();
   public Vector3 rim = new Vector3();
   public Vector3 midDirection;
   public int angle;
   public float arcRadius;
   public int startDirection;
   public int endDirection;
   public float arcX;
   public float arcZ;
   final RouteMap map;
   public int entryPct = 85;
   public int blendPct = 10;
   public int exitPct = 85;

   public Wheel(RouteMap map) {
      super(map);
      this.map = map;
   }

   @Override
   public final int getType() {
      return 1;
   }

   /**
    * True when angle is negative, or when angle is zero or more and the route is mirrored.
    * Example: angle -5 unflipped gives true.
    */
   public final boolean isRimInside() {
      boolean nonNegative = this.angle >= 0;
      if(this.map.isMirrored()) {
         nonNegative = !nonNegative;
      }

      return !nonNegative;
   }
}
