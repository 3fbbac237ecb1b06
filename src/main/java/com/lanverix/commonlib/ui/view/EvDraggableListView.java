/*
 * Turns a long click on a list row into a drag. A snapshot of the row floats in a separate window
 * that follows the finger, and moving half a row height swaps the row with its neighbour through
 * the EvListAdapter. The long click marks the drag as active and starts a short background delay.
 * When the delay ends, doStartDragging captures the bitmap, hides the real row and adds the
 * overlay. onTouchEvent then feeds each move to doUpdateDragging and ends the drag on any other
 * action; a stroke with no swap and enough horizontal travel is reported as a fling.
 */
package com.lanverix.commonlib.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class EvDraggableListView extends ListView
{
	/**
	 * Drag callbacks; every index is an adapter position. isDragEnabled is asked on the long
	 * click, and isSwapEnabled before each neighbour swap.
	 */
	public interface IEvDraggableListViewAdapter
	{
		public void onStartDragging(int startIndex);
		public void onStopDragging(int startIndex);
		public boolean isDragEnabled(int index);
		public boolean isSwapEnabled(int indexFrom, int indexTo);
		public void onItemSwapped(int indexFrom, int indexTo);
	}
	
	/**
	 * Receives the start index of a drag that ended as a horizontal stroke without any swap.
	 */
	public interface IEvDraggableListOnFlingListener
	{
		public void onFlingLeft(int fromIndex);
		public void onFlingRight(int fromIndex);
	}
	
	/**
	 * Fraction of the list width a horizontal stroke must cover to count as a fling; on a list
	 * 1000 px wide that is 400 px.
	 */
	private static final float FLING_TOLERANCE = 0.4f; 
	/**
	 * Kept alongside the superclass adapter so that swapView, indexOf and getCount can be called
	 * during a drag.
	 */
	private EvListAdapter mAdapterList = null;
	
	private OnItemLongClickListener mOnItemLongClickListener = 
	new OnItemLongClickListener()
	{
		// Non-null while a delayed start is pending; another long click in that window is consumed
		// and ignored.
		private AsyncTaskDelay mOnItemLongClickListener_asyncTask = null;
		
		private View mOnItemLongClickListener_view = null;
		
		private int mOnItemLongClickListener_position = INVALID_POSITION;
		
		// Defers the drag start by a short delay after the long click.
		class AsyncTaskDelay extends AsyncTask<Object, Object, Object>
		{
			/**
			 * Sleeps off the UI thread; onPostExecute then runs back on the UI thread, where views
			 * and windows may be touched.
			 */
			@Override
			protected Object doInBackground(Object... params)
			{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result)
			{
				mOnItemLongClickListener_asyncTask = null;
				
				// Starts only if the drag was not cancelled during the delay, for example by an up
				// event that reached doStopDragging and cleared mIsDragging.
				if (EvDraggableListView.this.mIsDragging) {
					doStartDragging(mOnItemLongClickListener_view, mOnItemLongClickListener_position);
				}
				
				super.onPostExecute(result);
			}
		}
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {						
			// Returning true consumes the long click in every branch.
			if (mOnItemLongClickListener_asyncTask != null) {
				return true;
			}
			
			// A vetoed row consumes the long click but never enters drag mode.
			if (mAdapterDraggleListView != null
					&& !mAdapterDraggleListView.isDragEnabled(position)) {
				return true;				
			}
			
			mOnItemLongClickListener_view = view;
			mOnItemLongClickListener_position = position;
			// Set before the delay, so move events in the meantime are consumed by onTouchEvent
			// and do not scroll the list; doUpdateDragging ignores them until mDraggingView
			// exists.
			mIsDragging = true;
			
			mOnItemLongClickListener_asyncTask = new AsyncTaskDelay();					
			mOnItemLongClickListener_asyncTask.execute();
			
			return true;
		}
	};
	
	private IEvDraggableListViewAdapter mAdapterDraggleListView = null;
	
	private IEvDraggableListOnFlingListener mListenerOnFling = null;	
	
	/**
	 * Optional background, stretched to the row size under the snapshot.
	 */
	private Bitmap mBmpDraggingItemBg = null;
	
	private boolean mIsDragging = false;
	
	/**
	 * Screen position of the list's top-left corner, used to keep the overlay inside the list.
	 */
	private float mSelfOffsetX = 0;
	
	private float mSelfOffsetY = 0;
	
	/**
	 * Touch point of the last down event in list coordinates; shifted by one row height after each
	 * swap.
	 */
	private float mLastPosX = 0;
	
	private float mLastPosY = 0;
	
	/**
	 * Overlay screen position at drag start, moved one row height per swap; finger travel is added
	 * to it.
	 */
	private float mOldOffsetX = 0;
	
	private float mOldOffsetY = 0;
	
	private float mOffsetX = 0;
	
	private float mOffsetY = 0;
	
	/**
	 * Result of the last isSwapEnabled query. Together with mSwapCheck_IsSwapToNext it stops
	 * re-asking in a refused direction until a check in the other direction runs.
	 */
	private boolean mSwapCheck_IsEnabled = true;
	
	private boolean mSwapCheck_IsSwapToNext = true;
	
	/**
	 * Any real swap rules out reporting the drag as a fling.
	 */
	private boolean mIsItemSwapped = false;
	
	private int mDraggingIndex = 0;
	
	private View mDraggingView = null;
	
	/**
	 * Row snapshot; recycled when the drag stops.
	 */
	private Bitmap mDraggingBitmap = null;
	
	private ImageView mImageView = null;
	
	private WindowManager.LayoutParams mImageViewParams = new WindowManager.LayoutParams();
	
	public EvDraggableListView(Context context)
	{
		super(context);		
		init(context);
	}

	public EvDraggableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
		init(context);
	}
	
	public EvDraggableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);		
		init(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Down events are recorded and still passed to the list, so the list can detect the long
		// click that starts a drag.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastPosX = ev.getX();
			mLastPosY = ev.getY();
		}
		else if (mIsDragging) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				doUpdateDragging(ev.getX(), ev.getY());
			}
			else {				
				// Any action other than a move, such as up or cancel, ends the drag; the index is
				// read first because doStopDragging resets it to 0.
				int index = mDraggingIndex;
				
				doStopDragging();
				
				if (mListenerOnFling != null && !mIsItemSwapped) {
					// Net horizontal travel since the down point. For example, width 1000, down at
					// x 100 and up at x 550 gives 450 ≥ 400, so onFlingRight.
					if (ev.getX() - mLastPosX >= getWidth() * FLING_TOLERANCE) {
						mListenerOnFling.onFlingRight(index);
					}
					else if (mLastPosX - ev.getX() >= getWidth() * FLING_TOLERANCE) {
						mListenerOnFling.onFlingLeft(index);
					}
				}
			}			
			
			// Consumed, so the list does not scroll or click while dragging.
			return true;
		}		
		
		return super.onTouchEvent(ev);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Plain adapters are refused because dragging needs swapView and indexOf.
		throw new UnsupportedOperationException("use EvListAdapter");		
	}
	
	public void setAdapter(EvListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapterList = adapter;
	}
	
	public void setDraggableListViewAdapter(IEvDraggableListViewAdapter adapter) {
		mAdapterDraggleListView = adapter;
	}
	
	public void setOnFlingListener(IEvDraggableListOnFlingListener listener) {
		mListenerOnFling = listener;
	}	
	
	public void setDraggingItemBg(Bitmap bmpBg) {
		mBmpDraggingItemBg = bmpBg;
	}
	
	public boolean isDragging(){return mIsDragging;}
	
	/**
	 * Ends a drag from outside; if only the delayed start is pending, clearing the flag makes it
	 * skip starting.
	 */
	public void stopDragging()
	{
		doStopDragging();
	}
	
	private void init(Context context)
	{
		// A long click is the only way a drag starts.
		this.setOnItemLongClickListener(mOnItemLongClickListener);
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setFocusable(true);
	}
	
	private void doStartDragging(View srcView, int startIndex)
	{
		mIsDragging = true;
		mIsItemSwapped = false;
		mDraggingIndex = startIndex;
		mDraggingView = srcView;
		
		// Snapshot at the row's current size; the alpha channel keeps areas the row leaves
		// unpainted transparent.
		mDraggingBitmap = Bitmap.createBitmap(mDraggingView.getWidth(), mDraggingView.getHeight(), 
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(mDraggingBitmap);

		if (mBmpDraggingItemBg != null)
		{
			// The whole background bitmap is scaled into the row's rectangle before the row draws
			// over it.
			Rect rectSrc = new Rect(0, 0, mBmpDraggingItemBg.getWidth(), mBmpDraggingItemBg.getHeight());
			Rect rectDes = new Rect(0, 0, mDraggingView.getWidth(), mDraggingView.getHeight());
			canvas.drawBitmap(mBmpDraggingItemBg, rectSrc, rectDes, null);
		}
		
		srcView.draw(canvas);		
		// The real row is hidden so only the floating copy appears to move; doStopDragging shows
		// it again.
		srcView.setVisibility(INVISIBLE);
		invalidate();
		
		// Sets both the start and the current overlay position to the row's screen position.
		getDraggingViewLocation();
		
        int[] listLocation = new int[2];
        getLocationOnScreen(listLocation);

        mSelfOffsetX = listLocation[0];
        mSelfOffsetY = listLocation[1];

        mImageView = new ImageView(getContext());
        mImageView.setImageBitmap(mDraggingBitmap);
        
        // Absolute screen pixels from the top-left, matching getLocationOnScreen.
        mImageViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        mImageViewParams.x = (int)mOldOffsetX;
        mImageViewParams.y = (int)mOldOffsetY;
        mImageViewParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mImageViewParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay takes no touches or focus, so events keep reaching this list.
        mImageViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mImageViewParams.format = PixelFormat.TRANSLUCENT;
        mImageViewParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mImageViewParams.windowAnimations = 0;
        
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mImageView, mImageViewParams);
        
        if (mAdapterDraggleListView != null) {
        	mAdapterDraggleListView.onStartDragging(startIndex);
        }
	}
	
	private void doUpdateDragging(float x, float y)
	{
		if (mDraggingView == null)
		{
			return;
		}
		
		// Overlay follows the finger: start position plus finger travel since the down point.
		mOffsetX = mOldOffsetX + x - mLastPosX;
		mOffsetY = mOldOffsetY + y - mLastPosY;
		
		// Moving down by half a row height or more swaps with the next row. With a row height of
		// 121, integer division gives 60, so the swap happens 60 px below mOldOffsetY.
		if (mOffsetY - mOldOffsetY >= mDraggingView.getHeight() / 2)
		{
			// Never swaps past the last row.
			if ((mSwapCheck_IsEnabled || !mSwapCheck_IsSwapToNext) 
					&& mDraggingIndex < mAdapterList.getCount() - 1)
			{
				mSwapCheck_IsEnabled = true;
				if (mAdapterDraggleListView != null) {
					mSwapCheck_IsEnabled = mAdapterDraggleListView.isSwapEnabled(mDraggingIndex, mDraggingIndex + 1);
				}
				
				mSwapCheck_IsSwapToNext = true;
				if (mSwapCheck_IsEnabled)
				{
					// Keeps the grab point inside the row while the reference moves one row down,
					// so the next swap needs another half row of travel.
					float grabOffsetX = mLastPosX - mOldOffsetX, grabOffsetY = mLastPosY - mOldOffsetY;
					
					mOldOffsetY += mDraggingView.getHeight();
										
					mLastPosX = mOldOffsetX + grabOffsetX;
					mLastPosY = mOldOffsetY + grabOffsetY;
					
					swapListItem(mDraggingIndex, mDraggingIndex + 1);
				}
			}
			
		}
		else if (mOldOffsetY - mOffsetY >= mDraggingView.getHeight() / 2)
		{
			// Mirror of the downward case; never swaps above the first row.
			if ((mSwapCheck_IsEnabled || mSwapCheck_IsSwapToNext) && mDraggingIndex > 0)
			{
				mSwapCheck_IsEnabled = true;
				if (mAdapterDraggleListView != null) {
					mSwapCheck_IsEnabled = mAdapterDraggleListView.isSwapEnabled(mDraggingIndex, mDraggingIndex - 1);
				}
				
				mSwapCheck_IsSwapToNext = false;
				if (mSwapCheck_IsEnabled)
				{
					float grabOffsetX = mLastPosX - mOldOffsetX, grabOffsetY = mLastPosY - mOldOffsetY;
					
					mOldOffsetY -= mDraggingView.getHeight();
										
					mLastPosX = mOldOffsetX + grabOffsetX;
					mLastPosY = mOldOffsetY + grabOffsetY;
					
					swapListItem(mDraggingIndex, mDraggingIndex - 1);
				}
			}
		}
		
		// Clamps the overlay over the list: x stays between mSelfOffsetX and mSelfOffsetX plus
		// list width minus row width, and y is clamped the same way.
		mImageViewParams.x = (int)Math.min(mSelfOffsetX + getWidth() - mDraggingView.getWidth(), 
				Math.max(mSelfOffsetX , mOffsetX));
		mImageViewParams.y = (int)Math.min(mSelfOffsetY + getHeight() - mDraggingView.getHeight(), 
				Math.max(mSelfOffsetY, mOffsetY));
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.updateViewLayout(mImageView, mImageViewParams);
		
	}
	
	private void doStopDragging()
	{
		// Reset even when no drag view exists, so a cancelled delayed start leaves no veto state
		// behind.
		mSwapCheck_IsEnabled = true;
		mIsDragging = false;
		
		// Nothing was shown yet if the delayed start never ran.
		if (mDraggingView == null) {
			return;
		}

		mIsDragging = false;
		mOldOffsetX = 0;
		mOldOffsetY = 0;
		mOffsetX = 0;
		mOffsetY = 0;
		
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(mImageView);
		mImageView.setImageBitmap(null);
		mImageView = null;
		
		// Saved for onStopDragging before the index is reset.
		int lastIndex = mDraggingIndex;
		mDraggingIndex = 0;
		mDraggingView.setVisibility(VISIBLE);
		mDraggingView = null;
		if (mDraggingBitmap != null) {
			mDraggingBitmap.recycle();
			mDraggingBitmap = null;
		}
		
		invalidate();
		
		if (mAdapterDraggleListView != null) {
			mAdapterDraggleListView.onStopDragging(lastIndex);
		}
	}
	
	private void getDraggingViewLocation()
	{
		int[] loc = new int[2];
        mDraggingView.getLocationOnScreen(loc);
        
        mOldOffsetX = loc[0];
        mOldOffsetY = loc[1];
        mOffsetX = mOldOffsetX;
        mOffsetY = mOldOffsetY;
	}
	
	/**
	 * The adapter is asked to swap, then the dragged view's position is read back. Only a real
	 * move updates mDraggingIndex, marks the drag as swapped, refreshes the list and calls
	 * onItemSwapped.
	 */
	private void swapListItem(int indexFrom, int indexTo)
	{
		mAdapterList.swapView(indexFrom, indexTo);
		
		int index = mAdapterList.indexOf(mDraggingView);
		if (index != mDraggingIndex) {
			mIsItemSwapped = true;
			mDraggingIndex = index;
			
	        mAdapterList.notifyDataSetChanged();
	        
	        if(mAdapterDraggleListView != null) 
	        {
	        	mAdapterDraggleListView.onItemSwapped(indexFrom, indexTo);
	        }
		}
	}
}
