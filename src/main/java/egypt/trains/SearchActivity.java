/*
 * Lets the user pick one station from the Stations list of the launching intent, narrowing the
 * list as they type, and finishes with RESULT_OK on a tap. The extras StationFrom, StationTo,
 * TrainLineID1 and TrainLineID2 are copied unchanged into the result, so the caller gets them back
 * alongside the pick. Leaving with the back button sets no result data.
 */
package egypt.trains;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Station picker: a filter box over the given stations. Tapping one returns it as ChoosenStation,
 * with the other extras handed back as received.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(R.string.choose_station);

        ArrayList<String> stations = getIntent().getStringArrayListExtra("Stations");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                stations == null ? new ArrayList<String>() : stations);
        ListView listView = (ListView) findViewById(R.id.listViewStations);
        listView.setAdapter(adapter);

        EditText filter = (EditText) findViewById(R.id.searchEditText);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's filter keeps entries whose text, or any space-separated word in
                // it, starts with the typed prefix, ignoring case, so "tan" keeps "Tanta". It runs
                // in the background and refreshes the list when done.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent received = getIntent();
                Intent returnIntent = new Intent();
                // getItem reads the filtered list, so the position refers to the rows on screen:
                // after typing tan, position 0 is the first matching station, not the first of the
                // full list.
                returnIntent.putExtra("ChoosenStation", adapter.getItem(position));
                returnIntent.putExtra("StationFrom", received.getStringExtra("StationFrom"));
                returnIntent.putExtra("StationTo", received.getStringExtra("StationTo"));
                // A missing line id comes back as 0, the read default.
                returnIntent.putExtra("TrainLineID1", received.getIntExtra("TrainLineID1", 0));
                returnIntent.putExtra("TrainLineID2", received.getIntExtra("TrainLineID2", 0));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
