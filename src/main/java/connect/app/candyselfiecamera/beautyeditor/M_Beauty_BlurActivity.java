/*
 * Lets the user brush blur onto an image whose path comes from the launching intent, then saves
 * the result as a PNG and returns its URI to the caller. Two image views are stacked. The bottom
 * one shows either a stack-blurred copy or the sharp original. The top one shows a working bitmap
 * that starts as a copy of the original, and strokes on it clear pixels so the bottom layer shows
 * through. Before each mode switch, drawMode flattens both layers into the working bitmap, so
 * earlier strokes are kept. On Done, createFinalImage composites the layers, saveBitmap writes the
 * file and SendURL sets the result.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautylib.M_AppUtils;
import connect.app.candyselfiecamera.modelclass.M_Beauty_ImageViewTouch;
import connect.app.candyselfiecamera.modelclass.M_Beauty_ImageViewTouchAndDraw;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class M_Beauty_BlurActivity extends Activity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    public String imagePath;
    private LinearLayout blurDone;

    /**
     * Bottom layer view; it shows the blurred copy or the sharp original, depending on the mode
     * passed to drawMode.
     */
    private M_Beauty_ImageViewTouch blurImg;
    /**
     * Top layer view; it shows the working bitmap and receives the drawing touches.
     */
    private M_Beauty_ImageViewTouch blurImg1;
    public SeekBar blrSeekBar;
    /**
     * Draws strokes into the working bitmap. It is recreated each time combinedTopImage replaces
     * that bitmap, so a reference kept elsewhere would point at a recycled bitmap.
     */
    private Canvas pcanvas;

    private ImageView imgBlurApply;
    private ImageView imgBlurErase;

    private int BLUR_RESULT_CODE = 400;
    private Bitmap blurredImage = null;
    private int blrValue = 0;
    /**
     * Starts at mode 1, so the first drawMode call from initFunction puts the blurred copy under
     * the top layer.
     */
    private int currentMode = 1;
    /**
     * Set only by initFunction and cleared by the next drawMode call, which then takes its
     * first-launch branch.
     */
    private boolean isFirstTimeLaunch = false;
    private float lastTouchX;
    private float lastTouchY;
    private Paint mPaint;
    private Path tmpPath;
    private Bitmap topImage = null;
    /**
     * Working top-layer bitmap, sized like the decoded image; strokes punch transparent holes in
     * it. After Done it holds the saved composite instead.
     */
    public Bitmap bitmap;
    /**
     * These hold the decoded image's pixel size, taken in onCreate. Every layer bitmap is
     * allocated at this size, so all of them line up when drawn at 0,0.
     */
    private int imageViewHeight = 0;
    private int imageViewWidth = 0;
    private Canvas myCombineCanvas = null;
    private Bitmap myCombinedBitmap = null;
    /**
     * Set by either mode button and by any touch on the top view. Done saves only when it is true,
     * and SendURL picks the result code from it.
     */
    public Boolean BtnClick = Boolean.FALSE;
    public boolean isZoomRequired = false;

    public M_Beauty_BlurActivity() {
        super();
        this.bitmap = null;
    }

    /**
     * Copies the nine entries in Android's row-major layout. onTouch reads entries 0 and 4 as
     * scale and entries 2 and 5 as translation.
     */
    public static float[] getMatrixValues(final Matrix matrix) {
        final float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    private void init() {
        this.imgBlurApply = this.findViewById(R.id.img_blurApply);
        this.imgBlurErase = this.findViewById(R.id.img_blurErase);
    }

    /**
     * Moves under one pixel on both axes are ignored without updating the last point, so tiny
     * moves add up until they cross the threshold. Each accepted move draws a quadratic segment
     * ending at the midpoint, with the previous touch as control point. Example: last point
     * (10,10), touch at (20,14): the curve ends at (15,12), and the next segment starts there.
     */
    private void touch_move(final float x, final float y) {
        final float dx = Math.abs(x - lastTouchX);
        final float dy = Math.abs(y - lastTouchY);
        if (dx >= 1f || dy >= 1f) {
            tmpPath.quadTo(lastTouchX, lastTouchY, (x + lastTouchX) / 2f, (y + lastTouchY) / 2f);
            pcanvas.drawPath(tmpPath, mPaint);
            // Resetting after each draw keeps the path to one short segment, so each draw call
            // covers only the newest part of the stroke.
            tmpPath.reset();
            tmpPath.moveTo((lastTouchX + x) / 2f, (lastTouchY + y) / 2f);
            lastTouchX = x;
            lastTouchY = y;
        }
    }

    /**
     * Starts a stroke without drawing anything; the first segment appears on the first move of at
     * least one pixel. The stroke width is set back to 55 on every stroke.
     */
    private void touch_start(final float x, final float y) {
        tmpPath.reset();
        tmpPath.moveTo(x, y);
        lastTouchX = x;
        lastTouchY = y;
        mPaint.setStrokeWidth(55f);
    }

    /**
     * Drops the path to end the stroke; segments already drawn stay in the working bitmap.
     */
    private void touch_up() {
        tmpPath.reset();
    }

    public void SendURL(final String imagePath) {
        final File file = new File(imagePath);
        if (file.exists()) {
            final Uri uri = Uri.fromFile(file);
            final Intent intent = new Intent();
            intent.setData(uri);
            int resultCode;
            // 400 marks an edited result; otherwise RESULT_CANCELED is returned. Nothing is
            // returned and the activity stays open when the file does not exist.
            if (BtnClick) {
                resultCode = BLUR_RESULT_CODE;
            } else {
                resultCode = RESULT_CANCELED;
            }
            this.setResult(resultCode, intent);
            this.BtnClick = false;
            this.finish();
        }
    }

    public void activeBlurApply() {
        this.imgBlurApply.setImageResource(R.drawable.m_blurpress);
        this.imgBlurErase.setImageResource(R.drawable.m_eraseun);
    }

    public void activeBlurErase() {
        this.imgBlurApply.setImageResource(R.drawable.m_blurun);
        this.imgBlurErase.setImageResource(R.drawable.m_erasepress);
    }

    public void activeBlurZoom() {
    }

    /**
     * bitmap is drawn first as the bottom and bitmap2 over it. The result then replaces the
     * working bitmap, and a new drawing canvas is made for it. Because holes in the top layer let
     * the bottom through, the flattened image keeps every stroke made so far as blurred or sharp
     * pixels.
     */
    public void combinedTopImage(final Bitmap bitmap, final Bitmap bitmap2) {
        if (this.myCombinedBitmap != null) {
            this.myCombinedBitmap.recycle();
            this.myCombinedBitmap = null;
        }
        this.myCombinedBitmap = Bitmap.createBitmap(this.imageViewWidth, this.imageViewHeight, Bitmap.Config.ARGB_8888);
        (this.myCombineCanvas = new Canvas()).setBitmap(this.myCombinedBitmap);
        this.myCombineCanvas.drawBitmap(bitmap, 0f, 0f, null);
        this.myCombineCanvas.drawBitmap(bitmap2, 0f, 0f, null);
        // This recycle comes after both sources are drawn into the combined bitmap. drawMode
        // passes the top view's bitmap as bitmap2, which is normally this same working bitmap.
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
            this.bitmap = Bitmap.createBitmap(this.imageViewWidth, this.imageViewHeight, Bitmap.Config.ARGB_8888);
        }
        (this.pcanvas = new Canvas()).setBitmap(this.bitmap);
        // Copies the flattened image into the fresh working bitmap, so later strokes edit the
        // combined result rather than the old top layer.
        this.pcanvas.drawBitmap(this.myCombinedBitmap, 0f, 0f, null);
    }

    /**
     * Builds the saved image at the decoded image's size. The bottom view's current bitmap is
     * drawn first and the working bitmap over it, so each cleared region of the top layer shows
     * the blurred or sharp pixels below.
     */
    public Bitmap createFinalImage() {
        final Bitmap bitmap = Bitmap.createBitmap(this.topImage.getWidth(), this.topImage.getHeight(), Bitmap.Config.ARGB_8888);
        final Bitmap bitmap2 = ((BitmapDrawable) this.blurImg.getDrawable()).getBitmap();
        final Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        canvas.drawBitmap(bitmap2, 0f, 0f, null);
        canvas.drawBitmap(this.bitmap, 0f, 0f, null);
        return bitmap;
    }

    /**
     * currentMode != 0 flattens the current layers first. mode selects the bottom layer: 1 puts
     * the blurred image under the top layer, so strokes reveal blur; 2 puts the sharp original
     * under it, so strokes erase blur.
     */
    public void drawMode(final int currentMode, final int mode) {
        // The first call comes from initFunction. It uses the reset variant of the image setter
        // and skips flattening; onCreate has already attached the touch listener.
        if (this.isFirstTimeLaunch) {
            this.isFirstTimeLaunch = false;
            switch (mode) {
                case 1:
                    this.blurImg.setImageBitmapReset(this.blurredImage, true, null);
                    this.blurImg1.setImageBitmapReset(this.bitmap, true, null);
                    break;
                case 2:
                    this.blurImg.setImageBitmapReset(this.topImage, true, null);
                    this.blurImg1.setImageBitmapReset(this.bitmap, true, null);
                    break;
            }
        } else {
            // Flattening before the bottom layer is swapped keeps past strokes. For example,
            // strokes made in blur mode become baked-in blur, so switching to erase mode with the
            // original underneath does not undo them.
            if (currentMode != 0) {
                this.combinedTopImage(((BitmapDrawable) this.blurImg.getDrawable()).getBitmap(), ((BitmapDrawable) this.blurImg1.getDrawable()).getBitmap());
            }
            switch (mode) {
                case 1:
                    this.blurImg.setImageBitmap(this.blurredImage);
                    this.blurImg1.setImageBitmap(this.bitmap);
                    this.blurImg1.setOnTouchListener(this);
                    break;
                case 2:
                    this.blurImg.setImageBitmap(this.topImage);
                    this.blurImg1.setImageBitmap(this.bitmap);
                    this.blurImg1.setOnTouchListener(this);
                    break;
            }
        }
    }

    // Stack blur of the RGB channels (horizontal pass, then vertical pass); alpha is kept.
    public Bitmap fastblur(final Bitmap bitmap, final int radius) {
        // The input is copied mutable, so the caller's pixels stay untouched and setPixels can
        // write back. A radius below 1 returns null, which is why onStopTrackingTouch raises 0 to
        // 1.
        final Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        final int width = copy.getWidth();
        final int height = copy.getHeight();
        final int pixelCount = width * height;
        final int[] pixels = new int[pixelCount];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        final int maxX = width - 1;
        final int maxY = height - 1;
        // Stack size: the window covers radius pixels on each side plus the centre, for example
        // 141 entries at radius 70.
        final int divisor = radius + radius + 1;
        final int[] reds = new int[pixelCount];
        final int[] greens = new int[pixelCount];
        final int[] blues = new int[pixelCount];
        final int[] edgeOffsets = new int[Math.max(width, height)];
        // halfDivisor equals radius + 1, the centre pixel's weight. Weights fall by one per step
        // outward, so their total is (radius + 1) squared. At radius 1 the weights are 1, 2, 1 and
        // sum to 4.
        final int halfDivisor = divisor + 1 >> 1;
        final int weightSum = halfDivisor * halfDivisor;
        // Each weighted channel sum lies between 0 and 255 * weightSum, so this table turns every
        // division into a lookup. At radius 1, the sum 0*1 + 100*2 + 200*1 = 400 looks up 100. At
        // radius 70 the table holds 71 * 71 * 256 = 1,290,496 ints.
        final int lookupSize = weightSum * 256;
        final int[] divideLookup = new int[lookupSize];
        for (int i = 0; i < lookupSize; ++i) {
            divideLookup[i] = i / weightSum;
        }
        final int[][] stack = new int[divisor][3];
        final int radiusPlusOne = radius + 1;
        int yIndex = 0;
        int rowOffset = 0;
        for (int y = 0; y < height; ++y) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            // Fills the stack for the row's first pixel. Positions outside the row are clamped to
            // the first or last column, so edge pixels repeat. The outgoing sums collect the
            // centre and left half; the incoming sums collect the right half.
            for (int j = -radius; j <= radius; ++j) {
                final int pixel = pixels[yIndex + Math.min(maxX, Math.max(j, 0))];
                final int[] entry = stack[j + radius];
                entry[0] = (pixel & 0xFF0000) >> 16;
                entry[1] = (pixel & 0xFF00) >> 8;
                entry[2] = (pixel & 0xFF);
                final int weight = radiusPlusOne - Math.abs(j);
                rSum += entry[0] * weight;
                gSum += entry[1] * weight;
                bSum += entry[2] * weight;
                if (j > 0) {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                } else {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; ++x) {
                reds[yIndex] = divideLookup[rSum];
                greens[yIndex] = divideLookup[gSum];
                blues[yIndex] = divideLookup[bSum];
                // Moving one pixel right, subtracting the outgoing sum lowers every left-side
                // weight by one. The leftmost entry then leaves that sum, and its slot is refilled
                // with the pixel radius + 1 to the right, which joins the incoming sum. After the
                // pointer advances, the new centre moves from the incoming to the outgoing sum.
                final int nextRSum = rSum - rOutSum;
                final int nextGSum = gSum - gOutSum;
                final int nextBSum = bSum - bOutSum;
                final int[] outEntry = stack[(stackPointer - radius + divisor) % divisor];
                final int nextROutSum = rOutSum - outEntry[0];
                final int nextGOutSum = gOutSum - outEntry[1];
                final int nextBOutSum = bOutSum - outEntry[2];
                if (y == 0) {
                    // The source columns for the window's right edge are computed on the first
                    // row, clamped to the last column, and reused for every later row.
                    edgeOffsets[x] = Math.min(x + radius + 1, maxX);
                }
                final int pixel = pixels[rowOffset + edgeOffsets[x]];
                outEntry[0] = (pixel & 0xFF0000) >> 16;
                outEntry[1] = (pixel & 0xFF00) >> 8;
                outEntry[2] = (pixel & 0xFF);
                final int nextRInSum = rInSum + outEntry[0];
                final int nextGInSum = gInSum + outEntry[1];
                final int nextBInSum = bInSum + outEntry[2];
                rSum = nextRSum + nextRInSum;
                gSum = nextGSum + nextGInSum;
                bSum = nextBSum + nextBInSum;
                stackPointer = (stackPointer + 1) % divisor;
                final int[] inEntry = stack[stackPointer % divisor];
                rOutSum = nextROutSum + inEntry[0];
                gOutSum = nextGOutSum + inEntry[1];
                bOutSum = nextBOutSum + inEntry[2];
                rInSum = nextRInSum - inEntry[0];
                gInSum = nextGInSum - inEntry[1];
                bInSum = nextBInSum - inEntry[2];
                ++yIndex;
            }
            rowOffset += width;
        }
        // This pass reads the horizontal results from the three channel arrays and writes into
        // pixels, so neither pass reads its own output.
        for (int x = 0; x < width; ++x) {
            int j = -radius;
            int offset = j * width;
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            while (j <= radius) {
                // Rows above the image clamp to row 0 through max. The offset stops advancing once
                // j reaches maxY, so rows below the image repeat the last row.
                final int sampleIndex = Math.max(0, offset) + x;
                final int[] entry = stack[j + radius];
                entry[0] = reds[sampleIndex];
                entry[1] = greens[sampleIndex];
                entry[2] = blues[sampleIndex];
                final int weight = radiusPlusOne - Math.abs(j);
                rSum += reds[sampleIndex] * weight;
                gSum += greens[sampleIndex] * weight;
                bSum += blues[sampleIndex] * weight;
                if (j > 0) {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                } else {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }
                if (j < maxY) {
                    offset += width;
                }
                ++j;
            }
            int stackPointer = radius;
            int pixelIndex = x;
            for (int y = 0; y < height; ++y) {
                // Alpha comes from the original pixel; only the three colour channels are replaced
                // by their blurred averages.
                pixels[pixelIndex] = ((pixels[pixelIndex] & 0xFF000000) | (divideLookup[rSum] << 16) | (divideLookup[gSum] << 8) | divideLookup[bSum]);
                final int nextRSum = rSum - rOutSum;
                final int nextGSum = gSum - gOutSum;
                final int nextBSum = bSum - bOutSum;
                final int[] outEntry = stack[(stackPointer - radius + divisor) % divisor];
                final int nextROutSum = rOutSum - outEntry[0];
                final int nextGOutSum = gOutSum - outEntry[1];
                final int nextBOutSum = bOutSum - outEntry[2];
                if (x == 0) {
                    // Cached on the first column as row start offsets, already multiplied by width
                    // and clamped to the last row.
                    edgeOffsets[y] = Math.min(y + radiusPlusOne, maxY) * width;
                }
                final int sourceIndex = edgeOffsets[y] + x;
                outEntry[0] = reds[sourceIndex];
                outEntry[1] = greens[sourceIndex];
                outEntry[2] = blues[sourceIndex];
                final int nextRInSum = rInSum + outEntry[0];
                final int nextGInSum = gInSum + outEntry[1];
                final int nextBInSum = bInSum + outEntry[2];
                rSum = nextRSum + nextRInSum;
                gSum = nextGSum + nextGInSum;
                bSum = nextBSum + nextBInSum;
                stackPointer = (stackPointer + 1) % divisor;
                final int[] inEntry = stack[stackPointer];
                rOutSum = nextROutSum + inEntry[0];
                gOutSum = nextGOutSum + inEntry[1];
                bOutSum = nextBOutSum + inEntry[2];
                rInSum = nextRInSum - inEntry[0];
                gInSum = nextGInSum - inEntry[1];
                bInSum = nextBInSum - inEntry[2];
                pixelIndex += width;
            }
        }
        Log.e("pix", width + " " + height + " " + pixelCount);
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Prepares the clearing brush and the working bitmap, then shows the first layers. It needs
     * topImage and the image size, which onCreate sets first.
     */
    public void initFunction() {
        (this.mPaint = new Paint()).setAlpha(0);
        // With paint alpha 0, DST_IN multiplies the destination by zero source alpha, so every
        // stroke clears the working bitmap and the bottom view shows through.
        this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeWidth(55f);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The mask filter blurs the stroke's edge with radius 15, so the cleared area fades out
        // instead of ending in a hard border.
        this.mPaint.setMaskFilter(new BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL));
        this.mPaint.setFilterBitmap(false);
        this.tmpPath = new Path();
        // The working bitmap starts as a full copy of the original, so before any stroke the top
        // layer covers the bottom wherever the original is opaque.
        this.bitmap = Bitmap.createBitmap(this.imageViewWidth, this.imageViewHeight, Bitmap.Config.ARGB_8888);
        (this.pcanvas = new Canvas()).setBitmap(this.bitmap);
        this.pcanvas.drawBitmap(this.topImage, 0f, 0f, null);
        this.isFirstTimeLaunch = true;
        this.drawMode(0, this.currentMode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // RESULT_CANCELED tells the caller that nothing was applied.
        this.setResult(RESULT_CANCELED, new Intent());
        this.finish();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.m_beauty_blur_activity);
        // The path comes from the "imagePath" extra; this bitmap's width and height size every
        // layer created later.
        this.topImage = BitmapFactory.decodeFile(this.imagePath = this.getIntent().getStringExtra("imagePath"));
        this.imageViewWidth = this.topImage.getWidth();
        this.imageViewHeight = this.topImage.getHeight();
        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                M_Beauty_BlurActivity.this.onBackPressed();
            }
        });
        this.blurImg = this.findViewById(R.id.blur_image);
        this.blurImg1 = this.findViewById(R.id.blur_image1);
        this.blurDone = this.findViewById(R.id.blur_done_btn);
        this.blurImg1.setOnTouchListener(this);
        this.blrSeekBar = this.findViewById(R.id.blur_seekbar);
        this.blrSeekBar.setOnSeekBarChangeListener(this);
        // Progress is set while the max is still the default 100, so 70 is kept. The max then
        // becomes 70, leaving the slider at its top, and onProgressChanged records 70.
        this.blrSeekBar.setProgress(70);
        this.blrSeekBar.setMax(70);
        this.blrSeekBar.setVisibility(View.GONE);
        // The first blur uses radius 70 to match the slider. It has to exist before initFunction,
        // whose first drawMode call shows it as the bottom layer.
        this.blurredImage = this.fastblur(this.topImage, 70);
        this.initFunction();
        // init looks up the mode buttons that the listeners below need; the first-launch branch of
        // drawMode does not use them.
        this.init();
        this.blrSeekBar.setVisibility(View.VISIBLE);
        this.imgBlurApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                M_Beauty_BlurActivity.this.activeBlurApply();
                M_Beauty_BlurActivity.this.BtnClick = true;
                M_Beauty_BlurActivity.this.isZoomRequired = false;
                M_Beauty_BlurActivity.this.blrSeekBar.setVisibility(View.VISIBLE);
                M_Beauty_BlurActivity.this.drawMode(1, 1);
            }
        });
        this.imgBlurErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                M_Beauty_BlurActivity.this.activeBlurErase();
                M_Beauty_BlurActivity.this.isZoomRequired = false;
                M_Beauty_BlurActivity.this.BtnClick = true;
                M_Beauty_BlurActivity.this.drawMode(1, 2);
                M_Beauty_BlurActivity.this.blrSeekBar.setVisibility(View.GONE);
            }
        });
        this.blurDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                M_Beauty_BlurActivity.this.blrSeekBar.setVisibility(View.GONE);
                // With no mode press and no touch, nothing is saved, and SendURL returns the
                // original path with RESULT_CANCELED.
                if (M_Beauty_BlurActivity.this.BtnClick) {
                    M_Beauty_BlurActivity.this.bitmap = M_Beauty_BlurActivity.this.createFinalImage();
                    M_Beauty_BlurActivity.this.imagePath = M_Beauty_BlurActivity.this.saveBitmap(M_Beauty_BlurActivity.this.bitmap);
                }
                M_Beauty_BlurActivity.this.SendURL(M_Beauty_BlurActivity.this.imagePath);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Releases the four bitmaps this screen allocates. After Done, bitmap holds the saved
        // composite rather than the working layer.
        super.onDestroy();
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
            System.gc();
        }
        if (this.myCombinedBitmap != null && !this.myCombinedBitmap.isRecycled()) {
            this.myCombinedBitmap.recycle();
            this.myCombinedBitmap = null;
            System.gc();
        }
        if (this.blurredImage != null && !this.blurredImage.isRecycled()) {
            this.blurredImage.recycle();
            this.blurredImage = null;
            System.gc();
        }
        if (this.topImage != null && !this.topImage.isRecycled()) {
            this.topImage.recycle();
            this.topImage = null;
            System.gc();
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int blrValue, final boolean fromUser) {
        // Only records the value; the costly re-blur waits until the finger lifts, in
        // onStopTrackingTouch.
        this.blrValue = blrValue;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // fastblur returns null for a radius below 1, so 0 is raised to 1.
        if (this.blrValue == 0) {
            this.blrValue = 1;
        }
        // The whole original is blurred again at the chosen radius. drawMode then flattens using
        // the image still shown in the bottom view. Earlier strokes therefore keep their old
        // radius, and only new strokes reveal the new one.
        this.blurredImage = this.fastblur(this.topImage, this.blrValue).copy(Bitmap.Config.ARGB_8888, true);
        this.drawMode(1, 1);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Every touch counts as an edit, even one that draws nothing.
        this.BtnClick = true;
        final M_Beauty_ImageViewTouchAndDraw blurImg1 = (M_Beauty_ImageViewTouchAndDraw) view;
        if (!this.isZoomRequired) {
            // Map touch coordinates from view space into bitmap space.
            final Matrix matrix = new Matrix();
            final Matrix matrix2 = new Matrix(blurImg1.getImageMatrix());
            matrix.reset();
            final float[] values = getMatrixValues(matrix2);
            matrix2.invert(matrix2);
            final float[] values2 = getMatrixValues(matrix2);
            // Maps view coordinates to bitmap pixels: subtract the image's on-screen translation,
            // then scale by the inverse matrix's scale entries. Example: image shown at scale 0.5
            // and offset (100,40). A touch at (300,140) becomes (200,100), then (400,200).
            matrix.postTranslate(-values[2], -values[5]);
            matrix.postScale(values2[0], values2[4]);
            // The matrix is set on every event, so it also applies to the new canvas that
            // combinedTopImage creates.
            this.pcanvas.setMatrix(matrix);
            // Other actions only refresh the view.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touch_start(motionEvent.getX(), motionEvent.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    this.touch_up();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.touch_move(motionEvent.getX(), motionEvent.getY());
                    break;
            }
            // Setting the bitmap again makes the view show the freshly drawn strokes.
            blurImg1.setImageBitmap(this.bitmap);
        } else {
            // Both views switch to matrix scaling and image touch mode and get the same event, so
            // the two layers pan and zoom together.
            blurImg1.setScaleType(ImageView.ScaleType.MATRIX);
            this.blurImg.setScaleType(ImageView.ScaleType.MATRIX);
            try {
                ((M_Beauty_ImageViewTouchAndDraw) this.blurImg).setDrawMode(M_Beauty_ImageViewTouchAndDraw.TouchMode.IMAGE);
                ((M_Beauty_ImageViewTouchAndDraw) this.blurImg1).setDrawMode(M_Beauty_ImageViewTouchAndDraw.TouchMode.IMAGE);
                this.blurImg.onTouchEvent(motionEvent);
                return blurImg1.onTouchEvent(motionEvent);
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the bitmap as PNG and returns its path. The folder name is joined directly to the
     * file name, so it has to end with a separator for the file to land in the folder made below.
     */
    public String saveBitmap(final Bitmap bitmap) {
        (new File(M_AppUtils.TEMP_FOLDER_NAME)).mkdirs();
        try {
            // Every save overwrites the same temp.png. A failed write deletes it, so Done keeps the
            // screen open.
            this.imagePath = M_AppUtils.TEMP_FOLDER_NAME + "temp.png";
            final File file = new File(this.imagePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // Try-with-resources closes the stream even when compress or flush throws. PNG is
            // lossless, so the quality value 100 has no effect.
            try (final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                bufferedOutputStream.flush();
            }
            // Asks the media scanner to index the new file; the completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String s, final Uri uri) {
                }
            });
        } catch (IOException ex2) {
            ex2.printStackTrace();
            new File(this.imagePath).delete();
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
        }
        return this.imagePath;
    }
}
