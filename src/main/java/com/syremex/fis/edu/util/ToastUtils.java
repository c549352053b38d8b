/*
 * Shows short toasts through one shared Toast so a new message replaces the previous one instead
 * of queuing behind it. Each method builds toasts from the application context, so the toast does
 * not hold on to the caller's context.
 */
package com.syremex.fis.edu.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shared by all three methods; ToastMiddle leaves its gravity set to centre, which the
     * resource-id method checks.
     */
    private  static  Toast  toast =null;

    public static void Toast(Context context, String text) {
        try {
            // Cancels the toast that is showing and builds a new one, so this text appears at once
            // and at the default position.
            synchronized (ToastUtils.class) {
                if(null!=toast){
                    toast.cancel();
                    toast=null;
                }
                if (null==toast){
                    toast=Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Reuses the shared toast through setText when possible, so repeated calls update one toast.
     */
    public static void Toast(Context context, int id) {

        // A toast that ToastMiddle centred is not reused.
        if (null==toast || toast.getGravity() == Gravity.CENTER){
            toast=Toast.makeText(context.getApplicationContext(), id, Toast.LENGTH_SHORT);
        }else{
            toast.setText(id);
        }
        toast.show();
    }
    public static void ToastMiddle(Context context, String text) {
        if (null==toast){
            toast= Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }else{
            toast.setText(text);
        }
        // Gravity is set on every call, so a reused default toast becomes centred; that is why the
        // resource-id method builds a fresh toast after this one.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
