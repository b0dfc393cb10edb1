/*
 * Stand-in for MaterialScrollBar's IDateableAdapter (com.turingtechnologies.materialscrollbar, not served by
 * any registry): an adapter that gives each row a date for the scroll bar's indicator.
 */
package com.turingtechnologies.materialscrollbar;

import java.util.Date;

public interface IDateableAdapter {
    Date getDateForElement(int element);
}
