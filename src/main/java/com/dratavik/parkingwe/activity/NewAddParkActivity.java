/*
 * Collects a parking lot's details in a form, checks them on submit, compresses the chosen photos
 * into new files and posts everything to the addPlaceInfo endpoint. onCreate sets the layout and
 * then calls initViews, which wires every listener and builds the type, label and photo dialogs
 * and the first ImageConfig before any click can use them. Form state lives in fields as well as
 * in the views: radio listeners and the type dialog keep cityLevel, priceType and placeType.
 * Checkbox listeners keep the payments list. The location screen's result fills longitude,
 * latitude, cityName and areaName. submit reads all of this and hands it to uploadParkInfo, whose
 * HTTP callback deletes the compressed files and either navigates away or shows the server's
 * message.
 */
package com.dratavik.parkingwe.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.dratavik.parkingwe.util.LoadingDialog;
import com.dratavik.parkingwe.util.ImageCompressor;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.TimeRangePickerDialog2;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.util.DecimalRangeFilter;
import com.dratavik.parkingwe.logic.imagespickers.GlideLoader;
import com.dratavik.parkingwe.logic.imagespickers.ImageConfig;
import com.dratavik.parkingwe.logic.imagespickers.ImageFileUtils;
import com.dratavik.parkingwe.logic.imagespickers.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享停车位界面
 */

public class NewAddParkActivity extends BaseActivity {
    /**
     * Each annotated field is bound to the view with the given layout id; initViews dereferences
     * them directly, so binding must be done before it runs.
     */
    @ViewInject(R.id.add_park_name_edit)
    private EditText nameEdit;
    @ViewInject(R.id.add_park_location_image)
    private ImageButton locationButton;
    @ViewInject(R.id.add_park_addr_text)
    private EditText addressEdit;
    @ViewInject(R.id.add_park_level_radio)
    private RadioGroup levelRadio;
    @ViewInject(R.id.add_park_type_edit)
    private EditText typeEdit;
    @ViewInject(R.id.add_park_label_edit)
    private EditText labelEdit;
    @ViewInject(R.id.add_park_open_time)
    private EditText openTimeEdit;
    @ViewInject(R.id.wx_box)
    private CheckBox wxCheckBox;
    @ViewInject(R.id.zfb_box)
    private CheckBox zfbCheckBox;
    @ViewInject(R.id.xj_box)
    private CheckBox xjCheckBox;
    @ViewInject(R.id.etc_box)
    private CheckBox etcCheckBox;
    @ViewInject(R.id.yhk_box)
    private CheckBox yhkCheckBox;
    @ViewInject(R.id.add_park_height_limit)
    private EditText heightEdit;
    @ViewInject(R.id.add_park_place_phone)
    private EditText placePhoneEdit;
    @ViewInject(R.id.add_park_free_time)
    private EditText freeTimeEdit;
    @ViewInject(R.id.add_park_capped_price)
    private EditText cappedPriceEdit;
    @ViewInject(R.id.add_park_num_edit)
    private EditText numberEdit;
    @ViewInject(R.id.add_park_price_edit)
    private EditText priceEdit;
    @ViewInject(R.id.add_park_unit_radio)
    private RadioGroup unitRadio;
    @ViewInject(R.id.add_park_desc_edit)
    private EditText descEdit;
    @ViewInject(R.id.add_park_sample_image)
    private ImageButton sampleButton;
    @ViewInject(R.id.add_park_camera_image)
    private ImageButton cameraButton;
    @ViewInject(R.id.add_park_camera_layout)
    private FrameLayout cameraLayout;
    @ViewInject(R.id.add_park_commit_button)
    private Button commitButton;
    /**
     * Besides showing progress, its showing state serves as the busy flag that makes the commit
     * button ignore clicks during compression and upload.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds the selected photo paths and the save path; openImagePicker replaces it but carries
     * the previous selection into the new instance.
     */
    private ImageConfig imageConfig;
    /**
     * cityName and areaName come only from the location screen's result and stay null until then;
     * submit passes them on unchecked.
     */
    private String cityName;
    private String areaName;
    private CommonDialog labelDialog;
    private CommonDialog typeDialog;
    private Dialog photoDialog;
    /**
     * Pages of the sample-photo pager, one ImageView per entry of pageIcons, filled once by
     * showPhotoDialog.
     */
    private List<ImageView> photoViews = new ArrayList<>();

    /**
     * Labels of the payment boxes to send, joined with commas in uploadParkInfo.
     */
    private List<String> payments = new ArrayList<>();
    private int[] pageIcons = {R.mipmap.churuk, R.mipmap.shoufei};
    /**
     * The picked index plus one becomes placeType, e.g. the fourth entry gives placeType 4.
     */
    private String[] placeTypes = {"住宅", "写字楼", "公共机构", "商业", "商住两用", "商写两用", "旅游景点"};
    /**
     * The picked text itself, not an index, is sent as placeFlag.
     */
    private String[] placeLabels = {"购物中心", "甲级写字楼", "酒店", "医院", "高铁/动车站", "机场"};

    /**
     * Both stay 0.0 until the location screen returns, and are sent as text such as "0.0".
     */
    private double longitude;
    private double latitude;
    /**
     * placeType stays 0 until the type dialog sets it; cityLevel and priceType are the 1-based
     * position of the checked radio child, and their default 1 matches the first child being
     * checked in initViews.
     */
    private int placeType, cityLevel = 1, priceType = 1;

    private void initViews(){
        loadingDialog = new LoadingDialog(this);

        // Checking the first child happens before the listener is attached, so it does not fire
        // and cityLevel keeps its initial 1.
        levelRadio.check(levelRadio.getChildAt(0).getId());
        levelRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton radioButton = radioGroup.findViewById(checkedId);
                // Position in the group plus one, e.g. the third button (index 2) gives cityLevel
                // 3.
                cityLevel = radioGroup.indexOfChild(radioButton) + 1;
            }
        });
        // Same pattern as the level group: first child checked before the listener exists,
        // priceType keeps 1.
        unitRadio.check(unitRadio.getChildAt(0).getId());
        unitRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton radioButton = radioGroup.findViewById(checkedId);
                priceType = radioGroup.indexOfChild(radioButton) + 1;
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 1, but onActivityResult recognises the location result by
                // resultCode 1 and does not check this code.
                startActivityForResult(new Intent(NewAddParkActivity.this, AMapPositionActivity.class), 1);
            }
        });
        typeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // typeDialog is only created by showTypeDialog at the end of initViews; clicks
                // arrive after initViews returns, so it exists by then.
                typeDialog.show();
            }
        });
        labelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                labelDialog.show();
            }
        });
        openTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });

        // Seeds the list with the wx and zfb labels directly, without going through the listeners;
        // the other three labels enter only when their box is checked.
        payments.add(wxCheckBox.getText().toString());
        payments.add(zfbCheckBox.getText().toString());
        wxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking appends the label; unchecking removes every equal entry via removeIf,
                // and that removal runs only on API N and above, where removeIf exists.
                if (isChecked) {
                    payments.add(wxCheckBox.getText().toString());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    payments.removeIf(s -> wxCheckBox.getText().toString().equals(s));
                }
            }
        });
        zfbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    payments.add(zfbCheckBox.getText().toString());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    payments.removeIf(s -> zfbCheckBox.getText().toString().equals(s));
                }
            }
        });
        xjCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    payments.add(xjCheckBox.getText().toString());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    payments.removeIf(s -> xjCheckBox.getText().toString().equals(s));
                }
            }
        });
        etcCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    payments.add(etcCheckBox.getText().toString());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    payments.removeIf(s -> etcCheckBox.getText().toString().equals(s));
                }
            }
        });
        yhkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    payments.add(yhkCheckBox.getText().toString());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    payments.removeIf(s -> yhkCheckBox.getText().toString().equals(s));
                }
            }
        });

        // Both price fields take the same DecimalRangeFilter with bounds 0.0 and 9999.99, so
        // capped price and unit price share one input range.
        priceEdit.setFilters(new InputFilter[]{new DecimalRangeFilter(0.0, 9999.99)});
        cappedPriceEdit.setFilters(new InputFilter[]{new DecimalRangeFilter(0.0, 9999.99)});

        sampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the pager of sample pictures built by showPhotoDialog.
                photoDialog.show();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker only when both camera and write-storage are granted;
                // read-storage is requested alongside but not checked here.
                if (ContextCompat.checkSelfPermission(NewAddParkActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(NewAddParkActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.start(NewAddParkActivity.this, imageConfig);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while the loading dialog is up is dropped, so one submission cannot
                // start twice.
                if (!loadingDialog.isShowing()) {
                    submit();
                }
            }
        });

        // Dialogs and picker config are built once here; listeners above only reference the
        // fields, so building them last is enough.
        showTypeDialog();
        showLabelDialog();
        showPhotoDialog();
        // First picker setup: imageConfig is still null, so the selection starts empty.
        openImagePicker(4);
    }

    /**
     * Checks the form top to bottom and stops at the first problem with one toast, often the
     * field's own hint text; only when all pass does it compress each selected photo into a new
     * file and call uploadParkInfo.
     */
    private void submit() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtils.showText(nameEdit.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            ToastUtils.showText(addressEdit.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(typeEdit.getText().toString())) {
            ToastUtils.showText("请选择停车场类型");
            return;
        }
        if (TextUtils.isEmpty(openTimeEdit.getText().toString())) {
            ToastUtils.showText("请选择开放时间");
            return;
        }
        // Passes when any of the five boxes is checked; it tests the boxes themselves, not the
        // payments list.
        if (wxCheckBox.isChecked() || zfbCheckBox.isChecked() || xjCheckBox.isChecked() ||
                etcCheckBox.isChecked() || yhkCheckBox.isChecked()) {

        } else {
            ToastUtils.showText("最少选择一种支付方式");
            return;
        }
        if (TextUtils.isEmpty(freeTimeEdit.getText().toString())) {
            ToastUtils.showText(freeTimeEdit.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(cappedPriceEdit.getText().toString())) {
            ToastUtils.showText(cappedPriceEdit.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(numberEdit.getText().toString())) {
            ToastUtils.showText(numberEdit.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            ToastUtils.showText(priceEdit.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(descEdit.getText().toString())) {
            ToastUtils.showText(descEdit.getHint().toString());
            return;
        }
        // length counts characters, so four characters fail and five pass.
        if (descEdit.length() < 5) {
            ToastUtils.showText("收费描述不得少于5个字");
            return;
        }
        // uploadParkInfo reads files.get(0) without a check, so at least one photo must be
        // guaranteed here.
        if (imageConfig.getSelectedPaths().size() == 0) {
            ToastUtils.showText("最少应添加一张图片");
            return;
        }
        // Shown before compression starts, so the commit guard already blocks repeat taps while
        // files are written.
        loadingDialog.showWithText("提交中...");

        List<File> fileList = new ArrayList<>();
        // Each pass creates a new file under the save path and writes the decoded, compressed
        // image into it; the add comes before get(i), so file i always pairs with path i.
        for (int i = 0; i < imageConfig.getSelectedPaths().size(); i++) {
            try {
                fileList.add(ImageFileUtils.createImageFile(this, imageConfig.getSavePath()));
                ImageCompressor.getInstance().saveBitmap(ImageCompressor.getInstance().decodeUri(this,
                        Uri.fromFile(new File(imageConfig.getSelectedPaths().get(i)))), fileList.get(i));
            } catch (IOException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                for (File file : fileList) {
                    file.delete();
                }
                ToastUtils.showText("图片处理失败");
                return;
            }
        }
        // Numbers become text by string concatenation, e.g. placeType 4 gives "4" and an unset
        // longitude gives "0.0".
        uploadParkInfo(AppPrefs.getUserId(), nameEdit.getText().toString(), longitude + "", latitude + "",
                addressEdit.getText().toString(), placeType + "", numberEdit.getText().toString(), priceEdit.getText().toString(),
                priceType + "", cityName, areaName, descEdit.getText().toString(), cityLevel + "", fileList);
    }

    /**
     * Builds one POST: form text goes into query-string parameters, while the photos and the
     * optional label, height and phone go into body parameters. Both callbacks close the loading
     * dialog and delete the compressed files, since they exist only for this upload.
     */
    private void uploadParkInfo(String userId, String parkName, String lng, String lat, String address, String classId, String number, String price,
                                String priceType, String cityName, String areaName, String charge, String cityLevel, List<File> files) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("parkName", parkName);
        params.addQueryStringParameter("lng", lng);
        params.addQueryStringParameter("lat", lat);
        params.addQueryStringParameter("address", address);
        params.addQueryStringParameter("placeClass", classId);
        params.addQueryStringParameter("numberic", number);
        params.addQueryStringParameter("price", price);
        params.addQueryStringParameter("priceType", priceType);
        params.addQueryStringParameter("cityName", cityName);
        params.addQueryStringParameter("areaName", areaName);
        params.addQueryStringParameter("charge", charge);
        params.addQueryStringParameter("cityLevel", cityLevel);
        // Open time, free hours and capped price are read straight from their views here rather
        // than passed in.
        params.addQueryStringParameter("openingTimes", openTimeEdit.getText().toString());
        params.addQueryStringParameter("placeFreehour", freeTimeEdit.getText().toString());
        params.addQueryStringParameter("placeTopfree", cappedPriceEdit.getText().toString());
        // String.join needs API 26, so below that level TextUtils.join builds the same payment
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.addQueryStringParameter("payment", String.join(",", payments));
        } else {
            params.addQueryStringParameter("payment", TextUtils.join(",", payments));
        }

        // The first file is required; at most three files are sent, and any further entries in
        // files are ignored.
        params.addBodyParameter("pictureOneFile", files.get(0));
        if (files.size() > 1) {
            params.addBodyParameter("pictureTwoFile", files.get(1));
        }
        if (files.size() > 2) {
            params.addBodyParameter("pictureThreeFile", files.get(2));
        }
        // Optional fields are added only when non-empty, so the server never receives blank values
        // for them.
        if (!TextUtils.isEmpty(labelEdit.getText().toString())) {
            params.addBodyParameter("placeFlag", labelEdit.getText().toString());
        }
        if (!TextUtils.isEmpty(heightEdit.getText().toString())) {
            params.addBodyParameter("height", heightEdit.getText().toString());
        }
        if (!TextUtils.isEmpty(placePhoneEdit.getText().toString())) {
            params.addBodyParameter("placeInfoPhone", placePhoneEdit.getText().toString());
        }
        params.addQueryStringParameter("operateType", "2");

        //发送请求
        HttpUtils httpUtils = new HttpUtils();
        // Callbacks come back through xUtils; both paths clean up first, so files are deleted
        // whatever the outcome.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/report/addPlaceInfo.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + msg);
                loadingDialog.dismiss();
                for (File file : files) {
                    file.delete();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                loadingDialog.dismiss();
                for (File file : files) {
                    file.delete();
                }
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Status 0 means accepted; any other status shows the server's message field
                    // as the toast.
                    if (object.getInt("status") == 0) {
                        ToastUtils.showText("提交成功，待审核");
                        // With no IntentFlag extra or a value of 0 the share list opens on top of
                        // this screen; any other value just closes this screen.
                        if (getIntent().getIntExtra("IntentFlag", 0) == 0) {
                            startActivity(new Intent(NewAddParkActivity.this, ShareParkListActivity.class));
                        } else {
                            finish();
                        }
                    } else {
                        ToastUtils.showText(object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showText("提交失败");
                }
            }
        });
    }

    /**
     * Rebuilds imageConfig with fixed colours, camera entry, multi-select, a save path and request
     * code 1002, which onActivityResult matches. max goes only to setupGridView together with
     * cameraLayout and cameraButton, while the selection cap stays at 3 on every call.
     */
    private void openImagePicker(int max) {
        ImageConfig.Builder builder = new ImageConfig.Builder(new GlideLoader());
        builder.setStatusColor(getResources().getColor(R.color.white_light));
        builder.setTitleBarColor(getResources().getColor(R.color.white_light));
        builder.setButtonColor(getResources().getColor(R.color.gray_medium));
        builder.setTitleTextColor(getResources().getColor(R.color.gray_dark));
        builder.showCamera();
        builder.setMaxCount(3);
        builder.setupGridView(cameraLayout, max, true, cameraButton);
        // Carrying over the previous paths means rebuilding the config keeps what the user already
        // picked.
        builder.setSelectedPaths(imageConfig == null ? new ArrayList<String>() : imageConfig.getSelectedPaths());
        builder.setSavePath("/DCIM/Camera");
        builder.multiSelect();
        builder.setRequestCode(1002);
        imageConfig = builder.build();
    }

    /**
     * Builds the label list once; a pick writes that text into labelEdit and closes the dialog,
     * and nothing else reads the index.
     */
    private void showLabelDialog() {
        labelDialog = new CommonDialog(this, R.style.CommonDialog);
        labelDialog.setTitleText("选择停车场标签", R.color.black_light);
        labelDialog.hideBodyText();
        labelDialog.hideBottom();
        labelDialog.addListView(placeLabels, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                labelEdit.setText(placeLabels[index]);
                labelDialog.dismiss();
            }
        });
        // Same 20dp horizontal padding on both sides as the type dialog.
        labelDialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_20), 0, getResources().getDimensionPixelSize(R.dimen.dp_20), 0);
    }

    /**
     * Builds a dialog 75% of the display width wide, e.g. 1080 px gives 810 px, holding a pager of
     * pageIcons with one indicator dot per page.
     */
    private void showPhotoDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_photo, null);
        photoDialog = new Dialog(this, R.style.CommonDialog);
        photoDialog.setContentView(view);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = photoDialog.getWindow().getAttributes();
        params.width = (int) (display.getWidth() * 0.75);
        photoDialog.getWindow().setAttributes(params);

        LinearLayout dotLayout = view.findViewById(R.id.dot_layout);
        // For each icon: one page view and one 30x30 px dot; every dot except the first gets a 20
        // px left margin as spacing.
        for (int id : pageIcons) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(id);
            photoViews.add(imageView);

            View dotView = new View(this);
            dotView.setBackgroundResource(R.drawable.selector_dots_viewpager);
            dotView.setEnabled(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
            if (id != pageIcons[0]) {
                layoutParams.leftMargin = 20;
            }
            dotLayout.addView(dotView, layoutParams);
        }

        ViewPager viewPager = view.findViewById(R.id.photo_viewpager);
        // Pages reuse the same ImageView objects, so destroyItem must remove a view before
        // instantiateItem adds it again, as a view can have only one parent.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(photoViews.get(position));
            }

            @Override
            public int getCount() {
                return photoViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = photoViews.get(position);
                container.addView(image);
                return image;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Items are the page views themselves, so identity comparison is enough.
                return view == o;
            }
        });

        // A one-element array lets the anonymous listener update the last page index, since a
        // captured local cannot be reassigned.
        final int[] index = {0}; //用于监听选择了哪一页
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the dot of the current page disabled and the rest enabled: re-enable the
            // previous page's dot, disable the new one, then remember the new position.
            @Override
            public void onPageSelected(int position) {
                //更改当前页的点
                dotLayout.getChildAt(index[0]).setEnabled(true);
                //更改选中页的点
                dotLayout.getChildAt(position).setEnabled(false);
                index[0] = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // First page starts selected, matching index[0] = 0 above.
        dotLayout.getChildAt(0).setEnabled(false);
    }

    /**
     * Builds the type list once; a pick sets placeType to the index plus one (the value sent as
     * placeClass) and shows the text in typeEdit.
     */
    private void showTypeDialog() {
        typeDialog = new CommonDialog(this, R.style.CommonDialog);
        typeDialog.setTitleText("选择停车场类型", R.color.black_light);
        typeDialog.hideBodyText();
        typeDialog.hideBottom();
        typeDialog.addListView(placeTypes, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                placeType = index + 1;
                typeEdit.setText(placeTypes[index]);
                typeDialog.dismiss();
            }
        });
        typeDialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_20), 0, getResources().getDimensionPixelSize(R.dimen.dp_20), 0);
    }

    /**
     * Starts the picker at 00:00-24:00, or at the current text split at "-", e.g. "08:00-22:00"
     * gives "08:00" and "22:00". The listener writes back in the same start-end form, so the next
     * opening can split it again.
     */
    public void showTimePicker() {
        String[] times = new String[]{"00:00", "24:00"};
        if (!TextUtils.isEmpty(openTimeEdit.getText().toString())) {
            times = openTimeEdit.getText().toString().split("-");
        }
        TimeRangePickerDialog2 timePickerDialog = new TimeRangePickerDialog2(this, new TimeRangePickerDialog2.TimeRangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTimeRangeSet(String start, String end) {
                openTimeEdit.setText(start + "-" + end);
            }
        });
        timePickerDialog.setTimes(times[0], times[1]);
    }

    /**
     * Handles two kinds of results: the photo picker (request code 1002) and the location screen,
     * recognised by resultCode 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
            // Once three photos are selected the camera button is hidden and the grid is set up
            // again with 5, keeping the selection.
            if (imageConfig.getSelectedPaths().size() == 3) {
                cameraButton.setVisibility(View.GONE);
                openImagePicker(5);
            }
        } else if (resultCode == 1) {
            // Missing coordinate extras default to 0; city, district and address come from the
            // same intent.
            latitude = data.getDoubleExtra("CEN_LAT", 0);
            longitude = data.getDoubleExtra("CEN_LNG", 0);
            cityName = data.getStringExtra("TIP_CITY");
            areaName = data.getStringExtra("TIP_DISTRICT");
            addressEdit.setText(data.getStringExtra("TIP_TEXT"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, which uses the bound views at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_park);
        setTitle(getString(R.string.add_yard));
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from the camera button; results follow the requested order camera, write,
        // read, so only the first two are checked, and an array with fewer than two entries counts
        // as refused.
        if (requestCode == 1) {
            // an interrupted request delivers empty result arrays
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                ImagePicker.start(this, imageConfig);
            } else {
                ToastUtils.showText("请打开相机与存储权限");
            }
        }
    }
}
