/*
 * Lets the user apply an overlay effect to a photo loaded from a file path, place it inside a
 * decorative shape background (optionally tinted with a picked colour) and then save and share the
 * result. onCreate decodes the photo into originalBmp and shows it, and the two horizontal lists
 * drive changes. Each effect is rendered from originalBmp through mGPUImage into applyEffects, and
 * each shape choice swaps the background of facetuneBackgrndFram. The Edit and Shapes tabs toggle
 * which views are visible and set galleryshow. On share, galleryshow decides whether applyEffects
 * alone or a snapshot of the whole shape screen is written to a PNG. That file is handed to
 * M_ShareActivity, and an OK result from it closes this screen with OK too.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ads.InterstitialAdHelper;

import yuku.ambilwarna.AmbilWarnaDialog;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautylib.M_AppUtils;
import connect.app.candyselfiecamera.beautylib.M_EffectAdapter;
import connect.app.candyselfiecamera.beautylib.M_FrameModel;
import connect.app.candyselfiecamera.beautylib.M_HorizontalListView;
import connect.app.candyselfiecamera.beautylib.M_SandboxView;
import connect.app.candyselfiecamera.splashexit.activity.M_ShareActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import gpuimage.GPUImage;
import gpuimage.GPUImageFilter;

public class M_Beauty_ShapesActivity extends Activity implements View.OnClickListener
{
    public ArrayList<M_FrameModel> effectList;
    private M_EffectAdapter effectAdapter;
    private M_HorizontalListView hlv_effect;

    /**
     * Drawable id of the overlay last applied, used to skip re-rendering when the same effect is
     * tapped again; static, so it is shared by every instance of this screen.
     */
    public static int overlayid = -1;
    /**
     * Path of the last PNG written by saveBitmap, kept in a static field.
     */
    public static String url;
    private ImageView imgEdit,imgShapes;
    private M_HorizontalListView hlv_frame;
    public ArrayList<M_FrameModel> frameList;
    private M_EffectAdapter frameAdapter;
    public FrameLayout image_view;
    private Context mContext;
    private GPUImageFilter mFilter;
    private int  widthPixel;
    public GPUImage mGPUImage;
    private int INTERSTITIAL_AD_RESULT = 700;
    public ImageView previewImage;
    public FrameLayout facetuneBackgrndFram;
    private RelativeLayout facetune_parent, facetune_imagescrn;
    /**
     * Drawable id of the shape now used as background. Starting it at the first entry of
     * facetune_shapes_img means a first tap on that entry changes nothing.
     */
    public int aply_dfrntshape_id = 0;
    private LinearLayout scrollLayout;
    private int MaxResolution;
    public Bitmap applyEffects = null;
    private InterstitialAdHelper mInterstitialAd;
    private LinearLayout facetune_share;
    private View facetuneScreen = null;
    private ImageView color_btn;
    /**
     * Full-size shape backgrounds, indexed by the position tapped in hlv_frame, so it must stay in
     * step with the twenty entries added in setFrameList.
     */
    public final int[] facetune_shapes_img = {R.drawable.m_genda,
            R.drawable.m_cloud,
            R.drawable.m_tree,
            R.drawable.m_butterfly,
            R.drawable.m_flower,
            R.drawable.m_rabbit,
            R.drawable.m_deer,
            R.drawable.m_zebra,
            R.drawable.m_lion,
            R.drawable.m_snale,
            R.drawable.m_crushedheart,
            R.drawable.m_heartcld,
            R.drawable.m_complte2hrt,
            R.drawable.m_heartbulb,
            R.drawable.m_bettlehert,
            R.drawable.m_bettle,
            R.drawable.m_ocatgon,
            R.drawable.m_shape_circle,
            R.drawable.m_star,
            R.drawable.m_rhombous,};
    private Bitmap tintedShape;
    private Bitmap final_image = null;
    private boolean galleryshow = false;
    private String imagePath = null;
    public boolean isClicked = false;
    /**
     * Set once an effect has been rendered while shapes mode was on, which tells the effect
     * handler that the shared overlay bitmap may be recycled before the next one.
     */
    public Boolean isEffectApplied;
    /**
     * The chained assignment starts both Boolean objects at false rather than null, which the
     * unboxing in the if checks depends on.
     */
    public Boolean isShapesEnabled = isEffectApplied = false;
    /**
     * Once a colour is picked, every later shape choice is tinted with fillcolor instead of being
     * shown in its own colours.
     */
    public boolean iscolorfill = false;
    public int fillcolor;

    public Bitmap originalBmp = null;

    /**
     * Full-size overlays, indexed by the position tapped in hlv_effect, so it must keep the same
     * thirteen-entry order as setEffectList.
     */
    public final int[] vintage_large_img =
            {R.drawable.m_vintage_pic1,
                    R.drawable.m_vintage_pic2,
                    R.drawable.m_vintage_pic3,
                    R.drawable.m_vintage_pic4,
                    R.drawable.m_vintage_pic5,
                    R.drawable.m_vintage_pic6,
                    R.drawable.m_vintage_pic7,
                    R.drawable.m_vintage_pic8,
                    R.drawable.m_vintage_pic9,
                    R.drawable.m_vintage_pic10,
                    R.drawable.m_vintage_pic11,
                    R.drawable.m_vintage_pic12,
                    R.drawable.m_vintage_pic13};

    private void activeEdit() {
        imgShapes.setImageResource(R.drawable.m_shapeun);
        imgEdit.setImageResource(R.drawable.m_editpress);
    }

    private void activeShapes() {
        imgShapes.setImageResource(R.drawable.m_shapepress);
        imgEdit.setImageResource(R.drawable.m_editun);
    }

    private void activeShare() {
    }

    /**
     * The dialog opens on green. OK stores the colour and tints the current shape right away,
     * while Cancel leaves the colour state unchanged.
     */
    private void colorpicker() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener()
        {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color){
                iscolorfill = true;
                fillcolor = color;
                setbackgroundtoshapes(fillcolor);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog){
            }
        });
        dialog.show();
    }

    private void init() {
        imgEdit = findViewById(R.id.img_edit);
        imgShapes = findViewById(R.id.img_shapesEdit);
        imgEdit.setOnClickListener(this);
        imgShapes.setOnClickListener(this);
    }

    /**
     * Takes a snapshot of the shape screen as final_image: the old cache is dropped and the
     * previous snapshot recycled before the drawing cache is enabled and read again.
     */
    private void save() {
        if (facetuneScreen != null) {
            facetuneScreen.destroyDrawingCache();
        }
        if (final_image != null && !final_image.isRecycled()) {
            final_image.recycle();
            final_image = null;
            System.gc();
        }
        facetuneScreen.setDrawingCacheEnabled(true);
        final_image = facetuneScreen.getDrawingCache();
    }

    /**
     * Builds the thumbnail list of overlay effects. Each tap renders the matching full-size
     * overlay onto the untouched original, so effects replace each other instead of stacking.
     */
    private void setEffectList()
    {
        hlv_effect = findViewById(R.id.hlv_effect);
        effectList = new ArrayList<M_FrameModel>();
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small1));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small2));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small3));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small4));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small5));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small6));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small7));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small8));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small9));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small10));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small11));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small12));
        effectList.add(new M_FrameModel(R.drawable.m_vintage_pic_small13));
        effectAdapter = new M_EffectAdapter(M_Beauty_ShapesActivity.this, effectList);
        hlv_effect.setAdapter(effectAdapter);

        hlv_effect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                effectAdapter.setSelectedItem(i);
                effectAdapter.notifyDataSetChanged();

                // onCreate sets overlayid to a thumbnail id, which never equals a full-size id, so
                // the first tap on any effect always renders.
                if (overlayid != vintage_large_img[i]) {
                    overlayid = vintage_large_img[i];
                    // Start again from the original photo so the new overlay is not layered on the
                    // previous one.
                    applyEffects = originalBmp;
                    if (isEffectApplied) {
                        if (M_Beauty_GPUImageFilterTools.overlayBmp != null && !M_Beauty_GPUImageFilterTools.overlayBmp.isRecycled()) {
                            M_Beauty_GPUImageFilterTools.overlayBmp.recycle();
                            M_Beauty_GPUImageFilterTools.overlayBmp = null;
                            System.gc();
                        }
                    }

                    // Installs the overlay filter on mGPUImage through the filter tools callback,
                    // which must happen before the bitmap is rendered below.
                    Image_effect(M_Beauty_GPUImageFilterTools.EFFECT_OVERLAY);
                    try {
                        applyEffects = mGPUImage.getBitmapWithFilterApplied(applyEffects);
                        // In shapes mode the filtered photo replaces the sandbox view inside the
                        // shape; otherwise only the plain preview is updated.
                        if (isShapesEnabled) {
                            image_view.removeAllViews();
                            image_view.addView(new M_SandboxView(M_Beauty_ShapesActivity.this, applyEffects));
                            isEffectApplied = true;
                        } else
                            previewImage.setImageBitmap(applyEffects);
                    } catch (NullPointerException e) {
                        // On failure applyEffects still refers to originalBmp, so later shares and
                        // shape views use the unfiltered image. The effect id is cleared, so
                        // tapping the same effect tries it again.
                        mGPUImage.setImage(originalBmp);
                        overlayid = 0;
                        Toast.makeText(M_Beauty_ShapesActivity.this, "Could not apply the effect", Toast.LENGTH_SHORT).show();
                    } catch (OutOfMemoryError e) {
                        mGPUImage.setImage(originalBmp);
                        System.gc();
                        overlayid = 0;
                        Toast.makeText(M_Beauty_ShapesActivity.this, "Could not apply the effect", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // Unlike the two branches above, this one leaves the image in mGPUImage as
                        // it is and only clears the effect id.
                        overlayid = 0;
                        Toast.makeText(M_Beauty_ShapesActivity.this, "Could not apply the effect", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the thumbnail list of shapes. A tap at position i selects facetune_shapes_img[i] as
     * the background, and nothing is redrawn if that shape is already active.
     */
    private void setFrameList() {
        hlv_frame = findViewById(R.id.hlv_frame);
        frameList = new ArrayList<M_FrameModel>();
        frameList.add(new M_FrameModel(R.drawable.m_facetune2));
        frameList.add(new M_FrameModel(R.drawable.m_facetune1));
        frameList.add(new M_FrameModel(R.drawable.m_facetune3));
        frameList.add(new M_FrameModel(R.drawable.m_facetune4));
        frameList.add(new M_FrameModel(R.drawable.m_facetune5));
        frameList.add(new M_FrameModel(R.drawable.m_facetune6));
        frameList.add(new M_FrameModel(R.drawable.m_facetune7));
        frameList.add(new M_FrameModel(R.drawable.m_facetune8));
        frameList.add(new M_FrameModel(R.drawable.m_faceutne9));
        frameList.add(new M_FrameModel(R.drawable.m_facetune10));
        frameList.add(new M_FrameModel(R.drawable.m_facetune11));
        frameList.add(new M_FrameModel(R.drawable.m_facetune12));
        frameList.add(new M_FrameModel(R.drawable.m_facetune13));
        frameList.add(new M_FrameModel(R.drawable.m_facetune14));
        frameList.add(new M_FrameModel(R.drawable.m_facetune15));
        frameList.add(new M_FrameModel(R.drawable.m_facetune16));
        frameList.add(new M_FrameModel(R.drawable.m_facetune17));
        frameList.add(new M_FrameModel(R.drawable.m_faceutne18));
        frameList.add(new M_FrameModel(R.drawable.m_facetune19));
        frameList.add(new M_FrameModel(R.drawable.m_facetune20));
        frameAdapter = new M_EffectAdapter(M_Beauty_ShapesActivity.this, frameList);
        hlv_frame.setAdapter(frameAdapter);
        hlv_frame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                frameAdapter.setSelectedItem(i);
                frameAdapter.notifyDataSetChanged();
                if (aply_dfrntshape_id != facetune_shapes_img[i]) {
                    aply_dfrntshape_id = facetune_shapes_img[i];
                    // Keeps a chosen fill colour across shape changes by tinting the newly
                    // selected shape rather than showing the stock drawable.
                    if (iscolorfill)
                        setbackgroundtoshapes(fillcolor);
                    else
                        facetuneBackgrndFram.setBackgroundResource(aply_dfrntshape_id);
                    facetuneBackgrndFram.invalidate();
                }
            }
        });
    }

    /**
     * Opens the share screen for a saved file and waits for its result under
     * INTERSTITIAL_AD_RESULT. If the file was never written, only a retry toast is shown.
     */
    private void shareImage(String imageUri) {
        File imageFileToShare = new File(imageUri);

        if (imageFileToShare.exists()) {
            Uri uri = Uri.fromFile(imageFileToShare);
            Intent intents = new Intent(this, M_ShareActivity.class);
            intents.setData(uri);
            intents.putExtra("uri", uri);
            startActivityForResult(intents, INTERSTITIAL_AD_RESULT);
        } else {
            Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chosen filter comes back through the callback, which installs it with switchFilterTo and
     * asks the GPU image for a new render.
     */
    public void Image_effect(int textId) {
        M_Beauty_GPUImageFilterTools.Applyeffects(textId, M_Beauty_ShapesActivity.this, new M_Beauty_GPUImageFilterTools.OnGpuImageFilterChosenListener() {
            @Override
            public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                switchFilterTo(filter);
                mGPUImage.requestRender();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the share screen is passed back to this screen's caller, and this screen is
        // closed.
        if (requestCode == INTERSTITIAL_AD_RESULT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.facetune_share:
                activeShare();
                // galleryshow is false until a tab sets it. When false, only the filtered photo is
                // saved; when true, the composite shape screen is captured with save() first.
                if (!galleryshow)
                {
                    imagePath = saveBitmap(applyEffects);
                    // The image is saved on every tap, but the share screen opens at most once per
                    // second: isClicked blocks repeats until the delayed runnable clears it after
                    // 1000 ms.
                    if (!isClicked)
                    {
                        isClicked = true;
                        Runnable r = new Runnable()
                        {
                            @Override
                            public void run() {
                                isClicked = false;
                            }
                        };
                        view.postDelayed(r, 1000);
                        shareImage(imagePath);

                    }
                }
                else
                {
                    save();
                    imagePath = saveBitmap(final_image);
                    if (!isClicked)
                    {
                        isClicked = true;
                        Runnable r = new Runnable()
                        {
                            @Override
                            public void run() {
                                isClicked = false;
                            }
                        };
                        view.postDelayed(r, 1000);
                        shareImage(imagePath);
                }

            }
            break;

            case R.id.factune_shapes_color:
                colorpicker();
                break;

            case R.id.img_edit:
                activeEdit();
                // isShapesEnabled is never reset once the Shapes tab has been used, so from then
                // on the Edit tab shows the effect list over the shape screen instead of the plain
                // preview.
                if (!isShapesEnabled)
                {
                    galleryshow = false;
                    color_btn.setVisibility(View.GONE);
                    facetune_imagescrn.setVisibility(View.GONE);
                    hlv_frame.setVisibility(View.GONE);
                    scrollLayout.setVisibility(View.VISIBLE);
                    hlv_effect.setVisibility(View.VISIBLE);
                    previewImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    galleryshow = true;
                    color_btn.setVisibility(View.GONE);
                    facetune_imagescrn.setVisibility(View.VISIBLE);
                    hlv_frame.setVisibility(View.GONE);
                    scrollLayout.setVisibility(View.VISIBLE);
                    hlv_effect.setVisibility(View.VISIBLE);
                    previewImage.setVisibility(View.GONE);
                }
                break;

            case R.id.img_shapesEdit:
                activeShapes();
                // Rebuilds the sandbox view from the current filtered photo so an effect chosen in
                // edit mode appears inside the shape.
                if (applyEffects!=null)
                {
                    image_view.removeAllViews();
                    image_view.addView(new M_SandboxView(M_Beauty_ShapesActivity.this, applyEffects));
                }
                galleryshow = true;
                isShapesEnabled = true;
                color_btn.setVisibility(View.VISIBLE);
                facetune_imagescrn.setVisibility(View.VISIBLE);
                scrollLayout.setVisibility(View.VISIBLE);
                hlv_frame.setVisibility(View.VISIBLE);
                hlv_effect.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_beauty_shapes_activity);
        // The two lists are created before the defaults below, and those defaults then overwrite
        // the ids tracked for the current effect and shape.
        setEffectList();
        setFrameList();
        aply_dfrntshape_id = (R.drawable.m_genda);
        overlayid = R.drawable.m_vintage_pic_small1;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        widthPixel = displayMetrics.widthPixels;
        MaxResolution = widthPixel;
        mContext = this;
        // Caps MaxResolution at 550 px, for example 550 on a 1080 px wide display and 480 on a 480
        // px one.
        if (widthPixel > 550) {
            MaxResolution = 550;
        }
        imagePath = getIntent().getStringExtra("imagePath");
        // A path that cannot be decoded leaves originalBmp null, which is handled at the end of
        // onCreate by a toast and finish().
        originalBmp = BitmapFactory.decodeFile(imagePath);
        mGPUImage = new GPUImage(this);
        applyEffects = originalBmp;
        facetune_parent = findViewById(R.id.facetuneshapeparentLayout);
        facetuneBackgrndFram = findViewById(R.id.facetuneshapes_background);
        color_btn = findViewById(R.id.factune_shapes_color);
        facetune_imagescrn = findViewById(R.id.facetune_shape_screen);
        image_view = findViewById(R.id.facetuneimg_frame);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        facetuneScreen = facetune_parent.findViewById(R.id.facetune_shape_screen);
        scrollLayout = findViewById(R.id.scrollLayout);
        scrollLayout.setVisibility(View.GONE);
        facetune_share = findViewById(R.id.facetune_share);
        facetune_share.setOnClickListener(this);
        previewImage = findViewById(R.id.previewImage);
        previewImage.setImageBitmap(originalBmp);
        facetune_imagescrn.setVisibility(View.GONE);
        init();

        color_btn.setOnClickListener(this);
        // Sets the shape screen's height to the screen width so it is a centred square, for
        // example 1080 by 1080 on a 1080 px wide display.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) facetune_imagescrn.getLayoutParams();
        param.height = widthPixel;
        param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        facetune_imagescrn.setLayoutParams(param);
        if (originalBmp != null)
            image_view.addView(new M_SandboxView(this, applyEffects));
        else
        {
            Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Releases the bitmaps this screen holds: the last snapshot, the decoded original and the last
     * tinted shape.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (final_image != null && !final_image.isRecycled()) {
            final_image.recycle();
            final_image = null;
            System.gc();
        }
        if (originalBmp != null && !originalBmp.isRecycled())
        {
            originalBmp.recycle();
            originalBmp = null;
            System.gc();
        }

        if (tintedShape != null && !tintedShape.isRecycled()) {
            tintedShape.recycle();
            tintedShape = null;
            System.gc();
        }
    }

    /**
     * Writes the bitmap as a PNG named by the current Unix time in seconds, so two saves within
     * one second reuse one name and the older file is deleted first. The name is joined straight
     * onto FOLDER_NAME, so that folder path must end with a separator. As side effects it also
     * sets imagePath and the static url, and the path is returned even when writing failed, which
     * shareImage detects by the file being absent.
     */
    public String saveBitmap(Bitmap bitmap)
    {
        File dir = new File(M_AppUtils.FOLDER_NAME);
        dir.mkdirs();
        try
        {
            long fileDate = System.currentTimeMillis() / 1000;
            imagePath = M_AppUtils.FOLDER_NAME + fileDate + ".png";
            File f = new File(imagePath);
            if(f.exists())
            {
                f.delete();
            }
            f.createNewFile();
            url = imagePath;
            FileOutputStream fos = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            // Asks the media scanner to index the new file so it shows up in the gallery; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(M_Beauty_ShapesActivity.this, new String[] { f.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }

            });
        }
        catch (FileNotFoundException e)
        {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    //color picker bg
    public void setbackgroundtoshapes(int color)
    {
        // the previous tinted shape is recycled once the new background is set
        Bitmap previousShape = tintedShape;
        // A multiply of zero and an add of the picked colour set every pixel's RGB to that colour,
        // while alpha is left unchanged, so the shape's outline and transparency survive.
        LightingColorFilter mColorFilter = new LightingColorFilter(0x00000000, color);
        Paint mPaint = new Paint();
        mPaint.setColorFilter(mColorFilter);
        try
        {
            // Decodes a fresh copy of the current shape each time, so repeated tints start from
            // the stock drawable rather than an already tinted one.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), aply_dfrntshape_id);
            tintedShape = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(tintedShape);
            // Draws the mutable copy onto itself through the tinting paint, which recolours it in
            // place.
            canvas.drawBitmap(tintedShape, 0, 0, mPaint);
            BitmapDrawable bd = new BitmapDrawable(tintedShape);
            facetuneBackgrndFram.setBackgroundDrawable(bd);
            // The old tinted bitmap is recycled only after the new drawable is set, so the
            // background never refers to a recycled bitmap.
            if (previousShape!=null&& !previousShape.isRecycled())
            {
                previousShape.recycle();
                System.gc();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void switchFilterTo(final GPUImageFilter filter)
    {
        // A non-null filter always replaces the current one, while a null filter is stored only
        // when no filter has been set yet.
        if (mFilter == null || (filter != null)) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
        }
    }
}
