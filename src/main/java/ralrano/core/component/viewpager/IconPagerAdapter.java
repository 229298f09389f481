package ralrano.core.component.viewpager;

/**
 * Supplies an icon resource for each page index, along with the page count.
 */
public interface IconPagerAdapter {
    /** Get icon representing the page at {@code index} in the adapter. */
    int getIconResId(int index);

    int getCount();
}
