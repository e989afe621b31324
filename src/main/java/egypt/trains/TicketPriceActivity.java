/*
 * Shows adult and child ticket prices from Cairo to a station the user picks. The button opens
 * SearchActivity with the station list. onActivityResult then takes the chosen station name, looks
 * up its id, loads its prices from the database and splits them between the two lists. Both list
 * headers stay hidden until a choice comes back.
 */
package egypt.trains;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class TicketPriceActivity extends AppCompatActivity {

    private Button btnAStation;
    private DatabaseLayer db;
    private ListView listViewAdult, listViewChild;
    private TextView txtViewAdult, txtViewChild;
    private String languageCode;
    /**
     * Replaced with the database list at the end of onCreate; the click listener reads this field
     * at click time, so it gets the loaded list.
     */
    private ArrayList<String> stations = new ArrayList<String>();
    /**
     * Fixed origin name in the current language, sent as both StationFrom and StationTo to the
     * search screen.
     */
    private String StationFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_price);

        db = new DatabaseLayer(this);

        listViewAdult = (ListView) findViewById(R.id.listViewAdultPrices);
        listViewChild = (ListView) findViewById(R.id.listViewChildPrices);

        txtViewAdult = (TextView) findViewById(R.id.Adult);
        txtViewChild = (TextView) findViewById(R.id.Child);

        // Headers stay hidden until prices have been shown once.
        txtViewAdult.setVisibility(View.INVISIBLE);
        txtViewChild.setVisibility(View.INVISIBLE);

        //Check if language is Arabic
        //Set the Station-From as Cairo
        Locale current = getBaseContext().getResources().getConfiguration().locale;
        languageCode = current.getLanguage();

        if(languageCode.equalsIgnoreCase("ar"))
        {
            StationFrom="القاهرة";
        }
        else
        {
            StationFrom="Cairo";
        }

        btnAStation = (Button) findViewById(R.id.btnAStation);
        btnAStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            openSearchActivity(stations, 1);
            }
        });

        //Get Stations From Data Base
        stations = db.getStations();
    }//end On Create


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        // Any RESULT_OK result is handled whatever its request code; a cancelled search leaves the
        // screen as it was.
        if(resultCode == RESULT_OK)
        {
            try
            {
                //Get Selected Station
                String toStation = (String) data.getSerializableExtra("ChoosenStation");

                // The button shows the new name even if the price lookup below fails.
                btnAStation.setText(toStation);

                int stationID = db.getStationID(toStation);
                // Expects at least six items: the first four go to the adult list and the next two
                // to the child list. With fewer, get throws, the catch swallows it, and the lists
                // and headers are left as they were.
                ArrayList<ResultsItem> results = db.getResultsPrices(stationID);

                ArrayList<ResultsItem> results1 = new ArrayList<>();
                ArrayList<ResultsItem> results2 = new ArrayList<>();

                results1.add(results.get(0));
                results1.add(results.get(1));
                results1.add(results.get(2));
                results1.add(results.get(3));

                results2.add(results.get(4));
                results2.add(results.get(5));

                //Display the results on List View
                CustomListAdapter3 adapter1 = new CustomListAdapter3(this,results1, db);
                CustomListAdapter3 adapter2 = new CustomListAdapter3(this,results2, db);

                // Arabic aligns both price lists to the right.
                if(languageCode.equalsIgnoreCase("ar"))
                {
                    adapter1.setGravity(Gravity.RIGHT);
                    adapter2.setGravity(Gravity.RIGHT);
                }

                listViewAdult.setAdapter(adapter1);
                listViewAdult.setTextFilterEnabled(true);


                listViewChild.setAdapter(adapter2);
                listViewChild.setTextFilterEnabled(true);

                txtViewAdult.setVisibility(View.VISIBLE);
                txtViewChild.setVisibility(View.VISIBLE);

            }//end try
            catch(Exception ex){}
        }//end if
    }//end onActivityResult


    /**
     * Both line-id extras are sent as 0 and arr goes as the "Stations" list; the choice comes back
     * through onActivityResult.
     */
    private void openSearchActivity(ArrayList<String> arr, int requestCode) {
        try
        {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("TrainLineID1", 0);
            intent.putExtra("TrainLineID2", 0);
            intent.putExtra("StationFrom", StationFrom);
            intent.putExtra("StationTo",  StationFrom);
            intent.putStringArrayListExtra("Stations", arr);
            startActivityForResult(intent, requestCode);

        }
        catch(Exception ex)
        {}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ticket_price, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}//end class
