/*
 * Shows a result page whose title, headline, subtitle, amount row and button text are chosen by
 * the integer "Flags" extra, which defaults to 0 when absent. The complete button opens
 * VIPMembershipActivity for flag 0, and it opens BalanceRechargeActivity for flag 2 unless
 * "ActivityFlags" is 1. For every flag, the button then finishes this screen.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;

/**
 * @功能描述：开通成功
 */
public class OpenSuccessfulActivity extends BaseActivity {

    /**
     * headlineText is bound to R.id.title_text1 and subtitleText to R.id.title_text2.
     */
    @ViewInject(R.id.title_text1)
    private TextView headlineText;
    @ViewInject(R.id.title_text2)
    private TextView subtitleText;
    @ViewInject(R.id.complete_button)
    private Button completeButton;
    @ViewInject(R.id.money_layout)
    private LinearLayout moneyLayout;
    @ViewInject(R.id.money_text)
    private TextView moneyText;

    private void setupViews() {
        // flags is final so the button listener can read it. A value outside 0 to 3 leaves the
        // layout's own texts in place, and the button then just finishes the screen.
        final int flags = getIntent().getIntExtra("Flags", 0);
        // 0:VIP开通成功；1:退卡申请已提交；2:开通成功；3:充值成功
        if (flags == 0) {
            setTitle("VIP会员开通成功");
            headlineText.setText("VIP会员开通成功");
            subtitleText.setVisibility(View.GONE);
            completeButton.setText("立即查看");
        } else if (flags == 1) {
            setTitle("支付结果");
            headlineText.setText("VIP会员退卡申请已提交");
            subtitleText.setVisibility(View.VISIBLE);
            completeButton.setText("完成");
        } else if (flags == 2) {
            setTitle("开通成功");
            headlineText.setText("开通成功");
            subtitleText.setVisibility(View.GONE);
            completeButton.setText("去充值");
        } else if (flags == 3) {
            setTitle("充值成功");
            headlineText.setText("充值成功");
            subtitleText.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.VISIBLE);
            // The "Money" extra is shown exactly as passed, with no formatting.
            moneyText.setText(getIntent().getStringExtra("Money"));
            completeButton.setText("确定");
        }

        completeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (flags == 0) {
                    Intent intent = new Intent(OpenSuccessfulActivity.this, VIPMembershipActivity.class);
                    startActivity(intent);
                } else if (flags == 2) {
                    // When "ActivityFlags" is 1, the recharge screen is skipped and the button
                    // only closes this page.
                    if (1 != getIntent().getIntExtra("ActivityFlags", 0)) {
                        Intent intent = new Intent(OpenSuccessfulActivity.this, BalanceRechargeActivity.class);
                        intent.putExtra("ActFlag", 1);
                        startActivity(intent);
                    }
                }
                // This runs for every flag after any navigation, so this page is always closed
                // when the button is tapped.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_successful);
        setupViews();
    }

}
