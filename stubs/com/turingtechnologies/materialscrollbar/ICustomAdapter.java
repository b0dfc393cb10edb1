/*
 * Stand-in for MaterialScrollBar's ICustomAdapter (com.turingtechnologies.materialscrollbar, not served by
 * any registry): an adapter that gives each row a text of its own for the scroll bar's indicator.
 */
package com.turingtechnologies.materialscrollbar;

public interface ICustomAdapter {
    String getCustomStringForElement(int element);
}
