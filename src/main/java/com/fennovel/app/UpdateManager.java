/*
 * Background task that asks the update server whether a newer app version exists and, if so,
 * downloads and checks the APK. doInBackground fills the check URL with the app name and local
 * version, reads the "data" object into an UpdateInfo and compares version codes. In show-info
 * mode it publishes that info and then blocks on a latch until the UI calls startDownLoad or
 * cancelDownload. The download is written to a temporary file, renamed to .apk and accepted only
 * if its signing certificates equal those of the installed app. Progress travels through
 * publishProgress to onProgressUpdate, which forwards it to UpdateCallBack unless in silent mode.
 * onPostExecute then reports either the file or errorMessage.
 */
package com.fennovel.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.utils.CloseUtils;
import com.fennovel.app.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager extends AsyncTask<String, UpdateInfo, File> {
    /**
     * The two %s slots take the app name and local version. The device id is read when each
     * instance is created, so GlobalData.DEVICE_ID must already be set.
     */
    private String checkUrl = ""
            + Constant.UPDATE_PATH + "detectUpdate?"
            + "&appName=%s"
            + "&plat=android"
            + "&versionNo=%s"
            + "&identity=" + GlobalData.DEVICE_ID;

    /**
     * Written by doInBackground or download and read in onPostExecute when no file is produced.
     */
    private String errorMessage;

    private UpdateCallBack mUpdateCallBack;
    /**
     * Count of one: the first startDownLoad or cancelDownload releases the waiting background
     * thread for good.
     */
    private final CountDownLatch mDownLatch = new CountDownLatch(1);

    /**
     * Volatile because cancelDownload writes it on the UI thread while the background thread reads
     * it in prepareDownload.
     */
    private volatile boolean isDownload = true;

    private String updateFlag = FLAG_UPDATE_SILENCE;
    public static final String FLAG_SHOW_UPDATE_INFO = "TAG_SHOW_UPDATE_INFO";

    public static final String FLAG_HIDE_UPDATE_INFO = "TAG_HIDE_UPDATE_INFO";

    public static final String FLAG_UPDATE_SILENCE = "TAG_UPDATE_SILENCE";


    public UpdateManager() {

    }

    public UpdateManager(String updateFlag) {
        this.updateFlag = updateFlag;

    }

    public void setUpdateCallBack(UpdateCallBack updateCallBack) {
        mUpdateCallBack = updateCallBack;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        // After cancelDownload the callback is null, so a cancelled task reports nothing.
        if (mUpdateCallBack == null) {
            return;
        }

        if (file != null) {
            mUpdateCallBack.onUpdateFileSuccess(file);
        } else {
            mUpdateCallBack.onUpdateError(errorMessage);
        }
    }

    @Override
    protected void onProgressUpdate(UpdateInfo... values) {
        super.onProgressUpdate(values);
        // Silent mode suppresses every callback here, including the server response; only the
        // final result from onPostExecute is delivered.
        if (isUpdateSilence()) {
            return;
        }
        UpdateInfo progress = values[0];
        // download() publishes state 1 once and then state 2 for each chunk.
        switch (progress.getUpdateState()) {
            case 0:
                if (mUpdateCallBack != null) {
                    mUpdateCallBack.onUpdateResponse(progress);
                }
                break;
            case 1:
                if (mUpdateCallBack != null) {
                    mUpdateCallBack.onUpdateStart(progress.getUpdateMaxSize());
                }
                break;
            case 2:
                if (mUpdateCallBack != null) {
                    mUpdateCallBack.onUpdateProgress(progress.getUpdateMaxSize(),
                            progress.getUpdateLength());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected File doInBackground(String... params) {
        // params[0] is the app name and params[1] the local version code; with fewer than two, the
        // task ends with a null file.
        if (params.length < 2) {
            return null;
        }
        String updateUrl = String.format(checkUrl, params[0], params[1]);
        LogUtil.i("updateUrl : " + params[0] + "  1 " + params[1]);
        OkHttpClient client = getDownloadClient();
        File downFile = null;
        try {
            Response response = client.newCall(getRequest(updateUrl)).execute();
            if (response == null || !response.isSuccessful()) {
                CloseUtils.closeIO(response);
                errorMessage = generateErrorMessage(R.string.version_is_latest);
                return null;
            }

            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            String responseJsonData = body.string();

            JSONObject dataJson = new JSONObject(responseJsonData);
            JSONObject mJObj = (JSONObject) dataJson.get("data");
            UpdateInfo updateInfo = new Gson().fromJson(mJObj.toString(), UpdateInfo.class);
            if (updateInfo == null) {
                return null;
            }

            String versionCode = updateInfo.getVersionCode();
            // For example, a local version of "12" and a server version of "13" give true and the
            // download goes ahead.
            boolean updated = needDownload(params[1], versionCode);
            if (updated) {
                // Only show-info mode pauses for the user; hide-info and silent modes go straight
                // on to download.
                if (needAwait()) {
                    publishProgress(updateInfo);
                    LogUtil.i("等待中 ====================");
                    // Blocks until startDownLoad or cancelDownload. cancel(true) can also
                    // interrupt this wait, and the interruption is then reported with the timeout
                    // message.
                    mDownLatch.await();
                }

                if (prepareDownload()) {
                    LogUtil.i("准备下载 ====================");
                    // The file name is built from the app name and server version, for example
                    // "app_v2.1", without an extension.
                    String appName = params[0] + "_v" + updateInfo.getVersionNo();
                    downFile = download(client, updateInfo.getDownUrl(), appName);
                }
            } else {
                errorMessage = generateErrorMessage(R.string.version_is_latest);
            }

        } catch (IOException e) {
            errorMessage = generateErrorMessage(R.string.text_download_fail);
        } catch (JSONException e) {
            errorMessage = generateErrorMessage(R.string.text_update_fail);
        } catch (InterruptedException e) {
            errorMessage = generateErrorMessage(R.string.text_download_timeout);
        }
        return downFile;
    }

    private OkHttpClient getDownloadClient() {
        // A new client with 60-second timeouts is built for each task and reused for both the
        // check and the download.
        return new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    private Request getRequest(String updateUrl) {
        return new Request.Builder().url(updateUrl).build();
    }

    /**
     * 开始下载
     */
    public void startDownLoad() {
        mDownLatch.countDown();
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // The flag is cleared before the latch is released so that the woken thread skips the
        // download. The callback is cleared so that no result reaches the caller.
        isDownload = false;
        mUpdateCallBack = null;
        mDownLatch.countDown();
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("fk_", "取消下载 = ");
    }

    private boolean prepareDownload() {
        return isDownload;
    }

    private File download(OkHttpClient client, String downUrl, String appName) {
        // Only a bare file name is accepted: "a/b" fails because File.getName returns "b".
        if (TextUtils.isEmpty(appName) || !new File(appName).getName().equals(appName)) {
            errorMessage = generateErrorMessage(R.string.text_update_fail);
            return null;
        }
        File file = FileUtil.createDownloadFile(appName + ".apk");
        File tempFile = FileUtil.createDownloadFile(appName + ".temp");
        // An APK left from an earlier run is reused if its signature matches; otherwise it is
        // deleted and downloaded again.
        if (file.exists()) {
            if (hasAppSignature(file)) {
                return file;
            }
            file.delete();
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        Response response = null;
        try {
            Request request = getRequest(downUrl);
            response = client.newCall(request).execute();
            if (response == null || !response.isSuccessful()) {
                return null;
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                inputStream = responseBody.byteStream();
                // Bytes go to the .temp file, so an unfinished download never sits under the .apk
                // name.
                fileOutputStream = new FileOutputStream(tempFile);
                // OkHttp returns -1 when the length is unknown, and that value is passed on as the
                // maximum size.
                long contentLength = responseBody.contentLength();
                byte[] buff = new byte[1024];
                int len;
                long bytes = 0;
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setUpdateState(1);
                updateInfo.setUpdateMaxSize(contentLength);
                updateInfo.setUpdateLength(0);
                publishProgress(updateInfo);
                // One progress event per read: a 3000-byte body read in full 1024-byte chunks
                // reports 1024, 2048 and then 3000.
                while (((len = inputStream.read(buff)) != -1)) {
                    fileOutputStream.write(buff, 0, len);
                    bytes += len;
                    updateInfo = new UpdateInfo();
                    updateInfo.setUpdateMaxSize(contentLength);
                    updateInfo.setUpdateState(2);
                    updateInfo.setUpdateLength(bytes);
                    publishProgress(updateInfo);
                }
                fileOutputStream.flush();
            }
            // If the rename fails, the method returns null without setting a message.
            if (!tempFile.renameTo(file)) {
                return null;
            }
            // The signature is checked only after the rename, and a mismatching file is deleted.
            if (hasAppSignature(file)) {
                return file;
            }
            file.delete();
            errorMessage = generateErrorMessage(R.string.text_update_fail);
            return null;
        } catch (IOException e) {
            errorMessage = generateErrorMessage(R.string.text_download_fail);
        } finally {
            CloseUtils.closeIO(response, fileOutputStream, inputStream);
        }
        return null;
    }

    private boolean hasAppSignature(File apk) {
        try {
            PackageManager pm = MainApplication.getInstance().getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(MainApplication.getInstance().getPackageName(), PackageManager.GET_SIGNATURES);
            // The archive must carry at least one signature, and the arrays must match the
            // installed package's signatures element by element, in the same order.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean needDownload(String localVersion, String serverVersion) {
        try {
            // Plain integer codes compare as numbers; if either is not an integer, the fallback
            // compares the strings, so "2.0.1" against "2.1.0" gives true.
            int local = Integer.parseInt(localVersion);
            int server = Integer.parseInt(serverVersion);
            return local < server;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(localVersion)
                && !TextUtils.isEmpty(serverVersion)
                && localVersion.compareTo(serverVersion) < 0;
    }

    /**
     * Methods are called on the UI thread, from onProgressUpdate or onPostExecute.
     */
    public interface UpdateCallBack {

        void onUpdateProgress(long maxSize, long progress);

        void onUpdateResponse(UpdateInfo updateInfo);

        void onUpdateError(String e);

        void onUpdateStart(long maxSize);

        void onUpdateFileSuccess(File file);
    }

    /**
     * 是否在等待中
     *
     * @return boolean
     */
    public boolean isAwait() {
        // True while the latch is still closed, that is, until startDownLoad or cancelDownload is
        // first called.
        return mDownLatch.getCount() > 0;
    }

    public boolean isExecuted() {
        // True only while running; a pending or finished task returns false.
        return getStatus() == Status.RUNNING;
    }

    public boolean isUpdateSilence() {
        return TextUtils.equals(FLAG_UPDATE_SILENCE, updateFlag);
    }

    private boolean needAwait() {
        return TextUtils.equals(FLAG_SHOW_UPDATE_INFO, updateFlag);
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    private String generateErrorMessage(@StringRes int resId) {
        return MainApplication.getInstance().getString(resId);
    }
}
