/*
 * Shows the train lines of one region, chosen by the "CategoryId" extra, and returns the picked
 * line to the calling activity. populateList asks DatabaseLayer to fill parallel lists of
 * from-stations, to-stations and line ids. It keeps every even-indexed entry and adds each line's
 * top stations from getTopFiveStationsForAllLines. A tap returns the row index doubled as
 * "position" with RESULT_OK, which maps it back to that even index. The banner ad is loaded in
 * onCreate, and its resume, pause and destroy follow the activity lifecycle.
 */
package egypt.trains;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrainLinesActivity extends AppCompatActivity {

    private ListView listViewTrainLines;
    private DatabaseLayer db;
    private AdView adView;
    private String languageCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_train_lines);

            System.gc();

            listViewTrainLines = (ListView) findViewById(R.id.listViewTrainLines);
            TextView txtTitle = (TextView) findViewById(R.id.txtViewTitle);

            // A missing extra reads as 0, and every value other than 1 gets the Wagh_Qebly
            // subtitle.
            int categoryId = getIntent().getIntExtra("CategoryId", 0);

            String subTitle;
            if (categoryId != 1) {
                subTitle = (String) getText(R.string.Wagh_Qebly);
            } else {
                subTitle = (String) getText(R.string.Wagh_Bahary);
            }

            txtTitle.setText(subTitle);
            setTitle(R.string.title_activity_train_lines);

            //Check if language is Arabic
            Locale current = getBaseContext().getResources().getConfiguration().locale;
            languageCode = current.getLanguage();

            if (languageCode.equalsIgnoreCase("ar")) {
                txtTitle.setGravity(Gravity.RIGHT);
            }

            listViewTrainLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int itemNumber, long id) {

                    Intent returnIntent = new Intent();
                    // Rows were taken from even indexes only, so doubling maps a row back to its
                    // index in the database lists; row 3 returns 6.
                    returnIntent.putExtra("position", itemNumber * 2);
                    setResult(RESULT_OK, returnIntent);

                    finish();

                }//end On Item Click

            });
            //populate list view
            populateList(categoryId, false);

            //Show Ad on Banner
            adView = (AdView) findViewById(R.id.adTrainLines);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            adView.loadAd(adRequest);
        }
        catch(Exception ex)
        {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView can still be null here, because the whole of onCreate is in one try and may stop
        // before the ad code runs.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try
        {
            getMenuInflater().inflate(R.menu.train_lines, menu);
        }
        catch(Exception ex)
        {}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Every item, settings included, returns false.
            return false;
        }

        return false;
    }

    private void populateList(int categoryId, boolean filtered)
    {
        try
        {
            //Get Data From Database
            db = new DatabaseLayer(this);
            try {
                db.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This one open handle is shared by getTrainLines and getTopFiveStationsForAllLines.
            SQLiteDatabase mydb = db.getOpenDatabase();

            // Fills db.TrainLines_FromStations, TrainLines_ToStations and TrainLines_TrainLineIds,
            // index-aligned, which the loop below reads; onCreate passes filtered as false.
            db.getTrainLines(categoryId, filtered, mydb);

            List<String> results = new ArrayList<String>();
            List<Integer> tIds = new ArrayList<>();
            int sCount = db.TrainLines_FromStations.size() - 1;
            String idsStr = "";
            for (int i = 0; i <= sCount; i++) {
                // Only even indexes become rows. Example: six entries give rows from indexes 0, 2
                // and 4.
                if (i % 2 == 0) {
                    results.add(db.TrainLines_FromStations.get(i) + "  -  " + db.TrainLines_ToStations.get(i));
                    // Each id is followed by " ,"; ids 7, 9 and 11 build "7 ,9 ,11 ,".
                    idsStr += db.TrainLines_TrainLineIds.get(i) + " ,";
                    tIds.add(db.TrainLines_TrainLineIds.get(i));
                }
            }
            // Cuts at the last separator, so the example becomes "7 ,9 ,11". With no lines,
            // lastIndexOf returns -1, substring throws, and the catch leaves the list empty.
            idsStr = idsStr.substring(0, idsStr.lastIndexOf(" ,"));

            ArrayList<ResultsItem2> resultItems = db.getTopFiveStationsForAllLines(results, idsStr, tIds, mydb);

            // Two default items are appended after the line rows, so the list shows two more rows
            // than there are lines.
            ResultsItem2 item = new ResultsItem2();
            resultItems.add(item);

            ResultsItem2 item2 = new ResultsItem2();
            resultItems.add(item2);

            MyCustomListAdapter adapter = new MyCustomListAdapter(this, resultItems);

            //Align text to the right in Arabic
            Locale current = getBaseContext().getResources().getConfiguration().locale;
            // Arabic aligns the row text to the right.
            if (current.getLanguage().equalsIgnoreCase("ar")) {
                adapter.setGravity(Gravity.RIGHT);
            }
            listViewTrainLines.setAdapter(adapter);
            listViewTrainLines.setTextFilterEnabled(true);
        }
        catch(Exception ex)
        {}
    }//end populateList
}//end class
