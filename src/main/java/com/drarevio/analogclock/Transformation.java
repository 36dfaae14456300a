/*
 * A node in a tree of 2D transforms that draws bitmaps onto a Canvas. Each node combines its
 * parent's world matrix with its own pre-rotation offset, rotation, scale and translation. It
 * caches the result until a setter or a parent change marks it stale. draw walks the tree depth
 * first, passing children the world matrix and a flag saying whether it changed. It adjusts the
 * shared Paint's alpha and colour filter for the subtree and restores them afterwards.
 */
package com.drarevio.analogclock;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;

public class Transformation {
    /**
     * Scratch matrix shared by every instance; it holds nothing between updateWorldMat calls.
     */
    protected static Matrix mTmpMatrix = new Matrix();
    private float mRotation = 0.0f;
    private float mScale[] = {1.0f, 1.0f};
    private float mTranslate[] = {0.0f, 0.0f};
    private float mTranslatePreRot[] = {0.0f, 0.0f};
    private Matrix mWorldMat = new Matrix();
    protected boolean mWorldMatDirty = true;
    protected Transformation mParent = null;
    private ArrayList<Transformation> mTransformationsEnabled = new ArrayList<Transformation>();
    private ArrayList<Transformation> mTransformationsDisabled = new ArrayList<Transformation>();
    private ArrayList<Image> mImages = new ArrayList<Image>();
    private boolean mEnabled = true;
    /**
     * -1 means no override; otherwise this value replaces the paint alpha before mPaintAlphaMul is
     * applied.
     */
    public int mPaintAlphaOverwrite = -1;
    public float mPaintAlphaMul = 1.0f;
    private LightingColorFilter mFilter = null;


    public Transformation() {
        mWorldMatDirty = true;
    }

    public void setParent(Transformation parent) {
        mParent = parent;
    }

    public void draw(Canvas canvas, Paint paint, Matrix parentWorldMat, boolean parentWorldMatChanged) {

        if (!mEnabled) return;

        // Computed before getWorldMat, which clears the dirty flag. Read afterwards, it would hide
        // this node's change from its children, and they would keep stale matrices.
        boolean worldMatChanged = isWorldMatDirty() || parentWorldMatChanged;

        Matrix worldMat = getWorldMat(parentWorldMat, parentWorldMatChanged);
        int alpha = 255;
        ColorFilter filter = paint.getColorFilter();
        if(mFilter!= null){
            paint.setColorFilter(mFilter);
        }
        // Children draw with the adjusted alpha, so multipliers compound down the tree. With paint
        // alpha 255 and a mul of 0.5 this node draws at 127, and a child with a mul of 0.5 then
        // draws at 63.
        if (mPaintAlphaOverwrite != -1 || mPaintAlphaMul != 1.0f) {
            alpha = paint.getAlpha();
            paint.setAlpha((int) ((mPaintAlphaOverwrite != -1 ? mPaintAlphaOverwrite : alpha) * mPaintAlphaMul));
        }

        for (int i = 0; i < mTransformationsEnabled.size(); i++) {
            mTransformationsEnabled.get(i).draw(canvas, paint, worldMat, worldMatChanged);
        }

        // Images are drawn after the child nodes, so they appear on top of them.
        for (int i = 0; i < mImages.size(); i++) {
            if (mImages.get(i).mEnabled) {
                canvas.drawBitmap(mImages.get(i).mBitmap, worldMat, paint);
            }
        }

        // Restores the caller's alpha and filter so that sibling nodes start from the same paint
        // state.
        if (mPaintAlphaOverwrite != -1 || mPaintAlphaMul != 1.0f) {
            paint.setAlpha(alpha);
        }
        if(mFilter!= null){
            paint.setColorFilter(filter);
        }
    }

    public void setTranslationPreRot(float x, float y) {
        mTranslatePreRot[0] = x;
        mTranslatePreRot[1] = y;
        mWorldMatDirty = true;
    }

    public void setTranslation(float x, float y) {
        mTranslate[0] = x;
        mTranslate[1] = y;
        mWorldMatDirty = true;
    }

    /**
     * Returns the live array. Writing into it does not set mWorldMatDirty, so such a change shows
     * only after something else forces a recompute.
     */
    public float[] getTranslation() {
        return mTranslate;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
        mWorldMatDirty = true;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setScale(float sx, float sy) {
        mScale[0] = sx;
        mScale[1] = sy;
        mWorldMatDirty = true;
    }

    /**
     * Same as getTranslation: edits through the returned array leave the cached matrix stale.
     */
    public float[] getScale() {
        return mScale;
    }

    public boolean isWorldMatDirty() {
        return mWorldMatDirty;
    }

    /**
     * The calls build local = T(translate)·S·R·T(preRot), and preConcat gives world =
     * parent·local. A point is shifted by the pre-rotation offset, rotated about the origin,
     * scaled and translated, then mapped by the parent. With pre-rotation (0,-50), rotation 90,
     * scale 1 and translation (100,100), the point (0,0) goes to (0,-50), then (50,0), then
     * (150,100).
     */
    private void updateWorldMat(Matrix parentWorldMat) {
        mWorldMat.set(parentWorldMat);
        mTmpMatrix.reset();
        mTmpMatrix.setTranslate(mTranslatePreRot[0], mTranslatePreRot[1]);
        mTmpMatrix.postRotate(mRotation);
        mTmpMatrix.postScale(mScale[0], mScale[1]);
        mTmpMatrix.postTranslate(mTranslate[0], mTranslate[1]);
        mWorldMat.preConcat(mTmpMatrix);
        mWorldMatDirty = false;
    }

    public Matrix getWorldMat(Matrix parentWorldMat, boolean parentWorldMatChanged) {
        if (mWorldMatDirty || parentWorldMatChanged) {
            updateWorldMat(parentWorldMat);
        }
        return mWorldMat;
    }

    public void addImage(Image image) {
        mImages.add(image);
    }

    public void removeImage(Image image) {
        mImages.remove(image);
    }

    public void removeImages() {
        mImages.clear();
    }

    /**
     * The child goes into a list chosen by its state when it is added. The base childEnabled does
     * nothing, so a child added while disabled stays out of the drawn list even after it is
     * enabled, unless a subclass overrides childEnabled.
     */
    public void addTransformation(Transformation transformation) {
        transformation.setParent(this);
        if (transformation.isEnabled()) {
            mTransformationsEnabled.add(transformation);
        } else {
            mTransformationsDisabled.add(transformation);
        }
    }

    public void removeTransformation(Transformation transformation) {
        transformation.setParent(null);
        // A child sits in only one list, so the disabled list is searched only when the child was
        // not in the enabled one.
        if (!mTransformationsEnabled.remove(transformation)) {
            mTransformationsDisabled.remove(transformation);
        }
    }

    /**
     * Enabling forces a recompute because a disabled node returns from draw before getWorldMat.
     * Its cached matrix may therefore lag behind parent changes made meanwhile. The parent is told
     * before mEnabled changes, so a childEnabled override still sees the old state through
     * isEnabled.
     */
    public void setEnabled(boolean en) {
        if (en) {
            mWorldMatDirty = true;
        }
        if (mParent != null) {
            mParent.childEnabled(this, en);
        }
        mEnabled = en;
    }

    public void childEnabled(Transformation transformation, boolean en) {
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Multiplying by all ones keeps every colour channel and the add term raises it, so the
     * subtree is brightened toward the given RGB. A null argument adds 0 but still installs a
     * filter.
     */
    public void setPaintColorAdd(Integer paintColorAdd){
        mFilter = new LightingColorFilter(0xffffffff, paintColorAdd!=null ? paintColorAdd : 0);
    }
}
