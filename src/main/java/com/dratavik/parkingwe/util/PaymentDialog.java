/*
 * Payment-method picker: a dialog that lists payment options as radio buttons and reports the
 * chosen one to a listener. addPaymentOptions builds one button per comma-separated id and labels
 * the points and balance options with the user's remaining amount. On a tap it either forwards the
 * id or, when points or balance fall short of the fee, opens recharge or wallet dialogs instead.
 * Every tap dismisses the dialog, and dismiss calls onDismissed when the listener also implements
 * OnPaymentDismissListener.
 */
package com.dratavik.parkingwe.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.IntegralRechargeActivity;
import com.dratavik.parkingwe.location.PrefsUtils;

public class PaymentDialog extends Dialog {
    private LinearLayout bodyLayout;
    private LinearLayout bottomLayout;
    private View bottomLine;
    /**
     * While true, Back keeps its default handling in onKeyDown.
     */
    private boolean cancelable = true;
    private Context context;
    /**
     * Set by addPaymentOptions and read by dismiss, so dismissing before options are added calls
     * no listener.
     */
    private OnPaymentSelectedListener listener;
    private View titleLine;
    private TextView bodyText;
    private TextView titleText;

    /**
     * Adds a dismissal callback, run after each dismiss, on top of the selection callback.
     */
    public interface OnPaymentDismissListener extends OnPaymentSelectedListener {
        void onDismissed();
    }

    public interface OnPaymentSelectedListener {
        void onSelected(int paymentMethod);
    }

    public PaymentDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    /**
     * Only the body, the bottom bar, the two lines and the two texts are kept in fields. The
     * window is stretched to full width with dp_27 side padding.
     */
    private void initViews() {
        super.setContentView(R.layout.dialog_util);
        LinearLayout titleWrap = (LinearLayout) this.findViewById(R.id.title);
        LinearLayout titleLayoutWrap = (LinearLayout) this.findViewById(R.id.title_layout);
        this.bodyLayout = (LinearLayout) this.findViewById(R.id.body);
        this.bottomLayout = (LinearLayout) this.findViewById(R.id.bottom);
        LinearLayout bottomLayoutWrap = (LinearLayout) this.findViewById(R.id.bottom_layout);
        this.titleLine = this.findViewById(R.id.title_line);
        this.bottomLine = this.findViewById(R.id.bottom_line);
        this.titleText = (TextView) this.findViewById(R.id.title_text);
        this.bodyText = (TextView) this.findViewById(R.id.body_text);
        this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().getDecorView().setPadding(
                this.context.getResources().getDimensionPixelSize(R.dimen.dp_27), 0,
                this.context.getResources().getDimensionPixelSize(R.dimen.dp_27), 0);
    }

    public void setTitle(String title, int color) {
        this.titleText.setText(title);
        // color is a color resource id; 0 keeps the layout's own text color.
        if (color != 0) {
            this.titleText.setTextColor(this.context.getResources().getColor(color));
        }
    }

    @SuppressLint("SetTextI18n")
    public void addPaymentOptions(String paymentOptions, String defaultPaymentMethod, final String parkSeq, final double balance, final double parkingFee, final OnPaymentSelectedListener listener) {
        String defaultLabel;
        this.listener = listener;
        View paymentOptionsView = LayoutInflater.from(this.context).inflate(R.layout.dialog_util_group, null);
        RadioGroup radioGroup = (RadioGroup) paymentOptionsView.findViewById(R.id.dialog_group);
        // Each id becomes a radio button whose view id is that number: "0,1,17" gives buttons 0, 1
        // and 17, and the check listener matches on these ids. A token that is not an integer
        // makes parseInt throw.
        String[] options = paymentOptions.split(",");
        // Read once, so the labels and the check listener compare against the same points total.
        final int integralSum = PrefsUtils.getInt("integralSum", 0);
        for (String temp : options) {
            defaultLabel = "";
            RadioButton radioButton = new RadioButton(this.context);
            radioButton.setId(Integer.parseInt(temp));
            radioButton.setButtonDrawable(null);
            // The left icon is chosen by id. The right icon shows the selected state only for the
            // id equal to defaultPaymentMethod.
            radioButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.context, temp.equals("0") ? R.mipmap.wechat_big : temp.equals("1") ? R.mipmap.jifen_big : temp.equals("2") ? R.mipmap.zhifubao_big : temp.equals("3") ? R.mipmap.cmb_big : temp.equals("4") ? R.mipmap.type_vip : (temp.equals("17") ? Integer.valueOf(R.mipmap.balance_big) : null).intValue()), null, ContextCompat.getDrawable(this.context, temp.equals(defaultPaymentMethod) ? R.mipmap.radio_button_sel_icon : R.mipmap.radio_button_normal_icon), null);
            radioButton.setCompoundDrawablePadding(this.context.getResources().getDimensionPixelSize(R.dimen.dp_08));
            radioButton.setPadding(this.context.getResources().getDimensionPixelSize(R.dimen.dp_18), this.context.getResources().getDimensionPixelSize(R.dimen.dp_16), this.context.getResources().getDimensionPixelSize(R.dimen.dp_20), this.context.getResources().getDimensionPixelSize(R.dimen.dp_16));
            // Ids 1 and 17 get their text further down from the points and balance checks; any
            // other unlisted id keeps an empty label.
            if (temp.equals("0")) {
                defaultLabel = "微信支付";
            } else if (temp.equals("2")) {
                defaultLabel = "支付宝支付";
            } else if (temp.equals("3")) {
                defaultLabel = "一网通支付";
            } else if (temp.equals("4")) {
                defaultLabel = "先预定后支付";
            }
            radioButton.setText(defaultLabel);
            radioButton.setTextColor(this.context.getResources().getColor(R.color.gray_dark));
            radioButton.setTextSize(14.0f);
            if (temp.equals("1")) {
                // Points needed are ten per unit of fee, truncated: a fee of 2.5 needs 25 points,
                // so a total of 20 points shows the shortfall text.
                if (integralSum - (int) (10.0d * parkingFee) >= 0) {
                    radioButton.setText("积分支付(剩余" + integralSum + "积分)");
                } else {
                    String content = "积分不足(剩余" + integralSum + "积分) 充值并支付";
                    // The index of the space marks where the recharge prompt starts, and it is
                    // passed to SpanUtils.colorSpan together with the orange color.
                    radioButton.setText(SpanUtils.colorSpan(content, content.indexOf(" "), 0, this.context.getResources().getColor(R.color.orange_light)));
                }
            }
            if (temp.equals("17")) {
                // Balance 5.00 with a fee of 6.00 gives a negative difference, so the shortfall
                // text with its recharge prompt is shown.
                if (balance - parkingFee >= 0.0d) {
                    radioButton.setText("余额支付(剩余¥ " + NumberFormatUtils.formatTwoDecimals(balance) + ")");
                } else {
                    String content2 = "余额不足(剩余¥ " + NumberFormatUtils.formatTwoDecimals(balance) + ")，立即充值";
                    radioButton.setText(SpanUtils.colorSpan(content2, content2.indexOf("，") + 1, 0, this.context.getResources().getColor(R.color.orange_light)));
                }
            }
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            radioGroup.addView(radioButton, -1, -2);
        }
       radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Repeats the label checks so that a short option never reaches the listener. A
                // points shortfall opens the recharge screen with request code 100, which needs
                // the context to be an Activity.
                if (id == 1 && integralSum - (int) (parkingFee * 10.0d) < 0) {
                    Intent intent = new Intent(PaymentDialog.this.context, IntegralRechargeActivity.class);
                    intent.putExtra("inFlag", 1);
                    intent.putExtra("inParkSeq", parkSeq);
                    ((Activity) PaymentDialog.this.context).startActivityForResult(intent, 100);
                } else if (id == 17 && balance - parkingFee < 0.0d) {
                    // wallet_flag "0" shows the password setup hint; any other value shows the
                    // insufficient balance dialog.
                    if (PrefsUtils.getString("wallet_flag", "").equals("0")) {
                        new DialogHelper2().showPasswordSetupHint(PaymentDialog.this.context);
                    } else {
                        new DialogHelper2().showInsufficientBalance(PaymentDialog.this.context, balance);
                    }
                } else {
                    listener.onSelected(id);
                }
                // Runs after every branch, so onSelected fires before the dialog closes and before
                // onDismissed.
                PaymentDialog.this.dismiss();
            }
        });
        this.bodyLayout.addView(paymentOptionsView);
    }

    public void hideBottomLayout() {
        this.bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        // The dialog closes first, and only then is a dismiss-aware listener told.
        super.dismiss();
        if (this.listener instanceof OnPaymentDismissListener) {
            ((OnPaymentDismissListener) this.listener).onDismissed();
        }
    }

    public void hideTitleLine() {
        this.titleLine.setVisibility(View.GONE);
    }

    public void hideBodyText() {
        this.bodyText.setVisibility(View.GONE);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is Back. When cancelable is false, Back sends the user to the home screen
        // instead of getting the default handling; all other keys, and Back while cancelable is
        // true, keep the default.
        if (this.cancelable || keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
        return false;
    }
}
