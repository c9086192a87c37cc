/*
 * Builds a first-run guide: it inflates a pager layout once and adds one image page for each
 * consecutively numbered guide drawable. setupStartPage must come after inflatePages, since it
 * uses the last page built there. It shows that page's start area, wires the start button to the
 * OnStartListener, and ties the start button's enabled state to a terms checkbox whose text gets
 * privacy and agreement links. It then configures the dot indicator for the page count.
 */
package com.dalneno.convenientcalerdar.activities.guide;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dalneno.convenientcalerdar.AppConfig;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.util.SpanUtils;

import java.util.ArrayList;

public class GuideView extends GuidePage {
    private OnStartListener startListener;
    /**
     * The same list object is handed to the adapter, so the two share their pages.
     */
    private ArrayList<View> pageViews = new ArrayList();
    private ViewPager viewPager;
    private GuideSquarePageIndicator pageIndicator;
    private PagerAdapter pagerAdapter;
    private View lastPageView;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    /**
     * Mirrors the terms checkbox; it is overwritten from the box's state in setupStartPage.
     */
    private boolean serviceChecked = true;

    public GuideView(Context context) {
        super(context);
    }

    public void inflatePages() {
        try {
            // Builds only once; later calls do nothing.
            if (view == null) {
                view = View.inflate(context, R.layout.guide_view, null);
                viewPager = (ViewPager) view.findViewById(R.id.pager);
                pageIndicator = (GuideSquarePageIndicator) view.findViewById(R.id.indicator);
                int index = 0;
                int id;
                Resources resources = context.getResources();
                String packageName = context.getPackageName();
                // One page per drawable guide_0, guide_1, ... until the next one is missing
                while ((id = resources.getIdentifier(String.format("guide_%d", index), "drawable", packageName)) != 0) {
                    // Every page uses the same layout, with only its image differing.
                    View guideView = View.inflate(context, R.layout.guide_first_view, null);
                    ImageView item = (ImageView) guideView.findViewById(R.id.iv_guide);
                    item.setImageResource(id);
                    pageViews.add(guideView);
                    index++;
                }

                int pageCount = pageViews.size();
                if (pageCount > 0) {
                    // Stays null when no guide drawable exists.
                    lastPageView = pageViews.get(pageCount - 1);
                }

                // Dots are only worth showing with more than one page.
                if (pageCount > 1) {
                    pageIndicator.setVisibility(View.VISIBLE);
                } else {
                    pageIndicator.setVisibility(View.GONE);
                }

                pagerAdapter = new GuidePagerAdapter(pageViews);
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(pageChangeListener);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, which can leave the view partly built.
            e.printStackTrace();
        }
    }

    /**
     * Requires inflatePages to have found at least one page, since lastPageView is used without a
     * check.
     */
    public void setupStartPage() {
        View v = lastPageView.findViewById(R.id.layoutStart);
        v.setVisibility(View.VISIBLE);
        View tvStart = v.findViewById(R.id.tvStart);
        tvStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }
        });
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            final CheckBox serviceBox = (CheckBox) v.findViewById(R.id.cbService);
            serviceChecked = serviceBox.isChecked();
            // Flips the flag and forces the box to match. The checked-change listener below
            // reverts any box state that differs from serviceChecked, and otherwise sets tvStart's
            // enabled state to the box's state.
            serviceBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    serviceChecked = !serviceChecked;
                    serviceBox.setChecked(serviceChecked);
                }
            });
            serviceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (serviceChecked != checked) {
                        serviceBox.setChecked(serviceChecked);
                    } else if (tvStart != null) {
                        tvStart.setEnabled(checked);
                    }

                }
            });
            serviceBox.setLinksClickable(true);
            serviceBox.setMovementMethod(LinkMovementMethod.getInstance());
            // toString drops any spans already on the text, so only the two links applied here are
            // styled.
            CharSequence text = serviceBox.getText();
            String textString = text.toString();
            SpannableString spannable = new SpannableString(textString);
            SpanUtils.applyLinkSpan(spannable, "《隐私声明》", AppConfig.getInstance().getPrivacyUrl());
            SpanUtils.applyLinkSpan(spannable, "《用户协议》", AppConfig.getInstance().getAgreementUrl());
            serviceBox.setText(spannable);
        }
        int pageCount = pageViews.size();
        if (pageCount == 1) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            // Snap is set before binding so that the dot jumps on each selection instead of
            // waiting for the pager to go idle. totalPage makes the indicator count this list.
            pageIndicator.setSnap(true);
            pageIndicator.setTotalPage(pageCount);
            pageIndicator.bindViewPager(viewPager, 0);
            pageIndicator.setVisibility(View.VISIBLE);
        }
        // Makes the pager refresh after the start area was shown on the last page.
        pagerAdapter.notifyDataSetChanged();

    }

    public void setStartListener(OnStartListener startListener) {
        this.startListener = startListener;
    }

    public interface OnStartListener {
        void onStart();
    }

    /**
     * Serves pre-built views instead of creating them. Each view is its own key, which
     * isViewFromObject compares by identity.
     */
    class GuidePagerAdapter extends PagerAdapter {
        ArrayList<View> pages = new ArrayList();

        public GuidePagerAdapter(ArrayList<View> views) {
            this.pages = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = pages.get(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object obj) {
            // Removes the same view object so that it can be added again when the page returns.
            View view = pages.get(position);
            ((ViewPager) container).removeView(view);
        }
    }
}
