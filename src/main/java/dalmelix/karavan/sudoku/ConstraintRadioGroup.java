/*
 * Makes the RadioButtons referenced by this ConstraintHelper act as one radio group spread across
 * a ConstraintLayout. The buttons are gathered in updatePreLayout and share one change listener,
 * which unchecks the previously checked button and records the new id. A change of the checked id
 * is reported to the OnCheckedListener. A checkButton call made before any layout is stored as
 * pending and applied once the buttons are known.
 */
package dalmelix.karavan.sudoku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class ConstraintRadioGroup extends ConstraintHelper
{
	/**
	 * Receives the new checked id, or NO_ID, whenever it changes.
	 */
	public interface OnCheckedListener
	{
		void onCheckedChanged(ConstraintRadioGroup group, int checkedId);
	}

	/**
	 * RadioButtons gathered in updatePreLayout; the list is empty until the first layout pass.
	 */
	private final ArrayList radioButtons = new ArrayList();
	/**
	 * Set to true during internal changes so the checked-change listener ignores them.
	 */
	private boolean ignoreChanges = false;
	private int checkedId = View.NO_ID;

	/**
	 * Id passed to checkButton before any buttons were gathered, applied at the next
	 * updatePreLayout.
	 */
	private int pendingCheckId = View.NO_ID;

	private OnCheckedListener checkedListener;

	public ConstraintRadioGroup(Context context)
	{
		super(context);
	}


	public ConstraintRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public ConstraintRadioGroup(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	/**
	 * Runs on every checked change of a member button. Unchecking the old button is itself a
	 * change, so ignoreChanges is raised around it to make that nested call return at once. The
	 * tapped button's id is then recorded.
	 */
	private final CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (ignoreChanges) {
				return;
			}

			if (checkedId != NO_ID) {
				ignoreChanges = true;
				for (Iterator iterator = radioButtons.iterator(); iterator.hasNext();) {
					RadioButton child = (RadioButton) iterator.next();
					if (child.getId() == checkedId) {
						child.setChecked(false);
						break;
					}
				}
				ignoreChanges = false;
			}

			updateCheckedId(buttonView.getId());
		}

	};

	/**
	 * Notifies only on a real change, so checking the id that is already checked is silent.
	 */
	private void updateCheckedId(int id) {
		if (checkedId != id) {

			checkedId = id;
			if (checkedListener != null) {
				 checkedListener.onCheckedChanged(this, checkedId);
			}
		}
	}


	/**
	 * Checks the button with this id and unchecks the rest while ignoreChanges is raised, then
	 * reports the id, or NO_ID when none matched. Called before buttons exist, it only stores the
	 * id as pending.
	 */
	public void checkButton(int id) {
		if (radioButtons.isEmpty()) {
			pendingCheckId = id;
		} else {
			pendingCheckId = View.NO_ID;
		}

		ignoreChanges = true;
		boolean match = false;
		for (Iterator iterator = radioButtons.iterator(); iterator.hasNext();) {
			RadioButton child = (RadioButton) iterator.next();

			if (child.getId() == id) {
				child.setChecked(true);
				match = true;
			} else {

				child.setChecked(false);
			}
		}
		ignoreChanges = false;

		if (!radioButtons.isEmpty()) {
			updateCheckedId(match ? id : View.NO_ID);
		}
	}


	/**
	 * <p>Returns the identifier of the selected radio button in this group.
	 * Upon empty selection, the returned value is {@link View#NO_ID}.</p>
	 *
	 * @return the unique id of the selected radio button in this group
	 */
	@IdRes
	public int getCheckedRadioButtonId() {
		return checkedId;
	}


	@Override
	protected void init(AttributeSet attrs)
	{
		super.init(attrs);
		mUseViewMeasure = false;
	}


	@Override
	public void updatePostLayout(ConstraintLayout container)
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = 0;
		params.height = 0;
		super.updatePostLayout(container);
	}


	public void setOnCheckedChangeListener(@Nullable OnCheckedListener listener)
	{
		checkedListener = listener;
	}


	/**
	 * Collects the referenced RadioButtons and attaches the shared listener, adopts the first
	 * button already checked, then applies any pending checkButton request.
	 */
	@Override
	public void updatePreLayout(ConstraintLayout container)
	{
		super.updatePreLayout(container);

		for (int i = 0; i < mCount; i++) {
			final int viewId = mIds[i];
			View view = container.getViewById(viewId);
			if(view instanceof RadioButton) {
				radioButtons.add((RadioButton)view);
				((RadioButton)view).setOnCheckedChangeListener(checkChangeListener);
			}
		}

		for (Iterator iterator = radioButtons.iterator(); iterator.hasNext();) {
			RadioButton child = (RadioButton) iterator.next();
			if (child.isChecked()) {
				updateCheckedId(child.getId());
				break;
			}
		}

		if (pendingCheckId != View.NO_ID) {
			// Once buttons have been found, checkButton clears pendingCheckId and reports the
			// change.
			checkButton(pendingCheckId);
		}
	}
}
