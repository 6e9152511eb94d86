/*
 * Runs one colouring screen. onCreate decodes the photo and shows it. Each colour picked in the
 * AmbilWarna dialog repaints a fresh copy through colorRegion, which builds each face's 68
 * landmarks and calls drawRegion. Done saves the coloured copy to the temp folder, but only if a
 * face was coloured, and SendURL returns that path with getResultCode. Subclasses override
 * drawRegion and getResultCode to colour other regions.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import connect.app.candyselfiecamera.R;
import connect.app.candyselfiecamera.beautylib.M_AppUtils;
import connect.app.candyselfiecamera.beautylib.M_Landmark;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Colours one face region of the image in "imagePath" in a picked colour: the lips, both cheeks
 * (blush) or the face inside the jaw line (foundation), chosen by the M_Beauty_FaceTuneEditor.Options
 * in the "isBlushChecked" extra. The region comes from M_Beauty_FaceTuneEditor.faceLandmarks.
 */
public class M_Beauty_LipColorActivity extends Activity {
    /**
     * Starts as the incoming path. After Done on a changed image it holds the saved temp file's
     * path, and that path is returned.
     */
    public String imagePath;
    /**
     * Set once colorRegion has drawn on a complete face. It decides whether Done saves and which
     * result code is sent. It is reset when the screen is left.
     */
    public Boolean btnOnclick = false;
    /**
     * Subclasses override getResultCode rather than this field.
     */
    private int LIPS_RESULT_CODE = 200;
    /**
     * Null when the extra is missing. drawRegion then matches neither BLUSH nor FOUNDATION and
     * colours the lips.
     */
    private M_Beauty_FaceTuneEditor.Options option;
    /**
     * The unchanged photo that every pick starts from.
     */
    private Bitmap topImage = null;
    /**
     * The latest coloured copy. It stays null until a colour is picked, but it is read only when
     * btnOnclick is true, and that is only ever true after a pick.
     */
    private Bitmap colorBitmap = null;
    private ImageView colorImg;
    /**
     * An opaque ARGB colour that the dialog opens with; after that it holds the last colour
     * chosen.
     */
    private int pickedColor = 0xFFD81B60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_beauty_lipcolor_activity);
        imagePath = getIntent().getStringExtra("imagePath");
        option = (M_Beauty_FaceTuneEditor.Options) getIntent().getSerializableExtra("isBlushChecked");
        topImage = BitmapFactory.decodeFile(imagePath);

        colorImg = findViewById(R.id.lipcolor_img);
        colorImg.setImageBitmap(topImage);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.img_pickcolor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickColor();
            }
        });
        findViewById(R.id.lipcolor_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a coloured face the original path is returned unchanged, and nothing is
                // written.
                if (btnOnclick) {
                    imagePath = saveBitmap(colorBitmap);
                }
                // SendURL finishes only when a file exists at the path; otherwise the screen stays
                // open.
                SendURL(imagePath);
            }
        });
    }

    public int getResultCode() {
        return LIPS_RESULT_CODE;
    }

    public void pickColor() {
        new AmbilWarnaDialog(this, pickedColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Stored so the next dialog opens at the chosen colour.
                pickedColor = color;
                // Each pick colours the unchanged photo again, so colours do not pile up.
                colorBitmap = colorRegion(topImage, color);
                colorImg.setImageBitmap(colorBitmap);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        }).show();
    }

    /**
     * Draws the colour over a copy of the image, partly transparent so the photo shows through,
     * in the region of every face found. The landmarks of each face run from index 0 to 67, so the
     * image counts as changed only when a whole face was found.
     */
    public Bitmap colorRegion(Bitmap image, int color) {
        // A mutable copy, so a Canvas can draw on it while the source bitmap stays untouched.
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Must follow setColor, because setColor also takes the colour's alpha. Here 110 of 255,
        // about 43% opacity, replaces the picked colour's own alpha.
        paint.setAlpha(110);
        // One array serves every face. Each face's landmarks overwrite the earlier face's slots,
        // and the face is drawn when index 67 arrives, so each face's landmarks must end with
        // index 67. Two faces of 68 landmarks each give two drawRegion calls.
        PointF[] face = new PointF[68];
        for (M_Landmark landmark : M_Beauty_FaceTuneEditor.faceLandmarks) {
            face[landmark.index] = landmark.point;
            if (landmark.index == 67) {
                drawRegion(canvas, paint, face);
                btnOnclick = true;
            }
        }
        return result;
    }

    public void drawRegion(Canvas canvas, Paint paint, PointF[] face) {
        if (option == M_Beauty_FaceTuneEditor.Options.BLUSH) {
            // Points 2, 31 and 41 lie on the side of the face whose eye is 36-41. Points 14, 35
            // and 46 are their mirror on the other side.
            drawBlush(canvas, paint, face[2], face[31], face[41]);
            drawBlush(canvas, paint, face[14], face[35], face[46]);
            return;
        }
        Path path = new Path();
        // Even-odd filling leaves the inner lip outline (the open mouth) uncoloured.
        path.setFillType(Path.FillType.EVEN_ODD);
        if (option == M_Beauty_FaceTuneEditor.Options.FOUNDATION) {
            // Closing points 0 to 16 joins the two ends of the jaw line with a straight line, and
            // the area enclosed is filled.
            addOutline(path, face, 0, 16);
        } else {
            addOutline(path, face, 48, 59);
            addOutline(path, face, 60, 67);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * A round patch centred between the jaw, the nostril and the lower eyelid, fading out to its
     * edge.
     */
    private void drawBlush(Canvas canvas, Paint paint, PointF jaw, PointF nose, PointF eye) {
        // The centre is the mean of the three points. Jaw (100,300), nose (200,280) and eye
        // (160,200) give a centre of (153.3,260) and a radius of hypot(-100,20)/2 ≈ 51.
        float cx = (jaw.x + nose.x + eye.x) / 3;
        float cy = (jaw.y + nose.y + eye.y) / 3;
        float radius = (float) Math.hypot(jaw.x - nose.x, jaw.y - nose.y) / 2;
        // Carries the alpha of 110 set in colorRegion, so the gradient starts at that opacity. The
        // mask clears only the alpha byte, so the gradient fades to the same RGB at full
        // transparency.
        int color = paint.getColor();
        Paint blush = new Paint(Paint.ANTI_ALIAS_FLAG);
        blush.setShader(new RadialGradient(cx, cy, radius, color, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, blush);
    }

    public void addOutline(Path path, PointF[] face, int from, int to) {
        // Every index from "from" through "to" must have been filled. For 48 to 59 that is 12
        // points joined in order and closed back to the first.
        path.moveTo(face[from].x, face[from].y);
        for (int i = from + 1; i <= to; i++) {
            path.lineTo(face[i].x, face[i].y);
        }
        path.close();
    }

    public void SendURL(String imagePath) {
        File imgtemp = new File(imagePath);
        if (imgtemp.exists()) {
            Intent returnIntent = new Intent();
            returnIntent.setData(Uri.fromFile(imgtemp));
            // As in the other tools: the screen's code after a change, otherwise 0.
            setResult(btnOnclick ? getResultCode() : 0, returnIntent);
            btnOnclick = false;
            finish();
        }
    }

    public String saveBitmap(Bitmap bitmap) {
        // The folder name ends in "/", so the file name can be appended directly.
        String path = M_AppUtils.TEMP_FOLDER_NAME;
        new File(path).mkdirs();
        File isfile = new File(path + "temp.png");
        try {
            // The name is fixed, so each save replaces the previous temp.png in the folder.
            isfile.delete();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(isfile));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.close();
            // Lets the media store pick up the new file.
            MediaScannerConnection.scanFile(this, new String[]{isfile.toString()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned even when writing failed. SendURL then acts on whether the file exists.
        return isfile.getPath();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Result 0 with an empty intent, whatever was coloured.
        setResult(0, new Intent());
        btnOnclick = false;
        finish();
    }
}
