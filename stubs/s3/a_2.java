// Stand-in for Firebase App Indexing (not rebuilt here): the index records what it is given.
package s3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    /** Everything indexed in this process. */
    public static final List<e_2> indexed = new ArrayList<>();

    private static final a_2 index = new a_2();

    /** The index. */
    public static a_2 a(Context context) {
        return index;
    }

    /** Indexes an entry. */
    public void b(e_2 entry) {
        indexed.add(entry);
    }
}
