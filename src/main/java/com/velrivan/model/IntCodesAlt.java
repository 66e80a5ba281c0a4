/*
 * The same three constant names and values as IntCodes, under a separate interface.
 */
package com.velrivan.model;

public interface IntCodesAlt {
	int firstCode = 1;
	int secondCode = 2;
	int thirdCode = 3;
}
