/*
 * Reads the picture file named by the intent's data URI and shows it decoded. The file is kept in
 * imageFile between onCreate and shareImage, which offers it to other apps through a content URI.
 */
package connect.app.candyselfiecamera.splashexit.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import connect.app.candyselfiecamera.R;

import java.io.File;

/**
 * Shows the saved picture whose file URI is the intent's data. Share offers it to other apps; OK answers
 * RESULT_OK, which closes the shapes screen and the editor back to the start screen. Back answers
 * RESULT_CANCELED and returns to the shapes screen.
 */
public class M_ShareActivity extends AppCompatActivity {
    private File imageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_share_activity);

        Uri uri = getIntent().getData();
        // Only the URI's path is used, so the data must name a readable file. decodeFile returns
        // null for a file it can't decode, which leaves the view blank.
        imageFile = new File(uri.getPath());
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        findViewById(R.id.share_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void shareImage() {
        // The authority must match the FileProvider declared for this package with ".provider".
        Uri sharedImageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, sharedImageUri);
        // The read grant lets the chosen app open the content URI without a storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser is shown each time instead of going to a default app.
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }
}
