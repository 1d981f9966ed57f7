/*
 * List item showing an auto-advancing slideshow of home page slides in a view pager. Each bind
 * gives the Holder a fresh pager adapter over the slide list, along with the shared Handler. Every
 * page selection re-arms a six-second timer on that Handler, which advances one page and wraps to
 * the first. The pager adapter reuses slide views and keeps a SlideHolder in each view's tag, and
 * a click on a slide's content passes its resolved URL to the item's listener.
 */
package org.caltetor.app.flex;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrirex.util.CollectionUtils;
import com.zenrirex.widget.RecyclingPagerAdapter;
import com.zenrirex.widget.StrictScrollViewPager;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.GlideRequestManagers;
import org.caltetor.app.web.link.HomePage;

public class FlexItemHomePager extends AbstractFlexibleItem<FlexItemHomePager.Holder> {

    private final OnSlideUrlListener listener;
    /**
     * A fixed constant that takes nothing from the slides, so every pager item equals every other
     * and the adapter treats them as one item.
     */
    private final int hashValue;
    private ArrayList<HomePage.SlideshowItem> slides;
    /**
     * Passed to the Holder, which clears every pending callback and message on it before each
     * scheduling.
     */
    private Handler handler;

    public FlexItemHomePager(ArrayList<HomePage.SlideshowItem> slides, Handler handler, OnSlideUrlListener listener) {
        this.slides = slides;
        this.handler = handler;
        hashValue = 1057581257;
        this.listener = listener;
    }

    public interface OnSlideUrlListener {
        void onSlideUrl(String url);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FlexItemHomePager && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return hashValue;
    }

    @Override
    public int getLayoutRes() {
        return org.caltetor.app.R.layout.item_home_pager;
    }

    @Override
    public Holder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter) {
        return new Holder(view, adapter);
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter, Holder holder, int position, List<Object> list) {
        holder.bind(slides, handler);
    }

    public class Holder extends eu.davidea.viewholders.FlexibleViewHolder implements ViewPager.OnPageChangeListener {


        @BindView(org.caltetor.app.R.id.viewPager) StrictScrollViewPager viewPager;
        private Handler handler;

        Holder(View v, eu.davidea.flexibleadapter.FlexibleAdapter fa) {
            super(v, fa);
            ButterKnife.bind(this, v);

        }

        /**
         * A new adapter on every bind redraws the slides from the current list. Old page listeners
         * are cleared first so that this holder is registered only once.
         */
        public void bind(ArrayList<HomePage.SlideshowItem> slideshowItems, Handler handler) {
            SlidePagerAdapter adapter = new SlidePagerAdapter(slideshowItems);
            viewPager.setAdapter(adapter);
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(this);

            this.handler = handler;
            scheduleAutoSlide();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        /**
         * Manual swipes and automatic advances both land here, so each page change restarts the
         * full delay.
         */
        @Override
        public void onPageSelected(int position) {
            scheduleAutoSlide();
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        // Moves to the next slide after a delay, wrapping around to the first one.
        void scheduleAutoSlide() {
            // A null token removes every callback and message queued on this Handler, not only
            // this holder's, so at most one advance is pending.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                // Skips the advance if the pager lost its adapter before the delay ran out.
                if(viewPager.getAdapter() == null) { return; }

                int nextPosition = viewPager.getCurrentItem() + 1;
                // With three slides, moving on from position 2 gives index 3, which equals the
                // count, so it wraps to 0. With an empty list the count is 0, and the pager is set
                // to 0.
                if(nextPosition >= viewPager.getAdapter().getCount()) { nextPosition = 0; }
                viewPager.setCurrentItem(nextPosition, true);
            }, 6000);
        }
    }

    /**
     * Per-page holder kept in the slide view's tag. It remembers the slide last bound, so a click
     * reads the slide currently shown.
     */
    class SlideHolder {
        @BindView(org.caltetor.app.R.id.ivBackground) ImageView ivBackground;
        @BindView(org.caltetor.app.R.id.layContent) LinearLayout layContent;
        @BindView(org.caltetor.app.R.id.tvHeadline) TextView tvHeadline;
        @BindView(org.caltetor.app.R.id.tvSubHead) TextView tvSubHead;
        @BindView(org.caltetor.app.R.id.tvBody) TextView tvBody;

        private HomePage.SlideshowItem slide;

        SlideHolder(View v) {
            ButterKnife.bind(this, v);
        }

        void bind(HomePage.SlideshowItem slideshowItem) {
            slide = slideshowItem;

            GlideRequestManagers.withView(ivBackground).load(slide.imageUrl).into(ivBackground);

            tvHeadline.setText(slideshowItem.name);
            tvSubHead.setText(slideshowItem.urlTitle);
            tvBody.setText(slideshowItem.description);
        }

        @OnClick
        void onSlideClicked() {
            String url = slide.targetUrl;
            // An empty target falls back to the site's base address, and a target starting with a
            // slash is prefixed with that address, so /x becomes the base address followed by /x.
            if(TextUtils.isEmpty(url)) { url = "https://lectures.example"; }
            if(url.startsWith("/")) { url = "https://lectures.example" + url; }

            listener.onSlideUrl(url);
        }
    }

    private class SlidePagerAdapter extends RecyclingPagerAdapter {

        private final ArrayList<HomePage.SlideshowItem> slides;

        SlidePagerAdapter(ArrayList<HomePage.SlideshowItem> slides) {
            this.slides = slides;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        org.caltetor.app.R.layout.item_home_slide, parent, false);
            }

            // A reused view already carries its SlideHolder in the tag, so only newly inflated
            // views build one.
            SlideHolder holder = (SlideHolder) convertView.getTag();
            if(holder == null) {
                holder = new SlideHolder(convertView);
                convertView.setTag(holder);
            }

            holder.bind(slides.get(position));

            return convertView;
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(slides);
        }
    }
}
