/*
 * Serializable menu node with an id, params and a parent, plus menu types and an id-based
 * comparison of menus.
 */
package com.garlavo.engine.application.config;

import com.garlavo.engine.application.data.DataNode;

import java.io.Serializable;

public interface Menu2 extends Serializable {

    String getId();

    DataNode getParams();

    Menu2 getParent();

    interface MenuSnapshot extends Serializable {

    }

    enum MenuType {

        MENU("menu"), MENUITEM("menuitem"), SEPARATOR("separator");

        public final String code;

        MenuType(String code) {
            this.code = code;
        }
    }

    final class MenuUtils {

        public static boolean sameMenu(Menu2 menu1, Menu2 menu2) {
            return sameMenu(menu1, menu2, true);
        }

        /**
         * The same reference matches, two nulls included; otherwise both need equal ids, with two
         * null ids counting as equal. With detectedParent the recursion checks every ancestor pair
         * the same way, so id x under p and id x under q match only if p and q match.
         */
        public static boolean sameMenu(Menu2 menu1, Menu2 menu2, boolean detectedParent) {
            if (menu1 == menu2) {
                return true;
            } else if (menu1 != null && menu2 != null) {
                String id1 = menu1.getId();
                String id2 = menu2.getId();

                boolean equal = id1 != null ? id1.equals(id2) : id2 == null;
                if (equal) {
                    return !detectedParent || sameMenu(menu1.getParent(), menu2.getParent(), true);
                }
            }

            return false;
        }
    }
}
