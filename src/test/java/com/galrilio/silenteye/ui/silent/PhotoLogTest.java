/*
 * Covers the intruder photo log in MainActivity and the full-screen viewer it opens, using JPEG
 * files written to a hidden folder on external storage. The grid lists photos newest first, dated
 * from the millisecond number in each file name, and supports long-press selection and deletion.
 * The viewer asks for confirmation in a dialog before it shows, shares or deletes a photo.
 */
package com.galrilio.silenteye.ui.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrilio.silenteye.MainActivity;
import com.galrilio.silenteye.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhotoLogTest {

    @Before
    public void installPicasso() {
        // the system installs the manifest's providers on a device; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FileProvider caches its roots across tests, each of which has its own data folder
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * Writes a real 4 by 4 JPEG under the caller's name, since the grid takes each photo's time
     * from its name.
     */
    private static File photo(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), ".SilentEyeFolder");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Idles, then measures and lays out the grid at 1080 by 1920 so holders exist for the first
     * positions; a position not laid out gives null.
     */
    private static PhotoViewHolder cell(MainActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.photo_recycler_view);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return (PhotoViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    /**
     * Builds the expected date text with the pattern the cells show, a line break between date and
     * time, in the default locale.
     */
    private static String shown(long millis) {
        return new SimpleDateFormat("dd MMM yyyy\nhh:mm a", Locale.getDefault()).format(new Date(millis));
    }

    @Test
    public void logShowsNewestFirstSelectsAndDeletes() throws Exception {
        File older = photo("Picture_1600000000000.jpg");
        File newer = photo("Picture_1700000000000.jpg");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.text_view).getVisibility());
        // 1700000000000 is larger than 1600000000000, so the newer photo sits at position 0.
        assertEquals(shown(1700000000000L), cell(activity, 0).txtDate.getText().toString());
        assertEquals(shown(1600000000000L), cell(activity, 1).txtDate.getText().toString());

        // A long click enters selection mode: every cell shows its checkbox and the delete item
        // appears; back leaves the mode without finishing the activity.
        cell(activity, 0).itemView.performLongClick();
        assertEquals(View.VISIBLE, cell(activity, 1).checkBox.getVisibility());
        assertTrue(activity.getMenu().findItem(R.id.menu_delete_item).isVisible());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, cell(activity, 1).checkBox.getVisibility());
        assertFalse(activity.getMenu().findItem(R.id.menu_delete_item).isVisible());

        // Long click then click leaves only the newest photo selected.
        cell(activity, 0).itemView.performLongClick();
        cell(activity, 0).itemView.performClick();
        // a recycled cell bound from the older photo to the selected newer one
        RecyclerView grid = activity.findViewById(R.id.photo_recycler_view);
        PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
        // Rebinding one holder from position 1 to position 0 must not change which photo is
        // selected: the delete below removes only the newer file.
        PhotoViewHolder recycled = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(recycled, 1);
        adapter.onBindViewHolder(recycled, 0);
        activity.onOptionsItemSelected(activity.getMenu().findItem(R.id.menu_delete_item));
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(shown(1600000000000L), cell(activity, 0).txtDate.getText().toString());
        assertFalse(activity.getMenu().findItem(R.id.menu_delete_item).isVisible());

        // With the last photo gone, resuming reloads the list and shows the empty text.
        older.delete();
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view).getVisibility());
    }

    @Test
    public void photoOpensFullScreenWithTheTimeOfItsName() throws Exception {
        // The time still comes from the trailing number when the name has an extra part before it.
        File file = photo("Picture_comSac1298_1650000000000.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(shown(1650000000000L), cell(main, 0).txtDate.getText().toString());
        cell(main, 0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        // The viewer opens with a dialog; textView3 cancels and finishes it, while textView4 in a
        // second viewer confirms and shows the time on one line.
        FullScreenImage cancelled = Robolectric.buildActivity(FullScreenImage.class, open).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
        assertTrue(cancelled.isFinishing());

        FullScreenImage screen = Robolectric.buildActivity(FullScreenImage.class, open).setup().get();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.full_screen_image_view_alert_msg),
                ((TextView) ask.findViewById(R.id.textView2)).getText().toString());
        ask.findViewById(R.id.textView4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(shown(1650000000000L).replace('\n', ' '), ((TextView) screen.findViewById(R.id.timestamp)).getText().toString());

        // Sharing runs off the main thread, so the loop polls for about five seconds for the
        // chooser.
        screen.findViewById(R.id.shareBtn).performClick();
        Intent chooser = null;
        for (int i = 0; i < 250 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.galrilio.silenteye.fileprovider/shared_images/image.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/image.png").length() > 0);

        // Deleting removes the file and finishes the viewer.
        screen.findViewById(R.id.deleteBtn).performClick();
        assertFalse(file.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoThatCannotBeDecodedSharesNothing() throws Exception {
        // Overwrites the JPEG with plain text so the viewer cannot decode it.
        try (FileOutputStream out = new FileOutputStream(photo("Picture_1650000000000.jpg"))) {
            out.write("not a picture".getBytes());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        cell(main, 0).itemView.performClick();
        FullScreenImage screen = Robolectric.buildActivity(FullScreenImage.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView4).performClick();

        screen.findViewById(R.id.shareBtn).performClick();
        View progress = screen.findViewById(R.id.progressBar);
        // Waits for the progress bar to go; afterwards the window must accept touches again and no
        // share activity starts.
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
