/*
 * Dialog subclass whose only code passes the given context to the Dialog constructor.
 */
package com.jalriren.cet6.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class DayPlanDialog extends Dialog {
    public DayPlanDialog(@NonNull Context context) {
        super(context);
    }

}
