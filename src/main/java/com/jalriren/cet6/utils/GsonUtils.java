/*
 * Converts MusicBean, SentenceOverallUtil and several utility-bean lists to and from JSON with
 * Gson, with generic helpers for any object, class or element type. Most readers return null for a
 * null or empty string instead of parsing. stringToListBean builds a List type at runtime through
 * ParameterizedTypeImpl when only a Class is known.
 */
package com.jalriren.cet6.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.dao.MusicBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson转换封装类
 */
public class GsonUtils {

    public static String getGsonMusicBeansString(ArrayList<MusicBean> musicBeans){
        Gson gson = new Gson();
        String str = gson.toJson(musicBeans);
        return str;
    }

    public static ArrayList<MusicBean> getGsonMusicBeans(String str){
        ArrayList<MusicBean> musicBeans;
        if (TextUtils.isEmpty(str)){
            musicBeans = null;
        }else {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the element type, so Gson builds MusicBean
            // objects rather than maps.
            musicBeans = gson.fromJson(str,new TypeToken<ArrayList<MusicBean>>(){}.getType());
        }
        return musicBeans;
    }

    public static String getGsonMusicBeanString(MusicBean musicBeans){
        Gson gson = new Gson();
        String str = gson.toJson(musicBeans);
        return str;
    }

    public static MusicBean getGsonMusicBean(String str){
        MusicBean musicBeans;
        if (TextUtils.isEmpty(str)){
            musicBeans = null;
        }else {
            Gson gson = new Gson();
            musicBeans = gson.fromJson(str,new TypeToken<MusicBean>(){}.getType());
        }
        return musicBeans;
    }

    public static String getSentenceOverallUtilString(SentenceOverallUtil musicBeans){
        String str;
        // A null bean gives a null string here, whereas objectToString gives "".
        if (musicBeans == null){
            str = null;
        }else {
            Gson gson = new Gson();
            str = gson.toJson(musicBeans);
        }
        return str;
    }

    public static SentenceOverallUtil getSentenceOverallUtil(String str){
        SentenceOverallUtil musicBeans;
        if (TextUtils.isEmpty(str)){
            musicBeans = null;
        }else {
            Gson gson = new Gson();
            musicBeans = gson.fromJson(str,new TypeToken<SentenceOverallUtil>(){}.getType());
        }
        return musicBeans;
    }

    /**
     * 对象转Json串
     *
     * @param object 传入的对象
     * @return json串
     */
    public static String objectToString(Object object) {
        String gsonString = "";
        if (object == null) {
            gsonString = "";
        } else {
            Gson gson = new Gson();
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 将json格式转变成bean对象
     *
     * @return bean对象
     */
    public static <T> T stringToBean(String jsonString, Class<T> cls) {
        // Suited to non-generic classes: a generic cls loses its type arguments, because only the
        // Class is passed.
        T t = null;
        if (TextUtils.isEmpty(jsonString)) {
            return t;
        }else {
            Gson gson = new Gson();
            if (gson != null) {
                t = gson.fromJson(jsonString, cls);
            }
        }return t;
    }

    /**
     * 将json格式转变成type类型的对象,内容为空或无法解析时返回null
     */
    public static <T> T stringToBeanOrNull(String jsonString, Type type) {
        try {
            // Unlike the other readers, this one does not test for empty input first. A
            // JsonParseException, which covers malformed JSON, becomes null, and other exceptions
            // still propagate.
            return new Gson().fromJson(jsonString, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * json格式转成 List< T>
     */
    public static <T> List< T> stringToListBean(String json, Class cls) {
        List< T> list = null;
        if (TextUtils.isEmpty(json)) {
            return list;
        }else {
            // A TypeToken cannot take a runtime Class, so the List type is assembled by hand. For
            // example, cls CutUtil.class yields List<CutUtil>.
            Type type = new GsonUtils.ParameterizedTypeImpl(cls);
            list = new Gson().fromJson(json, type);
        }
        return list;
    }

    /**
     * Minimal ParameterizedType describing List<clazz>, enough for Gson to choose its collection
     * adapter and element type.
     */
    private static class ParameterizedTypeImpl implements ParameterizedType{
        Class clazz;

        public ParameterizedTypeImpl(Class clz){
            clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            // No owner type, since List is a top-level interface.
            return null;
        }
    }

    public static List< CutUtil> getCutUtils(String cutUtilListStr){
        List< CutUtil> cutUtils;
        // Same null-on-empty rule and TypeToken pattern as getGsonMusicBeans, here for CutUtil.
        // The next two methods repeat it for DeleteAudioUtil and QuestionUtils.
        if (TextUtils.isEmpty(cutUtilListStr)){
            cutUtils = null;
        }else {
            Gson gson = new Gson();
            cutUtils = gson.fromJson(cutUtilListStr,new TypeToken<List<CutUtil>>(){}.getType());
        }
        return cutUtils;
    }

    public static List< DeleteAudioUtil> getDeleteAudioUtils(String cutUtilListStr){
        List< DeleteAudioUtil> cutUtils;
        if (TextUtils.isEmpty(cutUtilListStr)){
            cutUtils = null;
        }else {
            Gson gson = new Gson();
            cutUtils = gson.fromJson(cutUtilListStr,new TypeToken<List<DeleteAudioUtil>>(){}.getType());
        }
        return cutUtils;
    }

    public static List< QuestionUtils> getQuestionUtils(String cutUtilListStr){
        List< QuestionUtils> cutUtils;
        if (TextUtils.isEmpty(cutUtilListStr)){
            cutUtils = null;
        }else {
            Gson gson = new Gson();
            cutUtils = gson.fromJson(cutUtilListStr,new TypeToken<List<QuestionUtils>>(){}.getType());
        }
        return cutUtils;
    }
}
