/*
 * Runs a place search screen that ends by handing coordinates back to the calling screen. Typed
 * text, voice results from the recognizer dialog and list taps all feed the PoiSearchHelper
 * singleton, whose callbacks reach this class through poiListener; its messages are reposted to
 * the main-thread handler. Two fragments share one container, history at index 0 and results at
 * index 1, and switchFragment flips between them as the input fills or empties. Choosing a place
 * calls returnResult, which sets the result intent, updates the history kept both in historyList
 * and the SearchDB table, and finishes. A background timer thread limits how long the progress
 * dialog stays up after an explicit search.
 */
package com.dratavik.parkingwe.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.SearchHistoryBean;
import com.dratavik.parkingwe.location.DbHelper;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.enums.DBEnum;
import com.dratavik.parkingwe.module.search.PoiSearchHelper;
import com.dratavik.parkingwe.module.search.SearchCallback;
import com.dratavik.parkingwe.module.search.SearchHistoryFragment;
import com.dratavik.parkingwe.module.search.SearchResultFragment;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseFragmentActivity {


    //声音转换后显示到这里
    public EditText searchInput = null;
    /**
     * The record that returnResult builds, appends to historyList and saves to the database.
     */
    SearchHistoryBean currentHistory;
    /**
     * Mirrors the SearchDB rows read in loadHistory; returnResult appends new entries at the end
     * and treats index 0 as the oldest.
     */
    public ArrayList<SearchHistoryBean> historyList = new ArrayList<>();//历史记录的集合
    /**
     * Shown whenever the input has text and hidden when it empties; a click empties the input.
     */
    private ImageView clearButton;
    /**
     * Created in initViews, shown by doSearch, and dismissed by the timeout message or in
     * onDestroy.
     */
    private ProgressDialog progressDialog = null;
    //定位到的城市
    private String cityName = "深圳";
    //存放fragment的集合
    private List<Fragment> fragments = new ArrayList<>();
    //城市过滤条件
    String cityFilter = "";
    //是否在文字变化时，进行搜索
    boolean searchOnTextChange = true;
    //语音识别
    private RecognizerDialog recognizerDialog = null;//语音交互
    /**
     * Collects recognizer text; each onResult appends to it, and the whole buffer becomes both the
     * input text and the search keyword.
     */
    private StringBuffer resultBuffer = new StringBuffer();
    /**
     * Shows a message's obj as toast text, so obj must be a String; its queue is cleared in
     * onDestroy.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ToastUtils.showText((String) msg.obj);
            return false;
        }
    });
    /**
     * Last timer thread started by doSearch; when it is non-null, doSearch and returnResult stop
     * its loop by clearing searchTimerRunning.
     */
    Thread searchThread;//记录搜索线程
    /**
     * Volatile because the timer thread polls it while the main thread sets and clears it;
     * clearing it ends the loop within one 100 ms tick.
     */
    volatile boolean searchTimerRunning = false;
    /**
     * Counted in 100 ms ticks by timerRunnable: 15 × 10 = 150 ticks pass before the timeout
     * message is sent.
     */
    int timeoutSeconds = 15;//搜索15秒超时
    private int maxHistorySize=7;//最大的历史记录长度
    @ViewInject(R.id.cancel_search)
    private TextView cancelView;//取消或者返回
    /**
     * Set by poiListener for type 1 and copied into each new history record.
     */
    private String areaName = "";//所在城市区域名称
    /**
     * When true, the next text change takes the watcher's else branch instead of searching, and
     * the watcher resets it; onSearchItemClick sets it before writing a history name into the
     * input.
     */
    public boolean skipNextTextChange = false;

    //语音开始
    private void initSpeech() {
        // The init callback only logs; a nonzero code means the engine did not start, yet the
        // dialog is still configured below.
        recognizerDialog = new RecognizerDialog(this, new InitListener() {
            @Override
            public void onInit(int i) {
                LogUtils.i("SpeechRecognizer init() code = " + i);
                if (i != 0) {
                    LogUtils.i("讯飞语音-----------初始化失败,错误码：" + i);
                }
            }
        });
        recognizerDialog.setParameter("accent", "mandarin");
        // 语义模型参数设置
        recognizerDialog.setParameter("domain", "poi");
        recognizerDialog.setParameter("language", "zh_cn");
        // speechListener is declared below as a field; field initialisers run before onCreate
        // calls initSpeech, so it is already set here.
        recognizerDialog.setListener(speechListener);
    }

    private RecognizerDialogListener speechListener = new RecognizerDialogListener() {
        @Override
        public void onError(SpeechError speechError) {
            // On an error only a visible toast is cancelled; the input and the buffer keep their
            // text.
            ToastUtils.cancelToast();
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // Each callback appends its parsed text, so the buffer holds the phrase so far, and a
            // search runs on every callback, not only when isLast is true.
            resultBuffer.append(JsonUtil.parseResult(recognizerResult.getResultString()));
            // Setting the text also fires textWatcher, which may start its own live search for the
            // same string.
            searchInput.setText("" + resultBuffer.toString());
            //光标移到末尾
            searchInput.setSelection(searchInput.getEditableText().length());
            clearButton.setVisibility(View.VISIBLE);
            // Uses the saved current city, falling back to the value already held.
            cityName = PrefsUtils.getDefaultPrefs().getString("currentcity", cityName);
            PoiSearchHelper.getInstance(SearchActivity.this).search(resultBuffer.toString(), cityName, false);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text shows the result fragment and, while live search is on, searches on
            // each change; empty text or a flagged change goes back to history.
            if (s.length() > 0 && !skipNextTextChange) {
                switchFragment(1);
                clearButton.setVisibility(View.VISIBLE);
                if (searchOnTextChange) {//文字边输入，边搜索
                    // Live search passes false as the third argument, while doSearch passes true.
                    PoiSearchHelper.getInstance(SearchActivity.this).search(s.toString(), cityName, false);
                }
            } else {
                // The skip flag covers a single change, so it is reset here; this branch also runs
                // for every empty text.
                skipNextTextChange = false;
                switchFragment(0);
                // Message 2 makes the handler pass the current input text to the result fragment
                // as its keyword.
                handler.sendEmptyMessage(2);
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_search:
                    // Finishes without setting a result.
                    finish();
                    break;
                case R.id.search_page_layout_delete_iv:
                    // Emptying the input runs the watcher's empty branch, which shows history and
                    // hides this button.
                    searchInput.setText("");
                    break;
            }
        }
    };

    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts 100 ms sleeps; the timeout message goes out once, on tick 150, and the loop
            // ends when the handler clears the flag.
            int timeout = 0;
            try {
                while (searchTimerRunning) {
                    Thread.sleep(100);
                    timeout++;
                    if (timeout == timeoutSeconds * 10) {
                        handler.sendEmptyMessage(0);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the timer without sending the timeout message.
                e.printStackTrace();
            }
        }
    };
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Clearing the flag also stops timerRunnable's loop.
                    searchTimerRunning = false;
                    dismissProgress();
                    break;
                case 1:
                    ToastUtils.showText("没有网络，请设置网络!");
                    break;
                // Relies on index 1 being the SearchResultFragment added in initFragments.
                case 2:
                    ((SearchResultFragment)fragments.get(1)).setKeyword(searchInput.getText().toString());
                    break;
            }
            return false;
        }
    });
    //检索结果回调
    private SearchCallback poiListener = new SearchCallback() {

        // Messages from the search helper are re-sent through handler so they are handled on the
        // main thread. Codes handled: 0 timeout, 1 no network, 2 keyword. The helper passes one
        // Message twice, so a copy is queued.
        @Override
        public void handleMessage(Message msg) {
            //回调到主线程
            handler.sendMessage(Message.obtain(msg));
        }

        @Override
        public void onCityChanged(String cityName, int type) {
            // type picks the field that receives the name: 1 the area, 2 the search city, 3 the
            // city filter used for history; any other value is ignored.
            switch (type) {
                case 1:
                    areaName = cityName;
                    break;
                case 2:
                    SearchActivity.this.cityName = cityName;
                    break;
                case 3:
                    cityFilter=cityName;
                    break;
            }
        }

        // Called by the helper with the chosen place, which ends the activity through
        // returnResult.
        @Override
        public void onLocationChanged(double lat, double lng) {
            //点击确定，返回信息
            returnResult(lat, lng);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_page);
        // Replaces historyList with the database rows before the views are set up.
        loadHistory();
        initSpeech();
        initViews();
        //加载历史记录和默认输入fragment
        initFragments();

    }

    @Override
    protected void onDestroy() {
        resultHandler.removeCallbacksAndMessages(null);
        // Dropping queued messages keeps handler callbacks, which touch fragments and the dialog,
        // from running after destruction.
        handler.removeCallbacksAndMessages(null);
        // Dismissed so the dialog is not left attached to the finishing window.
        dismissProgress();
        ToastUtils.cancelToast();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a request to the VM; a collection is not guaranteed.
        System.gc();
    }

    private void initViews() {
        hideTitleBar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("检索中,请稍后...");
        // Cancelable, so the back key hides the dialog, while the timer thread keeps counting
        // until its flag is cleared.
        progressDialog.setCancelable(true);
        cityName = PrefsUtils.getDefaultPrefs().getString("currentcity", cityName);
        clearButton = (ImageView) findViewById(R.id.search_page_layout_delete_iv);
        searchInput = (EditText) findViewById(R.id.search_page_layout_serch_content);
        cancelView.setOnClickListener(clickListener);
        // Sends the singleton helper's callbacks to this activity.
        PoiSearchHelper.getInstance(this).setListener(poiListener);
        //判断是否是推荐搜索
        if (getIntent().getBooleanExtra("search_type", false)) {//是推荐搜索
            String value = getIntent().getStringExtra("value");
            // The text is set before the watcher is added below, so this setText starts no second
            // live search.
            searchInput.setText(value);
            searchInput.setSelection(searchInput.getEditableText().length());
            clearButton.setVisibility(View.VISIBLE);
            //在当前城市搜索
            cityName = PrefsUtils.getDefaultPrefs().getString("currentcity", cityName);
            PoiSearchHelper.getInstance(this).search(value, cityName, false);
        }
        clearButton.setOnClickListener(clickListener);
        searchInput.addTextChangedListener(textWatcher);
        //给编辑框添加回车监听事件(处理虚拟键盘)
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down Enter, so one press starts one search; returning false
                // lets the event continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //点击搜索时的调用的函数，值为查询框内容
                    doSearch(searchInput.getText().toString());
                }
                return false;
            }
        });

    }

    private void showProgress() {
        // Guards against showing twice when doSearch runs while the dialog is already up.
        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Reads the helper's current result list; pos must be a valid index into it.
     */
    private String cityNameAt(int pos) {
        return PoiSearchHelper.getInstance(this).getPois().get(pos).getCityName();
    }

    private String titleAt(int pos) {
        return PoiSearchHelper.getInstance(this).getPois().get(pos).getTitle();
    }

    /**
     * 点击列表项搜索
     */
    public void onSearchItemClick(int pos, int type) {
        // type 0 is a history row, any other value a result row. This class only ever sets live
        // search to false, here.
        searchOnTextChange=false;
        if (type == 0) {
            // History rows with an empty city fall back to the saved current city.
            if (historyList.get(pos).getCity().equals("")) {//使用当前城市
                cityName = PrefsUtils.getDefaultPrefs().getString("currentcity", cityName);
            } else {
                cityName = historyList.get(pos).getCity();
            }
            // Set before setText so the watcher does not search for this name; the stored
            // coordinates are returned directly.
            skipNextTextChange = true;
            searchInput.setText(historyList.get(pos).getName());
            searchInput.setSelection(searchInput.getEditableText().length());
            returnResult(historyList.get(pos).getLatitude(), historyList.get(pos).getLongitude());
        } else {
            // For a result with a city: if the current city name contains 省 after its first
            // character, the city becomes 全国, otherwise the result's city; a result without a city
            // falls back to the saved current city.
            if (!"".equals(cityNameAt(pos))) {
                if (cityName.indexOf("省")>0) {//全国
                    cityName = "全国";
                } else
                    cityName = cityNameAt(pos);
            } else {
                cityName = PrefsUtils.getDefaultPrefs().getString("currentcity", cityName);
            }
            // With live search just turned off, this setText only switches to the result fragment;
            // selectPoi then passes the choice to the helper.
            searchInput.setText(titleAt(pos));
            PoiSearchHelper.getInstance(this).selectPoi(pos);

        }
    }


    void initFragments() {
        SearchResultFragment fragmentResult = new SearchResultFragment();
        SearchHistoryFragment fragmentHistory = new SearchHistoryFragment();
        // The order sets the indices used by switchFragment, the watcher and handler message 2:
        // history at 0, results at 1.
        fragments.add(fragmentHistory);
        fragments.add(fragmentResult);
        // Only one fragment is added now; switchFragment adds the other the first time it is
        // shown.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //推荐搜索时显示结果界面，否则显示历史记录界面
        if (getIntent().getBooleanExtra("search_type", false)) {
            transaction.add(R.id.content_frame, fragments.get(1));
        } else {
            transaction.add(R.id.content_frame, fragments.get(0));
        }
        // commitAllowingStateLoss avoids an exception if the activity state has already been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 开始搜索
     */
    public void doSearch(String keyword) {
        ToastUtils.cancelToast();
        // An empty keyword only shows a toast; no dialog or timer starts.
        if (keyword.equals("")) {
            ToastUtils.showText("检索关键字不能为空~~");
            return;
        }
        showProgress();
        //分析关键字是否包含城市名称
        int pos = PoiSearchHelper.getInstance(this).indexOfCity(keyword);
        if (pos > 0) {
            this.cityName = keyword.substring(0, pos);
        }
        //测试是否能够检索到,防止进入死循环，超时退出
        if (searchThread != null) {
            searchTimerRunning = false;
        }
        try {
            Thread.sleep(101);//保证已经退出循环了
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        searchTimerRunning = true;
        searchThread = new Thread(timerRunnable);
        searchThread.start();
        PoiSearchHelper.getInstance(this).search(keyword, cityName, true);
    }

    /**
     * 返回结果
     */
    public void returnResult(double parkingLat, double parkingLong) {

        Intent result = new Intent();
        //新的意图
        result.setAction("search_intent_action");
        // The point is a two-element array, latitude first, sent with the input text and the
        // search city.
        result.putExtra("search_point", new double[]{parkingLat, parkingLong});
        result.putExtra("search_text", searchInput.getText().toString());
        result.putExtra("city", cityName);
        // Stops the timer loop before the screen closes.
        if (searchThread != null) {
            searchTimerRunning = false;
        }
        // The result is set before the history writes, so a database failure still returns it.
        setResult(200, result);
        //保存关键字到历史记录
        try {
            removeHistory(searchInput.getText().toString());//移除已存在的同名记录
            // removeHistory runs first, so a repeated keyword is not counted twice. When the list
            // holds 7 entries, the oldest record, at index 0, is deleted from the database.
            if (historyList.size() == maxHistorySize) {//达到上限时删除最早一条历史记录
                DbHelper.deleteEntity(DBEnum.SearchDB, historyList.get(0));
                LogUtils.v("搜索长度是否等于5：" + historyList.size());
            }
            currentHistory = new SearchHistoryBean();
            currentHistory.setName(searchInput.getText().toString());
            currentHistory.setTime(System.currentTimeMillis());
            currentHistory.setLatitude(parkingLat);
            currentHistory.setLongitude(parkingLong);
            // The history city uses the filter set by onCityChanged type 3 if there is one,
            // otherwise the search city.
            if (!cityFilter.equals("")) {
                //通过城市过滤
                currentHistory.setCity(cityFilter);
            } else {//城市不过滤
                currentHistory.setCity(cityName);
            }
            //所在的地点区域(可为空)
            currentHistory.setArea(areaName);
            // Appended at the end, so index 0 stays the oldest; the list changes before the save,
            // so a failed save leaves the entry only in memory.
            historyList.add(currentHistory);
            DbHelper.saveEntity(DBEnum.SearchDB, currentHistory);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Runs whether or not the database steps succeeded.
        finish();
    }


    public void switchFragment(int i) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // i must be 0 or 1, and (i + 1) % 2 is the other index: i = 1 hides history at 0 and shows
        // results, adding them on first use.
        if (fragments.get(i).isAdded()) {
            transaction.hide(fragments.get((i + 1) % 2)).show(fragments.get(i)).commit();
        } else {
            transaction.hide(fragments.get((i + 1) % 2)).add(R.id.content_frame, fragments.get(i)).commit();
        }
    }


    /**
     * 加载历史记录
     */
    void loadHistory() {
        try {
            // The cast needs the returned list to be an ArrayList; null becomes an empty list, and
            // a DbException leaves the field as it was, empty at creation.
            historyList = (ArrayList<SearchHistoryBean>) DbHelper.findAllEntities(DBEnum.SearchDB, SearchHistoryBean.class);
            if (historyList == null) {
                historyList = new ArrayList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除存在的历史记录
     */
    void removeHistory(String key) throws DbException {
        // Deletes only the first record whose name exactly equals key, from both the database and
        // the list.
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).getName().equals(key)) {
                DbHelper.deleteEntity(DBEnum.SearchDB, historyList.get(i));
                historyList.remove(i);
                return;
            }
        }
    }

}
