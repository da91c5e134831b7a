/*
 * Checks that the list parser, given a Callback that overrides only one of its names, still
 * reaches that override for each parsed item. It also checks that the paging fields are read from
 * the list object.
 */
package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DataListParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import frame.base.core.callback.Callback;

/** The base layer as the app's own classes join it, with App started by Robolectric from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    @Test
    public void parserApplyReachesProcessAndOnItemParsed() throws Exception {
        JSONObject json = new JSONObject("{\"list\":{\"hasmore\":1,\"curpage\":2,\"data\":["
                + "{\"id\":7,\"name\":\"a\"},{\"id\":8,\"name\":\"b\"}]}}");
        final List<Integer> seen = new ArrayList<>();
        // Only process is overridden, so routing leads whichever Callback name the parser calls to
        // it. seen therefore records 7 then 8, once per item in JSON order, and "b" comes back as
        // "B".
        DuoList<CommonBean> list = new DataListParser<CommonBean>().parse(json, "list", new CommonBeanParser(),
                null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean process(CommonBean bean, Object extra) {
                        seen.add(bean.mRid);
                        bean.mName = bean.mName.toUpperCase();
                        return bean;
                    }
                });
        assertEquals(2, list.size());
        assertEquals("[7, 8]", seen.toString());
        assertEquals("B", list.get(1).mName);
        // "hasmore":1 reads as true, and "curpage":2 as page 2.
        assertTrue(list.HasMore());
        assertEquals(2, list.getCurPage());

        // A second parse of the same JSON overrides onItemParsed instead, so the first bean is
        // renamed from its id, 7, to "x7".
        DuoList<CommonBean> again = new DataListParser<CommonBean>().parse(json, "list", new CommonBeanParser(),
                null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean onItemParsed(CommonBean bean, Object extra) {
                        bean.mName = "x" + bean.mRid;
                        return bean;
                    }
                });
        assertEquals("x7", again.get(0).mName);
    }
}
