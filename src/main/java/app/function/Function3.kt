/*
 * Function type with three parameter types and result R; declares no invoke.
 */
package app.function

import functional.FunctionType

interface Function3<in P1, in P2, in P3, out R> : FunctionType<R>
