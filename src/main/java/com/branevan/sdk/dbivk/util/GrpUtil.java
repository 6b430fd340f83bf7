/*
 * Splits the index range 0 to max-1 into consecutive Grp ranges and can key them by their string
 * form.
 */
package com.branevan.sdk.dbivk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrpUtil {
	public static List<Grp> calcGrpList(int max,int grpCount){
		List<Grp> l  = new ArrayList<Grp>();
		if(grpCount==1){
			Grp g = new Grp();
			g.setFrom(0);
			g.setTo(max-1);
			l.add(g);
			return l;
		}
		int seg = max/grpCount;
		for(int i=0;i<grpCount;i++){
			Grp g = new Grp();
			g.setFrom(i*seg);
			// The last range absorbs the remainder: max=10 and grpCount=3 give seg=3 and ranges
			// 0-2, 3-5, 6-9.
			if(i==grpCount-1){
				g.setTo(max-1);
			}else{
				g.setTo(g.getFrom()+seg-1);
			}
			l.add(g);
		}
		return l;
	}
	public static Map<String,Grp> toMap(List<Grp> list){
		Map<String,Grp> map = new HashMap<String,Grp>();
		for (Grp g : list) {
			map.put(g.toString(), g);
		}
		return map;
	}
}
