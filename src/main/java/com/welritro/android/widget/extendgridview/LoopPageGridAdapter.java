/*
 * Supplies count numbered cards and maps every requested position, negative or past the end, onto
 * 0..count-1, so a looping grid can request any index. Views are cached in mViewList, tagged with
 * their index, and reused only while not attached to the parent. Otherwise a new view is inflated,
 * with card 0 using its own layout, and its text is set to its index.
 */
package com.welritro.android.widget.extendgridview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritro.android.widget.R;

import java.util.ArrayList;
import java.util.List;

public class LoopPageGridAdapter extends WidgetAdapter {

    private Context mContext;
    private List<Integer> mList = new ArrayList<Integer>();
    private List<View> mViewList = new ArrayList<View>();
    private int mColumns;
    
    public LoopPageGridAdapter(Context context,int count, int column) {
        mContext = context;
        for (int i = 0; i < count; i++) {
            mList.add(i);
        }
        mColumns=column;
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // map any (also negative) position into the list range for looping
        int rePosition = (position % getCount() + getCount()) % getCount();
        
        return findView(rePosition, parent);
    }
    
    private View findView(int key, ViewGroup parent) {
        View foundView = null;

        for (int i = 0; i < mViewList.size(); i++) {
            View view = mViewList.get(i);
            // Requiring the view to be detached lets one index own several views when it appears
            // more than once in the window.
            if ((Integer)view.getTag() == key && parent.indexOfChild(view) < 0) {
                foundView = view;
                break;
            }
        }
        
        
        if (null != foundView) {
            Log.d("debug", "finded = " + mViewList.size());
            return foundView;
        }
        
        switch (key) {
        case 0:
            foundView = LayoutInflater.from(mContext).inflate(R.layout.loop_page_item, null, false);
            break;
        case 1:
            foundView = LayoutInflater.from(mContext).inflate(R.layout.loop_page_item_2, null, false);
            break;

        default:
            foundView = LayoutInflater.from(mContext).inflate(R.layout.loop_page_item_2, null, false);
            break;
        }
        TextView text = (TextView) foundView.findViewById(R.id.iv);
        text.setText("index " +key);
        text.setTextSize(30);
        foundView.setTag(key);
        mViewList.add(foundView);
        return foundView;
    }
    
    public void removeLast() {
        // Shrinks the count that getView wraps by; on an empty list remove(-1) throws
        // IndexOutOfBoundsException.
        mList.remove(mList.size()-1);
    }

    public static class GViewHolder {
        TextView text;
        int pageType;

        public void setPageType(int i) {
            pageType = i;
        }

        public int getPageType() {
            return pageType;
        }
    }
}
