package app.function

import functional.FunctionType

/**
 * Two-argument function type; parameters contravariant, result covariant.
 */
interface Function2<in P1, in P2, out R> : FunctionType<R> {
    /** Invokes the function with the specified arguments. */
    operator fun invoke(p1: P1, p2: P2): R
}
