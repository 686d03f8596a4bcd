/*
 * Keeps one focus-highlight animator (SelnoliaFocusAnimationAssist) per string tag in a singleton
 * and routes move, scale, offset, alpha and visibility requests to the animator for a given tag.
 * Callers first register a SelnoliaFocusInfo to create an animator for its tag, then pass that tag
 * to the other calls; a null tag makes most calls throw, while an unregistered tag is silently
 * ignored. Most routing calls record the tag as mCurrentTag, and the move calls also record the
 * target view. When only-one-focus display is on, moveFocusView, updateScale and resetScale hide
 * the previous tag's highlight on a tag switch. setFirstFouce polls from a worker thread until a
 * view has a width, then hands the view to a Handler that focuses it and places its highlight.
 */
package com.welritro.android.widget.focusview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.HashMap;

public class SelnoliaMoveViewManager {
    private Context mContext = null;

    private static SelnoliaMoveViewManager sSelnoliaMoveViewManager = null;

    /**
     * One animator per tag; registering the same tag again replaces the earlier entry. Entries are
     * never removed in this class.
     */
    private HashMap<String, SelnoliaFocusAnimationAssist> mAnimationAssistMap = new HashMap<String, SelnoliaFocusAnimationAssist>();

    /**
     * Screen size, public and static so other classes can read it; rewritten each time an instance
     * is constructed.
     */
    public static int sWidth = 0;
    public static int sHeight = 0;

    /**
     * Tag of the most recently routed call. It is only assigned a tag just put into the map or
     * found there, so later lookups with it find an animator.
     */
    private String mCurrentTag = null;

    /**
     * Defaults to true, so switching tags in moveFocusView, updateScale or resetScale hides the
     * previous tag's highlight unless turned off.
     */
    private boolean mIsOnlyFocusDisplay = true;

    private static final int SHOWFIRSTFOUCE = 0;

    private Handler mHandler = null;

    /**
     * Set only by the move calls, and only when their tag is registered; null until the first such
     * move.
     */
    private View mLastFocusView = null;

    @SuppressLint("NewApi")
    private SelnoliaMoveViewManager(Context context) {
        mContext = context;
        Point point = new Point();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(point);
        sWidth = point.x;
        sHeight = point.y;
        // The Handler must exist before setFirstFouce can post to it, so it is built during
        // construction.
        initData();
    }


    public void setFirstFouce(final View view, final String tag){
        if(view != null) {
            // Lets requestFocus succeed even when the device is in touch mode; the handler turns
            // this back off after focusing.
            view.setFocusableInTouchMode(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Counts sleeps: at most 20 waits of 600 ms, about 12 seconds, before giving
                    // up without placing the highlight.
                    int index = 0;
                    // 等待view完成布局，最多尝试20次
                    while (true) {
                        try {
                            // A width above zero is taken to mean the view has been laid out.
                            while (view.getWidth() <= 0) {
                                if (index >= 20) {
                                    return;
                                }
                                Thread.sleep(600);
                                index++;
                            }
                            // Focusing and placing the highlight are handed to the Handler so they
                            // run on the handler's thread, not on this worker thread.
                            mHandler.sendMessage(mHandler.obtainMessage(SHOWFIRSTFOUCE,new FristFouceInfo(view,tag)));
                            // Returns after one successful post; the catch below re-enters the
                            // outer loop, and because index is not reset, the 20-sleep limit still
                            // holds across retries.
                            return;
                        } catch (Exception e) {
                            // 出错后重试
                        }
                    }
                }
            }).start();

        }
    }

    private void initData(){
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // messages are handled there.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try{
                    switch (msg.what) {
                        case SHOWFIRSTFOUCE:
                            FristFouceInfo info = (FristFouceInfo) msg.obj;
                            // If the tag was never registered, the view is neither focused nor
                            // highlighted.
                            if(mAnimationAssistMap.containsKey(info.tag)){
                                SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(info.tag);
                                info.view.requestFocus();
                                // Undoes the touch-mode focusability granted in setFirstFouce once
                                // focus has been taken.
                                info.view.setFocusableInTouchMode(false);
                                animationAssist.setToTarget(info.view);
                            }
                            break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Carries the view and tag together in Message.obj from the worker thread to the Handler.
     */
    class FristFouceInfo{
        View view;
        String tag;
        public FristFouceInfo(View view, String tag){
            this.view = view;
            this.tag = tag;
        }
    }



    /**
     * 获取单例
     * @param context
     * @return
     */
    public static SelnoliaMoveViewManager getInstance(Context context) {
        // Created lazily on first call; the context passed to later calls is ignored while an
        // instance exists.
        if (sSelnoliaMoveViewManager == null) {
            sSelnoliaMoveViewManager = new SelnoliaMoveViewManager(context);
        }
        return sSelnoliaMoveViewManager;
    }

    /**
     * 釋放
     */
    public static void release(){
        // Drops the static reference; the next getInstance builds a new instance with an empty tag
        // map and re-reads the screen size.
        sSelnoliaMoveViewManager = null;
    }



    /**
     * 注册焦点移动动画
     * @param boxFocusInfo
     * @return
     */
    public SelnoliaFocusAnimationAssist registerFocusView(SelnoliaFocusInfo boxFocusInfo){
        if(boxFocusInfo == null){
            throw new RuntimeException("BoxFocusInfo is null");
        }
        String tag = boxFocusInfo.getTag();
        // Whitespace-only tags are rejected too, since trim reduces them to the empty string.
        if(tag == null || tag.trim().equals("")){
            throw new RuntimeException("tag is null");
        }
        SelnoliaFocusAnimationAssist animationAssist = new SelnoliaFocusAnimationAssist(mContext,boxFocusInfo);
        mAnimationAssistMap.put(tag,animationAssist);
        // A newly registered highlight starts hidden and its tag becomes current.
        animationAssist.setGONE();
        mCurrentTag = tag;
        return animationAssist;
    }


    /**
     * 取消注册焦点（空实现）
     * @param tag
     */
    public void unRegisterFocusView(String tag){

    }

    /**
     * 直接移至指定view
     * @param view
     * @param width
     * @param height
     */
    public void setToTargetByUser(final View view, final int width, final int height){
        // The tag comes from the view itself, so the view's tag must be a String; any other type
        // fails this cast with ClassCastException.
        String tag = (String) view.getTag();
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.setToTargetByUser(view,width,height);
            mCurrentTag = tag;
        }
    }

    /**
     * 缩放
     * @param outWidth
     * @param outHeight
     * @param tag
     */
    public void setViewOut(float outWidth , float outHeight, String tag) {
        // Same pattern as the other tag-routed calls: a null tag throws, an unregistered tag does
        // nothing, and success marks the tag current.
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.setViewOut(outWidth,outHeight);
            mCurrentTag = tag;
        }
    }

    /**
     * 偏移
     * @param offsetX
     * @param offsetY
     * @param tag
     */
    public void setViewOffset(float offsetX, float offsetY,String tag){
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.setViewOffset(offsetX,offsetY);
            mCurrentTag = tag;
        }
    }



    /**
     * 带动画缩放
     * @param outWidth
     * @param outHeight
     * @param tag
     */
    public void goViewOut(float outWidth , float outHeight, String tag) {
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.goViewOut(outWidth,outHeight);
            mCurrentTag = tag;
        }
    }

    /**
     * 带动画偏移
     * @param offsetX
     * @param offsetY
     * @param tag
     */
    public void goViewOffset(float offsetX, float offsetY,String tag){
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.goViewOffset(offsetX,offsetY);
            mCurrentTag = tag;
        }
    }

    /**
     * 带动画透明度
     * @param alpha
     * @param tag
     */
    public void goAlphaTarget(float alpha, String tag) {
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.goAlphaTarget(alpha);
            mCurrentTag = tag;
        }
    }

    /**
     * 透明度不带动画
     * @param alpha
     * @param tag
     */
    public void setAlphaTarget(int alpha, String tag) {
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.setAlphaTarget(alpha);
            mCurrentTag = tag;
        }
    }

    /**
     * 带动画移动
     * @param target
     * @param tag
     */
    public void gotoTarget(View target, String tag){
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            // Recorded before animating so getLastFocusView reflects this target.
            mLastFocusView = target;
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.gotoTarget(target);
            mCurrentTag = tag;
        }
    }

    public void setFocusDrawable(Drawable drawable, String tag){
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            // Unlike the other routing calls, this leaves mCurrentTag unchanged.
            animationAssist.changeFocusDrawable(drawable);
        }
    }

    /**
     * 获取tag对应的焦点动画，未注册时返回null
     * @param tag
     * @return
     */
    public SelnoliaFocusAnimationAssist getSelnoliaFocusAnimationAssist(String tag){
        // HashMap accepts a null key, so a null tag simply yields null here rather than throwing.
        if(mAnimationAssistMap.containsKey(tag)){
            return mAnimationAssistMap.get(tag);
        }
        return null;
    }

    /**
     * 不带动画移动
     * @param target
     * @param tag
     */
    public void setToTarget(View target, String tag){
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            mLastFocusView = target;
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.setToTarget(target);
            mCurrentTag = tag;
        }
    }

    /**
     * 不带动画移动
     * @param target
     * @param tag
     */
    public void setToTargetByRealPosition(View target, String tag){
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            mLastFocusView = target;
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.setToTargetByRealPosition(target);
            mCurrentTag = tag;
        }
    }


    /**
     * 焦点移动
     * 设置了焦点唯一显示且tag变化时，隐藏上一个焦点并直接移动到指定view，否则带动画移动
     * @param view 目标view
     * @param tag 焦点标识
     */
    public void moveFocusView( View view, String tag){
        // Unlike most calls here, blank tags are rejected as well as null ones.
        if(tag == null || tag.trim().equals("")){
            throw new RuntimeException("tag is null");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            mLastFocusView = view;
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            boolean isGoTo = true;
            // Example: current tag "A", call with "B" while only-one-focus is on: A's highlight is
            // hidden and B's highlight jumps straight to the view via setToTarget. A second call
            // with "B" finds mCurrentTag equal and animates with gotoTarget.
            if(mIsOnlyFocusDisplay && (mCurrentTag != null && !mCurrentTag.equals(tag))){
                SelnoliaFocusAnimationAssist currentAnimationAssist = mAnimationAssistMap.get(mCurrentTag);
                currentAnimationAssist.setGONE();
                isGoTo = false;
            }
            if(isGoTo){
                animationAssist.gotoTarget(view);
            }else{
                animationAssist.setToTarget(view);
            }
            mCurrentTag = tag;
        }
    }

    /**
     * May return null if no move call has run with a registered tag.
     */
    public View getLastFocusView(){
        return mLastFocusView;
    }


    /**
     * 带动画移动(提供是否触控模式下隐藏焦点)
     * @param target
     * @param tag
     * @param hideFocusViewInTouchMode
     */
    public void gotoTarget(View target, String tag, boolean hideFocusViewInTouchMode){
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            mLastFocusView = target;
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            // The flag is passed through so the animator decides whether to hide the highlight in
            // touch mode.
            animationAssist.gotoTarget(target,hideFocusViewInTouchMode);
            mCurrentTag = tag;
        }
    }

    /**
     * 不带动画移动(提供是否触控模式下隐藏焦点)
     * @param target
     * @param tag
     * @param hideFocusViewInTouchMode
     */
    public void setToTarget(View target, String tag, boolean hideFocusViewInTouchMode){
        if(tag == null){
            throw new RuntimeException("please set tag");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            mLastFocusView = target;
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.setToTarget(target,hideFocusViewInTouchMode);
            mCurrentTag = tag;
        }
    }



    /**
     * No null check here: a null or unregistered tag just finds no entry and does nothing.
     */
    public void setVisibility(String tag) {
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.setVisibility();
            mCurrentTag = tag;
        }
    }

    public void setGONE(String tag) {
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            animationAssist.setGONE();
            mCurrentTag = tag;
        }
    }


    /**
     * 更新放大倍数
     * @param tag
     * @param scaleX
     * @param scaleY
     * @param duration
     */
    public void updateScale(String tag, float scaleX, float scaleY, int duration,View view){
        if(tag == null || tag.trim().equals("")){
            throw new RuntimeException("tag is null");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            // Hides the previous tag's highlight on a tag switch, as moveFocusView does, but the
            // scale change itself is always animated over duration.
            if(mIsOnlyFocusDisplay && (mCurrentTag != null && !mCurrentTag.equals(tag))){
                SelnoliaFocusAnimationAssist currentAnimationAssist = mAnimationAssistMap.get(mCurrentTag);
                currentAnimationAssist.setGONE();
            }
            animationAssist.updateScale(scaleX,scaleY,duration);
            mCurrentTag = tag;
        }
    }

    /**
     * 恢复原始大小
     * @param tag
     */
    public void resetScale(String tag, float scaleX, float scaleY,View view, Interpolator interpolator){
        if(tag == null || tag.trim().equals("")){
            throw new RuntimeException("tag is null");
        }
        if(mAnimationAssistMap.containsKey(tag)){
            SelnoliaFocusAnimationAssist animationAssist = mAnimationAssistMap.get(tag);
            // Same tag-switch hiding as updateScale before the animator restores its scale with
            // the given interpolator.
            if(mIsOnlyFocusDisplay && (mCurrentTag != null && !mCurrentTag.equals(tag))){
                SelnoliaFocusAnimationAssist currentAnimationAssist = mAnimationAssistMap.get(mCurrentTag);
                currentAnimationAssist.setGONE();
            }
            animationAssist.resetScale(scaleX,scaleY, interpolator);
            mCurrentTag = tag;
        }
    }
    public Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return null;
    }
    public Drawable drawidToDrawable(Context context, int drawID) {
        // Looks up the drawable by resource id through the context's Resources; an unknown id
        // makes that lookup throw Resources.NotFoundException.
        return context.getResources().getDrawable(drawID);

    }

    public boolean isOnlyFocusDisplay() {
        return mIsOnlyFocusDisplay;
    }

    public void setOnlyFocusDisplay(boolean isOnlyFocusDisplay) {
        // Writes the flag on the current singleton rather than on this object, so it has no effect
        // after release until getInstance runs again.
        if(sSelnoliaMoveViewManager != null){
            sSelnoliaMoveViewManager.mIsOnlyFocusDisplay = isOnlyFocusDisplay;
        }
    }
}
