/*
 * Requests rate entries for a course id and type from the rate endpoint with an OkHttpUtils GET.
 * The Gson-parsed RequestResult<RateGson> is then forwarded to a single listener field. On
 * success, where ret equals "0", the listener receives the Rate list; otherwise it receives the
 * server msg, or the exception message for network errors.
 */
package com.jalriren.cet6.https;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.gson.RateGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class GetRatesHttps {
    /**
     * Set this through setOnRateListener; while it is null, replies are parsed and then dropped.
     */
    private InterfaceUtil.OnRateListener onRateListener;
    public void getRates(String courseId, String type){
        OkHttpUtils.get().url("http://www.server.example/api_question/rate")
                .addParams("cid",courseId)
                .addParams("type",type)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(onRateListener!=null){
                    onRateListener.onError(e.getMessage());
                }

            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<RateGson> rateGsonRequestResult = new Gson().fromJson(response,new TypeToken
                        <RequestResult<RateGson>>(){}.getType());
                // The ret value is checked before the listener, so parsing always happens even
                // when no listener is attached.
                if(rateGsonRequestResult.ret.equals("0")){
                    if(onRateListener!=null){
                        onRateListener.onSuccess(rateGsonRequestResult.data.list);
                    }
                }else {
                    if(onRateListener!=null){
                        onRateListener.onError(rateGsonRequestResult.msg);
                    }
                }
            }
        });
    }

    public void setOnRateListener(InterfaceUtil.OnRateListener onRateListener) {
        this.onRateListener = onRateListener;
    }


}
