package galnotec.core.pulltorefresh.library;

/**
 * What callers may change on the header and footer of a pull-to-refresh view.
 */
public interface ILoadingLayout {

	/**
	 * Sets the second line of the header and footer, e.g. the time of the last update.
	 */
	public void setLastUpdatedLabel(CharSequence label);
}
