/*
 * Builds the drawer list by pairing the nav_drawer_items titles with the nav_drawer_icons
 * resources by index, and forwards a tapped position to the host activity through
 * NavigationDrawerCallbacks. The host must implement that interface, since onAttach casts to it,
 * and must call setUp with the container id and DrawerLayout before configuration changes or menu
 * items reach this fragment, because both go to the toggle setUp creates. selectItem checks the
 * list, layout and callback for null, which lets it run from onCreate before the view exists.
 * Because mDrawerListView is static, only the most recently created list is reachable from
 * outside.
 */
package egypt.trains;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The navigation drawer: nine entries (Home, Lower Egypt, Upper Egypt, History, Favourites,
 * Notifications, Rate, Share, Contact us). Tapping one closes the drawer and tells the activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity; receives the zero-based index of the tapped entry, in the
     * order of the titles array.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Static so MainActivity.updateCount can hand it a rebuilt adapter.
     */
    public static ListView mDrawerListView;
    /**
     * Replaced by a fresh list on every onCreateView, which also resets all counters to empty and
     * hidden.
     */
    public ArrayList<NavDrawerItem> navDrawerItems;
    public NavDrawerListAdapter adapter;

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the fragment receive onOptionsItemSelected, which it needs to hand the home button
        // to the toggle.
        setHasOptionsMenu(true);
        // Home is selected once on creation; MainActivity's first Home attach relies on it.
        selectItem(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
        // Icons are matched to titles by index; where the icon array has no resource at i,
        // getResourceId returns the default 0. recycle releases the TypedArray once all reads are
        // done.
        TypedArray icons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        navDrawerItems = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            navDrawerItems.add(new NavDrawerItem(titles[i], icons.getResourceId(i, 0)));
        }
        icons.recycle();
        adapter = new NavDrawerListAdapter(getActivity(), navDrawerItems);
        mDrawerListView.setAdapter(adapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the layout, instead of failing.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Opens the drawer by an edge swipe or from the action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view is the drawer DrawerLayout opens and closes, so isDrawerOpen and
        // closeDrawer are asked about it.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Both overrides invalidate the options menu so the host's menu is prepared again for the
        // new open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Aligns the toggle's indicator with the drawer's current state once the listener is
        // attached.
        mDrawerToggle.syncState();
    }

    /**
     * From onCreate the list and layout may not exist yet, hence the guards. The order is: check
     * the row, close the drawer, then tell the host.
     */
    private void selectItem(int position) {
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on to the toggle; this needs setUp to have created it.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any other item falls
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
