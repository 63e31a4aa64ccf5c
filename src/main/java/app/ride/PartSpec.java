package app.ride;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

/**
 * A scheduled event: eventId is posted with label and values once countdown runs out (from hour,
 * when hour is not -1), then posted with delay. Hour and msgParam start at -1 when not given, and
 * the constructor always leaves hour at -1.
 */
public final class PartSpec {
   public int eventId = -1;
   public int delay;
   public int countdown;
   public int hour = -1;
   public int msgParam = -1;
   public String label = "";
   public int[] values;

   public PartSpec() {
   }

   public PartSpec(int eventId, int delay, int countdown, int msgParam, String label, int[] values) {
      this.eventId = eventId;
      this.delay = delay;
      this.countdown = countdown;
      this.hour = -1;
      this.msgParam = msgParam;
      this.label = label;
      // values is copied, so later changes to the caller's array do not reach this object. Null
      // stays null.
      this.values = null;
      if(values != null) {
         this.values = new int[values.length];
         System.arraycopy(values, 0, this.values, 0, this.values.length);
      }

   }

   /**
    * Field order must match writeTo.
    */
   public final void readFrom(InputStream in) {
      this.eventId = StreamUtil.readInt(in);
      this.delay = StreamUtil.readInt(in);
      this.countdown = StreamUtil.readInt(in);
      this.hour = StreamUtil.readInt(in);
      this.msgParam = StreamUtil.readInt(in);
      this.label = StreamUtil.readString(in);
      this.values = new int[StreamUtil.readInt(in)];

      for(int index = 0; index < this.values.length; ++index) {
         this.values[index] = StreamUtil.readInt(in);
      }

   }

   public final void writeTo(OutputStream out) throws IOException {
      StreamUtil.writeInt(out, this.eventId);
      StreamUtil.writeInt(out, this.delay);
      StreamUtil.writeInt(out, this.countdown);
      StreamUtil.writeInt(out, this.hour);
      StreamUtil.writeInt(out, this.msgParam);
      // A null label is written as empty and null values as a count of 0, so both read back empty
      // rather than null.
      StreamUtil.writeString(out, this.label == null?"":this.label);
      if(this.values == null) {
         StreamUtil.writeInt(out, 0);
      } else {
         StreamUtil.writeInt(out, this.values.length);

         for(int index = 0; index < this.values.length; ++index) {
            StreamUtil.writeInt(out, this.values[index]);
         }
      }

   }
}
