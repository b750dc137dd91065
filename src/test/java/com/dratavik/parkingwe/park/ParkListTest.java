/*
 * Robolectric tests of the park list reached from the home map and of the charging list, run
 * against a local server whose tables the tests seed and edit. Each test starts from setUp, which
 * clears the map singletons and repeats the splash start-up. Most tests then go through
 * openListFromMap, which opens home, taps its list button and builds the list from the intent home
 * started. Tests that add far parks must do so before the list opens, because the list loads on
 * opening. Search results are fed in with receiveResult, as the search screen would return them.
 */
package com.dratavik.parkingwe.park;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ChargingListActivity;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.activity.ParkDetailActivity;
import com.dratavik.parkingwe.activity.ParkListActivity;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParkListTest extends AppTestBase {

    @Before
    public void setUp() {
        // Clears the static instance fields of MapController and MapManager and resets the app
        // state, so screens left by an earlier test cannot leak into this one.
        ParkTestSupport.appStarted();
    }

    /**
     * Builds the list from the very intent home started, so any extras home puts in it reach the
     * list as they would in the app; the second wait lets the list's own loads finish before
     * callers read it.
     */
    private ParkListActivity openListFromMap() {
        HomeActivity home = ParkTestSupport.openHome();
        waitForHttp();
        home.findViewById(R.id.park_list).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ParkListActivity.class.getName(), intent.getComponent().getClassName());
        ParkListActivity list = Robolectric.buildActivity(ParkListActivity.class, intent).setup().get();
        waitForHttp();
        return list;
    }

    private static int indexOf(List<String> texts, String text) {
        return texts.indexOf(text);
    }

    @Test
    public void listShowsParksNearMeByDistanceWithFilters() {
        // The ordering checks below rely on every name being present, since a missing name would
        // give an index of -1.
        ParkListActivity list = openListFromMap();
        List<String> shown = ParkTestSupport.texts(list);
        // All four seeded parks lie within 2 km of the default position, nearest first.
        assertTrue(shown.contains("周边可预定停车场"));
        assertTrue(indexOf(shown, "南池子地下停车库") < indexOf(shown, "东华门停车场"));
        assertTrue(indexOf(shown, "东华门停车场") < indexOf(shown, "西长安街路侧停车"));
        assertTrue(indexOf(shown, "西长安街路侧停车") < indexOf(shown, "前门立体停车楼"));
        // The reservable filter is offered only in 杭州 and 深圳.
        assertEquals(android.view.View.GONE, list.findViewById(R.id.park_model_change).getVisibility());

        ((CheckBox) list.findViewById(R.id.park_model_free)).performClick();
        // With the free filter on, 前门立体停车楼 stays and 东华门停车场 drops out.
        waitForHttp();
        shown = ParkTestSupport.texts(list);
        assertTrue(shown.contains("前门立体停车楼"));
        assertFalse(shown.contains("东华门停车场"));

        ((CheckBox) list.findViewById(R.id.park_charging_pile)).performClick();
        // The free and charging filters exclude each other: turning charging on clears the free
        // box.
        waitForHttp();
        assertFalse(((CheckBox) list.findViewById(R.id.park_model_free)).isChecked());
        shown = ParkTestSupport.texts(list);
        // The charging filter shows charging stations in place of parks, so 前门立体停车楼 is no longer
        // listed.
        assertTrue(shown.contains("东华门充电站"));
        assertTrue(shown.contains("前门充电站"));
        assertFalse(shown.contains("前门立体停车楼"));

        // A row opens the park's details, loaded from the server first.
        ((CheckBox) list.findViewById(R.id.park_charging_pile)).performClick();
        // This second tap turns charging off again, so the rows are parks once more.
        waitForHttp();
        ListView listView = (ListView) list.findViewById(R.id.pinned_header_listview);
        waitOutClickGuard();
        // Position 1, not 0, is expected to be the nearest park, as the asserts below confirm;
        // row() builds a fresh view from the adapter, and its detail button is the one tapped.
        ParkTestSupport.row(listView, 1).findViewById(R.id.park_list_detail).performClick();
        waitForHttp();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ParkDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The details screen gets the park as a serialized ParkDetailsInfo extra, here park 102.
        ParkDetailsInfo info = (ParkDetailsInfo) detail.getSerializableExtra("ParkDetailsInfo");
        assertEquals(102, info.getParkSeq().intValue());
        assertEquals("南池子地下停车库", info.getParkName());
    }

    /** Twelve parks beyond the first page of the list, named 远郊停车场0 to 11. */
    private void addFarParks() {
        // Park 103 is deep-copied so that editing one copy changes neither the seed row nor the
        // other copies. Each copy gets its own id and name and a latitude 0.01 further out, so for
        // i = 11 the park is id 911 at latitude 40.11.
        JsonObject seed = server().state().find("parks", "parkId", "103");
        for (int i = 0; i < 12; i++) {
            JsonObject far = seed.deepCopy();
            far.addProperty("parkId", 900 + i);
            far.addProperty("parkName", "远郊停车场" + i);
            far.addProperty("lat", 40.0 + i * 0.01);
            server().state().table("parks").add(far);
        }
    }

    @Test
    public void farParksArePagedBehindLoadMore() {
        // The far parks are added before the list opens, because the list loads on opening.
        addFarParks();
        ParkListActivity list = openListFromMap();
        List<String> shown = ParkTestSupport.texts(list);
        // The first page ends at 远郊停车场9, so 10 and 11 wait behind the footer.
        assertTrue(shown.contains("更多停车场信息"));
        assertTrue(shown.contains("远郊停车场9"));
        assertFalse(shown.contains("远郊停车场10"));
        assertTrue(shown.contains("点击加载更多"));

        ListView listView = (ListView) list.findViewById(R.id.pinned_header_listview);
        // The footer is the adapter's last position; this one view is clicked twice and then read.
        TextView footer = (TextView) ParkTestSupport.row(listView, listView.getAdapter().getCount() - 1);
        footer.performClick();
        waitForHttp();
        shown = ParkTestSupport.texts(list);
        // The first click appends the next page, which holds 10 and 11.
        assertTrue(shown.contains("远郊停车场11"));
        // No wait follows this click: once the pages are used up, the footer text is expected to
        // change on the click itself.
        footer.performClick();
        assertEquals("没有更多停车场", footer.getText().toString());
    }

    @Test
    public void chargingListShowsPilesNearMeAndAroundASearchedPlace() {
        ParkTestSupport.openHome();
        waitForHttp();
        // Built directly with no intent, after home has opened and its loads have finished.
        ChargingListActivity charging = Robolectric.buildActivity(ChargingListActivity.class).setup().get();
        waitForHttp();
        List<String> shown = ParkTestSupport.texts(charging);
        assertTrue(shown.indexOf("东华门充电站") < shown.indexOf("前门充电站"));
        // The nearer station comes first, and distances are shown in metres.
        assertTrue(shown.contains("495m"));

        // A place picked in the search screen comes back with code 200: no piles around it in 上海.
        Intent picked = new Intent();
        picked.putExtra("search_point", new double[]{31.2317, 121.4726});
        picked.putExtra("search_text", "人民广场");
        picked.putExtra("city", "上海市");
        charging.findViewById(R.id.park_list_search).performClick();
        // Code 200 carries the picked point as a latitude and longitude array, plus the place text
        // and city.
        shadowOf(charging).receiveResult(shadowOf(charging).getNextStartedActivity(), 200, picked);
        waitForHttp();
        shown = ParkTestSupport.texts(charging);
        assertTrue(shown.contains("人民广场"));
        assertTrue(shown.contains("亲，附近暂无充电桩哦~"));
    }

    @Test
    public void aNewSearchAfterLoadMoreStartsAgainFromTheFirstPage() {
        addFarParks();
        ParkListActivity list = openListFromMap();
        Intent picked = new Intent();
        picked.putExtra("search_point", new double[]{39.9087, 116.3975});
        picked.putExtra("search_text", "天安门");
        picked.putExtra("city", "北京市");
        list.findViewById(R.id.park_list_search).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 200, picked);
        waitForHttp();
        ListView listView = (ListView) list.findViewById(R.id.pinned_header_listview);
        // Clicking the footer after the search loads the second page.
        ParkTestSupport.row(listView, listView.getAdapter().getCount() - 1).performClick();
        waitForHttp();
        assertTrue(ParkTestSupport.texts(list).contains("远郊停车场11"));

        // Repeating the same search must reset paging, so the first far park is back and the last
        // is gone.
        list.findViewById(R.id.park_list_search).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 200, picked);
        waitForHttp();
        List<String> shown = ParkTestSupport.texts(list);
        assertTrue(shown.contains("远郊停车场0"));
        assertFalse(shown.contains("远郊停车场11"));
    }
}
