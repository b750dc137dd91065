/*
 * Robolectric tests of the park lists a user reserves from: the reserve list with its banner and
 * full parks, the city member list filtered by area, and its reservable-park tab. Each test first
 * seeds or edits the server state reached through server(), then builds the activity and waits for
 * its HTTP calls. It lays out the RecyclerView so findText can find rows by park name, and checks
 * the intent that the tapped row or button starts. The member-list tests share openCityAreaList,
 * which logs in and opens the 北京市 list.
 */
package com.dratavik.parkingwe.reserve;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.activity.NewReserveListActivity;
import com.dratavik.parkingwe.activity.ReserveDetailsActivity;
import com.dratavik.parkingwe.activity.ReserveListActivity;
import com.dratavik.parkingwe.activity.ReserveParkingActivity;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.car.CarTestSupport;
import com.dratavik.parkingwe.location.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.dratavik.parkingwe.car.CarTestSupport.findText;
import static com.dratavik.parkingwe.car.CarTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ReserveListTest extends AppTestBase {

    @Before
    public void startedApp() {
        // Sets the app state flag to 0 and seeds a current position plus the current and located
        // city as preference defaults, so each test starts from the same stored location.
        PWApplication.appState = 0;
        PrefsUtils.putDefault("current_location_latLng", "39.9087,116.3975");
        PrefsUtils.putDefault("currentcity", "北京市");
        PrefsUtils.putDefault("locationcity", "北京市");
    }

    @Test
    public void reservableParksOpenReserveScreen() {
        // Marks park 102 as full (isReserveFull 2) before the screen loads, so its row is expected
        // to carry the disabled full label checked below.
        server().state().find("parks", "parkId", "102").addProperty("isReserveFull", 2);
        ReserveListActivity screen = Robolectric.buildActivity(ReserveListActivity.class).setup().get();
        waitForHttp();
        ViewPager banner = screen.findViewById(R.id.banner_view_paper);
        assertEquals(1, banner.getAdapter().getCount());
        RecyclerView list = screen.findViewById(R.id.reserve_list_rv);
        // Rows must be laid out before findText can reach them; the expected count is written as 4
        // + 1, four rows plus one further adapter item.
        layOut(list);
        assertEquals(4 + 1, list.getAdapter().getItemCount());
        TextView full = findText(list, "车位已满");
        assertNotNull(full);
        assertFalse(full.isEnabled());

        // Climbs two parents from the park name to its row, so this depends on the row layout
        // nesting the name exactly two levels deep.
        View row = (View) findText(list, "东华门停车场").getParent().getParent();
        TextView reserve = findText(row, "预定");
        // The user is not logged in yet, so the first tap must open the login screen; after logIn
        // the same view is tapped again and must open the reservation screen with park 101's id
        // and address.
        tap(reserve);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        CarTestSupport.logIn();
        tap(reserve);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReserveParkingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("parkId"));
        assertEquals("北京市东城区东华门大街1号", open.getStringExtra("address"));
    }

    /** The city-area member park list of 北京市, logged in, with its rows laid out. */
    private NewReserveListActivity openCityAreaList() {
        CarTestSupport.logIn();
        NewReserveListActivity screen = Robolectric.buildActivity(NewReserveListActivity.class,
                new Intent().putExtra("cityName", "北京市")).setup().get();
        waitForHttp();
        // Lays out the member list so its rows exist for findText and for item lookups by the
        // callers.
        layOut(screen.findViewById(R.id.vip_shape_RV));
        return screen;
    }

    @Test
    public void cityAreaListOpensMemberReservation() {
        NewReserveListActivity screen = openCityAreaList();
        RecyclerView list = screen.findViewById(R.id.vip_shape_RV);
        assertEquals(4 + 1, list.getAdapter().getItemCount());

        // Opens the area picker popup; its list has four entries, and picking index 2 stores the
        // chosen area id in preferences and reloads the list, which drops to 3 + 1 items.
        tap(screen.findViewById(R.id.rl_area));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView areas = (ListView) popup.getContentView();
        assertEquals(4, areas.getAdapter().getCount());
        assertEquals("东城区", areas.getAdapter().getItem(2));
        shadowOf(areas).performItemClick(2);
        waitForHttp();
        assertEquals("110101", PrefsUtils.getString("NewReserveListAreaId", ""));
        layOut(list);
        assertEquals(3 + 1, list.getAdapter().getItemCount());

        ((View) findText(list, "前门立体停车楼").getParent().getParent()).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReserveDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("104", open.getStringExtra("parkId"));
    }

    @Test
    public void reserveParkTabOpensReservation() {
        CarTestSupport.logIn();
        NewReserveListActivity screen = Robolectric.buildActivity(NewReserveListActivity.class,
                new Intent().putExtra("cityName", "北京市")).setup().get();
        waitForHttp();
        // Picking entry 1 of the model popup switches to the reservable-park list new_reserve_RV,
        // whose row button opens the reservation screen for park 101.
        tap(screen.findViewById(R.id.rl_model));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) popup.getContentView()).performItemClick(1);
        waitForHttp();
        RecyclerView list = screen.findViewById(R.id.new_reserve_RV);
        assertEquals(4 + 1, list.getAdapter().getItemCount());

        View row = (View) findText(list, "东华门停车场").getParent().getParent();
        tap(row.findViewById(R.id.new_reserve));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReserveParkingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("parkId"));
    }

    @Test
    public void memberParkListShowsTheReservePriceWithItsFraction() {
        // Gives park 101 a fractional reserve price; the member row must show 2.5, not a rounded
        // or integer value.
        server().state().find("parks", "parkId", "101").addProperty("reservePrice", 2.5);
        NewReserveListActivity screen = openCityAreaList();
        RecyclerView list = screen.findViewById(R.id.vip_shape_RV);
        View row = (View) findText(list, "东华门停车场").getParent().getParent();
        assertEquals("2.5", ((TextView) row.findViewById(R.id.vip_rv_money)).getText().toString());
    }
}
