/*
 * Bottom-anchored, full-width choice sheet whose content depends on the type passed in. Type 1
 * offers two text options and records the text of the one tapped; type 2 offers camera or file
 * selection and passes the host activity to an ImagePicker. The constructor builds the whole view
 * through initView, so the dialog is ready to show once construction returns. Every option closes
 * the dialog through cancel(), and callers read the picked text through getResult.
 */
package com.dratavik.parkingwe.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.ImagePicker;

public class ChoiceDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    /**
     * Layout selector; only 1 and 2 inflate a layout.
     */
    private int type = 0;
    /**
     * Keeps its initial value unless a type 1 option is tapped, so cancelling or using type 2
     * leaves it unchanged.
     */
    private String result = "";
    private TextView cancelView, boyView, girlView;
    /**
     * Created per dialog in initView; the camera and file options pass it the activity, not the
     * dialog context.
     */
    private ImagePicker imagePicker;

    public ChoiceDialog(Activity context, int type) {
        super(context, R.style.FloatingDialog);
        this.activity = context;
        this.type = type;
        initView();
    }

    private void initView() {
        imagePicker = new ImagePicker();
        View dialogView = null;
        switch (type) {
            case 1:
                dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_info_sex, null);
                boyView = (TextView) dialogView.findViewById(R.id.tv_boy);
                girlView = (TextView) dialogView.findViewById(R.id.tv_gril);
                boyView.setOnClickListener(this);
                girlView.setOnClickListener(this);
                break;
            case 2:
                dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_info_pic, null);
                TextView camerView = (TextView) dialogView.findViewById(R.id.tv_camera);
                dialogView.findViewById(R.id.tv_line);
                TextView fileView = (TextView) dialogView.findViewById(R.id.tv_file);
                camerView.setOnClickListener(this);
                fileView.setOnClickListener(this);
                break;
        }
        // Both layouts carry a tv_cancel view, so the cancel listener is wired after the switch
        // for either type.
        cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        this.setContentView(dialogView);
        // The window attributes are written back with setAttributes at the end, so the full width
        // and wrapped height take effect.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DialogAnimation);
        dialogWindow.setAttributes(layoutParams);
    }

    public String getResult() {
        return result;
    }

    @Override
    public void onClick(View v) {
        // Each branch closes through cancel rather than dismiss, so a cancel listener set by the
        // caller runs for selections as well as for the cancel option.
        switch (v.getId()) {
            case R.id.tv_boy:
                result = boyView.getText().toString();
                this.cancel();
                break;
            case R.id.tv_gril:
                result = girlView.getText().toString();
                this.cancel();
                break;
            // Camera and file choices leave result unchanged; the dialog only starts the picker
            // and closes.
            case R.id.tv_camera:
                imagePicker.openCamera(activity);
                this.cancel();
                break;
            case R.id.tv_file:
                imagePicker.openFilePicker(activity);
                this.cancel();
                break;
            case R.id.tv_cancel:
                this.cancel();
                break;
        }
    }
}
