/*
 * Lets the user pick a vehicle brand and then a model, and saves that choice together with the
 * model's logo for the car named by the carSeq extra. loadBrandGroups fetches all brands,
 * parseBrandGroups appends them to brandGroups sorted by initial, and the handler refreshes the
 * list. The side bar jumps to the first brand for a letter. Tapping a brand remembers its name and
 * calls loadModelsByBrand, whose reply is flattened into header and model rows and shown in a side
 * popup. Picking a model row downloads its logo on a worker thread and passes it to saveCarModel,
 * which closes the popup and the screen on success.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.adapter.CarBrandChildAdapter;
import com.dratavik.parkingwe.adapter.CarBrandGroupAdapter;
import com.dratavik.parkingwe.adapter.GenericListAdapter;
import com.dratavik.parkingwe.bean.CarBrandChildAdapterBean;
import com.dratavik.parkingwe.bean.CarBrandChildListBean;
import com.dratavik.parkingwe.bean.CarBrandGroupListBean;
import com.dratavik.parkingwe.util.ImageCompressor;
import com.dratavik.parkingwe.util.StatusBarHelper;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.view.SideBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改车辆品牌
 */
public class CarBrandActivity extends BaseActivity {
    @ViewInject(R.id.car_brand_RV)
    RecyclerView brandList;
    @ViewInject(R.id.car_brand_tips)
    TextView tipsText;
    @ViewInject(R.id.car_brand_sideBar)
    SideBar sideBar;
    @ViewInject(R.id.car_brand_shadow)
    View shadowView;
    private PopupWindow popupWindow;
    private View popupContentView;
    private LinearLayoutManager layoutManager;
    private CarBrandGroupAdapter brandAdapter;
    /**
     * Identifies the car being edited; it is read from the Intent once and sent unchanged with the
     * save request.
     */
    private String carSeq;
    /**
     * Shared with CarBrandGroupAdapter, so items are added to this same list and the adapter is
     * notified, rather than the list being replaced.
     */
    private ArrayList<CarBrandGroupListBean> brandGroups = new ArrayList<>();
    /**
     * Message 0 refreshes the brand list after parsing; -1 reports a failed or unreadable reply.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    brandAdapter.notifyDataSetChanged();
                    break;
                case -1:
                    ToastUtils.showToast(R.string.no_network);
                    break;
            }
            return false;
        }
    });
    /**
     * Brand chosen in the main list; it is set before loadModelsByBrand so that saveCarModel can
     * send it along with the model name.
     */
    private String selectedBrandName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand);
        carSeq = getIntent().getStringExtra("carSeq");
        initViews();
        loadBrandGroups();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitle("选择车型");
        sideBar.setTextView(tipsText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The first character of the touched letter is matched against brand initials; -1
                // means no brand starts with it, and the list stays where it is.
                int position = brandAdapter.findPositionByInitial(s.charAt(0));
                if (position != -1) {
                    // Offset 0 places the matched row at the very top of the list.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        // Created after the side-bar listener is registered; the listener only reads layoutManager
        // when touched, by which time it is set.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(layoutManager.VERTICAL);
        brandList.setLayoutManager(layoutManager);
        brandAdapter = new CarBrandGroupAdapter(this, brandGroups);
        brandList.setAdapter(brandAdapter);
        brandAdapter.setOnItemClickListener(new CarBrandGroupAdapter.CarBrandGroupClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String brandId = brandGroups.get(position).getId();
                selectedBrandName = brandGroups.get(position).getName();
                loadModelsByBrand(brandId);
            }
        });
    }

    /**
     * 解析品牌集合列表
     */
    private void parseBrandGroups(ResponseInfo<String> response) throws JSONException {
        JSONObject jObject = new JSONObject(response.result);
        // The reply must contain modelsBrandInfoList; if it is absent, get throws JSONException,
        // which loadBrandGroups turns into message -1.
        String accountJson = jObject.get("modelsBrandInfoList").toString();
        Gson myGson = new Gson();
        List<CarBrandGroupListBean> itemlist = myGson.fromJson(accountJson, new TypeToken<List<CarBrandGroupListBean>>() {
        }.getType());
        if (itemlist != null && itemlist.size() > 0) {
            // Rows are appended, not replaced; an empty or null list adds nothing, but the sort
            // still runs.
            brandGroups.addAll(itemlist);
        }
        Collections.sort(brandGroups, new Comparator<CarBrandGroupListBean>() {
            @Override
            public int compare(CarBrandGroupListBean o1, CarBrandGroupListBean o2) {
                // Orders by the first character of each initial: initial "A" against "C" gives -2,
                // so A comes first. Brands sharing an initial keep their received order because
                // Collections.sort is stable.
                return (o1.getInitial().charAt(0) - o2.getInitial().charAt(0));
            }
        });
    }

    /**
     * 加载品牌集合列表
     */
    private void loadBrandGroups() {
        HttpUtils xu = new HttpUtils();
        RequestParams params = new RequestParams();
        xu.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usermodels/queryAllCarBrand", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(-1);
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.i(response.result);
                try {
                    parseBrandGroups(response);
                    // The adapter is notified through the handler, so the refresh happens on the
                    // main thread.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * 保存车辆型号
     */
    private void saveCarModel(final String carSeq, String carBrand, String carModels, File carPicture) {
        HttpUtils xu = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("carSeq", carSeq);
        params.addQueryStringParameter("carBrand", carBrand);
        params.addQueryStringParameter("carModels", carModels);
        // The logo file goes in the request body, while the other fields go on the query string.
        params.addBodyParameter("carPicture", carPicture);

        xu.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usermodels/saveCarModelsInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed save is only logged; the popup stays open so another model can be
                // tried.
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.i(response.result);
                try {
                    JSONObject jObject = new JSONObject(response.result);
                    if (0 == jObject.getInt("status")) {
                        LogUtils.i("车型保存成功");
                        // Closes the popup and then the activity once the server reports status 0.
                        popupWindow.dismiss();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将车型分组展开为带标题行的列表
     */
    private void flattenBrands(List<CarBrandChildListBean> brandListBeans) {
        // Two groups with two and one models become five rows, with headers at positions 0 and 3
        // and each model following its header.
        List<CarBrandChildAdapterBean> adapterBeans = new ArrayList<>();
        for (int i = 0; i < brandListBeans.size(); i++) {
            String index = brandListBeans.get(i).getName();

            CarBrandChildAdapterBean header = new CarBrandChildAdapterBean();
            header.setName(index);
            // Header rows carry only the group name and no picture URL; selectBrandItem ignores
            // them.
            header.setTitle(true);
            adapterBeans.add(header);

            List<CarBrandChildListBean.ListBean> childListBeans = brandListBeans.get(i).getList();
            for (int j = 0; j < childListBeans.size(); j++) {
                String name = childListBeans.get(j).getName();
                String pictureUrl = childListBeans.get(j).getLogo();
                CarBrandChildAdapterBean adapterBean = new CarBrandChildAdapterBean();
                adapterBean.setName(name);
                adapterBean.setTitle(false);
                adapterBean.setPicUrl(pictureUrl);
                adapterBeans.add(adapterBean);
            }
        }
        showBrandPopup(adapterBeans);
    }

    /**
     * 显示品牌型号弹出窗
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showBrandPopup(final List<CarBrandChildAdapterBean> brands) {
        // The popup takes half the screen width.
        int popupWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;

        int popupHeight = getWindowManager().getDefaultDisplay().getHeight();
        int statusBarHeight = StatusBarHelper.getInstance().getStatusBarHeight(this);
        int titleBarHeight = DensityUtils.dpToPx(45.0f);
        // Height fills the screen below the status bar and a 45dp title bar. For example, a 1920px
        // display with a 72px status bar, where 45dp converts to 135px, leaves 1713px.
        int myContentHeight = popupHeight - statusBarHeight - titleBarHeight;

        // The popup and its content view are made once and reused, so the size computed on the
        // first call is kept for later brands.
        if (null == popupWindow) {
            popupContentView = getLayoutInflater().inflate(R.layout.pop_car_brand, null);
            popupWindow = new PopupWindow(popupContentView, popupWidth, myContentHeight, true);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.CarPortPopupAnim);

        RecyclerView child = (RecyclerView) popupContentView.findViewById(R.id.pop_car_port_RV);
        child.setLayoutManager(new LinearLayoutManager(this));
        // A fresh adapter is bound on each call, replacing the model rows of the previous brand.
        GenericListAdapter<CarBrandChildAdapterBean> adapter = new CarBrandChildAdapter(this, brands, R.layout.adapter_car_brand_child);
        child.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectBrandItem(position, brands);
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.setVisibility(View.GONE);
            }
        });
        // Dropped below titleLine with Gravity.RIGHT alignment. The shadow appears only if the
        // popup actually shows, and the dismiss listener hides it again.
        popupWindow.showAsDropDown(titleLine, 0, 0, Gravity.RIGHT);

        if (popupWindow.isShowing()) {
            shadowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择品牌指定项
     */
    private void selectBrandItem(final int position, final List<CarBrandChildAdapterBean> brands) {
        // Only model rows start a save; header rows do nothing.
        final boolean isTitle = brands.get(position).getTitle();
        if (!isTitle) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Download and file writing run on a new thread, off the main thread, and
                    // saveCarModel is also started from this thread.
                    Bitmap bitmap = ImageCompressor.getInstance().getBitmapFromUrl(brands.get(position).getPicUrl());
                    // Every selection writes the same brand.jpg in the external storage root,
                    // replacing the previous logo.
                    final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "brand.jpg");
                    ImageCompressor.getInstance().saveBitmap(bitmap, file);
                    saveCarModel(carSeq, selectedBrandName, brands.get(position).getName(), file);
                }
            }).start();
        }
    }

    /**
     * 加载品牌里的车型列表
     *
     * @param brandId 品牌id
     */
    public void loadModelsByBrand(String brandId) {
        HttpUtils xu = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("brandId", brandId);
        xu.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/usermodels/getModelsByBrand", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(-1);
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.i(response.result);
                try {
                    JSONObject jObject = new JSONObject(response.result);
                    // Models are read from the result field; an empty or null list shows no popup.
                    String accountJson = jObject.get("result").toString();
                    Gson myGson = new Gson();
                    List<CarBrandChildListBean> itemlist = myGson.fromJson(accountJson, new TypeToken<List<CarBrandChildListBean>>() {
                    }.getType());
                    if (itemlist != null && itemlist.size() > 0) {
                        flattenBrands(itemlist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unreadable replies show the same no-network toast as a failed request.
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops any queued refresh or toast, so none runs after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
