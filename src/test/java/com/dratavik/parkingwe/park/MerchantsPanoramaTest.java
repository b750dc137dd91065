/*
 * Robolectric tests of the merchant list for a park and of the panorama screen. openMerchants
 * builds the intent that BusinessActivity reads, with an empty starting list, the park's name,
 * detail text, id and coordinates, and waits for the server's first page before it returns. The
 * paging test adds merchants to the server's businesses table. It then makes one page request fail
 * by removing the park and another by changing AppConfig.baseUrl, and checks that a later scroll
 * still loads every remaining merchant.
 */
package com.dratavik.parkingwe.park;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.BusinessActivity;
import com.dratavik.parkingwe.activity.PanoramaActivity;
import com.dratavik.parkingwe.bean.BusinessListInfo;
import com.dratavik.parkingwe.points.PointsTestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MerchantsPanoramaTest extends AppTestBase {

    @Before
    public void setUp() {
        ParkTestSupport.appStarted();
    }

    private BusinessActivity openMerchants(String parkId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class);
        // The list extra starts empty, so the rows shown come from the requests.
        intent.putExtra("merchantInfoList", new ArrayList<BusinessListInfo>());
        intent.putExtra("parkName", "东华门停车场");
        intent.putExtra("parkDetail", "地下两层，出口在东华门大街");
        intent.putExtra("parkId", parkId);
        // Latitude and longitude are passed as strings, not as doubles.
        intent.putExtra("lat", "39.9118");
        intent.putExtra("lng", "116.4015");
        BusinessActivity merchants = Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();
        waitForHttp();
        return merchants;
    }

    @Test
    public void merchantsOfTheParkNearestFirst() {
        BusinessActivity merchants = openMerchants("101");
        List<String> shown = ParkTestSupport.texts(merchants);
        assertTrue(shown.contains("东华门停车场"));
        assertTrue(shown.contains("地下两层，出口在东华门大街"));
        // The comparison of indexes checks the order: the café must come before the car wash.
        assertTrue(shown.toString(), shown.indexOf("示例咖啡东华门店") < shown.indexOf("示例洗车行"));
        assertTrue(shown.contains("人均消费: 35元"));
        assertTrue(shown.contains("20m"));

        // A park the server does not know leaves the list empty.
        BusinessActivity unknown = openMerchants("999");
        RecyclerView list = (RecyclerView) unknown.findViewById(R.id.business_recyclerView);
        // The one remaining item is the list's footer row, which is also why the counts below
        // subtract 1.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(!ParkTestSupport.texts(unknown).contains("示例咖啡东华门店"));
    }

    @Test
    public void aRefusedOrFailedPageOfMerchantsIsAskedForAgainByTheNextScroll() {
        JsonObject seed = server().state().find("businesses", "businessId", "501");
        // Six copies of merchant 501, with ids 600 to 605 and distinct names.
        for (int i = 0; i < 6; i++) {
            JsonObject merchant = seed.deepCopy();
            merchant.addProperty("businessId", 600 + i);
            merchant.addProperty("businessName", "示例商户" + i);
            server().state().table("businesses").add(merchant);
        }
        BusinessActivity merchants = openMerchants("101");
        RecyclerView list = (RecyclerView) merchants.findViewById(R.id.business_recyclerView);
        // The first page holds five merchants, plus the footer row.
        assertEquals(5, list.getAdapter().getItemCount() - 1);

        // The park is gone for a moment: the server refuses the next page.
        JsonObject park = server().state().find("parks", "parkId", "101");
        // Without park 101 the server refuses the page, and the park goes back right after, so
        // only that one request fails.
        server().state().table("parks").remove(park);
        PointsTestSupport.scrollToEnd(list);
        waitForHttp();
        server().state().table("parks").add(park);
        // Then the server can't be reached.
        String host = AppConfig.baseUrl;
        // Port 1 on localhost makes this request fail to connect, and the old baseUrl is restored
        // in finally so that later requests and tests reach the server again.
        AppConfig.baseUrl = "http://localhost:1";
        try {
            // Scrolling back to the top first lets the next scroll to the end count as a new
            // arrival at the bottom.
            list.scrollToPosition(0);
            PointsTestSupport.scrollToEnd(list);
            waitForHttp();
        } finally {
            AppConfig.baseUrl = host;
        }
        View footer = PointsTestSupport.row(list, list.getAdapter().getItemCount() - 1);
        // After the failure the footer's progress bar is INVISIBLE rather than still showing.
        assertEquals(View.INVISIBLE, footer.findViewById(R.id.pb_loading).getVisibility());

        list.scrollToPosition(0);
        PointsTestSupport.scrollToEnd(list);
        waitForHttp();
        // 8 means every merchant is loaded: the first page's five and three more, although two
        // earlier page requests failed.
        assertEquals(8, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void panoramaOpensAtThePoint() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class);
        intent.putExtra("Lat", 39.9118);
        intent.putExtra("Lng", 116.4015);
        PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        ParkTestSupport.settle();
        assertTrue(ParkTestSupport.texts(panorama).contains(panorama.getString(R.string.panorama)));
        assertNotNull((PanoramaView) panorama.findViewById(R.id.panorama_view));
        panorama.finish();
    }
}
