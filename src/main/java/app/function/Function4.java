/*
 * Kotlin Function type whose invoke takes four Object arguments and returns Object.
 */
package app.function;

import kotlin.Function;

public interface Function4 extends Function {

  public Object invoke(Object arg1, Object arg2, Object arg3, Object arg4);
}
