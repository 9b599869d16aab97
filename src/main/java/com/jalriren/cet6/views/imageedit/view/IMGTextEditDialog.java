/*
 * A dialog that asks for text to add to an image. Each time it is shown it starts empty.
 * Confirming wraps non-empty input in a red IMGText and passes it to the callback; any button
 * closes it.
 */
package com.jalriren.cet6.views.imageedit.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalriren.cet6.R;
import com.jalriren.cet6.views.imageedit.core.IMGText;

/**
 * 输入要加到图片上的文字；确定时把非空文字交给 Callback 并关闭
 */
public class IMGTextEditDialog extends Dialog implements View.OnClickListener {

    public interface Callback {
        void onText(IMGText text);
    }

    /**
     * May be null, and then confirming only closes the dialog.
     */
    private final Callback callback;
    private EditText editText;

    public IMGTextEditDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_text_edit_dialog);
        editText = (EditText) findViewById(R.id.image_text_edit);
        findViewById(R.id.image_text_cancel).setOnClickListener(this);
        findViewById(R.id.image_text_sure).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the dialog is shown, so a reused dialog does not keep the last entry.
        editText.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_text_sure) {
            // The colour is always Color.RED; the dialog offers no colour choice.
            IMGText text = new IMGText(editText.getText().toString(), Color.RED);
            // Empty input is dropped, so the callback never receives an empty IMGText.
            if (!text.isEmpty() && callback != null) {
                callback.onText(text);
            }
        }
        // Reached by both buttons, so cancel and confirm both close the dialog.
        dismiss();
    }
}
