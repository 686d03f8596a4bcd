/*
 * Keeps a vertically scrolling grid of adapter cards, mCardColumns wide, in which only a window of
 * mCardRow visible rows plus mHideOutRowCount buffer rows above and below exists as child views.
 * The first measure after setAdapter computes or restores the focused card (mHoldCardIndex) and
 * the window rows, then creates the window's views and registers each in mViewList (view to card
 * index) and mFocusFindHashMap (card index to FocusInfo). Key, wheel, touch and goToPosition moves
 * step focus one card or row at a time. When focus nears a window edge, one row is recycled from
 * one side to the other and mScrollIndex advances the SelnoliaScroller. computeScroll and onLayout
 * call dispatchLayout, which places every child from the scroller's current value through subclass
 * geometry methods. A data-set change tears everything down through setAdapter and lets the next
 * measure rebuild it.
 */
package com.welritro.android.widget.extendgridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.config.AttrisUtil;
import com.welritro.android.widget.adapter.AdapterItem;
import com.welritro.android.widget.focusview.SelnoliaFocusLayout;
import com.welritro.android.widget.focusview.SelnoliaScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class AdapterView extends ViewGroup { 

	/**
	 * Read only by computeScroll: a fling whose scroller velocity drops below this value switches
	 * to TOUCH_MODE_OVERFLING and snaps.
	 */
	private int mMinimumVelocity;
	
	protected Context mContext;
	protected int mWidth;
	protected int mHeight;
	/**
	 * Distance a pointer must move from its down point before onInterceptTouchEvent takes the
	 * gesture from the cards.
	 */
	protected int mTouchSlop;
	protected int mMaximumVelocity;
	protected VelocityTracker mVelocityTracker;
	
	/**
	 * Last pointer position; ACTION_MOVE scrolls by the difference and then stores the new point,
	 * so each scrollBallBy call gets only the increment since the previous event.
	 */
	protected float mLastMotionX;
	protected float mLastMotionY;
	
	/**
	 * Set only through setAdapter, which also registers mMyDataSetObserver on it; most methods
	 * assume it is non-null once the first measure has run.
	 */
	protected WidgetAdapter mAdapter;
	
	/**
	 * Both flags are set back to true by setAdapter: onMeasure builds the window of views once per
	 * adapter reset, and onLayout then requests the initial focus once.
	 */
	protected boolean mFirstMeasure = true;
	protected boolean mFirstLayout = true;

	// 用户设置的卡片之间的X与Y方向的排列距离
	protected int mUserDesireSpaceX = 50;
	protected int mUserDesireSpaceY = 50;
	// 实际的卡片之间的X与Y方向的排列距离
	protected int mSpaceX = 50;
	/**
	 * mSpaceX and mSpaceY are set by the subclass in initSpaceXY from the first child; mSpaceY is
	 * the pixel length of one row of scrolling, used for mForMoveY and for the half-row snap
	 * thresholds in computeScroll.
	 */
	protected int mSpaceY = 50;
	
	protected int mCardRowIndex = 0;//当前获取焦点的orderIndex
	protected int mCardRowStartIndex = 0;//在FrameLayout起始显示的第一行行值Index不包含透明行
	/**
	 * Window moves change mCardRowStartIndex and mCardRowEndIndex together by one, keeping
	 * mCardRowEndIndex = mCardRowStartIndex + mCardRow - 1.
	 */
	protected int mCardRowEndIndex = 0;//在FrameLayout起始显示的最后一行行值Index不包含透明行
	
	protected boolean mSwapLineFlag = true;//是否允许边界判断
	
	
	/**
	 * computeScroll branches on mTouchMode: SCROLL and FLING snap focus to the nearest row, and
	 * OVERFLING sends the scroller to mScrollIndex before returning to REST.
	 */
	protected int TOUCH_MODE_REST = 0;
	protected int TOUCH_MODE_SCROLL = 1;
	protected int TOUCH_MODE_FLING = 2;
	//滚动的几种状态flag
	protected int TOUCH_MODE_OVERFLING = 3;
	protected int mTouchMode = TOUCH_MODE_REST;
	
	protected int mCardRow = 5; //用户设置的卡片的显示行
	protected int mHideOutRowCount = 1;//边缘不显示的行用以多余行缓冲
	protected int mRowOffsetCount = 1;//当前焦点卡片可以滚动的行距
	protected int mCardColumns = 3;//用户设置的卡片的显示列
	/**
	 * Number of card slots the window can hold. With the defaults of 3 columns, 5 rows and 1
	 * buffer row it is 3 * (5 + 2) = 21, which is also the modulus of RecycleBin slots.
	 */
	protected int mActiveCardCount;//视图窗口的所有卡片数量
	
	/**
	 * Duration passed to the scroller by scrollChange for each one-row window shift.
	 */
	protected int SCROLL_TIME = 250;
	protected int INTERUPT_TIME = 10;
	
	
	protected int mCount;   //卡片总数
	/**
	 * Always ceil(mCount / mCardColumns): for example 10 cards in 3 columns give 4 rows, the last
	 * holding one card.
	 */
	protected int mTotalRowCount;  //总共行数
	
	/** View as key ,id as value */
	protected Map<View, Integer> mViewList = new HashMap<View, Integer>();
	/** id as key ,FocusInfo as value */
	protected Map<Integer, FocusInfo> mFocusFindHashMap = new HashMap<Integer, FocusInfo>();
	protected SelnoliaFocusLayout mFirstFocusView;
	/**
	 * Set by the first-focus requests from the value GridItem returns, and passed to every later
	 * requestChild... call on a GridItem.
	 */
	protected SelnoliaFocusLayout mNextFocusView;
	private boolean mFirstRequestFocusFlag = true;//是否第一次是由此组件自动获取
	
	/**
	 * Takes effect on the next scrollChange; a scroll already under way keeps its old duration.
	 */
	public void setScrollTime(int scrollTime){
		SCROLL_TIME = scrollTime;
	}
	
	public void setInteruptTime(int interuptTime){
		INTERUPT_TIME = interuptTime;
	}
	
	/**
	 * Advances the held card by one, wrapping to the next row and shifting the window if needed,
	 * without asking any card to take focus.
	 */
	public void autoAddPositionButDontFocus(){
		goNextPosition(true,false);
	}
	
	/**
	 * Walks one card at a time so that each row crossing runs the same window shift as a key
	 * press; going from card 2 to card 7 makes five goNextPosition calls. Once the last or first
	 * card is held, further steps only consult the intercept listener.
	 */
	public void goToPositionButDontFocus(int position){
		int steps = position - mHoldCardIndex;
		if(steps > 0){
			for(int i=0;i<steps;i++){
				goNextPosition(true,false);
			}
		}else if(steps < 0){
			for(int i=0;i>steps;i--){
				goPrePosition(true,false);
			}
		}
	}
	
	
	/**
	 * Same stepping as goToPositionButDontFocus, then gives focus to the resulting card if its
	 * FocusInfo is in the window.
	 */
	public void goToPosition(int position){
		int steps = position - mHoldCardIndex;
		if(steps > 0){
			for(int i=0;i<steps;i++){
				goNextPosition(true,false);
			}
		}else if(steps < 0){
			for(int i=0;i>steps;i--){
				goPrePosition(true,false);
			}
		}
        
		FocusInfo info = mFocusFindHashMap.get(mHoldCardIndex);
		if(info != null){
			info.requestFocus();
		}
	}
	
	/**
	 * Redirects focus arriving at the grid to the held card and reports success. When that card
	 * has no FocusInfo, as before the first measure or with an empty adapter, the normal ViewGroup
	 * search runs instead.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		FocusInfo info = mFocusFindHashMap.get(mHoldCardIndex);
		Log.d("debug","requestFocus direction " + direction + ",focusInfo = " + info);
		if(info != null){
			info.requestFocusSetToTaget();
			return true;
		}
		return super.requestFocus(direction, previouslyFocusedRect);
	}
	
	//当前获取焦点的卡片index
	protected int mHoldCardIndex = 0;
	
	public AdapterView(Context context) {
		super(context);
		init(context, null);
	}
 
	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.mContext = context;
		
		if(attrs != null){
			// The first two entries of the attribute array are taken as the X and Y card spacing;
			// without attributes the defaults of 50 remain.
			int result[] = AttrisUtil.adapterViewGetAttribuit(context, attrs);
			mUserDesireSpaceX = result[0];
			mUserDesireSpaceY = result[1];
		}
		
		// Scaled values depend on the display density, so they are read once per view from its
		// context.
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}
	

	/**
	 * Delegates to ViewGroup but makes the call public, so code outside the widget can enable the
	 * custom getChildDrawingOrder below; without it the focused card is not drawn last.
	 */
	@Override
	public void setChildrenDrawingOrderEnabled(boolean enabled) {
		super.setChildrenDrawingOrderEnabled(enabled);
	}
	
	/**
	 * Registered on the current adapter by setAdapter and unregistered from it on the next
	 * setAdapter call.
	 */
	private MyDataSetObserver mMyDataSetObserver;
	/**
	 * True when a card held focus at the moment the data changed; onLayout then takes focus again
	 * even if automatic first focus was turned off.
	 */
	private boolean mNotifyFlag;
	/**
	 * Records whether any card was focused, then resets through setAdapter with the same adapter
	 * so that the next measure rebuilds the window and keeps the previous focus position when it
	 * can.
	 */
	private void updateUIbyDataSetChanged(){
		boolean hasFocusedChild = false;
		for(int i=0;i<getChildCount();i++){
			View view = getChildAt(i);
			if(view.isFocused()){
				hasFocusedChild = true;
				break;
			}
		}
		
		mNotifyFlag = hasFocusedChild;
		
		setAdapter(mAdapter);
	}
	
	/**
	 * Clears every child and cache but leaves mHoldCardIndex, the row indexes and mScrollIndex as
	 * they were; reActByNotifyDataSetChanged reads them on the next measure. The adapter must not
	 * be null, because the observer is registered on it.
	 */
	public void setAdapter(WidgetAdapter adapter) {
		if(mAdapter != null && mMyDataSetObserver != null){
			mAdapter.unregisterDataSetObserver(mMyDataSetObserver);
		}
		removeAllViews();
		removeAllViewsInLayout();
		mFocusFindHashMap.clear();
		mViewList.clear();
		// Scrap views belong to the old data, so they must not be handed to getView again.
		mRecycleBin.clear();
		
		this.mAdapter = adapter;
		mMyDataSetObserver = new MyDataSetObserver();
		// A new observer is created each time, so only the latest adapter reports changes to this
		// view.
		adapter.registerDataSetObserver(mMyDataSetObserver);
		mFirstMeasure = true;
		mFirstLayout = true;
	}
	
	/**
	 * Every card shares one set of listeners; each looks up the card's index in mViewList. Cards
	 * must be GridItem instances, or the cast in this method fails.
	 */
	protected void initListener(View view){
    	view.setOnClickListener(mOnClickListener);
    	view.setOnKeyListener(mOnItemKeyListener);
    	view.setOnLongClickListener(mOnLongClickListener);
    	((GridItem)view).setOnWidgetFocusListener(mOnWidgetItemFocusListener);
    }
	
	
	/**
	 * Called with the card view and its adapter index after focus has been moved onto the clicked
	 * card.
	 */
	public void setOnWidgetItemClickListener(OnWidgetItemClickListener listener){
		mOnWidgetItemClickListener = listener;
	}
	
	public void setOnWidgetItemLongClickListener(OnWidgetItemLongClickListener listener){
		mOnWidgetItemLongClickListener = listener;
	}
	
	public void setOnWidgetItemSelectedListener(OnWidgetItemSelectedListener listener){
		mOnWidgetItemSelectedListener = listener;
	}
	
	/**
	 * Told whether rows exist above and below the visible window each time the window scrolls or
	 * is restored.
	 */
	public void setOnWidgetArrowListener(OnWidgetArrowStateListener listener){
		mArrowListener = listener;
	}
	
	/**
	 * Its return value decides the result of a horizontal step that would cross a row while
	 * swapping is off, or that runs past the first or last card.
	 */
	public void setOnWidgetInterceptEventListener(OnWidgetInterceptEventListener listener){
		mOnWidgetInterceptEventListener = listener;
	}

	public void setOnWidgetItemKeyListener(OnWidgetItemKeyListener listener){
		mOnWidgetItemKeyListener = listener;
	}
	
	public void setOnWidgetLineListener(OnWidgetLineListener listener){
		mOnWidgetLineListener = listener;
	}
	
	/**是否支持换行*/
	public void setSwapLineFlag(boolean flag){
		mSwapLineFlag = flag;
	}
	
	/**
	 * With false, the first layout after a reset only updates the draw order and leaves focus
	 * where it is, unless a card held focus before the data change or the grid itself is focused.
	 */
	public void setShoudRequestInFirstTime(boolean flag){
		mFirstRequestFocusFlag = flag;
	}
	
	/**
	 * Passed to every GridItem focus request.
	 */
	private boolean mHideFocusViewInTouchMode = true;
	public void setHideFocusViewInTouchMode(boolean mode){
		mHideFocusViewInTouchMode = mode;
	}
	
	
	/**
	 * Kept in mOnAdapterViewKeyListener as well, so subclasses can call the listener themselves.
	 */
	@Override
	public void setOnKeyListener(View.OnKeyListener l) {
		super.setOnKeyListener(l);
		mOnAdapterViewKeyListener = l;
	}
	
	/**
	 * With no adapter or no cards, no children are created or measured. On the first measure after
	 * setAdapter, the window state is restored or computed and the views are created. On every
	 * measure each child is measured, and the scroller is built once, after a first child exists.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mAdapter == null || mAdapter.getCount() == 0){
			return;
		}
		
		/** 处理首次测量的情况*/
		if(mFirstMeasure){
			mFirstMeasure = false;
			
			// Returns false when the held card is 0, including on a brand new adapter, and the
			// state is then computed from scratch.
			boolean restored = reActByNotifyDataSetChanged();
			if(!restored){
				mCount = mAdapter.getCount();
				// For example 9 cards in 3 columns give ceil(3.0) = 3 rows, while 10 cards give 4.
				mTotalRowCount = (int) Math.ceil((mCount * 1.0f / mCardColumns));//总行数
				mActiveCardCount = mCardColumns * (mCardRow + mHideOutRowCount * 2);
				mCardRowStartIndex = mCardRowStartIndex == 0?0:mCardRowStartIndex;//起始行orderIndex 可以外部控制
				mCardRowEndIndex = mCardRowStartIndex + mCardRow -1 ;//结束行orderIndex
				mActiveCardCount = mCardColumns * (mCardRow + mHideOutRowCount * 2);
				mScrollIndex = 0;
				// actToInitValue then sets focus, the window rows, mScrollIndex and mForMoveY from
				// scratch.
				actToInitValue();
				arrowListenerCallBack();
			}
			
			// The views are created only after the window rows are final, so initGetView builds
			// exactly the rows around the restored or initial window.
			initGetView();
		}
		/** 测量控件和焦点*/
		for(int i=0;i<getChildCount();i++){
			View view = getChildAt(i);
			// Both specs are UNSPECIFIED with size 0, so each card reports its own preferred size,
			// which later layout code reads with getMeasuredWidth and getMeasuredHeight.
			view.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED); 
		}

		View view = getChildAt(0);
		// The scroller is created once, at the current mScrollIndex with a step of mSpaceY, so
		// initSpaceXY must run first; later resets reposition it through scrollToTargetIndex.
		if(view != null && mSelnoliaScroller == null){
			initSpaceXY(view);
			mSelnoliaScroller = new SelnoliaScroller(mContext, mScrollIndex, mSpaceY, mInterpolator);
			mForMoveY = (mCardRowIndex - mCardRowStartIndex) * mSpaceY;//出始位置的Y偏移量
		}
	}
	
	
	/**
	 * Linear by default: the output equals the input fraction.
	 */
	private Interpolator mInterpolator = new Interpolator() {
		
		@Override
		public float getInterpolation(float input) {
			return input;
		}
	};
	
	/**
	 * The scroller gets the interpolator when onMeasure creates it, so a call made after that
	 * point does not change the scroller already built.
	 */
	public void setInterpolator(Interpolator interpolator){
		mInterpolator = interpolator;
	}
	
	/**
	 * Creates views for rows mCardRowStartIndex - mHideOutRowCount through mCardRowEndIndex +
	 * mHideOutRowCount. With start 0, end 4, one buffer row and 3 columns, rows -1 to 5 are
	 * scanned, row -1 is skipped by the bounds check, and cards 0 to 17 are created if they exist.
	 */
	protected void initGetView(){
		for(int i=mCardRowStartIndex - mHideOutRowCount;i<=mCardRowEndIndex + mHideOutRowCount;i++){
			for(int j=0;j<mCardColumns;j++){
				int cardIndex = (i * mCardColumns + j) ;
				if(cardIndex >= mAdapter.getCount() || cardIndex < 0){
					continue;
				}
				View view = mAdapter.getView(cardIndex,null,null); 
				initListener(view);
				
				// Column j and row i become the card's grid coordinates through initIdXY.
				FocusInfo info = new FocusInfo(view,j,i,cardIndex);
				mViewList.put(view, cardIndex);//建立缓存查寻
				mFocusFindHashMap.put(cardIndex,info);//建立测量布局缓存查寻
				// Views are added in ascending card order, so child order matches card order until
				// the window shifts.
				addView(view);
			}
		}
	}
	/**  根据数据计算初始焦点位置与滚动位置*/
	protected void actToInitValue(){
		// The target is the first card of the middle row: with 5 rows and 3 columns, 5 / 2 * 3 =
		// 6. A target past the last card is lowered by one, and the forward walk also stops at the
		// last card. The walk then steps back as many cards as it advanced, so mHoldCardIndex ends
		// at 0. The row indexes, window rows and mScrollIndex are left as the same forward and
		// backward rules set them.
		int destHoldCardIndex = mCardRow / 2 * mCardColumns;
		int destAdapterCount = mAdapter.getCount();
		if(destHoldCardIndex > (destAdapterCount - 1) && destHoldCardIndex > 0){
			destHoldCardIndex = destHoldCardIndex - 1;
		}
		int destScrollIndex = 0;
		int destCardRowStartIndex = 0;
		int destCardRowEndIndex = (mCardRow + destCardRowStartIndex) - 1;
		int destTotalPosition = (int) Math.ceil((destAdapterCount * 1.0f / mCardColumns));
		
		int destForMoveY = 0;
		int destOrderCardIndex = 0;//当前获取焦点的orderIndex
		int destOrderRowIndex = 0;//当前的扫描行值
		for(int i=0;i<destHoldCardIndex;i++){//Find the first orderCardIndex
			if(destOrderCardIndex >= destAdapterCount - 1){
				break;
			}
			destOrderCardIndex ++;
			// Only a step that lands on column 0, which is the start of a new row, moves the row
			// counter, and never past the last row.
			if(destOrderCardIndex % mCardColumns != 0 || destOrderRowIndex >= destTotalPosition - 1){
				continue;
			}
			// The window slides down when focus sits mRowOffsetCount rows above its last row and
			// more than mRowOffsetCount rows remain below, the same rule goNextLine uses.
			if(destOrderRowIndex + mRowOffsetCount == destCardRowEndIndex && destOrderRowIndex < (destTotalPosition - 1 - mRowOffsetCount)){
				destCardRowStartIndex++;
				destCardRowEndIndex ++;
				destScrollIndex++;
			}
			destOrderRowIndex ++;
			// Focus row relative to the window top, in pixels: focus row 3 with the window
			// starting at row 1 and mSpaceY 200 gives 400.
			destForMoveY = (destOrderRowIndex - destCardRowStartIndex) * mSpaceY;//上下滚动时候判断是否越界的标准
		}
		for(int i=0;i<destHoldCardIndex;i++){//Find the first orderCardIndex
			if(destOrderCardIndex <= 0){
				break;
			}
			destOrderCardIndex --;
			// Stepping back onto the last column means the previous row was entered.
			if( (destOrderCardIndex % mCardColumns != mCardColumns - 1) || destOrderRowIndex <= 0){
				continue;
			}
			if(destOrderRowIndex - mRowOffsetCount == destCardRowStartIndex && destOrderRowIndex > mRowOffsetCount){
				destCardRowStartIndex--;
				destCardRowEndIndex --;
				destScrollIndex--;
			}
			destOrderRowIndex --;
			destForMoveY = (destOrderRowIndex - destCardRowStartIndex) * mSpaceY;//上下滚动时候判断是否越界的标准
		}
		// The results are written together at the end, so the fields never hold a mix of old and
		// new values while the walk runs.
		mCount = destAdapterCount;
		mTotalRowCount = destTotalPosition;//总行数
		mActiveCardCount = mCardColumns * (mCardRow + mHideOutRowCount * 2);
		mCardRowStartIndex = destCardRowStartIndex;
		mCardRowIndex = destOrderRowIndex;
		mCardRowEndIndex = destCardRowEndIndex;
		mHoldCardIndex = destOrderCardIndex;
		mScrollIndex = destScrollIndex;
		mForMoveY = destForMoveY;
	}
	/**
	 * 当数据重置的时候，重新安排界面显示
	 * @return 是否按之前的焦点位置重新安排了界面
	 */
	private boolean reActByNotifyDataSetChanged(){
		// Re-derives the window for the new data while keeping focus on the same card index where
		// possible. The remember fields snapshot the old state for the log only. When the count is
		// unchanged, every field is kept and only the scroller is moved. When it changed, the
		// window is rebuilt by walking forward from card 0 to the old index. For example, with 20
		// cards shrinking to 10 and card 15 held, the target becomes 14 and the walk stops at card
		// 9, the last one.
		if(mHoldCardIndex == 0){
			return false;
		}
		/** 记录之前的值*/
		mRememberCount = mCount;
		mRememberTotalRowCount = mTotalRowCount;
		
		mRememberCardRowStartIndex = mCardRowStartIndex;
		mRememberCardRowIndex = mCardRowIndex;
		mRememberCardRowEndIndex = mCardRowEndIndex;
		
		mRememberHoldCardIndex = mHoldCardIndex;
		mRememberScrollIndex = mScrollIndex;
		mRememberForMoveY = mForMoveY;
		Log.d("debug","remember mCount = " + mCount + ",,mTotalRowCount = " + mTotalRowCount);
		Log.d("debug","remember mCardRowStartIndex = " + mCardRowStartIndex + ",,mCardRowIndex = " + mCardRowIndex + ",,mCardRowEndIndex = " + mCardRowEndIndex);
		Log.d("debug","remember mHoldCardIndex = " + mHoldCardIndex + ",,mScrollIndex = " + mScrollIndex + ",,mForMoveY = " + mForMoveY);
		
		
		if( mRememberCount != mAdapter.getCount()){
			int destHoldCardIndex = mHoldCardIndex;
			int destAdapterCount = mAdapter.getCount();
			if(destHoldCardIndex > (destAdapterCount - 1) && destHoldCardIndex > 0){
				destHoldCardIndex = destHoldCardIndex - 1;
			}
			int destScrollIndex = 0;
			int destCardRowStartIndex = 0;
			int destCardRowEndIndex = (mCardRow + destCardRowStartIndex) - 1;
			int destTotalPosition = (int) Math.ceil((destAdapterCount * 1.0f / mCardColumns));
			
			int destForMoveY = 0;
			int destOrderCardIndex = 0;//当前获取焦点的orderIndex
			int destOrderRowIndex = 0;//当前的扫描行值
			
			// A held card within the first mCardRow / 2 rows' worth of cards starts from
			// actToInitValue's window; otherwise the walk starts from row 0 with scroll 0.
			if(mHoldCardIndex <= mCardRow / 2 * mCardColumns){ //仍是显示头几排
				actToInitValue();
				destCardRowStartIndex = mCardRowStartIndex;
				destOrderRowIndex = mCardRowIndex;
				destCardRowEndIndex = mCardRowEndIndex;
				destScrollIndex = mScrollIndex;
			}
			
			for(int i=0;i<destHoldCardIndex;i++){//Find the first orderCardIndex
				if(destOrderCardIndex >= destAdapterCount - 1){
					break;
				}
				destOrderCardIndex ++;
				if(destOrderCardIndex % mCardColumns != 0 || destOrderRowIndex >= destTotalPosition - 1){
					continue;
				}
				if(destOrderRowIndex + mRowOffsetCount == destCardRowEndIndex && destOrderRowIndex < (destTotalPosition - 1 - mRowOffsetCount)){
					destCardRowStartIndex++;
					destCardRowEndIndex ++;
					destScrollIndex++;
				}
				destOrderRowIndex ++;
				destForMoveY = (destOrderRowIndex - destCardRowStartIndex) * mSpaceY;//上下滚动时候判断是否越界的标准
			}
			mCount = destAdapterCount;
			mTotalRowCount = destTotalPosition;//总行数
			mActiveCardCount = mCardColumns * (mCardRow + mHideOutRowCount * 2);
			mCardRowStartIndex = destCardRowStartIndex;
			mCardRowIndex = destOrderRowIndex;
			mCardRowEndIndex = destCardRowEndIndex;
			mHoldCardIndex = destOrderCardIndex;
			mScrollIndex = destScrollIndex;
			mForMoveY = destForMoveY;
		}
		// Before the first measure there is no scroller yet; onMeasure then creates it at mScrollIndex.
		if(mSelnoliaScroller != null){
			mSelnoliaScroller.scrollToTargetIndex( mScrollIndex, 500);
		}
		
		
		Log.d("debug","reTray mCount = " + mCount + ",,mTotalRowCount = " + mTotalRowCount);
		Log.d("debug","reTray mCardRowStartIndex = " + mCardRowStartIndex + ",,mCardRowIndex = " + mCardRowIndex + ",,mCardRowEndIndex = " + mCardRowEndIndex);
		Log.d("debug","reTray mHoldCardIndex = " + mHoldCardIndex + ",,mScrollIndex = " + mScrollIndex + ",,mForMoveY = " + mForMoveY);
		
		// Arrow visibility is recomputed for the restored mScrollIndex even when nothing changed.
		arrowListenerCallBack();
		
		return true;
	}
	
	
 
	
	/**
	 * Handles mouse wheel input. A positive vertical axis moves up a row and a negative one moves
	 * down. The step is capped at one, and a fraction such as 0.5 still runs one loop pass, so
	 * each wheel event moves at most one row. Other sources and actions go to the default handler.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL: {
                    final float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    if (vscroll > 0) {
                    	float steps = vscroll > 1? 1:vscroll;
                    	for(int i=0;i<steps;i++){
                    		goPreLine(false);
                    	}
                    	invalidate();
                    	return true;
                    } else if (vscroll < 0) {
                    	float steps =- vscroll > 1? -1:vscroll;
                    	for(int i=0;i<-steps;i++){
                    		goNextLine(false);
                    	}
                    	invalidate();
                    	return true;
                    }
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }
	
	
	
	/**
	 * getOffsetX and getOffsetY give the origin that every card position is added to in
	 * dispatchLayout.
	 */
	protected abstract int getOffsetX();
	protected abstract int getOffsetY();
	/**
	 * Must set mSpaceX and mSpaceY from a measured card; called once, before the scroller is
	 * created.
	 */
	protected abstract void initSpaceXY(View view);

	/**
	 * Called from the FocusInfo constructor with the card's column and row, before mCardIndex is
	 * assigned.
	 */
	protected abstract void initIdXY(FocusInfo info,int idX,int idY);
	protected abstract int getLayoutCenterX();
	protected abstract int getLayoutCenterY();

	/**
	 * Places one card's view, given the origin (with any animation offset already added) and the
	 * scroll offset.
	 */
	protected abstract void absLayout(FocusInfo info,int x,int y,int offset);
	
	/**
	 * Receives the release velocity from ACTION_UP, in pixels per 500 ms.
	 */
	protected abstract void flingBallTo(int velX,int velY); 
	/**
	 * Receives the pointer movement since the previous MOVE event.
	 */
	protected abstract void scrollBallBy(int offsetX,int offsetY);
	/** scrollview touchmode lock*/
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		
		// Consumes every event, since it always returns true. In OPERATE state, MOVE drags the
		// floating card and UP completes or cancels a swap. Otherwise, MOVE scrolls by the pointer
		// delta and UP hands the measured velocity to flingBallTo.
		initVelocityTrackerIfNotExists();
		mVelocityTracker.addMovement(ev);
		
		float x = ev.getX();
        float y = ev.getY();
        
        switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	
	        	mLastMotionX = x;
	        	mLastMotionY = y;
	            break;
	            
	        case MotionEvent.ACTION_MOVE:
	            int deltaX = (int) (x - mLastMotionX);
	            int deltaY = (int) (y - mLastMotionY);
	     
	            if(mState == OPERATE){
	            	if(mFloatAnimationInfo != null){
	            		mFloatAnimationInfo.restoreFinalPosition(x, y);
	            		FocusInfo info = mFloatAnimationInfo.collision(x, y);
	            		mFloatAnimationTargetInfo = info;
	            		if(mFloatAnimationTargetInfo != null && mFloatAnimationInfo != mFloatAnimationTargetInfo){
	            			// While dragging, focus follows the card under the pointer, so the
	            			// target row is scrolled into the window.
	            			int id = mViewList.get(info.mView);
	            			goToPosition(id);
	            		}
	            	}
	            	invalidate();
	            }else{
	            	scrollBallBy(deltaX,deltaY);  
	            }
	            mLastMotionX = x;
	        	mLastMotionY = y;
	            break;
	            
	        case MotionEvent.ACTION_UP:
	        	
	        	if(mState == OPERATE){
	        		if(mAnimationFocusInfos == null){
	        			mAnimationFocusInfos = new ArrayList<FocusInfo>();
	        		}
	        		mAnimationFocusInfos.clear();
	        		
	        		// A drop on another card animates both cards toward each other's place and
	        		// swaps their data in the adapter. The data reset then happens in
	        		// computeScroll once both animations stop.
	        		if(mFloatAnimationTargetInfo != null && mFloatAnimationInfo != null){
	        			mFloatAnimationInfo.initFloatAnimationByTarget(x, y,mFloatAnimationTargetInfo);
	        			mFloatAnimationTargetInfo.initAnimationByTarget(mFloatAnimationInfo);
	        			mAnimationFocusInfos.add(mFloatAnimationInfo);
	        			mAnimationFocusInfos.add(mFloatAnimationTargetInfo);
	        			int focusIndex = mViewList.get(mFloatAnimationInfo.mView);
	        			int targetIndex = mViewList.get(mFloatAnimationTargetInfo.mView);
	        			
	        			mAdapter.onReplaceDataIndex(focusIndex, targetIndex);
	        			// Remembered so that the first layout after the data reset can move focus
	        			// to the swap target.
	        			mFinishOperateIndex = targetIndex;
	        		}else if(mFloatAnimationInfo != null){
	        			mFloatAnimationInfo.initFloatAnimationByTarget(x, y,mFloatAnimationInfo);
	        			mAnimationFocusInfos.add(mFloatAnimationInfo);
	        			mFinishOperateIndex = mHoldCardIndex;
	        		}else{
	        			// Posted with no delay, so the adapter change and the rebuild it triggers
	        			// run after this touch event has returned.
	        			new Handler(){
	        				@Override
	        				public void handleMessage(Message msg) {
	        					mAdapter.notifyDataSetChanged();
	        				};
	        			}.sendEmptyMessageDelayed(0, 0);
	        			mFinishOperateIndex = mHoldCardIndex;
	        		} 
	        		invalidate();
	        	}else{
	        		final VelocityTracker velocityTracker = mVelocityTracker;
	                // Velocity is in pixels per 500 ms and limited to the system maximum fling
	                // speed.
	                velocityTracker.computeCurrentVelocity(500, mMaximumVelocity);
	                
	                int initialVelocityX = (int) velocityTracker.getXVelocity();
	                int initialVelocityY = (int) velocityTracker.getYVelocity();
	                Log.d("debug", "---velocityY---\\\\ " + initialVelocityY);
	                flingBallTo(initialVelocityX, initialVelocityY);
	                // Released after the fling, and obtained again on the next touch event.
	                if (mVelocityTracker != null) {
	                	mVelocityTracker.recycle();
	                    mVelocityTracker = null;
	                }
	        	}
	            break;
        }
        
        return true;
    }
	
	float mDownX = 0;
	float mDownY = 0;
	
	float mLastInterceptDownX = 0;
	float mLastInterceptDownY = 0;
	
	
	protected long mTime = System.currentTimeMillis();
	/**
	 * Steals the gesture from the cards once the pointer is farther from its down point than the
	 * touch slop, by straight-line distance. With a slop of 8, a move of 6 across and 8 down is 10
	 * away and is intercepted. DOWN also seeds mLastMotionX and mLastMotionY, so the first scroll
	 * delta is measured from the down point.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float deltaX = ev.getX() - mDownX;
			float deltaY = ev.getY() - mDownY;
			float distance = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
			
			mLastInterceptDownX = ev.getX();
			mLastInterceptDownY = ev.getY();
			
			if (distance > mTouchSlop) {
				return true;
			}
		} else {
			float deltaX = ev.getX() - mDownX;
			float deltaY = ev.getY() - mDownY;
			float distance = (float) Math.sqrt(Math .pow(deltaX, 2) + Math.pow(deltaY, 2));
			if (distance > mTouchSlop) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	

	private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }
	
    /**
     * Obtained lazily on the first touch event after the previous fling released it.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
        	mVelocityTracker = VelocityTracker.obtain();
        }
    }
	
	
	protected boolean mFocusMoveSet;
	/**
	 * Child index of the focused card; getChildDrawingOrder draws children from this index on in
	 * reverse, so this card comes last.
	 */
	protected int mFindOrderIndex;
	protected int mFinishOperateIndex;
	/**
	 * Stores the size, caches the global rect once, and positions every card. On the first layout
	 * after setAdapter, it also gives the held card its first focus and finishes any drag-swap by
	 * moving focus to the swap target.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		this.mWidth = r-l;
		this.mHeight = b-t;
		if(mAdapter != null){
			// Captured only on the first layout; reMeasureGlobalVisibleRect updates this same
			// object later.
			if(mGlobalRect == null){
				mGlobalRect = new Rect();
				getGlobalVisibleRect(mGlobalRect);
			}
			dispatchLayout();
			if(mFirstLayout){
				mFirstLayout = false;
				int destHoldCardIndex = mHoldCardIndex;
				FocusInfo info = mFocusFindHashMap.get(destHoldCardIndex);
				if(info != null){ 
					// When automatic first focus is turned off, no data-set change is pending and the
					// grid itself does not hold focus (taken while it had no cards), only the draw
					// order is updated and focus is not taken.
					if(!mFirstRequestFocusFlag && !mNotifyFlag && !isFocused()){//第二次因子view而自动获取
						mFindOrderIndex = indexOfChild(info.mView);
					}else{
						info.requestFirstFocusSetToTaget();
						mNotifyFlag = false;
					} 
				}
				/**修正删除元素之后的位置*/
				if(mState == OPERATE){
					mState = NORMAL;
					// The target may no longer exist after the data change: ending at index 9 with
					// only 8 cards moves focus to card 7.
					if(mFinishOperateIndex > mAdapter.getCount() - 1){
						mFinishOperateIndex = mAdapter.getCount() - 1;
					}
		        	goToPosition(mFinishOperateIndex);
		        }
				
				invalidate();					
			}  
		}
	}
	

	/**
	 * Turns the scroller's current value into a pixel offset and lays out each child through its
	 * FocusInfo. Nothing happens before the scroller exists. Each child must be in mViewList, or
	 * the unboxing fails.
	 */
	protected void dispatchLayout(){
		if(mSelnoliaScroller == null || mAdapter == null){
			return;
		}
		int offset = -(int)mSelnoliaScroller.getCurrentPara();
		int x = getOffsetX();
		int y = getOffsetY();
		Log.d("debug","dispatchLayout() ofset  = " + offset + "，" +
				"  (mHoldCardIndex * mSpaceX) = " + (mHoldCardIndex * mSpaceX) + "， mHoldCardIndex = " + mHoldCardIndex); 
		for(int i=0;i<getChildCount();i++){
			View view = getChildAt(i);
			int cardIndex = mViewList.get(view);
			FocusInfo info = mFocusFindHashMap.get(cardIndex);
			if(info != null){
				// Cards whose index is outside the current data get an empty rectangle and are not
				// shown.
				if(info.mCardIndex < 0 || info.mCardIndex >= mCount){
					info.layoutViewOutSide(x, y, offset);
				}else{ 
					info.layoutView(x, y, offset);
				}
			}
		}
		
	}
	
	public void removeFocusedChild(){
	}
	
	
	/**
	 * Focus row distance below the window's top row in pixels: (mCardRowIndex -
	 * mCardRowStartIndex) * mSpaceY.
	 */
	protected int mForMoveY;
	/**
	 * Rows the window has scrolled from the top; it is the scroller's target index and decides
	 * arrow visibility.
	 */
	protected int mScrollIndex;
	protected SelnoliaScroller mSelnoliaScroller;
	
	/**
	 * Moves focus to the same column one row up when a card exists there; with 3 columns, card 7
	 * goes to card 4. The window slides up when focus is mRowOffsetCount rows below its top and
	 * more than that many rows lie above. A fling only advances mScrollIndex, leaving the running
	 * fling alone. Returns true when the row index changed.
	 */
	protected boolean goPreLine(boolean isFling){
		boolean moved = false;
		if(mHoldCardIndex - mCardColumns >= 0){
			mHoldCardIndex = mHoldCardIndex - mCardColumns;
			if(mCardRowIndex > 0){
				if(mCardRowIndex - mRowOffsetCount == mCardRowStartIndex && mCardRowIndex > mRowOffsetCount){
       				removeLastAndAddFirst();
       				if(isFling){
       					flingChange(-1);
       				}else{
       					scrollChange(-1);
       				}
       			}
				mCardRowIndex--; 
       			computerFocusMoveY();
       			moved = true;
			}
			FocusInfo info = mFocusFindHashMap.get(mHoldCardIndex);
			if(info != null){
				info.requestFocus();
			}
		}
		return moved;
	}
	
	/**
	 * Moves focus one row down in the same column when that card is before the last one; with 10
	 * cards in 3 columns, card 5 goes to card 8. Otherwise the else branch moves focus to the last
	 * card. The window rule mirrors goPreLine. Returns true when the row index changed.
	 */
	protected boolean goNextLine(boolean isFling){
		boolean moved = false;
		int totalCount = mAdapter.getCount();
		int totalPosition = getTotalRowNumber();
		if(mHoldCardIndex + mCardColumns < totalCount - 1){
			mHoldCardIndex = mHoldCardIndex + mCardColumns;
			int totalPositionOfIndex = totalPosition - 1;
			if(mCardRowIndex < totalPositionOfIndex){
				if(mCardRowIndex + mRowOffsetCount == mCardRowEndIndex && mCardRowIndex < (totalPosition -1 - mRowOffsetCount)){
       				removeFirstAndAddLast();
       				if(isFling){
       					flingChange(1);
       				}else{
       					scrollChange(1);
       				}
       			}
				mCardRowIndex ++;
       			computerFocusMoveY();
       			moved = true;
			}
			FocusInfo info = mFocusFindHashMap.get(mHoldCardIndex);
			if(info != null){
				info.requestFocus();
			} 
		}else{
			// indexRow is the held card's row: ceil((index + 1) / columns) - 1. When that row is
			// not the last one, focus jumps to the last card. Card 6 of 10 is in row 2 of rows
			// 0–3, so focus goes to card 9.
			int indexRow = ((mHoldCardIndex + 1) % mCardColumns == 0)?(mHoldCardIndex+1) / mCardColumns: (mHoldCardIndex+1)/mCardColumns + 1;
			indexRow --;
			int totalPositionOfIndex = totalPosition - 1;
			// Already in the last row: focus and window stay put and false is returned.
			if(indexRow != totalPositionOfIndex){
				mHoldCardIndex = totalCount - 1;
				if(mCardRowIndex < totalPositionOfIndex){
					if(mCardRowIndex + mRowOffsetCount == mCardRowEndIndex && mCardRowIndex < (totalPosition -1 - mRowOffsetCount)){
           				removeFirstAndAddLast();
           				if(isFling){
           					flingChange(1);
           				}else{
           					scrollChange(1);
           				}
           			}
    				mCardRowIndex ++;
           			computerFocusMoveY();
           			moved = true;
				}
				FocusInfo info = mFocusFindHashMap.get(mHoldCardIndex);
				if(info != null){
					info.requestFocus();
				}
			}
		}
		return moved;
	}
	
	
	
	/** 自然停止到固定位置 */
	protected void setDestinationByOverFling(){
		/**
		 * 当跳到指定包含不满的行时要进行赶格子，否则处于滚动的中间位置
		 */
		mSelnoliaScroller.scrollToTargetIndex(mScrollIndex, 350);	
		
		// setDestinationByOverFling first sends the scroller to the whole-row position
		// mScrollIndex, then focuses the held card, which must lie in the window.
		FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
		focusInfo.requestFocus();
	}

	/**
	 * One animated row of scrolling plus an arrow update. mScrollIndex changes immediately, so
	 * code reading it sees the target row and not the row currently drawn.
	 */
	protected void scrollChange(int step){
		mScrollIndex = mScrollIndex + step;
		mSelnoliaScroller.scrollToTargetIndex(mScrollIndex, SCROLL_TIME);
		arrowListenerCallBack();
	}
	
	/**
	 * With scroll 0, 5 visible rows and 10 total rows, rows 0 to 4 are shown: the left arrow is
	 * hidden (no row above) and the right arrow is shown (4 < 9).
	 */
	private void arrowListenerCallBack() {
		if(mArrowListener != null){
			int startPosition = mScrollIndex;
			int endPosition = mScrollIndex + mCardRow - 1;
			if(startPosition > 0 ){
				mArrowListener.leftArrowShow(true);
			}else{
				mArrowListener.leftArrowShow(false);
			}
			if(endPosition < getTotalRowNumber() - 1){
				mArrowListener.rightArrowShow(true);
			}else{
				mArrowListener.rightArrowShow(false);
			}
		}
	}

	protected void computerFocusMoveY(){
		mForMoveY = (mCardRowIndex - mCardRowStartIndex) * mSpaceY;
	}
	
	/**
	 * Only the target index changes, with no animation and no arrow callback; the fling keeps
	 * running and setDestinationByOverFling settles it later.
	 */
	protected void flingChange(int step){
		mScrollIndex = mScrollIndex + step;
	}
	
	
	/**
	 * Subclasses may override the row count used by line moves and arrows.
	 */
	protected int getTotalRowNumber(){
		return mTotalRowCount;
	}
	
	/**
	 * Moves focus one card back. With 3 columns, card 3 becomes card 2, and 2 % 3 == 2 shows the
	 * previous row was entered. With swapLineFlag false the move is undone and the intercept
	 * listener decides the result. gotoFlag chooses whether the new card is asked to take focus.
	 * At card 0 only the listener is consulted, and the result is false without one.
	 */
	protected boolean goPrePosition(boolean swapLineFlag,boolean gotoFlag){
		boolean intercepted = false;
		boolean result = false;
		if(mHoldCardIndex > 0){
			mHoldCardIndex--;
			// Stepping back from a column-0 card lands on the previous row's last column. Without
			// swapLineFlag the move is undone and the intercept listener decides the result.
			if(mHoldCardIndex % mCardColumns == mCardColumns - 1){
				if(!swapLineFlag){
					mHoldCardIndex ++;
					if(mOnWidgetInterceptEventListener != null){
						intercepted = mOnWidgetInterceptEventListener.interceptPreEvent();
						result = intercepted;
					}
				}else{
					if(mCardRowIndex > 0){
	       				if(mCardRowIndex - mRowOffsetCount == mCardRowStartIndex && mCardRowIndex > mRowOffsetCount){
               				removeLastAndAddFirst();
                			scrollChange(-1);
                		}
	       				mCardRowIndex--; 
	               		computerFocusMoveY();
	               		result = true;
	       			}else{
	       				result = false;
	       			}
				}
			}else{
				result = true;
			}
			if(!intercepted){
				FocusInfo info = mFocusFindHashMap.get(mHoldCardIndex);
				if(info != null){
					if(gotoFlag){
						info.requestFocus();
					}
				}
			}
		}else if(mOnWidgetInterceptEventListener != null){
			result = mOnWidgetInterceptEventListener.interceptPreEvent();
		}
		return result;
	}
	
	/**
	 * Mirror of goPrePosition going forward. A step onto column 0 crosses a row and may slide the
	 * window down by one with an animated scroll. At the last card the intercept listener decides
	 * the result, and the result is false without one.
	 */
	protected boolean goNextPosition(boolean swapLineFlag,boolean gotoFlag){
		boolean result = false;
		int totalCount = mAdapter.getCount();
		int totalPosition = getTotalRowNumber();
		if(mHoldCardIndex < totalCount - 1){
			mHoldCardIndex++;
			// Index 0 modulo the column count means the step crossed into a new row. That is
			// handled like goNextLine's window shift when swapLineFlag is set.
			if(mHoldCardIndex % mCardColumns == 0){
				if(!swapLineFlag){
					mHoldCardIndex --;
					if(mOnWidgetInterceptEventListener != null){
						result = mOnWidgetInterceptEventListener.interceptNextEvent();
					}
				}else{
					if(mCardRowIndex < getTotalRowNumber() - 1){
	       				if(mCardRowIndex + mRowOffsetCount == mCardRowEndIndex && mCardRowIndex < (totalPosition -1 - mRowOffsetCount)){
               				removeFirstAndAddLast();
               				scrollChange(1);
               			}
	       				mCardRowIndex ++;
	               		computerFocusMoveY();
	               		result = true;
	       			}else{
	       				result = false;
	       			}
				}
			}else{
				result = true;
			}
			FocusInfo info = mFocusFindHashMap.get(mHoldCardIndex);
			if(info != null){
				if(gotoFlag){
					info.requestFocus();
				}
			}
		}else if(mOnWidgetInterceptEventListener != null){
			result = mOnWidgetInterceptEventListener.interceptNextEvent();
		}
		return result;
	}
	
	/**
	 * Slides the window up one row. The bottom buffer row's views are removed, recycled and
	 * unregistered, and missing views in the rows above the top are created. With start 2, end 6
	 * and one buffer row, row 7 is removed, row 1 is skipped as already present, and row 0 is
	 * created, leaving start 1 and end 5.
	 */
	protected  void removeLastAndAddFirst(){
		int idY = mCardRowEndIndex + mHideOutRowCount;
		for(int idX=0;idX<mCardColumns;idX++){
			int cardIndex = (idY * mCardColumns + idX) ;
			if(cardIndex >= mAdapter.getCount() || cardIndex < 0){
				continue;
			}
			FocusInfo info = mFocusFindHashMap.get(cardIndex);
			if(info != null){
				
				removeView(info.mView);
				mFocusFindHashMap.remove(cardIndex);
				mViewList.remove(info.mView);
				
				// The view is kept for reuse as a convertView by a later getView call, in a slot
				// chosen by card index.
				mRecycleBin.addScrapView(cardIndex, info.mView);
			}
		}
		mCardRowEndIndex--;
		//add first
		for(int idY1=mCardRowStartIndex - 1;idY1>=mCardRowStartIndex - 1 - mHideOutRowCount;idY1--){
			// Columns run right to left and each view is inserted at child index 0, so the new row
			// ends up in ascending card order at the front.
			for(int idX1=mCardColumns - 1;idX1>=0;idX1--){
				int cardIndex = (idY1 * mCardColumns + idX1) ;
				if(cardIndex >= mAdapter.getCount() || cardIndex < 0){
					continue;
				}
				FocusInfo info = mFocusFindHashMap.get(cardIndex);
				if(info == null){
					View recycleView = mRecycleBin.getScrapView(cardIndex);
					View view = mAdapter.getView(cardIndex,recycleView,null); 
					initListener(view);
					
					FocusInfo newInfo = new FocusInfo(view,idX1,idY1,cardIndex);
					mViewList.put(view, cardIndex);
					mFocusFindHashMap.put(cardIndex,newInfo);
					addView(view,0);
				}
			}
		}
		mCardRowStartIndex--;
	}
	
	/**
	 * Mirror of removeLastAndAddFirst going down. With start 0, end 4 and one buffer row, row -1
	 * has no cards, row 5 already exists and row 6 is created, leaving start 1 and end 5. New
	 * views are appended, keeping child order ascending.
	 */
	protected void removeFirstAndAddLast(){
		int idY = mCardRowStartIndex - mHideOutRowCount;
		for(int idX=0;idX<mCardColumns;idX++){
			int cardIndex = (idY * mCardColumns + idX) ;
			if(cardIndex >= mAdapter.getCount() || cardIndex < 0){
				continue;
			}
			FocusInfo info = mFocusFindHashMap.get(cardIndex);
			if(info != null){

				removeView(info.mView);
				mFocusFindHashMap.remove(cardIndex);
				mViewList.remove(info.mView);
				 
				mRecycleBin.addScrapView(cardIndex, info.mView);
			} 
		}
		mCardRowStartIndex++;
		//add last
		for(int idY1=mCardRowEndIndex + 1;idY1<=mCardRowEndIndex + 1 + mHideOutRowCount;idY1++){
			for(int idX1=0;idX1<mCardColumns;idX1++){
				int cardIndex = (idY1 * mCardColumns + idX1) ;
				if(cardIndex >= mAdapter.getCount() || cardIndex < 0){
					continue;
				}
				FocusInfo info = mFocusFindHashMap.get(cardIndex);
				if(info == null){
					View recycleView = mRecycleBin.getScrapView(cardIndex);
					View view = mAdapter.getView(cardIndex,recycleView,null); 
					
					initListener(view);
					
					FocusInfo newInfo = new FocusInfo(view,idX1,idY1,cardIndex);
					mViewList.put(view, cardIndex);
					mFocusFindHashMap.put(cardIndex,newInfo);
					addView(view);
				}
			}
		}
		mCardRowEndIndex++;
	}
	
	
	/**
	 * Called on each redraw. In OPERATE state it advances the swap animations, and once all have
	 * stopped it posts a data reset. It then steps the scroller and turns the touch mode into
	 * focus moves or a final snap. Every call ends with dispatchLayout, so cards follow the
	 * scroller frame by frame.
	 */
	@Override
	public void computeScroll() {
		
		if(mSelnoliaScroller != null){
			boolean moving = false;
			if(mState == OPERATE){
				if(mAnimationFocusInfos != null && mAnimationFocusInfos.size() != 0){
					moving = false; 
					for(int i=0;i<mAnimationFocusInfos.size();i++){
						FocusInfo info = mAnimationFocusInfos.get(i);
						moving |= info.computeScroll();
					}
					if(!moving){
						new Handler(){
		    				@Override
		    				public void handleMessage(Message msg) {
		    					mMyDataSetObserver.onChanged();
		    				};
		    			}.sendEmptyMessageDelayed(0, 0);
						mAnimationFocusInfos.clear();
					}
	        		invalidate();
				}
			}
			moving = mSelnoliaScroller.computeOffset();
			if(moving){
				invalidate();
			}
			
			if (mTouchMode == TOUCH_MODE_SCROLL) {
				/** 判断滚动完成该靠近的Position*/
				int offset = -(int)mSelnoliaScroller.getCurrentPara();
            	// The sum is how far the content lies from the current window's rest position.
            	// With mSpaceY 200 and mScrollIndex 2, rest is offset -400. Dragging to -250 gives
            	// 150, which is more than 100, half a row, so focus moves up.
            	if(mScrollIndex * mSpaceY + offset > mSpaceY / 2){
            		// When focus is more than mRowOffsetCount rows below the window top, it first
            		// climbs to that offset row without shifting the window. Otherwise one
            		// goPreLine also slides the window.
            		if(mCardRowIndex - mCardRowStartIndex > mRowOffsetCount){
            			int rowSteps = mCardRowIndex - mCardRowStartIndex - mRowOffsetCount;
            			for(int i=0;i<rowSteps;i++){
            				goPreLine(false); 
            			}
            		}else{
            			goPreLine(false);
            		}
            	}else if(mScrollIndex * mSpaceY + offset  < -mSpaceY / 2){ 
            		if(mCardRowIndex - mCardRowEndIndex < -mRowOffsetCount){
            			int steps = Math.abs(mCardRowIndex - mCardRowEndIndex + mRowOffsetCount);
            			for(int i=0;i<steps;i++){
            				goNextLine(false);
            			}
            		}else{
            			goNextLine(false);
            		}
            	}
            	mTouchMode = TOUCH_MODE_REST;
            } else  if (mTouchMode == TOUCH_MODE_FLING) {
            	int offset = -(int)mSelnoliaScroller.getCurrentPara();
            	// At the first or last row there is nothing to move into, so the fling ends by
            	// snapping.
            	if(mCardRowIndex <= 0){//第一行
					mTouchMode = TOUCH_MODE_OVERFLING;
					invalidate();
            	}else if(mCardRowIndex >= getTotalRowNumber() - 1){//最后一行
					mTouchMode = TOUCH_MODE_OVERFLING;
					invalidate();
            	}else if(mScrollIndex * mSpaceY + offset > mSpaceY / 2){
            		if(mCardRowIndex - mCardRowStartIndex > mRowOffsetCount){
            			int rowSteps = mCardRowIndex - mCardRowStartIndex - mRowOffsetCount;
            			for(int i=0;i<rowSteps;i++){
            				goPreLine(false); 
            			}
            		}else{
            			goPreLine(true);
            		}
            		invalidate();
            	}else if(mScrollIndex * mSpaceY + offset  < -mSpaceY / 2){ 
            		if(mCardRowIndex - mCardRowEndIndex < -mRowOffsetCount){
            			int steps = Math.abs(mCardRowIndex - mCardRowEndIndex + mRowOffsetCount);
            			for(int i=0;i<steps;i++){
            				goNextLine(false);
            			}
            		}else{
            			goNextLine(true);
            		}
            		invalidate();
            	}else if(mMinimumVelocity > mSelnoliaScroller.getCurrVelocity()){
            		mTouchMode = TOUCH_MODE_OVERFLING;
					invalidate(); 
            	}
            }else if (mTouchMode == TOUCH_MODE_OVERFLING) {
            	setDestinationByOverFling();
            	mTouchMode = TOUCH_MODE_REST;
            	invalidate(); 
            }else if (mTouchMode == TOUCH_MODE_FLING) {//防止最后一步丢失
				if(moving == false){
					setDestinationByOverFling();
	            	mTouchMode = TOUCH_MODE_REST;
	            	invalidate(); 
				}
			}
			dispatchLayout();
		}
	}
	
	protected Rect mGlobalRect;
	/** android无法绘制child的draw order 问题不健全 因此添加此回调实现*/
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Reverses the draw order from mFindOrderIndex to the end, so the focused child is drawn
		// last, on top. With 21 children and focus at index 10, position 10 draws child 20 and
		// position 20 draws child 10. Only used while children drawing order is enabled.
		if(i >= mFindOrderIndex){
			return mFindOrderIndex + childCount -1 -i;
		}
		return super.getChildDrawingOrder(childCount, i);
	}

	/**
	 * Adapter index of the focused card; it stays valid even when the card's view is outside the
	 * window.
	 */
	public int getSelectPosition(){
		return mHoldCardIndex;
	}
	
	/**
	 * Null when the held card is not in the window, for example before the first measure.
	 */
	public View getSelectItem(){
		FocusInfo info = mFocusFindHashMap.get(mHoldCardIndex);
		if(info == null){
			return null;
		}
		return info.mView;
	}
	/** 当退出其容器再归来时*/
	public void reMeasureGlobalVisibleRect(){
		// Updates the rect object created on the first layout, so it must not be called before
		// that.
		getGlobalVisibleRect(mGlobalRect);
	}
	
	
	
	/**
	 * If the clicked card is not the focused one, focus is first walked to it card by card, then
	 * the click is reported with the card's adapter index.
	 */
	private android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			/** 确保焦点不错位*/
			if(mOnWidgetItemFocusListener != null){
				if(mOnWidgetItemFocusListener.isTheDifferentFocusView((GridItem)v)){
					mOnWidgetItemFocusListener.onChangeToPositionWhenFocus((GridItem)v);
				}
			}
			if(mOnWidgetItemClickListener != null){
				mOnWidgetItemClickListener.onItemClick(v, mViewList.get(v));
			}
		}
	};
	
	
	/**
	 * Same focus correction as a click; reports handled only when a long-click listener is set.
	 */
	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			
			/** 确保焦点不错位*/
			if(mOnWidgetItemFocusListener != null){
				if(mOnWidgetItemFocusListener.isTheDifferentFocusView((GridItem)v)){
					mOnWidgetItemFocusListener.onChangeToPositionWhenFocus((GridItem)v);
				}
			}
			boolean handled = false;
			if(mOnWidgetItemLongClickListener != null){
				mOnWidgetItemLongClickListener.onItemLongClick(v, mViewList.get(v));
				handled = true;
			}
			return handled;
		}
	};
	
	/**
	 * Card key events go to the item key listener with the card's adapter index; without one they
	 * are not consumed.
	 */
	private OnKeyListener mOnItemKeyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			boolean handled = false;
			if(mOnWidgetItemKeyListener != null){
				handled = mOnWidgetItemKeyListener.onKey(v,event, mViewList.get(v));
			}
			return handled;
		}
	};
	protected OnWidgetItemKeyListener mOnWidgetItemKeyListener;
	protected View.OnKeyListener mOnAdapterViewKeyListener;
	protected OnWidgetLineListener mOnWidgetLineListener;
	protected OnWidgetArrowStateListener mArrowListener;
	private OnWidgetInterceptEventListener mOnWidgetInterceptEventListener;
	protected OnWidgetItemSelectedListener mOnWidgetItemSelectedListener;
	protected OnWidgetItemLongClickListener mOnWidgetItemLongClickListener;
	protected OnWidgetItemClickListener mOnWidgetItemClickListener;
	/**
	 * Remembers the last GridItem seen as focused, so clicks and focus changes can tell whether
	 * focus must be moved first.
	 */
	protected GridItem.OnWidgetItemFocusListener mOnWidgetItemFocusListener = new GridItem.OnWidgetItemFocusListener() {

		private GridItem mFocusedItem;
		
		@Override
		public void reSetFocusView(GridItem focusView) {
			mFocusedItem = focusView;
		}
		
		@Override
		public GridItem getFocusView() {
			return mFocusedItem;
		}
		
		// Tests and records at once: the first call, or a call with a different item, returns true
		// and stores the item as the new focused one.
		@Override
		public boolean isTheDifferentFocusView(GridItem item) {
			
			boolean different = false;
			if(mFocusedItem != null){
				if(mFocusedItem != item){
					different = true;
					mFocusedItem = item;
				}
			}else{
				mFocusedItem = item;
				different = true;
			}
			 
			return different;
		}
		
		@Override
		public void onChangeToPositionWhenFocus(GridItem item) {
			
			// Steps card by card with gotoFlag true, so each intermediate card takes focus and the
			// window slides as rows are crossed. When the item is already held, its focus is
			// requested again.
			int id = mViewList.get(item);
			int steps = id - mHoldCardIndex;
			if(steps > 0){
				for(int i=0;i<steps;i++){
					goNextPosition(true, true);
				}
			}else if(steps < 0){
				for(int i=0;i>steps;i--){
					goPrePosition(true, true);
				}
			}else{
				FocusInfo info = mFocusFindHashMap.get(mHoldCardIndex);
				info.requestFocus();
			}
		}
	};
	
	

	/**
	 * Plays the system click sound only on the down event of the four d-pad arrows.
	 */
	public void playViewSound(KeyEvent event){
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					/** 首先播放系统音*/
					playSoundEffect(SoundEffectConstants.CLICK);
					break; 
				default:
					break;
			}
		}
	}
	

	/**
	 * mState is compared by identity with these two objects; a finished drag-swap is set back to
	 * NORMAL in onLayout.
	 */
	protected MState OPERATE = new OperateState(this);//动画状态对象 
	protected MState NORMAL = new NormalState(this);//正常状态对象
	protected MState mState = NORMAL;
	
	private int mLastHoldCardIndex;
	/**
	 * Snapshots taken at the start of reActByNotifyDataSetChanged, before the state is recomputed
	 * for the new data.
	 */
	private int mRememberCount;
	private int mRememberTotalRowCount;
	
	private int mRememberCardRowIndex;
	private int mRememberCardRowStartIndex;
	private int mRememberCardRowEndIndex;
	
	
	private int mRememberHoldCardIndex;
	private int mRememberScrollIndex;
	private int mRememberForMoveY;
	protected List<FocusInfo> mAnimationFocusInfos;//路径上可能受连带被影响的卡片
	protected RecycleBin mRecycleBin = new RecycleBin();//移除的View的缓存
	
	protected FocusInfo mFloatAnimationInfo;//存储可能需要进行滚动交换位置的卡片 
	protected FocusInfo mFloatAnimationTargetInfo;//存储可能需要进行接受交换的卡片
	

	/**
	 * Both change and invalidation trigger the same rebuild through updateUIbyDataSetChanged.
	 */
	class MyDataSetObserver extends DataSetObserver{
		@Override
		public void onChanged() {
			updateUIbyDataSetChanged();
			super.onChanged();
		}

		@Override
		public void onInvalidated() {
			updateUIbyDataSetChanged();
			super.onInvalidated();
		}
		
	}
	
	/**
	 * position is the adapter index of the clicked card.
	 */
	public interface OnWidgetItemClickListener{
		void onItemClick(View view,int position); 
	}
	
	public interface OnWidgetItemLongClickListener{
		void onItemLongClick(View view,int position); 
	}
	
	public interface OnWidgetItemSelectedListener{
		void onItemSelect(View view,int position); 
	}
	
	/**
	 * leftArrowShow reports rows hidden above the visible window and rightArrowShow reports rows
	 * hidden below it.
	 */
	public interface OnWidgetArrowStateListener{
		void leftArrowShow(boolean show);
		void rightArrowShow(boolean show);
	}
	
	/**
	 * A true return is used as the result of the blocked move.
	 */
	public interface OnWidgetInterceptEventListener{
		boolean interceptNextEvent();
		boolean interceptPreEvent();
	}
	

	public interface OnWidgetItemKeyListener{
		boolean onKey(View view,KeyEvent event,int position); 
	}

	public interface OnWidgetLineListener{
		boolean onLineBeginning();
		boolean onLineEnding();
	}
	
	 /**
	  * Keeps one scrap view per slot, where slot = card index mod mActiveCardCount. With 21 slots,
	  * cards 3 and 24 share slot 3, and adding one replaces the other. Lookups leave the entry in
	  * place. mActiveCardCount must be non-zero, which the first measure ensures.
	  */
	 class RecycleBin{
			private HashMap<Integer, View> mScrapViews = new HashMap<Integer, View>();
			
			public void clear(){
				mScrapViews.clear();
			}
			
			public View getScrapView(int position){
				int slot = position % mActiveCardCount;
				View view = mScrapViews.get(slot);
				return view;
			}
			
			public void addScrapView(int position,View view){
				int slot = position % mActiveCardCount;
				mScrapViews.put(slot, view);
			}
	}
	
	
	/**
	 * Called with the card's view before each focus request on that card.
	 */
	protected abstract void prepareFocusPara(AdapterItem adapterItem);
	
	/**
	 * Per-card record for cards in the window: grid coordinates, the last computed center and
	 * edges used for drag collision, and the two animation packages that override normal layout.
	 */
	public class FocusInfo {//焦点卡片的信息类
		public int mIdX = 0,mIdY = 0;//卡片的布局位置
		public View mView;//卡片控件
		
		public int mCenterX,mCenterY;//卡片当前的中心点
		public int mLeft,mRight,mTop,mBottom;//卡片当前四个点位置
		public int mCardIndex;//卡片原始布局index
		private int mEndOrderIndex;
		
		private AnimationPackage floatAnimationPack = null;//卡片被拖动时生成的Animation类
		private AnimationPackage animationPack = null;//卡片动画滚动所生成的Animation类
		//获取其xy idx 做出排列
		public FocusInfo(View view,int idX,int idY,int cardIndex){
			// initIdXY runs before mCardIndex is assigned, so the subclass must not rely on
			// mCardIndex there.
			this.mView = view;
			initIdXY(this,idX,idY);
			this.mCardIndex = cardIndex;
		}
		
		/**
		 * Each request records this card's child index for the draw order and notifies the
		 * selected listener with mHoldCardIndex, so callers move mHoldCardIndex before requesting.
		 */
		public void requestFocus(){
			GridItem view = (GridItem)mView;
			prepareFocusPara(view);
			view.requestChildGoToTarget(mHideFocusViewInTouchMode,mNextFocusView);
			mFindOrderIndex = indexOfChild(mView);
			mEndOrderIndex = getChildCount() - 1;
			
			if(mOnWidgetItemSelectedListener != null){
				mOnWidgetItemSelectedListener.onItemSelect(mView, mHoldCardIndex);
			}
			invalidate();
		}
		
		/**
		 * Differs from requestFocus only in calling requestChildSetToTarget on the GridItem.
		 */
		public void requestFocusSetToTaget(){
			Log.d("debug","requestFocusSetToTaget mHoldCardIndex = " + mHoldCardIndex);
			GridItem view = (GridItem)mView;
			prepareFocusPara(view);
			
			view.requestChildSetToTarget(mHideFocusViewInTouchMode,mNextFocusView);
			mFindOrderIndex = indexOfChild(mView);
			mEndOrderIndex = getChildCount() - 1;
			
			if(mOnWidgetItemSelectedListener != null){
				mOnWidgetItemSelectedListener.onItemSelect(mView, mHoldCardIndex);
			}
			invalidate();
		}
		
		/**
		 * The first-focus variants pass no previous focus layout and store what GridItem returns
		 * in mNextFocusView for later requests.
		 */
		public void requestFirstFocusGoToTaget(){
			Log.d("debug","requestFirstFocusGoToTaget mHoldCardIndex = " + mHoldCardIndex);
			GridItem view = (GridItem)mView;
			prepareFocusPara(view);
			
			mNextFocusView = view.firstRequestGoToTarget(mHideFocusViewInTouchMode,null);
			mFindOrderIndex = indexOfChild(mView);
			mEndOrderIndex = getChildCount() - 1;
			
			if(mOnWidgetItemSelectedListener != null){
				mOnWidgetItemSelectedListener.onItemSelect(mView, mHoldCardIndex);
			}
			invalidate();
			
		}
		
		public void requestFirstFocusSetToTaget(){
			Log.d("debug","requestFirstFocusSetToTaget mHoldCardIndex = " + mHoldCardIndex);
			GridItem view = (GridItem)mView;
			prepareFocusPara(view);
			
			mNextFocusView = view.firstRequestSetToTarget(mHideFocusViewInTouchMode,null);
			mFindOrderIndex = indexOfChild(mView);
			mEndOrderIndex = getChildCount() - 1;

			if(mOnWidgetItemSelectedListener != null){
				mOnWidgetItemSelectedListener.onItemSelect(mView, mHoldCardIndex);
			}
			invalidate();
		}
		//根据卡片的布局坐标排列 卡片控件
		public void layoutView(int x,int y,int offset){
			// A dragged card's grid center and edges are computed for collision tests, but its
			// view is placed at the float animation's position. A card in a swap animation is
			// offset from the origin, and any other card is placed by absLayout. For example,
			// column 2 with mSpaceX 300 and origin 100 gives a grid center of 700.
			if(floatAnimationPack != null ){
				this.mCenterX = mIdX * mSpaceX + x;
				this.mCenterY = mIdY * mSpaceY + y + offset;
				mLeft = mCenterX - mView.getMeasuredWidth() / 2;
				mTop = mCenterY - mView.getMeasuredHeight() / 2;
				mRight = mCenterX + mView.getMeasuredWidth() / 2;
				mBottom = mCenterY + mView.getMeasuredHeight() / 2;

				int offsetX = (int) floatAnimationPack.getPositionX();
				int offsetY = (int) floatAnimationPack.getPositionY();
				
				int left  =offsetX - mView.getMeasuredWidth() / 2; 
				int top = offsetY - mView.getMeasuredHeight() / 2;
				int right  = offsetX + mView.getMeasuredWidth() / 2; 
				int bottom = offsetY + mView.getMeasuredHeight() / 2;
				
				mView.layout(left,top,right,bottom);
			}else if(animationPack != null){
				int newX = (int) ( x + animationPack.getAnimationOffsetX());
				int newY = (int) ( y + animationPack.getAnimationOffsetY());
				absLayout(this,newX,newY,offset);
			}else{
				absLayout(this,x,y,offset);
			}
		}
		public void layoutViewOutSide(int x,int y,int offset){
			// A zero rectangle hides the card without removing it.
			mView.layout(0,0,0,0);
		}
		
		//方法贯穿刷新动画的生命周期上
		
		//生命周期起始环节
		public void initAnimationByTarget(FocusInfo info){
			// Animation packages are created lazily and reused for the card's lifetime.
			if(animationPack == null){
				animationPack = new AnimationPackage(mContext);
			}
			animationPack.init(this,info);
		}
		
		public void initFloatAnimationByTarget(float x,float y,FocusInfo info){
			if(floatAnimationPack == null){
				floatAnimationPack = new AnimationPackage(mContext);
			}
			floatAnimationPack.initTarget(x, y,info);
		}
		
		public void initFloatAnimationByTarget(FocusInfo info){
			if(floatAnimationPack == null){
				floatAnimationPack = new AnimationPackage(mContext);
			}
			floatAnimationPack.initTarget(this,info);
		}
		
		/**
		 * Computes the pixel offset for moving by gearHop columns, wrapping at most one row. With
		 * 3 columns, column 2 moved by 1 lands on column 0 of the next row, an offset of (-2 *
		 * mSpaceX, mSpaceY).
		 */
		public void tryInitAnimationByCompute(int gearHop){
			if(animationPack == null){
				animationPack = new AnimationPackage(mContext);
			}
			int targetIdX = mIdX + gearHop;
			int targetIdY = mIdY;
			if(targetIdX >= mCardColumns){
				targetIdX = 0;
				targetIdY ++;
			}
			if(targetIdX < 0){
				targetIdX = mCardColumns - 1;
				targetIdY --;
			}
			int hopX = (targetIdX - mIdX);
			int hopY = (targetIdY - mIdY);
			animationPack.init(this, hopX * mSpaceX, hopY * mSpaceY);
		}
		
		public void init(int offsetX,int offsetY){
			if(animationPack == null){
				animationPack = new AnimationPackage(mContext);
			}
			animationPack.init(this,offsetX, offsetY);
		}
		
		public void addScrollBy(int deltaX,int deltaY){
			if(animationPack == null){
				animationPack = new AnimationPackage(mContext);
			}
			animationPack.addScrollBy(deltaX,deltaY);
		}
		//运动生命环节
		public void restoreFinalPosition(float x,float y){
			// Called on each drag move so that the floating card follows the pointer.
			if(floatAnimationPack == null){
				floatAnimationPack = new AnimationPackage(mContext);
			}
			floatAnimationPack.restoreFinalPosition(x,y);
		}
		
		/**
		 * The swap animation is checked before the drag animation; the card counts as moving while
		 * either package reports progress.
		 */
		public boolean computeScroll(){ 
			boolean moving = false; 
			/** 路过的卡片一次滚到头 */
			if(animationPack != null ){
				if(animationPack.computerScroll()){
					moving = true;
				}
			}else if(floatAnimationPack != null){//拖动时生成的卡片
				if(floatAnimationPack.computerScroll()){
					moving = true;
				}
			}
			return moving;
		}
		//清理生命独特环节
		public void clearFloatAnimation(){
			// Once this is cleared, layoutView stops using the drag position for this card.
			floatAnimationPack = null;//拖动时生成的卡片动画释放
		}
		
		
		//根据卡片是否发生碰撞返回碰撞到的卡片
		public FocusInfo collision(float x,float y){
			// Returns the first other card, in hash-map order, whose stored center is within half
			// its width and half its height of the point; returns null when there is none.
			for(FocusInfo v : mFocusFindHashMap.values()){
				if(v == null || v == this){continue;}
				if(Math.abs(v.mCenterX - x) < v.mView.getWidth() / 2
						&& Math.abs(v.mCenterY - y) < v.mView.getHeight() / 2){
					return v;
				}
			}
			return null;
		}
	}
	
}
