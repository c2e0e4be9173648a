/*
 * Wraps a MediaRecorder in one lazily created shared instance that records microphone audio to
 * AMR-NB files. startRecording and stopRecording each queue a task on the same single-thread
 * executor, so setup runs off the caller's thread and a stop always runs after any start queued
 * before it. The recording flag, recorder and current file path are shared between those tasks and
 * the caller. setContext must be called before starting, because the save path needs the package
 * name.
 */
package com.talviren.bluervoice.intercom.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 录音功能封装管理器
 */
public class RecordManager {

    //静态实例
    private static RecordManager instance = null;

    //录音器
    private MediaRecorder recorder;

    //上下文
    private Context context;

    //是否正在录制
    public boolean recording;

    //录音文件路径
    private String filePath;

    //录音准备监听器
    private AudioPreparesListener preparesListener;

    //执行录音线程池
    private ExecutorService executor;

    //私有构造函数
    private RecordManager() {
    }

    /**
     * 获取对象实例
     */
    public static RecordManager getInstance() {
        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both passed the outer test from each creating one.
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }


    /**
     * 检查外部存储是否可用
     */
    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除之前录制的文件
     */
    private void deleteRecordFile() {
        // Null means there is no earlier file or it was already removed; clearing filePath
        // afterwards makes a second call do nothing.
        if (filePath != null) {
            File file = new File(filePath);
            file.delete();
            filePath = null;
        }
    }

    /**
     * 返回音量等级
     */
    public int getVolumeLevel(int maxLevel) {
        int level = 1;
        try {
            if (recording) {
                // getMaxAmplitude gives the peak since its previous call, at most 32767, so the
                // result runs from 1 to maxLevel. For example, maxLevel 7 and peak 16384 give
                // 7*16384/32768 = 3, plus 1 = 4. When not recording, or on any exception, the
                // level stays 1.
                level = maxLevel * recorder.getMaxAmplitude() / 32768 + 1;
            }
        } catch (Exception e) {
        }
        return level;
    }

    /**
     * @return 上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置对象上下文
     */
    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * 设置录音准备监听器
     */
    public void setPreparesListener(AudioPreparesListener listener) {
        this.preparesListener = listener;
    }

    /**
     *
     * 开始录音
     */
    public void startRecording() {
        // Created once and shared with stopRecording, so their tasks run strictly in submission
        // order on one thread.
        if(executor == null){
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("ContentValues", "run: 线程池="+Thread.currentThread().getId());
                // A missing context makes getPackageName throw; this and any later failure land in
                // the catch, which releases the recorder and reports onPrepareFailed.
                try {
                    //先删除之前录制的文件
                    deleteRecordFile();

                    //获取包名
                    String packName = getContext().getPackageName();

                    String path;

                    // When external storage is mounted, files go in a package-named folder under
                    // the public DCIM directory; otherwise they go under the app's cache dir.
                    if (isExternalStorageMounted()) {
                        //外部存储可用
                        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + packName;
                    } else {
                        //外部存储不可用，录音文件保存路径
                        path = getContext().getCacheDir() + "/" + packName;
                    }

                    Log.d("ContentValues", "prepareAudio: 录制文件保存路径：path=" + path);

                    //录音文件保存的目录
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    //录音文件名
                    String fileName = UUID.randomUUID().toString() + ".amr";

                    //录音文件
                    File file = new File(path, fileName);
                    // The path is stored before prepare, so even a failed setup leaves it for the
                    // next start's deleteRecordFile to remove.
                    filePath = file.getAbsolutePath();

                    // The flag stays false until start succeeds, so getVolumeLevel never polls a
                    // half-configured recorder.
                    recording = false;
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setAudioChannels(1);
                    recorder.setOutputFile(file.getAbsolutePath());
                    recorder.prepare();//准备
                    recorder.start();//开始
                    recording = true;
                    if (preparesListener != null) {
                        // Both listener callbacks run on the executor thread, not on the caller's
                        // thread.
                        preparesListener.onPrepared();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                    if (preparesListener != null) {
                        preparesListener.onPrepareFailed();
                    }
                }
            }
        });

    }

    /**
     *  停止录制
     */
    public void stopRecording() {
        if(executor == null){
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("ContentValues", "run: 线程池 22 ="+Thread.currentThread().getId());
                // Cleared first so that getVolumeLevel stops reading amplitude before the recorder
                // stops.
                recording = false;
                try{
                    //录音异常时recorder可能为空
                    if(recorder != null){
                        // stop throws a RuntimeException when no valid audio was captured, for
                        // example on a very short take; catching it lets release still run.
                        recorder.stop();
                    }
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
                if(recorder != null){
                    recorder.release();
                }

                recorder = null;
            }
        });

    }

    /**
     * 停止录音并删除录音文件
     */
    public void release() {
        // The stop is only queued, while the delete runs at once on the caller's thread, so the
        // file and filePath are gone before the stop runs.
        stopRecording();
        deleteRecordFile();
    }

    /**
     * @return 获取录音文件路径
     */
    public String getFilePath() {
        // Null before any start and after release; otherwise the latest recording's path.
        return filePath;
    }

}
