/*
 * Callback pair fired on upward and on downward scrolling.
 */
package obmelia.apps;

public interface OnDetectScrollListener {

    void onUpScrolling();

    void onDownScrolling();

}
