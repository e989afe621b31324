/*
 * Forwards an alarm broadcast's Title, TrainNo and NotID extras (NotID defaults to 0) to
 * MyAlarmService and starts that service to post the train notification.
 */
package egypt.trains;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class MyReceiver extends BroadcastReceiver {
	
	  @Override
	  public void onReceive(Context context, Intent intent) {
	      try {
	          Intent service1 = new Intent(context, MyAlarmService.class);
	          
	          Serializable title = intent.getSerializableExtra("Title");
		      Serializable trainNo = intent.getSerializableExtra("TrainNo");
		      int notID = intent.getIntExtra("NotID",0);
          
	          service1.putExtra("Title", title);
		      service1.putExtra("TrainNo", trainNo);
		      service1.putExtra("NotID", notID);
	          // Any failure while copying extras or starting the service is silently ignored.
	          context.startService(service1);
	    
	      } catch (Exception e) {}
	  } 
	}
