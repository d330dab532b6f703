// Stand-in for the Tooltip library (not rebuilt here): only the field SongPickerActivity declares, unused.
package it.sephiroth.android.library.tooltip;

public class b_2 {
    public static final b_2 h = new b_2();
}
