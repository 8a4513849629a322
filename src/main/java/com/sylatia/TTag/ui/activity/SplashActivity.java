/*
 * Decides at start-up whether to show the four-page guide. If SettingSP already records the guide
 * as seen, it opens MainActivity right away and closes. Otherwise it builds four guide pages and
 * pages through them in a ViewPager. The last page stores the flag and moves on to MainActivity,
 * so the guide is shown only until it is completed.
 */
package com.sylatia.TTag.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.R;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    private ViewPager viewPager;
    private View view1, view2, view3, view4;
    private List<View> viewList;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the branch, so it is in place even on the path that leaves at
        // once.
        setContentView(R.layout.welcome);
        //判断用户是否是第一次使用app
        if (SettingSP.getInstance().getLead()) {
            // finish() takes this screen off the back stack, so pressing back from MainActivity
            // does not return to the guide.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        viewPager = findViewById(R.id.viewpager);
        LayoutInflater li = LayoutInflater.from(this);
        // The pages are inflated with no parent. Each one is attached to the pager only when the
        // adapter adds it to the container.
        view1 = li.inflate(R.layout.welcome0, null);
        view2 = li.inflate(R.layout.welcome1, null);
        view3 = li.inflate(R.layout.welcome2, null);
        view4 = li.inflate(R.layout.welcome3, null);
        viewList = new ArrayList<>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);

        ImageView iv1 = view1.findViewById(R.id.iv_0);
        // Each guide image id comes from a localized string passed through ImageUtil.getImages.
        // The result is used as a drawable resource id.
        iv1.setImageResource(ImageUtil.getImages(MyApplication.getInstance().getString(R.string.guide_1)));
        ImageView iv2 = view2.findViewById(R.id.iv_1);
        iv2.setImageResource(ImageUtil.getImages(MyApplication.getInstance().getString(R.string.guide_2)));
        ImageView iv3 = view3.findViewById(R.id.iv_2);
        iv3.setImageResource(ImageUtil.getImages(MyApplication.getInstance().getString(R.string.guide_3)));
        ImageView iv4 = view4.findViewById(R.id.iv_3);
        iv4.setImageResource(ImageUtil.getImages(MyApplication.getInstance().getString(R.string.guide_4)));

        // The first three pages each move the pager one index on (0→1, 1→2, 2→3) with smooth
        // scrolling. The fourth page has its own tv_next handler instead.
        view1.findViewById(R.id.iv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, true);
            }
        });

        view2.findViewById(R.id.iv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2, true);
            }
        });

        view3.findViewById(R.id.iv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(3, true);
            }
        });

        // The adapter reuses the four prebuilt views. instantiateItem adds a view to the container
        // and returns that view as its key, and isViewFromObject matches on identity. destroyItem
        // only detaches the view, so a page keeps its state when it is shown again.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public boolean isViewFromObject( View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The flag is saved before MainActivity starts, so the next launch takes the skip branch
        // in onCreate.
        view4.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingSP.getInstance().setLead(true);
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
    }

}
