/*
 * Robolectric tests of the place search screen and the city picker, both of which hand their
 * choice back to the caller with result code 200 and extras such as search_point and city. The
 * tests play the caller themselves: they capture the started intent, build the screen from it, and
 * feed the result back with receiveResult. ParkTestSupport.settle lets background search work
 * finish and the main looper run what it posts, while waitForHttp covers server calls. Search
 * history and recently visited cities carry over from one screen instance to the next within a
 * test, so later screens are built fresh to read them.
 */
package com.dratavik.parkingwe.park;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.ACityListActivity;
import com.dratavik.parkingwe.activity.HomeActivity;
import com.dratavik.parkingwe.activity.ParkListActivity;
import com.dratavik.parkingwe.activity.SearchActivity;
import com.dratavik.parkingwe.logic.citylist.CityItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchCityTest extends AppTestBase {

    @Before
    public void setUp() {
        // Resets the map singletons and repeats the splash start-up, so each test starts like a
        // new process.
        ParkTestSupport.appStarted();
    }

    @Test
    public void searchedPlaceReturnsToTheMapAndStaysInHistory() {
        HomeActivity home = ParkTestSupport.openHome();
        waitForHttp();
        tap(home.findViewById(R.id.search_text));
        Intent request = shadowOf(home).getNextStartedActivity();
        // The request intent is kept, both to build the search screen and later to pair the result
        // with home's request.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        ((EditText) search.findViewById(R.id.search_page_layout_serch_content)).setText("故宫");
        // Typing alone starts the keyword search, with no Enter key; settle waits for it to
        // finish.
        ParkTestSupport.settle();
        ListView results = (ListView) search.findViewById(R.id.search_page_layout_result_listview);
        // The message shows the listed texts if the place is missing.
        assertTrue(ParkTestSupport.texts(results).toString(), ParkTestSupport.texts(results).contains("故宫博物院"));

        results.performItemClick(results.getChildAt(0), 0, 0);
        ParkTestSupport.settle();
        assertTrue(search.isFinishing());
        // Picking a row finishes the screen with code 200 and the place's point, matched within
        // 1e-6.
        assertEquals(200, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertArrayEquals(new double[]{39.916345, 116.397155}, result.getDoubleArrayExtra("search_point"), 1e-6);
        // Home shows the picked place's name in its search field.
        shadowOf(home).receiveResult(request, 200, result);
        ParkTestSupport.settle();
        assertEquals("故宫博物院", ((TextView) home.findViewById(R.id.search_text)).getText().toString());

        // The next search screen lists the place among the recent searches.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A screen built with no intent lists recent searches, and this includes the place just
        // picked.
        assertTrue(ParkTestSupport.texts(again).contains("故宫博物院"));
        // search_delete clears the history, so a third screen no longer shows it.
        again.findViewById(R.id.search_delete).performClick();
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertFalse(ParkTestSupport.texts(third).contains("故宫博物院"));
    }

    @Test
    public void placesOfAnEarlierKeywordGoWhenTheNextFindsNothing() {
        ParkTestSupport.openHome();
        waitForHttp();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_page_layout_serch_content);
        input.setText("故宫");
        ParkTestSupport.settle();
        ListView results = (ListView) search.findViewById(R.id.search_page_layout_result_listview);
        assertTrue(ParkTestSupport.texts(results).contains("故宫博物院"));
        // A keyword that finds nothing gives a toast and also clears the rows of the earlier
        // keyword.
        input.setText("故宫不存在的地方");
        ParkTestSupport.settle();
        assertEquals("抱歉，未能找到结果！", ShadowToast.getTextOfLatestToast());
        assertFalse(ParkTestSupport.texts(results).contains("故宫博物院"));
    }

    @Test
    public void emptyOrUnknownKeywordsAndVoiceFindNothing() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_page_layout_serch_content);
        // Enter on an empty field gives the empty-keyword toast at once, with no settle needed.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("检索关键字不能为空~~", ShadowToast.getTextOfLatestToast());
        input.setText("不存在的地方");
        ParkTestSupport.settle();
        assertEquals("抱歉，未能找到结果！", ShadowToast.getTextOfLatestToast());
        // An unknown keyword gives the not-found toast and leaves the screen open.
        assertFalse(search.isFinishing());

        // Voice input on the list hears no speech, so no search screen opens.
        HomeActivity home = ParkTestSupport.openHome();
        waitForHttp();
        tap(home.findViewById(R.id.park_list));
        ParkListActivity list = Robolectric.buildActivity(ParkListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitForHttp();
        list.findViewById(R.id.park_list_micro).performClick();
        ParkTestSupport.settle();
        // With no speech heard, the microphone opens no search screen, so no activity is started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void cityPickedByNameOrInitialsReturnsItsCentreAndIsRemembered() {
        ACityListActivity cities = Robolectric.buildActivity(ACityListActivity.class).setup().get();
        ParkTestSupport.settle();
        ((EditText) cities.findViewById(R.id.input_search_query)).setText("杭州");
        ParkTestSupport.settle();
        ListView list = (ListView) cities.findViewById(R.id.listview);
        // Filtering by 杭州 leaves two rows; the city is at position 1.
        assertEquals(2, list.getAdapter().getCount());
        waitOutClickGuard();
        // The last test shows that a tap at position 0 picks nothing.
        list.performItemClick(ParkTestSupport.row(list, 1), 1, 0);
        ParkTestSupport.settle();
        assertEquals(200, shadowOf(cities).getResultCode());
        Intent result = shadowOf(cities).getResultIntent();
        assertEquals("杭州市", result.getStringExtra("city"));
        // The result carries the city's name and its centre point.
        assertArrayEquals(new double[]{30.274084, 120.155070}, result.getDoubleArrayExtra("search_point"), 1e-6);

        // Initials search too; the picked city is listed as recently visited next time.
        ACityListActivity next = Robolectric.buildActivity(ACityListActivity.class).setup().get();
        ParkTestSupport.settle();
        GridView recent = (GridView) next.findViewById(R.id.city_visit_gridview);
        // The city picked last is the first one in the recent grid.
        assertEquals("杭州市", recent.getAdapter().getItem(0));
        ((EditText) next.findViewById(R.id.input_search_query)).setText("SZ");
        // The filter also matches pinyin initials: SZ finds 深圳市 but not 北京市.
        ParkTestSupport.settle();
        List<String> shown = ParkTestSupport.texts((ListView) next.findViewById(R.id.listview));
        assertTrue(shown.toString(), shown.contains("深圳市"));
        assertFalse(shown.contains("北京市"));
    }

    @Test
    public void letterBarOpensItsFirstCityAndHeaderRowTapPicksNothing() {
        ACityListActivity cities = Robolectric.buildActivity(ACityListActivity.class).setup().get();
        ParkTestSupport.settle();
        ListView list = (ListView) cities.findViewById(R.id.listview);
        View letters = cities.findViewById(R.id.cityLetterListView);
        // The bar is taken as 26 equal slots, and this y is the middle of the second slot. For a
        // height of 520 each slot is 20 px tall, so y is 30, between 20 and 40.
        float letterB = letters.getHeight() * 1.5f / 26;
        // A single down touch at the bar's horizontal centre is enough to jump the list.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, letters.getWidth() / 2f, letterB, 0));
        ParkTestSupport.settle();
        CityItem top = (CityItem) list.getItemAtPosition(list.getFirstVisiblePosition());
        // The list now starts at the first city whose sort name begins with b.
        assertEquals("b", top.getNameSort().substring(0, 1));

        waitOutClickGuard();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ParkTestSupport.settle();
        // Tapping the header row returns nothing and leaves the screen open.
        assertFalse(cities.isFinishing());
    }
}
