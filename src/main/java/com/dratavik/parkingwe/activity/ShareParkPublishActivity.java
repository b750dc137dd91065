/*
 * Collects a shared parking space listing from the user and posts it with one to five recompressed
 * photos. onCreate wires the listeners and then builds the image picker settings. The radio group
 * listener keeps spaceType, sharedDateType and sharedTimePeriod in step with the checked buttons.
 * The place picked in ShareParkPublishSearchActivity comes back through onActivityResult as a
 * display name plus placeInfoSeq. Publishing checks the required fields, compresses each selected
 * image into a new file and sends one multipart POST. Every response deletes those files, and a
 * status 0 reply carrying the created space opens the success screen and closes this one.
 */
package com.dratavik.parkingwe.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.SharedParkingSpace;
import com.dratavik.parkingwe.logic.imagespickers.GlideLoader;
import com.dratavik.parkingwe.logic.imagespickers.ImageConfig;
import com.dratavik.parkingwe.logic.imagespickers.ImageFileUtils;
import com.dratavik.parkingwe.logic.imagespickers.ImagePicker;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.ImageCompressor;
import com.dratavik.parkingwe.util.LoadingDialog;
import com.dratavik.parkingwe.util.TimeRangePickerDialog;
import com.dratavik.parkingwe.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面名称：发布车位
 * 页面用途：发布车位
 */
public class ShareParkPublishActivity extends BaseActivity {

    @ViewInject(R.id.publish_park_button)
    private Button publishButton;
    @ViewInject(R.id.publish_park_name)
    private TextView parkNameView;
    @ViewInject(R.id.publish_park_price)
    private EditText priceInput;
    @ViewInject(R.id.publish_park_remarks)
    private EditText remarksInput;
    @ViewInject(R.id.publish_park_space)
    private RadioGroup spaceTypeGroup;
    @ViewInject(R.id.publish_park_share_date)
    private RadioGroup shareDateGroup;
    @ViewInject(R.id.publish_park_share_time)
    private RadioGroup shareTimeGroup;
    @ViewInject(R.id.publish_park_time)
    private Button timeButton;
    @ViewInject(R.id.publish_park_contact)
    private EditText contactNameInput;
    @ViewInject(R.id.publish_park_contact_number)
    private EditText contactPhoneInput;

    /**
     * Created in bindListeners, shown by submitPublish only after every image is compressed, and
     * dismissed by both upload callbacks.
     */
    private LoadingDialog loadingDialog;

    // 上传图片
    @ViewInject(R.id.publish_park_camera_layout)
    private FrameLayout cameraLayout;
    @ViewInject(R.id.publish_park_add_camera)
    private ImageView addCameraView;
    /**
     * Replaced on every configureImagePicker call; the selected paths it holds are carried into
     * the next build, so rebuilding keeps the user's picks.
     */
    private ImageConfig imageConfig;

    // 说明
    @ViewInject(R.id.publish_park_remarks_number)
    private TextView remarksCountView;

    /**
     * Stays null until the search screen returns a place. It is set together with parkNameView's
     * text, which is the only thing submitPublish checks.
     */
    private String placeInfoSeq;
    /**
     * The defaults must match what index 0 of each radio group maps to, because bindListeners
     * checks those first children before the listener is attached, so the listener never runs for
     * them.
     */
    private String spaceType = "1", sharedDateType = "0", sharedTimePeriod = "全天";
    /**
     * Only updates the counter text; the 150 limit is displayed here but not enforced by this
     * code.
     */
    private TextWatcher remarksWatcher = new TextWatcher() {
        @SuppressLint("SetTextI18n")
        @Override
        public void afterTextChanged(Editable s) {
            remarksCountView.setText(s.length() + "/150字");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Maps the checked child's position, not its id, to the value sent. For the space group, index
     * 0 gives "1" and any other gives "2". For the date group, 0, 1 and higher give "0", "1" and
     * "2". For the time group, index 0 resets to the whole day and hides the range button. Any
     * other index opens the picker, and sharedTimePeriod changes only if a range is then chosen.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.publish_park_space:
                    if (group.indexOfChild(group.findViewById(checkedId)) == 0) spaceType = "1";
                    else spaceType = "2";
                    break;
                case R.id.publish_park_share_date:
                    if (group.indexOfChild(group.findViewById(checkedId)) == 0) sharedDateType = "0";
                    else if (1 == group.indexOfChild(group.findViewById(checkedId)))
                        sharedDateType = "1";
                    else sharedDateType = "2";
                    break;
                case R.id.publish_park_share_time:
                    if (group.indexOfChild(group.findViewById(checkedId)) == 0) {
                        sharedTimePeriod = "全天";
                        timeButton.setVisibility(View.GONE);
                    } else {
                        showTimePeriodPicker();
                    }
                    break;
            }
        }
    };

    /**
     * The width argument goes straight to setupGridView: onCreate passes 4, and onActivityResult
     * passes 5 once five images are picked. Request code 1002 must match the check in
     * onActivityResult, and the max count of 5 matches the five picture slots uploadSharedSpace
     * fills.
     */
    private void configureImagePicker(int width) {
        ImageConfig.Builder builder = new ImageConfig.Builder(new GlideLoader());
        builder.setTitleBarColor(getResources().getColor(R.color.white_light));
        builder.setStatusColor(getResources().getColor(R.color.white_light));
        builder.setButtonColor(getResources().getColor(R.color.gray_medium));
        builder.setTitleTextColor(getResources().getColor(R.color.gray_dark));
        builder.showCamera();
        builder.setMaxCount(5);
        builder.setupGridView(cameraLayout, width, true, addCameraView);
        // On the first build imageConfig is still null, so the selection starts empty.
        builder.setSelectedPaths(imageConfig == null ? new ArrayList<String>() : imageConfig.getSelectedPaths());
        // 设置图片保存的路径
        builder.setSavePath("/DCIM/Camera");
        builder.multiSelect();
        // 设置请求码
        builder.setRequestCode(1002);
        this.imageConfig = builder.build();
    }

    /**
     * Must run after setContentView, since it dereferences the injected views. It also creates
     * loadingDialog, which submitPublish relies on.
     */
    private void bindListeners() {
        parkNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent requestIntent = new Intent(ShareParkPublishActivity.this, ShareParkPublishSearchActivity.class);
                // The search screen answers with result code 200, which onActivityResult handles
                // without checking this request code.
                startActivityForResult(requestIntent, 100);
            }
        });

        // Pre-fills the contact number with the stored mobile; the user can still edit it.
        contactPhoneInput.setText(AppPrefs.getMobile());

        // These checks run before setOnCheckedChangeListener, so they set the UI without touching
        // the default field values.
        spaceTypeGroup.check(spaceTypeGroup.getChildAt(0).getId());
        shareDateGroup.check(shareDateGroup.getChildAt(0).getId());
        shareTimeGroup.check(shareTimeGroup.getChildAt(0).getId());
        spaceTypeGroup.setOnCheckedChangeListener(checkedChangeListener);
        shareDateGroup.setOnCheckedChangeListener(checkedChangeListener);
        shareTimeGroup.setOnCheckedChangeListener(checkedChangeListener);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePeriodPicker();
            }
        });

        remarksInput.addTextChangedListener(remarksWatcher);

        addCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both camera and storage write permission must already be granted. Otherwise
                // three permissions are requested with code 1 and the picker does not open on this
                // tap, so the user has to tap again after granting.
                if (ContextCompat.checkSelfPermission(ShareParkPublishActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat
                        .checkSelfPermission(ShareParkPublishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ShareParkPublishActivity.this,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                } else {
                    ImagePicker.start(ShareParkPublishActivity.this, imageConfig);
                }
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPublish();
            }
        });

        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Checks run in order and stop at the first failure. Each empty field shows its own hint as
     * the message, so the hints double as error text.
     */
    private void submitPublish() {
        if (TextUtils.isEmpty(parkNameView.getText().toString())) {
            ToastUtils.showText(parkNameView.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(priceInput.getText().toString())) {
            ToastUtils.showText(priceInput.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(contactNameInput.getText().toString())) {
            ToastUtils.showText(contactNameInput.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(contactPhoneInput.getText().toString())) {
            ToastUtils.showText(contactPhoneInput.getHint().toString());
            return;
        }
        // At least one image is required, which is what lets uploadSharedSpace read
        // pictures.get(0) unconditionally.
        if (imageConfig.getSelectedPaths().size() == 0) {
            ToastUtils.showText("最少应添加一张图片");
            return;
        }

        // Each selected path is decoded and re-saved into a fresh file under the picker's save
        // path; the user's original images are left alone. For three picks, three new files are
        // created, compressed and sent in the same order.
        List<File> pictures = new ArrayList<>();
        for (int i = 0; i < imageConfig.getSelectedPaths().size(); i++) {
            try {
                File photo = ImageFileUtils.createImageFile(this, imageConfig.getSavePath());
                pictures.add(photo);
                String oldfileName = imageConfig.getSelectedPaths().get(i);
                ImageCompressor.getInstance().saveBitmap(
                        ImageCompressor.getInstance().decodeUri(this, Uri.fromFile(new File(oldfileName))),
                        photo);
            } catch (IOException e) {
                e.printStackTrace();
                for (File p : pictures) {
                    p.delete();
                }
                ToastUtils.showText("图片处理失败");
                return;
            }
        }
        loadingDialog.showWithText("提交中...");
        uploadSharedSpace(placeInfoSeq, spaceType, sharedDateType, sharedTimePeriod,
                priceInput.getText().toString(), remarksInput.getText().toString(),
                AppPrefs.getUserId(), contactNameInput.getText().toString(),
                contactPhoneInput.getText().toString(), pictures);
    }

    /**
     * Text values travel as query string parameters and the images as multipart body parts. The
     * pictures list is owned by this call from here on: both callbacks delete its files.
     */
    private void uploadSharedSpace(String placeInfoSeq, String spaceType,
                                   String sharedDateType, String sharedTimePeriod,
                                   String price, String description, String userId,
                                   String contactName, String contactPhone, final List<File> pictures) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("placeInfoSeq", placeInfoSeq);
        params.addQueryStringParameter("spaceType", spaceType);
        params.addQueryStringParameter("sharedDateType", sharedDateType);
        params.addQueryStringParameter("sharedTimePeriod", sharedTimePeriod);
        params.addQueryStringParameter("price", price);
        params.addQueryStringParameter("description", description);
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("contactName", contactName);
        params.addQueryStringParameter("contactPhone", contactPhone);

        // Slot names are fixed by position, so the first picked image is always pictureOneFile.
        // Any files past the fifth would not be attached.
        params.addBodyParameter("pictureOneFile", pictures.get(0));
        if (pictures.size() > 1)
            params.addBodyParameter("pictureTwoFile", pictures.get(1));
        if (pictures.size() > 2)
            params.addBodyParameter("pictureThreeFile", pictures.get(2));
        if (pictures.size() > 3)
            params.addBodyParameter("pictureFourFile", pictures.get(3));
        if (pictures.size() > 4)
            params.addBodyParameter("pictureFiveFile", pictures.get(4));

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/insertSharedParkingSpace", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                loadingDialog.dismiss();
                for (File p : pictures) {
                    p.delete();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                loadingDialog.dismiss();
                // Files are deleted before the reply is parsed, so they are gone even when parsing
                // throws.
                for (File p : pictures) {
                    p.delete();
                }
                try {
                    JSONObject response = new JSONObject(responseInfo.result);
                    // Only status 0 with a non-empty sharedParkingSpace leaves the page. Any other
                    // status, or an empty space, keeps the user here with no message.
                    if (response.getInt("status") == 0) {
                        if (response.opt("sharedParkingSpace") != null) {
                            String pageData = response.getString("sharedParkingSpace");
                            if (!"".equals(pageData)) {
                                SharedParkingSpace sharedParkingSpace = new Gson().fromJson(pageData,
                                        new TypeToken<SharedParkingSpace>() {
                                        }.getType());
                                Intent intent = new Intent(ShareParkPublishActivity.this, ShareParkSuccessActivity.class);
                                intent.putExtra("SharedId", sharedParkingSpace.getSharedId().toString());
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Seeds the dialog with the button's current text split on "~", so that text must be in the
     * form start~end. The chosen range replaces both the sent value and the button text, and it
     * shows the button.
     */
    public void showTimePeriodPicker() {
        String[] periodStrings = timeButton.getText().toString().split("~");
        TimeRangePickerDialog timePickerDialog = new TimeRangePickerDialog(this, new TimeRangePickerDialog.OnTimeRangeSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTimeRangeSelected(String startTime, String endTime) {
                sharedTimePeriod = startTime + "~" + endTime;
                timeButton.setText(startTime + "~" + endTime);
                timeButton.setVisibility(View.VISIBLE);
            }
        });
        timePickerDialog.showPicker(periodStrings[0], periodStrings[1]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the picker returns, reaching five images hides the add button and rebuilds the
        // settings with 5 instead of 4, keeping the current selection.
        if (requestCode == 1002
                && resultCode == RESULT_OK && data != null) {
            if (imageConfig.getSelectedPaths().size() == 5) {
                addCameraView.setVisibility(View.GONE);
                configureImagePicker(5);
            }
        } else if (resultCode == 200) {
            parkNameView.setText(data.getStringExtra("PlaceInfoName"));
            placeInfoSeq = data.getStringExtra("PlaceInfoSeq");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindListeners runs before configureImagePicker, so imageConfig is still null at the
        // first build. Neither the add-image nor the publish handler can run before onCreate
        // returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_park_publish);

        setTitle(getString(R.string.publish_park));
        bindListeners();

        configureImagePicker(4);
    }
}
