package com.melnodex.child.story.data.parser;

import framework.core.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DdipUrlParser {

    public static boolean parseDdipUrl(String mainUrl, ParamCallback paramCallback) {
        if (mainUrl.startsWith("ddip://")) {
            String key = "";
            String value = "";
            String subString = "";
            int keyStart = mainUrl.indexOf("//");
            int keyEnd = mainUrl.indexOf("/", keyStart + "//".length());
            int paramStart = keyEnd + 1;
            int valueStart = mainUrl.indexOf("?", paramStart);
            if (keyStart == -1 || keyEnd == -1) {
                return true;
            }
            try {
                if (valueStart == -1) {
                    key = mainUrl.substring(paramStart);
                } else {
                    key = mainUrl.substring(paramStart, valueStart);
                }
            } catch (Exception e) {

                return false;
            }

            if (!StringUtils.isEmpty(key) && valueStart != -1 && mainUrl.indexOf("=") != -1) {
                subString = mainUrl.substring(mainUrl.indexOf("=") + 1);
                value = subString;
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    value = "";
                }
            }

            // Without a ? or an =, the callback still runs, with an empty value.
            if (paramCallback != null) {
                paramCallback.onParam(key, value);
            }

            return true;
        }

        return false;
    }

    public interface ParamCallback {
        public void onParam(String key, String value);
    }
}
