/*
 * Shows the photos from the hidden .SilentEyeFolder under external storage in a two-column grid,
 * newest first, or a text view when there are none. photoList is the same object PhotoAdapter
 * holds, so it is cleared and refilled in place on each onResume rather than replaced. A long
 * press enters selection mode: the adapter shows checkboxes and the host MainActivity's delete
 * menu item becomes visible. The back key and onDeleteTapped leave that mode. onDeleteTapped
 * removes every selected photo's file and model before it does so.
 */
package com.galrilio.silenteye.ui.silent;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrilio.silenteye.MainActivity;
import com.galrilio.silenteye.R;
import com.galrilio.silenteye.ui.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SilentFragment extends BaseFragment {

    private PhotoAdapter adapter;

    /**
     * Shared with the adapter by reference; mutate it in place so the adapter keeps seeing it.
     */
    private List<PhotoModel> photoList = new ArrayList<>();

    /**
     * Replaced with a new PhotoModel for each file during prepareModel.
     */
    private PhotoModel photoModel;

    private RecyclerView recyclerView;
    TextView noStalkerTV;

    /**
     * Mirrors the adapter's selection flag so the key listener knows whether back should end
     * selection mode.
     */
    private boolean isCheckboxVisible = false;

    public SilentFragment() {
        photoModel = new PhotoModel();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.fragment_silent_eye, container, false);

        getActivity().setTitle("Silent Eye");

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        noStalkerTV = view.findViewById(R.id.text_view);
        recyclerView = view.findViewById(R.id.photo_recycler_view);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        // onActivityCreated runs before onResume, so the adapter exists by the time onResume fills
        // the list and notifies.
        adapter = new PhotoAdapter(photoList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareModel();
        // The empty state is decided after the list is rebuilt from disk.
        if (photoList.isEmpty()) {
            noStalkerTV.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noStalkerTV.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The root view must be focusable and focused to receive the back key; the listener is set
        // again on each resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //in selection mode, back leaves the selection mode instead of navigating back
                    if (isCheckboxVisible) {
                        hideCheckboxAndDelete();
                        return true;
                    } else {
                        // Returning false leaves the back key to normal handling when not in
                        // selection mode.
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    private void prepareModel() {
        // Clearing first keeps repeated resumes from adding the same files twice.
        photoList.clear();
        File silentEyeFolder = new File(Environment.getExternalStorageDirectory().getPath()
                + File.separator + ".SilentEyeFolder" + File.separator);
        if (silentEyeFolder.exists()) {
            // listFiles can return null, for example on an I/O error, so that case adds nothing.
            File[] pictureFileList = silentEyeFolder.listFiles();

            if (pictureFileList != null) {
                for (int j = 0; j < pictureFileList.length; j++) {
                    File file1 = pictureFileList[j];
                    if (file1.isDirectory()) {
                        continue;
                    }
                    photoModel = new PhotoModel();
                    photoModel.setPhotoPath(file1.getAbsolutePath());
                    // Picture_90000.jpg gives 90000 here. Unlike PhotoAdapter, this keeps
                    // underscores; a name that does not parse keeps the model's default timestamp,
                    // the time the model was created.
                    String onlyDate = file1.getName()
                            .replace(".jpg", "")
                            .replace("Picture_", "")
                            .replace("comSac1298", "");
                    try {
                        Long file_timestamp = Long.parseLong(onlyDate);
                        photoModel.setTimestamp(file_timestamp);
                    } catch (Exception ignore) {
                    }
                    photoList.add(photoModel);
                }
            }

            // Comparing object2 to object1 sorts newest first, so 90000 comes before 30000;
            // Long.compare avoids the overflow a subtraction could cause.
            Collections.sort(photoList, new Comparator<PhotoModel>() {
                @Override
                public int compare(final PhotoModel object1, final PhotoModel object2) {
                    return Long.compare(object2.getTimestamp(), object1.getTimestamp());
                }
            });
        }
    }

    /**
     * Sets both selection flags, rebinds every cell so its checkbox shows, and reveals the delete
     * item in MainActivity's menu.
     */
    public void onCellLongPress() {
        isCheckboxVisible = true;
        adapter.shouldShowSelectionCheckBox = true;
        adapter.notifyDataSetChanged();
        if (getActivity() != null) {
            MenuItem menuItem = ((MainActivity) getActivity()).getMenu().findItem(R.id.menu_delete_item);
            menuItem.setVisible(true);
        }
    }

    //hides the checkbox and delete button
    public void hideCheckboxAndDelete() {
        // Clears both flags, rebinds every cell to hide the checkboxes, and hides the delete menu
        // item again.
        isCheckboxVisible = false;
        adapter.shouldShowSelectionCheckBox = false;
        adapter.notifyDataSetChanged();
        if (getActivity() != null) {
            MenuItem menuItem = ((MainActivity) getActivity()).getMenu().findItem(R.id.menu_delete_item);
            menuItem.setVisible(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the delete menu item when the fragment detaches; any exception on the way is
        // swallowed.
        try {
            if (getActivity() != null) {
                MenuItem menuItem = ((MainActivity) getActivity()).getMenu().findItem(R.id.menu_delete_item);
                menuItem.setVisible(false);
            }
        } catch (Exception e) {

        }
    }

    public void onDeleteTapped() {
        // Selected models are collected and removed in a single removeAll after the loop, because
        // removing from photoList during the for-each would throw ConcurrentModificationException.
        List<PhotoModel> photoToDelete = new ArrayList<>();
        boolean anyItemSelected = false;
        for (PhotoModel mediaModelItem : photoList) {
            if (mediaModelItem.isSelected()) {
                anyItemSelected = true;
                photoToDelete.add(mediaModelItem);

                String imagePath = mediaModelItem.getPhotoPath();
                try {
                    File imageFile = new File(imagePath);
                    // A file that no longer exists is skipped, and an exception while deleting is
                    // ignored, but that model is still removed from the list.
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                } catch (Exception ignore) {

                }
            }
        }
        if (anyItemSelected) {
            photoList.removeAll(photoToDelete);
        }
        // Also calls notifyDataSetChanged, so the grid stops showing the deleted photos.
        hideCheckboxAndDelete();
    }

    @Override
    protected String getMintBannerAdId() {
        return "YOUR_MINT_BANNER_AD_ID";
    }
}
