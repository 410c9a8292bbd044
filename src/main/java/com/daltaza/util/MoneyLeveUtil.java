/*
 * Lists the salary brackets and converts in both directions between a salary string and its
 * position in CommonConstant.moneys.
 */
package com.daltaza.util;

import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.MoneyLevel;

import java.util.ArrayList;
import java.util.List;

public class MoneyLeveUtil {

	//获得工资等级列表
	public static List<MoneyLevel> getMoneyLevelList(){
		// Each code is the string form of its list position, from "0" (no limit) to "11".
		List<MoneyLevel> moneyLevels=new ArrayList<MoneyLevel>();
		moneyLevels.add(new MoneyLevel("0","不限"));
		moneyLevels.add(new MoneyLevel("1","1000以下"));
		moneyLevels.add(new MoneyLevel("2","1000-1999"));
		moneyLevels.add(new MoneyLevel("3","2000-2999"));
		moneyLevels.add(new MoneyLevel("4","3000-3999"));
		moneyLevels.add(new MoneyLevel("5","4000-4999"));
		moneyLevels.add(new MoneyLevel("6","5000-5999"));
		moneyLevels.add(new MoneyLevel("7","6000-7999"));
		moneyLevels.add(new MoneyLevel("8","8000-9999"));
		moneyLevels.add(new MoneyLevel("9","10000-14999"));
		moneyLevels.add(new MoneyLevel("10","15000-20000"));
		moneyLevels.add(new MoneyLevel("11","20000以上"));
		return moneyLevels;
	}
	
	/**
	 * 取得工资等级	根据工资
	 * @param money 工资
	 * @return
	 */
	public static String getMoneyLevel(String money){
		String[] moneys = CommonConstant.moneys ;
		String moneyLevel = null ;
		// The loop does not stop at a match, so with duplicate entries the last index wins. With
		// no match it returns null. For example, if moneys[3] equals money, the result is "3".
		for(int i=0;i<moneys.length;i++){
			if(moneys[i].equals(money)){
				moneyLevel = i+"" ;
			}
		}
		
		return moneyLevel ;
	}
	
	/**
	 * 取得工资	根据level
	 * @param level  工资等级
	 * @return
	 */
	public static String getMoneyWithLevel(int level){
		String[] moneys = CommonConstant.moneys ;
		// A level that is negative or past the end returns "0" instead of throwing.
		if(level<moneys.length && level>=0){
			return moneys[level] ;
		}
		return "0" ;
	}
}
