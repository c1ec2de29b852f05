/*
 * Serializable holders for the tag picker. A menu entry pairs a category name with a badge count
 * and its labels. Each LabelBean carries a tag's id, name and category from the server, plus its
 * state in the right-hand list: heading row or not, selected or not, its menu index in tag and its
 * list position. Callers write the state through the setters.
 */
package com.jd.yocial.baselib.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 标签选择左侧菜单项（一个分类）及其标签
 */
public class LabelMenuBean implements Serializable {
    private String menuName;
    /**
     * Stored as given; nothing here derives it from the labels' selected flags.
     */
    private int badgeCounts;
    private ArrayList<LabelBean> labelList;

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getBadgeCounts() {
        return badgeCounts;
    }

    public void setBadgeCounts(int badgeCounts) {
        this.badgeCounts = badgeCounts;
    }

    public ArrayList<LabelBean> getLabelList() {
        return labelList;
    }

    public void setLabelList(ArrayList<LabelBean> labelList) {
        this.labelList = labelList;
    }

    /**
     * 一个标签，或右侧列表中的分类标题（title）
     */
    public static class LabelBean implements Serializable {
        /**
         * tagId, tagName and tagCategory have getters but no setters in this class.
         */
        private String tagId;
        private String tagName;
        private String tagCategory;
        private String labelName;
        private String labelIndex;
        /** 所属分类在左侧菜单中的下标 */
        private String tag;
        private boolean title;
        private boolean selected;
        /** 在右侧列表中的下标 */
        private int labelItemPosition;

        public String getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public String getTagCategory() {
            return tagCategory;
        }

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }

        public void setLabelIndex(String labelIndex) {
            this.labelIndex = labelIndex;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public boolean isTitle() {
            return title;
        }

        public void setTitle(boolean title) {
            this.title = title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getLabelItemPosition() {
            return labelItemPosition;
        }

        public void setLabelItemPosition(int labelItemPosition) {
            this.labelItemPosition = labelItemPosition;
        }

        @Override
        public String toString() {
            // Joins id and name with a colon, e.g. tagId "12" and tagName "Run" give "12:Run". A
            // null field prints as "null", so a heading row without an id shows that way.
            return tagId + ":" + tagName;
        }
    }
}
