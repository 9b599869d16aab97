/*
 * Builds a themed dialog that holds the dialog_loading layout. Builder collects the tip text and
 * the two dismissal flags, and create applies them to a new dialog.
 */
package com.jalriren.cet6.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalriren.cet6.R;

/**
 * 加载中对话框：转圈和一行提示，由 Builder 设置提示文字和能否取消。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Both flags default to false, so neither the back key nor a touch outside closes the
         * dialog unless they are set.
         */
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** 返回键能否关闭 */
        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /** 点外面能否关闭 */
        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        /**
         * Each call inflates a new view and returns a new dialog; the dialog is not shown here.
         */
        public LoadingDialog create() {
            View view = View.inflate(context, R.layout.dialog_loading, null);
            TextView msgText = (TextView) view.findViewById(R.id.loading_dialog_tip);
            // With no message the tip is hidden rather than left as empty text.
            if (message != null) {
                msgText.setText(message);
            } else {
                msgText.setVisibility(View.GONE);
            }
            LoadingDialog loadingDialog = new LoadingDialog(context, R.style.Theme_MyDialog);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(isCancelOutside);
            return loadingDialog;
        }
    }
}
