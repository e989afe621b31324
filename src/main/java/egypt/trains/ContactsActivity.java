/*
 * Lists the numbers of the contact_numbers array resource, and a tap starts ACTION_DIAL with that
 * number, which opens the dialer with the number filled in but does not place the call.
 */
package egypt.trains;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The railway's contact numbers; tapping one opens the dialer with it.
 */
public class ContactsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // final so the click listener can index it; the adapter shows this same array, so a list
        // position is also the array index.
        final String[] numbers = getResources().getStringArray(R.array.contact_numbers);
        ListView listView = (ListView) findViewById(R.id.listViewContacts);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, numbers));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a first entry of 1333 gives the URI tel:1333.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers[position])));
            }
        });
    }
}
