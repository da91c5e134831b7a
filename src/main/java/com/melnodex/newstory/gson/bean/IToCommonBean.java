/*
 * Lets a parsed bean convert itself to a CommonBean without the caller knowing its concrete type.
 */
package com.melnodex.newstory.gson.bean;

import com.melnodex.child.story.data.CommonBean;

public interface IToCommonBean {
    CommonBean toCommonBean();
}
