package app.ride;

import ralrarex.android.geom.Vector3;

public final class Wheel extends Component {
   public Vector3 hub = new Vector3();
   public Vector3 rim = new Vector3();
   public Vector3 tread;
   public int angle;
   public float radius;
   public int level;
   public int radiusIndex;
   public float spin;
   public float load;
   final RouteMap screen;
   public int maxSpeed = 85;
   public int minSpeed = 10;
   public int grip = 85;

   public Wheel(RouteMap map) {
      super(map);
      this.screen = map;
   }

   @Override
   public final int getType() {
      return 1;
   }

   /**
    * True when angle is negative, or when angle is zero or more and the orientation is flipped.
    * Example: angle -5 unflipped gives true.
    */
   public final boolean isEnabled() {
      boolean nonNegative = this.angle >= 0;
      if(this.screen.engine.orientation.isFlipped()) {
         nonNegative = !nonNegative;
      }

      return !nonNegative;
   }
}
