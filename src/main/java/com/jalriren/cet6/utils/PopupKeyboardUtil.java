/*
 * Owns one PopupWindow holding an SKeyboardView that is built once in the constructor and then
 * shown or hidden as needed. Key events go through actionListener into the Editable of the
 * attached EditText, with listener callbacks around each edit. initEngine creates the evaluation
 * engine on a background thread, press and release of the voice key drive it, and releaseEngine
 * frees it, while its results come back through resultListener. Call attachTo before showing, and
 * call initEngine and setEngineString before the voice key can do anything.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.jalriren.cet6.R;
import com.jalriren.cet6.views.SKeyboardView;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;

import org.json.JSONObject;

/**
 * 填空题用的弹出式英文键盘：代替系统输入法输入到 attachTo 的输入框，
 * 每按一键回调 ItemListener（键码），文字变化后回调 InputListener（输入框的全部文字），
 * "下一个"键回调 InputFinishListener。"语音"键按住时用评测引擎读 setEngineString 给的文本，松开停止，
 * 结果通过 EngineListener 回到主线程。
 */
public class PopupKeyboardUtil {

    /** 按"下一个"键 */
    public interface InputFinishListener {
        void inputHasOver(String s);
    }

    /** 输入框文字变了，s 是全部文字 */
    public interface InputListener {
        void inputHas(String s);
    }

    /** 按了一个键，code 是键码（删除为 -5） */
    public interface ItemListener {
        void itemHas(int code);
    }

    /**
     * Matched against primaryCode in the press and release callbacks; onKey ignores it, so no
     * character is typed for this key.
     */
    private static final int KEYCODE_VOICE = -100;

    private final FragmentActivity activity;
    private final PopupWindow popupWindow;
    private final Keyboard keyboard;
    private final SKeyboardView keyboardView;
    /**
     * Null until attachTo; while it is null, keys still reach itemListener but edit nothing.
     */
    private EditText editText;

    private InputFinishListener inputFinishListener;
    private InputListener inputListener;
    private ItemListener itemListener;

    /**
     * The initEngine thread writes it and the UI thread reads it, hence volatile; it is null
     * before creation, after a failed creation and after releaseEngine.
     */
    private volatile SingEngine engine;
    private InterfaceUtil.EngineListener engineListener;
    private String engineString, engineCoreType, engineWavName;

    /**
     * @param flag 调用者传的开关，键盘的行为不因它而变
     */
    public PopupKeyboardUtil(FragmentActivity activity, boolean flag) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.popup_keyboard, null);
        keyboardView = (SKeyboardView) view.findViewById(R.id.popup_keyboard_view);
        keyboard = new Keyboard(activity, R.xml.popup_keyboard);
        keyboardView.setKeyboard(keyboard);
        // actionListener and resultListener are field initialisers, which run before this
        // constructor body, so both are already set here even though they are declared further
        // down.
        keyboardView.setOnKeyboardActionListener(actionListener);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 不抢输入框的焦点
        popupWindow.setFocusable(false);
        // Touches outside do not dismiss the popup, so it closes only through hideSoftKeyboard or
        // clearFocus.
        popupWindow.setOutsideTouchable(false);
    }

    /**
     * 以后的按键输入到 editText，系统输入法不再为它弹出。
     */
    public void attachTo(EditText editText, boolean flag) {
        this.editText = editText;
        // Stops the system IME from opening when this field gains focus; a field attached earlier
        // keeps that setting.
        editText.setShowSoftInputOnFocus(false);
        // Closes the system IME if it is already open for this field.
        hideSystemSoftKeyboard(editText);
    }

    public void showSoftKeyboard() {
        // Hidden again on every show in case the system IME was opened in between.
        if (editText != null) {
            hideSystemSoftKeyboard(editText);
        }
        // Repeated calls don't stack windows, and nothing is shown for an activity that is
        // finishing.
        if (!popupWindow.isShowing() && !activity.isFinishing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void hideSoftKeyboard() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** 输入框失去焦点，键盘收起 */
    public void clearFocus() {
        if (editText != null) {
            editText.clearFocus();
        }
        hideSoftKeyboard();
    }

    public void setInputOverListener(InputFinishListener inputFinishListener) {
        this.inputFinishListener = inputFinishListener;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    private void hideSystemSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private final KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {
            if (primaryCode == KEYCODE_VOICE) {
                startEvaluate();
            }
        }

        @Override
        public void onRelease(int primaryCode) {
            if (primaryCode == KEYCODE_VOICE) {
                stopEvaluate();
            }
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (primaryCode == KEYCODE_VOICE) {
                return;
            }
            // Shift only toggles the state and redraws the keys; it reaches no listener and stays
            // on until pressed again, since typing does not reset it.
            if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                keyboard.setShifted(!keyboard.isShifted());
                keyboardView.invalidateAllKeys();
                return;
            }
            // Called for every key except voice and shift, before any edit, and that includes done
            // and delete.
            if (itemListener != null) {
                itemListener.itemHas(primaryCode);
            }
            if (editText == null) {
                return;
            }
            Editable editable = editText.getText();
            // Done leaves the text unchanged and skips inputListener.
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                if (inputFinishListener != null) {
                    inputFinishListener.inputHasOver(editable.toString());
                }
                return;
            }
            // The selection getters return -1 when there is no selection, so both ends are
            // clamped, and end is never before start.
            int start = Math.max(0, editText.getSelectionStart());
            int end = Math.max(start, editText.getSelectionEnd());
            // With a range selected, delete removes that range, otherwise the character before the
            // cursor, so cursor 3 in "abc" leaves "ab"; at position 0 nothing changes.
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (end > start) {
                    editable.delete(start, end);
                } else if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else {
                // The key code is the character itself, so 97 becomes "a", or "A" while shifted,
                // and typing replaces any selected range.
                String s = String.valueOf((char) primaryCode);
                if (keyboard.isShifted()) {
                    s = s.toUpperCase();
                }
                editable.replace(start, end, s);
            }
            // Fires after every edit, even a delete at position 0 that changed nothing.
            if (inputListener != null) {
                inputListener.inputHas(editText.getText().toString());
            }
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * 建评测引擎（在子线程里，和其他评测页面一样）。
     */
    public void initEngine() {
        // Errors during creation are only printed; engine then stays null and the voice key does
        // nothing.
        new Thread() {
            @Override
            public void run() {
                try {
                    SingEngine singEngine = SingEngine.newInstance(activity);
                    singEngine.setListener(resultListener);
                    singEngine.setAudioType(AudioTypeEnum.WAV);
                    singEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    singEngine.disableVolume();
                    singEngine.setOpenVad(false, null);
                    JSONObject cfgInit = singEngine.buildInitJson(SSoundUtil.appKey, SSoundUtil.secretKey);
                    singEngine.setNewCfg(cfgInit);
                    singEngine.createEngine();
                    // Published only after createEngine returns, so startEvaluate never sees an
                    // engine that is only partly configured.
                    engine = singEngine;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void setEngineListener(InterfaceUtil.EngineListener engineListener) {
        this.engineListener = engineListener;
    }

    /**
     * 按住"语音"键时要读的文本、评测类型和录音文件名。
     */
    public void setEngineString(String engineString, String coreType, String wavName) {
        this.engineString = engineString;
        this.engineCoreType = coreType;
        this.engineWavName = wavName;
    }

    private void startEvaluate() {
        // Both the engine and the text are required, otherwise the press is ignored, though
        // release still calls stop on an engine that exists.
        if (engine == null || engineString == null) {
            return;
        }
        SSoundUtil.strtEvaluate(engineString, engineCoreType, engine, engineWavName);
    }

    private void stopEvaluate() {
        if (engine != null) {
            engine.stop();
        }
    }

    /**
     * 页面的视图销毁时释放评测引擎。
     */
    public void releaseEngine() {
        if (engine != null) {
            // Set to null after delete so later presses and releases skip the engine.
            engine.delete();
            engine = null;
        }
    }

    private final BaseSingEngine.ResultListener resultListener = new BaseSingEngine.ResultListener() {
        @Override
        public void onBegin() {
            // Each engine callback is reposted to the UI thread, and engineListener is read when
            // the runnable runs, so the listener set last receives it and a null listener drops
            // it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (engineListener != null) {
                        engineListener.onBegin();
                    }
                }
            });
        }

        @Override
        public void onResult(final JSONObject jsonObject) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (engineListener != null) {
                        // The JSON result is passed on in its string form.
                        engineListener.onResult(jsonObject.toString());
                    }
                }
            });
        }

        @Override
        public void onEnd(final int errCode, final String errTip) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (engineListener != null) {
                        engineListener.onEnd(errCode, errTip);
                    }
                }
            });
        }

        // The volume, VAD, recording, ready and playback callbacks are ignored, and initEngine
        // also turns volume reporting off.
        @Override
        public void onUpdateVolume(int volume) {
        }

        @Override
        public void onFrontVadTimeOut() {
        }

        @Override
        public void onBackVadTimeOut() {
        }

        @Override
        public void onRecordingBuffer(byte[] bytes, int size) {
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onRecordLengthOut() {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onPlayCompeleted() {
        }
    };
}
