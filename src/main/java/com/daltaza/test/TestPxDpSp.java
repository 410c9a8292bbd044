/*
 * Logs px2sp of 55 and px2dip of 168 for the running device under one tag; neither test checks the
 * result.
 */
package com.daltaza.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.daltaza.util.DensityUtil;

public class TestPxDpSp extends AndroidTestCase {

	String tag = "TestPxDpSp" ;
	
	public void testPx2Sp( ){
		Log.i(tag, "转换的sp----------------》"+DensityUtil.px2sp(getContext(), 55));
	}
	
	public void testPx2Dp( ){
		Log.i(tag, "转换的dp----------------》"+DensityUtil.px2dip( getContext() , 168));
		
	}
}
