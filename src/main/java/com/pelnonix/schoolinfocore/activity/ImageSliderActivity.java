package com.pelnonix.schoolinfocore.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Full-screen pictures that the user swipes through, opened from the picture lists. The pictures
 * come as file resource ids or links in the "pictureUrls" extra, and "startIndex" is the one shown
 * first.
 */
@EActivity
public class ImageSliderActivity extends SiaActivity {

    @Extra
    protected ArrayList<String> pictureUrls;

    @Extra
    protected int startIndex;

    @ViewById(R.id.imageSliderPager)
    protected ViewPager imageSliderPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_image_slider);
    }

    @AfterViews
    protected void afterViewsImageSliderActivity() {
        final ArrayList<String> urls = pictureUrls != null ? pictureUrls : new ArrayList<>();

        imageSliderPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView);
                // Not cropped, so the whole picture shows.
                SiaGlide.load(ImageSliderActivity.this, imageView, UrlUtils.getFileResourceUrl(urls.get(position)), false);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });

        // An index outside the list leaves the pager on its first picture.
        if (startIndex >= 0 && startIndex < urls.size()) {
            imageSliderPager.setCurrentItem(startIndex, false);
        }
    }

    /**
     * This screen has no progress indicator, so showProgress and hideProgress do nothing.
     */
    @Override
    protected View getProgressIndicatorView() {
        return null;
    }
}
