/*
 * A Unity player activity that forwards AdFresca URLs to the Unity object "Fresca" through
 * OnCustomURL. It forwards the fresca_uri extra at creation and any URI with the "adfresca" scheme
 * passed to startActivity, which is then not launched. The back key first closes AdFresca's
 * default view if it is showing.
 */
package com.evriren.vs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.adfresca.sdk.AdFresca;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	public static final String FRESCA_URI_KEY = "fresca_uri";

  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getIntent() is a method from the started Activity
	    Intent intent = getIntent();
	    
	    // PushProxyActivity sets this extra when it starts this activity because no Unity activity
	    // is current.
	    String frescaURI = intent.getStringExtra(FRESCA_URI_KEY);
	    if (frescaURI != null) {
	    	Log.d("TEST", "MainActivity.onCreate() with uri");
	    	UnityPlayer.UnitySendMessage("Fresca", "OnCustomURL", frescaURI);
	    }
	}

	// 뒤로가기 실행하는 부분
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AdFresca adFresca = AdFresca.getInstance(UnityPlayer.currentActivity);
			// Returning true consumes the back press while the AdFresca view is visible; in every
			// other case the key goes to Unity's handling.
			if(adFresca.getDefaultViewVisibility() == View.VISIBLE){
				adFresca.closeDefaultView();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
  	@Override
    public void startActivity(Intent intent) {
	  boolean useSuper = true;
	  Uri uri = intent.getData();
	  if (uri != null) {
		  String scheme = uri.getScheme();
		  // handle the scheme
		  if (scheme.equals("adfresca")) {
			  useSuper = false;
		  }
	  }
			  
	  if (useSuper) {
	    super.startActivity(intent);
	  } else {
	    Log.d("TEST", "MainActivity.startActivity() : uri = " + uri.toString());
		UnityPlayer.UnitySendMessage("Fresca", "OnCustomURL", uri.toString());
	  }
    }

}
