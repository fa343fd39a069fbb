/*
 * Texts of the reward exit dialog: its buttons and the message templates.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayList;

public final class ExitDialogTexts {
    public String positiveText;
    public String negativeText;
    public ArrayList messageTemplates;
}
