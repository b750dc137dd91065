/*
 * Collects a licence plate through eight single-character boxes driven by a custom plate keyboard,
 * then registers it for the current user. setupPlateInput builds the box array and the
 * PlateKeyboardHelper and shows the keyboard at once. A click on any box reopens the keyboard, and
 * the confirm key hides it. The next button assembles the plate and addCarInformation posts it.
 * The network callback reports success to the handler, which returns the plate to the caller with
 * result code 200 and closes the screen.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.util.PlateKeyboardHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑车辆信息Activity
 */
public class CarAddEditActivity extends BaseActivity{
    @ViewInject(R.id.keyboard_layout)
    private RelativeLayout keyboardLayout;
    @ViewInject(R.id.plate_edit1)
    private EditText plateEdit1;
    @ViewInject(R.id.plate_edit2)
    private EditText plateEdit2;
    @ViewInject(R.id.plate_edit3)
    private EditText plateEdit3;
    @ViewInject(R.id.plate_edit4)
    private EditText plateEdit4;
    @ViewInject(R.id.plate_edit5)
    private EditText plateEdit5;
    @ViewInject(R.id.plate_edit6)
    private EditText plateEdit6;
    @ViewInject(R.id.plate_edit7)
    private EditText plateEdit7;
    @ViewInject(R.id.plate_edit8)
    private EditText plateEdit8;
    @ViewInject(R.id.plate_keyboard)
    private KeyboardView plateKeyboard;
    /**
     * Boxes are kept in plate order, first character first, and passed in that order to
     * PlateKeyboardHelper.
     */
    private EditText[] plateEditors;
    private PlateKeyboardHelper keyboardHelper;
    /**
     * Message 1 carries the saved plate string in obj; -1 means the request failed.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case 1:
                    intent = new Intent();
                    intent.putExtra("CarNumber", (String) msg.obj);
                    // The caller receives the plate under "CarNumber" with result code 200.
                    setResult(200, intent);
                    ToastUtils.showToast(R.string.add_success);
                    finish();
                    break;
                case -1:
                    ToastUtils.showToast(R.string.no_network);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit);
        setupPlateInput();
    }

    /**
     * 初始化车牌号输入控件
     */
    private void setupPlateInput() {
        // Flags 1 selects the edit title; any other value, including the default 0 when the extra
        // is missing, selects the add title.
        int flag = getIntent().getIntExtra("Flags", 0);
        setTitle(1 == flag ? getString(R.string.edit_car) : getString(R.string.add_car));
        plateEditors = new EditText[]{plateEdit1, plateEdit2, plateEdit3, plateEdit4, plateEdit5, plateEdit6, plateEdit7, plateEdit8};
        keyboardHelper = new PlateKeyboardHelper(this, plateEditors, plateKeyboard);
        // The keyboard opens straight away, so the user can type without first tapping a box.
        keyboardHelper.showKeyboard();
        keyboardLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @OnClick({R.id.plate_edit1, R.id.plate_edit2, R.id.plate_edit3, R.id.plate_edit4, R.id.plate_edit5,
            R.id.plate_edit6, R.id.plate_edit7, R.id.plate_edit8, R.id.plate_confirm, R.id.add_edit_next})

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.plate_edit1:
            case R.id.plate_edit2:
            case R.id.plate_edit3:
            case R.id.plate_edit4:
            case R.id.plate_edit5:
            case R.id.plate_edit6:
            case R.id.plate_edit7:
            case R.id.plate_edit8:
                // Tapping any box shows both the container and the keyboard again, undoing
                // plate_confirm.
                keyboardLayout.setVisibility(View.VISIBLE);
                keyboardHelper.showKeyboard();
                break;
            case R.id.plate_confirm:
                keyboardLayout.setVisibility(View.GONE);
                keyboardHelper.hideKeyboard();
                break;
            case R.id.add_edit_next:
                // The first seven boxes are required; the eighth is optional.
                if ((plateEdit1.length() > 0) && plateEdit2.length() > 0 && plateEdit3.length() > 0
                        && plateEdit4.length() > 0 && plateEdit5.length() > 0 && plateEdit6.length() > 0 && plateEdit7.length() > 0) {
                    // If the eighth box holds text containing 新能源, that text is left out. Seven
                    // filled boxes plus that label give a seven-character plate, while a real
                    // eighth character gives eight.
                    String carNumber = plateEdit1.getText().toString() + plateEdit2.getText().toString() + plateEdit3.getText().toString()
                            + plateEdit4.getText().toString() + plateEdit5.getText().toString() + plateEdit6.getText().toString() + plateEdit7.getText().toString()
                            + (plateEdit8.getText().toString().contains("新能源") ? "" : plateEdit8.getText().toString());
                    addCarInformation(AppPrefs.getUserId(), carNumber);

                } else {
                    // Shown centred, 50px below the middle, instead of in the default bottom
                    // position.
                    Toast toast = Toast.makeText(this, "请填写完整车牌信息", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 50);
                    toast.show();
                }
                break;
        }
    }

    /**
     * 添加车牌号
     */
    private void addCarInformation(String userId, final String carNumber) {
        HttpUtils xu = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("carNumber", carNumber);
        xu.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usercar/addCarInformation.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(-1);
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.i(response.result);
                try {
                    JSONObject json = new JSONObject(response.result);
                    // Status 0 means the car was saved; any other status shows the server's
                    // message text and the screen stays open.
                    if (0 == json.getInt("status")) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = json.getInt("carSeq");
                        msg.obj = carNumber;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtils.showText(json.getString("message"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks status or carSeq, is only logged
                    // and no toast appears.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The keyboard view is set up again after a configuration change, such as rotation, that
        // the activity handles itself.
        keyboardHelper.setupKeyboard(plateKeyboard);
    }

}
