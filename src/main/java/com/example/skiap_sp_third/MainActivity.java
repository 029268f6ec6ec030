/*
 * Activity that shows the activity_adv layout, initializes SkGameInterface with itself, then calls
 * buyProduct with product "11" and true.
 */
package com.example.skiap_sp_third;

import android.app.Activity;
import android.os.Bundle;

import com.obvovo.dungeonquest.R;
import com.talvolia.tools.client.SkGameInterface;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adv);

		SkGameInterface.init(this);
		SkGameInterface.buyProduct("11", true);
	}
}
