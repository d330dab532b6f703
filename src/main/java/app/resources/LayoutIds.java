/*
 * Holds a single layout identifier as a compile-time integer constant.
 */
package app.resources;

public final class LayoutIds {

    public static final int pageLayoutId = 2131230884;
}
