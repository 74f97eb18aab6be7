/*
 * Holds the parsed pre-activation result: group, country code, strategy and cloud flag, plus a
 * list of ContentModel entries. Each entry carries a URL, the decoded content text, a type and a
 * version. All fields are public and mutable, and neither toString adds anything beyond Object's
 * default.
 */
package com.zalrelin.core.net;

import java.util.List;

/**
 * 用于存放PreActivite解析后的数据
 * 
 */
public class PreActModel {

    public String group;
    public String countryCode;
    public List<ContentModel> contents;
    /**
     * strategy and cloudFlag are 0 when the response omits them, because the parser reads them
     * with optInt.
     */
    public int strategy;
    public int cloudFlag;

    /**
     * The argument order differs from the field order: strategy comes before contents, and the
     * cloud flag comes last.
     */
    public PreActModel(String group, String countryCode, int strategy,
                       List<ContentModel> contents, int flag) {
        super();
        this.group = group;
        this.countryCode = countryCode;
        this.strategy = strategy;
        this.contents = contents;
        this.cloudFlag = flag;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static class ContentModel {

        public String url;
        public String content;
        public String type;
        public int version;

        public ContentModel(String url, String content, String type, int version) {
            super();
            this.url = url;
            this.content = content;
            this.type = type;
            this.version = version;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

}
