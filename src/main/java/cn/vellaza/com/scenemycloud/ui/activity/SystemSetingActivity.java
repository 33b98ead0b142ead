/*
 * Runs the settings screen, which offers logout, cache clearing, a link to the password screen and
 * an update check that can download and install a new APK. Both network calls run in AsyncTask
 * subclasses: doInBackground stores the raw reply in an activity field and then signals a Handler
 * built on the main thread, and that Handler parses the JSON and updates the UI. The update path
 * goes from VesioncodeTask to checkVersion to downloadFile. downloadFile enqueues the file with
 * DownloadManager and registers the broadcast receiver. Either the receiver or a later tap opens
 * the finished APK in the installer, and only after isSignedLikeThisApp accepts it.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.server.utils.NToast;
import cn.vellaza.com.scenemycloud.server.widget.DialogWithYesOrNoUtils;
import cn.vellaza.com.scenemycloud.ui.widget.SVProgressHUD;
import cn.vellaza.com.scenemycloud.ui.widget.UpdataDialog;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import io.rong.common.RLog;
import io.rong.imkit.CustomDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
设置
 */
public class SystemSetingActivity extends Activity implements View.OnClickListener {
    RelativeLayout logout_relative;
    RelativeLayout check_version_layout;
    TextView tv_clear_cash, tv_change_pass;
    String LogoutResult;
    String token = "";
    /**
     * Opens the "config" preferences file, the same one UpdateNameActivity uses; it holds the
     * login token and the isLogin flag.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    PackageManager manager;
    PackageInfo packageInfo = null;
    /**
     * The installed versionName parsed as a float, used only for the label; for example "1.5" is
     * shown as "V 1.5".
     */
    float versioncode;
    private TextView tv_version;
    /**
     * Filled from the "data" object of the version reply and read afterwards by checkVersion and
     * downloadFile, so they hold values only after a successful check.
     */
    String version_number, vesionResult, fileSize, info, url;
    /**
     * DownloadManager id of the update download, 0 until one is enqueued; once it is nonzero,
     * later taps check that download instead of starting another.
     */
    private long reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_seting);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Kept as a field because isSignedLikeThisApp reads package and archive signatures through
        // it.
        manager = this.getPackageManager();
        initView();
        // Read after sp is set; LogoutTask sends it as the "key" parameter, and it stays "" when
        // no token was saved.
        token = sp.getString("token", "");
        try {
            packageInfo = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // versionName is read here for display only; checkVersion compares the string itself
        // segment by segment, not this float.
        versioncode = Float.parseFloat(packageInfo.versionName);
        tv_version.setText("V " + versioncode);

    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        logout_relative = (RelativeLayout) findViewById(R.id.logout_relative);
        check_version_layout = (RelativeLayout) findViewById(R.id.check_version_layout);
        tv_clear_cash = (TextView) findViewById(R.id.tv_clear_cash);
        tv_change_pass = (TextView) findViewById(R.id.tv_change_pass);
        tv_version = (TextView) findViewById(R.id.tv_version);
        logout_relative.setOnClickListener(this);
        tv_clear_cash.setOnClickListener(this);
        tv_change_pass.setOnClickListener(this);
        check_version_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The logout request is sent only when the positive button is pressed; the negative
            // button just closes the dialog.
            case R.id.logout_relative:
                CustomDialog.Builder builder = new CustomDialog.Builder(SystemSetingActivity.this);
                builder.setTitle("退出提示");
                builder.setMessage("退出登录");
                builder.setMessageSize(20);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new LogoutTask().execute();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.tv_clear_cash:
                DialogWithYesOrNoUtils.getInstance().showDialog(SystemSetingActivity.this, "是否清除缓存?", new DialogWithYesOrNoUtils.DialogCallBack() {
                    @Override
                    public void exectEvent() {
                        // Clears internal cache first; getExternalCacheDir can return null when
                        // external storage is unavailable, hence the guard before the second call.
                        deleteFile(getCacheDir());
                        if (getExternalCacheDir() != null) {
                            deleteFile(getExternalCacheDir());
                        }
                        NToast.shortToast(SystemSetingActivity.this, "清除成功");
                    }

                    @Override
                    public void exectEditEvent(String editText) {
                    }

                    @Override
                    public void updatePassword(String oldPassword, String newPassword) {
                    }
                });

                break;
            case R.id.tv_change_pass:
                startActivity(new Intent(SystemSetingActivity.this, ChangePassActivity.class));
                break;
            case R.id.check_version_layout:
                // A new task per tap, because an AsyncTask instance can be executed only once.
                new VesioncodeTask().execute();
                break;
        }
    }

    public void checkVersion() {
        // version_number comes from the server and versionName from the installed package; an
        // equal or older server version shows the "latest version" notice instead of the dialog.
        if (isNewer(version_number, packageInfo.versionName)) {
            UpdataDialog.Builder builder = new UpdataDialog.Builder(SystemSetingActivity.this);
            builder.setTitle("软件升级");
            builder.setMessage("\n" + info);
            builder.setVersionSize("最新版本大小: "+fileSize+"M");
            builder.setVersion("最新版本:  V"+version_number);
            builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The APK is always saved as YChat.apk in the public Downloads directory.
                    downloadFile(url, "YChat.apk");
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            SVProgressHUD.showInfoWithStatus(SystemSetingActivity.this, "当前版本是最新版本！", SVProgressHUD.SVProgressHUDMaskType.None);
        }
    }

    // 逐段比较版本号 (1.10 比 1.9 新, 1.0.1 比 1.0 新)
    private static boolean isNewer(String latest, String current) {
        // A missing segment counts as 0, so "2.0" and "2.0.0" compare equal and return false; with
        // "1.0" against "1.0.1", the third step compares 0 with 1 and returns false.
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Reached only when every segment matches, so an equal version is not treated as newer.
        return false;
    }

    private void downloadFile(String httpPath, String name) {
        // Rejects a null URL or one not beginning with "http" before DownloadManager sees it, and
        // shows a toast instead.
        if (httpPath == null || !httpPath.startsWith("http")) {
            Toast.makeText(getApplicationContext(), "下载地址异常", Toast.LENGTH_LONG).show();
            return;
        }
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        // A nonzero reference means this activity already enqueued a download. If it is not yet in
        // the successful list, the user is told it is still downloading; otherwise the finished
        // file is looked up and opened.
        if (reference != 0) {
            boolean success = isDownSuccess(downloadManager);
            if (!success) {
                Toast.makeText(getApplicationContext(), "下载中...", Toast.LENGTH_LONG).show();
            } else {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(reference);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    if (filename != null) {
                        if (filename.endsWith(".apk")) {
                            // The receiver is dropped before installing because this tap has
                            // already handled the completed download.
                            unregisterReceiver();
                            if (isSignedLikeThisApp(filename)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        } else {
            Uri uri = Uri.parse(httpPath);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            //下载中及下载完成后都在通知栏显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //保存到公共下载目录
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            //允许在移动网络和WiFi下下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // The id is stored so that the receiver and isDownSuccess can pick out this download
            // among all others.
            reference = downloadManager.enqueue(request);//返回这次下载的id
            // Registered only after enqueueing, so the receiver listens only while a download of
            // ours may be pending.
            registerReceiver();
            Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_LONG).show();
        }
    }

    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager myDownloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // Every download that finishes on the device triggers this broadcast, so the id
                // must be matched against reference; the default 0 never matches a real enqueued
                // id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                //如果下载的是这个id
                DownloadManager.Query query = new DownloadManager.Query();
                if (reference == id) {
                    query.setFilterById(id);
                    Cursor c = myDownloadManager.query(query);
                    if (c.moveToFirst()) {
                        String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        // A null local name or a name without the .apk suffix is skipped silently,
                        // but the receiver is still unregistered below.
                        if (filename != null && filename.endsWith(".apk")) {
                            if (isSignedLikeThisApp(filename)) {
                                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                intent1.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
                                startActivity(intent1);
                            } else {
                                Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // Unregistering once our download finishes means later completion broadcasts
                    // are not received.
                    unregisterReceiver();
                }
            }
        }

    };

    /**
     * Returns true only if the archive parses, declares this app's package name, carries at least
     * one signature and has a signature array equal element by element to the installed app's. An
     * unreadable file gives a null archive and so false.
     */
    private boolean isSignedLikeThisApp(String filename) {
        try {
            PackageInfo archive = manager.getPackageArchiveInfo(filename, PackageManager.GET_SIGNATURES);
            PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only when the installed package cannot be found; the file is then rejected.
            return false;
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(broadcast, filter);
    }

    /**
     * 下载是否完成
     *
     * @param downManager
     */
    private boolean isDownSuccess(DownloadManager downManager) {
        // Lists only downloads in STATUS_SUCCESSFUL and walks them looking for reference, so a
        // pending, running or failed download returns false.
        DownloadManager.Query query = new DownloadManager.Query();
        //根据状态查询下载
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor cur = downManager.query(query);
        try {
            while (cur.moveToNext()) {
                //已经下载的每个任务都会循环查询遍历 id
                int downId = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_ID));

                if (downId == reference) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            // The cursor is closed even when the method returns from inside the loop.
            cur.close();
        }
        return false;
    }

    /**
     * Calls Context.unregisterReceiver; exceptions, such as the one thrown when the receiver is
     * not registered, are ignored, so calling this twice is harmless.
     */
    protected void unregisterReceiver() {
        try {
            unregisterReceiver(broadcast);
        } catch (Exception e) {
        }
    }

    /**
     * 删除操作
     */
    public void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null on an I/O error; the directory delete is then still
            // attempted.
            if (childFile == null || childFile.length == 0) {
                file.delete();
            } else {
                for (File f : childFile) {
                    deleteFile(f);
                }
                file.delete();
            }
        }
    }

    class LogoutTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("client", "0");
                param.put("key", token);
                LogoutResult = NativeHttpUtil.post("https://chat-api.example/api.php/User/logout", param);
                // Sent only after the post returns; if it throws, no message is sent and the user
                // sees nothing.
                LogoutHandler.sendEmptyMessage(1);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        /**
         * Created together with the task, which is built in onClick on the main thread, so
         * messages are handled on the UI thread.
         */
        private Handler LogoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int code;
                String message;
                if (!TextUtils.isEmpty(LogoutResult)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(LogoutResult);
                        code = jsonObject.getInt("code");
                        // On success, every preference including the token is cleared, isLogin is
                        // written as false, and MainActivity starts as a fresh task, which
                        // finishes this activity and any others in the task.
                        if (code == 200) {
                            editor.clear();
                            editor.putBoolean("isLogin", false);
                            editor.commit();
                            startActivity(new Intent(SystemSetingActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            SystemSetingActivity.this.finish();
                        }
                        // The server message is shown on success and failure alike; a reply
                        // without "message" throws JSONException and shows no toast.
                        message = jsonObject.getString("message");
                        Toast.makeText(SystemSetingActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    class VesioncodeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<>();
                vesionResult = NativeHttpUtil.get("https://chat-api.example/api.php/Index/version", param);
                vesionHandler.sendEmptyMessage(1);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        private Handler vesionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int code;
                JSONObject jsonObject;
                if (!TextUtils.isEmpty(vesionResult)) {
                    try {
                        jsonObject = new JSONObject(vesionResult);
                        RLog.e("......vesionResult........", "vesionResult=" + vesionResult);
                        code = jsonObject.getInt("code");
                        // Any code other than 200 is ignored without feedback; a missing field in
                        // "data" throws JSONException, which also skips checkVersion.
                        if (code == 200) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            url = dataObj.getString("url");
                            version_number = dataObj.getString("version");
                            fileSize = dataObj.getString("size");
                            info = dataObj.getString("comment");
                            checkVersion();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
