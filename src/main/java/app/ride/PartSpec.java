package app.ride;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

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
      this.id = StreamUtil.readInt(in);
      this.tier = StreamUtil.readInt(in);
      this.category = StreamUtil.readInt(in);
      this.slot = StreamUtil.readInt(in);
      this.price = StreamUtil.readInt(in);
      this.label = StreamUtil.readString(in);
      this.bonuses = new int[StreamUtil.readInt(in)];

      for(int index = 0; index < this.bonuses.length; ++index) {
         this.bonuses[index] = StreamUtil.readInt(in);
      }

   }

   public final void writeTo(OutputStream out) throws IOException {
      StreamUtil.writeInt(out, this.id);
      StreamUtil.writeInt(out, this.tier);
      StreamUtil.writeInt(out, this.category);
      StreamUtil.writeInt(out, this.slot);
      StreamUtil.writeInt(out, this.price);
      // A null label is written as empty and null bonuses as a count of 0, so both read back empty
      // rather than null.
      StreamUtil.writeString(out, this.label == null?"":this.label);
      if(this.bonuses == null) {
         StreamUtil.writeInt(out, 0);
      } else {
         StreamUtil.writeInt(out, this.bonuses.length);

         for(int index = 0; index < this.bonuses.length; ++index) {
            StreamUtil.writeInt(out, this.bonuses[index]);
         }
      }

   }
}
