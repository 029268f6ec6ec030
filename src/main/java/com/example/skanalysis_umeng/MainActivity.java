/*
 * Demo screen that initializes SkGameInterface with this activity, then fires a fixed series of
 * SKAnalysisManager calls with sample arguments. A button sends four more events when tapped. init
 * is called before any manager call, and onPause and onResume pass the lifecycle on to
 * SkGameInterface.
 */
package com.example.skanalysis_umeng;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvolia.tools.client.SkGameInterface;
import com.talvolia.tools.client.analysis.SKAnalysisManager;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SkGameInterface.init(this);
		SKAnalysisManager.getInstance().pay(1, 2, 1);
		SKAnalysisManager.getInstance().bonus(1, 1);
		SKAnalysisManager.getInstance().bonus("test", 1, 0.1, 1);
		SKAnalysisManager.getInstance().buyByCoin("testbuy", 1, 100);
		SKAnalysisManager.getInstance().buyByGem("testbuygem", 1, 200);
		SKAnalysisManager.getInstance().startLevel("1");
		SKAnalysisManager.getInstance().endLevel("1");
		SKAnalysisManager.getInstance().onProfileSignIn("1111");
		SKAnalysisManager.getInstance().setPlayerLevel(1);
		SKAnalysisManager.getInstance().pay(2, "testpay", 1, 20, 1);
		SKAnalysisManager.getInstance().use("hp", 1, 1);
		SKAnalysisManager.getInstance().onProfileSignOff();
		// The button id comes from activity_main, so setContentView must run before this lookup or
		// findViewById finds nothing.
		Button btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SKAnalysisManager.getInstance().gameOpen();
				SKAnalysisManager.getInstance().installed();
				SKAnalysisManager.getInstance().storeOpen();
				SKAnalysisManager.getInstance().onEvent("gem1");
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lifecycle events are passed on after the superclass call in both handlers.
		SkGameInterface.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SkGameInterface.onResume();
	}
}
