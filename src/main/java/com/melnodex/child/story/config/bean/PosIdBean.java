/*
 * Holds the configuration of one ad position as Gson reads it: priority and retry limit come from
 * the JSON keys "p" and "retry", the other fields from their own names, and absent keys keep the
 * field defaults of priority 1, three retries, failreset 60 and vipshow 0.
 */
package com.melnodex.child.story.config.bean;

import com.melnodex.child.story.ad.data.AdSrcType;
import com.google.gson.annotations.SerializedName;

public class PosIdBean {
  /**
   * Gson can call this no-argument constructor, so the field initializers run and supply the
   * defaults when a key is missing.
   */
  public PosIdBean() {
  }
  
  @SerializedName("p")
  private int priority = 1;//广告优先级
  
  private int srctype;//广告来源
  @SerializedName("retry")
  private int maxRetry = 3;//广告最大重试请求次数(失败)
  private String posid;//广告来源提供的广告位id
  private String appid;//广告来源提供的appid
  private int fail;//广告请求失败的次数
  private int failreset = 60;//广告请求失败后多久重置
  private int vipshow = 0; // vip是否展示广告
  private String customad;

  public String getAppid() {
    return appid;
  }

  public String getCustomad() {
    return customad;
  }

  public int getFail() {
    return fail;
  }

  public int getFailreset() {
    return failreset;
  }

  public int getMaxRetry() {
    return maxRetry;
  }

  public String getPosid() {
    return posid;
  }

  public int getPriority() {
    return priority;
  }

  /**
   * Converts the raw srctype number through AdSrcType.parse; getSrctype below returns the same
   * number unconverted.
   */
  public AdSrcType getSrcType() {
    return AdSrcType.parse(srctype);
  }

  public int getSrctype() {
    return srctype;
  }

  public int getVipshow() {
    return vipshow;
  }

  public void setAppid(String appid) {
    this.appid = appid;
  }

  public void setCustomad(String customad) {
    this.customad = customad;
  }

  public void setFail(int fail) {
    this.fail = fail;
  }

  public void setFailreset(int failreset) {
    this.failreset = failreset;
  }

  public void setMaxRetry(int maxRetry) {
    this.maxRetry = maxRetry;
  }

  public void setPosid(String posid) {
    this.posid = posid;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setSrctype(int srctype) {
    this.srctype = srctype;
  }

  public void setVipshow(int vipshow) {
    this.vipshow = vipshow;
  }

  /**
   * Sets only the ids and the source type; priority, retry limit, failreset and vipshow keep their
   * defaults and fail starts at 0.
   */
  public PosIdBean(String appId, String posId, int srcType) {
    this.appid = appId;
    this.posid = posId;
    this.srctype = srcType;
  }
}
