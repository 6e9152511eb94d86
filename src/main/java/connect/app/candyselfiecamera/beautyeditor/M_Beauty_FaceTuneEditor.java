/*
 * Runs the face-retouch hub screen. It scales the image named by the launching intent to the
 * screen width, saves that copy to the temp folder and displays it. A background task runs dlib
 * landmark detection on the scaled bitmap and publishes the face box and numbered points through
 * static fields that the tool screens can read. Each tool button highlights its icon and opens a
 * tool activity with the current image path, and a returned image replaces the shown bitmap. Done
 * opens the shapes screen and passes its OK back to the caller, while back clears shared state and
 * deletes the temp folder.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautylib.M_AppUtils;
import connect.app.candyselfiecamera.beautylib.M_Landmark;
import connect.app.candyselfiecamera.beautylib.M_ResizeImage;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class M_Beauty_FaceTuneEditor extends Activity implements View.OnClickListener {

    /**
     * Shared with other screens through static access. onCreate replaces it with a fresh empty
     * list, the detection task appends to it, and onBackPressed clears it.
     */
    public static List<M_Landmark> faceLandmarks;
    /**
     * Holds the detected face box as left, top, right, bottom in indexes 0 to 3, copied into rect
     * by the detection task.
     */
    public static int[] faceRects;
    public static Rect rect;
    public Bitmap originalBmp;
    public Context context;
    public Uri imageuri = null;
    public String datFilePath;
    private ImageView layoutBlemish, layoutLips, layoutEyes, layoutBlush, layoutFoundation, layoutWhitten, layoutBlur, editorImageview;
    private Context mContext;
    private LinearLayout editor_done, close;
    /**
     * These numbers are passed as request codes, but onActivityResult compares them against the
     * result code. Each tool screen must therefore finish with the same number as its result code
     * for its image to be picked up.
     */
    private int BLEMISH_RESULT_CODE = 300;
    private int BLUR_RESULT_CODE = 400;
    private int EYE_RESULT_CODE = 100;
    private int LIPS_RESULT_CODE = 200;
    private int WHITTEN_RESULT_CODE = 500;
    public String imagePath;
    public int currentapiVersion;
    private InterstitialAd mInterstitialAd;
    /**
     * Sent as the "isBlushChecked" extra so that one colour activity can serve the lips, blush and
     * foundation buttons in different modes.
     */
    public enum  Options {
        LIPCOLOR, BLUSH, FOUNDATION
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.m_beauty_facetune_editor);
        context = M_Beauty_FaceTuneEditor.this;

        M_Beauty_FaceTuneEditor.faceLandmarks = new ArrayList<M_Landmark>();
        // Static state is rebuilt on every creation, so values left by an earlier instance do not
        // leak into a new image.
        faceRects = new int[4];
        rect = new Rect();
        mContext = M_Beauty_FaceTuneEditor.this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        currentapiVersion = android.os.Build.VERSION.SDK_INT;


        M_ResizeImage resize = new M_ResizeImage();

        String imagePathToBeResized = getIntent().getStringExtra("imagePath");

        Log.e("TAG", imagePathToBeResized);

        imagePath = imagePathToBeResized;
        try {
            // The image is scaled against the screen width in pixels, and landmark detection later
            // runs on this scaled bitmap. Detected coordinates therefore refer to the scaled
            // image, which is the one saved just below.
            originalBmp = resize.getScaledBitamp(imagePathToBeResized, widthPixels);

            // imagePath now names the saved scaled copy rather than the caller's file, so every
            // tool receives the same pixels the detector saw.
            imagePath = resize.saveBitmap(context, M_AppUtils.TEMP_FOLDER_NAME, originalBmp);



            editorImageview = findViewById(R.id.editor_image_view);
            editor_done = findViewById(R.id.facetuneditor_done_btn);
            close = findViewById(R.id.close);

            editorImageview.setImageBitmap(originalBmp);
            layoutBlemish = findViewById(R.id.layoutBlemish);
            layoutLips = findViewById(R.id.layoutLips);
            layoutEyes = findViewById(R.id.layoutEyes);
            layoutBlush = findViewById(R.id.layoutBlush);
            layoutWhitten = findViewById(R.id.layoutWhitten);
            layoutBlur = findViewById(R.id.layoutBlur);
            layoutFoundation = findViewById(R.id.layoutFoundation);

            layoutBlemish.setOnClickListener(this);
            layoutLips.setOnClickListener(this);
            layoutEyes.setOnClickListener(this);
            layoutBlush.setOnClickListener(this);
            layoutWhitten.setOnClickListener(this);
            layoutBlur.setOnClickListener(this);
            layoutFoundation.setOnClickListener(this);

            // Detection starts only after the bitmap is loaded and the views are wired, because
            // doInBackground reads originalBmp.
            FaceDetectTask mTask = new FaceDetectTask();
            mTask.execute();


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();

                }
            });

            editor_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shapes screen uses request code 202020. onActivityResult matches that
                    // number with RESULT_OK to finish this screen as well.
                    Intent facetuneEditor = new Intent(M_Beauty_FaceTuneEditor.this, M_Beauty_ShapesActivity.class);
                    facetuneEditor.putExtra("imagePath", imagePath);
                    startActivityForResult(facetuneEditor, 202020);
                    // The interstitial is requested right after launching the next screen and
                    // appears only if one has finished loading.
                    showAdmobIntrestitial();

                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Decodes the bitmap behind the returned intent's data URI through MediaStore and records that
     * URI and its path as the current image. A missing URI, a null intent or any decoding failure
     * makes it return null.
     */
    private Bitmap getResultImage(Intent data, int requestCode, int resultCode) {
        try {
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                return null;
            }
            Bitmap image = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                    selectedImage);

            this.imageuri = selectedImage;
            // Later tool launches read imagePath, so after this each tool works on the most recent
            // result instead of the first scaled copy.
            this.imagePath = selectedImage.getPath().toString();

            return image;

        } catch (Exception e) {

        }
        return null;
    }


    /**
     * Each active method sets all seven tool icons, with only the chosen one using its pressed
     * drawable, so exactly one button looks selected after any tap.
     */
    private void activeLips() {
        layoutBlemish.setImageResource(R.drawable.m_blemishun);
        layoutLips.setImageResource(R.drawable.m_lippress);
        layoutEyes.setImageResource(R.drawable.m_eyeun);
        layoutBlush.setImageResource(R.drawable.m_blushun);
        layoutFoundation.setImageResource(R.drawable.m_founun);
        layoutWhitten.setImageResource(R.drawable.m_whiteun);
        layoutBlur.setImageResource(R.drawable.m_blurun);
    }

    private void activeEyes() {
        layoutBlemish.setImageResource(R.drawable.m_blemishun);
        layoutLips.setImageResource(R.drawable.m_lipun);
        layoutEyes.setImageResource(R.drawable.m_eyepress);
        layoutBlush.setImageResource(R.drawable.m_blushun);
        layoutFoundation.setImageResource(R.drawable.m_founun);
        layoutWhitten.setImageResource(R.drawable.m_whiteun);
        layoutBlur.setImageResource(R.drawable.m_blurun);
    }

    private void activeBlush() {
        layoutBlemish.setImageResource(R.drawable.m_blemishun);
        layoutLips.setImageResource(R.drawable.m_lipun);
        layoutEyes.setImageResource(R.drawable.m_eyeun);
        layoutBlush.setImageResource(R.drawable.m_blushpress);
        layoutFoundation.setImageResource(R.drawable.m_founun);
        layoutWhitten.setImageResource(R.drawable.m_whiteun);
        layoutBlur.setImageResource(R.drawable.m_blurun);
    }

    private void activeFoundation() {
        layoutBlemish.setImageResource(R.drawable.m_blemishun);
        layoutLips.setImageResource(R.drawable.m_lipun);
        layoutEyes.setImageResource(R.drawable.m_eyeun);
        layoutBlush.setImageResource(R.drawable.m_blushun);
        layoutFoundation.setImageResource(R.drawable.m_founpress);
        layoutWhitten.setImageResource(R.drawable.m_whiteun);
        layoutBlur.setImageResource(R.drawable.m_blurun);
    }

    private void activeWhitten() {
        layoutBlemish.setImageResource(R.drawable.m_blemishun);
        layoutLips.setImageResource(R.drawable.m_lipun);
        layoutEyes.setImageResource(R.drawable.m_eyeun);
        layoutBlush.setImageResource(R.drawable.m_blushun);
        layoutFoundation.setImageResource(R.drawable.m_founun);
        layoutWhitten.setImageResource(R.drawable.m_whittenpress);
        layoutBlur.setImageResource(R.drawable.m_blurun);
    }

    private void activeBlur() {
        layoutBlemish.setImageResource(R.drawable.m_blemishun);
        layoutLips.setImageResource(R.drawable.m_lipun);
        layoutEyes.setImageResource(R.drawable.m_eyeun);
        layoutBlush.setImageResource(R.drawable.m_blushun);
        layoutFoundation.setImageResource(R.drawable.m_founun);
        layoutWhitten.setImageResource(R.drawable.m_whiteun);
        layoutBlur.setImageResource(R.drawable.m_blurpress);
    }

    private void activeBlemish() {
        layoutBlemish.setImageResource(R.drawable.m_blemishpress);
        layoutLips.setImageResource(R.drawable.m_lipun);
        layoutEyes.setImageResource(R.drawable.m_eyeun);
        layoutBlush.setImageResource(R.drawable.m_blushun);
        layoutFoundation.setImageResource(R.drawable.m_founun);
        layoutWhitten.setImageResource(R.drawable.m_whiteun);
        layoutBlur.setImageResource(R.drawable.m_blurun);
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {

        // A successful shapes screen ends the whole editing chain: the OK result is passed to this
        // activity's caller before finishing.
        if (requestcode == 202020 && resultcode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

        // The lips, blush and foundation buttons all use LIPS_RESULT_CODE, so one check covers the
        // three colour modes.
        if (resultcode == BLEMISH_RESULT_CODE || resultcode == BLUR_RESULT_CODE || resultcode == LIPS_RESULT_CODE || resultcode == EYE_RESULT_CODE || resultcode == WHITTEN_RESULT_CODE) {

            // The old bitmap is recycled before the new one is decoded, so two full images are not
            // held in memory at once.
            if (originalBmp != null && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }

            // If decoding fails this stores null, and the image view is then cleared.
            originalBmp = getResultImage(data, resultcode, requestcode);
            editorImageview.setImageBitmap(originalBmp);
        }
        // A cancelled tool returns no image, so the current bitmap is shown again unchanged.
        if (resultcode == RESULT_CANCELED) {
            editorImageview.setImageBitmap(originalBmp);
        }

    }

    @Override
    public void onBackPressed() {
        // The default handler finishes the activity first. The cleanup that follows releases
        // memory and deletes temporary files, and any failure in it is ignored.
        super.onBackPressed();
        try {
            faceLandmarks.clear();
            if (originalBmp != null && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }

            // The temp folder holds the scaled copy saved in onCreate. Deleting it recursively
            // also removes the matching gallery entries.
            File file1 = new File(M_AppUtils.TEMP_FOLDER_NAME);
            if (file1.exists()) {
                DeleteRecursive(file1);

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        Intent editorScreen;
        // Every case highlights its button, passes the current imagePath and starts the tool with
        // its own request code. Blush and foundation reuse the lip colour activity with a
        // different Options value.
        switch (v.getId()) {
            case R.id.layoutBlemish:
                activeBlemish();
                editorScreen = new Intent(M_Beauty_FaceTuneEditor.this, M_Beauty_BlemishActivity.class);
                editorScreen.putExtra("imagePath", imagePath);
                startActivityForResult(editorScreen, BLEMISH_RESULT_CODE);
                break;
            case R.id.layoutBlur:
                activeBlur();
                editorScreen = new Intent(M_Beauty_FaceTuneEditor.this, M_Beauty_BlurActivity.class);
                editorScreen.putExtra("imagePath", imagePath);
                startActivityForResult(editorScreen, BLUR_RESULT_CODE);
                break;

            case R.id.layoutLips:
                activeLips();
                editorScreen = new Intent(M_Beauty_FaceTuneEditor.this, M_Beauty_LipColorActivity.class);
                editorScreen.putExtra("imagePath", imagePath);
                editorScreen.putExtra("isBlushChecked", Options.LIPCOLOR);
                startActivityForResult(editorScreen, LIPS_RESULT_CODE);
                break;
            case R.id.layoutEyes:
                activeEyes();
                editorScreen = new Intent(M_Beauty_FaceTuneEditor.this, M_Beauty_EyeColorActivity.class);
                editorScreen.putExtra("imagePath", imagePath);

                startActivityForResult(editorScreen, EYE_RESULT_CODE);
                break;
            case R.id.layoutBlush:
                activeBlush();
                editorScreen = new Intent(M_Beauty_FaceTuneEditor.this, M_Beauty_LipColorActivity.class);
                editorScreen.putExtra("imagePath", imagePath);
                editorScreen.putExtra("isBlushChecked", Options.BLUSH);
                startActivityForResult(editorScreen, LIPS_RESULT_CODE);
                break;
            case R.id.layoutFoundation:
                activeFoundation();
                editorScreen = new Intent(M_Beauty_FaceTuneEditor.this, M_Beauty_LipColorActivity.class);
                editorScreen.putExtra("imagePath", imagePath);
                editorScreen.putExtra("isBlushChecked", Options.FOUNDATION);
                startActivityForResult(editorScreen, LIPS_RESULT_CODE);
                break;
            case R.id.layoutWhitten:
                activeWhitten();
                editorScreen = new Intent(M_Beauty_FaceTuneEditor.this, M_Beauty_WhittenTeethActivity.class);
                editorScreen.putExtra("imagePath", imagePath);
                startActivityForResult(editorScreen, WHITTEN_RESULT_CODE);
                break;
        }
    }

    /**
     * Deletes depth first: each child is emptied and removed before its parent. File.delete fails
     * on a directory that still has entries. Each child path is also passed to deleteFromGallery
     * so the media index does not keep stale rows.
     */
    public void DeleteRecursive(File fileOrDirectory) {
        // Refreshed here because deleteFromGallery passes this value to the gallery refresh.
        currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
                deleteFromGallery(child.getPath());
            }
        }
        fileOrDirectory.delete();

    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the path. If a row exists it is
     * deleted by its id. Otherwise the file is deleted directly and a gallery refresh is requested
     * for that path.
     */
    private void deleteFromGallery(String path) {
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(imagesUri,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + " = ?", new String[]{path},
                null);
        // moveToFirst returns false when no row matched, for example for a file that was never
        // indexed.
        if (c.moveToFirst()) {
            long id = c.getLong(c
                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            resolver.delete(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                    null, null);
        } else {
            final File file = new File(path);
            file.delete();
            new M_Beauty_ScanFile().refreshGallery(M_Beauty_FaceTuneEditor.this, path, currentapiVersion);

        }
        c.close();
    }

    /**
     * Streams the raw landmark model to datFilePath in 4096-byte chunks. The loop ends when read
     * returns 0 or -1. A failed copy deletes the partial file, so the next detection copies again.
     */
    public void copyDatToFilesDir() {
        InputStream in = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream fout = null;
        int read = -1;
        try {
            fout = new FileOutputStream(datFilePath);
            byte[] buff = new byte[4096];
            while ((read = in.read(buff)) > 0) {
                fout.write(buff, 0, read);
            }

            if (in != null) {
                try {
                    in.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here skips the explicit output close, but the finally block still
                    // closes both streams.
                    return;
                }
            }
            fout.close();
        } catch (Exception t) {
            t.printStackTrace();
            new File(datFilePath).delete();
        } catch (Throwable t) {
            t.printStackTrace();
            new File(datFilePath).delete();
        } finally {
            try {
                in.close();
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class FaceDetectTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created with the activity context when the task is built. It is shown in onPreExecute
         * and dismissed in onPostExecute, both on the UI thread.
         */
        public SpotsDialog dialog = new SpotsDialog(context, R.style.DetectFace);

        private FaceDetectTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            try {

                // The model file lives in the app's internal files directory, and datFilePath must
                // be set before copyDatToFilesDir runs.
                String filesDir = getFilesDir().getAbsolutePath();
                datFilePath = new File(filesDir + "/shape_detector.dat").toString();
                File f = new File(datFilePath);

                // The model is copied only when the file is absent, so later detections reuse the
                // copy in internal storage.
                if (!f.exists())
                    copyDatToFilesDir();

                // The detector is built from the model file on disk, so the copy above must finish
                // before this call.
                FaceDet faceDet = new FaceDet(datFilePath);

                List<VisionDetRet> faces = faceDet.detect(originalBmp);


                if (faces != null) {
                    // Each detected face overwrites faceRects and rect, so after the loop they
                    // hold the last face. faceLandmarks keeps growing with the points of every
                    // face, each numbered from zero within its face.
                    for (final VisionDetRet ret : faces) {
                        // A multiplier of 1 leaves the detector's coordinates unchanged. For
                        // example, a left edge of 120 is stored as 120.
                        int times = 1;
                        M_Beauty_FaceTuneEditor.faceRects[0] = ret.getLeft() * times;
                        M_Beauty_FaceTuneEditor.faceRects[1] = ret.getTop() * times;
                        M_Beauty_FaceTuneEditor.faceRects[2] = ret.getRight() * times;
                        M_Beauty_FaceTuneEditor.faceRects[3] = ret.getBottom() * times;

                        M_Beauty_FaceTuneEditor.rect.left = M_Beauty_FaceTuneEditor.faceRects[0];
                        M_Beauty_FaceTuneEditor.rect.top = M_Beauty_FaceTuneEditor.faceRects[1];
                        M_Beauty_FaceTuneEditor.rect.right = M_Beauty_FaceTuneEditor.faceRects[2];
                        M_Beauty_FaceTuneEditor.rect.bottom = M_Beauty_FaceTuneEditor.faceRects[3];

                        ArrayList<Point> landmarks = ret.getFaceLandmarks();

                        // The index i is stored with each point, so tool screens can pick a
                        // landmark by its position in the detector's ordering.
                        for (int i = 0; i != landmarks.size(); i++) {

                            PointF point = new PointF();
                            point.set(landmarks.get(i).x, landmarks.get(i).y);
                            M_Beauty_FaceTuneEditor.faceLandmarks.add(new M_Landmark(point, i));

                        }

                    }
                } else {
                    // A Toast must be shown from the UI thread, so the message is posted there. An
                    // empty but non-null list takes the other branch, shows no message and adds no
                    // points.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, "Could not find face...", Toast.LENGTH_SHORT).show();

                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }  catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a failed model load, shows the same message as finding no
                // face.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(context, "Could not find face...", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();

            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissing a second time after a failure branch already dismissed it is harmless,
            // and this call guarantees the dialog closes on every path.
            dialog.dismiss();

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new interstitial is created and loaded on every resume, so one can be ready again
        // after a tool screen or the shapes screen returns.
        initAdmobInterstitial(M_Beauty_FaceTuneEditor.this);
    }

    private void initAdmobInterstitial(Context mContext) {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.admob_inter));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Clearing the reference after the ad closes stops it from being shown again until
                // the next onResume loads a fresh one.
                mInterstitialAd = null;

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                // A failed load is treated like a closed ad: the reference is cleared, and the
                // logged error code is the only trace.
                mInterstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                Log.i("dsityadmobintr", "onAdLeftApplication: ");

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }


        });

    }

    private void showAdmobIntrestitial() {
        // The ad is shown only when one exists and has finished loading. Otherwise the call does
        // nothing and the flow continues without it.
        if (mInterstitialAd != null && (mInterstitialAd.isLoaded())) {
            mInterstitialAd.show();

        }
    }

}
