/*
 * Three int constants, firstCode through thirdCode, with values 1, 2 and 3.
 */
package com.velrivan.model;

public interface IntCodes {
	int firstCode = 1;
	int secondCode = 2;
	int thirdCode = 3;
}
