/*
 * Kotlin Function type whose invoke takes nine Object arguments and returns an Object result.
 */
package app.function;

import kotlin.Function;

public interface Function9 extends Function {

  public Object invoke(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8,
                       Object arg9);
}
