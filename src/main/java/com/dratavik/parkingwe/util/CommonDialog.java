/*
 * Builds a full-width dialog from one fixed layout with a title row, a body area and a bottom
 * button row, and lets callers fill, style or hide each part after construction. Both constructors
 * inflate the layout and look up every view first, so any setter may be called right after
 * creating the dialog and before showing it. Bottom buttons and list rows report the chosen index
 * through an ItemClickListener. When the constructor's listener is also a DismissCallback, it is
 * told every time the dialog is dismissed. The outside-touch flag is kept in a field because the
 * back-key handling reads the same setting.
 */
package com.dratavik.parkingwe.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.StringArrayAdapter;

public class CommonDialog extends Dialog
{
	/**
	 * Leaves the callback null, so dismiss sends no DismissCallback notice.
	 */
	public CommonDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
		initViews();
	}

	public CommonDialog(Context context, int theme, ItemClickListener callback)
	{
		super(context, theme);
		this.context = context;
		initViews();
		this.callback = callback;
	}

	private LinearLayout titleContainer, titleLayout, bodyContainer,
			bottomContainer, bottomLayout;
	private View titleLine, bottomLine;
	private TextView titleText, bodyText;
	/**
	 * Read by onKeyDown to decide whether the back key is diverted; change it only through
	 * setCancelOnTouchOutside so both stay in step.
	 */
	private boolean cancelOnTouchOutside = true;
	private Context context;
	private ItemClickListener callback;

	public interface ItemClickListener
	{
		void onItemClick(int which);
	}

	/**
	 * Extending ItemClickListener lets the single object passed to the constructor receive both
	 * item clicks and dismissal notices.
	 */
	public interface DismissCallback extends ItemClickListener
	{
		void onDismissed();
	}

	/**
	 * All view fields are looked up here, so no setter works before this runs. The window width
	 * becomes MATCH_PARENT and the decor view gets equal left and right padding from a dimension
	 * resource, so the dialog spans the screen minus those two margins.
	 */
	private void initViews()
	{
		super.setContentView(R.layout.dialog_util);
		titleContainer = (LinearLayout) findViewById(R.id.title);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		bodyContainer = (LinearLayout) findViewById(R.id.body);
		bottomContainer = (LinearLayout) findViewById(R.id.bottom);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		titleLine = findViewById(R.id.title_line);
		bottomLine = findViewById(R.id.bottom_line);
		titleText = (TextView) findViewById(R.id.title_text);
		bodyText = (TextView) findViewById(R.id.body_text);
		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getDecorView().setPadding(
				context.getResources().getDimensionPixelSize(R.dimen.dp_27), 0,
				context.getResources().getDimensionPixelSize(R.dimen.dp_27), 0);
	}

	/**
	 * Sets the Dialog's own touch behaviour and the stored flag together, so touch handling and
	 * onKeyDown agree.
	 */
	public void setCancelOnTouchOutside(boolean cancelOnTouchOutside)
	{
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		setCanceledOnTouchOutside(cancelOnTouchOutside);
	}

	/**
	 * A color of 0 keeps the layout's color; any other value is a color resource id, not an ARGB
	 * value. Making the text visible undoes an earlier hideBodyText.
	 */
	public void setBodyText(CharSequence text, int color)
	{
		bodyText.setVisibility(View.VISIBLE);
		bodyText.setText(text);
		if (color != 0)
			bodyText.setTextColor(context.getResources().getColor(color));
	}

	public void setBodyTextWithIcon(CharSequence text, int color, int resId)
	{
		bodyText.setVisibility(View.VISIBLE);
		bodyText.setText(text);
		if (color != 0)
			bodyText.setTextColor(context.getResources().getColor(color));
		if (resId != 0)
		{
			// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
			// own minimum width and height and placed at the left of the text.
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bodyText.setCompoundDrawables(drawable, null, null, null);
			bodyText.setCompoundDrawablePadding(context.getResources()
					.getDimensionPixelSize(R.dimen.dp_05)); // 图片和文字间距
		}
	}

	/**
	 * The notice fires after the window is dismissed, on every call, including those made by the
	 * button and list handlers.
	 */
	@Override
	public void dismiss()
	{
		super.dismiss();
		if (callback instanceof DismissCallback)
			((DismissCallback) callback).onDismissed();
	}

	public void addBottomButtons(String[] texts, final int[] colors)
	{
		addBottomButtonsWithDivider(texts, colors, R.color.line);
	}

	/**
	 * Each button has weight 1, so n texts share the row equally. Between buttons a divider is
	 * added, giving for three texts: button, divider, button, divider, button. The same background
	 * resource colors the horizontal line above the row.
	 */
	public void addBottomButtonsWithDivider(String[] texts, final int[] colors,
			int dividerBg)
	{
		bottomLine.setBackgroundResource(dividerBg);
		for (int i = 0; i < texts.length; ++i)
		{
			if (i != 0)
			{
				View divider = new View(context);
				divider.setBackgroundResource(dividerBg);
				// This overload takes width and height, so the divider is 2 pixels wide and full
				// height.
				bottomLayout.addView(divider, 2, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			TextView textView = new TextView(context);
			textView.setText(texts[i]);
			textView.setTextSize(16f);
			// Inside the colors array, 0 keeps the default text color; past its end the first
			// entry is reused, e.g. two texts with one color give both buttons that color.
			if (colors.length > i)
			{
				if (colors[i] != 0)
					textView.setTextColor(context.getResources().getColor(
							colors[i]));
			}
			else
				// 兼容
				textView.setTextColor(context.getResources().getColor(
						colors[0]));
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.weight = 1f;
			textView.setLayoutParams(params);
			bottomLayout.addView(textView);
			// Copied into a final local so each anonymous listener keeps its own button's index.
			final int position = i;
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				@SuppressWarnings("deprecation")
				public void onClick(View v)
				{
					// Uses the constructor callback, which must be non-null. The index is reported
					// before dismiss, so a DismissCallback sees onItemClick and then onDismissed.
					callback.onItemClick(position);
					dismiss();
				}
			});
		}
	}

	public void setTitleText(String title, int color)
	{
		titleText.setText(title);
		if (color != 0)
			titleText.setTextColor(context.getResources().getColor(color));
	}

	public void setTitleTextWithIcon(String title, int color, int resId)
	{
		titleText.setText(title);
		if (color != 0)
			titleText.setTextColor(context.getResources().getColor(color));
		if (resId != 0)
		{
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			titleText.setCompoundDrawables(drawable, null, null, null);
			titleText.setCompoundDrawablePadding(context.getResources()
					.getDimensionPixelSize(R.dimen.dp_06)); // 图片和文字间距
		}
	}

	/**
	 * The list is inflated without a parent and appended to the body container. A tap dismisses
	 * first and then reports the position to this listener, so a DismissCallback given to the
	 * constructor gets onDismissed before this onItemClick.
	 */
	@SuppressWarnings("deprecation")
	public void addListView(String[] selection, final ItemClickListener listener)
	{
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_util_list, null);
		ListView lv = (ListView) view.findViewById(R.id.dialog_list);
		lv.setAdapter(new StringArrayAdapter(context, selection));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id)
			{
				dismiss();
				listener.onItemClick(position);
			}
		});
		bodyContainer.addView(view);
	}

	public void hideBottom()
	{
		bottomContainer.setVisibility(View.GONE);
	}

	public void hideTitle()
	{
		titleContainer.setVisibility(View.GONE);
	}

	public void hideTitleLine()
	{
		titleLine.setVisibility(View.GONE);
	}

	public void hideBodyText()
	{
		bodyText.setVisibility(View.GONE);
	}

	/**
	 * The value is extra spacing in pixels added to each line, with the multiplier kept at 1.
	 */
	public void setBodyLineSpacing(int lineSpacing)
	{
		bodyText.setLineSpacing(lineSpacing, 1f);
	}

	/**
	 * With outside-touch cancelling off, back starts the home screen through a new-task HOME
	 * intent and skips the super call, so the Dialog's own back handling is not started and the
	 * dialog stays open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (!cancelOnTouchOutside)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setBodyPadding(int left, int top, int right, int bottom)
	{
		bodyText.setPadding(left, top, right, bottom);
	}

	/**
	 * TextView.setTextSize with one argument takes scaled pixels (sp).
	 */
	public void setBodyTextSize(int textSize)
	{
		bodyText.setTextSize(textSize);
	}

	/**
	 * Fake bold thickens the strokes on the paint, so the title keeps its current typeface.
	 */
	public void setTitleBold(boolean bold)
	{
		TextPaint paint = titleText.getPaint();
		paint.setFakeBoldText(bold);
	}

	public void setTitleLayoutGravity(int gravity)
	{
		titleLayout.setGravity(gravity);
	}
}
