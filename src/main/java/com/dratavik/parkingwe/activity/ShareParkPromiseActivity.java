/*
 * Shows the promise screen that has to be passed before publishing a shared parking space. The
 * publish button's enabled state follows the agreement checkbox, and the rules text opens a
 * WebActivity page. Tapping publish starts ShareParkPublishActivity and finishes this screen.
 * setupViews runs after setContentView because it looks up views in activity_share_park_promise.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dratavik.parkingwe.R;

public class ShareParkPromiseActivity extends BaseActivity {
    private void setupViews() {
        final Button cmdPublish = (Button) findViewById(R.id.share_park_publish);
        cmdPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShareParkPromiseActivity.this, ShareParkPublishActivity.class));
                // Finishing here means that Back from the publish screen skips this promise
                // screen.
                ShareParkPromiseActivity.this.finish();
            }
        });

        CheckBox chkAgree = (CheckBox) findViewById(R.id.share_park_checkbox);
        chkAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Updated on every check change; the state before the first change comes from the
                // layout.
                cmdPublish.setEnabled(isChecked);
            }
        });

        TextView txtRules = (TextView) findViewById(R.id.share_park_rules);
        txtRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareParkPromiseActivity.this, WebActivity.class);
                intent.putExtra("WebFlags", 97);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_park_promise);
        hideTitleLine();
        setupViews();
    }
}
