package com.dratavik.parkingwe.order;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.activity.ReserveOrderListActivity;
import com.dratavik.parkingwe.location.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderListTest extends AppTestBase {

    @Before
    public void logIn() {
        OrderTestSupport.logIn();
    }

    private RecyclerView list(ReserveOrderListActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.order_list_viewpager);
        return (RecyclerView) pager.getChildAt(tab).findViewById(R.id.recycler_view);
    }

    @Test
    public void tabsShowTheOrdersOfEachStatusAndRowsOpenTheDetailScreenOfTheirPark() {
        PrefsUtils.putDefault("GreenTownParkId", "105");
        OrderTestSupport.addUnpaidOrder(server().state(), "U1", 5.0);
        ReserveOrderListActivity activity = Robolectric.buildActivity(ReserveOrderListActivity.class, new Intent()).setup().get();
        waitForHttp();

        RecyclerView all = list(activity, 0);
        assertEquals(5, all.getAdapter().getItemCount() - 1);
        assertTrue(OrderTestSupport.texts(all.getChildAt(0)).contains("待支付"));
        assertEquals(1, list(activity, 1).getAdapter().getItemCount());
        assertEquals(2, list(activity, 2).getAdapter().getItemCount());
        assertEquals(1, list(activity, 3).getAdapter().getItemCount() - 1);

        String[] expected = {OrderDetailsActivity.class.getName(), OrderDetailsActivity.class.getName(),
                OrderGreenTownActivity.class.getName(), OrderDetailsDaxingActivity.class.getName(), OrderDetailsActivity.class.getName()};
        for (int i = 0; i < 5; i++) {
            all.getChildAt(i).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i], next.getComponent().getClassName());
        }
    }
}
