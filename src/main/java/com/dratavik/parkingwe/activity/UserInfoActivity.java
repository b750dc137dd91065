/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex and a masked phone number,
 * plus a logout button. On create, initViews reads the user id from AppPrefs, and only then does
 * loadUserInfo POST it to getUserPersonalInfo and fill the views from the JSON reply. Edits reach
 * the server through updateUserInfo, which always sends the name and sex currently shown together
 * with an optional picture file. A nickname is edited in UserInfoNickActivity, which saves it
 * itself and returns the new text to onActivityResult. An avatar change first compresses the
 * picked image to a file and then uploads it. Logout clears the stored login state and closes the
 * screen.
 */
package com.dratavik.parkingwe.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.bean.UserInfoBean;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.util.ImageCompressor;
import com.dratavik.parkingwe.util.ImagePicker;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.SessionCleaner;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.CircleImageView;
import com.dratavik.parkingwe.view.ChoiceDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：个人信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * View fields are bound by the xUtils ViewInject annotation to the ids of activity_user_info,
     * so they must be filled before initViews touches them.
     */
    @ViewInject(R.id.user_info_icon)
    CircleImageView userIcon;

    @ViewInject(R.id.user_info_icon_rl)
    RelativeLayout iconLayout;

    @ViewInject(R.id.user_info_name)
    TextView nameText;

    @ViewInject(R.id.user_info_name_rl)
    RelativeLayout nameLayout;

    @ViewInject(R.id.user_info_sex)
    TextView sexText;

    @ViewInject(R.id.user_info_phone)
    TextView phoneText;

    @ViewInject(R.id.user_info_sex_rl)
    RelativeLayout sexLayout;

    @ViewInject(R.id.user_info_login_out)
    Button logoutButton;

    /**
     * Read from AppPrefs in initViews; every request from this screen sends it as userId.
     */
    private String userId;
    /**
     * Sex last sent from the sex dialog. It starts empty, so the first non-empty choice always
     * triggers an update.
     */
    private String lastSex = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Must run before loadUserInfo, because it sets userId, which the request reads.
        initViews();
        loadUserInfo();
    }

    private void loadUserInfo() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        HttpUtils httpUtils = new HttpUtils();
        // The reply is handled on the xUtils callback; a network failure only shows the net_error
        // toast and logs the code, leaving the default portrait and layout texts in place.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/user/getUserPersonalInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                ToastUtils.showText(getResources().getString(R.string.net_error));
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    // showUserInfo throws JSONException when the body is not JSON or lacks
                    // "status"; it is only printed here, so the screen keeps its defaults.
                    showUserInfo(responseInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.user_info));
        // Default portrait shown until a picture URL from the server replaces it.
        userIcon.setImageResource(R.mipmap.portrait_center_pic);
        iconLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        userId = AppPrefs.getUserId();
    }

    private void showUserInfo(ResponseInfo<String> responseInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseInfo.result);
        // A "status" of 0 marks success; any other value shows the same net_error toast as a
        // transport failure.
        if(jsonObject.getInt("status")==0){
            if (jsonObject.opt("personalInfo") != null) {
                String jsonStr = jsonObject.get("personalInfo").toString();
                if (!"".equals(jsonStr)) {
                    Gson gson = new Gson();
                    // The personalInfo object is turned back into a string and mapped onto
                    // UserInfoBean by Gson.
                    UserInfoBean userInfoBean = gson.fromJson(jsonStr, new TypeToken<UserInfoBean>() {
                    }.getType());
                    if (userInfoBean != null) {
                        String phone = userInfoBean.getAppuserInfoPhone();
                        // Keeps the first three characters and everything from index 7, masking
                        // the four in between; for example "13812345678" becomes "138****5678".
                        phoneText.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
                        // A blank picture URL leaves the default portrait; otherwise the cached
                        // bitmap loader fetches it into the icon.
                        if (userInfoBean.getAppuserInfoPicture() != null&&!TextUtils.isEmpty(userInfoBean.getAppuserInfoPicture())) {
                            BitmapCache.getInstance(this).getBitmapUtils().display(userIcon, userInfoBean.getAppuserInfoPicture(), new DefaultBitmapLoadCallBack());
                        }
                        if (userInfoBean.getAppuserInfoName() != null&&!TextUtils.isEmpty(userInfoBean.getAppuserInfoName())) {
                            nameText.setText(userInfoBean.getAppuserInfoName());
                        }
                        // "1" shows 男 and any other non-null value shows 女; a null sex leaves the
                        // label as laid out.
                        if (userInfoBean.getAppuserInfoSex() != null) {
                            if ("1".equals(userInfoBean.getAppuserInfoSex())) {
                                sexText.setText("男");
                            } else {
                                sexText.setText("女");
                            }
                        }
                    }
                }
            }
        }else{
            ToastUtils.showText(getResources().getString(R.string.net_error));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_info_icon_rl:
                // On API 23 and above only the camera grant is checked; when it is missing, camera
                // and both storage permissions are requested with code 1 and the dialog is opened
                // later from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    return;
                }
                ChoiceDialog photoDialog = new ChoiceDialog(this, 2);
                photoDialog.show();
                break;
            case R.id.user_info_sex_rl:
                final ChoiceDialog choiceDialog = new ChoiceDialog(this, 1);
                // The choice is read when the dialog closes, so closing it without a choice (empty
                // result) changes nothing.
                choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        String sex = choiceDialog.getResult();
                        if (!TextUtils.isEmpty(sex)) {
                            // The server is called only when the choice differs from the last one
                            // sent, but the label is set either way.
                            if (!lastSex.equals(sex)) {
                                //请求update
                                lastSex = sex;
                                String name = nameText.getText().toString();
                                // Sends the name now shown; the empty File is never attached
                                // because ifImg is false.
                                updateUserInfo(userId, name, sex, new File(""), false);
                            }
                            sexText.setText(sex);
                        }
                    }
                });
                choiceDialog.show();
                break;
            case R.id.user_info_name_rl:
                Intent nickIntent = new Intent(this, UserInfoNickActivity.class);
                nickIntent.putExtra("nickName", nameText.getText().toString());
                // Request code 101 is matched in onActivityResult, and the nickname screen replies
                // with result code 1001.
                startActivityForResult(nickIntent, 101);
                break;

            case R.id.user_info_login_out:
                showLogoutDialog();
                break;
        }
    }

    /**
     * 修改昵称、拍照和图库选择的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101: {
                if (resultCode == 1001) {
                    // An empty returned name is displayed as the info_no_set placeholder, which
                    // updateUserInfo later turns back into an empty userName.
                    nameText.setText("".equals(data.getStringExtra("ediName")) ? getResources().getString(R.string.info_no_set) : data.getStringExtra("ediName"));
                }
            }
            break;
            // For 5001 the image URI is taken from ImagePicker.cameraUri instead of the result
            // intent; for 5002 it comes from the intent's data.
            case 5001:
                if (resultCode == RESULT_OK) {
                    Uri uri = ImagePicker.cameraUri;
                    userIcon.setImageURI(uri);
                    uploadAvatar(uri);
                }
                break;

            case 5002:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    userIcon.setImageURI(uri);
                    uploadAvatar(uri);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the compressed image to icon.jpg in the external storage root, replacing any earlier
     * file, then sends it together with the current name and sex. When the picture can't be read
     * or decoded, a 保存失败 toast is shown and nothing is sent.
     */
    private void uploadAvatar(Uri uri) {
        File compressFile = null;
        try {
            Bitmap bmp = ImageCompressor.getInstance().decodeUri(this, uri);
            // A null decode is turned into an IOException so that it takes the same
            // toast-and-return path as a failed save.
            if (bmp == null) {
                throw new IOException("not an image: " + uri);
            }
            compressFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "icon.jpg");
            ImageCompressor.getInstance().saveBitmap(bmp, compressFile);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showText("保存失败");
            return;
        }
        // Name and sex are read back from the labels, so an upload also resends whatever the
        // screen currently shows.
        String name = nameText.getText().toString();
        String sex = sexText.getText().toString();
        updateUserInfo(userId, name, sex, compressFile, true);
    }

    /**
     * Builds one POST to updateUserPersonalInfo. The info_no_set placeholder becomes an empty
     * field, and sex "男" maps to "1" while any other text, for example "女", maps to "0". img is
     * attached only when ifImg is true. A success is only logged; a non-zero status shows 保存失败,
     * and a transport failure shows net_error.
     */
    private void updateUserInfo(String uId, String name, String sex, File img, boolean ifImg) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", uId);
        if (!getResources().getString(R.string.info_no_set).equals(name)) {
            params.addQueryStringParameter("userName", name);
        } else {
            params.addQueryStringParameter("userName", "");
        }
        if (!getResources().getString(R.string.info_no_set).equals(sex)) {
            params.addQueryStringParameter("userSex", "男".equals(sex) ? "1" : "0");
        } else {
            params.addQueryStringParameter("userSex", "");
        }
        if (ifImg) {
            // Added as a body parameter, so the file goes in the request body while the other
            // fields stay in the query string.
            params.addBodyParameter("userPicture", img);
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/user/updateUserPersonalInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                ToastUtils.showText(getResources().getString(R.string.net_error));
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        LogUtils.i("个人信息保存成功");
                    } else {
                        ToastUtils.showText("保存失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only grantResults[0], the camera result, is checked; the storage results do not
                // affect whether the photo dialog opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ChoiceDialog photoDialog = new ChoiceDialog(this, 2);
                    photoDialog.show();
                } else {
                    ToastUtils.showText("未开启相机权限,请开启权限");
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Buttons are 取消 at position 0 and 确定 at position 1. Only position 1 clears the login state
     * through SessionCleaner and finishes this screen, and a touch outside cancels the dialog.
     */
    public void showLogoutDialog() {
        CommonDialog commonDialog = new CommonDialog(this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 1) {
                    ToastUtils.showText("退出成功!");
                    SessionCleaner.clearLoginState();
                    finish();
                }
            }
        });
        commonDialog.hideTitle();
        commonDialog.hideTitleLine();
        commonDialog.setBodyText("确认要退出当前用户吗？", 0);
        commonDialog.addBottomButtons(new String[]{"取消", "确定"}, new int[]{R.color.gray_medium, R.color.orange_light});
        commonDialog.setCancelOnTouchOutside(true);
        commonDialog.show();
    }
}
