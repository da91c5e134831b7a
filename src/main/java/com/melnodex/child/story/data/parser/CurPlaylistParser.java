/*
 * Reads and writes the current playlist: a parent book, a list of CommonBean items, the current
 * index and a has-more flag. parse and serialize use the same keys, parent, list, curindex and
 * hasMore, with the items handled by JsonListParser and CommonBeanParser.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.data.CurPlaylist;

import core.android.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public enum CurPlaylistParser implements ItemParser<CurPlaylist>{

	/**
	 * Single instance used as the parser.
	 */
	Ins;



	@Override
	public CurPlaylist parse(JSONObject jsonObject) throws JSONException {
		// Without a list key there is no playlist, so null is returned.
		if(jsonObject==null || !jsonObject.has("list")){
			return null;
		}
		JSONObject parentBook = JsonUtils.getJSONObject(jsonObject,"parent");
		CommonBean book = CommonBeanParser.getInstance().parse(parentBook);
		DuoList<CommonBean> list = JsonListParser.parseList(jsonObject,"list", CommonBeanParser.getInstance());
		// hasMore defaults to true and curindex to 0 when absent.
		boolean hasMore = JsonUtils.getBoolean(jsonObject, "hasMore",true);
		int curIndex = JsonUtils.getInt(jsonObject,"curindex",0);
		CurPlaylist curPlaylist = new CurPlaylist(book, list,curIndex);
		curPlaylist.setHasMore(hasMore);
		return curPlaylist;
	}

	@Override
	public JSONObject serialize(CurPlaylist src) {
		if (src == null) {
			return null;
		}
		JSONObject locaPlayList = JsonListParser.toJson(src, CommonBeanParser.getInstance());
		try {
			CommonBean book = src.mParentBook;
			if(book!=null){
				locaPlayList.put("parent", CommonBeanParser.getInstance().serialize(book));
			}
			locaPlayList.put("curindex",src.getCurIndex());
			locaPlayList.put("hasMore",src.HasMore());
		} catch (JSONException ignored) {

		}
		return locaPlayList;
	}
}
