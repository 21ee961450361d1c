/*
 * CompoundButton used for level buttons. Each shorter constructor passes down to the four-argument
 * one, with R.attr.cardViewStyle as the default style attribute, which goes on to CompoundButton.
 */
package dalmelix.karavan.sudoku;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CheckableButton extends CompoundButton
{
	public CheckableButton(Context context)
	{
		this(context, null);
	}


	public CheckableButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.cardViewStyle);
	}


	public CheckableButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		this(context, attrs, defStyleAttr, 0);
	}


	public CheckableButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr);
	}
}
