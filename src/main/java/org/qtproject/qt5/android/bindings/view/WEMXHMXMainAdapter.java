/*
 * Binds WEMXHMXMainListItem objects to rows that each show an icon, a title and an image button.
 * As in the list adapter, the row position is stored as a tag on both the row and its button.
 * Button clicks reach the button listener through onClick. The row reports to the item listener on
 * a touch press rather than on a click.
 */
package org.qtproject.qt5.android.bindings.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevex.wemxplayer.R;

import java.util.ArrayList;

/**
 * @className    : WEMXHMXMainAdapter
 * @description  : HMX Main 화면 관련 Adapter
 */

public class WEMXHMXMainAdapter extends ArrayAdapter implements View.OnClickListener {
    private static final String TAG = "WEMXHMXMainAdapter";
    
    public interface ListClickListener {
        public void onClick(int pos);
    }
    private ListClickListener mButtonListener;
    private ListClickListener mItemListener;
    int mResourceId;
    
    WEMXHMXMainAdapter(Context context, int resourceId, ArrayList<WEMXHMXMainListItem> items,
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

        ImageView iconImageView = (ImageView)convertView.findViewById(R.id.hmx_main_item_icon);
        TextView textTextView = (TextView)convertView.findViewById(R.id.hmx_main_item_text);
        ImageButton buttonView = (ImageButton)convertView.findViewById(R.id.hmx_main_item_button);
        
        // set value into UI components
        WEMXHMXMainListItem listViewItem = (WEMXHMXMainListItem)getItem(position);
        
        iconImageView.setImageDrawable(listViewItem.getMainIcon());
        textTextView.setText(listViewItem.getTitle());
        // The image button shows the item's setting icon, and pressing it reports this row's
        // position to the button listener.
        buttonView.setImageDrawable(listViewItem.getSettingIcon());
        buttonView.setTag(position);
        buttonView.setOnClickListener(this);
        
        convertView.setTag(position);
        convertView.setClickable(true);
        // A touch listener is used instead of a click listener, so the item listener fires as soon
        // as the finger goes down.
        convertView.setOnTouchListener(mTouchLinetener);
        
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if(mButtonListener!=null){
            Integer pos = (Integer)v.getTag();
            mButtonListener.onClick(pos.intValue());
        }
    }
    
    private View.OnTouchListener mTouchLinetener = new View.OnTouchListener() {
        
        public boolean onTouch(View v, MotionEvent event) {
            // Only the press is acted on; move and release events are consumed without calling the
            // listener.
            if(event.getAction() == MotionEvent.ACTION_DOWN )
            {
                if( mItemListener != null ){
                    Integer pos = (Integer)v.getTag();
                    mItemListener.onClick(pos.intValue());
                }
            }
            // Returning true consumes every touch event on the row, so no click is produced for it
            // afterwards.
            return true;
        }
    };
}
