/*
 * Robolectric tests that drive the shared-parking-space screens against the fake server behind
 * `server()`, reading and changing its tables (`sharedSpaces`, `sharedFavorites`, `uploads`)
 * directly. Every test starts logged in through `logIn`. It then seeds or edits rows, builds an
 * activity through its full lifecycle and calls `waitForHttp` after each action that sends a
 * request. Only after that wait does it check views, toasts, started intents and server rows.
 * `mySpace` clones seed row 702 into spaces owned by user 1001. `pickPhoto` plays the
 * image-selector round trip that every successful publish or edit here needs.
 */
package com.dratavik.parkingwe.share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.NewAddParkActivity;
import com.dratavik.parkingwe.activity.ShareParkDetailActivity;
import com.dratavik.parkingwe.activity.ShareParkEditActivity;
import com.dratavik.parkingwe.activity.ShareParkListActivity;
import com.dratavik.parkingwe.activity.ShareParkMyCollectActivity;
import com.dratavik.parkingwe.activity.ShareParkMyShareActivity;
import com.dratavik.parkingwe.activity.ShareParkPromiseActivity;
import com.dratavik.parkingwe.activity.ShareParkPublishActivity;
import com.dratavik.parkingwe.activity.ShareParkPublishSearchActivity;
import com.dratavik.parkingwe.activity.ShareParkSearchActivity;
import com.dratavik.parkingwe.activity.ShareParkSuccessActivity;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.logic.imagespickers.ImageSelectorActivity;
import com.dratavik.parkingwe.points.PointsTestSupport;
import com.dratavik.parkingwe.server.ServerState;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import static com.dratavik.parkingwe.points.PointsTestSupport.open;
import static com.dratavik.parkingwe.points.PointsTestSupport.row;
import static com.dratavik.parkingwe.points.PointsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * `server()`, `waitForHttp`, `tap` and `HTTP_TIMEOUT_MS` are not declared in this class, so they
 * come from `AppTestBase`.
 */
public class ShareJobsTest extends AppTestBase {

    /**
     * Runs before each test, so each screen opens as the logged-in demo user.
     * `detailsAndFavouriteOnOff` later switches `isLogin` off on its own.
     */
    @Before
    public void logIn() {
        PointsTestSupport.logIn();
    }

    /**
     * The returned rows are live. A property changed on them is what the app sees on its next
     * request, which is how tests make a space newer, withdrawn or photo-bearing.
     */
    private ServerState state() {
        return server().state();
    }

    /**
     * Answers the `sharedSpaces` row whose `sharedId` matches, or null when there is none, as
     * `myFavouritesRemove` relies on for `sharedFavorites`.
     */
    private JsonObject space(String id) {
        return state().find("sharedSpaces", "sharedId", id);
    }

    /** A shown space of the demo user (without photos) at the park. */
    private void mySpace(int id, int park) {
        // Deep-copies row 702 so the seed row keeps its own id and owner. The copy takes on its
        // price (200) and its other fields, which the edit tests read back.
        JsonObject mine = space("702").deepCopy();
        mine.addProperty("sharedId", id);
        mine.addProperty("userId", 1001);
        mine.addProperty("placeInfoSeq", park);
        mine.addProperty("createTime", "1710000000000");
        // A fixed, old `updateTime` that `myShareRefreshWithdrawAndEdit` checks has grown after a
        // refresh.
        mine.addProperty("updateTime", "1700000000000");
        state().table("sharedSpaces").add(mine);
    }

    private ShareParkListActivity list() {
        // `setup()` runs create, start and resume, so the list's first request is already sent.
        // The following `waitForHttp` lets it finish before rows are read.
        ShareParkListActivity list = Robolectric.buildActivity(ShareParkListActivity.class).setup().get();
        waitForHttp();
        return list;
    }

    @Test
    public void browseNearbyPagedAndRefreshedOnBroadcast() {
        for (int i = 0; i < 10; i++) {
            mySpace(710 + i, 101);
        }
        ShareParkListActivity list = list();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.share_park_list_recycler);
        // Ten seeded rows for park 101 plus one more adapter item. After paging, the list grows to
        // 12 rows plus that item.
        assertEquals(10 + 1, rows.getAdapter().getItemCount());
        assertEquals("前门立体停车楼", text(row(rows, 0), R.id.share_park_list_name));
        assertEquals("￥200/月", text(row(rows, 0), R.id.share_park_list_price));

        // Scrolling to the end is what asks for the next page. The wait then lets that second
        // request land.
        PointsTestSupport.scrollToEnd(rows);
        waitForHttp();
        assertEquals(12 + 1, rows.getAdapter().getItemCount());

        // Setting 701's `updateTime` to now and sending the `share_list_refresh` broadcast makes
        // the list reload. The reloaded list then shows 701 in the first row.
        space("701").addProperty("updateTime", String.valueOf(System.currentTimeMillis()));
        list.sendBroadcast(new Intent("share_list_refresh"));
        waitForHttp();
        assertEquals("东华门停车场", text(row(rows, 0), R.id.share_park_list_name));

        row(rows, 0).performClick();
        // The row click passes the id to the detail screen as a String extra named `SharedId`.
        assertEquals("701", shadowOf(list).getNextStartedActivity().getStringExtra("SharedId"));
    }

    @Test
    public void searchByParkName() {
        ShareParkListActivity list = list();
        tap(list.findViewById(R.id.share_park_list_search));
        ShareParkSearchActivity search = open(list, ShareParkSearchActivity.class);
        EditText input = (EditText) search.findViewById(R.id.share_park_list_edit);
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.share_park_list_recycler);

        // Typing alone starts the search, with no submit tap. Each `setText` is followed by a wait
        // for its request.
        input.setText("东华");
        waitForHttp();
        assertEquals("搜索到1条\"东华\"相关车位", text(search.getWindow().getDecorView(), R.id.share_park_search_count));
        assertEquals("东华门停车场", text(row(rows, 0), R.id.share_park_list_name));

        input.setText("南池子");
        waitForHttp();
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_msg).getVisibility());
        assertEquals("没有搜索到\"南池子\"相关车位", text(search.getWindow().getDecorView(), R.id.no_text));

        // The delete button clears the query. The list reloads to a single adapter item and the
        // result count is hidden.
        tap(search.findViewById(R.id.share_park_list_delete));
        waitForHttp();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.share_park_search_count).getVisibility());
    }

    @Test
    public void detailsAndFavouriteOnOff() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareParkDetailActivity.class).putExtra("SharedId", "701");
        ShareParkDetailActivity detail = Robolectric.buildActivity(ShareParkDetailActivity.class, intent).setup().get();
        waitForHttp();
        View root = detail.getWindow().getDecorView();
        assertEquals("东华门停车场", text(root, R.id.share_park_detail_name));
        assertEquals("￥300/月", text(root, R.id.share_park_detail_price));
        assertEquals("全部日期", text(root, R.id.share_park_detail_date));
        assertEquals("1张", text(root, R.id.share_park_detail_photo_count));
        // The detail request itself leaves `browseNum` at 13 on the server.
        assertEquals(13, space("701").get("browseNum").getAsInt());
        CheckBox favourite = (CheckBox) detail.findViewById(R.id.share_park_detail_collect);
        // The box starts checked because the seed data already holds a favourite for 701.
        assertTrue(favourite.isChecked());

        // Each tap sends one request. Off removes the favourite row and on adds it back with
        // `sharedId` 701.
        tap(favourite);
        waitForHttp();
        assertEquals(0, state().table("sharedFavorites").size());
        tap(favourite);
        waitForHttp();
        assertEquals("701", state().table("sharedFavorites").get(0).getAsJsonObject().get("sharedId").getAsString());

        // Once logged out, a tap does not reach the server. The box ends unchecked, the login
        // screen is started, and the favourites table still has its one row.
        PrefsUtils.putDefault("isLogin", false);
        tap(favourite);
        assertFalse(favourite.isChecked());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, state().table("sharedFavorites").size());
    }

    /** Picks one photo in the image selector the form opened and hands it back. */
    private void pickPhoto(Activity form) throws IOException {
        // The camera and storage permissions are granted first, so the camera button goes straight
        // to the selector instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.publish_park_add_camera).performClick();
        // Robolectric only records the started intent, so the selector is built from that intent
        // by hand.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, request.intent).setup().get();
        File photo = new File(form.getCacheDir(), "space.png");
        // A 40×30 PNG is written to the form's cache dir as the picked photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        selector.onImageAdded(photo.getAbsolutePath());
        // `title_right` confirms the choice, and the selector's result intent is delivered to the
        // form with `RESULT_OK`.
        selector.findViewById(R.id.title_right).performClick();
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
    }

    @Test
    public void publishSpaceWithPlaceHoursAndPhoto() throws IOException {
        ShareParkListActivity list = list();
        tap(list.findViewById(R.id.share_park_list_publish));
        ShareParkPromiseActivity promise = open(list, ShareParkPromiseActivity.class);
        View publishButton = promise.findViewById(R.id.share_park_publish);
        // Publish stays disabled until the promise box is ticked.
        assertFalse(publishButton.isEnabled());
        ((CheckBox) promise.findViewById(R.id.share_park_checkbox)).setChecked(true);
        tap(publishButton);
        ShareParkPublishActivity form = open(promise, ShareParkPublishActivity.class);

        // An empty form is refused with a toast before any request is sent.
        tap(form.findViewById(R.id.publish_park_button));
        assertEquals("请选择停车场", ShadowToast.getTextOfLatestToast());

        tap(form.findViewById(R.id.publish_park_name));
        ShadowActivity.IntentForResult placeRequest = shadowOf(form).getNextStartedActivityForResult();
        ShareParkPublishSearchActivity places = Robolectric.buildActivity(ShareParkPublishSearchActivity.class,
                placeRequest.intent).setup().get();
        waitForHttp();
        EditText placeName = (EditText) places.findViewById(R.id.publish_search_edit);
        // A name with no match yields a single row offering to add the park, and its button starts
        // `NewAddParkActivity`.
        placeName.setText("不存在");
        waitForHttp();
        RecyclerView found = (RecyclerView) places.findViewById(R.id.publish_search_recycler);
        assertEquals("搜索不到\"不存在\"停车场", text(row(found, 0), R.id.publish_search_result_info));
        tap(row(found, 0).findViewById(R.id.publish_search_add_park));
        assertEquals(NewAddParkActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
        placeName.setText("前门");
        waitForHttp();
        // The first "前门" match carries `PlaceInfoSeq` "104". Its result is handed back to the form
        // by hand, which then shows the park's name.
        row(found, 0).performClick();
        assertEquals("104", shadowOf(places).getResultIntent().getStringExtra("PlaceInfoSeq"));
        shadowOf(form).receiveResult(placeRequest.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("前门立体停车楼", text(form.getWindow().getDecorView(), R.id.publish_park_name));

        ((EditText) form.findViewById(R.id.publish_park_price)).setText("350");
        ((EditText) form.findViewById(R.id.publish_park_contact)).setText("李女士");
        RadioGroup hours = (RadioGroup) form.findViewById(R.id.publish_park_share_time);
        // Checking the second hours option opens the time-picker dialog.
        hours.check(hours.getChildAt(1).getId());
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker endHour = (NumberPicker) picker.findViewById(R.id.hourPicker2);
        // The picker's change listener is read from its private field and called directly, giving
        // end hour 7 and then 20.
        NumberPicker.OnValueChangeListener scroll = ReflectionHelpers.getField(endHour, "mOnValueChangeListener");
        scroll.onValueChange(endHour, 18, 7);
        picker.findViewById(R.id.tv_confirm).performClick();
        // End 7 is before the start, so confirm only warns and the dialog stays open. End 20 is
        // accepted, giving "08:00~20:00".
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        scroll.onValueChange(endHour, 7, 20);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("08:00~20:00", text(form.getWindow().getDecorView(), R.id.publish_park_time));

        tap(form.findViewById(R.id.publish_park_button));
        assertEquals("最少应添加一张图片", ShadowToast.getTextOfLatestToast());
        // Still three rows, so the photo-less submit never reached the server.
        assertEquals(3, state().table("sharedSpaces").size());

        pickPhoto(form);
        tap(form.findViewById(R.id.publish_park_button));
        waitForHttp();
        // The new space is stored as 704. The saved phone is 13800000000, not the typed contact
        // "李女士". A non-empty upload shows the PNG bytes were sent.
        JsonObject published = space("704");
        assertEquals(104, published.get("placeInfoSeq").getAsInt());
        assertEquals("08:00~20:00", published.get("sharedTimePeriod").getAsString());
        assertEquals("13800000000", published.get("contactPhone").getAsString());
        assertTrue(state().table("uploads").get(0).getAsJsonObject().get("size").getAsInt() > 0);
        assertEquals("704", open(form, ShareParkSuccessActivity.class).getIntent().getStringExtra("SharedId"));
    }

    @Test
    public void myShareRefreshWithdrawAndEdit() throws IOException {
        mySpace(720, 104);
        ShareParkMyShareActivity mine = Robolectric.buildActivity(ShareParkMyShareActivity.class).setup().get();
        waitForHttp();
        RecyclerView rows = (RecyclerView) mine.findViewById(R.id.share_park_my_rv);
        // Two of user 1001's spaces: the seeded 720 first, and a taken-down one second that shows
        // its reason and has no refresh button.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("内容违规被下架。原因：图片与车位不符", text(row(rows, 1), R.id.my_share_text));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.my_share_refresh).getVisibility());

        tap(row(rows, 0).findViewById(R.id.my_share_refresh));
        waitForHttp();
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Long.parseLong(space("720").get("updateTime").getAsString()) > 1700000000000L);

        tap(row(rows, 0).findViewById(R.id.my_share_edit));
        ShareParkEditActivity edit = open(mine, ShareParkEditActivity.class);
        EditText price = (EditText) edit.findViewById(R.id.publish_park_price);
        // The edit form is prefilled from the row, here price 200 copied from 702.
        assertEquals("200", price.getText().toString());
        price.setText("260");
        // The cloned row has no photos, and a submit without one is refused (see
        // `publishSpaceWithPlaceHoursAndPhoto`), so one is added before saving.
        pickPhoto(edit);
        tap(edit.findViewById(R.id.publish_park_button));
        waitForHttp();
        assertEquals(260, space("720").get("price").getAsInt());
        assertEquals("720", open(edit, ShareParkSuccessActivity.class).getIntent().getStringExtra("SharedId"));

        // Withdrawing sets `status` to "2" and drops the row from the list. A second withdrawal
        // empties it and shows `no_msg`.
        tap(row(rows, 0).findViewById(R.id.my_share_delete));
        waitForHttp();
        assertEquals("2", space("720").get("status").getAsString());
        assertEquals(1, rows.getAdapter().getItemCount());

        tap(row(rows, 0).findViewById(R.id.my_share_delete));
        waitForHttp();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.no_msg).getVisibility());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void editingASpaceWithAPhotoKeepsThePhoto() throws Exception {
        mySpace(720, 104);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The PNG bytes are kept on the fake server under the path set as 720's first detail
        // image, so the edit form has a photo to download.
        state().keepFile("/files/share_720_0.png", photo.toByteArray());
        space("720").addProperty("detailImageUrlOne", "/files/share_720_0.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShareParkMyShareActivity mine = Robolectric.buildActivity(ShareParkMyShareActivity.class).setup().get();
        waitForHttp();
        RecyclerView rows = (RecyclerView) mine.findViewById(R.id.share_park_my_rv);
        row(rows, 0).findViewById(R.id.my_share_edit).performClick();
        ShareParkEditActivity edit = open(mine, ShareParkEditActivity.class);

        // The photo comes down on the form's own download task.
        List<?> pictures = ReflectionHelpers.getField(edit, "picturePaths");
        long end = System.currentTimeMillis() + HTTP_TIMEOUT_MS;
        while (pictures.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, pictures.size());
        edit.findViewById(R.id.publish_park_button).performClick();
        waitForHttp();
        // Saving keeps a `share_720_` image path, with exactly one upload: the downloaded photo
        // sent again.
        assertTrue(space("720").get("detailImageUrlOne").getAsString().startsWith("/files/share_720_"));
        assertEquals(1, state().table("uploads").size());
    }

    @Test
    public void anAllDaySpaceIsEditedToAPeriodOfHours() {
        mySpace(720, 104);
        // The space starts as "全天", the all-day value.
        space("720").addProperty("sharedTimePeriod", "全天");
        ShareParkMyShareActivity mine = Robolectric.buildActivity(ShareParkMyShareActivity.class).setup().get();
        waitForHttp();
        row((RecyclerView) mine.findViewById(R.id.share_park_my_rv), 0).findViewById(R.id.my_share_edit).performClick();
        ShareParkEditActivity edit = open(mine, ShareParkEditActivity.class);

        RadioGroup hours = (RadioGroup) edit.findViewById(R.id.publish_park_share_time);
        hours.check(hours.getChildAt(1).getId());
        // Confirming the picker without scrolling takes its defaults, 08:00 to 18:00.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("08:00~18:00", text(edit.getWindow().getDecorView(), R.id.publish_park_time));
    }

    @Test
    public void myFavouritesRemove() {
        ShareParkMyCollectActivity favourites = Robolectric.buildActivity(ShareParkMyCollectActivity.class).setup().get();
        waitForHttp();
        RecyclerView rows = (RecyclerView) favourites.findViewById(R.id.share_park_my_rv);
        assertEquals("东华门停车场", text(row(rows, 0), R.id.my_collect_name));

        // Cancelling the only favourite deletes its server row and leaves the empty-state text in
        // place of rows.
        tap(row(rows, 0).findViewById(R.id.my_collect_cancel));
        waitForHttp();
        assertEquals(0, state().table("sharedFavorites").size());
        assertEquals("空空如也，没有收藏共享车位", text(favourites.getWindow().getDecorView(), R.id.no_text));
        assertEquals(0, rows.getAdapter().getItemCount());
        assertNull(state().find("sharedFavorites", "sharedId", "701"));
    }

    @Test
    public void editingASpaceWhosePhotoIsGoneStillOpensTheForm() throws Exception {
        mySpace(720, 104);
        // The image path points where the fake server holds no file, so the form's download fails.
        space("720").addProperty("detailImageUrlOne", "/gone/share_720_0.png");
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The completed-task count of the shared `AsyncTask` pool is read before the form opens.
        // Once it grows, the download task has ended.
        long done = tasks.getCompletedTaskCount();
        ShareParkMyShareActivity mine = Robolectric.buildActivity(ShareParkMyShareActivity.class).setup().get();
        waitForHttp();
        RecyclerView rows = (RecyclerView) mine.findViewById(R.id.share_park_my_rv);
        row(rows, 0).findViewById(R.id.my_share_edit).performClick();
        ShareParkEditActivity edit = open(mine, ShareParkEditActivity.class);

        long end = System.currentTimeMillis() + HTTP_TIMEOUT_MS;
        while (tasks.getCompletedTaskCount() == done && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // One main-looper idle delivers whatever that task posted. The form is still filled (price
        // 200) but holds no picture.
        ShadowLooper.idleMainLooper();
        assertTrue(((List<?>) ReflectionHelpers.getField(edit, "picturePaths")).isEmpty());
        assertEquals("200", ((EditText) edit.findViewById(R.id.publish_park_price)).getText().toString());
    }

    @Test
    public void withdrawnSpaceDetailsIgnoreTaps() {
        // Status "2" is the withdrawn state set by `myShareRefreshWithdrawAndEdit`. The detail
        // answers with the "does not exist" toast.
        space("701").addProperty("status", "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareParkDetailActivity.class).putExtra("SharedId", "701");
        ShareParkDetailActivity detail = Robolectric.buildActivity(ShareParkDetailActivity.class, intent).setup().get();
        waitForHttp();
        assertEquals("该车位不存在", ShadowToast.getTextOfLatestToast());
        CheckBox favourite = (CheckBox) detail.findViewById(R.id.share_park_detail_collect);
        // Both taps are ignored: the box stays unchecked, no dialog is shown and no screen is
        // started.
        tap(favourite);
        tap(detail.findViewById(R.id.share_park_detail_contact));
        waitForHttp();
        assertFalse(favourite.isChecked());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
