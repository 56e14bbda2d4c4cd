/*
 * Uploads saved crash logs on a low-priority background thread, which start() launches only when
 * the network is available. The thread first compares the stored version marker and wipes the logs
 * if it changed. It then packs a header and every log file into one buffer and posts it with the
 * configured prefix. Files are deleted only after a 200 reply or when sending is disabled. Any
 * exception inside the thread is logged, and the files stay for a later run.
 */
package ru.torlenix.crashreport;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dranomex.cemat_russia.system.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

class CrashLogSender {
    private Application mApp;
    private Thread mReportThread;

    private Runnable mReportRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(CrashConfig.REPORT_LOG_DELAY);

                // 检查SDK版本变更，版本变更删除已存的日志文件
                checkSdkVersion(mApp);

                // 上报所有的崩溃错误日志
                reportCrashLogs();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(CrashConfig.TAG, "Report crash logs failed.", e);
            }
        }
    };

    public CrashLogSender(Application app) {
        mApp = app;
        mReportThread = new Thread(mReportRunnable);
        mReportThread.setName("CrashLogReport");
        mReportThread.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * 比较前后两次保存的SDK版本号，如果有变化则删除已存的日志文件
     * @param context 上下文
     */
    private void checkSdkVersion(Context context) {
        // 日志保存的目录
        File logDir = new File(CrashLogUtils.getLogStorageDir(context));
        // Creating the directory here lets the later listing find an empty folder on a first run.
        if (!logDir.exists())
            logDir.mkdirs();

        SharedPreferences pref = context.getSharedPreferences(CrashConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key yields 0, which never equals VERSION (3). A first run therefore also
        // clears the directory and then records the current version.
        int sdkVersion = pref.contains(CrashConfig.PRE_SDK_VERSION) ? pref.getInt(CrashConfig.PRE_SDK_VERSION, CrashConfig.VERSION) : 0;
        if (sdkVersion != CrashConfig.VERSION) {
            CrashLogStore.deleteLogFiles(logDir.listFiles());

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(CrashConfig.PRE_SDK_VERSION, CrashConfig.VERSION);
            editor.apply();
        }
    }

    /**
     * 上报所有未上报的崩溃轨迹信息
     * @throws IOException 抛出IO异常
     */
    private void reportCrashLogs() throws IOException {
        // The files are listed once before packing, so a log written after this point is neither
        // sent nor deleted in this pass.
        File[] files = new File(CrashLogUtils.getLogStorageDir(mApp)).listFiles();
        if (files == null || files.length == 0)
            return;

        ByteArrayOutputStream output = null;
        try {
            // Starts with 100 KiB of capacity; the stream grows past that when the logs are
            // larger.
            output = new ByteArrayOutputStream(100 * 1024);
            CrashLogStore.writeDataHeader(mApp, output);
            int len = Math.min(files.length, 128);
            for (File tmpFile : files) {
                CrashLogStore.writeLogData(output, tmpFile);
            }
        } finally {
            if (output != null)
                output.close();
        }

        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect. If sending throws, the deletion below is skipped.
        sendHttpRequest(output.toByteArray());
        // 删除已上传的日志文件
        CrashLogStore.deleteLogFiles(files);
    }

    /**
     * 发送请求到服务端
     * @throws IOException 抛出IO异常
     */
    private void sendHttpRequest(byte[] data) throws IOException {
        // With sending disabled this returns normally, so the caller still deletes the logs.
        if (CrashConfig.IS_ALLOW_SEND_TO_HOST) {
            Log.d(CrashConfig.TAG, "Send report to host " + CrashConfig.REPORT_URL);
            OutputStream out = null;
            HttpURLConnection urlConn = null;
            try {
                URL url = new URL(CrashConfig.REPORT_URL);
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);
                urlConn.setRequestMethod("POST");
                urlConn.connect();

                out = urlConn.getOutputStream();
                byte[] postPrefix = CrashConfig.REPORT_POST_PREFIX.getBytes(StandardCharsets.UTF_8);
                if (postPrefix != null)
                    out.write(postPrefix);

                out.write(data);
                out.flush();

                // Any code other than 200 throws, including other 2xx codes, and that skips
                // deletion in reportCrashLogs.
                if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP Response code not is 200 OK.");
            } finally {
                if (out != null)
                    out.close();
                if (urlConn != null)
                    urlConn.disconnect();
            }
        }
    }

    public void start() {
        try {
            // With no network the thread is not started, and a later call to start() can still
            // launch it.
            if (SystemUtils.isNetworkAvailable(mApp.getApplicationContext())) {
                // A Thread can be started only once, so later calls after the first start do
                // nothing.
                if (mReportThread.getState() == Thread.State.NEW) {
                    mReportThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
