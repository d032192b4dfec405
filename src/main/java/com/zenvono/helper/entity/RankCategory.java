/*
 * Plain record of four public fields, all printed by toString.
 */
package com.zenvono.helper.entity;

public class RankCategory {
	public int youximosi;
	public String youximosi_name;
	public String pic;
	public int count;

	@Override
	public String toString() {
		return "RankCategory [youximosi=" + youximosi + ", youximosi_name="
				+ youximosi_name + ", pic=" + pic + ", count=" + count + "]";
	}

}
