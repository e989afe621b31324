/*
 * Shows the stops of one train between two stations. onCreate may show the shared interstitial ad
 * once and then reads the train and station extras from the starting intent. It resolves the
 * train's IDs through DatabaseLayer, loads the detailed stop list and binds it to a
 * CustomListAdapter2 under a header showing the train number. An Arabic device locale right-aligns
 * the header and switches the adapter to its Arabic layout. All of onCreate runs in one try, so a
 * failure stops the remaining setup with no error shown.
 */
package egypt.trains;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class DetailedResultsActivity extends AppCompatActivity {
    private Typeface face ;
    private Typeface faceBold ;
	private ArrayList<ResultsItem3> listResults = new ArrayList<ResultsItem3>();
	private DatabaseLayer db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_detailed_results);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			System.gc();
			
			AdManager.getInstance();
			InterstitialAd ad = AdManager.getAd();
	    	// AdManager.createAd must have run before this screen opens, because getAd is null
	    	// until then. Count is raised after a show, so while it stays at 1 or more, later
	    	// visits skip the ad.
	    	if (ad.isLoaded() && AdManager.Count<1) {
	    		ad.show();
	    		AdManager.Count++;
	    	}
	    	
	        
	        //Typefaces (Roboto Font)
		    face = Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf");
		    faceBold = Typeface.createFromAsset(this.getAssets(), "Roboto-Bold.ttf");
			
			
			// All four extras are read as Strings. TrainNumber is only displayed, while
			// TrainNumber2 and the two stations drive the queries.
			String trainNo = ((String) getIntent().getSerializableExtra("TrainNumber"));
			String trainNo2 = ((String) getIntent().getSerializableExtra("TrainNumber2"));
			String arriveStation = ((String) getIntent().getSerializableExtra("ArriveStation"));
			String startStation = ((String) getIntent().getSerializableExtra("StartStation"));
			TextView tView = (TextView) findViewById(R.id.txtResults);
			ListView listViewResults = (ListView)findViewById(R.id.listViewResults);
			db=  new DatabaseLayer(this);
			String trainIDs = db.getTrainIDs(trainNo2);
			listResults = db.getDetailedResults(trainIDs, startStation, arriveStation);
	        
			// An empty ResultsItem3 is appended, so the list always ends with one extra row after
			// the stops.
			ResultsItem3 extra = new ResultsItem3();
			listResults.add(extra);
			
			tView.setText(trainNo);
			tView.setTypeface(faceBold);
			
	        String language = getBaseContext().getResources().getConfiguration().locale.getLanguage();
        	CustomListAdapter2 adapter = new CustomListAdapter2(this, listResults);
	        // The gravity is set before setAdapter, so the first rows are already inflated with
	        // the Arabic layout.
	        if (language.equalsIgnoreCase("ar")) {
	            tView.setGravity(Gravity.RIGHT);
	            adapter.setGravity(Gravity.RIGHT);
	        }
	        listViewResults.setAdapter(adapter);
	        listViewResults.setTextFilterEnabled(true);
     
		} catch(Exception ex){
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		try{
			getMenuInflater().inflate(R.menu.detailed_results, menu);
		}catch (Exception ex){ }
		return true;
	}
}
