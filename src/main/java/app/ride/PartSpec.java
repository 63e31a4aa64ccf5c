package app.ride;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamIO;

/**
 * Slot and price start at -1 when not given, and the constructor always leaves slot at -1.
 */
public final class PartSpec {
   public int id = -1;
   public int tier;
   public int category;
   public int slot = -1;
   public int price = -1;
   public String label = "";
   public int[] bonuses;

   public PartSpec() {
   }

   public PartSpec(int id, int tier, int category, int price, String label, int[] bonuses) {
      this.id = id;
      this.tier = tier;
      this.category = category;
      this.slot = -1;
      this.price = price;
      this.label = label;
      // bonuses is copied, so later changes to the caller's array do not reach this object. Null
      // stays null.
      this.bonuses = null;
      if(bonuses != null) {
         this.bonuses = new int[bonuses.length];
         System.arraycopy(bonuses, 0, this.bonuses, 0, this.bonuses.length);
      }

   }

   /**
    * Field order must match writeTo.
    */
   public final void readFrom(InputStream in) {
      this.id = StreamIO.readInt(in);
      this.tier = StreamIO.readInt(in);
      this.category = StreamIO.readInt(in);
      this.slot = StreamIO.readInt(in);
      this.price = StreamIO.readInt(in);
      this.label = StreamIO.readString(in);
      this.bonuses = new int[StreamIO.readInt(in)];

      for(int index = 0; index < this.bonuses.length; ++index) {
         this.bonuses[index] = StreamIO.readInt(in);
      }

   }

   public final void writeTo(OutputStream out) throws IOException {
      StreamIO.writeInt(out, this.id);
      StreamIO.writeInt(out, this.tier);
      StreamIO.writeInt(out, this.category);
      StreamIO.writeInt(out, this.slot);
      StreamIO.writeInt(out, this.price);
      // A null label is written as empty and null bonuses as a count of 0, so both read back empty
      // rather than null.
      StreamIO.writeString(out, this.label == null?"":this.label);
      if(this.bonuses == null) {
         StreamIO.writeInt(out, 0);
      } else {
         StreamIO.writeInt(out, this.bonuses.length);

         for(int index = 0; index < this.bonuses.length; ++index) {
            StreamIO.writeInt(out, this.bonuses[index]);
         }
      }

   }
}
