/*
 * Handles GCM push events. Registration passes the id to AdFresca and appends it to VSPlugin.RID.
 * Each message takes the app label as its title and text from the extras, broadcasts a fixed "gcm
 * message" intent, then posts a notification. generateNotification first deletes notidata.txt, and
 * only the url "0" branch writes it again, with redirectUrl. The file therefore holds a value only
 * when the latest push took that branch. The fields pm and applicationInfo are set again on every
 * onMessage call.
 */
package com.evriren.vs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.adfresca.sdk.AdFresca;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomGCMIntentService extends GCMBaseIntentService {
	static final String TAG = "Unity";
	static final String DISPLAY_MESSAGE_ACTION = "gcm message";
	static final String EXTRA_MESSAGE = "message";
	PackageManager pm;
	ApplicationInfo applicationInfo;

    /**
     * The GCM library asks for sender ids here; the single id is read from VSPlugin.gcmSenderId on
     * each call, not cached.
     */
    protected String[] getSenderIds(Context context) {
    	return new String[] {VSPlugin.gcmSenderId};
    }
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		 Log.i(TAG, "this device id is : " + registrationId);
		 AdFresca.handlePushRegistration(registrationId);
		 // This appends rather than assigns: if RID held "abc" and the id is "xyz", RID becomes
		 // "abcxyz", and a later registration appends again.
		 VSPlugin.RID =  VSPlugin.RID + registrationId;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Reports the unregistration to AdFresca with a null id instead of the old registrationId.
		AdFresca.handlePushRegistration(null);

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		pm = context.getPackageManager();
		try {
			// Context.MODE_PRIVATE is 0, so this lookup passes no extra flags; the label read
			// below from this info becomes the notification title.
			applicationInfo = pm.getApplicationInfo(context.getPackageName(),Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String title = (String)pm.getApplicationLabel(applicationInfo);
		// All five values come from the push extras under the keys "msg", "redirectUrl", "url",
		// "temp1" and "temp2"; temp1 and temp2 are only logged and passed along.
		String msg = intent.getExtras().getString("msg");
		String redirectUrl = intent.getExtras().getString("redirectUrl");
		String url = intent.getExtras().getString("url");
		String temp1 = intent.getExtras().getString("temp1");
		String temp2 = intent.getExtras().getString("temp2");
		Log.e(TAG, "title : " +  title + " msg : " + msg + " redirectUrl : " + redirectUrl + " url : " + url + " temp1 : " + temp1 + " temp2 : " + temp2  );
		// The broadcast carries the fixed text "displayMessage", not the pushed msg, and it goes
		// out before the notification is built.
		displayMessage(context, "displayMessage");

		generateNotification(context, title, msg, redirectUrl, url, temp1, temp2 );

	}
	/**
	 * Any receiver registered for the action "gcm message" gets the text under the extra
	 * "message".
	 */
	static void displayMessage(Context context, String message) {
	        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
	        intent.putExtra(EXTRA_MESSAGE, message);
	        context.sendBroadcast(intent);
	}
	 
	private static void generateNotification(Context context, String title, String msg, String rUrl, String url,String temp1, String temp2)
	{
		String PATH = context.getFilesDir().getPath();
		String FILE_NAME = "notidata.txt";
        Log.e(TAG, "file name : " + FILE_NAME);
        
        File file = new File(PATH, FILE_NAME);
        // Deleting first means that a push taking another branch leaves no notidata.txt behind, so
        // an older redirectUrl never survives into the next launch.
        if(file.exists()){
            file.delete();
            Log.e(TAG, "file delete");
        }
        new File(PATH).mkdir();
		Intent i = null;
		String packageName = context.getPackageName();
		Log.e(TAG, packageName);
		
		// url and redirectUrl pick the branch: url "0" opens the app and stores redirectUrl,
		// redirectUrl "0" views url, and anything else, a missing one too, opens MainActivity.
		if("0".equals(url)){
			Log.e(TAG, "protocol is 1");
			// Uses the launch intent the package manager lists for this app's own package.
			i = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// Writes redirectUrl to notidata.txt, which was deleted just above.
			WriteText(context, rUrl);
			
		} else if("0".equals(rUrl)){

			Log.e(TAG, "protocol is 2");
			i = new Intent(Intent.ACTION_VIEW);					
			i.setData(Uri.parse(url));

		} else {

			Log.e(TAG, "protocol is else");
			i = new Intent(context, MainActivity.class);
		}
			
		Resources res = context.getResources();
		// Both icons are looked up by name under the package com.evriren.moonphase, whatever
		// package this app runs as.
		Bitmap bm = BitmapFactory.decodeResource(res, res.getIdentifier("resize", "drawable", "com.evriren.moonphase"));
				
		Log.e(TAG, "w : " + bm.getWidth() + " h : " + bm.getHeight());
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
		// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one
		// PendingIntent, updated to open the Intent chosen above.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);	
		
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context);
		
		// The small icon is found by the name "ic_stat_name"; the large icon is the bitmap decoded
		// above.
		mBuilder.setSmallIcon(res.getIdentifier("ic_stat_name", "drawable", "com.evriren.moonphase"));
		mBuilder.setLargeIcon(bm);
		mBuilder.setTicker("New Message");
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(msg);
		// The notification plays the default sound and vibration, and setAutoCancel removes it
		// once it is tapped.
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		 
		
	   
        // Because the id is fixed at 111, each new push replaces the previous notification instead
        // of stacking.
        nm.notify(111, mBuilder.build());
	}
	
	/**
	 * new FileOutputStream truncates, so the file ends up holding only this rUrl, encoded as bytes
	 * in the platform default charset; an IOException is swallowed, and after the earlier delete
	 * that leaves no file.
	 */
	private static void WriteText(Context context, String rUrl)                                      
    {                                                                                       
                                                                                            
        // add-write text into file                                                    
		Log.e(TAG, "dirPath : " + context.getFilesDir().getPath());
		String dirPath = context.getFilesDir().getPath();
        // This path must stay the same as PATH and FILE_NAME in generateNotification, which
        // deletes the same file.
        File savefile = new File(dirPath + "/" +  "notidata.txt");
        Log.e(TAG, "file create ready : " + dirPath + "/" +  "notidata.txt");
        try {                                                                               
                                                                                            
            FileOutputStream fos = new FileOutputStream(savefile);                          
            fos.write(rUrl.getBytes());                                                   
            fos.close();             
            Log.e(TAG, "file create");
                                                                                            
        }                                                                                   
        catch (IOException e) {                                                             
                                                                                            
        }                                                                                   
                                                                                           
    } 

	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged, with no retry here.
		Log.e(TAG, "error : " + context + " / " + errorId);
	}
}
