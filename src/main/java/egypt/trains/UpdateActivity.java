/*
 * Shows the update layout and makes its button send a view intent for the package's market details
 * URI, so a store app can open the page.
 */
package egypt.trains;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Says that a newer timetable is out; its button opens the app's store page.
 */
public class UpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // This must follow setContentView, because btnUpdate exists only once the layout is
        // inflated; before that, findViewById returns null.
        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=egypt.trains")));
            }
        });
    }
}
