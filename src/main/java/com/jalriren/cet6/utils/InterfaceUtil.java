/*
 * Groups the app's callback contracts as nested interfaces. They cover clicks with a type and
 * positions, a finished download that receives a MusicBean, an engine with begin, end-with-error
 * and result steps, and success or error for Rate lists.
 */
package com.jalriren.cet6.utils;

import com.jalriren.cet6.dao.MusicBean;

import java.util.List;

/**
 * 工具接口
 */
public class InterfaceUtil {

    /**
     * 点击事件接口
     */
    public interface OnTypeClickListener {
        void onTypeClickListener(int type, int position);
    }

    public interface OnExpandListTypeListener {
        void onExpandListTypeListener(int type, int groupPosition, int childPosition, int position);
    }

    public interface OnDownCompletedListener {
        void onComplete(MusicBean mb);
    }

    public interface EngineListener {
        void onBegin();

        void onEnd(int errorCode, String error);

        void onResult(String result);
    }

    public interface OnRateListener {
        void onSuccess(List<Rate> rates);
        void onError(String error);
    }
}
