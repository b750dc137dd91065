package com.dratavik.parkingwe.park;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.BusinessActivity;
import com.dratavik.parkingwe.activity.PanoramaActivity;
import com.dratavik.parkingwe.bean.BusinessListInfo;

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
        intent.putExtra("merchantInfoList", new ArrayList<BusinessListInfo>());
        intent.putExtra("parkName", "东华门停车场");
        intent.putExtra("parkDetail", "地下两层，出口在东华门大街");
        intent.putExtra("parkId", parkId);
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
        assertTrue(shown.toString(), shown.indexOf("示例咖啡东华门店") < shown.indexOf("示例洗车行"));
        assertTrue(shown.contains("人均消费: 35元"));
        assertTrue(shown.contains("20m"));

        // A park the server does not know leaves the list empty.
        BusinessActivity unknown = openMerchants("999");
        RecyclerView list = (RecyclerView) unknown.findViewById(R.id.business_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(!ParkTestSupport.texts(unknown).contains("示例咖啡东华门店"));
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
