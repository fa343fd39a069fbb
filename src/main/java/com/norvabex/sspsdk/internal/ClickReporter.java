/*
 * Action run for a BaseActionView that reports an interaction to the view's click listener. It
 * reports INTERACT_AUTO when autoInteract is set and INTERACT otherwise, with the target view
 * attached. Without a listener it does nothing.
 */
package com.norvabex.sspsdk.internal;

public final class ClickReporter extends ViewBoundTask {
   public final BaseActionView owner;

   public ClickReporter(final BaseActionView owner) {
      super(owner);
      this.owner = owner;
   }

   @Override
   public final void onAction() {
      final BaseActionView view = this.owner;
      final AdClickListener adClickListener = view.clickListener;
      if (adClickListener != null) {
         final EventType eventType = view.autoInteract ? EventType.INTERACT_AUTO : EventType.INTERACT;
         final AdEventData data = new AdEventData();
         data.view = view.targetView;
         data.eventType = eventType;
         adClickListener.onClick(new ClickBean(data));
      }
   }
}
