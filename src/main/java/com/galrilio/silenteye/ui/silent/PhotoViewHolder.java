/*
 * Keeps the thumbnail, date text and checkbox views of one photo_view cell, looked up once when
 * the holder is built so that PhotoAdapter can reuse them on every bind.
 */
package com.galrilio.silenteye.ui.silent;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrilio.silenteye.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public ImageView capturedImage;
    public TextView txtDate;

    public CheckBox checkBox;

    public PhotoViewHolder(@NonNull View view) {
        super(view);
        capturedImage = view.findViewById(R.id.capturedImage);
        txtDate = view.findViewById(R.id.txtTime);

        checkBox = view.findViewById(R.id.checkbox);
    }
}
