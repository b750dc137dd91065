/*
 * Wraps a CountDownTimer that writes the remaining time into a view, and start keeps that view
 * disabled while it counts. Each constructor takes its duration and tick interval in seconds and
 * differs only in how ticks render: a TextView with a coloured tail, a plain TextView hidden on
 * finish, or a Button with prefix, suffix and an optional format. onFinish reads the listener
 * field when it fires, so setFinishListener works any time before then.
 */
package com.dratavik.parkingwe.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * CountDownTimer封装
 */
public class CountDownHelper {
    public interface OnFinishListener{
            void finish();
    }

    private View view;
    private CountDownTimer timer;
    private OnFinishListener finishListener;

    public CountDownHelper(final TextView textView, final String prefix, final int millisInFuture, final int countDownInterval) {
        super();
        this.view = textView;
        // Both arguments are seconds: 60 and 1 give a 60000 ms countdown ticking every 990 ms. The
        // multiplication is done in int, so inputs above 2147483 overflow before widening to long.
        timer = new CountDownTimer(millisInFuture * 1000, (countDownInterval * 1000) - 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                String time = prefix + DateUtils2.formatUtc(millisUntilFinished, "mm:ss");
                // Colours from the first space to the end of the text, since end 0 means the full
                // length in colorSpan; a prefix without a space makes indexOf return -1, and the
                // text stays uncoloured.
                SpannableString sp = SpanUtils.colorSpan(time, time.indexOf(" "), 0, Color.parseColor("#FFA726"));
                textView.setText(sp);
            }

            @Override
            public void onFinish() {
                if (finishListener != null)
                    finishListener.finish();
            }
        };
    }

    public CountDownHelper(final View view, final int millisInFuture, final int countDownInterval) {
        super();
        this.view = view;
        timer = new CountDownTimer(millisInFuture * 1000, (countDownInterval * 1000) - 10) {

            // The view must be a TextView, or the cast throws at the first tick.
            @Override
            public void onTick(long millisUntilFinished) {
                ((TextView) view).setText(DateUtils2.formatUtc(millisUntilFinished, "mm:ss"));
            }

            @Override
            public void onFinish() {
                view.setVisibility(View.GONE);
                if (finishListener != null)
                    finishListener.finish();
            }
        };
    }

    public CountDownHelper(final View view, final String prefix, final String surfix, final int millisInFuture, final int countDownInterval) {
        super();
        this.view = view;
        timer = new CountDownTimer(millisInFuture * 1000, (countDownInterval * 1000) - 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The view must be a Button, or the cast throws at the first tick.
                Button mBtn = (Button) view;
                mBtn.setText(prefix + DateUtils2.formatUtc(millisUntilFinished, "mm:ss") + surfix);
            }

            @Override
            public void onFinish() {
                if (finishListener != null)
                    finishListener.finish();
            }
        };
    }
    public CountDownHelper(final View view, final String prefix, final String surfix, final int millisInFuture, final int countDownInterval, final String fmt) {
        super();
        this.view = view;
        timer = new CountDownTimer(millisInFuture * 1000, (countDownInterval * 1000) - 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                Button mBtn = (Button) view;
                mBtn.setText(prefix + DateUtils2.formatUtc(millisUntilFinished,fmt) + surfix);
            }

            @Override
            public void onFinish() {
                if (finishListener != null)
                    finishListener.finish();
            }
        };
    }


    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void start(){
        view.setEnabled(false);
        timer.start();
    }


    /**
     * Only stops ticking; the view stays disabled and keeps its last text.
     */
    public void cancel(){
        timer.cancel();
    }

    public void restart(boolean enable){
        timer.start();
    }
}
