/*
 * Receives the wheel together with its previous and new current item indices.
 */
package com.syrovel.chevy.widgets.wheel;

/**
 * Told whenever a WheelView's current item changes, by a scroll or by setCurrentItem.
 */
public interface OnWheelChangedListener {

	public void onChanged(WheelView wheel, int oldValue, int newValue);

}
