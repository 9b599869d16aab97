/*
 * Fetches the exercise questions for one id and type over HTTP and hands them to a listener.
 * postOkhttpQuestion sends a GET with both values as parameters and parses the body into a
 * RequestResult of QuestionGson. For type "0", it resets each question's chosen answers to -1 and
 * splits every answer string into its text and a list of bracketed times. Network errors,
 * unparsable bodies, a ret other than "0" and missing data all end in onError; otherwise onSuccess
 * receives the list and the type.
 */
package com.jalriren.cet6.utils;

import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.gson.QuestionGson;
import com.jalriren.cet6.gson.RequestResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OkhttpQuestionUtil {
    private String mId;
    //是词汇课还是单词课
    private String type;

    public OkhttpQuestionUtil(String id, String type) {
        mId = id;
        this.type = type;
    }

    //获取习题内容---------------------------------------------------------------
    public void postOkhttpQuestion() {
        OkHttpUtils
                .get()
                .url("http://api.sample-host.example/api_product/question")
                .addParams("id", mId)
                .addParams("type", type)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (onOkhttpQuestionLister != null) {
                            onOkhttpQuestionLister.onError();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        android.util.Log.d("Question", response);
                        //将返回的json格式数据解析成Requestresult
                        RequestResult<QuestionGson> rr = GsonUtils.stringToBeanOrNull(response, new TypeToken<RequestResult<QuestionGson>>() {
                        }.getType());
                        // Success needs all three checks; a null list inside data still reaches
                        // onSuccess, as null.
                        if (rr != null && "0".equals(rr.ret) && rr.data != null) {
                            List<QuestionUtils> questionUtilses = rr.data.list;
                            //按照 1#2#3#[00:00]1[00:05] 这种格式拆分重组
                            if (questionUtilses != null && type.equals("0")) {
                                for (int j = 0; j < questionUtilses.size(); j++) {
                                    QuestionUtils questionUtils = questionUtilses.get(j);
                                    //初始化选则的答案
                                    questionUtils.setMyAnswer(-1);
                                    questionUtils.setMyAnswer2(-1);
                                    List<List<String>> times = new ArrayList<List<String>>();
                                    // Each answer is rewritten in place, and times gets a matching
                                    // entry at the same index. For example, "A [00:12] [01:05]"
                                    // splits into "A ", "00:12] " and "01:05] ", which leaves
                                    // answer "A" and times ["00:12", "01:05"].
                                    for (int k = 0; k < questionUtils.getAnswer().size(); k++) {
                                        String answer = questionUtils.getAnswer().get(k);
                                        List<String> time = new ArrayList<>();
                                        String[] answers = answer.split("\\[");//按[分开
                                        // An answer without "[" yields a single piece, so it only
                                        // loses its spaces and its time list stays empty.
                                        for (int l = 0; l < answers.length; l++) {
                                            if (l == 0) {//如果是第0个答案
                                                questionUtils.getAnswer().set(k, answers[l].replace(" ", ""));
                                            } else {//如果是第0个以外的答案
                                                time.add(answers[l].replace("]", "").replace(" ", ""));//将]和空格去除
                                            }
                                        }
                                        times.add(time);
                                    }
                                    questionUtils.setTimes(times);
                                }
                            }
                            // This runs even when the list is null or empty, and the listener is
                            // read here, when the response arrives.
                            if (onOkhttpQuestionLister != null) {
                                onOkhttpQuestionLister.onSuccess(questionUtilses, type);
                            }
                        } else {
                            if (onOkhttpQuestionLister != null) {
                                onOkhttpQuestionLister.onError();
                            }
                        }

                    }
                });
    }


    private OnOkhttpQuestionLister onOkhttpQuestionLister;

    public void setOnOkhttpQuestionLister(OnOkhttpQuestionLister onOkhttpQuestionLister) {
        this.onOkhttpQuestionLister = onOkhttpQuestionLister;
    }

    public interface OnOkhttpQuestionLister {
        void onSuccess(List<QuestionUtils> questionUtils, String type);

        void onError();
    }
}
