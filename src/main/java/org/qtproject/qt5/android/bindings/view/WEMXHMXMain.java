package org.qtproject.qt5.android.bindings.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixmevex.wemxplayer.R;

import java.util.ArrayList;

/**
 * @className    : WEMXHMXMain
 * @description  : Setting 리스트 화면 관련 클래스 
 */

public class WEMXHMXMain {
    private static final String TAG = "WEMXHMXMain";
    
    /**
     * Values passed to WEMXEventListener.onSelect: a row tap sends TYPE_HMX_LIST and the settings
     * button sends TYPE_SETTING. The row position is ignored.
     */
    public static final int TYPE_HMX_LIST = 1;
    public static final int TYPE_SETTING  = 2;
    
    private Context mContext;
    private View mView = null;
    private WEMXEventListener mEventListener = null;
    private WEMXHideListener mHideListener = null;    
    private WEMXHMXMainAdapter mAdapter = null;
    private ListView listview = null;
    private String mHmxName;    
    
    private WEMXHMXMainAdapter.ListClickListener mItemListener = new WEMXHMXMainAdapter.ListClickListener() {        
        public void onClick(int pos) {
            if(mEventListener!=null)
                mEventListener.onSelect(TYPE_HMX_LIST);
        }
    };
    
    private WEMXHMXMainAdapter.ListClickListener mSettingListner = new WEMXHMXMainAdapter.ListClickListener() {        
        public void onClick(int pos) {
            if(mEventListener!=null)
                mEventListener.onSelect(TYPE_SETTING);
        }
    };
    
    /**
     * @description     : 생성자
     * @param           : Context context, String name, WEMXEventListener eventListener, WEMXHideListener hideListener
     * @return          : nothing
     */
    public WEMXHMXMain(Context context, String name, WEMXEventListener eventListener, WEMXHideListener hideListener ) {
        this.mContext = context;
        this.mEventListener = eventListener;
        this.mHideListener = hideListener;
        this.mHmxName = WEMXViewUtil.removeHMXExtention(name);
        
        // inflate UI from XML file
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout_ attributes on the root of hmx_main are ignored until the
        // view is added to a container.
        mView = inflater.inflate(R.layout.hmx_main, null);
        
        // add items        
        ArrayList<WEMXHMXMainListItem> items = new ArrayList<WEMXHMXMainListItem>();
        // The list is filled before the adapter is built and always holds exactly one item.
        loadItems(items);
        
        // set adapter        
        mAdapter = new WEMXHMXMainAdapter(mContext, R.layout.hmx_main_item,
                items, mItemListener, mSettingListner);        
        listview = (ListView)mView.findViewById(R.id.hmx_list_view);        
        listview.setAdapter(mAdapter);

        // event
        View dummyView = mView.findViewById(R.id.hmx_main_view);
        // Any ACTION_DOWN on hmx_main_view calls onHide. Returning true consumes every touch so
        // none pass to views underneath.
        View.OnTouchListener touchListener = new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) { 
                    case MotionEvent.ACTION_DOWN:                     
                        if(mHideListener!=null)
                            mHideListener.onHide();
                        break;
                }
                
                return true;
            }
            
        };
        dummyView.setOnTouchListener(touchListener);
    }
    
    /**
     * @method name     : loadItems()
     * @description     : 아이템 가져오는 함수
     * @param           : ArrayList<WEMXHMXMainListItem> items
     * @return          : boolean - 아이템 로드성공(true) 실패(false)
     */
    public boolean loadItems(ArrayList<WEMXHMXMainListItem> items ){
        // A null argument is replaced by a local list the caller never sees. The method always
        // returns true.
        if(items ==null)
            items = new ArrayList<WEMXHMXMainListItem>();
               
        WEMXHMXMainListItem item = null;               

        // WEMX
        item = new WEMXHMXMainListItem();
        item.setMainIcon(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));      
        item.setTitle(WEMXViewUtil.getUnicode(mHmxName));
        items.add(item);
        
        return true;
    }
    
    /**
     * @method name : setVisibility()
     * @description : 보이기 기능
     * @param       : int state - 상태값
     * @return      : nothing
     */
    public void setVisibility(int state){
        if(mView!=null)
            mView.setVisibility(state);
    }
    
    /**
     * @method name : getVisibility()
     * @description : 보이기 기능 불러오는 함수
     * @param       : nothing
     * @return      : int state
     */
    public int getVisibility(){
        if(mView!=null)
            return mView.getVisibility();
        
        // Reports VISIBLE when no view exists.
        return View.VISIBLE;
    }
    
    /**
     * @method name : setPadding()
     * @description : 패딩값 설정하는 함수
     * @param       : int l, int t, int r, in b 패딩 L/T/R/B
     * @return      : nothing
     */
    public void setPadding(int l, int t, int r, int b){
        if(mView!=null)
            mView.setPadding(l,t,r,b);
    }
    
    /**
     * @method name : getRootView()
     * @description : 최상의 root view 가져오는 함소
     * @param       : nothing
     * @return      : View rootView
     */
    public View getRootView(){
        // Returns the topmost ancestor once the view is attached, or mView itself when it is not
        // attached.
        return mView.getRootView();
    }
    
    /**
     * @method name : getView()
     * @description : 보여지는 특정 view를 가져오는 함수
     * @param       : nothing
     * @return      : View mView - 특정 view
     */
    public View getView(){
        return mView;
    }
}
