/*
 * Loads an image from the intent's "imagePath" extra into an RGBA OpenCV Mat and lets the user
 * remove blemishes in one of two ways. Auto mode runs colour denoising over the whole image on a
 * background task. Manual mode handles each tap by pasting a blurred, circle-masked patch cut from
 * around the tap point. Manual taps pile up in four lists that are handed to the view through
 * removeBlemish on every change, and undo pops the last entry from each. Done saves a capture of
 * the layout and returns its file URI to the caller.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautylib.M_AppUtils;
import connect.app.candyselfiecamera.beautylib.M_CVHelper;
import connect.app.candyselfiecamera.beautylib.M_CircleView;
import connect.app.candyselfiecamera.beautylib.M_ImageViewSpotSingleTap;
import connect.app.candyselfiecamera.beautylib.M_ResizeImage;

import dmax.dialog.SpotsDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class M_Beauty_BlemishActivity extends Activity implements
        View.OnClickListener, M_ImageViewSpotSingleTap.OnTapListener, View.OnTouchListener {

    /**
     * Passed as the result code, not a request code, together with the saved file's URI when Done
     * succeeds.
     */
    private int BLEMISH_RESULT_CODE = 300;

    public M_ImageViewSpotSingleTap faceDetectionImageView;

    /**
     * Set once the auto task has finished. Later auto runs then return the cached resultBitmap
     * instead of denoising again.
     */
    public boolean IsBlemished = false;
    /**
     * One-second guard so repeated Auto taps start only one task per second.
     */
    public boolean IsClicked = false;
    /**
     * Passed to removeBlemish on every redraw. It becomes true only when Done is pressed.
     */
    private boolean IsDone = false;
    /**
     * Gates onTap, so taps paste patches only after Manual or the zoom button has been chosen.
     */
    private boolean IsManual = false;
    private Path path;
    /**
     * CV_8UC4 copy of the loaded image. Manual patches are sampled from it, and auto mode denoises
     * it in place, so patches taken after an auto run come from the denoised pixels.
     */
    public Mat mRgba;
    private Point point;
    /**
     * Originally decoded image. It is handed unchanged to the view for the before/after press.
     */
    public Bitmap bitmap = null;
    private LinearLayout blemishDone;
    private RelativeLayout layout;
    public Bitmap resultBitmap = null;

    private ImageView zoomView;
    private RelativeLayout zoomLayout;
    private LinearLayout sizeLayout;
    private LinearLayout sizeLayout1, sizeLayout2, sizeLayout3, sizeLayout4;
    private LinearLayout beforeAfterLayout;
    private LinearLayout undoLayout;

    private M_CircleView sizeView1;
    private M_CircleView sizeView2;
    private M_CircleView sizeView3;
    private M_CircleView sizeView4;

    private Bitmap scaledBitmap = null;

    /**
     * Edge length in pixels of the square patch made per tap. The size buttons set it to 10, 15,
     * 20 or 25, and Manual sets it to 20 while the zoom button has never been pressed.
     */
    private int brushSize = 0;
    private Drawable zoomDrawable;
    private int activeColor, deactiveColor;
    private PorterDuff.Mode mode;

    private TextView txtAuto;
    private TextView txtManual;

    public LinearLayout close;

    public Context context;

    /**
     * Patches, paths, brush sizes and tap points are passed as a group to removeBlemish. Undo
     * drops the last element of each list.
     */
    public ArrayList<Bitmap> blemishSpots = new ArrayList<Bitmap>();
    public ArrayList<Path> paths = new ArrayList<Path>();
    public ArrayList<Integer> brushSizes = new ArrayList<Integer>();
    public ArrayList<Point> coPoints = new ArrayList<Point>();
    /**
     * Number of zoom-button presses. Its parity picks the zoom state, and zero tells Manual to
     * apply the default brush.
     */
    public int count = 0;
    /**
     * Stays 0 and is pushed to the view after the auto task ends.
     */
    public int resetBrushSize = 0;

    /**
     * Each activeSizeN paints its own circle in the active colour and the other three in the
     * separator colour, then redraws all four.
     */
    private void activeSize1() {
        sizeView1.paint.setColor(getResources().getColor(
                R.color.drawable_active));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
        invalidate();
    }

    private void activeSize2() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(
                R.color.drawable_active));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
        invalidate();
    }

    private void activeSize3() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(
                R.color.drawable_active));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
        invalidate();
    }

    private void activeSize4() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(
                R.color.drawable_active));
        invalidate();
    }

    /**
     * Cuts a window of at most 8x8 pixels around the tap from mRgba, scales it to brushSize
     * square, and blurs it. It then masks the result to a circle, records it, and asks the view to
     * redraw every recorded patch.
     */
    private void applyBlemish(float[] touchPoint, float size) {

        Mat dest = new Mat();
        int cols = mRgba.cols();
        int rows = mRgba.rows();
        Rect roiRect = new Rect();

        int centerX = (int) touchPoint[0];
        int centerY = (int) touchPoint[1];

        path = new Path();
        path.reset();

        point = new Point();
        point.x = centerX;
        point.y = centerY;
        // The point is stored before the bounds check. A tap outside the image therefore adds a
        // point but no path, patch or size.
        coPoints.add(point);

        // Clips the window to the image. For example, centerX 50 in 100 columns gives x 46 and
        // width 8; centerX 2 gives x 0 and width 6; centerX 100 gives x 96 and width 4.
        if (((centerX >= 0) && (centerY >= 0)) && ((centerX <= cols) && (centerY <= rows))) {
            roiRect.x = ((centerX > 4)) ? (centerX - 4) : 0;
            roiRect.y = ((centerY > 4)) ? (centerY - 4) : 0;

            roiRect.width = ((centerX + 4) < cols) ? ((centerX + 4) - roiRect.x)
                    : (cols - roiRect.x);
            roiRect.height = ((centerY + 4) < rows) ? ((centerY + 4) - roiRect.y)
                    : (rows - roiRect.y);

            path.moveTo(centerX, centerY);
            paths.add(path);

            // The submat shares pixels with mRgba. Because the button sizes (10–25) differ from
            // the window size, resize allocates a new buffer into roi, so the blur below leaves
            // mRgba untouched.
            Mat roi = mRgba.submat(roiRect);

            Imgproc.resize(roi, roi, new Size(brushSize, brushSize));
            // Both branches blur with sigmas 10 and 15. Size(0,0) makes OpenCV derive the kernel
            // size from those sigmas.
            if (brushSize <= 15)
                Imgproc.GaussianBlur(roi, roi, new Size(0, 0), 10, 15);
            else if (brushSize > 15)
                Imgproc.GaussianBlur(roi, roi, new Size(0, 0), 10, 15);

            // matToBitmap needs a bitmap with the Mat's exact dimensions, so one is allocated
            // inline from roi's size.
            Utils.matToBitmap(roi, scaledBitmap = Bitmap.createBitmap(
                    roi.cols(), roi.rows(), Bitmap.Config.ARGB_8888));

            // Frees the native buffer of the resized patch, now that its pixels are in
            // scaledBitmap.
            roi.release();

            // Scales to the bitmap's own size, so the dimensions stay the same.
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), false);

            scaledBitmap = getCroppedBitmap(scaledBitmap);
            brushSizes.add(brushSize);
            blemishSpots.add(scaledBitmap);

            faceDetectionImageView.removeBlemish(IsDone, paths, coPoints,
                    blemishSpots, brushSizes);

        }

    }

    /**
     * An opaque white circle is drawn on a transparent bitmap. The source is then drawn with
     * SRC_IN, so only pixels under the circle keep the patch and the corners become transparent.
     * For a 20-pixel patch the centre is (10.7, 10.7) and the radius 10.1. The radius comes from
     * the width only, which fits the square patches made here.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final android.graphics.Rect rect = new android.graphics.Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f,
                bitmap.getHeight() / 2 + 0.7f, bitmap.getWidth() / 2 + 0.1f,
                paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
        paint.setFilterBitmap(false);

        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Helper for the four size circles after their paint colours change. It is not the View method
     * of the same name.
     */
    private void invalidate() {
        sizeView1.invalidate();
        sizeView2.invalidate();
        sizeView3.invalidate();
        sizeView4.invalidate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.undoLayout:
                undo();
                break;
            case R.id.blemishDone:
                // IsDone is set before the final redraw. resetMatrix then runs so the layout is
                // captured with the view's matrix reset.
                IsDone = true;
                faceDetectionImageView.removeBlemish(IsDone, paths, coPoints,
                        blemishSpots, brushSizes);
                faceDetectionImageView.resetMatrix();

                // The drawing cache must be enabled for getDrawingCache to return the rendered
                // layout. It is destroyed after the save whether or not the save worked.
                layout.setDrawingCacheEnabled(true);
                String finalImage = null;

                // Catching Throwable also covers errors such as running out of memory, which leave
                // finalImage null.
                try {
                    finalImage = new M_ResizeImage().saveBitmap(
                            M_Beauty_BlemishActivity.this,
                            M_AppUtils.TEMP_FOLDER_NAME,
                            layout.getDrawingCache());
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                layout.destroyDrawingCache();
                // A failed save keeps the screen open, so Done can be tried again.
                if (finalImage == null) {
                    Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
                    break;
                }

                Intent intent = new Intent();
                intent.setData(Uri.fromFile(new File(finalImage)));
                setResult(BLEMISH_RESULT_CODE, intent);
                finish();

                break;
            // Each size button highlights its circle, picks 10, 15, 20 or 25, and pushes the value
            // to the view.
            case R.id.sizeLayou1:
                activeSize1();
                brushSize = 10;
                faceDetectionImageView.setBrushSize(brushSize);
                break;

            case R.id.sizeLayou2:
                activeSize2();
                brushSize = 15;
                faceDetectionImageView.setBrushSize(brushSize);

                break;

            case R.id.sizeLayou3:
                activeSize3();
                brushSize = 20;
                faceDetectionImageView.setBrushSize(brushSize);
                break;

            case R.id.sizeLayou4:
                activeSize4();
                brushSize = 25;
                faceDetectionImageView.setBrushSize(brushSize);
                break;

            // Auto hides the zoom controls and clears IsManual, so taps stop adding patches.
            // Within a second of a start, further presses only recolour the controls.
            case R.id.txtAuto:
                txtAuto.setTextColor(activeColor);
                txtManual.setTextColor(deactiveColor);
                zoomDrawable.setColorFilter(deactiveColor, mode);
                zoomView.setBackgroundDrawable(zoomDrawable);
                zoomLayout.setVisibility(View.INVISIBLE);

                IsManual = false;

                if (!IsClicked) {
                    IsClicked = true;

                    // Clears the guard one second later. A later press starts a new task, which
                    // returns the cached result because IsBlemished is set.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IsClicked = false;
                        }
                    }, 1000);

                    new AutoBlemishAsync().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Void[1]);
                }
                break;

            case R.id.txtManual:
                txtAuto.setTextColor(deactiveColor);
                txtManual.setTextColor(activeColor);

                // The 20 default applies only while the zoom button has never been pressed.
                // Otherwise the current brushSize is kept.
                if (count == 0) {
                    zoomDrawable.setColorFilter(deactiveColor, mode);
                    zoomView.setBackgroundDrawable(zoomDrawable);
                    brushSize = 20;

                }
                faceDetectionImageView.setBrushSize(brushSize);
                zoomLayout.setVisibility(View.VISIBLE);
                IsManual = true;
                break;

            case R.id.zoomView:
                // Odd counts mark the zoom icon active and hide the size row, and even counts do
                // the reverse. Both branches flip the view between DRAW and IMAGE modes. For
                // example, the first press gives count 1, so the icon turns active, sizes are
                // hidden and the mode flips.
                count = count + 1;

                if (count % 2 == 0) {
                    txtAuto.setTextColor(deactiveColor);
                    txtManual.setTextColor(activeColor);
                    zoomDrawable.setColorFilter(deactiveColor, mode);
                    zoomView.setBackgroundDrawable(zoomDrawable);
                    sizeLayout.setVisibility(View.VISIBLE);

                    setSelectedTool((faceDetectionImageView.getDrawMode() == M_ImageViewSpotSingleTap.TouchMode.IMAGE)
                            ? M_ImageViewSpotSingleTap.TouchMode.DRAW
                            : M_ImageViewSpotSingleTap.TouchMode.IMAGE);

                    IsManual = true;

                } else {
                    txtAuto.setTextColor(deactiveColor);
                    txtManual.setTextColor(activeColor);
                    zoomDrawable.setColorFilter(activeColor, mode);
                    zoomView.setBackgroundDrawable(zoomDrawable);
                    sizeLayout.setVisibility(View.INVISIBLE);

                    setSelectedTool(faceDetectionImageView.getDrawMode() == M_ImageViewSpotSingleTap.TouchMode.DRAW
                            ? M_ImageViewSpotSingleTap.TouchMode.IMAGE
                            : M_ImageViewSpotSingleTap.TouchMode.DRAW);

                    IsManual = true;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_beauty_blemish_activity);

        context = this;
        // Called before any Mat is built below.
        M_CVHelper.init(this);
        try {
            // decodeFile returns null for an unreadable file. The getHeight call then throws, the
            // catch shows a toast, and the return skips all view setup.
            bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
            mRgba = new Mat(bitmap.getHeight(), bitmap.getWidth(),
                    CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, mRgba);
            // Starts as the same object as bitmap. The auto task replaces it with a new bitmap.
            resultBitmap = bitmap;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image not supported ",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        zoomDrawable = getResources().getDrawable(R.drawable.m_zoom);
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);
        mode = PorterDuff.Mode.MULTIPLY;

        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sizeView1 = findViewById(R.id.sizeView1);
        sizeView2 = findViewById(R.id.sizeView2);
        sizeView3 = findViewById(R.id.sizeView3);
        sizeView4 = findViewById(R.id.sizeView4);

        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        layout = findViewById(R.id.layout);

        faceDetectionImageView = findViewById(R.id.faceDetection);
        // Sizes the view in pixels to the image's own columns and rows.
        ViewGroup.LayoutParams params = faceDetectionImageView.getLayoutParams();
        params.width = mRgba.cols();
        params.height = mRgba.rows();

        faceDetectionImageView.setLayoutParams(params);
        // brushSize is still 0 here until a size or mode is chosen.
        faceDetectionImageView.setBrushSize(brushSize);
        faceDetectionImageView.setOnTapListener(this);
        faceDetectionImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        faceDetectionImageView.setImageBitmap(resultBitmap);

        zoomLayout = findViewById(R.id.zoomLayout);
        sizeLayout = findViewById(R.id.sizeLayout);
        sizeLayout1 = findViewById(R.id.sizeLayou1);
        sizeLayout2 = findViewById(R.id.sizeLayou2);
        sizeLayout3 = findViewById(R.id.sizeLayou3);
        sizeLayout4 = findViewById(R.id.sizeLayou4);
        undoLayout = findViewById(R.id.undoLayout);

        beforeAfterLayout = findViewById(R.id.beforeAfterLayout);
        beforeAfterLayout.setOnTouchListener(this);

        blemishDone = findViewById(R.id.blemishDone);
        blemishDone.setOnClickListener(this);

        undoLayout.setOnClickListener(this);
        sizeLayout1.setOnClickListener(this);
        sizeLayout2.setOnClickListener(this);
        sizeLayout3.setOnClickListener(this);
        sizeLayout4.setOnClickListener(this);
        txtAuto = findViewById(R.id.txtAuto);
        txtAuto.setOnClickListener(this);
        txtManual = findViewById(R.id.txtManual);
        txtManual.setOnClickListener(this);
        zoomView = findViewById(R.id.zoomView);
        zoomView.setOnClickListener(this);

    }

    private void setSelectedTool(final M_ImageViewSpotSingleTap.TouchMode mode) {
        faceDetectionImageView.setDrawMode(mode);
    }

    /**
     * Does nothing when no paths exist. Otherwise it drops the newest entry from each list and
     * redraws from the shortened lists.
     */
    private void undo() {

        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
            coPoints.remove(coPoints.size() - 1);
            blemishSpots.remove(blemishSpots.size() - 1);
            brushSizes.remove(brushSizes.size() - 1);

            faceDetectionImageView.removeBlemish(IsDone, paths, coPoints,
                    blemishSpots, brushSizes);

        }

    }

    /**
     * onPreExecute shows a progress dialog, doInBackground denoises mRgba, and onPostExecute shows
     * the result and closes the dialog.
     */
    public class AutoBlemishAsync extends AsyncTask<Void, String, Bitmap> {

        public SpotsDialog dialog;

        private AutoBlemishAsync() {
            dialog = new SpotsDialog(context, R.style.Custom);
        }

        /**
         * Discards all manual patches, since they were sampled from the image before denoising.
         */
        private void clearBlemishFilrers() {
            paths.clear();
            coPoints.clear();
            blemishSpots.clear();
            brushSizes.clear();
        }

        @Override
        public Bitmap doInBackground(Void... params) {

            if (IsBlemished) {
                return resultBitmap;
            } else {
                clearBlemishFilrers();
                // Denoises mRgba in place with filter strengths 5 and 5 and window sizes 21 and
                // 21. The original pixels remain only in bitmap.
                Photo.fastNlMeansDenoisingColored(mRgba, mRgba, 5, 5, 21, 21);
                // A new bitmap of the Mat's size is needed because matToBitmap requires matching
                // dimensions.
                resultBitmap = Bitmap.createBitmap(mRgba.cols(), mRgba.rows(),
                        Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mRgba, resultBitmap);

                return resultBitmap;
            }
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            dialog.dismiss();
            IsBlemished = true;
            faceDetectionImageView.setImageBitmap(resultBitmap);
            faceDetectionImageView.setBrushSize(resetBrushSize);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

    }

    @Override
    public void onTap(float[] touchPoint, float size) {

        if (IsManual) {
            applyBlemish(touchPoint, size);
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                faceDetectionImageView.isBeforeAndAfter(true, bitmap);
                break;
            case MotionEvent.ACTION_UP:
                faceDetectionImageView.isBeforeAndAfter(false, bitmap);
                break;
            case MotionEvent.ACTION_MOVE:
                faceDetectionImageView.isBeforeAndAfter(true, bitmap);
                break;
        }
        return true;
    }
}
