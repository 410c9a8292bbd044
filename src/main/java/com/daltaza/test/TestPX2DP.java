/*
 * Prints the dip value that DensityUtil.px2dip returns for a fixed list of pixel sizes. It uses
 * the test's Context, so each result depends on the display density of the device running it.
 * Nothing is asserted, so the test fails only if a call throws.
 */
package com.daltaza.test;

import android.test.AndroidTestCase;

import com.daltaza.util.DensityUtil;

public class TestPX2DP extends AndroidTestCase {

	public void testPx2Dp( ){
		// Each line converts one pixel value and prints it to standard output, so the results must
		// be read from the log.
		System.out.println("118转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 118));
		System.out.println("100转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 100));
		System.out.println("25转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 25));
		System.out.println("36转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 36));
		System.out.println("55转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 55));
		System.out.println("490转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 490));
		System.out.println("80转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 80));
		System.out.println("175转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 175));
		System.out.println("108转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 108));
		System.out.println("670转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 670));
		System.out.println("32转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 32));
		System.out.println("60转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 60));
		System.out.println("35转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 35));
		System.out.println("300转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 300));
		// 80 was already converted above, so its result shows up twice in the output.
		System.out.println("80转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 80));
		System.out.println("120转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 120));
		
		// A second group of sizes is printed in the same way.
		System.out.println("24转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 24));
		System.out.println("188转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 188));
		System.out.println("488转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 488));
		System.out.println("75转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 75));
		System.out.println("50转换后的结果是 --->"+DensityUtil.px2dip(getContext(), 50));
	}
}
