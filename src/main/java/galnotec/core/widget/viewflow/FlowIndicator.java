package galnotec.core.widget.viewflow;

/**
 * A view that shows which page of a {@link ViewFlow} is current. The flow hands itself over and
 * then reports every page switch.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);
}
