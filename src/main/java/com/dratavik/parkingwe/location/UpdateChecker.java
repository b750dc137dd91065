/*
 * Asks the server for the latest app version and, if it is newer than the installed one, offers to
 * download and install it. checkUpdate must run first: it stores the context and fills the
 * version, file URL, description and update type fields that the dialog and the download read
 * later. The dialog's upgrade button either requests storage permissions or calls downloadUpdate.
 * downloadUpdate downloads on a worker thread behind a progress dialog, keeps the APK only if its
 * package name and signatures match this app's, and then hands it to the system installer.
 */
package com.dratavik.parkingwe.location;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.bean.AppVersionInfo;
import com.dratavik.parkingwe.util.DensityUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
	
	private Context context;
    private String latestVersion;
    private String fileUrl;
    private String description;
    private int updateType;
    
    /**
     * Returns a positive value when version1 is newer. Dot-separated segments are compared as
     * strings: a longer segment counts as larger, and segments of equal length fall back to
     * lexicographic order. Example: "1.10.0" vs "1.9.3" gives +1 at the second segment. If all
     * shared segments match, the version with more segments wins, so "1.2.1" > "1.2".
     */
    private int compareVersion(String version1, String version2) {
        String[] a1 = version1.split("\\.");
        String[] a2 = version2.split("\\.");

        int i = 0;
        int result = 0;
        while (i < a1.length && i < a2.length) {
            result = a1[i].length() - a2[i].length();
            if (result != 0) {
                break;
            }
            result = a1[i].compareTo(a2[i]);
            if (result != 0) {
                break;
            }
            i++;
        }
        // result is non-zero only when the loop stopped early on a differing segment.
        return result == 0 ? a1.length-a2.length : result;
    }
    
    private void downloadUpdate(){
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setTitle("版本升级");
        pd.setMessage("正在下载安装包，请稍后");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        // The first back-key press is forwarded to HomeActivity, so context must be one. Returning
        // false leaves the non-cancelable dialog open.
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
						((HomeActivity)context).onKeyDown(keyCode, event);
					}
				}
				return false;
			}
		});
        pd.show();
        // The network and file work runs off the main thread. Every path, including any exception,
        // ends by dismissing the progress dialog, and exceptions are not reported further.
        new Thread(){
            public void run(){
                try {
                    File file = downloadFile(fileUrl, pd);
                    if (isSignedLikeThisApp(file)) {
                        sleep(300);
                        installApk(context, file);
                    } else {
                        // A file that fails the package and signature check is deleted, and no
                        // install is started.
                        file.delete();
                    }
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                	pd.dismiss(); //结束掉进度条对话框
                }
            }}.start();
    }
    
    /**
     * Throws IOException when external storage is not mounted. Otherwise the download is written
     * to a fixed file name under the app's external "apk" directory, replacing any earlier
     * download.
     */
    private File downloadFile(String path, ProgressDialog pd) throws Exception{
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小 
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(context.getExternalFilesDir("apk"), "parkingwe.apk");
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len; 
            int total=0; 
            // Copies in 1 KB chunks and tracks progress in bytes. The label shows megabytes with
            // one decimal; for example, 3,145,728 of 10,485,760 bytes shows "3.0M/10.0M".
            while((len =bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+= len; 
                pd.setProgress(total);
                float totalSize = (float)conn.getContentLength()/(1024*1024);
            	pd.setProgressNumberFormat(String.format("%.1fM/%.1fM", (float)total/(1024*1024), totalSize));
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }else{
            throw new IOException("未发现有SD卡"); 
        }
    }
    
    /**
     * Returns true only when the archive can be read, has signatures, has this app's package name,
     * and its set of signatures equals the installed app's set. Signature order is ignored, and
     * any failure returns false.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * From Android N on, the file is shared through a FileProvider URI whose authority is the
     * package name plus ".fileprovider", with read permission granted. Older versions use a plain
     * file URI. FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context.
     */
    private void installApk(Context context, File file) {  
        Intent intent = new Intent();  
        //执行动作  
        intent.setAction(Intent.ACTION_VIEW);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行的数据类型
        Uri dataUri;  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ 
        	dataUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
        	dataUri = Uri.fromFile(file);
        }
        intent.setDataAndType(dataUri, "application/vnd.android.package-archive");  
        context.startActivity(intent);  
    }  
    
    /**
     * The dialog is full width with 30 dp side padding. The description is split on ';' into
     * lines, so "A;B" becomes "A\nB\n". It can be closed only through the cancel button, which is
     * shown only when updateType is 1.
     */
    private void showUpdateDialog(){
    	final Dialog dialog = new Dialog(context, R.style.FloatingDialog);
        dialog.setContentView(R.layout.dialog_update);
        View dialogView = dialog.getWindow().getDecorView();
        dialogView.setPadding(DensityUtils.dpToPx(30.0F), 0, DensityUtils.dpToPx(30.0F), 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setCancelable(false);
        dialog.show();
        
        TextView upgradeVersion = (TextView) dialog.findViewById(R.id.upgrade_version);
        upgradeVersion.setText(latestVersion + "新版本更新");
        TextView upgradeBody= (TextView) dialog.findViewById(R.id.upgrade_body);
        String body = "";
        for (String string : description.split(";")) {
        	body+=string+"\n";
        }
        upgradeBody.setText(body);
        
        TextView upgradeCancel = (TextView) dialog.findViewById(R.id.upgrade_cancel);
        TextView upgrade = (TextView) dialog.findViewById(R.id.upgrade);
        upgradeCancel.setVisibility(1==updateType ? View.VISIBLE : View.GONE);
        
        upgradeCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        upgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the permission is missing, this click only requests it (request code 1) and
				// does not start the download.
				if(ContextCompat.checkSelfPermission(context,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions((Activity)context,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				}else{
					downloadUpdate();
				}
			}
		});
    }
	
	/**
	 * context must be an Activity for the permission request. The dialog appears only for status
	 * 0, a non-null appVersionInfo, and compareVersion > 0 against the installed versionName.
	 * Request and parse failures are only logged.
	 */
	public void checkUpdate(Context context){
		this.context = context;
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/appVersion/queryLatestAppVersion.do", new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtils.i(response.result);
				try {
					JSONObject obj = new JSONObject(response.result);
					int status = obj.getInt("status");
					if(status == 0 && !obj.isNull("appVersionInfo")){
						String appVersionInfo = obj.getString("appVersionInfo");
						AppVersionInfo info = new Gson().fromJson(appVersionInfo, new TypeToken<AppVersionInfo>(){}.getType());
						latestVersion = info.getVersion();
						fileUrl = info.getFile();
						description = info.getDescription();
						updateType = info.getUpdateType();
						PackageManager pm = UpdateChecker.this.context.getPackageManager();
				        PackageInfo pkgInfo;
						try {
							pkgInfo = pm.getPackageInfo(UpdateChecker.this.context.getPackageName(),PackageManager.GET_ACTIVITIES);
							//对比APP版本
					        if(compareVersion(latestVersion, pkgInfo.versionName)>0){
					        	showUpdateDialog();
					        }
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
