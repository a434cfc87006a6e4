/*
 * Renders WEMXSettingItem rows for the settings list and routes taps back by list position. Each
 * row shows the item's title, greyed when disabled, and a toggle only for items with a button,
 * checked when the value is above 1. Row taps go to the item listener and toggle taps go to the
 * button listener. Both read the position stored in the tapped view's tag.
 */
package org.qtproject.qt5.android.bindings.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixmevex.wemxplayer.R;

import java.util.ArrayList;

public class WEMXSettingAdapter extends ArrayAdapter implements View.OnClickListener {

	private static final String TAG = "WEMXSettingAdapter";
	
	/**
	 * Layout inflated for each new row; it must contain hmx_setting_item_text and
	 * hmx_setting_item_toggleButton.
	 */
	int mResourceId;

	private ListClickListener mItemListener;
	private ListClickListener mButtonListener;

	WEMXSettingAdapter(Context context, int resourceId, ArrayList<WEMXSettingItem> items, 
					   ListClickListener onItemListener, ListClickListener onButtonListner) {

		super(context, resourceId, items);
		mResourceId= resourceId;
		mItemListener= onItemListener;
		mButtonListener= onButtonListner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Context context = parent.getContext();
		View view = convertView;
		// Reuses the recycled row when one is given. That is why text, colour, toggle and enabled
		// state are set again for each position: a recycled view still carries the previous row's
		// values.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(mResourceId, parent, false);
		}

		TextView textTextView= (TextView)view.findViewById(R.id.hmx_setting_item_text);
		ToggleButton toggleView= (ToggleButton)view.findViewById(R.id.hmx_setting_item_toggleButton);

		WEMXSettingItem listViewItem= (WEMXSettingItem) getItem(position);

		if (!listViewItem.getEnable()) {
			
			textTextView.setTextColor(context.getResources().getColor(R.color.popup_text_disable));
        } else {
			textTextView.setTextColor(context.getResources().getColor(R.color.popup_text));
        }
		
		textTextView.setText(listViewItem.getTitle());

		if (listViewItem.isButton()) {

			int value = listViewItem.getValue();

			Log.d(TAG, "value : " + value + " , text : " + listViewItem.getTitle());

			if (value <= 1)
				toggleView.setChecked(false);
			else
				toggleView.setChecked(true);

			// The position in the tag is how onClick learns which item the toggle belongs to.
			toggleView.setTag(position);
			toggleView.setOnClickListener(this);
			toggleView.setVisibility(View.VISIBLE);
			toggleView.setEnabled(listViewItem.getEnable());
		} else {
			toggleView.setVisibility(View.GONE);
		}					

		if (listViewItem.getEnable()) {

			view.setTag(position);
			view.setClickable(true);
			view.setOnClickListener(mClickListener);
		}
			
		view.setEnabled(listViewItem.getEnable());

		return view;
	}

	/**
	 * Makes the ListView treat disabled items as not selectable.
	 */
	@Override
	public boolean isEnabled(int position) {

		WEMXSettingItem listViewItem= (WEMXSettingItem) getItem(position);
		return listViewItem.getEnable();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mItemListener != null) {

				Integer pos = (Integer) v.getTag();
				mItemListener.onClick(pos.intValue());
			}
		}
	};

	/**
	 * Toggle taps arrive here because getView sets the adapter itself as each toggle's listener.
	 */
	@Override
	public void onClick(View v) {
		
		if (mButtonListener != null) {

			Integer pos = (Integer) v.getTag();				
			mButtonListener.onClick(pos.intValue());
		}
	}

	public interface ListClickListener {

		void onClick(int position);
	}
}
