/*
 * Shows messages through one shared Toast: every show call cancels the current toast first, so a
 * new message replaces the old one instead of queuing. Toasts are made with the application
 * instance from PWApplication rather than an Activity.
 */
package com.dratavik.parkingwe.util;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.widget.Toast;

import com.dratavik.parkingwe.application.PWApplication;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class ToastUtils
{
    private static Toast toast;

    public static void cancelToast()
    {
        if (ToastUtils.toast != null)
            ToastUtils.toast.cancel();
    }

    public static void showToast(int resId)
    {
        cancelToast();
        toast = Toast.makeText(PWApplication.getInstance(), resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showText(String text)
    {
        cancelToast();
        toast = Toast.makeText(PWApplication.getInstance(), "", Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    public static void showCentered(String message, int length) {
        cancelToast();
        // length is passed straight to Toast.makeText, e.g. Toast.LENGTH_LONG.
        toast = Toast.makeText(PWApplication.getInstance(), "", length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(message);
        toast.show();
    }

    /**
     * Shows the server's message when a reply's status is not 0. Returns true when the reply was
     * refused or could not be read, so the caller stops there.
     */
    public static boolean showRefusal(String reply) {
        try {
            JSONObject object = new JSONObject(reply);
            // getInt throws when "status" is missing or not a number, which also counts as
            // refused. {"status":0} gives false with nothing shown; {"status":2,"message":"x"}
            // shows "x" and gives true. An absent message shows an empty toast.
            if (object.getInt("status") != 0) {
                showText(object.optString("message"));
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }
}
