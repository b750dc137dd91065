/*
 * Lists a user's coupons in three groups of an expandable list (general, reserve and park) and
 * lets the user pick at most one coupon per coupon type. The selection map and the visible counts
 * of groups 1 and 2 must be set through the setters before rows are bound, since getChildrenCount
 * and getChildView read them. A tap on a row checkbox rewrites the shared selection map and the
 * selectedType hint, reports the change to the listener and redraws every row. The show-more
 * toggle changes its group's visible count and then redraws.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.UserCouponBean;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.ViewFinder;
import com.dratavik.parkingwe.view.SectionListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListAdapter extends SectionListAdapter {

    /**
     * Keyed by coupon type, each value maps a child position to its group position. Checking a
     * coupon replaces the whole entry for its type, so each type holds at most one pick.
     */
    private Map<String, Map<Integer, Integer>> selectedCoupons;
    /**
     * Rows shown in groups 1 and 2; getChildrenCount returns these rather than the list sizes.
     */
    private int reserveCount;
    private int parkCount;
    /**
     * Type that can still be stacked with the current pick. It becomes the other type after a
     * first pick, empty once two types are picked, and the unchecked type after an uncheck. Empty
     * matches no coupon type.
     */
    private String selectedType = "";
    /**
     * Ids whose remark panel is open, kept by id so the open state survives view recycling.
     */
    private List<Long> selectedCouponIds = new ArrayList<>();
    private Context context;
    private List<UserCouponBean> generalCoupons;
    private List<UserCouponBean> reserveCoupons;
    private List<UserCouponBean> parkCoupons;
    private CouponSelectionListener listener;

    public CouponListAdapter(Context context, List<UserCouponBean> generalCoupons, List<UserCouponBean> reserveCoupons, List<UserCouponBean> parkCoupons, CouponSelectionListener listener ) {
        this.context = context;
        this.generalCoupons = generalCoupons;
        this.reserveCoupons = reserveCoupons;
        this.parkCoupons = parkCoupons;
        this.listener = listener;
    }

    /**
     * Both header parts are hidden, so the three groups read as one continuous list.
     */
    @Override
    public View getGroupView(final int groupPosition, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_park_list_section, null);
        }
        LinearLayout titleLayout = ViewFinder.findViewCached(view, R.id.park_list_section_layout);
        titleLayout.setVisibility(View.GONE);
        TextView titleName = ViewFinder.findViewCached(view, R.id.park_list_section);
        titleName.setVisibility(View.GONE);
        return view;
    }

    /**
     * Returns 3 when park coupons exist, else 2 when reserve coupons exist, else 1.
     */
    @Override
    public int getChildTypeCount() {
        int count = 1;
        if (parkCoupons.size() > 0) {
            count = 3;
        } else {
            if (reserveCoupons.size() > 0) {
                count = 2;
            }
        }
        return count;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Picks the list by group (0 general, 1 reserve, any other park) and binds the coupon at
     * childPosition. This needs the visible counts set through the setters to stay within their
     * list sizes.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.reserve_park_adapter_coupon, null);
        }
        final RelativeLayout layout = ViewFinder.findViewCached(view, R.id.park_coupon_price_layout);
        final LinearLayout remarkLayout = ViewFinder.findViewCached(view, R.id.park_coupon_remark_layout);
        final TextView tvPrice = ViewFinder.findViewCached(view, R.id.park_coupon_price);
        final TextView tvRequire = ViewFinder.findViewCached(view, R.id.park_coupon_require);
        final TextView tvTip = ViewFinder.findViewCached(view, R.id.park_coupon_tip);
        final TextView tvName = ViewFinder.findViewCached(view, R.id.park_coupon_name);
        final CheckBox tvExplain = ViewFinder.findViewCached(view, R.id.park_coupon_explain);
        final TextView tvTime = ViewFinder.findViewCached(view, R.id.park_coupon_time);
        final CheckBox checkBox = ViewFinder.findViewCached(view, R.id.park_coupon_check);
        final ImageView ivExpire = ViewFinder.findViewCached(view, R.id.park_coupon_expire);
        final ImageView ivSuperpose = ViewFinder.findViewCached(view, R.id.park_coupon_superpose);
        final TextView tvRemark = ViewFinder.findViewCached(view, R.id.park_coupon_remark);
        final CheckBox tvMore = ViewFinder.findViewCached(view, R.id.park_coupon_more);
        List<UserCouponBean> coupon = null;
        if (groupPosition == 0) {
            coupon = generalCoupons;
        } else {
            if (1 == groupPosition) {
                coupon = reserveCoupons;
            }else {
                coupon = parkCoupons;
            }
        }
        final UserCouponBean userCoupon = coupon.get(childPosition);
        // && binds tighter than ||, so the toggle shows on the last visible reserve row when both
        // reserve and park lists are non-empty and there are over four reserve coupons. It also
        // shows on the last visible park row when there are over four park coupons. Example: six
        // reserve coupons and reserveCount 4 put it on child 3.
        tvMore.setVisibility(reserveCoupons.size() > 0 && parkCoupons.size() > 0 && groupPosition == 1 && reserveCoupons.size() > 4 && childPosition == reserveCount - 1 || groupPosition == 2 && parkCoupons.size() > 4 && childPosition == parkCount - 1 ? View.VISIBLE : View.GONE);//显示隐藏
        // Checked means the group is fully expanded, which picks the collapse label on the next
        // line.
        tvMore.setChecked(groupPosition == 1 && reserveCount == reserveCoupons.size() || groupPosition == 2 && parkCount == parkCoupons.size());
        tvMore.setText(tvMore.isChecked() ? "收起" : groupPosition == 1 ? "查看更多预定车位券" : "查看更多停车位券");
        // With both reserve and park coupons present, the stacking badge shows on every row while
        // nothing is picked, and on rows of selectedType while one type is picked. With two types
        // picked the size test fails and the badge hides everywhere.
        ivSuperpose.setVisibility(reserveCoupons.size() > 0 && parkCoupons.size() > 0 && (selectedCoupons.size() < 2 && selectedType.equals(userCoupon.getCouponType()) || selectedCoupons.size() == 0) ? View.VISIBLE : View.GONE);//显示隐藏
        ivExpire.setVisibility(userCoupon.getCouponStatus().equals("1") ? View.VISIBLE : View.GONE); //失效
        layout.setBackgroundResource(userCoupon.getCouponType().equals("1") ? R.mipmap.coupon_ydbg : R.mipmap.coupon_tcbg);
        tvPrice.setText(userCoupon.getCouponMoney() != null ? NumberFormatUtils.formatNoGrouping(userCoupon.getCouponMoney().doubleValue()) : "");
        tvRequire.setText(userCoupon.getCouponValidMoney() != null && 0.0 != userCoupon.getCouponValidMoney().doubleValue() ? ("满" + NumberFormatUtils.formatNoGrouping(userCoupon.getCouponValidMoney().doubleValue()) + "元可用") : "无门槛使用");
        tvTip.setText(userCoupon.getCouponType().equals("1") ? "预定车位券" : "停车券");
        tvTip.setBackgroundResource(userCoupon.getCouponType().equals("1") ? R.drawable.shape_corners44px_ffa726 : R.drawable.shape_corners44px_2b77e9);
        tvName.setText(userCoupon.getCouponName());
        tvTime.setText(userCoupon.getCouponValidTime());
        tvRemark.setText(userCoupon.getCouponRemak());
        // The remark panel and the explain toggle both follow selectedCouponIds for the coupon now
        // bound.
        remarkLayout.setVisibility(selectedCouponIds.contains(userCoupon.getCouponId()) ? View.VISIBLE : View.GONE);
        tvExplain.setChecked(selectedCouponIds.contains(userCoupon.getCouponId()));
        tvExplain.setText(userCoupon.getCouponRegion());
        tvExplain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked during binding can fire a listener left on a recycled view from an
                // earlier bind; only a real touch gets past this check.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    if (groupPosition == 0) {
                        selectedCouponIds.add(generalCoupons.get(childPosition).getCouponId());
                    } else if (1 == groupPosition) {
                        selectedCouponIds.add(reserveCoupons.get(childPosition).getCouponId());
                    }else {
                        selectedCouponIds.add(parkCoupons.get(childPosition).getCouponId());
                    }
                }else {
                    if (groupPosition == 0) {
                        selectedCouponIds.remove(generalCoupons.get(childPosition).getCouponId());
                    } else if (1 == groupPosition) {
                        selectedCouponIds.remove(reserveCoupons.get(childPosition).getCouponId());
                    }else {
                        selectedCouponIds.remove(parkCoupons.get(childPosition).getCouponId());
                    }
                }
                remarkLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        checkBox.setVisibility(View.VISIBLE);
        String couponType = userCoupon.getCouponType();
        Map<Integer, Integer> map = selectedCoupons.get(couponType);
        // Counts as selected only when its type's entry maps this child position to this group, so
        // the same position in another group stays unchecked.
        boolean isSelected = map != null && map.get(childPosition) != null && map.get(childPosition) == groupPosition;
        if (isSelected) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                // Example: with a type "1" coupon picked, checking another type "1" coupon still
                // leaves one entry and selectedType "2". Checking a type "2" coupon then makes two
                // entries and empties selectedType.
                if (isChecked) {
                    selectedCoupons.remove(userCoupon.getCouponType());
                    Map<Integer, Integer> childGroupChecks = new HashMap<>();
                    childGroupChecks.put(childPosition, groupPosition);
                    selectedCoupons.put(userCoupon.getCouponType(), childGroupChecks);
                    selectedType = selectedCoupons.size() < 2 ? userCoupon.getCouponType().equals("1") ? "2" : "1" : "";
                }else {
                    selectedType = userCoupon.getCouponType();
                    selectedCoupons.remove(userCoupon.getCouponType());
                }
                // Runs before the redraw and sees the updated map; the listener must be non-null.
                listener.onCouponChecked(userCoupon,isChecked);
                notifyDataSetChanged();
            }
        });
        tvMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                // Expanding shows the whole group; collapsing cuts it back to four rows.
                if (groupPosition == 1) {
                    reserveCount = isChecked ? reserveCoupons.size() : 4;
                }
                if (groupPosition == 2) {
                    parkCount = isChecked ? parkCoupons.size() : 4;
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Group 0 always shows every general coupon.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return groupPosition == 0 ? generalCoupons.size() : 1 == groupPosition ? reserveCount : parkCount;
    }

    /**
     * The adapter changes this map in place, so the caller's map reflects later picks.
     */
    public void setSelectedCoupons(Map<String, Map<Integer, Integer>> selectedCoupons) {
        this.selectedCoupons = selectedCoupons;
    }

    public void setParkCount(int parkCount) {
        this.parkCount = parkCount;
    }

    public void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }

    public interface CouponSelectionListener{
        void onCouponChecked(UserCouponBean couponBean, boolean isChecked);
    }
}
