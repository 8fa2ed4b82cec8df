/*
 * Supplies the pages of a ViewPager, one per PhotoModel, each showing that model's image file in a
 * zoomable view with a close button that finishes the host FullScreenImage. The inflated page view
 * is itself the key object returned for a position. That is why isViewFromObject compares by
 * identity and destroyItem removes the same view from the container.
 */
package com.galrilio.silenteye.ui.silent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;

import com.galrilio.silenteye.R;
import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FullScreenPagerAdapter extends PagerAdapter {
    private ArrayList<PhotoModel> photoModelArrayList;
    private FullScreenImage fullScreenImage;
    private LayoutInflater layoutInflater;

    public FullScreenPagerAdapter(FullScreenImage fullScreenImage, ArrayList<PhotoModel> photoModelArrayList) {
        this.fullScreenImage = fullScreenImage;
        this.photoModelArrayList = photoModelArrayList;

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater is fetched from the host activity each time a page is created.
        layoutInflater = (LayoutInflater) fullScreenImage.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.full_screen_view, container, false);

        ZoomageView viewImage = view.findViewById(R.id.imageZoom);
        Button btnClose = view.findViewById(R.id.btClose);
        Picasso.get().load(new File(photoModelArrayList.get(position).getPhotoPath())).fit().into(viewImage);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenImage.finish();
            }
        });
        // The adapter is responsible for adding the page to the container itself; the ViewPager
        // does not add it.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // A null list is treated as having no pages.
        if (photoModelArrayList == null) {
            return 0;
        }
        return photoModelArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
