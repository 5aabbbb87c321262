/*
 * Function type taking one argument of type P1 and returning R.
 */
package app.function

import functional.FunctionType

interface Function1<in P1, out R> : FunctionType<R> {
    operator fun invoke(p1: P1): R
}
