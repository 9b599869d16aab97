/*
 * Loads three kinds of course data from the server with OkHttpUtils GET requests: a course's new
 * words, its word questions, and its sentence or listening questions. Each reply is parsed with
 * Gson as a RequestResult wrapping the matching holder type, and the result goes to one of three
 * listener fields that callers set through their setters. getNewWord first tries a cached JSON
 * reply from Utils.getNewWordJson and only goes to the network when none is stored. In both cases
 * it converts each word string into a WordUtil with LrcParser.getWordUtil. On the cached path the
 * callback happens synchronously inside getNewWord, so the listener must already be set by then.
 */
package com.jalriren.cet6.https;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.NewWordGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.SentenceWordQuestionGson;
import com.jalriren.cet6.gson.WordQuestionGson;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GetNewWordHttps {
    /**
     * Listener for getNewWord; while it is null the words are still parsed but not delivered, and
     * the reply is not cached.
     */
    private DownLoaderListener downLoaderListener;

    public void getNewWord(final Context context, final String mId){
        // A non-null value is treated as a complete earlier reply and replaces the network request
        // entirely.
        String json = Utils.getNewWordJson(context, mId);
        if(json==null){
            OkHttpUtils.get().url("http://www.server.example/api_product/make")
                    .addParams("id", mId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if(downLoaderListener !=null){
                                downLoaderListener.onError(e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            RequestResult<NewWordGson> requestResult = new Gson().fromJson(response,
                                    new TypeToken<RequestResult<NewWordGson>>(){}.getType());
                            // The reply counts as successful only when ret equals "0"; any other
                            // ret sends msg to onError.
                            if(requestResult.ret.equals("0")){
                                List<String> wordTxts = requestResult.data.make;
                                //将生词文本转换成WordUtil
                                List<WordUtil> wordUtils = new ArrayList<>();
                                // Each text is parsed with the same course id, and entries the
                                // parser returns null for are skipped. For example, three strings
                                // with one unparsable entry give a list of two WordUtil objects.
                                for(String wordTxt:wordTxts){
                                    WordUtil wordUtil = LrcParser.getWordUtil(wordTxt,mId);
                                    if(wordUtil!=null){
                                        wordUtils.add(wordUtil);
                                    }
                                }

                                if(downLoaderListener !=null){
                                    // The reply is cached only when at least one word parsed, and
                                    // only after onComplete has returned. An empty result is
                                    // therefore never stored, and the next call asks the server
                                    // again.
                                    if(wordUtils.size()!=0){
                                        downLoaderListener.onComplete(wordUtils);
                                        Utils.setNewWordJson(context,response,mId);
                                    }else {
                                        // This fixed message is reported when the server answered
                                        // successfully but no entry could be turned into a
                                        // WordUtil.
                                        downLoaderListener.onError("没有生词");
                                    }

                                }
                            }else{
                                if(downLoaderListener !=null){
                                    downLoaderListener.onError(requestResult.msg);
                                }
                            }
                        }
                    });
        }else{
            // The cached reply is parsed exactly like a network reply. However, a non-"0" ret or
            // an empty word list here triggers no callback at all.
            RequestResult<NewWordGson> requestResult = new Gson().fromJson(json,
                    new TypeToken<RequestResult<NewWordGson>>(){}.getType());
            if(requestResult.ret.equals("0")){
                List<String> wordTxts = requestResult.data.make;
                //将生词文本转换成WordUtil
                List<WordUtil> wordUtils = new ArrayList<>();
                for(String wordTxt:wordTxts){
                    WordUtil wordUtil = LrcParser.getWordUtil(wordTxt,mId);
                    if(wordUtil!=null){
                        Log.d("WordUtil",wordUtil.getWordName());
                        wordUtils.add(wordUtil);
                    }
                }

                // The listener is called only with a non-empty list, matching what the network
                // branch requires before caching.
                if(downLoaderListener !=null && wordUtils.size()!=0){
                    downLoaderListener.onComplete(wordUtils);
                }
            }
        }

    }

    public void setDownLoaderListener(DownLoaderListener downLoaderListener) {
        this.downLoaderListener = downLoaderListener;
    }
    /**
     * Callback contract for getNewWord: onComplete receives the parsed words, and onError receives
     * a message string.
     */
    public interface DownLoaderListener{
        void onComplete(List<WordUtil> wordUtils);
        void onError(String msg);
    }


    /**
     * Listener for getWordQuestions; callbacks read this field when the response arrives, not when
     * the request is made.
     */
    private InterfaceUtils.OnWordQuestionListener wordQuestionListener;

    public void setWordQuestionListener(InterfaceUtils.OnWordQuestionListener wordQuestionListener) {
        this.wordQuestionListener = wordQuestionListener;
    }

    public InterfaceUtils.OnWordQuestionListener getWordQuestionListener() {
        return wordQuestionListener;
    }

    public DownLoaderListener getDownLoaderListener() {
        return downLoaderListener;
    }

    /**
     * Requests word questions for the given course id. Network failures are reported with the
     * localized intent_error string rather than the exception text.
     */
    public void getWordQuestions(final Context context, String courseId){
        OkHttpUtils.get().url("http://www.server.example/api_question/word")
                .addParams("cid",courseId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(wordQuestionListener!=null){
                            wordQuestionListener.onFail(context.getString(R.string.intent_error));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<WordQuestionGson> requestResult = new Gson().fromJson(response,new
                                TypeToken<RequestResult<WordQuestionGson>>(){}.getType());
                        // The reply is parsed before this check, so with no listener set the
                        // result is simply discarded.
                        if(wordQuestionListener!=null){
                            if(requestResult.ret.equals("0")){
                                wordQuestionListener.onSuccess(requestResult.data.list);
                            }else {
                                wordQuestionListener.onFail(requestResult.msg);
                            }
                        }
                    }
                });
    }


    /**
     * Listener for getSentenceWordQuestions; it receives the question list together with the
     * request type.
     */
    private InterfaceUtils.OnSentenceWordQuestionListener onSentenceWordQuestionListener;

    public void setOnSentenceWordQuestionListener(InterfaceUtils.OnSentenceWordQuestionListener onSentenceWordQuestionListener) {
        this.onSentenceWordQuestionListener = onSentenceWordQuestionListener;
    }

    public InterfaceUtils.OnSentenceWordQuestionListener getOnSentenceWordQuestionListener() {
        return onSentenceWordQuestionListener;
    }

    /**
     * The type argument is sent as a query parameter and also passed back to onSuccess. This lets
     * one listener tell apart replies to requests of different types.
     */
    public void getSentenceWordQuestions(final Context context, String courseId, final String type){
        OkHttpUtils.get().url("http://www.server.example/api_question/hear")
                .addParams("cid",courseId)
                .addParams("type",type)
                .build()
                .execute(new StringCallback() {
                    // Network errors are reported to the listener through a localized string
                    // resource.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(onSentenceWordQuestionListener!=null){
                            onSentenceWordQuestionListener.onFail(context.getString(R.string.intent_error));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<SentenceWordQuestionGson> requestResult = new Gson().fromJson(response,new
                                TypeToken<RequestResult<SentenceWordQuestionGson>>(){}.getType());
                        if(onSentenceWordQuestionListener!=null){
                            // Only this method checks for a null parse result, which it reports
                            // with the same intent_error string used for network failures.
                            if(requestResult!=null){
                                if(requestResult.ret.equals("0")){
                                    onSentenceWordQuestionListener.onSuccess(requestResult.data.list,type);
                                }else {
                                    onSentenceWordQuestionListener.onFail(requestResult.msg);
                                }
                            }else {
                                onSentenceWordQuestionListener.onFail(context.getString(R.string.intent_error));
                            }

                        }
                    }
                });
    }

}
