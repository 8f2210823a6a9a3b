/*
 * Exposes a string list to the wheel view: the count is the list size, items are fetched by index
 * and every item reports a fixed maximum length of 20.
 */
package com.elrara.apps.carcalc.picker.adapter;

import com.elrara.libs.wheel.WheelAdapter;

import java.util.List;

/***
 * 
 * @ClassName: CarCalcWheelAdapter
 * 
 * @Description: 字符串列表的Wheel适配器
 * 
 */
public class CarCalcWheelAdapter implements WheelAdapter {
	private List<String> _dataList;

	public CarCalcWheelAdapter(List<String> data) {
		_dataList = data;
	}

	@Override
	public int getItemsCount() {
		return _dataList.size();
	}

	@Override
	public String getItem(int index) {
		// Out-of-range positions, e.g. -1 or size(), return null instead of throwing.
		if (index >= 0 && index < _dataList.size()) {
			return _dataList.get(index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return 20;
	}
}
