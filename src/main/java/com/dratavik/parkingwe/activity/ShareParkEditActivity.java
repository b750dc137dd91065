/*
 * Lets the user edit an existing shared parking space that arrives as a SharedParkingSpace extra
 * in the launching intent, then posts the changed record back to the server. onCreate calls
 * initData, which builds the image-picker config before populateForm fills the views. populateForm
 * also starts background downloads of up to five existing detail images into picturePaths. The
 * radio groups and the time picker write their choices into the code fields, and submitForm reads
 * those fields. submitForm compresses each selected picture into a new file and hands everything
 * to updateParkingSpace, which deletes those files once the request ends.
 */
package com.dratavik.parkingwe.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.dratavik.parkingwe.util.BitmapDownloadTask;
import com.dratavik.parkingwe.util.ImageCompressor;
import com.dratavik.parkingwe.util.LoadingDialog;
import com.dratavik.parkingwe.util.PhotoFileManager;
import com.dratavik.parkingwe.util.TimeRangePickerDialog;
import com.dratavik.parkingwe.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareParkEditActivity extends BaseActivity {
    @ViewInject(R.id.publish_park_name)
    private TextView parkNameView;
    @ViewInject(R.id.publish_park_price)
    private EditText priceEdit;
    @ViewInject(R.id.publish_park_contact)
    private EditText contactNameEdit;
    @ViewInject(R.id.publish_park_contact_number)
    private EditText contactPhoneEdit;
    @ViewInject(R.id.publish_park_remarks)
    private EditText remarksEdit;
    @ViewInject(R.id.publish_park_space)
    private RadioGroup spaceGroup;
    @ViewInject(R.id.publish_park_share_date)
    private RadioGroup shareDateGroup;
    @ViewInject(R.id.publish_park_share_time)
    private RadioGroup shareTimeGroup;
    @ViewInject(R.id.publish_park_time)
    private Button timeButton;
    @ViewInject(R.id.publish_park_add_camera)
    private ImageView addCameraView;
    @ViewInject(R.id.publish_park_camera_layout)
    private FrameLayout cameraLayout;
    @ViewInject(R.id.publish_park_remarks_number)
    private TextView remarksCountView;
    @ViewInject(R.id.publish_park_button)
    private Button publishButton;

    /**
     * Read from the intent in populateForm; its getters are used without null checks, so the extra
     * and its fields must be present.
     */
    private SharedParkingSpace parkingSpace;

    /**
     * Rebuilt by initImageConfig whenever the grid size changes; its selected paths are the
     * pictures that submitForm uploads.
     */
    private ImageConfig imageConfig;
    /**
     * Shared with every BitmapDownloadTask and used as the selection list of the first config;
     * later rebuilds carry over imageConfig.getSelectedPaths() instead.
     */
    private ArrayList<String> picturePaths = new ArrayList<>();
    /**
     * Server codes sent by updateParkingSpace: spaceType is "1" or "2", sharedDateType is "0", "1"
     * or "2", and sharedTimePeriod is "全天" or a "start~end" range.
     */
    private String placeInfoSeq;
    private String sharedId;
    private String spaceType;
    private String sharedDateType;
    private String sharedTimePeriod;

    private LoadingDialog loadingDialog;
    /**
     * Shows the remark length against a fixed 150, e.g. 12 characters display as "12/150字".
     */
    private TextWatcher remarksWatcher = new TextWatcher() {

        @SuppressLint("SetTextI18n")
        @Override
        public void afterTextChanged(Editable editable) {
            remarksCountView.setText(editable.length() + "/" + 150 + "字");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * One listener serves all three radio groups; it switches on the group id and maps the checked
     * child's position to a code. populateForm attaches it only after the initial check() calls,
     * so pre-selecting from the loaded record neither overwrites the fields nor opens the time
     * picker.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.publish_park_share_date:
                    // Position 0 gives "0" and position 1 gives "1"; any later child gives "2".
                    if (group.indexOfChild(group.findViewById(checkedId)) == 0) {
                        sharedDateType = "0";
                    } else if (1 == group.indexOfChild(group.findViewById(checkedId))) {
                        sharedDateType = "1";
                    } else {
                        sharedDateType = "2";
                    }
                    break;
                case R.id.publish_park_share_time:
                    // Only the first child sets the all-day value directly. Any other child opens
                    // the picker, and sharedTimePeriod changes only when the picker reports a
                    // range.
                    if (group.indexOfChild(group.findViewById(checkedId)) == 0) {
                        sharedTimePeriod = "全天";
                        timeButton.setVisibility(View.GONE);
                    } else {
                        showTimePicker();
                    }
                    break;
                case R.id.publish_park_space:
                    if (group.indexOfChild(group.findViewById(checkedId)) == 0) {
                        spaceType = "1";
                    } else {
                        spaceType = "2";
                    }
                    break;
            }
        }
    };

    /**
     * Sends the text fields as query parameters and the pictures as multipart body parts named
     * pictureOneFile to pictureFiveFile. files must hold at least one entry because get(0) is
     * unconditional, and entries beyond the fifth are not sent. submitForm guarantees at least one
     * file.
     */
    private void updateParkingSpace(final String sharedId, String placeInfoSeq, String spaceType,
                                   String sharedDateType, String sharedTimePeriod, String price, String description,
                                   String userId, String contactName, String contactPhone, final List<File> files) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sharedId", sharedId);
        params.addQueryStringParameter("placeInfoSeq", placeInfoSeq);
        params.addQueryStringParameter("spaceType", spaceType);
        params.addQueryStringParameter("sharedDateType", sharedDateType);
        params.addQueryStringParameter("sharedTimePeriod", sharedTimePeriod);
        params.addQueryStringParameter("price", price);
        params.addQueryStringParameter("description", description);
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("contactName", contactName);
        params.addQueryStringParameter("contactPhone", contactPhone);
        params.addBodyParameter("pictureOneFile", files.get(0));
        if (files.size() > 1)
            params.addBodyParameter("pictureTwoFile", files.get(1));
        if (files.size() > 2)
            params.addBodyParameter("pictureThreeFile", files.get(2));
        if (files.size() > 3)
            params.addBodyParameter("pictureFourFile", files.get(3));
        if (files.size() > 4)
            params.addBodyParameter("pictureFiveFile", files.get(4));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/updateMySharedParkingSpace", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                        // Both outcomes dismiss the dialog and delete the compressed copies, which
                        // exist only for this upload. A failure shows no message and leaves the
                        // form as it was.
                        loadingDialog.dismiss();
                        for (File file : files)
                            file.delete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        LogUtils.i(responseInfo.result);
                        loadingDialog.dismiss();
                        for (File file : files)
                            file.delete();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Status 0 opens the success screen with the same sharedId and closes
                            // this form. Any other status, or a body that is not JSON, leaves the
                            // user on the form with no message.
                            if (jsonObject.getInt("status") == 0) {
                                Intent intent = new Intent(ShareParkEditActivity.this, ShareParkSuccessActivity.class);
                                intent.putExtra("SharedId", sharedId);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Fills every view from the passed record and wires the click handlers. It must run after
     * initImageConfig, because the download tasks and the add-picture handler use imageConfig.
     */
    @SuppressLint("SetTextI18n")
    private void populateForm() {
        parkingSpace = (SharedParkingSpace) (getIntent().getSerializableExtra("SharedParkingSpace"));
        sharedId = parkingSpace.getSharedId().toString();
        placeInfoSeq = parkingSpace.getPlaceInfoSeq().toString();
        parkNameView.setText(parkingSpace.getPlaceInfoName());
        parkNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search result comes back through onActivityResult's else branch, which
                // recognises it by result code 200 rather than by this request code.
                startActivityForResult(new Intent(ShareParkEditActivity.this, ShareParkPublishSearchActivity.class), 100);
            }
        });
        spaceType = parkingSpace.getSpaceType();
        // A spaceType of "1" selects the first child; any other value selects the second.
        spaceGroup.check(spaceGroup.getChildAt(parkingSpace.getSpaceType().equals("1") ? 0 : 1).getId());
        spaceGroup.setOnCheckedChangeListener(checkedChangeListener);
        priceEdit.setText(parkingSpace.getPrice().toString());

        // Each non-empty URL starts its own download task that writes into picturePaths.
        if (parkingSpace.getDetailImageUrlOne() != null && !parkingSpace.getDetailImageUrlOne().equals("")) {
            new BitmapDownloadTask(this, imageConfig, picturePaths).execute(parkingSpace.getDetailImageUrlOne());
        }
        if (parkingSpace.getDetailImageUrlTwo() != null && !parkingSpace.getDetailImageUrlTwo().equals("")) {
            new BitmapDownloadTask(this, imageConfig, picturePaths).execute(parkingSpace.getDetailImageUrlTwo());
        }
        if (parkingSpace.getDetailImageUrlThree() != null && !parkingSpace.getDetailImageUrlThree().equals("")) {
            new BitmapDownloadTask(this, imageConfig, picturePaths).execute(parkingSpace.getDetailImageUrlThree());
        }
        if (parkingSpace.getDetailImageUrlFour() != null && !parkingSpace.getDetailImageUrlFour().equals("")) {
            new BitmapDownloadTask(this, imageConfig, picturePaths).execute(parkingSpace.getDetailImageUrlFour());
        }
        if (parkingSpace.getDetailImageUrlFive() != null && !parkingSpace.getDetailImageUrlFive().equals("")) {
            new BitmapDownloadTask(this, imageConfig, picturePaths).execute(parkingSpace.getDetailImageUrlFive());
            // With a fifth image the selection is full, so the add button is hidden and the grid
            // is rebuilt for 5, the same step onActivityResult takes when five pictures are
            // picked.
            addCameraView.setVisibility(View.GONE);
            initImageConfig(5);
        }

        addCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted.
                // Otherwise it requests those two plus READ_EXTERNAL_STORAGE under request code 1.
                if (ContextCompat.checkSelfPermission(ShareParkEditActivity.this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ShareParkEditActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.start(ShareParkEditActivity.this, imageConfig);
                } else {
                    ActivityCompat.requestPermissions(
                            ShareParkEditActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                }
            }
        });
        sharedDateType = parkingSpace.getSharedDateType();
        // "0" maps to child 0 and "1" to child 1; any other value maps to child 2.
        shareDateGroup.check(shareDateGroup.getChildAt(parkingSpace.getSharedDateType().equals("0") ? 0 : (parkingSpace.getSharedDateType().equals("1") ? 1 : 2)).getId());
        shareDateGroup.setOnCheckedChangeListener(checkedChangeListener);
        sharedTimePeriod = parkingSpace.getSharedTimePeriod();
        // Only the exact value "全天" selects the first child; any range selects the second.
        shareTimeGroup.check(shareTimeGroup.getChildAt(parkingSpace.getSharedTimePeriod().equals("全天") ? 0 : 1).getId());
        shareTimeGroup.setOnCheckedChangeListener(checkedChangeListener);
        timeButton.setVisibility(parkingSpace.getSharedTimePeriod().equals("全天") ? View.GONE : View.VISIBLE);
        // A "start~end" period is written into the button; showTimePicker later splits this text.
        // An all-day space keeps the layout's range, which the picker then opens at.
        if (!parkingSpace.getSharedTimePeriod().equals("全天"))
            timeButton.setText(parkingSpace.getSharedTimePeriod());


        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        contactNameEdit.setText(parkingSpace.getContactName());
        contactPhoneEdit.setText(parkingSpace.getContactPhone());
        remarksEdit.addTextChangedListener(remarksWatcher);
        // The watcher is added before setText, so the counter already reflects the loaded
        // description.
        remarksEdit.setText(parkingSpace.getDescription());

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // The dialog is created here and shown by submitForm just before the upload.
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * The selection limit is always 5, while maxCount goes to the grid setup. Selected paths are
     * carried over from the current config, so a rebuild keeps what was chosen. Request code 1002
     * is the value onActivityResult checks.
     */
    private void initImageConfig(int maxCount) {
        ImageConfig.Builder builder = new ImageConfig.Builder(new GlideLoader());
        builder.setStatusColor(getResources().getColor(R.color.white_light));
        builder.setTitleBarColor(getResources().getColor(R.color.white_light));
        builder.setButtonColor(getResources().getColor(R.color.gray_medium));
        builder.setTitleTextColor(getResources().getColor(R.color.gray_dark));
        builder.showCamera();
        builder.setMaxCount(5);
        builder.setupGridView(cameraLayout, maxCount, true, addCameraView);
        builder.setSelectedPaths(imageConfig == null ? picturePaths : imageConfig.getSelectedPaths());
        // This relative path is passed to createImageFile in submitForm, and onDestroy appends
        // "/temp" to it under external storage for cleanup.
        builder.setSavePath("/DCIM/Camera");
        builder.multiSelect();
        builder.setRequestCode(1002);
        imageConfig = builder.build();
    }

    /**
     * The config is built with a grid of 4 first, because populateForm's download tasks and click
     * handler read imageConfig.
     */
    private void initData() {
        initImageConfig(4);
        populateForm();
    }

    /**
     * Checks the fields in order and stops at the first empty one, toasting that view's hint.
     * After that it requires at least one selected picture.
     */
    private void submitForm() {
        if (TextUtils.isEmpty(parkNameView.getText().toString())) {
            ToastUtils.showText(parkNameView.getHint().toString());
        } else if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            ToastUtils.showText(priceEdit.getHint().toString());
        } else if (TextUtils.isEmpty(contactNameEdit.getText().toString())) {
            ToastUtils.showText(contactNameEdit.getHint().toString());
        } else if (TextUtils.isEmpty(contactPhoneEdit.getText().toString())) {
            ToastUtils.showText(contactPhoneEdit.getHint().toString());
        } else if (imageConfig.getSelectedPaths().size() == 0) {
            ToastUtils.showText("最少应添加一张图片");
        } else {
            List<File> files = new ArrayList<>();
            // Each selected path is decoded and saved compressed into a fresh file, so
            // files.get(i) always pairs with path i. An IOException deletes every file created so
            // far and aborts before any request is sent.
            for (int i = 0; i < imageConfig.getSelectedPaths().size(); i++) {
                try {
                    files.add(ImageFileUtils.createImageFile(this, imageConfig.getSavePath()));
                    ImageCompressor.getInstance().saveBitmap(ImageCompressor.getInstance().decodeUri(ShareParkEditActivity.this,
                            Uri.fromFile(new File(imageConfig.getSelectedPaths().get(i)))), files.get(i));
                } catch (IOException e) {
                    e.printStackTrace();
                    for (File file : files)
                        file.delete();
                    ToastUtils.showText("图片处理失败");
                    return;
                }
            }
            // The dialog appears only after every picture has been compressed successfully.
            loadingDialog.showWithText("提交中...");
            updateParkingSpace(sharedId, placeInfoSeq, spaceType, sharedDateType, sharedTimePeriod, priceEdit.getText().toString(), remarksEdit.getText().toString(),
                    AppPrefs.getUserId(), contactNameEdit.getText().toString(), contactPhoneEdit.getText().toString(), files);

        }
    }

    /**
     * Opens the picker at the range currently written on the button, e.g. "08:00~18:00" splits
     * into "08:00" and "18:00". The button text must therefore contain "~", which is why
     * populateForm writes the stored range there.
     */
    public void showTimePicker() {
        String[] times = timeButton.getText().toString().split("~");
        new TimeRangePickerDialog(ShareParkEditActivity.this, new TimeRangePickerDialog.OnTimeRangeSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTimeRangeSelected(String startTime, String endTime) {
                // A confirmed range becomes the value sent on submit and is shown on the button.
                // The button is made visible again because choosing the all-day option hides it.
                sharedTimePeriod = startTime + "~" + endTime;
                timeButton.setText(startTime + "~" + endTime);
                timeButton.setVisibility(View.VISIBLE);
            }
        }).showPicker(times[0], times[1]);
    }

    /**
     * Request 1002 with RESULT_OK comes from the picker; once five pictures are selected, the add
     * button is hidden and the grid rebuilt for 5. Any other request whose result code is 200 is
     * treated as the place search, and its place name and sequence replace the values that submit
     * sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (imageConfig.getSelectedPaths().size() == 5) {
                    addCameraView.setVisibility(View.GONE);
                    initImageConfig(5);
                }
            }
        } else {
            if (resultCode == 200) {
                parkNameView.setText(data.getStringExtra("PlaceInfoName"));
                placeInfoSeq = data.getStringExtra("PlaceInfoSeq");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_park_publish);
        setTitle(getString(R.string.publish_park));
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removes the picker's temp folder under external storage when the screen is destroyed.
        PhotoFileManager.deleteDirectory(Environment.getExternalStorageDirectory() + imageConfig.getSavePath() + "/temp");
        super.onDestroy();
    }
}
