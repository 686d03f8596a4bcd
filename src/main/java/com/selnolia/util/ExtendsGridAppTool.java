/*
 * Drives a two-row horizontal app grid inside the activity's middle panel, which scales and slides
 * in when opened and back out when left. The constructor wires the grid's edge, click and
 * selection listeners once. Before the panel is used, initData or initExtWebData must attach the
 * adapter and setShortCutCallBack must supply the callback, because the listeners and exit paths
 * call it without a null check. openAppDialog picks the mode: with a HomeAppInfo, the grid lists
 * installed apps and a click binds one to that home slot; with null, it lists shortcut entries and
 * a click toggles a check mark. Edge events and backToMainBelow leave the same way: clear adapter
 * messages, call onBack, dispatch up or below, then play the hide animation.
 */
package com.selnolia.util;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.android.widget.extendgridview.AdapterView;
import com.welritro.android.widget.extendgridview.ExtendHorizontalGridView;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.selnolia.activity.MainActivity;
import com.selnolia.bean.HomeAppInfo;
import com.selnolia.custom.animation.SelnoliaAlpha;
import com.selnolia.custom.animation.SelnoliaPosition;
import com.selnolia.custom.animation.SelnoliaScale;
import com.selnolia.custom.animation.SelnoliaTimeAnimation;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.custom.app.SelnoliaAppManager;
import com.selnolia.data.DataParse;
import com.selnolia.view.adapter.ExtendsGridAdapter;
import com.selnolia.view.dialog.ExtendsGridItem;
import com.selnolia.ziui5.R;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExtendsGridAppTool {

    private final String TAG = "ExtendsGridAppTool";
    private MainActivity mContext = null;
    private SelnoliaAppManager mSelnoliaAppManager = null;
    private ExtendsGridAdapter mExtendsGridAdapter = null;
    public ArrayList<APPSoftInfo> mAPPSoftInfoList = new ArrayList<APPSoftInfo>();
    private Dialog mAppDialog = null;
    private RelativeLayout relative_middle_view = null;
    /**
     * Type key passed to the adapter and used by the app manager's type web list lookups.
     */
    private String mType = "";
    /**
     * Item layout and name text of the previous selection, kept so their highlight and marquee can
     * be undone when another item is selected or the panel closes.
     */
    private View mLastSelectView = null;
    /**
     * Highlight drawable, loaded on the first selection and reused for every later one.
     */
    private Drawable mBackDrawable;
    /**
     * Non-null only after openAppDialog was given a home slot; it switches refreshData and item
     * clicks to installed-app mode.
     */
    private HomeAppInfo mHomeAppInfo = null;
    private TextView mLastTextView;

    // 动画相关
    private SelnoliaTimeAnimation mSelnoliaTimeAnimation;

    private ExtendHorizontalGridView mExtendHorizontalGridView;

    private CoverExtendAppsTool.IShortCutCallBack mIShortCutCallBack;

    public ExtendsGridAppTool(MainActivity context, SelnoliaAppManager selnoliaAppManager,
                              String type) {
        mContext = context;
        mSelnoliaAppManager = selnoliaAppManager;
        mType = type;
        // relative_middle_view is still null at this point, so the block runs once per instance;
        // both views are looked up in the activity's current layout, which must already contain
        // them.
        if (null == relative_middle_view) {
            relative_middle_view = (RelativeLayout) mContext
                    .findViewById(R.id.relative_middle_view);
            relative_middle_view.setVisibility(View.VISIBLE);
            mExtendHorizontalGridView = (ExtendHorizontalGridView) mContext
                    .findViewById(R.id.list_middle_horizontal_view);
            mExtendHorizontalGridView.setFocusable(true);
            mExtendHorizontalGridView.setFilterTouchesWhenObscured(false);
            mExtendHorizontalGridView.setShoudRequestInFirstTime(false);
            mExtendHorizontalGridView.setHideFocusViewInTouchMode(true);
            mExtendHorizontalGridView.setRows(2);
            mExtendHorizontalGridView.setColumns(8);
            mExtendHorizontalGridView.setSwapLineFlag(false);
            mExtendHorizontalGridView.setOffsetMove(1);

            mExtendHorizontalGridView
                    .setOnWidgetInterceptEventListener(new AdapterView.OnWidgetInterceptEventListener() {

                        @Override
                        public boolean interceptPreEvent() {
                            mExtendsGridAdapter.removeAllMessage();
                            mIShortCutCallBack.onBack();
                            mIShortCutCallBack.dispatchToUp();
                            animationHideSelf();
                            return true;
                        }

                        @Override
                        public boolean interceptNextEvent() {
                            mExtendsGridAdapter.removeAllMessage();
                            mIShortCutCallBack.onBack();
                            mIShortCutCallBack.dispatchToBelow();
                            animationHideSelf();
                            return true;
                        }
                    });

            mExtendHorizontalGridView.setOnWidgetItemClickListener(new AdapterView.OnWidgetItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {

                    ExtendsGridItem extendsGridItem = (ExtendsGridItem) v;

                    // In home-slot mode the clicked entry is fetched from the adapter by position
                    // and bound to mHomeAppInfo, and then the panel closes downward.
                    if (null != mHomeAppInfo) {
                        APPSoftInfo aPPSoftInfo = (APPSoftInfo) mExtendsGridAdapter
                                .getItem(position);
                        mContext.setCustomApp(aPPSoftInfo, mHomeAppInfo);
                        backToMainBelow();
                    } else {
                        // In shortcut mode the panel stays open: the manager learns which index
                        // changed and the check mark flips. isShown also requires every ancestor
                        // to be visible.
                        mSelnoliaAppManager.setTypeIndexChange(position);
                        mIShortCutCallBack.onDialogItemClick();
                        ImageView imageView = (ImageView) extendsGridItem
                                .findViewById(R.id.imgview_mid_check);
                        if (imageView.isShown()) {
                            imageView.setVisibility(View.INVISIBLE);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            mExtendHorizontalGridView
                    .setOnWidgetItemSelectedListener(new AdapterView.OnWidgetItemSelectedListener() {

                        @Override
                        public void onItemSelect(View v, int position) {
                            // The previous name's marquee is stopped first; a MARQUEE ellipsize
                            // only scrolls while its TextView is selected.
                            if (mLastTextView != null) {
                                mLastTextView.setSelected(false);
                            }
                            ExtendsGridItem extendsGridItem = (ExtendsGridItem) v;
                            TextView textView = (TextView) extendsGridItem
                                    .findViewById(R.id.txt_mid_app_name);
                            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            textView.setSelected(true);
                            mLastTextView = textView;
                            // Only the item's first child gets the highlight, and the previous one
                            // is cleared before that, so at most one item carries it.
                            if (null != mLastSelectView) {
                                mLastSelectView.setBackgroundDrawable(null);
                            }
                            if (null == mBackDrawable) {
                                mBackDrawable = mContext.getResources()
                                        .getDrawable(R.drawable.img_grid_item_bg);
                            }
                            ViewGroup viewGroup = (ViewGroup) v;
                            View vLayout = viewGroup.getChildAt(0);
                            vLayout.setBackgroundDrawable(mBackDrawable);
                            mLastSelectView = vLayout;
                        }
                    });
            mSelnoliaTimeAnimation = new SelnoliaTimeAnimation(mContext);
            mExtendsGridAdapter = new ExtendsGridAdapter(mContext, mType);
            // The container ends construction INVISIBLE and stays that way until openAppDialog
            // animates it in.
            relative_middle_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only homeAppInfo is kept, so name and type do not change what is shown; the show animation
     * starts before onEnter is called.
     */
    public void openAppDialog(String name, String type, HomeAppInfo homeAppInfo) {
        this.mHomeAppInfo = homeAppInfo;
        animationShowSelf();
        mIShortCutCallBack.onEnter();
    }

    protected void animationHideSelf() {
        // This static flag is set here and cleared only in the completion callback below.
        MainActivity.sHidingAnimation = true;
        float slideScale = 1f;
        // At a screen width of 1920 the slide distance grows from 160 to 240 (160 × 1.5).
        if (SelnoliaMoveViewManager.sWidth == 1920) {
            slideScale = 1.5f;
        }
        // The panel is made VISIBLE so the animation can play; at the end it becomes GONE, which
        // isShown reports as not shown.
        relative_middle_view.setVisibility(View.VISIBLE);
        mSelnoliaTimeAnimation.startAnimation(relative_middle_view, new SelnoliaScale(1, 0f), new SelnoliaPosition(0, 0, 0, 160 * slideScale), new SelnoliaAlpha(1, 0.1f), 400, new SelnoliaTimeAnimation.SelnoliaTimeAnimationListener() {

            @Override
            public void animationOver() {
                relative_middle_view.setVisibility(View.GONE);
                MainActivity.sHidingAnimation = false;
            }
        });
    }

    protected void animationShowSelf() {
        float slideScale = 1f;
        if (SelnoliaMoveViewManager.sWidth == 1920) {
            slideScale = 1.5f;
        }
        // Start values are applied before the panel is made visible, so its first drawn frame is
        // already shrunk to 0.2 and shifted down by the slide distance.
        relative_middle_view.setScaleX(0.2f);
        relative_middle_view.setScaleY(0.2f);
        relative_middle_view.setTranslationY(160 * slideScale);

        relative_middle_view.setVisibility(View.VISIBLE);
        mSelnoliaTimeAnimation.startAnimation(relative_middle_view, new SelnoliaScale(0, 1), new SelnoliaPosition(0, 160 * slideScale, 0, 0), new SelnoliaAlpha(0.1f, 1), 400, new SelnoliaTimeAnimation.SelnoliaTimeAnimationListener() {

            @Override
            public void animationOver() {
                // Data is reloaded only once the panel has finished growing, and then the selected
                // item takes focus; first-time focus requests, off since construction, are turned
                // on here.
                refreshData();
                mExtendHorizontalGridView.setShoudRequestInFirstTime(true);
                if (mExtendHorizontalGridView.getSelectItem() != null)
                    mExtendHorizontalGridView.getSelectItem().requestFocus();

            }
        });
    }

    public void refreshData() {
        // The list is rebuilt per mode: for a home slot it holds installed apps, and the adapter's
        // mPname is the slot's package or, when that is null, its hint package. Otherwise
        // getTypeWebList builds it from mType and the "Shortcut" hint entries, or from null when
        // that key is absent.
        mAPPSoftInfoList.clear();
        if (null != mHomeAppInfo) {
            Log.v("devlog", "mHomeAppInfo != null");
            mExtendsGridAdapter.mPname = mHomeAppInfo.mPname == null ? mHomeAppInfo.mHintPname
                    : mHomeAppInfo.mPname;
            mAPPSoftInfoList.addAll(mSelnoliaAppManager.getInstalledSofts());

        } else {
            Log.v("devlog", "mHomeAppInfo == null");
            mExtendsGridAdapter.mPname = null;
            ArrayList<APPSoftInfo> webAppSoftInfos = null;
            if (DataParse.webtypeSoftsHash_hint.containsKey("Shortcut")) {
                webAppSoftInfos = DataParse.webtypeSoftsHash_hint.get("Shortcut");
            }
            mAPPSoftInfoList = mSelnoliaAppManager.getTypeWebList(mType, webAppSoftInfos);
        }
        mExtendsGridAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless the parsed data has a "Shortcut" entry; in that case the manager's type
     * data is prepared first, then initData rebuilds the grid.
     */
    public void initExtWebData() {
        if (DataParse.webtypeSoftsHash_hint.containsKey("Shortcut")) {
            mSelnoliaAppManager.initTypeWebData(
                    mType,
                    DataParse.webtypeSoftsHash_hint.get("Shortcut"));
            initData();
        }
    }

    /**
     * This is where the adapter is attached to the grid, which the constructor does not do, so it
     * must run before the panel opens; the panel is left INVISIBLE afterwards.
     */
    public void initData() {
        mAPPSoftInfoList.clear();
        ArrayList<APPSoftInfo> webAppSoftInfos = null;
        if (DataParse.webtypeSoftsHash_hint.containsKey("Shortcut")) {
            webAppSoftInfos = DataParse.webtypeSoftsHash_hint.get("Shortcut");
        }
        mAPPSoftInfoList = mSelnoliaAppManager.getTypeWebList(mType, webAppSoftInfos);
        mExtendsGridAdapter.setAppInfos(mAPPSoftInfoList);
        mExtendHorizontalGridView.setAdapter(mExtendsGridAdapter);
        relative_middle_view.setVisibility(View.INVISIBLE);
    }

    public void release() {
        mSelnoliaAppManager.release();
    }

    public void dismissDialog() {
        if (null != mAppDialog && mAppDialog.isShowing()) {
            mAppDialog.dismiss();
        }
    }

    public void setShortCutCallBack(CoverExtendAppsTool.IShortCutCallBack iShortCutCallBack) {
        this.mIShortCutCallBack = iShortCutCallBack;
    }

    /**
     * True only for VISIBLE; INVISIBLE (after construction or initData) and GONE (after hiding)
     * both count as not shown.
     */
    public boolean isShown() {
        if (relative_middle_view.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Same exit sequence as a next-edge event, plus stopping the current name's marquee; item
     * clicks in home-slot mode end here.
     */
    public void backToMainBelow() {
        if (mLastTextView != null) {
            mLastTextView.setSelected(false);
        }
        mExtendsGridAdapter.removeAllMessage();
        mIShortCutCallBack.onBack();
        mIShortCutCallBack.dispatchToBelow();
        animationHideSelf();
    }

    /**
     * 让网格当前选中的项获取焦点
     */
    public void requestFirstChildFocus() {
        // In touch mode a view must be focusable in touch mode to accept requestFocus, so the flag
        // is set only for this call and then cleared again.
        if (null != mExtendHorizontalGridView) {
            View view = mExtendHorizontalGridView.getSelectItem();
            if (null != view) {
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setFocusableInTouchMode(false);
            }
        }
    }

}
