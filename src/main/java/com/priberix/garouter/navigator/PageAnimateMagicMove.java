/*
 * Builds a shared-element transition between two pages. The pages cross-fade while each element
 * that both pages expose under the same key flies from its place on one page to its place on the
 * other, scaling to the other's size and flipping if asked. animate sizes the incoming page,
 * starts the fades, pairs the elements into MagicCell objects, then starts one
 * translate-scale-rotate set on each side of every pair. Each animated view is recorded so that
 * cancel can detach all the animations; the completion callback rides only on the incoming page's
 * fade.
 */
package com.priberix.garouter.navigator;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.priberix.garouter.protocol.GAMagicMoveSet;
import com.priberix.garouter.protocol.GAPageAnimate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageAnimateMagicMove implements GAPageAnimate{
    private Runnable callback;
    /**
     * Strength passed to every DecelerateInterpolator here; above 1 the ease-out is stronger than
     * the default curve.
     */
    private static final float FACTOR=1.4f;
    private static final long DURATION=400;
    /**
     * Entries are appended by both start methods and removed only in cancel.
     */
    private ArrayList<View> animatedViewList = new ArrayList<>();
    @Override
    public void animate(View fromView, View toView, Runnable end) {
        // The incoming page is measured and laid out at exactly the outgoing page's size, so its
        // elements have sizes and screen positions before the offsets and scale factors below read
        // them.
        int width = fromView.getWidth();
        int height = fromView.getHeight();
        toView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        toView.layout(0,0,width,height);

        // Order matters: each call overwrites callback, so the outgoing fade (with null) must go
        // first and the incoming fade, which carries end, must go last.
        startAlphaAnimation(fromView,1,0,DURATION,null);
        startAlphaAnimation(toView,0,1,DURATION,end);

        Map<String,Object> fromCommonViewSet = null;
        Map<String,Object> toCommonViewSet = null;

        if(fromView instanceof GAMagicMoveSet) {
            fromCommonViewSet = ((GAMagicMoveSet) fromView).magicMoveSet();
        }

        if(toView instanceof GAMagicMoveSet){
            toCommonViewSet = ((GAMagicMoveSet) toView).magicMoveSet();
        }


        if(fromCommonViewSet == null || toCommonViewSet == null){
            return;
        }

        HashMap<String,MagicCell> commonViewSet = new HashMap<>();

        // Only keys present in both maps with non-null values become pairs; elements found on just
        // one page only fade.
        for(Map.Entry<String,Object> entry : fromCommonViewSet.entrySet()){
            String key = entry.getKey();
            Object fromViewObject = entry.getValue();
            Object toViewObject = toCommonViewSet.get(key);

            if(fromViewObject != null && toViewObject != null){
                MagicCell cell = new MagicCell();
                cell.key = key;
                cell.fromView = fromViewObject;
                cell.toView = toViewObject;

                commonViewSet.put(key, cell);
            }
        }
        for(Map.Entry<String,MagicCell> set : commonViewSet.entrySet()){
            MagicCell cell = set.getValue();
            // The outgoing element moves from its own place to the incoming element's place,
            // scales from 1 to the incoming/outgoing size ratio and turns from 0 to 180 degrees.
            // The incoming element does the reverse, starting at the outgoing element's place and
            // size and turning from -180 to 0, so both are edge-on at the midpoint.
            startTranlateAndScaleAnimation(cell.getFromView(),cell.getFromSourceLocation(), cell.getFromTargetLocation(),0, cell.getNeedRotate3DByX(),cell.getNeedRotate3DByY(), 1f, cell.getFromScaleX(), 1f,cell.getFromScaleY(),DURATION);
            startTranlateAndScaleAnimation(cell.getToView(),cell.getToSourceLocation(), cell.getToTargetLocation(),-180, cell.getNeedRotate3DByX(),cell.getNeedRotate3DByY(), cell.getToScaleX(), 1f,cell.getToScaleY(),1f,DURATION);
        }


    }

    @Override
    public void cancel() {
        // Detaches every recorded animation, then runs the callback if the incoming fade has not
        // already done so.
        for(View view : animatedViewList){
            view.setAnimation(null);
        }
        animatedViewList.clear();
        fireCallbackOnce();
    }

    private void fireCallbackOnce() {
        if(callback != null){
            callback.run();
            callback = null;
        }
    }

    private void startAlphaAnimation(View view,float fromAlpha, float toAlpha, long duration,Runnable end){
        animatedViewList.add(view);
        callback = end;
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha,toAlpha);
        alphaAnimation.setDuration(duration);

        alphaAnimation.setInterpolator(getInterpolator());
        // Only a fade given a callback gets a listener, so completion comes from the incoming
        // page's fade alone.
        if (end != null) {
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    fireCallbackOnce();
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        view.startAnimation(alphaAnimation);;
    }

    private Interpolator getInterpolator(){
        return new DecelerateInterpolator(FACTOR);
    }
    /**
     * Pairs the two values found under one key. Each value may be a View or a MagicMoveCell;
     * getFromView and getToView unwrap either one to a View and return null for any other type.
     */
    private static class MagicCell{
        public String key;
        public Object fromView;
        public Object toView;

        /**
         * Read from the outgoing side when it is a MagicMoveCell, otherwise from the incoming
         * side; false when neither is one.
         */
        public boolean getNeedRotate3DByX(){
            if(fromView instanceof MagicMoveCell){
                return ((MagicMoveCell) fromView).isRotate3DByX();
            }else if(toView instanceof MagicMoveCell){
                return ((MagicMoveCell) toView).isRotate3DByX();
            }
            return false;
        }

        public boolean getNeedRotate3DByY(){
            if(fromView instanceof MagicMoveCell){
                return ((MagicMoveCell) fromView).isRotate3DByY();
            }else if(toView instanceof MagicMoveCell){
                return ((MagicMoveCell) toView).isRotate3DByY();
            }
            return false;
        }

        public View getFromView(){
            if(fromView instanceof View){
                return (View) fromView;
            }else if(fromView instanceof MagicMoveCell){
                return ((MagicMoveCell) fromView).getView();
            }
            return null;
        }

        public View getToView(){
            if(toView instanceof View){
                return (View) toView;
            }else if(toView instanceof MagicMoveCell){
                return ((MagicMoveCell) toView).getView();
            }
            return null;
        }

        public Point getFromSourceLocation(){
            return new Point(0,0);
        }

        /**
         * Offsets are relative to each element's own position: with the outgoing element at screen
         * (100,200) and the incoming one at (300,400), this gives (200,200) and
         * getToSourceLocation gives (-200,-200).
         */
        public Point getFromTargetLocation(){
            return convertLocation(getToView(), getFromView());
        }

        public Point getToSourceLocation(){
            return convertLocation(getFromView(), getToView());
        }

        public Point getToTargetLocation(){
            return new Point(0,0);
        }

        /**
         * With the outgoing element 50 px wide and the incoming one 100 px wide, this gives 2 and
         * getToScaleX gives 0.5.
         */
        public float getFromScaleX(){
            return 1.0f*getToView().getWidth()/getFromView().getWidth();
        }

        public float getFromScaleY(){
            return 1.0f*getToView().getHeight()/getFromView().getHeight();
        }

        public float getToScaleX(){
            return 1.0f*getFromView().getWidth()/getToView().getWidth();
        }

        public float getToScaleY(){
            return 1.0f*getFromView().getHeight()/getToView().getHeight();
        }

        /**
         * Returns the first view's screen position minus the second's; the shared array is copied
         * out before the second reading overwrites it.
         */
        private static Point convertLocation(View fromView, View toView){
            int[] tmpIntArray = new int[2];

            fromView.getLocationOnScreen(tmpIntArray);


            int fromX = tmpIntArray[0];
            int fromY = tmpIntArray[1];
            toView.getLocationOnScreen(tmpIntArray);

            int toX = tmpIntArray[0];
            int toY = tmpIntArray[1];
            int relX = fromX - toX;
            int relY = fromY - toY;
            return new Point(relX,relY);
        }
    }


    /**
     * The three parts play in one set that shares its duration and interpolator; the
     * ScaleAnimation has no pivot, so it scales about the view's top-left corner.
     */
    private void startTranlateAndScaleAnimation(View view,Point fromTopLeft, Point toTopLeft, float rotate3DFromDegree,boolean needRotate3DByX,boolean needRotate3DByY,float xFrom, float xTo, float yFrom, float yTo, long duration){
        animatedViewList.add(view);
        AnimationSet set = new AnimationSet(true);
        set.setDuration(duration);
        set.setInterpolator(getInterpolator());
        Animation animation;
        animation = new ScaleAnimation(xFrom, xTo,yFrom,yTo);
        animation.setDuration(duration);
        set.addAnimation(animation);

        // Rotates about the view's centre with no depth shift; with both axis flags false the view
        // is not rotated.
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(needRotate3DByX, needRotate3DByY,rotate3DFromDegree,rotate3DFromDegree+180,view.getWidth()/2,view.getHeight()/2,0,false);
        set.addAnimation(rotate3dAnimation);

        animation = new TranslateAnimation(fromTopLeft.x, toTopLeft.x, fromTopLeft.y, toTopLeft.y);
        animation.setDuration(duration);
        set.addAnimation(animation);


        view.startAnimation(set);

    }


    /**
     * Flips a view with a camera rotation around X and/or Y, interpolating the angle linearly, for
     * example -180 to 0 gives -90 at half time.
     */
    public class Rotate3dAnimation extends Animation {
        private final boolean mAxisX;
        private final boolean mAxisY;
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private final float mDepthZ;
        private final boolean mReverse;
        private Camera mCamera;

        public Rotate3dAnimation(boolean axisX,boolean axisY, float fromDegrees, float toDegrees,
                                 float centerX, float centerY, float depthZ, boolean reverse) {
            mAxisX = axisX;
            mAxisY = axisY;
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
            mDepthZ = depthZ;
            mReverse = reverse;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The camera is created here, so applyTransformation relies on initialize running
            // first.
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            final float degrees = fromDegrees + (mToDegrees - mFromDegrees)
                    * interpolatedTime;

            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;

            final Matrix matrix = t.getMatrix();

            camera.save();
            // With reverse, the Z offset grows from 0 to depthZ; otherwise it shrinks from depthZ
            // to 0.
            if (mReverse) {
                camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
            }
            if(mAxisX){
                camera.rotateX(degrees);
            }
            if(mAxisY){
                camera.rotateY(degrees);
            }
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the centre to the origin before the camera transform and back after it makes
            // the flip pivot on (centerX, centerY).
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    private static class Rect {
        public int x;
        public int y;
        public int width;
        public int height;
    }

}
