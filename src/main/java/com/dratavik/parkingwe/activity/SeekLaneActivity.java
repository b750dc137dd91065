/*
 * Shows an indoor parking map for one floor and space number passed in the intent extras. onCreate
 * reads the extras, registers listeners that log location status and navigation distance, and sets
 * the map source; once the map is ready it prompts to enable Bluetooth, sets location mode 0 and
 * books the space. An options menu item switches to mode 1 and asks the map to find the same
 * space. onDestroy removes the listeners, destroys the map and drops its reference.
 */
package com.dratavik.parkingwe.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.BluetoothHelper;

import mapsdk.seeklane.com.CommandResult;
import mapsdk.seeklane.com.DMap;
import mapsdk.seeklane.com.DMapCallback;

public class SeekLaneActivity extends AppCompatActivity {
    private String floor;//楼层
    private String parkingNumber;//车位号
    private DMap map;//地图
    //注册导航距离监听
    private void registerDistanceListener(){
        map.registerNavigationDistanceEvent(new CommandResult() {
            @Override
            public void onCommandResult(String s) {
                LogUtils.i("registerNavigationDistanceEvent is:" + s);
            }
        });
    }
    //注册定位状态监听（几号点位）
    private void registerLocationListener(){
        map.registerLocationStatusEvent(new CommandResult() {
            @Override
            public void onCommandResult(String s) {
                LogUtils.i("registerLocationStatusEvent is:" + s);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_seeklane);
        //获取DMap的实例
        map = (DMap) findViewById(R.id.webView);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, floor and parkingNumber stay null and are passed to the map as null.
        if (bundle != null){
            floor = bundle.getString("floor");
            // Keeps the text before the first 层, so B2层 becomes B2; the extra must contain 层,
            // because indexOf returns -1 otherwise and substring throws.
            floor = floor.substring(0, floor.indexOf("层"));
            parkingNumber = bundle.getString("number");
        }
        registerLocationListener();
        registerDistanceListener();
        //设置地图资源路径和key
        map.setMapSource("https://location.seeklane.com/seeklane/single-park/index.html", "YOUR_MAP_KEY");
        map.setMapReadyListener(new DMapCallback() {
            @Override
            public void onMapReady() {
                //打开蓝牙
                BluetoothHelper helper = new BluetoothHelper();
                helper.showEnableBluetoothDialog(SeekLaneActivity.this);
                // Mode 0 goes with booking here; the menu handler uses mode 1 with finding.
                map.setLocationMode(0);
                //获取数据
                map.bookParking(floor, parkingNumber, new CommandResult() {
                    @Override
                    public void onCommandResult(String s) {
                        LogUtils.i("bookParking is:" + s);
                    }
                });
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST + 99 is the id that onOptionsItemSelected checks.
        menu.add(Menu.NONE, Menu.FIRST + 99, 1, "反寻车位");
        return true;
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared and the map destroyed before super.onDestroy, then the reference
        // is dropped.
        map.setDBluetoothListener(null);
        map.unregisterLocationStatusEvent();
        map.unregisterNavigationDistanceEvent();
        map.destroy();
        map = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST + 99) {
            map.setLocationMode(1);
            map.findParking(floor, parkingNumber, new CommandResult() {
                @Override
                public void onCommandResult(String s) {
                    LogUtils.i("findParking is:" + s);
                }
            });
        }
        // Other items fall through to default handling.
        return super.onOptionsItemSelected(item);
    }
}
