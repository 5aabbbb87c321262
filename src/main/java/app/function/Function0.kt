/*
 * Function type with no parameters whose invoke returns a value of type R.
 */
package app.function

import functional.FunctionType

interface Function0<out R> : FunctionType<R> {
    operator fun invoke(): R
}
