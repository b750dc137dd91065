/*
 * Builds three dialogs on the shared CommonDialog style: a privacy consent gate, an
 * account-cancellation confirmation, and a prompt that opens this app's system settings page. Each
 * method sets a layout, fills its texts, wires the buttons and shows the dialog at once. The
 * privacy flow casts the context to Activity, so callers should pass an Activity. Consent is
 * stored in PrefsUtils under first_install and reported through UMConfigure only after the user
 * agrees.
 */
package com.dratavik.parkingwe.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.commonsdk.UMConfigure;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.IntroduceActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.manager.NativeManager;

public class DialogHelper {
    public void showPrivacyDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_agree);
        // Not cancelable, so Back cannot close it; the user has to agree or disagree.
        dialog.setCancelable(false);
        TextView userPrivacy = (TextView) dialog.findViewById(R.id.user_privacy);
        // The offsets 9 and 22 bound the bracketed policy title in this text, so rewording the
        // sentence shifts them.
        SpannableString privacyText = SpanUtils.clickSpan("请您仔细阅读完整版《停车百事通用户隐私政策》，如您同意，请点击“同意并使用”开始接受我们的服务。",
                9, 22, new ClickableSpan() {
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(0xff3c87f6);
                        paint.setUnderlineText(false);
                    }

                    public void onClick(View view) {
                        // Skipped when RapidClickChecker reports a rapid click, so a double tap
                        // does not open two web pages.
                        if (!RapidClickChecker.isRapidClick()) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("WebFlags", 96);
                            context.startActivity(intent);
                        }
                    }
                });
        // A transparent highlight stops the tapped link from flashing a background color.
        userPrivacy.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        userPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        userPrivacy.setText(privacyText);
        Button confirm = (Button) dialog.findViewById(R.id.agree_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the dialog closes, the steps run in order: the native call, the
                // first_install flag, the consent report, then the intro screen. The hosting
                // activity is finished last, which requires the context to be an Activity.
                dialog.cancel();
                dialog.dismiss();
                NativeManager nativeManager = new NativeManager();
                nativeManager.fromJNI();
                PrefsUtils.putDefault("first_install", true);
                UMConfigure.submitPolicyGrantResult(context, true);
                Intent intent = new Intent(context, IntroduceActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.disagree_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining ends the whole process rather than just closing the dialog.
                System.exit(0);
            }
        });
        // Full width plus dp_27 padding on the decor view gives the dialog fixed side margins.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getDecorView().setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp_27), 0,
                context.getResources().getDimensionPixelSize(R.dimen.dp_27), 0);
        dialog.show();
    }

    public void showCancelAccountDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_normal);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText("确认注销账号吗？");
        ((TextView) dialog.findViewById(R.id.dialog_body)).setText("点击确认将联系客服（400-000-0000）注销账号，\n预计5个工作日内完成。\n注销后，您账户下的订单、积分、停\n车券等将全部清空");
        Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button dialogSetup = (Button) dialog.findViewById(R.id.dialog_setup);
        dialogSetup.setText("确认");
        dialogSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login state is cleared before the dialer opens, so the user is logged out even
                // if they never place the call.
                SessionCleaner.clearLoginState();
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:400-000-0000"));
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showMessageDialog(final Context context, String dialogTitle, String dialogBody) {
        final Dialog dialog = new Dialog(context, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_normal);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(dialogTitle);
        ((TextView) dialog.findViewById(R.id.dialog_body)).setText(dialogBody);
        Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button dialogSetup = (Button) dialog.findViewById(R.id.dialog_setup);
        dialogSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                // NEW_TASK lets this start even when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dialog.dismiss();
                // Records that the settings page was opened, after the settings activity has been
                // started.
                PrefsUtils.putDefault("ACTION_APPLICATION_DETAILS_SETTINGS", true);
            }
        });
        dialog.show();
    }

}
