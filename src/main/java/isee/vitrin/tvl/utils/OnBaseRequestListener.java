/*
 * Single-method callback interface; implementers receive a no-argument sharedAreFilled
 * notification.
 */
package isee.vitrin.tvl.utils;

public interface OnBaseRequestListener {
    public void sharedAreFilled();
}
