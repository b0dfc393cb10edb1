/*
 * Stand-in for MaterialScrollBar's INameableAdapter (com.turingtechnologies.materialscrollbar, not served by
 * any registry): an adapter that gives each row a character (AlphabetIndicator shows it) for the scroll bar's indicator.
 */
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
