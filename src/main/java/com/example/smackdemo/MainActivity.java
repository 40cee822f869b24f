/*
 * Ties five buttons to the lifecycle of SkXmppService: two start it with fixed account arguments,
 * one binds to it, one unbinds and one stops it. The mBound flag gates every unbindService call,
 * from button4 or onDestroy. Pressing back also stops the service.
 */
package com.example.smackdemo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import com.example.smackdemo.xmpp.SkXmppService;
import com.sk.xld.R;

import org.jivesoftware.smack.XMPPConnection;

public class MainActivity extends Activity {

	private Button button1, button2, button3, button4, button5;

	XMPPConnection connection = null;

	/**
	 * Holds the result of the latest bindService call from button3 and is cleared only by button4.
	 */
	private boolean mBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_title_item);
		button1 = (Button) findViewById(R.id.pull_to_refresh_pull_label);
		button2 = (Button) findViewById(R.id.pull_to_refresh_release_label);
		button3 = (Button) findViewById(R.id.pull_to_refresh_refreshing_label);
		button4 = (Button) findViewById(R.id.pull_to_refresh_from_bottom_pull_label);
		button5 = (Button) findViewById(R.id.pull_to_refresh_from_bottom_release_label);
		button1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = SkXmppService.getIntent(MainActivity.this,
						"100729", "PASSWORD_PLACEHOLDER",
						"100729");
				startService(intent);
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = SkXmppService.getIntent(MainActivity.this,
						"100774", "PASSWORD_PLACEHOLDER",
						"100774");
				startService(intent);
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = SkXmppService.getIntent(MainActivity.this,
						"100774", "PASSWORD_PLACEHOLDER",
						"100774");

				// bindService returns false when binding fails, so mBound stays false and no later
				// unbindService is attempted.
				mBound = bindService(intent, mServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		});
		button4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only a binding made by button3 is undone.
				if (mBound) {
					unbindService(mServiceConnection);
					mBound = false;
				}

			}
		});
		button5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// stopService matches the running service by the intent's target, not its extras,
				// so null account arguments suffice.
				Intent intent = SkXmppService.getIntent(MainActivity.this,
						null, null, null);

				stopService(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = SkXmppService.getIntent(MainActivity.this, null, null,
				null);
		stopService(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running service with a bound client is not ended by stopService alone, so a binding
		// still held is released here.
		if (mBound) {
			unbindService(mServiceConnection);
		}
	}

	/**
	 * Both callbacks ignore the binder, so binding only keeps the service alive through
	 * BIND_AUTO_CREATE.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		public void onServiceDisconnected(ComponentName name) {

		}

	};

}
