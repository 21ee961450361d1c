package action;

import java.util.List;

import app.ui2.BlockDialogView;

/**
 * Hands a stored list and view to ActorEffects.showHandGesture once, then drops both references.
 */
public class ListViewAction extends TimedAction
{
	private List list;
	private BlockDialogView view;

	@Override
	public void execute(float delta)
	{
		BlockDialogView view0 = getView();
		List list0 = getList();
		if (view0 == null || list0 == null)
			return;
		// Both fields are cleared first, so only the first execute with both set reaches the
		// gesture call.
		setView(null);
		setList(null);
		ActorEffects.showHandGesture(view0, list0);
	}

	public List getList()
	{
		return list;
	}
	public BlockDialogView getView()
	{
		return view;
	}
	public void setList(List list) {
		this.list = list;
	}
	public void setView(BlockDialogView view) {
		this.view = view;
	}
}
