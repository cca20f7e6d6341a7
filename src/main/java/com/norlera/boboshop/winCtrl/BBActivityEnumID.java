/*
 * Shared counter that enum constructors read and then increment.
 */
package com.norlera.boboshop.winCtrl;

public class BBActivityEnumID {
	//静态ID，每添加一个注释，ID++，注意一个屏蔽，其后面枚举ID依次递减
	public static int currEnumID = 0; 
}
