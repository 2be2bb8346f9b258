// Stand-in for a Firebase App Indexing action: a title and a URL.
package com.google.firebase.appindexing;

public class Action {

    public final String name;
    public final String url;

    public Action(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Action && name.equals(((Action) o).name) && url.equals(((Action) o).url);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + url.hashCode();
    }
}
