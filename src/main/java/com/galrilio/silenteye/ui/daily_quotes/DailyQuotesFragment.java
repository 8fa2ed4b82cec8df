/*
 * Shows the shared quotes as a swipeable card stack and lets the user save or share the top card
 * as a PNG. Once the activity is created, a background thread makes Singlton load the quotes,
 * copies and shuffles them, and may put a quote from the launching intent first. It then posts the
 * copy to the main thread, where it replaces the adapter's list. The share and download buttons
 * screenshot the top card through Utility. Sharing writes the image to the app cache and opens a
 * chooser through FileProvider, while downloading writes it to a public Pictures folder and has
 * the media scanner index it. Destroying the fragment empties the shared list.
 */
package com.galrilio.silenteye.ui.daily_quotes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galrilio.silenteye.MainActivity;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.Utility;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.galrilio.silenteye.singlton.Singlton;
import com.galrilio.silenteye.ui.BaseFragment;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DailyQuotesFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * The adapter's copy of the shared singleton list. It changes only on the main thread, where the
     * loaded quotes replace it before the adapter is refreshed.
     */
    private List<QuotesModel> quotesModels = new ArrayList<>(Singlton.getInstance().getQuotes(true));
    private QuotesAdapter adapter;
    private CardStackView cardStackView;
    private CardStackLayoutManager cardStackLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view field from BaseFragment is what onActivityCreated later searches for the card
        // stack and buttons, so it has to be set here first.
        view = inflater.inflate(R.layout.fragment_daily_quote, container, false);
        getActivity().setTitle(R.string.title_daily_quote);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cardStackView = view.findViewById(R.id.recycleView);
        cardStackLayoutManager = new CardStackLayoutManager(SilentEyeApplication.getApplication());
        // Three cards are drawn at once, stacked from the top, and they can be swiped in any
        // direction.
        cardStackLayoutManager.setVisibleCount(3);
        cardStackLayoutManager.setStackFrom(StackFrom.Top);
        cardStackLayoutManager.setDirections(Direction.FREEDOM);

        cardStackView.setLayoutManager(cardStackLayoutManager);

        // The adapter keeps a reference to quotesModels, not a copy, so the later clear and addAll
        // on this list are what notifyDataSetChanged shows.
        adapter = new QuotesAdapter(quotesModels, this);
        cardStackView.setAdapter(adapter);
        // Parsing runs off the main thread. The shared list is filled in place, and a copy of it
        // replaces the adapter's list on the main thread, where the adapter is then refreshed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Singlton.getInstance().handleQuotes();
                    // A copy of the shared list, shuffled again after loading.
                    final List<QuotesModel> loadedQuotes = new ArrayList<>(Singlton.getInstance().getQuotes(true));
                    // A quote passed in the launching intent's extras, with type set to "quote",
                    // is inserted at index 0 so it becomes the first card.
                    Intent intent = getActivity().getIntent();
                    if (intent != null) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            String command = bundle.getString("type");
                            if (command != null) {
                                if (command.equals("quote")) {
                                    QuotesModel quotesModel = (QuotesModel) bundle.getSerializable("quote");
                                    if (quotesModel != null)
                                        loadedQuotes.add(0, quotesModel);

                                }
                            }
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                quotesModels.clear();
                                quotesModels.addAll(loadedQuotes);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        view.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuoteShareTapped();
            }
        });

        view.findViewById(R.id.downloadBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name ends with the current time in milliseconds, so repeated downloads
                // create separate files rather than overwrite one.
                Bitmap shareImg = Utility.screenShot(cardStackLayoutManager.getTopView());
                String fileName = "Silent Eye" + System.currentTimeMillis();
                try {
                    saveImageToExternal(fileName, shareImg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rewind brings the most recently swiped card back to the top of the stack.
                cardStackView.rewind();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDetach() {
        // On detach the share-quote menu item is hidden through the host's menu, which requires
        // the host activity to be a MainActivity.
        super.onDetach();
        ((MainActivity) getActivity()).getMenu().findItem(R.id.menu_share_quote_item).setVisible(false);
    }

    public void saveImageToExternal(String imgName, Bitmap bm) throws IOException {
        // Images go into a Quotes subfolder of the public Pictures directory, created if absent,
        // with the name imgName plus ".png".
        File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Quotes");
        sd.mkdirs();
        File dest = new File(sd, imgName + ".png");

        FileOutputStream out = new FileOutputStream(dest);
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            final Handler handler = new Handler(Looper.getMainLooper());
            // After the PNG is written, the media scanner indexes it so gallery apps list it; the
            // toast is posted to the main looper because the scan callback need not run on it.
            MediaScannerConnection.scanFile(SilentEyeApplication.getApplication(), new String[]{dest.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SilentEyeApplication.getApplication(), "Saved To Gallery", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            // Any failure reaches the caller as an IOException with its cause, which the download
            // button handler logs.
            out.close();
            throw new IOException(e);
        }
    }

    public void onQuoteShareTapped() {
        // The screenshot of the top card's view is taken on the calling (main) thread, and the
        // worker thread only compresses and writes the bitmap.
        Bitmap shareImg = Utility.screenShot(cardStackLayoutManager.getTopView());
        new Thread() {
            @Override
            public void run() {
                try {
                    File mediaStorage = new File(SilentEyeApplication.getApplication().getCacheDir(), "images");
                    mediaStorage.mkdirs();
                    // Every share overwrites the same cache file, images/image.png, and the posted
                    // runnable below rebuilds that same path.
                    FileOutputStream out = new FileOutputStream(mediaStorage + "/" + "image" + ".png");
                    try {
                        shareImg.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // If writing fails, the thread returns and no chooser is opened.
                    return;
                }
                // The share chooser is started on the main thread once the image is written.
                new Handler(SilentEyeApplication.getApplication().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        File mediaStorage = new File(SilentEyeApplication.getApplication().getCacheDir(), "images");
                        File img = new File(mediaStorage, "image.png");

                        // The cached file is exposed through FileProvider under the given
                        // authority, and the read-permission flag lets the chosen app open that
                        // content URI.
                        Uri contentUri = FileProvider.getUriForFile(SilentEyeApplication.getApplication(), "com.galrilio.silenteye.fileprovider", img);
                        if (contentUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setDataAndType(contentUri, SilentEyeApplication.getApplication().getContentResolver().getType(contentUri));
                            // The image goes as EXTRA_STREAM, and a promotional text goes
                            // alongside it.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Get Daily Quotes on your mobile!\nTry Now - http://quotes-app.example/try");
                            shareIntent.setType("*/*");
                            startActivity(Intent.createChooser(shareIntent, "Choose an app"));

                        }
                    }
                });


            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying the shared list here makes the next quotes screen parse the resource again in
        // handleQuotes.
        Singlton.getInstance().clearQuotes();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getMintBannerAdId() {
        return "YOUR_MINTEGRAL_QUOTES_BANNER_AD_ID";
    }
}
