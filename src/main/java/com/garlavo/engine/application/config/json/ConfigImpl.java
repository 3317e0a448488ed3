/*
 * Plain data holder that XmlConfigParser fills: pages keyed by page id, tab configurations listed
 * per tab group, and shared params. Page and tab entries are abstract and come from PageFactory
 * and TabFactory, so the caller decides their concrete classes.
 */
package com.garlavo.engine.application.config.json;

import com.garlavo.engine.application.config.ConfigSource;
import com.garlavo.engine.application.data.DataNode;
import com.garlavo.engine.application.data.PrimitiveData;

import java.util.List;
import java.util.Map;

public class ConfigImpl implements ConfigSource {

    public interface PageFactory {

        PageEntry create();
    }

    public interface TabFactory {

        TabConfig create();
    }

    public static abstract class PageEntry implements ConfigKey {

        private static final long serialVersionUID = 1841186501912401917L;
        public String id2;
        public DataNode name;
        public String className;
        public Map<String, PrimitiveData> params;
    }

    public static abstract class TabConfig implements ParamsKey {

        private static final long serialVersionUID = -8809628065370155881L;
        public String id;
        public DataNode link;
        public String style;
        public String group;
        /**
         * The first page listed for the tab.
         */
        public String defaultPage;
        public List<String> pages;
        public Map<String, PrimitiveData> params;
    }

    /**
     * A later page with the same id replaces the earlier one.
     */
    public Map<String, ConfigKey> pages;
    /**
     * Tabs declared without a group are kept under a null key.
     */
    public Map<String, List<ParamsKey>> tabGroups;
    public Map<String, PrimitiveData> params;

    @Override
    public Map<String, PrimitiveData> getParams() {
        return params;
    }
}
