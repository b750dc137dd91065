/*
 * Search landing page with two tag clouds: search history copied from the hosting SearchActivity,
 * and a fixed set of hot words. Tapping a history tag calls the activity's onSearchItemClick with
 * an index into the activity's own list, and tapping a hot word only fills the activity's search
 * input. The delete button removes every SearchHistoryBean row from SearchDB before clearing the
 * lists and refreshing the views. Every path casts getActivity(), so the host must be a
 * SearchActivity.
 */
package com.dratavik.parkingwe.module.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.SearchActivity;
import com.dratavik.parkingwe.bean.SearchHistoryBean;
import com.dratavik.parkingwe.enums.DBEnum;
import com.dratavik.parkingwe.location.DbHelper;
import com.dratavik.parkingwe.logic.flowlayout.FlowLayout;
import com.dratavik.parkingwe.logic.flowlayout.FlowLayoutAdapter;
import com.dratavik.parkingwe.logic.flowlayout.TagFlowLayout;
import com.dratavik.parkingwe.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;

public class SearchHistoryFragment extends Fragment implements View.OnClickListener {
    View rootView;
    SearchHistoryAdapter historyAdapter;
    TagFlowLayout historyFlow;
    TagFlowLayout hotFlow;
    LinearLayout historyLayout;
    ImageView deleteButton;
    ArrayList<SearchHistoryBean> historyList;
    /**
     * Fixed list; hot-tag positions index this array directly.
     */
    private String[] hotWords = new String[]{
            "中科大厦",
            "世纪豪庭",
            "深圳国际商会中心",
            "荣超",
            "海雅缤纷城"};

    void initViews() {
        historyFlow = (TagFlowLayout) rootView.findViewById(R.id.search_flowlayout);
        historyList = new ArrayList<SearchHistoryBean>(((SearchActivity) getActivity()).historyList);
        // Reverses a copy of the activity's shared list for newest-first display; the activity's
        // list keeps its order.
        Collections.reverse(historyList);
        // Each history tag is a 32 dp high, single-line TextView, cut off with an ellipsis at the
        // end, with 18 dp side padding.
        historyFlow.setAdapter(new FlowLayoutAdapter<SearchHistoryBean>(historyList) {

            @Override
            public View getView(FlowLayout linearLayout, int i, SearchHistoryBean data) {
                TextView textView = new TextView(getActivity());
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setHeight(DensityUtils.dpToPx(32.0F));
                textView.setPadding(DensityUtils.dpToPx(18.0F), 0, DensityUtils.dpToPx(18.0F), 0);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.shape_corners_gray);
                textView.setText(data.getName());
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(R.color.gray_dark));
                return textView;
            }
        });
        // position indexes the reversed copy and is mapped back to the activity's list; 0 marks a
        // history tap, while the result list passes 1.
        historyFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            // For example, with four entries, tapping the first (newest) tag passes 4 - 1 - 0 = 3,
            // the last index in the activity's list.
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                //加入页面跳转
                ((SearchActivity) getActivity()).onSearchItemClick(historyList.size() - 1 - position, 0);
                return false;
            }
        });

        //hot-flowlayout
        hotFlow = (TagFlowLayout) rootView.findViewById(R.id.hot_flowlayout);
        hotFlow.setAdapter(new FlowLayoutAdapter<String>(hotWords) {
            @Override
            public View getView(FlowLayout linearLayout, int i, String data) {
                TextView textView = new TextView(getActivity());
                textView.setHeight(DensityUtils.dpToPx(32.0F));
                textView.setPadding(DensityUtils.dpToPx(18.0F), 0, DensityUtils.dpToPx(18.0F), 0);
                textView.setTextSize(14);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.gray_dark));
                textView.setBackgroundResource(R.drawable.shape_corners_gray);
                textView.setText(data);
                return textView;
            }
        });
        // The adapter was given hotWords unchanged, so position selects the word directly.
        hotFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                ((SearchActivity) getActivity()).searchInput.setText(hotWords[position]);
                return false;
            }
        });
        historyLayout = (LinearLayout) rootView.findViewById(R.id.search_layout);
        deleteButton = (ImageView) rootView.findViewById(R.id.search_delete);
        // Checked once, at creation; the history section and delete button stay hidden while the
        // activity's list is empty.
        if (((SearchActivity) getActivity()).historyList.size() == 0) {
            historyLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(this);
        historyAdapter = new SearchHistoryAdapter(getActivity(), ((SearchActivity) getActivity()).historyList);
    }


    /**
     * The database delete runs first, so a DbException leaves both lists and the views unchanged.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_delete) {
            try {
                DbHelper.deleteAllEntities(DBEnum.SearchDB, SearchHistoryBean.class);
                ((SearchActivity) getActivity()).historyList.clear();
                // The local list is a separate reversed copy, so it has to be cleared on its own
                // for historyFlow to redraw empty.
                historyList.clear();
                historyAdapter.notifyDataSetChanged();
                deleteButton.setVisibility(View.GONE);
                historyFlow.notifyDataChanged();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads rootView, so the layout must be inflated first.
        rootView = inflater.inflate(R.layout.fragment_search_page, container, false);
        initViews();
        return rootView;
    }
}
