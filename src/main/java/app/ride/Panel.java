package app.ride;

import ralrarex.android.geom.Vector3;

/**
 * A panel on a RouteMap. A null title means the panel has none.
 */
public final class Panel {
   public float x;
   public float y;
   public float width;
   public Vector3 title;
   public Vector3 divider;
   public Vector3 okButton;
   public Vector3 closeButton;
   public Vector3 hoverView;
   public Vector3 pressView;
   public int alignment;
   public Vector3 icon;
   final RouteMap parent;

   public Panel(RouteMap map) {
      this.parent = map;
   }

   public final boolean hasTitle() {
      return this.title != null;
   }
}
