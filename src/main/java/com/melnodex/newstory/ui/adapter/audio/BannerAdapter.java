/*
 * Pages through recommendation banners in a ViewPager that loops with no visible end. With two or
 * more banners, getCount reports Integer.MAX_VALUE, and each page position is reduced modulo the
 * banner count to pick its data. Page views come from a fixed pool twice the banner count, built
 * in the constructor and reused by position modulo the pool size. Tapping a banner reads its type
 * and replaces the main fragment with the matching screen, passing rootId along. fromPath is read
 * when each page is built, so setFromPath must come first; rootId is read only when a banner is
 * tapped.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.newstory.gson.bean.RecommendBean;
import com.melnodex.newstory.ui.frg.audio.AudioMoreFrg;
import com.melnodex.newstory.ui.frg.audio.SearchFrgN;
import com.melnodex.newstory.ui.frg.video.CartoonlistFrgN;
import com.melnodex.ui.widget.DuoImageView;
import app.home.url.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

    /**
     * Holds the caller's list itself, not a copy. It starts empty, so a null argument leaves no
     * banners.
     */
    private List<RecommendBean.Banner> banners = new ArrayList<>();

    /**
     * Pool of page views. Its size is fixed at construction to twice the banner count.
     */
    private List<ImageView> bannerViews = new ArrayList<>();

    private String fromPath;

    private int rootId;

    public BannerAdapter(Context context, List<RecommendBean.Banner> banners) {
        if (banners != null) {
            this.banners = banners;
        }
        // Twice the banner count, so neighbouring pages never share one ImageView: with 2 banners
        // there are 4 views, and pages 5, 6 and 7 use views 1, 2 and 3. This only holds while the
        // banner list keeps the size it has here.
        int views = this.banners.size() * 2;
        for (int i = 0; i < views; i++) {
            // The root of item_vp_banner must be a DuoImageView, or this cast fails.
            DuoImageView iv = (DuoImageView)LayoutInflater.from(context).inflate(R.layout.item_vp_banner, null);
            bannerViews.add(iv);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the pooled view for this position, which is the same view instantiateItem
        // returned for it.
        container.removeView(bannerViews.get(toViewIndex(position)));
    }

    @Override
    public int getCount() {
        // No banners means no pages. A single banner gets one fixed page with no looping.
        if (getBanners().size() == 0) {
            return 0;
        }

        if (getBanners().size() == 1) {
            return 1;
        }

        // This large count lets the user keep swiping in either direction. The modulo steps below
        // fold every position back into range.
        return Integer.MAX_VALUE;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        // For example, with 3 banners, position 7 shows banner 7 % 3 = 1 through pooled view 7 % 6
        // = 1.
        final int index = position % getBanners().size();
        final ImageView iv = bannerViews.get(toViewIndex(position));

        ImageLoaderManager.getInstance().display(iv, UrlUtils.joinUrl(fromPath, banners.get(index).getCdnpic()),
                ImageLoaderManager.roundedOptions(R.drawable.ic_banner_default, 10));
        // The listener is replaced on every instantiation because pooled views move between
        // positions. Each listener captures this position's banner index.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendBean.Banner b;
                b = banners.get(index);
                // Types 1 to 4 each open a different screen in app_child_layout; any other type
                // does nothing on tap.
                if (b.getType() == 1) {
                    CommonBean info = new CommonBean();
                    info.mFrPath = "banner_audio";
                    info.mRootId = rootId;
                    info.mRid = b.getTid();
                    Bundle pb = info.toBundle();
                    Fragment fr = AudioHomeToVideoFrgN.newInstance(info);
                    // showstatus=false is added to the bundle built from info before that bundle
                    // becomes the fragment's arguments.
                    pb.putBoolean("showstatus", false);
                    fr.setArguments(pb);
                    NavigationUtils.replaceMainFragment(R.id.app_child_layout, fr);
                } else if (b.getType() == 2) {
                    AudioMoreFrg rlf = new AudioMoreFrg();
                    CommonBean info = new CommonBean();
                    info.mFrPath = "banner_audio_list";
                    info.mRootId = rootId;
                    info.mRid = b.getTid();
                    info.mName = b.getName();
                    rlf.setArguments(info.toBundle());
                    NavigationUtils.replaceMainFragment(R.id.app_child_layout,rlf);
                } else if (b.getType() == 3) {
                    Fragment fr = SearchFrgN.newInstanceFromBanner(b.getName(), true, rootId);
                    NavigationUtils.replaceMainFragment(R.id.app_child_layout,fr);
                } else if (b.getType() == 4) {
                    CartoonlistFrgN vlf = new CartoonlistFrgN();
                    CommonBean info = new CommonBean();
                    info.mFrPath = "banner_viveo";
                    info.mRootId = rootId;
                    info.mRid = b.getTid();
                    info.mName = b.getName();
                    vlf.setArguments(info.toBundle());
                    NavigationUtils.replaceMainFragment(R.id.app_child_layout,vlf);
                }
            }
        });

        // A view can have only one parent, and a pooled view may still sit in a container from an
        // earlier position, so it is detached first; otherwise addView would throw.
        if (iv.getParent() != null) {
            ViewGroup vg = (ViewGroup)iv.getParent();
            vg.removeView(iv);
        }

        container.addView(iv);
        return iv;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull  Object o) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == ((View)o);
    }

    private int toViewIndex(int i) {
        // Maps a page position to its slot in the pool: the position modulo twice the banner
        // count.
        return i % (getBanners().size() * 2);
    }

    public void setFromPath(String fromPath) {
        this.fromPath = fromPath;
    }

    public List<RecommendBean.Banner> getBanners() {
        // Replaces a null list with an empty one, so callers of getBanners never receive null.
        if (banners == null) {
            banners = new ArrayList<>();
        }

        return banners;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }
}
