/*
 * Shows the given image URLs in a ViewPager, inflating one page per URL when the pager asks for
 * it, and starts at the requested index. Each page loads its picture through the application's
 * shared image loader and hides its loading view when the load completes or fails. Tapping the
 * picture closes the activity.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Full-screen pictures of an article (extra image_urls), opened at image_index; a tap closes it.
 */
public class ImagePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // Read once into a final list that the adapter closes over; getCount dereferences it, so
        // the intent must carry image_urls.
        final List<String> urls = getIntent().getStringArrayListExtra("image_urls");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are not cached; destroyItem removes them, so a page the pager drops is
                // inflated again and its image is requested again when it comes back.
                View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment,
                        container, false);
                final View loading = page.findViewById(R.id.loading);
                ImageView image = (ImageView) page.findViewById(R.id.image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // pic_unload_3 is the drawable passed to the display options. Both the complete
                // and the failed callbacks hide the loading view, so it is gone once the load ends
                // either way.
                CynerelReaderApplication.imageLoader.displayImage(urls.get(position), image,
                        ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_3), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                loading.setVisibility(View.GONE);
                            }
                        });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Defaults to the first page. It is applied after the adapter is set, so the pager already
        // knows the page count.
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }
}
