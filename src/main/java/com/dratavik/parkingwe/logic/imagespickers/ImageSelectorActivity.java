/*
 * Screen that lets the user pick images. It hosts an image grid fragment, which reports picks,
 * removals and camera captures through the Callback methods; the activity keeps the selected paths
 * and a finish button that shows the count, and ends by returning the paths. Single picks and
 * captures either return at once or go first through the system crop screen, whose result comes
 * back in onActivityResult. The options come from ImagePicker.getConfig() in onCreate, and every
 * handler uses them afterwards.
 */
package com.dratavik.parkingwe.logic.imagespickers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.StatusBarHelper;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends FragmentActivity implements ImageGridFragment.Callback {
    /**
     * Path of the crop output file. startCrop sets it, and it is read back when the crop result
     * arrives.
     */
    private String cameraImagePath;
    private ImageConfig config;
    private TextView finishButton;
    /**
     * initViews replaces this with the config's own list, so changes made here also show up in
     * that list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private TextView titleView;
    private RelativeLayout titleBar;

    /**
     * The paths go back as the "select_result" extra of the result intent. When a callback adapter
     * is configured, they also go straight to its onResult together with the image loader.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, data);
        if (config.getCallback() != null) {
            config.getCallback().onResult(selectedPaths, config.getImageLoader());
        }
        finish();
    }

    private void startCrop(String path, int aspectX, int aspectY, int outputX, int outputY) {
        File tempFile;
        // The output goes under the external storage root plus the configured save path when
        // external storage is available, and into the app cache directory otherwise.
        if (ImageUtils.isSdcardAvailable()) {
            tempFile = new File(Environment.getExternalStorageDirectory() + config.getSavePath(), ImageUtils.createFileName());
        } else {
            tempFile = new File(this.getCacheDir(), ImageUtils.createFileName());
        }
        cameraImagePath = tempFile.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);// 输出的宽度
        intent.putExtra("outputY", outputY);
        // With return-data off, the cropped image is written to the EXTRA_OUTPUT file rather than
        // carried in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // Request code 1003 is the value onActivityResult checks to recognise the crop result.
        startActivityForResult(intent, 1003);
    }

    private void initViews() {
        titleView.setTextColor(config.getTitleTextColor());
        titleBar.setBackgroundColor(config.getTitleBarColor());
        selectedPaths = config.getSelectedPaths();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // With 2 of a maximum 9 selected, the button shows the finish text followed by "(2/9)".
        // With none selected it shows the plain text and is disabled.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            finishButton.setText(getResources().getString(R.string.finish) + "(" + selectedPaths.size() + "/" + config.getMaxCount() + ")");
            finishButton.setEnabled(true);
        } else {
            finishButton.setText(getResources().getString(R.string.finish));
            finishButton.setEnabled(false);
        }
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths == null || selectedPaths.size() <= 0) {
                    return;
                }
                returnResult();
            }
        });
    }

    @Override
    public void showTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onImageSelected(String path) {
        // A single pick either goes to cropping or is added and returned at once.
        if (config.isCrop()) {
            startCrop(path, config.getAspectX(), config.getAspectY(), config.getOutputX(), config.getOutputY());
        } else {
            selectedPaths.add(path);
            returnResult();
        }
    }

    @Override
    public void onImageDeselected(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            finishButton.setText(getResources().getString(R.string.finish) + "(" + selectedPaths.size() + "/" + config.getMaxCount() + ")");
        } else {
            finishButton.setText(getResources().getString(R.string.finish) + "(" + selectedPaths.size() + "/" + config.getMaxCount() + ")");
        }
        // Once the list is empty, the count is dropped from the label and the button is disabled.
        if (selectedPaths.size() == 0) {
            finishButton.setText(getResources().getString(R.string.finish));
            finishButton.setEnabled(false);
        }
    }

    @Override
    public void onCameraCaptured(File file) {
        // A null file is ignored.
        if (file != null) {
            if (config.isCrop()) {
                startCrop(file.getAbsolutePath(), config.getAspectX(), config.getAspectY(), config.getOutputX(), config.getOutputY());
            } else {
                selectedPaths.add(file.getAbsolutePath());
                returnResult();
            }
        }
    }

    @Override
    public void onImageAdded(String path) {
        // Duplicates are skipped, so re-adding a path leaves the count unchanged.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        if (selectedPaths.size() > 0) {
            finishButton.setText(getResources().getString(R.string.finish) + "(" + selectedPaths.size() + "/" + config.getMaxCount() + ")");
            if (!finishButton.isEnabled()) {
                finishButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop adds its output path and returns. Cancelled crops and other
        // requests just pass to the superclass.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            selectedPaths.add(cameraImagePath);
            returnResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imageselector_activity);
        config = ImagePicker.getConfig();
        StatusBarHelper.getInstance().setDarkStatusBarIfNoNav(this);
        Fragment fragment = Fragment.instantiate(this, ImageGridFragment.class.getName(), null);
        // The fragment is placed in the image_grid container and reports back through this
        // activity's Callback methods.
        getSupportFragmentManager().beginTransaction().add(R.id.image_grid, fragment).commit();
        finishButton = (TextView) super.findViewById(R.id.title_right);
        titleView = (TextView) super.findViewById(R.id.title_text);
        titleBar = (RelativeLayout) super.findViewById(R.id.imageselector_title_bar_layout);
        // This runs after the three views are looked up, since it styles and wires them.
        initViews();
    }
}
