/*
 * Function type with five parameter types and result R; declares no invoke.
 */
package app.function

import functional.FunctionType

interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : FunctionType<R>
