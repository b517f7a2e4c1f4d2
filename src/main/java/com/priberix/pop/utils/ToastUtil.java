/*
 * Shows a short toast through the application context with its text centred.
 */
package com.priberix.pop.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	private static final String TAG = "ToastUtil";
	public static void show(Context context,String str){
		Toast toast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
	    try {
	        // Looks up the platform's "message" TextView by id; if the view or the text field is
	        // missing, the exception is only logged and the toast still shows uncentred.
	        int textview_id = Resources.getSystem().getIdentifier("message", "id", "android");
	        TextView tv = (TextView)toast.getView().findViewById(textview_id); 
	        tv.setGravity(Gravity.CENTER);
	    } 
	    catch (Exception e) {
	        Log.e(TAG, e.toString());
	    }
	    toast.show();
	}

}
