/*
 * One-argument function contract taking a P1 and returning R.
 */
package functions;

import core.FunctionBase;

public interface UnaryFunction<P1, R> extends FunctionBase<R> {
    R invoke(P1 p1);
}
