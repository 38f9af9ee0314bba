package core;

/**
 * The base type of functions; R is the type of the result.
 */
public interface FunctionBase<R> {
}
