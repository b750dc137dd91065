/*
 * Fills in and submits the form that reports a new car park, and checks what reaches the server's
 * placeReports table and what the form refuses. Before each test, a step marks the app started,
 * logs the user in, grants camera and storage permissions, and opens NewAddParkActivity with
 * IntentFlag 1. Helpers type into fields, pick from the type and opening-time dialogs, and commit
 * expecting a toast; pickImages runs the image selector round trip. Screens started for a result
 * are built by hand, and their result intents are fed back to the form with receiveResult. Each
 * step therefore needs the previous screen to have finished.
 */
package com.dratavik.parkingwe.report;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.AMapPositionActivity;
import com.dratavik.parkingwe.activity.NewAddParkActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.logic.imagespickers.ImageSelectorActivity;
import com.dratavik.parkingwe.logic.imagespickers.MultiImgShowActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewAddParkTest extends AppTestBase {

    /**
     * Holds the device images that ReportTestSupport.deviceImages writes for a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rebuilt before each test, so no field or picked image carries over from another test.
     */
    private NewAddParkActivity form;

    @Before
    public void openForm() {
        ReportTestSupport.appStarted();
        ReportTestSupport.logIn();
        // Grants these permissions up front, so the camera button and the selector run with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        form = Robolectric.buildActivity(NewAddParkActivity.class,
                new Intent().putExtra("IntentFlag", 1)).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * The toast names the first field the form still finds missing.
     */
    private void commitExpecting(String toast) {
        form.findViewById(R.id.add_park_commit_button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The type field opens a list dialog; clicking an item by its position picks that type.
     */
    private void chooseType(int index) {
        form.findViewById(R.id.add_park_type_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        list.performItemClick(null, index, index);
    }

    /**
     * Confirming the time dialog without changes yields the whole day, which the tests see as
     * "00:00-24:00".
     */
    private void chooseWholeDay() {
        form.findViewById(R.id.add_park_open_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** Picks the cells of the device's images through the selector the camera button opens. */
    private ImageSelectorActivity pickImages(int... cells) throws Exception {
        // With four device images, cells 1 to 4 show images, while cell 0 opens the camera, as the
        // camera test shows.
        ReportTestSupport.deviceImages(folder.getRoot(), 4);
        form.findViewById(R.id.add_park_camera_image).performClick();
        // The camera button starts the selector for a result; the request is kept so that its
        // result can be delivered back.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        ImageSelectorActivity selector = ReportTestSupport.openSelector(form, request).get();
        ReportTestSupport.tapCells(selector, cells);
        // finishSelection hands the selector's result to the form.
        ReportTestSupport.finishSelection(form, request, selector);
        return selector;
    }

    @Test
    public void newParkWithPointAndPhotosIsReported() throws Exception {
        // Turns the GPS switch pref on before the map picker opens.
        PrefsUtils.putDefault("gps_switch_state", true);
        type(R.id.add_park_name_edit, "景山后街停车场");

        // The point comes from the map picker, reverse geocoded.
        form.findViewById(R.id.add_park_location_image).performClick();
        ShadowActivity.IntentForResult mapRequest = shadowOf(form).getNextStartedActivityForResult();
        AMapPositionActivity map = Robolectric.buildActivity(AMapPositionActivity.class, mapRequest.intent).setup().get();
        // Idling the main looper lets the reverse geocoding put the address into the tip text.
        shadowOf(Looper.getMainLooper()).idle();
        String address = ((TextView) map.findViewById(R.id.tip_text)).getText().toString();
        assertFalse(address.isEmpty());
        tap(map.findViewById(R.id.sure_text));
        // Confirming returns result code 1, which is passed on to the form unchanged.
        assertEquals(1, shadowOf(map).getResultCode());
        shadowOf(form).receiveResult(mapRequest.intent, 1, shadowOf(map).getResultIntent());
        assertEquals(address, text(R.id.add_park_addr_text));

        // Index 3 shows as 商业 and is sent as placeClass "4", one more than its list index.
        chooseType(3);
        assertEquals("商业", text(R.id.add_park_type_edit));
        chooseWholeDay();
        assertEquals("00:00-24:00", text(R.id.add_park_open_time));
        ((CheckBox) form.findViewById(R.id.etc_box)).setChecked(true);
        type(R.id.add_park_free_time, "30");
        type(R.id.add_park_capped_price, "50");
        type(R.id.add_park_num_edit, "80");
        type(R.id.add_park_price_edit, "6");
        type(R.id.add_park_desc_edit, "每小时6元，50元封顶");
        // Cells 1 and 3 become the two pictures sent.
        pickImages(1, 3);

        form.findViewById(R.id.add_park_commit_button).performClick();
        waitForHttp();

        assertEquals("提交成功，待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The one stored report is built from the form: userId 1001, the geocoded address,
        // latitude 39.9087 from the picked point, and a payment list made of the two methods
        // checked from the start plus ETC.
        assertEquals(1, server().state().table("placeReports").size());
        JsonObject report = server().state().table("placeReports").get(0).getAsJsonObject();
        assertEquals(1001, report.get("userId").getAsInt());
        assertEquals("景山后街停车场", report.get("parkName").getAsString());
        assertEquals(address, report.get("address").getAsString());
        assertEquals("北京市", report.get("cityName").getAsString());
        assertEquals(39.9087, report.get("lat").getAsDouble(), 1e-6);
        assertEquals("4", report.get("placeClass").getAsString());
        assertEquals("00:00-24:00", report.get("openingTimes").getAsString());
        assertEquals("微信,支付宝,ETC", report.get("payment").getAsString());
        assertEquals(2, report.getAsJsonArray("pictures").size());
    }

    @Test
    public void incompleteFormIsRefusedFieldByField() throws Exception {
        // Each commit stops at the first missing field, in this order: name, position, type,
        // opening time, payment, free time, description, images.
        commitExpecting("请输入停车场名称");
        type(R.id.add_park_name_edit, "景山后街停车场");
        commitExpecting("请选择停车场位置");
        // Typing the address text is enough to pass the position check; no map point is picked.
        type(R.id.add_park_addr_text, "北京市东城区景山后街");
        commitExpecting("请选择停车场类型");
        chooseType(0);
        commitExpecting("请选择开放时间");
        chooseWholeDay();
        ((CheckBox) form.findViewById(R.id.wx_box)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.zfb_box)).setChecked(false);
        // Unchecking the two methods checked from the start leaves no payment method, so cash is
        // then checked to pass.
        commitExpecting("最少选择一种支付方式");
        ((CheckBox) form.findViewById(R.id.xj_box)).setChecked(true);
        // The other numbers are typed right after the free time, so no toast is checked for them.
        commitExpecting("请输入免费时长(分钟)");
        type(R.id.add_park_free_time, "15");
        type(R.id.add_park_capped_price, "40");
        type(R.id.add_park_num_edit, "20");
        type(R.id.add_park_price_edit, "5");
        type(R.id.add_park_desc_edit, "每小时5");
        // "每小时5" has four characters, one short of the five required; adding 元 makes five.
        commitExpecting("收费描述不得少于5个字");
        type(R.id.add_park_desc_edit, "每小时5元");
        // The images check comes last, and no image was picked.
        commitExpecting("最少应添加一张图片");
        // Waiting confirms that nothing was stored and the form is still open.
        waitForHttp();
        assertEquals(0, server().state().table("placeReports").size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void pickerKeepsToThreeImagesAndPreviewsThem() throws Exception {
        ReportTestSupport.deviceImages(folder.getRoot(), 4);
        form.findViewById(R.id.add_park_camera_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        ImageSelectorActivity selector = ReportTestSupport.openSelector(form, request).get();
        // Cells 1, 2 and 3 are tapped once and cell 2 twice more: the second tap unselects cell 2
        // and the third selects it again, which leaves three picked.
        ReportTestSupport.tapCells(selector, 1, 2, 2, 2, 3);
        // The title counts three picked out of the maximum of three.
        assertEquals(getString(R.string.finish) + "(3/3)", ((TextView) selector.findViewById(R.id.title_right)).getText().toString());
        ReportTestSupport.tapCells(selector, 4);
        // A fourth image is refused with a toast.
        assertEquals("最多选择3张图片", ShadowToast.getTextOfLatestToast());
        ReportTestSupport.finishSelection(form, request, selector);

        // Three picked: the add button goes, the form's grid shows them.
        View add = form.findViewById(R.id.add_park_camera_image);
        // At three images the add button is hidden.
        assertEquals(View.GONE, add.getVisibility());
        GridView grid = (GridView) ((FrameLayout) form.findViewById(R.id.add_park_camera_layout)).getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        List<String> device = ReportTestSupport.MediaProvider.paths;
        // Cell n shows device image n - 1, so cell 2 holds device image 1 and sits second in the
        // grid.
        assertEquals(device.get(1), grid.getAdapter().getItem(1));

        // The cell comes straight from the adapter; its image and delete buttons act on position
        // 1.
        View cell = grid.getAdapter().getView(1, null, grid);
        cell.findViewById(R.id.image_grid_item_image).performClick();
        // The preview is started on the application, so the intent is read from there and not from
        // the form.
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiImgShowActivity.class.getName(), preview.getComponent().getClassName());
        Activity show = Robolectric.buildActivity(MultiImgShowActivity.class, preview).setup().get();
        // Opened at position 1, the preview shows it as 2 of 3.
        assertEquals("2/3", ((TextView) show.findViewById(R.id.title_text)).getText().toString());

        cell.findViewById(R.id.image_grid_item_delete).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        // Below three images, the add button shows again.
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void photoTakenWithTheCameraReturnsToTheForm() throws Exception {
        // One device image is made; tapping cell 0 opens the camera instead of picking an image.
        ReportTestSupport.deviceImages(folder.getRoot(), 1);
        form.findViewById(R.id.add_park_camera_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        ImageSelectorActivity selector = ReportTestSupport.openSelector(form, request).get();
        ReportTestSupport.tapCells(selector, 0);
        ShadowActivity.IntentForResult camera = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The camera app writes the photo where it was asked to.
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = newestFile(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"),
                new File(selector.getCacheDir(), "DCIM/Camera"));
        try (OutputStream out = new FileOutputStream(shot)) {
            // Writing five bytes lets the test recognise this file later by its length.
            out.write("photo".getBytes(StandardCharsets.UTF_8));
        }
        // The result is RESULT_OK with no data, so the selector uses the file it named itself.
        shadowOf(selector).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The selector finishes at once, with the new photo as its only pick.
        assertTrue(selector.isFinishing());
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        List<String> picked = shadowOf(selector).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(1, picked.size());
        // A length of 5 shows that the returned path is the file written above.
        assertEquals(5, new File(picked.get(0)).length());
        GridView grid = (GridView) ((FrameLayout) form.findViewById(R.id.add_park_camera_layout)).getChildAt(0);
        assertEquals(picked.get(0), grid.getAdapter().getItem(0));
    }

    /** The file the picker made for the photo, under the save path or the cache when storage is absent. */
    private static File newestFile(File... dirs) {
        File newest = null;
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            // listFiles returns null for a directory that does not exist, which ends the loop for
            // that directory.
            for (int i = 0; files != null && i < files.length; i++) {
                // The comparison uses >=, so among files with equal times the one found last wins.
                if (newest == null || files[i].lastModified() >= newest.lastModified()) {
                    newest = files[i];
                }
            }
        }
        // Fails the test when neither directory holds a file.
        assertNotNull("no photo file", newest);
        return newest;
    }

    /**
     * Reads strings through the application, since the test class has no context of its own.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
