/*
 * Bottom dialog that changes the plate number on an order, either to another of the user's
 * registered plates or to one typed on a plate keyboard. The constructor only starts a request for
 * the user's car list. When that request succeeds, initViews builds the layout, fills up to three
 * radio options and shows the dialog. Picking a radio option or tapping a plate field rewrites the
 * confirm button's caption to a prefix plus the candidate plate. onConfirm reads the plate back
 * from that caption and posts the update. On success the dialog closes and asks the host activity
 * to reload the order.
 */
package com.dratavik.parkingwe.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.util.PlateKeyboardHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPlateDialog extends Dialog {

    /**
     * Used for toasts and, cast to Activity, as the host screen, so it must be an Activity.
     */
    private Context context;
    private List<UserCarInfo> carList;
    /**
     * Eight single-character fields handed to PlateKeyboardHelper in order; the eighth is left out
     * of the caption when it holds 新能源.
     */
    private EditText[] plateEdits;
    private EditText plateChar1;
    private EditText plateChar2;
    private EditText plateChar3;
    private EditText plateChar4;
    private EditText plateChar5;
    private EditText plateChar6;
    private EditText plateChar7;
    private EditText plateChar8;
    private RelativeLayout keyboardLayout;
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private List<String> carNumbers;
    private LinearLayout editLayout;
    private Button confirmButton;
    private String orderId;
    /**
     * The order's current plate, excluded from the radio options.
     */
    private String oldPlate;

    public ModifyPlateDialog(Context context, String userId, String orderId, String oldPlate) {
        super(context, R.style.FloatingDialog);

        this.context = context;
        this.orderId = orderId;
        this.oldPlate = oldPlate;

        // The dialog shows itself only once the car list has loaded. If that request fails, a
        // network toast is shown and the dialog is not.
        loadCarList(userId);
    }

    /**
     * 隐藏车牌键盘
     */
    private void hideKeyboard(View view) {
        // Uses INVISIBLE, so the keyboard panel keeps its layout space while hidden.
        keyboardLayout.setVisibility(View.INVISIBLE);
    }

    private void onConfirm(View view) {
        // Every caption set in this class starts with the five-character prefix 确认改为：, so
        // substring(5) leaves only the plate. A seven-character plate passes the check below;
        // anything shorter shows the incomplete-plate toast.
        String plateNo = confirmButton.getText().toString().substring(5);

        if (plateNo.length() >= 7) {
            updateCarNo(orderId, plateNo);
        } else {
            Toast.makeText(context.getApplicationContext(), "请填写完整车牌信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 更新指定订单涉及的车牌号
     */
    private void updateCarNo(String orderId, String newCarNo) {
        // The parameters go in the query string even though the request is a POST.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId);
        params.addQueryStringParameter("newCarNo", newCarNo);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/manager/updateOrderCarNo", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String errMsg) {
                        Toast.makeText(context.getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + errMsg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        Log.i("updateOrderCarNo", info.result);
                        try {
                            JSONObject jsonObject = new JSONObject(info.result);
                            // A status of 0 counts as success; the server's message is toasted for
                            // every response that parses, whether or not it succeeded.
                            if (jsonObject.getInt("status") == 0) {
                                // The refresh runs only if the dialog is still showing, so a
                                // response arriving after the user closed it changes nothing but
                                // the toast.
                                if (isShowing()) {
                                    dismiss();

                                    // Each order screen type has its own reload method; any other
                                    // host only gets the toast.
                                    Activity activity = (Activity) context;
                                    if (activity instanceof OrderDetailsActivity) {
                                        ((OrderDetailsActivity) activity).loadOrderDetails();
                                    } else if (activity instanceof OrderDetailsDaxingActivity) {
                                        ((OrderDetailsDaxingActivity) activity).refreshOrderDetails();
                                    } else if (activity instanceof OrderGreenTownActivity) {
                                        ((OrderGreenTownActivity) activity).refreshOrderDetails();
                                    }
                                }
                            }
                            Toast.makeText(context.getApplicationContext(),
                                    jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 获取用户的车辆列表
     */
    private void loadCarList(String userId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/usercar/getUserCarList.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String errMsg) {
                        Toast.makeText(context.getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + errMsg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        LogUtils.i(info.result);
                        try {
                            JSONObject jsonObject = new JSONObject(info.result);
                            // get throws JSONException when the key is missing; it is caught
                            // below, and the dialog then never appears.
                            String plateInfoJSON = jsonObject.get("userCarInfoList").toString();
                            carList = new Gson().fromJson(plateInfoJSON, new TypeToken<List<UserCarInfo>>() {
                            }.getType());

                            // Called from the response callback, so layout and show() happen only
                            // after the list arrives.
                            initViews();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        setContentView(R.layout.dialog_modify_plate);
        // Touching outside does not close it; the close icon or a successful update does.
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        plateChar1 = (EditText) findViewById(R.id.edit1);
        plateChar2 = (EditText) findViewById(R.id.edit2);
        plateChar3 = (EditText) findViewById(R.id.edit3);
        plateChar4 = (EditText) findViewById(R.id.edit4);
        plateChar5 = (EditText) findViewById(R.id.edit5);
        plateChar6 = (EditText) findViewById(R.id.edit6);
        plateChar7 = (EditText) findViewById(R.id.edit7);
        plateChar8 = (EditText) findViewById(R.id.edit8);
        confirmButton = (Button) findViewById(R.id.confirm);
        editLayout.setOnClickListener(clickListener);
        plateChar1.setOnClickListener(clickListener);
        plateChar2.setOnClickListener(clickListener);
        plateChar3.setOnClickListener(clickListener);
        plateChar4.setOnClickListener(clickListener);
        plateChar5.setOnClickListener(clickListener);
        plateChar6.setOnClickListener(clickListener);
        plateChar7.setOnClickListener(clickListener);
        plateChar8.setOnClickListener(clickListener);

        keyboardLayout = (RelativeLayout) findViewById(R.id.keyboard_layout);
        TextView plateConfirm = (TextView) findViewById(R.id.plate_confirm);
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.plate_keyboard);
        plateEdits = new EditText[]{plateChar1, plateChar2, plateChar3, plateChar4, plateChar5, plateChar6, plateChar7, plateChar8};

        new PlateKeyboardHelper((Activity) context, plateEdits,
                keyboardView, confirmButton);

        ((ImageView) findViewById(R.id.close)).setOnClickListener(v -> onCloseClick(v));

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioButton1 = (RadioButton) findViewById(R.id.radio_button1);
        radioButton2 = (RadioButton) findViewById(R.id.radio_button2);
        radioButton3 = (RadioButton) findViewById(R.id.radio_button3);

        // Options are filled before show(), so the dialog appears with its final radio layout.
        refreshCarOptions();
        // Skips show() if the host activity is already finishing when the response arrives, since
        // a dialog cannot be shown on a finishing activity's window.
        if (!((Activity) context).isFinishing()) {
            show();
        }

        radioButton1.setOnClickListener(v -> onRadio1Click(v));
        radioButton2.setOnClickListener(v -> onRadio2Click(v));
        radioButton3.setOnClickListener(v -> onRadio3Click(v));
        plateConfirm.setOnClickListener(v -> hideKeyboard(v));
        confirmButton.setOnClickListener(v -> onConfirm(v));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {
            // Tapping a plate field drops any radio choice and highlights the typed entry as the
            // chosen source.
            radioGroup.clearCheck();
            editLayout.setBackgroundResource(R.drawable.shape_corners_stroke_orange);

            // Builds the caption from the current field contents. Example: fields holding 京, A, 1,
            // 2, 3, 4, 5 and an eighth showing 新能源 give the prefix plus the seven-character plate
            // 京A12345.
            StringBuilder builder = new StringBuilder();
            builder.append("确认改为：");
            builder.append(plateChar1.getText().toString());
            builder.append(plateChar2.getText().toString());
            builder.append(plateChar3.getText().toString());
            builder.append(plateChar4.getText().toString());
            builder.append(plateChar5.getText().toString());
            builder.append(plateChar6.getText().toString());
            builder.append(plateChar7.getText().toString());
            builder.append(plateChar8.getText().toString().contains("新能源") ? "" :
                    plateChar8.getText().toString());
            confirmButton.setText(builder.toString());

            keyboardLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 点击关闭按钮
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * 修改车牌号为第一个
     */
    private void onRadio1Click(View v) {
        // Hides the keyboard if it is open, greys the field border and puts this option's plate in
        // the caption; the second and third handlers do the same for their buttons.
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            keyboardLayout.setVisibility(View.INVISIBLE);
        }
        radioButton1.setChecked(true);
        editLayout.setBackgroundResource(R.drawable.shape_corners_stroke_gray_white);
        confirmButton.setText("确认改为：" + radioButton1.getText());
    }

    /**
     * 修改车牌号为第二个
     */
    private void onRadio2Click(View v) {
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            keyboardLayout.setVisibility(View.INVISIBLE);
        }
        radioButton2.setChecked(true);
        editLayout.setBackgroundResource(R.drawable.shape_corners_stroke_gray_white);
        confirmButton.setText("确认改为：" + radioButton2.getText());
    }

    /**
     * 修改车牌号为第三个
     */
    private void onRadio3Click(View v) {
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            keyboardLayout.setVisibility(View.INVISIBLE);
        }
        radioButton3.setChecked(true);
        editLayout.setBackgroundResource(R.drawable.shape_corners_stroke_gray_white);
        confirmButton.setText("确认改为：" + radioButton3.getText());
    }

    /**
     * Public, but relies on initViews having already found the radio views.
     */
    public void refreshCarOptions() {
        carNumbers = new ArrayList<>();
        // A null carList leaves no candidates, which hides the whole radio group.
        if (carList != null) {
            for (int i = 0; i < carList.size(); i++) {
                // Example: cars A, B, C and D with oldPlate B give candidates A, C and D;
                // candidates beyond the third get no button.
                if (!carList.get(i).getCarNumber().equals(oldPlate)) {
                    carNumbers.add(carList.get(i).getCarNumber());
                }
            }
        }

        radioGroup.setVisibility(carNumbers.size() > 0 ? View.VISIBLE : View.GONE);
        // With one candidate the second button becomes INVISIBLE and keeps its space, while the
        // third becomes GONE.
        radioButton2.setVisibility(carNumbers.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        radioButton3.setVisibility(carNumbers.size() > 2 ? View.VISIBLE : View.GONE);
        if (carNumbers.size() > 0) {
            radioButton1.setText(carNumbers.get(0));
        }
        if (carNumbers.size() > 1) {
            radioButton2.setText(carNumbers.get(1));
        }
        if (carNumbers.size() > 2) {
            radioButton3.setText(carNumbers.get(2));
        }
    }
}
