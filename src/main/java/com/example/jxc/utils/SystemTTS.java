/*
 * Wraps one shared Android TextToSpeech engine set to Chinese, reached through a lazily created
 * singleton. The engine starts asynchronously, and its init callback may clear isSupport, after
 * which speak and speakAndSave do nothing. destroy stops and shuts down the engine and drops the
 * instance, so the next getInstance builds a fresh engine.
 */
package com.example.jxc.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.example.jxc.constant.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class SystemTTS {
    private static final String TAG = "SystemTTS";
    public static TextToSpeech textToSpeech;
    private static SystemTTS instance;

    /**
     * Starts true, so calls made before initialisation finishes still go to the engine; only a
     * missing or unsupported Chinese voice sets it false.
     */
    private boolean isSupport = true;

    private SystemTTS(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) { // status 表示 TTS 引擎是否初始化成功
                if (status == TextToSpeech.SUCCESS) {
                    // 设置语音的语言类型
                    int supported = textToSpeech.setLanguage(Locale.CHINA);
                    if (supported == TextToSpeech.LANG_MISSING_DATA || supported == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isSupport = false;
                        Log.i(TAG, "系统不支持中文语音播报");
                    }

                }
            }
        });
    }

    public static SystemTTS getInstance(Context context) {
        if (instance == null) {
            instance = new SystemTTS(context);
        }
        return instance;
    }

    public int speak(String str) {
        if (!isSupport) {
            return -1;
        }
        if (textToSpeech != null) {
            // QUEUE_FLUSH drops anything still queued or playing. The engine's result code is
            // returned, and -1 marks an unsupported language or no engine.
            return textToSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, null);
        }
        return -1;
    }

    public void speakAndSave(String str) {
        if (!isSupport) {
            return;
        }
        if (textToSpeech != null) {
            textToSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, null);
            File sdCardDir = new File(Constants.BASE_DIR+"/TTStoMP3");
            if (!sdCardDir.exists()) {
                sdCardDir.mkdir();
            }
            HashMap<String, String> myHashRender = new HashMap<>();
            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, str);
            // The text serves as both the utterance id and the file name, so saving the same text
            // again writes to the same .wav path.
            textToSpeech.synthesizeToFile(str, myHashRender, sdCardDir + "/" + str + ".wav");
        }
    }

    public static void destroy() {
        Log.i(TAG, "destroy");
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        instance = null;
    }
}
