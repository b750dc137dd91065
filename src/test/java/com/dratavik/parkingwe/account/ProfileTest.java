/*
 * Tests UserInfoActivity and UserInfoNickActivity against the test server: each test logs in the
 * demo user, keeps that user's server row as a live JsonObject and opens the profile screen, then
 * edits a field and checks both the row the server changed and what the screens show. Results
 * between the two screens and from the picker and camera are delivered by hand with receiveResult,
 * since Robolectric does not run the activities that are started.
 */
package com.dratavik.parkingwe.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.UserInfoActivity;
import com.dratavik.parkingwe.activity.UserInfoNickActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    private UserInfoActivity info;
    private JsonObject user;

    @Before
    public void open() {
        AccountTestSupport.logIn();
        // The same object the server updates, so later reads see its changes.
        user = server().state().find("users", "appuserInfoId", AccountTestSupport.USER_ID);
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Waits for the profile's first load before any test reads the screen.
        waitForHttp();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private UserInfoNickActivity openNick() {
        info.findViewById(R.id.user_info_name_rl).performClick();
        // The name row starts the nickname screen for a result; that intent is reused to build the
        // screen.
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UserInfoNickActivity.class, intent).setup().get();
    }

    @Test
    public void editsNickname() {
        // 13800000000 is shown with its middle four digits masked.
        assertEquals("138****0000", text(info, R.id.user_info_phone));
        assertEquals(user.get("appuserInfoName").getAsString(), text(info, R.id.user_info_name));

        UserInfoNickActivity nick = openNick();
        EditText edit = nick.findViewById(R.id.user_nick_name);
        assertEquals(user.get("appuserInfoName").getAsString(), edit.getText().toString());
        edit.setText("停车达人");
        nick.findViewById(R.id.nick_name_commit).performClick();
        waitForHttp();

        assertEquals("停车达人", user.get("appuserInfoName").getAsString());
        assertTrue(nick.isFinishing());
        // The nickname screen finishes with result code 1001 and the new name in its result
        // intent.
        assertEquals(1001, shadowOf(nick).getResultCode());
        // Passing that result back makes the profile show the saved name.
        shadowOf(info).receiveResult(new Intent(info, UserInfoNickActivity.class), 1001, shadowOf(nick).getResultIntent());
        assertEquals("停车达人", text(info, R.id.user_info_name));
    }

    @Test
    public void emptyNicknameIsRefused() {
        UserInfoNickActivity nick = openNick();
        ((EditText) nick.findViewById(R.id.user_nick_name)).setText("");
        nick.findViewById(R.id.nick_name_commit).performClick();
        waitForHttp();

        // An empty name shows a save failure and leaves the screen open.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        // The server row keeps its starting name.
        assertEquals("演示用户", user.get("appuserInfoName").getAsString());
    }

    /**
     * Native graphics, so the PNG and JPEG files are encoded and decoded with real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesSexAndAvatar() throws Exception {
        info.findViewById(R.id.user_info_sex_rl).performClick();
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        // Choosing female shows 女 on the profile and stores sex "0" on the server.
        sexDialog.findViewById(R.id.tv_gril).performClick();
        waitForHttp();
        assertEquals("女", text(info, R.id.user_info_sex));
        assertEquals("0", user.get("appuserInfoSex").getAsString());

        // Camera permission is granted before the avatar dialog opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.user_info_icon_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_file).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 40 by 30 all-blue PNG in the cache dir is returned as the picked picture by its file
        // URI.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForHttp();

        // The upload is stored under a /files/avatar_1001 path and adds one uploads row.
        assertTrue(user.get("appuserInfoPicture").getAsString().startsWith("/files/avatar_1001"));
        assertEquals(1, server().state().table("uploads").size());

        // Opened again, the screen shows the picture the server kept.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitForHttp();
        // The reopened screen loads the kept picture; (20, 15) is its centre, so the blue fill
        // must survive the round trip.
        Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.user_info_icon)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(20, 15));
        // The upload leaves the sex and name set earlier unchanged.
        assertEquals("0", user.get("appuserInfoSex").getAsString());
        assertEquals("演示用户", user.get("appuserInfoName").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takesAPhotoForTheAvatar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.user_info_icon_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        // Taking a photo starts the camera for a result, handing it an output address.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.dratavik.parkingwe.fileprovider/", output.toString().substring(0, 46));
        // Write permission on that address is granted to the camera.
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // The camera app writes the picture through the address it was handed.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (OutputStream out = info.getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data: the picture is read from the output address written above.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        waitForHttp();

        assertTrue(user.get("appuserInfoPicture").getAsString().startsWith("/files/avatar_1001"));
        // The photo is uploaded once, just like a picked picture.
        assertEquals(1, server().state().table("uploads").size());
    }
}
