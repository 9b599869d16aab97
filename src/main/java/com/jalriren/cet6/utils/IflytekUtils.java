/*
 * Fills iFlytek speech SDK objects with fixed settings. The synthesizer gets cloud English speech
 * saved as WAV. The evaluators get English sentence or word reading, with recordings saved under
 * the user directory's iflytek folder. Each method only sets parameters on the object it receives
 * and starts nothing.
 */
package com.jalriren.cet6.utils;

import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;

public class IflytekUtils {

    public static void setSpeechSynthesizerParam(SpeechSynthesizer speechSynthesizer) {
        // 清空参数
        speechSynthesizer.setParameter("params", null);
        // 根据合成引擎设置相应参数
        speechSynthesizer.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        speechSynthesizer.setParameter("voice_name", "catherine");
        //设置合成语速
        speechSynthesizer.setParameter("speed", "50");
        //设置合成音调
        speechSynthesizer.setParameter("pitch", "50");
        //设置合成音量
        speechSynthesizer.setParameter("volume", "50");
        //设置播放器音频流类型
        speechSynthesizer.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        speechSynthesizer.setParameter("request_audio_focus", "true");
        // 设置音频保存格式和路径
        speechSynthesizer.setParameter("audio_format", "wav");
        // The synthesizer and both sentence evaluators write to iflytek/tts.wav, so each later run
        // overwrites the file from the previous one.
        speechSynthesizer.setParameter("tts_audio_path", MusicUtil.getUserDir()+"iflytek/tts.wav");
    }

    //设置参数
    public static void setSpeechEvaluatorParams( SpeechEvaluator mIse){
        // 设置评测语言
        mIse.setParameter("language", "en_us");
        // 设置需要评测的类型
        mIse.setParameter("category", "read_sentence");
        mIse.setParameter( "text_encoding", "utf-8");
        //设置开始录音静音超时时间
        mIse.setParameter("vad_bos", "3000");
        //设置停止录音静音超时时间
        mIse.setParameter("vad_eos", "1000");
        // 设置音频保存格式和路径
        mIse.setParameter("audio_format", "wav");
        mIse.setParameter("ise_audio_path", MusicUtil.getUserDir()+"iflytek/tts.wav");
    }

    /**
     * Same as the one-argument version, except that the caller supplies both silence timeouts,
     * e.g. "3000" and "1000" as used above.
     */
    public static void setSpeechEvaluatorParams( SpeechEvaluator mIse,String VAD_BOS,String VAD_EOS){
        // 设置评测语言
        mIse.setParameter("language", "en_us");
        // 设置需要评测的类型
        mIse.setParameter("category", "read_sentence");
        mIse.setParameter( "text_encoding", "utf-8");
        //设置开始录音静音超时时间
        mIse.setParameter("vad_bos", VAD_BOS);
        //设置停止录音静音超时时间
        mIse.setParameter("vad_eos", VAD_EOS);
        // 设置音频保存格式和路径
        mIse.setParameter("audio_format", "wav");
        mIse.setParameter("ise_audio_path", MusicUtil.getUserDir()+"iflytek/tts.wav");
    }

    public static void setSpeechEvaluatorParams2( SpeechEvaluator mIse,String VAD_BOS,String VAD_EOS,String wordName){
        // 设置评测语言
        mIse.setParameter("language", "en_us");
        // 设置需要评测的类型
        mIse.setParameter("category", "read_word");
        mIse.setParameter( "text_encoding", "utf-8");
        //设置开始录音静音超时时间
        mIse.setParameter("vad_bos", VAD_BOS);
        //设置停止录音静音超时时间
        mIse.setParameter("vad_eos", VAD_EOS);
        // 设置音频保存格式和路径
        mIse.setParameter("audio_format", "wav");
        // wordName is appended as given under iflytek/record/, so each word keeps its own
        // recording. For example, "apple.wav" gives iflytek/record/apple.wav.
        mIse.setParameter("ise_audio_path", MusicUtil.getUserDir()+"iflytek/record/"+wordName);
    }
}
