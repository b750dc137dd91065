/*
 * Shows a points history list: for each record, the points change text, its description and the
 * creation time formatted by DateUtils2 with the "yyyy.MM.dd" pattern.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.UserAppuserIntergration;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

/**
 * 我的积分
 */
public class IntegrationRecordAdapter extends GenericListAdapter<UserAppuserIntergration> {

    public IntegrationRecordAdapter(Context context, List<UserAppuserIntergration> integrations, int resId) {
        super(context, integrations, resId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, UserAppuserIntergration intergration, int position) {
        holder.setTextString(R.id.price, intergration.getAppuserIntergrationNumDesc());
        holder.setTextString(R.id.details, intergration.getAppuserIntergrationName());
        // The creation time is passed to DateUtils2.formatMillis, so it must be in the form that
        // method takes.
        holder.setTextString(R.id.time, DateUtils2.formatMillis(intergration.getAppuserIntergrationCreatetime(), "yyyy.MM.dd"));
    }
}
