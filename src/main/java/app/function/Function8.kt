/*
 * Function type with eight parameter types and result R; declares no invoke.
 */
package app.function

import functional.FunctionType

interface Function8<in P1, in P2, in P3, in P4, in P5, in P6, in P7, in P8, out R> : FunctionType<R>
