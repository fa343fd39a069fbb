/*
 * Turns taps on the download confirmation view's download and detail-page buttons into click
 * events for the holder's ad, and hands them to ClickActionHandler.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;

import com.norvabex.sspsdk.R;

public final class DownloadConfirmClickListener implements View.OnClickListener {
   public final ClickOverlay holder;

   public DownloadConfirmClickListener(ClickOverlay holder) {
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      int id = view.getId();
      if (id == R.id.qy_download_confirm_app_btn_download) {
         EventType type;
         AdEventData data;
         int status;
         resolveIndex: {
            data = new AdEventData();
            data.view = view;
            // The download status picks the event index. Status 5 or 7 sets index 1, status 0
            // leaves index as AdEventData initialised it, and any other status sets index 2. The
            // event type is DOWNLOAD_CONFIRM in every case.
            status = this.holder.downloadController.getDownloadStatus();
            if (status != 5 && status != 7) {
               if (status != 0) {
                  type = EventType.DOWNLOAD_CONFIRM;
                  data.index = 2;
                  break resolveIndex;
               }

               type = EventType.DOWNLOAD_CONFIRM;
            } else {
               type = EventType.DOWNLOAD_CONFIRM;
               data.index = 1;
            }
         }

         data.eventType = type;
         ClickBean clickBean = new ClickBean(data);
         // The controller's current download info travels with the click so the action can work on
         // this download. The detail-page branch attaches none.
         clickBean.downloadInfo = this.holder.downloadController.getDownloadInfo();
         ClickActionHandler.handleClickAction(view.getContext(), this.holder.adData, clickBean);
      } else if (id == R.id.qy_download_confirm_app_btn_detail_page) {
         AdEventData data = new AdEventData();
         data.view = view;
         data.eventType = EventType.DOWNLOAD_DETAIL;
         ClickBean clickBean = new ClickBean(data);
         ClickActionHandler.handleClickAction(view.getContext(), this.holder.adData, clickBean);
      }

   }
}
