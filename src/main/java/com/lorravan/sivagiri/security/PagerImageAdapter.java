/*
 * Feeds a PagerAdapter one page per MissingKidsDetails, each page an inflated image_sliding_layout
 * whose ImageView gets the record's image loaded by Glide. The pager asks instantiateItem for a
 * page, which adds the view to the container and returns the view itself as the page key;
 * isViewFromObject relies on that identity, and destroyItem removes that same view.
 */
package com.lorravan.sivagiri.security;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorravan.sivagiri.R;

import java.util.List;

class PagerImageAdapter extends PagerAdapter {
    Context context;
    /**
     * Holds only the most recently inflated page's view; each page loads into its own view before
     * the next call overwrites this.
     */
    ImageView imload;
    LayoutInflater layoutInflater;
    List<MissingKidsDetails> mLists;

    public PagerImageAdapter(List<MissingKidsDetails> mLists, Context context) {
        this.mLists = mLists;
        this.context = context;

    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view== object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.image_sliding_layout, container, false);
        imload = view.findViewById(R.id.photoHolderButton);

        MissingKidsDetails missingKidsDetails = mLists.get(position);
        Glide.with(context).load(missingKidsDetails.getImage()).into(imload);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        super.destroyItem(container, position, object);

    }
}
