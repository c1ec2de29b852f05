/*
 * Holds a tag-list response as named categories, each with its tags. Tags reuse
 * LabelMenuBean.LabelBean. Both classes have getters only, so nothing here fills them.
 */
package com.jd.yocial.baselib.bean;

import java.util.List;

/**
 * 标签列表接口返回：标签分类及各分类下的标签
 */
public class LabelListBean {
    private List<CategoryTagListBean> categoryTagList;

    public List<CategoryTagListBean> getCategoryTagList() {
        return categoryTagList;
    }

    public static class CategoryTagListBean {
        private String categoryName;
        private List<LabelMenuBean.LabelBean> tags;

        public String getCategoryName() {
            return categoryName;
        }

        public List<LabelMenuBean.LabelBean> getTags() {
            return tags;
        }
    }
}
