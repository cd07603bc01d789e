/*
 * Turns raw touch input into pointer events. onEvent takes an action code, a time and per-pointer
 * coordinates, and returns a list of events to send. One finger moves the pointer with a
 * speed-dependent gain, and two fingers scroll with the horizontal sign flipped. A short still tap
 * yields a click, and a finger held still yields a press once flushIdle is called; the next up or
 * cancel releases it. Code 0 resets all per-gesture state, so the other codes rely on it arriving
 * first.
 */
package app.ui;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

public final class GestureTracker {
   /**
    * Two pairs of leftover fractions: slots 0 and 1 for one-finger motion, slots 2 and 3 for
    * two-finger motion.
    */
   public final float[] accum;
   public final float slop;
   public long downTime;
   /**
    * Set once a press has been sent, so the up or cancel that ends the gesture sends the matching
    * release.
    */
   public boolean flicked;
   public float lastX;
   public float lastY;
   public long lastTime;
   /**
    * Set when pointers join or leave; the next move then only re-bases the last position, so the
    * jump is not read as motion.
    */
   public boolean moved;
   public int pointerCount;
   public boolean pressing;
   public float scale;
   /**
    * Total path length since the last down, compared with slop for both taps and presses.
    */
   public float travel;

   public GestureTracker(float slop) {
      this.slop = slop;
      this.scale = 1.0F;
      this.accum = new float[4];
   }

   // Adds the movement to the accumulator pair at index and reports only whole steps, keeping the fractions
   public final List<InputEvent> accumulate(int index, float dx, float dy, Function2<Integer, Integer, InputEvent> mapper) {
      float[] accum = this.accum;
      accum[index] += dx;
      int next = index + 1;
      float sumY = accum[next] += dy;
      float sumX = accum[index];
      // Casting truncates toward zero, so 0.6 followed by 0.6 gives one step with 0.2 kept, and
      // -1.7 gives -1 with -0.7 kept.
      int stepX = (int)sumX;
      int stepY = (int)sumY;
      accum[index] = sumX - (float)stepX;
      accum[next] -= (float)stepY;
      if (stepX == 0 && stepY == 0) {
         return CollectionsKt.emptyList();
      } else {
         return CollectionsKt.listOf(mapper.invoke(stepX, stepY));
      }
   }

   // A single finger held without moving beyond the slop starts a press
   public final List<InputEvent> flushIdle() {
      if (this.pressing && !this.flicked && this.pointerCount == 1 && !(this.travel > this.slop)) {
         // Setting flicked makes later calls return empty until the gesture ends.
         this.flicked = true;
         return CollectionsKt.listOf(new ButtonEvent(true));
      } else {
         return CollectionsKt.emptyList();
      }
   }

   public final List<InputEvent> onEvent(int action, long time, float[] xs, float[] ys) {
      float x = ArraysKt.first(xs);
      float y = ArraysKt.first(ys);
      List<InputEvent> empty = CollectionsKt.emptyList();
      if (action != 0) {
         if (action != 1) {
            if (action != 2) {
               if (action != 3) {
                  if (action != 5) {
                     if (action != 6) {
                        return empty;
                     }

                     this.moved = true;
                     return empty;
                  }

                  // Code 5 keeps the largest pointer count seen, so a two-finger tap still counts
                  // as two after one finger lifts.
                  this.pointerCount = Math.max(this.pointerCount, xs.length);
                  this.moved = true;
                  return empty;
               }

               // Code 3 ends the gesture without any click, only releasing a pending press.
               this.pointerCount = 0;
               this.pressing = false;
               if (this.flicked) {
                  this.flicked = false;
                  return CollectionsKt.listOf(new ButtonEvent(false));
               } else {
                  return empty;
               }
            }

            int pointers = xs.length;
            if (this.moved) {
               this.lastX = x;
               this.lastY = y;
               this.lastTime = time;
               this.moved = false;
               return empty;
            }

            float dx = x - this.lastX;
            float dy = y - this.lastY;
            // Elapsed is at least 1, so two samples with the same time cannot divide by zero.
            long elapsed = Math.max(time - this.lastTime, 1L);
            this.lastX = x;
            this.lastY = y;
            this.lastTime = time;
            float distance = (float)Math.hypot(dx, dy);
            this.travel += distance;
            if (pointers == 1) {
               // Gain is 1.6 times (speed plus 1), capped at 5, then scaled; a move of 10 over 10
               // time units gives 3.2, so the output becomes 32.
               float speed = Math.min(5.0F, (distance / elapsed + 1.0F) * 1.6F) * this.scale;
               return accumulate(0, dx * speed, dy * speed, MoveEvent::new);
            }

            if (pointers == 2) {
               // Two fingers use a fixed gain of 3 on the second accumulator pair, with the
               // horizontal sign flipped.
               return accumulate(2, -dx * 3.0F, dy * 3.0F, ScrollEvent::new);
            }

            return empty;
         }

         // On code 1, a pending press is released instead of being reported as a click.
         this.pressing = false;
         if (this.flicked) {
            this.flicked = false;
            return CollectionsKt.listOf(new ButtonEvent(false));
         }

         // A tap must end within 200 of the down time and travel no farther than slop; one finger
         // gives ClickEvent(1), two give ClickEvent(3), and more give nothing.
         if (time - this.downTime <= 200L && this.travel <= this.slop) {
            int count = this.pointerCount;
            if (count == 1) {
               return CollectionsKt.listOf(new ClickEvent(1));
            }

            if (count == 2) {
               return CollectionsKt.listOf(new ClickEvent(3));
            }

            return empty;
         }
      } else {
         this.downTime = time;
         this.pointerCount = 1;
         this.travel = 0.0F;
         float[] accum = this.accum;
         Arrays.fill(accum, 0, accum.length, 0.0F);
         this.lastX = x;
         this.lastY = y;
         this.lastTime = time;
         this.moved = false;
         this.pressing = true;
         this.flicked = false;
      }

      return empty;
   }
}
