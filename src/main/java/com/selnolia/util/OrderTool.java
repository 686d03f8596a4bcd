/*
 * Lets the user choose how a list of apps is ordered from a full-screen dialog, sorts that list in
 * place, and remembers the choice in shared preferences. The constructor builds the dialog once.
 * Tapping a different row saves the new index through the adapter, sorts the caller's list with
 * sortByName, then calls OrderListener.order so the caller can redraw. Row positions are used
 * directly as the sort constants AZ, ZA, INSTALL and FREQUENCY, so the order_name string array
 * must list its titles in that order. The static getCurrentOrder and setCurrentOrder read and
 * write the stored index.
 */
package com.selnolia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.ziui5.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class OrderTool {
    public static final int AZ = 0;
    public static final int ZA = 1;
    public static final int INSTALL = 2;
    public static final int FREQUENCY = 3;
    /**
     * Preference key that holds the last chosen order index.
     */
    private static final String ORDERSHARE = "order_share";
    private Context mContext = null;
    /**
     * Holds the same list object the caller passed in, and Collections.sort rearranges it in
     * place, so each sort reorders the caller's own list.
     */
    private ArrayList<APPSoftInfo> mAPPSoftInfos = new ArrayList<>();
    private OrderListener mOrderListener = null;
    private Dialog mDialog = null;

    public OrderTool(Context context, ArrayList<APPSoftInfo> infos, OrderListener listener) {
        mContext = context;
        mAPPSoftInfos = infos;
        mOrderListener = listener;
        initDialog();
    }

    private void initDialog() {
        mDialog = new Dialog(mContext, R.style.selnoliaDialog);
        // The context is cast to Activity to reach its inflater, so it must be an Activity or
        // construction throws ClassCastException.
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.order_root_view, null);
        ListView listView = (ListView) view.findViewById(R.id.order_root_view_list);
        OrderAdapter orderAdapter = new OrderAdapter();
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Tapping the row that is already selected does nothing. Otherwise the index is
                // saved first, the list is sorted next and the listener is told last, so the
                // listener always sees the list already sorted.
                if (orderAdapter.mCurrentIndex != position) {
                    orderAdapter.setCurrentIndex(position);
                    sortByName(mAPPSoftInfos, position);
                    if (mOrderListener != null) {
                        mOrderListener.order(position);
                    }
                }
            }

        });
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        // Sticky immersive mode with hidden status and navigation bars keeps the dialog window
        // full screen.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void showOrderDialog() {
        if (!isShow()) {
            mDialog.show();
        }
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        if (isShow()) {
            mDialog.dismiss();
        }
    }

    public static int getCurrentOrder(Context context) {
        // Returns 0, which is AZ, when nothing has been stored yet.
        return SharedPrefsUtil.getValue(context, ORDERSHARE, 0);
    }

    public static void setCurrentOrder(Context context, int current) {
        SharedPrefsUtil.putValue(context, ORDERSHARE, current);
    }

    /**
     * AZ and any unknown value sort ascending by first letter, and ZA sorts descending. INSTALL
     * puts the latest first install time first, and FREQUENCY puts the highest click count first.
     */
    public static void sortByName(final ArrayList<APPSoftInfo> appInfos, final int order) {
        final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        Collections.sort(appInfos, new Comparator<APPSoftInfo>() {
            @Override
            public int compare(APPSoftInfo appA, APPSoftInfo appB) {
                int result = 0;
                try {
                    switch (order) {
                        case AZ:
                            result = getFirstCharAscii(appA.getLabelName().charAt(0), format)
                                    - getFirstCharAscii(appB.getLabelName().charAt(0), format);
                            break;
                        case ZA:
                            result = getFirstCharAscii(appB.getLabelName().charAt(0), format)
                                    - getFirstCharAscii(appA.getLabelName().charAt(0), format);
                            break;
                        case INSTALL:
                            result = Long.compare(appB.getFirstInstallTime(), appA.getFirstInstallTime());
                            break;
                        case FREQUENCY:
                            result = (int) (appB.getClickCount() - appA.getClickCount());
                            break;
                        default:
                            result = getFirstCharAscii(appA.getLabelName().charAt(0), format)
                                    - getFirstCharAscii(appB.getLabelName().charAt(0), format);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    /**
     * A Chinese character becomes the first letter of its first toneless pinyin reading. Any
     * character with no reading gets a null array and is returned unchanged. pinyin4j outputs
     * lowercase by default, so a label starting with a character read "zhang" scores 'z' (122)
     * while "Zoom" scores 'Z' (90). A format error returns 0, which sorts first under AZ.
     */
    private static int getFirstCharAscii(char c, HanyuPinyinOutputFormat format) {
        try {
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyinArray != null) {
                c = pinyinArray[0].charAt(0);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            e1.printStackTrace();
            c = 0;
        }
        return c;
    }

    class OrderAdapter extends BaseAdapter {
        /**
         * Starts at the stored index so the mark shows the saved order when the dialog opens.
         */
        public int mCurrentIndex = 0;
        public String[] mTitle = null;

        public OrderAdapter() {
            mCurrentIndex = getCurrentOrder(mContext);
            mTitle = mContext.getResources().getStringArray(R.array.order_name);
        }

        /**
         * Persists the index before redrawing, so the choice is still there the next time the
         * adapter reads it.
         */
        public void setCurrentIndex(int index) {
            mCurrentIndex = index;
            setCurrentOrder(mContext, index);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTitle.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.order_item_view, null);
            ImageView img = (ImageView) view.findViewById(R.id.order_item_view_icon);
            TextView title = (TextView) view.findViewById(R.id.order_item_view_title);
            title.setText(mTitle[index]);
            // Only the row for the current order shows its icon.
            if (index == mCurrentIndex) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }

            return view;
        }

    }

    /**
     * Receives the chosen row position, which equals the order constant just applied to the list.
     */
    public interface OrderListener {
        public void order(int currentIndex);
    }
}
