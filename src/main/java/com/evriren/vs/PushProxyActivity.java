/*
 * A transparent, full-screen, untitled activity that passes its intent's data URI to Unity and
 * finishes at once. If a Unity activity is current, the URI goes straight to Fresca's OnCustomURL.
 * Otherwise MainActivity is started with the URI in fresca_uri, and its onCreate forwards it.
 */
package com.evriren.vs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class PushProxyActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
	// requestWindowFeature has to come before any content is set; this activity sets none.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	
    Uri uri = getIntent().getData();
    if (UnityPlayer.currentActivity != null) {
    	Log.d("TEST", "PushProxyActivity.onCreate() with currentActivity : uri = " + uri.toString());
    	UnityPlayer.UnitySendMessage("Fresca", "OnCustomURL", uri.toString());
    } else {
    	Log.d("TEST", "PushProxyActivity.onCreate() without currentActivity : uri = " + uri.toString());
      try {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.FRESCA_URI_KEY, uri.toString());
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward
        // and the activities above it are cleared, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The activity finishes in both branches, so it never stays on screen.
    finish();
  }
}
