/*
 * Stand-in for the backend's interest-label endpoint: holds label categories and their labels in
 * memory and answers user/tag/list with all of them, each label with its id, name and category.
 */
package com.jd.campus.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LabelEndpoints {
    /** Category name to its label names, in order; a label's id is "<category no>-<label no>". */
    private final Map<String, List<String>> categories = new LinkedHashMap<>();

    static void register(BackendServer server) {
        LabelEndpoints labels = new LabelEndpoints();
        labels.categories.put("运动", Arrays.asList("篮球", "足球", "羽毛球", "跑步", "游泳", "健身"));
        labels.categories.put("音乐", Arrays.asList("流行", "摇滚", "民谣", "古典", "说唱"));
        labels.categories.put("学习", Arrays.asList("考研", "英语", "编程", "考证", "读书", "留学"));
        labels.categories.put("生活", Arrays.asList("美食", "旅行", "摄影", "宠物", "电影"));
        labels.categories.put("游戏", Arrays.asList("手游", "桌游", "电竞", "单机"));
        server.route("/user/tag/list", request -> labels.list());
    }

    private Map<String, Object> list() {
        List<Object> categoryTagList = new ArrayList<>();
        int categoryNo = 0;
        for (Map.Entry<String, List<String>> category : categories.entrySet()) {
            categoryNo++;
            List<Object> tags = new ArrayList<>();
            for (int i = 0; i < category.getValue().size(); i++) {
                Map<String, Object> tag = new LinkedHashMap<>();
                tag.put("tagId", categoryNo + "-" + (i + 1));
                tag.put("tagName", category.getValue().get(i));
                tag.put("tagCategory", category.getKey());
                tags.add(tag);
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("categoryName", category.getKey());
            entry.put("tags", tags);
            categoryTagList.add(entry);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("categoryTagList", categoryTagList);
        return data;
    }
}
