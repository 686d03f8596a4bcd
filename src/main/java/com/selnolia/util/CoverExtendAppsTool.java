/*
 * Drives the one-row shortcut strip. It fills mAppSoftInfos from the app manager for the
 * "Shortcut" type and appends a trailing "add" entry outside edit mode, then has
 * CoverExtendGridAdapter show the list. A click opens the add dialog, a download dialog for web
 * entries, a lock dialog for locked apps, or launches the app. A long press toggles edit mode, in
 * which LEFT/RIGHT keys swap the edited app with its neighbour through the manager and rebuild the
 * list. showDownDialog fetches market data on a new thread, and the handler field shows it when
 * message 11 arrives.
 */
package com.selnolia.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritro.android.widget.extendgridview.AdapterView;
import com.welritro.android.widget.extendgridview.ExtendHorizontalGridView;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.selnolia.activity.MainActivity;
import com.selnolia.bean.APPLockBean;
import com.selnolia.bean.WebSoftInfo;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.custom.app.SelnoliaAppManager;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.custom.app.SelnoliaClassTypeManager;
import com.selnolia.custom.app.SelnoliaStartAppInfo;
import com.selnolia.custom.down.SelnoliaDownApkInfo;
import com.selnolia.custom.net.SelnoliaNetStatusTool;
import com.selnolia.data.DataParse;
import com.selnolia.data.DownApkTool;
import com.selnolia.data.db.DBHelperManager;
import com.selnolia.view.adapter.CoverExtendGridAdapter;
import com.selnolia.view.constants.APPConstants;
import com.selnolia.view.dialog.DownLoadDialog;
import com.selnolia.view.dialog.ShoutsGridItem;
import com.selnolia.ziui5.R;

import java.util.ArrayList;

public class CoverExtendAppsTool implements SelnoliaClassTypeManager.AppClassOnChangeListener, CoverExtendGridAdapter.onSelnoliaItemFocusListener {
    private final String TAG = "CoverExtendAppsTool";
    private MainActivity mContext = null;
    private SelnoliaAppManager mSelnoliaAppManager = null;
    private ExtendHorizontalGridView mExtendHorizontalGridView = null;
    /**
     * Handed to the adapter in initView; initShoutData clears and refills this same list object
     * and then notifies the adapter.
     */
    public ArrayList<APPSoftInfo> mAppSoftInfos = new ArrayList<APPSoftInfo>();
    public CoverExtendGridAdapter mCoverExtendGridAdapter = null;
    /**
     * Set to "Shortcut" in the constructor and used as the class type key in every manager call
     * and in the add dialog.
     */
    private String mType = "";
    private ImageButton imgBtn_array_left = null;
    private ImageButton imgBtn_array_right = null;

    private DBHelperManager mDBHelperManager;

    public static int DOWNSOFTFLAG = 0;
    private DownLoadDialog mDownLoadDialog = null;
    private ExtendsGridAppTool mExtendsGridAppTool = null;
    private Handler mHandler = null;

    private View mBGView = null;
    private View mStatusView = null;
    private View mEditView = null;
    /**
     * True between startEdit and exitEdit. While it is set the list has no "add" entry and no web
     * entries, and a click ends editing instead of launching.
     */
    private boolean isEditModel = false;
    /**
     * The app being moved in edit mode; changeEdit swaps it with a neighbour by package name, and
     * exitEdit clears it.
     */
    private APPSoftInfo mEditAppSoftInfo = null;

    private AppCenterTool mAppCenterTool;
    private LockTool mLockTool;

    public CoverExtendAppsTool(MainActivity context, SelnoliaAppManager mSelnoliaAppManager, ExtendsGridAppTool extendsGridAppTool, AppCenterTool appCenterTool) {
        this.mContext = context;
        this.mSelnoliaAppManager = mSelnoliaAppManager;
        mExtendsGridAppTool = extendsGridAppTool;
        mAppCenterTool = appCenterTool;
        mType = "Shortcut";
        // Registers this object for the manager's change callbacks on the shortcut type, so
        // addSoft and deleteSoft can refresh the strip.
        mSelnoliaAppManager.registerOnChangeListener(mType, this);
        // Starts the marquee of the selected item's label after a short delay
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                TextView textView = (TextView) msg.obj;
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setSelected(true);
            }
        };
        // initView creates mCoverExtendGridAdapter, so it has to run before any initShoutData
        // call, which notifies that adapter.
        initView();
    }

    /**
     * Does nothing until DataParse holds a "Shortcut" entry; otherwise it hands that web list to
     * the manager for this type and then rebuilds the strip.
     */
    public void initWebData() {
        if (DataParse.webtypeSoftsHash_hint.containsKey("Shortcut")) {
            mSelnoliaAppManager.initTypeWebData(mType, DataParse.webtypeSoftsHash_hint.get("Shortcut"));
            initShoutData();
        }
    }

    /**
     * The web list is passed only outside edit mode, so while editing getTypeWebApp receives null.
     * For example, if the manager returns three entries outside edit mode, the list ends with
     * four, the last being the "add" entry.
     */
    public void initShoutData() {
        Log.v("bob", "initShoutData------------------------");
        mAppSoftInfos.clear();
        ArrayList<APPSoftInfo> webAppSoftInfos = null;
        if (DataParse.webtypeSoftsHash_hint.containsKey("Shortcut") && !isEditModel) {
            webAppSoftInfos = DataParse.webtypeSoftsHash_hint.get("Shortcut");
        }
        ArrayList<APPSoftInfo> appSoftInfos = mSelnoliaAppManager.getTypeWebApp(mType, webAppSoftInfos);
        mAppSoftInfos.addAll(appSoftInfos);
        if (!isEditModel) {
            // Trailing "add" entry, marked by a non-null object
            APPSoftInfo aPPSoftInfo = new APPSoftInfo();
            // The non-null object is how onItemClick, startEdit and onFocusView recognise the
            // "add" entry.
            aPPSoftInfo.setObject(new Object[0]);
            mAppSoftInfos.add(aPPSoftInfo);
        }
        mCoverExtendGridAdapter.notifyDataSetChanged();
    }

    public ExtendHorizontalGridView getExtendHorizontalGridView() {
        return mExtendHorizontalGridView;
    }

    /**
     * Looks up the arrow buttons, edit background and grid in the activity's layout, configures
     * the grid and attaches every listener.
     */
    public void initView() {

        imgBtn_array_left = (ImageButton) mContext.findViewById(R.id.imgBtn_array_left);
        imgBtn_array_right = (ImageButton) mContext.findViewById(R.id.imgBtn_array_right);

        mBGView = mContext.findViewById(R.id.edit_bg_root_view);

        mStatusView = mContext.findViewById(R.id.edit_bg_status_view);
        mExtendHorizontalGridView = (ExtendHorizontalGridView) mContext.findViewById(R.id.list_bottom_horizontal_view);
        mExtendHorizontalGridView.setFocusable(true);
        mExtendHorizontalGridView.setFilterTouchesWhenObscured(false);
        // One row of nine visible columns, with line swapping turned off.
        mExtendHorizontalGridView.setRows(1);
        mExtendHorizontalGridView.setColumns(9);
        mExtendHorizontalGridView.setSwapLineFlag(false);
        mExtendHorizontalGridView.setOffsetMove(1);
        mExtendHorizontalGridView.setShoudRequestInFirstTime(false);
        mExtendHorizontalGridView.setChildrenDrawingOrderEnabled(true);
        // Each arrow button follows the grid's flag for its side; INVISIBLE hides it but keeps its
        // layout space.
        mExtendHorizontalGridView.setOnWidgetArrowListener(new AdapterView.OnWidgetArrowStateListener() {
            @Override
            public void rightArrowShow(boolean flag) {
                if (flag) {
                    imgBtn_array_right.setVisibility(View.VISIBLE);
                } else {
                    imgBtn_array_right.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void leftArrowShow(boolean flag) {
                if (flag) {
                    imgBtn_array_left.setVisibility(View.VISIBLE);
                } else {
                    imgBtn_array_left.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Back and enter clear the grid's first-time request flag and set the "home" alpha target
        // to 0. A dialog item click only clears the flag. The up and down calls go to
        // mainViewBackToCenter with true and false.
        mExtendsGridAppTool.setShortCutCallBack(new IShortCutCallBack() {
            @Override
            public void onBack() {
                mExtendHorizontalGridView.setShoudRequestInFirstTime(false);
                SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0, "home");
            }

            @Override
            public void onEnter() {
                mExtendHorizontalGridView.setShoudRequestInFirstTime(false);
                SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0, "home");
            }

            @Override
            public void onDialogItemClick() {
                mExtendHorizontalGridView.setShoudRequestInFirstTime(false);
            }

            @Override
            public void dispatchToUp() {
                mContext.mainViewBackToCenter(true);
            }

            @Override
            public void dispatchToBelow() {
                mContext.mainViewBackToCenter(false);
            }
        });

        // Passing this makes onFocusView the adapter's item focus listener.
        mCoverExtendGridAdapter = new CoverExtendGridAdapter(mContext, mExtendHorizontalGridView, this);
        mCoverExtendGridAdapter.setData(mAppSoftInfos);
        mExtendHorizontalGridView.setVisibility(View.VISIBLE);
        mExtendHorizontalGridView.setAdapter(mCoverExtendGridAdapter);
        mExtendHorizontalGridView.setHideFocusViewInTouchMode(true);
        mExtendHorizontalGridView.setOnWidgetItemClickListener(new AdapterView.OnWidgetItemClickListener() {
            @Override
            public void onItemClick(View paramView, int position) {
                if (isEditModel) {
                    exitEdit();
                } else {
                    APPSoftInfo aPPSoftInfo = mAppSoftInfos.get(position);
                    // Cleared on every click, so the launch branch below goes on to the lock
                    // lookup.
                    APPConstants.ISAPPS_LOCKS = false;
                    boolean isWeb = aPPSoftInfo.isWebData();
                    try {
                        if (aPPSoftInfo.getObject() != null) {
                            mExtendsGridAppTool.openAppDialog(null, mType, null);
                            mContext.topViewToUp();
                        } else if (isWeb) {
                            WebSoftInfo webSoftInfo = ((WebSoftInfo) aPPSoftInfo.getTag());
                            showDownDialog(webSoftInfo);
                            // Set after the dialog is shown; the shortcut callbacks clear it
                            // again.
                            mExtendHorizontalGridView.setShoudRequestInFirstTime(true);
                        } else {
                            if (!APPConstants.ISAPPS_LOCKS) {
                                // Created on the first app launch and reused afterwards.
                                if (mDBHelperManager == null) {
                                    mDBHelperManager = new DBHelperManager(mContext);
                                }

                                APPLockBean lockBean = mDBHelperManager.getLockApps(aPPSoftInfo.getPackageName());
                                // A stored lock value of "0" opens the lock dialog instead of the
                                // app. If there is no row, or the value is anything else, the app
                                // launches directly.
                                if (lockBean != null && lockBean.getLock() != null && lockBean.getLock().equals("0")) {
                                    APPConstants.OPEN_UNLOCKED_APP = true;
                                    if (mLockTool == null) {
                                        mLockTool = new LockTool(mContext, mAppCenterTool);
                                    }
                                    mLockTool.showDialog(mContext, aPPSoftInfo);
                                } else {
                                    // The click count goes up on the in-memory entry before the
                                    // launch. When openChrome returns false, the package is opened
                                    // through SelnoliaAppTool.
                                    aPPSoftInfo.setClickCount(aPPSoftInfo.getClickCount() + 1);
                                    if (!MainActivity.openChrome(mContext, aPPSoftInfo.getPackageName())) {
                                        SelnoliaAppTool.openApp(mContext, new SelnoliaStartAppInfo(aPPSoftInfo.getPackageName()));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as a bad position or a tag that is not a WebSoftInfo,
                        // is only printed.
                        e.printStackTrace();
                    }
                }
            }
        });

        mExtendHorizontalGridView.setOnWidgetItemLongClickListener(new AdapterView.OnWidgetItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int index) {
                // startEdit returns false for the "add" entry, for web entries or on an exception,
                // and the long press then opens the add dialog. In edit mode, startEdit ends
                // editing and returns true.
                if (!startEdit()) {
                    mExtendsGridAppTool.openAppDialog(null, mType, null);
                    mContext.topViewToUp();
                }
            }
        });

        mExtendHorizontalGridView.setOnWidgetItemSelectedListener(new AdapterView.OnWidgetItemSelectedListener() {
            // Label of the previous selection; deselecting it stops its marquee before the new
            // label starts.
            private TextView mLastTextView;

            @Override
            public void onItemSelect(View view, int index) {
                if (mLastTextView != null) {
                    mLastTextView.setSelected(false);
                }
                // In edit mode the move marker follows the selection: it is hidden on the old item
                // and shown on the new one. Outside edit mode any leftover marker is hidden and
                // dropped.
                if (isEditModel) {
                    if (mEditView != null) {
                        mEditView.setVisibility(View.GONE);
                    }

                    mEditView = view.findViewById(R.id.chang_position_root);
                    if (mEditView != null) {
                        mEditView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mEditView != null) {
                        mEditView.setVisibility(View.GONE);
                        mEditView = null;
                    }
                }

                TextView textView = (TextView) view.findViewById(R.id.txt_bottom_gridapp_name);

                mLastTextView = textView;
                // Cancels any pending marquee start, so after two moves within 300 ms only the
                // second label scrolls.
                mHandler.removeMessages(0);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0, textView), 300);
            }
        });

        mExtendHorizontalGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.v("bob", "onFocusChange  " + hasFocus);
            }
        });

        mExtendHorizontalGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                // Consuming UP while editing keeps focus inside the row. LEFT/RIGHT return false,
                // so the grid still moves the selection after changeEdit has swapped the entries.
                if (isEditModel && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    isConsume = true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                    if (isEditModel) {
                        // Passing -1 makes changeEdit start from the grid's current selection.
                        changeEdit(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT, -1);
                    }
                }
                return isConsume;
            }
        });
    }

    /**
     * toRight true means move right, and a negative position means use the current selection.
     * Returns false when the list is empty or the neighbour is out of range; for example, with count
     * 5 and selection 4, moving right gives 5 >= 5 and returns false. Returns true otherwise,
     * including when an exception is caught.
     */
    public boolean changeEdit(boolean toRight, int position) {
        try {
            if (position < 0) {
                position = mExtendHorizontalGridView.getSelectPosition();
            }
            int count = mAppSoftInfos.size();
            if (count > 0) {
                if (toRight) {
                    ++position;
                    if (position >= count) {
                        return false;
                    }
                } else {
                    --position;
                    if (position < 0) {
                        return false;
                    }
                }
                // The neighbour is read only after the bounds check. The manager swaps the two
                // entries by package name, and initShoutData reloads the order that the manager
                // now returns.
                APPSoftInfo aPPSoftInfo = mAppSoftInfos.get(position);
                // mEditAppSoftInfo is null outside edit mode, so nothing is swapped then, yet the
                // method still returns true.
                if (aPPSoftInfo != null && mEditAppSoftInfo != null) {
                    Log.v("bob", "aPPSoftInfo = " + aPPSoftInfo.getLabelName());
                    mSelnoliaAppManager.changePosition(mContext, mEditAppSoftInfo.getPackageName(), aPPSoftInfo.getPackageName(), mType);
                    initShoutData();
                }

            } else {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * If already editing, this defers to exitEdit and returns its result. Otherwise only an
     * installed app, with no marker object and no web flag, can enter edit mode, and the selected
     * entry becomes mEditAppSoftInfo.
     */
    public boolean startEdit() {
        boolean result = true;
        if (isEditModel) {
            result = exitEdit();
        } else {
            try {
                APPSoftInfo aPPSoftInfo = mAppSoftInfos.get(mExtendHorizontalGridView.getSelectPosition());
                boolean isWeb = aPPSoftInfo.isWebData();
                if (aPPSoftInfo.getObject() == null && !isWeb) {

                    // The flag is set before initShoutData runs, so the rebuild drops the "add"
                    // entry and the web list.
                    isEditModel = true;
                    mContext.showEditBottom(true);
                    mEditAppSoftInfo = aPPSoftInfo;
                    if (mEditAppSoftInfo != null) {
                        Log.v("bob", "startEdit = " + mEditAppSoftInfo.getLabelName());
                    }

                    // Shows the edit background and dims the status view to 0.3 alpha; exitEdit
                    // undoes both.
                    mBGView.setVisibility(View.VISIBLE);
                    mStatusView.setAlpha(0.3f);

                    View view = mExtendHorizontalGridView.getSelectItem();
                    mEditView = view.findViewById(R.id.chang_position_root);
                    if (mEditView != null) {
                        mEditView.setVisibility(View.VISIBLE);
                    }
                    initShoutData();
                } else {
                    result = false;
                    // The bottom hint is hidden when edit mode is refused.
                    mContext.showHintBottom(false, -1);
                }

            } catch (Exception e) {
                // An out-of-range selection, or a null selected view, ends up here and gives
                // false.
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns false and changes nothing when not editing. Otherwise it clears the flag before
     * initShoutData, so the rebuild restores the web entries and the "add" entry.
     */
    public boolean exitEdit() {
        boolean result = false;
        if (isEditModel) {
            mContext.showEditBottom(false);
            mEditAppSoftInfo = null;
            isEditModel = false;
            if (mEditView != null) {
                mEditView.setVisibility(View.GONE);
                mEditView = null;
            }
            mBGView.setVisibility(View.GONE);
            mStatusView.setAlpha(1);
            initShoutData();
            result = true;
        }
        return result;
    }

    @Override
    public void addSoft(String type, APPSoftInfo appSoftInfo) {
        // Add and delete notifications both rebuild the whole list; the type argument is not
        // checked.
        initShoutData();
    }

    @Override
    public void deleteSoft(String type, String flag) {
        initShoutData();
    }

    /**
     * Class changes cause no refresh here.
     */
    @Override
    public void changeClass(String classtype, APPSoftInfo newClass, String oldtype) {

    }

    /**
     * Position notifications cause no refresh either; changeEdit rebuilds the list itself after
     * each swap.
     */
    @Override
    public void changePosition(String classtype, APPSoftInfo appSoftInfo, String flag) {

    }

    /**
     * Builds the download dialog on the first call and reuses it later. Cancelling the dialog
     * calls getHoldByUser on the selected item and gives it focus again.
     */
    private void initDownView() {
        if (mDownLoadDialog == null) {
            View downview = mContext.getLayoutInflater().inflate(R.layout.layout_download_view, null);
            mDownLoadDialog = new DownLoadDialog(mContext, R.style.selnoliaDialog, downview);
            mDownLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    View view = mExtendHorizontalGridView.getSelectItem();
                    if (view != null) {
                        ((ShoutsGridItem) view).getHoldByUser();
                        ((ShoutsGridItem) view).requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Calls removeHoldByUser on the selected item, shows the dialog with its loading area visible
     * and bumps DownApkTool.DOWNSOFTFLAG. It then asks DownApkTool for the soft ID's market data
     * on a new thread, passing this tool along.
     */
    public void showDownDialog(final WebSoftInfo webSoftInfo) {
        View view = mExtendHorizontalGridView.getSelectItem();
        if (view != null) {
            ((ShoutsGridItem) view).removeHoldByUser();
        }

        initDownView();
        mDownLoadDialog.show();
        mDownLoadDialog.relative_loading.setVisibility(View.VISIBLE);
        DownApkTool.DOWNSOFTFLAG += 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DownApkTool.getMarketObject(mContext, "http://api.vendor.example/api.php?m=Apk&a=getApk&id=" + webSoftInfo.getSoftID(), CoverExtendAppsTool.this);
                } catch (Exception e) {
                    // A failed fetch is only printed on the worker thread and is not reported to
                    // the dialog.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Message 11 carries a SelnoliaDownApkInfo. Without a network connection the dialog is shown with
     * null instead.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    SelnoliaDownApkInfo marketSoftInfo = (SelnoliaDownApkInfo) msg.obj;
                    // initDownView makes sure the dialog exists even when this message comes
                    // before any showDownDialog call.
                    initDownView();
                    if (SelnoliaNetStatusTool.isNetworkConnected(mContext)) {
                        mDownLoadDialog.show(marketSoftInfo);
                    } else {
                        mDownLoadDialog.show(null);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Implemented in initView and handed to ExtendsGridAppTool through setShortCutCallBack.
     */
    public interface IShortCutCallBack {
        public void onBack();

        public void onEnter();

        public void onDialogItemClick();

        public void dispatchToUp();

        public void dispatchToBelow();

    }

    public void requestSelectItem() {
        // Moves focus onto the view of the grid's selected item.
        mExtendHorizontalGridView.getSelectItem().requestFocus();
    }

    public void focusFirst() {
        // Scrolls the grid to the first entry; any exception from the grid is ignored.
        try {
            mExtendHorizontalGridView.goToPosition(0);
        } catch (Exception e) {

        }

    }

    @Override
    public void onFocusView(View view, int position, boolean hasFocus) {
        try {
            if (!isEditModel) {
                APPSoftInfo aPPSoftInfo = mAppSoftInfos.get(position);
                boolean isWeb = aPPSoftInfo.isWebData();
                if (aPPSoftInfo.getObject() == null && !isWeb) {
                    mContext.showHintBottom(hasFocus, position);
                } else {
                    mContext.showHintBottom(false, position);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
