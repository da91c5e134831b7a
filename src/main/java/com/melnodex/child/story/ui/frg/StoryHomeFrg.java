/*
 * Builds a SetHomeFrg-based page by writing the four inherited fields straight onto the new
 * instance; all list behaviour comes from SetHomeFrg.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.data.CommonBean;

/**
 * 故事首页：与专辑合集页相同的列表，选项多了本地数据开关。
 */
public class StoryHomeFrg extends SetHomeFrg {

    public static StoryHomeFrg newInstance(CommonBean commonBean, boolean useItemAsTitle,
                                           boolean showHeader, boolean localData) {
        StoryHomeFrg frg = new StoryHomeFrg();
        frg.commonBean = commonBean;
        frg.useItemNameAsTitle = useItemAsTitle;
        frg.showHeader = showHeader;
        // This is the one flag the home page adds over the album collection factory.
        frg.localDataEnabled = localData;
        return frg;
    }
}
