package com.jaldavik.camguardian.model;

/**
 * 录像列表包的实体
 */
public class StJaldavikIoctrlRspRecList{
	/*总的录像个数*/
	private int maxCnt;
	/*本结构中的个数*/
	private int	rspCnt;
	/*录像数组*/
	private StJaldavikIoctrlRecInfo []recList;
}
