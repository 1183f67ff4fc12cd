package com.evlalio.app.mydrums;

import android.content.Context;

/**
 * The settings store of the Surface, which only creates it.
 */
public class IniManager {
	Context context;

	public IniManager(Context contesto) {
		context = contesto;
	}
}
