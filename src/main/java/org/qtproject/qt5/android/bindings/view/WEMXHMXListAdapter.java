/*
 * Binds WEMXHMXListItem objects to list rows that each have a title and a button. getView stores
 * the row's position as a tag on both the row and its button. The two click handlers read that tag
 * back and pass the position to the item listener or the button listener. Disabled items are drawn
 * with the item's own title color, and isEnabled reports them to the ListView as not selectable.
 */
package org.qtproject.qt5.android.bindings.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevex.wemxplayer.R;

import java.util.ArrayList;

/**
 * @className    : WEMXHMXListAdapter
 * @description  : HMX 리스트 화면 관련 Adapter
 */

public class WEMXHMXListAdapter extends ArrayAdapter implements View.OnClickListener {
    private static final String TAG = "WEMXHMXListAdapter";
    
    public interface ListClickListener {
        public void onClick(int pos);
    }
    private ListClickListener mButtonListener;
    private ListClickListener mItemListener;
    /**
     * The layout for every row; it must contain hmx_list_item_text and hmx_list_item_button, or
     * the findViewById casts below yield null views.
     */
    int mResourceId;
    
    WEMXHMXListAdapter(Context context, int resourceId, ArrayList<WEMXHMXListItem> items,
            ListClickListener itemListener, ListClickListener btnListener ) {
        super(context, resourceId, items);
        
        mResourceId = resourceId;
        mItemListener  = itemListener;
        mButtonListener = btnListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        
        // If holder not exist then locate all view from UI file.
        if (convertView == null) {
            
            // inflate UI from XML file
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mResourceId, parent, false);

        } 

        TextView textTextView = (TextView)convertView.findViewById(R.id.hmx_list_item_text);
        Button buttonView = (Button)convertView.findViewById(R.id.hmx_list_item_button);
        
        // set value into UI components
        WEMXHMXListItem listViewItem = (WEMXHMXListItem)getItem(position);
        
        textTextView.setText(listViewItem.getTitle());
        
        // Style
        if(!listViewItem.getEnable()){
            textTextView.setTextColor(listViewItem.getTitleColor());
            textTextView.setEnabled(false);
        } else {
            textTextView.setTextColor(context.getResources().getColor(R.color.hmx_list_title));
            textTextView.setEnabled(true);
        }
        
        // Both branches set the typeface, so a recycled row that was bold for a running item does
        // not stay bold for the next item.
        if(listViewItem.getRunning()){
            textTextView.setTypeface(null, Typeface.BOLD);  
        }
        else{
            textTextView.setTypeface(null, Typeface.NORMAL);  
        }
        
        buttonView.setText(listViewItem.getButton());
        // The position is boxed as an Integer; both onClick handlers cast the tag back to Integer,
        // so the tag must stay of that type.
        buttonView.setTag(position);
        buttonView.setEnabled(listViewItem.getBtnEnable());
        buttonView.setOnClickListener(this);
        
        convertView.setTag(position);
        convertView.setClickable(true);
        // Row clicks go through mClickListener rather than this, which keeps row clicks apart from
        // button clicks.
        convertView.setOnClickListener(mClickListener);
        convertView.setEnabled(listViewItem.getEnable());
        
        return convertView;
    }
    
    @Override
    public boolean isEnabled(int position) {
        WEMXHMXListItem listViewItem = (WEMXHMXListItem)getItem(position);
        return listViewItem.getEnable();
    }

    @Override
    public void onClick(View v) {
        // With no button listener set, button clicks are ignored.
        if(mButtonListener!=null){
            Integer pos = (Integer)v.getTag();
            mButtonListener.onClick(pos.intValue());
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            if( mItemListener != null ){
                Integer pos = (Integer)v.getTag();
                mItemListener.onClick(pos.intValue());
            }
        }
    };
}
