/*
 * Full-screen pager that shows the image paths passed in the launching Intent, starting at a given
 * index, with a button to share the visible image. onCreate inflates one page view per path in
 * advance and loads each image into its PhotoView with Glide. The PagerAdapter then only adds and
 * removes those prebuilt views. The page listener keeps sigImage equal to the selected page, and
 * the share click reads the pager's current item to pick the path.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.ShareUtil;
import com.SoldeLor.nl100.view.ImageOriginPager;
import com.SoldeLor.nl100.view.photoview.PhotoView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ShowBigImageActivity extends BaseActivity {

	/**
	 * Intent key for the ArrayList of image paths; onCreate expects it to be present.
	 */
	public static final String imagePathKey_DATA = "IMAGE_DATA";
	/**
	 * Intent key for the starting page index; 0 is used when it is absent.
	 */
	public static final String imagesPathKey_POI = "IMAGE_POI";
	ImageOriginPager vp;
	private int sigImage = 0;
	/**
	 * One inflated page per path, in the same order as images, so one position indexes both lists.
	 */
	private List<View> pageViews = null;
	private List<String> images = null;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atctvity_datamanage_image_showbigimage);
		vp = (ImageOriginPager) findViewById(R.id.vp_datamanage_image_show);

		pageViews = new ArrayList<>();
		images = new ArrayList<>();
		intent = getIntent();
		sigImage = intent.getIntExtra(imagesPathKey_POI, sigImage);
		// Replaces the empty list built above with the list from the Intent.
		images = intent.getStringArrayListExtra(imagePathKey_DATA);

		for (int i = 0; i < images.size(); i++) {
			LogUtil.d("图片路径：" + images.get(i));
			View view = LayoutInflater.from(this).inflate(R.layout.item_datamanage_picbrowsing, null);
			PhotoView photoView = view.findViewById(R.id.image_show_big_photoview);
			// Glide.with(this) ties each image load to this activity's lifecycle.
			Glide.with(this).load(images.get(i)).into(photoView);
			pageViews.add(view);
		}
		// 填充ViewPager的数据适配器

		vp.setAdapter(mPagerAdapter);
		// Called after setAdapter so the pages exist when the start index is applied.
		vp.setCurrentItem(sigImage);
		vp.addOnPageChangeListener(new ImagePageChangeListener());

		findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = vp.getCurrentItem();
				String path = images.get(position);
				ShareUtil.shareImage(ShowBigImageActivity.this, path);
			}
		});
	}

	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so a reference comparison is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Only detaches the view; the prebuilt view stays in pageViews and is added again
			// later.
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(pageViews.get(position));
			// Returns the same view it added, which is the key that isViewFromObject compares.
			return pageViews.get(position);
		}
	};

	public class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Tracks the selected page so sigImage stays current after swipes.
			sigImage = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

}
