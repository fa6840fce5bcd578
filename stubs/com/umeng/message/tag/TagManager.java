package com.umeng.message.tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Umeng push SDK's TagManager, with the member names the code calls: a() clears the
 * device's tags, a(String...) adds tags, b() lists them. The tags are kept in memory.
 */
public class TagManager {
    private final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());

    public void a() {
        tags.clear();
    }

    public void a(String... add) {
        for (String t : add) {
            if (t != null && !t.trim().isEmpty()) {
                tags.add(t.trim());
            }
        }
    }

    public List<String> b() {
        synchronized (tags) {
            return new ArrayList<>(tags);
        }
    }
}
