/*
 * Fills each row of a car list with the plate, brand and type, photo, default flag and a set of
 * action controls, and sends every user action to a CarPortActionListener supplied by the caller.
 * bindItem picks the visible controls from two flags on the car. A zero violation-query flag shows
 * only the unsupported area and the delete button; otherwise an authentication flag picks either
 * the unverified icon, delete button and "认证车辆" prompt, or the certified icon, edit button and
 * "违章查询" prompt. rewardPoints is state shared by all rows and is set from outside through
 * setRewardPoints.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

/**
 * 车辆适配器
 */
public class CarPortAdapter extends GenericListAdapter<UserCarInfo> {

    /**
     * Receives every click from every row; it is not null-checked, so it must be non-null before
     * any row is tapped.
     */
    private CarPortActionListener listener;
    private Context context;
    /**
     * Starts at 0 until setRewardPoints is called, which hides the reward text.
     */
    private int rewardPoints;

    public CarPortAdapter(Context context, List<UserCarInfo> userCarInfos, int resId, CarPortActionListener listener) {
        super(context, userCarInfos, resId);
        this.context = context;
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void bindItem(CommonViewHolder carPortHolder, final UserCarInfo userCar, int n) {
        if (userCar != null) {
            carPortHolder.setTextString(R.id.adapter_carport_num, userCar.getCarNumber());

            final int mAuthentication = userCar.getAuthentication();

            if (userCar.getQueryViolation() == 0) {//不支持违章查询
                carPortHolder.setVisible(R.id.nonsupport_area, true);
                carPortHolder.setVisible(R.id.car_auth_layout, false);
                carPortHolder.setVisible(R.id.car_rewardIntegral, false);

                carPortHolder.setVisible(R.id.new_car_port_authentication, false);
                carPortHolder.setVisible(R.id.new_car_port_delete, true);
                carPortHolder.setVisible(R.id.new_car_port_edit, false);
            } else {//支持违章查询
                carPortHolder.setVisible(R.id.car_authentication, true);
                carPortHolder.setVisible(R.id.car_auth_layout, true);
                carPortHolder.setVisible(R.id.car_rewardIntegral, true);
                carPortHolder.setVisible(R.id.nonsupport_area, false);

                carPortHolder.setVisible(R.id.new_car_port_authentication, true);
                if (mAuthentication == 0) {//未认证
                    carPortHolder.setImageRes(R.id.new_car_port_authentication, R.mipmap.airport_unverified_icon);
                    carPortHolder.setVisible(R.id.new_car_port_delete, true);
                    carPortHolder.setVisible(R.id.new_car_port_edit, false);
                    carPortHolder.setTextString(R.id.car_authentication, "认证车辆");
                    // Text appears only when the points are positive, e.g. 50 gives "奖励50积分" and 0
                    // gives an empty string.
                    carPortHolder.setTextString(R.id.car_rewardIntegral, rewardPoints > 0 ? "奖励" + rewardPoints + "积分" : "");
                } else {
                    carPortHolder.setImageRes(R.id.new_car_port_authentication, R.mipmap.airport_certified_icon);
                    carPortHolder.setVisible(R.id.new_car_port_delete, false);
                    carPortHolder.setVisible(R.id.new_car_port_edit, true);
                    carPortHolder.setTextString(R.id.car_authentication, "违章查询");
                    carPortHolder.setTextString(R.id.car_rewardIntegral, "");
                }
            }
            // A null or empty type counts as no model chosen, and then the brand is blanked too.
            // Otherwise brand and type are joined by a dash, e.g. "X" and "Y" show as "X-Y".
            if (userCar.getType() == null || TextUtils.isEmpty(userCar.getType())) {
                carPortHolder.setTextString(R.id.adapter_carport_brand, "");
                carPortHolder.setTextString(R.id.set_or_change_brand, context.getString(R.string.set_car));
            } else {
                carPortHolder.setTextString(R.id.adapter_carport_brand, userCar.getBrand() + "-" + userCar.getType());
                carPortHolder.setTextString(R.id.set_or_change_brand, "修改车型");
            }

            // A non-empty picture address is loaded into the image through the shared BitmapCache
            // loader; otherwise the built-in default picture is set.
            if (userCar.getCarPicture() != null && !TextUtils.isEmpty(userCar.getCarPicture())) {
                ImageView carImg = (ImageView) carPortHolder.findView(R.id.defaulthead_pic);
                BitmapUtils bitmapUtils = BitmapCache.getInstance(context).getBitmapUtils();
                bitmapUtils.display(carImg, userCar.getCarPicture());
            } else {
                carPortHolder.setImageRes(R.id.defaulthead_pic, R.mipmap.airport_defaulthead_pic);
            }

            final ImageView defaultImageView = (ImageView) carPortHolder.findView(R.id.car_port_isdefault);
            if (userCar.getIsDefault() == 1) {
                defaultImageView.setImageResource(R.mipmap.carport_garage_radio_sel);
            } else {
                defaultImageView.setImageResource(R.mipmap.carport_garage_radio_normal);
            }

            // Acts only when this car is not yet the default. It sets the flag on the item, shows
            // the selected icon at once and then notifies the listener. This handler does not
            // touch the other rows.
            defaultImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userCar.getIsDefault() == 0) {
                        userCar.setIsDefault(1);
                        defaultImageView.setImageResource(R.mipmap.carport_garage_radio_sel);
                        listener.onSetDefault(userCar);
                    }
                }
            });

            carPortHolder.findView(R.id.new_car_port_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(userCar);
                }
            });

            carPortHolder.findView(R.id.new_car_port_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEdit(userCar);
                }
            });

            carPortHolder.findView(R.id.set_or_change_brand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChangeBrand(userCar);
                }
            });

            carPortHolder.findView(R.id.car_authentication).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAuthenticate(userCar);
                }
            });

            // The reward text is a second tap target for the same authenticate action as the
            // prompt above it.
            carPortHolder.findView(R.id.car_rewardIntegral).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAuthenticate(userCar);
                }
            });
        }
    }

    /**
     * Affects rows only when they are next bound, so the list must be refreshed for the new value
     * to show.
     */
    public void setRewardPoints(int points) {
        this.rewardPoints = points;
    }

    /**
     * Each callback gets the car object of the tapped row, and onSetDefault gets it after its
     * default flag is already set to 1.
     */
    public interface CarPortActionListener {
        void onSetDefault(UserCarInfo userCar);

        void onEdit(UserCarInfo userCar);

        void onAuthenticate(UserCarInfo userCar);

        void onChangeBrand(UserCarInfo userCar);

        void onDelete(UserCarInfo userCar);
    }
}
