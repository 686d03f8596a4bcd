/*
 * Demo activity that builds the widget library's grid views and pager on one layout. onCreate
 * resets the shared focus-move manager and registers the "home" focus view. It then runs the
 * vertical grid setup and wires a button whose clicks call notifyDataSetChanged on whichever
 * adapter was last stored in mNotifyDataSetAdapter. Each test method looks up its view by id, sets
 * rows, columns, move offset and page transformer, attaches an adapter and makes the view visible.
 * In the vertical grid, the center key toggles an edit mode in which arrow and number keys
 * rearrange, remove or insert items with animation.
 */
package com.welritro.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.android.widget.extendgridview.AdapterView;
import com.welritro.android.widget.extendgridview.CoverExtendGridAdapter;
import com.welritro.android.widget.extendgridview.ExtendGridAdapter;
import com.welritro.android.widget.extendgridview.ExtendGridView;
import com.welritro.android.widget.extendgridview.ExtendHorizontalGridView;
import com.welritro.android.widget.extendgridview.LoopExtendGridAdapter;
import com.welritro.android.widget.extendgridview.LoopExtendGridView;
import com.welritro.android.widget.extendgridview.LoopExtendHorizontalGridView;
import com.welritro.android.widget.extendgridview.LoopPageGridAdapter;
import com.welritro.android.widget.extendgridview.LoopPageGridView;
import com.welritro.android.widget.extendgridview.WidgetAdapter;
import com.welritro.android.widget.extendviewpager.ExtendViewPager;
import com.welritro.android.widget.focusview.SelnoliaFocusInfo;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.slideshow.DepthPageTransformer;
import com.welritro.android.widget.slideshow.LL_LinearScalePageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ExtendActivity extends Activity {
	public static final String HOME_TITLE = "title";
	public static final String HOME_MOVE = "default";
	public static final String APPCENTER = "app";
	public static final String APPCENTER_SET_TO = "appac_setto";
	public static ExtendActivity mainActivity = null;

	ExtendGridView mExtendGridView;
	ExtendHorizontalGridView mExtendHorizontalGridView;
	ViewGroup mOrderRelativeLayout;
	public ExtendViewPager mExtendViewPager;
	private Context mContext;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(R.layout.extend_main);

		// release is called before getInstance(this), so the registration below goes to the
		// instance returned for this activity.
		SelnoliaMoveViewManager.release();
		SelnoliaMoveViewManager selnoliaMoveViewManager = SelnoliaMoveViewManager
		.getInstance(this);
		RelativeLayout focus1 = (RelativeLayout) findViewById(R.id.focus_1);
		// Registers focus1 under the tag "home", the same tag AttrisUtil falls back to when a
		// FocusLayout gives none. The remaining arguments (highlight drawable, true, 300, 44 and
		// 46) are interpreted by SelnoliaFocusInfo.
		selnoliaMoveViewManager.registerFocusView(new SelnoliaFocusInfo("home",focus1, selnoliaMoveViewManager.drawidToDrawable(this, R.drawable.selectedlight), true, 300,44.0f,46.0f));
		testVertical();
		testNotifyDataSetChange();
	}

	/**
	 * Single-row loop of three columns over five items; the anonymous adapter keeps its data in
	 * the captured list and stores itself as the button's notify target.
	 */
	private void testLoopHorizontalGridViewSingleItem() {
		LoopExtendHorizontalGridView loopGridView = (LoopExtendHorizontalGridView) findViewById(R.id.loopExtendHorizontalGridView);
		loopGridView.setRows(1);
		loopGridView.setColumns(3);
		loopGridView.setOffsetMove(1);
		loopGridView.setChildrenDrawingOrderEnabled(true);
		loopGridView.setSwapLineFlag(false);

		final List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			list.add(i);
		}

		WidgetAdapter gridAdapter = new WidgetAdapter() {

			class GViewHolder {
				TextView text;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GViewHolder holder;
				if (convertView == null) {
					holder = new GViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.loop_extend_gridview_sigelitem, null,
							false);
					holder.text = (TextView) convertView.findViewById(R.id.iv);
					convertView.setTag(holder);
				} else {
					holder = (GViewHolder) convertView.getTag();
				}
				// wrap the looping position into the data range, also for negative positions
				int rePosition = (position % getCount() + getCount())
						% getCount();
				// For position -1 with five items, (-1 % 5 + 5) % 5 gives 4, so this cell shows
				// index 4.
				holder.text.setText("index " + rePosition);
				holder.text.setTextSize(20);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public void notifyDataSetChanged() {
				// Each notify first removes the last list entry, so every button click shrinks the
				// data by one and getCount drops with it before the view is told to refresh.
				list.remove(list.size() - 1);
				super.notifyDataSetChanged();
			}
		};
		loopGridView.setAdapter(gridAdapter);
		loopGridView.setVisibility(View.VISIBLE);
		// Stored so the button in testNotifyDataSetChange triggers the removal above.
		mNotifyDataSetAdapter = gridAdapter;
	}

	/**
	 * Holds the last adapter assigned by a setup method; a later setup overwrites it, so the
	 * button only affects the most recently built view.
	 */
	private BaseAdapter mNotifyDataSetAdapter;

	private void testNotifyDataSetChange() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the loop and horizontal setups assign this adapter; testVertical does not,
				// so in the startup path this check skips the call.
				if (mNotifyDataSetAdapter != null) {
					mNotifyDataSetAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Page-based loop grid with one row of three columns moving one step at a time, fed by a
	 * LoopPageGridAdapter built with 4 and 9.
	 */
	private void testLoopPageGridView() {
		LoopPageGridView loopGridView = (LoopPageGridView) findViewById(R.id.loopPageGridView);
		loopGridView.setRows(1);
		loopGridView.setColumns(3);
		loopGridView.setOffsetMove(1);
		loopGridView.setChildrenDrawingOrderEnabled(true);
		loopGridView.setSwapLineFlag(false);

		LoopPageGridAdapter gridAdapter = new LoopPageGridAdapter(this, 4, 9);
		loopGridView.setAdapter(gridAdapter);
		loopGridView.setVisibility(View.VISIBLE);
	}

	/**
	 * Vertical loop of five rows in a single column with offsetMove 2 and a depth transformer. Its
	 * adapter follows the same list-backed pattern as the single-item horizontal loop, including
	 * the shrinking notify.
	 */
	private void testLoopGridView() {
		LoopExtendGridView loopGridView = (LoopExtendGridView) findViewById(R.id.loopExtendGridView);
		loopGridView.setRows(5);
		loopGridView.setColumns(1);
		loopGridView.setOffsetMove(2);
		loopGridView.setChildrenDrawingOrderEnabled(true);
		loopGridView.setSwapLineFlag(false);
		loopGridView.setPageTransformer(new DepthPageTransformer());

		final List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			list.add(i);
		}

		WidgetAdapter gridAdapter = new WidgetAdapter() {

			class GViewHolder {
				TextView text;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GViewHolder holder;
				if (convertView == null) {
					holder = new GViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.loop_extend_gridview_sigelitem, null,
							false);
					holder.text = (TextView) convertView.findViewById(R.id.iv);
					convertView.setTag(holder);
				} else {
					holder = (GViewHolder) convertView.getTag();
				}
				// wrap the looping position into the data range, also for negative positions
				int rePosition = (position % getCount() + getCount())
						% getCount();
				// With five items, position 12 gives (12 % 5 + 5) % 5 = 2, so the cell shows index
				// 2.
				holder.text.setText("index " + rePosition);
				holder.text.setTextSize(20);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public void notifyDataSetChanged() {
				list.remove(list.size() - 1);
				super.notifyDataSetChanged();
			}
		};
		loopGridView.setAdapter(gridAdapter);
		loopGridView.setVisibility(View.VISIBLE);
		mNotifyDataSetAdapter = gridAdapter;
	}

	/**
	 * Horizontal loop with five columns, offsetMove 2, a scroll time of 1000 and a linear scale
	 * transformer, over a LoopExtendGridAdapter built with 12.
	 */
	private void testLoopHorizontalGridView() {
		LoopExtendHorizontalGridView loopGridView = (LoopExtendHorizontalGridView) findViewById(R.id.loopExtendHorizontalGridView);
		loopGridView.setRows(1);
		loopGridView.setColumns(5);
		loopGridView.setOffsetMove(2);
		loopGridView.setChildrenDrawingOrderEnabled(true);
		loopGridView.setSwapLineFlag(false);
		loopGridView.setScrollTime(1000);
		loopGridView.setPageTransformer(new LL_LinearScalePageTransformer());

		LoopExtendGridAdapter gridAdapter = new LoopExtendGridAdapter(this, 12);
		loopGridView.setAdapter(gridAdapter);
		loopGridView.setVisibility(View.VISIBLE);
		mNotifyDataSetAdapter = gridAdapter;
	}

	/**
	 * Map handed to CoverExtendGridAdapter; it starts empty and nothing in this class fills it.
	 */
	HashMap<Integer, Integer> mHashmap = new HashMap<Integer, Integer>();

	/**
	 * Cover variant of the vertical grid. It reuses R.id.extendGridView and mExtendGridView, so it
	 * and testVertical configure the same view.
	 */
	private void testVerticalCover() {
		mExtendGridView = (ExtendGridView) findViewById(R.id.extendGridView);
		mExtendGridView.setSwapLineFlag(false);
		final CoverExtendGridAdapter adapter = new CoverExtendGridAdapter(this,
				mHashmap);
		mExtendGridView.setAdapter(adapter);
		mExtendGridView.setVisibility(View.VISIBLE);
	}

	private void testOrderLayout() {
		mOrderRelativeLayout = (ViewGroup) findViewById(R.id.orderLayout);
		mOrderRelativeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Startup grid of 3 columns by 5 rows over 400 adapter items, with
	 * setShoudRequestInFirstTime(true), edit-mode keys and long-press floating.
	 */
	private void testVertical() {
		mExtendGridView = (ExtendGridView) findViewById(R.id.extendGridView);
		mExtendGridView.setColumns(3);
		mExtendGridView.setRows(5);
		mExtendGridView.setSwapLineFlag(false);
		mExtendGridView.setOffsetMove(1);
		mExtendGridView.setShoudRequestInFirstTime(true);
		mExtendGridView.setPageTransformer(new ViewPager.PageTransformer() {

			@Override
			public void transformPage(View page, float position) {
				// Only the buffer rows beyond the five shown rows (more than two positions away)
				// are set to GONE; the edge rows at -2 and 2 stay visible and focusable.
				if (position > 2 || position < -2) {
					page.setVisibility(View.GONE);
				} else {
					page.setVisibility(View.VISIBLE);
				}
			}
		});
		// Final because the key listener below calls deleteData and addData on it.
		final ExtendGridAdapter adapter = new ExtendGridAdapter(this, 400);
		mExtendGridView.setAdapter(adapter);
		mExtendGridView.setVisibility(View.VISIBLE);
		mExtendGridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// DPAD_CENTER toggles edit mode; while it is on, keys move, remove or add items
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
						// Toggling does not return early; control falls through to return
						// mEditMode, so the center key is consumed when entering edit mode and
						// passed on when leaving it.
						mEditMode = !mEditMode;
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (mEditMode) {
							mExtendGridView.replaceLeftWithAnimation();
							return true;
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (mEditMode) {
							mExtendGridView.replaceRightWithAnimation();
							return true;
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
						if (mEditMode) {
							mExtendGridView.replaceUpWithAnimation();
							return true;
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
						if (mEditMode) {
							mExtendGridView.replaceDownWithAnimation();
							return true;
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
						// Acts only when isNormalState() is true. Otherwise the key falls through
						// to return mEditMode, which still consumes it.
						if (mEditMode && mExtendGridView.isNormalState()) {
							// The data is deleted from the adapter first, and then the grid
							// animates the removal at the index reported by getSelectPosition.
							adapter.deleteData(mExtendGridView
									.getSelectPosition());
							mExtendGridView
									.removeIndexWithAnimation(mExtendGridView
											.getSelectPosition());
							return true;
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
						if (mEditMode && mExtendGridView.isNormalState()) {
							// addData returns the index where it inserted, and that index, not the
							// selection, is what the grid animates in.
							int addIndex = adapter
									.addData(mExtendGridView
											.getSelectPosition());
							mExtendGridView.addIndexWithAnimation(addIndex);
							return true;
						}
					}
				}
				// Outside edit mode, unhandled keys return false so normal focus movement runs. In
				// edit mode every key event, including ACTION_UP, is consumed.
				return mEditMode;
			}
		});
		mExtendGridView.setOnWidgetItemLongClickListener(new AdapterView.OnWidgetItemLongClickListener() {
					@Override
					public void onItemLongClick(View v, int position) {
						// A long press calls floatCurrentView whether or not edit mode is on.
						mExtendGridView.floatCurrentView();
					}
				});
	}

	/**
	 * Read by the key listener on every event; starts off and is flipped by DPAD_CENTER.
	 */
	boolean mEditMode = false;

	private void testViewPager() {
		mExtendViewPager = (ExtendViewPager) findViewById(R.id.extend_view_pager);
		mExtendViewPager.setVisibility(View.VISIBLE);
		// The pager's scroll is set to SelnoliaMoveViewManager.sWidth.
		mExtendViewPager.setScroll(SelnoliaMoveViewManager.sWidth);
	}

	/**
	 * Single-row horizontal grid of six columns over 35 items; its adapter becomes the button's
	 * notify target.
	 */
	private void testHorizontal() {
		mExtendHorizontalGridView = (ExtendHorizontalGridView) findViewById(R.id.extendHorizontalGridView);
		mExtendHorizontalGridView.setRows(1);
		mExtendHorizontalGridView.setColumns(6);
		mExtendHorizontalGridView.setSwapLineFlag(false);
		mExtendHorizontalGridView.setVisibility(View.VISIBLE);

		ExtendGridAdapter adapter = new ExtendGridAdapter(this, 35);
		mExtendHorizontalGridView.setAdapter(adapter);
		mNotifyDataSetAdapter = adapter;

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
}
