/*
 * Lets the user make a custom tone: record from the microphone or pick an audio file, mark the
 * part to keep on the waveform, and save that part as an MP3 in tonedir. Both sources end in
 * loadAudio, which sets src_path and feeds the waveform view. Play and save then work from
 * src_path and the waveform's start and end times. A non-null mMediaRecorder means a recording is
 * in progress, and the record button toggles on that. The trim runs through RxFFmpegManager, and
 * its callbacks move to the UI thread before touching views.
 */
package com.jaltato.hbcar.audio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ftp.FTPContants;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * 自定义音效: 录音或选择音频, 在波形上选择保留范围, 裁剪后保存到音效目录(CustomToneActivity 的 tonedir).
 */
public class MainActivityRxAudio extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "RxAudio";
    private static final int REQUEST_PICK_AUDIO = 1;
    private static final int REQUEST_RECORD_AUDIO = 2;

    private AudioWaveformView wave_view;
    private TextView txt_audio_file;
    private TextView txt_audio_range;
    private TextView txt_audio_progress;
    private Button btn_record;
    private AudioPlayer mAudioPlayer;
    private MediaRecorder mMediaRecorder;
    /**
     * Path of the loaded audio, null until the first recording or pick; play and save refuse to
     * run while it is null.
     */
    private String src_path;
    private String record_path;
    /**
     * Output folder for saved tones: the parent of the app's external cache dir with
     * FTPContants.Tone_dir appended.
     */
    private String tonedir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rx_audio);
        ImmersionBar.with(this).init();
        tonedir = getExternalCacheDir().getParent() + "/" + FTPContants.Tone_dir + "/";
        wave_view = findViewById(R.id.wave_view);
        txt_audio_file = findViewById(R.id.txt_audio_file);
        txt_audio_range = findViewById(R.id.txt_audio_range);
        txt_audio_progress = findViewById(R.id.txt_audio_progress);
        btn_record = findViewById(R.id.btn_record);
        btn_record.setOnClickListener(this);
        findViewById(R.id.btn_pick).setOnClickListener(this);
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        wave_view.setOnTimeRangeChangedListener(new AudioWaveformView.OnTimeRangeChangedListener() {
            @Override
            public void onTimeRangeChanged(float startTime, float endTime) {
                // Every change to the range markers refreshes the start–end text at once.
                showRange();
            }
        });
        mAudioPlayer = new AudioPlayer(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.btn_record) {
            // A live recorder means this tap stops recording. Otherwise recording starts at once
            // if the microphone permission is held, or later from onRequestPermissionsResult once
            // the user grants it.
            if (mMediaRecorder != null) {
                stopRecord();
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            } else {
                startRecord();
            }
        } else if (id == R.id.btn_pick) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            startActivityForResult(intent, REQUEST_PICK_AUDIO);
        } else if (id == R.id.btn_play) {
            if (src_path == null) {
                ToastUtils.Companion.showMsg(this, "请先录音或选择音频", Gravity.CENTER);
            } else if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                // The player is created only when it is not already initialized; loadAudio
                // releases the previous one whenever a new file is loaded.
                if (!mAudioPlayer.isInitialized()) {
                    mAudioPlayer.initMediaPlayer(Uri.fromFile(new File(src_path)));
                }
                // Playback starts from the selection start multiplied by 1000, so a start of 2.5
                // seeks to 2500.
                mAudioPlayer.seekTo((int) (wave_view.getStartTime() * 1000));
                mAudioPlayer.play();
            }
        } else if (id == R.id.btn_save) {
            trimAndSave();
        }
    }

    private void startRecord() {
        // Each recording goes to its own file in the cache dir, named with a yyyyMMddHHmmss stamp.
        record_path = getExternalCacheDir() + "/record_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".m4a";
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare before start. The MPEG-4 container with AAC matches the .m4a name.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(record_path);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            btn_record.setText(R.string.rx_audio_record_stop);
        } catch (Exception e) {
            LogUtils.e(TAG, "---startRecord erorr---" + e.getMessage());
            // On failure the recorder is released and set to null, so the next tap on the button
            // tries to start recording again.
            mMediaRecorder.release();
            mMediaRecorder = null;
            ToastUtils.Companion.showMsg(this, "录音失败", Gravity.CENTER);
        }
    }

    private void stopRecord() {
        try {
            // stop can throw, for example when almost nothing was recorded; the recorder is still
            // released and the file is still loaded.
            mMediaRecorder.stop();
        } catch (Exception e) {
            LogUtils.e(TAG, "---stopRecord erorr---" + e.getMessage());
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        btn_record.setText(R.string.rx_audio_record);
        loadAudio(record_path);
    }

    /**
     * Common end of recording and picking. It records the path, releases the player for the
     * previous file, sets the waveform's total duration before loading its data, and refreshes the
     * range text.
     */
    private void loadAudio(String path) {
        src_path = path;
        mAudioPlayer.release();
        txt_audio_file.setText(new File(path).getName());
        wave_view.setTotalDuration(AudioUtils.getAudioDuration(this, Uri.fromFile(new File(path))));
        wave_view.loadWaveformData(path);
        showRange();
    }

    private void showRange() {
        txt_audio_range.setText(AudioUtils.formatTime(wave_view.getStartTime()) + " - " + AudioUtils.formatTime(wave_view.getEndTime()));
    }

    private void trimAndSave() {
        if (src_path == null) {
            ToastUtils.Companion.showMsg(this, "请先录音或选择音频", Gravity.CENTER);
            return;
        }
        float start = wave_view.getStartTime();
        // Example: a selection from 1.0 to 4.5 gives a start of 1.0 and a duration of 3.5; a zero
        // or inverted range stops here.
        float duration = wave_view.getEndTime() - start;
        if (duration <= 0) {
            ToastUtils.Companion.showMsg(this, "请选择要保留的音频范围", Gravity.CENTER);
            return;
        }
        // Pauses the preview so it does not keep playing while the file is trimmed.
        mAudioPlayer.pause();
        // The output is an .mp3 in tonedir, named with the same per-second stamp format as
        // recordings.
        String out = tonedir + "tone_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".mp3";
        RxFFmpegManager.getInstance(this).trimAudio(src_path, out, start, duration, 0, new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // Each callback hands its view work to runOnUiThread, since the trim reports
                // through these callbacks rather than on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.Companion.showMsg(MainActivityRxAudio.this, "保存成功", Gravity.CENTER);
                        // Closes the screen once the tone has been written.
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, long progressTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_audio_progress.setText("裁剪中 " + progress + "%");
                    }
                });
            }

            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_audio_progress.setText("");
                    }
                });
            }

            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_audio_progress.setText("");
                        ToastUtils.Companion.showMsg(MainActivityRxAudio.this, "裁剪失败:" + message, Gravity.CENTER);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The content Uri is turned into a file path; an empty result, or a path that is not a
            // regular file, is rejected before loadAudio.
            String path = AudioUtils.getFilePathFromUri(this, data.getData(), null);
            if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                ToastUtils.Companion.showMsg(this, "无法读取该音频", Gravity.CENTER);
                return;
            }
            loadAudio(path);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result starts recording; a denial does nothing, and the next tap on
        // the button asks again.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recorder still running here is released without its file being loaded. The player is
        // also released, and any trim still running is cancelled.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mAudioPlayer.release();
        RxFFmpegManager.getInstance(this).cancelTask();
    }
}
