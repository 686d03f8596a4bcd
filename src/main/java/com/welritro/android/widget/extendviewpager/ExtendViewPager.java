/*
 * Container that pairs a title row (first child) with a page strip (second child) and routes
 * selection between them. Both children are looked up lazily on the first measure, or on the first
 * setter that needs them. Each child then gets a back-reference to this pager. Page moves flow
 * from the strip through onTitleItemSelec to the title row and the change listener. Keys that
 * leave the strip go to the key listener.
 */
package com.welritro.android.widget.extendviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;

/**
 * 第一个子控件必须是TitleLayout，第二个子控件必须是AllPageLayout，不可添加其它控件
 * 调用setPageKeyListener()，该监听器会给予你当按下对应方向键时，控制权会给予你
 */
public class ExtendViewPager extends LinearLayout {
    private AllPageLayout mAllPageLayout;
    private TitleLayout mTitleLayout;

    /**
     * Only the attribute-taking constructor exists, so the pager is built with an AttributeSet, as
     * during inflation.
     */
    public ExtendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private Context mContext;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // init runs before measuring so both children hold their back-reference before the strip's
        // first layout, which reads it.
        init();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        // The lookup happens only once. A missing first or second child raises a RuntimeException
        // that names it.
        if(mTitleLayout == null || mAllPageLayout == null) {
                mTitleLayout = (TitleLayout) getChildAt(0);
                mAllPageLayout = (AllPageLayout) getChildAt(1);
                if (mTitleLayout == null || !(mTitleLayout instanceof TitleLayout)) {
                    throw new RuntimeException("please make sure ExtendViewPager xml has added the TitleLayout as the firstChild");
                } else if (mAllPageLayout == null || !(mAllPageLayout instanceof AllPageLayout)) {
                    throw new RuntimeException("please make sure ExtendViewPager xml has added  the AllPageLayout as the second Child");
                }
                mTitleLayout.setViewPager(this);
                mAllPageLayout.setViewPager(this);
        }
    }

    /**
     * 初始化滚动范围时使用，不提倡手动调用
     * @param scroll 需要滚到的地方
     */
    public void setScroll(int scroll){
        init();
        // init runs first, so the scroll can be set even before the first measure. The jump is
        // immediate.
        mAllPageLayout.setScroll(scroll);
    }

    /**
     * @return 页面是否滚动中
     */
    public boolean isPageScrolling() {
       return mAllPageLayout.isScrolling();
    }

    /**
     * 添加页面
     * @param view 所有的childPage相关参数都在这个函数中设定，如：view可移动的范围长度，它的边距等
     */
    public void addPage(View view) {
        init();
        if(mPageFullScreenFlag) {
            // With the flag set, each page added afterwards is one screen wide
            // (SelnoliaMoveViewManager.sWidth). Pages added earlier are not affected.
            mAllPageLayout.addView(view,new LayoutParams(SelnoliaMoveViewManager.sWidth, LayoutParams.WRAP_CONTENT));
        }else{
            // Otherwise the page keeps its own layout params, or gets the strip's default params
            // if it has none.
            mAllPageLayout.addView(view);
        }
    }

    private boolean mPageFullScreenFlag = false;
    public void setPageFullScreenFlag(boolean flag) {
        mPageFullScreenFlag = flag;
    }

    /**
     * 设置childPage是否可以旋转
     * @param rotate 默认是不旋转的
     */
    public void setRotateAble(boolean rotate) {
        init();
        // The setting affects later page selections. The starting rotation in the first layout
        // happens only if rotation was enabled before that layout.
        mAllPageLayout.setRotationAble(rotate);
    }

    IPageKeyListener mIPageKeyListener = null;
    IPageChangeListener mIPageChangeListener = null;

    public interface IPageKeyListener {
        public void onDispatchKeyToTitle();

        public void onDispatchKeyToAbove();

        public void onDispatchKeyToBelow();
    }
    public interface IPageChangeListener{
        public void onPageIndexSelect(int index);
    }

    /**
     * 设置监听按键事件监听器
     * 按上、下键把焦点交出页面时，这个监听器通知开发者
     * @param pageKeyListener 可为null,为空将不执行任何操作
     */
    public void setPageKeyListener(IPageKeyListener pageKeyListener) {
        init();
        // Stored here and also passed to the strip, which is where up and down key hand-offs call
        // it.
        mIPageKeyListener = pageKeyListener;
        mAllPageLayout.setPageKeyListener(mIPageKeyListener);
    }

    public void setPageChangeListener(IPageChangeListener pageChangeListener) {
        mIPageChangeListener = pageChangeListener;
    }
    /**
     * @param position titleItem的编号，它的内部id等于这个参数
     */
    public void onTitleItemSelec(int position) {
        // The strip calls this on every move and on every up-key hand-off, so the change listener
        // can receive the same index repeatedly.
        mTitleLayout.onTitleItemselec(position);
        if (mIPageChangeListener != null) {
            mIPageChangeListener.onPageIndexSelect(position);
        }
    }

    /**
     * 尝试请求位于id为position上的titleItem获取焦点
     * @return position为焦点时，true,否则false
     */
    public boolean requestItemFocus(int position) {
        return mTitleLayout.requestItemFocus(position);
    }

    /**
     * 请求可以获取焦点的控件获取焦点
     *
     * @return 当请求成功时，true
     */
    public boolean tryRequestLastPageItemFocus() {
        // True means a last focused item existed, not that focus was granted.
        return mAllPageLayout.tryRequestLastPageItemFocus();
    }

    /**
     * 移动到指定page
     *
     * @param index 移动到的page的index编号，从0开始
     */
    public void onMoveToSelectPageLayout(int index) {
        mAllPageLayout.moveToPage(index);
    }

    /**
     * @return page的数量
     */
    public int getPageCount() {
        // Counts the strip's direct children, which are the added pages.
        return mAllPageLayout.getChildCount();
    }

}
