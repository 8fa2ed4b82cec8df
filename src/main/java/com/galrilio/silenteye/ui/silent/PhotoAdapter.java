/*
 * Binds the PhotoModel list shown in SilentFragment's grid to photo_view cells: a thumbnail, a
 * date and time taken from the file name, and a selection checkbox. The list reference is the one
 * the fragment passes in, so the fragment's changes appear after it calls notifyDataSetChanged.
 * SilentFragment switches selection mode by setting shouldShowSelectionCheckBox and notifying. In
 * that mode a tap toggles a photo's selection; otherwise it opens FullScreenImage. A long press on
 * any cell calls back to the fragment to enter selection mode.
 */
package com.galrilio.silenteye.ui.silent;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrilio.silenteye.R;
import com.galrilio.silenteye.Utility;
import com.galrilio.silenteye.application.SilentEyeApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

    private List<PhotoModel> photoModelList;
    /**
     * Read at bind time for checkbox visibility and at click time to choose between toggling and
     * opening.
     */
    public boolean shouldShowSelectionCheckBox = false;

    private SilentFragment photoLogFragment;

    public PhotoAdapter(List<PhotoModel> photoModelList, SilentFragment host) {
        super();
        this.photoModelList = photoModelList;
        this.photoLogFragment = host;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_view, viewGroup, false);
        // The long-press listener is set once per created view and returns false, so it does not
        // consume the long press.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                photoLogFragment.onCellLongPress();
                return false;
            }
        });
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoViewHolder photoViewHolder, int i) {

        final PhotoModel photoModel = photoModelList.get(i);
        boolean isSelected = photoModel.isSelected();
        String imagePath = photoModel.getPhotoPath();
        final File file = new File(imagePath);
        Picasso.get().load(file).fit().into(photoViewHolder.capturedImage);

        String time = String.valueOf(photoModel.getTimestamp());

        String fileName = file.getName();
        // The timestamp in milliseconds comes from the file name: ".jpg", "Picture_", a fixed
        // token and every underscore are removed, so Picture_90000.jpg gives 90000.
        String onlyDate = fileName.replace(".jpg", "")
                .replace("Picture_", "")
                .replace("comSac1298", "")
                .replace("_", "");


        // Writing the parsed value back into the model replaces any earlier timestamp, and
        // FullScreenImage reads this value from the model it receives.
        photoModel.setTimestamp(Long.parseLong(onlyDate));

        String date = Utility.getDate(Long.parseLong(onlyDate) / 1000);
        String formatedTime = Utility.getTime(Long.parseLong(onlyDate) / 1000);
        photoViewHolder.txtDate.setText(date + "\n" + formatedTime);

        photoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldShowSelectionCheckBox) {
                    // setChecked also fires the checkbox listener set below, which stores the same
                    // value in the model again.
                    photoModel.setSelected(!photoModel.isSelected());
                    photoViewHolder.checkBox.setChecked(photoModel.isSelected());
                } else {
                    Intent intent = new Intent(SilentEyeApplication.getApplication(), FullScreenImage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The whole model is passed as a Serializable extra under the key
                    // FullScreenImage reads.
                    intent.putExtra("imageObj", photoModel);
                    v.getContext().startActivity(intent);
                }
            }
        });
        // Every bind sets visibility explicitly, because a recycled holder may still show the
        // previous mode.
        if (shouldShowSelectionCheckBox) {
            photoViewHolder.checkBox.setVisibility(View.VISIBLE);

        } else {
            photoViewHolder.checkBox.setVisibility(View.GONE);
        }

        // Holders are recycled, so checkbox state is restored from the model on every bind, with the
        // previous photo's listener removed first.
        photoViewHolder.checkBox.setOnCheckedChangeListener(null);
        photoViewHolder.checkBox.setChecked(isSelected);

        photoViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                photoModel.setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (photoModelList == null) {
            return 0;
        }
        return photoModelList.size();
    }
}
