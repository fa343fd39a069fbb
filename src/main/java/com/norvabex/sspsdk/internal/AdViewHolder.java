/*
 * The standard reward card; its status line shows the app's info unless a download runs.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AdViewHolder extends AdCardView {
    public final AdViewHolder controller = this;
    public final TextView statusText;
    public final View statusContainer;
    public final InfoHelper infoHelper;
    public String prefix = "";

    /**
     * Adds a grey status line under the card's text column and fills it from the ad's descText.
     * With a presenter, the presenter gets a CardHolder for this card.
     */
    public AdViewHolder(AppCompatActivity activity, AdData adData, SplashConfig config) {
        super(activity, adData, config);
        statusText = new TextView(activity);
        statusText.setTextColor(0xFF9E9E9E);
        textColumn.addView(statusText);
        statusContainer = textColumn;
        infoHelper = new InfoHelper(adData.descText);
        // prefix is still "" at this point, so the line starts as the bare info text; a null
        // descText shows as empty.
        statusText.setText(prefix + infoHelper.getValue());
        if (presenter != null) {
            presenter.cardHolder = new CardHolder(this);
        }
    }

    /** The app's info line of the card. */
    public static final class InfoHelper {
        public final String value;
        public boolean visible = true;

        public InfoHelper(String value) {
            this.value = value == null ? "" : value;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String getValue() {
            return value;
        }
    }
}
