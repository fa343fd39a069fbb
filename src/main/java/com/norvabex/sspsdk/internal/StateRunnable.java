/*
 * Runnable that calls onEnable or onDisable on its owner's stateHandler, depending on the flag
 * fixed at construction. This lets the switch be posted to another thread or queue.
 */
package com.norvabex.sspsdk.internal;

public final class StateRunnable implements Runnable {
   public final StateHost owner;
   public final boolean enable;

   public StateRunnable(StateHost owner, boolean enable) {
      this.owner = owner;
      this.enable = enable;
   }

   @Override
   public final void run() {
      if (this.enable) {
         this.owner.stateHandler.onEnable();
      } else {
         this.owner.stateHandler.onDisable();
      }

   }
}
