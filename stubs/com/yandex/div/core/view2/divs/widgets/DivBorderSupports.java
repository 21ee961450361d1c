package com.yandex.div.core.view2.divs.widgets;

/** Stand-in for the div UI library's view that may have a border drawer. */
public interface DivBorderSupports {
	DivBorderDrawer getDivBorderDrawer();
}
