/*
 * Builds and shows the app's one-off dialogs: a reservation confirmation, prompts to set a payment
 * password or top up a low balance, coupon rules, a location-permission prompt and an
 * unfinished-order reminder. The class holds no fields, so each method builds its dialog from its
 * arguments and shows it at once. Buttons either dismiss the dialog, start another activity or
 * call back into the hosting activity. showReserveInfoDialog and showInsufficientBalance cast the
 * context to Activity, so they need an Activity context. The CommonDialog-based methods pair
 * button labels with colors by index, and their listeners act only on position 1, the second
 * button.
 */
package com.dratavik.parkingwe.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.BalanceRechargeActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.activity.ReserveDetailsActivity;
import com.dratavik.parkingwe.activity.ReserveDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.ReserveParkingActivity;
import com.dratavik.parkingwe.activity.ResetPasswordActivity;

/**
 * 弹窗工具类
 */
public class DialogHelper2 {

    /**
     * 预定信息确认弹窗，确定按钮带倒计时
     *
     * @param carNumber 车牌号
     * @param isVip     是否显示预定说明
     */
    @SuppressLint("SetTextI18n")
    public void showReserveInfoDialog(final Context context, String carNumber, String enterTime, boolean isVip) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_reserve_info);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // carNumber needs at least seven characters, which fill edit1 to edit7 one character per
        // box. An eighth character, if present, goes to edit8 at text size 18; anything past eight
        // characters is not shown.
        char[] carnum_c = carNumber.toCharArray();
        EditText edit1 = dialog.findViewById(R.id.edit1);
        EditText edit2 = dialog.findViewById(R.id.edit2);
        EditText edit3 = dialog.findViewById(R.id.edit3);
        EditText edit4 = dialog.findViewById(R.id.edit4);
        EditText edit5 = dialog.findViewById(R.id.edit5);
        EditText edit6 = dialog.findViewById(R.id.edit6);
        EditText edit7 = dialog.findViewById(R.id.edit7);
        EditText edit8 = dialog.findViewById(R.id.edit8);

        edit1.setText(carnum_c[0] + "");
        edit2.setText(carnum_c[1] + "");
        edit3.setText(carnum_c[2] + "");
        edit4.setText(carnum_c[3] + "");
        edit5.setText(carnum_c[4] + "");
        edit6.setText(carnum_c[5] + "");
        edit7.setText(carnum_c[6] + "");
        if (carNumber.length() > 7) {
            edit8.setText(carnum_c[7] + "");
            edit8.setTextSize(18);
        }

        ((TextView) dialog.findViewById(R.id.time)).setText("入场时间：" + enterTime);

        // isVip reveals the divider and the reservation-fee notice.
        if (isVip) {
            dialog.findViewById(R.id.line).setVisibility(View.VISIBLE);

            TextView tvVip = dialog.findViewById(R.id.vip);
            tvVip.setVisibility(View.VISIBLE);

            String contentStr = "先预定后支付：预定成功后，在车辆离场时预定服务费与停车费一起缴纳；"
                + "如预定成功后，在没有取消订单的情况下，没有前往预定车位，仍需付预定服务费。";

            SpannableString ss = new SpannableString(contentStr);
            // Colors only the last 37 characters of the notice; the count is tied to the literal
            // text, so changing the text means counting again.
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_light)), contentStr.length() - 37, contentStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvVip.setText(ss);
        }

        ((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button button = (Button) dialog.findViewById(R.id.confirm);
        // The finish listener below restores the plain "确定" label and enables the button, so
        // confirming becomes possible once the countdown ends.
        CountDownHelper countDownHelper = new CountDownHelper(button, "确定（", ")", 4, 1, "s");
        countDownHelper.start();
        countDownHelper.setFinishListener(new CountDownHelper.OnFinishListener() {
            @Override
            public void finish() {
                button.setText("确定");
                button.setEnabled(true);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Calls the order method that matches the concrete activity type; in any other
                // activity the click only dismisses the dialog.
                Activity act = (Activity) context;

                if (act instanceof ReserveDetailsActivity) {
                    ((ReserveDetailsActivity) act).submitOrder();

                } else if (act instanceof ReserveDetailsDaxingActivity) {
                    ((ReserveDetailsDaxingActivity) act).createOrder();

                } else if (act instanceof ReserveParkingActivity) {
                    ((ReserveParkingActivity) act).createReserveOrder();
                }
            }
        });
    }

    /**
     * 设置支付密码提示
     */
    public void showPasswordSetupHint(final Context context) {
        // Position 1, the confirm button, opens ResetPasswordActivity with Flag 1; position 0
        // takes no action in this listener.
        CommonDialog dialog = new CommonDialog(context, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos == 1) {
                    Intent intent = new Intent(context, ResetPasswordActivity.class);
                    intent.putExtra("Flag", 1);
                    context.startActivity(intent);
                }
            }
        });
        dialog.hideTitle();
        dialog.setBodyText("为了您的安全，请先设置6位数字支付密码后充值余额", 0);
        dialog.setBodyPadding(30, 50, 30, 50);
        // Labels and colors are matched by index: the first is gray, the second orange.
        dialog.addBottomButtons(new String[] { "取消", "确认" }, new int[] { R.color.gray_dark, R.color.orange_light });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 余额不足
     *
     * @param remainAmount 余额
     */
    public void showInsufficientBalance(final Context context, double remainAmount) {
        CommonDialog dialog = new CommonDialog(context, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos == 1) {
                    Intent intent = new Intent(context, BalanceRechargeActivity.class);

                    // ActFlag 1 is added only when the dialog was opened from
                    // ReserveDetailsActivity, so the recharge screen can tell that caller apart.
                    Activity act = (Activity) context;

                    if (act instanceof ReserveDetailsActivity) {
                        intent.putExtra("ActFlag", 1);
                    }

                    context.startActivity(intent);
                }
            }
        });
        dialog.hideTitle();
        // The amount is joined in as a double, so 5 shows as "5.0".
        dialog.setBodyText("余额不足（剩余￥" + remainAmount + "）", 0);
        dialog.setBodyPadding(0, 30, 0, 30);
        dialog.addBottomButtons(new String[] { "取消", "立即充值" }, new int[] { R.color.gray_dark, R.color.orange_light });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 抵用券-使用说明
     */
    public void showCouponRules(Context context) {
        final Dialog dialog = new Dialog(context, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_coupon_hint);
        // The window is made full width, then inset on both sides by the dp_27 dimension.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        int dimen27 = context.getResources().getDimensionPixelSize(R.dimen.dp_27);
        dialog.getWindow().getDecorView().setPadding(dimen27, 0, dimen27, 0);

        TextView title = (TextView) dialog.findViewById(R.id.title_text);
        // The names are shifted by one against the ids: tips1 holds view tips0, and so on up to
        // tips8 holding tips7.
        TextView tips1 = (TextView) dialog.findViewById(R.id.tips0);
        TextView tips2 = (TextView) dialog.findViewById(R.id.tips1);
        TextView tips3 = (TextView) dialog.findViewById(R.id.tips2);
        TextView tips4 = (TextView) dialog.findViewById(R.id.tips3);
        TextView tips5 = (TextView) dialog.findViewById(R.id.tips4);
        TextView tips6 = (TextView) dialog.findViewById(R.id.tips5);
        TextView tips7 = (TextView) dialog.findViewById(R.id.tips6);
        TextView tips8 = (TextView) dialog.findViewById(R.id.tips7);

        title.setText("抵用券使用说明");
        tips1.setText("一、定义");
        tips2.setText("1、预定车位专用券");
        tips3.setText("可用于抵扣预定服务费");
        tips4.setText("2、停车费专用券");
        tips5.setText("可用于抵扣停车费");
        tips6.setText("二、抵用券使用规则");
        tips7.setText("1、预定车位专用券和停车费专用券可叠加使用。");
        tips8.setText("2、同种类抵用券只能选择一张。");

        Button button = (Button) dialog.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 定位权限再次确认
     */
    public void showLocationPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("应用已关闭位置权限");
        builder.setMessage("请在 设置-应用权限 (将位置权限打开)");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the context is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 9 the app-details settings action is opened with a package URI; older
                // releases open the settings app's InstalledAppDetails screen with the package
                // name as an extra.
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        // Cancelable, so the Back key dismisses the dialog without opening settings.
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * 未完成订单提示
     */
    public void showUnfinishedOrderReminder(final Context context, final String orderId) {
        CommonDialog dialog = new CommonDialog(context, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Position 1 opens OrderGreenTownActivity for the given order id.
                if (pos == 1) {
                    Intent intent = new Intent(context, OrderGreenTownActivity.class);
                    intent.putExtra("OrderId", orderId);
                    context.startActivity(intent);
                }
            }
        });
        dialog.setTitleText("温馨提示", 0);
        dialog.hideTitleLine();
        dialog.setBodyTextWithIcon("您有未完成订单", 0, R.mipmap.commom_reminder);
        dialog.setBodyPadding(0, 0, 0, 50);
        dialog.addBottomButtons(new String[] { "取消", "查看订单" }, new int[] { R.color.gray_medium, R.color.orange_light });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
