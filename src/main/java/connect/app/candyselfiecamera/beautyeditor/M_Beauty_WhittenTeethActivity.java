/*
 * Lets the user whiten teeth in a photo by painting. A copy of the original image sits on a top
 * view, above a bottom view that shows a color-blended version of the same image, and finger
 * strokes clear pixels from that copy so the blended pixels show through. The image path comes
 * from the launching intent, and the blended version is built once with a GPU filter. Each apply
 * or erase tap first flattens both layers into a fresh top copy and then changes what the bottom
 * view shows. Done stacks the two layers, saves the result as a PNG and returns its file URI as
 * the activity result.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautylib.M_AppUtils;
import connect.app.candyselfiecamera.modelclass.M_Beauty_ImageViewTouch;
import connect.app.candyselfiecamera.modelclass.M_Beauty_ImageViewTouchAndDraw;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import gpuimage.GPUImage;

public class M_Beauty_WhittenTeethActivity extends Activity implements View.OnTouchListener {
	/**
	 * Holds only the stroke piece being drawn; it is drawn and reset on each accepted move, so it
	 * never grows past one curve.
	 */
	public Path tmpPath;
	/**
	 * Previous touch point in view coordinates, used as the curve control point and for the 1 px
	 * move threshold.
	 */
	public float lastX, lastY;
	private Paint mPaint;
	/**
	 * Draws into the overlay `bitmap`. combinedTopImage replaces it, and onTouch sets its matrix
	 * on every painting event.
	 */
	private Canvas pcanvas;
	private M_Beauty_ImageViewTouch mImageView;
	private M_Beauty_ImageViewTouch mImageView1;
	public static Bitmap whittencolorBitmap;
	private Bitmap Colorized = null;
	private int WHITTEN_RESULT_CODE = 500;

	/**
	 * The overlay shown in mImageView1, sized like the decoded image. Strokes make its pixels
	 * transparent.
	 */
	public Bitmap bitmap = null;
	/**
	 * Set by any touch or mode tap. It decides whether Done saves a new image and which result
	 * code is returned.
	 */
	public Boolean btnOnclick = false;
	public Context context;
	/**
	 * Read only by initFunction, so the first screen puts the colorized image underneath.
	 */
	private int currentMode = 1;

	private int imageViewHeight = 0;
	private int imageViewWidth = 0;
	/**
	 * Makes the first drawMode call use setImageBitmapReset instead of flattening the layers.
	 */
	private boolean isFirstTimeLaunch = false;
	private File isfile;
	private LinearLayout whittenTeethDone;
	public String imagePath;
	/**
	 * When false, touches paint on the overlay. When true, they are forwarded to both views as
	 * image gestures. Both mode buttons set it to false.
	 */
	public boolean isZoomRequired = false;
	private Context myContext;
	private Canvas myCombineCanvas = null;
	private Bitmap myCombinedBitmap = null;
	private Bitmap topImage = null;
	private ImageView imgWhittenApply, imgWhittenErase;

	/**
	 * The nine values are row-major: indices 0 and 4 hold the scale, 2 and 5 the translation.
	 */
	public static float[] getMatrixValues(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	private void init() {
		imgWhittenApply = findViewById(R.id.img_whittenApply);
		imgWhittenErase = findViewById(R.id.img_whittenErase);
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);

		// Moves under one view pixel on both axes are ignored, so lastX/lastY stay put until the
		// finger really moves.
		if (dx >= 1 || dy >= 1) {
			// The curve ends at the midpoint of the old and new points, and the next piece starts
			// there, so the pieces join smoothly. For example, last (10,10) and new (20,30) draw a
			// curve ending at (15,20).
			tmpPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			pcanvas.drawPath(tmpPath, mPaint);
			tmpPath.reset();
			tmpPath.moveTo((lastX + x) / 2, (lastY + y) / 2);

			lastX = x;
			lastY = y;
		}
	}

	private void touch_start(float x, float y) {

		tmpPath.reset();
		tmpPath.moveTo(x, y);
		lastX = x;
		lastY = y;
		// Width is in view units and is scaled by pcanvas's inverse matrix, so on a view zoomed 2x
		// it covers 27.5 bitmap pixels. This overrides the 30 set in initFunction.
		mPaint.setStrokeWidth(55);
	}

	private void touch_up() {
		// Drawing happens only in touch_move, so a tap without movement leaves the overlay
		// unchanged.
		tmpPath.reset();
	}

	public void SendURL(String imagePath) {
		File imgtemp = new File(imagePath);
		if (imgtemp.exists()) {
			Uri uri = Uri.fromFile(imgtemp);
			Intent returnIntent = new Intent();
			returnIntent.setData(uri);
			// The result code is 500 only after an edit, otherwise RESULT_CANCELED. If the file is
			// missing, no result is set and the activity stays open.
			setResult(btnOnclick ? WHITTEN_RESULT_CODE : RESULT_CANCELED, returnIntent);
			btnOnclick = false;
			finish();

		}

	}

	/**
	 * Only swaps the button icons to show that whitening is active.
	 */
	public void activeWhittenApply() {
		imgWhittenApply.setImageResource(R.drawable.m_mwhitepress);
		imgWhittenErase.setImageResource(R.drawable.m_eraseun);
	}

	public void activeWhittenErase() {
		imgWhittenApply.setImageResource(R.drawable.m_mwhiteun);
		imgWhittenErase.setImageResource(R.drawable.m_erasepress);
	}

	/**
	 * Draws the bottom image, then the overlay with its cleared holes, into one flattened bitmap.
	 * The overlay is then rebuilt from that bitmap, so earlier strokes become permanent and the
	 * new overlay covers the bottom layer again.
	 */
	public void combinedTopImage(Bitmap topImage, Bitmap myColorbitmap) {

		if (myCombinedBitmap != null) {
			myCombinedBitmap.recycle();
			myCombinedBitmap = null;
		}

		// Sized to the decoded image. Both inputs are drawn at the origin without scaling.
		myCombinedBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
		myCombineCanvas = new Canvas();
		myCombineCanvas.setBitmap(myCombinedBitmap);

		myCombineCanvas.drawBitmap(topImage, 0, 0, null);
		myCombineCanvas.drawBitmap(myColorbitmap, 0, 0, null);

		// After initFunction `bitmap` is non-null, so the overlay is replaced by a blank bitmap of
		// the same size before the flattened image is copied in.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
		}

		// A fresh canvas starts with the identity matrix. onTouch sets the view-to-bitmap matrix
		// again before each stroke.
		pcanvas = new Canvas();
		pcanvas.setBitmap(bitmap);
		pcanvas.drawBitmap(myCombinedBitmap, 0, 0, null);
	}

	/**
	 * Stacks the bottom view's current image and the overlay, the same way the two views show
	 * them. Strokes made since the last mode tap are therefore included without flattening.
	 */
	public Bitmap createFinalImage() {
		Bitmap finalBitmap = Bitmap.createBitmap(topImage.getWidth(), topImage.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap myResultBitmap;
		myResultBitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
		Canvas finalCanvas = new Canvas();
		finalCanvas.setBitmap(finalBitmap);
		finalCanvas.drawBitmap(myResultBitmap, 0, 0, null);
		finalCanvas.drawBitmap(bitmap, 0, 0, null);
		return finalBitmap;
	}

	/**
	 * Mode 1 shows the colorized image under the mask, mode 2 the original image.
	 */
	public void drawMode(int currentMode, int mode) {

		// On the first call the views are set with setImageBitmapReset. Later calls flatten the
		// layers first, when currentMode is non-zero.
		if (isFirstTimeLaunch) {

			isFirstTimeLaunch = false;

			if (mode == 1)
				mImageView.setImageBitmapReset(Colorized, true, null);
			else if (mode == 2)
				mImageView.setImageBitmapReset(topImage, true, null);
			else
				return;

			mImageView1.setImageBitmapReset(bitmap, true, null);

		} else {
			if (currentMode != 0) {
				// This local shadows the field only inside this block. The mode-2 branch below
				// shows the original decoded image from the field.
				Bitmap topImage = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
				Bitmap myColorbitmap = ((BitmapDrawable) mImageView1.getDrawable()).getBitmap();
				combinedTopImage(topImage, myColorbitmap);
			}

			if (mode == 1)
				mImageView.setImageBitmap(Colorized);
			else if (mode == 2)
				mImageView.setImageBitmap(topImage);
			else
				return;
			// The overlay shown here is the rebuilt one from combinedTopImage.
			mImageView1.setImageBitmap(bitmap);
			mImageView1.setOnTouchListener(this);
		}
	}

	public void initFunction() {
		mPaint = new Paint();
		// With alpha 0 and DST_IN, the destination keeps its color times the source alpha (zero),
		// so each stroke clears overlay pixels. The blur feathers the cleared edge.
		mPaint.setAlpha(0x00);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(30);
		mPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

		mPaint.setFilterBitmap(false);

		tmpPath = new Path();

		// The overlay starts as a full copy of the original, so the screen looks unchanged until
		// the user paints.
		bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);

		pcanvas = new Canvas();
		pcanvas.setBitmap(bitmap);

		pcanvas.drawBitmap(topImage, 0, 0, null);

		isFirstTimeLaunch = true;

		// Passing 0 skips flattening. The initial mode 1 puts the colorized image under the
		// overlay.
		drawMode(0, currentMode);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Backing out always reports a cancelled result with an empty intent, whatever was edited.
		setResult(RESULT_CANCELED, new Intent());
		btnOnclick = false;
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_beauty_activity_whitten_teeth);
		context = this;
		// This path is also returned unchanged from Done when nothing was edited.
		imagePath = getIntent().getStringExtra("imagePath");
		topImage = BitmapFactory.decodeFile(imagePath);

		// These sizes define every overlay and flattened bitmap, so all layers line up pixel for
		// pixel with the original.
		imageViewWidth = topImage.getWidth();
		imageViewHeight = topImage.getHeight();

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mImageView = findViewById(R.id.whittenimg);
		mImageView1 = findViewById(R.id.whittenimg1);

		whittenTeethDone = findViewById(R.id.whittenteeth_done_btn);
		mImageView1.setOnTouchListener(this);



		myContext = getBaseContext();

		// This must run before initFunction, because the first drawMode call in mode 1 shows
		// Colorized. It is null if the filter throws or runs out of memory, and the screen closes.
		Colorized = toColor(topImage);
		if (Colorized == null) {
			Toast.makeText(this, "Image not supported ", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		initFunction();
		// Runs after initFunction. The button views it finds are needed only by the listeners set
		// below.
		init();
		imgWhittenApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeWhittenApply();
				btnOnclick = true;
				isZoomRequired = false;
				drawMode(1, 1);
			}
		});
		imgWhittenErase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeWhittenErase();
				btnOnclick = true;
				isZoomRequired = false;
				drawMode(1, 2);
			}
		});
		whittenTeethDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnOnclick) {
					// Overwrites the overlay field with the final image. imagePath then points at
					// the saved temp file.
					bitmap = createFinalImage();
					imagePath = saveBitmap(bitmap);
				}
				SendURL(imagePath);

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each bitmap is recycled only if it is still live. The static whittencolorBitmap is
		// shared by every instance of this activity.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}

		if (whittencolorBitmap != null && !whittencolorBitmap.isRecycled()) {
			whittencolorBitmap.recycle();
			whittencolorBitmap = null;
			System.gc();
		}

		if (myCombinedBitmap != null && !myCombinedBitmap.isRecycled()) {
			myCombinedBitmap.recycle();
			myCombinedBitmap = null;
			System.gc();
		}

		if (Colorized != null && !Colorized.isRecycled()) {
			Colorized.recycle();
			Colorized = null;
			System.gc();
		}

		if (topImage != null && !topImage.isRecycled()) {
			topImage.recycle();
			topImage = null;
			System.gc();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Any touch marks the image as edited, even a pan or a tap.
		btnOnclick = true;
		float x = event.getX();
		float y = event.getY();
		final M_Beauty_ImageViewTouchAndDraw view = (M_Beauty_ImageViewTouchAndDraw) v;

		if (!isZoomRequired) {
			// Map view coordinates back into bitmap coordinates for drawing
			Matrix mInverseMatrix = new Matrix();
			Matrix m = new Matrix(view.getImageMatrix());
			mInverseMatrix.reset();

			float[] a1 = getMatrixValues(m);
			m.invert(m);
			float[] a2 = getMatrixValues(m);

			mInverseMatrix.postTranslate(-a1[2], -a1[5]);
			mInverseMatrix.postScale(a2[Matrix.MSCALE_X], a2[Matrix.MSCALE_Y]);

			// Only drawing through pcanvas is transformed. The path itself stays in view
			// coordinates.
			pcanvas.setMatrix(mInverseMatrix);

			int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				touch_start(x, y);
			} else if (action == MotionEvent.ACTION_UP) {
				touch_up();
			} else if (action == MotionEvent.ACTION_MOVE) {
				touch_move(x, y);
			}

			// Resetting the bitmap makes the view show the overlay drawn so far.
			view.setImageBitmap(bitmap);
			return true;
		}

		// Gesture branch: both views switch to matrix scaling and receive the same event, so they
		// pan and zoom together.
		view.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);

		try {
			((M_Beauty_ImageViewTouchAndDraw) mImageView).setDrawMode(M_Beauty_ImageViewTouchAndDraw.TouchMode.IMAGE);
			((M_Beauty_ImageViewTouchAndDraw) mImageView1).setDrawMode(M_Beauty_ImageViewTouchAndDraw.TouchMode.IMAGE);
			mImageView.onTouchEvent(event);

			return view.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// An event the views reject is reported as not handled.
			return false;
		}
	}

	/**
	 * Writes the PNG and also stores its path in the imagePath field. The same path is returned
	 * whether or not the write worked.
	 */
	public String saveBitmap(Bitmap bitmap) {
		String path = M_AppUtils.TEMP_FOLDER_NAME;
		new File(path).mkdirs();

		BufferedOutputStream bos = null;
		try {
			// Each save overwrites the same temp.png. A failed write deletes it, so Done keeps the
			// screen open.
			imagePath = path + "temp.png";

			isfile = new File(imagePath);
			if (!isfile.exists()) {
				// An existing file is deleted and recreated, so the PNG is always written to an
				// empty file.
				isfile.createNewFile();
			} else {
				isfile.delete();
				isfile.createNewFile();
			}

			bos = new BufferedOutputStream(new FileOutputStream(isfile));
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();

			// Asks the media scanner to index the new file. The completion callback does nothing.
			MediaScannerConnection.scanFile(this, new String[] { isfile.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			isfile.delete();
			Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}

		return imagePath;
	}

	/**
	 * Runs the source through the color-blending filter from M_Beauty_GPUImageFilterTools. Any
	 * Exception or OutOfMemoryError returns null instead of a bitmap.
	 */
	public Bitmap toColor(Bitmap myBitmap) {
		M_Beauty_GPUImageFilterTools filterTools = null;
		GPUImage gpuImage = null;
		try {

			filterTools = new M_Beauty_GPUImageFilterTools();
			gpuImage = new GPUImage(this);
			gpuImage.setFilter(filterTools.ApplyColorBlending(context));
			gpuImage.setImage(myBitmap);

			return gpuImage.getBitmapWithFilterApplied(myBitmap);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

}
