/*
 * Keeps a list of image and text watermarks and draws them over the view. One finger can drag an
 * image watermark, or resize it by dragging from just past its bottom-right corner. In onTouch,
 * ACTION_DOWN picks the first watermark whose hit box contains the point and chooses a transform
 * type. ACTION_MOVE applies the offset from the down point to that watermark and redraws.
 * ACTION_UP or ACTION_CANCEL commits the result into the watermark's c_ fields, so the next
 * gesture starts from there. Each WaterMark keeps its untouched bitmap and rebuilds the drawn one
 * through its matrix, and it reads the view's shared transformType to decide how.
 */
package com.fenbelio.cate.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvirix.frwe.utils.L;
import com.fenbelio.cate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WaterMarkView extends View implements View.OnTouchListener{

    /**
     * Watermarks in drawing order. Hit tests walk it from index 0, so where watermarks overlap,
     * the earliest added one is picked even though the last drawn appears on top.
     */
    private List<WaterMark> wmlist;
    private Paint mPaint;
    private Context c;
    /**
     * Side, in px, of the square hit box just past an image watermark's bottom-right corner that
     * starts a resize.
     */
    private final int ICON_SIZE=50;
    /**
     * Shared decode options for the rotate and scale icon bitmaps; an inSampleSize of 2 decodes
     * them at half width and half height.
     */
    private BitmapFactory.Options options;
    /**
     * Index into wmlist of the watermark being dragged, or -1 when no gesture is active. It is set
     * on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private int currentWm=-1;
    /**
     * Touch point of the last ACTION_DOWN. ACTION_MOVE measures from here, so dx and dy are totals
     * for the whole gesture, not per-event steps.
     */
    private float down_x=0f;
    private float down_y=0f;
    /**
     * Kind of gesture in progress, chosen on ACTION_DOWN. ACTION_UP does not clear it, and
     * WaterMark.update reads it, so update calls outside a gesture follow the last gesture's type.
     */
    private TransformType transformType;

    private enum TransformType {
        TRANSLATE,SCALE,ROTATE
    }

    public WaterMarkView(Context context) {
        super(context);

        init(context, null, 0);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    /**
     * All three constructors end here, so the list, paint and decode options exist before any
     * watermark is added. The view registers itself as its own touch listener.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        c=context;
        wmlist = new ArrayList<>();
        mPaint = new Paint();
        options=new BitmapFactory.Options();
        options.inSampleSize=2;
        setOnTouchListener(this);

    }

    public void addImage(Bitmap wm_img,int x,int y){
        WaterMark wm=new WaterMark(wm_img,x,y);
        addWaterMark(wm);
    }
    public void addImage(Bitmap wm_img){
        WaterMark wm=new WaterMark(wm_img,0,0);
        addWaterMark(wm);
    }

    /**
     * Text is drawn with x, y as its baseline origin, so at 0, 0 the glyphs sit mostly above the
     * view's top edge.
     */
    public void addText(String wm_t){
        WaterMark wm=new WaterMark(wm_t,0,0);
        addWaterMark(wm);
    }

    public void addText(String wm_t,int x,int y){
        WaterMark wm=new WaterMark(wm_t,x,y);
        addWaterMark(wm);
    }

    /**
     * Adding does not call invalidate, so a new watermark shows on the next draw.
     */
    public void addWaterMark(WaterMark wm){
        wmlist.add(wm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (WaterMark wm:wmlist){
            // Icons are placed from the watermark's current frame. The rotate icon starts 25 px
            // left of the horizontal middle, 100 px above the top. The scale icon's top-left sits
            // 25 px inside the bottom-right corner.
            if(wm.getType()==WaterMark.IMAGE){
                canvas.drawBitmap(wm.getWm_img(), wm.getX(), wm.getY(), mPaint);
                canvas.drawBitmap(wm.getWm_rotate(),wm.getX()+wm.getWidth()/2-25,wm.getY()-100,mPaint);
                canvas.drawBitmap(wm.getWm_scale(),wm.getX()+wm.getWidth()-25,wm.getY()+wm.getHeight()-25,mPaint);
            }else if(wm.getType()==WaterMark.TEXT){
                mPaint.setColor(Color.BLACK);
                canvas.drawText(wm.wm_text,wm.getX(),wm.getY(),mPaint);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                down_x=event.getX();
                down_y=event.getY();
                // Hit testing runs only when no watermark is held. The first index whose box
                // contains the point wins, and the loop breaks.
                if(currentWm==-1){
                    for (int i=0;i<wmlist.size();i++){
                        WaterMark wm=wmlist.get(i);
                        // The body box uses strict comparisons, so a touch exactly on an edge
                        // misses. Example: x=10 and width=100 accept down_x only strictly between
                        // 10 and 110.
                        if(down_x>wm.getX()
                                &&down_x<wm.getX()+wm.getWidth()
                                &&down_y>wm.getY()
                                &&down_y<wm.getY()+wm.getHeight()){
                            currentWm=i;
                            transformType=TransformType.TRANSLATE;
                            break;
                        }else if(
                                    down_x>wm.getX()+wm.getWidth()/2-25
                                        &&down_x<wm.getX()+wm.getWidth()/2+25
                                        &&down_y>wm.getY()+wm.getHeight()/2-25
                                        &&down_y<wm.getY()+wm.getHeight()/2+25){
                            // The rotate box is a 50 px square centred on the watermark's middle.
                            // It is tested only after the body box of the same index fails.
                            currentWm=i;
                            transformType=TransformType.ROTATE;
                            break;
                        }else if(   down_x>wm.getX()+wm.getWidth()
                                    &&down_x<wm.getX()+wm.getWidth()+ICON_SIZE
                                    &&down_y>wm.getY()+wm.getHeight()
                                    &&down_y<wm.getY()+wm.getHeight()+ICON_SIZE){
                            // The resize box starts at the bottom-right corner and extends
                            // ICON_SIZE px right and down. With x=10, width=100, y=20, height=80
                            // it spans 110 to 160 across and 100 to 150 down.
                            currentWm=i;
                            transformType=TransformType.SCALE;
                            break;
                        }else{
                            // A miss on one index clears the selection and the loop goes on. After
                            // a full miss, currentWm stays -1 and transformType is null.
                            currentWm=-1;
                            transformType=null;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(currentWm!=-1){
                    // Offsets are measured from the down point, not from the previous move event.
                    float dx=event.getX()-down_x;
                    float dy=event.getY()-down_y;
                    if(transformType==TransformType.TRANSLATE){
                        wmlist.get(currentWm).setDx(dx);
                        wmlist.get(currentWm).setDy(dy);
                        // The new position is the committed position plus the total offset, so
                        // repeated move events don't accumulate drift.
                        wmlist.get(currentWm).setX((int)(wmlist.get(currentWm).getC_x()+dx));
                        wmlist.get(currentWm).setY((int)(wmlist.get(currentWm).getC_y()+dy));
                        // Rebuilds the image from the original through the matrix. Until the first
                        // gesture ends, the matrix holds the constructor's translate; after that
                        // it holds only the current scale.
                        wmlist.get(currentWm).update();
                        invalidate();
                    }else if(transformType==TransformType.SCALE){
                        wmlist.get(currentWm).setDx(dx);
                        wmlist.get(currentWm).setDy(dy);
                        // update returns false when the drag keeps pushing past a scale limit, and
                        // then the redraw is skipped.
                        if(wmlist.get(currentWm).update()){
                            invalidate();
                        }
                    }else if(transformType==TransformType.ROTATE){

                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(currentWm!=-1){
                    if(transformType==TransformType.TRANSLATE){
                        // Commits the dragged position so the next gesture's offsets start from
                        // it.
                        wmlist.get(currentWm).setC_x(wmlist.get(currentWm).getX());
                        wmlist.get(currentWm).setC_y(wmlist.get(currentWm).getY());
                        wmlist.get(currentWm).reset();
                    }else if(transformType==TransformType.SCALE){
                        // Commits the scaled size. update computes the next factor from c_height,
                        // so a second resize continues from this height.
                        wmlist.get(currentWm).setC_height(wmlist.get(currentWm).getHeight());
                        wmlist.get(currentWm).setC_width(wmlist.get(currentWm).getWidth());
                        // Flags record which limit the factor reached. A factor strictly between
                        // 0.5 and 2.0 leaves both flags unchanged.
                        if (wmlist.get(currentWm).getScale()>=2.0f){
                            wmlist.get(currentWm).setIs_max_scale(true);
                            wmlist.get(currentWm).setIs_min_scale(false);
                        }else if(wmlist.get(currentWm).getScale()<=0.5f) {
                            wmlist.get(currentWm).setIs_min_scale(true);
                            wmlist.get(currentWm).setIs_max_scale(false);
                        }
                        wmlist.get(currentWm).reset();
                    }else if(transformType==TransformType.ROTATE){

                    }
                    // Clearing the index lets the next ACTION_DOWN hit test again; transformType
                    // is left as it is.
                    currentWm=-1;
                }
                break;
            default:
                break;
        }
        // Returning true consumes the event, so the view keeps receiving the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }

    /**
     * Inner, non-static class: it uses the view's options, resources and transformType, so each
     * instance belongs to one view. Fields prefixed c_ hold values committed at the end of the
     * last gesture, while x, y, width, height and scale track the live state.
     */
    public  class WaterMark implements Serializable {
        private  int x;
        private  int y;
        private int c_x;
        private int c_y;
        private int width;
        private int height;
        private int c_width;
        private int c_height;
        private float rotate;
        private float c_rotate;
        private float scale;
        private float c_scale;
        /**
         * Transform applied to c_wm_img to produce wm_img.
         */
        private Matrix matrix;
        private Matrix matrix_temp;
        public final static int TEXT=0;
        public final static int IMAGE=1;
        private int type;
        private String wm_text;
        private Bitmap wm_img;
        /**
         * Untouched source bitmap. Every rebuild starts from it, so repeated resizes don't
         * compound resampling loss.
         */
        private Bitmap c_wm_img;
        private Bitmap wm_rotate;
        private Bitmap wm_scale;
        /**
         * Total drag offsets that the view sets during a gesture; update reads dy when resizing.
         */
        private float dx;
        private float dy;
        private boolean is_min_scale;
        private boolean is_max_scale;

        /**
         * Shared setup for both public constructors, which set type, width and height afterwards.
         * Each instance decodes its own copies of the rotate and scale icons with the view's
         * options.
         */
        private WaterMark(Bitmap image, String text,int x,int y){
            wm_img=image;
            wm_text=text;
            c_wm_img=wm_img;
            // The shared options must decode pixels, not just bounds, because a bounds-only decode
            // returns null instead of a bitmap.
            options.inJustDecodeBounds=false;
            wm_rotate=BitmapFactory.decodeResource(getResources(), R.drawable.rotate,options);
            wm_scale=BitmapFactory.decodeResource(getResources(), R.drawable.scale,options);
            this.x=x;
            this.y=y;
            dx=0f;
            dy=0f;
            scale=1f;
            rotate=0f;
            is_max_scale=false;
            is_min_scale =false;

            c_x=x;
            c_y=y;
            c_rotate=rotate;
            c_scale=scale;

            matrix=new Matrix();
            matrix_temp=new Matrix();
            // The starting matrix carries the initial position; reset() replaces it with a pure
            // scale at the end of the first gesture.
            matrix.postTranslate(x, y);
        }

        public WaterMark(Bitmap image,int x,int y) {
            this(image,null,x,y);
            type=IMAGE;
            // The frame size starts as the bitmap's own size and is committed into c_width and
            // c_height too.
            width=image.getWidth();
            height=image.getHeight();
            c_width=width;
            c_height=height;
        }


        public WaterMark(String text,int x,int y){
            this(null,text,x,y);
            type=TEXT;
            Paint p_font=new Paint();
            Rect bounds=new Rect();
            // Only the first character is measured, with a default Paint, so text needs at least
            // one character; for an empty string the range 0 to 1 is out of bounds.
            p_font.getTextBounds(text,0,1,bounds);
            width= bounds.width();
            height= bounds.height();
            c_width=width;
            c_height=height;
        }

        /**
         * Rebuilds wm_img from the untouched original c_wm_img using matrix. The branch taken
         * depends on the view's current transformType. setScale, setRotate and setMatrix call this
         * too. A text watermark has no image to rebuild.
         */
        public boolean update() {
            if(type==TEXT){
                return true;
            }
            if(transformType==TransformType.ROTATE){

            }else if(transformType==TransformType.SCALE){
                // At a limit, a drag that keeps going the same way (down at 2.0, up at 0.5) is
                // refused before any work. dy is the gesture total, so the refusal holds until the
                // finger crosses back over the down point.
                if ((dy>0&&scale>=2.0f)||(dy<0&&scale<=0.5)){
                    return false;
                }
                // Vertical drag sets the factor of the original image: committed height plus dy,
                // over the image's own height. It is clamped to [0.5, 2.0]. Example: a 100 px
                // image, c_height=120, dy=30 gives 1.5. dy=130 gives 2.5, which is clamped to 2.0.
                scale=(c_height+dy)/c_wm_img.getHeight();
                scale=scale<=0.5f?0.5f:scale;
                scale=scale>=2.0f?2.0f:scale;
                L.i(""+scale);
                matrix.setScale(scale,scale);
                // Width and height are the original image's scaled by the clamped factor, so the
                // frame matches the drawn bitmap.
                height=Math.round(c_wm_img.getHeight()*scale);
                width=Math.round(c_wm_img.getWidth()*scale);
                // createBitmap with the scale matrix yields a new bitmap of the scaled size, with
                // filtering on.
                wm_img=Bitmap.createBitmap(c_wm_img, 0, 0, c_wm_img.getWidth(), c_wm_img.getHeight(), matrix, true);
            }else if(transformType==TransformType.TRANSLATE){
                // The image is still rebuilt from the original with the current matrix, which
                // keeps the scale reached by earlier resizes.
                wm_img=Bitmap.createBitmap(c_wm_img, 0, 0, c_wm_img.getWidth(), c_wm_img.getHeight(), matrix, true);
            }
            return true;
        }

        /**
         * Drops any translation and restores a pure scale by the current factor, so the next
         * rebuild of wm_img keeps the size reached.
         */
        public void reset() {
            L.i(""+scale);
            matrix.reset();
            matrix.postScale(scale, scale);
        }

        public boolean isIs_min_scale() {
            return is_min_scale;
        }

        public void setIs_min_scale(boolean is_min_scale) {
            this.is_min_scale = is_min_scale;
        }

        public boolean isIs_max_scale() {
            return is_max_scale;
        }

        public void setIs_max_scale(boolean is_max_scale) {
            this.is_max_scale = is_max_scale;
        }

        public int getC_height() {
            return c_height;
        }

        public void setC_height(int c_height) {
            this.c_height = c_height;
        }

        public int getC_width() {
            return c_width;
        }

        public void setC_width(int c_width) {
            this.c_width = c_width;
        }

        public Bitmap getWm_rotate() {
            return wm_rotate;
        }

        public void setWm_rotate(Bitmap wm_rotate) {
            this.wm_rotate = wm_rotate;
        }

        public Bitmap getWm_scale() {
            return wm_scale;
        }

        public void setWm_scale(Bitmap wm_scale) {
            this.wm_scale = wm_scale;
        }

        public float getDy() {
            return dy;
        }

        public void setDy(float dy) {
            this.dy = dy;
        }

        public float getDx() {
            return dx;
        }

        public void setDx(float dx) {
            this.dx = dx;
        }

        public float getC_rotate() {
            return c_rotate;
        }

        public void setC_rotate(float c_rotate) {
            this.c_rotate = c_rotate;
        }

        public float getC_scale() {
            return c_scale;
        }

        public void setC_scale(float c_scale) {
            this.c_scale = c_scale;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
            update();
        }

        public float getRotate() {
            return rotate;
        }

        public void setRotate(float rotate) {
            this.rotate = rotate;
            update();
        }

        public Matrix getMatrix() {
            return matrix;
        }

        /**
         * Replaces the matrix by reference, then rebuilds wm_img through it.
         */
        public void setMatrix(Matrix matrix) {
            this.matrix = matrix;
            update();
        }

        public int getC_x() {
            return c_x;
        }

        public void setC_x(int c_x) {
            this.c_x = c_x;
        }

        public int getC_y() {
            return c_y;
        }

        public void setC_y(int c_y) {
            this.c_y = c_y;
        }

        public int getType() {
            return type;
        }

        public String getWm_text() {
            return wm_text;
        }

        public void setWm_text(String text) {
            wm_text=text;
        }

        public Bitmap getWm_img() {
            return wm_img;
        }

        public void setWm_img(Bitmap b) {
            wm_img=b;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }


}
