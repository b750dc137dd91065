/*
 * Drives the park-correction flow against the test server. Before each test the list screen is
 * built with the login prefs already set. A test then types a name into the search box, clicks the
 * first bound row, and builds the correction form from the intent the list started. It edits
 * fields or clicks radio buttons on the form and clicks submit. Finally it checks the latest toast
 * or the rows the server stored in placeAmendments. The helpers depend on that order, because
 * openCorrection reads the intent the list started most recently.
 */
package com.dratavik.parkingwe.report;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.NewAddParkActivity;
import com.dratavik.parkingwe.activity.ParkCorrectionActivity;
import com.dratavik.parkingwe.activity.ParkCorrectionListActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParkCorrectionTest extends AppTestBase {

    /**
     * Built anew in openList for each test; every helper reads its views through this field.
     */
    private ParkCorrectionListActivity list;

    @Before
    public void openList() {
        // The start flag and login prefs are written before the activity is built, so the list
        // starts with them in place.
        ReportTestSupport.appStarted();
        ReportTestSupport.logIn();
        list = Robolectric.buildActivity(ParkCorrectionListActivity.class).setup().get();
        // Lets the list's first request answer; that request fills the near-me rows counted in the
        // first test.
        waitForHttp();
    }

    private RecyclerView.Adapter<RecyclerView.ViewHolder> results() {
        // Read fresh from the recycler on each call, so the adapter always reflects the latest
        // search.
        return ((RecyclerView) list.findViewById(R.id.publish_search_recycler)).getAdapter();
    }

    /** The row as the list binds it. */
    private View row(int position) {
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.publish_search_recycler);
        // Creates and binds a new holder outside any layout pass, so the position need not be on
        // screen; each call yields a separate view carrying the listeners that binding set.
        RecyclerView.ViewHolder holder = results().createViewHolder(recycler, results().getItemViewType(position));
        results().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private void search(String name) {
        ((EditText) list.findViewById(R.id.publish_search_edit)).setText(name);
        waitForHttp();
    }

    private ParkCorrectionActivity openCorrection(String name) {
        search(name);
        // Checks that row 0 is the park that was searched for before clicking it, so a wrong first
        // match fails here rather than opening another park's form.
        assertEquals(name, ((TextView) row(0).findViewById(R.id.publish_search_park_name)).getText().toString());
        // Binds position 0 again for the click; this is a new view, not the one checked above.
        row(0).performClick();
        // getNextStartedActivity consumes the intent, so a later call will not return it again.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ParkCorrectionActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the list's intent so the form receives whatever extras the row put on it;
        // waitForHttp lets the form load the park's details.
        ParkCorrectionActivity form = Robolectric.buildActivity(ParkCorrectionActivity.class, intent).setup().get();
        waitForHttp();
        return form;
    }

    private static String text(ParkCorrectionActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Checks the toast right after the click without waiting for HTTP, so it only suits refusals
     * the form shows before sending anything.
     */
    private static void submitExpecting(ParkCorrectionActivity form, String toast) {
        form.findViewById(R.id.park_correction_button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parkFoundByNameIsCorrected() {
        // Near me: the city's five parks and the footer.
        assertEquals(6, results().getItemCount());

        ParkCorrectionActivity form = openCorrection("东华门停车场");
        assertEquals("东华门停车场", text(form, R.id.park_correction_name_edit));
        assertEquals("住宅", text(form, R.id.park_correction_type_edit));
        assertEquals("120", text(form, R.id.park_correction_num_edit));
        assertEquals("10", text(form, R.id.park_correction_price_edit));
        assertEquals("00:00-24:00", text(form, R.id.add_park_open_time));

        ((EditText) form.findViewById(R.id.park_correction_price_edit)).setText("12");
        // Only the price was edited; the other prefilled fields are submitted as loaded.
        form.findViewById(R.id.park_correction_button).performClick();
        waitForHttp();

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals(1, server().state().table("placeAmendments").size());
        JsonObject amendment = server().state().table("placeAmendments").get(0).getAsJsonObject();
        // No radio button was clicked, so the default report is expected as problemType 2. The
        // user id 1001 matches the userID pref written by logIn.
        assertEquals(2, amendment.get("problemType").getAsInt());
        assertEquals(101, amendment.get("parkId").getAsInt());
        assertEquals(1001, amendment.get("userId").getAsInt());
        assertEquals("12", amendment.get("price").getAsString());
        // placeClass is sent as the code "1" even though the type field showed a name, and the
        // charge text comes from the loaded park because the test never edits it.
        assertEquals("1", amendment.get("placeClass").getAsString());
        assertEquals("首小时10元，之后每小时5元", amendment.get("charge").getAsString());
    }

    @Test
    public void theParksPhotoIsLoadedAndSentWithAPictureCorrection() throws InterruptedException {
        // Storage permissions are granted before the form opens; the form is then expected to put
        // the park's photo into its imagePaths list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ParkCorrectionActivity form = openCorrection("东华门停车场");
        // Keeps the list reference read by reflection, so the loop below sees entries added to
        // this same list without reading the field again.
        List<?> pictures = ReflectionHelpers.getField(form, "imagePaths");
        // Polls for up to HTTP_TIMEOUT_MS, sleeping 20 ms and draining the main looper on each
        // pass, because the photo is loaded asynchronously. For example, a load that lands after
        // 60 ms takes about three passes.
        long end = System.currentTimeMillis() + HTTP_TIMEOUT_MS;
        while (pictures.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, pictures.size());

        // radiobutton2 switches the report to a picture correction, which is sent as problemType 4
        // with the one loaded picture.
        form.findViewById(R.id.park_correction_radiobutton2).performClick();
        form.findViewById(R.id.park_correction_button).performClick();
        waitForHttp();
        JsonObject amendment = server().state().table("placeAmendments").get(0).getAsJsonObject();
        assertEquals(4, amendment.get("problemType").getAsInt());
        assertEquals(1, amendment.getAsJsonArray("pictures").size());
    }

    @Test
    public void unknownNameOffersANewParkAndIncompleteReportsAreRefused() {
        search("不存在的停车场");
        // With no match, only the footer row is left. Its text echoes the query, and its add
        // button opens the new-park screen without the IntentFlag extra that the hub passes.
        assertEquals(1, results().getItemCount());
        View footer = row(0);
        assertEquals("搜索不到\"不存在的停车场\"停车场",
                ((TextView) footer.findViewById(R.id.publish_search_result_info)).getText().toString());
        footer.findViewById(R.id.publish_search_add_park).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(NewAddParkActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("IntentFlag"));

        // The refusals are checked in turn on the same form, and the check that fails changes with
        // the radio button clicked. None of them sends a request, as the empty table at the end
        // shows.
        ParkCorrectionActivity form = openCorrection("西长安街路侧停车");
        // radiobutton4 shows the not-exist layout and hides the info-error layout. Its 4-character
        // reason is under the 10-character minimum.
        form.findViewById(R.id.park_correction_radiobutton4).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.park_no_exist_layout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.park_info_error_layout).getVisibility());
        ((EditText) form.findViewById(R.id.park_correction_exist_edit)).setText("已经拆除");
        submitExpecting(form, "车场描述不得少于10个字");
        // radiobutton3 is refused because no new address was picked, and radiobutton2 because
        // imagePaths is empty; no storage permission was granted in this test.
        form.findViewById(R.id.park_correction_radiobutton3).performClick();
        submitExpecting(form, "请重新选择停车场地址");
        form.findViewById(R.id.park_correction_radiobutton2).performClick();
        submitExpecting(form, "最少应添加一张图片");
        // radiobutton1 checks the charge description first: 每小时 has 3 characters, under the
        // minimum of 5. After that, clearing the price triggers the missing-price refusal.
        form.findViewById(R.id.park_correction_radiobutton1).performClick();
        ((EditText) form.findViewById(R.id.park_correction_desc_edit)).setText("每小时");
        submitExpecting(form, "收费描述不得少于5个字");
        ((EditText) form.findViewById(R.id.park_correction_price_edit)).setText("");
        submitExpecting(form, "请输入收费价格(元)");
        // Lets any request still running finish before checking that nothing was stored.
        waitForHttp();
        assertEquals(0, server().state().table("placeAmendments").size());
    }

    @Test
    public void aFractionalPriceIsShownAndResentAsStored() {
        // Stores the price 12.5 as a JSON number on park 101 before the form loads. The test then
        // checks that the value is both shown and sent back exactly as 12.5.
        server().state().find("parks", "parkId", "101").addProperty("price", 12.5);
        ParkCorrectionActivity form = openCorrection("东华门停车场");
        assertEquals("12.5", text(form, R.id.park_correction_price_edit));

        form.findViewById(R.id.park_correction_button).performClick();
        waitForHttp();
        JsonObject amendment = server().state().table("placeAmendments").get(0).getAsJsonObject();
        assertEquals("12.5", amendment.get("price").getAsString());
    }
}
