/*
 * Full-screen image viewer: it reads a list of image paths and a start index from the Intent,
 * shows one zoomable PhotoView per page and keeps a "current/total" page label in step with
 * swipes. Pages are created and removed through the inner PagerAdapter, which loads each image
 * with Glide. The save button passes the current page's path to GlideCacheImageAsyncTask and shows
 * a toast when it succeeds. Closing, whether from the close icon or elsewhere, runs the overridden
 * finish, which plays a slide-out animation.
 */
package com.evtevel.dianwu.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanverix.commonlib.base.EvBaseActivity;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.cph.photoView.PhotoViewPager;
import com.evtevel.dianwu.util.GlideCacheImageAsyncTask;
import com.evtevel.dianwu.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * @desc 图片查看界面
 */

public class PhotoViewMainActivity extends EvBaseActivity
{
    private static final String TAG = "PhotoViewMainActivity";

    private PhotoViewPager viewPager;
    private ImageView close;
    private TextView pageText;
    private ImageView btnSaveToLocal;
    private ProgressBar loadingBar;

    private ImageAdapter imageAdapter;
    private List<String> imagesList;

    @Override
    public void findViews()
    {
        setContentView(R.layout.activity_photoview);

        viewPager = (PhotoViewPager) findViewById(R.id.viewPager);
        close = (ImageView) findViewById(R.id.close);
        pageText = (TextView) findViewById(R.id.pageText);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
    }

    /**
     * Expects two String extras: "pictures", with paths joined by "|", and "index", a decimal page
     * number. For example, "a.jpg|b.jpg|c.jpg" with index "1" gives three pages, opens on the
     * second one and shows "2/3". The split pattern escapes "|" because a bare "|" is regex
     * alternation and would not split on the character.
     */
    @Override
    public void initData()
    {
        imagesList = new ArrayList<>();
        Intent intent = getIntent();
        String pictures = intent.getStringExtra("pictures");
        int index = Integer.valueOf(intent.getStringExtra("index"));
        String[] ports = pictures.split("\\|");

        for(int i = 0;i < ports.length;i++)
        {
            String str = ports[i];
            imagesList.add(str);
        }

        imageAdapter = new ImageAdapter(imagesList);
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(index);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PhotoViewMainActivity.this.finish();
            }
        });
        //设置页码显示。
        setPageText((index + 1) + "/" + imagesList.size());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Updates the label for each newly selected page, both swipes and setCurrentItem
                // changes, with the same 1-based numbering.
                setPageText((position + 1) + "/" + imagesList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        btnSaveToLocal = (ImageView) findViewById(R.id.btn_save_photo);
        btnSaveToLocal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is checked against the list bounds before it is read, so an empty
                // list saves nothing. Only a success gives feedback (a long toast); a failure does
                // nothing.
                int index = viewPager.getCurrentItem();

                if(index >= 0 && index < imagesList.size())
                {
                    Log.i(TAG,"当前选择:" + index);
                    String path = imagesList.get(index);
                    GlideCacheImageAsyncTask cacheTask = new GlideCacheImageAsyncTask(PhotoViewMainActivity.this);
                    cacheTask.setOnDataFinishedListener(new GlideCacheImageAsyncTask.OnDataFinishedListener()
                    {
                        @Override
                        public void onDataSuccessfully(Object obj)
                        {
                            Toast.makeText(PhotoViewMainActivity.this, "图片已保存", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onDataFailed()
                        {

                        }
                    });

                    cacheTask.execute(path);
                }
            }
        });
    }

    @Override
    public void setListeners()
    {

    }

    public void setPageText(String text)
    {
        pageText.setText(text);
    }


    /**
     * Pages are the PhotoViews themselves: instantiateItem returns the view it added, so
     * isViewFromObject can compare by identity, and destroyItem can remove the object as a View.
     */
    public class ImageAdapter extends PagerAdapter
    {
        private List<String> list;
        private ImageLoader imageLoader;

        public ImageAdapter(List<String> list)
        {
            this.list = list;
            imageLoader = new ImageLoader();
        }

        /**
         * Builds a fresh PhotoView for each page, fills the container with it and starts an
         * asynchronous Glide load. The placeholder shows until the image arrives; centerInside
         * scales the image to fit without cropping, and DiskCacheStrategy.ALL keeps both the
         * source and the transformed image in the disk cache.
         */
        @Override
        public View instantiateItem( ViewGroup container, int position)
        {
            // 每页一个PhotoView，通过Glide加载图片
            String path = list.get(position);

            final PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.mipmap.ic_placeholder)
                          .centerInside()
                          .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(PhotoViewMainActivity.this).load(path).apply(requestOptions).into(photoView);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }


    /**
     * Passing 0 as the enter animation means the screen underneath appears without animation,
     * while this screen leaves with anim_bottom_out.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, R.anim.anim_bottom_out);
    }

}
