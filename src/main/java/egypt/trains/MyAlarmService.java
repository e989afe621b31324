/*
 * When started, posts one high-priority "leaves within 15 minutes" notification for a train, but
 * only if the "notifications_new_message" preference is on (it defaults to true). It reads the
 * Title, TrainNo and NotID extras that MyReceiver forwards. NotID is both the notification ID and
 * the PendingIntent request code, so alarms with different IDs get separate notifications and tap
 * actions. Tapping opens MainActivity in a new, cleared task.
 */
package egypt.trains;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.Serializable;

public class MyAlarmService extends Service {
	
	private NotificationManager mManager;
	
	@Override
	   public IBinder onBind(Intent intent) {
	      // Returns null, so the service can only be started, never bound.
	      return null;
	   }
	
	@Override
	   public void onCreate() {
	       super.onCreate();
	      
	   }

	@SuppressWarnings("deprecation")
	@Override
	 public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		try {
		
		   boolean returnValue=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("notifications_new_message", true);
			
		   if(returnValue)
		   {
	       Serializable title = intent.getSerializableExtra("Title");
	       Serializable trainNo = intent.getSerializableExtra("TrainNo");
	       int notID = intent.getIntExtra("NotID", 0);
		   
		   Context ctx =getApplicationContext();
	       mManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		   
	       Intent intent1 = new Intent(this.getApplicationContext(), MainActivity.class); //Bring user to MainActivity
	       intent1.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
		   
	       // FLAG_UPDATE_CURRENT means a repeat NotID reuses the existing PendingIntent with
	       // updated extras.
	       PendingIntent pendingNotificationIntent = PendingIntent.getActivity( this.getApplicationContext(),notID, intent1,PendingIntent.FLAG_UPDATE_CURRENT);
		 
	       
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	     
	        builder.setPriority(Notification.PRIORITY_MAX);
	        
	        builder.setDefaults(Notification.DEFAULT_ALL);
	      	        
	        builder.setSmallIcon(R.drawable.ic_time_to_leave_white_24dp);
				
	        // Title must be a String extra or the cast throws; the catch below would then skip the
	        // notification.
	        builder.setContentTitle((String) title);
	        
	        builder.setContentIntent(pendingNotificationIntent);
	        
	        builder.setAutoCancel(true);
	        
	        builder.setContentText(""+ trainNo +" leaves within 15 minutes");
	        
	    
			
			// Posting again with the same notID replaces the earlier notification.
			mManager.notify(notID, builder.build());
		    
		   }
		} catch (Exception e) {
		}
		// Runs whether the notification was posted, disabled or failed, so each start ends; the
		// startId stops the service only if no newer start has arrived.
		stopSelf(startId);
	   }
	
		
	@Override
	   public void onDestroy() {
	      super.onDestroy();
	   }
	

}
