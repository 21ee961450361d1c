/*
 * Interrupts the thread that created it when a parent coroutine Job is cancelled between attach
 * and dispose. One int state moved by compare-and-set goes from waiting (0) to finished (1)
 * through dispose, or to interrupting (2) then interrupted (3) through cancel, so only one of the
 * two wins.
 */
package jobs;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.KotlinNothingValueException;
import kotlinx.coroutines.Job;

// state: 0 = waiting, 1 = finished, 2 = interrupting, 3 = interrupted
final class InterruptibleWait extends DisposableHandle {
   private static final AtomicIntegerFieldUpdater _state$volatile$FU = AtomicIntegerFieldUpdater.newUpdater(InterruptibleWait.class, "_state$volatile");
   private volatile int _state$volatile = 0;
   private kotlinx.coroutines.DisposableHandle disposeHandle;
   /**
    * Captured at construction, so create, attach and dispose on the thread that cancel should
    * interrupt.
    */
   private final Thread thread = Thread.currentThread();

   private static final AtomicIntegerFieldUpdater getStateUpdater() {
      return _state$volatile$FU;
   }

   public InterruptibleWait() {
   }

   private final Void throwIllegalState(int state) {
      String message = "Illegal state " + state;
      throw new IllegalStateException(message.toString());
   }

   public final void attach(Job parent) {
      // The handle is kept for dispose; the loop then only checks the state, leaving an earlier
      // cancel in place and throwing when already finished.
      this.disposeHandle = ChildHandles.registerHandler(parent, false, this, 1, (Object) null);
      int s;
      do {
         s = getStateUpdater().get(this);
         switch(s) {
         case 0:
            break;
         case 2:
         case 3:
            return;
         default:
            this.throwIllegalState(s);
            throw new KotlinNothingValueException();
         }
      } while(!getStateUpdater().compareAndSet(this, s, 0));
   }

   @Override
   public boolean isCancellable() {
      return true;
   }

   @Override
   public void cancel(Throwable cause) {
      int s;
      do {
         s = getStateUpdater().get(this);
         switch(s) {
         case 0:
            break;
         case 1:
         case 2:
         case 3:
            return;
         default:
            this.throwIllegalState(s);
            throw new KotlinNothingValueException();
         }
      } while(!getStateUpdater().compareAndSet(this, s, 2));

      // State 3 is set only after the interrupt is sent, which dispose waits for while it sees 2.
      this.thread.interrupt();
      getStateUpdater().set(this, 3);
   }

   public final void dispose() {
      while (true) {
         int s = getStateUpdater().get(this);
         switch(s) {
         case 0:
            if (getStateUpdater().compareAndSet(this, s, 1)) {
               kotlinx.coroutines.DisposableHandle handle = this.disposeHandle;
               if (handle != null) {
                  handle.dispose();
               }
               return;
            }
            break;
         case 2:
            // interruption in progress, wait until it is done
            break;
         case 3:
            // Clears the calling thread's interrupt flag so the interrupt from cancel does not
            // reach later code.
            Thread.interrupted();
            return;
         // Includes state 1, so a second dispose throws.
         default:
            this.throwIllegalState(s);
            throw new KotlinNothingValueException();
         }
      }
   }
}
