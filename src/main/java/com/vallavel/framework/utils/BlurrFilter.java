package com.vallavel.framework.utils;

import br.com.vallavel.tysdo.TysdoBoxBlurFilter;

/**
 * Box blur with the same API as TysdoBoxBlurFilter, which does the work.
 */
public class BlurrFilter {

	private final TysdoBoxBlurFilter filter = new TysdoBoxBlurFilter();

	public BlurrFilter() {
	}

	public void setRadius(float radius) {
		filter.setRadius(radius);
	}

	public int[] filter(int[] argbPixels, int w, int h) {
		return filter.filter(argbPixels, w, h);
	}
}
