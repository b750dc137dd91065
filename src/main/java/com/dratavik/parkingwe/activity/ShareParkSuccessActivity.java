/*
 * Confirmation page after a shared space is published: one button opens that space's detail page
 * and closes this page, and the other only closes it. Whenever the page is destroyed it broadcasts
 * share_list_refresh, so receivers of that action can reload their lists.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.BroadcastHelper;

public class ShareParkSuccessActivity extends BaseActivity{

    @ViewInject(R.id.share_park_success_look)
    private Button lookButton;
    @ViewInject(R.id.share_park_success_finish)
    private Button finishButton;

    private void initListeners(){
        setTitle(getString(R.string.publish_share_park));
        lookButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.share_park_success_look:
                    Intent intent=new Intent(ShareParkSuccessActivity.this,
                            ShareParkDetailActivity.class);
                    // Passes on the SharedId extra this page was started with; if it is absent,
                    // the extra is null.
                    intent.putExtra("SharedId",getIntent().getStringExtra("SharedId"));
                    startActivity(intent);
                    // falls through: this page closes after opening the detail page
                case R.id.share_park_success_finish:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_park_success);

        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Sent on every destruction, whichever way the page is left.
        new BroadcastHelper().sendBroadcast(this,"share_list_refresh");
        super.onDestroy();
    }
}
