/*
 * Working replacement for the audio recorder library, written from its callers in this app: it
 * records from the microphone with android.media.MediaRecorder into the given file. Pausing stops
 * taking sound, and starting again after a pause goes on in the same recording.
 */
package com.github.lassana.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecorder {
    public interface OnStartListener {
        void onStarted();

        void onException(Exception e);
    }

    public interface OnPauseListener {
        void onPaused(String activeRecordFileName);

        void onException(Exception e);
    }

    /** How the MediaRecorder is set up. DEFAULT: AAC from the microphone in an MPEG-4 file. */
    public static class MediaRecorderConfig {
        public static final MediaRecorderConfig DEFAULT = new MediaRecorderConfig(64000, 1,
                MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC);

        final int bitRate;
        final int channels;
        final int audioSource;
        final int outputFormat;
        final int audioEncoder;

        public MediaRecorderConfig(int bitRate, int channels, int audioSource, int outputFormat, int audioEncoder) {
            this.bitRate = bitRate;
            this.channels = channels;
            this.audioSource = audioSource;
            this.outputFormat = outputFormat;
            this.audioEncoder = audioEncoder;
        }
    }

    private enum Status {
        READY,
        RECORDING,
        PAUSED
    }

    private final Context context;
    private final String fileName;
    private final MediaRecorderConfig config;
    private final boolean loggable;
    private MediaRecorder mediaRecorder;
    private Status status = Status.READY;

    AudioRecorder(Context context, String fileName, MediaRecorderConfig config, boolean loggable) {
        this.context = context;
        this.fileName = fileName;
        this.config = config;
        this.loggable = loggable;
    }

    public void start(OnStartListener listener) {
        try {
            if (status == Status.PAUSED) {
                mediaRecorder.resume();
            } else if (status == Status.READY) {
                mediaRecorder = new MediaRecorder(context);
                mediaRecorder.setAudioSource(config.audioSource);
                mediaRecorder.setOutputFormat(config.outputFormat);
                mediaRecorder.setAudioEncoder(config.audioEncoder);
                mediaRecorder.setAudioEncodingBitRate(config.bitRate);
                mediaRecorder.setAudioChannels(config.channels);
                mediaRecorder.setOutputFile(fileName);
                mediaRecorder.prepare();
                mediaRecorder.start();
            }
            status = Status.RECORDING;
            log("recording to " + fileName);
            listener.onStarted();
        } catch (Exception e) {
            listener.onException(e);
        }
    }

    public void pause(OnPauseListener listener) {
        try {
            mediaRecorder.pause();
            status = Status.PAUSED;
            log("paused " + fileName);
            listener.onPaused(fileName);
        } catch (Exception e) {
            listener.onException(e);
        }
    }

    public boolean isRecording() {
        return status == Status.RECORDING;
    }

    public boolean isPaused() {
        return status == Status.PAUSED;
    }

    private void log(String message) {
        if (loggable) {
            Log.d("AudioRecorder", message);
        }
    }
}
