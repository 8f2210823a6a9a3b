package com.elrara.libs.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
	/**
	 * Returns the text shown for the item at index.
	 */
	public String getItem(int index);
	public int getItemsCount();
	
	/**
	 * Gets maximum item length.
	 * 
	 * @return the maximum item length
	 */
	public int getMaximumLength();
}
