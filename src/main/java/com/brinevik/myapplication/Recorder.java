package com.brinevik.myapplication;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps one MediaRecorder; after stopRecord releases it, this instance cannot record again.
 */
public class Recorder {

    MediaRecorder recorder = new MediaRecorder();// initialize recorder

    public boolean startRecord(Boolean blnRecording, String strPathLoc, String strFileName){
        if (blnRecording == Boolean.FALSE) {

            String strPath = strPathLoc+strFileName;

            // MediaRecorder needs source, format, encoder, then output file, in this order, before
            // prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// set input source
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // The path is the external-storage root plus the given directory and file name, e.g.
            // root + "/Download/name.m4a".
            recorder.setOutputFile(Environment.getExternalStorageDirectory().getPath() + strPath);//set output directory

            try {
                recorder.prepare();//Prepares the recorder to begin capturing and encoding data
            } catch (IOException e) { //exceptions whenever command is not executed properly
                // A prepare failure is only logged; start then throws IllegalStateException and
                // the returned flag stays false.
                Log.e("FUCK!!!!", "prepare() failed");
            }

            try {
                recorder.start();// starts recording
                blnRecording = true;
            }
            catch (java.lang.IllegalStateException e){
                Log.e("FUCK!!!!", "start() failed");
                // Back to the idle state, so a later startRecord can set the source again.
                recorder.reset();
            }
        }
        return blnRecording;
    }

    //helperfunction to stop recording
    public boolean stopRecord(Boolean blnRecording){
        if (blnRecording == Boolean.TRUE){
            // stop throws if no valid data was recorded yet, for example right after start; reset
            // and release still follow.
            try {
                recorder.stop();//Stops recording.
            } catch (RuntimeException e) {
                Log.e("Recorder", "stop() failed: " + e);
            }
            recorder.reset();//Restarts the MediaRecorder to its idle state.
            recorder.release();//Releases resources associated with this MediaRecorder object

            blnRecording = false;
        }
        return blnRecording;
    }
}
