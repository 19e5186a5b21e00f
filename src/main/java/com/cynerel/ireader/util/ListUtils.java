/*
 * Returns the Indicators of the second list whose cid matches no cid in the first list, in their
 * original order; duplicates within the second list are all kept. An empty first list yields every
 * element of the second.
 */
package com.cynerel.ireader.util;

import com.cynerel.ireader.model.Indicator;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
	public static List<Indicator> findJustInSecondList(List<Indicator> one,List<Indicator> two){
		List<Indicator> justSecond=new ArrayList<Indicator>();
		for (int i = 0; i < two.size(); i++) {
			// Each element of the second list scans the first list until a match, so the cost
			// grows with the product of both sizes.
			boolean isInone=true;
			int cid=two.get(i).getCid(); //取出第二个列表当前位置的cid,挨个和第一个列表对比
			for (int j = 0; j < one.size(); j++) {
				if(cid==one.get(j).getCid() ){
					isInone=false; //在第一个列表中有相同的cid出现，就不符合条件
					break; //无需和第一个列表中其余的cid对比，中断循环
				}
			}
			if(isInone){
				justSecond.add(two.get(i));
			}
		}
		return justSecond;
	}
}
