/*
 * Feeds a ViewPager with one image page per PromotionSlider_Object in the supplied list.
 * instantiateItem inflates the promotion_slider layout and starts a Glide load of the item's image
 * into it. It then adds the page to the container and returns the page view itself as the key,
 * which isViewFromObject compares and destroyItem removes. The adapter keeps no saved state, so
 * the pager builds its pages again from the list.
 */
package com.draranor.dotbnc.Adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.draranor.dotbnc.Model.PromotionSlider_Object;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.GlideApp;

import java.util.List;

public class PromotionsSliderAdapter extends PagerAdapter {


    /**
     * Held by reference; getCount reads its size on each call, so the pager sees the list's
     * current length.
     */
    private List<PromotionSlider_Object> imageModelArrayList;
    private LayoutInflater inflater;
    private Context context;


    public PromotionsSliderAdapter(Context context, List<PromotionSlider_Object> imageModelArrayList){
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageModelArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated without attaching to the container, so it can be inserted at index 0 further
        // down.
        View imageLayout = inflater.inflate(R.layout.promotion_slider, view, false);

        final ImageView imageView = imageLayout.findViewById(R.id.image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {

            // The loading icon shows until the image arrives, and the logo replaces it if the load
            // fails.
            RequestOptions requestOptions = new RequestOptions()
                   .placeholder(R.drawable.ic_loading)
                   .error(R.drawable.ic_logo_primary);

            GlideApp.with(context)
                   .load(imageModelArrayList.get(position).getImage_drawable())
                   .apply(requestOptions)
                   .centerInside()
                   .into(imageView);


        } catch (IllegalArgumentException e) {
        }

        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so equality with the view identifies
        // the page.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        // Returning null means the pager stores no adapter state when it is recreated.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
