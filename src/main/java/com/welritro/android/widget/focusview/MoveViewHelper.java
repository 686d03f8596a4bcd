/*
 * Declares an empty public class with no fields or methods.
 */
package com.welritro.android.widget.focusview;

public class MoveViewHelper {

}
