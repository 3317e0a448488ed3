/*
 * Builds a ConfigImpl from an Android XML resource by walking pull-parser events. Section tags
 * (params, pages, tabs) set a parse state, page and tab tags create entries through the supplied
 * factories, and each param tag attaches to the innermost open page or tab, or, inside any
 * section, to the configuration itself. The state and the open tab, page and group live in fields
 * that all these methods share. An include tag parses another resource into the same ConfigImpl,
 * with the outer state saved around it.
 */
package com.garlavo.engine.application.config.json;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.garlavo.engine.application.config.ConfigErrors;
import com.garlavo.engine.application.config.ConfigErrors.ConfigException;
import com.garlavo.engine.application.config.ConfigSource.ConfigKey;
import com.garlavo.engine.application.config.ConfigSource.ParamsKey;
import com.garlavo.engine.application.config.json.ConfigImpl.PageEntry;
import com.garlavo.engine.application.config.json.ConfigImpl.PageFactory;
import com.garlavo.engine.application.config.json.ConfigImpl.TabConfig;
import com.garlavo.engine.application.config.json.ConfigImpl.TabFactory;
import com.garlavo.engine.application.data.DataFactory;
import com.garlavo.engine.application.data.PrimitiveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlConfigParser implements ConfigErrors {

    /**
     * PARSE_DEFAULT means no params, pages or tabs section is open, so stray param tags are
     * dropped.
     */
    private static final int PARSE_DEFAULT = 0;
    private static final int PARSE_PAGES = 2;
    private static final int PARSE_PARAMS = 1;
    private static final int PARSE_TABS = 3;

    /**
     * Must be set before build, which reads the XML through it.
     */
    private Resources resources;
    private int resourceId;

    /**
     * paramFactory turns attribute text into PrimitiveData; the other two supply concrete page and
     * tab objects and are needed once page or tab tags appear.
     */
    private DataFactory paramFactory;
    private TabFactory tabFactory;
    private PageFactory pageFactory;

    private String currentGroup;//当前tabs group

    /**
     * Non-null only between a tab's or a page's start and end tags; they decide where param tags
     * and nested page tags go.
     */
    private TabConfig currentTab;
    private PageEntry currentPage;

    private int state = PARSE_DEFAULT;

    public XmlConfigParser setResourceId(int id) {
        resourceId = id;
        return this;
    }

    public XmlConfigParser setResources(Resources res) {
        resources = res;
        return this;
    }

    public XmlConfigParser setParamFactory(DataFactory paramFactory) {
        this.paramFactory = paramFactory;
        return this;
    }

    public XmlConfigParser setTabFactory(TabFactory tabFactory) {
        this.tabFactory = tabFactory;
        return this;
    }

    public XmlConfigParser setPageFactory(PageFactory pageFactory) {
        this.pageFactory = pageFactory;
        return this;
    }

    /**
     * Each call fills a fresh ConfigImpl, but parse state lives in this parser's fields, so
     * concurrent builds on one instance would share it.
     */
    public ConfigImpl build() throws ConfigException {
        ConfigImpl impl = new ConfigImpl();
        return parse(resourceId, impl);
    }

    private ConfigImpl parse(int id, ConfigImpl configuration) throws ConfigException {
        XmlResourceParser parser = null;
        try {
            parser = resources.getXml(id);

            if (parser != null) {
                for (int next = parser.getEventType(); next != XmlPullParser.END_DOCUMENT; next = parser
                        .next()) {
                    if (next == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if ("include".equalsIgnoreCase(name)) {
                            parseInclude(parser, configuration);
                        } else {
                            parseTag(parser, name, configuration);
                        }
                    } else if (next == XmlPullParser.END_TAG) {
                        String name = parser.getName();

                        // An include's work is done at its start tag, so its end tag is not passed
                        // on.
                        if (!"include".equalsIgnoreCase(name)) {
                            onEndTag(name);
                        }
                    }
                }
            }

        } catch (Resources.NotFoundException e) {
            // Each failure is wrapped in the unchecked ConfigException, so build declares no
            // checked exception.
            throw new ConfigException(e);
        } catch (IOException e) {
            throw new ConfigException(e);
        } catch (XmlPullParserException e) {
            throw new ConfigException(e);
        } finally {
            // Runs after every parse, nested includes too; parseInclude then restores the state,
            // tab, page and group of the outer document when the include returns.
            reset();

            if (parser != null) {
                parser.close();
            }
        }
        return configuration;
    }

    private void parseTag(XmlResourceParser parser, String name, ConfigImpl configuration)
            throws ConfigException {
        if ("params".equalsIgnoreCase(name)) {
            state = PARSE_PARAMS;
        } else if ("pages".equalsIgnoreCase(name)) {
            state = PARSE_PAGES;
        } else if ("tabs".equalsIgnoreCase(name)) {
            if (parseTabAttributes(parser)) {
                state = PARSE_TABS;
            }
        } else if ("page".equalsIgnoreCase(name)) {
            // A page inside an open tab only adds its id to that tab's page list; a full PageEntry
            // is made only inside a pages section with no tab open.
            if (currentTab != null) {
                String value = parser.getIdAttribute();
                addPage(value, currentTab);
            } else if (state == PARSE_PAGES) {
                currentPage = parsePage(parser, configuration);
            }
        } else if ("tab".equalsIgnoreCase(name)) {
            if (state == PARSE_TABS) {
                currentTab = parseTab(parser, configuration);
            }
        } else if ("param".equalsIgnoreCase(name)) {
            // The innermost owner wins: in <tabs group="main"><tab id="t1"><param key="k"
            // value="v"/></tab></tabs> the pair goes to t1, while a param inside params, or inside
            // pages or tabs but outside any entry, goes to the configuration.
            if (currentPage != null) {
                // parseParams may create the map, so its result is assigned back.
                currentPage.params = parseParams(parser, currentPage.params);
            } else if (currentTab != null) {
                currentTab.params = parseParams(parser, currentTab.params);
            } else if (state != PARSE_DEFAULT) {
                configuration.params = parseParams(parser, configuration.params);
            }
        }
    }

    /**
     * Closing any section returns to PARSE_DEFAULT, and closing tabs also clears the group, so
     * later tabs without one go under the null key.
     */
    private void onEndTag(String name) {
        if ("params".equalsIgnoreCase(name)) {
            state = PARSE_DEFAULT;
        } else if ("pages".equalsIgnoreCase(name)) {
            state = PARSE_DEFAULT;
        } else if ("tabs".equalsIgnoreCase(name)) {
            state = PARSE_DEFAULT;
            currentGroup = null;
        } else if ("page".equalsIgnoreCase(name)) {
            currentPage = null;
        } else if ("tab".equalsIgnoreCase(name)) {
            currentTab = null;
        }
    }

    private void reset() {
        state = PARSE_DEFAULT;
        currentTab = null;
        currentPage = null;
        currentGroup = null;
    }

    private void parseInclude(XmlResourceParser parser, ConfigImpl configuration)
            throws ConfigException {
        // The include's id attribute is read as a resource reference, giving 0 when it is absent.
        int resourceId = parser.getIdAttributeResourceValue(0);
        final int savedState = state;
        final TabConfig savedTab = currentTab;
        final PageEntry savedPage = currentPage;
        final String savedGroup = currentGroup;
        // The nested pass starts with the outer state still set, so an include placed inside <tabs
        // group="a"> may hold bare tab tags, and those tabs join group a.
        parse(resourceId, configuration);
        state = savedState;
        currentTab = savedTab;
        currentPage = savedPage;
        currentGroup = savedGroup;
    }

    /**
     * A trimmed, non-blank group attribute sets currentGroup; without one the group keeps its
     * value, which is null once any earlier tabs section has closed.
     */
    private boolean parseTabAttributes(XmlResourceParser parser) {
        final int count = parser.getAttributeCount();
        String qname;
        for (int i = 0; i < count; i++) {
            qname = parser.getAttributeName(i);

            if ("group".equalsIgnoreCase(qname)) {
                currentGroup = readAttribute(parser, i);
            }
        }

        return true;
    }

    /**
     * Reads id, name and className, then stores the entry under its trimmed id, replacing any
     * earlier page with that id. A missing or blank id drops the entry and returns null, and the
     * name is null when its attribute is blank.
     */
    private PageEntry parsePage(XmlResourceParser parser, ConfigImpl configuration) {
        final PageEntry instance = pageFactory.create();
        final int count = parser.getAttributeCount();
        String qname;
        for (int i = 0; i < count; i++) {
            qname = parser.getAttributeName(i);

            if ("id".equalsIgnoreCase(qname)) {
                instance.id2 = readAttribute(parser, i);
            } else if ("name".equalsIgnoreCase(qname)) {
                instance.name = readParam(parser, i, false);
            } else if ("className".equalsIgnoreCase(qname)) {
                instance.className = readAttribute(parser, i);

            }
        }

        if (instance.id2 == null || (instance.id2 = instance.id2.trim()).length() == 0) {
            return null;
        }

        if (configuration.pages == null) {
            configuration.pages = new HashMap<String, ConfigKey>();
        }

        configuration.pages.put(instance.id2, instance);

        return instance;
    }

    /**
     * The group is copied from the enclosing tabs tag before the attributes are read. The pages
     * attribute is split on commas, so pages="home, ,list" gives [home, list] with home as
     * defaultPage. The tab is appended to its group's list in document order.
     */
    private TabConfig parseTab(XmlResourceParser parser, ConfigImpl configuration) {
        final TabConfig instance = tabFactory.create();
        instance.group = currentGroup;

        final int count = parser.getAttributeCount();
        String qname;
        for (int i = 0; i < count; i++) {
            qname = parser.getAttributeName(i);

            if ("id".equalsIgnoreCase(qname)) {
                instance.id = readAttribute(parser, i);
            } else if ("text".equalsIgnoreCase(qname)) {
                instance.link = readParam(parser, i, false);
            } else if ("style".equalsIgnoreCase(qname)) {
                instance.style = readAttribute(parser, i);
            } else if ("pages".equalsIgnoreCase(qname)) {
                String pages = readAttribute(parser, i);
                if (pages != null) {
                    for (String page : pages.split(",")) {
                        addPage(page, instance);
                    }
                }
            }
        }

        List<ParamsKey> tabs = null;

        if (configuration.tabGroups == null) {
            configuration.tabGroups = new HashMap<String, List<ParamsKey>>();
        } else {
            tabs = configuration.tabGroups.get(currentGroup);
        }

        if (tabs == null) {
            tabs = new ArrayList<ParamsKey>();
            configuration.tabGroups.put(currentGroup, tabs);
        }

        tabs.add(instance);
        return instance;
    }

    /**
     * Returns params with at most one more entry, creating the map on first use. For example,
     * <param key="size" value=" 12 "/> adds size built from the text 12. A missing key or value
     * attribute adds nothing, a repeated key overwrites the earlier value, and a blank value
     * reaches the factory as null.
     */
    private Map<String, PrimitiveData> parseParams(XmlResourceParser parser,
                                                   Map<String, PrimitiveData> params) {
        String key = null;
        PrimitiveData param = null;
        String qname = null;
        final int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            qname = parser.getAttributeName(i);

            if ("key".equalsIgnoreCase(qname)) {
                key = readAttribute(parser, i);
            } else if ("value".equalsIgnoreCase(qname)) {
                param = readParam(parser, i, true);
            }
        }

        if (key != null && param != null) {
            if (params == null) {
                params = new HashMap<String, PrimitiveData>();
            }
            params.put(key, param);
        }

        return params;
    }

    /**
     * Null or blank names are skipped; the first kept name becomes the default page, and duplicate
     * names stay in the list.
     */
    private void addPage(String page, TabConfig tab) {
        if (page != null) {
            page = page.trim();
            if (page.length() > 0) {
                if (tab.defaultPage == null) {
                    tab.defaultPage = page;
                }

                if (tab.pages == null) {
                    tab.pages = new ArrayList<String>();
                }

                tab.pages.add(page);
            }
        }
    }

    /**
     * With nullable set, the factory is called even for a blank attribute and receives null;
     * otherwise a blank attribute gives null without calling the factory.
     */
    private PrimitiveData readParam(XmlResourceParser parser, int index, boolean nullable) {
        String value = readAttribute(parser, index);
        return nullable || value != null ? paramFactory.createPrimitive(value) : null;
    }

    /**
     * Trims the value and maps blank to null, so "  home " gives home and "   " gives null.
     */
    private static String readAttribute(XmlResourceParser parser, int index) {
        String value = parser.getAttributeValue(index);
        if (value != null) {
            value = value.trim();
            return value.length() != 0 ? value : null;
        }
        return null;
    }
}
