/*
 * Shows a full-screen, swipeable viewer for the image URLs passed in "iconUrls". It opens at the
 * "currentItem" index and shows an "n/total" counter. One ImageView is inflated per URL at the
 * start. IconAdapter attaches a page's view to the pager and loads its URL with Glide at screen
 * size. On destroyItem it detaches the view and clears Glide's request, so the same view can be
 * attached again later. Page changes update the counter.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;

import java.util.ArrayList;
import java.util.List;

public class DeviceIconActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private IconAdapter iconAdapter;
    private TextView tvPosition;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devcie_icon);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        ArrayList<String> urlList = getIntent().getStringArrayListExtra("iconUrls");
        // The view list is the same size as the URL list, so getCount equals the number of URLs.
        iconAdapter = new IconAdapter(urlList, createImageViewList(urlList));
        viewPager.setAdapter(iconAdapter);
        viewPager.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
        // The index is incremented before the text is joined, so currentItem 2 of 5 URLs reads
        // "3/5". The "iconUrls" extra must be present, since its size is read.
        tvPosition.setText(getIntent().getIntExtra("currentItem", 0) + 1 + "/" + urlList.size());
        viewPager.addOnPageChangeListener(this);
    }


    @SuppressLint("InflateParams")
    private List<ImageView> createImageViewList(ArrayList<String> urlList) {
        List<ImageView> viewList = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            // Inflated with no parent, so the pager supplies the layout params when the view is
            // added.
            viewList.add((ImageView) LayoutInflater.from(this).inflate(R.layout.device_icon_slid_item, null));
        }
        return viewList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onPageSelected(int position) {
        tvPosition.setText(position + 1 + "/" + iconAdapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class IconAdapter extends PagerAdapter {
        private final List<String> urlList;
        private final List<ImageView> viewList;

        IconAdapter(List<String> urlList, List<ImageView> viewList) {
            this.urlList = urlList;
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each position owns one fixed ImageView. Because destroyItem removes it from the
            // container, it has no parent when it is added again.
            ImageView imageView = viewList.get(position);
            container.addView(imageView);
            Glide.with(DeviceIconActivity.this)
                    .load(urlList.get(position))
                    .placeholder(R.drawable.placeholder)
                    .override(Functions.getScreenWidth(DeviceIconActivity.this), Functions.getScreenHeight(DeviceIconActivity.this))
                    .error(R.drawable.placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            // Cancels any pending load into this view and releases its image.
            Glide.clear((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }
    }
}
