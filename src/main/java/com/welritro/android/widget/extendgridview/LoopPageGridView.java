/*
 * Lays out adapter cards in lines that scroll horizontally: each line stacks mCardColumns cards
 * vertically, mCardRow lines form the visible window, and mHideOutRowCount extra lines are kept on
 * each side of it. Card views are made by the adapter from a card index and kept in two maps, view
 * to index (mViewList) and index to FocusInfo (mFocusFindHashMap), which layout, focus and key
 * code all read. Focus moves card by card through goNextPosition/goPrePosition and line by line
 * through goNextLine/goPreLine. When the focused line comes within mRowOffsetCount of a window
 * edge, the far line is dropped, a new one is built at the other end, and the scroller is told to
 * move one step. D-pad keys first try to move between controls inside the current card before
 * moving the held card.
 */
package com.welritro.android.widget.extendgridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.welritro.android.widget.adapter.AdapterItem;
import com.welritro.android.widget.focusview.SelnoliaFocusLayout;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;

/**
 * UI属于网格类，支持双向循环，焦点循环.
 */
@SuppressLint("NewApi")
public class LoopPageGridView extends AdapterView {

	public LoopPageGridView(Context context) {
		super(context);
	}
	public LoopPageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LoopPageGridView(Context context, AttributeSet attrs,
			int defStyle) {
			super(context, attrs, defStyle);
	}
	
	/**
	 * The X and Y spacings are stored as the spaceX and spaceY attributes store them.
	 * setColumns and setRows swap, because lines in this grid run along the horizontal scroll
	 * axis.
	 */
	public void setSpaceX(int spaceX){
		mUserDesireSpaceX  = spaceX;
	}
	
	public void setSpaceY(int spaceY){
		// Read by initSpaceXY as the minimum vertical step between cards of one line, since lines
		// here stack their cards vertically.
		mUserDesireSpaceY  = spaceY;
	}
	
	public void setColumns(int columns ){
		mCardRow = columns;
	}
	public void setRows(int rows ){
		mCardColumns = rows;
	}
	
	/**
	 * 偏移量必须小于mCardRow的一半.
	 */
	public void setOffsetMove(int offset){
		// The check reads the current mCardRow, so setColumns must come first; with 5 lines an
		// offset of 2 passes (4<5) and 3 throws.
		if(offset*2>=mCardRow) throw new RuntimeException("Please make sure the offsetMove less than half of the cardColumns you seted");
		mRowOffsetCount  = offset;
	}
	/**
	 * 初始化当前被GridView占有空间的数据集信息(数据集就是View集合信息).
	 */
	@Override
	protected void initGetView(){
		// Builds every line from mHideOutRowCount before the window start to as many after its
		// end; with window -1..3, one hidden line and 3 cards per line that is lines -2..4, so
		// card indices -6..14 all reach the adapter, negative ones included.
		for(int idY=mCardRowStartIndex-mHideOutRowCount;idY<=mCardRowEndIndex+mHideOutRowCount;idY++){
			for(int idX=0;idX<mCardColumns;idX++){
				int cardIndex = idY*mCardColumns+idX;
				View view = mAdapter.getView(cardIndex, null, this);
				initListener(view);
				FocusInfo focusInfo = new FocusInfo(view,idX,idY,cardIndex);
				// Both maps are kept in step: layout finds a view's index through mViewList, and
				// focus code finds a card by index through mFocusFindHashMap.
				mViewList.put(view, cardIndex);
				mFocusFindHashMap.put(cardIndex, focusInfo);
				addView(view);
			}
		}
			
	}
	
	/**
	 * 初始化当前ui的行列以及它们的间隔信息.
	 * @param view
	 */
	@Override
	protected void initSpaceXY(View view) {
		// mSpaceY is the horizontal step between lines and mSpaceX the vertical step between cards
		// in a line.
		mSpaceY = SelnoliaMoveViewManager.sWidth;
		// The card's measured height wins over the requested spacing when larger, e.g. height 180
		// with spacing 200 gives 200, height 220 gives 220.
		mSpaceX = view.getMeasuredHeight()>mUserDesireSpaceY?view.getMeasuredHeight():mUserDesireSpaceY;
		Log.d("debug", "initSpaceXY mSpaceX = "+mSpaceX+",,,mSpaceY = "+mSpaceY);

	}
	
	/**
	 * 拖动ui.
	 * @param deltaX 水平方向的拖动距离.
	 * @param deltaY 竖直方向的拖动距离.
	 */
	@Override
	protected void scrollBallBy(int deltaX,int deltaY){
		
		// Only the horizontal drag is used. deltaY is ignored and deltaX is negated before it reaches
		// the scroller.
		mTouchMode = TOUCH_MODE_SCROLL;
		mSelnoliaScroller.dragBy(-deltaX);
		invalidate();
	}
	
	/**
	 * 传递用户设定的初始化光标位置信息到各个管理成员变量(从第几个卡片开始，开始显示偏移多少)
	 */
	@Override
	protected void actToInitValue(){
		// Target is the first card of the middle line, e.g. 5 lines of 3 cards gives (5/2)*3 = 6.
		final int destHoldCardIndex = (mCardRow/2)*mCardColumns ;//计算焦点所在的项的索引
		final int count = mAdapter.getCount();
		// A target past the last item is pulled back one, e.g. 6 items and target 6 gives 5.
		final int adjustedHoldCardIndex = destHoldCardIndex>(count-1)&&destHoldCardIndex>0?destHoldCardIndex-1:destHoldCardIndex;
		
		int scrollIndex = 0;
		int cardRowStartIndex = 0;
		int cardRowEndIndex = cardRowStartIndex+mCardRow-1;
		final int totalRowNum = (int)Math.ceil(count*1.0f/mCardColumns);//总共有多少行
		
		int rowIndex = 0;
		int cardIndex = 0;
		int forMoveY = 0;
		// Walks the focus forward from card 0 to the target, shifting the window each time the
		// focused line reaches mRowOffsetCount from its end, the same test goNextPosition uses.
		for(int i=0;i<adjustedHoldCardIndex;i++){
				cardIndex++;
				if(cardIndex%mCardColumns==0){//一行一换
					if(rowIndex+mRowOffsetCount==cardRowEndIndex){
						++cardRowStartIndex;
						++cardRowEndIndex;
						++scrollIndex;
					}
					rowIndex++;
					forMoveY = (rowIndex-cardRowStartIndex)*mSpaceY;
				}
		}
		for(int i=0;i<adjustedHoldCardIndex;i++){
			if(cardIndex>0){
				cardIndex--;
				if(cardIndex%mCardColumns==mCardColumns-1){
					if(rowIndex-mRowOffsetCount==cardRowStartIndex){
						--cardRowStartIndex;
						--cardRowEndIndex;
						--scrollIndex;
					}
					rowIndex--;
					forMoveY = (rowIndex-cardRowStartIndex)*mSpaceY;
				}
			}
		}
		
		mCount = count;
		mTotalRowCount = totalRowNum;
		// Cards alive at once: visible lines plus hidden ones on both sides, e.g. 3*(5+2*1) = 21.
		mActiveCardCount = mCardColumns*(mCardRow+mHideOutRowCount*2);
		mCardRowStartIndex = cardRowStartIndex;
		mCardRowIndex = rowIndex;
		mCardRowEndIndex = cardRowEndIndex;
		mHoldCardIndex = cardIndex;
		mScrollIndex = scrollIndex;
		mForMoveY  = forMoveY;
		
	}
	
	
	/**
	 * 子视图的布局部局，子类可以在此重载，改变子视图的布局方式,默认是网格布局。
	 */
	@Override
	protected void dispatchLayout() {
		// Until both the scroller and the adapter exist, layout does nothing.
		if(mSelnoliaScroller!=null&&mAdapter!=null){	
				// The scroller's current value is negated into the horizontal shift given to every
				// card.
				int offset = -(int)mSelnoliaScroller.getCurrentPara();
				int x=getOffsetX();
				int y=getOffsetY();
				
				for(int i=0;i<getChildCount();i++){
					View view = getChildAt(i);
					// Every child must be registered in mViewList, since the stored Integer is
					// unboxed here.
					int cardIndex = mViewList.get(view);
					FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
					if(focusInfo!=null)focusInfo.layoutView(x, y,offset);
				}	
				
		}
	}
	
	@Override
	protected boolean goNextLine(boolean flingStop) {
		mAdapter.getCount();
		getTotalRowNumber();
		mHoldCardIndex+=mCardColumns;//焦点移动一行的操作
		if(mCardRowIndex+mRowOffsetCount==mCardRowEndIndex){//焦点对应的容器如果要往下滚动，将头一行移出并添加新的尾部行
			// The window is rebuilt before the scroller moves one step; flingStop picks the fling
			// form or the plain scroll form of that step.
			removeFirstAndAddLast();
			if(flingStop)flingChange(1);else scrollChange(1);
		}
		mCardRowIndex++;//往下走了一行
		computerFocusMoveY();//计算偏移量
		FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);//根据焦点的项的索引得到焦点
		focusInfo.requestFocus();
		return true;
	}
	
	@Override
	protected boolean goPreLine(boolean flingStop) {
		mHoldCardIndex-=mCardColumns;//焦点上移动一行的操作
		// Mirror of goNextLine: the window shifts back when the focused line sits mRowOffsetCount
		// after the window start.
		if(mCardRowIndex-mRowOffsetCount==mCardRowStartIndex){//焦点对应的容器如果要往上滚动，将尾部行移出并添加新的头一行
			removeLastAndAddFirst();
			if(flingStop)flingChange(-1);else scrollChange(-1);
		}
		mCardRowIndex--;//往上走了一行
		computerFocusMoveY();//计算偏移量
		FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
		focusInfo.requestFocus();
		return true;
	}
	
	
	/**
	 * 焦点往前进一步.
	 */
	@Override
	protected boolean goNextPosition(boolean swapLineFlag,boolean request) {
		boolean dealEvent = false;
		mHoldCardIndex+=1;//焦点移动一个的操作
		// A new index that is a multiple of mCardColumns means the step left its line: with 3 per
		// line, 5 to 6 crosses and 4 to 5 does not; Java's remainder is also 0 for negative
		// multiples such as -3.
		if(mHoldCardIndex%mCardColumns==0){//检测焦点往下一行换
			// Without permission to change lines the step is undone, inner control tracking is
			// dropped, and false tells the caller the key was not used.
			if(!swapLineFlag){//不能换行的话处理完成
				--mHoldCardIndex;//取消刚刚的移动
				if(mOnWidgetItemFocusListener!=null)mOnWidgetItemFocusListener.reSetFocusView(null);
				mNextFocusView = null;
				dealEvent = false;
			}else{//焦点移动一行
				if(mCardRowIndex+mRowOffsetCount==mCardRowEndIndex){//往下走了一行让容器滚动
					removeFirstAndAddLast();
					scrollChange(1);
				}
				mCardRowIndex++;//移动焦点下一行
				computerFocusMoveY();//焦点相对移动的位移,即焦点的Y
				dealEvent = true;
			}
		}else{
			dealEvent = true;
		}
		// request false lets a caller make several steps and ask for focus once, as
		// onChangeToPositionWhenFocus does; with no inner control tracked, the card's first focus
		// target is used.
		FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
		if(focusInfo!=null&&request){
			if(mNextFocusView==null)focusInfo.requestFirstFocusGoToTaget();else
			focusInfo.requestFocus();
		}
		return dealEvent ;
	}
	
	/**
	 * 焦点往后退一步.
	 */
	@Override
	protected boolean goPrePosition(boolean swapLineFlag,boolean request) {
		boolean dealEvent = false;
		mHoldCardIndex-=1;//焦点移动一个单位
		// Crossing into the previous line shows as index%mCardColumns == mCardColumns-1, for
		// example card 6 to card 5 with 3 per line, or card -3 to card -4.
		if((mHoldCardIndex%mCardColumns+mCardColumns)%mCardColumns==mCardColumns-1){//检测焦点往上一行换
			if(!swapLineFlag){
				++mHoldCardIndex;
				if(mOnWidgetItemFocusListener!=null)mOnWidgetItemFocusListener.reSetFocusView(null);
				mNextFocusView = null;
				dealEvent = false;
			}else{
				if(mCardRowIndex-mRowOffsetCount==mCardRowStartIndex){//往上走一行
					removeLastAndAddFirst();
					scrollChange(-1);
				}
				mCardRowIndex--;//焦点移动向上一行
				computerFocusMoveY();//焦点相对移动的位置
				dealEvent = true;
			}
		}
		else{
			dealEvent = true;
		}
		FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
		if(focusInfo!=null&&request){
			if(mNextFocusView==null)focusInfo.requestFirstFocusGoToTaget();else
			focusInfo.requestFocus();
		}
		return dealEvent ;
	}
	
	
	
	/**
	 * 焦点往前或者往后一步，会引起容器的坐标往前移动一步
	 */
	@Override
	protected void removeFirstAndAddLast() {
		// The line dropped is the first hidden one before the window, e.g. line -1 for window 0..4
		// with one hidden line.
		int removeIdY  = mCardRowStartIndex-mHideOutRowCount;
		//塞选出要删除的view
		for(int removeIdX=0;removeIdX<mCardColumns;removeIdX++){
			int cardIndex = removeIdY*mCardColumns+removeIdX;
			FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
			if(focusInfo!=null){
				removeView(focusInfo.mView);
				mFocusFindHashMap.remove(cardIndex);
				mViewList.remove(focusInfo.mView);
			}
		}

		++mCardRowStartIndex;
		for(int addIdY=mCardRowEndIndex+1;addIdY<=mCardRowEndIndex+1+mHideOutRowCount;addIdY++){
			for(int addIdX=0;addIdX<mCardColumns;addIdX++){
				int cardIndex = addIdY*mCardColumns+addIdX;
				if(mFocusFindHashMap.get(cardIndex)==null){
					View view = mAdapter.getView(cardIndex, null, this);
					initListener(view);
					FocusInfo focusInfo = new FocusInfo(view,addIdX,addIdY,cardIndex);
					mViewList.put(view, cardIndex);
					mFocusFindHashMap.put(cardIndex, focusInfo);
					// Appending keeps the child list in ascending card order.
					addView(view);
				}
			}

		}
		++mCardRowEndIndex;
	}
	
	/**
	 * 焦点往前或者往后一步，会引起容器的坐标向后移动一步
	 */
	@Override
	protected void removeLastAndAddFirst() {
		int removeIdY = mCardRowEndIndex+mHideOutRowCount;
		//塞选出要删除的view
		for(int removeIdX=0;removeIdX<mCardColumns;removeIdX++){
			int cardIndex = removeIdY*mCardColumns+removeIdX;
			FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
			if(focusInfo!=null){
				removeView(focusInfo.mView);
				mFocusFindHashMap.remove(cardIndex);
				mViewList.remove(focusInfo.mView);
			}
		}
		--mCardRowEndIndex;
		for(int addIdY=mCardRowStartIndex-1;addIdY>=mCardRowStartIndex-1-mHideOutRowCount;addIdY--){
			// Columns run from last to first and each view is inserted at child 0, so the new line
			// ends up at the front in ascending card order.
			for(int addIdX=mCardColumns-1;addIdX>=0;addIdX--){
				int cardIndex = addIdY*mCardColumns+addIdX;
				if(mFocusFindHashMap.get(cardIndex)==null){
					View view = mAdapter.getView(cardIndex, null, this);
					initListener(view);
					FocusInfo focusInfo = new FocusInfo(view,addIdX,addIdY,cardIndex);
					mViewList.put(view, cardIndex);
					mFocusFindHashMap.put(cardIndex,focusInfo);
					addView(view,0);
				}
			}
		}
		--mCardRowStartIndex;
	}
	
	/**
	 * 开始快速滚动.
	 */
	@Override
	protected void flingBallTo(int velocityX, int velocityY) {
		mTouchMode = TOUCH_MODE_FLING;
		// velocityY is ignored and velocityX is negated just as the drag delta is, so fling and
		// drag move the content the same way.
		mSelnoliaScroller.flingTo(-velocityX, -mSpaceY*2, getTotalRowNumber()*mSpaceY, 0, 0);
		invalidate();
	}
	
	/**
	 * 获得该ui在屏幕上的水平偏移.
	 * @return
	 */
	@Override
	protected int getOffsetX() {
		// Centres the mCardRow lines on the inner width: width 1000, mSpaceY 200 and 5 lines give
		// -400+500 = 100, so lines sit at 100, 300, 500, 700 and 900 before the scroll shift.
		return (int) (-mSpaceY*(mCardRow-1)/2.0f+getLayoutCenterX());
	}
	
	/**
	 * 获得该ui在屏幕上的竖直偏移.
	 * @return
	 */
	@Override
	protected int getOffsetY() {
		// Centres the cards of one line vertically: height 600, mSpaceX 150 and 3 cards give
		// -150+300 = 150, so cards sit at 150, 300 and 450.
		return (int) (-mSpaceX*(mCardColumns-1)/2.0f+getLayoutCenterY());//垂直居中
	}
	
	/**
	 * 获得整个ui的水平中心
	 * @return
	 */
	@Override
	protected int getLayoutCenterX() {
		// Half the width left after both paddings, not shifted by the left padding.
		return (getWidth()-getPaddingLeft()-getPaddingRight())/2;
	}
	
	/**
	 * 获得整个ui的竖直中心
	 * @return
	 */
	@Override
	protected int getLayoutCenterY() {
		return (getHeight()-getPaddingTop()-getPaddingBottom())/2;
	}
	
	/**
	 * 传递GridView模式下的初始焦点位置，行列互换.
	 * @param focusInfo 包含有初始焦点卡片的信息
	 * @param idX 在容器中的初始位置
	 * @param idY 在容器中的初始位置
	 */
	@Override
	protected void initIdXY(FocusInfo focusInfo,int idX , int idY){
		// Swapping makes mIdX the line and mIdY the place within it, so layout maps lines to x and
		// cards to y.
		focusInfo.mIdX = idY;
		focusInfo.mIdY = idX;
	}
	
	/**
	 * 容器中每张卡片相对于容器的位移
	 * @param focusInfo
	 * @param centerX ui在整个屏幕的x值
	 * @param centerY ui在整个屏幕的y值
	 * @param offset 视图水平位移offset的距离
	 */
	@Override
	protected void absLayout(FocusInfo focusInfo,int centerX,int centerY,int offset) {
		//实现控件的移动
		float x = focusInfo.mIdX*mSpaceY+centerX+offset;
		float y = focusInfo.mIdY*mSpaceX+centerY;
		// The card is centred on (x, y): mIdX steps by the horizontal spacing mSpaceY and mIdY by
		// the vertical spacing mSpaceX.
		focusInfo.mLeft = (int) (x-focusInfo.mView.getMeasuredWidth()/2);
		focusInfo.mRight =  (int) (focusInfo.mView.getMeasuredWidth()/2+x);
		focusInfo.mTop = (int) (y-focusInfo.mView.getMeasuredHeight()/2);
		focusInfo.mBottom = (int)(focusInfo.mView.getMeasuredHeight()/2+y);
		focusInfo.mView.layout(focusInfo.mLeft, focusInfo.mTop, focusInfo.mRight, focusInfo.mBottom); //手动布局
	}
	
	public void normalTransform(FocusInfo focusInfo,int centerX,int centerY,float offset) {
		// Scale peaks five steps from the left and falls linearly on both sides: a centre at
		// 5*mSpaceY gives 2.25, at mSpaceY 1.25, at 0 or 10*mSpaceY 1.0, and beyond that below 1.
		final float scale = (5.0f- Math.abs(5.0f-(focusInfo.mIdX*mSpaceY+centerX+offset)/(mSpaceY)))/4.0f+1.0f;
		focusInfo.mView.setScaleX(scale);
		focusInfo.mView.setScaleY(scale);
		float x = focusInfo.mIdX*mSpaceY+centerX+offset;
		float y = focusInfo.mIdY*mSpaceX+centerY;
		focusInfo.mLeft = (int) (x-focusInfo.mView.getMeasuredWidth()/2);
		focusInfo.mRight =  (int) (focusInfo.mView.getMeasuredWidth()/2+x);
		focusInfo.mTop = (int) (y-focusInfo.mView.getMeasuredHeight()/2);
		focusInfo.mBottom = (int)(focusInfo.mView.getMeasuredHeight()/2+y);
		focusInfo.mView.layout(focusInfo.mLeft, focusInfo.mTop, focusInfo.mRight, focusInfo.mBottom);
	}
	/**
	 * 容器中每张卡片沿圆周排列的位移
	 * @param focusInfo
	 * @param centerX ui在整个屏幕的x值
	 * @param centerY ui在整个屏幕的y值
	 * @param offset 视图水平位移offset的距离
	 */
	public void circleTransform(FocusInfo focusInfo,int centerX,int centerY,float offset) { //offset水平移动值
		// Position in steps along the scroll axis, wrapped to seven slots per turn; Java's float
		// remainder keeps the sign, so negative positions give negative angles, which cos and sin
		// accept.
		float itemOffset = (focusInfo.mIdX*mSpaceY+offset)/mSpaceY;
		itemOffset = itemOffset % 7.0f; //一圈7个位置
		final float radians = (float) (itemOffset/7.0f*Math.PI*2); //弧度(0-2π)
		// Slot 0 sits 320 px right of the view centre, and slot 1.75 (a quarter turn) 320 px below
		// it, since screen y grows downward.
		float x = (float) Math.cos(radians)*320.0f//半径320
		+mWidth/2; //中点x坐标
		float y = (float) Math.sin(radians)*320.0f
		+mHeight/2;//中点y坐标
		focusInfo.mLeft = (int) (x-focusInfo.mView.getMeasuredWidth()/2);
		focusInfo.mRight =  (int) (focusInfo.mView.getMeasuredWidth()/2+x);
		focusInfo.mTop = (int) (y-focusInfo.mView.getMeasuredHeight()/2);
		focusInfo.mBottom = (int)(focusInfo.mView.getMeasuredHeight()/2+y);
		focusInfo.mView.layout(focusInfo.mLeft, focusInfo.mTop, focusInfo.mRight, focusInfo.mBottom);
	}
	
	/**
	 * 里面配置有控件的相对于自己的轴线的偏移量，使即使是图片，文字等自身控件的排列组合也能保持水平.
	 */
	@Override
	protected void prepareFocusPara(AdapterItem adapterItem) { //根据在x轴的位置调整偏移量
		// Adds this view's left edge, the x of the first laid-out line and the focused line's
		// distance mForMoveY, minus half the item width; both values are then handed over negated.
		float moveX = getLeft()+getOffsetX()-adapterItem.getMeasuredWidth()/2+mForMoveY;
		adapterItem.setXForFocusMove(-moveX);
		adapterItem.setYForFocusMove(-mGlobalRect.top-adapterItem.getTop());
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDispatch = false;
		// The key listener gets first chance; when it consumes the event nothing else runs.
		if(mOnAdapterViewKeyListener!=null&&mOnAdapterViewKeyListener.onKey(this, event.getKeyCode(), event))
		{
			isDispatch = true;
		}
		else
		{
			// playViewSound receives every event the listener did not consume, key up included.
			super.playViewSound(event);
			if(event.getAction()==KeyEvent.ACTION_DOWN)
			{
				GridItem gridItemNext;
				GridItem gridItemPre;
				FocusInfo focusInfo ;
				GridItem gridItem ;
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// Up and down act only while a control inside a card is tracked; cards of a
					// line are stacked vertically, so these keys step to the neighbouring card by
					// index.
					if(mNextFocusView!=null)
					{
						View view = null;
						focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
						gridItem = (GridItem) focusInfo.mView;
						// Neighbours are the cards at index ±1, and both must be present in the
						// map.
						gridItemNext = (GridItem) mFocusFindHashMap.get(mHoldCardIndex+1).mView;
						gridItemPre = (GridItem) mFocusFindHashMap.get(mHoldCardIndex-1).mView;
						view = focusSearch(mNextFocusView, View.FOCUS_UP);
						Log.d("debug", "mNextFocusView = "+mNextFocusView.getClass().getSimpleName());
						Log.d("debug", "view = "+view);
						if(view instanceof GridItem){ //暂时让卡片本身不可获焦，以便查找卡片内部的控件
							View searchedItem = view;
							searchedItem.setFocusable(false);
							view = focusSearch(mNextFocusView, View.FOCUS_UP);
							searchedItem.setFocusable(true);
						}
						Log.d("debug", "after view = "+view);
						if(view instanceof SelnoliaFocusLayout){
							// A control in the same card takes the tracked focus while the card
							// stays put, and the base class handles the key.
							if(gridItem.contain(view)){
								mNextFocusView = (SelnoliaFocusLayout)view;
								mFocusMoveSet = false;
								invalidate();
								return super.dispatchKeyEvent(event);
							}
							// A control in the next or previous card moves the held card one step,
							// changing line only if mSwapLineFlag allows it.
							if(gridItemNext.contain(view)){
								if(goNextPosition(mSwapLineFlag,true))
								{
									mFocusMoveSet = true;
									invalidate();
									return true;
								}
							}else if(gridItemPre.contain(view)&&goPrePosition(mSwapLineFlag,true)){
								mFocusMoveSet = true;
								invalidate();
								return true;
							}
							// No usable target: inner tracking is dropped and the key falls
							// through to the base class.
							if(mOnWidgetItemFocusListener!=null)mOnWidgetItemFocusListener.reSetFocusView(null);
							mNextFocusView = null;
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if(mNextFocusView!=null)
					{
						View view = null;
						focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
						gridItem = (GridItem) focusInfo.mView;
						gridItemNext = (GridItem) mFocusFindHashMap.get(mHoldCardIndex+1).mView;
						gridItemPre = (GridItem) mFocusFindHashMap.get(mHoldCardIndex-1).mView;
						view = focusSearch(mNextFocusView, View.FOCUS_DOWN);
						if(view instanceof GridItem){
							View searchedItem = view;
							searchedItem.setFocusable(false);
							view = focusSearch(mNextFocusView, View.FOCUS_DOWN);
							searchedItem.setFocusable(true);
						}
						if(view instanceof SelnoliaFocusLayout){
							if(gridItem.contain(view)){
								mNextFocusView = (SelnoliaFocusLayout)view;
								mFocusMoveSet = false; 
								invalidate();
								return super.dispatchKeyEvent(event);
							}
							if(gridItemNext.contain(view)){
								if(goNextPosition(mSwapLineFlag,true))
								{
									mFocusMoveSet = true;
									invalidate();
									return true;
								}
							}else if(gridItemPre.contain(view)&&goPrePosition(mSwapLineFlag,true)){
								mFocusMoveSet = true;
								invalidate();
								return true;
							}
						}
						// Also reached when the search finds no SelnoliaFocusLayout.
						if(mOnWidgetItemFocusListener!=null)mOnWidgetItemFocusListener.reSetFocusView(null);
						mNextFocusView = null;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if(mNextFocusView != null)
					{
						View view = null;
						focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
						gridItem = (GridItem) focusInfo.mView;
						view = focusSearch(mNextFocusView, View.FOCUS_LEFT);
						Log.d("debug", "mNextFocusView = "+mNextFocusView.getClass().getSimpleName());
						Log.d("debug", "view = "+view);
						if(view instanceof GridItem){
							View searchedItem = view;
							searchedItem.setFocusable(false);
							view = focusSearch(mNextFocusView, View.FOCUS_LEFT);
							searchedItem.setFocusable(true);
						}
						Log.d("debug", "after view = "+view);
						if(view instanceof SelnoliaFocusLayout){
							// Assigned before the containment test, so a control found in another
							// card stays tracked as the inner target after the line move.
							mNextFocusView = (SelnoliaFocusLayout)view;
							if(gridItem.contain(view)){
								mFocusMoveSet = false;
								invalidate();
								return super.dispatchKeyEvent(event);
							}
						}
					}
					// Otherwise focus moves one whole line back and the key is consumed.
					mFocusMoveSet = true;
					if(!goPreLine(false))
					{
						if(mOnWidgetLineListener!=null)mOnWidgetLineListener.onLineBeginning();	
					}
					invalidate();
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if(mNextFocusView != null)
					{
						View view = null;
						focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
						gridItem = (GridItem) focusInfo.mView;
						view = focusSearch(mNextFocusView, View.FOCUS_RIGHT);
						Log.d("debug", "mNextFocusView = "+mNextFocusView.getClass().getSimpleName());
						Log.d("debug", "view = "+view);
						if(view instanceof GridItem){ //关键
							View searchedItem = view;
							searchedItem.setFocusable(false);
							view = focusSearch(mNextFocusView, View.FOCUS_RIGHT);
							searchedItem.setFocusable(true);
						}
						if(view instanceof SelnoliaFocusLayout){ //查找到了焦点
							mNextFocusView = (SelnoliaFocusLayout)view;
							if(gridItem.contain(view)){
								mFocusMoveSet = false;//不移动 //关键
								invalidate();
								return super.dispatchKeyEvent(event);
							}
						}
					}
					mFocusMoveSet = true;
					if(!goNextLine(false))
					{
						if(mOnWidgetLineListener!=null)mOnWidgetLineListener.onLineEnding();
					}
					invalidate();
					return true;
				default:
				break;
				}
			}
			// Key up events, other keys and unhandled up/down presses go to the base class.
			if(!isDispatch)isDispatch = super.dispatchKeyEvent(event);
			
		}
		return isDispatch;
	}
	
	/**
	 * Every adapter view must be both a GridItem and a SelnoliaFocusLayout, or these casts throw
	 * ClassCastException.
	 */
	@Override
	protected void initListener(View view) {
		// Every card gets the same listener instance below, so all cards share one record of the
		// focused card.
		super.initListener(view);
		((GridItem)view).setOnWidgetFocusListener(mOnWidgetItemFocusListener);
		((SelnoliaFocusLayout)view).setRequestMoveWhenFocus(false);
	}
	
	
	/**
	 * Shared by all cards: remembers the last focused card and moves the held card to match one
	 * that gains focus directly.
	 */
	protected GridItem.OnWidgetItemFocusListener mOnWidgetItemFocusListener = new GridItem.OnWidgetItemFocusListener() {
		private GridItem mFocusedItem ;
		
		@Override
		public void reSetFocusView(GridItem focusedItem) {
			mFocusedItem = focusedItem;
			Log.d("debug","reSetFocusView mFocusedItem = "+mFocusedItem);
		}
		
		@Override
		public GridItem getFocusView() {
			return mFocusedItem;
		}
		
		@Override
		public boolean isTheDifferentFocusView(GridItem focusedItem) {
			Log.d("debug","GridItem mFocusedItem = "+mFocusedItem);
			// Records the item and returns true when it differs from the stored one or none is
			// stored: passing A twice gives true, then false.
			if (mFocusedItem == null || mFocusedItem!=focusedItem) {
				mFocusedItem = focusedItem;
				return true;
			}
			return false;
		}
		
		@Override
		public void onChangeToPositionWhenFocus(GridItem item) {
			FocusInfo focusInfo;
			int offset  = 0;
			// The card must be in mViewList, since the index is unboxed.
			int position = mViewList.get(item);
			offset = position-mHoldCardIndex;
			// Steps one card at a time with line changes allowed and no focus requests, so window
			// shifts happen per line crossed: card 4 to card 7 is three goNextPosition calls.
			if(offset>0)for(int i=0;i<offset;i++)goNextPosition(true,false);else if(offset<0)for(int i=0;i>offset;i--)goPrePosition(true,false);
			focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
			// Focus is requested once, after all steps.
			if(mNextFocusView==null)focusInfo.requestFirstFocusGoToTaget();
			else focusInfo.requestFocus();
		}
	};
	
	
}
