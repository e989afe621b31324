/*
 * Binds a list of ResultsItem2 into list_row_layout2 rows, showing each item's headline in bold
 * Roboto and its left text in regular Roboto, with both fonts loaded from assets. Row views are
 * recycled through a ViewHolder kept in the view's tag. Both text views take the gravity held in
 * grvt at bind time.
 */
package egypt.trains;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyCustomListAdapter extends BaseAdapter
{

	private ArrayList<ResultsItem2> listData;
	private LayoutInflater layoutInflater;
	private Typeface face;
	private Typeface faceBold;
	/**
	 * Defaults to left; set by setGravity or directly, and applied to rows as they are next bound.
	 */
	public int grvt = Gravity.LEFT;

	public MyCustomListAdapter(Context context, ArrayList<ResultsItem2> arrlist)
	{
		listData = arrlist;
		// Any failure while creating the inflater or loading the fonts is swallowed, leaving those
		// fields unset.
		try
		{
		layoutInflater = LayoutInflater.from(context);
		face = Typeface.createFromAsset(context.getApplicationContext()
				.getAssets(), "Roboto-Regular.ttf");
		faceBold = Typeface.createFromAsset(context.getApplicationContext()
			.getAssets(), "Roboto-Bold.ttf");
		}
		catch(Exception e)
		{
			
		}
	}

	@Override
	public int getCount()
	{
		return listData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The ID is just the position, so IDs are not tied to the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
		ViewHolder holder;
		if (convertView == null)
		{

			convertView = layoutInflater.inflate(R.layout.list_row_layout2,
					null);
			holder = new ViewHolder();
			holder.headlineView = (TextView) convertView
					.findViewById(R.id.title2);
			holder.departTimeView = (TextView) convertView
					.findViewById(R.id.departTime);
			convertView.setTag(holder);
		}
		else
		{
			// A recycled row already carries its holder, so no view lookups are repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		ResultsItem2 item = listData.get(position);
		holder.headlineView.setText(item.getHeadline());
		holder.departTimeView.setText(item.getLeftText());

		
		holder.headlineView.setGravity(grvt);
		holder.departTimeView.setGravity(grvt);
		holder.headlineView.setTypeface(faceBold);
		holder.departTimeView.setTypeface(face);
		
		}
		catch(Exception e)
		{
			
		}
		
		// If binding throws, the exception is swallowed and the view is returned as far as it got.
		return convertView;
	}

	static class ViewHolder
	{
		TextView headlineView;
		TextView departTimeView;
	}

	public void setGravity(int grvty)
	{
		grvt = grvty;
	}

}
