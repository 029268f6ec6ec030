package com.talvolia.dungeonquest.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovo.dungeonquest.R;

/**
 * The create-name screen (SkyGame.showCreateNameDialog): OK sends the typed name to the game,
 * whose answer comes back through recvCreateUserName; Cancel closes it.
 */
public class NameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SkyGame.getInstance().attatchNameActivity(this);
		setContentView(R.layout.sky_name);
		final EditText text = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.btn_name_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkyGame.getInstance().sendCreateUserName(text.getText().toString());
			}
		});
		findViewById(R.id.btn_name_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The game's answer: shown on the screen, which closes when bCloseUI is set. */
	public void recvCreateUserName(final String strServerName, final boolean bCloseUI) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.textView1)).setText(strServerName);
				if (bCloseUI) {
					finish();
				}
			}
		});
	}
}
