/*
 * Holds the signed-in user's profile, VIP state, baby details and followed ids, and moves them
 * between three forms. parseFmJson builds a user from JSON, and updateInfo merges later JSON into
 * an existing user. toString writes a JSON string that parse reads back. writeToParcel and the
 * Parcel constructor carry the user between Android components in one fixed field order. Followed
 * ids live in a HashSet written as a "|"-joined string. Liked ids are not kept on the object; they
 * are saved to the DataManager like store under the uid.
 */
package com.melnodex.child.story.data.user;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.core.data.DuoDate;

import lib.common.codec.binary.StringCodec;
import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 当前登录的用户抽象
 * <p/>
 */
public class DuoUser implements Parcelable {
    private static final String TAG = "DuoUser";

    /**
     * Rebuilds users through the Parcel constructor, which must read fields in exactly the order
     * writeToParcel writes them.
     */
    public static final Creator<DuoUser> CREATOR = new Creator<DuoUser>() {
        @Override
        public DuoUser createFromParcel(Parcel source) {
            return new DuoUser(source);
        }

        @Override
        public DuoUser[] newArray(int size) {
            return new DuoUser[size];
        }
    };

    /**
     * JSON keys shared by toString, parseFmJson and updateInfo; renaming one stops JSON that uses
     * the old name from being read.
     */
    public static final String KEY_NICKNAME = "nickname";

    public static final String KEY_OPENID = "openId";
    public static final String KEY_UNIONID = "key_unionid";
    public static final String KEY_NAME = "name";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_ICON = "icon";
    public static final String KEY_ICON_UPDATE = "icon_update";
    public static final String KEY_NAME_UPDATE = "name_update";
    public static final String KEY_UID = "uid";
    public static final String KEY_UM_ID = "umid";
    public static final String KEY_VIP = "vip";
    public static final String KEY_VIP_TIME = "viptime";
    public static final String KEY_IS_ONLINE = "isonline";
    public static final String KEY_AUTO_PAY = "autopay";
    public static final String KEY_BG_IMG = "bgimg";
    public static final String KEY_INTRO = "intro";
    public static final String KEY_FOLLOW_LIST = "followlist";
    public static final String KEY_FOLLOW_NUM = "follows";
    public static final String KEY_FAN_NUM = "fans";
    public static final String KEY_WORKS_NUM = "works";
    public static final String KEY_BABY_GENDER = "bbgender";
    public static final String KEY_BABY_BIRTH = "bbirth";

    public static final String KEY_LIKE_IDS="likes";    // 用户喜欢的内容id列表

    private ThirdPlatform mPlatform;
    private Gender mGender;
    private Gender mBabyGender;
    private String mOpenId;
    private String mUnionId;
    private String mName;
    private String mUmId;
    private long mUid;
    private String mIconUrl;
    private int mVip;         //会员等级，大于0为会员
    /**
     * Temporary VIP level that counts toward isVip but not isRealVip; setVip resets it to zero.
     */
    private int mTempVip;
    /**
     * Copy of the VIP level last read from JSON; setVip and setTempVip leave it untouched.
     */
    private int mLocalVip;
    private String mVipTime; //会员到期时间
    private boolean mOnline = false;
    private int mIsAutoPay;  // 是否自动扣款续费
    private String mBgImgUrl;   //背景图
    private String mIntro= "";  //简介

    private DuoDate mBabyBirthDay = null;  //宝宝生日
    /**
     * Assigned only in setBabyBirth, so it stays zero until a birth date passes through that
     * method.
     */
    private int mBabyAge; // 宝宝的年龄,以年为单位

    /**
     * Set semantics drop duplicate ids, and iteration order is not fixed, so the joined string may
     * list ids in any order.
     */
    private HashSet<Long> mFollowList = new HashSet<Long>(); // 关注的人id列表

    /**
     * These counts are set only by parseFmJson and are written by neither toString nor
     * writeToParcel.
     */
    private int mFollowCount;
    private int mFansCount;
    private int mWorksCount;


    /**
     * Sets identity and profile fields only; VIP, baby, follow and like data are filled in
     * afterwards by parseFmJson.
     */
    public DuoUser(long iUid, String iOpenId, String iUnionId, String iName,
                   ThirdPlatform iPlatform, Gender iGender, String iIconUrl,
                   boolean iNameUpdate, boolean iIconUpdate) {
        mUid = iUid;
        mOpenId = iOpenId;
        mUnionId = iUnionId;
        mName = iName;
        mPlatform = iPlatform;
        mGender = iGender;
        mIconUrl = iIconUrl;
    }

    public void setAutoPay(int iAuto) {
        mIsAutoPay = iAuto;
    }

    /**
     * Prefixes every id with "|", so {5, 9} becomes "|5|9" in set order. setFollowList skips the
     * empty leading piece this produces when splitting.
     */
    private String getFollowListStr(){
        StringBuilder fs = new StringBuilder();
        for (long key : mFollowList) {
            fs.append("|").append(key);
        }
        return  fs.toString();
    }

    public long getUid() {
        return mUid;
    }

    public String getUnionId() {
        return mUnionId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getName() {
        return mName;
    }

    public ThirdPlatform getPlatform() {
        return mPlatform;
    }

    public Gender getGender() {
        return mGender;
    }

    /**
     * Any value other than FEMALE, including null, yields the male label.
     */
    public String getGenderStr() {
        return mGender == Gender.FEMALE ? "女" : "男";
    }

    public void setName(String iName) {
        mName = iName;
    }
    public void setGender(Gender iGe) {
        mGender = iGe;
    }
    public void setBabyGender(Gender iGe) { mBabyGender = iGe; }
    public Gender getBabyGender() {
        return mBabyGender;
    }

    public void setIcon(String iIcon) {
        mIconUrl = iIcon;
    }
    public String getIcon() {
        return mIconUrl;
    }
    public String getVipTime() {
        return mVipTime;
    }

    public void setVipTime(String mVipTime) {
        this.mVipTime = mVipTime;
    }

    public String getBgImgUrl() {
        return mBgImgUrl;
    }

    public void setmBgImgUrl(String mBgImgUrl) {
        this.mBgImgUrl = mBgImgUrl;
    }

    public String getIntro() {
        return mIntro;
    }
    public void setIntro(String iIntro) {
        mIntro = iIntro;
    }

    /**
     * 获取宝宝生日
     * @return 宝宝生日
     */
    public DuoDate getBabyBirth() {
        return mBabyBirthDay;
    }
    public String getBabyBirthInfo(){
        return mBabyBirthDay == null ? "" : mBabyBirthDay.toDateString();
    }
    /**
     * 设置宝宝生日
     *
     * @param iBabyBirth 宝宝生日
     */
    public void setBabyBirth(DuoDate iBabyBirth) {
        // A null date is ignored, keeping the previous birthday and age.
        if (iBabyBirth == null) return;
        mBabyBirthDay = iBabyBirth;
        DuoDate now = new DuoDate();
        // DuoDate.sub is given a 365-day year in seconds (365*24*3600 = 31,536,000) as its unit,
        // and the result is cast to int.
        mBabyAge = (int)now.sub(iBabyBirth, 365*24*3600);
    }

    public List<Integer> getPraiseListIds() {
        // Like ids are not held on the object; they are read from the store that initLikeList
        // fills for this uid.
        return DataManager.getInstance().getLikeStore().getLikeList(mUid);
    }

    public String getUmId() { return mUmId; }
    public void setUmId( String iId ) { mUmId = iId; }


    public boolean isVip() {
        // A user counts as VIP when either the real level or the temporary level is above zero.
        return mVip > 0 || mTempVip > 0;
    }
    public boolean isRealVip() { return mVip > 0;}
    public int getVip() {
        return mVip;
    }
    /**
     * Setting the real level always clears any temporary level.
     */
    public void setVip(int iVip) { mVip = iVip; mTempVip = 0;}

    public int getTempVip() { return mTempVip; }
    public void setTempVip(int iVip) { mTempVip = iVip; }
    public int getLocalVip() { return mLocalVip; }


    public boolean isOnline() { return mOnline;}
    public void setOnline(boolean iOnline) { mOnline = iOnline;}

    public void logout(Activity iAct) {
    }

    /**
     * Adds parsed ids to the existing set without clearing it, so repeated calls merge. Pieces
     * that fail Long.parseLong are skipped, such as the empty first piece of "|5|9".
     */
    private void setFollowList(String iFollowStr) {
        if (StringUtils.isEmpty(iFollowStr)) return;
        String[] followUids = iFollowStr.split("\\|");
        if (followUids == null || followUids.length == 0) return;
        for (String uid : followUids) {
            try {
                long lUid = Long.parseLong(uid);
                mFollowList.add(lUid);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public String toString() {
        // Genders become 1 for MALE and 0 otherwise, the platform is written by its short name,
        // and the birthday only when set. Follow, fan and works counts, temporary VIP and likes
        // are not included.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_UID, mUid);
        params.put(KEY_OPENID, mOpenId);
        params.put(KEY_UNIONID, mUnionId);
        params.put(KEY_NAME, mName);
        params.put(KEY_UM_ID, mUmId);
        if (mPlatform != null) {
            params.put(KEY_PLATFORM, mPlatform.toString());
        }
        params.put(KEY_GENDER, mGender == Gender.MALE ? 1 : 0);
        params.put(KEY_BABY_GENDER, mBabyGender == Gender.MALE ? 1 : 0);
        params.put(KEY_ICON, mIconUrl);
        params.put( KEY_VIP, mVip);
        params.put( KEY_VIP_TIME, mVipTime);
        params.put( KEY_IS_ONLINE, mOnline);
        params.put( KEY_AUTO_PAY, mIsAutoPay);
        params.put( KEY_BG_IMG, mBgImgUrl);
        params.put( KEY_INTRO, mIntro);
        params.put( KEY_FOLLOW_LIST , getFollowListStr());

        if(null != mBabyBirthDay) {
            params.put(KEY_BABY_BIRTH, mBabyBirthDay.toDateString());
        }
        try {
            JSONObject json = new JSONObject(params);
            return json.toString();
        }catch (Throwable e) {
        }
        // Null is returned only when building the JSON throws.
        return null;
    }

    public static DuoUser parse(String iStr) {
        // Returns null for empty input or for any failure while parsing or building the user.
        if (StringUtils.isEmpty(iStr)) return null;
        try {
            JSONObject obj = new JSONObject(iStr);
            return parseFmJson(obj);
        } catch (Exception e) {
        }
        return null;
    }

    public static DuoUser parseFmJson(JSONObject iJson) {
        return parseFmJson(iJson, false);
    }

    /**
     * When iUserUid is true, the name and intro go through StringCodec.encode with utf-8 before
     * being stored. Any exception returns null rather than a partly filled user.
     */
    public static DuoUser parseFmJson(JSONObject iJson, boolean iUserUid) {
        try {
            AppLog.warn(TAG, "parseFmJson:" + iJson == null ? "null" : iJson.toString());
            int uid = JsonUtils.getInt(iJson, KEY_UID, 0);
            String name = JsonUtils.getString(iJson, KEY_NAME, "");
            if ( iUserUid == true ) {
                name = StringCodec.encode(name, "utf-8");
            }
            // A missing platform defaults to code 1 (QQ). A code outside 0 to 4 gives a null
            // platform, which toString and writeToParcel both tolerate.
            ThirdPlatform patform = ThirdPlatform.parse(JsonUtils.getInt(iJson, KEY_PLATFORM, 1));

            // Only 1 means MALE; a missing or any other value gives FEMALE, here and for the baby
            // gender below.
            Gender gender = JsonUtils.getInt(iJson, KEY_GENDER, 0) == 1 ? Gender.MALE : Gender.FEMALE;
            String icon = JsonUtils.getString(iJson, KEY_ICON, "");
            String openId = JsonUtils.getString(iJson, KEY_OPENID, "");
            String unionId = JsonUtils.getString(iJson, KEY_UNIONID, "");
            boolean nameUpdate = JsonUtils.getBoolean(iJson, KEY_NAME_UPDATE, false);
            boolean iconUpdate = JsonUtils.getBoolean(iJson, KEY_ICON_UPDATE, false);
            int vip = JsonUtils.getInt(iJson, KEY_VIP, 0);

            DuoUser user = new DuoUser(uid, openId, unionId, name, patform, gender, icon, nameUpdate, iconUpdate);
            // mLocalVip is written directly because setVip only sets mVip and clears the temporary
            // level.
            user.mLocalVip = vip;
            user.setVip(vip);
            user.setVipTime(JsonUtils.getString(iJson, KEY_VIP_TIME, ""));
            boolean isOnline = JsonUtils.getBoolean(iJson, KEY_IS_ONLINE, false);
            user.setOnline(isOnline);

            int gBaby = JsonUtils.getInt(iJson, KEY_BABY_GENDER, 0);
            user.setBabyGender(gBaby == 1 ? Gender.MALE : Gender.FEMALE);
            String bbirth = JsonUtils.getString(iJson, KEY_BABY_BIRTH, "");
            // The emptiness check uses getString, but the date itself is built from the raw string
            // value.
            if(!StringUtils.isEmpty(bbirth)) {
                user.setBabyBirth(new DuoDate(JsonUtils.getRawString(iJson, KEY_BABY_BIRTH)));
            }

            String umId = JsonUtils.getString(iJson, KEY_UM_ID, "");
            if (!StringUtils.isEmpty(umId)) {
                user.setUmId(umId);
            }

            user.setAutoPay(JsonUtils.getInt(iJson, KEY_AUTO_PAY, 0));
            user.setmBgImgUrl(JsonUtils.getString(iJson, KEY_BG_IMG, ""));
            String intro =  JsonUtils.getString(iJson, KEY_INTRO, "");
            if(iUserUid == true) {
                intro = StringCodec.encode(intro, "utf-8");
            }
            user.setIntro(intro);
            user.setFollowList(JsonUtils.getString(iJson, KEY_FOLLOW_LIST, ""));
            // The follow count prefers the size of the parsed id set and falls back to the
            // "follows" number only when the set is empty. For example, "|3|7" with follows 10
            // gives 2.
            user.mFollowCount = user.mFollowList.size();
            if(user.mFollowCount  == 0 ) {
                user.mFollowCount = JsonUtils.getInt(iJson, KEY_FOLLOW_NUM, 0);
            }
            user.mFansCount = JsonUtils.getInt(iJson, KEY_FAN_NUM, 0);
            user.mWorksCount = JsonUtils.getInt(iJson, KEY_WORKS_NUM, 0);

            // Runs even without a "likes" object, in which case a null list is saved for this uid.
            user.initLikeList(iJson);

            return user;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Merges partial JSON into this user. Uid, names, platform, genders, icon, ids and birthday
     * change only when the JSON carries a usable value. VIP level, VIP time, auto-pay, background
     * and intro are always overwritten, falling back to 0 or an empty string. An exception stops
     * the merge and keeps the fields already applied.
     */
    public void updateInfo(JSONObject iJson) {
        try{
            AppLog.warn(TAG, "updateInfo:"+iJson==null?"null":iJson.toString());
            int uid = JsonUtils.getInt(iJson, KEY_UID, 0);
            if (uid != 0) mUid = uid;
            String name = JsonUtils.getString(iJson, KEY_NAME, "");
            if (!StringUtils.isEmpty(name)) mName = name;
            String umId = JsonUtils.getString(iJson, KEY_UM_ID, "");
            if (!StringUtils.isEmpty(umId)) {
                mUmId = umId;
            }
            // Unlike parseFmJson, the platform is read here by its short name. An unrecognised or
            // missing name keeps the current platform.
            ThirdPlatform patform = ThirdPlatform.parse(JsonUtils.getString(iJson, KEY_PLATFORM, "unknown"));

            if (patform != ThirdPlatform.UNKNWON) mPlatform = patform;

            // -1 marks an absent gender so the existing value is kept; 0 means FEMALE and any
            // other value MALE.
            int gender = JsonUtils.getInt(iJson, KEY_GENDER, -1);
            if (gender != -1) mGender = gender == 0 ? Gender.FEMALE : Gender.MALE;

            int gBaby = JsonUtils.getInt(iJson, KEY_BABY_GENDER, -1);
            if (gBaby != -1) {
                mBabyGender =  gBaby == 0 ? Gender.FEMALE : Gender.MALE;
            }
            String icon = JsonUtils.getString(iJson, KEY_ICON, "");
            if (!StringUtils.isEmpty(icon)) mIconUrl = icon;

            String openId = JsonUtils.getString(iJson, KEY_OPENID, "");
            if (!StringUtils.isEmpty(openId)) mOpenId = openId;

            String unionId = JsonUtils.getString(iJson, KEY_UNIONID, "");
            if (!StringUtils.isEmpty(unionId)) mUnionId = unionId;

            String bbirth = JsonUtils.getString(iJson, KEY_BABY_BIRTH, "");
            if(!StringUtils.isEmpty(bbirth)) {
                setBabyBirth( new DuoDate(JsonUtils.getRawString(iJson, KEY_BABY_BIRTH)) );
            }

            mVip = JsonUtils.getInt(iJson, KEY_VIP, 0);
            mLocalVip = mVip;
            // The VIP time is kept only while the level is positive; otherwise it is cleared.
            if (mVip > 0) {
                mVipTime =  JsonUtils.getString(iJson, KEY_VIP_TIME, "");
            } else {
                mVipTime = "";
            }
            String followlist = JsonUtils.getString(iJson, KEY_FOLLOW_LIST , "");
            if(!StringUtils.isEmpty(followlist)) {
                // Merges into the existing follow set; mFollowCount is not recalculated here.
                setFollowList(followlist);
            }

            setAutoPay(JsonUtils.getInt(iJson, KEY_AUTO_PAY, 0));
            setmBgImgUrl(JsonUtils.getString(iJson, KEY_BG_IMG, ""));
            setIntro(JsonUtils.getString(iJson, KEY_INTRO, ""));

            // Runs last, so a uid changed above is the key the likes are saved under.
            initLikeList(iJson);
        } catch (Exception e) {

        }
    }

    /**
     * Reads a "likes" object holding an integer base "pre" and a "|"-separated "vids" string. Each
     * id is pre plus the parsed piece, so pre 1000 with "5|12" stores rids 1005 and 1012. Empty or
     * non-numeric pieces are skipped.
     */
    private void initLikeList(JSONObject iJson) {
        JSONObject likeObj = JsonUtils.getJSONObject(iJson, KEY_LIKE_IDS);
        List<CommonBean> likes = null;
        if (likeObj != null) {
            int pre = JsonUtils.getInt(likeObj, "pre", 0);
            String vidstr = JsonUtils.getString(likeObj, "vids", "");
            String[] ids = vidstr.split("\\|");
            if (!StringUtils.isEmpty(vidstr) && ids != null
                    && ids.length > 0) {
                likes = new ArrayList<CommonBean> ();
                for (String s : ids) {
                    try {
                        if (!StringUtils.isEmpty(s)) {
                            int id = pre + Integer.parseInt(s);
                            likes.add( new CommonBean.CommonBeanBuilder().setRid(id).build());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Saves null when there is no likes object or vids is empty.
        DataManager.getInstance().getLikeStore().saveLikeList(mUid, likes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel iDest, int iFlags) {
        // The write order here is the read order of the Parcel constructor, so a new field must go
        // at the same position in both. Temporary VIP, local VIP, the counts and the baby age are
        // not carried.
        iDest.writeLong(mUid);
        iDest.writeString(mOpenId);
        iDest.writeString(mUnionId);
        iDest.writeString(mName);
        iDest.writeString(mUmId);
        // A null platform is written as code 0, so the reader always gets a code that parse(int)
        // maps to a constant.
        ThirdPlatform patform = mPlatform == null ? ThirdPlatform.UNKNWON : mPlatform;
        iDest.writeInt(patform.getCode());
        iDest.writeInt(mGender == Gender.MALE ? 1 : 0);
        iDest.writeInt(mBabyGender == Gender.MALE ? 1 : 0);
        iDest.writeString(mIconUrl);
        iDest.writeInt(mVip);
        iDest.writeString(mVipTime);
        iDest.writeInt( mOnline ? 1 : 0 );
        iDest.writeInt( mIsAutoPay );
        iDest.writeString( mBgImgUrl );
        iDest.writeString( mIntro );
        iDest.writeString( getFollowListStr());
        // A missing birthday is written as an empty string, which the reader skips.
        iDest.writeString( mBabyBirthDay == null ? "" : mBabyBirthDay.toDateString());
    }

    public DuoUser(Parcel iSrc) {
        mUid = iSrc.readLong();
        mOpenId = iSrc.readString();
        mUnionId = iSrc.readString();
        mName = iSrc.readString();
        mUmId = iSrc.readString();
        mPlatform = ThirdPlatform.parse(iSrc.readInt());

        mGender = iSrc.readInt() == 1 ? Gender.MALE : Gender.FEMALE;
        mBabyGender = iSrc.readInt() == 1 ? Gender.MALE : Gender.FEMALE;
        mIconUrl =iSrc.readString();
        mVip = iSrc.readInt();
        mVipTime = iSrc.readString();
        mOnline = iSrc.readInt() == 1 ? true : false;
        mIsAutoPay = iSrc.readInt();
        mBgImgUrl = iSrc.readString();
        mIntro = iSrc.readString();
        // The stored string starts with "|"; setFollowList drops the empty first piece.
        setFollowList(iSrc.readString());
        String bbirth = iSrc.readString();
        // The date is assigned directly rather than through setBabyBirth, so mBabyAge is not
        // recomputed.
        if(!StringUtils.isEmpty(bbirth)) {
            mBabyBirthDay = new DuoDate(bbirth);
        }
    }
}
