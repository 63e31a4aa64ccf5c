/*
 * Car values and services one entity built from a trainee spec. It keeps per-instance stat arrays
 * of 15 entries and a list of fitted part rows. Stat queries add base values, optional mods and
 * part contributions that computeTotals derives from each part's product. Those totals then feed
 * the price, the speed limit and the durability gained from staff work. readFrom and writeTo use
 * one shared field order. All instances share the static GameData and scratch arrays.
 */
package app.ride;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

import ralrarex.android.util.StreamUtil;
import app.model.Product;
import app.model.Trainee;
import widget.GameData;

public final class Car {
   /**
    * Shared by every Car: computeTotals zeroes, refills and returns this very array, so a result
    * is overwritten by the next call on any Car.
    */
   public static int[] tmpStats;
   /**
    * Scratch filled per part by Product.computeInto, then read in computeTotals.
    */
   public static int[] tmpBase;
   /**
    * Scratch filled per part by Product.computeWith, then read in computeTotals.
    */
   public static int[] tmpScale;
   /**
    * Fetched lazily by the constructors, so a Car must be constructed before any static use of it.
    */
   private static GameData gameData;
   public String name;
   public int specIndex;
   public int ownerId;
   public int slotIndex;
   /**
    * Each row has 5 ints: [0] is a product index or -1 for an empty slot, [1] and [2] go to
    * computeInto, and [3] is a percentage applied to the base contribution.
    */
   public int[][] parts;
   /**
    * Stat arrays are indexed by stat index, 15 entries unless readFrom resizes them.
    */
   public int[] statValues;
   public int[] statBonus;
   public int[] statMods;
   /**
    * -1 means unset, and getSpeedLimit returns any other value as is.
    */
   public int cachedValue;
   public int durability;
   public int state;
   public int progress;
   public int rank;
   public int flags;
   public int mode;

   public Car() {
      if(gameData == null) {
         gameData = GameData.getInstance();
      }

      this.name = "car";
      this.specIndex = -1;
      this.slotIndex = 0;
      this.parts = new int[0][];
      this.statValues = new int[15];
      this.statBonus = new int[15];
      this.statMods = new int[15];
      this.cachedValue = -1;
   }

   public Car(int specIndex) {
      this.init(0, specIndex, 0);
   }

   public Car(int ownerId, int specIndex, int slotIndex) {
      this.init(ownerId, specIndex, slotIndex);
   }

   private void init(int ownerId, int specIndex, int slotIndex) {
      if(gameData == null) {
         gameData = GameData.getInstance();
      }

      // specIndex must be a valid index into trainees. The stored specIndex is the trainee's
      // entityId, which getSpec later uses as the index.
      Trainee spec = gameData.trainees[specIndex];
      this.ownerId = ownerId;
      this.name = spec.name;
      this.specIndex = spec.entityId;
      this.slotIndex = slotIndex;
      this.parts = new int[0][];
      this.statValues = new int[15];
      this.statBonus = new int[15];
      this.statMods = new int[15];
      this.rank = 0;
      this.progress = 0;
      this.durability = 0;
      this.cachedValue = -1;
   }

   public final int computePrice() {
      int price = 0;
      // A car in state 1 is priced at 0.
      if(this.state != 1) {
         int value = this.computeStat(14, true, true);

         for(int index = 0; index < this.parts.length; ++index) {
            if(this.parts[index][0] != -1) {
               value += gameData.products[this.parts[index][0]].limit;
            }
         }

         // Higher totals are priced at a lower percentage, rounded down to tens
         byte percent;
         if(value >= 9000) {
            percent = 30;
         } else if(value >= 8000) {
            percent = 35;
         } else if(value >= 7000) {
            percent = 40;
         } else if(value >= 6000) {
            percent = 45;
         } else if(value >= 5000) {
            percent = 50;
         } else if(value >= 4000) {
            percent = 55;
         } else {
            percent = 60;
         }

         // Example: value 6540 gives percent 45, then 6540*45/100 = 2943, /10 = 294, *10 = 2940.
         price = value * percent / 100 / 10 * 10;
      }

      return price;
   }

   public final int getStat(int statIndex) {
      return this.computeStat(statIndex, true, true);
   }

   /**
    * Sums the raw value, the mods if asked and, if asked, every part total mapped to this stat,
    * then clamps the result at 0.
    */
   public final int computeStat(int statIndex, boolean includeParts, boolean includeMods) {
      int value = this.statValues[statIndex];
      if(includeMods) {
         value += this.statMods[statIndex];
      }

      if(includeParts) {
         int[] totals = this.computeTotals();

         for(int index = 0; index < totals.length; ++index) {
            // Product.entries maps each total slot to a stat index, so several slots can feed one
            // stat.
            if(Product.entries[index][0] == statIndex) {
               value += totals[index];
            }
         }

         // Stats 11 to 13 are floored at 1, but only when parts are included.
         if((statIndex == 11 || statIndex == 12 || statIndex == 13) && value <= 0) {
            value = 1;
         }
      }

      return GameData.max(value, 0);
   }

   public final void addProgress(Staff staff, int rate) {
      int skill = staff.getStatValue(8);
      // Skill above each threshold only counts half
      if(skill > 150) {
         skill = (skill - 150) / 2 + 150;
      }

      if(skill > 300) {
         skill = (skill - 300) / 2 + 300;
      }

      // Example: skill 400 becomes (400-150)/2+150 = 275, stays under 300, then 335.
      skill += 60;
      // Integer division truncates twice. With stat 6 at 50 and rate 80: 335*50/100 = 167, then
      // 167*80/100 = 133 progress.
      this.progress += skill * this.computeStat(6, true, true) / 100 * rate / 100;
      if(this.progress >= 1000) {
         // Every full 1000 points repairs one point of durability, and the remainder carries over.
         int gained = this.progress / 1000;
         this.progress %= 1000;
         int maxLevel = this.computeStat(3, true, true);
         int previousLevel = this.durability;
         // Durability is capped at stat 3, and progress past the cap is still used up.
         this.durability = GameData.min(gained + this.durability, maxLevel);
         // The effect fires only when this call is the one that reaches the cap.
         if(previousLevel != this.durability && this.durability == maxLevel) {
            // Shows the effect at the first rider in group 1 whose profile is this car.
            for(int index = 0; index < gameData.riderGroups[1].size(); ++index) {
               Rider rider = (Rider)gameData.riderGroups[1].elementAt(index);
               if(rider.profile == this) {
                  gameData.showEffectAt((int)rider.posX, (int)rider.posY);
                  break;
               }
            }
         }

      }
   }

   /**
    * Reads fields in the exact order writeTo writes them; any change must be made in both.
    */
   public final void readFrom(InputStream in) {
      this.ownerId = StreamUtil.readInt(in);
      this.name = StreamUtil.readString(in);
      this.specIndex = StreamUtil.readInt(in);
      this.slotIndex = StreamUtil.readInt(in);
      this.durability = StreamUtil.readInt(in);
      // The row count comes from one byte, and each row is read as 5 ints.
      this.parts = (int[][])Array.newInstance(Integer.TYPE, new int[]{StreamUtil.readByte(in), 5});

      int i;
      int j;
      for(i = 0; i < this.parts.length; ++i) {
         for(j = 0; j < this.parts[i].length; ++j) {
            this.parts[i][j] = StreamUtil.readInt(in);
         }
      }

      // The stat count is one byte; statValues and statBonus are resized to it, while statMods is
      // neither read nor resized.
      i = StreamUtil.readByte(in);
      this.statValues = new int[i];
      this.statBonus = new int[i];

      for(j = 0; j < this.statValues.length; ++j) {
         this.statValues[j] = StreamUtil.readInt(in);
         this.statBonus[j] = StreamUtil.readInt(in);
      }

      this.state = StreamUtil.readInt(in);
      this.rank = StreamUtil.readInt(in);
      this.progress = StreamUtil.readInt(in);
      this.flags = StreamUtil.readInt(in);
   }

   public final void writeTo(OutputStream out) throws IOException {
      StreamUtil.writeInt(out, this.ownerId);
      StreamUtil.writeString(out, this.name);
      StreamUtil.writeInt(out, this.specIndex);
      StreamUtil.writeInt(out, this.slotIndex);
      StreamUtil.writeInt(out, this.durability);
      // Rows are written with their own length, but readFrom expects exactly 5 ints per row.
      StreamUtil.writeByte(out, (byte)this.parts.length);

      int i;
      int j;
      for(i = 0; i < this.parts.length; ++i) {
         for(j = 0; j < this.parts[i].length; ++j) {
            StreamUtil.writeInt(out, this.parts[i][j]);
         }
      }

      StreamUtil.writeByte(out, (byte)this.statValues.length);

      for(i = 0; i < this.statValues.length; ++i) {
         StreamUtil.writeInt(out, this.statValues[i]);
         StreamUtil.writeInt(out, this.statBonus[i]);
      }

      StreamUtil.writeInt(out, this.state);
      StreamUtil.writeInt(out, this.rank);
      StreamUtil.writeInt(out, this.progress);
      StreamUtil.writeInt(out, this.flags);
   }

   public final int getStatTotal(int statIndex) {
      return this.computeStat(statIndex, true, true);
   }

   public final Trainee getSpec() {
      return gameData.trainees[this.specIndex];
   }

   /**
    * The first fitted part whose product has typeId 0 decides the limit through steps[0][0]; with
    * none, the spec's duration is used.
    */
   public final int getSpeedLimit() {
      if(this.cachedValue != -1) {
         return this.cachedValue;
      } else {
         Trainee spec = this.getSpec();

         for(int index = 0; index < this.parts.length; ++index) {
            if(this.parts[index][0] != -1) {
               Product product = gameData.products[this.parts[index][0]];
               if(product.typeId == 0) {
                  return product.steps[0][0];
               }
            }
         }

         return spec.duration;
      }
   }

   public final int[] computeTotals() {
      if(tmpStats == null) {
         tmpStats = new int[15];
      }

      int i;
      for(i = 0; i < tmpStats.length; ++i) {
         tmpStats[i] = 0;
      }

      if(tmpBase == null) {
         tmpBase = new int[15];
      }

      if(tmpScale == null) {
         tmpScale = new int[15];
      }

      int[] base = tmpBase;
      int[] scale = tmpScale;
      // The same mode flag is passed to both product calls for every part.
      boolean defaultMode = this.mode == 0;

      for(int partIndex = 0; partIndex < this.parts.length; ++partIndex) {
         int[] part = this.parts[partIndex];
         if(part[0] != -1) {
            Product product = gameData.products[part[0]];
            product.computeInto(defaultMode, part[2], part[1], base);
            product.computeWith(defaultMode, scale);
            // i is reused here as the part's percentage, from part[3].
            i = this.parts[partIndex][3];

            for(int statIndex = 0; statIndex < base.length; ++statIndex) {
               // Example: scale 120, base 100, percent 50 gives 120-100+100*50/100 = 70.
               int value = scale[statIndex] - base[statIndex] + base[statIndex] * i / 100;
               // A non-zero base never rounds away to nothing
               if(value == 0 && base[statIndex] != 0) {
                  // Example: scale 3, base 3, percent 0 gives 0, which becomes 1.
                  if(base[statIndex] < 0) {
                     value = -1;
                  } else {
                     value = 1;
                  }
               }

               tmpStats[statIndex] += value;
            }
         }
      }

      return tmpStats;
   }

   public final int getSpecValue() {
      // The spec's value scaled by this car's rank.
      return this.getSpec().scaleValue(this.rank);
   }
}
