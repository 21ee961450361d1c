package com.yandex.div.core.view2.divs.widgets;

/** Stand-in for the div UI library's border drawer of a view. */
public interface DivBorderDrawer {
	void onBoundsChanged(int width, int height);

	void invalidateBorder();

	void release();
}
