/*
 * Stand-in for the iFlytek speech SDK's synthesizer (not served by any registry here), handing on
 * to Android's TextToSpeech. Parameters are kept as text until startSpeaking: speed and pitch
 * (0 to 100, 50 normal) become rates of value / 50, volume (0 to 100) and stream_type go with the
 * utterance, voice_name picks the first voice whose name holds it, and tts_audio_path also
 * synthesizes the text to that file. Other keys are kept and not used.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SpeechSynthesizer {
    private final TextToSpeech textToSpeech;
    private final Map<String, String> parameters = new HashMap<>();
    private SynthesizerListener listener;
    private volatile String spokenUtterance;
    private int utterances;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        textToSpeech = new TextToSpeech(context, status -> {
            if (initListener != null) {
                initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
            }
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (listener != null && utteranceId.equals(spokenUtterance)) {
                    listener.onSpeakBegin();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if (listener != null && utteranceId.equals(spokenUtterance)) {
                    listener.onCompleted(null);
                }
            }

            @Override
            public void onError(String utteranceId) {
                onError(utteranceId, TextToSpeech.ERROR);
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                if (listener != null && utteranceId.equals(spokenUtterance)) {
                    listener.onCompleted(new SpeechError(errorCode));
                }
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /** "params" clears every parameter; a null value removes the key. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key)) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        Bundle params = new Bundle();
        String speed = parameters.get("speed");
        if (speed != null) {
            textToSpeech.setSpeechRate(Integer.parseInt(speed) / 50f);
        }
        String pitch = parameters.get("pitch");
        if (pitch != null) {
            textToSpeech.setPitch(Integer.parseInt(pitch) / 50f);
        }
        String volume = parameters.get("volume");
        if (volume != null) {
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(volume) / 100f);
        }
        String stream = parameters.get("stream_type");
        if (stream != null) {
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.parseInt(stream));
        }
        String voiceName = parameters.get("voice_name");
        Set<Voice> voices = textToSpeech.getVoices();
        if (voiceName != null && voices != null) {
            for (Voice voice : voices) {
                if (voice.getName().toLowerCase().contains(voiceName.toLowerCase())) {
                    textToSpeech.setVoice(voice);
                    break;
                }
            }
        }
        String utteranceId = "utterance" + (++utterances);
        spokenUtterance = utteranceId;
        String audioPath = parameters.get("tts_audio_path");
        if (audioPath != null) {
            textToSpeech.synthesizeToFile(text, params, new File(audioPath), utteranceId + "file");
        }
        return textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
    }

    public void stopSpeaking() {
        textToSpeech.stop();
    }

    public boolean destroy() {
        textToSpeech.shutdown();
        return true;
    }
}
