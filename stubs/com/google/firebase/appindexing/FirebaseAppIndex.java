// Stand-in for Firebase App Indexing (not rebuilt here): the index records what it is given.
package com.google.firebase.appindexing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAppIndex {

    /** Everything indexed in this process. */
    public static final List<Indexable> indexed = new ArrayList<>();

    private static final FirebaseAppIndex index = new FirebaseAppIndex();

    public static FirebaseAppIndex getInstance(Context context) {
        return index;
    }

    public void update(Indexable entry) {
        indexed.add(entry);
    }
}
