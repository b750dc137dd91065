/*
 * Help screen with two actions: open a web page built from the order details received in the
 * intent, or confirm in a dialog before dialing the customer service line.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.CommonDialog;

public class ParkHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_help);
		this.setTitle("帮助");
		initListeners() ;
	}

	private void initListeners() {
		TextView redingButton = (TextView)this.findViewById(R.id.park_help_rising_screen) ;
		redingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2Web = new Intent(ParkHelpActivity.this , WebActivity.class) ;
				intent2Web.putExtra("WebFlags" , 92) ;
				// The page parameters are a query string built from four intent extras; the parkId
				// value is read from the extra named ParkId.
				intent2Web.putExtra("WebParams" , "orderId=" + getIntent().getStringExtra("orderId") + "&parkId=" + getIntent().getStringExtra("ParkId") + "&carNum=" + getIntent().getStringExtra("carNum") + "&spaceName=" + getIntent().getStringExtra("spaceName")) ;
				startActivity(intent2Web);
			}
		});
		TextView serviceButton = (TextView)this.findViewById(R.id.park_help_customer_service) ;
		serviceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog() ;
			}
		});
	}

	/**
	 * 显示拨打电话对话框
	 */
	private void showCallDialog(){
		CommonDialog callDialog = new CommonDialog(this , R.style.CommonDialog , new CommonDialog.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Positions follow the button array below: 0 is cancel and does nothing here, 1
				// dials.
				switch (position){
					case 0:
						break ;
					case 1:
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						startActivity(new Intent(Intent.ACTION_DIAL , Uri.parse("tel:400-000-0000")));
						break ;
				}
			}
		}) ;
		callDialog.hideTitle();
		callDialog.hideTitleLine();
		callDialog.setBodyText("是否呼叫客服热线" , 0);
		callDialog.addBottomButtons(new String[]{"取消" , "呼叫"} , new int[]{R.color.gray_medium , R.color.orange_light});
		callDialog.setCancelOnTouchOutside(true);
		callDialog.show();
	}
}
