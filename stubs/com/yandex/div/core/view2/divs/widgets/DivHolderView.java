package com.yandex.div.core.view2.divs.widgets;

/** Stand-in for the div UI library's view that holds a div and its binding context. */
public interface DivHolderView<T> extends DivBorderSupports {
	void setDiv(T div);

	void setBindingContext(Object bindingContext);

	void releaseBorderDrawer();
}
