/*
 * Tags each open container on ParameterHandler's nesting stack as an object or an array.
 */
package com.dallenia.titan;

public enum JsonContainerType {
	objObject, objArray
}
