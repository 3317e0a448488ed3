/*
 * ConfigItem is one menu node that ItemParser builds from JSON by filling its public fields.
 * Parent and child links make it a tree, and defaultChild marks one child of a parent. Two items
 * count as equal whenever MenuUtils.sameMenu says so, and any Menu2 can be compared this way.
 */
package com.garlavo.engine.application.config.json;

import com.garlavo.engine.application.config.Menu2;
import com.garlavo.engine.application.data.DataNode;

import java.util.List;

public class ConfigItem implements Menu2 {

    private static final long serialVersionUID = -2100550588812505903L;

    public String titleKey;

    /**
     * Holds the parsed menu type, not the identifier; getId returns titleKey.
     */
    public MenuType id;

    public String uiView;

    public String provider;

    /**
     * Null when the JSON had no "params" value, because ItemParser.parseParams returns null in
     * that case.
     */
    public DataNode params;

    public DataNode title;

    public DataNode description;

    public MenuSnapshot posterImage;

    public MenuSnapshot squareImage;

    public Menu2 parent;

    /**
     * Transient, unlike parent, so serialising an item keeps its parent link but drops the child
     * list and the default child.
     */
    public transient List<Menu2> children;

    public transient Menu2 defaultChild;

    @Override
    public String getId() {
        return titleKey;
    }

    @Override
    public DataNode getParams() {
        return DataNode.DataDefaults.orUndefined(params);
    }

    @Override
    public Menu2 getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is delegated to MenuUtils.sameMenu against any Menu2.
        return o instanceof Menu2 && MenuUtils.sameMenu(this, (Menu2) o);
    }

    @Override
    public int hashCode() {
        // Equality rests on MenuUtils.sameMenu, so a constant hash stays consistent with equals.
        return 0;
    }

    /**
     * Holds a local key and a remote location for one image; ItemParser creates both image pairs
     * even when both strings are null.
     */
    public static class LocalRemotePair implements MenuSnapshot {

        private static final long serialVersionUID = -7950884171323364748L;

        public String local;

        public String remote;

        public LocalRemotePair() {
        }

        public LocalRemotePair(String local, String remote) {
            this.local = local;
            this.remote = remote;
        }

    }

}
