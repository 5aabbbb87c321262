/*
 * Function type with four parameter types and result R; declares no invoke.
 */
package app.function

import functional.FunctionType

interface Function4<in P1, in P2, in P3, in P4, out R> : FunctionType<R>
