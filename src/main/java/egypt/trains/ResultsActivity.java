/*
 * Shows the trains running between two stations for a search started elsewhere. onCreate reads the
 * search criteria from the launching intent and picks a query strategy. The choice depends on the
 * static DatabaseLayer.selectedTrainNumbers list, the TrainNo extra and the train line IDs. It
 * merges the rows while dropping any row whose depart and arrive times both match a row already
 * kept, then sorts them by depart time. It logs the search to history and binds the rows to the
 * list view. Tapping a row opens DetailedResultsActivity for that row's train, and the banner ad
 * view follows the activity lifecycle.
 */
package egypt.trains;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class ResultsActivity extends AppCompatActivity {

    /**
     * Assigned only as the last step of onCreate, so it stays null if anything earlier throws; the
     * lifecycle methods check for that.
     */
    private AdView adView;
    private DatabaseLayer db;
    private Typeface face,faceBold;
    /**
     * Holds the merged, de-duplicated results; row positions in the list view index straight into
     * it, which openDetailedResults relies on.
     */
    private ArrayList<ResultsItem> listResults=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The interstitial is shown only while the static AdManager.Count is below 1, and the
            // increment stops it from showing again on later opens as long as the counter is not
            // lowered.
            AdManager.getInstance();
            InterstitialAd ad= AdManager.getAd();
            if(ad.isLoaded()&&AdManager.Count<1) {
                ad.show();
                AdManager.Count++;
            }

            setContentView(R.layout.activity_results);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            System.gc();

            face =  Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            faceBold =  Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

            final TextView tView = (TextView) findViewById(R.id.txtResults);
            Resources res = getResources();
            final ListView listViewResults = (ListView) findViewById(R.id.listViewResults);

            final Serializable extraStationFrom = getIntent().getSerializableExtra("StationFrom");
            final Serializable extraStationTo =  getIntent().getSerializableExtra("StationTo");
            final Serializable trainNo =  getIntent().getSerializableExtra("TrainNo");
            // Missing int extras default to 0, and 0 is read as "none" for the trolley type and
            // for both single train line IDs.
            final int trolleyType =  getIntent().getIntExtra("TrolleyType",0);
            final int selectedTrainLineID1 =  getIntent().getIntExtra("TrainLineID1",0);
            final int selectedTrainLineID2 =  getIntent().getIntExtra("TrainLineID2",0);
            final int catID =  getIntent().getIntExtra("CategoryID",0);

            db=new DatabaseLayer(this);


            final Serializable trainLineIDs =  getIntent().getSerializableExtra("TrainLineIDs");

            // A missing TrainLineIDs extra becomes an empty list, so the size checks below never
            // see null.
            ArrayList<Integer> tIDs = trainLineIDs != null ? (ArrayList<Integer>) trainLineIDs : new ArrayList<Integer>();

            // Takes the single-line branch when no train numbers are selected and either no line
            // IDs were passed or one of the two single line IDs is set.
            if(DatabaseLayer.selectedTrainNumbers.size()==0
                    &&(tIDs.size() == 0
                    ||  selectedTrainLineID1!=0 || selectedTrainLineID2!=0 )) {

                // NO TRAIN NUMBERS SELECTED: USE THE SELECTED TRAIN LINE
                int tID;


                try {
                    // Example: with tIDs [5, 7] and TrainLineID1 7, tID is 7. If TrainLineID1 is
                    // not in the list, TrainLineID2 is used, which may itself be 0.
                    boolean contains = tIDs.contains(selectedTrainLineID1);
                    if (contains) {
                        tID = selectedTrainLineID1;
                    } else {
                        tID = selectedTrainLineID2;
                    }

                    ArrayList<ResultsItem> list1 = new ArrayList<>();

                    list1.addAll(db.getResults((String) extraStationFrom, (String) extraStationTo, tID, (String) trainNo, trolleyType));

                    // ADD RESULTS IF THEY ARE NOT DUPLICATED
                    for (int k = 0; k < list1.size(); k++) {

                        boolean dontAdd = false;
                        ResultsItem ritem = list1.get(k);

                        // Because listResults grows inside the outer loop, this also drops repeats
                        // within list1 itself, not only against rows added earlier.
                        for (int j = 0; j < listResults.size(); j++) {
                            if((ritem.getDepartTime().equals(listResults.get(j).getDepartTime())
                                && ritem.getArriveTime().equals(listResults.get(j).getArriveTime()))) {
                                dontAdd =true;
                                break;
                            }

                        }

                        if(!dontAdd) {
                            listResults.add(list1.get(k));
                        }

                    }

                } catch (Exception e) {

                }


            }else {

                // The branch is reached either because train numbers are selected or because line
                // IDs were passed with both single IDs at 0.
                if(DatabaseLayer.selectedTrainNumbers.size()>0) {

                    // SELECTED TRAIN NUMBERS OVERRIDE TRAIN LINE IDS
                    if(!((String) trainNo).equalsIgnoreCase("")) {

                        ArrayList<ResultsItem> list1 = new ArrayList<>();
                        list1.addAll(db.getResults((String) extraStationFrom, (String) extraStationTo, (String) trainNo, trolleyType));

                        for (int k = 0; k < list1.size(); k++) {

                            boolean dontAdd = false;
                            ResultsItem ritem = list1.get(k);

                            for (int j = 0; j < listResults.size(); j++) {
                                if((ritem.getDepartTime().equals(listResults.get(j).getDepartTime())
                                        && ritem.getArriveTime().equals(listResults.get(j).getArriveTime()))) {
                                    dontAdd =true;
                                    break;
                                }

                            }

                            if(!dontAdd) {
                                listResults.add(list1.get(k));
                            }
                        }
                    }
                    else {

                        // Queries each selected train number in turn, converting it to text, for
                        // example 934 becomes "934". Results from later numbers are de-duplicated
                        // against all rows gathered so far.
                        int size = db.selectedTrainNumbers.size();

                        for (int i = 0; i < size; i++) {

                            int tN = db.selectedTrainNumbers.get(i);

                            String tNumber = ""+ tN;

                            ArrayList<ResultsItem> list1 = new ArrayList<>();

                            list1.addAll(db.getResults((String) extraStationFrom, (String) extraStationTo, tNumber, trolleyType));


                            int listSize = list1.size();
                            for (int k = 0; k < listSize; k++) {

                                boolean dontAdd = false;
                                ResultsItem ritem = list1.get(k);

                                for (int j = 0; j < listResults.size(); j++) {
                                    if((ritem.getDepartTime().equals(listResults.get(j).getDepartTime())
                                            && ritem.getArriveTime().equals(listResults.get(j).getArriveTime()))) {
                                        dontAdd = true;
                                        break;
                                    }

                                }

                                if(!dontAdd) {
                                    listResults.add(list1.get(k));
                                }
                            }
                        }
                    }
                }
                else {

                    // THIS IS THE CASE OF THERE ARE SELECTED TRAIN LINES

                    for (int i = 0; i < tIDs.size(); i++) {
                        // A failure for one line ID skips only that line, and the loop carries on
                        // with the next one.
                        try {

                            ArrayList<ResultsItem> list1 = new ArrayList<>();

                            list1.addAll(db.getResults((String) extraStationFrom, (String) extraStationTo, tIDs.get(i), (String) trainNo, trolleyType));
                            // Rows from the first line are copied in without any duplicate check.
                            if(i==0){
                                // IF THIS IS FIRST ONE COPY IT TO FINAL RESULTS
                                listResults.addAll(list1);
                            }
                            else{

                                // Rows from later lines are checked only against rows already in
                                // listResults, since the new rows are held in indices until the
                                // check finishes. Two equal rows within the same later line are
                                // therefore both kept.
                                ArrayList<Integer> indices=new ArrayList<>();

                                // ADD RESULTS IF THEY ARE NOT DUPLICATED
                                for (int k = 0; k < list1.size(); k++) {

                                    boolean dontAdd = false;
                                    ResultsItem ritem = list1.get(k);

                                    for (int j = 0; j < listResults.size(); j++) {
                                        if((ritem.getDepartTime().equals(listResults.get(j).getDepartTime())
                                                && ritem.getArriveTime().equals(listResults.get(j).getArriveTime()))) {
                                            dontAdd =true;
                                            break;
                                        }

                                    }

                                    if(!dontAdd) {

                                        indices.add(k);
                                    }

                                }

                                for (int j = 0; j < indices.size(); j++) {
                                    listResults.add(list1.get(indices.get(j)));
                                }

                            }



                        } catch (Exception e) {

                        }
                    }
                }

            }


            if(listResults.size()>0){
                // Sorting uses ResultsItem.compareTo, which orders the rows by depart time.
                Collections.sort(listResults);
            }

            int st1= db.getStationID((String) extraStationFrom);
            int st2= db.getStationID((String) extraStationTo);

            // Example: stations 12 and 40, trolley type 2, train "934", category 1, line IDs 3 and
            // 0 give "12 - 40 - N2 - #934 & 1 - 3 - 0".
            String word = st1 + " - " + st2;
            if (trolleyType !=0){
                word += " - N" +  trolleyType;
            }

            if (!trainNo.equals("")){
                word += " - #" + trainNo;
            }

            word += " & " + catID + " - " + selectedTrainLineID1 + " - " + selectedTrainLineID2;

            db.addWordToHistory(word);
            MainActivity.updateCount(3, db.getHistoryCount(), getApplicationContext());

            String tt= res.getString(R.string.results_available);
            // The count is taken before the blank trailing item is appended below, so that item is
            // not counted.
            String str = tt + " " + listResults.size() + "\n" + extraStationFrom + " - " + extraStationTo;
            tView.setText(str);
            tView.setTypeface(faceBold);

            Configuration configuration = getBaseContext().getResources().getConfiguration();

            String languageCode = configuration.locale.getLanguage();

            // The blank item is added after sorting, so its null depart time never reaches
            // compareTo. It always ends up as the last row.
            ResultsItem item=new ResultsItem();
            listResults.add(item);

            final CustomListAdapter adapter = new CustomListAdapter(this,listResults,db);
            listViewResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int itemNumber, long id) {

                    // The clicked row position maps to the same index in listResults because the
                    // adapter is built on that list.
                    openDetailedResults(itemNumber,extraStationFrom.toString(), extraStationTo.toString());
                }

            });

            // Arabic locales align the header and the adapter's rows to the right.
            if(languageCode.equalsIgnoreCase("ar")) {

                tView.setGravity(Gravity.RIGHT);
                adapter.setGravity(Gravity.RIGHT);
            }

            listViewResults.setAdapter(adapter);
            listViewResults.setTextFilterEnabled(true);

            adView = ((AdView)findViewById(R.id.adResults));

        } catch (Exception e) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumed after super.onResume; the null check covers an onCreate that failed before
        // adView was set.
        if(adView!=null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {

        // Paused before super.onPause, the reverse order of onResume.
        if(adView!=null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(adView!=null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {

            getMenuInflater().inflate(R.menu.results, menu);

        } catch (Exception e) {

        }
        return true;
    }

    private void openDetailedResults(int position,String startStation,String arriveStation) {
        try {

            // Rows whose train-number text is empty open nothing. A row with unset text, such as
            // the trailing blank item, throws inside the try, and the catch swallows it, so
            // nothing opens either.
            if (!listResults.get(position).getTrainNumberText().equalsIgnoreCase("")) {
                Intent detailedIntent = new Intent(this, DetailedResultsActivity.class);
                detailedIntent.putExtra("TrainID", listResults.get(position).getTrainID());
                detailedIntent.putExtra("TrainNumber", listResults.get(position).getTrainNumberText());
                detailedIntent.putExtra("TrainNumber2", listResults.get(position).getTrainNumberText2());
                // The station names come from the original intent extras through toString, not
                // from the row itself.
                detailedIntent.putExtra("ArriveStation", arriveStation);
                detailedIntent.putExtra("StartStation", startStation);
                startActivity(detailedIntent);

            }
        } catch (Exception e) {
        }
    }

}
