/*
 * Single-method callback that receives a String result from asynchronous work.
 */
package com.dorrono.utility;

public interface CallBackFunction
{
	void FunctionToCall(String respose);
}
