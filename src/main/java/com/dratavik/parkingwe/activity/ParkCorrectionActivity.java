/*
 * Lets a user report a correction to one parking lot and sends it to the server. onCreate calls
 * bindListeners, which wires the widgets and builds the dialogs and image picker. It then fills
 * the form from the intent extras and asks the server for the lot's details, which arrive through
 * messageHandler and fill the name, type, space count and price fields. The user picks one of four
 * problem types. submit checks the fields that type needs, compresses the chosen photos into
 * temporary files and hands everything to submitCorrection. That request deletes those files
 * whether it succeeds or fails.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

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
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.bean.ParkingInfo;
import com.dratavik.parkingwe.bean.UserPlaceInfoconread;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BitmapDownloadTask;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DecimalRangeFilter;
import com.dratavik.parkingwe.util.ImageCompressor;
import com.dratavik.parkingwe.util.LoadingDialog;
import com.dratavik.parkingwe.util.PhotoFileManager;
import com.dratavik.parkingwe.util.TimeRangePickerDialog2;
import com.dratavik.parkingwe.util.ToastUtils;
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
 * Three request codes tie the flows together: 1 for the location picker and the permission
 * request, and 1002 for the image picker. The fields problemType, parkClass, priceType, longitude,
 * latitude, cityName and districtName are filled by listeners and callbacks and read only when
 * submit runs.
 */
public class ParkCorrectionActivity extends BaseActivity {

    @ViewInject(R.id.add_park_height_limit) private EditText heightLimitEdit;
    @ViewInject(R.id.add_park_place_phone) private EditText placePhoneEdit;
    @ViewInject(R.id.add_park_free_time) private EditText freeTimeEdit;
    @ViewInject(R.id.add_park_capped_price) private EditText cappedPriceEdit;
    @ViewInject(R.id.park_correction_num_edit) private EditText numberEdit;
    @ViewInject(R.id.park_correction_price_edit) private EditText priceEdit;
    @ViewInject(R.id.park_correction_desc_edit) private EditText descEdit;
    @ViewInject(R.id.park_correction_unit_radio) private RadioGroup unitRadioGroup;
    @ViewInject(R.id.park_correction_sample_image) private ImageButton sampleImageButton;
    @ViewInject(R.id.park_correction_camera_image) private ImageButton cameraImageButton;
    @ViewInject(R.id.park_correction_camera_layout) private FrameLayout cameraLayout;
    @ViewInject(R.id.park_correction_location_button) private ImageButton locationButton;
    @ViewInject(R.id.park_correction_address_edit) private EditText addressEdit;
    @ViewInject(R.id.park_correction_exist_edit) private EditText existEdit;
    @ViewInject(R.id.park_correction_button) private Button submitButton;

    /**
     * Exactly one of userPlaceInfo and parkDetailsInfo is filled by populateFromIntent, depending
     * on the IntentFlag extra; the other stays null.
     */
    private UserPlaceInfoconread userPlaceInfo;
    private ParkDetailsInfo parkDetailsInfo;
    private ParkingInfo parkingInfo;
    /**
     * Taken from whichever intent object is present; used both for the detail request and as the
     * parkId of the submitted correction.
     */
    private int parkId;
    /**
     * Ranges from 1 to 7 and is the index into parkTypeNames plus one, so 1 is 住宅 and 7 is 旅游景点;
     * it is set by the detail response and by the type dialog.
     */
    private int parkClass;
    /**
     * Is the position of the checked child of unitRadioGroup plus one, so the first button gives 1
     * and the third gives 3.
     */
    private int priceType;
    /**
     * Stays 0.0 until the location picker returns, so a report that never picks a location sends
     * lng and lat as "0.0".
     */
    private double longitude;   //纠正后的经度
    private double latitude;    //纠正后的纬度
    /**
     * Like districtName, this is set only from the location picker's result and is null until
     * then.
     */
    private String cityName;
    private String districtName;
    /**
     * submit compares the address field against this value to tell whether a place-error report
     * picked a new address.
     */
    private String originalAddress; //停车场原地址
    private ImageConfig imageConfig;
    private CommonDialog parkTypeDialog;
    private CommonDialog labelDialog;
    private Dialog photoDialog;
    private LoadingDialog loadingDialog;

    @ViewInject(R.id.park_correction_radiogroup1) private RadioGroup radioGroup1;
    @ViewInject(R.id.park_correction_radiogroup2) private RadioGroup radioGroup2;
    @ViewInject(R.id.park_info_error_layout) private LinearLayout infoErrorLayout;
    @ViewInject(R.id.park_picture_layout) private RelativeLayout pictureLayout;
    @ViewInject(R.id.park_place_error_layout) private LinearLayout placeErrorLayout;
    @ViewInject(R.id.park_no_exist_layout) private LinearLayout noExistLayout;

    @ViewInject(R.id.park_correction_name_edit) private EditText nameEdit;
    @ViewInject(R.id.park_correction_type_edit) private EditText typeEdit;
    @ViewInject(R.id.add_park_label_edit) private EditText labelEdit;
    @ViewInject(R.id.add_park_open_time) private EditText openTimeEdit;
    @ViewInject(R.id.wx_box) private CheckBox wxBox;
    @ViewInject(R.id.zfb_box) private CheckBox zfbBox;
    @ViewInject(R.id.xj_box) private CheckBox xjBox;
    @ViewInject(R.id.etc_box) private CheckBox etcBox;
    @ViewInject(R.id.yhk_box) private CheckBox yhkBox;
    /**
     * Rebuilt from the checked boxes on each submit and joined with commas into the payment
     * parameter.
     */
    private List<String> selectedPayments=new ArrayList<>();

    /**
     * These two drawables become the pages of the sample-photo pager, with one dot indicator each.
     */
    private int[] sampleImageResIds={R.mipmap.churuk,R.mipmap.shoufei};
    /**
     * Order matters: position i in this array corresponds to parkClass i+1 and must match the
     * chain of comparisons in messageHandler.
     */
    private String[] parkTypeNames={"住宅","写字楼","公共机构","商业","商住两用","商写两用","旅游景点"};
    private String[] parkLabelNames={"购物中心","甲级写字楼","酒店","医院","高铁/动车站","机场"};
    /**
     * Uses 2 for information errors, 3 for place errors, 4 for picture problems and 5 for a lot
     * that does not exist; it starts at 2 because radioGroup1's first button is checked at
     * startup.
     */
    private int problemType=2;
    /**
     * Passed both to each BitmapDownloadTask and to the first image picker build as the initial
     * selection, so downloaded pictures can appear as already-chosen images.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    /** 获取停车场数据的消息通知 */
    private Handler messageHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 0 is handled; loadParkDetail's success callback posts the raw response
            // body here, and any other message is ignored.
            if(msg.what==0){    //获取详情
                try {
                    JSONObject responseObj=new JSONObject(msg.obj.toString());
                    // The form is filled only when status is 0 and the response carries a
                    // parkingInfo entry; a JSON error just prints the stack trace and leaves the
                    // fields as populateFromIntent set them.
                    if(responseObj.getInt("status")==0
                            &&responseObj.opt("parkingInfo")!=null){
                        String parkingInfoStr=responseObj.get("parkingInfo").toString();
                        if(!"".equals(parkingInfoStr)){
                            Gson gson=new Gson();
                            parkingInfo=gson.fromJson(parkingInfoStr, new TypeToken<ParkingInfo>() {}.getType());
                            nameEdit.setText(parkingInfo.getParkName());
                            // Integer.parseInt throws NumberFormatException on a non-numeric
                            // class, which the JSONException catch below does not handle.
                            parkClass=Integer.parseInt(parkingInfo.getParkClass());
                            // Maps "1".."7" to the same names as parkTypeNames; any other value
                            // leaves the type field empty, so submit will ask the user to choose a
                            // type.
                            typeEdit.setText(parkingInfo.getParkClass().equals("1") ? "住宅"
                                    : parkingInfo.getParkClass().equals("2") ? "写字楼"
                                    : parkingInfo.getParkClass().equals("3") ? "公共机构"
                                    : parkingInfo.getParkClass().equals("4") ? "商业"
                                    : parkingInfo.getParkClass().equals("5") ? "商住两用"
                                    : parkingInfo.getParkClass().equals("6") ? "商写两用"
                                    : parkingInfo.getParkClass().equals("7") ? "旅游景点" : "");
                            numberEdit.setText(parkingInfo.getNumberic()+"");
                            // A whole price is shown without decimals; a stored 12.5 appears as
                            // "12.5".
                            priceEdit.setText(parkingInfo.getPrice().doubleValue()%1==0 ? parkingInfo.getPrice().intValue()+"" : parkingInfo.getPrice()+"");
                            priceType=Integer.parseInt(parkingInfo.getPriceType());
                            // Price type "1" checks the first unit button, "2" the second and
                            // anything else the third. If this changes the checked button,
                            // unitRadioGroup's listener runs and sets priceType again from the
                            // child index.
                            unitRadioGroup.check(unitRadioGroup.getChildAt(parkingInfo.getPriceType().equals("1") ? 0 : parkingInfo.getPriceType().equals("2") ? 1 : 2).getId());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    @SuppressLint("SetTextI18n")
    private void populateFromIntent(){
        // The IntentFlag extra picks the source: a UserPlaceInfoconread when opened from
        // ParkCorrectionListActivity, otherwise a ParkDetailsInfo; both branches fill the same
        // fields.
        if(getIntent().getStringExtra("IntentFlag")!=null&&getIntent().getStringExtra("IntentFlag").
                equals("ParkCorrectionListActivity")){
            userPlaceInfo= (UserPlaceInfoconread) getIntent().getSerializableExtra("UserPlaceInfoconread");
            parkId=userPlaceInfo.getPlaceInfoSeq();
            addressEdit.setText(userPlaceInfo.getPlaceInfoAddress());
            originalAddress=userPlaceInfo.getPlaceInfoAddress();
            labelEdit.setText(userPlaceInfo.getPlaceFlag());
            openTimeEdit.setText(userPlaceInfo.getOpeningTimes());
            // A payment box is ticked when the stored payment text contains that box's label, so a
            // stored value naming two methods ticks both boxes.
            if(userPlaceInfo.getPayment().contains(wxBox.getText().toString()))wxBox.setChecked(true);
            if(userPlaceInfo.getPayment().contains(zfbBox.getText().toString()))zfbBox.setChecked(true);
            if(userPlaceInfo.getPayment().contains(xjBox.getText().toString()))xjBox.setChecked(true);
            if(userPlaceInfo.getPayment().contains(etcBox.getText().toString()))etcBox.setChecked(true);
            if(userPlaceInfo.getPayment().contains(yhkBox.getText().toString()))yhkBox.setChecked(true);
            heightLimitEdit.setText(userPlaceInfo.getHeight());
            placePhoneEdit.setText(userPlaceInfo.getPlaceInfoPhone());
            descEdit.setText(userPlaceInfo.getPlaceInfoCharge());
            // A null free-hour value becomes an empty field instead of the text "null".
            freeTimeEdit.setText(userPlaceInfo.getPlaceInfocommitFreehour()==null?"":userPlaceInfo.getPlaceInfocommitFreehour()+"");
            cappedPriceEdit.setText(userPlaceInfo.getPlaceInfocommitTopfree()==null?"":userPlaceInfo.getPlaceInfocommitTopfree()+"");
            // Without write-storage permission the method returns here, so the stored pictures are
            // not downloaded but every text field above is already filled.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)return;
            // Each non-empty picture URL gets its own download task, sharing imageConfig and
            // imagePaths; imageConfig must already exist, which is why bindListeners calls
            // setupImagePicker before this method.
            if(userPlaceInfo.getPlaceInfoPictureone()!=null&&!userPlaceInfo.getPlaceInfoPictureone().equals("")){
                new BitmapDownloadTask(this, imageConfig, imagePaths).execute(userPlaceInfo.getPlaceInfoPictureone());
            }
            if(userPlaceInfo.getPlaceInfoPicturetwo()!=null&&!userPlaceInfo.getPlaceInfoPicturetwo().equals("")){
                new BitmapDownloadTask(this, imageConfig, imagePaths).execute(userPlaceInfo.getPlaceInfoPicturetwo());
            }
            if(userPlaceInfo.getPlaceInfoPicturethree()!=null&&!userPlaceInfo.getPlaceInfoPicturethree().equals("")){
                new BitmapDownloadTask(this, imageConfig, imagePaths).execute(userPlaceInfo.getPlaceInfoPicturethree());
            }
        }else {
            parkDetailsInfo= (ParkDetailsInfo) getIntent().getSerializableExtra("ParkDetailsInfo");
            parkId=parkDetailsInfo.getParkSeq();
            addressEdit.setText(parkDetailsInfo.getParkAddress());
            originalAddress=parkDetailsInfo.getParkAddress();
            labelEdit.setText(parkDetailsInfo.getPlaceFlag());
            openTimeEdit.setText(parkDetailsInfo.getOpeningTimes());
            if(parkDetailsInfo.getPayment().contains(wxBox.getText().toString()))wxBox.setChecked(true);
            if(parkDetailsInfo.getPayment().contains(zfbBox.getText().toString()))zfbBox.setChecked(true);
            if(parkDetailsInfo.getPayment().contains(xjBox.getText().toString()))xjBox.setChecked(true);
            if(parkDetailsInfo.getPayment().contains(etcBox.getText().toString()))etcBox.setChecked(true);
            if(parkDetailsInfo.getPayment().contains(yhkBox.getText().toString()))yhkBox.setChecked(true);
            heightLimitEdit.setText(parkDetailsInfo.getHeight());
            placePhoneEdit.setText(parkDetailsInfo.getPlaceInfoPhone());
            descEdit.setText(parkDetailsInfo.getChargeDescription());
            freeTimeEdit.setText(parkDetailsInfo.getFreeMinute()==null?"":parkDetailsInfo.getFreeMinute()+"");
            cappedPriceEdit.setText(parkDetailsInfo.getTopFree()==null?"":parkDetailsInfo.getTopFree()+"");
            // Same early return as the other branch: no write-storage permission means no picture
            // downloads.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)return;
            if(parkDetailsInfo.getPictureOne()!=null&&!parkDetailsInfo.getPictureOne().equals("")){
                new BitmapDownloadTask(this, imageConfig, imagePaths).execute(parkDetailsInfo.getPictureOne());
            }
            if(parkDetailsInfo.getPictureTwo()!=null&&!parkDetailsInfo.getPictureTwo().equals("")){
                new BitmapDownloadTask(this, imageConfig, imagePaths).execute(parkDetailsInfo.getPictureTwo());
            }
            if(parkDetailsInfo.getPictureThree()!=null&&!parkDetailsInfo.getPictureThree().equals("")){
                new BitmapDownloadTask(this, imageConfig, imagePaths).execute(parkDetailsInfo.getPictureThree());
            }
        }
    }

    /**
     * Builds the picker configuration stored in imageConfig. The padding argument is the only
     * thing that differs between the first build (4) and the rebuild in onActivityResult (5).
     */
    private void setupImagePicker(int padding){
        ImageConfig.Builder builder=new ImageConfig.Builder(new GlideLoader());
        builder.setStatusColor(getResources().getColor(R.color.white_light));
        builder.setTitleBarColor(getResources().getColor(R.color.white_light));
        builder.setButtonColor(getResources().getColor(R.color.gray_medium));
        builder.setTitleTextColor(getResources().getColor(R.color.gray_dark));
        builder.showCamera();
        // Caps the selection at three pictures, matching the three picture upload parameters in
        // submitCorrection.
        builder.setMaxCount(3);
        builder.setupGridView(cameraLayout, padding,true,cameraImageButton);
        // The first build seeds the selection from imagePaths; a rebuild keeps the paths already
        // chosen in the previous config, so rebuilding does not lose the selection.
        builder.setSelectedPaths(imageConfig==null ? imagePaths : imageConfig.getSelectedPaths());
        builder.setSavePath("/DCIM/Camera");
        builder.multiSelect();
        // onActivityResult recognises the picker's result by this code.
        builder.setRequestCode(1002);
        //设置完成后可以将该构建器赋予全局变量，以备重复利用
        imageConfig=builder.build();
    }

    /**
     * 设置停车场标签对话框
     */
    private void setupLabelDialog(){
        // Picking a label only fills the label field; nothing else depends on the choice.
        labelDialog=new CommonDialog(this, R.style.CommonDialog);
        labelDialog.setTitleText("选择停车场标签",R.color.black_light);
        labelDialog.hideBodyText();
        labelDialog.hideBottom();
        labelDialog.addListView(parkLabelNames, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                labelEdit.setText(parkLabelNames[which]);
                labelDialog.dismiss();
            }
        });
        // Gives the dialog window horizontal padding of dp_20 on each side.
        labelDialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_20),0,
                getResources().getDimensionPixelSize(R.dimen.dp_20),0);
    }

    /**
     * 设置示例照片对话框
     */
    private void setupPhotoDialog(){
        final LayoutInflater inflater=getLayoutInflater();
        View view=inflater.inflate(R.layout.dialog_photo,null);
        photoDialog=new Dialog(this,R.style.CommonDialog);
        photoDialog.setContentView(view);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams parametersDialog=photoDialog.getWindow().getAttributes();
        // The dialog takes 75 percent of the display width; a 1080-pixel-wide display gives 810
        // pixels.
        parametersDialog.width=(int) (display.getWidth()*0.75);
        photoDialog.getWindow().setAttributes(parametersDialog);

        final List<ImageView> images=new ArrayList<>();
        final LinearLayout dotLayout=(LinearLayout) view.findViewById(R.id.dot_layout);
        // Each sample image gets a page and a dot; dots are 30 by 30 pixels and every dot after
        // the first is pushed 20 pixels right.
        for(int i=0;i< sampleImageResIds.length;i++){
            ImageView imageView=new ImageView(this);
            imageView.setBackgroundResource(sampleImageResIds[i]);
            images.add(imageView);
            View dotView=new View(this);
            dotView.setBackgroundResource(R.drawable.selector_dots_viewpager);
            dotView.setEnabled(true);
            LinearLayout.LayoutParams parameters=new LinearLayout.LayoutParams(30,30);
            if(i!=0)parameters.leftMargin=20;
            //设置层级布局里面的一个View
            dotLayout.addView(dotView,parameters);
        }

        ViewPager photoPager=(ViewPager) view.findViewById(R.id.photo_viewpager);
        photoPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are the prebuilt ImageViews, so destroying a page only detaches it from
                // the pager and instantiating one re-attaches the same view.
                container.removeView(images.get(position));
            }
            @Override
            public int getCount() {
                return images.size();
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView=images.get(position);
                container.addView(imageView);
                return imageView;
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }
        });
        // A one-element array holds the previous page so the anonymous listener can update it.
        final int[] lastPosition={0};
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The current page's dot is the disabled one and every other dot is enabled, which
                // the selector drawable presumably shows differently.
                dotLayout.getChildAt(lastPosition[0]).setEnabled(true);
                dotLayout.getChildAt(position).setEnabled(false);
                lastPosition[0]=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks the first dot as current, since the pager opens on page 0.
        dotLayout.getChildAt(0).setEnabled(false);
    }

    /**
     * 设置停车场类型选择对话框
     */
    private void setupParkTypeDialog(){
        parkTypeDialog=new CommonDialog(this, R.style.CommonDialog);
        parkTypeDialog.setTitleText("选择停车场类型",R.color.black_light);
        parkTypeDialog.hideBodyText();
        parkTypeDialog.hideBottom();
        parkTypeDialog.addListView(parkTypeNames, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                parkClass=which+1;
                typeEdit.setText(parkTypeNames[which]);
                parkTypeDialog.dismiss();
            }
        });
        parkTypeDialog.getWindow().getDecorView().setPadding(getResources().getDimensionPixelSize(R.dimen.dp_20),0,
                getResources().getDimensionPixelSize(R.dimen.dp_20),0);
    }

    private void bindListeners(){
        loadingDialog=new LoadingDialog(this);
        // Makes information error the starting choice, matching the initial problemType of 2.
        radioGroup1.check(R.id.park_correction_radiobutton1);
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing this group from radioGroup2's listener fires this listener with
                // checkedId -1; this guard stops that call from changing the layouts or
                // problemType.
                if(group==null||checkedId<=0)return;
                // radioGroup1 and radioGroup2 behave as one four-way choice: checking a button in
                // one clears the other.
                radioGroup2.clearCheck();
                group.check(checkedId);
                if(noExistLayout.getVisibility()==View.VISIBLE)
                    noExistLayout.setVisibility(View.GONE);
                if(placeErrorLayout.getVisibility()==View.VISIBLE)
                    placeErrorLayout.setVisibility(View.GONE);
                // Button 1 shows the info-error fields and button 2 the picture section;
                // problemType becomes 2 or 4 to match.
                infoErrorLayout.setVisibility(R.id.park_correction_radiobutton1==checkedId?View.VISIBLE:View.GONE);
                pictureLayout.setVisibility(R.id.park_correction_radiobutton2==checkedId?View.VISIBLE:View.GONE);
                problemType=R.id.park_correction_radiobutton1==checkedId?2:4;
            }
        });
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(group==null||checkedId<=0)return;
                radioGroup1.clearCheck();
                group.check(checkedId);
                if(infoErrorLayout.getVisibility()==View.VISIBLE)
                    infoErrorLayout.setVisibility(View.GONE);
                if(pictureLayout.getVisibility()==View.VISIBLE)
                    pictureLayout.setVisibility(View.GONE);
                // Button 3 shows the place-error fields and button 4 the no-exist description;
                // problemType becomes 3 or 5.
                placeErrorLayout.setVisibility(R.id.park_correction_radiobutton3==checkedId?View.VISIBLE:View.GONE);
                noExistLayout.setVisibility(R.id.park_correction_radiobutton4==checkedId?View.VISIBLE:View.GONE);
                problemType=R.id.park_correction_radiobutton3==checkedId?3:5;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the loading dialog is showing, a request is in flight, so extra taps are
                // ignored instead of sending the correction twice.
                if(!loadingDialog.isShowing())submit();
            }
        });
        unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Takes the checked button's position among the group's children plus one;
                // checking the second button gives priceType 2.
                priceType=group.indexOfChild(group.findViewById(checkedId))+1;
            }
        });
        typeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parkTypeDialog.show();
            }
        });
        labelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelDialog.show();
            }
        });
        openTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOpenTimePicker();
            }
        });
        // Both price fields accept only input that DecimalRangeFilter allows for the range 0 to
        // 9999.99.
        priceEdit.setFilters(new InputFilter[]{new DecimalRangeFilter(0,9999.99)});
        cappedPriceEdit.setFilters(new InputFilter[]{new DecimalRangeFilter(0,9999.99)});
        sampleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.show();
            }
        });
        cameraImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //有拍照权限则进入拍照界面，没有则向用户申请该权限
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(ParkCorrectionActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(ParkCorrectionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else {
                        ImagePicker.start(ParkCorrectionActivity.this, imageConfig);
                    }
                } else ImagePicker.start(ParkCorrectionActivity.this, imageConfig);
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location picker is started with request code 1; onActivityResult reads its
                // answer when the result code is 1.
                startActivityForResult(new Intent(ParkCorrectionActivity.this,AMapPositionActivity.class),1);
            }
        });
        // Order matters here: the image picker config must exist before populateFromIntent hands
        // it to the download tasks, and parkId must be set by populateFromIntent before
        // loadParkDetail uses it.
        setupParkTypeDialog();
        setupLabelDialog();
        setupPhotoDialog();
        setupImagePicker(4);
        populateFromIntent();
        loadParkDetail(String.valueOf(parkId));
    }

    /**
     * Fetches the lot's details and passes the raw response to messageHandler as message 0. A
     * failed request is only logged, so the form keeps what populateFromIntent put in it.
     */
    private void loadParkDetail(final String parkId){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parkId", parkId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.baseUrl + "/report/parkingDetail", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogUtils.e("request_failure=" + arg0.getExceptionCode()
                                + ";" + arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        Message message=messageHandler.obtainMessage();
                        message.what=0;
                        message.obj=arg0.result;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    private void showOpenTimePicker(){
        // With an empty field the dialog starts at 00:00 to 24:00; otherwise the text is split on
        // the dash, so "08:00-22:00" gives 08:00 and 22:00. The listener writes the range back in
        // the same start-end form.
        String [] times={"00:00","24:00"};
        if(!TextUtils.isEmpty(openTimeEdit.getText().toString())){
            times=openTimeEdit.getText().toString().split("-");
        }
        TimeRangePickerDialog2 timeRangePickerDialog2=new TimeRangePickerDialog2(this, new TimeRangePickerDialog2.TimeRangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTimeRangeSet(String startTime, String endTime) {
                openTimeEdit.setText(startTime+"-"+endTime);
            }
        });
        timeRangePickerDialog2.setTimes(times[0],times[1]);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast. Name, type, space
     * count and price are always required; the rest depend on problemType.
     */
    private void submit(){
        if(TextUtils.isEmpty(nameEdit.getText().toString())){
            ToastUtils.showText(nameEdit.getHint().toString());
            return;
        }
        if(TextUtils.isEmpty(typeEdit.getText().toString())){
            ToastUtils.showText("请选择停车场类型");
            return;
        }
        if(TextUtils.isEmpty(numberEdit.getText().toString())){
            ToastUtils.showText(numberEdit.getHint().toString());
            return;
        }
        if(TextUtils.isEmpty(priceEdit.getText().toString())){
            ToastUtils.showText(priceEdit.getHint().toString());
            return;
        }
        // Only an information-error report needs a charge description, and it must be at least 5
        // characters, so 4 characters are rejected.
        if(problemType==2&&TextUtils.isEmpty(descEdit.getText().toString())){
            ToastUtils.showText(descEdit.getHint().toString());
            return;
        }
        if(problemType==2&&descEdit.length()<5){
            ToastUtils.showText("收费描述不得少于5个字");
            return;
        }
        // A place-error report must have a new address chosen through the location picker; an
        // unchanged address is rejected.
        if(problemType==3&&addressEdit.getText().toString().equals(originalAddress)){//地址没有重新选择
            ToastUtils.showText("请重新选择停车场地址");
            return;
        }
        if(problemType==4&&imageConfig.getSelectedPaths().size()==0){   //没有添加图片
            ToastUtils.showText("最少应添加一张图片");
            return;
        }
        if(problemType==5&&existEdit.length()<10){  //第五类车场信息不得少于10个字
            ToastUtils.showText("车场描述不得少于10个字");
            return;
        }
        // The list is cleared first so that boxes unticked since an earlier failed attempt are not
        // sent.
        selectedPayments.clear();
        if(wxBox.isChecked())selectedPayments.add(wxBox.getText().toString());
        if(zfbBox.isChecked())selectedPayments.add(zfbBox.getText().toString());
        if(xjBox.isChecked())selectedPayments.add(xjBox.getText().toString());
        if(etcBox.isChecked())selectedPayments.add(etcBox.getText().toString());
        if(yhkBox.isChecked())selectedPayments.add(yhkBox.getText().toString());
        loadingDialog.showWithText("提交中...");
        final List<File> imageFiles=new ArrayList<>();
        // Each chosen picture is decoded and saved compressed into a new file under the picker's
        // save path, so the originals are never uploaded or deleted.
        for(int i=0;i<imageConfig.getSelectedPaths().size();i++){
            try {
                File tempFile= ImageFileUtils.createImageFile(this,imageConfig.getSavePath());
                // The file is added before it is written, so it is deleted with the others if
                // writing fails.
                imageFiles.add(tempFile);
                ImageCompressor.getInstance().saveBitmap(ImageCompressor.getInstance().decodeUri(this,
                        Uri.fromFile(new File(imageConfig.getSelectedPaths().get(i)))),tempFile);
            } catch (IOException e) {
                e.printStackTrace();
                for(File file:imageFiles)file.delete();
                loadingDialog.dismiss();
                ToastUtils.showText("图片处理失败，请重试");
                return;
            }
        }
        // Longitude and latitude are sent as "0.0" and the city and district as null unless the
        // location picker returned a result.
        submitCorrection(problemType+"", AppPrefs.getUserId(), parkId+"", nameEdit.getText().toString(), longitude+"", latitude+"",
                parkClass+"", numberEdit.getText().toString(), priceEdit.getText().toString(), priceType+"",
                descEdit.getText().toString(), cityName, districtName, existEdit.getText().toString(),
                addressEdit.getText().toString(), imageFiles);
    }

    /**
     * Sends every field as one POST. The first three image files become pictureOneFile to
     * pictureThreeFile, and label, height and phone are added only when non-empty. Both the
     * failure and success callbacks dismiss the loading dialog and delete the compressed files;
     * only a status of 0 closes the activity.
     */
    public void submitCorrection(String problemType,String userId,String parkId,String parkName,String longitude,String latitude,
                                 String placeClass,String numberic,String price,String priceType,String charge,String cityName,
                                 String areaName,String adviseName,String address,final List<File> imageFiles){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("problemType", problemType);
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("parkId", parkId);
        params.addQueryStringParameter("parkName",parkName);
        params.addQueryStringParameter("lng", longitude);
        params.addQueryStringParameter("lat", latitude);
        params.addQueryStringParameter("placeClass",placeClass);
        params.addQueryStringParameter("numberic",numberic);
        params.addQueryStringParameter("price",price);
        params.addQueryStringParameter("priceType", priceType);
        params.addQueryStringParameter("charge", charge);
        params.addQueryStringParameter("cityName", cityName);
        params.addQueryStringParameter("areaName", areaName);
        params.addQueryStringParameter("adviseName", adviseName);
        params.addQueryStringParameter("address", address);
        params.addQueryStringParameter("openingTimes",openTimeEdit.getText().toString());
        params.addQueryStringParameter("placeFreehour",freeTimeEdit.getText().toString());
        params.addQueryStringParameter("placeTopfree",cappedPriceEdit.getText().toString());
        params.addQueryStringParameter("payment",TextUtils.join(",", selectedPayments));
        // With two files, only pictureOneFile and pictureTwoFile are sent; extra files beyond
        // three are not uploaded.
        if(imageFiles.size()>0)params.addBodyParameter("pictureOneFile",imageFiles.get(0));
        if(imageFiles.size()>1)params.addBodyParameter("pictureTwoFile",imageFiles.get(1));
        if(imageFiles.size()>2)params.addBodyParameter("pictureThreeFile",imageFiles.get(2));
        if(!TextUtils.isEmpty(labelEdit.getText().toString()))
            params.addBodyParameter("placeFlag",labelEdit.getText().toString());
        if(!TextUtils.isEmpty(heightLimitEdit.getText().toString()))
            params.addBodyParameter("height",heightLimitEdit.getText().toString());
        if(!TextUtils.isEmpty(placePhoneEdit.getText().toString()))
            params.addBodyParameter("placeInfoPhone",placePhoneEdit.getText().toString());
        params.addQueryStringParameter("operateType", "2");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.baseUrl + "/report/submitAmendments.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogUtils.e("request_failure=" + arg0.getExceptionCode()
                                + ";" + arg1);
                        loadingDialog.dismiss();
                        // Deleting here means a retry builds fresh compressed files from the
                        // still-selected originals.
                        for(File file:imageFiles)file.delete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i(arg0.result);
                        loadingDialog.dismiss();
                        for(File file:imageFiles)file.delete();
                        try {
                            JSONObject responseObj=new JSONObject(arg0.result);
                            // A non-zero status shows the server's message and keeps the activity
                            // open, so the user can resubmit.
                            if(responseObj.getInt("status")==0){
                                ToastUtils.showText("提交成功");
                                finish();
                            }else ToastUtils.showText(responseObj.getString("message"));
                        } catch (JSONException e){
                            e.printStackTrace();
                            ToastUtils.showText("提交失败");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the picker returns with three pictures, the camera button is hidden and the config
        // rebuilt with padding 5, keeping the same selection.
        if(requestCode==1002&&resultCode==RESULT_OK&&data!=null){
            if(imageConfig.getSelectedPaths().size()==3){
                cameraImageButton.setVisibility(View.GONE);
                setupImagePicker(5);
            }
        }
        else if(resultCode==1){
            latitude=data.getDoubleExtra("CEN_LAT",0);
            longitude=data.getDoubleExtra("CEN_LNG",0);
            cityName=data.getStringExtra("TIP_CITY");
            districtName=data.getStringExtra("TIP_DISTRICT");
            addressEdit.setText(data.getStringExtra("TIP_TEXT"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_correction);
        setTitle(getString(R.string.park_info_correction));
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending detail message so the handler does not fill views after the activity
        // is gone.
        if(messageHandler!=null)messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Removes the temp folder under external storage plus the picker's save path.
        PhotoFileManager.deleteDirectory(Environment.getExternalStorageDirectory()
                +imageConfig.getSavePath()+"/temp");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first two results, camera and write storage, are checked; read storage
                // does not affect whether the picker opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //申请拍照权限成功，进入拍照界面
                    ImagePicker.start(ParkCorrectionActivity.this, imageConfig);
                } else ToastUtils.showText("请开启相机相册操作权限");
                break;
        }
    }
}
