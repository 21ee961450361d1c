/*
 * Kotlin Function type whose invoke takes five Object arguments and returns Object.
 */
package app.function;

import kotlin.Function;

public interface Function5 extends Function {

  public Object invoke(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
}
