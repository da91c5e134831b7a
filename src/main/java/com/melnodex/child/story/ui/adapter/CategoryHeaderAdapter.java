/*
 * Shows category entries from items2 in a grid that can fold and unfold. Folded, it shows at most
 * limit cells, and the last one turns into a "more" cell when more entries exist; unfolded, it
 * shows every entry plus a trailing collapse cell. onItemClick uses the same position rules to
 * toggle folding, open a set fragment for the remaining entries, or open a fragment for a single
 * entry through NavigationUtils. showType picks the cell layout, default images and destination
 * fragments.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.newstory.ui.frg.book.BookNormalListFrg;
import com.melnodex.newstory.ui.frg.book.BookSetFrg;
import com.melnodex.newstory.ui.frg.video.VideoSetFrg;
import com.melnodex.ui.widget.DuoImageView;

import framework.core.common.utils.StringUtils;
import app.home.url.UrlUtils;

public class CategoryHeaderAdapter extends DuoListAdapter<CommonBean> implements AdapterView.OnItemClickListener {
    private static final String TAG = "BooklistSnapAdapter";
    /**
     * Maximum number of cells while folded, counting the more cell.
     */
    protected int limit = Integer.MAX_VALUE;
    /**
     * Starts folded; toggleFolded flips it and refreshes.
     */
    protected boolean folded = true;
    protected int selected = 0;
    private ShowType showType = ShowType.Video;
    private CommonBean rootBean;
    protected DuoList<CommonBean> items2 = new DuoList<>();
    private String title;

    /**
     * Request type of the first entry, or -1 when there are none; it is copied onto the synthetic
     * bean built for the more cell.
     */
    private int getFirstRequestType() {
        if (items2 != null && items2.size() > 0) {
            return (items2.get(0)).mRequestType;
        }
        return -1;
    }

    public enum ShowType {
        Video, Picture, Audio
    }

    class CategoryItemHolder {
        public TextView titleView;
        public DuoImageView coverView;
        public View rootView;
    }

    public CategoryHeaderAdapter(Context context, int limit, CommonBean rootBean) {
        this(context, limit, rootBean, ShowType.Video);
    }

    /**
     * Keeps the given list reference; the title later becomes the name of the more cell's bean.
     */
    public void setItems(DuoList<CommonBean> items2, String title) {
        this.items2 = items2;
        this.title = title;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public CategoryHeaderAdapter(Context context, int limit, CommonBean rootBean, ShowType showType) {
        super(context);
        this.limit = limit;
        this.showType = showType;
        this.rootBean = rootBean;
    }

    @Override
    public CommonBean getItem(int position) {
        if (items2 != null && position >= 0 && position < items2.size()) {
            return items2.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // With 10 entries and limit 8 the count is 8 folded and 11 unfolded; an empty list gives 0
        // either way.
        int result = items2 == null ? 0 : items2.size();

        if (folded) {
            result = Math.min(result, limit);
        } else if (result > 0) {
            result += 1;
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    protected int getLayoutRes() {
        return R.layout.category_header_item_v2_n;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryItemHolder holder = null;
        if (convertView == null) {
            int layoutId = getLayoutRes();
            // Audio always uses the picture layout; other types use getLayoutRes, which subclasses
            // can override.
            if (showType == ShowType.Audio) {
                layoutId = R.layout.category_header_picture_item;
            }
            convertView = getInflater().inflate(layoutId, parent, false);
            holder = new CategoryItemHolder();
            holder.rootView = convertView.findViewById(R.id.root_layout);
            holder.titleView = (TextView) convertView.findViewById(R.id.category_title);
            holder.coverView = (DuoImageView) convertView.findViewById(R.id.item_iv);
            convertView.setTag(holder);
        }
        holder = (CategoryItemHolder) convertView.getTag();
        // With no entries no view is returned.
        if (items2 == null || items2.size() == 0) {
            return null;
        }
        // With limit 8 and 10 entries, position 7 becomes the more cell; with exactly 8 entries,
        // position 7 shows entry 7.
        if (folded && (position == limit -1) && items2.size() > limit) {
            if (showType == ShowType.Audio) {
                holder.titleView.setText("查看更多");
                holder.coverView.setImageResource(R.drawable.icon_audio_category_more);
            } else {
                holder.titleView.setText("更多...");
                holder.coverView.setImageResource(R.drawable.icon_category_more);
                holder.coverView.setTag("");
            }
        } else if (!folded && position == items2.size()) {
            holder.titleView.setText("收起");
            holder.coverView.setStatusImage("icon_category_unfold");
        } else {
            CommonBean bean = items2.get(position);
            holder.titleView.setText(bean.mName);
            // With a nav picture the image loads with a type-specific default; without one the
            // generic default is set directly.
            if (!StringUtils.isEmpty(bean.mNavPic)) {
                /************************** 加载封面图片 ****************************/
                int defaultResId = 0;
                if (showType == ShowType.Audio) {
                    defaultResId = R.drawable.default_round_user_avatar;
                } else {
                    defaultResId = R.drawable.default_category_item;
                }
                ImageLoaderManager.getInstance().display(holder.coverView, UrlUtils.joinUrl(bean.cdnhost, bean.mNavPic),
                        ImageLoaderManager.roundedOptions(defaultResId , 0));
            } else {
                holder.coverView.setTag("");
                holder.coverView.setImageResource(R.drawable.default_category_item);
            }
        }
        return convertView;
    }

    public void toggleFolded() {
        this.folded = !this.folded;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
        // Clicks are throttled under this adapter's TAG key, and a throttled click does nothing.
        if (!ClickThrottle.isAllowed(TAG)) {
            return;
        }
        Bundle bundle;
        Fragment frg;
        // The unfolded collapse cell at items2.size() only folds the grid back.
        if (!this.folded && rawPosition == items2.size()) {
            toggleFolded();
            return;
        }
        // Read before the branch; rawPosition is a valid index here.
        CommonBean bean = items2.get(rawPosition);
        // The root id is 0 without a root bean, otherwise its mRootId if nonzero, else its mRid:
        // mRootId 0 and mRid 42 give 42.
        int rootId = rootBean == null ? 0 : rootBean.mRootId != 0 ? rootBean.mRootId : rootBean.mRid;
        // With limit 8 and 10 entries, the loop copies entries 7 to 9, including the entry hidden
        // behind the more cell, and keeps the source list's has-more flag.
        if (this.folded && (rawPosition == limit - 1) && items2.size() > limit) {
            CommonBean mbean = new CommonBean();
            mbean.mRequestType = getFirstRequestType();
            mbean.mRid = -1;
            mbean.mName = title;
            mbean.mFrPath = "more";
            mbean.mRootId = rootId;
            bundle = mbean.toBundle();
            DuoList<CommonBean> beans = new DuoList<>();
            for (int i = limit - 1; i < this.items2.size(); i++) {
                beans.add(items2.get(i));
            }
            beans.setHasMore(items2.HasMore());
            if (showType == ShowType.Picture) {
                // Picture sets also get the root bean's rid under "Rid", or -1 without a root
                // bean.
                bundle.putInt("Rid", rootBean==null ? -1 : rootBean.mRid);
                frg = BookSetFrg.newInstance(beans);
            } else {
                frg = VideoSetFrg.newInstance(beans);
            }
        } else {
            // The clicked bean itself is modified before its bundle is built, so the change stays
            // in items2.
            bean.mFrPath = "nav";
            bean.mRootId = rootId;
            bundle = bean.toBundle();
            if (showType == ShowType.Picture) {
                frg = new BookNormalListFrg();
            } else {
                frg = ContentActionHelper.createFragment(bean, bean.mFrPath, rootId);
            }
        }
        bean.mRootId = rootId;
        // Every destination gets "showstatus" set to true, whichever branch built its bundle.
        bundle.putBoolean("showstatus",true);
        frg.setArguments(bundle);
        // The chosen fragment replaces the main fragment in the app child layout.
        NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
    }

}
