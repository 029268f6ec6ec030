/*
 * Default ResultListener: success is ignored, and failure posts a short toast on the main
 * activity's UI thread saying the order could not be fetched and to retry.
 */
package com.talvolia.tools.client.utils;

import android.widget.Toast;

import com.talvolia.tools.client.SkGameInterface;

import java.util.Map;

public class ResultListenerClass implements ResultListener {

   public void onSuccess(Map<String, String> obj) {
   }

   public void onFail() {
	      SkGameInterface.getMainActivity().runOnUiThread(new Runnable() {  
	            public void run() { 
	            	Toast.makeText(SkGameInterface.getMainActivity() , "订单获取失败，请重试", Toast.LENGTH_SHORT).show(); 
	            }  
	        }); 
   }

}
