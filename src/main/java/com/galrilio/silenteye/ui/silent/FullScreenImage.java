/*
 * Shows one captured photo, passed in as a serialized PhotoModel under the extra "imageObj", with
 * its capture date and time, and lets the user delete the file or share a PNG copy of it. Users
 * without the ad-free purchase first get a dialog that cannot be cancelled: they either watch an
 * interstitial ad or the screen closes. Sharing decodes the photo on the main thread and writes
 * cache/images/image.png on a worker thread. It then posts back to the main looper to build a
 * FileProvider Uri, start a chooser and undo the touch block and progress bar that the share tap
 * set.
 */
package com.galrilio.silenteye.ui.silent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.galrilio.silenteye.BaseActivity;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.Utility;
import com.galrilio.silenteye.ads.AdMob;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.billing.NewBillingSingleton;
import com.galrilio.silenteye.setting.CustomDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class FullScreenImage extends BaseActivity {

    private ImageView imageView;
    private ProgressBar progressBar;
    private PhotoModel photoModel;
    private ArrayList<PhotoModel> photoModelArrayList;
    private ViewPager viewPager;
    private FullScreenPagerAdapter adapter;
    private CircleIndicator circleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        //Users without the ad-free purchase are asked to watch a video ad first
        if (!NewBillingSingleton.getInstance(this).isAdsPurchased()) {
            askAndShowAd();
        }

        progressBar = findViewById(R.id.progressBar);
        // The progress bar is only shown while a share is in progress.
        progressBar.setVisibility(View.GONE);
        // Callers must put a PhotoModel under "imageObj"; PhotoAdapter does so before starting
        // this activity.
        final PhotoModel photoModel = (PhotoModel) getIntent().getSerializableExtra("imageObj");
        // The model's timestamp is in milliseconds and is divided by 1000 before formatting, so
        // 90000 ms becomes 90 seconds.
        String date = Utility.getDate(photoModel.getTimestamp() / 1000);
        String time = Utility.getTime(photoModel.getTimestamp() / 1000);
        ((TextView) findViewById(R.id.timestamp)).setText(date + " " + time);

        imageView = findViewById(R.id.imageView);
        final String fileName = photoModel.getPhotoPath();
        final File file = new File(fileName);

        // Picasso loads the file off the main thread and fit() scales it to the ImageView's
        // measured size.
        Picasso.get().load(file).fit().into(imageView);

        ImageView deleteBtn = findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is deleted and the screen closed only when the file still exists; for a
                // file that is already gone the tap does nothing.
                if (file.exists()) {
                    file.delete();
                    finish();
                }
            }
        });

        ImageView shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Touches on the whole window stay blocked and the progress bar stays visible
                // until the share chooser is launched or the copy fails. This keeps a second share
                // from starting while the copy is being written.
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // The bitmap is decoded here on the main thread, and is null for a missing or
                // undecodable photo. Writing it out happens on the background thread below.
                final Bitmap shareImg = BitmapFactory.decodeFile(fileName);
                new Thread() {

                    public void run() {
                        boolean written = false;
                        try {
                            // Every share writes to the same cache/images/image.png, so each new
                            // share overwrites the previous copy; mkdirs does nothing if the
                            // folder already exists.
                            File file = new File(SilentEyeApplication.getApplication().getCacheDir(), "images");
                            file.mkdirs();
                            FileOutputStream stream = new FileOutputStream(
                                    file + "/image.png");
                            try {
                                // PNG is lossless, so Bitmap.compress ignores the quality value of
                                // 100; written stays false when there is no bitmap or compress
                                // reports failure.
                                written = shareImg != null && shareImg.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            } finally {
                                // The stream is closed in finally, so it is released even if
                                // compress throws.
                                stream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The inner Runnable needs a final copy of the result.
                        final boolean shareable = written;

                        // Launching the chooser and touching views must happen on the main thread.
                        // This runs even when writing the copy failed, but then starts no chooser.
                        new Handler(SilentEyeApplication.getApplication().getMainLooper()).post(new Runnable() {
                            public void run() {
                                File file = new File(SilentEyeApplication.getApplication().getCacheDir(), "images");
                                File newFile = new File(file, "image.png");
                                // The authority string has to match a FileProvider declared for
                                // the app whose paths cover the cache images folder, or
                                // getUriForFile throws IllegalArgumentException.
                                Uri contentUri = FileProvider.getUriForFile(
                                        SilentEyeApplication.getApplication(),
                                        "com.galrilio.silenteye.fileprovider",
                                        newFile);
                                if (contentUri != null && shareable) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                                    shareIntent.setDataAndType(contentUri,
                                            SilentEyeApplication.getApplication().getContentResolver().getType(contentUri));
                                    // Receiving apps read the image through EXTRA_STREAM, together
                                    // with the read grant added above.
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "I just used Silent Eye app to capture photos of people trying to unlock my mobile phone.\nTry Now!\nLink - https://app.example/share");
                                    shareIntent.setType("*/*");
                                    startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                                }
                                // These run whether or not a chooser was started, so the window
                                // accepts touches again and the spinner hides after both success
                                // and failure.
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }.start();
            }
        });
    }

    /**
     * Builds the ad prompt from CustomDialog. Watching the video dismisses the dialog and shows an
     * interstitial through AdMob. Cancel dismisses it and finishes the activity, so the photo
     * cannot be viewed without one of the two choices.
     */
    private void askAndShowAd() {
        CustomDialog builder = new CustomDialog(this);

        final AlertDialog alert = builder.create();
        // Non-cancelable, so back and outside taps cannot dismiss the prompt without choosing.
        alert.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.full_screen_image_view_alert_msg));
        builder.setTitle(getString(R.string.confirm));
        builder.setPositiveBtn(getResources().getString(R.string.watch_video), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                alert.dismiss();
                AdMob.get().showInterstitialAd(null, FullScreenImage.this, false, true);
            }
        });
        builder.setNegativeBtn(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert.dismiss();
                FullScreenImage.this.finish();
            }
        });
        alert.show();
    }
}
