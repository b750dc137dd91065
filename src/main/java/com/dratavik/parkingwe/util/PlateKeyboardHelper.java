/*
 * Fills a row of single-character plate boxes from a custom on-screen keyboard. index is both the
 * count of filled boxes and the next one to fill: box 0 takes a key from the province keyboard,
 * later boxes from the letter/number keyboard, and box 7 is the extra box that shows the "+\n新能源"
 * placeholder while empty. The key listener moves an orange border to the current box and, when a
 * confirm button was given, rewrites its text after every key.
 */
package com.dratavik.parkingwe.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dratavik.parkingwe.R;

public class PlateKeyboardHelper {
	private Keyboard letterKeyboard;
	private Keyboard provinceKeyboard;
	private KeyboardView keyboardView;
	/**
	 * Must hold at least eight boxes; the listener reads indices 0 to 7.
	 */
	private EditText[] plateInputs = new EditText[0];
	private int index = 0;
	private Activity activity;
	private View confirmButton;

	public PlateKeyboardHelper(Activity activity, EditText[] plateInputs, KeyboardView keyboardView, View confirmButton) {
		this.activity = activity;
		this.plateInputs = plateInputs;
		this.confirmButton = confirmButton;
		// confirmButton must be a Button, since the listener casts it.
		setupKeyboard(keyboardView);
	}

	public PlateKeyboardHelper(Activity activity, EditText[] plateInputs, KeyboardView keyboardView) {
		this.activity = activity;
		this.plateInputs = plateInputs;
		setupKeyboard(keyboardView);
	}

	public void switchKeyboard(boolean isSwitch2Letters) {
		if (isSwitch2Letters) {
			keyboardView.setKeyboard(letterKeyboard);
		} else {
			keyboardView.setKeyboard(provinceKeyboard);
		}
	}

	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	public void setupKeyboard(KeyboardView keyboardView) {
		provinceKeyboard = new Keyboard(activity, R.xml.province_abbreviation);
		letterKeyboard = new Keyboard(activity, R.xml.number_or_letters);
		this.keyboardView = keyboardView;
		this.keyboardView.setKeyboard(0 == this.index ? provinceKeyboard : letterKeyboard);
		this.keyboardView.setEnabled(true);
		this.keyboardView.setPreviewEnabled(false);
		this.keyboardView.setOnKeyboardActionListener(keyListener);
	}

	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}


	@SuppressLint("SetTextI18n")
	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			switch (primaryCode) {
			// key code -3 deletes the last entered character
			case -3:
				// Clears the last filled box, greys the one that was current, steps back and
				// highlights the cleared box, or restores box 7's placeholder. With index 3, box 2
				// is cleared, box 3 greyed and index becomes 2. At 0 it returns early, skipping
				// the button update.
				if (index == 0) {
					return;
				}
				plateInputs[index - 1].setText("");
				if (index < 7) {
					plateInputs[index].setBackgroundResource(R.drawable.shape_corners_stroke_gray);
				}
				index--;
				if (index < 1) {
					switchKeyboard(false);
				}
				if (index == 7) {
					plateInputs[index].setText("+\n新能源");
					plateInputs[index].setTextSize(10);
				} else {
					plateInputs[index].setBackgroundResource(R.drawable.shape_corners3_stroke_orange);
				}
				break;
			// Keys 73 and 79 are swallowed without filling a box.
			case 73:
			case 79:
				break;
			case -1:
				switchKeyboard(true);
				break;
			case -2:
				switchKeyboard(false);
				break;
			default:
				// Any other code is written as a character into the current box; since index is
				// never negative, each such key also switches to the letter keyboard. Box 7 gets
				// larger bold text instead of a border change. Once index reaches 8, further keys
				// fill nothing.
				if (index >= 0) {
					switchKeyboard(true);
				}
				if (index <= 7) {
					plateInputs[index].setText(Character.toString((char) primaryCode));
					if (index == 7) {
						plateInputs[index].setTextSize(18);
						plateInputs[index].getPaint().setFakeBoldText(true);
					} else {
						plateInputs[index].setBackgroundResource(R.drawable.shape_corners_stroke_gray);
					}
					index++;
					if (index < 7) {
						plateInputs[index].setBackgroundResource(R.drawable.shape_corners3_stroke_orange);
					}
				}
				break;
			}
			// Shows "确认改为：" followed by boxes 0 to 6, and box 7 unless it still holds the
			// placeholder.
			if (confirmButton != null) {
				((Button) confirmButton)
						.setText("确认改为：" + plateInputs[0].getText().toString() + plateInputs[1].getText().toString() + plateInputs[2].getText().toString() + plateInputs[3]
								.getText().toString() + plateInputs[4].getText().toString() + plateInputs[5].getText().toString() + plateInputs[6].getText().toString() + (
								!plateInputs[7].getText().toString().contains("新能源") ? plateInputs[7].getText().toString() : ""));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeUp() {
		}
	};

}
