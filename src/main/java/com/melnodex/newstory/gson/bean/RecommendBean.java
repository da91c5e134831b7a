/*
 * Holds a recommendation response: a cdnhost, a list of banners and a list of DataV1Bean-wrapped
 * AudioCateBean sections. getFilterdBanner removes, in place, any banner whose type is not one of
 * the four Banner constants. The mHasFilterd flag makes that pass run at most once per instance,
 * and after it getBanner returns the same trimmed list.
 */
package com.melnodex.newstory.gson.bean;

import com.melnodex.newstory.gson.bean.wrap.DataV1Bean;

import java.util.List;

public class RecommendBean {

    /**
     * A field of this class, not BaseBean's, and nothing here copies it into the listed
     * AudioCateBean items.
     */
    private String cdnhost;
    private List<Banner> banner;
    private List<DataV1Bean<AudioCateBean>> list;
    /**
     * Set by the first pass over a non-empty list; setBanner does not clear it, so a list set
     * after that pass is returned unfiltered.
     */
    private boolean mHasFilterd = false;

    public RecommendBean(String cdnhost, List<Banner> banner,
                         List<DataV1Bean<AudioCateBean>> list) {
        this.cdnhost = cdnhost;
        this.banner = banner;
        this.list = list;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    /**
     * Removes entries from the stored list itself, so the list must allow removal; a null or empty
     * list is returned as is and leaves the flag unset.
     */
    public List<Banner> getFilterdBanner() {
        if (banner != null && banner.size() > 0 && !mHasFilterd) {
            mHasFilterd = true;
            for (int i = 0; i < banner.size(); i++) {
                Banner banner1 = banner.get(i);
                // Stepping i back after a removal keeps the next entry from being skipped; for
                // types [1, 9, 2], 9 is removed at index 1 and i returns to 1 to check type 2.
                if (!Banner.isValid(banner1))
                    banner.remove(i--);
            }
        }
        return banner;
    }

    public List<DataV1Bean<AudioCateBean>> getList() {
        return list;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setList(List<DataV1Bean<AudioCateBean>> list) {
        this.list = list;
    }

    public static class Banner {

        public static final int BANNER_TYPE_AUDIOS = 1;
        public static final int BANNER_TYPE_COLLS = 2;
        public static final int BANNER_TYPE_SEARCH = 3;
        public static final int BANNER_TYPE_VIDEOS = 4;

        private int id;
        private String cdnpic;
        private String name;
        private int type;
        private int tid;

        public Banner(int id, String cdnpic, String name, int type, int tid) {
            this.id = id;
            this.cdnpic = cdnpic;
            this.name = name;
            this.type = type;
            this.tid = tid;
        }

        /**
         * Accepts only types 1 to 4, so a type such as 0 or 5 is rejected; a null entry also
         * returns false and is therefore dropped by the filter.
         */
        public static boolean isValid(Banner bean) {
            if (bean == null) {
                return false;
            }

            return bean.getType() == BANNER_TYPE_AUDIOS || bean.getType() == BANNER_TYPE_COLLS
                    || bean.getType() == BANNER_TYPE_SEARCH || bean.getType() == BANNER_TYPE_VIDEOS;
        }

        public String getCdnpic() {
            return cdnpic;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getTid() {
            return tid;
        }

        public int getType() {
            return type;
        }

        public void setCdnpic(String cdnpic) {
            this.cdnpic = cdnpic;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
