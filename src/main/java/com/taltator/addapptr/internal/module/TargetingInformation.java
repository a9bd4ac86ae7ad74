package com.taltator.addapptr.internal.module;

import java.util.List;
import java.util.Map;

/**
 * Keywords (key to values) and a content URL that a placement hands to the networks for targeting.
 */
public class TargetingInformation {
    private Map<String, List<String>> keywordTargetingMap;
    private String contentTargetingUrl;

    public Map<String, List<String>> getKeywordTargetingMap() {
        return keywordTargetingMap;
    }

    public void setKeywordTargetingMap(Map<String, List<String>> keywordTargetingMap) {
        this.keywordTargetingMap = keywordTargetingMap;
    }

    public String getContentTargetingUrl() {
        return contentTargetingUrl;
    }

    public void setContentTargetingUrl(String contentTargetingUrl) {
        this.contentTargetingUrl = contentTargetingUrl;
    }
}
