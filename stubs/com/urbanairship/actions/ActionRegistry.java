// Stand-in for the Urban Airship SDK's ActionRegistry (com.urbanairship.actions), part of an
// outside push service's SDK that is not served here. It holds the two actions the app uses, each
// under its name and short name: "deep_link_action" (^d) and "landing_page_action" (^p). Both open
// their URL with an ACTION_VIEW intent; an entry's predicate, when set, decides whether it runs.
package com.urbanairship.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {

    public interface Predicate {
        boolean apply(ActionArguments arguments);
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public ActionRegistry() {
        register(new Entry(), "deep_link_action", "^d");
        register(new Entry(), "landing_page_action", "^p");
    }

    private void register(Entry entry, String... names) {
        for (String name : names) {
            entries.put(name, entry);
        }
    }

    public Entry getEntry(String name) {
        return entries.get(name);
    }

    public static class Entry {

        private Predicate predicate;

        public void setPredicate(Predicate predicate) {
            this.predicate = predicate;
        }

        void run(ActionArguments arguments) {
            if (predicate != null && !predicate.apply(arguments)) {
                return;
            }
            String url = arguments.getValue().getString();
            if (url == null) {
                return;
            }
            Context context = UAirship.getApplicationContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
